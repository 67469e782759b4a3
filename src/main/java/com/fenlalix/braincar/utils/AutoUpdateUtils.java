package com.fenlalix.braincar.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlalix.braincar.BuildConfig;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.dialog.NewApkDownloadHintDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 自动更新: asks the update server whether it holds a newer build of this app.
 * <p>
 * Request: {@code GET <BuildConfig.serverUrl()>/android/app/latestVersion?appId=<id from init>}.
 * Answer, in the form of the firmware check: {@code {"code":200,"data":{"versionCode":71,"versionName":"1.7.1",
 * "apkUrl":"http://…/android/app/download?versionCode=71"}}}; {@code data} may also be a JSON string. Any other
 * code, or no answer, is a failed check.
 * <p>
 * The server's versionCode is compared with the versionCode of the running package; only a greater one is an
 * update. The APK at apkUrl is downloaded by {@link NewApkDownloadHintDialog} through Aria, and MainActivity
 * installs it when the download completes.
 */
public class AutoUpdateUtils {
    private static String appId;

    /**
     * Keeps the id that names this app to the update server.
     */
    public static void init(String appId) {
        AutoUpdateUtils.appId = appId;
    }

    /**
     * The user's check: the listener gets the result, a failed check toasts network_error_retry instead.
     */
    public static void isLatestVersion(Activity activity, OnLatestVersionListener listener) {
        check(activity, true, listener);
    }

    /**
     * The check at start: a newer version opens the download dialog; otherwise, and on a failed check, nothing.
     */
    public static void checkAndInstall(final Activity activity) {
        check(activity, false, new OnLatestVersionListener() {
            @Override
            public void onResult(boolean hasNewVersion, String apkUrl) {
                if (hasNewVersion) {
                    new NewApkDownloadHintDialog(activity, apkUrl).show();
                }
            }
        });
    }

    private static void check(final Activity activity, final boolean showError, final OnLatestVersionListener listener) {
        OkHttpUtils.get()
                .addParams("appId", appId)
                .url(BuildConfig.serverUrl() + "/android/app/latestVersion")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (showError) {
                            ToastUtils.makeText(StringUtils.getString(R.string.network_error_retry));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json = JSON.parseObject(response);
                        Integer code = json.getInteger("code");
                        if (code == null || code != 200) {
                            onError(null, null, id);
                            return;
                        }
                        JSONObject data = JSON.parseObject(json.getString("data"));
                        long versionCode;
                        try {
                            versionCode = PackageInfoCompat.getLongVersionCode(
                                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
                        } catch (PackageManager.NameNotFoundException e) {
                            onError(null, e, id);
                            return;
                        }
                        listener.onResult(data.getLongValue("versionCode") > versionCode, data.getString("apkUrl"));
                    }
                });
    }

    public interface OnLatestVersionListener {
        /**
         * @param hasNewVersion true when the server holds a newer version than the running one
         * @param apkUrl        the download address of the server's APK
         */
        void onResult(boolean hasNewVersion, String apkUrl);
    }
}
