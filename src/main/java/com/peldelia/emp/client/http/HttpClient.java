/*
 * Wraps Apache HttpClient for one request at a time. The setters gather the URL, method, timeout,
 * headers and a cookie string. send then runs the request and stores the status, redirect location
 * and body bytes in fields that the getters read afterwards. Cookies go through the store
 * CookieStoreManager returns for the request URL, which fetchCookie reads back. Errors are printed
 * rather than thrown, so callers check isSuccess or getStatusCode.
 */
package com.peldelia.emp.client.http;

import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2965Spec;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClient implements IHttpClient {
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * A raw "name=value;name=value" string that is merged into the cookie store on each send.
	 */
	private String cookie;
	private InputStream in = null;
	private ByteArrayOutputStream output = null;

	private String method = "post";
	private String requestURL = null;
	private String location = null;
	private boolean isReDirect = false;
	/**
	 * This stays -9999 until a response arrives, so on a fresh instance isSuccess is false after a
	 * failed send.
	 */
	private int status = -9999;
	private HttpResponse response;
	/**
	 * In seconds; send multiplies it by 1000 for both the connect and socket timeouts, so the
	 * default of 10 gives 10000 ms.
	 */
	private int timeout = 10;

	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;

	}

	@Override
	public String fetchCookie() {
		if(Tools.isStrEmpty(requestURL)){
			return null;
		}
		URI uri;
		try {
			uri = new URI(requestURL);
			String host = uri.getHost();
			// URI的scheme对应Cookie的https参数
			String scheme = uri.getScheme();
			boolean https = scheme.equalsIgnoreCase("https");
			int port = uri.getPort();
			if (port < 0) {
				if (scheme.equalsIgnoreCase("http")) {
					port = 80;
				} else if (scheme.equalsIgnoreCase("https")) {
					port = 443;
					https = true;
				} else {
					port = 0;
				}
			}
			CookieOrigin origin = new CookieOrigin(host, port, uri.getPath(), https);
			CookieStore cookies = CookieStoreManager.getCookieStore(this.requestURL);
			List<Cookie> paramCookie = cookies.getCookies();
			StringBuffer result = new StringBuffer();
			RFC2965Spec rfc2965Spec = new RFC2965Spec();
			// Only cookies whose domain, port, path and secure flag fit the origin under RFC 2965
			// rules are joined, separated by ";".
			for (Cookie cookie : paramCookie) {
				if (!rfc2965Spec.match(cookie, origin)) {
					continue;
				}
				if(result.length()>0){
					result.append(";");
				}
				result.append(cookie.toString());
			}
			return result.toString();
			
		} catch (Exception e) {
			// A malformed URL, or one without a scheme, ends up here and null is returned.
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return output;
	}

	@Override
	public boolean isReDirect() {
		return this.isReDirect;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public void setRequestURL(String url) {
		this.requestURL = url;
	}

	@Override
	public void send(String data) {
		this.send(data, null);
	}
	
	/**
	 * A manual check that fetches a page and prints either the redirect target or the body, then
	 * the cookies.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {
		IHttpClient httpClient  = new HttpClient();
		httpClient.setRequestURL("http://www.baidu.com");
		httpClient.send(null);
		if( httpClient.isReDirect()){
			System.out.println(httpClient.getLocation());
		}else{
			System.out.println(httpClient.getOutputStream().toString("utf-8"));
		}
		System.out.println(httpClient.fetchCookie());
		
	}

	@Override
	public void send(String data, String reqEncoding) {
		org.apache.http.client.HttpClient client = null;
		HttpPost post = null;
		HttpGet get = null;
		// An empty encoding defaults to UTF8, which is used both in the Content-type header and to
		// encode the POST body.
		if(Tools.isStrEmpty(reqEncoding)){
			reqEncoding = "UTF8";
		}
		try {
			// A new buffer is created per send, so after a failure getOutputStream returns an
			// empty stream rather than the previous body.
			output = new ByteArrayOutputStream();
			// Any URL starting with "https" uses HttpUtil's client, and all others use a plain
			// DefaultHttpClient.
			if (this.requestURL.startsWith("https")) {
				client = HttpUtil.getHttpsClient();
			} else {
				client = new DefaultHttpClient();
			}
			client.getParams().setParameter("http.connection.timeout", timeout * 1000);
			client.getParams().setParameter("http.socket.timeout", timeout * 1000);
			
			HttpContext httpContext = new BasicHttpContext();
			CookieStore cookieStore = CookieStoreManager.getCookieStore(this.requestURL);
			// Cookies from setCookie are added to the store before it is attached to the context,
			// so they go out with this request.
			addCookies(cookieStore);
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// The header is stored in the header map, which is copied only onto POST requests, so
			// a GET is sent without these headers.
			this.addHead("Content-type", "application/x-www-form-urlencoded; charset=" + reqEncoding);

			if ("get".equalsIgnoreCase(this.method)) {
				String getURL = this.requestURL + (Tools.isStrEmpty(data) ? "" : ("?" + data));
				if(Log.isDebug()){
					Log.d(HttpClient.class.getSimpleName(), "[get]:" + getURL);
				}
				get = new HttpGet(getURL);  
				response = client.execute(get, httpContext);
			} else {
				post = new HttpPost(this.requestURL);
				if(Log.isDebug()){
					Log.d(HttpClient.class.getSimpleName(), "[post]:" + this.requestURL);
				}
				if(Log.isDebug()){
					Log.d(HttpClient.class.getSimpleName(), "[post]:" + data);
				}
				addHead(post);
				post.setEntity(new StringEntity(data, reqEncoding));
				response = client.execute(post, httpContext);
			}

	        this.status = response.getStatusLine().getStatusCode();  
	        Header locationHeader = response.getFirstHeader("location");
	        // A Location header with a value marks a redirect and leaves the body unread;
	        // otherwise the body is copied byte by byte into output.
	        if(locationHeader != null) { 
	        	location = locationHeader.getValue();
	        	if(location != null){
		            this.isReDirect = true;
	        	}else{
		            this.in = response.getEntity().getContent();  
		            int c;  
		            while ((c = this.in.read()) != -1) {  
		    			this.output.write(c);
		            } 
		            if(Log.isDebug()){
		            	Log.d(HttpClient.class.getSimpleName(), "send complated.");
		            }
	        	}
	        }  else{
	        	 this.in = response.getEntity().getContent();  
	             int c;  
	             while ((c = this.in.read()) != -1) {  
	     			this.output.write(c);
	             } 
	        	if(Log.isDebug()){
					Log.d(HttpClient.class.getSimpleName(), "send complated.");
				}
	        }
		} catch (MalformedURLException e) { 
        	e.printStackTrace();
        } catch (Throwable t) {
        	t.printStackTrace();
        } finally{
            try {  
            	if(in!=null){
            		in.close();
            		in = null;
            	}
            } catch (Exception t) { 
            	t.printStackTrace();
            }  
            // Aborting releases the connection whether or not the body was read.
            if(get != null){
            	get.abort();
            } 
            if(post != null){
            	post.abort();
            } 
        }
		
	}

	public boolean isSuccess() {
		try { 
			// Only exactly 200 counts; other 2xx codes and redirects return false.
			return 200 == status;
		} catch (Exception e) { 
	        e.printStackTrace();
	    } 
		return false;
	}
	
	public int getStatusCode() {
		try { 
			// Before any response, response is null; the resulting exception is caught and -9999
			// is returned.
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) { 
	        e.printStackTrace();
 	    } 
		return -9999;
	}

	@Override
	public void addHead(String key, String value) {
		this.headers.put(key, value);

	}

	private void addHead(HttpRequestBase httpRequest) {
		for (String key : this.headers.keySet()) {
			httpRequest.addHeader(key, this.headers.get(key));
		}
	}

	private void addCookies(CookieStore cookieStore) {
		// Nothing is added unless both a URL and a cookie string are set.
		if(Tools.isStrEmpty(this.requestURL) || Tools.isStrEmpty(this.cookie)){
			return;
		}
	  	try {
	  		URL url = new URL(this.requestURL);
	  		String domain = url.getHost();
	  		String[] parts = this.cookie.split(";");
	  		for (int i = 0; i < parts.length; i++) {
	  			// Each part must split into exactly two pieces. "a=1;b=2" adds cookies a and b,
	  			// while "t=x=y" splits into three pieces and is skipped. Every cookie gets the
	  			// request host as its domain and "/" as its path.
	  			String _parts[] = parts[i].split("=");
	  			if (_parts.length == 2) {
	  				BasicClientCookie cookie = new BasicClientCookie(_parts[0], _parts[1]);
	  				cookie.setDomain(domain);
	  				cookie.setPath("/");
	  				cookieStore.addCookie(cookie);
	  			}
	  		} 
	  	} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;

	}

}
