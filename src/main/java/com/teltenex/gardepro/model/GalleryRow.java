/*
 * One display row holding a title, a subtitle and up to three Gallery items in the fixed slots
 * gallery1 to gallery3, extending BaseModel. Slots that are not filled stay null, so readers must
 * check each one.
 */
package com.teltenex.gardepro.model;

import zuo.biao.library.base.BaseModel;

/**
 * 基础数据层，定义界面所用的实体类<br>
 */
public class GalleryRow extends BaseModel {
    private static final long serialVersionUID = 1L;

    public GalleryRow() {
    }

    /**
     * Sets only the title; the subtitle and all three slots start null.
     */
    public GalleryRow(String title) {
        this.title = title;
    }

    private String title;
    private String subTitle;
    private Gallery gallery1;
    private Gallery gallery2;
    private Gallery gallery3;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Gallery getGallery1() {
        return gallery1;
    }

    public void setGallery1(Gallery gallery1) {
        this.gallery1 = gallery1;
    }

    public Gallery getGallery2() {
        return gallery2;
    }

    public void setGallery2(Gallery gallery2) {
        this.gallery2 = gallery2;
    }

    public Gallery getGallery3() {
        return gallery3;
    }

    public void setGallery3(Gallery gallery3) {
        this.gallery3 = gallery3;
    }

    //实现BaseModel必须实现这个方法
    @Override
    protected boolean isCorrect() {
        // Valid only with a positive inherited id, whatever the title or slots hold.
        return id>0;
    }



}
