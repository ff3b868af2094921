// Stand-in for the card acquirer's void of a sale (a bank's host, not served): see Transaction.
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

public class Void extends Transaction {

    public Void(Context context, Bundle args, Bundle outdata) {
        super(context, args);
    }
}
