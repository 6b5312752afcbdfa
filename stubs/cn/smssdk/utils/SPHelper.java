// Stand-in for the SMS SDK's cn.smssdk.utils.SPHelper, its store of the phone-book buffers
// (contact phones, friends, new friends, time of the last new-friends request). Kept in memory.
package cn.smssdk.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance is made on first use and shared by every caller, and the context is ignored;
 * getters return the stored array and lists themselves, and the request time stays 0 until first
 * set.
 */
public class SPHelper {

    private static SPHelper instance;

    private String[] contactPhones;
    private ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> newFriends = new ArrayList<HashMap<String, Object>>();
    private long requestNewFriendsTime;

    public static synchronized SPHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SPHelper();
        }
        return instance;
    }

    public synchronized String[] getBufferedContactPhones() {
        return contactPhones;
    }

    public synchronized void setBufferedContactPhones(String[] phones) {
        contactPhones = phones;
    }

    public synchronized ArrayList<HashMap<String, Object>> getBufferedFriends() {
        return friends;
    }

    public synchronized void setBufferedFriends(ArrayList<HashMap<String, Object>> friends) {
        this.friends = friends;
    }

    public synchronized ArrayList<HashMap<String, Object>> getBufferedNewFriends() {
        return newFriends;
    }

    public synchronized void setBufferedNewFriends(ArrayList<HashMap<String, Object>> newFriends) {
        this.newFriends = newFriends;
    }

    public synchronized long getLastRequestNewFriendsTime() {
        return requestNewFriendsTime;
    }

    public synchronized void setRequestNewFriendsTime() {
        requestNewFriendsTime = System.currentTimeMillis();
    }
}
