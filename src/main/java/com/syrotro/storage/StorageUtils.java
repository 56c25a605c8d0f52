/*
 * Looks up the path of a removable storage volume through hidden platform methods reached by
 * reflection, and tests whether a file path lies under it; it also offers a plain file copy.
 * Before Android N it builds the hidden per-user environment and scans its external dirs; from N
 * on it walks the StorageManager volumes and reads each path through the hidden
 * StorageVolume.getPath. Any reflection failure is caught and gives null, which
 * isOnRemovableStorage turns into false.
 */
package com.syrotro.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * desc   : 判断文件路径是否是在SD 卡上
 */
public class StorageUtils {

    private static final String[] mountCandidates = new String[] {
            "/mnt/sdcard","/flash", "/mnt/flash", "/udisk", "/sdcard"
    };

    public StorageUtils() {
    }

    /**
     * 获取可移除存储（SD 卡）的路径
     *
     * @param context
     * @return 可移除存储的路径，找不到时返回 null
     */
    public static String getRemovableStoragePath(Context context) {
        try {
            // The first external dir that the platform marks removable wins; the user id comes
            // from the hidden UserHandle.myUserId.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Class<?> userEnvironmentClass = Class.forName("android.os.Environment$UserEnvironment");
                Method getExternalDirsMethod = userEnvironmentClass.getDeclaredMethod("getExternalDirs");
                getExternalDirsMethod.setAccessible(true);

                Class<?> userHandleClass = Class.forName("android.os.UserHandle");
                Method myUserIdMethod = userHandleClass.getDeclaredMethod("myUserId");
                myUserIdMethod.setAccessible(true);
                // Reflection ignores the target for a static method, so UserHandle.class here has
                // no effect.
                int currentUserId = (int) myUserIdMethod.invoke(UserHandle.class);
                Object userEnvironment = userEnvironmentClass.getDeclaredConstructor(int.class).newInstance(currentUserId);
                File[] externalDirs = (File[]) getExternalDirsMethod.invoke(userEnvironment);

                for (File file : externalDirs) {
                    if (Environment.isExternalStorageRemovable(file)) {
                        return file.getPath();
                    }
                }
            } else {
                // Returns the path of the first volume, in StorageManager's order, whose
                // isRemovable is true.
                List<StorageVolume> storageVolumes = ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes();
                Class<?> storageValumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = storageValumeClazz.getDeclaredMethod("getPath");
                getPath.setAccessible(true);
                for (StorageVolume volume : storageVolumes) {
                    boolean removable = volume.isRemovable();
                    volume.getDescription(context);
                    String path = (String) getPath.invoke(volume);
                    if (removable) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断 filePath 是否存在于 SD 卡存储上
     * @param context
     * @param filePath 文件路径
     * @return
     */
    public static boolean isOnRemovableStorage(Context context,String filePath){
        String removableStoragePath = StorageUtils.getRemovableStoragePath(context);
        if(removableStoragePath != null){
            // A plain string prefix test; for example, a removable root /storage/card matches
            // /storage/card/a.doc.
            return filePath.startsWith(removableStoragePath);
        }
        return false;
    }

    public static boolean copyFile(String sourceFile, String objFile) {
        try {
            InputStream is = new FileInputStream(sourceFile);
            // objFile needs a directory part: with none, getParent is null, the File constructor
            // throws, and the copy returns false.
            String f1 = new File(objFile).getParent();
            File f2 = new File(f1);
            if (!f2.exists()) {
                // Missing parent directories are created before the target is opened.
                f2.mkdirs();
            }

            // An existing target is overwritten.
            OutputStream os = new FileOutputStream(objFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1 KB at a time until read returns -1.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            // Any exception, such as a missing source, gives false.
            return false;
        }
    }
}
