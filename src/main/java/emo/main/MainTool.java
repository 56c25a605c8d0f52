/*
 * Keeps process-wide drawing state in static fields: a context, canvas and paint set by package
 * code, and a graphics object built from them on demand. getGraphics caches what FontGraphics
 * creates on the first call, so the context, canvas and paint must be set before then. Later
 * setters do not rebuild that graphics object until dispose clears everything.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.q;

import emo.commonkit.font.FontGraphics;

/**
 * 全局的上下文、画布、画笔和图形对象
 */
public class MainTool {

    /**
     * 常量定义
     */
    private static int KEYBOARD_HEIGHT = 208;

    /**
     * 定义对象
     */
    private static Context mainContext;
    private static Canvas mainCanvas;//画布
    private static Paint mainPaint;//画笔配置
    private static q g2d;//图形绘制对象
    private static Bitmap m_Bitmap;//图片


    /**
     * dispose方法
     */
    public static void dispose() {
        mainCanvas = null;
        mainPaint = null;
        m_Bitmap = null;

        // The graphics object is disposed before its reference is dropped, and the next
        // getGraphics then builds a fresh one from whatever is set at that time.
        if (g2d != null) {
            g2d.dispose();
            g2d = null;
        }
        mainContext = null;
    }

    public static Canvas getCanvas() {
        return mainCanvas;
    }

    /**
     * get和set方法
     */
    public static Context getContext() {
        return mainContext;
    }

    public static q getGraphics() {
        if (g2d == null) {
            g2d = FontGraphics.createGraphics(getContext(), mainCanvas,mainPaint );
        }
        return g2d;
    }

    public static int getKeyboardHeight() {
        return KEYBOARD_HEIGHT;
    }

    public static Paint getPaint() {
        return mainPaint;
    }

    protected static void setCanvas(Canvas canvas) {
        MainTool.mainCanvas = canvas;
    }

    protected static void setContext(Context context) {
        MainTool.mainContext = context;
    }

    protected static void setPaint(Paint paint) {
        MainTool.mainPaint = paint;
    }
}
