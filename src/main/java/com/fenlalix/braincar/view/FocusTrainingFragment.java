/*
 * Shows the focus-training screen: once a second it reads the latest EEG package stored for the
 * saved device MAC and turns its battery, focus, name and car order into text, colour and path
 * animation. A switch starts or stops the shared ReadWaveDataUtils reader, whose observer plots
 * the second channel on an EEGLineChart while isShowEEG is true. Four buttons step the control
 * level (1 to 7) and the power level (1 to 9) by sending reviseMode to the device, and they save
 * the value in MyApplication only on success. Hiding the fragment pauses polling and plotting, and
 * showing it restores both from MyApplication.
 */
package com.fenlalix.braincar.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.braincar.MainActivity;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.base.BaseFragment;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.base.ReadWaveDataUtils;
import com.fenlalix.braincar.event.FragmentSwitchoverEvent;
import com.fenlalix.braincar.event.StopReadWaveDataEvent;
import com.fenlalix.braincar.ui.EEGLineChart;
import com.fenlalix.braincar.ui.PathView;
import com.fenlalix.braincar.ui.RangeBarView;
import com.fenlalix.braincar.utils.FocusLimitUtils;
import com.fenlalix.braincar.utils.LogUtils;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聚焦训练界面
 */
public class FocusTrainingFragment extends BaseFragment implements CustomAdapt {
    /**
     * Views filled by ButterKnife.bind in onCreateView; they are null until then and stale after
     * unbinder.unbind in onDestroy.
     */
    @BindView(R.id.pvPath)
    PathView pvPath;
    @BindView(R.id.ivPath)
    ImageView ivPath;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvFocus)
    TextView tvFocus;
    @BindView(R.id.rbvControl)
    RangeBarView rbvControl;
    @BindView(R.id.rbvPower)
    RangeBarView rbvPower;
    @BindView(R.id.ivReduce)
    ImageView ivReduce;
    @BindView(R.id.ivExtend)
    ImageView ivExtend;
    @BindView(R.id.lcHR)
    LineChart lcHR;
    @BindView(R.id.switchEEG)
    SwitchCompat switchEEG;
    @BindView(R.id.rlDelControlLevel)
    RelativeLayout rlDelControlLevel;
    @BindView(R.id.rlDelPowerLevel)
    RelativeLayout rlDelPowerLevel;
    @BindView(R.id.ivAddControlLevel)
    ImageView ivAddControlLevel;
    @BindView(R.id.ivAddPowerLevel)
    ImageView ivAddPowerLevel;
    @BindView(R.id.llSecond)
    LinearLayout llSecond;
    @BindView(R.id.llThree)
    LinearLayout llThree;
    TextView tvBack;
    /**
     * Handle of the one-second polling subscription; null means no ticker is running, which
     * listenerDeviceState checks so that it never starts a second one.
     */
    private Disposable listenerDeviceStateDisposable;
    protected Unbinder unbinder;
    /**
     * Wraps lcHR and is created in initData; the wave observer, zoom buttons and power callbacks
     * all dereference it.
     */
    private EEGLineChart lineChart;
    private ReadWaveDataUtils.Observer waveObserver; // removed in onDestroy: the utils outlive this screen
    private String TAG = "FocusTrainingFragment";
    /**
     * Gates plotting in the wave observer and is passed inverted to reviseMode; it is false while
     * the fragment is hidden and true after initData or a re-show.
     */
    private boolean isShowEEG;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car, container, false);
        // Binding comes before init() so the @BindView fields are set by the time any setup code
        // touches them; the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    @Override
    public void initData() {
        // The check avoids the exception EventBus raises when one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        lineChart = new EEGLineChart(lcHR);
        lineChart.show();
        lineChart.setZoom(7);
        // Starts the one-second status ticker; it does nothing if one is already running.
        listenerDeviceState();
        // These bounds match the edge checks in the level buttons (control stops at 1 and 7, power
        // at 1 and 9), so newRank never leaves these ranges.
        rbvControl.setMin(1);
        rbvControl.setMax(7);
        rbvControl.setProgress(MyApplication.getControlLevel());//获取控制力等级
        rbvPower.setMin(1);
        rbvPower.setMax(9);
        rbvPower.setProgress(MyApplication.getControlPowerLevel());//获取控制力强度
        isShowEEG = true;
        //读写脑波的观察者
        ReadWaveDataUtils.getInstance().addObserver(waveObserver = new ReadWaveDataUtils.Observer() {
            @Override
            public void onStart() {
                // A new read session starts from an empty chart.
                lineChart.clear();
            }

            @Override
            public void onError(String msg) {
                // Unchecking fires the switch listener, which also clears the stored read flag and
                // calls stopRead, so an error leaves both the UI and MyApplication off.
                switchEEG.setChecked(false);
            }

            @Override
            public void onSuccess(WaveformParam waveformParam) {
                // The visible window is four times getDR(); for example, a value of 250 gives 1000
                // points on the x axis.
                lineChart.setXMaxCount(waveformParam.getDR() * 4);
                lineChart.update();
            }

            @Override
            public void onRead(double[] channelO1, double[] channelO2) {
                // Only channel O2 is drawn, one point per sample with an update after each; while
                // hidden the samples are dropped, because hiding does not stop the reader.
                if (isShowEEG){
                    for (double d : channelO2) {
                        lineChart.addPoint(new double[]{d});//添加第二通道的数据点
                        lineChart.update();//更新
                    }
                }
            }
        });
        // Attached before the stored state is applied below, so restoring a true flag fires it and
        // actually starts reading.
        switchEEG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//监听"启动脑波开关"
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyApplication.setIsReadWaveData(isChecked);//修改isReadWaveData的值
                if (isChecked) {
                    readWaveData();//开启读脑波
                } else {
                    stopReadWaveData();//暂停读脑波
                }
            }
        });
        // setChecked notifies the listener only when the state changes, so a stored false on an
        // already unchecked switch sends no stopRead.
        if (MyApplication.isIsReadWaveData()){//当(isReadWaveData=true)时
            switchEEG.setChecked(true);
        }else {
            switchEEG.setChecked(false);
        }
        // The chart gets the same power level that rbvPower shows; the power buttons keep both in
        // step after each successful change.
        lineChart.setPowerLevel(MyApplication.getControlPowerLevel());//获取控制力强度
    }

    //收到停止读脑波事件后关闭开关
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStopReadWaveDataEvent(StopReadWaveDataEvent event) {
        // Goes through the switch listener like a user tap, so the stored flag and the reader stop
        // together; it runs on the main thread because it changes a view.
        switchEEG.setChecked(false);
    }

    /**
     * 读脑波
     */
    private void readWaveData() {
        // Reads from the device whose MAC is saved in preferences, the same MAC that the polling
        // and the level buttons look up.
        ReadWaveDataUtils.getInstance().read(getContext(), SharedpreferencesUtils.getMac());
    }

    /**
     * 取消轮询检测设备状态
     */
    private void stopListenerDeviceState() {
        // Does nothing when no ticker exists; nulling the field lets listenerDeviceState start a
        // fresh one later.
        if (listenerDeviceStateDisposable != null) {
            listenerDeviceStateDisposable.dispose();
            listenerDeviceStateDisposable = null;
        }
    }


    /**
     * 轮询监听设备状态
     */
    private void listenerDeviceState() {
        // The null check keeps at most one ticker; the field is filled in onSubscribe, which runs
        // as soon as subscribe is called, before the first tick.
        if (listenerDeviceStateDisposable == null) {
            // interval emits on a background scheduler, so observeOn moves each tick to the main
            // thread, where the TextViews and PathView can be changed.
            Observable.interval(1, TimeUnit.SECONDS)//每秒定时器
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    listenerDeviceStateDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    String deviceMac = SharedpreferencesUtils.getMac();
                    // A null result for this MAC is treated as the device being absent, which
                    // sends control to the reset branch below.
                    EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(deviceMac);
                    if (eegPackage != null) {
                        LogUtils.d(TAG, "discover");
                        // The battery value is formatted through the battery_parm string resource,
                        // with a percent sign appended.
                        tvBattery.setText(getContext().getResources().getString(R.string.battery_parm, eegPackage.getBattery()) + "%");//显示电量
                        int focus = eegPackage.getFocus();//获取集中度
                        // Compares against the limit for the focus level chosen in settings: if
                        // that limit were 60, a focus of 60 turns red and 59 stays white.
                        if (focus >= FocusLimitUtils.getFocusLimitValue(MyApplication.getFocusLevel())){//集中度>"设置界面"中设定的“集中度”
                            tvFocus.setTextColor(Color.RED);
                        }else {
                            tvFocus.setTextColor(Color.WHITE);
                        }
                        tvFocus.setText("" + focus);
                        tvName.setText(eegPackage.getDeviceName());
                        // The car order in the package picks the path animation, so the view
                        // follows the device every second rather than keeping its own state.
                        startAnimator(eegPackage.getCarOrder());
                    } else {
                        // With no package, the text fields are cleared and the path is parked in
                        // the stopped straight-ahead state, the same as order 0.
                        tvBattery.setText("");
                        tvFocus.setText("");
                        tvName.setText("");
                        pvPath.moveDirection(PathView.Direction.FORWARD_STOP);
                        ivPath.setImageResource(R.drawable.ic_path1);
                        ivPath.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * 小车动作动画
     * @param order 小车指令
     */
    private void startAnimator(int order) {
        LogUtils.d(TAG, "startAnimator=" + order);
        // Orders 0 to 6 each set a PathView direction and a matching image: ic_path1 centred for
        // straight moves, ic_path2 start-aligned for left and ic_path3 end-aligned for right; any
        // other value leaves the view as it was.
        switch (order) {
            case 0://默认
                pvPath.moveDirection(PathView.Direction.FORWARD_STOP);
                ivPath.setImageResource(R.drawable.ic_path1);
                ivPath.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 1://前进
                pvPath.moveDirection(PathView.Direction.FORWARD);
                ivPath.setImageResource(R.drawable.ic_path1);
                ivPath.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 2://左转
                pvPath.moveDirection(PathView.Direction.LEFT);
                ivPath.setImageResource(R.drawable.ic_path2);
                ivPath.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 3://右转
                pvPath.moveDirection(PathView.Direction.RIGHT);
                ivPath.setImageResource(R.drawable.ic_path3);
                ivPath.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 4://左转停止
                pvPath.moveDirection(PathView.Direction.LEFT_STOP);
                ivPath.setImageResource(R.drawable.ic_path2);
                ivPath.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 5://右转停止
                pvPath.moveDirection(PathView.Direction.RIGHT_STOP);
                ivPath.setImageResource(R.drawable.ic_path3);
                ivPath.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 6://后退
                pvPath.moveDirection(PathView.Direction.BACK);
                ivPath.setImageResource(R.drawable.ic_path1);
                ivPath.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, polling and plotting stop and the chart is cleared, but the wave reader
        // keeps running, so its data is discarded until the screen returns.
        if (hidden){//当前界面被隐藏
            //取消轮询检测设备状态
            stopListenerDeviceState();
            isShowEEG = false;
            lineChart.clear();
        }else {//当前界面重新显示
            //轮询监听设备状态
            listenerDeviceState();
            //恢复脑波开关状态
            if (MyApplication.isIsReadWaveData()){
                switchEEG.setChecked(true);
            }else {
                switchEEG.setChecked(false);
            }
            rbvControl.setProgress(MyApplication.getControlLevel());//控制力等级
            rbvPower.setProgress(MyApplication.getControlPowerLevel());//控制力强度
            isShowEEG = true;
        }
    }

    /**
     * 停止读脑波
     */
    private void stopReadWaveData() {
        ReadWaveDataUtils.getInstance().stopRead();
    }

    /**
     * 更新设备
     */
    private void updateDevice() {
        // Shows the device name saved in preferences, or an empty label when none is stored.
        String deviceName = SharedpreferencesUtils.getDeviceName();
        if (deviceName != null) {
            tvName.setText(deviceName);
        } else {
            tvName.setText("");
        }
    }

    @Override
    public void initListener() {
        //EEGLine
        // 缩小
        ivReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom acts on the EEGLineChart built in initData, so these taps rely on initData
                // having run.
                lineChart.zoomOut();
            }
        });
        //  放大
        ivExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.zoomIn();
            }
        });
        /**
         * 分别是  1.减少控制力等级  2.增加控制力等级,3.减少控制力强度,4.增加控制力强度
         */
        //减小控制力
        rlDelControlLevel.setOnClickListener(new View.OnClickListener() {//大于1的时候可以减小
            @Override
            public void onClick(View v) {
                // Each level button follows the same steps: it requires a saved MAC, stops at the
                // bar's edge and requires a recent package for the device, then asks the device to
                // change mode and updates the bar and MyApplication only in onSuccess.
                String deviceMac = SharedpreferencesUtils.getMac();
                if (deviceMac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                final int siteValue = rbvControl.getProgress();
                // At level 1 the tap does nothing; otherwise the target is one lower, so 3 becomes
                // 2.
                if (siteValue != 1) {
                    EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(deviceMac);
                    if (eegPackage != null) {
                        EEGDevice eegDevice = eegPackage.getDevice();
                        // A new non-cancelable dialog for each tap keeps the user from sending
                        // another change until the device answers.
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getResources().getString(R.string.revising));
                        progressDialog.setCancelable(false);
                        final int newRank = siteValue - 1;
                        // Passes !isShowEEG as the fourth argument; the outcome arrives through
                        // the listener callbacks, not as a return value.
                        BeneGearBle.getInstance().reviseMode(eegDevice, EEGModeType.CONTROL_LEVEL, newRank, !isShowEEG, new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                // The bar and MyApplication change only on success, so a failed
                                // revision leaves the shown and stored level as they were.
                                progressDialog.dismiss();
                                rbvControl.setProgress(newRank);
                                MyApplication.setControlLevel(newRank);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
                    } else {
                        // A saved MAC with no recent package means the sensor cannot be reached,
                        // so nothing is sent.
                        ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    }
                }
            }
        });
        //增加控制力
        ivAddControlLevel.setOnClickListener(new View.OnClickListener() {//达到7级就不可以增加
            @Override
            public void onClick(View v) {
                String deviceMac = SharedpreferencesUtils.getMac();
                if (deviceMac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                final int siteValue = rbvControl.getProgress();//getProgress
                // 7 is the bar's maximum, so from 6 a tap sends 7 and any further taps are
                // ignored.
                if (siteValue != 7) {//控制力等级小于7的时候可以增加
                    EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(deviceMac);
                    if (eegPackage != null) {
                        EEGDevice eegDevice = eegPackage.getDevice();
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getResources().getString(R.string.revising));
                        progressDialog.setCancelable(false);
                        final int newRank = siteValue + 1;
                        BeneGearBle.getInstance().reviseMode(eegDevice, EEGModeType.CONTROL_LEVEL, newRank, !isShowEEG, new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                                rbvControl.setProgress(newRank);
                                MyApplication.setControlLevel(newRank);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
                    } else {
                        ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    }
                }
            }
        });
        //减小控制力强度
        rlDelPowerLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceMac = SharedpreferencesUtils.getMac();
                if (deviceMac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                final int siteValue = rbvPower.getProgress();//getProgress
                if (siteValue != 1) {//控制力强度等级大于1的时候可以减小
                    EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(deviceMac);
                    if (eegPackage != null) {
                        EEGDevice eegDevice = eegPackage.getDevice();
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getResources().getString(R.string.revising));
                        progressDialog.setCancelable(false);
                        final int newRank = siteValue - 1;
                        // Power changes use CONTROL_POWER_LEVEL and, unlike control-level changes,
                        // also move the chart's power level in onSuccess.
                        BeneGearBle.getInstance().reviseMode(eegDevice, EEGModeType.CONTROL_POWER_LEVEL, newRank, !isShowEEG, new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                                rbvPower.setProgress(newRank);
                                MyApplication.setControlPowerLevel(newRank);
                                // Keeps the chart in step with the bar and the stored power level.
                                lineChart.setPowerLevel(newRank);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
                    } else {
                        ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    }
                }
            }
        });
        //增加控制力强度
        ivAddPowerLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceMac = SharedpreferencesUtils.getMac();//读取连接设备的MAC地址
                if (deviceMac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                final int siteValue = rbvPower.getProgress();//control_force_intensity
                if (siteValue != 9) {//控制强度不足9时可以继续增加
                    EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(deviceMac);
                    if (eegPackage != null) {
                        EEGDevice eegDevice = eegPackage.getDevice();
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getResources().getString(R.string.revising));
                        progressDialog.setCancelable(false);
                        // From 8 the new rank is 9, after which the check above ignores further
                        // taps.
                        final int newRank = siteValue + 1;
                        BeneGearBle.getInstance().reviseMode(eegDevice, EEGModeType.CONTROL_POWER_LEVEL, newRank, !isShowEEG, new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                                rbvPower.setProgress(newRank);
                                MyApplication.setControlPowerLevel(newRank);
                                lineChart.setPowerLevel(newRank);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
                    } else {
                        ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    }
                }
            }
        });
        //跳转到其他界面
        llSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page switch is left to whatever handles FragmentSwitchoverEvent; this
                // fragment only posts the target index taken from MainActivity.
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_TWO));//event,切换到第二页
            }
        });
        llThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_THREE));//event,切换到第三页
            }
        });
    }

    @Override
    public void onDestroy() {
        // Tear-down mirrors initData: the ticker is stopped and the observer removed before
        // unbinding, and EventBus is released last.
        super.onDestroy();
        stopListenerDeviceState(); // the ticker would touch the unbound views
        // Removing the exact instance stored in waveObserver keeps the shared reader from calling
        // into this destroyed fragment.
        ReadWaveDataUtils.getInstance().removeObserver(waveObserver);
        unbinder.unbind();
        // Unregistering keeps stop-read events from reaching switchEEG after it has been unbound.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 界面屏幕适配
     */
    @Override
    public float getSizeInDp() {
        // Screen adaptation sizes this fragment to a 748 dp design height, because isBaseOnWidth
        // returns false.
        return 748;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
