/*
 * Binds each EEGDevice to a list row with its name, MAC and RSSI, in the shape
 * LocalDataScanner.getDevicesList returns.
 */
package com.fenlalix.braincar.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.braincar.R;

import java.util.List;

public class ScanDeviceListAdapter2 extends BaseQuickAdapter<EEGDevice,BaseViewHolder> {

    public ScanDeviceListAdapter2(int layoutResId, List<EEGDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EEGDevice item) {
        helper.setText(R.id.tvName, item.getDeviceName());
        helper.setText(R.id.tvMac, item.getMac());
        // Concatenation turns the RSSI into text, so setText does not take it as a resource id.
        helper.setText(R.id.tvRssi, item.getRssi()+"");
    }
}
