/*
 * A read-only logged-in user. Because headUrl has no setter, ClipImageActivity changes it by
 * editing the saved JSON instead.
 */
package com.ralvivia.salefood.simple.model;

import java.util.List;

/**
 * 老板用户(登录用户)
 */
public class BossUser {

    private long id;//用户id
    private String nickName;//昵称
    private String phone;//手机号
    private String headUrl;//头像地址
    private List<StallsUser> stalls;//名下档口

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public List<StallsUser> getStalls() {
        return stalls;
    }
}
