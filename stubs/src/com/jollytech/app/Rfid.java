// Stand-in for the terminal's device driver (a device, not served): there is no such reader here.
package com.jollytech.app;

public class Rfid {

    public static void close() {
    }
}
