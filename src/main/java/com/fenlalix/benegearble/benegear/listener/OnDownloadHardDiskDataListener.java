package com.fenlalix.benegearble.benegear.listener;

/**
 * Progress and result of a stored-data download.
 *
 * @param <T> the result type of the device kind
 */
public interface OnDownloadHardDiskDataListener<T> {

    void onStart();

    void onError(String message);

    void onSuccess(T data);

    /**
     * @param progress 0 to 1
     */
    void onProgress(float progress);

    void onDisConnected(boolean isActiveDisConnected);
}
