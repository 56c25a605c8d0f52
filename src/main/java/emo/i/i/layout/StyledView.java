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
	/** The run's bidi embedding level (BidiLayout sets it from the paragraph's direction and the run's level). */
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
}
