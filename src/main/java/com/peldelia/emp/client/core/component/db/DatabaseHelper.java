/*
 * SQLiteOpenHelper subclass that builds the schema the first time a database file is created: a
 * download table plus the msginfo and msgconfig tables that DBAdapter reads and writes. The
 * constructors chain down to the four-argument one, defaulting the name to
 * Constants.DATABASE_NAME, the version to 1 and the cursor factory to null. onUpgrade does
 * nothing, so raising VERSION leaves the existing tables as they were.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.uitl.Log4j;

/**
 * 加载和升级数据库
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * it is higher.
	 */
	private static final int VERSION = 1;
	/**
	 * "if not exists" lets this statement run against a file that already holds msginfo without
	 * failing.
	 */
	private static final String DB_CREATE = "create table if not exists msginfo (_id integer primary key autoincrement, msgId varchar[20] not null, tokenId varchar[128] not null,alertMsg varchar[256] ,msg varchar[1024] ,type varchar[256] ,rcvTime datetime );";
	private static final  String DB_MSG_CONFIG="create table if not exists msgconfig(_id integer primary key autoincrement,appId varchar(256) ,msgType varchar(128) ,url varchar(256),audio varchar(128),notifyType varchar(2))";

	public DatabaseHelper(Context context){
		this(context, Constants.DATABASE_NAME, VERSION);
	}

	public DatabaseHelper(Context cntext, String name, SQLiteDatabase.CursorFactory fac, int version){
		super(cntext, name, fac, version);
		
	}

	public DatabaseHelper(Context c, String dbname){
		this(c, dbname, VERSION);
	}

	/**
	 * A null factory means the default cursor type.
	 */
	public DatabaseHelper(Context c, String dbname, int version){
		this(c, dbname, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// onCreate runs only when the file is new, so this table is made once per database.
		db.execSQL("create table emp_downfile(id integer primary key," +
				"url varchar(20),fileName varchar(20)," +
				"toPath varchar(20),currentSize varchar(20)," +
				"totalSize varchar(20)," +
				"down_date varchar(20)," +
				"state varchar(20))");
		Log4j.debug("msginfo", "创建数据库");
		db.execSQL(DB_CREATE);
		db.execSQL(DB_MSG_CONFIG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int currentVersion, int latestVersion){

	}

}
