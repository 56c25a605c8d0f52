/*
 * Exports an in-memory workbook as the XML parts of an XLSX package under an xl folder: the style
 * sheet, the workbook part, one worksheet or chartsheet part per sheet, tables, shared strings,
 * revision logs and relationship files. processMain fixes the order of the work. The shared-string
 * root is created first so cell writing can append to it. styles.xml is built next, because
 * storeAttr, writeCellXfs and writeDxfs fill the attribute-to-xf map and the dxf position list
 * that cells, columns, rows, filters and conditional formats index into. Only then are the
 * workbook and its sheets written, with per-sheet fields swapped in by processSheets. Cell rows
 * are streamed to temporary files that the worksheet XML refers to, and those files are deleted
 * after all parts are written.
 */
package emo.fc.oox.xlsx;

import emo.fc.util.ExceptionLogger;

import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.biff.StyleConverter;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.fc.ooxml.ExportContext;
import emo.fc.export.ColorUtil;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.CellStyle;
import emo.book.model.TableCursor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ComposeElement;
import emo.ss1.sparse.CellIterator;
import emo.commonkit.font.FontNameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;
import app.doors.Host;
import emo.book.model.ValueWrapper;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.OoxConstants;
import emo.ss.model.MergeRange;
import emo.sheet.data.Formula;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import app.doors.DoorsObject;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.RelationResolver;
import emo.fc.para.FileUtil2;
import emo.simpletext.control.STWordCache;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.model.ModelRun;
import emo.ss.model.data.CellRefTable;
import emo.ss.model.data.RangeObject;
import emo.system.MessageDialog;
import emo.book.model.DocumentStore;
import emo.doors.settings.AppSettings;
import emo.ss.style.StyleRecord;
import emo.ss.style.StylesManager;
import java.util.Enumeration;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import emo.book.model.ViewState;
import java.util.UUID;
import emo.fc.biff.NumberFormatHelper;
import emo.ole.convert.PageSettings;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.model.data.DefinedName;
import emo.ss.formula.token.CellRef;
import emo.book.model.BaseTableView;
import emo.ole.convert.UnitConverter;
import emo.system.locale.CalendarNames;
import emo.fc.convert.ShapeUtil;
import emo.doc.model.Document2;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.AttributeTextBuilder;

/**
 * An exporter is used once: the constructor prepares the model and the shared state, processMain
 * writes every part and reports success as a boolean, and dispose drops the lists, tables and
 * namespaces it built. Style lists, the shared-string table, the palette and the dxf list live in
 * fields for the whole export, while sheet, auxSheet and the rich-text document change per sheet.
 */
public class SSToXLSX extends ExportContext {
	/**
	 * When false, processSheet writes an empty sheetData element instead of the cells, and
	 * processSheets shows one warning dialog after all sheets are done.
	 */
	private boolean isSuccess = true;

	/**
	 * Number formats that appear only in dxf entries. writeNumFormat gives each one the id 176
	 * plus the size of numAttrVec plus its position here, so dxf format ids follow the numFmts
	 * list without overlapping it. The dxf collectors create it before they call writeDXFFormat.
	 */
	private Vector<TextStyle> cftNumAttrVec;

	/**
	 * Styles that head a named cell style, one per distinct outlineLevel, in the order written to
	 * cellStyleXfs. An xf's xfId and a cellStyle's xfId are positions in this list. Entry 0 is the
	 * default attribute added by addDefualtAttr.
	 */
	private Vector<TextStyle> cellStyleAttrVec;

	/**
	 * The workbook's default attribute, or an empty TextStyle when the workbook has none. It is
	 * entry 0 of the font, border and fill lists and key 0 of cellAttrHash.
	 */
	private TextStyle defaultAttr;

	/**
	 * Rules that also need the x14 extension (icon sets and data bars), keyed by a random id and
	 * holding {sqref, rule array}. processCF fills it per sheet. writeExtList writes it, then
	 * clears and drops it, so entries do not reach the next sheet.
	 */
	private Hashtable<String, Object[]> extConditionFormatting;

	/**
	 * Writes the pivot parts of each sheet and keeps the cache ids that writePivotCaches later
	 * lists in workbook.xml.
	 */
	private OOXPivotWriter pivotWriter;

	/**
	 * Objects collected while cells holding embedded objects are handed to xlsShape. It is created
	 * on first use and passed on to writeControls.
	 */
	private ArrayList<EditableObject> objList;

	/**
	 * Hyperlinked cells as {firstRow, lastRow, firstCol, lastCol, linkIndex}, gathered by
	 * processHyperLink while cells are written and read by writeHyperlinks.
	 */
	private Vector<int[]> hlinkVec;

	/**
	 * Reused scratch buffer for convertSpecialChar. It is cleared on every call, so only one
	 * conversion can be in progress at a time.
	 */
	private GrowableCharBuffer textBuffer;

	/**
	 * UTF-8 encoder created on first use. convertSpecialChar asks it whether each char can be
	 * encoded on its own.
	 */
	private CharsetEncoder encoder;

	/**
	 * Maps an attribute index to its position in cellXfs, the number written in s attributes.
	 * writeCellXfs builds it, so styles.xml must be produced before any sheet is written.
	 */
	private IntHashtable2 cellAttrIndexHash;

	/**
	 * Maps an attribute index to its TextStyle for every attribute that gets a cellXfs entry, with
	 * key 0 for the default attribute. storeAttr builds it.
	 */
	private IntHashtable2 cellAttrHash;
	/**
	 * Pixel width of one character of the default font, computed in initData. Pixel widths are
	 * divided by it to give the character widths written in cols and sheetFormatPr; 96 px with a
	 * value of 8 gives 12.0.
	 */
	private int charWith;

	/**
	 * Highest free palette index for getColorIndex. It starts at 63 and moves down as new colors
	 * take slots.
	 */
	private int cIndex;

	/**
	 * Set by storeAttr when the default attribute names a font and an extra copy of it was stored.
	 * processCellValue then gives unstyled cells whose text starts with a non-Latin char the last
	 * cellXfs position.
	 */
	private boolean hasDoubleFontAttr;

	/**
	 * Sheet being exported. processSheets sets it before each processSheet call, and most write
	 * methods read it.
	 */
	private SheetView sheet;

	/**
	 * Palette slots for getColorIndex: 56 entries, where slot i stands for palette index i + 8.
	 * Slots 24 to 39 start as a copy of FileUtil2.codeTable entries 32 to 47.
	 */
	private com.android.a.a.g[] usedColorArray;

	/**
	 * One si element per shared-string entry, in index order. Its size is the uniqueCount written
	 * to sharedStrings.xml.
	 */
	private Vector<Element> siVec;

	/**
	 * Paths of the temporary sheetData files. deleteTempFiles removes them after every part has
	 * been written.
	 */
	private Vector<String> fileVec;

	/**
	 * Distinct number formats for numFmts. The format at position i gets numFmtId i + 176 in both
	 * writeNumFormat and writeXFFormat.
	 */
	protected Vector<TextStyle> numAttrVec;
	/**
	 * Distinct fonts in the order of the fonts list, so position i is fontId i.
	 */
	private Vector<TextStyle> fontAttrVec;
    /**
     * Distinct fills. writeFillAttrs inserts the reserved gray125 fill after entry 0, so entry i
     * above 0 is written as fillId i + 1.
     */
    private Vector<TextStyle> fillAttrVec;
    /**
     * Distinct borders in the order of the borders list, so position i is borderId i.
     */
    private Vector<TextStyle> borderAttrVec;
    /**
     * x14 namespace, created on first use by the data-bar and extension writers.
     */
    private Namespace x14Namespace;

    /**
     * Attribute indexes of every style written into dxfs, in dxf order across all sheets. A rule's
     * or filter's dxfId is the position of its style here, so every add to this list goes with
     * exactly one added dxf element.
     */
    private Vector<Integer> cfStyleRefVec;

	/**
	 * Hidden filter names queued by writeAutoFilter as {name key, sheet position, sheet!range}.
	 * writeDefinedNames appends them, which is why definedNames is written after all sheets.
	 */
	private Vector<String[]> filterNames;

	/**
	 * Root sst element of sharedStrings.xml. createSSTElem creates it before any cell is written,
	 * and the createSIElement variants append si children to it.
	 */
	private Element sst;

	/**
	 * Plain-text shared strings already stored, mapped to their index, so repeated text reuses one
	 * si entry.
	 */
	private Hashtable<String, Integer> strHash;

	/**
	 * Number of shared-string references from cells, duplicates included, written as the count
	 * attribute.
	 */
	private int realStrCount = 0;

	/**
	 * Index of the last si entry handed out. It starts at -1 so the first entry is 0.
	 */
	private int strIndex = -1;

	/**
	 * Source of header and footer text and first page numbers. initData builds it only when the
	 * workbook's parent holds the record it reads; without it writeHeaderFooter writes nothing.
	 */
	private StyleConverter hfer;

    /**
     * Writer for shapes, controls, chartsheets, cell objects and complex fills. It gets this
     * exporter as its context.
     */
    public ShapeWriter2 xlsShape;

	/**
	 * Running chart counter, handed out from 1 by getChartNum.
	 */
	private int chartNum = 1;

	public Namespace ssNameSpace;

    /**
     * x14ac namespace. It is declared on the style sheet, worksheets and revision parts and used
     * for dyDescent and knownFonts.
     */
    public Namespace x14acNameSpace;

	/**
	 * Folder of the xl part: the folder given to the base class plus xl.
	 */
	private String xlFolder;
	private Workbook workBook;
	/**
	 * Attribute table of the workbook; cellAt(i) gives the TextStyle of attribute index i.
	 */
	private TableCursor libSet;

	/**
	 * Running table number for the whole workbook, used for the table id and the tableN.xml file
	 * name. writeTableParts increments it after each table, so ids stay unique across sheets.
	 */
	private int tableIndex = 1;

	/**
	 * initData is called only after workBook and libSet are set, because it reads the workbook's
	 * default attribute, sheets and records. initData also runs beforeSave on every sheet and
	 * saveData, so constructing the exporter already prepares the model for saving.
	 */
	public SSToXLSX(int output, Workbook book, File saveFile, String xlFolder) {
		super(output, book.getParent(), saveFile, xlFolder);
		workBook = book;
		libSet = book.getLibSet();
		initData();
	}

	/**
	 * Appends one cfvo threshold to an icon set. With isx14 the element is in the x14 namespace
	 * and the value goes into an f child in the given namespace; otherwise it becomes a val
	 * attribute. A null operator adds nothing. The type comes from getCellValueType with rule type
	 * -1, so type 0 gives num and type 8 gives percent; unmapped types leave type off. Rule 4 adds
	 * gte=0.
	 */
	private void addCFVO(Element cfvo, Namespace namespace, int type, int rule, Object operator, int operType, boolean isx14) {
		if (operator == null) return;
		Element valElem;
		if (isx14)
			valElem = cfvo.addElement(new QName("cfvo", x14Namespace));
		else valElem = cfvo.addElement("cfvo");
		String t = getCellValueType(type, -1);
		if (t != null) valElem.addAttribute("type", t);

		if (rule == 4) {
			valElem.addAttribute("gte", "0");
		}
		if (isx14)
			valElem.addElement(new QName("f", namespace)).setText(processOperator(operator));
		else valElem.addAttribute("val", processOperator(operator));
	}

	/**
	 * Appends a style to the named-style list, creating the list on first use. storeAttr checks
	 * isExistCellStyleAttr first; addDefualtAttr does not.
	 */
	private void addCellStyleAttr(TextStyle attr) {
		if (this.cellStyleAttrVec == null) {
			cellStyleAttrVec = new Vector<TextStyle>();
		}
		cellStyleAttrVec.add(attr);
	}

	/**
	 * Streams one finished row to the temp file and removes it from the DOM, so only the row being
	 * built stays in memory. A null row, as before the first row, is ignored. The writer is
	 * flushed after every 300th index: an index of 299 flushes, 298 does not.
	 */
	private void addContentsToTempFile(EXMLWriter writer, Element root, Element parentNode, int i)
			throws IOException {
		if (parentNode != null) {
			writer.write(parentNode);
			parentNode.clearContent();
			root.remove(parentNode);
			// 每写入300个子节点刷新一次硬盘
			if ((i + 1) % 300 == 0) {
				writer.flush();
			}
		}
	}

	/**
	 * Makes the default attribute entry 0 of the font, border and fill lists and of cellAttrHash.
	 * This is why getFontId and getBorderId report position 0 as -1, after which writeXFFormat
	 * writes id 0. The default becomes a number format only when it has format text.
	 */
	private void addDefualtAttr() {
		fontAttrVec.add(this.defaultAttr);
		borderAttrVec.add(this.defaultAttr);
		fillAttrVec.add(this.defaultAttr);
		if (emo.fc.oox.ColorUtil.hasFrameText(this.defaultAttr))
			numAttrVec.add(this.defaultAttr);
		cellAttrHash.put(0, this.defaultAttr);
		addCellStyleAttr(this.defaultAttr);
	}

	/**
	 * Writes a cell value as a v child. t is set only when a type is given (b, s or e). A null
	 * text writes nothing, which is how an empty string from getSharedStrIndex leaves the cell
	 * without a value.
	 */
	private void addTextValue(Element vElem, String text, String type) {
		if (text == null)
			return;
		if (type != null) {
			vElem.addAttribute("t", type);
		}
		// From here vElem names the v child, so the text goes inside v and not into the c element.
		vElem = vElem.addElement("v");
		addText(vElem, text);
	}

	/**
	 * Builds a sqref from the range of each token, first token first, separated by single spaces.
	 * toks must hold at least one token, because toks[0] is read before the length is checked.
	 */
	private String addressToREF(FormulaToken[] toks) {
		String ref = null;
		int length = toks.length;
		ref = ColorUtil.toRangeRef(toks[0].indexA, toks[0].indexB, toks[0].indexC, toks[0].indexD);
		if (toks.length == 1)
			return ref;
		else
			for (int ind = 1; ind < length; ind++) {
				ref += ' ';
				ref += ColorUtil.toRangeRef(toks[ind].indexA, toks[ind].indexB, toks[ind].indexC, toks[ind].indexD);
			}
		return ref;
	}

	/**
	 * Escapes chars as _x, the toHex4 digits of the char, and _. Escaped chars are: controls 0x01
	 * to 0x1F other than LF and CR (so tab 0x09 is escaped), the two chars above 0xFFFD, and any
	 * char the encoder cannot encode alone. Each half of a surrogate pair fails canEncode on its
	 * own and is escaped separately. The result is a new String, so the shared buffer can be
	 * reused on the next call.
	 */
	String convertSpecialChar(String f) {
		if (this.textBuffer == null)
			this.textBuffer = new GrowableCharBuffer();
		else
			textBuffer.clear();

		if (encoder == null) {
			encoder = Charset.forName("UTF-8").newEncoder();
		}

		int flen = f.length();
		char ch;
		for (int i = 0; i < flen; i++) {
			ch = f.charAt(i);
			if (((ch >= 0x01 && ch <= 0x1f) && (ch != 0x0a) && (ch != 0x0d)) || (ch > 0xFFFD)
					|| !encoder.canEncode(ch)) {
				textBuffer.append("_x");
				textBuffer.append(emo.fc.oox.ColorUtil.toHex4(ch));
				textBuffer.append("_");
			} else
				textBuffer.append(ch);
		}
		return textBuffer.toString();
	}

	/**
	 * Returns colElem unchanged when a col element already exists for the run, so writeColAttr can
	 * put width, style, outline and hidden on one element. A new element covers columns desContCol
	 * + 1 to desContCol + sameColAttr in one-based numbers: column index 2 with a run of 3 gives
	 * min 3 and max 5.
	 */
	private Element createColElement(Element element, Element colElem, int desContCol, int sameColAttr) {
		if (colElem == null) {
			colElem = element.addElement("col");
			colElem.addAttribute("min", String.valueOf(desContCol + 1));
			colElem.addAttribute("max", String.valueOf(desContCol + sameColAttr));
		}
		return colElem;
	}

	/**
	 * Builds an id from a fixed prefix and twelve random uppercase hex digits. Callers loop until
	 * the id is not already a key of extConditionFormatting, because the random digits alone do
	 * not guarantee uniqueness.
	 */
	private static String createRandomID() {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < 12; i++) {
			// Math.random() is below 1, so the product truncates to 0 through 15 and every digit
			// is a real hex digit.
			str.append(getHexChar((int) (Math.random() * 16)));
		}
		return "0C2537F3-0000-0000-0500-" + str.toString();
	}

	/**
	 * Starts a new si entry under sst for a rich-text cell and fills it.
	 */
	private Element createSIElement(ComposeElement celElem) {
		Element siElem = sst.addElement("si");
		return createSIElement(celElem, siElem);
	}

	/**
	 * Fills siElem with the text of a rich-text cell. Text longer than 16448 chars is cut to that
	 * length and written as one plain t element without run formatting. Otherwise, each paragraph
	 * stored in the rows from getStartParaRow up to, not including, getEndParaRow is split by
	 * script class with splitText. Each piece becomes one r run with an rPr built from the
	 * paragraph attributes. writeRccValue reuses this method with an is element for inline
	 * strings.
	 */
	private Element createSIElement(ComposeElement celElem, Element siElem) {
		String text = CellTextUtil.getPlainText(celElem);
		if (text.length() > 16448) {
			text = text.substring(0, 16448);
			Element node = siElem.addElement("t");
			addText(node, text);
		} else {
			int begRow = celElem.getStartParaRow(null);
			int endRow = celElem.getEndParaRow(null);
			for (int i = begRow; i < endRow; i++) {
				int rowCount = auxSheet.rowLength(i);
				// Column 0 of each row is skipped; paragraphs are read from column 1 on. Empty and
				// missing paragraphs add no run.
				for (int j = 1; j < rowCount; j++) {
					Paragraph para = (Paragraph) auxSheet.getRaw(i, j);
					if (para == null)
						continue;

					String paraText = para.getText();
					if (paraText == null || paraText.length() == 0)
						continue;
					ArrayList<String> eleStrList = splitText(paraText);
					int size = eleStrList.size();
					AttributeSet2 attrs = para.getAttributes();
					for (int k = 0; k < size; k++) {
						paraText = eleStrList.get(k);
						Element rElem = siElem.addElement("r");
						Element rPrElem = rElem.addElement("rPr");
						if (attrs != null) {
							// onlyFont is true only when the piece has no space and starts with an
							// East Asian char, which makes setSubStrAttr prefer the Asian font
							// name.
							setSubStrAttr(this.wpDocument, this.attrManager, rPrElem, attrs,
									paraText.indexOf(' ') != -1 ? false : FontNameUtil.isEastAsianChar(paraText.charAt(0)));
						}
						Element node = rElem.addElement("t");
						if (paraText != null && paraText.length() > 0) {
							addText(node, paraText);
						}

					}
				}
			}
		}
		// A phoneticPr child closes every entry built here, in both the truncated and the
		// run-by-run case.
		writePhoneticPr(siElem);
		return siElem;
	}

	/**
	 * Plain-text entry: one si with one t child and no phoneticPr.
	 */
	private Element createSIElement(String text) {
		Element siElem = sst.addElement("si");
		Element element = siElem.addElement("t");
		addText(element, text);
		return siElem;
	}

	/**
	 * Creates the sharedStrings document and keeps its root in sst. processMain calls this before
	 * any sheet so cell writers can append si entries; processSharedStrings later writes this same
	 * document.
	 */
	private Document createSSTElem() {
		Document sstDoc = DocumentHelper.createDocument();
		sst = sstDoc.addElement("sst", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		return sstDoc;
	}

	/**
	 * Returns the existing sheetProtection element, or adds one. Only a new element gets sheet=1,
	 * and only for protection kinds 1 and 2, so kind 3 writes the option attributes without
	 * setting sheet.
	 */
	private Element createSheetProtection(Element sheetProElem, Element protectElem, int sheetState) {
		if (protectElem == null) {
			protectElem = sheetProElem.addElement("sheetProtection");
			if (sheetState == 1
					|| sheetState == 2)
				protectElem.addAttribute("sheet", "1");
		}
		return protectElem;
	}

	/**
	 * Opens a UTF-8 writer on the temp file with newlines and text trimming off, so streamed rows
	 * keep their whitespace exactly. The caller flushes and closes it.
	 */
	private EXMLWriter createXmlWriter(String tempFileName) throws FileNotFoundException, UnsupportedEncodingException {
		EXMLWriter tempWriter = new EXMLWriter(new FileOutputStream(new File(tempFileName)), "UTF-8");
		OutputFormat format = tempWriter.getOutputFormat();
		format.setNewlines(false);
		format.setTrimText(false);
		format.setOOXML(true);
		return tempWriter;
	}

	/**
	 * Removes every temp sheetData file listed in fileVec. Missing files are skipped, and the
	 * result of delete is not checked.
	 */
	private void deleteTempFiles() {
		if (this.fileVec != null) {
			int fileSize = this.fileVec.size();
			for (int i = 0; i < fileSize; i++) {
				File deleteFile = new File(this.fileVec.get(i));
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}
		}
	}

	/**
	 * Returns the position of the first range that contains (r, c), or -1 when none does;
	 * writeSelection writes it as activeCellId.
	 */
	private int getActiveCellId(CellRange[] activeRanges, int r, int c) {
		int length = activeRanges.length;
		for (int i = 0; i < length; i++) {
			if (activeRanges[i].contains(r, c))
				return i;
		}
		return -1;
	}

	/**
	 * Finds the border position of a style, first by equals and then by sameFlagSets. Position 0
	 * (the default border) and no match both give -1, after which writeXFFormat writes borderId 0
	 * without applyBorder.
	 */
	private int getBorderId(TextStyle fontStyle) {
		int borderId = borderAttrVec.indexOf(fontStyle);
		if (borderId < 0) {
			int size = borderAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameBorder = emo.fc.oox.ColorUtil.sameFlagSets(fontStyle, borderAttrVec.get(i));
				if (isSameBorder) {
					borderId = i;
					break;
				}
			}
		}
		return borderId > 0 ? borderId : -1;
	}

	/**
	 * Maps a threshold type to a cfvo type: 1 formula, 8 percent, 9 percentile, and 0 num when the
	 * rule type is 7, 2, 6 or -1 (addCFVO passes -1). Anything else gives null. The color-scale
	 * code then writes min or max with no val.
	 */
	private String getCellValueType(int type, int ruleType) {
		if (type == 1) return "formula";
		if (type == 0 && (ruleType == 7 ||
				ruleType == 2 ||
				ruleType == 6 ||
				ruleType == -1)) {
			return "num";
		}
		if (type == 8) {
			return "percent";
		}
		if (type ==9) {
			return "percentile";
		}
		return null;
	}

	/**
	 * Used by writeColAttr and getSameColAttrCount to compare neighbouring columns, so columns
	 * without their own attribute compare as having the sheet default.
	 */
	private int getColAttrIndex(int currentCol) {
		int colAttr = sheet.getLineAttr(currentCol);
		if (colAttr < 0)
			colAttr = sheet.getDefaultAttrIndex(); // choice: the sheet-wide default style is the default column attribute
		return colAttr;
	}

	/**
	 * Turns a conditional-format rule array into its cfRule type. Slot 8 holds the category; a
	 * missing slot 8 or an unknown value gives cellIs. Category 4 is split by slot 1 (6 errors, 7
	 * no errors, 4 blanks, 5 no blanks, 3 time period). When slot 1 is 2, slot 2 decides: 22
	 * contains, 23 not contains, 24 begins with, 25 ends with. Category 7 means duplicates when
	 * slot 2 is 36, else unique values. Example: slot 8 = 4, slot 1 = 2, slot 2 = 24 gives
	 * beginsWith.
	 */
	private String getConditionType(Object[] rule) {
		if (rule == null || rule.length <= 8 || rule[8] == null)
			return "cellIs";
		int type = (Integer)rule[8];
		switch (type) {
		case 0:
		case 1:
			return "colorScale";
		case 2:
			return "dataBar";
		case 3:
			return "iconSet";
		case 4:
			if ((Integer)rule[1] == 6)
				return "containsErrors";
			else if ((Integer)rule[1] == 7)
				return "notContainsErrors";
			else if ((Integer)rule[1] == 4)
				return "containsBlanks";
			else if ((Integer)rule[1] == 5)
				return "notContainsBlanks";
			else if ((Integer)rule[1] == 3)
				return "timePeriod";
			else if ((Integer)rule[1] == 2) {
				if ((Integer)rule[2] == 22)
					return "containsText";
				else if ((Integer)rule[2] == 23)
					return "notContainsText";
				else if ((Integer)rule[2] == 24)
					return "beginsWith";
				else if ((Integer)rule[2] == 25) {
					return "endsWith";
				}
			}
			return "cellIs";
		case 5:
			return "top10";
		case 6:
			return "aboveAverage";
		case 7:
			if (36 == (Integer)rule[2])
				return "duplicateValues";
			return "uniqueValues";
		case 8:
			return "expression";
		}

		return "cellIs";
	}

	/**
	 * Maps the internal names DataBase, Criteria, Extract, Print_Area and Print_Titles to their
	 * _xlnm. forms. Other names pass through unchanged, so a non-null input never gives null.
	 */
	private String getDefineNameAttr(String str) {
		if (str.equals("DataBase"))
			return "_xlnm._FilterDatabase";
		if (str.equals("Criteria"))
			return "_xlnm.Criteria";
		if (str.equals("Extract"))
			return "_xlnm.Extract";
		if (str.equals("Print_Area"))
			return "_xlnm.Print_Area";
		if (str.equals("Print_Titles"))
			return "_xlnm.Print_Titles";
		return str;
	}

	/**
	 * Finds a fill by equals, then by sameTabs, and returns its written fillId. Positions above 0
	 * shift by one for the gray125 fill that writeFillAttrs inserts after entry 0, so position 3
	 * becomes fillId 4. Position 0 and no match give -1, and writeXFFormat then writes fillId 0.
	 */
	private int getFillId(TextStyle nonborder) {
		int fillId = fillAttrVec.indexOf(nonborder);
		if (fillId < 0) {
			int size = fillAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameFill = emo.fc.oox.ColorUtil.sameTabs(nonborder, fillAttrVec.get(i));
				if (isSameFill) {
					fillId = i;
					break;
				}
			}
		}
		return fillId > 0 ? ++fillId : -1;
	}

	/**
	 * Finds the first font that sameFont matches. Position 0 (the default font) and no match both
	 * give -1, and writeXFFormat then writes fontId 0.
	 */
	private int getFontId(TextStyle fontStyle) {
		int size = fontAttrVec.size();
		int fontId = -1;
		for (int i = 0; i < size; i++) {
			boolean isSameFont = emo.fc.oox.ColorUtil.sameFont(fontStyle, fontAttrVec.get(i));
			if (isSameFont) {
				fontId = i;
				break;
			}
		}
		
		return fontId > 0 ? fontId : -1;
	}

	/**
	 * Returns the uppercase hex digit for 0 to 15, so 11 gives 'B'. Values outside that range give
	 * '0'.
	 */
	private static char getHexChar(int value) {
		int chValue = 0;
		if (value >= 10 && value <= 15) {
			chValue = 'A' + (value - 10);
		} else if (value >= 0 && value <= 9) {
			chValue = '0' + value;
		} else
			return '0';
		return (char) chValue;
	}

	private String getIconNameByType(int type) {
		switch (type) {
		case 0:
			return "3Arrows";
		case 1:
			return "3ArrowsGray";
		case 2:
			return "3Flags";
		case 3:
			return "3TrafficLights1";
		case 4:
			return "3TrafficLights2";
		case 5:
			return "3Signs";
		case 6:
			return "3Symbols";
		case 7:
			return "3Symbols2";
		case 8:
			return "3Stars";
		case 9:
			return "3Triangles";
		case 10:
			return "4Arrows";
		case 11:
			return "4ArrowsGray";
		case 12:
			return "4RedToBlack";
		case 13:
			return "4Rating";
		case 14:
			return "4TrafficLights";
		case 15:
			return "5Arrows";
		case 16:
			return "5ArrowsGray";
		case 17:
			return "5Rating";
		case 18:
			return "5Quarters";
		case 19:
			return "5Boxes";
		}
		return null;
	}

	/**
	 * Reads only the leading entries of the forward iterator whose row index is -1. The first
	 * entry with a real row, or with a negative column, ends the scan. The result is the last such
	 * column plus one: entries at columns 0 to 4 give 5, and a sheet with none gives 0.
	 */
	private int getMaxCol() {
		// 得到sheet的最大列数
		int endCol = 0;
		CellIterator<CellAttribute> iter = sheet.getForwardCells();
		while (iter.hasNext()) {
			CellAttribute cellAttr = iter.next();
			if (cellAttr == null)
				continue;

			int begCol1 = iter.currentRowIndex();
			int endCol1 = iter.currentColIndex();
			if (begCol1 != -1 || endCol1 < 0) {
				break;
			}
			endCol = endCol1 + 1;
		}
		return endCol;
	}
	
	/**
	 * Cuts header and footer text to its first 255 chars; shorter text is returned as it is.
	 */
	private String getMaxStringOfMS(String text) {
		if (text.length() > 255) {
			return text.substring(0, 255);
		}
		return text;
	}

	/**
	 * Finds a number format by equals, then by sameFrame. Unlike the font, fill and border
	 * lookups, position 0 is a valid result here, because numAttrVec holds the default only when
	 * it has format text. writeXFFormat adds 176 to the result to get the numFmtId.
	 */
	private int getNumId(TextStyle numStyle) {
		int numId = numAttrVec.indexOf(numStyle);
		if (numId < 0) {
			int size = numAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameNum = emo.fc.oox.ColorUtil.sameFrame(numStyle, numAttrVec.get(i));
				if (isSameNum) {
					numId = i;
					break;
				}
			}
		}
		return numId < 0 ? -1 : numId;
	}

	/**
	 * Counts how many columns starting at ind can share one col element. With a column CellStyle,
	 * the run continues while the next column has the very same style object. Without one, it
	 * continues while the next column has no CellStyle and the same attribute index from
	 * getColAttrIndex. The result is at least 1: if columns 5, 6 and 7 match and 8 differs, ind 5
	 * gives 3.
	 */
	private int getSameColAttrCount(CellStyle colStyle, int colAttr, int ind, int maxCol) {
		int sameColAttr = 1;
		if (colStyle != null) {
			while (colStyle == sheet.getStyle(ind + sameColAttr) && ind + sameColAttr <= maxCol) {
				sameColAttr++;
			}
		} else {
			if (colAttr >= 0) {
				while (colAttr == getColAttrIndex(ind + sameColAttr) && null == sheet.getStyle(ind + sameColAttr)
						&& ind + sameColAttr <= maxCol) {
					sameColAttr++;
				}
			} else {
				while (null == sheet.getStyle(ind + sameColAttr) && colAttr == getColAttrIndex(ind + sameColAttr)
						&& ind + sameColAttr <= maxCol) {
					sameColAttr++;
				}
			}
		}
		return sameColAttr;
	}

	/**
	 * Rich text is never shared: every call adds a new si entry and index, even for identical
	 * content, and counts one reference.
	 */
	private String getSharedStrIndex(ComposeElement text) {
		siVec.add(createSIElement(text));
		int index = ++strIndex;
		realStrCount++;
		return String.valueOf(index);
	}

	/**
	 * Returns the shared-string index of plain text, reusing the entry of equal text. Each call
	 * counts one reference, but only new text adds an si entry: "a", "b", "a" give indexes 0, 1, 0
	 * with count 3 and uniqueCount 2. Empty text returns null and gets no entry, and addTextValue
	 * then writes no value.
	 */
	private String getSharedStrIndex(String text) {
		if (text.length() == 0) {
			return null;
		}
		if (strHash == null) {
			strHash = new Hashtable<String, Integer>();
		}
		boolean isShared = isSharedString(text);

		if (isShared) {
			realStrCount++;
			return strHash.get(text).toString();
		} else {
			siVec.add(createSIElement(text));
			realStrCount++;
			int index = ++strIndex;
			strHash.put(text, index);
			return String.valueOf(index);
		}
	}

	/**
	 * Finds the block a stored sort applies to by locating its key titles in the sheet. Slots 0 to
	 * 2 hold up to three titles. A title containing the marker 列 (column), or 行 (row) for a column
	 * sort, is a position: the text after the marker is compared with column letters or with the
	 * one-based row number. Any other title is compared with cell values. The method returns
	 * {range, key positions}, or null when no title is stored.
	 */
	private Object[] getSortRange(Object[] rules, boolean isHorizontal) {
		String[] titles = null;
		int[] columnOrRow = null;
		int titleCount = 0;
		int max = 2;
		// Scans down from slot 2 to the last stored title; titles in slots 0 and 1 only give a
		// count of 2.
		while (max >= 0) {
			if (rules[max] == null)
				max--;
			else {
				titleCount = max + 1;
				break;
			}
		}

		if (titleCount == 0)
			return null;
		titles = new String[titleCount];
		for (int i = 0; i < titleCount; i++) {
			titles[i] = (String) rules[i];
		}
		columnOrRow = new int[titleCount];
		for (int i = 0; i < titleCount; i++) {
			columnOrRow[i] = -1;
		}
		CellIterator<CellAttribute> iter = sheet.getForwardCells();
		boolean isEnd = false;
		int first = -1, end = -1, firstColumn = -1, endColumn = -1;
		int colAndRow = -1, cellNum = 0;
		int titleColumn = -1;
		boolean hasTitles = true;
		while (iter.hasNext()) {
			CellAttribute cellAttr = iter.next();
			if (!isEnd) {
				for (int j = 0; j < titleCount; j++) {
					String title = null;
					// Once any title carries a marker, hasTitles stays false for the rest of the
					// scan.
					int index = titles[j].indexOf(isHorizontal ? "行" : "列");
					if (index < 0) {
						title = titles[j];
					} else {
						title = titles[j].substring(index + (isHorizontal ? "行" : "列").length());
						hasTitles = false;
					}
					if (!isHorizontal) {
						if (!(hasTitles && title.equals(cellAttr.getCellValue()))
								&& !(!hasTitles && title.equals(CellTextUtil.toColumnLetters(iter.currentColIndex()))))
							continue;
						// A match in a different row resets the found columns, so all titles must
						// be found in one row.
						if (colAndRow == -1 || iter.currentRowIndex() != colAndRow) {
							colAndRow = iter.currentRowIndex();
							for (int i = 0; i < titleCount; i++) {
								columnOrRow[i] = -1;
							}
							cellNum = 0;
						}
						if (columnOrRow[j] == -1) {
							columnOrRow[j] = iter.currentColIndex();
							cellNum++;
						}
						if (cellNum != titleCount)
							continue;
						// When every title has a column, that title row becomes both the first and
						// last row of the block.
						first = iter.currentRowIndex();
						end = first;
					} else {
						if (!(hasTitles && title.equals(cellAttr.getCellValue()))
								&& !(!hasTitles && title.equals(String.valueOf(iter.currentRowIndex() + 1)))) {
							continue;
						}
						if (titleColumn == -1 || iter.currentColIndex() != titleColumn && iter.currentRowIndex() != colAndRow) {
							titleColumn = iter.currentColIndex();
							for (int i = 0; i < titleCount; i++) {
								columnOrRow[i] = -1;
							}
							cellNum = 0;
						}
						if (columnOrRow[j] == -1) {
							columnOrRow[j] = iter.currentRowIndex();
							cellNum++;
						}
						if (cellNum != titleCount)
							continue;
					}
					isEnd = true;
				}
			}
			if (!isHorizontal) {
				// Below the title row the block grows one row at a time while rows follow without
				// a gap; a jump of more than one row ends the scan.
				if (first != -1 && iter.currentRowIndex() - end > 1) {
					break;
				} else if (first != -1 && iter.currentRowIndex() - end == 1) {
					end++;
				}
			} else {
				// For a column sort the block spans from the smallest to the largest column seen.
				// The scan ends at the first row past the previous one once all titles were found.
				if (firstColumn == -1 || firstColumn > iter.currentColIndex())
					firstColumn = iter.currentColIndex();
				if (endColumn < iter.currentColIndex())
					endColumn = iter.currentColIndex();
				if (colAndRow != -1 && iter.currentRowIndex() > colAndRow && isEnd)
					break;
				colAndRow = iter.currentRowIndex();
			}
		}
		if (cellNum < 0)
			return null;
		// The range runs from the first key position to the last, so key columns 1 and 3 over rows
		// 0 to 9 give the range from (0, 1) to (9, 3).
		if (!isHorizontal) {
			CellRange cr = new CellRange(first, columnOrRow[0], end, columnOrRow[titleCount - 1]);
			return new Object[] { cr, columnOrRow };
		} else {
			CellRange cr = new CellRange(columnOrRow[0], firstColumn, columnOrRow[titleCount - 1], endColumn);
			return new Object[] { cr, columnOrRow };
		}
	}

	/**
	 * Appends the number to the title, so 列 and 3 give 列3, the default name writeTable gives an
	 * unnamed table column.
	 */
	private String getTitleStr(String title, int id) {
		return title.concat(Integer.toString(id));
	}

	/**
	 * A cell is left out of sheetData when it has the same attribute as its row and its column, no
	 * value and no extra objects. Such a cell adds nothing beyond the row and column styles.
	 */
	private boolean isEmptyCell(CellAttribute cellAttribute, int r, int c) {
		return cellAttribute.getAttrIndex() == sheet.getRowAttr(r) && cellAttribute.getAttrIndex() == sheet.getLineAttr(c)
			&& cellAttribute.getCellValue() == null && cellAttribute.getOthersArray() == null;
	}

	/**
	 * Duplicate check for storeAttr. It uses the same sameFlagSets test as getBorderId, so each
	 * stored border can be found again when the xfs are written.
	 */
	private boolean isExistBorderAttr(TextStyle borderStyle) {
		int size = borderAttrVec.size();
		for (int i = 0; i < size; i++) {
			boolean isSameBorder = emo.fc.oox.ColorUtil.sameFlagSets(borderStyle, borderAttrVec.get(i));
			if (isSameBorder) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 判断CellStyleAttr属性是否存在
	 */
	private boolean isExistCellStyleAttr(TextStyle attr) {
		// Cell styles are compared only by outlineLevel, the value writeCellStyles and
		// writeCellStyleXfs pass to the StylesManager. A missing list means the style is not
		// present.
		if (this.cellStyleAttrVec == null) {
			return false;
		}
		int addOutlineLevel = attr.outlineLevel;
		int size = cellStyleAttrVec.size();
		for (int i = 0; i < size; i++) {
			if (addOutlineLevel == this.cellStyleAttrVec.get(i).outlineLevel) {
				return true;
			}
		}
		return false;
	}


    /**
     * Duplicate check for storeAttr with the same sameTabs test that getFillId uses.
     */
    private boolean isExistFillAttr(TextStyle attr) {
        int size = fillAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (emo.fc.oox.ColorUtil.sameTabs(attr, (TextStyle) fillAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate check for storeAttr with the same sameFont test that getFontId uses.
     */
    private boolean isExistFontAttr(TextStyle attr) {
        int size = fontAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (emo.fc.oox.ColorUtil.sameFont(attr, (TextStyle) fontAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate check for storeAttr with the same sameFrame test that getNumId uses.
     */
    private boolean isExistNumAttr(TextStyle attr) {
        int size = numAttrVec.size();
        for (int i = 0; i < size; i++) {
            if (emo.fc.oox.ColorUtil.sameFrame(attr, (TextStyle) numAttrVec.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether filter record i belongs to a table. The table ids are those at 210/16, the
     * list writeTableParts exports, and slot 5 of a table record names its filter row.
     * writeAutoFilter and processAutoFilterStyle skip such filters and leave them to the table
     * part.
     */
    private boolean isListRow(int i, DoorsRecord ss) {
        Object obj = ss.getAttribute(210, 16);
        if (obj != null && (obj instanceof int[])) {
            int[] iArr = (int[]) obj;
            int rc = iArr.length;
            if (rc > 0) {
                for (int index = 0; index < rc; index++) {
                    Object[] objArr = ss.getRow(iArr[index]);
                    if (objArr.length > 5 && ((Number) objArr[5]).intValue() == i) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the text is already a key of strHash; a null table means nothing is shared
     * yet.
     */
    private boolean isSharedString(String str) {
        if (this.strHash == null) return false;

        if (this.strHash.containsKey(str)) {
            return true;
        }
        return false;
    }

    /**
     * Chars that make addText set xml:space=preserve when they start or end a text: space, LF, CR
     * and form feed (32, 10, 13, 12).
     */
    private boolean isSpecialChar(char ch) {
        return ch == 32 || ch == 10 || ch == 13 || ch == 12;
    }

    /**
     * Translates a stored filter operator into {index into OoxConstants.OPERATORS, wildcard mode}.
     * In writeAutoFilter, mode 1 appends *, mode 2 prepends * and mode 3 wraps the value. Example:
     * 11 gives {2, 3}, so the value ab is written as *ab* with no operator attribute, since index
     * 2 is not written. Unknown codes give null, and writeAutoFilter then drops the column filter.
     */
    private int[] judgeEIOOperatorToMS(int op) {
        switch (op) {
            case 1:
                return new int[]{2, 0};
            case 2:
                return new int[]{3, 0};
            case 3:
                return new int[]{4, 0};
            case 4:
                return new int[]{6, 0};
            case 5:
                return new int[]{5, 0};
            case 6:
                return new int[]{7, 0};
            case 7:
                return new int[]{2, 1};
            case 8:
                return new int[]{3, 1};
            case 9:
                return new int[]{2, 2};
            case 10:
                return new int[]{3, 2};
            case 11:
                return new int[]{2, 3};
            case 12:
                return new int[]{3, 3};
            default:
                return null;
        }
    }

    /**
     * Names for the dataConsolidate function attribute. Code 0 and unknown codes give null, and
     * writeDataConsolidate then leaves the attribute off.
     */
    String judgeFunName(int type) {
        switch (type) {
            case 1:
                return "count";
            case 2:
                return "average";
            case 3:
                return "max";
            case 4:
                return "min";
            case 5:
                return "product";
            case 6:
                return "countNums";
            case 7:
                return "stdDev";
            case 8:
                return "stdDevp";
            case 9:
                return "var";
            case 10:
                return "varp";
            default:
                return null;
        }
    }


    /**
     * Writes the f element for the top-left cell of an array formula. Row 213 of the aux sheet
     * lists the array ranges. Only a cell at the first row and column of one of them gets f with
     * t=array, the range ref and the formula text. Other cells of the array get no f here, though
     * processFormulaCell still writes their cached value. A failure is logged and leaves the cell
     * without a formula.
     */
    private void processArrayFormula(int readRow, int readCol, ValueWrapper vw, Element c) {
        try {
            int isExist = auxSheet.rowLength(213);
            if (isExist == 0) {
                return;
            }
            CellRange[] cellRange = new CellRange[isExist];
            boolean b = false;
            CellRange range = null;
            Object[] objs = auxSheet.getObjects(213);
            // The ranges are copied out first. The search below runs from the last range back, so
            // the last matching range in the row is used.
            for (int i = isExist - 1; i >= 0; --i) {
                cellRange[i] = (CellRange) objs[i];
            }

            // find the array range whose top-left cell is the current cell
            for (int i = isExist - 1; i >= 0; --i) {
                range = cellRange[i];
                if (range != null) {
                    if (readRow == range.r0() && readCol == range.c0()) {
                        b = true;
                        break;
                    }
                }
            }
            if (b) {
                Element f = c.addElement("f");
                f.addAttribute("t", "array");
                this.addText(f, this.processOperator(vw, readRow, readCol));
                f.addAttribute("ref", ColorUtil.toRangeRef(range.r0(), range.c0(), range.r1(), range.c1()));
            }

        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }


    /**
     * Adds dxf entries for the color filters of the sheet's own autoFilters; table filters are
     * skipped through isListRow. For each column filter of type 11 or 12 whose record names a
     * style in slot 18, a dxf fill is written once per style reference, with slot 10 passed as the
     * default-fill flag. The reference is recorded in cfStyleRefVec so writeAutoFilter can find
     * the dxf position later.
     */
    private void processAutoFilterStyle(Element table, DoorsRecord ss) {
        Object obj = ss.getAttribute(210, 9);
        if (obj != null && (obj instanceof int[])) {
            int[] mr = (int[]) obj;
            int mrSize = mr.length;

            for (int r = 0; r < mrSize; r++) {
                if (!isListRow(mr[r], ss)) {
                    Object[] objs = ss.getRow(mr[r]);

                    if (objs != null) {

                        int[] typeArr = (int[]) objs[1];
                        int[] ridArr = (int[]) objs[2];

                        int size = typeArr.length;


                        for (int k = 0; k < size; k++) {
                            if (typeArr[k] == 11 || typeArr[k] == 12) {
                                Object[] cfObjs = ss.getRow(ridArr[k]);
                                boolean visible = cfObjs[10] != null ? ((Boolean) cfObjs[10]).booleanValue() : false;
                                int sref = cfObjs[18] != null ? ((Integer) cfObjs[18]).intValue() : -1;

                                if (sref > -1) {
                                    if (cfStyleRefVec == null) {
                                        cfStyleRefVec = new Vector<Integer>();
                                    }

                                    if (cftNumAttrVec == null) {
                                        cftNumAttrVec = new Vector<TextStyle>();
                                    }


                                    // A style already written, or missing from the attribute
                                    // table, gets no new dxf, which keeps cfStyleRefVec and the
                                    // dxf list aligned.
                                    if (cfStyleRefVec.indexOf(Integer.valueOf(sref)) < 0 && (libSet.cellAt(sref)) != null) {
                                        writeDXFFillFormat(table.addElement("dxf"), libSet.cellAt(sref),
                                                typeArr[k], visible);

                                        cfStyleRefVec.add(Integer.valueOf(sref));
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * Writes one conditionalFormatting block for range mr from the rule ids listed in slot 5 of
     * record type. Plain rules become cfRule children. Icon sets go only to extConditionFormatting
     * for the x14 extension. Data bars get both a plain rule and an x14 id that links to the
     * extension rule. Generated formulas refer to the top-left cell of the range. Errors are
     * logged and end the block.
     */
    private void processCF(Element worksheet, int type, String referText, MergeRange mr) {
        try {
            Object[] cf = auxSheet.getObjects(type);
            int size = ((int[]) cf[5]).length;
            Element conditionalFormatting = null;
            int anchorRow = mr.getTopRow();
            int anchorCol = mr.getFirstColumn();
            String sqref = ColorUtil.toRangeRef(anchorRow, anchorCol, mr.getLastRow(), mr.getLastColumn());

            String formuraTemp = null;

            // Each rule's priority is one more than the number of rules in the block with a higher
            // stored value in slot 6: stored values 5, 2 and 9 give priorities 2, 3 and 1.
            int[] priority = new int[size];
            int priori = 1;

            for (int i = 0; i < size; i++) {
                Object[] cfObjs = auxSheet.getObjects(((int[]) cf[5])[i]);

                priority[i] = 1;


                if ((cfObjs.length > 6) && cfObjs[6] != null && size > 1) {
                    for (int j = 0; j < size; j++) {
                        Object[] objs = auxSheet.getObjects(((int[]) cf[5])[j]);
                        if ((objs.length > 6) && objs[6] != null && ((Integer) cfObjs[6]).intValue() < ((Integer) objs[6]).intValue()) {
                            priority[i]++;
                        }
                    }
                }

                String type2 = getConditionType(cfObjs);

                if ("iconSet".equalsIgnoreCase(type2)) {

                    if (extConditionFormatting == null) {
                        extConditionFormatting = new Hashtable<String, Object[]>();
                    }

                    String idStr = null;

                    // Retries until the random id is unused, because the id is the map key.
                    do {
                        idStr = createRandomID();
                    }
                    while (extConditionFormatting.get(idStr) != null);

                    extConditionFormatting.put(idStr, new Object[]{sqref, cfObjs});
                    // Icon sets get no plain cfRule; writeExtList writes them in full.
                    continue;
                }


                // The block element is created with the first plain rule, so a range holding only
                // icon sets writes no empty conditionalFormatting.
                if (conditionalFormatting == null) {
                    conditionalFormatting = worksheet.addElement("conditionalFormatting");
                    conditionalFormatting.addAttribute("sqref", sqref);
                }

                Element cfRule = conditionalFormatting.addElement("cfRule");

                cfRule.addAttribute("type", type2);

                if ((cfObjs.length > 7) && cfObjs[7] instanceof Boolean && ((Boolean) cfObjs[7]).booleanValue()) {
                    cfRule
                            .addAttribute("stopIfTrue", "1");
                }

                // With several rules the computed rank is used; a single rule keeps its stored
                // priority. Rules without a stored value count up from the previous one.
                if ((cfObjs.length > 6) && (cfObjs[6] instanceof Integer)) {
                    priori = (size > 1) ? priority[i] : ((Integer) cfObjs[6]).intValue();
                } else {
                    priori++;
                }

                cfRule.addAttribute("priority", String.valueOf(priori));


                if ("cellIs".equals(type2) || "expression".equals(type2)) {
                    int op = (cfObjs[2] != null) ? ((Integer) cfObjs[2]).intValue() : 0;

                    // Negative operator codes fall back to index 0.
                    if (op < 0) {
                        op = 0;
                    }
                    cfRule.addAttribute("operator", OoxConstants.OPERATORS[op]); // choice: a cell-value rule keeps the comparison codes of validations (0 between ... 7 lessThanOrEqual)

                    Element formula = cfRule.addElement("formula");
                    processOperator(formula, cfObjs[3]);

                    // A second formula is written only when slot 4 holds the second bound.
                    if (cfObjs[4] != null) {
                        formula = cfRule.addElement("formula");
                        processOperator(formula, cfObjs[4]);
                    }
                } else if ("top10".equals(type2)) {
                    // Operator codes 9 and 11 mean bottom, and 10 and 11 mean percent. The rank
                    // defaults to 10 when slot 3 is not an Integer.
                    if ((cfObjs[2] instanceof Integer) && (((Integer) cfObjs[2]).intValue() == 9 || ((Integer) cfObjs[2]).intValue() == 11)) {
                        cfRule.addAttribute("bottom", "1");
                    }
                    if ((cfObjs[2] instanceof Integer) && (((Integer) cfObjs[2]).intValue() == 10 || ((Integer) cfObjs[2]).intValue() == 11)) {
                        cfRule.addAttribute("percent", "1");
                    }


                    cfRule.addAttribute("rank", (cfObjs[3] instanceof Integer) ? ((Integer) cfObjs[3]).toString() : String.valueOf(10));
                } else if ("aboveAverage".equals(type2)) {
                    // Codes 13 to 21 set the below, equal and standard-deviation flags. Codes 19
                    // and 21 fall through to 18 and 20, adding stdDev 2 or 3 after aboveAverage=0.
                    if (cfObjs[2] instanceof Integer) {
                        switch (((Integer) cfObjs[2]).intValue()) {
                            case 13:
                                cfRule.addAttribute("aboveAverage", "0");
                                break;
                            case 14:
                                cfRule.addAttribute("equalAverage", "1");
                                break;
                            case 15:
                                cfRule.addAttribute("aboveAverage", "0");
                                cfRule.addAttribute("equalAverage", "1");
                                break;
                            case 16:
                                cfRule.addAttribute("stdDev", "1");
                                break;
                            case 17:
                                cfRule.addAttribute("aboveAverage", "0");
                                cfRule.addAttribute("stdDev", "1");
                                break;
                            case 19:
                                cfRule.addAttribute("aboveAverage", "0");
                            case 18:
                                cfRule.addAttribute("stdDev", "2");
                                break;
                            case 21:
                                cfRule.addAttribute("aboveAverage", "0");
                            case 20:
                                cfRule.addAttribute("stdDev", "3");
                                break;
                        }

                    }
                } else if ("containsErrors".equals(type2)) {
                    // The error and blank rules carry a formula on the anchor cell, built by
                    // toRangeRef with equal corners, so the formula is relative to the first cell
                    // of the range.
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("ISERROR(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(")");
                    formula.addText(formulaStr.toString());
                } else if ("notContainsErrors".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("NOT(ISERROR(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))");
                    formula.addText(formulaStr.toString());
                } else if ("containsBlanks".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("LEN(TRIM(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))=0");
                    formula.addText(formulaStr.toString());
                } else if ("notContainsBlanks".equals(type2)) {
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("LEN(TRIM(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))>0");
                    formula.addText(formulaStr.toString());
                } else if ("timePeriod".equals(type2)) {
                    // Time-period codes 27 to 35 map to today, yesterday, tomorrow, last 7 days,
                    // last/this/next week and last/this/next month, each with its date formula;
                    // 28, for example, gives FLOOR(cell, 1)=TODAY()+1. Other codes write only the
                    // type.
                    int op = (cfObjs[2] instanceof Integer) ? ((Integer) cfObjs[2]).intValue() : -1;
                    String a1ID = ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol);

                    if (op == 27) {
                        cfRule.addAttribute("timePeriod", "today");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()");
                        formula.setText(formulaStr.toString());
                    } else if (op == 26) {
                        cfRule.addAttribute("timePeriod", "yesterday");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()-1");
                        formula.setText(formulaStr.toString());
                    } else if (op == 28) {
                        cfRule.addAttribute("timePeriod", "tomorrow");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(", 1)=TODAY()+1");
                        formula.setText(formulaStr.toString());
                    } else if (op == 29) {
                        cfRule.addAttribute("timePeriod", "last7Days");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",1)<=6,FLOOR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",1)<=TODAY())");
                        formula.setText(formulaStr.toString());
                    } else if (op == 30) {
                        cfRule.addAttribute("timePeriod", "lastWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)<(WEEKDAY(TODAY())+7))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 31) {
                        cfRule.addAttribute("timePeriod", "thisWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(TODAY()-ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()<=7-WEEKDAY(TODAY()))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 32) {
                        cfRule.addAttribute("timePeriod", "nextWeek");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(");
                        formulaStr.append(a1ID);
                        formulaStr.append(",0)-TODAY()<(15-WEEKDAY(TODAY())))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 33) {
                        cfRule.addAttribute("timePeriod", "lastMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(EDATE(TODAY(),0-1)),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(EDATE(TODAY(),0-1)))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 34) {
                        cfRule.addAttribute("timePeriod", "thisMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(TODAY()),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(TODAY()))");
                        formula.setText(formulaStr.toString());
                    } else if (op == 35) {
                        cfRule.addAttribute("timePeriod", "nextMonth");
                        Element formula = cfRule.addElement("formula");
                        StringBuilder formulaStr = new StringBuilder();
                        formulaStr.append("AND(MONTH(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=MONTH(EDATE(TODAY(),0+1)),YEAR(");
                        formulaStr.append(a1ID);
                        formulaStr.append(")=YEAR(EDATE(TODAY(),0+1)))");
                        formula.setText(formulaStr.toString());
                    }
                } else if ("colorScale".equalsIgnoreCase(type2)) {
                    // Writes the min, optional mid and max thresholds, then the same number of
                    // colors in the same order. Slot 8 equal to 1 adds the midpoint (slots 11, 12,
                    // 4 and color 13). Min uses slots 1, 2, 3 and color 10; max uses slots 14, 15,
                    // 16 and color 17. A threshold whose type maps to nothing is written as min
                    // (max for the last) with no val.
                    Element colorScale = cfRule.addElement("colorScale");

                    int op = (cfObjs[8] instanceof Integer) ? ((Integer) cfObjs[8]).intValue() : -1;


                    Element minEle = colorScale.addElement("cfvo");
                    formuraTemp = getCellValueType(((Integer) cfObjs[1]).intValue(), ((Integer) cfObjs[2]).intValue());

                    minEle.addAttribute("type",
                            (formuraTemp == null) ? "min" : formuraTemp);

                    if (formuraTemp != null) {
                        minEle.addAttribute("val", processOperator(cfObjs[3]));
                    }


                    if (op == 1) {
                        Element midEle = colorScale.addElement("cfvo");
                        formuraTemp = getCellValueType(((Integer) cfObjs[11]).intValue(), ((Integer) cfObjs[12]).intValue());

                        midEle.addAttribute("type",
                                (formuraTemp == null) ? "min" : formuraTemp);


                        if (formuraTemp != null) {
                            midEle.addAttribute("val", processOperator(cfObjs[4]));
                        }
                    }

                    Element maxEle = colorScale.addElement("cfvo");
                    formuraTemp = getCellValueType(((Integer) cfObjs[14]).intValue(), ((Integer) cfObjs[15]).intValue());
                    // a formula maximum is always written with the "formula" type
                    if (cfObjs[16] instanceof Formula) {
                        formuraTemp = "formula";
                    }
                    maxEle.addAttribute("type",
                            (formuraTemp == null) ? "max" : formuraTemp);


                    if (formuraTemp != null) {
                        maxEle.addAttribute("val", processOperator(cfObjs[16]));
                    }

                    Element minColor = colorScale.addElement("color");
                    minColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[10]).intValue()));

                    if (op == 1) {
                        Element midColor = colorScale.addElement("color");
                        midColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[13]).intValue()));
                    }

                    Element maxColor = colorScale.addElement("color");
                    maxColor.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[17]).intValue()));
                } else if ("containsText".equalsIgnoreCase(type2)) {
                    // Text rules write the operator, the text attribute from slot 9 and a formula
                    // that tests the anchor cell for that text.
                    cfRule.addAttribute("operator", "containsText");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("NOT(ISERROR(SEARCH(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\", ");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(")))");
                    formula.setText(formulaStr.toString());

                } else if ("notContainsText".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "notContains");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("ISERROR(SEARCH(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\", ");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append("))");
                    formula.setText(formulaStr.toString());
                } else if ("beginsWith".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "beginsWith");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("LEFT(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(",LEN(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"))=\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"");
                    formula.setText(formulaStr.toString());
                } else if ("endsWith".equalsIgnoreCase(type2)) {
                    cfRule.addAttribute("operator", "endsWith");
                    cfRule.addAttribute("text", String.valueOf(cfObjs[9]));
                    Element formula = cfRule.addElement("formula");
                    StringBuilder formulaStr = new StringBuilder();
                    formulaStr.append("RIGHT(");
                    formulaStr.append(ColorUtil.toRangeRef(anchorRow, anchorCol, anchorRow, anchorCol));
                    formulaStr.append(",LEN(\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"))=\"");
                    formulaStr.append(cfObjs[9]);
                    formulaStr.append("\"");
                    formula.setText(formulaStr.toString());
                } else if ("dataBar".equalsIgnoreCase(type2)) {
                    // showValue=0 is written when slot 12 is 0, and slot 14 is the bar color. The
                    // thresholds are fixed to min and max here; lengths, borders and negative
                    // colors are written by the x14 rule.
                    Element dataBar = cfRule.addElement("dataBar");

                    if (((Integer) cfObjs[12]).intValue() == 0) {
                        dataBar.addAttribute("showValue", "0");
                    }

                    Element cfvo1 = dataBar.addElement("cfvo");
                    cfvo1.addAttribute("type", "min");
                    Element cfvo2 = dataBar.addElement("cfvo");
                    cfvo2.addAttribute("type", "max");
                    Element color = dataBar.addElement("color");
                    color.addAttribute("rgb", ColorUtil.toRgbHex(((Integer) cfObjs[14]).intValue()));
                    if (x14Namespace == null) {
                        x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
                    }

                    // The ext element carries the x14 id that writeExtList uses as the id of the
                    // matching extension rule.
                    Element cfExt = cfRule.addElement("extLst").addElement("ext");
                    cfExt.add(x14Namespace);
                    cfExt.addAttribute("uri", "{B025F937-C7B1-47D3-B67F-A62EFF666E3E}");
                    if (extConditionFormatting == null) {
                        extConditionFormatting = new Hashtable<String, Object[]>();
                    }

                    String idStr = null;

                    do {
                        idStr = createRandomID();
                    }
                    while (extConditionFormatting.get(idStr) != null);

                    Element name = cfExt.addElement(new QName("id", x14Namespace));
                    name.setText(idStr);

                    extConditionFormatting.put(idStr, new Object[]{sqref, cfObjs});
                    // Data bars skip the dxfId step below.
                    continue;
                }

                // dxfId is the position of the rule's style in cfStyleRefVec, filled earlier by
                // writeDxfs. A style not found there gets no dxfId.
                int sref = (cfObjs[5] != null) ? ((Integer) cfObjs[5]).intValue() : -1;

                if (sref > -1 && this.cfStyleRefVec != null) {
                    int stylePos = this.cfStyleRefVec.indexOf(Integer.valueOf(sref));
                    if (stylePos >= 0) {
                        cfRule.addAttribute("dxfId", String.valueOf(stylePos));
                    }
                }

            }

        } catch (Exception e10) {
            ShapeUtil.logException(e10);
        }
    }

	/**
	 * 处理style.xml文件
	 * 
	 */
	private void processStyle() {
		// Builds styles.xml. storeAttr must run first to fill the style lists. The writers then
		// follow the styleSheet element order: numFmts, fonts, fills, borders, cellStyleXfs,
		// cellXfs with cellStyles right after, dxfs, tableStyles. This runs before any sheet
		// because writeCellXfs builds cellAttrIndexHash and writeDxfs fills cfStyleRefVec, which
		// the sheet writers index into.
		Document doc = DocumentHelper.createDocument();
		Element element = null;
		element = doc.addElement("styleSheet", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		element.add(this.mcNameSpace);
		element.addAttribute(new QName("Ignorable", this.mcNameSpace), "x14ac");
		// x14ac Microsoft Excel 2010中才有的属性
		element.add(this.x14acNameSpace);

		this.storeAttr();

		// 在这调各个XXXattrs
		this.writeNumAttrs(element);
		this.writeFontAttrs(element);
		this.writeFillAttrs(element);
		this.writeBoderAttrs(element);
		this.writeCellStyleXfs(element);
		this.writeCellXfs(element);
		this.writeDxfs(element);
		this.writeTableStyles(element);

		this.createXmlFile(this.xlFolder + File.separator + "styles.xml", doc);
		this.contentType.addAlt("/xl/styles.xml",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml");
		this.mainRelShip
				.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
	}

	/**
	 * 处理表样式
	 */
	private void processTableStyles(Element element) {
	}

	/**
	 * Adds dxf entries for the filters of tables (ids at 210/16). Slot 5 of each table record
	 * names its filter record; color filters (types 11, 12) there get a dxf fill for the style in
	 * slot 18. The style ids listed in slots 7 to 10 of the table record get full dxf formats.
	 * Each style reference is written once for the whole workbook, checked against cfStyleRefVec.
	 */
	private void processTableFilterStyle(Element element, DoorsRecord auxsheet) {
		// 从columnfiltery
		Object columnFilter = auxsheet.getValue(210, 16);
		if (columnFilter != null && columnFilter instanceof int[]) {
			int[] filterColumnIDs = (int[]) columnFilter;
			int filterLength = filterColumnIDs.length;
			if (filterLength > 0) {
				for (int i = 0; i < filterLength; i++) {
					Object[] fCols = auxsheet.getRecord(filterColumnIDs[i]);
					if (fCols != null) {
						// A filter id of 0 or below means the table has no filter record.
						int cfID = ((Number) fCols[5]).intValue();
						if (cfID > 0) {
							Object[] cfs = auxsheet.getRecord(cfID);
							int[] types = (int[]) cfs[1];
							int[] ids = (int[]) cfs[2];
							int len = types.length;
							for (int j = 0; j < len; j++) {
								if (types[j] == 11 || types[j] == 12) {
									Object[] objs = auxsheet.getRecord(ids[j]);
									boolean isTop = objs[10] != null ? (Boolean) objs[10] : false;
									int ref = -1;
									if (objs[18] != null)
										ref = (Integer) objs[18];
									if (ref > -1) {
										if (cfStyleRefVec == null)
											cfStyleRefVec = new Vector<Integer>();
										if (cftNumAttrVec == null)
											cftNumAttrVec = new Vector<TextStyle>();
										if (cfStyleRefVec.indexOf(ref) < 0) {
											if (libSet.cellAt(ref) != null) {
												this.writeDXFFillFormat(element.addElement("dxf"), libSet.cellAt(ref), types[j],
														isTop);
												cfStyleRefVec.add(ref);
											}
										}
									}
								}
							}
						}

						if (fCols[7] != null) {
							for (int j = 0; j < ((int[]) fCols[7]).length; j++) {
								int ref = ((int[]) fCols[7])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.cellAt(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.cellAt(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[8] != null) {
							for (int j = 0; j < ((int[]) fCols[8]).length; j++) {
								int ref = ((int[]) fCols[8])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.cellAt(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.cellAt(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[9] != null) {
							for (int j = 0; j < ((int[]) fCols[9]).length; j++) {
								int ref = ((int[]) fCols[9])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.cellAt(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.cellAt(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[10] != null) {
							for (int j = 0; j < ((int[]) fCols[10]).length; j++) {
								int ref = ((int[]) fCols[10])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.cellAt(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.cellAt(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// 获取当前sheet表单的条件格式属性
	private void processCFStyle(Element element, DoorsRecord auxsheet, int row, MergeRange validRange) {

		// Writes a dxf for the style named in slot 5 of each rule of the conditional-format
		// record, once per style for the whole workbook. Missing rule records are skipped. An
		// error is logged and stops the rest of the record.
		try {
			Object[] cf = auxsheet.getRow(row);
			int len = ((int[]) cf[5]).length;
			for (int i = 0; i < len; i++) {
				Object[] cfItem = auxsheet.getRow(((int[]) cf[5])[i]);
				if (cfItem == null) {
					continue;
				}
				int ref = -1;
				if (cfItem[5] != null) {
					ref = (Integer) cfItem[5];
				}
				if (ref > -1) {
					if (this.cfStyleRefVec == null) {
						this.cfStyleRefVec = new Vector<Integer>();
					}
					if (this.cftNumAttrVec == null) {
						this.cftNumAttrVec = new Vector<TextStyle>();
					}
					if (this.cfStyleRefVec.indexOf((int) ref) < 0) {
						this.writeDXFFormat(element.addElement("dxf"), this.libSet.cellAt((int) ref));
						this.cfStyleRefVec.add((int) ref);
					}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	/**
	 * 处理sharedStrings.xml文件
	 * 
	 * @param document
	 */
	private void processSharedStrings(Document document) {
		// Writes sharedStrings.xml only if at least one entry exists; otherwise no part, content
		// type or relationship is added. count is every reference and uniqueCount the number of
		// entries, so this must run after all sheets.
		if (this.siVec == null) {
			return;
		} else {
			int cnt = this.siVec.size();
			if (cnt == 0) {
				return;
			}
			sst.addAttribute("count", String.valueOf(this.realStrCount));
			sst.addAttribute("uniqueCount", String.valueOf(cnt));
			this.createXmlFile(xlFolder + File.separator + "sharedStrings.xml", document);
			this.contentType.addAlt("/xl/sharedStrings.xml",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");
			this.mainRelShip.addRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
					"sharedStrings.xml", null);
		}

	}

	/**
	 * 处理修订
	 */
	private void processRevision() {
		// Writes the revisions folder only when row 20 of the workbook's record 0 holds change
		// entries. The headers part, one log per change and an empty userNames part are written
		// from them.
		Object[] revisions = this.workBook.getDoorsRowObject(0, 20);
		if (revisions != null && revisions.length > 0) {
			String revision = xlFolder + File.separator + "revisions";
			FileUtil2.ensureDirectory(revision);
			this.writeHeaders(revision, revisions);
			this.writeUserNames(revision);
		}
	}

	/**
	 * 处理工作簿内所有sheet
	 * 
	 * @param workbookElement
	 * @throws IOException
	 */
	private void processSheets(Element workbookElement) throws IOException {
		// Writes every sheet in order, first swapping in the per-sheet fields that the cell and
		// rich-text writers read: sheet, auxSheet, the sheet's rich-text document and its
		// attribute manager. When CellRefTable holds keys, its values are pushed into the workbook
		// first.
		if (CellRefTable.getInstance().getCellKeys() != null) {
			CellRefTable.getInstance().pushCellValues(this.workBook);
		}
		Element sheets = workbookElement.addElement("sheets");
		Vector<SheetView> sheetVector = this.workBook.getSheetVector();
		int len = sheetVector.size();
		for (int i = 0; i < len; i++) {
			this.sheet = sheetVector.elementAt(i);
			this.auxSheet = this.sheet.getAuxSheet();
			this.wpDocument = STWordCache.getOrCreateWord(this.auxSheet, 7).getDocument();
			attrManager = this.wpDocument.getAttributeStyleManager();
			this.processSheet(sheets, i, this.sheet.isChartSheet());
		}

		// The warning is shown once after all sheets, however many failed.
		if (!this.isSuccess) {
			MessageDialog.showOnUiThread("w11553");
		}
	}

	/**
	 * 将单个的sheet信息输出xml文件
	 * 
	 * @param workbookElement
	 * @param sheetIndex
	 * @param isChartSheet
	 * @throws IOException
	 */
	private void processSheet(Element workbookElement, int sheetIndex, boolean isChartSheet) throws IOException {
		// 新建一个dom文档
		Document document = DocumentHelper.createDocument();
		// Builds one worksheet or chartsheet part. The write calls follow the worksheet element
		// order of the schema, so a new element must be inserted at its schema position. sheetData
		// needs cellAttrIndexHash from processStyle. Shapes, controls, pivots, tables and the x14
		// extension come after the cell data. The part's relationships are collected in
		// relationResolver and written to a rels file only if any exist.
		Element e = document.addElement(isChartSheet ? "chartsheet" : "worksheet",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");// worksheet
		// 添加namespace
		e.add(this.relNameSpace);
		e.add(this.xdrNameSpace);
		
		e.addNamespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");

		// 创建相关内容的关系节点对象
		RelationResolver relationResolver = new RelationResolver();

		if (isChartSheet) {
			this.writeSheetPr(e);
			this.writeSheetViews(e, isChartSheet);

			this.writePageProperties(e, relationResolver, sheetIndex);
		} else {
			e.add(this.mcNameSpace);
			// x14ac Microsoft Excel 2010中才有的属性
			e.addAttribute(new QName("Ignorable", this.mcNameSpace), "x14ac");
			e.add(this.x14acNameSpace);

			this.writeSheetPr(e);
			this.writeDimension(e);
			this.writeSheetViews(e, isChartSheet);
			this.writeSheetFormatPr(e);
			if (this.isSuccess)
				this.writeSheetData(e);
			else
				this.createChildElement(e, null, "sheetData");
			this.writeSheetProtection(e);
			this.writeProtectedRanges(e);
			this.writeScenarios(e);
			this.writeAutoFilter(e);
			this.writeSort(e);
			this.writeDataConsolidate(e, relationResolver);
			this.writeMergeCells(e);
			this.writePhoneticPr(e);
			this.writeConditionalFormatting(e);
			this.writeDataValidates(e);
			this.writeHyperlinks(e, relationResolver);
			this.writePageProperties(e, relationResolver, sheetIndex);
			this.writeBreak(e);
			this.writeCellWatches(e);
		}
		String tempName, xlType;
		tempName = "/xl/";

		// The file name uses the sheet id, while the sheetId attribute written by writeSheetsAttr
		// uses getSheetIndex.
		String name = "sheet" + this.sheet.getSheetId() + ".xml"; // sheet表格文档转换为xml的文件名
		
		String folder = isChartSheet ? "chartsheets" : "worksheets";

		xlType = "application/vnd.openxmlformats-officedocument.spreadsheetml."
				+ (isChartSheet ? "chartsheet" : "worksheet") + "+xml";

		tempName += folder + "/" + name;

		String folderPath = xlFolder + File.separator + folder;
		FileUtil2.ensureDirectory(folderPath);
		String fullName = folderPath + File.separator + name;
		String xlRelationName = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/"
				+ (isChartSheet ? "chartsheet" : "worksheet");
		String xlRelationTarget = folder + "/" + name;
		if (isChartSheet) {
			ChartElement ce = this.workBook.getIApplicationChart(this.sheet.getSheetId());
			
			// Chart sheets take their content from the chart registered under the sheet id; no
			// cells, tables or extensions are written for them.
			this.xlsShape.writeChartSheet(e, this.auxSheet, ce, relationResolver, fullName);
		} else {
			// Shapes、OLEObjects和Controls的支持
			// 先处理每个sheet中的AutoShape
			((AutoShapeManager) this.sheet.getShapeManager()).collectCellObjects(); // choice: as the first-commit twins DrawingRecordWriter:560 and HtmlExporter4 before writing shapes
			// Control的支持
			this.xlsShape.writeControls(this.auxSheet, e, relationResolver, fullName, this.objList);
			// Shapes及OLEObjects的支持
			this.xlsShape.writeShapes(this.sheet, e, relationResolver);

			this.pivotWriter.processMain(this.sheet, relationResolver);
			// 表
			this.writeTableParts(e, relationResolver);
			this.writeExtList(e);
		}

		this.createXmlFile(fullName, document);

		this.contentType.addAlt(tempName, xlType);

		// The relationship id returned for the part becomes the r:id of this sheet's entry in
		// workbook.xml.
		String target = this.mainRelShip.addRelationship(xlRelationName, xlRelationTarget, null);
		this.writeSheetsAttr(workbookElement, target);

		if (relationResolver.hasRelationships()) { // 如果关系映射文件中有内容，则写入文件
			this.writeRelsFile(folderPath, name, relationResolver);
		}
	}

	/**
	 * 输出单元格的值
	 */
	private void processCellValue(Object value, CellAttribute cellAttr, Element cellElement, int row, int col) {
		// Variant without the double-font check; processFormulaCell uses it for a formula's cached
		// value.
		this.processCellValue(value, cellAttr, cellElement, row, col, false);
	}

	/**
	 * 按值的类型输出单元格的值，对象类内容交给xlsShape处理
	 */
	private void processCellValue(Object value, CellAttribute cellAttr, Element cellElement, int row, int col,
			boolean checkDoubleFont) {
		// Writes a cell value chosen by its registered type id. The first four ids are written as
		// their toString text with no type. The id whose values are Booleans becomes t=b with 1 or
		// 0. Plain strings, ComposeElement rich text and RangeObject text become shared strings
		// with t=s. FormulaCommonError becomes t=e, and Formula goes to processFormulaCell. The
		// object ids go to xlsShape, which may collect them in objList. Unknown ids write nothing.
		if (value == null) {
			return;
		}
		int type = DoorsTypeRegistry.typeIdOf(value.getClass());
		String text = null;
		switch (type) {
			case -1879048210:
			case -1879048209:
			case -1879048208:
			case -1879048207:
				text = value.toString();
				this.addTextValue(cellElement, text, null);
				break;
			case -1879048203:
				text = ((Boolean) value).booleanValue() ? "1" : "0";
				this.addTextValue(cellElement, text, "b");
				break;
			case -1879048201:
				text = value.toString();
				this.addTextValue(cellElement, this.getSharedStrIndex(text), "s");
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				if (this.objList == null) {
					this.objList = new ArrayList<EditableObject>();
				}
				this.xlsShape.processCellObject(this.sheet, this.cellAttrHash, cellAttr, row, col, value, type,
						this.objList);
				break;
			case 995328: {
				ComposeElement composeElement = (ComposeElement) value;
				text = composeElement.getText();
				this.addTextValue(cellElement, this.getSharedStrIndex(composeElement), "s");
				break;
			}
			case 2752512:
				text = convertSpecialChar(((FormulaCommonError) value).getCommonErrorString());
				this.addTextValue(cellElement, text, "e");
				break;
			case 2883584:
				this.processFormulaCell((Formula) value, cellElement, row, col);
				break;
			case 4390912:
				text = ((RangeObject) value).toString();
				this.addTextValue(cellElement, this.getSharedStrIndex(text), "s");
				break;
			default:
				break;
		}
		// This applies only when storeAttr found a font name on the default attribute, and only to
		// cells without their own attribute; Latin text keeps the column or default style.
		if (this.hasDoubleFontAttr && checkDoubleFont && text != null && text.length() > 0
				&& !FontNameUtil.isLatinChar(text.charAt(0))) {
			// 使用最后一个单元格属性作为样式
			cellElement.addAttribute("s", String.valueOf(this.cellAttrHash.values().length - 1));
		}
	}

	/**
	 * 处理当前sheet的数据有效性列表
	 */
	private Vector<Hashtable<String, String>> processDataValidationList() {
		// Pairs the validation record ids at 210/10 with the sheet's validation runs by position,
		// up to the shorter list, and returns one result of processValidation per pair. Returns
		// null when the sheet has no validations or on error.
		try {
			int[] validationIds = (int[]) this.auxSheet.getValue(210, 10);
			if (validationIds != null && validationIds.length > 0) {
				Vector validations = this.sheet.getValidations();
				if (validations != null) {
					int count = Math.min(validations.size(), validationIds.length);
					Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
					for (int i = 0; i < count; i++) {
						ModelRun validation = (ModelRun) validations.elementAt(i);
						result.add(this.processValidation(validationIds[i], validation));
					}
					return result;
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return null;
	}

	/**
	 * 输出公式单元格的公式及计算结果
	 */
	private void processFormulaCell(Formula formula, Element cellElement, int row, int col) {
		// Formula type 2 is an array formula and type 3 a data table; other types get a plain f.
		// The cached value follows as v, and a null or empty value still writes an empty v
		// element.
		int formulaType = formula.getFormulaType();
		if (formulaType == 2) {
			this.processArrayFormula(row, col, formula, cellElement);
		} else if (formulaType == 3) {
			this.processTableFormula(row, col, formula, cellElement);
		} else {
			cellElement.addElement("f").addText(this.processOperator(formula, row, col));
		}
		Object value = formula.getValue();
		if (value != null && String.valueOf(value).length() != 0) {
			this.processCellValue(value, null, cellElement, row, col);
		} else {
			cellElement.addElement("v");
		}
	}

	/**
	 * 记录单元格的超链接
	 */
	private void processHyperLink(CellAttribute cellAttr, int row, int col) {
		// Records a link only for cells of type 2 that carry a link index in ext attribute 32715;
		// Integer.MAX_VALUE means none. The cell is stored as the single-cell range {row, row,
		// col, col, index} for writeHyperlinks.
		if (cellAttr.getType() == 2) {
			int linkIndex = cellAttr.getExtAttrValue(32715);
			if (linkIndex != Integer.MAX_VALUE) {
				int[] link = { row, row, col, col, linkIndex };
				if (this.hlinkVec == null) {
					this.hlinkVec = new Vector<int[]>();
				}
				this.hlinkVec.addElement(link);
			}
		}
	}

	/**
	 * Formula text at a cell position, with the leading = removed.
	 */
	private String processOperator(Object operator, int row, int col) {
		return this.processOperator(operator, row, col, false);
	}

	/**
	 * 取得公式文本，keepEqualSign为false时去掉开头的等号
	 */
	private String processOperator(Object operator, int row, int col, boolean keepEqualSign) {
		// Gives the text of any operand. A Formula is cloned first so setFormulaType does not
		// change the stored formula, and any type other than 1 is written as a plain formula (type
		// 0). The text is escaped with convertSpecialChar only when it starts with =. Null gives
		// the empty string; other objects give their toString.
		if (operator == null) {
			return "";
		}
		if (operator instanceof Formula) {
			Formula formula = (Formula) ((DoorsObject) operator).clone();
			if (formula.getFormulaType() != 1) {
				formula.setFormulaType(0);
			}
			String text = this.sheet.formatFormulaWithXlfn(formula, row, col, true); // choice: getFormulaText is SheetView.formatFormulaWithXlfn: the formula text at (row, col), with the _xlfn. prefix the XLSX file needs for newer functions (FormulaFormatter.formatFormulaWithXlfn)
			if (text.startsWith("=")) {
				if (!keepEqualSign) {
					text = text.substring(1);
				}
				text = convertSpecialChar(text);
			}
			return text;
		}
		return operator.toString();
	}

	/**
	 * Writes the operand text into element. Empty text adds nothing, which also keeps addText from
	 * reading the first char of an empty string.
	 */
	private void processOperator(Element element, Object operator) {
		String text = this.processOperator(operator);
		if (text.length() > 0) {
			this.addText(element, text);
		}
	}

	/**
	 * 输出模拟运算表公式
	 */
	private void processTableFormula(int row, int col, Formula formula, Element cellElement) {
		// Writes a two-dimensional data table formula. Each table record's slot 0 array is read
		// from position 1. Positions 1 and 2 are the cell one row above and one column left of the
		// formula cell, positions 3 and 4 the last cell of the result range, and 5 to 8 the two
		// input cells. A stored corner (4, 1) matches a formula at row 5, column 2. The last
		// matching table wins; no match writes no f.
		try {
			int[] tableIds = (int[]) this.auxSheet.getValue(210, 14);
			if (tableIds != null && tableIds.length != 0) {
				int len = tableIds.length;
				int[][] tables = new int[len][8];
				for (int i = 0; i < len; i++) {
					Object[] table = this.auxSheet.getRecord(tableIds[i]);
					if (table != null) {
						int[] info = (int[]) table[0];
						for (int j = 0; j < 8; j++) {
							tables[i][j] = info[j + 1];
						}
					}
				}
				int[] found = null;
				for (int i = tables.length - 1; i >= 0; i--) {
					if (row - 1 == tables[i][0] && col - 1 == tables[i][1]) {
						found = tables[i];
						break;
					}
				}
				if (found != null) {
					Element f = cellElement.addElement("f");
					f.addAttribute("t", "dataTable");
					f.addAttribute("ref", ColorUtil.toRangeRef(row, col, found[2], found[3]));
					f.addAttribute("dt2D", "1");
					f.addAttribute("dtr", "1");
					f.addAttribute("r1", ColorUtil.toCellRef(found[4], found[5]));
					f.addAttribute("r2", ColorUtil.toCellRef(found[6], found[7]));
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}


    /**
     * Builds the dataValidation attributes of one validation record. It returns null when the
     * record's range differs from the run's range or the operator is outside 0 to 7. meta holds
     * the range in slots 1 to 4 and the id of the details record in slot 5. In the details, slot 1
     * is the type, 2 the operator, 3 and 4 the formulas, 5 allow blank, 6 the drop-down flag, 7 to
     * 9 the input message and 10 to 13 the error alert.
     */
    private Hashtable<String, String> processValidation(int activeCell, ModelRun actSelection) {
        try {
            Object[] meta = auxSheet.getRecord(activeCell);
            if (meta == null || meta.length <= 0) return null;
            int startRow = (Integer)meta[1];
            int endRow = (Integer)meta[3];
            int startCol = (Integer)meta[2];
            int endCol = (Integer)meta[4];
            // The run's getters are paired with the slots ModelRun.save writes them to: left 1,
            // top 2, right 3, bottom 4.
            int selStartRow = actSelection.getLeft();
            int selEndRow = actSelection.getRight();
            int selStartCol = actSelection.getTop();
            int selEndCol = actSelection.getBottom();
            if(!(endCol == selEndCol && startCol == selStartCol && startRow == selStartRow && endRow == selEndRow)) return null;
            Object[] valInfo = auxSheet.getRecord(Integer.parseInt(meta[5].toString()));
            int levelIndex = (int)valInfo[2];
            if(levelIndex < 0 || levelIndex > 7) return null;
            Hashtable<String, String> attrMap = new Hashtable<String, String>();
            String sqRef = ColorUtil.toRangeRef(startRow, startCol, endRow, endCol);
            attrMap.put("sqref", sqRef);
            int style = (int)valInfo[1];
            // Type 0 and types above 7 write no type attribute. The operator is left off for type
            // 0, type 3 and operator 0.
            if (style <= 7 && style > 0) {
                attrMap.put("type", OoxConstants.VALIDATION_TYPES[style]);
            }
            if (style == 3 || style == 0 || levelIndex == 0) {
            } else {
                attrMap.put("operator", OoxConstants.OPERATORS[levelIndex]);
            }
            Object forString1 = valInfo[3];
            String formula1 = "";
            if(forString1 != null){
                // For type 3 a literal list is quoted, so a,b becomes "a,b", while a formula
                // starting with = is kept as it is.
                if(style == 3) {
                    formula1 = processOperator(forString1, 0, 0, true);
                    if(formula1.charAt(0) != '=') formula1 ="\"" + formula1 + "\"";
                } else {
                    formula1 = processOperator(forString1, 0, 0, true);
                }
                attrMap.put("formula1", formula1);
            }
            Object forString2 = valInfo[4];
            if(forString2 != null){
                String formula2 = processOperator(forString2, 0, 0, true);
                attrMap.put("formula2", formula2);
            }

            // allowBlank is written when slot 5 is missing or true.
            if(valInfo[5] == null || (valInfo[5] != null  && (boolean)valInfo[5])) {
                attrMap.put("allowBlank", "1");
            }

            if(style == 3) {
                // showDropDown=1 is written only for type 3 when slot 6 is false.
                if ((valInfo[6] != null && !(boolean)valInfo[6])) {
                    attrMap.put("showDropDown", "1");
                }
            }

            // A missing slot 7 writes showInputMessage=1 with no title or text.
            if(valInfo[7] != null) {
                String promptTitle = valInfo[8] != null ? valInfo[8].toString() : "";
                String prompt = valInfo[9] != null ? valInfo[9].toString() : "";
                if ((boolean) valInfo[7]) {
                    attrMap.put("showInputMessage", "1");
                }
                if (promptTitle.length() > 0) {
                    attrMap.put("promptTitle", promptTitle);
                }
                if (prompt.length() > 0) {
                    attrMap.put("prompt", prompt);
                }
            } else {
                attrMap.put("showInputMessage", "1");
            }

            // ERROR_STYLES is indexed by slot 11, and its first entry is left off. A missing slot
            // 10 writes showErrorMessage=1.
            if(valInfo[10] != null) {
                String errorStyle = OoxConstants.ERROR_STYLES[(int)valInfo[11]];
                String errorTitle = valInfo[12] != null ? valInfo[12].toString() : "";
                String error = valInfo[13] != null ? valInfo[13].toString() : "";
                if ((boolean) valInfo[10]) {
                    attrMap.put("showErrorMessage", "1");
                }
                if (!errorStyle.equals(OoxConstants.ERROR_STYLES[0])) {
                    attrMap.put("errorStyle", errorStyle);
                }
                if (errorTitle.length() > 0) {
                    attrMap.put("errorTitle", errorTitle);
                }
                if (error.length() > 0) {
                    attrMap.put("error", error);
                }
            } else {
                attrMap.put("showErrorMessage", "1");
            }
            return attrMap;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    /**
     * Builds workbook.xml in schema order. processSheets must run before writeDefinedNames, which
     * adds the filter names writeAutoFilter queued, and before writePivotCaches, which lists the
     * caches the pivot writer recorded per sheet. A file name ending in .xltx gets the template
     * content type.
     */
    private void processWorkBook() throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element workbook = doc.addElement("workbook", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        workbook.add(this.relNameSpace);
        writeFileVersion(workbook);
        writeFileSharing(workbook);
        writeWorkBookPr(workbook);
        writeWorkbookProtection(workbook);
        writeBookViews(workbook);
        processSheets(workbook);
        writeDefinedNames(workbook);
        writeCalcPr(workbook);
        writePivotCaches(workbook);
        createXmlFile(this.xlFolder + File.separator + "workbook.xml", doc);

        contentType.addAlt("/xl/workbook.xml",
                fileName.toLowerCase().endsWith(".xltx")
                        ? "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml"
                        : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml");
        this.rootRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                "xl/workbook.xml", null);
    }

    /**
     * Splits text into pieces that are all Asian or all non-Asian by FontNameUtil.isAsianChar, so
     * each piece can take its own font. Chars from 0xF020 to 0xF0FF are first moved down by 0xF000
     * (0xF041 becomes 0x41), and the shifted char goes into the piece. ab中文c gives ab, 中文 and c.
     * An empty text gives a list holding the one empty string, so the list is never empty.
     */
    private ArrayList<String> splitText(String text) {
        int length = text.length();
        ArrayList<String> textList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        boolean isAsiaChar = false;
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            if (c >= 0xf020 && c <= 0xf0ff) c -= 0xf000;
            if (i == 0) isAsiaChar = FontNameUtil.isAsianChar(c);
            else {
                boolean asiaChar = FontNameUtil.isAsianChar(c);
                if (asiaChar != isAsiaChar) {
                    // 大类型不同，需要分组
                    textList.add(sb.toString());
                    sb.setLength(0);
                    sb.append(c);
                    isAsiaChar = asiaChar;
                    continue;
                }
            }
            sb.append(c);
        }
        if (sb.length() > 0) {
            textList.add(sb.toString());
            sb.setLength(0);
        }
        if (textList.size() == 0) textList.add(text);
        return  textList;
    }

    /**
     * Collects every attribute in use into cellAttrHash and the distinct font, border, fill,
     * number-format and named-style lists that styles.xml writes. The default attribute goes first
     * through addDefualtAttr. Indexes 1 to the shared count are tried, skipping those with no
     * shared data or no TextStyle. The hash is sized from the count: 30 attributes give a capacity
     * of 41.
     */
    private void storeAttr() {
        int maxAttrIndex = sharedAttrLib.countOf(268435484);
        cellAttrHash = maxAttrIndex == 0 ? new IntHashtable2() : new IntHashtable2(maxAttrIndex * 4 / 3 + 1);
        addDefualtAttr();
        for (int i = 1; i <= maxAttrIndex; ++i) {
            if (sharedAttrLib.getShorts(268435484, i) == null) continue;
            TextStyle attr = libSet.cellAt(i);
            if (attr == null) continue;
            cellAttrHash.put(i, attr);
            if(emo.fc.oox.ColorUtil.hasOutline(attr) && !isExistCellStyleAttr(attr)) addCellStyleAttr(attr);
            if(emo.fc.oox.ColorUtil.hasFrameText(attr) && !isExistNumAttr(attr)) numAttrVec.add(attr);
            if(!isExistFontAttr(attr)) fontAttrVec.add(attr);
            if(!isExistBorderAttr(attr)) borderAttrVec.add(attr);
            if(!isExistFillAttr(attr)) fillAttrVec.add(attr);
        }
        // When the default attribute names a font, a copy of it is added as an extra font and
        // stored under key maxAttrIndex, and hasDoubleFontAttr lets processCellValue use it.
        if(defaultAttr.hasFontName){
            hasDoubleFontAttr = true;
            TextStyle attr = (TextStyle) defaultAttr.clone();
            fontAttrVec.add(attr);
            cellAttrHash.put(maxAttrIndex, attr);
        }
    }


    //解析对齐相关,包括垂直，水平对齐，文本旋转等相关
    private void writeAlignment(Element elmXF, TextStyle arrAttr){
        // Writes the alignment child of an xf by passing one lazily created element through each
        // writer, so one alignment element collects all settings that apply. applyAlignment is set
        // when any setting was written or when textDirection is 2, the case in which writeVerAlign
        // writes no vertical attribute.
        Element aliElem = null;

        //水平对齐.
        aliElem = this.writeHorAlign(elmXF, aliElem, arrAttr);

        //垂直对齐
        aliElem = this.writeVerAlign(elmXF, aliElem, arrAttr);

        aliElem = this.writeJustifyLastLine(elmXF, aliElem, arrAttr);

        //缩进
        aliElem = this.writeIndent(elmXF, aliElem, arrAttr);

        //自动换行
        aliElem = this.writeWrap(elmXF, aliElem, arrAttr);

        //单元格适应
        aliElem = this.writeFit(elmXF, aliElem, arrAttr);

        //旋转度
        aliElem = this.writeDegree(elmXF, aliElem, arrAttr);
        //如果有特殊格式  则需确保该元素添加
        if(aliElem != null || arrAttr.textDirection == 2){
            elmXF.addAttribute("applyAlignment", "1");
        }
    }



    /**
     * Writes the sheet's own autoFilters from the filter records at 210/9, skipping those owned by
     * tables. Each one also queues a hidden filter name for writeDefinedNames. Columns whose
     * filter type is 0 are skipped, and colId is the column offset inside the range. Where a case
     * passes the element it built to createChildElement, an empty filters element is added only
     * when that element is null.
     */
    private void writeAutoFilter(Element sheetElement) {
        Object obj = auxSheet.getValue(210, 9);
        if(obj == null || !(obj instanceof int[])) return;
        int[] rowArr = (int[]) obj;
        int length = rowArr.length;
        for (int i = 0; i < length; ++i) {
            int rowIndex = rowArr[i];
            if(isListRow(rowIndex, auxSheet)) continue;
            Object[] filterInfo = auxSheet.getRow(rowIndex);
            if(filterInfo == null) continue;
            String range = ColorUtil.toRangeRef((CellRange) filterInfo[0]);
            if(filterNames == null) filterNames = new Vector<String[]>();
            // The queued entry holds the name key, the sheet's position in the workbook and the
            // sheet-qualified range; writeDefinedNames turns the key into _xlnm._FilterDatabase.
            String[] filterInfoArr = new String[]{"DataBase",String.valueOf(workBook.getSheetIndex(sheet.getSheetId())),sheet.getName().concat("!").concat(range)};
            filterNames.add(filterInfoArr);
            Element filter = sheetElement.addElement("autoFilter");
            filter.addAttribute("ref", range);
            int[] colFilters = (int[]) filterInfo[1];
            int[] idsFlag = (int[]) filterInfo[2];
            int len = colFilters.length;
            for (int j = 0; j < len; j++) {
                if (colFilters[j] == 0) continue;
                Element filterCol = filter.addElement("filterColumn");
                filterCol.addAttribute("colId", String.valueOf(j));
                Object[] info = auxSheet.getRow((int) idsFlag[j]);
                int filterType = colFilters[j];
                switch (filterType) {
                    case 8:
                        filterCol.addElement("filters").addAttribute("blank", "1");
                        createChildElement(filterCol, null, "filters");
                        break;
                    // Value filter: slot 11 true adds blank, slot 12 a list of values, and
                    // otherwise a non-empty slot 4 a single value.
                    case 10:
                        Element values = null;
                        if(info.length > 11 && info[11] != null &&  (boolean)info[11]) {
                            values = filterCol.addElement("filters");
                            values.addAttribute("blank", "1");
                        }
                        if(info.length > 12 && info[12] != null &&  info[12] instanceof String[]){
                            String[] valList = (String[])info[12];
                            if(values == null) values = filterCol.addElement("filters");
                            for(int k=0;k<valList.length; k++) {
                                Element fi = values.addElement("filter");
                                fi.addAttribute("val", valList[k]);
                            }
                        } else if(info.length > 4 && info[4] != null &&  ((String)info[4]).length() > 0){
                            if(values == null) values = filterCol.addElement("filters");
                            Element fi = values.addElement("filter");
                            fi.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, values, "filters");
                        break;
                    // Top-ten filters: types 2 and 3 write top=0, and 6 and 3 write percent; slot
                    // 1 is the value.
                    case 5:
                    case 2:
                    case 6:
                    case 3:
                        Element top10 = null;
                        top10 = filterCol.addElement("top10");
                        if (filterType == 2 || filterType == 3) {
                            top10.addAttribute("top", "0");
                        }
                        if (filterType == 6 || filterType == 3) {
                            top10.addAttribute("percent", "1");
                        }
                        top10.addAttribute("val", String.valueOf(info[1]));
                        createChildElement(filterCol, top10, "filters");
                        break;
                    // Writes one customFilter with operator index 3 and an empty value.
                    case 9:
                        Element cFt = null;
                        cFt = filterCol.addElement("customFilters");
                        Element flt = cFt.addElement("customFilter");
                        flt.addAttribute("operator", OoxConstants.OPERATORS[3]);
                        flt.addAttribute("val", "");
                        createChildElement(filterCol, cFt, "filters");
                        break;
                    // Custom filters with up to two conditions. Slots 3 and 4 hold the first
                    // operator and value, slots 6 and 7 the second. and=1 is written unless slot 5
                    // is true. An operator that judgeEIOOperatorToMS does not know removes the
                    // whole filterColumn.
                    case 15:
                    case 1:
                    case 4:
                        Element cFts = null;
                        // Slot 5 set means the two conditions are joined with OR, as in operator
                        // 4; customFilters and="1" is written for the AND join only.
                        if(!(info[5] != null && (boolean)info[5])){
                            cFts = createChildElement(filterCol, cFts, "customFilters");
                            cFts.addAttribute("and", "1");
                        }
                        if(info.length > 4 && info[4] != null){
                            String val = String.valueOf(info[4]);
                            int[] operatorNameList = judgeEIOOperatorToMS((int) info[3]);
                            if(operatorNameList == null){
                                filter.remove(filterCol);
                                break;
                            }
                            cFts = createChildElement(filterCol, cFts, "customFilters");
                            Element fi = cFts.addElement("customFilter");
                            if(operatorNameList[0] != 2){
                                fi.addAttribute("operator", OoxConstants.OPERATORS[operatorNameList[0]]);
                            }
                            // Wildcard modes: the value ab becomes *ab*, ab* or *ab for modes 3, 1
                            // and 2.
                            if(operatorNameList[1] == 3){
                                val = "*" + val + "*";
                            }else if(operatorNameList[1] == 1) {
                                val = val + "*";
                            } else if(operatorNameList[1] == 2) {
                                val = "*" + val;
                            }
                            fi.addAttribute("val", String.valueOf(val));
                        }
                        if(info.length > 7 && info[7] != null && (info[7] instanceof String)){
                            String val = "";
                            if(String.valueOf(info[7]).length() > 0) {
                                cFts = createChildElement(filterCol, cFts, "customFilters");
                                int[] operatorNameList = judgeEIOOperatorToMS((int) info[6]);
                                if(operatorNameList == null){
                                    filter.remove(filterCol);
                                    break;
                                }
                                Element fi = cFts.addElement("customFilter");
                                if(operatorNameList[0]!=2){
                                    fi.addAttribute("operator", OoxConstants.OPERATORS[operatorNameList[0]]);
                                }
                                val = String.valueOf(info[7]);
                                if(operatorNameList[1] == 3){
                                    val = "*" + val + "*";
                                } else if(operatorNameList[1] == 1) {
                                    val = val + "*";
                                } else if(operatorNameList[1] == 2) {
                                    val = "*" + val;
                                }
                                fi.addAttribute("val", String.valueOf(val));
                            }
                        }
                        createChildElement(filterCol, cFts, "filters");
                        break;
                    // Color filters point at their dxf by looking up the style reference in slot
                    // 18 in cfStyleRefVec, filled by writeDxfs. A record with 18 or fewer slots
                    // uses dxf 0. Type 12 writes cellColor=0.
                    case 11:
                    case 12:
                        Element modeFilter = filterCol.addElement("colorFilter");
                        if(info.length > 18){
                            int styleRefIndex = info[18] != null ? (int)info[18] : -1;
                            if(styleRefIndex > -1 && this.cfStyleRefVec != null){
                                int index = this.cfStyleRefVec.indexOf(styleRefIndex);
                                if(index >= 0){
                                    modeFilter.addAttribute("dxfId", String.valueOf(index));
                                }
                            }
                        } else {
                            modeFilter.addAttribute("dxfId", String.valueOf(0));
                        }
                        if(filterType == 12) {
                            modeFilter.addAttribute("cellColor", "0");
                        }
                        createChildElement(filterCol, modeFilter, "filters");
                        break;
                    // Above-average and below-average dynamic filters, with the stored value when
                    // slot 4 has one.
                    case 13:
                        Element  dateFilter = filterCol.addElement("dynamicFilter");
                        dateFilter.addAttribute("type", "aboveAverage");
                        if(info[4] != null) {
                            dateFilter.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, dateFilter, "filters");
                        break;
                    case 14:
                        Element  dateFilter2 = filterCol.addElement("dynamicFilter");
                        dateFilter2.addAttribute("type", "belowAverage");
                        if(info[4] != null) {
                            dateFilter2.addAttribute("val", String.valueOf(info[4]));
                        }
                        createChildElement(filterCol, dateFilter2, "filters");
                        break;
                    default:
                        createChildElement(filterCol, null, "filters");
                        break;
                }
            }
        }
    }

    /**
     * Writes the borders list in borderAttrVec order, so position i is borderId i. These full
     * borders include the diagonal.
     */
    private void writeBoderAttrs(Element styGroup) {
        int attrNum = borderAttrVec.size();
        if(attrNum == 0) return;
        Element borders = styGroup.addElement("borders");
        borders.addAttribute("count", String.valueOf(attrNum));
        for (int i = 0; i < attrNum; ++i) {
            Element border = borders.addElement("border");
            writeBorderFormat(border, borderAttrVec.get(i), true);
        }
    }

    /**
     * Writes one workbookView. The window position and size in slots 2 to 5 of the options are
     * scaled by fixed factors and truncated: an xWindow of 100 gives 1502. Option 1 equal to 4 or
     * 5 hides the window, and 2 minimizes it. From the sheet row: slot 0 is the active sheet id,
     * turned into its position (0 if not found); slots 1 to 3 switch off scroll bars and tabs;
     * slot 4 is the first tab, kept only from 1 to the sheet count minus 1; slot 5 is the tab
     * ratio, 0.5 when not positive, times 1000, so 0.6 gives 600.
     */
    private void writeBookView(Element views, int[] workBookOtherOpt, Object[] activeSheet){
        Element rateElinit = views.addElement("workbookView");
        rateElinit.addAttribute("xWindow",String.valueOf((int)(workBookOtherOpt[2]*15.02)));
        rateElinit.addAttribute("yWindow",String.valueOf((int)(workBookOtherOpt[3]*15.45)));
        rateElinit.addAttribute("windowWidth",String.valueOf((int)(workBookOtherOpt[4]*15.04)));
        rateElinit.addAttribute("windowHeight",String.valueOf((int)(workBookOtherOpt[5]*15.45)));
        if (workBookOtherOpt[1] == 5 || workBookOtherOpt[1] == 4) {
            rateElinit.addAttribute("visibility", "hidden");
        }
        if(workBookOtherOpt[1] == 2) rateElinit.addAttribute("minimized", "true");
        if(activeSheet[0] != null && activeSheet[0] instanceof Integer) {
            int sheetId = (int)activeSheet[0];
            int activeTab = 0;
            Vector<SheetView> sheetVector = workBook.getSheetVector();
            int size = sheetVector.size();
            for (int i = 0; i < size; ++i) {
                if(sheetVector.get(i).getSheetId() == sheetId){
                    activeTab = i;
                    break;
                }
            }
            rateElinit.addAttribute("activeTab", String.valueOf(activeTab));
        }
        if(activeSheet[1] != null && activeSheet[1] instanceof Boolean && !((boolean)activeSheet[1]))
            rateElinit.addAttribute("showHorizontalScroll", "false");
        if(activeSheet[2] != null && activeSheet[2] instanceof Boolean && !((boolean)activeSheet[2]))
            rateElinit.addAttribute("showVerticalScroll", "false");
        if(activeSheet[3] != null && activeSheet[3] instanceof Boolean && !((boolean)activeSheet[3]))
            rateElinit.addAttribute("showSheetTabs", "false");

        if(activeSheet[4] != null && activeSheet[4] instanceof Integer) {
            int value = (int)activeSheet[4];
            if(value > 0 && value < workBook.getSheetCount())
                rateElinit.addAttribute("firstSheet", String.valueOf(value));
        }
        if(activeSheet[5]!=null){
            double zoomRate = 0;
            if(activeSheet[5] instanceof Double){
                zoomRate = (double)activeSheet[5];
            }
            if(zoomRate <= 0){
                zoomRate = 0.5;
            }
            rateElinit.addAttribute("tabRatio",String.valueOf((int)(zoomRate*1000)));
        }
    }


    /**
     * Writes up to the configured number of workbook views, at least 1, read from (5, 1) of record
     * 600001. Sheets whose special id type is not 0 are skipped. Each counted sheet takes the
     * options at (5, visibleCount + 2), so the first view uses slot 2. Without a sheet list, one
     * view with fixed default geometry is written.
     */
    private void writeBookViews(Element workBook) {
        Element books = workBook.addElement("bookViews");
        DoorsRecord doors = this.workBook.getDoorsSheet(600001);
        Object obj = doors.getValue(5, 1);
        int maxDisplayCount = 1;
        if(obj instanceof Integer) maxDisplayCount = (int)obj;
        if(maxDisplayCount < 1) maxDisplayCount = 1;
        int[] allSheets = (int[]) this.workBook.getDoorsSheet(0).getValue(11, 1);
        if(allSheets != null) {
            int len = allSheets.length;
            int visibleCount = 0;
            for(int i=0; i<len; i++) {
                int sheetId = allSheets[i];
                Object[] sheetObj = this.workBook.getDoorsRowObject(0, sheetId);
                if (sheetObj == null || CellTextUtil.getSpecialIdType((int)sheetObj[0]) != 0) continue;
                maxDisplayCount--;
                if(maxDisplayCount < 0) {
                    break;
                }
                int[] workBookOtherOpt = (int[]) doors.getValue(5, visibleCount + 2);
                visibleCount++;
                if (workBookOtherOpt != null) {
                    writeBookView(books, workBookOtherOpt, sheetObj);
                }
            }
        } else {
            Element others = books.addElement("workbookView");
            others.addAttribute("xWindow","120");
            others.addAttribute("yWindow", "30");
            others.addAttribute("windowWidth","14955");
            others.addAttribute("windowHeight","4590");

        }
    }

    /**
     * Writes the edges in schema order left, right, top, bottom, diagonal. Flag two is left, three
     * right, one top and four bottom, and an edge without a line stays an empty element. hasOther
     * is false for dxf borders, which get no diagonal. Flag five sets diagonalDown and supplies
     * the line; flag six sets diagonalUp and supplies the line only when flag five did not.
     */
    private void writeBorderFormat(Element border, TextStyle attr, boolean hasOther) {
        Element line1 = border.addElement("left");
        if (attr.hasFlagTwo && attr.flagTwoIndex >= 0) {
            writeLine(line1, attr.flagTwoIndex, attr.flagTwoRatio, attr.flagTwoColor);
        }
        Element line2 = border.addElement("right");
        if (attr.hasFlagThree && attr.flagThreeIndex >= 0) {
            writeLine(line2, attr.flagThreeIndex, attr.flagThreeRatio, attr.flagThreeColor);
        }
        Element line3 = border.addElement("top");
        if (attr.hasFlagOne && attr.flagOneIndex >= 0) {
            writeLine(line3, attr.flagOneIndex, attr.flagOneRatio, attr.flagOneColor);
        }
        Element line4 = border.addElement("bottom");
        if (attr.hasFlagFour && attr.flagFourIndex >= 0) {
            writeLine(line4, attr.flagFourIndex, attr.flagFourRatio, attr.flagFourColor);
        }
        if (! hasOther) return;
        Element line5 = border.addElement("diagonal");
        int flag = 0;
        if (attr.hasFlagFive && attr.flagFiveIndex >= 0) {
            border.addAttribute("diagonalDown", "1");
            this.writeLine(line5, attr.flagFiveIndex, attr.flagFiveRatio, attr.flagFiveColor);
            flag = 1;
        }
        if (attr.hasFlagSix && attr.flagSixIndex >= 0) {
            border.addAttribute("diagonalUp", "1");
            if (flag == 0) this.writeLine(line5, attr.flagSixIndex, attr.flagSixRatio, attr.flagSixColor);
        }
    }

    /**
     * Row breaks come from 201/33 and column breaks from 201/32; rowBreaks must come before
     * colBreaks in a worksheet.
     */
    private void writeBreak(Element bookElem) {
        this.writeBreak(bookElem, auxSheet.getValue(201, 33), true);
        this.writeBreak(bookElem, auxSheet.getValue(201, 32), false);
    }


    /**
     * 写入分页符
     * @param sheetElement
     * @param obj
     * @param isRow 为true时，表示写入横向分页符，否则写入纵向分页符
     */
    private void writeBreak(Element sheetElement, Object obj, boolean isRow) {
        // Each break is manual and spans the whole grid: a row break runs to column index 16383
        // and a column break to row index 1048575, the last column and row of an XLSX sheet. count
        // and manualBreakCount are both the number of breaks.
        int[] rowBreaks;
        if(obj != null && obj instanceof int[]) {
            rowBreaks = (int[])obj;
            int count = rowBreaks.length;
            if(count > 0) {
                Element rowBrEle = sheetElement.addElement(isRow ? "rowBreaks" : "colBreaks");
                rowBrEle.addAttribute("count", String.valueOf(count));
                rowBrEle.addAttribute("manualBreakCount", String.valueOf(count));
                int c = isRow ? 16383 : 1048575;
                for(int k = 0; k < count; k++) {
                    Element brkEle = rowBrEle.addElement("brk");
                    brkEle.addAttribute("id", String.valueOf(rowBreaks[k]));
                    brkEle.addAttribute("max", String.valueOf(c));
                    brkEle.addAttribute("man", "1");
                }
            }
        }
    }

    /**
     * 写入公式相关的设置
     * @param wrapEle
     */
    private void writeCalcPr(Element wrapEle) {
        // Adds calcPr only when a setting applies, creating it on the first one. fullPrecision=0
        // is written when the flag at 600001/10/2 is true. calcMode is manual for value 1 and
        // autoNoTable for 2. calcOnSave=0 is written when AppSettings disallows telemetry, and
        // refMode R1C1 when that flag is set.
        Element calcPr = null;

        Object isPrec = this.iBinder.getCellValue(600001, 10, 2);
        boolean fullPrecision = false;
        if (isPrec != null && isPrec instanceof Boolean) {
            if ((Boolean) (isPrec)) {
                fullPrecision = true;
            }
        }
        if (fullPrecision) {
            calcPr = createChildElement(wrapEle, null, "calcPr");
            calcPr.addAttribute("fullPrecision", "0");
        }
        Object obj = workBook.getDoorsUnit(0, 1, 7);
        if (obj != null && obj instanceof Integer) {
            int tmp = (Integer) obj;
            if (tmp == 1) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("calcMode", "manual");
            } else if (tmp == 2) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("calcMode", "autoNoTable");                 // 自动排除模拟运算表
            }
        }
        if (!AppSettings.isTelemetryAllowed()) {
            calcPr = createChildElement(wrapEle, calcPr, "calcPr");
            calcPr.addAttribute("calcOnSave", "0");
        }
        Object a1R1C1Args = workBook.getDoorsUnit(0, 1, 6);
        if (a1R1C1Args != null && a1R1C1Args instanceof Boolean) {
            Boolean args = (Boolean) a1R1C1Args;
            if (args) {
                calcPr = createChildElement(wrapEle, calcPr, "calcPr");
                calcPr.addAttribute("refMode", "R1C1");
            }
        }
    }

    /**
     * 写入单元格属性：
     * @param cellEle
     * @param attr
     * @param row
     * @param col
     */
    private void writeCellAttr(Element cellEle, CellAttribute attr, int row, int col) {
        // Writes the r reference, the s style and the value of one cell. A non-negative attribute
        // index maps through cellAttrIndexHash to its cellXfs position. A negative index other
        // than -2 falls back to the column's attribute, and -2 writes no s. Hyperlinks are
        // recorded on the way, and the double-font check applies only to cells without their own
        // attribute.
        int attrIndex;
        cellEle.addAttribute("r", ColorUtil.toCellRef(row, col));
        attrIndex = attr.getAttrIndex();

        if (attrIndex < 0) {
            if (attrIndex != -2) {
                attrIndex = sheet.getColumnAttrIndex(col);
                if (attrIndex >= 0) {
                    cellEle.addAttribute("s", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
                }
            }
        } else {
            cellEle.addAttribute("s", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
        }
        processHyperLink(attr, row, col);
        processCellValue(attr.getCellValue(), attr, cellEle, row, col, attrIndex < 0);
    }

    /**
     * 写入单一样式节点：cellStyles下面的子节点
     * @param wrapEle
     * @param name
     * @param xfId
     * @param builtinId
     */
    private void writeCellStyle(Element wrapEle, String name, int xfId, int builtinId) {
        // builtinId is written only when it is non-negative.
        Element styEle = wrapEle.addElement("cellStyle");
        styEle.addAttribute("name", name);
        styEle.addAttribute("xfId", String.valueOf(xfId));
        if(builtinId >= 0)
            styEle.addAttribute("builtinId", String.valueOf(builtinId));
    }

    /**
     * 写入 cellStyleXfs 节点
     * @param wbEle 	父节点
     */
    private void writeCellStyleXfs(Element wbEle) {
        // Writes one xf per named style in cellStyleAttrVec order, the order that writeCellStyles
        // and the xfId lookup in writeXFFormat rely on. Each xf takes the formatting of the
        // attribute the StylesManager names for the style's outlineLevel; if that attribute is not
        // in cellAttrHash, the xf stays empty. With no named styles a single default xf is
        // written.
        Element wrapEle = wbEle.addElement("cellStyleXfs");
        Vector<TextStyle> cellStyleAttrs = cellStyleAttrVec;
        if (cellStyleAttrs != null && cellStyleAttrs.size() > 0) {
            StylesManager sm = (StylesManager)workBook.getFunction(1);
            int count = cellStyleAttrs.size();
            Object obj;
            wrapEle.addAttribute("count", String.valueOf(count));
            for(int index = 0; index < count; index++){
                Element ele = wrapEle.addElement("xf");
                obj = cellAttrHash.get(sm.getAttrIndex(cellStyleAttrVec.get(index).outlineLevel));
                if(obj != null && obj instanceof TextStyle) {
                    writeXFFormat(ele, (TextStyle)obj);
                }
            }
        } else {
            //不存在单元格样式，补充一条默认的单元格样式
            wrapEle.addAttribute("count", "1");
            writeDefaultCellStyleXF(wrapEle);
        }
    }

    /**
     * 写入单元格样式节点，cellStyles及其子节点
     * @param wbEle 父节点
     */
    private Element writeCellStyles(Element wbEle) {
        // Writes one cellStyle per named style, with xfId equal to its position and the name and
        // builtin index from the StylesManager; a style it does not know is skipped. With no named
        // styles, one style named 常规 with builtinId 0 is written.
        Element wrapEle = wbEle.addElement("cellStyles");
        int i = 0, count = (cellStyleAttrVec == null ? 0:cellStyleAttrVec.size());
        StyleRecord record;
        if(count == 0) {
            //不存在单元格样式时写入默认的“常规”样式
            wrapEle.addAttribute("count", "1");
            writeCellStyle(wrapEle, "常规", 0, 0);
        } else {
            wrapEle.addAttribute("count", String.valueOf(count));
            StylesManager sm = (StylesManager)workBook.getFunction(1);
            for(; i < count; i++) {
                record = sm.getStyleFromIndex(cellStyleAttrVec.get(i).outlineLevel);
                if(record != null)
                    writeCellStyle(wrapEle, record.getName(), i, record.getIndex());
            }
        }
        return wrapEle;
    }

    /**
     * 写入监视的单元格：cellWatches节点
     * @param ele
     */
    private void writeCellWatches(Element ele) {
        // Each watched cell is a long with the row in the high and the column in the low 32 bits,
        // so (3L << 32) | 5 is row 3, column 5.
        long[] watches;
        Object obj = auxSheet.getValue(202, 11);
        if(obj != null && obj instanceof long[]) {
            watches = (long[])obj;
            int count = watches.length;
            if(count > 0) {
                Element wrapEle = ele.addElement("cellWatches");
                for(int i = 0; i < count; i++){
                    // 高32位为行，低32位为列
                    wrapEle.addElement("cellWatch").addAttribute("r",
                            ColorUtil.toCellRef((int)(watches[i] >> 32), (int)(watches[i])));
                }
            }
        }
    }

    /**
     * 写入cellXfs节点，记录单元格的自定义样式，包括边框、填充、字体、数字格式、对齐等
     * @param wbEle 	父节点
     */
    private void writeCellXfs(Element wbEle) {
        // Writes one xf per entry of cellAttrHash and records in cellAttrIndexHash which position
        // each attribute index got, pairing keys() and values() by position. Every s attribute in
        // the sheets comes from this map, so it must exist before any sheet is written. cellStyles
        // is added right after cellXfs to keep the schema order.
        Object [] objs = cellAttrHash.values();
        int count = objs.length;
        if(count == 0)	return;
        Element wrapEle = wbEle.addElement("cellXfs");
        Element cellStylesEle = writeCellStyles(wbEle);
        wrapEle.addAttribute("count", String.valueOf(count));
        cellAttrIndexHash = new IntHashtable2(count * 4 / 3 + 1);
        int []keys = cellAttrHash.keys();
        for(int index = 0; index < count; index++) {
            Element ele = wrapEle.addElement("xf");
            cellAttrIndexHash.put(keys[index], index);
            writeXFFormat(cellStylesEle, ele, (TextStyle)objs[index]);
        }
    }

    /**
     * 写入 col 及其相关节点
     * @param ele 	workSheet节点
     * @param maxRow
     * @param colGroups
     */
    private void writeColAttr(Element ele, int maxRow, int [] colGroups) {
        // Writes cols as runs of equal columns found by getSameColAttrCount; each run is one col
        // element that collects width, style, outline and hidden settings. Widths are pixels
        // divided by charWith, with customWidth when the width differs from the sheet default. The
        // scan covers the larger of the sheet's max column and getMaxCol.
        CellStyle cellStyle;
        Element wrapEle = null, tmp;
        int width, defaultWidth, attrIndex;
        int nextIndex, ids;

        int maxCol = Math.max(maxRow, getMaxCol());
        int defAttr = sheet.getDefaultAttrIndex(); // choice: the sheet-wide default style (setDefaultAttrIndex) is the whole-column attribute
        // setLineAttr changes the sheet model itself during export: every column without its own
        // attribute is given the default, and all 16384 columns are then scanned.
        if (defAttr >= 0) {
            /**设置了默认列属性(即设置了整列的属性), 在以下的列属性代码中必须考虑表格中所有列*/
            maxCol = 16383;
            int c = 0;
            while (c <= maxCol) {
                if (sheet.getColumnAttrIndex(c) < 0){
                    sheet.setLineAttr(c, defAttr, 2);
                }
                c++;
            }
        }
        defaultWidth = sheet.getDefaultColumnWidth();//默认列宽
        for (int col = 0; col < maxCol;) {
            cellStyle = sheet.getStyle(col);
            attrIndex = getColAttrIndex(col);
            nextIndex = getSameColAttrCount(cellStyle, attrIndex, col, maxCol);

            width = sheet.getColumnWidth(col);
            if (width >= 0) {
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, null, col, nextIndex);
                tmp.addAttribute("width", String.valueOf((double)width/charWith));
                if (width != defaultWidth) {
                    tmp.addAttribute("customWidth", "1");
                }
            } else {
                tmp = null;
            }
            if (attrIndex >= 0) {
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, tmp, col, nextIndex);
                tmp.addAttribute("style", String.valueOf(this.cellAttrIndexHash.get(attrIndex)));
            }
            // An outline level is written only for columns that have a CellStyle and a positive
            // level in colGroups.
            if (cellStyle != null) {
                ids = colGroups == null || colGroups.length <= col ? 0 : colGroups[col];
                if (ids > 0) {
                    wrapEle = createChildElement(ele, wrapEle, "cols");
                    tmp = createColElement(wrapEle, tmp, col, nextIndex);
                    tmp.addAttribute("outlineLevel", String.valueOf(ids));
                }
            }
            if (sheet.isColumnVisible(col)) {
                wrapEle = createChildElement(ele, wrapEle, "cols");
                tmp = createColElement(wrapEle, tmp, col, nextIndex);
                tmp.addAttribute("hidden", "1");
            }

            col += nextIndex;
        }
    }

    /**
     * 写入条件格式
     * @param wsEle
     */
    private void writeConditionalFormatting(Element wsEle){
        // Writes one block per conditional-format record at 210/7, paired by position with the
        // sheet's data ranges, up to the shorter list. An error is logged and skips the remaining
        // blocks.
        try {
            int[] ranges = (int[]) (this.auxSheet.getValue(210, 7));
            if (ranges != null && ranges.length > 0) {
                Vector<MergeRange> merges = this.sheet.getDataRanges(); // choice: RangeCollectionHandler.save stores these ranges as the 210/7 ids, in the same order
                if (merges != null) {
                    int mcount = merges.size();
                    int prCount = ranges.length;
                    int rcount = Math.min(mcount, prCount);
                    for (int i = 0; i < rcount; i++) {
                        String name = sheet.getName();
                        this.processCF(wsEle, ranges[i], name, (MergeRange) merges.elementAt(i));
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 写入填充参数：dxf节点
     * @param fillEle
     * @param style
     * @param attr
     * @param defFill
     */
    private void writeDXFFillFormat(Element fillEle, TextStyle style, int attr, boolean defFill) {
        // Writes the fill of a filter dxf; attr is the color filter type 11 (0xb) or 12 (0xc).
        // With a tab stop and defFill, 11 writes no pattern, 12 an automatic solid fill, and other
        // types stop at an empty patternFill. With a tab stop and no defFill, a complex fill is
        // tried and a solid fill of the style color is the fallback. Without a tab stop, 11 writes
        // no pattern, defFill or a missing color an automatic solid fill, and otherwise a solid
        // fill of the style color.
        Element pFillEle = fillEle.addElement("fill");
        String color = null;
        if(style.hasTabStop()){
            if(defFill) {
                Element bgEle = pFillEle.addElement("patternFill");
                if(attr == 0xb) {
                    //无填充
                    bgEle.addAttribute("patternType", "none");
                    bgEle.addElement("fgColor").addAttribute("indexed", "64");
                } else if(attr == 0xc) {
                    //实心填充
                    bgEle.addAttribute("patternType", "solid");
                    bgEle.addElement("fgColor").addAttribute("auto", "1");
                } else {
                    return;
                }
                bgEle.addElement("bgColor").addAttribute("indexed", "65");
            } else if (!this.xlsShape.writeFillEffect(this.sharedAttrLib, 268435479, style.tabs, pFillEle)) {
                //渐变填充或图片填充
                Element bgEle = pFillEle.addElement("patternFill");
                bgEle.addAttribute("patternType", "solid");
                color = "FF" + ColorUtil.toHex((style.color).getRGB());
                bgEle.addElement("fgColor").addAttribute("rgb", color);
                bgEle.addElement("bgColor").addAttribute("indexed", "64");
            }
        } else {
            Element bgEle = pFillEle.addElement("patternFill");
            if(attr == 0xb) {
                //无填充
                bgEle.addAttribute("patternType", "none");
                bgEle.addElement("fgColor").addAttribute("indexed", "64");
            } else if(defFill || style.color == null) {
                bgEle.addAttribute("patternType", "solid");
                bgEle.addElement("fgColor").addAttribute("auto", "1");
            } else {
                //实心填充
                bgEle.addAttribute("patternType", "solid");
                color = "FF" + ColorUtil.toHex((style.color).getRGB());
                bgEle.addElement("fgColor").addAttribute("rgb", color);
                bgEle.addElement("bgColor").addAttribute("indexed", "64");
                return;
            }
            bgEle.addElement("bgColor").addAttribute("indexed", "65");
        }
    }

    /**
     * 写入单元格样式，包括边框、填充、字体、数字格式
     * @param dxfsEle 	dxfs节点
     */
    private void writeDXFFormat(Element dxfsEle, TextStyle style) {
        // Writes a dxf's number format (in the dxf id range of writeNumFormat), a font without
        // size or name, a fill, and a border without diagonal. Each is written only when the style
        // has that kind of setting; the font writer always runs but adds a font only for color,
        // bold, italic, decoration and similar flags.
        if(style.hasFrame) {
            writeNumFormat(dxfsEle, style, false, null, true);
        }
        writeFontFormat(dxfsEle, style, false);
        if (style.hasTabStop()) {
            Element fillEle = dxfsEle.addElement("fill");
            writeFillFormat(fillEle, style, false);
        }
        if(style.hasAnyFlag()) {
            Element borderEle = dxfsEle.addElement("border");
            writeBorderFormat(borderEle, style, false);
        }
    }

    /**
     * 写入 dataConsolidate 节点
     * @param wsEle:
     * @param relations
     */
    private void writeDataConsolidate(Element wsEle, RelationResolver relations) {
        // Writes dataConsolidate when 221/1 gives a positive reference count. 221/2 is the
        // function code, and 221/4, 221/3 and 221/5 set left labels, top labels and links. Each
        // reference record at 210/13 stores its range as {firstRow, lastRow, firstCol, lastCol},
        // reordered for toRangeRef, unless slot 4 marks a named reference held in slot 5; slot 8
        // may name the sheet. References with slot 2 false are external and get an External
        // relationship to the path built from slots 6 and 7, without the folder in slot 7 when it
        // equals the workbook's own path.
        Object obj = this.auxSheet
                .getValue(221, 1);
        int count;
        if (obj == null){
            return;
        } else {
            count = (Integer) obj;
            if (count <= 0){
                return;
            }
            Element dataConEle = wsEle.addElement("dataConsolidate");
            String funName;
            obj = auxSheet.getValue(221, 2);
            int funArg = 0;
            if (obj != null) {
                funArg = (Integer) obj;
            }
            funName = judgeFunName(funArg);
            if (funName != null) {
                dataConEle.addAttribute("function", funName);
            }
            obj = auxSheet.getValue(221, 4);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("leftLabels", "1");
            }
            obj = auxSheet.getValue(221, 3);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("topLabels", "1");
            }
            obj = auxSheet.getValue(221, 5);
            if (obj != null && (Boolean) obj) {
                dataConEle.addAttribute("link", "1");
            }
            Element dataRefsEle = dataConEle.addElement("dataRefs");
            dataRefsEle.addAttribute("count", String.valueOf(count));
            int[] dataRefs = (int[])(auxSheet.getValue(210, 13));
            int dataRef;
            int len = dataRefs.length;
            for (int index = 0; index < len; index++) {
                dataRef = dataRefs[index];
                Element dataRefEle = dataRefsEle.addElement("dataRef");
                Object[] objs = auxSheet.getRow(dataRef);
                boolean external = !((Boolean)(objs[2])).booleanValue();
                if (!(Boolean)(objs[4])) {
                    dataRefEle.addAttribute(
                            "ref",
                            ColorUtil.toRangeRef(((int[])(objs[0]))[0], ((int[])(objs[0]))[2],
                                    ((int[])(objs[0]))[1], ((int[])(objs[0]))[3])
                    );
                    if(objs[8] instanceof String)
                        dataRefEle.addAttribute("sheet", (String)objs[8]);
                } else {
                    dataRefEle.addAttribute("name", (String) (objs[5]));
                }
                if (external) {
                    String path = null;
                    if (this.workBook.getNamePath().equals(objs[7])) {
                        path = (String) (objs[6]);
                    } else {
                        path = objs[7] + (String) (objs[6]);
                    }
                    dataRefEle.addAttribute(new QName("id", relNameSpace), relations
                            .addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath",
                                    path, "External"));
                }
            }
        }

    }

    /**
     * 写入数据验证DataValidation节点
     * @param ele wsEle
     */
    private void writeDataValidates(Element ele) {
        // Writes each validation table: formula1 and then formula2 as child elements (the loop
        // walks the keys from the end to get that order), and every other key as an attribute. The
        // formula keys are removed from the table before the attributes are written.
        Vector<Hashtable<String, String>> validateVector = processDataValidationList();
        int count = (validateVector == null ? 0 : validateVector.size());
        if(count == 0) 	return;
        Element wrapEle = ele.addElement("dataValidations");
        wrapEle.addAttribute("count", String.valueOf(count));
        String[] keys = {"formula2", "formula1"};
        for(int index = 0; index < count; index++) {
            Element dvEle = wrapEle.addElement("dataValidation");
            Hashtable<String, String> attrs = validateVector.get(index);
            Enumeration<String> keys1 = attrs.keys();
            String value;
            for(int i = keys.length - 1; i >= 0; i--){
                value = attrs.get(keys[i]);
                if(value != null)
                    dvEle.addElement(keys[i]).setText(value);
                attrs.remove(keys[i]);
            }
            while (keys1.hasMoreElements()) {
                value = keys1.nextElement();
                dvEle.addAttribute(value, attrs.get(value));
            }
        }
    }

    /**
     * 写入默认的单元格样式参数：xfs节点
     * @param wrapEle 	cellStyleXfs节点
     */
    private void writeDefaultCellStyleXF(Element wrapEle) {
        // The fallback named-style xf when no cell style exists: format 0, the first font, fill
        // and border, and vertical centering.
        Element xf = wrapEle.addElement("xf");
        xf.addAttribute("numFmtId", "0");	//常规，缺省
        xf.addAttribute("fontId", "0");
        xf.addAttribute("fillId", "0");
        xf.addAttribute("borderId", "0");
        xf.addElement("alignment").addAttribute("vertical", "center");	//垂直居中
    }

    /**
     * 写入自定义的名字：definedNames 节点
     * @param wbEle
     */
    private void writeDefinedNames(Element wbEle) {
        // Writes the workbook's names, then the hidden filter names queued by writeAutoFilter,
        // creating definedNames on the first one. A name whose formula text is empty is skipped,
        // and colons are removed from names. A positive count is a sheet id and becomes
        // localSheetId through getSheetIndex, and the signature becomes the comment.
        Vector<DocumentStore> singlePredates = workBook.getNamedVector();
        int count = (singlePredates == null ? 0 : singlePredates.size());
        DocumentStore predate;
        String attr, value;
        ValueWrapper relate;
        Element nameEle = null, ele;

        if(count > 0) {
            nameEle = wbEle.addElement("definedNames");
            for(int index = 0; index < count; index++) {
                predate = singlePredates.get(index);
                value = getDefineNameAttr(predate.getPath());
                if(value == null)	continue;

                relate = predate.getHeader();
                if(relate == null)	continue;
                attr = processOperator(relate);
                if(attr != null && attr.length() > 0) {
                    ele = nameEle.addElement("definedName");
                    if(value.indexOf(":") >= 0) {
                        value = value.replaceAll(":", "");
                    }
                    ele.addAttribute("name", value);
                    value = predate.getSignature();
                    if(value != null && value.length() > 0) {
                        ele.addAttribute("comment", value);
                    }
                    int sheetId = predate.getCount();
                    if(sheetId > 0) {
                        ele.addAttribute("localSheetId", String.valueOf(workBook.getSheetIndex(sheetId)));
                    }
                    ele.addText(attr);
                }
            }
        }
        if(filterNames != null) {
            count = filterNames.size();
            String[] strs;
            for(int index = 0; index < count; index++) {
                strs = filterNames.elementAt(index);
                if(strs != null) {
                    if(nameEle == null)		nameEle = wbEle.addElement("definedNames");
                    ele = nameEle.addElement("definedName");
                    ele.addAttribute("name", getDefineNameAttr(strs[0]));
                    ele.addAttribute("localSheetId", strs[1]);
                    ele.addAttribute("hidden", "1");
                    ele.addText(strs[2]);
                }
            }
        }
    }

    /**
     * 写入文字度数
     * @param align
     * @param ele
     * @param style
     */
    private Element writeDegree(Element align, Element ele, TextStyle style){
        // Writes textRotation. snap gives 255, stacked vertical text. A negative leading becomes
        // 90 minus it, so -30 gives 120, the range used for downward angles. Zero writes nothing.
        int degree;
        if (style.snap) {
            degree = 255;//竖行拼排
        } else {
            degree = style.leading < 0 ?  90 - style.leading : style.leading;
        }
        if (degree > 0) {
            ele = createChildElement(align, ele, "alignment");
            ele.addAttribute("textRotation", String.valueOf(degree));
        }
        return ele;
    }

    /**
     * 写入表格维度：dimension节点，如：
     * <dimension ref="A1:D4"/>
     * @param wsEle	workSheet节点
     */
    private void writeDimension(Element wsEle) {
        // Writes the used area from the first cell to the last row and column, using 0 for a count
        // of 0, so an empty sheet gives the first cell alone.
        Element demensionEle = wsEle.addElement("dimension");
        int maxRow = sheet.getRowCount() > 0 ? sheet.getRowCount() - 1 : 0;
        int maxCol = sheet.getColumnCount() > 0 ? sheet.getColumnCount() - 1 : 0;
        demensionEle.addAttribute("ref",
                ColorUtil.toRangeRef(new CellRange(0, 0, maxRow, maxCol)));
    }

    /**
     * 写入dxfs节点，此处SS导出Excel格式时为了理解起来容易，采用了三个不同的私有方法进行设置
     * @param wbEle 	父节点
     */
    private void writeDxfs(Element wbEle) {
        // Collects the dxf list for the whole workbook, sheet by sheet: conditional-format styles,
        // then autoFilter color styles, then table filter styles. Each style reference is written
        // once and recorded in cfStyleRefVec, so count equals the number of dxf elements, and any
        // dxfId written later is a position in that list. An error is logged, and count still
        // reflects what was written.
        Element wrapEle = wbEle.addElement("dxfs");
        try {
            processTableStyles(wrapEle);
            Vector<SheetView> sheets = workBook.getSheetVector();
            int count = sheets.size();
            for (int index = 0; index < count; index++) {
                DoorsRecord rec = sheets.get(index).getAuxSheet();
                int[] ranges = (int[]) (rec.getValue(210, 7));
                if (ranges != null && ranges.length > 0) {
                    Vector<MergeRange> merges = sheets.get(index).getDataRanges(); // choice: RangeCollectionHandler.save stores these ranges as the 210/7 ids, in the same order
                    if (merges != null) {
                        int mcount = ranges.length;
                        for (int i = 0; i < mcount; i++) {
                            if (i < merges.size()) {
                                processCFStyle(wrapEle, rec, ranges[i], (MergeRange) merges.elementAt(i));
                            }
                        }
                    }
                }

                processAutoFilterStyle(wrapEle, rec);
                processTableFilterStyle(wrapEle, rec);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        wrapEle.addAttribute("count", String.valueOf(cfStyleRefVec != null ? cfStyleRefVec.size() : 0));
    }

    /*
     * 写扩展项
     */
    private void writeExtList(Element e) {

        // Writes the x14 conditionalFormattings extension for the data bars and icon sets
        // processCF queued for this sheet. Rules sharing a sqref go into one x14
        // conditionalFormatting, and each rule's id is its map key; for data bars this is the id
        // already written in the plain rule's ext. The sqref element is appended to each block
        // after its rules. The map is cleared and dropped at the end, so the next sheet starts
        // empty.
        if (extConditionFormatting != null && extConditionFormatting.size() > 0) {

            Hashtable<String, Element> markSqref = new Hashtable<String, Element>();

            Element eExtLst = e.addElement("extLst");

            Element eExt = eExtLst.addElement("ext");
            if (x14Namespace == null) {
                x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
            }
            eExt.add(x14Namespace);
            eExt.addAttribute("uri", "{78C0D931-6437-407d-A8EE-F0AAD7539E65}");
            Element eCfS = eExt.addElement(new QName("conditionalFormattings", x14Namespace));

            // Hashtable key order is unspecified, so the rule order in the extension need not
            // match the order processCF found them in; icon sets write their priority explicitly.
            Enumeration<String> enum1 = extConditionFormatting.keys();
            Namespace xmns = new Namespace("xm", "http://schemas.microsoft.com/office/excel/2006/main");
            while (enum1.hasMoreElements()) {

                String key = enum1.nextElement();
                Object[] value = extConditionFormatting.get(key);
                Object[] rule = (Object[]) value[1];
                Element eCf = markSqref.get(value[0]);

                if (eCf == null) {
                    eCf = eCfS.addElement(new QName("conditionalFormatting", x14Namespace));
                    eCf.add(xmns);
                    markSqref.put((String) value[0], eCf);
                }

                Element eCfRule = eCf.addElement(new QName("cfRule", x14Namespace));

                String typeName = getConditionType(rule);

                eCfRule.addAttribute("type", typeName);
                eCfRule.addAttribute("id", key);

                if ("dataBar".equals(typeName)) {

                    // dataBar data element.
                    Element dataBar = eCfRule.addElement(new QName("dataBar", x14Namespace));
                    // minLength and maxLength default to 0 and 100 when the rule stores none.
                    String temp = rule[3] == null ? "0" : String.valueOf(rule[3]);
                    dataBar.addAttribute("minLength", temp);
                    temp = rule[4] == null ? "100" : String.valueOf(rule[4]);
                    dataBar.addAttribute("maxLength", temp);

                    // gradient=0 is written when slot 13 is 0, and border=1 when slot 15 is 1;
                    // both slots are cast without a null check.
                    int gradient = (Integer) rule[13];
                    if (gradient == 0) {
                        dataBar.addAttribute("gradient", "0");
                    }
                    int border = (Integer) rule[15];
                    if (border == 1) {
                        dataBar.addAttribute("border", "1");
                    }
                    // A negative border color in slot 19 writes
                    // negativeBarBorderColorSameAsPositive=0 and, below, the color itself. Slot 23
                    // true makes the negative fill match the positive one, and the separate
                    // negative fill color is then left out.
                    boolean negativeSame = false;
                    if (rule[19] != null && rule[19] instanceof Integer) {
                        dataBar.addAttribute("negativeBarBorderColorSameAsPositive", "0");
                    }
                    if (rule[23] != null && (Boolean) rule[23]) {
                        negativeSame = true;
                        dataBar.addAttribute("negativeBarColorSameAsPositive", "1");
                    }

                    if (rule[17] != null && rule[17] instanceof Integer) {
                        int dir = (Integer) rule[17];
                        if (dir == 1) {
                            dataBar.addAttribute("direction", "leftToRight");
                        } else if (dir == 2) {
                            dataBar.addAttribute("direction", "rightToLeft");
                        }
                    }

                    // The x14 thresholds are fixed to the automatic minimum and maximum.
                    Element cfvo = dataBar.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "autoMin");

                    cfvo = dataBar.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "autoMax");

                    Element eColor = null;
                    if (border == 1 && rule[16] != null) {
                        eColor = dataBar.addElement(new QName("borderColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[16]));
                    }
                    if (!negativeSame && rule[18] != null) {
                        eColor = dataBar.addElement(new QName("negativeFillColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[18]));
                    }
                    if (rule[19] != null && rule[19] instanceof Integer) {
                        eColor = dataBar.addElement(new QName("negativeBorderColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[19]));
                    }
                    if (rule[21] != null) {
                        eColor = dataBar.addElement(new QName("axisColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[21]));
                    }
                    // dataBar 规则不写 dxfId
                    continue;

                } else if ("iconSet".equalsIgnoreCase(typeName)) {

                    // The priority comes from slot 6, or 1 when it is absent.
                    int priority = rule.length > 6 && rule[6] instanceof Integer ? (Integer) rule[6] : 1;

                    eCfRule.addAttribute("priority", String.valueOf(priority));

                    Element eIcon = eCfRule.addElement(new QName("iconSet", x14Namespace));

                    String iconSet = null;
                    if (rule[10] != null) {
                        iconSet = getIconNameByType((Integer) rule[10]);
                    }

                    if (iconSet != null) {

                        eIcon.addAttribute("iconSet", iconSet);
                    }
                    if (rule[11] != null && ((Integer) rule[11]) == 1) {

                        eIcon.addAttribute("custom", "1");
                    }
                    if (rule[12] != null && ((Integer) rule[12]) == 0) {

                        eIcon.addAttribute("showValue", "0");
                    }
                    if (rule[13] != null && ((Integer) rule[13]) == 1) {

                        eIcon.addAttribute("reverse", "1");
                    }

                    // Thresholds are written from low to high. First comes a fixed percent of 0.
                    // The optional thresholds in slots 22 to 25 and 18 to 21 follow when their
                    // value is positive. Then come slots 15 to 17 with value 4, and slots 1, 2 and
                    // 14 with value 3. A three-icon set with no optional slots writes 0, the slot
                    // 4 value and the slot 3 value.
                    addCFVO(eIcon, xmns, 8, -1, 0, -1, true);
                    if (rule[24] != null && ((Long) rule[24]) > 0) {

                        addCFVO(eIcon, xmns, (Integer) rule[22], (Integer) rule[23], rule[24], (Integer) rule[25], true);
                    }
                    if (rule[20] != null && ((Long) rule[20]) > 0) {

                        addCFVO(eIcon, xmns, (Integer) rule[18], (Integer) rule[19], rule[20], (Integer) rule[21], true);
                    }

                    addCFVO(eIcon, xmns, (Integer) rule[15], (Integer) rule[16], rule[4], (Integer) rule[17], true);
                    addCFVO(eIcon, xmns, (Integer) rule[1], (Integer) rule[2], rule[3], (Integer) rule[14], true);

                }
                // The rule's style reference becomes dxfId through its position in cfStyleRefVec;
                // data bars skip this step through continue.
                int dxfId = rule[5] != null ? (Integer) rule[5] : -1;
                if (dxfId > -1) {

                    dxfId = cfStyleRefVec.indexOf(Integer.valueOf(dxfId));
                    if (dxfId >= 0) {
                        eCfRule.addAttribute("dxfId", String.valueOf(dxfId));
                    }
                }
            }

            enum1 = markSqref.keys();
            while (enum1.hasMoreElements()) {

                String key = enum1.nextElement();
                Element eCf = markSqref.get(key);
                Element eSqrf = eCf.addElement(new QName("sqref", xmns));
                eSqrf.setText(key);
            }

            extConditionFormatting.clear();
            extConditionFormatting = null;
        }
    }

    /*
     * 写文件共享
     */
    private void writeFileSharing(Element e) {

        // Adds fileSharing only for a read-only recommendation or a modify password. With a
        // password, the current user name and the uppercase hex form of FileUtil2.gbkHash of the
        // password are written.
        String PWD = iBinder.getModifyPassword();
        boolean readOnly = emo.doors.config.DocumentOptions.isReadOnly(iBinder); // choice: the read-only recommendation, as the first-commit DOC writer (TableWriter piece 9) reads it for FIB fReadOnlyRecommended (byte 11, bit 0x04)
        if (readOnly || (PWD != null && PWD.length() > 0)) {
            e = e.addElement("fileSharing");
            if (readOnly) {
                e.addAttribute("readOnlyRecommended", "1");
            }

            if (PWD != null && PWD.length() > 0) {
                e.addAttribute("userName", AppSettings.getUserName());
                e.addAttribute("reservationPassword", Integer.toHexString(FileUtil2.gbkHash(PWD)).toUpperCase());
            }
        }
    }

    /*
     * 写文件版本
     */
    private void writeFileVersion(Element e) {

        // Fixed application name and version numbers that do not depend on the workbook.
        e = e.addElement("fileVersion");
        e.addAttribute("appName", "xl");
        e.addAttribute("lastEdited", "5");
        e.addAttribute("lowestEdited", "5");
        e.addAttribute("rupBuild", "9302");
    }

    /*
     * 导出填充对象
     */
    private void writeFillAttrs(Element e) {

        // Writes fills with one extra entry. After fill 0 the reserved gray125 fill is inserted,
        // so count is the list size plus one, and every later fill sits one place further on,
        // which getFillId accounts for.
        int count = fillAttrVec.size();
        if (count == 0)
            return;
        Element eFills = e.addElement("fills");
        eFills.addAttribute("count", String.valueOf(count + 1));
        for (int i = 0; i < count; i++) {

            Element eFill = eFills.addElement("fill");
            TextStyle textStyle = fillAttrVec.get(i);
            writeFillFormat(eFill, textStyle, true);
            if (i == 0) {

                eFill = eFills.addElement("fill");
                Element ePatternFill = eFill.addElement("patternFill");
                // Fill 1 is the gray125 fill Excel reserves (MS-OI29500 2.1.1084, ST_FillId).
                ePatternFill.addAttribute("patternType", OoxConstants.patternTypes[17]);
            }
        }
    }

    /*
     * 写填充对象
     */
    private void writeFillFormat(Element e, TextStyle textStyle, boolean isNormalFill) {

        // Writes one fill. For a dxf (isNormalFill false), a style with a fill reference gets only
        // a bgColor from FillAttrKit, and a style without one gets an empty patternFill. For a
        // normal fill the complex fill writer is tried first; when it writes its own element, the
        // empty patternFill is detached. Otherwise, and for styles without a fill, patternType
        // none is written.
        Element eFill = e.addElement("patternFill");
        if (textStyle.hasTabs && textStyle.tabs >= 0) {

            if (!isNormalFill) {
                com.android.a.a.g color = FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, textStyle.tabs);
                if (color != null) {
                    Element eColor = eFill.addElement("bgColor");
                    eColor.addAttribute("rgb", ColorUtil.toRgb(color.d()));
                }
                return;
            } else {

                if (xlsShape.writeComplexFill(sharedAttrLib, 268435479, textStyle.tabs, e)) {

                    eFill.detach();
                    return;
                }
            }

        } else if (!isNormalFill) {

            return;
        }
        eFill.addAttribute("patternType", "none");
    }

    /*
     * 处理fit，fit属性为true时，写alignment，shrinkToFit为1；处理完成后，返回alignment对象
     */
    private Element writeFit(Element e, Element a, TextStyle textStyle) {

        // The style's hidden flag is written as shrinkToFit.
        if (textStyle.hidden) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("shrinkToFit", "1");
        }
        return a;
    }

    /*
     * 导出字体对象
     */
    private void writeFontAttrs(Element e) {

        // Writes every font in fontAttrVec order, so position i is fontId i; knownFonts repeats
        // the count.
        int count = fontAttrVec.size();
        if (count == 0)
            return;
        Element fonts = e.addElement("fonts");
        fonts.addAttribute("count", String.valueOf(count));
        fonts.addAttribute(new QName("knownFonts", x14acNameSpace), String.valueOf(count));
        for (int i = 0; i < count; i++) {
            writeFontFormat(fonts, fontAttrVec.get(i), true);
        }
    }

    /*
     * 写字体对象：字号、颜色、字体名、粗斜体、删除线、下划线、上下标
     */
    private void writeFontFormat(Element e, TextStyle textStyle, boolean isNormal) {

        // Writes font settings. isNormal is true for the fonts list and false for dxf fonts, which
        // get no size, name, family or charset. The font element is created on the first setting
        // that needs it, so a dxf style with none writes no font. The u element is double when
        // align is 3, and decoration 1 and 2 give superscript and subscript.
        Element eFont = null;

        if (isNormal) {

            eFont = createChildElement(e, eFont, "font");
            Element eFontSize = eFont.addElement("sz");
            eFontSize.addAttribute("val", Float.toString(textStyle.fontSize));
        }

        if (textStyle.hasColor && textStyle.color != null) {

            eFont = createChildElement(e, eFont, "font");
            Element eColor = eFont.addElement("color");
            eColor.addAttribute("rgb", ColorUtil.toRgb(textStyle.color.d()));
        }

        if (isNormal) {

            eFont = createChildElement(e, eFont, "font");
            Element eName = eFont.addElement("name");
            String fontName = emo.fc.oox.ColorUtil.fontNameOf(textStyle);
            eName.addAttribute("val", fontName);
            int[] fontIfo = emo.fc.oox.ColorUtil.fontCodeAndFamily(fontName);
            if (fontIfo[0] > 0) {
                // 字族
                Element eFamily = eFont.addElement("family");
                eFamily.addAttribute("val", String.valueOf(fontIfo[0]));
            }
            // 字符集
            if (fontIfo[1] > 0) {
                Element characl = eFont.addElement("charset");
                characl.addAttribute("val", String.valueOf(fontIfo[1]));
            }
        }

        if (textStyle.isBold) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("b");
        }
        if (textStyle.isItalic) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("i");
        }
        if (textStyle.hasUnderline && textStyle.underline > 0) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("strike");
        }
        if (textStyle.hasAlign && textStyle.align > 0) {

            eFont = createChildElement(e, eFont, "font");
            Element eUl = eFont.addElement("u");
            eUl.addAttribute("val", textStyle.align == 3 ? "double" : "single");
        }
        if (textStyle.hasDecoration) {

            if (textStyle.decoration == 1 || textStyle.decoration == 2) {
                eFont = createChildElement(e, eFont, "font");
                Element eAlign = eFont.addElement("vertAlign");
                String val = null;
                if (textStyle.decoration == 1) {
                    val = "superscript";
                } else if (textStyle.decoration == 2) {
                    val = "subscript";
                } else {
                    return;
                }
                eAlign.addAttribute("val", val);
            }
        }
    }

    /*
     * 写head
     */
    private String writeHead(Element e, RelationResolver relResolver, String basePath, ViewState infoObj, int index) {

        // Fills one revision header: a random guid, the change's date and time with :00 seconds
        // appended, a sheetIdMap of every sheet id with maxSheetId set to the sheet count plus
        // one, and the author. It writes the change's revisionLogN.xml and links it through
        // relResolver. Headers after the first get minRId index - 1. Returns the guid.
        String guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
        e.addAttribute("guid", guid);
        String date = infoObj.getDate();
        String time = infoObj.getTime() + ":00";
        String dateTime = date + "T" + time;
        e.addAttribute("dateTime", dateTime);

        // sheetIdMap
        int count = workBook.getSheetCount();
        int maxSheetId = count + 1;
        Element eSheetIdMap = e.addElement("sheetIdMap");
        eSheetIdMap.addAttribute("count", String.valueOf(count));
        Element eSheetId;
        for (int i = 0; i < count; i++) {

            int sheetId = ((SheetView) workBook.getSheetVector().get(i)).getSheetId();
            eSheetId = eSheetIdMap.addElement("sheetId");
            eSheetId.addAttribute("val", String.valueOf(sheetId));
        }
        e.addAttribute("maxSheetId", String.valueOf(maxSheetId));

        String userName = infoObj.getAuthor();
        e.addAttribute("userName", userName);

        // xml 文件
        String name = "revisionLog" + (index) + ".xml";
        String streamPath = basePath + File.separator + name;
        String fileName = "/xl/revisions/" + name;

        writeRevisions(infoObj, streamPath, fileName, index);

        // rel文件
        String reType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionLog";
        String target = name;
        String targetMode = null;
        String rId = relResolver.addRelationship(reType, target, targetMode);
        e.addAttribute("r:id", rId);
        if (index > 1) {
            e.addAttribute("minRId", String.valueOf(index - 1));
        }
        return guid;
    }

    /*
     * 处理页眉、页脚和起始页码
     */
    private void writeHeaderFooter(Element e, Element geom, int type) {

        // Writes oddHeader and oddFooter for this sheet, each cut to 255 chars; an empty header or
        // footer clears that side's graphic instead. A page number from -32765 to 32767 is set on
        // pageSetup as firstPageNumber together with useFirstPageNumber. Without a converter
        // nothing is written.
        Element a = null;

        if (hfer != null) {

            // 页眉
            String text = hfer.getHeaderText(type);
            if (text.length() > 0) {
                String maxString = getMaxStringOfMS(text);
                a = createChildElement(e, a, "headerFooter");
                Element eHeader = a.addElement("oddHeader");
                addText(eHeader, maxString);
            } else {

                hfer.clearGraphic(true);
            }

            // 页脚
            text = hfer.getFooterText(type);
            if (text.length() > 0) {
                String maxString = getMaxStringOfMS(text);
                a = createChildElement(e, a, "headerFooter");
                Element eFooter = a.addElement("oddFooter");
                addText(eFooter, maxString);
            } else {

                hfer.clearGraphic(false);
            }

            int pageNumber = hfer.getColorIndex(type);
            if (pageNumber >= -32765 && pageNumber <= 32767) {

                geom.addAttribute("firstPageNumber", String.valueOf(pageNumber));
                geom.addAttribute("useFirstPageNumber", "1");
            }
        }
    }

    /*
     * 写headers
     */
    private void writeHeaders(String basePath, Object[] users) {

        // Writes revisionHeaders.xml with one header per change entry, each with its own log file;
        // later entries that are not ViewState are skipped. The part's guid is that of the last
        // header written, revisionId is the entry count minus one, and version is the count. The
        // logs' relationships go into the headers part's own rels file.
        int revisionLogCount = users == null ? 0 : users.length;
        if (users == null || revisionLogCount <= 0) {
            return;
        }

        Document doc = DocumentHelper.createDocument();
        Element eHeaders = doc.addElement("headers", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        eHeaders.add(mcNameSpace);
        eHeaders.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
        eHeaders.add(x14acNameSpace);
        eHeaders.add(relNameSpace);
        RelationResolver relResolver = new RelationResolver();

        Element eHeader;
        String headGuid = null;
        ViewState infoObj;

        String streamPath = basePath + File.separator + "revisionHeaders.xml";
        for (int i = 0; i < revisionLogCount; i++) {

            if (i == 0) {

                eHeader = eHeaders.addElement("header");
                infoObj = (ViewState) users[1];
                headGuid = writeHead(eHeader, relResolver, basePath, infoObj, 1);
            } else {

                if (users[i] == null || !(users[i] instanceof ViewState)) {
                    continue;
                }
                eHeader = eHeaders.addElement("header");
                infoObj = (ViewState) users[i];
                headGuid = writeHead(eHeader, relResolver, basePath, infoObj, i + 1);

            }
        }
        eHeaders.addAttribute("guid", headGuid);
        eHeaders.addAttribute("diskRevisions", "1");
        eHeaders.addAttribute("revisionId", String.valueOf(revisionLogCount - 1));
        eHeaders.addAttribute("version", String.valueOf(revisionLogCount));
        createXmlFile(streamPath, doc);

        // Content_Type
        String contentTypeName = "/xl/revisions/revisionHeaders.xml";
        String conTentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml";

        contentType.addAlt(contentTypeName, conTentType);
        // rel_rels

        String reType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders";
        String target = "revisions/revisionHeaders.xml";
        String targetMode = null;

        mainRelShip.addRelationship(reType, target, targetMode);

        if (relResolver.hasRelationships()) {
            writeRelsFile(basePath, "revisionHeaders.xml", relResolver);
        }
    }

    /*
     * 处理水平对齐
     */
    private Element writeHorAlign(Element e, Element a, TextStyle tx) {

        // Types 1 to 7 map to left, center, right, fill, justify, centerContinuous and
        // distributed; 0, negative and other values write nothing.
        if (tx.type >= 0) {
            String value = null;
            switch (tx.type) {
            case 1:
                value = "left";
                break;
            case 2:
                value = "center";
                break;
            case 3:
                value = "right";
                break;
            case 4:
                value = "fill";
                break;
            case 5:
                value = "justify";
                break;
            case 6:
                value = "centerContinuous";
                break;
            case 7:
                value = "distributed";
                break;
            default:
                break;
            }

            if (value != null) {
                a = createChildElement(e, a, "alignment");
                a.addAttribute("horizontal", value);
            }
        }

        return a;
    }

    /*
     * 写超级链接位置
     */
    private void writeHypelinkLocation(RelationResolver relResolver, Element e, FileLink fLink, String path) {

        // Link type 1 is a location inside the workbook and is written as location with no
        // relationship. Other types become External hyperlink relationships. Type 3 gets mailto:
        // prepended unless it is already present, and my file.xlsx becomes my%20file.xlsx.
        int type = fLink.getLinkType();
        if (type == 1) {
            e.addAttribute("location", path);
        } else {

            // rel的path，需要添加%20转义字符
            String targetMode = "External";
            String rType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
            if (type == 3 && path.indexOf("mailto:") == -1) {

                path = "mailto:" + path;
            }

            path = path.replaceAll(" ", "%20");
            String rId = relResolver.addRelationship(rType, path, targetMode);
            addRAttribute(e, "id", rId);
        }
    }

    /*
     * 写超级链接
     */
    private void writeHyperlinks(Element e, RelationResolver relResolver) {

        // Writes the recorded links, skipping those whose link object is missing or has no path.
        // display is the anchor, or the path when there is none; the tooltip is the display name.
        // hyperlinks is created with the first written link.
        if (hlinkVec == null) {
            return;
        }
        int hLinkCount = hlinkVec.size();
        if (hLinkCount <= 0) {
            return;
        }

        Element eHlinks = null;

        for (int i = 0; i < hLinkCount; i++) {

            int[] f = hlinkVec.get(i);
            Object object = auxSheet.getAuxObject(30, f[4]);
            if (object != null && object instanceof FileLink) {
                FileLink fLink = (FileLink) object;
                String path = fLink.getPath();
                if (path == null || path.length() == 0) {
                    continue;
                }
                String display = fLink.getAnchor();
                if (display == null) {

                    display = path;
                }

                eHlinks = createChildElement(e, eHlinks, "hyperlinks");
                Element eHlink = eHlinks.addElement("hyperlink");
                String ref = ColorUtil.toRangeRef(f[0], f[2], f[1], f[3]);
                eHlink.addAttribute("ref", ref);

                writeHypelinkLocation(relResolver, eHlink, fLink, path);

                eHlink.addAttribute("display", display);

                String tip = fLink.getDisplayName();
                if (tip != null && tip.length() > 0) {
                    eHlink.addAttribute("tooltip", tip);
                }
            }
        }
    }

    /*
     * 处理缩进
     */
    private Element writeIndent(Element e, Element a, TextStyle tx) {

        // The rotation field is written as the indent; 0 or below writes nothing.
        if (tx.rotation > 0) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("indent", String.valueOf(tx.rotation));
        }
        return a;
    }

    /*
     * 处理Last Line Justify对齐
     */
    private Element writeJustifyLastLine(Element e, Element a, TextStyle tx) {

        // The wrap field is written as justifyLastLine; wrapText comes from keepTogether in
        // writeWrap.
        if (tx.wrap) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("justifyLastLine", "1");
        }
        return a;
    }

    /*
     * 写线框样式
     */
    private void writeLine(Element e, int lineStyle, float lineWidth, com.android.a.a.g color) {

        // 由线框样式计算
        String style = emo.fc.oox.ColorUtil.borderStyleName(lineStyle, lineWidth);
        // The style name comes from the line style and width. A line without a color gets indexed
        // 64 instead of an rgb value.
        e.addAttribute("style", style);
        Element eColor = e.addElement("color");

        if (color != null) {
            int argb = color.d();
            eColor.addAttribute("rgb", ColorUtil.toRgb(argb));
        } else {
            // indexed=64

            eColor.addAttribute("indexed", "64");
        }
    }

    /*
     * 写单元格合并属性
     */
    private void writeMergeCells(Element e) {

        // Writes one mergeCell per merged range with the count set; a sheet without merged ranges
        // gets no element.
        Vector<CellRange> mergeCells = sheet.getMergedRanges();
        if (mergeCells == null || mergeCells.size() <= 0) {
            return;
        }

        int count = mergeCells.size();
        e = e.addElement("mergeCells");
        e.addAttribute("count", String.valueOf(count));

        for (int i = 0; i < count; i++) {

            Element merge = e.addElement("mergeCell");
            merge.addAttribute("ref", ColorUtil.toRangeRef(mergeCells.get(i)));
            // ref地址
        }
    }

    /*
     * 导出数字对象
     */
    private void writeNumAttrs(Element e) {

        // Writes the custom number formats in numAttrVec order, with ids from 176 upward.
        int count = numAttrVec.size();
        if (count == 0)
            return;
        Element numFmtsElement = e.addElement("numFmts");
        numFmtsElement.addAttribute("count", String.valueOf(count));
        for (int i = 0; i < count; i++) {
            writeNumFormat(numFmtsElement, numAttrVec.get(i), false, null, false);
        }
    }

    /*
     * 写数字格式化
     */
    private void writeNumFormat(Element e, TextStyle textStyle, boolean minusRed, String formatText, boolean isDfx) {

        // Writes a numFmt for styles with format text. In the numFmts list the id is the style's
        // position plus 176. In a dxf (isDfx) the id continues after the list: with 3 listed
        // formats, the dxf format at position 1 of cftNumAttrVec gets 176 + 3 + 1 = 180. The code
        // comes from ColorUtil.convertNumberFormat with minusRed and formatText.
        Element eNumFormat = null;

        // choice: "needs a numFmt element" is read as the style carrying a number format (hasNumFormat)
        if (emo.fc.oox.ColorUtil.hasFrameText(textStyle)) {
            // 数字格式化
            eNumFormat = e.addElement("numFmt");
            String numId = "";
            if (!isDfx) {
                numId = String.valueOf(numAttrVec.indexOf(textStyle) + 176);
            }

            else {

                int size1 = numAttrVec == null ? 0 : numAttrVec.size();
                // ms保存cf的自定义格式化是接着前面的自定义格式化
                if (!cftNumAttrVec.contains(textStyle)) {
                    cftNumAttrVec.add(textStyle);
                }
                // Taken after the add, so each dxf format gets its own id right after the numFmts
                // list (176 + size1 + position); before the add every new format got size1 + 176.
                int size2 = cftNumAttrVec.indexOf(textStyle);
                int index = size1 + size2 + 176;
                numId = String.valueOf(index);

            }

            eNumFormat.addAttribute("numFmtId", numId);
            String formatCode = emo.fc.oox.ColorUtil.convertNumberFormat(textStyle.frameText, textStyle.frameType, minusRed, formatText);
            eNumFormat.addAttribute("formatCode", formatCode);
        }
    }

	
    
    /**
     * Margins are converted by NumberFormatHelper.pointsToMillimetres. The header distance comes
     * from getLeftSpace and the footer distance from getRightSpace.
     */
    private void writePageMargins(PageSettings pageSetting, Element parentEntry) {
        Element pageMargins = parentEntry.addElement("pageMargins");
        pageMargins.addAttribute("left", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getLeftMargin())).toString());
        pageMargins.addAttribute("right", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getRightMargin())).toString());
        pageMargins.addAttribute("top", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getTopMargin())).toString());
        pageMargins.addAttribute("bottom", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getBottomMargin())).toString());
        pageMargins.addAttribute("header", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getLeftSpace())).toString());
        pageMargins.addAttribute("footer", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getRightSpace())).toString());
    }
    
    /**
     * Writes printOptions, pageMargins, pageSetup and headerFooter in schema order;
     * writeHeaderFooter needs the pageSetup element to set the first page number. Sheets without
     * page settings write none of them.
     */
    private void writePageProperties(Element entry, RelationResolver relResolver, int sheetIndex) {
        
    	PageSettings pageSettings = sheet.getPageSettings();
    	if (pageSettings == null) {
    		return;
    	}
    	
        writePrintOptions(pageSettings, entry);
        writePageMargins(pageSettings, entry);
        Element pageSetup = writePageSetup(pageSettings, entry, relResolver, sheetIndex);
        writeHeaderFooter(entry, pageSetup, sheetIndex);
    }
    
    /**
     * Writes pageSetup. scale comes from getPaperSource and is left off at 100. fitToWidth and
     * fitToHeight are left off at 1 and forced to 0 outside 1 to 32767, so 40000 writes 0. Comment
     * codes 1 and 2 and error codes 1 to 3 map to their names; other codes write nothing.
     */
    private Element writePageSetup(PageSettings pageSetting, Element entry, RelationResolver relResolver, int sheetIndex) {
        
    	Element pageSetupEntry = entry.addElement("pageSetup");
        pageSetupEntry.addAttribute("paperSize", String.valueOf(pageSetting.getPaperSize()));
        final int zoomScale = pageSetting.getPaperSource();
        if (zoomScale != 100) {
            pageSetupEntry.addAttribute("scale", String.valueOf(zoomScale));
        }
        if (pageSetting.isAutoOrientation()) {
            pageSetupEntry.addAttribute("orientation", "landscape");
        }
        int rowCount = pageSetting.getRowCount();
        if (rowCount < 1 || rowCount > 32767) {
            rowCount = 0;
        }
        if (rowCount != 1) {
            pageSetupEntry.addAttribute("fitToWidth", 
                    String.valueOf(rowCount));
        }
        int colCount = pageSetting.getColumnCount();
        if (colCount < 1 || colCount > 32767) {
            colCount = 0;
        }
        if (colCount != 1) {
            pageSetupEntry.addAttribute("fitToHeight", 
            		String.valueOf(colCount));
        }
        if (pageSetting.isGridOn()) {
            pageSetupEntry.addAttribute("pageOrder", "overThenDown");
        }
        final byte cellComment = pageSetting.getGridType();
        if (cellComment != 0) {
            String sValue = null;
            if (cellComment == 1) {
                sValue = "atEnd";
                pageSetupEntry.addAttribute("cellComments", sValue);
            } else if (cellComment == 2) {
                sValue = "asDisplayed";
                pageSetupEntry.addAttribute("cellComments", sValue);
            }
        }
        final byte printError = pageSetting.getPrintRange();
        if (printError != 0) {
            String sValue = null;
            if (printError == 1) {
                sValue = "blank";
                pageSetupEntry.addAttribute("errors", sValue);
            } else if (printError == 2) {
                sValue = "dash";
                pageSetupEntry.addAttribute("errors", sValue);
            } else if (printError == 3) {
                sValue = "NA";
                pageSetupEntry.addAttribute("errors", sValue);
            }
        }
        if (pageSetting.isDraft()) {
            pageSetupEntry.addAttribute("blackAndWhite", "1");
        }

        return pageSetupEntry;
    }
    
    /**
     * Writes the pane of a sheet view from the view record at viewObjPos; slots 0 and 1 hold the
     * horizontal and vertical split. For a frozen pane (paneState 1) they are taken as whole
     * values. For a split pane, a Float x split is rounded and reduced by 4 unless that leaves 0
     * or less: 37.6 gives 34, 3.2 gives 3. The active pane comes from slot 2, or from the
     * selection code when it is 4 or more or the slot is missing. The pane is written only when a
     * split is positive.
     */
    private void writePane(Element paneEntry, int viewObjPos, 
            int whichSelection, int paneState, float zoom) {
        int pxXSplit = 0;
        int pxYSplit = 0;
        int twpXSplit = 0;
        int twpYSplit = 0;
        boolean isFrozen = (paneState == 1);
        
        byte activityPane = 2;
        Object pxXSplitObj = auxSheet
        		.getValue(viewObjPos, 0);
                      
        if (pxXSplitObj != null) {
            if (isFrozen) {
                if (pxXSplitObj instanceof Integer) {
                    pxXSplit = ((Integer) pxXSplitObj).intValue();
                    twpXSplit = pxXSplit;
                } else if (pxXSplitObj instanceof Float){
                	pxXSplit = (int)((Float)pxXSplitObj).floatValue();
                	twpXSplit = pxXSplit;
                }
            } else {
                if (pxXSplitObj instanceof Float) {
                    Float f = (Float) pxXSplitObj;
                    pxXSplit = (int) ( f.floatValue() + 0.5 ) - 4;
                    if (pxXSplit <= 0) {
                        pxXSplit = (int) ( f.floatValue() + 0.5 );
                    }
                    twpXSplit = pxXSplit;
                }
            }
        }
        
        Object pxYSplitObj = auxSheet
        		.getValue(viewObjPos, 1);
        if (pxYSplitObj != null) {
            if (pxYSplitObj instanceof Integer) {
                pxYSplit = ((Integer) pxYSplitObj).intValue();
                twpYSplit = pxYSplit;
            } else if (pxYSplitObj instanceof Float) {
                Float f = (Float) pxYSplitObj;
                pxYSplit = (int) f.floatValue();
                twpYSplit = pxYSplit;
            }
        }
        
        Object isActivityObj = auxSheet.getValue(viewObjPos, 2);
        if ((isActivityObj == null) || (!(isActivityObj instanceof Integer)) || (whichSelection >= 4)) {
            if (whichSelection == 4)
                activityPane = 2;
            else if (whichSelection == 8) {
                activityPane = 1;
            } else
                activityPane = 0;
        }
        else
        {
            // the stored pane numbers 0 and 3 are swapped relative to the written ones
            activityPane = ((Integer)isActivityObj).byteValue();
            if (activityPane == 0)
                activityPane = 3;
            else if (activityPane == 3) {
                activityPane = 0;
            }
        }
        // Selection codes 1 to 3 scale both splits by 20 and the zoom and round, so 30 at zoom 1.5
        // gives 900. Other codes subtract the scroll offsets stored in the record that slot 13
        // points to.
        if ((whichSelection > 0) && (whichSelection < 4)) {
            twpXSplit = (int) (twpXSplit * 20 * zoom 
                    + 0.5);
            twpYSplit = (int) (twpYSplit * 20 * zoom 
                    + 0.5);
        } else {
            int topOffset = 0;
            int leftOffset = 0;
            Object splitObjPosObj = this.auxSheet.getRaw(viewObjPos, 13);
            if (splitObjPosObj != null && splitObjPosObj instanceof Integer) {
            	int splitObjPos = (Integer) splitObjPosObj;
            	Object topOffsetObj = this.auxSheet.getRaw(splitObjPos, 0);
            	topOffset = topOffsetObj != null && topOffsetObj instanceof Integer ? ((Integer) topOffsetObj).intValue() : 0;
            	Object leftOffsetObj = this.auxSheet.getRaw(splitObjPos, 1);
            	leftOffset = leftOffsetObj != null && leftOffsetObj instanceof Integer ? ((Integer) leftOffsetObj).intValue() : 0;
            }
            if(twpXSplit > 0) {
            	twpXSplit -= leftOffset;
            }
            if(twpYSplit > 0) {
            	twpYSplit -= topOffset;
            }
        }
        int cellObjPos = NumberFormatHelper.getIntProperty(whichSelection, viewObjPos, this.auxSheet);
        
        
        int topRow = 0;
        int leftCol = 0;
        Object topRowObj = this.auxSheet.getValue(cellObjPos, 0);
        if(topRowObj != null && topRowObj instanceof Integer) {
        	topRow = (Integer)topRowObj;
        }
        Object leftColObj = this.auxSheet.getValue(cellObjPos, 1);
        if(leftColObj != null && leftColObj instanceof Integer) {
        	leftCol = (Integer)leftColObj;
        }
        
        if ((twpXSplit > 0) || (twpYSplit > 0)) {
            paneEntry = paneEntry.addElement("pane");
            if (twpXSplit > 0) {
            	paneEntry.addAttribute("xSplit", 
                        String.valueOf(twpXSplit));
            }
            if (twpYSplit > 0) {
            	paneEntry.addAttribute("ySplit", 
                        String.valueOf(twpYSplit));
            }

            paneEntry.addAttribute("topLeftCell", 
            		ColorUtil.toCellRef(topRow, leftCol));
            paneEntry.addAttribute("activePane", 
                    emo.fc.oox.ColorUtil.cornerName(activityPane));
            if (isFrozen) {
                paneEntry.addAttribute("state", "frozen");
            }
        }
    }
    
    /**
     * Fixed phonetic properties, first font and no conversion, used for si entries and the
     * worksheet.
     */
    private void writePhoneticPr(Element phoneticPrElement) {
        Element fontIdEntry = phoneticPrElement.addElement("phoneticPr");
        fontIdEntry.addAttribute("fontId", "0");
        fontIdEntry.addAttribute("type", "noConversion");
    }
    
    /**
     * Lists each pivot cache the pivot writer recorded, with its id and relationship id; nothing
     * is written when there are none.
     */
    private void writePivotCaches(Element rootEntry) {
		Hashtable<Integer, String> cacheIDVec = pivotWriter.getCacheIdVec();
		if (cacheIDVec == null || cacheIDVec.size() <= 0) {
			return;
		}
		Element parentEntry = rootEntry.addElement("pivotCaches");
		Enumeration<Integer> enumeration_ID = cacheIDVec.keys();
		while (enumeration_ID.hasMoreElements()) {
			int id = ((Integer) enumeration_ID.nextElement()).intValue();
			String cacheName = cacheIDVec.get(id);
			Element pc = parentEntry.addElement("pivotCache");
			pc.addAttribute("cacheId", String.valueOf(id));
			addRAttribute(pc, "id", cacheName);
		}
	}
    
    /**
     * printOptions is created on the first setting: headings from isFitToPage, gridLines from
     * isHeaderFooterOn, and horizontal and vertical centering when the header and footer types are
     * 1.
     */
    private void writePrintOptions(PageSettings pageSettings, 
    		Element entry) {
        Element parentEntry = null;
        if ( pageSettings.isFitToPage()) {
            parentEntry = createChildElement(entry, null, "printOptions");
            parentEntry.addAttribute("headings", "1");
        }
        if (pageSettings.isHeaderFooterOn()) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("gridLines", "1");
        }
        if (pageSettings.getHeaderType() == 1) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("horizontalCentered", "1");
        }
        if (pageSettings.getFooterType() == 1) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("verticalCentered", "1");
        }
    }
    
    /**
     * Writes the permission attributes of sheetProtection from the 16 options. Options 0 and 1
     * write selectLockedCells and selectUnlockedCells as 1 when false. Options 2 to 12 write
     * formatCells through pivotTables as 0 when true. The element is created on the first
     * attribute, with sheet=1 for kinds 1 and 2.
     */
    private void writeProtectOptions(Element entry, Element sheetProtectParentEntry,
    		boolean[] protect, 
            int psd) {
        if (!protect[0]) {
            sheetProtectParentEntry = 
            	createSheetProtection(entry, sheetProtectParentEntry, psd);
            sheetProtectParentEntry.addAttribute(	"selectLockedCells", "1");
        }
        
        if (!protect[1]) {
        	sheetProtectParentEntry = 
        		createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"selectUnlockedCells", "1");
        }
        
        if ( protect[2]) {
        	sheetProtectParentEntry = 
        		createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatCells", "0");
        }
        
        if ( protect[3]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatColumns", "0");
        }
        
        if ( protect[4]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatRows", "0");
        }
        
        if ( protect[5]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertColumns", "0");
        }
        
        if ( protect[6]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertRows", "0");
        }
        
        if ( protect[7]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertHyperlinks", "0");
        }
        
        if ( protect[8]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute("deleteColumns", "0");
        }
        
        if ( protect[9]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"deleteRows", "0");
        }
        
        if ( protect[10]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"sort", "0");
        }
        
        if ( protect[11]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"autoFilter", "0");
        }
        
        if ( protect[12]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute("pivotTables", "0");
        }
    }
    
    /**
     * Writes protected ranges from row 214 of the aux sheet, last entry first. Names are trimmed
     * and skipped when empty or longer than 256 chars, and entries without range tokens are
     * skipped. The password is the legacy hash when the stored object is an Integer other than -1,
     * or the SHA-512 hash, salt and spin count when it is an array of three strings.
     */
    private void writeProtectedRanges(Element rootEntry) {
		
		Object[] protectedRangeNames = auxSheet.getRow(214);
		if (protectedRangeNames == null) {
			return;
		}
		Element parentEntry = null;
		for (int i = protectedRangeNames.length - 1; i >= 0; i--) {
			if (protectedRangeNames[i] != null || (protectedRangeNames[i] instanceof DefinedName)) {
				
				DefinedName pr = (DefinedName)protectedRangeNames[i];
				
				String defName = pr.getPath();
				if (defName != null) {
					defName = defName.trim();
				}
				if (defName == null) {
					continue;
				}
				if (defName.length() == 0 || defName.length() > 256) {
					continue;
				}
				FormulaToken[] tokens = pr.getItemsFor(sheet);
				if (tokens == null || tokens.length == 0) {
					continue;
				}
				parentEntry = createChildElement(rootEntry, parentEntry, "protectedRanges");
				Element protectedRangeEntry = parentEntry.addElement("protectedRange");
				if (pr.getCount() >= 0) { // choice: ObjectOperation.applyObjectChange stores the range's secure object at table 215 and its index with store.setCount, read back by getCount
					Object secure = sheet.getValue(215, pr.getCount()); // choice: the reader of the DoorsRecord store that applyObjectChange writes with setAttribute (= setValue) at (215, count)
					if (secure != null && (secure instanceof Integer)) {
						int password = (Integer) secure;
						if (password != -1) {
							String hfp = ColorUtil.toPasswordHex(password);
							protectedRangeEntry.addAttribute("password", hfp);
						}
					} else if (secure != null && (secure instanceof String[])) {
						String[] secureVal = (String[]) secure;
						if (secureVal.length >= 3 && secureVal[0] != null && secureVal[1] != null
								&& secureVal[2] != null) {
							protectedRangeEntry.addAttribute("algorithmName", "SHA-512");
							protectedRangeEntry.addAttribute("hashValue", secureVal[0]);
							protectedRangeEntry.addAttribute("saltValue", secureVal[1]);
							protectedRangeEntry.addAttribute("spinCount", secureVal[2]);
						}
					}
				}
				protectedRangeEntry.addAttribute("sqref", addressToREF(tokens));
				protectedRangeEntry.addAttribute("name", defName);
			}
		}
	}
    
    /**
     * Writes protection only for settings that differ from the default: locked=0 when
     * spacingBefore is set and false, and hidden=1 when spacingAfter is set and true.
     * applyProtection goes with either.
     */
    private void writeProtection(Element xf, TextStyle ts) {

		boolean willWrite = false;
		Element slcEntry = null;
		if (ts.hasSpacingBefore && !ts.spacingBefore) {
			slcEntry = createChildElement(xf, slcEntry, "protection");
			slcEntry.addAttribute("locked", "0");
			willWrite = true;
		}
		if (ts.hasSpacingAfter && ts.spacingAfter) {
			slcEntry = createChildElement(xf, slcEntry, "protection");
			slcEntry.addAttribute("hidden", "1");
			willWrite = true;
		}

		if (willWrite) {
			xf.addAttribute("applyProtection", "1");
		}
	}
    
    /**
     * Writes the old or new value of a revised cell; r is written first, even for a null value.
     * Numbers use the shown text, and formulas the shown text without its first char. Booleans
     * become 1 or 0 with t=b. Errors use the shown text with * turned into #, so *N/A gives #N/A,
     * with t=e. Other values become inline strings, with rich text built through createSIElement.
     */
    private void writeRccValue(Element parent, Object value, CellRange range, String showValue) {
		
		parent.addAttribute("r", ColorUtil.toRangeRef(range));
		if (value == null || range == null) {
			return;
		}
		if (value instanceof Number) {
			Element v = parent.addElement("v");
			v.addText(showValue);
		} else if (value instanceof Formula) {
			Element f = parent.addElement("f");
			f.addText(showValue.substring(1));
		} else if (value instanceof Boolean) {
			parent.addAttribute("t", "b");
			Element b = parent.addElement("v");
			boolean v = (Boolean) value;
			b.addText(v ? "1" : "0");	
		} else if (value instanceof FormulaCommonError) {
			parent.addAttribute("t", "e");
			Element v = parent.addElement("v");
			v.addText(showValue.replace('*', '#'));
		} else {
			boolean isCompose = value instanceof ComposeElement;
			parent.addAttribute("t", "inlineStr");
			Element ins = parent.addElement("is");
			if (isCompose) {
				ComposeElement ce = (ComposeElement) value;
				createSIElement(ce, ins);
			} else {
				Element need = ins.addElement("t");
				addText(need, showValue);
			}
		}
	}
    
    /**
     * Writes one revisionLog part. Only logs after the first (rId above 1) carry a change,
     * numbered one less. A cell change becomes rcc with old and new values, and a range move
     * becomes rm with source and destination. The first log is written empty. The old value's
     * range prefers the target range.
     */
    private void writeRevisions(ViewState vs, String oname, String newname, int rId) {
		Document doc = DocumentHelper.createDocument();
		Element revisionEntry = doc.addElement("revisions", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		
		revisionEntry.add(relNameSpace);
		revisionEntry.add(mcNameSpace);
		revisionEntry.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
		revisionEntry.add(this.x14acNameSpace);
		
		if (rId > 1) {
			String type = vs.getType(); 
			if (type.equals(ChangeHistoryStrings.cellChange)) {
				Element rcc = revisionEntry.addElement("rcc");				
				rcc.addAttribute("rId", String.valueOf(rId - 1));
				rcc.addAttribute("sId", 
						String.valueOf(vs.getSheet()));
				if (vs.getOldValue() != null) {
					Object old = vs.getOldValue();
					Element oc = rcc.addElement("oc");
					CellRange range = vs.getTargetRange();
					if (range == null) {
						range = vs.getRange();
					}
					
					writeRccValue(oc, old, range, vs.getOldText());
				}
				Element nc = rcc.addElement("nc");
				writeRccValue(nc, vs.getNewValue(), vs.getRange(), vs.getNewText());
			} else if (type.equals(ChangeHistoryStrings.rangeMove)) {
				Element rm = revisionEntry.addElement("rm");
				rm.addAttribute("rId", String.valueOf(rId - 1));
				rm.addAttribute("sheetId", 
						String.valueOf(vs.getTargetSheet() == -1 ? vs.getSheet() : vs.getTargetSheet()));
				rm.addAttribute("source", ColorUtil.toRangeRef(vs.getRange()));
				rm.addAttribute("destination",  ColorUtil.toRangeRef(vs.getTargetRange()));
				rm.addAttribute("sourceSheetId", String.valueOf(vs.getSheet()));
			}
		}

		this.createXmlFile(oname, doc);
		this.contentType.addAlt(newname, 
				"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
		
	}

    /**
     * Writes a row's attributes: the one-based r, spans from the first to the last cell column (at
     * least 1), and s with customFormat when the row has a format. Height, customHeight and
     * outline level are written only when the row has its own CellStyle. An indent of 0 writes
     * ht=0, and a negative one writes no ht. hidden and a fixed dyDescent follow.
     */
    private Element writeRowAttr(Element rowEntry, int row,
    		int firstCellCol, int lastCellCol, int[] outlineLevels) {
    	CellStyle style = sheet.getStyleOf(row); // choice: the row record CellStyle, as SheetView.getStyleOf
		rowEntry.addAttribute("r", String.valueOf(row + 1));
        rowEntry.addAttribute("spans", emo.fc.oox.ColorUtil.formatPair(firstCellCol, lastCellCol > 0 ? lastCellCol : 1));
        int indexI = sheet.getRowFormatIndex(row);
        if (indexI >= 0) {
            String formatValue = String.valueOf(cellAttrIndexHash.get(indexI));
            rowEntry.addAttribute("s", formatValue);
            rowEntry.addAttribute("customFormat", "1");
        }
        if ( style != null ) {
        	float ht = style.getIndent();
        	if(ht == 0f) {
        		rowEntry.addAttribute("ht", "0");
        	}else if (ht > 0f) {
        		rowEntry.addAttribute("ht", String.valueOf(ht));
        	}
        	rowEntry.addAttribute("customHeight", "1");
        	if( outlineLevels != null){
        		if( (row < outlineLevels.length) && (outlineLevels[row] > 0) )
        			rowEntry.addAttribute("outlineLevel",  String.valueOf(outlineLevels[row]));
        	}
        }
        
        if (sheet.isRowHidden(row)) {
            rowEntry.addAttribute("hidden", "1");
        }
        rowEntry.addAttribute(new QName("dyDescent", this.x14acNameSpace), "0.15");
        return rowEntry;
    }
    
 
    /**
     * Writes scenarios from the records at 210/11. Slot 1 is the name, slots 5 and 6 locked and
     * hidden, slot 3 the comment, and slot 7 the ids of the input-cell records, each holding row,
     * column and value. user is the current user name.
     */
    private void writeScenarios(Element parent) {
	
		int[] count = (int[]) auxSheet.getValue(210, 11);
		if (count != null && count.length > 0) {
			Element scenarios = parent.addElement("scenarios");
			for (int i : count) {
				Object[] vs = auxSheet.getRecord(i);
				Element parentEntry = scenarios.addElement("scenario");
				parentEntry.addAttribute("name", (String)vs[1]);
				if ((Boolean)vs[5]) {
					parentEntry.addAttribute("locked", "1");
				}
				
				if ((Boolean)vs[6]) {
					parentEntry.addAttribute("hidden", "1");
				}
				
				int[] cellIds = (int[])vs[7];
				int length = cellIds == null ? 0 : cellIds.length;
				parentEntry.addAttribute("count", String.valueOf(length));
				parentEntry.addAttribute("user", AppSettings.getUserName());
				parentEntry.addAttribute("comment", String.valueOf(vs[3]));
				if (length <= 0) {
					continue;
				}
				for (int j = 0; j < length; j++) {
					Object[] infos = auxSheet.getRecord(cellIds[j]);
					Element input = parentEntry.addElement("inputCells");
					input.addAttribute("r", 
							ColorUtil.toRangeRef(
									(Integer)infos[0], (Integer)infos[1], 
									(Integer)infos[0], (Integer)infos[1]));
					input.addAttribute("val", (String)infos[2]);
				}
			}
		}
	}
    
    
    /**
     * Writes selection elements for the panes of a view. sec2Pane maps record position i (slot 13
     * + i) to the pane number given to cornerName. Sections 1 and 4 skip positions 1 and 3, and
     * sections 2 and 8 skip positions 2 and 3. Positions below 250 count as no selection. With no
     * ranges the active cell is also the sqref; otherwise activeCellId is the range that contains
     * it. Section 0 stops after the first position.
     */
    private void writeSelection(Element entry, int viewObjPos,
            int section) {
    	final byte[] sec2Pane = {3, 1, 2, 0};
        for (int i = 0; i < sec2Pane.length; ++i) {
            if ((((section == 1) || (section == 4)) && ((i == 1) || (i == 3)))
                    || (((section == 2) || (section == 8)) && ((i == 2) || (i == 3)))) {
                continue;
            }
                Object selObjPosObj  = auxSheet.getValue(viewObjPos, 13 + i);
                
                if (selObjPosObj != null && (selObjPosObj instanceof Integer)) {
                	int selObjPos = (Integer)selObjPosObj;
                	if (selObjPos < 250) {
                		continue;
                	}
                	Object activCellRowObj = auxSheet.getValue(selObjPos, 2);
                	
                	int activCellRow = 0;
                	if (activCellRowObj != null 
                			&& (activCellRowObj instanceof Integer)) {
                		activCellRow = (Integer)activCellRowObj;
                	}
                	Object activCellColObj = auxSheet.getValue(selObjPos, 3);
                	int activCellCol = 0;
                	if (activCellColObj != null 
                			&& (activCellColObj instanceof Integer)) {
                		activCellCol = (Integer)activCellColObj;
                	}
                	
                	
                	Object RangesObj = auxSheet.getValue(selObjPos, 4);
                	if (RangesObj != null && (RangesObj instanceof CellRange[])) {
                		CellRange[] Ranges = (CellRange[])RangesObj;
                		Element parentEntry = entry.addElement("selection");
                		parentEntry.addAttribute("pane", 
                                emo.fc.oox.ColorUtil.cornerName(sec2Pane[i]));
                		String rangeRef;
                		
                		if (Ranges.length == 0) {
                			parentEntry.addAttribute("activeCell", 
                                    ColorUtil.toCellRef(activCellRow, activCellCol));
                			rangeRef = ColorUtil.toCellRef(activCellRow, activCellCol);
                		}else {
                			int actX = getActiveCellId(Ranges, activCellRow, activCellCol);
                			if(actX >= 0) {
                				parentEntry.addAttribute("activeCell", 
                                        ColorUtil.toCellRef(activCellRow, activCellCol));
                				parentEntry.addAttribute("activeCellId", String.valueOf(actX));
                			}else {
            					parentEntry.addAttribute("activeCell",
            									emo.fc.oox.ColorUtil.rangesToString(Ranges));
            				}
                			rangeRef = emo.fc.oox.ColorUtil.rangesToString(Ranges);
                		}
                		parentEntry.addAttribute("sqref", rangeRef);
                	}
                }
                if (section == 0){
                    return;
                }
        }
        
    }

   /**
    * Writes cols, then streams sheetData. Column and row outline levels come from slot 4 of
    * records 218 and 217. A change of row index closes the previous row into the temp file and
    * starts a new row element. Entries with a negative row, and a repeated entry at the same
    * column, are skipped. When done, sheetData keeps only a marker with the temp path, which is
    * listed in fileVec for deletion once all parts are written.
    */
   private void writeSheetData(Element parent) throws IOException {
      int maxColumn = this.sheet.getMaxColumn();
      Object[] colInfo = this.auxSheet.getRecord(218);
      int[] colFlags = null;
      if (colInfo != null && colInfo.length > 5) {
         colFlags = (int[])colInfo[4];
      }

      this.writeColAttr(parent, maxColumn, colFlags);
      int[] rowFlags = null;
      Object[] rowInfo = this.auxSheet.getRecord(217);
      if (rowInfo != null && rowInfo.length > 5) {
         rowFlags = (int[])rowInfo[4];
      }

      CellIterator<CellAttribute> cells = this.sheet.getForwardCells();
      String tempPath = FileUtil2.createTempPathInFcDir(".tmp");
      EXMLWriter writer = this.createXmlWriter(tempPath);
      Element sheetData = this.createChildElement(parent, (Element)null, "sheetData");
      Element row = null;
      // -2 never equals a row or column index checked below, so the first real row and the first
      // column of each row start new elements.
      int rowIndex = -2;
      int colIndex = -2;

      while(cells.hasNext()) {
         CellAttribute cell = cells.next();
         if (cells.currentRowIndex() >= 0 && rowIndex != cells.currentRowIndex()) {
            // the finished row is moved out to the temp file before a new one is started
            this.addContentsToTempFile(writer, sheetData, row, 0);
            row = sheetData.addElement("row");
            rowIndex = cells.currentRowIndex();
            int spanStart;
            if (cells.currentColIndex() >= 0) {
               spanStart = cells.currentColIndex() + 1;
            } else {
               spanStart = 1;
            }

            int lastColumn = this.sheet.getRowLastColumn(rowIndex);
            // spans runs from the first cell column, one-based, to the row's last column, and is
            // never less than the start.
            this.writeRowAttr(row, rowIndex, spanStart, spanStart > lastColumn ? spanStart : lastColumn, rowFlags);
            colIndex = -2;
         }

         if (row != null && rowIndex == cells.currentRowIndex() && cells.currentColIndex() >= 0 && colIndex != cells.currentColIndex()) {
            colIndex = cells.currentColIndex();
            if (!this.isEmptyCell(cell, rowIndex, colIndex)) {
               Element cellElement = row.addElement("c");
               this.writeCellAttr(cellElement, cell, rowIndex, colIndex);
            }
         }
      }

      this.addContentsToTempFile(writer, sheetData, row, 0);
      writer.flush();
      writer.close();
      // the sheet data itself is kept in the temp file, referenced by this marker
      sheetData.addText("#RefFile@noEncode" + tempPath);
      if (this.fileVec == null) {
         this.fileVec = new Vector<>();
      }

      this.fileVec.add(tempPath);
   }

   /**
    * Writes sheet defaults. defaultRowHeight is the stored Double at 201/6 when present, else the
    * sheet's default height converted by UnitConverter.fromInt. defaultColWidth is in characters,
    * pixels divided by charWith. customHeight comes from a positive 201/5 and zeroHeight from bit
    * 1 of 201/4.
    */
   private void writeSheetFormatPr(Element parent) {
      Element formatPr = parent.addElement("sheetFormatPr");
      Object value = this.auxSheet.getValue(201, 6);
      double defaultRowHeight = UnitConverter.fromInt(this.sheet.getDefaultRowHeight());
      formatPr.addAttribute("defaultRowHeight", String.valueOf(value != null && value instanceof Double ? ((Double)value).doubleValue() : defaultRowHeight));
      value = this.auxSheet.getValue(201, 5);
      if (value != null && value instanceof Integer && (Integer)value > 0) {
         formatPr.addAttribute("customHeight", "1");
      }

      value = this.auxSheet.getValue(201, 4);
      if (value != null && value instanceof Integer && ((Integer)value & 1) != 0) {
         formatPr.addAttribute("zeroHeight", "1");
      }

      value = this.auxSheet.getValue(201, 7);
      double defaultColWidth = (double) this.sheet.getDefaultColumnWidth() / this.charWith;
      formatPr.addAttribute("defaultColWidth", String.valueOf(value != null && value instanceof Double ? UnitConverter.toLower(((Double)value).doubleValue()) / this.charWith : defaultColWidth));
      formatPr.addAttribute(new QName("dyDescent", this.x14acNameSpace), "0.15");
      value = this.auxSheet.getValue(217, 3);
      int outlineLevel;
      // Slot 3 holds the level count, the highest level + 1 (OutlineStore.rebuildOutline, the GUTS
      // iLevelRwMac that RecordWriter writes from it); outlineLevelRow/Col take the highest level.
      // Outline levels of zero or below are left out.
      if (value != null && value instanceof Integer) {
         outlineLevel = (Integer)value - 1;
         if (outlineLevel > 0) {
            formatPr.addAttribute("outlineLevelRow", String.valueOf(outlineLevel));
         }
      }

      value = this.auxSheet.getValue(218, 3);
      if (value != null && value instanceof Integer) {
         outlineLevel = (Integer)value - 1;
         if (outlineLevel > 0) {
            formatPr.addAttribute("outlineLevelCol", String.valueOf(outlineLevel));
         }
      }

   }

   /**
    * Writes the sheetPr children in schema order, tabColor, outlinePr, pageSetUpPr, each created
    * only when needed. From byte 0 of 217/1, a clear bit 1 writes summaryBelow=0 and a clear bit 2
    * writes summaryRight=0.
    */
   private void writeSheetPr(Element parent) {
      Element outlinePr = null;
      Element sheetPr = null;
      Object value = this.auxSheet.getValue(201, 27);
      if (value != null && value instanceof Integer) {
         sheetPr = this.createChildElement(parent, (Element)null, "sheetPr");
         Element tabColor = sheetPr.addElement("tabColor");
         tabColor.addAttribute("rgb", ColorUtil.toRgb((Integer)value));
      }

      value = this.auxSheet.getValue(201, 41);
      if (value != null && value instanceof Boolean) {
         sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
         outlinePr = this.createChildElement(sheetPr, (Element)null, "outlinePr");
         if (!(Boolean)value) {
            outlinePr.addAttribute("showOutlineSymbols", "0");
         } else {
            outlinePr.addAttribute("showOutlineSymbols", "1");
         }
      }

      value = this.auxSheet.getValue(217, 1);
      boolean summaryBelow;
      boolean summaryRight;
      if (value != null && value instanceof byte[]) {
         summaryBelow = (((byte[])value)[0] & 1) > 0;
         summaryRight = (((byte[])value)[0] & 2) > 0;
         if (!summaryBelow) {
            sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
            outlinePr = this.createChildElement(sheetPr, outlinePr, "outlinePr");
            outlinePr.addAttribute("summaryBelow", "0");
         }

         if (!summaryRight) {
            sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
            outlinePr = this.createChildElement(sheetPr, outlinePr, "outlinePr");
            outlinePr.addAttribute("summaryRight", "0");
         }
      }

      PageSettings pageSettings = this.sheet.getPageSettings();
      if (pageSettings != null && pageSettings.isMirrored()) { // choice: fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings
         sheetPr = this.createChildElement(parent, sheetPr, "sheetPr");
         sheetPr.addElement("pageSetUpPr").addAttribute("fitToPage", "1");
      }

   }

   /**
    * Writes sheetProtection for protection kinds 1 and 2, and options alone for kind 3. With the
    * 16 options, false options 13 and 14 write objects and scenarios. For kind 1 with option 15
    * set, the password is the legacy hash, or, when no Integer is stored, the SHA-512 hash, salt
    * and spin count from 201/11 to 201/13. Without a 16-entry array, objects and scenarios are
    * both written.
    */
   private void writeSheetProtection(Element parent) {
      byte protectType = this.sheet.getSelectionKind(); // choice: the protection kind getSelectionKind reads from 201/10-13 (11-13: hash, salt, spin count below)
      Element protection = null;
      if (protectType == 1 || protectType == 2) {
         boolean[] options = this.sheet.getVisibilityArray();
         if (options != null && options.length == 16) {
            if (!options[13]) {
               protection = this.createSheetProtection(parent, (Element)null, protectType);
               protection.addAttribute("objects", "1");
            }

            if (!options[14]) {
               protection = this.createSheetProtection(parent, protection, protectType);
               protection.addAttribute("scenarios", "1");
            }

            if (protectType == 1 && options[15]) {
               Object password = this.sheet.getPrintSetting(); // choice: the stored password hash (table 600001 slot 16 at the id in property 201/10), the slot unprotectSheet checks
               if (password != null && password instanceof Integer) {
                  int passwordValue = (Integer)password;
                  if (passwordValue != -1) {
                     protection = this.createSheetProtection(parent, protection, protectType);
                     String passwordHash = ColorUtil.toPasswordHex(passwordValue);
                     protection.addAttribute("password", passwordHash);
                  }
               } else {
                  String hashValue = null;
                  String saltValue = null;
                  int spinCount = -1;
                  Object value = this.sheet.getAttribute(201, 11);
                  if (value != null && value instanceof String) {
                     hashValue = (String)value;
                  }

                  value = this.sheet.getAttribute(201, 12);
                  if (value != null && value instanceof String) {
                     saltValue = (String)value;
                  }

                  value = this.sheet.getAttribute(201, 13);
                  if (value != null && value instanceof Integer) {
                     spinCount = (Integer)value;
                  }

                  if (hashValue != null && saltValue != null && spinCount != -1) {
                     protection = this.createSheetProtection(parent, protection, protectType);
                     protection.addAttribute("algorithmName", "SHA-512");
                     protection.addAttribute("hashValue", hashValue);
                     protection.addAttribute("saltValue", saltValue);
                     String spinCountText = Integer.toString(spinCount);
                     protection.addAttribute("spinCount", spinCountText);
                  }
               }
            }

            this.writeProtectOptions(parent, protection, options, protectType);
         } else {
            protection = this.createSheetProtection(parent, (Element)null, protectType);
            protection.addAttribute("objects", "1");
            protection.addAttribute("scenarios", "1");
         }
      } else if (protectType == 3) {
         boolean[] options = this.sheet.getVisibilityArray();
         if (options != null && options.length == 16) {
            protection = this.createSheetProtection(parent, (Element)null, protectType);
            this.writeProtectOptions(parent, protection, options, protectType);
         }
      }

   }

   /**
    * Writes one sheetView from the view record. Slots 3, 5, 6 and 9 set grid lines, headers,
    * formulas and zeros, and slot 4 the grid color index. Slot 8 chooses page-break preview with
    * zoom from slot 10; otherwise slot 11 is the normal zoom. Slot 13 points at the top-left cell
    * record and slot 7 is the pane type. Zoom is a fraction, so 1.25 gives zoomScale 125, and it
    * is passed on to writePane.
    */
   private void writeSheetViewAttr(Element sheetView, int viewIndex, boolean z1) {
      Object[] viewInfo = this.auxSheet.getRecord(viewIndex);
      if (viewInfo != null) {
         if (viewInfo[6] != null && viewInfo[6] instanceof Boolean && (Boolean)viewInfo[6]) {
            sheetView.addAttribute("showFormulas", "1");
         }

         if (viewInfo[3] != null && viewInfo[3] instanceof Boolean && !(Boolean)viewInfo[3]) {
            sheetView.addAttribute("showGridLines", "0");
         }

         if (viewInfo[5] != null && viewInfo[5] instanceof Boolean && !(Boolean)viewInfo[5]) {
            sheetView.addAttribute("showRowColHeaders", "0");
         }

         if (viewInfo[9] != null && viewInfo[9] instanceof Boolean && !(Boolean)viewInfo[9]) {
            sheetView.addAttribute("showZeros", "0");
         }

         Object value = this.auxSheet.getValue(201, 19);
         if (value != null && value instanceof Boolean && (Boolean)value) {
            sheetView.addAttribute("rightToLeft", "1");
         }

         if (viewInfo[4] != null && viewInfo[4] instanceof Integer) {
            sheetView.addAttribute("colorId", String.valueOf(this.getColorIndex((Integer)viewInfo[4])));
            sheetView.addAttribute("defaultGridColor", "0");
         }

         if (viewInfo[12] != null && viewInfo[12] instanceof Integer) {
            Vector<Integer> selectSheetID = this.workBook.getSelectSheetID();
            int size = selectSheetID.size();
            if (size > 0) {
               for(int index = 0; index < size; ++index) {
                  int sheetId = selectSheetID.get(index);
                  if (sheetId == this.sheet.getSheetIndex()) {
                     sheetView.addAttribute("tabSelected", "1");
                     break;
                  }
               }
            }
         }

         value = this.auxSheet.getValue(201, 41);
         if (value != null && value instanceof Boolean && !(Boolean)value) {
            sheetView.addAttribute("showOutlineSymbols", "0");
         }

         float zoom = 1.0F;
         int percent;
         if (viewInfo[8] != null && viewInfo[8] instanceof Boolean && (Boolean)viewInfo[8]) {
            sheetView.addAttribute("view", "pageBreakPreview");
            if (viewInfo[10] != null && viewInfo[10] instanceof Float) {
               zoom = (Float)viewInfo[10];
               percent = (int)(100.0F * zoom);
               sheetView.addAttribute("zoomScale", String.valueOf(percent));
               if (percent != 100) {
                  sheetView.addAttribute("zoomScaleNormal", String.valueOf(percent));
               }
            }
         } else if (viewInfo[11] != null && viewInfo[11] instanceof Float) {
            zoom = (Float)viewInfo[11];
            percent = (int)(100.0F * zoom);
            if (percent != 100) {
               sheetView.addAttribute("zoomScale", String.valueOf(percent));
            }

            sheetView.addAttribute("zoomScaleNormal", String.valueOf(percent));
         }

         if (viewInfo[13] != null && viewInfo[13] instanceof Integer) {
            int topLeftIndex = (Integer)viewInfo[13];
            Object rowValue = this.auxSheet.getValue(topLeftIndex, 0);
            int topRow = rowValue != null && rowValue instanceof Integer ? (Integer)rowValue : 0;
            Object columnValue = this.auxSheet.getValue(topLeftIndex, 1);
            int leftColumn = columnValue != null && columnValue instanceof Integer ? (Integer)columnValue : 0;
            if (columnValue != null && columnValue instanceof Integer) {
               sheetView.addAttribute("topLeftCell", ColorUtil.toCellRef(topRow, leftColumn));
            }
         }

         if (viewInfo[7] != null && viewInfo[7] instanceof Integer) {
            int paneType = (Integer)viewInfo[7];
            // Pane types 4, 8 and 12 mark a frozen pane, for which writePane writes state=frozen.
            int splitPane = paneType != 12 && paneType != 8 && paneType != 4 ? 0 : 1;
            this.writePane(sheetView, viewIndex, paneType, splitPane, zoom);
            if (paneType != -1) {
               this.writeSelection(sheetView, viewIndex, paneType);
            }
         }

         sheetView.addAttribute("workbookViewId", "0");
      }
   }

   /**
    * Writes one sheetView per view record listed at 210/1. Without records, one plain view is
    * written, marked selected when this is the workbook's current sheet.
    */
   private void writeSheetViews(Element parent, boolean z1) {
      Element sheetViews = parent.addElement("sheetViews");
      Object value = this.auxSheet.getValue(210, 1);
      if (value != null && value instanceof int[]) {
         int[] viewIndexes = (int[])value;

         for(int index = 0; index < viewIndexes.length; ++index) {
            Element sheetView = sheetViews.addElement("sheetView");
            this.writeSheetViewAttr(sheetView, viewIndexes[index], z1);
         }
      } else {
         Element sheetView = sheetViews.addElement("sheetView");
         if (this.workBook.getSheet() == this.sheet) {
            sheetView.addAttribute("tabSelected", "1");
         }

         sheetView.addAttribute("workbookViewId", "0");
      }

   }

   /**
    * Adds this sheet's entry to workbook.xml. sheetId comes from getSheetIndex, and r:id is the
    * relationship processSheet created.
    */
   private void writeSheetsAttr(Element parent, String relationId) {
      Element sheetElement = parent.addElement("sheet");
      sheetElement.addAttribute("name", this.sheet.getName());
      sheetElement.addAttribute("sheetId", String.valueOf(this.sheet.getSheetIndex()));
      boolean hidden = this.sheet.isHidden();
      if (hidden) {
         sheetElement.addAttribute("state", "hidden");
      }

      this.addRAttribute(sheetElement, "id", relationId);
   }

   /**
    * Writes sortState for the first sort record at 210/8. Flag bit 5 means a column sort, bit 4
    * case-sensitive, bit 6 stroke, and flags 0x21 is a column sort with key 0 descending. The
    * range comes from getSortRange and is dropped if a corner is negative. Each key becomes a
    * sortCondition over one column of the range, or one row for a column sort. The custom list
    * comes from slot 3, one-based into CalendarNames.displayNames.
    */
   private void writeSort(Element parent) {
      Object value = this.auxSheet.getValue(210, 8);
      if (value != null) {
         int[] sortIds = (int[])value;
         int sortId = sortIds[0];
         Object[] sortInfo = this.auxSheet.getRow(sortId);
         if (sortInfo != null) {
            byte flags = (Byte)sortInfo[4];
            boolean columnSort = (flags >> 5 & 1) == 1;
            Object[] sortRange = this.getSortRange(sortInfo, columnSort);
            if (sortRange == null) {
               return;
            }

            CellRange range = (CellRange)sortRange[0];
            if (range.r0() < 0 || range.r1() < 0 || range.c0() < 0 || range.c1() < 0) {
               return;
            }

            String customList = null;
            Element sortState = parent.addElement("sortState");
            sortState.addAttribute("ref", ColorUtil.toRangeRef(range));
            int[] keys = (int[])sortRange[1];
            int customListIndex = (Integer)sortInfo[3];
            if (customListIndex > 0 && customListIndex <= CalendarNames.displayNames.length) {
               customList = CalendarNames.displayNames[customListIndex - 1];
            }

            if ((flags >> 4 & 1) == 1) {
               sortState.addAttribute("caseSensitive", "1");
            }

            if (columnSort) {
               sortState.addAttribute("columnSort", "1");
            }

            if ((flags >> 6 & 1) == 1) {
               sortState.addAttribute("stroke", "1");
            }

            for(int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
               if (keys[keyIndex] != -1) {
                  Element sortCondition = sortState.addElement("sortCondition");
                  int startRow;
                  int startColumn;
                  int endRow;
                  int endColumn;
                  if (!columnSort) {
                     startRow = range.getStartRow();
                     startColumn = keys[keyIndex];
                     endRow = range.getEndRow();
                     endColumn = keys[keyIndex];
                  } else {
                     startRow = keys[keyIndex];
                     startColumn = range.getStartColumn();
                     endRow = keys[keyIndex];
                     endColumn = range.getEndColumn();
                  }

                  Element condition = sortCondition.addAttribute("ref", ColorUtil.toRangeRef(startRow, startColumn, endRow, endColumn));
                  // the low bits of the flags mark the descending keys
                  if ((flags >> keyIndex & 1) == 1) {
                     condition.addAttribute("descending", "1");
                  }

                  if (customList != null) {
                     condition.addAttribute("customList", customList);
                  }
               }
            }

         }
      }
   }

   /**
    * Writes one table part. The record holds the name, the range, an options word (0x1 header row,
    * 0x2 totals row), the column names and an autoFilter flag. Without a header row,
    * headerRowCount=0 is written and no autoFilter. Column names come from the record, else the
    * header cell. Totals cells holding a ValueWrapper become custom totals formulas, and column 0
    * gets the cell text or 汇总 as its label.
    */
   private void writeTable(int tableId, String path) {
      Object[] tableInfo = this.auxSheet.getRecord(tableId);
      String tableName = (String)tableInfo[0];
      CellRange range = (CellRange)tableInfo[1];
      int options = ((Number)tableInfo[2]).intValue();
      boolean hasHeaderRow = (options & 1) != 0;
      boolean hasTotalsRow = (options & 2) != 0;
      String[] columnNames = (String[])tableInfo[3];
      int autoFilter = ((Number)tableInfo[5]).intValue();
      Document document = DocumentHelper.createDocument();
      Element table = document.addElement("table", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
      table.addAttribute("id", String.valueOf(this.tableIndex));
      table.addAttribute("name", tableName);
      table.addAttribute("displayName", tableName);
      table.addAttribute("ref", ColorUtil.toRangeRef(range));
      if (!hasHeaderRow) {
         table.addAttribute("headerRowCount", "0");
      } else if (autoFilter > 0) {
         String ref = ColorUtil.toRangeRef(range);
         table.addElement("autoFilter").addAttribute("ref", ref);
      }

      if (hasTotalsRow) {
         table.addAttribute("totalsRowCount", "1");
      } else {
         table.addAttribute("totalsRowShown", "0");
      }

      if (columnNames != null && columnNames.length > 0) {
         int count = columnNames.length;
         Element tableColumns = table.addElement("tableColumns");
         tableColumns.addAttribute("count", String.valueOf(count));

         for(int column = 0; column < count; ++column) {
            Element tableColumn = tableColumns.addElement("tableColumn");
            tableColumn.addAttribute("id", String.valueOf(column + 1));
            Object cellValue;
            if (columnNames[column] != null && columnNames[column].length() > 0) {
               tableColumn.addAttribute("name", columnNames[column]);
            } else {
               cellValue = this.sheet.getCellValue(range.getStartRow(), range.getStartColumn() + column);
               if (cellValue != null) {
                  tableColumn.addAttribute("name", cellValue.toString());
               }
            }

            if (hasTotalsRow) {
               cellValue = this.sheet.getCellValue(range.getEndRow(), range.getStartColumn() + column);
               if (cellValue != null) {
                  if (cellValue instanceof ValueWrapper) {
                     tableColumn.addAttribute("totalsRowFunction", "custom");
                     tableColumn.addElement("totalsRowFormula").addText(this.processOperator(cellValue));
                  } else if (column == 0) {
                     tableColumn.addAttribute("totalsRowLabel", cellValue.toString());
                  }
               } else if (column == 0) {
                  tableColumn.addAttribute("totalsRowLabel", "汇总");
               }
            }
         }
      } else if (range != null) {
         // Without stored names there is one column per range column, named from its header cell
         // or from 列 plus its one-based number.
         int startColumn = range.getStartColumn();
         int endColumn = range.getEndColumn();
         int count = endColumn - startColumn + 1;
         Element tableColumns = table.addElement("tableColumns");
         tableColumns.addAttribute("count", String.valueOf(count));
         if (count > 0) {
            for(int column = 0; column < count; ++column) {
               Element tableColumn = tableColumns.addElement("tableColumn");
               tableColumn.addAttribute("id", String.valueOf(column + 1));
               String titleStr = this.getTitleStr("列", column + 1);
               Object cellValue = this.sheet.getCellValue(range.getStartRow(), range.getStartColumn() + column);
               String cellText;
               if (cellValue != null) {
                  cellText = cellValue.toString();
                  if (!titleStr.equals(cellText)) {
                     tableColumn.addAttribute("name", cellText);
                  } else {
                     tableColumn.addAttribute("name", titleStr);
                  }
               } else {
                  tableColumn.addAttribute("name", titleStr);
               }

               if (hasTotalsRow) {
                  cellValue = this.sheet.getCellValue(range.getEndRow(), range.getStartColumn() + column);
                  if (cellValue != null) {
                     if (cellValue instanceof ValueWrapper) {
                        tableColumn.addAttribute("totalsRowFunction", "custom");
                        tableColumn.addElement("totalsRowFormula").addText(this.processOperator(cellValue));
                     } else if (column == 0) {
                        tableColumn.addAttribute("totalsRowLabel", cellValue.toString());
                     }
                  } else if (column == 0) {
                     tableColumn.addAttribute("totalsRowLabel", "汇总");
                  }
               }
            }
         }
      }

      Element styleInfo = table.addElement("tableStyleInfo");
      styleInfo.addAttribute("showFirstColumn", "0");
      styleInfo.addAttribute("showLastColumn", "0");
      styleInfo.addAttribute("showRowStripes", "1");
      styleInfo.addAttribute("showColumnStripes", "0");
      this.createXmlFile(path, document);
   }

   /**
    * Writes each table of the sheet (ids at 210/16) as tables/tableN.xml. Each gets a content type
    * and a relationship with target ../tables/tableN.xml, relative to the worksheets folder, and
    * is listed in tableParts.
    */
   private void writeTableParts(Element parent, RelationResolver relations) {
      Object value = this.auxSheet.getValue(210, 16);
      if (value != null && value instanceof int[]) {
         int[] tableIds = (int[])value;
         int count = tableIds.length;
         if (count > 0) {
            Element tableParts = parent.addElement("tableParts");
            tableParts.addAttribute("count", String.valueOf(count));
            String tablesFolder = this.xlFolder + "/tables/";
            FileUtil2.ensureDirectory(tablesFolder);

            for(int index = 0; index < count; ++index) {
               this.writeTable(tableIds[index], tablesFolder + "/table" + this.tableIndex + ".xml");
               Element tablePart = tableParts.addElement("tablePart");
               String partName = "tables/table" + this.tableIndex;
               String target = "../" + partName + ".xml";
               String contentPath = "/xl/" + partName + ".xml";
               this.contentType.addAlt(contentPath, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");
               String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/table";
               String relationId = relations.addRelationship(relationType, target, (String)null);
               this.addRAttribute(tablePart, "id", relationId);
               ++this.tableIndex;
            }

         }
      }
   }

   /**
    * Fixed values: no custom table styles, plus the default table and pivot style names.
    */
   private void writeTableStyles(Element parent) {
      Element tableStyles = parent.addElement("tableStyles");
      tableStyles.addAttribute("count", "0");
      tableStyles.addAttribute("defaultTableStyle", "TableStyleMedium2");
      tableStyles.addAttribute("defaultPivotStyle", "PivotStyleLight16");
   }

    /**
     * Prepares the export: the xl folder, namespaces, empty style lists, the palette copy and free
     * index, the default attribute and its character width, the shape and pivot writers, and the
     * header/footer converter. It then runs beforeSave on every sheet and saveData on the
     * workbook, so the model is ready before any part is read.
     */
    @Override
    public void initData() {
        super.initData();
		this.xlFolder = this.folder + File.separator + "xl";
        FileUtil2.ensureDirectory(this.xlFolder);
        this.ssNameSpace = new Namespace("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        this.x14acNameSpace = new Namespace("x14ac", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac");
        this.fontAttrVec = new Vector<TextStyle>();
        borderAttrVec = new Vector<TextStyle>();
        this.fillAttrVec = new Vector<TextStyle>();
        this.numAttrVec = new Vector<TextStyle>();
        this.siVec = new Vector<Element>();
        usedColorArray = new com.android.a.a.g[56];
        // Palette slots 24 to 39 (palette indexes 32 to 47) start from the code table; all other
        // slots start empty and are filled by getColorIndex.
        System.arraycopy(FileUtil2.codeTable, 32, usedColorArray, 24, 16);
        cIndex = 63;
        defaultAttr = workBook.getDefAttr();
        if (defaultAttr == null) {
            defaultAttr = new TextStyle();
        }
        this.charWith = NumberFormatHelper.getFontPixelSize(emo.fc.oox.ColorUtil.fontNameOf(defaultAttr), (int) defaultAttr.fontSize);
        xlsShape = new ShapeWriter2(this);
		this.pivotWriter = new OOXPivotWriter(this);
        DoorsRecord json = workBook.getParent().getRecord(265537);
        if (json != null) {
            hfer = new StyleConverter((Host) json, true);
            hfer.setFormatSettings(defaultAttr);
        }
        Vector<SheetView> vector = workBook.getSheetVector();
        for(SheetView s: vector){
            s.beforeSave(); // choice: prepareSave is beforeSave, the per-sheet step WorkBook.fireSave runs on every sheet ("All sheets are prepared before ... save")
        }
        workBook.saveData();
    }

    /**
     * 写用户名XML 
     */
    private void writeUserNames(String p) {
        // Writes an empty userNames part (count 0) for the revision set and links it from the
        // workbook.
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("users",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.add(mcNameSpace);
        root.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
        root.add(this.x14acNameSpace);
        root.addAttribute("count", "0");
        String folder2 = p + File.separator + "userNames.xml";
        createXmlFile(folder2, document);
        String revision = "/xl/revisions/userNames.xml";
        String userNameType = "application/vnd.openxmlformats-officedocument.spreadsheetml.userNames+xml";
        this.contentType.addAlt(revision, userNameType);
        userNameType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/usernames";
        revision = "revisions/userNames.xml";
        this.mainRelShip.addRelationship(userNameType, revision, null);
    }

    /**
     * 写垂直对齐样式 
     */
    private Element writeVerAlign(Element font, Element alignment, TextStyle style) {
        // textDirection 0, 1 and 3 give top, center and justify. 2 writes no vertical attribute
        // and returns the element unchanged. A negative value, or 4 and above, writes center.
        String align = "center";
        int tmp = style.textDirection;
        if (tmp >= 0) {
            switch (style.textDirection) {
                case 0:
                    align = "top";
                    break;
                case 1:
                    align = "center";
                    break;
                case 2:
                    align = null;
                    break;
                case 3:
                    align = "justify";
                    break;
            }
            if (align == null) {
                return alignment;
            }
        }
        alignment = this.createChildElement(font, alignment, "alignment");
        alignment.addAttribute("vertical", align);
        return alignment;
    }

    /**
     *  写workBookPr样式: 是否为基于1904年的系统，是否显示窗体对象
     */
    private void writeWorkBookPr(Element workBook) {
        // workbookPr is created only when needed: date1904 when the flag at 600001/10/1 is true,
        // and showObjects=none when 600001/10/5 is false.
        Object obj = iBinder.getCellValue(600001, 10, 1);
        Element workBookPr = null;
        if (obj != null && (obj instanceof Boolean)) {
            if ((Boolean) obj) {
                workBookPr = this.createChildElement(workBook, workBookPr, "workbookPr");
                workBookPr.addAttribute("date1904", "1");
            }

        }
        obj = iBinder.getCellValue(600001, 10, 5);
        if (obj != null && (obj instanceof Boolean)) {
            if (!((Boolean) obj).booleanValue()) {
                workBookPr = this.createChildElement(workBook, workBookPr, "workbookPr");
                workBookPr.addAttribute("showObjects", "none");
            }
        }
    }

    /**
     * 写工作薄保护：是否拥有结构工作簿，结构编辑工作簿，工作簿密码
     */
    private void writeWorkbookProtection(Element workBook) {
        // Writes workbookProtection when the protection array exists. Bit 1 of entry 0 locks the
        // structure and bit 2 the windows. A positive entry 1 is a legacy password hash written in
        // hex, unless record 600001 holds an entry for it, in which case no password is written. A
        // negative entry 1 means the SHA-512 hash, salt and spin count stored at 0/1/16 are
        // written, if all three exist.
        Object obj = this.workBook.getDoorsUnit(0, 1, 11);
        if (obj != null && (obj instanceof int[])) {
            Element workbookProtection = workBook.addElement("workbookProtection");
            int[] temp = (int[]) obj;
            if (temp[0] > 0) {
                if ((temp[0] & 1) != 0) {
                    workbookProtection.addAttribute("lockStructure", "1");
                }
                if ((temp[0] & 2) != 0) {
                    workbookProtection.addAttribute("lockWindows", "1");
                }
            }
            String value = null;
            if (temp[1] > 0) {
                Object hash = this.workBook.getDoorsUnit(600001, 16, temp[1]);
                if (hash != null) {
                    return;
                }
                value = ColorUtil.toPasswordHex(temp[1]);
                workbookProtection.addAttribute("workbookPassword", value);
            } else if (temp[1] < 0) {
                String[] passWord = (String[]) this.workBook.getDoorsUnit(0, 1, 16);
                if (passWord.length < 3) {
                    return;
                }
                if (passWord[0] == null || passWord[1] == null || passWord[2] == null) {
                    return;
                }
                workbookProtection.addAttribute("workbookAlgorithmName", "SHA-512");
                workbookProtection.addAttribute("workbookHashValue", passWord[0]);
                workbookProtection.addAttribute("workbookSaltValue", passWord[1]);
                value = passWord[2];
                workbookProtection.addAttribute("workbookSpinCount", value);
            }
        }
    }

    /**
     * 写自动换行
     */
    private Element writeWrap(Element font, Element alignment, TextStyle style) {
        // keepTogether is written as wrapText.
        boolean wrap = style.keepTogether;
        if (wrap) {
            alignment = this.createChildElement(font, alignment, "alignment");
            alignment.addAttribute("wrapText", "1");
        }
        return alignment;
    }
    
    private void writeXFFormat(Element fill, TextStyle style) {
        // Fills one xf with the ids of its number format, font, fill and border from the lookups,
        // plus an apply flag for each non-default id. A component that is not found, or is the
        // default, gets id 0. Alignment and protection follow as children.
        int index = getNumId(style);
        if (index >= 0) {
            fill.addAttribute("numFmtId", String.valueOf(index + 176));
            fill.addAttribute("applyNumberFormat", "1");
        } else {
            fill.addAttribute("numFmtId", "0");
        }
        index = getFontId(style);
        if (index > 0) {
            fill.addAttribute("fontId", String.valueOf(index));
            fill.addAttribute("applyFont", "1");
        } else {
            fill.addAttribute("fontId", "0");
        }
        index = getFillId(style);
        if (index > 0) {
            fill.addAttribute("fillId", String.valueOf(index));
            fill.addAttribute("applyFill", "1");
        } else {
            fill.addAttribute("fillId", "0");
        }
        index = getBorderId(style);
        if (index > 0) {
            fill.addAttribute("borderId", String.valueOf(index));
            fill.addAttribute("applyBorder", "1");
        } else {
            fill.addAttribute("borderId", "0");
        }
        writeAlignment(fill, style);
        writeProtection(fill, style);
    }

    private void writeXFFormat(Element cells, Element fill, TextStyle style) {
        // Adds xfId for styles that belong to a named style: the position in cellStyleAttrVec with
        // the same outlineLevel, which matches the xf order of cellStyleXfs, or 0 when none
        // matches.
        writeXFFormat(fill, style);
        int index = -1;
        int size = cellStyleAttrVec != null ? cellStyleAttrVec.size() : 0;
        if (size > 0 && emo.fc.oox.ColorUtil.hasOutline(style)) {
            for (int i = 0; i < size; i++) {
                if (this.cellStyleAttrVec.get(i).outlineLevel == style.outlineLevel) {
                    fill.addAttribute("xfId", String.valueOf(i));
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                fill.addAttribute("xfId", "0");
            }
        }
    }

    /**
     * 对文本中的特殊字符进行转换后写入元素
     *
     * @param element 目标元素
     * @param value 需要转换的文本
     */
    public void addText(Element element, String value) {
        // Escapes the text with convertSpecialChar and sets xml:space=preserve when the result
        // starts or ends with a space, LF, CR or form feed, so that leading and trailing
        // whitespace survives. The text must not be empty, since charAt(0) on an empty string
        // throws.
        if (value == null) {
            return;
        }
        value = convertSpecialChar(value);
        char c1 = value.charAt(0);
        char c2 = value.charAt(value.length() - 1);
        if (isSpecialChar(c1) || isSpecialChar(c2)) {
            element.addAttribute("xml:space", "preserve");
        }
        element.addText(value);
    }

    /**
     * Returns child when it exists, else adds a new element named name under parent. Passing the
     * result back on the next call lets many optional settings share one lazily created element.
     */
    protected Element createChildElement(Element parent, Element child, String name) {
        if (child == null) {
            child = parent.addElement(name);
            return child;
        }
        return child;
    }

    /**
     * Releases the header/footer converter, the namespaces, the pivot writer and the lists and
     * tables built during the export, so the exporter keeps no model data afterwards.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.workBook = null;
        this.sheet = null;
        this.libSet = null;
        if (hfer != null) {
            hfer.release();
            hfer = null;
        }
        if (this.x14acNameSpace != null) {
            x14acNameSpace.detach();
            x14acNameSpace = null;
        }
        if (ssNameSpace != null) {
            ssNameSpace.detach();
            ssNameSpace = null;
        }
        if(x14Namespace != null) {
        	x14Namespace.detach();
        	x14Namespace = null;
        }

        if(this.fontAttrVec != null) {
        	this.fontAttrVec.clear();
        	this.fontAttrVec = null;
        }
        
        if(this.borderAttrVec != null) {
        	this.borderAttrVec.clear();
        	this.borderAttrVec = null;
        }
        
        if(this.fillAttrVec != null) {
        	this.fillAttrVec.clear();
        	this.fillAttrVec = null;
        }

        if(this.numAttrVec != null) {
        	this.numAttrVec.clear();
        	this.numAttrVec = null;
        }
        
        if(this.cftNumAttrVec != null) {
        	this.cftNumAttrVec.clear();
        	this.cfStyleRefVec = null;
        }

        if(this.cellStyleAttrVec != null) {
        	this.cellStyleAttrVec.clear();
        	this.cellStyleAttrVec = null;
        }

        if(this.cellAttrHash != null) {
        	this.cellAttrHash.clear();
        	this.cellAttrHash = null;
        }

        if(this.cellAttrIndexHash != null) {
        	this.cellAttrIndexHash.clear();
        	this.cellAttrIndexHash = null;
        }

        if(this.strHash != null) {
        	this.strHash.clear();
        	this.strHash = null;
        }
        
        if(this.siVec != null) {
        	this.siVec.clear();
        	this.siVec = null;
        }
        
        if(this.hlinkVec != null) {
        	this.hlinkVec.clear();
        	this.hlinkVec = null;
        }

        if(this.objList != null) {
        	this.objList.clear();
        	this.objList = null;
        }
        
        if(this.pivotWriter != null) {
        	this.pivotWriter.dispose();
        	this.pivotWriter = null;
        }
        
        if(this.fileVec != null) {
        	this.fileVec.clear();
        	this.fileVec = null;
        }
        
        if(this.textBuffer != null) {
        	this.textBuffer.dispose();
        	this.textBuffer = null;
        }
        
        if(filterNames != null) {
        	this.filterNames.clear();
        	this.filterNames = null;
        }
        this.encoder = null;
    }
    
    /**
     * 获取统计于xl文件夹的图表个数
     * 
     * @return int 当前导出的图表数
     */
    public int getChartNum(){
    	// Returns the current number and then increments it, so the first call gives 1.
    	return this.chartNum++;
    }

    /**
     * 获得对应颜色所在索引
     */
    public int getColorIndex(int color) {
        // Finds or assigns a palette index from 8 to 63 for a color, comparing the low 24 bits of
        // the d() values. Indexes 32 to 47 are checked first in the copied slots, then the code
        // table from 8 up to cIndex, then slots already assigned above cIndex. A found index gets
        // its slot filled if it is empty. A new color takes cIndex, and cIndex moves down past
        // filled slots: from the start a new color gets 63 and cIndex becomes 62. When the palette
        // is exhausted, slot 55 is overwritten and 63 returned.
        color = color & 0xFFFFFF;
        int index = -1;
        for (int i = 24; i < 40; i++) {
            if((usedColorArray[i].d() & 0xFFFFFF) == color){
                index = i + 8;
                return index;
            }
        }
        for (int i = 8; i < cIndex; i++) {
            if ((FileUtil2.codeTable[i].d() & 0xFFFFFF) == color) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            for (int i = cIndex + 1; i < 64; i++) {
                if (usedColorArray[i - 8] != null) {
                    if ((usedColorArray[i - 8].d() & 0xFFFFFF) == color) {
                        index = i;
                        break;
                    }

                }
            }
        }
        if (index != -1) {
            if (usedColorArray[index - 8] != null) {
                return index;
            } else {
                usedColorArray[index - 8] = new com.android.a.a.g(color & 0xFFFFFF);
                return index;
            }
        }

        if (cIndex < 8) {
            usedColorArray[55] = new com.android.a.a.g(color & 0xFFFFFF);
            return 63;
        } else {
            usedColorArray[cIndex - 8] = new com.android.a.a.g(color & 0xFFFFFF);
        }
        index = cIndex;
        cIndex--;
        while (cIndex >= 8 && usedColorArray[cIndex - 8] != null) {
            cIndex--;
        }
        return index;
    }

    public SheetView getSheet() {
        return this.sheet;
    }

    public Workbook getWorkBook() {
        return this.workBook;
    }

    public String getXLFolder() {
        return this.xlFolder;
    }

    /**
     * Runs the export in its required order: shared-string root, styles, workbook and sheets,
     * revisions, shared strings, the workbook rels file, then removal of the temp files. Any
     * exception is logged and reported as false.
     */
    @Override
    public boolean processMain() {
        try {
            Document sstDoc = createSSTElem();
            processStyle();
            processWorkBook();
            processRevision();
            processSharedStrings(sstDoc);
            if (mainRelShip != null && mainRelShip.hasRelationships()) {
                String workbook = "workbook.xml";
                writeRelsFile(xlFolder, workbook, mainRelShip);
            }
            deleteTempFiles();
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Operand text at cell (0, 0) without the leading =, used for defined names, table totals and
     * cfvo values.
     */
    protected String processOperator(Object tableCursor) {
        return processOperator(tableCursor, 0, 0);
    }

    /**
     * Writes the run properties of a rich-text piece: bold, italic, strike, underline (single or
     * double), super- or subscript, size, color, and a font name with family and charset. With
     * onlyFont false, a valid Latin name wins. Otherwise attribute 109 selects the replacement
     * name when it is valid, and pieces marked onlyFont fall back to the Asian name while others
     * use the Latin one.
     */
    public void setSubStrAttr(Document2 doc, STAttrStyleManager styleManager,
                              Element u, AttributeSet2 run, boolean onlyFont) {
        if (styleManager.isBold(run)) {
            u.addElement("b");
        }
        if (styleManager.isItalic(run)) {
            u.addElement("i");
        }
        if (styleManager.getStrikeType(run) > 0) {
            u.addElement("strike");
        }
        byte type = emo.fc.oox.ColorUtil.toFlagByte(styleManager.getUnderlineType(run)); // choice: the 0/1/2 (none, single, double) map ColorUtil keeps
        if (type == 1 || type == 2) {
            Element el = u.addElement("u");
            if (type == 1) {
                el.addAttribute("val", "single");
            } else if (type == 2) {
                el.addAttribute("val", "double");
            }
        }
        int scriptType = styleManager.getScriptType(run);
        if (scriptType == 1 || scriptType == 2) {
            Element el = u.addElement("vertAlign");
            if (scriptType == 1) {
                el.addAttribute("val", "superscript");
            } else if (scriptType == 2) {
                el.addAttribute("val", "subscript");
            }
        }
        float fontSize = styleManager.getFontSize(run);
        // Sizes above 409 are capped at 409. NaN also fails the test and becomes 409.
        if (!(fontSize <= 409)) {
            fontSize = 409;
        }
        u.addElement("sz").addAttribute("val", String.valueOf(fontSize));
        com.android.a.a.g sub = styleManager.getFontColor(run);
        if (sub != null) {
            u.addElement("color").addAttribute("rgb",
                    ColorUtil.toRgbHex(sub.d()));
        }

        String fontName = null;
        if (!onlyFont && ColorUtil.isValidFont(styleManager.getLatinName(run))) {
            fontName = styleManager.getLatinName(run);
        } else if (AttributeTextBuilder.hasAttribute(run, 109,
                doc)) {
            String str = styleManager.getReplaceFontName(run);
            if (ColorUtil.isValidFont(str)) {
                fontName = str;
            } else if (onlyFont) {
                fontName = styleManager.getAsiaName(run);
            } else {
                fontName = styleManager.getLatinName(run);
            }
        } else if (onlyFont) {
            fontName = styleManager.getAsiaName(run);
        } else {
            fontName = styleManager.getLatinName(run);
        }
        if (fontName != null) {
            u.addElement("rFont").addAttribute("val", fontName);
            int[] metrics = emo.fc.oox.ColorUtil.fontCodeAndFamily(fontName);
            if (metrics[0] > 0) {
                u.addElement("family").addAttribute("val",
                        String.valueOf(metrics[0]));
            }
            if (metrics[1] > 0) {
                u.addElement("charset").addAttribute("val",
                        String.valueOf(metrics[1]));
            }
        }
    }

}
