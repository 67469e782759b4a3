/*
 * Turns each BLE scan result into a typed package and hands it to an OnScanListener. create queues
 * one task per result on a shared thread pool. The task picks a parser by finding a device-type id
 * in the advertised name, or, failing that, by fragments of the advertised service UUIDs, and
 * calls the matching listener method on that pool thread. A mac-to-name map shared across tasks
 * lets results that arrive without a name be matched to a name seen earlier; nameless results from
 * an unknown address are dropped.
 */
package com.fenlalix.benegearble.benegear.core;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.emg.EMGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.bean.temp.TempPackage;
import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Package;
import com.fenlalix.benegearble.benegear.bean.ua.UAFPPackage;
import com.fenlalix.benegearble.benegear.core.parser.ECG125PackageParser;
import com.fenlalix.benegearble.benegear.core.parser.ECGPlusPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.EEGPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.EMGPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.HRVPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.TempPackagePaser;
import com.fenlalix.benegearble.benegear.core.parser.UAFP3PackageParser;
import com.fenlalix.benegearble.benegear.core.parser.UAFPPackageParser;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeneGearDeviceParser {

    /**
     * A cached pool lets bursts of scan results run in parallel, so listener callbacks may arrive
     * concurrently and out of scan order.
     */
    private ExecutorService executors = Executors.newCachedThreadPool();
    /**
     * Concurrent map because several discovery tasks read and write it at once; each key is a MAC
     * address and each value the last name that reached a parsing branch.
     */
    private Map<String, String> macMap = new ConcurrentHashMap<>();

    /**
     * Stops the running parse tasks; the parser is a process-wide singleton, so a fresh executor
     * serves the next scan (an app reopened in the same process scans again).
     */
    public void destroy() {
        // shutdownNow interrupts running tasks and discards queued ones, so results submitted
        // before destroy may never reach the listener.
        executors.shutdownNow();
        executors = Executors.newCachedThreadPool();
    }

    public static BeneGearDeviceParser getInstance() {
        return BleDeviceParseHolder.parser;
    }

    /**
     * Returns at once because the work runs on the executor, so the listener must tolerate being
     * called off the main thread.
     */
    public void create(final BleDevice bleDevice, final OnScanListener listener) {
        Runnable discoveryTask = new Runnable() {

            @Override
            public void run() {
                String name = bleDevice.getName();
                String mac = bleDevice.getMac();
                // A nameless result can be recognised only if this address was named and matched
                // in an earlier result; the stored name is also written back onto the BleDevice.
                if (name == null && mac != null) {
                    if (macMap.containsKey(mac)) {
                        name = macMap.get(mac);
                        bleDevice.setName(name);
                    } else {
                        // Nameless results from unknown addresses end here without calling the
                        // listener.
                        return;
                    }
                }
                // 获取扫描广播数据
                byte[] scanRecord = bleDevice.getScanRecord();
                // The chain stops at the first id contained in the name, so if a name contains
                // several ids the earlier branch wins.
                if (name.contains(BenegearDeviceType.ECGPlus.getId())) {
                    // ECGPlus设备
                    ECGPlusPackage ecgPacket = ECGPlusPackageParser.parse(
                            scanRecord, bleDevice);
                    if (ecgPacket != null) {
                        // ECGPlus广播数据回调
                        listener.onECGPlusDiscovery(ecgPacket);
                    }
                    // The address is remembered even when parsing returned null, so later nameless
                    // results from it still reach this branch.
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.ECG125.getId())) {
                    // ECG125设备
                    ECG125Package ecgPacket = ECG125PackageParser.parse(
                            scanRecord, bleDevice);
                    if (ecgPacket != null) {
                        // ECG125广播数据回调
                        listener.onECGDiscovery(ecgPacket);
                    }
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.HRV.getId())) {
                    // HRV设备
                    HRVPackage hrvPacket = HRVPackageParser.parse(scanRecord,
                            bleDevice);
                    if (hrvPacket != null) {
                        // HRV广播数据回调
                        listener.onHRVDiscovery(hrvPacket);
                    }
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.EEG.getId())) {
                    // EEG设备
                    EEGPackage eegPacket = EEGPackageParser.parse(scanRecord,
                            bleDevice);
                    if (eegPacket != null) {
                        // EEG广播数据回调
                        listener.onEEGDiscovery(eegPacket);
                    }
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.TEMP.getId())){
                    // TEMP设备
                    TempPackage tempPackage = TempPackagePaser.parse(scanRecord,bleDevice);
                    if (null != tempPackage){
                        // TEMP广播数据回调
                        listener.onTEMPDiscovery(tempPackage);
                    }
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.EMG.getId())){
                    EMGPackage emgPackage = EMGPackageParser.parse(scanRecord, bleDevice);
                    if (null != emgPackage){
                        listener.onEMGDiscovery(emgPackage);
                    }
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.UA_FP3.getId())){
                    // UA-FP3设备
                    UAFP3Package uafpPackage = UAFP3PackageParser.parse(scanRecord, bleDevice);
                    if (null != uafpPackage){
                        // UA-FP3广播数据回调
                        listener.onUAFP3Discovery(uafpPackage);
                    }
                    // UA_FP3 is tested before UA_FP, so any name containing both ids is parsed as
                    // UA_FP3.
                    macMap.put(mac, name);
                } else if (name.contains(BenegearDeviceType.UA_FP.getId())){
                    // UA-FP设备
                    UAFPPackage uafpPackage = UAFPPackageParser.parse(scanRecord, bleDevice);
                    if (null != uafpPackage){
                        // UA-FP广播数据回调
                        listener.onUAFPDiscovery(uafpPackage);
                    }
                    macMap.put(mac, name);
                } else {
                    // 其他设备：按广播中的服务UUID识别
                    List<ParcelUuid> serviceUuids = ScanRecordUtil
                            .parseFromBytes(scanRecord).getServiceUuids();
                    // Reached for names with no known id. ScanRecordUtil decodes the raw
                    // advertisement to get its service UUIDs, and a record with no UUID list ends
                    // the task silently.
                    if (serviceUuids != null) {
                        for (ParcelUuid uuid : serviceUuids) {
                            String uuidString = uuid.toString();
                            // Matching is by substring on the UUID's string form, and the first
                            // UUID in list order that passes either test decides the parser.
                            if (uuidString.contains("ebab01") || uuidString.contains("ebab03")) {
                                EEGPackage eegPacket = EEGPackageParser.parse(
                                        scanRecord, bleDevice);
                                if (eegPacket != null) {
                                    listener.onEEGDiscovery(eegPacket);
                                }
                                // Storing the name keeps this device recognisable when a later
                                // result omits its name, and the return stops any further UUIDs
                                // being examined.
                                macMap.put(mac, name);
                                return;
                            }
                            if (uuidString.contains("fbda0c41") || uuidString.contains("eada0c41")) {
                                HRVPackage hrvPacket = HRVPackageParser.parse(
                                        scanRecord, bleDevice);
                                if (hrvPacket != null) {
                                    listener.onHRVDiscovery(hrvPacket);
                                }
                                macMap.put(mac, name);
                                return;
                            }
                        }
                    }
                }
            }
        };
        executors.execute(discoveryTask);
    }

    /**
     * 延迟加载Holder [保证线程安全]
     *
     */
    private static class BleDeviceParseHolder {
        /**
         * Built on the first getInstance call, after which every caller shares its executor and
         * map. destroy replaces only the executor, so learned names survive it.
         */
        private static BeneGearDeviceParser parser = new BeneGearDeviceParser();
    }

}
