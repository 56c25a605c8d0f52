/*
 * Converts the CSS style sheet of an HTML document, including its mso-* properties, into the word
 * processor's style table, list definitions, section settings and document defaults. collectStyles
 * fills attrCache with one attribute set per selector. processRules then drains attrCache. It
 * handles @font-face and page rules first, then the 'p' rule, whose attributes become the template
 * for later paragraph styles, then links, tags and classes through applyStyle, @list rules through
 * applyListLevel, and div section rules through applySectionAttributes. applyStyleHierarchy
 * numbers the collected styles and writes record row 50; remapEntries reads those rows back to
 * resolve list references that were recorded before their list existed. syncListAttributes prunes
 * and completes the list records, and release drops all state.
 */
package emo.fc.html;

import emo.wp.layout.OffsetAware;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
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
import emo.fc.loader.GrowableCharBuffer;
import emo.simpletext.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.simpletext.style.RangeStyle;
import java.io.File;
import com.android.a.a.g;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.model.AttributeUtils;
import emo.wp.funcs.list.BNUtility;
import com.javax.swing.text.MutableAttributeSet;
import java.util.Enumeration;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.para.CellUtil;
import emo.ole.convert.PageSettings;
import app.ui.widget.CharFormat;
import static emo.fc.html.StyleParser.hasText;
import static emo.fc.html.StyleParser.splitWords;
import com.javax.swing.text.Style;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.fc.log.ErrorLogger;
import emo.simpletext.control.FontSizeUtil;
import java.util.Arrays;
import orge.html.css.WStyleSheet;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.table.TableHelper;

/**
 * One instance converts the styles of one document. The tables below carry style numbering, list
 * mapping and font data between processRules, applyStyleHierarchy, remapEntries and
 * syncListAttributes, so these calls share state and must run on the same instance until release
 * clears it.
 */
public class MsoStyleImporter {

	/**
	 * Every style attribute in this class is read and written through this manager, taken from the
	 * document in the constructor.
	 */
	private AttributeStyleManager attrModifier;
	private short[] typedValues;
	/**
	 * Frame setup built by parseFrame during the latest paragraph conversion, or null when no
	 * frame applies. applyStyle copies it into the current record's model, and getSection returns
	 * it.
	 */
	private PageSetup docModel;

	/**
	 * Buffer of the style with id 0, set by applyStyle. Its font size is the base for the section
	 * layout grid; a size of 10.5 is used when it is null.
	 */
	protected SimpleAttributeSet defaultStyle;
	/**
	 * When true, processRules builds each section model from DEFAULT instead of from baseStyle
	 * with its note settings.
	 */
	protected boolean changed;
	protected boolean collectFonts;
	/**
	 * Set by processRules when an 'a' or 'a:link' rule is present.
	 */
	protected boolean inHeader;
	/**
	 * Set by processRules when an 'a:visited' or 'a' rule is present.
	 */
	protected boolean inFooter;
	/**
	 * Set by applyCssAttributes when a positive text-fit width is stored on a run.
	 */
	protected boolean hasPageSetup;
	/**
	 * Holds the last mso-text-fit-id read by applyCssAttributes, including 0.
	 */
	protected int listLevel;
	/**
	 * One int[6] per section, at slot sectionIndex - 1, filled by loadHeaderFooter; slots of
	 * sections not yet seen are null.
	 */
	protected Vector<int[]> headerFooters;
	/**
	 * Set whenever a list index is written onto a style or run; syncListAttributes then asks
	 * BNUtility to adjust the document's lists.
	 */
	protected boolean bulletApplied;
	/**
	 * List indexes (record row 52) that some style or paragraph uses, filled by markStyleApplied.
	 * syncListAttributes removes lists outside the reserved start values that are missing here.
	 */
	protected IntArrayList appliedStyles;
	protected boolean inTable;
	/**
	 * Set by applySectionAttributes when mso-forms-protection is 'no'.
	 */
	protected boolean inList;
	/**
	 * Raw mso-header value of the most recently converted section.
	 */
	protected String headerText;

	/**
	 * baseDir prefixes relative list-bullet image paths in applyListLevel; baseName decides the
	 * view type in applyDefaultDocSettings.
	 */
	private String baseDir, baseName;
	private OffsetAware tableModel;
	private WPDocument document;
	/**
	 * Record store shared with the document model. Row 50 holds the style table (names at index 0,
	 * the attributes of internal number i at index i + 2), row 52 the list RangeStyles and rows 53
	 * to 61 the TextStyle of list levels 1 to 9.
	 */
	private DoorsRecord attributeStore;
	/**
	 * Maps an internal style number to the TextRecord built for it in applyStyle; getSectionAttrs,
	 * getStyleById and applyStyleHierarchy read it.
	 */
	private IntHashtable2 ignoredStyles = new IntHashtable2(12);
	/**
	 * Maps every name a style is known by (CSS name, built-in name, mso-style-name) to its
	 * internal number; indexOf2 looks names up here.
	 */
	private Hashtable<String,Integer> colorIndexes = new Hashtable<String, Integer>();
	/**
	 * Maps an external style id (0 to 4093) to the internal number it was given the first time, so
	 * a repeated id reuses that number.
	 */
	private IntHashtable2 indentValues = new IntHashtable2(12);
	/**
	 * Internal style numbers in the order they were first stored, each number once.
	 */
	protected IntArrayList indexBuffer = new IntArrayList();
	protected IntArrayList numberBuffer = new IntArrayList();
	/**
	 * Next free internal number for style ids of 10 and above, starting at 15. applyStyleHierarchy
	 * also uses it as the size of the name array, so every internal number stays below it.
	 */
	private int maxNestingLevel = 15;
	/**
	 * Selector name to CSS attribute set, filled by collectStyles. processRules removes entries as
	 * it converts them and reinserts a few for later passes.
	 */
	private Hashtable<String,AttributeSet> attrCache = new Hashtable<String, AttributeSet>(100);
	/**
	 * Last word of each recorded selector. Entry i corresponds to entryList entry i, and
	 * getMatchingRules and findEntry depend on that pairing.
	 */
	private Vector<String> styleNames = new Vector<String>(100);
	private Vector<StyleRun> entryList = new Vector<StyleRun>(100);
	/**
	 * Scratch vector reused by getMatchingRules; it is cleared on each lookup that misses the
	 * cache.
	 */
	private Vector<StyleRun> matchedRules = new Vector<StyleRun>();
	/**
	 * Cache of sorted rule arrays keyed by the selector key built in getMatchingRules; only
	 * non-empty results are cached.
	 */
	private Hashtable<String,StyleRun[]> entriesByName = new Hashtable<String, StyleRun[]>();
	/**
	 * Entry being built for the current selector. pushParseItem and addParseItems add its words,
	 * and addStyleEntryAndApply stores it and starts a new one.
	 */
	private StyleRun currentEntry = new StyleRun();
	/**
	 * Section key (for example 'section1') to the converted section attributes, filled at the end
	 * of processRules and read by getStyle.
	 */
	private Hashtable<String,SimpleAttributeSet> modelByName = new Hashtable<String, SimpleAttributeSet>();
	/**
	 * Carries the default footnote and endnote settings; section models start as copies of it
	 * unless changed is set.
	 */
	private SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	/**
	 * Document-level settings such as page borders, gutter position, mirror margins, endnote
	 * position, grid and view.
	 */
	protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	protected Hashtable<String,FontDescriptor> fontByName = new Hashtable<String, FontDescriptor>();
	/**
	 * Per family name, whether applyCssAttributes treated it as an East Asian font, so detection
	 * runs once per name.
	 */
	protected Hashtable<String,Boolean> cjkFontCache = new Hashtable<String, Boolean>();
	/**
	 * Family names met in CSS while collectFonts is on, each kept once in first-seen order.
	 */
	protected Vector<String> fontNames = new Vector<String>();
	/**
	 * Record of the style currently being built. processRules creates it, link and tag branches
	 * pre-seed its buffer, and applyStyle stores it and replaces it with a new one.
	 */
	private TextRecord cacheIndex;
	/**
	 * 1 when mso-gutter-position is top; passed to the even column width computation in
	 * applySectionAttributes.
	 */
	private int columnGap = 0;
	/**
	 * List number to a map from lfo number to list index in record row 52. Key 0 is the base list;
	 * other keys are overrides whose parent is that base list.
	 */
	private Hashtable<Integer,Hashtable<Integer,Integer>> charSpacingMap = new Hashtable<Integer,Hashtable<Integer,Integer>>();

	/**
	 * Passed to BNUtility.adjustList when lists were applied.
	 */
	protected boolean[] dirtyFlags = new boolean[7];

	/**
	 * Only stores references. The document's attribute style manager must be an
	 * AttributeStyleManager, or the cast throws.
	 */
	public MsoStyleImporter(WPDocument doc, DoorsRecord store, String dir, String name) {
		this.document = doc;
		this.attributeStore = store;
		this.attrModifier = (AttributeStyleManager)doc.getAttributeStyleManager();
		this.baseDir = dir;
		this.baseName = name;
	}

	/**
	 * Effective font size: font size times character zoom, plus attribute -293 times 2 / 100. With
	 * 12pt, zoom 1 and -293 = 150 (letter-spacing 1.5pt as applyCssAttributes stores it), the
	 * result is 12 + 3 = 15. A negative or NaN result becomes 0, because !(size > 0) is true for
	 * both.
	 */
	private float fontSizeOf(AttributeSet2 attrs) {
		float size = attrModifier.getFontSize(attrs) * attrModifier.getCharZoom(attrs)
			+ attrModifier.getAttribute(attrs, -293) * 2 / 100f;
		if (!(size > 0))
			size = 0;
		return size;
	}

	// Reads the revision mark styles from CSS: each kind keeps a style code followed by a colour index.
	private void applyRunProperties(int ruleIndex, AttributeSet ruleAttrs) {
		// Revision options need at least eight ints. A missing array starts from the values 4, 6,
		// 1 and 1 in the even slots. A shorter array is copied over those values, so its entries
		// survive and only the missing slots take them.
		int[] values = document.getRevisionEditor().getRevisionOptions();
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
		// processRules passes 1 for span.msoins, 2 for span.msodel and 12 for span.msochangeprop.
		// Each block writes a mark style code into slot 0, 2 or 4 and a colour index into the
		// following slot.
		if (ruleIndex == 1) {
			// Checks run in a fixed order and later ones overwrite earlier ones. Any font-weight
			// value gives 1 and any font-style value gives 2, so 'text-decoration: underline;
			// font-style: italic' ends as 2, not 3.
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
			if (StyleParser.hasText(attrValue))
				values[0] = 1;
			attrValue = (String)ruleAttrs.getAttribute("font-style");
			if (StyleParser.hasText(attrValue))
				values[0] = 2;
			attrValue = (String)ruleAttrs.getAttribute("color");
			// colorNameToIndex gives 0 for names it does not list, so an rgb or hex colour stores
			// 0.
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
			// For deletions, any display value turns the mark style into 6, after all other
			// checks.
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
		// Written back even when nothing matched, so a newly built array with its starting values
		// reaches the revision editor.
		document.getRevisionEditor().setRevisionOptions(values);
	}

	private void loadFontFamily(AttributeSet css) {
		// Turns one @font-face rule into a FontDescriptor keyed by its capitalized family name. A
		// second rule for the same name is ignored, so the first one wins.
		String attrVal = (String)css.getAttribute("font-family");
		if (!StyleParser.hasText(attrVal))
			return;
		attrVal = capitalize(attrVal);
		String alt = (String)css.getAttribute("mso-font-alt");
		// Without mso-font-alt, the alternate name is the family name itself.
		if (!StyleParser.hasText(alt))
			alt = attrVal;
		else
			alt = capitalize(alt);
		byte charset = 0;
		String prop = (String)css.getAttribute("mso-font-charset");
		// The charset is parsed with fallback 0 and truncated to a byte; it also becomes the first
		// signature byte.
		if (StyleParser.hasText(prop))
			charset = (byte)NumberParser2.parseInt(prop, 0);
		byte familyCode = 0;
		prop = (String)css.getAttribute("mso-generic-font-family");
		if (StyleParser.hasText(prop))
			familyCode = toFontFamilyCode(prop);
		byte[] panose = new byte[10];
		prop = (String)css.getAttribute("panose-1");
		// Up to ten PANOSE numbers are taken in order; missing ones stay 0 and extra ones are
		// dropped.
		if (StyleParser.hasText(prop)) {
			String[] tokens = StyleParser.splitWords(prop);
			int count = tokens.length;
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
			// Each signature number is split high byte first. For example, 415 is 0x0000019F and
			// gives the bytes 0, 0, 1 and 159. At most six numbers fill bytes 1 to 24.
			for (int i = 0; i < count && i < 6; i++) {
				int v = NumberParser2.parseInt(parts[i], 0);
				signature[pos++] = (byte)(v >> 24 & 0xFF);
				signature[pos++] = (byte)(v >> 16 & 0xFF);
				signature[pos++] = (byte)(v >> 8 & 0xFF);
				signature[pos++] = (byte)(v & 0xFF);
			}
		} else {
			// Without mso-font-signature, the signature holds the charset byte alone.
			signature = new byte[]{charset};
		}
		if (!fontByName.containsKey(attrVal)) {
			// Recording any font switches on collectFonts, which later lets applyCssAttributes ask
			// the descriptor whether a family is East Asian.
			collectFonts = true;
			FontDescriptor fd = new FontDescriptor(panose, attrVal, familyCode, alt, signature);
			fontByName.put(attrVal, fd);
		}
	}

	private void loadHeaderFooter(AttributeSet css, int sectionIndex) {
		// sectionIndex is 1-based, taken from the digits after 'section' in processRules; 0 or a
		// negative index is ignored. The vector grows with null slots, so section 3 can arrive
		// before section 1.
		if (sectionIndex <= 0)
			return;
		// Slot order: header, footer, even header, even footer, first-page header, first-page
		// footer. Each holds the number StyleParser.parseTrailingInt reads from the value, or 0
		// when the property is absent.
		int[] pending = new int[6];
		if (headerFooters == null)
			headerFooters = new Vector<int[]>(sectionIndex);
		if (headerFooters.size() < sectionIndex)
			headerFooters.setSize(sectionIndex);
		String prop = (String)css.getAttribute("mso-header");
		if (StyleParser.hasText(prop)) {
			pending[0] = StyleParser.parseTrailingInt(prop);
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
		// Replaces any earlier entry for the same section.
		headerFooters.set(sectionIndex - 1, pending);
	}

	private void applyTextOutline(AttributeSet css, AttributeStyleManager mgr,
			SimpleAttributeSet target) {
		String type = (String)css.getAttribute("mso-style-textoutline-type");
		// A solid outline stores fill type 1, its colour and a transparency. A gradient outline is
		// handed to applyGradientFill, which stores fill type 2.
		if ("solid".equals(type)) {
			com.android.a.a.g col = StyleParser.parseColor((String)css.getAttribute("mso-style-textoutline-fill-color"));
			float alpha = 0;
			String alphaStr = (String)css.getAttribute("mso-style-textoutline-fill-alpha");
			if (StyleParser.hasText(alphaStr)) {
				// The number is cut at the '%' sign: '40%' gives percent 40 and alpha 100 - 40 =
				// 60. An unreadable number falls back to 100, giving alpha 0.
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
		// The width is read up to the first 'p': '1.5pt' gives 1.5, and an unreadable number gives
		// 0.75.
		if (StyleParser.hasText(val))
			FillAttrKit.setStyleFloat577(target, NumberParser2.parseFloat(val.substring(0, val.indexOf("p")), 0.75f));
		val = (String)css.getAttribute("mso-style-textoutline-outlinestyle-compound");
		if (StyleParser.hasText(val)) {
			// An unknown compound keyword stays -1 and is still written.
			int v = -1;
			if ("double".equalsIgnoreCase(val))
				v = 1;
			else if ("thickThin".equalsIgnoreCase(val))
				v = 2;
			else if ("thinThick".equalsIgnoreCase(val))
				v = 3;
			else if ("triple".equalsIgnoreCase(val))
				v = 4;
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
			// The line cap is written only for a recognized keyword.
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
			// An unknown dash keyword is written as -1.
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
		// The join is written on every call: 0 for round or when the property is absent, 1 for
		// bevel, 2 for miter.
		FillAttrKit.setStyleInt573(target, join);
	}

	private void applyGradientFill(AttributeSet css, AttributeStyleManager mgr,
			SimpleAttributeSet target,
			boolean highlight) {
		// Serves both text fill (highlight true: mso-style-textfill-* names and the 52x/17x
		// setters) and text outline (highlight false: mso-style-textoutline-* names and the
		// 56x/18x setters).
		ShapeParser reader = new ShapeParser();
		String attrName = highlight ? "mso-style-textfill-fill-gradientfill-shade-linearshade-angle"
				: "mso-style-textoutline-fill-gradientfill-shade-linearshade-angle";
		String prop = (String)css.getAttribute(attrName);
		float grads = -1;
		int gradientType = -1;
		if (StyleParser.hasText(prop)) {
			// The angle is divided by 60000 in integer arithmetic, so '5400000' becomes 90.
			// angleToPresetIndex maps that angle to a preset gradient type, where -1 means none.
			grads = NumberParser2.parseInt(prop, -1) / 60000;
			if (grads >= 0.0F) {
				if (highlight)
					FillAttrKit.setStyleFloat523(target, grads);
				else
					FillAttrKit.setStyleFloat563(target, grads);
			}
			if (!highlight) {
				gradientType = reader.angleToPresetIndex((int)grads);
				if (gradientType != -1)
					FillAttrKit.setStyleInt562(target, gradientType);
			} else {
				gradientType = reader.angleToPresetIndex((int)grads);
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
		// parseColorList fills the four lists in step, one entry per stop; the brightness list can
		// gain extra entries.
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
		// Stop arrays are written only when both positions and colours were read; the alpha and
		// brightness arrays may still be null.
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
				FillAttrKit.setStyleInts177(mgr, target, coufArr);
				FillAttrKit.setStyleFloats174(mgr, target, alphaArr);
				FillAttrKit.setStyleFloats176(mgr, target, posFArr);
				FillAttrKit.setStyleFloats175(mgr, target, bArr);
			}
		}
		attrName = highlight ? "mso-style-textfill-fill-gradientfill-shadetype" : "mso-style-textoutline-fill-gradientfill-shadetype";
		prop = (String)css.getAttribute(attrName);
		int shadeType;
		// Missing or 'linear' gives 0, 'path-circle' 1, 'path-rect' 2, and any other value 3.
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
		// -1 marks a rectangle side that was not given.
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
			// A rectangle of 50% on every side gives type 6. Any combination not listed, including
			// missing sides, falls back to type 4.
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
		// Path gradients always write a type here. Linear ones write the angle-based type again,
		// or nothing when no preset matched.
		if (gradientType != -1) {
			if (highlight)
				FillAttrKit.setStyleInt522(target, gradientType);
			else
				FillAttrKit.setStyleInt562(target, gradientType);
		}
		// The fill type 2 and the shade type are written last, for either target.
		if (highlight) {
			FillAttrKit.setStyleInt518(target, 2);
			FillAttrKit.setStyleInt521(target, shadeType);
		} else {
			FillAttrKit.setStyleInt526(target, 2);
			FillAttrKit.setStyleInt561(target, shadeType);
		}
	}

	private short[] fontIndexes;

	private void applyStyle(final AttributeSet attributeset, final String name, final boolean isParaStyle, final int styleId) {
		// flagE marks a character style. applyStyleHierarchy uses it to choose the name prefix and
		// the default based style.
		this.cacheIndex.flagE = !isParaStyle;
		int id = 0;
		// Ids below 10 keep their number. A larger id reuses the number it got before, or takes
		// the next free one from 15 upward: if 'p' (94), 'a:link' (85) and 'a:visited' (86) come
		// first, they get 15, 16 and 17.
		if (styleId < 10) {
			id = styleId;
		} else if (this.indentValues.containsKey(styleId)) {
			id = (Integer) this.indentValues.get(styleId);
		} else {
			id = this.maxNestingLevel;
			++this.maxNestingLevel;
		}
		// The first style to use a name claims it. cacheIndex.text starts as that name, and later
		// steps may replace it.
		if (!this.colorIndexes.containsKey(name)) {
			this.cacheIndex.text = name;
			this.colorIndexes.put(name, id);
		}
		if (isParaStyle) {
			// The normal style, headings 1 to 6, address (96), pre (101), and any paragraph style
			// converted before 'p' start from fresh defaults. Every other paragraph style starts
			// as a copy of the attributes captured from the 'p' style (id 94), which is why
			// processRules converts 'p' first.
			if (this.fontIndexes == null || styleId == 0 || styleId == 1 || styleId == 2 || styleId == 3
					|| styleId == 4 || styleId == 5 || styleId == 6 || styleId == 96 || styleId == 101) {
				resetParaDefaults(this.cacheIndex.buffer);
				resetCharProps(this.cacheIndex.buffer, null);
			} else {
				this.cacheIndex.buffer.setAttributes(this.fontIndexes.clone());
			}
			// Heading presets apply before the CSS, so the CSS can still override them: h1 to h6
			// are bold at 24, 18, 13.5, 12, 10 and 7.5pt, with outline levels 1 to 6. Ids 7 to 9
			// only set their outline level.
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
			parseParagraphStyle(attributeset, this.cacheIndex.buffer, id + 2, false); // choice: a heading style gets the paragraph-level CSS (the 4-argument form)
			// Takes the frame setup that parseParagraphStyle left in docModel during the call
			// above, or null; getStyleById returns it for this internal number later.
			this.cacheIndex.model = this.docModel;
			// block and parent are true here, so a percentage font size is taken relative to 12pt
			// rather than to an earlier size.
			applyCssAttributes(attributeset, this.cacheIndex.buffer, true, true);
			// Captured after the CSS is applied, so later paragraph styles start from the finished
			// 'p' style.
			if (styleId == 94) {
				this.fontIndexes = this.cacheIndex.buffer
						.getAttributes(this.document);
			}
		} else {
			// Character styles skip the paragraph conversion. With block false, the background,
			// character borders, text fit and combined lines are applied too.
			applyCssAttributes(attributeset, this.cacheIndex.buffer, false, true);
		}
		// Ids 0 to 4093 are remembered and written into attribute -271. The 4094 that parseStyleId
		// returns for unknown class names is left out, so each such style takes a fresh internal
		// number and has no -271 value.
		if (styleId >= 0 && styleId < 4094) {
			if (!this.indentValues.containsKey(styleId)) {
				this.indentValues.put(styleId, Integer.valueOf(id));
			}
			AttributeTextBuilder.setAttribute(this.cacheIndex.buffer, -271, styleId);
		}
		// The built-in name is registered beside the CSS name, so either one finds the style.
		if (styleId < 10) {
			final String name2 = getBuiltinStyleName(styleId);
			this.cacheIndex.text = name2;
			this.colorIndexes.put(name2, id);
		}
		if (styleId == 0) {
			// The normal style's buffer is kept as defaultStyle; applySectionAttributes reads its
			// font size for the layout grid.
			this.defaultStyle = this.cacheIndex.buffer;
		}
		// Parent and next style are kept as names. applyStyleHierarchy resolves them once every
		// style name is registered.
		final String parent = (String) attributeset.getAttribute("mso-style-parent");
		if (StyleParser.hasText(parent)) {
			this.cacheIndex.name = parent;
		}
		final String next = (String) attributeset.getAttribute("mso-style-next");
		if (StyleParser.hasText(next)) {
			this.cacheIndex.label = next;
		}
		// An explicit mso-style-name becomes the stored text and a further lookup name.
		final String name3 = (String) attributeset.getAttribute("mso-style-name");
		if (StyleParser.hasText(name3)) {
			this.cacheIndex.text = name3;
			this.colorIndexes.put(name3, id);
		}
		final String ud = (String) attributeset.getAttribute("mso-style-update");
		// Only 'auto' sets flagF; applyStyleHierarchy turns it into name prefix 2 or 3.
		if (StyleParser.hasText(ud) && "auto".equals(ud)) {
			this.cacheIndex.flagF = true;
		}
		// The record is stored under its internal number, replacing any earlier record with that
		// number. A new record is then started, so cacheIndex must be set before the first call;
		// processRules sets it.
		this.ignoredStyles.put(id, this.cacheIndex);
		if (!this.indexBuffer.contains(id)) {
			this.indexBuffer.append(id);
		}
		this.cacheIndex = new TextRecord();
	}

	// Removes each '%' marker, shifts the following digit down by '1' and records its position
	private void parseFormatTemplate(final TextStyle charattr, final String content) {
		// Trace for '%1.%2': deleting the first '%' leaves '1.%2', the '1' becomes char 0 and
		// position 1 is recorded. The second '%' at index 2 is deleted, its '2' becomes char 1 and
		// position 3 is recorded. The result is chars {0, '.', 1} and data {1, 3, 0, ...}.
		final GrowableCharBuffer buf = new GrowableCharBuffer(content);
		final byte[] data = new byte[9];
		int count = 0;
		int index = 0;
		int ls = content.length();
		while (index < ls) {
			if (37 == buf.charAt(index)) {
				final int next = index + 1;
				buf.delete(index, next);
				// A '%' at the very end is only removed, and the loop stops.
				if (index >= buf.length()) {
					break;
				}
				buf.setCharAt(index, (char) (buf.charAt(index) - 49));
				// At most nine positions fit; further markers are still converted but not
				// recorded.
				if (count >= 0 && count < 9) {
					data[count++] = (byte) next;
				}
				--ls;
			} else {
				++index;
			}
		}
		// The data bytes array is always nine long, with unused slots left 0.
		charattr.setChars(buf.toCharArray());
		charattr.setDataBytes(data);
	}

	private void applyLinkFormat(final SimpleAttributeSet attrs) {
		// processRules pre-seeds link styles with colour g.z and underline type 2 before their CSS
		// is applied, so a rule that sets color or text-decoration still overrides them.
		this.attrModifier.setFontColor(attrs, com.android.a.a.g.z);
		this.attrModifier.setUnderlineType(attrs, 2);
	}

	private void resetCharProps(final SimpleAttributeSet attrs, final com.android.a.a.g fc) {
		// Writes a complete set of character values so a fresh style owns them all: 12pt, colour
		// fc, visible, no caps, zero raise and spacing (-292, -293), zoom 1, no kerning, no effect
		// or emphasis, grid snapping, the language marks 1033 and 2052 (US English and simplified
		// Chinese per localeToLcid), and no bold, italic, underline, strike, script or shading.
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
		// Records a selector only for rule matching; no style is created.
		this.addStyleEntryAndApply(name, attributeset, false, false, -1);
	}

	private void addStyleEntryAndApply(final String name, final AttributeSet attributeset, final boolean shouldApply,
			final boolean isParaStyle, final int styleId) {
		// styleNames receives the selector's last word and entryList the entry at the same index.
		// The entry must already hold a word from pushParseItem or addParseItems, or lastElement
		// throws NoSuchElementException.
		this.currentEntry.attributes = attributeset;
		this.styleNames.addElement(this.currentEntry.tokens.lastElement());
		// applyStyle runs before the entry is stored and may use cacheIndex, which the caller may
		// have pre-seeded.
		if (shouldApply) {
			applyStyle(attributeset, name, isParaStyle, styleId);
		}
		this.entryList.addElement(this.currentEntry);
		// A new entry is started, so the words of this selector do not leak into the next one.
		this.currentEntry = new StyleRun();
	}

	private void parseColorList(final String str, final IntArrayList articlePos,
			final ArrayList<com.android.a.a.g> articleColor, final IntArrayList transps, final IntArrayList brights) {
		final String[] split;
		// Stops are comma separated, each as 'position #colour word alpha [lumm=n] [lumo=n]'. The
		// third word is not read, and substring(1) drops the colour's first character.
		final int length = (split = str.split(",")).length;
		for (int j = 0; j < length; ++j) {
			final String st = split[j];
			final String[] split2 = st.split(" ");
			final int lt = split2.length;
			// A stop with fewer than four words ends the whole parse; the stops already read are
			// kept.
			if (lt >= 4) {
				articlePos.add(NumberParser2.parseInt(split2[0], 0));
				articleColor.add(StyleParser.parseColor(split2[1].substring(1)));
				// Alpha is given in thousandths and turned into transparency: '100000' gives 0 and
				// '40000' gives 60.
				final int transp = 100 - NumberParser2.parseInt(split2[3], 0) / 1000;
				transps.add(transp);
				if (lt > 4 && split2[4].startsWith("lumm=")) {
					final String tem = split2[4].substring(split2[4].indexOf("=") + 1);
					// 'lumm=75000' gives 75 - 100 = -25; without lumm the value is 0.
					final int bright_mod = NumberParser2.parseInt(tem, 0) / 1000 - 100;
					brights.add(bright_mod);
				} else {
					brights.add(0);
				}
				if (lt > 5 && split2[5].startsWith("lumo=")) {
					final String tem = split2[5].substring(split2[5].indexOf("=") + 1);
					final int bright_off = NumberParser2.parseInt(tem, 0) / 1000;
					// 'lumo=25000' appends a further 25, so the brightness list can be longer than
					// the position list.
					brights.pushLast(bright_off);
				}
			} else {
				return;
			}
		}
	}

	private void setParaBeforeSpaceValue(final String value, final SimpleAttributeSet attrs) {
		// A value ending in 'gd' sets the space in characters ('1gd' gives 1). A bare 'gd' returns
		// at once and leaves the auto flag alone.
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() <= 2) {
				return;
			}
			final float vch = NumberParser2.parseFloat(value.substring(0, value.length() - 2), 0.0f);
			this.attrModifier.setParaBeforeSpaceByChar(attrs, vch);
		} else {
			// Other values are clamped to 0..1584: '-6pt' becomes 0 and '2000pt' becomes 1584.
			float vmm = StyleParser.parseCssFloat(value);
			if (vmm < 0.0f) {
				vmm = 0.0f;
			} else if (vmm > 1584.0f) {
				vmm = 1584.0f;
			}
			this.attrModifier.setParaBeforeSpace(attrs, vmm);
		}
		// Any stored value clears the 'auto' before-space flag.
		this.attrModifier.setParaIsBeforeSpaceAuto(attrs, false);
	}

	private IntArrayList pendingEntries;

	private void parseListLevel(final String ls, final SimpleAttributeSet attr, final int styleId) {
		// 'none' clears the list index. Since 'none' has no 'l', the check below then returns.
		if ("none".equalsIgnoreCase(ls)) {
			this.attrModifier.setBNIndex(attr, -1);
		}
		// The expected form is 'l<list> level<n> lfo<m>', with the three markers in that order;
		// any other order returns without change.
		final int begOfNumId = ls.indexOf("l");
		final int begOfLevel = ls.indexOf("level");
		final int begOfLfo = ls.indexOf("lfo");
		if (begOfNumId == -1 || begOfLevel == 1 || begOfLfo == 1 || begOfLevel <= begOfNumId || begOfLfo <= begOfLevel) {
			return;
		}
		// 'l3 level2 lfo5' gives list 3, level 2 and lfo 5. An unreadable part becomes -1.
		final int id = NumberParser2.parseInt(ls.substring(begOfNumId + 1, begOfLevel).trim(), -1);
		final byte level = (byte) NumberParser2.parseInt(ls.substring(begOfLevel + 5, begOfLfo).trim(), -1);
		final int lfo = NumberParser2.parseInt(ls.substring(begOfLfo + 3).trim(), -1);
		if (id >= 0) {
			// The list is not defined yet. A style definition (styleId other than -1) is queued as
			// four ints for remapEntries; a direct paragraph run is left without a list.
			final Hashtable<Integer, Integer> id_lfo = this.charSpacingMap.get(id);
			if (id_lfo == null) {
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
			// Level is stored 0-based, so level 2 writes 1. markStyleApplied also marks the
			// override's base list as used.
			if (index != null) {
				final int v = index;
				this.attrModifier.setBNIndex(attr, v);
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
		// applyPageBorders passes an art type, a clip-art index plus 64, so 64 to 227 covers the
		// art borders. For these, the width is clamped to 1..31 and the line type becomes pos.
		// Other values, including 0, return the plain border.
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
		// The forParagraph argument carries the shadow flag from every caller, and
		// adjustSizeForLevel halves the width when it is set.
		final String[] tokens = StyleParser.splitWordsParens(strValue); // choice: split on spaces outside parentheses, so "rgb(r, g, b)" stays one token
		if (tokens != null) {
			for (int i = 0, length = tokens.length; i < length; ++i) {
				// Words parseColor accepts set the colour. Of the rest, a word starting with a
				// digit or '.' is the width, and any other word except 'windowtext' is a line
				// style through parseBorderStyle. The last word of each kind wins.
				final com.android.a.a.g c = StyleParser.parseColor(tokens[i]);
				if (c != null) {
					color = c;
				} else if (tokens[i].startsWith("0") || tokens[i].startsWith("1") || tokens[i].startsWith("2")
						|| tokens[i].startsWith("3") || tokens[i].startsWith("4") || tokens[i].startsWith("5")
						|| tokens[i].startsWith("6") || tokens[i].startsWith(".") || tokens[i].startsWith("7")
						|| tokens[i].startsWith("8") || tokens[i].startsWith("9")) {
					borderWidth = StyleParser.parseCssFloat(tokens[i]);
				} else if (posID != -1 && !tokens[i].equalsIgnoreCase("windowtext")) {
					lineStyleId = this.parseBorderStyle(tokens[i]);
				}
			}
		}
		// A missing colour falls back to mso-border-color-alt, then border-color.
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
		// A missing width falls back to mso-border-width-alt, then border-width.
		if (borderWidth <= 0.0f) {
			final String value = (String) cssAttr.getAttribute("mso-border-width-alt");
			if (!StyleParser.hasText(value)) {
				final String s = (String) cssAttr.getAttribute("border-width");
				if (StyleParser.hasText(s)) {
					borderWidth = StyleParser.parseCssLength(s, 0.0f);
				}
			} else {
				borderWidth = StyleParser.parseCssLength(value, 0.0f);
			}
		}
		if (borderWidth > 0.0f) {
			// The width is corrected for the line style: 'double 3pt' gives 3 / 3 = 1, and with
			// shadow 6 / 2 / 3 = 1.
			borderWidth = this.adjustSizeForLevel(borderWidth, forParagraph, lineStyleId);
			// Art borders are clamped to 1..31 (0.5 becomes 1, 40 becomes 31); plain borders only
			// to at most 6.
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
		// Without a positive width, the result is an empty array, which callers still store.
		return new short[0];
	}

	private String getBuiltinStyleName(final int styleId) {
		// Built-in names for the normal style (0) and headings 1 to 9. applyStyle registers them
		// beside the CSS name; any other id gives the empty string.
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

	private void applyPageSettings(final AttributeSet attr) {
		// Reads the 'pageproperty' rule, which processRules converts before any section. A missing
		// property is not 'no', so the page border surrounds the header and footer unless the CSS
		// says 'no'.
		String value = (String) attr.getAttribute("mso-page-border-surround-header");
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
			// columnGap feeds the even column width computation in applySectionAttributes.
			this.columnGap = 1;
			this.attrModifier.setBindingLinePosition(this.baseStyle2, 1);
		}
		value = (String) attr.getAttribute("mso-mirror-margins");
		if (StyleParser.hasText(value) && value.startsWith("yes")) {
			// applySectionAttributes reads this multi-page type from baseStyle2 to double the
			// paper width or height, so it must be set before sections are converted.
			this.attrModifier.setMultiPageType(this.baseStyle2, 1);
		}
		// Note defaults are written first, so the footnote CSS read next overrides them.
		this.setDefaultNoteProps(this.baseStyle);
		value = (String) attr.getAttribute("mso-endnote-position");
		if (StyleParser.hasText(value) && "end-of-section".equals(value)) {
			this.attrModifier.setEndNotePositionType(this.baseStyle2, 0);
		}
		this.applyFootnoteAttrs(attr, this.baseStyle);
	}

	private void parseFrame(final AttributeSet cssAttr, final SimpleAttributeSet dstAttr, final boolean forParagraph) {
		// Reset on every call. For a run (forParagraph false), the frame starts from the based
		// style's model, which is that style's own PageSetup object, so the setters below also
		// change it.
		this.docModel = null;
		if (!forParagraph) {
			this.docModel = this.getStyleById(this.attrModifier.getBasedStyle(dstAttr)); // choice: the based style's page setup, read as WriterParser reads it through getStyleById
		}
		String value = (String) cssAttr.getAttribute("mso-element");
		// A frame is read for 'mso-element: frame' or for either dropcap value.
		if (StyleParser.hasText(value) && "frame".equalsIgnoreCase(value)
				|| "dropcap-dropped".equalsIgnoreCase(value) || "dropcap-in-margin".equalsIgnoreCase(value)) {
			if (this.docModel == null) {
				this.docModel = new PageSetup();
			}
			// Each flag below is set while its frame property keeps the default; if all are, the frame is dropped
			boolean nullWidth = false;
			String v = (String) cssAttr.getAttribute("mso-element-frame-width");
			if (StyleParser.hasText(v)) {
				final float width = StyleParser.parseCssFloat(v);
				nullWidth = (width == 0.0f);
				this.docModel.setInt1(nullWidth ? 0 : 1);
				this.docModel.setFloat2(width);
			} else {
				nullWidth = true;
			}
			boolean sameHeightRule = false;
			v = (String) cssAttr.getAttribute("mso-element-frame-height");
			// A non-zero height stores rule 2 for 'exactly' and 1 otherwise. A zero or missing
			// height stores rule 0 or nothing and counts as default.
			if (StyleParser.hasText(v)) {
				final float height = StyleParser.parseCssFloat(v);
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
				final float hspace = StyleParser.parseCssFloat(v);
				this.docModel.setFloat7(hspace);
			}
			v = (String) cssAttr.getAttribute("mso-element-frame-vspace");
			if (StyleParser.hasText(v)) {
				final float vspace = StyleParser.parseCssFloat(v);
				this.docModel.setFloat10(vspace);
			}
			boolean wrapFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-wrap");
			if (StyleParser.hasText(v)) {
				// 'around' stores 1, 'auto' stores nothing and counts as default, and other values
				// store 0.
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
				// 'page' stores 1 and 'paragraph' 2. Other values store 0 and, like a missing
				// value, count as default.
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
				// 'page' stores 1; 'column' stores 2 and counts as default; other values store 0.
				// A missing value counts as default.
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
				// Keywords store reserved values just below Integer.MAX_VALUE. A number is stored
				// as hundredths minus 5: a parsed 12 gives 1195. Only 'left' or a missing value
				// counts as default.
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
					this.docModel.setInt5((int) (StyleParser.parseCssFloat(v) * 100.0f) - 5);
				}
			} else {
				horizPosFlag = true;
			}
			boolean vertPosFlag = false;
			v = (String) cssAttr.getAttribute("mso-element-top");
			if (StyleParser.hasText(v)) {
				// The keywords and a missing value never count as default. A number counts only
				// when its hundredths truncate to 0, storing -5.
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
					final float fheight = StyleParser.parseCssFloat(v) * 100.0f;
					final int iheight = (int) fheight;
					vertPosFlag = (iheight == 0);
					this.docModel.setInt8(iheight - 5);
				}
			} else {
				vertPosFlag = false;
			}
			v = (String) cssAttr.getAttribute("mso-element-anchor-lock");
			if (StyleParser.hasText(v)) {
				// Any value except 'auto' locks the anchor.
				this.docModel.setFlag11(!"auto".equals(v));
			}
			// When every property kept its default, the frame is dropped and docModel becomes
			// null.
			if (nullWidth && sameHeightRule && wrapFlag && horizAnchorFlag && vertAnchorFlag && horizPosFlag
					&& vertPosFlag) {
				this.docModel = null;
			}
		}
		if (this.docModel != null) {
			this.attrModifier.setTabStops(dstAttr, this.docModel); // choice: setPageSetup stores the frame setup (attribute 32654) that CharStyleConverter reads back with getPageSetup, as TextFrameUtil writes frames
			// Text direction is set only for runs. 'vertical-ideographic' gives 1 and
			// 'horizontal-ideographic' gives 4; mso-rotate 90 or -90 then overrides with 2 or 3.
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
		// Note defaults: footnote position, restart and format 0 with start 1; endnote restart 0,
		// start 1 and format 2. The endnote position 1 goes onto baseStyle2, where
		// applyPageSettings may set it to 0.
		this.attrModifier.setFootNotePositionType(attr, 0);
		this.attrModifier.setFootNoteNumberType(attr, 0);
		this.attrModifier.setFootNoteBeginNumber(attr, 1);
		this.attrModifier.setFootNoteNumberFormat(attr, 0);
		this.attrModifier.setEndNotePositionType(this.baseStyle2, 1);
		this.attrModifier.setEndNoteNumberType(attr, 0);
		this.attrModifier.setEndNoteBeginNumber(attr, 1);
		this.attrModifier.setEndNoteNumberFormat(attr, 2);
	}

	private void applyListLevel(String css, AttributeSet container) {
		// Handles one '@list' selector. 'list l3' defines list 3, while 'list l3:level2' with an
		// optional 'lfo n' defines one level of list 3 or of its override n.
		if (css == null) {
			return;
		}

		int levelIndex = 0;
		int listIndex = css.indexOf("list l");
		int levelMarkerIndex = css.indexOf("level");
		int separatorIndex = css.indexOf(":");
		int lfoIndex = css.indexOf("lfo");

		try {
			int listNumber = -1;
			int lfoNumber = 0;
			// A definition rule has no 'level' and no ':'. It makes sure the list has a base entry
			// under key 0, allocating a row 52 index when needed.
			if (listIndex != -1 && levelMarkerIndex == -1 && separatorIndex == -1) {
				listNumber = NumberParser2.parseInt(css.substring(listIndex + 6).trim(), -1);
				if (listNumber != -1) {
					Hashtable<Integer, Integer> rangeRecord = null;
					if (this.charSpacingMap.containsKey(listNumber)) {
						rangeRecord = this.charSpacingMap.get(listNumber);
						if (rangeRecord.containsKey(0))
							levelIndex = rangeRecord.get(0);
						else {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(0, levelIndex);
						}
					} else {
						rangeRecord = new Hashtable<Integer, Integer>();
						levelIndex = attributeStore.newIndex(52);
						rangeRecord.put(0, levelIndex);
						this.charSpacingMap.put(listNumber, rangeRecord);
					}

					RangeStyle rs = (RangeStyle) attributeStore.getObject(52, levelIndex);
					if (rs == null) {
						rs = new RangeStyle();
					}

					// mso-list-id becomes the list's start value; an unreadable id falls back to
					// the list's own index.
					String val = (String) container.getAttribute("mso-list-id");
					if (StyleParser.hasText(val)) {
						rs.setStart(NumberParser2.parseInt(val, levelIndex));
					}
					val = (String) container.getAttribute("mso-list-type");
					// 'hybrid' gives priority 4; any other value or none gives 0.
					if ("hybrid".equalsIgnoreCase(val))
						rs.setPriority((byte) 4);
					else
						rs.setPriority((byte) 0);

					val = (String) container.getAttribute("mso-list-template-ids");
					if (StyleParser.hasText(val)) {
						rs.setEnd(NumberParser2.parseInt(val, levelIndex));
					}

					attributeStore.setObject(52, levelIndex, rs);
				}
			}

			// A level rule needs 'list l', 'level' and ':'. For '@list l3:level2', the list number
			// is read between 'list l' and ':' (3) and the level after 'level' (2).
			if (listIndex != -1 && levelMarkerIndex != -1 && separatorIndex != -1) {
				int level = 0;
				if (lfoIndex != -1) {
					String num = css.substring(lfoIndex + 3).trim();
					lfoNumber = NumberParser2.parseInt(num, -1);
				}
				listNumber = NumberParser2.parseInt(css.substring(listIndex + 6, separatorIndex).trim(), -1);
				String num = lfoIndex == -1 ? css.substring(levelMarkerIndex + 5) : css.substring(levelMarkerIndex + 5, lfoIndex);
				level = NumberParser2.parseInt(num.trim(), -1);
				// An unreadable list or level drops the rule.
				if (listNumber == -1 || level == -1) {
					return;
				}

				int parentIndex = lfoNumber;
				Hashtable<Integer, Integer> rangeRecord = null;
				// Without 'lfo' the number is 0, the base list. An override (lfo > 0) takes the
				// base list as parent, while the base list has parent -1. An unreadable lfo (-1)
				// skips this mapping.
				if (lfoNumber >= 0) {
					if (this.charSpacingMap.containsKey(listNumber)) {
						rangeRecord = this.charSpacingMap.get(listNumber);
						if (rangeRecord.containsKey(lfoNumber))
							levelIndex = rangeRecord.get(lfoNumber);
						else {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(lfoNumber, levelIndex);
						}
						if (lfoNumber > 0)
							parentIndex = rangeRecord.get(0);
						else
							parentIndex = -1;
					} else {
						// For an unseen list, the base slot is allocated with a null object first,
						// then the override slot when lfo > 0.
						rangeRecord = new Hashtable<Integer, Integer>();
						levelIndex = attributeStore.newIndex(52);
						rangeRecord.put(0, levelIndex);
						this.charSpacingMap.put(listNumber, rangeRecord);
						attributeStore.setObject(52, levelIndex, null);
						if (lfoNumber > 0) {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(lfoNumber, levelIndex);
							parentIndex = rangeRecord.get(0);
						} else {
							parentIndex = -1;
						}
					}
				}

				// The RangeStyle is made once per index: a clone of the parent's when one exists,
				// otherwise new. Its start is its own index and its index is the parent, or -1.
				if (attributeStore.getObject(52, levelIndex) == null) {
					RangeStyle parentStyle = null;
					if (parentIndex >= 0) {
						parentStyle = (RangeStyle) attributeStore.getObject(52, parentIndex);
					}
					RangeStyle rs = null;
					if (parentStyle == null) {
						rs = new RangeStyle();
					} else {
						rs = (RangeStyle) parentStyle.clone();
					}
					rs.setStart(levelIndex);
					rs.setIndex(parentIndex);
					attributeStore.setObject(52, levelIndex, rs);
				}

				// each list level is stored under its own key, starting at 53
				TextStyle ts = null;
				// Only the first rule for a given level and list index fills the level; later ones
				// are skipped. The level starts as a clone of the same level of the parent list
				// when there is one.
				if (attributeStore.getObject(53 + (level) - 1, levelIndex) == null) {
					RangeStyle rs = (RangeStyle) attributeStore.getObject(52, levelIndex);
					if (rs != null && rs.getIndex() != -1) {
						ts = (TextStyle) attributeStore.getObject(53 + (level) - 1, rs.getIndex());
						if (ts != null) {
							ts = (TextStyle) ts.clone();
						}
					}
					if (ts == null) {
						ts = new TextStyle();
					}

					// Paragraph properties of the level are converted onto a fresh set and stored
					// as the level's style ids.
					SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
					this.applyParagraphStyle(container, attr);
					ts.setStyleIds(attr.getAttributes(document)); // choice: the level attributes go in the style ids, as AbstractDocumentLoader:1455 stores a list level
					String text = (String) container.getAttribute("mso-level-text");
					if (text == null) {
						// Without mso-level-text, a base list level n gets the pattern '%n.', for
						// example '%2.' for level 2. An override keeps whatever it cloned.
						if (parentIndex == -1) {
							text = "%" + (level) + ".";
							this.parseFormatTemplate(ts, text); // choice: the uncalled reader of an mso-level-text pattern into the level's chars and nine marker positions (the fields the empty-text branch clears)
						}
					} else if ("".equals(text)) {
						// An empty mso-level-text gives a level with no text and number type 127.
						ts.setChars(new char[0]);
						ts.setDataBytes(new byte[9]);
						ts.setType((byte) 127);
					} else {
						this.parseFormatTemplate(ts, text); // choice: the uncalled reader of an mso-level-text pattern into the level's chars and nine marker positions (the fields the empty-text branch clears)
					}

					String value = (String) container.getAttribute("mso-level-legacy");
					if ("yes".equalsIgnoreCase(value)) {
						ts.setFlagged(true);
					}

					value = (String) container.getAttribute("mso-level-tab-stop");
					// A tab stop clears the legacy flag and is stored as the first-line indent.
					// applyTabs reads it back to treat the list's tab as an implicit stop.
					if (StyleParser.hasText(value) && !"none".equalsIgnoreCase(value)) {
						float dist = StyleParser.parseCssFloat(value);
						ts.setFlagged(false);
						ts.setFirstLineIndent(dist);
					}

					value = (String) container.getAttribute("mso-level-number-position");
					if (StyleParser.hasText(value)) {
						// 'left' gives 0, 'center' 1, and any other value 2.
						byte pos = 2;
						if ("left".equals(value))
							pos = 0;
						else if ("center".equals(value))
							pos = 1;
						else
							pos = 2;
						ts.setSpacingMode(pos);
					}

					// margin-left is stored through setRightIndentValue, and text-indent is added
					// to it: 21pt with -21pt stores 21 and 0.
					value = (String) container.getAttribute("margin-left");
					if (StyleParser.hasText(value)) {
						float indent = StyleParser.parseCssFloat(value);
						ts.setRightIndentValue(indent);
					}

					value = (String) container.getAttribute("text-indent");
					if (StyleParser.hasText(value)) {
						float indent = StyleParser.parseCssFloat(value);
						ts.setLeftIndentValue(indent + ts.getRightIndentValue());
					}

					value = (String) container.getAttribute("mso-level-start-at");
					if (StyleParser.hasText(value)) {
						// A start outside 0..32767, or an unreadable one (-1), is ignored.
						float f = StyleParser.parseFloatValue(value, -1.0f);
						int start = (int) f;
						if (start >= 0 && start <= 32767)
							ts.setLevel(start);
					}
					// The number type is reset to 0 here, so a 127 set above for empty text is
					// overwritten unless the format below sets it again.
					ts.setType((byte) 0);

					value = (String) container.getAttribute("mso-level-number-format");
					if (StyleParser.hasText(value)) {
						if ("IMAGE".equalsIgnoreCase(value)) {
							value = (String) container.getAttribute("list-style-image");
							if (StyleParser.hasText(value)) {
								try {
									int j = value.indexOf('(');
									int k = value.lastIndexOf(')');
									if (j != -1 && k != -1) {
										value = value.substring(j + 1, k);
										int end = value.indexOf("file:///");
										if (end != -1) {
											end += 8;
											value = value.substring(end);
										} else {
											value = baseDir + File.separator + value;
										}
										ts.setPath(value);
										ts.setDynamic(true);
										ts.setGrouped(true);
										ts.setType((byte) 23);
									}
								} catch (Exception e) {
									ShapeUtil.logException(e);
								}
							}
						} else if ("none".equalsIgnoreCase(value)) {
							ts.setType((byte) 127);
						} else {
							// Format names numberFormatCode does not know leave the type at 0.
							int type = numberFormatCode(value);
							if (type != -1)
								ts.setType((byte) type);
						}
					}

					value = (String) container.getAttribute("mso-level-reset-level");
					// A restart level n other than 1 stores marker n - 1 and locks it. Without the
					// property, level 3 stores marker 2, while level 1 stores nothing.
					if (StyleParser.hasText(value)) {
						float f = StyleParser.parseFloatValue(value, 1.0f);
						int rest = (int) f;
						if (rest != 1) {
							ts.setMarker((byte) (rest - 1));
							ts.setLocked(true);
						}
					} else {
						if (level != 1) {
							ts.setMarker((byte) (level - 1));
							ts.setLocked(true);
						}
					}

					value = (String) container.getAttribute("mso-level-style-link");
					if (StyleParser.hasText(value)) {
						// The linked style is stored by internal number, so it must be registered
						// already.
						int i = this.indexOf2(value);
						if (i != -1)
							ts.setSequence(i);
					}

					value = (String) container.getAttribute("mso-level-legal-format");
					if (StyleParser.hasText(value)) {
						if ("yes".equals(value))
							ts.setWrapped(true);
					}

					value = (String) container.getAttribute("mso-level-suffix");
					if (StyleParser.hasText(value)) {
						// 'space' gives kind 1 and 'none' kind 2; tab or a missing value leaves
						// the kind unchanged.
						if ("space".equals(value))
							ts.setKind((byte) 1);
						else if ("none".equals(value))
							ts.setKind((byte) 2);
					}

					// Level n is stored in row 53 + n - 1, so level 1 goes to row 53 and level 9
					// to row 61.
					attributeStore.setObject(53 + (level) - 1, levelIndex, ts);
				}
			}
		} catch (Exception e) {
			// Any exception abandons the rest of this rule; the records already stored stay.
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Same handling as setParaBeforeSpaceValue, applied to the after-space.
	 */
	private void applyAfterSpace(String value, SimpleAttributeSet attr) {
		// values ending in "gd" are given in characters
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() <= 2) {
				return;
			}
			value = value.substring(0, value.length() - 2);
			float v = NumberParser2.parseFloat(value, 0.0f);
			attrModifier.setParaAfterSpaceByChar(attr, v);
		} else {
			float v = StyleParser.parseCssFloat(value);
			if (v < 0)
				v = 0;
			else if (v > 1584)
				v = 1584;
			attrModifier.setParaAfterSpace(attr, v);
		}
		attrModifier.setParaIsAfterSpaceAuto(attr, false);
	}

	private SimpleAttributeSet getSectionAttrs(int pos) {
		// Returns the stored buffer itself, not a copy, for internal number pos, or a fresh
		// default set when no style has that number yet; callers only read it.
		SimpleAttributeSet attr = null;
		if (this.ignoredStyles.get(pos) != null) {
			TextRecord s = (TextRecord) this.ignoredStyles.get(pos);
			attr = s.buffer;
		} else {
			attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
		}
		return attr;
	}

	private void applyFootnoteAttrs(AttributeSet container, SimpleAttributeSet attr) {
		// Only settings that are present and recognized are written, so the defaults from
		// setDefaultNoteProps remain otherwise.
		String value = (String) container.getAttribute("mso-footnote-position");
		if (StyleParser.hasText(value)) {
			if ("beneath-text".equals(value)) {
				attrModifier.setFootNotePositionType(attr, 1);
			}
		}

		value = (String) container.getAttribute("mso-footnote-numbering-style");
		if (StyleParser.hasText(value)) {
			// Number formats use numberFormatCode; an unknown name (-1) is skipped.
			int index = numberFormatCode(value);
			if (index >= 0) {
				attrModifier.setFootNoteNumberFormat(attr, index);
			}
		}

		value = (String) container.getAttribute("mso-footnote-numbering-start");
		if (StyleParser.hasText(value)) {
			// Start numbers fall back to 1 when unreadable.
			int v = NumberParser2.parseInt(value, 1);
			attrModifier.setFootNoteBeginNumber(attr, v);
		}

		value = (String) container.getAttribute("mso-footnote-numbering-restart");
		if (StyleParser.hasText(value)) {
			// 'each-section' gives 1 and 'each-page' 2 for footnotes; endnotes only know
			// 'each-section'.
			if ("each-section".equals(value))
				attrModifier.setFootNoteNumberType(attr, 1);
			else if ("each-page".equals(value))
				attrModifier.setFootNoteNumberType(attr, 2);
		}

		value = (String) container.getAttribute("mso-endnote-numbering-style");
		if (StyleParser.hasText(value)) {
			int index = numberFormatCode(value);
			if (index >= 0) {
				attrModifier.setEndNoteNumberFormat(attr, index);
			}
		}

		value = (String) container.getAttribute("mso-endnote-numbering-start");
		if (StyleParser.hasText(value)) {
			int v = NumberParser2.parseInt(value, 1);
			attrModifier.setEndNoteBeginNumber(attr, v);
		}

		value = (String) container.getAttribute("mso-endnote-numbering-restart");
		if (StyleParser.hasText(value)) {
			if ("each-section".equals(value))
				attrModifier.setEndNoteNumberType(attr, 1);
		}
	}

	private void resetParaDefaults(SimpleAttributeSet attr) {
		// Writes a complete set of paragraph values for a fresh style: left-to-right, left
		// aligned, no indents, single spacing, outline level 0, raw values for -319, -320 and
		// -318, 5pt auto spacing before and after, default borders and tabs, no shading and no
		// list.
		attrModifier.setDirection(attr, 0);
		attrModifier.setParaAlignType(attr, 0);
		attrModifier.setParaLeftIndent(attr, 0.0f);
		attrModifier.setParaRightIndent(attr, 0.0f);
		AttributeTextBuilder.setAttribute(attr, -325, 0);
		attrModifier.setParaLineSpaceType(attr, 0);
		attrModifier.setParaLevel(attr, 0);
		AttributeTextBuilder.setAttribute(attr, -319, 4033);
		AttributeTextBuilder.setAttribute(attr, -320, 62);
		AttributeTextBuilder.setAttribute(attr, -318, 4085);
		attrModifier.setChineseAlignType(attr, 4);
		attrModifier.setParaBeforeSpace(attr, 5.0f);
		attrModifier.setParaIsBeforeSpaceAuto(attr, true);
		attrModifier.setParaAfterSpace(attr, 5.0f);
		attrModifier.setParaIsAfterSpaceAuto(attr, true);
		attrModifier.setParaAboveBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaLeftBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaBelowBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaRightBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setBorderSetting(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaShading(attr, null);
		attrModifier.setTabset(attr, DefaultAttrs.DEFAULT);
		attrModifier.setBNIndex(attr, -1);
	}

	private void applyLeftIndent(String value, SimpleAttributeSet attr) {
		// 'gd' values set the indent in characters, and a bare 'gd' is ignored. Other values are
		// not clamped, so a negative indent is kept.
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() > 2) {
				value = value.substring(0, value.length() - 2);
				float v = NumberParser2.parseFloat(value, 0.0f);
				attrModifier.setParaLeftIndentByChar(attr, v);
			}
		} else {
			float v = StyleParser.parseCssFloat(value);
			attrModifier.setParaLeftIndent(attr, v);
		}
	}

	private void applyPageBorders(AttributeSet container, SimpleAttributeSet attr) {
		// The border setting is read first, changed step by step, and written back at the end.
		short[] value = attrModifier.getBorderSetting(attr);
		String strVal = null;

		boolean hasShadow = false;
		strVal = (String) container.getAttribute("mso-border-shadow");
		// A shadow is both stored in the setting and passed on, so parseBorderSpec halves the
		// border widths.
		if (StyleParser.hasText(strVal)) {
			hasShadow = true;
			value = attrModifier.setBorderHasShadow(value, true);
		}

		// art border types are the clipart index offset by 64, 0 when none
		int artType = 0;
		int leftArtType = 0;
		int bottomArtType = 0;
		int rightArtType = 0;

		strVal = (String) container.getAttribute("mso-page-border-art");
		if (StyleParser.hasText(strVal)) {
			// The art name's index in PresetTables.clipartNames plus 64 becomes the art type, so
			// index 3 gives 67; an unknown name gives 0. The general property applies to all four
			// sides.
			artType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
			if (artType >= 0) {
				artType += 64;
				leftArtType = artType;
				bottomArtType = artType;
				rightArtType = artType;
			} else {
				artType = 0;
			}
		} else {

			strVal = (String) container.getAttribute("mso-page-border-top-art");
			if (StyleParser.hasText(strVal)) {
				artType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				artType = artType >= 0 ? artType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-left-art");
			if (StyleParser.hasText(strVal)) {
				leftArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				leftArtType = leftArtType >= 0 ? leftArtType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-bottom-art");
			if (StyleParser.hasText(strVal)) {
				bottomArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				bottomArtType = bottomArtType >= 0 ? bottomArtType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-right-art");
			if (StyleParser.hasText(strVal)) {
				rightArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				rightArtType = rightArtType >= 0 ? rightArtType + 64 : 0;
			}
		}

		// All-side borders are written first and per-side properties then override them; 'none'
		// skips the all-side write.
		strVal = (String) container.getAttribute("mso-border-alt");
		if (StyleParser.hasText(strVal)) {
			if (!"none".equals(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, artType);
				attrModifier.setSectAboveBorder(attr, tmp);
				attrModifier.setSectLeftBorder(attr, tmp);
				attrModifier.setSectBelowBorder(attr, tmp);
				attrModifier.setSectRightBorder(attr, tmp);
			}
		} else {
			strVal = (String) container.getAttribute("border");
			if (StyleParser.hasText(strVal)) {
				if (!"none".equals(strVal)) {
					short[] tmp = parseBorder(strVal, container, hasShadow, artType);
					attrModifier.setSectAboveBorder(attr, tmp);
					attrModifier.setSectLeftBorder(attr, tmp);
					attrModifier.setSectBelowBorder(attr, tmp);
					attrModifier.setSectRightBorder(attr, tmp);
				}
			}
		}

		strVal = (String) container.getAttribute("mso-border-top-alt");
		if (StyleParser.hasText(strVal)) {
			// The top side uses artType, which holds either the general or the top art.
			short[] tmp = parseBorder(strVal, container, hasShadow, artType);
			attrModifier.setSectAboveBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-top");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, artType);
				attrModifier.setSectAboveBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-left-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, leftArtType);
			attrModifier.setSectLeftBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-left");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, leftArtType);
				attrModifier.setSectLeftBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-bottom-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, bottomArtType);
			attrModifier.setSectBelowBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-bottom");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, bottomArtType);
				attrModifier.setSectBelowBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-right-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, rightArtType);
			attrModifier.setSectRightBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-right");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, rightArtType);
				attrModifier.setSectRightBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("padding");
		if (StyleParser.hasText(strVal)) {
			// Padding is taken in the order top, right, bottom, left.
			float[] padding = StyleParser.parseSpaceFloats(strVal);
			value = attrModifier.setBorderDistanceTop(value, padding[0]);
			value = attrModifier.setBorderDistanceRight(value, padding[1]);
			value = attrModifier.setBorderDistanceBottom(value, padding[2]);
			value = attrModifier.setBorderDistanceLeft(value, padding[3]);
		}

		strVal = (String) container.getAttribute("mso-page-border-display");
		if (StyleParser.hasText(strVal)) {
			// 'first-page' and 'all-pages-except-first' set their flags; any other value leaves
			// both unset.
			if (strVal.equalsIgnoreCase("first-page")) {
				value = attrModifier.setBorderApplyToFirstPage(value, true);
			} else if (strVal.equalsIgnoreCase("all-pages-except-first")) {
				value = attrModifier.setBorderApplyToOtherPage(value, true);
			}
		}

		strVal = (String) container.getAttribute("mso-page-border-offset-from");
		// The offset is changed only for 'text', and the z-order only for 'in-back'.
		if ("text".equalsIgnoreCase(strVal)) {
			value = attrModifier.setBorderDistanceFrom(value, 0);
		}

		strVal = (String) container.getAttribute("mso-page-border-z-order");
		if ("in-back".equalsIgnoreCase(strVal)) {
			value = attrModifier.setBorderIsInFront(value, false);
		}

		attrModifier.setBorderSetting(attr, value);
	}

	private void applyRightIndent(String value, SimpleAttributeSet attr) {
		// Same rules as applyLeftIndent, applied to the right indent.
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() > 2) {
				value = value.substring(0, value.length() - 2);
				float v = NumberParser2.parseFloat(value, 0.0f);
				attrModifier.setParaRightIndentByChar(attr, v);
			}
		} else {
			float v = StyleParser.parseCssFloat(value);
			attrModifier.setParaRightIndent(attr, v);
		}
	}
    
	private void applyParaBorders(AttributeSet mso, SimpleAttributeSet attr) {
		// bs holds the distance and shadow part of the border setting and is written back at the
		// end; the four side borders are stored separately.
		short[] bs=attrModifier.getBorderSetting(attr), bs1;
		float[] dif;
		String str;
		boolean sdEffect = false;
		boolean left = false, right = false, top = false, bottom = false;
		str = (String) mso.getAttribute("mso-border-shadow");
		if(StyleParser.hasText(str)){
    		bs = attrModifier.setBorderHasShadow(bs, true);
    		sdEffect = true;
    	}
    	// mso-border-alt applies to all four sides and marks each as set, which lets
    	// mso-padding-alt reach them.
    	str=(String)mso.getAttribute("mso-border-alt");
    	if(StyleParser.hasText(str)){
    		bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
    		attrModifier.setParaAboveBorder(attr, bs1);
			attrModifier.setParaLeftBorder(attr, bs1);
			attrModifier.setParaBelowBorder(attr, bs1);
			attrModifier.setParaRightBorder(attr, bs1);
			left = true;
			top = true;
			right = true;
			bottom = true;
    	}
    	else{
    		str=(String)mso.getAttribute("border");
    		if(StyleParser.hasText(str)){
    			String[] style;
        		bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
    			style=StyleParser.splitWords((String)mso.getAttribute("border-style"));
    			// With four border-style words, taken in the order top, right, bottom, left, each
    			// side keeps the width and colour of 'border' but takes its own line type, and
    			// 'none' stores null for that side. Sides set this way are not marked.
    			if(style!=null && style.length==4){
    				if("none".equals(style[0])){
            			attrModifier.setParaAboveBorder(attr, null); // choice: a null border is the side's explicit none (setParaAboveBorder stores MIN_VALUE + 1), as first-commit BorderShadingUtil:967-1001 clears sides
            		}
            		else{
            			int type=this.parseBorderStyle(style[0]);
            			short[] obs=bs1.clone();
        				attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaAboveBorder(attr, obs);
            		}
            		if("none".equals(style[1])){
            			attrModifier.setParaRightBorder(attr, null); // choice: a null border is the side's explicit none (setParaAboveBorder stores MIN_VALUE + 1), as first-commit BorderShadingUtil:967-1001 clears sides
            		}
            		else{
            			int type=this.parseBorderStyle(style[1]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaRightBorder(attr, obs);
            		}
            		if("none".equals(style[2])){
            			attrModifier.setParaBelowBorder(attr, null); // choice: a null border is the side's explicit none (setParaAboveBorder stores MIN_VALUE + 1), as first-commit BorderShadingUtil:967-1001 clears sides
            		}
            		else{
            			int type=this.parseBorderStyle(style[2]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaBelowBorder(attr, obs);
            		}
            		if("none".equals(style[3])){
            			attrModifier.setParaLeftBorder(attr, null); // choice: a null border is the side's explicit none (setParaAboveBorder stores MIN_VALUE + 1), as first-commit BorderShadingUtil:967-1001 clears sides
            		}
            		else{
            			int type=this.parseBorderStyle(style[3]);
            			short[] obs=bs1.clone();
            			attrModifier.setBorderLineType(type, obs);
        				attrModifier.setParaLeftBorder(attr, obs);
            		}
    			}
    			else{
					// Otherwise all four sides take the 'border' value.
					attrModifier.setParaAboveBorder(attr, bs1);
					attrModifier.setParaLeftBorder(attr, bs1);
					attrModifier.setParaBelowBorder(attr, bs1);
					attrModifier.setParaRightBorder(attr, bs1);
    			}
        	}
    	}
		// Per-side properties override the all-side result and mark their side.
		str=(String)mso.getAttribute("mso-border-top-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaAboveBorder(attr, bs1);
			top = true;
		}
		else{
			str=(String)mso.getAttribute("border-top");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaAboveBorder(attr, bs1);
				top = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-left-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaLeftBorder(attr, bs1);
			left = true;
		}
		else{
			str=(String)mso.getAttribute("border-left");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaLeftBorder(attr, bs1);
				left = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-bottom-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaBelowBorder(attr, bs1);
			bottom = true;
		}
		else{
			str=(String)mso.getAttribute("border-bottom");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaBelowBorder(attr, bs1);
				bottom = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-right-alt");
		if(StyleParser.hasText(str)){
			bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
			attrModifier.setParaRightBorder(attr, bs1);
			right = true;
		}
		else{
			str=(String)mso.getAttribute("border-right");
			if(StyleParser.hasText(str)){
				bs1=this.parseBorderSpec(str, mso, sdEffect, 0, false);
				attrModifier.setParaRightBorder(attr, bs1);
				right = true;
			}
		}
		str=(String)mso.getAttribute("mso-border-between");
		if(StyleParser.hasText(str)){
			// A between border is parsed with posID 1.
			bs1=this.parseBorderSpec(str, mso, sdEffect, 1, false);
			attrModifier.setParaCentreBorder(attr, bs1);
		}
		str=(String)mso.getAttribute("mso-padding-alt");
		if(StyleParser.hasText(str)){
			dif=StyleParser.parseSpaceFloats(str);
			// Padding reaches only the marked sides: with only a top border, '5pt 5pt 5pt 5pt'
			// sets only the top distance.
			if(dif!=null && dif.length==4){
				if(top){
					bs = attrModifier.setBorderDistanceTop(bs, dif[0]);
				}
				if(right){
					bs = attrModifier.setBorderDistanceRight(bs, dif[1]);
				}
				if(bottom){
					bs = attrModifier.setBorderDistanceBottom(bs, dif[2]);
				}
				if(left){
					bs = attrModifier.setBorderDistanceLeft(bs, dif[3]);
				}
			}
		}
		else {
			// Without mso-padding-alt, the whole border setting is taken from the based style.
			int baseStyle = attrModifier.getBasedStyle(attr);
			SimpleAttributeSet basedAttr = getSectionAttrs(baseStyle);
			bs = attrModifier.getBorderSetting(basedAttr);
		}
		attrModifier.setBorderSetting(attr, bs);
	}

	private void applyTabs(String value, SimpleAttributeSet attr) {
        String[] tk;
        short[] result, basedTabs, styleAttrs;
        float[] deletes, baseDeletes;
        int baseStyle;
        float f=0, leftBarPoint = -1.0F, nowBarPoint;
        int type = 0, pat=0, total, current, i, j, ijCounts;
		// For a list paragraph, the list level's tab stop becomes an implicit stop. If the CSS
		// stops do not include it, it is recorded as deleted.
		boolean isListStyle = AttributeTextBuilder.isAttributeSet(attr, -10, document);
		if (isListStyle) {
			int listIndex = attrModifier.getBNIndex(attr);
			if (listIndex > -1) {
				byte level = attrModifier.getBNLevel(attr);
				if (level > -1) {
					TextStyle style = BNUtility.getSysListLevel(document, listIndex, level);
					if(style!=null && !style.isFlagged()){ // the flag cleared where mso-level-tab-stop is read
						leftBarPoint = style.getFirstLineIndentValue(); // the level's tab stop (mso-level-tab-stop), in points like the "pt" stops below
					}
				}
			}
		}
		// Words are read left to right, and an alignment or leader word applies to every later
		// 'pt' stop. 'dotted right 432pt' gives a right stop at 432 with leader 1.
		tk = StyleParser.splitWords(value);
		result = null;
		for (int k=0, length=tk.length; k<length; k++) {
			String val = tk[k];
			if (val.endsWith("pt")) {
				f = StyleParser.parseFloatValue(val, f);
				result = AttributeTextBuilder.appendAttributes(result, f, type, pat);
				// A stop equal to the list tab cancels that tab's deletion.
				if (f == leftBarPoint) {
					leftBarPoint = -1.0F;
				}
			} else if (bulletNameToIndex(val) == -1) {
				type = tabAlignmentToIndex(val);
			} else {
				pat = bulletNameToIndex(val);
			}
		}
        this.attrModifier.setTabset(attr, result);
        baseDeletes=new float[1];
        ijCounts=0;
        baseStyle = this.attrModifier.getBasedStyle(attr);
		// tab stops of the based style that are not set here any more are recorded as deleted
		if (baseStyle > -1 && (styleAttrs = attrModifier.getStyle(baseStyle)) != null) {
			// Both lists are walked in ascending order, and j never goes back. Base stops [36, 72]
			// against new stops [72]: 36 is below 72 and is recorded deleted, then 72 matches.
			basedTabs = this.attrModifier.getTabset(new SimpleAttributeSet(styleAttrs));
			total = AttributeUtils.countAttrs(basedTabs);
			baseDeletes=new float[total+1];
			current = AttributeUtils.countAttrs(result);
			j=0;
			for(i=0;i<total;i++){
				f = AttributeUtils.getFloatAttr(basedTabs, i);
				for(;j<current;j++){
					nowBarPoint=AttributeUtils.getFloatAttr(result, j);
					if(f==nowBarPoint){
						break;
					}
					else if(f<nowBarPoint){
						// A list tab below the base stop is recorded before it, and one equal to
						// it is dropped, which keeps the deleted stops ascending.
						if(leftBarPoint > -1){
							if(leftBarPoint<f){
								baseDeletes[ijCounts]=leftBarPoint;
								ijCounts++;
								leftBarPoint=-1;
							}
							else if(leftBarPoint==f){
								leftBarPoint=-1;
							}
						}
						baseDeletes[ijCounts] = f;
						ijCounts++;
						break;
					}
				}
			}
		}
		// A list tab still pending is recorded last; the array has one spare slot for it.
		if(leftBarPoint!=-1){
			baseDeletes[ijCounts] = leftBarPoint;
			ijCounts++;
		}
		if(ijCounts>0){
			deletes=new float[ijCounts];
			for(i=0;i<ijCounts;i++){
				deletes[i]=baseDeletes[i];
			}
	        // Deleted stops are written only when there are any.
	        this.attrModifier.setDeletedTabset(attr, deletes);
		}
    }

    private void applyTextShadow(AttributeSet mso, SimpleAttributeSet attr) {
		String str;
		float f;
		int i=2;
		float charUp,charDown, charZoom, charWidth, charSpace;
		str=(String)mso.getAttribute("mso-effects-shadow-align");
		// Scale, skew and alignment are read only when the shadow has an alignment other than
		// 'none'.
		if (StyleParser.hasText(str) && !str.equals("none")) {
			str=(String)mso.getAttribute("mso-effects-shadow-pctsx");
			if(StyleParser.hasText(str)){
				// '120%' gives a horizontal scale of 1.2, and a missing value 1.
				charWidth=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F)/100;
			}
			else{
				charWidth=1F;
			}
			str=(String)mso.getAttribute("mso-effects-shadow-pctsy");
			if(StyleParser.hasText(str)){
				charDown=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F)/100;
			}
			else{
				charDown=1F;
			}
			str=(String)mso.getAttribute("mso-effects-shadow-anglekx");
			// Skew values are divided by 10000000, so 1000000 gives 0.1; a missing value gives 0.
			charUp=NumberParser2.parseFloat(str, 0F)/10000000;
			str=(String)mso.getAttribute("mso-effects-shadow-angleky");
			charSpace=NumberParser2.parseFloat(str, 0F)/10000000;
			// charZoom takes the horizontal scale, or the vertical one when that is zero or less.
			if(charWidth>0){
				charZoom=charWidth;
			}
			else if(charDown>0){
				charZoom=charDown;
			}
			else{
				charZoom = 0F;
			}
			CharAttrs.setCharEmphasis(attr, charWidth);
			CharAttrs.setCharFontScale(attr, charDown);
			CharAttrs.setCharEmphasisRatio(attr, charUp); // choice: kx under -604, as ShapeStyleConverter.applyMargins; -515 takes the distance below
			CharAttrs.setCharFontRatio(attr, charSpace);
			str=(String)mso.getAttribute("mso-effects-shadow-align");
			if("topleft".equals(str)){
				i=0;
			}
			else if("top".equals(str)){
				i=1;
			}
			else if("topright".equals(str)){
				i=2;
			}
			else if("left".equals(str)){
				i=3;
			}
			else if("center".equals(str)){
				i=4;
			}
			else if("right".equals(str)){
				i=5;
			}
			else if("bottomleft".equals(str)){
				i=6;
			}
			else if("bottom".equals(str) || !"bottomright".equals(str)){
				i=7;
			}
			else{
				i=8;
			}
			CharAttrs.setCharFormat(attr, i);
			// i is 1 after an alignment was read and 2 otherwise; setCharSize stores it below.
			i=1;
		}
		else{
			charZoom=0F;
		}
		// From here charWidth holds the direction, charSpace the distance and charUp the blur
		// radius.
		g color=StyleParser.parseColor((String)mso.getAttribute("mso-effects-shadow-color"));
		str=(String)mso.getAttribute("mso-effects-shadow-alpha");
		if(StyleParser.hasText(str)){
			// Alpha '30%' gives 70; a missing value gives 0.
			f=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
			f=100-f;
		}
		else{
			f=0;
		}
		str=(String)mso.getAttribute("mso-effects-shadow-angledirection");
		// The direction is divided by 60000: '5400000' gives 90, and a missing value 0.
		charWidth=NumberParser2.parseInt(str, 0)/60000.0F;
		str=(String)mso.getAttribute("mso-effects-shadow-dpidistance");
		if(StyleParser.hasText(str)){
			charSpace=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			charSpace=0F;
		}
		str=(String)mso.getAttribute("mso-effects-shadow-dpiradius");
		if(StyleParser.hasText(str)){
			charUp=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			charUp=0F;
		}
		CharAttrs.setCharSize(attr, i);
		if (color != null){
			CharAttrs.setCharColor(attr, color);
		}
		if (f != -1.0F) {
			CharAttrs.setCharSpacing(attr, f);
		}
		if(charZoom>0){
			// A scale of 1.2 is stored as 120.
			CharAttrs.setCharScale(attr, charZoom*100);
		}
		if (charUp != -1.0F) {
			CharAttrs.setCharOffset(attr, charUp);
		}
		if (charWidth != -1.0F) {
			CharAttrs.setCharWidth(attr, charWidth);
		}
		if (charSpace != -1.0F) {
			CharAttrs.setCharKerning(attr, charSpace);
		}
	}

	private void applyFontColor(String strColor, SimpleAttributeSet attr) {
		// 'windowtext' stores a null colour; any other value is stored as parseColor returns it.
		if("windowtext".equals(strColor)){
			this.attrModifier.setFontColor(attr, null);
		}
		else{
			g color=StyleParser.parseColor(strColor);
	        this.attrModifier.setFontColor(attr, color);
		}
    }

    private void applyTextReflection(AttributeSet mso, SimpleAttributeSet attr) {
		// Reads a text reflection when processRules's caller found the alignment 'bottomleft' or
		// 'bottom'.
		int type;
		String str;
		float r, d, pos;
		str=(String)mso.getAttribute("mso-effects-reflection-pctalphastart");
		if(StyleParser.hasText(str)){
			// '60%' start alpha gives 40; values outside 0..100 are not written.
			type=100 - (int) NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			type=0;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-dpiradius");
		if(StyleParser.hasText(str)){
			r=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			r=0F;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-dpidistance");
		if(StyleParser.hasText(str)){
			d=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			d=0F;
		}
		str=(String)mso.getAttribute("mso-effects-reflection-pctendpos");
		if(StyleParser.hasText(str)){
			// The end position defaults to 100 when absent.
			pos=NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			pos=100F;
		}
		// 1 is written on every call; the alpha, end position, radius and distance go through the
		// remaining ParagraphAttrs setters.
		ParagraphAttrs.setLeftIndent(attr, 1);
		if(type>=0&&type<=100){
			ParagraphAttrs.setRightIndent(attr, type);
		}
		ParagraphAttrs.setSpaceBefore(attr, pos);
		ParagraphAttrs.setLineSpacing(attr, r);
		ParagraphAttrs.setSpaceAfter(attr, d);
	}

    private void applyBold(String strValue, SimpleAttributeSet attr) {
		boolean bold;
        // Only 'bold', 'bolder' and 600 to 900 turn bold on; 'normal', '400' or 'lighter' turn it
        // off.
        if (strValue.equals("bold") || strValue.equals("bolder")||
        		strValue.equals("600") || strValue.equals("700")||
        		strValue.equals("800") || strValue.equals("900")) {
        	bold=true;
        } else {
        	bold=false;
        }
        this.attrModifier.setBold(attr, bold);
    }
    
    private byte toFontFamilyCode(String family) {
		// Generic family names map to 1 to 5; any other name gives 0.
		if("roman".equalsIgnoreCase(family)){
			return 1;
		}
		else if("swiss".equalsIgnoreCase(family)){
			return 2;
		}
		else if("modern".equalsIgnoreCase(family)){
			return 3;
		}
		else if("script".equalsIgnoreCase(family)){
			return 4;
		}
		else if("decorative".equalsIgnoreCase(family)){
			return 5;
		}
		return 0;
	}

    private void applyTextGlow(AttributeSet mso, SimpleAttributeSet attr) {
		String str;
		float r;
		g color;
		int transparent;
		
		// '8pt' gives a radius of 8 and alpha '60%' a transparency of 40.
		str=(String)mso.getAttribute("mso-effects-glow-rad");
		if(StyleParser.hasText(str)){
			r=NumberParser2.parseFloat(str.substring(0, str.indexOf("p")), 0F);
		}
		else{
			r=0F;
		}
		color=StyleParser.parseColor((String)mso.getAttribute("mso-effects-glow-color"));
		str=(String)mso.getAttribute("mso-effects-glow-alpha");
		if(StyleParser.hasText(str)){
			transparent=100 - (int) NumberParser2.parseFloat(str.substring(0, str.indexOf("%")), 100F);
		}
		else{
			transparent=0;
		}
		// 1 is written on every call, followed by radius, colour and transparency.
		ParagraphAttrs.setOutlineLevel(attr, 1);
		ParagraphAttrs.setSpaceAfter(attr, r);
		ParagraphAttrs.setBackColor(attr, color);
		ParagraphAttrs.setOpacity(attr, transparent);
	}

    private void applyItalic(String str, SimpleAttributeSet attr) {
		// Only the exact word 'italic' turns italic on; 'oblique' turns it off.
		this.attrModifier.setItalic(attr, str.equals("italic"));
    }

    // Weight of a selector: a class part counts 10, an id part 100, a pseudo part 10, a bare name 1.
    private int getNumberFormatType(String str) {
        // '.' or '#' followed by text counts 10 or 100, plus 1 when a tag name comes before it,
        // and a ':' part adds 10. 'p.MsoNormal' gives 11, '.foo' 10, '#x' 100, 'a:link' 11 and
        // 'td' 1.
        int type=0, tok=0, k = str.length();
        if((tok=str.indexOf("."))>=0){
        	if(tok+1<k){
        		type=10;
        	}
        	if(tok>0){
        		type++;
        	}
        }
        else if((tok=str.indexOf("#"))>=0){
        	if(tok+1<k){
        		type=100;
        	}
        	if(tok>0){
        		type++;
        	}
        }
        else{
        	type=1;
        }
        if((tok=str.indexOf(":"))>=0 && tok+1<k){
    		type=type+10;
    	}
    	return type;
    }

    private void applyBoldComplex(String str, SimpleAttributeSet attr) {
    	// Only 'bold' sets complex-script bold, so font-weight 700 sets plain bold but clears
    	// complex bold.
    	this.attrModifier.setBoldComplexText(attr, str.equals("bold"));
	}

    private void pushParseItem(String token) {
        // A single-word selector: one word, offset 1 and position 1.
        this.currentEntry.tokens.addElement(token);
        this.currentEntry.offset = 1;
        this.currentEntry.position = 1;
    }

    private void applyItalicComplex(String str, SimpleAttributeSet attr) {
    	this.attrModifier.setItalicComplexText(attr, str.equals("italic"));
    }

    private String addParseItems(String fontNamesStr) {
		// Each word of the selector adds 1 to offset and its weight to position. A selector of
		// several words such as 'table td' leaves offset other than 1, which processRules records
		// without applying. Returns the last word.
		String[] fontNames = StyleParser.splitWords(fontNamesStr);
        for (int i=0,length=fontNames.length; i<length; i++) {
			this.currentEntry.tokens.addElement(fontNames[i]);
            this.currentEntry.offset++;
            this.currentEntry.position += getNumberFormatType(fontNames[i]);
        }
        return fontNames[fontNames.length - 1];
    }

    private int colorNameToIndex(String name) {
		// Sixteen named colours map to indexes 2 to 19, with 5 and 11 unused; any other text gives
		// 0.
		if("black".equalsIgnoreCase(name)){
			return 2;
		}
		else if("blue".equalsIgnoreCase(name)){
			return 3;
		}
		else if("aqua".equalsIgnoreCase(name)){
			return 4;
		}
		else if("gray".equalsIgnoreCase(name)){
			return 6;
		}
		else if("lime".equalsIgnoreCase(name)){
			return 7;
		}
		else if("silver".equalsIgnoreCase(name)){
			return 8;
		}
		else if("fuchsia".equalsIgnoreCase(name)){
			return 9;
		}
		else if("olive".equalsIgnoreCase(name)){
			return 10;
		}
		else if("red".equalsIgnoreCase(name)){
			return 12;
		}
		else if("white".equalsIgnoreCase(name)){
			return 13;
		}
		else if("yellow".equalsIgnoreCase(name)){
			return 14;
		}
		else if("navy".equalsIgnoreCase(name)){
			return 15;
		}
		else if("teal".equalsIgnoreCase(name)){
			return 16;
		}
		else if("green".equalsIgnoreCase(name)){
			return 17;
		}
		else if("purple".equalsIgnoreCase(name)){
			return 18;
		}
		else if("maroon".equalsIgnoreCase(name)){
			return 19;
		}
        return 0;
    }

    private int bulletNameToIndex(String name) {
		// Tab leader names map to 0 to 4; -1 means the word is not a leader.
		if(name.equalsIgnoreCase("Blank")){
			return 0;
		}
		else if(name.equalsIgnoreCase("dotted")){
			return 1;
		}
		else if(name.equalsIgnoreCase("dashed")){
			return 2;
		}
		else if(name.equalsIgnoreCase("lined")){
			return 3;
		}
		else if(name.equalsIgnoreCase("middot")){
			return 4;
		}
		return -1;
	}

    private int tabAlignmentToIndex(String name) {
		// 'List' is also read as left alignment.
		if(name.equalsIgnoreCase("left") || name.equalsIgnoreCase("List")){
			return 0;
		}
		else if(name.equalsIgnoreCase("center")){
			return 1;
		}
		else if(name.equalsIgnoreCase("right")){
			return 2;
		}
		else if(name.equalsIgnoreCase("Decimal")){
			return 3;
		}
		else if(name.equalsIgnoreCase("Bar")){
			return 4;
		}
		return -1;
	}

    private int numberingNameToIndex(String name) {
        // Page number formats for mso-page-numbers; the result indexes
        // DocFormatConstants.fieldSwitches. Some pairs of names share one index.
        if("arabic".equals(name)){
			return 0;
		}
        if("roman-upper".equals(name)){
			return 1;
		}
        if("roman-lower".equals(name)){
			return 2;
		}
        if("alpha-upper".equals(name)){
			return 3;
		}
        if("alpha-lower".equals(name)){
			return 4;
		}
        if("decimal-full-width".equals(name)){
			return 5;
		}
        if("ideograph-traditional".equals(name)){
			return 6;
		}
        if("ideograph-zodiak".equals(name)){
			return 7;
		}
        if("chinese-legal-simplified".equals(name)
        		|| "ideograph-legal-traditional".equals(name)){
			return 8;
		}
        if("taiwanese-counting-thousand".equals(name)
        		|| "chinese-counting-thousand".equals(name)){
			return 9;
		}
        if("num-in-dash".equals(name)){
			return 10;
		}
        if("japanese-counting".equals(name)){
			return 11;
		}
        if("japanese-legal".equals(name)){
			return 12;
		}
        if("decimal-enclosed-circle".equals(name)){
			return 13;
		}
        return -1;
    }

    private int numberFormatCode(String number) {
        // Number format names for list levels and note numbering. Only 'decimal-enclosed-paren'
        // ignores case; any unknown name gives -1.
        if ("arabic".equals(number)) {
            return 0;
        } else if ("roman-upper".equals(number)) {
            return 1;
        } else if ("roman-lower".equals(number)) {
            return 2;
        } else if ("alpha-upper".equals(number)) {
            return 3;
        } else if ("alpha-lower".equals(number)) {
            return 4;
        } else if ("ordinal".equals(number)) {
            return 5;
        } else if ("cardinal-text".equals(number)) {
            return 6;
        } else if ("ordinal-text".equals(number)) {
            return 7;
        } else if ("chicago".equals(number)) {
            return 9;
        } else if ("ideograph-digital".equals(number)) {
            return 10;
        } else if ("japanese-counting".equals(number)) {
            return 11;
        } else if ("aiueo".equals(number)) {
            return 12;
        } else if ("iroha".equals(number)) {
            return 13;
        } else if ("decimal-full-width".equals(number)) {
            return 14;
        } else if ("japanese-legal".equals(number)) {
            return 16;
        } else if ("aiueo-full-width".equals(number)) {
            return 20;
        } else if ("iroha-full-width".equals(number)) {
            return 21;
        } else if ("arabic-leading-zero".equals(number)) {
            return 22;
        } else if ("decimal-enclosed-circle-chinese".equals(number)) {
            return 28;
        } else if ("ideograph-enclosed-circle".equals(number)) {
            return 29;
        } else if ("ideograph-traditional".equals(number)) {
            return 30;
        } else if ("ideograph-zodiak".equals(number)) {
            return 31;
        } else if ("ideograph-zodiak-traditional".equals(number)) {
            return 32;
        } else if ("ideograph-legal-traditional".equals(number)) {
            return 34;
        } else if ("taiwanese-counting-thousand".equals(number)) {
            return 35;
        } else if ("chinese-legal-simplified".equals(number)) {
            return 38;
        } else if ("chinese-counting-thousand".equals(number)) {
            return 39;
        } else if ("bullet".equals(number)) {
            return 23;
        } else if ("decimal-enclosed-paren".equalsIgnoreCase(number)) {
            return 27;
        } else if ("decimal-enclosed-circle".equals(number)) {
            return 18;
        }
        return -1;
    }

    private int localeToLcid(String ms_lang) {
        // Maps an mso language tag, ignoring case, to a Windows language id; an unknown tag gives
        // -1 and callers then leave the language unchanged.
        if ("EN-US".equalsIgnoreCase(ms_lang)) {
            return 1033; //美国英语
        } else if ("ZH-CN".equalsIgnoreCase(ms_lang)) {
            return 2052; //中文 - 简体
        } else if ("ZH-TW".equalsIgnoreCase(ms_lang)) {
            return 1028; //中文 - 繁体
        } else if ("JA".equalsIgnoreCase(ms_lang)) {
            return 1041; //日语
        } else if ("ZH-MO".equalsIgnoreCase(ms_lang)) {
            return 5124; //中文（澳门）
        } else if ("ZH-HK".equalsIgnoreCase(ms_lang)) {
            return 3076; //中国香港
        } else if ("ZH-SG".equalsIgnoreCase(ms_lang)) {
            return 4100; //中文（新加坡）
        } else if ("EN-IE".equalsIgnoreCase(ms_lang)) {
            return 6153; //爱尔兰
        } else if ("EN-AU".equalsIgnoreCase(ms_lang)) {
            return 3081; //澳大利亚
        } else if ("EN-BZ".equalsIgnoreCase(ms_lang)) {
            return 10249; //伯利兹
        } else if ("EN-PH".equalsIgnoreCase(ms_lang)) {
            return 13321; //菲律宾
        } else if ("EN-CARRIBEAN".equalsIgnoreCase(ms_lang)) {
            return 9225; //加勒比
        } else if ("EN-CA".equalsIgnoreCase(ms_lang)) {
            return 4105; //加拿大
        } else if ("EN-ZW".equalsIgnoreCase(ms_lang)) {
            return 12297; //津巴布韦
        } else if ("EN-ZA".equalsIgnoreCase(ms_lang)) {
            return 7177; //南非
        } else if ("EN-TT".equalsIgnoreCase(ms_lang)) {
            return 11273; //千里达托贝哥
        } else if ("EN-NZ".equalsIgnoreCase(ms_lang)) {
            return 5129; //新西兰
        } else if ("EN-JM".equalsIgnoreCase(ms_lang)) {
            return 8201; //牙买加
        } else if ("EN-GB".equalsIgnoreCase(ms_lang)) {
            return 2057; //英国英语
        } else if ("SQ".equalsIgnoreCase(ms_lang)) {
            return 1052; //阿尔巴尼亚
        } else if ("AR-DZ".equalsIgnoreCase(ms_lang)) {
            return 5121; //阿尔及利亚
        } else if ("AR-AE".equalsIgnoreCase(ms_lang)) {
            return 14337;//阿联酋
        } else if ("AR-OM".equalsIgnoreCase(ms_lang)) {
            return 8193; //阿曼
        } else if ("AR-EG".equalsIgnoreCase(ms_lang)) {
            return 3073; //埃及
        } else if ("AR-BH".equalsIgnoreCase(ms_lang)) {
            return 15361;//巴林
        } else if ("AR-QA".equalsIgnoreCase(ms_lang)) {
            return 16385;//卡塔尔
        } else if ("AR-KW".equalsIgnoreCase(ms_lang)) {
            return 13313;//科威特
        } else if ("AR-LB".equalsIgnoreCase(ms_lang)) {
            return 12289;//黎巴嫩
        } else if ("AR-LY".equalsIgnoreCase(ms_lang)) {
            return 4097; //利比亚
        } else if ("AR-MA".equalsIgnoreCase(ms_lang)) {
            return 6145; //摩洛哥
        } else if ("AR-SA".equalsIgnoreCase(ms_lang)) {
            return 1025; //沙特阿拉伯
        } else if ("AR-TN".equalsIgnoreCase(ms_lang)) {
            return 7169; //突尼斯
        } else if ("AR-SY".equalsIgnoreCase(ms_lang)) {
            return 10241;//叙利亚
        } else if ("AR-YE".equalsIgnoreCase(ms_lang)) {
            return 9217; //也门
        } else if ("AR-IQ".equalsIgnoreCase(ms_lang)) {
            return 2049; //伊拉克
        } else if ("AR-JO".equalsIgnoreCase(ms_lang)) {
            return 11265;//约旦
        } else if ("AS".equalsIgnoreCase(ms_lang)) {
            return 1101; //阿萨姆语
        } else if ("AZ-LATIN".equalsIgnoreCase(ms_lang)) {
            return 1068; //阿塞拜疆语（拉丁）
        } else if ("AZ-CYR".equalsIgnoreCase(ms_lang)) {
            return 2092; //阿塞拜疆语（西里尔）
        } else if ("ET".equalsIgnoreCase(ms_lang)) {
            return 1061; //爱沙尼亚
        } else if ("OR".equalsIgnoreCase(ms_lang)) {
            return 1096; //奥里亚语
        } else if ("EU".equalsIgnoreCase(ms_lang)) {
            return 1069; //巴斯克语
        } else if ("BE".equalsIgnoreCase(ms_lang)) {
            return 1059; //白俄罗斯
        } else if ("XH".equalsIgnoreCase(ms_lang)) {
            return 1076; //科萨语
        } else if ("BG".equalsIgnoreCase(ms_lang)) {
            return 1026; //保加利亚
        } else if ("IS".equalsIgnoreCase(ms_lang)) {
            return 1039; //冰岛
        } else if ("PL".equalsIgnoreCase(ms_lang)) {
            return 1045; //波兰
        } else if ("FA".equalsIgnoreCase(ms_lang)) {
            return 1065; //波斯语
        } else if ("BO".equalsIgnoreCase(ms_lang)) {
            return 1105; //藏语
        } else if ("KO".equalsIgnoreCase(ms_lang)) {
            return 1042; //朝鲜
        } else if ("TN".equalsIgnoreCase(ms_lang)) {
            return 1074; //茨瓦纳语
        } else if ("TS".equalsIgnoreCase(ms_lang)) {
            return 1073; //聪加语
        } else if ("TT".equalsIgnoreCase(ms_lang)) {
            return 1092; //鞑靼语
        } else if ("DA".equalsIgnoreCase(ms_lang)) {
            return 1030; //丹麦
        } else if ("DE-AT".equalsIgnoreCase(ms_lang)) {
            return 3079; //德语（奥地利）
        } else if ("DE".equalsIgnoreCase(ms_lang)) {
            return 1031; //德语
        } else if ("DE-LI".equalsIgnoreCase(ms_lang)) {
            return 5127; //德国列支敦斯登
        } else if ("DE-LU".equalsIgnoreCase(ms_lang)) {
            return 4103; //德国卢森堡
        } else if ("DE-CH".equalsIgnoreCase(ms_lang)) {
            return 2055; //德瑞士
        } else if ("RU".equalsIgnoreCase(ms_lang)) {
            return 1049; //俄罗斯
        } else if ("RU-MO".equalsIgnoreCase(ms_lang)) {
            return 2073; //俄罗斯摩尔多瓦
        } else if ("FO".equalsIgnoreCase(ms_lang)) {
            return 1080; //法罗群岛
        } else if ("FR".equalsIgnoreCase(ms_lang)) {
            return 1036; //法国
        } else if ("FR-BE".equalsIgnoreCase(ms_lang)) {
            return 2060; //法国 - 比利时
        } else if ("FR-CA".equalsIgnoreCase(ms_lang)) {
            return 3084; //法加
        } else if ("FR-CM".equalsIgnoreCase(ms_lang)) {
            return 11276;//法国喀麦隆
        } else if ("FR-CI".equalsIgnoreCase(ms_lang)) {
            return 12300;//法国科特迪瓦
        } else if ("FR-RE".equalsIgnoreCase(ms_lang)) {
            return 8204; //法语（留尼汪）
        } else if ("FR-LU".equalsIgnoreCase(ms_lang)) {
            return 5132; //法国卢森堡
        } else if ("FR-ML".equalsIgnoreCase(ms_lang)) {
            return 13324;//法语（马里）
        } else if ("FR-MC".equalsIgnoreCase(ms_lang)) {
            return 6156; //法国摩纳哥
        } else if ("FR-CH".equalsIgnoreCase(ms_lang)) {
            return 4108; //法瑞士
        } else if ("FR-SN".equalsIgnoreCase(ms_lang)) {
            return 10252;//法国塞内加尔
        } else if ("FR-WINDIES".equalsIgnoreCase(ms_lang)) {
            return 7180; //法国西印度群岛
        } else if ("FR-CD".equalsIgnoreCase(ms_lang)) {
            return 9228; //法刚果
        } else if ("SA".equalsIgnoreCase(ms_lang)) {
            return 1103; //梵语
        } else if ("FI".equalsIgnoreCase(ms_lang)) {
            return 1035; //芬兰
        } else if ("FY".equalsIgnoreCase(ms_lang)) {
            return 1122; //弗里斯兰
        } else if ("GA".equalsIgnoreCase(ms_lang)) {
            return 2108; //盖尔
        } else if ("GD".equalsIgnoreCase(ms_lang)) {
            return 1084; //盖尔苏格兰
        } else if ("KHM".equalsIgnoreCase(ms_lang)) {
            return 1107; //高棉
        } else if ("GEO\\/KAT".equalsIgnoreCase(ms_lang)) {
            return 1079; //格鲁吉亚语（格鲁吉亚）
        } else if ("KOK".equalsIgnoreCase(ms_lang)) {
            return 1111; //孔卡尼语
        } else if ("GU".equalsIgnoreCase(ms_lang)) {
            return 1095; //古吉拉特语
        } else if ("KZ".equalsIgnoreCase(ms_lang)) {
            return 1087; //哈萨克语
        } else if ("NL".equalsIgnoreCase(ms_lang)) {
            return 1043; //荷兰
        } else if ("NL-BE".equalsIgnoreCase(ms_lang)) {
            return 2067; //荷兰 - 比利时
        } else if ("KY".equalsIgnoreCase(ms_lang)) {
            return 1088; //吉尔吉斯
        } else if ("GL".equalsIgnoreCase(ms_lang)) {
            return 1110; //加利西亚
        } else if ("CA".equalsIgnoreCase(ms_lang)) {
            return 1027; //加泰罗尼亚语（加泰罗尼亚）
        } else if ("CS".equalsIgnoreCase(ms_lang)) {
            return 1029; //捷克
        } else if ("KN".equalsIgnoreCase(ms_lang)) {
            return 1099; //坎纳达语
        } else if ("HR".equalsIgnoreCase(ms_lang)) {
            return 1050; //克罗地亚语
        } else if ("KS".equalsIgnoreCase(ms_lang)) {
            return 1120; //克什米尔
        } else if ("LV".equalsIgnoreCase(ms_lang)) {
            return 1062; //拉脱维亚
        } else if ("LAO".equalsIgnoreCase(ms_lang)) {
            return 1108; //老挝语
        } else if ("RM".equalsIgnoreCase(ms_lang)) {
            return 1047; //雷托罗曼语（瑞士）
        } else if ("LT".equalsIgnoreCase(ms_lang)) {
            return 1063; //立陶宛
        } else if ("RO".equalsIgnoreCase(ms_lang)) {
            return 1048; //罗马尼亚
        } else if ("RO-MO".equalsIgnoreCase(ms_lang)) {
            return 2072; //罗马尼亚摩尔多瓦
        } else if ("MT".equalsIgnoreCase(ms_lang)) {
            return 1082; //马耳他
        } else if ("MR".equalsIgnoreCase(ms_lang)) {
            return 1102; //玛拉地语
        } else if ("ML".equalsIgnoreCase(ms_lang)) {
            return 1100; //玛拉雅拉姆
        } else if ("MS".equalsIgnoreCase(ms_lang)) {
            return 1086; //马来西亚
        } else if ("MS-BN".equalsIgnoreCase(ms_lang)) {
            return 2110; //马来西亚文莱
        } else if ("MK".equalsIgnoreCase(ms_lang)) {
            return 1071; //马其顿
        } else if ("MNI".equalsIgnoreCase(ms_lang)) {
            return 1112; //曼尼普罗语
        } else if ("MN".equalsIgnoreCase(ms_lang)) {
            return 1104; //蒙古语
        } else if ("BN".equalsIgnoreCase(ms_lang)) {
            return 1093; //孟加拉语
        } else if ("MY".equalsIgnoreCase(ms_lang)) {
            return 1109; //缅甸
        } else if ("AF".equalsIgnoreCase(ms_lang)) {
            return 1078; //南非荷兰语
        } else if ("NE".equalsIgnoreCase(ms_lang)) {
            return 1121; //尼泊尔
        } else if ("NO-BOK".equalsIgnoreCase(ms_lang)) {
            return 1044; //挪威（博克马尔）
        } else if ("NO-NYN".equalsIgnoreCase(ms_lang)) {
            return 2068; //挪威（尼诺斯克）
        } else if ("PA".equalsIgnoreCase(ms_lang)) {
            return 1094; //旁遮普语
        } else if ("PT".equalsIgnoreCase(ms_lang)) {
            return 2070; //葡萄牙
        } else if ("PT-BR".equalsIgnoreCase(ms_lang)) {
            return 1046; //葡萄牙语（巴西）
        } else if ("SV".equalsIgnoreCase(ms_lang)) {
            return 1053; //瑞典
        } else if ("SV-FI".equalsIgnoreCase(ms_lang)) {
            return 2077; //瑞典芬兰
        } else if ("I-SAMI-NO".equalsIgnoreCase(ms_lang)) {
            return 1083; //萨米（北部）
        } else if ("SR".equalsIgnoreCase(ms_lang)) {
            return 2074; //塞尔维亚
        } else if ("SR-CYR".equalsIgnoreCase(ms_lang)) {
            return 3098; //塞尔维亚语（西里尔）
        } else if ("SK".equalsIgnoreCase(ms_lang)) {
            return 1051; //斯洛伐克语
        } else if ("SL".equalsIgnoreCase(ms_lang)) {
            return 1060; //斯洛文尼亚
        } else if ("SW".equalsIgnoreCase(ms_lang)) {
            return 1089; //斯瓦希里语
        } else if ("SX".equalsIgnoreCase(ms_lang)) {
            return 1072; //索托语
        } else if ("SB".equalsIgnoreCase(ms_lang)) {
            return 1070; //索布
        } else if ("TG".equalsIgnoreCase(ms_lang)) {
            return 1064; //塔吉克
        } else if ("TE".equalsIgnoreCase(ms_lang)) {
            return 1098; //泰卢固
        } else if ("TA".equalsIgnoreCase(ms_lang)) {
            return 1097; //泰米尔
        } else if ("TH".equalsIgnoreCase(ms_lang)) {
            return 1054; //泰语
        } else if ("TR".equalsIgnoreCase(ms_lang)) {
            return 1055; //土耳其
        } else if ("TK".equalsIgnoreCase(ms_lang)) {
            return 1090; //土库曼
        } else if ("CY".equalsIgnoreCase(ms_lang)) {
            return 1106; //威尔士
        } else if ("VEN".equalsIgnoreCase(ms_lang)) {
            return 1075; //文达
        } else if ("ER".equalsIgnoreCase(ms_lang)) {
            return 1056; //乌尔都
        } else if ("UK".equalsIgnoreCase(ms_lang)) {
            return 1058; //乌克兰
        } else if ("UZ".equalsIgnoreCase(ms_lang)) {
            return 1091; //乌兹别克
        } else if ("UZ-CYR".equalsIgnoreCase(ms_lang)) {
            return 2115; //乌兹别克语（西里尔）
        } else if ("ES-AR".equalsIgnoreCase(ms_lang)) {
            return 11274; //西班牙阿根廷
        } else if ("ES-PY".equalsIgnoreCase(ms_lang)) {
            return 15370; //西班牙巴拉圭
        } else if ("ES-PA".equalsIgnoreCase(ms_lang)) {
            return 6154; //西班牙巴拿马
        } else if ("ES-PR".equalsIgnoreCase(ms_lang)) {
            return 20490; //西班牙波多黎各
        } else if ("ES-BO".equalsIgnoreCase(ms_lang)) {
            return 16394; //西班牙玻利维亚
        } else if ("ES-TRAD".equalsIgnoreCase(ms_lang)) {
            return 1034; //西班牙语（传统）
        } else if ("ES-DO".equalsIgnoreCase(ms_lang)) {
            return 7178; //西班牙多米尼加共和国
        } else if ("ES-EC".equalsIgnoreCase(ms_lang)) {
            return 12298; //西班牙厄瓜多尔
        } else if ("ES-CO".equalsIgnoreCase(ms_lang)) {
            return 9226; //西班牙哥伦比亚
        } else if ("ES-CR".equalsIgnoreCase(ms_lang)) {
            return 5130; //西班牙哥斯达黎加
        } else if ("ES-HN".equalsIgnoreCase(ms_lang)) {
            return 18442; //西班牙洪都拉斯
        } else if ("ES-PE".equalsIgnoreCase(ms_lang)) {
            return 10250; //西班牙秘鲁
        } else if ("ES-MX".equalsIgnoreCase(ms_lang)) {
            return 2058; //西班牙墨西哥
        } else if ("ES-NI".equalsIgnoreCase(ms_lang)) {
            return 19466; //西班牙尼加拉瓜
        } else if ("ES-SV".equalsIgnoreCase(ms_lang)) {
            return 17418; //西班牙萨尔瓦多
        } else if ("ES-GT".equalsIgnoreCase(ms_lang)) {
            return 4106; //西班牙危地马拉
        } else if ("ES-VE".equalsIgnoreCase(ms_lang)) {
            return 8202; //西班牙委内瑞拉
        } else if ("ES-UY".equalsIgnoreCase(ms_lang)) {
            return 14346; //西班牙乌拉圭
        } else if ("ES".equalsIgnoreCase(ms_lang)) {
            return 3082; //西班牙西班牙语
        } else if ("ES-CL".equalsIgnoreCase(ms_lang)) {
            return 13322; //西班牙智利
        } else if ("HE".equalsIgnoreCase(ms_lang)) {
            return 1037; //希伯来语
        } else if ("EL".equalsIgnoreCase(ms_lang)) {
            return 1032; //希腊
        } else if ("SD".equalsIgnoreCase(ms_lang)) {
            return 1113; //信德
        } else if ("HU".equalsIgnoreCase(ms_lang)) {
            return 1038; //匈牙利
        } else if ("HY".equalsIgnoreCase(ms_lang)) {
            return 1067; //亚美尼亚
        } else if ("IT".equalsIgnoreCase(ms_lang)) {
            return 1040; //意大利
        } else if ("IT-CH".equalsIgnoreCase(ms_lang)) {
            return 2064; //意大利瑞士
        } else if ("HI".equalsIgnoreCase(ms_lang)) {
            return 1081; //印地语
        } else if ("IN".equalsIgnoreCase(ms_lang)) {
            return 1057; //印度尼西亚语
        } else if ("VI".equalsIgnoreCase(ms_lang)) {
            return 1066; //越南语
        } else if ("ZU".equalsIgnoreCase(ms_lang)) {
            return 1077; //祖鲁
        } else {
            return -1;
        }
    }

    /**
     * 调整字号大小
     *
     * @param size   字号大小
     * @param newval 为真时先将字号减半
     * @param offset 调整方式
     * @return 返回调整后的字号大小
     */
    protected float adjustSizeForLevel(float size, boolean newval, int offset) {
        if (newval) {
            size /= 2;
        }
        // Worked values: 'double' (6) 3pt gives 1; style 16 at 9pt gives (9 - 3) / 2 = 3; style 20
        // at 4.5pt gives 3; style 18 always gives 0.75. Other styles keep the size.
        if (offset == 6 || offset == 13) {
            size /= 3;
        } else if (offset == 7) {
            size /= 5;
        } else if (offset == 8 || offset == 9) {
            size -= 1.5;
        } else if (offset == 10 || offset == 11 || offset == 12) {
            size /= 2;
        } else if (offset == 14 || offset == 15 || offset == 17) {
            size -= 2.25;
        } else if (offset == 16) {
            size -= 3;
            size /= 2;
        } else if (offset == 18) {
            size = 0.75f;
        } else if (offset == 19) {
            size = 3;
        } else if (offset == 20 || offset == 21) {
            if (size >= 6) {
                size -= 3;
            } else {
                size -= 1.5;
            }
        }
        return size;
    }


    protected PageSetup getStyleById(int id) {
        // Returns the frame setup stored with the style of internal number id, or null; parseFrame
        // starts a run's frame from it.
        return ignoredStyles.get(id) != null ? ((TextRecord) ignoredStyles.get(id)).model : null;
    }


    /**
     * 将首字母转换为大写
     */
    protected String capitalize(String str) {
        // Only the first character changes: 'times New Roman' becomes 'Times New Roman'. Callers
        // pass values already checked with hasText.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    protected void processRules() {
        // Hashtable's key enumeration is not fail-fast, so removing the current key while
        // enumerating is allowed. Font faces and the page rule go first, because later conversions
        // read fontByName, collectFonts and baseStyle2.
        Enumeration<String> itr = attrCache.keys();
        String name;
        while (itr.hasMoreElements()) {
            name = itr.nextElement();
            if (name.startsWith("@font-face")) {
                loadFontFamily(attrCache.remove(name));
            } else if ("pageproperty".equals(name)) {
                applyPageSettings(attrCache.remove(name));
            }
        }
        boolean isParaStyle = false;
        int styleId = 0;
        // The first record is created here; link and tag branches pre-seed its buffer before
        // applyStyle stores it.
        cacheIndex = new TextRecord();

        // 处理普通段落
        if (attrCache.containsKey("p")) {
            pushParseItem("p");
            addStyleEntryAndApply("p", attrCache.remove("p"), true, true, 94);
        }

        // 处理超级链接
        boolean hasAnchor = attrCache.containsKey("a");
        boolean hasLink = attrCache.containsKey("a:link");
        AttributeSet attr2 = null;
        // 'a:link' or, failing that, 'a' becomes the hyperlink style 85. Its position gets 10 more
        // for the pseudo part, and the link colour and underline are seeded first.
        if (hasLink) {
            inHeader = true;
            pushParseItem("a:link");
            currentEntry.position += 10;
            applyLinkFormat(cacheIndex.buffer); // choice: the uncalled SimpleAttributeSet overload that gives the link styles their colour and underline
            addStyleEntryAndApply("a:link", attrCache.remove("a:link"), true, false, 85);
        } else if (hasAnchor) {
            inHeader = true;
            pushParseItem("a");
            applyLinkFormat(cacheIndex.buffer); // choice: the uncalled SimpleAttributeSet overload that gives the link styles their colour and underline
            attr2 = attrCache.remove("a");
            addStyleEntryAndApply("a:link", attr2, true, false, 85);
        }
        if (attrCache.containsKey("a:visited")) {
            inFooter = true;
            pushParseItem("a:visited");
            currentEntry.position += 10;
            applyLinkFormat(cacheIndex.buffer); // choice: the uncalled SimpleAttributeSet overload that gives the link styles their colour and underline
            addStyleEntryAndApply("a:visited", attrCache.remove("a:visited"), true, false, 86);
        } else if (hasAnchor) {
            inFooter = true;
            applyLinkFormat(cacheIndex.buffer); // choice: the uncalled SimpleAttributeSet overload that gives the link styles their colour and underline
            applyStyle(attr2 == null ? attrCache.remove("a") : attr2, "a:visited", false, 86);
        }

        Hashtable<String, AttributeSet> sectionMap = null;
        boolean lfoParsed = false;
        itr = attrCache.keys();
        AttributeSet value;
        while (itr.hasMoreElements()) {
            String name2 = itr.nextElement();
            value = attrCache.remove(name2);
            // Tag names take fixed style ids. strong, em, cite, dfn and var seed bold or italic
            // before their CSS, and the block tags h1 to h6, address and pre are paragraph styles.
            if ("h1".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 1;
            } else if ("h2".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 2;
            } else if ("h3".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 3;
            } else if ("h4".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 4;
            } else if ("h5".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 5;
            } else if ("h6".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 6;
            } else if ("address".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 96;
            } else if ("pre".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 101;
            } else if ("strong".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setBold(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 87;
            } else if ("em".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                styleId = 88;
                isParaStyle = false;
            } else if ("acronym".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 95;
            } else if ("cite".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 97;
            } else if ("code".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 98;
            } else if ("dfn".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 99;
            } else if ("kbd".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 100;
            } else if ("samp".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 102;
            } else if ("tt".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 103;
            } else if ("var".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 104;
            } else if (name2.startsWith("@")) {
                if (name2.indexOf("lfo") > 0) {
                    attrCache.put(name2, value);
                    lfoParsed = true;
                } else {
                    applyListLevel(name2, value);
                }
                continue;
            } else {
                String item = addParseItems(name2);
                // A selector of several words is only recorded for matching.
                if (currentEntry.offset != 1) {
                    addStyleEntry(item, value);
                    continue;
                } else if (item.startsWith("p.") && item.length() > 2) {
                    name2 = item.substring(2);
                    isParaStyle = true;
                    styleId = parseStyleId(name2);
                } else if (item.startsWith(".") && item.length() > 1) {
                    if (item.indexOf(":") != -1) {
                        addStyleEntry(item, value);
                        continue;
                    }
                    name2 = item.substring(1);
                    isParaStyle = true;
                    styleId = 4094;
                } else if (item.startsWith("span.") && item.length() > 5) {
                    // The three revision-mark classes set revision options instead of styles, and
                    // the entry is cleared for reuse.
                    if ("span.msoins".equals(item)) {
                        applyRunProperties(1, value);
                        currentEntry.reset();
                        continue;
                    } else if ("span.msodel".equals(item)) {
                        applyRunProperties(2, value);
                        currentEntry.reset();
                        continue;
                    } else if ("span.msochangeprop".equals(item)) {
                        applyRunProperties(12, value);
                        currentEntry.reset();
                        continue;
                    } else {
                        name2 = item.substring(5);
                        isParaStyle = false;
                        styleId = parseStyleId(name2);
                    }
                } else if (item.startsWith("div.") && item.length() > 11) {
                    int index = item.indexOf("section");
                    if ((index >= 4) && item.length() > (index = index + 7)
                            && StyleParser.isDigits(item.substring(index))) {
                        name2 = item.substring(4);
                        if (sectionMap == null) {
                            sectionMap = new Hashtable<String, AttributeSet>();
                        }
                        String pageName = (String) value.getAttribute("page");
                        AttributeSet attrs;
                        if (StyleParser.hasText(pageName)) {
                            attrs = attrCache.remove(pageName.toLowerCase());
                            if (attrs != null) {
                                ((MutableAttributeSet) value).addAttributes(attrs);
                            }
                        }
                        sectionMap.put(name2, value);
                        currentEntry.reset();
                        continue;
                    }
                    addStyleEntry(item, value);
                    continue;
                    // html转换DOC中发现的节属性
                } else if (item.startsWith("section") || item.startsWith("wordsection")) {
                    attrCache.put(item, value);
                    currentEntry.reset();
                    continue;
                } else {
                    addStyleEntry(item, value);
                    continue;
                }
            }

            // Every branch that reaches here has set isParaStyle and styleId for this selector.
            addStyleEntryAndApply(name2, value, true, isParaStyle, styleId);
        }
        // lfo 列表定义在其他列表定义之后处理
        if (lfoParsed) {
            Enumeration<String> lists = attrCache.keys();
            String name2;
            while (lists.hasMoreElements()) {
                name2 = lists.nextElement();
                value = attrCache.remove(name2);
                if (name2.startsWith("@")) {
                    applyListLevel(name2, value);
                }
            }
        }
        // 解析节属性
        if (sectionMap != null) {
            Enumeration<String> itr2 = sectionMap.keys();
            String key;
            SimpleAttributeSet model;
            while (itr2.hasMoreElements()) {
                key = itr2.nextElement();
                AttributeSet style = sectionMap.remove(key);
                // Each section starts from DEFAULT when changed is set, otherwise from a copy
                // built on baseStyle, then takes its note settings and page settings.
                if (changed) {
                    model = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                } else {
                    model = new SimpleAttributeSet(baseStyle, document);
                }
                applyFootnoteAttrs(style, model);
                // The digits after 'section' give the 1-based section index: 'wordsection2' gives
                // 2.
                applySectionAttributes(style, model, NumberParser2.parseInt(key.substring(key.indexOf("section") + 7), 0));
                modelByName.put(key, model);
            }
        }
    }
	protected void markStyleApplied(int n, boolean followed) {
		// Records list n as used; when followed is true, its base list (its RangeStyle index) is
		// recorded too. Each index is kept once.
		if (appliedStyles == null) {
			appliedStyles = new IntArrayList();
		}
		if (!appliedStyles.contains(n)) {
			appliedStyles.add(n);
			if (followed) {
				RangeStyle wrapper = (RangeStyle) attributeStore.getRecord(52, n);
				if (wrapper != null) {
					int follow = wrapper.getIndex();
					if (follow > -1 &&!appliedStyles.contains(follow)) {
						appliedStyles.add(follow);
					}
				}
			}

		} }protected void applyHeadingStyles(g color, boolean alwaysChinese, String encoding) {
		// Fills built-in styles that are listed but not defined by the CSS. Names come from row 50
		// index 0, so applyStyleHierarchy must have run first.
		SimpleAttributeSet holder = new SimpleAttributeSet(DefaultAttrs.EMPTY);
		String[] builtinNames = (String[]) attributeStore.getRecord(50, 0);
		int total = numberBuffer.size();
		for (int i = 0; i < total; i++) { int id = numberBuffer.at(i);
			// Skipped are names of one character or less, names whose digit prefix is even (0 or
			// 2, the character styles per applyStyleHierarchy), and ids already converted from
			// CSS.
			if (builtinNames[id].length() <= 1||(builtinNames[id].charAt(0) - 48) % 2 == 0||ignoredStyles.containsKey(id)) {
				continue; }
			// The normal style is patched in place: attribute -329 set to 0, -304 to 12000, the
			// colour when given, and the CJK font id in 107. It goes into 106 as well when
			// alwaysChinese is set or the encoding is GBK or EUC_CN.
			if (id == 0) { short[] meta = (short[]) attributeStore.getRecord(50, 2);
				if (meta != null) {
					meta = AttributeTextBuilder.setIntValue(meta, -329, 0);
					meta = AttributeTextBuilder.setIntValue(meta, -304, 12000);
					if (color != null) {
						meta = AttributeTextBuilder.setIntValue(meta, -303, color.d());
					}

					int cjkFontId = document.getSharedAttrLib().setValue("宋体", 0x2000003C);
					if (alwaysChinese || (encoding != null && (encoding.equals("GBK") || encoding.equals("EUC_CN")))) {
						meta = AttributeTextBuilder.setIntValue(meta, 106, cjkFontId);
					}
					meta = AttributeTextBuilder.setIntValue(meta, 107, cjkFontId);
					attributeStore.setValue(50, 2, meta);
				} }else if (id == 1) {
				// Headings are rebuilt from scratch with the same presets applyStyle uses, based
				// on style 0 and followed by themselves, and stored at slot id + 2.
				holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 1);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 1);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 1);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 24f);
				attrModifier.setBold(holder, true);
				attrModifier.setAutoSpaceFontSize(holder, 18f);
				attributeStore.setValue(50, 3, holder.getAttributes(document));
			}else if (id == 2) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 2);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 2);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 2);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 18f);
				attrModifier.setBold(holder, true);
				attributeStore.setValue(50, 4, holder.getAttributes(document));
			}else if (id == 3) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 3);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 3);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 3);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 13.5f);
				attrModifier.setBold(holder, true);
				attributeStore.setValue(50, 5, holder.getAttributes(document));
			}else if (id == 4) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 4);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 4);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 4);
				resetCharProps(holder, color);
				attrModifier.setBold(holder, true);
				attributeStore.setValue(50, 6, holder.getAttributes(document));
			}else if (id == 5) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 5);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 5);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 5);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 10f);
				attrModifier.setBold(holder, true);
				attributeStore.setValue(50, 7, holder.getAttributes(document));
			}else if (id == 6) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 6);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 6);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 7.5f);
				attrModifier.setBold(holder, true);
				attributeStore.setValue(50, 8, holder.getAttributes(document));
			}else if (id == 7) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 7);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 7);
				resetCharProps(holder, color);
				attributeStore.setValue(50, 9, holder.getAttributes(document));
			}else if (id == 8) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 8);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 8);
				resetCharProps(holder, color);
				attributeStore.setValue(50, 10, holder.getAttributes(document));
			}else if (id == 9) { holder.setAttributes(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setAttrValue(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 9);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 9);
				resetCharProps(holder, color);
				attributeStore.setValue(50, 11, holder.getAttributes(document));
			} else {
				// Any other listed style keeps its stored attributes. Missing -324 or -323 values
				// are added together with -309 or -308, and the colour is applied.
				short[] attrSet = (short[]) attributeStore.getRecord(50, id + 2);
				if (attrSet != null) {
					if (!AttributeTextBuilder.containsAttrSafe(attrSet, -324)) {
						attrSet = AttributeTextBuilder.setIntValue(attrSet, -309, 1);
						attrSet = AttributeTextBuilder.setIntValue(attrSet, -324, 1000);
					}
					if (!AttributeTextBuilder.containsAttrSafe(attrSet, -323)) {
						attrSet = AttributeTextBuilder.setIntValue(attrSet, -308, 1);
						attrSet = AttributeTextBuilder.setIntValue(attrSet, -323, 1000);
					}
					if (color != null) {
						attrSet = AttributeTextBuilder.setIntValue(attrSet, -303, color.d());
					}
					attributeStore.setValue(50, id + 2, attrSet);
				} } }
	}
	/**
	 * Delegates with the trailing flag set to false.
	 */
	// choice: the two-argument applySectionAttributes calls (span/list-level CSS onto a run) are this overload, which sat beside it in the first commit
	protected void applyParagraphStyle(AttributeSet section, SimpleAttributeSet pageProps) {
		applyParagraphStyle(section, pageProps, false);
	}
	protected void applySectionAttributes(AttributeSet section, SimpleAttributeSet pageProps, int scopeCode) {
		try {
			// Page borders go first, then paper, margins, columns, numbering and grid. Any
			// exception stops the rest and is logged.
			applyPageBorders(section, pageProps);
			// 750 is the page width used for even columns when no size is given.
			float pageWidth = 750;
			short[] paperRec = null;
			short[] calcInfo = null;
			String pageSize = (String) section.getAttribute("size");
			if (StyleParser.hasText(pageSize)) {
				String[] widthParts = StyleParser.splitWords(pageSize);
				if (widthParts != null && widthParts.length == 2) {
					float possibleWidth = StyleParser.parseCssLength(widthParts[0], 0);
					float possibleHeight = StyleParser.parseCssLength(widthParts[1], 0);
					// A size counts only when both dimensions exceed 36: '595.3pt 841.9pt' sets
					// both, while '20pt 20pt' is ignored.
					if (possibleWidth > 36 && possibleHeight > 36) {
						pageWidth = StyleParser.parseCssLength(widthParts[0], 0);
						paperRec = attrModifier.setPaperWidth(null, pageWidth);
						float pageHeight = StyleParser.parseCssLength(widthParts[1], 0); paperRec = attrModifier.setPaperHeight(paperRec, pageHeight); } }
			}
			String orient = (String) section.getAttribute("mso-page-orientation");
			if (StyleParser.hasText(orient)) {
				// 'landscape' gives margin direction 0; any other orientation gives 1.
				if ("landscape".equalsIgnoreCase(orient)) {
					calcInfo = attrModifier.setMarginDirection(null, 0);
				} else {
					calcInfo = attrModifier.setMarginDirection(null, 1); }
			}
			String paperSource = (String) section.getAttribute("mso-paper-source");
			if (StyleParser.hasText(paperSource))
			{
				String[] parts = StyleParser.splitWords(paperSource);
				if (parts != null) {
					// 'mso-paper-source: 7 4' sets the first-page tray 7 and the other-pages tray
					// 4; one number sets both.
					if (parts.length == 2) {
						attrModifier.setSectionPaperFirst(pageProps, NumberParser2.parseInt(parts[0], 0));
						attrModifier.setSectionPaperOther(pageProps, NumberParser2.parseInt(parts[1], 0));
					} else if (parts.length == 1) {
						attrModifier.setSectionPaperFirst(pageProps, NumberParser2.parseInt(parts[0], 0));
						attrModifier.setSectionPaperOther(pageProps, NumberParser2.parseInt(parts[0], 0));
					}
				} 
			}
			float top = 0.0f;
			float bottom = 0.0f;
			float left = 0.0f;
			float right = 0.0f;
			String margin = (String) section.getAttribute("margin");
			if (StyleParser.hasText(margin)) {
				String[] marginParts = StyleParser.splitWords(margin);
				// margin needs all four values, in the order top, right, bottom, left; left and
				// right also feed the column computation.
				if (marginParts != null && marginParts.length == 4) {
					top = StyleParser.parseCssLength(marginParts[0], 0);
					calcInfo = attrModifier.setAboveMargin(calcInfo, top);
					right = StyleParser.parseCssLength(marginParts[1], 0);
					calcInfo = attrModifier.setRightMargin(calcInfo, right);
					bottom = StyleParser.parseCssLength(marginParts[2], 0);
					calcInfo = attrModifier.setBelowMargin(calcInfo, bottom);
					left = StyleParser.parseCssLength(marginParts[3], 0);
					calcInfo = attrModifier.setLeftMargin(calcInfo, left); }
			}
			String marginUnit = (String) section.getAttribute("mso-header-margin");
			if (StyleParser.hasText(marginUnit))
			{
				// An unreadable header or footer margin falls back to 35.4.
				calcInfo = attrModifier.setHeaderSpace(calcInfo, StyleParser.parseCssLength(marginUnit, 35.4f));
			}
			marginUnit = (String) section.getAttribute("mso-footer-margin");
			if (StyleParser.hasText(marginUnit))
			{
				calcInfo = attrModifier.setFooterSpace(calcInfo, StyleParser.parseCssLength(marginUnit, 35.4f));
			}
			float gutter = 0.0f;
			marginUnit = (String) section.getAttribute("mso-gutter-margin");
			if (StyleParser.hasText(marginUnit))
			{
				gutter = StyleParser.parseCssLength(marginUnit, 0);
				calcInfo = attrModifier.setBindingLine(calcInfo, gutter);
			}
			int multiPage = attrModifier.getMultiPageType(baseStyle2);
			// Multi-page type 2 doubles the height in direction 1 and the width otherwise; types 3
			// and 4 double the width. The paper size index is then looked up from the final
			// dimensions.
			if (multiPage == 2) {
				if ((attrModifier.getMarginDirection(calcInfo) == 1)) {
					paperRec = attrModifier.setPaperHeight(paperRec, attrModifier.getPaperHeight(paperRec) * 2);
				} else {
					paperRec = attrModifier.setPaperWidth(paperRec, attrModifier.getPaperWidth(paperRec) * 2); } }

			if (multiPage == 4||multiPage == 3) {
				paperRec = attrModifier.setPaperWidth(paperRec, attrModifier.getPaperWidth(paperRec) * 2); }
			int type = PageSettings.findPaperSizeIndex(attrModifier.getPaperWidth(paperRec), attrModifier.getPaperHeight(paperRec));
			paperRec = attrModifier.setPaperSize(paperRec, type);
			attrModifier.setSectionPaper(pageProps, paperRec);
			attrModifier.setSectionMargin(pageProps, calcInfo);

			String align = (String) section.getAttribute("mso-vertical-page-align");
			if (StyleParser.hasText(align))
			{
				int type2 = "justified".equalsIgnoreCase(align) ? 3 : "middle".equalsIgnoreCase(align) ? 1 : "bottom".equalsIgnoreCase(align) ? 2 : 0;
				attrModifier.setSectionAlignType(pageProps, type2);
			}
			String columns = (String) section.getAttribute("mso-columns");
			if (StyleParser.hasText(columns)) {
				String[] colArray = StyleParser.splitWords(columns);
				int colCount = NumberParser2.parseInt(colArray[0], 1);
				// Columns need more than one column and at least three words. 'mso-columns: 2 no
				// 200pt 21pt 200pt' gives widths 200 and 200 with a 21 gap.
				if (colCount > 1 && colArray.length > 2) {
					attrModifier.setColumnCount(pageProps, colCount);
					colArray = StyleParser.splitWords(columns);
					float[] params = new float[colCount * 2 + 1]; {
						for (int i = 0; i < colArray.length; i++) {
							if (i < params.length) {
								params[i] = StyleParser.parseCssLength(colArray[i], 0); } } }
					float[] colWidths = new float[colCount];
					float[] colSpaces = new float[colCount];
					boolean equal = true;
					// In uneven mode, words 2, 4, ... are widths and 3, 5, ... gaps. Otherwise
					// word 2 is the gap and the width is computed from page width, margins, gutter
					// and columnGap.
					if (colArray[1].indexOf("no") >= 0) {
						for (int i = 1; i < colCount + 1; i++) {
							colWidths[i - 1] = params[i * 2];
							if (i < colCount) {
								colSpaces[i - 1] = params[i * 2 + 1]; } }
						equal = false;
					} else { colSpaces[0] = params[2];
						colWidths[0] = AttributeTextBuilder.computeEvenSpacing(colCount, pageWidth, left, right, gutter, columnGap, colSpaces); }
					boolean draw = StyleParser.hasText((String) section.getAttribute("mso-column-separator"));
					CellUtil.applyColumnLayoutTo(attrModifier, colCount, colWidths, colSpaces, equal, draw, pageProps);
				} }
			CharFormat numbering = null;
			String firstPage = (String) section.getAttribute("mso-title-page");
			// A title page disables numbering on the first page and creates the numbering format.
			if (StyleParser.hasText(firstPage) && firstPage.startsWith("yes")) {
				attrModifier.setSectionFirstPage(pageProps, true); numbering = CellUtil.defaultIfNull(numbering); numbering.setEnabled(false);
			}
			// Header and footer references are recorded per section index.
			loadHeaderFooter(section, scopeCode);
			String forms = (String) section.getAttribute("mso-forms-protection");
			if (StyleParser.hasText(forms) && "no".equalsIgnoreCase(forms))
			{
				attrModifier.setSectionProtected(pageProps, false);
				inList = true;
			}
			String lineStep = (String) section.getAttribute("mso-line-numbers-count-by");
			if (StyleParser.hasText(lineStep)) {
				int each = NumberParser2.parseInt(lineStep, 1);
				// Count-by outside 1..100, or unreadable, stores 1.
				if (each >= 1 && each <= 0x64) {
					attrModifier.setLineNumberSpace(pageProps, each);
				} else {
					attrModifier.setLineNumberSpace(pageProps, 1); }
				attrModifier.setHasLineNumber(pageProps, true);
			}
			lineStep = (String) section.getAttribute("mso-line-numbers-start");
			if (StyleParser.hasText(lineStep)) {
				int sn = NumberParser2.parseInt(lineStep, 1);
				// The start number falls back to 1 outside 1..32767.
				if (sn >= 1 && sn <= 0x7fff) {
					attrModifier.setStartLineNumber(pageProps, sn);
				} else {
					attrModifier.setStartLineNumber(pageProps, 1); } }

			lineStep = (String) section.getAttribute("mso-line-numbers-distance");
			if (StyleParser.hasText(lineStep)) {
				// The distance is clamped to 0..1584, and a missing value stores 0.
				float value = StyleParser.parseFloatValue(lineStep, 0);
				if (value < 0) {
					value = 0;
				} else if (value > 1584) {
					value = 1584; }
				attrModifier.setLineNumberBetweenText(pageProps, value);
			} else {
				attrModifier.setLineNumberBetweenText(pageProps, 0); }
			lineStep = (String) section.getAttribute("mso-line-numbers-restart");
			// 'continuous' gives 2, 'new-section' 1, and a missing value 0; other values store
			// nothing.
			if (StyleParser.hasText(lineStep)) {
				if (lineStep.startsWith("continuous")) {
					attrModifier.setLineNumberType(pageProps, 2);
				} else if (lineStep.startsWith("new-section")) {
					attrModifier.setLineNumberType(pageProps, 1); }
			} else {
				attrModifier.setLineNumberType(pageProps, 0); }
			lineStep = (String) section.getAttribute("layout-grid");
			if (StyleParser.hasText(lineStep)) {
				float fontSize = 10.5f;
				if (defaultStyle != null) {
					fontSize = attrModifier.getFontSize(defaultStyle); }
				// default line pitch is 1.36 times the font size
				float unit = fontSize * 1.36f;
				short[] gridRec = null;
				String[] gridArray = StyleParser.splitWords(lineStep);
				int len = gridArray != null ? gridArray.length : 0;
				// Three words give grid type 3, with the line pitch from the second and the
				// character pitch from the third. Each pitch is clamped to 0.05..1584.
				if (len == 3) {
					float pageSpan = StyleParser.parseCssLength(gridArray[1], unit); if (pageSpan > 1584) {
						pageSpan = 1584; } else if (pageSpan <= 0) {
						pageSpan = 0.05f; }
					float cSpan = StyleParser.parseCssLength(gridArray[2], fontSize); if (cSpan > 1584) {
						cSpan = 1584; } else if (cSpan <= 0) {
						cSpan = 0.05f; }
					gridRec = attrModifier.setGridType(null, 3);
					gridRec = attrModifier.setPageLineSpan(gridRec, pageSpan); gridRec = attrModifier.setLineCharSpan(gridRec, cSpan);
				} else if (len == 2) {
					float lSpan = StyleParser.parseCssLength(gridArray[0], unit); if (lSpan > 1584) {
						lSpan = 1584; } else if (lSpan <= 0) {
						lSpan = 0.05f; }
					float cSpan = StyleParser.parseCssLength(gridArray[1], 0); if (cSpan != 0) {
						fontSize += cSpan; }
					if (fontSize > 1584) {
						fontSize = 1584; } else if (fontSize <= 0) {
						fontSize = 0.05f; }
					gridRec = attrModifier.setGridType(null, 2);
					gridRec = attrModifier.setPageLineSpan(gridRec, lSpan);
					gridRec = attrModifier.setLineCharSpan(gridRec, fontSize);
				} else {
					float lSpan = StyleParser.parseCssLength(gridArray[0], 15.6f); if (lSpan > 1584) {
						lSpan = 1584; } else if (lSpan <= 0) {
						lSpan = 0.05f; }
					gridRec = attrModifier.setGridType(null, 1);
					gridRec = attrModifier.setPageLineSpan(gridRec, lSpan);
					gridRec = attrModifier.setLineCharSpan(gridRec, fontSize); }
				attrModifier.setSectionGrid(pageProps, gridRec);
			} else {
				// Without layout-grid, the grid type is 0 with pitch 1.36 times the font size.
				float fSize = 10.5f;
				if (defaultStyle != null) {
					fSize = attrModifier.getFontSize(defaultStyle); }
				short[] gridRec = attrModifier.setGridType(null, 0);
				gridRec = attrModifier.setPageLineSpan(gridRec, 1.36f * fSize);
				gridRec = attrModifier.setLineCharSpan(gridRec, fSize); attrModifier.setSectionGrid(pageProps, gridRec); }
			lineStep = (String) section.getAttribute("mso-page-numbers");
			if (StyleParser.hasText(lineStep)) {
				// 'roman-lower 5' sets the lower-roman switch and restarts numbering at 5; any
				// word that is not a format name is read as a start number.
				numbering = CellUtil.defaultIfNull(numbering); String[] gridArray = StyleParser.splitWords(lineStep); if (gridArray != null && gridArray.length > 0)
				{
					int len = gridArray.length; for (int i = 0; i < len; i++) {
						if (gridArray[i] != null) {
							int fCode = numberingNameToIndex(gridArray[i]);
							if (fCode != -1) {
								if (fCode >= 0 && fCode < DocFormatConstants.fieldSwitches.length) {
									numbering.setFormat(" " + DocFormatConstants.fieldSwitches[fCode]); }
							} else {
								int chapter = (int) StyleParser.parseFloatValue(gridArray[i], 0);
								numbering.setContinuous(false);
								numbering.setStartNumber(chapter);
							}
						}
					}
				} }
			lineStep = (String) section.getAttribute("mso-page-numbers-chapter-separator");
			if (StyleParser.hasText(lineStep)) {
				// The chapter separator maps period, colon, em-dash and en-dash to 1 to 4, and
				// anything else to 0.
				int sep = "period".equalsIgnoreCase(lineStep) ? 1 : "colon".equalsIgnoreCase(lineStep) ? 2 : "em-dash".equalsIgnoreCase(lineStep) ? 3 : "en-dash".equalsIgnoreCase(lineStep) ? 4 : 0;
				numbering = CellUtil.defaultIfNull(numbering);
				numbering.setSeparator(sep);
			}
			lineStep = (String) section.getAttribute("mso-page-numbers-chapter-style");
			if (StyleParser.hasText(lineStep)) {
				// The chapter style takes the last digit: a value ending in 2 stores 1; digits
				// outside 1..9 store 0.
				int sChapter = lineStep.charAt(lineStep.length() - 1) - 48; {
					byte chapter = (byte) sChapter;
					numbering = CellUtil.defaultIfNull(numbering);
					numbering.setChapterStyle((chapter >= 1 && chapter <= 9) ? (byte) (chapter - 1) : 0);
					numbering.setIncludeChapter(true); } }
			// The numbering format is stored only when a numbering property created it.
			if (numbering != null) {
				attrModifier.setBorder(pageProps, numbering); // choice: setBorder(attrs, CharFormat) stores attribute 144, the page-number format getPageNumberFormat reads (as HeaderFooterComposer writes it)
			}
			String verticalType = (String) section.getAttribute("layout-flow");
			if (StyleParser.hasText(verticalType)) {
				if (verticalType.equalsIgnoreCase("vertical-ideographic")) {
					attrModifier.setTextDirection(pageProps, 1);
				} else if (verticalType.equalsIgnoreCase("horizontal-ideographic")) {
					attrModifier.setTextDirection(pageProps, 4); }
			}
			// mso-rotate 90 or -90 overrides the direction from layout-flow with 2 or 3.
			lineStep = (String) section.getAttribute("mso-rotate");
			if (StyleParser.hasText(lineStep)) {
				int iangle = NumberParser2.parseInt(lineStep, 0);
				if (iangle == 90) {
					attrModifier.setTextDirection(pageProps, 2);
				} else if (iangle == -90) {
					attrModifier.setTextDirection(pageProps, 3);
				}
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		} }
	protected void parseParagraphStyle(AttributeSet baseStyle, SimpleAttributeSet sectionSet, int scopeCode,
			boolean containsHiddenMark) {
		// Converts a full paragraph, including borders, background and frame.
		parseParagraphStyle(baseStyle, sectionSet, scopeCode, containsHiddenMark, false);
	}
    protected boolean enabled;

    // Converts the paragraph level MSO/CSS attributes (margins, indents, line spacing,
    // pagination and related settings) onto a paragraph style.
    protected void parseParagraphStyle(final AttributeSet inheritableAttributes,
                                       SimpleAttributeSet targetAttrs,
                                       int positionId,
                                       boolean keepListIndent,
                                       boolean isPlainTextProcess) {
        try {
            final String mso_list = (String) inheritableAttributes
                    .getAttribute("mso-list");
            // The list is handled first: later indent rules copy the based style's indents only
            // for list paragraphs.
            final boolean list = hasText(mso_list);
            boolean mix_margin_indent = false;
            if (list) {
                parseListLevel(mso_list, targetAttrs, positionId);
            }

            String dir = (String) inheritableAttributes
                    .getAttribute("direction");
            if (hasText(dir)) {
                if (dir.equalsIgnoreCase("rtl")) {
                    attrModifier.setDirection(targetAttrs, 1);
                } else if (dir.equalsIgnoreCase("ltr")) {
                    attrModifier.setDirection(targetAttrs, 0);
                }
            }

            boolean margin_occur = false;
            String css_margin = (String) inheritableAttributes
                    .getAttribute("margin");
            if (hasText(css_margin)) {
                String margin[] = splitWords(css_margin);
                // One margin value sets before space, after space and both indents; a 'gd' value
                // sets them in characters.
                if (margin.length == 1) {
                    if (css_margin.toLowerCase().endsWith("gd")) {
                        if (css_margin.length() <= 2) {
                            margin_occur = false;
                        } else {
                            float margin1 = NumberParser2.parseFloat(
                                    css_margin
                                            .substring(0, css_margin.length() - 2),
                                    0f);
                            attrModifier.setParaBeforeSpaceByChar(targetAttrs,
                                    margin1);
                            attrModifier.setParaAfterSpaceByChar(targetAttrs,
                                    margin1);
                            attrModifier.setParaLeftIndentByChar(targetAttrs, margin1);
                            attrModifier.setParaRightIndentByChar(targetAttrs,
                                    margin1);

                            attrModifier.setParaIsBeforeSpaceAuto(targetAttrs,
                                    false);
                            attrModifier
                                    .setParaIsAfterSpaceAuto(targetAttrs, false);
                            margin_occur = true;
                        }
                    } else {

                        float margin2 = StyleParser.parseCssFloat(css_margin);

                        // a zero margin does not override an indent that is already set
                        if (margin2 == 0f && ((AttributeTextBuilder.hasAttribute(
                                targetAttrs, -327)
                                && attrModifier
                                        .getParaLeftIndent(targetAttrs) != 0f)
                                || (AttributeTextBuilder.hasAttribute(targetAttrs,
                                        -326)
                                        && attrModifier
                                                .getParaRightIndent(targetAttrs) != 0))) {
                            margin_occur = false;
                        } else {
                            attrModifier.setParaBeforeSpace(targetAttrs, margin2);
                            attrModifier.setParaAfterSpace(targetAttrs, margin2);
                            attrModifier.setParaLeftIndent(targetAttrs, margin2);
                            attrModifier.setParaRightIndent(targetAttrs, margin2);

                            attrModifier.setParaIsBeforeSpaceAuto(targetAttrs,
                                    false);
                            attrModifier
                                    .setParaIsAfterSpaceAuto(targetAttrs, false);
                            margin_occur = true;
                        }

                    }
                } else if (margin.length == 4) {
                    // Four values follow CSS order top, right, bottom, left. Three values use the
                    // second for both sides, and two use the first for top and bottom and the
                    // second for both sides.
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[2], targetAttrs);
                    applyLeftIndent(margin[3], targetAttrs);
                    margin_occur = true;
                } else if (margin.length == 3) {
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[2], targetAttrs);
                    applyLeftIndent(margin[1], targetAttrs);
                    margin_occur = true;
                } else if (margin.length == 2) {
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[0], targetAttrs);
                    applyLeftIndent(margin[1], targetAttrs);
                    margin_occur = true;
                } else {
                    margin_occur = false;
                }
            }

            String mso_margin_top_alt = (String) inheritableAttributes
                    .getAttribute("mso-margin-top-alt");
            // 'auto' top spacing restores the 5pt auto value. Otherwise mso-para-margin-top wins
            // over margin-top, and the same preference holds for the other sides.
            if (hasText(mso_margin_top_alt)
                    && "auto".equals(mso_margin_top_alt)) {
                attrModifier.setParaIsBeforeSpaceAuto(targetAttrs, true);
                attrModifier.setParaBeforeSpace(targetAttrs, 5f);
            } else {
                String mso_margin_top = (String) inheritableAttributes
                        .getAttribute("mso-para-margin-top");
                if (!hasText(mso_margin_top)) {
                    mso_margin_top = (String) inheritableAttributes
                            .getAttribute("margin-top");
                    if (hasText(mso_margin_top)) {
                        setParaBeforeSpaceValue(mso_margin_top, targetAttrs);
                    }
                } else {
                    setParaBeforeSpaceValue(mso_margin_top, targetAttrs);
                }
            }

            String mso_margin_right = (String) inheritableAttributes
                    .getAttribute("mso-para-margin-right");
            if (!hasText(mso_margin_right)) {
                mso_margin_right = (String) inheritableAttributes
                        .getAttribute("margin-right");
                if (hasText(mso_margin_right)) {
                    applyRightIndent(mso_margin_right, targetAttrs);
                }
            } else {
                applyRightIndent(mso_margin_right, targetAttrs);
            }

            String mso_margin_bottom_alt = (String) inheritableAttributes
                    .getAttribute("mso-margin-bottom-alt");
            if (hasText(mso_margin_bottom_alt)
                    && "auto".equals(mso_margin_bottom_alt)) {
                attrModifier.setParaIsAfterSpaceAuto(targetAttrs, true);
                attrModifier.setParaAfterSpace(targetAttrs, 5f);
            } else {
                String mso_margin_bottom = (String) inheritableAttributes
                        .getAttribute("mso-para-margin-bottom");
                if (!hasText(mso_margin_bottom)) {
                    mso_margin_bottom = (String) inheritableAttributes
                            .getAttribute("margin-bottom");
                    if (hasText(mso_margin_bottom)) {
                        applyAfterSpace(mso_margin_bottom, targetAttrs);
                    }
                } else {
                    applyAfterSpace(mso_margin_bottom, targetAttrs);
                }
            }

            String mso_margin_left = (String) inheritableAttributes
                    .getAttribute("mso-para-margin-left");
            if (!hasText(mso_margin_left)) {
                mso_margin_left = (String) inheritableAttributes
                        .getAttribute("margin-left");
                // 'margin-left: auto' is ignored. Any left margin marks margin_occur, which the
                // indent logic below uses.
                if (hasText(mso_margin_left)
                        && !"auto".equals(mso_margin_left)) {
                    applyLeftIndent(mso_margin_left, targetAttrs);
                    margin_occur = true;
                }
            } else {
                applyLeftIndent(mso_margin_left, targetAttrs);
                margin_occur = true;
            }

            String mso_add_space = (String) inheritableAttributes
                    .getAttribute("mso-add-space");
            // Only 'auto' is read; other values leave the flag unchanged.
            if (hasText(mso_add_space) && "auto".equals(mso_add_space)) {
                attrModifier.setNoSpaceBetweenSamePara(targetAttrs, true);
            }

            String textalign = (String) inheritableAttributes
                    .getAttribute("text-align");
            if (hasText(textalign)) {
                if ("left".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 0);
                } else if ("center".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 1);
                } else if ("right".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 2);
                } else if ("justify".equals(textalign)) {
                    // Justify is set only with a text-justify of inter-ideograph (3) or
                    // distribute-all-lines (4); plain 'justify' leaves the alignment unchanged.
                    String text_justify = (String) inheritableAttributes
                            .getAttribute("text-justify");
                    if (hasText(text_justify)) {
                        if ("inter-ideograph".equals(text_justify)) {
                            attrModifier.setParaAlignType(targetAttrs, 3);
                        } else if ("distribute-all-lines".equals(text_justify)) {
                            attrModifier.setParaAlignType(targetAttrs, 4);
                        }
                    }
                }
            }

            boolean text_indent = false;
            float ft = 0f;
            String mso_text_indent = (String) inheritableAttributes
                    .getAttribute("mso-text-indent-alt");
            // mso-text-indent-alt wins over text-indent.
            if (hasText(mso_text_indent)) {
                ft = StyleParser.parseCssFloat(mso_text_indent);
                text_indent = true;
            } else {
                mso_text_indent = (String) inheritableAttributes
                        .getAttribute("text-indent");
                if (hasText(mso_text_indent)) {
                    ft = StyleParser.parseCssFloat(mso_text_indent);
                    text_indent = true;
                }
            }

            boolean by_char = false;
            String mso_char_indent_count = (String) inheritableAttributes
                    .getAttribute("mso-char-indent-count");
            if (hasText(mso_char_indent_count)) {
                // A positive character count gives a first-line indent (type 1), a negative one a
                // hanging indent (type 2), in characters. Any count, even 0, marks a mixed
                // setting.
                float ftc = NumberParser2.parseFloat(mso_char_indent_count, 0f);
                if (ftc > 0f) {
                    by_char = true;
                    attrModifier.setParaSpecialIndentType(targetAttrs, 1);
                    attrModifier.setParaSpecialIndentByChar(targetAttrs, ftc);
                } else if (ftc < 0f) {
                    by_char = true;
                    attrModifier.setParaSpecialIndentType(targetAttrs, 2);
                    attrModifier.setParaSpecialIndentByChar(targetAttrs, ftc);
                }
                mix_margin_indent = true;
            }

            // A point indent is stored when no character count was set and the style is not
            // already indented by characters, or a zero count was given. 18pt gives type 1 and
            // -18pt type 2.
            if (text_indent
                    && !by_char
                    && (mix_margin_indent || !attrModifier
                            .isParaSpecialIndentByChar(targetAttrs))) {
                if (ft >= 0) {
                    attrModifier.setParaSpecialIndentType(targetAttrs, 1);
                } else {
                    attrModifier.setParaSpecialIndentType(targetAttrs, 2);
                }
                attrModifier.setParaSpecialIndentValue(targetAttrs, ft);
            } else if (!text_indent && !by_char && mix_margin_indent
                    && attrModifier.isParaSpecialIndentByChar(targetAttrs)) {
                // convert the indent given in characters to a plain value
                ft = attrModifier
                        .getParaSpecialIndentValue(targetAttrs)
                        * fontSizeOf((AttributeSet2)targetAttrs);
                attrModifier.setParaSpecialIndentValue(targetAttrs,
                        ft);
                text_indent = true;
            }

            // With margins, a negative first-line indent moves the left indent: margin-left 36pt
            // with text-indent -18pt gives 18.
            if (margin_occur) {
                if (!attrModifier.isParaLeftIndentByChar(targetAttrs)) {
                    if (text_indent) {
                        if (ft < 0) {
                            attrModifier.setParaLeftIndent(targetAttrs,
                                    attrModifier.getParaLeftIndent(targetAttrs)
                                            + ft);
                        }
                    } else if (!by_char) {
                        // Without any indent, a hanging indent of the based style (type 2, not in
                        // characters) is taken off the left margin.
                        int id = attrModifier.getBasedStyle(targetAttrs);
                        SimpleAttributeSet base = getSectionAttrs(id);
                        int indentType = attrModifier
                                .getParaSpecialIndentType(base);
                        if (indentType == 2
                                && !attrModifier
                                        .isParaSpecialIndentByChar(base)) {
                            attrModifier.setParaLeftIndent(
                                    targetAttrs,
                                    attrModifier.getParaLeftIndent(targetAttrs)
                                            - attrModifier
                                                    .getParaSpecialIndentValue(base));
                        }
                    }
                }
            } else if (text_indent) {
                // Without margins, a hanging text indent is placed against the based style's left
                // indent, plus its own hanging amount when that is in points.
                if (ft < 0) {
                    int id = attrModifier.getBasedStyle(targetAttrs);
                    SimpleAttributeSet base = getSectionAttrs(id);
                    if (!attrModifier.isParaLeftIndentByChar(base)) {
                        float ll = ft;
                        int mix_indent_type = attrModifier
                                .getParaSpecialIndentType(base);
                        if (mix_indent_type == 2
                                && !attrModifier
                                        .isParaSpecialIndentByChar(base)) {
                            ll += attrModifier
                                    .getParaSpecialIndentValue(base);
                        }
                        attrModifier.setParaLeftIndent(targetAttrs,
                                attrModifier.getParaLeftIndent(base) + ll);
                    }
                }
            } else {
                // A list paragraph without margins or indents copies the based style's left and
                // special indents, unless keepListIndent is set.
                if (!by_char && list && !keepListIndent) {
                    int id = attrModifier.getBasedStyle(targetAttrs);
                    SimpleAttributeSet base = getSectionAttrs(id);
                    if (!attrModifier.isParaLeftIndentByChar(base)) {
                        attrModifier.setParaLeftIndent(targetAttrs,
                                attrModifier.getParaLeftIndent(base) + ft);
                    }
                    if (!attrModifier.isParaSpecialIndentByChar(base)) {

                        int indentType = attrModifier
                                .getParaSpecialIndentType(base);
                        attrModifier.setParaSpecialIndentType(targetAttrs,
                                indentType);
                        float indent = attrModifier
                                .getParaSpecialIndentValue(base);
                        attrModifier
                                .setParaSpecialIndentValue(targetAttrs, indent);
                    }
                }
            }

            String line_height = (String) inheritableAttributes
                    .getAttribute("line-height");
            if (hasText(line_height)) {
                // 'normal' gives type 0. A length gives type 4 with 'exactly' and 3 otherwise.
                // Percentages give 0 for 100%, 1 for 150% and 2 for 200%; any other, such as 115%,
                // gives type 5 with value 1.15.
                if ("normal".equals(line_height)) {
                    attrModifier.setParaLineSpaceType(targetAttrs, 0);
                } else if (!line_height.endsWith("%")) {
                    float line_height1 = StyleParser.parseCssFloat(line_height);
                    attrModifier.setParaLineSpaceValue(targetAttrs, line_height1);

                    String mso_line_height_rule = (String) inheritableAttributes
                            .getAttribute("mso-line-height-rule");
                    if (hasText(mso_line_height_rule)
                            && "exactly".equals(mso_line_height_rule)) {
                        attrModifier.setParaLineSpaceType(targetAttrs, 4);
                    } else {
                        attrModifier.setParaLineSpaceType(targetAttrs, 3);
                    }
                } else {
                    String tline = line_height.substring(0,
                            line_height.length() - 1);
                    int ft2 = NumberParser2.parseInt(tline, 100);
                    if (ft2 != 100) {
                        if (ft2 == 150) {
                            attrModifier.setParaLineSpaceType(targetAttrs, 1);
                        } else {
                            if (ft2 == 200) {
                                attrModifier.setParaLineSpaceType(targetAttrs,
                                        2);
                            } else {
                                attrModifier.setParaLineSpaceType(targetAttrs,
                                        5);
                                attrModifier.setParaLineSpaceValue(targetAttrs,
                                        ((float) ft2) / 100);
                            }
                        }

                    } else {
                        attrModifier.setParaLineSpaceType(targetAttrs, 0);
                    }
                }
            }

            String mso_line_height_atl = (String) inheritableAttributes
                    .getAttribute("mso-line-height-alt");
            if (hasText(mso_line_height_atl)) {
                // mso-line-height-alt overrides line-height with type 3 and its length.
                attrModifier.setParaLineSpaceType(targetAttrs, 3);
                float line_height_atl = StyleParser.parseCssFloat(mso_line_height_atl);
                attrModifier
                        .setParaLineSpaceValue(targetAttrs, line_height_atl);
            }

            String page_break_before = (String) inheritableAttributes
                    .getAttribute("page-break-before");
            if (hasText(page_break_before)) {
                // Only 'always' turns the break on; any other value turns it off.
                if ("always".equals(page_break_before)) {
                    attrModifier.setNewPageBeforePara(targetAttrs, true);
                } else {
                    attrModifier.setNewPageBeforePara(targetAttrs, false);
                }
            }

            int para_format = 0;
            String pagination = (String) inheritableAttributes
                    .getAttribute("mso-pagination");
            if (hasText(pagination)) {
                // 'none' gives 1216 (0x4C0) and stops. Otherwise the words are ORed: 'widow-orphan
                // lines-together' gives 0x4C1 | 0x4C2 = 0x4C3.
                String p[] = splitWords(pagination);
                int l = p.length;
                for (int i = 0; i < l; i++) {
                    if ("none".equals(p[i])) {
                        para_format = 1216;
                        break;
                    }
                    if ("widow-orphan".equals(p[i])) {
                        para_format |= 0x4c1;
                    } else if ("lines-together".equals(p[i])) {
                        para_format |= 0x4c2;
                    } else if ("no-line-numbers".equals(p[i])) {
                        para_format |= 0x4d0;
                    }
                }

                // The new bits replace bits 0, 1 and 4 of -319 (mask 0x7fffffec) and keep the
                // others.
                if (para_format != 0) {
                    int old = attrModifier.getAttribute(targetAttrs, -319);
                    AttributeTextBuilder.setAttribute(targetAttrs,
                            -319, (old & 0x7fffffec) | para_format);
                }
            }

            String mso_page_break_after = (String) inheritableAttributes
                    .getAttribute("page-break-after");
            if (hasText(mso_page_break_after)) {
                // Only 'avoid' keeps the paragraph with the next; any other value clears it.
                if ("avoid".equals(mso_page_break_after)) {
                    attrModifier.setInSamePageWithNextPara(targetAttrs, true);
                } else {
                    attrModifier.setInSamePageWithNextPara(targetAttrs, false);
                }
            }

            String outline_level = (String) inheritableAttributes
                    .getAttribute("mso-outline-level");
            if (hasText(outline_level)) {
                // 'body-text' gives level 0; a number is stored as is, and unreadable text is
                // ignored.
                if ("body-text".equals(outline_level)) {
                    attrModifier.setParaLevel(targetAttrs, 0);
                } else {
                    try {
                        int level = NumberParser2.parseInt(outline_level);
                        attrModifier.setParaLevel(targetAttrs, level);
                    } catch (Exception e) {
                        // an unreadable outline level is ignored
                    }
                }
            }

            String mso_hyphenate = (String) inheritableAttributes
                    .getAttribute("mso-hyphenate");
            if (hasText(mso_hyphenate)) {
                // 'auto' allows hyphenation by turning the no-split flag off; any other value
                // turns it on.
                if ("auto".equals(mso_hyphenate)) {
                    attrModifier.setNoDispartWord(targetAttrs, false);
                } else {
                    attrModifier.setNoDispartWord(targetAttrs, true);
                }
            }

            String grid_mode = (String) inheritableAttributes
                    .getAttribute("layout-grid-mode");
            if (hasText(grid_mode)) {
                String grid[] = splitWords(grid_mode);
                int l = grid.length;
                // The first of 'char' (off) or 'both' (on) decides grid snapping.
                for (int i = 0; i < l; i++) {
                    if ("char".equals(grid[i])) {
                        attrModifier.setParaSnapToGrid(targetAttrs, false);
                        break;
                    }
                    if ("both".equals(grid[i])) {
                        attrModifier.setParaSnapToGrid(targetAttrs, true);
                        break;
                    }
                }
            }

            String mso_layout_grid_align = (String) inheritableAttributes
                    .getAttribute("mso-layout-grid-align");
            if (hasText(mso_layout_grid_align)) {
                if ("auto".equals(mso_layout_grid_align)) {
                    attrModifier.setAutoFitRightIndentToGrid(targetAttrs, true);
                } else {
                    attrModifier
                            .setAutoFitRightIndentToGrid(targetAttrs, false);
                }
            }

            String punctuation_trim = (String) inheritableAttributes
                    .getAttribute("punctuation-trim");
            if (hasText(punctuation_trim)) {
                // Punctuation and line-break flags take one value for the keyword and the opposite
                // for anything else.
                if ("leading".equals(punctuation_trim)) {
                    attrModifier.setAllowLineStartPuncuationCompress(
                            targetAttrs, true);
                } else {
                    attrModifier.setAllowLineStartPuncuationCompress(
                            targetAttrs, false);
                }
            }

            String punctuation_wrap = (String) inheritableAttributes
                    .getAttribute("punctuation-wrap");
            if (hasText(punctuation_wrap)) {
                if ("hanging".equals(punctuation_wrap)) {
                    attrModifier.setAllowPunctuationOverflow(targetAttrs, true);
                } else {
                    attrModifier
                            .setAllowPunctuationOverflow(targetAttrs, false);
                }
            }

            String text_autospace = (String) inheritableAttributes
                    .getAttribute("text-autospace");
            if (hasText(text_autospace)) {
                String as[] = splitWords(text_autospace);
                int l = as.length;
                for (int i = 0; i < l; i++) {
                    // 'none' clears both automatic spacings and stops; otherwise
                    // 'ideograph-numeric' and 'ideograph-other' each turn one on.
                    if ("none".equals(as[i])) {
                        attrModifier
                                .setAutoFitChineseNumberSpace(targetAttrs, false);
                        attrModifier.setAutoFitChineseEnglishSpace(targetAttrs,
                                false);
                        break;
                    }
                    if ("ideograph-numeric".equals(as[i])) {
                        attrModifier
                                .setAutoFitChineseNumberSpace(targetAttrs, true);
                    } else if ("ideograph-other".equals(as[i])) {
                        attrModifier.setAutoFitChineseEnglishSpace(targetAttrs,
                                true);
                    }
                }
            }

            String mso_line_break_override = (String) inheritableAttributes
                    .getAttribute("mso-line-break-override");
            if (hasText(mso_line_break_override)) {
                if ("restrictions".equals(mso_line_break_override)) {
                    attrModifier.setControlStartEndChar(targetAttrs, false);
                } else {
                    attrModifier.setControlStartEndChar(targetAttrs, true);
                }
            }

            String vertical_align = (String) inheritableAttributes
                    .getAttribute("vertical-align");
            if (hasText(vertical_align)) {
                String vs[] = splitWords(vertical_align);
                int l = vs.length;
                for (int i = 0; i < l; i++) {
                    // Vertical alignment takes the first word among top, middle, baseline and
                    // bottom (0 to 3). mso-vertical-align-alt 'auto' then sets 4.
                    if ("top".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 0);
                        break;
                    }
                    if ("middle".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 1);
                        break;
                    }
                    if ("baseline".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 2);
                        break;
                    }
                    if ("bottom".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 3);
                        break;
                    }
                }
            }

            String vertical_align_alt = (String) inheritableAttributes
                    .getAttribute("mso-vertical-align-alt");
            if (hasText(vertical_align_alt) && "auto".equals(vertical_align_alt)) {
                attrModifier
                        .setChineseAlignType(targetAttrs, 4);
            }

            String word_break = (String) inheritableAttributes
                    .getAttribute("word-break");
            if (hasText(word_break)) {
                if ("break-all".equals(word_break)) {
                    attrModifier.setAllowEnglishNewLineInWord(targetAttrs, true);
                } else {
                    attrModifier.setAllowEnglishNewLineInWord(targetAttrs, false);
                }
            }

            String tabs = (String) inheritableAttributes
                    .getAttribute("tab-stops");
            // Tab stops come after list handling, because applyTabs reads the list level's tab and
            // the based style's stops.
            if (hasText(tabs)) {
                applyTabs(tabs, targetAttrs);
            }

            // Plain-text conversion skips borders, shading and frames.
            if (!isPlainTextProcess) {
                applyParaBorders(inheritableAttributes, targetAttrs);

                applyBackground(inheritableAttributes, targetAttrs, false, false);

                parseFrame(inheritableAttributes, targetAttrs, positionId != -1);

            }
        } catch (Exception e) {

            ShapeUtil.logException(e);
        }

    }

	protected void applyParagraphStyle(final AttributeSet inheritableAttributes,
            SimpleAttributeSet paraStyle, boolean keepListIndent) {
        // keepListIndent is passed as block and parent is false, so when block is true a display
        // other than 'none' clears the hidden flag.
        applyCssAttributes(inheritableAttributes, paraStyle, keepListIndent, false);
    }

    protected void applyCssAttributes(AttributeSet attrs, SimpleAttributeSet dest, boolean block, boolean parent) {
        try {
            String fontList = (String) attrs.getAttribute("font");
            if (StyleParser.hasText(fontList)) {
                // The font shorthand uses text before the first comma. Words ending in pt or px
                // set the size, 'bold' sets bold, and any other word becomes the family; for 'bold
                // 12pt SimSun', the size is 12.
                int comma = fontList.indexOf(",");
                if (comma > 0) {
                    fontList = fontList.substring(0, comma);
                }
                for (String token : StyleParser.splitWords(fontList)) {
                    int slash = token.indexOf("/");
                    if (slash > 0) {
                        token = token.substring(0, slash);
                    }
                    if ((token.endsWith("pt")) || (token.endsWith("px"))) {
                        String sz = token.substring(0, token.length());
                        if (StyleParser.hasText(sz)) {
                            // Sizes are rounded to halves and clamped to 1..1638.
                            float size = StyleParser.roundToHalf(StyleParser.parseCssFloat(sz));
                            if (size < 1.0F) {
                                size = 1.0F;
                            } else if (size > 1638.0F) {
                                size = 1638.0F;
                            }
                            this.attrModifier.setFontSize(dest, size);
                        }
                    } else if ("bold".equalsIgnoreCase(token)) {
                        this.attrModifier.setBold(dest, true);
                    } else {
                        token = capitalize(token);
                        if (FontFileParseKit.isCJKFont(token)) {
                            this.attrModifier.setFarEastScript(dest, true);
                            this.attrModifier.setLatinName(dest, token);
                            this.attrModifier.setAsiaName(dest, token);
                        } else {
                            this.attrModifier.setFarEastScript(dest, false);
                            this.attrModifier.setLatinName(dest, token);
                        }
                    }
                }
            }
            boolean vertical = false;
            String moveVertical = (String) attrs.getAttribute("mso-text-raise");
            if (StyleParser.hasText(moveVertical)) {
                // A percentage only picks superscript (positive) or subscript (negative). A length
                // is stored in hundredths in -292: '3pt' gives 300.
                if (moveVertical.endsWith("%")) {
                    int percent = NumberParser2.parseInt(moveVertical.substring(0, moveVertical.length() - 1), 0);
                    if (percent > 0) {
                        vertical = true;
                        this.attrModifier.setScriptType(dest, 1);
                    } else if (percent < 0) {
                        vertical = true;
                        this.attrModifier.setScriptType(dest, 2);
                    }
                } else {
                    float pointvalue = StyleParser.parseCssFloat(moveVertical);
                    int charMovePercent = (int) (10000.0F * pointvalue / 100.0F);
                    AttributeTextBuilder.setAttribute(dest, -292, charMovePercent);
                }
            }
            String fontSize = (String) attrs.getAttribute("font-size");
            if (StyleParser.hasText(fontSize)) {
                float size;
                // '150%' gives 18 when parent is set or no size exists, otherwise 1.5 times the
                // current size. For a length, text after the first space is dropped, with 10 as
                // fallback.
                if (fontSize.endsWith("%")) {
                    fontSize = fontSize.substring(0, fontSize.length() - 1);
                    if ((parent) || (!AttributeTextBuilder.hasAttribute(dest, -304))) {
                        size = NumberParser2.parseInt(fontSize, 100) * 12 / 100.0F;
                    } else {
                        size = this.attrModifier.getFontSize(dest) * NumberParser2.parseInt(fontSize, 100) / 100.0F;
                    }
                } else {
                    int spacePos = fontSize.indexOf(" ");
                    if (spacePos > 0) {
                        fontSize = fontSize.substring(0, spacePos);
                    }
                    size = StyleParser.parseCssLength(fontSize, 10.0F);
                }
                size = StyleParser.roundToHalf(size);
                // Raised or lowered text is enlarged by 44/29: 7.5 becomes about 11.38, and the
                // result is then clamped.
                if (vertical) {
                    size = 44.0F * size / 29.0F;
                }
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSize(dest, size);
                this.attrModifier.setFontSizeComplexText(dest, size);
            }
            // mso-ansi-font-size sets only the normal size and mso-bidi-font-size only the complex
            // size, both after font-size.
            fontSize = (String) attrs.getAttribute("mso-ansi-font-size");
            if (StyleParser.hasText(fontSize)) {
                float size = StyleParser.roundToHalf(StyleParser.parseCssLength(fontSize, 10.0F));
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSize(dest, size);
            }
            fontSize = (String) attrs.getAttribute("mso-bidi-font-size");
            if (StyleParser.hasText(fontSize)) {
                float size = StyleParser.roundToHalf(StyleParser.parseCssLength(fontSize, 10.0F));
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSizeComplexText(dest, size);
            }
            fontSize = (String) attrs.getAttribute("font-family");
            boolean cjk;
            if (StyleParser.hasText(fontSize)) {
                // Only the first family is used, capitalized. The East Asian decision is cached
                // per name.
                int comma = fontSize.indexOf(",");
                if (comma > 0) {
                    fontSize = fontSize.substring(0, comma);
                }
                fontSize = capitalize(fontSize);
                Boolean detected = this.cjkFontCache.get(fontSize);
                if (detected != null) {
                    cjk = detected.booleanValue();
                } else {
                    FontDescriptor desc = null;
                    // 未收集字体、无字体描述或描述判定为非东亚字体时，按字体名判断
                    if (!this.collectFonts || (desc = this.fontByName.get(fontSize)) == null
                            || !(cjk = FontNameUtil.isFarEast(desc.getExtraData()))) {
                        cjk = FontFileParseKit.isCJKFont(fontSize);
                    }
                    this.cjkFontCache.put(fontSize, Boolean.valueOf(cjk));
                }
                // An East Asian family sets both Latin and Asian names, while any other sets only
                // the Latin name.
                if (cjk) {
                    this.attrModifier.setFarEastScript(dest, true);
                    this.attrModifier.setLatinName(dest, fontSize);
                    this.attrModifier.setAsiaName(dest, fontSize);
                } else {
                    this.attrModifier.setFarEastScript(dest, false);
                    this.attrModifier.setLatinName(dest, fontSize);
                }
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            // Explicit per-script families override the name set from font-family.
            fontSize = (String) attrs.getAttribute("mso-ascii-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setLatinName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            fontSize = (String) attrs.getAttribute("mso-fareast-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setAsiaName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            fontSize = (String) attrs.getAttribute("mso-bidi-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setComplexTextName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            // mso-color-alt wins over color.
            String color = (String) attrs.getAttribute("mso-color-alt");
            if (StyleParser.hasText(color)) {
                applyFontColor(color, dest);
            } else {
                color = (String) attrs.getAttribute("color");
                if (StyleParser.hasText(color)) {
                    applyFontColor(color, dest);
                }
            }
            String display = (String) attrs.getAttribute("display");
            // display:none hides the text. For a block that is not a parent, any other display
            // shows it; mso-hide 'all' or other values override both.
            if ((StyleParser.hasText(display)) && ("none".equals(display))) {
                this.attrModifier.setHidden(dest, true);
            } else if ((!parent) && (block)) {
                this.attrModifier.setHidden(dest, false);
            }
            display = (String) attrs.getAttribute("mso-hide");
            if (StyleParser.hasText(display)) {
                if ("all".equals(display)) {
                    this.attrModifier.setHidden(dest, true);
                } else {
                    this.attrModifier.setHidden(dest, false);
                }
            }
            display = (String) attrs.getAttribute("font-variant");
            if (StyleParser.hasText(display)) {
                // small-caps (1) and uppercase (2) do not overwrite each other. A non-matching
                // value clears the caps only when the other kind is not already set.
                if (display.equals("small-caps")) {
                    this.attrModifier.setCapsType(dest, 1);
                } else if (this.attrModifier.getCapsType(dest) != 2) {
                    this.attrModifier.setCapsType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("text-transform");
            if (StyleParser.hasText(display)) {
                if ("uppercase".equals(display)) {
                    this.attrModifier.setCapsType(dest, 2);
                } else if (this.attrModifier.getCapsType(dest) != 1) {
                    this.attrModifier.setCapsType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("letter-spacing");
            if (StyleParser.hasText(display)) {
                float pointvalue = StyleParser.parseCssFloat(display);
                // The spacing is stored in hundredths in -293: '1.5pt' gives 150, which fontSizeOf
                // reads back.
                int charSpacePercent = (int) (10000.0F * pointvalue / 100.0F);
                AttributeTextBuilder.setAttribute(dest, -293, charSpacePercent);
            }
            display = (String) attrs.getAttribute("mso-highlight");
            boolean highlight = false;
            if (StyleParser.hasText(display)) {
                // A highlight also stops the 'background' shorthand from applying to this run,
                // below.
                highlight = true;
                com.android.a.a.g bgcolor = StyleParser.parseColor(display);
                this.attrModifier.setHighlightColor(dest, bgcolor);
            }
            display = (String) attrs.getAttribute("mso-font-width");
            int width;
            if ((StyleParser.hasText(display)) && (display.endsWith("%"))) {
                // '150%' gives a character zoom of 1.5.
                width = NumberParser2.parseInt(display.substring(0, display.length() - 1), 100);
                this.attrModifier.setCharZoom(dest, width / 100.0F);
            }
            display = (String) attrs.getAttribute("mso-ansi-language");
            if (StyleParser.hasText(display)) {
                // Languages unknown to localeToLcid are skipped. The complex-script language goes
                // through setListLevel.
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setNoFareastLanguageMark(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-fareast-language");
            if (StyleParser.hasText(display)) {
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setLanguageMark(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-bidi-language");
            if (StyleParser.hasText(display)) {
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setListLevel(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-font-kerning");
            if (StyleParser.hasText(display)) {
                float fontkerning = StyleParser.parseCssFloat(display);
                // Kerning between 0 and 1 is raised to 1, 0 is kept, and values above 1638 become
                // 1638.
                if ((fontkerning < 1.0F) && (fontkerning != 0.0F)) {
                    fontkerning = 1.0F;
                } else if (fontkerning > 1638.0F) {
                    fontkerning = 1638.0F;
                }
                this.attrModifier.setAutoSpaceFontSize(dest, fontkerning);
            }
            display = (String) attrs.getAttribute("text-effect");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    // 'none' clears emboss, engrave and hollow when -296 is already present,
                    // otherwise writes 0. The first recognized word decides the effect.
                    if ("none".equals(tokens[i])) {
                        if ((AttributeUtils.hasAttribute(dest, -296, this.document))) {
                            this.attrModifier.setEmboss(dest, false);
                            this.attrModifier.setEngrave(dest, false);
                            this.attrModifier.setHollow(dest, false);
                        } else {
                            AttributeTextBuilder.setAttribute(dest, -296, 0);
                        }
                        break;
                    }
                    if ("emboss".equals(tokens[i])) {
                        AttributeTextBuilder.setAttribute(dest, -296, 244);
                        break;
                    }
                    if ("engrave".equals(tokens[i])) {
                        AttributeTextBuilder.setAttribute(dest, -296, 248);
                        break;
                    }
                    if ("outline".equals(tokens[i])) {
                        AttributeTextBuilder.setAttribute(dest, -296, 226);
                        break;
                    }
                }
            }
            display = (String) attrs.getAttribute("text-shadow");
            if (StyleParser.hasText(display)) {
                // 'auto' turns shadow on; any other value turns it off, again through the flag
                // when -296 exists.
                if ("auto".equals(display)) {
                    if ((AttributeUtils.hasAttribute(dest, -296, this.document))) {
                        this.attrModifier.setShadow(dest, true);
                    } else {
                        AttributeTextBuilder.setAttribute(dest, -296, 209);
                    }
                } else if ((AttributeUtils.hasAttribute(dest, -296, this.document))) {
                    this.attrModifier.setShadow(dest, false);
                } else {
                    AttributeTextBuilder.setAttribute(dest, -296, 16);
                }
            }
            display = (String) attrs.getAttribute("layout-grid-mode");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    if ("line".equals(tokens[i])) {
                        this.attrModifier.setCharSnapToGrid(dest, false);
                        break;
                    }
                    if ("both".equals(tokens[i])) {
                        this.attrModifier.setCharSnapToGrid(dest, true);
                        break;
                    }
                }
            }
            display = (String) attrs.getAttribute("font-emphasize");
            if (StyleParser.hasText(display)) {
                // Dot or accent emphasis gives 1; any other value 0.
                if ((display.startsWith("dot")) || (display.endsWith("dot"))) {
                    this.attrModifier.sethasEmphasisMark(dest, 1);
                } else if ("accent".equals(display)) {
                    this.attrModifier.sethasEmphasisMark(dest, 1);
                } else {
                    this.attrModifier.sethasEmphasisMark(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("font-weight");
            if (StyleParser.hasText(display)) {
                applyBold(display, dest);
                applyBoldComplex(display, dest);
            }
            display = (String) attrs.getAttribute("mso-ansi-font-weight");
            if (StyleParser.hasText(display)) {
                applyBold(display, dest);
            }
            display = (String) attrs.getAttribute("mso-bidi-font-weight");
            if (StyleParser.hasText(display)) {
                applyBoldComplex(display, dest);
            }
            display = (String) attrs.getAttribute("font-style");
            if (StyleParser.hasText(display)) {
                applyItalic(display, dest);
                applyItalicComplex(display, dest);
            }
            display = (String) attrs.getAttribute("mso-ansi-font-style");
            if (StyleParser.hasText(display)) {
                applyItalic(display, dest);
            }
            display = (String) attrs.getAttribute("mso-bidi-font-style");
            if (StyleParser.hasText(display)) {
                applyItalicComplex(display, dest);
            }
            display = (String) attrs.getAttribute("text-decoration");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    // 'none' clears underline and strike and stops. Otherwise underline gives type
                    // 2 and line-through strike 1.
                    if ("none".equals(tokens[i])) {
                        this.attrModifier.setUnderlineType(dest, 0);
                        this.attrModifier.setStrikeType(dest, 0);
                        break;
                    }
                    if ("underline".equals(tokens[i])) {
                        this.attrModifier.setUnderlineType(dest, 2);
                    } else if ("line-through".equals(tokens[i])) {
                        this.attrModifier.setStrikeType(dest, 1);
                    }
                }
            }
            display = (String) attrs.getAttribute("text-line-through");
            if (StyleParser.hasText(display)) {
                // Only 'double' gives double strike; any other value clears the strike.
                if ("double".equals(display)) {
                    this.attrModifier.setStrikeType(dest, 2);
                } else {
                    this.attrModifier.setStrikeType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("text-underline");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                // Each word matching PresetTables.underlineStyles sets that index as the type.
                // Other words set the underline colour, with 'windowtext' giving null.
                for (int i = 0; i < tokens.length; i++) {
                    boolean matched = false;
                    for (int j = 0; j < PresetTables.underlineStyles.length; j++) {
                        if (!PresetTables.underlineStyles[j].equals(tokens[i]))
                            continue;
                        this.attrModifier.setUnderlineType(dest, j);
                        matched = true;
                        break;
                    }
                    if (!matched) {
                        if ("windowtext".equals(tokens[i])) {
                            this.attrModifier.setUnderlineColor(dest, null);
                        } else {
                            com.android.a.a.g ulcolor = StyleParser.parseColor(tokens[i]);
                            if (ulcolor != null) {
                                this.attrModifier.setUnderlineColor(dest, ulcolor);
                            }
                        }
                    }
                }
            }
            display = (String) attrs.getAttribute("vertical-align");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    if ("super".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 1);
                        break;
                    }
                    if ("sub".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 2);
                        break;
                    }
                    if ("baseline".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 0);
                        break;
                    }
                }
            }
            // Runs (block false) also take background, shadow and a character border. A border
            // whose paired line type differs is stored again as a second border with that type.
            if (!block) {
                applyBackground(attrs, dest, true, highlight);
                boolean shadow = false;
                String border_shadow = (String) attrs.getAttribute("mso-border-shadow");
                if ((StyleParser.hasText(border_shadow)) && ("yes".equalsIgnoreCase(border_shadow))) {
                    shadow = true;
                    short[] borderSetting = this.attrModifier.getBorderSetting(dest);
                    borderSetting = this.attrModifier.setBorderHasShadow(borderSetting, shadow);
                    this.attrModifier.setBorderSetting(dest, borderSetting);
                }
                display = (String) attrs.getAttribute("mso-border-alt");
                short[] border;
                if (StyleParser.hasText(display)) {
                    border = parseBorderSpec(display, attrs, shadow, 0, false);
                    this.attrModifier.setCharBorder(dest, border);
                    int btyp = this.attrModifier.getBorderLineType(border);
                    int ntyp = FontSizeUtil.getPairedCode(btyp);
                    if (ntyp != btyp) {
                        border = (short[]) border.clone();
                        this.attrModifier.setBorderLineType(ntyp, border);
                        this.attrModifier.setCharBorderTwo(dest, border);
                    }
                } else {
                    display = (String) attrs.getAttribute("mso-border-top-alt");
                    if (StyleParser.hasText(display)) {
                        border = parseBorderSpec(display, attrs, shadow, 0, false);
                        this.attrModifier.setCharBorder(dest, border);
                    } else {
                        display = (String) attrs.getAttribute("border");
                        if (StyleParser.hasText(display)) {
                            border = parseBorderSpec(display, attrs, shadow, 0, false);
                            this.attrModifier.setCharBorder(dest, border);
                        }
                    }
                }
                if (!parent) {
                    // Text fit and combined lines apply only when parent is false. The fit width
                    // is multiplied by 20 (36 gives 720) and stored only when positive.
                    display = (String) attrs.getAttribute("mso-text-fit-id");
                    if (StyleParser.hasText(display)) {
                        int id = NumberParser2.parseInt(display, 0);
                        this.listLevel = id;
                        if (id != 0) {
                            display = (String) attrs.getAttribute("text-fit");
                            if (StyleParser.hasText(display)) {
                                int wordms = (int) (StyleParser.parseCssLength(display, 0.0F) * 20.0F);
                                if (wordms > 0) {
                                    this.hasPageSetup = true;
                                    this.attrModifier.setTextAdjustWidth(dest, (short) wordms);
                                }
                            }
                        }
                    }
                    display = (String) attrs.getAttribute("text-combine");
                    if ((StyleParser.hasText(display)) && ("lines".equalsIgnoreCase(display))) {
                        display = (String) attrs.getAttribute("mso-text-combine-id");
                        if (StyleParser.hasText(display)) {
                            int combineId = NumberParser2.parseInt(display, 0);
                            // Combined lines need 'text-combine: lines' and a non-zero id;
                            // brackets default to 0.
                            if (combineId != 0) {
                                this.attrModifier.setDoubleline(dest, 2);
                                this.attrModifier.setDoublelineID(dest, combineId);
                                display = (String) attrs.getAttribute("mso-text-combine-brackets");
                                if (StyleParser.hasText(display)) {
                                    this.attrModifier.setKuoHaoType(dest, CellUtil.getBorderShapeCode(display));
                                } else {
                                    this.attrModifier.setKuoHaoType(dest, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    protected void collectStyles(WStyleSheet styleSheet) {
        // Copies every named style into attrCache. A selector seen again is merged into the first
        // attribute set, which must therefore be mutable.
        Enumeration<?> names = styleSheet.getStyleNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Style style = styleSheet.getStyle(name);
            if (style == null)
                continue;
            if (this.attrCache.containsKey(name)) {
                MutableAttributeSet oldAttr = (MutableAttributeSet) this.attrCache.get(name);
                oldAttr.addAttributes(style);
                continue;
            }
            this.attrCache.put(name, style);
        }
    }

    /**
     * 按标签、类、ID及:link伪类查找匹配的样式规则，排序后按选择器缓存。
     */
    protected StyleRun[] getMatchingRules(String tagName, String className, String idName, boolean pseudoLink) {
        // The key joins tag, class, id and ':link'. For example, tag 'p' with class '.MsoNormal'
        // gives 'p.MsoNormal'.
        String selectorKey = tagName;
        if (className != null) {
            selectorKey = tagName + className;
        }
        if (idName != null) {
            selectorKey = selectorKey + idName;
        }
        if (pseudoLink) {
            selectorKey = selectorKey + ":link";
        }
        StyleRun[] result = this.entriesByName.get(selectorKey);
        // Only non-empty results are cached, so a selector without rules is searched again each
        // time and returns null.
        if (result != null)
            return result;
        this.matchedRules.clear();
        String classSel = className != null ? tagName + className : null;
        String idSel = idName != null ? tagName + idName : null;
        String linkSel = null;
        String linkClassSel = null;
        String linkIdSel = null;
        if (pseudoLink) {
            linkSel = tagName + ":link";
            if (className != null) {
                linkClassSel = tagName + className + ":link";
            }
            if (idName != null) {
                linkIdSel = tagName + idName + ":link";
            }
        }
        int count = this.styleNames.size();
        for (int i = 0; i < count; i++) {
            String sel = (String) this.styleNames.get(i);
            // A rule matches when its last word equals the tag, the class alone or with the tag,
            // the id alone or with the tag, or, for links, any of these with ':link'.
            if ((sel.equals(tagName)) || ((className != null) && ((sel.equals(className)) || (sel.equals(classSel)))) || ((idName != null) && ((sel.equals(idName)) || (sel.equals(idSel)))) || ((pseudoLink) && ((sel.equals(linkSel)) || ((className != null) && ((sel.equals(linkClassSel)) || (sel.equals(className + ":link")))) || ((idName != null) && ((sel.equals(linkIdSel)) || (sel.equals(idName + ":link")))))))
                this.matchedRules.addElement((StyleRun) this.entryList.get(i));
        }
        int size = this.matchedRules.size();
        if (size > 0) {
            result = (StyleRun[]) this.matchedRules.toArray(new StyleRun[size]);
            // The matches are sorted with the StyleRun ordering before being cached.
            Arrays.sort(result);
            this.entriesByName.put(selectorKey, result);
        }
        return result;
    }

    // Maps an mso-pattern keyword to its shading pattern index.
    public int parsePattern(String str) {
        // Prefix tests run in order, so 'gray-55' and 'gray-50' come before 'gray-5', which would
        // match them too; 'gray-5' gives 2. Unknown names give 0.
        int result = 0;
        if (str.startsWith("solid")) {
            result = 1;
        }
        else if (str.startsWith("gray-55")) {
            result = 14;
        }
        else if (str.startsWith("gray-50")) {
            result = 13;
        }
        else if (str.startsWith("gray-5")) {
            result = 2;
        }
        else if (str.startsWith("gray-10")) {
            result = 3;
        }
        else if (str.startsWith("gray-125")) {
            result = 4;
        }
        else if (str.startsWith("gray-15")) {
            result = 5;
        }
        else if (str.startsWith("gray-20")) {
            result = 6;
        }
        else if (str.startsWith("gray-25")) {
            result = 7;
        }
        else if (str.startsWith("gray-30")) {
            result = 8;
        }
        else if (str.startsWith("gray-35")) {
            result = 9;
        }
        else if (str.startsWith("gray-375")) {
            result = 10;
        }
        else if (str.startsWith("gray-40")) {
            result = 11;
        }
        else if (str.startsWith("gray-45")) {
            result = 12;
        }
        else if (str.startsWith("gray-60")) {
            result = 15;
        }
        else if (str.startsWith("gray-625")) {
            result = 16;
        }
        else if (str.startsWith("gray-65")) {
            result = 17;
        }
        else if (str.startsWith("gray-70")) {
            result = 18;
        }
        else if (str.startsWith("gray-75")) {
            result = 19;
        }
        else if (str.startsWith("gray-80")) {
            result = 20;
        }
        else if (str.startsWith("gray-85")) {
            result = 21;
        }
        else if (str.startsWith("gray-875")) {
            result = 22;
        }
        else if (str.startsWith("gray-90")) {
            result = 23;
        }
        else if (str.startsWith("gray-95")) {
            result = 24;
        }
        else if (str.startsWith("horz-stripe")) {
            result = 36;
        }
        else if (str.startsWith("vert-stripe")) {
            result = 35;
        }
        else if (str.startsWith("reverse-diag-stripe")) {
            result = 27;
        }
        else if (str.startsWith("diag-stripe")) {
            result = 28;
        }
        else if (str.startsWith("horz-cross")) {
            result = 57;
        }
        else if (str.startsWith("diag-cross")) {
            result = 53;
        }
        else if (str.startsWith("thin-horz-stripe")) {
            result = 32;
        }
        else if (str.startsWith("thin-vert-stripe")) {
            result = 31;
        }
        else if (str.startsWith("thin-reverse-diag-stripe")) {
            result = 25;
        }
        else if (str.startsWith("thin-diag-stripe")) {
            result = 26;
        }
        else if (str.startsWith("thin-horz-cross")) {
            result = 55;
        }
        else if (str.startsWith("thin-diag-cross")) {
            result = 53;
        }
        return result;
    }

    // Numbers the collected styles, links their based-on and follow styles and stores the style table.
    protected void applyStyleHierarchy() {
        // Internal numbers stay below maxNestingLevel, so this array can index every stored style.
        String[] namesByNumber = new String[maxNestingLevel];

        int[] ids = ignoredStyles.keys();
        for (int i : ids) {
            cacheIndex = (TextRecord) ignoredStyles.get(i);
            // Prefix the style name with a digit derived from the two flags.
            if (cacheIndex.flagE) {
                if (!cacheIndex.flagF) {
                    cacheIndex.text = Integer.toString(0) + cacheIndex.text;
                }
                else {
                    cacheIndex.text = Integer.toString(2) + cacheIndex.text;
                }
            }
            else {
                if (cacheIndex.flagF) {
                    cacheIndex.text = Integer.toString(3) + cacheIndex.text;
                }
                else {
                    cacheIndex.text = Integer.toString(1) + cacheIndex.text;
                }
            }
            namesByNumber[i] = cacheIndex.text;

            // A named parent is resolved now that every name is known. Only a number above 0 that
            // is not the style itself is written.
            if (StyleParser.hasText(cacheIndex.name)) {
                int changedIndex = indexOf2(cacheIndex.name);
                if (changedIndex > 0 && changedIndex != i) {
                    attrModifier.setBasedStyle(cacheIndex.buffer, changedIndex);
                }
            }
            else if (cacheIndex.name == null && i != 0) {
                attrModifier.setBasedStyle(cacheIndex.buffer, cacheIndex.flagE? 10 : 0);
            }
            // An unknown or missing next style makes the style follow itself.
            if (StyleParser.hasText(cacheIndex.label)) {
                int foundIndex = indexOf2(cacheIndex.label);
                if (foundIndex > -1) {
                    attrModifier.setFollowStyle(cacheIndex.buffer, foundIndex);
                }
                else {
                    attrModifier.setFollowStyle(cacheIndex.buffer, i);
                }
            }
            else {
                attrModifier.setFollowStyle(cacheIndex.buffer, i);
            }
            // Attributes go to row 50 at index i + 2 and names at index 0; remapEntries and
            // applyHeadingStyles read these rows afterwards.
            attributeStore.setValue(50, (i + 2), cacheIndex.buffer.getAttributes(document));
        }
        attributeStore.setValue(50, 0, namesByNumber);
    }

    // Applies text fill, outline, shadow, reflection and glow effects.
    public void applyTextEffects(AttributeSet attr, SimpleAttributeSet model) {
        String type_value = (String) attr.getAttribute("mso-style-textfill-type");
        // A gradient text fill goes through the textfill branch of applyGradientFill, and 'none'
        // stores fill type 0.
        if ("gradient".equals(type_value)) {
            applyGradientFill(attr, attrModifier, model, true);
        }
        else if ("none".equals(type_value)) {
            FillAttrKit.setStyleInt518(model, 0);
        }

        type_value = (String) attr.getAttribute("mso-style-textoutline-type");
        if ("gradient".equals(type_value) || "solid".equals(type_value)) {
            applyTextOutline(attr, attrModifier, model);
        }

        String color_value = (String) attr.getAttribute("mso-effects-shadow-color");
        if (StyleParser.hasText(color_value)) {
            applyTextShadow(attr, model);
        }

        // Reflections are read only for the alignments 'bottomleft' and 'bottom'.
        type_value = (String) attr.getAttribute("mso-effects-reflection-align");
        if ("bottomleft".equals(type_value) || "bottom".equals(type_value)) {
            applyTextReflection(attr, model);
        }

        color_value = (String) attr.getAttribute("mso-effects-glow-color");
        if (StyleParser.hasText(color_value)) {
            applyTextGlow(attr, model);
        }
    }

    // Applies background color and pattern shading to character or paragraph attributes.
    public void applyBackground(AttributeSet attr, SimpleAttributeSet model, boolean isChar, boolean isList) {
        boolean b0 = false;
        com.android.a.a.g bgColor = null;
        com.android.a.a.g fgColor = null;
        String value = (String) attr.getAttribute("background");
        // The 'background' shorthand is ignored for a highlighted run. 'transparent' still counts
        // as shading, with no colour.
        if (isChar && isList || !StyleParser.hasText(value)) {
            value = null;
        }
        else {
            if ("transparent".equalsIgnoreCase(value)) {
                value = null;
            }
            else {
                bgColor = StyleParser.parseColor(value);
            }
            b0 = true;
        }

        // background-color overrides, then mso-shading ('windowtext' gives a null colour).
        value = (String) attr.getAttribute("background-color");
        if (StyleParser.hasText(value)) {
            bgColor = StyleParser.parseColor(value);
            b0 = true;
        }

        value = (String) attr.getAttribute("mso-shading");
        if (StyleParser.hasText(value)) {
            if (!"windowtext".equalsIgnoreCase(value)) {
                bgColor = StyleParser.parseColor(value);
            }
            else {
                bgColor = null;
            }
            b0 = true;
        }

        int index = 0;
        value = (String) attr.getAttribute("mso-pattern");
        if (StyleParser.hasText(value)) {
            String[] atoms = StyleParser.splitWords(value);
            if (atoms.length > 0) {
                index = parsePattern(atoms[0]);
                // A pattern with a second word takes it as the foreground colour and forces
                // shading. A pattern word alone only sets the index when other shading is present.
                if (atoms.length > 1) {
                    fgColor = StyleParser.parseColor(atoms[1]);
                    // A pattern with its own color is applied even without a background.
                    b0 = true;
                }
            }
        }
        // Shading is written only when some shading property was seen, to the run or to the
        // paragraph.
        if (b0) {
            short[] foregroundShader = attrModifier.setShadingForeground(fgColor, null);
            short[] backgroundShader = attrModifier.setShadingBackground(bgColor, foregroundShader);
            short[] indexShader = attrModifier.setShadingIndex(index, backgroundShader);
            if (isChar) {
                attrModifier.setCharShading(model, indexShader);
            }
            else {
                attrModifier.setParaShading(model, indexShader);
            }
        }
    }

    // Maps a border style keyword to its line type.
    protected int parseBorderStyle(String str) {
        // Border style keywords map to line types 0 to 23; unknown keywords give 0, the same as
        // solid.
        int outline = 0;
        if ("solid".equals(str)) {
            outline = 0;
        }
        else if ("dotted".equals(str)) {
            outline = 1;
        }
        else if ("dash-small-gap".equals(str)) {
            outline = 2;
        }
        else if ("dashed".equals(str)) {
            outline = 3;
        }
        else if ("dot-dash".equals(str)) {
            outline = 4;
        }
        else if ("dot-dot-dash".equals(str)) {
            outline = 5;
        }
        else if ("double".equals(str)) {
            outline = 6;
        }
        else if ("triple".equals(str)) {
            outline = 7;
        }
        else if ("thin-thick-small-gap".equals(str)) {
            outline = 8;
        }
        else if ("thick-thin-small-gap".equals(str)) {
            outline = 9;
        }
        else if ("thin-thick-thin-small-gap".equals(str)) {
            outline = 10;
        }
        else if ("thin-thick-medium-gap".equals(str)) {
            outline = 11;
        }
        else if ("thick-thin-medium-gap".equals(str)) {
            outline = 12;
        }
        else if ("thin-thick-thin-medium-gap".equals(str)) {
            outline = 13;
        }
        else if ("thin-thick-large-gap".equals(str)) {
            outline = 14;
        }
        else if ("thick-thin-large-gap".equals(str)) {
            outline = 15;
        }
        else if ("thin-thick-thin-large-gap".equals(str)) {
            outline = 16;
        }
        else if ("wave".equals(str)) {
            outline = 17;
        }
        else if ("double-wave".equals(str)) {
            outline = 18;
        }
        else if ("dash-dot-stroked".equals(str)) {
            outline = 19;
        }
        else if ("three-d-emboss".equals(str)) {
            outline = 20;
        }
        else if ("three-d-engrave".equals(str)) {
            outline = 21;
        }
        else if ("outset".equals(str)) {
            outline = 22;
        }
        else if ("inset".equals(str)) {
            outline = 23;
        }
        return outline;
    }

    // Sets document defaults: punctuation, grid, table and view settings.
    protected void applyDefaultDocSettings() {
        // All settings go onto baseStyle2.
        attrModifier.setAdjustEnglishPunctuationSpace(baseStyle2, false);
        attrModifier.setOnlyCompressPunctuationSpace(baseStyle2, false);

        attrModifier.setGridHorizontalSpace(baseStyle2, 9F);
        attrModifier.setGridVerticalSpace(baseStyle2, 9F);
        attrModifier.setShowGridType(baseStyle2, 0);
        attrModifier.setGridVerticalSpan(baseStyle2, 1);
        attrModifier.setGridHorizontalSpan(baseStyle2, 1);
        attrModifier.setGridVerticalStart(baseStyle2, 99.2F);
        attrModifier.setGridHorizontalStart(baseStyle2, 85.05F);
        attrModifier.setDocFullAngleHalfAngle(baseStyle2, false);

        attrModifier.setDocNotChangeTableRowHeightToGrid(baseStyle2, false) ;
        attrModifier.setAddNoSpaceForShift(baseStyle2, false) ;
        attrModifier.setDocSnapToTableRow(baseStyle2, false);
        attrModifier.setDocNotAllowTableCrossPage(baseStyle2, true);
        attrModifier.setDocAddUnderlineForEndSpace(baseStyle2, false);

        // Files named *.doc get view type 0, all others view type 2.
        int viewType = (StyleParser.hasText(baseName) && baseName.toLowerCase().endsWith(".doc") ? 0 : 2);
        ZoomData2 zoomData = new ZoomData2();
        zoomData.setLevel(viewType);
        attrModifier.setPageViewZoom(baseStyle2, zoomData);
        attrModifier.setDocViewType(baseStyle2, viewType);
    }

    // Maps an MSO class or HTML tag name to a built-in style index; 4094 when unknown.
    protected int parseStyleId(String name) {
        // Examples: 'MsoHeading7' gives 7 and 'h1' 1. Any unknown name gives 4094, which
        // applyStyle neither remembers nor writes into -271.
        if ("MsoNormal".equalsIgnoreCase(name)) {
            return 0;
        }
        else if ("h1".equalsIgnoreCase(name)) {
            return 1;
        }
        else if ("h2".equalsIgnoreCase(name)) {
            return 2;
        }
        else if ("h3".equalsIgnoreCase(name)) {
            return 3;
        }
        else if ("h4".equalsIgnoreCase(name)) {
            return 4;
        }
        else if ("h5".equalsIgnoreCase(name)) {
            return 5;
        }
        else if ("h6".equalsIgnoreCase(name)) {
            return 6;
        }
        else if ("MsoHeading7".equalsIgnoreCase(name)) {
            return 7;
        }
        else if ("MsoHeading8".equalsIgnoreCase(name)) {
            return 8;
        }
        else if ("MsoHeading9".equalsIgnoreCase(name)) {
            return 9;
        }
        else if ("MsoIndex1".equalsIgnoreCase(name)) {
            return 10;
        }
        else if ("MsoIndex2".equalsIgnoreCase(name)) {
            return 11;
        }
        else if ("MsoIndex3".equalsIgnoreCase(name)) {
            return 12;
        }
        else if ("MsoIndex4".equalsIgnoreCase(name)) {
            return 13;
        }
        else if ("MsoIndex5".equalsIgnoreCase(name)) {
            return 14;
        }
        else if ("MsoIndex6".equalsIgnoreCase(name)) {
            return 15;
        }
        else if ("MsoIndex7".equalsIgnoreCase(name)) {
            return 16;
        }
        else if ("MsoIndex8".equalsIgnoreCase(name)) {
            return 17;
        }
        else if ("MsoIndex9".equalsIgnoreCase(name)) {
            return 18;
        }
        else if ("MsoToc1".equalsIgnoreCase(name)) {
            return 19;
        }
        else if ("MsoToc2".equalsIgnoreCase(name)) {
            return 20;
        }
        else if ("MsoToc3".equalsIgnoreCase(name)) {
            return 21;
        }
        else if ("MsoToc4".equalsIgnoreCase(name)) {
            return 22;
        }
        else if ("MsoToc5".equalsIgnoreCase(name)) {
            return 23;
        }
        else if ("MsoToc6".equalsIgnoreCase(name)) {
            return 24;
        }
        else if ("MsoToc7".equalsIgnoreCase(name)) {
            return 25;
        }
        else if ("MsoToc8".equalsIgnoreCase(name)) {
            return 26;
        }
        else if ("MsoToc9".equalsIgnoreCase(name)) {
            return 27;
        }
        else if ("MsoNormalIndent".equalsIgnoreCase(name)) {
            return 28;
        }
        else if ("MsoFootnoteText".equalsIgnoreCase(name)) {
            return 29;
        }
        else if ("MsoCommentText".equalsIgnoreCase(name)) {
            return 30;
        }
        else if ("MsoHeader".equalsIgnoreCase(name)) {
            return 31;
        }
        else if ("MsoFooter".equalsIgnoreCase(name)) {
            return 32;
        }
        else if ("MsoIndexHeading".equalsIgnoreCase(name)) {
            return 33;
        }
        else if ("MsoCaption".equalsIgnoreCase(name)) {
            return 34;
        }
        else if ("MsoTof".equalsIgnoreCase(name)) {
            return 35;
        }
        else if ("MsoEnvelopeAddress".equalsIgnoreCase(name)) {
            return 36;
        }
        else if ("MsoEnvelopeReturn".equalsIgnoreCase(name)) {
            return 37;
        }
        else if ("MsoFootnoteReference".equalsIgnoreCase(name)) {
            return 38;
        }
        else if ("MsoCommentReference".equalsIgnoreCase(name)) {
            return 39;
        }
        else if ("MsoLineNumber".equalsIgnoreCase(name)) {
            return 40;
        }
        else if ("MsoPageNumber".equalsIgnoreCase(name)) {
            return 41;
        }
        else if ("MsoEndnoteReference".equalsIgnoreCase(name)) {
            return 42;
        }
        else if ("MsoEndnoteText".equalsIgnoreCase(name)) {
            return 43;
        }
        else if ("MsoToa".equalsIgnoreCase(name)) {
            return 44;
        }
        else if ("MsoMacroText".equalsIgnoreCase(name)) {
            return 45;
        }
        else if ("MsoToaHeading".equalsIgnoreCase(name)) {
            return 46;
        }
        else if ("MsoList".equalsIgnoreCase(name)) {
            return 47;
        }
        else if ("MsoListBullet".equalsIgnoreCase(name)) {
            return 48;
        }
        else if ("MsoListNumber".equalsIgnoreCase(name)) {
            return 49;
        }
        else if ("MsoList2".equalsIgnoreCase(name)) {
            return 50;
        }
        else if ("MsoList3".equalsIgnoreCase(name)) {
            return 51;
        }
        else if ("MsoList4".equalsIgnoreCase(name)) {
            return 52;
        }
        else if ("MsoList5".equalsIgnoreCase(name)) {
            return 53;
        }
        else if ("MsoListBullet2".equalsIgnoreCase(name)) {
            return 54;
        }
        else if ("MsoListBullet3".equalsIgnoreCase(name)) {
            return 55;
        }
        else if ("MsoListBullet4".equalsIgnoreCase(name)) {
            return 56;
        }
        else if ("MsoListBullet5".equalsIgnoreCase(name)) {
            return 57;
        }
        else if ("MsoListNumber2".equalsIgnoreCase(name)) {
            return 58;
        }
        else if ("MsoListNumber3".equalsIgnoreCase(name)) {
            return 59;
        }
        else if ("MsoListNumber4".equalsIgnoreCase(name)) {
            return 60;
        }
        else if ("MsoListNumber5".equalsIgnoreCase(name)) {
            return 61;
        }
        else if ("MsoTitle".equalsIgnoreCase(name)) {
            return 62;
        }
        else if ("MsoClosing".equalsIgnoreCase(name)) {
            return 63;
        }
        else if ("MsoSignature".equalsIgnoreCase(name)) {
            return 64;
        }
        else if ("MsoBodyText".equalsIgnoreCase(name)) {
            return 66;
        }
        else if ("MsoBodyTextIndent".equalsIgnoreCase(name)) {
            return 67;
        }
        else if ("MsoListContinue".equalsIgnoreCase(name)) {
            return 68;
        }
        else if ("MsoListContinue2".equalsIgnoreCase(name)) {
            return 69;
        }
        else if ("MsoListContinue3".equalsIgnoreCase(name)) {
            return 70;
        }
        else if ("MsoListContinue4".equalsIgnoreCase(name)) {
            return 71;
        }
        else if ("MsoListContinue5".equalsIgnoreCase(name)) {
            return 72;
        }
        else if ("MsoMessageHeader".equalsIgnoreCase(name)) {
            return 73;
        }
        else if ("MsoSubtitle".equalsIgnoreCase(name)) {
            return 74;
        }
        else if ("MsoSalutation".equalsIgnoreCase(name)) {
            return 75;
        }
        else if ("MsoDate".equalsIgnoreCase(name)) {
            return 76;
        }
        else if ("MsoBodyTextFirstIndent".equalsIgnoreCase(name)) {
            return 77;
        }
        else if ("MsoBodyTextFirstIndent2".equalsIgnoreCase(name)) {
            return 78;
        }
        else if ("MsoNoteHeading".equalsIgnoreCase(name)) {
            return 79;
        }
        else if ("MsoBodyText2".equalsIgnoreCase(name)) {
            return 80;
        }
        else if ("MsoBodyText3".equalsIgnoreCase(name)) {
            return 81;
        }
        else if ("MsoBodyTextIndent2".equalsIgnoreCase(name)) {
            return 82;
        }
        else if ("MsoBodyTextIndent3".equalsIgnoreCase(name)) {
            return 83;
        }
        else if ("MsoBlockText".equalsIgnoreCase(name)) {
            return 84;
        }
        else if ("MsoHyperlink".equalsIgnoreCase(name)) {
            return 85;
        }
        else if ("MsoHyperlinkFollowed".equalsIgnoreCase(name)) {
            return 86;
        }
        else if ("strong".equalsIgnoreCase(name)) {
            return 87;
        }
        else if ("em".equalsIgnoreCase(name)) {
            return 88;
        }
        else if ("MsoDocumentMap".equalsIgnoreCase(name)) {
            return 89;
        }
        else if ("MsoPlainText".equalsIgnoreCase(name)) {
            return 90;
        }
        else if ("MsoAutoSig".equalsIgnoreCase(name)) {
            return 91;
        }
        else if ("p".equalsIgnoreCase(name)) {
            return 94;
        }
        else if ("acronym".equalsIgnoreCase(name)) {
            return 95;
        }
        else if ("address".equalsIgnoreCase(name)) {
            return 96;
        }
        else if ("cite".equalsIgnoreCase(name)) {
            return 97;
        }
        else if ("code".equalsIgnoreCase(name)) {
            return 98;
        }
        else if ("dfn".equalsIgnoreCase(name)) {
            return 99;
        }
        else if ("kbd".equalsIgnoreCase(name)) {
            return 100;
        }
        else if ("pre".equalsIgnoreCase(name)) {
            return 101;
        }
        else if ("samp".equalsIgnoreCase(name)) {
            return 102;
        }
        else if ("tt".equalsIgnoreCase(name)) {
            return 103;
        }
        else if ("var".equalsIgnoreCase(name)) {
            return 104;
        }
        else if ("MsoCommentSubject".equalsIgnoreCase(name)) {
            return 106;
        }
        else if ("MsoAcetate".equalsIgnoreCase(name)) {
            return 153;
        }
        else {
            return 4094;
        }
    }

    protected PageSetup getSection() {
        // Frame setup left by the last paragraph conversion, or null.
        return docModel;
    }

    protected SimpleAttributeSet getStyle(String str) {
        // Section attributes built at the end of processRules, keyed as 'section1' or
        // 'wordsection1'.
        return modelByName.get(str);
    }
    protected boolean processing;

    protected void release() {
        // Clears and drops every table and reference. The instance cannot be used afterwards,
        // since most methods would meet null fields.
        fontIndexes = null;
        cacheIndex = null;

        if (ignoredStyles != null) {
            ignoredStyles.clear();
            ignoredStyles = null;
        }

        if (colorIndexes != null) {
            colorIndexes.clear();
            colorIndexes = null;
        }

        if (indentValues != null) {
            indentValues.clear();
            indentValues = null;
        }

        if (indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }

        if (numberBuffer != null) {
            numberBuffer.clear();
            numberBuffer = null;
        }

        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }

        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }

        if (fontByName != null) {
            fontByName.clear();
            fontByName = null;
        }

        if (cjkFontCache != null) {
            cjkFontCache.clear();
            cjkFontCache = null;
        }

        defaultStyle = null;

        if (currentEntry != null) {
            currentEntry.release();
            currentEntry = null;
        }

        if (entriesByName != null) {
            entriesByName.clear();
            entriesByName = null;
        }

        if (styleNames != null) {
            styleNames.clear();
            styleNames = null;
        }

        if (entryList != null) {
            entryList.clear();
            entryList = null;
        }

        if (matchedRules != null) {
            matchedRules.clear();
            matchedRules = null;
        }

        if (modelByName != null) {
            modelByName.clear();
            modelByName = null;
        }
        baseStyle = null;
        baseStyle2 = null;

        attrModifier = null;
        document = null;
        if (appliedStyles != null) {
            appliedStyles.clear();
            appliedStyles = null;
        }

        attributeStore = null;
        if (headerFooters != null) {
            headerFooters.clear();
            headerFooters = null;
        }

        if (charSpacingMap != null) {
            charSpacingMap.clear();
            charSpacingMap = null;
        }

        if (pendingEntries != null) {
            pendingEntries.clear();
            pendingEntries = null;
        }

        baseDir = null;
        baseName = null;
        docModel = null;

        dirtyFlags = null;
    }

    protected int indexOf2(String s) {
        // Internal number registered for a style name, or -1 when unknown.
        return colorIndexes.get(s) != null ? colorIndexes.get(s) : -1;
    }

    /**
     *   重构段落编号匹配.
     */

    protected void remapEntries() {
        try {
            // Each queued entry is four ints: the row 50 slot (internal number + 2, as applyStyle
            // passes it), the list number, the 1-based level and the lfo number. The slots are
            // read back, so applyStyleHierarchy must have stored the styles first.
            if (pendingEntries == null || pendingEntries.size() == 0 || charSpacingMap == null) {
                return;
            }
            int count = pendingEntries.size();
            for (int i = 0; i < count; i += 4) {
                int index = pendingEntries.at(i);
                int count2 = pendingEntries.at(i + 1);
                int count3 = pendingEntries.at(i + 2);
                int originIndex = pendingEntries.at(i + 3);
                short[] attr = (short[]) attributeStore.getObject(50, index);
                if (attr != null) {
                    Hashtable<Integer, Integer> t = charSpacingMap.get(count2);
                    if (t != null) {
                        // The override found for the lfo is used, else the base list. The level is
                        // stored 0-based, so level 2 writes 1 into -54.
                        if (t.get(originIndex) != null) {
                            int target = t.get(originIndex);
                            attr = AttributeTextBuilder.setIntValue(attr, -10, target);
                            count3 -= 1;
                            attr = AttributeTextBuilder.setIntValue(attr, -54, count3);
                            bulletApplied = true;
                            markStyleApplied(target, true);
                        } else if (t.get(0) != null){
                            int target = t.get(0);
                            attr = AttributeTextBuilder.setIntValue(attr, -10, target);
                            count3 -= 1;
                            attr = AttributeTextBuilder.setIntValue(attr, -54, count3);
                            bulletApplied = true;
                            markStyleApplied(target, false);
                        }
                        // The style is rewritten whenever the list number is known, even when
                        // neither list entry matched.
                        attributeStore.setObject(50, index, attr);
                    }
                }
            }
        } catch (Exception e){
            ShapeUtil.logException(e);
        }
    }

    protected StyleRun findEntry(String str) {
        // First single-word rule whose last word equals str, or null.
        int index = styleNames.size();
        for (int i = 0; i < index; ++i) {
            if (str.equals(styleNames.get(i))) {
                StyleRun runStyle = entryList.get(i);
                if (runStyle.offset == 1) {
                    return runStyle;
                }
            }
        }
        return null;
    }

    /**
     *  MsoStyle 转换文档时，列表属性部分的特殊处理
     */

    protected void syncListAttributes() {

        try {
            // 针对被MsoStyle添加过的应用属性部分
            int index = attributeStore.rowLength(52);
            for (int i = 0; i < index; ++i) {
                RangeStyle runStyle;
                Object obj = attributeStore.getObject(52, i);

                if (obj instanceof RangeStyle) {
                    runStyle = (RangeStyle) obj;
                } else {
                    runStyle = new RangeStyle();
                    runStyle.setStart(i);
                    runStyle.setPlaceholder(true);
                    attributeStore.setObject(52, i, runStyle);
                    TextStyle textStyle = new TextStyle();
                    textStyle.setChars(new char[]{'\0'});
                    textStyle.setDataBytes(new byte[9]);
                    attributeStore.setObject(53, i, textStyle);
                }

                int type = runStyle.getStart();
                // 内置列表之外且未被引用的列表被移除
                if ((type < 268435324 || type > 268435331 && type != 268435336 && type != 268435337)
                        && appliedStyles != null && !appliedStyles.contains(i)) {
                    attributeStore.setObject(52, i, null);
                    for (int j = 0; j < 9; ++j) {
                        attributeStore.setObject(53 + j, i, null);
                    }
                } else {
                    // Kept lists get every missing level. A linked list's level is cloned;
                    // otherwise level 1 starts empty and each higher level clones the one below.
                    runStyle.setPlaceholder(false);
                    for (int j = 0; j < 9; ++j) {
                        TextStyle textStyle;
                        Object obj2 = attributeStore.getObject(53 + j, i);
                        if (!(obj2 instanceof TextStyle)) {
                            if (runStyle.getIndex() != -1) { // choice: the parent list is the linked list (ListHandler reads levels 53+j at getLinkIndex too)
                                textStyle = (TextStyle) ((TextStyle) attributeStore.getObject(53 + j, runStyle.getIndex())).clone();
                                if (textStyle == null) {
                                    textStyle = new TextStyle();
                                    textStyle.setChars(new char[]{'\0'});
                                    textStyle.setDataBytes(new byte[9]);
                                    attributeStore.setObject(53 + j, runStyle.getIndex(), textStyle);
                                }
                            } else {
                                if (j == 0) {
                                    textStyle = new TextStyle();
                                    textStyle.setChars(new char[]{'\0'});
                                    textStyle.setDataBytes(new byte[9]);
                                } else {
                                    TextStyle ts = (TextStyle) attributeStore.getObject(53 + j - 1, i);
                                    if (ts == null) {
                                        textStyle = new TextStyle();
                                        textStyle.setChars(new char[]{'\0'});
                                        textStyle.setDataBytes(new byte[9]);
                                    } else {
                                        textStyle = (TextStyle) ts.clone();
                                    }
                                }
                            }
                            attributeStore.setObject(53 + j, i, textStyle);
                        } else {
                            textStyle = (TextStyle) obj2;
                        }

                        if (textStyle == null) {
                            textStyle = new TextStyle();
                            textStyle.setChars(new char[]{'\0'});
                            textStyle.setDataBytes(new byte[9]);
                            attributeStore.setObject(53 + j, i, textStyle);
                        } else {
                            // Levels without data bytes or characters take them from the same
                            // level of the linked list, or empty ones.
                            if (textStyle.getDataBytes() == null && runStyle.getIndex() != -1) {
                                byte[] data = ((TextStyle) attributeStore.getObject(53 + j, runStyle.getIndex())).getDataBytes();
                                if (data == null) {
                                    data = new byte[9];
                                }
                                textStyle.setDataBytes(data);
                            }
                            if (!textStyle.hasChars() && runStyle.getIndex() != -1) {
                                char[] data = ((TextStyle) attributeStore.getObject(53 + j, runStyle.getIndex())).getChars();
                                if (data == null) {
                                    data = new char[0];
                                }
                                textStyle.setChars(data);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

        // 刷新列表编号
        if (bulletApplied) {
            try {
                TableHelper.setSuppressFlag(true);
                BNUtility.adjustList(document, dirtyFlags, 2);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }
}
