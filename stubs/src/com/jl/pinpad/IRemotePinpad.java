// Stand-in for the terminal's pinpad interface (a device, not served): the binder the pinpad
// service hands out, as the payment service reads it.
package com.jl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemotePinpad extends IInterface {

    abstract class Stub extends Binder implements IRemotePinpad {

        public static IRemotePinpad asInterface(IBinder binder) {
            // A binder from another process gives null here, not an AIDL proxy.
            return binder instanceof IRemotePinpad ? (IRemotePinpad) binder : null;
        }
    }
}
