/*
 * Wraps an Android ProgressDialog as a horizontal download bar titled from a string resource,
 * running from 0 to 100 and not cancellable by the user, so callers must call dismiss themselves.
 */
package com.fenlalix.braincar.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.utils.StringUtils;

/**
 * 进度条
 */

public class AppProgressDialog {
    private ProgressDialog progressDialog;

    public AppProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringUtils.getString(R.string.download_progress));
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    public void show() {
        progressDialog.show();
    }

    /**
     * Progress is on the 0–100 scale set in the constructor.
     */
    public void update(int progress) {
        progressDialog.setProgress(progress);
    }

    public void dismiss() {
        progressDialog.dismiss();
    }
}
