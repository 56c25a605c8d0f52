/*
 * Sends three device operations to the server: the blacklist check, bind and unbind. Each public
 * method builds a param object that holds the device IMEI, wraps it with generateParams, and posts
 * it through pulish. The NetCallBack then runs dealResult, which turns the response into a boolean
 * callback on the backId the caller supplied.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Server事件处理模块类
 * 
 */
public class ServerBridge extends BaseBridge {

    private BaseActivity context = null;
    
    public ServerBridge(BaseActivity context) {
        super(context);
        this.context = context;
    }

    public void checkInBlacklist(JSONObject json) {
        // backId names the page-side callback and must be final so the anonymous NetCallBack can
        // capture it.
        final String backId = json.getString("backId");
        NetCallBack back = new NetCallBack() {
            @Override
            public void callBack(NetResult netResult) {
                dealResult(netResult, backId, "设备在黑名单中", "设备不在黑名单");
            }
        };
        JSONObject param = new JSONObject();
        param.put("imei", Mobile.getImei(context));
        try {
            // If building or starting the request throws, the page gets "error" on backId
            // directly; bind and unbind send "false" in the same case.
            pulish(generateParams("isInBlacklist", param), context, back);
        } catch (Throwable e) {
            Log.e("deviceinfo", "判断黑名单出现异常，" + e.getMessage());
            EventManager.callBack(context, backId, "error");
            e.printStackTrace();
        }
    }

    public void bindDevice(JSONObject json) {
        final String backId = json.getString("backId");
        NetCallBack back = new NetCallBack() {
            @Override
            public void callBack(NetResult netResult) {
                dealResult(netResult, backId, "绑定成功", "绑定失败");
            }
        };
        JSONObject param = new JSONObject();
        param.put("imei", Mobile.getImei(context));
        // The incoming key is userId, but the server receives it as userid.
        param.put("userid", json.getString("userId"));
        try {
            pulish(generateParams("bindDevice", param), context, back);
        } catch (Throwable e) {
            Log.e("deviceinfo", "绑定出现异常，" + e.getMessage());
            EventManager.callBack(context, backId, "false");
            e.printStackTrace();
        }
    }

    public void unbindDevice(JSONObject json) {
        final String backId = json.getString("backId");
        NetCallBack back = new NetCallBack() {
            @Override
            public void callBack(NetResult netResult) {
                dealResult(netResult, backId, "解绑成功", "解绑失败");
            }
        };
        JSONObject param = new JSONObject();
        param.put("imei", Mobile.getImei(context));
        param.put("userid", json.getString("userId"));
        try {
            pulish(generateParams("unbindDevice", param), context, back);
        } catch (Throwable e) {
            Log.e("deviceinfo", "解绑出现异常，" + e.getMessage());
            EventManager.callBack(context, backId, "false");
            e.printStackTrace();
        }
    }

    /**
     * 发布
     */
    private void pulish(String data, Context context, NetCallBack back) throws Throwable {

        // Each operation goes to the same remote path, /mobile/device; the operation name inside
        // the data field tells them apart.
        HttpTask httpPost = new HttpTask(context, ResourceManager.getRemoteSrc("/mobile/device"));

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The whole JSON envelope is sent as a single form field named data.
        params.add(new BasicNameValuePair("data", data));
        httpPost.setParams(params);

        httpPost.request(back);
    }

    private String generateParams(String opereate, JSONObject param) {
        // Builds an envelope such as {"operation":"bindDevice","param":{"imei":...,"userid":...}}.
        JSONObject json = new JSONObject();
        json.put("operation", opereate);
        json.put("param", param);
        return json.toString();
    }

    private void dealResult(NetResult result, String backId, String messageSuccess,
            String messageFail) {
        // flag stays false unless every check below passes, so the callback defaults to failure.
        boolean flag = false;
        if (result == null) {
            Log.e("deviceinfo", "与Server通信失败");
            return;
        } else {
            // Only HTTP 200 is parsed; any other code logs the failure message and reports false.
            if (result.getCode() == 200) {
                String jsonData = result.getStringData();
                boolean isSuccess = false;
                String dataStr = "";
                try {
                    // A body that fails to parse leaves isSuccess false and is logged, so it falls
                    // through to the failure branch.
                    JSONObject jsonObj = JSONObject.parseObject(jsonData);
                    isSuccess = JsonUtil.getBoolean(jsonObj, "success");
                    dataStr = JsonUtil.getString(jsonObj, "data");
                } catch (Exception e) {
                    Log.e("deviceinfo", messageFail);
                }
                if (isSuccess) {
                    // Success needs both success:true and data equal to the string "1". For
                    // example, {"success":true,"data":"0"} still reports false.
                    if ("1".equals(dataStr)) {
                        Log4j.debug("deviceinfo", messageSuccess);
                        flag = true;
                    } else {
                        Log4j.debug("deviceinfo", messageFail);
                    }
                } else {
                    Log4j.debug("deviceinfo", messageFail);
                }
            } else {
                Log4j.debug("deviceinfo", messageFail);
            }
        }
        // The boolean is sent with an empty message; the success and failure texts only go to the
        // log.
        EventManager.callBack(context, backId, flag, "");
    }

}
