/*
 * Decodes manufacturer-specific advertisement data under key 1251, which comes as two packet kinds
 * told apart by the first byte: 0x02 carries distance, stride and duration totals, and 0x01
 * carries space and battery. Each call builds a new UAFP3Package and fills the fields its packet
 * lacks from the last package stored for the same MAC in a static map. It then replaces that
 * entry, so each result combines both kinds. Null is returned when the key is absent or the data
 * is too short or of another kind.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.util.SparseArray;

import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Device;
import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Package;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UAFP3PackageParser {

    /**
     * Holds the latest merged package per MAC. Because each call stores a fresh object, results
     * returned earlier are not changed later.
     */
    private static Map<String, UAFP3Package> map = new ConcurrentHashMap<>();

    public static UAFP3Package parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordU = ScanRecordUtil.parseFromBytes(scanRecord);

        SparseArray<byte[]> manufacturerData = scanRecordU.getManufacturerSpecificData();

        if (manufacturerData != null) {
            if (manufacturerData.indexOfKey(1251) >= 0) {
                byte[] uafp = manufacturerData.get(1251);

                if (uafp != null && uafp.length >= 16 && uafp[0] == 0x02) {//解析广播数据包
                    StringBuilder stringBuilder = new StringBuilder();

                    // The first 16 bytes become 32 hex digits, two per byte, so digit index 2n
                    // starts byte n.
                    for (int i = 0; i < 16; i++) {
                        stringBuilder.append(BinaryConversionUtils.byteToHex(uafp[i]));
                    }

                    String strUUID2 = stringBuilder.toString();
                    UAFP3Package uafp3Package = new UAFP3Package();
                    uafp3Package.setDevice(new UAFP3Device(bleDevice));

                    String distance0 = strUUID2.substring(8, 10).toLowerCase();
                    String distance1 = strUUID2.substring(10, 12).toLowerCase();
                    String distance2 = strUUID2.substring(12, 14).toLowerCase();
                    // Multi-byte fields are little-endian, so the pairs are reversed before
                    // parsing: bytes 4, 5, 6 holding 10, 27, 00 give 002710, which is 10000 as
                    // hex.
                    String distanceStr = distance2 + distance1 + distance0;

                    String strideStr0 = strUUID2.substring(20, 22).toLowerCase();
                    String strideStr1 = strUUID2.substring(22, 24).toLowerCase();
                    String strideStr2 = strUUID2.substring(24, 26).toLowerCase();
                    // Strides use bytes 10-12 and duration uses bytes 13-15, reversed in the same
                    // way.
                    String strideStr = strideStr2 + strideStr1 + strideStr0;

                    String timeStr0 = strUUID2.substring(26, 28).toLowerCase();
                    String timeStr1 = strUUID2.substring(28, 30).toLowerCase();
                    String timeStr2 = strUUID2.substring(30, 32).toLowerCase();
                    String timeStr = timeStr2 + timeStr1 + timeStr0;

                    int distanceInt = BinaryConversionUtils.hexStrToInt(distanceStr);
                    int strideInt = BinaryConversionUtils.hexStrToInt(strideStr);
                    int timeInt = BinaryConversionUtils.hexStrToInt(timeStr);

                    uafp3Package.setTotalDistance(distanceInt);
                    uafp3Package.setTotalStrides(strideInt);
                    uafp3Package.setDuration(timeInt);

                    String key = bleDevice.getMac();
                    // Carries over the wake-packet fields so they are not lost when a data packet
                    // replaces the entry.
                    if (map.containsKey(key)) {
                        UAFP3Package packge = map.get(key);
                        uafp3Package.setSpace(packge.getSpace());
                        uafp3Package.setBattery(packge.getBattery());
                    }
                    map.put(key, uafp3Package);

                    return uafp3Package;
                } else if (uafp != null && uafp.length >= 19 && uafp[0] == 0x01) {//解析wake包
                    String space0 = BinaryConversionUtils.byteToHex(uafp[2]);
                    String space1 = BinaryConversionUtils.byteToHex(uafp[3]);
                    String battery = BinaryConversionUtils.byteToHex(uafp[18]);
                    // Unlike in the data packet, the two space bytes are joined in the order
                    // received, so byte 2 is the most significant.
                    String spaceStr = space0 + space1;
                    int intSpace = BinaryConversionUtils.hexStrToInt(spaceStr);
                    int intBattery = BinaryConversionUtils.hexStrToInt(battery);

                    UAFP3Package uafp3Package = new UAFP3Package();
                    uafp3Package.setDevice(new UAFP3Device(bleDevice));

                    String key = bleDevice.getMac();
                    // Copies the totals from the last data packet; until one arrives they keep the
                    // new package's defaults.
                    if (map.containsKey(key)) {
                        UAFP3Package packge = map.get(key);
                        uafp3Package.setTotalDistance(packge.getTotalDistance());
                        uafp3Package.setTotalStrides(packge.getTotalStrides());
                        uafp3Package.setDuration(packge.getDuration());
                    }
                    uafp3Package.setSpace(intSpace);
                    uafp3Package.setBattery(intBattery);
                    map.put(key, uafp3Package);

                    return uafp3Package;
                }
            }
        }
        return null;
    }
}
