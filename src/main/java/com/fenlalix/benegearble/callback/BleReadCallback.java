package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * Result of one characteristic read, delivered on the main thread.
 */
public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
