package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.core.DefaultAttrs;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class MsoStyleImporter
{
	private IntHashtable2 ignoredStyles = new IntHashtable2(12);

	protected IntArrayList indexBuffer = new IntArrayList();

	protected IntArrayList numberBuffer = new IntArrayList();

	private Vector<String> styleNames = new Vector<String>(100);

	private Vector<StyleRun> entryList = new Vector<StyleRun>(100);

	private StyleRun currentEntry = new StyleRun();

	private SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

	protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

	private PageSetup docModel;

	protected SimpleAttributeSet defaultStyle;

	protected boolean bulletApplied;

	private short[] fontIndexes;

	private TextRecord cacheIndex;

	private Hashtable<String, Integer> colorIndexes = new Hashtable<String, Integer>();

	private IntHashtable2 indentValues = new IntHashtable2(12);

	private int maxNestingLevel = 15;

	private WPDocument document;

	private AttributeStyleManager attrModifier;

	private void applyStyle(final AttributeSet attributeset, final String name, final boolean isParaStyle, final int styleId) {
		this.cacheIndex.flagE = !isParaStyle;
		int id = 0;
		// Ids below 10, negatives included, map to themselves. Larger ids reuse the id stored for
		// them in indentValues, or else take the next free slot from maxNestingLevel, starting at
		// 15.
		if (styleId < 10) {
			id = styleId;
		} else if (this.indentValues.containsKey(styleId)) {
			id = (Integer) this.indentValues.get(styleId);
		} else {
			id = this.maxNestingLevel;
			++this.maxNestingLevel;
		}
		if (!this.colorIndexes.containsKey(name)) {
			this.cacheIndex.text = name;
			this.colorIndexes.put(name, id);
		}
		if (isParaStyle) {
			// Built-in styles 0 to 6, 96 and 101 always start from reset defaults. Other paragraph
			// styles start from a copy of style 94's attributes once style 94 has been seen. The
			// clone keeps later edits out of that shared array.
			if (this.fontIndexes == null || styleId == 0 || styleId == 1 || styleId == 2 || styleId == 3
					|| styleId == 4 || styleId == 5 || styleId == 6 || styleId == 96 || styleId == 101) {
				resetParaDefaults(this.cacheIndex.buffer);
				resetCharProps(this.cacheIndex.buffer, null);
			} else {
				this.cacheIndex.buffer.setAttributes(this.fontIndexes.clone());
			}
			if (styleId == 1) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 24.0f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setAutoSpaceFontSize(this.cacheIndex.buffer, 18.0f);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 1);
			} else if (styleId == 2) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 18.0f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 2);
			} else if (styleId == 3) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 13.5f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 3);
			} else if (styleId == 4) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 12.0f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 4);
			} else if (styleId == 5) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 10.0f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 5);
			} else if (styleId == 6) {
				this.attrModifier.setFontSize(this.cacheIndex.buffer, 7.5f);
				this.attrModifier.setBold(this.cacheIndex.buffer, true);
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 6);
			} else if (styleId == 7) {
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 7);
			} else if (styleId == 8) {
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 8);
			} else if (styleId == 9) {
				this.attrModifier.setParaLevel(this.cacheIndex.buffer, 9);
			}
			applySectionAttributes(attributeset, this.cacheIndex.buffer, id + 2, false);
			this.cacheIndex.model = this.docModel;
			applyCssAttributes(attributeset, this.cacheIndex.buffer, true, true);
			// Captured after the CSS is applied, so style 94's final attributes become the base
			// for paragraph styles processed after it.
			if (styleId == 94) {
				this.fontIndexes = this.cacheIndex.buffer
						.getAttributes(this.document);
			}
		} else {
			applyCssAttributes(attributeset, this.cacheIndex.buffer, false, true);
		}
		// Only ids in [0, 4094) are remembered in indentValues, so a style outside that range
		// takes a new slot on every call.
		if (styleId >= 0 && styleId < 4094) {
			if (!this.indentValues.containsKey(styleId)) {
				this.indentValues.put(styleId, Integer.valueOf(id));
			}
			AttributeTextBuilder.setAttribute(this.cacheIndex.buffer, -271, styleId);
		}
		// The text name is overwritten in priority order: mso-style-name, then the built-in name,
		// then the passed name if it was new. Every one of these names maps to the same id in
		// colorIndexes.
		if (styleId < 10) {
			final String name2 = getBuiltinStyleName(styleId);
			this.cacheIndex.text = name2;
			this.colorIndexes.put(name2, id);
		}
		// Style 0's buffer becomes the document default. The same buffer object is then stored as
		// a record and not copied.
		if (styleId == 0) {
			this.defaultStyle = this.cacheIndex.buffer;
		}
		final String parent = (String) attributeset.getAttribute("mso-style-parent");
		if (StyleParser.hasText(parent)) {
			this.cacheIndex.name = parent;
		}
		final String next = (String) attributeset.getAttribute("mso-style-next");
		if (StyleParser.hasText(next)) {
			this.cacheIndex.label = next;
		}
		final String name3 = (String) attributeset.getAttribute("mso-style-name");
		if (StyleParser.hasText(name3)) {
			this.cacheIndex.text = name3;
			this.colorIndexes.put(name3, id);
		}
		final String ud = (String) attributeset.getAttribute("mso-style-update");
		if (StyleParser.hasText(ud) && "auto".equals(ud)) {
			this.cacheIndex.flagF = true;
		}
		// A record with an id already in the map replaces the earlier one. indexBuffer keeps the
		// first-seen order without duplicates. A fresh TextRecord follows so the stored one is
		// never modified again.
		this.ignoredStyles.put(id, this.cacheIndex);
		if (!this.indexBuffer.contains(id)) {
			this.indexBuffer.append(id);
		}
		this.cacheIndex = new TextRecord();
	}

	// Removes each '%' marker, shifts the following digit down by '1' and records its position
	private void parseFormatTemplate(final TextStyle charattr, final String content) {
		final GrowableCharBuffer buf = new GrowableCharBuffer(content);
		final byte[] data = new byte[9];
		int count = 0;
		int index = 0;
		int ls = content.length();
		while (index < ls) {
			if (37 == buf.charAt(index)) {
				final int next = index + 1;
				buf.delete(index, next);
				// A trailing '%' is simply removed and ends the scan.
				if (index >= buf.length()) {
					break;
				}
				// The digit after each '%' is shifted down by '1', so "%1.%2" becomes chars {0,
				// '.', 1} with data {1, 3}. Each recorded value is the marker's 1-based position
				// in the stripped text. The index is not advanced, but the shifted char can no
				// longer be '%'.
				buf.setCharAt(index, (char) (buf.charAt(index) - 49));
				// Only the first nine markers get a position; later ones are still stripped and
				// shifted.
				if (count >= 0 && count < 9) {
					data[count++] = (byte) next;
				}
				--ls;
			} else {
				++index;
			}
		}
		charattr.setChars(buf.toCharArray());
		charattr.setDataBytes(data);
	}

	private void applyLinkFormat(final SimpleAttributeSet attrs) {
		this.attrModifier.setFontColor(attrs, com.android.a.a.g.z);
		this.attrModifier.setUnderlineType(attrs, 2);
	}

	/**
	 * Resets every character property this importer sets; a null fc stores a null font color.
	 */
	private void resetCharProps(final SimpleAttributeSet attrs, final com.android.a.a.g fc) {
		this.attrModifier.setFontSize(attrs, 12.0f);
		this.attrModifier.setFontColor(attrs, fc);
		this.attrModifier.setHidden(attrs, false);
		this.attrModifier.setCapsType(attrs, 0);
		AttributeTextBuilder.setAttribute(attrs, -292, 0);
		AttributeTextBuilder.setAttribute(attrs, -293, 0);
		this.attrModifier.setCharZoom(attrs, 1.0f);
		this.attrModifier.setAutoSpaceFontSize(attrs, 0.0f);
		this.attrModifier.setDecorateType(attrs, 0);
		this.attrModifier.setCharSnapToGrid(attrs, true);
		this.attrModifier.setNoFareastLanguageMark(attrs, 1033);
		this.attrModifier.setLanguageMark(attrs, 2052);
		this.attrModifier.sethasEmphasisMark(attrs, 0);
		this.attrModifier.setBold(attrs, false);
		this.attrModifier.setItalic(attrs, false);
		this.attrModifier.setUnderlineType(attrs, 0);
		this.attrModifier.setUnderlineColor(attrs, null);
		this.attrModifier.setStrikeType(attrs, 0);
		this.attrModifier.setScriptType(attrs, 0);
		this.attrModifier.setCharShading(attrs, null);
	}

	private void addStyleEntry(final String name, final AttributeSet attributeset) {
		// Records the entry without applying it; -1 means no style id.
		this.addStyleEntryAndApply(name, attributeset, false, false, -1);
	}

	private void addStyleEntryAndApply(final String name, final AttributeSet attributeset, final boolean shouldApply,
			final boolean isParaStyle, final int styleId) {
		this.currentEntry.attributes = attributeset;
		// The entry's tokens must not be empty, because Vector.lastElement throws on an empty
		// vector. The entry is then handed to entryList and replaced with a new one.
		this.styleNames.addElement(this.currentEntry.tokens.lastElement());
		if (shouldApply) {
			applyStyle(attributeset, name, isParaStyle, styleId);
		}
		this.entryList.addElement(this.currentEntry);
		this.currentEntry = new StyleRun();
	}

	private void parseColorList(final String str, final IntArrayList articlePos,
			final ArrayList<com.android.a.a.g> articleColor, final IntArrayList transps, final IntArrayList brights) {
		final String[] split;
		final int length = (split = str.split(",")).length;
		for (int j = 0; j < length; ++j) {
			final String st = split[j];
			final String[] split2 = st.split(" ");
			final int lt = split2.length;
			if (lt >= 4) {
				articlePos.add(NumberParser2.parseInt(split2[0], 0));
				// The first character of the color token is dropped before parsing.
				articleColor.add(StyleParser.parseColor(split2[1].substring(1)));
				// Each entry needs at least four space-separated tokens, e.g. "0 #xxxxxx t 40000
				// lumm=75000 lumo=25000". That entry gives transparency 100 - 40 = 60, brightness
				// 75 - 100 = -25, and then 25 is pushed as well. The first short entry stops
				// parsing but keeps the earlier entries.
				final int transp = 100 - NumberParser2.parseInt(split2[3], 0) / 1000;
				transps.add(transp);
				if (lt > 4 && split2[4].startsWith("lumm=")) {
					final String tem = split2[4].substring(split2[4].indexOf("=") + 1);
					final int bright_mod = NumberParser2.parseInt(tem, 0) / 1000 - 100;
					brights.add(bright_mod);
				} else {
					brights.add(0);
				}
				if (lt > 5 && split2[5].startsWith("lumo=")) {
					final String tem = split2[5].substring(split2[5].indexOf("=") + 1);
					final int bright_off = NumberParser2.parseInt(tem, 0) / 1000;
					// With a lumo part, brights gets two values for this entry, so it no longer
					// lines up one-to-one with the other lists.
					brights.pushLast(bright_off);
				}
			} else {
				return;
			}
		}
	}

	private void setParaBeforeSpaceValue(final String value, final SimpleAttributeSet attrs) {
		if (value.toLowerCase().endsWith("gd")) {
			// A bare "gd" with no number returns before the auto flag is cleared.
			if (value.length() <= 2) {
				return;
			}
			final float vch = NumberParser2.parseFloat(value.substring(0, value.length() - 2), 0.0f);
			this.attrModifier.setParaBeforeSpaceByChar(attrs, vch);
		} else {
			float vmm = StyleParser.parseLength(value);
			// Values outside [0, 1584] are clamped before they are stored.
			if (vmm < 0.0f) {
				vmm = 0.0f;
			} else if (vmm > 1584.0f) {
				vmm = 1584.0f;
			}
			this.attrModifier.setParaBeforeSpace(attrs, vmm);
		}
		this.attrModifier.setParaIsBeforeSpaceAuto(attrs, false);
	}

	private IntArrayList pendingEntries;

	private void parseListLevel(final String ls, final SimpleAttributeSet attr, final int styleId) {
		// "none" clears the list index. Then it falls through, and with no 'l' in it, it returns
		// at the check below.
		if ("none".equalsIgnoreCase(ls)) {
			this.attrModifier.setBNIndex(attr, -1);
		}
		final int begOfNumId = ls.indexOf("l");
		final int begOfLevel = ls.indexOf("level");
		final int begOfLfo = ls.indexOf("lfo");
		// Expects the form "l<id> level<n> lfo<m>", e.g. "l0 level1 lfo1" gives id 0, level 1 and
		// lfo 1. Any other order returns without changes.
		if (begOfNumId == -1 || begOfLevel == 1 || begOfLfo == 1 || begOfLevel <= begOfNumId || begOfLfo <= begOfLevel) {
			return;
		}
		final int id = NumberParser2.parseInt(ls.substring(begOfNumId + 1, begOfLevel).trim(), -1);
		final byte level = (byte) NumberParser2.parseInt(ls.substring(begOfLevel + 5, begOfLfo).trim(), -1);
		final int lfo = NumberParser2.parseInt(ls.substring(begOfLfo + 3).trim(), -1);
		if (id >= 0) {
			final Hashtable<Integer, Integer> id_lfo = this.charSpacingMap.get(id);
			if (id_lfo == null) {
				// pendingEntries holds groups of four values (styleId, id, level, lfo) for style
				// definitions whose list is not known yet.
				if (styleId != -1) {
					if (this.pendingEntries == null) {
						this.pendingEntries = new IntArrayList();
					}
					this.pendingEntries.add(styleId);
					this.pendingEntries.add(id);
					this.pendingEntries.add(level);
					this.pendingEntries.add(lfo);
				}
				return;
			}
			final Integer index = id_lfo.get(lfo);
			if (index != null) {
				final int v = index;
				this.attrModifier.setBNIndex(attr, v);
				// Levels are stored 0-based, so "level1" becomes 0.
				this.attrModifier.setBNLevel(attr, (byte) (level - 1));
				this.bulletApplied = true;
				markStyleApplied(v, true);
			} else if (id_lfo.get(0) != null) {
				if (styleId != -1) {
					if (this.pendingEntries == null) {
						this.pendingEntries = new IntArrayList();
					}
					this.pendingEntries.add(styleId);
					this.pendingEntries.add(id);
					this.pendingEntries.add(level);
					this.pendingEntries.add(lfo);
				} else {
					final int v = id_lfo.get(0);
					this.attrModifier.setBNIndex(attr, v);
					this.attrModifier.setBNLevel(attr, (byte) (level - 1));
					this.bulletApplied = true;
					markStyleApplied(v, false);
				}
			}
		}
	}

	private short[] parseBorder(final String strValue, final AttributeSet cssAttr, final boolean forParagraph,
			final int pos) {
		boolean isTableBorder = false;
		// Positions 64 to 227 are table borders. They are clamped to 1–31 below and re-tagged with
		// pos, while other borders are capped at 6.
		if (pos >= 64 && pos <= 227) {
			isTableBorder = true;
		}
		final short[] attrs = this.parseBorderSpec(strValue, cssAttr, forParagraph, 0, isTableBorder);
		if (isTableBorder) {
			return this.attrModifier.setBorderLineType(pos, attrs);
		}
		return attrs;
	}


	private short[] parseBorderSpec(final String strValue, final AttributeSet cssAttr, final boolean forParagraph,
			final int posID, final boolean isTableBorder) {
		float borderWidth = 0.0f;
		com.android.a.a.g color = null;
		int lineStyleId = 0;
		final String[] tokens = StyleParser.splitValues(strValue);
		if (tokens != null) {
			for (int i = 0, length = tokens.length; i < length; ++i) {
				final com.android.a.a.g c = StyleParser.parseColor(tokens[i]);
				// Color is tried first, so a color token starting with a digit never counts as a
				// width.
				if (c != null) {
					color = c;
				} else if (tokens[i].startsWith("0") || tokens[i].startsWith("1") || tokens[i].startsWith("2")
						|| tokens[i].startsWith("3") || tokens[i].startsWith("4") || tokens[i].startsWith("5")
						|| tokens[i].startsWith("6") || tokens[i].startsWith(".") || tokens[i].startsWith("7")
						|| tokens[i].startsWith("8") || tokens[i].startsWith("9")) {
					borderWidth = StyleParser.parseLength(tokens[i]);
				} else if (posID != -1 && !tokens[i].equalsIgnoreCase("windowtext")) {
					lineStyleId = this.parseBorderStyle(tokens[i]);
				}
			}
		}
		// The mso-*-alt attributes win over the plain CSS border-color and border-width fallbacks.
		if (color == null) {
			final String value = (String) cssAttr.getAttribute("mso-border-color-alt");
			if (!StyleParser.hasText(value)) {
				final String s = (String) cssAttr.getAttribute("border-color");
				if (StyleParser.hasText(s)) {
					color = StyleParser.parseColor(s);
				}
			} else {
				color = StyleParser.parseColor(value);
			}
		}
		if (borderWidth <= 0.0f) {
			final String value = (String) cssAttr.getAttribute("mso-border-width-alt");
			if (!StyleParser.hasText(value)) {
				final String s = (String) cssAttr.getAttribute("border-width");
				if (StyleParser.hasText(s)) {
					borderWidth = StyleParser.parseSize(s, 0.0f);
				}
			} else {
				borderWidth = StyleParser.parseSize(value, 0.0f);
			}
		}
		if (borderWidth > 0.0f) {
			borderWidth = this.adjustSizeForLevel(borderWidth, forParagraph, lineStyleId);
			if (isTableBorder) {
				if (borderWidth > 31.0f) {
					borderWidth = 31.0f;
				} else if (borderWidth < 1.0f) {
					borderWidth = 1.0f;
				}
			} else if (borderWidth > 6.0f) {
				borderWidth = 6.0f;
			}
			final short[] attrs = this.attrModifier.setBorderLineType(lineStyleId, null);
			final short[] attrs2 = this.attrModifier.setBorderWidth(borderWidth, attrs);
			final short[] attrs3 = this.attrModifier.setBorderColor(color, attrs2);
			return attrs3;
		}
		// An empty array means no border: the width stayed at or below zero after all fallbacks.
		return new short[0];
	}

	/**
	 * Ids outside 0–9 get the empty string, which applyStyle then registers as a name for negative
	 * ids.
	 */
	private String getBuiltinStyleName(final int styleId) {
		String fixedName = "";
		switch (styleId) {
		case 0: {
			fixedName = "正文";
			break;
		}
		case 1: {
			fixedName = "标题 1";
			break;
		}
		case 2: {
			fixedName = "标题 2";
			break;
		}
		case 3: {
			fixedName = "标题 3";
			break;
		}
		case 4: {
			fixedName = "标题 4";
			break;
		}
		case 5: {
			fixedName = "标题 5";
			break;
		}
		case 6: {
			fixedName = "标题 6";
			break;
		}
		case 7: {
			fixedName = "标题 7";
			break;
		}
		case 8: {
			fixedName = "标题 8";
			break;
		}
		case 9: {
			fixedName = "标题 9";
			break;
		}
		}
		return fixedName;
	}

	private int columnGap = 0;

	private Hashtable<Integer, Hashtable<Integer, Integer>> charSpacingMap = new Hashtable<Integer, Hashtable<Integer, Integer>>();

	private void applyPageSettings(final AttributeSet attr) {
		String value = (String) attr.getAttribute("mso-page-border-surround-header");
		// A missing attribute counts as a yes; only an explicit "no" leaves the surround flags
		// unset.
		if (!"no".equalsIgnoreCase(value)) {
			this.attrModifier.setBorderIsSurroundHeader(this.baseStyle2, true);
		}
		value = (String) attr.getAttribute("mso-page-border-surround-footer");
		if (!"no".equalsIgnoreCase(value)) {
			this.attrModifier.setBorderIsSurroundFooter(this.baseStyle2, true);
		}
		value = (String) attr.getAttribute("mso-page-border-aligned");
		if ("yes".equalsIgnoreCase(value)) {
			this.attrModifier.setBorderAlignWithTableSection(this.baseStyle2, true);
		}
		value = (String) attr.getAttribute("mso-facing-pages");
		if (StyleParser.hasText(value) && value.startsWith("yes")) {
			this.attrModifier.setSectionOddEvenPage(this.baseStyle2, true);
		}
		value = (String) attr.getAttribute("mso-gutter-position");
		if (StyleParser.hasText(value) && value.startsWith("top")) {
			this.columnGap = 1;
			this.attrModifier.setBindingLinePosition(this.baseStyle2, 1);
		}
		value = (String) attr.getAttribute("mso-mirror-margins");
		if (StyleParser.hasText(value) && value.startsWith("yes")) {
			this.attrModifier.setMultiPageType(this.baseStyle2, 1);
		}
		// Defaults go in first, including endnote position 1 on baseStyle2, so the explicit values
		// read afterwards can override them.
		this.setDefaultNoteProps(this.baseStyle);
		value = (String) attr.getAttribute("mso-endnote-position");
		if (StyleParser.hasText(value) && "end-of-section".equals(value)) {
			this.attrModifier.setEndNotePositionType(this.baseStyle2, 0);
		}
		this.applyFootnoteAttrs(attr, this.baseStyle);
	}

	private void parseFrame(final AttributeSet cssAttr, final SimpleAttributeSet dstAttr, final boolean forParagraph) {
		// The frame is reset on every call. Non-paragraph targets start from the page setup of
		// their base style.
		this.docModel = null;
		if (!forParagraph) {
			this.docModel = this.basedPageSetup(this.attrModifier.getBasedStyle(dstAttr));
		}
		String value = (String) cssAttr.getAttribute("mso-element");
		// Because of operator precedence, the two dropcap values are tested without the hasText
		// guard. equalsIgnoreCase simply returns false for null.
		if (StyleParser.hasText(value) && "frame".equalsIgnoreCase(value)
				|| "dropcap-dropped".equalsIgnoreCase(value) || "dropcap-in-margin".equalsIgnoreCase(value)) {
			if (this.docModel == null) {
				this.docModel = new PageSetup();
			}
			// Each flag below is set while its frame property keeps the default; if all are, the frame is dropped
			boolean nullWidth = false;
			String v = (String) cssAttr.getAttribute("mso-element-frame-width");
			if (StyleParser.hasText(v)) {
				final float width = StyleParser.parseLength(v);
				nullWidth = (width == 0.0f);
				this.docModel.setInt1(nullWidth ? 0 : 1);
				this.docModel.setFloat2(width);
			} else {
				nullWidth = true;
			}
			boolean sameHeightRule = false;
			v = (String) cssAttr.getAttribute("mso-element-frame-height");
			if (StyleParser.hasText(v)) {
				final float height = StyleParser.parseLength(v);
				this.docModel.setFloat4(height);
				if (height != 0.0f) {
					value = (String) cssAttr.getAttribute("mso-height-rule");
					if ("exactly".equalsIgnoreCase(value)) {
						this.docModel.setInt3(2);
					} else {
						this.docModel.setInt3(1);
					}
				} else {
					this.docModel.setInt3(0);
					sameHeightRule = true;
				}
			} else {
				sameHeightRule = true;
			}
			v = (String) cssAttr.getAttribute("mso-element-frame-hspace");
			if (StyleParser.hasText(v)) {
				final float hspace = StyleParser.parseLength(v);
				this.docModel.setFloat7(hspace);
			}
			v = (String) cssAttr.getAttribute("mso-element-frame-vspace");
			if (StyleParser.hasText(v)) {
				final float vspace = StyleParser.parseLength(v);
				this.docModel.setFloat10(vspace);
			}
			boolean wrapFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-wrap");
			if (StyleParser.hasText(v)) {
				if ("around".equals(v)) {
					this.docModel.setInt0(1);
					wrapFlag = false;
				} else if ("auto".equals(v)) {
					wrapFlag = true;
				} else {
					this.docModel.setInt0(0);
					wrapFlag = false;
				}
			} else {
				wrapFlag = false;
			}
			boolean vertAnchorFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-anchor-vertical");
			if (StyleParser.hasText(v)) {
				if ("page".equals(v)) {
					this.docModel.setInt9(1);
				} else if ("paragraph".equals(v)) {
					this.docModel.setInt9(2);
				} else {
					this.docModel.setInt9(0);
					vertAnchorFlag = true;
				}
			} else {
				vertAnchorFlag = true;
			}
			boolean horizAnchorFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-anchor-horizontal");
			if (StyleParser.hasText(v)) {
				if ("page".equals(v)) {
					this.docModel.setInt6(1);
				} else if ("column".equals(v)) {
					this.docModel.setInt6(2);
					horizAnchorFlag = true;
				} else {
					this.docModel.setInt6(0);
				}
			} else {
				horizAnchorFlag = true;
			}
			boolean horizPosFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-left");
			if (StyleParser.hasText(v)) {
				if ("left".equals(v)) {
					this.docModel.setInt5(2147483646);
					horizPosFlag = true;
				} else if ("right".equals(v)) {
					this.docModel.setInt5(2147483645);
				} else if ("center".equals(v)) {
					this.docModel.setInt5(2147483644);
				} else if ("inside".equals(v)) {
					this.docModel.setInt5(2147483643);
				} else if ("outside".equals(v)) {
					this.docModel.setInt5(2147483642);
				} else {
					// Numeric positions are scaled by 100 and offset by -5, so a parsed length of
					// 2.0 is stored as 195. The keywords use fixed values just below
					// Integer.MAX_VALUE.
					this.docModel.setInt5((int) (StyleParser.parseLength(v) * 100.0f) - 5);
				}
			} else {
				horizPosFlag = true;
			}
			boolean vertPosFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-top");
			if (StyleParser.hasText(v)) {
				if ("top".equals(v)) {
					this.docModel.setInt8(2147483646);
					vertPosFlag = false;
				} else if ("bottom".equals(v)) {
					this.docModel.setInt8(2147483645);
				} else if ("middle".equals(v)) {
					this.docModel.setInt8(2147483644);
				} else if ("inside".equals(v)) {
					this.docModel.setInt8(2147483643);
				} else if ("outside".equals(v)) {
					this.docModel.setInt8(2147483642);
				} else {
					final float fheight = StyleParser.parseLength(v) * 100.0f;
					final int iheight = (int) fheight;
					vertPosFlag = (iheight == 0);
					this.docModel.setInt8(iheight - 5);
				}
			} else {
				vertPosFlag = false;
			}
			v = (String) cssAttr.getAttribute("mso-element-anchor-lock");
			if (StyleParser.hasText(v)) {
				this.docModel.setFlag11(!"auto".equals(v));
			}
			if (nullWidth && sameHeightRule && wrapFlag && horizAnchorFlag && vertAnchorFlag && horizPosFlag
					&& vertPosFlag) {
				this.docModel = null;
			}
		}
		if (this.docModel != null) {
			this.attrModifier.setFrame(dstAttr, this.docModel);
			if (!forParagraph) {
				int flowDir = 0;
				String v = (String) cssAttr.getAttribute("layout-flow");
				if (StyleParser.hasText(v)) {
					if ("vertical-ideographic".equals(v)) {
						flowDir = 1;
					} else if ("horizontal-ideographic".equals(v)) {
						flowDir = 4;
					}
				}
				// An mso-rotate of 90 or -90 overrides the direction taken from layout-flow.
				v = (String) cssAttr.getAttribute("mso-rotate");
				if (StyleParser.hasText(v)) {
					if ("90".equals(v)) {
						flowDir = 2;
					} else if ("-90".equals(v)) {
						flowDir = 3;
					}
				}
				this.attrModifier.setTextDirection(dstAttr, flowDir);
			}
		}
	}

	private void setDefaultNoteProps(final SimpleAttributeSet attr) {
		this.attrModifier.setFootNotePositionType(attr, 0);
		this.attrModifier.setFootNoteNumberType(attr, 0);
		this.attrModifier.setFootNoteBeginNumber(attr, 1);
		this.attrModifier.setFootNoteNumberFormat(attr, 0);
		this.attrModifier.setEndNotePositionType(this.baseStyle2, 1);
		this.attrModifier.setEndNoteNumberType(attr, 0);
		this.attrModifier.setEndNoteBeginNumber(attr, 1);
		this.attrModifier.setEndNoteNumberFormat(attr, 2);
	}
}
