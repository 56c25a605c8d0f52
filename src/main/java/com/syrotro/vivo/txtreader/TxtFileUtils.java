/*
 * Chooses a writable storage root once at class load, guesses a file's or stream's text encoding
 * from its first bytes, prunes stale files under a directory by age, and converts between dp, sp
 * and px with the display metrics. The root comes from a fixed candidate list, then the external
 * storage directory, then writable mount points from the mount command, then a fixed path, and
 * tmpDir is built from it. Encoding detection answers GBK unless a known prefix or a complete
 * three-byte UTF-8 sequence says otherwise.
 */
package com.syrotro.vivo.txtreader;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TxtFileUtils {
    private final static String[] storageCandidates = {"/flash", "/mnt/flash", "/sdcard", "/udisk", "/mnt/sdcard"};
    /**
     * Static fields initialise in textual order, so storageCandidates must stay declared above
     * this line, or findStorageRoot would iterate a null array during class loading.
     */
    public static String storageRoot = findStorageRoot();
    /**
     * Built once at class load, so assigning storageRoot later does not move this directory.
     */
    public static final String tmpDir = storageRoot + File.separator + ".tmp_txt";

    /**
     * dp 转px.
     *
     * @param context the context
     * @param dpValue the dp value
     *
     * @return the int
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 9 dp at
        // density 1.5 gives 13.5 + 0.5 = 14.0, so 14 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Stops at the first stage that yields a path: a candidate that exists and is a writable
     * directory, then the external storage directory without any checks, then a writable mount
     * point.
     */
    private static String findStorageRoot() {
        for (int i = 0, n = storageCandidates.length; i < n; i++) {
            File rootFile = new File(storageCandidates[i]);
            if (rootFile.exists()) {
                if (rootFile.isDirectory() && rootFile.canWrite()) {
                    return storageCandidates[i];
                }
            }
        }

        File rootFile = Environment.getExternalStorageDirectory();
        if (rootFile != null) {
            return rootFile.getAbsolutePath();
        }

        // Only IOException from the mount process is swallowed here. A null array means no
        // writable mount was found, and both cases fall through to the fixed path.
        try {
            File[] files = listWritableMounts();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file == null) {
                        continue;
                    }
                    if (file.exists() && file.isDirectory() && file.canWrite()) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (IOException e) {
        }
        return "/sdcard";
    }

    /**
     * 获取文件编码。
     */
    public static String detectEncoding(File file) {
        InputStream in = null;
        int charset = 0;
        byte[] first3Bytes = new byte[3];
        // The result stays GBK for empty input, when no rule below matches, and when any exception
        // is caught.
        String coding = "GBK";
        try {
            boolean checked = false;
            in = new FileInputStream(file);

            // Reads up to three bytes, and -1 means an empty file, which returns the default at
            // once. A short read leaves the unread slots zero for the prefix tests.
            if (in.read(first3Bytes, 0, 3) == -1) {
                return coding;
            }
            if ((first3Bytes[0] == (byte) 0xFF) && (first3Bytes[1] == (byte) 0xFE)) {
                coding = "UTF-16LE";
                checked = true;
            } else if ((first3Bytes[0] == (byte) 0xFE) && (first3Bytes[1] == (byte) 0xFF)) {
                coding = "UTF-16BE";
                checked = true;
            } else if ((first3Bytes[0] == (byte) 0xEF) && (first3Bytes[1] == (byte) 0xBB)
                    && (first3Bytes[2] == (byte) 0xBF) || first3Bytes[0] == 0x0a && first3Bytes[1] == 0x5b
                    && first3Bytes[2] == 0x30) {
                // Matches the UTF-8 byte order mark EF BB BF or one other fixed prefix. Because &&
                // binds tighter than ||, each triple is tested as a unit.
                coding = "UTF-8";
                checked = true;
            } else if (first3Bytes[0] == 0x0d && first3Bytes[1] == 0x0a && first3Bytes[2] == 0x5b) {
                // 保持默认编码，不再逐字节检测
                checked = true;
            } else if (first3Bytes[0] == 0x5b && first3Bytes[1] == 0x54 && first3Bytes[2] == 0x49) {
                coding = "windows-1251";
                checked = true;
            }
            // A second stream starting at offset zero, so the scan below re-examines the first
            // three bytes along with the rest.
            InputStream scanIn = new FileInputStream(file);
            if (!checked) {
                // Checks bytes against the UTF-8 lead and continuation ranges. Bytes below 0x80
                // and valid two-byte sequences let the loop continue, while a stray continuation
                // byte, a byte of 0xF0 or more, or a broken sequence stops it with GBK. Reaching
                // the end without a three-byte sequence also leaves GBK.
                while ((charset = scanIn.read()) != -1) {
                    if (charset < 0xF0) {
                        if (charset >= 0x80 && charset <= 0xBF) {
                            break;
                        }

                        if (charset >= 0xC0 && charset <= 0xDF) {
                            charset = scanIn.read();
                            if (charset >= 0x80 && charset <= 0xBF) // (0x80
                            // - 0xBF)
                            {
                                continue;
                            } else {
                                break;
                            }
                        } else if (charset >= 0xE0 && charset <= 0xEF) // 也有可能出错，纯属概率。
                        {
                            // A three-byte lead (0xE0 to 0xEF) plus two continuation bytes settles
                            // on UTF-8: E4 B8 AD sets UTF-8 and ends the loop, whereas E4 41 ends
                            // it with GBK.
                            charset = scanIn.read();
                            if (charset >= 0x80 && charset <= 0xBF)// (0x80
                            // - 0xBF)
                            {
                                charset = scanIn.read();
                                if (charset >= 0x80 && charset <= 0xBF) {
                                    coding = "UTF-8";
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }

            }
            in.close();
            scanIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coding;
    }

    /**
     * 获取输入流的编码，检测后关闭该流。
     */
    public static String detectEncoding(InputStream streamFile) {
        // Uses the same prefix rules and byte scan as the File overload, reading from the stream's
        // current position. It closes the stream once the prefix tests and scan have run, so the
        // caller cannot read from it afterwards.
        int charset = 0;
        byte[] first3Bytes = new byte[3];
        String coding = "GBK";

        try {
            boolean checked = false;

            if (streamFile.read(first3Bytes, 0, 3) == -1) {
                return coding;
            }
            if ((first3Bytes[0] == (byte) 0xFF) && (first3Bytes[1] == (byte) 0xFE)) {
                coding = "UTF-16LE";
                checked = true;
            } else if ((first3Bytes[0] == (byte) 0xFE) && (first3Bytes[1] == (byte) 0xFF)) {
                coding = "UTF-16BE";
                checked = true;
            } else if ((first3Bytes[0] == (byte) 0xEF) && (first3Bytes[1] == (byte) 0xBB)
                    && (first3Bytes[2] == (byte) 0xBF) || first3Bytes[0] == 0x0a && first3Bytes[1] == 0x5b
                    && first3Bytes[2] == 0x30) {
                coding = "UTF-8";
                checked = true;
            } else if (first3Bytes[0] == 0x0d && first3Bytes[1] == 0x0a && first3Bytes[2] == 0x5b) {
                // 保持默认编码，不再逐字节检测
                checked = true;
            } else if (first3Bytes[0] == 0x5b && first3Bytes[1] == 0x54 && first3Bytes[2] == 0x49) {
                coding = "windows-1251";
                checked = true;
            }

            // Here the scan resumes after the three bytes already consumed, so those bytes take no
            // part in it.
            if (!checked) {
                while ((charset = streamFile.read()) != -1) {

                    if (charset < 0xF0) {
                        if (charset >= 0x80 && charset <= 0xBF) {
                            break;
                        }

                        if (charset >= 0xC0 && charset <= 0xDF) {
                            charset = streamFile.read();
                            if (charset >= 0x80 && charset <= 0xBF) // (0x80
                            // - 0xBF)
                            {
                                continue;
                            } else {
                                break;
                            }
                        } else if (charset >= 0xE0 && charset <= 0xEF) // 也有可能出错，纯属概率。
                        {
                            charset = streamFile.read();
                            if (charset >= 0x80 && charset <= 0xBF)// (0x80
                            // - 0xBF)
                            {
                                charset = streamFile.read();
                                if (charset >= 0x80 && charset <= 0xBF) {
                                    coding = "UTF-8";
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }

            }
            streamFile.close();
            streamFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coding;
    }

    /**
     * 删除缓存文件.
     *
     * @param dir the dir
     * @param diff the diff
     */
    public static void deleteOldFiles(File dir, long diff) {
        // Deletes regular files last modified more than diff milliseconds ago. It recurses into
        // each subdirectory first, so one left empty, or already empty, is removed in the same
        // pass. dir itself is never deleted, and a dir that cannot be listed is ignored.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteOldFiles(file, diff);
                File[] listFiles = file.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    file.delete();
                }
            } else {
                if (file.exists()) {
                    long fileModify = file.lastModified();
                    // With diff 86400000, one day, a file modified 25 hours ago is deleted and one
                    // modified 23 hours ago is kept.
                    if ((System.currentTimeMillis() - fileModify) > diff) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * px转sp.
     *
     * @param context the context
     * @param pxValue the px值
     *
     * @return the int
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale; 25 px at 2.0 gives 12.5 + 0.5 = 13.0, so
        // 13 sp.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static File[] listWritableMounts() throws IOException {
        Process process = null;
        BufferedReader reader = null;
        File[] list = null;

        try {
            // Runs the mount command and keeps each listed mount point that exists and is a
            // writable directory. It returns null, not an empty array, when none qualifies.
            ProcessBuilder pb = new ProcessBuilder().command("mount");
            process = pb.start();
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;

            List<File> result = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("\\s+");
                // The second whitespace-separated field of each line is taken as the mount path.
                File file = new File(tokens[1]);
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    result.add(file);
                }
            }

            if (!result.isEmpty()) {
                list = new File[result.size()];
                result.toArray(list);
            }
        } finally {
            // The nested finally destroys the child process even if closing the reader throws.
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return list;
    }

    /**
     * sp转px.
     *
     * @param context the context
     * @param spValue the sp值
     *
     * @return the int
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // 12 sp at scaledDensity 1.75 gives 21.0 + 0.5 = 21.5, which the cast truncates to 21 px.
        return (int) (spValue * fontScale + 0.5f);
    }
}
