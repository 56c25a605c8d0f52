/*
 * Schedules autosaves for one document and keeps a persistent index that maps each document path
 * to its autosave copy. An instance holds the document path, a lazily computed autosave path and a
 * timer. reStart arms the timer, which calls AutoSaveCallback.saveFile once and then stops, so the
 * owner must re-arm it after each save. The static methods read and rewrite the whole index as XML
 * in app-private storage, and index records and temp entries older than seven days are pruned.
 */
package emo.main;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.android.a.a.b.a;
import com.android.a.a.b.b;

import emo.commonkit.format.NumberParser2;
import emo.ebeans.ETimer;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 自动保存操作
 * 通过ETimer类，在指定的时间执行自动保存
 * 所有数据的保存和读取操作都是基于xml进行操作
 * 其中新建文件和打开文件时，在自动保存时的规则如下：
 * 1.如果是新建的文件，保存在手稿目录下，文件名为+序号
 * 2.如果是打开的文件，保存在自动保存目录下，文件名为打开的文件路径的哈希值
 *
 */
public class AutoSaveHandle {

    /**
     * Broadcast action sent each time resetSavePath deletes an autosave copy or a manuscript
     * document.
     */
    public static final String ACTION_AUTO_SAVE = "com.syrotro.file.auto_save";

    public interface AutoSaveCallback {
        /**
         * 保存文件
         */
        void saveFile();
    }

    private static final String TAG = "AutoSaveHandle";
    /**
     * Index file name, opened through openFileInput and openFileOutput, so it lives in the app's
     * private files directory.
     */
    private static final String AUTOSAVE_FILE = "AutoSavePath.xml";
    /**
     * Element names of the index: a root AutoSaveInfos holds one AutoSaveInfo per record, each
     * with FilePath, AutoSavePath and AutoSavingTime children.
     */
    private static final String AUTOSAVE_INFOS_TAG = "AutoSaveInfos";
    private static final String AUTOSAVE_INFO_TAG = "AutoSaveInfo";
    private static final String AUTOSAVE_FILEPATH_TAG = "FilePath";
    private static final String AUTOSAVE_AUTOSAVEPATH_TAG = "AutoSavePath";

    private static final String AUTOSAVE_AUTOSAVINGTIME_TAG = "AutoSavingTime";

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in int before being widened to
     * long.
     */
    private static final long AUTOSAVE_DEADLINE = 1000 * 60 * 60 * 24 * 7; //最后访问7天之前的自动保存文件，删除

    private final AutoSaveCallback mCallback;
    private final Context mContext;
    /**
     * 自动保存的定时器
     * 通过此类达到定时保存文件的功能
     */
    private ETimer saveFileTime;
    /**
     * 文件路径
     */
    private String mFilePath;

    /**
     * 自动保存路径（智能保存存储的路径）
     */
    private String mAutoSavePath;

    /**
     * Chooses the naming rule in getAutoSavePath and is set by reStart and reStartNow; it only
     * matters before the path is first computed, because that result is cached.
     */
    private boolean mIsNewFile;

    /**
     * 初始化智能保存类。
     * @param context 上下文
     * @param filePath 文件路径（真实路径【文档使用“绝对路径”，表格使用“.文档名.表格名”】）
     * @param callback 操作回调类
     */
    public AutoSaveHandle(Context context,String filePath, AutoSaveCallback callback) {
        this.mContext = context;
        this.mFilePath = filePath;
        this.mCallback = callback;
    }

    /**
     * 拷贝文件，采用文件流
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Parent directories of newPath are created first, and any exception, such as a missing
        // source or an uncreatable target, yields false.
        try {
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            String path = new File(newPath).getParent();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fs = new FileOutputStream(newPath);
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int byteread;
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 传入真实路径，删除自动保存路径
     * @param context 上下文
     * @param filePath 真实路径
     */
    private static void deleteAutoSavePath(Context context,String filePath) {
        // A null list means the index could not be read, so nothing is rewritten; only the first
        // matching record is removed, and the file is rewritten only when one matched.
        ArrayList<AutoSaveInfo> infos = getAutoSavePaths(context);
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).filePath.equals(filePath)) {
                infos.remove(i);
                saveAutoSavePaths(context, infos);
                return;
            }
        }
    }

    /**
     * 删除相关记录及过期的自动保存文件。
     * @param context 上下文
     * @param filePath 需要移除记录的文件路径
     */
    public static void deleteExitedAutoSaveFile(Context context, String filePath) {
        // A missing index gives size 0, so the loop is skipped and nothing is written.
        ArrayList<AutoSaveInfo> infos = getAutoSavePaths(context);
        int size = infos == null ? 0 : infos.size();
        boolean isChanged = false;
        for (int i = 0; i < size; i++) {
            // 过期的记录连同自动保存文件一起删除，与指定路径相同的记录直接移除
            try {
                // Expiry is tested first, so an expired record matching filePath also loses its
                // autosave file; a record that only matches is removed while its autosave file is
                // kept.
                if (System.currentTimeMillis() - infos.get(i).getAutoSavingTime() > AUTOSAVE_DEADLINE) {
                    String tempPath = infos.get(i).getAutoSavePath();
                    // Stepping i and size back keeps the loop on the element that slid into the
                    // removed slot.
                    infos.remove(i--);
                    size--;
                    isChanged = true;
                    if (tempPath != null && tempPath.length() > 1 && new File(tempPath).exists()) {
                        new File(tempPath).delete();
                    }
                } else if (infos.get(i).getFilePath().equals(filePath)){
                    infos.remove(i--);
                    size--;
                    isChanged = true;
                }
            }catch (Exception e){
                // Any error stops the scan, but removals already made are still saved below.
                break;
            }
        }
        if (isChanged) {
            saveAutoSavePaths(context, infos);
        }
    }

    /**
     * 通过原文件路径，获取自动保存路径
     * @param context 上下文
     * @param filePath 能打开的文件路径（文档为“绝对路径”，表格为“.文档名.表格名”）
     * @return 自动保存文件路径
     */
    public static String getAutoSavePathByFilePath(Context context, String filePath) {
        // Returns the autosave path of the first record whose path matches exactly, or null when
        // the index is missing or has no match.
        String path = null;
        ArrayList<AutoSaveInfo> infos = getAutoSavePaths(context);
        int size = infos == null ? 0 : infos.size();
        for (int i = 0; i < size; i++) {
            String tempPath = infos.get(i).getFilePath();
            if (tempPath.equals(filePath)) {
                path = infos.get(i).getAutoSavePath();
                break;
            }
        }
        return path;
    }

    /**
     * Scans the temp directory for entries named name+millis. The entry whose millis equal
     * openTime is deleted, and the name without the suffix is looked up in the manuscript
     * directory; its path is returned, or null if it is absent. For example, a.doc+5000 with
     * openTime 5000 yields manuscriptDir/a.doc. Entries met before the match that lack a parsable
     * suffix or are older than seven days are deleted.
     */
    public static String getAutoSavePathByOpenFileTime(Context context, long openTime) {

        String path = null;
        File dir = new File(StoragePaths.tmpDir + File.separatorChar);
        if (!dir.exists() || !dir.isDirectory()) {
            return path;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return path;
        }

        for (int i = 0; i < files.length; i++) {
            long lastAccessTime = -1;
            String dirName = files[i].getName();
            int index = dirName.lastIndexOf("+");
            // index > 0 needs a non-empty name before the plus; otherwise lastAccessTime stays -1
            // and the entry is treated as stale below.
            if (index > 0) {
                try {
                    lastAccessTime = Long.parseLong(files[i].getName().substring(index + 1));
                } catch (NumberFormatException e) {
                }
            }
            if (lastAccessTime > 0 && openTime == lastAccessTime) {
                if(files[i].exists()){
                    files[i].delete();
                }
                File file = new File(StoragePaths.manuscriptDir + File.separatorChar + files[i].getName().substring(0, index));
                if (file.exists()) {
                    path = file.getPath();
                    return path;
                } else {
                    return null;
                }
            }
            if (lastAccessTime < 0 || System.currentTimeMillis() - lastAccessTime > AUTOSAVE_DEADLINE)
                if (files[i].exists()) {
                    files[i].delete();
                }
        }
        return path;
    }

    /**
     * 读取保存的AutoSaveInfo列表
     * 通过xml解析读取
     * @param context 上下文
     * @return Autosaveinfos
     */
    public static ArrayList<AutoSaveInfo> getAutoSavePaths(Context context) {
        // Returns null when the index file is missing or fails before the root tag; an error later
        // in parsing returns the records collected so far.
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<AutoSaveInfo> infos = null;
        AutoSaveInfo info = null;
        try {
            FileInputStream is = context.openFileInput(AUTOSAVE_FILE);
            parser.setInput(is, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        switch (name) {
                            case AUTOSAVE_INFOS_TAG:
                                // Each root tag starts a fresh list, so only records after the
                                // last root element are kept.
                                infos = new ArrayList<>();
                                break;
                            case AUTOSAVE_INFO_TAG:
                                // A record without an AutoSavingTime element keeps the current
                                // time and so counts as freshly saved.
                                info = new AutoSaveInfo("", "", System.currentTimeMillis());
                                break;
                            case AUTOSAVE_FILEPATH_TAG:
                                if (info != null) {
                                    info.setFilePath(parser.nextText());
                                }
                                break;
                            case AUTOSAVE_AUTOSAVEPATH_TAG:
                                if (info != null) {
                                    info.setAutoSavePath(parser.nextText());
                                }
                                break;
                            case AUTOSAVE_AUTOSAVINGTIME_TAG:
                                if (info != null) {
                                    // A non-numeric time throws and ends the parse with the
                                    // records gathered up to then.
                                    info.setAutoSavingTime(Long.parseLong(parser.nextText()));
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("AutoSaveInfo".equals(parser.getName())) {
                            // Records with a missing or empty file path or autosave path are
                            // dropped.
                            if (info.getFilePath() != null && info.getFilePath().length() > 0 && info.getAutoSavePath() != null && info.getAutoSavePath().length() > 0) {
                                infos.add(info);
                            }
                            info = null;
                        }
                        break;
                }
                type = parser.next();
            }
            is.close();
        } catch (Exception e) {
        }
        return infos;
    }


    /**
     * 保存列表内的Autosaveinfos数据
     * 通过xml序列化存储
     *
     * @param context 上下文
     */
    public static void saveAutoSavePaths(Context context, ArrayList<AutoSaveInfo> infos) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // MODE_PRIVATE overwrites any existing file, so the list passed in becomes the whole
            // index.
            FileOutputStream out = context.openFileOutput(AUTOSAVE_FILE, context.MODE_PRIVATE);
            serializer.setOutput(out, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, AUTOSAVE_INFOS_TAG);
            for (int i = 0; i < infos.size(); i++) {
                serializer.startTag(null, AUTOSAVE_INFO_TAG);
                serializer.startTag(null, AUTOSAVE_FILEPATH_TAG);
                serializer.text(infos.get(i).getFilePath());
                serializer.endTag(null, AUTOSAVE_FILEPATH_TAG);
                serializer.startTag(null, AUTOSAVE_AUTOSAVEPATH_TAG);
                serializer.text(infos.get(i).getAutoSavePath());
                serializer.endTag(null, AUTOSAVE_AUTOSAVEPATH_TAG);
                serializer.startTag(null, AUTOSAVE_AUTOSAVINGTIME_TAG);
                serializer.text(String.valueOf(infos.get(i).getAutoSavingTime()));
                serializer.endTag(null, AUTOSAVE_AUTOSAVINGTIME_TAG);
                serializer.endTag(null, AUTOSAVE_INFO_TAG);
            }
            serializer.endTag(null, AUTOSAVE_INFOS_TAG);
            serializer.endDocument();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过真实路径，更新自动保存路径
     *
     * @param context 上下文
     * @param filePath 真实路径
     * @param autoSavePath 自动保存路径
     * @param autoSavingTime 自动保存时间
     */
    public static void saveAutoSavePath(Context context, String filePath, String autoSavePath,
                                        long autoSavingTime) {
        // Keeps at most one record per path: an old record for filePath is replaced, and the new
        // one goes to the end of the list.
        ArrayList<AutoSaveInfo> infos = getAutoSavePaths(context);
        if (infos == null) {
            infos = new ArrayList<>();
        }
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).filePath.equals(filePath)) {
                infos.remove(i);
                break;
            }
        }
        AutoSaveInfo info = new AutoSaveInfo(filePath, autoSavePath, autoSavingTime);
        infos.add(info);
        saveAutoSavePaths(context, infos);
    }

    /**
     * 获取自动保存的路径
     * 已位于手稿目录下的文件直接使用原路径
     * 新建的文件，自动保存到手稿目录下，文件名后加序号
     * 其它文件，自动保存到自动保存目录下，文件名为原路径的哈希值
     * @return 自动保存文件路径
     */
    public String getAutoSavePath() {
        // The path is computed once and cached until resetSavePath clears it or setAutoSavePath
        // replaces it.
        if (mAutoSavePath != null) {
            return mAutoSavePath;
        }

        // A document already inside the manuscript directory is autosaved onto itself.
        if (mFilePath != null && mFilePath.contains(StoragePaths.relativeManuscriptDir)) {
            mAutoSavePath = mFilePath;
            return mAutoSavePath;
        }
        StringBuilder buffer = new StringBuilder();

        // 文件后缀
        String fileTailName = "";
        // The extension is taken from the whole path string, dot included, and stays empty when no
        // dot follows position 0.
        if (mFilePath != null && mFilePath.lastIndexOf(".") > 0) {
            fileTailName = mFilePath.substring(mFilePath.lastIndexOf("."));
        }
        if(mIsNewFile){
            String fileName = mFilePath;
            if(mFilePath!=null && mFilePath.lastIndexOf(File.separatorChar) > 0){
                fileName = mFilePath.substring(mFilePath.lastIndexOf(File.separatorChar) + 1);
            }
            if(fileName != null && fileName.lastIndexOf(".") > 0){
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            File fileDir = new File(StoragePaths.manuscriptDir + File.separatorChar);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            // Numbering starts at 1 and ends one above the highest number found. With
            // Report(1).docx and Report(3).docx present, new file /x/Report.docx gets
            // manuscriptDir/Report(4).docx, whatever order the listing gives.
            int count = 1;
            if(fileDir.isDirectory()){
                File[] files = fileDir.listFiles();
                int size = files == null ? 0 : files.length;
                for(int i = 0; i < size;i++){
                    String lastName = files[i].getName();
                    // Only names holding "name(" count: start is past that prefix, so it is below
                    // the prefix length when the prefix is absent; a non-numeric middle falls back
                    // to count.
                    int start = lastName.lastIndexOf(fileName + "(") + (fileName+ "(").length();
                    int end = lastName.lastIndexOf(")" + fileTailName);
                    if(start >= (fileName + "(").length() && end > 0 && end > start){
                        // Because a non-numeric middle parses as count, it still raises count by
                        // one.
                        int number = NumberParser2.parseInt(lastName.substring(start,end),count);
                        if(number >= count){
                            count = number + 1;
                        }
                    }
                }
            }
            buffer.append(StoragePaths.manuscriptDir);
            buffer.append(File.separatorChar);
            buffer.append(fileName);
            buffer.append("(").append(String.valueOf(count)).append(")");
            buffer.append(fileTailName);
            mAutoSavePath = buffer.toString();
        } else{
            // An opened document maps to autosaveDir plus its path's String hash and extension, so
            // the same path always gives the same autosave name.
            buffer.append(StoragePaths.autosaveDir);
            buffer.append(File.separatorChar);
            buffer.append(mFilePath.hashCode());
            buffer.append(fileTailName);
            mAutoSavePath = buffer.toString();
        }

        return mAutoSavePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Sets the new-file flag and arms the save timer, restarting a running timer instead of
     * replacing it. The timer callback saves once and stops the timer, so each later save needs
     * another call here.
     */
    public void reStart(boolean isNewFile) {
        mIsNewFile = isNewFile;
        if (saveFileTime != null && saveFileTime.isRunning()) {
            // 刷新时间
            saveFileTime.restart();
        } else {
            saveFileTime = new ETimer(1000* (SystemConfig.MINI_PAD || SystemConfig.PHONE ? 60 : 300), new com.android.a.a.b.b() {     //小平板和手机一分钟，其它五分钟自动保存一次

                @Override
                public void actionPerformed(com.android.a.a.b.a e) {
                    if (mCallback != null) {
                        mCallback.saveFile();
                    }
                    saveFileTime.stop();
                }
            });
            saveFileTime.start();
        }
    }

    /**
     * Saves at once only when a timer is running and cancelFlag is false; the timer is stopped
     * first, so nothing more is saved until reStart.
     */
    public void reStartNow(boolean isNewFile, boolean cancelFlag) {
        mIsNewFile = isNewFile;
        if (saveFileTime != null && saveFileTime.isRunning() && !cancelFlag) {
            // 停止计时并立即保存
            saveFileTime.stop();
            if (mCallback != null) {
                mCallback.saveFile();
            }
        }
    }

    /**
     * Pushes back the pending save of a running timer; unlike restart, it does nothing when the
     * timer is stopped.
     */
    public void reset() {
        if (saveFileTime != null && saveFileTime.isRunning()) {
            // 刷新时间
            saveFileTime.restart();
        }
    }

    /**
     * Deletes the cached autosave file, and the document itself when it lies in the manuscript
     * directory, broadcasting after each deletion. The index record is removed under the old
     * mFilePath, so mFilePath is replaced only at the end, and a null filePath keeps it.
     */
    public void resetSavePath(String filePath) {
        if (mAutoSavePath != null) {
            File file = new File(mAutoSavePath);
            if (file.exists()) {
                file.delete();
                mContext.sendBroadcast(new Intent(ACTION_AUTO_SAVE));
                // Only a copy outside the manuscript directory has its index record removed.
                if (!mAutoSavePath.contains(StoragePaths.relativeManuscriptDir))
                    deleteAutoSavePath(mContext, mFilePath);
            }
            // Cleared even when no file existed, so the next getAutoSavePath recomputes it.
            mAutoSavePath = null;
        }
        if (mFilePath != null && mFilePath.contains(StoragePaths.relativeManuscriptDir)) {
            File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
                mContext.sendBroadcast(new Intent(ACTION_AUTO_SAVE));
            }
        }

        if (filePath != null) {
            mFilePath = filePath;
        }
    }

    /**
     * Calls restart whenever a timer exists, even a stopped one, unlike reset.
     */
    public void restart() {
        if (saveFileTime != null) {
            saveFileTime.restart();
        }
    }

    /**
     * Replaces the cached path, so getAutoSavePath returns this value until resetSavePath clears
     * it.
     */
    public void setAutoSavePath(String path) {
        mAutoSavePath = path;
    }

    /**
     * Deletes the autosave file but keeps mFilePath, then stops the timer; a later reStart then
     * builds a new timer because this one is no longer running.
     */
    public void stop() {
        resetSavePath(null);
        if (saveFileTime != null) {
            // 取消自动保存
            saveFileTime.stop();
        }
    }

    /**
     * 智能保存需要保存的成员变量
     * {@link #autoSavePath}
     * {@link #autoSavingTime}
     * {@link #filePath}
     */
    public static class AutoSaveInfo {

        /**
         * One index entry: getAutoSavePaths fills it from XML and saveAutoSavePaths writes its
         * three fields back.
         */
        public AutoSaveInfo(String filePath, String autoSavePath, long autoSavingTime) {
            this.filePath = filePath;
            this.autoSavePath = autoSavePath;
            this.autoSavingTime = autoSavingTime;
        }

        /**
         * 自动保存路径（智能保存存储的路径）
         */
        private String autoSavePath;

        /**
         * 原文件路径
         */
        private String filePath;

        /**
         * 自动保存的时间
         * ps（允许保存时间为最后访问时间起7天）
         */
        private long autoSavingTime;

        public String getAutoSavePath() {
            return autoSavePath;
        }

        public long getAutoSavingTime() {
            return autoSavingTime;
        }
        public String getFilePath() {
            return filePath;
        }
        public void setAutoSavePath(String autoSavePath) {
            this.autoSavePath = autoSavePath;
        }

        public void setAutoSavingTime(long autoSavingTime) {
            this.autoSavingTime = autoSavingTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

}
