/*
 * Builds and caches CSS style sheets for each combination of app id, theme and dpi, and maps page
 * property names to CSS property names. A sheet is assembled from the app's component stylesheet
 * and then its custom stylesheet. Each file is taken from disk when present and otherwise from the
 * bundled assets. The short getCssRule overload uses the current app together with the skin and
 * dpi that AppManager.adapte recorded for it.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;
import com.peldelia.emp.client.uitl.CssUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * css管理器
 *
 */
public class CssManager {

    //按 应用|皮肤|dpi 缓存的样式表
    private static Map<String,CssSheet> cssCache = new HashMap<String,CssSheet>();

    /**
     * Drops every cached sheet, so the next lookup rebuilds it from the files.
     */
    public static void  clear(){
        cssCache.clear();
    }

    /**
     * 获取指定的css
     * @param selector
     * @param state
     * @return
     */
    public static CssRule getCssRule(String selector, String state){
        //获取当前正在使用app信息
        String appId = AppManager.getCurrentAppId();
        // If adapte has not run for the current app, skin and dpi are both null and the cache key
        // becomes "appId|null|null".
        return getCssRule(appId, AppManager.getAdapteSkin(appId), AppManager.getAdapteDpi(appId), selector, state);
    }

    /**
     * 获取指定的css
     * @param appId
     * @param theme
     * @param dpi
     * @param selector
     * @param state
     * @return
     */
    public static CssRule getCssRule(String appId,String theme, String dpi, String selector, String state){
        return getCssSheet(appId,theme,dpi).getCssRule(selector, state);
    }

    /**
     *
     * 根据应用信息加载css库
     */
    public static CssSheet getCssSheet(String appId,String theme,String dpi){
        // Example key: app "bank", theme "default" and dpi "drawable-hdpi" give
        // "bank|default|drawable-hdpi". A theme change therefore creates a new entry instead of
        // replacing the old one.
        String key = appId + "|" + theme + "|" + dpi;
        CssSheet cssSheet =  cssCache.get(key);
        if(cssSheet == null){
            cssSheet = createSheet(appId, theme, dpi);// 创建样式
            cssCache.put(key, cssSheet);
        }
        return cssSheet;
    }

    /**
     * Never returns null. Each of the two loads catches and logs its own failure, so a missing
     * file leaves the sheet holding only the rules that did load, possibly none.
     */
    private static CssSheet createSheet(String appId,String theme,String dpi){
        CssSheet cssSheet = new CssSheet();
        String uriBase = null;
        try {
            //先加载系统样式
            uriBase = ResourceManager.getResourceAbsPathFormRes(appId,theme,dpi,"/css/_emp__component.css");
            if(!FileUtil.isFileExist(uriBase)){
                uriBase = ResourceManager.convertToAssetPath(uriBase);
            }
            CssUtil.buildSheet(cssSheet, uriBase);
        } catch (Throwable e) {
            Log.e("CssManager", "加载资源"+uriBase+"出错."+e);
        }
        try {
            //再加载自定义样式
            uriBase = ResourceManager.getResourceAbsPathFormRes(appId,theme, dpi, "/css/_emp__custom.css");
            if(!FileUtil.isFileExist(uriBase)){
                uriBase = ResourceManager.convertToAssetPath(uriBase);
            }
            CssUtil.buildSheet(cssSheet, uriBase);
        } catch (Throwable e) {
            Log.e("CssManager", "加载资源"+uriBase+"出错."+e);
        }
        return cssSheet;
    }
    //css属性名与页面属性名转换map
    private static HashMap<String, String> methodToCss = new HashMap<String, String>();

    static {
        // Keys are page attribute names and values are CSS property names. Several keys share one
        // value; for example, hAlign and textAlign both give text-align.
        methodToCss.put("fontSize", "font-size");
        methodToCss.put("textAlign", "text-align");
        methodToCss.put("backgroundColor", "background-color");
        methodToCss.put("backgroundImage", "background-image");
        methodToCss.put("backgroundImagePress", "background-image-press");
        methodToCss.put("focusBackgroundImage", "background-image-focus");
        methodToCss.put("fontFamily", "font-family");
        methodToCss.put("fontBold", "font-weight");
        methodToCss.put("verticalAlign", "vertical-align");
        methodToCss.put("marginTop", "margin-top");
        methodToCss.put("marginRight", "margin-right");
        methodToCss.put("marginLeft", "margin-left");
        methodToCss.put("marginBottom", "margin-bottom");
        methodToCss.put("paddingRight", "padding-right");
        methodToCss.put("paddingTop", "padding-top");
        methodToCss.put("paddingRight", "padding-right");
        methodToCss.put("paddingBottom", "padding-bottom");
        methodToCss.put("paddingLeft", "padding-left");
        methodToCss.put("hAlign", "text-align");
        methodToCss.put("vAlign", "vertical-align");
        methodToCss.put("stretchLeft", "stretch-left");
        methodToCss.put("stretchRight", "stretch-right");
        methodToCss.put("stretchTop", "stretch-top");
        methodToCss.put("stretchBottom", "stretch-bottom");
        methodToCss.put("titleImage", "title-image");
        methodToCss.put("infoImage", "info-image");
        methodToCss.put("btnImage", "btn-image");
        methodToCss.put("btnPressImage", "btn-press-image");
        methodToCss.put("closeImage", "close-image");
    }

    /**
     * 转换css名字
     * @param name
     * @return
     */
    public static String convertCssName(String name){
        // Returns null for a name with no entry.
        return methodToCss.get(name);
    }
}
