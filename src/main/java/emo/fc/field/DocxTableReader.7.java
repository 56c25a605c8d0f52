package emo.fc.field;

import emo.book.element.text.Paragraph;
import emo.book.model.CellAttribute;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.oox.notes.PropertyGroups;
import emo.drawing.shape.ShapeObject;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.table.model.FTModel;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {
    private StyleAttrCache cellRef;
    private WorkBook workBook;
    private SheetView currentSheet;
    private int depth;
    private int colCount = 251;
    private DoorsRecord attrStore;
    private emo.fc.d.charfmt.TextStyle colorMap;
    private Vector<CellRange> cellList;
    private IntArrayList currentCols;
    private boolean suppressed;
    private emo.fc.html.ParaState curState;
    private TextSegment curElement;
    private int fieldDepth;

    private void parseSectionType(Element e) {
        String type = e.attributeValue("type");
        int sectionType = emo.doc.attr.constant.ExportConstants.BREAK_CONTINUOUS;
        if("page".equalsIgnoreCase(type)) {
            sectionType = emo.doc.attr.constant.ExportConstants.BREAK_PAGE;
        } else if("column".equalsIgnoreCase(type)) {
            sectionType = emo.doc.attr.constant.ExportConstants.BREAK_COLUMN;
        }

        openElement(sectionType);
    }

    /**
     * Skips elements with no char value. The value is read as hex, so "F0B7" gives 0xF0B7. The
     * cast to char keeps only the low 16 bits.
     */
    private void parseSymbolChar(Element e) {
        String charStr = e.attributeValue("char");
        if(!emo.fc.html.StyleParser.hasText(charStr)) return;
        String fontName = e.attributeValue("font");
        
        if(emo.fc.html.StyleParser.hasText(fontName)) {
            // The font is recorded in the collected list only when collection is on, and without
            // duplicates.
            attrManager.setReplaceFontName(
                cursor, fontName);
            if(builder.fontNamesCollected && !builder.fontNames.contains(fontName)) {
                builder.fontNames.addElement(fontName);
            }
        }

        char ch = (char) emo.fc.ooxml.ColorUtil.parseHexValue("0x".concat(charStr), 32);
        importText(String.valueOf(ch));
    }

    /**
     * Looks at every open field except the innermost one. With fewer than two open fields there is
     * nothing outside, so the result is false.
     */
    private boolean hasOpenFieldBefore() {
        int bound = fieldDepth;
        if(bound <= 1) return false;

        for(int i = 0, last = bound - 1; i < last; i++) {
            emo.fc.html.ParaState state = fieldResults.elementAt(i);
            if(state.kind == 19 &&
                (state.code == 131 || state.code == 60)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Links the current element as the last child of the element before it. This happens only when
     * that element's run is still open (endOffset -1) and the current state starts after it.
     * Errors are logged, not rethrown.
     */
    private void linkPendingParagraph() {
        try {
            if(elementList.size() > 1) {
                TextSegment prev = elementList.elementAt(elementList.size() - 2);
                emo.fc.html.ParaState runState = elemRunMap.get(prev);
                if(prev != null && runState != null &&
                   curState.offset > runState.offset && runState.endOffset == -1L) {
                    if(prev.getFirstChild(document) != null) {
                        // Walks to the last existing child so the new element is appended, not
                        // inserted at the front.
                        TextSegment child;
                        for(child = prev.getFirstChild(document);
                            child.getNext(document) != null;
                            child = child.getNext(document))
                            ;

                        child.setNext(curElement);
                        curElement.setPrev(child);
                    } else {
                        prev.setFirstChild(curElement);
                        curElement.setParent(prev);
                    }
                }
            }
        } catch(Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Builds one table, and recurses for nested tables through importRow and parseElement. All
     * per-table state is pushed onto parallel stacks on entry and popped near the end, so an inner
     * table cannot disturb the outer table it sits in. Any exception is logged, and the pushed
     * state is then left unbalanced.
     */
    private void parseTable(Element tblNode) {
        try {
            // The start offset is taken before any child is parsed. insertElement later reads the
            // offset again, so the inserted element spans everything the children produced.
            long tableStart =   (fromEnd ? altBaseOffset : cursorBase);
            depth++;
            // The workbook is created only once per reader and then reused by every table, nested
            // or not.
            if((workBook == null) && (workBook = (WorkBook)docModel.getWorkBook()) == null) {
                docModel.setWorkBook(workBook = new WorkBook(docModel));
            }
            // Save order: sheet, column counter, ranges, column list, flags, frame. The restore
            // steps below must undo exactly these pushes. The sheet and column counter are
            // restored only for a nested table.
            savedSheets.add(currentSheet);
            attrC.add(colCount);
            cellGroups.addElement(cellList);
            attrList.addElement(currentCols);
            flagList.addElement(suppressed);
            suppressed = false;
            itemList.addElement(currentFrame);
            currentFrame = null;
            boolStack.addElement(firstRowFlag);
            firstRowFlag = false;
            boolList.addElement(false);
            firstColLook = false;
            // Only the outermost table turns the header flag on, and only it turns the flag off
            // again.
            if(depth == 1) {
                inHeader = true;
            }
            cellList = new Vector<>();
            currentCols = new IntArrayList();
            currentSheet = (SheetView)workBook.addFTSheet();
            attrStore = currentSheet.getRecord();
            // Each new sheet restarts the counter at 251, the same initial value as the field.
            colCount = 251;
            currentSheet.setBatchMode(false);
            attrStore.setBatchMode(false);
            if(cellRef == null) {
                cellRef = (StyleAttrCache)workBook.getLibSet();
            }
            attrA.add(0);
            // attrB starts at 1 for this table. Its top value becomes the end column popped after
            // the rows are read.
            attrB.add(1);
            SimpleAttributeSet tableAttrs = new SimpleAttributeSet(emo.doc.attr.constant.DefaultAttrs.DEFAULT);
            Vector<Vector<Long>> cols = new Vector<>();
            FTModel strippedModel = null;
            int rowIdx = 0;
            List children = tblNode.elements();
            if(children != null) {
                int total = children.size();

                for(int i = 0; i < total; ++i) {
                    Element child = (Element)children.get(i);
                    if(child != null) {
                        String name = child.getName();
                        if("tblPr".equalsIgnoreCase(name)) {
                            strippedModel = parseTableProperties(child, tableAttrs);
                        } else if("tblGrid".equalsIgnoreCase(name)) {
                            parseTableGrid(child);
                        } else if("tr".equalsIgnoreCase(name)) {
                            // rowIdx counts only tr children, so property, grid and other elements
                            // do not shift row numbers.
                            importRow(child, rowIdx, cols);
                            ++rowIdx;
                        } else {
                            parseElement(child);
                        }
                    }
                }
            }

            int colEnd =   attrB.pop();
            currentSheet.addTableRange(rowIdx, colEnd, (CellAttribute)null, 1024);
            int sheetId = currentSheet.getSheetIndex();
            if(strippedModel == null) {
                strippedModel = new FTModel();
            }

            boolean needRaoPai = attrManager.isNeedRaoPai(tableAttrs);
            if(needRaoPai) {
                strippedModel.setPositionID(textBuffer.positionId(tableStart, true));
            }

            strippedModel.setStartOffset(tableStart);
            strippedModel.setSheetID(sheetId);
            strippedModel.setStartRow(0);
            // With no rows the end row becomes -1.
            strippedModel.setEndRow(rowIdx - 1);
            strippedModel.setStartCol(0);
            strippedModel.setEndCol(colEnd);
            int docId = docAttributes.addModel(89, strippedModel);
            Paragraph paragraphForDocId = emo.wp.model.WpTextUtils.newParagraph(document, null, emo.fc.html.PresetTables.lineSeparator);
            short[] combinedOther = AttributeTextBuilder.setAttr(paragraphForDocId.getOtherAttr(), 16048, docId);
            paragraphForDocId.setOtherAttr(combinedOther);
            currentSheet.setRanges(cellList);
            // Restores the enclosing table's ranges, columns and flags in the order they were
            // pushed.
            cellList = cellGroups.remove(cellGroups.size() - 1);
            currentCols = attrList.remove(attrList.size() - 1);
            suppressed = flagList.remove(flagList.size() - 1).booleanValue();
            currentFrame = itemList.remove(itemList.size() - 1);
            firstRowFlag = boolStack.remove(boolStack.size() - 1).booleanValue();
            firstColLook = boolList.remove(boolList.size() - 1).booleanValue();
            SimpleAttributeSet cellPara = new SimpleAttributeSet(combinedOther);
            if(depth == 1) {
                // The colour map is attached only for an outermost table that has no position ID.
                // It is cleared in either case, so it never carries over to the next table.
                if(!needRaoPai && colorMap != null) {
                    attrManager.attachAttributes(cellPara,
                        emo.fc.para.CellUtil.toRunAttrs(colorMap));
                }
                colorMap = null;
                inHeader = false;
            }
            --depth;
            if(!attrA.isEmpty()) {
                attrA.dropLast();
            }
            if(!attrB.isEmpty()) {
                attrB.dropLast();
            }
            currentSheet.setBatchMode(true);
            attrStore.setBatchMode(true);
            Paragraph[] paragraphs = new Paragraph[]{
                    emo.wp.model.WpTextUtils.insertElement(document, tableAttrs,
                            tableStart, (fromEnd ? altBaseOffset : cursorBase),
                            cellPara.getOtherAttr()),
                    paragraphForDocId
            };
            strippedModel.setElement(paragraphs[0]);
            // A top-level table's paragraphs go to sink when reading from the end and to
            // docAttributes otherwise, and each target has its own counter. A nested table's
            // paragraphs go into the parent sheet's record at the parent's saved column counter,
            // which is then incremented.
            if(depth == 0) {
                if(fromEnd) {
                    sink.setRowAt(pendingEnd, paragraphs);
                    ++pendingEnd;
                } else {
                    docAttributes.setRowAt(bucketCount, paragraphs);
                    ++bucketCount;
                }

                // The saved-sheet stacks should be empty once back at depth 0. Clearing them drops
                // anything left behind by a failed nested table.
                savedSheets.clear();
                attrC.clear();
            } else if(depth > 0) {
                currentSheet = savedSheets.remove(savedSheets.size() - 1);
                attrStore = currentSheet.getRecord();
                colCount = attrC.take(attrC.size() - 1);
                attrStore.setRowAt(colCount++, paragraphs);
            }

            emo.interfacekit.table.TableUtils.registerTable(document, strippedModel);
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }

    }

    private TextSegment peekParagraph() {
        int n = elementList.size();
        return n > 0 ? elementList.elementAt(n - 1) : null;
    }

    private void parsePageBorders(Element e) {
        List l = e.elements();
        if(l == null) return;
        int total = l.size();
        for(int i = 0; i < total; i++) {
            Element border = (Element)l.get(i);
            if(border == null) continue;
            String name = border.getName();
            int borderType = 0;
            if("top".equalsIgnoreCase(name)) {
                borderType = 0;
            } else if("left".equalsIgnoreCase(name)) {
                borderType = 1;
            } else if("bottom".equalsIgnoreCase(name)) {
                borderType = 2;
            } else if("right".equalsIgnoreCase(name)) {
                borderType = 3;
            } else continue;
            applyIndent(border, borderType);
        }
    }

    private void popParagraph() {
        int n = elementList.size();
        if(n > 0) {
            elementList.removeElementAt(n - 1);
        }
    }

    private void parseTableGrid(Element tblGrid) {
        try {
            List l = tblGrid.elements();
            if(l == null) return;
            int total = l.size();
            // i counts every child, skipped ones included, so the column index follows element
            // position.
            for(int i = 0; i < total; i++) {
                Element gridCol = (Element)l.get(i);
                if(gridCol == null) continue;
                if(!"gridCol".equalsIgnoreCase(gridCol.getName())) continue;
                // Column width is clamped to 0..31680 before scaling.
                String w = gridCol.attributeValue("w");
                if(!emo.fc.html.StyleParser.hasText(w)) continue;
                int width = NumberParser2.parseInt(w, 0);
                if(width > 31680) {
                    width = 31680;
                } else if(width < 0) {
                    width = 0;
                }
                // The clamped width is scaled by 50, so 31680 becomes 1584000 and a negative width
                // becomes 0.
                currentSheet.setRowSize(i, 16263, width * 50);
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Makes the innermost open field current, or null when no field is open.
     */
    private void popNode() {
        curState = fieldDepth > 0 ? fieldResults.elementAt(fieldDepth - 1) : null;
    }

    /**
     * ok is passed into every matchIndent call, so one side can clear the result for all four.
     */
    private boolean parseBorderFlags(Element e) {
        boolean ok = true;
        List l = e.elements();
        if(l != null) {
            int total = l.size();
            for(int i = 0; i < total; i++) {
                Element border = (Element)l.get(i);
                if(border == null) continue;
                String name = border.getName();
                int ht = 0;
                if("top".equalsIgnoreCase(name)) {
                    ht = 0;
                } else if("left".equalsIgnoreCase(name)) {
                    ht = 1;
                } else if("bottom".equalsIgnoreCase(name)) {
                    ht = 2;
                } else if("right".equalsIgnoreCase(name)) {
                    ht = 3;
                } else continue;
                ok = matchIndent(border, ht, ok);
            }
        }

        return ok;
    }

    /**
     * Acts only when the innermost open field has code 86. It appends a leader switch such as ` \l
     * "3"`, taken from the tab stop with the largest position. A leader of 0, or no open field,
     * appends nothing.
     */
    private void applyTabLeader() {
        try {
            if(fieldDepth > 0) {
                curState = fieldResults.elementAt(fieldDepth - 1);
                if(curState.code != 86) {
                    return;
                }
                String entry = "\\l \"";
                short[] tabset = attrManager.getTabset(formatState.paragraphStyle);
                int leader = 1;
                if(tabset != null) {
                    int count = AttributeTextBuilder.tabCount(tabset);
                    float pos = -1.0F;

                    // The leader of the rightmost tab stop is used.
                    for(int i = 0; i < count; i++) {
                        float ts = AttributeTextBuilder.tabPosition(tabset, i);
                        if(ts > pos) {
                            leader = AttributeTextBuilder.tabLeader(tabset, i);
                            pos = ts;
                        }
                    }
                }

                if(leader == 0) return;
                // A separating space is added only when the field text does not already end with
                // one.
                if(!curState.text.endsWith(" ")) {
                    entry = " " + entry;
                }

                entry += String.valueOf(leader);
                entry += "\"";
                markAsField(cursor, 0);
                appendText(cursor, entry);
                return;
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Names match case-insensitively. Elements with an empty name or value are ignored.
     */
    private void parseDocProperties(Element coreNode) {
        List l = coreNode.elements();
        if(l == null) return;
        for(int i = 0, total = l.size(); i < total; i++) {
            Element e = (Element)l.get(i);
            if(e == null) continue;
            String name = e.getName();
            String nodeValue = e.getText();
            if(!emo.fc.html.StyleParser.hasText(name) || !emo.fc.html.StyleParser.hasText(nodeValue)) continue;
            if("title".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setTitle(docModel, nodeValue);
            } else if("subject".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setSubject(docModel, nodeValue);
            } else if("author".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setAuthor(docModel, nodeValue);
            } else if("keywords".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setKeywords(docModel, nodeValue);
            } else if("description".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setDescription(docModel, nodeValue);
            } else if("LastAuthor".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setLastAuthor(docModel, nodeValue);
            } else if("revision".equalsIgnoreCase(name)) {
                // A revision that is zero, negative or unparsable leaves the property unchanged.
                int val = NumberParser2.parseInt(nodeValue, 0);
                if(val > 0) {
                    emo.doors.settings.PropertyWriter.setRevision(docModel, val);
                }
            } else if("TotalTime".equalsIgnoreCase(name)) {
                long val = NumberParser2.parseInt(nodeValue, 0);
                if(val > 0L) {
                    // The parsed total time is multiplied by 60 before it is stored, so 5 becomes
                    // 300.
                    emo.doors.settings.PropertyWriter.setTotalTime(docModel, val * 60L);
                }
            } else if("lastPrinted".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    // Every timestamp here gets the same offset of 28800000 ms, which is eight
                    // hours. Values of zero or less are ignored.
                    docModel.setProperty(600001, 1, 7, Long.valueOf(val + 28800000L));
                }
            } else if("created".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    emo.doors.settings.PropertyWriter.setCreated(docModel, val + 28800000L);
                }
            } else if("LastSaved".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    emo.doors.settings.PropertyWriter.setLastSaved(docModel, val + 28800000L);
                }
            } else if("category".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setCategory(docModel, nodeValue);
            } else if("Manager".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setManager(docModel, nodeValue);
            } else if("Company".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setCompany(docModel, nodeValue);
            }
        }
    }

    /**
     * The element text is Base64 decoded and read as UTF-16LE. The pending element is cleared
     * afterwards so the data is applied only once. If curState is null the dereference throws and
     * the exception is caught.
     */
    private void applyAddinData() {
        try {
            FieldHandler handler = (FieldHandler)document.getHandler(4);
            curElement = peekParagraph();
            if(curState.element == null || handler == null || curElement == null) return;
            String val = curState.element.getText();
            if(!emo.fc.html.StyleParser.hasText(val)) return;
            byte[] bytes = emo.fc.para.FileUtil2.base64Decode(val);
            if(bytes == null) return;
            handler.setAddinData(curElement, new String(bytes, "utf-16le"));
            curState.element = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCustomProperties(Element coreNode) {
        List l = coreNode.elements();
        if(l == null) return;
        for(int i = 0, total = l.size(); i < total; i++) {
            Element e = (Element)l.get(i);
            if(e == null) continue;
            String name = e.getName();
            if(!emo.fc.html.StyleParser.hasText(name)) continue;
            String val = e.getText();
            int type = emo.fc.html.StyleParser.classifyFamily(e.attributeValue("dt"));
            // An unparsable or non-positive date falls back to type 0 and keeps its raw text.
            if(type == 1) { // date
                long num = emo.fc.html.StyleParser.parseLongValue(val);
                if(num > 0L) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // shifted by eight hours
                    val = sdf.format(new Date(num + 28800000L));
                } else {
                    type = 0;
                }
            } else if(type == 2) { // number  
                try {
                    // The parsed value is discarded. The parse only checks that the text is
                    // numeric, and a failure falls back to type 0.
                    Float.parseFloat(val);
                } catch(NumberFormatException ex) {
                    type = 0;
                }
            } else if(type == 3) {
                // Boolean values are replaced by the matching entry of YES_OR_NO.
                if(emo.fc.export.ColorUtil.isTrueValue(val)) {
                    val = PropertiesConstantsObj.YES_OR_NO[0];
                } else {
                    val = PropertiesConstantsObj.YES_OR_NO[1];
                }
            }

            emo.doors.settings.PropertyWriter.setCustomProperty(docModel, name, (Object)null, PropertiesConstantsObj.TYPE_ARRAY[type], val);
            String linkLocation = e.attributeValue("link");
            if(emo.fc.html.StyleParser.hasText(linkLocation)) {
                // A link location is stored as a separate property named after the entry with
                // ".link" appended.
                String linkName = name + ".link";
                ((app.doors.Document2)docModel).setProperty(linkName, (Object)linkLocation);
            }
        }
    }

    private Vector<Vector<CellRange>> cellGroups = new Vector<>();
    private Vector<IntArrayList> attrList = new Vector<>();
    private Vector<Boolean> flagList = new Vector<>();
    private Hashtable<String, Long> commentEnds = new Hashtable<>();
    private Vector<PropertyGroups> itemList = new Vector<>();
    private boolean firstRowFlag = false;
    private Vector<Boolean> boolStack = new Vector<>();
    private boolean firstColLook = false;
    private Vector<Boolean> boolList = new Vector<>();
    private Vector<SheetView> savedSheets = new Vector<>();
    private IntArrayList attrA = new IntArrayList();
    private IntArrayList attrB = new IntArrayList();
    private IntArrayList attrC = new IntArrayList();
    private PropertyGroups currentFrame;
    private boolean fromEnd;
    protected long baseOffset2;
    private boolean inHeader;
    protected long altBaseOffset;

    public Vector<ShapeObject> frames = new Vector<>();

    protected AttributeStyleManager attrManager;
    protected AttributeTable docContext;
    protected StyleParser2 builder;
    
    protected DoorsDocument docModel;
    protected DoorsRecord sink;
    
    public DoorsRecord docAttributes;
    public WPDocument document;
    protected emo.fc.loader.ShapeSnapshot formatState = new emo.fc.loader.ShapeSnapshot();
    protected SimpleAttributeSet cursor = new SimpleAttributeSet(emo.doc.attr.constant.DefaultAttrs.DEFAULT);
    protected int pendingEnd = 111;
    protected long cursorBase = 5764607523034234880L;

    private Vector<TextSegment> elementList = new Vector<>();
    private Vector<emo.fc.html.ParaState> fieldResults = new Vector<>();
    private Hashtable<TextSegment, emo.fc.html.ParaState> elemRunMap = new Hashtable<>();
    protected emo.fc.para.TextBuffer textBuffer = new emo.fc.para.TextBuffer();
    protected int bucketCount = 251;
}
