/*
 * Downloads stored records from a Benegear sensor over BLE by running a list of instructions one
 * at a time and collecting the parsed results into a container chosen by device type. download
 * connects if needed and reads the device clock. Then the Handler takes each instruction in turn:
 * its command is written, a header read gives the remaining count, notifications are enabled and
 * their bytes go to HardDiskDataParser. Each parsed batch either writes *next# and repeats the
 * header read, or ends the instruction, which writes *next# and posts back to the Handler for the
 * next instruction or the final onSuccess. currentInstruction, maxPage and the parser are shared
 * by these asynchronous callbacks, so only one instruction is handled at a time.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Density;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Hate;
import com.fenlalix.benegearble.benegear.bean.ecgplus.NorWaveform;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Step;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWave;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HRSmallFileHeadPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVSmallFileHeadPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HateData;
import com.fenlalix.benegearble.benegear.bean.hrv.HateVariation;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.DateUtils;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.callback.BleNotifyCallback;
import com.fenlalix.benegearble.callback.BleReadCallback;
import com.fenlalix.benegearble.callback.BleWriteCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.utils.BleLog;
import com.fenlalix.benegearble.utils.VersionConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HardDiskDownloader {


    /**
     * Every read, write and notify in this class uses this service; it is upper-cased to match the
     * upper-case characteristic UUIDs passed with it.
     */
    final String uuidService = "197a1820-13ce-11e5-a56d-0002a5d5c51b".toUpperCase();

    private BenegearDeviceType deviceType;

    // 是否自动断开蓝牙连接
    private boolean isAutoDisConnect;

    /**
     * The instruction being downloaded. It is set only when the Handler takes it from mList, and
     * the parser callbacks, readStepByTwo, handlerBigFileHeadData and the notify routing all read
     * it to choose their behaviour.
     */
    private Instruction currentInstruction;

    /**
     * 进度百分比回调监听
     */
    private OnDownloadHardDiskDataListener listener;

    /**
     * 存放指令列表
     */
    private List<Instruction> mList;

    /**
     * ECGPlus、HRV 硬盘数据 Java Bean 对象
     */
    private ECGPlusHardDiskData ecgPlusHardDiskData;
    /**
     * EEG 硬盘数据 Java Bean 对象
     */
    private EEGHardDiskData eegHardDiskData;
    /**
     * 温度硬盘数据 Java Bean 对象
     */
    private List<Temperature> tempList;


    /**
     * Cutoff in milliseconds compared with record timestamps. A value of 0 turns the cutoff off,
     * so batches are accepted until the device reports nothing left or a parser callback gets an
     * empty batch.
     */
    private long downloadEndTime;

    /**
     * Number of instructions given to the constructor, fixed for the whole run; it splits the
     * progress range into equal slices, one per instruction.
     */
    private int taskCount;

    private HardDiskDataParser hardDiskDataParser;

    private BleDevice device;
    /**
     * Device clock built from the first four bytes read in readStepByTime; it is handed to the
     * parser after each successful command write.
     */
    private long deviceTimestamp;
    /**
     * Version id from setVersionId. When the device is HRV and this is at least the id of "1.2.d",
     * HRV instructions use the parser's HRV-only path.
     */
    private int hrvSerialNumber;

    /**
     * Largest remaining count seen by readStepByThree for the current instruction, used as the
     * full-scale value of its progress slice; nextCommand sets it back to 0.
     */
    private int maxPage;

    /**
     * Drives the instruction loop. Both readStepByTime and nextCommand send message 1 here, so the
     * first instruction and every later one start from the same code path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mList.size() > 0) {
                    // The instruction is removed before readStepByTwo runs because readStepByThree
                    // counts finished work as taskCount - mList.size() - 1, which expects the
                    // current instruction to be out of the list already.
                    currentInstruction = mList.remove(0);
                    readStepByTwo();
                } else {
                    if (listener != null) {
                        // Progress reaches 1 only here. Values sent from readStepByThree stay
                        // below the end of the current slice, because they are sent only while the
                        // remaining count is above 0.
                        listener.onProgress(1);
                        // The container passed on depends on deviceType. For a type the
                        // constructor did not prepare, onSuccess is not called at all.
                        if (deviceType == BenegearDeviceType.ECGPlus || deviceType == BenegearDeviceType.HRV) {
                            listener.onSuccess(ecgPlusHardDiskData);
                        } else if (deviceType == BenegearDeviceType.EEG) {
                            listener.onSuccess(eegHardDiskData);
                        } else if (deviceType == BenegearDeviceType.TEMP) {
                            listener.onSuccess(tempList);
                        }
                    }
                    // Disconnects only after the result has been handed to the listener, and only
                    // when the caller asked for it.
                    if (isAutoDisConnect) {
                        BleManager.getInstance().disconnect(device);
                    }
                }
            }
        }
    };

    /**
     * Step 7 retry limit. A failed *next# write is tried again while the counter is at most 3, so
     * up to four writes in total happen before showOnError; a success resets the counter.
     */
    private final int maxWriteNextReTryCount = 3;
    private int writeNextReTryCount = 0;

    public HardDiskDownloader(BleDevice device, BenegearDeviceType deviceType, Instruction[] instructions, long downloadEndTime, boolean isAutoDisConnect, OnDownloadHardDiskDataListener listener) {
        this.downloadEndTime = downloadEndTime;

        this.device = device;
        this.deviceType = deviceType;
        this.isAutoDisConnect = isAutoDisConnect;
        // Only the container for this device type is created. The HRV case stores an
        // HRVHardDiskData in the ECGPlus field, and the HateVariation callbacks cast it back,
        // which works only when deviceType is HRV.
        switch (this.deviceType) {
            case ECGPlus:
                this.ecgPlusHardDiskData = new ECGPlusHardDiskData();
                break;
            case HRV:
                this.ecgPlusHardDiskData = new HRVHardDiskData();
                break;
            case EEG:
                this.eegHardDiskData = new EEGHardDiskData();
                break;
            case TEMP:
                this.tempList = new ArrayList<>();
                break;
        }

        // 数据解析器
        hardDiskDataParser = new HardDiskDataParser();
        // Each callback gets one parsed batch and decides whether the current instruction goes on.
        // A non-empty batch that is not older than the cutoff is stored, and readStepBySix asks
        // for the next one. An empty batch, or one older than downloadEndTime, goes to
        // readMemoryFinish, which ends the instruction. Example with downloadEndTime 5000: a batch
        // whose checked timestamp is 4000 ends the instruction and is not stored.
        hardDiskDataParser.setOnDataResultListener(new HardDiskDataParser.OnDataResultListener() {
            @Override
            public void onHateList(HateData data) {
                if (data.getmList().size() != 0) {
                    // The batch's newest record is compared with the cutoff, so a batch that
                    // straddles downloadEndTime is kept whole.
                    long lastHateTimeInMS = data.getmList().get(data.getmList().size() - 1).getTimestamp();
                    if (downloadEndTime != 0 && lastHateTimeInMS < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        ecgPlusHardDiskData.addHateData(data);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onNorWaveformList(List<NorWaveform> list) {
                if (list.size() != 0) {
                    // Unlike the Hate and Step batches, the first record's timestamp is compared
                    // here, so a waveform batch whose first record comes before the cutoff is
                    // dropped whole.
                    long timestamp = list.get(0).getTimestamp();
                    if (downloadEndTime != 0 && timestamp < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        ecgPlusHardDiskData.addNorWaveList(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onUnNorWaveformList(List<UnNorWaveform> list) {
                if (list.size() != 0) {
                    long timestamp = list.get(0).getTimestamp();
                    if (downloadEndTime != 0 && timestamp < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        ecgPlusHardDiskData.addUnNorWaveList(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override

            public void onDensity(Density density) {
                // A Density is a single object rather than a list, so there is no empty case; its
                // end time alone decides.
                long endTime = density.getEndTime();
                if (downloadEndTime != 0 && endTime < downloadEndTime) {
                    // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                    readMemoryFinish();
                } else {
                    ecgPlusHardDiskData.addDensity(density);
                    readStepBySix();
                }
            }

            @Override
            public void onStepList(List<Step> list) {
                if (list.size() != 0) {
                    // The last record's timestamp decides, as for Hate batches.
                    long lastTimestamp = list.get(list.size() - 1).getTimestamp();
                    if (downloadEndTime != 0 && lastTimestamp < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        ecgPlusHardDiskData.addStepList(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onHateVariationList(List<HateVariation> list) {
                if (list.size() != 0) {
                    long lastTimestamp = list.get(list.size() - 1).getTimestamp();
                    if (downloadEndTime != 0 && lastTimestamp < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        ((HRVHardDiskData) ecgPlusHardDiskData).addHateVarList(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onBrainWaveList(List<BrainWave> list) {
                if (list.size() != 0) {
                    // EEG batches follow the same rule on their last record; accepted records are
                    // appended to eegHardDiskData.
                    long lastCurrentTime = list.get(list.size() - 1).getTimestamp();
                    if (downloadEndTime != 0 && lastCurrentTime < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        eegHardDiskData.addList(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onTempList(List<Temperature> list) {
                if (list.size() != 0) {
                    // Temperature batches are appended straight to tempList, which is the object
                    // delivered on success.
                    long time = list.get(list.size() - 1).getTimestamp();
                    if (downloadEndTime != 0 && time < downloadEndTime) {
                        // 如果设置了结束时间，发现在结束时间前的采集数据在上传结束后才上传过来的数据...
                        readMemoryFinish();
                    } else {
                        tempList.addAll(list);
                        readStepBySix();
                    }
                } else {
                    // 没有数据了
                    readMemoryFinish();
                }
            }

            @Override
            public void onHRVHRList(boolean isLastTransfer) {
                // On the HRV-only path, packages build up inside the parser rather than arriving
                // as one batch; this callback only decides when to stop and flush them.
                List<HRSmallFileHeadPackage> list = hardDiskDataParser.getHeaderHateList();
                long timeInMS = 0L;
                if (list.size() != 0) {
                    List<Hate> childList = list.get(list.size() - 1).getHateList();
                    if (childList.size() != 0) {
                        // 这一包的最近的一笔
                        timeInMS = childList.get(childList.size() - 1).getTimestamp();
                    }
                }
                // Stops when the parser marks the last transfer, or when the newest record of the
                // newest package is older than the cutoff. With downloadEndTime 0, only
                // isLastTransfer can stop it. An empty package list leaves timeInMS at 0, which
                // stops at once whenever a cutoff is set.
                if (isLastTransfer || (downloadEndTime != 0 && timeInMS < downloadEndTime)) {
                    List<HRSmallFileHeadPackage> readyList = new ArrayList<>();
                    for (HRSmallFileHeadPackage item : list) {
                        if (item.getHateList().size() > 0) {
                            // Keeps only non-empty packages whose newest record is at or after the
                            // cutoff; when downloadEndTime is 0, every non-empty package passes.
                            if (item.getHateList().get(item.getHateList().size() - 1).getTimestamp() >= downloadEndTime) {
                                readyList.add(item);
                            }
                        }
                    }
                    // The kept packages are grouped into continuous HateData runs with page
                    // numbers before they are stored.
                    List<HateData> hateDataList = getHateDataListByVersionFor12e(readyList);
                    for (HateData data : hateDataList) {
                        ecgPlusHardDiskData.addHateData(data);
                    }
                    list.clear(); // added above: readMemoryFinish must not add the packages again
                    readMemoryFinish();
                } else {
                    readStepBySix();
                }
                BleLog.d("原本已存储的心率数据列表个数:" + list.size());
                BleLog.d("下载截止时间:" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", downloadEndTime));
                BleLog.d("最后一笔最新的数据时间为:" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", timeInMS));
            }

            @Override
            public void onHRVHateVariationList(boolean isLastTransfer) {
                // Same stop and filter rules as onHRVHRList, applied to HateVariation packages and
                // grouped by getHateVariationDataListByVersionFor12e.
                List<HRVSmallFileHeadPackage> list = hardDiskDataParser.getHeaderHateVariationList();
                long timeInMS = 0L;
                if (list.size() != 0) {
                    List<HateVariation> childList = list.get(list.size() - 1).getHateVariationList();
                    if (childList.size() != 0) {
                        // 这一包的最近的一笔
                        timeInMS = childList.get(childList.size() - 1).getTimestamp();
                    }
                }
                if (isLastTransfer || (downloadEndTime != 0 && timeInMS < downloadEndTime)) {
                    List<HRVSmallFileHeadPackage> readyList = new ArrayList<>();
                    for (HRVSmallFileHeadPackage item : list) {
                        if (item.getHateVariationList().size() > 0) {
                            if (item.getHateVariationList().get(item.getHateVariationList().size() - 1).getTimestamp() >= downloadEndTime) {
                                readyList.add(item);
                            }
                        }
                    }
                    List<HateVariation> hateVariationDataList = getHateVariationDataListByVersionFor12e(readyList);
                    for (HateVariation item : hateVariationDataList) {
                        ((HRVHardDiskData) ecgPlusHardDiskData).addHateVariation(item);
                    }
                    list.clear(); // added above: readMemoryFinish must not add the packages again
                    readMemoryFinish();
                } else {
                    readStepBySix();
                }
            }
        });

        // TaskList
        this.listener = listener;
        mList = new ArrayList<>(Arrays.asList(instructions));
        taskCount = mList.size();
    }

    /**
     * Flattens packages into one HateVariation list and gives every record a page. Each package
     * after index 0 is put in front of what has been built, so a higher index is treated as older.
     * The gap is the earliest timestamp built so far minus the newest timestamp of the incoming
     * package. Example: the built list starts at 1,000,000 ms and the package ends at 950,000 ms,
     * a 50 s gap, so the page stays the same; if it ended at 900,000 ms (100 s), page would go up
     * first.
     */
    public List<HateVariation> getHateVariationDataListByVersionFor12e(List<HRVSmallFileHeadPackage> list) {
        List<HateVariation> result = new ArrayList<>();
        if (list.size() == 0) {
            return result;
        } else if (list.size() == 1) {
            // A single package needs no gap checks; all its records get page 0.
            List<HateVariation> child = list.get(0).getHateVariationList();
            for (HateVariation item : child) {
                item.setPage(0);
            }
            result.addAll(child);
            return result;
        } else {
            List<HateVariation> child = list.get(0).getHateVariationList();
            for (HateVariation item : child) {
                item.setPage(0);
            }
            result.addAll(child);
            int page = 0;
            HRVSmallFileHeadPackage temp ;
            for (int i = 1, size = list.size(); i < size; i++) {
                temp = list.get(i);
                // Empty packages are skipped and do not move the page on.
                if (temp.getHateVariationList().size() > 0 && result.size() > 0) {
                    long timeInMS = result.get(0).getTimestamp() - temp.getHateVariationList().get(temp.getHateVariationList().size() - 1).getTimestamp();
                    // Integer division truncates, so any gap under 61,000 ms counts as continuous,
                    // including negative gaps from overlapping packages.
                    if (timeInMS / 1000 <= 60) {
                        for (HateVariation item : temp.getHateVariationList()) {
                            item.setPage(page);
                        }
                        // Building a new list and copying it back is what puts the package in
                        // front; both branches do this and differ only in the page they assign.
                        List<HateVariation> list1 = new ArrayList<>();
                        list1.addAll(temp.getHateVariationList());
                        list1.addAll(result);
                        result.clear();
                        result.addAll(list1);
                    } else {
                        page++;
                        for (HateVariation item : temp.getHateVariationList()) {
                            item.setPage(page);
                        }
                        List<HateVariation> list1 = new ArrayList<>();
                        list1.addAll(temp.getHateVariationList());
                        list1.addAll(result);
                        result.clear();
                        result.addAll(list1);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Uses the same order and gap rule as getHateVariationDataListByVersionFor12e, but with a 6 s
     * threshold, and makes one HateData per continuous run instead of one flat list. Package 0
     * starts the first run. A later package within the gap is put at the head of the current run
     * and its arrhythmia count is added; otherwise the run is closed into result and the package
     * starts a new run on the next page. Example: packages 0 and 1 are 3 s apart and 1 and 2 are
     * 20 s apart, giving two HateData with pages 0 and 1.
     */
    public List<HateData> getHateDataListByVersionFor12e(List<HRSmallFileHeadPackage> list) {
        List<HateData> result = new ArrayList<>();
        if (list.size() == 0) {
            return result;
        } else if (list.size() == 1) {
            List<Hate> child = list.get(0).getHateList();
            for (Hate item : child) {
                item.setPage(0);
            }
            // With one package, its arrhythmia count is carried over unchanged into the single
            // run.
            HateData obj = new HateData();
            obj.setmList(child);
            obj.setArrhythmiaCount(list.get(0).getArrhythmiaCount());
            result.add(obj);
            return result;
        } else {
            HateData obj = new HateData();
            List<Hate> child = list.get(0).getHateList();
            for (Hate item : child) {
                item.setPage(0);
            }
            obj.setmList(child);
            obj.setArrhythmiaCount(list.get(0).getArrhythmiaCount());
            int page = 0;
            HRSmallFileHeadPackage temp ;
            for (int i = 1, size = list.size(); i < size; i++) {
                temp = list.get(i);
                if (obj.getmList().size() > 0 && temp.getHateList().size() > 0) {
                    long timeInMS = obj.getmList().get(0).getTimestamp() - temp.getHateList().get(temp.getHateList().size() - 1).getTimestamp();
                    // Because division truncates, gaps up to 6,999 ms stay in the same run.
                    if (timeInMS / 1000 <= 6) {
                        for (Hate item : temp.getHateList()) {
                            item.setPage(page);
                        }
                        obj.insertHateListToHeader(temp.getHateList());
                        obj.addArrhymiaCount(temp.getArrhythmiaCount());
                    } else {
                        // Runs are added as they close, so result lists them in package order: the
                        // run started from package 0 comes first.
                        result.add(obj);
                        obj = new HateData();
                        page++;
                        for (Hate item : temp.getHateList()) {
                            item.setPage(page);
                        }
                        obj.setmList(temp.getHateList());
                        obj.setArrhythmiaCount(temp.getArrhythmiaCount());
                    }
                }
            }
            // The last run is still open when the loop ends, so it is added here.
            result.add(obj);
            return result;
        }
    }

    /**
     * Has an effect only if called before download: the value both picks the parser path in
     * onCharacteristicChanged and is passed to the parser.
     */
    public void setVersionId(int num) {
        this.hrvSerialNumber = num;
        hardDiskDataParser.setHrvSerialNumber(hrvSerialNumber);
    }

    /**
     * Starts the asynchronous chain; results, progress and errors come back only through the
     * listener.
     */
    public void download() {
        readStepByOne();
    }

    private void readStepByOne() {
        BleLog.d("执行步骤1：连接设备");
        // An existing connection goes straight to the clock read; otherwise the clock read waits
        // for onConnectSuccess.
        if (BleManager.getInstance().isConnected(device.getMac())) {
            readStepByTime();
        } else {
            BleManager.getInstance().connect(device, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    BleLog.d("执行步骤1：开始连接设备");
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    // A failed connection goes through showOnError, so the listener gets onError
                    // and the instruction loop never starts.
                    showOnError("connect fail in step1");
                    BleLog.d("执行步骤1：连接设备失败");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    BleLog.d("执行步骤1：连接设备成功");
                    readStepByTime();
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    listener.onDisConnected(isActiveDisConnected);
                    BleLog.d("执行步骤1：设备主动断开连接");
                }

            });
        }
    }

    private void readStepByTime() {
        BleLog.d("执行步骤：检查传感器有无同步时间");
        BleManager.getInstance().read(
                device,
                uuidService,
                "197A5AA0-13CE-11E5-A56D-0002A5D5C51B",
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        // The four bytes are little-endian: building the hex string from data[3]
                        // down to data[0] puts the most significant byte first. Example: bytes
                        // 0x10, 0x27, 0x00, 0x00 give "00002710", which is 10000.
                        String hex0 = BinaryConversionUtils.byteToHex(data[0]);
                        String hex1 = BinaryConversionUtils.byteToHex(data[1]);
                        String hex2 = BinaryConversionUtils.byteToHex(data[2]);
                        String hex3 = BinaryConversionUtils.byteToHex(data[3]);
                        deviceTimestamp = BinaryConversionUtils.hexStrToLong(hex3 + hex2 + hex1 + hex0);
                        BleLog.d("执行步骤：检查传感器有无同步时间=>成功，时间戳：" + deviceTimestamp);
                        Log.d("asdadada", deviceTimestamp + "");
                        // Message 1 is sent only after the clock is known, so deviceTimestamp is
                        // set before any command write hands it to the parser.
                        Message message = handler.obtainMessage(1);
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        showOnError("read time of device fail");
                        BleLog.d("执行步骤：检查传感器有无同步时间=>失败");
                    }
                });

    }

    private void readStepByTwo() {
        BleLog.d("执行步骤2： 写入 (Write) 读取指令至UUID ");
        byte[] command;

        currentInstruction.getInstructionName();
        // The three HRV instructions send fixed byte commands that differ only in their sixth
        // byte; every other instruction sends the bytes of its name.
        switch (currentInstruction) {
            case HRV_HATE:
                command = new byte[]{0x2A, 0x73, 0x72, 0x64, 0x3D, 0x01, 0x23};
                break;
            case HRV_HATE_VARIATION:
                command = new byte[]{0x2A, 0x73, 0x72, 0x64, 0x3D, 0x02, 0x23};
                break;
            case HRV_ALL:
                command = new byte[]{0x2A, 0x73, 0x72, 0x64, 0x3D, 0x03, 0x23};
                break;
            default:
                command = currentInstruction.getInstructionName().getBytes();
                break;
        }

        BleManager.getInstance().write(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                command,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleLog.d("执行步骤2： 写入 (Write) 读取指令至UUID =》成功");
                        // 设置当前的开机时间计算好的手表开机时间
                        hardDiskDataParser.setDeviceTimeStamp(deviceTimestamp);
                        // The header read follows only a successful write; a failed write stops
                        // the download through showOnError.
                        readStepByThree();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        showOnError("write command fail");
                        BleLog.d("执行步骤2： 写入 (Write) 读取指令至UUID =》失败");
                    }
                });

    }

    private void readStepByThree() {
        BleLog.d("执行步骤3:读取 (Read) UUID =197A5AA1-13CE-11E5-A56D-0002A5D5C51B档头");
        BleManager.getInstance().read(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        BleLog.d("执行步骤3:读取 (Read) UUID =197A5AA1-13CE-11E5-A56D-0002A5D5C51B档头=》成功");
                        BleLog.d("步骤3数据包:" + Arrays.toString(data));
                        BleLog.d("interval=" + hardDiskDataParser.getInterval());
                        // The remaining count is a 16-bit little-endian value in bytes 1 and 2,
                        // with data[2] as the high byte. Example: data[1]=0x2C and data[2]=0x01
                        // give "012C", which is 300.
                        String hexH = BinaryConversionUtils.byteToHex(data[1]);
                        String hexM = BinaryConversionUtils.byteToHex(data[2]);
                        int count = BinaryConversionUtils.hexStrToInt(hexM + hexH);
                        Log.d("sadada", "data=" + Arrays.toString(data));
                        Log.d("sadada", "count=" + count);
                        BleLog.d("剩余笔数:" + count);
                        if (count > 0) {
                            // maxPage keeps the largest count seen, so progress within the
                            // instruction goes up as the count goes down.
                            if (count > maxPage) {
                                maxPage = count;
                            }
                            // Example: three instructions, one still queued after the current one,
                            // maxPage 300 and count 150 give completed 1, and progress = (1/3) *
                            // (1 + 0.5) = 0.5.
                            int completedTaskCount = taskCount - mList.size() - 1;
                            float progress = (1f / taskCount) * (completedTaskCount + ((maxPage - count) * 1.0f / maxPage));
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                        // A count of 0 ends the instruction straight away, without turning on
                        // notifications.
                        if (count > 0) {
                            readStepByFive();
                        } else {
                            readMemoryFinish();
                        }
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        if (listener != null) {
                            listener.onError("read fail in step3");
                        }
                        BleLog.d("执行步骤3:读取 (Read) UUID =197A5AA1-13CE-11E5-A56D-0002A5D5C51B档头=》失败");
                    }
                });
    }

    private void readMemoryFinish() {
        // Grouped header packages are added to the result before *next# is written, so they count
        // toward the instruction that is ending; the parser is reset only later, in nextCommand.
        handlerBigFileHeadData();
        BleManager.getInstance().write(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                "*next#".getBytes(),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // The next instruction starts only after the device accepts *next#; a
                        // failed write goes to showOnError instead.
                        nextCommand();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        showOnError("write *down# failure");
                    }
                });
    }

    private void handlerBigFileHeadData() {
        // Only the two HRV header instructions have their packages flushed here; for any other
        // instruction, HRV_ALL included, nothing is added.
        if (currentInstruction == Instruction.HRV_HATE) {
            List<HateData> list = getHateDataListByVersionFor12e(hardDiskDataParser.getHeaderHateList());
            for (HateData item : list) {
                ecgPlusHardDiskData.addHateData(item);
            }
        } else if (currentInstruction == Instruction.HRV_HATE_VARIATION) {
            List<HateVariation> list = getHateVariationDataListByVersionFor12e(hardDiskDataParser.getHeaderHateVariationList());
            ((HRVHardDiskData) ecgPlusHardDiskData).addHateVarList(list);
        }
    }

    /**
     * Reports the error, then writes *error# to the device and disconnects whether or not that
     * write succeeds. Nothing here posts to the Handler, so no further instruction runs.
     */
    private void showOnError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
        BleManager.getInstance().write(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                "*error#".getBytes(),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleManager.getInstance().disconnect(device);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        BleManager.getInstance().disconnect(device);
                    }
                });
    }

    private void nextCommand() {
        // Clearing maxPage makes the next instruction's first header count its full-scale value.
        maxPage = 0;
        hardDiskDataParser.reset();
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    /**
     * Runs 500 ms after notifications are turned on. A successful write does nothing more, because
     * data arrive through onCharacteristicChanged and the parser callbacks move the chain forward.
     */
    private void readStepByFour() {
        BleLog.d("执行步骤4:write  *pack_N=6#");
        String str = "*pack_N=6#";
        Log.d("asdadadada", Arrays.toString(str.getBytes()));
        BleManager.getInstance().write(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                str.getBytes(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleLog.d("执行步骤4:write  *pack_N=6#=>成功");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        showOnError("write fail");
                        BleLog.d("执行步骤4:write  *pack_N=6#=>失败");
                    }
                });

    }

    private void readStepByFive() {
        BleLog.d("执行步骤5:传感器开始自动传输（Notify）" +
                "UUID=197A5AA1-13CE-11E5-A56D-0002A5D5C51B内存资料");
        BleManager.getInstance().notify(
                device,
                uuidService,
                "197A5AA1-13CE-11E5-A56D-0002A5D5C51B",
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        // The cache is cleared before the pack request is sent, so leftover bytes
                        // from an earlier round are not mixed into this one.
                        hardDiskDataParser.clearCache();
                        hardDiskDataParser.setDeviceName(device.getName());
                        BleLog.d("执行步骤5:传感器开始自动传输（Notify）" +
                                "UUID=197A5AA1-13CE-11E5-A56D-0002A5D5C51B内存资料=>成功");
                        BleLog.d("执行步骤5:准备接收数据");
                        // 500毫秒后执行接收数据指令
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                readStepByFour();
                            }
                        }, 500);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        showOnError("notify fail in step5");
                        BleLog.d("执行步骤5:传感器开始自动传输（Notify）" +
                                "UUID=197A5AA1-13CE-11E5-A56D-0002A5D5C51B内存资料=>失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // HRV instructions on an HRV device at version "1.2.d" or later go to the
                        // parser's HRV-only path, which reports through onHRVHRList and
                        // onHRVHateVariationList. Everything else uses addData and the batch
                        // callbacks.
                        if (deviceType == BenegearDeviceType.HRV && hrvSerialNumber >= VersionConvertUtil.getVersionId("1.2.d") &&
                                (currentInstruction == Instruction.HRV_HATE
                                        || currentInstruction == Instruction.HRV_HATE_VARIATION
                                        || currentInstruction == Instruction.HRV_ALL)) {
                            // HRV 并且版本大于等于 "1.2.d" 并且为 HRV 下载指令时，下载的数据进行新的处理
                            hardDiskDataParser.addDataOnlyHRV(data);
                        } else {
                            // 其他旧的处理
                            hardDiskDataParser.addData(data);
                        }
                    }
                });
    }

    /**
     * Passes straight through to step 7; every accepted batch reaches the next round this way.
     */
    private void readStepBySix() {
        BleLog.d("执行步骤6:承上启下");
        readStepBySeven();
    }

    private void readStepBySeven() {
        BleLog.d("执行步骤7:write *next#");
        String needWriteStr = "*next#";
        // The GW instruction ends each round with *finish# instead of *next#; in both cases a
        // successful write leads to another header read.
        if (currentInstruction == Instruction.GW) {
            needWriteStr = "*finish#";
        }
        BleManager.getInstance().write(
                device,
                uuidService,
                "197a5aa1-13ce-11e5-a56d-0002a5d5c51b".toUpperCase(),
                needWriteStr.getBytes(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleLog.d("执行步骤7:write *next# =》成功");
                        writeNextReTryCount = 0;

                        // Going back to step 3 reads the new remaining count, which updates
                        // progress and either re-enables notifications or ends the instruction.
                        readStepByThree();

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        BleLog.d("执行步骤7:write *next# =》失败");
                        writeNextReTryCount++;
                        if (writeNextReTryCount <= maxWriteNextReTryCount) {
                            BleLog.d("执行步骤7:write *next# =》进入重试");
                            try {
                                // Waits 100 ms, then retries by calling this method again; the
                                // counter keeps its value across those calls.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                readStepBySeven();
                            }
                        } else {
                            showOnError("write next fail");
                            // The counter is reset so a later download starts with a full set of
                            // retries.
                            writeNextReTryCount = 0;
                        }

                    }
                });
    }

}
