/*
 * Drives BeneGear devices over Bluetooth LE through the shared BleManager: reading
 * device-information strings, streaming EEG memory data, starting hard-disk downloads, changing
 * EEG threshold modes and renaming a device. Each public entry point checks its inputs, connects
 * if no link is open, and then runs a chain of asynchronous steps. Each GATT write or read starts
 * inside the success callback of the step before it, so only one operation is in flight per chain.
 * Results and failures go back through the caller's listener. Many chains end by disconnecting,
 * depending on a flag or on the outcome.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.DeviceInfo;
import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeDataPool;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseNewDeviceNameListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.benegear.utils.DateUtils;
import com.fenlalix.benegearble.benegear.utils.WaveParamUtils;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.callback.BleNotifyCallback;
import com.fenlalix.benegearble.callback.BleReadCallback;
import com.fenlalix.benegearble.callback.BleWriteCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.utils.BleLog;
import com.fenlalix.benegearble.utils.VersionConvertUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-MAC EEG read listeners and a debug flag; all other state lives in BleManager and in
 * the helpers each call creates.
 */
public class BeneGearPresenter {
    /**
     * Cached BleManager.getInstance(). Other methods call getInstance() directly, so both forms
     * appear side by side.
     */
    private BleManager managerControl = BleManager.getInstance();
    /**
     * Read only by showReadError, where it decides whether the detailed failure text or a generic
     * message reaches the listener.
     */
    private boolean debug = false;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 获取序号,并返回连接状态
     *
     * @param device           survey中传递过来的BaseDevice
     * @param isAutoDisConnect 是否自动断连设备
     * @param listener         获取结果
     */
    public void getSerialNumber(BaseDevice device, final boolean isAutoDisConnect, final OnSerialNumberListener listener) {
        // A non-null GATT handle is taken to mean the link is already up, so the connect step is
        // skipped and both onStart and onConnected fire at once, before this method returns.
        final BluetoothGatt gatts = BleManager.getInstance().getBluetoothGatt(device.getBleDevice());
        if (gatts != null) {
            listener.onStart();
            listener.onConnected();
            // Reuses the open connection, so no onDisConnected forwarding is set up on this path.
            readSerialNumber(gatts, device.getBleDevice(), isAutoDisConnect, listener);
        } else {
            //发起一次连接
            managerControl.connect(device.getBleDevice(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    listener.onStart();
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    listener.onError("connect fail ,please try again");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    listener.onConnected();
                    // Uses the GATT handle passed to the callback rather than looking one up
                    // again, because the connection was only just made.
                    readSerialNumber(gatt, device.getBleDevice(), isAutoDisConnect, listener);
                }


                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    // Forwards the disconnect, including the one readSerialNumber starts itself
                    // when isAutoDisConnect is true.
                    listener.onDisConnected(isActiveDisConnected);
                }

            });
        }
    }

    /**
     * Finds each service whose UUID string contains "180a" and reads its third characteristic
     * (index 2) as text. The characteristic is chosen by its position in the service's list, not
     * by its UUID.
     */
    private void readSerialNumber(BluetoothGatt gatts, final BleDevice device, final boolean isAutoDisConnect, final OnSerialNumberListener listener) {
        List<BluetoothGattService> gattServices = gatts.getServices();
        for (BluetoothGattService gattService : gattServices) {
            final String serviceUuid = gattService.getUuid().toString();
            if (serviceUuid.contains("180a")) {
                List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                // Fewer than five characteristics means index 2 cannot be trusted to be the serial
                // entry. The method then returns without calling the listener, unlike
                // getDeviceInfo, which reports an error in the same case.
                if (characteristics.size() < 5) {
                    return;
                }
                String serialNumberUuid = characteristics.get(2).getUuid().toString();
                managerControl.read(device, serviceUuid, serialNumberUuid, new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        // Decodes the raw bytes with the platform default charset, with no
                        // trimming of padding.
                        String result = new String(data);
                        listener.onSuccess(result);
                        // Disconnects only after a successful read. A failed read leaves the link
                        // open whatever the flag says.
                        if (isAutoDisConnect) {
                            managerControl.disconnect(device);
                        }
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        listener.onError("read failture");
                    }
                });

            }
        }
    }

    /**
     * 获取设备信息
     *
     * @param device                   扫描到的设备
     */
    public void getDeviceInfo(final BleDevice device, final OnGetDeviceInfoListener onGetDeviceInfoListener) {
        // Name and MAC come from the scan result right away. The five remaining fields are filled
        // one by one as the chained reads succeed, and the object is handed over only when all
        // five are set.
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(device.getName());
        deviceInfo.setMacAddress(device.getMac());
        if (onGetDeviceInfoListener != null) {
            onGetDeviceInfoListener.onStart();
        }
        // Always opens a fresh connection by MAC, with no isConnected check, unlike
        // getSerialNumber.
        managerControl.connect(device.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                BleLog.d("getDeviceInfo----onStartConnect:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                BleLog.d("getDeviceInfo----onConnectFail:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                if (onGetDeviceInfoListener != null) {
                    onGetDeviceInfoListener.onError("connect fail ,please try again");
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleLog.d("getDeviceInfo----onConnectSuccess:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    final String serviceUuid = gattService.getUuid().toString();
                    if (serviceUuid.contains("180a")) {
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        // The five characteristics are taken by index 0–4, so a service with fewer
                        // entries cannot be read. This case reports an error and drops the link.
                        if (characteristics.size() < 5) {
                            if (onGetDeviceInfoListener != null) {
                                onGetDeviceInfoListener.onError("get device info error,please try again");
                            }
                            BleManager.getInstance().disconnect(bleDevice);
                            return;
                        }
                        // Indices 0–4 are taken to be manufacturer, model, serial, hardware
                        // version and firmware version in that order. This matches the order in
                        // which the nested reads below run.
                        String manufacturerUuid = characteristics.get(0).getUuid().toString();
                        String modelUuid = characteristics.get(1).getUuid().toString();
                        String serialNumberUuid = characteristics.get(2).getUuid().toString();
                        String hardwareVersionUuid = characteristics.get(3).getUuid().toString();
                        String firmwareVersionUuid = characteristics.get(4).getUuid().toString();
                        // Each read starts only in the onSuccess of the one before it, so the five
                        // reads run strictly one after another. A failure at any step stops the
                        // chain, reports which field failed and disconnects.
                        readCharacterForDeviceInfo(serviceUuid, manufacturerUuid, bleDevice, new OnDeviceInfoItemListener() { //(0)读取制造商
                            @Override
                            public void onSuccess(DeviceInfoType type, String value) {
                                BleLog.d("getDeviceInfo----制造商名称:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                deviceInfo.setManufacturerName(value);
                                readCharacterForDeviceInfo(serviceUuid, modelUuid, bleDevice, new OnDeviceInfoItemListener() { //(1)读取型号
                                    @Override
                                    public void onSuccess(DeviceInfoType type, String value) {
                                        BleLog.d("getDeviceInfo----模型ID:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                        deviceInfo.setModelID(value);
                                        readCharacterForDeviceInfo(serviceUuid, serialNumberUuid, bleDevice, new OnDeviceInfoItemListener() { //(2)读取序号
                                            @Override
                                            public void onSuccess(DeviceInfoType type, String value) {
                                                BleLog.d("getDeviceInfo----序号ID:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                deviceInfo.setSerialID(value);
                                                readCharacterForDeviceInfo(serviceUuid, hardwareVersionUuid, bleDevice, new OnDeviceInfoItemListener() { //(3)读取硬件版本
                                                    @Override
                                                    public void onSuccess(DeviceInfoType type, String value) {
                                                        BleLog.d("getDeviceInfo----硬件版本:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                        deviceInfo.setHardwareVersion(value);
                                                        readCharacterForDeviceInfo(serviceUuid, firmwareVersionUuid, bleDevice, new OnDeviceInfoItemListener() { //(4)读取固件版本
                                                            @Override
                                                            public void onSuccess(DeviceInfoType type, String value) {
                                                                BleLog.d("getDeviceInfo----固件版本:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                                deviceInfo.setFirmwareVersion(value);
                                                                if (onGetDeviceInfoListener != null) {
                                                                    // Reached only after all five reads have succeeded.
                                                                    // The listener gets the fully filled DeviceInfo and
                                                                    // then the link is closed, so every path that starts
                                                                    // reading ends by disconnecting.
                                                                    onGetDeviceInfoListener.onSuccess(deviceInfo);
                                                                }
                                                                BleLog.d("getDeviceInfo----读取完毕:" + value + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                                BleManager.getInstance().disconnect(bleDevice);
                                                            }

                                                            @Override
                                                            public void onError(DeviceInfoType type, String value) {
                                                                if (onGetDeviceInfoListener != null) {
                                                                    onGetDeviceInfoListener.onError("get Firmware Version error,please try again");
                                                                }
                                                                BleLog.d("getDeviceInfo----读取固件失败:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                                BleManager.getInstance().disconnect(bleDevice);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(DeviceInfoType type, String value) {
                                                        if (onGetDeviceInfoListener != null) {
                                                            onGetDeviceInfoListener.onError("get Hardware Version error,please try again");
                                                        }
                                                        BleLog.d("getDeviceInfo----读取硬件失败:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                        BleManager.getInstance().disconnect(bleDevice);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(DeviceInfoType type, String value) {
                                                if (onGetDeviceInfoListener != null) {
                                                    onGetDeviceInfoListener.onError("get Serial Number error,please try again");
                                                }
                                                BleLog.d("getDeviceInfo----读取序号ID失败:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                                BleManager.getInstance().disconnect(bleDevice);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onError(DeviceInfoType type, String value) {
                                        if (onGetDeviceInfoListener != null) {
                                            onGetDeviceInfoListener.onError("get Model Number error,please try again");
                                        }
                                        BleLog.d("getDeviceInfo----读取型号失败:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                        BleManager.getInstance().disconnect(bleDevice);
                                    }
                                });
                            }

                            @Override
                            public void onError(DeviceInfoType type, String value) {
                                if (onGetDeviceInfoListener != null) {
                                    onGetDeviceInfoListener.onError("get Manufacturer Name error,please try again");
                                }
                                BleLog.d("getDeviceInfo----读取制造商失败:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
                                BleManager.getInstance().disconnect(bleDevice);
                            }
                        });
                    }
                }

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                BleLog.d("getDeviceInfo----onDisConnected:" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
            }
        });
    }

    /**
     * Callback for one device-information read. It carries the field type worked out from the
     * characteristic UUID, and on failure a fixed message in place of a value.
     */
    interface OnDeviceInfoItemListener {
        void onSuccess(DeviceInfoType type, String value);

        void onError(DeviceInfoType type, String value);
    }

    /**
     * Labels for the five device-information fields. readCharacterForDeviceInfo picks one by
     * matching a fragment of the characteristic UUID.
     */
    enum DeviceInfoType {
        Manufacturer,
        Model,
        Serial,
        Hardware,
        Firmware
    }

    /**
     * Works out the field type from the UUID string, then issues one read and passes the type to
     * both outcomes. getDeviceInfo ignores the type and tells the steps apart by how its callbacks
     * are nested.
     */
    private void readCharacterForDeviceInfo(String serviceUuid, String characteristic, BleDevice device, final OnDeviceInfoItemListener listener) {
        final DeviceInfoType temp;
        // contains() on the lower-case UUID string: "2a29" gives Manufacturer, "2a24" Model,
        // "2a25" Serial, "2a27" Hardware and "2a26" Firmware.
        if (characteristic.contains("2a29")) {
            temp = DeviceInfoType.Manufacturer;
        } else if (characteristic.contains("2a24")) {
            temp = DeviceInfoType.Model;
        } else if (characteristic.contains("2a25")) {
            temp = DeviceInfoType.Serial;
        } else if (characteristic.contains("2a27")) {
            temp = DeviceInfoType.Hardware;
        } else if (characteristic.contains("2a26")) {
            temp = DeviceInfoType.Firmware;
        } else {
            // A UUID that matches none of the fragments still gets read; the listener just
            // receives a null type.
            temp = null;
        }
        managerControl.read(device, serviceUuid, characteristic, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // The value is the raw bytes decoded with the default charset, with no trimming.
                listener.onSuccess(temp, new String(data));
            }

            @Override
            public void onReadFailure(BleException exception) {
                listener.onError(temp, "read failture");
            }
        });
    }


    /**
     * Service that holds both the EEG configuration characteristic read by readEEG and the
     * characteristic it subscribes to for streamed data.
     */
    public final static String eegServiceUuid = "197A1820-13CE-11E5-A56D-0002A5D5C51B";
    /**
     * Configuration characteristic: its first two bytes supply the waveform parameters and the
     * packet count used to build the parser.
     */
    public final static String eegCharacteristicUuid = "197A2AA3-13CE-11E5-A56D-0002A5D5C51B";

    /**
     * One memory-read listener per MAC address. A second readDeviceMemory for the same MAC
     * replaces the earlier entry, and entries stay until removeReadMemoryDataListener is called.
     */
    private Map<String, OnReadMemoryDataListener> readMemoryDataListenerMap = new HashMap<>();

    /**
     * 读取设备内存数据
     *
     * @param device          扫描到的设备
     * @param readDataListener 读取数据监听
     */
    /*
        1】连接设备 connect
        2】读数据 read
        3】打开通知 notify
        4】→→→→→从通知中接收脑电信号 notify接口
     */
    public void readDeviceMemory(BaseDevice device, final OnReadMemoryDataListener readDataListener) {
        // onStart fires before the listener is registered and before any connection attempt, on
        // both the connected and unconnected paths.
        readDataListener.onStart();
        readMemoryDataListenerMap.put(device.getMac(), readDataListener);
        // Already connected: onResume tells the caller that streaming restarts on the existing
        // link, and no connect callback, and so no onStop, is set up on this path.
        if (BleManager.getInstance().isConnected(device.getMac())) {
            readDataListener.onResume();
            readEEG(device, readDataListener);
        } else {
            BleManager.getInstance().connect(device.getBleDevice(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    BleLog.d("EEG->onStartConnect");
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    BleLog.d("EEG->onConnectFail");
                    showReadError(device, "connect fail ", readDataListener);
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    BleLog.d("EEG->onConnectSuccess");
                    readEEG(device, readDataListener);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    // onStop receives whether the disconnect was requested locally, for example by
                    // showReadError, or came from the device.
                    readDataListener.onStop(isActiveDisConnected);
                    BleLog.d("EEG->onDisConnected");
                }
            });
        }
    }

    /**
     * Reads the configuration characteristic once, turns its first two bytes into a WaveformParam
     * and a MemoryDataParser, and then subscribes to notifications. Every notified packet goes to
     * that parser.
     */
    private void readEEG(final BaseDevice device, final OnReadMemoryDataListener readDataListener) {
        managerControl.read(device.getBleDevice(), eegServiceUuid, eegCharacteristicUuid
                , new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        BleLog.d("EEG->onReadSuccess");
                        // Java bytes are signed, so adding 256 turns a negative byte back into its
                        // unsigned value 0–255. For example, byte 0xA3 is read as -93 and becomes
                        // 163.
                        int firstByte = data[0];
                        if (firstByte < 0) {
                            firstByte += 256;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(Integer.toBinaryString(firstByte));
                        int len = sb.length();
                        // Left-pads the binary text to exactly eight digits so that the nibble
                        // split below always lands on bits 7–4 and 3–0. For example, 5 gives
                        // "101", which becomes "00000101".
                        for (int i = len; i < 8; i++) {
                            sb.insert(0, "0");
                        }
                        String binaryStringFirst = sb.toString();

                        // The high nibble goes to getDR and the low nibble to getG. For example,
                        // 163 = "10100011" gives s1 = "1010" and s2 = "0011".
                        String s1 = binaryStringFirst.substring(0, 4);
                        String s2 = binaryStringFirst.substring(4);

                        int dr = WaveParamUtils.getDR(s1);
                        int g = WaveParamUtils.getG(s2);

                        // The second byte is converted the same way, but only its high nibble is
                        // used below and its low four bits are ignored.
                        int firstSecond = data[1];
                        if (firstSecond < 0) {
                            firstSecond += 256;
                        }
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(Integer.toBinaryString(firstSecond));
                        int len2 = sb2.length();
                        for (int i = len2; i < 8; i++) {
                            sb2.insert(0, "0");
                        }
                        String binaryStringSecond = sb2.toString();

                        String s3 = binaryStringSecond.substring(0, 4);

                        // The same four-bit string feeds both the parser's packet count and the NB
                        // value stored in WaveformParam.
                        int bitchMemoryDataCount = WaveParamUtils.getBitchMemoryDataCount(s3);
                        int nb = WaveParamUtils.getNB(s3);

                        final WaveformParam waveformParam = new WaveformParam();
                        waveformParam.setDR(dr);
                        waveformParam.setG(g);
                        waveformParam.setNB(nb);

                        // Built once per readEEG call and captured by the notify callback, so each
                        // new read session uses a new parser instance.
                        final MemoryDataParser parser = new MemoryDataParser(device, bitchMemoryDataCount, g, nb);
                        // Subscribes to a second characteristic in the same EEG service. Data only
                        // starts to flow after the configuration read above has succeeded.
                        managerControl.notify(device.getBleDevice(), eegServiceUuid, "197A2AA1-13CE-11E5-A56D-0002A5D5C51B"
                                , new BleNotifyCallback() {
                                    @Override
                                    public void onNotifySuccess() {
                                        BleLog.d("EEG->onNotifySuccess");
                                        // The caller receives the decoded parameters only once the
                                        // subscription is active, so they come before or alongside
                                        // the first data packets.
                                        readDataListener.onSuccess(waveformParam);
                                    }

                                    @Override
                                    public void onNotifyFailure(BleException exception) {
                                        BleLog.d("EEG->onNotifyFailure");
                                        showReadError(device, "Notify fail" + exception.getDescription(), readDataListener);
                                    }

                                    @Override
                                    public void onCharacteristicChanged(byte[] data) {
                                        // Packets are handed over as they arrive; the parser calls
                                        // the listener itself with whatever it produces.
                                        parser.parse(data, readDataListener);
                                    }
                                });
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        BleLog.d("EEG->onReadFailure");
                        BleLog.d("EEG->read fail" + exception.toString());
                        showReadError(device, "read失败" + exception.getDescription(), readDataListener);
                    }
                });
    }

    /**
     * Common failure path for the memory read: it reports the error and always drops the link,
     * which in turn fires onStop via the connect callback when the connection was made here.
     */
    private void showReadError(BaseDevice device, String msg, OnReadMemoryDataListener readDataListener) {
        if (debug) {
            // The detailed message (connect, notify or read stage, with the exception text) is
            // given only in debug mode. Otherwise every failure looks the same to the caller.
            readDataListener.onError(msg);
        } else {
            readDataListener.onError("read fail,please try again");
        }
        managerControl.disconnect(device.getBleDevice());
    }

    /**
     * Only way to take an entry out of the listener map. An unknown MAC is a no-op.
     */
    public void removeReadMemoryDataListener(String mac) {
        if (readMemoryDataListenerMap.containsKey(mac)) {
            readMemoryDataListenerMap.remove(mac);
        }
    }

    /**
     * Returns null for a MAC that never started a memory read or was removed.
     */
    public OnReadMemoryDataListener getReadMemoryDataListener(String mac) {
        return readMemoryDataListenerMap.get(mac);
    }

    /**
     * Checks device, instruction and that the instruction is TEMP or GW before any Bluetooth work.
     * The download then always uses auto-disconnect, since this method takes no flag.
     */
    public void downloadTempHardDiskData(TempDevice tempDevice, Instruction tempInstruction, int timestamp, OnDownloadHardDiskDataListener<List<Temperature>> listener) {
        if (tempDevice == null) {
            listener.onError("TempDevice can't be null");
            return;
        }
        if (tempInstruction == null) {
            listener.onError("instruction can't be null");
            return;
        }
        // Any other Instruction is turned away here with its data name in the message, so
        // HardDiskDownloader only ever sees TEMP or GW for a TEMP device.
        if (tempInstruction != Instruction.TEMP && tempInstruction != Instruction.GW) {
            listener.onError("TempDevice without this instruction name of" + tempInstruction.getDataName());
            return;
        }
        listener.onStart();
        // A single instruction is wrapped in an array because HardDiskDownloader takes a list of
        // instructions.
        HardDiskDownloader downloader = new HardDiskDownloader(tempDevice.getBleDevice(), BenegearDeviceType.TEMP, new Instruction[]{tempInstruction}, timestamp, true, listener);
        downloader.download();
    }

    /**
     * 下载硬盘脑电数据
     */
    public void downloadEEGHardDiskData(EEGDevice eegDevice, Instruction eegInstruction, long timestamp, boolean isAutoDisConnect, OnDownloadHardDiskDataListener<EEGHardDiskData> listener) {
        // Same checks as the temperature path, but allows EEG or GW and lets the caller choose
        // whether to disconnect afterwards.
        if (eegDevice == null) {
            listener.onError("EEGDevice can't be null");
            return;
        }
        if (eegInstruction == null) {
            listener.onError("instruction can't be null");
            return;
        }
        if (eegInstruction != Instruction.EEG && eegInstruction != Instruction.GW) {
            listener.onError("EEGDevice without this instruction name of" + eegInstruction.getDataName());
            return;
        }
        listener.onStart();
        HardDiskDownloader downloader = new HardDiskDownloader(eegDevice.getBleDevice(), BenegearDeviceType.EEG, new Instruction[]{eegInstruction}, timestamp, isAutoDisConnect, listener);
        downloader.download();
    }


    public void downloadECGPlusHardDiskData(ECGPlusDevice ecgPlusDevice, Instruction[] ecgPlusInstructions, long timestamp, boolean isAutoDisConnect, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener) {
        if (ecgPlusDevice == null) {
            listener.onError("ECGPlusDevice can't be null");
            return;
        }
        // An empty array is rejected as well as null, so the downloader always gets at least one
        // instruction.
        if (ecgPlusInstructions == null || ecgPlusInstructions.length == 0) {
            listener.onError("instructions can't be null or length can't be zero");
            return;
        }
        // Every element must be one of the six allowed values. The first one that fails stops the
        // call, so no download starts for a partly valid array.
        for (Instruction ecgPlusInstruction : ecgPlusInstructions) {
            if (ecgPlusInstruction != Instruction.HATE
                    && ecgPlusInstruction != Instruction.NOR_WAREFORM
                    && ecgPlusInstruction != Instruction.UN_NOR_WAREFORM
                    && ecgPlusInstruction != Instruction.DENSITY
                    && ecgPlusInstruction != Instruction.STEP
                    && ecgPlusInstruction != Instruction.GW) {
                listener.onError("ECGPlusDevice without this instruction name of" + ecgPlusInstruction.getDataName());
                return;
            }
        }
        listener.onStart();
        HardDiskDownloader downloader = new HardDiskDownloader(ecgPlusDevice.getBleDevice(), BenegearDeviceType.ECGPlus, ecgPlusInstructions, timestamp, isAutoDisConnect, listener);
        downloader.download();
    }


    /**
     * HRV downloads need the device version first: the serial number is read over a link that is
     * kept open, converted to a version id, and only then does the downloader start with the
     * instructions remapped.
     */
    public void downloadHRVHardDiskData(HRVDevice hrvDevice, Instruction[] hrvInstructions, long timestamp, boolean isAutoDisConnect, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        if (hrvDevice == null) {
            listener.onError("HRVDevice can't be null");
            return;
        }
        if (hrvInstructions == null || hrvInstructions.length == 0) {
            listener.onError("instructions can't be null or length can't be zero");
            return;
        }
        // HATE_VARIATION is allowed here and GW is not, the reverse of the ECGPlus list.
        for (Instruction hrvInstruction : hrvInstructions) {
            if (hrvInstruction != Instruction.HATE
                    && hrvInstruction != Instruction.NOR_WAREFORM
                    && hrvInstruction != Instruction.UN_NOR_WAREFORM
                    && hrvInstruction != Instruction.DENSITY
                    && hrvInstruction != Instruction.STEP
                    && hrvInstruction != Instruction.HATE_VARIATION) {
                listener.onError("HRVDevice without this instruction name of" + hrvInstruction.getDataName());
                return;
            }
        }
        BleLog.d("downloadNewHRVHardDiskData=>完成参数判断");
        // Passes false for auto-disconnect so the link stays up for the download that follows the
        // serial read.
        getSerialNumber(hrvDevice, false, new OnSerialNumberListener() {//先获取设备版本号
            @Override
            public void onStart() {
                // onStart is forwarded from the serial-number step, so the caller sees one start
                // for the whole HRV operation.
                listener.onStart();
                BleLog.d("downloadNewHRVHardDiskData=>开始获取设备版本");
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected) {
                listener.onDisConnected(isActiveDisConnected);
                BleLog.d("downloadNewHRVHardDiskData=>断开连接,isActiveDisConnected=" + isActiveDisConnected);
            }

            @Override
            public void onSuccess(String result) {
                BleLog.d("downloadNewHRVHardDiskData=>获取设备版本成功:" + result);
                // A negative id means the serial text could not be turned into a version. The
                // download is abandoned and the link, opened without auto-disconnect, is left as
                // it is.
                int versionId = VersionConvertUtil.getVersionId(result);
                if (versionId < 0) {
                    listener.onError("serial number is error");
                    return;
                }
                // HATE 与 HATE_VARIATION 转换为对应的 HRV 指令,其余保持不变
                Instruction[] finalInstructions = new Instruction[hrvInstructions.length];
                for (int i = 0; i < hrvInstructions.length; i++) {
                    Instruction hrvInstruction = hrvInstructions[i];
                    switch (hrvInstruction) {
                        case HATE:
                            finalInstructions[i] = Instruction.HRV_HATE;
                            break;
                        case HATE_VARIATION:
                            finalInstructions[i] = Instruction.HRV_HATE_VARIATION;
                            break;
                        default:
                            finalInstructions[i] = hrvInstructions[i];
                            break;
                    }
                }
                HardDiskDownloader downloader = new HardDiskDownloader(hrvDevice.getBleDevice(), BenegearDeviceType.HRV, finalInstructions, timestamp, isAutoDisConnect, listener);
                // The version id has to be set before download() so that the downloader can use it
                // for this device's requests.
                downloader.setVersionId(versionId);
                downloader.download();
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
                BleLog.d("downloadNewHRVHardDiskData=>获取设备版本失败");
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void downloadNewHRVHardDiskData(HRVDevice hrvDevice, int seconds, OnDownloadHardDiskDataListener<HRVHardDiskData> listener, Instruction[] instructions) {
        // Older HRV entry point: it also accepts instructions that are already HRV_ prefixed and
        // HRV_ALL, passes them on without remapping, uses seconds as the timestamp and always
        // auto-disconnects.
        if (hrvDevice == null) {
            listener.onError("HRVDevice can't be null");
            return;
        }
        if (instructions == null || instructions.length == 0) {
            listener.onError("instructions can't be null or length can't be zero");
            return;
        }
        for (Instruction instruction : instructions) {
            if (instruction != Instruction.HRV_HATE
                    && instruction != Instruction.HRV_HATE_VARIATION
                    && instruction != Instruction.HRV_ALL
                    && instruction != Instruction.HATE
                    && instruction != Instruction.NOR_WAREFORM
                    && instruction != Instruction.UN_NOR_WAREFORM
                    && instruction != Instruction.DENSITY
                    && instruction != Instruction.STEP
                    && instruction != Instruction.HATE_VARIATION) {
                listener.onError("HRVDevice without this instruction name of" + instruction.getDataName());
                return;
            }
        }
        BleLog.d("downloadNewHRVHardDiskData=>完成参数判断");
        getSerialNumber(hrvDevice, false, new OnSerialNumberListener() {//先获取设备版本号
            @Override
            public void onStart() {
                listener.onStart();
                BleLog.d("downloadNewHRVHardDiskData=>开始获取设备版本");
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected) {
                listener.onDisConnected(isActiveDisConnected);
                BleLog.d("downloadNewHRVHardDiskData=>断开连接,isActiveDisConnected=" + isActiveDisConnected);
            }

            @Override
            public void onSuccess(String result) {
                BleLog.d("downloadNewHRVHardDiskData=>获取设备版本成功:" + result);
                int versionId = VersionConvertUtil.getVersionId(result);
                // Same version check as downloadHRVHardDiskData, but written as a positive branch;
                // the error text is the same.
                if (versionId >= 0) {
                    HardDiskDownloader downloader = new HardDiskDownloader(hrvDevice.getBleDevice(), BenegearDeviceType.HRV, instructions, seconds, true, listener);
                    downloader.setVersionId(versionId);
                    downloader.download();
                } else {
                    listener.onError("serial number is error");
                }
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
                BleLog.d("downloadNewHRVHardDiskData=>获取设备版本失败");
            }
        });
    }

    /**
     * 同步硬盘数据
     *
     * @param hrvDevice        当前设备
     * @param instructions     当前设备支持的指令集合,HRV设备的指令为
     *                         Instruction.HRV_HATE,
     *                         Instruction.HRV_HATE_VARIATION,
     *                         Instruction.UN_NOR_WAREFORM
     * @param timestamp        时间戳
     * @param isAutoDisConnect 是否自动断连
     * @param listener         监听
     * @deprecated
     */
    @Deprecated
    public void syncHardDiskData(HRVDevice hrvDevice, Instruction[] instructions, long timestamp, boolean isAutoDisConnect, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        // Accepts only HRV_HATE, HRV_HATE_VARIATION and UN_NOR_WAREFORM, the HRV-specific forms,
        // which are passed to the downloader without any mapping.
        if (hrvDevice == null) {
            listener.onError("HRVDevice can't be null");
            return;
        }
        if (instructions == null || instructions.length == 0) {
            listener.onError("instructions can't be null or length can't be zero");
            return;
        }
        for (Instruction instruction : instructions) {
            if (instruction != Instruction.HRV_HATE
                    && instruction != Instruction.HRV_HATE_VARIATION
                    && instruction != Instruction.UN_NOR_WAREFORM) {
                listener.onError("HRVDevice without this instruction name of" + instruction.getDataName());
                return;
            }
        }
        BleLog.d("syncHardDiskData=>完成参数判断");
        getSerialNumber(hrvDevice, false, new OnSerialNumberListener() {//先获取设备版本号
            @Override
            public void onStart() {
                listener.onStart();
                BleLog.d("syncHardDiskData=>开始获取设备版本");
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected) {
                listener.onDisConnected(isActiveDisConnected);
                BleLog.d("syncHardDiskData=>断开连接,isActiveDisConnected=" + isActiveDisConnected);
            }

            @Override
            public void onSuccess(String result) {
                BleLog.d("syncHardDiskData=>获取设备版本成功:" + result);
                int versionId = VersionConvertUtil.getVersionId(result);
                if (versionId >= 0) {
                    // Unlike downloadNewHRVHardDiskData, this path keeps the caller's timestamp
                    // and auto-disconnect flag.
                    HardDiskDownloader downloader = new HardDiskDownloader(hrvDevice.getBleDevice(), BenegearDeviceType.HRV, instructions, timestamp, isAutoDisConnect, listener);
                    downloader.setVersionId(versionId);
                    downloader.download();
                } else {
                    listener.onError("serial number is error");
                }
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
                BleLog.d("syncHardDiskData=>获取设备版本失败");
            }
        });
    }

    /**
     * 修改脑电模式
     * <p>
     * 1]查询当前的硬件模式值,返回
     * <p>
     * 2]根据模式类型获取当前的模式指令,写入
     */
    public void reviseMode(final EEGDevice eegDevice, final int focusLevel, final int controlLevel, final int controlPowerLevel, final boolean isActiveDisconnect, final OnReviseModeListener listener) {
        // -1 for any level means "keep the device's current value". That needs the current setting
        // read first, while explicit values for all three can be written at once.
        if (focusLevel == -1 || controlLevel == -1 || controlPowerLevel == -1) {
            // Uses BeneGearBle's isConnected here, while readDeviceMemory and setNewDeviceName
            // check through BleManager.
            if (BeneGearBle.getInstance().isConnected(eegDevice.getMac())) {//如果已经连接,直接读取模式
                queryAndRevise(eegDevice, focusLevel, controlLevel, controlPowerLevel, isActiveDisconnect, listener);
            } else {//如果没有进行连接,重新进行连接
                BleManager.getInstance().connect(eegDevice.getBleDevice(), new BleGattCallback() {
                    @Override
                    public void onStartConnect() {

                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        //连接失败
                        listener.onError("connect fail");
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        queryAndRevise(eegDevice, focusLevel, controlLevel, controlPowerLevel, isActiveDisconnect, listener);
                    }

                    // Disconnects on this path are not passed on; OnReviseModeListener only hears
                    // about success and errors.
                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                    }
                });
            }
        } else {//直接写入模式
            // The command is "*TH" followed by control, focus and power codes in that order, the
            // same order queryAndRevise rebuilds from the device reply.
            String writeCMD = "*TH" + EEGModeDataPool.getControlLevel(controlLevel) + EEGModeDataPool.getFocusLevel(focusLevel) + EEGModeDataPool.getControlPowerLevel(controlPowerLevel);
            writeModeData(eegDevice, writeCMD.getBytes(), isActiveDisconnect, listener);
        }
    }

    private void queryAndRevise(final EEGDevice eegDevice, final int focusLevel, final int controlLevel, final int controlPowerLevel, final boolean isActiveDisconnect, final OnReviseModeListener listener) {
        // Sends "*READ_EL#" and then reads the same characteristic back; the reply to that request
        // holds the current level codes.
        BleManager.getInstance().write(eegDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", "*READ_EL#".getBytes(), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                BleManager.getInstance().read(eegDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        String read = new String(data);

                        StringBuilder builder = new StringBuilder();
                        builder.append("*TH");
                        // Fixed positions in the reply: characters 3–4 are control, 5–8 focus and
                        // 9 to the end power. For a 12-character reply, power is characters 9–11.
                        String oldFocusLevel = read.substring(5, 9);
                        String oldControlLevel = read.substring(3, 5);
                        String oldControlPowerLevel = read.substring(9);

                        // Each level either takes the new code from EEGModeDataPool or copies the
                        // old text from the reply, so unchanged fields are written back byte for
                        // byte.
                        if (controlLevel != -1) {
                            builder.append(EEGModeDataPool.getControlLevel(controlLevel));
                        } else {
                            builder.append(oldControlLevel);
                        }
                        if (focusLevel != -1) {
                            builder.append(EEGModeDataPool.getFocusLevel(focusLevel));
                        } else {
                            builder.append(oldFocusLevel);
                        }
                        if (controlPowerLevel != -1) {
                            builder.append(EEGModeDataPool.getControlPowerLevel(controlPowerLevel));
                        } else {
                            builder.append(oldControlPowerLevel);
                        }

                        String writeResultCMD = builder.toString();
                        // Goes through writeModeData, which checks the connection again before
                        // writing, although this path has just used the link.
                        writeModeData(eegDevice, writeResultCMD.getBytes(), isActiveDisconnect, listener);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        // Errors here leave the link open whatever isActiveDisconnect is set to;
                        // only revise honours the flag.
                        listener.onError("read fail");
                        //失败也不释放连接
                    }
                });
            }

            @Override
            public void onWriteFailure(BleException exception) {
                listener.onError("write fail");
                //失败也不释放连接
            }
        });
    }

    /**
     * Writes a finished mode command, connecting first if needed. Both paths end in revise, which
     * handles the result and any disconnect.
     */
    private void writeModeData(final EEGDevice eegDevice, final byte[] data, final boolean isActiveDisconnect, final OnReviseModeListener listener) {
        if (BeneGearBle.getInstance().isConnected(eegDevice.getMac())) {//如果已经连接
            //直接写
            revise(eegDevice, data, isActiveDisconnect, listener);
        } else {
            BleManager.getInstance().connect(eegDevice.getBleDevice(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    //连接失败
                    listener.onError("connect fail");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    //连接成功,写入数据
                    revise(eegDevice, data, isActiveDisconnect, listener);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                }
            });
        }
    }

    /**
     * Writes the command and then reads the characteristic back. Success is reported once the
     * read-back succeeds, without checking its content, and the disconnect flag applies to all
     * three outcomes.
     */
    private void revise(final EEGDevice eegDevice, byte[] data, final boolean isActiveDisconnect, final OnReviseModeListener listener) {
        BleManager.getInstance().write(eegDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // The read-back is the only confirmation; a read failure is reported with the same
                // "write fail" text as a failed write.
                BleManager.getInstance().read(eegDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        listener.onSuccess();
                        if (isActiveDisconnect) {
                            BleManager.getInstance().disconnect(eegDevice.getBleDevice());
                        }
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        listener.onError("write fail");
                        if (isActiveDisconnect) {
                            BleManager.getInstance().disconnect(eegDevice.getBleDevice());
                        }
                    }
                });
            }

            @Override
            public void onWriteFailure(BleException exception) {
                listener.onError("write fail");
                if (isActiveDisconnect) {
                    BleManager.getInstance().disconnect(eegDevice.getBleDevice());
                }
            }
        });
    }

    /**
     * Always connects, with no check for an open link, then sends "*READ_EL#" and reads the reply
     * to recover the three current level numbers.
     */
    public void queryEEGThresholdValue(final EEGDevice device, final boolean isActiveDisconnect, final OnQueryEEGThresholdListener listener) {
        BleManager.getInstance().connect(device.getBleDevice(), new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                //连接失败
                listener.onError("connect fail");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleManager.getInstance().write(device.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", "*READ_EL#".getBytes(), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleManager.getInstance().read(device.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", new BleReadCallback() {
                            @Override
                            public void onReadSuccess(byte[] data) {
                                String read = new String(data);
                                String oldFocusLevel = read.substring(5, 9);//注意过界问题
                                String oldControlLevel = read.substring(3, 5);
                                String oldControlPowerLevel = read.substring(9);

                                // The String overloads of the EEGModeDataPool lookups turn the
                                // reply fragments back into level numbers. The EEGThresholdValue
                                // constructor takes focus, control and power in that order, which
                                // is not the order of the reply.
                                int level_1 = EEGModeDataPool.getFocusLevel(oldFocusLevel);
                                int level_2 = EEGModeDataPool.getControlLevel(oldControlLevel);
                                int level_3 = EEGModeDataPool.getControlPowerLevel(oldControlPowerLevel);

                                EEGThresholdValue value = new EEGThresholdValue(level_1, level_2, level_3);
                                listener.onSuccess(value);
                                if (isActiveDisconnect) {
                                    BleManager.getInstance().disconnect(device.getBleDevice());
                                }
                            }

                            @Override
                            public void onReadFailure(BleException exception) {
                                listener.onError("read fail");
                                if (isActiveDisconnect) {
                                    BleManager.getInstance().disconnect(device.getBleDevice());
                                }
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        listener.onError("write fail");
                        if (isActiveDisconnect) {
                            BleManager.getInstance().disconnect(device.getBleDevice());
                        }
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Unlike reviseMode, this method passes disconnects on to its listener, including
                // the one it starts itself when isActiveDisconnect is true.
                listener.onDisConnected(isActiveDisConnected);
            }
        });
    }

    /**
     * 设置脑电设备名称
     * 10个字节进行分割
     *
     * @param baseDevice    当前的src数据
     * @param newDeviceName 新的设备名称
     * @param listener      监听
     */
    public void setNewDeviceName(final BaseDevice baseDevice, final String newDeviceName, final OnReviseNewDeviceNameListener listener) {
        // onStart fires before the connection check, so the caller sees it on both paths.
        listener.onStart();
        if (BleManager.getInstance().isConnected(baseDevice.getMac())) {
            //直接修改蓝牙名称
            reviseDeviceName(baseDevice, newDeviceName, listener);
        } else {
            //重新连接
            BleManager.getInstance().connect(baseDevice.getBleDevice(), new BleGattCallback() {
                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    listener.onError("connect fail ");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    reviseDeviceName(baseDevice, newDeviceName, listener);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                }
            });
        }
    }

    /**
     * Sends the name as "*DN=" with up to 10 name bytes, then a bare "*EN=", then, only when the
     * name is longer, "*EN=" with the remaining bytes. Each write starts only after the one before
     * it has succeeded.
     */
    private void reviseDeviceName(final BaseDevice baseDevice, final String newDeviceName, final OnReviseNewDeviceNameListener listener) {
        final BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(baseDevice.getBleDevice());
        if (gatt == null) {
            listener.onError("BluetoothGatt is null");
            return;
        }

        byte[] finalDN = newDeviceName.getBytes();
        int size = finalDN.length;
        // The 10-byte limit is counted on the encoded bytes, not on characters, so a short name
        // made of multi-byte characters can still go down this split path.
        if (size > 10) {//前10个字节以*DN=发送,多出来的以*EN=发送
            String dnPrefix = "*DN=";
            byte[] dnPrefixByteArr = dnPrefix.getBytes();
            int prefixSize = 0;
            // Adds up the encoded length one character at a time and stops before the character
            // that would pass 10 bytes, so no character is split across two writes. With 3-byte
            // characters the totals run 3, 6, 9, then 12, which is over 10, so prefixSize ends at
            // 9.
            for (int i = 0; i < newDeviceName.length(); i++) {
                String end = newDeviceName.substring(i, i + 1);
                byte[] endByteArr = end.getBytes();
                int endSize = endByteArr.length;
                prefixSize += endSize;
                if (prefixSize > 10) {//取前10个字节,进行发送
                    prefixSize = prefixSize - endSize;
                    break;
                }
            }

            // For a 12-byte ASCII name the loop stops at prefixSize 10, so the prefix holds bytes
            // 0–9 and the suffix holds 10–11.
            final byte[] prefixByteArr = new byte[prefixSize];
            final byte[] suffixByteArr = new byte[size - prefixSize];
            System.arraycopy(finalDN, 0, prefixByteArr, 0, prefixSize);//复制byte数组,从0开始,到prefixSize结束
            System.arraycopy(finalDN, prefixSize, suffixByteArr, 0, size - prefixSize);

            BleManager.getInstance().write(baseDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", addBytes(dnPrefixByteArr, prefixByteArr), new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    final String enPrefix = "*EN=";
                    final byte[] enPrefixByteArr = enPrefix.getBytes();
                    // A bare "*EN=" write always comes between the first part and the rest, the
                    // same as in the short-name path.
                    BleManager.getInstance().write(baseDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", enPrefixByteArr, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            //结束后再写分割的数据
                            BleManager.getInstance().write(baseDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", addBytes(enPrefixByteArr, suffixByteArr), new BleWriteCallback() {
                                @Override
                                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                    //剩余的数据写入完成
                                    listener.onSuccess(baseDevice, newDeviceName);
                                }

                                @Override
                                public void onWriteFailure(BleException exception) {
                                    // A failure at any of the three writes stops the sequence and
                                    // reports which stage failed. Writes that already succeeded
                                    // are not undone.
                                    listener.onError("Third onWriteFailure");
                                }
                            });

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            listener.onError("second onWriteFailure");
                        }
                    });

                }

                @Override
                public void onWriteFailure(BleException exception) {
                    listener.onError("onWriteFailure");
                }
            });

        } else {
            // Names of 10 bytes or fewer fit in one "*DN=" write, followed only by the bare
            // "*EN=".
            String DN = "*DN=" + newDeviceName;
            BleManager.getInstance().write(baseDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", DN.getBytes(), new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    String EN = "*EN=";
                    byte[] bytes = EN.getBytes();
                    BleManager.getInstance().write(baseDevice.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa2-13ce-11e5-a56d-0002a5d5c51b", bytes, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            listener.onSuccess(baseDevice, newDeviceName);
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            listener.onError("second onWriteFailure");
                        }
                    });

                }

                @Override
                public void onWriteFailure(BleException exception) {
                    listener.onError("onWriteFailure");
                }
            });
        }
    }

    /**
     * Concatenates two arrays into a new one, keeping their order. For example, the 4-byte "*DN="
     * and a 10-byte prefix give 14 bytes.
     */
    private byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }
}
