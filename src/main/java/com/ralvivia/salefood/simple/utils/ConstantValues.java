/*
 * Holds the index constants for the four main fragments, 0 through 3.
 */
package com.ralvivia.salefood.simple.utils;

// 常量的类

public class ConstantValues {

    // fragment标签 常量
    public static final int HOME_FRAGMENT_INDEX = 0; // 主页
    public static final int CONTACTS_FRAGMENT_INDEX = 1; // 联系人
    public static final int Collection_FRAGMENT_INDEX = 2;
    public static final int ME_FRAGMENT_INDEX = 3; // 我的

}
