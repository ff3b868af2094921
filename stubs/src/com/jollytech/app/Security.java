// Stand-in for the terminal's key store (a device, not served): terminal master keys by index, in memory.
package com.jollytech.app;

import java.util.HashMap;
import java.util.Map;

public class Security {

    static final Map<Integer, byte[]> tmks = new HashMap<Integer, byte[]>();

    public static int StoreTmk(int index, byte[] key) {
        tmks.put(index, key.clone());
        return 0;
    }
}
