/*
 * Pairs each data kind with a command string framed by * and #. The data names are not unique:
 * HRV_HATE reuses "hate" and HRV_HATE_VARIATION reuses "hate_variation", so a lookup by
 * getDataName alone can match more than one constant.
 */
package com.fenlalix.benegearble.benegear.bean;

public enum Instruction {
    HATE("hate", "*hr_read#"),
    NOR_WAREFORM("nor_wareform", "*nw_read#"),
    UN_NOR_WAREFORM("un_nor_wareform", "*anw_read#"),
    DENSITY("density", "*ei_read#"),
    HATE_VARIATION("hate_variation", "*hrv_read#"),
    STEP("step", "*step_read#"),
    EEG("eeg", "*eeg_read#"),
    TEMP("temp", "*temp_read#"),
    GW("gw", "*gw_read#"),
    HRV_HATE("hate", "*srd=0x01#"),
    HRV_HATE_VARIATION("hate_variation","*srd=0x02#"),
    HRV_ALL("hrv_all","*srd=0x03#");
    private String instructionName;
    private String dataName;

    /**
     * The arguments run data name first and command second, the reverse of the field declaration
     * order, so new constants must follow this argument order.
     */
    Instruction(String dataName,String instructionName) {
        this.dataName = dataName;
        this.instructionName = instructionName;
    }


    public String getInstructionName() {
        return instructionName;
    }

    public String getDataName() {
        return dataName;
    }
}
