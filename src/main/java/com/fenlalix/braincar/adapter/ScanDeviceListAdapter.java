/*
 * Binds each scanned EEG package to a list row: the package's device name, plus the MAC and RSSI
 * of its device, into tvName, tvMac and tvRssi.
 */
package com.fenlalix.braincar.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.braincar.R;

import java.util.List;

public class ScanDeviceListAdapter extends BaseQuickAdapter<EEGPackage,BaseViewHolder> {

    public ScanDeviceListAdapter(int layoutResId, List<EEGPackage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EEGPackage item) {
        helper.setText(R.id.tvName, item.getDeviceName());
        helper.setText(R.id.tvMac, item.getDevice().getMac());
        // Appending "" turns the RSSI into text, so setText does not take the int as a string
        // resource id.
        helper.setText(R.id.tvRssi, item.getDevice().getRssi()+"");
    }
}
