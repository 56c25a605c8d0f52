/*
 * Listens to edits on one document and reacts according to the type given at construction. Type 1
 * hides or shows the active slide when text is inserted or removed: it compares the document
 * length against 1 and records a StateUndoEdit first. Types 2 and 3 pass most edits to a
 * PModelUtil helper in doBody. In master sections, attribute changes are merged into each touched
 * paragraph's base style in the presentation's PStyle. Attribute arrays are triples: a kind short
 * followed by an int value stored across two shorts.
 */
package emo.pg.ptext;

import emo.commonkit.font.FontCache;
import app.doors.CellRangeUtils;
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentListener;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.StateUndoEdit;
import emo.pg.undo.StyleChangeEdit;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;

public final class PTextTracker implements DocumentListener {
	/**
	 * Document whose edits this listener handles; every document query and undo event goes through
	 * it.
	 */
	private Document2 doc;
	/**
	 * Selects the behaviour: 1 toggles slide visibility, 2 and 3 choose the doBody helper, and
	 * getOrder maps it to an order byte.
	 */
	private int type;
	
	public PTextTracker(final Document2 doc, final int type){
		this.doc = doc;
		this.type = type;
	}
	
	/**
	 * Returns old itself when attrs has no complete triple; otherwise it works on a copy, because
	 * setAttribute writes values into its array in place and the stored style array must stay
	 * unchanged until setStyle replaces it.
	 */
	private short[] mergAttr(short[] old, final short[] attrs){
		if(attrs == null || attrs.length < 3){
			return old;
		}
		final short[] temp = new short[old.length];
		System.arraycopy(old, 0, temp, 0, old.length);
		old = temp;
		for(int i = 0; i < attrs.length; i += 3){
			// The two value shorts of each triple are joined by CellRangeUtils.packRef into the
			// int that setAttribute stores.
			old = setAttribute(old, attrs[i], CellRangeUtils.packRef(attrs[i + 1], attrs[i + 2]));
		}
		return old;
	}
	
	/**
	 * 修改属性数组
	 */
	private short[] setAttribute(short[] old, final int kind, final int value){
		// A new kind is inserted before the first larger kind, which keeps the kinds ascending if
		// they already are. For example, kind 7 in [5,a,b,9,c,d] becomes [5,a,b,7,v,v,9,c,d], and
		// kind 12 is appended at the end.
		for(int i = 0; i < old.length; i += 3){
			if(old[i] == kind){
				// Integer.MIN_VALUE deletes the existing triple instead of storing a value.
				if(value == Integer.MIN_VALUE){
					short[] temp = new short[old.length - 3];
					System.arraycopy(old, 0, temp, 0, i);
					System.arraycopy(old, i + 3, temp, i, old.length - 3 - i);
					old = temp;
				}else{
					++i;
					CellRangeUtils.setInt(old, i, value);
				}
				return old;
			}else if(old[i] > kind){
				short[] result = new short[old.length + 3];
				System.arraycopy(old, 0, result, 0, i);
				result[i] = (short) kind;
				CellRangeUtils.setInt(result, i + 1, value);
				System.arraycopy(old, i, result, i + 3, old.length - i);
				return result;
			}
		}
		short[] result = new short[old.length + 3];
		System.arraycopy(old, 0, result, 0, old.length);
		result[old.length] = (short) kind;
		CellRangeUtils.setInt(result, old.length + 1, value);
		return result;
	}
	
	private boolean interupter;

	private void setState(final boolean visible, final long offset, final long length) {
		// Slide visibility is changed only while undo recording is on, so every change here has a
		// matching StateUndoEdit.
		if (!doc.getUndoFlag()) {
			return;
		}
		Slide slide = ((PresentationModel) ColorHelper.getModel(doc)).getActiveSlide2();
		long docLegth = doc.getLength(offset);
		if (visible) {
			if (docLegth == 1 && slide.isHidden2()) {
				doc.fireUndoableEditUpdate(
						new StateUndoEdit(slide, true, offset));
				slide.setHidden2(false);
			}
		} else {
			// For example, removing 4 from a length of 5 leaves 1, so a visible slide is hidden.
			if ((docLegth - length <= 1) && !slide.isHidden2()) {
				doc.fireUndoableEditUpdate(
						new StateUndoEdit(slide, false, offset + length));
				slide.setHidden2(true);
			}
		}
	}
	
	private void setStyleAttr(final long offset, final long length, final AttributeSet2 attr) {
		STAttrStyleManager attrManager = doc.getAttributeStyleManager();
		// Style merging applies only when the section at offset is a master section.
		if (!attrManager.isMaster(doc.getSection(offset).getAttributes())) {
			return;
		}
		short[] attrs = attr.getAttributes(doc);
		if(attrs == null || attrs.length < 3){
			return;
		}
		//删除不合并到样式的属性
		for(int i = attrs.length - 3; i >= 0; i -= 3){
			if(attrs[i] == -307){
				return;
			}
			if(attrs[i] == -276
					|| attrs[i] == 111 || attrs[i] == 110
					|| attrs[i] == -275
					|| attrs[i] == -274 || attrs[i] == -277
					|| attrs[i] == -9
					|| attrs[i] == -313
					|| attrs[i] == 152
					|| attrs[i] == -6
					|| attrs[i] == -282
					|| attrs[i] == -487
					|| attrs[i] == -488){
				// If removing this triple would leave no triple at all, nothing is merged.
				if(attrs.length < 6){
					return;
				}
				final short[] temp = new short[attrs.length - 3];
				System.arraycopy(attrs, 0, temp, 0, i);
				System.arraycopy(attrs, i + 3, temp, i, attrs.length - 3 - i);
				attrs = temp;
			}
		}
		PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
		PStyle style = model.getPStyleInstance();
		Paragraph p = null;
		int sid;
		// Visits each paragraph from offset up to offset + length and merges the attributes into
		// that paragraph's base style; styles that are not found are skipped.
		for (long end, ts = offset ; ts < (offset + length); ts = end + 1) {
			p = doc.getParagraph(ts);
			sid = attrManager.getBasedStyle(p.getAttributes());
			end = p.getEndOffset(doc);
			final short[] old = style.getStyle(sid);
			if (old != null) {
				// The old array is recorded before it is replaced, so undo can restore it.
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(
							new StyleChangeEdit(style, sid, old));
				}
				style.setStyle(sid, mergAttr(old, attrs));
			}
		}
		// After the styles change, the Latin font cache is reset and list state is refreshed for
		// the style of the paragraph at offset.
		FontCache.resetLatinCache((STAttrStyleManager) null);
		p = doc.getParagraph(offset);
		sid = attrManager.getBasedStyle(p);
		StyleChangeEdit.refreshListState(model, sid);
	}
	
	@Override
	public void changeCase(long start, long end, int attribute) {
		
	}

	@Override
	public void copy(long[] range, ClipItem copyItem) {
		
	}

	public void doBody(long offset) {
		if (type == 2) {
			PModelUtil.accessDoBody(doc, offset);
		} else if (type == 3) {
			PModelUtil.secedeDoBody(doc, offset);
		}
	}

	public byte getOrder() {
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 16;
		case 2:
			return 18;
		default:
			break;
		}
		return 0;
	}

	@Override
	public void insertBreak(long offset, AttributeSet2 a, int index, int keyCode) {
		if (type == 1) {
			setState(true, offset, 0);
		}
	}

	@Override
	public void insertNote(long offset, AttributeSet2 dset, int flag, String s, int keyCode) {
		
	}

	@Override
	public void insertShapeLeaf(long offset, AttributeSet2 attr) {
		
	}

	@Override
	public long insertString(long offset, String text, AttributeSet2 attr) {
		doBody(offset);
		if (type == 1) {
			setState(true, offset, 0);
		}
		return offset;
	}

	@Override
	public void insertString(long offset, String text, AttributeSet2 inputAttr, AttributeSet2 convertAttr, int keyCode) {
		insertString(offset, text, inputAttr);
	}

	@Override
	public void insertString(long offset, String[] langs, String text, AttributeSet2[] attrs) {
		// The attribute array is dropped; the delegate does not use its attribute argument.
		insertString(offset, text, null);
	}

	@Override
	public boolean isInterrupted() {
		return interupter;
	}

	@Override
	public void moveShapeLeaf(long pos, long toPos) {
		
	}

	@Override
	public void paste(long offset, ClipItem clipItem) {
		// Pasting shows the slide only when PModelUtil reports eword editing.
		if (type == 1 && PModelUtil.isEditingEword(doc)){
			setState(true, offset, 0);
		}
		doBody(offset);
	}

	@Override
	public void remove(long offset, long count) {
		if (type == 1) {
			// Only removal can hide the slide; the count is needed to compute the remaining
			// length.
			setState(false, offset, count);
		}
	}

	public void removeShapeLeaf(long pos) {
		
	}

	@Override
	public void removeShapeLeaf(long offset, long length) {
		
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr) {
		
	}

	@Override
	public void setInterrupted(boolean interupter) {
		this.interupter = interupter;
	}

	@Override
	public void setLeafAttributes(long offset, long length, AttributeSet2 attr) {
		doBody(offset);	
		setStyleAttr(offset, length, attr);
	}

	@Override
	public void setLeafStyle(long offset, long length, int sid) {
		doBody(offset);
	}

	@Override
	public void setParagraphAttributes(long offset, int length, int flag, AttributeSet2 attr) {
		
	}

	@Override
	public void setParagraphAttributes(long start, long end, AttributeSet2 attr) {
		doBody(start);
		// The end offset is passed where setStyleAttr expects a length.
		setStyleAttr(start, end, attr);
	}

	@Override
	public void setParagraphStyle(long start, long end, int sid) {
		doBody(start);
	}

	@Override
	public void setSectionAttributes(long start, long end, AttributeSet2 attr) {
		doBody(start);
	}
	
}
