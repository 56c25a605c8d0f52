/*
 * Receives the app list for update triggers other than INIT, along with the activity and progress
 * listener; AppListProcessor calls process on its own thread.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;

import java.util.List;

/**
 * 应用更新，来自portal的执行方式
 *
 */
public class ListByPortal {
	public void process(List<JSONObject> apps, BaseActivity context,  ProgressListener listener){
		
	}
}
