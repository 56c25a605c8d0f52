package emo.i.i.layout;

import com.android.a.a.g;
import emo.commonkit.font.CompositeFont;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;

/**
 * 具有文字坐标变换
 *
 */
public interface StyledView extends LayoutView {
	
	/**
	 * Offsets in this interface are long document positions, while getLength, getLineCount and
	 * getIndex use int.
	 */
	public float getAdjustedSpan(byte wrapTextType, float horBindText);
	
	/**
	 * 创建文本布局。
	 * @param doc 文档模型。
	 * @param par 文档中的 Paragraph（段落）对象
	 * @param attr 布局环境。
	 * @param charAttrs 字符属性集。
	 * @param paraAttrs 段落属性集。
	 */
	public void layoutText(Document2 doc, Paragraph par, LayoutContext attr, CharAttributes charAttrs, ParagraphAttributes paraAttrs);
	
		
	public void setAlignment(byte rat); // choice: each implementer's one align setter (setAlignMode, setAlignType, setAlignFlags, setAlign, setAlignMark) with @Override
	public void setMargin(float top);
	public float getLineHeight();
	public float getElementSpan(Document2 doc);
	public void setKind(byte kind);
	public byte getKind(); // the kind setKind keeps (AutoShapeView and CellTextRun name it so in the first commit)
	/** Sets the run's script class that getTextDirection reads (the line layout passes the trailing-space state; each run keeps it in its layout bits). */
	public void setSpaceState(byte state);
	public byte getTextDirection(); // the run's script class from its layout bits (0..4, 3 for fixed-width/tab/blank runs); the line layout compresses and aligns by it
	public ElementDecoration getTextInfo();
	public void setSplit(boolean split);
	public boolean isSplit();
	public int getTextIndex(); // the index setOffset keeps (the name two implementers use)
	public void setOffset(long offset); // choice: the run's cached index into the paragraph's chars (setMarker, setTextStartIndex, setCachedOffset in the implementers)
	public byte getAlignmentFlag();
	
	public float measureRange(Document2 document, LayoutContext attr, CharAttributes d);
	public void setState(byte state);
	public byte getState();
	public void setSpacing(float wordSpacing);
	public int getPositionAt(Document2 document, LayoutContext attr,ParagraphAttributes paraAttrs,CharAttributes charAttrs, float positionX, int xMin, Paragraph paragraph);
	public void setLevel(int level);
	public int getLevel();
	public void setLineWrapping(boolean wrapping);
	public boolean isLineWrapping();
	
	public void setSelected(boolean selected);
	public boolean isSelected();
	
	public byte getRunType();	
	
	public float getLineHeight(Document2 document); // choice: the implementers' measureElement(doc) returns the font line height, and the line layout calls it getLineHeight(doc)	
	public void setScale(float scaleX);
	public float getScale(boolean horizontal);
	
	public void setFlags(byte flags);
	public boolean isDirty();
	public g getAttributes();
	public void setIndex(int index);
	public byte getPaintMode();
	/**
	 * Offset and length are both long, but getLength on this view reports an int.
	 */
	public LayoutView createView(Document2 document, long offset, long length);
	
	public CompositeFont getFont();
	/**
	 * The bounds are passed as separate long offsets. The reverse flag is passed straight through
	 * to the implementation.
	 */
	public float measureSpan(Document2 document, LayoutContext attr, CharAttributes d, long p0, long p1, boolean reverse);
	public int getLineCount();
	public CharStyle getParagraph();
	public void setDepth(int depth);
	public float getBaseline();
	public int getLength();

	// The run's place in its paragraph, set by the line layout when it creates or splits a run (setStart/
	// setEnd in BidiLayout); every implementer declares them with @Override. The end is an offset in the
	// paragraph, from which the run keeps its length.
	public void setRelativeStart(int start); // choice: the name three implementers use; the others set the same start field
	public int getRelativeStart();
	public void setLength(int end);

	// Run states that the line layout sets and reads (held by BaseElement, which every styled
	// view extends).
	public void setAdjustable(boolean adjustable);
	public void setRightToLeft(boolean rightToLeft);
	public boolean isRightToLeft();
	public void setMarkOffset(float markOffset);

	// Run queries that the line layout (emo.simpletext.layout.LineView) reads; TextRun and
	// PlaceHolderElement implement them.
	public byte getFlags();
	public g getFontColor();
	public boolean isFarEast();
	public float getSpacing();
	public float getFullHeight(Document2 doc);
	/** The run's leading (the space its fonts keep above the text); the line layout reads it as the run's extra height. */
	public float getLeading();
	/** The extra space after the run's text (a line end's mark width); the next run's underline joins only where it is none. */
	public float getExtraSpace();
	public void setExtraSpace(float extraSpace);
	/** The run's text-direction draw byte (BidiLayout.mapLevel: high/low half-bytes, 0 horizontal). */
	public void setBidiLevel(byte level);
	public byte getBidiLevel();

	// Run members that several implementers declare under the same name with @Override (first commit).
	public boolean isSplittable();
	/** Empty in the first-commit runs that declare it (PhoneticRun, TextRunView2, PageNumberView); no caller sets it on a run. */
	public default void setLocked(boolean locked) {
	}
	public float getAscent(Document2 doc);
	public float getDescent(Document2 doc);
	public void setVertical(boolean vertical);
	public boolean isVertical();
	public void setPosition(byte position);
	public byte getPosition();
	public void setMode(byte mode);
	public void setLayoutFlags(byte flags);
	public byte getLayoutFlags();
	public void setIndentX(float x);
	public void setIndentY(float y);
	/** No caller reads what is set; the first-commit runs (TextRunView, TextRunView2) keep it empty. */
	public default void setExtraCount(int count) {
	}
	/** Empty in the first-commit runs that declare it (TextRunView2, PageNumberView). */
	public default void setDecorType(byte type) {
	}
	/** Whether the view selects as a whole object; text runs do not (PhoneticRun), object views (AutoShapeView) do. */
	public default boolean isSelectable() {
		return false; // choice: a run selects by its text, not as an object
	}
	public byte getAlignFlags();

	/** The character style of the run (see getParagraph, which returns it). */
	public default CharStyle getCharStyle() {
		return getParagraph();
	}

	/** The metrics (ascent, descent) of the view's text: those of its composite font. */
	default com.android.a.a.m getFontMetrics() {
		return getFont();
	}

	/** Whether the run is laid out above its line (a negative y in its line). */
	default boolean isShifted() {
		return getY() < 0.0F; // choice: "shifted" read as placed above the line, as CaretControl's comment says
	}

	// Run members that one implementer declares with @Override in the first commit (PlaceHolderElement,
	// TextRun); the other runs keep no such state, so the setters do nothing and the getters give the
	// value of a plain text run.
	/** Empty in PlaceHolderElement, the first-commit run that declares it. */
	public default void setAutoWrap(boolean autoWrap) {
	}
	/** A run's line height comes from its fonts (getLineHeight); only a place holder keeps a set one. */
	public default void setLineHeight(float lineHeight) {
	}
	/** A run's leading comes from its fonts (getLeading); only a place holder keeps a set one. */
	public default void setLeading(float leading) {
	}
	/** Whether the run stands in an element (a place holder's mode); read back by isInElement. */
	public default void setElementMode(boolean elementMode) {
	}
	public default boolean isInElement() {
		return false; // choice: a run that keeps no element mode is not in one
	}
	/** Empty in PlaceHolderElement, the first-commit run that declares it. */
	public default void setEmphasis(byte emphasis) {
	}
	/** Empty in PlaceHolderElement, the first-commit run that declares it. */
	public default void setSpacingAfter(float spacing) {
	}
	/** Empty in PlaceHolderElement, the first-commit run that declares it. */
	public default void setCharSpacing(int spacing) {
	}
	/** Empty in PlaceHolderElement, the first-commit run that declares it. */
	public default void setWrapFlag(boolean wrapFlag) {
	}
	public default boolean isWhitespace() {
		return false; // choice: as PlaceHolderElement; a run keeps no whitespace-only state here
	}
	public default float getTrailingSpace() {
		return 0; // choice: as PlaceHolderElement; no trailing space is kept apart from getExtraSpace
	}
	public default byte getOrientation() {
		return 0; // choice: as PlaceHolderElement; 0 is the plain (horizontal) orientation
	}
	public default byte getJustification() {
		return 0; // choice: as PlaceHolderElement; 0 is no justification of its own
	}
	public default byte getStrikeType() {
		return 0; // choice: as PlaceHolderElement; 0 is no strike-through
	}
	/** How far the run advances along its line: its height when vertical, else its width. */
	public default float getRunAdvance(boolean visible) {
		return isVertical() ? getHeight() : getWidth(); // choice: PlaceHolderElement's body, from the interface's own members
	}
	/** The special-run bit (TextRun keeps it in its flags). */
	public default boolean isSpecial() {
		return false; // choice: a run that keeps no such bit is not special
	}
	public default void setSpecial(boolean special) {
	}
	/** Empty in TextRun, the first-commit run that declares it (getRunType reads the run's own kind). */
	public default void setRunType(byte type) {
	}
	/** The fixed-width bit (TextRun keeps it in its flags). */
	public default void setFixedWidth(boolean fixed) {
	}
	public default boolean isFixedWidth() {
		return false; // choice: a run that keeps no such bit is not fixed-width
	}

	// Run members that one wp or sheet run declares with @Override in the first commit (TextRunView,
	// TextRunView2, TextRunView3, TextRun2, PhoneticRun, PageNumberView, AutoShapeView, CellTextRun);
	// a run that keeps no such state ignores the setter and answers the getter from its other members
	// or with the value of a plain text run.
	public default void setTabType(int type) {
	}
	public default void setTab(boolean tab) {
	}
	public default boolean isTab() {
		return false; // choice: a run that keeps no tab bit is no tab
	}
	public default void setVAlign(byte align) {
	}
	public default byte getVAlign() {
		return 0; // choice: 0 is no vertical alignment of its own
	}
	/** The run's descent together with its leading. */
	public default float getDescentWithLeading(Document2 doc) {
		return getDescent(doc) + getLeading();
	}
	public default void setDirty(boolean dirty) {
	}
	public default void setWrapped(boolean wrapped) {
	}
	public default boolean isWrapped() {
		return false; // choice: a run that keeps no wrapped state was not wrapped
	}
	/** Whether the view is a leaf that holds content: it has no child views. */
	public default boolean isContentLeaf() {
		return getChildCount() == 0;
	}
	/** The mode setMode sets, where the run keeps it. */
	public default byte getMode() {
		return 0; // choice: 0 is the plain mode
	}
	public default float getLeadingSpace(Document2 doc) {
		return 0; // choice: only an object view (AutoShapeView) keeps space before it
	}
	public default float getPaddingBottom() {
		return 0; // choice: as AutoShapeView, no padding below
	}
	public default void setWrapMode(byte mode) {
	}
	public default byte getWrapMode() {
		return 0; // choice: 0 is inline (no wrapping round the view)
	}
	public default void setVisible(boolean visible) {
	}
	/** Whether the view shows: it is not hidden. */
	public default boolean isVisible() {
		return !isHidden();
	}
	public default void onLayoutChanged(boolean layouted) {
	}
	public default void onFlagChanged(boolean isBreak) {
	}
	public default void onSizeChanged(float size) {
	}
	/** The width the view takes in its line. */
	public default float getTotalWidth(Document2 doc) {
		return getWidth(); // choice: the view's own laid-out width
	}
	/** Whether the line may break the view: a run that can be split. */
	public default boolean isBreakable() {
		return isSplittable();
	}
	/** The ascent of the run's text. */
	public default float getTextAscent(Document2 doc) {
		return getAscent(doc);
	}
	public default void setMarked(boolean marked) {
	}
	public default boolean isMarked() {
		return false; // choice: a run that keeps no mark is not marked
	}
	public default void setLineBreakFlag(byte flag) {
	}
	public default void setSpaceHint(float blankWidth) {
	}
	public default void setVisibleFlag(boolean visible) {
	}
	public default byte getEmphasis() {
		return 0; // choice: 0 is no emphasis mark
	}
	/** Whether the run is painted: it is not hidden. */
	public default boolean isRenderable() {
		return !isHidden();
	}
	/** The run's text extent across its line (its font line height). */
	public default float getTextWidth(Document2 doc) {
		return getLineHeight(doc); // choice: TextRun2 measures the font height here, which getLineHeight(doc) gives
	}
	public default void setSelectable(boolean selectable) {
	}
	/** The height of the run's box. */
	public default float getBoxHeight(Document2 doc) {
		return getFullHeight(doc); // choice: the run's full height (line height with its leading)
	}
	public default void setScaleY(float scaleY) {
	}
	public default void setAscentOffset(float offset) {
	}
	public default void setPartial(boolean partial) {
	}
	public default float getMarginStart() {
		return 0; // choice: as TextRun2, no margin before the run
	}
	public default int getMarginEnd() {
		return 0; // choice: as TextRun2, no margin after the run
	}
	public default byte getShadowType() {
		return 0; // choice: 0 is no shadow
	}
	public default boolean isWrappable() {
		return true; // choice: as TextRun2, a text run may wrap
	}
	public default void setUpdateFlag(boolean flag) {
	}
	public default void setFontMetricsFlag(boolean flag) {
	}
	public default boolean isFontMetricsFlag() {
		return false; // choice: a run that keeps no such flag has it unset
	}
	/** Whether the run holds no text. */
	public default boolean isEmpty() {
		return getLength() == 0;
	}
	public default int getDescent2() {
		return 0; // choice: as TextRunView, no second descent
	}
	public default byte getMinor() {
		return 0; // choice: as TextRunView, 0 is no minor kind
	}
	public default void setReady(boolean ready) {
	}
	public default void setShapeDigits(boolean shapeDigits) {
	}
	public default boolean isShapeDigits() {
		return false; // choice: a run that keeps no such flag does not shape its digits
	}
	public default boolean isFieldText() {
		return false; // choice: only a field's run (PageNumberView) is field text
	}
	public default void setWhitespaceOnly(boolean whitespace) {
	}
	public default boolean isWhitespaceOnly() {
		return false; // choice: a run that keeps no such bit is not whitespace only
	}
	public default void setSpaceCompressed(boolean compressed) {
	}
	public default boolean isSpaceCompressed() {
		return false; // choice: a run that keeps no such bit is not compressed
	}
	public default void clearKindHook(byte kind) {
	}
	public default void clearHook(int index) {
	}
	public default byte getDirection2() {
		return 0; // choice: as CellTextRun, 0 is the plain direction
	}

	/**
	 * Whether the run takes part in the line's font alignment: the line measures the ascent and
	 * descent of such runs only (held by BaseElement with setAdjustable).
	 */
	public boolean isAdjustable();
}
