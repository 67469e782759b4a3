/*
 * Process-wide singleton that reads stored wave data from a scanned EEG device and relays its
 * progress to registered observers. read looks the device up by MAC in LocalDataScanner and starts
 * BeneGearBle.readDeviceMemory. A non-cancelable progress dialog shows once the read starts.
 * Start, error, success and data callbacks go to each Observer in list order. isRead keeps a
 * second read from starting while one runs, and stopRead stops the device recorded by the last
 * successful read.
 */
package com.fenlalix.braincar.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.braincar.R;

import java.util.ArrayList;
import java.util.List;

public class ReadWaveDataUtils {
    public interface Observer {
        void onStart();

        void onError(String msg);

        void onSuccess(WaveformParam param);

        void onRead(double[] deltaMoreData, double[] focusMoreData);
    }

    /**
     * Set only in onSuccess, so stopRead targets the last device whose read succeeded.
     */
    private String mMac;
    /**
     * Callbacks loop over this list with for-each, so adding or removing an observer from inside a
     * callback throws ConcurrentModificationException.
     */
    private List<Observer> observerList = new ArrayList<>();

    public static ReadWaveDataUtils getInstance() {
        return ViewHolder.mInstance;
    }

    private static class ViewHolder {
        private static final ReadWaveDataUtils mInstance = new ReadWaveDataUtils();
    }

    public void addObserver(Observer observer) {
        observerList.add(observer);
    }

    public void removeObserver(Observer observer) {
        observerList.remove(observer);
    }

    /**
     * Set in onStart and cleared by onError and stopRead; while true, read ignores new requests.
     */
    private boolean isRead;

    public void stopRead() {
        // With no successful read yet, or the device pruned from the scanner, the lookup is null
        // and nothing happens, leaving isRead as it was.
        EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mMac);
        if (eegPackage != null) {
            BeneGearBle.getInstance().stopRead(eegPackage.getDevice());
            isRead = false;
        }
    }

    public void read(Context context, String mac) {
        if (!isRead) {
            // Created up front but shown only in onStart, so no dialog appears if the lookup below
            // fails.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.read_wavedata));
            progressDialog.setCancelable(false);// 点击屏幕，点击按键时是否消失

            EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mac);
            if (eegPackage != null) {
                BeneGearBle.getInstance().readDeviceMemory(eegPackage.getDevice(), new OnReadMemoryDataListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                        isRead = true;

                        for (Observer observer : observerList) {
                            observer.onStart();
                        }
                    }

                    @Override
                    public void onStop(boolean isSuccess) {

                    }

                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onError(String errorMsg) {
                        progressDialog.dismiss();
                        isRead = false;

                        for (Observer observer : observerList) {
                            observer.onError(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(WaveformParam param) {
                        progressDialog.dismiss();
                        mMac = mac;

                        for (Observer observer : observerList) {
                            observer.onSuccess(param);
                        }
                    }

                    @Override
                    public void onRead(double[] deltaMoreData, double[] focusMoreData) {
                        for (Observer observer : observerList) {
                            observer.onRead(deltaMoreData, focusMoreData);
                        }
                    }
                });
            } else {
                // Without a recently scanned package for this MAC no read starts, and observers
                // get an error instead.
                for (Observer observer : observerList) {
                    observer.onError("EEGPackage is null");
                }
            }
        }
    }
}
