/*
 * Static helpers for the text editor's tables, chained text objects, selections and document
 * attributes. Chained objects are EditableObjects linked through getPrevious and getNext;
 * detachObject, detachObjects, processObjectsForEdit and linkObjectChains rewire those links and
 * record undo data into a LayoutEdit slot chosen by an int index, so the LayoutEdit arrays must be
 * sized before a slot is written. Many lookups read the document's auxiliary sheet (getAuxSheet)
 * through CodeClassifier by fixed row numbers, with columns used as indices. Selections arrive as
 * long arrays whose element 0 is the range count and whose range i sits at indices 2i and 2i+1.
 * The static fields are shared by every caller: suppressFlag, cachedStyles (read by
 * getLinkedViewport) and a lazily built formatter.
 */
package emo.simpletext.table;

import android.view.View;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.d.p;

import emo.commonkit.ChartAttributes;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.format.TextFormatter;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.format.tables.AttrTables;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.ebeans.base.UIDefaults;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.book.model.SheetViewport;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.TextEditor;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.graphics.ObjectEditView;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.layout.ColorHelper;
import emo.layout.SpreadsheetViews;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.resource.label.ResourceStrings;
import emo.ss1.SheetView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.control.undo.LayoutEdit;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import app.ui.widget.FloatingLayout;
import app.ui.widget.ListConstants;

import java.util.ArrayList;
import java.util.Vector;

public class TableHelper {
	/**
	 * Global switch shared across all documents; this class only reads and writes it through
	 * isSuppressFlag and setSuppressFlag.
	 */
	public static boolean suppressFlag = false;
	public static boolean sheetFlag;
	/**
	 * Indexed by the paragraph target that getLinkedViewport computes; an entry is returned as is,
	 * without the link refresh that the uncached path performs.
	 */
	public static SheetViewport[] cachedStyles;
	/**
	 * Created on the first formatNumber call with a non-empty pattern and reused by all later
	 * calls.
	 */
	public static TextFormatter formatter;

	// Shifts letters back by four and digits back by three, wrapping around.
	public static char rotateChar(char paramChar) {
		// Any character that is neither an ASCII letter nor a digit falls through unchanged.
		if (((paramChar < 'a') || (paramChar > 'z')) && ((paramChar < 'A') || (paramChar > 'Z'))) {
			if ((paramChar < '0') || (paramChar > '9'))
				return paramChar;
			paramChar -= 3;
			// Adding '\n' (10) wraps digits: '1' minus 3 gives '.', which is below '0', so 10 is
			// added and the result is '8'.
			return (char) (paramChar >= '0' ? paramChar : (paramChar += '\n'));
		}
		if (((paramChar >= 'a') && (paramChar <= 'd')) || ((paramChar >= 'A') && (paramChar <= 'D')))
			paramChar += 26;
		paramChar -= 4;
		return paramChar;
	}

	/**
	 * Scans column by column through row 52 and returns 0 when no RangeStyle is present, 1 when at
	 * least one is, and 2 as soon as a level style in rows 53 and up has a counted type. With
	 * paramBoolean set, the first RangeStyle found returns 1 at once, before any level row is
	 * read.
	 */
	public static int checkAuxSheetData(Document2 paramDocument, boolean paramBoolean) {
		int i = 0;
		int j = CodeClassifier.getSuperRowAt(paramDocument.getAuxSheet(), 52);
		int k = 0;
		while (k < j) {
			RangeStyle style = (RangeStyle) CodeClassifier.getValue(paramDocument.getAuxSheet(), 52, k);
			if (style != null) {
				if (paramBoolean)
					return 1;
				i = 1;
				RangeStyle localRangeStyle2 = (RangeStyle) style;
				// A tabbed style owns only one level row (53); any other style is checked across
				// the nine rows 53 to 61, the same rows that clearAuxEntries clears.
				int m = localRangeStyle2.isTabbed() ? 1 : 9;
				for (int n = 0; n < m; n++) {
					Object levelStyle = CodeClassifier.getValue(paramDocument.getAuxSheet(), 53 + n, k);
					if (levelStyle != null) {
						byte b1 = ((TextStyle) levelStyle).getType();
						// Negative types, 23 and Byte.MAX_VALUE do not count, so such a level
						// leaves the result at 1.
						if ((b1 >= 0) && (b1 != 23) && (b1 != Byte.MAX_VALUE))
							return 2;
					}
				}
			}
			k++;
		}
		return i;
	}

	/**
	 * Returns the alignment shared by every counted cell in the selection, -1 when two counted
	 * cells differ, and 0 when the selection is null or no cell is counted.
	 */
	public static int getCommonCellAttr(Document2 paramDocument, long[] paramArrayOfLong) {
		int i = 0;
		if (paramArrayOfLong == null)
			return i;
		// A single collapsed range is a caret: it gives the alignment of the cell holding the
		// caret, or 0 when the caret is outside a table or cell.
		if ((paramArrayOfLong != null) && (paramArrayOfLong[0] == 1L) && (paramArrayOfLong[2] == paramArrayOfLong[3])) {
			TableModel localTableModel = TableUtils.getTableContaining(paramArrayOfLong[2], paramDocument);
			if (localTableModel != null) {
				ElementContainer localElementContainer = localTableModel.getCell(paramArrayOfLong[2], paramDocument);
				return localElementContainer != null ? localElementContainer.getHandler().getAlignment() : 0;
			}
			return 0;
		}
		boolean bool1 = true;
		boolean bool2 = false;
		for (int j = 1; j <= paramArrayOfLong[0]; j++) {
			long l1 = paramArrayOfLong[(j * 2)];
			long l2 = paramArrayOfLong[(j * 2 + 1)];
			TableModel localTableModel2 = FTControlUtil.getCorrectTable(paramDocument, l1, l2);
			// A range that does not lie wholly inside the table found for it is skipped and adds
			// nothing to the result.
			if ((localTableModel2 != null) && (localTableModel2.getStartOffset() <= l1)
					&& (localTableModel2.getEndOffset() >= l2)) {
				ElementContainer localElementContainer2 = localTableModel2.getCell(l1, paramDocument);
				while (localElementContainer2 != null) {
					// Empty, horizontally merged and hidden cells are stepped over without
					// affecting the comparison. The walk stops at the first cell whose end reaches
					// the range end l2.
					if ((localElementContainer2.isEmpty()) || (localElementContainer2.isHorizontalMerged()) // choice: vertically merged is covered by the merged cell above (ElementContainer.isEmpty)
							|| (localElementContainer2.getHandler().isHidden())) {
						if (localElementContainer2.getEndOffset() >= l2)
							break;
						localElementContainer2 = localElementContainer2.getNextCell();
					} else {
						// The first counted cell sets the reference value; later cells only
						// compare. Example: alignments 1, 1, 2 set bool2 on the third cell and the
						// method returns -1.
						if (bool1) {
							i = localElementContainer2.getHandler().getAlignment();
							bool1 = false;
						} else if (i != localElementContainer2.getHandler().getAlignment()) {
							bool2 = true;
							break;
						}
						if (localElementContainer2.getEndOffset() >= l2)
							break;
						localElementContainer2 = localElementContainer2.getNextCell();
					}
				}
				if (bool2)
					break;
			}
		}
		return bool2 ? -1 : i;
	}

	/**
	 * The solid editor is cast to TextEditor, so any other editor type throws ClassCastException.
	 * A null editor gives -1.
	 */
	public static long getObjectStartOffset(Document2 paramDocumentRegistry, EditableObject paramObjectElement) {
		TextEditor editor = (TextEditor) paramObjectElement.getSolidEditor();
		return editor != null ? editor.getStartOffset() : -1L;
	}

	/**
	 * Starts from the selection start. When that offset's content type is 5 or above, or the
	 * view's edit mode is 2, the offset is replaced by the anchor position of the first selected
	 * object, unless that object's type is 23.
	 */
	public static long getSelectionOffset(STWord paramWord) {
		long l = paramWord.getSelectionStart();
		EditorController localUIConstants = paramWord.getMediator();
		// With no view attached, the plain selection start is returned.
		if (localUIConstants.getView() == null) {
			return l;
		}
		boolean bool = localUIConstants.getView().getEditMode() == 2;
		if ((ContentTypeUtil.getContentType(l) >= 5) || (bool)) {
			EditableObject[] arrayOfObjectElement = localUIConstants.getSelectedObjectsAndComment(0);
			if ((arrayOfObjectElement != null) && (arrayOfObjectElement.length > 0) && (arrayOfObjectElement[0] != null)
					&& (arrayOfObjectElement[0].getObjectType() != 23))
				l = getPositionOfObject(paramWord.getDocument(), arrayOfObjectElement[0]);
		}
		return l;
	}

	/**
	 * Chooses the active view by application type: 0 takes the spreadsheet view of the selected
	 * objects, 1 and 3 take the active word, 2 takes the application view, and any other type
	 * yields null.
	 */
	public static View getAppView(EditorController paramUIConstants) {
		int i = MainApp.getInstance().getAppType();
		switch (i) {
		case 0:
			return SpreadsheetViews.getView(paramUIConstants.getSelectedObjectsAndComment(0));
		case 1:
		case 3:
			return ContentTypeUtil.getActiveWord();
		case 2:
			return TextUtils2.getApplicationView();
		}
		return null;
	}

	public static FloatingLayout findLinkedObject(Document2 paramDocumentRegistry, SheetViewport paramSheetViewport) {
		// The viewport's property 32713 is used as the column into row 90; whatever is stored
		// there is cast to FloatingLayout, so another type would throw.
		int i = paramSheetViewport.getIntProperty(32713);
		FloatingLayout localJList = (FloatingLayout) CodeClassifier.getValue(paramDocumentRegistry.getAuxSheet(), 90, i);
		return localJList;
	}

	/**
	 * Only application types 1 and 3 have a mediator here; it comes from the main word of the
	 * active word, and a missing word gives null.
	 */
	public static EditorController getCurrentMediator() {
		int i = MainApp.getInstance().getAppType();
		if ((i != 1) && (i != 3))
			return null;
		STWord word = ContentTypeUtil.getMainWord(ContentTypeUtil.getActiveWord());
		if (word == null)
			return null;
		return word.getMediator();
	}

	public static EditableObject getObjectAt(long paramLong) {
		STWord word = ContentTypeUtil.getActiveWord();
		if (word == null)
			return null;
		return findObjectInWord(word, paramLong);
	}

	/**
	 * Removes the object from its chain and returns the object that should become selected. A tail
	 * with a predecessor is cut off and the predecessor is returned. A lone object returns null. A
	 * middle object is spliced out and its predecessor returned. A head with a successor hands its
	 * text range to that successor, records undo data in the given slot and returns the successor.
	 */
	public static EditableObject detachObject(EditableObject paramObjectElement, LayoutEdit paramLayoutEdit,
			int paramInt) {
		EditableObject localObjectElement1 = paramObjectElement.getPrevious();
		EditableObject localObjectElement2 = paramObjectElement.getNext();
		if (localObjectElement2 == null) {
			if (localObjectElement1 != null) {
				localObjectElement1.setNext(null);
				paramObjectElement.setPrevious(null);
				return localObjectElement1;
			}
			if (paramLayoutEdit.getFlag(paramInt)) {
				TextEditor editor = (TextEditor) paramObjectElement.getSolidEditor();
				editor.getEWord().getUI().getLayout().handleInput(paramObjectElement);
				paramLayoutEdit.setFirstObject(null, paramInt);
			}
			return null;
		}
		if (localObjectElement1 != null) {
			localObjectElement1.setNext(localObjectElement2);
			localObjectElement2.setPrevious(localObjectElement1);
			return localObjectElement1;
		}
		TextEditor nextEditor = (TextEditor) localObjectElement2.getSolidEditor();
		TextEditor editor = (TextEditor) paramObjectElement.getSolidEditor();

		// Undo data is written before any link changes: the flag, the successor as the new first
		// object, and the successor's range.
		paramLayoutEdit.setFlag(true, paramInt);

		paramLayoutEdit.setFirstObject(localObjectElement2, paramInt);
		paramLayoutEdit.setElement(nextEditor.getRangeForFC(), paramInt);

		ComposeElement localObject = editor.getRangeForFC();
		int i = ((ComposeElement) localObject).cloneShareAttr();
		short[] arrayOfShort = ((ComposeElement) localObject).cloneOtherAttr();
		paramLayoutEdit.setOtherElement((ComposeElement) localObject, paramInt);
		paramLayoutEdit.setIndex(i, paramInt);
		paramLayoutEdit.setAttrSet(arrayOfShort, paramInt);

		paramObjectElement.setNext(null);
		localObjectElement2.setPrevious(null);

		nextEditor.getEWord().getUI().getLayout().handleInput(localObjectElement2);
		// Order matters here. The head's range is merged into the successor's, the successor takes
		// over the head's range, and only then is the head's editing range cleared, so the text
		// never goes without an owner. handleEvent then lays the new head out again.
		ElementFactory.mergeRanges(nextEditor.getRangeForFC(), editor.getRangeForFC());
		nextEditor.changeRange(editor.getRangeForFC(), false);
		editor.setEditingRange(null, editor.getRootView());

		nextEditor.getEWord().getUI().getLayout().handleEvent(localObjectElement2);
		return localObjectElement2;
	}

	public static EditableObject findObjectAt(Document2 paramDocumentRegistry, long paramLong) {
		return findObjectAtWithFlag(paramDocumentRegistry, paramLong, false);
	}

	public static EditableObject findObjectAtWithFlag(Document2 paramDocumentRegistry, long paramLong,
			boolean paramBoolean) {
		return findObjectAtPosition(paramDocumentRegistry, paramLong, paramBoolean, false);
	}

	/**
	 * Searches the listed objects of row 49 first: every entry when paramBoolean1 is set,
	 * otherwise only the column indices listed at (77,1), limited by the count at (78,1). For a
	 * group only its children are tested. A text editor matches through the last child of its root
	 * view when that child is of type 4, or else through its offset range. Row 65 is the fallback.
	 */
	public static EditableObject findObjectAtPosition(Document2 paramDocumentRegistry, long paramLong,
			boolean paramBoolean1, boolean paramBoolean2) {
		DoorsRecord localDoorsRecord = paramDocumentRegistry.getAuxSheet();
		if (localDoorsRecord == null)
			return null;
		int[] arrayOfInt = (int[]) CodeClassifier.getValue(localDoorsRecord, 77, 1);
		// Without the index list at (77,1), and with paramBoolean1 false, the row-49 pass is
		// skipped entirely and only row 65 is searched.
		if ((arrayOfInt != null) || (paramBoolean1)) {
			int i;
			if (paramBoolean1) {
				i = localDoorsRecord.rowLength(49);
			} else {
				Object localObject = CodeClassifier.getValue(localDoorsRecord, 78, 1);
				// A missing count at (78,1) is treated as 0, so nothing in the list is examined.
				i = localObject != null ? ((Integer) localObject).intValue() : 0;
			}
			for (int j = 0; j < i; j++) {
				EditableObject localObjectElement2 = (EditableObject) CodeClassifier.getValue(localDoorsRecord, 49,
						paramBoolean1 ? j : arrayOfInt[j]);
				if (localObjectElement2 != null) {
					if (localObjectElement2.isGroup()) {
						EditableObject[] arrayOfObjectElement = localObjectElement2.getChildren();
						for (int k = 0; k < arrayOfObjectElement.length; k++) {
							SolidObjectEditor localObject1 = arrayOfObjectElement[k].getSolidEditor();
							if ((localObject1 != null) && (localObject1 instanceof TextEditor)) {
								TextEditor editor = (TextEditor) localObject1;
								if (ShapeUtils2.hasAttachedContent(arrayOfObjectElement[k])) {
									LayoutView localLayoutView2 = editor.getRootView();
									if (localLayoutView2 != null) {
										LayoutView localLayoutView3 = localLayoutView2.getLastChild();
										if ((localLayoutView3 != null) && (localLayoutView3.getType() == 4)) {
											if (localLayoutView3.containPosition(paramLong, paramBoolean2))
												return arrayOfObjectElement[k];
										}
									}
								}
								long l1 = editor.getStartOffset();
								// paramBoolean2 selects the range end that counts. Example: an
								// editor spanning 10 to 20 and position 20 match only when
								// paramBoolean2 is true; position 10 matches only when it is
								// false.
								if (paramBoolean2) {
									if ((paramLong > l1) && (paramLong <= editor.getEndOffset()))
										return arrayOfObjectElement[k];
								} else if ((paramLong >= l1) && (paramLong < editor.getEndOffset()))
									return arrayOfObjectElement[k];
							}
						}
					} else {
						SolidObjectEditor localObject1 = localObjectElement2.getSolidEditor();
						if ((localObject1 != null) && (localObject1 instanceof TextEditor)) {
							TextEditor editor = (TextEditor) localObject1;
							if (ShapeUtils2.hasAttachedContent(localObjectElement2)) {
								LayoutView localLayoutView1 = editor.getRootView();
								if (localLayoutView1 != null) {
									LayoutView localLayoutView3 = localLayoutView1.getLastChild();
									if ((localLayoutView3 != null) && (localLayoutView3.getType() == 4)) {
										if (localLayoutView3.containPosition(paramLong, paramBoolean2))
											return localObjectElement2;
									}
								}
							}
							long l2 = editor.getStartOffset();
							if (paramBoolean2) {
								if ((paramLong > l2) && (paramLong <= editor.getEndOffset()))
									return localObjectElement2;
							} else if ((paramLong >= l2) && (paramLong < editor.getEndOffset()))
								return localObjectElement2;
						}
					}
				}
			}
		}
		// The fallback over row 65 always uses the half-open range [start, end) and ignores both
		// flags. Its solid editor is cast to TextEditor without a type check.
		int i = CodeClassifier.getSuperRowAt(localDoorsRecord, 65);
		for (int j = 0; j < i; j++) {
			EditableObject localObjectElement1 = (EditableObject) CodeClassifier.getValue(localDoorsRecord, 65, j);
			if (localObjectElement1 != null) {
				TextEditor editor = (TextEditor) localObjectElement1.getSolidEditor();
				if ((editor != null) && (paramLong >= editor.getStartOffset()) && (paramLong < editor.getEndOffset()))
					return localObjectElement1;
			}
		}
		return null;
	}

	public static EditableObject findObjectInWord(STWord paramWord, long paramLong) {
		return findObjectAt(paramWord.getDocument(), paramLong);
	}

	/**
	 * Detaches several objects into one slot. Empty or null input gives null, and a single object
	 * goes through processObject. For several objects, each is detached in turn, survivors that
	 * were themselves detached are dropped, and the survivor nearest its chain head is selected
	 * and returned.
	 */
	public static EditableObject detachObjects(EditableObject[] paramArrayOfObjectElement,
			LayoutEdit paramLayoutEdit, int paramInt) {
		if ((paramArrayOfObjectElement == null) || (paramArrayOfObjectElement.length < 1))
			return null;
		if (paramArrayOfObjectElement.length == 1)
			return processObject(paramArrayOfObjectElement[0], paramLayoutEdit, paramInt);
		// The head is taken before any detaching, because detaching the head changes which object
		// heads the chain. It is selected when no survivor remains.
		EditableObject localObjectElement1 = getFirstInChain(paramArrayOfObjectElement[0]);
		int i = paramArrayOfObjectElement.length;

		EditableObject[] arrayOfObjectElement1 = new EditableObject[i];
		for (int j = 0; j < paramArrayOfObjectElement.length; j++) {
			arrayOfObjectElement1[j] = detachObject(paramArrayOfObjectElement[j], paramLayoutEdit, paramInt);
		}
		int k = 0;
		// A survivor that appears in the input array is nulled, since it has already been detached
		// itself; k counts the ones left.
		for (int m = 0; m < i; m++) {
			for (int j = 0; j < paramArrayOfObjectElement.length; j++) {
				if (arrayOfObjectElement1[m] == paramArrayOfObjectElement[j]) {
					arrayOfObjectElement1[m] = null;
					break;
				}
			}
			if (arrayOfObjectElement1[m] != null)
				k++;
		}
		int n = 0;
		EditableObject[] arrayOfObjectElement2 = new EditableObject[k];
		for (int m = 0; m < i; m++) {
			if (arrayOfObjectElement1[m] != null) {
				arrayOfObjectElement2[n] = arrayOfObjectElement1[m];
				n++;
			}
			if (n >= k)
				break;
		}
		// Distances are measured from the head of the first survivor's chain, so survivors in
		// other chains never match. A distance of 0 ends the search early. Example: chain A-B-C-D
		// with A and C detached yields survivors B and B; B is now the head at distance 0, so B is
		// selected.
		int i1 = 2147483647;
		int i2 = -1;
		int i3 = 0;
		// Pick the remaining object that sits closest to the head of the chain.
		for (int j = 0; j < k; j++) {
			EditableObject localObjectElement2 = arrayOfObjectElement2[0];
			localObjectElement2 = getFirstInChain(localObjectElement2);
			int i4 = 0;
			while (true) {
				if (localObjectElement2 == arrayOfObjectElement2[j]) {
					if (i4 < i1) {
						i2 = j;
						i1 = i4;
					}
					if (i4 == 0)
						i3 = 1;
					break;
				}
				i4++;
				localObjectElement2 = localObjectElement2.getNext();
				if (localObjectElement2 == null)
					break;
			}
			if (i3 != 0)
				break;
		}
		if (i2 >= 0) {
			paramLayoutEdit.setSelected(arrayOfObjectElement2[i2], paramInt);
			return arrayOfObjectElement2[i2];
		}
		paramLayoutEdit.setSelected(localObjectElement1, paramInt);
		return null;
	}

	/**
	 * Resolves the sheet viewport for a paragraph from the target value of the leaf attributes at
	 * the paragraph's start. It returns null for a null document or paragraph, or when no
	 * SheetViewport is stored.
	 */
	public static SheetViewport getLinkedViewport(Document2 paramDocument, Paragraph paramParagraph) {
		SheetViewport localViewport = null;
		if ((paramDocument != null) && (paramParagraph != null)) {
			STAttrStyleManager attributeStyleManager = paramDocument.getAttributeStyleManager();
			long startOffset = paramParagraph.getStartOffset(paramDocument);
			int target = attributeStyleManager.getTarget(paramDocument.getLeaf(startOffset).getAttributes());
			if (EditUndoHelper.isCacheEnabled()) {
				SheetViewport[] styles = cachedStyles;
				// The cache is used only when it is enabled, the target is within the array, and
				// the content type at the paragraph start is 0. Otherwise the value is read from
				// row 86.
				if ((styles != null) && (styles.length > target) && (ContentTypeUtil.getContentType(startOffset) == 0L))
					return cachedStyles[target];
			}
			// The sign of the target is dropped for the row-86 lookup, so targets 3 and -3 read
			// the same column.
			Object localObject = paramDocument.getAuxSheet().getRaw(86, Math.abs(target));
			if (localObject instanceof SheetViewport) {
				localViewport = (SheetViewport) localObject;
				// A linked viewport is refreshed on every call: it gets the source sheet name when
				// the binder and sheet can be found, and always gets the bounds and options of the
				// handler's source range.
				if (localViewport.getLinkHandler() != null) { // choice: getDataSource is the viewport's link handler (see below)
					DoorsDocument localDocument = DocumentRegistry.findBinder(localViewport.getBookName());
					if ((localDocument != null)
							&& (localDocument.getSheet(localViewport.getLinkHandler().getSheetIndex()) != null)) { // choice: findSheet(int) is DoorsSheets.getSheet(sheetId), as at PasteLinkUtil:197/940/975
						localViewport.setSourceName(localDocument.getSheet(localViewport.getLinkHandler().getSheetIndex())
								.getName()); // choice: the sheet record's own name (DoorsRecord.getName/getSheetName)
					}
					CellRange range = localViewport.getLinkHandler().getSource(); // choice: the viewport's data source is the link handler it was built from (LinkRangeHandler.createLinkRangeValueEdit: setLinkHandler, bounds from the handler's CellRange getSource, sheet getSheetId)
					localViewport.setStartRow(range.getStartRow());
					localViewport.setStartColumn(range.getStartColumn());
					localViewport.setEndRow(range.getEndRow());
					localViewport.setEndColumn(range.getEndColumn());
					localViewport.setOptions(localViewport.getLinkHandler().getOptions());
				}
			}
		}
		return localViewport;
	}

	/**
	 * Maps a numbering format code to the sample label shown for it. Several codes share one
	 * sample, such as 0 and 40. Codes without a case, such as 15 or 19, give null.
	 */
	public static String getNumberFormatSample(byte format) {
		switch (format) {
		case 0:
		case 40:
			return "1,2,3,\u2026";
		case 1:
			return "I,II,III,\u2026";
		case 2:
			return "i,ii,iii,\u2026";
		case 3:
			return "A,B,C,\u2026";
		case 4:
			return "a,b,c,\u2026";
		case 5:
			return ListConstants.ordinalLabels; // choice: "1st,2nd,3rd", the sample of the ordinal format (5)
		case 6:
			return ListConstants.numberLabels; // choice: "One,Two,Three", the sample of the cardinal text format (6)
		case 7:
			return ListConstants.wordLabels; // choice: "First,Second,Third", the sample of the ordinal text format (7)
		case 8:
			return "hex \u2026";
		case 9:
			return "*,\u2020,\u2021,\u00a7,\u2026";
		case 10:
		case 17:
		case 33:
		case 37:
			return "\u4e00,\u4e8c,\u4e09 \u2026";
		case 11:
			return "\u4e00,\u5341,\u767e \u2026";
		case 12:
			return "\uff71,\uff72,\uff73 \u2026";
		case 13:
			return "\uff72,\uff9b,\uff8a \u2026";
		case 14:
			return "\u5168\u89d2 \u2026";
		case 16:
			return "\u58f1,\u5f10,\u53c2 \u2026";
		case 18:
		case 28:
			return "\u2460,\u2461,\u2462 \u2026";
		case 20:
			return "\u30a2,\u30a4,\u30a6 \u2026";
		case 21:
			return "\u30a4,\u30ed,\u30cf \u2026";
		case 22:
			return "01,02,03,\u2026";
		case 26:
			return "\u2488,\u2489,\u248a \u2026";
		case 27:
			return "\u2474,\u2475,\u2476 \u2026";
		case 29:
			return "\u3220,\u3221,\u3222 \u2026";
		case 30:
			return "\u7532,\u4e59,\u4e19 \u2026";
		case 31:
			return "\u5b50,\u4e11,\u5bc5 \u2026";
		case 32:
			return "\u7532\u5b50,\u4e59\u4e11,\u4e19\u5bc5 \u2026";
		case 34:
			return "\u58f9,\u8cb3,\u53c3 \u2026";
		case 35:
			return "\u4e00,\u4e8c,\u4e09(\u7e41) \u2026";
		case 36:
			return "\u4e00,\u4e8c,\u4e09, \u4e07\u2026";
		case 38:
			return "\u58f9,\u8d30,\u53c1 \u2026";
		case 39:
			return "\u4e00,\u4e8c,\u4e09(\u7b80) \u2026";
		case 57:
			return "- 1 -,- 2 -,- 3 - \u2026";
		case 98:
			return "\u0628\u0649\u0631,\u0626\u0649\u0643\u0643\u0649,\u0626\u06c8\u0686, \u2026";
		case 99:
			return "\ufbea,\ufbec,\ufe8f, \u2026";
		default:
			return null;
		}
	}

	/**
	 * A null or empty pattern returns "" without creating the shared formatter.
	 */
	public static String formatNumber(double value, String pattern) {
		if ((pattern != null) && (pattern.length() >= 1)) {
			if (formatter == null)
				formatter = new TextFormatter();
			return formatter.format(value, pattern);
		}
		return "";
	}

	/**
	 * Reads the stored protection code from the style manager, passing the document itself as the
	 * attribute set, and decodes it. A null document gives null.
	 */
	public static String getDocProtectCode(Document2 paramDocument) {
		if (paramDocument != null)
			return decodeProtectCode(
					paramDocument.getAttributeStyleManager().getDocProtectCode((AttributeSet2) paramDocument));
		return null;
	}

	// Reads the code backwards and undoes the character rotation.
	public static String decodeProtectCode(String code) {
		// Reverses the string while rotating each character. Example: "1e" reversed is "e1", and
		// rotating gives "a8".
		if (code == null)
			return null;
		int length = code.length();
		char[] chars = new char[length];
		int i = 0;
		int j = length - 1;
		while (i < length) {
			chars[i] = rotateChar(code.charAt(j));
			i++;
			j--;
		}
		return new String(chars);
	}

	// Grows the font while the label stays narrower than 90% of the box; a label too wide
	// for the base font is split over two lines.
	public static void drawFittedLabel(p paramRect, q paramGraphics, double paramScale) {
		String label = ResourceStrings.canvasText;
		// The first line of the existing comment uses this limit: 90% of paramRect.d(). Example:
		// d() of 100 gives a limit of 90.
		int maxWidth = (int) (paramRect.d() * 0.9);
		// Measurement starts from the UI default font enlarged by 2.
		CompositeFont metrics = FontCache.getFontMetrics(FontCache.getFontByName(UIDefaults.getFontName(),
				UIDefaults.getFontStyle(), UIDefaults.getFontSize() + 2));
		int stringWidth = metrics.stringWidth(label);
		k font = metrics.getFont();
		int fontSize = font.k();
		boolean tooWide = true;
		int lastWidth = stringWidth;
		int nextWidth;
		// Each pass raises the font size by one and measures again, until a width reaches
		// maxWidth. tooWide stays true only when the starting font already failed to fit, and
		// lastWidth keeps the width measured one step before the loop stopped.
		for (; stringWidth < maxWidth; stringWidth = nextWidth) {
			String fontName = UIDefaults.getFontName();
			int fontStyle = UIDefaults.getFontStyle();
			fontSize++;
			font = FontCache.getFontByName(fontName, fontStyle, fontSize);
			metrics = FontCache.getFontMetrics(font);
			nextWidth = metrics.stringWidth(label);
			tooWide = false;
			lastWidth = stringWidth;
		}
		paramGraphics.setColor(g.g);
		paramGraphics.setFont(font);
		// Two-line case. If the first half of the label is already wider than maxWidth, nothing is
		// drawn at all.
		if (tooWide) {
			int count = label.length() / 2;
			char[] chars = label.toCharArray();
			int charsWidth = metrics.charsWidth(chars, 0, label.length() / 2);
			if (charsWidth > maxWidth)
				return;
			int lineWidth;
			// Extends the prefix one character at a time until its width reaches maxWidth;
			// lineWidth trails one step behind. Example: ten characters of width 10 with maxWidth
			// 90: the prefix grows from 5 up to 9 characters (width 90), the split falls at 8, and
			// the first line is 80 wide.
			while (true) {
				lineWidth = lastWidth;
				lastWidth = charsWidth;
				if (lastWidth >= maxWidth)
					break;
				char[] chars1 = label.toCharArray();
				count++;
				charsWidth = metrics.charsWidth(chars1, 0, count);
			}
			int split = count - 1;
			// The first line is centred on its own width, with its baseline a descent above the
			// midpoint b() + c()/2. The second line is centred on its own width, with its baseline
			// an ascent below that midpoint.
			paramGraphics.drawString(label.substring(0, split), (float) (paramRect.a() + (paramRect.d() - lineWidth) / 2.0),
					(float) (paramRect.b() + paramRect.c() / 2.0) - metrics.getDescent());
			int secondWidth = metrics.charsWidth(chars, split, label.length() - split);
			paramGraphics.drawString(label.substring(split, label.length()),
					(float) (paramRect.a() + (paramRect.d() - secondWidth) / 2.0),
					(float) (paramRect.b() + paramRect.c() / 2.0) + metrics.getAscent());
			return;
		}
		// The single line is centred on lastWidth, with its baseline a descent plus leading below
		// the midpoint.
		paramGraphics.drawString(label, (float) (paramRect.a() + (paramRect.d() - lastWidth) / 2.0),
				(float) (paramRect.b() + paramRect.c() / 2.0 + metrics.getDescent() + metrics.getLeading()));
	}

	/**
	 * Gives every TextEditor stored in row 48 the chance to adjust to the opened record; nulls and
	 * other types are skipped.
	 */
	public static void adjustEditorsAfterOpen(DoorsRecord paramDoorsRecord) {
		int i = CodeClassifier.getSuperRowAt(paramDoorsRecord, 48);
		for (int j = 0; j < i; j++) {
			Object localObject = CodeClassifier.getValue(paramDoorsRecord, 48, j);
			if ((localObject != null) && (localObject instanceof TextEditor))
				((TextEditor) localObject).adjustAfterOpen(paramDoorsRecord);
		}
	}

	public static void rescaleFloatingLayouts(DoorsRecord paramSource, DoorsRecord paramTarget) {
		// A Float at (84,0) in the source is the resolution the sizes were stored at; with no
		// Float there, nothing is scaled.
		Object localObject = CodeClassifier.getValue(paramSource, 84, 0);
		if (localObject instanceof Float) {
			float savedResolution = (Float) localObject;
			int i = paramTarget.rowLength(90);
			if (i > 0) {
				// Example: a stored 96 and a current 144 give a ratio of 1.5, so a 100×50 layout
				// becomes 150×75. Only FloatingLayout entries in the target's row 90 are resized.
				float ratio = MeasureUtil.resolution / savedResolution;
				for (int j = 0; j < i; j++) {
					Object item = paramTarget.getRaw(90, j);
					if (item instanceof FloatingLayout) {
						FloatingLayout layout = (FloatingLayout) item;
						layout.setSize(layout.getWidth() * ratio, layout.getHeight() * ratio);
					}
				}
			}
		}
	}

	public static void setDocProtectMode(Document2 paramDocument, int mode) {
		// A null document and any mode outside 0 to 7 are ignored. Unlike setProtectMode, this
		// uses the setDocAttributes overload that takes false.
		if ((paramDocument != null) && (mode >= 0) && (mode <= 7)) {
			STAttrStyleManager attributeStyleManager = paramDocument.getAttributeStyleManager();
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			attributeStyleManager.setDocProtectMode(attrs, mode);
			paramDocument.setDocAttributes(attrs, false);
		}
	}

	/**
	 * Loads the word-info attributes from the last selected range, or from the caret when there is
	 * no selection. The active document is set first, before any attributes are read.
	 */
	public static void updateWordInfo(STWord paramWord, long[] paramArrayOfLong, boolean paramBoolean) {
		Document2 document = paramWord.getDocument();
		paramWord.getWordInfo();
		WordLayoutContext.setActiveDocument(document);
		if (paramBoolean) {
			// Index [0]*2 addresses the last range. Example: a count of 2 reads indices 4 and 5.
			// This branch requires a non-null array.
			int i = (int) paramArrayOfLong[0] * 2;
			AttributeSet2[] attrs = getAttributesAt(document, paramArrayOfLong[i], paramArrayOfLong[i + 1]);
			paramWord.getWordInfo().applyAttrs(attrs[0], attrs[1]);
			SimpleAttributeSet style = ContentTypeUtil.getParagraphStyle(document, attrs[1]);
			paramWord.getWordInfo().setSecondaryStyle(style);
			return;
		}
		if (paramArrayOfLong == null) {
			long position = paramWord.getCaret().getPosition();
			AttributeSet2 leafAttrs = document.getLeaf(position).getAttributes();
			AttributeSet2 paraAttrs = document.getParagraph(position).getAttributes();
			SimpleAttributeSet style = ContentTypeUtil.getParagraphStyle(document, paraAttrs);
			paramWord.getWordInfo().applyAttrs(leafAttrs, paraAttrs);
			paramWord.getWordInfo().setSecondaryStyle(style);
		} else {
			int i = (int) paramArrayOfLong[0] * 2;
			long l1 = paramArrayOfLong[i];
			long l2 = paramArrayOfLong[i + 1];
			Paragraph leaf = document.getLeaf(l1);
			Paragraph paragraph = document.getParagraph(l1);
			long startOffset = paragraph.getStartOffset(document);
			long endOffset = paragraph.getEndOffset(document);
			AttributeSet2 paraAttrs = paragraph.getAttributes();
			AttributeSet2 leafAttrs = leaf.getAttributes();
			// The paragraph style is set as secondary only when isRangeWithin accepts the range
			// against its paragraph; otherwise the secondary style is cleared.
			if (isRangeWithin(l1, l2, startOffset, endOffset)) {
				SimpleAttributeSet style = ContentTypeUtil.getParagraphStyle(document, paraAttrs);
				paramWord.getWordInfo().applyAttrs(leafAttrs, paraAttrs);
				paramWord.getWordInfo().setSecondaryStyle(style);
			} else {
				paramWord.getWordInfo().applyAttrs(leafAttrs, paraAttrs);
				paramWord.getWordInfo().setSecondaryStyle(null);
			}
		}
	}

	/**
	 * Moves the three font-name fields of the style into its attribute ranges and clears each
	 * field as it is moved. It returns early when the style is null or all three names are null.
	 */
	public static void applyFontNames(STAttrStyleManager manager, TextStyle style) {
		if (style == null)
			return;
		String latinName = style.getName();
		String asiaName = style.getLabel();
		String complexName = style.getCaption();
		if ((latinName == null) && (asiaName == null) && (complexName == null))
			return;
		short[] attributes = style.getRanges();
		SimpleAttributeSet attrSet = new SimpleAttributeSet(attributes);
		short[] emptyAttributes = null;
		// Order decides the far-east flag: the Asian name sets it true, while a Latin or complex
		// name processed afterwards sets it false. The flag stays true only when the Asian name is
		// the only one given.
		if (asiaName != null) {
			manager.setAsiaName(attrSet, asiaName);
			style.setLabel(null);
			manager.setFarEastScript(attrSet, true);
		}
		if (latinName != null) {
			manager.setLatinName(attrSet, latinName);
			style.setName(null);
			manager.setFarEastScript(attrSet, false);
		}
		if (complexName != null) {
			manager.setComplexTextName(attrSet, complexName);
			style.setCaption(null);
			manager.setFarEastScript(attrSet, false);
		}
		short[] result = attrSet.getAttributes(null);
		// An empty result stores null rather than an empty array.
		style.setRanges(result.length > 0 ? result : emptyAttributes);
	}

	public static void addUnique(ArrayList<Integer> list, int value) {
		// A null list and negative values are ignored, and a value already in the list is not
		// added again.
		if ((list != null) && (value >= 0)) {
			Integer integer = new Integer(value);
			if ((list.size() < 1) || (!list.contains(integer)))
				list.add(integer);
		}
	}

	/**
	 * Links object2 after object1 and returns the objects whose layout should be updated. object1
	 * is always first. object1 appears again when it heads its chain and passes the
	 * visibility-or-not-mode test, and object2 is added when it passes that test.
	 */
	public static EditableObject[] linkObjects(EditableObject paramObjectElement1,
			EditableObject paramObjectElement2) {
		Vector localVector = new Vector();
		localVector.addElement(paramObjectElement1);
		// A non-head object2 with attached content is first cut from its previous owner, so it
		// belongs to only one predecessor.
		if ((ShapeUtils2.hasAttachedContent(paramObjectElement2)) && (!isChainHead(paramObjectElement2))) {
			paramObjectElement2.getPrevious().setNext(null);
			paramObjectElement2.setPrevious(null);
		}
		paramObjectElement1.setNext(paramObjectElement2);
		paramObjectElement2.setPrevious(paramObjectElement1);
		AttributeTable localHashMapAttribute = paramObjectElement2.getAttributeTable();
		int i = paramObjectElement2.getTypeCodeF();
		int j = paramObjectElement2.getCheckedState();
		boolean addTarget = ChartAttributes.isVisible(localHashMapAttribute, i, j); // auto-grow is -430: the first-commit UOF ShapeLoader stores the size-fits-text attribute there
		if (!addTarget)
			addTarget = !ChartAttributes.isMode(localHashMapAttribute, i, j); // fixed size is the wrap mode (-429, UOF auto wrap): TextObject.fitTextBoxByWH relayouts on the same !isMode || isVisible test
		if (paramObjectElement1.getPrevious() == null) {
			localHashMapAttribute = paramObjectElement1.getAttributeTable();
			i = paramObjectElement1.getTypeCodeF();
			j = paramObjectElement1.getCheckedState();
			boolean addSource = ChartAttributes.isVisible(localHashMapAttribute, i, j); // choice: as addTarget above
			if (!addSource)
				addSource = !ChartAttributes.isMode(localHashMapAttribute, i, j); // choice: as addTarget above
			if (addSource)
				localVector.addElement(paramObjectElement1);
		}
		// Example: when object1 is a head and both pass the test, the result is [object1, object1,
		// object2].
		if (addTarget)
			localVector.addElement(paramObjectElement2);
		EditableObject[] arrayOfObjectElement = new EditableObject[localVector.size()];
		arrayOfObjectElement = (EditableObject[]) localVector.toArray(arrayOfObjectElement);
		return arrayOfObjectElement;
	}

	/**
	 * Prepares a detach of the given objects and its undo record. The Edit is cast to LayoutEdit.
	 * Group children are appended to the caller's vector, which keeps the groups too, so a single
	 * group with children moves to the multi-object path.
	 */
	public static EditableObject[] collectObjectsForEdit(Vector paramVector, Edit paramEdit) {
		if ((paramVector == null) || (paramVector.size() <= 0))
			return null;
		LayoutEdit localLayoutEdit = (LayoutEdit) paramEdit;
		EditableObject[] arrayOfObjectElement = (EditableObject[]) paramVector
				.toArray(new EditableObject[0]);
		Vector localVector = new Vector();
		int i;
		int j;
		for (i = 0; i < arrayOfObjectElement.length; i++) {
			if (arrayOfObjectElement[i].isGroup()) {
				EditableObject[] arrayOfObjectElement2 = arrayOfObjectElement[i].getChildren();
				for (j = 0; j < arrayOfObjectElement2.length; j++)
					localVector.add(arrayOfObjectElement2[j]);
			}
		}
		if (localVector.size() > 0)
			paramVector.addAll(localVector);
		// A single object with attached content gets one-slot arrays in the LayoutEdit. Its chain
		// is recorded before and after processObject, so undo can restore the links. A single
		// object without attached content gives null.
		if (paramVector.size() == 1) {
			if (ShapeUtils2.hasAttachedContent((EditableObject) paramVector.get(0))) {
				EditableObject[] arrayOfObjectElement1 = new EditableObject[1];

				EditableObject[][] arrayOfObjectElement2Array = new EditableObject[1][];
				arrayOfObjectElement2Array[0] = getChainArray((EditableObject) paramVector.get(0));
				localLayoutEdit.setLinkedObjects(arrayOfObjectElement2Array);

				boolean[] arrayOfBoolean = new boolean[1];
				localLayoutEdit.setFlags(arrayOfBoolean);

				EditableObject[] arrayOfObjectElement3 = new EditableObject[1];
				localLayoutEdit.setSelectedObjects(arrayOfObjectElement3);

				EditableObject[] arrayOfObjectElement4 = new EditableObject[1];
				localLayoutEdit.setFirstObjects(arrayOfObjectElement4);

				ComposeElement[] arrayOfComposeElement1 = new ComposeElement[1];
				localLayoutEdit.setElementArray(arrayOfComposeElement1);

				ComposeElement[] arrayOfComposeElement2 = new ComposeElement[1];
				localLayoutEdit.setOtherElementArray(arrayOfComposeElement2);

				int[] arrayOfInt = new int[1];
				localLayoutEdit.setIndexes(arrayOfInt);

				short[][] arrayOfShort = new short[1][];
				localLayoutEdit.setAttrSets(arrayOfShort);

				arrayOfObjectElement1[0] = processObject((EditableObject) paramVector.get(0), localLayoutEdit, 0);

				EditableObject[][] arrayOfObjectElement2Array2 = new EditableObject[1][];
				arrayOfObjectElement2Array2[0] = getChainArray(arrayOfObjectElement1[0]);
				localLayoutEdit.setChainedObjects(arrayOfObjectElement2Array2);

				return arrayOfObjectElement1;
			}
		} else {
			if (paramVector.size() > 1) {
				arrayOfObjectElement = new EditableObject[paramVector.size()];
				for (i = 0; i < paramVector.size(); i++)
					arrayOfObjectElement[i] = ((EditableObject) paramVector.get(i));
				return processObjectsForEdit(arrayOfObjectElement, localLayoutEdit);
			}
			return null;
		}

		return null;
	}

	/**
	 * Detaches objects and records undo data in the LayoutEdit, one slot per affected chain, and
	 * returns the survivor chosen for each chain. Null or empty input gives null, as does a single
	 * object without attached content.
	 */
	public static EditableObject[] processObjectsForEdit(EditableObject[] paramArrayOfObjectElement,
			LayoutEdit paramLayoutEdit) {
		if ((paramArrayOfObjectElement == null) || (paramArrayOfObjectElement.length < 1))
			return null;
		if (paramArrayOfObjectElement.length == 1) {
			// The single-object path sizes every LayoutEdit array to one slot before processObject
			// writes slot 0, and records the chain before and after.
			if (ShapeUtils2.hasAttachedContent(paramArrayOfObjectElement[0])) {
				EditableObject[] localObjectElement1 = new EditableObject[1];
				EditableObject[][] sourceChain = new EditableObject[1][];
				sourceChain[0] = getChainArray(paramArrayOfObjectElement[0]);
				paramLayoutEdit.setLinkedObjects(sourceChain);
				boolean[] linkedFlags = new boolean[1];
				paramLayoutEdit.setFlags(linkedFlags);
				EditableObject[] selectedObjects = new EditableObject[1];
				paramLayoutEdit.setSelectedObjects(selectedObjects);
				EditableObject[] firstObjects = new EditableObject[1];
				paramLayoutEdit.setFirstObjects(firstObjects);
				ComposeElement[] sourceElements = new ComposeElement[1];
				paramLayoutEdit.setElementArray(sourceElements);
				int[] indexes = new int[1];
				paramLayoutEdit.setIndexes(indexes);
				short[][] attrSets = new short[1][];
				paramLayoutEdit.setAttrSets(attrSets);
				ComposeElement[] otherElements = new ComposeElement[1];
				paramLayoutEdit.setOtherElementArray(otherElements);
				localObjectElement1[0] = processObject(paramArrayOfObjectElement[0], paramLayoutEdit, 0);
				EditableObject[][] resultChain = new EditableObject[1][];
				resultChain[0] = getChainArray(localObjectElement1[0]);
				paramLayoutEdit.setChainedObjects(resultChain);
				return localObjectElement1;
			}
			return null;
		}
		EditableObject[] localObjectElement1 = new EditableObject[paramArrayOfObjectElement.length];
		EditableObject[] arrayOfObjectElement = new EditableObject[paramArrayOfObjectElement.length];
		int i = 0;
		// Only objects with attached content take part; each is paired with its chain head. The
		// arrays are sized for all inputs but only the first i entries are used.
		for (int j = 0; j < paramArrayOfObjectElement.length; j++) {
			if (ShapeUtils2.hasAttachedContent(paramArrayOfObjectElement[j])) {
				localObjectElement1[i] = paramArrayOfObjectElement[j];
				arrayOfObjectElement[i] = getFirstInChain(paramArrayOfObjectElement[j]);
				i++;
			}
		}
		// Group the objects by the head of their chain.
		Vector[] arrayOfVector2 = new Vector[i];
		int j = 0;
		int k;
		// Groups objects by shared head, nulling each head entry once it is used. Example: A1 and
		// A2 in chain A and B1 in chain B give groups [A2, A1] and [B1], so j is 2.
		for (int m = 0; m < i; m++) {
			for (k = m + 1; k < i; k++) {
				if ((arrayOfObjectElement[m] != null) && (arrayOfObjectElement[m] == arrayOfObjectElement[k])) {
					if (arrayOfVector2[j] == null)
						arrayOfVector2[j] = new Vector();
					arrayOfVector2[j].add(localObjectElement1[k]);
					arrayOfObjectElement[k] = null;
				}
			}
			if (arrayOfObjectElement[m] != null) {
				if (arrayOfVector2[j] == null)
					arrayOfVector2[j] = new Vector();
				arrayOfVector2[j].add(localObjectElement1[m]);
				arrayOfObjectElement[m] = null;
			}
			if ((arrayOfVector2[j] != null) && (arrayOfVector2[j].size() > 0))
				j++;
		}
		// Every slot array is sized to the group count j and handed to the LayoutEdit before any
		// slot is filled.
		if (j > 0) {
			EditableObject[] arrayOfObjectElement1 = new EditableObject[j];
			EditableObject[][] sourceChains = new EditableObject[j][];
			EditableObject[][] resultChains = new EditableObject[j][];
			EditableObject[][] memberChains = new EditableObject[j][];
			boolean[] linkedFlags = new boolean[j];
			EditableObject[] selectedObjects = new EditableObject[j];
			EditableObject[] firstObjects = new EditableObject[j];
			ComposeElement[] sourceElements = new ComposeElement[j];
			ComposeElement[] targetElements = new ComposeElement[j];

			ComposeElement[][] memberElements = new ComposeElement[j][];
			int[] indexes = new int[j];
			short[][] attrSets = new short[j][];
			paramLayoutEdit.setLinkedObjects(sourceChains);
			paramLayoutEdit.setGroups(memberChains);
			paramLayoutEdit.setChainedObjects(resultChains);
			paramLayoutEdit.setFlags(linkedFlags);
			paramLayoutEdit.setSelectedObjects(selectedObjects);
			paramLayoutEdit.setFirstObjects(firstObjects);
			paramLayoutEdit.setElementArray(sourceElements);
			paramLayoutEdit.setOtherElementArray(targetElements);
			paramLayoutEdit.setElementGroups(memberElements);
			paramLayoutEdit.setIndexes(indexes);
			paramLayoutEdit.setAttrSets(attrSets);
			for (int m = 0; m < j; m++) {
				int n = arrayOfVector2[m].size();
				EditableObject[] arrayOfObjectElement2;
				// A lone member goes through processObject. Several members first record their
				// compose elements and are then detached together by detachObjects. Either way,
				// setObjects records the chain before and setGroup the chain after.
				if (n == 1) {
					paramLayoutEdit.setObjects(getChainArray((EditableObject) arrayOfVector2[m].get(0)), m);
					arrayOfObjectElement1[m] = processObject((EditableObject) arrayOfVector2[m].get(0),
							paramLayoutEdit, m);
					paramLayoutEdit.setGroup(getChainArray(arrayOfObjectElement1[m]), m);
				} else if (n > 1) {
					paramLayoutEdit.setObjects(getChainArray((EditableObject) arrayOfVector2[m].get(0)), m);
					arrayOfObjectElement2 = new EditableObject[n];
					memberChains[m] = new EditableObject[n];
					memberElements[m] = new ComposeElement[n];
					for (int i1 = 0; i1 < n; i1++) {
						arrayOfObjectElement2[i1] = ((EditableObject) arrayOfVector2[m].get(i1));
						memberChains[m][i1] = ((EditableObject) arrayOfVector2[m].get(i1));
					}
					paramLayoutEdit.setElementGroup(collectComposeElements(memberChains[m], memberElements[m]), m);
					arrayOfObjectElement1[m] = detachObjects(arrayOfObjectElement2, paramLayoutEdit, m);

					paramLayoutEdit.setGroup(getChainArray(arrayOfObjectElement1[m]), m);
				}
				// Each group's vector is emptied once its slot is written.
				arrayOfVector2[m].removeAllElements();
			}
			return arrayOfObjectElement1;
		}
		return null;
	}

	/**
	 * Both the leaf and the paragraph attributes are looked up at paramLong1.
	 */
	public static AttributeSet2[] getAttributesAt(Document2 paramDocumentRegistry, long paramLong1,
			long paramLong2) {
		return new AttributeSet2[] { paramDocumentRegistry.getLeaf(paramLong1).getAttributes(),
				paramDocumentRegistry.getParagraph(paramLong1).getAttributes() };
	}

	/**
	 * Collects every paragraph stored for the cells of the table holding the paragraph, or returns
	 * null when it is in no table. Cells come from sheet n, and their paragraph rows from the
	 * companion sheet n + 100000.
	 */
	public static Paragraph[] getTableParagraphs(Paragraph paramParagraph, Document2 paramDocumentRegistry) {
		DoorsRecord localDoorsRecord = paramDocumentRegistry.getAuxSheet();
		TableModel localTableElement = ElementTreeUtil.paragraphOf(paramDocumentRegistry, paramParagraph);
		if (localTableElement == null)
			return null;
		int i = localTableElement.getStartRow();
		int j = localTableElement.getEndRow();
		int k = localTableElement.getStartCol();
		int m = localTableElement.getEndCol();
		int n = localTableElement.getSheetID();

		DoorsRecord localDoorsRecord2 = localDoorsRecord.getOwner().getSheet(n);

		DoorsRecord localDoorsRecord3 = localDoorsRecord.getOwner().getSheet(n + 100000);

		ArrayList localArrayList = new ArrayList();
		for (int i1 = i; i1 <= j; i1++) {
			for (int i2 = k; i2 <= m; i2++) {
				Object localObject1 = TableUtils.getCellValue((SheetView) localDoorsRecord2, i1, i2);
				if ((localObject1 != null) && (localObject1 instanceof ComposeElement)) {
					ComposeElement localComposeElement = (ComposeElement) localObject1;
					int i3 = localComposeElement.getStartParaRow(null);
					int i5 = localComposeElement.getEndParaRow(null);
					// Each paragraph row [start, end) of a ComposeElement cell is read at column 0
					// and then at columns 1 through its super-row count; i6 is raised before each
					// read.
					while (i3 < i5) {
						Object localObject2 = CodeClassifier.getValue(localDoorsRecord3, i3, 0);
						Object localObject3;
						if ((localObject2 instanceof Paragraph))
							localArrayList.add((Paragraph) localObject2);
						int i9 = CodeClassifier.getSuperRowAt(localDoorsRecord3, i3);
						int i6 = 0;
						while (i6 < i9) {
							i6++;
							localObject3 = CodeClassifier.getValue(localDoorsRecord3, i3, i6);
							if ((localObject3 instanceof Paragraph))
								localArrayList.add((Paragraph) localObject3);
						}
						i3++;
					}
				}
			}
		}
		return (Paragraph[]) localArrayList.toArray(new Paragraph[0]);
	}

	/**
	 * Fills the given array in place, so it must be at least as long as the object array. Every
	 * solid editor is cast to TextEditor.
	 */
	public static ComposeElement[] collectComposeElements(EditableObject[] paramArrayOfObjectElement,
			ComposeElement[] paramArrayOfComposeElement) {
		for (int i = 0; i < paramArrayOfObjectElement.length; i++)
			paramArrayOfComposeElement[i] = ((TextEditor) paramArrayOfObjectElement[i].getSolidEditor())
					.getRangeForFC();
		return paramArrayOfComposeElement;
	}

	public static short[] filterDefaultAttrs(short[] paramArrayOfShort) {
		return filterAttrs(paramArrayOfShort, -1);
	}

	/**
	 * Attributes are triples [key, a, b], and a triple is kept when its key is in the table chosen
	 * by type. Example: [k1, x, y, k2, u, v] with only k2 listed gives [k2, u, v]. A null input
	 * gives an empty array.
	 */
	public static short[] filterAttrs(short[] paramArrayOfShort, int paramInt) {
		if (paramArrayOfShort == null)
			return new short[0];
		short[] arrayOfShort1 = new short[paramArrayOfShort.length];
		int[] arrayOfInt = null;
		if (ContentTypeUtil.isPresentationType(paramInt))
			arrayOfInt = AttrTables.symbolCodes2; // choice: the presentation variant of the paragraph keys (symbolCodes without the WP-only -320/-319, with PG's -53 etc.); PModelUtil:3608 then tests -54/-10
		else
			arrayOfInt = AttrTables.symbolCodes; // choice: the normal paragraph keys (STAttrStyleManager.isNormalParaAttribute)
		int i = 0;
		for (int j = 0; j < paramArrayOfShort.length; j += 3)
			if (containsInt(arrayOfInt, paramArrayOfShort[j])) {
				arrayOfShort1[i] = paramArrayOfShort[j];
				arrayOfShort1[(i + 1)] = paramArrayOfShort[(j + 1)];
				arrayOfShort1[(i + 2)] = paramArrayOfShort[(j + 2)];
				i += 3;
			}
		short[] arrayOfShort3 = new short[i];
		System.arraycopy(arrayOfShort1, 0, arrayOfShort3, 0, i);
		return arrayOfShort3;
	}

	public static long getPositionOfObject(Document2 paramDocumentRegistry,
			EditableObject paramObjectElement) {
		// The position comes from the top ancestor's position ID, so a child inside a group
		// reports the group's anchor. Type 23 instead uses its own start position.
		EditableObject localObjectElement = ShapeUtils.getTopAncestor(paramObjectElement);
		if (localObjectElement == null)
			localObjectElement = paramObjectElement;
		if ((paramObjectElement != null) && (paramObjectElement.getObjectType() == 23))
			return paramDocumentRegistry.getPosition(paramObjectElement.getStartPosition());
		return localObjectElement == null ? 0L : paramDocumentRegistry.getPosition(localObjectElement
				.getPositionID());
	}

	/**
	 * Detaches the object and stores whichever object survives as the slot's selection, which may
	 * be null.
	 */
	public static EditableObject processObject(EditableObject paramObjectElement, LayoutEdit paramLayoutEdit,
			int paramInt) {
		paramObjectElement = detachObject(paramObjectElement, paramLayoutEdit, paramInt);
		paramLayoutEdit.setSelected(paramObjectElement, paramInt);
		return paramObjectElement;
	}

	public static EditableObject findObjectByIndex(Document2 paramDocumentRegistry, long paramLong) {
		DoorsRecord localDoorsRecord = paramDocumentRegistry.getAuxSheet();
		// Bits 32 to 59 of the value give the column into row 23. Example: 0x500000000 gives
		// column 5. The object returned is the one whose editor in row 48 owns that paragraph.
		int i = (int) ((paramLong & 0xFFFFFFFFFFFFFFFL) >> 32);
		Paragraph localObject1 = (Paragraph) CodeClassifier.getValue(localDoorsRecord, 23, i);
		if (localObject1 != null) {
			int j = localDoorsRecord.rowLength(48);
			for (int k = 0; k < j; k++) {
				Object localObject2 = localDoorsRecord.getRaw(48, k);
				if ((localObject2 instanceof TextEditor)) {
					TextEditor editor = (TextEditor) localObject2;

					if (editor.getRange() == localObject1)
						return editor.getSolidObject();
				}
			}
		}
		return null;
	}

	public static TextEditor getNextObjectModel(EditableObject paramObjectElement) {
		if (paramObjectElement != null) {
			EditableObject localObjectElement = paramObjectElement.getNext();
			// The successor's solid editor is cast to TextEditor.
			if (localObjectElement != null)
				return (TextEditor) localObjectElement.getSolidEditor();
		}
		return null;
	}

	/**
	 * Application types 1 and 3 use the active word; any other type asks the spreadsheet views.
	 */
	public static STWord getCurrentWord() {
		int i = MainApp.getInstance().getAppType();
		if (i == 3)
			return ContentTypeUtil.getActiveWord();
		if (i != 1)
			return SpreadsheetViews.getActiveWord();
		return ContentTypeUtil.getActiveWord();
	}

	public static void refreshSelectionState(STWord paramWord) {
		int i = paramWord.getComponentType();
		// Only editor components are synchronised, using the selected objects and comment for mode
		// 2.
		if (ContentTypeUtil.isEditorComponent(i)) {
			EditorController localUIConstants = paramWord.getMediator();
			localUIConstants.synchronizeState(localUIConstants.getSelectedObjectsAndComment(2));
		}
	}

	public static boolean hasNonEmptyRows(DoorsRecord paramDoorsRecord) {
		return CodeClassifier.getSuperRowAt(paramDoorsRecord, 52) >= 1;
	}

	/**
	 * True for the same object. Otherwise both objects need attached content, and the walk runs
	 * from the head of the first object's chain looking for the second.
	 */
	public static boolean isLinkedTo(EditableObject paramObjectElement1,
			EditableObject paramObjectElement2) {
		if (paramObjectElement1 == paramObjectElement2)
			return true;
		if ((ShapeUtils2.hasAttachedContent(paramObjectElement2)) && (ShapeUtils2.hasAttachedContent(paramObjectElement1))) {
			EditableObject localObjectElement = paramObjectElement1;
			localObjectElement = getFirstInChain(localObjectElement);
			while (localObjectElement != null) {
				if (localObjectElement == paramObjectElement2)
					return true;
				localObjectElement = localObjectElement.getNext();
			}
		}
		return false;
	}

	public static boolean hasAuxEntry(Document2 paramDocumentRegistry, int paramInt) {
		return hasAuxSheetEntry(paramDocumentRegistry, paramInt, (byte) 0);
	}

	/**
	 * Uses the same index list (77,1) and count (78,1) as findObjectAtPosition and returns the
	 * listed objects anchored in [paramLong1, paramLong2). It gives null when the list is missing
	 * or nothing matches.
	 */
	public static EditableObject[] findObjectsInRange(Document2 paramDocumentRegistry, long paramLong1,
			long paramLong2) {
		DoorsRecord localDoorsRecord = paramDocumentRegistry.getAuxSheet();
		int[] arrayOfInt = (int[]) CodeClassifier.getValue(localDoorsRecord, 77, 1);
		if (arrayOfInt == null)
			return null;
		Object localObject = CodeClassifier.getValue(localDoorsRecord, 78, 1);
		int i = localObject != null ? ((Integer) localObject).intValue() : 0;
		Vector localVector = null;
		for (int j = 0; j < i; j++) {
			EditableObject localObjectElement = (EditableObject) CodeClassifier.getValue(localDoorsRecord, 49,
					arrayOfInt[j]);
			if (localObjectElement != null) {
				long l = paramDocumentRegistry.getPosition(localObjectElement.getPositionID());
				if ((l < paramLong2) && (l >= paramLong1)) {
					if (localVector == null)
						localVector = new Vector();
					localVector.add(localObjectElement);
				}
			}
		}
		if (localVector == null)
			return null;
		return (EditableObject[]) localVector.toArray(new EditableObject[] { null });
	}

	/**
	 * Replaces each group with its direct children, one level deep. When no group is present, the
	 * same array instance is returned. Null gives null.
	 */
	public static EditableObject[] flattenObjects(EditableObject[] paramArrayOfObjectElement) {
		if (paramArrayOfObjectElement != null) {
			Vector localVector = new Vector();
			boolean bool = false;
			for (int i = 0; i < paramArrayOfObjectElement.length; i++) {
				if (paramArrayOfObjectElement[i].isGroup()) {
					EditableObject[] arrayOfObjectElement2 = paramArrayOfObjectElement[i].getChildren();
					for (int j = 0; j < arrayOfObjectElement2.length; j++)
						localVector.add(arrayOfObjectElement2[j]);
					bool = true;
				} else {
					localVector.add(paramArrayOfObjectElement[i]);
				}
			}
			if (bool) {
				EditableObject[] arrayOfObjectElement1 = new EditableObject[localVector.size()];
				for (int i = 0; i < arrayOfObjectElement1.length; i++)
					arrayOfObjectElement1[i] = ((EditableObject) localVector.get(i));
				return (EditableObject[]) arrayOfObjectElement1;
			}
			return paramArrayOfObjectElement;
		}
		return null;
	}

	public static short[] filterAltAttrs(short[] paramArrayOfShort) {
		return filterAltAttrsByType(paramArrayOfShort, -1);
	}

	/**
	 * Same triple filtering as filterAttrs, over a different pair of key tables.
	 */
	public static short[] filterAltAttrsByType(short[] paramArrayOfShort, int paramInt) {
		if (paramArrayOfShort == null)
			return new short[0];
		short[] arrayOfShort1 = new short[paramArrayOfShort.length];
		int[] arrayOfInt = null;
		if (ContentTypeUtil.isPresentationType(paramInt))
			arrayOfInt = AttrTables.fieldCodes; // choice: the presentation variant of the text keys (with -7); PModelUtil:3705 puts the result in 268435470 and settles -303/-7
		else
			arrayOfInt = AttrTables.numberFormatCodes; // choice: the normal text keys (STAttrStyleManager.isNormalTextAttribute)
		int i = 0;
		for (int j = 0; j < paramArrayOfShort.length; j += 3)
			if (containsInt(arrayOfInt, paramArrayOfShort[j])) {
				arrayOfShort1[i] = paramArrayOfShort[j];
				arrayOfShort1[(i + 1)] = paramArrayOfShort[(j + 1)];
				arrayOfShort1[(i + 2)] = paramArrayOfShort[(j + 2)];
				i += 3;
			}
		short[] arrayOfShort2 = new short[i];
		System.arraycopy(arrayOfShort1, 0, arrayOfShort2, 0, i);
		return arrayOfShort2;
	}

	public static boolean hasAuxEntries64(DoorsRecord paramDoorsRecord) {
		int i = CodeClassifier.getSuperRowAt(paramDoorsRecord, 64);
		for (int j = 0; j < i; j++)
			if (CodeClassifier.getValue(paramDoorsRecord, 64, j) != null)
				return true;
		return false;
	}

	/**
	 * Clears, for one column, row 52 and the nine level rows 53 to 61, the same rows that
	 * checkAuxSheetData and hasAuxSheetEntry read.
	 */
	public static void clearAuxEntries(Document2 paramDocumentRegistry, int row) {
		DoorsRecord localDoorsRecord = paramDocumentRegistry.getAuxSheet();
		CodeClassifier.setRangeValue(paramDocumentRegistry, localDoorsRecord, 52, row, null);
		for (int i = 0; i < 9; i++)
			CodeClassifier.setRangeValue(paramDocumentRegistry, localDoorsRecord, 53 + i, row, null);
	}

	public static boolean isSuppressFlag() {
		return suppressFlag;
	}

	public static void setSuppressFlag(boolean b) {
		TableHelper.suppressFlag = b;
	}

	/**
	 * Follows previous links to the first object with no predecessor. An object without one is its
	 * own head, and null gives null.
	 */
	public static EditableObject getFirstInChain(EditableObject eObject) {
		EditableObject first;
		if (eObject != null) {
			first = eObject;
			EditableObject prev = eObject.getPrevious();

			while (prev != null) {
				if (prev.getPrevious() == null) {
					first = prev;
					prev = null;
				} else {
					prev = prev.getPrevious();
				}
			}
			return first;
		}

		return null;
	}

	public static EditableObject getAuxObject(Document2 paramDocument, int index) {
		return (EditableObject) CodeClassifier.getValue(paramDocument.getAuxSheet(), 49, index);
	}

	// Links the objects in targetChains the way their counterparts in sourceChains are linked;
	// groups that do not cover a whole chain are unlinked again.
	public static void linkObjectChains(EditableObject[] sourceChains, EditableObject[] targetChains) {
		if ((sourceChains != null) && (targetChains != null)) {
			sourceChains = flattenObjects(sourceChains);
			targetChains = flattenObjects(targetChains);

			int count = sourceChains.length;
			if (count > 1) {
				int[] groupIds = new int[count];
				boolean linked = false;
				int nextGroupId = 1;
				for (int i = 0; i < count; i++) {
					EditableObject prev = sourceChains[i].getPrevious();
					EditableObject next = sourceChains[i].getNext();

					// Starting from each object not yet grouped, follows the source next links
					// while the linked object is in the array and ungrouped, links the matching
					// targets and shares a group id. Then the same is done along previous links.
					if (groupIds[i] == 0) {
						boolean found;
						boolean chainLinked = false;
						int currentIndex = i;

						while (next != null) {
							found = false;
							for (int x = 0; x < count; x++) {
								if ((next == sourceChains[x]) && (groupIds[x] == 0)) {
									targetChains[currentIndex].setNext(targetChains[x]);
									targetChains[x].setPrevious(targetChains[currentIndex]);

									// A fresh pair takes nextGroupId; otherwise the grouped side
									// passes its id to the other.
									if ((groupIds[currentIndex] != 0) || (groupIds[x] != 0)) {
										if ((groupIds[currentIndex] == 0) && (groupIds[x] != 0))
											groupIds[currentIndex] = groupIds[x];
										else if ((groupIds[currentIndex] != 0) && (groupIds[x] == 0))
											groupIds[x] = groupIds[currentIndex];
									} else {
										groupIds[currentIndex] = nextGroupId;
										groupIds[x] = nextGroupId;

										nextGroupId++;
									}

									currentIndex = x;
									linked = true;
									chainLinked = true;
									found = true;
									break;
								}
							}
							if (found) {
								next = next.getNext();
							} else {
								next = null;
							}
						}

						currentIndex = i;
						while (prev != null) {
							for (int x = 0; x < count; x++) {
								if ((prev == sourceChains[x]) && (groupIds[x] == 0)) {
									targetChains[currentIndex].setPrevious(targetChains[x]);
									targetChains[x].setNext(targetChains[currentIndex]);

									if ((groupIds[currentIndex] != 0) || (groupIds[x] != 0)) {
										if ((groupIds[currentIndex] == 0) && (groupIds[x] != 0))
											groupIds[currentIndex] = groupIds[x];
										else if ((groupIds[currentIndex] != 0) && (groupIds[x] == 0))
											groupIds[x] = groupIds[currentIndex];
									} else {
										groupIds[currentIndex] = nextGroupId;
										groupIds[x] = nextGroupId;

										nextGroupId++;
									}

									currentIndex = x;

									linked = true;
									chainLinked = true;
									break;
								}
							}

							if (chainLinked) {
								prev = prev.getPrevious();
							} else {
								prev = null;
							}
						}
					}
				}

				if (linked) {
					for (int i = 0; i < count; i++) {
						int groupId = groupIds[i];
						if (groupId > 0) {
							int s = 1;
							for (int j = 0; j < count; j++) {
								if ((groupIds[j] == groupId) && (j != i)) {
									s++;
								}
							}
							// A group smaller than the source chain length was only partly copied,
							// so all next links among its targets are cut and their ids reset.
							// Example: source chain A-B-C with only A and B given gives a group of
							// 2 against a length of 3, and the links are dropped.
							if (s != getChainLength(sourceChains[i])) {
								for (int j = 0; j < count; j++) {
									if (groupIds[j] == groupId) {
										if (targetChains[j].getNext() != null) {
											targetChains[j].getNext().setPrevious(null);
										}
										targetChains[j].setNext(null);

										groupIds[j] = 0;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when range 1 ends past range 2. Also true when it starts at range 2's start and ends at
	 * its end or one before it, or when it is exactly the last position. Example against 10 to 20:
	 * (10, 19), (19, 20) and (15, 25) are true, while (12, 15) is false.
	 */
	public static boolean isRangeWithin(long startOffset1, long endOffset1, long startOffset2,
			long endOffset2) {
		if (endOffset1 > endOffset2)
			return true;
		if (((startOffset1 == startOffset2) && ((endOffset1 == endOffset2 - 1L) || (endOffset1 == endOffset2)))
				|| ((startOffset1 == endOffset2 - 1L) && (endOffset1 == endOffset2)))
			return true;
		return false;
	}

	public static boolean isEditableObject(EditableObject paramObjectElement) {
		// Requires a parent view with a container and an active word before the selectability
		// test.
		if ((paramObjectElement == null) || (paramObjectElement.getParentView() == null)
				|| (paramObjectElement.getParentView().getContainer() == null))
			return false;
		STWord word = ContentTypeUtil.getActiveWord();
		if (word == null)
			return false;
		return isObjectSelectable(paramObjectElement, word);
	}

	/**
	 * Whether the object is the solid object of a table cell's text (table text, content type 14),
	 * as TextObject tests its own solid object (getSolidObject().isTableText()).
	 */
	public static boolean isTableObject(EditableObject paramObjectElement) {
		return (paramObjectElement != null) && paramObjectElement.isTableText();
	}

	public static boolean isObjectInComponent(EditableObject paramObjectElement,
			ViewController paramUIConstants) {
		// A WPShapeView supplies its own word; any other controller falls back to the active word.
		STWord word = (paramUIConstants instanceof WPShapeView) ? (STWord) paramUIConstants.getComponent()
				: ContentTypeUtil.getActiveWord();
		return isObjectSelectable(paramObjectElement, word);
	}

	public static boolean isObjectSelectable(EditableObject paramObjectElement, STWord word) {
		// Objects of type 7 are excluded; otherwise the content type at the object's anchor
		// position must be 5.
		return (word != null) && (paramObjectElement != null) && (paramObjectElement.getObjectType() != 7)
				&& (ContentTypeUtil.getContentType(getPositionOfObject(word.getDocument(), paramObjectElement)) == 5);
	}

	public static boolean hasAuxSheetEntry(Document2 paramDocumentRegistry, int row, byte paramByte) {
		// Levels 0 to 8 map to rows 53 to 61, and row 52 must also hold a value at the same
		// column.
		if ((row < 0) || (paramByte < 0) || (paramByte > 8))
			return false;
		if (CodeClassifier.getValue(paramDocumentRegistry.getAuxSheet(), 52, row) == null)
			return false;
		return CodeClassifier.getValue(paramDocumentRegistry.getAuxSheet(), 53 + paramByte, row) != null;
	}

	public static boolean isSelectionInTable(STWord paramWord, long[] paramArrayOfLong) {
		Document2 localDoorsDocument = paramWord.getDocument();
		if (paramArrayOfLong == null)
			return false;
		// A single caret tests only whether a table exists at that offset.
		if ((paramArrayOfLong[0] == 1L) && (paramArrayOfLong[2] == paramArrayOfLong[3])) {
			return TableUtils.hasTableAt(localDoorsDocument, paramArrayOfLong[2]);
		}
		// Every range's end must lie in the table found at its start. A count of 0 runs no checks
		// and returns true.
		for (int i = 1; i <= paramArrayOfLong[0]; i++) {
			long l1 = paramArrayOfLong[(i * 2)];
			long l2 = paramArrayOfLong[(i * 2 + 1)];
			TableModel localTableElement = TableUtils
					.findTableAtOffset(l1, localDoorsDocument);
			if ((localTableElement == null) || (localTableElement.getStartOffset() > l2)
					|| (localTableElement.getEndOffset() < l2))
				return false;
		}
		return true;
	}

	public static boolean containsInt(int[] paramArrayOfInt, int paramInt) {
		// A null array contains nothing.
		for (int i = 0; (paramArrayOfInt != null) && (i < paramArrayOfInt.length); i++) {
			if (paramArrayOfInt[i] == paramInt) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasNonEditingObjects(EditableObject[] paramArrayOfObjectElement) {
		// Returns true as soon as any text editor, after groups are expanded, is not in editing
		// mode. Null input and suspended layout give false.
		if ((paramArrayOfObjectElement == null) || (WordLayoutContext.isSuspended())) // choice: the suspended state is the text layout's (WordLayoutContext), as AbstractSlideView:2164 and SelectionMouseController read it
			return false;
		EditableObject[] arrayOfObjectElement = ShapeUtils
				.expandGroups(paramArrayOfObjectElement);
		int i = arrayOfObjectElement != null ? arrayOfObjectElement.length : 0;
		for (int j = 0; j < i; j++) {
			SolidObjectEditor localObject = arrayOfObjectElement[j].getSolidEditor();
			if (paramArrayOfObjectElement == null)
				return false;
			if (((localObject instanceof TextEditor)) && (!((TextEditor) localObject).isEditing()))
				return true;
		}
		return false;
	}

	/**
	 * Adds or subtracts '0' (48) at 1-based positions; a position of zero or less ends the list,
	 * and at most nine are read. The array is copied before the change. Example: [1, 'x', 3] with
	 * positions [1, 3, 0] becomes ['1', 'x', '3'].
	 */
	public static char[] shiftDigits(char[] source, byte[] digitPositions, boolean negate) {
		if ((source == null) || (digitPositions == null)) {
			return "".toCharArray();
		}

		// When the first position is not positive, the original array is returned unchanged and
		// not copied.
		if (digitPositions[0] > 0) {
			source = source.clone();
			if (!negate) {
				for (int i = 0; i < 9; i++) {
					int pos = digitPositions[i] - 1;
					if (pos < 0) {
						break;
					}
					source[pos] += 48;
				}
			} else {
				for (int i = 0; i < 9; i++) {
					int pos = digitPositions[i] - 1;
					if (pos < 0) {
						break;
					}
					source[pos] -= 48;
				}
			}
		}

		return source;
	}

	public static EditableObject[] getSelectedObjects(ObjectEditView paramImageEditView) {
		// Requires an editing view whose editor is an STWord. Each range start is resolved through
		// findObjectByIndex; unmatched ranges leave null slots at the end of the array.
		if ((paramImageEditView == null) || (!paramImageEditView.isEditing()))
			return null;
		Object localObject = paramImageEditView.getEditor();
		if ((localObject instanceof STWord)) {
			STWord localWord = (STWord) localObject;
			Document2 document = localWord.getDocument();
			long[] arrayOfLong = localWord.getSelectionArray2();
			EditableObject[] arrayOfObjectElement = new EditableObject[(int) arrayOfLong[0]];
			int i = 0;
			for (int j = 1; j < arrayOfLong[0] + 1L; j++) {
				EditableObject localObjectElement = findObjectByIndex(document, arrayOfLong[(2 * j)]);
				if (localObjectElement != null) {
					arrayOfObjectElement[i] = localObjectElement;
					i++;
				}
			}
			return arrayOfObjectElement;
		}
		return null;
	}

	/**
	 * True only for an object with no predecessor; null gives false.
	 */
	public static boolean isChainHead(EditableObject paramObjectElement) {
		EditableObject first = getFirstInChain(paramObjectElement);
		return (first != null) && (first == paramObjectElement);
	}

	public static boolean isNonEmptyObject(EditableObject paramObjectElement) {
		if (isChainHead(paramObjectElement)) {
			return true;
		}

		// A non-head counts as non-empty when its editor's range is longer than zero; the editor
		// is cast to TextEditor.
		TextEditor editor = (TextEditor) paramObjectElement.getSolidEditor();
		return editor.getEndOffset() - editor.getStartOffset() > 0L;
	}

	public static EditableObject unlinkNext(EditableObject paramObjectElement) {
		// Cuts the link on both sides and returns the former successor, or null when there was
		// none.
		EditableObject next = paramObjectElement.getNext();
		paramObjectElement.setNext(null);

		if (next != null) {
			next.setPrevious(null);
		}
		return next;
	}

	public static int canLinkAsTarget2(EditableObject paramObjectElement) {
		// Null objects, types 28 and 18, and objects without a TextEditor give 2; any other object
		// returns its editor's answer.
		if ((paramObjectElement != null) && (paramObjectElement.getObjectType() != 28)
				&& (paramObjectElement.getObjectType() != 18)) {
			SolidObjectEditor editor = paramObjectElement.getSolidEditor();
			if ((editor != null) && ((editor instanceof TextEditor))) {
				return ((TextEditor) editor).canLinkAsTarget();
			}
		}
		return 2;
	}

	/**
	 * Collects from the given object forward. getChainArray below starts from the head instead.
	 */
	public static EditableObject[] toArrayFrom(EditableObject paramObjectElement) {
		Vector vector = new Vector();
		while (paramObjectElement != null) {
			vector.addElement(paramObjectElement);
			paramObjectElement = paramObjectElement.getNext();
		}
		return (EditableObject[]) vector.toArray(new EditableObject[0]);
	}

	public static EditableObject[] getChainArray(EditableObject paramObjectElement) {
		paramObjectElement = getFirstInChain(paramObjectElement);
		Vector localVector = new Vector();
		while (paramObjectElement != null) {
			localVector.addElement(paramObjectElement);
			paramObjectElement = paramObjectElement.getNext();
		}
		return (EditableObject[]) localVector.toArray(new EditableObject[0]);
	}

	/**
	 * Returns 0 when the object has no attached content; otherwise it counts the whole chain from
	 * its head. Example: given B in A-B-C, the result is 3.
	 */
	public static int getChainLength(EditableObject paramObjectElement) {
		if (ShapeUtils2.hasAttachedContent(paramObjectElement)) {
			paramObjectElement = getFirstInChain(paramObjectElement);
			paramObjectElement = paramObjectElement.getNext();
			int i = 1;
			while (paramObjectElement != null) {
				paramObjectElement = paramObjectElement.getNext();
				i++;
			}
			return i;
		}
		return 0;
	}

	public static boolean isFixedLayout(EditableObject paramObjectElement) {
		// A null object throws NullPointerException.
		return paramObjectElement.getLayoutType() == 6;
	}

	/**
	 * Sets the document's protection mode (0 none; read by ProtectionUtil.getProtectMode), the
	 * same way ProtectionUtil.setProtectPassword writes the protection code.
	 */
	public static void setProtectMode(Document2 document, int mode) {
		// Unlike setDocProtectMode, no range check is made on mode, and the one-argument
		// setDocAttributes is used.
		if (document == null) {
			return;
		}
		STAttrStyleManager styleManager = document.getAttributeStyleManager();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		styleManager.setDocProtectMode(attrs, mode);
		document.setDocAttributes(attrs);
	}
}
