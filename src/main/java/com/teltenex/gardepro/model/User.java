/*
 * A profile model built on BaseModel; isCorrect treats it as valid only with a positive id, so a
 * profile without an id counts as incorrect.
 */
package com.teltenex.gardepro.model;

import zuo.biao.library.base.BaseModel;

/**
 * 用户，云端 /user/personal/info 的 data，也以 JSON 存在本地<br>
 */
public class User extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String email;
    private String name;
    /**
     * 性别（1 男，2 女）
     */
    private int sex;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An unset sex stays 0, which is neither of the two listed values.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    protected boolean isCorrect() {
        return id>0;
    }
}
