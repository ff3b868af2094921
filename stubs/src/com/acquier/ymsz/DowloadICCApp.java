// Stand-in for the card acquirer's transactions (a bank's host, not served): see Transaction.
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

public class DowloadICCApp extends Transaction {

    public DowloadICCApp(Context context, Bundle args) {
        super(context, args);
    }
}
