package emo.wp.layout;

import emo.doc.model.Paragraph;

/**
 * One laid out line of a paragraph (view type 7). Besides its runs it keeps what justification
 * gave each character: the extra space, the compression of punctuation, the kashida length of
 * Arabic characters and the adjustment of the last character, all by the character's index in
 * the paragraph text; and the grid the line snaps to.
 */
public class LineView extends CompositeView {

	/** Whether the runs of the line draw their underlines (off while a field result is hidden). */
	public boolean underlineEnabled = true;

	private int justifyBase;
	private float[] extraSpaces;
	private float[] compressions;
	private float[] punctuationAdjusts;
	private int[] kashidas;
	private int endAdjustIndex = -1;
	private int endAdjust;
	private int gridType;
	private float gridPitch;
	private float extent;
	private boolean totalPagesDirty;
	private boolean pageNumberDirty;

	public LineView(Paragraph element) {
		super(element);
	}

	@Override
	public int getType() {
		return 7;
	}

	/** The alignment the line was laid out with (4 distributes the characters). */
	public int getAlignment() {
		return alignMode;
	}

	// ---- justification, by character index in the paragraph text

	/**
	 * Sets the justification of the characters from index base on: extra spaces, compressions,
	 * punctuation adjustments and kashida lengths (any array may be null).
	 */
	public void setJustification(int base, float[] spaces, float[] compress, float[] punctuation, int[] kashida) {
		justifyBase = base;
		extraSpaces = spaces;
		compressions = compress;
		punctuationAdjusts = punctuation;
		kashidas = kashida;
	}

	private static float at(float[] values, int i) {
		return values != null && i >= 0 && i < values.length ? values[i] : 0f;
	}

	public float getExtraSpace(int index) {
		return at(extraSpaces, index - justifyBase);
	}

	public float getCompression(int index, float base, Object style, Object font, Object metrics) {
		return base + at(compressions, index - justifyBase);
	}

	public float getPunctuationAdjust(int index, char ch, char next, Object style, Object font, boolean last) {
		return at(punctuationAdjusts, index - justifyBase);
	}

	public int getKashida(int index) {
		int i = index - justifyBase;
		return kashidas != null && i >= 0 && i < kashidas.length ? kashidas[i] : 0;
	}

	/** Sets how the character at index (the last of the line) is moved at the line end. */
	public void setEndAdjust(int index, int adjust) {
		endAdjustIndex = index;
		endAdjust = adjust;
	}

	public int getEndAdjust(int index) {
		return index == endAdjustIndex ? endAdjust : 0;
	}

	// ---- grid

	public void setGrid(int type, float pitch) {
		gridType = type;
		gridPitch = pitch;
	}

	/** The document grid the line snaps to: 0 none, 1 lines, 2 lines and characters. */
	public int getGridType() {
		return gridType;
	}

	public float getGridPitch() {
		return gridPitch;
	}

	// ---- extent

	/** The depth of the line below its baseline. */
	public float getExtent() {
		return extent;
	}

	public void setExtent(float extent) {
		this.extent = extent;
	}

	// ---- page number fields on the line

	public void markTotalPagesDirty(boolean dirty) {
		totalPagesDirty = dirty;
	}

	public void markPageNumberDirty(boolean dirty) {
		pageNumberDirty = dirty;
	}

	public boolean isTotalPagesDirty() {
		return totalPagesDirty;
	}

	public boolean isPageNumberDirty() {
		return pageNumberDirty;
	}

	@Override
	public void reset() {
		super.reset();
		extraSpaces = compressions = punctuationAdjusts = null;
		kashidas = null;
		endAdjustIndex = -1;
		endAdjust = 0;
		extent = 0f;
	}
}
