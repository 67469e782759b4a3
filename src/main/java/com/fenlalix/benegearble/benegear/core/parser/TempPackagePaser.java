/*
 * Reads an advertisement whose service UUID list has exactly two entries, taking battery and
 * temperature from hex digits of the second UUID. Each call builds a new TempPackage and keeps no
 * state.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.TempPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.math.BigDecimal;
import java.util.List;

public class TempPackagePaser {

    public static TempPackage parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);

        List<ParcelUuid> serviceUuids = scanRecordUtil.getServiceUuids();

        // Any other count, including none, returns null.
        if (serviceUuids != null && serviceUuids.size() == 2) {
            //解析监听的wake包
            String strUUID2 = serviceUuids.get(1).toString().replace("-", "");

            int battery = BinaryConversionUtils.hexStrToInt(strUUID2.substring(14, 16));

            String s = strUUID2.substring(20, 24);
            int i = BinaryConversionUtils.hexStrToInt(s);
            float signTemp = 1f * i / 100;//传感器温度

            BigDecimal signBD = new BigDecimal(signTemp);
            // Hundredths are rounded to one decimal half-up, e.g. 3657 gives 36.57 and then 36.6.
            // The BigDecimal holds the float's exact binary value, so a value ending in 5 may
            // round either way.
            signTemp = signBD.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            TempPackage tempPackage = new TempPackage(BenegearDeviceType.TEMP, battery);
            tempPackage.setTemp(signTemp);
            tempPackage.setDevice(new TempDevice(bleDevice));

            return tempPackage;
        }

        return null;
    }
}
