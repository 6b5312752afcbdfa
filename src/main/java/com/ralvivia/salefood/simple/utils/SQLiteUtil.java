/*
 * Keeps one SQLite database per boss user, named with the id of the boss user saved in
 * preferences, holding a single table of stock-count rows; each row is a vegetable id plus a time
 * string. The query, insert and delete methods open the database through the SQLiteUtil instance
 * passed to them as dbh. Rows come back as StockVegetableSqliteModel objects. Deletes match on the
 * time string. Any version change drops and recreates the table, so stored rows are lost.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUtil extends SQLiteOpenHelper {

    /*盘点菜品表*/
    private static final String TABLE_STOCKVEGETABLES = "t_simplestockvegetable";

    /**
     * Holds the same file name that is passed to super, so that deleteDatabase removes exactly the
     * file this helper opens; the two expressions must stay in step.
     */
    private String DATABASENAME = "";
    /**
     * 构造函数
     * @param context
     */
    public SQLiteUtil(Context context) {
        // A boss user must already be stored through UserUtil.setBossUser, because getBossUser
        // returns null when none is saved and getId is called on its result.
        super(context, "db_salefoodsimple" + UserUtil.getBossUser(context).getId(), null, 1);
        this.DATABASENAME = "db_salefoodsimple" + UserUtil.getBossUser(context).getId();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {//建表用
        //_id , vegetablesId , time
        String SQL = "create table " + TABLE_STOCKVEGETABLES + " (_id integer primary key autoincrement, vegetablesId integer, time varchar(25))";
        // Runs only when the database file is first created at version 1.
        db.execSQL(SQL);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oid, int nid) {//版本迁移用
        // Existing rows are discarded rather than migrated.
        db.execSQL("drop table if exists " + TABLE_STOCKVEGETABLES);
        onCreate(db);
    }

    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASENAME);
    }

    public void closeDatabase(SQLiteUtil dbh) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.close();
    }

    /* 库存表 */
    public List<StockVegetableSqliteModel> getAllStockVegetables(SQLiteUtil dbh) {
        List<StockVegetableSqliteModel> list = new ArrayList<StockVegetableSqliteModel>();
        SQLiteDatabase db = dbh.getReadableDatabase();
        String SQL = "select _id,vegetablesId,time from " + TABLE_STOCKVEGETABLES;
        Cursor cursor = db.rawQuery(SQL, null);
        while (cursor.moveToNext()) {
            StockVegetableSqliteModel mTemp = new StockVegetableSqliteModel();
            int id = cursor.getInt(0);
            int vegetableId = cursor.getInt(1);
            String timeVal = cursor.getString(2);
            mTemp.setId(id);
            mTemp.setVegetableIdVal(vegetableId);
            mTemp.setTimeVal(timeVal);
            list.add(mTemp);
        }
        cursor.close();
        return list;
    }

    public void insertStockVegetable(SQLiteUtil dbh, StockVegetableSqliteModel stockVegetableSqliteModel) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        // _id is left out so that autoincrement assigns it.
        String SQL = "insert into " + TABLE_STOCKVEGETABLES + "(vegetablesId,time) " + "values(?,?)";
        db.execSQL(SQL, new Object[]{stockVegetableSqliteModel.getVegetableIdVal(), stockVegetableSqliteModel.getTimeVal()});
    }

    /**
     * Removes every row whose time equals the argument exactly, which may be zero, one or many
     * rows.
     */
    public void deleteStockVegetable(SQLiteUtil dbh, String time) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        String SQL = "delete from " + TABLE_STOCKVEGETABLES + " where time=?";
        db.execSQL(SQL, new Object[]{time});
    }

    /**
     * 库存的数据库表
     *
     */
    public static class StockVegetableSqliteModel {
        /**
         * Mirrors _id but is filled through cursor.getInt, so only int-range values are read back.
         */
        private long id;
        private long vegetableIdVal;
        private String timeVal;
        public long getId() {
            return id;
        }
        public void setId(long id) {
            this.id = id;
        }
        public long getVegetableIdVal() {
            return vegetableIdVal;
        }
        public void setVegetableIdVal(long vegetableIdVal) {
            this.vegetableIdVal = vegetableIdVal;
        }
        public String getTimeVal() {
            return timeVal;
        }
        public void setTimeVal(String timeVal) {
            this.timeVal = timeVal;
        }
    }

}
