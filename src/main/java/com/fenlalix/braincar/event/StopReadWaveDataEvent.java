package com.fenlalix.braincar.event;

/**
 * 停止读取脑电波信号
 */

public class StopReadWaveDataEvent {
}
