/*
 * Holds shared permission constants and two helpers: one shows a titled alert dialog with a
 * message, the other maps a group code to its display name. The group codes run consecutively from
 * 0x200 for calendar to 0x208 for storage, and getGroupName switches on exactly those nine values.
 */
package com.peldelia.emp.client.core.permissions;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 权限工具类
 *
 */
public class PermissionUtils {
    /**
     * 权限请求标识
     */
    public static final String REQUEST_IDENTIFIER = "REQUEST_FOR_PERMISSION";
    /**
     * 日历权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_CALENDAR = 0x200;
    /**
     * 通讯记录申请
     */
    public static final int REQUEST_PERMISSION_GROUP_CALLS = 0x201;
    /**
     * 照相机权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_CAMERA = 0x202;
    /**
     * 手机联系人权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_CONTACTS = 0x203;
    /**
     * 地理位置权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_LOCATION = 0x204;
    /**
     * 麦克风权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_AUDIO = 0x205;
    /**
     * 手机标识码等
     */
    public static final int REQUEST_PERMISSION_GROUP_PHONE = 0x206;
    /**
     * 短信/拨号
     */
    public static final int REQUEST_PERMISSION_GROUP_SMS = 0x207;
    /**
     * 文件存储权限申请
     */
    public static final int REQUEST_PERMISSION_GROUP_STORAGE = 0x208;
    /**
     * 上下文不是Activity
     */
    public static final String ERROR_CONTEXT_TYPE = "Context type is not an Activity, can't use for request permission!";
    /**
     * 显示权限警告对话框
     * @param context
     * @param message
     */
    public static void showPermissionWarn(Context context, String message) {
        // The dialog is built and shown in one chain with a fixed title and no buttons, so closing
        // it is left to the dialog's default cancel behaviour.
        AlertDialog.Builder k2DownLoadAlert = new AlertDialog.Builder(context);
        k2DownLoadAlert.setTitle("APP权限管理").setMessage(message).show();
    }

    /**
     * 根据组code获取权限组名称
     * @param permission
     * @return
     */
    public static String getGroupName(int permission) {
        // Example: getGroupName(0x202) returns the camera label; any code outside 0x200 to 0x208,
        // such as a request code passed by mistake, falls to default and returns the empty string,
        // never null.
        String per = "";
        switch (permission) {
            case REQUEST_PERMISSION_GROUP_CALENDAR:
                per = "日历";
                break;
            case REQUEST_PERMISSION_GROUP_CALLS:
                per = "通话记录";
                break;
            case REQUEST_PERMISSION_GROUP_CAMERA:
                per = "照相机";
                break;
            case REQUEST_PERMISSION_GROUP_CONTACTS:
                per = "手机联系人";
                break;
            case REQUEST_PERMISSION_GROUP_LOCATION:
                per = "地理位置";
                break;
            case REQUEST_PERMISSION_GROUP_AUDIO:
                per = "麦克风";
                break;
            case REQUEST_PERMISSION_GROUP_PHONE:
                per = "手机标识码等";
                break;
            case REQUEST_PERMISSION_GROUP_SMS:
                per = "短信/拨号";
                break;
            case REQUEST_PERMISSION_GROUP_STORAGE:
                per = "文件存储";
                break;
            default:
                per = "";
                break;
        }
        return per;
    }
}
