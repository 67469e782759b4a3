package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * Result of one characteristic write, delivered on the main thread. The data is sent in packets
 * of the split size; onWriteSuccess comes once per packet written, with its 1-based number, the
 * packet count and the packet's bytes. The first failing packet ends the write with
 * onWriteFailure.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
