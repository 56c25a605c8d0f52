package app.wp.control;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import app.ui.widget.FormatAttributes;
import app.ui.widget.FormatUtil;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import app.shape.edit.ShapeLayoutAction;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import emo.elbow.AdjustableShape;
import emo.elbow.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.view.control.SheetViewController;
import emo.table.control.TableControlUtil;
import emo.table.model.TableModelOps;
import emo.table.model.undo.TableAttrEdit;
import emo.table.util.CellLayoutState;
import emo.table.util.TableCellUtil;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUndoEdit;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * 设置属性的操作管理器.<br>
 *
 * 多数方法在修改前后调用 actionBegin 和 actionEnd.
 *
 * @see #actionBegin(STWord, int)
 * @see #actionEnd(STWord, int)
 */
public class ActionManager extends DrawingState {


    /**
     * 设置图文表一整个单元格的边距.
     *
     * @param lrtbs left, top, right, bottom, 负值表示不修改
     */
    public void setCellDefaultMargin(STWord word, float[] lrtbs) {
        Document2 doc = word.getDocument();
        long[] range = FTControlUtil.getSuitedRange(word);
        long start = range[0], _pos = range[range.length - 1];
        TableModel _table = TableUtils.getTableForRange(doc, range);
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
            mTAttr.setPaddingLeft(lrtbs[0]);
        }
        if (lrtbs[1] >= 0) {
            mTAttr.setPaddingTop(lrtbs[1]);
        }
        if (lrtbs[2] >= 0) {
            mTAttr.setPaddingRight(lrtbs[2]);
        }
        if (lrtbs[3] >= 0) {
            mTAttr.setPaddingBottom(lrtbs[3]);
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
        ShapeObject so = eo.getShape();
        com.android.a.a.d.n.b loc = new com.android.a.a.d.n.b();
        // 获取当前的缩放比例
        double currentScale = view.getViewScale();
        // Vertical distances use the view scale divided by getWHScale. A scale of 2.0 with a
        // getWHScale of 0.5 gives 4.0.
        double hanScale = currentScale / view.getWHScale();

        com.android.a.a.d.n view2D = null;
        // A SheetViewController supplies its centre view location instead of the general one.
        if ((view instanceof SheetViewController)) {
            SheetViewController ss = (SheetViewController) view;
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
                && eo.isWrapTextEnabled()) {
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

        TableModel table = TableUtils.getTableForRange(doc, range);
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
        TableModel _table = TableUtils.getTableForRange(doc, range);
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
        TableModel _table = TableUtils.getTableForRange(doc, range);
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
            caret.setSelectionActive(toRefresh);
            caret.setCaretVisible(false);
            caret.setCaretPosition(word.getSelectionStart());
            caret.setCaretVisible(true);
            caret.setSelectionActive(true);
        }
        if (szMsg != null || szMsg != "") {
            word.fireUndoableEditUpdate(szMsg);
            AttrApplier.prepareApply(word);
        }
        // actionEnd receives 15 for non-text-like content with a fresh attribute set, or for
        // text-like content with a selection array. Otherwise it receives 7.
        if (toRefresh && !textLike || textLike && ranges != null) {
            actionEnd(word, 15);
        } else {
            actionEnd(word, 7);
        }
        AttrApplier.applyAttributes(word, attr);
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
        AttrApplier.prepareApply(word);
        actionEnd(word, (ranges == null || ranges.length < ranges[0] * 2 + 2) ? 4
                : 15);
        AttrApplier.finishApply(word);
        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_SELECT, null});
    }

    public void setHihightColor(CellChange cellChange, EditableObject[] eos, com.android.a.a.g highLightColor) {
        // Only edit mode 0 proceeds.
        if (cellChange.getView().getEditMode() != 0) {
            return;
        }
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        STAttrStyleManager styleManager = ControlUtil.getStyleManagerOf(cellChange);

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
        if (WpTextUtils.getPositionType(WPShapeUtil.getShapeOffset(word.getDocument(), objects[0]))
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
                    wpCaret.setStartPosition(cza);
                    wpCaret.setEndPosition(cza + 1);
                    if (doc.isTrackRevisions()) {
                        ((WPDocument) doc).getRevisionTracker().markPosition(cza);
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
        AttrApplier.prepareApply(word);
        actionEnd(word, (ranges == null || ranges.length < ranges[0] * 2 + 2) ? 4
                : 15);
        AttrApplier.finishApply(word);
    }

}
