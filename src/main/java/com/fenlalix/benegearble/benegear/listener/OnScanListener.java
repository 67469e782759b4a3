package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.emg.EMGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.bean.temp.TempPackage;
import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Package;
import com.fenlalix.benegearble.benegear.bean.ua.UAFPPackage;

/**
 * Scan events. BleManager sends onScanStarted, onScanError and onScanFinish on the main thread;
 * the discovery callbacks come from the device parser's pool threads. Only the discoveries a
 * caller cares about need overriding: the others do nothing by default.
 */
public interface OnScanListener {

    void onScanStarted();

    void onScanError(String errorMessage);

    void onScanFinish();

    void onEEGDiscovery(EEGPackage pack);

    default void onECGPlusDiscovery(ECGPlusPackage pack) {
    }

    default void onECGDiscovery(ECG125Package pack) {
    }

    default void onHRVDiscovery(HRVPackage pack) {
    }

    default void onTEMPDiscovery(TempPackage pack) {
    }

    default void onEMGDiscovery(EMGPackage pack) {
    }

    default void onUAFP3Discovery(UAFP3Package pack) {
    }

    default void onUAFPDiscovery(UAFPPackage pack) {
    }
}
