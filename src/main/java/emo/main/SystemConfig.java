/*
 * Holds process-wide configuration as static fields: feature switches, path constants, size
 * limits, and a few helpers that read the version string and the app name. The final booleans and
 * ints are compile-time constants that the compiler copies into every class that reads them, so
 * changing one means rebuilding those classes. The non-final fields, such as SLIDELAYOUT,
 * viewFlag, FONT_SIZE, SUPPORT_OFFICE, DEF_PATH and ROOTS, can be reassigned at run time, and
 * every reader sees the shared value. Path constants built from DEF_PATH are fixed once, when the
 * class is first loaded.
 */
package emo.main;

import android.content.Context;
import android.os.Environment;

import com.syrotro.office.base.R;

import java.io.File;

/**
 * 全局设置
 */
public class SystemConfig {
    public static final boolean ISEBEN = true;
    public static final boolean IS_AAR = true;//是否需要打包aar,为false时直接编译源码
    public static final boolean IS_ONLY_OPEN_DOCUMENT = false;
    public static final boolean IS_DOCUMENT_CONVERSION_HUAWEI = false;
    /**
     * 打开组件选择模式
     */
    public static final boolean IS_ACTIVITY_APP = true;

    public static final int REGIST_TYPE = 4;

    public static final boolean IS_DOCUMENT_CONVERSION = false;//文档转换支持
    public static final boolean IS_DOCUMENT_CONVERSION_EBOOK = false;//文档转换支持

    /**
     * Non-final, unlike the flags above it: any code may reassign it, and later readers see the
     * new value.
     */
    public static boolean IS_HAI_GUAN = false;
    public static boolean SLIDELAYOUT = false;
    /**
     * 默认是否显示目录
     */
    public static boolean SHOWOUTLINE = true;
    /**
     * 是否显示单页
     */
    public static boolean SINGLEHANDED = true;
    public static final boolean ISF_ERASER_USERNAME = false;
    /**
     * 是否直接没有加载页提示，直接进入播模式
     */
    public static final boolean PG_PLAY_ISF = false;
    /**
     * 控制sheet标签栏隐藏
     */
    public static boolean isShowSheetTabBar = true;

    /** Whether the active sheet has its own view settings (1) or not (0); the sheet view keeps it up to date. */
    public static int viewFlag = 0;
    /**
     * 权限申请SDK
     */
    public static final boolean ABILITY = false;
    /**
     * 控制调试日志，true:显示日志，false:禁止日志输出
     */
    public static final boolean DEBUG = false;//是否debug模式
    public static final boolean INSERT_FUNCTION = true;
    public static final boolean JXKJ = false;

    /**
     * 限制开关,禁止cacheToupload文件夹中的文件上传
     */
    public static final boolean PINGAN = false;
    /**
     * 打开文件时判断,当打开一个文件时，其修改时间点和文件size值与重新打开文件时一致，则不进行打开
     */
    public final static String OPEN_FILE_TIME = "OpenFileTime";

    /**
     * 启动限制
     */
    public static final boolean GDCZT = false;

    public static final boolean CUSTOM_STYLE_FONTSIZE = false;// 自定义宣传样式功能修改字体

    public final static boolean NEED_AUTOSAVE = false;// 是否需要自动保存数据

    public static final boolean IS_SAVE_DOUBLE = false;

    public static final boolean XINHE = false;

    /**
     * 控制其他签字文件样式支持转化成笔迹
     */
    public static final boolean WP_SIGN_CUSTOM_BG = false;// 需要该功能时设为true

    /**
     * 是否显示修订浮动工具栏
     */
    public static final boolean IS_SHOW_REVISE_FLOAT_TOOLBAR = false;


    public static final boolean SHOW_OPEN_PROGRESS_BAR = true;


    public static boolean PG_PHONE_BROWSER_VIEW = true;

    public static int FONT_SIZE = 18;


    public static final boolean CDKEY_WEB_CHECK = true;

    public static boolean NEW_REGISTRATION_FLAG = true;

    // ////////////////////////////////修改版本号////////////////////////////////////
    public static String version = "3.0.4045.1";

    /**
     * 读取版本号中我方使用的版本号
     */
    public static String getVersion() {
        // Takes the characters from index 4 up to index 8 of version, so "3.0.4045.1" yields
        // "4045". A version string shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException.
        return version.substring(4, 8);

    }

    /**
     * 判断子版本号是否可用
     */
    public static boolean CheckVersion(Context context) {
        // The context is not consulted, and the result is always true.
        return true;
    }


    public static int FULL_VERSION = 0;

    public static final int LIMIT_DATE = 60; // 软件启动限制

    public static final String END_DATE = "2023-04-30:13:30";  // 软件启动限制

    /**
     * 写操作历史日志
     */
    public static boolean OPEN_WRITEACTIONLOG = false;

    /**
     * app名称获取
     */
    public static String getAppName(Context context) {
        String version = context.getResources().getString(R.string.a0000_version);
        if (version.equals("ZH")) {
        } else if (version.equals("TCH")) {
        }
        // The result is always the app-name string resource; the version value read above does not
        // change what is returned.
        return context.getResources().getString(R.string.a0000_app_name);
    }

    /**
     * 文件换行默认编码据此设置
     */
    public final static String DEFAULTENCODE = System.getProperties().getProperty("file.encoding");


    //===============================版本选择=========================//

    public static final boolean SUPPORT_PDF = true;//支持打开pdf
    public static final boolean SUPPORT_UOF = false;
    public static final boolean SUPPORT_OFD = false;
    /**
     * Non-final, so it can be switched at run time, unlike the final SUPPORT_ flags beside it.
     */
    public static boolean SUPPORT_OFFICE = false;
    public static final boolean SUPPORT_TXT_OFFICE = false;
    public static final boolean SUPPORT_TXT = false;
    public static final boolean SUPPORT_PIC = false;


    //能力平台需求
    public static boolean DESK = false;
    public static boolean MINI_PAD = false;
    public static boolean PHONE = false;

    public static boolean WORD_SAVEAS_PDF = true;//word保存pdf

    public static final int AUTOSAVE_DELAYTIME = 60;//自动保存间隔时间

    /**
     * 自动保存
     */
    public static final String AUTOSAVE_PRIVATE = "AutoSavePath";

    public static final String CACHE_TO_UPLOAD = "CacheToUpload";

    /*****************自动保存end*****************/


    public static String DEF_PATH = "/sdcard/ramdisk/temp/";
    /**
     * USB and PICTURES are not final, so a value assigned at run time is seen by later readers,
     * unlike the derived path constants below.
     */
    public static String USB = "/mnt/udisk";//对于无法获取udisk的设备，可在此处手动设置，默认USB"/mnt/udisk"
    public static String PICTURES = "/sdcard/Pictures"; // pdf截取到的图片默认存放到该下

    /**
     * 临时文件保存路径
     */
    public static final String TMP_PATH = DEF_PATH + "/.tmp";
    /**
     * This constant, TMP_PATH above and the path constants that follow are concatenated from
     * DEF_PATH once, during class initialisation. Reassigning DEF_PATH later leaves them pointing
     * at the old directory.
     */
    public static final String USER_ADDATA_PATH = DEF_PATH + File.separatorChar + "Yozo_Office";

    public static final String USER_TEMP_PATH = DEF_PATH + "/.tmp" + "/Yozo_Office";


    public static final String USER_PDF_PATH = DEF_PATH + "/.tmp" + "/pdf";

    public static final String USER_DOWNLOAD_PATH = DEF_PATH + "/.tmp" + "/download";

    /**
     * Built on USER_ADDATA_PATH, so it sits one level below that directory, joined with the
     * platform separator.
     */
    public static final String USER_NOTE_PATH = USER_ADDATA_PATH + File.separatorChar + "note";

    /**
     * 文档转换 输出路径默认toUpload路径
     */
    public static final String CACHE_UPLOAD_PATH = "Yozo_Office" + File.separatorChar + "yozoCloud" + File.separatorChar + "CacheToUpload";
    /**
     * Like CACHE_UPLOAD_PATH, this is a relative path with no root; it is resolved against
     * whatever base directory it is joined to.
     */
    public static final String CACHE_PATH = "Yozo_Office" + File.separatorChar + "cache";

    /**
     * ocr转换用的临时路径
     */
    public static final String USER_OCR_TEMP_EIOFFICE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tmp" + File.separator + "Yozo_Office";

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int TXT_FILE_MAX_SIZE = 1024 * 1024;//txt文件上限1MB
    public static final boolean SHOW_DOCUMENT_TREE_STRUCT = true;//文档树目录结构


    public static final int FILE_EXTRE_LENGTH = 0;

    public static String verification = "";
    private final static String EIOFFICE = "Yozo_Office";
    public final static String YOZOCLOUD = "yozoCloud";
    public final static String CACHE = "cache";
    /**
     * A public, mutable array: any code can replace its elements, and every reader shares the same
     * array instance.
     */
    public static String[] ROOTS = new String[]{
            "/extsd",
            "/flash",
            "/udisk",
            "/usb1",
            "/usb2",
            "/usb3",
            "/usb4",
            "/sdcard",
            "/noad"};


}
