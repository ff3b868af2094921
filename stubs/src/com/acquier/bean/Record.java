// Stand-in for the card acquirer's transaction record (a bank's host, not served): one approved
// transaction, as a parcelable for the payment service's interface.
package com.acquier.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Record implements Parcelable {

    public final String transType;
    public final long amount;
    public final int voucherNo;

    public Record(String transType, long amount, int voucherNo) {
        this.transType = transType;
        this.amount = amount;
        this.voucherNo = voucherNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transType);
        out.writeLong(amount);
        out.writeInt(voucherNo);
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        public Record createFromParcel(Parcel in) {
            return new Record(in.readString(), in.readLong(), in.readInt());
        }

        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
