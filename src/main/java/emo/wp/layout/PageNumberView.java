/*
 * Builds and lays out a leaf view that shows a generated number in place of its field's
 * characters: a page position, a child count, a view span count, or field text. `layoutText`
 * resolves font, color, character style, border and shading, and number format for the view. It
 * reads the format from the page view's paragraph and from the enclosing field's code, then calls
 * `formatPageNumber` to fill `text`. `getPositionAt` and the measure methods fit that text into a
 * line, and `paint` draws it with any text effect. `updatePageNumber` later swaps in a new number
 * and shifts later siblings by the width change. Because `fontMetrics`, `charAttrs` and `text` are
 * set only in `layoutText`, that call has to come before measuring, fitting or painting. Instances
 * are pooled: `dispose` resets state and `recycle` hands the view back to `NodeFactory.adPool`.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.layout.TextUtils2; // emo.color.CharStyleHelper's members (getUnderlineColor, adjustForHyperlink) are written in TextUtils2
import emo.layout.ColorHelper;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.gradient.ExtendedGradientSpec;
import app.ui.widget.CharFormat;
import emo.ofd.control.OUtilities;
import emo.simpletext.segment.TextSegment;
import emo.layout.TextUtils2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

/**
 * A leaf element whose drawn characters come from `formatPageNumber` or `updatePageNumber` rather
 * than from the document range it covers; `isFieldText` always reports true and `isSplittable`
 * always false, so line layout never breaks it.
 */
public class PageNumberView extends BaseElement implements PooledItem, StyledView {
	
	/**
	 * Character style resolved by `layoutText`; measuring, painting, hidden tests and the ascent
	 * and descent methods all read it, and `paint` writes the current paint into its shading when
	 * it is visible.
	 */
	protected CharStyle charAttrs;
	
	/**
	 * Font resolved in `layoutText`; `dispose` nulls it, and only `getAscent` and `getDescent`
	 * guard against null, so other measuring before `layoutText` fails on a null reference.
	 */
	protected CompositeFont fontMetrics;
	
	/**
	 * Font color from `layoutText`; `paint` falls back to it whenever no text effect fill applies.
	 */
	protected com.android.a.a.g color;
	
	/**
	 * A nonzero high or low nibble sends measuring and fitting down the handler-based path even
	 * for vertical directions; `setFlags` and `setBidiLevel` both write it.
	 */
	private byte styleFlags;
	
	private byte alignFlags;
	
	/**
	 * When set, formatted digits go through `CharUtil.convertDigits` before being stored in
	 * `text`.
	 */
	private boolean shapeDigits;
	
	/**
	 * Chooses Asian ascent and descent, and is passed to width measurement and the double-width
	 * test.
	 */
	private boolean farEastScript;
	
	/**
	 * The characters actually drawn; null until `layoutText` runs and after `dispose`.
	 */
	private char[] text;
	
	/**
	 * Document positions the view covers; `getEndOffset` is start plus this, and fitting forces it
	 * to at least 1 unless the run is dropped.
	 */
	protected int spanLength;
	
	/**
	 * Offset from the enclosing container's start; `getStartOffset` adds it to
	 * `getContainerStart`, and `setLength` and `setIndex` subtract it.
	 */
	protected int indent;
	
	/**
	 * Number format; taken from the page view's paragraph for plain page numbers, otherwise a
	 * fresh `CharFormat` that a field `\#` switch may fill.
	 */
	private CharFormat pageNumFormat;
	
	/**
	 * -1 means no field format code; `FieldUtility.getNumberFormat` sets it when a field encloses
	 * the view.
	 */
	private int formatCode = -1;
	
	/**
	 * Added to the computed number before formatting; for example a count of 4 with offset 2 is
	 * shown as 6.
	 */
	private int numberOffset = 0;
	
	/**
	 * Bit 28 is set when the context hides hidden text; `paint` then skips the view if its style
	 * is hidden.
	 */
	private int renderFlags;
	
	public byte layoutFlags;
	/** The paint mode setMode keeps. */
	private byte mode;
	/** The position setPosition(byte) keeps (as in PhoneticRun). */
	private byte position;
	
	/**
	 * Horizontal offset handed to `drawTextDecoration` in `paint`.
	 */
	public float offsetX;
	
	/**
	 * Vertical offset handed to `drawTextDecoration` in `paint`.
	 */
	public float offsetY;
	/** 页码/节名类型 */
	private byte numberType;

	public PageNumberView(Paragraph element) {
		setElement(element);
	}
	/**
	 * Derives the characters to draw. With no page view it falls back to the paragraph's own text.
	 * Otherwise it starts from the page view's start index. Types 1 and 3 replace that with the
	 * parent's child count, and type 2 with how many views the paragraph spans. It then adds
	 * `numberOffset` and formats by type.
	 */
	private char[] formatPageNumber(ParagraphView pv){
		int pageNo = 0;
		if(pv==null)
			return getElement().getText().toCharArray();
		pageNo = pv.getStartIndex();
		// Types 1 and 3 count the children of the page view's parent, so they give a total rather
		// than a position.
		if(numberType == 1 || numberType == 3){
			if(pv!=null && pv.getParent()!=null){
				pageNo = pv.getParent().getChildCount();
			}
		}
		else if(numberType == 2){
			// Type 2 assumes the page view's parent is the document view and counts views from the
			// paragraph's first to last character.
			DocumentView docView = (DocumentView) pv.getParent();
			
			Document2 doc  = docView.getDocument();
			Paragraph pa = pv.getElement();
			// End offset minus one targets the view holding the last character, not the one after
			// it; for a paragraph starting in view 3 and ending in view 5 the count is 5 - 3 + 1 =
			// 3.
			int endIndex = ViewUtil.getViewIndexAt(docView,pa.getEndOffset(doc)-1);
			int startIndex = ViewUtil.getViewIndexAt(docView,pa.getStartOffset(doc));
			pageNo = endIndex - startIndex + 1;
		}
		pageNo +=numberOffset;
		String pageNumStr = "";
		// Type 3 asks for field text, type 2 for a number in `formatCode`'s style, and every other
		// type uses `PNUtility` with `pageNumFormat`.
		if(numberType == 3){
			pageNumStr = String.valueOf(ViewUtil.getFieldText(this,pageNo));
		}
		else if(numberType == 2){
			pageNumStr = String.valueOf(ViewUtil.getFormattedNumber(this, formatCode,pageNo));
		}
		else
			pageNumStr = PNUtility.getPageNumStr(pageNo, pageNumFormat,this, formatCode);
		char[] ctxt = pageNumStr.toCharArray();
		
		// Digits are converted in place, then copied into a fresh array sized to the string's
		// length.
		if(shapeDigits) {
	        CharUtil.convertDigits(ctxt, 0, pageNumStr.length(), 0); // choice: the in-place digit shaping that the first-commit pieces call as shapeDigits/convertDigits/transformChars (char[], start, length, kind), written as CharUtil.convertDigits
	        char[] pt = ctxt;
	        ctxt = new char[pageNumStr.length()];
	        System.arraycopy(pt, 0, ctxt, 0, pageNumStr.length());
	    }
		return ctxt;
	}
	private boolean freeFlag = true;
	private boolean hidden;
	/**
	 * Measures the reserved character `kw`. Only if the offered width exceeds it does the view
	 * grow by `kw`, in width for type 0 and in height otherwise, and return `kw`; otherwise it
	 * returns 0 and leaves the size unchanged.
	 */
	@Override
	public float getAdjustedSpan(byte type, float width) {
		float kw = fontMetrics.measureReservedChar('\u0640', charAttrs, this.farEastScript, this.renderFlags);
		if((width - kw) > 0){
			if(type == 0)
				this.width += kw;
			else
				this.height += kw;
			return kw;
		}
		else 
			return 0;
	}

	@Override
	public float getLineHeight(Document2 doc) {
		return fontMetrics.measureHeight(charAttrs);
	}
	
	@Override
	public float measureRange(Document2 doc, LayoutContext context, CharAttributes charAttr) {
		if ((styleFlags >> 4) != 0 || (styleFlags & 0xF) != 0 || direction == 0 ||
				direction == 1) {
			return ViewUtil.measureTextWithHandler(this.text, this.fontMetrics, this.charAttrs, doc, context, charAttr,
					this.y, null, this.indent, this.farEastScript, this.styleFlags, this.direction,
					context.complexTextNumber, Float.MAX_VALUE, 0);
		}
		
		return ViewUtil.measureTextLimit(this.text, this.fontMetrics, this.charAttrs, this.y, null, this.indent,
				this.farEastScript, this.direction, context.complexTextNumber, Float.MAX_VALUE, this.renderFlags);
	}
	
	@Override
	public float measureSpan(Document2 doc, LayoutContext context, CharAttributes charAttr, long paraStart,
			long paraEnd, boolean includeBorder) {
		float width;
		float extent;
		
		if ((styleFlags >> 4) != 0 || (styleFlags & 0xF) != 0 || direction == 0 ||
				direction == 1) {
			width = ViewUtil.measureTextWithHandler(this.text, this.fontMetrics, this.charAttrs, doc, context, charAttr,
					this.y, null, this.indent, this.farEastScript, this.styleFlags, this.direction,
					context.complexTextNumber, Float.MAX_VALUE, 0);
			
			if (!includeBorder)
				return width;
			
			if (direction != 0 && direction != 1) {
				extent = (getBorder() == null) ? 0 :
						((ManagedBorderBox)getBorder()).getBottomExtent();
			} else {
				extent = (getBorder() == null) ? 0 :
						((ManagedBorderBox)getBorder()).getLeftExtent();
			}
		} else {		
			width = ViewUtil.measureTextLimit(this.text, this.fontMetrics, this.charAttrs, this.y, null, this.indent,
					this.farEastScript, this.direction, context.complexTextNumber, Float.MAX_VALUE, this.renderFlags);
			
			if (!includeBorder)
				return width;
			
			extent = (getBorder() == null) ? 0: ((ManagedBorderBox)getBorder()).getTopExtent();
		}
		
		return width + extent;
	}

	@Override
	public int getRelativeStart() {
		return this.indent;
	}

	@Override
	public int getPositionAt(Document2 doc, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr, 
			float width, int mode, Paragraph para) {
		int retrunValue;
		int tmpSpangLen;
		if ((styleFlags >> 4) != 0 || (styleFlags & 0xF) != 0 || direction == 0 ||
				direction == 1) {
			// The flag values compared below select the lighter layout path; any other element
			// kind at grid type 3 or above takes the full node layout.
			long type = WpTextUtils.getAreaMask(getStartOffset(doc));
			// Below grid type 3, or for either of the two area masks, fitting passes the character
			// attributes; otherwise it passes the paragraph for the full layout.
			if (paraAttr.gridType < 3 || type == 1152921504606846976L || // choice: level >= 3 picks the layoutRun that lays chars on the character grid (reads pa.lineCharSpan, CharStyle.autoFit); gridType 3 is the char grid (WPStatusControl:1163), the same test in TextRunView/TextRunView3/PageNumberView
					type == 2305843009213693952L) {
				tmpSpangLen = this.spanLength;
				retrunValue = ViewUtil.layoutRun(this.text, this.fontMetrics, this.charAttrs,
					width, null, this.indent, this.farEastScript, context.complexTextNumber, this, mode, context, paraAttr,
					charAttr, doc, 0);
			} else {
				tmpSpangLen = this.spanLength;
				retrunValue = ViewUtil.layoutRun(this.text, this.fontMetrics, this.charAttrs, width, null,
						this.indent, this.farEastScript, context.complexTextNumber, this, mode, context, paraAttr, doc, 0, para);
			}
			
			// `layoutRun` may change `spanLength` through the view reference, so the value saved
			// before the call is put back.
			this.spanLength = tmpSpangLen;
		} else
			retrunValue = ViewUtil.fitLine(this.text, this.fontMetrics, this.charAttrs, width, null,
					this.indent, this.farEastScript, context.complexTextNumber, this, mode, context, paraAttr, 0);
		
		// Bit 4 of mode keeps a non-fitting run's span and size intact instead of zeroing them.
		boolean flag = TextLayoutUtil.isBitSet(mode, 4);
		if (retrunValue == 1) {
			if (!flag) {
				this.spanLength = 0;
				this.width = this.height = 0;
			}		    
		} else {
			if (this.spanLength == 0) {
				this.spanLength = 1;
			}
		}

		// A page number format pushes vertical alignment 2 into the shared paragraph attributes
		// when the format is set and 1 when not, which affects later views of the same paragraph.
		if (this.pageNumFormat != null)
			paraAttr.verticalAlign = (pageNumFormat.isSet()) ? (byte) 2 : (byte) 1;

		return retrunValue;
	}

	@Override
	public LayoutView createView(Document2 doc, long u, long v) {
		return null;
	}

	@Override
	public void setFlags(byte flag) {
		this.styleFlags = flag;		
	}

	@Override
	public void setIndentX(float x) { // choice: the decoration line thickness/offset the paint call takes (setIndentX/Y in AutoShapeView and TextRunView3), under StyledView's one name
		this.offsetX = x;
	}

	@Override
	public void setRelativeStart(int indent) {
		this.indent = indent;
	}

	@Override
	public void setOffset(long pos) {
		this.textIndex = (int) pos;
	}

	// the run's cached index into its paragraph's chars, as setOffset keeps it
	private int textIndex = -1;

	@Override
	public int getTextIndex() {
		return textIndex;
	}
	@Override
	public void layoutText(Document2 doc, Paragraph para, LayoutContext context,
			CharAttributes charAttr, ParagraphAttributes paraAttrs) {

	    // `flag` clears when the second branch has already filled the character style, and `flag1`
	    // keeps the third branch from loading text effects.
	    boolean flag = true;
	    boolean flag1 = false;
	    AttributeSet2 attrs = element.getAttributes();
	    AttributeSet2 pAttrs = (para == null) ? null : para.getAttributes();
	    AttributeStyleManager attrMgr = (AttributeStyleManager)doc.getAttributeStyleManager();
	    
	    if (context.textModel.bodyText) { // choice: read as textModel.bodyText, as the twins TextRunView2/3 branch (contentKind 23 inside, border unless skipBorder)
	    	FontFamilyGroup fs = FontCache.getFontSetForAttrCached(attrs, pAttrs, attrMgr, false);
	    	// Content kind 23 rescales the font set to the size of style 30; with a 10 pt style,
	    	// `pixelsPerPoint` of 1 and a set size of 20, the factor is 0.5.
	    	if (context.textModel.contentKind == 23) {
	    		SimpleAttributeSet tattrs = new SimpleAttributeSet(attrMgr.getStyle(30));
	    		fs = FontCache.scaleFontSet(fs, attrMgr.getFontSize(tattrs, tattrs) * MeasureUtil.pixelsPerPoint / fs.getSize());	    	
	    	}
	    	
	    	fontMetrics = FontCache.getFontInfo(fs);
	    	// Embedded content types other than 1 and 3 take their color from `ColorHelper`; types
	    	// 1 and 3 leave `color` as it was in this branch.
	    	if (emo.simpletext.control.ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
	    		if (doc.getContentType() != 1 &&
	    				doc.getContentType() != 3) {
	    			this.color = ColorHelper.resolveElementColor(this, (ParaView)getPageParent(), doc);
	    		}
	    	} else {
	    		this.color = attrMgr.getFontColorForView(attrs, pAttrs, false,
	    				charAttr.hidden, paraAttrs.styleIndex); // choice: the char flag and para int the first-commit twin FloatView.initFont passes to the same call (hidden, styleIndex)
	    	}
	    } else if ((context.textModel.contentKind == 14) ||
	    		(context.textModel.contentKind == 27)) {
	    	// Content kind 27 takes its font and style from style id 89, while kind 14 uses id 0.
	    	int style = (context.textModel.contentKind == 27) ? 89 : 0;
	    	fontMetrics = FontCache.getFontInfo(FontCache.getFontSetForStyleId(attrMgr, attrs, pAttrs, style));
	    	this.color = attrMgr.getNormalColor();
	    	SimpleAttributeSet tatts1 = new SimpleAttributeSet(attrMgr.getStyle(attrMgr.getStyleIndexByID(style)));
	    	textEffect = attrMgr.getTextEffectAttrsForView(tatts1, tatts1, element.getOtherAttr());
	    	this.charAttrs = attrMgr.getCharFontAttrsForView(tatts1, tatts1, element.getOtherAttr());
	    	this.farEastScript = attrMgr.isFarEastScript(attrs, pAttrs);
	    	
	    	this.charAttrs.hidden = attrMgr.isHiddenForView(attrs, pAttrs, context, true);
			this.charAttrs.fieldHidden = attrMgr.isFieldHidden(attrs);
			this.charAttrs.inField = attrMgr.isField(attrs);
			flag = false;
	    } else if (context.textModel.contentKind == 21 ||
	    		getDocument().getContentType() == 11 && context.textModel.contentKind == 18) {
	    	fontMetrics = FontCache.getFontInfo(FontCache.getFontSetForSizes(attrMgr, attrs, pAttrs, 32.0F));
	    	color = com.android.a.a.g.j;
	    	// text effect attributes are left untouched here
	    	flag1 = true;
	    }
	    
	    // Shared step for the first and third branches: character style, optionally text effect,
	    // and script; embedded documents then override color and underline.
	    if (flag) {
	    	charAttrs = attrMgr.getCharFontAttrsForView(context.textModel, attrs, pAttrs, element.getOtherAttr());
	    	if (!flag1) {
	    		textEffect = attrMgr.getTextEffectAttrsForView(context.textModel, attrs, pAttrs, element.getOtherAttr());
	    	}
			farEastScript = attrMgr.isFarEastScript(attrs, pAttrs);
			
			if (emo.simpletext.control.ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
				if (getDocument().getContentType() != 1 &&
						getDocument().getContentType() != 3) {
					charAttrs.color = TextUtils2.getUnderlineColor(this, (ParaView)getPageParent(), doc);
				} else {
					charAttrs.color = com.android.a.a.g.k;
				}
				charAttrs.underline = TextUtils2.adjustForHyperlink(charAttrs.underline, element, para, doc); // choice: applyCharStyle(kind, leaf, para, doc) read as the hyperlink kind adjust of the same parameters
			}
	    }
	    // Hidden by either the plain hidden flag or the field-hidden flag; `isHidden` reports it.
	    this.hidden = charAttrs.fieldHidden || charAttrs.hidden;
	    // Borders and shading apply only to body text that does not skip borders.
	    if (context.textModel.bodyText && !context.textModel.skipBorder) {
	    	border = ViewUtil.createCharBorder(doc, para, this);
	    	shading = ViewUtil.getCharShadingColor(doc, para, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
	    }
	    	
	    // Plain page numbers (type 0) read their format from the page view's paragraph. This
	    // happens when attribute 144 is present or the area mask matches, and then any earlier
	    // `formatCode` is dropped.
	    ParagraphView pv = PNUtility.getPageView(this);
	    Paragraph p = (pv != null) ? pv.getElement() : null;
	    if (p != null &&
	    		(attrMgr.getAttribute(p, 144) >= 0 ||
	    	WpTextUtils.getAreaMask(para.getStartOffset(doc)) == 5764607523034234880L) && 
	    	numberType == 0) {
	    	this.pageNumFormat = attrMgr.getPageNumberFormat((AttributeSet2)p);
	    	this.formatCode = -1;
	    } else {
	    	this.pageNumFormat = new CharFormat();
	    }
	    // number format and page offset come from the enclosing field code
	    TextSegment field = ((FieldHandler) doc.getHandler(4)).getOutsideField(getStartOffset(doc));
	    if(field!=null) {
	    	String  code = FieldUtility.getFieldCode(doc, field);
		    if (code != null) {
				// A `\#` switch is used only when no `\*` switch appears. For code `PAGE \# 00`
				// the tail `\# 00` becomes the format ` \# 00`, with a leading space.
				int CharFind = code.indexOf("\\*");
				int NumFind = code.indexOf("\\#");

				if (CharFind == -1 && NumFind != -1) {
					String s = code.substring(NumFind);
					String code1 = " " + s.trim();
					pageNumFormat.setFormat(code1);
				}

				// Format code and number offset are parsed from the whole code whether or not a
				// `\#` switch was applied.
				formatCode = FieldUtility.getNumberFormat(code);
				numberOffset = FieldUtility.getPageNumber(code);
				}
			}
		// Formatting runs after format, code and offset are resolved, since `formatPageNumber`
		// reads all three.
		this.text = formatPageNumber( pv );
		// Hidden text is drawn with line style 18 when it is shown at all.
		if(charAttrs.hidden){
			charAttrs.underline = 18; // choice: the hidden-text line style 18, as simpletext TextRun sets fontAttrs.underline
		}
	    // Dropping the cached gradient paint makes `paint` build a new one from the freshly loaded
	    // effect.
	    this.cachedPaint = null;
	    if (context.hideHiddenText) // choice: bit 28 is the hidden-text flag the twins TextRun2/TextRunView2 set from hideHiddenText
	    	this.renderFlags = FontNameUtil.setBit(renderFlags, 28);
	}
	
	public void setElement(Paragraph e) {
		this.element = e;
	}

	@Override
	public void setReady(boolean ready) {

	}

	@Override
	public float getFullHeight(Document2 doc) {
		return getLineHeight(doc) + getDisplayHeight();
	}

	@Override
	public int getLength() {
		return this.spanLength;
	}

	@Override
	public void setLayoutFlags(byte flag) {
		this.layoutFlags = flag;
	}

	@Override
	public void setIndentY(float y) {
		this.offsetY = y;
	}

	@Override
	public void setLength(int spanLength) {
		this.spanLength = spanLength - this.indent;
	}

	@Override
	public void setShapeDigits(boolean digits) {
		shapeDigits = digits;
	}
	@Override
	public byte getFlags() {
		return this.styleFlags;
	}

	@Override
	public float getScale(boolean start) {
		float extent = 0;
		if (border != null) {
			if (direction != 0 &&
					direction != 1) {
				extent = ((ManagedBorderBox)border).getRightExtent();
			} else {
				extent = ((ManagedBorderBox)border).getBottomExtent();
			}
		}
		return extent;
	}

	/**
	 * Walks up to the nearest ancestor of type 3 or 4 and uses its element start; with no such
	 * ancestor the base is 0, so offsets become plain indents.
	 */
	public long getContainerStart(Document2 doc) {
		LayoutView parent = this.getParent();
		while (parent != null) {
			if (parent.getType() == 3 ||
					parent.getType() == 4) {
				return parent.getElemStart(doc);
			}
			parent = parent.getParent();
		}
		
		return 0;
	}
	@Override
	public void setAlignment(byte flags) {
	    this.alignFlags = flags;
	}

	@Override
	public void setSpacing(float spacing) {	
		this.spacing = spacing;
	}

	@Override
	public void setExtraCount(int trailing) { // choice: StyledView.setExtraCount, the empty int setter its twins TextRunView/TextRunView2 carry
	}

	@Override
	public void setDecorType(byte type) {
	}

	public void setNumberType(int type) {
		this.numberType = (byte)type;
	}
	@Override
	public void setLocked(boolean flag) {
	}

	@Override
	public boolean isSplittable() {
		return false;
	}

	@Override
	public synchronized void dispose() {
	    super.dispose();
	    fontMetrics = null;
	    color = null;
	    indent = spanLength = 0;
	    width = height = 0;
	    text = null;
	    pageNumFormat = null;
	    formatCode = -1;
	    kind = state = spaceState = 0;
	    level = depth = 0;
	    spacing = topMargin = 0;
	    scaleX = 1.0F;
	    selected = split = dirty = lineWrapping = false;
	    if (this.textEffect != null) {
	    	textEffect.release();
	    	textEffect = null;
	    }
	    
	    cachedPaint = null;
	    recycle();
	}

	// 更新页码
	public void updatePageNumber(int pageNo) {
		if (this.numberType == 0) {return;}
		pageNo += numberOffset;
		String pageNumStr = "";
		char[] ctxt = null;
		if(numberType == 2){
			ctxt = ViewUtil.getFormattedNumber(this, formatCode,pageNo);
		}
		else if(numberType == 3){
			ctxt = ViewUtil.getFieldText(this, pageNo);
		}
		else 
		{
			pageNumStr = PNUtility.getPageNumStr(pageNo,pageNumFormat, this, formatCode);
			ctxt = pageNumStr.toCharArray();
		}

		// Digits are shaped in place and copied into a new array of the same length.
		if(shapeDigits) {
	        CharUtil.convertDigits(ctxt, 0, ctxt.length, 0);
	        char[] pt = ctxt;
	        ctxt = new char[pt.length];
	        System.arraycopy(pt, 0, ctxt, 0, pt.length);
	    }
		
		char[] orgiTxt = this.text;
		if (orgiTxt != null) {
    		// Widths are adjusted only when the character count changes; a same-length number
    		// keeps its old width even if its glyphs differ.
    		if (ctxt.length != orgiTxt.length) {
    			int newLegth = ctxt.length;
    			// The width change is the new text's measured width minus the current width,
    			// measured with the non-Asian flag.
    			float diff = fontMetrics.measureChars(ctxt, 0, newLegth, 
    					this.charAttrs, false, this.renderFlags) - this.width;
    			this.setWidth(this.width + diff);
    			LayoutView parent = this.getParent();
    			// A parent of type 1 grows or shrinks by the same amount so it still encloses the
    			// view.
    			if (parent != null && parent.getType() == 1)
    				parent.setWidth(parent.getWidth() + diff);
    			
    			// Later siblings move by the change until the first stretchable text run at least
    			// that wide absorbs it; for example, going from 6 to 12 moves each run 6 until a
    			// stretchable run of width 6 or more shrinks by 6.
    			LayoutView tmp = this.getNextView();
    			while(tmp != null) {
    				if (tmp.getType() == 0 && 
    						((TextRunView)tmp).isStretchable() &&
    						tmp.getWidth() >= diff) {
    					tmp.setWidth(tmp.getWidth() - diff);
    					break;
    				}
    				
    				tmp.setX(tmp.getX() + diff);
    				tmp = tmp.getNextView();
    			}
    		}
		}
		
		this.text = ctxt;
	}
	@Override
	public boolean isShapeDigits() {
		return this.shapeDigits;
	}

    @Override
    public CharStyle getParagraph() {
        return this.charAttrs;
    }

    @Override
    public CompositeFont getFont() {
        return this.fontMetrics;
    }

    @Override
    public float getAdjustPosition() {
        return this.charAttrs.charPosition;
    }

    @Override
    public float getAlignment(int axis) {
        // For axis 1 this is the share of the height above the baseline; an ascent of 12 in a
        // height of 16 gives 0.75, and other axes give 0.
        if (axis == 1) {
            float h = fontMetrics.measureHeight(this.charAttrs);
            return fontMetrics.measureAscent(this.charAttrs) / h;
        }
        return 0;
    }

    @Override
    public Object getCopy() {
        PageNumberView copy = new PageNumberView(element);
        copy.indent = this.indent;
        copy.spanLength = this.spanLength;
        copy.fontMetrics = this.fontMetrics;
        copy.color = this.color;
        return copy;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        // Ends where the document's leaf containing the view's start ends.
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        // Starts where the document's leaf containing the view's start begins.
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + this.spanLength;
    }

    @Override
    public int getIndexInBlock() {
        return this.indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return this.memBlock;
    }

    @Override
    public long getPosStepCoord(long pos, boolean forward, boolean extend, boolean[] biased, boolean visual) {
        if (pos < 0) {
            Document2 doc = getDocument();
            // which edge is reached depends on the writing direction
            boolean atStart = (pos == -1) ? (direction == 1 || direction == 3)
                    : (direction == 0 || direction == 2);
            if (atStart) {
                biased[0] = true;
                return getStartOffset(doc) + 1;
            }
            biased[0] = false;
            return getEndOffset(doc) - 1;
        }
        return getPosStepOffset(pos, (direction == 1 || direction == 3) ? !forward : forward,
                extend, biased, visual);
    }

    @Override
    public long getPosStepOffset(long pos, boolean forward, boolean extend, boolean[] biased, boolean visual) {
        Document2 doc = getDocument();
        if (pos == -1) {
            biased[0] = false;
            return getEndOffset(doc) - 1;
        }
        if (pos == -2) {
            biased[0] = true;
            return getStartOffset(doc) + 1;
        }
        long next;
        if (forward) {
            next = pos + 1;
            long end = getEndOffset(doc);
            if (next > end) {
                return -2;
            }
            if (next == end) {
                biased[0] = true;
            }
        } else {
            next = pos - 1;
            long start = getStartOffset(doc);
            if (next < start) {
                return -1;
            }
            if (next == start) {
                biased[0] = false;
            }
        }
        return next;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getContainerStart(doc) + this.indent;
    }

    @Override
    public int getType() {
        // The fixed type code 23 identifies this view to the type checks in the layout.
        return 23;
    }

    @Override
    public float getLineHeight() {
        if (hasComplexChars()) {
            return fontMetrics.measureAsianDescent(this.charAttrs); // choice: hasComplexChars finds double-width chars, so the descent is the Asian font's
        }
        return fontMetrics.measureDescent(this.charAttrs);
    }

    @Override
    public byte getLayoutFlags() {
        return this.layoutFlags;
    }
    @Override
    public boolean isHidden(){
    	return this.hidden;
    }
	@Override
	public boolean isInPaintArea(float offx, float offy, float width, float height) {
		float x = this.x - leftInset; // choice: posX/posY read as the view's x/y (TextRunView passes this.y in the same measure call)
		float y = this.y - topInset;
		float w = this.width;
		float h = this.height;
		
		if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
			return false;
		} else {
			// From here `w` and `h` hold the right and bottom edges, not sizes.
			w += this.x + rightInset;
			h += this.y + bottomInset;
			
			if (((direction == 0 ||
					direction == 1) &&
					x < offx + width && offx < w) ||
 
					((direction == 2 ||
					direction == 3) &&
					y < offy + height && offy < h))
				return true;
		}
		
		return false;	
	}
	
	@Override
	public float getLeading() {
		return 0;
	}

	@Override
	public int getLineCount() {
		return 0;
	}

    @Override
    public boolean isFarEast() {
      return this.farEastScript;
    }
    
    @Override
    public byte getRunType() {
    	return 0;
    }

    @Override
    public ViewBounds modelToView(long pos, boolean flag, ViewBounds rect) {
        Document2 doc = getDocument();
        ViewBounds span = getViewBounds(rect);
        long off = getStartOffset(doc);
        
        if (pos <= off) {
        	if (this.direction == 0) {
        		span.setBounds(span.x - this.leftInset,
        				span.y, (float)0, getLineHeight(doc));
        	} else if (this.direction == 1) {
        		span.setBounds(span.x + span.width, span.y,
        				(float)0, getLineHeight(doc));
        	} else if (this.direction == 2) {
        		span.setBounds(span.x, span.y, getLineHeight(doc), 0);
        	} else {
        		span.setBounds(span.x, span.y + span.height,
        				getLineHeight(doc), 0);
        	}
        } else {
           	if (this.direction == 0) {
        		span.setBounds(span.x + span.width + this.rightInset, span.y,
        				(float)0, getLineHeight(doc));
        	} else if (this.direction == 1) {
        		span.setBounds(span.x, span.y, (float)0,
        				getLineHeight(doc));
        	} else if (this.direction == 2) {
        		span.setBounds(span.x, span.y + span.height,
        				getLineHeight(doc), 0);
        	} else {
        		span.setBounds(span.x, span.y,
        				getLineHeight(doc), 0);
        	}
        }
        
        return span;
    }

    @Override
    public byte getAlignFlags() {
        return this.alignFlags;
    }

    @Override
    public com.android.a.a.g getAttributes() {
        return this.color;
    }

    @Override
    public void setMode(byte mode) { // as in TextRunView: setMode keeps the paint mode getPaintMode reads
        this.mode = mode;
    }

    @Override
    public byte getPaintMode() {
        return mode;
    }

    @Override
    public void setPosition(byte position) { // as in PhoneticRun: the run keeps the position the line layout sets
        this.position = position;
    }

    @Override
    public byte getPosition() {
        return position;
    }

	@Override
	public synchronized void paint(Canvas ctx, FontGraphics g, PaintContext paintCtx, float offx,
			float offy, float zoom) {
		int textNumber;
		float textX, textY;
		
		if (this.charAttrs.hidden && (FontNameUtil.hasBit(this.renderFlags, 28)))
			return;
		
		OUtilities.setView(g, this, text);
		Document2 doc = getDocument();
		float gx = this.x + offx;
		float gy = this.y + offy;
		ViewUtil.paintHighlight(g, offx, offy, this, element, doc, charAttrs, direction, false, zoom);
	    
	    com.android.a.a.g tmp = g.getColor();
	    int showType = g.getShowType();
	    float old = 0;
	    
	    // Effects apply only for show type 0; other show types draw plain text in the view color.
	    if (this.textEffect != null && showType == 0) {
	    	if (this.textEffect.fill != null && this.textEffect.fill.type == 2 &&
	    			this.textEffect.fill.gradient != null) {
	    		// The gradient angle is turned for the writing direction only while the paint is
	    		// built, and is restored in the type 2 branch below.
	    		old = this.textEffect.fill.gradient.angle;
	    		this.textEffect.fill.gradient.angle = ViewUtil.rotateAngle(direction, old);
	    	}
	    	
	    	g.setTextEffectAttrs(this.textEffect);	   
	    	
	    	if (this.textEffect.outline != null && this.textEffect.outline.gradient != null) { // choice: as the twin passages in TextRun2/TextRunView2 (outline gradient angle turned for the direction while its paint is built)
	    		float oldw = this.textEffect.outline.gradient.angle;
		    	this.textEffect.outline.gradient.angle = ViewUtil.rotateAngle(direction, oldw);
		    	g.setBorderPaint(FillAttrKit.createGradientPaint(this.textEffect.outline.gradient,
		    			FontCache.getRectShape(gx, gy, this.width, this.height, zoom)));
		    	this.textEffect.outline.gradient.angle = oldw;
	    	}
	    	
		    if (this.textEffect.fill != null && this.textEffect.fill.type > 0) {
		    	com.android.a.a.aa bpaint = null;
		    	if (this.textEffect.fill.type == 1) {
		    		bpaint = this.textEffect.fill.solid.color != null ? this.textEffect.fill.solid.color : this.color;
		    		g.setPaint(bpaint);
		    	} else if (this.textEffect.fill.type == 2) {
		    		com.android.a.a.ae r = FontCache.getRectShape(gx, gy, this.width, this.height, zoom);
		    		// The gradient paint is built once and then only rebounded, until `layoutText`
		    		// or `dispose` clears it.
		    		if (this.cachedPaint == null) {
		    		    this.cachedPaint = FillAttrKit.createGradientPaint(this.textEffect.fill.gradient, r);
		    		} else {
		    			this.cachedPaint.setBounds(r);
		    		}
		    		g.setPaint(this.cachedPaint);
		    		
		    		if (this.textEffect.fill.gradient != null)
		    			this.textEffect.fill.gradient.angle = old;
		    	} else if (this.textEffect.fill.type == 3) {
		    		com.android.a.a.ae r = FontCache.getRectShape(gx, gy, this.width, this.height, zoom);
		    		bpaint = FillAttrKit.createPatternPaint(this.textEffect.fill.pattern, r);
		    		g.setPaint(bpaint);
		    	} else if (this.textEffect.fill.type == 4) {
		    		bpaint = FillAttrKit.createPicturePaint(this.textEffect.fill.picture);
		    		g.setPaint(bpaint);
		    	}
		    } else {
		    	g.setColor(this.color);  
		    }
		    
	    } else {
	    	g.setColor(this.color);
	    }
	    
	    // Vertical text places x an ascent in from the left, and border extents move y.
	    if (this.direction != 0 && this.direction != 1) {
	    	textX = gx + fontMetrics.measureAscent(this.charAttrs);
	    	textY = gy;
	    	if (this.border != null) {
	    		if (this.direction == 2)
	    			textY += ((ManagedBorderBox)this.border).getTopExtent();
	    		else
	    			textY -= ((ManagedBorderBox)this.border).getBottomExtent();
	    	}
	    } else {
	    	textY = gy + fontMetrics.measureAscent(this.charAttrs);
	    	textX = (this.border == null) ? gx: gx + ((ManagedBorderBox)this.border).getLeftExtent();
	    }

	    textNumber = doc.getComplexTextNumber();
	    com.android.a.a.k oldFont = g.getFont();
	    com.android.a.a.k font = fontMetrics.getFont();
	    
	    if (zoom != 1.0f) {
	    	com.android.a.a.k font1 = FontCache.scaleFontSet((FontFamilyGroup)font, zoom);
	    	g.setFont(font1, this.charAttrs);
	    } else
	    	g.setFont(font, this.charAttrs);
	    	
	    // Direction 1 draws from the right edge and direction 3 from the bottom edge.
	    if (this.direction == 1)
	    	textX += width;
	    else if (this.direction == 3)
	    	textY += height;
		// 绘制页码
	    if (this.text != null)
			ViewUtil.layoutLeafChars(this.text, text.length, textX, textY, g, this.fontMetrics,
					null, this.indent, 0, this.direction, this.styleFlags, this.farEastScript,
					textNumber, 0, zoom); // choice: the page number is drawn by the written layoutLeafChars (same 15 argument types), as TextRun2 draws its run
		// The current paint is stored in the style so the decoration draws in the text's color.
		if (this.charAttrs.visible) // choice: twin TextRun2 keeps the text paint for the decoration under visible before drawTextDecoration
			this.charAttrs.shading = g.getPaint();
	
		ViewUtil.drawTextDecoration(this, this.charAttrs, g, this.fontMetrics, textX, textY, offx, offy,
				this.width, this.height, this.offsetX, this.offsetY, this.direction, this.styleFlags,
				this.renderFlags, zoom);

		g.setFont(oldFont);
		g.setColor(tmp);
		if (this.textEffect != null)
			g.setTextEffectAttrs(ElementDecoration.EMPTY);
	    
	}
	@Override
	public boolean isFieldText() {
		return true;
	}
  /**
   * True if any character is double-width under the current script flag; null text gives false.
   */
  public boolean hasComplexChars() {
    if (this.text != null) {
      for (int i = 0, len = this.text.length; i < len; i++) {
        if (FontNameUtil.isDoubleWidth(this.text[i], this.farEastScript)) {
          return true;
        }
      }
    }

    return false;
  }
	@Override
	public ElementDecoration getTextInfo() {
		return textEffect;
	}
	/**
	 * The nearest `ParaView` ancestor, or null when none exists; `layoutText` passes it to the
	 * color helpers for embedded documents.
	 */
	public final LayoutView getPageParent() {
	    LayoutView parent = getParent();
			
	    while (parent != null) {
	    	if (parent instanceof ParaView)
	    		break;
	    	
	    	parent = parent.getParent();
	    }
		
		return parent;
	}
	
	/**
	 * Gradient fill paint reused between paints and cleared by `layoutText` and `dispose`.
	 */
	private ExtendedGradientSpec cachedPaint;
	
	/**
	 * Slot and block kept for the pool that owns this view.
	 */
	private int indexInBlock;
	
	private MemBlock memBlock;
	
	/**
	 * Text effect from `layoutText`; `dispose` releases it.
	 */
	private ElementDecoration textEffect;
	
	@Override
	public void setFreeFlag(boolean free) {
		this.freeFlag = free;
	}

	@Override
	public void setIndexInBlock(int index) {
		this.indexInBlock = index;
	}

	@Override
	public void setMemBlock(MemBlock block) {
		this.memBlock = block;
	}

	public void recycle() {
	    // Only a view marked in use goes back to the pool, and marking it free at once keeps a
	    // second `dispose` from releasing it twice.
	    if (this.freeFlag == false) {
	    	NodeFactory.adPool.release(this);
	    	this.freeFlag = true;
	    }
	}
	
	@Override
	public long viewToModel(float x, float y, boolean[] biased, boolean trailing) {
		Document2 doc = getDocument();
		
		float px = getX() + getWidth() / 2;
		if (x < px) {
			biased[0] = true;
			return getStartOffset(doc);
		} else {
			biased[0] = false;
			return getEndOffset(doc);
		}
	}
	public byte getNumberType(){
		return this.numberType;
	}
	/**
	 * Finds the nearest line view (type 7) or flow root (type 18). A line view marks total pages
	 * dirty for types 1 to 3 and the page number dirty for type 0, while a flow root only sets its
	 * page-start flag.
	 */
	public void markParentDirty() {
		LayoutView parent = this.getParent();
		
		while (parent != null) {
			if (parent.getType() == 7 ||
					parent.getType() == 18)
				break;
			parent = parent.getParent();
		}
		
		if (parent != null) {
			if (parent.getType() == 7) {
				if (numberType == 1 || numberType == 2
						|| numberType == 3)
					((LineView)parent).markTotalPagesDirty(true);
				else
					((LineView)parent).markPageNumberDirty(true);
			} else if (parent.getType() == 18) {
				((FlowRootView)parent).setPageStartFlag(true);
			}
		}
	}

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int layout(Document2 doc, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr, float width, int mode, Paragraph para) {
        return getPositionAt(doc, context, paraAttr, charAttr, width, mode, para);
    }

    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setPosition(long pos) {
        setOffset(pos);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph para, LayoutContext context, CharAttributes charAttr, ParagraphAttributes paraAttrs) {
        layoutText(doc, para, context, charAttr, paraAttrs);
    }

    /** Same as {@link #getParagraph}, under the name this class's callers use. */
    public CharStyle getCharAttrs() {
        return getParagraph();
    }

    /** Same as {@link #getFont}, under the name this class's callers use. */
    public CompositeFont getFontMetrics() {
        return getFont();
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getColor() {
        return getAttributes();
    }

    /** Same as {@link #getTextInfo}, under the name this class's callers use. */
    public ElementDecoration getTextEffect() {
        return getTextInfo();
    }

    /** Same as {@link #setFlags}, under the name this class's callers use. */
    public void setStyleFlags(byte flag) {
        setFlags(flag);
    }

    /** Same as {@link #getRunType}, under the name this class's callers use. */
    public byte getBorderType() {
        return getRunType();
    }

    /** Same as {@link #getLineHeight}, under the name this class's callers use. */
    public float getDisplayHeight() {
        // Despite the name, this returns the descent from `getLineHeight()`, so `getFullHeight`
        // adds a descent to the character height.
        return getLineHeight();
    }

    /** The extra space after the run's text (TextLayoutUtil sets a line end mark's width). */
    private float extraSpace;

    @Override
    public float getExtraSpace() {
        return extraSpace;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    /** The script class setSpaceState keeps and getTextDirection reads (as in TextRun2). */
    private byte spaceState;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    private boolean lineWrapping;
    /** The room above the run setMargin keeps. */
    private float topMargin;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        return alignFlags; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The ascent of the font the number's script takes. */
    @Override
    public float getAscent(Document2 doc) {
        if (fontMetrics == null) {
            return 0;
        }
        // Zero before a font is resolved; otherwise the Asian ascent for far-east script.
        return farEastScript ? fontMetrics.measureAsianAscent(charAttrs) : fontMetrics.getAscent(charAttrs);
    }

    /** The descent of the font the number's script takes (as the twin TextRunView3 reads them). */
    @Override
    public float getDescent(Document2 doc) {
        if (fontMetrics == null) {
            return 0;
        }
        return farEastScript ? fontMetrics.measureAsianDescent(charAttrs) : fontMetrics.getDescent(charAttrs);
    }

    /** The baseline's distance from the view's top: its ascent. */
    @Override
    public float getBaseline() {
        // Reuses `getAscent`, which ignores its document argument.
        return getAscent(getDocument()); // choice: the baseline lies an ascent below the top
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return color;
    }

    @Override
    public void setBidiLevel(byte level) {
        // This writes the same byte as `setFlags`, so a nonzero level also selects the handler
        // measuring path.
        this.styleFlags = level; // the byte the drawing reads (first-commit setStyleFlags)
    }

    @Override
    public byte getBidiLevel() {
        return styleFlags;
    }

    /** The view's measured width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 doc) {
        // Width and height added together, one number for either orientation.
        return getWidth() + getHeight();
    }

    @Override
    public void setKind(byte kind) {
        this.kind = kind;
    }

    @Override
    public byte getKind() {
        return kind;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setSpaceState(byte state) {
        this.spaceState = state;
    }

    @Override
    public byte getTextDirection() {
        return spaceState;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setLineWrapping(boolean wrapping) {
        this.lineWrapping = wrapping;
    }

    @Override
    public boolean isLineWrapping() {
        return lineWrapping;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSplit(boolean split) {
        this.split = split;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /** The end offset in the paragraph that the fitting reached, from which the view keeps its span (as setLength). */
    @Override
    public void setIndex(int index) {
        // Same arithmetic as `setLength`: an end offset of 9 with indent 4 gives a span of 5.
        this.spanLength = index - this.indent; // choice: as TextRun2, the end offset gives the length
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the view lies in a vertical direction (2 or 3, as isInPaintArea tests them). */
    @Override
    public boolean isVertical() {
        return direction != 0 && direction != 1;
    }

    /** Turns the view's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Bit 1 carries vertical and bit 0 reversal; direction 1 made vertical becomes 3, and
        // direction 2 made horizontal becomes 0.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
