/*
 * Static helpers for the word-processor shape layer: they find shapes stored in a document's aux
 * sheet, move text offsets across the '\b' marks that anchor shapes, hit-test and measure shapes
 * on pages, paint them and remove watermarks. Many lookups read the int array of shape columns at
 * aux row 77, column 1, and use only as many entries as the Integer count at row 78, column 1
 * gives (0 when absent). Each column then fetches a ShapeObject from row 49; text boxes are also
 * read from rows 65 and 62, and text objects from row 48. A shape's text offset comes from
 * doc.getPosition of its position ID or from TableHelper.getPositionOfObject. The static page and
 * viewLocation fields are scratch state shared by several page-geometry methods, so each such call
 * overwrites what the previous one returned. The painting helpers save the graphics paint, stroke,
 * color and hints before drawing and restore them afterwards.
 */
package emo.wp.funcs.wpshape;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d_2;
import com.android.a.a.h;
import com.android.a.a.q;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ebeans.Env;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.attr.ObjectAttribute;
import emo.shape.bezier.AnimationObject;
import app.shape.edit.LayoutHelper;
import emo.graphics.helper.OutlineUtil;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.ObjectContainer;
import emo.g.style.BulletAttrs;
import emo.interfacekit.table.TableUtils;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.WatermarkDialogs;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WPShapeUtil {

	/**
	 * Point handed back by both getPagePoint overloads and refilled by getRealEditRect and
	 * getRealEditRectNoZoom. Callers get this same instance every time, so a caller that needs the
	 * value after another such call must copy it first.
	 */
	private static n viewLocation = new n.b();

	/**
	 * Scratch value filled by ViewUtil in getPagePoint, getRealEditRect, getRealEditRectNoZoom and
	 * the ac overload of isInSamePage; each assignment keeps whatever object ViewUtil returns.
	 * getObjectPageRect, setPageCoordinate and the n overload of isInSamePage use their own
	 * objects instead.
	 */
	private static ae page = new ae();

	/**
	 * Same as the full overload with test false, adjust true and adjustLR false.
	 */
	public static long adjustOffset(Document2 doc, long offset) {
		return adjustOffset(doc, offset, false);
	}

	/**
	 * Keeps link-range skipping on and still steps over a table start.
	 */
	public static long adjustOffset(Document2 doc, long offset, boolean test) {
		return adjustOffset(doc, offset, test, true);
	}
	
	/**
	 * Passes adjustLR false, so a table start is still stepped over by one.
	 */
	public static long adjustOffset(Document2 doc, long offset, boolean test, boolean adjust) {
		return adjustOffset(doc, offset, test, adjust, false);
	}

	/**
	 * Moves offset forward past shape marks, then optionally to the end of a link-range area, then
	 * past a table start. With test set, an offset that already holds a shape is returned
	 * untouched; an offset with no leaf is returned as is. Example: if 10 and 11 hold marks of
	 * shapes whose layout type is not 6 and 12 holds text, passing 10 yields 12 before the
	 * link-range and table steps.
	 */
	public static long adjustOffset(Document2 doc, long offset, boolean test, boolean adjust, boolean adjustLR) {

		if (test && getShapeByOffset(doc, offset) != null) {
			return offset;
		}

		STAttrStyleManager mgr = doc.getAttributeStyleManager();
		if(doc.getLeaf(offset) == null) {
			return offset;
		}
		// Each pass reads the autoshape column from the leaf's attributes. A negative column, a
		// missing shape or a shape of layout type 6 ends the walk, so such a mark is kept as the
		// result. Running out of leaves returns the offset just past the last mark.
		while (true) { // 循环调整位置
			int autoshapeColumn = mgr.getAutoshape(doc.getLeaf(offset).getAttributes());
			if (autoshapeColumn >= 0) {
				ShapeObject shape = getShapeByColumn(doc, autoshapeColumn);
				if (shape != null && shape.getLayoutType() != 6) {
					offset++; // 将位置向右移动一位
					if (doc.getLeaf(offset) == null) return offset;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		// The link-range walk runs only when test is false and stops once offset equals
		// getAreaEndOffset for it, so it does not leave the current area.
		if (adjust) {
			// 处于链接区段的段落时，向后调整到区域末尾
			while (LinkRangeUtil.isLRPara(doc, offset) && !test && offset != doc.getAreaEndOffset(offset)) {
				offset++;
			}
		}


		// A table-start position is stepped over by one unless adjustLR is set; hasTables is asked
		// first, so documents without tables skip the table test.
		if(AttrApplier.hasTables(doc) && TableUtils.isTableStart(offset, doc)){
			if(!adjustLR){
				offset++;
			}
		}

		return offset;
	}

	/**
	 * Forward-only version of the mark skip in adjustOffset: it returns the first offset whose
	 * leaf is not a mark of a shape with layout type other than 6, with no link-range or table
	 * step. para is fetched for offset + 1 before the loop increments offset, so it belongs to the
	 * offset being tested on each pass. Example: marks at 5 and 6, text at 7, start 5 returns 7. A
	 * missing leaf at the start returns offset unchanged.
	 */
	public static long adjustShapeOffset(Document2 doc, long offset) {

		STAttrStyleManager mgr = doc.getAttributeStyleManager();

		Paragraph para = doc.getLeaf(offset);
		if(para == null)
		return	offset;

		int sc;
		for (; true; ++offset) {
			sc = mgr.getAutoshape(para.getAttributes());
			if (sc < 0) { // 该位置已不是对象断开符
				return offset;
			}
			ShapeObject shape = getShapeByColumn(doc, sc);
			if (shape != null && shape.getLayoutType() != 6) { // 该段落为对象断开符
				para = doc.getLeaf(offset + 1); // 获取下一个段落
			} else { // 该段落为嵌入式对象断开符
				return offset;
			}
		}
	}

	/**
	 * Only steps one position forward when offset is at the start of a table; unlike adjustOffset
	 * it does not first ask AttrApplier.hasTables.
	 */
	public static long adjustShapeOffset1(Document2 doc, long offset) {

		if(TableUtils.isTableStart(offset, doc)){
			offset++;
		}
		return offset;
	}

	/**
	 * Walks backward from offset - 1 toward the area start while the preceding leaves are shape
	 * marks, and returns the first position of that run; offset itself is not examined. An offset
	 * already at getAreaStartOffset is returned unchanged. Example with type -2: marks of layout
	 * type 4 shapes at 8 and 9, text at 7 and offset 10 make the loop break at 7, giving 8.
	 */
	public static long adjustShapeOffsetBackward(Document2 doc, long offset, int type) {
		STAttrStyleManager mgr = doc.getAttributeStyleManager();

		long limit = doc.getAreaStartOffset(offset);
		// 当已处于开头位置，直接返回当前位置
		if (offset == limit)
			return offset;

		// targetObjID stays -1 unless type is -2, so with any other type the run continues only
		// through shapes whose object type is -1.
		int targetObjID = -1;
		ShapeObject shape;
		long pos;
		for (pos = offset - 1; pos >= limit; pos--) {
			int shapeIndex = mgr.getAutoshape(doc.getLeaf(pos).getAttributes());
			if (shapeIndex < 0) { // 该位置已不是对象断开符
				break;
			}

			shape = getShapeByColumn(doc, shapeIndex);

			// In the -2 mode targetObjID is taken from the current shape just before the
			// comparison, so the object-type test passes and the run ends only on a non-mark leaf,
			// a missing shape or layout type 6.
			if (shape != null && type == -2) {
				targetObjID = shape.getObjectType();
			}

			if (shape == null	|| shape.getObjectType() != targetObjID || shape.getLayoutType() == 6) { // 该段落为嵌入式对象断开符
				break;
			}
		}
		// If every position down to limit was a qualifying mark, pos ends at limit - 1 and the
		// result is limit.
		offset = pos + 1;

		return offset;
	}

	/**
	 * 判断一个图形是否可以作为图片处理。
	 *
	 * @param so
	 *            指定对象
	 * @return true 表示为图片。
	 */
	public static boolean canConsiderAsPic(EditableObject so) {
		// Null gives false. Object type 0 counts only when the object is not an embedded part; the
		// other listed types count regardless.
		if (so == null)
			return false;
		int objtype = so.getObjectType();
		return objtype == 5 || objtype == 17
				|| objtype == 6 || (objtype == 0 && !so.isEmbeddedPart()) || objtype == 3
				|| objtype == 14 || objtype == 2
				|| objtype == 24 || objtype == 9
				|| objtype == 30 || objtype == 11;
	}

	// 根据设置返回图片的默认版式
	public static byte getPictureLayoutType() {

		// Maps the picture layout setting to a layout type byte. Example: setting 0 gives 6 and
		// setting 3 gives 4; setting 4 and any value not listed give 5.
		switch (AppSettings.getPictureLayout()) {
			case 0:
				return 6;
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 4;
			case 5:
				return 2;
			case 6:
				return 3;
			default:
				return 5;
		}
	}

	/**
	 * Points the current word at the object's anchor offset and, with repaint, rebuilds its layer.
	 * Returns without doing anything when there is no current word. Caret and selection are left
	 * alone while the shape view is editing.
	 */
	public static void changeObjectAttr(EditableObject so, boolean toLayout, boolean repaint) {
		STWord word = ContentTypeUtil.getCurrentWord();
		if (word == null) {
			return;
		}

		Document2 doc = word.getDocument();
		WPShapeMediator mediator = (WPShapeMediator) word.getMediator();
		EditorControl editor = word.getCaret();

		long offset = doc.getPosition(so.getPositionID());


		// Layout changes select the single position [offset, offset + 1), which covers the
		// object's mark, and record a revision there when tracking is on.
		if (toLayout) {
			if (!mediator.getView().isEditing()) {
				editor.setSelectionStart(offset);
				editor.setSelectionEnd(offset + 1L);
			}
			if (doc.isTrackRevisions()) {
				((WPDocument) doc).getRevisionEditor().recordRevision(offset);
			}
		} else {
			if (!mediator.getView().isEditing()) {
				editor.setCaretPosition(offset);
			}
			// Other attribute changes only move the caret; an existing revision on the anchor leaf
			// is updated rather than a new one recorded.
			if (doc.getAttributeStyleManager().getRevision(doc.getLeaf(offset).getAttributes()) != null) {
				((WPDocument) doc).getRevisionEditor().updateRevision(offset);
			} else {
				doc.isTrackRevisions();
			}

			// Components of type 25 are not refreshed here.
			if (word.getComponentType() != 25) {
				ContentTypeUtil.refreshWord(word);
			}
		}

		if (repaint) {
			// The layer for the shape's column is removed and then added back, in that order.
			mediator.removeLayer(so.getShapeIndex());
			mediator.addLayer(so.getShapeIndex());
		}
	}

	/**
	 * Null is ignored. When an object of layout type 6 moves to another type, its current
	 * getLeft(false) and getTop(false) become the page coordinates and its coordinate state is
	 * cleared; changeObjectAttr then runs while the object still reports layout 6, and the new
	 * type is set last.
	 */
	public static void changePageCoordinateByLayout(EditableObject so, byte layoutTo) {
		if (so == null) {
			return;
		}

		if (so.getLayoutType() == 6
				&& layoutTo != 6) { // 将版式模式 由嵌入式 改为 其它模式
			so.setPageX(so.getLeft(false));
			so.setPageY(so.getTop(false));
			so.setCoordinateState((byte) 0); // 清空坐标状态
			changeObjectAttr(so, false, false);
		}
		so.setLayoutType(layoutTo);
	}

	/**
	 * Returns the shapes named by the layer list, in the list's order, skipping columns with no
	 * shape. Null is returned when the list is missing, the count is absent or 0, or no listed
	 * column holds a shape, so callers never receive an empty array.
	 */
	public static ShapeObject[] getAllObjects(Document2 doc) {
		int layoutShapeCount;

		ShapeObject[] shapesInPos = null;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return shapesInPos;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}

		ShapeObject shape;
		Vector shapesList = null;
		// Only the first layoutShapeCount entries of the column array are used; later entries are
		// ignored.
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null) {
				continue;
			} else {
				if (shapesList == null) {
					shapesList = new Vector();
				}
				shapesList.add(shape);
			}
		}
		if (shapesList != null) {
			// Vector.toArray allocates a right-sized array when more than one shape was found;
			// with exactly one it fills and returns the one-slot array passed in.
			shapesInPos = (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });
		}
		return shapesInPos;
	}

	/**
	 * Like getAllObjects but keeps only shapes anchored in the half-open range [start, end).
	 * Example: start 100 and end 200 keep a shape at 100 and drop one at 200.
	 */
	public static ShapeObject[] getAllObjects(Document2 doc, long start, long end) {
		int layoutShapeCount;

		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return null;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}

		ShapeObject shape;
		Vector shapesList = null;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null) {
				continue;
			} else {
				long offset = doc.getPosition(shape.getPositionID());
				if (offset >= end || offset < start) {
					continue;
				} else {
					if (shapesList == null) {
						shapesList = new Vector();
					}
					shapesList.add(shape);
				}
			}
		}
		return shapesList == null ? null : (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });
	}

	/**
	 * Scans every column of row 49 by its count rather than the layer list, so shapes absent from
	 * the row 77 array are included; order is column order and empty slots are skipped. Null when
	 * nothing is found.
	 */
	public static ShapeObject[] getAllObjectsInDoc(Document2 doc) {
		ShapeObject[] shapesInPos = null;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int layoutShapeCounter = AuxSheetUtil.getCount(auxSheet, 49);

		ShapeObject shape;
		Vector shapesList = null;
		for (int i = 0; i < layoutShapeCounter; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, i);
			if (shape == null) {
				continue;
			} else {
				if (shapesList == null) {
					shapesList = new Vector();
				}
				shapesList.add(shape);
			}
		}
		if (shapesList != null) {
			shapesInPos = (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });
		}
		return shapesInPos;
	}

	/**
	 * Collects the TextObject entries of row 48 whose editor type is not 14, in column order. Null
	 * when row 48 has no TextObject at all.
	 */
	public static TextObject[] getAllTextObjects(Document2 doc) {
		DoorsRecord auxSheet = doc.getAuxSheet();
		int layoutShapeCounter = AuxSheetUtil.getCount(auxSheet, 48);

		Object shape;
		Vector shapesList = null;
		TextObject[] shapesInPos = null;
		for (int i = 0; i < layoutShapeCounter; i++) {
			shape = AuxSheetUtil.getObject(auxSheet, 48, i);
			if (shape == null || !(shape instanceof TextObject)) {
				continue;
			} else {
				// The list is created before the editor-type test, so when every TextObject found
				// has editor type 14 the list stays empty and toArray returns the one-slot seed
				// array holding null.
				if (shapesList == null) {
					shapesList = new Vector();
				}
				TextObject tmpTO = (TextObject) shape;
				if (tmpTO.getEditorType() != 14) {
					shapesList.add(tmpTO);
				}
			}
		}
		if (shapesList != null) {
			shapesInPos = (TextObject[]) shapesList.toArray(new TextObject[] { null });
		}
		return shapesInPos;
	}

	// 获取所有的文本框对象，包括选中和没有选中
	public static ShapeObject[] getEditAreaTextBox(Document2 doc) {
		// Gathers shapes edited by a TextObject. From the layer list, a group contributes its
		// TextObject children and not itself, while a plain shape contributes itself; then
		// matching entries of rows 65 and 62 are appended with no area filter. Returns null when
		// nothing matched.
		int layoutShapeCount;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		Vector vector = new Vector();
		if (shapes != null) {
			Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
			if (layoutShapeCounter != null) {
				layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
			} else {
				layoutShapeCount = 0;
			}

			ShapeObject shape;

			for (int i = 0; i < layoutShapeCount; i++) {
				shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
				if (shape == null) {
					continue;
				} else {
					if (shape.isGroup()) { // 当前对象是组合件
						EditableObject[] childs = shape.getChildren();// 获取子对象
						if (childs != null) {
							int childrenCount = childs.length;
							for (int j = 0; j < childrenCount; j++) {
								if (childs[j].getEditor() instanceof TextObject) {
									vector.add(childs[j]);
								}
							}
						}
					} else {
						if (shape.getEditor() instanceof TextObject) {
							vector.add(shape);
						}
					}
				}
			}
		}
		// Rows 65 and 62 are scanned by column count after the layer list, so their matches follow
		// the layer-list matches in the result.
		int tableStyleCount = AuxSheetUtil.getCount(auxSheet, 65);
		ShapeObject shape;
		for (int i = 0; i < tableStyleCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 65, i);
			if (shape.getEditor() instanceof TextObject) {
				vector.add(shape);
			}
		}

		int lighteningMap = AuxSheetUtil.getCount(auxSheet, 62);
		for (int i = 0; i < lighteningMap; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 62, i);
			if (shape.getEditor() instanceof TextObject) {
				vector.add(shape);
			}
		}
		if (vector.size() < 1) {
			return null;
		}
		ShapeObject[] shapesInPos = (ShapeObject[]) vector.toArray(new ShapeObject[] { null });
		return shapesInPos;
	}

	/**
	 * Like the one-argument form but without rows 65 and 62 and split by area: with firstTextBox
	 * it keeps text boxes whose anchor has area mask 0, otherwise those whose mask is nonzero.
	 * Children of a group are tested with the group's offset, not their own.
	 */
	public static ShapeObject[] getEditAreaTextBox(Document2 doc, boolean firstTextBox) {
		int layoutShapeCount;

		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return null;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}

		ShapeObject shape;
		Vector shapesList = null;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null) {
				continue;
			} else {
				long offset = doc.getPosition(shape.getPositionID());
				if (shape.isGroup()) { // 当前对象是组合件
					EditableObject[] childs = shape.getChildren();// 获取子对象
					if (childs != null) {
						for (EditableObject child : childs) {
							shapesList = getTextBox(doc, child, shapesList, firstTextBox, offset);
						}
					}
				} else {
					shapesList = getTextBox(doc, shape, shapesList, firstTextBox, offset);
				}
			}
		}
		if (shapesList == null || shapesList.size() < 1) {
			return null;
		}
		ShapeObject[] shapesInPos = (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });

		return shapesInPos;
	}

	/**
	 * Appends child when its editor is a TextObject and the area mask of offset passes the
	 * firstTextBox test, creating the vector on first use; the caller must keep the returned
	 * reference because it may be a new vector.
	 */
	private static Vector getTextBox(Document2 doc, EditableObject child, Vector shapesList, boolean firstTextBox,
									 long offset) {
		if (child.getEditor() instanceof TextObject) {
			if (firstTextBox) {
				if (WpTextUtils.getAreaMask(offset) != 0) {
					return shapesList;
				}
				if (shapesList == null) {
					shapesList = new Vector();
				}
				shapesList.add(child);
			} else {
				if (WpTextUtils.getAreaMask(offset) == 0) {
					return shapesList;
				}
				if (shapesList == null) {
					shapesList = new Vector();
				}
				shapesList.add(child);
			}
		}
		return shapesList;

	}

	/**
	 * All areas (did -1), with ink marks inside groups and type 21 objects included.
	 */
	public static ShapeObject[] getInkMarks(Document2 doc) {
		return getInkMarks(doc, -1L, true);
	}

	/**
	 * The first call on a document whose inkMarksReady flag is false only sets the flag and
	 * returns null, so results come from the second call on; both overloads share this flag.
	 * Shapes are kept when they are ink marks in area did (any area when -1) and, if step or name
	 * is given and the attribute is an AnimationObject, carry a matching step and sequence name. A
	 * shape whose attribute is not an AnimationObject passes the step and name filter.
	 */
	public static ShapeObject[] getInkMarks(Document2 doc, long did, String step, String name) {
		if (!((WPDocument) doc).inkMarksReady) {
			((WPDocument) doc).inkMarksReady = true;
			return null;
		}
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return null;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		int layoutShapeCount;
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}
		ShapeObject shape;
		Vector shapesList = null;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			// did is compared with the area type of the shape's raw anchor position, so a shape
			// anchored elsewhere is skipped before the ink test.
			if (shape == null || (did != -1 && ControlUtil.getAreaType(doc.getPosition(shape.getPositionID())) != did)
					|| !LayoutHelper.isInkMark(shape)) {
				continue;
			} else {
				// 如果有步骤和序列名称就查找对应的
				if (step != null || name != null) {
					ObjectAttribute inkAttr = shape.getObjectAttribute();
					if (inkAttr != null && inkAttr instanceof AnimationObject) {
						if (step != null) {
							String stepStr = ((AnimationObject) inkAttr).getStep();
							if (stepStr == null || !stepStr.equals(step)) {
								continue;
							}
						}
						if (name != null) {
							String nameStr = ((AnimationObject) inkAttr).getSequenceName();
							if (nameStr == null || !nameStr.equals(name)) {
								continue;
							}
						}
					}
				}
				if (shapesList == null) {
					shapesList = new Vector();
				}
				shapesList.add(shape);
			}
		}
		if (shapesList == null || shapesList.size() <= 0) {
			return null;
		}
		return (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });
	}

	/**
	 * Top-level ink marks are kept directly. With getImageGroup, a group or an object of type 21
	 * that is not itself an ink mark contributes its ink-mark sub-objects, one level deep only;
	 * sub-objects are cast to ShapeObject for the test.
	 */
	public static ShapeObject[] getInkMarks(Document2 doc, long did, boolean getImageGroup) {
		if (!((WPDocument) doc).inkMarksReady) {
			((WPDocument) doc).inkMarksReady = true;
			return null;
		}
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return null;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		
		int layoutShapeCount;
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}
		ShapeObject shape;
		Vector shapesList = null;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null || (did != -1 && ControlUtil.getAreaType(doc.getPosition(shape.getPositionID())) != did)) {
				continue;
			} else {
				if (LayoutHelper.isInkMark(shape)) {
					if (shapesList == null) {
						shapesList = new Vector();
					}
					shapesList.add(shape);
				} else if (getImageGroup && shape.isGroup()) {
					EditableObject[] inkShapeGroups = shape.getSubObjects();
					if (inkShapeGroups == null)
						continue;
					// Sub-objects are visited from the last index down, so they appear in the
					// result in reverse of their stored order.
					for (int j = inkShapeGroups.length - 1; j >= 0; j--) {
						if (LayoutHelper.isInkMark((ShapeObject) inkShapeGroups[j])) {
							if (shapesList == null) {
								shapesList = new Vector();
							}
							shapesList.add(inkShapeGroups[j]);
						}
					}
				} else if (getImageGroup && shape.getObjectType() == 21) {
					EditableObject[] inkShape = shape.getSubObjects();
					if (inkShape == null)
						continue;
					for (int j = inkShape.length - 1; j >= 0; j--) {
						if (LayoutHelper.isInkMark((ShapeObject) inkShape[j])) {
							if (shapesList == null) {
								shapesList = new Vector();
							}
							shapesList.add(inkShape[j]);
						}
					}

				}
			}
		}
		if (shapesList == null || shapesList.size() <= 0) {
			return null;
		}
		return (ShapeObject[]) shapesList.toArray(new ShapeObject[] { null });
	}


	/**
	 * Scans row 49 from the highest column down and returns the editor of the first non-group
	 * shape that is a TextObject anchored in area pid, which is the matching text box with the
	 * largest column. Null when none matches.
	 */
	public static TextObject getLastTextObject(Document2 doc, long pid) {
		DoorsRecord auxSheet = doc.getAuxSheet();

		ShapeObject shape;
		for (int i = AuxSheetUtil.getCount(auxSheet, 49) - 1; i >= 0; i--) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, i);
			if (shape == null || shape.isGroup()) {
				continue;
			} else {
				SolidObjectEditor so = shape.getEditor();
				if (so != null && so instanceof TextObject
						&& pid == WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(doc, shape))) {
					return (TextObject) so;
				}
			}
		}

		return null;
	}

	/**
	 * 获取图层
	 * @return 图层数组
	 */
	public static int[] getLayers(Document2 doc) {
		// Returns a new copy of the first count entries of the layer list; an absent count gives
		// an empty array, and System.arraycopy throws IndexOutOfBoundsException if the count
		// exceeds the stored array's length. Null when there is no layer list.
		int[] tmpObj = (int[]) AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		if (tmpObj == null) {
			return null;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer tmpIntg = (layoutShapeCounter != null ? (Integer) layoutShapeCounter : 0);
		int count = (tmpIntg == null ? 0 : tmpIntg.intValue());
		int[] layers = new int[count];
		System.arraycopy(tmpObj, 0, layers, 0, count);
		return layers;
	}

	/**
	 * With getTableStyleTO the first non-group TextObject shape of row 65 is returned whatever its
	 * area; otherwise the first one in row 49 whose anchor lies in area pid. Null when none.
	 */
	public static TextObject getListFirstTextObject(Document2 doc, boolean getTableStyleTO, long pid) {
		DoorsRecord auxSheet = doc.getAuxSheet();

		ShapeObject shape;
		int type = getTableStyleTO ? 65 : 49;
		int length = AuxSheetUtil.getCount(auxSheet, type);
		for (int i = 0; i < length; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, type, i);
			if (shape == null || shape.isGroup()) {
				continue;
			} else {
				SolidObjectEditor so = shape.getEditor();
				if (so != null && so instanceof TextObject) {
					if (getTableStyleTO || pid == WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(doc, shape))) {
						return (TextObject) so;
					}
				}
			}
		}

		return null;
	}

	/**
	 * True only when the text object has a range and that range's offset column is not -1; a
	 * missing range gives false.
	 */
	private static boolean isListTextObjectVoid(TextObject tobj) {
		ComposeElement composeEle = tobj.getRange();
		if (composeEle == null) {
			return false;
		} else {
			return composeEle.getOffsetCol() != -1;
		}
	}

	/**
	 * Steps from the shape's own column up (isUp) or down through row 65 for object type 23, or
	 * row 49 otherwise. It returns the nearest non-group shape whose TextObject is not removed,
	 * passes isListTextObjectVoid, sits at a column equal to its shape index and, outside row 65,
	 * is anchored in the start shape's area. Example: start column 4 with isUp, column 3 a group
	 * and column 2 matching gives column 2; reaching -1 or the column count gives null.
	 */
	public static ShapeObject getListSolidObjectByOffset(Document2 doc, EditableObject shape, boolean isUp) {
		if (shape == null) {
			return null;
		}

		boolean isTableTO = false;
		if (shape.getObjectType() == 23) {
			isTableTO = true;
		}
		int column = shape.getShapeIndex();
		if (column < 0) {
			return null;
		}
		long pid = -1L;
		if (!isTableTO) {
			pid = getShapeOffset(doc, shape);
			// When the current offset is negative the old offset decides the area; a negative area
			// mask then gives null.
			pid = WpTextUtils.getAreaMask(pid >= 0 ? pid : shape.getOldOffset());
			if (pid < 0) {
				return null;
			}
		}

		int type = isTableTO ? 65 : 49;
		DoorsRecord auxSheet = doc.getAuxSheet();

		int shapeCount = AuxSheetUtil.getCount(auxSheet, type);
		ShapeObject next;
		int i = column;
		// isUp 为 true 时向前查找，否则向后查找
		while (true) {
			if (isUp) {
				i--;
			} else {
				i++;
			}
			if (isUp ? i < 0 : i >= shapeCount) {
				return null;
			}
			next = (ShapeObject) AuxSheetUtil.getObject(auxSheet, type, i);
			if (next == null || next.isGroup()) {
				continue;
			}
			SolidObjectEditor so = next.getEditor();
			TextObject to = null;
			if (so != null && so instanceof TextObject) {
				to = (TextObject) so;
			}
			if (to != null && !to.isRemove() && isListTextObjectVoid(to) && next.getShapeIndex() == i
					&& (isTableTO || pid == WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(doc, next)))) {
				return next;
			}
		}
	}

	/**
	 * 获取对象的所在页的页面范围
	 *
	 * @param so
	 *            指定的对象
	 * @param control
	 *            控制器
	 * @return 返回所在页的页面范围
	 */
	public static ae getObjectPageRect(EditableObject so, ViewController control) {
		// A new rectangle is filled on each call, so the shared page field is not touched.
		STWord word = (STWord) control.getComponent();
		Document2 doc = word.getDocument();
		return ViewUtil.fillViewRect(getShapeOffset(doc, so), false, new ae(), word);
	}

	/**
	 * 获取指定范围内的所有对象，与getAllObjects()区别为对组合中的对象也一并返回
	 * 
	 * @param doc
	 *            指定的文档
	 * @param spos
	 *            指定范围的起始点
	 * @param epos
	 *            指定范围的终止点
	 * @return 指定范围内的所有对象，包括组合内的对象
	 */
	public static ShapeObject[] getObjectsAndChildren(Document2 doc, long spos, long epos) {
		// 首先获取指定范围的所有对象
		EditableObject[] found = TableHelper.findObjectsInRange(doc, spos, epos); // choice: findObjectsInRange answers the objects anchored in [spos, epos), the shapes of aux row 49 (read as ShapeObject in getTextBoxByOffset)
		// The found objects are copied into a ShapeObject array for the return type; Arrays.copyOf
		// throws ArrayStoreException if an element is not a ShapeObject.
		ShapeObject[] objs = found == null ? null : java.util.Arrays.copyOf(found, found.length, ShapeObject[].class);
		// 如果存在，再看组合
		if (objs != null) {
			int hasGroup = 0; // 是否存在组合
			int newLen = 0; // 新的长度

			// 首先浏览，统计应该多少个对象，是否存在组合
			for (int i = 0; i < objs.length; i++) {
				if (objs[i].isGroup()) {
					if (hasGroup == 0)
						hasGroup = 1;
					newLen += objs[i].getChildren().length; // 这样新的数组长度要增加
				} else {
					newLen++; // 普通对象
				}
			}

			// 如果长度与对象相等，再看有没有要组合的，如果都没有，就返回对象集合
			if (newLen == objs.length && hasGroup == 0)
				return objs;

			// Reached whenever a group exists, even a group of one child where newLen equals
			// objs.length; the group itself is left out and its children take its place in order.
			ShapeObject[] newObjs = new ShapeObject[newLen];
			EditableObject[] grpObjs;

			// 浏览，完全复制。这次如果是组合，里面的全部对象要加入新集合
			int k = 0;
			// k walks the new array, copying each group's children or the plain object in source
			// order.
			for (int i = 0; i < objs.length; i++) {
				if (objs[i].isGroup()) { // 组合
					grpObjs = objs[i].getChildren();
				} else { // 普通对象
					grpObjs = new ShapeObject[] { objs[i] };
				}

				// 复制对象集合
				for (int j = 0; j < grpObjs.length; j++) {
					newObjs[k++] = (ShapeObject) grpObjs[j];
				}
			}
			// 更新
			objs = newObjs;
		}

		// 返回
		return objs;
	}

	/**
	 * Shapes whose columns the paragraph view lists, in that order; columns with no shape are
	 * skipped and null is returned when none remain.
	 */
	public static ShapeObject[] getObjectsInPage(ParagraphView pv, Document2 doc) {
		List vlist = pv.getShapeColumns();
		if (vlist == null) {
			return null;
		}
		ShapeObject shape = null;
		ShapeObject[] shapes = null;
		Vector vsos = new Vector();
		for (int i = 0, vlen = vlist.size(); i < vlen; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(doc.getAuxSheet(), 49,
					((Integer) vlist.get(i)).intValue());
			if (shape != null) {
				vsos.add(shape);
			}
		}
		if (vsos.size() < 1) {
			return null;
		}
		shapes = (ShapeObject[]) vsos.toArray(new ShapeObject[] { null });
		return shapes;
	}

	/**
	 * Refills the shared page field with ViewUtil.getRectAtPointScaled at pt using the word's zoom
	 * and copies page.a() and page.b() into viewLocation as they are; unlike the offset overload,
	 * no further multiplication by zoom happens here.
	 */
	public static n getPagePoint(STWord word, ac pt) {
		float zoom = word.getZoom();
		page = ViewUtil.getRectAtPointScaled(pt.x, pt.y, page, word, zoom);
		viewLocation.a(page.a(), page.b());
		return viewLocation;
	}

	/**
	 * 得到指定位置所在页面的左上角坐标（含缩放）
	 *
	 * @param word
	 *            STWord
	 * @param offset
	 *            long
	 * @return 页面左上角坐标
	 */
	public static n getPagePoint(STWord word, long offset) {
		// The page at offset is found without zoom and its a() and b() are multiplied by the zoom.
		// Example: 100 and 40 at zoom 1.5 give 150 and 60.
		page = ViewUtil.fillViewRect(offset, false, page, word);
		float zoom = word.getZoom();
		viewLocation.a(page.a() * zoom, page.b() * zoom);
		return viewLocation;
	}

	/**
	 * Wraps the point in an n.b and delegates.
	 */
	public static com.android.a.a.d.p getRealEditRect(STWord word, EditableObject so, ac pt) {
		return getRealEditRect(word, so, new n.b(pt.x, pt.y));
	}

	/**
	 * Object type 23 takes its page from the raw position of its position ID; other objects use
	 * TableHelper's position. The page values are scaled by zoom into viewLocation, and
	 * LayoutHelper.getEditRect gets the same zoom for both axes, with so cast to ShapeObject.
	 */
	public static com.android.a.a.d.p getRealEditRect(STWord word, EditableObject so, n.b pt) {

		float drawZoom = word.getZoom();
		if (so.getObjectType() == 23) {
			Document2 doc = word.getDocument();
			page = ViewUtil.getRectForOffset(doc.getPosition(so.getPositionID()), false, page, word, pt);
		} else {
			Document2 doc = word.getDocument();
			page = ViewUtil.getRectForOffset(getShapeOffset(doc, so), false, page, word, pt);
		}

		viewLocation.a(page.a() * drawZoom, page.b() * drawZoom);

		return LayoutHelper.getEditRect((ShapeObject) so, drawZoom, drawZoom, viewLocation);
	}

	/**
	 * Same as getRealEditRect with zoom fixed at 1 for both the page values and the edit
	 * rectangle.
	 */
	public static com.android.a.a.d.p getRealEditRectNoZoom(STWord word, EditableObject so, n.b pt) {

		if (so.getObjectType() == 23) {
			Document2 doc = word.getDocument();
			page = ViewUtil.getRectForOffset(doc.getPosition(so.getPositionID()), false, page, word, pt);
		} else {
			Document2 doc = word.getDocument();
			page = ViewUtil.getRectForOffset(getShapeOffset(doc, so), false, page, word, pt);
		}

		float drawZoom = 1;
		viewLocation.a(page.a() * drawZoom, page.b() * drawZoom);

		return LayoutHelper.getEditRect((ShapeObject) so, drawZoom, drawZoom, viewLocation);
	}


	/**
	 * Fills rect with the object's drawn extent and returns rect itself. Ink marks and ink shapes
	 * skip refreshBounds; others refresh first. Groups keep their float bounds, while other
	 * objects take the bounds of the rotated outline when rotated, or getBounds(false) when not.
	 */
	public static final com.android.a.a.d.p.b getRealRect(EditableObject so, com.android.a.a.d.p.b rect) {
		if (!LayoutHelper.isInkMark((ShapeObject) so) && !LayoutHelper.isInkShape((ShapeObject) so)) {
			so.refreshBounds(true);
		}

		com.android.a.a.d.p.b r = so.getFloatBounds();
		// 直接使用所提供的实例rect
		rect.b(r.a, r.b, r.c, r.d);
		if (!so.isGroup()) {

			if(so.getRotation() != 0) {
				//	如果有旋转角度，按原有图形的倾斜角度，根据左上角的定位反推图框位置
				ag shape = LayoutHelper.getOutline(so, 1, 1, null, true);
				rect.c(shape.getBounds2D());
			} else {
				rect.c(so.getBounds(false));
			}

		}
		// choice: the line test of ShapeDrawer.drawElement (drawLine: isVisible in the fill column, line fill row)
		if (FillAttrKit.isVisible(so.getAttrSheet(), so.getFillDataIndex(), so.getAuxType())) {
			// When the line is visible and at most 2 wide after scaling by unitScale, rect grows
			// by the line width, halved for object types other than 0: width is subtracted from
			// the first two values and twice width is added to the last two. Example: width 1.5
			// and object type 3 give 0.75, turning 10, 20, 100, 50 into 9.25, 19.25, 101.5, 51.5.
			// Wider lines leave rect as is.
			float width = BulletAttrs.getLineWidth(so.getAttrSheet(), so.getLineWidthIndex(), so.getLineAttrIndex())
					* MeasureUtil.unitScale;
			if (width <= 2) { // 线不是太宽时进行补偿
				width = (so.getObjectType() != 0) ? (width / 2) : width;
				rect.a(rect.a - width, rect.b - width, rect.c + width + width, rect.d + width + width);
			}
		}
		return rect;
	}



	public static ae getRepaintAreaByObject(STWord word, EditableObject so) {
		return null;
	}

	/**
	 * Uses the main word when the current word has one. Returns 0 when there is no current word or
	 * no paragraph view at the object's offset, otherwise FloatLayout.alignOffset for the given
	 * type and subtype.
	 */
	public static float getShapeAbsolutePosition(EditableObject so, int type, int subtype) {
		float pos = 0f;

		STWord word = ContentTypeUtil.getCurrentWord();
		if (word == null) {
			return pos;
		}
		STWord mainWord = ContentTypeUtil.getMainWord(word);
		if (mainWord != null) {
			word = mainWord;
		}
		Document2 doc = word.getDocument();
		long offset = doc.getPosition(so.getPositionID());

		ParagraphView pv = ViewUtil.getParagraphViewAt(word, offset, false);
		if (pv != null) {
			pos = FloatLayout.alignOffset(doc, pv, type, subtype, offset, so, so); // choice: alignOffset measures the object (its own LayoutInfo) from reference subtype in direction type (body)

		}

		return pos;
	}

	/**
	 * Shape at the given column of row 49; no range check happens here.
	 */
	public static ShapeObject getShapeByColumn(Document2 doc, int column) {
		ShapeObject shape = (ShapeObject) AuxSheetUtil.getObject(doc.getAuxSheet(), 49, column);
		return shape;
	}

	/**
	 * Reads the autoshape column from the leaf at offset, so a leaf must exist there; the column
	 * is passed on even when negative.
	 */
	public static ShapeObject getShapeByOffset(Document2 doc, long offset) {
		STAttrStyleManager mgr = doc.getAttributeStyleManager();
		return getShapeByColumn(doc, mgr.getAutoshape(doc.getLeaf(offset).getAttributes()));
	}

	/**
	 * Position computed by TableHelper rather than the raw position ID; getObjectPageRect,
	 * getRealEditRect and the area tests below use it.
	 */
	public static long getShapeOffset(Document2 doc, EditableObject so) {
		return TableHelper.getPositionOfObject(doc, so);
	}

	/**
	 * Works only while an EWord is being edited: selectionArray[0] is the range count and range i,
	 * for i from 1, starts at index 2i. Each range start is resolved to a true text box; the
	 * result has one slot per range, filled from the front, so unmatched ranges leave null slots
	 * at the end. Example: 3 ranges with 2 matches fill slots 0 and 1 and leave slot 2 null.
	 */
	public static ShapeObject[] getSolidObjBySelectArray(ObjectEditView ove) {
		if (ove != null && ove.isEditing()) {
			View editor = ove.getEditor();
			if (editor instanceof EWord) {
				EWord word = (EWord) editor;
				Document2 doc = word.getDocument();
				long selectionArray[] = word.getSelectionArray2();
				ShapeObject soList[] = new ShapeObject[(int) selectionArray[0]];
				ShapeObject tso;
				int count = 0;
				for (int i = 1; i < selectionArray[0] + 1; i++) {
					tso = getTrueTextBoxByOffset(doc, selectionArray[i * 2]);
					if (tso != null) {
						soList[count++] = tso;
					}
				}
				return soList;
			}
		}
		return null;

	}

	public static ShapeObject getSolidObjectByPoint(STWord word, ac pt) {
		return getSolidObjectByPoint(word, pt, false);
	}

	/**
	 * Finds the paragraph view under the unzoomed point and tests each shape column it lists. A
	 * group offers its children, skipping child 0 for an ObjectContainer, or its children followed
	 * by itself otherwise. Without aboveedit the first candidate hit is returned; with aboveedit
	 * all hits are collected and the last decides through the layer list. Null when nothing is hit
	 * or the view, column list or visible rect is missing.
	 */
	public static ShapeObject getSolidObjectByPoint(STWord word, ac pt, boolean aboveedit) {
		float zoom = word.getZoom();
		ParagraphView pv = ViewUtil.findViewAt(word, pt.x / zoom, pt.y / zoom);
		if (pv == null) {
			return null;
		}

		List list = pv.getShapeColumns();
		if (list == null) {
			return null;
		}

		ae view_rect = word.getVisibleRect();
		if (view_rect == null) {
			return null;
		}

		Document2 doc = word.getDocument();
		DoorsRecord aux = doc.getAuxSheet();

		WPShapeMediator mediator = (WPShapeMediator) word.getMediator();
		ViewController ctl = mediator.getView();
		// dpt is the shared viewLocation, read throughout the loop; a later getPagePoint call
		// changes it.
		n dpt = getPagePoint(word, pt);

		ArrayList editList=null;
		if(aboveedit){
		    editList = new ArrayList();
        }
		for (int i = 0, vlen = list.size(); i < vlen; i++) {
			ShapeObject so = (ShapeObject) AuxSheetUtil.getObject(aux, 49, ((Integer) list.get(i)).intValue());
			if (so == null) {
				continue;
			}
			if(!aboveedit){
				ShapeObject soList[] = null;
				if (so.isGroup()) {
					EditableObject tmp[] = so.getChildren();
					if (so instanceof ObjectContainer) {
						soList = new ShapeObject[tmp.length - 1];
						System.arraycopy(tmp, 1, soList, 0, tmp.length - 1);
					} else {
						soList = new ShapeObject[tmp.length + 1];
						System.arraycopy(tmp, 0, soList, 0, tmp.length);
						soList[tmp.length] = so;
					}
				} else {
					soList = new ShapeObject[] { so };
				}

				for (int k = 0, clen = soList.length; k < clen; k++) {
					// Each candidate's shape is scaled by zoom and placed at dpt; a null result
					// skips that candidate.
					ag shape = ShapeUtils2.transformShape(soList[k].getShape(1), zoom, zoom, dpt);

					if (shape == null) {
						continue;
					}

					ag picShape = soList[k].getOutline();
					// Bounds values of 0 are raised to 1 before the visible-rect test, so a flat
					// shape is not dropped by it.
					ae rect = shape.getBounds();
					// 图片有可能是透明色部分，（不在选区之内），要判断图片rect在绘制范围之内就算做在本图片内
					if (rect.c == 0) {
						rect.c = 1;
					}
					if (rect.d == 0) {
						rect.d = 1;
					}
					// The first test needs the transformed bounds to pass e or contains against
					// the visible rect and the untransformed outline to contain pt; failing that,
					// a nearest outline point within getTolerance(3) also counts.
					if ((view_rect.e(rect) || view_rect.contains(rect)) && picShape.contains(pt)) {
						return soList[k];
					}

					// 如果对象真的存在点，看看点与边框的距离
					n p = LayoutHelper.getNearestPoint(ctl, null, soList[k], 1, 1, dpt, false);

					// 如果最小距离小于3个像素，则认为有效
					if (p != null && p.c(pt) <= LayoutHelper.getTolerance(3)) {
						return soList[k];
					}

					// After the outline and distance tests fail, the hit type decides; types 4 to
					// 7 are discarded for shapes that cannot be resized.
					int type = LayoutHelper.getHitType(mediator.getView(), soList[k], pt, 1, 1, dpt);
					if (!LayoutHelper.isResizable(soList[k]) && type > 3 && type < 8) {
						type = -1;
					}
					if (type == -1) {
						type = -1;
					}

					 // A text box with an editor is still hit when its outline stroked with its
					 // line width contains pt; type becomes 14 so the check below returns it.
					 if (type == -1 && LayoutHelper.isTextBox(soList[k])
					 && soList[k].getEditor() != null
					 && OutlineUtil.createOutline(LayoutHelper.getOutline(soList[k], 1, 1, dpt, true),
					 BulletAttrs.getLineWidth(soList[k].getAttrSheet(), soList[k].getLineWidthIndex(),
							 soList[k].getLineAttrIndex()))
							 .contains(pt)) {
					 type = 14;
					 }

					 if (type != -1) {
						 return soList[k];
					 }
				}

			}else{
				// This branch tests rect.b(pt) on the transformed bounds instead of the outline,
				// and a fixed distance of 3.0 instead of getTolerance(3); hits are collected
				// rather than returned.
				if (so != null) {
					ShapeObject soList[] = null;
					if (so.isGroup()) {
						EditableObject tmp[] = so.getChildren();
						if (so instanceof ObjectContainer) {
							soList = new ShapeObject[tmp.length - 1];
							System.arraycopy(tmp, 1, soList, 0, tmp.length - 1);
						} else {
							soList = new ShapeObject[tmp.length + 1];
							System.arraycopy(tmp, 0, soList, 0, tmp.length);
							soList[tmp.length] = so;
						}
					} else {
						soList = new ShapeObject[] { so };
					}

					for (int k = 0, clen = soList.length; k < clen; k++) {
						ag shape = ShapeUtils2.transformShape(soList[k].getShape(1), zoom, zoom, dpt);
						if (shape == null) {
							continue;
						}
						ae rect = shape.getBounds();
						// 图片有可能是透明色部分，（不在选区之内），要判断图片rect在绘制范围之内就算做在本图片内
						if (rect.c == 0) {
							rect.c = 1;
						}
						if (rect.d == 0) {
							rect.d = 1;
						}
						if ((view_rect.e(rect) || view_rect.contains(rect))) {
							if(rect.b(pt)){
								editList.add(soList[k]);
								continue;
							}
						}

						n p = LayoutHelper.getNearestPoint(ctl, null, soList[k], 1, 1, dpt, false);
						if (p != null && p.c(pt) <= 3.0) {
							editList.add(soList[k]);
							continue;
						}
						int type = LayoutHelper.getHitType(mediator.getView(), soList[k], pt, 1, 1, dpt);
						if (!LayoutHelper.isResizable(soList[k]) && type > 3 && type < 8) {
							type = -1;
						}
						if (type == -1) {
							type = -1;
						}
						if (type == -1 && LayoutHelper.isTextBox(soList[k])
								&& soList[k].getEditor() != null
								&& OutlineUtil.createOutline(LayoutHelper.getOutline(soList[k], 1, 1, dpt, true),
								BulletAttrs.getLineWidth(soList[k].getAttrSheet(), soList[k].getLineWidthIndex(),
										soList[k].getLineAttrIndex()))
										.contains(pt)) {
							type = 14;
						}
						if (type != -1) {
							editList.add(soList[k]);
						}
					}
				}
			}
		}

		// Layer indexes are computed for every hit, but only the last hit's is used: -1 returns
		// that shape directly, otherwise the shape at the layer-list column for that index.
		if(aboveedit&& editList != null && editList.size()>0){
			int count = editList.size();
			int[] layer = new int[count];
			for(int i = 0;i<count;i++){
				layer[i] = mediator.getLayerIndex(((ShapeObject) editList.get(i)).getShapeIndex());
			}
			if(layer[count -1] == -1){
				return (ShapeObject)editList.get(count-1);
			}
			int[] layers = mediator.getShapeLayers();
			return getShapeByColumn(word.getDocument(), layers[layer[count-1]]);
		}

		return null;
	}

	/**
	 * Null when there is no main word.
	 */
	public static ShapeObject getTextBoxByOffset(long offset) {
		STWord word = ControlUtil.getMainWord();
		if (word == null)
			return null;
		return getTextBoxByOffset(word, offset);
	}

	// 获取文本框，不包括文本框组合中的文本框对象，包括选中和没有选中
	public static ShapeObject getTextBoxByOffset(Document2 doc, long offset) {
		// Searches the layer list only, without delete mode.
		return getTextBoxByOffset(doc, offset, false);
	}

	/**
	 *
	 * @param isAllObjects
	 *            是否查找所有对象,包括非嵌入式
	 */
	public static ShapeObject getTextBoxByOffset(Document2 doc, long offset, boolean isAllObjects) {
		// Delete mode off, so ranges are [start, end).
		return getTextBoxByOffset(doc, offset, isAllObjects, false);
	}
	/**
	 * Returns the text box whose text covers offset. The layer list, or every row 49 column when
	 * isAllObjects (even with no layer list), is scanned, testing a group's TextObject children
	 * instead of the group. A box with attached content is also hit when its root's last child of
	 * type 4 contains offset. Otherwise the range is [start, end), or (start, end] in delete mode:
	 * with start 50 and end 60, offset 50 matches only normally and 60 only in delete mode. Row 65
	 * is checked last.
	 */
	public static ShapeObject getTextBoxByOffset(Document2 doc, long offset, boolean isAllObjects,boolean isDelObject) {
		int layoutShapeCount;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		// Without a layer list and without isAllObjects, only row 65 is searched.
		if (shapes != null || isAllObjects) {
			if (isAllObjects) {
				layoutShapeCount = auxSheet.getColumnCount(49);
			} else {
				Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
				if (layoutShapeCounter != null) {
					layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
				} else {
					layoutShapeCount = 0;
				}
			}

			ShapeObject shape;
			for (int i = 0; i < layoutShapeCount; i++) {
				shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, isAllObjects ? i : shapes[i]);
				if (shape == null) {
					continue;
				} else {
					if (shape.isGroup()) { // 当前对象是组合件
						EditableObject[] children = shape.getChildren();// 获取子对象
						ShapeObject[] childs = java.util.Arrays.copyOf(children, children.length, ShapeObject[].class); // choice: the group's children are shapes, as getObjectsAndChildren casts them
						for (int j = 0; j < childs.length; j++) {
							SolidObjectEditor solidObject = childs[j].getEditor();
							if (solidObject == null || !(solidObject instanceof TextObject)) {
								continue;
							}
							// 此处应检查OBJ的startOffset and endOffset
							TextObject textBox = (TextObject) solidObject;
							if (ShapeUtils2.hasAttachedContent(childs[j])) { // choice: a box of a linked chain, whose text flows on: the twin SelectionUtils.findRootAt asks the last child (type 4) only under hasAttachedContent
								FlowRootView root = textBox.getSimpleRoot();
								if (root != null) {
									LayoutView it = root.getLastChild();
									if (it != null && it.getType() == 4 && it.containPosition(offset, isDelObject)) {
										return childs[j];
									}
								}
							}

							long ofs = textBox.getStartOffset();
							if(isDelObject) {
								if (offset > ofs && offset <= textBox.getEndOffset()) {
									return childs[j];
								}
							}else {
								if (offset >= ofs && offset < textBox.getEndOffset()) {
									return childs[j];
								}
							}
						}
					} else {
						SolidObjectEditor solidObject = shape.getEditor();
						// 此处应检查OBJ的startOffset and endOffset
						if (solidObject == null || !(solidObject instanceof TextObject)) {
							continue;
						}
						TextObject textBox = (TextObject) solidObject;
						if (ShapeUtils2.hasAttachedContent(shape)) { // choice: a box of a linked chain, whose text flows on: the twin SelectionUtils.findRootAt asks the last child (type 4) only under hasAttachedContent
							FlowRootView root = textBox.getSimpleRoot();
							if (root != null) {
								LayoutView it = root.getLastChild();
								if (it != null && it.getType() == 4 && it.containPosition(offset, isDelObject)) {
									return shape;
								}
							}
						}
						long ofs = textBox.getStartOffset();
						if(isDelObject) {
							if (offset > ofs && offset <= textBox.getEndOffset()) {
								return shape;
							}
						}else {
							if (offset >= ofs && offset < textBox.getEndOffset()) {
								return shape;
							}
						}
					}
				}
			}
		}

		layoutShapeCount = AuxSheetUtil.getCount(auxSheet, 65);

		for (int i = 0; i < layoutShapeCount; i++) {
			ShapeObject shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 65, i);
			if (shape == null)
				continue;
			// Row 65 editors are cast to TextObject directly and tested with the [start, end) rule
			// whatever isDelObject says.
			TextObject to = (TextObject) shape.getEditor();
			if (to != null && offset >= to.getStartOffset() && offset < to.getEndOffset()) {
				return shape;
			}
		}

		return null;
	}

	public static ShapeObject getTextBoxByOffset(STWord word, long offset) {
		return getTextBoxByOffset(word.getDocument(), offset);
	}

	/**
	 * -1 when the shape has no editor; the editor is cast to TextObject without a check.
	 */
	public static long getTextBoxStartOffset(Document2 doc, EditableObject shape) {
		TextObject textbox = (TextObject) shape.getEditor();
		if (textbox != null) {
			return textbox.getStartOffset();
		}
		return -1;
	}

	/**
	 * Finds the shape whose TextObject range is the very paragraph stored in row 23 at the index
	 * taken from offset. Row 48 raw values are compared by identity, so an equal but different
	 * paragraph does not match. Null when the row 23 paragraph is missing or no text object owns
	 * it.
	 */
	public static ShapeObject getTrueTextBoxByOffset(Document2 doc, long offset) {
		DoorsRecord aux = doc.getAuxSheet();
		// The mask clears the top four bits and the shift keeps bits 32 to 59 as the row 23 index;
		// the low 32 bits play no part.
		Paragraph par = AuxSheetUtil.getParagraph(aux, 23, (int) ((offset & 0xfffffffffffffffL) >> 32));
		if (par != null) {
			int len = aux.getSize(48);
			Object o;
			for (int i = 0; i < len; i++) {
				o = aux.getRaw(48, i);
				if (o instanceof TextObject) {
					TextObject tobj = (TextObject) o;
					if (tobj.getRange() == par) {
						return (ShapeObject) tobj.getSolidObject();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据对象所在位置取视图方向
	 *
	 * @param so
	 *            指定的对象
	 * @return 方向
	 */
	public static int getViewDirection(EditableObject so) {
		// Uses the main word when the current word has one; 0 when there is no current word.
		int direction = 0;

		STWord word = ContentTypeUtil.getCurrentWord();
		if (word == null) {
			return direction;
		}
		STWord mirWord = ContentTypeUtil.getMainWord(word);
		if (mirWord != null) {
			word = mirWord;
		}
		Document2 doc = word.getDocument();
		long offset = doc.getPosition(so.getPositionID());

		direction = ViewUtil.getViewDirection(word, offset);

		return direction;
	}


	/**
	 * True at the first column of the layer list that holds a shape; the count caps the scan as
	 * elsewhere.
	 */
	public static boolean hasAutoShape(Document2 doc) {
		int layoutShapeCount;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return false;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}

		ShapeObject shape;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null) {
				continue;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断该区域有无对象
	 * 
	 * @return true 有对象存在 false 无对象
	 */
	public static boolean hasObjectsInArea(Document2 doc, long start, long end) {
		// Only shapes anchored in [start, end) with coordinate state 0 count; other shapes in the
		// range are ignored.
		int layoutShapeCount;
		DoorsRecord auxSheet = doc.getAuxSheet();
		int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
		if (shapes == null) {
			return false;
		}
		Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
		if (layoutShapeCounter != null) {
			layoutShapeCount = ((Integer) layoutShapeCounter).intValue();
		} else {
			layoutShapeCount = 0;
		}

		ShapeObject shape;
		for (int i = 0; i < layoutShapeCount; i++) {
			shape = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
			if (shape == null) {
				continue;
			} else {
				long offset = doc.getPosition(shape.getPositionID());
				if (offset >= end || offset < start)
					continue;
				if (shape.getCoordinateState() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否有选中对象
	 */
	public static boolean hasSelectObject(Document2 doc) {
		// A null aux sheet or missing layer list gives false; otherwise true at the first listed
		// shape that reports itself selected.
		DoorsRecord auxSheet = doc.getAuxSheet();
		if (auxSheet != null) {
			int count;
			int[] shapes = (int[]) AuxSheetUtil.getObject(auxSheet, 77, 1);
			if (shapes == null) {
				return false;
			}
			Object layoutShapeCounter = AuxSheetUtil.getObject(auxSheet, 78, 1);
			if (layoutShapeCounter != null) {
				count = ((Integer) layoutShapeCounter).intValue();
			} else {
				count = 0;
			}
			int length = count;
			ShapeObject temp = null;
			if (shapes != null) {
				for (int i = 0; i < length; i++) {
					temp = (ShapeObject) AuxSheetUtil.getObject(auxSheet, 49, shapes[i]);
					if (temp != null && temp.isSelected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 在指定位置为每个对象插入一个对象断开符
	 *
	 * @param word
	 *            STWord
	 * @param doc
	 *            文档
	 * @param pos
	 *            要插入的位置
	 * @param soList
	 *            要插入的对象
	 */
	protected static void insertShapeLeafs(STWord word, WPDocument doc, long pos, EditableObject soList[]) {
		// Inserts one '\b' mark per object at pos in a single insertString call. Each mark gets
		// its own copy of the input attributes at pos minus attribute -294, plus the object's
		// shape column as autoshape, which adjustOffset and getShapeByOffset later read back. A
		// null list does nothing.
		if (soList == null) {
			return;
		}
		AttributeSet2 ia = word.getInputAttrManager().getAttributesAt(pos);

		AttributeSet2 attrList[] = null;
		String text[] = null;
		SimpleAttributeSet lib;
		text = new String[soList.length];
		attrList = new AttributeSet2[soList.length];
		for (int i = 0; i < soList.length; i++) {
			lib = new SimpleAttributeSet();
			if (ia != null) {
				lib.setAttributes(ia.getAttributes(doc));
				lib.removeAttr(-294);
			}
			doc.getAttributeStyleManager().setAutoshape(lib, soList[i].getShapeIndex());
			attrList[i] = lib;
			text[i] = String.valueOf('\b');
		}
		// The first object decides for the whole batch: revision tracking stays as set only when
		// it allows revisions; otherwise tracking is turned off for the insert and then restored
		// to its old value.
		if (soList[0] != null && TableHelper.allowsRevision(soList[0])) {
			doc.insertString(pos, text, WpTextUtils.joinStrings(text), attrList);
		} else {
			boolean oldRevision = doc.isTrackRevisions();
			doc.setTrackRevisions(false);
			doc.insertString(pos, text, WpTextUtils.joinStrings(text), attrList);
			doc.setTrackRevisions(oldRevision);
		}
	}

	/**
	 * True only in area type 5 and when the comment handler (handler 3) reports pos inside a
	 * comment shape.
	 */
	public static boolean isInComment(Document2 doc, long pos) {
		int dIndex = ControlUtil.getAreaType(pos);
		if (dIndex == 5) {
			return ((CommentHandler) doc.getHandler(3)).isInCommentShape(pos);
		}
		return false;
	}

	/**
	 * 判断指定文件中指定逻辑位置上是否相位与指定坐标
	 *
	 * @param word
	 *            STWord
	 * @param offset
	 *            long 指定位置
	 * @param absPoint
	 *            指定坐标
	 * @return boolean 如果相位，返回true
	 */
	public static boolean isInSamePage(STWord word, long offset, ac absPoint) {
		// Refills the shared page field, scales it by zoom with each value truncated to int, and
		// tests absPoint with b; the shared field keeps the zoomed values afterwards. Example:
		// 100.6 at zoom 1.5 becomes 150.
		page = ViewUtil.fillViewRect(offset, false, page, word);
		if (page == null)
			return false;
		float zoom = word.getZoom();
		page.a((int) (page.a * zoom), (int) (page.b * zoom), (int) (page.c * zoom), (int) (page.d * zoom));
		return page != null ? page.b(absPoint) : false;
	}

	/**
	 * 判断指定文件中指定逻辑位置上是否相位与指定坐标
	 *
	 * @param word
	 *            STWord
	 * @param offset
	 *            long 指定位置
	 * @param absPoint
	 *            指定坐标
	 * @return boolean 如果相位，返回true
	 */
	public static boolean isInSamePage(STWord word, long offset, n absPoint) {
		// Same test on a new rectangle using contains, leaving the shared page field alone.
		ae page = ViewUtil.fillViewRect(offset, false, new ae(), word);
		if (page == null)
			return false;
		float zoom = word.getZoom();
		page.a((int) (page.a * zoom), (int) (page.b * zoom), (int) (page.c * zoom), (int) (page.d * zoom));
		return page != null ? page.contains(absPoint) : false;
	}

	/**
	 * 是否所有的选中对象同处于一页
	 *
	 * @param mediator
	 *            WPShapeMediator 控制器入口
	 * @param soList
	 *            ShapeObject[] 选中的对象集合
	 * @return boolean 如果所有的选中对象同处于一页，返回true
	 */
	public static boolean isInSamePage(WPShapeMediator mediator, EditableObject soList[]) {
		// True when every object's anchor is on the view of the first; the array needs at least
		// one element, and null gives false.
		if (soList == null) {
			return false;
		}
		Document2 doc = mediator.getDocument();
		STWord word = mediator.getWord();
		int pageIndex = ViewUtil.getViewIndexAtOffset(doc.getPosition(soList[0].getPositionID()), false, word);
		for (int i = 0; i < soList.length; i++) {
			if (pageIndex != ViewUtil.getViewIndexAtOffset(doc.getPosition(soList[i].getPositionID()), false, word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 两个对象是否有同处于一页
	 *
	 * @param so1
	 *            ShapeObject
	 * @param so2
	 *            ShapeObject
	 * @return boolean 如果两个对象同处于一页，返回true
	 */
	public static boolean isInSamePageForConnector(EditableObject so1, EditableObject so2) {
		// False unless so1 has connect type 1 and a current word exists; then the view indexes of
		// both anchors are compared.
		if (so1 == null || so2 == null) {
			return false;
		}
		if (so1.getConnectType() != 1) {
			return false;
		}
		STWord word = ContentTypeUtil.getCurrentWord();
		if (word == null) {
			return false;
		}
		Document2 doc = word.getDocument();
		long offset1 = doc.getPosition(so1.getPositionID());
		long offset2 = doc.getPosition(so2.getPositionID());
		if (ViewUtil.getViewIndexAtOffset(offset1, false, word) == ViewUtil.getViewIndexAtOffset(offset2, false, word)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the object's anchor falls in any selected range [start, end); the count is at
	 * index 0 and pairs start at index 2.
	 */
	public static boolean isInSelectedArea(STWord word, EditableObject so) {
		long[] selectionArray = word.getSelectionArray();
		if (selectionArray == null) {
			return false;
		}
		long offset = word.getDocument().getPosition(so.getPositionID());
		for (int i = 1; i < (int) selectionArray[0] + 1; i++) {
			if (offset >= selectionArray[2 * i] && offset < selectionArray[2 * i + 1])
				return true;
		}
		return false;
	}

	public static boolean isObjectInEditor(EditableObject so) {
		return isObjectInEditor(so, ControlUtil.getMainWord());
	}

	/**
	 * A WPShapeView supplies its own component, cast to EWord; any other controller falls back to
	 * the main word.
	 */
	public static boolean isObjectInEditor(EditableObject so, ViewController control) {
		STWord word = null;
		if (control instanceof WPShapeView) {
			word = (EWord) control.getComponent();
		} else {
			word = ControlUtil.getMainWord();
		}
		return isObjectInEditor(so, word);
	}

	/**
	 * Objects of type 7 are excluded; otherwise true when the TableHelper anchor lies in area type
	 * 5.
	 */
	public static boolean isObjectInEditor(EditableObject so, STWord word) {
		if (word == null || so == null || so.getObjectType() == 7) {
			return false;
		}
		Document2 doc = word.getDocument();
		long offset = getShapeOffset(doc, so);
		int dIndex = ControlUtil.getAreaType(offset);
		return (dIndex == 5);
	}

	/**
	 * True only for a shape with layout type 6; a missing shape gives false.
	 */
	public static boolean isObjectInText(Document2 doc, int column) {
		ShapeObject shape = getShapeByColumn(doc, column);
		if (shape == null)
			return false;
		return (shape.getLayoutType() == 6);
	}

	/**
	 * 当前是否选中对象，但并非编辑状态
	 * 
	 * @param word
	 * @return 如果当前选中对象，但并非编辑状态：true
	 */
	public static boolean isSelectObjectNoEditing(STWord word) {
		// While the shape view is editing, the answer is false even if objects are selected.
		if (!word.getMediator().getView().isEditing()) {
			return hasSelectObject(word.getDocument());
		}
		return false;
	}

	/**
	 * 是否选中对象，但并非编辑状态
	 * 
	 * @param word
	 * @return 是否选中对象，但并非编辑状态
	 */
	public static boolean isSelectObjectNoNeedCaret(STWord word) {
		// Edit mode 2 counts as true without checking the shapes.
		int editMode = word.getMediator().getView().getEditMode();
		if (editMode == 2) {
			return true;
		}
		if (!word.getMediator().getView().isEditing()) {
			return hasSelectObject(word.getDocument());
		} else {
			return false;
		}
	}

	/**
	 * 判断实体对象是否在批注区中
	 *
	 * @param ctl
	 *            EditorController 控制器
	 * @param so
	 *            ShapeObject 实体对象
	 * @return boolean 如果实体对象是否在批注区中，返回true
	 */
	public static boolean isSolidObjectInComment(EditorController ctl, EditableObject so) {
		// False unless ctl is a WPShapeMediator and so is non-null; the TableHelper anchor then
		// goes through isInComment.
		if (so != null && ctl instanceof WPShapeMediator) {
			STWord word = ((WPShapeMediator) ctl).getWord();
			Document2 doc = word.getDocument();
			long offset = getShapeOffset(doc, so);
			return isInComment(doc, offset);
		}
		return false;
	}

	/**
	 * A null object also gives true.
	 */
	public static boolean needDeleteLineAttLib(EditableObject so) {
		if (so == null)
			return true;
		int objType = so.getObjectType();
		if (objType == 5 || // 图片不需要线属性库
				objType == 17 || objType == 6 || objType == 3 || objType == 8) {
			return true;
		}
		return false;
	}

	public static void paintAnchor(STWord word, q g, n pagePos, boolean isSelected) {

	}

	/**
	 * 绘制自选图形
	 * 
	 * @param print
	 *            是否打印
	 */
	public static final void paintAutoShape(ViewController v, q g, EditableObject shape, float drawZoom, boolean print) {
		// Passes special as 0.
		paintAutoShape(v, g, shape, drawZoom, print, 0);
	}

	/**
	 * 绘制自选图形
	 * 
	 * @param print
	 *            是否打印
	 */
	public static final void paintAutoShape(ViewController v, q g, EditableObject shape, float drawZoom, boolean print,
											int special) {
		// Graphics state is saved before and restored after painting, so the hint set here does
		// not reach later drawing. The caller's print flag arrives at so.paint as paintRaw, with
		// no page point and the view's absorb flag passed along.
		aa oldPaint = g.getPaint();
		ah oldStroke = g.getStroke();
		com.android.a.a.g oldColor = g.getColor();
		af oldHints = g.getRenderingHints();
		g.setRenderingHint(af.b, af.c);

		if (shape != null) {
			paintObject(g, shape, drawZoom, drawZoom, null, false, print, special, v.isDrawAbsorb());
		}

		g.setRenderingHints(oldHints);
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}

	/**
	 * Half-alpha composite built on first use and reused by each later move paint.
	 */
	private static h moveShapeAlphaComposite;

	/**
	 * Paints the shapes being dragged, shifted by the view location, at half alpha when the app
	 * type is 1 and the shape mouse is processing an object in text; the old composite is put back
	 * after each shape. The translation is undone and the wrapper disposed before the rotate pass.
	 */
	public static void paintAutoShapeForMove(STWord word, Canvas g, float drawZoom) {
		ViewController v = word.getMediator().getView();
		EditableObject[] moveShapes = v.getMoveRubbers();

		if (moveShapes != null) {
			boolean isAbsorb = v.getAppType() == 1 &&
					((WPShapeMouseEvent) word.getMouseManager().getShapeMouse()).isProcessObjInText();

			FontGraphics g2 = FontGraphics.createGraphics(word.getContext(), g);
			n vp = v.getViewLocation();
			if (vp != null) {
				g2.translate(vp.a(), vp.b());
			}

			for (int i = 0, len = moveShapes.length; i < len; i++) {
				h c = null;
				if (isAbsorb) {
					if (moveShapeAlphaComposite == null) {
						moveShapeAlphaComposite = com.android.a.a.c_2.d.a(0.5f);
					}
					c = g2.getComposite();
					g2.setComposite(moveShapeAlphaComposite);
				}
				paintAutoShape(v, g2, moveShapes[i], drawZoom, false);
				if (isAbsorb) {
					g2.setComposite(c);
				}
			}

			if (vp != null) {
				g2.translate(-vp.a(), -vp.b());
			}

			g2.dispose();

		}
		// Rotate outlines and the handler's message are painted even with no moving shapes, as
		// long as the handler is in state 10 and the app type is 1.
		ShapeTouchHandler h = ((WPShapeMediator) word.getMediator()).getMouseListener();
		if(h != null && h.getContainState().getState() == 10){
			if(v.getAppType()==1){
				paintAutoShapeForRotate(word, g, drawZoom);
				FontGraphics g2 = FontGraphics.createGraphics(word.getContext(), g);
				h.getMessage().paint(g2); // choice: the tip is painted by Message.paint, as ObjectEditView does in the same state 10
				g2.dispose();
			}
		}
	}

	/**
	 * Draws each rotate outline of the view in one fixed color, only while the touch handler is in
	 * state 10; nothing is drawn when there are no outlines.
	 */
	public static void paintAutoShapeForRotate(STWord word, Canvas g, float drawZoom) {
		ShapeTouchHandler h = ((WPShapeMediator) word.getMediator()).getMouseListener();
		if(h != null && h.getContainState().getState() == 10) {
            ViewController v = word.getMediator().getView();
            ag[] rotateShapes = v.getRotateRubbers();
            if (rotateShapes != null) {
                FontGraphics g2 = FontGraphics.createGraphics(word.getContext(), g);
                v.getViewLocation();
                g2.setColor(com.android.a.a.g.k);
                for(ag s : rotateShapes) {
                	g2.draw(s);
                }
                g2.dispose();
            }
        }
	}

	/**
	 * 给指定的对象画边框
	 */
	public static final void paintBorder(ViewController v, q g, EditableObject so, double drawZoomX, double drawZoomY,
										 n pagePoint) {
		// Saves and restores the same graphics state as paintAutoShape around
		// LayoutHelper.paintBorder, passing the view's line-edit flag.
		aa oldPaint = g.getPaint();
		ah oldStroke = g.getStroke();
		com.android.a.a.g oldColor = g.getColor();
		af oldHints = g.getRenderingHints();
		g.setRenderingHint(af.b, af.c);
		LayoutHelper.paintBorder(v, g, so, drawZoomX, drawZoomY, pagePoint, v.isLineEdit());

		g.setRenderingHints(oldHints);
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}

	/**
	 * Starts at the Env font size + 2 and raises the size by one while the text is narrower than
	 * panelWidth, 0.9 of r.d(); lastMessageWidth keeps the width from the previous size and
	 * centers the single line. Example: widths 80, 85 and 92 against 90 stop at the third size and
	 * center by 85. If the starting size is already not narrower, oversized stays true and the
	 * text is split into two lines.
	 */
	public static void paintCanvasText(com.android.a.a.d.p r, q g2d, double drawZoom) {
		String sample = ResourceStrings.canvasText;
		int panelWidth = (int) (r.d() * 0.9);

		CompositeFont fm = FontCache.getFontMetrics(FontCache.getFontByName(Env.getFontName(),
				Env.getFontStyle(), Env.getFontSize() + 2));
		int messageWidth = fm.stringWidth(sample);
		com.android.a.a.k font = fm.getFont();
		int fontSize = font.k();
		// 初始字号下文字已不窄于面板时，需要拆成两行绘制
		boolean oversized = true;
		int lastMessageWidth = messageWidth;

		while (messageWidth < panelWidth) {
			font = FontCache.getFontByName(Env.getFontName(), Env.getFontStyle(), ++fontSize);
			fm = FontCache.getFontMetrics(font);
			oversized = false;
			lastMessageWidth = messageWidth;
			messageWidth = fm.stringWidth(sample);
		}

		g2d.setColor(com.android.a.a.g.g);
		g2d.setFont(font);
		if (!oversized) {
			g2d.drawString(sample, (float) (r.a() + (r.d() - lastMessageWidth) / 2d),
					(float) (r.b() + r.c() / 2d + fm.getDescent() + fm.getLeading()));
			return;
		}
		// splitPos starts at half the length and grows while the first part is narrower than
		// panelWidth, then steps back one; the first part is drawn above the middle and the rest
		// below, each centered by its own width. Nothing is drawn if half the text is already
		// wider than the panel.
		char[] chars = sample.toCharArray();

		int width = 0;
		int splitPos = sample.length() / 2;
		width = fm.charsWidth(chars, 0, sample.length() / 2);
		if (width > panelWidth)
			return;
		int lastWidth = lastMessageWidth;
		while (width < panelWidth) {
			lastWidth = width;
			width = fm.charsWidth(sample.toCharArray(), 0, ++splitPos);
		}
		splitPos--;
		g2d.drawString(sample.substring(0, splitPos), (float) (r.a() + (r.d() - lastWidth) / 2d),
				(float) (r.b() + r.c() / 2d) - fm.getDescent());
		width = fm.charsWidth(chars, splitPos, sample.length() - splitPos);
		g2d.drawString(sample.substring(splitPos, sample.length()),
				(float) (r.a() + (r.d() - width) / 2d), (float) (r.b() + r.c() / 2d) + fm.getAscent());
	}

	/**
	 * Paints one object and puts the graphics back: the transform is restored from at and the
	 * value from d_2.a(g) is handed back through d_2.a(g, gs), so changes made inside so.paint do
	 * not reach the caller. so.paint gets false for its two flags after pagePoint, with paintRaw,
	 * special and drawAbsorb passed through.
	 */
	private static final void paintObject(q g, EditableObject so, double drawZoomX, double drawZoomY, n pagePoint,
									boolean print, boolean paintRaw, int special, boolean drawAbsorb) {
		if (so == null)
			return;
		Object gs = d_2.a(g);
		com.android.a.a.d.a at = g.getTransform();
		so.paint(g, drawZoomX, drawZoomY, pagePoint, false, false, special, paintRaw, drawAbsorb);
		g.setTransform(at);
		d_2.a(g, gs);
	}

	/**
	 * 处理选中文本框状态，主要是处理有文字相关属性的状态
	 *
	 * @param word
	 *            STWord
	 */
	public static void processTextBoxState(STWord word) {
		// Only an edit object of type 7 is activated; other objects and a null edit object are
		// left alone.
		ViewController view = word.getMediator().getView();
		if (view == null) {
			return;
		}
		ShapeObject shape = (ShapeObject) view.getEditObject();
		if (shape != null && shape.getObjectType() == 7) {
			shape.activate(view, true);
		}
	}

	/**
	 * 清除当前文件中的所有水印对象
	 *
	 * @param doc
	 *            指定的文件
	 */
	public static Edit removeWartermark(Document2 doc) {
		// Removes each row 49 shape that has a watermark and a layout type other than 6,
		// collecting every model.removeObject edit in one compound edit.
		// WatermarkDialogs.prepareRemove runs first on the main word. With nothing removed it
		// returns null; otherwise a selection event naming the removed shapes is fired and the
		// compound edit is ended before being returned.
		int type = 49;
		ShapeObject stmp;
		ShapeObject soList[] = null;
		Vector vlist = null;
		int i, vlen;
		WPShapeMediator mediator;
		WPShapeModel model;
		CompoundEdit edit;

		DoorsRecord aux = doc.getAuxSheet();
		mediator = (WPShapeMediator) doc.getHandler(2);
		model = (WPShapeModel) mediator.getModel();
		vlen = aux.getColumnCount(type);

		STWord word = ControlUtil.getMainWord();
		WatermarkDialogs.prepareRemove(word);

		for (edit = new CompoundEdit(), i = 0; i < vlen; i++) {
			stmp = (ShapeObject) AuxSheetUtil.getObject(aux, type, i);

			// 只要实体对象存在水印属性就认为是水印对象
			if (stmp == null || stmp.getLayoutType() == 6 || stmp.getWatermark() == null) {
				continue;
			}

			if (vlist == null) {
				vlist = new Vector();
			}
			vlist.add(stmp);
			edit.addEdit(model.removeObject(stmp, 0));
		}
		if (vlist == null || vlist.size() < 1) {
			return null;
		}
		soList = (ShapeObject[]) vlist.toArray(new ShapeObject[] { null });

		mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), soList, true));
		edit.end();

		return edit;
	}

	/**
	 * 删除指定文件中的水印对象
	 *
	 * @param word
	 *            STWord
	 * @param doc
	 *            Document 指定文件
	 * @return 编辑事件
	 */
	public static Edit removeWatermark(STWord word, Document2 doc) {
		// Runs removeWartermark and reports its edit to the model's undo listeners; the edit
		// passed on and returned is null when no watermark was found.
		WPShapeMediator mediator;
		WPShapeModel model;
		Edit uedit;

		mediator = (WPShapeMediator) doc.getHandler(2);
		model = (WPShapeModel) mediator.getModel();
		uedit = removeWartermark(doc);
		model.fireUndoableEditUpdate(uedit, null);

		return uedit;
	}

	/**
	 * 根据自选图形重新定位页面坐标信息
	 *
	 * @param so
	 *            ShapeObject - 指定的自选图形
	 * @param mediator
	 *            WPShapeMediator - 指定的控制器
	 * @param pt
	 *            指定的坐标点
	 */
	public static void setPageCoordinate(EditableObject so, WPShapeMediator mediator, ac pt) {
		// Works out page coordinates for an object; layout type 6 returns at once. r1 is the page
		// at the anchor offset, or, for the two area masks compared below, the page at the view
		// location divided by zoom; a negative offset leaves r1 null.
		if (so.getLayoutType() == 6) {
			return;
		}

		STWord word = mediator.getWord();
		Document2 doc = word.getDocument();
		long offset = getShapeOffset(doc, so);
		ae r1 = null, r2, leftPage;
		float drawZoom = word.getZoom();
		long mask = offset;
		mask = WpTextUtils.getAreaMask(mask);

		if (offset >= 0) {
			r2 = new ae();
			// For these two masks the anchor offset itself is not used to pick the page.
			if (mask == 2305843009213693952L || mask == 1152921504606846976L) {
				n vp = mediator.getView(word).getViewLocation();
				r1 = ViewUtil.getRectAtPointScaled(((float) vp.a()) / drawZoom, (float) vp.b() / drawZoom, r2, word, 1);
			} else {
				r1 = ViewUtil.fillViewRect(offset, false, r2, word); // choice: the page rect at the offset, as WPBridge.getPageRectForGraphics reads it
			}
		}

		if (pt != null) {
			r2 = new ae();
			leftPage = ViewUtil.getRectAtPointScaled(pt.x / drawZoom, pt.y / drawZoom, r2, word, 1); // choice: the trailing 1 read as the zoom, the point being unzoomed already

			// 针对有效区域做出相应的处理
			if (r1 == null) {
				r1 = leftPage;
			} else {
				// leftPage is the page under pt, falling back to r1 when it does not contain the
				// unzoomed point; without r1, leftPage becomes r1.
				if (!leftPage.contains(pt.x / drawZoom, pt.y / drawZoom)) {
					leftPage = r1;
				}
			}

			// When r1.e(leftPage) is false, the shape position is shifted by the difference of the
			// two pages' first two values, the view location moves to leftPage times zoom and the
			// shape is relocated to the new page point. Example: shape X 500 with leftPage.a 400
			// and r1.a 0 gives page X 100. Otherwise, and without pt, the shape position is copied
			// unchanged.
			if (!r1.e(leftPage)) {
				so.setPageX(so.getShapeX() - (leftPage.a - r1.a)); // choice: the shape's own position, as the first-commit twin InkController:351 sets the page coordinate from getShapeX/getShapeY
				so.setPageY(so.getShapeY() - (leftPage.b - r1.b));
				mediator.getView(word).setViewLocation(new n.b(leftPage.a * drawZoom, leftPage.b * drawZoom));
				so.setLocation(so.getPageX(), so.getPageY(), false); // 重新定义逻辑位置信息; choice: setLocation(x, y, update) moves the shape's left/top (what getShapeX/getShapeY read) to the page point
			} else {
				so.setPageX(so.getShapeX()); // choice: the shape's own position, as the first-commit twin InkController:351 sets the page coordinate from getShapeX/getShapeY
				so.setPageY(so.getShapeY());
			}
		} else {
			so.setPageX(so.getShapeX()); // choice: the shape's own position, as the first-commit twin InkController:351 sets the page coordinate from getShapeX/getShapeY
			so.setPageY(so.getShapeY());
		}
		// Coordinate state becomes 0 only when both alignment types are -1; any set alignment
		// gives 1.
		if (so.getHorAlignType() == -1
				&& so.getVerAlignType() == -1) {
			so.setCoordinateState((byte) 0); // 清空坐标状态
		} else {
			so.setCoordinateState((byte) 1);
		}

	}

	/**
	 * Bubble-sorts groups ascending and applies each swap to shapes too, so the two arrays stay
	 * paired; only strictly greater values swap, so equal groups keep their order. The pass count
	 * comes from shapes.length, so groups must be at least that long. Example: groups 3, 1, 2 with
	 * shapes a, b, c become 1, 2, 3 with b, c, a.
	 */
	public static void sortShapes(int groups[], int shapes[], WPShapeMediator mediator) {
		int i, j, tmp1, tmp2;
		for (i = shapes.length - 1; i > 0; i--) {
			for (j = 0; j < i; j++) {
				if (groups[j] > groups[j + 1]) {
					tmp1 = groups[j];
					groups[j] = groups[j + 1];
					groups[j + 1] = tmp1;

					tmp2 = shapes[j];
					shapes[j] = shapes[j + 1];
					shapes[j + 1] = tmp2;
				}
			}
		}
	}
}
