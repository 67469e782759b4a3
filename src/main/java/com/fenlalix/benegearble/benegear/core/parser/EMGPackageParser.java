/*
 * Decodes an EMG reading from an advertisement that carries exactly one service UUID. Its 32 hex
 * digits, with dashes removed, yield a relax flag, a six-digit value and a battery level, which go
 * into a new package on each call. Any other UUID count, or no UUID list, gives null.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.emg.EMGDevice;
import com.fenlalix.benegearble.benegear.bean.emg.EMGPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;

/**
 * 肌电数据包解析器
 */
public class EMGPackageParser {
    /**
     * 解析肌电数据包
     *
     * @param scanRecord 广播数据
     * @param bleDevice  设备
     * @return 解析后的肌电数据包，解析失败时返回null
     */
    public static EMGPackage parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
        List<ParcelUuid> parcelUuidList = scanRecordUtil.getServiceUuids();
        if (parcelUuidList != null && parcelUuidList.size() == 1) {
            String uuid = parcelUuidList.get(0).toString().replace("-", "");
            String type = uuid.substring(12, 14);
            // The flag is true only when the two digits at 12–14 convert to zero; any other code
            // counts as not relaxed.
            boolean relax = (BinaryConversionUtils.hexStrToInt(type) == 0);

            // Value spans digits 6–12 and battery digits 18–20; digits 0–6 and 14–18 are not read.
            int value = BinaryConversionUtils.hexStrToInt(uuid.substring(6, 12));
            int battery = BinaryConversionUtils.hexStrToInt(uuid.substring(18, 20));

            EMGPackage emgPackage = new EMGPackage(BenegearDeviceType.EMG, battery);
            emgPackage.setRelax(relax);
            emgPackage.setValue(value);
            emgPackage.setDevice(new EMGDevice(bleDevice));
            return emgPackage;
        }
        return null;
    }
}
