/*
 * Finds the text word object that editing works on, either from the application pane or from the
 * text editors of a list of objects, opening composite objects by recursion through
 * expandCompositeObjects. Also gathers child objects from a cell state, builds a text object for a
 * shape and gives its first paragraph a shape style, and widens a text selection so presentation
 * fields at its ends are taken whole.
 */
package emo.layout;

import emo.commonkit.ShapeUtils;
import emo.commonkit.ReflectionHelper;
import app.shape.edit.LayoutHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.view.Sheet;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.view.CellState;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.ArrayList;
import java.util.Vector;

public class WordHelper {

	/**
	 * The pane's info at key 0 is returned only when it is an STWord; any other value gives null.
	 */
	public static STWord getCurrentWord() {
		Object obj = MainApp.getInstance().getApplicationPane().getApplicationInfo(0, MainApp.getInstance()
				.getApplicationPane());
		if (!(obj instanceof STWord)) {
			return null;
		}
		return (STWord) obj;
	}

	public static STWord findWordInFields(EditableObject[] objects) {
		STWord eWord = null;
		if (objects == null) {
			return null;
		}
		for (EditableObject ch : objects) {
			if (ch != null) {
				// Plain objects, and composites of any type but 21, 27 or 22, are asked through a
				// TextEditor; the first non-null word returns at once. Composites of those three
				// types are opened and searched by recursion, and eWord keeps the latest recursive
				// result, which may be null.
				if (!ch.isComposite() || ch.getType() != 21 && ch.getType() != 27 && ch.getType() != 22) {
					SolidObjectEditor editor = ch.getEditor();
					if (!(editor instanceof TextEditor)) {
						continue;
					} else {
						eWord = ((TextEditor) editor).getEWordAdjustOffset(false);
						if (eWord != null) {
							return eWord;
						}
					}
				} else {
					eWord = findWordInFields(expandCompositeObjects(new EditableObject[]{ch}));
				}
			}
		}
		return eWord;
	}

	/**
	 * Returns null for a null object, an unsupported placeholder type or a missing cell state. Otherwise
	 * it returns a vector, possibly empty. A grouped state is checked first, before any sheet.
	 */
	public static Vector<EditableObject> collectChildLeaves(EditableObject ch) {
		CellState lw;
		Vector<EditableObject> va;
		int i;
		if (ch == null) {
			return null;
		}
		if (!ColorHelper.isSupportedType(ch.getPlaceholderType())) {
			return null;
		}
		lw = ch.getCellState();
		if (lw == null) {
			return null;
		}
		va = new Vector<>();
		// A grouped state gives every collectable object of each of its sub-item states; a state
		// with neither group nor page setup gives an empty vector.
		if (lw.isGrouped()) {
			CellState[] lwsGroups = lw.getSubItems(false); // choice: the grouped page's child states are its sub-items
			if (lwsGroups != null) {
				int len = lwsGroups.length;
				for (int i2 = 0; i2 < len; i2++) {
					int count = lwsGroups[i2].getCount();
					for (i = 0; i < count; i++) {
						EditableObject chd = lwsGroups[i2].getObjectAt(i);
						if (chd.isCollectable()) {
							va.add(chd);
						}
					}
				}
			}
		} else if (lw.getPageSetup() != null) { // choice: the page's "sheet" is the presentation it belongs to (getPageSetup), whose slides are walked below
			PresentationModel sh = lw.getPageSetup();
			// getPage is taken as the slide count, and a slide index with no state is skipped.
			int count2 = sh.getPage();
			int i3 = 0;
			while (true) {
				if (i3 >= count2) {
					break;
				}
				CellState lw2 = sh.getSlide(i3);
				if (lw2 != null) {
					int count3 = lw2.getCount();
					for (int i4 = 0; i4 < count3; i4++) {
						EditableObject chd2 = lw2.getObjectAt(i4);
						// Only objects of placeholder type 11 or 12 (notes slide image, notes body) are taken from each page.
						if (chd2.getPlaceholderType() == 11 || chd2.getPlaceholderType() == 12) {
							va.add(chd2);
						}
					}
				}
				i3++;
			}
		}
		return va;
	}

	public static void createTextObject(EditableObject so, Sheet sh) {
		// The text object is built by reflection from the shape's document and the component of
		// the sheet's current view, then stored on the shape before it is added to its cell state
		// and attached.
		TextEditor nto = (TextEditor) ReflectionHelper.createInstanceWithArgs("app.wp.control.TextObject",
				new Object[]{so.getDocument(), sh.getCurrentSelection().getView().getComponent()});
		so.setTextObject((app.wp.control.TextObject) nto);
		if (so.getCellState() != null) {
			so.getCellState().addObject(so);
		}
		LayoutHelper.attachTextObject(so, nto);
		Document2 document = nto.getEWord().getDocument();
		SimpleAttributeSet attributeSet = new SimpleAttributeSet();
		// sh must be a PresentationModel, or the cast throws; the style looked up is named
		// "SHAPE1".
		int styleIndex = ((PresentationModel) sh).getPStyleInstance().getStyleIndex("SHAPE" + String.valueOf(1), null);
		document.getAttributeStyleManager().setBasedStyle(attributeSet, styleIndex);
		// A length of 1 from the range start styles the paragraph holding that offset.
		document.setParagraphAttributes(nto.getRange().getStartOffset(document), 1L, attributeSet);
	}

	// Widens the selection so that presentation fields at either end are selected whole.
	public static void selectRange(STWord eWord, long j1, long j2) {
		if (!(ContentTypeUtil.isSupported(eWord.getComponentType()))) {
			return;
		}
		// bool records whether either end was widened, since the caret and highlight are changed
		// only then.
		boolean bool = false;
		long start = Math.min(j1, j2);
		long end = Math.max(j1, j2);
		Document2 document = eWord.getDocument();
		STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
		// Field types 1 to 4 count as fields: for a field at 10..15 and a selection 12..20, start
		// moves back to 10.
		if (attributeStyleManager.getPGFieldType(document.getLeaf(start).getAttributes()) > 0 && attributeStyleManager
				.getPGFieldType(document.getLeaf(start).getAttributes()) <= 4) {
			start = Math.min(start, document.getLeafStartOffset(start));
			// start only moves back, so this holds only for an empty selection already at the leaf
			// start, leaving nothing to select.
			if (end == start) {
				return;
			}
			bool = true;
		}
		// The end side is judged by the last character inside the selection: for end 20 the leaf
		// at 19 is read, or end itself when the selection is empty.
		long lastOffset = end > start ? end - 1 : end;
		Paragraph paragraph = document.getLeaf(lastOffset);
		if (paragraph == null) {
			return;
		}
		if (attributeStyleManager.getPGFieldType(paragraph.getAttributes()) > 0 && attributeStyleManager
				.getPGFieldType(paragraph.getAttributes()) <= 4) {
			end = Math.max(end, document.getLeafEndOffset(lastOffset));
			bool = true;
		}
		if (bool) {
			EditorControl caret = eWord.getCaret();
			// The first call gets the widened end on j1's side and the second the one on j2's
			// side, so the selection keeps the direction it was given.
			if (j1 < j2) {
				caret.setDot(start);
				caret.setDotAllowEnd(end);
			} else {
				caret.setDot(end);
				caret.setDotAllowEnd(start);
			}
			eWord.getHighlighter().updateRange(true, start, end, false, false); // choice: selecting a range on the highlighter is its updateRange (highlights start..end)
		}
	}

	/**
	 * Objects of type 21 or 27 are replaced by their children, and by nothing when they have none;
	 * all others are kept. The flat list then goes through ShapeUtils.expandGroups. The array and
	 * each element must be non-null.
	 */
	public static EditableObject[] expandCompositeObjects(EditableObject[] objects) {
		ArrayList arrayList = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].getType() == 21 || objects[i].getType() == 27) {
				EditableObject[] children = objects[i].getChildren();
				if (children != null) {
					for (int i2 = 0; i2 < children.length; i2++) {
						arrayList.add(children[i2]);
					}
				}
			} else {
				arrayList.add(objects[i]);
			}
		}
		return ShapeUtils.expandGroups((EditableObject[]) arrayList.toArray(new EditableObject[0]));
	}
}
