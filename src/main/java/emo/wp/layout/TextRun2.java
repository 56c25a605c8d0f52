/*
 * Lays out, measures, paints and hit-tests one run of text inside a paragraph, as a layout element
 * drawn from a pool. layoutText resolves the font, colour, character attributes, text effects and
 * border from the document's style manager; measuring and painting read the font and fontAttrs it
 * sets, so it has to run first. When the note text type is 2, the run's characters are read from
 * the document on each call; otherwise a replacement string is cached once. Offsets are kept
 * relative to the nearest ancestor of type 3 or 4, so getStartOffset and getEndOffset move with
 * that ancestor. Caret stepping, modelToView and viewToModel treat a type-2 run character by
 * character and any other run as one unit.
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
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.gradient.ExtendedGradientSpec;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

/**
 * Instances are pooled: memBlock and indexInBlock record the slot the pool handed out, and
 * freeFlag keeps releaseToPool from returning the same run twice.
 */
public class TextRun2 extends BaseElement implements PooledItem, StyledView {
	private MemBlock memBlock;
	private int indexInBlock;
	/**
	 * True while the run is not held by a caller; releaseToPool returns the run only when this is
	 * false, then sets it back to true.
	 */
	private boolean freeFlag = true;
	// note text type from the style manager; type 2 reads its text from the document each time
	private int noteTextType;
	/**
	 * Read from the style manager in layoutText; a vertical type-2 run passes it to reorderChars
	 * when it rebuilds its characters.
	 */
	private boolean bidiJoint;
	// text position
	protected int relativeStart;
	/**
	 * Number of characters in the run; getEndOffset adds it to the start, and getPositionAt may
	 * set it to zero.
	 */
	protected int length;
	protected CompositeFont font;
	protected com.android.a.a.g color;
	protected CharStyle fontAttrs;
	private ElementDecoration textEffect;
	public float scaleX, scaleY;
	private boolean hidden;
	private boolean farEastScript;
	/**
	 * Replacement text for runs whose note text type is not 2; while set, getParentOwner returns
	 * null and getChars ignores the range it is asked for.
	 */
	private char[] cachedChars;
	/**
	 * Accumulated flags: layoutText ORs in the font set's flags without clearing them first, and
	 * bit 28 marks hidden text for paint to skip; only dispose resets the value.
	 */
	public int fontFlags;
	/**
	 * Any nonzero value sends measuring and hit testing down the handler or cluster path;
	 * setLayoutFlags and setBidiLevel both store into this field.
	 */
	private byte styleBits;

	private byte extraFlags;
	/**
	 * Gradient fill paint cached across paints; layoutText and dispose clear it so the next paint
	 * builds it again from the fill gradient.
	 */
	private ExtendedGradientSpec gradientPaint;
	private boolean vertical;
	/**
	 * This field hides the inherited direction: setSpaceState and getTextDirection use this one,
	 * while measuring, painting, caret stepping and hit testing read super.direction.
	 */
	public byte direction;

	/**
	 * Stores only the paragraph element; font, colour and attributes stay null until layoutText
	 * runs.
	 */
	public TextRun2(Paragraph element) {
		setAttrSet(element);
	}

	/**
	 * Returns the characters between start and end for type-2 runs, or the cached replacement text
	 * for any other run, whatever range was asked for.
	 */
	private char[] getChars(Document2 doc, long start, long end) {
		char[] chars;
		if (noteTextType == 2) {
			if (vertical) {
				// joining is applied on the text of the enclosing paragraph
				LayoutView parent = getParent();
				long paraStart = start;
				long paraEnd = end;
				while (parent != null) {
					if (parent.getType() == 3 || parent.getType() == 4) {
						paraStart = parent.getElemStart(doc);
						paraEnd = parent.getElemEnd(doc);
						break;
					}
					parent = parent.getParent();
				}
				// Example: a paragraph at 100 and a run 105..110 give relStart 5 and len 5, so the
				// whole paragraph is reordered and then the five characters from index 5 are
				// copied out. With no type 3 or 4 ancestor the range itself is read and relStart
				// is 0.
				char[] paraChars = doc.getText(paraStart, paraEnd - paraStart).toCharArray();
				int relStart = (int) (start - paraStart);
				int len = (int) (end - start);
				FontNameUtil.reorderChars(paraChars, relStart, len, 0, bidiJoint); // choice: the TextRunView3:901 twin (paragraph chars, run start, length, 0, bidi joint) calls reorderChars
				chars = new char[len];
				System.arraycopy(paraChars, relStart, chars, 0, len);
			} else {
				chars = doc.getText(start, end - start).toCharArray();
			}
		} else {
			// Filled once, either here or in layoutText, and kept until dispose.
			if (cachedChars == null) {
				String replace = ViewUtil.getNoteText(doc, this, getStartOffset(doc));
				cachedChars = replace.toCharArray();
			}
			chars = cachedChars;
		}
		return chars;
	}

	/**
	 * Start of the nearest ancestor of type 3 or 4, or 0 when there is none, in which case
	 * relativeStart counts from the start of the document.
	 */
	private long getParentElemStart(Document2 doc) {
		long start = 0;
		LayoutView parent = getParent();
		while (parent != null) {
			if (parent.getType() == 3 || parent.getType() == 4) {
				start = parent.getElemStart(doc);
				break;
			}
			parent = parent.getParent();
		}
		return start;
	}

	/**
	 * Runs with cached replacement text have no owner. Otherwise the parent must be a
	 * TextLayoutEngine, or the cast throws ClassCastException.
	 */
	private TextLayoutEngine getParentOwner() {
		return cachedChars != null ? null : (TextLayoutEngine) getParent();
	}

	/**
	 * Grows the run by the advance of one reserved character, along width for side 0 and along
	 * height for any other side, but only if that advance is strictly less than the available
	 * room. Example: available 10 and advance 4 add 4 and return 4; available 4 returns 0 and
	 * leaves the size as it was.
	 */
	@Override
	public float getAdjustedSpan(byte side, float available) {
		float advance = font.measureReservedChar('ـ', fontAttrs, farEastScript, fontFlags);
		if (available - advance > 0) {
			if (side == 0) {
				this.width += advance;
			} else {
				this.height += advance;
			}
			return advance;
		} else {
			return 0.0f;
		}
	}

	/**
	 * The run's extent across the line: the font's height, or its Arabic descent metric when
	 * vertical. getBoxHeight, getLineHeight(doc) and modelToView build on it.
	 */
	@Override
	public float getTextWidth(Document2 doc) {
		if (vertical) {
			return font.measureArabDescent(fontAttrs);
		}
		return font.measureHeight(fontAttrs);
	}

	/**
	 * Measures the run's whole text from its own start to its end offset.
	 */
	@Override
	public float measureRange(Document2 doc, LayoutContext ctx, CharAttributes charAttrs) {
		long s = getStartOffset(doc);
		long e = getEndOffset(doc);
		char[] chars = getChars(doc, s, e);
		TextLayoutEngine owner = getParentOwner();
		// A nonzero styleBits or a horizontal direction (0 or 1) picks measureTextWithHandler from
		// x; otherwise measureTextLimit runs along y. Example: direction 2 with styleBits 0 takes
		// the limit path, and direction 2 with styleBits 0x10 takes the handler path.
		return (styleBits >> 4 != 0 || (styleBits & 0xf) != 0 || super.direction == 0 || super.direction == 1)
				? ViewUtil.measureTextWithHandler(chars, font, fontAttrs, doc, ctx, charAttrs, this.x, owner, relativeStart, farEastScript, styleBits, super.direction, ctx.complexTextNumber, Float.MAX_VALUE, fontFlags)
				: ViewUtil.measureTextLimit(chars, font, fontAttrs, this.y, owner, relativeStart, farEastScript, super.direction, ctx.complexTextNumber, Float.MAX_VALUE, fontFlags);
	}

	/**
	 * Measures the text between start and end with the same path choice as measureRange, and adds
	 * a border extent when includeBorder is set.
	 */
	@Override
	public float measureSpan(Document2 doc, LayoutContext ctx, CharAttributes charAttrs, long start, long end, boolean includeBorder) {
		long startOff = getStartOffset(doc);
		int relStart = relativeStart;
		// When start differs from the run's own start, the relative start passed on is
		// relativeStart less that distance. Example: relativeStart 4, run start 50 and start 53
		// pass 1.
		if (startOff == start) {
			relStart = relativeStart;
		} else {
			int offset = (int) (start - startOff);
			relStart = relativeStart - offset;
		}
		char[] chars = getChars(doc, start, end);
		TextLayoutEngine owner = getParentOwner();
		float width;
		float b;
		if ((styleBits >> 4 != 0 || (styleBits & 0xf) != 0) || super.direction == 0 || super.direction == 1) {
			width = ViewUtil.measureTextWithHandler(chars, font, fontAttrs, doc, ctx, charAttrs, this.x, owner, relStart, farEastScript, styleBits, super.direction, ctx.complexTextNumber, Float.MAX_VALUE, fontFlags);
			if(!includeBorder) {
				return width;
			}
			// On the handler path, horizontal runs add the border's top extent and other
			// directions add its bottom extent; without a border 0 is added.
			b = super.direction == 0 || super.direction == 1 ? getBorder() != null ? ((ManagedBorderBox) getBorder()).getTopExtent() : 0.0f
					: getBorder() != null ? ((ManagedBorderBox) getBorder()).getBottomExtent() : 0.0f;
			width += b;
		} else {
			width = ViewUtil.measureTextLimit(chars, font, fontAttrs, this.y, owner, relStart, farEastScript, super.direction, ctx.complexTextNumber, Float.MAX_VALUE, fontFlags);
			if(!includeBorder) {
				return width;
			}
			// The limit path adds the border's left extent instead.
			b = getBorder() != null ? ((ManagedBorderBox) getBorder()).getLeftExtent() : 0.0f;
			width += b;
		}
		return width;
	}

	@Override
	public int getRelativeStart() {
		return relativeStart;
	}

	/**
	 * Lets ViewUtil.layoutRun fit the run into the given advancement and returns its result code.
	 * For runs with cached text it may then shrink the run or remeasure it.
	 */
	@Override
	public int getPositionAt(Document2 doc, LayoutContext ctx, ParagraphAttributes paraAttrs, CharAttributes charAttrs, float advancement, int flags, Paragraph p) {
		TextLayoutEngine owner = getParentOwner();
		long s = getStartOffset(doc);
		long e = s + length;
		char[] chars = getChars(doc, s, e);
		int r = ViewUtil.layoutRun(chars, font, fontAttrs, advancement, owner, relativeStart, farEastScript, ctx.complexTextNumber, this, flags, ctx, paraAttrs, charAttrs, doc, fontFlags);
		// Runs of type 2 and empty runs are left untouched. A result of 1 without flag bit 4
		// empties the run; a result of 1 with bit 4 remeasures width over s..e, including the
		// border when one exists. e is taken before length can change.
		if (noteTextType != 2 && length > 0) {
			length = (r == 1 && !TextLayoutUtil.isBitSet(flags, 4)) ? 0 : length;
			if (r == 1 && TextLayoutUtil.isBitSet(flags, 4)) {
				this.width = getWidthRange(doc, ctx, charAttrs, s, e, border != null);
			}
		}
		return r;
	}

	/**
	 * The run has no child views, so this always returns null.
	 */
	@Override
	public LayoutView createView(Document2 doc, long start, long end) {
		return null;
	}

	@Override
	public void setLayoutFlags(byte b) {
		styleBits = b;
	}

	@Override
	public void setScale(float scaleX) {
		setExtraSpace(scaleX); // the line-end mark width ViewUtil sets; this run keeps none (see setExtraSpace)
	}

	@Override
	public void setRelativeStart(int start) {
		this.relativeStart = start;
	}

	@Override
	public void setLength(int end) {
		// The argument is an end offset in the paragraph, as for the other runs; the stored length
		// is measured from relativeStart.
		this.length = end - relativeStart;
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

	/**
	 * Resolves font, colour, character attributes, text effects, note text type and border for the
	 * run. Call it before measuring or painting, and again after dispose.
	 */
	@Override
	public void layoutText(Document2 doc, Paragraph p, LayoutContext ctx, CharAttributes charAttrs, ParagraphAttributes paraAttrs) {
		AttributeSet2 attrSet = element.getAttributes();
		AttributeSet2 parentAttrSet = p == null ? null : p.getAttributes();
		AttributeStyleManager style = (AttributeStyleManager)doc.getAttributeStyleManager();
		// The joint flag is set only when the style manager reports exactly 1.
		bidiJoint = (style.getTextBidiJoint(attrSet) == 1);
		FontFamilyGroup fi = null;
		// Outside body text the run takes style 0's font, the normal colour and style 0's
		// character attributes. Hidden and field state still come from the run's own attributes,
		// and the hidden field is left unchanged here.
		if (!ctx.textModel.bodyText) { // choice: "formatted" read as textModel.bodyText, as the twin TextRunView2/3 branch
			fi = FontCache.getFontSetForStyleId(style, attrSet, parentAttrSet, 0);
			font = FontCache.getFontInfo(fi);
			color = style.getNormalColor();

			SimpleAttributeSet styleSet = new SimpleAttributeSet(style.getStyleByID(0));
			fontAttrs = style.getCharFontAttrsForView(styleSet, styleSet, element.getOtherAttr());
			textEffect = style.getTextEffectAttrsForView(styleSet, styleSet, element.getOtherAttr());
			farEastScript = style.isFarEastScript(attrSet, parentAttrSet);

			fontAttrs.hidden = (style.isHiddenForView(attrSet, parentAttrSet, ctx, true));
			fontAttrs.inField = (style.isField(attrSet));
		} else {
			fi = FontCache.getFontSetForAttrCached(attrSet, parentAttrSet, style, false);
			// For content kind 23 the font set is rescaled to style 30's size in pixels. Example:
			// 10 points at 2 pixels per point give 20; a font set of size 40 is scaled by 0.5.
			if (ctx.textModel.contentKind == 23) {
				SimpleAttributeSet styleSet = new SimpleAttributeSet(style.getStyleByID(30));
				float size = style.getFontSize(styleSet, styleSet) * MeasureUtil.pixelsPerPoint;
				float scale = size / fi.getSize();
				fi = FontCache.scaleFontSet(fi, scale);
			}
			
			// Revision types 1 and 2 replace the font with the revision font, scaled to style
			// 153's size in the same way. getRevisionType is asked once here for the font and
			// again below for the colour.
			if(ctx.showRevisions) {
				byte revisionType = RevisionLayoutHelper.getInstance().getRevisionType(ctx, this);
				if(revisionType == 1 || revisionType == 2) {
					fi = FontCache.resolveRevisionFont(attrSet, parentAttrSet, style, charAttrs.revisionAttr, true);
					SimpleAttributeSet styleSet = new SimpleAttributeSet(style.getStyleByID(153));
					float size = style.getFontSize(styleSet, styleSet) * MeasureUtil.pixelsPerPoint;
					float scale = size / fi.getSize();
					fi = FontCache.scaleFontSet(fi, scale);
				}
			}
			font = FontCache.getFontInfo(fi);
			if(ctx.showRevisions) {
				byte revisionType = RevisionLayoutHelper.getInstance().getRevisionType(ctx, this);
				if(revisionType == 1 || revisionType == 2) {
					color = style.getCharColor(attrSet, parentAttrSet, false, charAttrs.hidden, paraAttrs.styleIndex, true); // choice: the revision colour is getCharColor with its last flag set (getFontColorForView passes false; twin TextRunView3 revision branch), char flag and para int as the else branch
				}
			}else {
				color = style.getFontColorForView(attrSet, parentAttrSet, false, charAttrs.hidden, paraAttrs.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
			}
			fontAttrs = style.getCharFontAttrsForView(ctx.textModel, attrSet, parentAttrSet, element.getOtherAttr()); // choice: the context's TextModel filter (as TextRun.layoutText)
			textEffect = style.getTextEffectAttrsForView(ctx.textModel, attrSet, parentAttrSet, element.getOtherAttr());
			hidden = fontAttrs.hidden;
			farEastScript = style.isFarEastScript(attrSet, parentAttrSet);
		}
		// ORed into the earlier flags, so bits from a previous layout stay set until dispose.
		fontFlags = fontFlags | fi.flags;
		noteTextType = style.getNoteTextType(attrSet);
		// Every run with a note text type other than 2 caches its replacement text now, so
		// getChars never reads the document for it.
		if (noteTextType != 2) {
			String replace = ViewUtil.getNoteText(doc, this, getStartOffset(doc));
			cachedChars = replace.toCharArray();
		}
		// Border and shading are built only for body text that does not skip borders; otherwise
		// the fields keep whatever they held before.
		if (ctx.textModel.bodyText && !ctx.textModel.skipBorder) {
			// border boxes of the run
			border = ViewUtil.createCharBorder(doc, p, this);
			shading = ViewUtil.getCharShadingColor(doc, p, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
		}
		if(fontAttrs.hidden) {
			fontAttrs.underline = 18; // choice: the hidden-text line style 18, as simpletext TextRun sets fontAttrs.underline
		}
		// Clearing this makes paint rebuild the gradient from the attributes just resolved.
		gradientPaint = null;
		// Bit 28 makes paint return early for hidden runs.
		if(ctx.hideHiddenText) {
			fontFlags = FontNameUtil.setBit(fontFlags, 28);
		}
	}

	public void setAttrSet(Paragraph p) {
		element = p;
	}

	@Override
	public void setSelectable(boolean value) {
	}

	/**
	 * getExtraSpace always returns 0, so this equals getTextWidth.
	 */
	@Override
	public float getBoxHeight(Document2 d) {
		return getTextWidth(d) + getExtraSpace();
	}

	@Override
	public int getLength() {
		return length;
	}

	/**
	 * Writes this class's direction field, which getTextDirection reads; the direction used for
	 * measuring and drawing is the inherited one.
	 */
	@Override
	public void setSpaceState(byte d) {
		direction = (byte) d;
	}

	@Override
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Same rule as setLength. Example: relativeStart 3 and idx 8 give length 5; an idx below
	 * relativeStart gives a negative length.
	 */
	@Override
	public void setIndex(int idx) {
		this.length = idx - relativeStart;
	}

	@Override
	public void setVertical(boolean v) {
		vertical = v;
	}

	@Override
	public byte getLayoutFlags() {
		return styleBits;
	}

	/**
	 * The argument is not used: with a border, horizontal runs report its bottom extent and other
	 * directions its right extent; without a border 0 is returned.
	 */
	@Override
	public float getScale(boolean start) {
		if (border != null) {
			return (super.direction == 0 || super.direction == 1) ? ((ManagedBorderBox) border).getBottomExtent()
					: ((ManagedBorderBox) border).getRightExtent();
		}
		return 0;
	}

	@Override
	public void setFlags(byte flags) {
		this.extraFlags = flags;
	}

	@Override
	public void setAscentOffset(float offset) {
	}

	@Override
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	@Override
	public void setAlignment(byte flag) {
		this.alignFlags = flag;
	}

	// the align flags setAlignment keeps (setAlignFlags in the first commit)
	private byte alignFlags;

	@Override
	public byte getAlignFlags() {
		return alignFlags;
	}

	@Override
	public void setPartial(boolean flag) {

	}

	@Override
	public boolean isSplittable() {
		return false;
	}

	/**
	 * Clears layout and view state and returns the run to the pool. vertical, direction,
	 * alignFlags, extraFlags, scaleX, scaleY, hidden, fontAttrs and textIndex keep their values
	 * until they are set again.
	 */
	@Override
	public void dispose() {
		super.dispose();
		font = null;
		color = null;
		relativeStart = length = 0;
		farEastScript = false;
		styleBits = 0;
		noteTextType = 0;
		cachedChars = null;
		fontFlags = 0;
		bidiJoint = false;
		kind = 0;
		state = 0;
		level = 0;
		depth = 0;
		spacing = 0;
		selected = false;
		split = false;
		dirty = false;
		lineWrapping = false;
		paintMode = 0;
		position = 0;
		topMargin = 0;
		// release is called on the text effect before the reference is dropped.
		if (textEffect != null) {
			textEffect.release();
			textEffect = null;
		}
		gradientPaint = null;

		// The release comes last, so the run is already cleared when the pool hands it out again.
		releaseToPool();
	}

	@Override
	public boolean isVertical() {
		return vertical;
	}

	@Override
	public CharStyle getParagraph() {
		return fontAttrs;
	}

	@Override
	public CompositeFont getFont() {
		return font;
	}

	@Override
	public float getAdjustPosition() {
		return fontAttrs.charPosition;
	}

	/**
	 * For axis 1 returns ascent divided by height, using the Arabic metrics when vertical; any
	 * other axis gives 0. Example: ascent 8 and height 10 give 0.8. A zero height gives an
	 * infinite or NaN float.
	 */
	@Override
	public float getAlignment(int axis) {
		if (axis == 1) {
			float descent;
			float ascent;
			if (vertical) {
				descent = font.measureArabDescent(fontAttrs);
				ascent = font.measureArabAscent(fontAttrs);
			} else {
				descent = font.measureHeight(fontAttrs);
				ascent = font.measureAscent(fontAttrs);
			}
			float ratio = ascent / descent;
			return ratio;
		}
		return 0;
	}

	/**
	 * The copy shares font, colour and the cachedChars array with this run. fontAttrs, textEffect,
	 * border, direction, styleBits and vertical are not copied, so fontAttrs and textEffect are
	 * null until layoutText runs on the copy.
	 */
	@Override
	public Object getCopy() {
		TextRun2 run = new TextRun2(element);
		run.relativeStart = relativeStart;
		run.length = length;
		run.font = this.font;
		run.color = color;
		run.cachedChars = cachedChars;
		run.noteTextType = noteTextType;
		run.fontFlags = fontFlags;
		return run;
	}

	@Override
	public long getEndOffset(Document2 doc) {
		return getStartOffset(doc) + length;
	}

	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}

	/**
	 * Moves the caret one step in visual terms. A negative pos is a sentinel for entering the run
	 * from an edge; any other pos is passed to getPosStepOffset.
	 */
	@Override
	public long getPosStepCoord(long pos, boolean forward, boolean canChange, boolean[] b, boolean boundCheck) {
		Document2 doc = getDocument();
		if (noteTextType == 2) {
			if (pos < 0) {
				// The result depends only on pos and the direction and is the same for either
				// value of forward: pos -1 is true for directions 1 and 3, any other negative pos
				// for directions 0 and 2. Example: pos -1 in direction 1 enters a type-2 run at
				// start+1 with b[0] true.
				boolean rlt = forward ? (pos == -1 ? (super.direction == 1 || super.direction == 3) : (super.direction == 0 || super.direction == 2))
						: (pos == -1 ? (super.direction == 1 || super.direction == 3) : (super.direction == 0 || super.direction == 2));
				if (rlt) {
					b[0] = true;
					return getStartOffset(doc) + 1;
				} else {
					b[0] = false;
					return getEndOffset(doc) - 1;
				}
			} else {
				// Reversed directions 1 and 3 flip the stepping sense before delegating.
				return getPosStepOffset(pos, (super.direction == 1 || super.direction == 3) ? !forward : forward, canChange, b, boundCheck);
			}
		} else {
			if (pos < 0) {
				boolean rlt = forward ? (pos == -1 ? (super.direction == 1 || super.direction == 3) : (super.direction == 0 || super.direction == 2))
						: (pos == -1 ? (super.direction == 1 || super.direction == 3) : (super.direction == 0 || super.direction == 2));
				// A run that is not type 2 has no inner positions, so entering lands on its end or
				// its start.
				if (rlt) {
					b[0] = true;
					return getEndOffset(doc);
				} else {
					b[0] = false;
					return getStartOffset(doc);
				}
			} else {
				return getPosStepOffset(pos, (super.direction == 1 || super.direction == 3) ? !forward : forward, canChange, b, boundCheck);
			}
		}
	}

	/**
	 * Steps one logical position: -1 and -2 are entry sentinels on input and leave-run sentinels
	 * on output, b[0] tells which side of the position the caret sits on, and canChange and
	 * boundCheck are not used.
	 */
	@Override
	public long getPosStepOffset(long pos, boolean forward, boolean canChange, boolean[] b, boolean boundCheck) {
		Document2 doc = getDocument();
		if (noteTextType == 2) {
			if (pos == -1) {
				b[0] = false;
				return getEndOffset(doc) - 1;
			} else if (pos == -2) {
				b[0] = true;
				return getStartOffset(doc) + 1;
			}

			// Example with a run 10..15: forward from 12 gives 13; from 15 it gives 16, past the
			// end, so -2; from 9 it gives 10, clamped to 11. The caret never rests on the start
			// going forward, and reaching the end sets b[0] true.
			if (forward) {
				pos++;
				long off = getEndOffset(doc);
				if (pos > off) {
					pos = -2;
				} else {
					if (pos == off) {
						b[0] = true;
					}
					off = getStartOffset(doc);
					if (pos <= off) {
						pos = off + 1;
					}
				}
			} else {
				// Backward mirrors this: below start gives -1, landing on start sets b[0] false,
				// and any position at or past the end is clamped to end-1.
				pos--;
				long off = getStartOffset(doc);
				if (pos < off) {
					pos = -1;
				} else {
					if (pos == off) {
						b[0] = false;
					}
					off = getEndOffset(doc);
					if (pos >= off) {
						pos = off - 1;
					}
				}
			}
		} else {
			if (pos == -1) {
				b[0] = false;
				return getStartOffset(doc);
			} else if (pos == -2) {
				b[0] = true;
				return getEndOffset(doc);
			}

			// The whole run is one step. Example with a run 10..15: forward from 12 lands on 15
			// with b[0] true, from 15 it returns -2; backward from 12 lands on 10, from 10 it
			// returns -1.
			long off = 0;
			if (forward) {
				off = getEndOffset(doc);
				pos += 1;
				if (pos > off) {
					pos = -2;
				} else {
					b[0] = true;
					pos = off;
				}
			} else {
				off = getStartOffset(doc);
				pos -= 1;
				if (pos < off) {
					pos = -1;
				} else {
					b[0] = false;
					pos = off;
				}
			}
		}

		return pos;
	}

	/**
	 * The document offset of the run's first character, found by walking the parents on every
	 * call.
	 */
	@Override
	public long getStartOffset(Document2 doc) {
		return getParentElemStart(doc) + relativeStart;
	}

	/**
	 * The run's own type code; ancestors of type 3 or 4 are what getChars and getParentElemStart
	 * look for.
	 */
	@Override
	public int getType() {
		return 15;
	}

	@Override
	public float getExtraSpace() {
		return 0.0f;
	}

	@Override
	public byte getTextDirection() {
		return direction;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Widens the run's box by its insets and checks overlap only along the line: x for directions
	 * 0 and 1, y for 2 and 3. An empty run or query area is never paintable. Example: x 100, width
	 * 50, insets 2 and 3 span 98..153, so a query at x 150 with width 10 overlaps.
	 */
	@Override
	public boolean isInPaintArea(float x, float y, float width, float height) {
		float sx = this.x - leftInset;
		float sy = this.y - topInset;
		float w = this.width;
		float h = this.height;
		if(width <=0 || height <= 0 || w <= 0 || h <= 0) return false;
		float ex = (this.x + rightInset) + w;
		float ey = (this.y + bottomInset) + h;
		
		boolean paintable = ((super.direction == 0 || super.direction == 1) && sx < x + width && x < ex)
				|| ((super.direction == 2 || super.direction == 3) && sy < y + height && y < ey);
		return paintable;
	}

	@Override
	public float getMarginStart() {
		return 0;
	}

	@Override
	public int getMarginEnd() {
		return 0;
	}

	@Override
	public boolean isFarEast() {
		return farEastScript;
	}

	@Override
	public byte getRunType() {
		return 0;
	}

	/**
	 * Turns a document offset into a zero-thickness caret box inside the run's bounds, with the
	 * run's text extent as its length.
	 */
	@Override
	public ViewBounds modelToView(long offset, boolean isReverse, ViewBounds rc) {
		Document2 doc = getDocument();
		ViewBounds bounds = getViewBounds(rc);
		float barSize = 0;

		if (noteTextType == 2) {
			long start = getStartOffset(doc);
			long end = getEndOffset(doc);
			// An offset strictly inside a type-2 run measures the characters from start to offset,
			// adds the matching border extent and places the caret there.
			if (start < offset && offset < end) {
				TextLayoutEngine owner = getParentOwner();
				int comp = doc.getComplexTextNumber();

				char[] chars = getChars(doc, start, offset);
				if (chars == null) {
					return bounds;
				}
				if (super.direction == 0 || super.direction == 1) {
					barSize = ViewUtil.measureTextWithHandler(chars, font, fontAttrs, doc, null, null, this.x, owner, relativeStart, false, styleBits, super.direction, comp, Float.MAX_VALUE, fontFlags);
					barSize += (getBorder() != null ? ((ManagedBorderBox) getBorder()).getTopExtent() : 0.0f);
					// Direction 1 lays out from the right edge, so the measured prefix is
					// subtracted from the width. Example: width 60 and a prefix of 20 put the
					// caret 40 from the left.
					barSize = (super.direction == 1) ? this.width - barSize : barSize;
					bounds.setBounds(bounds.x + barSize, bounds.y, 0, getTextWidth(doc));
				} else {
					if (styleBits >> 4 != 0 || (styleBits & 0xf) != 0) {
						barSize = ViewUtil.measureTextWithHandler(chars, font, fontAttrs, doc, null, null, this.y, owner, relativeStart, false, styleBits, super.direction, comp, Float.MAX_VALUE, fontFlags);
						barSize += (getBorder() != null ? ((ManagedBorderBox) getBorder()).getBottomExtent() : 0.0f);
					} else {
						barSize = ViewUtil.measureTextLimit(chars, font, fontAttrs, this.y, owner, relativeStart, false, super.direction, comp, Float.MAX_VALUE, fontFlags);
						barSize += (getBorder() != null ? ((ManagedBorderBox) getBorder()).getLeftExtent() : 0.0f);
					}
					barSize = (super.direction == 3) ? this.height - barSize : barSize;
					bounds.setBounds(bounds.x, bounds.y + barSize, getTextWidth(doc), 0);
				}
			} else {
				// At or outside the ends the caret goes to the run edge that comes first or last
				// in reading order, pushed out by that side's inset.
				if (super.direction == 0) {
					if (offset <= start) {
						barSize = bounds.x - leftInset;
					} else {
						barSize = bounds.x + bounds.width + rightInset;
					}
					bounds.setBounds(barSize, bounds.y, 0, getTextWidth(doc));
				} else if (super.direction == 1) {
					if (offset <= start) {
						barSize = bounds.x + bounds.width + rightInset;
					} else {
						barSize = bounds.x - leftInset;
					}
					bounds.setBounds(barSize, bounds.y, 0, getTextWidth(doc));
				} else if (super.direction == 2) {
					if (offset <= start) {
						barSize = bounds.y - topInset;
					} else {
						barSize = bounds.y + bounds.height + bottomInset;
					}
					bounds.setBounds(bounds.x, barSize, getTextWidth(doc), 0);
				} else {
					if (offset <= start) {
						barSize = bounds.y + bounds.height + bottomInset;
					} else {
						barSize = bounds.y - topInset;
					}
					bounds.setBounds(bounds.x, barSize, getTextWidth(doc), 0);
				}
			}
		} else {
			// Runs that are not type 2 place the caret only before or after the whole run, with no
			// insets.
			long start = getStartOffset(doc);
			float textWidth = vertical ? font.measureArabDescent(fontAttrs) : font.measureHeight(fontAttrs);
			if (super.direction == 0 || super.direction == 1) {
				if (super.direction == 1) {
					barSize = offset > start ? bounds.x - 0 : bounds.x + bounds.width + 0;
				} else {
					barSize = offset <= start ? bounds.x - 0 : bounds.x + bounds.width + 0;
				}
				bounds.setBounds(barSize, bounds.y, 0, textWidth);
			} else {
				barSize = offset <= start ? bounds.y - 0 : bounds.y + bounds.height + 0;
				if (super.direction == 3) {
					barSize = offset <= start ? bounds.y + bounds.height + 0 : bounds.y - 0;
				}
				bounds.setBounds(bounds.x, barSize, 0, textWidth);
			}
		}
		return bounds;
	}

	@Override
	public byte getFlags() {
		return extraFlags;
	}

	@Override
	public com.android.a.a.g getAttributes() {
		return color;
	}

	@Override
	public byte getShadowType() {
		return 0;
	}

	/**
	 * Draws the run's characters at its offset plus (x, y) with the resolved colour or text
	 * effect, then its highlight and decorations, and restores the graphics font, colour and text
	 * effect afterwards.
	 */
	@Override
	public void paint(Canvas v, FontGraphics g, PaintContext pc, float x, float y, float scale) {
		// Hidden text is skipped only when layoutText set bit 28 for a hide-hidden-text context.
		if(fontAttrs.hidden && FontNameUtil.hasBit(fontFlags, 28)) {
			return;
		}
		Document2 doc = getDocument();
		TextLayoutEngine owner = getParentOwner();
		float px = this.x + x;
		float py = this.y + y;
		com.android.a.a.g orig = g.getColor();
		int strategy = g.getShowType();
		// Text effects apply only when the graphics show type is 0; otherwise the plain colour is
		// used.
		if (textEffect != null && strategy == 0) {
			float barSize = 0;
			// A gradient fill's angle is turned for the text direction while the effect is
			// applied. Its original value is kept in barSize and put back after the fill paint is
			// set.
			if (textEffect.fill != null && textEffect.fill.type == 2 && textEffect.fill.gradient != null) {
				barSize = textEffect.fill.gradient.angle;
				textEffect.fill.gradient.angle = ViewUtil.rotateAngle(super.direction, barSize);
			}
			g.setTextEffectAttrs(textEffect);
			// The outline gradient angle is turned only for building the border paint and restored
			// right away.
			if (textEffect.outline != null && textEffect.outline.gradient != null) {
				float angle = textEffect.outline.gradient.angle;
				textEffect.outline.gradient.angle = ViewUtil.rotateAngle(super.direction, angle);
				com.android.a.a.ae rect = FontCache.getRectShape(px, py, this.width, this.height, scale);
				g.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient, rect));
				textEffect.outline.gradient.angle = angle;
			}
			if (textEffect.fill != null && textEffect.fill.type > 0) {
				com.android.a.a.aa paint;
				if (textEffect.fill.type == 1) {
					paint = textEffect.fill.solid.color != null ? textEffect.fill.solid.color : color;
					g.setPaint(paint);
				} else if (textEffect.fill.type == 2) {
					com.android.a.a.ae rect = FontCache.getRectShape(px, py, this.width, this.height, scale);
					// The cached gradient is built once and afterwards only moved to the new
					// bounds, so a later angle change has no effect until layoutText or dispose
					// clears it.
					if (gradientPaint == null) {
						gradientPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, rect);
					} else {
						gradientPaint.setBounds(rect);
					}
					g.setPaint(gradientPaint);
					if (textEffect.fill.gradient != null) {
						textEffect.fill.gradient.angle = barSize;
					}
				} else if (textEffect.fill.type == 3) {
					com.android.a.a.ae rect = FontCache.getRectShape(px, py, this.width, this.height, scale);
					paint = FillAttrKit.createPatternPaint(textEffect.fill.pattern, rect);
					g.setPaint(paint);
				} else if (textEffect.fill.type == 4) {
					paint = FillAttrKit.createPicturePaint(textEffect.fill.picture);
					g.setPaint(paint);
				}
			} else {
				g.setColor(color);
			}
		} else {
			g.setColor(color);
		}
		float lx, ly;
		// Horizontal runs put the baseline an ascent below the top and start after the border's
		// top extent. Vertical runs shift x by the ascent, and move y down by the left extent for
		// direction 2 or up by the bottom extent otherwise.
		if (super.direction == 0 || super.direction == 1) {
			ly = py + (vertical ? font.measureArabAscent(fontAttrs) : font.measureAscent(fontAttrs));
			lx = px + (border == null ? 0 : ((ManagedBorderBox) border).getTopExtent());
		} else {
			lx = px + (vertical ? font.measureArabAscent(fontAttrs) : font.measureAscent(fontAttrs));
			if (border != null) {
				ly = (super.direction == 2) ? py + ((ManagedBorderBox) border).getLeftExtent() : py - ((ManagedBorderBox) border).getBottomExtent();
			} else {
				ly = py;
			}
		}
		long start = getStartOffset(doc);
		long end = getEndOffset(doc);
		int comp = doc.getComplexTextNumber();
		ViewUtil.paintHighlight(g, x, y, this, element, doc, fontAttrs, super.direction, false, scale);
		char[] chars = getChars(doc, start, end);
		com.android.a.a.k s = g.getFont();
		com.android.a.a.k old = font.getFont();
		// Any scale other than 1 draws with a scaled copy of the font set.
		old = scale != 1 ? FontCache.scaleFontSet((FontFamilyGroup) old, scale) : old;
		g.setFont(old, fontAttrs);
		// reversed orientations start drawing from the far edge
		if (super.direction == 1) {
			lx += this.width;
		} else if (super.direction == 3) {
			ly += this.height;
		}
		if (chars != null) {
			ViewUtil.layoutLeafChars(chars, chars.length, lx, ly, g, font, owner, relativeStart, 0, super.direction, styleBits, farEastScript, comp, fontFlags, scale); // choice: the run drawing by direction is the written layoutLeafChars (same arguments)
		}
		// Stores the paint just used into the shared character attributes, so later readers of
		// fontAttrs see it.
		if (fontAttrs.visible) {
			fontAttrs.shading = g.getPaint();
		}
		ViewUtil.drawTextDecoration(this, fontAttrs, g, font, lx, ly, x, y, this.width, this.height, scaleX, scaleY, super.direction, styleBits, fontFlags, scale);

		// Restores the state saved at the start, so later runs are drawn with the caller's font
		// and colour.
		g.setFont(s);
		g.setColor(orig);
		if (textEffect != null) {
			g.setTextEffectAttrs(ElementDecoration.EMPTY);
		}
	}

	@Override
	public boolean isWrappable() {
		return true;
	}

	@Override
	public ElementDecoration getTextInfo() {
		return textEffect;
	}

	public int getNoteTextType() {
		return noteTextType;
	}

	@Override
	public void setFreeFlag(boolean b) {
		freeFlag = b;
	}

	@Override
	public void setIndexInBlock(int v) {
		indexInBlock = v;
	}

	@Override
	public void setMemBlock(MemBlock memBlock) {
		this.memBlock = memBlock;
	}

	/**
	 * Does nothing while freeFlag is still true, which is the state a new instance starts in.
	 */
	public void releaseToPool() {
		if (!freeFlag) {
			NodeFactory.wPool.release(this); // the pool NodeFactory acquires TextRun2 from
			freeFlag = true;
		}
	}

	/**
	 * Maps a point to a document offset and sets b[0] to say which side of it the caret belongs
	 * on. An empty type-2 run returns -1.
	 */
	@Override
	public long viewToModel(float x, float y, boolean[] b, boolean range) {
		Document2 doc = getDocument();
		if (noteTextType == 2) {
			long start = getStartOffset(doc);
			long end = getEndOffset(doc);
			TextLayoutEngine owner = getParentOwner();
			char[] chars = getChars(doc, start, end);
			if (chars == null || chars.length < 1) {
				return -1;
			}
			// The last character decides how a hit at the very end is reported.
			char sChar = chars[chars.length - 1];
			// The hit-test origin is the run's left or top, or the right edge for direction 1 and
			// the bottom for direction 3, shifted by the border.
			float barSize = this.x;
			float w = this.y;
			if(super.direction == 1) {
				barSize += this.width;
			}else if(super.direction == 3) {
				w += this.height;
			}
			long offset = 0;
			if (border != null) {
				if (super.direction == 0 || super.direction == 1)
					barSize += border != null ? ((ManagedBorderBox) border).getTopExtent() : 0.0f;
				else if (super.direction == 2)
					w += border != null ? ((ManagedBorderBox) border).getLeftExtent() : 0.0f;
				else
					w -= border != null ? ((ManagedBorderBox) border).getBottomExtent() : 0.0f;
			}
			// Vertical directions use cluster hit testing only when styleBits is nonzero;
			// horizontal ones always hit-test clusters from the adjusted x.
			if (super.direction == 2 || super.direction == 3) {
				offset = styleBits >> 4 != 0 || (styleBits & 0xf) != 0 ? ViewUtil.hitTestCluster(chars, font, fontAttrs, w, y, owner, relativeStart, styleBits, super.direction, false, doc.getComplexTextNumber(), fontFlags) : ViewUtil.hitTestChar(chars, font, fontAttrs, w, y, owner, relativeStart, super.direction, false, doc.getComplexTextNumber(), fontFlags);
			} else {
				offset = ViewUtil.hitTestCluster(chars, font, fontAttrs, barSize, x, owner, relativeStart, styleBits, super.direction, false, doc.getComplexTextNumber(), fontFlags);
			}
			start += offset;
			// A hit at the end whose last character lies between '\n' and '\017' returns end-1
			// with b[0] false, unless range is set, in which case it stays on end with b[0] true.
			if (start == end) {
				if (sChar >= '\n' && sChar <= '\017') {
					if (range) {
						b[0] = true;
					} else {
						end--;
						b[0] = false;
						return end;
					}
				} else {
					b[0] = true;
				}
			} else {
				// Hits at the parent's start or the run's start stick forward; other positions
				// take b[0] true only when getDirection() is 0.
				if (start == getParent().getStartOffset(doc) || start == getStartOffset(doc)) {
					b[0] = false;
				} else {
					b[0] = getDirection() == 0;
				}
			}
			end = start;

			return end;
		} else {
			// Other runs split at their midpoint in reading order. Example: direction 0, x 100 and
			// width 40 put a click at 125 past 120, so the end offset is returned with b[0] true.
			boolean state = super.direction == 0 ? x > this.x + this.width / 2 : super.direction == 1 ? x < this.x + this.width / 2 : super.direction == 2 ? y > this.y + this.height / 2 : y < this.y + this.height / 2;
			if (state) {
				b[0] = true;
				long start = getStartOffset(doc);
				long end = start + length;
				return end;
			} else {
				b[0] = false;
				long start = getStartOffset(doc);
				return start;
			}
		}
	}

    /** Same as {@link #measureSpan}, under the name this class's callers use. */
    public float getWidthRange(Document2 doc, LayoutContext ctx, CharAttributes charAttrs, long start, long end, boolean includeBorder) {
        return measureSpan(doc, ctx, charAttrs, start, end, includeBorder);
    }

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int layout(Document2 doc, LayoutContext ctx, ParagraphAttributes paraAttrs, CharAttributes charAttrs, float advancement, int flags, Paragraph p) {
        return getPositionAt(doc, ctx, paraAttrs, charAttrs, advancement, flags, p);
    }

    /** Same as {@link #createView}, under the name this class's callers use. */
    public LayoutView findChild(Document2 doc, long start, long end) {
        return createView(doc, start, end);
    }

    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setPosition(long pos) {
        setOffset(pos);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph p, LayoutContext ctx, CharAttributes charAttrs, ParagraphAttributes paraAttrs) {
        layoutText(doc, p, ctx, charAttrs, paraAttrs);
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getColor() {
        return getAttributes();
    }

    /** Same as {@link #getTextInfo}, under the name this class's callers use. */
    public ElementDecoration getTextEffect() {
        return getTextInfo();
    }

    /** The underline thickness (paint hands scaleX to drawTextDecoration); setIndentX is StyledView's name. */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Same as {@link #setIndex}, under the name this class's callers use. */
    public void setEndIndex(int idx) {
        setIndex(idx);
    }

    /** Same as {@link #getRunType}, under the name this class's callers use. */
    public byte getBorderType() {
        return getRunType();
    }

	/**
	 * The value is discarded, so getExtraSpace stays 0 and setScale has no lasting effect.
	 */
	@Override
	public void setExtraSpace(float extraSpace) {
		// choice: this run keeps no extra space (its getExtraSpace answers 0 in the first commit)
	}

	// StyledView members the line layout sets and reads on a run (state of their own where the run
	// kept none).
	private byte kind;
	private byte state;
	private int level;
	private int depth;
	/** The word spacing setSpacing keeps. */
	private float spacing;
	private boolean selected;
	private boolean split;
	private boolean dirty;
	private boolean lineWrapping;
	/** The paint mode setMode keeps. */
	private byte paintMode;
	/** The position setPosition(byte) keeps (as in PhoneticRun). */
	private byte position;
	/** The room above the run setMargin keeps. */
	private float topMargin;

	@Override
	public byte getAlignmentFlag() {
		return alignFlags; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
	}

	/** The ascent of the font the run's script takes. */
	@Override
	public float getAscent(Document2 doc) {
		// font is null before layoutText and after dispose; the metric is then reported as 0.
		if (font == null) {
			return 0;
		}
		return farEastScript ? font.measureAsianAscent(fontAttrs) : font.getAscent(fontAttrs);
	}

	/** The descent of the font the run's script takes (as the twin TextRunView3 reads them). */
	@Override
	public float getDescent(Document2 doc) {
		if (font == null) {
			return 0;
		}
		return farEastScript ? font.measureAsianDescent(fontAttrs) : font.getDescent(fontAttrs);
	}

	/** The leading of the font the run's script takes. */
	@Override
	public float getLeading() {
		if (font == null) {
			return 0;
		}
		return farEastScript ? font.getAsianLeading(fontAttrs) : font.getLeading(fontAttrs);
	}

	/** The baseline's distance from the run's top: its ascent. */
	@Override
	public float getBaseline() {
		// Works on the document looked up from the run, since the interface passes none here.
		return getAscent(getDocument()); // choice: the baseline lies an ascent below the top
	}

	@Override
	public com.android.a.a.g getFontColor() {
		return color;
	}

	@Override
	public void setBidiLevel(byte level) {
		setLayoutFlags(level); // the byte the drawing reads (first-commit setStyleBits = setLayoutFlags)
	}

	@Override
	public byte getBidiLevel() {
		return getLayoutFlags();
	}

	/** The run's measured width together with its height, as the twin TextRunView gives it. */
	@Override
	public float getElementSpan(Document2 doc) {
		// Example: width 30 and height 12 give 42.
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

	/** A run holds no lines of its own (as the twins AutoShapeView and PageNumberView). */
	@Override
	public int getLineCount() {
		return 0;
	}

	/** The first-commit overrides of these two are getTextWidth(doc) and getBoxHeight(doc). */
	@Override
	public float getLineHeight(Document2 doc) {
		return getTextWidth(doc);
	}

	@Override
	public float getFullHeight(Document2 doc) {
		return getBoxHeight(doc);
	}

	/** The line spacing of the run's font: the Asian one for a far-east run (as the twin PhoneticRun). */
	@Override
	public float getLineHeight() {
		// Same null rule as getAscent: no font yields 0.
		if (font == null) {
			return 0;
		}
		return farEastScript ? font.getAsianSpacing(fontAttrs) : font.getNormalSpacing(fontAttrs);
	}

	@Override
	public void setMode(byte mode) {
		this.paintMode = mode;
	}

	@Override
	public byte getPaintMode() {
		return paintMode;
	}

	@Override
	public void setPosition(byte position) {
		this.position = position;
	}

	@Override
	public byte getPosition() {
		return position;
	}

	@Override
	public float getSpacing() {
		return spacing;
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

	/**
	 * Both indents are kept as the scale values paint hands to drawTextDecoration.
	 */
	@Override
	public void setIndentX(float x) {
		setScaleX(x);
	}

	@Override
	public void setIndentY(float y) {
		setScaleY(y);
	}

	@Override
	public void setMargin(float top) {
		this.topMargin = top;
	}
}
