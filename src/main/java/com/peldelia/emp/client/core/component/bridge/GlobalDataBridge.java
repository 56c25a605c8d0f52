/*
 * Answers page-layer queries about configured apps and file locations. getAllApps returns a bare
 * JSON array. The path getters wrap their string in ResultUtil's success envelope before
 * converting it to text.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileSetings;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;

public class GlobalDataBridge extends BaseBridge{

    public GlobalDataBridge(BaseActivity context) {
        super(context);
    }

    /**
     * 获取当前手机上所有应用
     */
    public String getAllApps() {
        // The array follows HashMap iteration order, so callers must not rely on element order; an
        // empty map yields an empty array.
        HashMap<String, AppConfig> all = ConfigManager.getAppConfigs();
        
        Iterator<String> it = all.keySet().iterator();
        
        JSONArray jsons = new JSONArray();
        
        while(it.hasNext()){
            AppConfig config = all.get(it.next());
            // Each AppConfig is converted with JsonUtil.toJSON and appended as one array element.
            jsons.add(JsonUtil.toJSON(config));
            JsonUtil.toJSON(config);
            
        }
        
        return jsons.toString();
    }

    /**
     * 获取系统下载文件夹路径
     */
    public String getDownLoadDir() {
        return ResultUtil.getSuccessResult(DownFileSetings.DONW_FILE_DIR).toString();
    }

    /**
     * 
     * 获取应用下载的文件位置
     * 
     * @param object json对象 {"path":"appid/download/test.apk"}
     */
    public String getUserDownFilePath(JSONObject object) {
        // The relative value under the key path, such as appid/download/test.apk, is handed to
        // ResourceManager to resolve against the install root.
        String userDownPath = ResourceManager.getResourcePathFromInstallRoot(object
                .getString("path"));
        return ResultUtil.getSuccessResult(userDownPath).toString();
    }

    /**
     * 通过相对地址获取绝对地址
     */
    public String getResourcePathFormRes(JSONObject object) {
        String realPath = ResourceManager.getResourcePathFormRes((object.getString("path")));
        return ResultUtil.getSuccessResult(realPath).toString();
    }
}
