/*
 * Routes document edits between a WPDocument and child DocumentListeners, each registered under a
 * byte kind. Listener callbacks are first offered to kind 1 children, and the document applies the
 * edit only when none of them sets its interrupted flag. The apply methods always apply the edit,
 * notifying kind 16 children before it and kind 18 children after it. The children list, the kinds
 * array and count run in parallel, ordered by ascending kind, and only addChild and removeChild
 * change them. A shared pending list is emptied before and after each text insertion or removal
 * callback.
 */
package emo.wp.model;

import java.util.ArrayList;
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentListener;
import emo.system.link.ClipItem;

public class CompositeNode implements DocumentListener {
	// kinds[i] is the kind of children.get(i); both are kept sorted by kind
	private byte[] kinds;
	/**
	 * Null until the first addChild; the entry at index i always matches kinds[i].
	 */
	private ArrayList<DocumentListener> children;
	/**
	 * Number of children; addChild and removeChild keep it equal to children.size() and
	 * kinds.length, and every dispatch loop bounds its scan by it.
	 */
	private transient int count;
	
	/**
	 * Handed out by reference through getPending; insertString and remove empty it before
	 * notifying children and again after the edit.
	 */
	private ArrayList pending = new ArrayList();
	private WPDocument document;
	
	/**
	 * children and kinds stay null until the first addChild, and the dispatch methods treat null
	 * kinds as having no children.
	 */
	public CompositeNode(WPDocument document) {
		this.document = document;
	}
	
	/**
	 * Builds a copy of kinds one shorter without the entry at index; it reads count before the
	 * caller decrements it. For count 3 and kinds {1, 16, 18}, removeAt(1) copies {1}, then moves
	 * kinds[2] into slot 1, giving {1, 18}.
	 */
	private void removeAt(int index) {
		byte[] bs = new byte[count - 1];
		if (index > 0) {
			System.arraycopy(kinds, 0, bs, 0, index);
		}
		int next = index + 1;
		if (next < count) {
			System.arraycopy(kinds, next, bs, index, count - index - 1);
		}
		kinds = bs;
	}
	
	/**
	 * Builds a copy of kinds one longer with kind stored at index, shifting the tail right; count
	 * must not yet be incremented. For count 2 and kinds {1, 18}, insertKind(1, 16) copies {1},
	 * moves 18 to slot 2 and stores 16 in slot 1, giving {1, 16, 18}.
	 */
	private void insertKind(int index, byte kind) {
		int newLength = count + 1;
		byte[] bs = new byte[newLength];
		// With count 0 the old array is empty, so nothing is copied and the new array holds only
		// kind.
		if (newLength > 1) {
			if (index > 0) {
				System.arraycopy(kinds, 0, bs, 0, index);
			}
			if (index < count) {
				System.arraycopy(kinds, index, bs, index + 1, count - index);
			}
		}
		kinds = bs;
		bs[index] = kind;
	}
	
	// Each dispatch method notifies the children of the given kind in order and
	// returns true as soon as one of them marks itself interrupted.
	private boolean dispatchParagraphAttributes(byte kind, long position, int length, int param, AttributeSet2 attr) {
		// kinds is sorted ascending, so a first entry above kind means no child of that kind
		// exists. The next loop skips lower kinds: with kinds {1, 16, 18} and kind 16 it stops at
		// index 1, notifies that child, and ends when it reaches the 18.
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			// The flag is cleared before each call, so a value left over from an earlier event
			// cannot stop this dispatch. A child that sets it during the call stops the
			// notification of later children of the same kind.
			child.setInterrupted(false);
			child.setParagraphAttributes(position, length, param, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchRemove(byte kind, long position, long length) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.remove(position, length);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchParagraphStyle(byte kind, long position, long length, int param) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.setParagraphStyle(position, length, param);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchLeafAttributes(byte kind, long position, long length, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.setLeafAttributes(position, length, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertShapeLeaf(byte kind, long position, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.insertShapeLeaf(position, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertBreak(byte kind, long position, AttributeSet2 attr, int param, int length) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.insertBreak(position, attr, param, length);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertNote(byte kind, long position, AttributeSet2 attr, int length, String str, int param) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.insertNote(position, attr, length, str, param);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchPaste(byte kind, long position, ClipItem clip) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.paste(position, clip);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertString(byte kind, long position, String str, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.insertString(position, str, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertStringAttributes(byte kind, long position, String str, AttributeSet2 attr1, AttributeSet2 attr2, int param) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			// Uses the five-argument overload; applyInsertStringAttributes does not call this
			// method, so only the insertString callback reaches it.
			child.insertString(position, str, attr1, attr2, param);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchInsertStrings(byte kind, long position, String[] strings, String str, AttributeSet2[] attrs) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			// Calls the array overload of insertString, passing strings, str and attrs through
			// unchanged.
			child.insertString(position, strings, str, attrs);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchDocAttributes(byte kind, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.setDocAttributes(attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchCopy(byte kind, long[] positions, ClipItem clip) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			// The same positions array and clip go to every child and then to buildClipboard, so
			// any change a child makes to either is seen by every later receiver.
			child.copy(positions, clip);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchRemoveShapeLeaf(byte kind, long start, long length) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.removeShapeLeaf(start, length);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchLeafStyle(byte kind, long position, long length, int param) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.setLeafStyle(position, length, param);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchParagraphAttributesRange(byte kind, long start, long end, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			// Calls the three-argument setParagraphAttributes, where start and end mark the range,
			// unlike dispatchParagraphAttributes, which passes a position, an int length and a
			// param.
			child.setParagraphAttributes(start, end, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	/**
	 * Called only at the start of the insertString and remove callbacks, so pending is empty while
	 * kind 1 children handle the event.
	 */
	private void clearPendingBefore() {
		pending.clear();
	}
	
	private boolean dispatchMoveShapeLeaf(byte kind, long position, long length) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.moveShapeLeaf(position, length);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchChangeCase(byte kind, long position, long length, int param) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.changeCase(position, length, param);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	private boolean dispatchSectionAttributes(byte kind, long position, long length, AttributeSet2 attr) {
		if (kinds == null || count == 0 || kinds[0] > kind) return false;
		DocumentListener child;
		int i = 0;
		while (i < count && kinds[i] < kind) i++;
		while (i < count && kinds[i] == kind) {
			child = children.get(i);
			child.setInterrupted(false);
			child.setSectionAttributes(position, length, attr);
			if (child.isInterrupted()) return true;
			i++;
		}
		return false;
	}
	
	/**
	 * Called at the end of the same callbacks, so entries added while the event is handled are
	 * gone once the call returns.
	 */
	private void clearPendingAfter() {
		pending.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so callers see and change the same entries; after dispose
	 * it returns null.
	 */
	public ArrayList getPending() {
		return pending;
	}

	/**
	 * Tells the views that [position, position + length) changed without an edit of the text (a
	 * field or segment refreshed its content): the document fires a change event (kind 4, as for
	 * a leaf attribute change) over the range, so the range is laid out and painted again.
	 */
	public void markRangeChanged(long position, long length) {
		// An empty or negative range fires no event.
		if (length <= 0L) {
			return;
		}
		// choice: the change is reported as kind 4 with no action flags
		document.fireChangedUpdate(new emo.simpletext.model.ChangeEvent(document, position, length, 4, 0));
	}
	
	// The apply* methods notify kind 16 children before and kind 18 children after the document change.
	public void applyParagraphAttributes(long position, int length, int i, AttributeSet2 attr) {
		// The boolean from the dispatch is ignored here. An interrupting kind 16 child only skips
		// the later kind 16 children; the document edit and the kind 18 notification still run.
		dispatchParagraphAttributes((byte) 16, position, length, i, attr);
		document.applyParagraphRangeByIndex(position, length, i, attr);
		dispatchParagraphAttributes((byte) 18, position, length, i, attr);
	}
	
	/**
	 * Kind 18 children are notified only after deleteRange has run, so they act on the document
	 * with the range already removed.
	 */
	public void applyRemove(long position, long length) {
		dispatchRemove((byte) 16, position, length);
		document.deleteRange(position, length);
		dispatchRemove((byte) 18, position, length);
	}
	
	public void applyParagraphStyle(long position, long length, int i) {
		dispatchParagraphStyle((byte) 16, position, length, i);
		document.applyParagraphStyles(position, length, i);
		dispatchParagraphStyle((byte) 18, position, length, i);
	}
	
	public void applyLeafAttributes(long position, long length, AttributeSet2 attr) {
		dispatchLeafAttributes((byte) 16, position, length, attr);
		document.applyRangeAttributesAuto(position, length, attr);
		dispatchLeafAttributes((byte) 18, position, length, attr);
	}
	
	public void applyInsertShapeLeaf(long position, AttributeSet2 attr) {
		dispatchInsertShapeLeaf((byte) 16, position, attr);
		document.insertSpecialChar(position, attr);
		dispatchInsertShapeLeaf((byte) 18, position, attr);
	}
	
	public void applyInsertBreak(long position, AttributeSet2 attr, int param, int length) {
		dispatchInsertBreak((byte) 16, position, attr, param, length);
		document.insertPlaceholderChar(position, attr, param, length);
		dispatchInsertBreak((byte) 18, position, attr, param, length);
	}
	
	public void applyInsertNote(long position, AttributeSet2 attr, int length, String str, int param) {
		dispatchInsertNote((byte) 16, position, attr, length, str, param);
		document.insertNoteContent(position, attr, length, str, param);
		dispatchInsertNote((byte) 18, position, attr, length, str, param);
	}
	
	public void applyPaste(long position, ClipItem clip) {
		dispatchPaste((byte) 16, position, clip);
		document.pasteLinkContent(position, clip);
		dispatchPaste((byte) 18, position, clip);
	}
	
	public void applyInsertString(long position, String str, AttributeSet2 attr) {
		dispatchInsertString((byte) 16, position, str, attr);
		document.insertTextPlain(position, str, attr);
		dispatchInsertString((byte) 18, position, str, attr);
	}
	
	public void applyInsertStringAttributes(long position, String str, AttributeSet2 attr1, AttributeSet2 attr2, int param) {
		// Children are notified through the three-argument insertString with attr1 only; attr2 and
		// param reach only the document's insertTextWithAttrs.
		dispatchInsertString((byte) 16, position, str, attr1);
		document.insertTextWithAttrs(position, str, attr1, attr2, param);
		dispatchInsertString((byte) 18, position, str, attr1);
	}
	
	public void applyInsertStrings(long position, String[] strings, String str, AttributeSet2[] attrs) {
		dispatchInsertStrings((byte) 16, position, strings, str, attrs);
		document.insertStringsAt(position, strings, str, attrs);
		dispatchInsertStrings((byte) 18, position, strings, str, attrs);
	}
	
	public void applyDocAttributes(AttributeSet2 attr) {
		dispatchDocAttributes((byte) 16, attr);
		document.applyDocAttributesChecked(attr);
		dispatchDocAttributes((byte) 18, attr);
	}
	
	// A child of kind 0 replaces an existing kind 0 child; others are inserted in kind order.
	public void addChild(DocumentListener child, byte b) {
		// The first registration creates the list and an empty kinds array, so insertKind has an
		// array to copy from.
		if (children == null) {
			children = new ArrayList<DocumentListener>();
			kinds = new byte[0];
		}
		// A kind 0 child takes the slot of the first kind 0 entry found, leaving kinds and count
		// unchanged. If no kind 0 entry exists, the child is inserted like any other kind.
		if (b == 0 && count > 0) {
			for (int i = 0; i < count; i++) {
				if (kinds[i] == b) {
					children.remove(i);
					children.add(i, child);
					return;
				}
			}
		}
		// Inserting before the first entry whose kind is at least b puts a new child ahead of
		// older children of the same kind, so it is notified first. Example: kinds {1, 18} with b
		// = 16 stops at index 1, giving {1, 16, 18}.
		for (int i = 0; i < count; i++) {
			if (kinds[i] >= b) {
				children.add(i, child);
				insertKind(i, b);
				count++;
				return;
			}
		}
		// Reached when the list is empty or every existing kind is smaller than b, so the child is
		// appended at the end.
		children.add(count, child);
		insertKind(count, b);
		count++;
	}
	
	public void applyCopy(long[] positions, ClipItem clip) {
		dispatchCopy((byte) 16, positions, clip);
		document.buildClipboard(positions, clip);
		dispatchCopy((byte) 18, positions, clip);
	}
	
	/**
	 * Afterwards document, kinds and pending are null and children is empty. Dispatch then finds
	 * no children, and any edit that reaches the document field throws NullPointerException.
	 */
	public void dispose() {
		document = null;
		if (kinds != null) {
			kinds = null;
			pending.clear();
		}
		pending = null;
		if (children != null) {
			children.clear();
			kinds = null;
		}
	}
	
	public void applyRemoveShapeLeaf(long start, long length) {
		dispatchRemoveShapeLeaf((byte) 16, start, length);
		document.removeShapeRange(start, length);
		dispatchRemoveShapeLeaf((byte) 18, start, length);
	}
	
	public void applyLeafStyle(long position, long length, int param) {
		dispatchLeafStyle((byte) 16, position, length, param);
		document.applyStyleRange(position, length, param);
		dispatchLeafStyle((byte) 18, position, length, param);
	}
	
	public void applyParagraphAttributesRange(long start, long end, AttributeSet2 attr) {
		dispatchParagraphAttributesRange((byte) 16, start, end, attr);
		document.applyParagraphAttributesAuto(start, end, attr);
		dispatchParagraphAttributesRange((byte) 18, start, end, attr);
	}
	
	/**
	 * An entry is removed only when both the reference and its kind match, and only the first such
	 * entry. A listener registered under two kinds keeps its other entry.
	 */
	public void removeChild(DocumentListener child, byte b) {
		if (children == null || children.isEmpty()) return;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			if (children.get(i) == child && kinds[i] == b) {
				children.remove(i);
				// removeAt reads the old count, so it must run before count is decremented.
				removeAt(i);
				count--;
				return;
			}
		}
	}
	
	public void applyMoveShapeLeaf(long start, long length) {
		dispatchMoveShapeLeaf((byte) 16, start, length);
		document.updateAutoshapeLeaf(start, length);
		dispatchMoveShapeLeaf((byte) 18, start, length);
	}
	
	/**
	 * start and end are passed on unchanged, both to the children's changeCase as position and
	 * length and to applyKindRange.
	 */
	public void applyChangeCase(long start, long end, int type) {
		dispatchChangeCase((byte) 16, start, end, type);
		document.applyKindRange(start, end, type);
		dispatchChangeCase((byte) 18, start, end, type);
	}
	
	public void applySectionAttributes(long position, long length, AttributeSet2 attr) {
		dispatchSectionAttributes((byte) 16, position, length, attr);
		document.setRangeAttrsDefault(position, length, attr);
		dispatchSectionAttributes((byte) 18, position, length, attr);
	}
	
	// Listener callbacks: kind 1 children may intercept; otherwise the document handles the change.
	@Override
	public void changeCase(long start, long end, int type) {
		// The dispatch result picks the path: true means a kind 1 child interrupted, and the
		// document's applyKindRange is skipped.
		if (!dispatchChangeCase((byte) 1, start, end, type)) 
			document.applyKindRange(start, end, type);
	}

	@Override
	public void copy(long[] positions, ClipItem clip) {
		if (!dispatchCopy((byte) 1, positions, clip)) 
			document.buildClipboard(positions, clip);
	}

	@Override
	public void insertBreak(long position, AttributeSet2 attr, int param, int length) {
		if (!dispatchInsertBreak((byte) 1, position, attr, param, length)) 
			document.insertPlaceholderChar(position, attr, param, length);
	}

	@Override
	public void insertNote(long position, AttributeSet2 attr, int length, String str, int param) {
		if (!dispatchInsertNote((byte) 1, position, attr, length, str, param)) 
			document.insertNoteContent(position, attr, length, str, param);
	}

	@Override
	public void insertShapeLeaf(long position, AttributeSet2 attr) {
		if (!dispatchInsertShapeLeaf((byte) 1, position, attr)) 
			document.insertSpecialChar(position, attr);
	}

	@Override
	public long insertString(long position, String str, AttributeSet2 attr) {
		// pending is emptied before kind 1 children run and again once the insertion is done,
		// whichever path handled it.
		clearPendingBefore();
		if (!dispatchInsertString((byte) 1, position, str, attr)) document.insertTextPlain(position, str, attr);
		clearPendingAfter();
		// Returns the given position unchanged, whether a child or the document handled the
		// insertion.
		return position;
	}

	@Override
	public void insertString(long position, String str, AttributeSet2 attr1, AttributeSet2 attr2, int param) {
		clearPendingBefore();
		if (!dispatchInsertStringAttributes((byte) 1, position, str, attr1, attr2, param)) 
			document.insertTextWithAttrs(position, str, attr1, attr2, param);
		clearPendingAfter();
	}

	@Override
	public void insertString(long position, String[] strings, String str, AttributeSet2[] attrs) {
		clearPendingBefore();
		if (!dispatchInsertStrings((byte) 1, position, strings, str, attrs)) 
			document.insertStringsAt(position, strings, str, attrs);
		clearPendingAfter();
	}

	@Override
	public boolean isInterrupted() {
		// Always false, and setInterrupted ignores its argument. A CompositeNode registered as a
		// child of another therefore never stops that parent's dispatch loop.
		return false;
	}

	@Override
	public void moveShapeLeaf(long position, long length) {
		if (!dispatchMoveShapeLeaf((byte) 1, position, length)) 
			document.updateAutoshapeLeaf(position, length);
	}

	@Override
	public void paste(long position, ClipItem clip) {
		if (!dispatchPaste((byte) 1, position, clip)) 
			document.pasteLinkContent(position, clip);
	}

	@Override
	public void remove(long position, long length) {
		// pending is handled as in insertString: empty on entry and on exit.
		clearPendingBefore();
		if (!dispatchRemove((byte) 1, position, length)) 
			document.deleteRange(position, length);
		clearPendingAfter();
	}

	@Override
	public void removeShapeLeaf(long position, long length) {
		if (!dispatchRemoveShapeLeaf((byte) 1, position, length)) 
			document.removeShapeRange(position, length);
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr) {
		if (!dispatchDocAttributes((byte) 1, attr)) document.applyDocAttributesChecked(attr);
	}

	@Override
	public void setInterrupted(boolean interrupted) {}

	@Override
	public void setLeafAttributes(long position, long length, AttributeSet2 attr) {
		if (!dispatchLeafAttributes((byte) 1, position, length, attr)) 
			document.applyRangeAttributesAuto(position, length, attr);
	}

	@Override
	public void setLeafStyle(long position, long length, int param) {
		if (!dispatchLeafStyle((byte) 1, position, length, param)) 
			document.applyStyleRange(position, length, param);
	}

	@Override
	public void setParagraphAttributes(long position, int length, int param, AttributeSet2 attr) {
		if (!dispatchParagraphAttributes((byte) 1, position, length, param, attr)) 
			document.applyParagraphRangeByIndex(position, length, param, attr);
	}

	@Override
	public void setParagraphAttributes(long start, long end, AttributeSet2 attr) {
		// When no kind 1 child interrupts, the document applies the range form
		// applyParagraphAttributesAuto rather than the index form used by the four-argument
		// overload.
		if (!dispatchParagraphAttributesRange((byte) 1, start, end, attr)) 
			document.applyParagraphAttributesAuto(start, end, attr);
	}

	@Override
	public void setParagraphStyle(long position, long length, int param) {
		if (!dispatchParagraphStyle((byte) 1, position, length, param)) 
			document.applyParagraphStyles(position, length, param);
	}

	/**
	 * 设置节的属性集。
	 */
	@Override
	public void setSectionAttributes(long start, long end, AttributeSet2 attr) {
		// start and end fill the position and length arguments of the children's
		// setSectionAttributes and of the document's setRangeAttrsDefault.
		if (!dispatchSectionAttributes((byte) 1, start, end, attr)) 
			document.setRangeAttrsDefault(start, end, attr);
	}

}
