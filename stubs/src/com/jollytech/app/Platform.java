// Stand-in for the terminal's platform driver (a device, not served): the pinpad it works with.
package com.jollytech.app;

import com.jl.pinpad.IRemotePinpad;

public class Platform {

    static IRemotePinpad pinpad;

    public static void setPinpad(IRemotePinpad remotePinpad) {
        pinpad = remotePinpad;
    }
}
