// Stand-in for the terminal SDK's hex codec (not served): a hex string to bytes, null if it is not hex.
package com.jollytech.app;

public class Base16EnDecoder {

    public static byte[] Decode(String hex) {
        if (hex.length() % 2 != 0) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            bytes[i] = (byte) (hi * 16 + lo);
        }
        return bytes;
    }
}
