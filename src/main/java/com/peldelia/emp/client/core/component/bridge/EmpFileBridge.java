/*
 * Runs file operations (open with another app, read, delete, write, copy, and copy out of the app
 * assets) for callers that pass a JSON object of parameters and get a string back. Each public
 * method follows the same pattern: on API 23 and above it requests the storage permission group,
 * runs its private do...Action from the grant callback, stores the outcome in a one-element array,
 * and returns that array's element. Below API 23 it runs the action directly. Every action first
 * maps the incoming path through ResourceManager.getResourcePathFromInstallRoot. Read and copy
 * fall back to the assets copy when no local file exists.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CommonDialog;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * js操作文件bridge
 *
 */
public class EmpFileBridge extends BaseBridge {

    /**
     * The activity is handed to BaseBridge. The inherited context field used by every method below
     * comes from there.
     */
    public EmpFileBridge(BaseActivity activity) {
        super(activity);
    }

    /**
     * Opens the file named by "filePath" with whatever app handles its MIME type, once storage
     * permission is granted.
     */
    public String openFile(final JSONObject params) {
        // A one-element array lets the anonymous callbacks assign the result, since a captured
        // local must be effectively final. It starts as null, so null is returned if no callback
        // has assigned it by the time request() returns.
        final String[] result = new String[1];
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            // The outcome depends on which callback fires and when. Nothing is assigned on a
            // partial grant or when the settings page is opened.
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // On a partial grant (allGranted false) the action is skipped and result[0]
                    // stays unassigned.
                    if (allGranted) {
                        result[0] = doOpenFileAction(params);
                    }

                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    // When the user has chosen never to be asked again, the system prompt cannot
                    // reappear. A dialog instead offers to jump to the app's permission settings
                    // page.
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                // The positive path leaves result[0] untouched, because the user
                                // is only sent to the settings page.
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                // The permission failures here and below are plain text, not a
                                // ResultUtil object, so callers see a different format than for
                                // action failures.
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        // An ordinary denial shows a toast and stores the same plain-text failure.
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            // Before API 23 storage permission is granted at install time, so the action runs
            // synchronously with no prompt.
            result[0] = doOpenFileAction(params);
        }
        return result[0];
    }

    /**
     * Resolves the path, checks that the file exists, then fires an ACTION_VIEW intent typed by
     * FileUtil.getMIMEType. It returns a ResultUtil success, or a failure when the file is missing
     * or the launch throws.
     */
    private String doOpenFileAction(final JSONObject json) {
        String filePath = JsonUtil.getJsonString(json, "filePath");
        filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
        Log.d("file", "打开文件 路径：" + filePath);
        File file = new File(filePath);
        String errMsg = "文件不存在！";
        // A missing file returns early with a failure result and never builds an intent.
        if (!file.exists()) {
            Log.e("file", errMsg);
            return ResultUtil.getFailureResult("文件不存在").toString();
        }
        try {
            Intent intent = new Intent();
            // 设置FLAG_ACTIVITY_NEW_TASK 启动方式，以新的task来管理App
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_VIEW with both data and type set lets the system pick an app registered for
            // that MIME type.
            intent.setAction(Intent.ACTION_VIEW);
            String type = FileUtil.getMIMEType(file);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider". It must match a provider
                // declared in the manifest, or getUriForFile throws and the catch below returns
                // the open-error failure.
                intent.setDataAndType((FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)), type);
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // Any launch error, such as no app handling the type, is caught below and turned into
            // a failure result.
            context.startActivity(intent);
        } catch (Exception e) {
            errMsg = "打开文件出错...";
            Log.e("file", errMsg);
            return ResultUtil.getFailureResult("打开文件出错").toString();
        }
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * Unlike the other wrappers, the array starts as "", so an unassigned outcome comes back as an
     * empty string rather than null.
     */
    public String readFile(final JSONObject params) {
        final String[] result = {""};
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        result[0] = doReadFileAction(params);
                    }

                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            result[0] = doReadFileAction(params);
        }
        return result[0];
    }

    /**
     * Reads the whole file as text. A local file takes priority, and when it is absent the path is
     * rewritten with ResourceManager.convertToAssetPath and read from there.
     */
    private String doReadFileAction(final JSONObject json) {
        String filePath = JsonUtil.getJsonString(json, "filePath");
        filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
        //本地文件不存在时改从assets目录读取
        File file = new File(filePath);
        // Only the local existence check is made here. Whether the asset path exists is left to
        // FileUtil.read.
        if (!file.exists()) {
            filePath = ResourceManager.convertToAssetPath(filePath);
        }
        Log.d("file", "读取文件 路径：" + filePath);
        // new String(bytes) below decodes with the platform default charset.
        byte[] fileContent = com.peldelia.emp.client.uitl.FileUtil.read(filePath);
        String result = "读取文件出错，文件不存在！";
        // A null read keeps the "file not found" message, but it is still wrapped in a success
        // result. Callers must inspect the content to tell a missing file from a real one.
        if (fileContent != null) {
            result = new String(fileContent);
        }
        return ResultUtil.getSuccessResult(result).toString();
    }

    /**
     * Deletes the file at "filePath" after the storage permission check, using the same callback
     * and result pattern as openFile.
     */
    public String deleteFile(final JSONObject params) {
        final String[] result = new String[1];
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        result[0] = doDeleteFileAction(params);
                    }

                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            result[0] = doDeleteFileAction(params);
        }
        return result[0];
    }

    /**
     * Deletes only a local file. There is no assets fallback, so a path absent on disk yields a
     * failure result.
     */
    private String doDeleteFileAction(final JSONObject json) {
        String filePath = JsonUtil.getJsonString(json, "filePath");
        //获取本地真实路径
        filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);

        // The existence check comes first, so deleteFile is only reached for a path that FileUtil
        // reports as present.
        if (!com.peldelia.emp.client.uitl.FileUtil.isFileExist(filePath)) {
            String message = "文件不存在!";
            Log.e("file", message);
            return ResultUtil.getFailureResult("文件不存在").toString();
        }
        Log.d("file", "删除文件 路径：" + filePath);
        try {
            // An IOException from the delete is logged with its stack trace and turned into a
            // failure result.
            com.peldelia.emp.client.uitl.FileUtil.deleteFile(filePath);
        } catch (IOException e) {
            String message = "文件删除失败";
            Log.e("file", message);
            e.printStackTrace();
            return ResultUtil.getFailureResult(message).toString();
        }

        Log.d("file", "删除文件成功!");
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * Writes the "content" string to "filePath" after the storage permission check, with the same
     * result handling as openFile.
     */
    public String writeFile(final JSONObject params) {
        final String[] result = new String[1];
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        result[0] = doWriteFileAction(params);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            result[0] = doWriteFileAction(params);
        }
        return result[0];
    }

    /**
     * Creates the parent directory if needed, then writes the content bytes, replacing the file
     * through FileUtil.write. The result reflects that call's boolean return.
     */
    private String doWriteFileAction(final JSONObject json) {
        String filePath = JsonUtil.getJsonString(json, "filePath");
        // The content is logged in full below, so large payloads end up in the log too.
        String content = JsonUtil.getJsonString(json, "content");
        //获取本地真实路径
        filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);

        //写入前先确保文件的父文件夹存在
        String parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
        // The parent is everything before the last '/'. For example, "/sdcard/app/data/a.txt"
        // gives "/sdcard/app/data". A resolved path with no '/' makes substring(0, -1) throw
        // StringIndexOutOfBoundsException before anything is written.
        com.peldelia.emp.client.uitl.FileUtil.creatDir(parentPath);
        Log.d("file", "写入文件路径：" + filePath + ",写入文件内容：" + content);
        // getBytes() encodes with the platform default charset. A false return from write becomes
        // a failure result.
        if (com.peldelia.emp.client.uitl.FileUtil.write(filePath, content.getBytes())) {
            Log.d("file", "写入文件成功!");
            return ResultUtil.getSuccessResult().toString();
        } else {
            String errorMessage = "写入文件失败";
            Log.e("file", errorMessage);
            return ResultUtil.getFailureResult(errorMessage).toString();
        }
    }

    /**
     * Copies "srcFile" to "destFile" after the storage permission check, with the same callback
     * and result pattern as openFile.
     */
    public String copyFile(final JSONObject params) {
        final String[] result = new String[1];
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        result[0] = doCopyFileAction(params);
                    }

                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            result[0] = doCopyFileAction(params);
        }
        return result[0];
    }

    /**
     * Both paths are resolved against the install root. A source present on disk is copied with
     * FileUtil.copyFile, and otherwise the same relative path is copied out of the assets.
     */
    private String doCopyFileAction(final JSONObject json) {
        String srcFile = JsonUtil.getJsonString(json, "srcFile");
        String destFile = JsonUtil.getJsonString(json, "destFile");
        srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
        destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
        //判断srcFile是否是assets文件
        if (!com.peldelia.emp.client.uitl.FileUtil.isFileExist(srcFile)) {
            //从assets中复制
            Log.e("file", "源文件不存在：" + srcFile);
            srcFile = ResourceManager.convertToAssetPath(srcFile);
            srcFile = srcFile.replace("assets://", "");
            // copyFileFromAssets returns nothing that is checked here, so this branch reports
            // success whatever happens to the copy.
            com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(srcFile, destFile);
            return ResultUtil.getSuccessResult().toString();
        }

        Log.d("file", "源文件：" + srcFile + ",目标文件:" + destFile);
        try {
            // A local-to-local copy. An IOException becomes a failure result after logging.
            com.peldelia.emp.client.uitl.FileUtil.copyFile(srcFile, destFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("file", "文件copy失败!");
            return ResultUtil.getFailureResult("文件copy失败!").toString();
        }
        Log.d("file", "文件copy成功!");
        return ResultUtil.getSuccessResult().toString();
    }


    /**
     * Copies a file out of the app's bundled assets to "destFile", behind the same storage
     * permission flow as the other operations.
     */
    public String copyFileFromAssets(final JSONObject params) {
        final String[] result = new String[1];
        //有权限则直接操作，没权限就先申请权限，权限申请成功后再执行操作
        if (Build.VERSION.SDK_INT >= 23) {
            XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        result[0] = doCopyFileFromAssetsAction(params);
                    }

                }

                @Override
                public void onDenied(List<String> permissions, boolean neverAskAgain) {
                    if (neverAskAgain) {
                        CommonDialog commonDialog = new CommonDialog(context);
                        commonDialog.setMessage("操作文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限")
                                .setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(BaseActivity activity) {
                                //拒绝后重新申请，需要跳转到应用权限界面
                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                                result[0] = "获取存储权限失败";
                            }
                        });
                        commonDialog.show();
                    } else {
                        ToastUtils.show("获取存储权限失败");
                        result[0] = "获取存储权限失败";
                    }
                }
            });
        } else {
            result[0] = doCopyFileFromAssetsAction(params);
        }
        return result[0];
    }

    /**
     * Unlike doCopyFileAction, the source is always taken from the assets and no local file is
     * consulted. The result is success whenever no exception escapes.
     */
    private String doCopyFileFromAssetsAction(final JSONObject json) {
        String srcFile = JsonUtil.getJsonString(json, "srcFile");
        String destFile = JsonUtil.getJsonString(json, "destFile");
        srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
        // The order matters: the source is first resolved against the install root and only then
        // converted to asset form. The destination is only resolved, because it is written on
        // disk.
        srcFile = ResourceManager.convertToAssetPath(srcFile);
        destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
        Log.d("srcFile", srcFile);
        Log.d("destFile", destFile);
        //去掉assets前缀，得到assets内的相对路径
        srcFile = srcFile.replace("assets://", "");
        Log.d("srcFile", srcFile);
        com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(srcFile, destFile);
        return ResultUtil.getSuccessResult().toString();
    }


}
