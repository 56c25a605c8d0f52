package com.peldelia.emp.client.core.activitys;

import android.os.Bundle;

/**
 * 
 * TAB页签的activity，这个类主要是用于activity跳转标识
 * 
 * 
 */
public class GroupActivity1 extends BaseGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
