/*
 * Runs SQLite work for JSON-string calls on one shared database handle, myDb, which openDatabase
 * must set before any statement runs. Each JSON entry point parses "sql" and "params" and hands
 * them to a typed overload that returns a ResultUtil string. Statements that start with drop,
 * create, alter or truncate go through execSQL, and all others go through rawQuery and
 * processResults. The asyn methods run the same work on a new thread and report the outcome
 * through EventManager callbacks named from the model id. processResults also writes the rows into
 * the shared result field that the async query callback reads.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.IOException;

public class Storage extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced, after the old one is closed, each time openDatabase runs.
	 */
	SQLiteDatabase myDb = null;

	/**
	 * 创建表
	 */
	private static final String CREATE = "create";
	
	/**
	 * 更新表
	 */
	private static final String ALTER = "alter";
	
	/**
	 * 删除表
	 */
	private static final String DROP = "drop";
	
	/**
	 * 清空表
	 */
	private static final String TRUNCATE = "truncate";
	
	/**
	 * 插入表
	 */
	private static final String INSERT = "insert";
	/**
	 * State shared across calls. Its "data" array holds the rows from the most recent
	 * processResults run, whichever caller ran it.
	 */
	private JSONObject result = JSONObject.parseObject("{}");

	
	/**
	 * 打开数据库
	 *
	 * @param param
	 * @return
	 */
	public String openDatabase(String param) {
		try {
			JSONObject rstObj = JSONObject.parseObject(param);
			rstObj.get("dbName");
			// Passes null for the factory and the error handler, and 0 for the flags.
			openDatabase(rstObj.getString("dbName"), null, null, 0);
			return ResultUtil.getSuccessResult().toString();
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}

	/**
	 * 关闭数据库
	 *
	 * @return
	 */
	public String closeDatabase() {
		try {
			// Calling close before any open returns success.
			if (myDb != null) {
				myDb.close();
			}
			return ResultUtil.getSuccessResult().toString();
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}
	}

	/**
	 * 执行Sql
	 *
	 * @param param
	 * @return
	 */
	public String executeSql(String param) {
		try {
			JSONObject rstObj = JSONObject.parseObject(param); // 执行sql
			String sql = rstObj.getString("sql");
			JSONArray param1 = rstObj.getJSONArray("params"); // 参数
			// A missing "params" array makes size() throw. The Throwable catch below reports that
			// as a failure result.
			String[] params = new String[param1.size()];
			param1.toArray(params);
			return executeSql(sql, params);
		} catch (Throwable e) {
			Log.e("excuteSql", e.toString());
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}
	
	public void asynExecQuery(final String json){
		// The Handler binds to the Looper of the thread that calls this method, so the callbacks
		// run there. That thread needs a Looper.
		final Handler myHandler = new Handler( ) {

	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what) {
	                case 1:
		                // The event name is the model id with a suffix, for example "m1" gives
		                // "m1onSuccessAsynExecute". The data sent is the shared result's "data"
		                // rows.
		                EventManager.callBack(getContext(), getModelId()
		    					+ "onSuccessAsynExecute", result.getJSONArray("data"));
	                    break;
	                case 2:
	                	String args_fail = EventManager.getArgs("查询失败");
	    				EventManager.callBack(getContext(), getModelId()
	    						+ "onFailureAsynExecute", args_fail);
	                    break;
	                default:break;
	            }
	        }
	    };
		new Thread( )
		{
		    public void run( )
		    {
		    	try {
					JSONObject rstObj = JSONObject.parseObject(json); // 执行sql
					String sql = rstObj.getString("sql");
					JSONArray param1 = rstObj.getJSONArray("params"); // 参数
					String[] params = new String[param1.size()];
					param1.toArray(params);
					JSONObject resultObj = JSONObject.parseObject(executeSql(sql, params));
					// Success is decided by whether the "status" string in the returned result
					// equals "true".
					if(resultObj.getString("status").equals("true")){
						myHandler.sendEmptyMessage(1);
					}else{
						myHandler.sendEmptyMessage(2);
					}
				} catch (Throwable e) {
					myHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}

		        // Send a message to the Handler.
		        Message msg = new Message( );
		        // This extra message has what 0, which the default branch ignores.
		        myHandler.sendMessage(msg);
		    }
		}.start( );
	}
	/**
	 * 批量执行数据操作语句，比如：INSERT、UPDATE、DELETE。
	 *
	 * @param json
	 * @return
	 */
	public String executeBatchSql(String json) {
		try {
			JSONObject rstObj = JSONObject.parseObject(json); // 执行sql
			String sql = rstObj.getString("sql");
			JSONArray param1 = rstObj.getJSONArray("params"); // 参数
			String[] params = new String[param1.size()];
			param1.toArray(params);
			return executeBatchSql(sql, params);
		} catch (Throwable e) {
			Log.e("excuteSql", e.toString());
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}
	
	public void asynExecUpdateBatch(final String json){
		final Handler mHandler = new Handler( )
        {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                case 1: 
                	String args_success = EventManager.getArgs("插入成功");
    				EventManager.callBack(getContext(), getModelId()
    						+ "onSuccessAsynExecuteBatch", args_success);
                	break;
                case 2:
                	String args_fail = EventManager.getArgs("插入失败");
    				EventManager.callBack(getContext(), getModelId()
    						+ "onFailureAsynExecuteBatch", args_fail);
                	break;
                default : break;
                }
            }
        };
		new Thread( )
		{
		    public void run( )
		    {
		    	try {
					JSONObject rstObj = JSONObject.parseObject(json); // 执行sql
					String sql = rstObj.getString("sql");
					JSONArray param1 = rstObj.getJSONArray("params"); // 参数
					String[] params = new String[param1.size()];
					param1.toArray(params);
					// Uses the same "status" equals "true" test as the async query.
					if(JSONObject.parseObject(executeBatchSql(sql, params)).getString("status").equals("true")){
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				} catch (Throwable e) {
					mHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}

		        // Send a message to the Handler.
		        Message msg = new Message( );
		        mHandler.sendMessage(msg);
		    }
		}.start( );
	}
	

	/**
	 * 打开数据库
	 *
	 */
	public void openDatabase(String dbName, String factory, String errorHandler, long flags) {
		// Only one database is kept open: the previous handle is closed before the new one is
		// opened.
		if (myDb != null) {
			myDb.close();
		}
		// 创建或者打开数据库
		String dir = null;
		// 是否在SD卡存放数据库
		if (dbName.startsWith("sd://")) {
			dir = ResourceManager.getSdcarDir();
			dbName = dbName.substring(5);
		} else {
			dir = ResourceManager.getDatabaseDir();
		}
		// Only the app database directory is created here, with mkdir, whichever directory was
		// chosen above.
		File dirFile = new File(ResourceManager.getDatabaseDir());
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		String dbPath = dir + dbName + ".db";
		// Rejects names whose resolved path leaves dir, such as "../x". That gives an
		// IllegalArgumentException, which the JSON entry point turns into a failure result.
		if (!isInsideDir(dir, dbPath)) {
			throw new IllegalArgumentException("Invalid database name: " + dbName);
		}
		myDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}

	private boolean isInsideDir(String dir, String path) {
		try {
			// A null dir resolves to the canonical form of the current working directory.
			String base = new File(dir == null ? "" : dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/dbs2 from matching the base
			// /data/dbs.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the open is refused.
			return false;
		}
	}

	/**
	 * 执行操作类数据库语句
	 *
	 * @param sql
	 * @param params
	 */
	public String executeSql(String sql, String[] params) {
		Log.d("datbase", "Start open " + sql);
		try {
			Cursor cursor = null;
			// Statements other than drop, create, alter and truncate, including insert, update and
			// delete, go through rawQuery. Their result is built by processResults.
			if (isDDL(sql)) {
				myDb.execSQL(sql);
				return ResultUtil.getSuccessResult().toString();
			} else {
				cursor = myDb.rawQuery(sql, params);
				String result = processResults(cursor);
				cursor.close();
				return result;
			}
		} catch (SQLiteException e) {
			// The SQLite error is wrapped in an unchecked exception. The JSON entry points catch
			// it and return it as a failure string.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 批量执行数据操作语句，比如：INSERT、UPDATE、DELETE。
	 *
	 */
	public String executeBatchSql(String sql, String[] params) {
		Log.d("datbase", "Start open " + sql);
		// Here "sql" is a JSON array of statements, for example ["insert …","update …"], and they
		// run in array order.
		JSONArray sqls = JSONArray.parseArray(sql);
		int size = sqls.size();
		String[] strSqls = new String[size];
		sqls.toArray(strSqls);
		try {
			for (int i = 0; i < size; i++) {
				String ssql = strSqls[i];
				// The first SQLiteException stops the loop and is rethrown, and the statements
				// that already ran stay executed.
				myDb.execSQL(ssql);
			}
			Log.d("datbase", "execute finish, total: " + size);
			return ResultUtil.getSuccessResult().toString();
		} catch (SQLiteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 是否是数据库定义语句
	 *
	 * @param sql
	 * @return
	 */
	private boolean isDDL(String sql) {
		// The test is on the lowercased start of the text, so "  CREATE …" with leading spaces is
		// not treated as DDL.
		sql = sql.toLowerCase();
		if (sql.startsWith(DROP) || sql.startsWith(CREATE) || sql.startsWith(ALTER) || sql.startsWith(TRUNCATE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理查询结果
	 *
	 * @param cursor
	 */
	public String processResults(Cursor cursor) {
		// Create the list of rows and columns to return
		if (cursor.moveToFirst()) {
			JSONArray rows = JSONArray.parseArray("[]");
			int numCols = cursor.getColumnCount();
			do {
				JSONObject row = JSONObject.parseObject("{}");
				for (int i = 0; i < numCols; i++) {
					// Every column is read as a string under its column name. If two columns share
					// a name, the later value replaces the earlier one in the row.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			} while (cursor.moveToNext());
			// status is set only when rows exist. An empty result leaves whatever status an
			// earlier call stored.
			result.put("status", true);
			result.put("data", rows);
			return ResultUtil.getSuccessResult(rows).toString();
		} else {
			// An empty cursor still gives a success result, carrying an empty array.
			result.put("data", JSONArray.parseArray("[]"));
			return ResultUtil.getSuccessResult(JSONArray.parseArray("[]")).toString();
		}
	}

}
