/*
 * Holds the broadcast action strings shared by the code that sends an update and the code that
 * listens for it. Each value is the application package followed by the constant's own name.
 */
package com.ralvivia.salefood.simple.utils;

public class BroadcastUtil {
    //基础信息更新
    public static String SUPPLIER_UPDATE = "com.ralvivia.salefood.simple.SUPPLIER_UPDATE";
    /**
     * The fields are public, static and not final, so any code can reassign them. Senders and
     * receivers keep matching only while both read the field at the time they use it.
     */
    public static String VEGETABLES_UPDATE = "com.ralvivia.salefood.simple.VEGETABLES_UPDATE";
    public static String BACK_VEGETABLES_UPDATE = "com.ralvivia.salefood.simple.BACK_VEGETABLES_UPDATE";
    public static String STOCK_WHOLESALE_VEGETABLE = "com.ralvivia.salefood.simple.STOCK_WHOLESALE_VEGETABLE";
    //进货、采购管理
    public static String PURCHASE_ORDER_UPDATE = "com.ralvivia.salefood.simple.PURCHASE_ORDER_UPDATE";
    /**
     * Every value here is distinct, so a receiver whose filter names one of these actions is not
     * triggered by another.
     */
    public static String PURCHASE_ORDER_SELECT = "com.ralvivia.salefood.simple.PURCHASE_ORDER_SELECT";
    public static String FINSH_TRAIN_UPDATE = "com.ralvivia.salefood.simple.FINSH_TRAIN_UPDATE";
    public static String NOW_ARREARS_UPDATE = "com.ralvivia.salefood.simple.NOW_ARREARS_UPDATE";
    public static String OLD_ARREARS_UPDATE = "com.ralvivia.salefood.simple.OLD_ARREARS_UPDATE";
    public static String  SELL_TRAIN_WHOLESALE_UPDATE= "com.ralvivia.salefood.simple.SELL_TRAIN_WHOLESALE_UPDATE";
    //摊位基础数据
    public static String STALLS_CUSTOMER_UPDATE = "com.ralvivia.salefood.simple.STALLS_CUSTOMER_UPDATE";
    /**
     * This action is separate from STALLS_CUSTOMER_UPDATE, so a listener registered for only one
     * of them will not see the other.
     */
    public static String STALLS_CUSTOMER_START_MONEY_UPDATE = "com.ralvivia.salefood.simple.STALLS_CUSTOMER_START_MONEY_UPDATE";
    public static String STALLS_OWNER_UPDATE = "com.ralvivia.salefood.simple.STALLS_OWNER_UPDATE";
    //摊位销售释放
    public static String BORROW_MONEY_UPDATE = "com.ralvivia.salefood.simple.BORROW_MONEY_UPDATE";
    public static String LEND_MONEY_UPDATE = "com.ralvivia.salefood.simple.LEND_MONEY_UPDATE";
    public static String SELL_TRAIN_UPDATE = "com.ralvivia.salefood.simple.SELL_TRAIN_UPDATE";
    public static String STOCK_WHOLESALE_UPDATE = "com.ralvivia.salefood.simple.STOCK_WHOLESALE_UPDATE";
    public static String OTHER_PAYMENT_UPDATE = "com.ralvivia.salefood.simple.OTHER_PAYMENT_UPDATE";
    public static String OWNER_PAYMENT_UPDATE = "com.ralvivia.salefood.simple.OWNER_PAYMENT_UPDATE";
    public static String OTHER_RECEIVABLES_UPDATE = "com.ralvivia.salefood.simple.OTHER_RECEIVABLES_UPDATE";
    public static String OWNER_EXPEND_UPDATE = "com.ralvivia.salefood.simple.OWNER_EXPEND_UPDATE";
    public static String CAR_UPDATE = "com.ralvivia.salefood.simple.CAR_UPDATE";
    public static String SETTINGERS_UPDATE = "com.ralvivia.salefood.simple.SETTINGERS_UPDATE";
    /**
     * When adding an action, keep the package prefix and a unique suffix so it cannot collide with
     * an existing one.
     */
    public static String PROCESS_DOCUMENT_LIST = "com.ralvivia.salefood.simple.PROCESS_DOCUMENT_LIST";


}
