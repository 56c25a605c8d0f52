package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.common.DefaultAttrs;
import emo.doc.model.AttributeSet2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.oox.drawing.ShapeParser;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns parsed CSS attribute sets into document data: font descriptors, header and footer
 * references per section, revision mark options, and text outline and fill attributes.
 */
public class MsoStyleImporter {

	private AttributeStyleManager attrModifier;
	private short[] typedValues;
	private PageSetup docModel;

	protected SimpleAttributeSet defaultStyle;
	protected boolean changed;
	protected boolean collectFonts;
	protected boolean inHeader;
	protected boolean inFooter;
	protected boolean hasPageSetup;
	protected int listLevel;
	protected Vector<int[]> headerFooters;
	protected boolean bulletApplied;
	protected IntArrayList appliedStyles;
	protected boolean inTable;
	protected boolean inList;
	protected String headerText;

	private String baseDir, baseName;
	private OffsetAware tableModel;
	private WPDocument document;
	private DoorsRecord attributeStore;
	private IntHashtable2 ignoredStyles = new IntHashtable2(12);
	private Hashtable<String,Integer> colorIndexes = new Hashtable<String, Integer>();
	private IntHashtable2 indentValues = new IntHashtable2(12);
	protected IntArrayList indexBuffer = new IntArrayList();
	protected IntArrayList numberBuffer = new IntArrayList();
	private int maxNestingLevel = 15;
	private Hashtable<String,AttributeSet> attrCache = new Hashtable<String, AttributeSet>(100);
	private Vector<String> styleNames = new Vector<String>(100);
	private Vector<StyleEntry> entryList = new Vector<StyleEntry>(100);
	private Vector<StyleEntry> matchedRules = new Vector<StyleEntry>();
	private Hashtable<String,StyleEntry[]> entriesByName = new Hashtable<String, StyleEntry[]>();
	private StyleEntry currentEntry = new StyleEntry();
	private Hashtable<String,SimpleAttributeSet> modelByName = new Hashtable<String, SimpleAttributeSet>();
	private SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	protected Hashtable<String,FontDescriptor> fontByName = new Hashtable<String, FontDescriptor>();
	protected Hashtable<String,Boolean> cjkFontCache = new Hashtable<String, Boolean>();
	protected Vector<String> fontNames = new Vector<String>();
	private IntArrayList cacheIndex;
	private int columnGap = 0;
	private Hashtable<Integer,Hashtable<Integer,Integer>> charSpacingMap = new Hashtable<Integer,Hashtable<Integer,Integer>>();

	protected boolean[] dirtyFlags = new boolean[7];

	public MsoStyleImporter(WPDocument doc, DoorsRecord store, String dir, String name) {
		this.document = doc;
		this.attributeStore = store;
		this.attrModifier = (AttributeStyleManager)doc.getAttributeStyleManager();
		this.baseDir = dir;
		this.baseName = name;
	}

	private float fontSizeOf(AttributeSet2 attrs) {
		float size = attrModifier.getFontSize(attrs) * attrModifier.getCharZoom(attrs)
			+ attrModifier.getAttribute(attrs, -293) * 2 / 100f;
		// Written as !(size > 0) so that NaN, as well as zero and negative sizes, becomes 0.
		if (!(size > 0))
			size = 0;
		return size;
	}

	// Reads the revision mark styles from CSS: each kind keeps a style code followed by a colour index.
	private void applyRunProperties(int ruleIndex, AttributeSet ruleAttrs) {
		int[] values = document.getRevisionTracker().getRevisionOptions();
		// The options array must hold 8 entries. A null or shorter array is replaced by one with
		// the defaults at the even slots, and any existing values are copied over them, so a
		// 4-entry array keeps its four values and gains 1 at slots 4 and 6.
		boolean copyRequired = values == null;
		if (!copyRequired && values.length < 8)
			copyRequired = true;
		if (copyRequired) {
			int[] freshValues = new int[8];
			if (values == null) {
				freshValues[0] = 4;
				freshValues[2] = 6;
				freshValues[4] = 1;
				freshValues[6] = 1;
				values = freshValues;
			} else {
				int[] legacyValues = values.clone();
				freshValues[0] = 4;
				freshValues[2] = 6;
				freshValues[4] = 1;
				freshValues[6] = 1;
				values = freshValues;
				for (int idx = 0; idx < legacyValues.length; idx++)
					values[idx] = legacyValues[idx];
			}
		}

		String attrValue;
		// Rule 1 writes slots 0 and 1, rule 2 writes slots 2 and 3, and rule 12 writes slots 4 and
		// 5. Later checks overwrite earlier ones, so font-style beats font-weight, which beats
		// text-decoration.
		if (ruleIndex == 1) {
			attrValue = (String)ruleAttrs.getAttribute("text-decoration");
			if (StyleParser.hasText(attrValue)) {
				if ("none".equalsIgnoreCase(attrValue))
					values[0] = 0;
				else if ("underline".equalsIgnoreCase(attrValue))
					values[0] = 3;
				else if ("line-through".equalsIgnoreCase(attrValue))
					values[0] = 5;
			}
			attrValue = (String)ruleAttrs.getAttribute("text-underline");
			if (StyleParser.hasText(attrValue) && "double".equalsIgnoreCase(attrValue))
				values[0] = 4;
			attrValue = (String)ruleAttrs.getAttribute("font-weight");
			// Only the presence of the property is checked; its value is not read.
			if (StyleParser.hasText(attrValue))
				values[0] = 1;
			attrValue = (String)ruleAttrs.getAttribute("font-style");
			if (StyleParser.hasText(attrValue))
				values[0] = 2;
			attrValue = (String)ruleAttrs.getAttribute("color");
			if (StyleParser.hasText(attrValue))
				values[1] = colorNameToIndex(attrValue);
		} else if (ruleIndex == 2) {
			attrValue = (String)ruleAttrs.getAttribute("text-decoration");
			if (StyleParser.hasText(attrValue)) {
				if ("none".equalsIgnoreCase(attrValue))
					values[2] = 0;
				else if ("underline".equalsIgnoreCase(attrValue))
					values[2] = 3;
				else if ("line-through".equalsIgnoreCase(attrValue))
					values[2] = 5;
			}
			attrValue = (String)ruleAttrs.getAttribute("text-underline");
			if (StyleParser.hasText(attrValue) && "double".equalsIgnoreCase(attrValue))
				values[2] = 4;
			attrValue = (String)ruleAttrs.getAttribute("font-weight");
			if (StyleParser.hasText(attrValue))
				values[2] = 1;
			attrValue = (String)ruleAttrs.getAttribute("font-style");
			if (StyleParser.hasText(attrValue))
				values[2] = 2;
			attrValue = (String)ruleAttrs.getAttribute("display");
			if (StyleParser.hasText(attrValue))
				values[2] = 6;
			attrValue = (String)ruleAttrs.getAttribute("color");
			if (StyleParser.hasText(attrValue))
				values[3] = colorNameToIndex(attrValue);
		} else if (ruleIndex == 12) {
			attrValue = (String)ruleAttrs.getAttribute("text-decoration");
			if (StyleParser.hasText(attrValue)) {
				if ("none".equalsIgnoreCase(attrValue))
					values[4] = 0;
				else if ("underline".equalsIgnoreCase(attrValue))
					values[4] = 3;
				else if ("line-through".equalsIgnoreCase(attrValue))
					values[4] = 5;
			}
			attrValue = (String)ruleAttrs.getAttribute("font-weight");
			if (StyleParser.hasText(attrValue))
				values[4] = 1;
			attrValue = (String)ruleAttrs.getAttribute("font-style");
			if (StyleParser.hasText(attrValue))
				values[4] = 2;
			attrValue = (String)ruleAttrs.getAttribute("color");
			if (StyleParser.hasText(attrValue))
				values[5] = colorNameToIndex(attrValue);
		}
		// The array is written back even for other rule indexes, so a short or null array still
		// gets normalised.
		document.getRevisionTracker().setRevisionOptions(values);
	}

	private void loadFontFamily(AttributeSet css) {
		String attrVal = (String)css.getAttribute("font-family");
		if (!StyleParser.hasText(attrVal))
			return;
		attrVal = capitalize(attrVal);
		String alt = (String)css.getAttribute("mso-font-alt");
		if (!StyleParser.hasText(alt))
			alt = attrVal;
		else
			alt = capitalize(alt);
		byte charset = 0;
		String prop = (String)css.getAttribute("mso-font-charset");
		if (StyleParser.hasText(prop))
			charset = (byte)NumberParser2.parseInt(prop, 0);
		byte familyCode = 0;
		prop = (String)css.getAttribute("mso-generic-font-family");
		if (StyleParser.hasText(prop))
			familyCode = toFontFamilyCode(prop);
		byte[] panose = new byte[10];
		prop = (String)css.getAttribute("panose-1");
		if (StyleParser.hasText(prop)) {
			String[] tokens = StyleParser.splitWords(prop);
			int count = tokens.length;
			// Panose keeps at most 10 tokens; missing or unparsable ones stay 0.
			for (int i = 0; i < count && i < 10; i++)
				panose[i] = (byte)NumberParser2.parseInt(tokens[i], 0);
		}
		byte[] signature;
		prop = (String)css.getAttribute("mso-font-signature");
		if (StyleParser.hasText(prop)) {
			// charset byte followed by up to six big-endian 32-bit signature words
			signature = new byte[25];
			signature[0] = charset;
			String[] parts = StyleParser.splitWords(prop);
			int count = parts.length;
			int pos = 1;
			for (int i = 0; i < count && i < 6; i++) {
				int v = NumberParser2.parseInt(parts[i], 0);
				signature[pos++] = (byte)(v >> 24 & 0xFF);
				signature[pos++] = (byte)(v >> 16 & 0xFF);
				signature[pos++] = (byte)(v >> 8 & 0xFF);
				signature[pos++] = (byte)(v & 0xFF);
			}
		} else {
			signature = new byte[]{charset};
		}
		// The first declaration of a capitalised family name wins. collectFonts is raised only
		// when a new font is added.
		if (!fontByName.containsKey(attrVal)) {
			collectFonts = true;
			FontDescriptor fd = new FontDescriptor(panose, attrVal, familyCode, alt, signature);
			fontByName.put(attrVal, fd);
		}
	}

	private void loadHeaderFooter(AttributeSet css, int sectionIndex) {
		// Section indexes are 1-based; zero or negative ones are ignored.
		if (sectionIndex <= 0)
			return;
		// The slots are header, footer, even header, even footer, first header and first footer;
		// an absent property leaves 0.
		int[] pending = new int[6];
		if (headerFooters == null)
			headerFooters = new Vector<int[]>(sectionIndex);
		// The vector is padded with null slots so that set() at sectionIndex - 1 stays within its
		// size.
		if (headerFooters.size() < sectionIndex)
			headerFooters.setSize(sectionIndex);
		String prop = (String)css.getAttribute("mso-header");
		if (StyleParser.hasText(prop)) {
			pending[0] = StyleParser.parseTrailingInt(prop);
			// This keeps the raw mso-header value of the last section that declared one.
			headerText = prop;
		}
		prop = (String)css.getAttribute("mso-footer");
		if (StyleParser.hasText(prop))
			pending[1] = StyleParser.parseTrailingInt(prop);
		prop = (String)css.getAttribute("mso-even-header");
		if (StyleParser.hasText(prop))
			pending[2] = StyleParser.parseTrailingInt(prop);
		prop = (String)css.getAttribute("mso-even-footer");
		if (StyleParser.hasText(prop))
			pending[3] = StyleParser.parseTrailingInt(prop);
		prop = (String)css.getAttribute("mso-first-header");
		if (StyleParser.hasText(prop))
			pending[4] = StyleParser.parseTrailingInt(prop);
		prop = (String)css.getAttribute("mso-first-footer");
		if (StyleParser.hasText(prop))
			pending[5] = StyleParser.parseTrailingInt(prop);
		// This replaces the whole entry for the section, so a repeated declaration drops any
		// earlier references.
		headerFooters.set(sectionIndex - 1, pending);
	}

	private void applyTextOutline(AttributeSet css, AttributeStyleManager mgr,
			SimpleAttributeSet target) {
		String type = (String)css.getAttribute("mso-style-textoutline-type");
		if ("solid".equals(type)) {
			com.android.a.a.g col = StyleParser.parseColor((String)css.getAttribute("mso-style-textoutline-fill-color"));
			float alpha = 0;
			String alphaStr = (String)css.getAttribute("mso-style-textoutline-fill-alpha");
			if (StyleParser.hasText(alphaStr)) {
				// The value must contain '%', otherwise indexOf returns -1 and substring throws.
				// "30%" gives alpha 70.
				float percent = NumberParser2.parseFloat(alphaStr.substring(0,
						alphaStr.indexOf("%")),
						100.0F);
				alpha = 100 - percent;
			}
			FillAttrKit.setStyleInt526(target, 1);
			FillAttrKit.setStyleColor527(target, col);
			FillAttrKit.setStyleFloat528(target, alpha);
		} else if ("gradient".equals(type))
			applyGradientFill(css, mgr, target, false);
		String val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-dpiwidth");
		if (StyleParser.hasText(val))
			FillAttrKit.setStyleFloat577(target, NumberParser2.parseFloat(val.substring(0, val.indexOf("p")), 0.75f));
		val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-compound");
		if (StyleParser.hasText(val)) {
			int v = -1;
			if ("double".equalsIgnoreCase(val))
				v = 1;
			else if ("thickThin".equalsIgnoreCase(val))
				v = 2;
			else if ("thinThick".equalsIgnoreCase(val))
				v = 3;
			else if ("triple".equalsIgnoreCase(val))
				v = 4;
			// An unknown compound name is stored as -1.
			FillAttrKit.setStyleInt576(target, v);
		}
		val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-linecap");
		if (StyleParser.hasText(val)) {
			int s = -1;
			if ("round".equals(val))
				s = 1;
			else if ("square".equals(val))
				s = 0;
			else if ("flat".equals(val))
				s = 2;
			// Unlike compound and dash, an unknown line cap is not stored at all.
			if (s != -1)
				FillAttrKit.setStyleInt574(target, s);
		}
		val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-dash");
		if (StyleParser.hasText(val)) {
			int d = -1;
			if ("solid".equalsIgnoreCase(val))
				d = 0;
			else if ("dotsys".equalsIgnoreCase(val))
				d = 1;
			else if ("dashsys".equalsIgnoreCase(val))
				d = 2;
			else if ("dashgel".equalsIgnoreCase(val))
				d = 3;
			else if ("dashdotgel".equalsIgnoreCase(val))
				d = 4;
			else if ("longdashgel".equalsIgnoreCase(val))
				d = 5;
			else if ("longdashdotgel".equalsIgnoreCase(val))
				d = 6;
			else if ("longdashdotdotgel".equalsIgnoreCase(val))
				d = 7;
			// An unknown dash name is stored as -1.
			FillAttrKit.setStyleInt575(target, d);
		}
		val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-join");
		int join = 0;
		if (StyleParser.hasText(val)) {
			if ("round".equals(val))
				join = 0;
			else if ("bevel".equals(val))
				join = 1;
			else if ("miter".equals(val))
				join = 2;
		}
		// The join is always written; absent, unknown and round all give 0.
		FillAttrKit.setStyleInt573(target, join);
	}

	/**
	 * With highlight set, this reads the textfill properties and writes the fill setters.
	 * Otherwise it reads the textoutline properties and writes the outline setters.
	 */
	private void applyGradientFill(AttributeSet css, AttributeStyleManager mgr,
			SimpleAttributeSet target,
			boolean highlight) {
		ShapeParser reader = new ShapeParser();
		String attrName = highlight ? "mso-style-textfill-fill-gradientfill-shade-linearshade-angle"
				: "mso-style-textoutline-fill-gradientfill-shade-linearshade-angle";
		String prop = (String)css.getAttribute(attrName);
		float grads = -1;
		int gradientType = -1;
		if (StyleParser.hasText(prop)) {
			// The angle is read in 60000ths of a degree, so "5400000" gives 90 degrees.
			grads = NumberParser2.parseInt(prop, -1) / 60000;
			if (grads >= 0.0F) {
				if (highlight)
					FillAttrKit.setEffectScaleB(target, grads);
				else
					FillAttrKit.setStyleFloat563(target, grads);
			}
			if (!highlight) {
				// The type is taken from the whole-degree angle; -1 means no type could be
				// derived.
				gradientType = reader.angleToGradientType((int)grads);
				if (gradientType != -1)
					FillAttrKit.setStyleInt562(target, gradientType);
			} else {
				gradientType = reader.angleToGradientType((int)grads);
				if (gradientType != -1)
					FillAttrKit.setStyleInt522(target, gradientType);
			}
		}
		IntArrayList positionList = new IntArrayList();
		ArrayList<com.android.a.a.g> colorList = new ArrayList<com.android.a.a.g>();
		IntArrayList alphaList = new IntArrayList();
		IntArrayList bList = new IntArrayList();
		attrName = highlight ? "mso-style-textfill-fill-gradientfill-stoplist" : "mso-style-textoutline-fill-gradientfill-stoplist";
		prop = (String)css.getAttribute(attrName);
		if (StyleParser.hasText(prop))
			parseColorList(prop, positionList, colorList, alphaList, bList);
		int[] posArr = null;
		if (positionList.size() > 0) {
			posArr = new int[positionList.size()];
			posArr = positionList.toArray();
		}
		com.android.a.a.g[] colourArr = null;
		if (colorList.size() > 0)
			colourArr = colorList.toArray(new com.android.a.a.g[colorList.size()]);
		float[] alphaArr = null;
		if (alphaList.size() > 0) {
			alphaArr = new float[alphaList.size()];
			for (int i = 0; i < alphaList.size(); i++)
				alphaArr[i] = alphaList.at(i);
		}
		float[] bArr = null;
		if (bList.size() > 0) {
			bArr = new float[bList.size()];
			for (int i = 0; i < bList.size(); i++)
				bArr[i] = bList.at(i);
		}
		// Stops are written only when both positions and colours were parsed; the alpha and second
		// value arrays may still be null at that point.
		if (posArr != null && colourArr != null) {
			float[] posFArr = new float[posArr.length];
			for (int i = 0; i < posArr.length; i++)
				posFArr[i] = Math.round((posArr[i] / 1000f));
			int[] coufArr = new int[colourArr.length];
			for (int i = 0; i < colourArr.length; i++)
				coufArr[i] = colourArr[i].d();
			if (!highlight) {
				FillAttrKit.setStyleInts182(mgr, target, coufArr);
				FillAttrKit.setStyleFloats179(mgr, target, alphaArr);
				FillAttrKit.setStyleFloats181(mgr, target, posFArr);
				FillAttrKit.setStyleFloats180(mgr, target, bArr);
			} else {
				FillAttrKit.setColorsStyle(mgr, target, coufArr);
				FillAttrKit.setFillAlphasStyle(mgr, target, alphaArr);
				FillAttrKit.setGradientFractionsStyle(mgr, target, posFArr);
				FillAttrKit.setStyleFloats175(mgr, target, bArr);
			}
		}
		attrName = highlight ? "mso-style-textfill-fill-gradientfill-shadetype" : "mso-style-textoutline-fill-gradientfill-shadetype";
		prop = (String)css.getAttribute(attrName);
		int shadeType;
		// A missing shade type counts as linear (0), and any unrecognised name becomes 3.
		if (!StyleParser.hasText(prop))
			shadeType = 0;
		else if (prop.equals("linear"))
			shadeType = 0;
		else if (prop.equals("path-circle"))
			shadeType = 1;
		else if (prop.equals("path-rect"))
			shadeType = 2;
		else
			shadeType = 3;
		float pctLeft = -1, pctTop = -1, pctRight = -1, pctBottom = -1;
		if (highlight) {
			prop = (String)css.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctleft");
			if (StyleParser.hasText(prop))
				pctLeft = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pcttop");
			if (StyleParser.hasText(prop))
				pctTop = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctright");
			if (StyleParser.hasText(prop))
				pctRight = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctbottom");
			if (StyleParser.hasText(prop))
				pctBottom = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
		} else {
			prop = (String)css.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctleft");
			if (StyleParser.hasText(prop))
				pctLeft = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pcttop");
			if (StyleParser.hasText(prop))
				pctTop = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctright");
			if (StyleParser.hasText(prop))
				pctRight = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
			prop = (String)css.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctbottom");
			if (StyleParser.hasText(prop))
				pctBottom = NumberParser2.parseFloat(prop.substring(0, prop.indexOf("%")), -1.0F);
		}
		// path gradients pick their direction from the fill rectangle's percentages
		if (shadeType == 1 || shadeType == 2) {
			if (pctLeft == 100 && pctTop == 100 && pctRight == 0 && pctBottom == 0) {
				gradientType = 4;
			} else if (pctLeft == 0 && pctTop == 100 && pctRight == 100 && pctBottom == 0) {
				gradientType = 5;
			} else if (pctLeft == 50 && pctTop == 50 && pctRight == 50 && pctBottom == 50) {
				gradientType = 6;
			} else if (pctLeft == 100 && pctTop == 0 && pctRight == 0 && pctBottom == 100) {
				gradientType = 7;
			} else if (pctLeft == 0 && pctTop == 0 && pctRight == 100 && pctBottom == 100) {
				gradientType = 8;
			}
			if (gradientType == -1)
				gradientType = 4;
		}
		if (gradientType != -1) {
			if (highlight)
				FillAttrKit.setStyleInt522(target, gradientType);
			else
				FillAttrKit.setStyleInt562(target, gradientType);
		}
		// Fill type 2 here matches the 1 that applyTextOutline writes for solid fills.
		if (highlight) {
			FillAttrKit.setFillTypeStyle(target, 2);
			FillAttrKit.setAttrLeading(target, shadeType);
		} else {
			FillAttrKit.setStyleInt526(target, 2);
			FillAttrKit.setStyleInt561(target, shadeType);
		}
	}
}
