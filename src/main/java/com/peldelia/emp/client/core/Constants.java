/*
 * Static values shared across the client: server request paths, protocol prefixes, encodings,
 * cipher names, handler message codes, drawable folder names, asset directories, license messages
 * and small enums that each carry one value. Most values are final. DATABASE_NAME, ECNTYPE and
 * DPI_CODE are mutable statics.
 */
package com.peldelia.emp.client.core;

/**
 * 客户端常量类
 */
public class Constants {

	// 请求服务器类型,需要配置环境	
	// 应用列表请求
	public static final String APPLIST_SERVER_PATH = "/mobile/appList";
	
	// 设备情况请求
	public static final String DEVICE_INFO_URL = "/mobile/device";
	
	// 渠道协议请求
	public static final String CHANNEL_AGREEMENT_PATH = "/mobile/shake";
	
	// push寄存请求
	public static final String PUSH_REGIST_URL = "/mobile/pushRegister";
	
	// 客户端更新请求
	public static final String CLIENT_UPDATE_SERVER_PATH = "/mobile/clientUpdate";
	
	/********************************************************************/
	
	public static final String ACTION_LOGIN_WX = "action_login_wx";
	public static final String STATE_LOGIN_WX = "demoapp_login_wx";
	
	/**
	 * Not final, so it can be reassigned at runtime and every reader sees the change.
	 */
	public static String  DATABASE_NAME = "emp.db";


	// 网络协议类型 （http, https）
	public static final String PROTOCAL_HTTP = "http://";
	public static final String PROTOCAL_HTTPS = "https://";
	
	// 编码格式
	public static String  ECNTYPE = "utf-8";
	/**
	 * Java resolves both "UTF8" and the "utf-8" in ECNTYPE to the same charset.
	 */
	public static final String UTF8 = "UTF8";
	
	// 客户端系统参数
	public static final String SYSTEM_APP_NAME = "示例DEV客户端";
	public static final String SYSTEM_PACHAGE_NAME = "com.peldelia.emp.client.core";
	
	// 加密算法
	public final static String ENCRYPT_ALGORITHM_AES = "AES";
	public final static String ENCRYPT_ALGORITHM_DES = "DES";
	/**
	 * Same string as DEBUG_POST_VAR_NAME, the form field that carries the payload.
	 */
	public static final String ENCRYPT_POST_PARAM = "data";

	// 保存解压安装路径参数
	public static final String EMP_INSTALL_ROOT = "empInstallRoot";

	// 调试用常量定义
	public static final String HTTP_METHOD_GET = "get";
	public static final String HTTP_METHOD_POST = "post";
	public static final int HTTP_STATUS_OK = 200;
	public static final String DEBUG_POST_VAR_NAME = "data";
	public static final String DEBUG_REQUEST_SUCCESS = "success";
	/**
	 * Message codes for a completed or failed operation, used to tell handler messages apart.
	 */
	public static final int HANDLE_MESSAGE_COMPLETED = 1001;
	public static final int HANDLE_MESSAGE_ERROR = 9999;

	// 进度条Status
	public enum PROGRESS_STATUS{
		/**
		 * value() returns 1, 2 or 3 for running, completed or failed.
		 */
		RUNNING(1),
		COMPLETED(2),
		FAILURE(3);
		private int status;
		private PROGRESS_STATUS(int status){
			this.status = status;
		}
		public int value(){
			return this.status;
		}
	};
	
	// 更新模块触发来源
	public enum UPDATE_TIGGER{
		/**
		 * Each value() equals the constant's own name.
		 */
		INIT("INIT"),
		PORTAL("PORTAL");
		private String trigger;
		private UPDATE_TIGGER(String trigger){
			this.trigger = trigger;
		}
		public String value(){
			return this.trigger;
		}
	};
	
	/**
	 * Init progress codes; the single-item update code 1150 is one below the all-updates-done code
	 * 1151.
	 */
	public static final int INIT_MESSAGE_SELF_CHECK_COMPLETED   = 1100; 		// 自检完成
	public static final int INIT_MESSAGE_CHANNEL_COMPLETED      = 1110; 		// 渠道完成
	public static final int INIT_MESSAGE_UPDATE_ALL_COMPLETED 	= 1151;			// 全部更新完成
	public static final int INIT_MESSAGE_UPDATE_SINGLE_COMPLETED= 1150;			// 更新单个项目完成
	
	/**
	 * String.format templates: the first takes app id, secret and code in that order, the second
	 * takes access token and openid.
	 */
	public final static String URL_TOKEN ="https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	public final static String URL_USER ="https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	public final static int    CHANNEL_RESULT_ERROR = 2999;

	/**
	 * Non-final and 0 until the client assigns it.
	 */
	public static int DPI_CODE;
	public static final String DPI_HDPI = "drawable-hdpi";
	public static final String DPI_MDPI = "drawable-mhdpi";
	public static final String DPI_LDPI = "drawable-lhdpi";
	public static final String DPI_XHDPI = "drawable-xhdpi";
	public static final String ASSETS_APPS_DIR = "systemTemplate/apps";
	public static final String ASSETS_TEMPLATE_DIR = "systemTemplate/template";
	
	//license相关
	public static final String SYSTEM_LICENSE_PATH = "license/license";
	/**
	 * Messages shown when the license has expired or fails authorization.
	 */
	public static final String SYSTEM_LICENSE_EXPIRED_INFO = "您的程序授权已过期,请联系开发商";
	public static final String SYSTEM_LICENSE_ERR_INFO = "您的程序未经过合法授权,请联系开发商";
	
	// 布尔变量
	public enum BOOLEAN{
		/**
		 * Wraps the primitive so value() returns true or false.
		 */
		TRUE(true),
		FALSE(false);
		private boolean b;
		private BOOLEAN(boolean b){
			this.b = b;
		}
		public boolean value(){
			return this.b;
		}
	}
}
