// Stand-in for the card acquirer's record store (a bank's host, not served): the approved
// transactions of this terminal, in memory, read through queryBuilder().build().list().
package com.acquier.bean;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    private final List<Record> records = new ArrayList<Record>();

    public synchronized void insert(Record record) {
        records.add(record);
    }

    public RecordDao queryBuilder() {
        return this;
    }

    public RecordDao build() {
        return this;
    }

    public synchronized List<Record> list() {
        return new ArrayList<Record>(records);
    }
}
