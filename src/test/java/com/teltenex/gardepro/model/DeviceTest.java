/*
 * Pins the rules of Device.compareTo(connected, current). A current device of the Wi-Fi model
 * matches only a connected device with the same BLE MAC. A current device without that model, here
 * one with just an id and product code, matches with nothing connected. A null current device
 * never matches.
 */
package com.teltenex.gardepro.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceTest {

    private static Device wifi(String bleMac) {
        Device device = new Device();
        device.setModel("DEVICE_MODEL_WIFI");
        device.setBleMac(bleMac);
        return device;
    }

    @Test
    public void wifiDeviceMustBeTheConnectedOne() {
        Device current = wifi("AA:BB:CC:00:11:22");
        assertTrue(Device.compareTo(wifi("AA:BB:CC:00:11:22"), current));
        assertFalse(Device.compareTo(wifi("AA:BB:CC:00:11:33"), current));
        assertFalse(Device.compareTo(null, current));
    }

    @Test
    public void cloudDeviceNeedsNoConnectedDevice() {
        Device current = new Device();
        current.setId(12);
        current.setProductCode("P12");
        assertTrue(Device.compareTo(null, current));
        assertFalse(Device.compareTo(null, null));
        assertFalse(Device.compareTo(wifi("AA:BB:CC:00:11:22"), null));
    }
}
