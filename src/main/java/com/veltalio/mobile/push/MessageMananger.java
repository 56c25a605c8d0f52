/*
 * Picks the push back end for the app and holds the device-brand checks the managers share.
 * getInstance returns the PFPJ manager when the static flag set by setPFPJChannel is true.
 * Otherwise it returns the Huawei manager on Honor or Huawei devices that pass the EMUI version
 * check, and the Xiaomi manager on every other device. The flag is read on each getInstance call,
 * so setPFPJChannel must run before it to take effect. Debug mode only passes through to
 * LogUtil.DEBUG, and getDefaultTopic reads a topic from the app's manifest meta-data.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.veltalio.mobile.push.utils.LogUtil;

import java.lang.reflect.Method;

public class MessageMananger {
    /**
     * Read by getInstance; it stays false until setPFPJChannel(true) is called.
     */
    private static Boolean pfpjChannle = false;
    public static IMessageManager getInstance(){
        IMessageManager instance=null;
        if(isPFPJChannel())
        {
            instance=PFPJMessageMananger.getInstance();
        }
        else
        {
            if(isBrandHuawei())
            {
                instance=HuaweiMessageMananger.getInstance();
            }
            else{
                // This is the fallback for every device that is neither PFPJ nor Huawei, not only
                // Xiaomi phones; isBrandXiaoMi is not consulted here.
                instance=XiaomiMessageMananger.getInstance();
            }



        }

        return instance;

    }

    /**
     * 打开所有Log
     */
    public static void setDebugMode(boolean mode){
        LogUtil.DEBUG = mode;
    }

    /**
     * 获取debug模式
     */
    public static boolean isDebug(){
        return LogUtil.DEBUG;
    }
    public static void setPFPJChannel(boolean pfpj){
        pfpjChannle = pfpj;
    }
    public static boolean isPFPJChannel(){
        return pfpjChannle;
    }

    public static String getDefaultTopic(Context context){
        String defaultTopic = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            // Drops the first six characters of the default_topic value. A missing key gives an
            // empty string. A value shorter than six characters, or absent meta-data, throws, and
            // the catch below returns an empty string.
            defaultTopic = null==applicationInfo.metaData.getString("default_topic")?defaultTopic:applicationInfo.metaData.getString("default_topic").substring(6);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return "";
        }
        return defaultTopic;
    }
    //判断是否为小米平台的sdk
    public static boolean isBrandXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) ||
                "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
    //判断是否为华为平台的sdk
    public static boolean isBrandHuawei() {
        // Honor is matched first and returns true with no version check; Huawei devices pass only
        // if the EMUI version read below is at least 5.
        boolean rom_is_honor = false;
        boolean rom_is_huawei = false;
        if ("honor".equalsIgnoreCase(Build.BRAND) ||
                "honor".equalsIgnoreCase(Build.MANUFACTURER)) {
            rom_is_honor = true;
        }
        if (!rom_is_honor) {
            if ("huawei".equalsIgnoreCase(Build.BRAND) ||
                    "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                rom_is_huawei = true;
            }
            if (rom_is_huawei) {
                try {
                    Class cl = Class.forName("android.os.SystemProperties");
                    Method met = cl.getDeclaredMethod("get", String.class);
                    String emui = (String) met.invoke(cl, "ro.build.version.emui");
                    // Without an underscore, the first digit character is taken as the major
                    // version. For example, "4.1" gives 4 and returns false; if no digit is found,
                    // the default of 10 lets the device pass.
                    if (!emui.contains("_")) {
                        int version = 10;
                        for (char c : emui.toCharArray()) {
                            try {
                                version = Integer.parseInt(c + "");
                                break;
                            } catch (Exception e) {
                            }
                        }
                        if (version < 5) {
                            return false;
                        }
                    } else {
                        // With an underscore, the text between it and the first dot is the
                        // version. For example, "ab_9.1.0" gives "9", which passes; a part with no
                        // dot throws and ends up in the catch below.
                        String emui_version_string = emui.split("_")[1];
                        String emuiv = emui_version_string.substring(0,
                                emui_version_string.indexOf("."));
                        if (Integer.valueOf(emuiv) < 5) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the property is only logged, and the
                    // device still counts as Huawei.
                    LogUtil.e(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        if (rom_is_honor || rom_is_huawei)
            return true;
        return false;
    }

    //判断是否为魅族平台的sdk
    public static boolean isBrandMeizu() {
        // Brand or manufacturer is compared case-insensitively; a third literal brand value also
        // matches.
        return "meizu".equalsIgnoreCase(Build.BRAND) ||
                "meizu".equalsIgnoreCase(Build.MANUFACTURER) ||
                "22c4185e".equalsIgnoreCase(Build.BRAND);
    }

    //判断是否为OPPO平台的sdk
    public static boolean isBrandOppo() {
        // OnePlus devices are counted together with OPPO.
        return "oneplus".equalsIgnoreCase(Build.BRAND) ||
                "oneplus".equalsIgnoreCase(Build.MANUFACTURER) ||
                "oppo".equalsIgnoreCase(Build.BRAND) ||
                "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    //判断是否为VIVO平台的sdk
    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND) ||
                "vivo".equalsIgnoreCase(Build.MANUFACTURER);

    }

}
