/*
 * One message with an int type code, its text and its time; the class exposes getters only, so
 * values are never changed here.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 消息
 */
public class Message {

    private int type;//消息类型
    private String describeText;//消息内容
    private String time;//时间

    public int getType() {
        return type;
    }

    public String getDescribeText() {
        return describeText;
    }

    public String getTime() {
        return time;
    }
}
