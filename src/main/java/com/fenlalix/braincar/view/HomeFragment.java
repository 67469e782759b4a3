/*
 * Runs the home screen of a brain-signal headset app: it polls the bound headset's latest EEG
 * package once a second, showing battery, device name and focus, and scores a five-axis radar
 * chart every fifth second. Cached packages are found by the MAC address stored in
 * SharedpreferencesUtils. startSearchBindDevice waits for a first package, then readModeLevel
 * fetches threshold levels once, and then startRadarDataListener starts scoring. The tickers are
 * kept in three Disposable fields, each started only when its field is null and nulled again when
 * stopped. The EEG switch starts or stops the shared ReadWaveDataUtils reader, whose observer
 * draws the right-channel samples into EEGLineChart.
 */
package com.fenlalix.braincar.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.braincar.MainActivity;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.base.BaseFragment;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.base.ReadWaveDataUtils;
import com.fenlalix.braincar.event.DeviceDisconnectEvent;
import com.fenlalix.braincar.event.FragmentSwitchoverEvent;
import com.fenlalix.braincar.event.StartDeviceListenEvent;
import com.fenlalix.braincar.event.StartScanEvent;
import com.fenlalix.braincar.event.StopReadWaveDataEvent;
import com.fenlalix.braincar.ui.DynamicLine;
import com.fenlalix.braincar.ui.EEGLineChart;
import com.fenlalix.braincar.ui.FiveRadarView;
import com.fenlalix.braincar.utils.DateUtils;
import com.fenlalix.braincar.utils.FileUtils;
import com.fenlalix.braincar.utils.FocusLimitUtils;
import com.fenlalix.braincar.utils.RadarVerifyUtils;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.github.mikephil.charting.charts.LineChart;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 概述：
 * <p>
 * 【主页面】
 * 显示设备状态、脑电波形和雷达图
 */
public class HomeFragment extends BaseFragment implements CustomAdapt {
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvFocusTime)
    TextView tvFocusTime;
    @BindView(R.id.tvMaxFocus)
    TextView tvMaxFocus;
    @BindView(R.id.tvFouces)
    TextView tvFouces;
    @BindView(R.id.tvFlag)
    TextView tvFlag;

    @BindView(R.id.lcHR)
    LineChart lcHR;

    @BindView(R.id.rfvView)
    FiveRadarView rfvView;
    @BindView(R.id.switchEEG)
    SwitchCompat switchEEG;

    @BindView(R.id.ivReduce)
    ImageView ivReduce;
    @BindView(R.id.ivExtend)
    ImageView ivExtend;
    /**
     * Wraps lcHR; it is created in initData and used by nearly every handler, so event callbacks
     * must not run before initData.
     */
    private EEGLineChart lineChart;
    private ReadWaveDataUtils.Observer waveObserver; // removed in onDestroy: the utils outlive this screen

    protected Unbinder unbinder;

    /**
     * 绑定设备判断
     */
    private Disposable searchBindDeviceDisposable;

    /**
     * 监听设备的数据
     */
    private Disposable listenerDeviceStateDisposable;

    /**
     * 每隔5S 更新雷达图数据
     */
    private Disposable radarDisposable;

    /**
     * Collects the device name, focus limit, start time and five-second samples that are written
     * out by the tvFlag click.
     */
    RadarVerifyUtils radarVerifyUtils = new RadarVerifyUtils();

    /**
     * Counts the radar ticks whose focus reached the current limit value, so at one tick per
     * second it is a number of seconds; only resetRadarData sets it back to 0.
     */
    private int time;//专注时间
    /**
     * Highest focus seen since the last resetRadarData, unlike the 30-sample windows below.
     */
    private int maxFocus;//最大专注度

    /**
     * Sliding windows of the last 30 focus and attention samples, one per radar tick;
     * startRadarDataListener appends and trims them and the score helpers read them.
     */
    private List<Integer> focusList = new ArrayList<>();
    private List<Integer> thoughtsList = new ArrayList<>();

    /**
     * While false, onRead drops incoming wave samples instead of plotting them; onHiddenChanged
     * turns it off while the fragment is hidden.
     */
    private boolean isShowEEG;//是否显示脑电波形
    private DynamicLine dynamicLine;//动态曲线

    @BindView(R.id.llThree)
    LinearLayout llThree;

    @BindView(R.id.llFirst)
    LinearLayout llFirst;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * file opening below runs there rather than on the worker thread started by the tvFlag click.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 is the only message sent, carrying the File produced by
            // radarVerifyUtils.getFile in obj.
            if (msg.what == 1) {
                File file = (File) msg.obj;
                FileUtils.openFile(getContext(), file);
            }
        }
    };

    //第一次进入触发（创建view）
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentiontest, container, false);
        // ButterKnife fills the @BindView fields before init() runs, so code reached from init can
        // use them; the Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void initData() {
        // EventBus throws if the same subscriber is registered twice, so the check keeps repeated
        // initData calls harmless; registering also delivers any sticky StartScanEvent straight
        // away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        lineChart = new EEGLineChart(lcHR);
        lineChart.show();
        // The chart is built and zoomed before the wave observer is added, because the observer's
        // callbacks call into lineChart.
        lineChart.setZoom(7);

        listenerDevice();//监听设备状态
        isShowEEG = true;
        rfvView.setCurLocale(MyApplication.getLocale());
        rfvView.setConcentrationText(getContext().getResources().getString(R.string.concentrationText));     //专注力
        rfvView.setEnduranceText(getContext().getResources().getString(R.string.enduranceText));             //持久力
        rfvView.setStabilizationText(getContext().getResources().getString(R.string.stabilizationText));               //稳定力
        rfvView.setMemoryText(getContext().getResources().getString(R.string.memoryText));     //记忆力
        rfvView.setReactionText(getContext().getResources().getString(R.string.reactionText)); //反应力


        // The observer is kept in waveObserver so that exactly this instance can be removed from
        // the singleton later.
        ReadWaveDataUtils.getInstance().addObserver(waveObserver = new ReadWaveDataUtils.Observer() {
            @Override
            public void onStart() {
                lineChart.clear();
            }

            @Override
            public void onError(String msg) {
                switchEEG.setChecked(false);
            }

            @Override
            public void onSuccess(WaveformParam param) {
                // Sets the chart's visible x range from the waveform parameter reported by the
                // reader, four times param.getDR(), then redraws.
                lineChart.setXMaxCount(param.getDR() * 4);
                lineChart.update();
            }

            @Override
            public void onRead(double[] leftData, double[] rightData) {
                // Only rightData is plotted, one point and one redraw per sample; leftData is
                // ignored here.
                if (isShowEEG) {
                    for (double a : rightData) {
                        lineChart.addPoint(new double[]{a});
                        lineChart.update();
                    }
                }
            }
        });
        // Syncs the switch with the app-wide reading flag; setChecked only notifies the listener
        // when the state actually changes.
        if (!MyApplication.isIsReadWaveData()) {
            switchEEG.setChecked(false);
        }
        lineChart.setPowerLevel(MyApplication.getControlPowerLevel());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the status ticker and EEG plotting, but radarDisposable keeps running, so
        // the focus windows and the focus time keep growing in the background.
        if (hidden) {
            stopListenerDeviceState();
            isShowEEG = false;
            lineChart.clear();
        } else {
            lineChart.setPowerLevel(MyApplication.getControlPowerLevel());
            listenerDevice();
            isShowEEG = true;
            // A null searchBindDeviceDisposable means no search for the headset is pending. In
            // that case either the thresholds are fetched once, or the switch is set to the saved
            // flag, which starts or stops reading through the checked-change listener.
            if (searchBindDeviceDisposable == null) {
                if (!MyApplication.isIsReadModeLevel()) {
                    readModeLevel();
                } else {
                    if (MyApplication.isIsReadWaveData()) {
                        switchEEG.setChecked(true);
                    } else {
                        switchEEG.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public void initListener() {
        tvFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFile runs on a new thread, and the result is handed to handler so that
                // FileUtils.openFile runs on the handler's Looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = radarVerifyUtils.getFile(getContext());
                        Message message = new Message();
                        message.what = 1;
                        message.obj = file;
                        handler.sendMessage(message);
                    }
                }).start();

            }
        });

        switchEEG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first so that initData and onHiddenChanged can restore the
                // switch later; checking starts the shared reader and unchecking stops it.
                MyApplication.setIsReadWaveData(isChecked);
                if (isChecked) {
                    readWaveData();
                } else {
                    stopReadWaveData();
                }
            }
        });

        llFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the hosting activity, through EventBus, to switch to another page; this
                // fragment does not swap pages itself.
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_ONE));
            }
        });

        llThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_THREE));
            }
        });

        ivReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.zoomOut();
            }
        });
        ivExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.zoomIn();
            }
        });
    }

    /**
     * 【决策】用于获取当前的装上的当前设备
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void searchAndReadDevice(StartScanEvent event) {
        // sticky = true means a StartScanEvent posted before registration is still delivered; with
        // no stored MAC no search starts.
        String mac = SharedpreferencesUtils.getMac();
        if (mac != null) {
            startSearchBindDevice(mac);
        }
    }

    /**
     * 【决策】停止读取脑电波形时关闭开关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStopReadWaveDataEvent(StopReadWaveDataEvent event) {
        switchEEG.setChecked(false);
    }

    /**
     * 重置雷达图数据和动态曲线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStartDeviceListenEvent(StartDeviceListenEvent event) {
        // Clears the focus windows, counters and radar, then empties the wave chart, so a new
        // listening session starts from zero.
        resetRadarData();
        lineChart.clear();
    }

    /**
     * 【伴随】搜索绑定的设备，搜到后读取模式级别或开始绘制雷达图
     */
    private void startSearchBindDevice(final String mac) {
        // The guard allows only one search ticker; onSubscribe stores the Disposable before the
        // first tick, so a second call finds it non-null.
        if (null == searchBindDeviceDisposable) {
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            searchBindDeviceDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Polls the scanner cache once a second until a package exists for the
                            // MAC; the search is then cancelled so the branch below runs only
                            // once.
                            EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                            if (eegPackage != null) {
                                stopSearchBindDevice();
                                // On the first connection the thresholds are read, which starts
                                // the radar afterwards; if they were already read, the radar
                                // starts right away.
                                if (!MyApplication.isIsReadModeLevel()) {
                                    readModeLevel();
                                } else {
                                    startRadarDataListener();
                                }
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
     * 【停止】搜索并开始绑定设备
     */
    private void stopSearchBindDevice() {
        if (null != searchBindDeviceDisposable) {
            searchBindDeviceDisposable.dispose();
            searchBindDeviceDisposable = null;
        }
    }


    /**
     * 1.设置滤积 控制 级别
     * 2.获取绑定设备 mac 地址
     * 3.实时绘制雷达图数据 5 秒绘制一次
     */
    private void readModeLevel() {
        String mac = SharedpreferencesUtils.getMac();
        // If the scanner has no package yet, nothing happens, and the flag stays false so that a
        // later search or show tries again.
        EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mac);
        if (eegPackage != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.read_mode_level));
            // The dialog cannot be dismissed by the user; only the query's onError or onSuccess
            // closes it.
            progressDialog.setCancelable(false);
            BeneGearBle.getInstance().queryEEGThresholdValue(eegPackage.getDevice(), true, new OnQueryEEGThresholdListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onError(String msg) {
                    progressDialog.dismiss();
                    // On failure the defaults focus level 2, control level 3 and power level 3 are
                    // used, and the flag is still set so the query is not repeated. The radar
                    // starts either way.
                    MyApplication.setFocusLevel(2);
                    MyApplication.setControlLevel(3);
                    MyApplication.setControlPowerLevel(3);
                    MyApplication.setIsReadModeLevel(true);
                    lineChart.setPowerLevel(MyApplication.getControlPowerLevel());
                    startRadarDataListener();

                }

                @Override
                public void onSuccess(EEGThresholdValue value) {
                    progressDialog.dismiss();
                    // The device's own levels replace the app-wide ones. Focus level later picks
                    // the radar limit value and the focus colour threshold, and power level goes
                    // to the chart.
                    MyApplication.setFocusLevel(value.getFocusLevel());
                    MyApplication.setControlLevel(value.getControlLevel());
                    MyApplication.setControlPowerLevel(value.getControlPowerLevel());
                    MyApplication.setIsReadModeLevel(true);
                    lineChart.setPowerLevel(MyApplication.getControlPowerLevel());
                    startRadarDataListener();
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected) {
                    // A disconnect during the query goes through the same path as a
                    // DeviceDisconnectEvent.
                    handleDeviceDisconnect(isActiveDisConnected);
                }
            });
        }
    }

    /**
     * Zeroes the radar and both text fields, and clears the windows and counters that the radar
     * ticker builds up. It is also called on each status tick that finds no package.
     */
    private void resetRadarData() {
        rfvView.setValue(0, 0, 0, 0, 0);
        tvFocusTime.setText(getContext().getResources().getString(R.string.focustime_param, DateUtils.secToTime(0)));
        tvMaxFocus.setText(getContext().getResources().getString(R.string.maxfocus_param, 0));
        focusList.clear();
        thoughtsList.clear();
        time = 0;
        maxFocus = 0;
    }

    /**
     * 设备断开连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        handleDeviceDisconnect(event.isActiveDisConnected());
    }

    private void handleDeviceDisconnect(boolean isActiveDisConnected) {
        // An active disconnect (true) is left alone. Otherwise all displayed data is cleared, the
        // radar ticker stops and the device state is reset before a new search.
        if (!isActiveDisConnected) {
            lineChart.clear();
            resetRadarData();
            stopRadarDataListener();
            MyApplication.resetDevice();
            // The MAC is read now and captured for the delayed runnable. After 3000 ms the
            // scanner's sensor cache is cleared, so the search only succeeds once a fresh package
            // arrives.
            final String mac = SharedpreferencesUtils.getMac();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalDataScanner.getIntance().clearAllSensor();
                    startSearchBindDevice(mac);
                }
            }, 3000);
        }
    }

    private void readWaveData() {
        ReadWaveDataUtils.getInstance().read(getContext(), SharedpreferencesUtils.getMac());
    }

    /**
     * 开始绘制雷达图
     */
    private void startRadarDataListener() {
        // Ticks once a second (aLong = 0, 1, 2, …) on the main thread; each tick with a cached
        // package adds one sample, and every fifth tick rescores the radar.
        if (null == radarDisposable) {
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            radarDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            String mac = SharedpreferencesUtils.getMac();
                            EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                            if (eegPackage != null) {
                                // The device name is set on radarVerifyUtils on each tick that has
                                // a package.
                                radarVerifyUtils.setDeviceName(eegPackage.getDevice().getDeviceName());
                                int focus = eegPackage.getFocus();
                                int attention = eegPackage.getAttention();
                                //存储专注度
                                focusList.add(focus);
                                //存储思维度
                                thoughtsList.add(attention);
                                //最大专注度
                                if (focus > maxFocus) {
                                    maxFocus = focus;
                                }
                                //删除多余的数据
                                if (focusList.size() > 30) {
                                    // Each list grows by one per tick, so removing the head once
                                    // it passes 30 keeps exactly the last 30 samples, about 30
                                    // seconds.
                                    focusList.remove(0);
                                }
                                //删除多余的数据
                                if (thoughtsList.size() > 30) {
                                    thoughtsList.remove(0);
                                }
                                //设置 极限 值，点亮 专注度
                                int focusLevel = MyApplication.getFocusLevel();
                                // Maps the focus level to the limit: 4 → 80, 3 → 60, 2 → 30,
                                // anything else → 10. With the level-2 fallback from
                                // readModeLevel, a focus of 30 or more counts.
                                int limitValue = 0;
                                if (focusLevel == 4) {
                                    limitValue = 80;
                                } else if (focusLevel == 3) {
                                    limitValue = 60;
                                } else if (focusLevel == 2) {
                                    limitValue = 30;
                                } else {
                                    limitValue = 10;
                                }
                                radarVerifyUtils.setLimitvalue(limitValue);
                                //累计专注时间
                                if (focus >= limitValue) {
                                    // With limit 30, focus values 25, 31 and 30 on three ticks add
                                    // 2 to time.
                                    time++;
                                }
                                //每5秒更改一次雷达图
                                if (aLong % 5 == 4) {
                                    //添加雷达图数据
                                    radarVerifyUtils.addData((int) (aLong + 1), maxFocus, focusList, thoughtsList);
                                    // This runs only on ticks where aLong % 5 == 4 (4, 9, 14…),
                                    // that is every fifth second. radarVerifyUtils.addData then
                                    // receives the elapsed seconds aLong + 1 (5, 10, 15…). The
                                    // lists already contain this tick's sample, so the average
                                    // never divides by zero.
                                    int thoughtScore = getAverageThoughts(thoughtsList);//平均思考度（思维度）
                                    int reactionScore = getReactionDif(focusList);//专注度从60以下升到60以上的最大差值

                                    // A mean attention above 300 forces all five axes to 1 and
                                    // skips the other scores.
                                    if (thoughtScore > 300) {
                                        //平均思维度大于300时各项均为1分
                                        rfvView.setValue(1, 1, 1, 1, 1);
                                    } else {
                                        // -1 means no neighbouring pair in the window rose from
                                        // below 60 to 60 or above. Reaction is then not rescored:
                                        // it keeps the radar's current value, with 0 raised to 1,
                                        // when mean attention is above 50, and is fixed at 3
                                        // otherwise.
                                        if (reactionScore == -1) {//专注度没有从60以下升到60以上
                                            if (thoughtScore > 50) {
                                                int concentrationScore = getConcentrationScore(thoughtsList);//专注力
                                                int enduranceScore = getEnduranceScore(focusList, limitValue);//持久力
                                                // setValue takes the minimum-based score from
                                                // getConcentrationScore first and the spread-based
                                                // score from getStabilizationScore third.
                                                int stabilizationScore = getStabilizationScore(thoughtsList);//稳定力
                                                int memoryScore = getMemoryScore(focusList);//记忆力

                                                int reaction = rfvView.getReaction();//原始值
                                                if (reaction == 0) {
                                                    reaction = 1;
                                                }
                                                rfvView.setValue(concentrationScore, enduranceScore, stabilizationScore, reaction, memoryScore);
                                            } else {
                                                int concentrationScore = getConcentrationScore(thoughtsList);//专注力
                                                int enduranceScore = getEnduranceScore(focusList, limitValue);//持久力
                                                int stabilizationScore = getStabilizationScore(thoughtsList);//稳定力
                                                int reaction = 3;
                                                int memoryScore = getMemoryScore(focusList);//记忆力
                                                rfvView.setValue(concentrationScore, enduranceScore, stabilizationScore, reaction, memoryScore);
                                            }
                                        } else {
                                            int concentrationScore = getConcentrationScore(thoughtsList);//专注力
                                            int enduranceScore = getEnduranceScore(focusList, limitValue);//持久力
                                            int stabilizationScore = getStabilizationScore(thoughtsList);//稳定力
                                            // Here a rise across 60 exists, so the reaction axis
                                            // is scored from the largest such jump.
                                            reactionScore = getReactionScore(focusList);
                                            if (reactionScore == -1) {
                                                reactionScore = rfvView.getReaction();
                                                if (reactionScore == 0) {
                                                    reactionScore = 1;
                                                }
                                            }
                                            int memoryScore = getMemoryScore(focusList);//记忆力
                                            rfvView.setValue(concentrationScore, enduranceScore, stabilizationScore, reactionScore, memoryScore);
                                        }
                                    }

                                }
                                // The focus-time and max-focus texts are updated on every tick
                                // with a package, not only on radar ticks.
                                tvFocusTime.setText(getContext().getResources().getString(R.string.focustime_param, DateUtils.secToTime(time)));//专注时间
                                tvMaxFocus.setText(getContext().getResources().getString(R.string.maxfocus_param, maxFocus));//专注最大值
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
     * 停止绘制雷达图
     */
    private void stopRadarDataListener() {
        // Disposing stops the ticks; nulling the field lets startRadarDataListener start a fresh
        // ticker later.
        if (null != radarDisposable) {
            radarDisposable.dispose();
            radarDisposable = null;
        }
    }

    /**
     * 监听设备状态
     * 获取最后一条数据的状态
     * 例如电量，专注度
     */
    private void listenerDevice() {
        if (null == listenerDeviceStateDisposable) {
            // The start time on radarVerifyUtils is set only when a new status ticker starts, and
            // stopListenerDeviceState is called on hide, so each show starts a new timing.
            radarVerifyUtils.setStartTime();
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            listenerDeviceStateDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            String mac = SharedpreferencesUtils.getMac();
                            EEGPackage eegPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                            if (eegPackage != null) {
                                // The battery string resource is formatted with the package's
                                // battery value, and a percent sign is appended.
                                tvBattery.setText(getContext().getResources().getString(R.string.battery_parm, eegPackage.getBattery()) + "%");
                                int focus = eegPackage.getFocus();
                                int level = MyApplication.getFocusLevel();
                                // Focus turns red once it reaches FocusLimitUtils' limit for the
                                // current focus level, and white below it.
                                if (focus >= FocusLimitUtils.getFocusLimitValue(level)) {
                                    tvFouces.setTextColor(Color.RED);
                                } else {
                                    tvFouces.setTextColor(Color.WHITE);
                                }
                                tvFouces.setText("" + focus);
                                tvName.setText(eegPackage.getDeviceName());

                            } else {
                                // No cached package, for example after a disconnect, blanks the
                                // status texts and resets the radar data every second until one
                                // appears.
                                tvBattery.setText("");
                                tvFouces.setText("");
                                tvName.setText("");
                                resetRadarData();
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
     * 停止 监听状态
     */
    private void stopListenerDeviceState() {
        if (null != listenerDeviceStateDisposable) {
            listenerDeviceStateDisposable.dispose();
            listenerDeviceStateDisposable = null;
        }
    }

    /**
     * 停止读取脑电
     */
    private void stopReadWaveData() {
        // Stops the shared reader, which is used by every observer of ReadWaveDataUtils.
        ReadWaveDataUtils.getInstance().stopRead();
    }

    private void updateDeviceName() {
        // Shows the cached name only when one exists, leaving the text untouched on null.
        String cacheName = SharedpreferencesUtils.getDeviceName();
        if (cacheName != null) {
            tvName.setText(cacheName);
        }
    }

    /**
     * 雷达图数据，求平均思维度
     */
    private int getAverageThoughts(List<Integer> list) {
        int total = 0;
        for (int a : list) {
            total += a;
        }
        // Integer division truncates: attention samples 10, 20 and 25 give 55 / 3 = 18. An empty
        // list would divide by zero, but the radar ticker calls this only after adding a sample.
        return total / list.size();
    }

    /**
     * 【计算】求专注力数据
     */
    private int getConcentrationScore(List<Integer> list) {
        // 1000 is a starting value above any expected sample, so an empty list scores 1. The
        // lowest attention in the window decides the score: minimum 15 gives 4, and minimum 60
        // gives 1.
        int min = 1000;
        for (int a : list) {
            if (a < min) {
                min = a;
            }
        }
        if (min <= 10) {
            return 5;
        } else if (min <= 20) {
            return 4;
        } else if (min <= 30) {
            return 3;
        } else if (min <= 50) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 【计算】求反应力数据
     */
    private int getReactionDif(List<Integer> list) {
        //相邻两点间专注度从60以下升到60以上的最大差值，没有则为-1
        int max = -1;
        // Compares each neighbouring pair. For [50, 70, 55, 65] the rises across 60 are 20 and 10,
        // so 20 is returned; lists with fewer than two entries return -1.
        for (int i = 0, j = list.size(); i < j - 1; i++) {
            int dif;
            if (list.get(i) < 60 && list.get(i + 1) >= 60) {
                dif = list.get(i + 1) - list.get(i);
                if (dif > max) {
                    max = dif;
                }
            }
        }
        return max;
    }

    /**
     * 【计算】求反应力数据
     */
    private int getReactionScore(List<Integer> list) {
        // Maps the largest rise across 60 to 1–5 and passes -1 through. A rise of 35 is above 30
        // and not above 45, so it scores 3; a rise of exactly 60 scores 4.
        int max = getReactionDif(list);
        if (max == -1) {
            return max;
        } else if (max > 60) {
            return 5;
        } else if (max > 45) {
            return 4;
        } else if (max > 30) {
            return 3;
        } else if (max > 15) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 【计算】稳定力
     */
    private int getStabilizationScore(List<Integer> list) {
        int length = list.size();
        int total = 0;
        for (int a : list) {
            total += a;
        }
        // total is an int, so a sum that overflows an int would distort the average. An empty list
        // would give a NaN average.
        double average = total * 1.0f / length;
        int squareSum = 0;
        for (int i = 0; i < length; i++) {
            // squareSum is an int, so each compound addition truncates the running sum to a whole
            // number.
            squareSum += (list.get(i) - average) * (list.get(i) - average);
        }
        // Population standard deviation of the window. For example, [10, 20] has average 15 and
        // squareSum = 50, so deviation = 5, which scores 5. A smaller spread scores higher.
        double deviation = Math.sqrt(squareSum * 1.0f / length);
        // A deviation of 10 or less scores 5, 10 to 30 scores 4, and so on down to 1 above 100.
        if (deviation <= 10) {
            return 5;
        } else if (deviation <= 30) {
            return 4;
        } else if (deviation <= 60) {
            return 3;
        } else if (deviation <= 100) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 【计算】持久力
     */
    private int getEnduranceScore(List<Integer> list, int limitValue) {
        // Scores the share of focus samples at or above the limit value. With 18 of 30 at or above
        // it, rate = 0.6, which gives 4; an empty list makes 0/0 NaN, every comparison fails, and
        // 1 is returned.
        int length = list.size();
        int count = 0;
        for (int a : list) {
            if (a >= limitValue) {
                count++;
            }
        }
        float rate = count * 1.0f / length;
        if (rate >= 0.8f) {
            return 5;
        } else if (rate >= 0.6f) {
            return 4;
        } else if (rate >= 0.4f) {
            return 3;
        } else if (rate >= 0.2f) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 【计算】记忆力
     */
    private int getMemoryScore(List<Integer> list) {
        // Uses the highest focus in the window: a maximum of 90 gives 3 and a maximum of 60 gives
        // 1. Only values above 120 reach 5.
        int max = 0;
        for (int a : list) {
            if (a > max) {
                max = a;
            }
        }
        if (max > 120) {
            return 5;
        } else if (max > 100) {
            return 4;
        } else if (max > 80) {
            return 3;
        } else if (max > 60) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSearchBindDevice(); // the tickers would touch the unbound views
        stopRadarDataListener();
        stopListenerDeviceState();
        // Removes only this fragment's observer, so the shared reader keeps serving others. The
        // bound views are unbound afterwards, and EventBus is unregistered last.
        ReadWaveDataUtils.getInstance().removeObserver(waveObserver);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isBaseOnWidth() {
        // false makes AndroidAutoSize scale this screen by its height, with getSizeInDp giving the
        // design size of 748 dp.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 748f;
    }
}
