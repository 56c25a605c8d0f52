/*
 * Returns a new HttpClient on each call, so request state is never shared.
 */
package com.peldelia.emp.client.http;

public class HttpClientFactory {

	public static HttpClient getHttpClient(){
		return new HttpClient();
	}
	
}
