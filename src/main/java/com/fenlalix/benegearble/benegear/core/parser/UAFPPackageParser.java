/*
 * Reads distance and stride totals from hex digits of the first advertised service UUID into a new
 * UAFPPackage, keeping no state between calls. Null is returned when there are no service UUIDs.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Device;
import com.fenlalix.benegearble.benegear.bean.ua.UAFPPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;

public class UAFPPackageParser {
    public static UAFPPackage parse(byte[] scanRecord, BleDevice bleDevice) {
        ScanRecordUtil scanRecordU = ScanRecordUtil.parseFromBytes(scanRecord);

        List<ParcelUuid> serviceUuids = scanRecordU.getServiceUuids();

        if (serviceUuids != null && !serviceUuids.isEmpty()) {//解析广播数据包
            String strUUID2 = serviceUuids.get(0).toString().replace("-", "");
            UAFPPackage uafpPackage = new UAFPPackage();
            uafpPackage.setDevice(new UAFP3Device(bleDevice));
            // Distance is digits 12-19, four bytes. Strides take everything from digit 26, the
            // last three bytes, and are parsed as a long.
            String distanceStr = strUUID2.substring(12, 20);
            String strideStr = strUUID2.substring(26);

            // The parsed int is widened to float for the setter.
            float distanceInt = BinaryConversionUtils.hexStrToInt(distanceStr);
            long strideInt = BinaryConversionUtils.hexStrToLong(strideStr);

            uafpPackage.setTotalDistance(distanceInt);
            uafpPackage.setTotalStrides(strideInt);

            return uafpPackage;
        }
        return null;
    }
}
