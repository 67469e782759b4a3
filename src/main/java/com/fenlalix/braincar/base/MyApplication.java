/*
 * Application subclass that sets up the process's libraries once at start-up and holds static
 * state for the whole app. onCreate stores the context first. It then initialises BLE and its scan
 * rule, shared preferences, screen adaptation, crash capture, a shared OkHttp client, string
 * helpers and updates. The static fields hold the locale, the wave-read flag and the device's mode
 * levels, which resetDevice returns to defaults.
 */
package com.fenlalix.braincar.base;

import android.app.Application;
import android.content.Context;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.braincar.utils.AutoUpdateUtils;
import com.fenlalix.braincar.utils.CrashHandlerUtils;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.OkHttpClient;

public class MyApplication extends Application{

    /**
     * Null until onCreate runs.
     */
    private static Context context;
    /**
     * Null until setLocale is first called; onCreate does not set it.
     */
    private static Locale locale;
    private static boolean isReadWaveData;

    //EEG device para
    private static boolean isReadModeLevel;//是否读取到了训练模式和强度
    /**
     * All three levels start at 1 and go back to 1 whenever resetDevice runs.
     */
    private static int focusLevel = 1;
    private static int controlLevel = 1;
    private static int controlPowerLevel = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        //蓝牙
        BeneGearBle.getInstance().init(this);
        // Built and applied right after init, so the rule is in place before any scan starts.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(-1)
                .build();
        BeneGearBle.getInstance().initScanRule(scanRuleConfig);

        //初始化Sp
        SharedpreferencesUtils.init(this);

        //开启屏幕适配
        AutoSizeConfig.getInstance().setCustomFragment(true).setLog(true);

        //捕获未捕获的Crash信息
        CrashHandlerUtils.getInstance().init(this, "YOUR_CRASH_APP_ID");

        //避免手机系统调节字体带来的影响
        AutoSizeConfig.getInstance().setExcludeFontScale(true);

        //统一okhttp的连接，读取时间配置
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .build();
        // Every OkHttpUtils request shares this client and fails when connecting or reading takes
        // over 3 seconds.
        OkHttpUtils.initClient(client);

        //初始化字符串帮助类
        StringUtils.init(this);

        //初始化自动更新工具类
        AutoUpdateUtils.init("YOUR_UPDATE_APP_ID");
    }

    public static Context getContext() {
        return context;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale locale) {
        MyApplication.locale = locale;
    }

    public static boolean isIsReadWaveData() {
        return isReadWaveData;
    }

    public static void setIsReadWaveData(boolean isReadWaveData) {
        MyApplication.isReadWaveData = isReadWaveData;
    }

    /**
     * Clears the read flag and restores the three levels to 1, so they hold defaults until the
     * mode and levels are read again.
     */
    public static void resetDevice(){
        isReadModeLevel = false;
        focusLevel = 1;
        controlLevel = 1;
        controlPowerLevel = 1;
    }
    public static boolean isIsReadModeLevel() {
        return isReadModeLevel;
    }

    public static void setIsReadModeLevel(boolean isReadModeLevel) {
        MyApplication.isReadModeLevel = isReadModeLevel;
    }

    public static int getFocusLevel() {
        return focusLevel;
    }

    public static void setFocusLevel(int focusLevel) {
        MyApplication.focusLevel = focusLevel;
    }

    public static int getControlLevel() {
        return controlLevel;
    }

    public static void setControlLevel(int controlLevel) {
        MyApplication.controlLevel = controlLevel;
    }

    public static int getControlPowerLevel() {
        return controlPowerLevel;
    }

    public static void setControlPowerLevel(int controlPowerLevel) {
        MyApplication.controlPowerLevel = controlPowerLevel;
    }
}
