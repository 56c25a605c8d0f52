package emo.fc.html;

import emo.commonkit.font.FontDescriptor;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.interfaces.model.attr.AttributeSet2;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

import java.util.Hashtable;

import orge.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;

public class CharStyleConverter {
	// 文档对象
	private WPDocument document;
	protected PageSetup frameInfo;
	private AttributeStyleManager pageModel;
	private DoorsRecord bnTable;
	private DoorsDocument attrCache;
	protected float charWidth;
	protected float lineSpacing;
	protected boolean inTable2;
	protected SimpleAttributeSet defaultParaModel = new SimpleAttributeSet(
			DefaultAttrs.DEFAULT_VALUES);

	protected IntHashtable2 paraPool = new IntHashtable2(12);

	protected Hashtable<String, FontDescriptor> fontCache = new Hashtable<>();

	protected DefaultIValue gridAttributes = new DefaultIValue();

	protected Hashtable<Integer, IntArrayList> listOverrides;

	protected Hashtable<String, String> attributeCache;

	protected short[] borderAttributes;

	protected IntHashtable2 elementPool;

	protected STWord wordHelper;

	protected AttributeSet2 charElement;

	protected AttributeSet2 charAttrs;

	protected AttributeSet2 charAttributes;

	protected AttributeSet2 currentAttributes;

	protected int startIndex;

	protected int endIndex;

	private short[] cachedAttrs;

	/**
	 * Writes paragraph borders and padding with both CSS and mso-alternate names.
	 */
	private void writeParaBorder(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] borderSetting = pageModel
				.getBorderSetting(attrs);
		short[] border = pageModel
				.getParaAboveBorder(attrs);
		float top = 0.0F;
		float left = 0.0F;
		float bottom = 0.0F;
		float right = 0.0F;
		boolean hasBorder = false;
		// A shadowed border is only checked against the top border. When it applies, one "border"
		// shorthand with all four distances replaces the per-side values.
		if ((border != null) && (border.length > 0)
				&& (pageModel.getBorderHasShadow(borderSetting))) {
			addParaBorder(border, value, 6, 1, "border",
					"mso-border-alt", null);
			hasBorder = true;
			top = pageModel.getBorderDistanceTop(borderSetting, true);
			left = pageModel.getBorderDistanceLeft(borderSetting, true);
			bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			right = pageModel.getBorderDistanceRight(borderSetting, true);
		} else {
			if ((border != null) && (border.length > 0)) {
				addParaBorder(border, value, 0, 1, "border-top",
						"mso-border-top-alt", null);
				hasBorder = true;
				top = pageModel.getBorderDistanceTop(borderSetting, true);
			}
			border = pageModel.getParaLeftBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addParaBorder(border, value, 1, 1, "border-left",
						"mso-border-left-alt", null);
				hasBorder = true;
				left = pageModel.getBorderDistanceLeft(borderSetting, true);
			}
			border = pageModel.getParaBelowBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addParaBorder(border, value, 2, 1, "border-bottom",
						"mso-border-bottom-alt", null);
				hasBorder = true;
				bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			}
			border = pageModel.getParaRightBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addParaBorder(border, value, 3, 1, "border-right",
						"mso-border-right-alt", null);
				hasBorder = true;
				right = pageModel.getBorderDistanceRight(borderSetting, true);
			}
			// The between border adds no padding distance.
			border = pageModel.getParaCentreBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addParaBorder(border, value, 4, 1,
						"mso-border-between", "mso-border-between", null);
				hasBorder = true;
			}
		}
		// Padding order is top, right, bottom, left, as in the CSS shorthand. Sides without a
		// border stay at 0pt.
		if (hasBorder) {
			String str = Float.toString(top) + "pt " + Float.toString(right)
					+ "pt " + Float.toString(bottom) + "pt " + Float.toString(left)
					+ "pt";
			value.addAttribute("mso-padding-alt", str);
			value.addAttribute("padding", str);
		} else {
			// Without any own border, charElement is checked in the order above, left, below,
			// right, between. If it has one, "border: none" is written so that a border from there
			// is not applied to this paragraph.
			AttributeSet2 baseAttrs = charElement;
			border = pageModel.getParaAboveBorder(baseAttrs);
			boolean baseHasBorder = (border != null) && (border.length > 0);

			if (!baseHasBorder) {
				border = pageModel.getParaLeftBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaBelowBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaRightBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaCentreBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (baseHasBorder) {
				value.addAttribute("border", "none");

				value.addAttribute("mso-padding-alt", "0pt 0pt 0pt 0pt");
			}
		}
	}

	/**
	 * Writes the "tab-stops" value from the paragraph tabs, merging in the list tab position when
	 * the paragraph belongs to an enabled numbering level.
	 */
	private void writeTabStops(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] tabset = pageModel.getTabset(attrs);
		if (tabset == null) {
			return;
		}
		// A null tabset or a count of zero writes no tab-stops attribute at all.
		int count = AttributeUtils.countAttrs(tabset);
		if (count <= 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer("");
		float listTab = 0.0F;

		int bnIndex = pageModel.getBNIndex(attrs);
		int bnLevel = pageModel.getBNLevel(attrs);
		boolean hasListTab = false;
		if ((bnIndex > -1) && (bnLevel > -1)) {
			// numbering definitions are stored from row 53 on, one per level
			TextStyle listStyle = (TextStyle) bnTable.getEntry(53 + bnLevel, bnIndex);
			if ((listStyle != null) && (!listStyle.isDisabled())) {
				listTab = listStyle.getTabPosition();
				hasListTab = true;
				// A list tab position that appears among the deleted tabs is not written.
				float[] deletedTabs = pageModel
						.getDeletedTabset(attrs);
				if (deletedTabs != null) {
					for (int i = 0; i < deletedTabs.length; i++) {
						if (listTab == deletedTabs[i]) {
							hasListTab = false;
							break;
						}
					}
				}
			}
		}
		for (int index = 0; index < count; index++) {
			float position = AttributeUtils.getFloatAttr(tabset, index);
			// The list tab is put before the first explicit stop that lies beyond it. A stop at
			// exactly the same position replaces it and suppresses the extra entry.
			if (hasListTab) {
				if (position > listTab) {
					buffer.append("List");
					buffer.append(" ");
					// "Blank" is added only when at least one explicit stop came before the list
					// tab.
					if (index > 0) {
						buffer.append("Blank");
						buffer.append(" ");
					}
					buffer.append(listTab);
					buffer.append("pt");
					buffer.append(" ");
					hasListTab = false;
				} else if (position == listTab) {
					hasListTab = false;
				}
			}
			buffer.append(toTabAlignment(AttributeUtils
					.getByteAttr(tabset, index)));
			buffer.append(" ");
			int leader = AttributeTextBuilder.getTabLeader(tabset, index);
			String str = getBorderDashName(leader);
			buffer.append(str);
			buffer.append(" ");
			buffer.append(position);
			buffer.append("pt");
			buffer.append(" ");
		}
		// If no explicit stop lay beyond the list tab, it is appended after all of them.
		if (hasListTab) {
			buffer.append("List");
			buffer.append(" ");
			buffer.append("Blank");
			buffer.append(" ");
			buffer.append(listTab);
			buffer.append("pt");
		}
		value.addAttribute("tab-stops", buffer
				.toString());
	}

	/**
	 * Same as writeParaBorder, but writes CSS names only and sets no mso padding.
	 */
	private void writeBorderPadding(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] borderSetting = pageModel
				.getBorderSetting(attrs);
		short[] border = pageModel
				.getParaAboveBorder(attrs);
		float top = 0.0F;
		float left = 0.0F;
		float bottom = 0.0F;
		float right = 0.0F;
		boolean hasBorder = false;
		if ((border != null) && (border.length > 0)
				&& (pageModel.getBorderHasShadow(borderSetting))) {
			writeBorder(border, value, 6, false, "border");
			hasBorder = true;
			top = pageModel.getBorderDistanceTop(borderSetting, true);
			left = pageModel.getBorderDistanceLeft(borderSetting, true);
			bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			right = pageModel.getBorderDistanceRight(borderSetting, true);
		} else {
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 0, false,
						"border-top");
				hasBorder = true;
				top = pageModel.getBorderDistanceTop(borderSetting, true);
			}
			border = pageModel.getParaLeftBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 1, false,
						"border-left");
				hasBorder = true;
				left = pageModel.getBorderDistanceLeft(borderSetting, true);
			}
			border = pageModel.getParaBelowBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 2, false,
						"border-bottom");
				hasBorder = true;
				bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			} else {
				border = pageModel.getParaCentreBorder(attrs);
				if ((border != null) && (border.length > 0)) {
					writeBorder(border, value, 4, false,"border-bottom");
					hasBorder = true;
				}
			}
			border = pageModel.getParaRightBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 3, false, "border-right");
				hasBorder = true;
				right = pageModel.getBorderDistanceRight(borderSetting, true);
			}
		}
		if (hasBorder) {
			value.addAttribute("padding", Float.toString(top)
					+ "pt " + Float.toString(right) + "pt " + Float.toString(bottom)
					+ "pt " + Float.toString(left) + "pt");
		} else {
			AttributeSet2 baseAttrs = charElement;
			border = pageModel.getParaAboveBorder(baseAttrs);
			boolean baseHasBorder = (border != null) && (border.length > 0);

			if (!baseHasBorder) {
				border = pageModel.getParaLeftBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaBelowBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaRightBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaCentreBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			// Unlike writeParaBorder, no zero padding is written here.
			if (baseHasBorder)
				value.addAttribute("border", "none");
		}
	}

	/**
	 * Turns a stored line width into the width to write for a border style. Styles without a case
	 * keep the width unchanged.
	 */
	protected float getBorderWidth(float width, boolean doubled,
			int style) {
		switch (style) {
		case 6:
		case 13:
			width *= 3.0F;
			break;
		case 7:
			width *= 5.0F;
			break;
		case 10:
		case 11:
		case 12:
			width *= 2.0F;
			break;
		case 8:
		case 9:
			// This adds a fixed amount rather than scaling. For example, 0.75 gives 2.25.
			width = (float) (width + 1.5D);
			break;
		// Styles 19 and 18 ignore the incoming width and return a fixed value, which is still
		// doubled when requested.
		case 19:
			width = 3.0F;
			break;
		case 18:
			width = 5.25F;
			break;
		case 14:
		case 15:
		case 17:
			width = (float) (width + 2.25D);
			break;
		case 20:
		case 21:
			// Below 3pt the width grows by 1.5pt, from 3pt up by 3pt. For example, 2.0 gives 3.5
			// and 3.0 gives 6.0.
			if (!(width >= 3.0F)) {
				width = (float) (width + 1.5D);
			} else {
				width += 3.0F;
			}
			break;
		case 16:
			width *= 2.0F;
			width += 3.0F;
			break;
		}
		// Doubling runs after the style adjustment. For example, style 16 at 1.0 gives (1.0*2+3)*2
		// = 10.0.
		if (doubled) {
			width *= 2.0F;
		}
		return width;
	}

	/**
	 * Maps a shading pattern code to its name. Several codes share a name, and unknown codes give
	 * an empty string.
	 */
	public String getPatternName(int pattern) {
		String str = "";
		switch (pattern) {
		case 1:
			str = "solid";
			break;
		case 2:
			str = "gray-5";
			break;
		case 3:
			str = "gray-10";
			break;
		case 4:
			str = "gray-125";
			break;
		case 5:
			str = "gray-15";
			break;
		case 6:
			str = "gray-20";
			break;
		case 7:
			str = "gray-25";
			break;
		case 8:
			str = "gray-30";
			break;
		case 9:
			str = "gray-35";
			break;
		case 10:
			str = "gray-375";
			break;
		case 11:
			str = "gray-40";
			break;
		case 12:
			str = "gray-45";
			break;
		case 13:
			str = "gray-50";
			break;
		case 14:
			str = "gray-55";
			break;
		case 15:
			str = "gray-60";
			break;
		case 16:
			str = "gray-625";
			break;
		case 17:
			str = "gray-65";
			break;
		case 18:
			str = "gray-70";
			break;
		case 19:
			str = "gray-75";
			break;
		case 20:
			str = "gray-80";
			break;
		case 21:
			str = "gray-85";
			break;
		case 22:
			str = "gray-875";
			break;
		case 23:
			str = "gray-90";
			break;
		case 24:
			str = "gray-95";
			break;
		case 25:
		case 37:
			str = "thin-reverse-diag-stripe";
			break;
		case 26:
		case 38:
			str = "thin-diag-stripe";
			break;
		case 27:
		case 29:
			str = "reverse-diag-stripe";
			break;
		case 28:
		case 30:
			str = "diag-stripe";
			break;
		case 31:
		case 39:
			str = "thin-vert-stripe";
			break;
		case 32:
		case 40:
			str = "thin-horz-stripe";
			break;
		case 33:
		case 35:
			str = "vert-stripe";
			break;
		case 34:
		case 36:
			str = "horz-stripe";
			break;
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
			str = "horz-cross";
			break;
		case 53:
			str = "thin-diag-cross";
			break;
		case 55:
		case 56:
			str = "thin-horz-cross";
		}

		return str;
	}

	/**
	 * Adds the HTML element for a known character style code. Any other code falls back to "SPAN".
	 */
	protected Element addCharStyleElement(Element parent, int style) {
		String str = null;
		switch (style) {
		case 87:
			str = "strong";
			break;
		case 88:
			str = "em";
			break;
		case 95:
			str = "acronym";
			break;
		case 97:
			str = "cite";
			break;
		case 98:
			str = "code";
			break;
		case 99:
			str = "dfn";
			break;
		case 100:
			str = "kbd";
			break;
		case 102:
			str = "samp";
			break;
		case 103:
			str = "tt";
			break;
		case 104:
			str = "var";
		}
		Element element;
		if (str != null)
			element = parent.addElement(str);
		else {
			element = parent.addElement("SPAN");
		}
		return element;
	}

	/**
	 * Drops all references and empties the owned tables so the converter cannot be reused. Every
	 * table is null-checked, so calling this a second time is harmless.
	 */
	protected void release() {
		document = null;
		bnTable = null;
		pageModel = null;
		attrCache = null;
		charElement = null;
		defaultParaModel = null;
		charAttrs = null;
		gridAttributes = null;
		if (paraPool != null) {
			paraPool.clear();
			paraPool = null;
		}
		if (fontCache != null) {
			fontCache.clear();
			fontCache = null;
		}
		charAttributes = null;
		currentAttributes = null;
		if (listOverrides != null) {
			listOverrides.clear();
			listOverrides = null;
		}
		if (attributeCache != null) {
			attributeCache.clear();
			attributeCache = null;
		}
		borderAttributes = null;
		if (elementPool != null) {
			elementPool.clear();
			elementPool = null;
		}
		wordHelper = null;
		cachedAttrs = null;
		frameInfo = null;
	}

	/**
	 * Passes -1 and false as the last two arguments.
	 */
	protected void addBorderLine(com.android.a.a.g color, int style,
			float width, DefaultIValue value,
			String name) {
		addBorderAttr(color, style, width,
				value, name, -1, false);
	}

	/**
	 * Writes one border as "style color widthpt". The color falls back to "windowtext" when it
	 * cannot be turned into a color string.
	 */
	protected void addBorderLineWithCss(com.android.a.a.g color,
			int style, float width,
			DefaultIValue value, String name,
			String altName) {
		// A zero or negative width, or style -2, writes "none" and no alternate value.
		if ((width <= 0.0F) || (style == -2)) {
			value.addAttribute(name, "none");
			return;
		}
		float lineWidth = getBorderWidth(width, false, style);
		String colorName = RunStyle.toColorString(color, "windowtext");
		StringBuffer buffer = new StringBuffer();
		// These styles, and any line thinner than 1pt, get both a plain border value and an
		// extended alternate. All other styles get only the extended form under name.
		if ((style == 2) || (style == 4) || (style == 5)
				|| ((style > 6) && (style < 22)) || (lineWidth < 1.0F)) {
			buffer.append(toBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer
					.append(Float.toString(lineWidth < 1.0F ? 1.0F
							: lineWidth));
			buffer.append("pt");
			value.addAttribute(name, buffer
					.toString());

			buffer.setLength(0);
			buffer.append(toExtendedBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer.append(Float.toString(lineWidth));
			buffer.append("pt");
			value.addAttribute(altName, buffer
					.toString());
		} else {
			buffer.append(toExtendedBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer.append(Float.toString(lineWidth));
			buffer.append("pt");
			value.addAttribute(name, buffer
					.toString());
		}
	}
}
