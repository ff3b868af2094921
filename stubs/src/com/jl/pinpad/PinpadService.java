// Stand-in for the terminal's pinpad service (a device, not served), which the payment service
// binds to at start (action com.remote.service.PINPAD): a pinpad with no keys.
package com.jl.pinpad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PinpadService extends Service {

    private final IRemotePinpad.Stub pinpad = new IRemotePinpad.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return pinpad;
    }
}
