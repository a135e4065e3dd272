/*
 * Holds the fields shared by the cloud and local device lists. compareTo decides from only the
 * model string and the BLE address whether the app can act on a device now. isCorrect accepts a
 * device with either a positive id or a BLE address, so a camera bound only locally still counts.
 */
package com.teltenex.gardepro.model;

import zuo.biao.library.base.BaseModel;

/**
 * 设备：云端设备列表里的 4G 相机，或经 BLE 搜到、绑定在本地的 WIFI 相机<br>
 */
public class Device extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * "DEVICE_MODEL_WIFI" 或 "DEVICE_MODEL_4G"；云端列表里的都是 4G 相机，WIFI 相机绑定时才设定
     */
    private String model = "DEVICE_MODEL_4G";
    /**
     * BLE 地址，WIFI 设备的标识
     */
    private String bleMac;
    private String productCode;
    /**
     * 1 在线/已激活
     */
    private int onlineStatus;
    /**
     * 云端 1 已激活；搜索列表 1 已绑定；设备管理 1 本轮扫描已发现
     */
    private int status;
    /**
     * 信号格数 0-5
     */
    private int signal;
    /**
     * 连接状态，null 为正常，"disconnecting" 断开中
     */
    private String type;

    /**
     * 当前设备 current 是否可直接操作：WIFI 设备必须就是已连接的设备 connected（BLE 地址相同）；
     * 其他（4G、云端）设备无需连接。current 为 null 时 false。
     */
    public static boolean compareTo(Device connected, Device current) {
        if (current == null) {
            return false;
        }
        // Any model other than exactly DEVICE_MODEL_WIFI, null included, is treated as needing no
        // connection.
        if (!"DEVICE_MODEL_WIFI".equals(current.getModel())) {
            return true;
        }
        // An exact, case-sensitive string match; a WIFI device with no BLE address never matches,
        // and neither does any device when connected is null.
        return connected != null && current.getBleMac() != null && current.getBleMac().equals(connected.getBleMac());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected boolean isCorrect() {
        // id comes from BaseModel; a local WIFI camera with id 0 passes as long as bleMac is set.
        return id>0 || bleMac != null;
    }
}
