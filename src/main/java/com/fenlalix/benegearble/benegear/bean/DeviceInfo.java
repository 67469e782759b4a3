/*
 * Mutable holder for one device's identity and version strings: name, MAC, manufacturer, model,
 * serial, hardware and firmware versions. Every field starts null. clear sets all seven back to
 * null so the instance can be reused for another device. clone returns a separate object whose
 * fields refer to the same String instances. toString builds a one-line summary with Chinese
 * labels.
 */
package com.fenlalix.benegearble.benegear.bean;

public class DeviceInfo implements Cloneable {

    private String deviceName;//设备名称
    private String macAddress;//mac地址
    private String manufacturerName;//制造商名称
    private String modelID;//型号
    private String serialID;//序号
    private String hardwareVersion;//硬件版本
    private String firmwareVersion;//固件版本

    /**
     * Must reset all seven fields; a field added later and left out here would carry the previous
     * device's value into the next one.
     */
    public void clear() {
        deviceName = null;
        macAddress = null;
        manufacturerName = null;
        modelID = null;
        serialID = null;
        hardwareVersion = null;
        firmwareVersion = null;
    }

    public void setDeviceName(String deviceNamee) {
        this.deviceName = deviceNamee;
    }

    public void setMacAddress(String macAddress) {

        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public String getSerialID() {
        return serialID;
    }

    public void setSerialID(String serialID) {
        this.serialID = serialID;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * The class implements Cloneable, so super.clone succeeds and returns a shallow copy that
     * shares the immutable String references. Because the method is protected, only code in this
     * package or in subclasses can call it.
     */
    @Override
    protected Object clone() {
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = (DeviceInfo) super.clone();
            deviceInfo.deviceName = deviceName;
            deviceInfo.macAddress = macAddress;
            deviceInfo.manufacturerName = manufacturerName;
            deviceInfo.modelID = modelID;
            deviceInfo.serialID = serialID;
            deviceInfo.firmwareVersion = firmwareVersion;
            deviceInfo.hardwareVersion = hardwareVersion;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // deviceInfo would stay null only if CloneNotSupportedException were thrown, and Cloneable
        // rules that out for this class.
        return deviceInfo;
    }

    @Override
    public String toString() {

        // Null fields print as the text null. The separator before the firmware version is a
        // full-width comma, unlike the others, which matters to anything that splits this string.
        return "设备名称:" + deviceName + ",mac地址:" + macAddress + ",制造商名称:" + manufacturerName + ",型号:" + modelID + ",序号:" + serialID + ",硬件版本:"
                + hardwareVersion + "，固件版本:" + firmwareVersion;
    }
}
