/*
 * Sends a registration key to a web service and turns the reply into one of the CHECK_ result
 * codes used by KeyDialogForSV. SerialMatch posts the key, a device code and a version string as a
 * UTF-8 form, each one scrambled by encrypt. It then parses a JSON body that carries a boolean
 * result and a string error. Any failure before a 200 reply maps to CHECK_ERROR_NETWORK.
 */
package emo.main.registration;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchObject {
	public static final String API_URL = "http://www.cdkey-service.example/mobile/mobile/getCdkey.action";

	/**
	 * Codes shared with KeyDialogForSV.webCheck; 8 and 9 come only from webCheck's offline path,
	 * never from SerialMatch.
	 */
	public static final int CHECK_SUCCESS = 0;
	public static final int CHECK_ERROR_NETWORK = 1;
	public static final int CHECK_ERROR_NOT = 2;
	public static final int CHECK_ERROR_CANCEL = 3;
	public static final int CHECK_ERROR_USED = 4;
	public static final int CHECK_ERROR_USED_NUM = 5;
	public static final int CHECK_ERROR_NOT_SOLD = 6;
	public static final int CHECK_ERROR_JSON = 7;
	public static final int CHECK_ERROR_NEVERCHECK = 8;
	public static final int CHECK_ERROR_NOWEB = 9;
	public static final int CHECK_ERROR_BUSY = 10;

	/**
	 * Shifts each char by its index, up at even indexes and down at odd ones; for example, "AAAA"
	 * becomes "A@C>".
	 */
	private String encrypt(String in) {
		char[] ins = in.toCharArray();
		for (int i = 0; i < ins.length; i++) {
			if ( i % 2 == 0 ) {
				ins[i] += i;
			} else {
				ins[i] -= i;
			}
		}
		return new String(ins);
	}
	/**
	 * 验证正版锁
	 * @return
	 */
	public int SerialMatch(String cdkey,String code,String version) {
		URI uri = null;
		try {
			uri = new URI(API_URL);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return CHECK_ERROR_NETWORK;
		}
		HttpPost request = new HttpPost(uri);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cdkey", encrypt(cdkey)));
		params.add(new BasicNameValuePair("code", encrypt(code)));
		params.add(new BasicNameValuePair("version", encrypt(version)));
		try {
			request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return CHECK_ERROR_NETWORK;
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			return CHECK_ERROR_NETWORK;
		}
		// Only a 200 status is parsed; any other status counts as a network error.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			try {
				boolean result = true;
				String error = null;
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				response.getEntity().writeTo(output);
				String jsonString = output.toString();
				JSONObject jsonRoot = new JSONObject(jsonString);
				
				result = jsonRoot.getBoolean("result");
				error = jsonRoot.getString("error");
				
				// A known error string takes priority over result, so a reply with result true and
				// error ERROR_USED_NUM still returns CHECK_ERROR_USED_NUM. An unrecognised error
				// falls through to result, where true means success and false means cancelled. A
				// missing result or error key makes the getter throw, which ends in the
				// JSONException branch.
				if ( error.equalsIgnoreCase("ERROR_NOT") ) {
					return CHECK_ERROR_NOT;
				} else if ( error.equalsIgnoreCase("ERROR_USED") ) {
					return CHECK_ERROR_USED;
				} else if ( error.equalsIgnoreCase("ERROR_NOT_SOLD") ) {
					return CHECK_ERROR_NOT_SOLD;
				} else if ( error.equalsIgnoreCase("ERROR_USED_NUM") ) {
					return CHECK_ERROR_USED_NUM;
				} else if ( error.equalsIgnoreCase("ERROR_BUSY") ) {
					return CHECK_ERROR_BUSY;
				}

				if ( result ) {
					return CHECK_SUCCESS;
				} else {
					return CHECK_ERROR_CANCEL;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return CHECK_ERROR_JSON;
			} catch (Exception e) {
				e.printStackTrace();
				return CHECK_ERROR_NETWORK;
			}
			
		} else {
			return CHECK_ERROR_NETWORK;
		}

		
	}
}
