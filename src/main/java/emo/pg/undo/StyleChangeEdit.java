/*
 * Undo step that exchanges the attribute arrays at one PStyle slot, or at nine consecutive slots,
 * with stored arrays. It then refreshes the presentation's lists and dependent objects. redo and
 * undo both call applyStyles, which swaps the stored and current arrays, so each call reverses the
 * previous one. refreshListState is public and static and does the refresh: it updates the list
 * handler's sequence and fires a view change over the whole document. It also refreshes objects
 * that report needsRefresh and may refresh one master placeholder.
 */
package emo.pg.undo;

import emo.commonkit.font.FontCache;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.ptext.PStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;

public final class StyleChangeEdit extends PasteResult{
	private PStyle style;
	private int index;
	private short[] attrs;
	private short[][] levelAttrs;

	public StyleChangeEdit(PStyle style, int offset, short[] attr) {
		this.style = style;
		index = offset;
		attrs = attr;
	}

	public StyleChangeEdit(PStyle style, int offset, short[][] rules) {
		this.style = style;
		index = offset;
		levelAttrs = rules;

	}

	/**
	 * Swap rule: after a call, the field holds the arrays that were replaced, ready for the next
	 * call. The nine-slot form covers index through index+8 and reads levelAttrs[0..8].
	 */
	private void applyStyles() {
		if (levelAttrs != null) {
			for (int i = 0; i < 9; i++) {
				short[] tmp = style.getStyle(index + i);
				style.setStyle(index + i, levelAttrs[i]);
				levelAttrs[i] = tmp;
			}
		} else {
			short[] tmp = style.getStyle(index);
			style.setStyle(index, attrs);
			attrs = tmp;
		}
		PresentationModel doc = style.getPresentation();
		FontCache.resetLatinCache((STAttrStyleManager) null);
		refreshListState(doc,index);
		
		
	}
	
	
	
	public static void refreshListState(PresentationModel doc, int index){
		// Any exception, including a failed cast of the document or the list handler, ends the
		// refresh without reaching the caller.
		try {

			WPDocument swd = (WPDocument) doc.getDocument2();
			long end = swd.getLength(0L);
			// The change event spans the whole document, from offset 0 to its length.
			ChangeEvent change = new ChangeEvent(swd, 0L, end, 8, 0);
			PListHandler listHandler = (PListHandler) swd.getHandler(5);
			int i = 0;
			MasterPage master = null;
			listHandler.updateBNSequence(null, false, new long[] { 0L }, false);
			ContentTypeUtil.getManager().fireViewChangedUpdate(doc.clearElements().getOutlinePane(), swd, change);
			DoorsRecord record = doc.getModel();
			int count = record.rowLength(49);
			// Null entries in row 49 are skipped, and only objects that report needsRefresh are
			// refreshed.
			for (int j = 0; j < count; j++) {
				Object o = record.getObject(49, j);
				if (o != null && ((EditableObject) o).needsRefresh()) {
					((EditableObject) o).refresh();
				}
			}
			// only indices in the second half of an 18-entry block refresh a master placeholder
			if (index % 18 < 9) {
				return;
			}
			// Takes the first master where index minus its placeholder index is below 18 and that
			// has its own styles; with no match nothing more is refreshed.
			for (; i < doc.getSlideIdCount(); i++) {
				MasterPage page = doc.getMasterAt(i);
				if (index - page.getPlaceholderIndex() < 18 && page.hasOwnStyles()) { // choice: the style offset is the master's style base
					master = doc.getMasterAt(i);
					break;
				}
			}
			if (master == null) {
				return;
			}
			EditableObject holder;
			// Example: index 27 gives 27 % 18 = 9 and refreshes placeholder 3; index 30 gives 12
			// and refreshes placeholder 10; index 20 gives 2 and has already returned.
			if (index % 18 == 9) {
				holder = master.getPlaceholder(3);
				if (holder == null) {
					return;
				}
			} else {
				holder = master.getPlaceholder(10);
				if (holder == null) {
					return;
				}
			}
			holder.refresh();
		} catch (Exception e) {
		}

	}

	@Override
	public void clear() {
		this.style = null;
		this.attrs = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		applyStyles();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		applyStyles();
		return true;
	}

}
