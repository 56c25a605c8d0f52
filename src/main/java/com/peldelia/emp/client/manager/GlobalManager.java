/*
 * Holds runtime flags and screen-scale settings as public static fields. It also maps the device
 * dpi code to a drawable folder name and reads the log level from the client configuration.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.core.Constants;

/**
 * 用来存储一些参数
 */
public class GlobalManager {
    /**当前正在使用的URL*/
	public static String currUrl;
	/** 是否是调试模式 */
	public static boolean isDebugMode = false;
	/** 日志级别 */
	public static int logLevel = 7;
	/** 标准分辨率宽 */
	public static float baseDpX = 360;
	/** 标准分辨率高 */
	public static float baseDpY = 640;
	/** 分辨率X缩放比例 */
	public static float dpProportion;
	/** 分辨率Y缩放比例 */
	public static float spProportion;
	/** 标志应用是否在后台 */
	public static boolean isInBackground = false;
	/** 是否启用JS调试功能
	 * 连接调试服务器时，优先加载同目录下命名为_emp__debug__***.js的文件，否则加载_emp__***.js
     * */
	public static boolean isJSDebugEnable = false;
	/** 是否已经连接JS调试服务器 */
	public static boolean isConnectJSDebugServer = false;

	/**
     * @return the dpiMode
     */
    public static String getDpiMode() {
        String dpiMode = null;
        // Only codes 120, 160 and 240 map to a folder. Any other code returns null, which then
        // ends up in skin lookup paths and CSS cache keys.
        switch (Constants.DPI_CODE) {
            case 120:
                dpiMode= "drawable-lhdpi";
                break;
            case 160:
                dpiMode= "drawable-mhdpi";
                break;
            case 240:
                dpiMode= "drawable-hdpi";
                break;
            default:
                break;
            }
        return dpiMode;

    }

    public static void init() {
        // A missing or non-numeric level leaves the previous value in place, which is 7 at
        // startup.
        try {
            logLevel = Integer.parseInt(ConfigManager.getClientConfig().getLogLevel());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
