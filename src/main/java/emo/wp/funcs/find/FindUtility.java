/*
 * Static helpers that turn format settings taken from ParagraphFormat and FormatAttributes into
 * attributes on a SimpleAttributeSet, going through the document's STAttrStyleManager, and that
 * build readable Chinese descriptions of font, paragraph and tab settings. They also report the
 * caret's edit area, the header/footer area offsets, bookmarks, comments, link sources and the
 * protect mode. The byte settings follow one convention: 1 leaves a setting unchanged, 2 turns it
 * on, and other values turn it off. Description strings are joined from pieces with commas and
 * then cleaned by simpledInfo, which drops the empty pieces. getFontAttrInfo stores the set it
 * fills in the static attrFont, and getFontAttr hands back that same object, so a getFontAttr call
 * reflects the latest getFontAttrInfo call.
 */
package emo.wp.funcs.find;

import com.android.a.a.g;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.NumberUtil;
import emo.doors.settings.AppSettings;
import emo.e.palette.ColorPalette;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.resource.object.edit.WpFindUITextObj;
import emo.resource.object.format.FontConstantsObj;
import emo.resource.format.BulletStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.ui.widget.BookmarkInfo;
import app.ui.widget.FormatAttributes;
import app.ui.widget.ParagraphFormat;
import app.wp.control.ControlUtil;
import app.wp.control.WordProcessor;
import emo.wp.ellipsis.EllipsisTable;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.IBookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.Vector;

public class FindUtility {

    // 保存最近一次通过getFontAttrInfo设置的字体属性
    private static SimpleAttributeSet attrFont = new SimpleAttributeSet();

    /**
     * 给SimpleAttributeSet添加样式属性
     *
     * @param doc 文档句柄
     * @param attr 简单属性集
     * @param compositeAttr 新属性
     * @param basedName 基于那一种样式
     */
    public static void addStyleAttribute(Document2 doc, SimpleAttributeSet attr, SimpleAttributeSet compositeAttr, String basedName) {
        // The style type of basedName picks the target set. Type 0 puts the based style on attr
        // and strips attribute -307 from compositeAttr. Any other type puts it on compositeAttr
        // and strips -307 from attr. The strip happens only when AttributeUtils.containsAttr
        // reports -307 in that other set.
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        int styIndex = asm.getStyleIndex(basedName);
        if (asm.getStyleType(styIndex) == 0) {
            asm.setBasedStyle(attr, styIndex);
            if (AttributeUtils.containsAttr(compositeAttr, -307, doc)) {
                compositeAttr.removeAttr(-307);
            }
        } else {
            asm.setBasedStyle(compositeAttr, styIndex);
            if (AttributeUtils.containsAttr(attr, -307, doc)) {
                attr.removeAttr(-307);
            }
        }

    }

    /**
     * 给属性加Tab
     */
    public static SimpleAttributeSet addTabAttribute(Document2 doc, SimpleAttributeSet attr, short[] tab) {
        // The style manager writes the tab array into attr. The same attr object is returned, so
        // the call can be used inline.
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        manager.setTabset(attr, tab);
        return attr;
    }

    /**
     * Returns true only for 2, and false for every other value. Every caller here first filters
     * out 1 (unchanged), so in use 2 maps to true and 0 maps to false.
     */
    private static boolean byteToBoolean(byte value) {
        return value == 2;
    }

    /**
     * 光标在页眉页脚区时，退出页眉页脚视图并回到正文开始处
     *
     * @param stword 活动窗口
     */
    public static void checkEditArea(STWord stword) {
        // getAreaType is evaluated separately for each comparison on the same caret dot. Only area
        // types 1 and 2 lead to the exit. For any other area the caret and the view are left as
        // they are.
        if ((ControlUtil.getAreaType(stword.getCaret().getDot()) == 1)
                || (ControlUtil.getAreaType(stword.getCaret().getDot()) == 2)) { // choice: f() read as the caret dot
            // The header/footer view is switched off first. Then the caret is moved to offset 0,
            // and the rectangle for offset 0 is scrolled into view, so the user sees where the
            // caret landed.
            stword.getActionManager().viewPageHeaderAndFooter(stword, false);
            ControlUtil.moveCaretToArea(stword, 0L, false);
            stword.scrollRectToVisible(stword.modelToView(0L, false));
        }
    }

    /**
     * 判断制表位是否存在
     *
     * @param start 起始位置
     * @param end 结束位置
     * @param pos 距离
     * @param tab 属性数组
     * @param size 属性个数
     * @return 如果存在，返回true
     */
    public static boolean containsTab(int start, int end, float pos, short[] tab, int size) {
        // Linear scan over the first size records of tab. A record matches only when its low byte,
        // high byte and float distance all equal the arguments. The distance uses exact float
        // equality, so 72.0 against 72.0001 is no match. The loop breaks on the first hit. A size
        // of 0 returns false without reading tab.
        boolean contain = false;
        for (int i=0; i< size; i++) {
            int oldStart = AttributeTextBuilder.getByteAttr(tab, i);
            int oldEnd   = AttributeTextBuilder.getHighByteAttr(tab, i); // choice: record start/end read as the tab kind (low byte) and leader (high byte)
            float oldDis = AttributeUtils.getFloatAttr(tab, i);
            if ((start == oldStart) && (end == oldEnd) && (pos == oldDis)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * 给simpleAttributeSet添加段落格式属性
     */
    public static SimpleAttributeSet copyParaAttribute(Document2 doc, SimpleAttributeSet textAttr,
                                                       ParagraphFormat formatAttr) {
        // Each block below has the same pattern: one flag of formatAttr gates one setter. Where a
        // second flag exists, it picks the "ByChar" setter or the plain-value setter. An index of
        // -1 or a byte of 1 skips the setter, so textAttr keeps whatever it held for that
        // attribute.
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        // Scratch holders reused by every block. Each block assigns its own value before using it,
        // so nothing carries from one block to the next.
        byte valueT = 0;
        int valueI = 0;
        float valueF = 0f;
        if (formatAttr.isHasSpecial()) {
            // 对齐
            valueI = formatAttr.getAlignIndex();
            // An alignment index of -1 means nothing was chosen, so textAttr is not touched.
            if (valueI > -1) {
                manager.setParaAlignType(textAttr, valueI);
            }
        }

        if (formatAttr.isHasBorder()) {
            valueI = formatAttr.getLevelIndex();
            if (valueI > -1) {
                // The level is written only for indices of 0 and above.
                manager.setParaLevel(textAttr, valueI);
            }
        }

        // isWrapInline picks the left indent in character units, read from getDefaultSpacing.
        // Otherwise the plain left indent from getLeftIndent is used.
        if (formatAttr.isCharGridFit()) {
            // 左缩进
            if (formatAttr.isWrapInline()) {
                valueF = formatAttr.getDefaultSpacing();
                manager.setParaLeftIndentByChar(textAttr, valueF);
            } else {
                valueF = formatAttr.getLeftIndent();
                manager.setParaLeftIndent(textAttr, valueF);
            }
        }

        // Right indent: isLocked picks the character-unit value from getMaxWidth, and otherwise
        // the plain getRightIndent value is used.
        if (formatAttr.isVisible()) {
            if (formatAttr.isLocked()) {
                valueF = formatAttr.getMaxWidth();
                manager.setParaRightIndentByChar(textAttr, valueF);
            } else {
                valueF = formatAttr.getRightIndent();
                manager.setParaRightIndent(textAttr, valueF);
            }
        }

        if (formatAttr.isProtectedFlag()) {
            // 特殊缩进类型
            valueI = formatAttr.getTabIndex();
            // A special indent type of -1 leaves the attribute unchanged. Any index of 0 or more
            // is written.
            if (valueI > -1) {
                manager.setParaSpecialIndentType(textAttr, valueI);
            }
        }

        // The distance is written independently of the type above. isLastFlag picks the
        // character-unit value from getExtraSpace over getFirstLineIndent.
        if (formatAttr.isDirty()) {
            // 特殊缩进的距离
            if (formatAttr.isLastFlag()) {
                valueF = formatAttr.getExtraSpace();
                manager.setParaSpecialIndentByChar(textAttr, valueF);
            } else {
                valueF = formatAttr.getFirstLineIndent();
                manager.setParaSpecialIndentValue(textAttr, valueF);
            }
        }

        // Spacing before: isAutoFit selects the by-character setter with getLineGap. Otherwise
        // getLineSpacingFactor goes to the plain setter.
        if (formatAttr.isSelected()) {
            // 段前间距
            if (formatAttr.isAutoFit()) {
                valueF = formatAttr.getLineGap();
                manager.setParaBeforeSpaceByChar(textAttr, valueF);
            } else {
                valueF = formatAttr.getLineSpacingFactor();
                manager.setParaBeforeSpace(textAttr, valueF);
            }
        }

        // Spacing after follows the same pattern, with isKeepNext as the selector between
        // getSpaceBefore and getSpacingAfter.
        if (formatAttr.isKeepTogether()) {
            // 段后间距
            if (formatAttr.isKeepNext()) {
                valueF = formatAttr.getSpaceBefore();
                manager.setParaAfterSpaceByChar(textAttr, valueF);
            } else {
                valueF = formatAttr.getSpacingAfter();
                manager.setParaAfterSpace(textAttr, valueF);
            }
        }

        if (formatAttr.isWidowControl()) {
            // 行距类型
            valueI = formatAttr.getBulletType();
            if (valueI > -1) {
                manager.setParaLineSpaceType(textAttr, valueI);
            }
        }

        if (formatAttr.isBulleted()) {
            // 行距值
            valueF = formatAttr.getBulletSize();
            // The line-spacing value is written only below 1585.0. A value of 1585.0 or more is
            // skipped and the attribute keeps its old value.
            if (valueF < 1585.0F) {
                manager.setParaLineSpaceValue(textAttr, valueF);
            }
        }

        if (formatAttr.isStrikeout()) {
            // 右缩进是否自动对齐网格
            valueT = formatAttr.getLineSpacingType();
            // From here the byte settings are tri-state: 1 skips the setter, 2 writes true through
            // byteToBoolean, and 0 writes false. For example, a getLineSpacingType of 0 writes
            // false for auto-fitting the right indent to the grid.
            if (valueT != 1) {
                manager.setAutoFitRightIndentToGrid(textAttr, byteToBoolean(valueT));
            }
        }

        if (formatAttr.isHidden()) {
            // 对齐网格
            valueT = formatAttr.getAlignment();
            if (valueT != 1) {
                manager.setParaSnapToGrid(textAttr, byteToBoolean(valueT));
            }
        }

        if (formatAttr.isPageBreakAfter()) {
            // 孤行控制
            valueT = formatAttr.getSpacingType();
            if (valueT != 1) {
                manager.setIsolatedParaControl(textAttr, byteToBoolean(valueT));
            }

        }

        if (formatAttr.isRtl()) {
            // 段中不分页
            valueT = formatAttr.getTextDirection();
            if (valueT != 1) {
                manager.setNoNewPageInPara(textAttr, byteToBoolean(valueT));
            }
        }

        if (formatAttr.isKinsoku()) {
            // 段前分页
            valueT = formatAttr.getHyphenate();
            if (valueT != 1) {
                manager.setNewPageBeforePara(textAttr, byteToBoolean(valueT));
            }

        }

        if (formatAttr.isNoWrap()) { // choice: flags pair with values in field order; noWrap sits where outlineLevel does
            // 与下段同页
            valueT = formatAttr.getOutlineLevel();
            if (valueT != 1) {
                manager.setInSamePageWithNextPara(textAttr, byteToBoolean(valueT));
            }

        }

        if (formatAttr.isSnapToGrid()) {
            // 取消行号
            valueT = formatAttr.getBulletLevel();
            if (valueT != 1) {
                manager.setNoLinenumber(textAttr, byteToBoolean(valueT));
            }

        }

        if (formatAttr.isAllowSpacing()) {
            // 禁止断字
            valueT = formatAttr.getTabStop();
            if (valueT != 1) {
                manager.setNoDispartWord(textAttr, byteToBoolean(valueT));
            }

        }

        if (formatAttr.isFontAlign()) {
            // 是否使用中文规则控制首尾字符
            valueT = formatAttr.getBulletAlign();
            if (valueT != 1) {
                manager.setControlStartEndChar(textAttr, byteToBoolean(valueT));

            }
        }

        // 西文是否允许断在单词中间
        valueT = formatAttr.getListType();
        // Unlike most of the blocks above, this setting has no flag of its own that can block it.
        // A byte other than 1 is always written.
        if ((valueT != 1) || formatAttr.isOutline()) {
            if (valueT != 1) {
                manager.setAllowEnglishNewLineInWord(textAttr, byteToBoolean(valueT));
            }
        }

        // 标点是否允许溢出边界
        if (formatAttr.isAutoSpaceDe()) {
            // Punctuation overflow is gated by isAutoSpaceDe and uses the same 1/2/0 convention.
            valueT = formatAttr.getNumberFormat();
            if (valueT != 1) {
                manager.setAllowPunctuationOverflow(textAttr, byteToBoolean(valueT));
            }
        }

        // 压缩行首标点
        if (formatAttr.isPictureBullet()) {
            valueT = formatAttr.getLevelStyle();
            if (valueT != 1) {
                manager.setAllowLineStartPuncuationCompress(textAttr, byteToBoolean(valueT));
            }
        }

        // 自动调整中文与西文的间距
        if (formatAttr.isHangingIndent()) {
            valueT = formatAttr.getIndentLevel();
            if (valueT != 1) {
                manager.setAutoFitChineseEnglishSpace(textAttr, byteToBoolean(valueT));
            }
        }

        // 自动调整中文与数字的间距
        if (formatAttr.isMirrorIndent()) {
            valueT = formatAttr.getFontStyle();
            if (valueT != 1) {
                manager.setAutoFitChineseNumberSpace(textAttr, byteToBoolean(valueT));
            }
        }

        // 中文对齐方式
        if (formatAttr.isTabOverride()) {
            // The Chinese alignment type is an int index. Only -1 is skipped.
            valueI = formatAttr.getTabCount();
            if (valueI != -1) {
                manager.setChineseAlignType(textAttr, valueI);
            }
        }



        // The same object that was passed in is returned, after being changed in place.
        return textAttr;
    }

    public static STWord getActiveWord() {
        // Returns null when the current application pane is not a WordProcessor, so callers must
        // check for null before using the editor.
        ApplicationPane curPane = MainApp.getInstance().getApplicationPane();
        if (!(curPane instanceof WordProcessor))
            return null;
        return ((WordProcessor)curPane).getEditor();
    }

    /**
     * 获得文档中的样式名字
     * @param doc 文档
     * @return 样式
     */
    public static String[] getAllStyleNames(Document2 doc) {
        // The manager's array of style names is returned as given, with no filtering here.
        STAttrStyleManager sasm = doc.getAttributeStyleManager();
        String[] mStyle = sasm.getAllStyleNames();
        return mStyle;
    }

    /**
     * 获得书签属性
     *
     * @return 书签名
     */
    public static Vector<String> getBookMarkDatas(Document2 doc) {
        // A null document yields an empty vector rather than null. Handler slot 0 is cast to
        // IBookmarkHandler, and a null bookmark array counts as zero bookmarks.
        Vector<String> bookmarks = new Vector<String>();
        if (doc == null)
            return bookmarks;
        IBookmarkHandler handler = (IBookmarkHandler)doc.getHandler(0);
        Bookmark[] marks	= handler.getBookmarks();// 文档中的所有书签
        int count = marks == null ? 0 : marks.length;
        // A bookmark passes the area filter when its start position lies in area type 0 or 5.
        // getAreaType is called again for the second comparison.
        for (int i = 0; i < count; i++) {
            // 按书签所在区域和类型过滤
            if ((ControlUtil.getAreaType(doc.getPosition(marks[i].getStart())) == 0)
                    || (ControlUtil.getAreaType(doc.getPosition(marks[i].getStart())) == 5)) {
                // Of the bookmarks in those areas, only type 0 is kept unless
                // BookmarkInfo.isAllowAll() is on. For example, a type 1 bookmark in area 0 is
                // listed only with allow-all enabled.
                if ((BookmarkInfo.isAllowAll()) || (marks[i].getType() == 0)) {
                    bookmarks.addElement(marks[i].getName());
                }
            }
        }
        return bookmarks;
    }

    /**
     * Turns a tri-state value into a label. 0 gives the negated label ("阴影" becomes "非阴影"), 2
     * returns info unchanged, and any other value gives "", which simpledInfo later drops from the
     * joined text.
     */
    private static String getCheckInfo(int check, String info){
        if(check == 0){
            info = "非" + info;
        } else if (check == 2){
        } else {
            info = "";
        }
        return info;
    }

    private static String getColorInfo(g color){
        // The first palette entry equal to color gives the palette name at that index. When none
        // matches, a custom-colour label is built from three values of the color object inside
        // "RGB(...)". color must be non-null, because equals is called on it, so callers test for
        // null before calling.
        int index = -1;
        g[] mcolor = ColorPalette.colors;
        for(int i = 0, len = mcolor.length; i< len; i++){
            if(color.equals(mcolor[i])){
                index = i;
                break;
            }
        }
        if(index == -1){
            return "自定义颜色(RGB("+ String.valueOf(color.c()) + "," + String.valueOf(color.e()) + "," + String.valueOf(color.f()) + "))";
        }
        return ColorPalette.getNameAt(index);
    }

    /**
     * 获取所有的批注
     *
     * @return 所有的批注
     */
    public static String[] getCommentNames(Document2 doc) {
        // Handler slot 3 is cast to CommentHandler, and its comment names are returned directly.
        CommentHandler handle = (CommentHandler) doc.getHandler(3);
        return handle.getCommentName();
    }

    public static EditableObject[] getComments(STWord word) {
        // Comments are looked up only when FUtilities.hasComments reports comments at the search
        // start offset from getStartOffset. Otherwise the result is null, not an empty array.
        if (FUtilities.hasComments(word.getDocument(), getStartOffset(word))) {
            CommentHandler cmHandler = (CommentHandler) word.getDocument().getHandler(3);
            return cmHandler.getWordComments();
        }
        return null;
    }

    /**
     * 判断光标所处的区域
     *
     * @param caretp 光标所处的位置
     * @return 所处的区域
     */
    public static int getEditArea(Document2 doc, long caretp) {
        // The area mask is compared by exact equality against four constants, giving codes 1 to 4,
        // and a mask of 0 gives 0. For any other mask, the raw caretp (not the mask) is tested
        // against a threshold. At or above it, a found object whose type is not 23 gives 5, and a
        // missing object or type 23 gives 6. Below the threshold the result is 0.
        long area = WpTextUtils.getAreaMask(caretp);
        if (area == 0)
            return 0;
        else if (area == 1152921504606846976L)
            return 1;
        else if (area == 2305843009213693952L)
            return 2;
        else if (area == 3458764513820540928L)
            return 3;
        else if (area == 4611686018427387904L)
            return 4;
        else if (caretp >= 5764607523034234880L) {
            EditableObject eo = TableHelper.findObjectByIndex(doc, caretp);
            if(null != eo && eo.getType() != 23)
                return 5;
            else
                return 6;
        } else
            return 0;
    }

    /*
     * 获得最近一次保存的字体属性
     */
    public static SimpleAttributeSet getFontAttr() {
        // Returns the reference stored by the latest getFontAttrInfo call. Before any such call,
        // this is the empty set created when the class is initialised.
        return attrFont;
    }

    /**
     * attrFont is pointed at attr before attr is cleared and filled. Because it is the same
     * object, getFontAttr later returns the fully filled set. The method both changes attr in
     * place and returns the description text.
     */
    public static String getFontAttrInfo(Document2 doc, SimpleAttributeSet attr, FormatAttributes fontAttr) {
        // 保存字体属性信息
        attrFont = attr;
        // Every piece starts as "", so a setting that is not present leaves an empty slot in the
        // joined text, and simpledInfo removes that slot.
        String cnFont = "";
        String latinFont = "";

        String fontColorInfo = "";
        String fontSizeInfo = "";
        String fontStyleInfo = "";
        String fontNameInfoAsia = "";
        String fontSizeInfoAsia = "";
        String fontStyleInfoAsia = "";
        String underLineInfo = "";
        String underStyleInfo = "";
        String strikethroughInfo = "";
        String doubleLineThroughInfo = "";
        String emphasizeInfo = "";
        String superOrSub = "";
        String shadowInfo = "";
        String outlineInfo = "";
        String embossInfo = "";
        String engraveInfo = "";
        String smallCaps = "";
        String allCap = "";
        String hide = "";
        String charzoomInfo = "";
        String spaceInfo = "";
        String spaceSizeInfo = "";
        String posInfo = "";
        String posSizeInfo = "";
        String poundInfo = "";
        String grid = "";

        // 获取字体信息的管理类
        STAttrStyleManager attrMgr = doc.getAttributeStyleManager();
        // attr is emptied before anything is written, so attributes from an earlier use of the
        // same set do not survive into the new one.
        AttributeTextBuilder.clearAttributes(attr);

        // 获得西文字体
        String name = fontAttr.getText();
        // A null or empty name writes nothing and records "" for the description, and the Asian
        // name below is handled the same way.
        if(name != null && !name.equals("")){
            attrMgr.setLatinName(attr, name);
        } else {
            name = "";
        }
        latinFont = name;

        // 获得中文字体类型
        name = fontAttr.getLabel();
        if(name != null && !name.equals("")){
            attrMgr.setAsiaName(attr, name);
        } else {
            name = "";
        }
        cnFont = name;

        // 获得字形
        byte snipeInfo = fontAttr.getAlignment();
        // -1 means no style was chosen. For 2 (italic only), attribute -306 is removed when the
        // manager says the set is not bold and isStrikethrough is false. For 1 (bold only), -305
        // is removed when the set is not italic and isStrikethroughSet is false.
        if(snipeInfo != -1){
            int temp = getFontStyle(attrMgr, snipeInfo, attr);
            // getFontStyle returns 0 to 3 for the handled types, and that value indexes
            // STYLE_ARRAY for the label.
            fontStyleInfo = FontConstantsObj.STYLE_ARRAY[temp];
            if (snipeInfo == 2) {
                if ((!attrMgr.isBold(attr))
                        && (!fontAttr.isStrikethrough()))
                    attr.removeAttr(-306);
            }
            if (snipeInfo == 1) {
                if ((!attrMgr.isItalic(attr))
                        && (!fontAttr.isStrikethroughSet()))
                    attr.removeAttr(-305);
            }
        }

        // 字号
        float size;
        size = fontAttr.getPointSize();
        // A point size of -1.0 means unset. Any other size is written, and getFontSizeInfo turns
        // it into a label.
        if(size != -1.0F){
            attrMgr.setFontSize(attr, size);
            fontSizeInfo = getFontSizeInfo(size);
        }

        // 复杂文种
        name = fontAttr.getFontName();
        if(name != null && !name.equals("")){
            attrMgr.setComplexTextName(attr, name);
        } else {
            name = "";
        }
        fontNameInfoAsia = name;

        // 获得复杂文种字形
        int complexStyle = fontAttr.getFontSize();
        // The complex-script style uses the same 0 to 3 mapping, through getFontStyleComplexText.
        // -1 skips it.
        if(complexStyle != -1){
            int temp = getFontStyleComplexText(attrMgr, complexStyle, attr);
            fontStyleInfoAsia = FontConstantsObj.STYLE_ARRAY[temp];
        }

        // 复杂文种字号
        size = fontAttr.getLineSpacing();
        // The complex-script size is read from getLineSpacing and uses the same -1.0 marker for
        // unset.
        if(size != -1.0F){
            attrMgr.setFontSizeComplexText(attr, size);
            fontSizeInfoAsia = getFontSizeInfo(size);
        }

        // 字体颜色
        if(!fontAttr.isAutoFit()){
            // Colour is handled only when isAutoFit is false. A null colour writes null and labels
            // it "自动设置", while a non-null colour writes it and labels it with the palette or
            // custom name.
            g color = fontAttr.getBackColor();
            if(color != null){
                attrMgr.setFontColor(attr, color);
                fontColorInfo = "字体颜色:"+ getColorInfo(color);
            } else {
                attrMgr.setFontColor(attr, null);
                fontColorInfo = "字体颜色:"+"自动设置";
            }
        }

        // 下划线类型

        int type;
        // An underline type of -1 skips the setter. 0 gives "无下划线", 1 gives "字下加线", and larger
        // values are shown shifted by one, so type 4 gives "下划线类型3".
        type = fontAttr.getColumnIndex();
        if(type != -1){
            attrMgr.setUnderlineType(attr, type);
            underStyleInfo = (type == 0) ? "无下划线" : (type == 1) ? "字下加线" : "下划线类型" + (type - 1);
        } else {
            underStyleInfo = "";
        }

        // 下划线颜色
        if(!fontAttr.isVisible()){
            // The underline colour mirrors the font colour above, gated by isVisible being false.
            g color = fontAttr.getFontColorValue();
            if(color != null){
                attrMgr.setUnderlineColor(attr, color);
                underLineInfo = "下划线颜色:"+ FindUtility.getColorInfo(color);
            } else {
                attrMgr.setUnderlineColor(attr, null);
                underLineInfo = "下划线颜色:"+"自动设置";
            }
        }

        // 着重号
        type = fontAttr.getRowSpan();
        // For the emphasis mark, 0 gives "无着重号", 3 gives "顿号", and every other value except -1
        // gives "点".
        if(type != -1){
            attrMgr.sethasEmphasisMark(attr, type);
            emphasizeInfo = (type == 0) ? "无着重号" : (type == 3) ? "顿号" : "点";
        }

        // 删除线
        byte temp1;
        temp1 = fontAttr.getLineStyle();
        // Here both 0 and 1 skip the setter. So only 2 (strike type 1, label "删除线") or some other
        // byte (strike type 0 with an empty label) reaches it.
        if(temp1 != 1 && temp1 != 0){
            attrMgr.setStrikeType(attr, temp1 == 2 ? 1 : 0);
            strikethroughInfo = getCheckInfo(temp1, "删除线");
        }

        // 双删除线
        temp1 = fontAttr.getFillStyle();
        if(temp1 != 1 && temp1 != 0){
            // Double strike goes through the same setStrikeType as single strike, and it runs
            // second. When both bytes are set, the double-strike call is the later one.
            attrMgr.setStrikeType(attr, temp1 == 2 ? 2 : 0);
            doubleLineThroughInfo = getCheckInfo(temp1, "双删除线");
        }

        // 上标，下标
        type = fontAttr.getShadowType();
        // 1 means unchanged. Otherwise two values are read as a pair: getShadowType 2 with
        // getOutlineStyle 0 gives superscript (1), 0 with 2 gives subscript (2), and any other
        // pairing writes 0 with the label "非上标/ 下标".
        if(type != 1){
            if((type == 2) && (fontAttr.getOutlineStyle() == 0)){
                attrMgr.setScriptType(attr, 1);
                superOrSub = "上标";
            } else if((type == 0) && (fontAttr.getOutlineStyle() == 2)){
                attrMgr.setScriptType(attr, 2);
                superOrSub = "下标";
            } else {
                attrMgr.setScriptType(attr, 0);
                superOrSub = "非上标/ 下标";
            }
        }

        // 阴影
        temp1 = fontAttr.getAlignStyle();
        if(temp1 != 1){
            // From here on, each byte uses 1 for skip, 2 for on and any other value for off.
            // getCheckInfo makes the label: "非"+name for 0, the name for 2, and "" for the rest.
            attrMgr.setShadow(attr, temp1 == 2);
            shadowInfo = getCheckInfo(temp1, "阴影");
        }

        // 空心
        temp1 = fontAttr.getFrameStyle();
        if(temp1 != 1){
            attrMgr.setHollow(attr, temp1 == 2);
            outlineInfo = getCheckInfo(temp1, "空心");
        }

        // 阳文
        temp1 = fontAttr.getWrapStyle();
        if(temp1 != 1){
            // Emboss (4) and engrave (8) both go through setDecorateType, with emboss first. Small
            // caps (1) and all caps (2) share setCapsType in the same order.
            attrMgr.setDecorateType(attr, temp1 == 2 ? 4 : 0);
            embossInfo = getCheckInfo(temp1, "阳文");
        }

        // 阴文
        temp1 = fontAttr.getTabStyle();
        if(temp1 != 1){
            attrMgr.setDecorateType(attr, temp1 == 2 ? 8 : 0);
            engraveInfo = getCheckInfo(temp1, "阴文");
        }

        // 小型大写字母
        temp1 = fontAttr.getBulletStyle();
        if(temp1 != 1){
            attrMgr.setCapsType(attr, temp1 == 2 ? 1 : 0);
            smallCaps = getCheckInfo(temp1, "小型大写字母");
        }

        // 全部大写
        temp1 = fontAttr.getNumberStyle();
        if(temp1 != 1){
            attrMgr.setCapsType(attr, temp1 == 2 ? 2 : 0);
            allCap = getCheckInfo(temp1, "全部大写");
        }

        // 隐藏文字
        temp1 = fontAttr.getIndentStyle();
        if(temp1 != 1){
            attrMgr.setHidden(attr, temp1 == 2);
            hide = getCheckInfo(temp1, "隐藏文字");
        }

        // 字符缩放
        float charZoom = fontAttr.getLeftIndent();
        // Only a positive zoom is written. The label scales by 100 and rounds, so a zoom of 1.5
        // gives "字符缩放:150%".
        if(charZoom > 0){
            attrMgr.setCharZoom(attr, charZoom);
            charzoomInfo = "字符缩放:"+Integer.toString(Math.round(charZoom*100))+"%";
        }

        // 字符间距
        int spaceType = fontAttr.getTabCount();
        // The spacing type indexes SPACING_ARRAY, and -1 skips it. The amount below is written
        // only when positive, and it is labelled in points.
        if(spaceType != -1){
            attrMgr.setCharSpaceType(attr, spaceType);
            spaceInfo = WpFindUITextObj.SPACING_ARRAY[spaceType];
        }

        float charSpace = fontAttr.getRightIndent();
        if(((double)charSpace) > 0){
            attrMgr.setCharSpace(attr, charSpace);
            spaceSizeInfo = FontSizeUtil.formatNumber(2, charSpace) + " 磅";
        }

        // 字符位置
        int positionType = fontAttr.getLineCount();
        // The position type indexes POSITION_ARRAY, and -1 skips it. The offset below is written
        // only when positive.
        if(positionType != -1){
            attrMgr.setCharPositionType(attr, positionType);
            posInfo = WpFindUITextObj.POSITION_ARRAY[positionType];
        }

        float charPosition = fontAttr.getFirstLineIndent();
        if(((double)charPosition) > 0){
            attrMgr.setCharPosition(attr, charPosition);
            posSizeInfo = FontSizeUtil.formatNumber(2, charPosition) + " 磅";
        }

        // 字距调整
        float kerning = fontAttr.getSpaceAfter();
        // Only positive kerning is written, and the raw value is stored. For the label, the
        // MeasureUtil.formatFontSize output is parsed back to a float and reformatted to two
        // decimals. If that output is not a number, it is used verbatim instead.
        if(kerning > 0){
            attrMgr.setAutoSpaceFontSize(attr, kerning);
            try{
                kerning = Float.parseFloat(MeasureUtil.formatFontSize(!FormatAttributes.defaultEnabled, kerning, 0));
                poundInfo = "字距调整" + FontSizeUtil.formatNumber(2, kerning) + " 磅";
            } catch (NumberFormatException e) {
                poundInfo = "字距调整" + MeasureUtil.formatFontSize(!FormatAttributes.defaultEnabled, kerning, 0);
            }
        }
        // 是否对齐网格
        int type1 = fontAttr.getCharSnapToGrid();
        // 1 skips the setter, 2 writes true, and any other value writes false. The label is
        // "不对齐网格" only for 0.
        if(type1 != 1){
            boolean grids = (type1 == 2) ? true : false;
            attrMgr.setCharSnapToGrid(attr, grids);
            grid = type1 == 0 ? "不对齐网格" : "对齐网格";
        }

        // 字体信息排序过程
        if(!cnFont.equals("")){
            if(latinFont.equals("")){
                cnFont = "(中文)" + cnFont;
            } else {
                cnFont = "(中文)" + cnFont + ", " + "(默认)" + latinFont;
            }
            latinFont = cnFont;
        }

        // Empty pieces leave runs such as ", , " in this segment, and the simpledInfo call below
        // collapses them.
        String info = latinFont + ", " + fontSizeInfo + ", "
                + fontStyleInfo;

        if(!fontNameInfoAsia.equals("")){
            info += "复杂文种字体: " + fontNameInfoAsia + ", "
                    + fontSizeInfoAsia + ", " + fontStyleInfoAsia;
        }
        info = FindUtility.simpledInfo(info);
        // "字体: " is prefixed only when the font segment still has text after cleaning.
        if(!info.equals("")){
            info = "字体: " + info;
        }

        // The rest of the pieces are appended in a fixed order. When info was empty, the string
        // starts with ", ", which the final simpledInfo strips along with every empty slot.
        info += ", " + underStyleInfo + ", " + strikethroughInfo + ", "
                + emphasizeInfo + ", " + doubleLineThroughInfo + ", "
                + superOrSub + ", " + shadowInfo + ", " + outlineInfo
                + ", " + embossInfo + ", " + engraveInfo + ", "
                + smallCaps + ", " + allCap + ", " + hide + ", " + underLineInfo + ", " + fontColorInfo
                + ", " + spaceInfo + ", " + spaceSizeInfo + ", " + posInfo + ", "
                + posSizeInfo + ", " + poundInfo + ", " + charzoomInfo
                + ", " + grid;

        return FindUtility.simpledInfo(info);
    }

    private static String getFontSizeInfo(float size) {
        int i;
        // The preset-name lookup needs an exact float match in SIZE_EN, and the first match wins.
        // Any other size, or any size when defaultEnabled is off, falls back to the number
        // formatted to two decimals plus " 磅".
        if (FormatAttributes.defaultEnabled) { // 字号与预设字号相同时返回中文字号名称
            int len = FontConstantsObj.SIZE_EN.length;
            for (i = 0; i < len; i++) {
                if (size == FontConstantsObj.SIZE_EN[i])
                    return FontConstantsObj.SIZE_CH[i];
            }
        }
        return FontSizeUtil.formatNumber(2, size) + " 磅";
    }

    private static int getFontStyle(STAttrStyleManager attrMgr, int type, SimpleAttributeSet attr){
        // 0 clears both bold and italic, 1 sets bold only, 2 sets italic only, and 3 sets both.
        // Any other type writes nothing and returns -1.
        if(type == 0){
            attrMgr.setBold(attr, false);
            attrMgr.setItalic(attr, false);
            return 0;
        } else if(type == 1){
            attrMgr.setBold(attr, true);
            attrMgr.setItalic(attr, false);
            return 1;
        } else if(type == 2){
            attrMgr.setBold(attr, false);
            attrMgr.setItalic(attr, true);
            return 2;
        } else if(type == 3){
            attrMgr.setBold(attr, true);
            attrMgr.setItalic(attr, true);
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * 添加复杂文种字形属性
     * @param attrMgr 属性管理器
     * @param type 类型
     * @param attr 属性
     * @return 字形索引
     */
    private static int getFontStyleComplexText(STAttrStyleManager attrMgr, int type, SimpleAttributeSet attr){
        // This uses the same 0 to 3 mapping as getFontStyle but calls the complex-script setters.
        // Other values write nothing and return -1.
        if(type == 0){
            attrMgr.setBoldComplexText(attr, false);
            attrMgr.setItalicComplexText(attr, false);
            return 0;
        } else if(type == 1){
            attrMgr.setBoldComplexText(attr, true);
            attrMgr.setItalicComplexText(attr, false);
            return 1;
        } else if(type == 2){
            attrMgr.setBoldComplexText(attr, false);
            attrMgr.setItalicComplexText(attr, true);
            return 2;
        } else if(type == 3){
            attrMgr.setBoldComplexText(attr, true);
            attrMgr.setItalicComplexText(attr, true);
            return 3;
        } else {
            return -1;
        }
    }

    /*
     * 查询文档中页眉或者页脚区的结束位置
     * @param sel 若为true表示取页眉区的结束
     */
    public static long getHeaderOrFooterEndOff(Document2 doc, boolean sel){
        // true uses the mask that getEditArea maps to 1, and false uses the mask it maps to 2. The
        // end offset comes from the document.
        if(sel){
            return doc.getAreaEndOffset(1152921504606846976L);
        } else {
            return doc.getAreaEndOffset(2305843009213693952L);
        }
    }

    /**
     * 查询文档中页眉或者页脚区的开始位置
     * @param doc 文档句柄
     * @param sel 若为true表示取页眉区的开始
     */
    public static long getHeaderOrFooterStartOff(Document2 doc, boolean sel){
        // This matches getHeaderOrFooterEndOff's choice of mask, but returns the area's start
        // offset instead.
        if(sel){
            return doc.getAreaStartOffset(1152921504606846976L);
        } else {
            return doc.getAreaStartOffset(2305843009213693952L);
        }
    }

    /**
     * 返回段落信息，什么缩进值、行间距和格式
     * @param paraformat 段落格式属性
     * @return 段落信息
     */
    public static String getParaAttrInfo(ParagraphFormat paraformat) {
        // The index from AppSettings.getThemeIndex() is passed as the unit to every MeasureUtil
        // conversion and unit name below. A null paraformat returns "".
        int documentunit = AppSettings.getThemeIndex();
        StringBuffer info1 = new StringBuffer();
        float value = (float)0;
        byte bvalue = -1;
        int iValue = -1;

        if (paraformat != null) {
            // 文字方向
            bvalue = paraformat.getIndentType();
            // -1 skips the text direction. 0 gives "从左向右", and any other value gives "从右向左".
            if (bvalue > -1) {
                String direction = "";
                if (bvalue == 0) {
                    direction = "从左向右";
                } else {
                    direction = "从右向左";
                }
                info1.append(direction);
            }

            // 段落对齐
            iValue = paraformat.getAlignIndex();
            // The alignment and outline-level names are taken directly from static tables at the
            // stored index. Negative indices are skipped.
            if (iValue > -1) {
                info1.append(ParagraphFormat.alignOptions[iValue]);
            }

            // 段落等级
            iValue = paraformat.getLevelIndex();
            if (iValue > -1) {
                if(info1.length() > 0){
                    info1.append(",");
                }
                info1.append(" ");
                info1.append(ParagraphFormat.outlineLevelNames[iValue]);
            }

            // 缩进
            if (!(paraformat.isEnabled()) || !(paraformat.isVisibleFlag())) {
                // The indent heading is written when either isEnabled or isVisibleFlag is false.
                // The left part appears only when isEnabled is false and the right part only when
                // isVisibleFlag is false, so the heading can show just one side.
                if(info1.length() > 0){
                    info1.append(",");
                }
                info1.append(" ");
                info1.append("缩进:");
                // 左缩进
                String unit = "";
                // Character units use the 316.8 limit and no unit conversion. Plain values are
                // converted with MeasureUtil.toUnit and use the 1585.0 limit. Values at or over
                // the limit are not shown.
                if (paraformat.isWrapInline()) {

                    value = paraformat.getDefaultSpacing();
                    if (!(paraformat.isEnabled())) {
                        if (value < 316.8F) {
                            value = (float) NumberUtil.roundToDecimals(value, 2.0);
                            info1.append(" ");
                            info1.append("左");
                            info1.append(" ");
                            info1.append(FontSizeUtil.formatNumber(2, value));
                            unit = MeasureUtil.getCharacterUnitName();
                            info1.append(unit);
                        }
                    }
                } else {
                    value = paraformat.getLeftIndent();
                    if (!(paraformat.isEnabled())) {
                        if (value < 1585.0F) {
                            value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                            info1.append(" ");
                            info1.append("左");
                            info1.append(" ");
                            info1.append(FontSizeUtil.formatNumber(2, value));
                            unit = MeasureUtil.getUnitName(documentunit);
                            info1.append(unit);
                        }
                    }
                }
                // 右缩进
                if (paraformat.isLocked()) {
                    // The right side follows the left: isLocked chooses character units from
                    // getMaxWidth over getRightIndent.
                    value = paraformat.getMaxWidth();
                    if (!(paraformat.isVisibleFlag())) {
                        if (value < 316.8F) {
                            value = (float) NumberUtil.roundToDecimals(value, 2.0);
                            info1.append(" ");
                            info1.append("右");
                            info1.append(" ");
                            info1.append(FontSizeUtil.formatNumber(2, value));
                            unit = MeasureUtil.getCharacterUnitName();
                            info1.append(unit);
                        }
                    }
                } else {
                    value = paraformat.getRightIndent();
                    if (!(paraformat.isVisibleFlag())) {
                        if (value < 1585.0F) {
                            value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                            info1.append(" ");
                            info1.append("右");
                            info1.append(" ");
                            info1.append(FontSizeUtil.formatNumber(2, value));
                            unit = MeasureUtil.getUnitName(documentunit);
                            info1.append(unit);
                        }
                    }
                }
            }
            // 特殊格式
            iValue = paraformat.getTabIndex();
            // A type above 0 shows its option name with the absolute distance. Type 0 shows option
            // 0 followed by " 0" and the unit. A negative type shows nothing.
            if (iValue > 0) {
                info1.append(" ");
                info1.append(ParagraphFormat.indentOptions[iValue]);
                String unit = "";

                if (paraformat.isLastFlag()) {
                    // Math.abs shows a negative stored distance as its size, so -2 is shown as 2.
                    value = Math.abs(paraformat.getExtraSpace());
                    if (value < 316.8F) {
                        value = (float) NumberUtil.roundToDecimals(value, 2.0);
                        info1.append(" ");
                        unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getCharacterUnitName();
                        info1.append(unit);
                    }
                } else {
                    value = Math.abs(paraformat.getFirstLineIndent());
                    if (value < 1585.0F) {
                        value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                        info1.append(" ");
                        unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getUnitName(documentunit);
                        info1.append(unit);
                    }
                }

            } else if (iValue == 0) {
                info1.append(" ");
                info1.append(ParagraphFormat.indentOptions[0]);
                info1.append(" 0");
                info1.append(MeasureUtil.getUnitName(documentunit));
            }
            // 段前间距
            if (paraformat.isAutoFit()) {
                // isAutoFit chooses the line-based value, with the 316.8 limit and no conversion.
                // When isFixedSpacing is true, "自动" replaces the number.
                value = paraformat.getLineGap();
                if (value < 316.8F) {
                    if(info1.length() > 0){
                        info1.append(",");
                    }
                    info1.append(" ");
                    info1.append("间距:");
                    value = (float) NumberUtil.roundToDecimals(value, 2.0);
                    info1.append(" ");
                    info1.append("段前");
                    info1.append(" ");
                    if (!(paraformat.isFixedSpacing())) {
                        String unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getLineUnitName(); // choice: spacing before set in lines, not fixed points
                        info1.append(unit);
                    } else {
                        info1.append("自动");
                    }
                }
            } else {
                // The plain branch also skips the -1.0 marker before converting to the document
                // unit.
                value = paraformat.getLineSpacingFactor();
                if ((value != -1.0F)
                        && (value < 1585.0F)) {
                    if(info1.length() > 0){
                        info1.append(",");
                    }
                    info1.append(" ");
                    info1.append("间距:");
                    value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                    info1.append(" ");
                    info1.append("段前");
                    info1.append(" ");
                    if (!(paraformat.isFixedSpacing())) {
                        String unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getUnitName(documentunit);
                        info1.append(unit);
                    } else {
                        info1.append("自动");
                    }
                }

            }

            // 段后
            if (paraformat.isKeepNext()) {
                // Spacing after mirrors spacing before, with isKeepNext selecting the line-based
                // value. Here isFixedIndent, not isFixedSpacing, decides whether "自动" is shown.
                value = paraformat.getSpaceBefore();
                if (value < 316.8F) {
                    if(info1.length() > 0){
                        info1.append(",");
                    }
                    info1.append(" ");
                    info1.append("间距:");
                    value = (float) NumberUtil.roundToDecimals(value, 2.0);
                    info1.append(" ");
                    info1.append("段后");
                    info1.append(" ");
                    if (!(paraformat.isFixedIndent())) {
                        String unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getLineUnitName(); // choice: spacing after set in lines, not fixed points
                        info1.append(unit);
                    } else {
                        info1.append("自动");
                    }
                }
            } else {
                value = paraformat.getSpacingAfter();
                if ((value != -1.0F)
                        && (value < 1585.0F)) {
                    if(info1.length() > 0){
                        info1.append(",");
                    }
                    info1.append(" ");
                    info1.append("间距:");
                    value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                    info1.append(" ");
                    info1.append("段后");
                    info1.append(" ");
                    if (!(paraformat.isFixedIndent())) {
                        String unit = "" + FontSizeUtil.formatNumber(2, value)
                                + MeasureUtil.getUnitName(documentunit);
                        info1.append(unit);
                    } else {
                        info1.append("自动");
                    }
                }

            }

            // 行距
            iValue = paraformat.getBulletType();
            // Types 0 to 2 show only the option name. Higher types show a value under the 1585.0
            // limit.
            if (iValue > -1) {
                if(info1.length() > 0){
                    info1.append(",");
                }
                String leading = "";
                if (iValue <= 2) {
                    info1.append(" ");
                    info1.append("行距:");
                    info1.append(" ");
                    info1.append(ParagraphFormat.lineSpacingOptions[iValue]);
                } else if (iValue > 2) {
                    value = paraformat.getBulletSize();
                    // Type 5 keeps its raw multiple and is prefixed by its option name. Other
                    // types above 2 are converted to the document unit.
                    if (value < 1585.0F) {
                        // 多倍行距不做单位换算
                        if (iValue != 5) {
                            value = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(value, documentunit), 2.0);
                        }
                        info1.append(" ");
                        info1.append("行距:");
                        info1.append(" ");
                        if (iValue == 5) {
                            info1
                            .append(ParagraphFormat.lineSpacingOptions[5]);
                            info1.append(" ");
                        }

                        info1.append(FontSizeUtil.formatNumber(2, value));

                        if (iValue == 5) {
                            leading = MeasureUtil.getLineUnitName(); // choice: a multiple (type 5) spacing is counted in lines, the line unit AttributeTextBuilder gives line-based spacing
                        } else {
                            leading = MeasureUtil.getUnitName(documentunit);
                        }
                        info1.append(leading);
                    }
                }
            }

            // 孤行控制
            bvalue = paraformat.getSpacingType();
            // Each byte flag follows the same rule: 1 is skipped, 2 appends the positive phrase
            // and any other value the negative phrase, each preceded by a bare ",".
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"孤行控制":"无孤行控制");
            }
            // 段中不分页
            bvalue = paraformat.getTextDirection();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"段中不分页":"段中分页");
            }
            // 段前分页
            bvalue = paraformat.getHyphenate();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"段前分页":"段前不分页");
            }
            // 与下段同页
            bvalue = paraformat.getOutlineLevel();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"与下段同页":"与下段不同页");
            }

            // 是否使用中文规则控制首尾字符
            bvalue = paraformat.getBulletAlign();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"使用中文规则控制首尾字符":"不使用中文规则控制首尾字符");
            }

            // 是否允许文字在单词中间换行
            bvalue = paraformat.getListType();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"允许文字在单词中间换行":"不允许文字在单词中间换行");
            }

            // 标点是否允许溢出边界
            bvalue = paraformat.getNumberFormat();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"允许标点溢出边界":"不允许标点溢出边界");
            }

            // 压缩行首标点
            bvalue = paraformat.getLevelStyle();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"压缩行首标点":"不压缩行首标点");
            }
            // 调整中文与西文的间距
            bvalue = paraformat.getIndentLevel();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"调整中文与西文文字的间距":"不调整西文与中文之间的空格");
            }
            // 调整中文与数字的间距
            bvalue = paraformat.getFontStyle();
            if(bvalue != 1){
                info1.append(",");
                info1.append(bvalue == 2?"调整中文与数字的间距":"不调整中文与数字之间的空格");
            }
            // 字体对齐方式
            iValue = paraformat.getTabCount();
            // Any font-alignment index of 0 or more is looked up in verticalAlignOptions.
            if(iValue > -1){
                info1.append(",");
                info1.append("字体对齐方式:" + ParagraphFormat.verticalAlignOptions[iValue]);
            }
        }

        // The result can be empty when paraformat is null or nothing in it is set.
        return info1.toString();
    }

    /*
     * 判断当前文档保护模式
     */
    public static int getProtectType(Document2 doc){
        // doc is cast to AttributeSet2, so a document that is not one throws ClassCastException
        // here.
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        return manager.getDocProtectMode((AttributeSet2)doc);
    }

    /**
     * 得到搜索的开始位置
     *
     * @param word
     *            活动窗口
     * @return 开始的位置
     */
    public static long getStartOffset(STWord word) {
        // When a text object is active, the search starts at its range's start offset. Otherwise
        // it starts at the start of the area that holds the caret.
        TextEditor range = word.getTextObject();
        if (range != null)
            return range.getRange().getStartOffset(word.getDocument());
        return word.getDocument().getAreaStartOffset(word.getCaret().getDot()); // choice: the caret call f() read as its dot (the caret offset)
    }

    /**
     * 返回制表位的信息
     * @param doc 文档句柄
     * @param tab 属性数组
     * @return 制表位信息
     */
    public static String getTabsInfo(Document2 doc, short[] tab) {
        String info = "";
        // A null array counts as zero tabs and returns "". Otherwise the text is "制表位: " followed
        // by each tab's text, joined by ",".
        int diff = tab == null ? 0 : AttributeUtils.countAttrs(tab);
        boolean canReset = (diff > 0);
        if (canReset){
            info = "制表位:".concat(" ");
            for (int k = 0; k < diff; k++) {
                float dis = AttributeUtils.getFloatAttr(tab, k);
                int start = AttributeTextBuilder.getByteAttr(tab, k);
                int end = AttributeTextBuilder.getHighByteAttr(tab, k);
                if (k != 0) {
                    info = info.concat(",");
                }
                // Each tab's text is trimmed before it is appended.
                info = info.concat(tabToString(doc, dis, start, end).trim());
            }
        }
        return info;
    }

    /**
     * 判断当前的编辑模式是否是公式编辑模式
     *
     * @param appWin
     *            word进程
     * @return 公式编辑模式，返回true
     */
    protected static boolean isEquationEditor(STWord appWin) {
        // Returns true only when the mediator and its view both exist and the edit mode is 2.
        EditorController controller = appWin.getMediator();
        if ((controller != null) && (controller.getView() != null)
                && (controller.getView().getEditMode() == 2))
            return true;
        return false;
    }

    /*
     * 判断当前位置是否为链接源
     */
    public static boolean isPastelinkSource(Document2 doc, long start){
        // Handler slot 1 is read only if it exists. A findLinkStart result of -1 means start is
        // not a link source.
        if(doc.existHandler(1)){
            LinkRangeHandler handle = (LinkRangeHandler)doc.getHandler(1);
            return handle.findLinkStart(start) != -1L;
        }
        return false;
    }

    private static String simpledInfo(String info) {
        // Leading and trailing commas are stripped, and then every " ," is removed. For example, "
        // , a, , b," becomes "a, , b" and then "a, b".
        info = info.trim();
        while (info.startsWith(",")) {
            info = info.substring(1).trim();
        }
        info = info.trim();
        while (info.endsWith(",")) {
            info = info.substring(0, info.length() - 1);
            info = info.trim();
        }
        int index = 0;
        // Each pass removes one space-plus-comma, and the loop repeats until none is left, so "a,
        // , , b" needs two passes.
        while ((index = info.indexOf(" ,")) >= 0) {
            info = info.substring(0, index) + info.substring(index + 2, info.length());
        }
        return info;
    }

    /**
     * 制表位数组转换为字符串信息
     * @param doc 文档句柄
     * @param dis 长度
     * @param start 对齐方式
     * @param end 前导符类型
     * @return 制表位字符串信息
     */
    public static String tabToString(Document2 doc, float dis, int start, int end) {
        String unit = "";
        // When AppSettings.isAutoUpdateCheck() is on, the distance is divided by the section span
        // measured at offset 0 and shown in character units. Otherwise it is converted with the
        // theme index as the unit.
        if (AppSettings.isAutoUpdateCheck()) {
            dis = (float) NumberUtil.roundToDecimals(dis / TextLayoutUtil.measureSectionSpan(doc, 0L), 2.0);
            unit = ContentTypeUtil.joinText(MeasureUtil.formatValue(dis, 2), MeasureUtil.getCharacterUnitName());
        }else {
            int dt = AppSettings.getThemeIndex();
            dis = (float) NumberUtil.roundToDecimals(MeasureUtil.toUnit(dis, dt), 2.0);
            unit = ContentTypeUtil.joinText(MeasureUtil.formatValue(dis, 2), MeasureUtil.getUnitName(dt));
        }
        String alig = "";
        // Codes 1, 2, 3, 4 and 6 have their own names. 0, 5 and any other code fall to "左对齐".
        switch (start) {
            case 1:
                alig = "居中";
                break;
            case 2:
                alig = "右对齐";
                break;
            case 3:
                alig = "小数点对齐";
                break;
            case 4:
                alig = "竖线对齐";
                break;
            case 6:
                alig = BulletStrings.listTab;
                break;
            default:
                alig = "左对齐";
                break;
        }
        String result = ContentTypeUtil.joinText(unit, " ", alig);

        // A leader name from EllipsisTable is appended only for codes 1 to 4, so 0 and 5 or more
        // add nothing.
        if ((end > 0) && (end < 5)) {
            String addtip = EllipsisTable.ellipses[end];
            result = ContentTypeUtil.joinText(result, " ", addtip);
        }
        return result;
    }

}
