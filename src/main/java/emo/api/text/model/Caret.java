package emo.api.text.model;

import emo.doc.model.Paragraph;

/**
 * The director of one area of a text document (the main text, the headers and footers, the foot
 * and end notes): the top elements of the area, found by offset or by index, and the updates of
 * the area when a range of the document is removed or cleared. A document hands out one per area
 * (see Document2.getAreaDirector).
 */
public interface Caret extends emo.doc.model.Caret {

	/** The area loses the range from start to end (the range is removed from the document). */
	void adjustRange(long start, long end);

	/** The number of top elements of the area. */
	int getChildCount();

	/** The top element at that index, or null. */
	Paragraph getChildAt(int index);

	/** The top element that holds the offset, or null. */
	Paragraph getElementByOffset(long offset);

	/** The top elements from start on, up to end. */
	Paragraph[] getElementsInRange(long start, long end);

	/** The index of the top element that holds the offset. */
	int getIndexOfOffset(long offset);

	/** The elements of the area in the range lose their content (the range is cleared). */
	void resetRange(long start, long length);

	// the names the documents and helpers call them by

	default Paragraph getElement(long offset) {
		return getElementByOffset(offset);
	}

	default Paragraph elementAt(long offset) {
		return getElementByOffset(offset);
	}

	default Paragraph getElementAt(long offset) {
		return getElementByOffset(offset);
	}

	default int getCount() {
		return getChildCount();
	}

	default int count() {
		return getChildCount();
	}

	default Paragraph getElementAt(int index) {
		return getChildAt(index);
	}

	default Paragraph elementByIndex(int index) {
		return getChildAt(index);
	}

	default int getIndex(long offset) {
		return getIndexOfOffset(offset);
	}

	default int indexOf(long offset) {
		return getIndexOfOffset(offset);
	}

	default Paragraph[] getElements(long start, long end) {
		return getElementsInRange(start, end);
	}

	default Paragraph[] elementsIn(long start, long end) {
		return getElementsInRange(start, end);
	}

	default void removeRange(long start, long end) {
		adjustRange(start, end);
	}

	default void clearRange(long start, long length) {
		resetRange(start, length);
	}

	// the names of the document model's director interface (emo.doc.model.Caret)

	@Override
	default int getIndexOf(long offset) {
		return getIndexOfOffset(offset);
	}

	@Override
	default Paragraph getParagraph(int index) {
		return getChildAt(index);
	}

	@Override
	default Paragraph getParagraphAt(long offset) {
		return getElementByOffset(offset);
	}

	@Override
	default Paragraph[] getParagraphs(long start, long end) {
		return getElementsInRange(start, end);
	}

	@Override
	default void replaceRange(long start, long length) {
		resetRange(start, length);
	}

	// the names the header and footer directors implement them under

	default Paragraph getElementByIndex(int index) {
		return getChildAt(index);
	}

	default int getSectionIndexAt(long offset) {
		return getIndexOfOffset(offset);
	}

	default void collapseRange(long start, long length) {
		resetRange(start, length);
	}

	default void deleteRange(long start, long end) {
		adjustRange(start, end);
	}

	// the names the note directors implement them under

	default Paragraph getLeaf(long offset) {
		return getElementByOffset(offset);
	}

	default int getRowIndex(long offset) {
		return getIndexOfOffset(offset);
	}

	default int getRowCount() {
		return getChildCount();
	}

	default void removeNotes(long start, long end) {
		adjustRange(start, end);
	}

	default void clearNoteRange(long start, long length) {
		resetRange(start, length);
	}
}
