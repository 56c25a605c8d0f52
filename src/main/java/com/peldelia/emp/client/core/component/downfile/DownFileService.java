/*
 * Runs downloads in the background with FinalHttp, driven by intents whose code extra selects
 * start, stop or restart. Running handlers are kept per destination path. Each download callback
 * writes sizes and state into the download table, then broadcasts a JSON result (102 started, 103
 * progress, 104 success, 105 failure, 100 duplicate), which DownFileManagerBridge's receiver
 * reads. The table's state column is "1" while bytes arrive and "0" after start, stop, success or
 * failure.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DownFileService extends Service {

	/**
	 * Running download handlers keyed by destination path. A path is added after download()
	 * returns, and removed on stop, success or failure; a path present here makes start and
	 * restart refuse with code 100.
	 */
	private Map<String, HttpHandler<File>> items;

	private DatabaseHelper dbHelper = null;
	/**
	 * Shared by every command and callback. Each use opens it, writes, and closes it again, rather
	 * than keeping one connection open.
	 */
	private SQLiteDatabase db = null;
	private Cursor cursor;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);// 创建数据库
		items = new LinkedHashMap<String, HttpHandler<File>>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			int code = intent.getIntExtra(DownFileSetings.CODE, -1);
			switch (code) {
			case DownFileSetings.START_DOWNLOAD_FILE:
				String fileName = intent
						.getStringExtra(DownFileSetings.FILE_NAME);
				String url = intent.getStringExtra(DownFileSetings.URL);
				this.start(url, fileName);
				break;
			// Marks the row as not running before stopping the handler. No broadcast is sent for a
			// stop, so the bridge hears nothing back.
			case DownFileSetings.STOP_DOWNLOAD_FILE:
				String toPath = intent
						.getStringExtra(DownFileSetings.FILE_NAME);
				HttpHandler<File> handle = items.get(toPath);
				db = dbHelper.getReadableDatabase();
				ContentValues values3 = new ContentValues();
				values3.put("state", "0");
				db.update(DownFileSetings.FILE_TABLE_NAME, values3,
						"toPath=?", new String[] { toPath });
		        db.close();
		        Log.d("zxf", "暂停下载文件"+toPath);
				if (handle != null) {
					handle.stop();
				}
				items.remove(toPath);
				break;
			case DownFileSetings.RESTART_DOWNLOAD_FILE:
				String m_fileName = intent
						.getStringExtra(DownFileSetings.FILE_NAME);
				String m_url = intent.getStringExtra(DownFileSetings.URL);
				this.restart(m_url, m_fileName);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		items.clear();
		items = null;
		super.onDestroy();
	}

	/**
	 * Splits the path at the last slash. For example, "/sd/dl/a.zip" gives directory "/sd/dl" and
	 * name "a.zip", and the name is stored in the fileName column.
	 */
	public void start(String url, final String toPath) {
		String localPath = toPath.substring(0, toPath.lastIndexOf("/"));
		String localFileName = toPath.substring(toPath.lastIndexOf("/") + 1);

		// Deleting any existing file makes the resumable download below begin from byte zero,
		// unlike restart, which keeps the partial file.
		File destFile = new File(toPath);
		if (destFile.exists() && destFile.isFile()) {
			destFile.delete();
		}
		FileUtil.creatDir(localPath);
		try {
			FileUtil.createFile(toPath);
		} catch (IOException e) {
		}

		if (items.containsKey(toPath)) {
			JSONObject job = new JSONObject();
			try {
				job.put("code", 100);
				job.put("toPath", toPath);
				job.put("result", "正在下载，不能重复下载");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, job.toString());
			return;
		}

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.addHeader("User-Agent", "Android");
		// WebView cookies for this URL are copied into the request, so downloads that need the
		// page's login session can succeed.
		CookieManager cookieManager = CookieManager.getInstance();
		if (!Tools.isStrEmpty(cookieManager.getCookie(url))) {
			Log.d("cookieManager", cookieManager.getCookie(url));
			finalHttp.addHeader("Cookie", cookieManager.getCookie(url));
		}
		// HTTPS downloads use HttpUtil's socket factory. If setting it up throws, a 105 failure is
		// broadcast and nothing is registered.
		if (url.startsWith("https")) {
			try {
				finalHttp.configSSLSocketFactory(HttpUtil.getSSLSocketFactory());
			} catch (Exception e) {
				String msg = "{code:'105',toPath:'" + toPath + "',result:'"
						+ e.getMessage() + "'}";
				sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
				return;
			}
		}
		// The true flag asks FinalHttp to resume from the bytes already in the target file.
		HttpHandler<File> handler = finalHttp.download(url, null, toPath, true,
				new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						db = dbHelper.getReadableDatabase();
						cursor = db.query(DownFileSetings.FILE_TABLE_NAME,
								new String[] { "toPath" }, "toPath=?",
								new String[] { toPath }, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							cursor.close();
							db.close();
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("url", url);
							values.put("fileName", localFileName);
							values.put("toPath", toPath);
							values.put("currentSize", "0");
							values.put("totalSize", "0");
							values.put("state", "0");
							values.put("down_date", DateUtil.DateToString(
									new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
							db.update(DownFileSetings.FILE_TABLE_NAME, values,
									"toPath=?", new String[] { toPath });
							db.close();
						} else {
							cursor.close();
							db.close();
							db = dbHelper.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("url", url);
							values.put("fileName", localFileName);
							values.put("toPath", toPath);
							values.put("currentSize", "0");
							values.put("totalSize", "0");
							values.put("state", "0");
							values.put("down_date", DateUtil.DateToString(
									new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
							db.insert(DownFileSetings.FILE_TABLE_NAME, null,
									values);
							db.close();
						}

						String msg = "{code:'102',toPath:'" + toPath
								+ "',result:'开始下载'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onLoading(long totalSize, long currentSize) {
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("currentSize", currentSize + "");
						values.put("totalSize", "" + totalSize);
						values.put("state", "1");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();

						String msg = "{code:'103',toPath:'" + toPath
								+ "',result:{currentSize:" + currentSize
								+ ",totalSize:" + totalSize + "}}";

						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onSuccess(File t) {
						Log4j.debug("" + t.getName());
						items.remove(toPath);
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("state", "0");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();
						Log4j.debug("zxf", "保存路径：" + toPath);
						String msg = "{code:'104',toPath:'" + toPath
								+ "',result:'success'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errorMsg) {
						super.onFailure(t, strMsg, errorMsg);
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("state", "0");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();
						String msg = "{code:'105',toPath:'" + toPath
								+ "',result:'" + t.toString() + "'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
						items.remove(toPath);
					}

				});
		// The handler is registered only after download() returns, because the item is added last.
		items.put(toPath, handler);
	}

	/**
	 * Continues an existing download. Unlike start, it keeps the partial file, sends no cookie
	 * header, and does not touch the table row when it starts. Progress, success and failure
	 * update the row exactly as in start.
	 */
	public void restart(String url, final String toPath) {

		if (items.containsKey(toPath)) {
			Log.d("zxf", "正在下载，不能重复下载！>>>>>>>>>>>>>>>" + toPath);
			JSONObject job = new JSONObject();
			try {
				job.put("code", 100);
				job.put("toPath", toPath);
				job.put("result", "正在下载，不能重复下载");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, job.toString());
			return;
		}

		FinalHttp finalHttp = new FinalHttp();

		finalHttp.addHeader("User-Agent", "Android");
		if (url.startsWith("https")) {
			try {
				finalHttp.configSSLSocketFactory(HttpUtil.getSSLSocketFactory());
			} catch (Exception e) {
				String msg = "{code:'105',toPath:'" + toPath + "',result:'"
						+ e.getMessage() + "'}";
				sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
				return;
			}
		}
		HttpHandler<File> handler = finalHttp.download(url, null, toPath, true,
				new AjaxCallBack<File>() {

					@Override
					public void onStart() {

						String msg = "{code:'102',toPath:'" + toPath
								+ "',result:'开始下载'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onLoading(long totalSize, long currentSize) {
						Log.d("zxf", "重新下载" + totalSize + " " + currentSize);
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("currentSize", currentSize + "");
						values.put("totalSize", totalSize + "");
						values.put("state", "1");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();
						Log4j.debug("正在下载:" + toPath);
						String msg = "{code:'103',toPath:'" + toPath
								+ "',result:{currentSize:" + currentSize
								+ ",totalSize:" + totalSize + "}}";

						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onSuccess(File t) {
						Log4j.debug("" + t.getName());
						items.remove(toPath);
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("state", "0");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();
						String msg = "{code:'104',toPath:'" + toPath
								+ "',result:'success'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errorMsg) {
						super.onFailure(t, strMsg, errorMsg);
						Log.d("zxf", "重复下载失败："+errorMsg);
						db = dbHelper.getReadableDatabase();
						ContentValues values = new ContentValues();
						values.put("state", "0");
						db.update(DownFileSetings.FILE_TABLE_NAME, values,
								"toPath=?", new String[] { toPath });
						db.close();
						String msg = "{code:'105',toPath:'" + toPath
								+ "',result:'" + t.toString() + "'}";
						sendBroadcast(DownFileSetings.SEND_BRODCAST_ACTION, msg);
						items.remove(toPath);
					}

				});
		items.put(toPath, handler);
	}

	/**
	 * Wraps the JSON text in the "broadCastData" extra that FileReceiptBroadCast reads.
	 */
	public void sendBroadcast(String name, String data) {
		Intent intent = new Intent();
		intent.setAction(name);
		intent.putExtra("broadCastData", data);
		sendBroadcast(intent);
	}

}
