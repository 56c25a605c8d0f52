package emo.fc.html;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import app.table.model.TableModel;
import emo.book.text.element.Paragraph;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.para.CellUtil;
import emo.fc.util.ExceptionLogger;
import emo.interfacekit.table.TableUtils;
import emo.main.MainControl;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.attr.view.ZoomData2;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import app.wp.control.SelectionSet;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {

	private String outputPath;
	// 文档和文档的内部数据对象
	protected AttributeTable context;
	private FileOutputStream output;
	private WPDocument document;
	private DoorsDocument bookHolder;
	private DoorsRecord bodyDoor;
	private DoorsRecord attributeModel;
	private CharStyleConverter exportState;

	private ParaState currentField;
	private Vector<TextSegment> elementsCache;

	private HtmlExporter3 namespaces;
	private long position;
	private long rangeStart;// 当前输出的块的开始
	private long rangeEnd;// 当前输出的块的结束
	private long currentOffset;
	/** 输出类型 */
	private int exportMode;

	private boolean aborted;

	/** 选中的表格 */
	private TableModel currentTableView;
	private TableCursor docStyle;
	private boolean anchorLocked;
	private boolean footnotePending;
	private boolean endnotePending;
	/**用来区分转换的内容是否是单元格*/
	private byte alignment;
	/** 一些默认的属性 */
	private int columnIndex;
	private int bodyFontAttr;
	private int footnoteIndex;
	private int endnoteIndex;

	/** 脚注和尾注的数量 */
	private int footnoteCount;
	private int endnoteCount;
	private int borderWidth;
	private int borderSpacing;

	/** 脚注、尾注，批注相关的内容 */
	private Vector<Paragraph> footnoteElements = new Vector<>();
	private Vector<Paragraph> endnoteElements = new Vector<>();
	private Vector<EditableObject> commentElements;

	private Vector<Long> pendingPositionsB = new Vector<>();
	private Vector<Long> endOffsets = new Vector<>();
	private CellRange[] cellBorders;
	private boolean fixedLayout;
	private Workbook book;
	/** 属性管理器 */
	private AttributeStyleManager attrHelper;// 属性管理器
	private OutputFormat outputFormat;

	/**
	 * 输出选中表格中的单元格内容
	 *
	 * @param root
	 */
	private void writeSheetCells(Element root) {
		try {
			if (currentTableView == null) {
				return;
			}

			if (bookHolder == null) {
				return;
			}

			if (book == null) {
				if ((book = bookHolder.getWorkbook()) == null) {
					return;
				}
			}

			SheetView sheetView = book.getSheet(currentTableView.getSheetID());

			if (sheetView == null) {
				return;
			}

			DoorsRecord dr = sheetView.getRecord();

			if (dr == null) {
				return;
			}

			if (docStyle == null) {
				docStyle = book.getLibSet();
			}

			Vector<CellRange> lines = null;

			if(sheetView.getCellRanges() != null) {
				// The ranges are cloned because entries are removed as they finish; removing from
				// the sheet's own list would change the sheet.
				lines = (Vector<CellRange>) sheetView.getCellRanges().clone();
			}

			int rows = currentTableView.getRowCount();
			int cols = currentTableView.getColCount();
			for (int i = 0; i < rows; i++) {
				// The loop over columns stops at the column end from CellUtil for this row, not at
				// the table's column count.
				int colEnd = CellUtil.getColumnEnd(i, cols - 1, sheetView);
				int c = 0;
				while (c < colEnd) {
					CellAttribute ca = sheetView.getCellAttribute(i, c);
					if (ca == null) {
						c++;
						continue;
					}
					TextStyle ts = docStyle.cellAt(ca.getAttrIndex());

					// A cell is written only when its style has indent set or its value is a
					// ComposeElement; all other cells are skipped.
					if ((ts == null || ts.indent == false)
							&& !(TableUtils.getCellValue(sheetView, i, c) instanceof ComposeElement)) {
						c++;
						continue;
					}

					// From here on a null style means a ComposeElement value with no style, and a
					// default TextStyle stands in so the checks below can read its fields.
					if (ts == null) {
						ts = new TextStyle();
					}

					// Set only when the merged-range loop below writes or skips cells; it then has
					// already moved c past the range, so the plain c++ path must not run as well.
					boolean handled = false;
					if (lines != null && ts.hasIndent && ts.indent) {
						int size = lines.size();
						for (int ii = 0; ii < size; ii++) {
							CellRange cr = lines.get(ii);
							if (cr == null) {
								continue;
							}

							if (c == cr.getStartColumn()) {
								int rr = cr.getStartRow();
								if (i == rr) {
									handled = true;
									// A merged range's value is written once, on its start row at
									// its start column, and c then jumps over every column the
									// range covers.
									writeComposeElement(root, TableUtils.getCellValue(sheetView, i, c), dr);
									c += cr.getColumnCount();

									if (rr == cr.getEndRow()) {
										// A single-row range is removed as soon as it is written,
										// because no later row can match it.
										lines.remove(ii);
									}
									break;
								}

								// Rows strictly inside a multi-row range write nothing; only the
								// covered columns are skipped.
								if (i > rr && i < cr.getEndRow()) {
									c += cr.getColumnCount();
									handled = true;
									break;
								}

								if (i == cr.getEndRow()) {
									c += cr.getColumnCount();
									// The range is removed on its last row, so later rows no
									// longer scan it.
									lines.remove(ii);
									handled = true;
									break;
								}
							}
						}
					}

					// 区域已处理，列号已移到区域之后
					if(handled) {
						continue;
					}

					writeComposeElement(root, TableUtils.getCellValue(sheetView, i, c), dr);
					c++;
				}
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * 不支持非对齐行
	 */
	private void writeMisalignedRowsFallback(Element root) {
		try {
			// The fallback cell is placed inside a conditional comment, so it shows only where
			// misaligned rows are not supported.
			Element ifEle = root.addIFElement("[if !supportMisalignedRows]",
					(short) 15);
			Element td = ifEle.addElement("td");
			DefaultIValue eleStyle = new DefaultIValue();
			eleStyle.setQuoteStrategy(2);
			eleStyle.addAttribute("border", "none");
			td.add(new CompoundAttribute("style", eleStyle));
			td.addAttribute("width", "0");
		} catch (Exception ex) {
			ExceptionLogger.log(ex);

		}

	}

	/**
	 * 输出页脚注
	 *
	 * @param root
	 */
	private void writeFootnotes(Element root) {
		exportMode = 3;// 表示是在输出页脚注
		footnoteIndex = 0;
		Element div = root.addElement("DIV");
		DefaultIValue tattr = new DefaultIValue();
		tattr.addAttribute("mso-element", "footnote-list");
		div.add(new CompoundAttribute("style", tattr));

		// 输出脚注开始的横线
		Element ifele = div.addIFElement("[if !supportFootnotes]",
				(short) 15);
		Element br = ifele.addElement("BR");
		br.addAttribute("clear", "all");
		Element hr = ifele.addElement("hr");
		hr.addAttribute("align", "left");
		String s = "1";
		hr.addAttribute("size", s);
		s = "33%";
		hr.addAttribute("width", s);

		Paragraph f;
		ComposeElement note;
		// borderWidth is the footnote counter here. It is incremented before writeNoteBody, so
		// notes are numbered from 1 (the first note is passed 1).
		for (borderWidth = 0; borderWidth < footnoteCount; ) {
			// The flag is set again for every note, so each note starts its output with it set.
			footnotePending = true;// 重新设置脚注输出标识符
			f = this.footnoteElements.get(borderWidth++);
			note = (ComposeElement) f;
			// The range bounds of each note replace the selection bounds, and field and revision
			// data are collected again for that note alone.
			rangeStart = note.getStartOffset(document);// 取得这个页脚注的开始结束
			rangeEnd = note.getEndOffset(document);
			this.collectFieldRanges(rangeStart, rangeEnd);

			this.collectRevisions(this.rangeStart, this.rangeEnd);
			this.writeNoteBody(div, note, borderWidth);
		}
	}

	private void writeEndnotes(Element root) {
		this.exportMode = 4;

		this.endnoteIndex = 0;

		Element div = root.addElement("DIV");
		DefaultIValue tattr = new DefaultIValue();
		tattr.addAttribute("mso-element", "endnote-list");
		div.add(new CompoundAttribute("style", tattr));

		Element ifele = div.addIFElement("[if !supportEndnotes]",
				(short) 15);
		Element br = ifele.addElement("BR");
		br.addAttribute("clear", "all");
		Element hr = ifele.addElement("hr");
		hr.addAttribute("align", "left");
		String s = "1";
		hr.addAttribute("size", s);
		s = "33%";
		hr.addAttribute("width", s);

		Paragraph f;
		ComposeElement note;
		// borderSpacing is the endnote counter; as with footnotes, the first note is passed 1.
		for (borderSpacing = 0; borderSpacing < endnoteCount; ) {
			endnotePending = true;

			f = this.endnoteElements.get(borderSpacing++);
			note = (ComposeElement) f;
			rangeStart = note.getStartOffset(document);
			rangeEnd = note.getEndOffset(document);
			this.collectFieldRanges(rangeStart, rangeEnd);

			this.collectRevisions(this.rangeStart, this.rangeEnd);
			this.writeNoteBody(div, note, borderSpacing);
		}
	}

	/**
	 * Writes the fragment PRE information (includes STYLE and META
	 * elements).
	 */
	private void writeHead2(Element root) {
		Element head = root;

		String s;
		Element meta;
		Element link;

		meta = head.addElement("meta");
		meta.addAttribute("http-equiv", "Content-Type");
		s = "text/html; charset=UTF-8";
		meta.addAttribute("content", s, false);

		meta = head.addElement("meta");
		meta.addAttribute("name", "ProgId");
		s = "Word.Document";
		meta.addAttribute("content", s, false);

		meta = head.addElement("meta");
		meta.addAttribute("name", "Generator");
		s = "Microsoft Word 10";
		meta.addAttribute("content", s, false);

		meta = head.addElement("meta");
		meta.addAttribute("name", "Originator");
		s = "Microsoft Word 10";
		meta.addAttribute("content", s, false);

		// This first link element is added with no attributes, whatever the path is.
		link = head.addElement("link");

		// The two link elements are added only when the file name has an extension after its last
		// separator. For a path such as dir/out.htm, index1 is the position just after the
		// separator and the links point to dir/clip_editdata.mso. A path with no separator, or
		// with no dot after it, gets neither link.
		if (outputPath.length() > 0) {
			s = File.separator;
			int index1 = outputPath.lastIndexOf(s) + 1;
			index1 = index1 < outputPath.lastIndexOf(".") ? index1 : 0;
			if (index1 > 0) {
				s = "file:///" + outputPath.substring(0, index1);
				link = head.addElement("link");
				link.addAttribute("rel", "Edit-Time-Data");
				link.addAttribute("href", s + "clip_editdata.mso");

				s = "file:///" + outputPath.substring(0, index1);
				link = head.addElement("link");
				link.addAttribute("rel", "OLE-Object-Data");
				link.addAttribute("href", s + "clip_oledata.mso");
			}
		}

		Element ifele = head.addIFComment("[if !mso]");
		Element style = ifele.addElement("STYLE");
		style.addText("V\\:*{behavior:url(#default#VML);}");
		style.addText("O\\:*{behavior:url(#default#VML);}");
		style.addText("W\\:*{behavior:url(#default#VML);}");

		ifele = head.addIFComment("[if gte mso 9]");
		Element xml = ifele.addElement("xml");
		Element wordDocument = xml.addElement(new QName("WordDocument",
				this.namespaces.wordNs));
		this.writeWordSettings(wordDocument);
	}

	private void writeWordSettings(Element wordDocument) {
		Element ele;

		ele = wordDocument.addElement(new QName("View",
				this.namespaces.wordNs));
		String s = "Print";
		int viewType = this.attrHelper.getDocViewType(this.document);
		if (viewType == 2) {
			s = "normal";
		} else if (viewType == 1) {
			s = "masterpages";
		}
		ele.addText(s);

		ele = wordDocument.addElement(new QName("Zoom",
				this.namespaces.wordNs));
		ZoomData2 z = this.attrHelper.getPageViewZoom(this.document);
		if (z != null) {
			byte b = z.getZoomType();
			if (b == 1) {
				s = "BestFit";
			} else if (b == 2) {
				s = "TextFit";
			} else if (b == 3) {
				s = "FullPage";
			} else {
				s = String.valueOf(z.getZoomValue());
			}
			ele.addText(s);
		}

		// PunctuationKerning adjustEnglishPunctuationSpace
		boolean boo = this.attrHelper.isAdjustEnglishPunctuationSpace(this.document);
		if (boo) {
			ele = wordDocument.addElement(new QName(
					"PunctuationKerning", this.namespaces.wordNs));
		}

		ele = wordDocument.addElement(new QName(
				"DoNotOptimizeForBrowser", this.namespaces.wordNs));

		float f1 = this.attrHelper.getGridVerticalSpace(this.document);
		ele = wordDocument.addElement(new QName(
				"DrawingGridVerticalSpacing", this.namespaces.wordNs));
		// Grid spacing is clamped to the range 0.05 to 1584 before it is written. For example, 0.0
		// is written as "0.05 磅" and 2000 as "1584.0 磅".
		if (f1 < 0.05) {
			f1 = 0.05F;
		} else if (f1 > 1584.0F) {
			f1 = 1584.0F;
		}
		s = Float.toString(f1);
		String unitText = " 磅";
		s = s + unitText;
		ele.addText(s, false);

		float v = this.attrHelper.getGridHorizontalSpace(this.document);
		ele = wordDocument.addElement(new QName(
				"DrawingGridHorizontalSpacing", this.namespaces.wordNs));
		if (v < 0.05) {
			v = 0.05F;
		} else if (v > 1584.0F) {
			v = 1584.0F;
		}
		s = Float.toString(v);
		s = s + unitText;
		ele.addText(s, false);

		boolean useMargin = this.attrHelper.isGridUseMargin(this.document);
		// The origin elements are written only when the grid does not use the margins as its
		// origin; each origin is clamped to 0 to 1584.
		if (!useMargin) {
			ele = wordDocument.addElement(new QName(
					"UseMarginsForDrawingGridOrigin", this.namespaces.wordNs));
			v = this.attrHelper.getGridHorizontalStart(this.document);
			ele = wordDocument.addElement(new QName(
					"DrawingGridHorizontalOrigin", this.namespaces.wordNs));
			if (v < 0.0) {
				v = 0.0F;
			} else if (v > 1584.0F) {
				v = 1584.0F;
			}
			s = Float.toString(v);
			s = s + unitText;
			ele.addText(s, false);

			v = this.attrHelper.getGridVerticalStart(this.document);
			ele = wordDocument.addElement(new QName(
					"DrawingGridVerticalOrigin", this.namespaces.wordNs));
			if (v < 0.0) {
				v = 0.0F;
			} else if (v > 1584.0F) {
				v = 1584.0F;
			}
			s = Float.toString(v);
			s = s + unitText;
			ele.addText(s, false);
		}

		int span = this.attrHelper.getGridVerticalSpan(this.document);
		// The grid display interval is clamped to 0 to 30 before it is written.
		if (span < 0) {
			span = 0;
		} else if (span > 30) {
			span = 30;
		}
		ele = wordDocument.addElement(new QName(
				"DisplayHorizontalDrawingGridEvery", this.namespaces.wordNs));
		s = Integer.toString(span);
		ele.addText(s);

		span = this.attrHelper.getGridHorizontalSpan(this.document);
		if (span < 0) {
			span = 0;
		} else if (span > 30) {
			span = 30;
		}
		ele = wordDocument.addElement(new QName(
				"DisplayVerticalDrawingGridEvery", this.namespaces.wordNs));
		s = Integer.toString(span);
		ele.addText(s);

		boolean boo1 = this.attrHelper.isDocNotAddTabsetForHanging(this.document);
		boolean boo2 = this.attrHelper.isDocSnapToTableRow(this.document);
		boolean boo3 = this.attrHelper.isDocAddUnderlineForEndSpace(this.document);
		boolean boo4 = this.attrHelper.isDocNotUseHtmlParaAutoSpace(this.document);
		boolean boo5 = this.attrHelper.isDocNotChangeTableRowHeightToGrid(this.document);
		boolean boo6 = this.attrHelper.isDocFullAngleHalfAngle(this.document);
		boolean boo7 = this.attrHelper.isAddNoSpaceForShift(this.document);
		boolean boo8 = this.attrHelper.isDocNotAllowTableCrossPage(this.document);
		boolean boo9 = this.attrHelper.isDocNotUseHanging(this.document);

		// The Compatibility element is added only when at least one flag below adds a child. boo8
		// is inverted, so BreakWrappedTables is written when tables are not barred from crossing
		// pages.
		if (boo1 || boo2 || boo3 || boo4 || boo5 || boo6 || boo7 || !boo8
				|| boo9) {
			Element compatibility = wordDocument.addElement(new QName("Compatibility",
					this.namespaces.wordNs));
			if (boo1) {
				compatibility.addElement(new QName("NoTabHangIndent",
						this.namespaces.wordNs));
			}

			if (boo2) {
				compatibility.addElement(new QName("AlignTablesRowByRow",
						this.namespaces.wordNs));
			}

			if (boo3) {
				compatibility.addElement(new QName("ULTrailSpace",
						this.namespaces.wordNs));
			}

			if (boo4) {
				compatibility.addElement(new QName(
						"DoNotUseHTMLParagraphAutoSpacing",
						this.namespaces.wordNs));
			}

			if (boo5) {
				compatibility.addElement(new QName("AdjustLineHeightInTable",
						this.namespaces.wordNs));
			}

			if (boo6) {
				compatibility.addElement(new QName("BalanceSingleByteDoubleByteWidth",
						this.namespaces.wordNs));
			}

			if (boo7) {
				compatibility.addElement(new QName("DoNotExpandShiftReturn",
						this.namespaces.wordNs));
			}

			if (!boo8) {
				compatibility.addElement(new QName("BreakWrappedTables",
						this.namespaces.wordNs));
			}

			if (boo9) {
				compatibility.addElement(new QName(
						"DontUseIndentAsNumberingTabStop",
						this.namespaces.wordNs));
			}
		}
	}

	/**
	 * 處理文本对象数据
	 *
	 * @param obj
	 *            数据对象
	 * @param root
	 *            输出节点
	 * @param boo
	 *            是否为第一段暫時設置標識
	 */
	protected void writeTextObject(EditableObject obj, Element root,
			boolean boo) {
		try {
			if (obj.getObjectType() == 28) {
				this.exportState.baselineAlign = true;
			}

			TextObject to = (TextObject) obj.getDataObject();
			ComposeElement range = to.getRange();

			if (range != null) {
				int paraid = range.getStartParaRow(this.document);
				// Every pushRange must be matched by restoreState once the rows are written, so
				// that outer range state comes back.
				this.pushRange(5, range.getStartOffset(this.document),
						range.getEndOffset(this.document));
				int cIndex = range.getEndRow();
				// Every paragraph row from the range's start paragraph to its end row is written
				// in order. anchorLocked is set only for the first row when boo is true, and is
				// cleared after each row.
				for (int j = paraid; j <= cIndex; j++) {
					if (boo && j == paraid) {
						this.anchorLocked = true;
					}
					this.writeAddinData(root, this.attributeModel.getValue(j),
							this.attributeModel.getIntValue(j));
					this.anchorLocked = false;
				}
				this.restoreState();
			}

			// Cleared after the rows are written, whatever the object type, so the setting from
			// type 28 does not carry into later text.
			this.exportState.baselineAlign = false;
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	/**
	 * 开始输出文档的位置
	 *
	 * @param doc
	 * @param xmlPath
	 * @param namespaces
	 * @param sel
	 * @return
	 */
	public boolean exportDocument(WPDocument doc, String xmlPath,
			HtmlExporter3 namespaces, SelectionSet sel) {
		try {
			if (doc == null || sel == null) {
				return false;
			}

			int size = sel.size();

			if (size <= 0) {
				return false;
			}

			File f = new File(xmlPath);

			// Opening the stream creates or truncates the file, so the exists check below only
			// fails if creation did not really happen.
			this.output = new FileOutputStream(f);

			if (!f.exists()) {
				return false;
			}

			StyleParser.cleanFileList(namespaces);

			this.namespaces = namespaces;
			this.outputPath = xmlPath;
			this.document = doc;
			bodyDoor = doc.getSysSheet();
			this.attributeModel = doc.getAuxSheet();

			this.bookHolder = bodyDoor.getDoorsDocument();
			this.context = this.bookHolder.getAttributeTable();

			this.attrHelper = (AttributeStyleManager) doc
					.getAttributeStyleManager();

			this.bodyFontAttr = this.attributeModel.getIntValue(48);
			this.columnIndex = this.attributeModel.getIntValue(26);
			this.exportState = new CharStyleConverter(doc, this.attrHelper,
					this.bookHolder, this.attributeModel);

			this.outputFormat = new OutputFormat("  ", true);
			this.outputFormat.setEncoding("UTF-8");
			this.resetState();

			Document doc2 = DocumentHelper.createDocument();
			Element xhtml = doc2.addElement(new QName("html",
					(namespaces).htmlNs));
			namespaces.addNamespaces(xhtml);
			this.writeHead(xhtml);
			Element root = xhtml.addElement("body");
			root.addComment("StartFragment");

			// Selections are written in order. Content selections set alignment to 0 (no table) or
			// 1 (table); table selections set 2 along with the selected cells. Any other kind gets
			// an empty range and is skipped.
			for (int i = 0; i < size; i++) {
				SelectionSet.Selection selection = sel.getSelection(i);
				if (selection instanceof SelectionSet.ContentSelection) {
					SelectionSet.ContentSelection cs = (SelectionSet.ContentSelection) selection;
					rangeStart = cs.getOffset();
					rangeEnd = rangeStart + cs.getLength();

					if (cs.hasTable()) {
						this.alignment = 1;
						this.currentTableView = cs.getTable();
					} else {
						this.alignment = 0;
					}
				} else if (selection instanceof SelectionSet.TableSelection) {
					SelectionSet.TableSelection ts = (SelectionSet.TableSelection) selection;
					rangeStart = ts.getStart();
					rangeEnd = ts.getEnd();
					this.alignment = 2;
					this.currentTableView = ts.getTable();
					this.cellBorders = ts.getCells();
				} else {
					rangeStart = 0;
					rangeEnd = 0;
				}

				// Empty ranges write nothing; field, revision and comment data are collected just
				// before each range is written.
				if (this.rangeStart != this.rangeEnd) {
					this.collectFieldRanges(this.rangeStart, this.rangeEnd);
					this.collectRevisions(this.rangeStart, this.rangeEnd);
					this.updateLevel(this.rangeStart);

					boolean isFirstSel = i == 0;

					boolean isLastSel = i == size - 1;

					this.collectComments(isFirstSel, isLastSel);
					this.writeRangeElements(root);
					this.aborted = false;
				}
			}

			// Notes and comments come after all selections, so that footnoteCount, endnoteCount
			// and commentElements hold everything gathered while the body was written. They are
			// written only while exportMode is still 0, because writing them changes the mode to 3
			// or 4.
			if (this.exportMode == 0) {

				// 输出页脚脚注
				if (footnoteCount > 0) {
					writeFootnotes(root);
					this.aborted = false;
				}

				// 输出尾注
				if (endnoteCount > 0) {
					writeEndnotes(root);
					this.aborted = false;
				}

				// 输出批注
				if (commentElements != null && commentElements.size() > 0) {
					// fixedLayout is true only while comments are being written.
					this.fixedLayout = true;
					writeComments(root);
					this.fixedLayout = false;
					this.aborted = false;
				}
			}

			root.addComment("EndFragment");

			// The doctype is left out when running for EIO conversion.
			if (!MainControl.forEIOConvert) {
				namespaces.addDocType(doc2);
			}

			HTMLWriter output = new HTMLWriter(this.output, this.outputFormat);

			output.write(doc2);

			output.dispose();
			doc2.clearContent();
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
			return false;
		} finally {
			// State is always cleared, even after a failure, so a reused exporter does not carry
			// document references or counters into the next export.
			this.clearState();
		}

		return true;
	}

}
