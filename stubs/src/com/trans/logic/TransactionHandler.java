// Stand-in for the terminal's transaction handler (a device, not served): no transaction runs on
// a reader here, so there is nothing to stop.
package com.trans.logic;

public class TransactionHandler {

    public static void stopProcess() {
    }
}
