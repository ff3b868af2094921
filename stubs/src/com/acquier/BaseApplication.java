// Stand-in for the card acquirer's application base (a bank's host, not served): the terminal's
// parameters, its transaction records and the pinpad it is bound to.
package com.acquier;

import android.app.Application;

import com.acquier.bean.RecordDao;
import com.acquier.bean.aidl.Param;
import com.jl.pinpad.IRemotePinpad;

public class BaseApplication extends Application {

    public static IRemotePinpad pinpad;
    public static RecordDao mRecordDao = new RecordDao();
    private final Param param = new Param();

    public Param getParam() {
        return param;
    }
}
