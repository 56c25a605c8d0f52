/*
 * Runs on its own thread to find a local port it can bind, starting from 8124, then posts a JSON
 * ready message to the debug server's /usbservice endpoint with that port, the device serial and
 * the Wi-Fi IPv4 address. The chosen port is kept in the static realPort. USBStateReceiver reads
 * realPort to build the local hot deployment URL and resets it when the service is turned off. A
 * failed post is only logged, and the response body is discarded.
 */
package com.peldelia.emp.client.debug;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * USB-Deploy-Service功能：启动时，分配端口号并绑定，然后向USB-Helper发送就绪消息
 *
 */
public class USBDeployService extends Thread {

	/**
	 * The port search starts here, and realPort returns to this value when USBStateReceiver turns
	 * the service off.
	 */
	public static final int DEFAULT_REVERSE_PORT = 8124;

	/**
	 * USB 热部署 端口号
	 */
	public static int realPort = DEFAULT_REVERSE_PORT;
	/**
	 * Used only to reach the Wi-Fi system service for the IP address.
	 */
	private Context appContext;

	public USBDeployService(Context context) {
		this.appContext = context;
	}

	@Override
	public void run() {
		
		// The port must be chosen before the model is built, since clientPort is read from
		// realPort right after.
		this.getPort2Use();

		JSONObject model = new JSONObject();
		model.put("clientPort", realPort);
		model.put("clientSN", Build.SERIAL);
		// This is an empty string when Wi-Fi reports no connection info.
		model.put("clientIP", this.getLoacalIP());
		
		try {
			// The returned body is ignored; an IOException from a timeout or a rejected request is
			// logged and the thread ends.
			sendReadyCommand(getUSBDeployURL(), model);
		} catch (IOException e) {
			Log.e("USB-Deploy-Service", e.getMessage(), e);
		}

	}

	/**
	 * 查找到一个可用的端口
	 */
	private void getPort2Use() {
		// Ports are tried upward, stopping at the first one a fresh socket can bind, and each
		// probe socket is closed in finally so the port is free again. If every bind up to 65534
		// fails, realPort keeps its previous value.
		int i = DEFAULT_REVERSE_PORT;
		Socket socket = null;
		while( i < 65535){
			try {
				socket = new Socket();
				SocketAddress address = new InetSocketAddress(i);
				socket.bind(address);
			
				if (socket.isBound()) {
					realPort = i;
					break;
				}
			} catch (IOException e) {
				// A port already in use throws here, and the loop moves on to the next number.
				e.printStackTrace();
			} finally{
				if(socket != null){
					try {
						socket.close();
						socket = null;
					} catch (IOException e) {
					}
				}
			}
			i++;
		}
	}

	private String getLoacalIP() {
		String ipString = "";

		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			int ip = wifiInfo.getIpAddress();

			// getIpAddress packs the first octet into the lowest byte, so shifting right by 8, 16
			// and 24 gives the later octets in order. For example, 0x0100A8C0 gives 192.168.0.1.
			// Masking with 0xFF keeps octets above 127 positive even when the int is negative.
			ipString = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
					+ (ip >> 24 & 0xFF);
		}

		return ipString;
	}

	private static String sendReadyCommand(String url, JSONObject clientModel) throws IOException {
		String ret = null;

		// The body is read in 2048-byte chunks, and each chunk is decoded as UTF-8 and appended.
		final byte b[] = new byte[2048];
		StringBuilder data = new StringBuilder();

		AndroidHttpClient client = AndroidHttpClient.newInstance("PeldeliaMobile");

		// The connect timeout is 5000 ms and the read timeout is 7000 ms, so an absent helper
		// fails the call within seconds instead of blocking the thread.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				5000 + 2000);
		HttpPost httpPost = new HttpPost(url);
		// The JSON model is sent as a UTF-8 string body.
		httpPost.setEntity(new StringEntity(clientModel.toJSONString(), HTTP.UTF_8));

		try {
			HttpResponse httpResponse = client.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if ((statusLine.getStatusCode() & 200) < 200) {
				throw new IOException("USB辅助更新请求响应异常："+statusLine.toString());
			}
			HttpEntity entity = httpResponse.getEntity();
			// A response without an entity is treated as a failure.
			if (entity == null) {
				throw new IOException("USB辅助更新请求启动无响应");
			}
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				int n = 0;
				while ((n = inputStream.read(b)) != -1) {
					data.append(new String(b, 0, n, Charset.forName("UTF-8")));
				}
				ret = data.toString();
			} catch (java.lang.IllegalStateException e) {
				// The exception is converted so that callers only have to handle IOException.
				throw new IOException("I/O异常关闭", e);
			} catch (IOException e) {
				throw e;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} finally {
			// This runs on every path out of the request, releasing the connections and the client
			// instance.
			client.getConnectionManager().shutdown();
			client.close();
		}

		return ret;
	}

	public static String getUSBDeployURL() {
		return "http://".concat(
				ConfigManager.getClientConfig().getDebugServerUrl()).concat("/usbservice");
	}

}
