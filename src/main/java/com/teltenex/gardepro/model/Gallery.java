/*
 * One gallery entry that carries both the cloud fields (S3 links, media and unique ids,
 * original-request status) and the local ones (MediaStore id, selection). isCorrect accepts only a
 * positive id from BaseModel.
 */
package com.teltenex.gardepro.model;

import java.util.Date;

import zuo.biao.library.base.BaseModel;

/**
 * 相册项：云端相册列表的一项，或相机、手机本地的一个文件<br>
 */
public class Gallery extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * 媒体编号（请求原图用），本地视频为 MediaStore 编号
     */
    private Long mediaId;
    private String uniqueId;
    /**
     * 云端的文件类型，如 "jpg"、"image/jpeg"、"video/mp4"；本地为 "video"、"photo"
     */
    private String mediaType;
    /**
     * 后缀序号（GalleryWifiFragment.exts）：1 JPG，2 MP4，3 MOV
     */
    private int type;
    private String name;
    private String s3Url;
    private String s3ThumbUrl;
    private boolean selected;
    /**
     * 0 缩略图，1 已请求原图，2 原图已上传，3 原图失败
     */
    private int status;
    private Date shootingTime;
    /**
     * Kept as the text the source gives, unlike shootingTime, which is a Date.
     */
    private String createTime;
    /**
     * Boxed, so a missing size stays null instead of 0.
     */
    private Integer fileSize;
    private String uid;
    /**
     * 手机 MediaStore 编号
     */
    private long localMediaId;

    public Long getMediaId() {
        return mediaId;
    }

    /**
     * Takes the id as text and parses it: "123" becomes 123L, null clears it, and non-numeric text
     * throws NumberFormatException.
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId == null ? null : Long.valueOf(mediaId);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getS3Url() {
        return s3Url;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }

    public String getS3ThumbUrl() {
        return s3ThumbUrl;
    }

    public void setS3ThumbUrl(String s3ThumbUrl) {
        this.s3ThumbUrl = s3ThumbUrl;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getShootingTime() {
        return shootingTime;
    }

    public void setShootingTime(Date shootingTime) {
        this.shootingTime = shootingTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLocalMediaId() {
        return localMediaId;
    }

    public void setLocalMediaId(long localMediaId) {
        this.localMediaId = localMediaId;
    }

    @Override
    protected boolean isCorrect() {
        // A local file with no cloud id (id 0) fails this check.
        return id>0;
    }
}
