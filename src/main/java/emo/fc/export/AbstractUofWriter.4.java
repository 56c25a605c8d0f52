package emo.fc.export;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.api.sheet.LibSet;
import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.api.text.model.TextDocument;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.ThemeInfo;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.attr.numbering.NumberingLevel;
import emo.simpletext.attr.phonetic.PhoneticGuide;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.ThemeHelper;
import java.util.ArrayList;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractUofWriter
{
    protected int mode;    
    protected Document document;
    protected Element bodyElement;   

    private boolean inComment = false;
    private boolean inCommentArea = false;
    private int indentLevel = 0;
    protected boolean hasRevisionMark = false;
    private AttributeSet2 paraAttributes;
    // 待输出结束标记的书签 id 及其对应的引用名
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkRefList;
    private LibSet attrFactory;
    private int runCount;
    protected TextDocument context;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord document2;
	
	// 开始写表格
	private void writeTable(Element writeElement, Object[] paragraphIns, EXMLWriter xmlWriter) 
    {		
		try {
			// 从段落属性中获取表格索引
			int tableIndex = PackedTable.lookup(((Paragraph) paragraphIns[0]).getOtherAttr(), 16048);
			// The index is checked against getCount(89) with a strict greater-than, so an index
			// equal to the count still reaches getObject; a negative index means the paragraph
			// carries no table reference.
			if (tableIndex < 0 || tableIndex > this.document2.getCount(89)) {
    			return;
    		}			
    		Object tblObj = document2.getObject(89, tableIndex);  	
    		if (!(tblObj instanceof TableModel)) {
    			return;
    		}	
    		TableModel table = (TableModel)tblObj;
    		if ((docContext == null) || (docContext.getBook() == null)) {
	    		return;
	    	}
    		int sheetId = table.getSheetID();      	
	    	SheetView sheet = docContext.getBook().getSheet(sheetId);
	    	if (sheet == null) {
	    		return;
	    	}
	    	DoorsRecord tableRecord = sheet.getTableRecord();
    		if (tableRecord == null) {
    			return;
    		}    		
    		// 单元格属性库
    		if (this.attrFactory == null) {
    			this.attrFactory = docContext.getBook().getLibSet();
    		}
    		// 获取合并单元格信息 Vector		
    		Vector tableSpanList =
    			sheet.getMergedRanges() != null ? (Vector)sheet.getMergedRanges().clone() : null;
			
    		// 行数/列数
    		int rowCount = table.getRowCount();
			int columnCount = table.getColCount();
			// The last column is not exported: every loop below, the column widths and the row
			// cell limit use the reduced count.
			columnCount--;
			// 列宽
			float[] columnWidths = new float[columnCount];
			for (int i = 0; i < columnCount; i++) {
				// A width of Integer.MAX_VALUE means no width is set and falls back to 25000;
				// widths are divided by 1000, so 25000 becomes 25.0 in the output.
				int colWidth = sheet.getColumnAttr(i, 16263);
				if (Integer.MAX_VALUE == colWidth) {
					colWidth = 25000; // 默认缺省值
				}
				columnWidths[i] = colWidth / 1000f;
			}			
    		
    		// uof:t 文字表
    		Element tableElement = XmlElementUtil.addChildElementWithAttr(writeElement, "文字表",
        			"t0128", "类型");    		
    		// 写开始标签
    		if (xmlWriter != null) {    	
    			xmlWriter.writeBeginElement(tableElement);
    		}			
    		AttributeSet2 attrSet = ((Paragraph) paragraphIns[0]).getAttributes();
    		int tableOption = CellUtil.getTableOption(attrSet, tableRecord,
    				styleManager.getDirection(attrSet) == 1, context, (AttributeStyleManager) this.styleManager);
    		int[] tableMargins = CellUtil.getTableMargins(tableRecord);
    		TextStyle tableStyle = this.attrFactory.cellAt(sheet.getTableAttrIndex());
    		
    		Element pro = this.appendCellProperties(tableElement, tableRecord, sheet,
    				tableOption, tableMargins, attrSet, table, columnWidths);
    		// 写属性
    		if (xmlWriter != null) {
    			xmlWriter.write(pro);
    			pro.detach();
    		}
    		Integer tblProtectVal = (Integer)tableRecord.getObject(203, 0);
    		boolean isProtected = false;
    		if (tblProtectVal != null && tblProtectVal.intValue() != 0) {
    			isProtected = true;
    		}
    		boolean canFormat = false;
    		// Formatting is allowed only when slot 12 holds exactly Integer 1; a null value or any
    		// other value leaves it off.
    		if (Integer.valueOf(1).equals(tableRecord.getObject(203, 12))) {
    			canFormat = true;
    		}    		

    		// 开始复制表格内容
    		for (int i = 0; i < rowCount; i++) {
    			Element rowElement = appendTableRow(tableElement, i, sheet);
    			int spanColCount = CellUtil.getRowCellLimit(i, columnCount, sheet); //单元格合并
    			int spanPoint = -1; // 第一个写出的单元格位置, -1 表示尚未写出
    			int spanColumnCount = 0; // 第一个单元格之前被合并的列数
    			// j is advanced inside the body, not in the header: by one for a plain cell, by
    			// the span width for a merged range, or straight to columnCount once the rest of
    			// the row has been written as one column span.
    			for (int j = 0; j < columnCount;) {
    				CellAttribute cell = sheet.getCell(i, j);
    				// 单元格存在
    				if (cell != null && TableUtils.getCellValue(sheet, i, j) instanceof ComposeElement && j < spanColCount) {
    					TextStyle cellAttr = this.attrFactory.cellAt(cell.getAttrIndex());
    					// Before the first written cell, empty leading columns are emitted as one
    					// column span, less any columns that belong to a merge. For example, j = 3
    					// with one merged leading column gives a span of 2.
    					if (spanPoint == -1) {
	    					if ((j - spanColumnCount) > 0) {
	    						writeColSpan(rowElement, j - spanColumnCount );
	    					} 
	    					spanPoint = j;
    					}
    					if (cellAttr == null) {
    						cellAttr = new TextStyle();
    					}
    					// Merged-range lookup only runs for cells whose style marks them as merged
    					// (hasIndent and indent); other cells are written on their own.
    					if (tableSpanList != null && cellAttr.hasIndent && cellAttr.indent) {
        					boolean isContinued = false;
    						for (int k = 0, count = tableSpanList.size(); k < count; k++) {
    							CellRange cr = (CellRange)tableSpanList.get(k);
    							if (cr == null) {
    								continue;
    							}
    							int spanStartCol = cr.getStartColumn();
    							int spanStartRow = cr.getStartRow();
    							// A range is matched by its start column only. The first row of
    							// the range writes the cell; middle rows just skip its columns;
    							// the last row skips them and drops the range from the list so
    							// later rows cannot match it again.
    							if (j == spanStartCol) {
        							if (i == spanStartRow) {
        								int endRow = cr.getEndRow();
    									// The border-four settings are taken from the cell in the
    									// range's last row, so the merged cell shows the bottom
    									// edge of the whole range. The style is cloned first so
    									// the shared library entry is left unchanged.
    									cell = sheet.getCell(endRow, j);
        								if (cell != null) {
        									TextStyle attr = this
        									.attrFactory.cellAt(cell.getAttrIndex());
										 	if (attr != null) {
								                cellAttr = (TextStyle)cellAttr.clone();  
								                cellAttr.hasFlagFour = attr.hasFlagFour;	
							                    cellAttr.flagFourColor = attr.flagFourColor;
							                    cellAttr.flagFourIndex = attr.flagFourIndex;
							                    cellAttr.flagFourRatio = attr.flagFourRatio;
	        								}
        								}
    	 								cellAttr = CellUtil.mergeCellAttr(cellAttr, this.attrFactory, sheet, i, cr.getEndColumn());
        								writeTableCell(rowElement, tableRecord, 
    		        							sheet, i, j, rowCount, spanColCount, cellAttr, cr, 
    		        							canFormat, 
    		        							isProtected, 
    		        							tableMargins,
    		        							tableStyle);
        		    					j += cr.getColumnCount();
        		    					if (i == cr.getEndRow()) {
        		    						// Removing while iterating is safe here only because
        		    						// the loop breaks at once; the list is a clone, so the
        		    						// sheet's own merge list is never changed.
        		    						tableSpanList.remove(k);
        		    					}
        		    					isContinued = true;
        		    					
        		    					break;
        							} else if (i > spanStartRow && i < cr.getEndRow()) {
        								j += cr.getColumnCount();
        								isContinued = true;
        								break;
        							} else if (i == cr.getEndRow()) {
        								j += cr.getColumnCount();   
        								tableSpanList.remove(k);
        								isContinued = true;
        								break;
        							}		    							
    							}
    						}
    						// A cell flagged as merged but matching no open range is written as a
    						// normal single cell, with the merge flags cleared on a copy.
    						if (!isContinued) {
    							TextStyle newAttr = (TextStyle)cellAttr.clone();
    							newAttr.indent = false;
    							newAttr.hasIndent = false;
    							writeTableCell(rowElement, tableRecord, 
    	        							sheet, i, j, rowCount, spanColCount, newAttr, null, 
    	        							canFormat, 
    	        							isProtected, 
    	        							tableMargins,
    	        							tableStyle);
    							j++;
    						} 
    					} else {
			     			writeTableCell(rowElement, tableRecord, 
			        					sheet, i, j, rowCount, spanColCount, cellAttr, null, 
			        					canFormat,
			        					isProtected, 
			        					tableMargins,
			        					tableStyle);
	     					j++;
    					}		    					
    				} else {
    					if (spanPoint == -1) {
    						j++;
    	 	    				// Before the first written cell, skipped cells that are flagged as
    	 	    				// merged are counted so the leading column span leaves them out.
    	 	    				if (cell != null && this.attrFactory.cellAt(cell.getAttrIndex()) != null && 
    	 	    						this.attrFactory.cellAt(cell.getAttrIndex()).indent) {
    	 	    					spanColumnCount++;
    	 	    				} 
    					} else {
    						// After the first written cell, a missing cell or reaching the row's
    						// cell limit ends the row: the remaining columns become one span and
    						// the loop stops.
    						if (cell == null || j >= spanColCount) {
    							writeColSpan(rowElement, columnCount - j);
    							j = columnCount;
    						} else {
    							j++;
    						}
    						
    					}
	    				
    				}    				    				    				
    			}    			
    			// A row with fewer than two child nodes gets a one-column span so it is never
    			// written empty.
    			if (rowElement.nodeCount() < 2) {
    				writeColSpan(rowElement, 1);    				
        		}
    			// 写属性
        		if (xmlWriter != null) {
        			xmlWriter.write(rowElement);
        			rowElement.detach();
        		}
    		}
    		// 写单元格
    		if (xmlWriter != null) {
    			xmlWriter.writeEndElement(tableElement);
    			xmlWriter.flush();
    			tableElement.detach();
    		}  
    		
		} catch (Exception e) {	
			ShapeUtil.logException(e);
		}
    }	
	
	private void writeBorder(Element writeElement, short[] borders, boolean isShadow, float din) {
		if (borders == null || borders.length == 0) {
			XmlElementUtil.addAttribute(writeElement, "u", "线型", "none");
			return;
		}
		
    	int border = this.styleManager.getBorderLineType(borders);
    	com.android.a.a.g borderColor = this.styleManager.getBorderColor(borders);
    	float width = this.styleManager.getBorderWidth(borders);	    	
    	writeUnderline(writeElement, border);    	
    	if (width >= 0) {
    		XmlElementUtil.addAttribute(writeElement, "u", "宽度", Float.toString(width));
    	}
    	if (din >= 0) { // din
    		XmlElementUtil.addAttribute(writeElement, "u", "边距", Float.toString(din));
    	}  

    	XmlElementUtil.addAttribute(writeElement, "u", "颜色", borderColor != null ? 
    								ColorUtil.toColorString(borderColor) : "auto");
    	if (isShadow) {
    		XmlElementUtil.addAttribute(writeElement, "u", "阴影", "true");
    	}
	}
	
// 获取超链接信息
	private boolean hasActionInfo(AttributeSet2 attrSet, int[] attrArray) {
		boolean hasAction = false;
		if (this.styleManager.getClickActionInfo(attrSet) != null) {
			hasAction = true;
		} else if (this.styleManager.getMoveActionInfo(attrSet) != null) {
			hasAction = true;
		} else if (this.styleManager.getHyperLink(attrSet) != null) {
			hasAction = true;
		}		
		if (hasAction) {
			attrArray[0] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32727);
			attrArray[1] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32726);
			attrArray[2] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32728);						
		}
		return hasAction;
	}
	
	// 写修订片断
	private boolean writeRevisions(Element writeElement, int[] revisions, AttributeSet2 sourceAttrs) {		
		// 从后往前
		boolean revisionFound = false;
		// Revisions are stored four ints each, with the author first, and are walked from last to
		// first. Only type 12 produces output, and the first type-12 entry found ends the loop.
		for (int rc = this.styleManager.getRevisionCount(revisions) - 1; rc >= 0; rc--) {
			byte type = (byte)this.styleManager.getRevisionType(revisions, rc);
			// The stored author index is zero-based; the output uses one-based numbering.
			int author = revisions[rc * 4] + 1;
			String time = CellUtil.formatTime(this.styleManager
					.getRevisionTime(revisions, rc));
			switch (type) {
			case 12:
				int atrrIndex = PackedTable.lookup(sourceAttrs.getOtherAttr(), 16362);
				short[] baseRevAttr = this.docContext.getAttrPool().getAttrs(
						268435470, atrrIndex);
				if (baseRevAttr != null) {
					// 批注内不输出基础修订属性
					if (!(this.inComment || this.inCommentArea)) {
						writeAttrSet(writeElement, new SimpleAttributeSet(baseRevAttr));
					}
				} else {
					writeAttrSet(writeElement, new SimpleAttributeSet());
				}
				writeRevisionStart(writeElement, author, time, type); // Revision
				// 将当前属性和基础修订属性做对比, 如果属性不一致则写属性
				short[] docAttrs = sourceAttrs.getAttributes(this.context);
				if (sourceAttrs instanceof Paragraph) {
					docAttrs = ((Paragraph)sourceAttrs).getAttributesForFC(this.context);
				}
				// Only the attributes that differ from the base revision and the paragraph
				// attributes are written; a null diff means nothing has changed.
				short[] diffAttrs = AttributeUtils.diffAttributes(docAttrs, 
						baseRevAttr,
						paraAttributes.getAttributes(this.context),
						this.context);
				
				if (diffAttrs != null) {
					SimpleAttributeSet attrSet = new SimpleAttributeSet(diffAttrs); 
					writeAttrSet(writeElement, attrSet);
				}
				
				writeBookmarkStart(writeElement, indentLevel);
				revisionFound = true;
				break;
			}
		}
		return revisionFound;
	}
	
	
	// 是否同一个修订记录
  	private boolean sameArray(int[] attrArray1, int[] attrArray2) {
  		// Both arrays must have exactly three entries, as filled in by hasActionInfo; anything
  		// else throws.
  		if (attrArray1 == null || attrArray2 == null || 
  				attrArray1.length != 3 || attrArray2.length != 3) {
  			throw new IllegalArgumentException("参数错误");
  		}
  		boolean isSame = true;
  		for (int i = 0, count = attrArray1.length; i < count; i++) {
  			if (attrArray1[i] != attrArray2[i]) {
  				isSame = false;
  				break;
  			}
  		}
  		return isSame;
  	}
  	
  	// 同一个修订记录
  	private boolean sameRevisionAt(final int[] expectedRev, int[] realRev, int rc) {
  		// Compares expectedRev against the four-int revision record that starts at rc * 4 in
  		// realRev.
  		if (expectedRev[0] == realRev[rc * 4] && 
  			expectedRev[1] == realRev[rc * 4 + 1] && 
  			expectedRev[2] == realRev[rc * 4 + 2] && 
  			expectedRev[3] == realRev[rc * 4 + 3]) {
  			return true;
  		}		
  		return false;
  	}
  	 	
  	// 复制数组
  	private int[] copyArray(int[] oldArray) {
  		// A null array yields an empty array rather than null, so callers can index it without a
  		// null check.
  		if (oldArray == null) {
  			return new int[0];
  		}
  		int count = oldArray.length;
  		int[] newArray = new int[count];
  		System.arraycopy(oldArray, 0, newArray, 0, count);
  		return newArray;
  	}
	
	
	private Vector<String> styleNames = new Vector<String>();
	public ArrayList<EditableObject> composeList;	
	
	protected DoorsDocument docContext;
	protected String langCode;

  	private Element addFieldCodeParagraph(Element parent) {
	  	Element dom = XmlElementUtil.addChildElement(
	  			parent, "域代码", "t0080");
	  	// 标识符
	  	return XmlElementUtil.addChildElementWithAttr(dom, "段落", 
	  			"t0051", "标识符");
  	}
  	
  	private void removeRevisionEntry(Element writeElement, long cellRevisNum) {
		// 输出该 id 对应的书签结束标记
		Vector<Long> bookmarkEnds2 = this.bookmarkEnds2;
		// The index is moved back after each removal so that repeated ids sitting next to each
		// other are all closed. Both vectors are removed from in step to keep the ids matched with
		// their reference names.
		if (bookmarkEnds2 != null && bookmarkEnds2.size() > 0) {
			for (int i = 0; i < this.bookmarkEnds2.size(); ++i) {
				if (cellRevisNum == this.bookmarkEnds2.elementAt(i).longValue()) {
					writeRangeEnd(writeElement, 0, bookmarkRefList.elementAt(i));
					this.bookmarkEnds2.remove(i);
					bookmarkRefList.remove(i);
					i--;
				}
			}
		}
	  	
  	}

  	// 以 EQ 域输出带拼音指南的文字
  	private void writePhoneticGuide(Element writeElement, AttributeSet2 attrs, String baseText) {
  		try {
  			ThemeInfo theme = ThemeHelper.getTheme(this.context);
  			PhoneticGuide pinYin = styleManager.getPinYin(attrs);
  			String guideText = pinYin.getText();
  			int alignment = pinYin.getAlignment();
  			float offset = pinYin.getOffset();
  			com.android.a.a.g guideColor = pinYin.getColor(theme);
  			if (guideColor == null) {
  				AttributeSet2 paraAttrs = paraAttributes;
  				if (paraAttrs != null) {
  					guideColor = styleManager.getFontColor(attrs, paraAttrs);
  				} else {
  					guideColor = styleManager.getFontColor(attrs);
  				}
  			}
  			String fontName = pinYin.getFontName(theme);
  			float fontSize = pinYin.getFontSize(theme);
  			// Builds the EQ field code. For alignment, 0 stays 0 and any other value n becomes n +
  			// 2. The hps value is twice the guide font size, so 10pt gives 20. The raise is base
  			// size + offset - 1, truncated, so 12pt with offset 0 gives 11.
  			StringBuffer fieldCode = new StringBuffer("EQ \\* jc").append(alignment == 0 ? 0 : alignment + 2).append(" \\* \"Font:")
  					.append(fontName).append("\" \\* hps").append((int) (fontSize * 2.0F)).append(" \\o\\ad(\\s\\up ")
  					.append((int) (styleManager.getFontSize(attrs, paraAttributes) + offset - 1.0F)).append("(");
  			writeFieldStart(writeElement, "Eq", false);
  			Element paraElement = addFieldCodeParagraph(writeElement);
  			// 域代码开头
  			Element codeRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			runCount++;
  			int[] revision = styleManager.getRevision(attrs);
  			// Each run tries the revision attributes first; if no type-12 revision is written, the
  			// plain attributes are written instead, so every run carries attributes once.
  			if (revision == null || !writeRevisions(codeRun, revision, attrs)) {
  				writeAttrSet(codeRun, attrs);
  			}
  			writeText(codeRun, fieldCode.toString());
  			// 拼音文字
  			Element guideRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			runCount++;
  			SimpleAttributeSet guideAttrs = new SimpleAttributeSet(attrs, this.context);
  			styleManager.setFontColor(guideAttrs, guideColor);
  			// In mode 2 the guide colour's scheme is reset to -1, so the explicit colour set above
  			// is the one that applies.
  			if (mode == 2) {
  				styleManager.setFontColorScheme(guideAttrs, -1);
  			}
  			if (revision == null || !writeRevisions(guideRun, revision, guideAttrs)) {
  				writeAttrSet(guideRun, guideAttrs);
  			}
  			writeText(guideRun, guideText);
  			// 基准文字及域代码结尾
  			String tailCode = ")," + baseText + ")";
  			Element tailRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			runCount++;
  			if (revision == null || !writeRevisions(tailRun, revision, attrs)) {
  				writeAttrSet(tailRun, attrs);
  			}
  			writeText(tailRun, tailCode);
  			endDomain(writeElement);
  		} catch (Exception e) {
  			ShapeUtil.logException(e);
  		}
  	}

  	// 转换域代码中 \@ 后的日期格式, 去掉结尾的 MERGEFORMAT 开关
  	private String convertDateFieldCode(String fieldCode) {
  		try {
  			String code = fieldCode.trim();
  			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
  				// 14 is the length of the "\* MERGEFORMAT" switch. The suffix test is
  				// case-insensitive; the cut is made by length.
  				code = code.substring(0, code.length() - 14).trim();
  			}
  			StringBuffer buffer = new StringBuffer();
  			int indexOf = code.indexOf("\\@");
  			if (indexOf >= 0) {
  				// When \@ starts the code, a leading space is added first, so the prefix always
  				// has text before the switch.
  				if (indexOf == 0) {
  					buffer.append(" ");
  				}
  				indexOf += 2;
  				StringBuffer prefix = buffer.append(code.substring(0, indexOf) + " ");
  				String format = code.substring(indexOf).trim();
  				if (format.startsWith("\"")) {
  					format = format.substring(1);
  				}
  				// One pair of surrounding quotes is removed from the format before it is handed to
  				// formatDateCode.
  				String unquoted = format.endsWith("\"") ? format.substring(0, format.length() - 1) : format;
  				fieldCode = CellUtil.formatDateCode(prefix.toString(), unquoted.trim());
  			}
  			return fieldCode;
  		} catch (Exception e) {
  			ShapeUtil.logException(e);
  			return fieldCode;
  		}
  	}
  	
  	private void initDocument() {
  		this.document = DocumentHelper.createDocument();
  		this.bodyElement = this.document.addElement("uof:UOF");
  		this.bodyElement.add(UofConstants.uofNamespace);
  		this.bodyElement.add(UofConstants.graphNamespace);
  		this.bodyElement.add(UofConstants.wordprocNamespace);
  		this.bodyElement.add(UofConstants.spreadsheetNamespace);
  		this.bodyElement.add(UofConstants.slideshowNamespace);
  		// 再加一个标准的命名空间
  		Namespace xsi = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
  		bodyElement.add(xsi);
  		bodyElement.addAttribute("xsi:schemaLocation", "http://schemas.uof.org/cn/2003/uof D:\\UOF\\uof_schema\\uof.xsd");
  		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
  				"language", langCode);
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"version", "1.1");
		String mimeType = UofConstants.mimeSubtypes[0];
		// Mode 0 picks mime subtype 1 and mode 2 picks subtype 2; any other mode keeps subtype 0.
		if (this.mode == 0) {
			mimeType = UofConstants.mimeSubtypes[1];
		} else if (this.mode == 2) {
			mimeType = UofConstants.mimeSubtypes[2];
		}
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"mimetype", mimeType);
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"locID", "u0000");
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"attrList", "language version mimetype");
  	}
  	
  	// 结束域
  	private void endDomain(Element parentEle) {
  		XmlElementUtil.addChildElement(parentEle, "域结束", "t0081");
  	}
  	
  	
    /**
     * 写输出制表位结构
     * @param paraElement
     * @param attrs
     */
	private void writeTabStops(Element paraElement, AttributeSet2 attrs) {
		short[] tabstops = styleManager.getTabset(attrs);
		// 段落行尾制表符位置
		int bookmarkType = styleManager.getBNIndex(attrs);
		int autoIndex = styleManager.getBNLevel(attrs);
		float bnTabPos = -1;
		// The numbering tab stop applies only when both a numbering index and a level are set. It
		// is dropped if the paragraph has deleted the same position.
		if (bookmarkType > -1 && autoIndex > -1) {
			NumberingLevel bnStyle = (NumberingLevel)document2.getObject(autoIndex + 53, bookmarkType);
			// 添加行尾制表符
			if (bnStyle != null && !bnStyle.hasNoTab()) {
				bnTabPos = bnStyle.getTabPosition();
				// 如果制表符被删除，该制表符就不会保存
				float[] deleteTabset = styleManager.getDeletedTabset(attrs);
				if (deleteTabset != null) {
					for (float tab : deleteTabset) {
						if (bnTabPos == tab) {
							bnTabPos = -1;
							break;
						}
					}
				}
			}
		}				
		if (tabstops != null && tabstops.length > 0) {
			int tabStopCount = AttributeUtils.countAttrs(tabstops);
			Element tabSet = XmlElementUtil.addChildElement(paraElement, "制表位设置", "t0067");
			for (int i = 0; i < tabStopCount; i++) {
				int alignStyle = AttributeTextBuilder.getTabAlign(tabstops, i);
				String leader = ColorUtil.toLeaderName(AttributeTextBuilder
						.getTabLeader(tabstops, i));
				float pos = AttributeUtils.getFloatAttr(tabstops, i);
				// 行尾制表符
				if (bnTabPos != -1) {
					if (pos == bnTabPos) {
						// 相等的话，就不添加了
						bnTabPos = -1;
					} else if (bnTabPos < pos) {
						Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
						XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
						XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
						XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
						bnTabPos = -1;
					}
				}
				Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
				XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(pos));
				// Alignment values outside the table fall back to the first alignment entry.
				XmlElementUtil.addAttribute(newTab, "t0068", "类型", alignStyle >= 0 && alignStyle < UofConstants.tabAlignments.length ? UofConstants.tabAlignments[alignStyle] : UofConstants.tabAlignments[0]);
				// 前导符可以没有
				if (leader != null) {
					XmlElementUtil.addAttribute(newTab, "t0068", "前导符", leader);
				}
				XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");				
			}
			// 添加行尾制表符
			if (bnTabPos == -1) {
				return;
			}
			Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
			XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
			XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
			XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
		} else {
			// 添加行尾制表符
			if (bnTabPos == -1) {
				return;
			}
			Element tabSet = XmlElementUtil.addChildElement(paraElement, "制表位设置", "t0067");
			Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
			XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
			XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
			XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
		}
	}
	
}
