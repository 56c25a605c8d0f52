package emo.fc.oox.xlsx;

import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.biff.StyleConverter;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ColorUtil;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.api.book.Workbook;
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

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

public class SSToXLSX extends ExportContext {
	private boolean isSuccess = true;

	private Vector<TextStyle> cftNumAttrVec;

	private Vector<TextStyle> cellStyleAttrVec;

	private TextStyle defaultAttr;

	private Hashtable<String, Object[]> extConditionFormatting;

	private OOXPivotWriter pivotWriter;

	private ArrayList<EditableObject> objList;

	private Vector<int[]> hlinkVec;

	private GrowableCharBuffer textBuffer;

	private CharsetEncoder encoder;

	private IntHashtable2 cellAttrIndexHash;

	private IntHashtable2 cellAttrHash;
	private int charWith;

	private int cIndex;

	private boolean hasDoubleFontAttr;

	private SheetView sheet;

	private com.android.a.a.g[] usedColorArray;

	private Vector<Element> siVec;

	private Vector<String> fileVec;

	protected Vector<TextStyle> numAttrVec;
	private Vector<TextStyle> fontAttrVec;
    private Vector<TextStyle> fillAttrVec;
    private Vector<TextStyle> borderAttrVec;
    private Namespace x14Namespace;

    private Vector<Integer> cfStyleRefVec;

	private Vector<String[]> filterNames;

	private Element sst;

	private Hashtable<String, Integer> strHash;

	private int realStrCount = 0;

	private int strIndex = -1;

	private StyleConverter hfer;

    public ShapeWriter2 xlsShape;

	private int chartNum = 1;

	public Namespace ssNameSpace;

    public Namespace x14acNameSpace;

	private String xlFolder;
	private Workbook workBook;
	private TableCursor libSet;

	private int tableIndex = 1;

	public SSToXLSX(int output, Workbook book, File saveFile, String xlFolder) {
		super(output, book.getParent(), saveFile, xlFolder);
		workBook = book;
		libSet = book.getLibSet();
		// Runs after workBook and libSet are set.
		initData();
	}

	/**
	 * A null operator writes nothing. x14 output puts the formula in a child f element, while the
	 * plain form uses a val attribute.
	 */
	private void addCFVO(Element cfvo, Namespace namespace, int type, int rule, Object operator, int operType, boolean isx14) {
		if (operator == null) return;
		Element valElem;
		if (isx14)
			valElem = cfvo.addElement(new QName("cfvo", x14Namespace));
		else valElem = cfvo.addElement("cfvo");
		String t = getCellValueType(type, -1);
		if (t != null) valElem.addAttribute("type", t);

		// Rule 4 additionally gets gte="0".
		if (rule == 4) {
			valElem.addAttribute("gte", "0");
		}
		if (isx14)
			valElem.addElement(new QName("f", namespace)).setText(processOperator(operator));
		else valElem.addAttribute("val", processOperator(operator));
	}

	private void addCellStyleAttr(TextStyle attr) {
		if (this.cellStyleAttrVec == null) {
			cellStyleAttrVec = new Vector<TextStyle>();
		}
		cellStyleAttrVec.add(attr);
	}

	/**
	 * Writes one finished child and detaches it from the tree so the in-memory document stays
	 * small. The disk is flushed only when i+1 is a multiple of 300, e.g. i = 299, 599.
	 */
	private void addContentsToTempFile(EXMLWriter writer, Element root, Element parentNode, int i)
			throws IOException {
		if (parentNode != null) {
			writer.write(parentNode);
			parentNode.removeAllChild();
			root.remove(parentNode);
			// 每写入300个子节点刷新一次硬盘
			if ((i + 1) % 300 == 0) {
				writer.flush();
			}
		}
	}

	/**
	 * Puts the default attribute first in each style vector and under key 0. The get*Id lookups
	 * depend on it being at index 0.
	 */
	private void addDefualtAttr() {
		fontAttrVec.add(this.defaultAttr);
		borderAttrVec.add(this.defaultAttr);
		fillAttrVec.add(this.defaultAttr);
		if (ColorUtil.hasNumFormat(this.defaultAttr))
			numAttrVec.add(this.defaultAttr);
		cellAttrHash.put(0, this.defaultAttr);
		addCellStyleAttr(this.defaultAttr);
	}

	/**
	 * Null text adds neither the type attribute nor a v element.
	 */
	private void addTextValue(Element vElem, String text, String type) {
		if (text == null)
			return;
		if (type != null) {
			vElem.addAttribute("t", type);
		}
		vElem = vElem.addElement("v");
		addText(vElem, text);
	}

	/**
	 * toks must not be empty. Multiple areas are joined with single spaces.
	 */
	private String addressToREF(FormulaToken[] toks) {
		String ref = null;
		int length = toks.length;
		ref = ColorUtil.formatRef(toks[0].firstRow, toks[0].firstCol, toks[0].lastRow, toks[0].lastCol);
		if (toks.length == 1)
			return ref;
		else
			for (int ind = 1; ind < length; ind++) {
				ref += ' ';
				ref += ColorUtil.formatRef(toks[ind].firstRow, toks[ind].firstCol, toks[ind].lastRow, toks[ind].lastCol);
			}
		return ref;
	}

	/**
	 * Returns text in which control characters other than LF and CR, characters above 0xFFFD, and
	 * characters UTF-8 cannot encode become "_x" + hex + "_". A lone surrogate fails canEncode, so
	 * each half of a supplementary character is escaped separately. The buffer is shared across
	 * calls, so only one result is built at a time.
	 */
	private String convertSpecialChar(String f) {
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
				textBuffer.append(ColorUtil.toHexString(ch));
				textBuffer.append("_");
			} else
				textBuffer.append(ch);
		}
		return textBuffer.toString();
	}

	/**
	 * An existing element is returned unchanged. min and max are 1-based: desContCol 2 with 3
	 * equal columns gives min 3 and max 5.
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
	 * Math.random()*16 always yields 0 to 15, so the fallback branch of getHexChar is never
	 * reached here.
	 */
	private static String createRandomID() {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < 12; i++) {
			str.append(getHexChar((int) (Math.random() * 16)));
		}
		return "0C2537F3-0000-0000-0500-" + str.toString();
	}

	private Element createSIElement(ComposeElement celElem) {
		Element siElem = sst.addElement("si");
		return createSIElement(celElem, siElem);
	}

	/**
	 * Text longer than 16448 characters is cut to 16448 and written as one plain t with no runs.
	 * Otherwise each paragraph piece becomes its own r/rPr/t run. endRow is exclusive and
	 * paragraph rows start at index 1.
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
				int rowCount = auxSheet.getParaRowCount(i);
				for (int j = 1; j < rowCount; j++) {
					Paragraph para = (Paragraph) auxSheet.getParagraph(i, j);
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
							// The East Asian flag is false for any piece containing a space.
							// Otherwise the piece's first character decides it.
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
		writePhoneticPr(siElem);
		return siElem;
	}

	private Element createSIElement(String text) {
		Element siElem = sst.addElement("si");
		Element element = siElem.addElement("t");
		addText(element, text);
		return siElem;
	}

	private Document createSSTElem() {
		Document sstDoc = DocumentHelper.createDocument();
		sst = sstDoc.addElement("sst", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		return sstDoc;
	}

	/**
	 * sheet="1" is written only for states 1 and 2 and only when the element is first created.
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

	private EXMLWriter createXmlWriter(String tempFileName) throws FileNotFoundException, UnsupportedEncodingException {
		EXMLWriter tempWriter = new EXMLWriter(new FileOutputStream(new File(tempFileName)), "UTF-8");
		OutputFormat format = tempWriter.getOutputFormat();
		format.setNewlines(false);
		format.setTrimText(false);
		format.setOOXML(true);
		return tempWriter;
	}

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
	 * Returns the first range containing the cell, or -1 if none does.
	 */
	private int getActiveCellId(CellRange[] activeRanges, int r, int c) {
		int length = activeRanges.length;
		for (int i = 0; i < length; i++) {
			if (activeRanges[i].contains(r, c))
				return i;
		}
		return -1;
	}

	private int getBorderId(TextStyle fontStyle) {
		int borderId = borderAttrVec.indexOf(fontStyle);
		if (borderId < 0) {
			int size = borderAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameBorder = ColorUtil.isSameBorder(fontStyle, borderAttrVec.get(i));
				if (isSameBorder) {
					borderId = i;
					break;
				}
			}
		}
		// Index 0 holds the default attribute added by addDefualtAttr, so a match there returns
		// -1, the same as no match.
		return borderId > 0 ? borderId : -1;
	}

	/**
	 * Type 0 maps to "num" only for rule types 7, 2, 6 and -1, and addCFVO always passes -1.
	 * Unlisted types return null, so no type attribute is written.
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

	private int getColAttrIndex(int currentCol) {
		int colAttr = sheet.getColAttr(currentCol);
		if (colAttr < 0)
			colAttr = sheet.getDefaultColAttr();
		return colAttr;
	}

	/**
	 * rule[8] selects the category, rule[1] the subtype and rule[2] the text operator. All must be
	 * Integer. Anything unmatched falls back to "cellIs".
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

	private int getFillId(TextStyle nonborder) {
		int fillId = fillAttrVec.indexOf(nonborder);
		if (fillId < 0) {
			int size = fillAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameFill = ColorUtil.isSameFill(nonborder, fillAttrVec.get(i));
				if (isSameFill) {
					fillId = i;
					break;
				}
			}
		}
		// Shifted up by one: a match at index 1 yields 2, so non-default fill ids start at 2. A
		// match at index 0 (the default) returns -1.
		return fillId > 0 ? ++fillId : -1;
	}

	private int getFontId(TextStyle fontStyle) {
		int size = fontAttrVec.size();
		int fontId = -1;
		for (int i = 0; i < size; i++) {
			boolean isSameFont = ColorUtil.isSameFont(fontStyle, fontAttrVec.get(i));
			if (isSameFont) {
				fontId = i;
				break;
			}
		}
		
		// Unlike the border, fill and number lookups, fonts are matched only through isSameFont,
		// never by identity first. Index 0 still maps to -1.
		return fontId > 0 ? fontId : -1;
	}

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
	 * Returns a count, not an index: a last end index of 5 gives 6. Scanning stops at the first
	 * entry with a start index other than -1 or a negative end.
	 */
	private int getMaxCol() {
		// 得到sheet的最大列数
		int endCol = 0;
		CellIterator<CellAttribute> iter = sheet.cellIterator();
		while (iter.hasNext()) {
			CellAttribute cellAttr = iter.next();
			if (cellAttr == null)
				continue;

			int begCol1 = iter.getStartIndex();
			int endCol1 = iter.getEndIndex();
			if (begCol1 != -1 || endCol1 < 0) {
				break;
			}
			endCol = endCol1 + 1;
		}
		return endCol;
	}
	
	/**
	 * Truncates to at most 255 characters.
	 */
	private String getMaxStringOfMS(String text) {
		if (text.length() > 255) {
			return text.substring(0, 255);
		}
		return text;
	}

	private int getNumId(TextStyle numStyle) {
		int numId = numAttrVec.indexOf(numStyle);
		if (numId < 0) {
			int size = numAttrVec.size();
			for (int i = 0; i < size; i++) {
				boolean isSameNum = ColorUtil.isSameNum(numStyle, numAttrVec.get(i));
				if (isSameNum) {
					numId = i;
					break;
				}
			}
		}
		// Index 0 is returned as is here, because numAttrVec holds the default only when it
		// carries a number format.
		return numId < 0 ? -1 : numId;
	}

	/**
	 * Counts adjacent columns from ind that share the same column style object, or, with no style,
	 * the same attribute index. The result is at least 1 and at most maxCol - ind + 1. For
	 * example, ind = 2 and maxCol = 4 gives up to 3. getColStyle is evaluated before the bound
	 * check, so it is also called for maxCol + 1.
	 */
	private int getSameColAttrCount(CellStyle colStyle, int colAttr, int ind, int maxCol) {
		int sameColAttr = 1;
		if (colStyle != null) {
			while (colStyle == sheet.getColStyle(ind + sameColAttr) && ind + sameColAttr <= maxCol) {
				sameColAttr++;
			}
		} else {
			if (colAttr >= 0) {
				while (colAttr == getColAttrIndex(ind + sameColAttr) && null == sheet.getColStyle(ind + sameColAttr)
						&& ind + sameColAttr <= maxCol) {
					sameColAttr++;
				}
			} else {
				while (null == sheet.getColStyle(ind + sameColAttr) && colAttr == getColAttrIndex(ind + sameColAttr)
						&& ind + sameColAttr <= maxCol) {
					sameColAttr++;
				}
			}
		}
		return sameColAttr;
	}

	/**
	 * Rich text is never deduplicated: every call appends a new si and takes the next index.
	 */
	private String getSharedStrIndex(ComposeElement text) {
		siVec.add(createSIElement(text));
		int index = ++strIndex;
		realStrCount++;
		return String.valueOf(index);
	}

	/**
	 * Empty text returns null, so no cell value is written. realStrCount counts every reference,
	 * while strIndex is the last unique index. For example, "a", "b", "a" yields 0, 1, 0 with
	 * realStrCount 3 and strIndex 1.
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
	 * Titles come from rules[0..2], with trailing nulls dropped. A title containing the row/column
	 * marker refers to a row number or column letters instead of header text, and this clears
	 * hasTitles for all later titles. Returns {CellRange, columnOrRow}, or null when there are no
	 * titles.
	 */
	private Object[] getSortRange(Object[] rules, boolean isHorizontal) {
		String[] titles = null;
		int[] columnOrRow = null;
		int titleCount = 0;
		int max = 2;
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
		CellIterator<CellAttribute> iter = sheet.cellIterator();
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
					int index = titles[j].indexOf(isHorizontal ? "行" : "列");
					if (index < 0) {
						title = titles[j];
					} else {
						title = titles[j].substring(index + (isHorizontal ? "行" : "列").length());
						hasTitles = false;
					}
					if (!isHorizontal) {
						if (!(hasTitles && title.equals(cellAttr.getCellValue()))
								&& !(!hasTitles && title.equals(CellTextUtil.toColumnLetters(iter.getEndIndex()))))
							continue;
						if (colAndRow == -1 || iter.getStartIndex() != colAndRow) {
							colAndRow = iter.getStartIndex();
							for (int i = 0; i < titleCount; i++) {
								columnOrRow[i] = -1;
							}
							cellNum = 0;
						}
						if (columnOrRow[j] == -1) {
							columnOrRow[j] = iter.getEndIndex();
							cellNum++;
						}
						if (cellNum != titleCount)
							continue;
						first = iter.getStartIndex();
						end = first;
					} else {
						if (!(hasTitles && title.equals(cellAttr.getCellValue()))
								&& !(!hasTitles && title.equals(String.valueOf(iter.getStartIndex() + 1)))) {
							continue;
						}
						if (titleColumn == -1 || iter.getEndIndex() != titleColumn && iter.getStartIndex() != colAndRow) {
							titleColumn = iter.getEndIndex();
							for (int i = 0; i < titleCount; i++) {
								columnOrRow[i] = -1;
							}
							cellNum = 0;
						}
						if (columnOrRow[j] == -1) {
							columnOrRow[j] = iter.getStartIndex();
							cellNum++;
						}
						if (cellNum != titleCount)
							continue;
					}
					isEnd = true;
				}
			}
			// A vertical range grows one row at a time while rows stay consecutive and stops at
			// the first gap.
			if (!isHorizontal) {
				if (first != -1 && iter.getStartIndex() - end > 1) {
					break;
				} else if (first != -1 && iter.getStartIndex() - end == 1) {
					end++;
				}
			} else {
				if (firstColumn == -1 || firstColumn > iter.getEndIndex())
					firstColumn = iter.getEndIndex();
				if (endColumn < iter.getEndIndex())
					endColumn = iter.getEndIndex();
				if (colAndRow != -1 && iter.getStartIndex() > colAndRow && isEnd)
					break;
				colAndRow = iter.getStartIndex();
			}
		}
		if (cellNum < 0)
			return null;
		if (!isHorizontal) {
			CellRange cr = new CellRange(first, columnOrRow[0], end, columnOrRow[titleCount - 1]);
			return new Object[] { cr, columnOrRow };
		} else {
			CellRange cr = new CellRange(columnOrRow[0], firstColumn, columnOrRow[titleCount - 1], endColumn);
			return new Object[] { cr, columnOrRow };
		}
	}

	private String getTitleStr(String title, int id) {
		return title.concat(Integer.toString(id));
	}

	/**
	 * A cell counts as empty only when its attribute matches both its row and its column and it
	 * has no value and no other data.
	 */
	private boolean isEmptyCell(CellAttribute cellAttribute, int r, int c) {
		return cellAttribute.getAttrIndex() == sheet.getRowAttr(r) && cellAttribute.getAttrIndex() == sheet.getColAttr(c)
			&& cellAttribute.getCellValue() == null && cellAttribute.getOthersArray() == null;
	}

	private boolean isExistBorderAttr(TextStyle borderStyle) {
		int size = borderAttrVec.size();
		for (int i = 0; i < size; i++) {
			boolean isSameBorder = ColorUtil.isSameBorder(borderStyle, borderAttrVec.get(i));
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
		if (this.cellStyleAttrVec == null) {
			return false;
		}
		// Entries are matched only by outlineLevel; all other properties are ignored.
		int addOutlineLevel = attr.outlineLevel;
		int size = cellStyleAttrVec.size();
		for (int i = 0; i < size; i++) {
			if (addOutlineLevel == this.cellStyleAttrVec.get(i).outlineLevel) {
				return true;
			}
		}
		return false;
	}

}
