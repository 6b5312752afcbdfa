/*
 * The stall itself: name, phone, market and region, address, print header, settle time and opening
 * balance. Market and region are held both as ids and as names; the ids can only be set, never
 * read, while the names can be both. Id and phone have getters only, so editing code keeps them
 * and changes the rest.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 档口
 */
public class StallsUser {

    private long id;//档口id
    private String nickName;//档口名称
    private String phone;//电话
    /**
     * Written through setMarketId but never read back by this class.
     */
    private long marketId;//市场id
    private String marketName;//市场名称
    /**
     * Setter only, like marketId; regionName is the readable side.
     */
    private long regionId;//区域id
    private String regionName;//区域名称
    private long addressId;//地区id
    private String addressName;//地区名称
    private String addressInfo;//详细地址
    private String printTitle;//打印抬头
    /**
     * Stored as an int; its unit or encoding is not defined here.
     */
    private int settleTime;//结算时间
    /**
     * A plain double, separate from any other money field here.
     */
    private double startBalanceMoney;//期初余额

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getPrintTitle() {
        return printTitle;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public int getSettleTime() {
        return settleTime;
    }

    public void setSettleTime(int settleTime) {
        this.settleTime = settleTime;
    }

    public double getStartBalanceMoney() {
        return startBalanceMoney;
    }

    public void setStartBalanceMoney(double startBalanceMoney) {
        this.startBalanceMoney = startBalanceMoney;
    }
}
