/*
 * Stores user profiles in table peopleInfo of database peopleDatabase, one row per insert with
 * name, photo, sex, birthday and height as text. A single shared instance opens the database in
 * its constructor, and all statements run on that handle. Queries return String arrays in the same
 * order as the insert and update parameters, so a row read back can be passed straight to
 * updateData.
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
 * 数据库表 peopleInfo 的操作类
 */
public class PeopleDataSupport extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "peopleDatabase";
	private static final String TAG = "PeopleDataSupport";
	/**
	 * Passed to SQLiteOpenHelper; raising it runs onUpgrade, which discards all stored profiles.
	 */
	private static int version = 1;
	private static PeopleDataSupport mDataSupport;
	private final String TABLE_NAME = "peopleInfo";
	private SQLiteDatabase mSDB;

	/**
	 * Package-private, so outside code goes through getInstance; opening the database here runs
	 * onCreate on first use.
	 */
	PeopleDataSupport(Context context) {
		super(context, DATABASE_NAME, null, version);
		mSDB = this.getReadableDatabase();
	}

	/**
	 * Lazily creates the one instance without synchronization; later calls ignore their context
	 * argument and return the first instance.
	 */
	public static PeopleDataSupport getInstance(Context context) {
		if (mDataSupport == null) {
			mDataSupport = new PeopleDataSupport(context);
		}
		return mDataSupport;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Only _id is unique, so the same name can be stored in several rows.
		String createTableSql = "create table " + TABLE_NAME + " ("
				+ "_id integer primary key autoincrement," + "name text not null,"
				+ "photo text," + "sex text not null,"
				+ "birthday text  not null," + "height text not null" 
				+ ")";
		
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	/** 插入数据。数据顺序为 name,photo,sex,birthday,height */
	public void insertData(String[] params) {
		// params needs at least five entries; since _id is never supplied, REPLACE meets no key
		// conflict and each call adds a new row.
		String sql = "INSERT OR REPLACE into " + TABLE_NAME
				+ "(name,photo,sex,birthday,height) values(?,?,?,?,?)";
		Object[] bindArgs = { params[0], params[1], params[2], params[3],
				params[4]};
		mSDB.execSQL(sql, bindArgs);
	}

	/**
	 * 更新数据 <br>
	 * name为索引， 不可变
	 */
	public void updateData(String params[]) {
		// Matches params[0] as the name and rewrites the other four columns of every row with that
		// name; if no row matches, nothing changes.
		ContentValues cv = new ContentValues();
		cv.put("photo", params[1]);
		cv.put("sex", params[2]);
		cv.put("birthday", params[3]);
		cv.put("height", params[4]);
		String[] whereArgs = { String.valueOf(params[0]) };
		mSDB.update(TABLE_NAME, cv, "name=?", whereArgs);
	}

	/** 根据名字查询数据, 如果返回的数组是null,表明数据库没有这条数据 */
	public String[] queryData(String name) {
		logd("queryData", "name=" + name);
		String[] data = null;
		String sql = "select * from " + TABLE_NAME + " where name = ? ";
		String[] whereArgs = { name };
		Cursor c = mSDB.rawQuery(sql, whereArgs);
		// Each pass overwrites data, so when several rows share the name the last row returned
		// wins; if nothing matches, data stays null.
		while (c.moveToNext()) {
			data = new String[] {
					c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("photo")),
					c.getString(c.getColumnIndex("sex")),
					c.getString(c.getColumnIndex("birthday")),
					c.getString(c.getColumnIndex("height"))};
		}
		if (c != null) {
			c.close();
		}
		logd("queryDate", "height=" + data);
		return data;
	}

	public ArrayList<String[]> queryAllData() {
		ArrayList<String[]> allData = new ArrayList<String[]>();
		String sql = "select * from " + TABLE_NAME;
		// Returns an empty list when the table has no rows.
		Cursor c = mSDB.rawQuery(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				String name[] = { c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("photo")),
						c.getString(c.getColumnIndex("sex")),
						c.getString(c.getColumnIndex("birthday")),
						c.getString(c.getColumnIndex("height")) };
				allData.add(name);
			}
			if (c != null) {
				c.close();
			}
		}

		return allData;
	}
	
	/**
	 * Removes every profile row but keeps the table itself.
	 */
	public void deleteAll() {
		String sql = "delete from "+ TABLE_NAME;
		mSDB.execSQL(sql);
	}

	private static void logd(String methodName, String msg) {
		Log.d(TAG, "PeopleDataSupport" + "-->" + methodName + "-->" + msg);
	}
}
