/*
 * Base for permission callbacks that carry two integer codes, a request code and a group code, set
 * through the constructor or the setters. Subclasses implement onPermissionCallback to receive the
 * request code, permission names and grant results.
 */
package com.peldelia.emp.client.core.permissions;

public abstract class AbstractPermissionHandler {

    /**
     * 请求码，读取权限或检查权限时使用请求码
     */
    private int mRequestCode;

    /**
     * 组code
     */
    private int mGroupCode;

    /**
     * Leaves both codes at 0 until the setters are called.
     */
    public AbstractPermissionHandler() {

    }
    public AbstractPermissionHandler(int requestCode, int groupCode) {
        mRequestCode = requestCode;
        mGroupCode = groupCode;
    }

    /**
     * 设置请求码
     * @param requestCode
     */
    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * 获取请求码
     * @return
     */
    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 设置组code,权限以组为单位，申请时使用组code
     * @param groupCode
     */
    public void setGroupCode(int groupCode) {
        mGroupCode = groupCode;
    }

    /**
     * 获取组code
     * @return
     */
    public int getGroupCode() {
        return mGroupCode;
    }

    /**
     * 权限申请回调方法
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public abstract void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults);
}
