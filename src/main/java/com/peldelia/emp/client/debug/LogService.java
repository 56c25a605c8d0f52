/*
 * Background thread that empties Log.logs toward the debug server's "/log" path. Each doSendLog
 * call takes the oldest queued entry, URL-encodes it, writes it as the body of a URLConnection
 * request and reads the response through to the end. run calls doSendLog without end and pauses 6
 * seconds only after an IOException. The URL is built from client config at construction, and
 * setLogUrl changes it for later sends.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LogService extends Thread
{
	
	IHttpClient httpCliet=null;
	String logUrl="http://".concat(ConfigManager.getClientConfig().getDebugServerUrl()).concat("/log");
	OutputStreamWriter out=null;
	public LogService()
	{
		httpCliet=HttpClientFactory.getHttpClient();
		httpCliet.setRequestURL(logUrl);
		setName("LogService");
	}
	public void run()
	{
		while(true)
		{
			try {
				doSendLog();
			}catch (IOException e) {
				try {
					sleep(6000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	public void setLogUrl(String url)
	{
		logUrl=url;
	}
	public void doSendLog() throws IOException
	{
		if(!Log.logs.isEmpty())
		{
		// The entry is removed before the send, so a send that fails loses it.
		String logstr=URLEncoder.encode(Log.logs.get(0),"utf8");
		Log.logs.remove(0);
		URL logu=new URL(logUrl);
		URLConnection connection=logu.openConnection();
		connection.setConnectTimeout(300000);
		connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset","UTF-8");
        // ISO-8859-1 is enough here because URL-encoded text contains only ASCII characters.
        out = new OutputStreamWriter(connection.getOutputStream(),"8859_1");
		out.write(logstr);
		out.flush();
		out.close();
		  // The response is read line by line until the stream ends, which completes the exchange
		  // before the next entry is taken.
		  BufferedReader reader = 
		            new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        String line = "", result = "";
		        while ((line = reader.readLine()) != null) {
		        	result += line + "\r\n";
		        }
		}
	}
}
