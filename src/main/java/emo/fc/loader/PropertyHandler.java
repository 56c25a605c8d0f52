package emo.fc.loader;

import emo.fc.d.charfmt.CellFormat;
import emo.style.IntArrayList;

import java.util.ArrayList;

/**
 * Base of the RTF destination handlers: the reader hands each control word, each numeric
 * control word and each run of text of the current group to the handler on top of its stack.
 * Keeps the row definition read so far (one cell format and one right edge per \cellx) and
 * the font flags that the text writer reads.
 */
public abstract class PropertyHandler {

	/** The reader that owns this handler. */
	protected RtfReader reader;
	// choice: the document-building state is the reader itself (its subclasses reach both names).
	protected RtfReader context;

	/** Cell formats of the row being defined, one per \cellx. */
	protected ArrayList<CellFormat> entries = new ArrayList<CellFormat>();
	/** Right edges (twips) of the cells of the row being defined, one per \cellx. */
	protected IntArrayList spacingList = new IntArrayList();
	/** Format of the cell being defined, closed by the next \cellx. */
	protected CellFormat currentCell = new CellFormat();

	/** The last direction keyword (\rtlch or \ltrch), 0 when none. */
	protected int fontKind;
	/** True once \fs set the font size of the current run. */
	protected boolean fontSizeSet;
	/** True once \afs set the complex-script font size of the current run. */
	protected boolean complexSizeSet;

	public PropertyHandler(RtfReader reader) {
		this.reader = reader;
		this.context = reader;
	}

	/** Called when the handler becomes the current destination. */
	public void onStart() {
		fontKind = 0;
		fontSizeSet = false;
		complexSizeSet = false;
	}

	/**
	 * A control word without parameter; returns true when it was handled.
	 */
	public boolean accept(int keyword) {
		if (keyword == 110635070) {	// \trowd: a new row definition
			entries.clear();
			spacingList.clear();
			currentCell = new CellFormat();
			return true;
		} else if (keyword == 106748362) {	// \plain
			fontKind = 0;
			fontSizeSet = false;
			complexSizeSet = false;
			return false;
		} else if (keyword == 108844111 || keyword == 103308751) {	// \rtlch, \ltrch
			fontKind = keyword;
			return false;
		}
		// choice: words this base does not know are left to the reader (not handled).
		return false;
	}

	/**
	 * A control word with a numeric parameter; returns true when it was handled.
	 */
	public boolean onAttribute(int keyword, int value) {
		if (keyword == 94544726) {	// \cellx: closes the cell definition at this right edge
			spacingList.add(value);
			entries.add(currentCell);
			currentCell = new CellFormat();
			return true;
		} else if (keyword == 3277) {	// \fs
			fontSizeSet = true;
		} else if (keyword == 96494) {	// \afs
			complexSizeSet = true;
		}
		// choice: the size itself is set by the reader; the handler only records that it was given.
		return false;
	}

	/** A run of text of the current group. */
	public abstract void writeText(String text);

	/** Called at the end of a group, to apply a pending name/value pair. */
	public void flushBuffer() {
	}

	/** Called when the destination's group closes, to build what it read. */
	public abstract void finishObject();

	/** Drops what the handler holds once it is done. */
	public void reset() {
		entries.clear();
		spacingList.clear();
	}
}
