/*
 * Stand-in for the outside library Bluetooth LE Library (uk.co.alt236.bluetoothlelib): finds the
 * iBeacon block in an advertisement. The advertisement is a list of records [length][type][data];
 * an iBeacon is a manufacturer-specific record (type 0xFF) whose data starts 0x4C 0x00 (company
 * id) 0x02 0x15, followed by the 16-byte proximity UUID, major and minor (2 bytes each, big
 * endian) and the calibrated tx power at 1 m (1 signed byte).
 */
package uk.co.alt236.bluetoothlelib.util;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconUtils {
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;
    private static final byte[] IBEACON_PREFIX = { 0x4C, 0x00, 0x02, 0x15 };
    /** Prefix, UUID, major, minor, tx power. */
    private static final int IBEACON_DATA_LENGTH = 4 + 16 + 2 + 2 + 1;

    public static boolean isThisAnIBeacon(BluetoothLeDevice device) {
        return device != null && findIBeaconData(device.getScanRecord()) >= 0;
    }

    /** Index in scanRecord of the 0x4C 0x00 0x02 0x15 prefix of the iBeacon data, or -1. */
    public static int findIBeaconData(byte[] scanRecord) {
        if (scanRecord == null) {
            return -1;
        }
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int data = i + 2;
            if (type == TYPE_MANUFACTURER_DATA && length - 1 >= IBEACON_DATA_LENGTH) {
                boolean match = true;
                for (int k = 0; k < IBEACON_PREFIX.length; k++) {
                    if (scanRecord[data + k] != IBEACON_PREFIX[k]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return data;
                }
            }
            i += length + 1;
        }
        return -1;
    }
}
