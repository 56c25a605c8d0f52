/*
 * Gathers constants shared across the app: extra and bundle keys, activity request codes, storage
 * paths, a permission request code, FileProvider authorities and brush selection states. Nested
 * interfaces group related keys, and their fields are implicitly public, static and final.
 * MOULD_DOWNLOAD_PATH is computed once, when the class is first loaded, from the external storage
 * directory at that moment.
 */
package com.syrotro.office;

import android.os.Environment;

public class Constants {

    public static final String EDN_FB_HISTORY_ITEM = "edn_fb_history_item";

    public interface File {
        /**
         * Each key string here equals its own field name.
         */
        String FILE_NAMES = "FILE_NAMES";
        String FILE_PATHS = "FILE_PATHS";
        String FILE_MODELS = "FILE_MODELS";
    }

    public interface RequestCode {
        /**
         * The three request codes are distinct (1001, 1002, 1003), so a result handler can tell
         * which request returned.
         */
        int REQUEST_CODE_FROM_FEEDBACK = 1001;
        int REQUEST_CODE_CHOOSE_PHOTO_FB = 1002;
        int REQUEST_CODE_SELECT_CONVERT_FILES = 1003;
    }

    public interface BundleKey {
        String REQUEST_STR_FROM_FEEDBACK = "REQUEST_STR_FROM_FEEDBACK";
        String FOLDER_FILE_MODEL = "folder_fileModel";
        String FILE_TYPE = "file_type";
    }

    public static final String VALIDATE_OK = "VALIDATE_OK";

    public static final int TOURIST_MAX_CONVERT_COUNT = 5;
    public static final String BLANK_NEW_PATH = "/sdcard/.tmp/Yozo_Office/Temp/新建空白";
    /**
     * Joins the external storage root to a relative folder with the platform separator. It is
     * fixed at class load, so later storage changes are not reflected.
     */
    public static final String MOULD_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath
        () + java.io.File.separator + "yozoCloud/.mouldDownLoad";
    public static final int REQ_PERMISSION = 6666;
    /**
     * Same authority string as AppFrameConsts.FILEPROVIDER_WELINK_CONTENT_URI, so the two must
     * change together.
     */
    public static final String FILE_PROVIDER = "com.syrotro.office.ui.FILE_PROVIDER";

    public interface AppFrameConsts {

        String EXTRA_FILE_PATH = "FILE_PATH";
        String EXTRA_OPEN_SUCCEED = "OPEN_SUCCEED";
        String EXTRA_FILE_NAME = "FILE_NAME";

        String ACTION_CREATE_SS = "CREATE_SS";
        String ACTION_CREATE_PG = "CREATE_PG";
        String ACTION_CREATE_WP = "CREATE_WP";

        String FILEPROVIDER_WELINK_CONTENT_URI = "com.syrotro.office.ui.FILE_PROVIDER";
        String FILEPROVIDER_QQHD_CONTENT_URI = "com.tencent.minihd.qq.fileprovider";
        String FILEPROVIDER_QQ_CONTENT_URI = "com.tencent.mobileqq.fileprovider";
        String FILEPROVIDER_TIM_CONTENT_URI = "com.tencent.tim.fileprovider";
        String FILEPROVIDER_WEIXIN_CONTENT_URI = "com.tencent.mm.external.fileprovider";
    }

    /**
     * 正文库画笔相关
     */
    public static final int BRUSH_UNSELECT = 0; //未选中
    public static final int BRUSH_SELECT = 2;    //选中画笔


}
