// Stand-in for the S500 POS terminal's scanner driver (a device, not on this host): the scanner
// never opens and reads no data.
package com.s500.ddi;

public class Ddi {

    public int ddi_scann_Open() {
        return -1;
    }

    public int ddi_scann_close() {
        return 0;
    }

    public int ddi_scann_power_on() {
        return -1;
    }

    public int ddi_scann_power_off() {
        return 0;
    }

    public byte[] ddi_scann_read_data(int timeout) {
        return null;
    }
}
