package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.WaveformParam;

/**
 * Events of a live wave read: onSuccess carries the wave parameters once notifications are on,
 * then every packet arrives through onRead as raw samples and scaled values.
 */
public interface OnReadMemoryDataListener {

    void onStart();

    void onStop(boolean isActiveDisConnected);

    void onResume();

    void onPause();

    void onError(String errorMsg);

    void onSuccess(WaveformParam param);

    void onRead(double[] original, double[] scaled);
}
