/*
 * Exposes a single entry point for the BLE wearable library, wrapping the BleManager connection
 * layer and the BeneGearPresenter protocol layer behind one facade. init must run first: it stores
 * the Application that check() needs, takes the shared device parser, and sets reconnect,
 * packet-split, timeout and scan rules on the BleManager singleton. Most public calls follow the
 * same path. A null listener throws at once, while other failures are reported through the
 * listener's onError. The call then checks the application, the Bluetooth switch and the location
 * permission, and often verifies that the connected-device count is below the maximum before
 * handing off to the presenter.
 */
package com.fenlalix.benegearble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.benegearble.benegear.core.BeneGearPresenter;
import com.fenlalix.benegearble.benegear.listener.OnConnectListener;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseNewDeviceNameListener;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.benegear.utils.DateUtils;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.benegearble.utils.BleLog;

import java.util.List;

/**
 * 对外公布的API
 */
public class BeneGearBle {

    /**
     * Shares the process-wide BleManager singleton, so settings made here also apply to calls made
     * through BleManager.getInstance() elsewhere in this class.
     */
    private BleManager bleManager = BleManager.getInstance();//libFjBle核心类
    /**
     * Owns protocol work such as mode changes, downloads and memory reads; it also keeps per-MAC
     * read-memory listeners that pauseRead and stopRead look up.
     */
    private BeneGearPresenter beneGearPresenter = new BeneGearPresenter();//Presenter核心类
    /**
     * Stays null until init runs, so setDebug and destroy use it as the marker that initialisation
     * happened.
     */
    private BeneGearDeviceParser beneGearDeviceParser;//设备解析器
    /**
     * Is set only by init; check() reports "please first init application" while it is null, and
     * its checkSelfPermission call depends on it being set.
     */
    private Application application;//全局Application
    /**
     * Is reset to false by scan and set to true by cancelScan, so it records whether the most
     * recent scan was stopped by the caller.
     */
    private boolean isActCancelScan = false; //是否调用了cancelScan()主动停止扫描，是:true,否:false
    /**
     * Is set to true by initScanRule when a negative scan timeout is supplied; it is never cleared
     * here.
     */
    private boolean isUnlimited; //是否无限搜索

    //调节值范围
    private static final int FOCUS_LEVEL_BOTTOM = 1; //最小档
    /**
     * Together with FOCUS_LEVEL_BOTTOM, gives the inclusive focus range 1 to 4 that both
     * reviseMode paths use for validation.
     */
    private static final int FOCUS_LEVEL_TOP = 4; //最大档
    /**
     * Together with CONTROL_LELVEL_TOP, gives the inclusive control-level range 1 to 7.
     */
    private static final int CONTROL_LEVEL_BOTTOM = 1; //最小档
    private static final int CONTROL_LELVEL_TOP = 7; //最大档
    /**
     * Together with POWER_LEVEL_TOP, gives the inclusive power-level range 1 to 9; a value of 0 or
     * 10 is rejected with "controlPowerLevel beyond range".
     */
    private static final int POWER_LEVEL_BOTTOM = 1; //最小档
    private static final int POWER_LEVEL_TOP = 9; //最大档

    /**
     * 唯一实例
     * @return
     */
    public static BeneGearBle getInstance() {
        // Returns the same instance on every call; the holder class is loaded on first access, so
        // the JVM builds the object lazily and only once, even under concurrent calls.
        return BleManagerHolder.mIntance;
    }

    /**
     * Holder idiom: the JVM's class-initialisation rules give lazy, one-time construction without
     * explicit locking.
     */
    private static class BleManagerHolder {
        private static final BeneGearBle mIntance = new BeneGearBle();
    }

    /**
     * 初始化信息，建议先调用该方法
     *
     * @param application
     */
    public void init(Application application) {
        // Must be stored before any scan or transfer call, because check() rejects every request
        // while application is null.
        this.application = application;
        bleManager.init(application);

        // Assigning the parser here is what lets setDebug take effect and lets destroy tear the
        // parser down later.
        beneGearDeviceParser = BeneGearDeviceParser.getInstance();
        // Configures the same singleton held in bleManager. The timeouts are in milliseconds, so a
        // connect or operation that exceeds 5000 ms fails, and one reconnect attempt follows after
        // 5000 ms.
        BleManager.getInstance()
                .enableLog(false) //不输出日志
                .setReConnectCount(1, 5000)  //设置连接对象失败的重连次数，以及重连间隔时间，单位毫秒
                .setSplitWriteNum(20)  //设置分包大小20字节
                .setConnectOverTime(5000)  //设置连接超时时间，单位毫秒
                .setOperateTimeout(5000);   //设置通讯超时时间


        //扫描配置
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(30*60*1000)  //扫描超时时间，30分钟
                .build();
        // The default scan timeout is 30*60*1000 = 1,800,000 ms; a later initScanRule call
        // replaces this rule.
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Has no effect before init, because the guard tests the parser that init assigns. Once
     * initialised, it switches both the presenter's debug mode and the global BleLog printing
     * together.
     */
    public void setDebug(boolean isDebug){
        if(beneGearDeviceParser !=null){
            beneGearPresenter.setDebug(isDebug);
            BleLog.isPrint = isDebug;
        }
    }

    /**
     * EEG修改模式参数：针对专注等级和智能控制/功率挡位之间互斥的问题, 例如专注等级时,智能控制/功率挡位设置-1; 当智能控制/功率挡位时,专注等级设置-1
     *
     * @param eegDevice       EEG设备
     * @param EEGModeType     EEG的模式类型
     * @param level           设置的调节值
     * @param onReviseModeListener
     */
    public void reviseMode(EEGDevice eegDevice, EEGModeType EEGModeType, int level, OnReviseModeListener onReviseModeListener){
        // Defaults isCalculate to true.
        reviseMode(eegDevice,EEGModeType,level,true,onReviseModeListener);
    }

    /**
     * EEG修改模式参数：针对专注等级和智能控制/功率挡位之间互斥的问题, 例如专注等级时,智能控制/功率挡位设置-1; 当智能控制/功率挡位时,专注等级设置-1
     *
     * @param eegDevice       EEG设备
     * @param EEGModeType     EEG的模式类型
     * @param level           设置的调节值
     * @param isCalculate     是否进行数据分析
     * @param onReviseModeListener
     */
    public void reviseMode(EEGDevice eegDevice, EEGModeType EEGModeType, int level, boolean isCalculate, OnReviseModeListener onReviseModeListener){
        // A missing listener throws because there would be no way to report the error; every other
        // failure below is delivered through onError after onStart has fired.
        if(onReviseModeListener == null){
            throw new IllegalArgumentException("listener can not be null");
        }
        onReviseModeListener.onStart();
        if (eegDevice == null){
            onReviseModeListener.onError("EEGDevice can not be null");
            return;
        }
        if(EEGModeType == null){
            onReviseModeListener.onError("EEGModeType can not be null");
            return;
        }
        // Only one mode is active per request. The chosen mode gets the level and the other two
        // are sent as -1. For example, CONTROL_LEVEL with level 5 yields focus -1, control 5 and
        // power -1.
        int focusLevel, controlLevel, controlPowerLevel;
        // The parameter name shadows the enum type, so the fully qualified name is needed to reach
        // the FOCUS_LEVEL constant.
        if(EEGModeType == com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType.FOCUS_LEVEL){
            if(level < FOCUS_LEVEL_BOTTOM || level > FOCUS_LEVEL_TOP){
                onReviseModeListener.onError("focusLevel beyond range");
                return;
            }
            focusLevel = level;
            controlLevel = controlPowerLevel = -1;

        } else if(EEGModeType == com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType.CONTROL_LEVEL){
            if(level < CONTROL_LEVEL_BOTTOM || level > CONTROL_LELVEL_TOP){
                onReviseModeListener.onError("controlLevel beyond range");
                return;
            }
            controlLevel = level;
            focusLevel = controlPowerLevel = -1;
        } else{
            if(level < POWER_LEVEL_BOTTOM || level > POWER_LEVEL_TOP){
                onReviseModeListener.onError("controlPowerLevel beyond range");
                return;
            }
            controlPowerLevel = level;
            focusLevel = controlLevel = -1;
        }
        // Rejects the request when the connected count has already reached the maximum. For
        // example, with a maximum of 1 and one device connected, 1 < 1 is false, so onError is
        // called and the presenter is never reached.
        int maxCount = BleManager.getInstance().getMaxConnectCount();
        int currentCount = BleManager.getInstance().getAllConnectedDevice().size();
        if(currentCount < maxCount){
            beneGearPresenter.reviseMode(eegDevice, focusLevel, controlLevel, controlPowerLevel, isCalculate, onReviseModeListener);
        }else{
            onReviseModeListener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * EEG修改模式参数
     *
     * @param eegDevice       EEG设备
     * @param focusLevel      专注模式挡位（1-4）
     * @param controlLevel    智能控制模式挡位（1~7档）
     * @param controlPowerLevel  功率值挡位（1~9档）
     * @param onReviseModeListener
     */
    public void reviseMode(EEGDevice eegDevice, int focusLevel, int controlLevel, int controlPowerLevel, OnReviseModeListener onReviseModeListener) {
        // Defaults isCheckError to true.
        reviseMode(eegDevice,focusLevel,controlLevel,controlPowerLevel,true,onReviseModeListener);
    }

    /**
     * EEG修改模式参数
     *
     * @param eegDevice       EEG设备
     * @param focusLevel      专注模式挡位（1-4）
     * @param controlLevel    智能控制模式挡位（1~7档）
     * @param controlPowerLevel  功率值挡位（1~9档）
     * @param isCheckError    是否进行数据分析
     * @param onReviseModeListener
     */
    public void reviseMode(EEGDevice eegDevice, int focusLevel, int controlLevel, int  controlPowerLevel, boolean isCheckError, OnReviseModeListener onReviseModeListener) {
        // All three levels must be in range at once, so the -1 "unused" marker is rejected here.
        // It can only be sent through the EEGModeType overload.
        if(onReviseModeListener == null){
            throw new IllegalArgumentException("listener can not be null");
        }
        onReviseModeListener.onStart();
        if (eegDevice == null){
            onReviseModeListener.onError("device can not be null");
            return;
        }
        // The checks run in order focus, control, power, and the first value out of range ends the
        // call with its own message.
        if(focusLevel < FOCUS_LEVEL_BOTTOM || focusLevel > FOCUS_LEVEL_TOP){
            onReviseModeListener.onError("focusLevel beyond range");
            return;
        }
        if(controlLevel < CONTROL_LEVEL_BOTTOM || controlLevel > CONTROL_LELVEL_TOP){
            onReviseModeListener.onError("controlLevel beyond range");
            return;
        }
        if(controlPowerLevel < POWER_LEVEL_BOTTOM || controlPowerLevel > POWER_LEVEL_TOP){
            onReviseModeListener.onError("controlPowerLevel beyond range");
            return;
        }
        // Uses the same capacity rule as the other EEG calls: the presenter is invoked only while
        // connected devices number fewer than getMaxConnectCount().
        int maxCount = BleManager.getInstance().getMaxConnectCount();
        int currentCount = BleManager.getInstance().getAllConnectedDevice().size();
        if(currentCount < maxCount){
            beneGearPresenter.reviseMode(eegDevice, focusLevel, controlLevel, controlPowerLevel,
                    isCheckError, onReviseModeListener);
        }else{
            onReviseModeListener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * 查询EEG阈值
     *
     * @param eegDevice    EEG设备
     * @param isCalculate  是否进行数据分析
     * @param onQueryEEGThresholdListener
     */
    public void queryEEGThresholdValue(EEGDevice eegDevice, boolean isCalculate, OnQueryEEGThresholdListener onQueryEEGThresholdListener) {
        // Checks only the listener, the device and connection capacity; unlike scan and the
        // downloads, it does not call check().
        if(onQueryEEGThresholdListener == null){
            throw new IllegalArgumentException("listener can not be null");
        }
        // onStart fires before validation, so a listener sees onStart followed by onError even for
        // a null device.
        onQueryEEGThresholdListener.onStart();
        if (eegDevice == null){
            onQueryEEGThresholdListener.onError("device can not be null");
            return;
        }
        int maxCount = BleManager.getInstance().getMaxConnectCount();
        int currentCount = BleManager.getInstance().getAllConnectedDevice().size();
        if(currentCount < maxCount){
            beneGearPresenter.queryEEGThresholdValue(eegDevice,isCalculate, onQueryEEGThresholdListener);
        }else{
            onQueryEEGThresholdListener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * Dereferences scanRuleConfig immediately, so it must be non-null.
     */
    public void initScanRule(BleScanRuleConfig scanRuleConfig){
        // A negative timeout is treated as unlimited searching. The flag is set and the rule is
        // rebuilt with the same MAC and names but a 1,800,000 ms timeout. A timeout of 0 or more
        // is passed through unchanged.
        if(scanRuleConfig.getScanTimeOut() < 0){
            isUnlimited = true;
            scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setDeviceMac(scanRuleConfig.getDeviceMac())
                    .setDeviceName(true, scanRuleConfig.getDeviceNames())
                    .setScanTimeOut(30*60*1000)  //扫描超时时间，30分钟
                    .build();
        }
        bleManager.initScanRule(scanRuleConfig);
    }

    /**
     * 获取最大可以连接的数量
     *
     * @return
     */
    public int getMaxConnectCount() {
        return bleManager.getMaxConnectCount();
    }

    /**
     * 获取连接超时时间
     *
     * @return
     */
    public long getConnectOverTime() {
        return bleManager.getConnectOverTime();
    }

    /**
     * 设置连接超时时间
     *
     * @param connectOverTime
     */
    public BeneGearBle setConnectOverTime(long connectOverTime) {
        // Returns this so the setter can be chained, for example with enableLog.
        bleManager.setConnectOverTime(connectOverTime);
        return this;
    }

    /**
     * 是否输出调试日志
     *
     * @param enable
     * @return
     */
    public BeneGearBle enableLog(boolean enable) {
        bleManager.enableLog(enable);
        return this;
    }

    /**
     * 扫描设备
     *
     * @param listener
     */
    public void scan(OnScanListener listener) {
        // check() runs before the flag reset and the scan, so a failed precondition leaves any
        // earlier cancellation state untouched.
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onScanError(error);
            return;
        }
        isActCancelScan = false;
        // Passes the shared parser, so scan results are interpreted by BeneGearDeviceParser before
        // they reach the listener.
        bleManager.scanWithBackground(listener, beneGearDeviceParser);
    }

    /**
     * 判断是否已初始化application
     * 判断该手机是否已经打开蓝牙开关
     * 安卓6.0需要定位权限
     * @return null:检查通过 ;非null:错误信息
     */
    private String check(){
        // The application test comes first because the permission check below calls a method on
        // application.
        if(application == null){
            return "please first init application";
        }
        if(!BleManager.getInstance().isBlueEnable()){
            return "please open bluetooth switch";
        }
        // Location permission is only a runtime permission from API 23 (M) onward; on older
        // systems this step is skipped and null, meaning success, is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断是否具有权限
            if(application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return "please apply location permission";
            }
        }
        return null;
    }

    /**
     * 取消扫描
     */
    public void cancelScan() {
        // The flag is set before the scan is cancelled, marking the stop as caller-initiated.
        isActCancelScan = true;
        bleManager.cancelScan();
    }

    /**
     * 是否支持低功耗蓝牙
     *
     * @return
     */
    public boolean isSupportBle() {
        return bleManager.isSupportBle();
    }

    /**
     * 判断蓝牙是否打开
     *
     * @return
     */
    public boolean isBlueEnable() {
        return bleManager.isBlueEnable();
    }

    /**
     * 获取连接设备的数量
     *
     * @return
     */
    public int getConnectedDeviceCount() {
        // Counts every connected device, the same count that the capacity checks in this class
        // compare against getMaxConnectCount().
        return bleManager.getAllConnectedDevice().size();
    }

    /**
     * 根据bledevice判断连接
     *
     * @param bleDevice 需要判断的device
     * @return true:已连接，false:未连接
     */
    public boolean isConnected(BaseDevice bleDevice) {
        // Delegates through getBleDevice(), so bleDevice must be non-null.
        return bleManager.isConnected(bleDevice.getBleDevice());
    }

    /**
     * 根据蓝牙mac地址判断是否连接
     *
     * @param mac
     * @return
     */
    public boolean isConnected(String mac) {
        return bleManager.isConnected(mac);
    }

    /**
     * 获取设备信息
     *
     * @param listener
     */
    public void getDeviceInfo(BaseDevice device,OnGetDeviceInfoListener listener){
        // The timestamp is logged before validation, so it is written even for calls that are
        // later rejected.
        BleLog.d("getDeviceInfo----" + DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        // The two counts are logged and then compared; the presenter receives the inner BleDevice,
        // not the wrapper.
        int maxCount = BleManager.getInstance().getMaxConnectCount();
        int currentCount = BleManager.getInstance().getAllConnectedDevice().size();
        BleLog.d("maxConnect="+maxCount +",connectCount="+currentCount+","+DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
        if(currentCount < maxCount){
            beneGearPresenter.getDeviceInfo(device.getBleDevice(), listener);
        }else{
            listener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * 实时读取硬盘数据
     *
     * @param device
     * @param listener
     */
    public void readDeviceMemory(BaseDevice device, OnReadMemoryDataListener listener) {
        // Requires check() to pass and spare connection capacity; the presenter then takes the
        // whole BaseDevice and registers the listener under the device's MAC, where pauseRead and
        // stopRead find it.
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        int maxCount = BleManager.getInstance().getMaxConnectCount();
        int currentCount = BleManager.getInstance().getAllConnectedDevice().size();
        BleLog.d("maxConnect="+maxCount +",connectCount="+currentCount);
        if(currentCount < maxCount){
            beneGearPresenter.readDeviceMemory(device, listener);
        }else{
            listener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * The order is cancel the scan, destroy the parser only if init created it, disconnect every
     * device, then destroy the manager, so connections close while the manager still exists.
     */
    public void destroy() {
        cancelScan();
        if (null != beneGearDeviceParser) {
            BeneGearDeviceParser.getInstance().destroy();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * 暂停读取
     *
     * @param device
     */
    public void pauseRead(BaseDevice device) {

        // Stops notifications on the fixed service and characteristic pair used for memory reads;
        // the connection stays open.
        BleManager.getInstance().stopNotify(device.getBleDevice(), "197A1820-13CE-11E5-A56D-0002A5D5C51B", "197A2AA1-13CE-11E5-A56D-0002A5D5C51B");
        String mac = device.getMac();
        // The listener is looked up by MAC and kept registered, so onPause is delivered and a
        // later read or stop can still find it.
        OnReadMemoryDataListener readMemoryDataListener = beneGearPresenter.getReadMemoryDataListener(mac);
        if (readMemoryDataListener != null) {
            readMemoryDataListener.onPause();
        }
    }

    /**
     * 停止读取
     *
     * @param device
     */
    public void stopRead(BaseDevice device) {
        // Unlike pauseRead, this also disconnects the device. It then unregisters the MAC's
        // listener without calling any of its callbacks.
        BleManager.getInstance().stopNotify(device.getBleDevice(), "197A1820-13CE-11E5-A56D-0002A5D5C51B", "197A2AA1-13CE-11E5-A56D-0002A5D5C51B");
        BleManager.getInstance().disconnect(device.getBleDevice());
        String mac = device.getMac();
        OnReadMemoryDataListener readMemoryDataListener = beneGearPresenter.getReadMemoryDataListener(mac);
        if (readMemoryDataListener != null) {
            beneGearPresenter.removeReadMemoryDataListener(mac);
        }
    }

    /**
     * 下载ECG+数据
     *
     * @param device
     * @param listener
     */
    public void downloadHardDiskData(ECGPlusDevice device, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener){
        // The default ECG+ download requests five instruction types in one call, with duration 0
        // and analysis enabled.
        downloadHardDiskData(device, new Instruction[]{Instruction.HATE, Instruction.NOR_WAREFORM,
                Instruction.UN_NOR_WAREFORM, Instruction.DENSITY, Instruction.STEP}, 0,true, listener);
    }

    /**
     * 下载ECG+数据
     *
     * @param device
     * @param instruction
     * @param listener
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction instruction, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener){
        // Wraps the single instruction in a one-element array, with duration 0 and analysis
        // enabled.
        downloadHardDiskData(device, new Instruction[]{instruction}, 0,true, listener);
    }

    /**
     * 下载ECG+数据
     *
     * @param device
     * @param instruction
     * @param duration 如果是下载密集型，则时间间隔为毫秒数
     * @param listener
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction instruction, long duration, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener){
        downloadHardDiskData(device, new Instruction[]{instruction}, duration,true, listener);
    }

    /**
     * 下载ECG+数据
     *
     * @param device
     * @param instructions
     * @param duration 如果是下载密集型，则时间长度为毫秒数
     * @param isAnaly
     * @param listener
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction[] instructions, long duration, boolean isAnaly, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener){
        // Only the check() preconditions gate downloads; the connected-device count is not
        // consulted before the presenter is called.
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        beneGearPresenter.downloadECGPlusHardDiskData(device, instructions, duration, isAnaly, listener);
    }

    /**
     * 下载HRV数据
     *
     * @param device
     * @param listener
     */
    public void downloadHardDiskData(HRVDevice device, OnDownloadHardDiskDataListener<HRVHardDiskData> listener){
        // The HRV default asks for the same five types as ECG+ plus HATE_VARIATION, six in total.
        downloadHardDiskData(device, new Instruction[]{Instruction.HATE, Instruction.NOR_WAREFORM,
                Instruction.UN_NOR_WAREFORM, Instruction.DENSITY, Instruction.STEP, Instruction.HATE_VARIATION}, 0,true, listener);
    }

    /**
     * 下载HRV数据
     *
     * @param device
     * @param instruction
     * @param listener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction instruction, OnDownloadHardDiskDataListener<HRVHardDiskData> listener){
        downloadHardDiskData(device, new Instruction[]{instruction}, 0,true, listener);
    }

    /**
     * 下载HRV数据
     *
     * @param device
     * @param instruction
     * @param duration 如果是下载密集型，则时间长度为毫秒数
     * @param listener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction instruction, long duration, OnDownloadHardDiskDataListener<HRVHardDiskData> listener){
        downloadHardDiskData(device, new Instruction[]{instruction}, duration,true, listener);
    }

    /**
     * 下载HRV数据
     *
     * @param device
     * @param instructions
     * @param duration 如果是下载密集型，则时间长度为毫秒数
     * @param listener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction[] instructions, long duration, OnDownloadHardDiskDataListener<HRVHardDiskData> listener){
        // Forwards with isAnaly set to true.
        downloadHardDiskData(device, instructions, duration,true, listener);
    }

    /**
     * 下载HRV数据
     *
     * @param device
     * @param instructions
     * @param duration 如果是下载密集型，则时间长度为毫秒数
     * @param isAnaly
     * @param listener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction[] instructions, long duration, boolean isAnaly, OnDownloadHardDiskDataListener<HRVHardDiskData> listener){
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        beneGearPresenter.downloadHRVHardDiskData(device, instructions, duration, isAnaly, listener);
    }

    /**
     * 下载EEG数据
     * @param device
     * @param listener
     */
    public void downloadHardDiskData(EEGDevice device, OnDownloadHardDiskDataListener<EEGHardDiskData> listener){
        // EEG downloads always use Instruction.EEG, so the public overloads differ only in the
        // time range, which is 0 here.
        downloadHardDiskData(device, Instruction.EEG, 0, true, listener);
    }

    /**
     * 下载EEG数据
     * @param device
     * @param duration 时间段，毫秒数
     * @param listener
     */
    public void downloadHardDiskData(EEGDevice device, long duration, OnDownloadHardDiskDataListener<EEGHardDiskData> listener){
        downloadHardDiskData(device, Instruction.EEG, duration, true, listener);
    }

    /**
     * 下载EEG数据
     *
     * @param device
     * @param instruction
     * @param timeRange 如果是下载密集型，则时间长度为毫秒数
     * @param listener
     */
    private void downloadHardDiskData(EEGDevice device, Instruction instruction, long timeRange, boolean isAnaly, OnDownloadHardDiskDataListener<EEGHardDiskData> listener){
        // Private core for both EEG overloads; it applies the shared listener check and check()
        // gate before delegating.
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        beneGearPresenter.downloadEEGHardDiskData(device, instruction, timeRange, isAnaly, listener);
    }

    /**
     * 下载温度历史记录
     * @param device
     * @param listener
     */
    private void downloadHardDiskData(TempDevice device, OnDownloadHardDiskDataListener<List<Temperature>> listener){
        // Resolves to the Instruction overload below, which fixes the range at one day.
        downloadHardDiskData(device, Instruction.TEMP, listener);
    }

    /**
     * 下载温度历史记录
     * @param device
     * @param duration 时间段
     * @param listener
     */
    private void downloadHardDiskData(TempDevice device, int duration, OnDownloadHardDiskDataListener<List<Temperature>> listener){
        // Forwards the int duration as the time range and fixes the instruction to TEMP.
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        beneGearPresenter.downloadTempHardDiskData(device, Instruction.TEMP, duration, listener);
    }

    /**
     * 下载温度数据，时间段为一天
     *
     * @param device
     * @param instruction
     * @param listener
     */
    private void downloadHardDiskData(TempDevice device, Instruction instruction, OnDownloadHardDiskDataListener<List<Temperature>> listener){
        if(listener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            listener.onError(error);
            return;
        }
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; the product fits in an int.
        beneGearPresenter.downloadTempHardDiskData(device, instruction, 24 * 3600 * 1000, listener);
    }

    /**
     * 停止硬盘数据下载
     *
     * @param device
     */
    public void stopDownload(BaseDevice device) {
        // Uses a different characteristic identifier from the one pauseRead and stopRead stop. It
        // then disconnects, ending the transfer whether or not the notify stop took effect.
        BleManager.getInstance().stopNotify(device.getBleDevice(), "197a1820-13ce-11e5-a56d-0002a5d5c51b", "197a5aa1-13ce-11e5-a56d-0002a5d5c51b");
        BleManager.getInstance().disconnect(device.getBleDevice());
    }

    /**
     * 获取连接设备的编号
     * @param bleDevice
     * @param isRssi
     * @param onSerialNumberListener
     */
    public void getSerialNumberID(BaseDevice bleDevice, boolean isRssi, OnSerialNumberListener onSerialNumberListener){
        // Unlike most calls, neither check() nor a capacity check runs; only a null listener,
        // which throws, and a null device, which goes to onError, are rejected.
        if (onSerialNumberListener == null){
            throw new IllegalArgumentException("listener is null");
        }
        if (bleDevice == null){
            onSerialNumberListener.onError("bleDevice is nulll");
            return;
        }
        beneGearPresenter.getSerialNumber(bleDevice,isRssi,onSerialNumberListener);
    }

    /**
     * 获取连接设备的编号
     * @param bleDevice
     * @param onSerialNumberListener
     */
    public void getSerialNumberID(BaseDevice bleDevice, OnSerialNumberListener onSerialNumberListener){
        // Defaults isRssi to true.
        getSerialNumberID(bleDevice,true, onSerialNumberListener);
    }

    /**
     * 断开连接
     *
     * @param bleDevice
     */
    public void disconnect(BaseDevice bleDevice) {
        // A null device is ignored silently rather than reported.
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice.getBleDevice());
        }
    }

    /**
     * 连接device方法 用于外部连接device
     *
     * @param bleDevice
     * @param onConnectListener
     */
    public BluetoothGatt connect(final BaseDevice bleDevice, OnConnectListener onConnectListener) {
        // Without a listener, no connection is attempted and null is returned instead of a
        // BluetoothGatt.
        if (onConnectListener == null) {
            return null;
        }
        // Connects by MAC string; the returned BluetoothGatt comes straight from
        // BleManager.connect.
        return BleManager.getInstance().connect(bleDevice.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                onConnectListener.onStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                // Each callback forwards the caller's original BaseDevice rather than the
                // library's BleDevice, so listeners always get back the object they passed to
                // connect.
                onConnectListener.onConnectFail(bleDevice, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                onConnectListener.onConnectSuccess(bleDevice, gatt, status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // The disconnect flag is passed through, so listeners can tell a requested
                // disconnect from an unexpected one.
                onConnectListener.onDisConnected(isActiveDisConnected, bleDevice, gatt, status);
            }
        });
    }

    /**
     * 设置新的设备名
     * @param newDeviceName 新设备名
     * @param onReviseNewDeviceNameListener
     */
    public void setNewDeviceName(BaseDevice device, String newDeviceName, OnReviseNewDeviceNameListener onReviseNewDeviceNameListener){
        if(onReviseNewDeviceNameListener == null){
            throw new IllegalArgumentException("listen can not be null");
        }
        String error = check();
        if(error != null){
            onReviseNewDeviceNameListener.onError(error);
            return;
        }
        if(newDeviceName == null){
            onReviseNewDeviceNameListener.onError("newDeviceName is null");
            return;
        }
        // The limit counts bytes in the platform default charset, which is UTF-8 on Android, not
        // characters. For example, 17 ASCII letters pass, but six CJK characters take 18 bytes and
        // are rejected.
        if (newDeviceName.getBytes().length > 17){
            onReviseNewDeviceNameListener.onError("exceeding 17 bytes");
            return;
        }
        // Reached only after check(), the null test and the 17-byte limit pass; no
        // connection-count check is made.
        beneGearPresenter.setNewDeviceName(device, newDeviceName, onReviseNewDeviceNameListener);
    }
}
