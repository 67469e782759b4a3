/*
 * Decodes a block of waveform samples read from device memory into raw and scaled values and
 * delivers both to an OnReadMemoryDataListener. parse runs the decoding on a single worker thread,
 * so blocks are processed in call order. It then posts the result to a Handler, which calls the
 * listener on the Handler's Looper thread, but only while the device is still connected. NB
 * selects the layout: 16 means nine big-endian 16-bit samples, and any other value means a packed
 * bit stream.
 */
package com.fenlalix.benegearble.benegear.core;

import android.os.Handler;
import android.os.Message;

import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MemoryDataParser {

    private int maxCount;
    private int gain;
    private BaseDevice baseDevice;
    private int NB;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and
     * throws if that thread has none; the parser must be built on a Looper thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // listener is the one passed to the latest parse call, so a block queued earlier is
            // delivered to whichever listener was set last.
            if (listener != null) {
                switch (msg.what) {
                    case 1:
                        // Results for a device that disconnected while decoding are dropped.
                        if (BleManager.getInstance().isConnected(baseDevice.getMac())) {
                            WaveFormDataPacket packet = (WaveFormDataPacket) msg.obj;
                            listener.onRead(packet.getOriginalDATA(), packet.getNewData());
                        }
                        break;
                }
            }
        }
    };
    private OnReadMemoryDataListener listener;
    private Executor executor = Executors.newSingleThreadExecutor();

    public MemoryDataParser(BaseDevice device, int maxCount, int gain, int NB) {
        this.maxCount = maxCount;
        this.gain = gain;
        this.baseDevice = device;
        this.NB = NB;
    }

    public void parse(final byte[] data, OnReadMemoryDataListener listener) {
        this.listener = listener;
        Runnable task = new Runnable() {

            @Override
            public void run() {
                double[] originalDATA;
                double[] newData;
                // 16位数据：每个采样由高低两个字节组成
                if (NB == 16) {
                    originalDATA = new double[9];
                    newData = new double[9];
                    for (int i = 0; i < 9; i++) {
                        // Sample i occupies bytes 2+2i (high) and 3+2i (low), so data needs at
                        // least 20 bytes. For example 0xFF,0xFE gives 255*256+254 = 65534, which
                        // the sign step turns into -2.
                        int lowByte = data[3 + i * 2];
                        int highByte = data[2 + i * 2];
                        if (highByte < 0) {
                            highByte = highByte + 256;
                        }
                        if (lowByte < 0) {
                            lowByte = lowByte + 256;
                        }
                        int res = highByte * 256 + lowByte;
                        if (res >= 32768) {
                            res = res - 65536;
                        }
                        originalDATA[i] = res;
                        // For res 32767 this gives 32767*1.2/32768/74.85*1000 ≈ 16.03.
                        newData[i] = originalDATA[i] * 1.2 / 32768.0 / 74.85 * 1000;
                    }
                } else {
                    StringBuilder content = new StringBuilder();
                    // Bytes from index 2 are concatenated as zero-padded 8-bit binary strings, so
                    // 7 payload bytes give 56 bits.
                    for (int i = 2, length = data.length; i < length; i++) {
                        int c = data[i];
                        if (c < 0) {
                            c = c + 256;
                        }
                        String binaryString = Integer.toBinaryString(c);
                        int len = binaryString.length();
                        if (len != 8) {
                            for (int d = 0; d < 8 - len; d++) {
                                content.append("0");
                            }
                        }
                        content.append(binaryString);
                    }
                    // The count uses NB while each field read below is 14 bits wide; with NB 14,
                    // 56 bits yield 4 samples.
                    int dataRealCount = content.toString().length() / NB;
                    originalDATA = new double[dataRealCount];
                    newData = new double[dataRealCount];
                    for (int i = 0; i < dataRealCount; i++) {
                        // 每个采样取14位，按14位补码处理正负
                        int dd = Integer.parseInt(content.substring(i * 14, 14 * (i + 1)), 2);
                        // 14-bit two's complement: 16383 becomes -1 and 8192 becomes -8192. With
                        // gain 1 and NB 14, dd -1 then scales to -2.2/16384 ≈ -0.000134.
                        if (dd >= 8192){
                            dd -= 16384;
                        }
                        // 原有数据
                        originalDATA[i] = dd;

                        //算法是：1/增益*（2.2/（2的NB次方））*dd
                        newData[i] = (1.0f / gain) * (2.2 / Math.pow(2d, NB)) * originalDATA[i];
                    }
                }
                // handleMessage acts only on code 1, the code this message is sent with.
                WaveFormDataPacket packet = new WaveFormDataPacket(originalDATA, newData);
                Message msg = handler.obtainMessage(1, packet);
                handler.sendMessage(msg);
            }
        };
        executor.execute(task);
    }

    private static class WaveFormDataPacket {

        private double[] originalDATA;

        private double[] newData;

        public WaveFormDataPacket(double[] originalDATA, double[] newData) {
            this.originalDATA = originalDATA;
            this.newData = newData;

        }

        public double[] getOriginalDATA() {
            return originalDATA;
        }

        public double[] getNewData() {
            return newData;
        }
    }
}
