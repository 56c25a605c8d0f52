/*
 * Decides what a touch or click on the drawing layer lands on and reports it as an integer hit
 * code. It also holds helpers that create shapes, relink connectors, resize sets of objects and
 * filter object arrays. Hit testing enters at hitTestView or hitTestObjects and goes through
 * hitTestSelection. That method first asks hitTestArray for handle, anchor and connection-point
 * hits on the given array, then walks the selection from last to first, calling hitTestObject for
 * text, body and outline hits. Results go into a caller-supplied ShapeState whose index, target
 * and lock flag any step may set. Point tests move between view and data coordinates through the
 * m1, m2 and pt3 mapping, and model points from LayoutHelper.toModelPoint are handed back through
 * releasePoint.
 */
package emo.graphics;

import android.view.View;
import android.view.ViewConfiguration;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditorController;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.wp.control.TextObject;
import emo.doc.model.Document2;
import app.shape.edit.AnchorTool;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CurveUtil;
import emo.fc.para.Layout2;
import app.shape.edit.LayoutHelper;
import app.shape.edit.OverlayPainter;
import app.shape.edit.ShadowEffect;
import app.shape.edit.ShapeDrawer;
import emo.elbow.ConnectorShape;
import emo.elbow.ElbowConnector;
import emo.drawing.model.ShapeModel;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import emo.gradient.ShapeFactory;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * 图形对象的命中测试、对象创建、链接更新、变换与工具方法。
 */
public class HitTester {

    /** 命中容差（像素） */
    public static final int hitSlop;

    /** 长按超时时间（毫秒） */
    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * One shared instance that hitTestSelection reuses for the widened bounds of the edited object
     * when that object sits in a container frame; each such call overwrites it, so its contents
     * only mean something within that call.
     */
    private static ae cachedBounds;

    static {
        MainApp t = MainApp.getInstance();
        // Twice the device's scaled touch slop, read through the application context, so a slop of
        // 8 gives 16; 100 is used when no MainApp instance exists while the class initialises.
        hitSlop = t != null ? ViewConfiguration.get(t.getContext()).getScaledTouchSlop() * 2 : 100;
    }

    static {
        cachedBounds = new ae();
    }

    /**
     * 测试点击位置命中的对象，返回命中码。
     * @param g         编辑器控制器
     * @param obj       待测试的对象
     * @param pt        点击点（数据坐标）
     * @param pt2       点击点（视图坐标）
     * @param m1        数据→视图的 X 放大因子
     * @param m2        数据→视图的 Y 放大因子
     * @param pt3       数据→视图的原点
     * @param drawTable 命中测试状态，可为 null
     * @return 命中码，未命中返回 -1
     */
    public static int hitTestObject(EditorController g, EditableObject obj, n pt, n pt2, double m1,
            double m2, n pt3, ShapeState drawTable) {

        // graphicsEditable is true for linked shapes and for sub type 12; it steers an empty text
        // editor towards the frame-based tests below.
        SolidObjectEditor graphics = obj.getSolidEditor();
        boolean graphicsEditable = obj.isLinkedShape() || obj.getSubType() == 12;
        // Text-area hits are tested only when a ShapeState is passed or the document is not
        // read-only; otherwise control goes straight to the curve and shape tests.
        if (drawTable != null || !ColorHelper.getReadOnly()) {
            int type = obj.getObjectType();

            // 优先检测文本区域命中
            if (graphics != null && graphics.getContentType() == 7 && type != 16) {
                // sh is the area to test and pt2Coord says whether it is in view coordinates
                // (tested with pt2) or tested with the data-side point pt.
                ag sh;
                boolean pt2Coord;

                // 链接图形（未编辑）且文本框为空
                if ((graphicsEditable && !graphics.hasContent() || obj.getEmbedState() != 0
                        && !((TextObject) graphics).hasContentExceptEnter()) && !graphics.isEditing()) {
                    // Empty linked or embedded text that is not being edited uses the object's
                    // model bounds mapped through toViewShape, tested with pt.
                    sh = obj.toViewShape((ag) obj.getModelBounds(false));
                    pt2Coord = false;
                } else if (obj.isInCellText() && obj.getHostType() != 1
                        && g.getView().getEditor() != null) {
                    //图形在CellText中的图形
                    ViewController mediator = g.getView();

                    // For app type 0 with a parent view, the parent's rectangle is used, otherwise
                    // the editor view's own; both are view-side rectangles, so pt2Coord switches
                    // the test to pt2.
                    if (mediator.getAppType() == 0 && mediator.getEditor().getParent() != null) {
                        View view = (View) mediator.getEditor().getParent();
                        sh = new ae(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
                    } else {
                        View view = mediator.getEditor();
                        sh = new ae(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
                    }
                    pt2Coord = true;
                } else {
                    //非CellText中图形
                    if (!obj.isInCellText() && obj.getHostType() != 1
                            && (!graphics.hasContent() || !graphicsEditable)) {
                        // Objects outside cell text whose editor is empty or not editable-linked
                        // use the outline shape; the rest use the text shape.
                        sh = obj.getOutlineShape();
                    } else {
                        sh = obj.getTextShape();
                    }
                    pt2Coord = false;
                }

                // A hit returns 17 when the object has attached content that TableHelper does not
                // report as a non-empty object, and 15 otherwise.
                if (sh != null && sh.contains(!pt2Coord ? pt : pt2)) {
                    // Text命中目标指针判断
                    if (ShapeUtils2.hasAttachedContent(obj)
                            && !TableHelper.isNonEmptyObject(obj)) {
                        return 17;
                    }
                    return 15;
                }
                // A miss on the text area while an empty linked shape is being edited still counts
                // as 14 when the point lies inside its mapped model frame.
                if (graphicsEditable && !graphics.hasContent() && graphics.isEditing()) {
                    ag frame = obj.toViewShape((ag) obj.getModelBounds(false));
                    if (frame != null && frame.contains(pt)) {
                        return 14;
                    }
                } else if (obj.getTextCaret() != null && graphics.isEditing()
                        && CurveUtil.expandShape(LayoutHelper.getOutline(obj, m1, m2, pt3, true), 30).contains(pt2)) {
                    // With a text caret during editing, the outline is widened by 30 and tested
                    // with the view point pt2, so clicks just beside the text return 14.
                    return 14;
                }
            } else if (graphics != null && graphics.getClickMode() == 1 && type != 16) {
                // Click mode 1 editors test only the outline, with the same 17 or 15 choice and
                // the same widened-outline 14 test while editing.
                ag sh = obj.getOutlineShape();
                if (sh != null && sh.contains(pt)) {
                    if (ShapeUtils2.hasAttachedContent(obj)
                            && !TableHelper.isNonEmptyObject(obj)) {
                        return 17;
                    }
                    return 15;
                }
                if (obj.getTextCaret() != null && graphics.isEditing()
                        && CurveUtil.expandShape(LayoutHelper.getOutline(obj, m1, m2, pt3, true), 30).contains(pt2)) {
                    return 14;
                }
            }
        }

        //Bezier曲线命中判断
        if (CurveUtil.isCurve(obj)) {
            // Curves are decided here alone: a miss on the layout cache ends with 12 for a
            // table-frame hit or -1, and no fill, handle or text-path tests run.
            if (((ShapeObject) obj).getLayoutCache().hitTest(pt)) { //曲线内则不再进行其它测试
                //质点检测
                if (g != null && g.getView().isLineEdit() && obj.getShapeData() instanceof AnimationObject
                        && obj.isSelected()
                        && containsPointExact(obj, obj.getOutlineShape(), (float) pt2.a(), (float) pt2.b(), m1, m2, pt3, false)) {
                    // In line-edit mode a selected curve whose shape data is an AnimationObject
                    // returns 21 when the view point lies on its outline stroke, tested without
                    // the bullet width.
                    return 21;
                }

                if (drawTable != null && ShapeHelper.isGraphicTypeChecked(obj.getShapeType(), true, false)) {
                    //判断是否选中异型自选图形的透明区域
                    if (obj.getSolidEditor() != null) {
                        // The values passed back to rect.b are its first two lowered by 13 (15
                        // minus 2) and its d and c raised by 26; a point inside this widened frame
                        // returns 13 without locking.
                        p rect = obj.getModelBounds(false);
                        rect.b(rect.a() - 15 + 2.0, rect.b() - 15 + 2.0, rect.d() + 26, rect.c() + 26);
                        if (obj.toViewShape((ag) rect).contains(pt))
                            return 13;
                    }
                    // Reached when the object has no solid editor or the point lies outside the
                    // widened frame; the state is locked before the 13 return.
                    drawTable.setLocked(true);
                }
                return 13;
            }
            // A curve miss can still take 12 when the object is table-hosted with layout type 6
            // and its frame shape holds the point.
            if (obj.getHostType() == 1 && obj.getLayoutType() == 6 && obj.getFrameShape().contains(pt)) {
                return 12;
            }
            return -1;
        }

        // Fill decides whether the outline's interior counts: filled non-special shapes, non-auto
        // shapes, unfilled open shapes of object type 1 and unfilled type 7 objects in cell text
        // all take the interior test.
        boolean filled = FillAttrKit.isFilled(obj.getAttributes(), obj.getFillAttrType(), obj.getFillAttrIndex());
        if (filled && !ShapeUtils2.isSpecialType(obj.getShapeType(), false) || !ShapeHelper.isAutoShape(obj.getShapeType())
                || !filled && obj.getObjectType() == 1 && ShapeHelper.isOpenShapeType(obj.getShapeType())
                || !filled && obj.getObjectType() == 7 && obj.isInCellText()) {
            ag sh = obj.getOutlineShape();
            if (sh != null && sh.contains(pt)) {
                // Checked graphic types lock the state on an interior hit so later handling keeps
                // this object.
                if (drawTable != null && ShapeHelper.isGraphicTypeChecked(obj.getShapeType(), true, true)) {
                    drawTable.setLocked(true);
                }
                return 13;
            }
        }
        // Non-auto shapes with the character decoration attribute are also hit on any of the extra
        // shapes ShapeDrawer builds from the outline; null entries are skipped.
        if (!ShapeHelper.isAutoShape(obj.getShapeType()) // choice: an auto-shape object is one whose shape type is an auto shape (ShapeHelper.isAutoShape)
                && CharAttrs.hasDecoration(obj.getAttributes(), obj.getShadowAttrType(), obj.getShadowAttr())) {
            ag[] shapes = ShapeDrawer.getInstance().buildShapes(obj, obj.getOutlineShape());
            if (shapes != null) {
                for (int k = 0; k < shapes.length; k++) {
                    if (shapes[k] != null && shapes[k].contains(pt)) {
                        return 13;
                    }
                }
            }
        }
        // The base shape is tested through containsPoint, whose stroke is at least 30 wide; a hit
        // locks the state and returns 14.
        ShapeModel data = obj.getShapeData();
        if (data.getBaseShape() != null && containsPoint(obj, obj.toViewShape(data.getBaseShape()),
                (float) pt2.a(), (float) pt2.b(), m1, m2, pt3)) {
            if (drawTable != null) {
                drawTable.setLocked(true);
            }
            return 14;
        }
        // Line-edit mode on a selected simple shape: a stroke hit returns 21 unless the
        // AnimationObject cast from the shape data reports single selection, then 14.
        if (g != null && g.getView().isLineEdit() && ShapeUtils2.isSimpleType(obj.getShapeType()) && obj.isSelected()
                && containsPointExact(obj, obj.getOutlineShape(), (float) pt2.a(), (float) pt2.b(), m1, m2, pt3, false)) {
            return !((AnimationObject) obj.getShapeData()).isSingleSelected() ? 21 : 14;
        }
        // An outline stroke hit returns 14; for checked graphic types the state is locked only
        // when the point lies outside the 13/26-widened model frame, the reverse of the curve case
        // above.
        if (hitTestRect(obj, (float) pt2.a(), (float) pt2.b(), m1, m2, pt3)) {
            if (drawTable != null && ShapeHelper.isGraphicTypeChecked(obj.getShapeType(), true, true)) {
                p rect = obj.getModelBounds(false);
                rect.b(rect.a() - 15 + 2.0, rect.b() - 15 + 2.0, rect.d() + 26, rect.c() + 26);
                if (!obj.toViewShape((ag) rect).contains(pt)) {
                    drawTable.setLocked(true);
                }
            }
            return 14;
        }
        // Shadow and reflection copies come next; hitTestHandles returns 18, 19 or -1.
        int handle = hitTestHandles(obj, (float) pt2.a(), (float) pt2.b(), m1, m2, pt3);
        if (handle != -1) {
            return handle;
        }
        // The text path is built lazily the first time it is needed and reused from the shape data
        // afterwards.
        if (data.hasTextPath()) {
            if (data.getTextPath() == null) {
                data.buildTextPath(obj);
            }
            if (obj.toViewShape(data.getTextPath()).contains(pt)) {
                if (drawTable != null && ShapeHelper.isGraphicTypeChecked(obj.getShapeType(), true, true)) {
                    drawTable.setLocked(true);
                }
                return 14;
            }
        }
        // Only table-hosted objects with no owner reach this final frame test.
        if (obj.getOwner() == null && obj.getHostType() == 1 && obj.getLayoutType() == 6
                && obj.getFrameShape().contains(pt)) {
            return 12; //表格对象在视图坐标系中层点击中了
        }
        return -1;
    }

    /**
     * 测试对象的控制点命中，返回命中码。
     * @param obj 待测试的对象
     * @param gx  点击点X
     * @param gy  点击点Y
     * @param m1  数据→视图X放大因子
     * @param m2  数据→视图Y放大因子
     * @param pt3 数据→视图原点
     * @return 命中码，未命中返回 -1
     */
    public static int hitTestHandles(EditableObject obj, float gx, float gy, double m1, double m2,
            n pt3) {
        // The first test and all its effect parameters read the same attribute row chosen by
        // getShadowAttrType and getShadowAttr.
        int result = -1;
        AttributeTable attr = obj.getAttributes();
        int pos = obj.getShadowAttrType();
        int len = obj.getShadowAttr();
        int dropCap = CharAttrs.getCharFontId(attr, pos, len);
        ShadowEffect shade = null;
        ag target = null;
        ag shade_target = null;
        // Value 1 turns on an offset-copy test; the ShadowEffect is built from the character
        // attributes, with the last parameter scaled by pixelsPerPoint and m1 into view units.
        if (dropCap == 1) {
            int lines = CharAttrs.getCharWeight(attr, pos, len);
            com.android.a.a.g color = CharAttrs.getCharBackground(attr, pos, len);
            int width = CharAttrs.getCharFont(attr, pos, len);
            float distance = CharAttrs.getCharShadowOffset(attr, pos, len);
            float strokewidth = CharAttrs.getShadowScaleY(attr, pos, len);
            float shadowoffset = CharAttrs.getCharEmphasisWidth(attr, pos, len);
            float start = CharAttrs.getCharSpacing(attr, pos, len);
            float above = CharAttrs.getCharEmphasisRatio(attr, pos, len);
            float below = (float) (CharAttrs.getCharWidthRatio(attr, pos, len) * MeasureUtil.pixelsPerPoint * m1);

            shade = new ShadowEffect();
            shade.setGradientParams(dropCap, lines, color, width, distance, strokewidth, shadowoffset, start, 0.0F, above, below);
            target = ShapeUtils2.transformShape(obj.getOutlineShape(), m1, m2, pt3);
            // A null offset transform ends the method with -1, so the paragraph-based test below
            // is skipped as well.
            com.android.a.a.d.a transform = shade.buildOffsetTransform(target, true);
            if (transform == null)
                return result;
            shade_target = transform.a(target);
            // 18 needs the point on the offset copy but off the view outline itself, so points
            // over the object's own body do not count.
            if (shade_target.contains(gx, gy)
                    && !target.contains(gx, gy)) {
                result = 18;
                return result;
            }
        }
        int style = obj.getTypeCodeG();
        int flag = obj.getAttrE(); // the reflection row, as the twin SelectionAttrs.computeShadow reads it
        int indexType = ParagraphAttrs.getLeftIndent(attr, style, flag);
        // Value 1 from the paragraph attributes turns on a second transform; minRowSpace is scaled
        // by pixelsPerPoint and m2, rowSpace only by pixelsPerPoint.
        if (indexType == 1) {
            int spaceBefore = ParagraphAttrs.getRightIndent(attr, style, flag);
            float spaceAfter = ParagraphAttrs.getSpaceBefore(attr, style, flag);
            float minRowSpace = (float) (ParagraphAttrs.getSpaceAfter(attr,
                    style, flag) * MeasureUtil.pixelsPerPoint * m2);
            float rowSpace = ParagraphAttrs.getLineSpacing(attr, style, flag)
                    * MeasureUtil.pixelsPerPoint;

            // The ShadowEffect and view outline from the first test are reused when present, so
            // both tests see the same mapped outline.
            if (shade == null)
                shade = new ShadowEffect();
            shade.setShadowStyle(indexType, spaceBefore, spaceAfter,
                    minRowSpace, rowSpace);
            if (target == null)
                target = ShapeUtils2.transformShape(obj.getOutlineShape(), m1, m2, pt3);
            com.android.a.a.d.a change = shade.buildTransform(target, true);
            ag cur_target = change.a(target);
            boolean contains = cur_target.contains(gx, gy);
            // A miss on the transformed outline is retried on the transformed offset copy, which
            // exists only if the first test ran; either hit gives 19.
            if (!contains) {
                if (shade_target != null) {
                    shade_target = change.a(shade_target);
                    contains = shade_target.contains(gx, gy);
                }
            }
            if (contains) {
                result = 19;
                return result;
            }
        }

        return result;
    }


    /**
     * 获取对象在对象数组中的索引（数组中找不到则返回 -1）。
     * @param o  待查找的对象
     * @param ol 对象数组
     * @return 索引
     */
    public static int indexOfObject(EditableObject o, EditableObject[] ol) {
        // Matches by reference identity, not equals; a null object yields -1 before the array is
        // read, and the first index wins when an object repeats.
        if (o == null)
            return -1;
        int t = ol.length;
        for (int i = 0; i < t; i++) {
            if (o == ol[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each view control point is checked by comparing pnt.c(pt) with 15; any match gives 24 when
     * drawTable is set, else 22 or 23 by drawTable2. The loop does not stop at a match, but the
     * code is the same whichever point matched, and a null point array gives -1.
     */
    public static int hitTestPath(ViewController mediator, EditableObject o, double m1, double m2, n pt3, ac pt, boolean drawTable, boolean drawTable2) {
        int result = -1;
        n[] pts = LayoutHelper.getViewControlPoints(o, m1, m2, pt3);
        if (pts != null) {
            for (n pnt : pts) {
                if (pnt.c(pt) <= 15) {
                    result = drawTable ? 24 : (!drawTable2 ? 22 : 23);
                }
            }
        }
        return result;
    }

    /**
     * 测试对象连接点命中，返回命中码。
     * @param mediator  视图控制器
     * @param o         待测试的对象
     * @param pt        点击点
     * @param m1        数据→视图X放大因子
     * @param m2        数据→视图Y放大因子
     * @param pt3       数据→视图原点
     * @param chkCnl    是否检测对象的全部连接点
     * @return 命中码，未命中返回 -1
     */
    public static int hitTestPoint(ViewController mediator, EditableObject o, ac pt, double m1,
            double m2, n pt3, boolean chkCnl) {
        int result = -1;

        // With chkCnl every connect point is passed through LayoutHelper.toViewPoint into gps[i].a
        // and then compared with pt against the tolerance for 3; the first match gives 10 and
        // stops.
        if (chkCnl) {
            int i;
            n[] gps = o.getConnectPoints();
            int ll = gps.length;
            n gp;
            for (i = 0; i < ll; i++) {
                gp = gps[i];
                gps[i].a(LayoutHelper.toViewPoint(gp, m1, m2, pt3));
                if (gps[i].c(pt) <= LayoutHelper.getTolerance(3)) {
                    result = 10;
                    break;
                }
            }
        } else {
            // Without chkCnl only the single point that LayoutHelper.getConnectionPoint picks is
            // tested, and a null point means -1.
            n gp = LayoutHelper.getConnectionPoint(mediator.getMediator(), null, o, m1, m2, pt3, false);
            if (gp != null) {
                if (gp.c(pt) <= LayoutHelper.getTolerance(3))
                    result = 10;
            }
        }
        return result;
    }

    public static ShapeState hitTestView(EditorController g, double m1, double m2,
            n pt3, boolean mulSelect, boolean drawTable, boolean drawTable2, ShapeState drawTable3, ac pt) {
        // Uses the controller's model and its selected objects at index 0 as the array for the
        // handle and anchor tests.
        return hitTestObjects(g, g.getModel(), g.getSelectedObjects(0), m1, m2, pt3, mulSelect, drawTable, drawTable2, drawTable3, pt);
    }

    public static ShapeState hitTestObjects(EditorController g, EditModel em, EditableObject[] ol, double m1,
            double m2, n pt3, boolean mulSelect, boolean drawTable, boolean drawTable2, ShapeState ht, ac pt) {
        // The model's current objects become the selection that hitTestSelection walks after the
        // array test.
        EditableObject[] selection = em.getCurrentObjects();
        return hitTestSelection(g, em, ol, m1, m2, pt3, mulSelect, drawTable, drawTable2, ht, pt, selection);
    }

    /**
     * 测试当前选择集的点击命中，命中码存储在命中测试状态中。
     * @param g         编辑器控制器
     * @param em        编辑模型
     * @param ol        命中测试目标对象数组（一般为当前选择）
     * @param m1        数据→视图X放大因子
     * @param m2        数据→视图Y放大因子
     * @param pt3       数据→视图原点
     * @param mulSelect 是否多个选中
     * @param drawTable 是否命中测试连接点
     * @param chkLink   是否命中测试选择集以外的链接对象
     * @param ht        命中测试状态
     * @param pt        点击点
     * @param selection 选择集
     * @return 命中测试状态
     */
    public static ShapeState hitTestSelection(EditorController g, EditModel em, EditableObject[] ol, double m1, double m2,
            n pt3, boolean mulSelect, boolean drawTable, boolean chkLink, ShapeState ht, ac pt, EditableObject[] selection) {
        // A null point returns the state untouched, lock flag included.
        if (pt == null)
            return ht;
        // The state is reset and its lock flag saved, so a miss can put the flag back as it was.
        ht.reset(pt);
        boolean lockFlag = ht.isLocked();
        ht.setLocked(false);
        ht = hitTestArray(g, ol, pt, m1, m2, pt3, mulSelect, drawTable, chkLink, ht);
        int hitId = ht.getIndex();

        // Any array hit other than -1 and 50 ends the search here; 50 is treated like a miss and
        // the selection walk continues.
        if ((hitId != -1 && hitId != 50) || hitId == 25) {
            return ht;
        }
        ArrayList<EditableObject> vl = null;
        int length = selection == null ? 0 : selection.length;
        if (length > 0) {
            // Objects that have a solid editor and type 1001 are dropped from the walk; if no
            // object is kept the array stays as passed, and an empty array becomes null.
            for (int i = 0; i < length; i++) {
                if (selection[i].getSolidEditor() == null
                        || selection[i].getObjectType() != 1001) {
                    if (vl == null) {
                        vl = new ArrayList<EditableObject>();
                    }
                    vl.add(selection[i]);
                }
            }
            if (vl != null) {
                selection = vl.toArray(new EditableObject[vl.size()]);
            }
        } else {
            selection = null;
        }
        if (selection != null) {
            n gp = LayoutHelper.toModelPoint(pt, m1, m2, pt3);
            // When OverlayPainter is enabled, objects attached to each visible selected object are
            // tested first, from last to first, and the first hit targets the attached object.
            if (OverlayPainter.isEnabled()) {
                for (int i = selection.length - 1; i >= 0; i--) {
                    if (selection[i].getHideState() == 0) {
                        int[] als = selection[i].getAttachedIds();
                        if (als != null) {
                            for (int j = als.length - 1; j >= 0; j--) {
                                EditableObject nv = selection[i].getAttachedObject(als[j]);
                                hitId = OverlayPainter.hitTest(selection[i], nv, g, pt, m1, m2,
                                        pt3, drawTable, chkLink);
                                if (hitId != -1) {
                                    ht.init(nv, hitId, pt);
                                    LayoutHelper.releasePoint(gp);
                                    return ht;
                                }
                            }
                        }
                    }
                }
            }

            ViewController mediator = g.getView();
            EditableObject editObject = mediator.getEditObject();
            // If the edited object sits in a container frame, cachedBounds takes its model bounds
            // and is then rebuilt around its centre, moved back by s and enlarged by 2s; s is
            // twice the tolerance over m1, so tolerance 10 at m1 2 gives 10.
            GroupShape2 canvasObj = CanvasLayout.findContainerFrame(editObject);
            boolean findCanvas = canvasObj != null;
            if (findCanvas) {
                cachedBounds.d(editObject.getModelBounds(false));
                n gp3 = editObject.getCenter(1.0, 1.0, null);
                double s = LayoutHelper.getTolerance(3) * 2 / m1;
                cachedBounds.b(gp3.a() - cachedBounds.c / 2 - s, gp3.b() - cachedBounds.d / 2 - s, cachedBounds.c + s * 2, cachedBounds.d + s * 2);
            }

            // p turns the view tolerance into data units; a tolerance of 10 at m1 2 gives 5.
            double p = LayoutHelper.getTolerance(3) / m1; // 点击容差
            // Walks from the last object to the first, so later objects win over earlier ones.
            for (int i = (selection.length - 1); i >= 0; i--) {
                if (selection[i].getHideState() == 0) {
                    if (selection[i].getObjectType() != 10
                            || selection[i].isDrawable()) {
                        // Marked objects are skipped when marks are hidden, except in app type 2.
                        if ((mediator.getAppType() == 2) || !g.isMarkHide()
                                || !LayoutHelper.isMarkObject(selection[i])) {

                            boolean chkPointForTable = true;
                            p.b fr = selection[i].getLayerBounds(1); // 全部可见层
                            // Except for top-level type 21 containers, the data point must lie
                            // inside the layer bounds widened by p: with a 100, c 50 and p 5, x
                            // must be between 95 and 160.
                            if (!(selection[i].getObjectType() == 21 && selection[i].getOwner() == null)) {
                                chkPointForTable = gp.a() > (fr.a - p) && gp.a() < (fr.a + fr.c + 2 * p) && gp.b() > (fr.b - p)
                                        && gp.b() < (fr.b + fr.d + 2 * p);
                            }
                            if (findCanvas || chkPointForTable) {
                                // The edited object's own container frame is skipped when the
                                // point is outside both its layer bounds and cachedBounds.
                                if (!(findCanvas && !chkPointForTable && canvasObj == selection[i] && !cachedBounds.contains(gp))) {
                                    boolean childHit = false;
                                    if (!selection[i].isChildHitTest()) {
                                        // Type 21 containers recurse over their own current
                                        // objects with no array tests; an inner hit marks the
                                        // container as listener, otherwise the container body is
                                        // tested and a hit is credited to the container.
                                        if (selection[i].getObjectType() == 21) {
                                            ObjectContainer canvas = (ObjectContainer) selection[i];
                                            ht = hitTestSelection(g, canvas, null, m1, m2, pt3, mulSelect, drawTable, chkLink,
                                                    ht, pt, canvas.getCurrentObjects());
                                            if (ht.getIndex() != -1) {
                                                ht.setListener(canvas);
                                                LayoutHelper.releasePoint(gp);
                                                return ht;
                                            }

                                            hitId = hitTestObject(g, selection[i], gp, pt, m1, m2, pt3, ht);
                                            if (hitId != -1) {
                                                ht.init(canvas, hitId, pt);
                                                LayoutHelper.releasePoint(gp);
                                                return ht;
                                            }
                                        } else
                                            hitId = hitTestObject(g, selection[i], gp, pt, m1, m2, pt3, ht);
                                    } else {
                                        // Child hit testing locks the state and tests children
                                        // from last to first, recording the first hit child as the
                                        // alt shape.
                                        ht.setLocked(true);
                                        EditableObject[] cl = selection[i].getChildren();
                                        boolean hitParent = selection[i].isSelected()
                                                && g.getFormatPainterMode() != 0;
                                        // 当前是从前往后计算的，所以如果点击时，必须是后面的在前。
                                        for (int ii = cl.length - 1; ii >= 0; ii--) {
                                            if (mediator.getAppType() == 2
                                                    || !g.isMarkHide()
                                                    || !LayoutHelper.isMarkObject(cl[ii])) {

                                                hitId = hitTestObject(g, cl[ii], gp, pt, m1, m2, pt3, ht);
                                                // With the parent selected and a format painter mode
                                                // active, the child itself becomes the target, and
                                                // childHit keeps the parent from overwriting it
                                                // below.
                                                if (hitId != -1 && hitParent) {
                                                    ht.init(cl[ii], hitId, pt);
                                                    childHit = true;
                                                }

                                                if (hitId != -1) {
                                                    ht.setAltShape(cl[ii]);
                                                    break;
                                                }
                                            }
                                        }
                                        // A table-hosted parent whose children all missed can
                                        // still take 12 from its frame shape.
                                        if ((hitId == -1) && (selection[i].getHostType() == 1
                                                && selection[i].getLayoutType() == 6)) {
                                            if (selection[i].getFrameShape().contains(gp)) {
                                                hitId = 12;
                                                ht.init(selection[i], hitId, pt);
                                            }
                                        }
                                    }

                                    // The first object with a hit becomes the target and the walk
                                    // ends.
                                    if (hitId != -1 && !childHit) {
                                        ht.init(selection[i], hitId, pt);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            LayoutHelper.releasePoint(gp);
        }
        if (hitId == -1) {
            // 未命中时恢复锁定状态
            ht.setLocked(lockFlag);
        }

        return ht;
    }

    /**
     * 测试给定对象数组的点击命中。
     * @param g         编辑器控制器
     * @param ol        命中测试目标对象数组（一般为当前选择）
     * @param pt        点击点
     * @param m1        数据→视图X放大因子
     * @param m2        数据→视图Y放大因子
     * @param pt3       数据→视图原点
     * @param mulSelect 是否多个选中
     * @param drawTable 是否命中测试连接点
     * @param chkLink   是否命中测试选择集以外的链接对象
     * @param ht        命中测试状态
     * @return 命中测试状态
     */
    private static ShapeState hitTestArray(EditorController g, EditableObject[] ol, ac pt, double m1, double m2,
            n pt3, boolean mulSelect, boolean drawTable, boolean chkLink, ShapeState ht) {
        // In the locked mode only selectable objects count and only a lone one can hit: its mapped
        // model bounds holding the point give 25. The method returns here whether or not anything
        // hit.
        if (ShapeUtils2.isLocked()) {
            ol = ShapeUtils.filterSelectable(ol);
            if (ol != null) {
                if (ol.length == 1) {
                    if (ol[0].getObjectType() == 21) {
                        // A lone type 21 container is replaced by its selectable children when any
                        // remain, and the first child is then the one tested.
                        EditableObject[] objs = ShapeUtils.filterSelectable(((ObjectContainer) ol[0]).getObjects());
                        if (objs != null)
                            ol = objs;
                    }
                    if (ol[0].toViewShape((ag) ol[0].getModelBounds(false)).contains(LayoutHelper.toModelPoint(pt, m1, m2, pt3)))
                        ht.init(ol[0], 25, pt);
                }
            }
            return ht;
        }

        if (ol != null) {

            // Anchor hits (26) found while drawing with absorb mode take precedence over every
            // later test.
            ht = hitTestGroup(ol, pt, m1, m2, pt3, ht, g.getView() != null && g.getView().isDrawAbsorb());

            if (ht.getIndex() == 26) {
                return ht;
            }

            //  批注内有效区域
            ObjectContainer canvas = CanvasLayout.findOwningCanvas(ol[0]);
            // Objects embedded in a fixed comment canvas get no handle, connection or outline
            // tests.
            if (canvas != null && canvas.isComment() && canvas.isFixed() && // choice: the canvas's own comment flag (ShapeObject.isComment/setComment)
                    ol[0].getEmbedState() != 0) {
                return ht;
            }

            // A lone type 21 container is tested through its objects first, and a hit records it
            // as listener.
            if (ol.length == 1 && ol[0].getObjectType() == 21) {

                ht = hitTestArray(g, ((ObjectContainer) ol[0]).getObjects(), pt, m1, m2, pt3, mulSelect, drawTable, chkLink,
                        ht);
                if (ht.getIndex() != -1) {
                    ht.setListener((ObjectContainer) ol[0]);
                    return ht;
                }
            }

            int hitTest;
            boolean intableDraw;
            // Several objects, a group, or multi-select on an object with connection points skip
            // the single-object handle tests.
            if ((ol.length != 1 || ol[0].isGroup()) || (mulSelect && LayoutHelper.hasConnectionPoints(ol[0], g.getView()))) {
                hitTest = -1;
                intableDraw = false;
            } else {
                // For type 3 objects with a chart editor, a selection-handle hit is returned only
                // when the chart's selected item is not -2, and an editing chart takes 13 from its
                // frame; intableDraw then turns off the generic handle test in the loop.
                if (ol[0].getObjectType() == 3) {
                    hitTest = LayoutHelper.hitTestSelectionHandles(g.getView(), ol[0], pt, m1, m2, pt3, true);
                    if (hitTest != -1) {
                        if (ol[0].getSolidEditor() instanceof ChartElement) {
                            ChartElement chart = (ChartElement) ol[0].getSolidEditor();
                            if (chart != null && chart.getDrawView().getSelectItem() != -2) {
                                ht.init(ol[0], hitTest, pt);
                                return ht;
                            }
                        }
                    }
                    // 图表处于编辑状态时，单击在边框区域内，返回框体命中
                    if (ol[0].getSolidEditor() instanceof ChartElement) {
                        ChartElement chart = (ChartElement) ol[0].getSolidEditor();
                        if (chart != null && chart.isEditing()) {
                            ag shape = ShapeUtils2.transformShape(ol[0].getFrameShape(), m1, m2, pt3);
                            if (shape.contains(pt)) {
                                ht.init(ol[0], 13, pt);
                                return ht;
                            }

                        }
                    }
                    intableDraw = true;
                } else {
                    intableDraw = false;
                    hitTest = -1;
                }
                // Line-edit mode tests path control points; otherwise adjust handles are scanned
                // from last to first, so the lowest matching index sets the code: handles 0 and 2
                // both hit give (0 + 1) * 100 = 100.
                if (g.getView().isLineEdit()) {
                    hitTest = hitTestPath(g.getView(), ol[0], m1, m2, pt3, pt, drawTable, chkLink);
                    if (hitTest != -1) {
                        ht.init(ol[0], hitTest, pt);
                        return ht;
                    }
                } else if (LayoutHelper.hasAdjustHandles(ol[0])) {
                    ag[] shs = LayoutHelper.getAdjustHandleShapes(ol[0], m1, m2, pt3, LayoutHelper
                            .getTolerance(3));
                    if (shs != null) {
                        for (int i = shs.length - 1; i >= 0; i--)
                            if (shs[i].contains(pt))
                                hitTest = (i + 1) * 100;
                        if (hitTest != -1) {
                            ht.init(ol[0], hitTest, pt);
                            return ht;
                        }
                    }
                }
            }

            n pt4 = pt3;
            // App type 1 with a single object uses a page point from ContentTypeUtil as the origin
            // when the mouse is in the editor, the view type is neither 1 nor 2 and the object's
            // position content type is not 5.
            if (g.getView().getAppType() == 1 && ol.length == 1) {
                STWord word = g.getWord();
                int type = word.getViewType();
                if (g.isMouseInEditor() && type != 1 && type != 2
                        && ContentTypeUtil.getContentType(TableHelper.getPositionOfObject(word.getDocument(), ol[0])) != 5) {
                    pt4 = (n) pt3.clone();
                    pt4 = ContentTypeUtil.getManager().getPagePointForGraphics(word, pt);
                }
            }
            p vr0 = g.getViewPortSize();
            for (int i = 0; i < ol.length; i++) { //所有选中对象多次测试命中
                // Objects that are not hit-testable are skipped before any bounds work.
                if (!ol[i].isHitTestable()) continue;

                ag so = ShapeUtils2.transformShape(ol[i].getLayerBounds(1), m1, m2, pt4);

                if (so == null) continue;

                // Zero c or d values are raised to 1 so flat bounds still pass the viewport
                // intersection test.
                ae rt = so.getBounds();
                if (rt.c == 0)
                    rt.c = 1;
                if (rt.d == 0)
                    rt.d = 1;
                if ((ol[i].getObjectType() == 10) && !ol[i].isDrawable()) continue;
                // Objects whose bounds neither intersect nor lie inside the viewport are skipped;
                // a null viewport skips nothing.
                if ((vr0 != null) && !vr0.intersects(rt) && !vr0.contains(rt)) continue; // choice: a(rt) read as contains

                if (mulSelect) { //鼠标选择框分支
                    // Multi-select tests every connect point on objects that have them, and
                    // selection handles on the rest.
                    if (LayoutHelper.hasConnectionPoints(ol[i], g.getView())) {
                        hitTest = hitTestPoint(g.getView(), ol[i], pt, m1, m2, pt4, true);
                    } else {
                        int hitTest0 = LayoutHelper.hitTestHandles(g.getView(), ol[i], pt, m1, m2, pt4);
                        if (hitTest0 != -1)
                            hitTest = hitTest0;
                    }
                } else if (g.getView().isLineEdit() && ShapeUtils2.isSimpleType(ol[i].getShapeType())) {

                } else {
                    // Outside line edit, a connection point hit comes first, then handles unless a
                    // chart set intableDraw; line-edit simple shapes skip both.
                    if (LayoutHelper.hasConnectionPoints(ol[i], g.getView())) {
                        hitTest = hitTestPoint(g.getView(), ol[i], pt, m1, m2, pt4, false);
                    }
                    if (hitTest == -1 && !intableDraw) {
                        int hitTest0 = LayoutHelper.hitTestHandles(g.getView(), ol[i], pt, m1, m2, pt4);
                        if (hitTest0 != -1)
                            hitTest = hitTest0;
                    }
                }
                // 按图形轮廓判定命中
                if (hitTest == -1
                        && (ShapeUtils.isSimpleShape(ol[i]) && ol[i].getSolidEditor() != null
                        || ol[i].getObjectType() == 27 || ol[i].getObjectType() == 21)) {
                    // Fallback outline test for simple shapes with an editor and for types 27 and
                    // 21: the outline is widened by the bullet size from the line attributes, and
                    // a hit returns 14.
                    ag gp = LayoutHelper.getOutline(ol[i], m1, m2, pt4, true);
                    float bulSize = BulletAttrs.getBulletSize(ol[i].getAttributes(), ol[i].getLineAttrType(), ol[i].getLineAttrIndex());
                    if (CurveUtil.expandShape(gp, bulSize).contains(pt)) {
                        hitTest = 14;
                    }
                }

                if (hitTest != -1) {

                    ht.init(ol[i], hitTest, pt);
                    return ht;
                }
            }

        }

        return ht;
    }

    /**
     * 测试对象数组（含组合内对象）的吸附锚点命中。
     * @param ol  命中测试目标对象数组
     * @param pt  点击点
     * @param m1  数据→视图X放大因子
     * @param m2  数据→视图Y放大因子
     * @param pt3 数据→视图原点
     * @param ht  命中测试状态
     * @param isdrawAbsortb 是否处于吸附绘制状态
     * @return 命中测试状态
     */
    private static ShapeState hitTestGroup(EditableObject[] ol, ac pt, double m1, double m2, n pt3,
            ShapeState ht, boolean isdrawAbsortb) {
        // Recurses into group members with the same state; a 26 at this level returns at once,
        // while a hit inside a member stays in ht for the caller to read. Objects in cell text are
        // never anchor-tested.
        if (ol == null)
            return ht;
        EditableObject o;
        int length = ol.length;
        for (int i = 0; i < length; i++) {
            o = ol[i];

            if (isdrawAbsortb && !o.isInCellText() && o.hasAnchorPoints()) {
                i ip = AnchorTool.buildHandlePathFromPoints(o.getAnchorPoints(), m1, m2, pt3);
                if (ip != null && ip.contains(pt)) {
                    ht.init(o, 26, pt);
                    return ht;
                }
            }

            if (o.isGroup()) {
                EditableObject[] subObj = o.getMembers();
                if (subObj == null)
                    continue;
                ht = hitTestGroup(subObj, pt, m1, m2, pt3, ht, isdrawAbsortb);
            }

        }

        return ht;
    }

    /**
     * 创建新对象。
     * @param state            文档记录
     * @param types            对象属性数组
     * @param shape            图形数据
     * @param isService        是否按服务方式创建
     * @param mediator         视图控制器
     * @param auto_hybrid_type 类型数组，0 位为默认对象类型
     * @return 创建的对象
     */
    public static EditableObject createObject(DoorsRecord state, int[] types, ShapeModel shape, boolean isService, ViewController mediator, int[] auto_hybrid_type) {
        // The default type comes from index 0; service creation switches to 20 in hybrid mode, and
        // non-service creation uses 8.
        int type = auto_hybrid_type[0];
        if (isService) {
            if (ColorHelper.isHybridMode()) {
                type = 20;
            }
        } else {
            type = 8;
        }

        ShapeObject target = new ShapeObject(state, type, shape, types);

        // Type 7 objects and checked graphic types get a TextObject built by reflection from its
        // class name, with the document and view component, only when the shape has no editor yet;
        // renaming that class breaks this lookup at run time.
        if ((target.getObjectType() == 7
                || ShapeHelper.isGraphicTypeChecked(target.getShapeType(), true, false))
                && target.getSolidEditor() == null) { //没有文本编辑器才新建
            Object object = ReflectionHelper.createInstanceWithArgs("app.wp.control.TextObject", new Object[]{target.getDocument(), mediator.getComponent()});
            target.setTextObject((TextObject) object);
        }

        return target;
    }

    /**
     * 在当前对象中查找位于点击位置的对象，找不到或不允许连接时返回 null。
     * @param em             编辑模型
     * @param mediator       视图控制器
     * @param mx             X放大系数
     * @param my             Y放大系数
     * @param start          起始偏移坐标
     * @param loc            点击坐标
     * @param except_object  连线另一端的对象
     * @param except_cnl     正在编辑的连接线
     * @param hyperLink      为 true 时检测连接线终点，否则检测起点
     * @return 命中对象或null
     */
    public static final EditableObject findObjectAt(EditModel em, ViewController mediator, double mx, double my,
            n start, n loc, EditableObject except_object, ElbowConnector except_cnl, boolean hyperLink) {

        EditableObject[] ol = em.getCurrentObjects();
        EditableObject result = null;
        if (ol != null) {
            // gp is the click in data coordinates and is released once both loops finish.
            n gp = LayoutHelper.toModelPoint(loc, mx, my, start);
            // Any chart in editing state blocks the search entirely, before any hit test runs.
            for (int i = ol.length - 1; i >= 0; --i) {
                if (ol[i].getObjectType() == 3 && (ol[i].getSolidEditor() instanceof ChartElement)) {
                    ChartElement chart = (ChartElement) ol[i].getSolidEditor();
                    if (chart != null && chart.isEditing()) {
                        return null;
                    }
                }
            }

            boolean found = false;
            // Walks from last to first; the first hit sets found, and i = -1 below ends the loop.
            for (int i = ol.length - 1; i >= 0; i--) {// 检测所有可选的图形对象
                if (!found && isSelectable(ol[i])) {
                    if (hitTestCurve(ol[i], loc, mx, my, start)) {
                        result = ol[i];
                        found = true;
                    }
                }
                if (!found) {
                    if (!ol[i].isGroup()) {
                        if (isSelectable(ol[i])) {
                            ShapeModel cnl = ol[i].getShapeData();
                            i renderer = cnl.getCachedRender();
                            i bs = cnl.getBaseShape();
                            // The cached render is reset from the base shape before it is mapped
                            // into view space.
                            if (bs != null) {
                                renderer.a(bs, false); //按计算值重置当前渲染
                            }
                            ag t1 = ol[i].toViewShape(renderer);
                            ag t2 = t1.getBounds();
                            // Zero-width bounds: the x values must match after truncation to int,
                            // so 100.7 and 100.2 both give 100, and y must lie strictly between
                            // the values from n() and l().
                            if (t2.getBounds2D().d() == 0) //垂直单线点检测
                            {
                                if ((int) gp.a() == (int) t2.getBounds().a() && gp.b() < t2.getBounds().n() && gp.b() > t2.getBounds().l())
                                {
                                    result = ol[i];
                                    found = true;
                                }
                            }
                            else if (t2.getBounds2D().c() == 0)  //水平单线点击检测
                            {
                                // Zero-height bounds mirror this, comparing truncated y values and
                                // requiring x strictly between the values from m() and k().
                                if ((int) gp.b() == (int) t2.getBounds().b() && gp.a() < t2.getBounds().m() && gp.a() > t2.getBounds().k())
                                {
                                    result = ol[i];
                                    found = true;
                                }
                            }
                            else if (t2.contains(gp)) {
                                    result = ol[i];
                                    found = true;
                            }

                            if (!found) {// 按轮廓命中测试
                                // The stroke test runs on t1 itself rather than on its bounds,
                                // catching clicks on the outline.
                                if (LayoutHelper.hitStroke.a(t1).contains(gp)) {
                                    result = ol[i];
                                    found = true;
                                }
                            }
                        }
                    }
                    else
                    {
                     // Group children are tested from last to first with the same curve,
                     // flat-bounds and bounds checks on each child's outline bounds; j = -1 stops
                     // at the first hit.
                     EditableObject[] vl = ol[i].getChildren();
                      if (vl != null) {
                          // 检测组中的子对象
                          for (int j = vl.length - 1; j >= 0; j--) {
                              if (isSelectable(vl[j])) {
                                  if (hitTestCurve(vl[j], loc, mx, my, start)) {
                                      result = vl[j];
                                      found = true;
                                      j = -1;
                                  } else {
                                      p rt = vl[j].getOutlineShape().getBounds2D();
                                      if (rt.d() == 0) //垂直单线点检测
                                      {
                                          if ((int) gp.a() == (int) rt.a() && gp.b() < rt.n() && gp.b() > rt.l())
                                          {
                                              result = vl[j];
                                              found = true;
                                              j = -1;
                                          }
                                      }
                                      else if (rt.c() == 0)  //水平单线点检测
                                      {
                                          if ((int) gp.b() == (int) rt.b() && gp.a() < rt.m() && gp.a() > rt.k())
                                          {
                                              result = vl[j];
                                              found = true;
                                              j = -1;
                                          }
                                      }
                                      else
                                      {
                                          if (rt.contains(gp)) {
                                              result = vl[j];
                                              found = true;
                                              j = -1;
                                          }
                                      }
                                  }
                              }
                          }
                      }
                    }
                }
                if (found)
                    i = -1;
            }
            LayoutHelper.releasePoint(gp);
        }
        // Even a hit is dropped when isHitAllowed refuses it for the connector being edited.
        if (!isHitAllowed(mediator, except_object, except_cnl, result, hyperLink))
            result = null;
        return result;
    }

    /**
     * 收集一组图形的边框形状，放入一个数组列表中。组合图形收集其子对象的边框。
     * @param mediator 视图控制器
     * @param rl       存储边框形状的数组列表
     * @param o        待收集边框的图形
     * @param mx       X放大系数
     * @param my       Y放大系数
     * @param start    起始偏移坐标
     */
    public static final void collectBounds(ViewController mediator, ArrayList<ag> rl, EditableObject o, double mx,
            double my, n start) {

        // Type 27 objects are never descended into; a type 21 group flagged by isDirty2
        // contributes only its own outline.
        EditableObject[] children = o.getObjectType() != 27 ? o.getChildren() : null;

        if (children == null || (o.getObjectType() == 21 && ((GroupShape) o).isDirty2())) {
            rl.add(ShapeUtils2.transformShapeAdjusted(o.getOutline(), mx, my, start, o.getTextRotation() == 0));
        } else {
            for (int i = children.length - 1; i >= 0; i--) {
                // Type 26 children and, when marks are hidden, marked children are left out;
                // children are added in reverse order, and the last argument is true for unrotated
                // ones.
                if (children[i].getObjectType() != 26 &&
                        ((!LayoutHelper.isMarkObject(children[i]) || !mediator.getMediator().isMarkHide()))) {
                    // Group children are suspended only while their outline is read and released
                    // right after.
                    boolean suspended = children[i].isGroup();
                    if (suspended)
                        ((GroupShape) children[i]).setSuspended(true);
                    rl.add(ShapeUtils2.transformShapeAdjusted(children[i].getOutline(), mx, my, start, children[i].getRotationAngle() == 0));
                    if (suspended)
                        ((GroupShape) children[i]).setSuspended(false);
                }

            }
        }

    }

    /**
     * 更新对象连接信息。
     * @param ol   发生移动或改变大小的对象数组
     * @param type 为 0 时重新连接嵌入型连接线的两端
     */
    public static void updateConnectors(EditableObject[] ol, int type) {
        EditableObject o;
        ConnectorShape cnl;
        n lt;
        float px, py;
        ElbowConnector tCnl;
        EditableObject s, e;

        // Objects embedded in a fixed canvas leave their connectors as they are.
        boolean inTextbox = ol != null && ol[0].getEmbedState() != 0;
        if (inTextbox) {
            ObjectContainer positionContainer = CanvasLayout.findOwningCanvas(ol[0]);
            if (positionContainer != null) {
                if (positionContainer.isFixed())
                    return;
            }
        }

        for (int i = 0; i < ol.length; i++) {
            o = ol[i];
            // Auto shapes are handled as connectors here: their shape data is cast to
            // ElbowConnector and their ends checked against the selection.
            if (ShapeHelper.isAutoShape(o.getShapeType())) {
                tCnl = (ElbowConnector) o.getShapeData();
                s = tCnl.getStart();
                e = tCnl.getEnd();

                EditableObject start;
                // An end's container frame stands in for it when one exists, so a selected frame
                // keeps the link.
                if (s == null || (start = CanvasLayout.findContainerFrame(s)) == null)
                    start = s;
                EditableObject end;
                if (e == null || (end = CanvasLayout.findContainerFrame(e)) == null)
                    end = e;

                if (ShapeHelper.isEmbedType(o.getShapeType())) {
                    // Embedded connectors change only for type 0: an end is cut when neither it
                    // nor its frame is selected, then the connector relinks to itself.
                    if (type == 0) { // 重新连接
                        if (s == null || !s.isSelected() && !start.isSelected())
                            tCnl.setStart(o, null);
                        if (e == null || !e.isSelected() && !end.isSelected())
                            tCnl.setEnd(o, null);
                        tCnl.relinkShape(o, o);
                    }
                } else if ((s == null || !s.isSelected() && !start.isSelected())
                        && (e == null || !e.isSelected() && !end.isSelected())) {
                    // Other connectors are cut at both ends only when neither end is selected;
                    // with either end moving too they stay linked.
                    tCnl.setStart(o, null);
                    tCnl.setEnd(o, null);
                }
            } else {
                // For any other shape, each connector that references it is relinked to the moved
                // object, keeping its prior location through px and py, then marked modified and
                // unhidden; connectors with a type 22 ancestor are skipped.
                final Enumeration references1 = o.getReferences();
                // 使参照该对象的所有连接线重新连接
                if (references1 != null) {
                    while (references1.hasMoreElements()) {
                        EditableObject ref = (EditableObject) references1.nextElement();
                        cnl = (ConnectorShape) (ref.getShapeData());
                        if (ShapeUtils2.hasAncestorOfType22(ref)) {
                            continue;
                        }
                        lt = cnl.getLocation();
                        px = (float) lt.a();
                        py = (float) lt.b();
                        cnl.relinkShape(ref, ol[i]);
                        ref.applyConnector(cnl, px, py);
                        ref.setModified(true);
                        if (ref.getHideState() != 0) {
                            ref.setHideState(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 按目标矩形重设对象几何结构。
     * @param ol   待修改的对象数组
     * @param rt   目标矩形坐标
     * @param v    为 false 时单个对象按原宽高比调整
     */
    public static void transformObjects(EditableObject[] ol, p rt, boolean v) {
        int length = ol.length;
        // Empty input does nothing; otherwise each object enters change mode, groups refresh
        // bounds and layout type 5 is set before the union bounds are taken.
        if (length == 0)
            return;
        for (int i = 0; i < length; i++) {
            ol[i].beginChange();

            if (ol[i].isGroup())
                ((GroupShape) ol[i]).refreshBounds(true);
            ol[i].setLayoutType((byte) 5);

        }

        // rt1 is the union of all objects' bounds, applied to the set through Layout2 before the
        // mapping onto rt.
        p rt1 = ShapeUtils2.unionBounds(ol);
        Layout2.getInstance().setBounds(rt1.a(), rt1.b(), rt1.d(), rt1.c(), ol);

        // A target with both d and c below 1 keeps the union's size at rt's origin and uses
        // transform mode 0.
        if (rt.d() < 1 && rt.c() < 1) {
            rt.b(rt.a(), rt.b(), rt1.d(), rt1.c());
            // 按原始尺寸显示并固定在对应位置
            Layout2.getInstance().transform(null, rt1, rt, ol, 0, v == false);
        } else {
            // 缩放比
            if (v == false && length == 1 && ol[0].getResizeMode() == 1) {

                // 保持图形自身宽高比，宽高最小按1计
                double sx = 1, sy = 1;
                // sx and sy take the union's values pushed to at least 1 in magnitude with their
                // sign: 0.5 gives 1, 0 and -0.5 give -1, 200 stays 200.
                sx = rt1.d() > 0 ? (rt1.d() >= 1 ? rt1.d() : sx) : (rt1.d() <= -1 ? rt1.d() : -sx);
                sy = rt1.c() > 0 ? (rt1.c() >= 1 ? rt1.c() : sy) : (rt1.c() <= -1 ? rt1.c() : -sy);
                double ratio = Math.abs(sx / sy);
                // The side that overshoots the ratio is cut: union d 200 and c 100 give ratio 2; a
                // target with d 300 and c 100 exceeds 100 * 2, so rt.a receives 200 and 100.
                if (Math.abs(rt.d()) > Math.abs(rt.c()) * ratio) {
                    rt.a(rt.a(), rt.b(), rt.c() * ratio, rt.c());
                } else {
                    rt.a(rt.a(), rt.b(), rt.d(), rt.d() / ratio);
                }
            }
            // Mode 2 maps rt1 onto rt; the last argument is true when v is false.
            Layout2.getInstance().transform(null, rt1, rt, ol, 2, v == false);
        }
        // Afterwards each object has its controller cleared and its changing flag turned off, and
        // groups refresh bounds again.
        for (int i = 0; i < length; i++) {
            ol[i].setController((EditorController) null);
            ol[i].setChanging(false);
            if (ol[i].isGroup())
                ((GroupShape) ol[i]).refreshBounds(false);
        }
    }

    /**
     * 拷贝粘贴图形后，重新建立连接线与图形之间的链接。
     * @param ol  原图形数组
     * @param ol2 图形副本数组，与ol大小相同
     */
    public static void remapLinks(EditableObject[] ol, EditableObject[] ol2) {
        // Null arrays or a length mismatch do nothing, since copies are found by matching index.
        if ((ol == null) || (ol2 == null) || (ol.length != ol2.length))
            return;

        EditableObject o;
        HashSet<EditableObject> tl = null;

        for (int i = 0; i < ol.length; i++) {
            final Enumeration references = ol[i].getReferences();
            if (references != null) {
                while (references.hasMoreElements()) {
                    o = (EditableObject) references.nextElement();
                    // Connectors inside a container frame are left out; the HashSet keeps a
                    // connector once even when it references two copied shapes.
                    if (CanvasLayout.findContainerFrame(o) != null)
                        continue;

                    if (tl == null)
                        tl = new HashSet<EditableObject>();
                    tl.add(o);
                }
            }

        }
        if (tl != null) { // 建立起点与终点链接
            ConnectorShape cnl;
            int index;
            for (EditableObject ref : tl) {
                cnl = (ConnectorShape) ref.getShapeData();
                if (cnl != null) {
                    // Ends are matched by identity: a connector whose renderer is ol[1] and editor
                    // renderer ol[3] moves to ol2[1] and ol2[3]; ends outside ol stay as they are.
                    index = indexOfObject(cnl.getRenderer(), ol);
                    if (index >= 0) {
                        cnl.setStartShapeAndUpdate(ref, ol2[index], false);
                    }
                    index = indexOfObject(cnl.getEditorRenderer(), ol);
                    if (index >= 0) {
                        cnl.setEndShapeAndUpdate(ref, ol2[index], false);
                    }
                }
            }
        }

    }

    private static final boolean isSelectable(EditableObject o) {
        // Null, hidden, special, placeholder and type 10, 20, 21, 25, 26 and 30 objects cannot be
        // picked by findObjectAt.
        if (o == null || o.getHideState() != 0)
            return false;
        int type = o.getObjectType();
        if (type == 10 || ShapeUtils2.isSpecialType(o.getShapeType(), true)
                || type == 21 || type == 20 || type == 25 || type == 26
                || o.isPlaceholder() || type == 30) {
            return false;
        }
        return true;
    }

    /**
     * 在视图坐标系中判断形状是否包含被观察坐标。
     * @param o     原始对象
     * @param shape 被测试的形状
     * @param vix   被测试点x坐标
     * @param viy   被测试点y坐标
     * @param m1    数据→视图的 X 放大因子
     * @param m2    数据→视图的 Y 放大因子
     * @param pt3   数据→视图的原点
     * @return 如果形状包含指定的坐标，则返回 true
     */
    public static boolean containsPoint(EditableObject o, ag shape, float vix, float viy, double m1, double m2, n pt3) {
        // Tests with the bullet-size stroke width switched on.
        return containsPointExact(o, shape, vix, viy, m1, m2, pt3, true);
    }

    public static boolean containsPointExact(EditableObject o, ag shape, float vix, float viy, double m1, double m2, n pt3, boolean needSymbol) {
        if (shape == null) return false;
        float ix, iy;
        // Converts the view point to data units by removing pt3 and dividing by m1 and m2: vix
        // 250, pt3 x 50 and m1 2 give 100.
        ix = (float) ((vix - ((pt3 != null) ? pt3.a() : 0)) / m1);
        iy = (float) ((viy - ((pt3 != null) ? pt3.b() : 0)) / m2);
        p.b rt = o.getLayerBounds(1);
        double v = 15 / m1;
        // A point outside the layer bounds widened by 15 / m1 returns false early; a zero product
        // of d and c skips that early exit.
        if (rt.d() * rt.c() != 0 && (ix <= rt.a - v || ix >= (rt.a + rt.c) + 2 * v || iy <= rt.b - v || iy >= (rt.b + rt.d) + 2 * v)) //判断点击检测范围大小
            return false;

        double bsPoint = 0;
        // needSymbol widens the stroke by the line's bullet size times 4/3 and m1; bullet 3 at m1
        // 2 gives 8, raised to the floor of 30, so 30 / m1 = 15 reaches getSymbol.
        if (needSymbol) {
            bsPoint = BulletAttrs.getBulletSize(o.getAttributes(), o.getLineAttrType(), o.getLineAttrIndex()) * 4.0F / 3.0F * m1;
        }
        // 非表格对象的检测宽度至少为30
        if ((bsPoint < 30) && !(o.getHostType() == 1 && o.getLayoutType() == 6))
            bsPoint = 30;
        // The stroke from getSymbol uses the shape's join style, is combined with shape through a,
        // and is tested against the data point.
        return ShapeFactory.getSymbol(0, (float) (bsPoint / m1), o.getShapeData().getJoinStyle()).a(shape).contains(ix, iy);
    }

    private static boolean hitTestCurve(EditableObject o, n loc, double m1, double m2,
                                        n start) {
        boolean found = false;
        // Non-curves return false without converting the point; curves test the data point against
        // the layout cache and release it.
        if (CurveUtil.isCurve(o)) {
            n gp = LayoutHelper.toModelPoint(loc, m1, m2, start);
            if (((ShapeObject) o).getLayoutCache().hitTest(gp)) {
                found = true;
            }
            LayoutHelper.releasePoint(gp);
        }
        return found;
    }


    private static final boolean isHitAllowed(ViewController mediator, EditableObject except_object,
            ElbowConnector except_cnl, EditableObject result, boolean hyperLink) { // 当前结果可以接受则返回真
        boolean goon = false;
        // With no connector being edited, a null result passes and only layout type 6 results in
        // app type 1 are refused.
        if (except_cnl == null) {
            return result == null || !(mediator.getAppType() == 1 && result.getLayoutType() == 6);
        }
        EditableObject cnl;
        // hyperLink picks which existing end of the edited connector the result is compared with.
        if (hyperLink) {
            cnl = except_cnl.getEnd();
        } else {
            cnl = except_cnl.getStart();
        }
        // In app type 1, a result without an owner must not have layout type 6 and must share
        // content type with the chosen end's position.
        if (result != null && result.getOwner() == null && mediator.getAppType() == 1) {
            Document2 document = ((STWord) mediator.getComponent()).getDocument();
            if (result.getLayoutType() == 6) {
                return false;
            }
            // 两端对象须位于同类文本区域
            if (cnl != null && ContentTypeUtil.getContentType(document.getPosition(result.getPositionID()))
                    != ContentTypeUtil.getContentType(document.getPosition(cnl.getPositionID()))) {
                return false;
            }
        }
        // Both ends must have the same owning canvas, and goon stays false so a mismatch is
        // refused; with no existing end, except_object's canvas is compared instead, and with
        // nothing to compare the result passes.
        if (cnl != null && result != null) {
            return CanvasLayout.findOwningCanvas(cnl) == CanvasLayout.findOwningCanvas(result) ? true : goon;
        }
        if (cnl == null && result != null && except_object != null) {
            return CanvasLayout.findOwningCanvas(except_object) == CanvasLayout.findOwningCanvas(result) ? true : goon;
        }
        return true;
    }

    /**
     * 从一个图形对象数组中删除图表对象及特殊类型的对象。
     */
    public static EditableObject[] removeEditing(EditableObject[] ol) {
        // Two passes: count the charts and special shapes, then copy the rest in order; the result
        // can be an empty array but not null.
        int er = 0;
        int l = ol.length;
        for (int i = 0; i < l; i++) {
            if ((ol[i].getSolidEditor() instanceof ChartElement) || ShapeUtils2.isSpecialType(ol[i].getShapeType(), false)) {
                er++;
            }
        }
        EditableObject[] ol2 = new EditableObject[ol.length - er];
        for (int i = 0, j = 0; i < l; i++) {
            if ((ol[i].getSolidEditor() instanceof ChartElement) || ShapeUtils2.isSpecialType(ol[i].getShapeType(), false)) {
            } else {
                ol2[j] = ol[i];
                j++;
            }
        }
        return ol2;
    }

    /**
     * 在视图坐标系中判断对象的形状是否包含被观察坐标。
     * @param o   图形对象
     * @param vix x坐标
     * @param viy y坐标
     * @return 如果形状包含指定的坐标，则返回 true
     */
    public static boolean hitTestRect(EditableObject o, float vix, float viy, double m1, double m2, n pt3) {
        return containsPoint(o, o.getOutlineShape(), vix, viy, m1, m2, pt3);
    }

    /**
     * 从一个图形对象数组中删除特殊类型的对象，全部删除时返回 null。
     */
    public static EditableObject[] removeLocked(EditableObject[] ol) {
        // Returns the same array when nothing is special, a new shorter array otherwise, and null
        // when every object is special.
        int er = 0;
        int l = ol.length;
        for (int i = 0; i < l; i++) {
            if ((ShapeUtils2.isSpecialType(ol[i].getShapeType(), false))) {
                er++;
            }
        }
        EditableObject[] ol2 = null;
        if (er > 0) {
            if (ol.length - er <= 0)
                return null;
            ol2 = new EditableObject[ol.length - er];
            for (int i = 0, j = 0; i < l; i++) {
                if ((ShapeUtils2.isSpecialType(ol[i].getShapeType(), false))) {
                } else {
                    ol2[j] = ol[i];
                    j++;
                }
            }
        } else {
            ol2 = ol;
        }

        return ol2;
    }
    /**
     * 选择所需类型的图形对象，没有时返回 null。
     */
    public static EditableObject[] selectByType(EditableObject[] ol) {
        // Keeps only auto-shape objects in their order, counting first to size the array; none
        // found gives null.
        int er = 0;
        int l = ol.length;
        EditableObject[] ol2 = null;
        for (int i = 0; i < l; i++) {
            if (ShapeHelper.isAutoShape(ol[i].getShapeType())) {
                er++;
            }
        }
        if (er > 0) {
            ol2 = new EditableObject[er];
            for (int i = 0, j = 0; i < l; i++) {
                if (ShapeHelper.isAutoShape(ol[i].getShapeType())) {
                    ol2[j] = ol[i];
                    j++;
                }
            }
        }
        return ol2;
    }

}
