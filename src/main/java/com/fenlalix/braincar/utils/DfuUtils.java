package com.fenlalix.braincar.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.fenlalix.braincar.utils.dfu.DfuService;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 固件升级: hands a firmware file to the Nordic DfuService and passes its progress to one listener.
 * The listener's callbacks arrive on the main thread (DfuServiceListenerHelper's local broadcasts).
 */
public class DfuUtils {
    private static DfuUtils instance;
    private Context mContext;
    private DfuProgressListener mDfuProgressListener;

    public static synchronized DfuUtils getInstance() {
        if (instance == null) {
            instance = new DfuUtils();
        }
        return instance;
    }

    /**
     * Each update attempt brings a new listener: the previous one is unregistered, so it no longer fires on its
     * stale dialog.
     */
    public void setmDfuProgressListener(Context context, DfuProgressListener listener) {
        if (mDfuProgressListener != null) {
            DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
        }
        mContext = context.getApplicationContext();
        mDfuProgressListener = listener;
        DfuServiceListenerHelper.registerProgressListener(mContext, listener);
    }

    /**
     * Starts the DFU of the sensor at mac with the firmware zip at zipFilePath (whatever its extension).
     */
    public void startUpdate(Activity activity, String mac, String deviceName, String zipFilePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(activity);
        }
        new DfuServiceInitiator(mac)
                .setDeviceName(deviceName)
                .setZip(zipFilePath)
                .start(activity, DfuService.class);
    }
}
