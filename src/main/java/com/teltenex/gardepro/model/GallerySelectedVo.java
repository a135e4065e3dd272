/*
 * Groups the Gallery lists returned by the API: thumbnails, originals still waiting to download,
 * originals already downloaded, and a total. Every list and the total start null and are replaced
 * whole by their setters. The getters return the stored list itself.
 */
package com.teltenex.gardepro.model;

import java.util.List;

/**
 * 接口端返回的多文件数据集合实体类 <br>
 */
public class GallerySelectedVo {

    public List<Gallery> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<Gallery> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public List<Gallery> getWaitOriginals() {
        return waitOriginals;
    }

    public void setWaitOriginals(List<Gallery> waitOriginals) {
        this.waitOriginals = waitOriginals;
    }

    public List<Gallery> getOriginals() {
        return originals;
    }

    public void setOriginals(List<Gallery> originals) {
        this.originals = originals;
    }

    /**
     * The total is set on its own and is not derived from the sizes of the lists.
     */
    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * 等待下载的原文件
     */
    private List<Gallery> waitOriginals;
    /**
     * 已下载的原文件
     */
    private List<Gallery> originals;


    /**
     * 缩略图
     */
    private List<Gallery> thumbnails;

    private Integer total;

}
