package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.Style;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.book.text.model.Document2;
import emo.commonkit.ReferenceParser;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.biff.CellAttrWriter;
import emo.fc.biff.HeaderFooterComposer;
import emo.fc.para.FileUtil2;
import emo.fc.util.ExceptionLogger;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.resource.label.MiscLabels;
import emo.sheet.SpreadSheet;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.WPDocument;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter
		implements DataAdjuster, IProcessor {

	private String[][] cellTexts;
	private EditableObject[][] cellFormats;
	private boolean hasHeaderFooter;
	private boolean hasRowLevels;
	private boolean hasColLevels;
	private WStyleSheet styleSheet2;
	private com.android.a.a.g[] colorPalette;
	private String basePath;
	private Document2 styleContext;
	private boolean autoFilterActive;
	private Vector<SheetView> cellFormatList;
	private int columnCount;
	private int activeSheetIndex;
	private int pageMode;
	private boolean pendingFlag;
	private boolean hasBackground;
	private int parseState;
	private AttributeTable context2;
	private IntArrayList levelRanges;
	private IntArrayList hiddenColumns;
	private boolean hasImage;
	private boolean bookAttrSet;
	private Hashtable<String, Style> namedStyles;
	private Vector<String> registeredFonts;
	private IntArrayList boldRanges;
	private float maxWidth;
	private Workbook workBook;
	private TableCursor libSet;
	private DoorsRecord doorsSheet;
	private int rowIndex;
	private SheetView sheet;
	private CellAttrWriter cellFormatter;
	private DoorsRecord cellSheet;
	private DoorsRecord docWriter;
	private int sheetIndex2;
	private int headerCol;
	private LayoutContext context3;
	private int columnWidth;
	private int defaultRowHeight;
	private int imageRow;
	private int colCount;
	private IntHashtable idMap;
	private Vector<CellRange> frames;
	private Vector<ValueWrapper> formulaCells;
	private Vector<int[]> boxRanges;
	private Hashtable<String, TextStyle> styleByName = new Hashtable<String, TextStyle>();
	private Hashtable<String, Integer> columnByName = new Hashtable<String, Integer>();
	private Vector<String> classNames = new Vector<String>();
	private DocumentLoader context;
	private String baseName;
	private boolean exportMode;
	private IntArrayList blockModel;
	private WStyleSheet styleSheet;
	private StringBuffer textBuffer;

	private ValueWrapper getCellObjectAt() {
		if (this.boxRanges != null) {
			// Ranges are scanned newest first, so when boxes overlap the most recently added one
			// wins. Index idx in boxRanges pairs with the same index in formulaCells, so both
			// vectors must stay the same length and order.
			for (int idx = this.boxRanges.size() - 1; idx >= 0; idx--) {
				int[] arr = this.boxRanges.elementAt(idx);
				// Each range is {firstRow, firstCol, lastRow, lastCol}, inclusive on both ends,
				// and is tested against the current imageRow/colCount position.
				if (this.imageRow >= arr[0]
						&& this.imageRow <= arr[2]
								&& this.colCount >= arr[1]
										&& this.colCount <= arr[3])
					return (ValueWrapper) this.formulaCells.elementAt(idx)
							.clone();
			}

		}
		// No covering range was found: falls back to the value stored in the sheet cell, and
		// returns null when the cell is missing or does not hold a ValueWrapper.
		ValueWrapper vw = null;
		CellAttribute cell = this.sheet.getCell(this.imageRow, this.colCount);
		if (cell != null) {
			Object cv = cell.getCellValue();
			if ((cv instanceof ValueWrapper))
				vw = (ValueWrapper) cv;
		}
		return vw;
	}

	/**
	 * A null size marks the size as set without giving a value. Outside export mode, a size still
	 * at 12.0 is swapped for the default font size. A value that parses to zero or less changes
	 * nothing unless it is the keyword "smaller", which maps to 7.5.
	 */
	private void applyFontSize(TextStyle style, Object fontSize) {
		if (fontSize == null) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			if ((!this.exportMode) && (style.fontSize == 12.0F)) {
				style.fontSize = getDefaultFontSize();
			}
			return;
		}
		float size = StyleParser.parseCssFloat(fontSize.toString());
		if (size > 0.0F) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			style.fontSize = size;
		} else if (fontSize.toString().equalsIgnoreCase("smaller")) {
			style.fontAttrChanged = true;
			style.hasSizeAttr = true;
			style.hasFontSize = true;
			style.fontSize = 7.5F;
		}

	}

	private byte parseEmptyCellMark(String str) {
		byte isEmptyCell = 0;
		if ("Blank".equalsIgnoreCase(str))
			isEmptyCell = 1;
		else if ("Dash".equalsIgnoreCase(str))
			isEmptyCell = 2;
		else if ("NA".equalsIgnoreCase(str)) {
			isEmptyCell = 3;
		}
		return isEmptyCell;
	}

	private void applyFontFace(TextStyle style, Object fontFace) {
		if (fontFace == null)
			return;
		// Only the first family of a comma-separated list is kept ("Courier, monospace" becomes
		// "Courier"). An empty name falls back to the default font.
		String fontName = fontFace.toString();
		if (fontName.length() == 0)
			fontName = DefaultAttrs.defaultFontName;
		else if (fontName.indexOf(',') != -1) {
			fontName = fontName.substring(0, fontName.indexOf(','));
		}

		// Each font name is registered with the document only once per importer. registeredFonts
		// records the names already registered.
		boolean isExist = false;
		if (this.registeredFonts == null)
			this.registeredFonts = new Vector<String>();
		else {
			isExist = this.registeredFonts.contains(fontName);
		}
		if (!isExist) {
			DoorsDocument doc;
			FontDescriptor fd;
			// The fourth argument is the substitute family used for these specific names. Other
			// fonts get no substitute.
			if ("Arial Unicode MS".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getFontKind(fontName),
						"Times New Roman");
			} else if ("Courier".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getFontKind(fontName),
						"Courier New");
			} else if ("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(fontName)) {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getFontKind(fontName),
						DefaultAttrs.defaultFontName);
			} else {
				doc = this.doorsSheet.getDocument();
				fd = new FontDescriptor(null, fontName,
						FontNameUtil.getFontKind(fontName),
						null);
			}
			FontNameUtil.register(doc, fd);

			this.registeredFonts.addElement(fontName);
		}
		style.hasFontName = true;
		style.fontName = fontName;
	}

	private void applyFontSizeIndex(TextStyle style, Object fontSizeIndex) {
		if (fontSizeIndex == null)
			return;
		style.hasFontSizeIndex = true;
		style.fontSizeIndex = Integer.parseInt(fontSizeIndex.toString());
	}

	/**
	 * Values are read in CSS shorthand order: top, right, bottom, left. Missing trailing values
	 * leave those margins as they are, so "1 2" sets only the top and right margins.
	 */
	private void applyPadding(String paddings) {
		float[] values = StyleParser.parseFloatList(paddings, ' ');
		int len = values.length;

		if (len > 0) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.topMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[0])));
		}
		if (len > 1) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.rightMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[1])));
		}
		if (len > 2) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.bottomMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[2])));
		}
		if (len > 3) {
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.leftMarginKey,
					Double.valueOf(UnitConverter.clampRound(values[3])));
		}
	}

	private void applyBoldWeight(TextStyle style, Object fontWeightValue) {
		if (("700".equals(fontWeightValue)) || ("bold".equals(fontWeightValue))) {
			style.hasBold = true;
			style.setBold(true);
		}
	}

	/**
	 * Splits the text on commas and parses each part as a reference against the current sheet. An
	 * empty part between two commas is still kept. A part that fails to parse becomes a default
	 * CellRange, so the array lines up index for index with the input. Null or empty text returns
	 * null.
	 */
	private CellRange[] parseCellRanges(String str) {
		CellRange[] groupRanges = null;
		if ((str != null) && (str.length() != 0)) {
			this.textBuffer.setLength(0);
			this.textBuffer.append(str);
			Vector v = new Vector();
			int len = this.textBuffer.length();
			int i = 0;
			int start = 0;
			for (; i < len; i++) {
				if (this.textBuffer.charAt(i) == ',') {
					v.addElement(this.textBuffer.substring(start, i));
					start = i + 1;
				}
			}
			if (i > start) {
				v.addElement(this.textBuffer.substring(start, i));
			}
			i = v.size();
			if (i == 0) {
				return null;
			}
			groupRanges = new CellRange[i];

			while (--i >= 0) {
				FormulaToken ref = ReferenceParser.parseReference((String) v.elementAt(i),
						this.sheet);
				if (ref != null) {
					int r1 = ref.startRow;
					int r2 = ref.endRow;
					// An end of -1 marks a single-cell reference, so the range collapses onto its
					// start row or column.
					if (r2 == -1)
						r2 = r1;
					int c1 = ref.startCol;
					int c2 = ref.endCol;
					if (c2 == -1)
						c2 = c1;
					groupRanges[i] = new CellRange(r1, c1, r2, c2);
				} else {
					groupRanges[i] = new CellRange();
				}
			}
			v.clear();
		}
		return groupRanges;
	}

	private void applyItalic(TextStyle style, Object fontStyleValue) {
		if (("italic".equals(fontStyleValue))) {
			style.hasItalic = true;
			style.setItalic(true);
		}
	}

	/**
	 * True for text such as "007" but false for "0.5". The fractional form is allowed through so
	 * it can still be treated as a number.
	 */
	private boolean isZeroLeadingNumber(String str) {
		return (str != null) && (str.length() != 0) && (str.startsWith("0")) && (!str.startsWith("0".concat(".")));
	}

	private void applySingleSpacing(TextStyle style, Object lineHeightValue) {
		if ("single".equals(lineHeightValue)) {
			style.hasLineSpacing = true;
			style.lineSpacing = 1;
		}
	}

	private boolean isNumeric(String text) {
		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		// A leading zero not followed by a point, such as "0123", is rejected so the text stays
		// text and its leading zeros are kept.
		if ((text.startsWith("0")) && (!text.startsWith("0".concat(".")))) {
			return false;
		}
		Object value = this.sheet.parseNumber(text, this.sheet, 1);

		// Values that parse to NaN count as non-numeric.
		return ((value instanceof Number)) && (!value.equals(Double.NaN));
	}

	private float parseFloatValue(String str) {
		return StyleParser.parseCssFloat(str);
	}

	private String replaceNbsp(String text) {
		char[] src = text.toCharArray();
		char[] dest = new char[src.length];
		for (int i = 0; i < src.length; i++) {
			if (src[i] == '\u00a0')
				dest[i] = ' ';
			else
				dest[i] = src[i];
		}
		text = String.valueOf(dest);
		return text;
	}

	/**
	 * Results are cached under the name exactly as it was given. A "tag.class" selector is looked
	 * up by its class part only. A class style not seen before is built from the ".class" rule and
	 * kept in styleByName.
	 */
	private int getStyleIndex(String styleObject) {
		Integer index = this.columnByName.get(styleObject);
		if (index != null) {
			return index.intValue();
		}
		int posn = styleObject.indexOf(".");
		if (posn >= 0) {
			styleObject = styleObject.substring(posn + 1);
		}
		TextStyle style = (TextStyle) this.styleByName.get(styleObject);
		if (style == null) {
			style = new TextStyle();
			applyNamedStyle(style, "." + styleObject);
			this.styleByName.put(styleObject, style);
		}
		int styleIndex = getStyleIndex(style);
		this.columnByName.put(styleObject, Integer.valueOf(styleIndex));
		return styleIndex;
	}

	private int getErrorCode(String text) {
		// Error literals are 4 to 7 characters long and start with '*' or '#'. Each suffix must
		// match the full length exactly: "#N/A" is 4 characters and yields 9, while "#XN/A" yields
		// -1. Full-width input is folded to half width first.
		if ((text == null) || (text.length() > 7) || (text.length() < 4)
				|| ((text.charAt(0) != '*') && (text.charAt(0) != '#')))
			return -1;
		text = CellFormatUtil.toHalfWidth(text);
		text = text.toUpperCase();
		if (text.endsWith("VALUE!")) {
			return text.length() == 7 ? 7 : -1;
		}
		if (text.endsWith("NAME?"))
			return text.length() == 6 ? 11 : -1;
		if (text.endsWith("DIV/0!"))
			return text.length() == 7 ? 8 : -1;
		if (text.endsWith("N/A"))
			return text.length() == 4 ? 9 : -1;
		if (text.endsWith("NULL!"))
			return text.length() == 6 ? 10 : -1;
		if (text.endsWith("NUM!"))
			return text.length() == 5 ? 12 : -1;
		if ((text.endsWith("REF!")) && (text.length() == 5))
			return 13;
		return -1;
	}

	public TextStyle getStyle(String styleName) {
		return getStyle(styleName, (TextStyle) null);
	}


	/**
	 * A known name with no base style returns a copy of the cached style. A known name with a base
	 * style applies the ".name" rule onto that base and returns the base itself, not a copy. An
	 * unknown name with a base style returns a copy of the base. Otherwise the workbook default is
	 * returned as is, and a new style only when there is no default.
	 */
	public TextStyle getStyle(String styleName, TextStyle style) {
		TextStyle tmp = null;
		if (styleName != null) {
			tmp = (TextStyle) this.styleByName.get(styleName);
			if (tmp != null) {
				if (style == null) {
					return (TextStyle) tmp.clone();
				}
				applyNamedStyle(style, "." + styleName);
				return style;
			}
		}

		if (style != null) {
			return (TextStyle) style.clone();
		}

		tmp = this.workBook.getDefAttr();
		if (tmp != null) {
			return tmp;
		}
		return new TextStyle();
	}

	public FileLink createHyperlink(int type, DoorsRecord docObj,
			String path, String operPath, String alias) {
		if ((path == null) || (path.trim().length() < 1)) {
			return null;
		}

		FileLink link = new FileLink();
		// For owner types 2 and 28 the link is attached to the parent record rather than to
		// docObj.
		link.setRecord((type != 2) && (type != 28) ? docObj
				: docObj.getParentRecord());

		String p = path;
		p = FileUtil2.normalizePath(p);
		if (p.startsWith("file:///")) {
			p = p.substring(8);
		}

		String tmp = p.toLowerCase();
		// 0 means web or news, 3 means mail, 2 means an external file, and 1 means an in-book
		// target, which covers any text containing '#'.
		int linkType = 1;
		Workbook book = docObj.getDocument().getWorkbook();
		if ((tmp.startsWith("http:")) || (tmp.startsWith("www."))
				|| (tmp.startsWith("ftp://")) || (tmp.startsWith("news:"))) {
			linkType = 0;
		} else if (tmp.startsWith("mailto:")) {
			linkType = 3;
		} else if (tmp.charAt(0) == '#') {
			p = p.substring(1);
			if ((p.startsWith("range")) || (p.startsWith("RANGE"))) {
				// Throws if a "range" anchor has no '!'. The sheet part is replaced by the owner's
				// name attribute.
				String rangeRef = p.substring(p.indexOf("!"));
				rangeRef = docObj.getAttr(201, 2).toString() + rangeRef;
				p = rangeRef;
			}
		} else if (tmp.indexOf("#range") >= 0) {
			String tmp2 = p.substring(0, tmp.indexOf("#range"));
			// The file part before '#' is matched against the collected class names. Position i
			// maps to sheet i+1, and the last match wins.
			for (int i = this.classNames.size() - 1; i >= 0; i--) {
				String className = (String) this.classNames.elementAt(i);
				if (className.indexOf(tmp2) >= 0) {
					tmp2 = book.getSheetName(i + 1);
					break;
				}
			}
			// Sheet names with inner spaces are quoted so the reference parses.
			if (tmp2.indexOf(' ') > 0) {
				tmp2 = "'" + tmp2 + "'";
			}

			int k = p.lastIndexOf("!");
			if (k >= 0)
				p = tmp2.concat(p.substring(k));
		} else if (tmp.indexOf('#') >= 0) {
			String tmp2 = p.substring(0, tmp.indexOf('#'));
			for (int i = this.classNames.size() - 1; i >= 0; i--) {
				String className = (String) this.classNames.elementAt(i);
				if (className.indexOf(tmp2) >= 0) {
					tmp2 = book.getSheetName(i + 1);
					break;
				}
			}
			if (tmp2.indexOf(' ') > 0) {
				tmp2 = "'" + tmp2 + "'";
			}

			int k = p.lastIndexOf("!");
			if (k >= 0) {
				p = tmp2.concat(p.substring(k));
			} else
				p = p.substring(tmp.indexOf('#') + 1);
		} else {
			linkType = 2;
		}

		if (((type == 2) || (type == 28)) && (linkType == 1)) {
			if (p.equalsIgnoreCase("_Top")) {
				link.setTargetType(0);
				link.setBookmarkType(0);
				link.setBookmark(p);
				p = MiscLabels.TOP_DOCUMENT;
			} else if (p.startsWith("_")) {
				if (p.toUpperCase().startsWith("_HLK")) {
					p = "_Hlk" + p.substring(4);
				}
				link.setTargetType(1);
				link.setBookmarkType(1);
				link.setBookmark(p);
				p = p.substring(1);
			} else {
				link.setTargetType(2);
				link.setBookmarkType(2);
				link.setBookmark(p);
			}

			// alias must be non-null on this path. Its extension is stripped for the document
			// name.
			int k = alias.lastIndexOf(".");
			link.setDocName(k > 0 ? alias.substring(0, k) : alias);
		}
		link.setLink(linkType, p);

		if (operPath != null) {
			link.setOperPath(operPath);
		}

		if ((type == 2) || (type == 28)) {
			if (linkType == 1)
				link.setTargetId(docObj.getParentRecord().getIndex());
			else {
				link.setInternal(true);
			}
			link.setOwnerType(1);
		} else {
			link.setOwnerType(0);

			if (linkType == 1) {
				link.setInternal(true);
			}
		}
		return link;
	}

	public void finishLoad() {
		int columnTotal = this.sheet.getColumnCount();
		// Columns never given a width share maxWidth evenly; for example, 1000 over 4 columns
		// gives 250 each. Without maxWidth they fall back to 288.
		int width = this.maxWidth > 0.0F ? (int) (this.maxWidth / columnTotal)
				: 288;
		for (int i = 0; i < columnTotal; i++) {
			if (this.sheet.getColumn(i) == null) {
				this.sheet.setColumnWidth(i, width, false);
			}
		}

		if (this.exportMode) {
			this.workBook.getParent().addFlags(1073741824);
			this.workBook.recoverSSData();
			this.context.loadTarget.setWorkbook(this.workBook);
			return;
		}

		if (this.blockModel.size() > 0) {
			this.doorsSheet.storeAttribute(this.rowIndex, 6, this.blockModel.toArray());
		}

		if (this.hasHeaderFooter) {
			HeaderFooterComposer composer = new HeaderFooterComposer(
					this.workBook);
			composer.compose(this.cellTexts, this.cellFormats, null);
			composer.release();
		}

		if (this.workBook != null) {
			DoorsRecord sheetRecord = this.workBook.getDoorsSheet(0);
			int pos = ((Integer) sheetRecord.getAttr(
					this.rowIndex, 0)).intValue();
			SheetView view = (SheetView) this.cellFormatList
					.elementAt(pos - 1);
			Integer firstIndexValue = (Integer) view
					.getRecord().getAttr(201, 4);
			int firstIndex = firstIndexValue == null ? 0 : firstIndexValue
					.intValue();
			int len = this.cellFormatList.size();

			// When the active sheet has attribute value 4 or 8, the first sheet without either
			// value becomes the active one instead.
			if ((firstIndex == 4) || (firstIndex == 8)) {
				for (int i = 0; i < len; i++) {
					view = (SheetView) this.cellFormatList
							.elementAt(i);
					firstIndexValue = (Integer) view
							.getRecord().getAttr(201, 4);
					firstIndex = firstIndexValue == null ? 0
							: firstIndexValue.intValue();
					if ((firstIndex != 4) && (firstIndex != 8)) {
						sheetRecord.storeAttribute(this.rowIndex, 0,
								Integer.valueOf(i + 1));
						sheetRecord.storeAttribute(this.rowIndex, 6,
								new int[] { i });
						break;
					}
				}
			}

			if (!this.bookAttrSet) {
				TextStyle attr = new TextStyle();
				attr.hasFontName = true;
				attr.hasFontSize = true;
				attr.hasFontStyle = true;
				applyDefaultFont(attr);
				attr.isDefaultStyle = true;
				attr.isBookStyle = true;
				this.workBook.setBookAttr(attr);
			}

			if (this.hasBackground) {
				this.workBook.setRefresh(true);
			}
			this.workBook.getMainSave().setSaveState(1);
			this.workBook.recoverSSData(this);
			skipIndex(this.columnCount);
		}
	}

	public void setStartSheetIndex(int value) {
		this.activeSheetIndex = value;
	}

	public void onDocumentParsed(Document document) {
		try {
			if ((this.exportMode) && (this.context.sourceUrl == null)) {
				this.context.sourceUrl = ((String) document.getProperty("SourceURL"));
				if (this.context.sourceUrl == null) {
					this.context.sourceUrl = this.baseName;
				}
				this.context.remoteSource = this.context.sourceUrl
						.startsWith("http:");
			}
			readColorPalette(document);

			this.basePath = this.baseName;
			this.styleSheet2 = document.getWStyleSheet();
			this.styleSheet2.setIsMHTFile(this.context.isMhtFile());
			this.styleSheet2.setMailParser(this.context.getMailParser());
			this.styleSheet2.setEncode(this.context.encoding);
			String cssName = loadWorkbook(document);

			if (this.exportMode) {
				String sourceURL = (String) document.getProperty("SourceURL");
				if (sourceURL != null) {
					try {
						int index = sourceURL
								.lastIndexOf(File.separator);
						// The search tries the platform separator, then '/', then '\'.
						if (index == -1)
							index = sourceURL.lastIndexOf(47);
						if (index == -1)
							index = sourceURL.lastIndexOf(92);

						String path = index > 0 ? sourceURL.substring(0, index)
								: sourceURL;

						if (cssName == null) {
							cssName = "stylesheet".concat(".css");
						}
						cssName = path + File.separatorChar + cssName;
						this.styleSheet2
								.importStyleSheet(new URL(
										DocumentLoader.toUrlString(cssName)));
					} catch (Exception localException) {
					}
				}
			}

			this.cellFormatList = this.workBook
					.getSheetVector();
			this.context.getAttrCache().setSharedAttrLib(this.workBook.getSharedAttrLib());
		} catch (Exception e) {
			// Failures whose message is "unfit app" are not logged. Any failure disposes the
			// document.
			if (!"unfit app".equals(e.getMessage())) {
				ExceptionLogger.log(e);
			}
			document.dispose();
		}
	}

	public void onDocumentLoad(Document document, String url) {
		if (this.hiddenColumns != null) {
			this.hiddenColumns.clear();
		}
		if (this.levelRanges != null) {
			this.levelRanges.clear();
		}
		if (this.boldRanges != null)
			this.boldRanges.clear();
		else {
			this.boldRanges = new IntArrayList();
		}
		// A start index beyond the known sheets leaves the load without doing anything, but only
		// after the range lists have been reset.
		if (this.activeSheetIndex >= this.cellFormatList.size())
			return;
		skipIndex(this.activeSheetIndex);

		this.basePath = url;
		this.sheet = ((SpreadSheet) this.cellFormatList
				.elementAt(this.activeSheetIndex));
		this.cellSheet = this.sheet.getRecord();

		if (!this.exportMode) {
			this.sheetIndex2 = this.docWriter.allocateIndex();
			// Indexes below 2 are not used for page settings, so allocation is lifted to at least
			// 2.
			if (this.sheetIndex2 < 2)
				this.sheetIndex2 = 2;
			this.cellSheet.setAttribute(201, 42, this.sheetIndex2);
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.layoutKey,
					Integer.valueOf(2));

			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.alignKey,
					Integer.valueOf(0));

			double padding = UnitConverter.fromCm(1.9D);
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.leftMarginKey,
					Double.valueOf(padding));
			this.docWriter.setAttribute(this.sheetIndex2,
					PageSettings.rightMarginKey,
					Double.valueOf(padding));

			this.headerCol = 0;
		}

		this.autoFilterActive = false;
		this.pendingFlag = false;
		// -1 marks "not set by the head styles"; the sheet defaults fill these values in after the
		// styles are processed.
		this.defaultRowHeight = (this.columnWidth = -1);

		CellAttrWriter saver = this.cellFormatter;
		if (saver == null) {
			saver = new CellAttrWriter(this.libSet);
			this.cellFormatter = saver;
		}
		saver.setSheet(this.sheet);
		if (document != null) {
			Element head = document.getHead();
			if (head != null) {
				if (this.namedStyles == null)
					this.namedStyles = new Hashtable<String, Style>();
				this.namedStyles.clear();
				copyStyles(document.getWStyleSheet());
				processNodes(head.content(false));
			}
		}

		if (!this.exportMode) {
			if (this.namedStyles != null)
				applyPageSetup(this.namedStyles.get("pageproperty"));
			if (this.defaultRowHeight == -1)
				this.defaultRowHeight = this.sheet
						.getDefaultRowHeight();
			if (this.cellFormatter != null)
				this.cellFormatter
						.setDefaultRowHeight(this.defaultRowHeight);
			if (this.columnWidth == -1)
				this.columnWidth = this.sheet
						.getDefaultColumnWidth();
		}
		Object pageModeValue = this.cellSheet.getAttr(201,
				3);
		this.hasImage = false;
		if (this.context3 == null) {
			this.context3 = new LayoutContext(
					null, this.styleSheet, this.context, -1);
			this.context3.setColors(this.colorPalette);
			this.context3.setAdjuster(this);
		} else {
			this.context3.reset(null, this.styleSheet, this.context,
					-1);
		}
		this.context3.setSheet(this.sheet, this.basePath);

		this.pageMode = 0;
		if ((pageModeValue != null) && ((pageModeValue instanceof Number))) {
			this.pageMode = ((Number) pageModeValue).intValue();
		}
		// Per-sheet parse state is reset only when the sheet's page mode attribute is 0 or absent.
		if (this.pageMode == 0) {
			this.imageRow = (this.colCount = 0);
			this.idMap = new IntHashtable();
			this.styleContext = new WPDocument(
					this.cellSheet, -1, null);
			this.frames = null;
			this.hasRowLevels = false;
			this.hasColLevels = false;
			this.autoFilterActive = false;
			if (this.formulaCells != null) {
				this.formulaCells.clear();
				this.boxRanges.clear();
			}
			// initial cell capacity estimated from the source file size
			int ucount = 1048575;
			if (document != null) {
				String filename = document.getFileName();
				File f = new File(filename);
				if (f.exists()) {
					long length = f.length();
					// Estimate of ten cells per 2 KiB of file: a 20,480-byte file gives 20480 /
					// 2048 * 10 = 100. The result is capped at 1048575, and a file under 2 KiB
					// yields 0, which falls back to 10.
					int isFile = (int) (length / 2048L * 10);
					if (isFile > 0)
						ucount = isFile <= ucount ? isFile : ucount;
					else
						ucount = 10;
				} else {
					ucount = 10;
				}
			} else {
				ucount = 10;
			}
			this.sheet.ensureCapacity(ucount, 1,
					(CellAttribute) null);
		}

		int sheetPos = this.activeSheetIndex + 1;
		if (sheetPos == this.columnCount)
			skipIndex(this.columnCount);
	}
}
