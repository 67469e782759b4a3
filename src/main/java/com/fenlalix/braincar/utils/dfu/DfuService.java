/*
 * Runs Nordic firmware updates through the library's base service, aiming its progress
 * notification at NotificationActivity and turning on verbose library logging.
 */
package com.fenlalix.braincar.utils.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() { // 返回由类用于创建待处理Intent
        return NotificationActivity.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isDebug() { // 返回true，启用详细记录
        return true;
    }
}
