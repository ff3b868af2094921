// Stand-in for the terminal's device driver (a device, not served): there is no card reader here.
package com.jollytech.app;

public class SmartCard {

    public static void close(int slot) {
    }
}
