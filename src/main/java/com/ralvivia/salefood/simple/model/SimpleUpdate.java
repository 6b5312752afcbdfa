/*
 * Update information: an int version code, an int version name, a download address and release
 * notes. All four have getters only, so nothing here alters them.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 版本更新信息
 */
public class SimpleUpdate {

    private int versionCode;//版本号
    private int versionName;//版本名称
    private String downUrl;//下载地址
    private String remarks;//更新说明

    public int getVersionCode() {
        return versionCode;
    }

    public int getVersionName() {
        return versionName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getRemarks() {
        return remarks;
    }
}
