/*
 * One bean serves two JSON shapes: brand, product and ver_list read from the version list file,
 * and type and file sent to the camera. The snake_case accessor names keep the bean property named
 * ver_list, so it matches the JSON key.
 */
package com.teltenex.gardepro.model;

import java.util.List;

/**
 * 固件：版本列表文件的内容（brand、product、ver_list），也是发给相机的升级指令（type、file）<br>
 */
public class UpgradeVo {
    private String brand;
    private String product;
    /**
     * 版本从旧到新，最后一项为最新
     */
    private List<VersionVo> ver_list;
    /**
     * 升级类型，如 "rom_app"
     */
    private String type;
    /**
     * 已上传到相机的固件文件名
     */
    private String file;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public List<VersionVo> getVer_list() {
        return ver_list;
    }

    /**
     * Stores the given list itself without copying it, so later changes to the caller's list show
     * here.
     */
    public void setVer_list(List<VersionVo> ver_list) {
        this.ver_list = ver_list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
