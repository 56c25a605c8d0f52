package app.wp.control;
import android.util.SparseArray;

import com.syrotro.bean.CommentRange;
import app.ui.widget.CharFormat;
import app.ui.widget.FormatUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontCache;
import app.shape.edit.CellChange;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.book.model.SheetObject;
import emo.interfacekit.table.FTControlUtil;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.ss.embed.EmbedTable;
import emo.system.MessageDialog;
import emo.wp.funcs.workTable.WorkTableHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.RevisionEditor;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;

public class ActionManager extends WordControlAdapter {
    public static int POPTYPE_WP_SELECT = 2;
    static boolean isUpOrDownKey = false;
    private boolean isNeedUpdateForDelete = false;

    public CommentRange mCommentRange = null;

    private long offset;
    private SparseArray<EmbedTable> embedTables = new SparseArray<>();

    /**
     * 按页码类型把光标移到对应的页眉或页脚中
     */
    private void adjustDotForPagenumber(STWord control, CharFormat cf, long offset, int area, int pageNumberType) {
        Document2 doc = (Document2) control.getDocument();
        Paragraph elem = null;
        boolean confuse = false;
        long macroValue = offset;
        // The value 5764607523034234880L is 5L << 60. For offsets in that zone, the section is
        // looked up from the offset of the object being edited, if there is one, rather than from
        // the raw offset.
        if (WpTextUtils.getZone(offset) == 5764607523034234880L) {
            EditableObject editObject = control.getMediator().getView().getEditObject();
            if (editObject != null) {
                macroValue = ControlUtil.getEditObjectOffset(control, editObject);
            }
        }
        elem = doc.getSection(macroValue);
        long areaType = doc.getAreaStartOffset(macroValue);
        // With no CharFormat the page number type comes from the document. The first two branches
        // below both need cf, so only the third branch can run.
        if(cf == null)
            pageNumberType = WpTextUtils.getPageNumberType(doc,macroValue);
        if((pageNumberType == 0 || pageNumberType == 1) && cf != null && !cf.isEnabled()){
            // 1152921504606846976L is 1L << 60 and 2305843009213693952L is 2L << 60. Every branch
            // resolves header elements for the first value and footer elements for the second. Any
            // other area type leaves elem and offset unchanged.
            if(areaType==1152921504606846976L){
                elem = WpTextUtils.getPrimaryHeader(doc,elem);
                offset = elem.getStartOffset(doc);
            }else if(areaType==2305843009213693952L){
                elem = WpTextUtils.getPrimaryFooter(doc,elem);
                offset = elem.getStartOffset(doc);
            }
            confuse = true;
            control.getMediator().deSelectAll();
        } else if (pageNumberType == 2 && cf != null && cf.isEnabled()){
            if(areaType==1152921504606846976L){
                elem = WpTextUtils.getSecondaryHeader(doc,elem);
                offset = elem.getStartOffset(doc);
            }else if(areaType==2305843009213693952L){
                elem = WpTextUtils.getSecondaryFooter(doc,elem);
                offset = elem.getStartOffset(doc);
            }
            confuse = true;
            control.getMediator().deSelectAll();
        } else if (offset >= 1152921504606846976L
                && offset < 3458764513820540928L) {
            // An area of -10 forces the redirect even when the offset already equals that area's
            // position. Any area of 0 or more also re-resolves the section from that area's
            // position.
            if (area == -10 || offset != doc.getPosition(area)) {
                if (area >= 0){
                    elem = doc.getSection(doc.getPosition(area));
                }

                if(pageNumberType==2){
                    if(areaType==1152921504606846976L){
                        elem = WpTextUtils.getPrimaryHeader(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }else if(areaType==2305843009213693952L){
                        elem = WpTextUtils.getPrimaryFooter(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }
                    confuse = true;
                }else if(pageNumberType == 0){
                    if (areaType == 1152921504606846976L) {
                        elem = WpTextUtils.getDirectHeader(doc, elem);
                        offset = elem.getStartOffset(doc);
                    } else if (areaType == 2305843009213693952L) {
                        elem = WpTextUtils.getDirectFooter(doc, elem);
                        offset = elem.getStartOffset(doc);
                    }
                    confuse = true;
                }else if(pageNumberType == 1){
                    if(areaType==1152921504606846976L){
                        elem = WpTextUtils.getSecondaryHeader(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }else if(areaType==2305843009213693952L){
                        elem = WpTextUtils.getSecondaryFooter(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }
                    confuse = true;
                }
            }
        }

        // confuse can be set even when the area type matched neither value. This check keeps the
        // caret from moving to an offset that was never redirected.
        if (confuse && (areaType == 1152921504606846976L
                || areaType== 2305843009213693952L)){
            control.getCaret().moveTo(offset);
        }
    }

    private void barAcceptTrack(STWord control, long start, long end, int revisionPolicy){
        actionBegin(control, 1023);
        control.stopViewEvent();
        control.initActiveCompoundEdit();

        WPDocument doc = (WPDocument)control.getDocument();

        //对工具栏进行接受修订之前，先对其需要记录的信息进行记录
        int sindex = doc.getPM2().addPosition(start ,false);
        int eindex = doc.getPM2().addPosition(end ,false);

        RevisionEditor revision = doc.getRevisionTracker();
        long count = end - start;
        // A policy of -1 means accept every revision in the range. Any other value is passed
        // through as the policy.
        if(revisionPolicy != -1){
            revision.applyRevisions(start, count, revisionPolicy);
        }
        else{
            revision.acceptRevisions(start ,count);
        }

        start = doc.getPM2().getPosition(sindex);
        end = doc.getPM2().getPosition(eindex);

        // Equal ends give a plain caret; otherwise start..end is selected.
        if (start == end) {
            control.getCaret().setDot(start);
        }
        else {
            control.getCaret().setDot(start);
            control.getCaret().moveDot(end);
        }

        control.startViewEvent();

        // Closes the action opened by actionBegin above. The view events stopped earlier are
        // restarted just before it.
        actionEnd(control, 15);

        long value = ControlUtil.getZoneType(start);
        if(value == 5 && ControlUtil.isTextComponent(control.getComponentType() )){
            EditableObject obj = TableHelper.findEditableObject(doc, start);
            EditorController mediator = control.getMediator();
            if (mediator == null || obj == null) {
                return;
            }
            obj.setActive( control.getMediator().getView(), true);
            mediator.synchronizeState(obj);
        }

        TableHelper.refreshSelection(control);
        control.fireUndoableEditUpdate("\u63a5\u53d7\u4fee\u8ba2");
        /**恢复其自己修改的positionManager*/
        doc.getPM2().removePosition(sindex);
        doc.getPM2().removePosition(eindex);

    }

    private void clearFormat(STWord control ,long[] range,SimpleAttributeSet as) {
        Document2 doc = (Document2)control.getDocument();
        if (range == null) {
            long pos = control.getCaret().getDot();
            Paragraph elem = doc.getParagraph(pos);

            if (elem == null) {
                return;
            }
            long start = elem.getStartOffset(doc);
            long end = elem.getEndOffset(doc);

            doc.setParagraphAttributes(start, end - start, as);
            // Leaf attributes skip the paragraph's last character unless the caret sits on it. For
            // a paragraph 10..20 with the caret at 12, the leaf length is 9; with the caret at 19,
            // it is 10.
            if (pos != end - 1) {
                end--;
            }
            doc.setLeafAttributes(start, end - start, as);
            return;
        }

        // Range layout: range[0] is the pair count, and pair i sits at range[2*i] and
        // range[2*i+1]; range[1] is never read. For example, {2, x, 10, 15, 30, 50} clears 10..15
        // and 30..50.
        int count = (int) range[0];
        for (int i = 1; i <= count; i++) {
            long start = range[2 * i];
            long end = range[2 * i + 1];
            Paragraph elem = doc.getParagraph(start);
            long sp = elem.getStartOffset(doc);
            long ep = elem.getEndOffset(doc);

            // A span that ends inside its paragraph sets paragraph attributes only when it covers
            // that paragraph. A span running past the paragraph end gets both kinds of attributes
            // over the span itself.
            if (end <= ep) {
                if(AttrApplier.coversParagraph(control, start, end)) {
                doc.setParagraphAttributes(sp, ep - sp, as);
                }
                doc.setLeafAttributes(start, end - start, as);
            } else {
                doc.setLeafAttributes(start, end - start, as);
                doc.setParagraphAttributes(start, end - start, as);
            }
        }
    }

    private void fileMargine(Document2 doc, float[] borders, Paragraph sec) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        AttributeSet2 as = sec.getAttributes();
        SimpleAttributeSet att = setInfoToAttr(sm, borders, as);

        long start = sec.getStartOffset(doc);
        long end = sec.getEndOffset(doc);
        doc.setSectionAttributes(start, end - start, att);

    }

    private void fileMargine( Document2 doc, float[] borders,
            List<Integer> list, int pageDirection) {

        AttributeSet2 sec;
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        for (int i = 0; i < list.size(); i++) {
            Paragraph sectionElement = doc.getSectionElement(0, list.get(i));
            sec = setInfoToAttr(sm, borders, (AttributeSet2) sectionElement
                    .getAttributes());

            SimpleAttributeSet temp = new SimpleAttributeSet(sec
                    .getAttributes(doc));

            short[] pape = sm.getSectionPaper(sec);
            short[] newPape = new short[pape.length];
            System.arraycopy(pape, 0, newPape, 0, pape.length);

            sm.setDirection(temp, pageDirection);

            long start = sectionElement.getStartOffset(doc);
            long end = sectionElement.getEndOffset(doc);
            doc.setSectionAttributes(start, end - start, sec);

        }
    }

    private void fileMargine(STWord control, float[] borders) {

        // Opens a compound edit so that the margin changes to all sections can be grouped into one
        // edit.
        control.initActiveCompoundEdit();

        Document2 doc = (Document2) control.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();

        // The caller's array is converted in place, so it holds pixel values after this call.
        for (int i = 0; i < borders.length; i++) {
            borders[i] = MeasureUtil.toPixels(borders[i], 1);
        }

        int count = doc.getSectionCount(0);
        for (int i = 0; i < count; i++) {
            Paragraph sec = doc.getSectionElement(0, i);
            AttributeSet2 as = sec.getAttributes();
            SimpleAttributeSet att = setInfoToAttr(sm, borders, as);

            long start = sec.getStartOffset(doc);
            long end = sec.getEndOffset(doc);
            doc.setSectionAttributes(start, end - start, att);

        }
        // The caret is refreshed after the section attributes change.
        control.getCaret().refresh(true);
    }
    /*---------------------------------------------针对textbox的操作---------------------------------------------------------------*/

    /**
     * 加粗
     */
    public static void fontBold_TextBox(EditableObject[] selectObjs,CellChange cs){
        if(selectObjs == null){
            return;
        }
        if(cs.getView().getEditMode() == 0){
            TextObject textObj = getFirstTextObject(selectObjs);
            if(textObj != null){
                EWord word = textObj.getEWord();
                long start = textObj.getStartOffset();
                Document2 doc = word.getDocument();
                // Toggles bold based on the first character of the first text object. If no text
                // object is found, nothing changes.
                boolean bold = !(doc.getAttributeStyleManager().isBold(doc.getLeaf(start)));
                fontBold_TextBox(selectObjs,cs,bold);
            }
        }
    }

    public static void fontBold_TextBox(EditableObject[] selectObjs,CellChange cs,
                                        boolean bold){
        // Edit mode 0 applies the attribute to the selected shapes as a whole. Mode 1 forwards it
        // to the active word control's ActionManager. Any other mode does nothing.
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                SimpleAttributeSet temp = new SimpleAttributeSet();
                sm.setBold(temp, bold);
                setTextBoxAttr(selectObjs,cs,temp,0,CommandLabels.FONT_BOLD);
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barBold(control, bold);
        }
    }
    /**
     * 颜色
     */
    public static void fontColor_TextBox(EditableObject[] shapes,CellChange cs,com.android.a.a.g color){
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            SimpleAttributeSet temp = new SimpleAttributeSet();
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                sm.setFontColor(temp, color);
                setTextBoxAttr(shapes,cs,temp,0,CommandLabels.FONT_COLOR);
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barFontColor(control, color);
        }
    }
    /**
     * 斜体
     */
    public static void fontItalic_TextBox(EditableObject[] shapes,CellChange cs,boolean italic){
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                SimpleAttributeSet temp = new SimpleAttributeSet();
                sm.setItalic(temp, italic);
                setTextBoxAttr(shapes,cs,temp,0,CommandLabels.FONT_ITALIC);
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barItalic(control, italic);
        }
    }
    /**
     * 字体
     */
    public static void fontName_TextBox(EditableObject shapes[],CellChange cs,String fontName){
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                SimpleAttributeSet temp = new SimpleAttributeSet();
                sm.setAsiaName(temp, fontName);
                sm.setLatinName(temp, fontName);
                setTextBoxAttr(shapes,cs,temp,0,CommandLabels.FONT_NAME);
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barFontName(control, fontName);
        }
    }
    /**
     * 字号
     */
    public static void fontSize_TextBox(EditableObject[] object,CellChange cs ,float fontSize){
        // Sizes outside 1..1638 are dropped before any mode check. Mode 0 rounds to the nearest
        // half, for example 10.3 gives 10.5; mode 1 passes the raw value.
        if (fontSize < 1 || fontSize > 1638) {
            return;
        }
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            STAttrStyleManager  sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                SimpleAttributeSet temp = new SimpleAttributeSet();
                float size = FormatUtil.roundToHalf(fontSize);
                sm.setFontSize(temp, size);
                sm.setFontSizeComplexText(temp, size);
                setTextBoxAttr(object,cs,temp,0,CommandLabels.FONT_SIZE);
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.setFontSize(control, fontSize);
        }

        // Runs for every in-range size, whatever the edit mode.
        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_SELECT, null});
    }
    /**
     * 删除线
     */
    public static void fontStrike_TextBox(EditableObject[] object,CellChange cs,boolean strik){
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            SimpleAttributeSet temp = new SimpleAttributeSet();
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            if(sm != null){
                sm.setStrikeType(temp, strik?1:0);
                setTextBoxAttr(object,cs,temp,0,"\u5220\u9664\u7ebf");
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.setStrike(control, strik);
        }
    }
    /**
     * 下划线
     */
    public static void fontUnderLine_TextBox(EditableObject[] object,CellChange cs){
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            TextObject textObj = getFirstTextObject(object);
            if(textObj != null){
                EWord word = textObj.getEWord();
                Document2 doc = word.getDocument();
                SimpleAttributeSet temp = new SimpleAttributeSet();
                STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
                if(sm != null){
                    Paragraph leaf = doc.getLeaf(textObj.getStartOffset());
                    Paragraph para = doc.getParagraph(textObj.getStartOffset());
                    int type = sm.getUnderlineType(leaf.getAttributes(),para.getAttributes());
                    // Toggles underline type 2. Setting it also clears the underline color; any
                    // other current type, including 0, becomes 2.
                    if(type != 2){
                        sm.setUnderlineType(temp, 2);
                        sm.setUnderlineColor(temp, null);
                    }else{
                        sm.setUnderlineType(temp, 0);
                    }
                    setTextBoxAttr(object,cs,temp,0,CommandLabels.FONT_UNDERLINE);
                }
            }
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barUnderLine(control);
        }
    }
    /**
     * 修改行间距
     */
    public static void lineSpace_TextBox(EditableObject[] object,CellChange cs, float spaceValue) {
        int mode = cs.getView().getEditMode();
        if(mode == 0){
            SimpleAttributeSet temp = new SimpleAttributeSet();
            STAttrStyleManager sm = ControlUtil.getStyleManager(cs);
            // Exact comparisons: 1.0, 1.5 and 2.0 map to types 0, 1 and 2. Any other value uses
            // type 5 with the value stored explicitly, for example 1.2 gives type 5 with value
            // 1.2.
            if (spaceValue == 1.0F) {
                sm.setParaLineSpaceType(temp, 0);
            } else if (spaceValue == 1.5) {
                sm.setParaLineSpaceType(temp, 1);
            } else if (spaceValue == 2.0F) {
                sm.setParaLineSpaceType(temp, 2);
            } else {
                sm.setParaLineSpaceType(temp, 5);
                sm.setParaLineSpaceValue(temp, spaceValue);
            }
            // Type 1 here, where the font setters pass 0, because line spacing is a paragraph
            // attribute.
            setTextBoxAttr(object,cs,temp,1,CommandLabels.PARAGRAPH_SPACE);
        }else if(mode == 1){
            STWord control = TableHelper.getActiveWord();
            if(control == null)
                return;
            ActionManager ac = (ActionManager)control.getActionManager();
            ac.barLineSpace(control, spaceValue);
        }
    }

    private static TextObject getFirstTextObject(EditableObject[] shapes){
        EditableObject[] objects = null;
        // A single non-compound shape of type 21 is searched through its children. A single group
        // is searched through its members, or through its expanded groups when it has no member
        // array. Anything else is searched as expanded groups. The first text editor found is
        // returned, or null if there is none; shapes must not be null.
        if(shapes.length == 1 && shapes[0] != null && !shapes[0].isCompound() && shapes[0].getShapeType() == 21){
            objects = shapes[0].getChildren();
        }else if(shapes.length == 1 && shapes[0] != null && shapes[0].isGroup()){
            objects = ((GroupShape2)shapes[0]).getMembers();
            if(objects == null){
                objects = ShapeUtils.expandGroups(shapes);
            }
        }else{
            objects = ShapeUtils.expandGroups(shapes);
        }
        for(int i=0;i<objects.length;i++){
            SolidObjectEditor editor = objects[i].getEditor();
            if(editor instanceof TextObject){
                return (TextObject)editor;
            }
        }
        return null;
    }

    public static SheetObject insertSSTable(STWord control,int row,int column) {
        long start = control.getSelectionStart();
        ViewController view = ((WPShapeMediator)control.getMediator()).getView();
        EditableObject[] editableObjects = ((WPShapeMediator)control.getMediator()).getSelectedObjects();
        // The first selected object is deactivated and the mediator state is cleared before the
        // insert check.
        if(editableObjects != null && editableObjects.length > 0){
            editableObjects[0].setActive(view, false);
            ((WPShapeMediator)control.getMediator()).synchronizeState((EditableObject[])null);
        }
        if (!control.checkInsert(start, 0)) {
            return null;
        }

        Document2 doc = (Document2)control.getDocument();
        long zone = WpTextUtils.getZone(start);
        // Outside zone 5L << 60, a single selected text object is put into editing and its start
        // offset becomes the insert point.
        if(zone != 5764607523034234880L){
            EditableObject[] objs = ShapeUtils.filterEditable(editableObjects);
            if(objs != null && objs.length == 1){
                SolidObjectEditor object = objs[0].getEditor();
                if(object != null && object instanceof TextObject){
                    TextObject textObj = (TextObject)object;
                    if(!textObj.isEditing()){
                        view.beginEdit(objs[0]);
                    }
                    start = textObj.getStartOffset();
                }
            }
        }
        if(AttrApplier.hasTables(doc) && FTControlUtil.isInFormulaCell(control,start)){
            // A non-zero dialog result cancels the insert and returns null. Otherwise the formula
            // cell is cleared before the table goes in.
            if (MessageDialog.showOnUiThread("w50949") != 0) {
                return null;
            }
            control.getTableManager().getTableActionManager().clearFormulaCell(start,doc);
        }

        EmbedTable sstable = new EmbedTable(doc.getAuxSheet().getWorkbook(), row, column,control.getZoom());
        WorkTableHandler wtHandler = (WorkTableHandler)doc.getHandler(20);

        wtHandler.insertWorkTable(sstable, doc, start);
        // The caret lands one position past the insert point.
        control.getCaret().setDot(start+1);
        if(view.getEditObject() != null){
            view.getEditObject().setActive(view, true);
        }
        return sstable;
    }

    /**
     * 批注中不计入的字符：空格、标点等，数字和各种文字字母除外
     */
    public static boolean isCommentIgnoreChar(char c) {
        // Spaces are ignored, while ASCII and fullwidth digits always count. Any other character
        // is ignored when it falls outside the listed letter ranges; for example 'A' counts and
        // '!' is ignored.
        if (c == ' ') {
            return true;
        }
        if (c >= '0' && c <= '9' || c >= '\uff10' && c <= '\uff19') {
            return false;
        }
        return c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c < '\u00c0' || c > '\u02a8' && c < '\u0388'
                || c > '\u0481' && c < '\u0492' || c > '\u04f9' && c < '\u06cd' || c > '\u0651' && c < '\u0901'
                || c > '\u1ef3' && c < '\u3041' || c > '\u30f6' && c < '\u4e00' || c > '\ue864' && c < '\uf92c'
                || c > '\ufa29' && c < '\ufb00' || c > '\ufb04' && c < '\uff21' || c > '\uff3a' && c < '\uff41'
                || c > '\uff5a';
    }

    private SimpleAttributeSet leftIndent(STWord control, long start,
                                         long end, boolean isThumb, boolean isUp) {
        return WordViewUtil.setLeftIndent(control, start, end, isThumb, isUp);
    }

    private void formatWatermark(STWord control,String text){
        Vector watermarkInfo = new Vector(5);
        // Watermark info layout for this form: slot 0 is 1, slot 1 is the text, slot 2 is 100, and
        // slots 3 and 4 are flags.
        watermarkInfo.add(0, new Integer(1));
        watermarkInfo.add(1, text);
        watermarkInfo.add(2, new Integer(100));
        watermarkInfo.add(3, new Boolean(true));
        watermarkInfo.add(4, new Boolean(false));
        formatWatermark(control,watermarkInfo);
    }


    private void formatWatermark(STWord control,String text,com.android.a.a.g c,int fontZoom){
        Vector watermarkInfo = new Vector(8);
        watermarkInfo.add(0, new Integer(2));
        // Text is cut to at most 60 characters before it is measured.
        if(text.length() > 60){
            text = text.substring(0, 60);
        }
        watermarkInfo.add(1, text);
        watermarkInfo.add(2, "\u5b8b\u4f53");
        watermarkInfo.add(3, c);
        watermarkInfo.add(4, new Boolean(true));
        watermarkInfo.add(5, new Boolean(true));

        // A zoom of 0 or less selects automatic sizing, which is flagged in slot 6. The text is
        // measured at 12 pt and scaled to the page width. For example, a page width of 600 and a
        // width of 80 give 600 * 12 / 80 = 90.
        if(fontZoom <= 0){
            watermarkInfo.add(6, new Boolean(true));
            EWord w = (EWord)control;
            float pageWidth = w.getPageWidth();
            int strWidth = FontCache.getFontMetrics(FontCache.getFont("\u5b8b\u4f53", 0, 12.0F)).stringWidth(text);
            // Float division: a width of 0 yields infinity, which casts to Integer.MAX_VALUE and
            // is then capped below.
            fontZoom = (int)(pageWidth * 12.0F / strWidth);
            if(fontZoom > 150){
                // Any computed zoom over 150 becomes 145.
                fontZoom = 150 - 5;
            }
        }else{
            watermarkInfo.add(6, new Boolean(false));
        }
        watermarkInfo.add(7, new Integer(fontZoom));
        formatWatermark(control,watermarkInfo);
    }

    private boolean needAdjustLayer(byte type){
        // Only types 4 and 6 need a layer adjustment.
        if(type == 6 || type == 4){
            return true;
        }
        return false;
    }

}
