/*
 * Both ids are kept as text; Gallery.setMediaId parses the same mediaId string into a Long.
 */
package com.teltenex.gardepro.model;

/**
 * 请求/取消原图的一项<br>
 */
public class OriginalVo {
    private String mediaId;
    private String uniqueId;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
