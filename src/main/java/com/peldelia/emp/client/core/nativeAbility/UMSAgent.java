/*
 * Forwards analytics events and user binding from JSON string parameters to the UmsAgent library,
 * using the activity stored by setContext.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.wbtech.ums.UmsAgent;

/**
 * 类描述：UMS 统计事件上报与用户绑定
 **/

public class UMSAgent extends AbilityNativeModel {
    private static final long serialVersionUID = 1L;

    @Override
    public void setContext(BaseActivity context) {
        // postEvent and bindUser both pass this activity to UmsAgent.
        this.context = context;
    }
    
    
    
    /**
     * @param params
     * 	eventId:事件ID
     *  label:标签
     *  json:统计数据键值对
     */
    public void postEvent(String params) {
    	// Absent keys reach UmsAgent as null, since fastjson getString returns null for a missing
    	// key.
    	JSONObject param = JSONObject.parseObject(params);
    	String eventId = param.getString("eventId");  
		String label = param.getString("label");  
		String json = param.getString("json");  
		UmsAgent.onEvent(context, eventId, label, json);
    }
    
    /**
     * @param params
     * userId: 应用层自定义的用户唯一标识符
     */
	public void bindUser(String params) {
		JSONObject param = JSONObject.parseObject(params);
		String userId = param.getString("userId");
		UmsAgent.bindUserIdentifier(context, userId);
    }
}
