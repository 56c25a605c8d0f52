/*
 * Wraps a SQLiteDatabase opened through DatabaseHelper and maps rows of the msginfo and msgconfig
 * tables to and from MsgInfo and MsgConfig objects. open() must run before any other method,
 * because every data method uses the db field, and close() sets that field back to null. Writes
 * build ContentValues from the object getters. Reads run query or rawQuery and hand the cursor to
 * private converters that walk it row by row. Every write method is synchronized on the adapter
 * instance while the read methods are not, and the query helpers return null rather than an empty
 * list when nothing matches.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装数据数据访问
 */
public class DBAdapter {
	/** 主键id字段 **/
	public static final String KEY_ID = "_id";
	/** 消息ID **/
	public static final String KEY_MSG_ID = "msgId";
	/** 推送消息 **/
	public static final String KEY_ALERT_MSG = "alertMsg";
	/** 消息內容 **/
	public static final String KEY_MSG = "msg";
	/** 消息接收日期 **/
	public static final String KEY_RCVTIME = "rcvTime";
	/** 消息類型 **/
	public static final String KEY_TYPE = "type";
	/** 用户token **/
	public static final String KEY_TOKEN_ID = "tokenId";
	/** 表名 **/
	public static final String DB_TABLE = "msginfo";
	/**
	 * Kept only so open() can build a DatabaseHelper on each call.
	 */
	private Context context = null;
	/**
	 * Null until open() and again after close(); the data methods dereference it without a check.
	 */
	private SQLiteDatabase db;

	/**
	 * @param context
	 */
	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库，有可写的先读可写的
	 */
	public void open() throws SQLiteException {
		// A fresh helper per open; its onCreate builds the tables the first time the database file
		// is created.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			// A writable handle is preferred; only when that throws SQLiteException does it fall
			// back to a readable one, which cannot serve the insert, update and delete methods.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The null check and reset make a second close() a no-op.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 插入新记录
	 * 
	 * @param msgInfo
	 * @return long
	 */
	public synchronized long insert(MsgInfo msgInfo) {
		// Each MsgInfo getter fills the column of the same key; _id is left out so SQLite assigns
		// it by autoincrement.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MSG_ID, msgInfo.getMsgId());
		initialValues.put(KEY_ALERT_MSG, msgInfo.getAlertMsg());
		initialValues.put(KEY_MSG, msgInfo.getMsg());
		initialValues.put(KEY_RCVTIME, msgInfo.getRcvTime());
		initialValues.put(KEY_TYPE, msgInfo.getType());
		initialValues.put(KEY_TOKEN_ID, msgInfo.getTokenId());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(DB_TABLE, null, initialValues);
	}

	/**
	 * 删除全部记录
	 * 
	 * @return long
	 */
	public synchronized long deleteAllData() {
		// A null where clause removes every row of msginfo.
		return db.delete(DB_TABLE, null, null);
	}

	/**
	 * 删除指定的msgId的记录
	 * 
	 * @param msgId
	 * @return
	 */
	public synchronized long deleteOneData(String msgId) {
		// String.valueOf turns a null msgId into the text "null", so only rows holding that
		// literal text would match.
		return db.delete(DB_TABLE, "msgId=?", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 检查数据库中是否有该记录
	 * 
	 * @param msgInfo
	 */
	public boolean checkExist(MsgInfo msgInfo) {
		// Both msgId and tokenId must match, so the same msgId stored under another token counts
		// as absent.
		String whereStr = "msgId=? and " + KEY_TOKEN_ID + "=?";
		String[] whereArgs = { String.valueOf(msgInfo.getMsgId()),
				String.valueOf(msgInfo.getTokenId()) };
		Cursor checkCursor = db.query(DB_TABLE, null, whereStr, whereArgs, null,
				null, null);
		// Any count from one upward means the record exists.
		return checkCursor.getCount() != 0;
	}

	/**
	 * 更新一条记录
	 * 
	 * @param dbRowId
	 * @param msgInfo
	 */
	public synchronized long updateOneData(long dbRowId, MsgInfo msgInfo) {
		ContentValues updateValue = new ContentValues();
		updateValue.put(KEY_MSG_ID, msgInfo.getMsgId());
		updateValue.put(KEY_ALERT_MSG, msgInfo.getAlertMsg());
		updateValue.put(KEY_MSG, msgInfo.getMsg());
		updateValue.put(KEY_RCVTIME, msgInfo.getRcvTime());
		updateValue.put(KEY_TYPE, msgInfo.getType());
		updateValue.put(KEY_TOKEN_ID, msgInfo.getTokenId());
		// Rows are matched by _id built into the where text, e.g. dbRowId 5 gives "_id=5"; the
		// result is the number of rows updated.
		return db.update(DB_TABLE, updateValue, KEY_ID + "=" + dbRowId, null);
	}

	/**
	 * 查询结果集转换成msginfo
	 * 
	 * @param cursor
	 * @return list 不存在返回null
	 */
	private List<MsgInfo> ConvertToMsgInfo(Cursor cursor) {
		// An empty result gives null, never an empty list.
		int numRows = cursor.getCount();
		if (numRows == 0 || !cursor.moveToFirst()) {
			return null;
		}
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		cursor.moveToFirst();
		// Runs once per row, moving the cursor forward after each object is built.
		for (int i = 0; i < numRows; ++i) {
			MsgInfo info = new MsgInfo();
			// Reads the id from column 0, which holds _id both for getOneData's projection and for
			// select * on msginfo, where _id is the first column.
			info.setId(cursor.getInt(0));
			// The remaining fields are looked up by column name, so their order in the projection
			// does not matter.
			info.setAlertMsg(cursor.getString(cursor
					.getColumnIndex(KEY_ALERT_MSG)));
			info.setMsg(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
			info.setMsgId(cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
			info.setRcvTime(cursor.getString(cursor.getColumnIndex(KEY_RCVTIME)));
			info.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
			info.setTokenId(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_ID)));
			list.add(info);
			cursor.moveToNext();
		}

		return list;
	}

	/**
	 * 获取msgId的记录
	 * 
	 * @param msgId
	 * @return list, or null if it cannot be found
	 */
	public List<MsgInfo> getOneData(String msgId) {
		// KEY_ID is listed first so the converter's fixed column 0 reads the row id.
		String[] condition = { KEY_ID, KEY_ALERT_MSG, KEY_MSG, KEY_MSG_ID,
				KEY_RCVTIME, KEY_TYPE, KEY_TOKEN_ID };
		String whereStr = KEY_MSG_ID + " =?";
		String[] whereArgs = { String.valueOf(msgId) };
		Cursor mCursor = db.query(DB_TABLE, condition, whereStr, whereArgs, null,
				null, null);
		return ConvertToMsgInfo(mCursor);
	}

	/**
	 * 返回满足条件的记录
	 * 
	 * @return List<MsgInfo>
	 */
	public List<MsgInfo> getAllData(String orderField, String limitCount) {
		String orderBy = null;
		String limit = null;
		// orderField becomes the sort direction after msgId, e.g. "desc" gives "msgId desc"; null
		// or empty leaves the order to SQLite.
		if (orderField != null && !"".equals(orderField)) {
			orderBy = KEY_MSG_ID + " " + orderField;
		}
		// limitCount is passed on as the LIMIT text, e.g. "10" returns at most ten rows; null or
		// empty means no limit.
		if (limitCount != null && !"".equals(limitCount)) {
			limit = limitCount;
		}
		Cursor mCursor = db.query(DB_TABLE, null, null, null, null, null,
				orderBy, limit);
		List<MsgInfo> returnList = null;
		// With zero rows the converter is skipped and null is returned.
		if (mCursor.getCount() != 0) {
			returnList = ConvertToMsgInfo(mCursor);
		}
		return returnList;
	}

	/**
	 * 返回满足条件的记录集
	 * 
	 * @return List<MsgInfo>
	 */
	public List<MsgInfo> getData(String whereStr, String[] args,
			String orderField, String limitCount) {
		String orderBy = null;
		if (orderField != null && !"".equals(orderField)) {
			// Same ordering rule as getAllData, but limitCount below is passed through unchanged.
			orderBy = KEY_MSG_ID + " " + orderField;
		}
		// whereStr and args go to the query as given, so the caller must supply one arg per
		// placeholder.
		Cursor mCursor = db.query(DB_TABLE, null, whereStr, args, null, null,
				orderBy, limitCount);
		List<MsgInfo> returnList = null;
		if (mCursor.getCount() != 0) {
			returnList = ConvertToMsgInfo(mCursor);
		}
		return returnList;
	}

	/**
	 * 根据应用ID,消息类型，获取该应用的推送配置
	 * 
	 * @param appId
	 * @param msgType
	 * @return
	 */
	public MsgConfig getOneConfig(String appId, String msgType) {
		// Both appId and msgType must match; if several rows do, the converter keeps only the
		// last.
		String where = "appId=? and msgType=?";
		String[] selArgs = { String.valueOf(appId), String.valueOf(msgType) };
		Cursor mCursor = db.query("msgconfig", null, where, selArgs,
				null, null, null);
		return ConvertToMsgConfig(mCursor);
	}

	/**
	 * 根据消息类型，获取推送配置
	 * 
	 * @param msgType
	 * @return
	 */
	public MsgConfig getOneConfig(String msgType) {
		String where = " msgType=? ";
		String[] selArgs = { msgType };
		// Filters on msgType alone, so with rows for several apps the last row from the cursor is
		// returned.
		Cursor mCursor = db.rawQuery("select * from " + "msgconfig"
				+ " where " + where, selArgs);
		return ConvertToMsgConfig(mCursor);
	}

	/**
	 * 添加MsgConfig具体实现
	 * 
	 * @param msgConfig
	 * @return
	 */
	public synchronized long insertConfig(MsgConfig msgConfig) {
		// Adds a row on every call without checking for an existing appId and msgType pair.
		ContentValues initialValues = new ContentValues();
		initialValues.put("appId", msgConfig.getAppId());
		initialValues.put("msgType", msgConfig.getMsgType());
		initialValues.put("url", msgConfig.getUrl());
		initialValues.put("audio", msgConfig.getAudio());
		initialValues.put("notifyType",
				msgConfig.getNotifyType());

		return db.insert("msgconfig", null, initialValues);
	}

	/**
	 * 删除MsgConfig信息
	 * 
	 * @param appId
	 * @param msgType
	 * @return
	 */
	public synchronized long deleteMsgConfigData(String appId, String msgType) {
		// Removes every row with this appId and msgType, duplicates included.
		String where = " appId=? and msgType=?";
		String[] selArgs = { appId, msgType };
		return db.delete("msgconfig", where, selArgs);
	}

	/**
	 * 查询结果集转换成msgconfig
	 * 
	 * @param cursor
	 * @return
	 */
	private MsgConfig ConvertToMsgConfig(Cursor cursor) {
		int numRows = cursor.getCount();
		MsgConfig returnData = null;
		// No matching row gives null.
		if (numRows == 0 || !cursor.moveToFirst()) {
			return null;
		}
		cursor.moveToFirst();
		// returnData is replaced on each pass, so only the last row survives; with three matches
		// the third row's values are returned.
		for (int i = 0; i < numRows; ++i) {
			returnData = new MsgConfig();
			returnData.setId(cursor.getInt(cursor
					.getColumnIndex(KEY_ID)));
			returnData.setAppId(cursor.getString(cursor
					.getColumnIndex("appId")));
			returnData.setMsgType(cursor.getString(cursor
					.getColumnIndex("msgType")));
			returnData.setUrl(cursor.getString(cursor
					.getColumnIndex("url")));
			returnData.setAudio(cursor.getString(cursor
					.getColumnIndex("audio")));
			returnData.setNotifyType(cursor.getString(cursor
					.getColumnIndex("notifyType")));
			cursor.moveToNext();
		}
		// The converter closes the cursor it was given, so callers must not read it afterwards.
		cursor.close();
		return returnData;
	}

	/**
	 * 获取该应用的所有配置
	 * 
	 * @param appId
	 * @return
	 */
	public List<MsgConfig> getAllConfig(String appId) {
		String where = " appId=? ";
		String[] selArgs = { appId };

		Cursor cursor = db.rawQuery("select * from " + "msgconfig"
				+ " where " + where, selArgs);
		List<MsgConfig> returnList = null;
		// A zero count skips conversion and returns null.
		if (cursor.getCount() != 0) {
			returnList = convertToMsgConfig(cursor);
		}
		return returnList;
	}

	/**
	 * 查询结果集转换成List< msgconfig >
	 * 
	 * @param cursor
	 * @return
	 */
	private List<MsgConfig> convertToMsgConfig(Cursor cursor) {
		int numRows = cursor.getCount();
		if (numRows == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// Unlike ConvertToMsgConfig, each row is kept, in cursor order.
		List<MsgConfig> returnList = new ArrayList<MsgConfig>();

		cursor.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			MsgConfig returnData = new MsgConfig();
			returnData.setId(cursor.getInt(cursor
					.getColumnIndex(KEY_ID)));
			returnData.setAppId(cursor.getString(cursor
					.getColumnIndex("appId")));
			returnData.setAudio(cursor.getString(cursor
					.getColumnIndex("audio")));
			returnData.setMsgType(cursor.getString(cursor
					.getColumnIndex("msgType")));
			returnData.setUrl(cursor.getString(cursor
					.getColumnIndex("url")));
			returnData.setNotifyType(cursor.getString(cursor
					.getColumnIndex("notifyType")));
			returnList.add(returnData);
			cursor.moveToNext();
		}
		// Closes the cursor once all rows are copied.
		cursor.close();
		return returnList;
	}

}
