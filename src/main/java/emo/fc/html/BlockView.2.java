package emo.fc.html;

import com.javax.swing.text.AttributeSet;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.format.NumberParser2;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.ObjectReader;
import emo.fc.convert.ShapeUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.TitleSlide;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

/**
 * Reads parsed HTML slide markup into a presentation model. It builds master, title, notes and
 * handout layouts, stores text elements in the doors records, and maps CSS character styles onto
 * attribute sets.
 */
public class BlockView {

	private Node currentNode;
	private AttributeSet cssStyle;
	private ShapeReader elementProcessor;
	private long lastOffset;
	private long pendingOffset;
	private String currentText;
	private int pageCount;
	private int currentSlideIndex;
	private ShapeGroup2 currentLayout;
	private HashMap<String, Integer> colorIndexMap;
	private HashMap<String, Integer> fontIndexMap;
	private int nestLevel;
	private boolean inList;
	private String[] dateFormatsZhCn;
	private String[] classNames;
	private String[] dateFormatsEnUs;
	private String[] dateFormatsJa;
	private int fieldCodeValue;
	private short fieldLanguageId;
	private short baseFormatId;
	private String currentText2;
	private int anchorPos;
	private IntArrayList formatRecord;
	private boolean isInField;
	private SimpleAttributeSet charAttributes;
	private AttributeStyleManager attrManager;
	private WPDocument document;
	private long baseOffset;
	private long charCountMain;
	private boolean hasOffset;
	private TextObject textObject;
	private int elementCount;
	private int composeCount;
	private int baseIndex;
	private int baseFontSize;
	private int composeIndex;
	private boolean adjustOffset;
	private boolean fileMode;
	private int lengthValue;
	private int endPosition;
	private boolean inTable;
	private long bodyPos;
	private long headerPos;
	protected WStyleSheet styleSheet2;
	private int baseFontSize2;
	private String imageName;
	private Element pendingElement;
	private int baseFontSize3;
	private int colCount;
	private int depth;
	protected PresentationModel slideModel;
	protected DoorsRecord bodyStore;
	protected DoorsRecord doc;
	public WPDocument bodyDocument;
	public int anchorRow;
	public int currentIndex;
	public int bodyStart;
	protected char[] lineSeparators;
	public int pageCount2;
	protected int colorScheme;
	public boolean parsingText;
	public boolean parsingShape;
	protected Vector<String> names;
	protected short flags;
	public Vector<ShapeGroup> pendingObjects;
	protected DocumentLoader context;
	private String docPath;
	private String basePath;

	/****************************** styles ******************************/

	private void applyDateFormat(short fid, int value) {
		// Values 0, 14, 15 and 16 re-enter as 2, 4, 1 and 3, with the language id taken from
		// formatRecord.at(2). None of the new values matches these branches, so the recursion ends
		// after one step. Value 0 also stores fid in baseFormatId or flags, depending on the
		// layout zoom.
		if (value == 0) {
			if (currentLayout.getZoom() == 0) {
				baseFormatId = fid;
			} else if (currentLayout.getZoom() == 3) {
				flags = fid;
			}
			applyDateFormat(formatRecord.at(2), 2);
			return;
		} else if (value == 14) {
			applyDateFormat(formatRecord.at(2), 4);
			return;
		} else if (value == 15) {
			applyDateFormat(formatRecord.at(2), 1);
			return;
		} else if (value == 16) {
			applyDateFormat(formatRecord.at(2), 3);
			return;
		}
		// A language id of 0 falls back to 1033. Ids other than the four cases below insert
		// nothing.
		if (fid == 0) {
			fid = 1033;
		}

		boolean time = true;
		String pattern = null;
		// Value must be 1 or more here. Index is value - 1, and no branch below guards against a
		// negative index, so 0 has to stay handled above.
		int index = value - 1;
		switch (fid) {
		case 2052:
			// Index 2 is skipped for this language and later indices shift down. Value 5 gives
			// index 4, then 3, which selects "yyyy/M/d". Anything past 11 clamps to the last
			// pattern.
			if (index > 2) {
				index--;
			}
			if (index > 11) {
				index = 11;
			}
			if (dateFormatsZhCn == null) {
				dateFormatsZhCn = new String[] { "yyyy-M-d", "yyyy年M月d日", "yyyy年M月d日aaaa", "yyyy/M/d", "yyyy年M月",
						"yy.M.d", "yyyy年M月d日H时mm分", "yyyy年M月d日aaaah时mm分s秒", "HH:mm", "HH:mm:ss", "上午/下午h时m分",
						"上午/下午h时mm分ss秒" };
			}
			// Indices 8 to 11 are the time-only patterns, so the flag passed to
			// insertDateTimeField is false for them.
			if (index > 7) {
				time = false;
			}
			pattern = dateFormatsZhCn[index];
			break;

		case 1028:

			// Index 4 reuses pattern 2, and indices above 6 shift down by four. Value 8 gives
			// index 7, then 3, which selects "[DBNum1]yyyy年M月d日". Indices 5 and 6 are left alone
			// and pick the plain time patterns.
			if (index == 4) {
				index = 2;
			} else if (index > 6) {
				index -= 4;
			}

			if (index > 8) {
				index = 8;
			}

			if (classNames == null) {
				classNames = new String[] { "yyyy/M/d", "yyyy年M月d日", "yyyy年M月d日aaaa", "[DBNum1]yyyy年M月d日",
						"[DBNum1]yyyy年M月d日aaaa", "HH:mm", "HH:mm:ss", "\"HH:mm 上午/下午\"", "\"HH:mm:ss 上午/下午\"" };
			}

			if (index > 4) {
				time = false;
			}

			pattern = classNames[index];
			break;
		case 1033:
			if (index > 12) {
				index = 12;
			}

			if (dateFormatsEnUs == null) {
				dateFormatsEnUs = new String[] { "M/d/yyyy", "\"dddd, MMMM dd, yyyy\"", "\"d MMMM yyyy\"",
						"\"MMMM d, yyyy\"", "d-MMMM-yy", "\"MMMM yy\"", "MMMM-yy", "\"M/d/yyyy h:dd AM/PM\"",
						"\"M/d/yyyy h:dd:ss AM/PM\"", "HH:mm", "HH:mm:ss", "\"h:mm AM/PM\"", "\"h:mm:ss AM/PM\"" };
			}

			if (index > 8) {
				time = false;
			}

			pattern = dateFormatsEnUs[index];
			break;

		case 1041:
			if (dateFormatsJa == null) {
				dateFormatsJa = new String[] { "\"[$-411]yyyy/m/d\"", "\"[$-411]yyyy年m月d日(aaa)\"",
						"\"[$-411]ggge年m月d日\"", "\"[$-411]yyyy年m月d日\"", "\"[$-411]yyyy/m/d\"", "\"[$-411]ggge年m月\"",
						"\"[$-411]gggE年O月A日\"", "\"[$-411]yy/m/d h時m分\"", "\"[$-411]yy/m/d h時m分s秒\"", "\"HH:mm\"",
						"\"HH:mm:ss\"", "\"[$-411]h時m分\"", "\"[$-411]h時m分s秒\"" };
			}

			if (index > 12) {
				index = 12;
			}
			if (index > 7) {
				time = false;
			}

			pattern = dateFormatsJa[index];
			break;
		default:
			return;
		}
		insertDateTimeField(pattern, time);
	}

	private void applyFontStyle(boolean bold, boolean italic, boolean underline) {
		if (charAttributes == null) {
			charAttributes = new SimpleAttributeSet();
		}

		if (endPosition > 0) {
		}

		if (bold) {
			attrManager.setBold(charAttributes, true);
		}

		if (italic) {
			attrManager.setItalic(charAttributes, true);
		}

		if (underline) {
			attrManager.setUnderlineType(charAttributes, 2);
		}
	}

	private void appendText(char[] chars) {
		// Shift characters into the symbol font range
		if (charAttributes != null && isInField) {
			int len = chars.length;
			for (int i = 0; i < len; i++) {
				char ch = chars[i];
				if (ch >= ' ' && ch <= '\u00FF') {
					// The caller's array is edited in place, so 'A' (0x41) becomes 0xF041.
					// isInField is set by applyCssFontStyle when mso-char-type is present.
					chars[i] += 0xF000;
				}
			}
		}
		if (fileMode && inTable) {
			// On the first element inside a table in file mode, with no format record, output
			// switches back to the main store and its offsets are reset before writing.
			if (elementCount == 1 && anchorPos == bodyStart && (formatRecord == null || formatRecord.size() == 0)) {
				hasOffset = false;
				anchorRow = currentIndex;
				baseOffset = 0;
				headerPos = 0;
				textObject.setEditorType(14);
			}
		}

		// hasOffset picks the whole target. True means bodyDocument, bodyStore and charCountMain;
		// false means document, doc and baseOffset.
		if (hasOffset) {
			charCountMain += chars.length;
		} else {
			baseOffset += chars.length;
		}

		if (charAttributes == null) {
			charAttributes = new SimpleAttributeSet();
		}

		Paragraph para = WpTextUtils.createTextElement(hasOffset ? bodyDocument : document, charAttributes, chars);

		DoorsRecord record = hasOffset ? bodyStore : doc;
		int row = hasOffset ? (adjustOffset ? pageCount2 : bodyStart) : currentIndex;
		record.setObject(row, elementCount, para);

		elementCount++;
		// chars must not be empty, because the last character is read without a length check. A
		// trailing '\r' or '\n' closes the paragraph at the position matching the store just
		// written.
		if (chars[chars.length - 1] == '\r' || chars[chars.length - 1] == '\n') {
			flushParagraph(hasOffset ? bodyPos : headerPos);
		}
	}

	private boolean applyCssFontStyle(SimpleAttributeSet attrs, boolean isSimple) {
		// Font size
		Object obj;
		if (baseFontSize2 != -1) {
			// -1 means no base size. 0 is raised to 1 so a zero size is never written.
			if (baseFontSize2 == 0) {
				baseFontSize2 = 1;
			}
			attrManager.setFontSize(attrs, baseFontSize2);
			attrManager.setFontSizeComplexText(attrs, baseFontSize2);
		}

		// Reset on every call, and only mso-char-type sets it again. While it is set, the general
		// family goes to setReplaceFontName instead of the Latin name.
		isInField = false;

		obj = cssStyle.getAttribute("font-weight");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("bold")) {
				attrManager.setBold(attrs, true);
			} else if (obj.equals("normal")) {
				attrManager.setBold(attrs, false);
			}
		}
		obj = cssStyle.getAttribute("font-style");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("italic")) {
				attrManager.setItalic(attrs, true);
			} else if (obj.equals("normal")) {
				attrManager.setItalic(attrs, false);
			}
		}
		obj = cssStyle.getAttribute("text-decoration");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("underline")) {
				attrManager.setUnderlineType(attrs, 2);
			} else if (obj.equals("none")) {
				attrManager.setUnderlineType(attrs, 0);
			}
		}
		String family = (String) cssStyle.getAttribute("font-family");
		boolean hasFamily = StyleParser.hasText(family);
		boolean isCJK = false;
		if (hasFamily) {
			isCJK = FontFileParseKit.isCJKFont(family);
		}
		obj = cssStyle.getAttribute("mso-fareast-font-family");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setAsiaName(attrs, (String) obj);
		} else {
			if (StyleParser.hasText(family) && isCJK) {
				attrManager.setAsiaName(attrs, family);
			}
		}
		obj = cssStyle.getAttribute("mso-hansi-font-family");
		if (StyleParser.hasText((String) obj)) {
			if (DocConvertUtil.isNotEmpty((String) obj)) {
				attrManager.setComplexTextName(attrs, (String) obj);
			}
		}
		obj = cssStyle.getAttribute("mso-fareast-hint");
		if ("yes".equals((String) obj)) {
			attrManager.setText_22font_flag(attrs, 1);
		}
		obj = cssStyle.getAttribute("mso-char-type");
		if (StyleParser.hasText((String) obj)) {
			isInField = true;
			if (family != null) {
				attrManager.setReplaceFontName(attrs, family);
			}
		}

		obj = cssStyle.getAttribute("mso-ascii-font-family");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setLatinName(attrs, (String) obj);
		}
		// Fall back to the general font family for Latin text
		else {
			if (StyleParser.hasText(family) && !isCJK) {
				if (!isInField) {
					attrManager.setLatinName(attrs, family);
				}
			}
		}

		obj = cssStyle.getAttribute("letter-spacing");
		if (StyleParser.hasText((String) obj)) {
			float ipt = StyleParser.parseCssFloat((String) obj);
			attrManager.setCharSpace(attrs, ipt);
			// Zero spacing falls into type 2, the same as negative values.
			if (ipt > 0) {
				attrManager.setCharSpaceType(attrs, 1);
			} else {
				attrManager.setCharSpaceType(attrs, 2);
			}
		}
		obj = cssStyle.getAttribute("font-variant");
		if (StyleParser.hasText((String) obj)) {
			if (obj.equals("small-caps")) {
				attrManager.setCapsType(attrs, 1);
			} else {
				// small-caps (1) and uppercase (2) share one caps setting. A non-matching value
				// clears it only if the other property has not set its own type.
				if (attrManager.getCapsType(attrs) != 2) {
					attrManager.setCapsType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("text-transform");
		if (StyleParser.hasText((String) obj)) {
			if ("uppercase".equals((String) obj)) {
				attrManager.setCapsType(attrs, 2);
			} else {
				if (attrManager.getCapsType(attrs) != 1) {
					attrManager.setCapsType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("mso-color-index");
		// mso-color-index takes precedence, and color is read only when no index is given. An
		// unparsable index yields 0.
		if (StyleParser.hasText((String) obj)) {
			attrManager.setFontColorScheme(attrs, NumberParser2.parseIntOrDefault((String) obj, 0));
		} else {
			obj = cssStyle.getAttribute("color");
			if (StyleParser.hasText((String) obj)) {
				attrManager.setFontColor(attrs, StyleParser.parseColor((String) obj));
				if (isSimple) {
					attrManager.setFontColorScheme(attrs, -1);
				}
			}
		}
		obj = cssStyle.getAttribute("text-effect");
		if (StyleParser.hasText((String) obj)) {
			attrManager.setEmboss(attrs, obj.equals("emboss"));
		}
		int wc = 0;
		obj = cssStyle.getAttribute("mso-text-raise");
		if (StyleParser.hasText((String) obj)) {
			String percent = (String) obj;
			// The value must contain '%'. Without it, lastIndexOf gives -1 and substring throws. A
			// negative raise sets script type 2, a positive one 1, zero 0, and any non-zero raise
			// later enlarges the font size.
			wc = NumberParser2.parseIntOrDefault(percent.substring(0, percent.lastIndexOf("%")), 0);
			if (wc < 0) {
				attrManager.setScriptType(attrs, 2);
			} else {
				if (wc > 0) {
					attrManager.setScriptType(attrs, 1);
				} else {
					attrManager.setScriptType(attrs, 0);
				}
			}
		}
		obj = cssStyle.getAttribute("font-size");
		if (StyleParser.hasText((String) obj)) {
			// The last character is dropped and the rest read as a percentage, defaulting to 24
			// when it does not parse. With isSimple and no baseFontSize3, "120%" gives 24. With
			// baseFontSize3 of 18 it gives 21.6, which rounds to 22.
			float fontSize = NumberParser2.parseIntOrDefault(((String) obj).substring(0, ((String) obj).length() - 1),
					24);
			if (isSimple) {
				if (baseFontSize3 == 0) {
					fontSize *= 0.2f;
				} else {
					fontSize = baseFontSize3 * fontSize / 100f;
				}
			} else {
				int sz = baseFontSize2;
				// With no base size (-1), the percentage applies to the size of the style read
				// from doc.getObject(50, endPosition).
				fontSize = fontSize * (sz == -1
						? attrManager.getFontSize(new SimpleAttributeSet((short[]) doc.getObject(50, endPosition)))
						: sz) / 100f;
			}
			// A raised 12-point size becomes 12 * 44 / 29, about 18.2, which rounds to 18.
			if (wc != 0) {
				fontSize = fontSize * 44 / 29; // scale for raised or lowered text
			}
			// 0.5 rounds half-up to 1 below, so the stored size is never 0.
			if (fontSize == 0) {
				fontSize = 0.5f;
			}
			float size = (int) (fontSize + 0.5);
			attrManager.setFontSize(attrs, size);
			attrManager.setFontSizeComplexText(attrs, size);
		}
		obj = cssStyle.getAttribute("mso-field-code");
		if (StyleParser.hasText((String) obj)) {
			// Unknown or missing language tags leave the id at 0.
			fieldLanguageId = 0;
			if (currentText2 != null) {
				if (currentText2.equals("JA")) {
					fieldLanguageId = 1041;
				} else if (currentText2.equals("ZH-CN")) {
					fieldLanguageId = 2052;
				} else if (currentText2.equals("EN-US")) {
					fieldLanguageId = 1033;
				} else if (currentText2.equals("ZH-TW")) {
					fieldLanguageId = 1028;
				}
			}
			String fcode = (String) obj;
			// The first four characters are skipped, so the value needs at least four. A result of
			// -1 means no usable code, and the method returns false.
			fieldCodeValue = NumberParser2.parseIntOrDefault(fcode.substring(4, fcode.length()), -1);
			if (fieldCodeValue != -1) {
				return true;
			}
		}
		return false;
	}

	/****************************** slide ******************************/

	private boolean processSlide(Element el) throws IOException, CloneNotSupportedException, SAXParseException {
		String type = el.attributeValue("type", true);
		boolean loaded = false;
		boolean hasType = StyleParser.hasText(type);
		if (hasType) {
			if ("main".equals(type)) {
				currentLayout = new MasterSlide();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(currentSlideIndex);
				nestLevel = currentSlideIndex;
				// nestLevel keeps this master's index so that later title slides can fetch it from
				// bodyStore row 101 in loadResource.
				loaded |= loadResource(el, 1, currentSlideIndex);
				readColorSchemes(el);
				((MasterSlide) currentLayout).setStyleColumn(baseIndex * 18);
				bodyStore.setObject(101, currentSlideIndex, currentLayout);
				currentSlideIndex++;

				String preserved = el.attributeValue("preserved", true);
				if (StyleParser.hasText(preserved)) {
					((MasterPage) currentLayout).setShown("t".equalsIgnoreCase(preserved));
				}
				ObjectReader.applyColorIndices(currentLayout, 0, context.getStore());
			} else if ("title".equals(type)) {
				currentLayout = new TitleSlide();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(currentSlideIndex);
				loaded |= loadResource(el, 2, currentSlideIndex);
				bodyStore.setObject(101, currentSlideIndex, currentLayout);
				currentSlideIndex++;
				String preserved = el.attributeValue("preserved", true);
				if (StyleParser.hasText(preserved)) {
					((MasterPage) currentLayout).setShown("t".equalsIgnoreCase(preserved));
				}
				ObjectReader.applyColorIndices(currentLayout, 1, context.getStore());
			} else if ("notes".equals(type)) {
				currentLayout = new BackgroundSettings();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(0);
				bodyStore.setObject(103, 0, currentLayout);
				// loadResource may reassign currentLayout while importing. The notes layout is
				// kept and restored before header and footer settings are applied.
				ShapeGroup2 notesLayout = currentLayout;
				loaded |= loadResource(el, 3, -1);
				currentLayout = notesLayout;
				ObjectReader.applyColorIndices(notesLayout, 3, context.getStore());
				if (currentNode != null) {
					applyHeaderFooter((Element) currentNode, currentLayout);
				}
			} else if ("handout".equals(type)) {
				currentLayout = new SelectableShapes();
				currentLayout.setModel(slideModel);
				currentLayout.setDocument(doc);
				currentLayout.setOpenIndex(1);
				loaded |= loadResource(el, 4, -1);
				bodyStore.setObject(100, 1, currentLayout);
			}

			applyStyleStore(context.getStore(), doc);

			if (pendingElement != null) {
				elementProcessor.readSequences(pendingElement, bodyDocument, document);
				pendingElement = null;
			}
			// Handle pending objects for the current slide/page
			if (pendingObjects != null) {
				// currentIndex advances only when there were objects to store, but the cache is
				// cleared either way.
				Object[] objs = pendingObjects.toArray();
				if (objs != null && objs.length > 0) {
					doc.setObjects(currentIndex, objs);
					currentLayout.setLinkId(currentIndex);
					currentIndex++;
				}
				pendingObjects = null;
				currentLayout.getObjectCache().clear();
			}
			if (currentLayout != null && currentLayout.getHeight2() == null) {
				currentLayout.setColorScheme(ColorScheme.createScheme(0));
			}
		}
		// currentLayout is always cleared on exit. The result is true when any referenced resource
		// was skipped or failed to load.
		currentLayout = null;
		return loaded;
	}

	/**
	 * Returns true when a resource is skipped or fails, and false otherwise. Outside MHT archives
	 * and remote mode, paths that resolve outside basePath are refused.
	 */
	private boolean loadResource(Element el, int type, int id) throws IOException, CloneNotSupportedException, SAXParseException {
		this.colorScheme = -1;
		imageName = el.attributeValue("xmlhref", true);
		String xmlhref2 = el.attributeValue("href", true);

		String fullBase = null;
		if (StyleParser.hasText(imageName)) {
			if (type == 2) {
				// A title slide met before any master is reported as not loaded.
				if (nestLevel == -1) {
					return true;
				}

				((TitleSlide) currentLayout).setMaster((MasterPage) bodyStore.getObject(101, nestLevel));
			}
			if (type == 1 || type == 2) {
				colorIndexMap.put(imageName, id);
				String template = el.attributeValue("template", true);
				if (StyleParser.hasText(template)) {
					((MasterPage) currentLayout).setDescription2(template);
				}
			}
			if (context.isMht()) {
				fullBase = context.getMhtArchive().resolve(imageName);
			} else {
				fullBase = basePath + File.separator + imageName;
				if (!context.remote && !isInsideBase(fullBase)) {
					return true;
				}
			}
		}

		if (StyleParser.hasText(xmlhref2)) {
			currentText = context.isMht() ? context.getMhtArchive().resolve(xmlhref2) : basePath + File.separator + xmlhref2;
			if (context.remote) {
				try {
					Document document = new HTMLParser().parse(currentText, 18);
					importDocument(document, type, fullBase);
					document.dispose();
				} catch (Exception ex) {
					ShapeUtil.logException(ex);
					return true;
				}
			} else {
				if (!context.isMht() && !isInsideBase(currentText)) {
					return true; // Failed to load
				}
				if (!new File(currentText).exists()) {
					return true; // Failed to load
				}
				Document doc = new HTMLParser().parse(currentText, 18);
				importDocument(doc, type, fullBase);
				doc.dispose();
			}
		}
		return false;
	}

	private int placeholderType(String ph) {
		// Empty or unrecognised names map to 14, the same as "body". ph must not be null.
		int ret = 14;
		if (ph.length() == 0) {
			ret = 14;
		} else if ("centerTitle".equals(ph)) {
			ret = 15;
		} else if ("subTitle".equals(ph)) {
			ret = 16;
		} else if ("title".equals(ph)) {
			ret = 13;
		} else if ("body".equals(ph)) {
			ret = 14;
		} else if ("verticalTitle".equals(ph)) {
			ret = 17;
		} else if ("verticalBody".equals(ph)) {
			ret = 18;
		} else if ("table".equals(ph)) {
			ret = 21;
		} else if ("orgchart".equals(ph)) {
			ret = 23;
		} else if ("graph".equals(ph)) {
			ret = 20;
		} else if ("object".equals(ph)) {
			ret = 19;
		} else if ("clipart".equals(ph)) {
			ret = 22;
		} else if ("media".equals(ph)) {
			ret = 24;
		}
		return ret;
	}

	/****************************** utils ******************************/

	private void init() {
		// -1 marks unset values, and applyCssFontStyle checks this for baseFontSize2.
		colCount = -1;
		baseFontSize2 = -1;
		baseFormatId = flags = 0;
		colorScheme = -1;
		parsingText = false;
		parsingShape = false;
		fieldLanguageId = 0;
		fieldCodeValue = 0;
		bodyPos = 0;
		headerPos = 0;

		lineSeparators = new char[] { '\n' };
		nestLevel = -1;

		styleSheet2 = new WStyleSheet();
		lastOffset = -1;
		pendingOffset = -1;
		colorIndexMap = new HashMap<>();
		fontIndexMap = new HashMap<>();

		anchorRow = currentIndex = 251;

		charCountMain = 0;
		hasOffset = false;
		elementCount = 1;
		composeCount = 0;
		baseIndex = 0;
		baseFontSize = 18;
		pageCount2 = 0;
		adjustOffset = false;
		fileMode = false;
		inList = false;
		lengthValue = 0;
		endPosition = 0;

		// context, docPath and basePath must be set before init runs. The stores opened here back
		// every later setObject call.
		doc = (bodyStore = DocumentRegistry.openSheetAt(
				context.isMhtOrUtf7() && context.getOriginalPath() != null ? context.getOriginalPath() : docPath,
						context.mhtmlMode)).getRecord();

		pageCount = currentSlideIndex = 0;
		baseOffset = 0;
		composeIndex = 0;

		// setup presentation model
		slideModel = new PresentationModel(bodyStore);
		slideModel.setHeaderHeight(100);
		slideModel.setShowGrid(33);
		slideModel.setHeaderSpace(66);
		slideModel.setAutoFitEnabled(true);
		slideModel.setDisplayEnabled(true);
		bodyStart = slideModel.getSelectionStart() + 10;
		slideModel.finishSetup();
		bodyStore.setObject(100, 0, slideModel);

		// embedded document
		bodyDocument = new WPDocument(bodyStore, 8);
		slideModel.setDocument(bodyDocument);
		doc = bodyStore.getRecord();

		document = (WPDocument) ContentTypeUtil.getInstance().getTextEditor(doc, 14).getDocument();
		// Taken from bodyDocument, so it has to follow that document's creation above.
		attrManager = (AttributeStyleManager) bodyDocument.getAttributeStyleManager();
		DocConvertUtil.initDocumentAttributes(bodyDocument, attrManager);

		elementProcessor = new ShapeReader(basePath + File.separator, this);
		context.getStore().setTarget(doc.getRoot().getName());
	}

	private boolean isInsideBase(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing. The separator is
			// appended to the prefix so that base /a/b does not accept /a/bc/x.
			String base = new File(basePath + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the base.
			return false;
		}
	}

	private void updateProgress(int total) {
		int progress = (++depth) * 90 / total;
	}

	private void attachTextObject(EditableObject obj, int editorType) {
		SolidObjectEditor actionEditor = obj.getEditor();
		if (actionEditor != null) {
			// An existing editor must be a TextObject or the cast throws. Either way, textObject
			// ends up as the editor in use.
			TextObject textEditor = (TextObject) actionEditor;
			textEditor.setEditorType(editorType);
			textObject = textEditor;
		} else {
			textObject = new TextObject(doc, editorType);
			obj.attachObject(textObject);
		}
	}

}
