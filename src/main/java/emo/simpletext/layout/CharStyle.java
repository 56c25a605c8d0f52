package emo.simpletext.layout;

import com.android.a.a.aa;
import com.android.a.a.g;

/**
 * 字符样式。
 *
 */
public class CharStyle implements Cloneable
{
	/**
	 * 默认字符样式。
	 */
	public final static CharStyle DEFAULT=new CharStyle();
	public boolean italic;
	public boolean bold;
	/**
	 * The underline kind (-301) that the fill code sets and the layout and FontGraphics draw: 0 and 1
	 * none, 2 and up a line style; 99 and up a box drawn as style 2; bit 0x20 marks the underline of
	 * text being input; 18 marks hidden text.
	 */
	public byte underline;
	// choice: strike is the -298 strike-through (0 none, 1 single, 2 double; sprmCStrike/sprmCDStrike) that the managers and TextRun fill and FontGraphics, TextRunView3 and ViewUtil read; the session's strikeType and FontGraphics' baseline reads are joined onto it
	public byte strike;
	public boolean hidden;
	/** Whether the decoration lines are drawn with shading (the paint the run's text was drawn with) instead of color. */
	public boolean visible; // choice: one flag for the callers' usePaint/usePaintForLine/underlineUsesTextPaint/capturePaint/keepPaint/lineUsesFill/fillUnderline (same pattern: if flag, keep the text paint for the lines)
	/** The capitals kind (-295): 0 none, 1 small capitals, 2 all capitals. */
	public byte smallCaps;
	/**
	 * scale starts at 1 and autoFit at true. Every other field starts at zero, false or null.
	 */
	// choice: scale is the horizontal character scale (-290, sprmCCharScale), 1 for 100%; the managers' charZoom and FontGraphics' offsetScale of the first commit write and read it
	public float scale=1F;
	public byte baseline;
	
	// choice: size is the -279 emphasis mark kind (0 none) that FontGraphics draws (1 and 2 dots, 3 comma); the session's emphasisMark is joined onto it
	public int size;
	public float firstLineIndent;
	public float lineSpacing;
	/** The paint the run's text was drawn with, kept when visible is set so that the decoration lines (underline, strike) are drawn with it. */
	public aa shading;
	public g color;
	
	/** The script kind (-297): 0 normal, 1 superscript, 2 subscript. */
	public byte strikeMode;
	public byte borderStyle; // choice: unset; FontGraphics' and ViewUtil's first-commit borderStyle reads (the underline style) are joined onto underline
    /** Whether the run's characters snap to the document grid (-289, w:snapToGrid; on by default). */
    public boolean autoFit=true;

	public boolean hasBackground;
    public float spaceBefore;
	/** Whether the run is kerned: its kerning size (-288, w:kern) is above 0 and not above the font size. */
	public boolean keepTogether;

	public byte dirtyFlag;

	/*
	 * The display attributes that STAttrStyleManager.getCharFontAttrsForView fills in and that
	 * FontGraphics and ScaledFontMetrics draw and measure with.
	 */
	/** 0 none, 1 outline, 2 emboss, 3 engrave. */
	public byte effectType;
	public boolean shadow;
	public boolean fieldHidden;
	public boolean inField;
	/** Extra space after each character, in view units. */
	public float charSpace;
	/** Vertical character offset, in view units. */
	public float charPosition;
	public float autoSpaceFontSize;

	@Override
	public Object clone()
	{
		Object obj=null;
		try
		{
			// Shallow copy: shading and color references are shared with the clone.
			obj=super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
		}
		return obj;
	}

	/*
	 * The paragraph-level display attributes that TextStyle.fillCharStyle copies in (0 or null when
	 * unset).
	 */
	/** Text alignment code. */
	public byte textAlign;
	/** Text decoration code. */
	public byte decoration;
	/** Background colour of the run; null for none. */
	public g bgColor;
	/** Vertical alignment code. */
	public byte align;
	/** Indent level of the cell text; the cell formatters reset it to 0 with the other display attributes. */
	public byte indent;
	/** Bit 1 of the style's flag bits. */
	public boolean flagBit;
	/** 1, 2 or 3 for flag bits 2, 4 and 8; 0 otherwise. */
	public byte flagKind;
	/** The run's bold/italic state (2 and 3 carry over to the phonetic guide text); 0 when unset. */
	public byte boldItalic; // choice: 0 plain, 1 bold, 2 italic, 3 both (read from PhoneticRun's use)
}
