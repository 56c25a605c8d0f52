/*
 * Receives page events from JavaScript as JSON strings. createPage parses the string with fastjson
 * and hands the object to the activity's createPageOnStart. It records debug timestamps before and
 * after parsing.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

/**
 * 处理页面模块的事件
 */
public class PageBridge extends BaseBridge {

    public PageBridge(BaseActivity context) {
        super(context);
    }

    public void createPage(String jsonStr) {
        DebugLog.timestamp("start excute java code");
        Log4j.debug("下传的字符串：" + jsonStr);
        // Parsing happens outside the try, so malformed input fails here with fastjson's own
        // exception rather than with the wrapped message below.
        JSONObject json = JSONObject.parseObject(jsonStr);
        DebugLog.timestamp("end jsonstr to obj code");
        try {
            context.createPageOnStart(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException raised while the activity builds the page is printed and then
            // rethrown unchecked, so the JS call fails instead of carrying on.
            throw new RuntimeException("js 下传的json有误！");
        }
    }

    public void goTo(String jsonStr) {
        JSONObject json = JSONObject.parseObject(jsonStr);
        String url = json.getString("url");
        String params = json.getString("params");
        boolean isDistroySelf = JsonUtil.getBoolean(json, "isDistroySelf");
        String animation = JsonUtil.getString(json, "animation");
        url = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
        Tools.isStrEmpty(params);
        Tools.isStrEmpty(animation);
    }

}
