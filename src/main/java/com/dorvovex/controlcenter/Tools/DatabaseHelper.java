/*
 * Keeps the sidebar's app entries in one SQLite table, one row per app keyed by app_id, with the
 * icon stored as a blob. Each public method opens the database through the inner open helper, runs
 * one query or change, and closes the database before returning, so no connection is held between
 * calls. Icons go to bytes through Utils.genBytes on write and come back through Utils.genIcon on
 * read, which is why the context is kept. The table is created on first open.
 */
package com.dorvovex.controlcenter.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovex.controlcenter.DataTypes.MyAppInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {
	
	private SQLiteOpenHelper openHelper;
	private Context context;
	
	private String DATABASE_NAME = "data.db";
	private int DATABASE_VERSION = 1;
	
	private String DATABASE_TABLE = "sidebar";
	
	private String APP_ID = "app_id";
	private String PACKAGENAME = "packageName";
	private String CLASSNAME = "className";
	private String LABEL = "label";
	private String ICON = "icon";
	private String INTENT = "intent";
	private String ORDER = "appOrder";
	
	/**
	 * Column positions follow this definition (0 app_id, 1 packageName, 2 className, 3 label, 4
	 * icon, 5 intent, 6 appOrder); getAll reads its columns by these indexes.
	 */
	private String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + APP_ID + " integer primary key, "
																			+ PACKAGENAME + " text, "
																			+ CLASSNAME + " text, "
																			+ LABEL + " text, "
																			+ ICON + " blob, "
																			+ INTENT + " text, "
																			+ ORDER + " integer" + ");";

	private String DATABASE_GETALL = "select * from " + DATABASE_TABLE + " order by " + PACKAGENAME + ", " + CLASSNAME + ", " + LABEL + ", " + ICON + ", " + INTENT + ", " + ORDER + ", " + APP_ID;

	/**
	 * app_id is left out of this select, so get() reads packageName at index 0 and appOrder at
	 * index 5.
	 */
	private String DATABASE_GET = "select " + PACKAGENAME + ", " + CLASSNAME + ", " + LABEL + ", " + ICON + ", " + INTENT + ", " + ORDER + " from " + DATABASE_TABLE + " where " + APP_ID + " = ?";
	
	/**
	 * max() always yields one row, even for an empty table, where that value is NULL.
	 */
	private String DATABASE_LAST_ROW = "select max(" + ORDER + ") from " + DATABASE_TABLE;

	
	public DatabaseHelper(Context context){
		openHelper = new SimpleSQLiteOpenHelper(context);
		this.context = context;
	}
	
	/**
	 * Returns null only when no database could be opened, and an empty list when the table has no
	 * rows.
	 */
	public List<MyAppInfo> getAll(){

		SQLiteDatabase db = openHelper.getReadableDatabase();
		List<MyAppInfo> list = null;
		
		if( db != null ){
			Cursor cursor = db.rawQuery(DATABASE_GETALL, null);
			list = new ArrayList<MyAppInfo>();
			
			try {

	        	while(cursor.moveToNext()) {
					// Arguments come from indexes 1, 2, 3, 4, 0 and 6: package, class, label,
					// icon, id, then order. The intent at index 5 is set on the next line.
					MyAppInfo info = new MyAppInfo(	cursor.getString(1), 
							cursor.getString(2), 
							cursor.getString(3), 
							Utils.genIcon(cursor.getBlob(4), context), 
							cursor.getLong(0), 
							cursor.getInt(6));
					info.intent = cursor.getString(5);
					
					list.add(info);
				}
	        	
			} catch (IllegalStateException e) {}
			
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	public void deleteAll(){

		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		if(db != null){
			db.execSQL("delete from " + DATABASE_TABLE);
			db.close();
		}
		
	}
	
	/**
	 * For an id with no row, this returns a MyAppInfo none of whose fields were filled from the
	 * table, not null.
	 */
	public MyAppInfo get(long id){
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		MyAppInfo info = null;
		
		if(db == null){}
		else{
			info = new MyAppInfo();
			Cursor cur = db.rawQuery(DATABASE_GET, new String[] { String.valueOf(id) });
			if(cur.moveToNext()){
				info.id = id;
				info.packageName = cur.getString(0);
				info.className = cur.getString(1);
				info.label = cur.getString(2);
				info.icon = Utils.genIcon(cur.getBlob(3), context);
				info.intent = cur.getString(4);
				info.order = cur.getInt(5);
			}
			cur.close();
			db.close();
		}
		
		return info;
	}
	
	public int getLastRow(){
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// -1 stays only when no database is opened, since the max query always returns a row.
		int order = -1;
		
		if(db == null){}
		else{
			Cursor cur = db.rawQuery(DATABASE_LAST_ROW, null);
			if(cur.moveToFirst())
				order = cur.getInt(0);
			cur.close();
			db.close();
		}
		
		return order;
	}
	
	/**
	 * Returns 0 when no database is opened. Because app_id is the integer primary key, a
	 * successful insert's row id equals info.id.
	 */
	public long add(MyAppInfo info){
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		long rowID = 0;
		
		if(db == null){}
		else{
			ContentValues values = new ContentValues();
			
			values.put(APP_ID, info.id);
			values.put(PACKAGENAME, info.packageName);
			values.put(CLASSNAME, info.className);
			values.put(LABEL, info.label);
			values.put(ICON, Utils.genBytes(info.icon));
			values.put(INTENT, info.intent);
			values.put(ORDER, info.order);
			
			rowID = db.insert(DATABASE_TABLE, null, values);
			db.close();
		}
		
		return rowID;
		
	}
	
	public void delete(long id){
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		if(db == null ){}
		else{
			db.delete(DATABASE_TABLE, APP_ID + " = ?", new String[] { String.valueOf(id) });
			db.close();
		}
		
	}
	
	/**
	 * True when at least one row has this id.
	 */
	public boolean exists(long id){

		SQLiteDatabase db = openHelper.getReadableDatabase();
		boolean ret = false;
		
		if(db == null){}
		else{
			Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + APP_ID + " =?", new String[] { String.valueOf(id) });	
			ret = cursor.moveToFirst();
			cursor.close();
			db.close();
		}
		
		return ret;
	}

	/**
	 * Writes every column except app_id for the row whose id is info.id. If no row has that id,
	 * nothing changes and no row is inserted.
	 */
	public void update(MyAppInfo info){
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		if(db == null){}
		else{
			ContentValues values = new ContentValues();
			values.put(PACKAGENAME, info.packageName);
			values.put(CLASSNAME, info.className);
			values.put(LABEL, info.label);
			values.put(ICON, Utils.genBytes(info.icon));
			values.put(INTENT, info.intent);
			values.put(ORDER, info.order);
			
			db.update(DATABASE_TABLE, values, APP_ID + " = ?", new String[] { String.valueOf(info.id) });
			db.close();
		}
		
	}
	
	/**
	 * Non-static, so it can read the outer class's DATABASE_NAME, DATABASE_VERSION and
	 * DATABASE_CREATE fields.
	 */
	class SimpleSQLiteOpenHelper extends SQLiteOpenHelper{

		SimpleSQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Empty, so raising DATABASE_VERSION would leave the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
}
