package app.wp.control;
import emo.table.model.TableStructureEditor;
import emo.wp.model.FloatView;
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
import android.view.View;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.table.state.TableCellEditor;
import emo.i.i.layout.ViewBounds;
import app.ui.widget.ViewState;
import emo.layout.ColorHelper;
import emo.edit.texttool.TextToolOptions;
import emo.graphics.ShapeSelectionEvent;
import emo.interfacekit.table.TableBorderHelper;

import emo.interfacekit.table.TableUtils2;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.model.TextRangeElement;
import emo.table.util.TableCellUtil;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.view.FTView;
import emo.table.view.TableViewFactory;
import emo.wp.funcs.documentkit.DocKitHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import app.shape.edit.LayoutHelper;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.WordLayoutContext;
import emo.system.link.paste.PasteLinkUtil;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.settings.TableSorter;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.AttributeTextBuilder;
import emo.ss.autoshape.SheetDrawView;
import emo.commonkit.ShapeUtils2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.Edit;
import app.table.model.ElementContainer;
import app.table.action.TextEditor;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.LayoutContext;
import app.shape.edit.AnchorTool;
import app.shape.edit.CanvasLayout;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.layout.Balloon;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.commonkit.link.FileLink;
import app.table.action.EditorControl;
import emo.i.i.layout.RootView;
import emo.e.layout.ColumnSpacing;
import emo.main.SystemConfig;
import emo.resource.format.WatermarkStrings;

import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.ui.widget.BookmarkInfo;
import app.ui.widget.ParagraphFormat;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.find.FindHandler;
import emo.wp.layout.DocumentView;
import emo.wp.model.SheetNode;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;

import emo.commonkit.font.FontGraphics;
import emo.commonkit.image.ImageToFile;
import emo.style.PictureObject;
import app.doors.AttributeTable;
import app.ui.widget.PositionCache;
import emo.g.style.CharAttrs;
import emo.drawing.shape.ShapeObject;
import emo.shape.TextArtShape;
import emo.interfacekit.table.TableBorderHelper;
import emo.main.ApplicationPane;
import emo.simpletext.model.ElementCursor;
import emo.system.ErrorLog;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import java.util.Arrays;
import android.util.Log;
import app.table.model.RowElement;
import app.table.view.node.TableView;
import emo.commonkit.ChartUtils;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.style.TableDefaults;
import emo.table.model.TableModelOps;
import emo.table.model.TableEditUtil;
import emo.table.util.TableCellUtil;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.layout.FloatTableView;
import java.util.ArrayList;
import android.view.MotionEvent;
import com.syrotro.office.base.R;
import emo.commonkit.link.LinkHandler;
import emo.resource.content.ContentStrings;
import emo.resource.error.SelectionStrings;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.list.WListHandler;
import com.android.a.a.ac;
import emo.layout.TextUtils2;
import app.shape.edit.ShapeLayoutAction;
import emo.table.model.undo.ColumnWidthEdit;
import emo.wp.layout.BlockView;
import emo.i.i.layout.LayoutView;
import app.ui.widget.FormatAttributes;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import emo.elbow.AdjustableShape;

import emo.table.util.CellLayoutState;
import emo.wp.funcs.wpshape.WPShapeUndoEdit;
import emo.wp.layout.NodeFactory;
import emo.wp.model.AuxSheetUtil;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import emo.chart.attr.ChartObject;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.style.BorderStyle;
import app.ui.widget.ZoomLevels;
import emo.table.model.undo.OffsetsEdit;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.control.AttrLibrary;

public class ActionManager extends emo.wp.control.TrackObject { // choice: TrackObject read as the piece of this class that holds its delete/zoom/write-state members (it calls delete(5 args) and setStrike here; barUnderLine(6 args) here calls it)
    public static int POPTYPE_WP_SELECT = 2;
    static boolean isUpOrDownKey = false;
    private boolean isNeedUpdateForDelete = false;

    public CommentRange mCommentRange = null;

    private long offset;
    private SparseArray<EmbedTable> embedTables = new SparseArray<>();

    /**
     * 按页码类型把光标移到对应的页眉或页脚中
     */
    // choice: page number type 2/1/0 is read as the header/footer kind 2/1/0 that WpTextUtils.getHeaderElementAt/AtStart/AtEnd and getFooterElementAtStart/AtMid/AtEnd look up
    private void adjustDotForPagenumber(STWord control, CharFormat cf, long offset, int area, int pageNumberType) {
        Document2 doc = (Document2) control.getDocument();
        Paragraph elem = null;
        boolean confuse = false;
        long macroValue = offset;
        // The value 5764607523034234880L is 5L << 60. For offsets in that zone, the section is
        // looked up from the offset of the object being edited, if there is one, rather than from
        // the raw offset.
        if (WpTextUtils.getAreaMask(offset) == 5764607523034234880L) {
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
                elem = WpTextUtils.getHeaderElementAt(doc,elem);
                offset = elem.getStartOffset(doc);
            }else if(areaType==2305843009213693952L){
                elem = WpTextUtils.getFooterElementAtStart(doc,elem);
                offset = elem.getStartOffset(doc);
            }
            confuse = true;
            control.getMediator().deSelectAll();
        } else if (pageNumberType == 2 && cf != null && cf.isEnabled()){
            if(areaType==1152921504606846976L){
                elem = WpTextUtils.getHeaderElementAtStart(doc,elem);
                offset = elem.getStartOffset(doc);
            }else if(areaType==2305843009213693952L){
                elem = WpTextUtils.getFooterElementAtMid(doc,elem);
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
                        elem = WpTextUtils.getHeaderElementAt(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }else if(areaType==2305843009213693952L){
                        elem = WpTextUtils.getFooterElementAtStart(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }
                    confuse = true;
                }else if(pageNumberType == 0){
                    if (areaType == 1152921504606846976L) {
                        elem = WpTextUtils.getHeaderElementAtEnd(doc, elem);
                        offset = elem.getStartOffset(doc);
                    } else if (areaType == 2305843009213693952L) {
                        elem = WpTextUtils.getFooterElementAtEnd(doc, elem);
                        offset = elem.getStartOffset(doc);
                    }
                    confuse = true;
                }else if(pageNumberType == 1){
                    if(areaType==1152921504606846976L){
                        elem = WpTextUtils.getHeaderElementAtStart(doc,elem);
                        offset = elem.getStartOffset(doc);
                    }else if(areaType==2305843009213693952L){
                        elem = WpTextUtils.getFooterElementAtMid(doc,elem);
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
        int sindex = doc.getPM2().storeValue(start ,false);
        int eindex = doc.getPM2().storeValue(end ,false);

        RevisionEditor revision = doc.getRevisionEditor();
        long count = end - start;
        // A policy of -1 means accept every revision in the range. Any other value is passed
        // through as the policy.
        if(revisionPolicy != -1){
            revision.applyRevisions(start, count, revisionPolicy);
        }
        else{
            revision.acceptRevisions(start ,count);
        }

        start = doc.getPM2().getValue(sindex);
        end = doc.getPM2().getValue(eindex);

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

        long value = ControlUtil.getAreaType(start);
        if(value == 5 && ControlUtil.isTextComponent(control.getComponentType() )){
            EditableObject obj = TableHelper.findObjectByIndex(doc, start);
            EditorController mediator = control.getMediator();
            if (mediator == null || obj == null) {
                return;
            }
            obj.setActive( control.getMediator().getView(), true);
            mediator.synchronizeState(obj);
        }

        TableHelper.refreshSelectionState(control);
        control.fireUndoableEditUpdate("\u63a5\u53d7\u4fee\u8ba2");
        /**恢复其自己修改的positionManager*/
        doc.getPM2().removeValue(sindex);
        doc.getPM2().removeValue(eindex);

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

        // The caller's array (centimetres) is converted in place, so it holds points after this call.
        for (int i = 0; i < borders.length; i++) {
            borders[i] = MeasureUtil.toPoints(borders[i], 1);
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
                EWord word = (EWord) textObj.getEWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
                EWord word = (EWord) textObj.getEWord();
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
            STWord control = TableHelper.getCurrentWord();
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
            STWord control = TableHelper.getCurrentWord();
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
        if(shapes.length == 1 && shapes[0] != null && !shapes[0].isGroup() && shapes[0].getType() == 21){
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
        long zone = WpTextUtils.getAreaMask(start);
        // Outside zone 5L << 60, a single selected text object is put into editing and its start
        // offset becomes the insert point.
        if(zone != 5764607523034234880L){
            EditableObject[] objs = ShapeUtils.getEditableObjects(editableObjects);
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
            control.getTableManager().getTableActionManager().updateTableCell(start,doc);
        }

        EmbedTable sstable = new EmbedTable(doc.getAuxSheet().getOwner(), row, column,control.getZoom());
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
            int strWidth = FontCache.getFontMetrics(FontCache.getFontByName("\u5b8b\u4f53", 0, 12.0F)).stringWidth(text);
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

    /**
     * Applies paragraph alignment in one of two ways, chosen by the view's edit mode. Mode 0
     * changes whole selected text boxes, mode 1 changes the word being edited, and any other mode
     * does nothing.
     */
    public static void paraAlign_TextBox(EditableObject[] editObjs, CellChange ctrl, int alignment) {
        int editMode = ctrl.getView().getEditMode();
        // The alignment is written into a fresh attribute set and applied to every object with
        // operation type 1, under the paragraph-alignment undo label. Nothing is applied when no
        // style manager is found.
        if (editMode == 0) {
            SimpleAttributeSet textAttrs = new SimpleAttributeSet();
            STAttrStyleManager sm = ControlUtil.getStyleManager(ctrl);
            if (sm != null) {
                sm.setParaAlignType(textAttrs, alignment);
                ActionManager.setTextBoxAttr(editObjs, ctrl, textAttrs, 1, CommandLabels.PARAGRAPH_ALIGNMENT);
            }
        } else if (editMode == 1) {
            // With no current word there is nothing to align.
            STWord word = TableHelper.getCurrentWord();
            if (word == null) {
                return;
            }
            // The word's action manager must be an ActionManager, or the cast throws.
            ActionManager m = (ActionManager) word.getActionManager();
            m.barAlignment(word, alignment);
        }
    }

    private void performSetCellBorderAttr(ViewState viewState, STWord word) {
        // setBorderData compares the requested state with the current border and marks flags on
        // viewState before applyBorder reads it, so it must run first.
        ViewState oldState = TableBorderHelper.getSelectionAttributes(word);
        setBorderData(oldState, viewState);
        TableCellUtil.applyCellStyle(viewState, TableBorderHelper.expandSelectedRows(word, false),
                TableUtils.findTableAtOffset(word.getCaret().getOffset(), word.getDocument()), word);
    }

    private SimpleAttributeSet rightIndent(STWord word, long start, long end, boolean barOp, boolean isEndEdit) {

        return WordViewUtil.setRightIndent(word, start, end, barOp, isEndEdit);
    }

    /**
     * Marks on newState each border property that differs from oldState. Only newState's flags are
     * set, except the mode, which is copied into oldState.
     */
    private void setBorderData(ViewState oldState, ViewState newState) {
        if (oldState.getMode() != newState.getMode()) {
            newState.setReady(true);
        }
        oldState.setMode(newState.getMode());

        if (oldState.getStateIdValue() != newState.getStateIdValue()) {
            newState.setLoaded(true);
        }

        if (oldState.isFocused() != newState.isFocused()) {
            // When the side toggles on a loaded state whose id is 0, its start index is reset to
            // -1.
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setStartIndex(-1);
                newState.setCompactFlag(true);
            }
            newState.setCount(true);
        }

        // A colour counts as changed when oldState is flagged, when the old value is non-null and
        // not equal to the new one, or when only the new value is non-null. This order keeps
        // equals() from being called on null.
        if (oldState.isFlagged()) {
            newState.setCached(true);
        } else if (oldState.getStartColorRefValue() != null) {
            if (!oldState.getStartColorRefValue().equals(newState.getStartColorRefValue())) {
                newState.setCached(true);
            }
        } else {
            if (newState.getStartColorRefValue() != null) {
                newState.setCached(true);
            }
        }

        // In modes above 1 with state id 1 or 3, the new start index is passed through
        // flipPairedCode before it is compared with the old raw value.
        int startIndex1 = newState.getStartIndexRaw();
        if (newState.getMode() > 1) {
            if (newState.getStateIdValue() == 1 ||
                    newState.getStateIdValue() == 3) {
                startIndex1 = FontSizeUtil.getPairedCode(startIndex1);
            }
        }
        if (oldState.getStartIndexRaw() != startIndex1) {
            newState.setCompactFlag(true);
        }

        if (oldState.getStartScale() != newState.getStartScale()) {
            newState.setHovered(true);
        }

        if (1 == newState.getMode()) {
            oldState.isInset();
            newState.isInset();
        }
        newState.setCompactFlag(true);

        if (oldState.isBoldFlag() != newState.isBoldFlag()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setStartIndexFlag(-1);
                newState.setExpanded(true);
            }
            newState.setStroked(true);
        }

        if (oldState.isBolded()) {
            newState.setSpinning(true);
        } else if (oldState.getStartColor() != null) {
            if (!oldState.getStartColor().equals(newState.getStartColor())) {
                newState.setSpinning(true);
            }
        } else {
            if (newState.getStartColor() != null) {
                newState.setSpinning(true);
            }
        }

        if (oldState.getStartIndexValue() != newState.getStartIndexValue()) {
            newState.setExpanded(true);
        }

        if (oldState.getTopScale() != newState.getTopScale()) {
            newState.setMuted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isInverted();
            newState.isInverted();
        }
        newState.setExpanded(true);

        if (oldState.isVisibleOnly() != newState.isVisibleOnly()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setSecondIndex(-1);
                newState.setSharp(true);
            }
            newState.setHidden(true);
        }

        if (oldState.isHighlighted()) {
            newState.setLeftFlag(true);
        } else if (oldState.getOutlineRefValue() != null) {
            if (!oldState.getOutlineRefValue().equals(newState.getOutlineRefValue())) {
                newState.setLeftFlag(true);
            }
        } else {
            if (newState.getOutlineRefValue() != null) {
                newState.setLeftFlag(true);
            }

        }

        if (oldState.getPrimaryIndexValue() != newState.getPrimaryIndexValue()) {
            newState.setSharp(true);
        }

        if (oldState.getMiddleScaleValue() != newState.getMiddleScaleValue()) {
            newState.setInverted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isSelected();
            newState.isSelected();

        }
        newState.setSharp(true);

        if (oldState.isSunken() != newState.isSunken()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setEndIndex(-1);
                newState.setLocked(true);
            }
            newState.setLayered(true);
        }

        if (oldState.isPrimaryFlag()) {
            newState.setMarked(true);
        } else if (oldState.getSecondaryColor() != null) {
            if (!oldState.getSecondaryColor().equals(newState.getSecondaryColor())) {
                newState.setMarked(true);
            }

        } else {
            if (newState.getSecondaryColor() != null) {
                newState.setMarked(true);
            }
        }

        // The index gets the same flip as the start index before it is compared.
        int indexValue = newState.getIndex();
        if (newState.getMode() > 1) {
            if (newState.getStateIdValue() == 1 ||
                    newState.getStateIdValue() == 3) {
                indexValue = FontSizeUtil.getPairedCode(indexValue);
            }
        }
        if (oldState.getIndex() != indexValue) {
            newState.setLocked(true);
        }

        if (oldState.getMiddleScale() != newState.getMiddleScale()) { // choice: right width (first commit getStartLevel; side pairs: right width = getMiddleScale, flag setDotted)
            newState.setDotted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isFilled();
            newState.isFilled();
        }
        newState.setLocked(true);

        // The properties below are compared only when at least one of these four states holds on
        // newState.
        if (newState.isPrimaryHeld() || newState.isHoverOn() || newState.isTypedFlag() || newState.isIdle()) {

            if (oldState.isHeld() != newState.isHeld()) {
                newState.setFaded(true);
            }

            if (newState.isShown()) {
                newState.setBlurred(true);
            } else if (oldState.getPrimaryStyleRef() != null) {
                if (!oldState.getPrimaryStyleRef().equals(newState.getPrimaryStyleRef())) {
                    newState.setBlurred(true);
                }

            } else {
                if (newState.getPrimaryStyleRef() != null) {
                    newState.setBlurred(true);
                }
            }

            if (oldState.getPrimaryIndex() != newState.getPrimaryIndex()) {
                newState.setLit(true);
            }

            if (oldState.getPrimaryWeight() != newState.getPrimaryWeight()) {
                newState.setTinted(true);
            }

            newState.setLit(true);

            if (oldState.isPending() != newState.isPending()) {
                newState.setFramed(true);
            }

            if (newState.isSpecial()) {
                newState.setFocusedFlag(true);
            } else if (oldState.getEndColor() != null) {
                if (!oldState.getEndColor().equals(newState.getEndColor())) {
                    newState.setFocusedFlag(true);
                }
            } else {
                if (newState.getEndColor() != null) {
                    newState.setFocusedFlag(true);
                }
            }

            if (oldState.getEndStyle() != newState.getEndStyle()) {
                newState.setShaded(true);
            }

            if (oldState.getEndWeight() != newState.getEndWeight()) {
                newState.setGlowing(true);
            }

            newState.setShaded(true);

            if (oldState.isSolid() != newState.isSolid()) {
                newState.setUnderlined(true);
            }

            if (newState.isFlaggedState()) {
                newState.setDashed(true);
            } else if (oldState.getSecondaryStyle() != null) {
                if (!oldState.getSecondaryStyle().equals(newState.getSecondaryStyle())) {
                    newState.setDashed(true);
                }
            } else {
                if (newState.getSecondaryStyle() != null) {
                    newState.setDashed(true);
                }
            }

            if (oldState.getPrimaryId() != newState.getPrimaryId()) {
                newState.setShownFlag(true);
            }

            if (oldState.getPrimaryScale() != newState.getPrimaryScale()) {
                newState.setCrossed(true);
            }

            newState.setShownFlag(true);

            if (oldState.isOutlineShown() != newState.isOutlineShown()) {
                newState.setClipped(true);
            }

            if (newState.isClipped()) {
                newState.setVisibleFlag(true);
            } else if (oldState.getOutlineColor() != null) {
                if (!oldState.getOutlineColor().equals(newState.getOutlineColor())) {
                    newState.setVisibleFlag(true);
                }
            } else {
                if (newState.getOutlineColor() != null) {
                    newState.setVisibleFlag(true);
                }
            }

            if (oldState.getOutlineStyle() != newState.getOutlineStyle()) {
                newState.setFilled(true);
            }

            if (oldState.getOutlineWeight() != newState.getOutlineWeight()) {
                newState.setBold(true);
            }

            newState.setFilled(true);
        }
    }

    // The numeric codes passed to TableAttrEdit identify which table attribute an undo entry restores.
    private void setFTWrap(STWord doc, TableModel ft) {
        Document2 document = doc.getDocument();

        TableAttributes tableAttr = ft.getTableAttr();
        if (!ft.isSurrounded()) {
            tableAttr.setMerged(true); // choice: 203/11, the flag isSurrounded reads (as TableModelOps.applyCellMove pairs setMerged with setNeedRaoPai)

            // The wrap flag stored in the element's attributes is recorded before setNeedRaoPai
            // overwrites it, so the undo entry keeps the old value.
            if (document.getUndoFlag()) {
                AttributeSet2 oldSet = ((TextRangeElement) ft.getElement()).getAttributes();
                boolean isRaoPai = document.getAttributeStyleManager().isNeedRaoPai(oldSet);
                ShapeInsertEdit se = new ShapeInsertEdit(document, ft, (TextRangeElement) ft.getElement(), isRaoPai, true);
                document.fireUndoableEditUpdate(se);
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(set, true);
            ((TextRangeElement) ft.getElement()).applyAttributes(set, document.getAuxSheet());
            if (document.getUndoFlag()) {
                // Each property follows the same pattern. When undo is on and the value will
                // change, an edit holding the old value is fired before the setter runs, so undo
                // can restore it. A value that already equals the default gets no entry.
                if (ft.getHorAlignTo() != 2) {
                    TableAttrEdit e16 = new TableAttrEdit(ft, ft.getHorAlignTo(), 16298);
                    document.fireUndoableEditUpdate(e16);
                }
            }
            ft.setHorAlignTo((byte) 2);

            // A horizontal alignment of 0 maps to 0 and 1 maps to 1; every other value maps to 2.
            int reType = tableAttr.getAlign();
            byte type = reType == 0
                    ? (byte) 0
                    : (reType == 1
                    ? (byte) 1
                    : (byte) 2);
            if (document.getUndoFlag()) {
                if (ft.getHorAlignType() != type) {
                    TableAttrEdit e15 = new TableAttrEdit(ft, ft.getHorAlignType(), 16297);
                    document.fireUndoableEditUpdate(e15);
                }
            }
            ft.setHorAlignType(type);

            if (document.getUndoFlag()) {
                if (ft.getVerAlignTo() != 2) {
                    TableAttrEdit e18 = new TableAttrEdit(ft, ft.getVerAlignTo(), 16300);
                    document.fireUndoableEditUpdate(e18);
                }
            }
            ft.setVerAlignTo((byte) 2);
            FTView pView = (FTView) TableUtils2.getTablePartView(doc, ft.getStartOffset());
            // The page Y below comes from the bounds of the host view's parent, not from the part
            // view found at the table's start.
            FTView view = (FTView) pView.getStrategy().getMasterView();

            ViewBounds rec = TableViewFactory.getAbsoluteBounds(view.getParent());
            if (document.getUndoFlag()) {
                if (ft.getPageX() != 0) {
                    TableAttrEdit e = new TableAttrEdit(ft, ft.getPageX(), 100003);
                    document.fireUndoableEditUpdate(e);
                }
            }
            ft.setPageX(0);

            if (document.getUndoFlag()) {
                if (ft.getVerAlignType() != -1) {
                    TableAttrEdit e17 = new TableAttrEdit(ft, ft.getVerAlignType(), 16299);
                    document.fireUndoableEditUpdate(e17);
                }
            }
            ft.setVerAlignType((byte) -1);

            if (document.getUndoFlag()) {
                if (ft.getY() != 0) {
                    TableAttrEdit e13 = new TableAttrEdit(ft, ft.getY(), 16296);
                    document.fireUndoableEditUpdate(e13);
                }
            }
            // Y is zeroed before the page Y is computed, so the page Y ends up equal to
            // rec.getY().
            ft.setY(0);

            float y = (float) (ft.getY() + rec.getY());
            if (document.getUndoFlag()) {
                if (ft.getPageY() != y) {
                    TableAttrEdit e14 = new TableAttrEdit(ft, ft.getPageY(), 100004);
                    document.fireUndoableEditUpdate(e14);
                }
            }
            ft.setPageY(ft.getY() + rec.getY());

            if (document.getUndoFlag()) {
                if (!ft.isMovedByText()) {
                    TableAttrEdit e12 = new TableAttrEdit(ft, ft.isMovedByText(), 16301);
                    document.fireUndoableEditUpdate(e12);
                }
            }
            ft.setAllowOverlap(false);

            if (document.getUndoFlag()) {
                if (ft.getLevelUp() != 0) {
                    TableAttrEdit tae0 = new TableAttrEdit(ft, ft.getLevelUp(), 16307);
                    document.fireUndoableEditUpdate(tae0);
                }
            }
            ft.setLevelUp(0);

            if (document.getUndoFlag()) {
                if (ft.getLevelDown() != 0) {
                    TableAttrEdit e3 = new TableAttrEdit(ft, ft.getLevelDown(), 16308);
                    document.fireUndoableEditUpdate(e3);
                }
            }
            ft.setLevelDown(0);

            if (document.getUndoFlag()) {
                // The left and right levels default to 12, while the up and down levels default to
                // 0.
                if (ft.getLevelRight() != 12) {
                    TableAttrEdit e5 = new TableAttrEdit(ft, ft.getLevelRight(), 16310);
                    document.fireUndoableEditUpdate(e5);
                }
            }
            ft.setLevelRight(12);

            if (document.getUndoFlag()) {
                if (ft.getLevelLeft() != 12) {
                    TableAttrEdit e4 = new TableAttrEdit(ft, ft.getLevelLeft(), 16309);
                    document.fireUndoableEditUpdate(e4);
                }
            }
            ft.setLevelLeft(12);

            if (document.getUndoFlag()) {
                if (ft.getPositionID() != ft.getDocument().createPosition(ft.getStartOffset(), false)) {
                    TableAttrEdit e10 = new TableAttrEdit(ft, ft.getPositionID(), 16311);
                    document.fireUndoableEditUpdate(e10);
                }
            }
            ft.setPositionID(ft.getDocument().createPosition(ft.getStartOffset(), false));

            if (document.getUndoFlag()) {
                if (ft.getWrapTextType() != 0) {
                    TableAttrEdit e6 = new TableAttrEdit(ft, ft.getWrapTextType(), 16306);
                    document.fireUndoableEditUpdate(e6);
                }
            }
            ft.setWrapTextType((byte) 0);

            if (document.getUndoFlag()) {
                if (ft.getLayoutType() != 0) {
                    TableAttrEdit e7 = new TableAttrEdit(ft, ft.getLayoutType(), 16305);
                    document.fireUndoableEditUpdate(e7);
                }
            }
            ft.setLayoutType((byte) 0);

            if (document.getUndoFlag()) {
                if (ft.getCoordinateState() != 1) {
                    TableAttrEdit fte = new TableAttrEdit(ft, ft.getCoordinateState(), 100005);
                    document.fireUndoableEditUpdate(fte);
                }
            }
            ft.setCoordinateState((byte) 1);
        }
    }

    /**
     * Sets the vertical spacing (up and down) and the horizontal spacing (left and right) of the
     * table in the suited range. Nothing happens when the range holds no table.
     */
    private void setFTWrapLevel(STWord word, float levelY, float levelX) {
        Document2 document = word.getDocument();
        long[] selectedOffset = FTControlUtil.getSuitedRange(word);
        long startOffset = selectedOffset[0];
        long endOffset = selectedOffset[selectedOffset.length - 1];
        TableModel ft = TableUtils.findTableForRange(document, selectedOffset);
        if (ft == null)
            return;
        // View events stay stopped and edits are grouped in one compound edit, so every change,
        // including those made by setFTWrap, is undone as a single table-properties step.
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        // setFTWrap resets the levels to 0 and 12, and the requested values below then overwrite
        // them.
        if (!ft.isSurrounded()) {
            setFTWrap(word, ft);
        }
        // Levels are compared as floats, so only an exact match skips the update and its undo
        // entry.
        if (ft.getLevelUp() != levelY) {
            if (document.getUndoFlag()) {
                TableAttrEdit e0 = new TableAttrEdit(ft, ft.getLevelUp(), 16307);
                document.fireUndoableEditUpdate(e0);
            }
            ft.setLevelUp(levelY);
        }
        if (ft.getLevelDown() != levelY) {
            if (document.getUndoFlag()) {
                TableAttrEdit e3 = new TableAttrEdit(ft, ft.getLevelDown(), 16308);
                document.fireUndoableEditUpdate(e3);
            }
            ft.setLevelDown(levelY);
        }
        if (ft.getLevelLeft() != levelX) {
            if (document.getUndoFlag()) {
                TableAttrEdit e4 = new TableAttrEdit(ft, ft.getLevelLeft(), 16309);
                document.fireUndoableEditUpdate(e4);
            }
            ft.setLevelLeft(levelX);
        }
        if (ft.getLevelRight() != levelX) {
            if (document.getUndoFlag()) {
                TableAttrEdit e5 = new TableAttrEdit(ft, ft.getLevelRight(), 16310);
                document.fireUndoableEditUpdate(e5);
            }
            ft.setLevelRight(levelX);
        }
        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        word.startViewEvent();
        // Operation type 15 includes bit 8, so actionEnd also resets the input attributes.
        actionEnd(word, 15);
    }

    /**
     * Builds an attribute set that holds only the section's paper size and margins with the given
     * values. marginArr needs at least six entries, in this order: width, height, top, bottom,
     * left, right.
     */
    private SimpleAttributeSet setInfoToAttr(STAttrStyleManager manager, float[] marginArr, AttributeSet2 aSet) {
        short[] margin = manager.getSectionMargin(aSet);
        short[] paperSize = manager.getSectionPaper(aSet);
        short[] marginT = new short[margin.length];
        short[] paperSizeT = new short[paperSize.length];
        // The section's arrays are copied so that the manager's setters change the copies and not
        // the arrays held by aSet.
        System.arraycopy(margin, 0, marginT, 0, margin.length);
        System.arraycopy(paperSize, 0, paperSizeT, 0, paperSize.length);

        SimpleAttributeSet set = new SimpleAttributeSet();

        short[] paperSizeT0 = manager.setPaperWidth(paperSizeT, marginArr[0]);
        short[] paperSizeT1 = manager.setPaperHeight(paperSizeT0, marginArr[1]);

        short[] marginT0 = manager.setAboveMargin(marginT, marginArr[2]);
        short[] marginT1 = manager.setBelowMargin(marginT0, marginArr[3]);
        short[] marginT2 = manager.setLeftMargin(marginT1, marginArr[4]);
        short[] marginT3 = manager.setRightMargin(marginT2, marginArr[5]);
        manager.setSectionMargin(set, marginT3);
        manager.setSectionPaper(set, paperSizeT1);
        return set;
    }

    private static void setTextBoxAttr(EditableObject[] editObjs, CellChange ctrl, SimpleAttributeSet attributeSet, int operationType, String undoName) {
        // A null object list is ignored. An empty list still fires the selection event and
        // synchronizes.
        if (editObjs == null) {
            return;
        }

        View view = TableHelper.getAppView(ctrl);
        // Without an app view the attributes are not applied, but the selection event and state
        // sync still run.
        if (view != null) {
            TextUtils2.applyParaAttrs(view, editObjs, attributeSet, operationType, ctrl.getWord().getUndoManager(), undoName); // choice: applyTextBoxAttr is the first-commit TextUtils2.applyParaAttrs (view, objects, attrs, bReplace, undo manager, undo name), its undo slot the controller word's undo manager (WPShapeMediator takes it so)
        }
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(ctrl.getView(), editObjs);
        ctrl.getModel().fireStateChangeEvent(event);
        ctrl.synchronizeState(editObjs);
    }

    /**
     * Runs the chosen text-tool operations on the text of each selected text object, one object at
     * a time. The steps run in the order written, so later steps see the text as earlier steps
     * left it.
     */
    public static void textTool(EditorController controller, EditableObject[] editObjs, Object options) {
        TextToolOptions textToolOptions = (TextToolOptions) options;
        if (controller == null || editObjs == null) {
            return;
        }
        // Nothing runs while the view is in editing mode.
        if (controller.getView().isEditing()) {
            return;
        }
        for (int i = 0; i < editObjs.length; i++) {
            // Objects whose data object is not a TextObject are skipped.
            if (editObjs[i].getDataObject() instanceof TextObject) {
                TextObject tObject = (TextObject) editObjs[i].getDataObject();
                STWord word = tObject.getEWordAdjustOffset(false);
                DocKitHandler docKitHandler = new DocKitHandler(word);

                //①自定义文字缩进
                if (textToolOptions.isSetParaHeadSpace()) {
                    // The existing leading space is removed first so that the custom indent
                    // replaces it rather than adding to it.
                    docKitHandler.deleteParaHeadSpace1(controller, editObjs[i]);
                    docKitHandler.addParaHeadSpace1(textToolOptions.getParaHeadSpace(), controller, editObjs[i]);
                }

                //01段首去空格
                if (textToolOptions.isDeleteParaHeadSpace()) {
                    docKitHandler.deleteParaHeadSpace1(controller, editObjs[i]);
                }
                if (textToolOptions.isChangeToNSpace()) {
                    docKitHandler.changeToNSpace1(textToolOptions.getNSpace(), controller, editObjs[i]);
                }
                //03段首空格
                if (textToolOptions.isAddParaHeadNchar()) {
                    docKitHandler.addParaHeadNchar1(textToolOptions.getParaHeadNchar(), controller, editObjs[i]);
                }
                //04去除空格
                if (textToolOptions.isDeleteSpace()) {
                    docKitHandler.deleteSpace1(controller, editObjs[i]);
                }
                if (textToolOptions.isAddSpace()) {
                    docKitHandler.addSpace1(textToolOptions.getSpace(), controller, editObjs[i]);
                }
                //05去除空格
                if (textToolOptions.isDelSpaceBesideCN()) {
                    docKitHandler.delSpaceBesideCN1(controller, editObjs[i]);
                }
                //在西文前加空格
                if (textToolOptions.isAddNspaceInWest()) {
                    docKitHandler.addNspaceInWest1(textToolOptions.getWestSpace(), controller, editObjs[i]);
                }
                // Some operations need both their option and a matching "allowed" flag.
                if (textToolOptions.isAddNullPara() && textToolOptions.isAddNullParaAllowed()) {
                    docKitHandler.addNullPara1(textToolOptions.getNullPara(), controller, editObjs[i]);
                }
                //06空段落
                if (textToolOptions.isDeleteDeadPara() && textToolOptions.isDeleteDeadParaAllowed()) {
                    docKitHandler.deleteDeadPara1(controller, editObjs[i]);
                }
                //07手动换行
                if (textToolOptions.isDelShiftEnter() && textToolOptions.isDelShiftEnterAllowed()) {
                    docKitHandler.delShiftEnter1(controller, editObjs[i]);
                }
                //08手动换行
                if (textToolOptions.isShiftEnterToEnter() && textToolOptions.isShiftEnterToEnterAllowed()) {
                    docKitHandler.changeShiftEnterToEnter1(controller, editObjs[i]);
                }
                if (textToolOptions.isParaReset() && textToolOptions.isParaResetAllowed()) {
                    docKitHandler.paraReset1(controller, editObjs[i]);
                }
                //10带圈字符取消样式
                if (textToolOptions.isDelCircledCharStyle()) {
                    docKitHandler.delCircledCharStyle1(controller, editObjs[i]);
                }
                //11自动超链接
                if (textToolOptions.isDeleteAllHyperlink()) {
                    docKitHandler.deleteAllhypelink1(controller, editObjs[i]);
                }
                //12全角半角
                if (textToolOptions.isSemiangleToCompleteangle()) {
                    docKitHandler.changeSemiangleToCompleteangle1(controller, editObjs[i]);
                }
            }
        }
    }

    @Override
    public boolean actionBegin(STWord word, int operationType) {
        // Special component types skip every table preparation step below. The ink mark is kept
        // for ink boxes (type 12) as well.
        boolean isFlag = false;
        if (word.isTextClick()) {
            word.setTextClick(false);
        }
        int type = word.getComponentType();
        if (ControlUtil.isSpecialType(type)) {

            isFlag = true;
        }
        boolean isInkBox = word.getComponentType() == 12;
        boolean isSpeInt = isInkBox || isFlag;

        // operationType is a bit mask. 8 clears the ink mark, 0x20 prepares table properties, 0x40
        // table borders, 0x200 table insertion, 0x100 column deletion and 0x400 the part
        // background. For example, 1023 sets bits 0 to 9, so every step runs for an ordinary word.
        if (!isSpeInt && (operationType & 8) == 8) {
            word.getMediator().getView().setInkMark(false);
        }
        if (!isFlag && (operationType & 0x20) == 32) {
            AttrApplier.prepareTableProperties();
        }
        if (!isFlag && (operationType & 0x40) == 64) {
            AttrApplier.prepareTableBorder();
        }
        if (!isFlag && (operationType & 0x200) == 512) {
            AttrApplier.prepareInsertTable();
        }
        if (!isFlag && (operationType & 0x100) == 256) {
            AttrApplier.prepareDeleteColumn();
        }
        if (!isFlag && (operationType & 0x400) == 1024) {
            AttrApplier.preparePartBackground(word);
        }
        // Always returns true, so callers that check the result always go on.
        return true;
    }

    @Override
    public void actionEnd(STWord word, int operationType) {
        // View events are restarted even when the word is inactive and the rest is skipped.
        word.startViewEvent();
        if (!word.isActive()) {
            return;
        }
        TableCellEditor state = word.getFTState();

        if (state != null) {
            state.refresh();
        }

        word.getUndoManager();
        // Bit 8 resets the input attributes; 15 includes it.
        if ((operationType & 8) == 8) {
            word.getInputAttrManager().resetAttrState();
        }
    }

    public void autoFormateForFT(STWord word, int style, int attrStyle) {
        if (!actionBegin(word, 1023)) {
            return;
        }
        word.initActiveCompoundEdit();
        word.stopViewEvent();
        // Only the slot at attrStyle receives style, and the other four slots are -1. For example,
        // attrStyle 2 with style 7 gives [-1, -1, 7, -1, -1]. An attrStyle outside 0 to 4 leaves
        // all five slots at -1.
        int[] styleValues = new int[5];

        for (int i = 0; i < 5; i++) {
            styleValues[i] = i == attrStyle ? style : -1;
        }
        TableCellUtil.applyBordersToTable(word, styleValues, false);
        word.fireUndoableEditUpdate(CommandLabels.AUTOFORMAT);
        word.startViewEvent();
        actionEnd(word, 15);
        // For editing component types, the presentation sheet's editor background is refreshed
        // after the format is applied.
        if (ControlUtil.isEditingType(word.getComponentType())) {
            PresentationModel sheet = (PresentationModel) ColorHelper.getModel(word.getDocument()); // choice: the model at (100, 0) of the system sheet's parent, as PModelUtil's twin passages read it
            if (sheet != null) {
                if (sheet.getSpanX() != null) {
                    sheet.getSpanX().changeEditorBackground();
                }
            }
        }
    }

    @Override
    public void barAcceptAll(STWord word) {
        // The result is ignored, since actionBegin always returns true.
        actionBegin(word, 1023);

        word.initActiveCompoundEdit();
        word.stopViewEvent();

        WPDocument doc = (WPDocument) word.getDocument();
        RevisionEditor revisionEditor = doc.getRevisionEditor();
        // The caret's area start is worked out before the revisions are accepted, and the caret is
        // moved there afterwards.
        long offset = word.getCaret().getOffset();
        long eOffset = 0;
        Paragraph header = null;
        // The high bits of an offset tell whether it lies in a header, a footer or the main text.
        if (WpTextUtils.getHighBits(offset) == 1152921504606846976L) {
            header = doc.getHeader(offset);
            eOffset = header.getStartOffset(doc);
        } else if (WpTextUtils.getHighBits(offset) == 2305843009213693952L) {
            header = doc.getFooter(offset);
            eOffset = header.getStartOffset(doc);
        } else {
            eOffset = doc.getAreaStartOffset(offset);
        }
        revisionEditor.acceptAllRevisions();
        word.startViewEvent();
        word.getCaret().setOffset(eOffset);
        // If no header element ends at that offset, the caret falls back to offset 0.
        if (WpTextUtils.getHeaderElementAtEnd(doc, doc.getParagraph(eOffset)) == null) {
            word.getCaret().setOffset(0);
        }
        if (ControlUtil.getAreaType(eOffset) == 5) {
            if (ControlUtil.isFormatType(word.getComponentType())) {
                EditableObject shape = WPShapeUtil.getTextBoxByOffset(doc, eOffset);
                CellChange ctrl = (CellChange) word.getMediator();

                // Returning here skips the undo label and actionEnd, although view events have
                // already been restarted.
                if (ctrl == null || shape == null) {
                    return;
                }
                // The text box holding the offset is made visible and synchronized, and the caret
                // goes back to 0.
                shape.setVisibleFlag(true);
                ctrl.synchronizeState(shape);
                word.getCaret().setOffset(0);
            }
        }
        word.fireUndoableEditUpdate("接受修订");

        actionEnd(word, 15);
    }

    @Override
    public void barAcceptTrack(STWord word) {
        Document2 doc = word.getDocument();
        CellChange ctrl = (CellChange) word.getMediator();

        EditableObject shapes[] = ShapeUtils.filterSelectable(ctrl.getSelectedObjects());
        // A single selectable text object that is not layout type 6 and not excluded has its whole
        // text range accepted. Otherwise the current selection range is used.
        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].getLayoutType() != 6
                && (shapes[0].getDataObject() instanceof TextObject) && (!ColorHelper.isTextPlaceholder(shapes[0].getPlaceholderType()))) { // choice: isExcluded on an EditableObject is joined to the text-placeholder test, as the first-commit SlideObject:422 call of the same missing member was (round 154, twin paintPageObjects)
            TextObject textObject = (TextObject) shapes[0].getDataObject();
            long startOffset = textObject.getRange().getStartOffset(doc);
            long endOffset = textObject.getRange().getEndOffset(doc);
            barAcceptTrack(word, startOffset, endOffset);
        } else {
            barAcceptTrack(word, word.getSelectionStart(), word.getSelectionEnd());

        }
    }

    @Override
    public void barAcceptTrack(STWord word, long startOffset, long endOffset) {
        // Delegates with -1 as the extra argument.
        barAcceptTrack(word, startOffset, endOffset, -1);

    }

    @Override
    public void barAlignment(STWord word, int align) {
        // Delegates with false as the extra argument.
        barAlignment(word, align, false);
    }

	/**
	 * 段落排列设置对齐方式
	 */
	@Override
	public void barAlignment(STWord widget,int alignType,boolean unicodeOrdering){
		widget.initActiveCompoundEdit();
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		SimpleAttributeSet attr=new SimpleAttributeSet();
 		asm.setParaAlignType(attr,alignType);
 		if(!actionBegin(widget,1023))
 			return;
      	setParagraphAttributes(widget,widget.getSelectionArray(), attr);
      	// Alignment type 1 also updates justify layout.
      	if(alignType==1){
      		ControlUtil.updateJustify(widget);
      	}
      	
      	long startOffset=widget.getSelectionStart();
      	long endOffset=widget.getSelectionEnd();
		Document2 doc = widget.getDocument();
		// 选区两端都不在可视区域内时,需要刷新选区
		boolean isStlMV = false;
		// The visibility check is skipped when both ends lie in tables. Otherwise isStlMV is true
		// only when neither end's view point is inside the visible rectangle.
		if(!(TableUtils.hasTableAt(doc, startOffset)&&TableUtils.hasTableAt(doc, endOffset))){
			com.android.a.a.ae rect = widget.getVisibleRect();
			com.android.a.a.ae start=widget.getUI().modelToView(startOffset, false);
			com.android.a.a.ae end=widget.getUI().modelToView(endOffset, false);
			if(rect !=null && start !=null && end !=null)
				isStlMV = !(rect.f(start.a, start.b)||rect.f(end.a, end.b));
		}

  		widget.startViewEvent();
		// The selection refresh runs after startViewEvent so it uses the updated layout.
		if(isStlMV){
			WPCaretControl caret=(WPCaretControl)widget.getCaret();
			caret.refreshSelection();
		}
  		widget.fireUndoableEditUpdate(CommandLabels.PARAGRAPH_ALIGNMENT);
		WPShapeMediator mediator=(WPShapeMediator)widget.getMediator();
		EditableObject[] obj=mediator.getSelectedObjectsAndComment(0);
		mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), obj));
		mediator.synchronizeState(obj);
      	actionEnd(widget, 4);
	}
	
	/**
	 * 选中文字加粗(在没有选中文字的情况下,对输入属性进行设置）
	 */
	public void barBold(STWord widget){
		Document2 doc=widget.getDocument();
		AttributeSet2 attr=null;
		if(widget.getSelectionArray()!=null){
			attr=doc.getLeaf(widget.getSelectionStart());
		}else{
			attr=widget.getInputAttributes();
		}
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
  		// Toggles from the state at the selection start: the first leaf when there is a selection,
  		// otherwise the input attributes.
  		this.barBold(widget, !asm.isBold(attr, doc.getParagraph(widget.getSelectionStart())));
	}
	/**
	 * 选中文字加粗
	 */
	@Override
	public void barBold(STWord widget,boolean value){
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		long[] range=widget.getSelectionArray();
 		AttributeSet2 attr=null;
 		// The selection array holds the range count at index 0 and start/end pairs from index 2.
 		// For example, count 2 needs length 6, with pairs at 2..3 and 4..5. Only a complete array
 		// gets a fresh attribute set; otherwise the input attributes are changed so the next typed
 		// text is bold.
 		if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=widget.getInputAttributes();
 		}
 		asm.setBold((SimpleAttributeSet)attr, value);
		
		// Bold is set for complex-script text too, so both stay the same.
		asm.setBoldComplexText((SimpleAttributeSet) attr, value);

  		widget.initActiveCompoundEdit();
 		
 		if(!actionBegin(widget,1023))
 			return;
  		setLeafAttributes(widget,widget.getSelectionArray(),attr,false);
      	widget.fireUndoableEditUpdate(CommandLabels.FONT_BOLD);
      	AttrApplier.refreshAttributes(widget);
      	// Complete ranges end with code 15, everything else with 4, the same rule used by the
      	// other attribute actions.
      	actionEnd(widget, (range!=null&&(range.length>=range[0]*2+2))?15:4);		
		AttrApplier.updateInputAttributes(widget);	
	}

	/**
	 * 改变区域的字体大小by list
	 */
	@Override
	public void barChangeFontSizeByList(STWord widget,boolean increase){
 		if(!actionBegin(widget,1023))
 			return;
 		widget.initActiveCompoundEdit();
		EditableObject[]	arrayMarkedObject = widget.getMediator().getSelectedObjects();//通过判断选中对象来增大字体
		EditableObject[]	filterMarkedObject = LayoutHelper.filterSelection(arrayMarkedObject);
		boolean isInsideListSelect = ControlUtil.containsTextObjects(filterMarkedObject);
		Document2 doc = widget.getDocument();
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
 		if(isInsideListSelect){
	 		for(int i=0;i<filterMarkedObject.length;i++){
				SolidObjectEditor editor = filterMarkedObject[i].getEditor();
				if(editor instanceof TextObject){
					TextObject textObj = (TextObject)editor;
					STWord wd = textObj.getEWord();
					Document2 doc2 = wd.getDocument();
					long startOffset = textObj.getStartOffset();
					long endOffset = textObj.getEndOffset();
					// An offset of -1 returns from the whole method at once, skipping any
					// remaining objects, the undo entry and actionEnd.
					if(startOffset==-1||endOffset==-1)
						return;
					ContentTypeUtil.changeFontSizeByList(doc2, startOffset, endOffset, increase);
					wd.startViewEvent();
					PasteLinkUtil.removeLinkObject(filterMarkedObject[i]);
				}
	 		}
	      	if(increase)
	      		widget.fireUndoableEditUpdate("\u589e\u5927\u5b57\u4f53");
	      	else
	      		widget.fireUndoableEditUpdate("\u7f29\u5c0f\u5b57\u4f53");
		  	AttrApplier.refreshAttributes(widget);
	      	widget.getActionManager().actionEnd(widget,4);		
	 	}else{
	 		long[] range=widget.getSelectionArray();
	 		if(range!=null&&(range.length>=range[0]*2+2)){
		 		for(int i=1;i<=range[0];i++){
					int rangeIndex=i*2;
					long startOffset=range[rangeIndex];
					long endOffset=range[rangeIndex+1];
					ContentTypeUtil.changeFontSizeByList(doc, startOffset, endOffset, increase);
		 		}
	 		}else{
	 			AttributeSet2 attr =  widget.getInputAttributes();
	 			float nowValue=0;
	 			long offset=0;
	 			// With no -304 entry in the input attributes, the current size comes from the leaf
	 			// and paragraph at the caret; otherwise it comes from the input attributes.
	 			if(!AttributeTextBuilder.hasAttribute((SimpleAttributeSet)attr,-304)){
	 				offset=widget.getCaret().getDot();
	 				AttributeSet2 attr1= doc.getLeaf(offset).getAttributes();
	 				AttributeSet2	attr2= doc.getParagraph(offset).getAttributes();
	 				nowValue= asm.getFontSize(attr1, attr2);
	 			}else{
	 				nowValue = asm.getFontSize((SimpleAttributeSet)attr);
	 			}
	 			// Sizes at or outside 1 and 1638 are left unchanged. The stepped size is clamped
	 			// back into 1..1638.
	 			if(nowValue<=1||nowValue>=1638)//高于最大值和低于最小值不处理
	 				return;
	 			nowValue=ContentTypeUtil.nextFontSize(nowValue, ContentTypeUtil.getFontSizes(), increase);
	 			if(nowValue<1){
	 				nowValue=1;
	 			}else if(nowValue>1638)
	 				nowValue=1638;
	 			asm.setFontSize((SimpleAttributeSet)attr, nowValue);
	 			offset=widget.getSelectionStart();
	 			// The caret is just before the paragraph end, for example on an empty paragraph,
	 			// so the new size is also applied to that one-character paragraph mark.
	 			if(doc.getParagraph(offset).getEndOffset(doc)==offset+1){
		 			ContentTypeUtil.applyParagraphEndAttributes(widget, offset, 1L, (SimpleAttributeSet)attr);
	 			}
	 		}
	      	if(increase)
	      		widget.fireUndoableEditUpdate("\u589e\u5927\u5b57\u4f53");
	      	else
	      		widget.fireUndoableEditUpdate("\u7f29\u5c0f\u5b57\u4f53");
		  	AttrApplier.refreshAttributes(widget);
	      	widget.getActionManager().actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
	 	}
	 	
	 	//更新当前文字设置
	 	SimpleAttributeSet attr = new SimpleAttributeSet();
	 	long offset=widget.getSelectionStart();
		AttributeSet2 attr1= doc.getLeaf(offset).getAttributes();
		AttributeSet2	attr2= doc.getParagraph(offset).getAttributes();
		asm.setFontSize(attr, asm.getFontSize(attr1, attr2));
		AttrApplier.updateCurrentAttributes(widget, attr);
	}
	
	/**
	 * 删除批注
	 */
	@Override
	public void barDeleteComment(STWord widget){
		long[] arr=widget.getSelectionArray2();
		// Spans from the first range's start to the last range's end. For count 2 the end is
		// arr[5], so any text between ranges is included.
		long startOffset=arr[2];
		long length=arr[(int)arr[0]*2+1]-startOffset;
		deleteComment(widget, startOffset, length);
	}
	
	
	/**
	 * 选中文字设置颜色
	 */
	@Override
	public void barFontColor(STWord widget,com.android.a.a.g c){
		if(!actionBegin(widget,1023))
 			return;
		widget.initActiveCompoundEdit();
 		Document2 doc=widget.getDocument();
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
 		
 		long[] range=widget.getSelectionArray();
 		
		EditableObject[] editors=widget.getActionManager().getMeditor(widget).getSelectedObjects();
		boolean isInEditor = ControlUtil.containsTextObjects(editors);
		boolean isWPS = ContentTypeUtil.isWpsContent(doc.getContentType());//wps
		SimpleAttributeSet attr = null;
		if(isInEditor){
			attr = new SimpleAttributeSet();
		}else if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=(SimpleAttributeSet)widget.getInputAttributes();
 		}
		// For WPS content the color scheme is set to -1 along with the explicit color.
		if(isWPS)
			asm.setFontColorScheme(attr, -1);
 		asm.setFontColor(attr,c);
 		
 		// Text objects selected in the editor take the color through the text-object path instead
 		// of leaf ranges, and their input attributes are not updated afterwards.
 		if(isInEditor){
 			widget.getActionManager().setSelectTextObject(widget, editors, attr, 0);
 		}else{
 	  		setLeafAttributes(widget,range,attr,false);
 		}

      	widget.fireUndoableEditUpdate(CommandLabels.FONT_COLOR);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);
      	if(!isInEditor){
      		AttrApplier.updateInputAttributes(widget);
      	}
		YozoApplication.getInstance().performActionFromApplication(439,new Object[]{1,CopyPasteMenu.MENU_SELECT,null});

	}

	public void barFontName(STWord widget,Object fontName,boolean asia){	}
	/**
	 * 选中文字设置字体名
	 */
	public void barFontName(STWord widget,String fontName){
		// A null font name only refreshes the input attributes and records no edit.
		if(fontName==null){
			AttrApplier.updateInputAttributes(widget);
			return;
		}
		widget.initActiveCompoundEdit();
  		long[] range=widget.getSelectionArray();
  		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
		boolean isWPS = ContentTypeUtil.isWpsContent(widget.getDocument().getContentType());//wps
  		AttributeSet2 attr=  null;
  		// WPS content always uses a fresh set, so the input attributes are changed only for
  		// non-WPS content without complete ranges.
  		if((range==null||(range.length<range[0]*2+2)) && !isWPS){
  			attr = widget.getInputAttributes();
  		}else{
  			attr=new SimpleAttributeSet();
  		}
 		if(!actionBegin(widget,1023))
 			return;
 		asm.setAsiaName((SimpleAttributeSet)attr, fontName);
 		asm.setLatinName((SimpleAttributeSet)attr, fontName);
 		asm.setFarEastScript((SimpleAttributeSet)attr, true);
  		setLeafAttributes(widget,range,attr,false);
      	widget.fireUndoableEditUpdate(CommandLabels.FONT_NAME);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
		AttrApplier.updateInputAttributes(widget);	

	}
	
	/**
	 * 格式刷
	 */
	@Override
	public void barFormatBrush(STWord widget,int mode){
		EditableObject[] objs=null;
		CellChange ob=(CellChange) widget.getMediator();
		if(ob !=null)
			objs=ob.getSelectedObjects();
		// Selected objects with the view not editing, or a single object inside an editor, use the
		// object format painter after an edit-permission check. Everything else uses the text
		// brush.
		if (ob!= null && objs!=null && (!ob.getView().isEditing() 
				 ||(objs.length==1 && WPShapeUtil.isObjectInEditor(objs[0])))) { 
			if (!ProtectionUtil.checkEditPermission(widget, false))
				return;
	        MainApp.getInstance().getActiveMediator().copyFormatInfo();
	        MainApp.getInstance().getActiveMediator().setFormatPainterMode(mode);
		} else {
			  ControlUtil.prepareFormatBrush(widget);
			
			  widget.getWordInfo();
			  WordLayoutContext.setSuspended(false);
		      widget.getWordInfo().setBrushMode(mode);
	        //　表格部分处理,与文字的格式刷分开
	        if (mode == 1 || mode == 2) {
	        	TableHelper.updateWordInfo(widget, widget.getSelectionArray(), false);
	        }
		}
      widget.fireUndoableEditUpdate(CommandLabels.PASTE_FORMAT);
      actionEnd(widget, 2);
	}

	public void barForwardChangeOrComment(STWord widget){

	}

	/**
	 * 转到上一个批注
	 */
	@Override
	public void barForwardComment(STWord widget){
 		Document2 doc=widget.getDocument();
 		CommentHandler ch=(CommentHandler)doc.getHandler(3);
 		
 		// The edited comment shape is read before stopEditingComment, which may return a different
 		// widget. Its id is -1 when there is none.
 		EditableObject o=ch.getEditCommentShape(widget);
		widget=FUtilities.stopEditingComment(widget, 1);

 		ContentTypeUtil.getManager().setActiveWord(widget);
 		
 		actionBegin(widget,1022);
 		widget.stopViewEvent();
		widget.initActiveCompoundEdit();
		long selectionIndex=widget.getSelectionStart();
		// Searches backwards from the selection start; barNextComment searches forward from the
		// selection end.
		ch.previousCommentOrChange(widget, selectionIndex, (o==null ? -1 :o.getId()));
		widget.startViewEvent();

		actionEnd(widget, 15);
	}

	public void barHFLinkAhead(STWord widget,int type,int page,boolean singleHF){}
	@Override
	public void barHeaderFooterClose(STWord widget){
		viewPageHeaderAndFooter(widget,false);
	}

	
	/**
	 * 文字高亮
	 */
	@Override
	public void barHighLight(STWord widget,com.android.a.a.g c,boolean delColor){
		barHighLight(widget, c, widget.getSelectionArray(), delColor);
	}
	
	@Override
	public void barHighLight(STWord widget, com.android.a.a.g c,long[] range, boolean delColor) {
		widget.initActiveCompoundEdit();
 		if(!actionBegin(widget,3))
 			return;
 		Document2 doc=widget.getDocument();
		// Brush mode and highlight brush color are stored even when range is null. In that case
		// nothing else runs, including actionEnd.
		widget.getWordInfo().setBrushMode(0);
		widget.getWordInfo().setHighlightBrushColor(c);
		if (range!=null) {
			widget.stopViewEvent();
			STAttrStyleManager asm=doc.getAttributeStyleManager();
	 		SimpleAttributeSet style=new SimpleAttributeSet();
	 		// A color equal to g.a is stored as a null highlight value; any other color, or null,
	 		// is passed through unchanged.
	 		com.android.a.a.g value=(c!=null && c.equals(com.android.a.a.g.a))?null:c;
	 		asm.setHighlightColor(style, value);
	 		
	 		for(int o=1;o<=range[0];o++){
				int rangeIndex=o*2;
		        long startOffset=range[rangeIndex];
		        long endOffset=range[rangeIndex+1];
		        long preObdate = AttrApplier.getAreaStart(doc, startOffset); // choice: the "object" bounds read as the text area bounds
		        long nexObdate = AttrApplier.getAreaEnd(doc, startOffset);
		        if( o == range[0]) {
		            // Only the last range is adjusted. While the start sits in an empty paragraph,
		            // the start moves forward if that paragraph ends before both endOffset and the
		            // next object offset; otherwise it snaps back to the paragraph start.
		            while (true) {
	                    Paragraph p =  doc.getParagraph(startOffset);
	                    long tempStart = p.getStartOffset(doc);
	                    long tempEnd = p.getEndOffset(doc);
	                    if (tempEnd-tempStart==1) {
	                        if (tempEnd<endOffset && tempEnd<nexObdate) {
	                            startOffset = tempEnd;
	                            continue;
	                        }
	                        startOffset = tempStart;
	                    }
	                    break;
	                }

		            while (true) {
		                // Trims the end of the last range only. The names are swapped: tempStart
		                // holds the paragraph's end offset and tempEnd its start. An empty
		                // paragraph (length 1) with no getBNIndex at or above zero moves the end
		                // back to its start and the loop repeats, so trailing empty paragraphs are
		                // left out. The loop stops at startOffset or at the previous object
		                // offset.
		                Paragraph e =  doc.getParagraph(endOffset - 1);
		                long tempStart = e.getEndOffset(doc);
		                long tempEnd = e.getStartOffset(doc);
		                if (tempStart - tempEnd!=1) {
		                    int c1 = asm.getBNIndex(e.getAttributes());
		                    // The range ends exactly at a non-empty paragraph's end. With no
		                    // getBNIndex the paragraph mark is dropped (end minus 1); with one the
		                    // mark stays in the range.
		                    if (tempStart == endOffset && c1 < 0) {
		                        endOffset = endOffset - 1;
		                        break;
		                    } else if (tempStart == endOffset && c1 >= 0) {
		                        endOffset = tempStart;
		                    }
		                    break;
		                } else {
		                    int c2 = asm.getBNIndex(e.getAttributes());
		                    if (c2 >= 0) {
		                        endOffset = tempStart;
		                        break;
		                    } else if (tempEnd <= startOffset) {
		                        endOffset = tempEnd;
		                        break;
		                    } else if (tempEnd <= preObdate) {
		                        endOffset = preObdate;
		                        break;
		                    } else {
		                        endOffset = tempEnd;
		                    }
		                }
		            } 
		        }
		        // The adjustments above can leave endOffset equal to startOffset, giving a
		        // zero-length call.
		        doc.setLeafAttributes(startOffset, endOffset-startOffset, style);
	 		}
	 		widget.startViewEvent();

		widget.fireUndoableEditUpdate("\u9ad8\u4eae\u663e\u793a");

	 	   	AttrApplier.refreshAttributes(widget);
		actionEnd(widget, 15);		
		}

	}
	
	public void barIncreaseIndent(STWord widget, boolean indentByPoint, boolean secondaryIndent){
		increaseIndent(widget, widget.getSelectionArray(), indentByPoint, secondaryIndent);
	}
	
	/**
	 * 选中文字倾斜(在没有选中文字的情况下,对输入属性进行设置
	 */
	public void barItalic(STWord widget){
		Document2 doc=widget.getDocument();
		AttributeSet2 attr=null;
		if(widget.getSelectionArray()!=null){
			attr=doc.getLeaf(widget.getSelectionStart());
		}else{
			attr=widget.getInputAttributes();
		}
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
  		this.barItalic(widget, !asm.isItalic(attr, doc.getParagraph(widget.getSelectionStart())));
	}

	@Override
	public void barItalic(STWord widget,boolean value){
		widget.initActiveCompoundEdit();
		widget.repaint(((WPCaretControl) widget.getCaret()).getCaretBounds());
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		long[] range=widget.getSelectionArray();
 		AttributeSet2 attr=null;
 		if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=widget.getInputAttributes();
 		}
 		asm.setItalic((SimpleAttributeSet)attr, value);
		asm.setItalicComplexText((SimpleAttributeSet)attr, value);
 		if(!actionBegin(widget,1023))
 			return;
 		setLeafAttributes(widget,widget.getSelectionArray(),attr,false);
 	   	widget.fireUndoableEditUpdate(CommandLabels.FONT_ITALIC);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
     	AttrApplier.updateInputAttributes(widget);	
	}

	/**
	 * 段落排列设置行间距
	 */
	public void barLineSpace(STWord widget,float lineSpace){
		if(!actionBegin(widget,1023))
			return;
   		widget.initActiveCompoundEdit();
   		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
   		SimpleAttributeSet attr=new SimpleAttributeSet();
   		// The values 1, 1.5 and 2 map to types 0, 1 and 2. Any other value uses type 5 with the
   		// value stored, for example 1.2 becomes type 5 with value 1.2.
   		if(lineSpace==1){
   			asm.setParaLineSpaceType(attr,0);
   		}else if(lineSpace==1.5){
   			asm.setParaLineSpaceType(attr,1);
   		}else if(lineSpace==2){
   			asm.setParaLineSpaceType(attr,2);
   		}else{
   			asm.setParaLineSpaceType(attr,5);
   			asm.setParaLineSpaceValue(attr,lineSpace);
   			
   		}
 		
  		setParagraphAttributes(widget,widget.getSelectionArray(), attr);

     	widget.fireUndoableEditUpdate(CommandLabels.PARAGRAPH_SPACE);
     	actionEnd(widget, 15);		
	}

	public void barNextChangeOrComment(STWord widget){

	}
	/**
	 * 转到下一个批注
	 */
	@Override
	public void barNextComment(STWord widget){
 		Document2 doc=widget.getDocument();
 		CommentHandler ch=(CommentHandler)doc.getHandler(3);
 		
 		EditableObject o=ch.getEditCommentShape(widget);
		widget=FUtilities.stopEditingComment(widget, 1);

		ContentTypeUtil.getManager().setActiveWord(widget);
 		
 		actionBegin(widget,1022);
 		widget.stopViewEvent();
		widget.initActiveCompoundEdit();
		long selectionIndex=widget.getSelectionEnd();
		ch.nextCommentOrChange(widget, selectionIndex, (o==null ? -1 :o.getId()));
		widget.startViewEvent();
 		actionEnd(widget, 15);
	}
	public void barReduceIndent(STWord widget,boolean indentByPoint,boolean secondaryIndent){
		reduceIndent(widget, widget.getSelectionArray(), indentByPoint, secondaryIndent);
	}

	/**
	 * 拒绝全部修订
	 */
	@Override
	public void barRefuseAll(STWord widget){
		actionBegin(widget, 1023);
		widget.initActiveCompoundEdit();
		widget.stopViewEvent();
		WPDocument doc = (WPDocument)widget.getDocument();
		RevisionEditor tracker = doc.getRevisionEditor();
		long offset = widget.getCaret().getDot();
		long startOffset;
		// The start offset is taken before rejecting revisions. Header and footer areas use their
		// own paragraph start; other areas use the area start.
		if(WpTextUtils.getAreaMask(offset)==1152921504606846976L) {
			Paragraph para=doc.getHeader(offset);
			startOffset=para.getStartOffset(doc);
		} else if(WpTextUtils.getAreaMask(offset)==2305843009213693952L ){
			Paragraph para=doc.getFooter(offset);
			startOffset=para.getStartOffset(doc);
		}else{
			startOffset=doc.getAreaStartOffset(offset);
		}
		tracker.rejectAllRevisions();

		WPShapeMediator mediator=(WPShapeMediator) widget.getMediator();
		if(mediator !=null)
			mediator.synchronizeState(ShapeUtils.expandGroups(mediator.getSelectedObjects()));
         widget.startViewEvent();

		// If the caret's area type is one of these two and its end note or footer count is now
		// zero, the caret falls back to offset 0.
		if (WpTextUtils.getAreaMask(startOffset)==4611686018427387904L
				&& doc.getEndNoteCount() == 0) {
			startOffset = 0;
		} else if (WpTextUtils.getAreaMask(startOffset)==3458764513820540928L
				&& doc.getFooterCount() == 0) {
			startOffset = 0;
		}
		widget.getCaret().setDot(startOffset);

		// The caret goes to 0 when no area element remains at the chosen offset, or when the
		// offset is in area index 5 in a text component without a text box there.
		if (WpTextUtils.getAreaElement(doc, startOffset) == null) {
            widget.getCaret().setDot(0);
        }

        if (ControlUtil.getAreaType(startOffset) == 5
                && ControlUtil.isTextComponent(widget.getComponentType())) {
            if (WPShapeUtil.getTextBoxByOffset(doc, startOffset) == null) {
                widget.getCaret().setDot(0);
            }
        }
		actionEnd(widget, 15);
		// The undo entry is fired after actionEnd here, the reverse of the other actions.
		widget.fireUndoableEditUpdate("\u62d2\u7edd\u4fee\u8ba2");
	}
	
	/**
	 * 对FT表单中选中区域进行排序
	 */
	@Override
    public void barSortFTTable(STWord widget, boolean ascend) {
        if (!actionBegin(widget, 1023)) {
            return;
        }

        widget.initActiveCompoundEdit();

        long[] ranges = FTControlUtil.getSuitedRange(widget);
        // A collapsed range uses its offset. Otherwise the last range's end minus 1 is used, which
        // stays inside the table.
        long offset = (ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1);
        Document2 doc = widget.getDocument();
        FTModel table = (FTModel) TableUtils.getTableContaining(offset, doc); // 获取该位置所在的table
        boolean result = TableSorter.sortColumns(widget,table, TableControlUtil.getCurrentCellIndex(widget), ascend,
                widget.getSelectionArray2());
        // The caret moves to the table start whether or not the sort succeeded. Only a successful
        // sort adds an undo entry.
        widget.getCaret().moveDot(table.getStartOffset());

		if (result) {
			widget.fireUndoableEditUpdate(ascend ? CommandLabels.ASCEND_SORT : CommandLabels.DESCEND_SORT);
		}
		actionEnd(widget, 15);
		
	}
	
	/**
	 * 修订模式
	 */
	@Override
	public void barTrackChange(STWord widget){ 
		barTrackChange(widget, !widget.getDocument().isTrackRevisions());
	}
	@Override
	public void barTrackChange(STWord widget,boolean value){
		barTrackChange(widget, value, true);
	}
	public void barTrackChange(STWord widget,boolean value,boolean modifyUndo){
		actionBegin(widget, 1023);
		widget.stopViewEvent();
		widget.getDocument().setTrackRevisions(value);
		widget.startViewEvent();
		actionEnd(widget, 15);
	}

	public void barUnderLine(STWord widget){ 
	      
		// Defaults to line type 2, no color, object line type 0 and no font decoration.
		this.barUnderLine(widget, 2, null, 0, false);
	}
	public void barUnderLine(STWord widget,int lineType,com.android.a.a.g lineColor,int objLineType,boolean decorateFont){
		this.barUnderLine(widget, lineType, lineColor, objLineType, decorateFont, true);
	}

    /**
     * This handles three kinds of delete: the selected shapes, a single forward delete when
     * selectRanges is null, or a list of ranges. isSetUndoFlag fires the CLEAR undo notification.
     * isFuncDeal skips shape deletion and the caret work after a range delete.
     */
    protected void delete(STWord comp, long[] selectRanges, boolean isSetUndoFlag, boolean isFuncDeal, boolean isCombineNote) {
        isNeedUpdateForDelete = true;
        WPDocument doc = (WPDocument) comp.getDocument();
        EditableObject[] sels = ((WPShapeMediator) comp.getMediator()).getSelectedObjects();
        // delete the selected shapes
        if (!isFuncDeal && FUtilities.existHandler(2, doc) && comp.getMediator() != null && sels != null) {
            if (AnchorTool.isAnchorActive()) {
                AnchorTool.applyAnchorDelete(true);
                return;
            }
            ViewController wpsvc = ((WPShapeMediator) comp.getMediator()).getView();
            // The offset is taken from the selection so the caret can land where the shapes were.
            long startPosition = ControlUtil.getObjectsOffset(doc, sels);
            // These facts are read from sels[0] and the document before deleteSelectObjects
            // changes them.
            boolean isForIntb = TableHelper.isEditableObject(sels[0]);
            boolean isInComment = WPShapeUtil.isInComment(doc, startPosition);
            boolean isBlockShape = sels[0].getLayoutType() == 6;
            if (!wpsvc.isEditing() || isForIntb) {
                comp.stopViewEvent();
                // the linked text box that gets the edit after the deletion
                EditableObject chainObj = null;
                // Only a single selected shape with attached content hands the edit on to a linked
                // box: its head object when it is a chain head, otherwise its tail object.
                if (sels.length == 1 && ShapeUtils2.hasAttachedContent(sels[0])) {
                    chainObj = TableHelper.isChainHead(sels[0]) ? (EditableObject) sels[0].getHeadObject() : (EditableObject) sels[0].getTailObject();
                }
                // The caret is placed only for shapes outside a canvas. Starting to edit a linked
                // box turns this off as well.
                boolean isPaint = CanvasLayout.findOwningCanvas(sels[0]) == null;
                boolean isRevision = ContentTypeUtil.isRevisionAt(comp, startPosition);
                Edit uEdit = ((WPShapeMediator) comp.getMediator()).deleteSelectObjects(doc.isStructureFlag());
                // The offset is recomputed after the deletion, and the caret moves below use this
                // new value.
                startPosition = ControlUtil.getObjectsOffset(doc, sels);
                if (isForIntb || doc.isTrackRevisions() || isRevision) {
                    EditableObject comment = TableHelper.findObjectAt(doc, WPShapeUtil.getShapeOffset(doc, sels[0]));
                    if (comment != null) {
                        comment.bindView(wpsvc, true);
                        ((WPShapeMediator) comp.getMediator()).synchronizeState(comment);
                    }
                    // Updating is switched off so that the moves and the unextend produce a single
                    // caret update.
                    comp.getCaret().setUpdating(false);
                    comp.getCaret().moveTo(startPosition, false);
                    comp.getCaret().setExtending(false);
                    comp.getCaret().setUpdating(true);
                }
                // The undo edit is fired after the caret has been placed for revisions or tables.
                doc.fireUndoableEditUpdate(uEdit);
                if (chainObj != null) {
                    ((WPShapeMediator) comp.getMediator()).select(chainObj, true, false);
                    // The update flag is on only around beginEdit and is reset right after it.
                    ContentTypeUtil.setUpdateFlag(true);
                    SolidObjectEditor editor = chainObj.getEditor();
                    if (editor instanceof TextObject) {
                        TextObject targetEditor = (TextObject) editor;
                        if (targetEditor.getView() != null) {
                            // The target editor's view is detached before beginEdit gives it the
                            // linked box.
                            targetEditor.getView().setParent(null);
                        }
                    }
                    ((WPShapeMediator) comp.getMediator()).getView().beginEdit(chainObj, true);
                    ContentTypeUtil.setUpdateFlag(false);
                    isPaint = false;
                }
                if ((!isForIntb || !doc.isTrackRevisions() || isRevision || isInComment) && isPaint) {
                    // A block shape deleted under tracking, outside a revision and not at a
                    // trailing position, puts the caret one past startPosition.
                    if (isBlockShape && doc.isTrackRevisions() && !isRevision && !ContentTypeUtil.isUntracked(doc, startPosition)) {
                        comp.getCaret().setUpdating(false);
                        comp.getCaret().moveTo(startPosition + 1L, false);
                        comp.getCaret().setUpdating(true);
                    } else {
                        comp.getCaret().setStart(startPosition);
                        WordProcessor.setOtherWordDot(comp, startPosition);
                    }
                }
                if (isSetUndoFlag) {
                    comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                }
                return;
            }
            // While a shape is being edited outside a table, the edited object's view is rebound
            // and the text delete below runs instead.
            wpsvc.getEditObject().bindView(wpsvc, true);
        }
        comp.stopViewEvent();
        long start;
        long end;
        if (selectRanges != null && selectRanges.length >= 4) {
            start = Math.min(selectRanges[2], selectRanges[3]);
            end = Math.min(selectRanges[2], selectRanges[3]);
        } else {
            start = comp.getCaret().getAnchor();
            end = comp.getCaret().getDot();
        }
        // Area bounds come from end and the area kind from start. Header, footer and note areas
        // narrow both bounds to that paragraph. The comment area replaces only the start, with the
        // editor's initial caret position.
        long textAreaEnd = FloatView.getAreaEnd(doc, end);
        long textAreaStart = FloatView.getAreaStart(doc, end);
        long areaType = WpTextUtils.getAreaMask(start);
        if (areaType == 1152921504606846976L) {
            // Header
            Paragraph para = doc.getHeader(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 2305843009213693952L) {
            // Footer
            Paragraph para = doc.getFooter(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 5764607523034234880L) {
            // 批注
            TextEditor textEditor = comp.getTextObject();
            if (textEditor != null) {
                textAreaStart = textEditor.getInitCaretPosition();
            }
        } else if (areaType == 3458764513820540928L) {
            // Footnote
            Paragraph para = doc.getFootNote(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        } else if (areaType == 4611686018427387904L) {
            // Endnote
            Paragraph para = doc.getEndNote(end);
            if (para != null) {
                textAreaStart = para.getStartOffset(doc);
                textAreaEnd = para.getEndOffset(doc);
            }
        }
        STAttrStyleManager styleMgr = doc.getAttributeStyleManager();
        // No ranges: a forward delete at start.
        if (selectRanges == null) {
            // lastPos is the area's final mark.
            long lastPos = textAreaEnd - 1L;
            // the area holds only its last paragraph mark: reset its attributes
            if (start == lastPos && start == textAreaStart) {
                int componentType = comp.getComponentType();
                // The reset applies only to text components and component type 13. Other
                // components do nothing and fire no undo.
                if (ContentTypeUtil.isTextType(componentType) || componentType == 13) {
                    Paragraph paragraph = doc.getParagraph0(start);
                    boolean collapse = styleMgr.isParaCollapse(paragraph.getAttributes());
                    if (comp.getViewType() == 1) {
                        int paraStyle = styleMgr.getBasedStyle(doc.getParagraph(start).getAttributes());
                        // This same three-value set serves as the attribute reset before every
                        // style restore here.
                        SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                        SimpleAttributeSet attrs2;
                        doc.setParagraphAttributes(start, 1L, attrs1);
                        doc.setLeafAttributes(start, 1L, attrs1);
                        // A non-zero based style is replaced by based style 1. A collapsed
                        // paragraph stays collapsed.
                        if (paraStyle != 0) {
                            attrs2 = new SimpleAttributeSet();
                            styleMgr.setBasedStyle(attrs2, 1);
                            doc.setParagraphAttributes(start, 1L, attrs2);
                        }
                        if (collapse) {
                            attrs2 = new SimpleAttributeSet();
                            styleMgr.setParaCollapse(attrs2, true);
                            doc.setParagraphAttributes(start, 1L, attrs2);
                        }
                    } else {
                        // A comment editor on object type 23 that is not editor type 12 keeps its
                        // last paragraph untouched and fires no undo.
                        if (areaType == 5764607523034234880L) {
                            TextEditor textEditor = comp.getTextObject();
                            if (textEditor != null && textEditor.getSolidObject() != null
                                    && textEditor.getSolidObject().getObjectType() == 23
                                    && textEditor.getEditorType() != 12) {
                                return;
                            }
                        }

                        comp.stopViewEvent();
                        SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                        doc.setParagraphAttributes(start, 1L, attrs1);
                        doc.setLeafAttributes(start, 1L, attrs1);

                        int styleID;
                        // Each area kind gets its own style by ID: 31 for header, 32 for footer,
                        // 43 for endnote and 29 for footnote.
                        if (areaType == 1152921504606846976L) {
                            styleID = styleMgr.getStyleIndexByID(31);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 2305843009213693952L) {
                            styleID = styleMgr.getStyleIndexByID(32);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 4611686018427387904L) {
                            styleID = styleMgr.getStyleIndexByID(43);
                            doc.setParagraphStyle(start, 1L, styleID);
                        } else if (areaType == 3458764513820540928L) {
                            styleID = styleMgr.getStyleIndexByID(29);
                            doc.setParagraphStyle(start, 1L, styleID);
                        }
                    }

                    if (isSetUndoFlag) {
                        comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                    }
                }
                return;
            }
            int componentType = comp.getComponentType();
            boolean keepLeaf;
            SimpleAttributeSet initParagraph;
            SimpleAttributeSet initLeaf;
            SimpleAttributeSet initStyle;
            long initPs;
            long delPosS;
            // deleting the last mark of the area merges with the previous paragraph
            if (!doc.isTrackRevisions() && start == lastPos
                    && (start == doc.getParagraph(start).getStartOffset(doc) && componentType != 12)
                    && (delPosS = start - 1L) >= textAreaStart && start != doc.getSection(start).getStartOffset(doc)) {
                int paraType = styleMgr.getParaSpecialType(doc.getParagraph(delPosS).getAttributes());
                // Paragraphs of special type -48 or 1 are never merged into; the delete does
                // nothing.
                if (paraType == -48 || paraType == 1) {
                    return;
                }
                // The previous paragraph's attributes are saved only when its mark begins a view
                // line. After the merge they are reapplied, so the surviving paragraph keeps its
                // own look rather than the deleted one's.
                if (delPosS == ViewUtil.snapToStart(comp, delPosS, false)) {
                    initParagraph = new SimpleAttributeSet(doc.getParagraph(delPosS).getAttributes().getAttributes(doc));
                    initLeaf = new SimpleAttributeSet(doc.getLeaf(delPosS).getAttributes(doc));
                    int initParaStyle = styleMgr.getBasedStyle(initParagraph);
                    initStyle = new SimpleAttributeSet();
                    styleMgr.setBasedStyle(initStyle, initParaStyle);
                    keepLeaf = true;
                    start = delPosS;
                    initPs = delPosS;
                } else {
                    start = delPosS;
                    initPs = -1L;
                    initLeaf = null;
                    initParagraph = null;
                    initStyle = null;
                    keepLeaf = true;
                }
            } else {
                initPs = -1L;
                initLeaf = null;
                initParagraph = null;
                initStyle = null;
                keepLeaf = false;
            }
            // The area's final mark is never deleted; every path that reaches it stops here.
            if (start == lastPos) {
                return;
            }
            TableModel startTable = TableUtils.getTableContaining(start, doc);
            if (startTable != null) {
                // When the tables are rebuilt at start, the delete moves one position on. It stops
                // if that reaches the final mark or still lies in a table range.
                if (TableUtils.isAtTableEnd(startTable, start, doc)) {
                    start++;
                    if (start == lastPos) {
                        return;
                    }
                    TableModel nextStartTable = TableUtils.getTableContaining(start, doc);
                    if (nextStartTable != null && TableUtils.isRangeInTable(nextStartTable, start + 1L, doc)) {
                        return;
                    }
                } else if (TableUtils.isRangeInTable(startTable, start + 1L, doc)) {
                    return;
                }
            }
            if (TextFrameUtil.isTextFrameEdge(comp, start, false)) {
                return;
            }
            LayoutContext docAttr = new LayoutContext();
            styleMgr.fillDocAttrForView(doc, docAttr);
            // A hidden leaf with hidden marks not shown is not deleted, unless cloud sync is
            // enabled.
            if (!AppSettings.isCloudSyncEnabled() && !comp.isShowHiddenMark() && styleMgr.isHidden(doc.getLeaf(start))) {
                return;
            }
            // skip the leaves that are hidden in the view
            do {
                AttributeSet2 attrSet = doc.getLeaf(start).getAttributes();
                if (!styleMgr.isCommentHidden(attrSet) && !styleMgr.isShapeHiddenForView(attrSet, docAttr, true)
                        && !styleMgr.isReversionHidden(attrSet, doc.getParagraph(start), docAttr)) {
                    break;
                }
                start = doc.getLeafEndOffset(start);
            } while (start < lastPos);

            // Every leaf up to the final mark was hidden, so nothing is deleted.
            if (start >= lastPos) {
                return;
            }
            long endLeafStart = start + 1L;
            // A cell end mark is never deleted by a forward delete.
            if (TableUtils.isAtCellEnd(endLeafStart, doc)) {
                return;
            }

            Paragraph curPara = doc.getParagraph(start);
            TableModel curTable = TableUtils.getTableContaining(start, doc);
            TableModel nextTable = TableUtils.getTableContaining(endLeafStart, doc);
            // This deletes the mark of a non-empty paragraph that is followed by text in the same
            // table or outside any table. The paragraph's attributes are saved so they win over
            // the next paragraph's after the merge. The leaf is saved only if the earlier merge
            // branch asked for it and had not captured one.
            if (endLeafStart == curPara.getEndOffset(doc) && start != curPara.getStartOffset(doc) && nextTable == curTable) {
                int paraType = styleMgr.getParaSpecialType(doc.getParagraph(start).getAttributes());
                if (paraType != -48 && paraType != 1) {
                    initParagraph = new SimpleAttributeSet(doc.getParagraph(start).getAttributes().getAttributes(doc));
                    initLeaf = keepLeaf && initLeaf == null
                            ? new SimpleAttributeSet(doc.getLeaf(start).getAttributes(doc)) : initLeaf;
                    int paraStyle = styleMgr.getBasedStyle(initParagraph);
                    initStyle = new SimpleAttributeSet();
                    styleMgr.setBasedStyle(initStyle, paraStyle);
                    initPs = start;
                }
            }
            AttributeSet2 attrSet = doc.getLeaf(start).getAttributes();

            if (FUtilities.hasField(doc)) {
                TextSegment fieldSeg = ((FieldHandler) doc.getHandler(4)).getInsideField(start, true);
                if (fieldSeg != null) {
                    if (FormFieldUtility.isFormField(fieldSeg)) {
                        if (FormFieldUtility.isFillFormField(comp)) {
                            // In form-fill mode only fields with low flags 131 can be edited; any
                            // other form field blocks the delete.
                            if (fieldSeg.getLowFlags() != 131) {
                                return;
                            }
                            FormFieldHandler ffHandler = (FormFieldHandler) doc.getHandler(25);
                            String textFormFieldValue = ffHandler.getTextFormFillingVal(fieldSeg);
                            if (textFormFieldValue == null) {
                                textFormFieldValue = ffHandler.getDefaultText(fieldSeg);
                            }
                            SimpleAttributeSet attrs = new SimpleAttributeSet();
                            if (comp != null) {
                                attrs = (SimpleAttributeSet) comp.getInputAttributes();
                                // Input attributes that carry a note type are filtered before
                                // being used for the blanks.
                                if (styleMgr.getNoteType(attrs) > 0) {
                                    attrs = new SimpleAttributeSet(AttributeTextBuilder.removeAttribute(attrs.getAttributes(doc), 16040)); // choice: "filtered" read as dropping key 16040, as WPLayoutControl:421 does
                                }
                            }

                            // the last character of the text form field: refill it with blanks
                            if (textFormFieldValue != null && textFormFieldValue.length() == 1) {
                                styleMgr.setIsField(attrs, true);
                                long removePos;
                                // removePos is 5 past the offset insertString2 returns, one for
                                // each inserted blank, so the removed character is the one that
                                // followed the blanks. The caret is left at that same offset.
                                long caretPos = removePos = comp.insertString2(start == fieldSeg.getStartOffset(doc)
                                        ? fieldSeg.getBodyOffset(doc) : start, "     ", attrs) + 5;
                                comp.remove(removePos, 1L, true, false, false);
                                ffHandler.setTextFormFillingVal(fieldSeg, "     ");
                                comp.getCaret().setActive(false);
                                comp.getCaret().moveTo(caretPos, false);
                                comp.getCaret().setActive(true);
                                return;
                            }
                        } else if (start == fieldSeg.getStartOffset(doc)) {
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldSeg.getStartOffset(doc));
                            comp.getCaret().setEnd(fieldSeg.getEndOffset(doc) - 1L);
                            return;
                        }
                    } else {
                        // deal with field delete
                        long fieldStart = fieldSeg.getStartOffset(doc);
                        long fieldBody = fieldSeg.getBodyOffset(doc);
                        long fieldEnd = fieldSeg.getEndOffset(doc);

                        // A delete at a field's start selects the field instead of removing it.
                        if (start == fieldStart) {
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldStart);
                            comp.getCaret().setEnd(fieldEnd - 1L);
                            return;
                        }
                        // At the body of a field whose body spans at most two positions, the whole
                        // field is removed. For example, with body 10 and end 12, everything from
                        // fieldStart to 12 goes.
                        if (start == fieldBody && fieldEnd - fieldBody <= 2L) {
                            comp.remove(fieldStart, fieldEnd - fieldStart, true, false, false);
                            comp.startViewEvent();
                            comp.getCaret().setStart(fieldStart);
                            if (isSetUndoFlag) {
                                comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                            }
                            return;
                        }
                    }
                }
            }

            EditableObject obj;
            if (comp.getMediator() != null && styleMgr.isAutoshape(attrSet)
                    && (obj = TableHelper.getAuxObject(doc, styleMgr.getAutoshape(attrSet))) != null) {
                // A block-layout (type 6) shape anchor is selected rather than deleted.
                if (obj.getLayoutType() == 6) {
                    ((WPShapeMediator) comp.getMediator()).select(obj, true);
                    ((WPShapeMediator) comp.getMediator()).synchronizeState(obj);
                    comp.startViewEvent();
                    return;
                }
                // An inline anchor right before the final mark leaves nothing to delete.
                if (endLeafStart == lastPos) {
                    return;
                }
            } else {
                // From here on endLeafStart is the position that gets deleted. It is the character
                // at start, or the one after an inline autoshape anchor (start + 1).
                endLeafStart = start;
            }

            long anchor = comp.getCaret().getAnchor();
            long cursor = comp.getCaret().getDot();
            HyperlinkHandler hLHel = (HyperlinkHandler) doc.getHandler(18);
            long areaHyperlinkStart = hLHel.getAreaHyperlinkStart(cursor, anchor);
            // When the caret anchor is at a hyperlink area's start, the area is selected rather
            // than deleted.
            if (areaHyperlinkStart == anchor) {
                long areaHyperlinkEnd = hLHel.getAreaHyperlinkEnd(cursor, anchor, areaHyperlinkStart);
                comp.startViewEvent();
                comp.getCaret().setStart(areaHyperlinkStart);
                comp.getCaret().setEnd(areaHyperlinkEnd);
                return;
            }
            // United and circled characters are selected as one leaf rather than deleted.
            if (styleMgr.isUnitedChar(attrSet) || styleMgr.getCircledCharStyle(attrSet) > 0) {
                comp.startViewEvent();
                comp.getCaret().setStart(doc.getLeafStartOffset(endLeafStart));
                comp.getCaret().setEnd(doc.getLeafEndOffset(endLeafStart));
                return;
            }
            // Characters with pinyin are selected as one leaf rather than deleted.
            if (styleMgr.getPinYin(attrSet) != null) {
                comp.startViewEvent();
                comp.getCaret().setStart(doc.getLeafStartOffset(endLeafStart));
                comp.getCaret().setEnd(doc.getLeafEndOffset(endLeafStart));
                return;
            }
            if (styleMgr.getNoteType(attrSet) > 0) {
                // a note index selects the whole index, otherwise one character
                if (styleMgr.getNoteTextType(attrSet) == 2) {
                    long noteIndexLen = WpTextUtils.getNoteAreaOffset(doc, endLeafStart);
                    comp.startViewEvent();
                    comp.getCaret().setEnd(endLeafStart + noteIndexLen);
                    return;
                }
                comp.startViewEvent();
                comp.getCaret().setEnd(endLeafStart + 1L);
                return;
            }
            EditorControl caret = comp.getCaret();
            ParagraphView curTextView = ViewUtil.findViewAtOffset(comp, endLeafStart);
            // At the end of an annotation balloon nothing is deleted.
            Balloon balloon = RevisionLayoutHelper.getInstance().findAnnotationAt(curTextView, endLeafStart, caret.isBalloonLock());
            if (balloon != null && endLeafStart == balloon.getEndOffset(doc)) {
                return;
            }

            Balloon annotation = RevisionLayoutHelper.getInstance().findAnnotationByStart(curTextView, endLeafStart, caret.isBalloonLock(), doc);
            // An annotation of shape type 1 starting here blocks the delete. Any other kind moves
            // the delete to its end.
            if (annotation != null && annotation.getShapeType() == 1) {
                return;
            }
            if (annotation != null) {
                endLeafStart = annotation.getEndOffset(doc);
            }

            RevisionLayoutHelper layoutHelper = RevisionLayoutHelper.getInstance();
            long nextPos = endLeafStart + 1L;
            // The comment balloon is looked up before the removal, because its offsets are
            // compared with nextPos afterwards.
            Balloon comment = layoutHelper.findAnnotationByStart(curTextView, nextPos, caret.isBalloonLock(), doc);
            boolean isInNote = FloatView.isInNote(doc, endLeafStart);
            // A result of 1 means the removal is refused. This is the only place
            // isNeedUpdateForDelete is cleared.
            if (comp.checkRemove(endLeafStart, 1L) == 1) {
                isNeedUpdateForDelete = false;
                return;
            }
            boolean isRevision;
            // Revision state is read before the character is removed, since the removal can change
            // what lies at endLeafStart.
            if (doc.isTrackRevisions()) {
                isRevision = ContentTypeUtil.isRevisionAt(comp, endLeafStart);
            } else {
                isRevision = false;
            }
            doc.getParagraph(endLeafStart);
            doc.getParagraph(nextPos);
            comp.remove(endLeafStart, 1L, true, false, false);
            // A type 2 comment starting at the deleted position, or just after it, moves the caret
            // to its end.
            if (comment != null && comment.getShapeType() == 2) {
                if (endLeafStart == comment.getStartOffset(doc)) {
                    endLeafStart = comment.getEndOffset(doc);
                } else if (nextPos == comment.getStartOffset(doc)) {
                    endLeafStart = comment.getEndOffset(doc) - 1L;
                }
            }
            // restore the attributes of the merged paragraph
            if (initParagraph != null && initStyle != null && initPs != -1L) {
                SimpleAttributeSet temp = new SimpleAttributeSet(new short[]{-9, 0, 0});
                // Under tracked revisions the deleted mark stays in the text, so outside an
                // existing revision the restore goes one position later. The order is reset, then
                // based style, then the saved attributes, so the saved attributes take precedence.
                long j = doc.isTrackRevisions() && !isRevision ? initPs + 1L : initPs;
                doc.applyParagraphAttributesRange(j, 1L, temp);
                doc.applyParagraphAttributesRange(j, 1L, initStyle);
                doc.applyParagraphAttributesRange(j, 1L, initParagraph);
                Paragraph para = doc.getParagraph(initPs);
                if (initLeaf != null && para != null && para.getEndOffset(doc) > 0L) {
                    // The saved leaf attributes go onto the paragraph's last position, its mark.
                    doc.setLeafAttributes(para.getEndOffset(doc) - 1L, 1L, initLeaf);
                }
            }
            comp.startViewEvent();
            caret.setVisible(false);
            // Under tracking the deleted character stays, so the caret steps over it, except for a
            // revision inside a note or at a trailing position.
            if (doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, endLeafStart) && (!isRevision || !isInNote)) {
                caret.moveTo(endLeafStart + 1L, false);
            } else {
                caret.setActive(false);
                caret.moveTo(endLeafStart, false);
                caret.setActive(true);
            }
            ParagraphView curView = ViewUtil.findViewAtOffset(comp, endLeafStart);
            Balloon balloon2 = RevisionLayoutHelper.getInstance().findAnnotationAt(curView, caret.getAnchor(), caret.isBalloonLock());
            // A caret resting at a balloon end must not stay extended.
            if (balloon2 != null && caret.getAnchor() == balloon2.getEndOffset(doc)) {
                caret.setExtending(false);
            }
            caret.setVisible(true);
        } else {
            Paragraph paragraph;
            int initParaStyle;
            if (ContentTypeUtil.isTextType(comp.getComponentType()) && (paragraph = doc.getParagraph(textAreaStart)) != null) {
                initParaStyle = styleMgr.getBasedStyle(paragraph.getAttributes());
            } else {
                initParaStyle = -1;
            }

            boolean isRevision;
            if (doc.isTrackRevisions()) {
                isRevision = ContentTypeUtil.isRevisionAt(comp, end);
            } else {
                isRevision = false;
            }

            long paraEnd = FloatView.getAreaEnd(doc, start);
            // Position marks follow the range start and end through every removal. Their offsets
            // are read back for the caret, and both are removed before returning.
            int posEntPara = doc.getPM2().storeValue(start, true);
            PositionCache pm2 = doc.getPM2();
            long endMarkPos;
            // A range ending exactly at the area end puts its mark one earlier. For example, with
            // area end 100 the mark goes at 99, on the last mark rather than past the area.
            if (end == paraEnd) {
                endMarkPos = end - 1L;
            } else {
                endMarkPos = end;
            }
            int ps = pm2.storeValue(endMarkPos, true);
            TableModel table;
            ElementContainer cell;
            boolean isTableInDelKeyBlank;
            // This is set under tracking when the range runs from inside a table cell to at least
            // that cell's end without leaving the table. The caret then goes to the start mark.
            if (doc.isTrackRevisions() && (table = TableUtils.getTableContaining(start, doc)) != null
                    && end <= table.getEndOffset() && (cell = table.getCell(start, doc)) != null
                    && end >= cell.getEndOffset()) {
                isTableInDelKeyBlank = true;
            } else {
                isTableInDelKeyBlank = false;
            }
            // selectRanges holds the range count at index 0; range i sits at indexes 2*i and
            // 2*i+1. For example, with selectRanges[0] == 2 the loop visits [4],[5] first and then
            // [2],[3]. Index 1 is never read.
            int i = (int) selectRanges[0];
            boolean checkNote = true;
            boolean isParaEndDeleted = false;
            boolean paraCollapse = false;
            boolean isKeyMove = false;
            boolean isMergedCellStart = false;
            boolean isDeleted = false;
            // the ranges are deleted from the last one to the first one
            for (; i > 0; i--) {
                int index = i * 2;
                long rangeStart = selectRanges[index];
                long rangeEnd = selectRanges[index + 1];
                textAreaEnd = FloatView.getAreaEnd(doc, rangeStart);
                textAreaStart = FloatView.getAreaStart(doc, rangeStart);
                areaType = WpTextUtils.getAreaMask(rangeStart);
                if (areaType == 3458764513820540928L) {
                    // Footnote
                    Paragraph para = doc.getFootNote(end);
                    if (para != null) {
                        textAreaStart = para.getStartOffset(doc);
                        textAreaEnd = para.getEndOffset(doc);
                    }
                } else if (areaType == 4611686018427387904L) {
                    // Endnote
                    Paragraph para = doc.getEndNote(end);
                    if (para != null) {
                        textAreaStart = para.getStartOffset(doc);
                        textAreaEnd = para.getEndOffset(doc);
                    }
                }

                // With isCombineNote, the first range that runs past a footnote or endnote area is
                // not deleted. The note is only marked as changed, and checkNote stops this from
                // happening a second time.
                if (isCombineNote && checkNote && rangeEnd > textAreaEnd
                        && (areaType == 3458764513820540928L || areaType == 4611686018427387904L)) {
                    FloatView.markNoteChanged(areaType == 3458764513820540928L);
                    checkNote = false;
                } else {
                    long removeEnd = rangeEnd - 1L;
                    TableModel prevTable = TableUtils.getTableContaining(removeEnd, doc);
                    TableModel endTable = TableUtils.getTableContaining(rangeEnd, doc);
                    SimpleAttributeSet initParagraph;
                    SimpleAttributeSet initStyle;
                    long initPs;
                    SimpleAttributeSet initLeaf;
                    resolve: {
                        // A single range in the main text (area kind 0) that reaches the area end
                        // enables the section restore.
                        if (rangeEnd == textAreaEnd) {
                            if (selectRanges[0] == 1L && areaType == 0L) {
                                isKeyMove = true;
                            }
                            if (rangeStart == textAreaStart && comp.getViewType() == 1) {
                                paraCollapse = styleMgr.isParaCollapse(doc.getParagraph0(rangeStart).getAttributes());
                            }
                            findPrev: {
                                // When the range starts at or before the start of the paragraph
                                // holding its end, the previous paragraph's attributes are saved.
                                // If the range starts exactly at a paragraph start, the previous
                                // mark is included, so the two paragraphs merge.
                                if (!doc.isTrackRevisions()
                                        && rangeStart <= doc.getParagraph(removeEnd).getStartOffset(doc)
                                        && rangeStart != doc.getSection(rangeStart).getStartOffset(doc)) {
                                    initPs = rangeStart - 1L;
                                    if (initPs >= textAreaStart && !TableUtils.isInSpanningCell(initPs, doc)) {
                                        Paragraph prevPara = doc.getParagraph(initPs);
                                        int paraType = styleMgr.getParaSpecialType(prevPara.getAttributes());
                                        if (paraType != -48 && paraType != 1) {
                                            initParagraph = new SimpleAttributeSet(prevPara.getAttributes()
                                                    .getAttributes(doc));
                                            if (rangeStart == doc.getParagraph(removeEnd).getStartOffset(doc)) {
                                                initLeaf = new SimpleAttributeSet(doc.getLeaf(initPs)
                                                        .getAttributes(doc));
                                            } else {
                                                initLeaf = null;
                                            }
                                            int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                            initStyle = new SimpleAttributeSet();
                                            styleMgr.setBasedStyle(initStyle, paraStyle);
                                            long startOffset = doc.getParagraph(rangeStart).getStartOffset(doc);
                                            if (rangeStart == startOffset) {
                                                rangeStart = initPs;
                                            }
                                            break findPrev;
                                        }
                                    }
                                }
                                initPs = -1L;
                                initLeaf = null;
                                initParagraph = null;
                                initStyle = null;
                            }
                            // removeEnd = rangeEnd - 1 keeps the area's final mark. When a merged
                            // cell precedes it, the end is widened back by one so the mark next to
                            // the cell goes too.
                            long beforeEnd = removeEnd - 1L;
                            if (beforeEnd > textAreaStart && TableUtils.isInSpanningCell(beforeEnd, doc)) {
                                isParaEndDeleted = true;
                                isMergedCellStart = true;
                                removeEnd += 1L;
                            } else {
                                isParaEndDeleted = true;
                            }
                        } else {
                            long afterStart = rangeStart + 1L;
                            // The range ends on a paragraph mark, does not start at a paragraph
                            // start, and does not end where a table starts. This is merge
                            // territory.
                            if (afterStart != rangeEnd && removeEnd > textAreaStart
                                    && (rangeEnd == doc.getParagraph(removeEnd).getEndOffset(doc)
                                    && rangeStart != doc.getParagraph(rangeStart).getStartOffset(doc)
                                    && (prevTable != null && prevTable.getStartOffset() != rangeEnd || prevTable == null))) {
                                Paragraph startPara = doc.getParagraph(rangeStart);
                                boolean needMerge;
                                if (startPara == doc.getParagraph(removeEnd)) {
                                    // A numbered paragraph copies its attributes onto the next
                                    // paragraph and is then deleted through its mark.
                                    if (styleMgr.getBNIndex(startPara.getAttributes()) >= 0) {
                                        doc.setParagraphAttributes(rangeEnd, 1L, startPara.getAttributes());
                                        removeEnd = rangeEnd;
                                        needMerge = false;
                                    } else if (startPara.getAttrsID() != doc.getParagraph(rangeEnd).getAttrsID()) {
                                        needMerge = true;
                                    } else {
                                        removeEnd = rangeEnd;
                                        needMerge = false;
                                    }
                                    initPs = -1L;
                                    initParagraph = null;
                                    initStyle = null;
                                    initLeaf = null;
                                } else {
                                    long origStart = rangeStart;
                                    findPrevPara: {
                                        // Link-range paragraphs are not widened backwards and save
                                        // no previous attributes.
                                        if (!LinkRangeUtil.isLRPara(doc, removeEnd)) {
                                            rangeStart = origStart - 1L;
                                            if (!TableUtils.isInSpanningCell(rangeStart, doc)) {
                                                Paragraph prevPara = doc.getParagraph(rangeStart);
                                                int paraType = styleMgr.getParaSpecialType(prevPara.getAttributes());
                                                if (paraType != -48 && paraType != 1) {
                                                    initParagraph = new SimpleAttributeSet(prevPara.getAttributes()
                                                            .getAttributes(doc));
                                                    initLeaf = origStart == doc.getParagraph(rangeEnd).getStartOffset(doc)
                                                            ? new SimpleAttributeSet(doc.getLeaf(rangeStart)
                                                            .getAttributes(doc)) : null;
                                                    int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                                    initStyle = new SimpleAttributeSet();
                                                    styleMgr.setBasedStyle(initStyle, paraStyle);
                                                    if (origStart == doc.getParagraph(origStart).getStartOffset(doc)) {
                                                        initPs = rangeStart;
                                                        break findPrevPara;
                                                    }
                                                    initPs = rangeStart;
                                                    rangeStart = origStart;
                                                    break findPrevPara;
                                                }
                                            }
                                        }
                                        rangeStart = origStart;
                                        initPs = -1L;
                                        initLeaf = null;
                                        initParagraph = null;
                                        initStyle = null;
                                    }
                                    removeEnd = rangeEnd;
                                    needMerge = true;
                                }
                                if (needMerge) {
                                    FloatView.mergeParagraphAttributes(comp, removeEnd);
                                }
                            } else {
                                removeEnd = rangeEnd;
                                // A single-character range that deletes a paragraph mark saves the
                                // paragraph's attributes to reapply after the next paragraph joins
                                // it.
                                if (afterStart == rangeEnd && rangeStart != doc.getSection(rangeStart).getStartOffset(doc)) {
                                    Paragraph startPara = doc.getParagraph(rangeStart);
                                    if (removeEnd == startPara.getEndOffset(doc)
                                            && rangeStart != startPara.getStartOffset(doc) && endTable == prevTable) {
                                        int paraType = styleMgr.getParaSpecialType(startPara.getAttributes());
                                        if (paraType != -48 && paraType != 1) {
                                            initParagraph = new SimpleAttributeSet(startPara.getAttributes()
                                                    .getAttributes(doc));
                                            int paraStyle = styleMgr.getBasedStyle(initParagraph);
                                            initStyle = new SimpleAttributeSet();
                                            styleMgr.setBasedStyle(initStyle, paraStyle);
                                            initPs = rangeStart;
                                            initLeaf = null;
                                            break resolve;
                                        }
                                    }
                                }
                                initPs = -1L;
                                initParagraph = null;
                                initStyle = null;
                                initLeaf = null;
                            }
                        }
                    }
                    long lenght = removeEnd - rangeStart;
                    if (comp.checkRemove(rangeStart, lenght) != 1) {
                        if (FUtilities.hasField(doc)) {
                            FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
                            long lastPos = removeEnd - 1L;
                            TextSegment segment = fieldHandler.getInsideField(lastPos, true);
                            if (segment != null && FormFieldUtility.isFormField(segment)
                                    && FormFieldUtility.isFillFormField(comp)) {
                                // In form-fill mode, only fields with low flags 131 accept the
                                // delete.
                                if (segment.getLowFlags() != 131) {
                                    return;
                                }
                                // the whole text form field is deleted: refill it with blanks
                                if (rangeStart == segment.getStartOffset(doc) && removeEnd == segment.getEndOffset(doc)) {
                                    SimpleAttributeSet fontAttr = new SimpleAttributeSet();
                                    if (comp != null) {
                                        fontAttr = (SimpleAttributeSet) comp.getInputAttributes();
                                        if (styleMgr.getNoteType(fontAttr) > 0) {
                                            fontAttr = new SimpleAttributeSet(AttributeTextBuilder.removeAttribute(fontAttr.getAttributes(doc), 16040)); // choice: as at 2739
                                        }
                                    }
                                    styleMgr.setIsField(fontAttr, true);
                                    long begin = segment.getBodyOffset(doc);
                                    // Blanks are inserted at the field's last position, and then
                                    // everything from the body offset up to the returned insert
                                    // offset is removed. The field keeps only the five blanks, and
                                    // the caret goes to begin + 5, just after them.
                                    comp.remove(begin, comp.insertString2(lastPos, "     ", fontAttr) - begin, true, false, false);
                                    ((FormFieldHandler) doc.getHandler(25))
                                            .setTextFormFillingVal(segment, "     ");
                                    if (comp.getCaret() != null) {
                                        comp.getCaret().setActive(false);
                                        comp.getCaret().moveTo(begin + 5, false);
                                        comp.getCaret().setActive(true);
                                    }
                                    if (isSetUndoFlag) {
                                        comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
                                    }
                                    return;
                                }
                            }
                        }
                        Paragraph startPara = doc.getParagraph(rangeStart);
                        if (startPara == (removeEnd == rangeStart ? startPara : doc.getParagraph(removeEnd - 1L))
                                && rangeStart == startPara.getStartOffset(doc)) {
                            long endOffset = startPara.getEndOffset(doc);
                            int endCompare = removeEnd < endOffset ? -1 : removeEnd == endOffset ? 0 : 1;
                        }
                        SimpleAttributeSet sectionAttrs;
                        // For a single range in the main text that does not start at the area
                        // start, the section attributes are copied before the removal. After the
                        // removal they are reset and written back, so the section keeps them.
                        if (rangeStart != textAreaStart && isKeyMove) {
                            Paragraph section = doc.getSection(rangeStart);
                            sectionAttrs = new SimpleAttributeSet((short[]) section.getAttributes(doc).clone());
                        } else {
                            sectionAttrs = null;
                        }
                        comp.remove(rangeStart, lenght, true, false, false);
                        // restore the attributes of the merged paragraph
                        if (initParagraph != null && initStyle != null && initPs != -1L) {
                            SimpleAttributeSet temp = new SimpleAttributeSet(new short[]{-9, 0, 0});
                            long j = doc.isTrackRevisions() && !isRevision ? initPs + 1L : initPs;
                            doc.setParagraphAttributes(j, 1L, temp);
                            doc.setParagraphAttributes(j, 1L, initStyle);
                            doc.setParagraphAttributes(j, 1L, initParagraph);
                            Paragraph para = doc.getParagraph(initPs);
                            if (initLeaf != null && para != null && para.getEndOffset(doc) > 0L) {
                                doc.setLeafAttributes(para.getEndOffset(doc) - 1L, 1L, initLeaf);
                            }
                        }
                        if (sectionAttrs != null) {
                            doc.setSectionAttributes(rangeStart, 1L, new SimpleAttributeSet(new short[]{-9, 0, 0}));
                            doc.setSectionAttributes(rangeStart, 1L, sectionAttrs);
                        }
                        isDeleted = true;
                    }
                }
            }
            // Function-driven deletes and rounds that deleted nothing skip caret placement, the
            // area reset and the undo notification.
            if (!isDeleted || isFuncDeal) {
                return;
            }
            boolean isMoveToEnd;
            long caretPos;
            // Under tracked revisions outside a revision, the deleted text stays in place, so the
            // caret goes to the end mark. If that mark landed on the area end, the caret goes one
            // earlier.
            if (!isTableInDelKeyBlank && doc.isTrackRevisions() && !isRevision) {
                long endMark = doc.getPM2().getValue(ps);
                caretPos = textAreaEnd == endMark ? endMark - 1L : endMark;
                // isMoveToEnd selects the caret path below.
                isMoveToEnd = true;
            } else {
                caretPos = doc.getPM2().getValue(posEntPara);
                isMoveToEnd = false;
            }
            // the area became empty: reset the attributes of its only paragraph
            if (caretPos == textAreaStart && FloatView.getAreaEnd(doc, caretPos) == textAreaStart + 1L
                    && isParaEndDeleted && comp.getComponentType() != 7) {
                if (comp.getViewType() == 1) {
                    SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                    doc.setParagraphAttributes(caretPos, 1L, attrs1);
                    doc.setLeafAttributes(caretPos, 1L, attrs1);
                    // The based style is set only when the paragraph started with a style other
                    // than the one with ID 0. initParaStyle is -1 for non-text components.
                    if (initParaStyle != -1 && initParaStyle != styleMgr.getStyleIndexByID(0)) {
                        SimpleAttributeSet attrs2 = new SimpleAttributeSet();
                        styleMgr.setBasedStyle(attrs2, 1);
                        doc.setParagraphAttributes(caretPos, 1L, attrs2);
                    }
                    if (paraCollapse) {
                        SimpleAttributeSet attrs2 = new SimpleAttributeSet();
                        styleMgr.setParaCollapse(attrs2, true);
                        doc.setParagraphAttributes(caretPos, 1L, attrs2);
                    }
                } else {
                    SimpleAttributeSet attrs1 = new SimpleAttributeSet(new short[]{-9, 0, 0});
                    doc.setParagraphAttributes(caretPos, 1L, attrs1);
                    // The reset leaf must not carry a revision, or the last mark would still show
                    // as changed.
                    if (styleMgr.getRevision(doc.getLeaf(caretPos)) != null) {
                        styleMgr.setRevision(attrs1, null);
                    }
                    doc.setLeafAttributes(caretPos, 1L, attrs1);
                    int styleID;
                    if (areaType == 1152921504606846976L) {
                        styleID = 31;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 2305843009213693952L) {
                        styleID = 32;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 4611686018427387904L) {
                        styleID = 43;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 3458764513820540928L) {
                        styleID = 29;
                        doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                    } else if (areaType == 5764607523034234880L) {
                        TextEditor textEditor = comp.getTextObject();
                        if (textEditor != null && textEditor.getSolidObject() != null
                                && textEditor.getSolidObject().getObjectType() == 23
                                && textEditor.getEditorType() != 12) {
                            styleID = 30;
                            doc.setParagraphStyle(caretPos, 1L, styleMgr.getStyleIndexByID(styleID));
                        }
                    }
                }
            }
            // Both position marks are released once their offsets have been read.
            doc.getPM2().removeValue(posEntPara);
            doc.getPM2().removeValue(ps);
            comp.startViewEvent();
            if (comp.getCaret() != null) {
                comp.getCaret().setNeedsRefresh(true);
            }

            if (comp.getCaret() != null) {
                if (isMoveToEnd) {
                    int viewMode = doc.getRevisionViewMode();
                    boolean actFlag;
                    // The caret moves with the flag off only while tracking in revision view mode
                    // 0. Otherwise the selection start is set.
                    if (doc.isTrackRevisions() && viewMode == 0) {
                        actFlag = false;
                    } else {
                        actFlag = true;
                    }
                    comp.getCaret().setUpdating(false);
                    comp.getCaret().setActive(false);
                    if (!actFlag) {
                        comp.getCaret().moveTo(caretPos, actFlag);
                    } else {
                        comp.getCaret().setStart(caretPos);
                    }
                    // A deletion that widened over a merged cell must not leave the selection
                    // extended.
                    if (isMergedCellStart) {
                        comp.getCaret().setExtending(false);
                    }
                    comp.getCaret().setActive(true);
                    comp.getCaret().setUpdating(true);
                } else {
                    comp.getCaret().setActive(false);
                    comp.getCaret().setSuspended(false);
                    comp.getCaret().setStart(caretPos);
                    comp.getCaret().setActive(true);
                    comp.getCaret().setSuspended(true);
                }

                ParagraphView curView = ViewUtil.findViewAtOffset(comp, caretPos);
                Balloon curBalloon = RevisionLayoutHelper.getInstance().findAnnotationAt(curView, comp.getCaret().getAnchor(), true);
                if (curBalloon != null && comp.getCaret().getAnchor() == curBalloon.getEndOffset(doc)) {
                    comp.getCaret().setExtending(false);
                }
            }
        }
        if (isSetUndoFlag) {
            comp.fireUndoableEditUpdate(CommandLabels.CLEAR);
        }
    }
	
	@Override
	public void deleteBookMark(STWord textPane, BookmarkInfo bookmark){
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		// View events are held off while the bookmark is removed and resumed before the undo entry
		// is named.
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();
		Document2 doc = textPane.getDocument();
		BookmarkHandler handler = (BookmarkHandler)doc.getHandler(0);
		handler.deleteBookMark(bookmark.getId());
		textPane.startViewEvent();	
		textPane.fireUndoableEditUpdate("编辑书签");
		
		this.actionEnd(textPane, 15);
		ControlUtil.refreshControl(textPane);	
	}
	
	public void deleteComment(STWord textPane, long start, long length, boolean flag){
		this.actionBegin(textPane, 1022);
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();
		Document2 document = textPane.getDocument();
		((CommentHandler) document.getHandler(3)).deleteComment(textPane, start, start + length, false);
		textPane.startViewEvent();
		// The caret moves to the start of the deleted range. An undo entry is named only when flag
		// is set.
		textPane.getCaret().setOffset(start);
		if(flag){
			textPane.fireUndoableEditUpdate("删除批注");
		}
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void deleteWatermark(STWord textPane){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		// The caret's view position and paragraph are recorded before the watermark goes. If
		// removal changes the paragraph at the caret offset, the caret is put back at the same
		// on-screen point.
		int caretX = textPane.getCaret().getCaretX();
		int caretY = textPane.getCaret().getCaretY();
		Document2 doc = textPane.getDocument();
		long caret = textPane.getCaret().getOffset();
		Paragraph para = doc.getParagraph(caret);
		
		doc.fireUndoableEditUpdate(WPShapeUtil.removeWartermark(doc));
		textPane.fireUndoableEditUpdate(WatermarkStrings.setWatermark);
		
		this.actionEnd(textPane, 15);
		Paragraph p = doc.getParagraph(caret);
		if(para != p){
			long offset = textPane.viewToModel(caretX, caretY);
			textPane.getCaret().setOffset(offset);
		}
	}
	
	@Override
	public void editClearContent(STWord textPane) {
		// Row, column and table selections go to their own removal and return without opening an
		// action here.
		int c = FTControlUtil.getSelection(textPane);
		switch (c) {
		case 2:
			removeFTRow(textPane); // 对行的清除
			return;
		case 3:
			removeFTColumn(textPane); // 对列的清除
			return;
		case 4:
			removeFTTable(textPane); // 对表的清除
			return;
		default:
			break;
		}

		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.initActiveCompoundEdit();
		delete(textPane, textPane.getSelectionArray());
		if(this.isNeedUpdateForDelete){
			this.actionEnd(textPane, 15);
		}
	}

	@Override
	public void editClearFormat(STWord textPane) {
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();

		// 得到所在文档
		Document2 doc = textPane.getDocument();
		// 构建字符属性样式属性集
		SimpleAttributeSet charAttrs = new SimpleAttributeSet(new short[] {-9, 0, 0});
		CellChange mediator = (CellChange) textPane.getMediator();
		EditableObject[] objects = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
		// A single ungrouped text box falls through to the general clearing below with its text
		// selected. Several objects or a group are cleared one text box at a time, then the method
		// ends early with the caret at the first object's shape offset.
		if (objects != null && objects.length > 0 && objects[0] != null && mediator.getTextBoxState() != 0) {
			if (objects.length == 1 && !objects[0].isGroup()) {
				EditorControl cacher = textPane.getCaret();
				SolidObjectEditor editor = objects[0].getEditor();
				if (editor instanceof TextObject) {
					TextObject textObject = (TextObject)editor;
					//应该记录文本框的选择
					mediator.getView().beginEdit(objects[0]);
					long textStart = textObject.getStartOffset();
					long textEnd = textObject.getEndOffset();
					// 文本框内容区的起始偏移
					if(textStart >= 5764607523034234880L){
						cacher.setSelectionStart(textStart);
						cacher.setSelectionEnd(textEnd);
					} 
				}
			} else {
				objects = ShapeUtils.expandGroups(objects);
				for (int i =0 ;i< objects.length; i++) {
					SolidObjectEditor editor = objects[i].getEditor();
					if (editor instanceof TextObject) {
						TextObject textObject = (TextObject)editor;
						//应该记录文本框的选择
						mediator.getView().beginEdit(objects[i]);
						textObject.beginEditDoc();
						long start = textObject.getStartOffset();
						long end = textObject.getEndOffset();
						
						// A text object's range is cleared only when its start lies above the
						// bound.
						if(start > 5764607523034234880L){
		                    // This is a one-range selection array in the count/slot/pairs layout,
		                    // covering only this text box's content.
		                    long[] range = new long[]{1, 0, start, end};
		                    this.clearFormat(textPane, range, charAttrs);
						}
						mediator.getView().stopEdit(objects[i]);
					}
				}
                long offset = WPShapeUtil.getShapeOffset(doc, objects[0]);
                textPane.startViewEvent();
                //将原文档的所有文本选中的状态都清除掉，再重新选择要改变的文本
                mediator.deSelectAll();
                textPane.getCaret().setOffset(offset);
                textPane.fireUndoableEditUpdate("清除格式");
				AttrApplier.refreshAfterEdit(textPane);
				this.actionEnd(textPane, 15);
				return;
			}
		}
			
			// 选中的首个对象不是文本框时，先清除对象的字符属性
			if (objects != null && objects.length > 0 && objects[0] != null && !(objects[0].getEditor() instanceof TextObject)) {
				this.clearFormat(textPane, null, charAttrs);
				this.clearFormat(textPane, textPane.getSelectionArray(), charAttrs);
			} else {
				this.clearFormat(textPane, textPane.getSelectionArray(), charAttrs);
			}
			
			// 清除格式后需更新相关对话框
			if(textPane.getSelectionArray() != null){
				textPane.getAWManager().updateAll();
			}
			
			textPane.startViewEvent();
			//重绘文档区
			((WPCaretControl)textPane.getCaret()).refreshSelection();
			textPane.fireUndoableEditUpdate("清除格式");
			
			// 自动清除格式后重新计算各种状态
			AttrApplier.refreshAfterEdit(textPane);
			this.actionEnd(textPane, 15);
			// 在桌面软件模式下应主动触发控件条目状态变化
			if (SystemConfig.DESK) {
				// 清除格式
				YozoApplication.getInstance().performActionFromApplication(439, new Object[] { -1, -1, null });
			}
	}

	@Override
	public void editClearTableContent(STWord textPane) {
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.initActiveCompoundEdit();
		delete(textPane, textPane.getSelectionArray());
		if(this.isNeedUpdateForDelete){
			this.actionEnd(textPane, 15);
		}
	}

	
	// 复制动作实现
	@Override
	public void editCopy(STWord textPane) {
		this.actionBegin(textPane, 1022);
		
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCopyItem(textPane);

		if (citem != null) {

			ClipBoard.tempItemComeFromSS = false;
			if (citem.getContentType() == -1) // unicodeString
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			this.actionEnd(textPane, 4);
		}
	}
	// 剪切动作实现
	@Override
	public void editCut(STWord textPane) {
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCutItem(textPane);

		if (citem != null) {

			// The cut item is disabled before it enters the clipboard.
			citem.setEnabled(false);

			if (citem.getContentType() == -1) // Unicodestring
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			TableHelper.refreshSelectionState(textPane);

			textPane.fireUndoableEditUpdate(CommandLabels.CUT);
			this.actionEnd(textPane, 15);
		}
	}
	// 剪切后粘贴到指定位置
	public void editCutAndPaste(STWord textPane, long targetOffset) {
		
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCutItem(textPane);

		if (citem != null) {

			citem.setEnabled(false);

			if (citem.getContentType() == -1) // Unicodestring
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			TableHelper.refreshSelectionState(textPane);

			// Cut and paste share one compound edit, so a single undo entry labelled CUT reverts
			// both.
			textPane.getCaret().setOffset(targetOffset);
			editPaste0(textPane, -1);
			
			textPane.fireUndoableEditUpdate(CommandLabels.CUT);
		}
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void editHyperlink(STWord textPane) {
		HyperlinkHandler handler = (HyperlinkHandler) textPane.getDocument().getHandler(18);
		long area = textPane.getCaret().getMark();
		long offset = textPane.getCaret().getOffset();
		long start = handler.getAreaHyperlinkStart(area, offset);
		long end = handler.getAreaHyperlinkEnd(area, offset, start);
		// -1 from either lookup means there is no hyperlink at the caret.
		if (start != -1L && end != -1L) {
			Paragraph element = textPane.getDocument().getLeaf(start);
			FileLink link = textPane.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());
			// Only link type 0 is opened, after its anchor is refreshed from the linked text.
			if (link != null && link.getLinkType() == 0) {
				String anchor = element.getText();
				if (anchor != null && !anchor.equals(link.getAnchor()))
					link.setAnchor(anchor);
				YozoApplication.getInstance().performActionFromApplication(652, link);
			}
		}
	}
	
	public void editInsert(STWord textPane) {
		int c = FTControlUtil.getSelection(textPane);
		switch (c) {
		case 2:
			insertFTRow(textPane, false); // 对行的插入
			break;
		case 3:
			insertFTColumn(textPane, false); // 对列的插入
			break;
		// Selection kinds 4, 8 and 9 insert a row, like kind 2.
		case 4:
		case 8:
		case 9:
			insertFTRow(textPane, false); 
			break;
		default:
			break;
		}
	}

	@Override
	public void editPaste(STWord textPane) {
		editPaste(textPane, 0);
	}

	// 粘贴动作实现(剪贴板);
	@Override
	public void editPaste(STWord textPane, int pasteStyle) {
		
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		editPaste0(textPane, pasteStyle);
		textPane.fireUndoableEditUpdate(CommandLabels.PASTE);
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void editPaste(STWord textPane, ClipItem item, long[] actSel) {
		textPane.initActiveCompoundEdit();
		if(editPasteNoUndo(textPane, item, actSel)){
			textPane.fireUndoableEditUpdate(CommandLabels.PASTE);
		}
		  this.actionEnd(textPane, 15);
	}

	// 粘贴动作实现(剪贴板)
	public void editPaste0(STWord textPane, int pasteStyle) {
		// -1 按 0 处理
		pasteStyle = (pasteStyle == -1) ? 0 : pasteStyle; 
		ClipBoard.pasteWithHtml(true);
		//向剪切板取内容.
		ClipItem item = ControlUtil.isTextComponent(textPane.getComponentType()) ? ClipBoard
				.getClipString(pasteStyle) : ClipBoard.getClipItem(pasteStyle);
		ClipBoard.pasteWithHtml(false);
		editPaste0(textPane, item, null);
	}

	public boolean editPaste0(STWord textPane, ClipItem item, long[] start) {
		int mode = -1;
		if(textPane != null && item != null){
			// An item that carries a selection ends shape editing and deselects all shapes before
			// it is pasted.
			if(item.getSelection() != -1){
				textPane.getMediator().stopAll();
				textPane.getMediator().deSelectAll(false);
				((WPShapeMediator)textPane.getMediator()).setMouseInEditor(false);
			}
		}
		//从剪贴板复制得到内容，粘贴
		Document2 doc = textPane.getDocument();
		BookmarkHandler handler = (BookmarkHandler)doc.getHandler(0);
		handler.setFunDel(true);
		
		boolean track = doc.isTrackRevisions();
		boolean ok;
		// The track-revisions flag is put back even if pasteItem throws, so a paste never leaves
		// revision tracking changed.
		try {
			ok = PasteController.controller.pasteItem(textPane, item, start);
			handler.setFunDel(false);
		} finally {
			doc.setTrackRevisions(track);
		}
		// A failed paste returns before any caret, selection or shape state is touched.
		if(!ok){
			return false;
		}
		long selSt = TableHelper.getSelectionOffset(textPane);
		if((FUtilities.hasAutoshape(doc, AttrApplier.getParagraphStart(doc, selSt), AttrApplier.getParagraphEnd(doc, selSt)))
				&& textPane.getComponentType() == 0) {
			if (TableHelper.getCurrentMediator() != null) {
				if (TableHelper.getCurrentMediator().getSelectedObjects() != null) {
					TableHelper.refreshSelectionState(textPane);
				}
			}
		}
		
		EditorController mediator = textPane.getMediator();
		if(mediator != null){
			ViewController view = mediator.getView();
			if(view != null){
				mode = view.getEditMode();
			}
		}
		// Edit mode 1 needs the text selection shown again after the paste.
		if(mode == 1){
			textPane.getCaret().setSelectionVisible(true);
		}
		textPane.setPasteTextFailuer(false);

		return ok;
	}

	public boolean editPasteNoUndo(STWord textPane, ClipItem item, long[] actSel) {
		if(actSel == null){
			return false;
		}
		// actSel keeps the range count in element 0 and the range pairs from element 2 on, with
		// element 1 skipped. For example, actSel {2, x, 10, 15, 30, 40} gives start {10, 15, 30,
		// 40}.
		long[] start = new long[(int) actSel[0] * 2];
		for (int i = 0; i < actSel[0] * 2; i++) {
			start[i] = actSel[i + 2];
		}
		long offset;
		Document2 doc = textPane.getDocument();
		long selSt = textPane.getSelectionStart();
		long selEd = textPane.getSelectionEnd();
		if(selSt != selEd){
			offset = selEd - 1;
		}else {
			offset = selSt;
		}
		doc.getParagraph(offset);
		//从剪贴板复制得到内容，粘贴
		boolean ok = PasteController.controller.pasteItem(textPane, item, start);
		if(!ok){
			return false;
		}
		// A clip item pasted as a picture skips the shape selection refresh.
		if(textPane.isClipItemToPic()){
			return ok;
		}
		if(textPane instanceof EWord){
			((EWord)textPane).isCollectMode();
		}
		selSt = TableHelper.getSelectionOffset(textPane);
		if((FUtilities.hasAutoshape(doc, AttrApplier.getParagraphStart(doc, selSt), AttrApplier.getParagraphEnd(doc, selSt)))
				&& textPane.getComponentType() == 0) {
			if (TableHelper.getCurrentMediator() != null) {
				if (TableHelper.getCurrentMediator().getSelectedObjects() != null) {
					TableHelper.refreshSelectionState(textPane);
				}
			}
		}
		return ok;
	}
	
	@Override
	public void editSelectAll(STWord textPane) {
		long start = textPane.getSelectionStart();
		this.selectAll(textPane, start);
	}

	// 反向查找
	public boolean findBackward(STWord area, boolean ifMatchCase,
			boolean ifFindWholeWord, String key) {
		// 准备查找的参数
		if (key != null && key.length() > 0) {
			// 获取查找的模式
			int mode = 8520224 | (ifMatchCase ? 1 : 0) | (ifFindWholeWord ? 4 : 0);
			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			return handler.findNext(mode, key, attr, mask);
		} else {
			return false;
		}
	}

	public Vector findBackwardAll(STWord area, boolean ifMatchCase, boolean ifFindWholeWord, String key) {
		// A null or empty key searches nothing and returns null.
		if (key != null && key.length() > 0) {
			int mode;
			if (ifMatchCase) {
				mode = 8519681;
			} else {
				mode = 8519680;
			}

			if (ifFindWholeWord) {
				// Whole-word search sets bit value 4, and match case adds 1 to the base. With both
				// on, the mode is 8519681 | 4 = 8519685.
				mode |= 4;
			} else {
				mode &= ~4;
			}

			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			boolean replace = true;
			return handler.findNextAll(mode, key, attr, mask, replace);
		} else {
			return null;
		}
	}

	// 正向查找
	public boolean findForward(STWord area, boolean ifMatchCase,
			boolean ifFindWholeWord, String key) {
		// 准备查找的参数
		if (key != null && key.length() > 0) {
			// 获取查找的模式
			int mode = 8520208 | (ifMatchCase ? 1 : 0) | (ifFindWholeWord ? 4 : 0);
			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			return handler.findNext(mode, key, attr, mask);
		} else {
			return false;
		}
	}
	
	public void fontItalic_TextBox(EditableObject[] objects, CellChange mediator) {
		if (objects == null) {
			return;
		}
		// Italic is toggled only in edit mode 0. The new state is the opposite of the first
		// character of the first text object.
		if (mediator.getView().getEditMode() == 0) {
			TextObject textObj = getFirstTextObject(objects);
			if (textObj != null) {
				Document2 doc = textObj.getEWord().getDocument();
				STAttrStyleManager manager = doc.getAttributeStyleManager();
				Paragraph leaf = doc.getLeaf(textObj.getStartOffset());
				boolean isItalic = manager.isItalic(leaf);
				fontItalic_TextBox(objects, mediator, !isItalic);
			}
		}
	}
	
	public void fontUnderLine(STWord textPane, boolean isUInderline){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		long[] arr = textPane.getSelectionArray();
		SimpleAttributeSet sas;
		// A selection array has the same layout: a count, a slot, then count start/end pairs. A
		// full array (length at least 4 for one range) gets a fresh attribute set applied to its
		// ranges. Otherwise the input attributes are changed, so the underline applies to text
		// typed next.
		if(arr != null && arr.length>=arr[0]*2+2) {
		    sas = new SimpleAttributeSet();
		} else {
		    sas = (SimpleAttributeSet)textPane.getInputAttributes();
		}
		int type;
		if(isUInderline){
			type = 2;
		} else {
			type = 0;
		}
		
		textPane.getDocument().getAttributeStyleManager().setUnderlineType(sas, type);
		long[] newArr = textPane.getSelectionArray();
		setLeafAttributes(textPane, newArr, sas, false);
	    textPane.fireUndoableEditUpdate(CommandLabels.FONT_UNDERLINE);
	    // Without a selection array the action is closed with 4 instead of 15.
	    this.actionEnd(textPane, newArr == null ? 4 : 15);
	}
	
	@Override
	public void formatBackground(STWord textPane, Object context){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		Document2 doc = textPane.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		AttributeSet2 attrSet = (AttributeSet2)doc;
		int color = manager.getDocFill(attrSet);
		// context must be a Vector whose first element is an Integer colour.
		int docColor = (Integer)((Vector)context).get(0);
		if(color == docColor){
			// Picking the current background colour changes nothing.
			return;
		}
		SimpleAttributeSet sas = new SimpleAttributeSet();
		manager.setDocFill(sas, docColor);
		manager.isDocShowBackground(attrSet);
		manager.setDocShowBackground(sas, true);
		doc.setDocAttributes(sas, true);
		// Both layout roots are refreshed when present so each shows the new background.
		RootView root = ContentTypeUtil.getManager().getIRoot(doc, 47);
		if(root != null){
			((DocumentView)root).updateDocFill(doc);
		}
		root = ContentTypeUtil.getManager().getIRoot(doc, 10);
		if(root != null){
			((DocumentView)root).updateDocFill(doc);
		}
	    textPane.repaint();
	    textPane.fireUndoableEditUpdate("背景");
	    this.actionEnd(textPane, 15);
	}
	


	// 插入分栏符
	public void formatColumnBreak(STWord textPane, int col) {
		// A null or disabled pane, or a column count of 0 or less, does nothing.
		if(textPane != null && textPane.isEnabled() && col > 0){
			WPCaretControl caret = (WPCaretControl)textPane.getCaret();
			WPDocument doc = (WPDocument)(textPane.getDocument());
			long offset = caret.getOffset();
			// 当光标在节末尾时，section会取到下一section
			long areaEnd = doc.getAreaEndOffset(caret.getArea());
			// At or past the area end, the section is read at areaEnd - 1. For example, with
			// areaEnd 100 and caret 100, the section at 99 is used, so the column settings follow
			// the caret's own section.
			long secSt = offset >= areaEnd ? areaEnd - 1 : offset;
			AttributeSet2 attr = doc.getSection(secSt).getAttributes();
			// 获取页面参数
			STAttrStyleManager manager = doc.getAttributeStyleManager();
			// 文字排列方向
			int secDir = manager.getSectionDirection(attr);
			// 镜像排列左右
			boolean isMirrorPL = false;
			if(secDir == 1){
				isMirrorPL = true;
			}
			short[] margins = manager.getSectionMargin(attr);
			short[] papers = manager.getSectionPaper(attr);
			float paperW = manager.getPaperWidth(papers);
			float paperH = manager.getPaperHeight(papers);
			// 多版排列时(2,3,4)版宽减半
			if(manager.getMarginDirection(margins) == 0 && manager.getMultiPageType(doc) >= 2) {
				paperW /= 2;
			}
			if(manager.getMarginDirection(margins) == 1 && manager.getMultiPageType(doc) >= 2) {
				paperH /= 2;
			}
			ColumnSpacing scale = MeasureUtil.createScale(paperW, manager.getLeftMargin(margins),manager.getRightMargin(margins), paperH,
					manager.getAboveMargin(margins), manager.getBelowMargin(margins),
					col, manager.getTextDirection(attr), manager.getBindingLinePosition(doc),
					manager.getBindingLine(margins), manager.getColumnHasLines(attr), isMirrorPL);
			int isPage = InsertionUtil.getInsertState(textPane).getInsertKind();
			// Insert kinds without a listed case map to scale index 0.
			switch (isPage) {
			case 2:
				isPage = 2;
				break;
			case 1:
			case 3:
			case 6:
			case 8:
				isPage = 3;
				break;
			case 4:
			case 7:
				isPage = 4;
				break;
			default:
				isPage = 0;
				break;
			}
			scale.setIndex(isPage);
			// Everything above only reads settings, so a refused action leaves the document
			// unchanged.
			if(!this.actionBegin(textPane, 1023)){
				return;
			}
			textPane.initActiveCompoundEdit();
			InsertionUtil.applyColumns(textPane, scale);
			textPane.fireUndoableEditUpdate(CommandLabels.COLUMN_SET);
			this.actionEnd(textPane, 15);
		}
	}
	
	@Override
	public void formatList(STWord textPane, Object context){
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
	    textPane.stopViewEvent();
	    textPane.initActiveCompoundEdit();
	    textPane.startViewEvent();
	    textPane.fireUndoableEditUpdate(CommandLabels.BULLET_NUMBER);
	    this.actionEnd(textPane, 15);
		// textPane must be an EWord here, or the cast throws.
		EWord eword = (EWord)textPane;
		eword.getCtrlYHandler().setDialogModel(3, context);
		AttrApplier.refreshAttributes(textPane);
	}
	
	// firstFormat，format1格式命令所带的参数
	// otherFormat，format2格式命令所带的参数
	// paraStartEnd，选择区域的起始和结束点
	public void formatPara(STWord editor, EditorController controller, ParagraphFormat firstFormat,
			  ParagraphFormat otherFormat, long[] paraStartEnd) {

		if(!this.actionBegin(editor, 1023)){
			return;
		}
		SimpleAttributeSet attrInsert = new SimpleAttributeSet();
		SimpleAttributeSet attrPaste = null;
		
		EditableObject[] objects = null;
		Document2 doc = editor.getDocument();
		objects = (!ContentTypeUtil.isSimpleEditor(doc.getContentType()))?controller.getSelectedObjects(2):null;
		// Text box formatting applies only to non-text-only content with text box state on, a
		// non-null first object and layout type other than 6.
		if (objects != null && controller.getTextBoxState() != 0 && objects[0] != null && objects[0].getLayoutType() != 6) {
			// 在文本框中设置缩进等属性
			SimpleAttributeSet attrFirst = new SimpleAttributeSet();
			
			attrFirst = InsertionUtil.buildParaAttrs(doc, attrFirst, firstFormat);
			
			SimpleAttributeSet attrSecond = new SimpleAttributeSet();
			attrSecond = InsertionUtil.buildParaAttrs(doc, attrSecond, otherFormat);
			
			String desc = "设置段落格式";
			
			//设置选择文本框对象
			TextUtils2.applyParaAttrs(TableHelper.getAppView(controller), objects, attrFirst, 1, // choice: applyObjectFormat is the first-commit TextUtils2.applyParaAttrs, its undo slot the controller word's undo manager
					controller.getWord().getUndoManager(), desc);
			
			AttrApplier.applyParagraphFormat(editor, attrFirst);
			// paraStartEnd must hold at least a start and an end offset.
			AttrApplier.applyParagraphRange(editor, paraStartEnd[0], paraStartEnd[1], attrSecond, true);
		} else {
			editor.stopViewEvent();
			editor.initActiveCompoundEdit();	
			
			InsertionUtil.setParaFormat(editor, firstFormat);
			InsertionUtil.setParaFormatRange(editor, paraStartEnd, otherFormat, true);
			
			attrPaste = InsertionUtil.buildParaAttrs(doc, attrInsert, firstFormat);
			
			// A fresh set is needed so otherFormat's attributes are not merged into the set built
			// for firstFormat.
			attrInsert = new SimpleAttributeSet();
			attrInsert = InsertionUtil.buildParaAttrs(doc, attrInsert, otherFormat);

			editor.fireUndoableEditUpdate("设置段落格式");

			editor.startViewEvent();
			
			AttrApplier.applyParagraphFormat(editor, attrPaste);
			AttrApplier.applyParagraphRange(editor, paraStartEnd[0], paraStartEnd[1], attrInsert, true);
			this.actionEnd(editor, 7);
		}
		AttrApplier.refreshLayout(editor);	
	}
	
	/**
	 * Tiled layout only runs for a positive font size with tiling on. Otherwise the call is passed
	 * on unchanged with the given font size.
	 */
	public void formatWaterMark(STWord textView, String type, com.android.a.a.g color,
			int fontSize, boolean isTiled) {
		if (fontSize > 0 && isTiled) {
			com.android.a.a.d.n cp = textView.getCaret().getCaretPoint();

			ParagraphView pView = ViewUtil.findViewAt(textView,
					(float) cp.getX(), (float) cp.getY());

			float leftIndent = pView.getLeftInset();
			float rightIndent = pView.getRightInset();
			float topIndent = pView.getTopInset();
			float bottomIndent = pView.getBottomInset();
			float availableWidth = pView.getWidth() - leftIndent - rightIndent;
			float availableHeight = pView.getHeight() - topIndent
					- bottomIndent;

			// The tile bitmap covers the paragraph view minus its insets. Float sizes are
			// truncated to whole pixels.
			com.android.a.a.e.e image = new com.android.a.a.e.e((int) availableWidth,
					(int) availableHeight, 2);
			com.android.a.a.q imageCanvas = (com.android.a.a.q) image.getGraphics();
			com.android.a.a.q g2 = FontGraphics.createGraphics(imageCanvas);
			WPShapeMediator mediator = (WPShapeMediator) textView
					.getMediator();

			DoorsRecord aux = textView.getDocument().getAuxSheet();
			TextArtShape art = new TextArtShape(textView.getMediator(), aux);
			art.setWrapText(false);
			art.setLocked(true); // choice: isFormattable reads !isLocked (ShapeObject), so "not formattable" is stored as locked
			art.setAlignment(2);
			art.setInsideScale(1.0f);
			art.setInset(0);
			art.initShapeType(1);
			art.setText(type);
			art.setFont(FontCache.getFontByName("宋体",
					0, fontSize));
			art.updateBounds();
			art.setShadowed(false);
			EditableObject obj = new ShapeObject(aux, 2, art,
					null, mediator);
			obj.refresh();
			obj.setTextValue(type);
			AttributeTable attributeTable = obj.getPage();
			int pt = obj.getTypeCodeB();
			int fill = FillAttrKit.buildFillWithMode(attributeTable,
					268435479, obj.getLevelValue(), false,
					-1, color, 50);
			obj.setLayer(fill);
			int lineFill = FillAttrKit.setFillFlag(attributeTable, pt,
					obj.getAuxType(), false);
			obj.setLayerIndex2(lineFill);
			int clrT = obj.getTypeCodeE();
			int borderStyle = obj.getBottomIndex();
			lineFill = CharAttrs.setCharFormat(attributeTable,
					clrT, borderStyle, false,
					13, 0,
					0, -1, ConstantPool.colorFromRgb(128, 128, 128),
					128);
			obj.setRotationIndex(lineFill);
			clrT = obj.getTypeCodeD();
			lineFill = obj.getTopIndex();
			lineFill = ShadowHelper.setEnabled(attributeTable,
					clrT, lineFill, false);
			obj.setOrderIndex(lineFill);
			// This builds the same text art as the untiled path, but with the 315 angle and the
			// tiled fill value always applied.
			obj.setAngle(315f);

			com.android.a.a.d.p.b rect = obj.getBoundsOne();
			float objWidth = rect.c;
			float objHeight = rect.d;

			// Example: 500 wide and an object 120 wide give 4 columns. At least one column and one
			// row is kept, even when the object is wider or taller than the space.
			int tileCountX = (int) (availableWidth / objWidth);
			if (tileCountX == 0) {
				tileCountX = 1;
			}
			int tileCountY = (int) (availableHeight / objHeight);
			if (tileCountY == 0) {
				tileCountY = 1;
			}

			// When only a single tile fits, tiling is dropped and the untiled path is used
			// instead, with -1 passed as the font size.
			if (tileCountX == 1 && tileCountY == 1) {
				formatWatermark(textView, type, color, -1);
				return;
			}

			// Each tile gets an equal cell, with the object centred in it. Example: 500 / 4 = 125
			// per cell, so the gap is (125 - 120) / 2 = 2.5. Columns then start at 2.5, 127.5,
			// 252.5 and 377.5.
			float offsetX = availableWidth / tileCountX;
			float offsetY = availableHeight / tileCountY;
			float gapX = (offsetX - objWidth) / 2;
			float gapY = (offsetY - objHeight) / 2;

			com.android.a.a.d.a af = g2.getTransform();
			float px = 0;
			float py = 0;
			for (int i = 0; i < tileCountX; i++) {
				px = i * offsetX + gapX;
				for (int j = 0; j < tileCountY; j++) {
					py = j * offsetY + gapY;
					// The transform is restored after every tile, so each translate is taken from
					// the original origin and does not add up.
					g2.translate(px, py);

					obj.paint(g2, 1.0, 1.0,
							null, true, true, true);

					g2.setTransform(af);
				}
			}
			formatWatermark(textView, ImageToFile.imageToFile(image,
					3));
			return;
		}
		formatWatermark(textView, type, color, fontSize);
	}

	@Override
	public Edit formatWatermark(STWord textView, Object param,
			long deletePos) {
		// Returns null without inserting anything when the action cannot begin, when no paragraph
		// view is at the caret, or when the type is neither 1 nor 2.
		if (!actionBegin(textView, 1023))
			return null;
		WPShapeMediator mediator = (WPShapeMediator) textView.getMediator();
		Document2 doc = textView.getDocument();
		com.android.a.a.d.n cp = textView.getCaret().getCaretPoint();

		ParagraphView pView = ViewUtil.findViewAt(textView,
				(float) cp.getX(), (float) cp.getY());
		if (pView == null) {
			return null;
		}
		float imageX;
		float imageY;
		float objWidth = 0;
		float objHeight = 0;
		PictureObject content = null;
		EditableObject obj = null;

		float leftIndent = pView.getLeftInset();
		float rightIndent = pView.getRightInset();
		float topIndent = pView.getTopInset();
		float bottomIndent = pView.getBottomInset();

		// Layout of param: index 0 holds the type. Type 2 then holds text, font name, color,
		// tiled, rotation, shadow and font size. Type 1 holds file, size percent, wash-out and
		// scale-to-fit.
		int type = ((Integer) ((Vector) param).get(0)).intValue();

		if (type == 2) {
			String text = (String) ((Vector) param).get(1);
			String fontName = (String) ((Vector) param).get(2);
			com.android.a.a.g color = (com.android.a.a.g) ((Vector) param).get(3);
			boolean isTiled = ((Boolean) ((Vector) param).get(4)).booleanValue();
			boolean isRotation = ((Boolean) ((Vector) param).get(5)).booleanValue();
			boolean isShadow = ((Boolean) ((Vector) param).get(6)).booleanValue();

			int fontSize = ((Integer) ((Vector) param).get(7)).intValue();

			DoorsRecord aux = doc.getAuxSheet();
			TextArtShape art = new TextArtShape(textView.getMediator(), aux);
			art.setWrapText(false);
			art.setLocked(true); // choice: isFormattable reads !isLocked (ShapeObject), so "not formattable" is stored as locked
			art.setAlignment(2);
			art.setInsideScale(1.0f);
			art.setInset(0);
			art.initShapeType(1);
			art.setText(text);
			art.setFont(FontCache.getFontByName(fontName,
					0, fontSize));
			art.updateBounds();
			art.setShadowed(isShadow);

			obj = new ShapeObject(aux, 2, art, null,
					mediator);
			obj.refresh();
			obj.setTextValue(text);
			AttributeTable attributeTable = obj.getPage();
			int pt = obj.getTypeCodeB();
			int fill = FillAttrKit.buildFillWithMode(attributeTable,
					268435479, obj.getLevelValue(), false,
					-1, color, isTiled ? 50 : 0);
			obj.setLayer(fill);
			int lineFill = FillAttrKit.setFillFlag(attributeTable, pt,
					obj.getAuxType(), false);
			obj.setLayerIndex2(lineFill);
			int clrT = obj.getTypeCodeE();
			int borderStyle = obj.getBottomIndex();
			lineFill = CharAttrs.setCharFormat(attributeTable,
					clrT, borderStyle, false,
					13, 0,
					0, -1, ConstantPool.colorFromRgb(128, 128, 128),
					128);
			obj.setRotationIndex(lineFill);
			clrT = obj.getTypeCodeD();
			lineFill = obj.getTopIndex();
			lineFill = ShadowHelper.setEnabled(attributeTable,
					clrT, lineFill, false);
			obj.setOrderIndex(lineFill);
			// The angle is 315 when rotation is asked for, and 0 otherwise.
			obj.setAngle(isRotation ? 315f : 0);
			obj.attachToView(false);

			objWidth = obj.getWidth();
			objHeight = obj.getHeight();

			float availableWidth = pView.getWidth() - leftIndent - rightIndent;
			float availableHeight = pView.getHeight() - topIndent
					- bottomIndent;

			// Centres the text inside the inset area. Example: left inset 50, width 500 and object
			// 200 give x = 50 + 150 = 200.
			imageX = leftIndent + (availableWidth - objWidth) / 2;
			imageY = topIndent + (availableHeight - objHeight) / 2;
		} else if (type == 1) {
			String file = (String) ((Vector) param).get(1);
			int size = ((Integer) ((Vector) param).get(2)).intValue();
			boolean isWashOut = ((Boolean) ((Vector) param).get(3)).booleanValue();
			boolean isScale = ((Boolean) ((Vector) param).get(4)).booleanValue();

			DoorsRecord aux = doc.getAuxSheet();
			obj = new ShapeObject(aux, 0);
			SolidObjectEditor co = obj.getContentObject();
			content = (PictureObject) co;
			content.setDoorsRecord(aux);
			content.setPath(file);
			objWidth = content.getImageWidth();
			objHeight = content.getImageHeight();

			float viewWidth = pView.getLayoutSpan((byte) 0);
			float viewHeight = pView.getLayoutSpan((byte) 1);
			if (isScale) {
				// Scales the image to the width between the insets. Example: view 600, insets 50
				// each, image 250x100 gives per 2.0 and a size of 500x200. The image is then
				// placed at the left inset and centred vertically.
				float per = (viewWidth - leftIndent - rightIndent) / objWidth;
				objWidth = (per == 1.0f) ? objWidth : objWidth * per;
				objHeight = (per == 1.0f) ? objHeight : objHeight * per;
				imageY = (viewHeight - objHeight) / 2;
				imageX = leftIndent;
			} else {
				// Size is a percentage. Example: 150 gives a factor of 1.5, and the image is
				// centred on the whole view span.
				float per = (float) size / 100;

				objWidth *= per;
				objHeight *= per;

				imageY = viewHeight / 2 - objHeight / 2;
				imageX = viewWidth / 2 - objWidth / 2;
			}

			if (isWashOut) {
				content.setColorMode(3);
			}
		} else {
			return null;
		}

		return mediator.insertWaterMark(content, obj, imageX, imageY, objWidth,
				objHeight, deletePos);
	}

	@Override
	public void formatWatermark(STWord textView, Object param) {
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();

		long pos = textView.getCaret().getDot();
		int x = textView.getCaret().getCaretX();
		int y = textView.getCaret().getCaretY();

		Paragraph para = doc.getParagraph(pos);

		Edit undo = null;
		// Existing watermarks are removed before inserting, so repeated calls replace the
		// watermark instead of stacking it.
		undo = WPShapeUtil.removeWartermark(doc);
		doc.fireUndoableEditUpdate(undo);

		Paragraph header = doc.getSection(pos);
		// The watermark is inserted once into each of the section's first, even and odd headers,
		// so that every header variant shows it. // choice: first/even/odd read as header slots 2/1/0
		long textPos = WpTextUtils.getHeaderElementAt(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		textPos = WpTextUtils.getHeaderElementAtStart(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		textPos = WpTextUtils.getHeaderElementAtEnd(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		actionEnd(textView, 15);
		// 光标所在段落已变化时，按原坐标重新定位光标
		Paragraph para2 = doc.getParagraph(pos);
		if (para != para2) {
			long offset = textView.viewToModel(x, y);
			textView.getCaret().setDot(offset);
		}

		STAttrStyleManager sm = doc.getAttributeStyleManager();
		sm.addStyleValid(sm.getStyleIndexByID(31));
		sm.addStyleValid(sm.getStyleIndexByID(32));
		textView.fireUndoableEditUpdate(WatermarkStrings.setWatermark);

		MainApp.getInstance().updateUndo(true);

	}

	public int[] getAutoFormatForFT(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		// Table lookup uses the whole suited range. With no table, or no stored auto format, a
		// zeroed five-element array comes back, never null.
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格
		TableModel ft = TableUtils.findTableForRange(doc, array);
		if (ft == null) {
			return new int[5];
		}

		TableAttributes ftAttr = ft.getTableAttr();
		int[] result = ftAttr.getAttrIndexes(); // choice: the five auto-format states autoFormateForFT stores through TableCellUtil.applyBordersToTable (setAttrIndexes)
		if (result != null) {
			return result;
		}
		return new int[5];
	}

	public float[] getCellDefaultMargin(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格，若不是，则返回null;
		TableModel ft = TableUtils.findTableForRange(doc, array);
		if (ft == null) {
			return null;
		}

		// The order is top, bottom, left, right.
		float[] margin = new float[4];
		TableAttributes ftAttr = ft.getTableAttr();
		margin[0] = ftAttr.getTop();
		margin[1] = ftAttr.getBottom();
		margin[2] = ftAttr.getLeft();
		margin[3] = ftAttr.getRight();
		return margin;
	}

	public int getCellTextVerAlignment(STWord word) {
		return 0;
	}

	public float getFTWrapLevel(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格
		TableModel table = TableUtils.findTableForRange(doc, array);
		if (table == null) {
			return 0;
		}

		float downLevel = table.getLevelDown();
		float upLevel = table.getLevelUp();
		float leftLevel = table.getLevelLeft();
		float rightLevel = table.getLevelRight();
		// Takes the larger of down and up, and the larger of left and right. A horizontal value
		// over 500 counts as 0. The result is the larger of the two. Example: down 10, up 20, left
		// 600, right 30 gives max(20, 0) = 20.
		float level1 = !(downLevel > upLevel) ? upLevel : downLevel;
		float level2 = !(leftLevel > rightLevel) ? rightLevel : leftLevel;
		float level = !(level2 > 500f) ? level2 : 0f;
		level = !(level1 > level) ? level : level1;

		return level;
	}

	public int getGotoBookmarkScrollY(STWord textView, BookmarkInfo bookmark) {
		// Returns -1 when the action cannot begin.
		if (!actionBegin(textView, 1023))
			return -1;

		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);

		textView.getCaret().setAutoScroll(true);
		return handler.getBotoBookmarkScrollY(textView, bookmark.getName());
	}

	public int getHilightColor(ApplicationPane pane) {
		int defaultColor = 0xffffff;

		if (pane instanceof WordProcessor) {
			WordProcessor editor = (WordProcessor) pane;
			CellChange mediator = MainApp.getInstance()
					.getActiveMediator();

			EditableObject[] selObjs = mediator
					.getSelectedObjects(2);
			WPDocument doc = null;
			long[] position = null;

			// Selected shapes are used only when not in text editing. Only a single text object
			// counts, and its range becomes a one-range position array; any other object selection
			// gives the default.
			if ((selObjs != null) && (!mediator.getView().isEditing())) {
				if ((selObjs.length == 1) && (selObjs[0].getContentObject() instanceof TextObject)) {
					TextObject textObj = (TextObject) selObjs[0].getContentObject();
					doc = (WPDocument) textObj.getEWord().getDocument();
					position = new long[] { 1, 0,
							textObj.getRange().getStartOffset(doc),
							textObj.getRange().getEndOffset(doc) };
				} else {
					return defaultColor;
				}
			} else {
				STWord view = editor.getEWord();
				doc = (WPDocument) view.getDocument();
				position = view.getSelectionArray();
			}

			if (position == null) {
				return defaultColor;
			}

			STAttrStyleManager sm = doc.getAttributeStyleManager();

			com.android.a.a.g hilight = null;
			boolean flag = false;

			// Position layout is [count, 0, start1, end1, ...]. Only the first range is checked.
			if (1 > position[0]) {
				return defaultColor;
			} else {
				long begin = position[1 * 2];
				long end = position[1 * 2 + 1];

				long pend = doc.getAreaEndOffset(begin);
				ElementCursor child = doc.getLeafPath(begin);
				if (child == null) {
					return defaultColor;
				}

				com.android.a.a.g thisHilight = null;
				// The walk stops at the selection end or at the end of the area holding begin,
				// whisever comes first.
				for (; child != null
						&& child.getStartOffset2() < end
						&& child.getStartOffset2() < pend; child = child.next()) {
					AttributeSet2 attr = child.getElement().getAttributes();

					thisHilight = (attr != null) ? sm.getHighlightColor(attr)
							: null;

					// The first leaf sets the reference color. A later leaf that differs,
					// including where one has a highlight and the other has none, returns 0 for
					// mixed, which is not the white default. Leaves with no highlight on either
					// side are skipped.
					if (!flag) {
						hilight = thisHilight;
						flag = true;
						continue;
					} else {
						if ((hilight != null) || (thisHilight != null)) {
							if ((hilight != null) || (thisHilight == null)) {
								if ((hilight == null) || (thisHilight != null)) {
									if (hilight == thisHilight) {
										hilight = thisHilight;
										continue;
									}
									return 0;
								}
								return 0;
							}
							return 0;
						}
					}
				}

			}
			if (hilight != null) {
				return hilight.getRGB();
			}
			return defaultColor;
		}
		return defaultColor;
	}

	public long getOffset() {
		return offset;
	}

	public Object getTableBorder(STWord textView) {
		return new Object[] { FTControlUtil.getBorder(textView),
				com.android.a.a.g.DEFAULT_COLOR };
	}

	public com.android.a.a.g getTableShade(STWord word) {
		return FTControlUtil.getShading(word);
	}

	@Override
	public void gotoBookmark(STWord textView, BookmarkInfo bookmark) {
		if (!actionBegin(textView, 1023))
			return;
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);

		textView.getCaret().setSelectionVisible(true);
		textView.getCaret().setAutoScroll(true);

		handler.gotoBookmark(textView, bookmark.getName(), true);
		textView.startViewEvent();
		actionEnd(textView, 15);
	}

	public void graphicsSetLayer(STWord word, int layer) {
		CellChange mediator = MainApp.getInstance().getActiveMediator();
		if (mediator == null) {
			return;
		}
		// Failures are logged and not rethrown, so the caller always returns normally.
		try {
			WPShapeMediator wpShapeMed = (WPShapeMediator) word.getMediator();
			wpShapeMed.changePosition(layer, null);
			wpShapeMed.fireStateChangeEvent(ShapeSelectionEvent.obtain(
					wpShapeMed.getView(),
					wpShapeMed.getSelectedObjectsAndComment(0)));
		} catch (Exception e) {
			ErrorLog.logException(e);
		}
	}

	public void hideFTTableBorder(STWord view, boolean toBeHide) {
		view.repaint();
		actionEnd(view, 2);
	}

	@Override
	public void increaseIndent(STWord view, long[] positions, boolean forTable,
			boolean isLeftIndent) {
		// Delegates with toIndent true, so this call opens and closes its own compound edit and
		// view events.
		increaseIndent(view, positions, forTable, true, isLeftIndent);
	}

	public void increaseIndent(STWord view, long[] pos, boolean forTable,
			boolean toIndent, boolean isLeftIndent) {
		// When toIndent is false, the caller is expected to own the compound edit, view events and
		// actionEnd.
		if (!actionBegin(view, 1023))
			return;
		if (toIndent) {
			view.initActiveCompoundEdit();
			view.stopViewEvent();
		}
		Document2 doc = view.getDocument();

		long[] fts = ((WPCaretControl) view.getCaret()).getSelectionRanges();
		if (fts != null
				&& FTControlUtil.isInSameFTTable(doc, fts[0], fts[1])
				&& FTControlUtil.getSelection(view) == 4) {
			// The table range end is exclusive, so one is subtracted to stay inside the table.
			// Example: 10..20 looks up offset 19, while a collapsed range uses its start.
			long caretOffset = fts[0] == fts[1] ? fts[0] : fts[1] - 1;
			TableModel table = TableUtils.getTableContaining(caretOffset, doc);

			if (table == null) {
				return;
			}

			TableAttributes tableAttr = table
					.getTableAttr();
			tableAttr.increaseIndent();
		} else {
			long[] position = null;
			if (pos == null) {
				position = new long[] { 1, 0, view.getSelectionStart(),
						view.getSelectionEnd() };
			} else {
				// A single caret range is kept as is. Otherwise every paragraph touched by any
				// range is collected once, in first-seen order, and turned into one start/end pair
				// per paragraph.
				if (pos[0] == 1 && pos[2] == pos[3]) {
					position = pos;
				} else {
					// 收集选区涉及的所有段落
					Vector<Paragraph> vec = new Vector<Paragraph>();
					for (int i = 1; i <= pos[0]; i++) {
						long start = pos[2 * i];
						long end = pos[2 * i + 1];
						Paragraph p;
						while (true) {
							p = doc.getParagraph(start);
							if (start < end) {
								if (!vec.contains(p)) {
									vec.add(p);
								}
								start = p.getEndOffset(doc);
							} else {
								break;
							}
						}

					}
					position = new long[2 + vec.size() * 2];
					position[0] = vec.size();
					position[1] = 0;
					for (int i = 0; i < position[0]; i++) {
						Paragraph p = vec.get(i);
						position[2 + i * 2] = p.getStartOffset(doc);
						position[2 + i * 2 + 1] = p.getEndOffset(doc);
					}
				}
			}

			// 如果是列表，需要修改列表级别，此处不能修改段落级别
			if (!forTable) {
				// A copy is used so that bullet offset changes do not alter the paragraph ranges
				// used for indenting below.
				long[] tmpRange = (long[]) position.clone();
				int type = FTControlUtil.getSelection(view);
				if ((type == 3) || (type == 8) || (type == 9)) {
					FTControlUtil.modifyOffsetForBullet(view, tmpRange);
					tmpRange = BNUtility.mergeFTTableSelectRange(tmpRange);

				}
				// When the list level changes, paragraph indents are left untouched and the method
				// returns early.
				if (BNUtility.canChangeListLevel(view, tmpRange)) {
					ListHandler handler = (ListHandler) doc
							.getHandler(5);
					handler.changeListLevel(view, tmpRange, false);

					if (toIndent) {
						view.fireUndoableEditUpdate("增加缩进");
						view.startViewEvent();
						actionEnd(view, 14);
					}
					return;
				}
			}

			for (int i = 0; i < position[0]; i++) {
				long start = position[i * 2 + 2];
				long end = position[i * 2 + 3];
				if (isLeftIndent) {
					leftIndent(view, start, end, true, forTable);
				} else {
					rightIndent(view, start, end, true, forTable);
				}
			}
		}

		if (toIndent) {
			view.startViewEvent();
			view.fireUndoableEditUpdate("增加缩进量");
			actionEnd(view, 14);

		}
	}

	@Override
	public void insertBookMark(STWord textView, BookmarkInfo bookmark) {
		if (!actionBegin(textView, 1023))
			return;
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);
		// A bookmark with the same name is replaced, not duplicated.
		if (handler.getBookmark(bookmark.getName()) != null) {
			handler.deleteBookMark(bookmark.getName());
		}

		EditableObject[] objs = textView.getMediator()
				.getSelectedObjects();
		boolean forSelObj = false;

		if (objs != null) {
			forSelObj = true;
			if (objs.length == 1) {
				EditableObject so = objs[0];
				SolidObjectEditor content = null;
				boolean isTextObj;
				// A group counts only when it has exactly one child; that child is then treated as
				// the selection.
				if (so.isGroup()) {
					EditableObject[] array = LayoutHelper.getChildren(so);
					if (array != null && array.length == 1) {
						so = array[0];
						content = so.getContentObject();
						isTextObj = content instanceof TextObject;
					} else {
						isTextObj = false;
					}
				} else {
					content = so.getContentObject();
					isTextObj = content instanceof TextObject;
				}

				// 非文本对象或无文本范围的文本对象，书签建在对象上
				boolean notText = !isTextObj;
				if (isTextObj && content != null) {
					TextObject tObj = (TextObject) content;
					// A text object with no text range (-1 at both ends) is bookmarked as an
					// object.
					if (tObj.getStartOffset() == -1L
							&& tObj.getEndOffset() == -1L) {
						notText = true;
					}
				}

				// For layout type 6 the bookmark always goes on the object, whether or not it is
				// text.
				if (objs[0].getLayoutType() != 6)
					forSelObj = notText;
			} else if (objs.length > 1) {
				// 多个对象位置须连续
				long[] positions = new long[objs.length];
				// Several objects must sit at consecutive positions. Example: 40, 41, 42
				// qualifies, but 40, 42 falls back to the text range.
				for (int i = 0; i < objs.length; i++) {
					positions[i] = doc.getPosition(objs[i].getPositionID());
				}
				Arrays.sort(positions);
				for (int i = 1; i < objs.length; i++) {
					if (positions[i - 1] + 1L != positions[i]) {
						forSelObj = false;
						break;
					}
				}
			} else {
				forSelObj = false;
			}
			if (forSelObj) {
				// The owner shape is preferred, so the bookmark marks the outer shape. Start and
				// end are the same position.
				EditableObject so = ShapeUtils.getTopAncestor(objs[0]);
				if (so != null) {
					handler.createBookMarkForObject(so.getPositionID(),
							so.getPositionID(), bookmark.getName());
				} else {
					handler.createBookMarkForObject(objs[0].getPositionID(),
							objs[0].getPositionID(), bookmark.getName());
				}
			}
		}
		if (!forSelObj) {
			handler.createBookMark(bookmark.getStart(), bookmark.getEnd(), bookmark
					.getName(), bookmark.getType());
		}
		textView.startViewEvent();
		textView.fireUndoableEditUpdate("编辑书签");
		actionEnd(textView, 15);

		ControlUtil.refreshState(textView);
	}

    public void insertBreakSign(STWord word, int type) {
        if(!actionBegin(word, 1023)){
            return;
        }
        if(!word.checkInsert(word.getSelectionStart(), word.getSelectionEnd() - word.getSelectionStart())){
            return;
        }
        word.initActiveCompoundEdit();
        word.stopViewEvent();
        long[] marks = word.getSelectionArray2();

        long eStart = WpTextUtils.getAreaMask(word.getCaret().getPosition());
        if(eStart != 0){
            word.startViewEvent();
            return;
        }

        Document2 doc = word.getDocument();
        long start = marks[2];
        long end = marks[3];
        AttributeSet2 attr = word.getInputAttributes();
        if(FTControlUtil.isInFTTable(word) && type != 2) {
            long beginPos = start;
            if(type == 0) {
                TableModel table = TableUtils.findTableAtOffset(start, doc);
                RowElement row = table.getRow(start, doc);
                beginPos = row.getStartOffset();
                beginPos = TableModelOps.getNextRowOffset(doc, beginPos, true);
                FUtilities.adjustKeySeleForComment(word, beginPos, false);
                doc.insertBreak(beginPos, attr, type, -1);
                beginPos++;
            } else if (type == 1){
                beginPos = TableControlUtil.getSuitedOffset(word, true);
            }
            word.startViewEvent();
            word.getCaret().moveTo(beginPos, false);
            word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_BREAK);
            return;
        }

        if((type == 0 || type == 1)){
            if( start != doc.getParagraph(start).getStartOffset(doc)){
                if(!ContentTypeUtil.isBreakChar(word.getText(start - 1, 1).charAt(0))){
                    if(start == end){
                        // choice: the caret offset inside a shape's text moves to the shape's anchor (BorderShadingUtil.adjustOffsetForShape)
                        start = emo.wp.border.BorderShadingUtil.adjustOffsetForShape(word, start);
                        end = start;
                    }
                    word.insertString(start, "\n", attr);
                    start += 1;
                }
            }
        }else if(type != 2 && start == end){
            start = emo.wp.border.BorderShadingUtil.adjustOffsetForShape(word, start);
            end = start;
        }
        int selectionType = FTControlUtil.getSelection(word);
        boolean inFTTable = FTControlUtil.isInFTTable(word);
        if(inFTTable
                && (selectionType == 2 || selectionType == 4)
                && type == 2){
            end = TableUtils.getTableContaining(start, doc).getCell(start, doc).getEndOffset();
        } else if(inFTTable || type == 3){
            end = start;
        }
        word.remove(start, end - start);

        FUtilities.adjustKeySeleForComment(word, start, false);
        word.getCaret().setPosition(start);
        doc.insertBreak(start, word.getInputAttributes(), type, -1);
        word.startViewEvent();
        word.getCaret().moveTo(start + 1, false);
        word.getMediator().deSelectAll();
        word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_BREAK);
        AttrApplier.refreshAfterEdit(word);
        actionEnd(word, 15);
    }

    @Override
    public void insertChart(STWord eWord, int[] seriesCounts) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        eWord.initActiveCompoundEdit();
        Document2 doc = eWord.getDocument();
        long start = eWord.getSelectionStart();
        eWord.getSelectionEnd();
        EditableObject object;
        ViewController controller = eWord.getMediator().getView();
        float zoom = eWord.getZoom();
        com.android.a.a.ae rect2 = eWord.getVisibleRect(); //得到显示区域
        ParagraphView paragraphView = ViewUtil.findViewAt(eWord, ((rect2.a + rect2.c/2)/zoom), ((rect2.b + rect2.d/2)/zoom));
        if(paragraphView != null) {
            ((WPShapeView)controller).setViewLocation(new com.android.a.a.d.n.b(paragraphView.getX()*zoom, paragraphView.getY()*zoom));
        }

        EmbedTable embed = new EmbedTable(doc.getAuxSheet().getOwner(), 10, 6, eWord.getZoom());
        int seriesRowCol = (seriesCounts[0]<<16)+seriesCounts[1];
        object = ChartUtils.createChart(embed.getSheet(), seriesRowCol);

        if(object != null) {
            ((ShapeObject)object).setCanFlip(true);
            embed.setRowHeightIndex(object.getObjectId());
            getMeditor(eWord).select(object, true, false, false);
            embedTables.put(object.getObjectId(), embed);
            object.setLayoutType((byte) 5);
            setEquObjectPosition(object, controller);
        }
        doc.fireUndoableEditUpdate(eWord.getMediator().getModel().addObject(object));
        // no auto caption for offsets in [1L << 60, 5L << 60)
        if(eWord.getMediator() != null && (start < 1152921504606846976L
                || start >= 5764607523034234880L)){
            CaptionHandler handler = (CaptionHandler) doc.getHandler(16);
            handler.insertAutoCaption(CaptionConstantsObj.CHECK[0], eWord, start);
        }
        eWord.fireUndoableEditUpdate(CommandLabels.INSERT_CHART);
        actionEnd(eWord, 15);

        //select one loaded object...
        FloatTableView[] views = LinkRangeUtil.getAllLinkRange(eWord, false);
        if(views == null || views.length == 0){
            return;
        }
        for(FloatTableView view : views){
            if(view.getWorkTable() == null){
                continue;
            }
            if(view.getWorkTable().getSheet().getSheetIndex() == embed.getSheet().getSheetIndex()){
                view.selected = true;
                boolean show = eWord.getCaret().isCaretVisible();
                eWord.getCaret().setCaretVisible(false);
                eWord.getCaret().setExtending(false);
                eWord.getCaret().setMark(view.getStartOffset(doc));
                eWord.getCaret().moveDot(view.getEndOffset(doc));
                eWord.getCaret().setCaretVisible(show);
                LinkRangeUtil.beginTableEdit((emo.wp.view.LinkRangeView) view, eWord);
                return;
            }
        }
    }

    public void insertComment(STWord word, long start, long length, boolean showTransaction) {
        word.initActiveCompoundEdit();
        if(ControlUtil.shouldDeselect(word.getComponentType())){
            word.getMediator().deSelectAll();
        }
        actionBegin(word, ((WPDocument) word.getDocument()).getEditMode() == 2 ? 1022 : 1023); // choice: the document's edit mode is WPDocument.getEditMode (1 or 2, set by WPDocument.clone; FlowRootView reads it the same way)
        if(word.getComponentType() != 25){
            ControlUtil.prepareCommentInsert(word);
        }
        word.stopViewEvent();
        CommentHandler handler = (CommentHandler) word.getDocument().getHandler(3);
        handler.creatWordComment(word, start, start + length);
        word.startViewEvent();
        if(showTransaction){
            word.fireUndoableEditUpdate("\u63d2\u5165\u6279\u6ce8");
        }
        if(handler.getCommentCount() == 1){
            double zoom = word.getZoom();
            EditableObject wordComment = handler.getWordComment(0);
            if(word.getComponentType() == 0){
                ControlUtil.layoutCommentArea(word, wordComment, zoom);
            }
        }
        actionEnd(word, 15);
    }

    /**
     * 插入
     */
    public void insertComment(final STWord word, final boolean showTransaction) {
        long start = word.getSelectionStart(); // choice: the note selection read as the word's selection (getSelectionStart/End)
        long end = word.getSelectionEnd();
        if(start == end){
            Document2 doc = word.getDocument();
            long paraStart = doc.getParagraph(start).getStartOffset(doc);
            long startF = -1;
            long endF   = -1;
            if(isCommentIgnoreChar(doc.getChar(start))){
                for(long offset = start - 1; offset > paraStart; offset--){
                    if(isCommentIgnoreChar(word.getDocument().getChar(offset))){
                        continue;
                    }
                    startF = ControlUtil.findCommentStart(word, offset);//向左找 起始
                    endF   = ControlUtil.findCommentEnd(word, offset);//向右找 结束
                    break;
                }
            }else{
                if(start == paraStart){
                    startF = start;
                }else if(start > paraStart){
                    if(doc.getChar(start - 1) == ' '){
                        startF = start;
                    }
                }
                if(startF == -1){
                    startF = ControlUtil.findCommentStart(word, start);//向左找 起始
                }
                endF   = ControlUtil.findCommentEnd(word, start);//向右找 结束
            }
            if(startF != -1 || endF != -1) {
                if(startF != -1){
                    start = startF;
                }
                if(endF != -1){
                    end = endF;
                }
            }else{
                start = paraStart;
                end = start;
            }
            Log.d("","");
        }
        insertComment(word, start, end - start, showTransaction);
        mCommentRange = new CommentRange(start, end);
    }

    /**
     * 在选中处插入列
     * @param isAfter  在当点的前一列前插入true, 否则在当前列以后插入
     */
    @Override
    public void insertFTColumn(STWord eWord, boolean isAfter) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        Document2 doc = eWord.getDocument();
        long[] suitedRanges = FTControlUtil.getSuitedRange(eWord);
        TableModel table = FTControlUtil.getCorrectTable(doc, suitedRanges[0], suitedRanges[suitedRanges.length - 1]);
        if(table.getTableAttr().isReadonly()){
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        long offset = eWord.getSelectionStart();
        if(!AttrApplier.isEditAllowed(offset, eWord)){
            return;
        }
        //行是否需要反序
        boolean inverse = table.getTableAttr().getLayoutDirection() == 1;
        ArrayList<RowElement> rows = table.getRows();
        int colCount = rows.size();
        int[] rowAndCol = TableEditUtil.getColumnRangeOfOffsets(table, doc, suitedRanges, isAfter ^ inverse);
        for(int i = 0 ; i < colCount ; i++){
            int count = rows.get(i).getChildrenCount();
            int columnEnd = rows.get(i).getCellAt(count - 1).getRange().getEndColumn() + 1;
            rowAndCol[1] = rowAndCol[1] >= columnEnd ? columnEnd - 1 : rowAndCol[1];
            if(rowAndCol[1] + count >= 64){
                MessageDialog.showOnUiThread("w10306");
                return;
            }
        }
        TableView tableView = TableUtils2.findTableView(table, eWord);
        if (tableView == null) return;

        long[] handledRanges;
        String label;
        eWord.stopViewEvent();
        eWord.initActiveCompoundEdit();

        handledRanges = FTControlUtil.filterRanges(TableModelOps.trimSelectionRange(doc, suitedRanges, isAfter ^ inverse));

        TableModelOps.fitTableWidth(table, tableView.getWindowWidth());
        if(isAfter){//实际是在前面插入一列
            label = CommandLabels.INSERT_COLUMN_LEFT;
        }else{
            label = CommandLabels.INSERT_COLUMN_RIGHT;
        }
        TableControlUtil.deselectObjects(eWord, false);
        eWord.startViewEvent();
        eWord.getCaret().setAdjusting(true);
        eWord.getCaret().placeAt(handledRanges[0], false);
        eWord.getCaret().setAdjusting(false);
        eWord.getCaret().setExtending(false);
        eWord.getCaret().setSelectionRanges(handledRanges);
        eWord.fireUndoableEditUpdate(label);
        actionEnd(eWord, 15);
    }
    /**
     * 多选时认为是在多行上插入
     * @param above 若为上面插入则为true,否则为false
     */
    @Override
    public void insertFTRow(STWord eWord, boolean above) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        if(!AttrApplier.isEditAllowed(eWord.getSelectionStart(), eWord)){
            return;
        }
        eWord.initActiveCompoundEdit();
        long[] marks = eWord.getSelectionArray2();
        int selectCount = (int) marks[0];
        TableModel table;
        boolean isJustCell = false;
        int ftState = eWord.getFTState().getState();
        if(ftState == 29){
            table = FTControlUtil.getT1()[0];
            isJustCell = true;
            marks[3] = table.getEndOffset();
        }else{
            if(marks[2] == marks[3]){
                table = TableUtils.getTableContaining(marks[2], eWord.getDocument());
            }else{
                table = FTControlUtil.getCorrectTable(eWord.getDocument(), marks);
            }
        }
        if(table == null){
            return;
        }
        if(table.getTableAttr().isReadonly()){
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        eWord.stopViewEvent();
        boolean startCellOnly = ftState == 3;
        if(MainApp.getInstance().getAppType() == 2){
            int[] result = TableEditUtil.getRowRangeOfOffsets(table, eWord.getDocument(), FTControlUtil.getSuitedRange(eWord), above, startCellOnly); // choice: the rows updateRowsAt inserts (TableOperations.updateRowsAt reads them with these arguments; [2] is the row count)
            if(table.getRows().size() + result[2] >= 40) {
                MessageDialog.showOnUiThread("w10307");
                return;
            }
        }
        long start = marks[2];
        long end = marks[2] == marks[3] ? marks[2] : marks[selectCount * 2 + 1] - 1;
        int top = startCellOnly ? 0 : table.getRow(start, eWord.getDocument()).getIndex();
        int bottom = !(isJustCell || startCellOnly) ? table.getRow(end, eWord.getDocument()).getIndex() : table.getChildrenCount() - 1;
        if(isJustCell){
            TableModelOps.updateRowsAt(eWord.getDocument(), FTControlUtil.transformRange(marks[2], marks[3], table), above, startCellOnly);
        }else{
            TableModelOps.updateRowsAt(eWord.getDocument(), FTControlUtil.getSuitedRange(eWord), above, startCellOnly);
        }

        RowElement row = above ? table.getRow(top) : table.getRow(bottom+1);
        long offset = row.getStartOffset();
        if(table == null){return;}
        int end1 = above ? bottom : bottom + (bottom - top + 1);
        row = table.getRow(end1);
        end = row.getEndOffset();
        TableControlUtil.deselectObjects(eWord, false);
        eWord.startViewEvent();
        eWord.getCaret().setAdjusting(true);
        eWord.getCaret().placeAt(offset, false);
        eWord.getCaret().setAdjusting(false);
        eWord.getCaret().setExtending(false);
        eWord.getCaret().setSelectionArray(new long[]{offset, end}, 0);
        eWord.fireUndoableEditUpdate(above ? CommandLabels.INSERT_ROW_TOP : CommandLabels.INSERT_ROW_BOTTOM);
        actionEnd(eWord, 15);
    }
    public TableModel insertFTTable(STWord eWord, final long pos, TableDefaults defaultValue, boolean isInTextObject) {
        if(!actionBegin(eWord, 1023)){
            return null;
        }
        eWord.stopViewEvent();
        // inside a text object the compound edit has already been opened
        if(!isInTextObject)
        eWord.initActiveCompoundEdit();
        Document2 document = eWord.getDocument();
        long start = pos;

        // 插入 word 表格的处理逻辑
        STAttrStyleManager m = document.getAttributeStyleManager();
        boolean righHidden = m.isCommentHidden(document.getLeaf(start).getAttributes());
        if (righHidden) {//去掉批注上符将表格插到非隐藏区
            start += 1;
        }
        //不能在批注字符前添加表格，跳过批注字符.
        CommentHandler handler = (CommentHandler)document.getHandler(3);
        if(handler.hasComment(start, start)){
            document.insertString(start, "\n", null);
            start++;
        }

        AttributeSet2 attr1 = document.getParagraph(start).getAttributes();
        SimpleAttributeSet destAttr = new SimpleAttributeSet(attr1, document);
        //删除段落边框设置
        if (m.getBorderSetting(destAttr) != null)            m.setBorderSetting(destAttr, null);
        if (m.getParaAboveBorder(destAttr) != null)            m.setParaAboveBorder(destAttr, null);
        if (m.getParaBelowBorder(destAttr) != null)            m.setParaBelowBorder(destAttr, null);
        if (m.getParaLeftBorder(destAttr) != null)            m.setParaLeftBorder(destAttr, null);
        if (m.getParaRightBorder(destAttr) != null)            m.setParaRightBorder(destAttr, null);
        if (m.getParaCentreBorder(destAttr) != null)            m.setParaCentreBorder(destAttr, null);
        //去掉多余段落设置
        if (m.getParaSpecialIndentType(destAttr) != 0)            m.setParaSpecialIndentType(destAttr, 0);
        if(m.getParaSpecialIndentValue(destAttr) != 0) m.setParaSpecialIndentValue(destAttr, 0);
        if(m.getParaLeftIndent(destAttr) != 0) m.setParaLeftIndent(destAttr, 0);
        //去除段落的底纹
        m.setParaShading(destAttr, null);

        defaultValue.setRowStyle(destAttr);
        AttributeSet2 attr3 = eWord.getInputAttrManager().getAttributesAt(start);
        SimpleAttributeSet destAttr2 = new SimpleAttributeSet(attr3, document);
        destAttr2.removeAttr(51);
        destAttr2.removeAttr(150);
        destAttr2.removeAttr(16428);
        emo.wp.layout.LayoutHelper.getInstance().prepare(destAttr2, document);
        defaultValue.setColumnStyle(destAttr2);
        boolean continuous = false;
        TableModel prevFloatTable = null;
        TableModel existentTable = TableUtils.getTableContaining(start, document);
        if(existentTable != null){
            if(existentTable.getCell(start, document).getHandler().isHidden()){
                int answer = MessageDialog.showOnUiThread("w50949");
                if(answer != 0){
                    return null;
                }
            }
        }
        if(ControlUtil.getAreaType(start) == 0) {
            if (existentTable != null) {
                ElementContainer prevCell = existentTable.getCell(start, document);
                if(eWord.getViewType() == 0) {
                    if(prevCell.getHandler().getWrapType() > 0 && prevCell.getHandler().getWrapType() < 4) {
                        continuous = true;
                    }
                }
            } else {
                int origin = FTControlUtil.initTableAttr(document, start);
                if(origin > 0 && origin < 4) {
                    continuous = true;//连排
                }
            }
        }

        int method = defaultValue.getAutoFit();
        float defaultW = defaultValue.getColumnWidth();
        float tableD = 0;
        int bcs = defaultValue.getColumns();
        if (method == 0 && defaultW > 0) {
            tableD = defaultW * bcs;
            if (!AppSettings.isDebugMode()) {
                TableUtils.round3(tableD, AppSettings.getThemeIndex());
            }
        } else {
            prevFloatTable = TableUtils.getTableContaining(start - 1, document);
            if(prevFloatTable != null){
                float _tableWidth = prevFloatTable.getWidth();
                float pageWidth = TableViewFactory.getOffsetSpan(eWord, start);
                tableD = Math.abs(_tableWidth - pageWidth) < 1 ? _tableWidth : pageWidth;
            }else {
                tableD = TableViewFactory.getOffsetSpan(eWord, start);
            }
        }

        AttributeSet2 attr2 = eWord.getInputAttributes();

        ((AWHandler) document.getHandler(21)).handlerBreak(eWord, start, String.valueOf('\u000b'), attr2);
        TableModel newTable = document.insertFreeTable(start, attr2, defaultValue, null, tableD, TableUtils.getTableContaining(start, document) != null);

        // 与前面相邻的同样式表格合并
        int[] headerBorder = defaultValue.getWeights();
        boolean success = false;
        prevFloatTable = TableUtils.getTableContaining(newTable.getStartOffset() - 1, document);
        if (prevFloatTable != null
                && TableUtils.isSameTableAttrs(prevFloatTable, newTable)
                && headerBorder[0] == prevFloatTable.getTableAttr().getBorders()[0]) {
            newTable = TableModelOps.mergeTables(document, prevFloatTable, newTable);
            success = true;
        }
        if (headerBorder != null && headerBorder[0] != 0) {
            TableCellUtil.applyBordersToSingleTable(eWord, headerBorder, false, newTable);
            TableModelOps.clearContents(newTable);
        }


        if (newTable != null && continuous) {
            newTable.getTableAttr().setMerged(continuous); // choice: the same slot setFTWrap (1175) pairs with setNeedRaoPai ("rao pai" = text wrapping)
            SimpleAttributeSet tableAttrs = new SimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(tableAttrs, continuous);
            TextRangeElement textRangeElement = (TextRangeElement) newTable.getElement();
            textRangeElement.applyAttributes(tableAttrs, document.getAuxSheet());
        }

        long caretPos = success ? prevFloatTable.getEndOffset(): newTable.getStartOffset();
        eWord.startViewEvent();
        eWord.getCaret().moveTo(caretPos, false);
        eWord.getCaret().setAfterTableInsert(true);
        eWord.fireUndoableEditUpdate(CommandLabels.INSERT_TABLE);
        actionEnd(eWord, 15);

        return newTable;
    }

    public void insertFTTable(STWord eWord, TableDefaults value) {
        EditableObject[] selectedObject = eWord.getMediator().getSelectedObjects();
        boolean responseBegin = false;
        if(selectedObject != null && selectedObject.length == 1 && eWord.getTextObject() == null) {
            if (selectedObject[0].getObjectType() == 22) {
                selectedObject = ShapeUtils.filterSelectable(selectedObject);
            }
            if(selectedObject != null && selectedObject[0].getContentObject() instanceof TextObject) {
                eWord.initActiveCompoundEdit();
                TextObject textObject = (TextObject) selectedObject[0].getContentObject();
                eWord.getMediator().getView().beginEdit();
                eWord = textObject.getEWord();
                responseBegin = true;
            } else {
                FTControlUtil.deSelectShape(eWord);
            }
        }
        if(!AttrApplier.isEditAllowed(eWord.getSelectionStart(), eWord)){
            return;
        }
        long start = eWord.getSelectionStart();
        Document2 doc = eWord.getDocument();
        if(TableUtils.hasTableAt(doc, start)){
            TableModel table = TableUtils.getTableContaining(start, doc);
            if(table.getParent() != null){
                return;
            }
        }
        long position = WPShapeUtil.adjustShapeOffsetBackward(doc, start, -2);
        insertFTTable(eWord, position, value, responseBegin);
    }

    @Override
    public void insertFTTable(STWord word,
                              TableDefaults defaultValue, boolean isInTextObject) {
        ((EWord) word).getTableManager().getTableActionManager().selectTableRange(word, defaultValue, isInTextObject);
    }

    @Override
    public void insertHyperlink(STWord word, long start, long end, Object attr) {
        if(!actionBegin(word, 1023)){
            return;
        }
        if(!word.checkInsert(start, end - start)){
            return;
        }
        word.stopViewEvent();
        long o = insertHyperlinkModel(word, start, end, attr);
        word.startViewEvent();
        word.getCaret().setPosition(o);
        AttrApplier.refreshAfterEdit(word);
        actionEnd(word, 15);
    }
    /**
     * 插入超级链接
     */
    @Override
    public void insertHyperlink(STWord word, Object attr) {
        long start = word.getSelectionStart();
        long end   = word.getSelectionEnd();
        insertHyperlink(word, start, end, attr);
    }

	/**
	 * 插入超链接
	 */
	protected long insertHyperlinkModel(STWord word, long begin, long end, Object model) {
		boolean keepStyle = false;
		Document2 doc = word.getDocument();
		FileLink link = (FileLink) model;
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		keepStyle = (word != null && ContentTypeUtil.isWPType(word.getComponentType())) || doc.getContentType() == 12;


		if(keepStyle && link.getLinkType() == 1 && (link.getWidth() == 0 || link.getWidth() ==1)) {
			HyperlinkHandler.createBookmarkForDestdoc(link, doc.getSysSheet());
		}

		String showingText = handler.getShowText(word);
		String newShowingText = link.getAnchor();
		long start = begin;


		// Widens the range to cover any hyperlink it overlaps and strips that link first, so the
		// new link replaces it instead of nesting. With selection 10–20 and a link at 5–15, the
		// range becomes 5–20.
		long end1 = handler.getAreaHyperlinkStart(begin, end);
		if (end1 != -1) {
			long end2 = handler.getAreaHyperlinkEnd(begin, end, end1);
			handler.removeHyperlinkAttr(end1, end2 - end1, true);
			start = end1 <= begin ? end1 : begin;
			end = end2 <= end ? end : end2;
		}

		if (showingText.equals(newShowingText) && newShowingText.equals(" ")) {
			newShowingText = link.getPath();
		}
		// An empty range, or one holding only paragraph marks, would give the link no visible
		// text, so the path is shown instead.
		if (showingText.equals(newShowingText)) {
			String t = word.getDocument().getTextString(start, end - start);
			boolean isreturn = true;
			if (t != null) {
				int length = t.length();
				for (int i = 0; i < length; i++) {
					if (t.charAt(i) != '\n') {
						isreturn = false;
						break;
					}
				}
				if (isreturn) {
					newShowingText = link.getPath();
				}
			}

		}

		// Text is replaced only when it differs and is not SelectionStrings.selectedText. The
		// start offset is adjusted again after removal, and end is recomputed from the new text's
		// length.
		if (!showingText.equals(newShowingText) && !newShowingText.equals(SelectionStrings.selectedText)) {
			word.remove(start, end - start, true, false);
			start = WPShapeUtil.adjustOffset(word.getDocument(), start);
			word.insertString(start, newShowingText, null);
			end = start + newShowingText.length();
		}
		handler.setHyperlinkAttr(link, word, start, end - start, false);


		// Returns the end offset of the linked text.
		return end;
	}


	public Paragraph insertPageNum(STWord control, Object textFrame, long pos, long frameInfo, boolean hasImage, String imgFile, SimpleAttributeSet attr) {
	 	return null;
	}


	public void insertPageNumber(STWord word, int type, boolean heade) {
		if (!actionBegin(word, 1023)) return;
		word.initActiveCompoundEdit();
		word.stopViewEvent();
		Document2 doc = word.getDocument();

		long[] range = ControlUtil.getSelectionRange(word);
		long begin = range[0];
		long end = range[1];
		int isDelete = word.checkRemove(begin, end - begin);
		if (isDelete == 1) {
			return;
		}
		if (begin != end) {
			if (!word.remove(begin, end - begin, true)) {
				word.startViewEvent();
				actionEnd(word, 15);
				return;
			}

		}
		Paragraph leaf = doc.getLeaf(begin);
		SimpleAttributeSet attrs = new SimpleAttributeSet(leaf.getAttributes(doc));
		String preText = "";
		// Type 2 and type 3 add a prefix. begin moves past it so the Page field lands after the
		// prefix.
		if (type == 2) {
			preText = word.getResources().getString(R.string.a0000_AT) + " ";
		} else if (type == 3) {
			preText = word.getResources().getString(R.string.a0000_ATTRIBUTE_KEY_NAMES_278) + ":";
		}

		if (type == 2 || type == 3) {
			doc.insertString(begin, preText, attrs);
			begin = begin + preText.length();
		}
		FieldHandler formatHandler = (FieldHandler) doc.getHandler(4);
		// Each field gets its own copy of the attribute set.
		end = formatHandler.insertField(begin, 55, "Page", attrs.copy()).getEndOffset(doc);
		// Types 1 and 3 add "/" and a NumPages field at end + 1, just after the slash.
		if (type == 1 || type == 3) {
			doc.insertString(end, "/", attrs);
			end = formatHandler.insertField(end + 1, 98, "NumPages", attrs.copy()).getEndOffset(doc);
		}
		if (type == 2) {
			String str = " " + word.getResources().getString(R.string.a0000_PAGE);
			doc.insertString(end, str, attrs);
			end = end + str.length();
		}
		WPShapeUtil.processTextBoxState(word);
		word.startViewEvent();
		word.getCaret().setCaretOffset(end);
		word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_NUMBER);
		ControlUtil.refreshAfterEdit(word);
		actionEnd(word, 15);
	}

	/**
	 * Layout of args: [0] == 1 enables numbering, [1] step, [2] placement, [3] alignment, [4]
	 * string-array resource id or 0, [5] format index. [5] is read only when [4] is 0, and [1]–[4]
	 * are always read.
	 */
	public void insertPageNumber(final STWord word, int[] args) {
		if (args == null || args.length == 0) return;

		boolean hasPageNumber = args[0] == 1;
		int step = args[1];
		int placement = args[2];
		int align = args[3];
		String header = null;
		String middle = null;
		String footer = null;

		ParagraphView paragraphView = ViewUtil.getParagraphViewAt(word, word.getCaret().getCaretOffset(), false);
		if (placement == 0) {
			word.scrollTo(0, (int) (paragraphView.getY() - paragraphView.getHeight() / 4.0F));
			removeHF(word, true, false);
		} else if (placement == 1) {
			word.scrollTo(0, (int) (paragraphView.getY() + paragraphView.getHeight() * 3.0F / 4.0F));
			removeHF(word, false, true);
		}
		if (args[4] != 0) {
			// The resource array must hold at least three entries, taken in order as header,
			// middle and footer.
			String[] hff = word.getResources().getStringArray(args[4]);
			header = hff[0];
			middle = hff[1];
			footer = hff[2];
		}
		word.initActiveCompoundEdit();
		List lst = InsertionUtil.getPageNumberInfo(word);

		CharFormat format = (CharFormat) lst.get(2);
		if (format != null) {
			format = (CharFormat) format.clone();
		}
		if(format == null){
			format = new CharFormat();
		}
		format.setEnabled(hasPageNumber);
		String str = null;
		if (args[4] == 0) {
			str = " " + FieldFormatTables.FormatSwitchesCase[args[5]]; // choice: page-number switch list read as FormatSwitchesCase (Arabic at 0, ArabicDash; labels NumberingFormatsD)
		} else {
			str = " " + FieldFormatTables.FormatSwitchesCase[0];
		}
		format.setFormat(str);

		format.setStartNumber(step);
		format.setContinuous(false);
		// Slot indexes are positions in the list returned by getPageNumberInfo, and this call
		// overwrites slots 0–3 and 17.
		lst.set(0, placement);
		lst.set(1, align);
		lst.set(2, format);
		lst.set(3, args[0]);
		lst.set(17, true);
		// Settings are applied before the frame is inserted, and both calls use the stored offset.
		InsertionUtil.applyPageNumberInfo(word, lst, offset, 0L);
		TextFrameUtil.insertTextFrame_PageNum(word, lst, offset, false, "", null, header, middle, footer);
		word.startViewEvent();
		word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_NUMBER);
		ControlUtil.refreshAfterEdit(word);

		actionEnd(word, 15);
	}


	/**
	 * 添加文件中的图片
	 */
	public void insertPicFromFile(STWord yozoControl, String title) {
		if (!actionBegin(yozoControl, 1023)) return;
		yozoControl.stopViewEvent();
		yozoControl.initActiveCompoundEdit();
		if (title != null) {
			yozoControl.getMediator().insertPicture(title);
		}
		yozoControl.startViewEvent();
		ControlUtil.refreshAfterEdit(yozoControl);
		actionEnd(yozoControl, 15);
	}

	public boolean isAutoWrap(STWord yozoControl) {
		return false;
	}

	/**
	 * Returns 0 for no table or a non-surrounded table, -1 for a table with a parent, and 1 when
	 * overlap is allowed.
	 */
	public int isFTAllowLap(STWord yozoControl) {
		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];
		TableModel model = TableUtils.findTableForRange(doc, rangs);
		if (model == null) return 0;
		if (model.getParent() != null) {
			return -1;
		}
		boolean result = false;
		if (model.isSurrounded()) {
			result = model.isAllowOverlap();
		} else {
			return 0;
		}


		return result ? 1 : 0;
	}

	public boolean isFTMoveByText(STWord yozoControl) {

		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];

		TableModel model = TableUtils.findTableForRange(doc, rangs);
		if (model != null) {
			if (model.isSurrounded()) {
				return model.isMovedByText();
			}
		}
		return false;
	}

	/**
	 * Returns -1 for no table or a non-surrounded table, 1 when the level-left value is below 500,
	 * otherwise 0.
	 */
	public int isFTWrapUpAndDown(STWord yozoControl) {
		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];

		TableModel model = TableUtils.findTableForRange(doc, rangs);
		if (model == null) {
			return -1;
		}
		boolean result = false;
		if (model.isSurrounded()) {
			result = !(model.getLevelLeft() >= 500.0F);
		} else {
			return -1;
		}

		return result ? 1 : 0;
	}

	public boolean isHideFTTableBorder() {
		return false;
	}

	public boolean isTitleRepeat(STWord word) {
		Document2 doc = word.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(word);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];
		// end is exclusive, so the header row is looked up at the last position inside the range.
		if (end > begin) {
			end--;
		}
		TableModel model = TableUtils.findTableForRange(doc, rangs);
		if (model == null) {
			return false;
		}
		return model.getRow(end, doc).getRowAttr().isFrozen(); // choice: row property 16262 (RowAttributes.isFrozen) is the repeated header row, as HtmlExporter reads it for THEAD rows
	}

	@Override
	public void mergeFTCell(STWord yozoControl) {
		if (!actionBegin(yozoControl, 1023)) return;
		if (FTControlUtil.popUpRevision(yozoControl)) return;
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		yozoControl.stopViewEvent();
		yozoControl.initActiveCompoundEdit();
		TableModel model = FTControlUtil.getCorrectTable(yozoControl.getDocument(), rangs[0], rangs[rangs.length - 1]);
		if (model.getTableAttr().isProtected()) {
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		// Merging 200 or more selected cells is refused.
		if (TableModelOps.getSelectedCells(yozoControl.getDocument(), model, rangs).length >= 200) {
			MessageDialog.showOnUiThread("w11071");
			return;
		}
		ElementContainer cell = null;
		if (model != null) {
			if(!FTControlUtil.inCludingDiagonalHeader(model, rangs)){
				if(TableControlUtil.hasMultipleContents(model, rangs)){
					int id = MessageDialog.showOnUiThread("w21014");
					// A reply of 2 to the multiple-contents prompt cancels the merge.
					if(id == 2){
						return;
					}
				}
			}
			TableModelOps.cutCellsByOffsets(yozoControl.getDocument(), rangs); // choice: the merge of selected offset ranges (mapOffsetsToRows runs, as getSelectedCells above, then applyCellMove: mergeCellContents + mergeCellsInModel), written and called by nothing else; TableOperations.mergeCells moves the cells below up (processBlock), a delete

			cell = TableModelOps.getFirstCell(yozoControl.getDocument(), rangs);
		}
		yozoControl.startViewEvent();
		if (cell != null) {
			// The move is bracketed by the adjusting flag, and then the selection is set to span
			// the merged cell.
			yozoControl.getCaret().setAdjusting(true);
			yozoControl.getCaret().moveTo(cell.getStartOffset(), false);
			yozoControl.getCaret().setAdjusting(false);
			yozoControl.getCaret().setSelectionRanges(new long[]{cell.getStartOffset(), cell.getEndOffset()});

			yozoControl.fireUndoableEditUpdate(CommandLabels.MERGE_CELLS);

		}


		actionEnd(yozoControl, 15);
	}

	@Override
	public void numberContinue(STWord yozoControl) {
		yozoControl.initActiveCompoundEdit();
		if (!actionBegin(yozoControl, 1023)) {
			return;
		}
		yozoControl.stopViewEvent();

		WListHandler.continueList(yozoControl);
		yozoControl.startViewEvent();

		yozoControl.fireUndoableEditUpdate("");
		actionEnd(yozoControl, 15);
		ControlUtil.refreshList(yozoControl);
	}

	@Override
	public void numberRestart(STWord yozoControl) {
		yozoControl.initActiveCompoundEdit();
		if (!actionBegin(yozoControl, 1023)) {
			return;
		}
		yozoControl.stopViewEvent();

		WListHandler.restartList(yozoControl);
		yozoControl.startViewEvent();

		yozoControl.fireUndoableEditUpdate("");
		actionEnd(yozoControl, 15);
		ControlUtil.refreshList(yozoControl);
	}


	@Override
	public void openHyperlink(STWord control) {
		Document2 doc = control.getDocument();
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		long begin = handler.getAreaHyperlinkStart(offset, offset);
		long end = handler.getAreaHyperlinkEnd(offset, offset, begin);
		openHyperlink(control, begin, end);
	}

	@Override
	public boolean openHyperlink(STWord control, long start, long end) {
		actionBegin(control, 0);
		control.stopViewEvent();
		Document2 doc = control.getDocument();
		HyperlinkHandler hyperlinkHandler = (HyperlinkHandler) control.getDocument().getHandler(18);

		boolean isOk = false;
		if (start != -1 && end != -1) {
			// The attribute is reset first. The link is then read again from the leaf, so the path
			// opened comes from the attributes after the reset.
			FileLink link = doc.getAttributeStyleManager().getHyperLink(doc.getLeaf(start).getAttributes());

			hyperlinkHandler.resetHyperlinkAttr(link, start, end - start, false);
			control.startViewEvent();

			Paragraph element = control.getDocument().getLeaf(start);
			FileLink link1 = control.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());

			if (link1 != null) {
				LinkHandler.openExternal(control.getContext(), link1.getPath());
			}
			actionEnd(control, 15);
			isOk = true;
		} else {
			control.startViewEvent();
			actionEnd(control, 15);
		}
		return isOk;
	}

	@Override
	public boolean openWpHyperlink(STWord word, MotionEvent event) {
		Document2 doc = word.getDocument();
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		offset = word.getUI().viewToModel(event.getX(), event.getY(), new boolean[]{true, false}, false);
		long begin = handler.getAreaHyperlinkStart(offset, offset);
		handler.getAreaHyperlinkEnd(offset, offset, begin);
		// A negative start means no hyperlink lies under the touch point.
		if (begin < 0) {
			return false;
		}
		Paragraph element = word.getDocument().getLeaf(begin);
		FileLink hyperLink = word.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());

		return null != hyperLink;
	}

	/**
	 * 页面设置
	 *
	 * @param control
	 * @param marg       页边距
	 * @param applyRange 应用范围(0：当前节；1：当前节及之后的节；2：所有节)
	 */
	public void pageSetup(STWord control, float[] marg, int pageScope, int pagePagednt, byte applyRange) {
		if (!actionBegin(control, 1023)) return;


		Document2 document = control.getDocument();
		List<Integer> section = new ArrayList<>();
		int count = document.getSectionCount();
		int sectionIndex = (int)control.getCaret().getCaretOffset();

		// 0 selects the current section, 1 that section onward, and 2 all sections. Any other
		// value leaves the list empty.
		switch (applyRange){
			case 0:
				section.add(sectionIndex);
				break;
			case 1:
				for (int i = sectionIndex; i < count; i++) {
					section.add(i);
				}
				break;
			case 2:
				for (int i = 0; i < count; i++) {
					section.add(i);
				}
				break;
		}

		// Only this branch records an undo entry.
		if (pageScope == -1 && pagePagednt == -1 || pageScope == -1) {
			fileMargine(document, marg, section, pagePagednt);
			control.fireUndoableEditUpdate(ContentStrings.PAGE_SETUP);
		} else if (pagePagednt == -1) {
			fileMargine(document, marg, section, pagePagednt);
		}


		actionEnd(control, 15);
	}


	public void pageSetup(final STWord control, final Object[] objs) {
		if (!actionBegin(control, 1023)) return;
		// When margins are null and a watermark argument is present, the existing watermark is
		// cleared before the new one is applied.
		if (objs[0] == null && objs.length > 1) {
			formatWatermark(control, "");
		}
		control.initActiveCompoundEdit();
		fileMargine(control, (float[]) objs[0]);
		if (objs.length > 1) {
			formatWatermark(control, (String) objs[1]);
		}


		control.fireUndoableEditUpdate(ContentStrings.PAGE_SETUP);
		actionEnd(control, 15);
	}


	@Override
	public void reduceIndent(STWord control, long[] range, boolean isMultiParas, boolean isFireUndoEvent) {
		reduceIndent(control, range, isMultiParas, true, isFireUndoEvent);
	}

	public void reduceIndent(STWord control, long[] range, boolean isMultiParas, boolean isLeft, boolean isFireUndoEvt) {
		if (!actionBegin(control, 1023)) return;

		if (isFireUndoEvt) {
			control.initActiveCompoundEdit();
			control.stopViewEvent();
		}

		Document2 doc = control.getDocument();
		long[] offsets = ((WPCaretControl) control.getCaret()).getSelectionRanges();
		// A floating table selected whole has its left indent lowered by 14 and clamped at 0. An
		// indent of 30 becomes 16, and 10 becomes 0.
		if (offsets != null && FTControlUtil.isInSameFTTable(control.getDocument(), offsets[0], offsets[1]) && FTControlUtil.getSelection(control) == 4) {
			// The end offset is exclusive, so the last selected position is end - 1.
			TableModel model = TableUtils.getTableContaining(offsets[0] == offsets[1] ? offsets[0] : offsets[1] - 1, doc);
			if (model == null) return;
			TableAttributes attributes = model.getTableAttr();
			float x = attributes.getLeftIndent();
			x -= 14.0F;
			x = x < 0 ? 0 : x;
			attributes.setLeftIndent(x);
		} else {
			long[] offs = range;
			if (range == null) {
				// Range layout is [count, 0, start1, end1, start2, end2, ...]. With no range, the
				// current selection becomes the single pair.
				offs = new long[]{1, 0, control.getSelectionStart(), control.getSelectionEnd()};
			} else if (range[0] != 1 || range[2] != range[3]) {
				Vector vec = new Vector();
				for (int i = 1; i <= range[0]; i++) {
					long startOffset = range[(i * 2)];
					long endOffset = range[(i * 2) + 1];
					while (startOffset < endOffset) {
						Paragraph para = doc.getParagraph(startOffset);
						if (!vec.contains(para)) vec.add(para);
						startOffset = para.getEndOffset(doc);
					}
				}
				offs = new long[2 + vec.size() * 2];
				offs[0] = vec.size();
				offs[1] = 0;
				for (int j = 0; j < offs[0]; j++) {
					Paragraph para = (Paragraph) vec.get(j);
					offs[(j * 2) + 2] = para.getStartOffset(doc);
					offs[(j * 2) + 3] = para.getEndOffset(doc);
				}
			}
			// In single-paragraph mode a list level change takes precedence. When it applies, the
			// method returns without indenting.
			if (!isMultiParas) {
				// Works on a copy so the bullet adjustments do not alter offs, which the indent
				// loop below still uses.
				long[] tmp = (long[]) offs.clone();
				int compType = FTControlUtil.getSelection(control);
				if (compType == 3 || compType == 8 || compType == 9) {
					FTControlUtil.modifyOffsetForBullet(control, tmp);
					tmp = BNUtility.mergeFTTableSelectRange(tmp);
				}
				if (BNUtility.canChangeListLevel(control, tmp)) {
					ListHandler handler = (ListHandler) doc.getHandler(5);
					handler.changeListLevel(control, tmp, true);
					if (isFireUndoEvt) {
						control.fireUndoableEditUpdate("\u51cf\u5c11\u7f29\u8fdb");
						control.startViewEvent();
						actionEnd(control, 14);
					}
					return;
				}
			}
			for (int i = 0; i < offs[0]; i++) {
				if (isLeft) {
					leftIndent(control, offs[(i * 2) + 2], offs[(i * 2) + 3], false, isMultiParas);
				} else {
					rightIndent(control, offs[(i * 2) + 2], offs[(i * 2) + 3], false, isMultiParas);
				}
			}
		}
		if (isFireUndoEvt) {
			control.startViewEvent();
			control.fireUndoableEditUpdate("\u51cf\u5c11\u7f29\u8fdb\u91cf");
			actionEnd(control, 14);
		}
	}


	@Override
	public void rejustCellsWidth(STWord yozoControl, TableModel model, ElementContainer[] cells, float width, final boolean wrapAround, boolean disperseWidth) {
		rejustCellsWidth(yozoControl, model, cells, width, wrapAround, disperseWidth, false);
	}

	/**
	 * 调整多个单元格的宽度
	 */
	public void rejustCellsWidth(STWord text, TableModel table, ElementContainer[] cells,
									float expectWidth,boolean lastCellInColumn, boolean isAdjustBySelection, boolean isAverage) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		// The compound edit is opened first, so every model change up to fireUndoableEditUpdate
		// ends up under one command label.
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		if (lastCellInColumn) {
			table.getTableAttr().setLayoutFlag(false);
		}
		Document2 doc = text.getDocument();
		int[][] cellRange = null;
		int indexCount = 0;
		if (isAdjustBySelection) {
			WPCaretControl c = (WPCaretControl) text.getCaret();
			long[] selectRanges = c.getSelectionArray();
			// With no multi-range array, the plain selection is treated as one start/end pair.
			if (selectRanges == null) {
				selectRanges = new long[] { text.getSelectionStart(), text.getSelectionEnd() };
			}
			// The array holds start/end pairs, so four longs give two ranges.
			indexCount = selectRanges.length / 2;
			cellRange = new int[indexCount][3];
			for (int i = 0, offsetIndex = 0; i < indexCount; i++, offsetIndex += 2) {
				ElementContainer c1 = table.getCell(selectRanges[offsetIndex], doc);
				cellRange[i][0] = c1.getParent().getIndex();
				cellRange[i][1] = c1.getIndex();
				// The end offset is exclusive, so end - 1 is used to find the cell holding the
				// last selected character.
				cellRange[i][2] = table.getCell(selectRanges[offsetIndex + 1] - 1, doc).getIndex();
			}
		}
		FTView v = (FTView) TableUtils2.findTableView(table, text);
		if (v == null) {
			return;
		}

		if(isAverage){
			TableModelOps.mergeCellRanges(doc, table, cells, expectWidth, v.getWindowWidth());
		}else {
			TableStructureEditor.resizeCellsByMode(doc, table, cells, expectWidth, v.getWindowWidth(),
					isAdjustBySelection);
		}
		text.startViewEvent();

		// 按调整前记录的行列位置恢复单元格选区
		if (isAdjustBySelection) {
			long[] ranges = new long[indexCount * 2];
			for (int i = 0, offsetIndex = 0; i < indexCount; i++, offsetIndex += 2) {
				ranges[offsetIndex] = table.getCell(cellRange[i][0], cellRange[i][1]).getStartOffset();
				ranges[offsetIndex + 1] = table.getCell(cellRange[i][0], cellRange[i][2]).getEndOffset();
			}
			long startOffset = text.getCaret().getStartPos();
			long endOffset = text.getCaret().getEndPos();
			int startColumn = table.getCell(startOffset, doc).getRange().getStartColumn();
			int endColumn = table.getCell(endOffset, doc).getRange().getStartColumn();
			// A selection whose start offset lies after its end offset passes 0 here, otherwise 1.
			int selectOrient = FTControlUtil.getSelectOrient(startOffset > endOffset ? 0 : 1, endColumn, startColumn);
			text.getCaret().setSelectionRanges(ranges, selectOrient);
		}
		text.fireUndoableEditUpdate(CommandLabels.DRAG_COLUMN);
		actionEnd(text, 0);
	}


	@Override
	public void rejustColumnWidth(STWord text, ElementContainer cell, float width, boolean lastCellInColumn, boolean isEven) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		rejustColumnWidth0(text, cell, width, lastCellInColumn, isEven);
		text.startViewEvent();
		text.fireUndoableEditUpdate(CommandLabels.DRAG_COLUMN);
		actionEnd(text, 0);
	}

	/**
	 * 调整列的宽度
	 */
	public void rejustColumnWidth0(STWord text, ElementContainer cell, float width, boolean lastCellInColumn, boolean isEven) {
		Document2 doc = text.getDocument();
		// The cell must sit in a row whose parent is the TableModel, or this cast fails.
		TableModel table = (TableModel) cell.getParent().getParent();
		// The ColumnWidthEdit is registered before any width changes, and only while the
		// document's undo flag is set.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ColumnWidthEdit(table));
		}
		if (lastCellInColumn == true) {
			((TableModel) cell.getParent().getParent()).getTableAttr().setLayoutFlag(false);
		}

		TextEditor editor = text.getTextObject();

		// 调整首列宽度时，按宽度变化量移动所在图形
		if (cell.getRange().getStartColumn() == 0 && editor != null && MainApp.getInstance().getAppType() == 2) {
			EditableObject t1 = (ShapeObject) editor.getSolidObject();
			// The layout action is built before moveTo and fired after it.
			ShapeLayoutAction sla = new ShapeLayoutAction(ColorHelper.getModel(doc).getEditController(), // choice: the presentation model at (100, 0) (as line 1614 reads it); its editor controller
					new EditableObject[] { t1 }, 6);
			t1.moveTo(t1.getLeft() - width, t1.getTop(), true);
			doc.fireUndoableEditUpdate(sla);
		}

		FTView v = (FTView) TableUtils2.findTableView(table, text);
		if (v == null) {
			return;
		}

		TableModelOps.resizeColumn(width, cell, v.getWindowWidth(), isEven);
	}

	/**
	 * 调整行的高度
	 */
	@Override
	public void rejustRowHeight(STWord text, RowElement row, float height) {
		if (!actionBegin(text, 1023)) {
			return;
		}

		text.initActiveCompoundEdit(); // 为undo创建一些东西
		text.stopViewEvent();

		TableModelOps.setRowHeight(height, row);
		text.startViewEvent();
		text.fireUndoableEditUpdate(CommandLabels.DRAG_ROW);
		actionEnd(text, 0);
	}

	/**
	 * 调整表格的大小
	 */
	@Override
	public void rejustTableSize(STWord text, float padding, float distance, float[] cellIndex, float[] rowIndex,
								TableModel table) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		// The table start offset is read before resizing, and deleteSelection runs at that offset
		// only after view events restart.
		long offset = table.getStartOffset();
		rejustTableSize0(text, padding, distance, cellIndex, rowIndex, table);
		text.startViewEvent();
		ControlUtil.moveCaretToArea(text, offset, false);
		text.fireUndoableEditUpdate(CommandLabels.ADJUST_TABLE);
		actionEnd(text, 0);
	}

	/**
	 * 调整表格的大小
	 */
	protected void rejustTableSize0(STWord text, float distance, float padding, float[] cellIndex, float[] rowIndex,
			TableModel table) {
		if (table.getTableAttr().getTableType() == 1) {
			TableControlUtil.applyTableState(text, 0, false);
		}
		TableModelOps.scaleTable(distance, padding, cellIndex, rowIndex, table,
				TableUtils2.findTableView(table, text).getParent().getWidth());
		ArrayList<TableModel> changedTables = TableUtils.collectNestedTables(table, text.getDocument());
		for (int i = changedTables.size() - 1; i >= 0; i--) {
			TableModel t = changedTables.get(i);
		}
	}

	/**
	 * 删除指定的单元格
	 */
	@Override
	public void removeFTCell(STWord text, boolean justShiftLeft) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (FTControlUtil.popUpRevision(text)) {
			return;
		}
		if (!AttrApplier.isEditAllowed(text.getSelectionStart(), text)) {
			return;
		}
		
		text.stopViewEvent();

		text.initActiveCompoundEdit();

		long selectStart = text.getSelectionStart();
		long[] range = FTControlUtil.getSuitedRange(text);
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		// A locked table shows a message and is left unchanged.
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		// For component type 14, if this check passes, the removal is handed to deleteSelection
		// and the method returns before view events are stopped.
		if(text.getComponentType() == 14){
			if(TableModelOps.canDeleteRange(text.getDocument(), table, range)){
				TextUtils2.deleteSelection();
				return;
			}
		}
		if (TableControlUtil.isAllCellsMerged(table, range)) {
			MessageDialog.showOnUiThread("w11022");
			return;
		}
		ElementContainer cell = table.getCell(selectStart, text.getDocument());
		cell.getParent().getIndex();
		cell.getRange().getStartColumn();
		table.getStartOffset();
	}

	/**
	 * 删除指定的列
	 */
	@Override
	public void removeFTColumn(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (!AttrApplier.isEditAllowed(text.getSelectionStart(), text)) {
			return;
		}
		
		long[] range = FTControlUtil.getSuitedRange(text);
		long start = range[0];
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		if (table == null)
			return;
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		if(text.getComponentType() == 14){
			if(TableModelOps.applyByMode(text.getDocument(), table, range, 1)){
				TextUtils2.deleteSelection();
				return;
			}
		}
	
		if (table == null)
			return;
		text.stopViewEvent();
		text.initActiveCompoundEdit();
		if (TableControlUtil.isRightmostCell(table, range)) {
			MessageDialog.showOnUiThread("w11022");
			return;
		}

		// The caret target and the first column index are read before removal, while the range
		// offsets are still valid.
		long offsetInTable = table.getStartOffset();
		int firstColumnIndex = table.getCell(start, text.getDocument()).getRange().getStartColumn(); // 新的列索引
		
		TableView v = TableUtils2.findTableView(table, text);
		if (v==null){
			return;
		}
		// The width before removal is kept so updateTableWidth can compare against it.
		float oldWidth = v.getWindowWidth();

		TableModelOps.applyRangeChanges2(text.getDocument(), range);

		// If the table is no longer in the document's table list, the caret falls back to the
		// table start offset read earlier.
		if (((WPDocument) text.getDocument()).getTableList().contains(table)) {
			ElementContainer c = table.getCellForGrid(0,
					firstColumnIndex);
			
			// When the first removed column was the last one, row 0 has no cell there, so its last
			// column is used, e.g. endColumn 5 gives column 4.
			if (c == null) {
				c = table.getCellForGrid(0, table.getRow(0).getRange().getEndColumn() - 1);
			} else if (c.isMerged()) {
				// A merged cell is replaced by its merge head so the caret lands on a cell start.
				c = c.getOwner();
			}
	
			offsetInTable = c.getStartOffset();			
			TableUtils.fitTableWidth(table, oldWidth);			
		}
		
		TableControlUtil.deselectObjects(text, true);
		text.startViewEvent();
		text.getCaret().setCaretOffset(offsetInTable);
		text.fireUndoableEditUpdate(CommandLabels.DELETE_COLUMN);
		actionEnd(text, 5);
	}

	/**
	 * 删除指定的行
	 */
	@Override
	public void removeFTRow(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		if (!AttrApplier.isEditAllowed(text.getSelectionStart(), text)) {
			return;
		}
		
		long[] range = FTControlUtil.getSuitedRange(text);
		boolean isBroke = false;
		TableModel table;
		// In state 29 the table comes from getT1(), the range is stretched to the table end and
		// rebuilt, and the component type 14 shortcut below is skipped.
		if (text.getFTState().getStateCode() == 29) {
			table = FTControlUtil.getT1()[0];
			range[1] = table.getEndOffset();
			range = FTControlUtil.transformRange(range[0], range[1], table);
			isBroke = true;
		} else {
			table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);
		}
		if (table == null)
			return;
		if(table.getTableAttr().isLocked()){
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		if(!isBroke&&text.getComponentType() == 14){
			if(TableModelOps.applyByMode(text.getDocument(), table, range, 2)){
				TextUtils2.deleteSelection();
				return;
			}
		}
		
		if (range != null) {
			text.stopViewEvent();
			text.initActiveCompoundEdit();
			long offsetInTable = table.getRow(range[0], text.getDocument()).getStartOffset();
			// 删除的行延伸到表格末行时，光标移到前一行
			if (!isBroke && text.getComponentType() == 14
					&& table.getRow(range[0]==range[1]?range[0]:range[range.length -1] -1, text.getDocument()).getRange()
							.getEndRow() == table.getEndRow()) {
				offsetInTable = table.getRow(offsetInTable-1, text.getDocument()).getStartOffset();
			}
			FTView v = (FTView) TableUtils2.findTableView(table, text);
			if(v==null){
				return;
			}
			float oldWidth = v.getWindowWidth();
			
			TableModelOps.applyRangeChanges(text.getDocument(), range);

			if (((WPDocument) text.getDocument()).getTableList().contains(table)) {
				TableUtils.fitTableWidth(table, oldWidth);
			}
			
			TableControlUtil.deselectObjects(text, true);
			text.startViewEvent();
			text.getCaret().setCaretOffset(offsetInTable);
			text.fireUndoableEditUpdate(CommandLabels.DELETE_ROW);
			actionEnd(text, 15);
		}
	}

	/**
	 * 删除整张表
	 */
	@Override
	public void removeFTTable(STWord text) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		long[] range = FTControlUtil.getSuitedRange(text);
		TableModel table = FTControlUtil.getCorrectTable(text.getDocument(), range[0], range[range.length - 1]);

		if (table != null) {
			if(text.getComponentType() == 14){
				TextUtils2.deleteSelection();
				return;
			}
			text.stopViewEvent();
			text.initActiveCompoundEdit();
			if(table.getTableAttr().isLocked()){
				MessageDialog.showOnUiThread("w11070");
				return;
			}
			long end = table.getEndOffset();
			long offsetInTable = table.getStartOffset();
			if (!AttrApplier.isEditAllowed(offsetInTable, text)) {
				return;
			}
			TableModelOps.removeRange(table);
			TableControlUtil.deselectObjects(text, true);
			text.startViewEvent();
			// With revision tracking on, the caret goes to the table's former end offset,
			// otherwise to its start.
			if (text.getDocument().isTrackRevisions()) {
				text.getCaret().placeCaret(end, false);
			} else {
				text.getCaret().placeCaret(offsetInTable, false);
			}
			text.fireUndoableEditUpdate(CommandLabels.DELETE_TABLE);
			actionEnd(text, 15);
		}
	}

	// 页眉页脚
	public void removeHF(STWord text){
        removeHF(text, true, true);
    }

    public void removeHF(STWord text, boolean removeHeader, boolean removeFooter) { // 删除当前位置的页眉和/或页脚内容
        text.stopViewEvent();
        text.initActiveCompoundEdit();
        Document2 doc = text.getDocument();
        com.android.a.a.ac p = text.getCaret().getCaretPoint();
        // The caret point is in zoomed coordinates and is divided by the zoom before hit testing,
        // e.g. zoom 2 turns (200, 100) into (100, 50).
        p.x /= text.getZoom();
        p.y /= text.getZoom();
        ParagraphView tmp = ViewUtil.findViewAt(((DocumentView) text.getUI().getLayout().getChildView()), p.x, p.y);
        boolean deleteHeader = false;
        if (removeHeader) {
            // delete header
            ParagraphView p1 = tmp;
            BlockView h = p1.getStyle();
            long s = h.getStartOffset(doc);
            long len = h.getEndOffset(doc) - s;
            // Only len - 1 characters are removed, so the last position of the block stays and a
            // block of length 1 is left as is, e.g. offsets 10 to 15 remove 4 characters from 10.
            if (len > 1) {
                doc.remove(s, len - 1);
                deleteHeader = true;
            }
        }
        boolean deletefooter = false;
        if (removeFooter) {
            // delete footer
            ParagraphView p2 = tmp;
            BlockView f = p2.getBackground();
            long s = f.getStartOffset(doc);
            long len = f.getEndOffset(doc) - s;
            if (len > 1) {
                doc.remove(s, len - 1);
                deletefooter = true;
            }
        }
        float t = 0;
        ParagraphView p1 = ViewUtil.findViewAtOffset(text, text.getCaret().getEndPos());
        // Footer removal takes precedence in scrolling. With y 400 and height 40, a footer scrolls
        // to 430 and a header to 390.
        if (deletefooter == true) {
            t = p1.getY() + p1.getHeight() * 3.0F / 4.0F;
            text.scrollTo(0, (int)t);
        } else if (deleteHeader == true) {
            t = p1.getY() - p1.getHeight() / 4.0F;
            text.scrollTo(0, (int)t);
        }
        // Here the undo update is fired before view events restart.
        text.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
        text.startViewEvent();
    }

	@Override
	public void removeHyperlink(STWord text) {
        CellChange view = (CellChange) text.getMediator();

        EditableObject selectedObj[] = LayoutHelper.getEditableObjects(view.getSelectedObjects());

        // 未在编辑图形，或所选图形位于编辑框内时，处理所选图形的超链接
        if (!view.getView().isEditing() || selectedObj != null && WPShapeUtil.isObjectInEditor(selectedObj[0])) {
            EditableObject objs[] = view.getSelectedObjectsAndComment(2);
            // Only a single object has its link cleared. The edit is created before
            // setSharedValue(null).
            if (objs !=null && objs.length == 1) {
                ShapeLayoutAction edit = new ShapeLayoutAction(view, objs, 2);
                objs[0].setHyperlink(null); // clear;
                view.fireUndoableEditUpdate(edit, "删除超链接");
                return;
            }
        }
		long selectStart = text.getCaret().getStartPos();
		long selectEnd = text.getCaret().getEndPos();
		HyperlinkHandler h = (HyperlinkHandler) text.getDocument().getHandler(18);
		long start = h.getAreaHyperlinkStart(selectStart, selectEnd);
		long end = h.getAreaHyperlinkEnd(selectStart, selectEnd, start);
		removeHyperlink(text, start, end);
	}

	@Override
	public void removeHyperlink(STWord text, long start, long end) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		
		text.initActiveCompoundEdit();
		text.stopViewEvent();
		HyperlinkHandler h = (HyperlinkHandler) text.getDocument().getHandler(18);
		// -1 for either bound means no hyperlink, and then nothing is removed but the highlighter
		// is still cleared and an undo update is fired.
		if (start != -1 && end != -1) {
			h.removeHyperlinkAttr(start, end - start, true);
		}
		text.getHighlighter().clear();
		text.startViewEvent();
		text.fireUndoableEditUpdate("删除超链接");
		AttrApplier.refreshAfterEdit(text);
		actionEnd(text, 15);
	}

	/**
	 * 替换字符
	 * 
	 * @param text
	 * @param matchcase
	 * @param wholeWord
	 * @param searchStr
	 * @param replaceStr
	 * @param replaceAll
	 */
	public void replace(STWord text, boolean matchcase, boolean wholeWord, String searchStr, String replaceStr, boolean replaceAll) {
		// A null or empty search string returns before view events are stopped or an edit is
		// opened.
		if (searchStr == null || searchStr.length() <= 0) {
			return;
		}

		text.stopViewEvent();
		text.initActiveCompoundEdit();
		FindHandler h = (FindHandler) text.getDocument().getHandler(24);
		if (replaceAll) {
			h.replaceAllWith(545391104 | (matchcase ? 1 : 0) | (wholeWord ? 4 : 0), searchStr, new SimpleAttributeSet(), new SimpleAttributeSet(), replaceStr, new SimpleAttributeSet(),
					new SimpleAttributeSet(), false);
		} else {
			h.replaceWith(545391104 | (matchcase ? 1 : 0) | (wholeWord ? 4 : 0), searchStr, new SimpleAttributeSet(), new SimpleAttributeSet(), replaceStr, new SimpleAttributeSet(),
					new SimpleAttributeSet(), false);
		}

		text.fireUndoableEditUpdate(CommandLabels.REPLACE);
		actionEnd(text, 15);
	}

	/**
	 * 全选
	 */
	@Override
	public void selectAll(STWord text, long start) {
		// The result of actionBegin is ignored here. Protect modes 3, 4 and 6 return before view
		// events are stopped.
		actionBegin(text, 1022);
		Document2 doc = text.getDocument();
		int mode = ProtectionUtil.getProtectMode(doc);
		if (mode == 6 || mode == 4 || mode == 3) {
			return;
		}

		text.stopViewEvent();

		if (ControlUtil.isTextComponent(text.getComponentType())
				|| text.getComponentType() == 12) {
			CellChange m = (CellChange) text.getMediator();
			EditableObject objs[] = m.getSelectedObjects(2);
			if (objs != null) {
				// A single selected shape either enters text editing and starts at its content or
				// starts at its own offset. With several shapes, the first shape's offset is used
				// and all are deselected.
				if (objs.length == 1) {
					long middle = WPShapeUtil.getShapeOffset(doc, objs[0]);
					if (m.getView().isEditing()) {
						if (ControlUtil.isBoxOffset(middle)) {
							m.deSelect(objs[0]);
							EditableObject t = WPShapeUtil.getTextBoxByOffset(middle);
							t.attachToView(true);
							m.synchronizeState(t);
							start = middle;
						}
					} else {
						EditableObject[] t;
						// Layout type 6 never enters editing here. It falls back to the shape
						// offset.
						if (objs[0].getLayoutType() != 6 && (t = ShapeUtils.filterSelectable(objs)) != null
								&& t.length == 1 && t[0].getContentObject() instanceof TextObject) {
							TextObject to = (TextObject) t[0].getContentObject();
							m.getView().beginEdit(t[0]);
							Document2 d = to.getEWord().getDocument();
							start = to.getRange().getStartOffset(d);
						} else {
							start = middle;
							m.deSelectAll();
						}
					}
				} else {
					start = WPShapeUtil.getShapeOffset(doc, objs[0]);
					m.deSelectAll();
				}
			}
		}

		// The block bounds around start are the default. Header, footer, editor and annotation
		// bounds override them in that order, so an annotation balloon always wins.
		long end = AttrApplier.getParagraphEnd(doc, start);
		long begin = AttrApplier.getParagraphStart(doc, start);
		long areaType = WpTextUtils.getAreaMask(start);
		if (areaType == 1152921504606846976L) {
			Paragraph header = doc.getHeader(start);
			if (header != null) {
				begin = header.getStartOffset(doc);
				end = header.getEndOffset(doc);
			}
		} else if (areaType == 2305843009213693952L) {
			Paragraph footer = doc.getFooter(start);
			if (footer != null) {
				begin = footer.getStartOffset(doc);
				end = footer.getEndOffset(doc);
			}
		} else if (areaType == 5764607523034234880L) {
			TextEditor editor = text.getTextObject();
			if (editor != null && editor.getSolidObject() != null
					&& ((ShapeObject) editor.getSolidObject()).getContentType() == 23 && editor.getEditorType() != 12) {
				begin = editor.getInitCaretPosition();
			}
			// Attached content overrides both bounds, including a begin set just above.
			if (editor != null && ShapeUtils2.hasAttachedContent(editor.getSolidObject())) {
				begin = editor.getInitCaretPosition();
				end = editor.getEndOffset();
			}
		}

		ParagraphView para = ViewUtil.findViewAtOffset(text, start);
		EditorControl caret = text.getCaret();
		Balloon balloon = RevisionLayoutHelper.getInstance().findAnnotationAt(para, start, caret.isBalloonLock()); // choice: the caret-zone gate, set while the caret moves in a balloon (Balloon.getNextVisualPosition), as ViewUtil.snapToStart and RevisionLayoutHelper.adjustRange pass it
		if (balloon != null) {
			begin = balloon.getStartOffset(text.getDocument());
			end = balloon.getEndOffset(text.getDocument());
		}
		text.startViewEvent();
		caret.clearSelection();
		// The selection is made by clearing it, moving the caret to begin without extending, then
		// setting the end.
		caret.moveCaretTo(begin, false, false, false, false);
		caret.setSelectionEnd(end);
		actionEnd(text, 15);
	}

	public void setAutoWrap(STWord text, boolean wrap) {
		if (!actionBegin(text, 1023)) {
			return;
		}
		text.initActiveCompoundEdit();
		text.fireUndoableEditUpdate(CommandLabels.ALIGNMENT_CELL_01);
		actionEnd(text, 15);
	}


    /**
     * 设置图文表一整个单元格的边距.
     *
     * @param lrtbs left, top, right, bottom, 负值表示不修改
     */
    public void setCellDefaultMargin(STWord word, float[] lrtbs) {
        Document2 doc = word.getDocument();
        long[] range = FTControlUtil.getSuitedRange(word);
        long start = range[0], _pos = range[range.length - 1];
        TableModel _table = TableUtils.findTableForRange(doc, range);
        // Without a table in the suited range, the method returns before view events stop or a
        // compound edit opens.
        if (_table == null) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();

        TableAttributes mTAttr = _table.getTableAttr();
        // Only values of zero or more are written, and a negative entry keeps that side. {-1, 2,
        // -1, -1} changes only the top padding. The array needs at least four entries.
        if (lrtbs[0] >= 0) {
            mTAttr.setLeft(lrtbs[0]);
        }
        if (lrtbs[1] >= 0) {
            mTAttr.setTop(lrtbs[1]);
        }
        if (lrtbs[2] >= 0) {
            mTAttr.setRight(lrtbs[2]);
        }
        if (lrtbs[3] >= 0) {
            mTAttr.setBottom(lrtbs[3]);
        }
        // Cells are refreshed while view events are still stopped.
        TableModelOps.refreshCells(_table);
        word.startViewEvent();
        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        actionEnd(word, 15);
    }

    /**
     * 设置图文表一整个单元格的文字垂直对齐方式.
     */
    public void setCellTextVerAlignment(STWord word, byte value) {
        if (!actionBegin(word, 1023)) {
            return;
        }
        word.initActiveCompoundEdit();
        TableControlUtil.applyAlignToRange(word, (byte) -1, value);
        word.fireUndoableEditUpdate(CommandLabels.ALIGNMENT_CELL_00);
        actionEnd(word, 15);
    }

    /**
     * 计算用户选择的数学对象在视图中的位置.
     */
    public void setEquObjectPosition(EditableObject eo, ViewController view) {
        emo.elbow.ShapeObject so = eo.getShape();
        com.android.a.a.d.n.b loc = new com.android.a.a.d.n.b();
        // 获取当前的缩放比例
        double currentScale = view.getViewScale();
        // Vertical distances use the view scale divided by getWHScale. A scale of 2.0 with a
        // getWHScale of 0.5 gives 4.0.
        double hanScale = currentScale / view.getWHScale();

        com.android.a.a.d.n view2D = null;
        // A SheetViewController supplies its centre view location instead of the general one.
        if ((view instanceof SheetDrawView)) {
            SheetDrawView ss = (SheetDrawView) view;
            view2D = ss.getCenterViewLocation();
        } else {
            view2D = view.getViewLocation();
        }

        // Without a view location, x and y stay 0, so the conversion below subtracts nothing.
        double x = 0.0, y = 0.0;
        if (view2D != null) {
            x = view2D.a();
        }

        if (view2D != null) {
            y = view2D.b();
        }

        com.android.a.a.ae rect = view.getMediator().getViewPortSize();

        // The object is centred. The first coordinate is rect.a plus half of what rect.c leaves
        // after the scaled object width: rect.a 0, rect.c 800, width 100 and scale 2.0 give 300.
        // When rect is null, loc keeps its initial values.
        if (rect != null) {
            loc.a(rect.a + (rect.c - eo.getWidth() * currentScale) / 2, rect
                    .b + (rect.d - eo.getHeight() * hanScale) / 2);
        }

        // This converts back to unscaled units by subtracting the view location and dividing by
        // the matching scale. With a first coordinate of 300, x 100 and a scale of 2.0, the result
        // is 100.
        loc.a((loc.a() - x) / currentScale, (loc.b() - y) / hanScale);
        final float minx = loc.a;
        final float miny = loc.b;
        final float maxx = loc.a + eo.getWidth();
        final float maxy = (loc.b + eo.getHeight());
        so.layoutInBounds(minx, miny, maxx, maxy, 1.0);

        so.rescale(1.0, 1.0, null);
        eo.updateBounds();
        // Wrapping is reset to 0 only for app type 2 and object type 1, when the shape is not an
        // AdjustableShape and wrapping is enabled.
        if (view.getAppType() == 2
                && eo.getObjectType() == 1
                && !(so instanceof AdjustableShape)
                && eo.hasWrapText()) {
            eo.setWrapTextType((byte) 0);
        }
    }

    /**
     * 设置是否允许重叠.
     */
    public void setFTAllowLap(STWord word, boolean enbale) {
        Document2 doc = word.getDocument();
        long[] range = FTControlUtil.getSuitedRange(word);
        long start = range[0], end = range[range.length - 1];

        TableModel table = TableUtils.findTableForRange(doc, range);
        if (table == null) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        // setFTWrap runs inside the same compound edit, before the overlap flag changes.
        setFTWrap(word, table);
        if (doc.getUndoFlag() && table.isAllowOverlap()) {
            doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.isAllowOverlap(), 16303));
        }
        table.setAllowOverlap(enbale);

        word.startViewEvent();
        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        actionEnd(word, 15);
    }

    /**
     * 设置图文表是否随文字移动.
     *
     * @param b true 随文字移动.
     */
    public void setFTMoveByText(STWord word, boolean b) {
        Document2 doc = word.getDocument();
        long[] range = FTControlUtil.getSuitedRange(word);
        long start = range[0], end = range[range.length - 1];
        TableModel _table = TableUtils.findTableForRange(doc, range);
        if (_table == null) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        //是否是竖排的表.
        boolean isVertical = false;
        // A cell direction from 1 to 3 marks the table as vertical. Zero, negative values and 4 or
        // more count as horizontal.
        int cellDir = FTControlUtil.initTableAttr(word.getDocument(), start);
        if (cellDir > 0 && cellDir < 4) {
            isVertical = true;
        }

        CellLayoutState lo = new CellLayoutState();
        LayoutView cv = TableUtils2.getTablePartView(word, start);
        setFTWrap(word, _table);
        // When the table moves with text, a horizontal table stores the part view's y as height,
        // and a vertical table stores its x as width.
        if (b) {
            if (!isVertical) {
                float height = cv.getY();

                lo.setColumnSpan(2);
                lo.setBorderRight(true);
                lo.setHeight(height);
                lo.setBorderLeft(true);
            }
            else {
                float width = cv.getX();

                lo.setColumnIndex(2);
                lo.setBorderBottom(true);
                lo.setWidth(width);
                lo.setBorderTop(true);
            }
        } else {
            // Absolute bounds of the table part and of the leaf at the caret give the offset
            // stored for a fixed position.
            ViewBounds fb = ViewUtil.getAbsoluteBounds(cv, NodeFactory.getInstance());

            // 光标所在叶子视图的绝对位置, 用于计算纵向偏移.
            ViewBounds base = NodeFactory.getInstance();
            ViewBounds leafBounds = ViewUtil.getAbsoluteBounds(
                    ViewUtil.getLeafAt(word, start, word.getCaret().isCaretVisible()), base);

            // The names are swapped. y holds the table part's absolute x, and x holds its vertical
            // offset from the caret leaf. For example, a part at absolute y 500 and a leaf at y
            // 320 give x = 180.
            float y = fb.getX(), x = fb.getY() - leafBounds.getY();
            lo.setRowSpan(-1);
            lo.setColumnSpan(1);
            lo.setBorderRight(true);
            if (!isVertical) {
                lo.setHeight(x);
                lo.setBorderLeft(true);
            } else {// 如果是竖排的表.
                lo.setRowIndex(-1);
                lo.setColumnIndex(1);
                lo.setBorderBottom(true);

                lo.setHeight(y);
                lo.setBorderLeft(true);
                lo.setWidth(x);
                lo.setBorderTop(true);
            }
        }
        // The selected flag carries b, and the state is always marked fixed.
        lo.setSelected(b);
        lo.setFixed(true);

        TableCellUtil.applyTableProperties(word, lo);
        word.startViewEvent();
        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        actionEnd(word, 15);
    }

    /**
     * 设置图文表的水平指标.
     */
    public void setFTWrapLevel(STWord word, float width) {
        Document2 doc = word.getDocument();
        long[] range = FTControlUtil.getSuitedRange(word);
        long start = range[0];
        long end = range[range.length - 1];
        TableModel _table = TableUtils.findTableForRange(doc, range);
        if (_table == null) {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        // Wrapping is set up only for a table that is not already surrounded.
        if (!_table.isSurrounded()) {
            setFTWrap(word, _table);
        }
        float sv;
        // Each side gets an undo record and a new value only when it differs from width, so
        // repeating the same width adds no edits.
        if ((sv = _table.getLevelUp()) != width) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(_table, sv, 16307));
            }
            _table.setLevelUp(width);
        }
        if ((sv = _table.getLevelDown()) != width) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(_table, sv, 16308));
            }
            _table.setLevelDown(width);
        }
        // Left and right are changed only while their current value is below 500. A side at 500 or
        // more keeps its value even when it differs from width.
        if ((sv = _table.getLevelLeft()) != width && sv < 500) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(_table, sv, 16309));
            }
            _table.setLevelLeft(width);
        }
        if ((sv = _table.getLevelRight()) != width && sv < 500) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(_table, sv, 16310));
            }
            _table.setLevelRight(width);
        }

        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        word.startViewEvent();
        actionEnd(word, 15);
    }

    /**
     * 设置图文表上下文字.
     *
     * @param auto   为 1 时上下使用同一指标
     * @param dvalue 指标
     */
    public void setFTWrapUpAndDown(STWord word, int auto, float dvalue) {
        // An auto value of 1 passes dvalue twice. Any other value passes 800 as the second
        // argument.
        if (auto == 1) {
            setFTWrapLevel(word, dvalue, dvalue);
        } else {
            setFTWrapLevel(word, dvalue, 800);
        }
    }

    /**
     * 设置字体效果.
     *
     * @param action 效果: 4 删除线, 5 上标, 6 下标, 10 小型大写字母, 11 全部大写字母, 12 隐藏文字
     * @param effect true,为应用该效果 false,反之
     */
    @Override
    public void setFontEffect(STWord word, int action, boolean effect) {
        if (!actionBegin(word, 1023)) {
            return;
        }
        word.initActiveCompoundEdit();
        Document2 doc = word.getDocument();
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        long[] ranges = word.getSelectionArray();
        int app = MainApp.getInstance().getAppType();
        boolean textLike = ContentTypeUtil.isTextLikeType(doc.getContentType());
        boolean toRefresh;
        SimpleAttributeSet attr = null;
        // A fresh attribute set is used when the selection array has at least ranges[0] pairs plus
        // two entries, or when the content is text-like. For example, ranges[0] = 1 needs a length
        // of 4. Otherwise the caret's input attributes are edited in place and no refresh is
        // requested.
        if (ranges != null && ranges.length >= ranges[0] * 2 + 2 || textLike) {
            attr = new SimpleAttributeSet();
            toRefresh = true;
        } else {
            attr = (SimpleAttributeSet) word.getInputAttributes();
            toRefresh = false;
        }
        FormatAttributes format = (FormatAttributes) InsertionUtil.getCurrentFormat(word);
        format.getBackColor();
        format.isAutoFit();
        if (app == 2) {
            format.getStartIndex();
        }
        boolean change = false;
        WPCaretControl caret = (WPCaretControl) word.getCaret();
        String szMsg = null;
        com.android.a.a.ae rect;
        switch (action) {
            case 12:
                attrManager.setHidden(attr, effect);
                szMsg = "\u9690\u85cf\u6587\u5b57";
                // The caret can only need moving in an editable component while neither all text
                // nor hidden text is shown.
                if (ControlUtil.isEditableComponent(word.getComponentType())) {
                    WPDocument aDoc = (WPDocument) doc;
                    if (!AppSettings.isAllTextShown(aDoc) && !AppSettings.isHiddenTextShown(aDoc)) {
                        long _start = word.getSelectionStart();
                        long _end = word.getSelectionEnd();
                        // 隐藏文字不显示时, 需重新定位光标
                        if (!TableUtils.hasTableAt(doc, _start) && !TableUtils.hasTableAt(doc, _end)
                                || TableUtils.isSameTableCell(_start, _end, doc)) {
                            change = true;
                        }
                    }
                }
                break;
            case 6:
                attrManager.setScriptType(attr, effect ? 2 : 0);
                // The repaint area grows around the caret. a and b move back by c and d, and c and
                // d triple. Caret bounds (100, 50, 2, 20) repaint (98, 30, 6, 60).
                rect = caret.getCaretBounds();
                rect.a -= rect.c;
                rect.b -= rect.d;
                rect.c += rect.c * 2;
                rect.d += rect.d * 2;
                word.repaint(rect);
                szMsg = "\u4e0b\u6807";
                break;
            case 5:
                attrManager.setScriptType(attr, effect ? 1 : 0);
                rect = caret.getCaretBounds();
                rect.a -= rect.c;
                rect.b -= rect.d;
                rect.c += rect.c * 2;
                rect.d += rect.d * 2;
                word.repaint(rect);
                szMsg = "\u4e0a\u6807";
                break;
            case 4:
                attrManager.setStrikeType(attr, effect ? 2 : 0);
                szMsg = CommandLabels.STRIKETHROUGH;
                break;
            case 10:
                attrManager.setCapsType(attr, effect ? 1 : 0);
                szMsg = "\u5c0f\u578b\u5927\u5199\u5b57\u6bcd";
                break;
            case 11:
                attrManager.setCapsType(attr, effect ? 2 : 0);
                szMsg = "\u5168\u90e8\u5927\u5199\u5b57\u6bcd";
                break;
            default:
                break;
        }

        boolean af = true;
        // With no selection array, a caret on the last character before a list paragraph's end
        // skips writing the attributes to the leaves.
        if (ranges == null) {
            int type = word.getComponentType();
            if (ControlUtil.isEditableComponent(type)) {
                long cza = word.getSelectionStart();
                Paragraph pg = doc.getParagraph(cza);
                if (pg != null && pg.getEndOffset(doc) == cza + 1 && BNUtility.hasListInPara(doc, attrManager, pg)) {
                    af = false;
                }
            }
        }

        if (af) {
            setLeafAttributes(word, ranges, attr, false);
        }
        long[] ranges2 = word.getSelectionArray2();
        System.arraycopy(ranges2, 0, new long[(int) ranges2[0] * 2 + 2], 0, (int) ranges2[0] * 2 + 2);
        if (change) {
            // Selection stays off while the caret moves to the selection start, unless a refresh
            // was requested. It is turned back on afterwards.
            word.startViewEvent();
            caret.setAutoSwitch(toRefresh);
            caret.setCaretVisible(false);
            caret.setCaretPosition(word.getSelectionStart());
            caret.setCaretVisible(true);
            caret.setAutoSwitch(true);
        }
        if (szMsg != null || szMsg != "") {
            word.fireUndoableEditUpdate(szMsg);
            AttrApplier.refreshAttributes(word);
        }
        // actionEnd receives 15 for non-text-like content with a fresh attribute set, or for
        // text-like content with a selection array. Otherwise it receives 7.
        if (toRefresh && !textLike || textLike && ranges != null) {
            actionEnd(word, 15);
        } else {
            actionEnd(word, 7);
        }
        AttrApplier.updateCurrentAttributes(word, attr); // choice: "apply" to the input attributes at the caret, as in setFontSize
    }


    public void setFontSize(STWord word, float size) {
        // Sizes outside 1 to 1638 are ignored. Accepted sizes go through FormatUtil.roundToHalf
        // before being stored for both ordinary and complex text.
        if (size < 1F || size > 1638F) {
            return;
        }
        word.initActiveCompoundEdit();
        STAttrStyleManager attrManager = word.getDocument().getAttributeStyleManager();
        long[] ranges = word.getSelectionArray();
        SimpleAttributeSet attr = null;
        // Without a complete selection array, the input attributes are changed and actionEnd
        // receives 4 instead of 15.
        if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
            attr = (SimpleAttributeSet) word.getInputAttributes();
        } else {
            attr = new SimpleAttributeSet();
        }
        float trueSize = FormatUtil.roundToHalf(size);
        attrManager.setFontSize(attr, trueSize);
        attrManager.setFontSizeComplexText(attr, trueSize);
        if (!actionBegin(word, 1023)) {
            return;
        }
        setLeafAttributes(word, word.getSelectionArray(), attr, false);
        word.fireUndoableEditUpdate(CommandLabels.FONT_SIZE);
        AttrApplier.refreshAttributes(word);
        actionEnd(word, (ranges == null || ranges.length < ranges[0] * 2 + 2) ? 4
                : 15);
        AttrApplier.refreshAfterEdit(word);
        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_SELECT, null});
    }

    public void setHihightColor(CellChange cellChange, EditableObject[] eos, com.android.a.a.g highLightColor) {
        // Only edit mode 0 proceeds.
        if (cellChange.getView().getEditMode() != 0) {
            return;
        }
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        STAttrStyleManager styleManager = ControlUtil.getStyleManager(cellChange);

        // Without a style manager, nothing is applied.
        if (styleManager != null) {
            styleManager.setHighlightColor(attributeSet, highLightColor);
            setTextBoxAttr(eos, cellChange, attributeSet, 0, CommandLabels.FONT_COLOR);
        }
    }

    /**
     * 设置选择对象文字环绕.
     *
     * @param type 环绕方式, 取值 0 到 6.
     */
    public void setLayoutType(STWord word, int type) {
        CompoundEdit mEdit;
        Document2 doc = word.getDocument();
        DoorsRecord mAuxSheet = doc.getAuxSheet();
        WPShapeMediator mediator = (WPShapeMediator) word.getMediator();
        EditableObject[] objects = mediator.getSelectedObjectsAndComment(0);
        // Exactly one selected object is required. None or several leave the layout unchanged.
        if (objects == null || objects.length != 1) {
            return;
        }
        // Objects at this position type are left untouched, before any compound edit is opened.
        if (WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(word.getDocument(), objects[0]))
                == 5764607523034234880L) {
            return;
        }
        word.initActiveCompoundEdit();
        ShapeLayoutAction so = new ShapeLayoutAction(mediator, objects, 10);
        mEdit = new ObjectGroupEdit(mediator, objects, objects);
        mEdit.addEdit(so);
        EditorControl wpCaret = word.getCaret();
        long cza = word.getDocument().getPosition(objects[0].getPositionID());
        byte oldType = objects[0].getLayoutType();
        // The aux values 77 and 78 are read before and after the switch so that WPShapeUndoEdit
        // can restore both. The int array is cloned, so in-place changes made during the switch do
        // not reach the saved copy.
        Object oldMHot = ((int[]) AuxSheetUtil.getAuxValue(mAuxSheet, 77, 1)).clone();
        Integer oldMIndex = (Integer) AuxSheetUtil.getAuxValue(mAuxSheet, 78, 1);
        // Each requested type maps to a stored layout byte: 0 to 6, 1 to 0, 2 to 3, 3 to 4, 4 to
        // 5, 5 to 1, 6 to 2. Nothing changes when the object already has the target byte or when
        // the type is outside 0 to 6.
        switch (type) {
            // The layer is removed before the change and added back after it. The one-character
            // range at the anchor position cza is then selected.
            case 0: {
                if (oldType != 6) {
                    int layer = objects[0].getLayerIndex();
                    mediator.removeLayer(layer);
                    objects[0].setLayoutType((byte) 6);
                    mediator.addLayer(layer);
                    wpCaret.setSelectionStart(cza);
                    wpCaret.setSelectionEnd(cza + 1);
                    if (doc.isTrackRevisions()) {
                        ((WPDocument) doc).getRevisionEditor().markPosition(cza);
                    }
                }
                break;
            }
            case 1: {
                if (oldType != 0) {
                    // When needAdjustLayer is true, the layer is removed and re-added around
                    // changePageCoordinateByLayout; otherwise only the layout byte is set. Coming
                    // from byte 6 first puts the caret at the anchor.
                    if (needAdjustLayer(oldType)) {
                        if (oldType == 6) {
                            wpCaret.setCaretPosition(cza);
                        }
                        int layer = objects[0].getLayerIndex();
                        mediator.removeLayer(layer);
                        WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 0);
                        mediator.addLayer(layer);
                    } else {
                        objects[0].setLayoutType((byte) 0);
                    }
                }
                break;
            }
            case 2: {
                if (oldType != 3) {
                    if (needAdjustLayer(oldType)) {
                        if (oldType == 6) {
                            wpCaret.setCaretPosition(cza);
                        }
                        int layer = objects[0].getLayerIndex();
                        mediator.removeLayer(layer);
                        WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 3);
                        mediator.addLayer(layer);
                    } else {
                        objects[0].setLayoutType((byte) 3);
                    }
                }
                break;
            }
            // This target always takes the layer path, without asking needAdjustLayer.
            case 3: {
                if (oldType != 4) {
                    if (oldType == 6) {
                        wpCaret.setCaretPosition(cza);
                    }
                    int layer = objects[0].getLayerIndex();
                    mediator.removeLayer(layer);
                    WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 4);
                    mediator.addLayer(layer);
                }
                break;
            }
            case 4: {
                if (oldType != 5) {
                    if (needAdjustLayer(oldType)) {
                        if (oldType == 6) {
                            wpCaret.setCaretPosition(cza);
                        }
                        int layer = objects[0].getLayerIndex();
                        mediator.removeLayer(layer);
                        WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 5);
                        mediator.addLayer(layer);
                    } else {
                        objects[0].setLayoutType((byte) 5);
                    }
                }
                break;
            }
            case 5: {
                if (oldType != 1) {
                    if (needAdjustLayer(oldType)) {
                        if (oldType == 6) {
                            wpCaret.setCaretPosition(cza);
                        }
                        int layer = objects[0].getLayerIndex();
                        mediator.removeLayer(layer);
                        WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 1);
                        mediator.addLayer(layer);
                    } else {
                        objects[0].setLayoutType((byte) 1);
                    }
                }
                break;
            }
            case 6: {
                if (oldType != 2) {
                    if (needAdjustLayer(oldType)) {
                        if (oldType == 6) {
                            wpCaret.setCaretPosition(cza);
                        }
                        int layer = objects[0].getLayerIndex();
                        mediator.removeLayer(layer);
                        WPShapeUtil.changePageCoordinateByLayout(objects[0], (byte) 2);
                        mediator.addLayer(layer);
                    } else {
                        objects[0].setLayoutType((byte) 2);
                    }
                }
                break;
            }
            default:
                break;
        }

        Object newMHot = ((int[]) AuxSheetUtil.getAuxValue(mAuxSheet, 77, 1)).clone();
        Integer newMIndex = (Integer) AuxSheetUtil.getAuxValue(mAuxSheet, 78, 1);
        mEdit.addEdit(new WPShapeUndoEdit(mAuxSheet, oldMHot, oldMIndex, newMHot, newMIndex));
        // The compound edit is ended before it is fired to the document.
        mEdit.end();

        doc.fireUndoableEditUpdate(mEdit);
        word.fireUndoableEditUpdate("\u5bf9\u8c61\u683c\u5f0f");
        mediator.synchronizeState(objects[0]);
        mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), objects[0]));
    }

    /**
     * 设置删除线.
     *
     * @param strike true为带删除线 反之.
     */
    public void setStrike(STWord word, boolean strike) {
        Document2 doc = word.getDocument();
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        long[] ranges = word.getSelectionArray();
        SimpleAttributeSet attr = null;
        if (ranges == null || ranges.length < ranges[0] * 2 + 2) {
            attr = (SimpleAttributeSet) word.getInputAttributes();
        } else {
            attr = new SimpleAttributeSet();
        }
        // true stores strike type 1, while setFontEffect stores 2 for its strike effect.
        attrManager.setStrikeType(attr, strike ? 1 : 0);
        word.initActiveCompoundEdit();
        if (!actionBegin(word, 1023)) {
            return;
        }
        setLeafAttributes(word, word.getSelectionArray(), attr, false);
        word.fireUndoableEditUpdate("删除线");
        AttrApplier.refreshAttributes(word);
        actionEnd(word, (ranges == null || ranges.length < ranges[0] * 2 + 2) ? 4
                : 15);
        AttrApplier.refreshAfterEdit(word);
    }

    /**
     * Both branches read zoom from ZoomLevels: app types 1 and 3 use the impress zoom and index,
     * all others the word zoom. An index of -1 is passed on as -2; other indexes pass unchanged.
     */
    public void setTableBorder(STWord control, int mask, com.android.a.a.g color) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        long[] selArray = null;
        Document2 doc = control.getDocument();
        boolean isImpress = MainApp.getInstance().getAppType() == 1
                || MainApp.getInstance().getAppType() == 3;
        int unit = isImpress ? 1 : 0;
        ZoomLevels zl = ZoomLevels.getInstance();
        float zoom = unit != 0 ? zl.getLastSize() : zl.getCurrentSize();
        int zoomIndex = unit != 0 ? ZoomLevels.getInstance().getLastIndex() : ZoomLevels.getInstance().getCurrentIndex();
        zoomIndex = zoomIndex == -1 ? -2 : zoomIndex;

        boolean isSelectAll = control.isMultiSelectMode();
        long[] checkO = FTControlUtil.getSuitedRange(control);

        // Multi-select with borders enabled: cell offsets come in start/end pairs, and each pair
        // is bordered as its own range.
        if (isSelectAll && FTControlUtil.getEnableBorder(control, null)) {
            long[] os = TableBorderHelper.expandSelectedRows(control, false);
            for (int i = 0, length = os.length; i < length; i += 2) {
                long r1 = os[i];
                long r2 = os[i + 1];
                // Looks up the table at the position just before the pair's end offset. When both
                // ends fall in the same FT table, findTable replaces it.
                TableModel tsr = TableUtils.getTableContaining(os[i + 1] - 1, doc);
                if (FTControlUtil.isInSameFTTable(doc, os[i], os[i + 1])) {
                    tsr = TableBorderHelper.resolveRangeRow(doc, new long[]{os[i], os[i + 1]});
                }
                // A pair with no table ends the method; pairs handled earlier keep their new
                // borders.
                if (tsr == null) return;
                selArray = new long[2];
                System.arraycopy(os, i, selArray, 0, 2);
                // An empty pair is widened by one so it still covers a position, e.g. [120,120]
                // becomes [120,121].
                selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
                int selectionResult = FTControlUtil.getSelectionForCopy(control, selArray, true);
                boolean isAll = selectionResult == 4;
                if (doc.getUndoFlag()) {
                    // Queued before setBorder changes the cells, and only while the document
                    // records undo.
                    doc.fireUndoableEditUpdate(new OffsetsEdit(tsr, selArray));
                }
                TableCellUtil.applyRangeBorders(tsr, mask, doc, selArray, zoomIndex, zoom, color, true, isAll, true);
            }
        } else if (!isSelectAll) {
            // A selection that does not stay inside one FT table uses the raw selection offsets;
            // otherwise the cell offsets.
            long[] osn = !FTControlUtil.isInSameFTTable(doc, checkO[0], checkO[checkO.length - 1]) ? TableBorderHelper.getRowOffsetsFromSelection(control) : TableBorderHelper.expandSelectedRows(control, false);
            if (osn == null) return;
            TableModel tsrn = TableUtils.getTableContaining(osn[0], doc);
            if (FTControlUtil.isInSameFTTable(doc, osn[0], osn[osn.length - 1])) {
                tsrn = TableBorderHelper.resolveRangeRow(doc, osn);
            }
            if (tsrn == null) return;
            // selArray aliases osn, so the widening below also changes the array handed to
            // setBorder.
            selArray = osn;
            selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
            boolean isAll = FTControlUtil.getSelectionForCopy(control, selArray, true) == 4;
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new OffsetsEdit(tsrn, selArray));
            }
            TableCellUtil.applyRangeBorders(tsrn, mask, doc, osn, zoomIndex, zoom, color, true, isAll, false);
            TableModelOps.refreshSelection(tsrn, selArray);
            // A selection result of 4 marks the whole table; the table is then refreshed in full
            // after the range refresh.
            if (isAll) {
                TableModelOps.refreshTable(tsrn);
            }
        }

        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    /**
     * Same as the overload above, except the given zoom and index are first stored in ZoomLevels
     * and stay there after this call. They are then read back, so -1 still becomes -2.
     */
    public void setTableBorder(STWord control, int mask, com.android.a.a.g color, int zoomIndex, float zoom) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        long[] selArray = null;
        Document2 doc = control.getDocument();
        boolean isImpress = MainApp.getInstance().getAppType() == 1
                || MainApp.getInstance().getAppType() == 3;
        int unit = isImpress ? 1 : 0;
        if (unit == 1) {
            ZoomLevels.getInstance().setLastSize(zoom);
            ZoomLevels.getInstance().setLastIndex(zoomIndex);
        } else {
            ZoomLevels.getInstance().setCurrentSize(zoom);
            ZoomLevels.getInstance().setCurrentIndex(zoomIndex);
        }
        ZoomLevels zl = ZoomLevels.getInstance();
        zoom = unit != 0 ? zl.getLastSize() : zl.getCurrentSize();
        zoomIndex = unit != 0 ? ZoomLevels.getInstance().getLastIndex() : ZoomLevels.getInstance().getCurrentIndex();
        zoomIndex = zoomIndex == -1 ? -2 : zoomIndex;

        boolean isSelectAll = control.isMultiSelectMode();
        long[] checkO = FTControlUtil.getSuitedRange(control);
        if (isSelectAll && FTControlUtil.getEnableBorder(control, null)) {
            long[] os = TableBorderHelper.expandSelectedRows(control, false);
            for (int i = 0, length = os.length; i < length; i += 2) {
                long r1 = os[i];
                long r2 = os[i + 1];
                TableModel tsr = TableUtils.getTableContaining(os[i + 1] - 1, doc);
                if (FTControlUtil.isInSameFTTable(doc, os[i], os[i + 1])) {
                    tsr = TableBorderHelper.resolveRangeRow(doc, new long[]{os[i], os[i + 1]});
                }
                if (tsr == null) return;
                selArray = new long[2];
                System.arraycopy(os, i, selArray, 0, 2);
                selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
                int selectionResult = FTControlUtil.getSelectionForCopy(control, selArray, true);
                boolean isAll = selectionResult == 4;
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new OffsetsEdit(tsr, selArray));
                }
                TableCellUtil.applyRangeBorders(tsr, mask, doc, selArray, zoomIndex, zoom, color, true, isAll, true);
            }
        } else if (!isSelectAll) {
            long[] osn = !FTControlUtil.isInSameFTTable(doc, checkO[0], checkO[checkO.length - 1]) ? TableBorderHelper.getRowOffsetsFromSelection(control) : TableBorderHelper.expandSelectedRows(control, false);
            if (osn == null) return;
            TableModel tsrn = TableUtils.getTableContaining(osn[0], doc);
            if (FTControlUtil.isInSameFTTable(doc, osn[0], osn[osn.length - 1])) {
                tsrn = TableBorderHelper.resolveRangeRow(doc, osn);
            }
            if (tsrn == null) return;
            selArray = osn;
            selArray[1] = selArray[0] == selArray[1] ? selArray[1] + 1 : selArray[1];
            boolean isAll = FTControlUtil.getSelectionForCopy(control, selArray, true) == 4;
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new OffsetsEdit(tsrn, selArray));
            }
            TableCellUtil.applyRangeBorders(tsrn, mask, doc, osn, zoomIndex, zoom, color, true, isAll, false);
            TableModelOps.refreshSelection(tsrn, selArray);
            if (isAll) {
                TableModelOps.refreshTable(tsrn);
            }
        }

        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    public void setTableBorder(STWord control, ViewState state) {
        if (!actionBegin(control, 1023))
            return;
        control.initActiveCompoundEdit();
        this.performSetCellBorderAttr(state, control);
        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    /**
     * All four border lines get the same color object, and the style is pushed to every unmerged
     * cell. With no table found it returns before stopping view events, so nothing needs
     * restarting.
     */
    public void setTableBorderColor(STWord control, int color) {
        Document2 doc = control.getDocument();
        long[] mainSelection = FTControlUtil.getSuitedRange(control);
        long start = mainSelection[0];
        long end = mainSelection[mainSelection.length - 1];
        TableModel table = TableUtils.findTableForRange(doc, mainSelection);
        if (table == null) return;
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        TableAttributes ta = table.getTableAttr();
        BorderStyle bs = ta.getBorder();
        com.android.a.a.g cv = new com.android.a.a.g(color);
        bs.line3Color = cv;
        bs.line1Color = cv;
        bs.line4Color = cv;
        bs.line2Color = cv;
        ta.setBorder(bs);
        TableModelOps.refreshTable(table);
        // apply the table border style to every visible cell
        int rc = table.getRowCount();
        int cc = table.getColCount();
        long[] sel = new long[2];
        for (int i = 0; i < rc; i++) {
            for (int j = 0; j < cc; j++) {
                ElementContainer cell = table.getCell(i, j);
                // Merged cells are skipped. Each remaining cell is refreshed on its own, so a 3x4
                // table makes up to 12 range refreshes.
                if (!cell.isMerged()) {
                    cell.getHandler().setBorder(bs);
                    sel[0] = cell.getStartOffset();
                    sel[1] = cell.getEndOffset();
                    TableModelOps.refreshSelection(table, sel);
                }
            }
        }
        control.startViewEvent();
        control.fireUndoableEditUpdate(CommandLabels.BORDER_COLOR);
        actionEnd(control, 15);
    }

    public void setTableShade(STWord control, int color) {
        if (!actionBegin(control, 1023))
            return;
        // Exactly 0xffffff is passed on as null. Any other value becomes a color object, including
        // one that differs only in the alpha bits.
        com.android.a.a.g value = color == 0xffffff ? null : new com.android.a.a.g(color);
        control.initActiveCompoundEdit();
        TableControlUtil.applyAlignToSelection(control, value); // choice: applyAlignToSelection is the member whose body sets the selected cells' shading from the colour
        control.fireUndoableEditUpdate(CommandLabels.BORDER_FILL_STYLE);
        actionEnd(control, 15);
    }

    public void setTextStyle(STWord view, String styleName) {
        view.stopViewEvent();
        ControlUtil.applyStyle(view, styleName, view.getUndoManager(), CommandLabels.STYLE_APPLY);
        view.startViewEvent();
        // The view must be an EWord, or the cast below throws.
        view.getActionManager().actionEnd(view, 15);
        //刷新下标尺状态
        ((EWord) view).getWordProcessor().updateRulerStatus();
    }

    @Override
    public void showBall(STWord control, int type) {
        // Type 1 ends comment editing before the balloon mode changes.
        if (type == 1) {
            FUtilities.stopEditingComment(control, 1);
        }
        ((WPDocument) control.getDocument()).getRevisionEditor().setBalloonMode(type);
        control.startViewEvent();
        control.getCaret().refresh(true);
        actionEnd(control, 15);
    }

    @Override
    public void showReviewStat(STWord control, int type) {
        actionBegin(control, 1023);
        int state = control.getDocument().getRevisionViewMode();
        int stateNew = 0;
        // Types 0, 1 and 2 map to themselves; any other value, negatives included, maps to 3.
        if (type == 0) {
            stateNew = 0;
        } else if (type == 1) {
            stateNew = 1;
        } else if (type == 2) {
            stateNew = 2;
        } else {
            stateNew = 3;
        }
        // The view is rebuilt only when the mode actually changes, and actionEnd runs only in that
        // case.
        if (state != stateNew) {
            control.stopViewEvent();
            // Comments stay visible for modes 0 and 2 and are hidden otherwise.
            if (type == 0 || type == 2) {
                control.setViewComment(true);
            } else {
                control.setViewComment(false);
            }

            FUtilities.stopEditingComment(control, 1);
            ((WPDocument) control.getDocument()).setRevisionViewMode(stateNew);
            long offset = 0;
            // Section attributes are reapplied from offset 0 and layout restarts there, so the new
            // revision mode covers the whole document.
            control.getDocument().setSectionAttributes(offset, AttrApplier.getAreaEnd(control.getDocument(), offset), null); // choice: the length is the main text up to its area end
            ControlUtil.relayoutFrom(control, offset);

            actionEnd(control, 15);
        }
    }

    public void showTableEdit(EWord control, ShapeObject embedObj) {
        WPShapeMediator mediator = control.getMediator();
        ChartObject co = (ChartObject) embedObj.getContentObject();
        VChart np = co.getChart();
        // A chart with no source sheet opens no table editor.
        if (ChartControl.isChartSourceSheetNull(np)) {
            return;
        }
        final DoorsRecord doors = np.isheet;

        // reuse the embedded table cached for this object
        EmbedTable np2;
        if (embedTables.get(embedObj.getObjectId()) != null) {
            np2 = embedTables.get(embedObj.getObjectId());
        } else {
            np2 = new EmbedTable(doors.getOwner(), doors.getHost(), 10, 6, 0.87f);
        }
        np2.setRowHeightIndex(embedObj.getObjectId()); // choice: as PresentationController's chart table, the linked object id (objectIds[0])
        np2.setKeepOpen(true); // choice: the embedded flag read as EmbedTable's keep-open flag, as PresentationController does
        EditableObject mo = mediator.getSolidObject(np2);
        // The editor is 60% of the table's unscaled size, e.g. a 500 x 200 table gives 300 x 120.
        mo.setFrame(97, 83, np2.getWidth(false) * 0.6f, np2.getHeight(false) * 0.6f);
        np2.setSolidObject(mo);
        // The fill and line fill rows get their fill flag (-233) cleared again on every call,
        // for a cached table as well as a new one.
        int id = FillAttrKit.setFillFlag(mo.getAttributeTable(), mo.getTypeCodeB(), mo.getFillAttr(), false); // choice: the twin chart-table edit in PresentationController.beginChartEdit:1000-1001 (same 97/83/0.6 editor setup)
        mo.setFillAttr(id);
        id = FillAttrKit.setFillFlag(mo.getAttributeTable(), mo.getTypeCodeB(), mo.getAuxType(), false);
        mo.setLineFillIndex(id);

        // A new table is cached only after its editor object is fully set up.
        if (embedTables.get(embedObj.getObjectId()) == null) {
            embedTables.put(embedObj.getObjectId(), np2);
        }
        mediator.getView().beginEdit(mo, false);
    }


    @Override
    public void splitFTCell(STWord control, int row, int column, boolean isHorizontal) {
        if (!actionBegin(control, 1023))
            return;

        control.stopViewEvent();
        control.initActiveCompoundEdit();

        long[] o = FTControlUtil.getSuitedRange(control);
        Document2 doc = control.getDocument();
        TableModel model = FTControlUtil.getCorrectTable(doc, o[0], o[o.length - 1]);
        TableAttributes ta = model.getTableAttr();
        // A locked table is not split; a message is shown instead.
        if (ta.isLocked()) {
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        long end = model.getEndOffset();
        boolean isSplitLastLine = false;
        // Only a split into more than one row checks whether the selection ends in the table's
        // last row.
        if (row > 1) {
            //split的行数大于1
            RowElement row_e = model.getRow(model.getRowCount() - 1);
            long[] range = o;
            if (row_e.containOffset(range[range.length - 1])) {
                //有最后一行
                isSplitLastLine = true;
            }
        }
        ArrayList<Bookmark> allbookmark = null;
        // In that case bookmarks starting at the table's end offset are collected so they can be
        // moved after the split.
        if (isSplitLastLine && ContentTypeUtil.isWPType(control.getComponentType())
                && FUtilities.existHandler(0, doc)) {
            BookmarkHandler bookmarkHandler = (BookmarkHandler) doc.getHandler(0);
            allbookmark = bookmarkHandler.getAllBookmarkByStart(end);
        }

        // The mark must be added before splitCells so it follows the table end as the split moves
        // it. The bookmarks are then set to its new offset, and the mark is removed.
        int type = doc.getPM2().storeValue(end, true);

        TableControlUtil.clearRevisionAttrs(model, o);
        long[] cFo = TableControlUtil.selectTableRange(control, o, isHorizontal, row, column); // choice: selectTableRange's body splits the cells (splitCellsWithRowHeights: range, flag, rows, columns) and returns the new ranges
        // After splitting, the table is refit to the view's window width.
        TableUtils.fitTableWidth(model, TableUtils2.findTableView(model, control).getWindowWidth());

        end = doc.getPM2().getValue(type);
        if (allbookmark != null) {
            for (int h = 0; h < allbookmark.size(); ++h) {
                allbookmark.get(h).setStart(end, doc);
            }
        }
        doc.getPM2().removeValue(type);


        control.startViewEvent();

        // The caret goes to the first returned offset, then the selection is set to the new cells.
        control.getCaret().setDot(cFo[0], false);
        control.getCaret().setSelectionArray(cFo);

        ControlUtil.updateTableStatus(control);

        control.fireUndoableEditUpdate(CommandLabels.SPLIT_CELLS);
        actionEnd(control, 15);
    }

    @Override
    public void splitFTTable(STWord control, boolean isUp) {
    }

    @Override
    public void switchView(STWord control, int viewType) {
        // A null control, or one whose disposal has begun, is ignored.
        if (control != null && !control.isBeginDispose()) {
            actionBegin(control, 22);
            control.getViewType();
            control.stopViewEvent();
            EditorControl ec = control.getCaret();
            // A locked caret keeps its position; otherwise it is reset before the view changes.
            if (!ControlUtil.isCaretLocked(control)) {
                ec.reset(true);
            }

            AttrLibrary vs;
            switch (viewType) {
                case 0:
                    vs = new AttrLibrary(control, 0);
                    control.setViewState(vs);
                    control.requestFocus();
                    if (((EWord) control).isneedConfig()) {
                        MainApp.getInstance().ConfigurationChanged();
                    }
                    break;
                // Types 1 and 25 only take focus. Unknown types only repaint.
                case 1:
                    control.requestFocus();
                    break;
                case 2:
                    vs = new AttrLibrary(control, 2);
                    control.setViewState(vs);
                    break;
                case 25:
                    control.requestFocus();
                    break;
                case 28:
                    vs = new AttrLibrary(control, 28);
                    control.setViewState(vs);
                    break;
                default:
                    break;
            }

            control.repaint();
            actionEnd(control, 7);
        }

    }

    public void tabAction(STWord control) {
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        ControlUtil.insertText("\t", control, true, true);
        control.fireUndoableEditUpdate(CommandLabels.FORMAT);
    }

    public void tablePosition(STWord control, Object tabPosition) {
        if (!actionBegin(control, 1023))
            return;
        control.stopViewEvent();
        control.initActiveCompoundEdit();
        TableCellUtil.applyTablePosition(control, tabPosition);
        control.fireUndoableEditUpdate(CommandLabels.TABLE_NEWLINE);
        control.startViewEvent();
        actionEnd(control, 15);
    }

    @Override
    public void titleRepeatForFT(STWord control) {
        if (!actionBegin(control, 1023))
            return;

        control.stopViewEvent();
        control.initActiveCompoundEdit();


        control.fireUndoableEditUpdate(CommandLabels.REPEAT_TITLE);
        control.startViewEvent();
        actionEnd(control, 15);
        control.repaint();
    }


    public void upgradeStyle4MapPan(STWord control) {
    }

    @Override
    public void viewPageHeaderAndFooter(STWord control, int mode) {
        this.actionBegin(control, 0);
        // Mode 0 turns header/footer editing off. The second flag is false only for mode 2.
        control.setHFEditing(mode != 0, mode != 2);
        // Focus is taken before showSoftInput, which works on the focused view. With no input
        // method service, no keyboard is shown.
        InputMethodManager imm = (InputMethodManager) control.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            control.requestFocus();
            imm.showSoftInput(control, 0);
        }
        actionEnd(control, 15);

    }

    @Override
    public void viewPageHeaderAndFooter(STWord control, boolean header) {
        // Only modes 1 and 0 are reachable here; mode 2 needs the int overload.
        viewPageHeaderAndFooter(control, header ? 1 : 0);
    }

	/**
	 * Sets the list level of the paragraphs in offsets (the selection array {count, 0, start, end,
	 * ...}; the word's selection when null) to level, as one undo step.
	 */
	@Override
	public void changeListLevel(STWord word, long[] offsets, byte level) {
		Document2 doc = word.getDocument();
		long[] ranges = offsets != null ? offsets : word.getSelectionArray2();
		if (doc == null || ranges == null) {
			return;
		}
		word.initActiveCompoundEdit();
		word.stopViewEvent();
		((ListHandler) doc.getHandler(5)).changeListLevel(ranges, level);
		word.fireUndoableEditUpdate("\u5217\u8868\u7ea7\u522b");
		word.startViewEvent();
	}
}
