/*
 * A plain pair with no logic: ver is kept as the given text and url is the address to fetch that
 * firmware from.
 */
package com.teltenex.gardepro.model;

/**
 * 固件的一个版本<br>
 */
public class VersionVo {
    private String ver;
    /**
     * 固件文件下载地址
     */
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
