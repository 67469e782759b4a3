/*
 * Decodes EEG readings from BLE advertisements in two layouts, chosen by how many service UUIDs
 * are present: two or more UUIDs hold a marker UUID with battery plus a data UUID with band
 * values, while a single UUID holds either a main reading or a second focus value. Results go into
 * a per-MAC cache, so each device has one package object that every call updates and returns.
 * Newer single-UUID advertisements also carry band powers and a name fragment in raw scan bytes,
 * decoded through the little-endian helper at the end. Unrecognised shapes return null.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;
import android.util.Log;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.BytesUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 脑电数据解析器
 */
public class EEGPackageParser {
    /**
     * Cache of the last package per device MAC, shared by all calls and threads; parse updates and
     * returns the cached instance, so a caller holding an earlier result sees it change, and
     * fields a branch does not set keep values from earlier advertisements of that device.
     */
    private static Map<String, EEGPackage> packagesByMac = new ConcurrentHashMap<>();

    /**
     * 解析脑电数据
     *
     * @param scanRecord 广播数据
     * @param bleDevice  设备
     * @return 解析后的脑电数据, 解析失败时返回null
     */
    public static EEGPackage parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
        List<ParcelUuid> parcelUuidList = scanRecordUtil.getServiceUuids();
        if (parcelUuidList != null) {
            String mac = bleDevice.getMac();
            int serviceSize = parcelUuidList.size();
            // Two or more UUIDs select the older layout; exactly three means an extra leading
            // UUID, which is dropped and marks hardware version 1, while any other count of two or
            // more gives version 2.
            if (serviceSize >= 2) {
                int hardwareVersionId;
                if (serviceSize == 3) {
                    hardwareVersionId = 1;
                    // remove mutates the list obtained from the scan record, so the marker index
                    // found below counts from the trimmed list.
                    parcelUuidList.remove(0);
                } else {
                    hardwareVersionId = 2;
                }

                int index = 0;
                String uuidStr = null;
                // The UUID holding the marker carries the battery value. Its position in the list
                // is tracked so it can be removed next.
                for (ParcelUuid parcelUuid : parcelUuidList) {
                    if (parcelUuid.getUuid().toString().contains("eada0c41")) {
                        uuidStr = parcelUuid.getUuid().toString().replace("-", "");
                        break;
                    }
                    index++;
                }

                // If no UUID holds the marker, null is returned; for three UUIDs the first has
                // already been removed by then.
                if (uuidStr == null) {
                    return null;
                }
                // After removing the marker UUID, index 0 is the data UUID: for two UUIDs it is
                // the only one left, for three it was the original third.
                parcelUuidList.remove(index); //其他数据都放在删除index之后

                // Battery only reaches the constructor below, so a package already cached for this
                // MAC keeps its earlier battery in this layout.
                int battery = BinaryConversionUtils.hexStrToInt(uuidStr.substring(14, 16));

                uuidStr = parcelUuidList.get(0).getUuid().toString().replace("-", "");

                // Fields are read from the end backwards: gamma takes digits 26–32, bata 20–26,
                // alpha 14–20, then two-digit eye direction, six-digit attention, and two-digit
                // level, speed and car order at the start.
                int gamma = BinaryConversionUtils.hexStrToInt(uuidStr.substring(26));
                int bata = BinaryConversionUtils.hexStrToInt(uuidStr.substring(20, 26));
                int alpha = BinaryConversionUtils.hexStrToInt(uuidStr.substring(14, 20));
                int eyeDirection = BinaryConversionUtils.hexStrToInt(uuidStr.substring(12, 14));
                int attention = BinaryConversionUtils.hexStrToInt(uuidStr.substring(6, 12));
                int attentionLevel = BinaryConversionUtils.hexStrToInt(uuidStr.substring(4, 6));
                int speed = BinaryConversionUtils.hexStrToInt(uuidStr.substring(2, 4));
                int carOrder = BinaryConversionUtils.hexStrToInt(uuidStr.substring(0, 2));

                EEGPackage eegPackage = packagesByMac.get(mac);
                if (eegPackage == null) {
                    eegPackage = new EEGPackage(BenegearDeviceType.EEG, battery);
                    eegPackage.setDeviceName(bleDevice.getName());
                }
                eegPackage.setHardwareVersionID(hardwareVersionId);
                eegPackage.setAlpha(alpha);
                eegPackage.setBata(bata);
                eegPackage.setGamma(gamma);
                eegPackage.setEyeDirection(eyeDirection);
                eegPackage.setAttention(attention);
                eegPackage.setAttentionLevel(attentionLevel);
                eegPackage.setSpeed(speed);
                eegPackage.setCarOrder(carOrder);
                // Mode version 0 marks this older layout; the single-UUID layout sets 1 or 4.
                eegPackage.setModeVersion(0);
                eegPackage.setDevice(new EEGDevice(bleDevice));
                eegPackage.setTimestamp(System.currentTimeMillis());
                packagesByMac.put(mac, eegPackage);
                return eegPackage;
            } else if (serviceSize == 1) {
                String uuidStr = parcelUuidList.get(0).getUuid().toString();
                uuidStr = uuidStr.replace("-", "");
                if (uuidStr.contains("bab01")) {
                    int carOrder = BinaryConversionUtils.hexStrToInt(uuidStr.substring(0, 2));
                    int speed = BinaryConversionUtils.hexStrToInt(uuidStr.substring(2, 4));
                    int attentionLevel = BinaryConversionUtils.hexStrToInt(uuidStr.substring(4, 6));
                    int attention = BinaryConversionUtils.hexStrToInt(uuidStr.substring(6, 12));
                    int eyeDirection = BinaryConversionUtils.hexStrToInt(uuidStr.substring(12, 14));
                    // Battery here sits at digits 18–20 and mode version at 22–24, not where the
                    // multi-UUID layout keeps them.
                    int battery = BinaryConversionUtils.hexStrToInt(uuidStr.substring(18, 20));
                    int modeVersion = BinaryConversionUtils.hexStrToInt(uuidStr.substring(22, 24));

                    String name = bleDevice.getName();
                    Log.d("dsadadadad", Arrays.toString(name.getBytes()));
                    int hardwareVersionId = 3;
                    int focusLevel = 0;
                    int focus = 0;
                    int deltaPower = 0;
                    int thetaPower = 0;
                    int alphaLowPower = 0;
                    int alphaMidPower = 0;
                    int alphaHighPower = 0;
                    int betaLowPower = 0;
                    int betaMidPower = 0;
                    int betaHighPower = 0;
                    int gammaPower = 0;
                    byte[] nameBytes = null;
                    //专注力升级modeVersion
                    if (modeVersion <= 1) {
                        modeVersion = 1;
                        focusLevel = 1;
                        // 旧版本中专注力取自注意力等级字段
                        focus = attentionLevel;
                    } else {
                        // Focus joins digits 24–26 as the high part with digits 4–6 as the low
                        // part, e.g. "01" and "2c" give "012c"; the low part is the same slice
                        // read as attentionLevel above.
                        focus = BinaryConversionUtils.hexStrToInt(uuidStr.substring(24, 26) + uuidStr.substring(4, 6));
                        focusLevel = BinaryConversionUtils.hexStrToInt(uuidStr.substring(20, 22));
                        modeVersion = 4;
                        hardwareVersionId = 6;

                        byte[] bytes = scanRecordUtil.getBytes();
                        // The 30 bytes start 32 bytes into the raw scan record; if the record is
                        // shorter than 62 bytes nothing is copied and the zero-filled buffer fails
                        // the header check below, leaving all powers at zero and no name fragment.
                        byte[] manuBytes = new byte[30];
                        if (bytes != null && bytes.length >= 32 + manuBytes.length) {
                            System.arraycopy(bytes, 32, manuBytes, 0, manuBytes.length);
                        }
                        // Bytes 0 and 1 must match the expected header; byte 2 is skipped, then
                        // nine little-endian pairs from bytes 3–20 give the band powers.
                        if (manuBytes[0] == 88 && manuBytes[1] == 5) {
                            deltaPower = getManuDataValue(manuBytes[3], manuBytes[4]);
                            thetaPower = getManuDataValue(manuBytes[5], manuBytes[6]);
                            alphaLowPower = getManuDataValue(manuBytes[7], manuBytes[8]);
                            alphaMidPower = getManuDataValue(manuBytes[9], manuBytes[10]);
                            alphaHighPower = getManuDataValue(manuBytes[11], manuBytes[12]);
                            betaLowPower = getManuDataValue(manuBytes[13], manuBytes[14]);
                            betaMidPower = getManuDataValue(manuBytes[15], manuBytes[16]);
                            betaHighPower = getManuDataValue(manuBytes[17], manuBytes[18]);
                            gammaPower = getManuDataValue(manuBytes[19], manuBytes[20]);

                            // Byte 21 is the length of a name fragment starting at byte 22; only 1
                            // to 8 bytes fit in the buffer, so a larger or non-positive length
                            // (bytes are signed) adds nothing.
                            int nameLen = manuBytes[21];
                            if (nameLen > 0 && nameLen <= manuBytes.length - 22) {
                                nameBytes = new byte[nameLen];
                                System.arraycopy(manuBytes, 22, nameBytes, 0, nameLen);
                            }
                        }
                    }

                    EEGPackage eegPackage = packagesByMac.get(mac);
                    if (eegPackage == null) {
                        eegPackage = new EEGPackage(BenegearDeviceType.EEG, battery);
                        eegPackage.setDeviceName(bleDevice.getName());
                    }
                    // Unlike the older layout, battery is set explicitly here, so a cached package
                    // takes the new value.
                    eegPackage.setBattery(battery);
                    eegPackage.setHardwareVersionID(hardwareVersionId);
                    eegPackage.setEyeDirection(eyeDirection);
                    eegPackage.setAttention(attention);
                    // attentionLevel is stored as -1 in this layout; the parsed level survives
                    // only as focus in the old scheme or as the low part of focus in the new one.
                    eegPackage.setAttentionLevel(-1);
                    eegPackage.setSpeed(speed);
                    eegPackage.setFocusLevel(focusLevel);
                    eegPackage.setCarOrder(carOrder);
                    eegPackage.setModeVersion(modeVersion);
                    eegPackage.setFocus(focus);
                    // The fragment is appended to the advertised name's bytes and decoded with the
                    // platform default charset; without a fragment the name set at creation stays.
                    if (nameBytes != null) {
                        byte[] oldBytes = bleDevice.getName().getBytes();
                        Log.d("sdadadqweq", "old:" + Arrays.toString(oldBytes));
                        byte[] end = BytesUtils.addBytes(oldBytes, nameBytes);
                        Log.d("sdadadqweq", "nameBytes:" + Arrays.toString(nameBytes));
                        Log.d("sdadadqweq", "end:" + Arrays.toString(end));
                        eegPackage.setDeviceName(new String(end));
                    }
                    eegPackage.setDevice(new EEGDevice(bleDevice));
                    eegPackage.setDeltaPower(deltaPower);
                    eegPackage.setThetaPower(thetaPower);
                    eegPackage.setAlphaLowPower(alphaLowPower);
                    eegPackage.setAlphaMidPower(alphaMidPower);
                    eegPackage.setAlphaHighPower(alphaHighPower);
                    eegPackage.setBetaLowPower(betaLowPower);
                    eegPackage.setBetaMidPower(betaMidPower);
                    eegPackage.setBetaHighPower(betaHighPower);
                    eegPackage.setGammaPower(gammaPower);
                    eegPackage.setTimestamp(System.currentTimeMillis());
                    packagesByMac.put(mac, eegPackage);
                    return eegPackage;
                } else if (uuidStr.contains("bab03")) {
                    EEGPackage eegPackage = packagesByMac.get(mac);
                    if (eegPackage == null) {
                        // A package first created by this branch starts with battery 100, which
                        // stays until a "bab01" advertisement sets it.
                        eegPackage = new EEGPackage(BenegearDeviceType.EEG, 100);
                    }
                    // Same digit layout as the new-scheme focus, but stored as focus2; every other
                    // cached field is left untouched.
                    int focus = BinaryConversionUtils.hexStrToInt(uuidStr.substring(24, 26) + uuidStr.substring(4, 6));
                    eegPackage.setDevice(new EEGDevice(bleDevice));
                    eegPackage.setFocus2(focus);
                    eegPackage.setTimestamp(System.currentTimeMillis());
                    packagesByMac.put(mac, eegPackage);
                    return eegPackage;
                }
            }
        }
        return null;
    }

    private static String uuidToString(List<ParcelUuid> uuidList) {
        StringBuilder sb = new StringBuilder();
        if (uuidList != null) {
            for (ParcelUuid parcelUuid : uuidList) {
                sb.append(parcelUuid.toString() + ",");
            }
        }
        return sb.toString();
    }

    /**
     * Combines two bytes little-endian as unsigned values: low 0x10 (16) and high (byte) 0xFF (-1,
     * lifted to 255) give 255 * 256 + 16 = 65296, so results range from 0 to 65535.
     */
    private static int getManuDataValue(byte low, byte high) {
        int highInt = high;
        int lowInt = low;
        if (highInt < 0) {
            highInt += 256;
        }

        if (lowInt < 0) {
            lowInt += 256;
        }

        return highInt * 256 + lowInt;
    }
}
