/*
 * Holds an infrared status string and an infrared power code as received, with plain accessors, no
 * validation and both fields null until set.
 */
package com.teltenex.gardepro.model;

/**
 * 获取红外相机状态数据 vo<br>
 */
public class InfraredVo {
    /**
     * 启用后，用户无法将模式设置为视频
     */
    private String irStatus;

    public String getIrStatus() {
        return irStatus;
    }

    public void setIrStatus(String irStatus) {
        this.irStatus = irStatus;
    }

    public Integer getIrPower() {
        return irPower;
    }

    public void setIrPower(Integer irPower) {
        this.irPower = irPower;
    }

    /**
     * 关闭（0）：无插入图片及视频，（1）：插入黑色，（2）：插入白色
     */
    private Integer irPower;

}
