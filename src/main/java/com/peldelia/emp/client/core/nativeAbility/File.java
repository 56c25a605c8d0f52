/*
 * Static helpers that answer file queries from script calls. Most of them take a filename from the
 * JSON parameters, map it to a path under the install root through ResourceManager, perform one
 * java.io.File operation, and return the answer wrapped by ResultUtil.getSuccessResult as a
 * string. The methods share no state and can be called in any order. Only exists looks beyond the
 * file system, falling back to the app's bundled assets.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.util.Date;

public class File {

    public static String getParent(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // getParent returns null for a path with no parent part, and that null is passed into the
        // result.
        String parent = new java.io.File(tempFile).getParent();
        return ResultUtil.getSuccessResult(parent).toString();
    }


    public static String isFolder(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // The boolean is turned into the text "true" or "false"; a missing path gives "false".
        return ResultUtil.getSuccessResult(new java.io.File(tempFile).isDirectory() + "").toString();
    }

    public static String exists(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        String result = new java.io.File(tempFile).exists() + "";
        if (!"true".equals(result)) {
            tempFile = ResourceManager.convertToAssetPath(tempFile);
            try {
                AppManager.getApp().getAssets()
                        .open(tempFile.replace("assets://", ""));
                result = "true";
            } catch (IOException e) {
                e.printStackTrace();
                result = "false";
            }

        }

        return ResultUtil.getSuccessResult(result).toString();
    }

    public static String length(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // length returns 0 for a missing file, so the result cannot tell an empty file from an
        // absent one.
        return ResultUtil.getSuccessResult(new java.io.File(tempFile).length() + "").toString();
    }

    public static String deleteFile(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // The boolean from delete is dropped, and the same payload-free success result is returned
        // either way.
        new java.io.File(tempFile).delete();
        return ResultUtil.getSuccessResult().toString();
    }

    public static String mkdir(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        new java.io.File(tempFile).mkdir();
        return ResultUtil.getSuccessResult().toString();
    }

    public static String mkdirs(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // Unlike mkdir, this also creates any missing parent folders.
        new java.io.File(tempFile).mkdirs();
        return ResultUtil.getSuccessResult().toString();
    }

    public static String createFile(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        try {
            // The folder part is cut at the last "/": for "a/b/c.txt" the folder a/b is made first
            // so that createNewFile can succeed.
            String dirPath = tempFile.substring(0, tempFile.lastIndexOf("/"));
            new java.io.File(dirPath).mkdirs();
            new java.io.File(tempFile).createNewFile();
        } catch (IOException e) {
            // An IO failure is rethrown unchecked, so the caller gets an exception instead of a
            // result.
            throw new RuntimeException(e);
        }
        return ResultUtil.getSuccessResult().toString();
    }

    public static String list(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);

        String[] list = new java.io.File(tempFile).list();
        JSONArray arrayList = JSONArray.parseArray("[]");
        // Entries are joined to the caller's original filename rather than the resolved path:
        // listing "docs" gives "docs/x.txt", using the platform separator.
        String newFile = param.getString("filename");
        if (!newFile.endsWith(java.io.File.separator)) {
            newFile += java.io.File.separator;
        }
        for (int i = 0, len = list.length; i < len; i++) {
            arrayList.add(newFile + list[i]);
        }
        return ResultUtil.getSuccessResult(arrayList).toString();
    }

    public static String listFiles(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);

        java.io.File[] files = new java.io.File(tempFile).listFiles();

        JSONArray arrayList = JSONArray.parseArray("[]");
        for (java.io.File file : files) {
            // Unlike list, this returns the absolute resolved paths.
            arrayList.add(file.getAbsolutePath());
        }
        return ResultUtil.getSuccessResult(arrayList).toString();
    }

    public static String getFilePath(JSONObject param) throws Throwable {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);

        // getCanonicalPath resolves "." and ".." segments and can throw IOException, which this
        // method passes on through its throws clause.
        String cPath = new java.io.File(tempFile).getCanonicalPath();
        return ResultUtil.getSuccessResult(cPath).toString();
    }

    public static String getFileName(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        String name = new java.io.File(tempFile).getName();
        return ResultUtil.getSuccessResult(name).toString();
    }

    public static String getModifiedDate(JSONObject param) {
        String filename = param.getString("filename");
        String tempFile = ResourceManager.getResourcePathFromInstallRoot(filename);
        // lastModified returns 0 for a missing file, which gives the epoch date; the result is the
        // date and the time joined by a space.
        Date date = new Date(new java.io.File(tempFile).lastModified());
        String name = DateUtil.getDate(date) + " " + DateUtil.getTime(date);
        return ResultUtil.getSuccessResult(name).toString();
    }

    public static String getSDRoot(JSONObject param) {
        // Ignores its parameter and returns the fixed SD card root path from FileUtil.
        String name = FileUtil.SDCardRoot;
        return ResultUtil.getSuccessResult(name).toString();
    }

}
