/*
 * Holds the string UUIDs for a Bluetooth LE GATT service, its control and notify characteristics,
 * and the standard client characteristic configuration descriptor.
 */
package com.teltenex.gardepro.util;

public final class BLEConfig {

    public static String TAG = "BLEConfig";

    public static String SVR_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";

    public static String CONTROL_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";

    public static String CONTROL_NOTIFY_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";

    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
