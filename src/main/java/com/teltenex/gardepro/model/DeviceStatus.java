/*
 * A device status snapshot extending BaseModel: signal, a battery level code, SD card totals,
 * temperature, media counts, model, firmware and product strings, device time and time zone, each
 * with a plain getter and setter. The numeric fields are primitive ints, so an unset value reads
 * as 0 rather than null, and for battery 0 is also the insufficient code. isCorrect accepts the
 * record only when the inherited id is positive.
 */
package com.teltenex.gardepro.model;

import java.util.Date;

import zuo.biao.library.base.BaseModel;

/**
 * 基础数据层，定义界面所用的实体类<br>
 */
public class DeviceStatus extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * 绑定的设备编号
     */
    private  Long deviceId;

    /**
     * 记录强度
     */
    private int signals;

    /**
     * 剩余电量：（0：不足，1：10%，2：30%，3：50%，4：70%，5：90%，6：充电中）
     */
    private int battery;
    /**
     * SD 总量
     */
    private int sdTotal;
    /**
     * SD 已用
     */
    private int sdUsed;

    /**
     * 温度
     */
    private int temperature;
    /**
     * 温度单位（1℃，2℉）
     */
    @Deprecated
    private int temperatureUnit;
    /**
     * 图片数量
     */
    private int picNum;
    /**
     * 视频数量
     */
    private int videoNum;
    /**
     * 最后修改时间 （app 记录的）
     */
    private Date lastModifyTime;
    /**
     * 设备型号和代码
     */
    private String model;
    /**
     * Firmware version and product code are plain strings that stay null until set.
     */
    private String firmwareVersion;
    private String productCode;
    /**
     * 设备时间
     */
    private String deviceTime;
    /**
     * 时区
     */
    private String timezone;

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public int getSignals() {
        return signals;
    }

    public void setSignals(int signals) {
        this.signals = signals;
    }

    /**
     * Returns the level code, not a percentage: 3 stands for the 50% step and 6 for charging.
     */
    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Nothing ties sdUsed to sdTotal, and no check keeps the used amount at or below the total.
     */
    public int getSdTotal() {
        return sdTotal;
    }

    public void setSdTotal(int sdTotal) {
        this.sdTotal = sdTotal;
    }

    public int getSdUsed() {
        return sdUsed;
    }

    public void setSdUsed(int sdUsed) {
        this.sdUsed = sdUsed;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Device time is kept as the string received; it is not parsed into a Date the way
     * lastModifyTime is stored.
     */
    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    protected boolean isCorrect() {
        // Valid only with a positive inherited id, whatever the status fields hold.
        return id>0;
    }
}
