/*
 * Picks a writable storage root once, at class load, and derives from it the directory paths the
 * app uses: an office folder with note and autosave subfolders, and a .tmp tree for temporary,
 * PDF, download and screenshot files. A few other paths are built straight on the external storage
 * directory instead. findWritableRoot tries candidateRoots in order, then external storage, then
 * the mount listing from readMountedVolumes, and finally falls back to /sdcard. The final fields
 * are fixed from rootDir during static initialization, so assigning rootDir later leaves them
 * unchanged.
 */
package com.syrotro.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StoragePaths {
    /**
     * Declared before rootDir so that it is already set when findWritableRoot runs during static
     * initialization; the first existing writable directory in this order wins.
     */
    private static String[] candidateRoots = new String[]{
            "/flash", "/mnt/flash", "/sdcard", "/udisk", "/mnt/sdcard"
    };
    /** 字库 */
    public static String fontDir = "/sdcard/AppFiles/Fonts/";
    /** 手机根目录 默认sd卡为/flash，如果不存在则向下查找4个位置，再使用外部存储目录，最后查找一次mount命令列出的挂载项 */
    public static String rootDir = findWritableRoot();

    /** Yozo主目录 */
    public static final String officeDir = rootDir + File.separatorChar + "Yozo_Office";
    /** 笔记目录 */
    public static final String noteDir = officeDir + File.separatorChar + "note";
    /** 自动保存文件和临时文件存放目录 */
    public static final String autosaveDir = officeDir + File.separatorChar + ".autosave";
    /** 自动保存文档目录 */
    public static final String manuscriptDir = autosaveDir + File.separatorChar + "manuscript";
    /** 临时文件存放目录 */
    public static final String tempDir = autosaveDir + File.separatorChar + ".tmp";
    /**
     * The same manuscript location as manuscriptDir but relative, without the root; the second
     * form is relative to the office folder.
     */
    public static final String relativeManuscriptDir = "Yozo_Office"
            + File.separatorChar + ".autosave" + File.separatorChar + "manuscript";
    public static final String relativeAutosaveManuscriptDir = ".autosave" + File.separatorChar + "manuscript";

    /** .tmp 目录 */
    private static final String tmpRoot = rootDir + File.separator + ".tmp";
    /** .tmp/Yozo_Office目录 */
    public static final String officeTempDir = tmpRoot + File.separator + "Yozo_Office";
    /** .tmp/pdf目录 */
    public static final String pdfDir = tmpRoot + File.separator + "pdf";
    /** .tmp/download目录 */
    public static final String downloadDir = tmpRoot + File.separator + "download";
    /** .tmp/weLink目录 */
    public static final String weLinkDir = tmpRoot + File.separator + "weLink";
    /** 截屏的存储位置 */
    public static final String screenShotDir = tmpRoot + File.separator + "screenShot";

    /** 内存盘临时文件存放目录 */
    public static final String ramdiskTempDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/ramdisk/temp/" + "Yozo_Office";

    public static final String pictureTempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/tempPicture";

    public static final String cachePdfDir = Environment.getExternalStorageDirectory()+"/cachePdf/";

    public static final String cacheTxtDir = Environment.getExternalStorageDirectory()+"/.cacheTxt/";


    private static String findWritableRoot() {
        for (int i = 0, len = candidateRoots.length; i < len; i++) {
            File file = new File(candidateRoots[i]);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                return candidateRoots[i];
            }
        }

        // When no candidate qualifies, a non-null external storage directory is used without a
        // writability check, so the mount scan runs only when this returns null.
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            return file.getAbsolutePath();
        }

        File[] files = null;
        try {
            files = readMountedVolumes();
        } catch (IOException e) {
            // If mount cannot be run, the root falls back to /sdcard.
            return "/sdcard";
        }

        if (files == null) {
            return "/sdcard";
        }
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
                return file.getAbsolutePath();
            }
        }
        return "/sdcard";
    }

    private static File[] readMountedVolumes() throws IOException {
        Process readerProcess = null;
        try {
            readerProcess = new ProcessBuilder().command("mount").start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    readerProcess.getInputStream()));
            ArrayList<File> volumes = new ArrayList<File>();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Takes the second whitespace-separated token as the mount point; for example,
                    // the line "a b c d" yields b.
                    String[] details = line.split("\\s+");
                    File file = new File(details[1]);

                    if (file.exists() && file.isDirectory() && file.canWrite()) {
                        volumes.add(file);
                    }
                }
            }
            finally {
                reader.close();
            }
            File[] files = null;
            // Returns null rather than an empty array when nothing writable was found;
            // findWritableRoot treats null as a fallback to /sdcard.
            if (!volumes.isEmpty()) {
                files = new File[volumes.size()];
                volumes.toArray(files);
            }
            return files;
        }
        finally {
            if (readerProcess != null) {
                // The process is destroyed in finally whether reading succeeded or threw.
                readerProcess.destroy();
            }
        }
    }
}
