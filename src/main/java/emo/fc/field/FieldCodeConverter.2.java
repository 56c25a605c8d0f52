package emo.fc.field;

import emo.base.CellAttributeSet;
import emo.style.IntArrayList;
import emo.commonkit.ChartAttributes;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.common.DefaultAttrs;
import emo.data.attr.common.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.PropertyWriter;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.text.model.Paragraph;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.para.CellUtil;
import emo.fc.para.PositionMapper;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class FieldCodeConverter {

    private RelationResolver commentsPart;
    private boolean parsingFlag;
    private PropertyGroups tableStyle;
    private WorkBook workBook;
    private StyleAttrCache attrPool;
    private int tableDepth;
    private SheetView cellProps;
    private DoorsRecord doorsRecord;
    private Vector<CellRange> currentRowCells;
    private IntArrayList currentRowMap;
    private CellAttributeSet cellAttrs;
    protected RelationResolver currentPart;
    private boolean cellPending;
    private int columnCount;
    private int footerCount;
    private boolean commentPending;
    private int commentIndex;
    private String commentHeader;
    private int bookmarkCount;
    private int formatIndex;
    protected boolean hasMainPart;
    protected List contentList;
    protected DoorsDocument context;
    protected DoorsRecord docWriter;
    public DoorsRecord docModel;
    public WPDocument wpDocument;
    protected AttributeStyleManager attrStyleManager;
    protected AttributeTable elementAccess;
    protected FieldAccess fieldAccess;
    protected long currentPosition;
    protected int currentIndex;
    private RelationResolver baseStyle;
    private RelationResolver charStyle;
    private RelationResolver endnotesRels;

    protected int defaultCharSet = 111;
    protected int baseIndex = 111;
    protected long defaultFlags = 5764607523034234880L;
    protected int defaultLatinSize = 251;
    protected int bodyIndex = 251;
    protected ShapeSnapshot fontDefaults = new ShapeSnapshot();

    private Vector<SimpleAttributeSet> pendingAttrs = new Vector<SimpleAttributeSet>();

    protected SimpleAttributeSet currentRun = new SimpleAttributeSet(
            DefaultAttrs.defaults);

    private IntArrayList bodyRanges = new IntArrayList();

    private Vector<PropertyGroups> fieldItems = new Vector<PropertyGroups>();

    private boolean firstRowFlag = false;
    private Vector<Boolean> flagList = new Vector<Boolean>();

    private boolean firstColFlag = false;
    private Vector<Boolean> boolList = new Vector<Boolean>();

    private IntArrayList bufferO = new IntArrayList();

    private IntArrayList bufferP = new IntArrayList();

    private Vector<SheetView> fieldList = new Vector<SheetView>();

    private int defaultSize = 251;

    private IntArrayList bufferU = new IntArrayList();

    private Vector<Vector<CellRange>> columnRanges = new Vector<Vector<CellRange>>();

    private Vector<IntArrayList> bufferList = new Vector<IntArrayList>();

    private Vector<Boolean> boolFlags = new Vector<Boolean>();

    private Vector<Element> commentNodes = new Vector<Element>();

    private Vector<Element> elementListAlt = new Vector<Element>();

    private Vector<Long> commentPositions = new Vector<Long>();
    private Vector<Long> footerOffsets = new Vector<Long>();

    private Hashtable<String, Element> commentElements2 = new Hashtable<String, Element>();

    private Hashtable<String, Long> bookmarks = new Hashtable<String, Long>();
    private Hashtable<String, Long> commentEndOffsets = new Hashtable<String, Long>();
    private Vector<String> bookmarkIdList = new Vector<String>();

    public Vector<ShapeObject> commentObjects = new Vector<ShapeObject>();

    private Vector<Element> elementVector = new Vector<Element>();
    private Vector<RelationResolver> docVector = new Vector<RelationResolver>();
    private Vector<int[]> intArrayList = new Vector<int[]>();

    protected PositionMapper positionMapper =
            new PositionMapper();

    private Vector<Long> endOffsets = new Vector<Long>();

    private boolean[] flagArray = new boolean[7];

    private void flushRange() {
        // baseIndex < defaultCharSet means text has been collected since the last flush. It
        // becomes one paragraph under the next section index, then both bounds are made equal so
        // the same text is not emitted twice.
        if (this.baseIndex < this.defaultCharSet) {
            Paragraph paragraph = WpTextUtils.createParagraph(this.wpDocument, fieldAccess.defaultStyle, this.baseIndex, this.defaultCharSet);
            this.docWriter.putObject(101, this.fieldAccess.sectionIndex++, paragraph);
            this.baseIndex = this.defaultCharSet;
            fieldAccess.defaultStyle.reset(DefaultAttrs.defaults);
        }
    }

    private void applyBaseStyle() {
        // Runs are not closed while a cell is pending. The cell code appends its own mark.
        if (this.cellPending) {
            return;
        }
        if (!AttributeTextBuilder.hasAttribute(this.fontDefaults.basedStyle, -307,
                this.wpDocument)) {
            this.attrStyleManager.setBasedStyle(this.fontDefaults.basedStyle,
                    this.fieldAccess.defaultParaStyleId);
        }
        // The mark type follows pageSetupParsed: a section mark after section properties,
        // otherwise a paragraph mark. The flag is cleared after commitState so that the mark and
        // the flush refer to the same section.
        if (this.fieldAccess.pageSetupParsed) {
            this.appendRun(this.fontDefaults.defaultAttrs, ExportConstants.sectionMark);
        } else {
            this.appendRun(this.fontDefaults.defaultAttrs, ExportConstants.paragraphMark);
        }
        this.commitState();

        if (this.fieldAccess.pageSetupParsed) {
            this.fieldAccess.pageSetupParsed = false;
            this.flushRange();
        }
    }

    private void commitState() {
        // fitTextUsed is consumed here and reset, so it never carries over into the next
        // paragraph.
        this.fontDefaults.mode = this.tableDepth;
        this.fontDefaults.fitText = this.fieldAccess.fitTextUsed;
        this.fieldAccess.fitTextUsed = false;
        this.advanceOffset();
    }

    /**
     * 连续同组且宽度相同的适应文字段, 按组数放大其调整宽度
     */
    private void equalizeWidths() {
        if (!this.fontDefaults.fitText) {
            return;
        }

        int i = 0;
        int merge = 0;
        short w = 0;
        int iw = 0;
        int ic = 0;
        int im = 0;
        short wx;
        int id;
        SimpleAttributeSet styleAttributes;
        // merge counts the runs in the open stretch, im is its first run, ic is its group id, w is
        // its shared width, and iw is how many runs matched w. Because of the short cast, w * iw
        // wraps around if the product goes past 32767.
        for (; i < this.fontDefaults.runCount; i++) {
            id = this.fontDefaults.flags.get(i);
            // A run with id 0 closes any open stretch. The stretch is written first, then all
            // counters reset, so an ungrouped run never joins a stretch.
            if (id == 0) {
                if (merge > 1 && iw > 1) {
                    for (int j = im; j < im + merge; j++) {
                        styleAttributes = this.fontDefaults.runs
                                .elementAt(j);
                        this.attrStyleManager.setTextAdjustWidth(styleAttributes,
                                (short) (w * iw));
                    }
                }
                merge = 0;
                w = 0;
                iw = 0;
                ic = 0;
                im = 0;
                continue;
            }

            // The same group id as the previous run extends the stretch without reading this run's
            // width. Only merge grows here, not iw, so the written width counts only runs that
            // took the width-comparison path.
            if (ic == id) {
                merge += 1;
            } else {
                styleAttributes = this.fontDefaults.runs.elementAt(i);
                if (merge == 0) {
                    w = this.attrStyleManager.getTextAdjustWidth(styleAttributes);
                    merge = 1;
                    iw = 1;
                    ic = id;
                    im = i;
                } else {
                    wx = this.attrStyleManager
                            .getTextAdjustWidth(styleAttributes);
                    // A change of group id with an equal width continues the same stretch. Ids
                    // that differ but sit next to each other are merged as long as their widths
                    // match.
                    if (w == wx) {
                        merge += 1;
                        iw += 1;
                    } else {
                        // The width changed, so the finished stretch is written out, and a new
                        // stretch starts at this run with its own width.
                        if (merge > 1 && iw > 1) {
                            for (int j = im; j < im + merge; j++) {
                                SimpleAttributeSet styleAttrTemp = this.fontDefaults.runs.elementAt(j);
                                this.attrStyleManager.setTextAdjustWidth(
                                        styleAttrTemp, (short) (w * iw));
                            }
                        }
                        w = wx;
                        merge = 1;
                        iw = 1;
                        im = i;
                    }
                    ic = id;
                }
            }
        }
        // The last stretch has no id-0 run after it to close it, so it is flushed here after the
        // loop.
        if (merge > 1 && iw > 1) {
            for (int j = im; j < im + merge; j++) {
                styleAttributes = this.fontDefaults.runs.elementAt(j);
                this.attrStyleManager.setTextAdjustWidth(styleAttributes,
                        (short) (w * iw));
            }
        }
    }

    private void popRange() {
        int count = intArrayList.size();
        if (count > 0)
            intArrayList.remove(count - 1);

    }

    /**
     * 合并属性相同的相邻文本段
     */
    private void mergeRuns() {

        // With zero or one run there is nothing to merge. textBuffer is left untouched in that
        // case.
        if (this.fontDefaults.runCount <= 1) {
            return;
        }
        this.fieldAccess.textBuffer.clear();

        SimpleAttributeSet t0 = this.fontDefaults.runs.elementAt(0);
        boolean b = false;

        // Adjacent runs are joined only when neither one carries special layout: united chars,
        // circled chars, autoshapes, notes, text adjust width or page fields. Their attributes and
        // other attributes must also be equal. A merged run's text is removed and collected in
        // textBuffer, and i is stepped back so the next run is compared at the same index.
        for (int i = 1; i < this.fontDefaults.runCount; i++) {
            SimpleAttributeSet t1 = this.fontDefaults.runs.elementAt(i);
            if (!this.attrStyleManager.isUnitedChar(t0)
                    && this.attrStyleManager.getCircledCharStyle(t0) <= 0
                    && !this.attrStyleManager.isUnitedChar(t1)
                    && this.attrStyleManager.getCircledCharStyle(t1) <= 0
                    && this.attrStyleManager.getAutoshape(t0) < 0
                    && this.attrStyleManager.getAutoshape(t1) < 0
                    && this.attrStyleManager.getNoteType(t0) == 0
                    && this.attrStyleManager.getNoteType(t1) == 0
                    && this.attrStyleManager.getTextAdjustWidth(t0) <= 0
                    && this.attrStyleManager.getTextAdjustWidth(t1) <= 0
                    && this.attrStyleManager.getPGFieldType(t0) <= 0
                    && this.attrStyleManager.getPGFieldType(t1) <= 0
                    && AttributeTextBuilder.equalAttributes(t0.getAttributes(this.wpDocument),
                    t1.getAttributes(this.wpDocument))
                    && AttributeTextBuilder.equalAttributes(t0.getOtherAttr(), t1.getOtherAttr())) {
                Object obj = this.fontDefaults.texts.remove(i);
                this.fieldAccess.textBuffer.append(obj);
                this.fontDefaults.runs.remove(i);
                this.fontDefaults.runCount--;
                i--;
                b = true;
            } else {
                // When a run breaks the chain, the buffered texts are appended to the last kept
                // run, the one at i - 1. t0 then moves forward so later runs compare against the
                // new base.
                if (b) {
                    this.fontDefaults.texts.setElementAt(
                            (String) this.fontDefaults.texts.elementAt(i - 1)
                                    + this.fieldAccess.textBuffer.toString(), i - 1);
                    this.fieldAccess.textBuffer.clear();
                    b = false;
                }
                t0 = t1;
            }
        }

        // A chain that reaches the end of the list is flushed into the final run.
        if (b) {
            this.fontDefaults.texts
                    .setElementAt((String) this.fontDefaults.texts
                            .elementAt(this.fontDefaults.runCount - 1)
                            + this.fieldAccess.textBuffer.toString(), this.fontDefaults.runCount - 1);
        }
    }

    /**
     * 压入当前样式对象
     */
    private void pushState() {
        // The pushed object is the live one, and later edits go to a copy, so popState brings back
        // exactly the attributes that were in effect before the push.
        this.pendingAttrs.addElement(this.currentRun);
        // 添加一个属性集赋值
        this.currentRun = this.currentRun.copy();
    }

    /**
     * 从列表中弹出最后一个样式对象填充到当前样式属性集
     */
    private void popState() {
        int count = this.pendingAttrs.size();
        // Popping an empty stack leaves currentRun unchanged.
        if (count > 0)
            this.currentRun = this.pendingAttrs
                    .remove(count - 1);
    }

    private void pushStyleName() {
        this.bodyRanges.append(this.fieldAccess.fitTextId);

    }

    private void popStyleName() {
        if (this.bodyRanges.size() > 0) {
            // The top value is read before it is dropped. An empty stack keeps the current
            // fitTextId.
            this.fieldAccess.fitTextId = this.bodyRanges.pop();
            this.bodyRanges.dropLast();
        }
    }

    private void loadHeaders() {
        this.setState(1);

        this.currentPart = this.charStyle;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.isAvailable();
        // commentNodes and commentPositions are read in step up to columnCount, so both must hold
        // at least that many entries. Each header paragraph is mapped to its stored document
        // position.
        for (int i = 0; i < this.columnCount; i++) {
            Element element = this.commentNodes.get(i);
            this.readChildren(element);

            if (this.baseIndex < this.defaultCharSet) {
                int ch = this.positionMapper.mapPosition(this.commentPositions.get(i).longValue(), true);
                Paragraph paragraph = WpTextUtils.createHeaderParagraph(this.wpDocument,
                        this.baseIndex,
                        this.defaultCharSet, ch);
                this.docWriter.putObject(104, i, paragraph);
                this.baseIndex = this.defaultCharSet;
            }
        }
    }

    private void loadFooters() {
        this.setState(4);

        this.currentPart = this.endnotesRels;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.isAvailable();
        // Footers use the same scheme as headers, driven by elementListAlt, footerOffsets and
        // footerCount.
        for (int i = 0; i < this.footerCount; i++) {
            Element element = this.elementListAlt.get(i);
            this.readChildren(element);

            if (this.baseIndex < this.defaultCharSet) {
                int ch = this.positionMapper.mapPosition(this.footerOffsets.get(i).longValue(), true);
                Paragraph paragraph = WpTextUtils.createFooterParagraph(this.wpDocument,
                        this.baseIndex,
                        this.defaultCharSet, ch);
                this.docWriter.putObject(105, i, paragraph);
                this.baseIndex = this.defaultCharSet;
            }
        }
    }

    private void applyHeaderFormats() {
        this.setState(2);
        SimpleAttributeSet ss = new SimpleAttributeSet(DefaultAttrs.defaults);
        this.attrStyleManager.setBasedStyle(ss,
                this.attrStyleManager.getStyleIndexByID(31));

        int secCount;
        // With no per-section references, the three slots 0 to 2 get default parts. Otherwise only
        // sections that already exist are handled, up to sectionIndex. A missing entry gets
        // defaults only for the first section.
        if (this.fieldAccess.headerRefsBySection == null) {
            this.appendPartRef(0, ss);
            this.appendPartRef(1, ss);
            this.appendPartRef(2, ss);
        } else {
            secCount = this.fieldAccess.headerRefsBySection.size();
            if (secCount > this.fieldAccess.sectionIndex) {
                secCount = this.fieldAccess.sectionIndex;
            }
            for (int i = 0; i < secCount; i++) {
                String[] sec =
                        this.fieldAccess.headerRefsBySection.get(i);
                if (sec != null) {
                    this.loadHeader(sec[0], 0, i, ss);
                    this.loadHeader(sec[1], 1, i, ss);
                    this.loadHeader(sec[2], 2, i, ss);
                } else if (i == 0) {
                    this.appendPartRef(0, ss);
                    this.appendPartRef(1, ss);
                    this.appendPartRef(2, ss);
                }
            }
        }
    }

    private void applyFooterFormats() {
        this.setState(7);
        SimpleAttributeSet ss = new SimpleAttributeSet(DefaultAttrs.defaults);
        this.attrStyleManager.setBasedStyle(ss,
                this.attrStyleManager.getStyleIndexByID(32));

        int secCount;
        // This mirrors applyHeaderFormats, using style id 32 and the footer references.
        if (this.fieldAccess.footerRefsBySection == null) {
            this.insertFieldRef(0, ss);
            this.insertFieldRef(1, ss);
            this.insertFieldRef(2, ss);
        } else {
            secCount = this.fieldAccess.footerRefsBySection.size();
            if (secCount > this.fieldAccess.sectionIndex) {
                secCount = this.fieldAccess.sectionIndex;
            }
            for (int i = 0; i < secCount; i++) {
                String[] sec =
                        this.fieldAccess.footerRefsBySection.get(i);
                if (sec != null) {
                    this.loadFooter(sec[0], 0, i, ss);
                    this.loadFooter(sec[1], 1, i, ss);
                    this.loadFooter(sec[2], 2, i, ss);
                } else if (i == 0) {
                    this.insertFieldRef(0, ss);
                    this.insertFieldRef(1, ss);
                    this.insertFieldRef(2, ss);
                }
            }
        }
    }

    private void loadComments() {
        this.currentPart = this.commentsPart;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.isAvailable();
        // Comments are visited in the order of bookmarkIdList. An id with no comment element is
        // skipped, and commentIndex is not advanced for it.
        for (int i = 0; i < this.bookmarkCount; i++) {
            String key = this.bookmarkIdList.get(i);
            Element element = this.commentElements2.get(key);
            if (element != null) {
                // When the date attribute is absent, the comment time falls back to the current
                // time.
                long lTime = System.currentTimeMillis();
                String s = element.attributeValue("date");
                if (emo.fc.html.StyleParser.hasText(s)) {
                    lTime = CellUtil.parseDate(s);
                }
                String author = element.attributeValue("author");
                if (!emo.fc.html.StyleParser.hasText(author)) {
                    author = "Unknown";
                }
                String initials = element.attributeValue("initials");
                if (!emo.fc.html.StyleParser.hasText(initials)) {
                    initials = "";
                }
                // Clears the low 32 bits of defaultFlags before reading the comment body. After
                // each comment that produced text, 1 is added to the high 32 bits.
                this.defaultFlags &= -4294967296L;
                this.setState(3);
                // The visible header text "批注[<initials><n>]：" is not stored as text. Its length
                // plus one is added to currentPosition so the positions of the following content
                // stay aligned.
                this.commentHeader = "批注["
                        + initials + Integer.toString(this.commentIndex + 1) + "]：";
                this.currentPosition += this.commentHeader.length() + 1;
                this.commentPending = true;
                this.readChildren(element);
                this.commentPending = false;
                // A comment object is built only when reading the body added text, that is when
                // defaultLatinSize < bodyIndex. An empty comment produces no object.
                if (this.defaultLatinSize < this.bodyIndex) {
                    ComposeElement composeElement = new ComposeElement(
                            this.docModel, this.defaultLatinSize, this.bodyIndex, 0,
                            (short) 350);
                    this.docModel.addElement(23,
                            composeElement);
                    EditableObject editableObject = new ShapeObject(
                            this.docModel, 23, 1, null, null);
                    editableObject.setSuspended(true);
                    editableObject.setTextEnabled(true);
                    editableObject.setCommentMode(true);
                    SolidObjectEditor obj = editableObject.getEditor();
                    if ((obj != null) && (obj instanceof TextObject)) {
                        TextObject textObject = (TextObject) obj;
                        textObject.setEditorType(13);
                        textObject.setEditingRange(composeElement, null);
                    } else {
                        editableObject.setEditor(new TextObject(composeElement,
                                null, this.elementAccess, this.docModel, 13));
                    }
                    // Assumes that every listed comment id also has a start entry and an end
                    // entry. A missing key would throw here.
                    long startPosition = this.bookmarks.get(key).longValue();
                    long endPosition = this.commentEndOffsets.get(key).longValue();
                    editableObject.setStartOffset(
                            this.positionMapper.mapPosition(startPosition, false));
                    editableObject.setEndOffset(
                            this.positionMapper.mapPosition(endPosition, false));
                    editableObject.setAnchorType(1);

                    registerComment(editableObject);

                    editableObject.setTime(lTime);
                    int authID = this.wpDocument.getAuthorList().getAuthorIndex(author);
                    editableObject.setOwnerId(-1);
                    editableObject.setAuthorId(authID);
                    editableObject.setInitials(initials);
                    editableObject.setSize(10.0F, 10.0F);
                    int stateAttr = editableObject.getAttrIndex();
                    int objectType = editableObject.getObjectType();
                    stateAttr = ChartAttributes.setMode(this.elementAccess, objectType, stateAttr, true);
                    editableObject.setAttrIndex(ChartAttributes.setVisible(this.elementAccess, objectType, stateAttr, true));

                    editableObject.setCommentIndex(this.commentIndex);
                    editableObject.setHasText(true);
                    // Suspension is lifted only to detach the controller, then restored.
                    editableObject.setSuspended(false);
                    editableObject.setController((EditorController) null);
                    editableObject.setSuspended(true);
                    this.docModel.putObject(65, this.commentIndex++, editableObject);
                    // The next comment's text begins where this one ended.
                    this.defaultLatinSize = this.bodyIndex;
                    this.defaultFlags += 4294967296L;
                }
            }
        }
    }


    private void loadNotes() {
        // elementVector, commentObjects and docVector are indexed together up to formatIndex. Each
        // note's text is attached to the object that was created earlier for it.
        for (int i = 0; i < formatIndex; i++) {
            Element element = elementVector.get(i);
            EditableObject editableObject = commentObjects.get(i);
            if (element != null && editableObject != null) {
                this.currentPart = this.docVector.get(i);
                this.hasMainPart = this.currentPart != null
                        && this.currentPart.isAvailable();
                this.defaultFlags &= -4294967296L;
                this.setState(5);
                this.readChildren(element);

                if (this.defaultLatinSize < this.bodyIndex) {
                    ComposeElement composeElement = new ComposeElement(
                            this.docModel, this.defaultLatinSize, this.bodyIndex, 0,
                            (short) 350);
                    this.docModel.addElement(23, composeElement);
                    SolidObjectEditor obj = editableObject.getEditor();
                    if ((obj != null) && (obj instanceof TextObject)) {
                        TextObject textObject = (TextObject) obj;
                        textObject.setEditorType(13);
                        textObject.setEditingRange(composeElement, null);
                    } else {
                        editableObject.setEditor(new TextObject(composeElement,
                                null, this.elementAccess, this.docModel, 13));
                    }
                    editableObject.setHasText(true);
                    this.defaultLatinSize = this.bodyIndex;
                    this.defaultFlags += 4294967296L;

                }
            }

        }
    }

    private void loadExtendedProperties() {
        String path = this.baseStyle
                .getTargetPath("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties");

        if (!emo.fc.html.StyleParser.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "Properties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            String value = child.getText();
            if (!emo.fc.html.StyleParser.hasText(key)
                    || !emo.fc.html.StyleParser.hasText(value)) {
                continue;
            }
            if ("Manager".equalsIgnoreCase(key)) {
                PropertyWriter.setManager(this.context, value);
            } else if ("Company".equalsIgnoreCase(key)) {
                PropertyWriter.setCompany(this.context, value);
            } else if ("TotalTime".equalsIgnoreCase(key)) {
                long l = NumberParser2.parseInt(value, 0);
                if (l > 0) {
                    // TotalTime is a count of minutes, and it is stored multiplied by 60 (30
                    // becomes 1800).
                    PropertyWriter.setTotalEditTime(this.context, l * 60);
                }

            }
        }
    }

    private void loadCoreProperties() {
        String path = this.baseStyle
                .getTargetPath("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");

        if (!emo.fc.html.StyleParser.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "coreProperties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            String value = child.getText();
            if (!emo.fc.html.StyleParser.hasText(key)
                    || !emo.fc.html.StyleParser.hasText(value)) {
                continue;
            }
            // 时间值统一加 8 小时 (28800000 毫秒)
            if ("title".equalsIgnoreCase(key)) {
                PropertyWriter.setTitle(this.context, value);
            } else if ("subject".equalsIgnoreCase(key)) {
                PropertyWriter.setSubject(this.context, value);
            } else if ("creator".equalsIgnoreCase(key)) {
                PropertyWriter.setAuthor(this.context, value);
            } else if ("keywords".equalsIgnoreCase(key)) {
                PropertyWriter.setKeywords(this.context, value);
            } else if ("description".equalsIgnoreCase(key)) {
                PropertyWriter.setComments(this.context, value);
            } else if ("lastModifiedBy".equalsIgnoreCase(key)) {
                PropertyWriter.setLastAuthor(this.context, value);
            } else if ("revision".equalsIgnoreCase(key)) {
                int i2 = NumberParser2.parseInt(value, 0);
                if (i2 > 0) {
                    PropertyWriter.setRevision(this.context, i2);
                }
            } else if ("lastPrinted".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    this.context.setAttribute(600001,
                            1,
                            7,
                            Long.valueOf(l + 28800000L));
                }
            } else if ("created".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    PropertyWriter.setCreateTime(this.context, l
                            + 28800000L);
                }
            } else if ("modified".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    PropertyWriter.setModifyTime(this.context, l
                            + 28800000L);
                }
            } else if ("category".equalsIgnoreCase(key)) {
                PropertyWriter.setCategory(this.context, value);
            }
        }

    }

    private void loadCustomProperties() {
        String path = this.baseStyle
                .getTargetPath("http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties");

        if (!emo.fc.html.StyleParser.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "Properties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            // Only property children are used, and other elements are skipped.
            if ("property".equalsIgnoreCase(key))
                this.applyDocProperty(child);
        }
    }

    private void releaseResources() {
        // Drops the table-parsing state so it can be garbage collected. After this runs, the
        // nulled fields must not be used again.
        this.workBook = null;
        this.attrPool = null;
        this.cellAttrs = null;
        this.cellProps = null;
        this.doorsRecord = null;
        if (this.bufferO != null) {
            this.bufferO.clear();
            this.bufferO = null;
        }
        if (this.bufferP != null) {
            this.bufferP.clear();
            this.bufferP = null;
        }
        if (this.fieldList != null) {
            this.fieldList.clear();
            this.fieldList = null;
        }
        if (this.bufferU != null) {
            this.bufferU.clear();
            this.bufferU = null;
        }
        if (this.columnRanges != null) {
            this.columnRanges.clear();
            this.columnRanges = null;
        }
        if (this.currentRowCells != null) {
            this.currentRowCells.clear();
            this.currentRowCells = null;
        }
        if (this.currentRowMap != null) {
            this.currentRowMap.clear();
            this.currentRowMap = null;
        }
        if (this.bufferList != null) {
            this.bufferList.clear();
            this.bufferList = null;
        }
        if (this.boolFlags != null) {
            this.boolFlags.clear();
            this.boolFlags = null;
        }
        if (this.fieldItems != null) {
            this.fieldItems.clear();
            this.fieldItems = null;
        }
        if (this.tableStyle != null) {
            this.tableStyle.clearAll();
            this.tableStyle = null;
        }
        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }
        if (this.boolList != null) {
            this.boolList.clear();
            this.boolList = null;
        }
        this.flagArray = null;
    }


    /**
     * 判断 某个字符在字符串出现的次数
     *
     * @return 在字符串 s 中 字符 c 出现的次数
     */
    private int countChar(char c, String s) {
        // For a null or empty string the count is 0.
        if (s == null || s.length() == 0) {
            return 0;
        }

        int num = 0;
        for (int i = 0, len = s.length(); i < len; i++) {
            if (c == s.charAt(i)) {
                num++;
            }
        }

        return num;
    }

}
