package com.fenlalix.benegearble.benegear.utils;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Reads raw advertising bytes the way android.bluetooth.le.ScanRecord does: a run of AD
 * structures (length byte, type byte, data), ended by the array or by a zero length. Service
 * UUIDs come from the 16-, 32- and 128-bit UUID lists (AD types 0x02 to 0x07) in advert order,
 * each written little-endian, so a 128-bit UUID appears byte-reversed. Manufacturer-specific data
 * (0xFF) is keyed by its little-endian company id and kept without those 2 id bytes. A malformed
 * record gives no UUIDs and no manufacturer data; a null one gives an empty record.
 */
public class ScanRecordUtil {

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * Shorter UUIDs sit in the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB.
     */
    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final byte[] bytes;

    private ScanRecordUtil(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerSpecificData, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.bytes = bytes;
    }

    /**
     * The service UUIDs in advert order, in a list the caller may change; null when there are
     * none.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Manufacturer data by company id, without the id bytes; null for a malformed record.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * The raw bytes this record was parsed from.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return new ScanRecordUtil(null, null, null);
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int pos = 0;
        try {
            while (pos < scanRecord.length) {
                int length = scanRecord[pos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int fieldType = scanRecord[pos++] & 0xFF;
                switch (fieldType) {
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, pos, dataLength, 2, uuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, pos, dataLength, 4, uuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                        parseServiceUuids(scanRecord, pos, dataLength, 16, uuids);
                        break;
                    case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                        int companyId = ((scanRecord[pos + 1] & 0xFF) << 8) + (scanRecord[pos] & 0xFF);
                        manufacturerData.put(companyId, extractBytes(scanRecord, pos + 2, dataLength - 2));
                        break;
                    default:
                        break;
                }
                pos += dataLength;
            }
        } catch (RuntimeException e) {
            return new ScanRecordUtil(null, null, scanRecord);
        }
        return new ScanRecordUtil(uuids.isEmpty() ? null : uuids, manufacturerData, scanRecord);
    }

    private static void parseServiceUuids(byte[] scanRecord, int pos, int dataLength, int uuidLength, List<ParcelUuid> uuids) {
        while (dataLength > 0) {
            uuids.add(parseUuidFrom(extractBytes(scanRecord, pos, uuidLength)));
            dataLength -= uuidLength;
            pos += uuidLength;
        }
    }

    /**
     * 2 or 4 bytes go into the base UUID; 16 bytes are the whole UUID, least significant byte
     * first.
     */
    private static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        if (uuidBytes.length == 16) {
            long lsb = 0;
            long msb = 0;
            for (int i = 0; i < 8; i++) {
                lsb |= (uuidBytes[i] & 0xFFL) << (8 * i);
                msb |= (uuidBytes[8 + i] & 0xFFL) << (8 * i);
            }
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long shortUuid = 0;
        for (int i = 0; i < uuidBytes.length; i++) {
            shortUuid |= (uuidBytes[i] & 0xFFL) << (8 * i);
        }
        return new ParcelUuid(new UUID(BASE_UUID_MSB + (shortUuid << 32), BASE_UUID_LSB));
    }

    private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        if (start < 0 || length < 0 || start + length > scanRecord.length) {
            throw new ArrayIndexOutOfBoundsException("AD structure runs past the record");
        }
        return Arrays.copyOfRange(scanRecord, start, start + length);
    }
}
