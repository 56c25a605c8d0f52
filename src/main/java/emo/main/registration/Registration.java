/*
 * Decides whether this Android install is registered or still inside its trial period. The
 * constructor builds a device identifier of at least 15 characters from the phone's device id,
 * falling back to the Wi-Fi MAC address and then to a fixed value. It also snapshots the current
 * time and sets the trial end to 60 days after the app package file was last modified. The
 * registration-number methods mix that identifier with the version from SystemConfig. A number is
 * stored in a hidden file in the app's private files folder and checked again against the
 * identifier and version. The expiry checks also record a flag in shared preferences that stays
 * set.
 */
package emo.main.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import emo.main.SystemConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 注册工具类
 */
public class Registration {

	private static final String FILENAME1 = "/data/app/com.syrotro.office-1.apk";

	private static final String FILENAME2 = "/data/app/com.syrotro.office-2.apk";

	/**
	 * Name of the shared preferences file that holds the "over" flag set by isOverdue and the
	 * "ability" flag set by needUpdate.
	 */
	private static final String PRE_NAME = ".binder";
	
	private static final String FILENAME = "/data/app/com.syrotro.office.apk";

	/*************************** public 类型的常量 ***************************/
	/** 60天的时间 */
	public static final long LIMITTIME = 1000l * 60l * 60l * 24l * 60l;

	/** 版本号 */
	public static final String version = "Build 3.1.0.1038.4.0.3.";

	/**
	 * 返回当前版本 
	 * @param
	 * @return
	 */
	public static String GetVersion() {
		// Fixed text, separate from SystemConfig.getVersion(), which is the version the
		// registration numbers are built and checked against.
		return "1038";
	}

	/** 安卓设备 */
	private static final String ANDROID = "02";

	/** 塞班平台 */
	private static final String SYSBIAN = "01";

	/** * Maemo平台 */
	private static final String Maemo = "03";

	/*************************** private 类型的属性 ***************************/
	/** 环境上下文对象 */
	private Context context;

	/** 文件路径 */
	private File privateFolder;

	/**
	 * 初始化注册类
	 * @param context 环境上下文
	 */
	public Registration(Context context) {
	
		this.context = context;
		
		this.privateFolder = context.getFilesDir();

		String d = null;
        TelephonyManager tm = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);

        // Long.parseLong rejects a null id, a non-numeric id and one too long for a long, such as
        // 20 digits; each case leaves d null so the MAC fallback runs.
        try {
            d = tm.getDeviceId();
            // 设备号必须是纯数字
            Long.parseLong(d);
        } catch (Exception e) {
            d = null;
        }
        // Ids of 14 characters or fewer are replaced, so imei always has the indexes 8 to 13 that
        // the number methods read.
        if (d == null || d.length() <= 14) {

            // 取不到有效设备号时，用 MAC 地址代替
            WifiManager wifi = (WifiManager)
					context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifi.getConnectionInfo();

            String macAddress = info.getMacAddress();

            if (macAddress != null) {
                // The "000" prefix plus 12 hex digits gives 15 characters, e.g.
                // "00:1a:2b:3c:4d:5e" becomes "000001a2b3c4d5e" and then "000001122334455" after
                // ConverNumString.
                StringBuilder mac = new StringBuilder("000");

				int index = macAddress.indexOf(":");

				if (index >= 0) {

					String macArr[] = macAddress.split(":");

					for (int i = 0; i < macArr.length; i++) {
						mac.append(macArr[i]);
					}
				} else {
					// Without colons, the loop takes two characters and skips one separator each
					// step, so "00-1a-2b-3c-4d-5e" reads "00", "1a", "2b" and so on.
					for (int i = 0; i < macAddress.length(); i += 3) {

						mac.append(macAddress.substring(i, i + 2));

					}
				}
				d = mac.toString();
                d = ConverNumString(d);
			} else {
                // Used when no MAC is available; its 15 characters keep later substring reads in
                // range.
                d = "000000000000000"; //取不到，就固定值。
            }
        }
        this.imei = d;
        // Snapshot taken once; getRemaindays, isOverdue and needUpdate all compare against this
        // value, not the live clock.
        this.currentTime = System.currentTimeMillis();
        // 获得包管理器
        PackageManager pm = context.getPackageManager();

        // Stays 0 when the package lookup succeeds but the file at sourceDir does not exist.
        // endTime then lands 60 days after epoch time 0, so the trial reads as over.
        long installDate = 0;
        String documentpath = "";
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(),
					16384);
			documentpath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure, documentpath stays "" and the install date falls back to now.
			installDate = this.currentTime;
		}
		File f = new File(documentpath);
		if (f.exists()) {
			installDate = f.lastModified();
		}
		Date date = new Date();
		SimpleDateFormat formatCur = new SimpleDateFormat("yyyy-MM-dd");
		try {
			installTime = installDate;
            // For example, an install at time t gives endTime = t + 5,184,000,000 ms.
            endTime = installDate + LIMITTIME;

        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将a到f,转换成1到6
	 * @param d
	 * @return
	 */
	private String ConverNumString(String d) {
		// Lowercasing first makes "3C" and "3c" both map to "33", so hex MAC text becomes digits
		// only.
		String s = d.toLowerCase();

		// 将a到f,转换成1到6
		if (s.contains("a"))
			s = s.replace("a", "1");
		if (s.contains("b"))
			s = s.replace("b", "2");
		if (s.contains("c"))
			s = s.replace("c", "3");
		if (s.contains("d"))
			s = s.replace("d", "4");
		if (s.contains("e"))
			s = s.replace("e", "5");
		if (s.contains("f"))
			s = s.replace("f", "6");

		return s;

	}

	/*************************** public/protected 方法列表 ***************************/

	/**
	 * 生成注册码
	 * @param
	 * @return string:返回注册号
	 */
	public String GetRegistNumber() {

        String verSion = SystemConfig.getVersion();
        // Builds v0 i13 v2 i11 v1 i12 v3 i10 i8 i9 0 2, where vN is a version character and iN an
        // imei character. SystemConfig.getVersion() therefore needs at least 4 characters.
        StringBuilder stringBuilder = new StringBuilder(12);
        stringBuilder.append(verSion.substring(0, 1));
        stringBuilder.append(imei.substring(13, 14));
        stringBuilder.append(verSion.substring(2, 3));
        stringBuilder.append(imei.substring(11, 12));
        stringBuilder.append(verSion.substring(1, 2));
        stringBuilder.append(imei.substring(12, 13));
        stringBuilder.append(verSion.substring(3, 4));
        stringBuilder.append(imei.substring(10, 11));
        stringBuilder.append(imei.substring(8, 10));
        stringBuilder.append(ANDROID);

		return stringBuilder.toString();

	}

	/**
	 * 混乱注册号
	 * @param regist
	 * @return
	 */
	public String ConfusionRegistNumber(String regist) {
		// Each digit gets a fixed offset and wraps, e.g. 8 + 3 = 11 becomes 1. A non-digit throws
		// NumberFormatException, and a null input returns null.
		if (regist != null) {
			StringBuilder b = new StringBuilder(12);
			int a = Integer.parseInt(regist.substring(0, 1));
			a = a + 3;
			if (a >= 10)
				a -= 10;
			b.append(a);

			 a = Integer.parseInt(regist.substring(1, 2));
			 a = a + 6;
			  if (a >= 11) a -= 10;
			 b.append(a);

			a = Integer.parseInt(regist.substring(2, 3));
			a = a + 2;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(3, 4));
			a = a + 1;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(4, 5));
			a = a + 4;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(5, 6));
			a = a + 0;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(7, 8));
			a = a + 8;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(8, 9));
			a = a + 0;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(9, 10));
			a = a + 7;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(10, 11));
			a = a + 3;
			if (a >= 10)
				a -= 10;
			b.append(a);

			a = Integer.parseInt(regist.substring(11, 12));
			a = a + 1;
			if (a >= 10)
				a -= 10;
			b.append(a);
		
			return b.toString();

		} else {
			return null;
		}

	}

	/**
	 * 写入文件
	 * @param number : 注册码
	 */
	public void WriteToFile(String number) {
		String filePath = this.privateFolder.getAbsolutePath();
		// The same hidden-file path is read back by checkIsRegist.
		File file = new File(filePath + "/.yozosoft.eit");

		// An existing file is never overwritten, so the first number written stays until the file
		// is deleted. Write errors are silently ignored.
		if (!file.exists()) 
		{
			try 
			{
				RandomAccessFile raf = new RandomAccessFile(file, "rw");

				// writeBytes stores only the low byte of each char, which is enough for digit
				// strings.
				raf.writeBytes(number);

				raf.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 检验是否已经注册
	 * @param
	 * @return boolead
	 */
	public boolean checkIsRegist() {
		// With no private folder, the app counts as unregistered.
		if (this.privateFolder == null) {
			return false;
		}
		String filePath = this.privateFolder.getAbsolutePath() + "/.yozosoft.eit";

		File file = new File(filePath);
		if (!file.exists()) 
		{
			return false;
		} else {
			try 
			{
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				// Only the first line of the file is validated.
				String number = raf.readLine();
				raf.close();
				if (this.isValidNumber(number)) {
					return true;
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return false;

	}

    private String imei;

    private long installTime;
    private long endTime;

	private long currentTime;

	/**
	 * 剩余天数
	 * @param
	 * @return int
	 */
	public int getRemaindays() {
		if (!isOverdue()) {
			long time = currentTime;
			// Integer division truncates, e.g. 1.5 days left (129,600,000 ms) gives 1.
			long remain = endTime - time;
			remain = remain / 1000;// 秒
			remain = remain / 60;// 分钟
			remain = remain / 60;// 小时
			remain = remain / 24;// 天
			return ((int) remain);
		} else {
			return 0;
		}
	}

	/**
	 * 判断是否过期
	 * @param
	 * @return boolean
	 */
	public boolean isOverdue() {
		// Once "over" is stored it wins on every later call, even if the clock moves back before
		// endTime.
		SharedPreferences sp = context.getSharedPreferences(
                PRE_NAME,
				32768);
		if (sp.getBoolean("over", false)) {
			return true;
		}
		if (currentTime > endTime) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("over", true);
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * 判断注册码是否有效
	 * @param number : 注册码
	 * @return boolead: 成功、失败
	 */
	public boolean isValidNumber(String number) {

        // Reorders the input into three groups, e.g. "012345678902" gives builder "753914",
        // strcash "0268" and strkind "02".
        StringBuilder builder = new StringBuilder(6);
		StringBuilder strcash = new StringBuilder(4);
		StringBuilder strkind = new StringBuilder(2);

		// Anything but exactly 12 characters fails before any substring is read.
		if (number.length() != 12)
			return false;

		builder.append(number.substring(7, 8));
		builder.append(number.substring(5, 6));
		builder.append(number.substring(3, 4));
		builder.append(number.substring(9, 10));
		builder.append(number.substring(1, 2));
		builder.append(number.substring(4, 5));

		strcash.append(number.substring(0, 1));
		strcash.append(number.substring(2, 3));
		strcash.append(number.substring(6, 7));
		strcash.append(number.substring(8, 9));

		strkind.append(number.substring(10, 12));

        String versionNow = SystemConfig.getVersion();

		// Characters 7, 5, 3, 9, 1, 4 must equal imei characters 8 to 13 in order. Characters 0,
		// 2, 6, 8 must equal the whole version string, so the version must be exactly 4
		// characters. The last two must be "02".
		if ((imei.substring(8, 14).compareTo(builder.toString()) != 0)
                || versionNow.compareTo(strcash.toString()) != 0
				|| strkind.toString().compareTo(ANDROID) != 0) {
			return false;
		}

		return true;

	}

	/**
	 * 判断是否要更新
	 * @param
	 * @return boolean
	 */
	public boolean needUpdate() {
		// Same test as isOverdue, but it records its result under the separate "ability" key.
		SharedPreferences sp = context.getSharedPreferences(
                PRE_NAME,
				32768);
		if (sp.getBoolean("ability", false)) {
			return true;
		}

		// Uses the same strict comparison as isOverdue: at currentTime == endTime, neither reports
		// expiry.
		if (endTime < currentTime) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("ability", true);
			editor.commit();
			return true;
		}
		return false;
	}
}
