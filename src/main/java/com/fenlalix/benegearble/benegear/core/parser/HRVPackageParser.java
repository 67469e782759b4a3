/*
 * Turns a BLE advertisement into an HRVPackage by reading hex digits out of its service UUIDs. The
 * UUIDs are scanned in order, and the first one containing either of two marker substrings decides
 * the layout. The first layout carries heart rate, one tagged measurement and, from the third
 * UUID, detailed HRV statistics. The second carries workout and recovery figures. Results are
 * merged into one package per device MAC held in a static map, so fields a packet does not carry
 * keep their last value across calls; null is returned when no UUID matches.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRVPackageParser {
    /**
     * Shared by all calls and threads and keyed by MAC. Entries are never removed here, and the
     * stored instance is changed in place, so a package returned earlier also changes when later
     * packets for that device arrive.
     */
    private static Map<String, HRVPackage> hrvPackageMap = new ConcurrentHashMap<>();

    public static HRVPackage parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordU = ScanRecordUtil.parseFromBytes(scanRecord);
        List<ParcelUuid> serviceUuids = scanRecordU.getServiceUuids();
        if (serviceUuids != null) {
            for (ParcelUuid parcelUuid : serviceUuids) {
                // Only the first matching UUID is handled, because both branches return from
                // inside the loop; any other UUIDs are read only by index below.
                if (parcelUuid.toString().contains("eada0c41")) {
                    //类型一
                    String uuidStr = parcelUuid.toString().replace("-", "");

                    //软件固件版本
                    int version = BinaryConversionUtils.hexStrToInt(uuidStr.substring(14, 16));
                    //心率值
                    String hr8 = uuidStr.substring(18, 20);
                    String hr16 = uuidStr.substring(20, 22);
                    String hr24 = uuidStr.substring(22, 24);
                    // The three byte pairs are joined in order, most significant first, and then
                    // parsed once; e.g. pairs 00, 00, 48 give 000048, which is 72 as hex.
                    int hr = BinaryConversionUtils.hexStrToInt(hr8 + hr16 + hr24);

                    // The dashless UUID is 32 hex digits. Digits 24-25 tag which single
                    // measurement the last three bytes hold, and an unknown tag leaves dataType
                    // null so none of the tagged setters below run.
                    String packageType = uuidStr.substring(24, 26);
                    String type8_15 = uuidStr.substring(26, 28);
                    String type16_23 = uuidStr.substring(28, 30);
                    String type24_31 = uuidStr.substring(30, 32);

                    int step = 0;
                    int exerciseIntensity = 0;
                    int meanRRI = 0;
                    int arrhythmiaCount = 0;
                    int hrvProgress = 0;
                    DataType dataType = null;
                    float lf_hf = 0;
                    int sq = 0;
                    switch (packageType) {
                        case "30":
                            sq = BinaryConversionUtils.hexStrToInt(type8_15 + type16_23 + type24_31);
                            dataType = DataType.SQ;
                            break;
                        case "32":
                            String s = type8_15 + type16_23 + type24_31;
                            step = BinaryConversionUtils.hexStrToInt(s);
                            dataType = DataType.STEP;
                            break;
                        case "50":
                            exerciseIntensity = BinaryConversionUtils.hexStrToInt(type8_15 + type16_23 + type24_31);
                            dataType = DataType.EXERCISEINTENSITY;
                            break;
                        case "37":
                            meanRRI = BinaryConversionUtils.hexStrToInt(type8_15 + type16_23 + type24_31);
                            dataType = DataType.RRI;
                            break;
                        case "38":
                            String temp = type8_15 + type16_23 + type24_31;
                            arrhythmiaCount = BinaryConversionUtils.hexStrToInt(temp);
                            dataType = DataType.UN_NORMAL_WAVE_COUNT;
                            break;
                        case "39":
                            hrvProgress = BinaryConversionUtils.hexStrToInt(type8_15);
                            dataType = DataType.HRV_PROGRESS;
                            // Only at progress 100 do the last two bytes carry the LF/HF ratio,
                            // sent in tenths, e.g. a parsed 25 becomes 2.5; below 100 lf_hf stays
                            // 0 and is not written.
                            if (hrvProgress == 100) {
                                String lfHfStr = type16_23 + type24_31;
                                lf_hf = BinaryConversionUtils.hexStrToInt(lfHfStr) * 1f / 10;
                            }
                            break;
                    }

                    //HRV 详细数据
                    float SDNN = 0;
                    float TP = 0;
                    float RMSSD = 0;
                    int NN50 = 0;
                    int PNN50 = 0;
                    float LF = 0;
                    float HF = 0;
                    float NLF = 0;
                    float NHF = 0;

                    // Detail fields come only from the third UUID. With fewer than three UUIDs
                    // they stay 0, and those zeros are still written below, replacing earlier
                    // values in the cached package.
                    if (serviceUuids.size() >= 3) {
                        ParcelUuid parcelUuid1 = serviceUuids.get(2);
                        String hrvStr = parcelUuid1.toString().replace("-", "");

                        String s = hrvStr.substring(2, 8);
                        int SDNNInt = BinaryConversionUtils.hexStrToInt(s);
                        // Values are sent in hundredths: 4523 gives SDNN 45.23, and TP, its
                        // square, about 2045.75.
                        SDNN = 1f * SDNNInt / 100;
                        TP = (float) Math.pow(SDNN, 2);

                        String s1 = hrvStr.substring(8, 14);
                        int RMSSDInt = BinaryConversionUtils.hexStrToInt(s1);
                        RMSSD = 1f * RMSSDInt / 100;

                        String s2 = hrvStr.substring(14, 18);
                        NN50 = BinaryConversionUtils.hexStrToInt(s2);

                        String s3 = hrvStr.substring(18, 20);
                        PNN50 = BinaryConversionUtils.hexStrToInt(s3);

                        String s4 = hrvStr.substring(20, 26);
                        int LFInt = BinaryConversionUtils.hexStrToInt(s4);
                        LF = 1f * LFInt / 100;

                        // Takes the last six digits, 26 to 31.
                        String s5 = hrvStr.substring(26);

                        int HFInt = BinaryConversionUtils.hexStrToInt(s5);
                        HF = 1f * HFInt / 100;

                        float ALL = LF + HF;
                        // Without this guard 0/0 would give NaN; with it both shares stay 0.
                        // Otherwise they split the total, e.g. LF 3 and HF 1 give 0.75 and 0.25.
                        if (HF != 0 || LF != 0) {
                            NLF = LF / ALL;
                            NHF = HF / ALL;
                        }
                    }

                    HRVPackage hrvPackage = hrvPackageMap.get(bleDevice.getMac());
                    if (hrvPackage == null) {
                        hrvPackage = new HRVPackage(BenegearDeviceType.HRV, 0);
                    }

                    hrvPackage.setHr(hr);
                    // Tagged fields are written only when this packet carried that tag, so the
                    // others keep their values from earlier packets.
                    if (dataType == DataType.SQ) {
                        hrvPackage.setSq(sq);
                    }
                    // The byte parsed as version is what is stored as battery.
                    hrvPackage.setBattery(version);
                    if (dataType == DataType.STEP) {
                        hrvPackage.setStep(step);
                    }
                    if (dataType == DataType.HRV_PROGRESS) {
                        hrvPackage.setHrvProgress(hrvProgress);
                    }
                    if (dataType == DataType.EXERCISEINTENSITY) {
                        hrvPackage.setExerciseIntensity(exerciseIntensity);
                    }
                    hrvPackage.setSDNN(SDNN);
                    hrvPackage.setTP(TP);
                    hrvPackage.setRMSSD(RMSSD);
                    hrvPackage.setNN50(NN50);
                    hrvPackage.setPNN50(PNN50);
                    hrvPackage.setLF(LF);
                    hrvPackage.setHF(HF);
                    if (dataType == DataType.HRV_PROGRESS) {
                        if (hrvProgress == 100) {
                            hrvPackage.setLF_HF(lf_hf);
                        }
                    }
                    hrvPackage.setNLF(NLF);
                    hrvPackage.setNHF(NHF);
                    hrvPackage.setDevice(new HRVDevice(bleDevice));
                    if (dataType == DataType.RRI) {
                        hrvPackage.setMeanRRI(meanRRI);
                    }
                    if (dataType == DataType.UN_NORMAL_WAVE_COUNT) {
                        hrvPackage.setArrhythmiaCount(arrhythmiaCount);
                    }
                    hrvPackage.setDataType(dataType);
                    // The timestamp is the moment of parsing, not a time sent by the device.
                    hrvPackage.setTimestamp(System.currentTimeMillis());

                    hrvPackageMap.put(bleDevice.getMac(), hrvPackage);

                    return hrvPackage;
                } else if (parcelUuid.toString().contains("fbda0c41")) {
                    //类型二
                    String substring = parcelUuid.toString().replace("-", "");
                    // Fields are cut from the dashless string: digits 10-17 are a seconds offset
                    // used below, 18-19 the max rate, 20-21 and 22-23 the two recovery values,
                    // 24-29 workout time, and 30-31 the average rate.
                    String avgHR = substring.substring(30, 32);
                    String workoutTime = substring.substring(24, 30);
                    String HRR2 = substring.substring(22, 24);
                    String HRR1 = substring.substring(20, 22);
                    String maxHate = substring.substring(18, 20);
                    String maxHateThroughTime = substring.substring(10, 18);

                    int workoutTimeS = BinaryConversionUtils.hexStrToInt(workoutTime);
                    int avgHRNum = BinaryConversionUtils.hexStrToInt(avgHR);
                    int HRR2Num = BinaryConversionUtils.hexStrToInt(HRR2);
                    int HRR1Num = BinaryConversionUtils.hexStrToInt(HRR1);
                    int maxHateNum = BinaryConversionUtils.hexStrToInt(maxHate);
                    int maxHateThroughTimeS = BinaryConversionUtils.hexStrToInt(maxHateThroughTime);

                    HRVPackage hrvPackage = hrvPackageMap.get(bleDevice.getMac());
                    if (hrvPackage == null) {
                        hrvPackage = new HRVPackage(BenegearDeviceType.HRV, 0);
                    }

                    hrvPackage.setHRR1(HRR1Num);
                    hrvPackage.setHRR2(HRR2Num);
                    hrvPackage.setAvgHR(avgHRNum);
                    hrvPackage.setWorkoutTime(workoutTimeS);
                    hrvPackage.setMaxHate(maxHateNum);
                    hrvPackage.setDevice(new HRVDevice(bleDevice));
                    // A zero offset clears the stored moment to 0.
                    if (maxHateThroughTimeS == 0) {
                        hrvPackage.setMaxHateThroughTime(0);
                    } else {
                        long old = hrvPackage.getMaxHateThroughTime();
                        // Turns the offset into an absolute epoch-millisecond moment, e.g. an
                        // offset of 30 gives now minus 30000.
                        long s = System.currentTimeMillis() - (maxHateThroughTimeS * 1000);
                        // only update when the reported moment moved by more than 10 seconds
                        if (Math.abs(s - old) / 1000 > 10) {
                            hrvPackage.setMaxHateThroughTime(s);
                        }
                    }
                    hrvPackage.setTimestamp(System.currentTimeMillis());

                    hrvPackageMap.put(bleDevice.getMac(), hrvPackage);

                    return hrvPackage;
                }
            }
        }

        // Reached when there are no service UUIDs or none contains either marker.
        return null;
    }
}
