package com.veltalio.mobile.push.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.veltalio.mobile.push.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * 推送工具：消息解密（服务端私钥加密、客户端公钥解密）、通知、应用与网络状态
 */
public class PushUtils {

    /** 清单 application 下存放推送公钥（Base64 的 X.509 编码）的 meta-data 名 */
    public static final String METADATA_PUBLIC_KEY = "push_public_key";

    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9_\\-#:.]{1,128}");

    /** 订阅标签只能由字母、数字和 _-#:. 组成，长度 1～128 */
    public static boolean isRegular(String topic) {
        return topic != null && TOPIC.matcher(topic).matches();
    }

    /** 推送公钥，未配置时为 null */
    public static String getPubilcKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(METADATA_PUBLIC_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 用公钥解密 Base64 的消息；type 为 1 时按 1024 位密钥分段（每段 128 字节），否则按 2048 位（256 字节）。
     * 失败时为 null
     */
    public static String RSAdecrypt(String publicKey, String data, int type) {
        if (publicKey == null || data == null) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = Base64.decode(data);
            int block = type == 1 ? 128 : 256;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < bytes.length; off += block) {
                out.write(cipher.doFinal(bytes, off, Math.min(block, bytes.length - off)));
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
            return null;
        }
    }

    /** 当前进程名 */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** 应用是否在前台 */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 是否有网络；没有时记日志 */
    public static boolean isNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean ok = info != null && info.isConnected();
        if (!ok) {
            LogUtil.e("network unavailable");
        }
        return ok;
    }

    /** 应用的启动 Activity，没有时为 null */
    public static Class getStartActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static void cancelOneNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
