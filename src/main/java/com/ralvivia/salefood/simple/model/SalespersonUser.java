/*
 * A salesperson's display name and avatar URL; Serializable, with getters only and no setters.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 业务员
 */
public class SalespersonUser implements Serializable {

    private String nickName;//昵称
    private String headUrl;//头像地址

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
