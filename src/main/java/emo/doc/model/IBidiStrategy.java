package emo.doc.model;

/**
 * All three drawing methods share the same (doc, start, end, smFirst) signature, so callers can
 * switch between them without reshaping arguments.
 */
public interface IBidiStrategy {
	
	public Paragraph getRun(Document2 doc, long offset);
	
	public void paintRun(Document2 doc, long start, long end, boolean smFirst);

	public void fillRun(Document2 doc, long start, long end, boolean smFirst);

	public void drawRun(Document2 doc, long start, long end, boolean smFirst);


	// ---- Change notifications: the cached bidi levels of start..start+length are out of date.

	public void onTextChanged(Document2 doc, long start, long end, boolean modified);

	public void onStructureChanged(Document2 doc, long start, long end, boolean layoutModified);

	public void onAttributesChanged(Document2 doc, long start, long end, boolean modified);

	/** length characters were inserted at start. */
	default void onInsert(Document2 doc, long start, long length, boolean modified) {
		onTextChanged(doc, start, start + length, modified);
	}

	/** length characters were inserted at start. */
	default void insertRange(Document2 doc, long start, long length, boolean modified) {
		onTextChanged(doc, start, start + length, modified);
	}

	/** length characters were inserted at start. */
	default void insertUpdate(Document2 doc, long start, long length, boolean modified) {
		onTextChanged(doc, start, start + length, modified);
	}

	/** length characters were inserted at start. */
	default void textInserted(Document2 doc, long start, long length, boolean modified) {
		onTextChanged(doc, start, start + length, modified);
	}

	/** length characters were removed at start. */
	default void onRemove(Document2 doc, long start, long length, boolean modified) {
		onStructureChanged(doc, start, start + length, modified);
	}

	/** length characters were removed at start. */
	default void removeRange(Document2 doc, long start, long length, boolean modified) {
		onStructureChanged(doc, start, start + length, modified);
	}

	/** length characters were removed at start. */
	default void afterRemove(Document2 doc, long start, long length, boolean modified) {
		onStructureChanged(doc, start, start + length, modified);
	}

	/** length characters were removed at start. */
	default void handleRemove(Document2 doc, long start, long length, boolean modified) {
		onStructureChanged(doc, start, start + length, modified);
	}

	/** length characters were removed at start. */
	default void textRemoved(Document2 doc, long start, long length, boolean modified) {
		onStructureChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void onChange(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void updateRange(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void update(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void updateBidi(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void applyBidi(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void apply(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void refreshBidi(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void resolveBidi(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void applyBidiLevels(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** The attributes (direction) of start..start+length changed. */
	default void applyOffsetChange(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}

	/** A paragraph's attributes changed at start. */
	default void afterParagraphChange(Document2 doc, long start, long length, boolean modified) {
		onAttributesChanged(doc, start, start + length, modified);
	}
}
