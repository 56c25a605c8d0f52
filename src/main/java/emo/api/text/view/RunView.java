package emo.api.text.view;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.simpletext.layout.CharStyle;

/**
 * A run of text on a line: a view that the line lays out side by side with its neighbours,
 * aligning it on the baseline, compressing or wrapping it, and measuring its heights and
 * leading.
 */
public interface RunView extends LayoutView {

	/** Whether the run has been placed on the line's baseline already. */
	boolean isAligned();

	/** How the run floats: 0 inline, 1 raised, 2 lowered, 4 wrapped with the text. */
	byte getFloatType();

	/** Layout flags; 0x10 marks a run laid out on the line grid. */
	byte getLayoutFlags();

	/** Lets the line break within the run, or keeps it whole. */
	void setWrapEnabled(boolean enabled);

	/** Height of the run's text. */
	float getTextHeight(Document2 doc);

	/** Height of the run's text with its leading. */
	float getFullHeight(Document2 doc);

	/** The run's leading. */
	float getLeading();

	/** The space above (true) or below (false) the text. */
	float getLead(boolean top);

	/**
	 * Squeezes the run along the axis (0 across, 1 down) by at most the given amount, and returns
	 * how much it gave.
	 */
	float compressWidth(byte axis, float rest);

	/** Whether the run reads right to left. */
	boolean isRightToLeft();

	/** Whether the run is made of full-width characters. */
	boolean isFullWidth();

	/** Number of characters in the run. */
	int getLength();

	/** The character attributes the run is drawn with. */
	CharStyle getTextAttributes();

	/** Moves the run's marks (tab leader, emphasis) by the given offset. */
	void setMarkOffset(float offset);
}
