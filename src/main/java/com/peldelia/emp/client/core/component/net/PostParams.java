/*
 * Builds the list of name/value pairs for a form POST through a fluent builder. create() must be
 * used because the constructor is private, and it installs the empty list that addParams appends
 * to.
 */
package com.peldelia.emp.client.core.component.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostParams {

	private ArrayList<NameValuePair> params;

	private PostParams() {

	}

	/**
	 * The list is set here rather than in the constructor, so an instance made any other way would
	 * fail in addParams on a null list.
	 */
	public static PostParams create() {
		PostParams params = new PostParams();
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		params.setParams(values);
		return params;
	}

	public PostParams addParams(String name,String value){
		NameValuePair pair = new BasicNameValuePair(name, value);
		params.add(pair);
		return this;
	}
	
	
	public ArrayList<NameValuePair> getParams() {
		return params;
	}

	public PostParams setParams(ArrayList<NameValuePair> params) {
		this.params = params;
		return this;
	}

}
