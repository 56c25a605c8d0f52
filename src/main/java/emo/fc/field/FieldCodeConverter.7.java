package emo.fc.field;

import emo.book.model.CellAttribute;
import emo.api.model.text.Paragraph;
import emo.style.IntArrayList;
import emo.commonkit.parse.NumberParser;
import emo.defs.attr.common.DefaultAttrs;
import emo.defs.attr.common.ExportConstants;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.html.ParaState;
import emo.fc.html.PresetTables;
import emo.fc.common.StringUtil;
import emo.fc.d.charfmt.TextStyle;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.ooxml.ColorUtil;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.para.ConvertUtil;
import emo.fc.para.FileUtil2;
import emo.fc.para.PositionRegistry;
import emo.fc.convert.ShapeUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.table.model.FTModel;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * OOXML 文档内容转换器 - 处理表格、域、脚注尾注、批注和书签
 */
public class FieldCodeConverter {

    protected List          items;
    protected DoorsDocument doorsDocument;
    protected DoorsRecord   subDocument;
    public DoorsRecord      document;

    public WPDocument wpDocument;

    protected AttributeStyleManager styleManager;

    protected StyleParser styleParser;
    protected long        currentPosition;

    protected long subDocOffset;

    protected int                 columnCount;
    protected int                 subElementIndex  = 0x6F;
    protected int                 subElementBase   = 0x6F;
    protected long                mainOffset       = 5764607523034234880L;
    protected int                 mainElementIndex = 0xFB;
    protected ShapeSnapshot       paragraphInfo    = new ShapeSnapshot();
    protected SimpleAttributeSet  currentRun       = new SimpleAttributeSet(DefaultAttrs.EMPTY);

	private Vector<PropertyGroups> tableStyleStack    = new Vector<PropertyGroups>();
	private boolean                firstRowFlag       = false;
	private Vector<Boolean>        firstRowFlagStack  = new Vector<Boolean>();
	private boolean                firstColFlag       = false;
	private Vector<Boolean>        firstColFlagStack  = new Vector<Boolean>();
	private IntArrayList            bufferO            = new IntArrayList();
	private IntArrayList            bufferP            = new IntArrayList();
	private Vector<SheetView>      sheetStack         = new Vector<SheetView>();
	private int                    cellElementIndex   = 0xFB;
	private IntArrayList            cellElementIndexStack = new IntArrayList();
	private Vector<Vector<CellRange>> rowCellsStack   = new Vector<Vector<CellRange>>();
	private Vector<IntArrayList>    rowMapStack        = new Vector<IntArrayList>();
	private Vector<Boolean>        cellPendingStack   = new Vector<Boolean>();

	private WorkBook               workBook;
	private StyleAttrCache         attrPool;
	private int                    tableDepth;
	private SheetView              cellProps;
	private DoorsRecord            sheetRecord;
	private PropertyGroups         tableStyle;
	private Vector<CellRange>      currentRowCells;
	private IntArrayList            currentRowMap;
	private boolean                cellPending;

	private Hashtable<String, Element> footnoteElements = new Hashtable<String, Element>();
	private Hashtable<String, Element> endnoteElements  = new Hashtable<String, Element>();
	private Hashtable<String, Element> commentElements  = new Hashtable<String, Element>();
	private Hashtable<String, Long>    bookmarks        = new Hashtable<String, Long>();

    protected PositionRegistry positionRegistry = new PositionRegistry();

    private Vector<ParaState> fieldStack = new Vector<ParaState>();

    private Vector<TextSegment>      attrList        = new Vector<TextSegment>();
    private Hashtable<TextSegment, ParaState> attrInfoMap     = new Hashtable<TextSegment, ParaState>();
    private int                      fieldDepth;
    private ParaState                fieldInfo;
    private TextSegment              currentAttr;
    private FormatInfo               fieldRange;
    private boolean                  hasPendingBreak;
    private TextStyle                fontInfoHolder;

    private boolean                inSubDocument;

	private boolean               inTopTable;


    
    /**
     * Ruby settings are copied as raw strings into fieldRange. Empty values are ignored, and a
     * later duplicate element overrides an earlier one.
     */
    private void parseRuby(Element el) {
        try {
            List<Element> children = el.elements();
            if (children == null) return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = children.get(i);
                if (child == null) continue;
                String childName = child.getName();

                if ("rubyAlign".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.name = val; }
                } else if ("hps".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.text = val; }
                } else if ("hpsRaise".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.value = val; }
                } else if ("hpsBaseText".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.label = val; }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Any break type other than page or column, including a missing one, becomes a line break.
     */
    private void applyBreakType(Element el) {
        String type = el.attributeValue("type");
        String breakText = ExportConstants.LINE_BREAK;
        if ("page".equalsIgnoreCase(type)) {
            breakText = ExportConstants.PAGE_BREAK;
        } else if ("column".equalsIgnoreCase(type)) {
            breakText = ExportConstants.COLUMN_BREAK;
        }
        appendText(breakText);
    }

    /**
     * Under field type 0x42, a break is allowed only when hasPendingBreak is set. Types 0x3E, 0x45
     * and 0x6B never allow breaks, and every other type does.
     */
    private boolean isBreakAllowed() {
        switch (fieldInfo.fieldType) {
            case 0x42:
                return hasPendingBreak;
            case 0x3E:
                return false;
            case 0x45:
            case 0x6B:
                return false;
            default:
                return true;
        }
    }

    /**
     * Records where the field's result begins before its section is added, so the separator offset
     * is the position before the section.
     */
    private void beginRun() {
        fieldInfo.separatorOffset = currentPosition;
        fieldInfo.markType = 0x14;
        addSection(1);
    }

    private void parseSymbolChar(Element el) {
        String charCode = el.attributeValue("char");
        if (!StringUtil.hasText(charCode))
            return;
        String fontName = el.attributeValue("font");
        if (StringUtil.hasText(fontName)) {
            styleManager.setReplaceFontName(currentRun, fontName);
            // Font names are collected only when the style parser asks for them, and each name is
            // added once.
            if (styleParser.collectFonts
                    && !styleParser.usedFontNames.contains(fontName)) {
                styleParser.usedFontNames.addElement(fontName);
            }
        }
        // The char attribute is read as hexadecimal and truncated to a single char.
        appendText(String.valueOf((char) ColorUtil.parseNumber("0x".concat(charCode), 32)));
    }

    /**
     * Pushes the enclosing table's state, converts the rows, then pops that state back, so nested
     * tables can be parsed. Every push here needs a matching pop further down.
     */
    private void parseTable(Element tblEl) {
        try {

            // The table's start offset is captured before any rows are converted, because
            // converting rows moves the current offsets on.
            long tableStart = inSubDocument ? subDocOffset : mainOffset;

            // A depth of 1 marks a top-level table. The depth goes back down before the paragraphs
            // are placed, so the tableDepth == 0 branch below runs for the outermost table.
            tableDepth++;

            if (this.workBook == null) {
                this.workBook = (WorkBook) this.doorsDocument.getBook();
                if (this.workBook == null) {
                    this.workBook = new WorkBook(this.doorsDocument);
                    this.doorsDocument.setBook(this.workBook);
                }
            }

            // Save the enclosing table's state so that nested tables can be parsed.
            sheetStack.add(this.cellProps);
            cellElementIndexStack.add(this.cellElementIndex);
            rowCellsStack.addElement(this.currentRowCells);
            rowMapStack.addElement(this.currentRowMap);
            cellPendingStack.addElement(this.cellPending);
            this.cellPending = false;
            tableStyleStack.addElement(this.tableStyle);
            this.tableStyle = null;
            firstRowFlagStack.addElement(this.firstRowFlag);
            this.firstRowFlag = false;
            // The parent's firstColFlag is never pushed; a constant false is. After a nested table
            // ends, the outer table's firstColFlag is always false.
            firstColFlagStack.addElement(false);
            this.firstColFlag = false;

            if (tableDepth == 1)
                inTopTable = true;

            this.currentRowCells = new Vector<CellRange>();
            this.currentRowMap = new IntArrayList();
            this.cellProps = (SheetView) this.workBook.addFTSheet();
            this.sheetRecord = this.cellProps.getRecord();
            // Each new sheet starts numbering its elements at the same base as the main document's
            // element index.
            this.cellElementIndex = 0xFB;
            this.cellProps.setAutoUpdate(false);
            this.sheetRecord.setAutoUpdate(false);

            if (this.attrPool == null) {
                this.attrPool = (StyleAttrCache) this.workBook.getLibSet();
            }

            // One entry per open table. bufferP's last entry supplies the column count passed to
            // resize, and it starts at 1 for every table.
            bufferO.add(0);
            bufferP.add(1);

            SimpleAttributeSet tableAttrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
            FTModel tableStyleHolder = null;
            Vector<Vector<Long>> columnWidths = new Vector<Vector<Long>>();
            int rowCount = 0;

            List<Element> children = tblEl.elements();
            if (children != null) {
                int childCount = children.size();
                for (int c = 0; c < childCount; c++) {
                    Element child = children.get(c);
                    if (child == null)
                        continue;
                    String childName = child.getName();
                    if ("tblPr".equalsIgnoreCase(childName)) {
                        tableStyleHolder = parseTableProperties(child, tableAttrs);
                    } else if ("tblGrid".equalsIgnoreCase(childName)) {
                        parseTableGrid(child);
                    } else if ("tr".equalsIgnoreCase(childName)) {
                        convertRow(child, rowCount, columnWidths);
                        rowCount++;
                    } else {
                        dispatchElement(child);
                    }
                }
            }

            // This is read after all rows are converted, so anything that changed the last bufferP
            // entry during conversion is picked up here.
            int totalCols = bufferP.getLast();
            // With no tr children, rowCount stays 0, so resize gets zero rows and setEndRow below
            // gets -1.
            this.cellProps.resize(rowCount, totalCols, (CellAttribute) null, 1024);

            FTModel sheetModel = null;
            int sheetId = this.cellProps.getSheetIndex();
            if (tableStyleHolder != null)
                sheetModel = tableStyleHolder;
            else
                sheetModel = new FTModel();
            boolean hasStyles = this.styleManager.isNeedRaoPai(tableAttrs);
            // A position ID is registered only when isNeedRaoPai reports styles on the table
            // attributes.
            if (hasStyles)
                sheetModel.setPositionID(this.positionRegistry.register(tableStart, true));
            sheetModel.setStartOffset(tableStart);
            sheetModel.setSheetID(sheetId);
            sheetModel.setStartRow(0);
            sheetModel.setEndRow(rowCount - 1);
            sheetModel.setStartCol(0);
            sheetModel.setEndCol(totalCols);

            int sheetElementId = this.document.addObject(89, sheetModel);
            Paragraph lastPara = WpTextUtils.createParagraph(this.wpDocument,
                    null, PresetTables.lineSeparator);
            short[] lastAttr = AttributeTextBuilder.setAttr(lastPara.getOtherAttr(),
                    16048, sheetElementId);
            lastPara.setOtherAttr(lastAttr);
            this.cellProps.setCellRanges(this.currentRowCells);

            // These pops must run in reverse order of the pushes above, so the enclosing table
            // gets its own row cells, style and flags back.
            this.currentRowCells = this.rowCellsStack
                    .remove(this.rowCellsStack.size() - 1);
            this.currentRowMap = this.rowMapStack
                    .remove(this.rowMapStack.size() - 1);
            this.cellPending = this.cellPendingStack
                    .remove(this.cellPendingStack.size() - 1);
            this.tableStyle = this.tableStyleStack
                    .remove(this.tableStyleStack.size() - 1);
            this.firstRowFlag = this.firstRowFlagStack
                    .remove(this.firstRowFlagStack.size() - 1);
            this.firstColFlag = this.firstColFlagStack
                    .remove(this.firstColFlagStack.size() - 1);
            SimpleAttributeSet lastParaAttrs = new SimpleAttributeSet(
                    lastAttr);
            // The pending font info is applied to the closing paragraph, then cleared, only for
            // the outermost table and only when the table attributes had no styles.
            if (tableDepth == 1) {
                if (!hasStyles) {
                    if (this.fontInfoHolder != null) {
                        this.styleManager.setAttributes(lastParaAttrs,
                                ConvertUtil.toAttributes(this.fontInfoHolder));
                    }
                }
                this.fontInfoHolder = null;
                inTopTable = false;
            }

            tableDepth--;
            // The guards keep an unmatched pop on an empty list from throwing.
            if (!bufferO.isEmpty())
                bufferO.dropLast();
            if (!bufferP.isEmpty())
                bufferP.dropLast();

            this.cellProps.setAutoUpdate(true);
            this.sheetRecord.setAutoUpdate(true);

            Paragraph tblStartPara = WpTextUtils.insertElement(this.wpDocument,
                    tableAttrs, tableStart, inSubDocument ? subDocOffset : mainOffset,
                    lastParaAttrs.getOtherAttr());
            Paragraph[] allParas = new Paragraph[] { tblStartPara,
                    lastPara };
            sheetModel.setElement(allParas[0]);

            // When the outermost table finishes, its paragraphs go into the main document or the
            // sub-document, and the nesting stacks are cleared. A nested table instead restores
            // the parent sheet and is written into that sheet's record.
            if (tableDepth == 0) {
                if (inSubDocument) {
                    this.subDocument.setElements(this.subElementIndex, allParas);
                    this.subElementIndex++;
                } else {
                    this.document.setElements(this.mainElementIndex, allParas);
                    this.mainElementIndex++;
                }
                sheetStack.clear();
                cellElementIndexStack.clear();
            } else if (tableDepth > 0) {
                this.cellProps = sheetStack
                        .remove(sheetStack.size() - 1);
                this.sheetRecord = this.cellProps.getRecord();
                this.cellElementIndex = cellElementIndexStack.take(cellElementIndexStack
                        .size() - 1);
                this.sheetRecord.setElements(this.cellElementIndex, allParas);
                this.cellElementIndex++;
            }

            TableUtils.registerTable(this.wpDocument, sheetModel);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Only enclosing fields are checked, not the innermost field, which is fieldDepth - 1. Returns
     * true if any of them is at markType 0x13 with fieldType 0x83 or 0x3C.
     */
    private boolean isInsideField() {
        if (this.fieldDepth > 1)
            for (int i = 0; i < this.fieldDepth - 1; i++) {
                ParaState fi = fieldStack.elementAt(i);
                if (fi.markType == 0x13
                        && (fi.fieldType == 0x83 || fi.fieldType == 0x3C))
                    return true;
            }
        return false;
    }

    /**
     * Links the current field segment under the one below it on attrList. This happens only if
     * that parent started earlier and is still open, meaning its endOffset is -1.
     */
    private void attachToParentField() {
        try {
            if (this.attrList.size() > 1) {

                TextSegment as = null;
                ParaState ps = null;
                as = this.attrList.elementAt(this.attrList.size() - 2);
                ps = this.attrInfoMap.get(as);

                // An endOffset of -1 is how this code marks a field that has not closed yet.
                if (as != null && ps != null
                        && this.fieldInfo.startOffset > ps.startOffset
                        && ps.endOffset == -1) {

                    // Append the current field as the last child of the enclosing field.
                    if (as.getFirstChild(this.wpDocument) != null) {
                        TextSegment ts = as.getFirstChild(this.wpDocument);
                        // The chain of siblings is walked to its end on every call, so each attach
                        // costs time in proportion to how many children the parent already has.
                        while (ts.getNextSibling(this.wpDocument) != null)
                            ts = ts.getNextSibling(this.wpDocument);
                        ts.setNextSibling(this.currentAttr);
                        this.currentAttr.setPreviousSibling(ts);
                    } else {
                        as.setFirstChild(this.currentAttr);
                        this.currentAttr.setParent(as);
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void parseBorders(Element bordersEl) {
        List<Element> children = bordersEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            String n = child.getName();
            if ("top".equalsIgnoreCase(n))
                applyTwipsValue(child, 0);
            else if ("left".equalsIgnoreCase(n))
                applyTwipsValue(child, 1);
            else if ("bottom".equalsIgnoreCase(n))
                applyTwipsValue(child, 2);
            else if ("right".equalsIgnoreCase(n))
                applyTwipsValue(child, 3);
        }
    }

    private TextSegment currentStyle() {
        int sz = this.attrList.size();
        TextSegment as = null;
        if (sz > 0)
            as = this.attrList.elementAt(sz - 1);
        return as;
    }

    private void parseTableGrid(Element gridEl) {
        try {
            List<Element> children = gridEl.elements();
            if (children == null)
                return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element gc = children.get(i);
                if (gc == null)
                    continue;
                if (!"gridCol".equalsIgnoreCase(gc.getName()))
                    continue;
                String wStr = gc.attributeValue("w");
                if (StringUtil.hasText(wStr)) {
                    int w = NumberParser.parseInt(wStr, 0);
                    // A gridCol width is clamped to the range 0..31680 before scaling. For
                    // example, 40000 becomes 31680, and 1440 is stored as 72000.
                    if (w > 31680)
                        w = 31680;
                    else if (w < 0)
                        w = 0;
                    // Setting row sizes by grid column index i is what the code does here. The
                    // index counts every child of tblGrid, including ones skipped because they are
                    // not gridCol.
                    this.cellProps.setRowSize(i, 16263,
                            w * 50);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void popPendingNode() {
        int sz = this.attrList.size();
        if (sz > 0)
            this.attrList.removeElementAt(sz - 1);
    }

    /**
     * The running result is threaded through each side, so readSpacingAttr decides how one side
     * affects the combined outcome. With no children, the result is true.
     */
    private boolean parseBorderSides(Element bordersEl) {
        List<Element> children = bordersEl.elements();
        if (children == null)
            return true;

        boolean result = true;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            String n = child.getName();
            if ("top".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 0, result);
            else if ("left".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 1, result);
            else if ("bottom".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 2, result);
            else if ("right".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 3, result);
        }

        return result;
    }

    /**
     * Resyncs fieldInfo with the top of fieldStack after a push or pop. When no field is open,
     * fieldInfo is null.
     */
    private void restoreFieldInfo() {
        if (this.fieldDepth > 0)
            this.fieldInfo = this.fieldStack.elementAt(this.fieldDepth - 1);
        else
            this.fieldInfo = null;
    }

    private void collectFootnotes(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"footnote".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.footnoteElements.put(id, child);
        }
    }

    /**
     * The leader with the largest tab position wins. When two tabs have equal positions, the first
     * one is kept. With no tabs, result stays 1.
     */
    private void applyTabLeader() {
        try {
            if (this.fieldDepth > 0) {
                this.fieldInfo = this.fieldStack
                        .elementAt(this.fieldDepth - 1);
                if (this.fieldInfo.fieldType == 0x56) {
                    // Adds the leader of the right-most tab stop as a \l switch.
                    short[] tabs = this.styleManager
                            .getTabset(this.paragraphInfo.attributes);
                    int result = 1;
                    float maxPosition = -1F;
                    if (tabs != null) {
                        int size = AttributeTextBuilder
                                .getTabCount(tabs);
                        for (int k = 0; k < size; k++) {
                            float q = AttributeTextBuilder.getTabPosition(tabs,
                                    k);
                            if (q > maxPosition) {
                                result = AttributeTextBuilder.getTabLeader(tabs,
                                        k);
                                maxPosition = q;
                            }
                        }
                    }
                    // A leader of 0 adds no switch.
                    if (result == 0)
                        return;
                    // The leading space is dropped when the instruction already ends with one, so
                    // exactly one space separates the switches.
                    String prefix = " \\l \"";
                    if (this.fieldInfo.instruction.endsWith(" "))
                        prefix = "\\l \"";
                    String tabText = prefix + String.valueOf(result) + "\"";
                    setFieldFlag(this.currentRun, 0);
                    appendRun(this.currentRun, tabText);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void collectEndnotes(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"endnote".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.endnoteElements.put(id, child);
        }
    }

    /**
     * Field data is base64 of UTF-16LE text. Once it is applied, data is cleared so it is not
     * applied a second time.
     */
    private void applyFieldData() {
        try {
            FieldHandler fh = (FieldHandler) this.wpDocument
                    .getHandler(4);
            this.currentAttr = currentStyle();
            // Does nothing if there is no data, no field handler, or no open segment.
            if (this.fieldInfo.data == null || fh == null
                    || this.currentAttr == null)
                return;
            String base64Text = this.fieldInfo.data.getText();
            if (!StringUtil.hasText(base64Text))
                return;
            byte[] decoded = FileUtil2
                    .base64Decode(base64Text);
            if (decoded == null)
                return;
            // The "utf-16le" charset name can throw; that exception is caught below, along with
            // any others.
            String fieldData = new String(decoded, "utf-16le");
            fh.setAddinData(this.currentAttr,
                    fieldData);
            this.fieldInfo.data = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void collectComments(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"comment".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.commentElements.put(id, child);
        }
    }

    private void applyFormField() {
        try {
            FormFieldHandler fh = (FormFieldHandler) this.wpDocument
                    .getHandler(25);
            this.currentAttr = currentStyle();
            if (this.fieldInfo.data == null || fh == null
                    || this.currentAttr == null)
                return;

            Element nameEl = this.fieldInfo.data.element("name");
            if (nameEl != null) {
                String nameVal = nameEl.attributeValue("val");
                fh.setFormBookmark(this.currentAttr,
                        nameVal);
            }

            Element enabledEl = this.fieldInfo.data.element("enabled");
            // A missing enabled element means enabled. A value that cannot be parsed falls back to
            // -1, which also counts as enabled. Only a value of 0 disables the field.
            boolean enabled = enabledEl == null || NumberParser.parseInt(enabledEl.attributeValue("val"), -1) != 0;
            fh.setEnabled(this.currentAttr, enabled);

            Element calcOnExitEl = this.fieldInfo.data
                    .element("calcOnExit");
            // calcOnExit is read the same way as enabled: missing or unparseable means true.
            boolean calcVal = calcOnExitEl == null || NumberParser.parseInt(calcOnExitEl.attributeValue("val"), -1) != 0;
            fh.setCalculateOnExit(this.currentAttr,
                    calcVal);

            Element statusEl = this.fieldInfo.data
                    .element("statusText");
            if (statusEl != null) {
                String statusVal = statusEl.attributeValue("val");
                fh.setHelpText(this.currentAttr,
                        statusVal);
            }

            int formType = 0;
            String defaultText = "";
            // With no maxLength element, the length is unlimited. A maxLength value that cannot be
            // parsed becomes 0.
            int maxLen = Integer.MAX_VALUE;
            String formatStr = "";

            Element textInputEl = this.fieldInfo.data
                    .element("textInput");
            if (textInputEl != null) {

                Element typeEl = textInputEl.element("type");
                if (typeEl != null) {
                    String typeVal = typeEl.attributeValue("val");
                    // Any unrecognised type value maps to 0, the same as having no type element.
                    if ("number".equals(typeVal))
                        formType = 1;
                    else if ("date".equals(typeVal))
                        formType = 2;
                    else if ("currentDate".equals(typeVal))
                        formType = 3;
                    else if ("currentTime".equals(typeVal))
                        formType = 4;
                    else if ("calculated".equals(typeVal))
                        formType = 5;
                    else
                        formType = 0;
                }

                Element defEl = textInputEl.element("default");
                if (defEl != null) {
                    defaultText = defEl.attributeValue("val");
                }

                Element maxLenEl = textInputEl
                        .element("maxLength");
                if (maxLenEl != null) {
                    String lengthVal = maxLenEl.attributeValue("val");
                    maxLen = NumberParser.parseInt(lengthVal, 0);
                }

                Element formatEl = textInputEl.element("format");
                if (formatEl != null) {
                    formatStr = formatEl.attributeValue("val");
                }
            }
            fh.setFormType(this.currentAttr, formType);
            fh.setMaxLen(this.currentAttr, maxLen);
            fh.setDefaultText(this.currentAttr,
                    defaultText);

            // The format code is worked out from both the form type and the raw format string.
            int formFormat = ConvertUtil.toFormFormat(formType, formatStr);
            fh.setTextFormFormat(this.currentAttr, formFormat);

            this.fieldInfo.data = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the current offset as the bookmark's position. A repeated id overwrites the earlier
     * entry.
     */
    private void collectBookmarks(Element bmEl) {
        String id = bmEl.attributeValue("id");
        if (StringUtil.hasText(id))
            this.bookmarks.put(id, this.currentPosition);
    }

}
