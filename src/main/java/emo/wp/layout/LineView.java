package emo.wp.layout;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.ScaledFontMetrics;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.TextLayoutEngine;

/**
 * One laid out line of a paragraph (view type 7). Besides its runs it keeps what justification
 * gave each character: the extra space, the compression of punctuation, the kashida length of
 * Arabic characters and the adjustment of the last character, all by the character's index in
 * the paragraph text; and the grid the line snaps to.
 */
public class LineView extends CompositeView implements TextLayoutEngine {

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
	/** The tab stops of the paragraph (positions from the line start) and their styles. */
	private int tabCount;
	private float[] tabOffsets;
	private int[] tabStyles;
	private int[] tabPatterns;
	private boolean totalPagesDirty;
	private boolean pageNumberDirty;

	public LineView(Paragraph element) {
		super(element);
	}

	@Override
	public int getType() {
		return 7;
	}

	/** The line starts startIndex characters into its paragraph (set by the line layout). */
	@Override
	public long getStartOffset(Document2 doc) {
		return paragraph == null ? super.getStartOffset(doc) : paragraph.getStartOffset(doc) + startIndex;
	}

	/** The line ends endIndex characters into its paragraph; a line not laid out yet spans it whole. */
	@Override
	public long getEndOffset(Document2 doc) {
		return paragraph == null || endIndex <= startIndex ? super.getEndOffset(doc)
				: paragraph.getStartOffset(doc) + endIndex;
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
	public byte getGridType() {
		return (byte) gridType;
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

	// ---- the hooks the runs of the line ask (TextLayoutEngine)

	/** Takes the tab stops of the paragraph for the runs of the line. */
	public void setTabs(CharAttributes ca) {
		tabCount = ca == null ? 0 : ca.tabCount;
		tabOffsets = ca == null ? null : ca.tabOffsets;
		tabStyles = ca == null ? null : ca.tabStyles;
		tabPatterns = ca == null ? null : ca.tabPatterns;
	}

	@Override
	public int getBreakType() {
		return 0;
	}

	@Override
	public boolean isAtomic() {
		return false;
	}

	/**
	 * The alignment the line is laid out with (3 justified, 4 distributed), as the simple-text line
	 * gives it and the measuring code (TextLayoutUtil, ViewUtil) reads it.
	 */
	@Override
	public byte getTabAlign() {
		return alignMode;
	}

	/** The justification space given to the character at offset. */
	@Override
	public float getExtraWidth(long offset, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
		if (doc == null || paragraph == null) {
			return 0f;
		}
		return getExtraSpace((int) (offset - paragraph.getStartOffset(doc)));
	}

	@Override
	public float getCharSpacing(int index) {
		return getExtraSpace(index);
	}

	/** Justification never kerns pairs: the font's own kerning stands. */
	@Override
	public float getKerning(int index, char first, char second, CharStyle style, ScaledFontMetrics metrics, boolean enabled) {
		return 0f;
	}

	/**
	 * How the character at index is moved at the line end (0 not at all); the measuring code
	 * (TextLayoutUtil, ViewUtil, LayoutUtil) reads it for the last character, as the simple-text line
	 * gives it.
	 */
	@Override
	public int getTabStopCount(int index) {
		return getEndAdjust(index);
	}

	/**
	 * The packed justification of the character at index: the kashida count in the high byte and its
	 * place in the next (see getKashida), as the simple-text line gives it.
	 */
	@Override
	public int getTabStop(int index) {
		return getKashida(index);
	}

	/** The leading below the line: its depth below the baseline. */
	@Override
	public float getLeading() {
		return extent;
	}

	/** Pairs of punctuation are only compressed on lines that compress. */
	@Override
	public boolean shouldAdjustPair(char first, char second, int index, String text) {
		return compressed && getCompression(index, 0f, null, null, null) != 0f;
	}

	/**
	 * Draws a tab leader of width from (x, y): dots (1), dashes (2), a line (3) or a heavy line
	 * (4), scaled by zoom.
	 */
	@Override
	public void paintLeader(Canvas canvas, FontGraphics g, float x, float y, int width, byte leaderType, short count,
			byte align, float zoom) {
		if (g == null || width <= 0 || leaderType <= 0) {
			return;
		}
		int x0 = (int) (x * zoom);
		int x1 = (int) ((x + width) * zoom);
		int yy = (int) (y * zoom);
		if (leaderType == 3 || leaderType == 4) {
			g.drawLine(x0, yy, x1, yy);
			if (leaderType == 4) {
				g.drawLine(x0, yy + 1, x1, yy + 1);
			}
			return;
		}
		int step = Math.max(2, (int) ((leaderType == 1 ? 4 : 6) * zoom));
		int dash = leaderType == 1 ? 1 : step / 2;
		for (int p = x0; p < x1; p += step) {
			g.drawLine(p, yy, Math.min(p + dash - 1, x1), yy);
		}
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
