/*
 * A settings record for one device, extending BaseModel. It covers capture mode, media quality,
 * motion detection, transfer schedule, display formats and sync options. Each field is a nullable
 * wrapper type or a String with a plain getter and setter. No accessor checks or converts a value,
 * so numeric codes such as mode, media type or date format are returned exactly as they were set.
 * Auto-unboxing an unset Integer into an int throws NullPointerException, so callers must check
 * for null first. isCorrect, which BaseModel requires, treats the record as valid only when the
 * inherited id is positive.
 */
package com.teltenex.gardepro.model;

import java.util.Date;

import zuo.biao.library.base.BaseModel;

/**
 * 设备关联的用户设置实体类 <br>
 */
public class DeviceSettings extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * 绑定的设备编号
     */
    private  Long deviceId;

    /**
     * 用户为设备设置的名称
     */
    private  String name;

    /**
     * 模式类型：1－拍照，2-视频，3-时延
     */
    private  Integer modeType;

    /**
     * 拍照间隔时间：模式Time ﬁlter
     */
    private  Integer modeInterval;

    /**
     * 媒体格式:1: JPG,2: MP4
     */
    private Integer mediaType;

    /**
     * Quality, burst, length and sound settings are opaque Integer codes with no range check here;
     * each stays null until set.
     */
    private  Integer thumbnailQuality;
    private  Integer photoQuality;
    private  Integer photoBurst;
    private  Integer videoQuality;
    private  Integer videoLength;
    private  Integer videoNightLength;
    private  Integer videoSound;

    /**
     * 间隔时间 * 5 为实际 delay 时间
     */
    private Integer detectionDelay;  // * 5
    /**
     * Sensitivity, side motion and loop recording are also unchecked Integer codes that stay null
     * until set.
     */
    private  Integer pirSensitivity;
    private  Integer sideMotion;
    private  Integer loopRecording;

    /**
     * Transfer schedule values are plain Integers; nothing here relates them to each other or
     * fixes their units.
     */
    private Integer firstTransferTime;
    private Integer transferFrequency;

    /**
     * 最后修改时间 （app 记录的）
     */
    private Date lastModifyTime;
    /**
     * 语言
     */
    private Integer language;
    /**
     * 视频格式
     */
    private Integer videoFormat;
    /**
     * 帧率（followed video format）
     */
    private Integer frameRate;
    /**
     * 运行小时数起
     */
    private Integer operationHoursStart;
    /**
     * 运行小时数止
     */
    private Integer operationHoursEnd;
    /**
     * 日期格式（1：月/天/年，2：天/月/年，3：年/月/天）
     */
    private Integer dateFormat;
    /**
     * 时间格式（1：12小时，2：24小时）
     */
    private Integer timeFormat;
    /**
     * 时区
     */
    private String timeZone;
    /**
     * 信息条
     */
    private Integer infoStrip;
    /**
     * 密码
     */
    private Integer password;

    /**
     * 开启流量
     */
    private Integer cellular;
    /**
     * 云同步接口
     */
    private Integer cloudSync;
    /**
     * 仅在此 WiFi 中同步
     */
    private String waitToSync;

    /**
     * These accessors sit above the field they use; Java resolves instance fields regardless of
     * declaration order, so moving them changes nothing.
     */
    public Integer getCellularInterval() {
        return cellularInterval;
    }

    public void setCellularInterval(Integer cellularInterval) {
        this.cellularInterval = cellularInterval;
    }

    /**
     * 基于流量同步相隔时间
     */
    private Integer cellularInterval;

    public Integer getCellularStartTime() {
        return cellularStartTime;
    }

    public void setCellularStartTime(Integer cellularStartTime) {
        this.cellularStartTime = cellularStartTime;
    }

    /**
     * 基于流量的开始同步时间
     */
    private Integer cellularStartTime;

    /**
     * Returns a Long, so an unset device id is null and unboxing it into a long throws.
     */
    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Values outside the documented codes are returned unchanged, because the setter does not
     * check them.
     */
    public Integer getModeType() {
        return modeType;
    }

    public void setModeType(Integer modeType) {
        this.modeType = modeType;
    }

    public Integer getModeInterval() {
        return modeInterval;
    }

    public void setModeInterval(Integer modeInterval) {
        this.modeInterval = modeInterval;
    }

    /**
     * The media type is not tied to modeType here, so the two can be set to values that disagree.
     */
    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getThumbnailQuality() {
        return thumbnailQuality;
    }

    public void setThumbnailQuality(Integer thumbnailQuality) {
        this.thumbnailQuality = thumbnailQuality;
    }

    public Integer getPhotoQuality() {
        return photoQuality;
    }

    public void setPhotoQuality(Integer photoQuality) {
        this.photoQuality = photoQuality;
    }

    public Integer getPhotoBurst() {
        return photoBurst;
    }

    public void setPhotoBurst(Integer photoBurst) {
        this.photoBurst = photoBurst;
    }

    public Integer getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(Integer videoQuality) {
        this.videoQuality = videoQuality;
    }

    public Integer getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(Integer videoLength) {
        this.videoLength = videoLength;
    }

    public Integer getVideoSound() {
        return videoSound;
    }

    public void setVideoSound(Integer videoSound) {
        this.videoSound = videoSound;
    }

    public Integer getDetectionDelay() {
        return detectionDelay;
    }

    /**
     * Neither accessor applies the factor of 5: a stored 4 is returned as 4, not as 20.
     */
    public void setDetectionDelay(Integer detectionDelay) {
        this.detectionDelay = detectionDelay;
    }

    public Integer getPirSensitivity() {
        return pirSensitivity;
    }

    public void setPirSensitivity(Integer pirSensitivity) {
        this.pirSensitivity = pirSensitivity;
    }

    public Integer getSideMotion() {
        return sideMotion;
    }

    public void setSideMotion(Integer sideMotion) {
        this.sideMotion = sideMotion;
    }

    public Integer getLoopRecording() {
        return loopRecording;
    }

    public void setLoopRecording(Integer loopRecording) {
        this.loopRecording = loopRecording;
    }

    public Integer getFirstTransferTime() {
        return firstTransferTime;
    }

    public void setFirstTransferTime(Integer firstTransferTime) {
        this.firstTransferTime = firstTransferTime;
    }

    public Integer getTransferFrequency() {
        return transferFrequency;
    }

    public void setTransferFrequency(Integer transferFrequency) {
        this.transferFrequency = transferFrequency;
    }

    /**
     * Returns the same Date object that was stored, so changing it through this getter also
     * changes the record.
     */
    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public Integer getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(Integer videoFormat) {
        this.videoFormat = videoFormat;
    }

    public Integer getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(Integer frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Start and end are separate fields; nothing here checks that the start comes before the end.
     */
    public Integer getOperationHoursStart() {
        return operationHoursStart;
    }

    public void setOperationHoursStart(Integer operationHoursStart) {
        this.operationHoursStart = operationHoursStart;
    }

    public Integer getOperationHoursEnd() {
        return operationHoursEnd;
    }

    public void setOperationHoursEnd(Integer operationHoursEnd) {
        this.operationHoursEnd = operationHoursEnd;
    }

    /**
     * Returns the code as it was set; values other than 1 to 3 are not rejected.
     */
    public Integer getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(Integer dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Integer getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(Integer timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Integer getInfoStrip() {
        return infoStrip;
    }

    public void setInfoStrip(Integer infoStrip) {
        this.infoStrip = infoStrip;
    }

    /**
     * Held as an Integer, so a value with leading zeros loses them once it is stored.
     */
    public Integer getPassword() {
        return password;
    }

    public void setPassword(Integer password) {
        this.password = password;
    }

    public Integer getCellular() {
        return cellular;
    }

    public void setCellular(Integer cellular) {
        this.cellular = cellular;
    }

    public Integer getCloudSync() {
        return cloudSync;
    }

    public void setCloudSync(Integer cloudSync) {
        this.cloudSync = cloudSync;
    }

    /**
     * A String, unlike the Integer codes used for the other sync options.
     */
    public String getWaitToSync() {
        return waitToSync;
    }

    public void setWaitToSync(String waitToSync) {
        this.waitToSync = waitToSync;
    }

    //实现BaseModel必须实现这个方法
    @Override
    protected boolean isCorrect() {
        // Uses the id inherited from BaseModel, so a record with id 0 or below is reported as not
        // correct however fully its settings are filled.
        return id>0;
    }

    /**
     * Kept apart from videoLength; each is set on its own, and neither getter falls back to the
     * other.
     */
    public Integer getVideoNightLength() {
        return videoNightLength;
    }

    public void setVideoNightLength(Integer videoNightLength) {
        this.videoNightLength = videoNightLength;
    }
}
