/*
 * Holds one process-wide SQLite connection, reads rows of the goodsitem table into GoodsItem
 * objects, and runs raw write statements. getInstance opens the database on first use. close()
 * releases the connection and clears the singleton, so a later getInstance opens it again. Every
 * GoodsItem built here gets belong set to 1.
 */
package com.bravafen.yatapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.bean.GoodsItem;

import java.util.ArrayList;
import java.util.List;

public class DBManager2 {
    private SQLiteDatabase mSQLiteDatabase;
    private static DBManager2 mInstance = null;
    private DBManager2(Context mContext,String databaseUrl){
        mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databaseUrl,null);
    }

    /**
     * databaseUrl and the context matter only when no instance exists yet; later calls return the
     * existing manager, whatever path they pass.
     */
    public static DBManager2 getInstance(Context mContext,String databaseUrl){
        if(mInstance == null){
            mInstance = new DBManager2(mContext,databaseUrl);
        }
        return mInstance;
    }

    public SQLiteDatabase getSqlDataBase(){

        // If the connection was cleared, this reopens it from the PubVarDefine.psSqlDbFile path
        // rather than the databaseUrl given to getInstance.
        if(mSQLiteDatabase==null)
            mSQLiteDatabase =SQLiteDatabase.openOrCreateDatabase(PubVarDefine.psSqlDbFile,null);
        return mSQLiteDatabase;
    }

    public void close(){
        mSQLiteDatabase.close();
        mSQLiteDatabase = null;
        // Clearing mInstance makes the next getInstance build a new manager. close must be called
        // at most once per instance, because a second call finds the connection null.
        mInstance = null;
    }

    public List<GoodsItem> getGoodsWhere(String AWhere,int APage) {
        List<GoodsItem> mList = new ArrayList<>();
        // AWhere is spliced in verbatim, so it must be empty or a complete where clause. Rows are
        // ordered by disporder, and the page size comes from PubVarDefine.
        String strSql = "select id,goodsname,goodscode,goodsspec,unit from goodsitem  " + " " + AWhere + " order by disporder "+
                " limit " + PubVarDefine.pageSize + " offset ?";
        // Pages are zero-based, with an offset of pageSize times APage. With a page size of 20,
        // page 0 returns rows 1 to 20 and page 2 skips the first 40 rows.
        Cursor cursor = mSQLiteDatabase.rawQuery(strSql, new String[]{"" + PubVarDefine.pageSize*APage});

        while (cursor.moveToNext()) {
            GoodsItem gt = new GoodsItem();
            gt.setBelong(1);
            gt.setId(cursor.getInt(cursor.getColumnIndex("id")));
            gt.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsname")));
            gt.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodscode")));
            gt.setGoodsspec(cursor.getString(cursor.getColumnIndex("goodsspec")));
            gt.setUnit(cursor.getString(cursor.getColumnIndex("unit")));

            mList.add(gt);
        }
        cursor.close();
        return mList;

    }
    public List<GoodsItem> getGoodsWhere(String AWhere) {
        List<GoodsItem> mList = new ArrayList<>();
        // AWhere follows the table name directly with no paging or default order, so it may carry
        // its own where, order by or limit text.
        String strSql = "select id,goodsname,goodscode,goodsspec,unit from goodsitem "+AWhere;
        Cursor cursor = mSQLiteDatabase.rawQuery(strSql, null);
        while (cursor.moveToNext()) {
            GoodsItem gt = new GoodsItem();
            gt.setBelong(1);
            gt.setId(cursor.getInt(cursor.getColumnIndex("id")));
            gt.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsname")));
            gt.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodscode")));
            gt.setGoodsspec(cursor.getString(cursor.getColumnIndex("goodsspec")));
            gt.setUnit(cursor.getString(cursor.getColumnIndex("unit")));

            mList.add(gt);
        }
        cursor.close();
        return mList;
    }


    public  GoodsItem getGoodsItem(int AWhere){
        // Reads every column, so this also fills goods type, preset price, ext1 to ext3 and note,
        // which the list queries do not.
        String strSql = "select * from goodsitem where id = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(strSql, new String[]{"" + AWhere});
        GoodsItem gt = new GoodsItem();
        gt.setBelong(1);
        // If no row matches, the returned item has only belong set; if several rows matched, the
        // last row's values would remain.
        while (cursor.moveToNext()) {
            gt.setId(cursor.getInt(cursor.getColumnIndex("id")));
            gt.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsname")));
            gt.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodscode")));
            gt.setGoodsType(cursor.getLong(cursor.getColumnIndex("goodstype")));
            gt.setGoodsspec(cursor.getString(cursor.getColumnIndex("goodsspec")));
            gt.setPreprice(cursor.getString(cursor.getColumnIndex("pricepre1")));
            gt.setExt1(cursor.getString(cursor.getColumnIndex("ext1")));
            gt.setExt2(cursor.getString(cursor.getColumnIndex("ext2")));
            gt.setExt3(cursor.getString(cursor.getColumnIndex("ext3")));
            gt.setNote(cursor.getString(cursor.getColumnIndex("note")));
        }

        cursor.close();
        return gt;
    }

    public void upData(String wSql){
        // Executes the statement as given, with no bound arguments and no result; SQL errors
        // propagate to the caller as exceptions.
        mSQLiteDatabase.execSQL(wSql);
    }


}
