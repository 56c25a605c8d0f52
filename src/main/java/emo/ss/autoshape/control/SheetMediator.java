/*
 * Connects a sheet's drawing layer (shapes, charts, word art and cell comments) to the spreadsheet
 * around it. It binds itself to an AutoShapeManager model through setCellState and keeps every
 * drawing view that checks it out in viewCollection. Selection, deletion, layering, clipboard,
 * comment and chart-range commands go to that model, and model changes are wrapped in
 * CompoundEdits that go out through fireUndoableEditUpdate or EditUndoHelper. Selection changes
 * end in synchronizeState, which sets the comment flags in ViewSettings, refreshes the formula bar
 * and passes a selected chart to the sheet's chart mediator. When the sheet changes, registerModel
 * must be called so that each registered view listens to the new model.
 */
package emo.ss.autoshape.control;

import android.view.ViewParent;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.p;

import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartObject;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.chart.edit.ChartEditor;
import emo.chart.view.ChartController;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellLocator;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.pg.undo.LayoutEdit;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ObjectContainer;
import app.shape.edit.AnchorTool;
import app.shape.edit.SelectionAttrs;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor;
import emo.shape.StyleApplier;
import emo.shape.model.DefaultStyles;
import emo.drawing.shape.ShapeObject;
import emo.shape.TextArtShape;
import emo.simpletext.table.TableHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.ss.link.LinkUtils;
import emo.ss.model.CommentHelper;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.pivot2.SelectionListener;
import emo.ss.model.undo.SSAutoShapeDoorsEdit;
import emo.system.MessageDialog;
import emo.system.ViewSettings;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Vector;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.autoshape.SheetViewTouchHandler;

public class SheetMediator extends CellChange implements Disposable{
	
	/**
	 * The last word art object placed by addWordArtObject; within this class it is only written
	 * there.
	 */
	private EditableObject wordArtObject;

	/**
	 * Every drawing view of the sheet that checked out this controller, in the order they did.
	 */
	private ArrayList<ViewController> viewCollection = new ArrayList<ViewController>();
	
	/**
	 * Built by prepareChartDataSource only when a chart is found, and read by both branches of
	 * editChartDataSource. When no chart is found it keeps its earlier value, which is null before
	 * the first build.
	 */
	private ChartEditor chartDataSource;
	
	/**
	 * Name of the sheet that was active when chart range picking began; the closing branch of
	 * editChartDataSource switches back to it through action 397.
	 */
	private String savedSheetName;
	
	
	/**
	 * The model must be an AutoShapeManager, or the cast throws. Passing true binds this mediator
	 * to the model's cell state, and registerModel later unbinds it with false.
	 */
	public SheetMediator(EditModel model) {
		super(model);
		((AutoShapeManager)model).setCellState(this, true);
	}

	/**
	 * Builds the undo edit that moves objs one layer step or to an end of the stacking order.
	 * Codes, as changePosition labels them: 3 to the bottom, 2 up one layer, 1 down one layer, 4
	 * to the top. When objs has as many entries as the manager's current objects, null is returned
	 * and nothing moves.
	 */
	private Edit buildChangePositionEdit(AutoShapeManager manager, EditableObject[] objs, int position) {
		if (manager.getCurrentObjects().length == objs.length) {
			return null;
		}
		// The outer edit first records a selection that is objs both before and after, so undo and
		// redo leave the same objects selected. The moves then go into moveEdit, which is nested
		// inside it.
		CompoundEdit edit = new CompoundEdit(); edit.addEdit(new ObjectEditor.SelectionEdit(this, objs, objs));
		CompoundEdit moveEdit = new CompoundEdit();
		// Walks from last to first and inserts each object at 0, so the group keeps its own order.
		// For [A,B], B goes to 0 and then A goes to 0, giving [A,B,...]. For every code, the layer
		// index read before removeObject is written back before insertObject, so the object goes
		// back in with the index it had.
		if (position == 3) {
			for (int i = objs.length - 1; i >= 0; i--) {
				int layerIndex = objs[i].getLayerIndex();
				moveEdit.addEdit(manager.removeObject(objs[i], 2));
				objs[i].setLayerIndex(layerIndex);
				moveEdit.addEdit(manager.insertObject(0, objs[i], 1, true));
			}
			moveEdit.end();
		} else if (position == 2) {
			for (int i = 0; i < objs.length; i++) {
				int layer = manager.getLayer(objs[i]);
				int layerIndex = objs[i].getLayerIndex();
				moveEdit.addEdit(manager.removeObject(objs[i], 2));
				objs[i].setLayerIndex(layerIndex);
				EditableObject[] currentObjects = manager.getCurrentObjects();
				int target;
				if (currentObjects != null) {
					target = currentObjects.length;
					if (layer < target - 1) {
						target = layer + 1;
					}
				} else {
					target = 0;
				}
				moveEdit.addEdit(manager.insertObject(target, objs[i], 1, true));
			}
			moveEdit.end();
		} else if (position == 1) {
			for (int i = objs.length - 1; i >= 0; i--) {
				int layer = manager.getLayer(objs[i]);
				int layerIndex = objs[i].getLayerIndex();
				moveEdit.addEdit(manager.removeObject(objs[i], 2));
				objs[i].setLayerIndex(layerIndex);
				if (layer > 0) {
					layer--;
				} else {
					layer = 0;
				}
				moveEdit.addEdit(manager.insertObject(layer, objs[i], 1, true));
			}
			moveEdit.end();
		} else if (position == 4) {
			for (int i = 0; i < objs.length; i++) {
				int layerIndex = objs[i].getLayerIndex();
				moveEdit.addEdit(manager.removeObject(objs[i], 2));
				objs[i].setLayerIndex(layerIndex);
				moveEdit.addEdit(manager.insertObject(manager.getAllObjects().length, objs[i], 1, true));
			}
			moveEdit.end();
		}
		// For a code other than 1 to 4, moveEdit stays empty but is still wrapped with the
		// selection edit.
		edit.addEdit(moveEdit);
		edit.end();
		return edit;
	}

	/**
	 * 将批注放到单元格旁边
	 */
	public static void positionComment(Sheet sheet, EditableObject comment, int row, int column) {
		// For a merged cell, the comment is placed against the range's last column and the row
		// above its first row, so it sits beside the whole merged block and not beside the clicked
		// cell.
		CellRange range = sheet.getMergedRange(row, column);
		int x;
		int y;
		if (range != null) {
			x = CellLocator.getColumnX(sheet, 0, range.getEndColumn());
			y = CellLocator.getRowY(sheet, 0, range.getStartRow() - 1);
		} else {
			x = CellLocator.getColumnX(sheet, 0, column);
			y = CellLocator.getRowY(sheet, 0, row - 1);
		}
		// Right-to-left sheets mirror the position across the sheet's total width. Example: total
		// 1000, x 200, comment width 130 gives 1000 - 200 - 15 - 130 = 655. Otherwise x is moved
		// 15 to the right of the cell edge, or kept at 0 when it is not positive.
		if (sheet.isRightToLeft()) {
			x = (int) (sheet.getTotalWidth() - x - 15 - comment.getWidth());
		} else if (x <= 0) {
			x = 0;
		} else {
			x += 15;
		}
		// The comment is raised 10 above the row line, but y is floored at 0 so it never goes
		// above the sheet.
		comment.setLocation(x, y > 0 ? y - 10 : 0);
		sheet.getManager().call(16, comment);
	}

	/**
	 * Creates a new comment (type 10, the type this class treats as a comment everywhere) for the
	 * cell and opens it for typing. The object must be fully set up by initCommentObject before it
	 * is added to the model.
	 */
	private void insertComment(Workbook book, int sheetId, int row, int column) {
		((AutoShapeManager) model).setActiveComment(null);
		// The active comment is cleared first so that the previous comment is no longer marked as
		// current while the new one is built.
		EditableObject solidObject = getSolidObject(10);
		MainApp.getInstance().mSolidObject = solidObject;
		// Text direction 2 in the settings selects text anchor 1; any other value selects 0.
		if (AppSettings.getTextDirection() == 2) {
			solidObject.setTextAnchor(1);
		} else {
			solidObject.setTextAnchor(0);
		}
		// The author line is the user name followed by a colon; initCommentObject writes it in
		// bold, and the empty body line comes after it.
		String author = AppSettings.getUserName() + ":";
		solidObject.setSize(130.0F, 80.0F);
		// The size must be set before this call, because initCommentObject lays out the text
		// within the comment's width and height and positions it with that width.
		initCommentObject(book, sheetId, solidObject, author.concat("\n"), "\n", row, column);
		Sheet sheet = book.getSheet(sheetId);
		// On a hidden or very hidden sheet the comment is still created, but with view state 2.
		if (sheet.isHidden() || sheet.isVeryHidden()) {
			solidObject.setViewState(2);
		}
		// One undo step holds three changes: the selection move from the current objects to the
		// new comment, the object's addition to the model, and the cell-to-comment link keyed by
		// the comment's id.
		CompoundEdit edit = new CompoundEdit(); edit.addEdit(new ObjectEditor.SelectionEdit(this, getSelectedObjects(), new EditableObject[]{solidObject}, false));
		edit.addEdit(model.addObject(solidObject));
		edit.addEdit(CommentHelper.addComment(book, sheetId, row, column, solidObject.getId()));
		edit.end();
		// Selection and the cell redraw happen after the model holds the comment, so the view and
		// the cell see it.
		select(solidObject, true);
		LinkUtils.refreshCells(row, column, 1, 1, sheet);
		model.fireUndoableEditUpdate(edit, "插入批注");
		// Sets the global flag that the workbook has comments; updateComment clears it again when
		// the sheet's last comment is removed.
		ViewSettings.hasComments = true;
		getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(view, solidObject, 1));
		// Editing starts at once so that typing goes into the body line below the author.
		view.beginEdit(solidObject);
	}

	/**
	 * 设置新批注的文本、格式和位置
	 */
	private void initCommentObject(Workbook book, int sheetId, EditableObject comment, String author, String body,
			int row, int column) {
		// For a merged cell, the position uses the range's last column and the row above its first
		// row, as positionComment does.
		Sheet sheet = book.getSheet(sheetId);
		CellRange range = sheet.getMergedRange(row, column);
		int topRow;
		int x;
		if (range != null) {
			x = CellLocator.getColumnX(sheet, 0, range.getEndColumn());
			topRow = range.getStartRow() - 1;
		} else {
			x = CellLocator.getColumnX(sheet, 0, column);
			topRow = row - 1;
		}
		int y = CellLocator.getRowY(sheet, 0, topRow);
		// Unlike positionComment, the floor here is 2 and not 0, on both axes. Examples: x 0
		// becomes 2 and x 64 becomes 79; y 0 becomes 2 and y 40 becomes 30.
		if (x <= 0) {
			x = 2;
		} else {
			x += 15;
		}
		if (y <= 0) {
			y = 2;
		} else {
			y -= 10;
		}
		// The comment's editor must be a TextEditor, or the cast throws. Its document receives the
		// two-line text built below.
		TextEditor editor = (TextEditor) comment.getEditor();
		Document2 document = editor.getEWord().getDocument();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		STAttrStyleManager styleManager = document.getAttributeStyleManager();
		// The order matters: plainAttrs is captured at 9 points before bold is set, so only the
		// author line, which uses boldAttrs, is bold.
		styleManager.setFontSize(attrs, 9.0F);
		short[] plainAttrs = attrs.getAttributes(document);
		styleManager.setBold(attrs, true);
		short[] boldAttrs = attrs.getAttributes(document);
		Paragraph[][] paragraphs = new Paragraph[2][];
		// First row: an element over offsets 0 to 1, then the author text with the bold
		// attributes.
		paragraphs[0] = new Paragraph[]{ElementFactory.createElementFromRange(document, attrs, 0L, 1L),
				new TextLeafElement(styleManager.addAttrToPool(boldAttrs, 268435470), author, document)};
		// Second row: an element that starts right after the author text (offset author.length()),
		// then the body with the plain 9-point attributes.
		Paragraph[] bodyLine = new Paragraph[2];
		bodyLine[0] = ElementFactory.createElementFromRange(document, attrs, (long) author.length(), (long) (author.length() + 1));
		bodyLine[1] = new TextLeafElement(styleManager.addAttrToPool(plainAttrs, 268435470), body, document);
		paragraphs[1] = bodyLine;
		// The text is laid out within the comment's current width and height, so the size set by
		// the caller takes effect here.
		editor.setValue(ElementFactory.createElementFromRows(12, document, comment.getSheetRecord(), paragraphs),
				(int) comment.getWidth(), (int) comment.getHeight(), false, comment.getTextLayout());
		AttributeTable attributes = comment.getAttributes();
		// The default style is applied before the fill is written, so that the fill set on the
		// next line replaces the style's fill instead of being overwritten by it.
		StyleApplier.apply(this, new EditableObject[]{comment}, DefaultStyles.getDefault());
		// choice: the fill is written as StyleApplier writes a preset fill (fill painter, fill column, fill row).
		comment.setLevelValue(comment.getFillPainter().setFillPaint(attributes, comment.getTypeCodeB(),
				comment.getFillColorIndex(), (com.android.a.a.aa) new com.android.a.a.g(255, 255, 225)));
		// Cell binding 2 for comments, against 0 that setDefaultOthers gives ordinary shapes. The
		// anchor records the book name, the sheet id, the active view id and the cell, which the
		// comment lookups match on.
		comment.setCellBinding(2);
		comment.getShapeObject().setAnchorText(book.getBookName());
		comment.getShapeObject().setAnchorX(sheetId);
		comment.getShapeObject().setAnchorY(book.getActiveViewID());
		comment.setAnchorRow(row);
		comment.setAnchorColumn(column);
		float left;
		// In right-to-left sheets the frame is mirrored across the total width. x already includes
		// the 15 offset, so only the comment width is subtracted here.
		if (sheet.isRightToLeft()) {
			left = sheet.getTotalWidth() - x - comment.getWidth();
		} else {
			left = x;
		}
		comment.setFrame(left, y, comment.getWidth(), comment.getHeight());
		((AutoShapeManager) model).attachComment(comment);
	}

	/**保证某矩形区域出现在视图内,一般用于对自选图形,批注等需要被显示的对象而言
	 * @param sview /视图
	 * @param sr/起始行
	 * @param sc/起始列
	 * @param er/结束行
	 * @param ec/结束列
	 * @return
	 */
	private boolean ensureRegionVisible(ViewController sview,int sr,int sc,int er,int ec) {
		// Returns false when the drawing view is not inside a sheet view. The local names are
		// misleading: sx and ex are the first and last visible rows, sy and ey the first and last
		// visible columns, dx is the row scroll and dy is the column scroll.
		SheetDrawView sheetView = (SheetDrawView) sview;
		emo.ss.embed.SheetView ssview = (emo.ss.embed.SheetView)sheetView.getParent();
		if (ssview == null)
			return false;
		
		int tid = ssview.getActiveRegionViewID();
		int sx = ssview.getFirstVisibleRow(tid);
		int sy = ssview.getFirstVisibleColumn(tid);
		int ex = ssview.getLastVisibleRow(tid);
		int ey = ssview.getLastVisibleColumn(tid);
				
		int dx = 0;
		int dy = 0;
		// When the region starts above the view, the scroll brings its first row to the top. When
		// it ends below the view, the scroll is end minus last visible row plus one. That scroll
		// is reduced if it would push the first row out. Example: visible rows 10 to 30 and region
		// 25 to 40 give 11. Region 12 to 50 would give 21, which moves the top to row 31, past 12,
		// so the scroll becomes 2 and row 12 is at the top.
		if (sx > sr){
			dx = sr - sx;
		}else if (ex < er){
			dx = er - ex + 1;
			if (sx > sr - dx){
				dx = sr - sx;
			}
		}
		// Columns follow the same rule as rows.
		if (sy > sc){
			dy = sc - sy;
		}else if (ey < ec){
			dy = ec - ey + 1;
			if (sy > sc - dy){
				dy = sc - sy;
			}
		}
		
		// Both deltas are relative scrolls in the active region; the result is scrollToCell's
		// answer, and a region already in view gives deltas of 0 and 0.
		return ssview.scrollToCell(tid, dx, dy);
	}

	public void resetSelection() {
		deselectAllObjects(true);
	}

	/**
	 * In an editable document, any object that is not a comment returns at once, so the rest runs
	 * for comments, or for any object in a read-only document.
	 */
	public void onSingleObjectSelected(EditableObject eobj) {
		if (!AppSettings.isReadOnlyDoc() && eobj.getType() != 10) {
			return;
		}
		if (eobj != null) {
			if (eobj.getType() == 10) {
				// A comment shows its anchor cell's reference in the cell reference box. Other
				// objects reset the formula text, but only when no text edit is open and the undo
				// state is not 1.
				MainApp.getInstance().getMainControl().getSsMainControl().showCellReference(eobj.getAnchorRow(), eobj.getAnchorColumn());
			} else if (!view.isEditing() && EditUndoHelper.getUndoState() != 1) { // choice: EditHelper.getEditState read as EditUndoHelper.getUndoState (1 = manual recalc)
				MainApp.getInstance().getMainControl().getSsMainControl().setFormula("就绪");
			}
			if (MainApp.getInstance().getMainControl().formulaBar != null) {
				MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
			}
		}
	}

	public void deselectAllObjects(boolean clearPreference) {
		super.deSelectAll();
	}

	/**
	 * 插入或清除当前单元格的批注
	 */
	public void updateComment(boolean add, emo.ss.embed.SheetView table) {
		// With add true, it inserts a comment at the table's active cell. With add false, it
		// removes the selected comment, or every comment in the selected cell ranges when no
		// object is selected.
		Workbook book = ((AutoShapeManager) model).getBookContext();
		int activeSheetID = book.getActiveSheetID();
		if (add) {
			int activeRow = table.getActiveRow();
			int activeColumn = table.getActiveColumn();
			// A cell can hold only one comment: if the active cell already has one, nothing is
			// inserted.
			if (CommentHelper.getCommentIndex(book.getSheet(), activeRow, activeColumn) != -1) {
				return;
			}
			// The shape defaults are reset, shape mode is set and any drawing in progress is
			// cancelled before the table prepares for insertion, so the new comment does not mix
			// with a pending shape.
			AutoShapeDefaults.reset();
			AutoShapeDefaults.setShapeMode(true);
			MainApp.getInstance().getMainControl().getAutoShapeManager().cancelDrawing();
			table.prepareInsert(activeSheetID);
			insertComment(book, activeSheetID, activeRow, activeColumn);
		} else {
			// With a selection, only a comment as the first selected object is removed; any other
			// selection returns without a change.
			EditableObject[] selectedObjects = getSelectedObjects();
			if (selectedObjects != null) {
				if (selectedObjects[0].getType() == 10) {
					int row = selectedObjects[0].getFirstRow(); // the comment's cell (16029/16030), as getComment and clearComments match it
					int column = selectedObjects[0].getFirstColumn();
					// The text edit is stopped before the comment is cleared, so no open editor is
					// left on a removed object.
					getView().stopEdit();
					Sheet sheet = book.getSheet(activeSheetID);
					// One undo step holds the selection change from the comment to nothing and the
					// clear of the single cell with mode 5.
					CompoundEdit edit = new CompoundEdit(); edit.addEdit(new ObjectEditor.SelectionEdit(this, new EditableObject[]{sheet.getComment(row, column)}, null, false));
					edit.addEdit(CommentHelper.clearComments(sheet, row, column, row, column, 5));
					edit.end();
					model.fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), (EditableObject) null));
					view.repaint(new EditableObject[]{((AutoShapeManager) model).getActiveComment()}, false);
					((AutoShapeManager) model).setActiveComment(null);
					model.fireUndoableEditUpdate(edit, "清除单元格批注");
					// The workbook's comment flag follows whether the sheet has any comment left.
					if (!CommentHelper.hasComments(book.getSheet(activeSheetID))) {
						ViewSettings.hasComments = false;
					}
					synchronizeState((EditableObject) null);
					table.setGainFocus(true);
				}
				return;
			}
			// With nothing selected, all selected ranges are merged into one bounding box.
			// Example: rows 2 to 3 and columns 2 to 3, plus rows 1 to 5 and column 5, give rows 1
			// to 5 and columns 2 to 5. Any cell in that box is cleared, including cells outside
			// every single range.
			Vector<CellRange> selectVector = table.getModel().getSelectVector();
			int size = selectVector.size();
			if (size == 0) {
				return;
			}
			CellRange first = selectVector.elementAt(0);
			int startRow = first.getStartRow();
			int startColumn = first.getStartColumn();
			int endRow = first.getEndRow();
			int endColumn = first.getEndColumn();
			for (int i = 1; i < size; i++) {
				CellRange range = selectVector.elementAt(i);
				if (range.getStartRow() < startRow) {
					startRow = range.getStartRow();
				}
				if (range.getStartColumn() < startColumn) {
					startColumn = range.getStartColumn();
				}
				if (range.getEndRow() > endRow) {
					endRow = range.getEndRow();
				}
				if (range.getEndColumn() > endColumn) {
					endColumn = range.getEndColumn();
				}
			}
			Edit edit = CommentHelper.clearComments(book.getSheet(activeSheetID), startRow, startColumn, endRow, endColumn, 5);
			model.fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), (EditableObject) null));
			// This path records the undo through EditUndoHelper against the workbook, rather than
			// through the model as the single-comment path does.
			EditUndoHelper.recordEdit(edit, book, "清除单元格批注");
			if (!CommentHelper.hasComments(book.getSheet(activeSheetID))) {
				ViewSettings.hasComments = false;
			}
			ViewSettings.commentSelected = false;
			((AutoShapeManager) model).setActiveComment(null);
		}
	}

	/**
	 * Decides whether the formula bar refreshes. A single object is handled by
	 * onSingleObjectSelected (comments, or anything in read-only documents). Several objects
	 * refresh it only in read-only documents with a formula bar. An empty array does nothing. Null
	 * refreshes it unless the app type is 1 or 2.
	 */
	public void refreshFormulaBarStatus(EditableObject[] eobjs){
		if(eobjs!=null&&eobjs.length>0){
			if(eobjs.length<=1){
				if( !AppSettings.isReadOnlyDoc() && eobjs[0].getType()!=10){
					return;
				}
				onSingleObjectSelected(eobjs[0]);
				return;
			}
			if(!AppSettings.isReadOnlyDoc()){
				return;
			}
			if(MainApp.getInstance().getMainControl().formulaBar == null){
				return;
			}
		}else if(eobjs!=null
				|| MainApp.getInstance().getAppType() == 2 
				|| MainApp.getInstance().getAppType() == 1){
			return;
		}
		MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
	}

	/**
	 * Puts back the object with this id. appendId returns the previous id, which is stored in the
	 * returned edit together with the new one.
	 */
	@Override
	public Edit addObject(int id) {
		AutoShapeManager shapeManager = (AutoShapeManager)model;
		int oldId= shapeManager.appendId(id);
		EditableObject eobj = shapeManager.getObjectById(id);
		emo.book.model.SheetView sheet = shapeManager.getSheetContext();
		if (eobj.getType() != 8 && eobj.isGroup()) {
			EditableObject[] objs = ((GroupShape) eobj).getChildren2();
			for (int i = 0; i < objs.length; i++) {
			}
		}
		
		// The object is reset to state 0 and indexed by its id. Its anchor takes the current book
		// name, the sheet index and the active view id, so it belongs to this sheet again.
		eobj.setState(0);
		eobj.setIndex(id);
		ShapeObject anchor = eobj.getShapeObject();
		anchor.setAnchorText(sheet.getOwner().getBookName());
		anchor.setAnchorX(sheet.getSheetIndex());
		anchor.setAnchorY(sheet.getWorkbook().getActiveViewID());
		LayoutHelper.attachToSheet(eobj,sheet);
		shapeManager.fireStateChange(ShapeSelectionEvent.obtain(view,eobj));
		
		onSingleObjectSelected(eobj);
		
		// The edit's first code is 0 for type 8 and 2 for other types; removeObject(int) uses 1.
		if(eobj.getType()==8){
			return new SSAutoShapeDoorsEdit(0,-1,sheet,oldId,id);
		}else{
			return new SSAutoShapeDoorsEdit(2,-1,sheet,oldId,id);
		}
	}
	
	/** Adds the object to the sheet without selecting it (see addObject(EditableObject, boolean)). */
	@Override
	public Edit addObject(EditableObject eobj) {
		// choice: not selected, as the other mediators' one-argument add leaves the selection alone.
		return addObject(eobj, false);
	}

	/**
	 * Turns shape mode on and clears any selected item of the sheet's chart before adding. A chart
	 * sheet refuses type 8 objects: a message is shown and null is returned, so callers receive no
	 * edit.
	 */
	@Override
	public Edit addObject(EditableObject eobj, boolean select) {
		
		SheetDrawView sview = (SheetDrawView)view;
		emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView)sview.getParent();
		AutoShapeDefaults.setShapeMode(true);
		if (embedView.getSheetChart() != null) {
			embedView.getSheetChart().setSelectedItem(-1);
		}
		if (embedView.getActiveSheet().isChartSheet()){
			if(eobj.getType()==8){
				MessageDialog.showOnUiThread("w11121");
				return null;
			}
		}
		return super.addObject(eobj, select);
	}
	
	/**
	 * Places a word art object. It goes into the current canvas when that canvas is larger than
	 * the object in both width and height; otherwise it is positioned within the visible sheet
	 * area. It is then added if not yet in a model, selected and announced.
	 */
	@Override
	public void addWordArtObject(EditableObject eobj) {
		com.android.a.a.d.p vr = getViewBounds();
		com.android.a.a.d.p br = eobj.getBounds();
		
		ObjectContainer container = getCurrentCanvas();
		Edit edit = null;
		
	 	if(container != null 
 				&& container.getWidth() > br.getWidth() 
 				&& container.getHeight() > br.getHeight()){
	 		edit = CanvasLayout.insertIntoCanvas(this,container, eobj);
			model.fireUndoableEditUpdate(edit, "插入艺术字");
		}else{
			// When getViewBounds gives no rectangle, the object keeps its own frame.
			if (vr != null) {
				
				// Centres the object in the visible area. Example: a view at (0,0) of 800 by 600
				// and an object of 200 by 100 give x 300 and y 250; a negative result is clamped
				// to 0.
				double x = vr.getX() + (vr.getWidth() - br.getWidth()) / 2;
				double y = vr.getY() + (vr.getHeight() - br.getHeight()) / 2;
				 
				if (x < 0)
					x = 0;
				if (y < 0)
					y = 0;
				// bwrap stays true only when every character of the text is a line break, which
				// includes empty text. In that case the object takes the whole visible area and is
				// resized to it.
				boolean bwrap = true;
				String text = ((TextArtShape)eobj.getShapeModel()).getAltText();
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) != '\n'){
						bwrap = false;
					}
				}
				if (bwrap) {
					eobj.setFrame((float) vr.getX(), (float) vr.getY(),
							(float) vr.getWidth(), (float) vr.getHeight());
					LayoutHelper.resize(eobj);
				} else {
					// When the object would pass the right or bottom edge of the view, the
					// expression reduces to the view's right edge minus the object width, so the
					// object is aligned to that edge. It is then clamped at 0 again.
					if((br.getWidth()+x)>vr.getX()+vr.getWidth()){
						x = x+vr.getX()+vr.getWidth()-(br.getWidth()+x);
					}
					if((br.getHeight()+y)>vr.getY()+vr.getHeight()){
						y = y+vr.getY()+vr.getHeight()-(br.getHeight()+y);
					}
					if (x < 0)
						x = 0;
					if (y < 0)
						y = 0;
					emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView)((SheetDrawView)view).getParent();
					// Right-to-left sheets mirror x across the active sheet's total width.
					if(embedView.isRightToLeft()){
						x = (float) (embedView.getActiveSheet().getTotalWidth() - x - br.getWidth());
					}
					eobj.setFrame((float) x, (float) y, (float) br.getWidth(), (float) br.getHeight());
				}
				// A last nudge keeps the frame within the touch handler's view bounds.
				CanvasLayout.nudgeIntoBounds(SheetViewTouchHandler.getViewBounds(view), eobj);
			}
		}

		if (eobj != null) {
			// An object placed into a canvas already has a parent model. Only an object still
			// without one is added to the sheet, unselected, and recorded as its own undo step.
			if (eobj.getParentModel() == null) {
				edit = addObject(eobj, false);
				model.fireUndoableEditUpdate(edit, "插入艺术字");
			} 
			// On a fully hidden sheet the object is not selected and gets view state 2 instead.
			if (!((SheetDrawView) getView()).isSheetFullyHidden()) {
				this.select(eobj, true,false,true);
			}else{
				eobj.setViewState(2);
			}
			this.getModel().fireStateChangeEvent(
					ShapeSelectionEvent.obtain(view, eobj, 100));
		}
		// After the word art is placed, the table's selection is refreshed and its cell selection
		// is set to -1, -1, so the object rather than a cell holds the focus.
		this.wordArtObject = eobj; 
		((emo.ss.embed.SheetView)((SheetDrawView)view).getParent()).refreshSelection();
		SelectionListener.selectCell((emo.ss.embed.SheetView)((SheetDrawView)view).getParent(), -1, -1);
		onSingleObjectSelected(eobj);
		
		MainApp.getInstance().getMainControl().getSsMainControl().setFormula("就绪");
	}

	/**
	 * Applies the format captured by copyTextFormat to the whole text of each selected text box,
	 * in one LayoutEdit. Objects whose editor is not a TextObject are skipped.
	 */
	@Override
	protected Edit applyTextFormat(EditableObject[] objs) {
		CompoundEdit edit = new LayoutEdit(null, objs);
		for (int i = 0; i < objs.length; i++) {
			SolidObjectEditor editor = objs[i].getEditor();
			if (editor instanceof TextObject) {
				TextObject textObject = (TextObject) editor;
				STWord word = textObject.getEWord();
				// The word's view events are stopped around the paste and relayout, and restarted
				// afterwards.
				word.stopViewEvent();
				Paragraph range = textObject.getRange();
				// The same state layout that copyTextFormat uses: 1, 0, then the start and end
				// offsets of the text box's whole range.
				long[] wstate = new long[] { 1, 0, range.getStartOffset(word.getDocument()), range.getEndOffset(word.getDocument())};
				edit.addEdit(ControlUtil.pasteFormat(word, wstate, false));
				textObject.dolayout();
				word.startViewEvent();
			}
		}
		view.repaint(objs, false);
		edit.end();
		return edit;
	}
	
	/**
	 * Returns the visible part of the active region in sheet units, or the drawing view's own size
	 * when it is not inside a sheet view. Without a view the rectangle is 0 by 0 at the origin.
	 */
	public com.android.a.a.d.p getViewBounds() {
		SheetDrawView sheetView = (SheetDrawView)getView();
		if (sheetView != null){

			if (sheetView.getParent() instanceof emo.ss.embed.SheetView) {
				emo.ss.embed.SheetView ssview = 
					(emo.ss.embed.SheetView)sheetView.getParent();
				int regionId = ssview.getActiveRegionViewID();
				
				// The vertical scale is the view scale divided by the width-to-height scale.
				// Example: scale 2 and width-to-height scale 1 turn a view left edge of 100 into
				// 50.
				double scaleX = view.getViewScale();
				double scaleY = scaleX/view.getWHScale();
				double left = ssview.getViewLeft(regionId) / scaleX;
				double top = ssview.getViewTop(regionId) / scaleY;
				double right = ssview.getViewRight(regionId) / scaleX;
				double bottom = ssview.getViewBottom(regionId) / scaleY;
				return new com.android.a.a.d.p.a(left,top,right - left,bottom - top);
				
			}else{
				return new com.android.a.a.d.p.b(0, 0, sheetView.getWidth(), sheetView.getHeight());
			}
		}
		return new com.android.a.a.d.p.b(0, 0, 0, 0);
	}
	
	/**
	 * Returns the list itself, not a copy, so callers share the registered views.
	 */
	public ArrayList<ViewController> getViews() {
		return this.viewCollection;
	}

	@Override
	public void changeConnector(int type) {
		super.changeConnector(type);
		refreshFormulaBarStatus(getSelectedObjects());
	}

	@Override
	public void changeEditorBackground() {}

	/**
	 * Codes: 3 send to back, 2 bring forward, 1 send backward, 4 bring to front. A null objs means
	 * the current selection.
	 */
	@Override
	public void changePosition(int position, EditableObject[]objs) {
		String mes = "";
		if(position == 3){
			mes = "置于底层";
		}else if(position == 2){
			mes = "上移一层";
		}else if(position == 1){
			mes = "下移一层";
		}else if(position == 4){
			mes = "置于顶层";
		}
		if (objs == null) {
			objs = getSelectedObjects();
		}
		// The canvas gets the first chance; only when applyCanvasEdit returns false does the
		// sheet's own layer edit run and get recorded under the same label.
		if (!CanvasLayout.applyCanvasEdit(this,objs, position, mes)) {
			Edit edit = buildChangePositionEdit((AutoShapeManager)model, objs, position);
			model.fireUndoableEditUpdate(edit, mes);
			model.fireStateChangeEvent(ShapeSelectionEvent.obtain(view, getSelectedObjects()));
		}
	}

	@Override
	public void changeType(int type) {
		super.changeType(type);
		refreshFormulaBarStatus(getSelectedObjects());
	}

	/**
	 * Clears the selection's content, following this order: the selected part of a single selected
	 * chart, then the chart of a chart sheet with nothing selected, then an active anchor tool,
	 * then the selected objects. At the end it always leaves object-select mode and gives the
	 * focus back to the table.
	 */
	@Override
	public void clearContent() {
		boolean done = false;		
		SheetDrawView sview = (SheetDrawView)getView();
		emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView)sview.getParent();
		if (embedView != null) {
			CompoundEdit compoundEdit = new CompoundEdit();
			Edit edit = compoundEdit;
			EditableObject[] eobjs = getSelectedObjects();
			// For one selected chart, item -2 means nothing is cleared. An item above 0 clears the
			// chart title's text while it is being edited, or else deletes that chart element. In
			// both cases the method returns without leaving object-select mode.
			if (eobjs != null && eobjs.length == 1 && eobjs[0].getType() == 3){
				if (eobjs[0].getEditor() instanceof ChartObject) {
					ChartObject chartObject = (ChartObject) eobjs[0].getEditor();
					VChart vChart = chartObject.getChart();
					vChart.hideTip();
					int selList = vChart.getSelectItem();
					if (selList == -2) {
						return;
					}
					if (selList>0) {
						if (vChart.isTitleEdit()) {
							vChart.getWord().getActionManager().editClearContent(vChart.getWord());	
						} else {
							ChartCommage.delete(vChart);
						}
						return;
					}
					((SheetDrawView)getView()).stopChartEdit();
					// Any other item (0 or a negative other than -2) removes the whole chart
					// object and clears the table's chart data area.
					compoundEdit.addEdit(deleteSelectObjects());
					embedView.setChartDataArea(null);
					done = true;
				}
			}else if( (eobjs == null || eobjs.length==0) && embedView.getModel().getSheet().isChartSheet()){
				VChart chart = embedView.getSheetChart();
				chart.hideTip();
				if (chart.isTitleEdit()) {
					chart.getWord().getActionManager().editClearContent(chart.getWord());	
				} else {
					ChartCommage.delete(chart);
				}
				return;
			}
			String str= "";
			// The chart removal is recorded under the chart undo label at index 6; an active
			// anchor tool handles the delete itself, and any other selection is deleted under the
			// plain clear label.
			if(done){
				compoundEdit.end();
				str = ChartWizardConstantsObj.CHART_FORMAT_UNDO[6];
				fireUndoableEditUpdate(edit,str);
			} else if(AnchorTool.isAnchorActive()){
				AnchorTool.applyAnchorDelete(true);
			}else{
				edit = deleteSelectObjects();
				str = "清除";
				fireUndoableEditUpdate(edit, str);
			}
		}
		// Runs on every path that reaches the end, including the case where no sheet view is
		// found.
		setObjectSelected(false);
		if (embedView != null) {
			embedView.setGainFocus(true);
		}
	}

	/**
	 * Works from the active table's selected cell ranges and not from the argument; nothing is
	 * copied without an active binder, a workbook and a current sheet.
	 */
	@Override
	public void copy(EditableObject eobj) {
		emo.ss.embed.SheetView embedView = MainApp.getInstance().getActiveTable();
		if (DocumentRegistry.getActiveBinder() == null)
			return;
		Workbook book = DocumentRegistry.getActiveBinder().getWorkBook();
		if (book == null) {
			return;
		}
		if (book.getSheet() == null) {
			return;
		}
		AutoShapeDefaults.copy(embedView.getModel(), embedView.getActiveSheet(), embedView.getActiveSheet().getSelectedRanges(), 1);
	}

	/**
	 * Captures the format of the object's whole text range for later use by applyTextFormat; an
	 * editor that is not a TextObject is ignored.
	 */
	@Override
	protected void copyTextFormat(EditableObject target) {
		SolidObjectEditor editor = target.getEditor();
		if (editor instanceof TextObject) {
			TextObject textObject = (TextObject) editor;
			STWord word = textObject.getEWord();
			Paragraph range = textObject.getRange();
        	long[] wstate = new long[] { 1, 0, range.getStartOffset(word.getDocument()), range.getEndOffset(word.getDocument())};
        	
			TableHelper.updateWordInfo(word,wstate,true);
		}
	}

	/**
	 * Same checks as copy; the cut is done by the active table and not on the argument.
	 */
	@Override
	public void cut(EditableObject eobj) {
		emo.ss.embed.SheetView embedView = MainApp.getInstance().getActiveTable();
		if (DocumentRegistry.getActiveBinder() == null)
			return;
		Workbook book = DocumentRegistry.getActiveBinder().getWorkBook();
		if (book == null) {
			return;
		}
		if (book.getSheet() == null) {
			return;
		}
		AutoShapeDefaults.cut(embedView);
	}
	
	public void invalidateViews(){
		int count = viewCollection.size();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			SheetDrawView sview = (SheetDrawView)viewCollection.get(i);
			sview.invalidate();
		}
	}

	/**
	 * After the object is dropped, the focus goes back to the sheet view, so key presses go to the
	 * cells.
	 */
	@Override
	public void deSelect(EditableObject eobj) {
		super.deSelect(eobj);
		parentGainFocus(true);
	}

	/**
	 * Both deselect-all overrides put the formula text back to its idle text after the objects are
	 * dropped.
	 */
	@Override
	public void deSelectAll(boolean userAction) {
		super.deSelectAll(userAction);
		MainApp.getInstance().getMainControl().getSsMainControl().setFormula("就绪");
	}
	
	@Override
	public void deSelectAll(boolean changeSolid,EditableObject exc) {
		super.deSelectAll(changeSolid,exc);
		MainApp.getInstance().getMainControl().getSsMainControl().setFormula("就绪");
	}

	/**
	 * Deletes the selection. Comments and edit mode change the path, and the paths that delete
	 * nothing return null.
	 */
	@Override
	public Edit deleteSelectObjects() {
		EditableObject[] eobjs = getSelectedObjects();
		
		AutoShapeManager autoShapeManager  = ((AutoShapeManager) model);
		Workbook book = autoShapeManager.getBookContext();
		emo.book.model.SheetView sview = autoShapeManager.getSheetContext();
		if(eobjs!=null){
			// 批注设置隐藏或锁定状态时不能删除
			if(eobjs.length ==1
					&&eobjs[0].getType() ==10 
					&&book.isCellLockOrHidden(sview, eobjs[0].getAnchorRow(), eobjs[0].getAnchorColumn(), 1, 1)==1
					){
				return null;
			}
			// 批注定位状态下删除批注，勿删除自选图形
			if(eobjs[0].getType()==10&&view.getEditMode()==0){
				synchronizeState((EditableObject) null);
				updateComment(false, (emo.ss.embed.SheetView) ((SheetDrawView) getView()).getParent());
				return null;
			}
		}
		// In text edit mode, only the text of the edited object is cleared, and no object is
		// removed. For a grouped object, the first object that filterSelectable returns for it is
		// used.
		if (view.getEditMode() == 1){
			EditableObject eobj = eobjs[0];
			if(eobj.isGrouped()){
				EditableObject[] groupObj = ShapeUtils.filterSelectable(new EditableObject[]{eobjs[0]});
	            if (groupObj != null && groupObj.length > 0) {
	                 eobj = groupObj[0];
	            }
			}
			SolidObjectEditor editor = eobj.getEditor();
			if (editor instanceof TextEditor) {
				STWord word = ((TextEditor) editor).getEWord();
				word.getActionManager().editClearContent(word);
			}
			return null;
		}
		
		// After a real delete the formula bar is refreshed, and the sheet status is updated unless
		// the sheet is a chart sheet or a canvas is current.
		Edit edit = super.deleteSelectObjects();
		MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
		Sheet sheet = ((AutoShapeManager) getModel()).getSheetContext();
		if (!sheet.isChartSheet() && getCurrentCanvas()==null){
			MainApp.getInstance().getMainControl().getSsMainControl().updateSheetStatus(sheet);
		}	
		return edit;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * True as soon as any registered view has a non-zero edit mode.
	 */
	public boolean isAnyViewEditing() {
		int count = viewCollection.size();
		if (count == 0)
			return false;
		for (int i = 0; i < count; i++) {
			ViewController view =viewCollection.get(i);
			if(view.getEditMode()!=0){
				return true;
			}
		}
		return false;
	}

	/**
	 * With b true, it starts picking the chart's data range on the sheet; with b false, it ends
	 * the picking and applies action as the new range. A chart must have been found by
	 * prepareChartDataSource, because chartDataSource is read on both branches.
	 */
	@Override
	public void editChartDataSource(boolean b, int flag, String action) {
        emo.ss.embed.SheetView sview = MainApp.getInstance().getActiveTable();
		if (b) {
			sview.setChartDataAreaVisible(true);
			prepareChartDataSource();
			sview.setRangeFlag(true);
			String formula = "";
			// An empty formula is used when the chart has no range formula yet.
			if (chartDataSource.isFormulaSet()) {
				formula = chartDataSource.getFormula();
			}
			savedSheetName = MainApp.getInstance().getActiveTable().getActiveSheet().getName();

			VChart chart = ChartCommage.getActiveVChart();
			Vector<Object> vec = new Vector<Object>();
			
			// Finds the sheet that the active chart's current range refers to, so range picking
			// can switch to it.
			DoorsRecord sheet = ArrayUtil.resolveRefSheet(ArrayUtil.getCurrentRef(chart.isheet, chart.chartIndex), vec, (Sheet) chart.isheet.getOwnerSheet());

			// With no referenced sheet, or the same sheet, only action 568 is sent with the
			// formula. For another sheet, the range is set, the table switches to that sheet
			// through action 397, and then 568 is sent.
			if (sheet == null || savedSheetName.equals(sheet.getName())) {
				MainApp.getInstance().actionEvent(568, formula);
			} else {
				MainApp.getInstance().getActiveTable().setCurrentSelectRange(formula);
				MainApp.getInstance().actionEvent(397, sheet.getName());
				MainApp.getInstance().actionEvent(568, formula);
				// When the switch already left ranges selected, it stops there; otherwise the
				// ranges are selected from the formula text.
				if (MainApp.getInstance().getActiveTable().getSelectRange().getRanges().length != 0) {
					return;
				}
			}
			MainApp.getInstance().getActiveTable().selectRangesFromText(formula);
		} else {
			MainApp.getInstance().actionEvent(397, savedSheetName);
			sview.setRangeFlag(false);
			sview.getSelectRange().reset();
			sview.isColumnRangeSelected();
			if (action != null) {
				// The new range is written with flag; the chart data is rebuilt only when
				// setFormula returns 0.
				if (chartDataSource.setFormula(action, flag,false)==0) {
					chartDataSource.editChartData();
				}
			}
			ArrayUtil.showEditBar(ChartCommage.getActiveVChart());
			sview.setChartDataAreaVisible(false);
		}
	}

	/**
	 * Finds the chart whose data range is edited and the type of its source: 0 for a selected
	 * chart object, 1 for a chart stored in the active cell, 2 for a chart sheet's own chart, and
	 * -1 when none is found. chartDataSource is replaced only when a chart is found.
	 */
	public void prepareChartDataSource() {
        Sheet sheet = DocumentRegistry.getActiveBinder().getWorkBook().getSheet();
        EditableObject[] selectedObjects = ShapeUtils.filterSelectable(MainApp.getInstance().getActiveTable().getMediator().getSelectedObjects());
        EditableObject shape = null;
        VChart chart = null;
        int type = 0;
        if (selectedObjects != null) {
            // A single active object of type 14 is registered with the binder's object registry
            // under the sheet record before it is used.
            if (selectedObjects.length == 1 && selectedObjects[0].isActive() && selectedObjects[0].getType() == 14) {
            	DocumentRegistry.getActiveBinder().getObjectRegistry().register(sheet.getRecord(),selectedObjects[0]);
            }
            // Only an active object of type 14 or 3 counts; anything else gives no chart. An
            // object of type 14 whose editor is not a ChartObject gives a shape but no chart.
            if (!selectedObjects[0].isActive()
            		|| selectedObjects[0].getType() != 14 && selectedObjects[0].getType() != 3) {
                chart = null;
                shape = null;
                type = -1;
            } else {
                shape = selectedObjects[0];
                if (selectedObjects[0].getEditor() instanceof ChartObject) {
                    chart = ((ChartObject) selectedObjects[0].getEditor()).getChart();
                }
            }
        } else if (!sheet.isChartSheet()) {
        	// With nothing selected on a normal sheet, the active cell's value is checked for a
        	// chart.
        	int index = sheet.getSheetIndex();
            Object value = DocumentRegistry.getActiveBinder().getWorkBook().getCellValue(index, sheet.getActiveRow(), sheet.getActiveColumn());
            if (value instanceof ChartObject) {
                chart = ((ChartObject) value).getChart();
                shape = null;
                type = 1;// 单元格图表
            } else {
                chart = null;
                shape = null;
                type = -1;
            }
        } else {
        	int index = sheet.getSheetIndex();
            ChartElement element = DocumentRegistry.getActiveBinder().getWorkBook().getIApplicationChart(index);
            // The test holds for any non-null element. When the chart sheet's chart has one active
            // chart object selected, that object's chart and shape are used with type 0; otherwise
            // the sheet chart itself is used with type 2.
            if (element instanceof ChartElement) {
                chart = ((ChartObject) element).getChart();
                EditableObject[] eobjs = chart.getChartMediator().getSelectedObjects();
                if (eobjs != null && eobjs.length == 1 && eobjs[0].getType() == 3 && eobjs[0].isActive()) {
                    shape = eobjs[0];
                    chart = ((ChartObject) eobjs[0].getEditor()).getChart();
                } else {
                    type = 2;// 工作表图表
                }
            } else {
                shape = null;
                type = -1;
            }
        }
        if (chart != null) {
            chartDataSource = new ChartEditor(1, sheet, chart, type, shape);
        }
    }

	/**
	 * When a part of a single chart is selected (item 0 or above) or its item is -2, the shape
	 * format dialog is not opened.
	 */
	@Override
	public void formatAutoShape() {
		EditableObject[] eobjs = this.getSelectedObjects();
		if(eobjs!=null&&eobjs.length==1&&eobjs[0].getType() == 3
				&& eobjs[0].getEditor() instanceof ChartObject){
			int item = ((ChartObject) eobjs[0].getEditor()).getChart().getSelectItem();
			if(item >= 0 || item == -2){
				return;
			}
		} 
		super.formatAutoShape();
	}

	/**
	 * The record of the model's sheet, or null when there is no model or no sheet.
	 */
	@Override
	public DoorsRecord getActiveCellSheet() {
		if (model != null) {
			if (((AutoShapeManager) model).getSheetContext() != null) {
				return ((AutoShapeManager) model).getSheetContext().getRecord();
			}
		}
		return null;
	}

	/**
	 * App type 0 is the type that getView accepts.
	 */
	@Override
	public int getAppType() {
		return 0;
	}

	@Override
	public int getDefaultColumn() {
		return 1;
	}

	/**
	 * Object-select mode: the selected objects are selected as wholes. It is off while an
	 * object's inside (a chart's element, a text) is selected or edited.
	 */
	private boolean objectSelected = true;

	/**
	 * clearContent sets this to false when it finishes.
	 */
	public void setObjectSelected(boolean value) {
		objectSelected = value;
	}

	/** Objects are selected, and selected as wholes (see setObjectSelected). */
	@Override
	public boolean isObjectSelect() {
		// Both this flag and the base class's check must hold.
		return objectSelected && super.isObjectSelect();
	}

	/**
	 * The selected objects, as the word processor's mediator reads its flags: bit 4 also looks
	 * at the sub-objects (group members, organisation chart nodes). Null when nothing is selected.
	 */
	@Override
	public EditableObject[] getSelectedObjects(int flags) {
		// Filters by isSelected in every case. With bit 4 of flags set, every object, including
		// nested ones from getAllObjects(true), is scanned, so a selected group member is found.
		// Example: flags 5 has bit 4 set, flags 2 does not. An empty result gives null, never an
		// empty array.
		if (model == null) {
			return null;
		}
		EditableObject[] objects = (flags & 4) != 0 ? model.getAllObjects(true) : getSelectedObjects();
		if (objects == null) {
			return null;
		}
		java.util.ArrayList<EditableObject> selected = new java.util.ArrayList<EditableObject>();
		for (EditableObject object : objects) {
			if (object != null && object.isSelected()) {
				selected.add(object);
			}
		}
		return selected.isEmpty() ? null : selected.toArray(new EditableObject[selected.size()]);
	}

	/** As getSelectedObjects(flags); with no selected object, the sheet's active comment counts. */
	@Override
	public EditableObject[] getSelectedObjectsAndComment(int flags) {
		EditableObject[] selects = getSelectedObjects(flags);
		// The active comment is used only when the model is an AutoShapeManager and nothing else
		// is selected.
		if (selects == null && model instanceof AutoShapeManager) {
			EditableObject comment = ((AutoShapeManager) model).getActiveComment();
			if (comment != null) {
				selects = new EditableObject[]{comment};
			}
		}
		return selects;
	}

	/** Adds a drawing view of the sheet to the views this controller drives. */
	public void registerView(ViewController viewController) {
		checkOutView(viewController);
	}

	/**
	 * Each view is kept once, in the order views checked out, and a null view is not added.
	 */
	@Override
	public void checkOutView(ViewController viewController) {
		super.checkOutView(viewController);
		if (viewController != null && !viewCollection.contains(viewController)) {
			viewCollection.add(viewController);
		}
	}

	/**
	 * Returns null when the current view belongs to another app type, so callers must allow for
	 * null.
	 */
	@Override
	public ViewController getView() {
		if (view != null && view.getAppType() == 0) {
			return view;
		}
		return null;
	}
	
	/**
	 * Returns a 0 by 0 size until the drawing view has a positive width and height.
	 */
	@Override
	public com.android.a.a.ae getViewPortSize() {
		if (view instanceof SheetDrawView) {
			SheetDrawView sview = (SheetDrawView) view;
			if (sview.getWidth() > 0 && sview.getHeight() > 0) {
				return new com.android.a.a.ae(0, 0,
						sview.getWidth(), sview.getHeight());
			}
		}
		return new com.android.a.a.ae(0, 0, 0, 0);
	}

	/** 判断表格中是否存在自选图形 */
	@Override
	public boolean isHasAutoShape() {
		// Whether the sheet has shapes is answered by the manager's ready state.
		AutoShapeManager autoShapeManager  = ((AutoShapeManager) model);
		return autoShapeManager.isReady();
	}
	
	/**
	 * Only a request to gain focus has an effect; the sheet view that holds the drawing view asks
	 * for the focus.
	 */
	@Override
	public void parentGainFocus(boolean gain){
		if (gain) {
			if((((SheetDrawView)getView()).getParent() instanceof emo.ss.embed.SheetView) ){
				emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView) ((SheetDrawView)getView()).getParent();
				if (embedView != null) {
					embedView.requestGainFocus();
				}
			}
		}
	}
	
	/**
	 * The sheet view pastes its clipboard content itself, not at the argument, and then redraws.
	 */
	@Override
	public void paste(EditableObject target) {
		SheetDrawView sview = (SheetDrawView)view;
		emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView)sview.getParent();
		AutoShapeDefaults.paste(embedView);
		embedView.requestRedraw(true);
	}

	/**
	 * Moves this mediator to another sheet's model. Calling it again with the same model does
	 * nothing.
	 */
	@Override
	public void registerModel(EditModel model) {
		if (this.model == model)
			return;
		// The old model stops notifying the current view and is unbound from this mediator before
		// the new model is bound.
		if (this.model != null) {
			this.model.removeStateChangeListener((SheetDrawView) getView());
			((AutoShapeManager) this.model).setCellState(this, false);
		}
		// The new model is marked as needing an update and bound with true.
		this.model = model;
		((AutoShapeManager) this.model).setNeedsUpdate(true);
		((AutoShapeManager) this.model).setCellState(this, true);
		// With no registered view, the method returns here, and the selection step at the end does
		// not run.
		int count = viewCollection.size();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			// Each view listens to the new model, is marked as changed without an immediate
			// repaint, and gets the scroll delta and view location that the new sheet holds for
			// its view id.
			SheetDrawView sview = (SheetDrawView)viewCollection.get(i);
			this.model.addStateChangeListener(sview);
			sview.setChangedNoRepaint(true);
			((SheetViewTouchHandler)sview.getMouseEvent()).setScrollDelta(((emo.ss1.SheetView)((AutoShapeManager) model).getSheetContext()).getViewInfo(sview.getViewID()).getScrollDelta());
			sview.getMouseEvent().setViewLocation(sview.getViewLocation());
			// The selected objects are marked dirty so they repaint for this sheet. A selected
			// chart reloads its data from the sheet when its source field is present.
			EditableObject[] objs = this.getSelectedObjects();
			if(objs!=null){
				for(int j=0;j<objs.length;j++){
					objs[j].setDirty(true);
					if(objs[j].getType()==3){
						Object obj = objs[j].getEditor();
						if(obj instanceof ChartObject){
							if(AttrHelper.getFieldArray(((ChartObject)obj).getSheetData(), ((ChartObject)obj).getSourceKey(), false)!=null){
								((ChartObject)obj).getChart().getChartShapeModel().loadFromSheet();
							}
						}
					}
				}
			}
			this.model.fireStateChangeEvent(ShapeSelectionEvent.obtain(view, objs, 101));
		}
		// In editable documents the selection is dropped unless the main control asks to keep it.
		if(!AppSettings.isReadOnlyDoc()){
			if(!MainApp.getInstance().getMainControl().getSsMainControl().isKeepSelection()){
				deSelectAll();
			}
		}
	}

	/**
	 * Removes the id from the manager and returns an edit with code 1 that holds the old and the
	 * removed id.
	 */
	@Override
	public Edit removeObject(int id) {
		AutoShapeManager shapeManager = (AutoShapeManager)model;
		int oldId = shapeManager.removeId(id);
		return new SSAutoShapeDoorsEdit(1,0,shapeManager.getSheetContext(),oldId,id);
	}
	
	/**
	 * Editor bounds are reset only when the drawing view is inside a sheet view.
	 */
	@Override
	public void resetEditorBounds() {
		SheetDrawView sview = (SheetDrawView)view;
		if(sview.getParent() instanceof emo.ss.embed.SheetView){
				super.resetEditorBounds();
		}
	}

	/**
	 * Scrolls so that the cells the object covers are in view; a null object or view gives false.
	 */
	@Override
	public boolean scrollShapeToVisible(ViewController viewController, EditableObject doc) {
		if(doc!=null){
			if(viewController!=null){
				return ensureRegionVisible(viewController,doc.getStartRow(),doc.getStartColumn(),doc.getEndRow(),doc.getEndColumn());
			}
		}
		return false;
	}

	/**
	 * Selecting from this entry point fits the view to the object and joins the selection (true,
	 * true).
	 */
	@Override
	public void select(EditableObject eobj, boolean userAction) {
		select(eobj, userAction,true,true);
	}

	@Override
	public void select(EditableObject eobj, boolean userAction, boolean fitted,boolean join) {
    	// In an editable document, any object that is not a comment is not selected through this
    	// method.
    	if(!AppSettings.isReadOnlyDoc() && eobj.getType()!=10){
			return;
    	}
    	
		SheetDrawView sview = (SheetDrawView)getView();
		ViewParent parent = sview.getParent();
		if (sview != null && (parent instanceof emo.ss.embed.SheetView)) {
			emo.ss.embed.SheetView embedView = (emo.ss.embed.SheetView)parent;
			Sheet sheet = embedView.getActiveSheet();
			// On a protected sheet whose protection flags lack bit 8192, the table loses focus,
			// its selection border is hidden and nothing is selected. selectAll tests the same
			// bit.
			if(sheet.isProtected()&& (sheet.getProtectionFlags() & 8192) == 0){
				embedView.setGainFocus(false);
				embedView.getSelectBorder().hide();
				return;
			}
			// When the drawing view has no focus, the table gives up its focus and hides its
			// border. The border's contour is then turned off whenever a border exists.
			if(!sview.hasFocus()){
				embedView.setGainFocus(false);
				embedView.getSelectBorder().hide();
			}
			if(embedView.getSelectBorder()!=null)
				embedView.getSelectBorder().tickContour(false);
		}
		if(eobj.getType()==10){
			ViewSettings.commentSelected = true;
		}

		// The drawing view takes the focus before the base class selects, so key input goes to the
		// object.
		sview.requestFocus();
		super.select(eobj, userAction,fitted,join);
	}
	
	/**
	 * A selected single comment blocks select-all.
	 */
	@Override
	public void selectAll() {
		EditableObject[] editObjs  = this.getSelectedObjects();
		if(editObjs!=null&&editObjs.length==1&& editObjs[0].getType() == 10){
			return;
		}
		super.selectAll();
		Sheet sheetView = ((AutoShapeManager) model).getSheetContext();
		// On a protected sheet without bit 8192, only objects that can be edited while the sheet
		// is protected stay selected.
		if (sheetView.isProtected()&& (sheetView.getProtectionFlags() & 8192) == 0) {
	    	EditableObject[] objs = getSelectedObjects();
	    	for (int i=objs.length-1; i>=0; i--) {
	    		if(objs[i].isEditableWhenProtected()){
	    			continue;
	    		}
	    		objs[i].setSelected(view, false);
	    	}
		}
	}

	/**
	 * Ordinary shapes get cell binding 0 and state 0; comments use binding 2, set in
	 * initCommentObject.
	 */
	@Override
	public void setDefaultOthers(EditableObject newObj){
		super.setDefaultOthers(newObj);
		newObj.setCellBinding(0);
		newObj.setState(0);
	}
	
	@Override
	public void setGroup() {
		super.setGroup();
		MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
	}

	@Override
	public void setUnGroup() {
		super.setUnGroup();
		MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
	}
	
	/**
	 * Each registered view stops any open text edit, and each sheet drawing view also stops any
	 * chart edit.
	 */
	@Override
	public void stopEditingView() {
		int size = viewCollection.size();
		if (size == 0)
			return;
		ViewController view = null;
		for (int i = 0; i < size; i++) {
			view = viewCollection.get(i);
			if (view.getEditMode() != 0) {				
				view.stopEdit();				
			}
			if(view instanceof SheetDrawView){
				((SheetDrawView)view).stopChartEdit();
			}
		}
	}
	
	/**
	 * Brings the toolbar, comment flags, formula bar and chart mediator in line with selectedObjs.
	 */
	@Override
	public void synchronizeState(EditableObject selectedObjs[]) {
		boolean needHotFilm = false;
		// In an editable document, a selection that starts with anything other than a comment
		// returns at once, and nothing is synchronized.
		if (!AppSettings.isReadOnlyDoc() && selectedObjs != null && selectedObjs.length > 0 && selectedObjs[0].getType() != 10) {
			return;
		}
		
		SheetDrawView sview = (SheetDrawView)getView();
		emo.ss.embed.SheetView embedView = null;
		// Without a view, whether the sheet is a chart sheet is taken from the first object's
		// sheet. Otherwise it is taken from the sheet view that holds the drawing view, and is
		// false when that view, its model or its sheet is missing.
		if (sview == null 
				&& selectedObjs != null
				&& selectedObjs[0] != null
				&& selectedObjs[0].getSheetRecord().getOwnerSheet() instanceof Sheet) {
			needHotFilm = ((Sheet) selectedObjs[0].getSheetRecord().getOwnerSheet()).isChartSheet();
		} else {
			embedView = (emo.ss.embed.SheetView)sview.getParent();
			if (embedView == null || embedView.getModel() == null || embedView.getModel().getSheet() == null) {
				needHotFilm = false;
			} else {
				needHotFilm = embedView.getModel().getSheet().isChartSheet();
			}
		}
		
		// A chart sheet with nothing selected applies attribute 32 in editing mode through the
		// shape manager instead of the base synchronization.
		if (needHotFilm && (selectedObjs == null || selectedObjs.length <= 0)) {
			SelectionAttrs tmpAttrs = new SelectionAttrs(this);
			tmpAttrs.setEditing(true);
			MainApp.getInstance().getMainControl().getAutoShapeManager()
				.applyAttributes(new int[]{32}, tmpAttrs);
		} else {
			// A comment first in the selection sets both comment flags; any other selection clears
			// the selected flag. An empty selection turns picture clipping off.
			if (selectedObjs != null && selectedObjs.length > 0) {
				if(selectedObjs[0] != null && selectedObjs[0].getType() == 10){
					ViewSettings.hasComments = true;
					ViewSettings.commentSelected = true;
				} else {
					ViewSettings.commentSelected = false;
				}
			} else {
				getView().setPictureClip(false);
			}
			
			super.synchronizeState(selectedObjs);
		}
		
		// These steps run on every path, including the chart-sheet path.
		refreshFormulaBarStatus(selectedObjs);
		if(selectedObjs!=null){
			MainApp.getInstance().getMainControl().getSsMainControl().setTip("");
		}
		// A null selection hides the chart edit bar unless the sheet view still reports a chart. A
		// single selected chart makes the chart mediator use this mediator and synchronize its own
		// selection.
		if (embedView != null) {
			if (selectedObjs == null) {
				Object[] chart = embedView.getSolidAndVChart();
				if (chart == null || chart[1] == null) {
					ArrayUtil.hideEditBar();
				}
			}
			
			EditorController mediator = embedView.getChartMediator();
			if (selectedObjs != null) {
				if (selectedObjs.length == 1) {
					if (selectedObjs[0].getType() == 3) {
						if (mediator instanceof ChartController
								&& mediator.getSelectedObjects() != null) {
							ChartController cMediator = (ChartController) mediator;
							cMediator.setEditorController(this);
							cMediator.synchronizeState(mediator.getSelectedObjects());
						}
					}
				}
			}
		}
	}

	/** Drops the selection of objects (shapes, charts, comments) so cells can be selected. */
	public void cancelSelection() {
		// cancelSelection and deselect both clear the selection through CellChange.deSelectAll().
		super.deSelectAll();
	}

	public void deselect() {
		super.deSelectAll();
	}

	/** The object becomes the edit object of the sheet's drawing view; the toolbar state follows it. */
	public void setEditObject(EditableObject obj) {
		// The view's edit object is set before the state is synchronized with both the selection
		// and that object.
		if (getView() instanceof SheetDrawView) {
			((SheetDrawView) getView()).setEditObject(obj);
		}
		synchronizeState(getSelectedObjects(), obj);
	}

	/** Objects were selected or deselected directly: the state follows the selection and the view repaints. */
	public void refresh() {
		// The state is synchronized before the drawing view is invalidated, so the repaint sees
		// the new state.
		synchronizeState(getSelectedObjects());
		if (getView() instanceof android.view.View) {
			((android.view.View) getView()).invalidate();
		}
	}

	// ---- EditorController members that CellChange leaves to each mediator ----

	/** A new shape of the type on the active sheet, edited through this mediator. */
	@Override
	public EditableObject getSolidObject(int type) {
		// The fill style follows ShapeObject(DoorsRecord, int): -1 for type 2, else 1.
		return new emo.drawing.shape.ShapeObject(getActiveCellSheet(), type, type == 2 ? -1 : 1, null, this);
	}

	/** A new shape on the active sheet that holds the content (text, picture, media). */
	@Override
	public EditableObject getSolidObject(SolidObjectEditor callback) {
		// Uses the active sheet's record, which is null when there is no sheet.
		return getSolidObject(getActiveCellSheet(), callback);
	}

	@Override
	public EditableObject getSolidObject(DoorsRecord template, SolidObjectEditor callback) {
		// A text content is linked back to its shape so each side can reach the other.
		EditableObject shape = new emo.drawing.shape.ShapeObject(template, callback, 0, null, this);
		if (callback instanceof TextObject) {
			((TextObject) callback).setSolidObject(shape);
		}
		return shape;
	}

	/** The undo edit of the objects' insertion under the command code. */
	private static final class ObjectsUndoEdit extends CompoundEdit implements emo.doors.undo.UndoEdit {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * With a null object, the returned edit is ended but empty.
	 */
	@Override
	public emo.doors.undo.UndoEdit getAddTextUndo(EditableObject object) {
		ObjectsUndoEdit edit = new ObjectsUndoEdit();
		if (object != null) {
			edit.addEdit(new emo.pg.undo.ObjectInsertUndo(object, object.getObjectType()));
		}
		edit.end();
		return edit;
	}

	/**
	 * Each non-null object gets an insert undo under command; a null array gives an ended, empty
	 * edit.
	 */
	@Override
	public emo.doors.undo.UndoEdit getSolidObjectUndoEdit(EditableObject[] stats, int command) {
		ObjectsUndoEdit edit = new ObjectsUndoEdit();
		if (stats != null) {
			for (int i = 0; i < stats.length; i++) {
				if (stats[i] != null) {
					edit.addEdit(new emo.pg.undo.ObjectInsertUndo(stats[i], command));
				}
			}
		}
		edit.end();
		return edit;
	}

	/**
	 * Link events: 0 the linked object's picture changed (repaint it), 2 an object was added by a
	 * pasted link (select it). A sheet places no linked objects in text, so other events answer null.
	 */
	@Override
	public Object handleLink(int event, Object... obj) {
		// Both handled events need an EditableObject as the first argument and do nothing
		// otherwise; every event answers null.
		switch (event) {
			case 0:
				if (getView() != null && obj.length > 0 && obj[0] instanceof EditableObject) {
					getView().repaint(new EditableObject[]{(EditableObject) obj[0]}, true);
				}
				return null;
			case 2:
				if (obj.length > 0 && obj[0] instanceof EditableObject) {
					select((EditableObject) obj[0], true);
				}
				return null;
			default:
				return null;
		}
	}

	/** Clears the text of the object's text box, as one undoable edit. */
	@Override
	public Edit clearContent(EditableObject object) {
		// Objects without text content give null. The group edit is created before the text is
		// cleared and ended after it.
		if (object == null || !(object.getContent() instanceof TextObject)) {
			return null;
		}
		ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this,
				new EditableObject[]{object}, new EditableObject[]{object}, true);
		((TextObject) object.getContent()).clearContent();
		edit.end();
		return edit;
	}

	/** Clears the text format of the object's text box (the shared shape text rule). */
	@Override
	public emo.doors.undo.MultiEdit clearFormat(EditableObject object) {
		return emo.pg.ptext.PModelUtil.clearFormat(object);
	}

	/** The selected objects are removed; delete chooses removal over cut. */
	@Override
	public Edit deleteSelectObjects(boolean delete) {
		// Both values of delete take the same path.
		return deleteSelectObjects();
	}

	/** An organization chart is added to the sheet like any other object. */
	@Override
	public void addOrganization(EditableObject object) {
		if (object == null) {
			return;
		}
		// A null edit, as addObject returns for a refused object, records nothing.
		Edit edit = addObject(object, true);
		if (edit != null) {
			fireUndoableEditUpdate(edit, "\u63d2\u5165\u7ec4\u7ec7\u7ed3\u6784\u56fe");
		}
	}

	/** The text of a shape changed: its state and its painting follow. */
	@Override
	public void changeTextAction(EditableObject object) {
		// A null object is ignored.
		if (object != null) {
			fireChangeEvent(object);
		}
	}

	/** A sheet has one drawing view, whatever text the word holds. */
	@Override
	public ViewController getView(STWord stWord) {
		return getView();
	}

	/** Whether a text box of the sheet is being edited, so that touches go to its editor. */
	@Override
	public boolean isMouseInEditor() {
		// choice: the sheet keeps no pointer position of its own; an open text edit counts as inside.
		return getView() != null && getView().isEditing();
	}

	/**
	 * Moves the selected objects one step: direction 0 left, 1 up, 2 right, 3 down; a step is
	 * one point with the modifier held, else ten (as the other mediators do).
	 */
	@Override
	public void nudgeObjects(int layoutCode, boolean shiftPress) {
		EditableObject[] selected = getSelectedObjects();
		if (selected == null || selected.length == 0) {
			return;
		}
		// Example: code 2 without the modifier gives dx 10 and dy 0; code 1 with it gives dy -1. A
		// code outside 0 to 3 gives no movement and records no edit.
		float step = shiftPress ? 1f : 10f;
		float dx = layoutCode == 0 ? -step : layoutCode == 2 ? step : 0f;
		float dy = layoutCode == 1 ? -step : layoutCode == 3 ? step : 0f;
		if (dx == 0f && dy == 0f) {
			return;
		}
		ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this, selected, selected, true);
		for (int i = 0; i < selected.length; i++) {
			selected[i].setLocation(selected[i].getX() + dx, selected[i].getY() + dy);
		}
		edit.end();
		fireUndoableEditUpdate(edit, "\u79fb\u52a8");
		fireChangeEvent(selected, -1);
	}

	/** The number of fields that the document holds (record 600001, key 200; see setDocFieldCount). */
	@Override
	public int getDocFieldCount() {
		DoorsRecord sheet = getActiveCellSheet();
		if (sheet == null) {
			return 0;
		}
		// Any value that is not an Integer counts as 0.
		Object value = sheet.getOwner().getRecord(600001).getValue(4, 200);
		return value instanceof Integer ? ((Integer) value).intValue() : 0;
	}

	/**
	 * Only repaints the drawing view.
	 */
	@Override
	public void resetCursor() {
		if (getView() instanceof android.view.View) {
			((android.view.View) getView()).invalidate();
		}
	}

	/**
	 * Cuts the connectors that join a removed object to one that stays, recording the cut in
	 * multiEdit; returns the connectors that were cut.
	 */
	@Override
	public EditableObject[] deleteLinkAction(Vector<EditableObject> objs, emo.doors.undo.MultiEdit multiEdit) {
		Vector<EditableObject> links = new Vector<EditableObject>();
		if (objs == null) {
			return new EditableObject[0];
		}
		for (int i = 0; i < objs.size(); i++) {
			EditableObject removed = objs.get(i);
			EditableObject[] connected = removed == null ? null : removed.getConnectedObjects();
			if (connected == null) {
				continue;
			}
			int id = removed.getId();
			for (int j = 0; j < connected.length; j++) {
				EditableObject c = connected[j];
				// A connector is skipped when it is being removed itself, when it was already
				// handled, or when neither of its ends points to the removed object's id.
				if (c == null || objs.contains(c) || links.contains(c)
						|| (c.getStartConnection() != id && c.getEndConnection() != id)) {
					continue;
				}
				// Only the end that points to the removed object is set to -1. Example: a
				// connector from object 7 to object 9, with 7 removed, keeps its end at 9.
				ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(this,
						new EditableObject[]{c}, new EditableObject[]{c}, true);
				if (c.getStartConnection() == id) {
					c.setStartConnection(-1);
				}
				if (c.getEndConnection() == id) {
					c.setEndConnection(-1);
				}
				edit.end();
				if (multiEdit != null) {
					multiEdit.addEdit(edit);
				}
				links.add(c);
			}
		}
		return links.toArray(new EditableObject[links.size()]);
	}

	/**
	 * Closes an open text edit, or else drops the selection. In both cases it turns the format
	 * painter off (mode 0).
	 */
	@Override
	public void escAction() {
		if (getView() != null && getView().isEditing()) {
			getView().stopEdit();
		} else {
			deSelectAll();
		}
		setFormatPainterMode(0);
	}

	/** A node of a diagram takes the sheet's default fill and line rows. */
	@Override
	public void setNodeDefaultColor(EditableObject node) {
		if (node != null) {
			setDefaultOthers(node);
		}
	}

	/**
	 * The format of the first selected object is captured, and the painter is set to mode 1; with
	 * no selection it is turned off.
	 */
	@Override
	public void copyFormatInfo() {
		EditableObject[] selected = getSelectedObjects();
		if (selected == null || selected.length == 0) {
			setFormatPainterMode(0);
			return;
		}
		copyTextFormat(selected[0]);
		setFormatPainterMode(1);
	}

	/**
	 * Mode 1 is turned off after one paste; any other non-zero mode stays on for more pastes. An
	 * empty selection pastes nothing but still follows this rule.
	 */
	@Override
	public void pasteFormatInfo() {
		if (getFormatPainterMode() == 0) {
			return;
		}
		EditableObject[] selected = getSelectedObjects();
		if (selected != null && selected.length > 0) {
			Edit edit = applyTextFormat(selected);
			if (edit != null) {
				fireUndoableEditUpdate(edit, "\u683c\u5f0f\u5237");
			}
			fireChangeEvent(selected, -1);
		}
		if (getFormatPainterMode() == 1) {
			setFormatPainterMode(0);
		}
	}

	/** Ink marking state: the eraser, the pen type (0 pen, 2 eraser), its width and its color. */
	private boolean markRubberMode;
	/**
	 * Follows markRubberMode: 2 for the eraser, 0 for the pen.
	 */
	private int markPenType;
	private double markLineWidth = 1.0;
	private Object markTexture = com.android.a.a.g.m;

	/**
	 * The pen type follows the eraser flag, and the state is synchronized so the tools show it.
	 */
	@Override
	public void setMarkRubberMode(boolean rubberMode) {
		markRubberMode = rubberMode;
		markPenType = rubberMode ? 2 : 0;
		synchronizeState(getSelectedObjects());
	}

	@Override
	public boolean getMarkRubberMode() {
		return markRubberMode;
	}

	/** -1: a sheet has no pen (Yutong) mode; callers test for a value above -1. */
	@Override
	public int getYutongMode() {
		return -1;
	}

	@Override
	public int getMarkPenType() {
		return markPenType;
	}

	@Override
	public double getMarkLineWidth() {
		return markLineWidth;
	}

	@Override
	public Object getMarkTexture() {
		return markTexture;
	}

	/** Puts the drawing view into ink marking with the selection dropped. */
	@Override
	public void startInkMark() {
		// The selection is dropped before ink mode starts, so strokes do not act on objects.
		deSelectAll();
		if (getView() != null) {
			getView().setInkMark(true);
		}
		markPenType = markRubberMode ? 2 : 0;
		synchronizeState(getSelectedObjects());
	}

	/**
	 * Only a view in ink mode is reset to the plain pen before endMark.
	 */
	@Override
	public void endInkMark() {
		if (getView() != null && getView().isInkMark()) {
			markRubberMode = false;
			markPenType = 0;
			endMark();
		}
	}

	/** Whether ink marks are hidden: an Integer 1 under record 600001, key 1 (as the word processor reads it). */
	@Override
	public boolean isMarkHide() {
		DoorsRecord sheet = getActiveCellSheet();
		if (sheet == null) {
			return false;
		}
		Object obj = sheet.getOwner().getRecord(600001).getValue(4, 1);
		return obj instanceof Integer && ((Integer) obj).intValue() == 1;
	}

	/** Adds a picture from the file at its own size, selected, as one undoable step. */
	@Override
	public void insertPicture(String uri) {
		if (uri == null) {
			return;
		}
		// Any running action is stopped before the picture is created. The shape takes the image's
		// own width and height, and is added selected as one undo step.
		stopAll();
		emo.style.PictureObject picture = new emo.style.PictureObject(uri, getActiveCellSheet());
		EditableObject shape = getSolidObject(picture);
		shape.setSize(picture.getImageWidth(), picture.getImageHeight());
		fireUndoableEditUpdate(addObject(shape, true), "\u63d2\u5165\u56fe\u7247");
	}

	/** Moves the selection to the next (or previous) object of the sheet. */
	@Override
	public void focusNext(boolean up) {
		EditableObject[] all = getModel() == null ? null : getModel().getCurrentObjects();
		if (all == null || all.length == 0) {
			return;
		}
		// Moving up starts from the first selected object; moving down keeps scanning and starts
		// from the last selected one.
		int current = -1;
		for (int i = 0; i < all.length; i++) {
			if (all[i] != null && all[i].isSelected()) {
				current = i;
				if (up) {
					break;
				}
			}
		}
		// Wraps at both ends: adding length minus 1 and taking the remainder steps back one.
		// Example: with 4 objects, index 0 up gives 3 and index 3 down gives 0. With nothing
		// selected, up picks the last object and down the first.
		int next = current < 0 ? (up ? all.length - 1 : 0) : (current + (up ? all.length - 1 : 1)) % all.length;
		deSelectAll();
		select(all[next], true);
	}

	/** Stops every media object of the sheet that is playing. */
	@Override
	public void stopMedia() {
		EditableObject[] all = getModel() == null ? null : getModel().getAllObjects(true);
		if (all == null) {
			return;
		}
		for (int i = 0; i < all.length; i++) {
			// Only media objects whose content is playable and playing are stopped; nested objects
			// are included through getAllObjects(true).
			if (all[i] != null && all[i].isMediaObject() && all[i].getContent() instanceof emo.commonkit.media.PlayableMedia) {
				emo.commonkit.media.PlayableMedia media = (emo.commonkit.media.PlayableMedia) all[i].getContent();
				if (media.isPlaying()) {
					media.stopPlayback();
				}
			}
		}
	}

	/** The default shape attribute rows of the active sheet, made once per sheet. */
	private int[] customLibs;
	/**
	 * The sheet record that customLibs was made for; the rows are rebuilt when getActiveCellSheet
	 * returns a different record.
	 */
	private DoorsRecord customLibsSheet;

	/** The eight default attribute rows of the active sheet's shapes (see ShapeHelper.createShapeAttrs). */
	@Override
	public int[] getActiveMasterLibs() {
		DoorsRecord sheet = getActiveCellSheet();
		if (sheet == null) {
			return null;
		}
		// The cache is compared by reference, so a new record for the same sheet also causes a
		// rebuild.
		if (customLibs == null || customLibsSheet != sheet) {
			customLibs = emo.drawing.shape.ShapeHelper.createShapeAttrs(sheet.getAttributeTable());
			customLibsSheet = sheet;
		}
		return customLibs;
	}

	/**
	 * Indices 0 to 7 are fill, line, shadow, 3-D, solid object, autoshape, reflection and glow, as
	 * the getters below read them; -1 when there is no sheet.
	 */
	private int customLib(int index) {
		int[] libs = getActiveMasterLibs();
		return libs == null ? -1 : libs[index];
	}

	@Override
	public int getCustomFillLib() {
		return customLib(0);
	}

	@Override
	public int getCustomLineLib() {
		return customLib(1);
	}

	@Override
	public int getCustomShadowLib() {
		return customLib(2);
	}

	@Override
	public int getCustomThreeDLib() {
		return customLib(3);
	}

	@Override
	public int getCustomSolidObjectLib() {
		return customLib(4);
	}

	@Override
	public int getCustomAutoShapeLib() {
		return customLib(5);
	}

	@Override
	public int getCustomReflectLib() {
		return customLib(6);
	}

	@Override
	public int getCustomShineLib() {
		return customLib(7);
	}

	/** Word art takes the autoshape defaults. */
	@Override
	public int getCustomWordArtLib() {
		return customLib(5);
	}

	/**
	 * Objects whose bounds, type or text changed (action bits as the views send them). A sheet
	 * has no placeholders linked to its objects, so the objects themselves are announced again.
	 */
	@Override
	public void updateHolder(EditableObject[] objs, int type) {
		if (objs == null || objs.length == 0) {
			return;
		}
		// Whatever the type, the objects are announced again as changed.
		fireChangeEvent(objs, -1);
	}

	/** One object changed: as fireChangeEvent with that object alone. */
	@Override
	public void fireChangeEvent(EditableObject obj) {
		fireChangeEvent(obj == null ? null : new EditableObject[]{obj}, -1);
	}

	/** Objects changed (the selection when none is given): the state follows them and the view repaints them. */
	@Override
	public void fireChangeEvent(EditableObject[] objs, int itemType) {
		// An empty or null array falls back to the selection, which can itself be null. The state
		// is synchronized before the view repaints the objects.
		if (objs == null || objs.length == 0) {
			objs = getSelectedObjects();
		}
		synchronizeState(objs);
		if (view != null) {
			view.repaint(objs, true);
		}
	}
}
