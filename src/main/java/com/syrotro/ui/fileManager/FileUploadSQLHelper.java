/*
 * Keeps resumable-upload progress in a local SQLite table, one row per upload, holding the remote
 * path, local path, total and uploaded byte counts, a token and the local file's modification
 * time. Callers get a token for a path pair with getFileToken and check the saved progress with
 * isUploadFileNotChanged or getSize. They save progress with insertOrUpdateData and remove the row
 * with deleteData. Each public method opens its own database and closes it before returning,
 * except the isDataExist overload that is handed a database. All lookups use LIKE, so "%" and "_"
 * in paths or tokens act as wildcards and ASCII case is ignored.
 */
package com.syrotro.ui.fileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileUploadSQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "files_upload_db";
	private static final int VERSION = 1;
	private static final String UPLOAD_TABLE_NAME = "upload_info";
	// columns
	private static final String KEY_ID = "id";
	// 网络文件路径
	private static final String KEY_NET_PATH = "netpath";
	// 本地文件路径
	private static final String KEY_NATIVE_PATH = "nativepath";
	// 本地文件当前时间
	private static final String KEY_NATIVE_FILE_CURRENT_TIME = "currenttime";
	// 总的文件大小
	private static final String KEY_TOTAL_SIZE = "totalsize";
	// 已上传文件大小
	private static final String KEY_CURRENT_SIZE = "currentsize";
	// 文件token
	private static final String KEY_FILETOKEN = "filetoken";


	public FileUploadSQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "id integer primary key" makes id the rowid alias, so SQLite assigns it on insert.
		// netpath, nativepath and filetoken are NOT NULL, so an insert with a null in any of them
		// fails.
		String sql = "create table if not exists "
				+ UPLOAD_TABLE_NAME + "("
				+ KEY_ID + " integer primary key," + KEY_NET_PATH
				+ " text not null," + KEY_NATIVE_PATH
				+ " text not null," + KEY_TOTAL_SIZE + " bigint,"
				+ KEY_CURRENT_SIZE + " bigint," + KEY_FILETOKEN + " text not null,"
				+ KEY_NATIVE_FILE_CURRENT_TIME + " bigint)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 检查SQLite数据库中是否有指定文件
	 * 
	 * @param db
	 *            SQLite数据库
	 * @return true 有此数据，false没有此数据
	 */
	public boolean isDataExist(SQLiteDatabase db, String netPath, String filePath) {
		// Leaves the database open, so insertOrUpdateData can run this check on its own writable
		// handle and close it afterwards.
		boolean result = false;
		Cursor cursor = db.query(UPLOAD_TABLE_NAME, null, KEY_NET_PATH
				+ " like ? and " + KEY_NATIVE_PATH + " like ?", new String[] {
				netPath, filePath }, null, null, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();

		return result;
	}

	/**
	 * 检查SQLite数据库中是否有指定文件
	 * 
	 * @return true 有此数据，false没有此数据
	 */
	public boolean isDataExist(String netPath, String filePath) {
		boolean result = false;
		// Opens and closes its own handle, unlike the overload above.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UPLOAD_TABLE_NAME, null, KEY_NET_PATH
				+ " like ? and " + KEY_NATIVE_PATH + " like ?", new String[] {
				netPath, filePath }, null, null, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		db.close();

		return result;
	}

	public void deleteData(String fileToken) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose token matches the pattern, and all their progress with it.
		db.delete(UPLOAD_TABLE_NAME, KEY_FILETOKEN
				+ " like ?", new String[] { fileToken });
		db.close();
	}
	
	public boolean isUploadFileNotChanged(String fileToken, long filelastmodifytime) {
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UPLOAD_TABLE_NAME, null, KEY_FILETOKEN
				+ " like ?", new String[] { fileToken }, null, null, null);
		// Exactly one row must match. Zero or several rows give false.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			long currenttime = cursor.getLong(cursor.getColumnIndex(
					KEY_NATIVE_FILE_CURRENT_TIME));
			// Exact equality on the stored time: stored 5 and given 5 gives true, given 6 gives
			// false.
			if(filelastmodifytime == currenttime){
				result = true;
			}
		}
		cursor.close();
		db.close();

		return result;
	}
	
	/**
	 * 得到本地文件上传的token
	 * 
	 * @param netPath 上传到网络 文件路径
	 * @param nativePath 上传本地文件路径
	 * @return 文件token
	 */
	public String getFileToken(String netPath, String nativePath) {
		String fileToken = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UPLOAD_TABLE_NAME, null, KEY_NET_PATH
				+ " like ? and " + KEY_NATIVE_PATH + " like ?", new String[] {
				netPath, nativePath }, null, null, null);
		// Returns null when no row or more than one row matches the path pair.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			fileToken = cursor.getString(cursor.getColumnIndex(
					KEY_FILETOKEN));
		}
		cursor.close();
		db.close();

		return fileToken;
	}
	
	/**
	 * 得到指定token的已上传大小、总大小和文件时间
	 * 
	 * @return {已上传大小, 总大小, 文件时间}，无有效记录时均为-1
	 */
	public long[] getSize(String fileToken) {
		// Stays {-1, -1, -1} unless exactly one row matches and its values pass the check below.
		long[] result ={-1,-1, -1};
		long currentSize, totalSize, fileLastModifyTime;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UPLOAD_TABLE_NAME, null, KEY_FILETOKEN
				+ " like ?", new String[] { fileToken }, null, null, null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			currentSize = cursor.getLong(cursor.getColumnIndex(
					KEY_CURRENT_SIZE));
			totalSize = cursor.getLong(cursor.getColumnIndex(
					KEY_TOTAL_SIZE));
			fileLastModifyTime = cursor.getLong(cursor.getColumnIndex(
					KEY_NATIVE_FILE_CURRENT_TIME));
			// Example: current 512, total 1024, time 5 gives {512, 1024, 5}. A current of 0, a
			// current of 2048 against a total of 1024, or a time of 0 leaves all three at -1.
			if (currentSize > 0 && currentSize <= totalSize && fileLastModifyTime > 0) {
				result[0] = currentSize;
				result[1] = totalSize;
				result[2] = fileLastModifyTime;
			}
		}
		cursor.close();
		db.close();

		return result;
	}

	/**
	 * 已有记录则更新，否则插入要上传的文件到数据库中
	 */
	public void insertOrUpdateData(String netPath, String nativePath,
                                   long currentSize, long totalSize, String fileToken, long currentTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Existence is checked on the path pair through the same open handle. The update then
		// targets rows by fileToken, and the insert branch adds a new row with an id from SQLite.
		if (isDataExist(db, netPath, nativePath)) {
			ContentValues values = new ContentValues();
			values.put(KEY_NET_PATH, netPath);
			values.put(KEY_NATIVE_PATH, nativePath);
			values.put(KEY_TOTAL_SIZE, totalSize);
			values.put(KEY_CURRENT_SIZE, currentSize);
			values.put(KEY_FILETOKEN, fileToken);
			values.put(KEY_NATIVE_FILE_CURRENT_TIME, currentTime);
			db.update(UPLOAD_TABLE_NAME, values, KEY_FILETOKEN
					+ " like ?", new String[] { fileToken });
		} else {
			ContentValues values = new ContentValues();
			values.put(KEY_NET_PATH, netPath);
			values.put(KEY_NATIVE_PATH, nativePath);
			values.put(KEY_TOTAL_SIZE, totalSize);
			values.put(KEY_CURRENT_SIZE, currentSize);
			values.put(KEY_FILETOKEN, fileToken);
			values.put(KEY_NATIVE_FILE_CURRENT_TIME, currentTime);
			// KEY_ID is passed as the null-column hack that insert needs when values is empty.
			db.insert(UPLOAD_TABLE_NAME, KEY_ID, values);
		}
		db.close();
	}
}
