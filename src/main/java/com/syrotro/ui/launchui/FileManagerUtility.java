/*
 * Keeps a recent-documents list and finds storage roots for a file browser. WriteFilePath and
 * getWriteFilePath share one record file in the app's files directory, where each path is stored
 * as two-byte characters, low byte first, and ends with the two bytes '\n' and 0. Reads filter the
 * list and writes rewrite the whole file from that filtered list, so entries that fail the filter
 * drop out on the next write. getAllMountedFolder merges the output of the mount command,
 * StorageManager volume paths and external storage, and getDefaultPath falls back through these
 * and a fixed list of directories.
 */
package com.syrotro.ui.launchui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import emo.main.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class FileManagerUtility {
    /**
     * Last-resort candidates, tried in order by getDefaultPath; the first existing writable
     * directory wins.
     */
    private static String[] DEF_PATH1 = {"/mnt/sdcard", "/flash", "/mnt/flash", "/udisk", "/sdcard",};
    public static String DEF_MOUNTED = "/mnt"; // 挂载路径的基准路径

    /**
     * 回写最近访问路径.
     *
     * @param context    上下文环境.
     * @param path       文档绝对路径.
     * @param type       TRUE为写新的路径，FALSE为删除文件路径.
     * @return 若删除成功返回TRUE, 否则返回FALSE.
     */
    public static boolean WriteFilePath(Context context, String path, boolean type) {
        // With type true, the path is moved to the front (most recent first) and the file is
        // capped at 20 entries; with type false, it is removed. Only a removal that found the path
        // returns true, and every write returns false.
        File file = new File(path);
        boolean removeSuccess = false;
        // 当要写入的文件不存在时直接返回FALSE
        if (type && (path.length() == 0 || !file.exists())) {
            return removeSuccess;
        }
        // 当前路径在用户存储文件路径中不做处理直接返回FALSE
        if (path.indexOf(SystemConfig.USER_DOWNLOAD_PATH) == 0) {
            return removeSuccess;
        }
        // 当文件存储路径为空直接返回FALSE
        if (context.getFilesDir() == null || path == null || path.length() == 0) {
            return removeSuccess;
        }
        String fileFolderPath = context.getFilesDir().getAbsolutePath();
        String propertiesPath = fileFolderPath + "/" + "properties.yozo";
        File pro = new File(propertiesPath);
        // 记录文件不存在且为写入时，新建记录文件并写入当前路径
        if (!pro.exists() && type) {
            try {
                // Same encoding as the rewrite below: for '/' (0x2F) the bytes 0x2F, 0x00 are
                // written, and for a character 0x4E2D the bytes 0x2D, 0x4E.
                RandomAccessFile raf1 = new RandomAccessFile(pro, "rw");
                for (int i = 0; i < path.length(); i++) {
                    raf1.writeByte(path.charAt(i));
                    raf1.writeByte(path.charAt(i) >>> 8);
                }
                raf1.writeByte('\n');
                raf1.writeByte(0);
                raf1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The list comes back already filtered by getWriteFilePath, so missing files and
                // excluded names are not written back.
                Vector<String> filePathVector = getWriteFilePath(context);
                for (int i = 0; i < filePathVector.size(); i++) {
                    if (filePathVector.get(i).equals(path)) {
                        filePathVector.remove(i);
                        removeSuccess = true;
                    }
                }
                if (type) {
                    filePathVector.insertElementAt(path, 0);
                }
                // The old file is deleted first because RandomAccessFile in "rw" mode does not
                // truncate, and a shorter rewrite would otherwise leave stale bytes at the end.
                pro.delete();
                RandomAccessFile raf1 = new RandomAccessFile(pro, "rw");
                for (int j = 0; j < filePathVector.size(); j++) {
                    String temp = filePathVector.elementAt(j);
                    for (int i = 0; i < temp.length(); i++) {
                        raf1.writeByte(temp.charAt(i));
                        raf1.writeByte(temp.charAt(i) >>> 8);
                    }
                    raf1.writeByte('\n');
                    raf1.writeByte(0);
                    // Stops after index 19, so at most 20 paths are kept.
                    if (j >= 19) {
                        break;
                    }
                }
                raf1.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (removeSuccess && !type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only the mount points whose path exactly equals a StorageManager volume path, then
     * sorts them by path. If the reflective lookup fails (null), the input is returned unfiltered
     * and unsorted. If nothing matches, an empty array comes back and the caller falls back to
     * external storage.
     */
    private static File[] filtMount(Context context, File[] files) {
        String[] paths = getVolumePaths(context);
        if (paths != null) {
            ArrayList<File> list = new ArrayList<>();
            for (File file : files) {
                for (String path : paths) {
                    if (file.getPath().equals(path)) {
                        list.add(file);
                        break;
                    }
                }
            }
            files = new File[list.size()];
            list.toArray(files);
            Arrays.sort(files);
        }
        return files;
    }

    /**
     * Returns null only if every source, including getExternalStorageDirectory, yields nothing. A
     * non-null array from the mount branch is never empty.
     */
    public static File[] getAllMountedFolder(Context context) throws IOException {
        File[] retval = null;
        Process mountProcess = null;
        BufferedReader br = null;
        ArrayList<File> list = null;
        try {
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("mount");

            mountProcess = pb.start();
            br = new BufferedReader(new InputStreamReader(mountProcess.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // The second whitespace-separated field is taken as the mount point. In a line
                // like "dev /storage/x type ..." that gives "/storage/x".
                String[] infos = line.split("\\s+");
                File file = new File(infos[1]);
                // Only existing directories that this process can write to are kept.
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(file);
                }
            }
            if (list != null && !list.isEmpty()) {
                retval = new File[list.size()];
                list.toArray(retval);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } finally {
                if (mountProcess != null) {
                    try {
                        // exitValue throws while the process is still running, and in that case
                        // the process is destroyed so it does not linger.
                        mountProcess.exitValue();
                    } catch (Exception e) {
                        mountProcess.destroy();
                    }
                }
            }
        }
        if (retval != null) {
            retval = filtMount(context, retval);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 在6.0及以上的系统上无法获取到挂载路径时，使用反射获取挂载路径。
            String[] paths = getVolumePaths(context);
            list = null;
            if (paths != null) {
                for (String s : paths) {
                    File file = new File(s);
                    // This branch asks only for readability, not writability as the mount branch
                    // does.
                    if (file.exists() && file.isDirectory() && file.canRead()) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(file);
                    }
                }
                if (list != null && !list.isEmpty()) {
                    retval = new File[list.size()];
                    list.toArray(retval);
                }
            }
        }
        // Also covers the case where filtMount matched no volume and returned an empty array.
        if (retval == null || retval.length == 0) {
            // 使用getExternalStorageDirectory获取挂载路径
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                retval = new File[] {file};
            }
        }
        return retval;
    }

    /**
     * The order of preference is external storage, then the first writable mounted folder, then
     * DEF_PATH1, then the literal "/sdcard". A non-null external storage directory always wins,
     * even if it is not writable.
     */
    public static String getDefaultPath(Context context) {
        File rand = null;
        // 使用getExternalStorageDirectory获取挂载路径
        rand = Environment.getExternalStorageDirectory();
        if (rand != null) {
            return rand.getAbsolutePath();
        }
        File[] mounted = null;
        try {
            // An IOException from starting or reading the mount command is swallowed, and the
            // later fallbacks are used instead.
            mounted = getAllMountedFolder(context);
        } catch (IOException e) {
        }
        if (mounted != null) {
            // 遍历挂载目录，查找可写目录
            for (int i = 0; i < mounted.length; i++) {
                if (mounted[i] != null && mounted[i].exists() && mounted[i].isDirectory()
                        && mounted[i].canWrite()) {
                    return mounted[i].getAbsolutePath();
                }
            }
        }
        // 当上层判断均没实现时执行列举默认路径的可写路径
        for (int i = 0, len = DEF_PATH1.length; i < len; i++) {
            File f = new File(DEF_PATH1[i]);
            if (f.exists() && f.isDirectory() && f.canWrite()) {
                return DEF_PATH1[i];
            }
        }
        return "/sdcard";
    }

    // 使用反射获取getVolumePaths
    private static String[] getVolumePaths(Context context) {
        String[] res = null;
        try {
            Method method = StorageManager.class.getMethod("getVolumePaths");
            Object storageManager = context.getSystemService(Context.STORAGE_SERVICE);
            res = (String[]) method.invoke(storageManager);
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Never returns null. On a missing files directory or an I/O error it returns what was
     * collected so far, possibly empty.
     */
    public static Vector<String> getWriteFilePath(Context context) {
        Vector<String> temp = new Vector<>();
        try {
            if (context.getFilesDir() == null) {
                return temp;
            }
            String fileFolderPath = context.getFilesDir().getAbsolutePath();
            String propertiesPath = fileFolderPath + "/" + "properties.yozo";
            File pro = new File(propertiesPath);
            // "rw" creates an empty record file if none exists, so the first read yields an empty
            // list.
            RandomAccessFile raf = new RandomAccessFile(pro, "rw");

            StringBuffer sb = new StringBuffer();
            // Reads length/2 two-byte units, and an odd trailing byte is ignored. Each unit is
            // rebuilt as the low byte (masked unsigned) plus the high byte shifted left by 8,
            // mirroring the writer.
            for (long j = 0, m = raf.length() / 2; j < m; j++) {
                short s = (short) (raf.readByte() & 0xff);
                s += ((short) (raf.readByte() << 8));

                char c = (char) s;
                // The two-byte terminator decodes to 10. Characters collected after the last
                // terminator are never added.
                if (c != '\n' && s != 10) {
                    sb.append(c);
                } else {
                    File f = new File(sb.toString());
                    // Keeps only paths that still exist, are not one of three fixed file names,
                    // are not under the user note path and do not end with an image or media
                    // extension.
                    if (f.exists()) {
                        if (!f.getName().equalsIgnoreCase("\u6b22\u8fce\u4f7f\u7528.doc")
                                && !f.getName().equalsIgnoreCase("\u8868\u683c\u6837\u4f8b.xls")
                                && !f.getName().equalsIgnoreCase("\u4e00\u8d77\u505a\u7b80\u62a5.ppt")
                                && !f.getAbsolutePath().startsWith(SystemConfig.USER_NOTE_PATH)
                                && !f.getName().toLowerCase().matches("^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")) {
                            temp.add(sb.toString());
                        }
                    }
                    sb = new StringBuffer();
                }
            }
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * <p>
     * 对文件目录进行排序工具方法。
     * </p>
     *
     * @param files
     */
    public static void sortDirs(File[] files) {
        Arrays.sort(files);
    }

    /**
     * Directories sort before files. Two directories or two files, or entries that are neither
     * (for example missing), fall back to File.compareTo, which compares the path strings.
     */
    public static void sortFiles(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                } else if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                } else {
                    return file1.compareTo(file2);
                }
            }
        });
    }

    /**
     * Wraps each stored path in a File without checking that it exists.
     */
    public static File[] vectorToFileArray(Vector<String> temp) {
        File[] files = new File[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            files[i] = new File(temp.get(i));
        }
        return files;
    }

    /**
     * Orders files newest first. The sign of the modification-time difference is used rather than
     * casting it to int, so large gaps cannot overflow. A file modified at 2000 ms sorts before
     * one at 1000 ms, because diff 1000 > 0 gives -1.
     */
    static class compratorByLastModify implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            File file0 = (File) arg0;
            File file1 = (File) arg1;
            long diff = file0.lastModified() - file1.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object arg0) {
            return true;
        }
    }
}
