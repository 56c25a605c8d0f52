/*
 * Runs a background thread that polls a debug server for hot deployment. On start it requests a
 * full file update once, then asks for incremental changes every CHECK_TIME seconds through
 * DeployInfo, until it is interrupted or debug mode is switched off. startup creates the poller
 * and a LogService on its first call; later calls go through reConnect, which interrupts the
 * current poller and starts a new one. The server URL is built from client config on first use and
 * cached in a static field, unless setUSBDeployURL has replaced it.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.ConfigManager;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.client.ClientProtocolException;

/**
 * 热部署服务
 */
public class DebugServices extends Thread {
	// 检查间隔时间,单位秒
	private static final long CHECK_TIME = 1;
	
	/**
	 * Tag passed to Log by this thread and by DeployInfo when it reports request and download
	 * errors.
	 */
	protected static final String MSG_CATEGORY = "DebugServices";
	/**
	 * The current poller thread, replaced by reConnect and set to null by disConnect.
	 */
	private static DebugServices services;
	private static Object lock = new Object();
	private static LogService logService;
	/**
	 * Base URL that DeployInfo posts to; once it is non-blank it is returned without being
	 * rebuilt.
	 */
	private static String hotServerUrl;

	private DebugServices() {
		// Fills hotServerUrl at construction, so the URL is ready before run issues its first
		// request.
		getDebugServerUrl();
		setName("DebugService");
	}

	/**
	 * 启动热部署服务
	 */
	public static void startup() {
		// Only the first call creates a LogService; later calls go to reConnect and keep the log
		// thread that already exists.
		if (services == null) {
			synchronized (lock) {
				services = new DebugServices();
				services.start();
				logService = new LogService();
				logService.start();
			}
		} else {
			reConnect();
		}
	}

	public static void reConnect() {
		DebugServices tempServices = services;
		if (tempServices != null) {
			// If the old thread is inside a request, the interrupt flag stays set and its next
			// sleep throws at once, so it still stops after the current round.
			tempServices.interrupt();
			services = null;
		}
		services = new DebugServices();
		services.start();
	}

	public static void disConnect() {
		DebugServices tempServices = services;
		if (tempServices != null) {
			tempServices.interrupt();
			services = null;
		}
	}

	public void run() {
		// Debug mode is checked here and again on every round, so switching it off in settings
		// ends the thread.
		if (isDebugMode()) {
			boolean threadFlag = true;
			try {
				// 获取全量更新
				DeployInfo.updateAllFiles();
			} catch (ClientProtocolException e) {
				Log.w(MSG_CATEGORY, "全量更新请求URL不对. " + e.getMessage());
			} catch (SocketException e) {
				Log.e(MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
			} catch (IOException e) {
				Log.e(MSG_CATEGORY, "连接超时或I/O操作异常. " + e.getMessage());
			} finally {
				// The sleep sits in finally, so a failed full update still waits one interval
				// before polling starts.
				try {
					sleep(CHECK_TIME * 1000);
				} catch (InterruptedException ex) {
					// An interrupt during this first wait skips the polling loop entirely.
					threadFlag = false;
				}
			}
			// 被中断时结束轮询
			while (threadFlag) {
				if (isDebugMode()) {
					try {
						// 获取增量更新
						DeployInfo.waitingUpdateFile();
					} catch (org.apache.http.client.ClientProtocolException e) {
						Log.w(MSG_CATEGORY, "增量更新请求URL不对. " + e.getMessage());
					} catch (java.net.SocketException e) {
						Log.e(MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
					} catch (java.io.IOException e) {
						Log.e(MSG_CATEGORY, "连接超时或I/O操作异常. " + e.getMessage());
					} finally {
						Log.d(MSG_CATEGORY, "等待获取热更新列表，暂停"+CHECK_TIME+"秒");
						try {
							sleep(CHECK_TIME * 1000);
						} catch (InterruptedException ex) {
							threadFlag = false;
						}
					}
				} else {
					Log.w(MSG_CATEGORY, "客户端退出热部署服务");
					return;
				}
			}
		} else {
			Log.w(MSG_CATEGORY,"该手机没有启动调试功能，请前往客户端设置页进行打开并保存");
		}
	}

	public static boolean isDebugMode() {
		// Any config value other than "true" (ignoring case), including null, gives false.
		return Boolean.parseBoolean(ConfigManager.getClientConfig().getDebugMode());
	}

	public static String getDebugServerUrl() {
		if (hotServerUrl == null || hotServerUrl.trim().equals("")) {
			hotServerUrl = "http://".concat(ConfigManager.getClientConfig().getDebugServerUrl()).concat("/hotdeployment");
		}
		return hotServerUrl;
	}

	public static void setUSBDeployURL(String ideserver) {
		// Passing null or a blank string makes the next getDebugServerUrl rebuild the URL from
		// config.
		hotServerUrl = ideserver;
		
	}
}
