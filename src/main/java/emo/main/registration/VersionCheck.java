/*
 * Checks that the running device matches expected screen size, Android API level, CPU instruction
 * set and /proc/cpuinfo processor and hardware text. The constructor captures the display, API
 * level as string and int, CPU ABI and the two cpuinfo values. Each public Check method compares a
 * subset of these with values passed in by the caller. On a mismatch it shows a non-cancelable
 * dialog whose OK button, or certain keys, end the process through System.exit. Several checks
 * first re-read the screen size through reflection and overwrite the width and height fields.
 * Check_v_abi reads those fields as they stand, so its result depends on which checks ran before
 * it.
 */
package emo.main.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syrotro.office.base.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * 验证系统版本 -
 * 
 */
public class VersionCheck {
	/**
	 * Kept so later checks can re-read the size through reflection on the same Display.
	 */
	private Display display; // 屏幕
	/**
	 * Always the longer side and height the shorter, so callers must pass view_w as the longer
	 * dimension whatever the orientation.
	 */
	private int width; // 屏幕分辨率：宽
	private int height; // 屏幕分辨率：高
	private String hard; // 硬件信息
	private String pro; // 处理器信息
	/**
	 * Compared case-insensitively, as text, against each entry of the expected API-level arrays.
	 */
	private String sdk_ver; // API 的版本信息
	private String cpu_abi; // CPU指令集
	private int sdk_ver_num; // sdk版本

	/**
	 * 构造函数
	 * @param context
	 */
	public VersionCheck(Context context) {
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wManager.getDefaultDisplay();
		// For example, a 480 x 800 portrait display stores width 800 and height 480.
		width = Math.max(display.getWidth(), display.getHeight());
		height = Math.min(display.getWidth(), display.getHeight());
		sdk_ver = Build.VERSION.SDK;
		sdk_ver_num = Build.VERSION.SDK_INT;
		// Lowercased text after the colon of the matching cpuinfo line, or "" when none matches or
		// the file cannot be read.
		pro = getInfomation("processor");
		hard = getInfomation("hardware");
		cpu_abi = Build.CPU_ABI;
	}

	/**
	 * 读取 /proc/cpuinfo 中指定项的值
	 * @param info
	 * @return
	 */
	private static String getInfomation(String info) {
		File file = new File("/proc/cpuinfo");

		try {
			BufferedReader localBufferedReader = new BufferedReader(new FileReader(file));

			String str1;
			while ((str1 = localBufferedReader.readLine()) != null) {
				// Lowercasing the whole line lets the lowercase keys match "Processor" or
				// "Hardware". Only the first matching line is used.
				String hay = str1.toLowerCase();

				if (hay.startsWith(info)) {
					// For example, "Processor\t: ARMv7 rev 0" yields "armv7 rev 0".
					return hay.substring(hay.indexOf(":") + 1).toLowerCase().trim();
				}

			}

			localBufferedReader.close();

			return "";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";

	}

	/**
	 * 返回手机屏幕原始分辨率(有虚拟按键的情况下也包括)
	 * 
	 * @param display
	 * @return
	 */
	private static int[] getRawScreenSize(Display display) {
		// Calls getRawWidth and getRawHeight by name through reflection. If either method is
		// missing or fails, it returns null instead of a size.
		Method mGetRawH = null;// 方法名mGetRawW等同于getRawWidth()
		Method mGetRawW = null;
		int realWidth = 0, realHeight = 0;

		try {
			Class<?> c = display.getClass();
			mGetRawH = c.getMethod("getRawHeight");
			mGetRawW = c.getMethod("getRawWidth");

			realWidth = (Integer) mGetRawW.invoke(display); // 获取宽
			realHeight = (Integer) mGetRawH.invoke(display);// 获取高
		} catch (Exception e) {
			return null;
		}

		int[] screenSize=new int[2];
		// Sorted like the constructor, larger value first, so results compare the same way as
		// width and height.
		screenSize[0]=Math.max(realWidth, realHeight);
		screenSize[1]=Math.min(realWidth, realHeight);
		return screenSize;
	}
	/**
	 * 返回手机屏幕原始分辨率(有虚拟按键的情况下也包括)
	 * 
	 * @param display
	 * @return
	 */
	private static int[] getRealScreenSize(Display display) {
		Method mGetRawH = null;// 方法名mGetRawW等同于getRealWidth()
		Method mGetRawW = null;
		int realWidth = 0, realHeight = 0;

		try {
			Class<?> c = display.getClass();
			// Same as getRawScreenSize but looks up getRealHeight and getRealWidth. It is chosen
			// for API level 13.
			mGetRawH = c.getMethod("getRealHeight");
			mGetRawW = c.getMethod("getRealWidth");

			realWidth = (Integer) mGetRawW.invoke(display); // 获取宽
			realHeight = (Integer) mGetRawH.invoke(display);// 获取高
		} catch (Exception e) {
			return null;
		}

		int[] screenSize=new int[2];
		screenSize[0]=Math.max(realWidth, realHeight);
		screenSize[1]=Math.min(realWidth, realHeight);
		return screenSize;
	}

	/**
	 * 检测系统配置信息
	 * 
	 * @param context
	 *            Activity
	 * @param view_w
	 *            xml参数
	 * @param view_h
	 *            xml参数
	 * @param sdk_version
	 *            判断的数据 api版本
	 * @param pro_string
	 *            判断的数据 处理器信息
	 * @param hard_string
	 *            判断的数据 硬件信息
	 * */
	public void CheckHard(final Context context, int view_w, int view_h, String[] sdk_version, String pro_string, String hard_string) {
		
		// API 13 uses the "real" getters and 14 and up use the "raw" ones. Below 13, the
		// constructor's size is kept.
		if (sdk_ver_num == 13) {

			// 获取手机屏幕分辨率
			int[] sc = getRealScreenSize(display);
			// Writing the fields here also changes what a later Check_v_abi call compares.
			width = sc[0];
			height = sc[1];

		}
		if (sdk_ver_num >= 14) {

			// 获取手机屏幕分辨率
			int[] sc = getRawScreenSize(display);
			width = sc[0];
			height = sc[1];

		}

		// Becomes true if any entry equals sdk_ver ignoring case; an empty array leaves it false,
		// which counts as a mismatch.
		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = sdk_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (sdk_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}
		if (pro != "" && hard != "") {

			// 配置信息对比
			if ((width != view_w || height != view_h || !pro.startsWith(pro_string.toLowerCase()) || !hard.equalsIgnoreCase(hard_string)
					|| !sdkOnTrue)&& hard.length()>0) {
				// 跳过 Goldfis 硬件和 arm926ej-s 处理器
				if (!hard_string.equalsIgnoreCase("Goldfis") && !pro_string.startsWith("arm926ej-s")) {
					// A mismatch raises the dialog only when the hardware text read is non-empty.
					// It is also skipped when the expected hardware is "Goldfis" or the expected
					// processor starts with "arm926ej-s". Both tests apply to the caller's
					// expected values, not the device's.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Ends the whole process, not just the dialog.
									System.exit(0);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

									// The back key and key code 84 exit the process. Other keys
									// return false so the dialog handles them normally. Combined
									// with setCancelable(false), the user cannot dismiss the
									// dialog without exiting.
									if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
									{
										System.exit(0);
									} else {
										return false;
									}
									return false;
								}
							}).create().show();
				}
			}
		}
	}

	/**
	 * 检测API版本号
	 * 
	 * @param context
	 *            Activity
	 * @param sdk_version
	 *            判断的数据 api版本
	 * */
	public void CheckSDk(final Context context, String[] sdk_version) {

		// Unlike the other checks, this one leaves the stored screen size untouched and looks only
		// at the API level.
		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = sdk_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (sdk_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}

		// An empty expected array also triggers the dialog, since nothing can match.
		if (!sdkOnTrue) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();
		}

	}

	/**
	 * 检测配置文件信息
	 * 
	 * @param context
	 *            Activity
	 * @param view_w
	 *            xml参数
	 * @param view_h
	 *            xml参数
	 * @param s_version
	 *            判断的数据 api版本
	 * @param a_version
	 *            判断的数据 指令集
	 * */
	public void CheckSdkAndView_cpu_abi(final Context context, int view_w, int view_h, String[] s_version, String a_version) {

		// Refreshes the screen size as CheckHard does before comparing.
		if (sdk_ver_num == 13) {
			// 获取手机屏幕分辨率
			int[] sc = getRealScreenSize(display);
			width = sc[0];
			height = sc[1];
		}

		if (sdk_ver_num >= 14) {
			// 获取手机屏幕分辨率
			int[] sc = getRawScreenSize(display);
			width = sc[0];
			height = sc[1];
		} 
		
		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = s_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (s_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}
		// Any one of four mismatches triggers the dialog: width, height, API level, or CPU ABI
		// (ignoring case).
		if (width != view_w || height != view_h || !sdkOnTrue || !cpu_abi.equalsIgnoreCase(a_version)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();
		}

	}

	/**
	 * 检测配置文件信息
	 * 
	 * @param context
	 *            Activity
	 * @param view_w
	 *            xml参数
	 * @param view_h
	 *            xml参数
	 * @param s_version
	 *            判断的数据 api版本
	 * */
	public void CheckSdkAndView_s_v(final Context context, int view_w, int view_h, String[] s_version) {
		// Same refresh rule: real getters on 13, raw getters on 14 and up.
		if (sdk_ver_num == 13) {

			// 获取手机屏幕分辨率
			int[] sc = getRealScreenSize(display);
			width = sc[0];
			height = sc[1];

		}

		if (sdk_ver_num >= 14) {

			// 获取手机屏幕分辨率
			int[] sc = getRawScreenSize(display);
			width = sc[0];
			height = sc[1];

		} 

		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = s_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (s_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}
		// Checks only screen size and API level. The cpuinfo values and ABI are not consulted.
		if (width != view_w || height != view_h || !sdkOnTrue) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Same exit dialog as the other checks, with the builder calls in a different order.
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();
		}
	}

	/**
	 * 检测指令集
	 * 
	 * @param context
	 *            Activity
	 * @param s_version
	 *            判断的数据 api版本
	 * @param a_version
	 *            判断的数据 指令集
	 * */
	public void Check_s_abi(final Context context, String[] s_version, String a_version) {

		// Refreshes width and height although this check never reads them; only later checks that
		// use those fields see the effect.
		if (sdk_ver_num == 13) {

			// 获取手机屏幕分辨率
			int[] sc = getRealScreenSize(display);
			width = sc[0];
			height = sc[1];

		}

		if (sdk_ver_num >= 14) {

			// 获取手机屏幕分辨率
			int[] sc = getRawScreenSize(display);
			width = sc[0];
			height = sc[1];

		} 

		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = s_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (s_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}
		// Dialog on an API-level miss or a CPU ABI mismatch.
		if (!sdkOnTrue|| !cpu_abi.equalsIgnoreCase(a_version)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();
		}

	}

	/**
	 * 检测无界面数 的系统参数
	 * 
	 * @param context
	 *            Activity
	 * @param s_version
	 *            判断的数据 api版本
	 * @param pro_string
	 *            判断的数据 处理器信息
	 * @param hard_string
	 *            判断的数据 硬件信息
	 * @param a_version
	 *            判断的数据 指令集
	 * */
	public void Check_undisplay(final Context context, String[] s_version, String pro_string, String hard_string, String a_version) {

		// Refreshes only for API 14 and up; unlike the other checks, level 13 keeps the
		// constructor's size.
		if (sdk_ver_num >= 14) {

			// 获取手机屏幕分辨率
			int[] sc = getRawScreenSize(display);
			width = sc[0];
			height = sc[1];

		} 

		boolean sdkOnTrue = false;
		int SDK_VERSION_COUNT = s_version.length;
		if (SDK_VERSION_COUNT > 0) {
			for (int i = 0; i < SDK_VERSION_COUNT; i++) {
				if (s_version[i].equalsIgnoreCase(sdk_ver)) {
					sdkOnTrue = true;
				}
			}
		}
		// The outer test also passes on an ABI mismatch alone. The inner test below, however,
		// needs a processor, hardware or API-level mismatch, so ABI alone never shows the dialog.
		if ((pro != "" && hard != "" || !sdkOnTrue) || !cpu_abi.equalsIgnoreCase(a_version)) {

			// 配置信息对比
			if ((!pro.startsWith(pro_string.toLowerCase()) || !hard.equalsIgnoreCase(hard_string) || !sdkOnTrue) && hard.length()>0 ) {
				// 跳过 Goldfis 硬件和 arm926ej-s 处理器
				if (!hard_string.equalsIgnoreCase("Goldfis") && !pro_string.startsWith("arm926ej-s")) {
					// Same skip rule as CheckHard for the "Goldfis" and "arm926ej-s" expected
					// values, and it also requires non-empty hardware text.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

									if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
									{
										System.exit(0);
									} else {
										return false;
									}
									return false;
								}
							}).create().show();
				}

			}
		}
	}

	/**
	 * 检测xml参数
	 * 
	 * @param context
	 *            Activity
	 * @param view_w
	 *            xml参数
	 * @param view_h
	 *            xml参数
	 * @param a_version
	 *            判断的数据 指令集
	 * */
	public void Check_v_abi(final Context context, int view_w, int view_h, String a_version) {

		// No refresh here: width and height are whatever the constructor or the last refreshing
		// check stored. Call a refreshing check first to compare the current raw size.
		if (width != view_w || height != view_h || !cpu_abi.equalsIgnoreCase(a_version)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_error))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);

						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();
		}

	}

	/**
	 * 检测API版本号
	 * 
	 * @param context
	 *            Activity
	 * @param sdk_version
	 *            判断的数据 api版本
	 * */
	public void Judge_SDK_VERSION(final Context context, String[] sdk_version) {
		// Only the array's length matters; its entries are never compared.
		int SDK_VERSION_COUNT = sdk_version.length;
		boolean is_SDK_VERSION = false;

		if (SDK_VERSION_COUNT > 0) {
			// Parses the API-level string, so a non-numeric value would throw
			// NumberFormatException. For example, "14" gives 14 > 13 and shows the dialog.
			if (Integer.valueOf(sdk_ver) > 13)
				is_SDK_VERSION = true;

		}

		if (is_SDK_VERSION) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Uses the a0000_version_low_error message instead of a0000_version_error, with the
			// same exit behaviour on OK, back or key code 84.
			builder.setTitle(context.getResources().getString(R.string.a0000_prompt)).setMessage(context.getResources().getString(R.string.a0000_version_low_error))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 84)// 退出应用
							{
								System.exit(0);
							} else {
								return false;
							}
							return false;
						}
					}).create().show();

		}

	}
}
