package com.fenlalix.benegearble.scan;

/**
 * Scan rule applied by BleManager.scanWithBackground: an optional MAC, optional names (exact, or
 * contained in the advertised name when fuzzy) and a timeout after which the background scan
 * renews the system scan. BeneGearBle.initScanRule turns a negative (unlimited) one into 30
 * minutes before it gets there.
 */
public class BleScanRuleConfig {

    /**
     * Timeout used when the builder is not given one.
     */
    public static final long DEFAULT_SCAN_TIME = 10000;

    private String deviceMac;
    private String[] deviceNames;
    private boolean fuzzy;
    private long scanTimeOut;

    public String getDeviceMac() {
        return deviceMac;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private String deviceMac;
        private String[] deviceNames;
        private boolean fuzzy;
        private long scanTimeOut = DEFAULT_SCAN_TIME;

        public Builder setDeviceMac(String mac) {
            this.deviceMac = mac;
            return this;
        }

        /**
         * @param fuzzy true: a device matches when its name contains one of the names; false: when
         *              it equals one
         */
        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.deviceMac = deviceMac;
            config.deviceNames = deviceNames;
            config.fuzzy = fuzzy;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
