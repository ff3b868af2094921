// Stand-in for the card acquirer's transactions (a bank's host, not served): see Transaction.
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

public class Signin extends Transaction {

    public Signin(Context context, Bundle args) {
        super(context, args);
    }
}
