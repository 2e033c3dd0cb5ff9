/*
 * Stand-in for the outside library Bluetooth LE Library (uk.co.alt236.bluetoothlelib): one
 * received advertisement of a device, with its signal strength and receive time.
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    protected BluetoothLeDevice(BluetoothLeDevice other) {
        this(other.device, other.rssi, other.scanRecord, other.timestamp);
    }

    public String getAddress() {
        return device == null ? null : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
