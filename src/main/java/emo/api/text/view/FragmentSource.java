package emo.api.text.view;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;

/**
 * An ordered list of the views laid out for the parts (paragraphs, rows) of a document, found by
 * position, by offset or by element.
 */
public interface FragmentSource extends emo.i.i.layout.FragmentSource {

	LayoutView getAt(int index);

	LayoutView getViewForOffset(long offset, Document2 doc);

	LayoutView getViewForElement(Paragraph element, Document2 doc);

	void removeRange(int index, int count);

	void insertAll(int index, LayoutView[] views);

	void putView(Paragraph element, LayoutView view, Document2 doc);

	void append(LayoutView view);

	void removeElement(Paragraph element, Document2 doc);

	void dispose();

	int findIndex(long offset, Document2 doc);

	int size();

	void clear();

	// The same members under the names that the table rows (RowList) give them.

	default LayoutView getRow(int index) {
		return getAt(index);
	}

	default LayoutView findRowAt(long offset, Document2 doc) {
		return getViewForOffset(offset, doc);
	}

	default LayoutView locate(Paragraph element, Document2 doc) {
		return getViewForElement(element, doc);
	}

	default void removeRows(int index, int count) {
		removeRange(index, count);
	}

	default void insertRows(int index, LayoutView[] views) {
		insertAll(index, views);
	}

	default void onRowChanged(Paragraph element, LayoutView view, Document2 doc) {
		putView(element, view, doc);
	}

	default void appendRow(LayoutView view) {
		append(view);
	}

	default void onLocate(Paragraph element, Document2 doc) {
		removeElement(element, doc);
	}

	default int indexOfRow(long offset, Document2 doc) {
		return findIndex(offset, doc);
	}

	default void release() {
		dispose();
	}

	// Forms that the layout code calls.

	default int getViewCount() {
		return size();
	}

	default LayoutView getView(int index) {
		return getAt(index);
	}

	default LayoutView getFragment(int index) {
		return getAt(index);
	}

	default int findIndexByOffset(long offset, Document2 doc) {
		return findIndex(offset, doc);
	}

	/** Same as getAt. */
	default LayoutView get(int index) {
		return getAt(index);
	}

	/** Same as append. */
	default void add(LayoutView view) {
		append(view);
	}

	/** Same as insertAll. */
	default void insert(int index, LayoutView[] views) {
		insertAll(index, views);
	}

	/** Same as getViewForOffset. */
	default LayoutView getView(long offset, Document2 doc) {
		return getViewForOffset(offset, doc);
	}
	// The same members under the names of emo.i.i.layout.FragmentSource, which the page layout
	// code types its sources with; this interface is their home.
	default int getChildIndex(long startoffset, Document2 doc) {
		return findIndex(startoffset, doc);
	}

	default int getChildTotal() {
		return size();
	}

	default void setRange(int range, int endPos) {
		removeRange(range, endPos);
	}

	default void setChildren(int index, LayoutView[] frs) {
		insertAll(index, frs);
	}

	default void addChildElement(Paragraph elem, LayoutView child, Document2 doc) {
		putView(elem, child, doc);
	}

	default LayoutView getChildAt(int index) {
		return getAt(index);
	}

	default void addChild(LayoutView child) {
		append(child);
	}

	default void removeChildElement(Paragraph elem, Document2 doc) {
		removeElement(elem, doc);
	}

	default void clearChildren() {
		clear();
	}

	default LayoutView getChildByElement(Paragraph elem, Document2 doc) {
		return getViewForElement(elem, doc);
	}

	default LayoutView getChildByOffset(long offset, Document2 doc) {
		return getViewForOffset(offset, doc);
	}

	default void releaseChildren() {
		dispose();
	}
}
