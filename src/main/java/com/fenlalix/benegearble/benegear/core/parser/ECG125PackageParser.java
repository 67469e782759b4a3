/*
 * Turns a BLE advertisement into an ECG125 reading by taking the second advertised service UUID
 * and slicing its 32 hex digits (dashes removed) into battery, heart rate and one status value. A
 * two-character type code picks which of signal quality, step count or exercise intensity the last
 * six digits feed, and the other two stay zero. It returns null when fewer than two service UUIDs
 * are present and builds a fresh package on every call.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Device;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;

/**
 * ECG125数据包解析器
 */
public class ECG125PackageParser {
    /**
     * 解析ECG125数据包
     *
     * @param scanRecord 广播数据
     * @param bleDevice  设备
     * @return 解析后的ECG数据包，解析失败时返回null
     */
    public static ECG125Package parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
        List<ParcelUuid> parcelUuidList = scanRecordUtil.getServiceUuids();
        // Index 1 is read, so a single advertised UUID is not enough; with dashes stripped the
        // UUID string is 32 characters, which keeps every substring below in range.
        if (parcelUuidList != null && parcelUuidList.size() > 1) {
            String uuid = parcelUuidList.get(1).toString().replace("-", "");

            int battery = BinaryConversionUtils.hexStrToInt(uuid.substring(14, 16));
            // The three two-character slices join into the same six digits as substring(18, 24),
            // e.g. "00", "00", "48" give "000048"; digits 16–18 are not read.
            int hr = BinaryConversionUtils.hexStrToInt(uuid.substring(18, 20) + uuid.substring(20, 22) + uuid.substring(22, 24));
            String statusType = uuid.substring(24, 26);
            String statusStart = uuid.substring(26, 28);
            String statusMiddle = uuid.substring(28, 30);
            String statusEnd = uuid.substring(30, 32);

            int sq = 0;
            int step = 0;
            int exerciseIntensity = 0;
            DataType dataType = null;
            // A type other than "30", "32" or "50" leaves dataType null and all three values at
            // zero, yet a package is still returned.
            switch (statusType) {
                case "30":
                    dataType = DataType.SQ;
                    sq = BinaryConversionUtils.hexStrToInt(statusStart + statusMiddle + statusEnd);
                    break;
                case "32":
                    dataType = DataType.STEP;
                    step = BinaryConversionUtils.hexStrToInt(statusStart + statusMiddle + statusEnd);
                    break;
                case "50":
                    dataType = DataType.EXERCISEINTENSITY;
                    exerciseIntensity = BinaryConversionUtils.hexStrToInt(statusStart + statusMiddle + statusEnd);
                    break;
            }

            ECG125Package ecgPackage = new ECG125Package(BenegearDeviceType.ECG125, battery);
            ecgPackage.setHr(hr);
            ecgPackage.setSq(sq);
            ecgPackage.setStep(step);
            ecgPackage.setExerciseIntensity(exerciseIntensity);
            ecgPackage.setDevice(new ECG125Device(bleDevice));
            ecgPackage.setDataType(dataType);
            return ecgPackage;
        }
        return null;
    }
}
