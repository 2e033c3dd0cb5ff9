/*
 * Recognises one specific manufacturer-data advertisement in a BLE scan record and turns it into
 * an iBeacon holding the UUID, major, minor, tx power, RSSI and an estimated distance.
 * fromScanData walks the advertising structures and passes the payload offset to parse. parse
 * reads fixed offsets after the 4-byte header, and the shared DistanceCalculator supplies the
 * distance from tx power and RSSI.
 */
package com.example.bluetooth.le;

import android.bluetooth.BluetoothDevice;

/**
 * iBeacon广播解析：厂商数据 0x004C，0x02 0x15，16字节UUID，major，minor，发射功率
 */
public class iBeaconClass {

    public static class iBeacon {
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
        public double distance;
        public String bluetoothAddress;
    }

    private static final DistanceCalculator calculator = new DistanceCalculator();

    /**
     * 解析扫描到的广播数据，不是iBeacon时返回null
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        // 按AD结构逐段查找：长度、类型、数据
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xff;
            // Stops at a zero length, or at a structure whose declared length would run past the
            // array. This keeps the type read and the payload reads below inside bounds.
            if (length == 0 || pos + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xff;
            int start = pos + 2;
            // 厂商数据：2字节公司ID 0x004C（小端），0x02，0x15，再加21字节
            if (type == 0xff && length >= 26
                    && (scanRecord[start] & 0xff) == 0x4c && (scanRecord[start + 1] & 0xff) == 0x00
                    && (scanRecord[start + 2] & 0xff) == 0x02 && (scanRecord[start + 3] & 0xff) == 0x15) {
                // A length of at least 26 covers 1 type byte, 4 header bytes and 21 payload bytes,
                // so parse can read 21 bytes from start + 4 without further checks.
                return parse(device, rssi, scanRecord, start + 4);
            }
            // Each structure takes its length byte plus length more bytes, so the next structure
            // starts length + 1 further on.
            pos += length + 1;
        }
        return null;
    }

    private static iBeacon parse(BluetoothDevice device, int rssi, byte[] data, int uuidStart) {
        iBeacon beacon = new iBeacon();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", data[uuidStart + i] & 0xff));
            // Inserting dashes after bytes 3, 5, 7 and 9 gives the lower-case 8-4-4-4-12 hex
            // grouping.
            if (i == 3 || i == 5 || i == 7 || i == 9) {
                sb.append('-');
            }
        }
        beacon.proximityUuid = sb.toString();
        // major and minor are big-endian unsigned 16-bit values, ranging from 0 to 65535.
        beacon.major = ((data[uuidStart + 16] & 0xff) << 8) | (data[uuidStart + 17] & 0xff);
        beacon.minor = ((data[uuidStart + 18] & 0xff) << 8) | (data[uuidStart + 19] & 0xff);
        // 发射功率为1米处的RSSI，有符号字节
        beacon.txPower = data[uuidStart + 20];
        beacon.rssi = rssi;
        beacon.distance = calculator.calculateDistance(beacon.txPower, rssi);
        if (device != null) {
            beacon.bluetoothAddress = device.getAddress();
        }
        return beacon;
    }
}
