/*
 * Records weight measurements in table dayweight of a separate database, bleweight, with each row
 * holding time, date, name, height and weight as text. One shared instance opens the database in
 * its constructor and runs all statements on that handle. Rows come back as five-element String
 * arrays in the order insertData expects. They can be listed by name, by date or all at once, or
 * fetched singly by time, the column updateData matches on.
 */
package com.zalvavex.scale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * 数据库表 dayweight 的操作类
 */
public class WeightDataSupport extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "bleweight";
	private static final String TAG = "WeightDataSupport";
	/**
	 * Raising this runs onUpgrade, which drops dayweight and loses every stored measurement.
	 */
	private static int version = 1;
	private static WeightDataSupport mDataSupport;
	private final String TABLE_NAME = "dayweight";
	private SQLiteDatabase mSDB;

	/**
	 * Package-private; getReadableDatabase here creates the table through onCreate on first open.
	 */
	WeightDataSupport(Context context) {
		super(context, DATABASE_NAME, null, version);
		mSDB = this.getReadableDatabase();
	}

	/**
	 * Lazy singleton with no locking; the context from the first call is the one used, and later
	 * contexts are ignored.
	 */
	public static WeightDataSupport getInstance(Context context) {
		if (mDataSupport == null) {
			mDataSupport = new WeightDataSupport(context);
		}
		return mDataSupport;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No column except _id is unique, so time, date and name values may repeat across rows.
		String createTableSql = "create table " + TABLE_NAME + " ("
				+ "_id integer primary key autoincrement," + "time text not null,  " + "date text not null,"
				+ "name text not null," + "height text not null,"
				+ "weight text not null" + ")";

		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	/** 插入数据。数据顺序为 time,date,name,height,weight */
	public void insertData(String[] params) {
		// With _id left out, REPLACE finds no key conflict, so each call appends a row; params
		// needs five entries in the order shown.
		String sql = "INSERT OR REPLACE into " + TABLE_NAME
				+ "(time, date,name,height,weight) values(?,?,?,?,?)";
		Object[] bindArgs = { params[0], params[1], params[2], params[3],
				params[4] };
		mSDB.execSQL(sql, bindArgs);
	}

	/**
	 * 更新数据 <br>
	 * time为索引， 不可变
	 */
	public void updateData(String params[]) {

		// params[0] is the time to match; date, name, height and weight are replaced in every row
		// with exactly that time text, and an unmatched time changes nothing.
		ContentValues cv = new ContentValues();
		cv.put("date", params[1]);
		cv.put("name", params[2]);
		cv.put("height", params[3]);
		cv.put("weight", params[4]);
		String[] whereArgs = { String.valueOf(params[0]) };
		mSDB.update(TABLE_NAME, cv, "time=?", whereArgs);

	}

	/** 根据名字查询数据。如果返回的集合为空,表明数据库没有这条数据 */
	public ArrayList<String[]> queryDataByName(String name) {
		ArrayList<String[]> data = new ArrayList<String[]>();
		String sql = "select * from " + TABLE_NAME + " where name = ? ";
		String[] whereArgs = { name };
		Cursor c = mSDB.rawQuery(sql, whereArgs);
		// Matching is an exact text comparison, so the name must be given with the same spelling
		// and case it was stored with.
		while (c.moveToNext()) {
			String weight[] = {c.getString(c.getColumnIndex("time")),
					c.getString(c.getColumnIndex("date")),
					c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("height")),
					c.getString(c.getColumnIndex("weight")) };
			data.add(weight);
		}
		if (c != null) {
			c.close();
		}
		return data;
	}
	/** 根据日期查询数据。如果返回的集合为空,表明数据库没有这条数据 */
	public ArrayList<String[]> queryDataByDate(String date) {
		logd("queryData","date="+date);
		ArrayList<String[]> data = new ArrayList<String[]>();
		// date is compared as text, so the caller must pass the same string format that was used
		// when inserting.
		String sql = "select * from " + TABLE_NAME + " where date = ? ";
		String[] whereArgs = { date };
		Cursor c = mSDB.rawQuery(sql, whereArgs);
		while (c.moveToNext()) {
			String weight[] = {c.getString(c.getColumnIndex("time")),
					c.getString(c.getColumnIndex("date")),
					c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("height")),
					c.getString(c.getColumnIndex("weight")) };
			data.add(weight);
		}
		if (c != null) {
			c.close();
		}
		return data;
	}
	/** 根据时间查询数据。如果返回的数组是null,表明数据库没有这条数据 */
	public String[] queryData(String time) {
		logd("queryData","time="+time);
		String[] data = null;
		String sql = "select * from " + TABLE_NAME + " where time  = ?";
		String[] whereArgs = { time };
		Cursor c = mSDB.rawQuery(sql, whereArgs);
		// Keeps overwriting data, so when several rows share the time the last row returned wins;
		// null means no row matched.
		while (c.moveToNext()) {
			data = new String[] {c.getString(c.getColumnIndex("time")),
					c.getString(c.getColumnIndex("date")),
					c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("height")),
					c.getString(c.getColumnIndex("weight")) };
		}
		if (c != null) {
			c.close();
		}
		logd("queryDate","weight="+data);
		return data;
	}

	/** 取出所有数据,查询全部用这个方法 */
	public ArrayList<String[]> queryAllData() {
		ArrayList<String[]> data = new ArrayList<String[]>();
		String sql = "select * from " + TABLE_NAME;
		Cursor c = mSDB.rawQuery(sql, null);
		logd("queryAllData()","c="+c);
		if (c != null) {
			while (c.moveToNext()) {
				String weight[] = {c.getString(c.getColumnIndex("time")),
						c.getString(c.getColumnIndex("date")),
						c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("height")),
						c.getString(c.getColumnIndex("weight")) };
				data.add(weight);
				// Logs each row's date while the cursor still points at that row, before the next
				// moveToNext advances it.
				logd("queryAllData()","date="+c.getString(c.getColumnIndex("date")));
			}
			if (c != null) {
				c.close();
			}
			
		} 
		return data;
	}
	
	/**
	 * Empties dayweight only; peopleInfo lives in another database and is left untouched.
	 */
	public void deleteAll() {
		String sql = "delete from "+ TABLE_NAME;
		mSDB.execSQL(sql);
	}

	private static void logd(String methodName, String msg) {
		Log.d(TAG, "WeightDataSupport" + "-->" + methodName + "-->" + msg);
	}
}
