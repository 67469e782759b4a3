/*
 * Process-wide singleton that collects the newest EEG package per device MAC while scanning, for
 * device lists and for lookups by MAC such as ReadWaveDataUtils makes. scan() starts one
 * BeneGearBle scan, whose discovery callbacks fill the map. It also starts a one-second
 * main-thread timer that drops stale entries. cancelScan stops both, and close also destroys the
 * BLE instance.
 */
package com.fenlalix.braincar.base;

import android.util.Log;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.braincar.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LocalDataScanner {

    private String TAG = "LocalDataScanner";
    /**
     * Keyed by MAC, so a later discovery of the same device replaces its earlier package and each
     * device appears once.
     */
    private Map<String, EEGPackage> map = new HashMap<>();
    /**
     * Blocks a second scan; reset by cancelScan and by the scan's error and finish callbacks.
     */
    private boolean isScan;
    /**
     * Non-null while the pruning timer runs, which stops intervalClearSensorData from starting
     * another.
     */
    private Disposable disposable;

    /**
     * The instance is created once, when the holder class is first loaded on the first call.
     */
    public static LocalDataScanner getIntance() {
        return ViewHolder.mInstance;
    }

    private static class ViewHolder {
        private static final LocalDataScanner mInstance = new LocalDataScanner();
    }

    /**
     * Builds a new list in HashMap order, so callers can change it without touching the map.
     */
    public List<EEGDevice> getDevicesList() {
        List<EEGDevice> list = new ArrayList<>();
        for (Map.Entry<String, EEGPackage> entry : map.entrySet()) {
            list.add(entry.getValue().getDevice());
        }

        return list;
    }

    public List<EEGPackage> getPackagesList() {
        List<EEGPackage> list = new ArrayList<>();
        for (Map.Entry<String, EEGPackage> entry : map.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * Null when the MAC was never seen, was pruned as stale, or was removed by clearAllSensor.
     */
    public EEGPackage getLastPackage(String inputMac) {
        return map.get(inputMac);
    }

    public void scan() {
        if (!isScan) {
            isScan = true;
            BeneGearBle.getInstance().scan(new OnScanListener() {
                @Override
                public void onScanStarted() {
                    LogUtils.d(TAG, "onScanStarted");
                }

                @Override
                public void onScanError(String errorMessage) {
                    LogUtils.d(TAG, "onScanError=" + errorMessage);
                    isScan = false;
                }

                @Override
                public void onScanFinish() {
                    isScan = false;
                    LogUtils.d(TAG, "onScanFinish");
                }

                @Override
                public void onEEGDiscovery(EEGPackage pack) {
                    map.put(pack.getDevice().getMac(), pack);
                    LogUtils.d(TAG, pack.getDevice().getDeviceName() + "," + pack.getDevice().getMac());

                    Log.d("adadaad", "onEEGDiscovery");
                }
            });

            // The null check inside keeps later scans from adding a second timer.
            intervalClearSensorData();
        }
    }

    public boolean isScan() {
        return isScan;
    }

    private void intervalClearSensorData() {
        if (disposable == null) {
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Runs on the main thread because of observeOn; the first tick comes
                            // one second after subscribing.
                            clearOverTimeSensor();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void stopIntervalClear() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Scanning goes on, so devices come back as their next packages arrive.
     */
    public void clearAllSensor() {
        map.clear();
    }

    private void clearOverTimeSensor() {
        long curr = System.currentTimeMillis();
        // Removal goes through the iterator, because map.remove inside this loop would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, EEGPackage>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, EEGPackage> entry = iterator.next();
            long last = entry.getValue().getTimestamp();
            // Integer seconds: an age of 15999 ms gives 15 and is kept, while 16000 ms gives 16
            // and is removed.
            long diff = (curr - last) / 1000;
            if (diff > 15) {
                iterator.remove();
            }
        }
    }

    /**
     * True while the device's MAC is still in the map, that is, seen recently and not pruned or
     * cleared.
     */
    public boolean isDeviceSurvice(EEGDevice device) {
        return map.containsKey(device.getMac());
    }

    //停止扫描
    public void cancelScan() {
        if (isScan) {
            isScan = false;
            BleManager.getInstance().cancelScan();
            LogUtils.d(TAG, "cancelScan");
        }
        // Also when the scan already ended on its own, which leaves the clearing timer running.
        stopIntervalClear();
    }

    //关闭蓝牙
    public void close() {
        // Scan and timer are stopped before the BLE instance is destroyed.
        LocalDataScanner.getIntance().cancelScan();
        BeneGearBle.getInstance().destroy();
    }
}
