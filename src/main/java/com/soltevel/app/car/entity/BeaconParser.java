/*
 * Turns a raw BLE advertisement byte array into an IBeacon descriptor, or null when none of the
 * byte patterns it checks match. parse tries a few start offsets, then reads major, minor, signed
 * power and the UUID at fixed distances from the matching offset, formatting the UUID through
 * toHex. IBeacon is a plain holder with public fields and no validation.
 */
package com.soltevel.app.car.entity;

import android.bluetooth.BluetoothDevice;

/**
 * Parses iBeacon advertisements from a BLE scan record.
 */
public class BeaconParser {

    /**
     * Needs a non-null scanRecord. The search reads up to index 8, and the header path then reads
     * through startByte + 24, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static IBeacon parse(final BluetoothDevice device, int rssi
            , final byte[] scanRecord) {
        int startByte = 2;
        boolean patternFound = false;
        // Tries start offsets 2 to 5 in order and stops at the first offset where any branch
        // matches, so an earlier offset wins over a later one.
        while (startByte <= 5) {
            if ((scanRecord[startByte + 2] & 0xff) == 0x02 &&
                    //0x02 above identifies an iBeacon; 0x15 below, the correct data length
                    (scanRecord[startByte + 3] & 0xff) == 0x15) {
                //Both matched: an iBeacon with the correct data length
                patternFound = true;
                break;
            } else if ((scanRecord[startByte] & 0xff) == 0x2d &&
                    (scanRecord[startByte + 1] & 0xff) == 0x24 &&
                    (scanRecord[startByte + 2] & 0xff) == 0xbf &&
                    (scanRecord[startByte + 3] & 0xff) == 0x16) {
                // This branch and the next return at once with constant fields, skipping the UUID
                // decode and leaving rssi, name and bluetoothAddress unset.
                IBeacon iBeacon = new IBeacon();
                iBeacon.major = 0;
                iBeacon.minor = 0;
                iBeacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                iBeacon.txPower = -55;
                return iBeacon;
            } else if ((scanRecord[startByte] & 0xff) == 0xad &&
                    (scanRecord[startByte + 1] & 0xff) == 0x77 &&
                    (scanRecord[startByte + 2] & 0xff) == 0x00 &&
                    (scanRecord[startByte + 3] & 0xff) == 0xc6) {
                IBeacon iBeacon = new IBeacon();
                iBeacon.major = 0;
                iBeacon.minor = 0;
                iBeacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                iBeacon.txPower = -55;
                return iBeacon;
            }
            startByte++;
        }

        // patternFound is set only just before the break, so from here on startByte is the offset
        // where the header matched.
        if (!patternFound) {
            //This is not an iBeacon
            return null;
        }

        IBeacon iBeacon = new IBeacon();

        // Big-endian 16-bit read: bytes 0x01 and 0x2C give 1 * 256 + 44 = 300. Masking with 0xff
        // first keeps a byte such as 0x80 at 128 rather than -128.
        iBeacon.major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
        iBeacon.minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
        iBeacon.txPower = scanRecord[startByte + 24]; //this one is signed
        iBeacon.rssi = rssi;

        byte[] proximityUuidBytes = new byte[16];
        // The UUID is the 16 bytes at startByte + 4 through startByte + 19, just after the two
        // header bytes and just before major.
        System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
        String hexString = toHex(proximityUuidBytes);
        StringBuilder sb = new StringBuilder();
        // Splits the 32 hex digits into groups of 8, 4, 4, 4 and 12 joined by hyphens, the usual
        // textual UUID layout.
        sb.append(hexString.substring(0, 8));
        sb.append("-");
        sb.append(hexString.substring(8, 12));
        sb.append("-");
        sb.append(hexString.substring(12, 16));
        sb.append("-");
        sb.append(hexString.substring(16, 20));
        sb.append("-");
        sb.append(hexString.substring(20, 32));
        iBeacon.proximityUuid = sb.toString();

        // device may be null; bluetoothAddress and name then stay null.
        if (device != null) {
            iBeacon.bluetoothAddress = device.getAddress();
            iBeacon.name = device.getName();
        }

        return iBeacon;
    }


    /**
     * An <code>iBeacon</code> descriptor object is used to locate and identify a
     * remote beacon.
     */
    public static class IBeacon {

        public String name = null;

        /**
         * Proximity UUID.
         */
        public String proximityUuid = null;

        /**
         * Major part of the advertised UUID.
         */
        public int major;

        /**
         * Minor part of the advertised UUID.
         */
        public int minor;

        /**
         * Hardware address of this beacon.
         */
        public String bluetoothAddress;

        /**
         * The calibration power value of this beacon, as a signed byte.
         */
        public int txPower;

        public int rssi;

        @Override
        public String toString() {
            return "iBeacon{" +
                    "name='" + name + '\'' +
                    ", major=" + major +
                    ", minor=" + minor +
                    ", proximityUuid='" + proximityUuid + '\'' +
                    ", bluetoothAddress='" + bluetoothAddress + '\'' +
                    ", txPower=" + txPower +
                    ", rssi=" + rssi +
                    '}';
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise each byte becomes two lowercase hex
     * digits, with one-digit values such as 0x0a padded to "0a", so 16 bytes always give 32
     * characters.
     */
    private static String toHex(byte[] input) {
        if (input == null || input.length <= 0)
            return null;

        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < input.length; ++i) {
            String str = Integer.toHexString(input[i] & 0xff);
            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str);
        }
        return sb.toString();
    }
}
