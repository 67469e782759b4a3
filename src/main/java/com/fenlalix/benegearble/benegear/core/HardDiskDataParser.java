/*
 * Reassembles one page of stored device data from a stream of BLE packets and turns it into typed
 * records for a listener. Each call to addData or addDataOnlyHRV queues a task on a single
 * background thread, so packets are handled strictly in arrival order. The first packet of a page
 * is a header that fixes the record type, lengths, interval and start time. Each later packet
 * drops its first byte and appends the rest to byteList, and an "*end#" packet runs the parser the
 * header chose. Parsers post results to a Handler, which calls the listener and advances curPage.
 * clearCache must run between pages so the next packet is read as a header again.
 */
package com.fenlalix.benegearble.benegear.core;

import android.os.Handler;
import android.os.Message;

import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Density;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Hate;
import com.fenlalix.benegearble.benegear.bean.ecgplus.NorWaveform;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Step;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWave;
import com.fenlalix.benegearble.benegear.bean.hrv.HRSmallFileHeadPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVSmallFileHeadPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HateData;
import com.fenlalix.benegearble.benegear.bean.hrv.HateVariation;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.utils.BleLog;
import com.fenlalix.benegearble.utils.VersionConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HardDiskDataParser {

    /**
     * When this is null the Handler drops every result and curPage is not advanced.
     */
    private OnDataResultListener onDataResultListener;
    /**
     * Device clock reading in seconds, set by the caller. A header time below 100000000 is treated
     * as a reading on this clock and placed (deviceTimeStamp - value) seconds before now.
     */
    private long deviceTimeStamp;//设备主机时间戳
    /**
     * Wall-clock milliseconds when receiving began; -1 means unset. addData sets it only while it
     * is -1, so it lasts across headers until clearCache, but addDataOnlyHRV overwrites it on
     * every big header.
     */
    private long now = -1;//开始接收数据时的系统时间
    /**
     * Payload of the current page: the data bytes carried inside the header, then every later
     * packet minus its first byte. Parsers only copy it; only clearCache empties it.
     */
    private List<Byte> byteList = new ArrayList<>();//数据集合
    /**
     * Chosen from the header packet and used by the "*end#" branch to pick a parser. It is null
     * after reset, and an "*end#" switch on null throws NullPointerException on the executor
     * thread.
     */
    private Instruction currentInstruction;//当前指令
    /**
     * Page number stamped on every record. It is increased on the Handler's thread after each
     * delivered result and set back to 0 by reset.
     */
    private int curPage;//当前页标
    /**
     * Payload byte count: the header's 24-bit total length minus 11 for most types, or minus 15
     * for density and step. Parsers clamp it to the bytes actually received.
     */
    private int dataLength;//数据包长度
    /**
     * Spacing between samples; most parsers multiply it by 1000 before adding it to millisecond
     * timestamps. parseHRVHateList overwrites it for each record, so after an HRV heart-rate page
     * it holds the last record's value.
     */
    private int interval;//每次数据间隔
    /**
     * Header byte 1. parseHateList reads 0 as newest-first storage and any other value as
     * oldest-first.
     */
    private int dataType;//数据类型
    private long referenceTime;//参考时间戳 单位(秒)
    /**
     * Epoch milliseconds derived from referenceTime; each record's timestamp is an offset from it.
     */
    private long realTime;//实际时间戳 单位(毫秒)
    /**
     * Packets seen since the last clearCache. 0 makes the next packet a header; in the HRV path,
     * indexes 1 to 3 are version packets that are only logged.
     */
    private int packageIndex;//包索引
    /**
     * Group size from header byte 2. EEG uses it directly as a byte count, while waveform, density
     * and step divide it by 8 first, so 16 means two bytes per sample. parseHateVariationList
     * forces it to 21.
     */
    private int bitchBytes;//一次计算需要的字节数据
    /**
     * Window start and end in epoch milliseconds, set by parseHeaderByDensity and copied into the
     * Density result.
     */
    private long densityStartTime;//一段密度开始时间
    private long densityEndTime;//一段密度结束时间
    private int maxStep;
    /**
     * Written only through executor tasks, so setDeviceName takes effect after packets already
     * queued; a later clearCache sets it back to null.
     */
    private String deviceName;
    //心率变异专用
    private int hrvSerialNumber;//血环序列号
    /**
     * Byte 3 of the big header. It bounds how many small records the HRV parsers walk, though a
     * short buffer or a flagged small header can stop them sooner.
     */
    private int hrvInformationCount;//此大档头内包含几笔小笔资料
    /**
     * Bytes 5 to 8 of the big header, little-endian. The HRV parsers require at least this value
     * minus 76 buffered bytes.
     */
    private int hrvInformationBytesToal;//大档的蓝牙封包总长度
    /**
     * Device timer from bytes 9 to 12 of the big header. A small record starting at timer value t
     * is placed (hrvInnerTime - t) seconds before now.
     */
    private int hrvInnerTime;//内部计时器
    private int headerSerialNumber;//大档头序列号
    /**
     * Both lists gain one entry per parsed small record and are cleared only by reset, so records
     * from successive pages accumulate until then.
     */
    private List<HRSmallFileHeadPackage> hrSmallFileHeadPackageList = new ArrayList<>();//心率档头集合
    private List<HRVSmallFileHeadPackage> hrvSmallFileHeadPackageList = new ArrayList<>();//心率变异档头集合
    private Map<String, Long> difTimeMap = new HashMap<>();

    public HardDiskDataParser() {
        headerSerialNumber = VersionConvertUtil.getVersionId("1.2.d");
    }


    public void setOnDataResultListener(OnDataResultListener onDataResultListener) {
        this.onDataResultListener = onDataResultListener;
    }

    /**
     * Compared with the version id of "1.2.e" in parseHRVHateList to decide how bytes 5 and 6 of
     * each small header are split.
     */
    public void setHrvSerialNumber(int hrvSerialNumber) {
        this.hrvSerialNumber = hrvSerialNumber;
    }

    /**
     * Assigned directly rather than through the executor. The header parsers read it when
     * converting small time values, so it must be set before the header packet's task runs.
     */
    public void setDeviceTimeStamp(long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    /**
     * Reads a field that executor tasks write, so it reflects only tasks that have already run.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * parser, and every listener call runs there. what codes 1 to 10 map one-to-one to the
     * listener methods; msg.obj holds the result, or a Boolean for 9 and 10.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (onDataResultListener != null) {
                switch (msg.what) {
                    case 1:
                        onDataResultListener.onHateList((HateData) msg.obj);
                        break;
                    case 2:
                        onDataResultListener.onNorWaveformList((List<NorWaveform>) msg.obj);
                        break;
                    case 3:
                        onDataResultListener.onUnNorWaveformList((List<UnNorWaveform>) msg.obj);
                        break;
                    case 4:
                        onDataResultListener.onHateVariationList((List<HateVariation>) msg.obj);
                        break;
                    case 5:
                        onDataResultListener.onDensity((Density) msg.obj);
                        break;
                    case 6:
                        onDataResultListener.onStepList((List<Step>) msg.obj);
                        break;
                    case 7:
                        onDataResultListener.onBrainWaveList((List<BrainWave>) msg.obj);
                        break;
                    case 8:
                        onDataResultListener.onTempList((List<Temperature>) msg.obj);
                        break;
                    case 9:
                        // The HRV parsers send true when they stopped at a flagged small header
                        // and false after walking all records.
                        boolean isFinished = (boolean) msg.obj;
                        onDataResultListener.onHRVHRList(isFinished);
                        break;
                    case 10:
                        boolean isFinishedHateVariation = (boolean) msg.obj;
                        onDataResultListener.onHRVHateVariationList(isFinishedHateVariation);
                        break;
                    default:
                        break;
                }
                // Runs after every delivered result, so the next page's records carry the next
                // page number. The parser tasks only read curPage.
                ++curPage;
            }
        }
    };

    /**
     * A single worker thread runs packet tasks, clearCache, reset and setDeviceName one at a time,
     * in submission order. That ordering is what lets page state live in plain fields.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * synchronized covers only the submission; parsing happens later on the executor. The expected
     * order per page is one header, any number of data packets, "*end#", then clearCache before
     * the next header.
     */
    public synchronized void addData(final byte[] data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Decodes with the platform default charset only to test for the terminator; any
                // packet whose bytes spell "*end#" ends the page.
                String str = new String(data);
                if (str.equals("*end#")) {//结束命令
                    // HRV_HATE and HRV_HATE_VARIATION have no case here, so an end packet after
                    // such a header posts nothing.
                    switch (currentInstruction) {
                        case HATE:
                            parseHateList();
                            break;
                        case NOR_WAREFORM:
                            parseNorWaveformList();
                            break;
                        case UN_NOR_WAREFORM:
                            parseUnNorWaveformList();
                            break;
                        case HATE_VARIATION:
                            parseHateVariationList();
                            break;
                        case DENSITY:
                            parseDensityList();
                            break;
                        case STEP:
                            parseStepList();
                            break;
                        case EEG:
                            parseEEGList();
                            break;
                        case TEMP:
                            parseTempList();
                            break;
                    }
                } else {
                    if (packageIndex == 0) {//初始化数据
                        // now is kept from the first header until clearCache resets it. Time
                        // conversion therefore uses when receiving began, not when this header
                        // arrived.
                        if (now < 0) {
                            now = System.currentTimeMillis();
                        }
                        // For an unknown type byte the exception is thrown before packageIndex
                        // advances, so the next packet is again taken as a header. The exception
                        // surfaces on the executor thread, not to the caller of addData.
                        currentInstruction = getType(data);
                        if (null == currentInstruction) {
                            throw new IllegalArgumentException("data type is not null" + Arrays.toString(data));
                        }
                        BleLog.d("档头数据:" + Arrays.toString(data));
                        switch (currentInstruction) {
                            case HATE:
                            case NOR_WAREFORM:
                            case UN_NOR_WAREFORM:
                            case HATE_VARIATION:
                            case EEG:
                            case TEMP:
                                // These six types share the 20-byte header layout; density and
                                // step use four extra header bytes for a second 32-bit field.
                                parseHeader(data);
                                break;
                            case DENSITY:
                                parseHeaderByDensity(data);
                                break;
                            case STEP:
                                parseHeaderByStep(data);
                                break;
                        }
                    } else {
                        int len = data.length;
                        // Starts at 1 because byte 0 of a data packet is not payload; for example,
                        // a 20-byte packet adds 19 bytes.
                        for (int i = 1; i < len; i++) {
                            byteList.add(data[i]);
                        }
                    }
                    ++packageIndex;
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Running byte and packet totals for the HRV path. They are used only in log output and zeroed
     * at each "*end#".
     */
    int count = 0;
    int bit = 0;

    /**
     * Queues work like addData, but for the HRV big-file format: a big header, three version
     * packets, payload packets, then "*end#". Unlike addData it is not synchronized, and it resets
     * now on every header.
     */
    public void addDataOnlyHRV(final byte[] data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String str = new String(data);
                if (str.equals("*end#")) {//结束命令
                    BleLog.d("接收结束命令数据:" + Arrays.toString(data));
                    BleLog.d("共收到" + count + "个字节");
                    BleLog.d("共收到几笔:" + bit);
                    int i = count - bit;
                    BleLog.d("真实长度:" + i);
                    count = 0;
                    bit = 0;
                    // Only the two HRV types are handled; any other instruction posts nothing
                    // here.
                    switch (currentInstruction) {
                        case HRV_HATE:
                            parseHRVHateList();
                            break;
                        case HRV_HATE_VARIATION:
                            parseHRVHateVariationList();
                            break;
                    }
                } else {
                    count += data.length;
                    bit++;
                    if (packageIndex == 0) {//初始化数据
                        // Overwritten on each big header, unlike addData, which keeps the first
                        // value.
                        now = System.currentTimeMillis();
                        // The type comes from byte 4, the record-type byte, not from byte 1 as in
                        // getType.
                        currentInstruction = getHRVType(data);
                        if (null == currentInstruction) {
                            throw new IllegalArgumentException("data type is not null" + Arrays.toString(data));
                        }
                        BleLog.d("接收大档头数据:" + Arrays.toString(data));
                        switch (currentInstruction) {
                            case HRV_HATE:
                            case HRV_HATE_VARIATION:
                                BleLog.d("currentInstruction=" + currentInstruction.getInstructionName());
                                // Big-header layout: byte 1 total records, 2 start position, 3
                                // records in this file, 4 type, 5 to 8 length, 9 to 12 timer. Only
                                // bytes 3, 5 to 8 and 9 to 12 are kept; the rest are only logged.
                                int totalLength = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(data[1]));//小笔资料总笔数
                                BleLog.d("小笔资料总笔数=" + totalLength);
                                int dataStartPosition = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(data[2]));//小笔数据开始位置
                                BleLog.d("小笔数据开始位置=" + dataStartPosition);
                                hrvInformationCount = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(data[3]));//此大文件内包含几笔小笔资料
                                BleLog.d("此大文件内包含几笔小笔资料=" + hrvInformationCount);
                                int typeRecord = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(data[4]));//记录类型
                                BleLog.d("记录类型=" + typeRecord);
                                String letter_0 = BinaryConversionUtils.byteToHex(data[5]);
                                String letter_1 = BinaryConversionUtils.byteToHex(data[6]);
                                String letter_2 = BinaryConversionUtils.byteToHex(data[7]);
                                String letter_3 = BinaryConversionUtils.byteToHex(data[8]);
                                // The hex strings are joined highest byte first, so bytes 5 to 8
                                // are little-endian; for example, 0x2C,0x01,0x00,0x00 gives
                                // "0000012C" = 300.
                                hrvInformationBytesToal = BinaryConversionUtils.hexStrToInt(letter_3 + letter_2 + letter_1 + letter_0);//蓝牙封包总长度
                                BleLog.d("蓝牙封包长度=" + hrvInformationBytesToal);
                                String letterCF_0 = BinaryConversionUtils.byteToHex(data[9]);
                                String letterCF_1 = BinaryConversionUtils.byteToHex(data[10]);
                                String letterCF_2 = BinaryConversionUtils.byteToHex(data[11]);
                                String letterCF_3 = BinaryConversionUtils.byteToHex(data[12]);
                                hrvInnerTime = BinaryConversionUtils.hexStrToInt(letterCF_3 + letterCF_2 + letterCF_1 + letterCF_0);//内部计时器
                                BleLog.d("内部计时器=" + hrvInnerTime);
                                break;
                        }
                    } else {
                        // Packets 1 to 3 hold version data and are only logged. Payload starts at
                        // packet index 4, and each payload packet again drops its first byte.
                        if (packageIndex == 1) {
                            BleLog.d("接收硬件版本数据:" + Arrays.toString(data));
                        } else if (packageIndex == 2) {
                            BleLog.d("接收韧体版本数据:" + Arrays.toString(data));
                        } else if (packageIndex == 3) {
                            BleLog.d("接收软件版本数据:" + Arrays.toString(data));
                        } else {
                            BleLog.d("接收封包数据:" + Arrays.toString(data));
                            int len = data.length;
                            for (int i = 1; i < len; i++) {
                                byteList.add(data[i]);
                            }
                        }
                    }
                    ++packageIndex;
                }
            }
        };
        executor.execute(runnable);

    }


    /**
     * Returns the parser's own list, which HRV parsing appends to on the executor thread and reset
     * clears. An onHRVHateVariationList callback signals that a page has been added.
     */
    public List<HRVSmallFileHeadPackage> getHeaderHateVariationList() {
        return hrvSmallFileHeadPackageList;
    }

    /**
     * Same live list behavior as above, for heart-rate records; onHRVHRList signals each added
     * page.
     */
    public List<HRSmallFileHeadPackage> getHeaderHateList() {
        return hrSmallFileHeadPackageList;
    }

    /**
     * 通过标记获取数据类型
     */
    private Instruction getType(byte[] bytes) {
        // Maps header byte 1 to a type: 0 and 128 give HATE, 3 NOR_WAREFORM, 5 UN_NOR_WAREFORM, 64
        // HATE_VARIATION, 65 and 66 EEG, 81 TEMP, 16 DENSITY, 17 STEP. Any other value returns
        // null.
        int state = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[1]));
        switch (state) {
            case 128:
            case 0:
                return Instruction.HATE;
            case 3:
                return Instruction.NOR_WAREFORM;
            case 5:
                return Instruction.UN_NOR_WAREFORM;
            case 65:
            case 66:
                return Instruction.EEG;
            case 64:
                return Instruction.HATE_VARIATION;
            case 81:
                return Instruction.TEMP;
            case 16:
                return Instruction.DENSITY;
            case 17:
                return Instruction.STEP;
        }
        return null;
    }


    private Instruction getHRVType(byte[] bytes) {
        // Byte 4 of the big header: 0, 14 and 128 give HRV_HATE, 64 gives HRV_HATE_VARIATION, and
        // anything else gives null.
        int type = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[4]));
        switch (type) {
            case 128:
            case 14:
            case 0:
                return Instruction.HRV_HATE;
            case 64:
                return Instruction.HRV_HATE_VARIATION;
        }
        return null;
    }

    /**
     * 解析心率心率变异档头信息
     */
    private void parseHeader(byte[] bytes) {
        // Layout: byte 1 dataType, 2 group size, 3 to 5 total length, 6 and 7 interval, 8 to 11
        // start time, 12 to 19 the first eight payload bytes. A packet shorter than 20 bytes
        // throws ArrayIndexOutOfBoundsException.
        BleLog.d("pageIndex:" + packageIndex);
        BleLog.d("header Package:" + Arrays.toString(bytes));
        dataType = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[1]));
        bitchBytes = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[2]));
        String letter_0 = BinaryConversionUtils.byteToHex(bytes[3]);
        String letter_1 = BinaryConversionUtils.byteToHex(bytes[4]);
        String letter_2 = BinaryConversionUtils.byteToHex(bytes[5]);
        // Example: bytes 3 to 5 = 0x2B,0x01,0x00 join to "00012B" = 299, leaving 288 after
        // subtracting 11.
        dataLength = BinaryConversionUtils.hexStrToInt(letter_2 + letter_1 + letter_0) - 11;
        String letter_3 = BinaryConversionUtils.byteToHex(bytes[6]);
        String letter_4 = BinaryConversionUtils.byteToHex(bytes[7]);
        interval = BinaryConversionUtils.hexStrToInt(letter_4 + letter_3);
        String letter_5 = BinaryConversionUtils.byteToHex(bytes[8]);
        String letter_6 = BinaryConversionUtils.byteToHex(bytes[9]);
        String letter_7 = BinaryConversionUtils.byteToHex(bytes[10]);
        String letter_8 = BinaryConversionUtils.byteToHex(bytes[11]);
        referenceTime = BinaryConversionUtils.hexStrToLong(letter_8 + letter_7 + letter_6 + letter_5);
        // Example: deviceTimeStamp 5000 and referenceTime 4400 give realTime = now - 600000, ten
        // minutes before receiving began.
        if (referenceTime < 100000000L) {//较小的值为设备内部计时，按设备时间戳换算
            realTime = now - (deviceTimeStamp - referenceTime) * 1000;
        } else {
            // Example: a reference value of 1 becomes (1 + 946684800) * 1000 = 946684801000 ms.
            realTime = (referenceTime + 946684800L) * 1000L;//设备时间从2000年开始，转换为1970年起的时间戳
        }
        // These eight bytes are payload carried in the header, so they sit at the front of
        // byteList, ahead of every later packet.
        byte[] indication = new byte[8];
        System.arraycopy(bytes, 12, indication, 0, indication.length);
        for (byte aByte : indication) {
            byteList.add(aByte);
        }
    }


    /**
     * 解析密度时间戳
     */
    private void parseHeaderByDensity(byte[] bytes) {
        // Density header: bytes 8 to 11 hold the start and 12 to 15 the end, with payload from
        // byte 16, so the packet needs at least 20 bytes. dataType is not read here.
        bitchBytes = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[2]));
        String letter_0 = BinaryConversionUtils.byteToHex(bytes[3]);
        String letter_1 = BinaryConversionUtils.byteToHex(bytes[4]);
        String letter_2 = BinaryConversionUtils.byteToHex(bytes[5]);
        dataLength = BinaryConversionUtils.hexStrToInt(letter_2 + letter_1 + letter_0) - 15;
        String letter_3 = BinaryConversionUtils.byteToHex(bytes[6]);
        String letter_4 = BinaryConversionUtils.byteToHex(bytes[7]);
        interval = BinaryConversionUtils.hexStrToInt(letter_4 + letter_3);
        String letter_5 = BinaryConversionUtils.byteToHex(bytes[8]);
        String letter_6 = BinaryConversionUtils.byteToHex(bytes[9]);
        String letter_7 = BinaryConversionUtils.byteToHex(bytes[10]);
        String letter_8 = BinaryConversionUtils.byteToHex(bytes[11]);
        densityStartTime = BinaryConversionUtils.hexStrToLong(letter_8 + letter_7 + letter_6 + letter_5);
        String letter_9 = BinaryConversionUtils.byteToHex(bytes[12]);
        String letter_10 = BinaryConversionUtils.byteToHex(bytes[13]);
        String letter_11 = BinaryConversionUtils.byteToHex(bytes[14]);
        String letter_12 = BinaryConversionUtils.byteToHex(bytes[15]);
        densityEndTime = BinaryConversionUtils.hexStrToLong(letter_12 + letter_11 + letter_10 + letter_9);
        // Both ends are converted by a test on the start value alone, so they always share one
        // clock rule.
        if (densityStartTime < 100000000L) {//较小的值为设备内部计时，按设备时间戳换算
            densityStartTime = now - (deviceTimeStamp - densityStartTime) * 1000;
            densityEndTime = now - (deviceTimeStamp - densityEndTime) * 1000;
        } else {
            densityStartTime = (densityStartTime + 946684800L) * 1000L;
            densityEndTime = (densityEndTime + 946684800L) * 1000L;
        }
        // Only four payload bytes fit after this longer header.
        byte[] indication = new byte[4];
        System.arraycopy(bytes, 16, indication, 0, indication.length);
        for (byte aByte : indication) {
            byteList.add(aByte);
        }
    }


    /**
     * 解析steps档头
     */
    private void parseHeaderByStep(byte[] bytes) {
        // Same layout as the density header up to byte 11; bytes 12 to 15 hold maxStep instead of
        // an end time.
        bitchBytes = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[2]));
        String letter_0 = BinaryConversionUtils.byteToHex(bytes[3]);
        String letter_1 = BinaryConversionUtils.byteToHex(bytes[4]);
        String letter_2 = BinaryConversionUtils.byteToHex(bytes[5]);
        dataLength = BinaryConversionUtils.hexStrToInt(letter_2 + letter_1 + letter_0) - 15;
        String letter_3 = BinaryConversionUtils.byteToHex(bytes[6]);
        String letter_4 = BinaryConversionUtils.byteToHex(bytes[7]);
        interval = BinaryConversionUtils.hexStrToInt(letter_4 + letter_3);
        String letter_5 = BinaryConversionUtils.byteToHex(bytes[8]);
        String letter_6 = BinaryConversionUtils.byteToHex(bytes[9]);
        String letter_7 = BinaryConversionUtils.byteToHex(bytes[10]);
        String letter_8 = BinaryConversionUtils.byteToHex(bytes[11]);
        referenceTime = BinaryConversionUtils.hexStrToLong(letter_8 + letter_7 + letter_6 + letter_5);
        if (referenceTime < 100000000L) {//较小的值为设备内部计时，按设备时间戳换算
            realTime = now - (deviceTimeStamp - referenceTime) * 1000;
        } else {
            realTime = (referenceTime + 946684800L) * 1000L;//设备时间从2000年开始，转换为1970年起的时间戳
        }
        String letterCF_9 = BinaryConversionUtils.byteToHex(bytes[12]);
        String letterCF_10 = BinaryConversionUtils.byteToHex(bytes[13]);
        String letterCF_11 = BinaryConversionUtils.byteToHex(bytes[14]);
        String letterCF_12 = BinaryConversionUtils.byteToHex(bytes[15]);
        maxStep = BinaryConversionUtils.hexStrToInt(letterCF_12 + letterCF_11 + letterCF_10 + letterCF_9);
        byte[] indication = new byte[4];
        System.arraycopy(bytes, 16, indication, 0, indication.length);
        for (byte aByte : indication) {
            byteList.add(aByte);
        }
    }

    /**
     * 重置解析状态及所有缓存
     * Like clearCache, it runs on the executor after the packets already queued.
     */
    public void reset() {
        // This task is queued just ahead of the clearCache task, so the two run back to back in
        // that order. Neither one clears deviceTimeStamp, hrvSerialNumber or hrvInnerTime.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                interval = 0;
                currentInstruction = null;
                curPage = 0;
                hrSmallFileHeadPackageList.clear();
                hrvSmallFileHeadPackageList.clear();
            }
        });
        clearCache();
    }

    /**
     * 清除当前缓存数据
     */
    public void clearCache() {
        // Must run between pages. Setting packageIndex back to 0 makes the next packet a header,
        // and now returns to -1 so addData records a fresh receive time. The HRV lists, curPage
        // and interval are left unchanged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bitchBytes = 0;
                referenceTime = 0L;
                realTime = 0L;
                dataLength = 0;
                packageIndex = 0;
                dataType = 0;
                byteList.clear();
                hrvInformationCount = 0;
                hrvInformationBytesToal = 0;
                now = -1L;
                deviceName = null;
            }
        });
    }

    public void setDeviceName(final String deviceName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HardDiskDataParser.this.deviceName = deviceName;
            }
        });
    }

    /**
     * Clamps the header-declared length to 0..available so the array copies stay inside the
     * buffer; (300, 288) gives 288 and (-5, 288) gives 0.
     */
    private static int boundedLength(int length, int available) {
        return Math.max(0, Math.min(length, available));
    }

    /**
     * Reads one unsigned byte per reading: the first at realTime, each next one interval * 1000 ms
     * later.
     */
    private void parseTempList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        List<Temperature> list = new ArrayList<>();
        for (int i = 0; i < dataLength; i++) {
            int temp = dataBytes[i];
            // Java bytes are signed; adding 256 restores the 0 to 255 range, so -56 becomes 200.
            if (temp < 0) {
                temp = temp + 256;
            }
            long realTime_ = realTime + (i * interval * 1000);
            Temperature temperature = new Temperature();
            temperature.setTemp(temp);
            temperature.setTimestamp(realTime_);
            temperature.setPage(curPage);
            list.add(temperature);
        }
        // With a non-negative interval the timestamps already ascend, and Collections.sort is
        // stable, so this order is kept.
        Collections.sort(list, new Comparator<Temperature>() {
            @Override
            public int compare(Temperature o1, Temperature o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        Message message = handler.obtainMessage(8, list);
        handler.sendMessage(message);
    }

    /**
     * Cuts the payload into groups of bitchBytes bytes and decodes each with parseBrainWave, which
     * reads 22 bytes; group sizes under 22 give an empty list. Bytes short of a full group are
     * dropped, so 100 bytes in 22-byte groups give 4 waves with 12 bytes left over.
     */
    private void parseEEGList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        List<BrainWave> list = new ArrayList<>();
        int count = bitchBytes < 22 ? 0 : dataLength / bitchBytes;
        for (int i = 0; i < count; i++) {
            Byte[] package_ = new Byte[bitchBytes];
            System.arraycopy(dataBytes, i * bitchBytes, package_, 0, bitchBytes);
            BrainWave wave = parseBrainWave(package_);
            // Unlike the other parsers, interval is added here without being multiplied by 1000.
            long timestamp = realTime + (interval * i);
            wave.setTimestamp(timestamp);
            wave.setPage(curPage);
            list.add(wave);
        }
        Message message = handler.obtainMessage(7, list);
        handler.sendMessage(message);
    }

    /**
     * One unsigned byte per sample, wrapped in HateData for onHateList.
     */
    private void parseHateList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        List<Hate> list = new ArrayList<>();
        // Example: payload [70, 72, 75] gives 75 at realTime, 72 one interval later and 70 two
        // intervals later.
        if (dataType == 0) {//倒序存储，最后一个字节为最早的数据
            for (int i = dataLength - 1, j = 0; i >= 0; i--, j++) {
                int hate = dataBytes[i];
                if (hate < 0) {
                    hate = hate + 256;
                }
                long realTime_ = realTime + (j * interval * 1000);
                Hate hateEntity = new Hate();
                hateEntity.setHate(hate);
                hateEntity.setTimestamp(realTime_);
                hateEntity.setPage(curPage);
                list.add(hateEntity);
            }
        } else {
            for (int i = 0; i < dataLength; i++) {
                int hate = dataBytes[i];
                if (hate < 0) {
                    hate = hate + 256;
                }
                long realTime_ = realTime + (i * interval * 1000);
                Hate hateEntity = new Hate();
                hateEntity.setHate(hate);
                hateEntity.setTimestamp(realTime_);
                hateEntity.setPage(curPage);
                list.add(hateEntity);
            }
        }
        Collections.sort(list, new Comparator<Hate>() {
            @Override
            public int compare(Hate o1, Hate o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        HateData hateData = new HateData();
        hateData.setmList(list);
        Message message = handler.obtainMessage(1, hateData);
        handler.sendMessage(message);
    }

    /**
     * Each sample spans bitchBytes / 8 bytes, but only the first two are read, as a signed 16-bit
     * little-endian value. Samples under 2 bytes give an empty list.
     */
    private void parseNorWaveformList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        int byteLen = bitchBytes / 8;
        int count = byteLen < 2 ? 0 : dataLength / byteLen;
        List<NorWaveform> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Byte[] bytesre = new Byte[byteLen];
            System.arraycopy(dataBytes, byteLen * i, bytesre, 0, byteLen);
            int dH = bytesre[1] < 0 ? bytesre[1] + 256 : bytesre[1];
            int dL = bytesre[0] < 0 ? bytesre[0] + 256 : bytesre[0];
            int sd = dH * 256 + dL;
            if (sd >= 32768) {//大于等于2^15 减去 2^16 即是负数
                sd -= 65536;
            }
            // Example: bytes 0x00,0x80 give 32768, which becomes -32768, and -32768 * 1.2 / 32768
            // / 74.85 * 1000 is about -16.03.
            double vol = sd * 1.2 / 32768 / 74.85 * 1000;
            // Every sample gets the same realTime, so the stable sort leaves them in received
            // order.
            long timestamp = realTime;
            NorWaveform norWaveform = new NorWaveform();
            norWaveform.setData(vol);
            norWaveform.setTimestamp(timestamp);
            norWaveform.setPage(curPage);
            list.add(norWaveform);
        }
        Collections.sort(list, new Comparator<NorWaveform>() {
            @Override
            public int compare(NorWaveform o1, NorWaveform o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        Message message = handler.obtainMessage(2, list);
        handler.sendMessage(message);
    }

    /**
     * Decodes exactly like parseNorWaveformList, but builds UnNorWaveform records and sends them
     * with what 3.
     */
    private void parseUnNorWaveformList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        int byteLen = bitchBytes / 8;
        int count = byteLen < 2 ? 0 : dataLength / byteLen;
        List<UnNorWaveform> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Byte[] bytesre = new Byte[byteLen];
            System.arraycopy(dataBytes, byteLen * i, bytesre, 0, byteLen);
            int dH = bytesre[1] < 0 ? bytesre[1] + 256 : bytesre[1];
            int dL = bytesre[0] < 0 ? bytesre[0] + 256 : bytesre[0];
            int sd = dH * 256 + dL;
            if (sd >= 32768) {//大于等于2^15 减去 2^16 即是负数
                sd -= 65536;
            }
            double vol = sd * 1.2 / 32768 / 74.85 * 1000;
            long timestamp = realTime;
            UnNorWaveform norWaveform = new UnNorWaveform();
            norWaveform.setData(vol);
            norWaveform.setPage(curPage);
            norWaveform.setTimestamp(timestamp);
            list.add(norWaveform);
        }
        Collections.sort(list, new Comparator<UnNorWaveform>() {
            @Override
            public int compare(UnNorWaveform o1, UnNorWaveform o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        Message message = handler.obtainMessage(3, list);
        handler.sendMessage(message);
    }


    /**
     * Reads groups of bitchBytes / 8 bytes as 16-bit little-endian counts into one Density, which
     * also carries the converted window bounds.
     */
    private void parseDensityList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes_1 = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes_1, 0, dataLength);
        int byteLen = bitchBytes / 8;
        int count = byteLen < 2 ? 0 : dataLength / byteLen;
        Density density = new Density();
        density.setStartTime(densityStartTime);
        density.setEndTime(densityEndTime);
        for (int i = 0; i < count; i++) {
            Byte[] bytesre = new Byte[byteLen];
            System.arraycopy(dataBytes_1, byteLen * i, bytesre, 0, byteLen);
            String letter_13 = BinaryConversionUtils.byteToHex(bytesre[0]);
            String letter_14 = BinaryConversionUtils.byteToHex(bytesre[1]);
            int realData = BinaryConversionUtils.hexStrToInt(letter_14 + letter_13);
            String key;
            // The label depends only on position: index 0 and index 96 get fixed labels, and every
            // other index gets one built from i + 96.
            if (i == 0) {
                key = 40 + "-" + 96 + "bpm总个数(秒)";
            } else if (i == 96) {
                key = "运动密度每1秒Counter 一次";
            } else {
                key = (i + 96 + "190 bpm总个数(秒)");
            }
            density.add(realData, key);
        }
        density.setPage(curPage);
        Message message = handler.obtainMessage(5, density);
        handler.sendMessage(message);
    }

    /**
     * The count is dataLength divided by bitchBytes / 8, and step i is the unsigned byte at index
     * i. With bitchBytes 8 that is one step per payload byte, spaced interval * 1000 ms apart.
     */
    private void parseStepList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes, 0, dataLength);
        int byteLen = bitchBytes / 8;
        int count = byteLen < 1 ? 0 : dataLength / byteLen;
        List<Step> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int step = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex((dataBytes[i])));
            Step s = new Step();
            long timestamp = realTime + (i * interval * 1000);
            s.setStep(step);
            s.setTimestamp(timestamp);
            s.setPage(curPage);
            list.add(s);
        }
        Collections.sort(list, new Comparator<Step>() {
            @Override
            public int compare(Step o1, Step o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        Message message = handler.obtainMessage(6, list);
        handler.sendMessage(message);
    }

    /**
     * 解析HRV心率，每笔小档占 1211 字节，其中前 11 字节为小档头
     */
    private void parseHRVHateList() {
        // Walks hrvInformationCount small records laid end to end at 1211-byte strides in
        // byteList. Each record's 11-byte header gives its start, interval and length, and each
        // record becomes one HRSmallFileHeadPackage. A finished walk ends with what 9 and false.
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        // The buffer must hold at least the big header's total minus 76 bytes; otherwise the task
        // throws and no message is posted.
        int packageLength = hrvInformationBytesToal - 76;
        BleLog.d("共收集到" + bytes.length + "个字节");
        if (byteList.size() < packageLength) {
            throw new IllegalArgumentException("接收到的小笔资料总长度小于大档头给定的值");
        }
        int everyDataCount = 1211;
        for (int i = 0; i < hrvInformationCount; i++) {
            Byte[] dataBytes = new Byte[11];
            int headCount = everyDataCount * i;
            // A record whose 11-byte header would run past the buffer ends the walk; records
            // already built stay in the list.
            if (headCount + dataBytes.length > bytes.length) {
                break;
            }
            System.arraycopy(bytes, headCount, dataBytes, 0, dataBytes.length);
            BleLog.d("当前第" + (i + 1) + "小档头封包起始位置：" + headCount);
            BleLog.d("档头封包：" + Arrays.toString(dataBytes));

            // Byte 10 is the top byte of the start time. When its high bit is set, parsing stops
            // at once with what 9 and true, and the closing false message is not sent.
            if (dataBytes[10] < 0) {
                Message message = handler.obtainMessage(9);
                message.obj = true;
                handler.sendMessage(message);
                return;
            }
            //开始时间
            String letterCF_11 = BinaryConversionUtils.byteToHex(dataBytes[7]);
            String letterCF_12 = BinaryConversionUtils.byteToHex(dataBytes[8]);
            String letterCF_13 = BinaryConversionUtils.byteToHex(dataBytes[9]);
            String letterCF_14 = BinaryConversionUtils.byteToHex(dataBytes[10]);
            // Bytes 7 to 10 little-endian, a reading on the same device timer as hrvInnerTime.
            long referenceTime = BinaryConversionUtils.hexStrToLong(letterCF_14 + letterCF_13 + letterCF_12 + letterCF_11);

            int arrhythmiaCount = 0;
            // 当血环序列号>=1.2.e时 从 bytes5 6 取出rr间距与心律不整次数
            if (hrvSerialNumber >= VersionConvertUtil.getVersionId("1.2.e")) {
                int rrInterval = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(dataBytes[5]));
                interval = rrInterval;//hr间隔
                arrhythmiaCount = BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(dataBytes[6]));
                BleLog.d("HR数据间隔:" + interval);
                BleLog.d("arrhythmiaCount:" + arrhythmiaCount);
            } else {
                String letter_0 = BinaryConversionUtils.byteToHex(dataBytes[5]);
                String letter_1 = BinaryConversionUtils.byteToHex(dataBytes[6]);
                interval = BinaryConversionUtils.hexStrToInt(letter_1 + letter_0);//hr间隔
                BleLog.d("HR数据间隔:" + interval);
            }

            String hearRate_5 = BinaryConversionUtils.byteToHex(dataBytes[2]);//该档长度的低位字节
            String letter66 = BinaryConversionUtils.byteToHex(dataBytes[3]);
            String letter67 = BinaryConversionUtils.byteToHex(dataBytes[4]);
            // Example: bytes 2 to 4 = 0xBB,0x04,0x00 give 0x0004BB = 1211; minus 11 leaves 1200
            // readings.
            int hearRateCount = BinaryConversionUtils.hexStrToInt(letter67 + letter66 + hearRate_5) - 11;//该档实际可存的数据个数
            BleLog.d("该档实际上可以存储的HR个数是:" + hearRateCount);
            // Example: hrvInnerTime 9000 and a record start of 8400 place the first reading 600000
            // ms before now.
            long timeStart = now - (hrvInnerTime - referenceTime) * 1000;//hr 起始时间
            List<Hate> list = new ArrayList<>();
            headCount += 11;
            // Clamps so a short final record reads only bytes actually received.
            hearRateCount = Math.min(hearRateCount, bytes.length - headCount);
            for (int j = 0; j < hearRateCount; j++) {
                // Reads from the whole buffer, starting at the first byte after this record's
                // 11-byte header.
                int hate = bytes[j + headCount];
                if (hate < 0) {
                    hate = hate + 256;
                }
                long realTime_ = timeStart + interval * 1000 * j;
                Hate hateEntity = new Hate();
                hateEntity.setHate(hate);
                hateEntity.setTimestamp(realTime_);
                hateEntity.setPage(curPage);
                list.add(hateEntity);
            }

            Collections.sort(list, new Comparator<Hate>() {
                @Override
                public int compare(Hate o1, Hate o2) {
                    return (int) (o1.getTimestamp() - o2.getTimestamp());
                }
            });
            HRSmallFileHeadPackage hrSmallFileHeadPackage = new HRSmallFileHeadPackage();
            hrSmallFileHeadPackage.setHateList(list);
            hrSmallFileHeadPackage.setArrhythmiaCount(arrhythmiaCount);
            hrSmallFileHeadPackageList.add(hrSmallFileHeadPackage);
        }
        Message message = handler.obtainMessage(9);
        message.obj = false;
        handler.sendMessage(message);
    }

    /**
     * 解析HRV心率变异，每笔小档占 1271 字节，其中前 11 字节为小档头，每组变异数据 21 字节
     */
    private void parseHRVHateVariationList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);

        //封包总字节长度
        int packageLength = hrvInformationBytesToal - 76;
        BleLog.d("共收集到" + bytes.length + "个字节");
        // As in parseHRVHateList, a buffer shorter than the big header's total minus 76 throws,
        // and no callback follows.
        if (byteList.size() < packageLength) {
            throw new IllegalArgumentException("接收到的小笔资料总长度小于大档头给定的值");
        }
        // 1271 = 11 header bytes + 60 groups * 21 bytes, which is why the inner loop stops at 60.
        int everyTitleCount = 1271;
        int pageIndex = 0;
        for (int i = 0; i < hrvInformationCount; i++) {
            int headCount = everyTitleCount * i;
            // Counts records from 1 and is used only in log output.
            pageIndex++;
            Byte[] dataBytes = new Byte[11];
            if (headCount + dataBytes.length > bytes.length) {
                break;
            }
            System.arraycopy(bytes, headCount, dataBytes, 0, dataBytes.length);
            BleLog.d("当前第" + pageIndex + "小档头封包起始位置：" + headCount);
            BleLog.d("档头封包：" + Arrays.toString(dataBytes));
            if (dataBytes[10] < 0) {//小档头第11个字节为负数时直接结束并返回true
                Message message = handler.obtainMessage(10);
                message.obj = true;
                handler.sendMessage(message);
                return;
            }
            //开始时间
            String letterCF_11 = BinaryConversionUtils.byteToHex(dataBytes[7]);
            String letterCF_12 = BinaryConversionUtils.byteToHex(dataBytes[8]);
            String letterCF_13 = BinaryConversionUtils.byteToHex(dataBytes[9]);
            String letterCF_14 = BinaryConversionUtils.byteToHex(dataBytes[10]);
            long referenceTime = BinaryConversionUtils.hexStrToLong(letterCF_14 + letterCF_13 + letterCF_12 + letterCF_11);
            //HR间隔
            String letter_0 = BinaryConversionUtils.byteToHex(dataBytes[5]);
            String letter_1 = BinaryConversionUtils.byteToHex(dataBytes[6]);
            // Kept local, unlike in parseHRVHateList, so the interval field is left untouched.
            int hrInterval = BinaryConversionUtils.hexStrToInt(letter_1 + letter_0);//hr间隔
            BleLog.d("HR数据间隔:" + hrInterval);
            //HRV变异个数
            String hearRate_5 = BinaryConversionUtils.byteToHex(dataBytes[2]);
            String letter66 = BinaryConversionUtils.byteToHex(dataBytes[3]);
            String letter67 = BinaryConversionUtils.byteToHex(dataBytes[4]);
            // This length includes the 11 header bytes; 1271 gives (1271 - 11) / 21 = 60 groups,
            // and any length under 32 gives none.
            int hearRateCount = BinaryConversionUtils.hexStrToInt(letter67 + letter66 + hearRate_5);//包长
            BleLog.d("HRV变异心率的长度:" + hearRateCount);
            //计算数据个数
            int hearRateValueCount = (hearRateCount - 11) / 21;
            long timeStart = now - (hrvInnerTime - referenceTime) * 1000;//hrv 起始时间
            BleLog.d("起始时间:" + timeStart);
            List<HateVariation> list = new ArrayList<>();
            int byteCount = 21;
            headCount += 11;
            for (int j = 0; j < 60; j++) {
                // Stops at the header's group count, or when the next 21-byte group would run past
                // the buffer.
                if (j >= hearRateValueCount || headCount + (j + 1) * byteCount > bytes.length) {
                    break;
                }
                Byte[] temp = new Byte[byteCount];
                System.arraycopy(bytes, headCount + (j * byteCount), temp, 0, byteCount);
                HateVariation hateVariation = parseHateVariation(temp);
                // Group j starts hrInterval * 1000 ms after group j - 1.
                long realTime_ = timeStart + hrInterval * 1000 * j;
                hateVariation.setTimestamp(realTime_);
                hateVariation.setPage(curPage);
                list.add(hateVariation);
            }
            Collections.sort(list, new Comparator<HateVariation>() {
                @Override
                public int compare(HateVariation o1, HateVariation o2) {
                    return (int) (o1.getTimestamp() - o2.getTimestamp());
                }
            });
            HRVSmallFileHeadPackage hrSmallFileHeadPackage = new HRVSmallFileHeadPackage();
            hrSmallFileHeadPackage.setHateVariationList(list);
            hrvSmallFileHeadPackageList.add(hrSmallFileHeadPackage);
        }
        Message message = handler.obtainMessage(10);
        message.obj = false;
        handler.sendMessage(message);
    }

    /**
     * Ignores the header's group size and cuts the payload into 21-byte groups for
     * parseHateVariation. Leftover bytes under 21 are dropped.
     */
    private void parseHateVariationList() {
        Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
        dataLength = boundedLength(dataLength, bytes.length);
        Byte[] dataBytes_1 = new Byte[dataLength];
        System.arraycopy(bytes, 0, dataBytes_1, 0, dataLength);
        bitchBytes = 21;
        int len2 = dataLength / bitchBytes;
        List<HateVariation> list = new ArrayList<>();
        for (int i = 0; i < len2; i++) {
            Byte[] temp = new Byte[bitchBytes];
            System.arraycopy(dataBytes_1, i * bitchBytes, temp, 0, bitchBytes);
            HateVariation hateVariation = parseHateVariation(temp);
            long realTime_ = realTime + (i * interval * 1000);
            hateVariation.setTimestamp(realTime_);
            hateVariation.setPage(curPage);
            list.add(hateVariation);
        }
        Collections.sort(list, new Comparator<HateVariation>() {
            @Override
            public int compare(HateVariation o1, HateVariation o2) {
                return (int) (o1.getTimestamp() - o2.getTimestamp());
            }
        });
        Message message = handler.obtainMessage(4, list);
        handler.sendMessage(message);
    }

    /*
     *  初始化一包的心律变异
     *  @param bytes 一包的心律变异
     */
    private HateVariation parseHateVariation(Byte[] bytes) {
        // Decodes one 21-byte group, each field unsigned little-endian: 0-1 mean, 2-3 max and 4-5
        // min RRI, 6-8 SDNN, 9-11 RMSSD, 12-13 NN50, 14 pNN50, 15-17 LFP, 18-20 HFP. The four
        // 3-byte fields are divided by 100.
        HateVariation hateVariation = new HateVariation();

        String letter_0 = BinaryConversionUtils.byteToHex(bytes[0]);
        String letter_1 = BinaryConversionUtils.byteToHex(bytes[1]);
        int avgHearRate = BinaryConversionUtils.hexStrToInt(letter_1 + letter_0);
        hateVariation.setMeanRRI(avgHearRate);//平均RRI

        String letter_2 = BinaryConversionUtils.byteToHex(bytes[2]);
        String letter_3 = BinaryConversionUtils.byteToHex(bytes[3]);
        int maxHearRate = BinaryConversionUtils.hexStrToInt(letter_3 + letter_2);
        hateVariation.setMaxRRI(maxHearRate);//最大RRI

        String letter_4 = BinaryConversionUtils.byteToHex(bytes[4]);
        String letter_5 = BinaryConversionUtils.byteToHex(bytes[5]);
        int minHearRate = BinaryConversionUtils.hexStrToInt(letter_5 + letter_4);
        hateVariation.setMinRRI(minHearRate);//最小RRI

        String letter_6 = BinaryConversionUtils.byteToHex(bytes[6]);
        String letter_7 = BinaryConversionUtils.byteToHex(bytes[7]);
        String letter_8 = BinaryConversionUtils.byteToHex(bytes[8]);
        // Example: bytes 0x10,0x27,0x00 give 0x002710 = 10000, stored as 100.0.
        float realdatafFloat = (BinaryConversionUtils.hexStrToInt(letter_8 + letter_7 + letter_6)) * 1f / 100f;
        hateVariation.setSdnn(realdatafFloat);//sdnn

        String letter_9 = BinaryConversionUtils.byteToHex(bytes[9]);
        String letter_10 = BinaryConversionUtils.byteToHex(bytes[10]);
        String letter_11 = BinaryConversionUtils.byteToHex(bytes[11]);
        float realdatafloat_ = (BinaryConversionUtils.hexStrToInt(letter_11 + letter_10 + letter_9)) * 1f / 100f;
        hateVariation.setRmssd(realdatafloat_);//rMSSD
        String letter_12 = BinaryConversionUtils.byteToHex(bytes[12]);
        String letter_13 = BinaryConversionUtils.byteToHex(bytes[13]);

        int nn50Float = (BinaryConversionUtils.hexStrToInt(letter_13 + letter_12));
        hateVariation.setNn50(nn50Float);//nn50

        // pNN50 is a single byte and is stored unscaled.
        int pNn50Float = (BinaryConversionUtils.hexStrToInt(BinaryConversionUtils.byteToHex(bytes[14])));
        hateVariation.setPnn50(pNn50Float);//pnn50

        String letter_15 = BinaryConversionUtils.byteToHex(bytes[15]);
        String letter_16 = BinaryConversionUtils.byteToHex(bytes[16]);
        String letter_17 = BinaryConversionUtils.byteToHex(bytes[17]);
        float lfpFloat = (BinaryConversionUtils.hexStrToInt(letter_17 + letter_16 + letter_15)) * 1f / 100f;

        hateVariation.setLfp(lfpFloat);//lfp

        String letter_18 = BinaryConversionUtils.byteToHex(bytes[18]);
        String letter_19 = BinaryConversionUtils.byteToHex(bytes[19]);
        String letter_20 = BinaryConversionUtils.byteToHex(bytes[20]);
        float hfpFloat = (BinaryConversionUtils.hexStrToInt(letter_20 + letter_19 + letter_18)) * 1f / 100f;

        hateVariation.setHfp(hfpFloat);//hfp
        return hateVariation;
    }

    /**
     * 解析脑电数据
     */
    private BrainWave parseBrainWave(Byte[] bytes) {
        // Reads eleven 16-bit little-endian values from bytes 0 to 21 in fixed order. The array
        // needs at least 22 entries, which parseEEGList guarantees by skipping smaller groups.
        BrainWave brainWave = new BrainWave();

        String letter_0 = BinaryConversionUtils.byteToHex(bytes[0]);
        String letter_1 = BinaryConversionUtils.byteToHex(bytes[1]);
        brainWave.setDeltaPower(BinaryConversionUtils.hexStrToInt(letter_1 + letter_0));

        String letter_2 = BinaryConversionUtils.byteToHex(bytes[2]);
        String letter_3 = BinaryConversionUtils.byteToHex(bytes[3]);
        brainWave.setThetaPower(BinaryConversionUtils.hexStrToInt(letter_3 + letter_2));

        String letter_4 = BinaryConversionUtils.byteToHex(bytes[4]);
        String letter_5 = BinaryConversionUtils.byteToHex(bytes[5]);
        brainWave.setAlphaLowPower(BinaryConversionUtils.hexStrToInt(letter_5 + letter_4));

        String letter_6 = BinaryConversionUtils.byteToHex(bytes[6]);
        String letter_7 = BinaryConversionUtils.byteToHex(bytes[7]);
        brainWave.setAlphaMidPower(BinaryConversionUtils.hexStrToInt(letter_7 + letter_6));

        String letter_8 = BinaryConversionUtils.byteToHex(bytes[8]);
        String letter_9 = BinaryConversionUtils.byteToHex(bytes[9]);
        brainWave.setAlphaHighPower(BinaryConversionUtils.hexStrToInt(letter_9 + letter_8));

        String letter_10 = BinaryConversionUtils.byteToHex(bytes[10]);
        String letter_11 = BinaryConversionUtils.byteToHex(bytes[11]);
        brainWave.setBetaLowPower(BinaryConversionUtils.hexStrToInt(letter_11 + letter_10));

        String letter_12 = BinaryConversionUtils.byteToHex(bytes[12]);
        String letter_13 = BinaryConversionUtils.byteToHex(bytes[13]);
        brainWave.setBetaMidPower(BinaryConversionUtils.hexStrToInt(letter_13 + letter_12));

        String letter_14 = BinaryConversionUtils.byteToHex(bytes[14]);
        String letter_15 = BinaryConversionUtils.byteToHex(bytes[15]);
        brainWave.setBetaHighPower(BinaryConversionUtils.hexStrToInt(letter_15 + letter_14));

        String letter_16 = BinaryConversionUtils.byteToHex(bytes[16]);
        String letter_17 = BinaryConversionUtils.byteToHex(bytes[17]);
        brainWave.setGammaPower(BinaryConversionUtils.hexStrToInt(letter_17 + letter_16));

        String letter_18 = BinaryConversionUtils.byteToHex(bytes[18]);
        String letter_19 = BinaryConversionUtils.byteToHex(bytes[19]);
        brainWave.setThinking(BinaryConversionUtils.hexStrToInt(letter_19 + letter_18));

        String letter_20 = BinaryConversionUtils.byteToHex(bytes[20]);
        String letter_21 = BinaryConversionUtils.byteToHex(bytes[21]);
        brainWave.setFocus(BinaryConversionUtils.hexStrToInt(letter_21 + letter_20));
        return brainWave;
    }


    /**
     * Every method is invoked from the Handler, on the thread that built the parser. The two HRV
     * methods carry only a finished flag; their records are read from getHeaderHateList and
     * getHeaderHateVariationList.
     */
    public interface OnDataResultListener {
        void onHateList(HateData data);

        void onNorWaveformList(List<NorWaveform> list);

        void onUnNorWaveformList(List<UnNorWaveform> list);

        void onHateVariationList(List<HateVariation> list);

        void onDensity(Density density);

        void onStepList(List<Step> list);

        void onBrainWaveList(List<BrainWave> list);

        void onTempList(List<Temperature> temperatureList);

        /**
         * true means parsing stopped at a small header whose byte 10 had its high bit set; false
         * means every record was walked.
         */
        void onHRVHRList(boolean finished);

        void onHRVHateVariationList(boolean finished);
    }
}
