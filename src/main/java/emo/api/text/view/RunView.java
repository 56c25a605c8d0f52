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

	/** Whether the run takes part in the line's alignment: the flag setAdjustable marks (updateChildFlags) and the alignment passes read (BaseElement holds it; the simpletext LineView twin reads isAdjustable). */
	boolean isAdjustable();

	/** The run's script class (StyledView's name; the ss and simpletext LineView twins test it for 1, 2, 4). */
	byte getTextDirection();

	/** Layout flags; 0x10 marks a run laid out on the line grid. */
	byte getLayoutFlags();

	/** Lets the line adjust (compress, wrap) the run, or keeps it whole (StyledView's name; the simpletext LineView twin calls it in the same passage). */
	void setAdjustable(boolean adjustable);

	/** Height of the run's text (StyledView's name; the simpletext LineView twin calls it where the ss one did getTextHeight). */
	float getLineHeight(Document2 doc);

	/** Height of the run's text with its leading. */
	float getFullHeight(Document2 doc);

	/** The run's leading. */
	float getLeading();

	/** The space above (true) or below (false) the text: the run's border space (StyledView's name; the simpletext LineView twin calls it in the same passage). */
	float getScale(boolean top);

	/**
	 * Squeezes the run along the axis (0 across, 1 down) by at most the given amount, and returns
	 * how much it gave.
	 */
	float getAdjustedSpan(byte axis, float rest); // StyledView's name, called in the same passage of the simpletext LineView twin

	/** Whether the run reads right to left (choice: the ss LineView's isFullWidth calls joined here, where the simpletext twin reads isRightToLeft, first commit isBidi). */
	boolean isRightToLeft();

	/** Number of characters in the run. */
	int getLength();

	/** The character attributes the run is drawn with (StyledView's name for the run's CharStyle). */
	CharStyle getParagraph();

	/** Moves the run's marks (tab leader, emphasis) by the given offset. */
	void setMarkOffset(float offset);

	/** The run's underline thickness (StyledView's name; TextRun keeps it for drawDecorations). */
	void setIndentX(float x);

	/** The run's underline offset (StyledView's name; TextRun keeps it for drawDecorations). */
	void setIndentY(float y);
}
