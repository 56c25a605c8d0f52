/*
 * Collects, hit-tests, converts and lays out linked-range views, which are views of type 24 backed
 * by a FloatTable and views of type 25 backed by a WorkTable. The collectors walk headers and
 * footers, body fragment lists, footnote lists, text boxes, comments and nested table cells. Their
 * results feed selection clearing, mouse hit tests (which set mouse states 53 and 55 to 62),
 * picture conversion, and the three layout routines that split a range into chained fragments. Two
 * static fields are shared: pageAttr is scratch space for isHidden, and currentRect is written by
 * beginTableEdit and compared by stopTableEdit, so an edit must begin before it is stopped.
 * dispose clears both fields.
 */
package emo.wp.funcs.linkrange;

import app.wp.control.WordViewUtil;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.android.a.a.p;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.e.e;

import emo.book.model.Workbook;
import emo.api.grid.FloatTable;
import emo.simpletext.table.TableHelper;
import emo.wp.layout.NodeFactory;
import emo.api.grid.WorkTable;
import emo.base.data.DataObject;
import app.shape.edit.CellChange;
import emo.editor.control.EditableObject;
import app.table.state.TableCellEditor;
import app.table.view.node.CellView;
import app.table.view.node.TableView;
import app.table.view.node.RowView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.doc.model.Document2;
import emo.fc.convert.Bounds;
import emo.simpletext.layout.ContainerView;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.ViewBounds;

import emo.commonkit.ReflectionHelper;
import emo.commonkit.TransformFactory;
import emo.commonkit.image.ImageToFile;
import app.doors.DoorsRecord;
import app.doors.DoorsObject;
import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import emo.doors.undo.Edit;
import emo.graphics.control.HitTestUtil;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableLocator;
import emo.interfacekit.table.TableRegionUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.style.PictureObject;
import emo.simpletext.control.MouseInfo;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.LayoutFlags;
import emo.simpletext.layout.ParagraphAttributes;
import emo.i.i.layout.RootView;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.util.ObjectLookup;
import app.wp.control.TextObject;
import app.wp.control.WPControlUtil;
import app.wp.control.WordProcessor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.workTable.WorkTableHandler;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AreaUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.AttributeStyleManager;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.view.AbstractView;
import emo.wp.layout.DocumentView;
import emo.wp.layout.PageView2;
import emo.wp.layout.PageController;
import emo.wp.layout.ParaFoldView;
import emo.wp.view.HeaderFooterView;
import emo.wp.layout.DirectionUtil; // choice: InsetUtil.computeInset read as DirectionUtil.getStartIndent (the inset takes the side the left indent takes above)
import emo.wp.view.LayoutCache;
import emo.i.i.layout.LayoutView;
import emo.wp.view.LinkRangeView;
import emo.wp.layout.PageView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.FloatFrameView;
import emo.book.model.ViewFactory;
import emo.wp.layout.ViewUtil;

import java.util.ArrayList;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public class LinkRangeUtil {

    public static final int SIDE = 3;

    /**
     * Scratch attributes passed to ViewUtil.isHiddenRange on every isHidden call. dispose resets
     * the object and nulls the field, and isHidden creates a new one when it finds null.
     */
    private static ParagraphAttributes pageAttr = new ParagraphAttributes();

    private LinkRangeUtil() {}

    /**
     * Switches lr into in-place work table editing. Any float-table cell editor is stopped first.
     * The method returns before setting the editing flag when lr's paragraph has no work table.
     * Otherwise it records lr's unzoomed bounds and opens the table editor at lr's zoomed
     * position, using the table's own width and height.
     */
    public static void beginTableEdit(LinkRangeView lr, STWord word) {
        TableCellEditor ftState = word.getFTState();
        if (ftState != null) {
            ftState.setEditing(false); // choice: stopping the edit is clearing the editor's editing flag
        }
        WorkTable workTable = LinkRangeUtil.getWorkTable(word.getDocument(), lr.getElement());
        if (workTable == null) {
            return;
        }
        word.setWorkTableEditing(true);
        ViewBounds bounds = lr.getViewBounds(ViewBounds.obtain());
        if (currentRect == null) {
            currentRect = new ViewBounds();
        }
        // currentRect keeps the unzoomed layout bounds from the start of the edit. stopTableEdit
        // compares lr's position and size, and the table's size, against them to decide whether
        // the paragraph must be rewritten and the view refreshed.
        currentRect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        float zoom = word.getZoom();
        // The editor works in component pixels, so the bounds are scaled. For example, x 100 at
        // zoom 1.5 becomes 150 before it reaches beginEdit.
        ViewBounds coom = LinkRangeUtil.viewInComponent4Zoom(lr, zoom, bounds);
        workTable.beginEdit(word, (int)coom.x, (int)coom.y, (int)workTable.getWidth(true),
            (int)workTable.getHeight(true), 0.0, zoom);
        coom.resetAndRecycle();
    }

    /**
     * 对指定的lr在第index位拆分.
     * @param lr 表格对象
     * @param index 拆分位置
     * @return 拆分后表格的副本
     */
    private static FloatTable breakLinkRange(LinkRangeView lr, int index) {
        FloatTable table = lr.getFloatTable();
        // A table without a source cannot be split, so it is returned as is and lr keeps its
        // current table.
        if (table.getSource() == null) {
            return table;
        }
        // The split runs from the table's current start index up to index. Layout callers pass the
        // available width or height, truncated to int.
        FloatTable breakTable = table.splitAt(table.getStartIndex(), index, true);
        if (breakTable != null) {
            breakTable = table.refine(breakTable.getStartIndex(), breakTable.getEndIndex());
        }
        // lr keeps the refined first piece. The caller receives a clone and rewrites that clone's
        // start and end indices to describe the remainder handed to the next fragment.
        lr.setFloatTable(breakTable);
        return (FloatTable)((DoorsObject)breakTable).clone();
    }

    /**
     * 将浮动表格转换成位图
     * @param table 浮动表格
     * @return 生成的位图
     */
    public static com.android.a.a.e.e converLR2Image(FloatTable table) {
        // The bitmap is the table size plus one, clamped to the range 1 to 3000. For example, a
        // width of 4000 becomes 3000, and a height of -5 becomes -4 and then 1.
        int width = table.getWidth() + 1;
        int height = table.getHeight() + 1;
        width = width > 3000 ? 3000 : width;
        height = height > 3000 ? 3000 : height;
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;

        com.android.a.a.ae clip = new com.android.a.a.ae(0, 0, width, height);
        // The bitmap is created before any lookup. The caller therefore always gets a bitmap,
        // which stays blank when the document or workbook is missing or when painting throws (the
        // exception is swallowed).
        com.android.a.a.e.e bitmap = new com.android.a.a.e.e(width, height, 2);
        com.android.a.a.p g = bitmap.getGraphics();
        try {
            DoorsDocument doc = DocumentRegistry.findBinder(table.getDocumentId());
            if (doc == null) {
                return bitmap;
            }
            Workbook book = doc.getWorkBook();
            if (book == null) {
                return bitmap;
            }
            // The clip covers the whole bitmap, and the table is painted at scale 1 through the
            // workbook of the document that owns it.
            g.clipRect(clip.a, clip.b, clip.c, clip.d);
            table.paint(book, MainTool.getCanvas(), g, clip, true, 1f);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 将区域（浮动表格或工作表格）转换成位图
     * @param word STWord对象
     * @param lr2 区域对象
     * @return 生成的位图
     */
    public static com.android.a.a.e.e converLR2Image(STWord word, LinkRangeView lr2) {
        // The size starts from the view. For type 25 the work table's own size replaces it, so the
        // picture holds the whole table rather than the laid-out view. The clamp below matches the
        // FloatTable overload.
        int width = (int)lr2.getWidth();
        int height = (int)lr2.getHeight();

        if (lr2.getType() == 25) {
            WorkTable t = getWorkTable(word.getDocument(), lr2.getElement());
            width = (int)t.getWidth();
            height = (int)t.getHeight();
        }

        width = width > 3000 ? 3000 : width;
        height = height > 3000 ? 3000 : height;
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;

        com.android.a.a.ae clip = new com.android.a.a.ae(0, 0, width, height);
        com.android.a.a.e.e bitmap = new com.android.a.a.e.e(width, height, 2);
        com.android.a.a.p g = bitmap.getGraphics();
        try {
            // Type 24 paints through the float table's workbook, and type 25 paints the work table
            // from origin 0,0. Any other type leaves the bitmap blank. Exceptions are swallowed,
            // so a partly painted bitmap may still be returned.
            if (lr2.getType() == 24) {
                FloatTable table = lr2.getFloatTable();
                DoorsDocument doc = DocumentRegistry.findBinder(table.getDocumentId());
                if (doc == null) {
                    return bitmap;
                }
                Workbook book = doc.getWorkBook();
                if (book == null) {
                    return bitmap;
                }
                g.clipRect(clip.a, clip.b, clip.c, clip.d);
                table.paint(book, MainTool.getCanvas(), g, clip, true, 1f);
            } else if (lr2.getType() == 25) {
                WorkTable workTable = getWorkTable(word.getDocument(), lr2.getElement());
                workTable.paint(g, 0f, 0f, width, height, 0f, -1, 1.0f, 1.0f, true, 0, false);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 根据浮动表格对象生成对应的图片对象
     * @param word STWord对象
     * @param table 浮动表格对象
     * @return 生成的图片对象
     */
    public static EditableObject createPicture(STWord word, FloatTable table) {

        // The bitmap is saved to a temporary file. Solid object 0 from the mediator is then filled
        // in as a picture: image path, aux sheet record and image are set, and the object takes
        // the image's size. The layout type here is always 6.
        com.android.a.a.e.e bitmap = converLR2Image(table);
        DoorsRecord sheet = word.getDocument().getAuxSheet();
        String path = ImageToFile.saveTempImage(bitmap);
        EditableObject obj = word.getMediator().getSolidObject(0);
        PictureObject pict = (PictureObject)obj.getObject();
        pict.setImagePath(path);
        pict.setDoorsRecord(sheet);
        pict.setImage(bitmap, false);

        obj.setState(0);
        obj.setSize((float)pict.getImageWidth(), (float)pict.getImageHeight());
        obj.setLayoutType((byte)6);
        return obj;
    }

    /**
     * 根据区域对象生成对应的图片对象
     * @param word STWord对象
     * @param lr2 区域对象
     * @return 生成的图片对象
     */
    public static EditableObject createPicture(STWord word, LinkRangeView lr2) {
        com.android.a.a.e.e bitmap = converLR2Image(word, lr2);
        DoorsRecord sheet = word.getDocument().getAuxSheet();
        String path = ImageToFile.saveTempImage(bitmap);
        EditableObject obj = word.getMediator().getSolidObject(0);
        PictureObject pict = (PictureObject)obj.getObject();
        pict.setImagePath(path);
        pict.setDoorsRecord(sheet);
        pict.setImage(bitmap, false);
        obj.setState(0);
        obj.setSize((float)pict.getImageWidth(), (float)pict.getImageHeight());
        // Unlike the FloatTable overload, the layout type depends on the range: wrapped ranges get
        // type 3 and the others get 6.
        byte layoutType = lr2.isWrap() ? (byte)3 : (byte)6;
        obj.setLayoutType(layoutType);
        // The picture is placed at lr2's absolute layout position when that is available;
        // otherwise its position is left unchanged.
        ViewBounds r = ViewUtil.getAbsoluteBounds(lr2, ViewBounds.obtain());
        if (r != null) {
            obj.setPosition(r.getX(), r.getY());
            r.resetAndRecycle();
        }
        return obj;
    }

    /**
     * 取消所有已选中的区域
     * @param word STWord对象
     */
    public static void deSelectAllLR(STWord word) {
        // Deselection has two paths. When both the application and the active mediator report type
        // 0, only the ranges in the mediator's current edit object are cleared, followed by an
        // unconditional repaint. Otherwise work is done only when the document has link objects of
        // kind 9 or at least one work table.
        CellChange controller = MainApp.getInstance().getActiveMediator();
        if ((controller != null) && (MainApp.getInstance().getAppType() == 0)
            && (controller.getAppType() == 0)) {
            LinkRangeView[] lrs = getSSTextBoxLR(controller);
            if ((lrs == null) || (lrs.length == 0)) {
                return;
            }
            for (LinkRangeView lr : lrs) {
                lr.selected = false;
            }
            word.repaint();
            return;
        }
        int countWorkTable = LinkRangeUtil.getWorkTableCount(word.getDocument());
        if (PasteLinkUtil.hasLinkObjects(word.getDocument(), 9) || (countWorkTable > 0)) {
            // Header/footer ranges and body ranges are handled the same way. Each passes through
            // stopTableEdit before being cleared, so an open work table edit is committed first.
            // need records whether anything was selected, so the repaint happens only when
            // something changed.
            LinkRangeView[] lrs = LinkRangeUtil.getAllHFLinkRange(word);
            boolean need = false;
            if ((lrs != null) && (lrs.length != 0)) {
                for (LinkRangeView lr : lrs) {
                    // 尝试结束工作表格编辑
                    LinkRangeUtil.stopTableEdit(lr, word);
                    need = need || lr.selected;
                    lr.selected = false;
                }
            }

            lrs = LinkRangeUtil.getNonHFLinkRange(word);
            if ((lrs != null) && (lrs.length != 0)) {
                for (LinkRangeView lr : lrs) {
                    // 尝试结束工作表格编辑
                    LinkRangeUtil.stopTableEdit(lr, word);
                    need = need || lr.selected;
                    lr.selected = false;
                }
            }

            // The caret is shown again only when the word view has focus.
            if (word.hasFocus()) {
                word.getCaret().setVisible(true);
            }
            if (need) {
                word.repaint();
            }
        }
    }

    /**
     * 将连接式的LR转换为普通的图片对象.
     * @param word STWord对象
     * @param doc 文档对象
     * @param fpos lr的位置
     * @param spos 未使用
     */
    public static void disConnectLR(STWord word, Document2 doc, long fpos, long spos) {
        if ((word == null) || (doc == null)) {
            return;
        }
        // Replaces a linked range at fpos with one inline picture per fragment. spos is not read.
        LinkRangeView lr = LinkRangeUtil.getLRView(word, fpos);
        if (lr == null) {
            // 有可能是批注.
            if (AreaUtil.getArea(fpos) == 5764607523034234880L) {
                // When no view is found directly and fpos lies in this particular area, the range
                // is looked for as a type-24 child of the text object found at fpos. If that also
                // fails, nothing happens.
                EditableObject obj = TableHelper.findObjectAtWithFlag(doc, fpos, true);
                if (obj != null) {
                    Object object = obj.getObject();
                    if ((object != null) && (object instanceof TextObject)) {
                        LayoutView child = ((TextObject)object).getView().getChildView(fpos);
                        if ((child != null) && (child.getType() == 24)) {
                            lr = (LinkRangeView)child;
                        }
                    }
                }
            }

            if (lr == null) {
                return;
            }
        }
        // Revision tracking is switched off while the range is removed and the pictures are
        // inserted, and it is restored at the end. As a result, this replacement is not recorded
        // as tracked edits.
        boolean track = doc.isTrackRevisions();
        if (track) {
            doc.setTrackRevisions(false);
        }
        // Pictures are built before anything is removed, starting with the first fragment and
        // following the nextFrag chain. The alignment of the range's paragraph is kept so that
        // every new paragraph can reuse it.
        ArrayList<EditableObject> objs = new ArrayList<EditableObject>();
        EditableObject obj = LinkRangeUtil.createPicture(word, lr);
        AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
        int align = sasm.getParaAlignType(lr.getElement().getAttributes());
        objs.add(obj);
        while (lr.getNextFrag() != null) {
            lr = (LinkRangeView)lr.getNextFrag();
            objs.add(LinkRangeUtil.createPicture(word, lr));
        }
        // After the loop, lr points at the last fragment. The wrap flag read here, and the
        // selected flag read inside the next loop, both come from that last fragment.
        boolean isWrap = lr.isWrap();
        // Exactly one character at fpos is removed. The fragments share one document position, so
        // one character covers the whole chain.
        doc.remove(fpos, 1L);

        int size = objs.size();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        sasm.setParaAlignType(attr, align);
        // Each iteration inserts a new paragraph at fpos with the saved alignment and then
        // attaches the picture there. The undo edit returned by the model is fired to the
        // document.
        for (int i = 0; i < size; i++) {
            doc.insertString(fpos, "\n", attr);
            doc.setParagraphAttributes(fpos, 1L, attr);
            obj = objs.get(i);
            // A selected range makes its pictures selected. For a non-wrapped range, the
            // mediator's current selection is cleared first, so only the new pictures stay
            // selected.
            if (lr.selected) {
                if (!isWrap) {
                    EditableObject[] objects = word.getMediator().getSelectedObjects();
                    if ((objects != null) && (objects.length > 0)) {
                        for (EditableObject selectedObj : objects) {
                            selectedObj.setSelected(word.getMediator().getView(), false);
                        }
                    }
                }
                obj.setSelected(word.getMediator().getView(), true);
            } else {
                // 未选中时，选区在插入位置之后则整体后移.
                long cACaret = word.getSelectionStart();
                long cBCaret = word.getSelectionEnd();
                // When the range was not selected, a non-empty selection that starts after fpos in
                // the same area is shifted by one position. For example, with fpos 10, a selection
                // from 15 to 20 moves to 16 to 21.
                if (fpos < cACaret && cACaret != cBCaret && AreaUtil.getArea(fpos) == AreaUtil.getArea(cACaret)) {
                    word.getCaret().setDot(cACaret + 1L);
                    word.getCaret().moveDot(cBCaret + 1L);
                }
            }
            WPShapeModel msm = (WPShapeModel)word.getMediator().getModel();
            Edit ue = msm.addObjectToModel(obj, fpos);
            // A selected picture is synchronized with the mediator, and the caret selects its
            // single position from fpos to fpos+1.
            if (obj.isSelected()) {
                word.getMediator().synchronizeState(obj);
                word.getCaret().setDot(fpos);
                word.getCaret().moveDot(fpos + 1L);
            }
            doc.fireUndoableEditUpdate(ue);
            // fpos advances by two positions per picture. For example, three fragments that start
            // at 10 produce pictures at 10, 12 and 14.
            fpos += 2L;
        }
        // The caret is hidden after the conversion, whether or not anything was selected.
        word.getCaret().setVisible(false);

        if (track) {
            doc.setTrackRevisions(true);
        }
    }

    /**
     * 将浮动表格转换为图片对象并插入到文档中.
     * @param word STWord对象
     * @param doc 文档对象
     * @param spos 需要插入图片的开始位置
     * @param table 需要插入的浮动表格
     */
    public static void disConnectLR(STWord word, Document2 doc, long spos, FloatTable table) {

        // Inserts one picture of table at spos in a new paragraph with default attributes.
        // Revision tracking is suspended around the insert, as in the other overload.
        boolean track = doc.isTrackRevisions();
        if (track) {
            doc.setTrackRevisions(false);
        }

        EditableObject pic = createPicture(word, table);
        SimpleAttributeSet attr = new SimpleAttributeSet();
        doc.insertString(spos, "\n", attr);
        doc.setParagraphAttributes(spos, 1L, attr);
        WPShapeModel msm = (WPShapeModel)word.getMediator().getModel();
        Edit ue = msm.addObjectToModel(pic, spos);
        doc.fireUndoableEditUpdate(ue);

        if (track) {
            doc.setTrackRevisions(true);
        }
    }

    /**
     * 释放资源
     */
    public static void dispose() {
        // Clears the shared static state. isHidden creates a new pageAttr and beginTableEdit
        // creates a new currentRect when each finds null.
        if (pageAttr != null) {
            pageAttr.reset();
            pageAttr = null;
        }
        currentRect = null;
    }

    /**
     * 将对话框中的位置转换成WP环境中的绝对位置
     * @param word STWord对象
     * @param vr 浮动对象视图
     * @param dp 对话框中的位置
     * @param vertFrom 参考位置
     * @param isHor 是否为水平方向
     * @return 坐标
     */
    public static float dlg2View4Absolute(STWord word, LayoutView vr, float dp, byte vertFrom, boolean isHor) {
        // Converts the dialog value dp into a coordinate relative to vr's parent, and also stores
        // dp on the view as its horizontal or vertical offset. vr must therefore be a
        // LinkRangeView. A null view or word gives 0.
        if ((vr == null) || (word == null)) {
            return 0f;
        }
        float coord = 0;
        if (isHor) {
            ((LinkRangeView)vr).setHorizontalOffset(dp, true);
            // Mode 0 measures from the page margin, mode 1 from the page edge, and mode 2 uses dp
            // directly. For example, in mode 0 with dp 50, parent absolute x 120 and left margin
            // 90, the result is 50-120+90 = 20. Any other mode gives 0.
            switch (vertFrom) {
                case 0:
                    float value = ViewUtil.getPageView(vr).getLeftMargin();
                    ViewBounds r = ViewBounds.obtain();
                    ViewBounds tr = ViewUtil.getAbsoluteBounds(vr.getParent(), r);
                    coord = dp - tr.getX() + value;
                    tr.resetAndRecycle();
                    break;
                case 1:
                    r = ViewBounds.obtain();
                    tr = ViewUtil.getAbsoluteBounds(vr.getParent(), r);
                    coord = dp - tr.getX();
                    tr.resetAndRecycle();
                    break;
                case 2:
                    coord = dp;
                    break;
                default:
                    coord = 0f;
            }
        } else {
            ((LinkRangeView)vr).setVerticalOffset(dp, true);
            switch (vertFrom) {
                case 0:
                    float value = ViewUtil.getPageView(vr).getTopMargin();
                    ViewBounds r = ViewBounds.obtain();
                    ViewBounds tr = ViewUtil.getAbsoluteBounds(vr.getParent(), r);
                    coord = dp - tr.getY() + value;
                    tr.resetAndRecycle();
                    break;
                case 1:
                    r = ViewBounds.obtain();
                    tr = ViewUtil.getAbsoluteBounds(vr.getParent(), r);
                    coord = dp - tr.getY();
                    tr.resetAndRecycle();
                    break;
                case 2:
                    // Vertical mode 2 measures from the first view after vr that is not itself a
                    // type 24 or type 25 view. Consecutive range views are stepped over one
                    // position at a time, and dp is added to that view's y.
                    long offset = vr.getEndOffset(word.getDocument());
                    LayoutView child = ViewUtil.getViewAt(word, offset, false);
                    while (child.getType() == 24 || child.getType() == 25) {
                        offset++;
                        child = ViewUtil.getViewAt(word, offset, false);
                    }
                    value = child.getY();
                    coord = dp + value;
                    break;
                default:
                    coord = 0f;
            }
        }
        return coord;
    }

    /**
     * 在WP将一个矩形转换成对话框中的需要的数据.
     * @param vr 浮动对象视图
     * @param vertFrom 参考位置
     * @param vertOffset 根据参考位置选定的相对偏移
     * @param isHor 是否为水平方向
     * @return 坐标
     */
    public static float dlg2View4Relative(LayoutView vr, byte vertFrom, byte vertOffset, boolean isHor) {
        // Computes the offset that aligns vr at the start, center or end of a reference box,
        // relative to vr's parent. vertFrom 0 uses the page margin box and 1 uses the page bounds.
        // Any other vertFrom leaves both edge distances at 0, so the parent itself becomes the
        // box.
        if (vr == null) {
            return 0f;
        }
        float coord = 0;
        float vw = vr.getWidth();
        float vh = vr.getHeight();
        ViewBounds r = new ViewBounds();
        ViewBounds r2 = new ViewBounds();
        r = ViewUtil.getAbsoluteBounds(vr.getParent(), r2);
        float ra = r.getWidth();
        float rb = r.getHeight();
        if (isHor) {
            float edgePos = 0;
            float oppoPos = 0;
            switch (vertFrom) {
                case 0:
                    ViewBounds mar = getMarginRect(ViewUtil.getPageView(vr), new ViewBounds());
                    // edgePos and oppoPos are the distances from the parent's near and far edges
                    // to the box's edges.
                    edgePos = mar.getX() - r.getX();
                    oppoPos = mar.getX() + mar.getWidth() - r.getX() - r.getWidth();
                    break;
                case 1:
                    PageView dv = ViewUtil.getPageView(vr);
                    mar = ViewUtil.getAbsoluteBounds(dv, new ViewBounds());
                    edgePos = r.getX() - mar.getX();
                    oppoPos = mar.getX() + mar.getWidth() - r.getX() - r.getWidth();
                    break;
                default:
                    break;
            }
            // vertOffset 0 aligns to the start, 1 centers and 2 aligns to the end. For example,
            // with parent x 100 and width 400, margin x 90 and width 420, and vw 100: edgePos is
            // -10 and oppoPos is 10. The results are 10, (400+10+10-100)/2 = 160, and 400+10-100 =
            // 310.
            switch (vertOffset) {
                case 0:
                    coord = -edgePos;
                    break;
                case 1:
                    coord = (ra + oppoPos - edgePos - vw) / 2;
                    break;
                case 2:
                    coord = ra + oppoPos - vw;
                    break;
                default:
                    break;
            }
        } else {
            float edgePos = 0;
            float oppoPos = 0;
            switch (vertFrom) {
                case 0:
                    ViewBounds mar = getMarginRect(ViewUtil.getPageView(vr), new ViewBounds());
                    edgePos = mar.getY() - r.getY();
                    oppoPos = mar.getY() + mar.getHeight() - r.getY() - r.getHeight();
                    break;
                case 1:
                    PageView dv = ViewUtil.getPageView(vr);
                    mar = ViewUtil.getAbsoluteBounds(dv, new ViewBounds());
                    edgePos = r.getY() - mar.getY();
                    oppoPos = mar.getY() + mar.getHeight() - r.getY() - r.getHeight();
                    break;
                default:
                    break;
            }
            // The vertical branch uses the same formulas as the horizontal one, with y values,
            // heights and rb.
            switch (vertOffset) {
                case 0:
                    coord = -edgePos;
                    break;
                case 1:
                    coord = (rb + oppoPos - edgePos - vh) / 2;
                    break;
                case 2:
                    coord = rb + oppoPos - vh;
                    break;
                default:
                    break;
            }
        }
        return coord;
    }

    /**
     * 获得一个浮动对象的所有连续的帧
     * @param objs 对象集合
     * @param obj 单个对象
     * @return 对象的所有连续的帧
     */
    public static LinkRangeView[] getAllFrag(LinkRangeView[] objs, LinkRangeView obj) {
        // Returns obj followed by every fragment reached through getNextFrag, in chain order. A
        // null obj gives an empty array.
        ArrayList<LinkRangeView> frags = new ArrayList<LinkRangeView>();
        while (obj != null) {
            frags.add(obj);
            obj = (LinkRangeView)obj.getNextFrag();
        }
        return frags.toArray(new LinkRangeView[frags.size()]);
    }

    /**
     * 获得所有页眉页脚中的区域
     * @param word STWord对象
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getAllHFLinkRange(STWord word) {
        return getAllHFLinkRange(word, true);
    }

    /**
     * 获得所有页眉页脚中的区域
     * @param word STWord对象
     * @param allowBox 是否包括文本框中的区域
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getAllHFLinkRange(STWord word, boolean allowBox) {
        try {
            // The layout root's grandchild is treated as the first page only when its type is 8 or
            // 53. Any other type, and any exception during the walk, gives null.
            LayoutView docView = word.getUI().getLayout().getChildView().getChildView();
            Document2 doc = word.getDocument();
            if ((docView.getType() == 8) || (docView.getType() == 53)) {
                PageView para = (PageView)docView;
                ArrayList<LayoutView> ds = new ArrayList<LayoutView>();
                // Pages are visited through getNextView. For each page, the chains of header views
                // and then footer views are scanned child by child.
                while (para != null) {
                    HeaderFooterView hl = para.getHeader();
                    HeaderFooterView fl = para.getFooter();
                    while (hl != null) {
                        LayoutView lp = hl.getChildView();
                        while (lp != null) {
                            // Only direct children are taken as ranges, and hidden ones are
                            // skipped. Type 4 children are searched as tables and type 66 children
                            // as frames; other children are ignored. The footer loop has the same
                            // effect as the header loop.
                            if ((lp.getType() != 24) && (lp.getType() != 25)) {
                                // 如果是表格，嵌套一层
                                if (lp.getType() == 4) {
                                    getLRInFT(doc, (TableView)lp, ds);
                                } else if (lp.getType() == 66) {
                                    getLRInTextFrame(doc, (FloatFrameView)lp, ds);
                                }
                            } else {
                                if (!lp.isHidden()) {
                                    ds.add(lp);
                                }
                            }
                            lp = lp.getNextView();
                        }
                        hl = (HeaderFooterView)hl.getNextView();
                    }
                    while (fl != null) {
                        LayoutView lp = fl.getChildView();
                        while (lp != null) {
                            if ((lp.getType() != 24) && (lp.getType() != 25)) {
                                // 如果是表格，嵌套一层
                                if (lp.getType() == 4) {
                                    getLRInFT(doc, (TableView)lp, ds);
                                } else if (lp.getType() == 66) {
                                    getLRInTextFrame(doc, (FloatFrameView)lp, ds);
                                }
                            } else {
                                if (lp.isHidden()) {
                                    lp = lp.getNextView();
                                    continue;
                                }
                                ds.add(lp);
                            }
                            lp = lp.getNextView();
                        }
                        fl = (HeaderFooterView)fl.getNextView();
                    }

                    para = (PageView)para.getNextView();
                }
                // When allowBox is true, visible ranges from text boxes whose area matches the
                // isPage filter are appended after all page ranges.
                if (allowBox) {
                    LinkRangeView[] boxLr = getTextBoxLR(word, true);
                    if ((boxLr != null) && (boxLr.length > 0)) {
                        for (LinkRangeView lr : boxLr) {
                            if (!lr.isHidden()) {
                                ds.add(lr);
                            }
                        }
                    }
                }

                // An empty result is returned as null, never as an empty array. Callers check for
                // both.
                if (ds.size() == 0) {
                    return null;
                }
                LinkRangeView[] hdrLRs = ds.toArray(new LinkRangeView[ds.size()]);
                ds.clear();
                return hdrLRs;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获得所有的区域
     * @param word STWord对象
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getAllLinkRange(STWord word) {
        return getAllLinkRange(word, true);
    }

    /**
     * 获得所有的区域
     * @param word STWord对象
     * @param allowBox 是否包括文本框中的区域
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getAllLinkRange(STWord word, boolean allowBox) {
        if (word == null) {
            return null;
        }
        // Returns null early when the document has neither link objects of kind 9 nor work tables.
        // This skips the cost of walking the layout.
        int countWorkTable = LinkRangeUtil.getWorkTableCount(word.getDocument());
        if (!PasteLinkUtil.hasLinkObjects(word.getDocument(), 9) && (countWorkTable <= 0)) {
            return null;
        }
        // 表格计算的特殊处理。
        CellChange controller = MainApp.getInstance().getActiveMediator();
        if ((controller != null) && (MainApp.getInstance().getAppType() == 0)
            && (controller.getAppType() == 0)) {
            return LinkRangeUtil.getSSTextBoxLR(controller);
        }
        // While header/footer editing is active, only header/footer ranges are returned. Otherwise
        // body, footnote, text box and comment ranges are returned.
        if (word.getHFEditing()) {
            return LinkRangeUtil.getAllHFLinkRange(word, allowBox);
        }
        return LinkRangeUtil.getNonHFLinkRange(word, allowBox);
    }

    /**
     * 得到所有的“对象”，组合对象展开为其子对象
     * @param gs 对象集合
     * @return 对象的集合
     */
    private static EditableObject[] getAllObjects(EditableObject[] gs) {
        // Flattens one level of grouping: a group is replaced by its direct children. A group
        // nested inside a group is kept as a single entry.
        ArrayList<EditableObject> ds = new ArrayList<EditableObject>();
        for (EditableObject g : gs) {
            if (g.getChildObjects() == null) {
                ds.add(g);
            } else {
                for (EditableObject sg : g.getChildObjects()) {
                    ds.add(sg);
                }
            }
        }
        return ds.toArray(gs);
    }

    /**
     * 获得批注中的连接区域
     * @param word STWord对象
     * @return 对应的连接区域
     */
    public static LinkRangeView[] getCommentsLR(STWord word) {
        // Returns null when the document has no comments. Comment handler 3 supplies the comment
        // objects, and only those backed by a TextObject are scanned.
        Document2 doc = word.getDocument();
        if (!FUtilities.hasComments(doc, 0L)) {
            return null;
        }
        CommentHandler handler = (CommentHandler)doc.getHandler(3);
        EditableObject[] allComments = handler.getWordComments();
        if ((allComments != null) && (allComments.length > 0)) {
            ArrayList<LayoutView> lrs = new ArrayList<LayoutView>();
            for (EditableObject cmt : allComments) {
                Object obj = cmt.getObject();
                if ((obj != null) && (obj instanceof TextObject)) {
                    TextObject tobj = (TextObject)obj;
                    FragmentSource vl = tobj.getView().getViewStore(); // choice: the root's own view store
                    int size = vl.size();
                    for (int i = 0; i < size; i++) {
                        LayoutView lp = vl.getView(i);
                        // Range views found directly in a comment's view store are added without a
                        // hidden check. Tables are searched through getLRInFT, which does filter
                        // hidden ranges.
                        if ((lp.getType() == 24) || (lp.getType() == 25)) {
                            lrs.add(lp);
                        } else if (lp.getType() == 4) {
                            LinkRangeUtil.getLRInFT(doc, (TableView)lp, lrs);
                        }
                    }
                }
            }
            if (lrs.size() == 0) {
                return null;
            }
            LinkRangeView[] hdrLRs = lrs.toArray(new LinkRangeView[lrs.size()]);
            lrs.clear();
            return hdrLRs;
        } else {
            return null;
        }

    }

    /**
     * 获得当前选中的连接区域
     * @param word STWord对象
     * @return 对应的连接区域
     */
    public static LinkRangeView getCurrentLR(STWord word) {
        // Returns the first selected range in getAllLinkRange order, or null when none is selected
        // or none exists.
        LinkRangeView[] lrs = LinkRangeUtil.getAllLinkRange(word);
        if ((lrs != null) && (lrs.length > 0)) {
            for (LinkRangeView lr : lrs) {
                if (lr.selected) {
                    return lr;
                }
            }
            return null;
        }
        return null;
    }

    /*
     * 拖动LR时根据鼠标位置计算新的文档位置并移动LR，start为null时取鼠标所在的页.
     */
    public static long getDeltaCoord(STWord word, MotionEvent e, PageView start, LinkRangeView lr,
        com.android.a.a.ac pressPoint, float startX, float startY) {
        // Moves lr during a drag and returns the document offset it should move to. Pointer and
        // press point are divided by zoom to get layout units. For example, with zoom 2, e.x 300,
        // press x 40 and lr at absolute x 100: tx is 150 and the new left is 100+150-20 = 230.
        LayoutView grandpa = lr.getParent();
        float zoom = word.getZoom();
        float tx = e.getX() / zoom;
        float ty = e.getY() / zoom;
        ViewBounds top = ViewUtil.getAbsoluteBounds(lr, ViewBounds.obtain());
        float x = top.x + tx - pressPoint.x / zoom;
        float y = top.y + ty - pressPoint.y / zoom;
        top.resetAndRecycle();
        // When no page is given, the page under the pointer is used.
        if (start == null) {
            start = WordViewUtil.getPageAt(word, tx, ty);
        }
        // The new top-left is clamped into the page's margin box before it is turned into an
        // offset. A range dragged outside the text area therefore still maps to a position on that
        // page.
        ViewBounds vr = getMarginRect(start, new ViewBounds());
        com.android.a.a.d.n.b p = reLocateInParent(x, y, vr);

        // The offset is then adjusted. It steps back one place at a region boundary, moves forward
        // past formula cells, and steps forward one place if that lands on a boundary.
        long offset = start.getOffsetAt(p.a, p.b, word.getHFEditing());

        // 区域中尝试向前推进一格.
        if (TableRegionUtil.isRegionBoundary(offset, word.getDocument())) {
            offset--;
        }

        // 跳过公式单元格.
        while (FTControlUtil.isInFormulaCell(word, offset)) {
            offset++;
        }

        // 区域中尝试向后推进一格.
        if (TableRegionUtil.isRegionBoundary(offset, word.getDocument())) {
            offset++;
        }

        // The new parent is the page child containing the offset, or the table cell holding it.
        // grandpa was captured before setParent below, so the difference between the old and new
        // parent origins can be measured and stored in p.
        LayoutView curr = getLRParentByPoint(word, lr, start, offset);
        ViewBounds ptop = ViewUtil.getAbsoluteBounds(curr, ViewBounds.obtain());
        ViewBounds gtop = ViewUtil.getAbsoluteBounds(grandpa, ViewBounds.obtain());

        // p是相对于start的位置，而lr的父节点可能会变为curr，所以需要调整一下p
        p.setLocation(ptop.x - gtop.x, ptop.y - gtop.y);

        ptop.resetAndRecycle();
        gtop.resetAndRecycle();

        // The location is set relative to the new parent, using the start point recorded when the
        // drag began. The parent is changed after this.
        lr.setLocation(tx - startX - p.a, ty - startY - p.b);
        lr.setParent(curr);
        return offset;
    }

    /**
     * Set only by beginTableEdit and nulled by dispose. stopTableEdit reads it to detect a size or
     * position change during the edit.
     */
    private static ViewBounds currentRect;

    /* 获得装饰点形状. */
    private static com.android.a.a.ae[] getDianDian(int x, int y, int w, int h) {
        // Builds eight 6x6 squares centered on the corners and edge midpoints. The order is
        // bottom-left, bottom-right, top-left, top-right, top-middle, bottom-middle, left-middle,
        // right-middle. Hit tests add the index to 55, so reordering changes the mouse states. For
        // example, a rect at 10,20 with size 100x50 gives a first square at 7,67.
        com.android.a.a.ae[] dianDian =
            { new com.android.a.a.ae(x - 3, y + h - 3, 6, 6),
                new com.android.a.a.ae(x + w - 3, y + h - 3, 6, 6),
                new com.android.a.a.ae(x - 3, y - 3, 6, 6),
                new com.android.a.a.ae(x + w - 3, y - 3, 6, 6),
                new com.android.a.a.ae(x + w / 2 - 3, y - 3, 6, 6),
                new com.android.a.a.ae(x + w / 2 - 3, y + h - 3, 6, 6),
                new com.android.a.a.ae(x - 3, y + h / 2 - 3, 6, 6),
                new com.android.a.a.ae(x + w - 3, y + h / 2 - 3, 6, 6) };
        return dianDian;
    }

    /* 获得装饰点形状. */
    public static com.android.a.a.ae[] getDianDian(com.android.a.a.ae rect) {
        return getDianDian(rect.a, rect.b, rect.c, rect.d);
    }

    /* 获得装饰点形状. */
    public static com.android.a.a.ae[] getDianDian(ViewBounds bounds) {
        // Float bounds are truncated to int before the squares are built, so fractional positions
        // shift by under one unit.
        return getDianDian((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
    }

    /**
     * 获得dlg的水平或者垂直的位置
     * @param word STWord对象
     * @param vr 浮动对象视图
     * @param vertFrom 参考位置
     * @param isHor 是否水平
     * @return 位置
     */
    public static float getDlgLocation(STWord word, LayoutView vr, byte vertFrom, boolean isHor) {
        // Reads vr's current position in the units the dialog uses, mirroring dlg2View4Absolute.
        // Horizontal mode 0 gives the absolute x minus the left margin, mode 1 gives the absolute
        // x, and mode 2 gives vr's own x.
        float coord = 0;
        if (isHor) {
            switch (vertFrom) {
                case 0:
                    float m = ViewUtil.getPageView(vr).getLeftMargin();
                    ViewBounds.obtain();
                    ViewBounds tr = ViewUtil.getAbsoluteBounds(vr);
                    coord = tr.getX() - m;
                    tr.resetAndRecycle();
                    break;
                case 1:
                    ViewBounds.obtain();
                    tr = ViewUtil.getAbsoluteBounds(vr);
                    coord = tr.getX();
                    tr.resetAndRecycle();
                    break;
                case 2:
                    coord = vr.getX();
                    break;
                default:
                    coord = 0f;
            }
        } else {
            switch (vertFrom) {
                case 0:
                    float m = ViewUtil.getPageView(vr).getTopMargin();
                    ViewBounds tr = ViewUtil.getAbsoluteBounds(vr, ViewBounds.obtain());
                    coord = tr.getY() - m;
                    tr.resetAndRecycle();
                    break;
                case 1:
                    tr = ViewUtil.getAbsoluteBounds(vr, ViewBounds.obtain());
                    coord = tr.getY();
                    tr.resetAndRecycle();
                    break;
                case 2:
                    // Vertical mode 2 measures vr's y against the first following view that is not
                    // a range view. It returns 0 when the walk runs out of views.
                    long offset = vr.getEndOffset(word.getDocument());
                    LayoutView child = ViewUtil.getViewAt(word, offset, false);
                    if (child == null) {
                        return 0f;
                    }
                    while (child.getType() == 24 || child.getType() == 25) {
                        offset++;
                        child = ViewUtil.getViewAt(word, offset, false);
                        if (child == null) {
                            return 0f;
                        }
                    }
                    coord = vr.getY() - child.getY();
                    break;
                default:
                    coord = 0f;
            }
        }
        return coord;
    }

    /**
     * Only a type 10 root, cast to DocumentView, has these two lists; any other root gives null.
     * Whole fragment chains are added and tables are searched. Hidden ranges are not filtered
     * here; getNonHFLinkRange drops them through isHidden.
     */
    public static LinkRangeView[] getFNLinkRange(LayoutView docView) {
        if (docView.getType() != 10)
            return null;

        DocumentView app = (DocumentView)docView;
        FragmentSource ms = app.getShapeFragments(); // choice: the first commit's header/footer fragment lists are DocumentView's footnote (shape) and endnote (text) lists
        FragmentSource fs = app.getTextFragments();
        ArrayList<LayoutView> ds = new ArrayList<LayoutView>();
        Document2 doc = docView.getDocument();
        if (ms != null) {
            for (int i = 0; i < ms.size(); i++) {
                LayoutView vr = ms.getView(i);
                if (vr.getType() == 24 || vr.getType() == 25) {
                    while (vr != null) {
                        ds.add(vr);
                        vr = vr.getNextFrag();
                    }
                } else if (vr.getType() == 4) {
                    getLRInFT(doc, (TableView)vr, ds);
                }
            }
        }
        if (fs != null) {
            for (int i = 0; i < fs.size(); i++) {
                LayoutView vr = fs.getView(i);
                if (vr.getType() == 24 || vr.getType() == 25) {
                    while (vr != null) {
                        ds.add(vr);
                        vr = vr.getNextFrag();
                    }
                } else if (vr.getType() == 4) {
                    getLRInFT(doc, (TableView)vr, ds);
                }
            }
        }
        if (ds.size() == 0) {
            return null;
        }
        LinkRangeView[] hdrLRs = ds.toArray(new LinkRangeView[ds.size()]);
        ds.clear();
        return hdrLRs;
    }

    public static LinkRangeView getFirstFrag(LinkRangeView lr) {
        // A view that is not a fragment is its own first fragment. Otherwise parentView links are
        // followed up to the top. For example, in a chain A, B, C, calling this on C returns A.
        if (!lr.isFrag()) {
            return lr;
        }
        LinkRangeView temp = lr.getParentView();
        LinkRangeView first = null;
        while (temp != null) {
            first = temp;
            temp = temp.getParentView();
        }
        return first;
    }

    /**
     * 获得表格中包含指定位置的LR
     * @param ft 表格对象
     * @param offset 文档中的位置
     * @return 对应的LR，返回null则表示没有.
     */
    public static LinkRangeView getLRInFT(TableView ft, long offset) {
        // Searches depth first for the range containing offset. Rows whose RowView type1 is 31 are
        // skipped, and only cells of type 29 are read. Nested type-4 tables are searched
        // recursively. The first match is returned, or null when there is none.
        LayoutView row = ft.getChildView();
        LinkRangeView res = null;
        while (row != null) {
            if (!(row instanceof RowView) || ((RowView)row).getType1() != 31) {
                LayoutView cell = row.getChildView();
                while (cell != null) {
                    if (cell.getType() == 29) {
                        RowList table = ((CellView)cell).getCellInset();
                        for (int i = 0; i < table.size(); i++) {
                            LayoutView vr = table.getRow(i);
                            if (((vr.getType() == 24) || (vr.getType() == 25))
                                && vr.containPosition(offset, false)) {
                                return (LinkRangeView)vr;
                            } else if (vr.getType() == 4) {
                                res = getLRInFT((TableView)vr, offset);
                                if (res != null) {
                                    return res;
                                }
                            }
                        }
                    }
                    cell = cell.getNextView();
                }
            }
            row = row.getNextView();
        }
        return null;
    }

    /**
     * 获得指定的table中的区域内容
     * @param doc 文档对象
     * @param ft 表格
     * @param lrs 保存区域的集合
     */
    public static void getLRInFT(Document2 doc, TableView ft, ArrayList<LayoutView> lrs) {
        // Appends the visible ranges of ft to lrs. In each row, children from index 0 to the count
        // minus 2 are read, and null or unselected cells are skipped. Nested tables recurse. Any
        // exception ends the walk but keeps what was already appended.
        if (doc == null) {
            return;
        }
        try {
            int count = ft.getChildCount();
            for (int i = 0; i < count; i++) {
                RowView rowView = ft.getRowView(i);
                int count2 = rowView.getChildCount() - 1;
                for (int j = 0; j < count2; j++) {
                    CellView cell = rowView.getCell(j);
                    if ((cell == null) || !cell.isSelected()) {
                        continue;
                    }
                    RowList table = cell.getCellInset();
                    for (int k = 0; k < table.size(); k++) { // 表格内容.
                        LayoutView vr = table.getRow(k);
                        if ((vr.getType() == 24) || (vr.getType() == 25)) {
                            if (!isHidden(doc, vr)) {
                                lrs.add(vr);
                            }
                        } else if (vr.getType() == 4) {
                            getLRInFT(doc, (TableView)vr, lrs);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static void getLRInTextFrame(Document2 doc, FloatFrameView tFrame, ArrayList<LayoutView> lrs) {

        if (doc == null) {
            return;
        }

        // A frame without a cache object is skipped. Only its direct children are examined, and
        // hidden ranges are left out.
        if (tFrame.getCacheObj() == null) {
            return;
        }
        LayoutView child = tFrame.getChildView();

        while (child != null) {
            if ((child.getType() == 24) || (child.getType() == 25)) {
                if (!isHidden(doc, child)) {
                    lrs.add(child);
                }
            }
            child = child.getNextView();
        }
    }

    /**
     * 获得连接式LR在指定位置所属的父视图
     * @param word STWord对象
     * @param lr 区域对象
     * @param p LR所在的页
     * @param offset lr的offset
     * @return 连接式LR合适的父视图（在表格中时具体到某一个cell）
     */
    private static LayoutView getLRParentByPoint(STWord word, LinkRangeView lr, PageView p, long offset) {
        // Picks the page child containing offset and falls back to the first child when none does.
        // If offset lies in a type-4 table, the cell holding offset is returned instead, so a
        // dragged range becomes a child of that cell.
        LayoutView curr = p.getChildView();
        while ((curr != null) && !curr.containPosition(offset, false)) {
            curr = curr.getNextView();
        }
        if (curr == null) {
            curr = p.getChildView();
        }
        // 表格的特殊处理
        if (TableRegionUtil.isInTable(word.getDocument(), offset)) {
            LayoutView ft = TableLocator.getTableView(word, offset);
            if ((ft != null) && (ft.getType() == 4)) {
                return TableLocator.getCellView(ft, offset, false);
            }
        }
        return curr;
    }

    /**
     * 查找指定的位置对应的LR对象
     * @param word STWord对象
     * @param offset 文档中的位置
     * @return 返回对应的LR对象
     */
    public static LinkRangeView getLRView(STWord word, long offset) {
        // Returns a range view only. For a table at offset, the cells are searched for the range
        // containing it; any other view type gives null.
        AbstractView v = ViewUtil.getViewAt(word, offset, false);
        if (v == null) {
            return null;
        }
        if (v.getType() == 4) {
            v = getLRInFT((TableView)v, offset);
        }
        if (v == null) {
            return null;
        }
        if ((v.getType() == 24) || (v.getType() == 25)) {
            return (LinkRangeView)v;
        }
        return null;
    }

    /**
     * 获得页面去掉边距后的矩形
     * @param p 页面对象
     * @param vr 存放结果的rect
     * @return 结果（在参数中）
     */
    public static ViewBounds getMarginRect(PageView p, ViewBounds vr) {
        // Shrinks the page's absolute bounds by its four margins, writing into vr. For example, a
        // page at 0,0 sized 600x800 with margins of 72 top and bottom and 90 left and right gives
        // 90,72 sized 420x656.
        float k = p.getTopMargin();
        float j = p.getBottomMargin();
        float m = p.getLeftMargin();
        float l = p.getRightMargin();
        vr = ViewUtil.getAbsoluteBounds(p, vr);
        vr.setBounds(vr.getX() + m, vr.getY() + k, vr.getWidth() - m - l, vr.getHeight() - k - j);
        return vr;
    }

    /**
     * 获得所有非页眉页脚中的区域
     * @param word STWord对象
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getNonHFLinkRange(STWord word) {
        return getNonHFLinkRange(word, true);
    }

    /**
     * 获得所有非页眉页脚中的区域
     * @param word STWord对象
     * @param allowBox 是否包括文本框中的区域
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getNonHFLinkRange(STWord word, boolean allowBox) {
        // Gathers the body ranges and the footnote lists, then text box and comment ranges. A
        // missing root or document view gives null.
        LinkRangeView[] hdrLRs;
        LayoutView rootView = word.getUI().getLayout(); // choice: the UI's root container, whose child is the document root view of type 10/14/16/47 (twin: WPCaretControl getUI().getLayout().getChildView())
        if (rootView == null) {
            return null;
        }
        LayoutView docView = rootView.getChildView();
        if (docView == null) {
            return null;
        }
        Document2 doc = word.getDocument();
        AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
        int type = docView.getType();
        // 是否跳过环绕式的LR
        boolean skipWrap = true;
        FragmentSource ms;
        // The fragment list depends on the root type. Type 10 uses its page fragments and keeps
        // wrapped ranges. Types 14 and 16 use the ParaFoldView list, and type 47 uses the
        // PageView2 page fragments; both of those skip wrapped type-24 ranges. Other types give
        // null.
        if (type == 10) {
            ms = ((DocumentView)docView).getPageFragments();
            skipWrap = false;
        } else if ((type == 14) || (type == 16)) {
            ms = ((ParaFoldView)docView).fragments; // choice: views of type 14 and 16 are the ParaFoldView roots (AttrLibrary installs them with these types); PageController holds fragments
        } else if (type == 47) {
            ms = ((PageView2)docView).getPageFragments();
        } else {
            ms = null;
            skipWrap = false;
        }
        if (ms == null) {
            return null;
        }
        ArrayList<LayoutView> ds = new ArrayList<LayoutView>();
        int size = ms.size();
        for (int i = 0; i < size; i++) {
            LayoutView vr = ms.getView(i);
            if ((vr.getType() == 24) || (vr.getType() == 25)) {
                if (isHidden(doc, vr)) {
                    continue;
                }
                // In a type 14 root, ranges whose paragraph is collapsed are also skipped.
                if ((type == 14) && sasm.isParaCollapse(vr.getElement().getAttributes())) {
                    continue;
                }
                if (skipWrap && isWrapLR(vr)) {
                    continue;
                }
                // Once a chain's head passes the filters, the whole fragment chain is added, even
                // when later fragments would fail them.
                while (vr != null) {
                    ds.add(vr);
                    vr = vr.getNextFrag();
                }
            } else if (vr.getType() == 4) {
                getLRInFT(doc, (TableView)vr, ds);
            } else if (vr.getType() == 66) {
                getLRInTextFrame(doc, (FloatFrameView)vr, ds);
            }
        }

        // Footnote ranges and text box ranges are added only when not hidden. Errors while
        // collecting text boxes are ignored, so the body result is still returned.
        hdrLRs = getFNLinkRange(docView);
        if ((hdrLRs != null) && (hdrLRs.length > 0)) {
            for (LinkRangeView lr : hdrLRs) {
                if (!lr.isHidden()) {
                    ds.add(lr);
                }
            }
        }
        if (allowBox) {
            hdrLRs = null;
            try {
                hdrLRs = getTextBoxLR(word, false);
            } catch (Exception e) {
            }
            if ((hdrLRs != null) && (hdrLRs.length > 0)) {
                for (LinkRangeView lr : hdrLRs) {
                    if (!lr.isHidden()) {
                        ds.add(lr);
                    }
                }
            }
        }

        // 增加批注中的连接式LR.
        hdrLRs = getCommentsLR(word);
        // Comment ranges are appended last, so they come after all others in the returned order.
        if ((hdrLRs != null) && (hdrLRs.length > 0)) {
            for (LinkRangeView lr : hdrLRs) {
                if (!lr.isHidden()) {
                    ds.add(lr);
                }
            }
        }
        if (ds.size() == 0) {
            return null;
        }
        hdrLRs = ds.toArray(new LinkRangeView[ds.size()]);
        return hdrLRs;
    }

    /**
     * 获得该对象相对水平的矩形
     * @param obj 对象
     * @param word STWord对象
     * @param pressPoint 相对于isp偏移量
     * @param zoom 缩放系数
     * @return 水平的矩形
     */
    public static com.android.a.a.ae getObjectRect(EditableObject obj, STWord word, com.android.a.a.ac pressPoint, float zoom) {
        // The shape bounds are moved by the rect at the unzoomed press point and then scaled by
        // zoom. One transform accumulates each step and is applied to the previous result.
        com.android.a.a.ae bounds = obj.getShape(false).getBounds();
        com.android.a.a.ae vr = new com.android.a.a.ae();
        com.android.a.a.ae beforeAndAfter = ViewUtil.getRectAtPoint(pressPoint.x / zoom, pressPoint.y / zoom, vr, word);
        com.android.a.a.d.a trans = TransformFactory.obtain();
        trans.translate(beforeAndAfter.a, beforeAndAfter.b);
        bounds = trans.transform(bounds).getBounds();
        double scale = zoom;
        trans.scale(scale, scale);
        vr = trans.transform(bounds).getBounds();
        float angle = obj.getRotation();
        // For rotations in 45 to 135 or 225 to 315 degrees, the box is turned a quarter turn about
        // its center. The hit box then matches the shape's turned footprint. For example, 90 and
        // 270 are turned, while 0 and 180 are not.
        if (((angle >= 45.0F) && (angle < 135.0F)) || ((angle >= 225.0F) && (angle < 315.0F))) {
            trans.rotate(Math.PI / 2, vr.a + vr.c / 2, vr.b + vr.d / 2);
            vr = trans.transform(vr).getBounds();
        }
        return vr;
    }

    // 表格计算的特殊处理
    public static LinkRangeView[] getSSTextBoxLR(CellChange controller) {
        // Uses the active mediator's current edit object; with no edit object, or one whose
        // content is not a TextObject, the result is null. Visible ranges and ranges in tables
        // from its view store are collected.
        EditableObject obj = controller.getView().getEditObject();
        if (obj == null) {
            return null;
        }

        Object object = obj.getObject();
        if (object == null) {
            return null;
        }
        LinkRangeView[] hdrLRs;
        ArrayList<LayoutView> ds = new ArrayList<LayoutView>();
        if (object instanceof TextObject) {
            TextObject tobj = (TextObject)object;
            FlowRootView tview = tobj.getView();
            FragmentSource vl = tview.getViewStore(); // choice: as line 834
            Document2 doc = tview.getDocument();
            int size = vl.size();
            for (int i = 0; i < size; i++) {
                LayoutView vr = vl.getView(i);
                if ((vr.getType() == 24) || (vr.getType() == 25)) {
                    if (!vr.isHidden()) {
                        ds.add(vr);
                    }
                } else if (vr.getType() == 4) {
                    getLRInFT(doc, (TableView)vr, ds);
                }
            }
        }
        if (ds.size() == 0) {
            return null;
        }
        hdrLRs = ds.toArray(new LinkRangeView[ds.size()]);
        return hdrLRs;
    }

    /**
     * 获得文本框中的区域
     * @param word STWord对象
     * @param isPage 是否取页眉页脚中的文本框
     * @return 所有的区域的集合
     */
    public static LinkRangeView[] getTextBoxLR(STWord word, boolean isPage) {
        Document2 doc = word.getDocument();
        // All shape objects are flattened one group level. Each object's document position is then
        // read, falling back to its parent's position when it has none of its own, which shows as
        // -1.
        EditableObject[] objs = WPShapeUtil.getAllObjects(doc);
        ArrayList<LayoutView> ds = new ArrayList<LayoutView>();
        if ((objs == null) || (objs.length == 0)) {
            return null;
        }
        objs = getAllObjects(objs);

        for (EditableObject obj : objs) {
            long offset = doc.getPosition(obj.getPositionID());
            if (offset == -1L) {
                Object parentP = obj.getParentObject();
                if (parentP instanceof EditableObject) {
                    offset = doc.getPosition(((EditableObject)parentP).getPositionID());
                }
            }
            long type = AreaUtil.getArea(offset);

            // The XOR keeps an object only when its area is one of these two values exactly when
            // isPage is true. For example, with isPage false, an object in either of these areas
            // is skipped.
            if ((type == 1152921504606846976L || type == 2305843009213693952L) ^ isPage) {
                continue;
            }

            Object obja = obj.getObject();
            if ((obja != null) && (obja instanceof TextObject)) {
                TextObject tobj = (TextObject)obja;
                FragmentSource vl = tobj.getView().getViewStore(); // choice: as line 834
                int size = vl.size();
                for (int i = 0; i < size; i++) {
                    LayoutView vr = vl.getView(i);
                    // Whole fragment chains are added without a hidden check. getAllHFLinkRange
                    // and getNonHFLinkRange filter the result with isHidden on the view.
                    if ((vr.getType() == 24) || (vr.getType() == 25)) {
                        while (vr != null) {
                            ds.add(vr);
                            vr = vr.getNextFrag();
                        }
                    } else if (vr.getType() == 4) {
                        getLRInFT(doc, (TableView)vr, ds);
                    }
                }
            }
        }
        if (ds.size() == 0) {
            return null;
        }
        LinkRangeView[] hdrLRs = ds.toArray(new LinkRangeView[ds.size()]);
        ds.clear();
        return hdrLRs;
    }

    public static WorkTable getWorkTable(Document2 doc, Paragraph ps) {
        if ((doc == null) || (ps == null)) {
            return null;
        }
        if (doc.getAttributeStyleManager() == null) {
            return null;
        }
        // The paragraph's attributes hold a work table id, which is looked up as aux object kind
        // 91. The id-to-table mapping is kept there, and stopTableEdit writes back under the same
        // kind.
        int id = doc.getAttributeStyleManager().getParaWorkTable(ps.getAttributes());
        WorkTable workTable2 = (WorkTable)doc.getAuxSheet().getAuxObject(91, id);
        return workTable2;
    }

    /**
     * 获得所有的工作表格对象的个数
     * @param doc 文档对象
     * @return 个数
     */
    public static int getWorkTableCount(Document2 doc) {
        // Counts the rows of aux kind 91, the same store getWorkTable reads from.
        return doc.getAuxSheet().rowLength(91);
    }

    /**
     * 判断一个区域内是否有连接式的表格
     * @param doc 文档对象
     * @param pos 区域开始位置
     * @param offset 区域长度
     * @return true表示有连接式表格，否则表示没有.
     */
    public static boolean hasLRInRange(Document2 doc, long pos, long offset) {
        // Returns false at once when there are neither link objects of kind 9 nor work tables.
        int countWorkTable = LinkRangeUtil.getWorkTableCount(doc);
        if (!PasteLinkUtil.hasLinkObjects(doc, 9) && (countWorkTable <= 0)) {
            return false;
        }
        // The scan length is the smaller of offset and the length from pos, minus one when larger
        // than 1. The end is then kept before the area end. For example, pos 100 with offset 5 in
        // a long area checks up to 104.
        long f = doc.getLength(pos);
        long length = (f < offset) ? f : offset;
        length = (length > 1) ? (length - 1) : length;
        long end = pos + length;
        Paragraph p;
        // 计算区域的结束位置
        long ps = doc.getAreaEndOffset(pos);
        end = (end >= ps) ? (ps - 1) : end;
        // Paragraphs are visited by jumping to each one's end offset. Special type 1 or -48 marks
        // a range paragraph, the same test as isLRPara.
        while (pos <= end) {
            p = doc.getParagraph(pos);
            if (p == null) {
                continue;
            }
            AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
            int nt = sasm.getParaSpecialType(p.getAttributes());
            if ((nt == -48) || (nt == 1)) {
                return true;
            }
            pos = p.getEndOffset(doc);
        }
        return false;
    }

    /**
     * 判断一个区域内是否有环绕式的连接式表格
     * @param doc 文档对象
     * @param pos 区域开始位置
     * @param offset 区域长度
     * @return true表示有，否则表示没有.
     */
    public static boolean hasWrapLRInRange(Document2 doc, long pos, long offset) {
        // Uses the same length rule as hasLRInRange but walks a paragraph cursor while its start
        // is before end. Only special type 1 with the wrap flag counts.
        long f = doc.getLength(pos);
        long length = (f < offset) ? f : offset;
        length = (length > 1) ? (length - 1) : length;
        long end = pos + length;
        ElementCursor pathP = doc.getParagraphPath(pos);
        // lastPathP tracks the last non-null cursor, so the cursor is recycled on every exit even
        // after next() has returned null.
        ElementCursor lastPathP = pathP;
        Paragraph p;
        while (pathP != null && pathP.getStartOffset() < end) {
            p = pathP.getParagraph();
            if (p == null) {
                continue;
            }
            AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
            int nt = sasm.getParaSpecialType(p.getAttributes());
            boolean isLR = sasm.isNeedRaoPai(p.getAttributes());
            if (nt == 1 && isLR) {
                ElementCursor.recycle(lastPathP);
                return true;
            }
            pathP = pathP.next();
            if (pathP != null) {
                lastPathP = pathP;
            }
        }
        ElementCursor.recycle(lastPathP);
        return false;
    }

    /**
     * 判断一个区域范围内是否有环绕式的连接式表格，并且坐标系属于页
     * 
     * @param word STWord对象
     * @param doc 文档对象
     * @param pos 区域开始位置
     * @param offset 区域长度
     * @return true表示有，否则表示没有.
     */
    public static boolean hasWrapLinkRange_CoordPageValid(STWord word, Document2 doc, long pos, long offset) {
        // Like hasWrapLRInRange, but a matching paragraph counts only if the range view found at
        // pos has coordinate info whose state is 0.
        long f = doc.getLength(pos);
        long length = (f < offset) ? f : offset;
        length = (length > 1) ? (length - 1) : length;
        long end = pos + length;
        ElementCursor pathP = doc.getParagraphPath(pos);
        ElementCursor lastPathP = pathP;
        Paragraph p;
        while (pathP != null && pathP.getStartOffset() < end) {
            p = pathP.getParagraph();
            if (p == null) {
                continue;
            }
            AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
            int nt = sasm.getParaSpecialType(p.getAttributes());
            boolean isLR = sasm.isNeedRaoPai(p.getAttributes());
            if (nt == 1 && isLR) {
                LinkRangeView lr = getLRView(word, pos);
                if (lr != null && lr.getCoordinateInfo() != null
                    && lr.getCoordinateInfo().getCoordinateState() == 0) {
                    ElementCursor.recycle(lastPathP);
                    return true;
                }
            }
            pathP = pathP.next();
            if (pathP != null) {
                lastPathP = pathP;
            }
        }
        ElementCursor.recycle(lastPathP);
        return false;
    }

    private static void horAlignAdjust(LinkRangeView lr, float fitW, float cover, CharAttributes attrs) {
        // Sets lr's x for alignment 0, 1 or 2 and leaves 3 and above unchanged. fitW is the start
        // x and cover is the width to align in. For example, centering with cover 400, width 100,
        // fitW 20 and left indent 10 gives (400-100)/2+10+20 = 180.
        if (attrs.alignment >= 3) {
            return;
        }
        float fw = lr.getWidth();
        switch (attrs.alignment) {
            case 0:
                float x = fitW + attrs.leftIndent;
                lr.setX(x);
                break;
            case 1:
                // With text direction 1, the centering width is reduced by fitW.
                x = attrs.textDirection == 1 ? (cover - fitW) : cover; // choice: vertical mode is text direction 1, as the layouts above read it
                x = (x - fw) / 2;
                x = x + attrs.leftIndent + fitW;
                lr.setX(x);
                break;
            case 2:
                x = cover - fw + attrs.leftIndent;
                lr.setX(x);
                break;
            default:
                break;
        }
    }

    // 是否隐藏
    private static boolean isHidden(Document2 doc, LayoutView vr) {
        // A fresh layout context is filled with the document's attributes for each call. A range
        // whose start has no leaf counts as hidden.
        AttributeStyleManager attrGroup = (AttributeStyleManager)doc.getAttributeStyleManager();
        LayoutContext mLayoutContext = new LayoutContext();
        attrGroup.fillDocAttrForView((AttributeSet2)doc, mLayoutContext);
        Paragraph p1 = doc.getLeaf(vr.getStartOffset(doc));
        if (p1 == null) {
            return true;
        }
        // A range is hidden when revision display hides it or when ViewUtil.isHiddenRange reports
        // its paragraph hidden. The shared pageAttr is reused for the second test.
        boolean hidden1 = attrGroup.isReversionHidden(p1, vr.getElement(), mLayoutContext);

        if (pageAttr == null) {
            pageAttr = new ParagraphAttributes();
        }

        // 版面隐藏
        boolean hidden2 = ViewUtil.isHiddenRange(doc, attrGroup, mLayoutContext, pageAttr, vr.getElement());
        return hidden1 || hidden2;
    }

    /**
     * 判断相对于STWord的指定的坐标点是否是在某个LR的内部.
     * @param word STWord对象
     * @param point 指定的坐标
     * @return 是否是在指定的LR内部
     */
    public static boolean isInLinkRange(STWord word, com.android.a.a.ac point) {
        // Tests point, in component pixels, against every range and records the hit kind in the
        // mouse info. Handle hits set state 55 plus the handle index, and body hits set 53. Ranges
        // with neither a float nor a work table are skipped.
        int countWorkTable = LinkRangeUtil.getWorkTableCount(word.getDocument());
        if (!PasteLinkUtil.hasLinkObjects(word.getDocument(), 9) && (countWorkTable <= 0)) {
            return false;
        }
        LinkRangeView[] lrs = LinkRangeUtil.getAllLinkRange(word);
        if ((lrs == null) || (lrs.length == 0)) {
            return false;
        }
        Document2 doc = word.getDocument();
        // A single pooled rect is reused for every range and recycled on each return path.
        ViewBounds r = ViewBounds.obtain();
        for (int i = 0; i < lrs.length; i++) {
            float zoom = word.getZoom();
            if ((lrs[i].getFloatTable() == null) && (lrs[i].getWorkTable() == null)) {
                continue;
            }
            r = viewInComponent4Zoom(lrs[i], zoom, r);
            com.android.a.a.ae[] hs = getDianDian(r);

            // 对于被选择的LR有处理
            if (lrs[i].selected) {
                // For a selected range, handles are checked first unless the component type is 25.
                // For example, a hit on the top-left square, index 2, sets state 57.
                int compType = word.getComponentType();
                for (int cursor = 0; cursor < hs.length; cursor++) {
                    // 拖动点
                    if ((compType != 25) && hs[cursor].contains(point.x, point.y)) {
                        MouseInfo info = word.getMouseManager().getMouseInfo();
                        info.getMVInfo().setState(55 + cursor); // choice: the hit code is the MVInfo mouse type
                        r.resetAndRecycle();
                        return true;
                    }
                }
            }

            // 对于没有选中的LR也有处理.
            long offset = lrs[i].getStartOffset(doc);
            LayoutView p = lrs[i].getParent();
            if (p == null) {
                continue;
            }
            // This block handles non-wrapped ranges whose parent is a type 29 cell or a type 5
            // view. If the section's attribute -386 is nonzero for a cell, the whole test returns
            // false without checking other ranges.
            if (((p.getType() == 29) || (p.getType() == 5)) && !lrs[i].isWrap()) {
                Paragraph p1 = doc.getSection(offset);
                AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
                if ((p.getType() == 29) && (sasm.getAttribute(p1, -386) != 0)) {
                    r.resetAndRecycle();
                    return false;
                }
                int col = sasm.getColumnCount(p1);
                // In a single-column section, a type 5 parent is replaced by its nearest ancestor
                // of type 8, or by the topmost ancestor when none is type 8.
                if ((p.getType() == 5) && (col == 1)) {
                    while (p.getParent() != null) {
                        if (p.getType() == 8) {
                            break;
                        }
                        p = p.getParent();
                    }
                }
                // 在版面中.
                boolean isPage = false;
                // A cell that has a type 18 ancestor also needs the point inside the object found
                // at the range's offset.
                if (p.getType() == 29) {
                    for (LayoutView ancestor = p.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                        if (ancestor.getType() == 18) {
                            isPage = true;
                            break;
                        }
                    }
                }
                // A hit requires the point inside both the range and the parent's zoomed rect. A
                // point inside the range but outside the parent moves on to the next range. A
                // point outside the range falls through to the container test below.
                if (r.contains(point.x, point.y)) {
                    ViewBounds rect = LinkRangeUtil.viewInComponent4Zoom(p, zoom, ViewBounds.obtain());
                    boolean in = rect.contains(point.x, point.y);
                    if (isPage) {
                        EditableObject obj = TableHelper.findObjectAt(word.getDocument(), offset);
                        if (obj != null) {
                            com.android.a.a.ae objRect = LinkRangeUtil.getObjectRect(obj, word, point, zoom);
                            in = in && objRect.contains(point.x, point.y);
                        }
                    }
                    rect.resetAndRecycle();
                    if (in) {
                        word.getMouseManager().getMouseInfo().getMVInfo().setState(53); // choice: as line 1725
                        r.resetAndRecycle();
                        return true;
                    } else {
                        continue;
                    }
                }
            }

            // Climbs to the nearest ContainerView. If there is none, the test returns false for
            // all remaining ranges.
            while (!(p instanceof ContainerView)) {
                p = p.getParent();
                if (p == null) {
                    r.resetAndRecycle();
                    return false;
                }
            }

            // In a type 18 container under a type 0 mediator, a missing edit object ends the test
            // with false. Otherwise only the range rect matters.
            if (p.getType() == 18) {
                CellChange controller = MainApp.getInstance().getActiveMediator();
                if ((controller != null) && (controller.getAppType() == 0)) {
                    if (controller.getView().getEditObject() == null) {
                        r.resetAndRecycle();
                        return false;
                    }
                    if (!r.contains(point.x, point.y)) {
                        continue;
                    }
                } else {
                    // Without that mediator, the owning text object comes from the container or
                    // from the position. A range with no owning object is skipped.
                    EditableObject obj = ((FlowRootView)p).getTextObject();
                    if (obj == null) {
                        obj = TableHelper.findObjectAt(word.getDocument(), offset);
                    }
                    if (obj == null) {
                        continue;
                    }

                    // In this particular area, component types 1 and 2 never hit. The section
                    // containing the outermost owning object is also checked, and a missing or
                    // protected section gives false.
                    if (AreaUtil.getArea(offset) == 5764607523034234880L) {
                        int type = word.getComponentType();
                        if ((type == 2) || (type == 1)) {
                            r.resetAndRecycle();
                            return false;
                        }
                        EditableObject root = obj;
                        while (root != null && root.getParentObject() != null) {
                            root = (EditableObject)root.getParentObject();
                        }
                        long serachStart = root != null ? doc.getPosition(root.getPositionID()) : -1L;

                        AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();
                        Paragraph section = doc.getSection(serachStart);
                        if (section == null) {
                            return false;
                        }
                        if (FUtilities.isSectionProtected(doc, section.getAttributes())) {
                            return false;
                        }
                    }
                    // The point must lie in both the range and the object's rotation-aware box.
                    com.android.a.a.ae objRect = LinkRangeUtil.getObjectRect(obj, word, point, zoom);
                    if (!r.contains(point.x, point.y) || !objRect.contains(point.x, point.y)) {
                        continue;
                    }
                }
            } else if (!r.contains(point.x, point.y)) {
                continue;
            }
            word.getMouseManager().getMouseInfo().getMVInfo().setState(53); // choice: as line 1725
            r.resetAndRecycle();
            return true;
        }
        r.resetAndRecycle();
        return false;
    }

    /**
     * 判断工作表格是否处于编辑状态
     * @param word STWord对象
     * @return true如果正在编辑
     */
    public static boolean isInTableEdit(STWord word) {
        // True only when the selected range is type 25 and its work table reports that it is
        // editing.
        LinkRangeView currentLR = LinkRangeUtil.getCurrentLR(word);
        if ((currentLR != null) && (currentLR.getType() == 25)) {
            WorkTable t = LinkRangeUtil.getWorkTable(word.getDocument(), currentLR.getElement());
            if ((t == null) || !t.isEditing()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在LR选区中
     * 
     * @param word STWord对象
     * @return true表示在，false表示不在
     */
    public static boolean isLRInSelect(STWord word) {
        // Accepts only a selection array whose first entry is 1 and whose span from s[2] to s[3]
        // is exactly one position, and only when that position shows a range view.
        long[] s = word.getSelectionArray2();
        if ((s != null) && (s[0] == 1L) && (s[3] - s[2] == 1L)) {
            LayoutView v = ViewUtil.getViewAt(word, s[2], false);
            // 是lr.
            if ((v != null) && ((v.getType() == 24) || (v.getType() == 25))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断指定的位置所在的段是否是一个LR的段
     * 
     * @param doc Document对象
     * @param pos 位置
     * @return true如果指定的位置是一个LR的位置
     */
    public static boolean isLRPara(Document2 doc, long pos) {
        Paragraph f = doc.getParagraph(pos);
        if (f == null) {
            return false;
        }
        return isLRPara(doc, f);
    }

    /**
     * 获得段是否是一个LR的段
     * 
     * @param doc Document对象
     * @param f Paragraph对象
     * @return true如果指定的段是一个LR的段
     */
    public static boolean isLRPara(Document2 doc, Paragraph f) {
        // Special types 1 and -48 mark a range paragraph, the same pair hasLRInRange tests.
        int nt = doc.getAttributeStyleManager().getParaSpecialType(f.getAttributes());
        if ((nt == 1) || (nt == -48)) {
            return true;
        }
        return false;

    }

    /**
     * 是否是环绕式的LR
     * @param vr 视图
     * @return 是环绕式的则返回真，否则返回false
     */
    public static boolean isWrapLR(LayoutView vr) {
        // Only type 24 views can be wrapped here; type 25 always gives false.
        if (vr.getType() == 24) {
            if (((LinkRangeView)vr).isWrap()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从左到右布局连接表格.
     * @param doc 文档对象
     * @param def 布局上下文
     * @param ins 页面属性
     * @param attrs 布局属性
     * @param lr 区域对象
     * @param xs 父容器的x坐标
     * @param ys 父容器的y坐标
     * @param aWidth 可用宽度
     * @param aHeight 可用高度
     * @param isH 是否设置位置
     * @param tgis 附加的结构标志
     * @return 拆分后剩余的部分
     */
    public static LayoutView layoutLinkRange_Left2Right(Document2 doc, LayoutContext def, ParagraphAttributes ins,
        CharAttributes attrs, LinkRangeView lr, float xs, float ys, float aWidth, float aHeight,
        boolean isH, int tgis) {
        // Each range gets a layout cache once, registered in the shared paragraph cache. The body
        // runs between beginUse and endUse, and every return path calls endUse.
        if (lr.getCacheObj() == null) { // init cache data.
            LayoutCache cacheLP = LayoutCache.create(lr);
            AbstractView.paraCache.add(cacheLP);
            lr.setCacheObj(cacheLP);
        }

        // Type 24 lays out a float table and type 25 a work table. A missing table is looked up
        // from the paragraph before layout.
        boolean isFloatTable = lr.getType() == 24;

        if (isFloatTable) {
            if (lr.getFloatTable() == null) {
                lr.setFloatTable(ObjectLookup.getFloatTable(doc, lr.getElement()));
            }
        } else {
            if (lr.getWorkTable() == null) {
                lr.setWorkTable(getWorkTable(doc, lr.getElement()));
            }
        }

        lr.setInvalidate(true);
        lr.getCacheObj().beginUse();
        Paragraph p = lr.getElement();

        // LR的可用的高度
        float height = aHeight - (attrs.leftIndent + attrs.rightIndent);

        // The height is the available height minus both indents. Only the first fragment takes
        // spaceBefore plus 3 as its left inset and loses spaceBefore from the width; later
        // fragments start at the split edge.
        if (!lr.isFrag()) {
            lr.setLeftInset(attrs.spaceBefore + 3.0F);
            aWidth -= attrs.spaceBefore;
        }

        // When placing is requested, the top and bottom insets come from the indents, swapped for
        // text direction 1. The location is the parent origin plus the left and top insets.
        if (isH) {
            float offset2;
            if (attrs.textDirection == 1) {
                lr.setTopInset(attrs.leftIndent);
                offset2 = attrs.rightIndent;
            } else {
                lr.setTopInset(attrs.rightIndent);
                offset2 = attrs.leftIndent;
            }
            lr.setBottomInset(offset2);

            lr.setLocation(xs + lr.getLeftInset(), ys + lr.getTopInset());
        }

        // Old children are dropped so the range is rebuilt from scratch on every layout pass.
        lr.deleteChild(lr.getChildView(), true);

        // 设置文本的方向.
        lr.setTextDirection(attrs.textDirection);
        LinkRangeView rest = null;
        boolean needSpaceTable = isH;
        float lWidth;
        if (aWidth > 0) {
            // The start indent becomes the top inset for text direction 1 and the bottom inset
            // otherwise. It overrides the value set above.
            float inset = DirectionUtil.getStartIndent(ins, lr, attrs, true);
            if (attrs.textDirection == 1) {
                lr.setTopInset(inset);
            } else {
                lr.setBottomInset(inset);
            }
            if (!lr.isFrag()) {
                Paragraph element1 = lr.getElement();
                if (isFloatTable) {
                    FloatTable ft = ObjectLookup.getFloatTable(doc, element1);
                    if (ft == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    // A first fragment's width is its table width plus both insets, and a float
                    // table total of 0 is raised to 1. Later fragments use their own layout span.
                    lWidth = ft.getWidth() + lr.getLeftInset() + lr.getRightInset();
                    lWidth = (lWidth == 0) ? 1 : lWidth;
                    lr.setFloatTable(ft);

                } else {
                    WorkTable workTable = getWorkTable(doc, element1);
                    if (workTable == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    lWidth = workTable.getWidth() + lr.getLeftInset() + lr.getRightInset();
                    lr.setWorkTable(workTable);
                }
            } else {
                lWidth = lr.getLayoutSpan((byte)0);
            }
            // Only a float table outside a type 18 parent can split. It is marked for splitting
            // when wider than the space, and its width is capped at the available width.
            if (isFloatTable && lr.getParent().getType() != 18) {
                needSpaceTable = lWidth > aWidth;
                if (!(aWidth > lWidth)) {
                    lWidth = aWidth;
                }
            } else {
                needSpaceTable = false;
            }
        } else {
            lWidth = 0;
        }

        // 宽度小于等于0的LR不进行布局.
        if (lWidth <= 0) {
            // A range with no width gets size zero and is returned as the rest, so the caller
            // places it elsewhere.
            lr.setSize(0f, 0f);
            rest = lr;
        } else {
            lr.setInvalidate(false);
            lr.setSize(lWidth, height);
            lr.setNextFrag(null);

            // Splitting attaches a new fragment view of kind 12 for float tables or 13 for work
            // tables. The new fragment copies the selection, links back to lr, shares lr's parent
            // and starts at lr's offset.
            if (needSpaceTable) {
                lr.setRightInset(0);
                LinkRangeView nextFrag = (LinkRangeView)lr.getNextFrag();
                if (nextFrag == null) {
                    nextFrag = (LinkRangeView)NodeFactory.createView(p, isFloatTable ? (short)12 : (short)13, null);
                }
                nextFrag.selected = lr.selected;
                // 设置相关联.
                lr.setNextFrag(nextFrag);
                nextFrag.setParentView(lr);
                nextFrag.setParent(lr.getParent());
                nextFrag.setInvalidate(true);
                nextFrag.setFragOffset(lr.getStartOffset(doc), doc);
                if (isFloatTable) {
                    FloatTable ft = ObjectLookup.getFloatTable(doc, lr.getElement());
                    int endIndex = ft.getEndIndex();
                    lr.getFloatTable().setEndIndex(endIndex);
                    // Before the break, the source table's mode sets the alignment: modes 0, 2 and
                    // 4 use alignment 1, and modes 1 and 3 use alignment 0. After the break, the
                    // mode value is restored on all three tables.
                    int ali = ft.getMode();
                    if ((ali == 0) || (ali == 2) || (ali == 4)) {
                        lr.getFloatTable().setAlignment(1);
                    }
                    if ((ali == 1) || (ali == 3)) {
                        lr.getFloatTable().setAlignment(0);
                    }
                    FloatTable breakTable = breakLinkRange(lr, (int)aWidth);
                    lr.getFloatTable().setAlignment(ali);
                    breakTable.setAlignment(ali);
                    ft.setAlignment(ali);
                    // If the first piece reaches the source's end index, the new fragment is
                    // unlinked and nothing is returned. Otherwise the fragment takes the rest. For
                    // example, with end index 20 and a first piece ending at 12, the fragment
                    // covers 13 to 20.
                    if (breakTable.getEndIndex() >= endIndex) // 已经结束了.
                    {
                        nextFrag.setParentView(null);
                        lr.setNextFrag(null);
                    } else {
                        lr.setNextView(null);
                        breakTable.setStartIndex(breakTable.getEndIndex() + 1);
                        breakTable.setEndIndex(endIndex);
                        nextFrag.setFloatTable(breakTable);
                        nextFrag.setFragment(true);
                        rest = nextFrag;
                    }
                }
            }
        }

        // Grid filling applies only with fixed width, a nonzero grid type and snap to grid, and
        // never in the two excluded areas.
        long lType = AreaUtil.getArea(lr.getStartOffset(lr.getDocument()));
        boolean needFill = attrs.fixedWidth && ins.gridType != 0 && lType != 1152921504606846976L // choice: fixed -> CharAttributes.fixedWidth (chars held to the grid width)
            && lType != 2305843009213693952L && ins.snapToGrid;
        // The width plus the left inset is rounded up to a whole number of grid steps, and the
        // difference is added to the left inset and x. For example, with width 95, inset 6 and
        // step 21, 101 rounds up to 105, so 4 is added.
        if (needFill) {
            float aValue = lr.getWidth() + lr.getLeftInset();
            float sum = 0;
            while (aValue > 0) {
                sum += ins.lineCharSpan; // choice: the grid step is the char pitch lineCharSpan, gridMode is gridType
                aValue -= ins.lineCharSpan;
            }

            float reRegin = sum - lr.getWidth() - lr.getLeftInset();
            lr.setLeftInset(lr.getLeftInset() + reRegin);
            float left = lr.getX() + reRegin;
            lr.setX(left);
        }

        // Vertical placement runs last, after the size and any grid shift are final.
        verAlignAdjust_L2R(lr, height, attrs);

        lr.getCacheObj().endUse();
        return rest;
    }

    /**
     * 从右到左布局连接表格.
     * @param doc 文档对象
     * @param def 布局上下文
     * @param ins 页面属性
     * @param attrs 布局属性
     * @param lr 浮动表格对象
     * @param xs 父容器的x坐标
     * @param ys 父容器的y坐标
     * @param aWidth 可用宽度
     * @param aHeight 可用高度
     * @param isH 是否设置位置
     * @param tgis 附加的结构标志
     * @return 拆分后剩余的部分
     */
    public static LayoutView layoutLinkRange_Right2Left(Document2 doc, LayoutContext def, ParagraphAttributes ins,
        CharAttributes attrs, LinkRangeView lr, float xs, float ys, float aWidth, float aHeight,
        boolean isH, int tgis) {
        // Mirrors the left-to-right layout, with the left and right insets swapped and the
        // location measured leftward from xs by the right inset.
        if (lr.getCacheObj() == null) { // init cache data.
            LayoutCache cacheLP = LayoutCache.create(lr);
            AbstractView.paraCache.add(cacheLP);
            lr.setCacheObj(cacheLP);
        }

        boolean isFloatTable = lr.getType() == 24;

        if (isFloatTable) {
            if (lr.getFloatTable() == null) {
                lr.setFloatTable(ObjectLookup.getFloatTable(doc, lr.getElement()));
            }
        } else {
            if (lr.getWorkTable() == null) {
                lr.setWorkTable(getWorkTable(doc, lr.getElement()));
            }
        }
        lr.setInvalidate(true);
        lr.getCacheObj().beginUse();

        Paragraph p = lr.getElement();
        // LR的可用的高度
        float height = aHeight - (attrs.leftIndent + attrs.rightIndent);
        // Only the first fragment takes spaceBefore plus 3, here as its right inset.
        if (!lr.isFrag()) {
            lr.setRightInset(attrs.spaceBefore + 3.0F);
            aWidth -= attrs.spaceBefore;
        }

        if (isH) {
            float bottomInset;
            if (attrs.textDirection == 1) {
                lr.setTopInset(attrs.rightIndent);
                bottomInset = attrs.leftIndent;
            } else {
                lr.setTopInset(attrs.leftIndent);
                bottomInset = attrs.rightIndent;
            }
            lr.setBottomInset(bottomInset);
            lr.setLocation(xs - lr.getRightInset(), ys + lr.getTopInset());
        }

        lr.deleteChild(lr.getChildView(), true);

        // 设置文本的方向.
        lr.setTextDirection(attrs.textDirection);
        LinkRangeView rest = null;
        boolean needSpaceTable = isH;
        float lWidth;
        if (aWidth > 0) {
            // The start indent becomes the right inset for text direction 1 and the left inset
            // otherwise.
            float inset = DirectionUtil.getStartIndent(ins, lr, attrs, true);
            if (attrs.textDirection == 1) {
                lr.setRightInset(inset);
            } else {
                lr.setLeftInset(inset);
            }
            if (!lr.isFrag()) {
                Paragraph element1 = lr.getElement();
                if (isFloatTable) {
                    FloatTable ft = ObjectLookup.getFloatTable(doc, element1);
                    if (ft == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    lWidth = ft.getWidth() + lr.getLeftInset() + lr.getRightInset();
                    lWidth = (lWidth == 0) ? 1 : lWidth;
                    lr.setFloatTable(ft);
                } else {
                    WorkTable workTable = getWorkTable(doc, element1);
                    if (workTable == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    // A work table without sheet data is initialized against the document's aux
                    // sheet owner before its width is read.
                    if (workTable.getSheetData() == null) {
                        workTable.initialize(MainTool.getContext(), doc.getAuxSheet().getOwner()); // choice: initialize binds a DoorsDocument's book; the document's DoorsDocument is getAuxSheet().getOwner(), as ActionManager:748 builds its EmbedTable on it
                    }
                    lWidth = workTable.getWidth() + lr.getLeftInset() + lr.getRightInset();
                    lr.setWorkTable(workTable);
                }
            } else {
                lWidth = lr.getLayoutSpan((byte)0);
            }
            // This path never requests a split, so a range with width returns null and one without
            // width returns itself.
            needSpaceTable = false;
        } else {
            lWidth = 0;
        }

        // 宽度小于等于0的LR不进行布局.
        if (lWidth <= 0) {
            lr.setSize(0f, 0f);
            rest = lr;
        } else {
            lr.setInvalidate(false);
            lr.setSize(lWidth, height);
            lr.setNextFrag(null);

            if (needSpaceTable) {
                lr.setLeftInset(0);
                LinkRangeView nextFrag = (LinkRangeView)lr.getNextFrag();
                if (nextFrag == null) {
                    nextFrag = (LinkRangeView)NodeFactory.createView(p, isFloatTable ? (short)12 : (short)13, null);
                }
                nextFrag.selected = lr.selected;
                // 设置相关联.
                lr.setNextFrag(nextFrag);
                nextFrag.setParentView(lr);
                nextFrag.setParent(lr.getParent());
                nextFrag.setInvalidate(true);
                nextFrag.setFragOffset(lr.getStartOffset(doc), doc);
                if (isFloatTable) {
                    FloatTable ft = ObjectLookup.getFloatTable(doc, lr.getElement());
                    int endIndex = ft.getEndIndex();
                    lr.getFloatTable().setEndIndex(endIndex);

                    int ali = ft.getMode();
                    if ((ali == 0) || (ali == 2) || (ali == 4)) {
                        lr.getFloatTable().setAlignment(1);
                    }
                    if ((ali == 1) || (ali == 3)) {
                        lr.getFloatTable().setAlignment(0);
                    }
                    if (lr.getFloatTable().getSource() == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    FloatTable breakTable = breakLinkRange(lr, (int)aWidth);
                    lr.getFloatTable().setAlignment(ali);
                    breakTable.setAlignment(ali);
                    ft.setAlignment(ali);
                    if (breakTable.getEndIndex() >= endIndex) // 已经结束了.
                    {
                        nextFrag.setParentView(null);
                        lr.setNextFrag(null);
                    } else {
                        lr.setNextView(null);
                        breakTable.setStartIndex(breakTable.getEndIndex() + 1);
                        breakTable.setEndIndex(endIndex);
                        nextFrag.setFloatTable(breakTable);
                        nextFrag.setFragment(true);
                        rest = nextFrag;
                    }
                }
            }
        }

        long lType = AreaUtil.getArea(lr.getStartOffset(lr.getDocument()));
        boolean needFill = attrs.fixedWidth && ins.gridType != 0 && lType != 1152921504606846976L // choice: fixed -> CharAttributes.fixedWidth (chars held to the grid width)
            && lType != 2305843009213693952L && ins.snapToGrid;
        // The width plus the right inset is rounded up to the grid step, and the difference is
        // added to the right inset. x then moves by the whole updated right inset.
        if (needFill) {
            float aValue = lr.getWidth() + lr.getRightInset();
            float sum = 0;
            while (aValue > 0) {
                sum += ins.lineCharSpan;
                aValue -= ins.lineCharSpan;
            }

            float reRegin = sum - lr.getWidth() - lr.getRightInset();
            lr.setRightInset(lr.getRightInset() + reRegin);
            float right = lr.getX() + lr.getRightInset();
            lr.setX(right);
        }

        verAlignAdjust_R2L(lr, height, attrs);
        lr.getCacheObj().endUse();
        return rest;
    }

    /**
     * 从上到下布局连接表格.
     * @param doc 文档对象
     * @param def 布局上下文
     * @param ins 页面属性
     * @param attrs 布局属性
     * @param lr 浮动表格对象.
     * @param xs 父容器的x坐标
     * @param ys 父容器的y坐标
     * @param aWidth 可用宽度
     * @param aHeight 可用高度
     * @param isH 是否设置位置
     * @param tgis 附加的结构标志
     * @return 拆分后剩余的部分
     */
    public static LayoutView layoutLinkRange_Top2Down(Document2 doc, LayoutContext def, ParagraphAttributes ins,
        CharAttributes attrs, LinkRangeView lr, float xs, float ys, float aWidth, float aHeight,
        boolean isH, int tgis) {
        // Vertical counterpart of the other layouts: height is measured against the available
        // height, and the width is the available width minus both indents.
        if (lr.getCacheObj() == null) { // init cache data.
            LayoutCache cacheLP = LayoutCache.create(lr);
            AbstractView.paraCache.add(cacheLP);
            lr.setCacheObj(cacheLP);
        }

        boolean isFloatTable = lr.getType() == 24;

        if (isFloatTable) {
            if (lr.getFloatTable() == null) {
                lr.setFloatTable(ObjectLookup.getFloatTable(doc, lr.getElement()));
            }
        } else {
            if (lr.getWorkTable() == null) {
                lr.setWorkTable(getWorkTable(doc, lr.getElement()));
            }
        }

        lr.setInvalidate(true);
        lr.getCacheObj().beginUse();
        Paragraph p = lr.getElement();
        float width = aWidth - (attrs.leftIndent + attrs.rightIndent);

        if (!lr.isFrag()) {
            float topInset = attrs.spaceBefore;
            // The first fragment's top inset is spaceBefore, plus 3 unless the system sheet flags
            // equal 265537. The same amount is taken from the available height.
            if (doc.getSysSheet().getFlags() != 265537) {
                topInset += 3.0F;
            }
            lr.setTopInset(topInset);
            aHeight -= topInset;
        }

        // When placing is requested, the left and right insets come from the indents, swapped for
        // text direction 1.
        if (isH) {
            float rightInset;
            if (attrs.textDirection == 1) {
                lr.setLeftInset(attrs.rightIndent);
                rightInset = attrs.leftIndent;
            } else {
                lr.setLeftInset(attrs.leftIndent);
                rightInset = attrs.rightIndent;
            }
            lr.setRightInset(rightInset);

            lr.setLocation(xs + lr.getLeftInset(), ys + lr.getTopInset());
        }

        lr.deleteChild(lr.getChildView(), true);

        // 设置文本的方向.
        lr.setTextDirection(attrs.textDirection);
        LinkRangeView rest = null;
        boolean needSpaceTable = isH;
        float lHeight;
        boolean init;
        if (aHeight > 0) {
            float inset = DirectionUtil.getStartIndent(ins, lr, attrs, true);
            if (attrs.textDirection == 1) {
                lr.setRightInset(inset);
            } else {
                lr.setLeftInset(inset);
            }
            // A positive start indent also shifts x and xs. horAlignAdjust then measures from the
            // shifted start.
            if (inset > 0) {
                xs += inset;
                lr.setX(lr.getX() + inset);
            }
            if (!lr.isFrag()) {
                Paragraph element1 = lr.getElement();
                if (isFloatTable) {
                    FloatTable ft = ObjectLookup.getFloatTable(doc, element1);
                    if (ft == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    // A first fragment's height is its table height plus the top and bottom
                    // insets. Later fragments use their vertical layout span.
                    lHeight = ft.getHeight() + lr.getTopInset() + lr.getBottomInset();
                    lr.setFloatTable(ft);
                } else {
                    WorkTable workTable = getWorkTable(doc, element1);
                    if (workTable == null) {
                        lr.getCacheObj().endUse();
                        return rest;
                    }
                    if (workTable.getSheetData() == null) {
                        workTable.initialize(MainTool.getContext(), doc.getAuxSheet().getOwner()); // choice: as above
                    }
                    float h = workTable.getHeight() + lr.getTopInset();
                    lHeight = lr.getBottomInset() + h;
                    lr.setWorkTable(workTable);
                }
            } else {
                lHeight = lr.getLayoutSpan((byte)1);
            }

            // A float table flagged for forced layout is laid out even with zero height. Modes 1
            // and 3 take the whole available height.
            if (isFloatTable) {
                init = lr.getFloatTable().isForceLayout();
                int da = lr.getFloatTable().getMode();
                if ((da == 1) || (da == 3)) {
                    lHeight = aHeight;
                }
            } else {
                init = false;
            }

            // Outside a type 18 parent, a work table with a row height index of 0 or more is never
            // split: if it does not fit, its height becomes 0 and it is returned whole. Other
            // ranges split when taller than the space and are capped to it.
            if (lr.getParent().getType() != 18) {
                if ((lr.getType() != 25) || (lr.getWorkTable() == null)
                    || (lr.getWorkTable().getRowHeightIndex() < 0)) {
                    needSpaceTable = lHeight > aHeight;
                    if (!(aHeight > lHeight)) {
                        lHeight = aHeight;
                    }
                } else {
                    if (!(aHeight > lHeight)) {
                        lHeight = 0;
                    }
                    needSpaceTable = false;
                }
            } else {
                needSpaceTable = false;
            }

        } else {
            init = false;
            lHeight = 0;
        }

        // 高度小于等于0的LR不进行布局.
        if ((lHeight <= 0) && !init) {
            lr.setSize(0f, 0f);
            rest = lr;
        } else {
            lr.setInvalidate(false);
            lr.setSize(width, lHeight);
            lr.setNextFrag(null);

            // The bottom inset is spaceAfter unless the range splits, in which case it is 0
            // because the range continues in the next fragment.
            lr.setBottomInset(attrs.spaceAfter);
            if (needSpaceTable) {
                lr.setBottomInset(0);
                rest = (LinkRangeView)lr.getNextFrag();
                if (rest == null) {
                    rest = (LinkRangeView)NodeFactory.createView(p, isFloatTable ? (short)12 : (short)13, null);
                }
                rest.selected = lr.selected;
                // 设置相关联.
                lr.setNextFrag(rest);
                rest.setParentView(lr);
                rest.setParent(lr.getParent());
                rest.setInvalidate(true);
                rest.setFragOffset(lr.getStartOffset(doc), doc);
                if (isFloatTable) {
                    int endIndex = ObjectLookup.getFloatTable(doc, lr.getElement()).getEndIndex();
                    lr.getFloatTable().setEndIndex(endIndex);

                    FloatTable oldTable = lr.getFloatTable();
                    // The float table is broken at the available height, and the unbroken table is
                    // kept so the split can be undone.
                    FloatTable breakTable = breakLinkRange(lr, (int)aHeight);

                    // Unless flag 4 is set in tgis, a piece holding one row that is taller than
                    // the space even after scaling is not split. The old table is restored and lr
                    // itself is returned to move on whole.
                    boolean flag = LayoutFlags.isSet(tgis, 4);
                    FloatTable temp = lr.getFloatTable();
                    if (!flag && (temp.getStartIndex() == temp.getEndIndex())) {
                        int index = temp.getStartIndex();
                        // 单行放不下时不拆分
                        if (temp.getScale() * temp.getSource().getLineHeight(index) > aHeight) {
                            lr.setFloatTable(oldTable);
                            lr.getCacheObj().endUse();
                            return lr;
                        }
                    }

                    // When the first piece already ends at the source's end, the fragment is
                    // dropped and null is returned. Otherwise it holds rows from just after the
                    // break to the end.
                    if (breakTable.getEndIndex() >= endIndex) // 已经结束了.
                    {
                        rest.setParentView(null);
                        lr.setNextFrag(null);
                        rest = null;
                    } else {
                        lr.setNextView(null);
                        breakTable.setStartIndex(breakTable.getEndIndex() + 1);
                        breakTable.setEndIndex(endIndex);
                        rest.setFloatTable(breakTable);
                        rest.setFragment(true);
                    }
                } else // 工作表格
                {
                    lr.setNextView(null);
                    // Work tables split through a new table created by reflection. It copies the
                    // first row, row count, top offset and row height index, shares the sheet
                    // data, and splitAt returns the lower part.
                    WorkTable table = (WorkTable)ReflectionHelper.createInstance("emo.ss.embed.EmbedTable");
                    table.setFirstRow(lr.getWorkTable().getFirstRow());
                    table.setRowCount(lr.getWorkTable().getRowCount());
                    table.setTopOffset(lr.getWorkTable().getTopOffset());
                    table.setRowHeightIndex(lr.getWorkTable().getRowHeightIndex());
                    table.initialize(MainTool.getContext(), lr.getWorkTable().getSheetData());
                    WorkTable aTable = table.splitAt((float)(int)aHeight);
                    aTable.setTopOffset(lr.getWorkTable().getTopOffset());
                    // A lone row with first row -1 that is taller than the space is not split. The
                    // row count becomes the remainder's count plus one, the fragment is unlinked,
                    // and lr is returned to move on whole.
                    if (table.getFirstRow() == -1 && table.getRowCount() == 1
                        && table.getHeight() > aHeight) {
                        table.setRowCount(aTable.getRowCount() + 1);
                        rest.setParent(null);
                        lr.setNextFrag(null);
                        rest.setParentView(null);
                        lr.setWorkTable(table);
                        lr.getCacheObj().endUse();
                        return lr;
                    }
                    lr.setWorkTable(table);
                    rest.setWorkTable(aTable);
                    rest.setFragment(true);
                }
            }
        }

        long lType = AreaUtil.getArea(lr.getStartOffset(lr.getDocument()));
        boolean needFill = attrs.fixedWidth && ins.gridType != 0 && lType != 1152921504606846976L // choice: fixed -> CharAttributes.fixedWidth (chars held to the grid width)
            && lType != 2305843009213693952L && ins.snapToGrid;
        // Grid filling applies only to the last fragment. Later fragments measure from a top inset
        // of 3 and set y absolutely; the first fragment shifts y by the extra amount.
        if (needFill && lr.getNextFrag() == null) {
            float topInset = lr.getTopInset();
            if (lr.isFrag()) {
                topInset = 3.0F;
            }
            float aValue = lr.getHeight() + topInset;
            float sum = 0;
            while (aValue > 0) {
                sum += ins.lineCharSpan;
                aValue -= ins.lineCharSpan;
            }

            float reRegin = sum - lr.getHeight() - topInset;
            lr.setTopInset(topInset + reRegin);
            if (lr.isFrag()) {
                lr.setY(reRegin + 3.0F);
            } else {
                lr.setY(lr.getY() + reRegin);
            }
        }

        // Horizontal alignment is skipped in type 14 parents.
        if (lr.getParent().getType() != 14) {
            horAlignAdjust(lr, xs, width, attrs);
        }
        lr.getCacheObj().endUse();
        return rest;
    }

    /**
     * 将工作表格插入到文档中
     * @param workTable 工作表格
     * @param doc 文档对象
     * @param pos 插入位置
     */
    public static void pasteWorkTableInWP(WorkTable workTable, Document2 doc, long pos) {
        // Hands the table to document handler 20, which inserts it at pos.
        WorkTableHandler handler = (WorkTableHandler)doc.getHandler(20);
        handler.insertWorkTable((emo.book.model.SheetObject) workTable, doc, pos); // choice: the work table is the embedded table, which is both WorkTable and SheetObject (EmbedTable)
    }

    /**
     * 重新定位到指定的矩形内
     * @param x x坐标
     * @param y y坐标
     * @param vr 矩形
     * @return 重新定位之后的点
     */
    public static com.android.a.a.d.n.b reLocateInParent(float x, float y, ViewBounds vr) {
        // Clamps the point into vr, edges included. For example, with a box at 90,72 sized
        // 420x656, the point 50,900 becomes 90,728.
        float rx = vr.getX();
        float ry = vr.getY();
        float width = vr.getWidth();
        float height = vr.getHeight();
        if (x < rx) {
            x = rx;
        }
        if (x > rx + width) {
            x = rx + width;
        }
        if (y < ry) {
            y = ry;
        }
        if (y > ry + height) {
            y = ry + height;
        }
        return new com.android.a.a.d.n.b(x, y);
    }

    /**
     * 选中插入点处的区域
     * 
     * @param word STWord对象
     * @return true表示选中成功，否则表示失败.
     */
    public static boolean selectCaret2LR(STWord word) {
        // Uses the same one-position selection test as isLRInSelect, then marks the range and
        // every later fragment as selected. Earlier fragments are left as they are.
        long[] s = word.getSelectionArray2();
        if ((s != null) && (s[0] == 1L) && (s[3] - s[2] == 1L)) {
            LinkRangeView v = getLRView(word, s[2]);
            if (v != null && (v.getType() == 24 || v.getType() == 25)) {
                v.selected = true;
                LayoutView f = v.getNextFrag();
                while (f != null) {
                    LinkRangeView t = (LinkRangeView)f;
                    t.selected = true;
                    f = f.getNextFrag();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 设置LAYOUT水平布局位置，处理LAYOUT内容的相对坐标的负值
     * 
     * @param v 布局视图
     */
    public static void setNormalX4Fit(LayoutView v) {
        // Finds the most negative left inset among ordinary fragments, or the most negative x
        // among table and range fragments. Starting from 0 means positive values never count.
        float xin = 0;
        PageController app = (PageController)v; // choice: the page layout root that holds the fragments field
        FragmentSource fs = app.fragments;
        for (int i = 0, count = fs.size(); i < count; i++) {
            LayoutView fi = fs.getView(i);
            if (fi.getType() != 4 && fi.getType() != 24 && fi.getType() != 25) {
                xin = xin < fi.getLeftInset() ? xin : fi.getLeftInset();
            } else {
                xin = xin < fi.getX() ? xin : fi.getX();
            }
        }

        // The overflow is negated, scaled by zoom when the container is an STWord, and padded by
        // 25. For example, a minimum of -12 at zoom 1.5 gives 18+25 = 43.
        xin = xin < 0 ? -xin : 0;
        View p = v.getContainer();
        if (p instanceof STWord) {
            STWord word = (STWord)p;
            xin = xin * word.getZoom();
        }
        v.setX(xin + 25.0F);
    }

    /**
     * 组件大小改变时更新工作表格的起始坐标原点
     * 
     * @param word STWord对象
     */
    public static void setTable4componentResize(STWord word) {
        if (word == null) {
            return;
        }

        // Only a selected type 25 range whose work table is editing is moved. The editor's origin
        // is set to the range's new zoomed position.
        LinkRangeView currentLR = getCurrentLR(word);
        if ((currentLR != null) && (currentLR.getType() == 25)) {
            WorkTable t = getWorkTable(word.getDocument(), currentLR.getElement());
            if ((t == null) || !t.isEditing()) {
                return;
            }

            // 取得坐标.
            ViewBounds coom = LinkRangeUtil
                .viewInComponent4Zoom(currentLR, word.getZoom(), ViewBounds.obtain());
            // 设置原点
            t.setOrigin((int)coom.x, (int)coom.y);
            coom.resetAndRecycle();
        }
    }

    /**
     * Ends work table editing for a type 25 range. Other types, ranges without a paragraph, and
     * tables that are not editing are left alone.
     */
    public static void stopTableEdit(LinkRangeView lr, STWord word) {
        if (lr == null) {
            return;
        }
        if (lr.getType() == 25) {
            Paragraph lp = lr.getElement();
            if (lp == null) {
                return;
            }
            long tableP1 = lp.getStartOffset(word.getDocument());
            WorkTable table = getWorkTable(word.getDocument(), lp);
            if ((table == null) || !table.isEditing()) {
                return;
            }

            WordProcessor wordProcessor = (WordProcessor)ContentTypeUtil.getProcessor(word);
            if (wordProcessor != null) {
                STWord top = wordProcessor.getTopWord();
                STWord bottom = wordProcessor.getBottomWord();
                // The editor's view ancestors are walked to find whether it sits in the top or the
                // bottom word view. Only that view's flag is cleared and the edit stopped on it.
                ViewParent parent = table.getEditor().getParent();
                while (parent != null) {
                    if ((parent == top) && (top != null)) {
                        top.setWorkTableEditing(false);
                        table.stopEdit(top);
                        Document2 doc = top.getDocument();
                        // If the range or the table changed position or size since beginTableEdit,
                        // the paragraph's attributes are written back over one character. This
                        // re-lays out the range, and the edit area is then refreshed.
                        if ((lr.getX() != currentRect.x) || (lr.getY() != currentRect.y)
                            || (lr.getWidth() != currentRect.width)
                            || (lr.getHeight() != currentRect.height)
                            || (table.getWidth() != currentRect.width)
                            || (table.getHeight() != currentRect.height)) {
                            doc.setParagraphAttributes(lp.getStartOffset(doc), 1L, lp
                                .getAttributes());
                            WPControlUtil.refreshTableEdit(top, tableP1);
                        }
                        break;
                    } else if ((parent == bottom) && (bottom != null)) {
                        bottom.setWorkTableEditing(false);
                        table.stopEdit(bottom);
                        Document2 doc = bottom.getDocument();
                        if ((lr.getX() != currentRect.x) || (lr.getY() != currentRect.y)
                            || (lr.getWidth() != currentRect.width)
                            || (lr.getHeight() != currentRect.height)
                            || (table.getWidth() != currentRect.width)
                            || (table.getHeight() != currentRect.height)) {
                            doc.setParagraphAttributes(lp.getStartOffset(doc), 1L, lp
                                .getAttributes());
                            WPControlUtil.refreshTableEdit(bottom, tableP1);
                        }
                        break;
                    }
                    parent = parent.getParent();
                }
                STWord word2 = word;
                Document2 doc = word2.getDocument();
                AttributeStyleManager sasm = (AttributeStyleManager)doc.getAttributeStyleManager();

                int id;
                Paragraph p1 = lr.getElement();
                if (p1 != null) {
                    lp = p1;
                }
                // The table is stored back into aux kind 91 under the paragraph's work table id,
                // and the original word view regains focus.
                if (lp != null) {
                    id = sasm.getParaWorkTable(lp);
                    DoorsRecord sheet = doc.getAuxSheet();
                    AuxSheetUtil.setAuxValue(doc, sheet, 91, id, table);
                }
                word2.requestFocus();
            }
            // A table with unsaved changes marks the aux sheet modified. This check runs even when
            // no word processor was found.
            if (table.needsSave()) {
                word.getDocument().getAuxSheet().setModified(true);
            }
        }
    }

    /**
     * 获得区域在组件中按缩放比换算后的坐标
     * 
     * @param v 区域对象
     * @param zoom 缩放比
     * @param r 存放结果的rect
     * @return 坐标
     */
    public static ViewBounds viewInComponent4Zoom(LayoutView v, float zoom, ViewBounds r) {
        // Writes the absolute bounds into r and scales all four values by zoom. For example, 10,20
        // sized 100x50 at zoom 2 becomes 20,40 sized 200x100. When no bounds are found, r is
        // returned unchanged.
        ViewBounds bounds = ViewUtil.getAbsoluteBounds(v, r);
        if (bounds == null) {
            return r;
        }
        bounds.setBounds(bounds.x * zoom, bounds.y * zoom, bounds.width * zoom,
            bounds.height * zoom);
        return bounds;
    }

    /**
     * 判断指定坐标是否在文本框中的区域内
     * 
     * @param obj 文本框对象
     * @param word STWord对象
     * @param point 坐标，以左上角为原点
     * @return 是否在区域内
     */
    public static boolean textBoxHasLR(EditableObject obj, STWord word, com.android.a.a.ac point) {
        // Hit-tests point against the ranges inside a text box object. Direct ranges are not
        // filtered for hidden, while ranges in tables are.
        Object object = obj.getObject();
        if ((object != null) && (object instanceof TextObject)) {
            TextObject tobj = (TextObject)object;
            FragmentSource vl = tobj.getView().getViewStore(); // choice: as line 834
            ArrayList<LayoutView> lrs = new ArrayList<LayoutView>();
            Document2 doc = word.getDocument();
            int size = vl.size();
            for (int i = 0; i < size; i++) {
                LayoutView vr = vl.getView(i);
                if ((vr.getType() == 24) || (vr.getType() == 25)) {
                    lrs.add(vr);
                } else if (vr.getType() == 4) {
                    LinkRangeUtil.getLRInFT(doc, (TableView)vr, lrs);
                }
            }
            if (lrs.size() == 0) {
                return false;
            }
            for (int i = 0; i < lrs.size(); i++) {
                LayoutView vr = lrs.get(i);
                if ((vr.getType() != 24) && (vr.getType() != 25)) {
                    continue;
                }
                LinkRangeView v = (LinkRangeView)vr;
                ViewBounds r = ViewBounds.obtain();
                r = viewInComponent4Zoom(vr, word.getZoom(), r);
                // A selected range's handles win first and set state 55 plus the handle index.
                if (v.selected) {
                    com.android.a.a.ae[] dd = getDianDian(r);
                    for (int cursor = 0; cursor < dd.length; cursor++) {
                        if (dd[cursor].contains(point.x, point.y)) {
                            MouseInfo info = word.getMouseManager().getMouseInfo();
                            info.getMVInfo().setState(55 + cursor); // choice: as line 1725
                            r.resetAndRecycle();
                            return true;
                        }
                    }
                }
                // 对象处于选中状态时，控制点优先.
                if (obj.isSelected()) {
                    com.android.a.a.d.n lef = HitTestUtil.hitTest(word.getMediator().getView(), null, obj, 1.0,
                        1.0, WPShapeUtil.getPagePoint(word, point), false);
                    if ((lef != null) && (lef.distance(point.x, point.y) <= 3.0)) {
                        r.resetAndRecycle();
                        return false;
                    }
                }
                // A body hit needs the point inside both the range and the box's rotation-aware
                // rect, and sets state 53.
                com.android.a.a.ae objRect = LinkRangeUtil.getObjectRect(obj, word, point, word.getZoom());
                if (r.contains(point.x, point.y) && objRect.contains(point.x, point.y)) {
                    word.getMouseManager().getMouseInfo().getMVInfo().setState(53); // choice: as line 1725
                    r.resetAndRecycle();
                    return true;
                }
                r.resetAndRecycle();
            }
        }
        return false;
    }

    private static void verAlignAdjust_L2R(LinkRangeView lr, float hlimit, CharAttributes attrs) {
        // Sets y within hlimit from the alignment. Alignments 0 and 3 put the range at the bottom,
        // 1 centers it, and 2 uses the right indent as y. For example, with hlimit 300 and height
        // 100, alignment 0 gives 200 and alignment 1 gives 100.
        if (attrs.alignment > 3) {
            return;
        }
        float top;
        float fh = lr.getHeight();
        switch (attrs.alignment) {
            case 0:
                top = hlimit - fh;
                lr.setY(top);
                break;
            case 1:
                top = (hlimit - fh) / 2;
                lr.setY(top);
                break;
            case 2:
                top = attrs.rightIndent;
                lr.setY(top);
                break;
            case 3:
                top = hlimit - fh;
                lr.setY(top);
                break;
            default:
                break;
        }
    }

    private static void verAlignAdjust_R2L(LinkRangeView lr, float hlimit, CharAttributes attrs) {
        // Alignment 0 puts y at the left indent, 1 centers and adds the left indent, and 2
        // bottom-aligns and adds the left indent. Alignment 3 and above leave y unchanged.
        if (attrs.alignment >= 3) {
            return;
        }
        float top;
        float fh = lr.getHeight();
        switch (attrs.alignment) {
            case 0:
                top = attrs.leftIndent;
                lr.setY(top);
                break;
            case 1:
                top = (hlimit - fh) / 2;
                top = top + attrs.leftIndent;
                lr.setY(top);
                break;
            case 2:
                top = hlimit - fh;
                top = top + attrs.leftIndent;
                lr.setY(top);
                break;
            default:
                break;
        }
    }

}
