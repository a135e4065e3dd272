/*
 * Carries one BLE read or notification result; BindWifiDeviceWindow's BLUETOOTH_UUID subscriber
 * checks its address and compares its value byte for byte.
 */
package com.teltenex.gardepro.event;

/**
 * BLE 特征值的读取结果或通知：设备地址、特征 UUID（小写，UUID.toString()）和收到的字节<br>
 */
public class CharacteristicChangeEvent {
    private final String address;
    private final String uuid;
    private final byte[] value;

    public CharacteristicChangeEvent(String address, String uuid, byte[] value) {
        this.address = address;
        this.uuid = uuid;
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the stored array itself, not a copy, so a receiver that writes into it changes what
     * every other receiver sees.
     */
    public byte[] getValue() {
        return value;
    }
}
