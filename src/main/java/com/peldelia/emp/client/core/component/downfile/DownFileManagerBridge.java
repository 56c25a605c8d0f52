/*
 * Coordinates downloads between callers and DownFileService. Callers' DownFile objects are kept in
 * a map keyed by destination path, and commands are sent to the service as intents. Results come
 * back as broadcasts, which an inner receiver matches to the DownFile and its DownFileProcess
 * callback. The same class also reads and deletes rows of the download table and returns them as
 * JSON strings. One instance is shared through getInstance, and setNULL drops it so the next call
 * builds a new one.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownFileManagerBridge {
	/**
	 * Built from the context of the first getInstance call; later contexts are ignored until
	 * setNULL clears this.
	 */
	static DownFileManagerBridge instance;
	BaseActivity context;
	/**
	 * In-flight downloads keyed by destination path. An entry is added by start, restart and
	 * addDownFile, and removed when a 100, 104 or 105 broadcast arrives for a DownFile whose
	 * process is non-null.
	 */
	private Map<String, DownFile> downfiles;
	public FileReceiptBroadCast fileReceiptBroadCast;
	public DatabaseHelper dbHelper;

	public static DownFileManagerBridge getInstance(BaseActivity context) {
		if (instance != null) {
			return instance;
		}
		instance = new DownFileManagerBridge(context);
		return instance;
	}

	/**
	 * Registers the result receiver on the given context, so broadcasts from the service reach
	 * this instance. It also marks the "downfile" function as available in the context's function
	 * map.
	 */
	private DownFileManagerBridge(BaseActivity context) {
		this.context = context;
		this.downfiles = new HashMap<String, DownFile>();
		IntentFilter filter = new IntentFilter(
				DownFileSetings.SEND_BRODCAST_ACTION);
		fileReceiptBroadCast = new FileReceiptBroadCast();
		context.registerReceiver(fileReceiptBroadCast, filter);
		dbHelper = new DatabaseHelper(context);
		context.getFunctions().put("downfile", "yes");
	}

	/**
	 * A path that is already in the map is refused locally: the caller's process gets onFailure
	 * with code 100, and no intent is sent to the service.
	 */
	public void start(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra(DownFileSetings.URL, downFile.getUrl());
		intent.putExtra(DownFileSetings.FILE_NAME, downFile.getFileName());
		intent.putExtra(DownFileSetings.CODE,
				DownFileSetings.START_DOWNLOAD_FILE);
		if (downfiles.containsKey(downFile.getFileName())) {
			DownFileProcess func = downFile.getProcess();
			if (func != null) {
				func.onFailure(100, downFile.getFileName() + "正在下载...");
			}
			return;
		}
		downfiles.put(downFile.getFileName(), downFile);
		context.startService(intent);
	}

	/**
	 * There is no local duplicate check; the map entry is overwritten, and the service itself
	 * answers a running duplicate with code 100.
	 */
	public void restart(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra(DownFileSetings.URL, downFile.getUrl());
		intent.putExtra(DownFileSetings.FILE_NAME, downFile.getFileName());
		intent.putExtra(DownFileSetings.CODE,
				DownFileSetings.RESTART_DOWNLOAD_FILE);
		downfiles.put(downFile.getFileName(), downFile);
		context.startService(intent);
	}

	public void stop(DownFile downFile) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra(DownFileSetings.FILE_NAME, downFile.getFileName());
		intent.putExtra(DownFileSetings.CODE,
				DownFileSetings.STOP_DOWNLOAD_FILE);
		context.startService(intent);
	}

	public void addDownFile(String fileName, DownFile downFile) {
		downfiles.put(fileName, downFile);
	}

	public static void setNULL() {
		instance = null;
	}

	/**
	 * Parses the broadcast JSON and acts only when a DownFile with a non-null process is tracked
	 * for its toPath. Code 100 or 105 reports failure and untracks the path. Code 103 parses the
	 * nested result object into loading(totalSize, currentSize). Code 104 untracks the path and
	 * then reports success with the file. Code 102 (started) is ignored.
	 */
	public class FileReceiptBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("broadCastData");
			try {
				JSONObject job = new JSONObject(result);
				String toPath = job.getString("toPath");
				// The service sends code as a number in some messages and as a quoted string in
				// others; getString returns "100" for either form.
				String code = job.getString("code");
				DownFile downFile = downfiles.get(toPath);
				DownFileProcess function = null;
				if (downFile != null) {
					function = downFile.getProcess();
				}

				if (downFile != null && function != null && code != null) {
					if (code.equals("100")) {
						if (function != null) {
							String msg = job.getString("result");
							function.onFailure(Integer.parseInt(code), msg);
						}
						downfiles.remove(toPath);
					}
					if (code.equals("105")) {
						String msg = job.getString("result");
						if (function != null) {
							function.onFailure(Integer.parseInt(code), msg);
						}
						if (toPath != null) {
							downfiles.remove(toPath);
						}
					}
					if (code.equals("103")) {
						String msg = job.getString("result");
						JSONObject job2 = new JSONObject(msg);
						int totalSize = job2.getInt("totalSize");
						int currentSize = job2.getInt("currentSize");
						if (function != null) {
							function.loading(totalSize, currentSize);
						}
					}
					if (code.equals("104")) {
						if (toPath != null) {
							downfiles.remove(toPath);
						}
						if (function != null) {
							function.onSuccess(new File(toPath));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each row's id, url, fileName, toPath, currentSize, totalSize and state columns are renamed
	 * to id, remoteUrl, name, localPath, size, totalSize and status. The cursor and the database
	 * are closed before the array is returned.
	 */
	public JSONArray getDownFilesJsonString(String sql) {
		JSONArray arr = new JSONArray();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				JSONObject item = new JSONObject();
				try {
					item.put("id", c.getString(c.getColumnIndex("id")));
					item.put("remoteUrl", c.getString(c.getColumnIndex("url")));
					item.put("name",
							c.getString(c.getColumnIndex("fileName")));
					item.put("localPath",
							c.getString(c.getColumnIndex("toPath")));
					item.put("size",
							c.getString(c.getColumnIndex("currentSize")));
					item.put("totalSize",
							c.getString(c.getColumnIndex("totalSize")));
					item.put("status", c.getString(c.getColumnIndex("state")));
					Log.d("zxf", item.getString("size") + "    "
							+ item.getString("totalSize"));
					// Sizes are stored as text and parsed here. For example, size "512" with
					// totalSize "2048" gives progress 25.0. A row with no known total, as written
					// when a download starts, reports 100.
					if (item.getDouble("totalSize") == 0) {
						item.put("progress", 100);
					} else {
						item.put("progress",
								item.getDouble("size")
										/ item.getDouble("totalSize") * 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arr.put(item);
			}
		}
		c.close();
		db.close();
		return arr;
	}

	/**
	 * Lists only rows whose path starts with the app's download directory, newest down_date first.
	 */
	public String getSystemTaskList() {
		String sql = "select * from "
				+ DownFileSetings.FILE_TABLE_NAME
				+ " where topath like'"
				+ ResourceManager.getDownLoadDir() + "%' order by down_date desc";
		return getInstance(context).getDownFilesJsonString(sql).toString();
	}

	public String getTask(String localPath) {
		if (localPath.startsWith("sd://")) {
			localPath = Environment.getExternalStorageDirectory().toString() + "/" + localPath.substring(5);
		} else if (localPath.startsWith("file://")) {
			localPath = ResourceManager.getInstallRootPath() + localPath.substring(7);
		}	
		// quotes are doubled so the path stays a plain SQL literal
		String sql = "select * from " + DownFileSetings.FILE_TABLE_NAME
				+ " where topath='" + localPath.replace("'", "''")
				+ "'  order by down_date desc";
		return getInstance(context).getDownFilesJsonString(sql).toString();
	}

	public String getAllTaskList() {
		String sql = "select * from " + DownFileSetings.FILE_TABLE_NAME
				+ "  order by down_date desc";
		return getInstance(context).getDownFilesJsonString(sql).toString();
	}

	/**
	 * Returns every row whose localPath does not contain the download directory, which is the
	 * complement of getSystemTaskList's filter.
	 */
	public String getUserTaskList() {
		String sql = "select * from " + DownFileSetings.FILE_TABLE_NAME
				+ "  order by down_date desc";
		JSONArray arr = getInstance(context).getDownFilesJsonString(sql);
		JSONArray target = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			Object obj = null;
			try {
				obj = arr.getJSONObject(i).getString("localPath");
			} catch (JSONException e) {
			}
			String str = (String) obj;
			if (!str.contains(DownFileSetings.DONW_FILE_DIR)) {
				try {
					target.put(arr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
		}
		return target.toString();
	}

	/**
	 * Resolves the path scheme in the same way as getTask. It then stops the service download,
	 * deletes the table row with a bound argument, and deletes the file. If deleting the file
	 * throws, "false" is returned, but the row is already gone and the map entry is kept.
	 */
	public String deleteDownFile(String toPath) {
		if (toPath.startsWith("sd://")) {
			toPath = Environment.getExternalStorageDirectory().toString() + "/" + toPath.substring(5);
		} else if (toPath.startsWith("file://")) {
			toPath = ResourceManager.getInstallRootPath() + toPath.substring(7);
		}	
		stop(new DownFile(context, null, toPath, null));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from " + DownFileSetings.FILE_TABLE_NAME
				+ " where topath = ?", new String[] { toPath });
		db.close();
		try {
			FileUtil.deleteFile(toPath);
		} catch (IOException e) {
			e.printStackTrace();
			return "false";
		}
		downfiles.remove(toPath);
		return "true";
	}

	/**
	 * Only table rows and the in-memory map are cleared; files on disk and downloads running in
	 * the service are left as they are.
	 */
	public void deleteAllDownFile() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from " + DownFileSetings.FILE_TABLE_NAME+" ");
		db.close();
		downfiles.clear();
		return;
	}

	/**
	 * Tracks a DownFile with no callback, so broadcasts for this path are not delivered to anyone.
	 */
	public void reStartDownFile(String toPath, String url) {
		DownFile df = new DownFile(context, url, toPath, null);
		df.reStart();
	}

	public void pauseDonwFile(String toPath) {
		DownFile df = new DownFile(context, null, toPath, null);
		df.stop();
	}

}
