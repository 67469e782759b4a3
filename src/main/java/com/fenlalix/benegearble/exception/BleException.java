package com.fenlalix.benegearble.exception;

/**
 * Failure handed to the BleManager callbacks: a code telling the kind of failure and a
 * human-readable description.
 */
public class BleException {

    /**
     * The device did not answer a connect or an operation within the set time.
     */
    public static final int ERROR_CODE_TIMEOUT = 100;
    /**
     * The GATT layer refused a request or reported a non-success status.
     */
    public static final int ERROR_CODE_GATT = 101;
    /**
     * Anything else: Bluetooth off, device not connected, service or characteristic not found.
     */
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
