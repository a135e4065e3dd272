/*
 * Implements Serializable directly and keeps its own id, unlike the BaseModel models, which lets
 * it go into an Intent or Bundle as a Serializable extra. Camera entries are found again from id
 * and type, while thumbnail tells whether url points only to a preview.
 */
package com.teltenex.gardepro.model;

import java.io.Serializable;

/**
 * 查看器用的媒体项，也是相机文件列表 /list/detail/backward 的一项<br>
 */
public class MediaVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 文件编号
     */
    private long id;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String date;
    /**
     * Boxed, so an absent size is null rather than 0.
     */
    private Integer size;
    /**
     * 后缀序号（GalleryWifiFragment.exts）：1 JPG，2 MP4，3 MOV
     */
    private int type;
    /**
     * 相机文件为空，由编号和后缀拼出地址
     */
    private String url;
    /**
     * url 是否只是缩略图
     */
    private Boolean thumbnail;
    private String uid;
    /**
     * 手机 MediaStore 编号
     */
    private long localMediaId;

    /**
     * The file's own number, not tied to any BaseModel id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Boolean thumbnail) {
        this.thumbnail = thumbnail;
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
}
