/*
 * Supported device models, each paired with an id string that can differ from the constant name,
 * e.g. ECGPlus gives "ECG+" and UA_FP gives "UA FP".
 */
package com.fenlalix.benegearble.benegear.bean;

public enum BenegearDeviceType {
    ECG125("ECG125"), ECGPlus("ECG+"), EEG("EEG"), HRV("HRV"), TEMP("TEMP"),
    EMG("EMG"), UA_FP("UA FP"), UA_FP3("UA FP3");
    private String id;

    BenegearDeviceType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

}
