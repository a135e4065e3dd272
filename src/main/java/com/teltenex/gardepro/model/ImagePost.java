/*
 * Data for one row of a RecyclerView detail list: a caption, an optional sub-caption, a span type,
 * image URLs, checked flags and Gallery items. The four constructors fill different subsets, and
 * anything not passed stays null, or 0 for the span type. The three lists are stored by reference,
 * and nothing checks that their lengths agree.
 */
package com.teltenex.gardepro.model;

import java.util.List;

public class ImagePost {
    private String mContent; // RecyclerView 展示在页面的文字描述
    private int mSpanType; // 详情列表的每行中图片的个数
    private List<String> mImgUrlList; // 详情列表的每行所展示的图片地址的数据集
    private List<Boolean> mCheckedList;
    private List<Gallery> mGalleryList;
    private String mContentSub;
    public ImagePost() {
    }

    /**
     * Leaves the span type 0 and the checked and gallery lists null.
     */
    public ImagePost(String mContent, List<String> imgUrlList) {
        this.mContent = mContent;
        this.mImgUrlList = imgUrlList;
    }

    /**
     * The only constructor that sets the checked and gallery lists; the span type stays 0.
     */
    public ImagePost(String mContent, List<String> imgUrlList, List<Boolean> mCheckedList, List<Gallery> mGalleryList) {
        this.mContent = mContent;
        this.mImgUrlList = imgUrlList;
        this.mCheckedList = mCheckedList;
        this.mGalleryList = mGalleryList;
    }

    /**
     * Leaves the checked and gallery lists null, so row code using them must handle null.
     */
    public ImagePost(String mContent, int mSpanType, List<String> mImgUrlList) {
        this.mContent = mContent;
        this.mSpanType = mSpanType;
        this.mImgUrlList = mImgUrlList;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * These accessors keep the m prefix in their names, unlike the other getters, so callers must
     * use getmSpanType and setmSpanType.
     */
    public int getmSpanType() {
        return mSpanType;
    }

    public void setmSpanType(int mSpanType) {
        this.mSpanType = mSpanType;
    }

    public List<String> getImgUrlList() {
        return mImgUrlList;
    }

    public void setImgUrlList(List<String> mImgUrlList) {
        this.mImgUrlList = mImgUrlList;
    }

    public List<Boolean> getCheckedList() {
        return mCheckedList;
    }

    public void setCheckedList(List<Boolean> mCheckedList) {
        this.mCheckedList = mCheckedList;
    }

    public List<Gallery> getGalleryList() {
        return mGalleryList;
    }

    public void setGalleryList(List<Gallery> mGalleryList) {
        this.mGalleryList = mGalleryList;
    }

    public String getContentSub() {
        return mContentSub;
    }

    public void setContentSub(String mContentSub) {
        this.mContentSub = mContentSub;
    }
}
