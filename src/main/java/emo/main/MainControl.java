/*
 * Holds one window's editing helpers and a few mode flags. The file handler is built with each
 * instance, while the shape writer, formula bar, navigation helper and sheet input controller are
 * created on their first getter call and then reused. The formula bar and sheet controller take
 * their context from MainTool at that moment. The byte-array, web and conversion flags are static
 * and so shared by every instance, while the HTML-filter, selection-range and clipboard-read flags
 * belong to each instance.
 */
package emo.main;

import android.content.Context;

import emo.book.control.ShapeContentWriter;
import emo.book.model.FormulaBarListener;
import emo.book.model.SheetController;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.layout.InputStateController;
import emo.system.SheetObjectUtils;
import emo.system.file.DocumentFileHandler;

/**
 * 主文件控制类
 * 对象在首次获取时创建
 */
public class MainControl {

    private static boolean byteArrayMode; // 判断字节流为true
    public static boolean isWeb = false;
    public static boolean forEIOConvert = false;

    private ShapeContentWriter autoShapeManager;
    public DocumentFileHandler fileMethods;
    public FormulaBarListener formulaBar;

    public boolean ftCalculateStatus;

    private boolean isFilterHtml;

    private boolean isInSelectRange;
    private boolean isReadFileByHtmlClip;

    private SheetObjectUtils navigation;
    private SheetController ssMainControl;

    {
        // The instance initializer runs before any constructor body, so fileMethods is already set
        // on every new instance.
        fileMethods = new DocumentFileHandler();
    }


    /**
     * 是否为字节流模式
     */
    public static boolean isbyteArrayMode() {
        return byteArrayMode;
    }

    /**
     * Replaces any existing bar unconditionally, unlike getFormulaBar, which only builds one when
     * none exists.
     */
    public void initFormularBar(Context context) {
        formulaBar = new FormulaBar(context);
    }

    /**
     * 设置字节流模式
     *
     * @param b
     */
    public static void setByteArrayMode(boolean b) {
        byteArrayMode = b;
    }

    public ShapeContentWriter getAutoShapeManager() {
        // Unlike the other getters, this one re-attaches the active mediator on every call, not
        // only at creation, so shape attributes follow whichever mediator is active now; with no
        // MainApp instance, null is attached.
        if (autoShapeManager == null)
            autoShapeManager = new ShapeContentWriter();
        // The shape-attribute readers take the active mediator's selection state from here.
        emo.editor.control.ShapeAttributes.attach(MainApp.getInstance() == null ? null : MainApp.getInstance().getActiveMediator());
        return autoShapeManager;
    }

    public FormulaBarListener getFormulaBar() {//获取公式栏
        // The context comes from MainTool, which holds null before it is set or after
        // MainTool.dispose.
        if (formulaBar == null)
            formulaBar = new FormulaBar(MainTool.getContext());
        return formulaBar;
    }

    public SheetObjectUtils getNavigation() { //导航
        if (navigation == null)
            navigation = new SheetObjectUtils();
        return navigation;
    }

    public SheetController getSsMainControl() {
        if (ssMainControl == null)
            ssMainControl = new InputStateController(MainTool.getContext());
        return ssMainControl;
    }

    /**
     * 判断是否过滤html
     */
    public boolean isFileterHtml() {
        return isFilterHtml;
    }

    public boolean isInSelectRange() {
        return isInSelectRange;
    }

    public boolean isReadFileByHtmlClip() {
        return isReadFileByHtmlClip;
    }

    public void setFileterHtml(boolean isFileterHtml) {
        this.isFilterHtml = isFileterHtml;
    }

    public void setFormulaBar(FormulaBarListener formulaBar) {
        this.formulaBar = formulaBar;
    }

    public void setInSelectRange(boolean isInSelectRange) {
        this.isInSelectRange = isInSelectRange;
    }

    public void setReadFileByHtmlClip(boolean isReadFileByHtmlClip) {
        this.isReadFileByHtmlClip = isReadFileByHtmlClip;
    }

}
