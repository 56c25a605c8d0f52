package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ObjectKit;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.format.attr.AttrKeys;
import emo.model.book.IWorkBook;
import emo.book.model.SheetView;
import emo.model.book.StyleLibrary;
import emo.editor.control.EditableObject;
import emo.model.text.style.AttributeSet2;
import emo.model.text.style.Document2;
import emo.ss.autoshape.AutoShapeManager;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/*
 * HTML workbook importer: reads the workbook settings from the markup, cell text
 * and styles, border and alignment settings, embedded pictures, and applies the
 * collected frames and level settings.
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {
	private static final float DEFAULT_FONT_SIZE = 12.0F;

	private int columnCount;

	/**
	 * 保存整行样式的下标。
	 */
	private IntArrayList levelRanges;

	private int rowIndex;

	private String[][] cellTexts;

	private EditableObject[][] cellFormats;

	/**
	 * 数据源是否包含图片。
	 */
	private boolean hasImage;

	private int imageRow;
	private int colCount;

	/**
	 * 在脚本文件（或样式表）中定义的颜色。
	 */
	private String[] colorNames;

	private StringBuffer scratch;

	/**
	 * 存放脚本文件（或样式表）中的类（Class）样式。
	 */
	private Hashtable<String, TextStyle> styleByName = new Hashtable<String, TextStyle>();

	private boolean exportMode;

	private DoorsRecord doorsSheet;

	private DoorsRecord cellSheet;

	private DoorsRecord docWriter;

	private int sheetIndex;

	private int sheetFlag;

	private IWorkBook workBook;

	private SheetView sheet;

	private StyleLibrary libSet;

	private DocumentLoader context;

	private Vector<String> cssFiles;

	private Vector<String> textParts;

	private Vector<AttributeSet2> textStyles;

	private WStyleSheet styleSheet2;


	private Document2 styleContext;

	private String baseDir;

	private String baseName;

	private AttributeTable context2;

	private Vector<CellRange> frames;

	private boolean hasRowLevels;
	private boolean hasColLevels;
	
	/**
	 * Reads the ExcelWorkbook block from the head's xml elements and builds the workbook; returns
	 * the stylesheet link href, which is only collected in export mode. Falls back to a default
	 * book when there is no head, no ExcelWorkbook block, or no worksheets.
	 */
	private String loadWorkbook(Document document)
			throws Exception {
		Element root = document.getHead();
		List sub2 = null;
		String style_uri = null;

		if (root == null) {
			createDefaultBook();
			return style_uri;
		}
		int n = root.nodeCount();
		Node node;
		String name;
		Element e;
		for (int i = 0; i < n; i++) {
			node = root.node(i);
			name = node.getName();
			if ("xml".equalsIgnoreCase(name)) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					List sub = ((Element) node).content(false);
					if (sub != null) {
						int size = sub.size();
						for (int k = 0; k < size; k++) {
							Node v = (Node) sub.get(k);
							// When several ExcelWorkbook elements appear, the last one wins.
							if ("ExcelWorkbook".equalsIgnoreCase(v.getName())) {
								sub2 = ((Element) v).content(false);
							}
						}
					}
				}
			} else if (exportMode && "link".equalsIgnoreCase(name)) {
				e = (Element) node;
				if ("StyleSheet".equalsIgnoreCase(e.attributeValue("rel", true))) {
					style_uri = e.attributeValue("href", true);
				}
			}
		}
		if (sub2 == null) {
			createDefaultBook();
			return style_uri;
		}
		// Must run before the check below; it sets columnCount, which also sizes the text and
		// format arrays.
		countWorksheets(sub2);
		if (columnCount == 0) {
			createDefaultBook();
			return style_uri;
		}
		DoorsDocument doc = DocumentRegistry.createDocument(
						context.hasDocName() && context.getDocName() != null ? context.getDocName()
								: baseName, columnCount, true, exportMode);
		if (doc == null) {
			throw new Exception("unfit app");
		}
		workBook = (WorkBook) doc.getContent();
		// The per-cell buffers and the writer record are only set up when not in export mode;
		// later steps depend on this same flag.
		if (!exportMode) {
			docWriter = workBook.getParent().getRecord(600006);

			cellTexts = new String[2][columnCount];
	        cellFormats = new EditableObject[columnCount][];

		}

		libSet = (StyleAttrCache) workBook.getLibSet();

		workBook.setFCFlag(9);
		doorsSheet = workBook.getDoorsSheet(0);


		Object[] attr_values2 = new Object[8];
		attr_values2[0] = ConstantPool.integerOne;
		int[] attrs2 = new int[8];
		attrs2[1] = 1;
        attrs2[6] = 0;
        
        // bit 1: protect structure, bit 2: protect windows
        int protection = 0;
		int v = sub2.size();
		Node b;
		for (int j = 0; j < v; j++) {
			b = (Node) sub2.get(j);
			name = b.getName();
			if ("StyleSheet".equalsIgnoreCase(name)) {
				loadStyleSheet(b);
			} else if (!exportMode) {
				if ("ExcelWorksheets".equalsIgnoreCase(name)) {
					readWorksheets(b, columnCount);
				} else if ("ProtectStructure".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(b.getText())) {
						protection |= 1;
					}
				} else if ("ProtectWindows".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(b.getText())) {
						protection |= 2;
					}
				} else {
					// Any other child is passed through as a workbook option that fills
					// attr_values2 and attrs2, which are stored once the loop ends.
					readWorkbookOption(b, name, attr_values2, attrs2);
				}
			}
		}
        // ExcelName entries are read in a second pass over the head, after the worksheets, so the
        // names are applied to sheets that already exist.
        if (!exportMode) {
            if (root.getNodeType() == Node.ELEMENT_NODE) {
                if (root != null) {
                    n = root.nodeCount();
                    for (int i = 0; i < n; i++) {
                        node = root.node(i);
                        if (("xml".equalsIgnoreCase(node.getName()))
                                && (node.getNodeType() == Node.ELEMENT_NODE)) {
                        	e = (Element) node;
                            int k = e.nodeCount();
                            for (int z = 0; z < k; z++) {
                            	b = e.node(z);
                                if ("ExcelName".equalsIgnoreCase(b.getName())) {
                                	readExcelName(b);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (protection > 0) {
        	int[] attr = new int[2];
            attr[0] = protection;
            attr[1] = 0;
            workBook.setDoorsUnit(0, 1, 11, attr);
        }
        DoorsRecord symbolicAttr = workBook.getDoorsSheet(600001);
        symbolicAttr.setValue(5, 2, attrs2);
        // Slot 7 is set after the option loop, so no option can change it before the row object is
        // stored.
        attr_values2[7] = ConstantPool.integerZero;
        // The returned index is kept and written into the sheet record so that record points at
        // the stored workbook row object.
        rowIndex = (workBook.setDoorsRowObject(0, attr_values2));
        doorsSheet.setValue(11, 1, new int[] {rowIndex });
        symbolicAttr.setValue(5, 1, Integer.valueOf(1));
        return style_uri;
    }
	
	private void applyBottomBorder(TextStyle h1, AttributeSet f) {
		Object width = f.getAttribute("border-bottom-width");
		Object style = f.getAttribute("border-bottom-style");
		Object color = f.getAttribute("border-bottom-color");
		if (width != null || style != null || color != null) {
			// A border counts as set when any one of width, style or color is present; missing
			// parts default to width 0.5, style 0 and no color.
			float w = width != null ? parseBorderWidth(width.toString())
					: 0.5F;
			int s = style != null ? parseBorderStyle(style.toString())
					: (0);
			com.android.a.a.g d = color != null ? parseColorValue(color
					.toString()) : (null);
			setBorder(4, h1, s, w, d);
		}
	}

	/**
	 * A null value leaves the style untouched, but any other value marks alignment as set before
	 * matching, so an unknown keyword sets the flag and keeps the previous alignment.
	 */
	private void applyAlignment(TextStyle h1, Object value) {
		if (value == null) {
			return;
		}
		h1.hasAlignment = true;

		if ("left".equals(value)) {
			h1.alignment = 1;
		} else {
			int num;

			if ("center".equals(value) || "middle".equals(value)) {
				num = 2;
			} else if ("right".equals(value)) {
				num = 3;
			} else if ("fill".equals(value)) {
				num = 4;
			} else if ("justify".equals(value)) {
				num = 5;
			} else if ("center-across".equals(value)) {
				num = 6;
			} else if ("121".equals(value)) {
				num = 7;
			} else {
				return;
			}
			h1.alignment = num;
		}
	}
	
	/**
	 * Adds an img element as a picture shape anchored at imageRow and colCount. When the file is
	 * missing or empty the shape gets a "null_text" path and a 24.3 by 24.3 default size for any
	 * side that was not given.
	 */
	private void insertImage(Element node) {
		String path, w_str, h_str;
		float w = 0f, h = 0;

		path = node.attributeValue("src", true);
		w_str = node.attributeValue("width", true);
		if (StyleParser.hasText(w_str)) {
			// Only the part of the width before the first space is parsed.
			int space = w_str.indexOf(' ');
			if (space != -1) {
				w_str = w_str.substring(0, space);
			}
			w = parseLength(w_str) * MeasureUtil.pixelsPerPoint;
		}
		h_str = node.attributeValue("height", true);
		if (StyleParser.hasText(h_str)) {
			h = parseLength(h_str) * MeasureUtil.pixelsPerPoint;
		}
		try {
			PictureObject data = new PictureObject();

			EditableObject pic = new ShapeObject(cellSheet, data, 75, null, null);
			pic.setKeepRatio(true);
			pic.setShapeMode(1);
			data.attach(cellSheet);
			pic.setPlacement(1);

			String fName;
			String dns = null;
			if (path == null || path.equals("")) {
				data.setPath("null_text");
			} else {
				if (context.isPackage() || context.localFiles) {
					fName = context.getResources().getImagePath(path);
				} else {
					try {
						URL url = null;
						if (context.fromWeb) {
							if (context.remote) {
								// With a remote source, a root-relative path is resolved against
								// the host alone, and any other path against the folder of the
								// current page.
								if (path.startsWith("/")) {
									dns = "http://"
											+ (new URL(context.location)).getHost();
									path = path.substring(1);
								} else {
									dns = context.location.substring(0,
											context.location.lastIndexOf('/'));
								}
							}
							if (dns == null) {
								dns = context.location;
							}
							url = StyleParser.resolveUrl(dns,
									path, context.remote);
						} else {
							dns = baseName;
							url = StyleParser.resolveUrl(dns,
									path, context.remote);
						}
						path = url.toString();
						if (path.startsWith("http:")) {
							url = context.download(url);
						}
						fName = url.getPath();
					} catch (Exception e) {
						fName = "null_text";
					}
				}

				File f = null;
				fName = ImageKit.getFormatPath(fName);
				f = new File(fName);
				if (!f.exists() || f.length() == 0) {
					data.setPath("null_text");
					if (w == 0f)
						w = 24.3F;
					if (h == 0f)
						h = 24.3F;
					pic.setBounds(0, 0, w, h);
				} else {
					data.setPath(fName);
					if (w != 0 && h != 0) {
						pic.setBounds(0, 0, w, h);
					} else {
						try {
							// If only one side is given, the other is scaled by the picture's
							// aspect ratio. For example, a 200 by 100 source with w = 50 gives h =
							// 100 * 50 / 200 = 25. A zero source side leaves the shape without
							// bounds.
							if (w == 0 && h == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								pic.setBounds(0, 0, metedata.getWidth() * 12700,
										metedata.getHeight() * 12700);
							} else if (w == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								float width = metedata.getWidth() * 12700;
								float old = metedata.getHeight() * 12700;
								if (old != 0) {
									w = width * h / old;
									pic.setBounds(0, 0, w, h);
								}
							} else {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fName);
								float old = metedata.getWidth() * 12700;
								float height = metedata.getHeight() * 12700;
								if (old != 0) {
									h = height * w / old;
									pic.setBounds(0, 0, w, h);
								}
							}
						} catch (Exception e) {
							// the picture keeps no size when it can't be read
						}
					}
				}
			}

			pic.setFillAttr(FillAttrKit.setFillFlag(cellSheet.getModel()
					.getId(), pic.getShapeId(), pic.getFillAttr(), false));
			pic.setLineAttr(FillAttrKit.setFillFlag(cellSheet.getModel()
					.getId(), pic.getShapeId(), pic.getLineAttr(), false));

			pic.setRow(imageRow);
			pic.setColumn(colCount);
			pic.setRowOffset(0);
			pic.setColumnOffset(0);
			pic.setSelected(false);
			hasImage = true;

			AutoShapeManager ascm = (AutoShapeManager) sheet.getShapeManager();
			ascm.addShape(pic, false);
		} catch (Exception e) {
			ShapeUtil.logError(e);
		}
	}
	
	/**
	 * Appends each text run with its style to the parallel textParts and textStyles lists; the two
	 * must stay the same length and in the same order.
	 */
	private void parseRichText(Element el, TextStyle h1) {
		String val;
		List sub = el.content(false);
		if (sub != null) {
			int size = sub.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Node node = (Node) sub.get(i);
					if (node.getNodeType() == Node.TEXT_NODE) {
						val = node.getStringValue();
						if (val != null && val.length() > 0) {
							
							textParts.addElement(val);
							textStyles.addElement(toAttributeSet(h1, styleContext));
						}
					} else {
						String nodeName = node.getName();
						if ("FONT".equals(nodeName)) {
							parseCell((Element) node, h1);
						} else if ("S".equals(nodeName)) {
							textParts.addElement(node.getText());
							TextStyle temp = (TextStyle) h1
									.clone();
							temp.hasStrike = true;
							temp.strikeType = 1;
							textStyles.addElement(toAttributeSet(temp, styleContext));
						}
					}
				}
			}
		}
	}
	
	private void loadStyleSheet(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		String url = ((Element) node).attributeValue("href", true);
		if (url == null) {
			return;
		}
		// Only the file name of the href is kept, and it is looked up beside the workbook or in
		// the package resources.
		String fileName = url.replace('/', '\\');
		int index = fileName.lastIndexOf('\\');
		if (index >= 0) {
			fileName = fileName.substring(index + 1);
		}
		String newURL = null;
		if (context.isPackage()) {
			newURL = context.getResources().getStyleSheetPath(fileName);
		} else {
			scratch.setLength(0);
			scratch.append(baseDir);
			scratch.append(File.separator);
			scratch.append(fileName);
			newURL = scratch.toString();
		}
		if (newURL == null) {
			return;
		}

		File file = new File(newURL);
		if (file.exists()) {
			try {
				styleSheet2.importStyleSheet(file.toURL());
				applyStyleSheet(styleSheet2);
				if (cssFiles != null) {
					int i = cssFiles.size();
					// Linked CSS files are imported in reverse order, after the main stylesheet
					// has been applied.
					while (--i >= 0) {
						importLinkedStyle(cssFiles
								.elementAt(i));
					}
				}
			} catch (MalformedURLException e) {
				ShapeUtil.logError(e);
			}
		}
		if (!exportMode) {
			if (colorNames != null) {
				workBook.setDoorsRowArray(0, 22, colorNames);
			}
		}
	}
	
	/**
	 * Returns the cell attribute index of the resolved style, or -2 when the cell yields no text.
	 * A class on the cell, or else on its parent, takes priority over the style passed in; the
	 * style is cloned so the shared one is not changed.
	 */
	private int parseCell(Element cell, TextStyle h1) {
		String class_value = cell.attributeValue("class", true), text = null;
		if (class_value == null) {
			class_value = cell.getParent().attributeValue("class", true);
		}
		TextStyle temp = class_value != null ? (TextStyle) styleByName.get(class_value)
				: null;
		if (temp == null) {
			if (h1 == null) {
				temp = new TextStyle();
			} else {
				temp = (TextStyle) h1.clone();
			}
		} else {
			temp = (TextStyle) temp.clone();
		}

		class_value = cell.attributeValue("color", true);
		if (class_value != null) {
			com.android.a.a.g color = StyleParser.parseColor(class_value);
			if (color != null) {
				temp.hasColor = true;
				temp.color = color;
			}
		}

		class_value = cell.attributeValue("size", true);
		if (class_value != null) {
			temp.fontSet = true;
			temp.sizeSet = true;
			temp.sizeApplied = true;
			// Throws NumberFormatException when the size attribute is not an integer.
			temp.fontSize = htmlFontSize(Integer
					.parseInt(class_value));
		}
		List content = cell.content(false);
		if (content != null) {
			int size = content.size();
			if (size > 0) {
				Node v;
				String s;
				for (int i = 0; i < size; i++) {
					v = (Node) content.get(i);
					s = v.getName();
					if ("S".equals(s)) {
						List fl = ((Element) v).content(false);
						if (fl != null && fl.size() > 0) {
							int fl_size = fl.size();
							for (int c = 0; c < fl_size; c++) {
								Node value = (Node) fl.get(c);
								String tag_name = value.getName();
								if ("SUP".equals(tag_name)) {
									text = value.getText();
									temp.hasScript = true;
									temp.script = 1;
								} else if ("SUB".equals(tag_name)) {
									text = value.getText();
									temp.hasScript = true;
									temp.script = 2;
								} else if (value.getNodeType() == Node.TEXT_NODE) {
									text = v.getText();
								}
							}
						} else {
							text = v.getText();
						}
						temp.hasStrike = true;
						temp.strikeType = 1;
					} else if ("SUP".equals(s)) {
						text = v.getText();
						temp.hasScript = true;
						temp.script = 1;
					} else if ("SUB".equals(s)) {
						text = v.getText();
						temp.hasScript = true;
						temp.script = 2;
					} else if ("SPAN".equals(s)) {
						text = v.getText();
					} else if ("BR".equals(s)) {
						text = String.valueOf((char) 10);
					} else if ("U".equals(s)) {
						text = v.getText();
					} else if ("B".equals(s)) {
						temp.setBold(true);
						temp.boldSet = true;
						text = v.getText();
					} else if (v.getNodeType() == Node.TEXT_NODE) {
						text = v.getText();
					} else if ("strong".equalsIgnoreCase(s)) {
						temp.boldSet = true;
						temp.setBold(true);
						text = v.getText();
						temp.sizeApplied = true;
						// Bold "strong" text only gets the larger size when the font is still at
						// the 12 pt default.
						if (!exportMode && temp.fontSize == DEFAULT_FONT_SIZE) {
							float d = strongFontSize();
							temp.fontSize = d;
						}
					} else
						continue;
					if (text != null && text.length() > 0) {
						textParts.addElement(normalizeText(text));
						textStyles.addElement(toAttributeSet(temp, styleContext));
					}
				}
				// Returning here skips the plain-text fallback below, even when no child produced
				// any text.
				return getCellAttrIndex(temp);
			}
		}

		String value = cell.getText();
		if (value != null && value.length() > 0) {
			textParts.addElement(value);
			textStyles.addElement(toAttributeSet(temp, styleContext));
			return getCellAttrIndex(temp);
		}
		return -2;
	}
	
	private int validationType(Node valueNode) {
		String value = valueNode.getText();

		if ("Whole".equals(value)) {
			return 1;
		} else if ("Decimal".equals(value)) {
			return 2;
		} else if ("List".equals(value)) {
			return 3;
		} else if ("Date".equals(value)) {
			return 4;
		} else if ("Time".equals(value)) {
			return 5;
		} else if ("TextLength".equals(value)) {
			return 6;
		} else if ("Custom".equals(value)) {
			return 7;
		} else {
			return 0;
		}
	}
	
	private String normalizeFormat(String format) {
		int i = 0;
		boolean b1, b2, b3, b4, b5, b6;

		scratch.setLength(0);
		scratch.append(format);

		b2 = format.indexOf("\"" + (char) 0xffe5 + "\"") != -1;
		b3 = format.indexOf("\"US$\"") != -1;
		b4 = format.indexOf("[$-") != -1;
		b5 = (format.indexOf(0x25b2) != -1)
				| (format.indexOf(0x25b3) != -1);
		b6 = format.indexOf("[$-F800]") != -1;
		b1 = b6 | (format.indexOf("[$-40C]") != -1);

		char v_c;

		for (i = 0; i < scratch.length(); i++) {
			v_c = scratch.charAt(i);

			// A backslash is dropped unless it sits between two quotes or comes before a colon;
			// the index is stepped back so the character that slides into its place is examined
			// too.
			if (v_c == '\\') {
				// The scan re-reads the buffer length each pass because characters are deleted in
				// place; after a deletion the index steps back or the removed span shifts later
				// characters into place.
				if ((i <= 0 || scratch.charAt(i - 1) != '"' || (scratch
						.charAt(i + 1) != '"'))
						&& scratch.charAt(i + 1) != ':') {
					scratch.deleteCharAt(i);
					i--;
				}
				continue;
			}
			// A quoted yuan sign loses both quotes: deleting at i removes the opening quote, and
			// after that shift the closing quote sits at i + 1.
			if (b2 && v_c == '"' && scratch.charAt(i + 1) == 0xffe5
					&& scratch.charAt(i + 2) == '"') {
				scratch.deleteCharAt(i);
				scratch.deleteCharAt(i + 1);
			} else if (b3
					&& v_c == '"'
					&& scratch.charAt(i + 1) == 'U'
					&& scratch.charAt(i + 2) == 'S'
					&& scratch.charAt(i + 3) == '$'
					&& scratch.charAt(i + 4) == '"') {
				// For a quoted "US$" the opening quote goes first, which moves the closing quote
				// from i + 4 to i + 3.
				scratch.deleteCharAt(i);
				scratch.deleteCharAt(i + 3);
			} else if (!b1 && b4 && v_c == '['
					&& scratch.charAt(i + 1) == '$'
					&& scratch.charAt(i + 2) == '-') {
				while (i < scratch.length()) {
					if (scratch.charAt(i) == ']') {
						scratch.deleteCharAt(i);
						break;
					} else {
						scratch.deleteCharAt(i);
					}
				}
			} else if (b5
					&& v_c == '"'
					&& (scratch.charAt(i + 1) == 0x25b2 || scratch
							.charAt(i + 1) == 0x25b3)
					&& scratch.charAt(i + 2) == '"') {
				scratch.deleteCharAt(i);
				scratch.deleteCharAt(i + 1);
			} else if (b5 && v_c == '"'
					&& (scratch.charAt(i + 1) == 0x25b2 || scratch.charAt(i + 1) == 0x25b3)
					&& scratch.charAt(i + 2) == ' ' && scratch.charAt(i + 3) == '"') {
				scratch.deleteCharAt(i);
				scratch.deleteCharAt(i + 1);
				scratch.deleteCharAt(i + 1);
			}
		}

		format = scratch.toString();

		return format;
	}

	/**
	 * Turns each stored whole-row index into a range running from column 0 to the last column and
	 * adds it to the frames. In export mode the frames are copied to the sheet and level handling
	 * is skipped.
	 */
	private void applyFramesAndLevels() {
		if (!exportMode) {
			docWriter.putAttribute(sheetIndex, AttrKeys.SHEET_FLAG, Integer.valueOf(sheetFlag));
		}
		// every stored row becomes a range over the full sheet width
		if (levelRanges != null && levelRanges.size() > 0) {
			if (frames == null) {
				frames = new Vector<CellRange>();
			}
			int lastColumn = sheet.getMaxColumn();
			int i = levelRanges.size();
			while (--i >= 0) {
				int row = levelRanges.get(i);
				frames.addElement(new CellRange(row, 0, row, lastColumn - 1));
			}
		}
		if (frames != null && frames.size() > 0) {
			if (exportMode) {
				sheet.setFrames((Vector) ObjectKit.copy(frames));
				return;
			}
			int size = frames.size();
			CellRange[] ranges = new CellRange[size];
			while (--size >= 0) {
				ranges[size] = frames.elementAt(size);
			}
			cellSheet.setValue(201, 17, ranges);
		}
		if (exportMode) {
			return;
		}
		if (hasRowLevels) {
			workBook.dealLevelArray(sheet, true);
		}
		if (hasColLevels) {
			workBook.dealLevelArray(sheet, false);
		}
		// The level array is cleared only after both directions have been handled.
		if (hasRowLevels || hasColLevels) {
			workBook.clearLevelArray();
		}
	}

}
