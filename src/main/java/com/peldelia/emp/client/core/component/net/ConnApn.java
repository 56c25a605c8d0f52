/*
 * Reads and changes mobile APN settings through the telephony carriers content provider. Each
 * instance holds one provider row in values, as column name to string. query, getApnCmwapId and
 * addCmwapApn fill that row, the getters read it, and setCurrentApn writes it to the preferred-APN
 * URI with apn_id set. getCurrentApn loads the preferred row only on an active non-Wi-Fi
 * connection not classified as "4g"; otherwise its getters see an empty row.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 当前APN接入点信息类。
 */
public class ConnApn {
	static final String URI_APN_ALL = "content://telephony/carriers";
	static final String URI_APN_PREFERAPN = "content://telephony/carriers/preferapn";
	static final String TAG_CMWAP = "cmwap";
	Activity activity;
	ContentResolver resolver;
	ContentValues values;

	private ConnApn(Activity activity) {
		this.activity = activity;
		resolver = activity.getContentResolver();
		values = new ContentValues();
	}

	public String getApn() {
		return getValue("apn");
	}

	public String getProxy() {
		return getValue("proxy");
	}

	public String getPort() {
		return getValue("port");
	}

	public static ConnApn getCurrentApn(Activity activity) {
		ConnApn conn = new ConnApn(activity);
		String netType;

		if (!ConnNetwork.isNetworkEnable(activity)) {
			return conn;
		}

		// 如果为Wi-Fi链接则不处理
		ConnWifi wifi = new ConnWifi(activity);

		if (wifi.isEnabled()) {
			return conn;
		}

		netType = getCurrentNetType(activity);

		if (!netType.equals("4g")) {
			conn.query(Uri.parse(URI_APN_PREFERAPN));
		}

		return conn;
	}

	/**
	 * Maps no active network to "无网络", Wi-Fi to "wifi", and mobile subtypes to "2g" (GPRS, CDMA,
	 * EDGE) or "3g" (UMTS, HSDPA, EVDO 0/A/B). Every other mobile subtype, such as HSPA, gives
	 * "4g", and any other connection type gives "".
	 */
	public static String getCurrentNetType(Activity activity) {
		String result = "";
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		int type;

		if (info == null) {
			result = "无网络";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			result = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = info.getSubtype();
			if ((type == TelephonyManager.NETWORK_TYPE_GPRS)
					|| (type == TelephonyManager.NETWORK_TYPE_CDMA)
					|| (type == TelephonyManager.NETWORK_TYPE_EDGE)) {
				result = "2g";
			} else if ((type == TelephonyManager.NETWORK_TYPE_UMTS)
					|| (type == TelephonyManager.NETWORK_TYPE_HSDPA)
					|| (type == TelephonyManager.NETWORK_TYPE_EVDO_A)
					|| (type == TelephonyManager.NETWORK_TYPE_EVDO_0)
					|| (type == TelephonyManager.NETWORK_TYPE_EVDO_B)) {
				result = "3g";
			} else {
				result = "4g";
			}
		}

		return result;
	}

	/**
	 * Depends on getCurrentApn having loaded a row; on Wi-Fi or 4g the APN compared comes from an
	 * empty values set.
	 */
	public static boolean isCmwap(Activity activity) {
		ConnApn conn = ConnApn.getCurrentApn(activity);

		return conn.getApn().equalsIgnoreCase(TAG_CMWAP);
	}

	/**
	 * Returns true and makes the row preferred when some provider row has both name and apn equal
	 * to "cmwap", ignoring case.
	 */
	public static boolean isCmwapInApn(Activity activity) {
		boolean result = false;
		ConnApn conn = new ConnApn(activity);
		String key = conn.getApnCmwapId();

		if (!Tools.isStrEmpty(key)) {
			result = true;
			conn.setCurrentApn(key);
		}

		return result;
	}

	/**
	 * Inserts a new "cmwap" row, reads it back from the returned URI to learn its _id, then makes
	 * that row preferred. If insert returns null, query leaves values unchanged and no _id is read
	 * from the provider.
	 */
	public static void addCmwapApn(Activity activity) {
		ConnApn conn = new ConnApn(activity);
		String key;

		conn.values.put("name", TAG_CMWAP);
		conn.values.put("apn", TAG_CMWAP);
		conn.values.put("proxy", "10.0.0.172");
		conn.values.put("port", "80");
		conn.values.put("user", "");
		conn.values.put("password", "");
		conn.values.put("mcc", "460");
		conn.values.put("mnc", "00");
		conn.values.put("numeric", "");

		conn.query(conn.insert());

		key = conn.getValue("_id");
		Log4j.debug("new id: " + key);

		conn.setCurrentApn(key);
	}

	private String getValue(String key) {
		String result = values
				.getAsString(key);

		return Tools.ruleStr(result);
	}

	/**
	 * Replaces values with every column of the cursor's current row as text. A column whose read
	 * throws is stored as "", and a null cursor leaves values empty.
	 */
	private void setValue(Cursor c) {
		values.clear();

		if (c != null) {
			String[] names = c.getColumnNames();
			String name;
			int index;
			String value;

			for (int i = 0; i < names.length; i++) {
				name = names[i];
				index = c.getColumnIndex(name);

				if (index < 0) {
					continue;
				}

				value = "";

				try {
					value = c.getString(index);
				} catch (Exception e) {

				}

				values.put(name, value);
			}
		}
	}

	private void query(Uri uri) {
		Cursor c;

		if (uri == null) {
			return;
		}

		c = resolver.query(uri, null, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}

		try {
			setValue(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private Uri insert() {
		return resolver.insert(Uri.parse(URI_APN_ALL), values);
	}

	private void update() {
		resolver.update(Uri.parse(URI_APN_PREFERAPN), values, null, null);
	}

	/**
	 * Reloads values for each row from the first and stops at the first match, so values keeps the
	 * last row examined; "" means no match.
	 */
	private String getApnCmwapId() {
		String result = "";
		Cursor c = resolver.query(Uri.parse(URI_APN_ALL), null, null, null,
				null);

		if (c != null) {
			c.moveToFirst();
		}

		try {
			do {
				setValue(c);

				String name = getValue("name");
				String apn = getApn();

				if (name.equalsIgnoreCase(TAG_CMWAP)
						&& apn.equalsIgnoreCase(TAG_CMWAP)) {
					result = getValue("_id");
					break;
				}
			} while (c.moveToNext());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * The key is added to values, which still holds the last loaded row, and that whole set is
	 * written to the preferred-APN URI.
	 */
	private void setCurrentApn(String key) {
		if (!Tools.isStrEmpty(key)) {
			values.put("apn_id", key);
			update();
		}
	}

	public void printApn(Cursor cursor) {
		String[] names = cursor.getColumnNames();
		String name;
		int index;

		for (int i = 0; i < names.length; i++) {
			name = names[i];
			Log4j.debug("name: " + name);

			index = cursor.getColumnIndex(name);
			Log4j.debug("index: " + index);
			Log4j.debug("value: " + cursor.getString(index));
		}
	}
}
