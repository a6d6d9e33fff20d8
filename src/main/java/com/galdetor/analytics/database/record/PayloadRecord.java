package com.galdetor.analytics.database.record;

/**
 * One stored payload: its row id and its compressed bytes.
 */
public class PayloadRecord {
    public final long id;
    public final byte[] data;

    public PayloadRecord(long id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
