/*
 * Stand-in for the outside library Bluetooth LE Library (uk.co.alt236.bluetoothlelib): the iBeacon
 * fields of an advertisement (layout: see IBeaconUtils) and the distance they give. The distance
 * follows the log-distance path-loss model with exponent 2: the tx power is the RSSI at 1 m, and
 * every 20 dB less signal is ten times the distance.
 */
package uk.co.alt236.bluetoothlelib.device;

import uk.co.alt236.bluetoothlelib.util.IBeaconUtils;

public class IBeaconDevice extends BluetoothLeDevice {
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private final int major;
    private final int minor;
    private final int calibratedTxPower;

    /** @throws IllegalArgumentException when the advertisement is not an iBeacon */
    public IBeaconDevice(BluetoothLeDevice device) {
        super(device);
        byte[] record = device.getScanRecord();
        int start = IBeaconUtils.findIBeaconData(record);
        if (start < 0) {
            throw new IllegalArgumentException("not an iBeacon advertisement");
        }
        // Prefix and 16-byte proximity UUID come first.
        int p = start + 4 + 16;
        major = ((record[p] & 0xFF) << 8) | (record[p + 1] & 0xFF);
        minor = ((record[p + 2] & 0xFF) << 8) | (record[p + 3] & 0xFF);
        calibratedTxPower = record[p + 4];
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getCalibratedTxPower() {
        return calibratedTxPower;
    }

    /** Estimated distance in metres, or -1 when the signal gives none. */
    public double getAccuracy() {
        int rssi = getRssi();
        if (rssi >= 0 || calibratedTxPower >= 0) {
            return -1;
        }
        return Math.pow(10.0, (calibratedTxPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }
}
