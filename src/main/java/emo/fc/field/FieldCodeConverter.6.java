package emo.fc.field;

import emo.commonkit.ConstantPool;
import emo.commonkit.base.ObjectHolder;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.DoorsRecord;
import app.doors.DoorsTable;
import app.doors.ElementAccess;
import app.doors.IntHashtable2;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ParaState;
import emo.fc.html.StyleParser;
import emo.fc.model.para.ParaInfo;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.para.CellUtil;
import emo.fc.para.PositionMapper;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.TextStyle;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * Reads OOXML document body elements, fields, notes, hyperlinks and drawings
 * into the word-processing model.
 */
public class FieldCodeConverter {

    private static final int CODE_TA = 62;
    private static final int CODE_TOA = 86;
    private static final int CODE_MACROBUTTON = 107;
    private static final int CODE_XE = 131;
    private static final int CODE_FORMTEXT = 132;
    private static final int CODE_FORMDROPDOWN = 133;
    private static final int CODE_DATA = 134;
    private static final char SOFT_HYPHEN = 31;
    private static final char NOBREAK_HYPHEN = 30;

    private static int NOTETYPE_FTN = 2;
    private static int NOTETYPE_END = 1;

    private static final int NOTE_TEXT_TYPE_AUTO = 1;
    private static final int NOTE_TEXT_TYPE_MARK = 2;

    private RelationResolver commentsPart;
    private PropertyGroups tableStyle;
    private WorkBook workBook;
    private StyleAttrCache attrPool;
    private int tableDepth;
    private DoorsRecord record;
    private TextStyle cellAttrs;
    protected RelationResolver currentPart;
    private ObjectHolder currentElement;
    private int currentDepth;
    private boolean hasPendingBreak;
    private int fieldDepth;
    private ParaState fieldInfo;
    private FormatInfo fieldRange;
    private DrawingReader oxEquationInfo;
    private emo.fc.model.charfmt.TextStyle fontInfoHolder;
    private boolean hasUnitedChar;
    private int columnCount;
    private int footerCount;
    protected boolean active;
    protected List parts;
    protected DoorsTable doorsTable;
    public DoorsRecord docModel;
    public WPDocument wpDocument;
    protected AttributeStyleManager attrStyleManager;
    protected ElementAccess elementAccess;
    protected PropertyReader fieldAccess;
    protected long currentPosition;
    protected long lastPosition;
    protected int columnCount2;
    private RelationResolver extraPart;
    protected int version = 111;
    protected int lastVersion = 111;
    protected long baseOffset = 5764607523034234880L;
    protected ParaInfo fontDefaults = new ParaInfo();
    private Vector<SimpleAttributeSet> runStack = new Vector<>();
    protected SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT_ATTRS);
    private Vector<Boolean> paraFlags = new Vector<>();
    private Vector<Boolean> runFlags = new Vector<>();
    private Hashtable<String, Element> commentElements = new Hashtable<>();
    private Hashtable<String, Element> elementsByKey = new Hashtable<>();
    private Vector<Element> commentNodes = new Vector<>();
    private Vector<Element> elementListAlt = new Vector<>();
    private Vector<Long> commentPositions = new Vector<>();
    private Vector<Long> footerOffsets = new Vector<>();
    private Vector<int[]> intArrayList = new Vector<>();
    protected PositionMapper positionMapper = new PositionMapper();
    private Vector<String> headerTexts = new Vector<>();
    private Vector<ParaState> cellList = new Vector<>();
    private String baseName;

    private void applyTwipsValue(Element element, int type) {
        String strType = element.attributeValue("type");
        if (StyleParser.hasText(strType) && "dxa".equalsIgnoreCase(strType)) {
            String strW = element.attributeValue("w");
            if (StyleParser.hasText(strW)) {
                int w = NumberParser2.parseInt(strW, 0);
                // width in twips is limited to 0..31680
                if (w > 31680) {
                    w = 31680;
                } else if (w < 0) {
                    w = 0;
                }
                w *= 50;
                switch(type) {
                    case 0:
                        record.setAttribute(203, 1, Integer.valueOf(w));
                        break;
                    case 1:
                        record.setAttribute(203, 3, Integer.valueOf(w));
                        break;
                	case 2:
                        record.setAttribute(203, 2, Integer.valueOf(w));
                        break;
                    case 3:
                        record.setAttribute(203, 4, Integer.valueOf(w));
                        break;
                }
            }
        }

    }

    private void handleNoteRef(Element element, boolean isFootnote) {
        String id = element.attributeValue("id");
        if (StyleParser.hasText(id)) {
            if (isFootnote) {
                Element fnElement = this.commentElements.get(id);
                if (fnElement != null) {
                    attrStyleManager.setNoteType(this.currentRun, NOTETYPE_FTN);
                    this.commentPositions.addElement(this.currentPosition);
                    this.commentNodes.addElement(fnElement);
                    this.columnCount++;
                }
            } else {
                Element enElement = this.elementsByKey.get(id);
                if (enElement != null) {
                    attrStyleManager.setNoteType(this.currentRun, NOTETYPE_END);
                    this.footerOffsets.addElement(this.currentPosition);
                    this.elementListAlt.addElement(enElement);
                    this.footerCount++;
                }
            }
        }
        if ("1".equals(element.attributeValue("customMarkFollows"))) {
            attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_MARK);
        } else {
            attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_AUTO);
            appendText(ExportConstants.NOTE_MARK);
        }
    }

    private void setNoteKind(boolean isFootnote) {
        attrStyleManager.setNoteType(this.currentRun, isFootnote ? NOTETYPE_FTN : NOTETYPE_END);
        attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_AUTO);
        appendText(ExportConstants.NOTE_MARK);
    }

    private boolean readSpacingAttr(Element element, int flag, boolean matches) {
        String unit = element.attributeValue("type");
        if (StyleParser.hasText(unit) && "dxa".equalsIgnoreCase(unit)) {
            String value = element.attributeValue("w");
            if (StyleParser.hasText(value)) {
                int left = NumberParser2.parseInt(value, 0);
                if (left > 31680) {
                    left = 31680;
                } else if (left < 0) {
                    left = 0;
                }
                left *= 50;
                if (flag == 0) {
                    this.cellAttrs.hasLeftMargin = true;
                    this.cellAttrs.leftMargin = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.record
                            .getAttribute(203, 1))) {
                        matches = false;
                    }
                } else if (flag == 1) {
                    this.cellAttrs.hasTopMargin = true;
                    this.cellAttrs.topMargin = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.record
                            .getAttribute(203, 3))) {
                        matches = false;
                    }
                } else if (flag == 2) {
                    this.cellAttrs.hasRightMargin = true;
                    this.cellAttrs.rightMargin = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.record
                            .getAttribute(203, 2))) {
                        matches = false;
                    }
                } else if (flag == 3) {
                    this.cellAttrs.hasBottomMargin = true;
                    this.cellAttrs.bottomMargin = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.record
                            .getAttribute(203, 4))) {
                        matches = false;
                    }
                }
            }
        }
        return matches;
    }

    private void appendSeparator(int kind) {
        String separator = kind == 0 ? "{" : kind == 1 ? "|" : "}";
        setFieldFlag(currentRun, 0);
        appendRun(currentRun, separator);
    }

    private void flushRevisions(SimpleAttributeSet attrs) {
        int elemCount = this.intArrayList.size();
        if (elemCount > 0) {
            int[] tempResult = new int[elemCount * 4];
            for (int i = 0; i < elemCount; ++i) {
                System.arraycopy(this.intArrayList.get(i), 0, tempResult, i * 4, 4);
            }
            int[] result = attrStyleManager.getRevision(attrs);
            if (result != null) {
                int[] tempResult2 = tempResult.clone();
                int[] tempResult3 = new int[tempResult2.length + result.length];
                System.arraycopy(result, 0, tempResult3, 0, result.length);
                System.arraycopy(tempResult2, 0, tempResult3, result.length, tempResult2.length);
                tempResult = tempResult3;
            }
            attrStyleManager.setRevision(attrs, tempResult);
        }
    }

    private void dispatchElement(Element elem) {
        if (elem == null) return;
        String name = elem.getName();
        char letter = name.length() == 1 ? name.charAt(0) : '\u0000';
        switch (letter) {
            case 'p':
                if ("p".equals(name)) {
                    readChildren(elem);
                    if (this.hasUnitedChar && this.tableDepth > 0) {
                        this.hasUnitedChar = false;
                    }
                    finishParagraph();
                    break;
                }
            case 'r':
                if ("r".equals(name)) {
                    pushState();
                    readChildren(elem);
                    popState();
                    break;
                }
            case 't':
                if ("t".equals(name)) {
                    appendText(elem.getText());
                    break;
                }
            default:
                switch (name.length()) {
                    case 1:
                        readChildren(elem);
                        break;
                    case 2:
                        if ("rt".equals(name)) {
                            if (this.fieldRange != null) this.fieldRange.mode = 1;
                            readChildren(elem);
                        } else if ("br".equals(name)) {
                            applyBreakType(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 3:
                        if ("tbl".equals(name)) {
                            parseTable(elem);
                            break;
                        } else if ("pPr".equals(name)) {
                            this.fontDefaults.shapeRef = this.fieldAccess.readParagraph(elem, this.fontDefaults.baseAttrs, null, false);
                            this.fontDefaults.styleFlag = this.fieldAccess.styleFlag;
                            if (this.hasUnitedChar && this.tableDepth > 0) {
                                this.fontInfoHolder = this.fontDefaults.shapeRef;
                            }
                            break;
                        } else if ("del".equals(name)) {
                            recordRowSpan(elem, 2);
                            readChildren(elem);
                            popRange();
                            break;
                        } else if ("ins".equals(name)) {
                            recordRowSpan(elem, 1);
                            readChildren(elem);
                            popRange();
                            break;
                        } else if ("rPr".equals(name)) {
                            this.fieldAccess.readRun(elem, this.currentRun, false);
                            break;
                        } else if ("tab".equals(name)) {
                            appendText("\t");
                        } else if ("sym".equals(name)) {
                            parseSymbolChar(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 4:
                        if ("pict".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("ruby".equals(name)) {
                            this.fieldRange = new FormatInfo();
                            readChildren(elem);
                            finishRuby();
                            this.fieldRange = null;
                            break;
                        }
                        readChildren(elem);
                        break;
                    case 5:
                        readChildren(elem);
                        break;
                    case 6:
                        if ("object".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("sectPr".equals(name)) {
                            this.fieldAccess.readSection(elem);
                            break;
                        }
                        if ("rubyPr".equals(name)) {
                            if (this.fieldRange != null) this.parseRuby(elem);
                            break;
                        } else if ("ffData".equalsIgnoreCase(name)) {
                            if (this.fieldDepth > 0) {
                                this.fieldInfo = this.cellList.elementAt(this.fieldDepth - 1);
                                this.fieldInfo.dataElement = elem;
                                break;
                            }
                            break;
                        }
                    case 7:
                        if ("fldChar".equals(name)) {
                            handleFldChar(elem);
                            readChildren(elem);
                            break;
                        }
                        if ("drawing".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("delText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        }
                        if ("fldData".equalsIgnoreCase(name)) {
                            if (this.fieldDepth > 0) {
                                this.fieldInfo = this.cellList.elementAt(this.fieldDepth - 1);
                                this.fieldInfo.dataElement = elem;
                                break;
                            }
                            break;
                        }
                    case 8:
                        if ("rubyBase".equals(name)) {
                            if (this.fieldRange != null) this.fieldRange.mode = 2;
                            readChildren(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 9:
                        if ("fldSimple".equals(name)) {
                            prepareSimpleField();
                            handleFldSimple(elem);
                            applyBaseStyle();
                            break;
                        } else if ("instrText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        } else if ("hyperlink".equalsIgnoreCase(name)) {
                            if (readHyperlink(elem)) {
                                readChildren(elem);
                                popElement();
                            }
                            break;
                        }
                    case 10:
                        if ("endnoteRef".equals(name)) {
                            setNoteKind(false);
                            break;
                        }
                        if ("softHyphen".equals(name)) {
                            appendText(String.valueOf(SOFT_HYPHEN));
                            break;
                        }
                    case 11:
                        if ("footnoteRef".equals(name)) {
                            setNoteKind(true);
                            break;
                        } else if ("bookmarkEnd".equalsIgnoreCase(name)) {
                            readBookmark(1, elem);
                            break;
                        }
                        readChildren(elem);
                        break;
                    default:
                        if ("commentRangeStart".equals(name)) {
                            collectBookmarks(elem);
                            break;
                        } else if ("commentRangeEnd".equals(name)) {
                            recordPendingEnd(elem);
                            break;
                        } else if ("commentReference".equals(name)) {
                            recordBookmarkStart(elem);
                            break;
                        } else if ("footnoteReference".equals(name)) {
                            handleNoteRef(elem, true);
                            break;
                        } else if ("endnoteReference".equals(name)) {
                            handleNoteRef(elem, false);
                            break;
                        } else if ("bookmarkStart".equalsIgnoreCase(name)) {
                            readBookmark(0, elem);
                            break;
                        } else if ("delInstrText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        } else if ("noBreakHyphen".equals(name)) {
                            appendText(String.valueOf(NOBREAK_HYPHEN));
                            break;
                        }
                        readChildren(elem);
                }
        }
    }

    private boolean isKnownPart(String part) {
        try {
            String code;
            int pos;
            if (part == null || part.length() < 1) return false;
            code = part.toLowerCase().trim();
            pos = code.indexOf(" ");
            if (pos > -1) {
                code = code.substring(0, pos);
            }
            if (code.length() < 1) return false;
            pos = CellUtil.getFieldCode(code);
            if (pos != -1) {
                fieldInfo.code = pos;
                fieldInfo.recognized = true;
                fieldInfo.startPos = this.currentPosition;
                if (isBreakAllowed())
                    addSection(0);
            }
            return fieldInfo.recognized;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return fieldInfo.recognized;
        }
    }

    private void finishParts() {
        if (this.oxEquationInfo != null) {
            ArrayList<Integer> frameId = this.oxEquationInfo.getLayerIds();
            IntHashtable2 point = this.oxEquationInfo.getShapeMap();
            if (frameId != null) {
                int count = frameId.size();
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        int data = frameId.get(i).intValue();
                        Integer bindId = (Integer) point.get(data);
                        ShapeObject autoshape = null;
                        if (bindId != null) {
                            autoshape = (ShapeObject) this.oxEquationInfo.model.getObjectTable().get(bindId);
                        }
                        if (autoshape != null)
                            ((WPShapeMediator) this.wpDocument.getHandler(2))
                                    .addLayer(autoshape.getObjectId());
                    }
                    frameId.clear();
                    point.clear();
                }
            }
        }
    }

    private void appendText(String result) {
        try {
            if (StyleParser.hasText(result)) {
            	SimpleAttributeSet attrs;
                if (this.fieldInfo != null && this.fieldInfo.open && this.fieldInfo.stage == 19) {
                    fieldInfo.instruction = fieldInfo.instruction.concat(result);
                    if (!fieldInfo.recognized) {
                        isKnownPart(fieldInfo.instruction);
                    }
                    if (!fieldInfo.recognized || !isBreakAllowed()) {
                        fieldInfo.texts.add(result);
                        fieldInfo.attrs.add(currentRun);
                        return;
                    }
                    int count = fieldInfo.texts.size();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            attrs = fieldInfo.attrs.elementAt(i);
                            setFieldFlag(attrs, 0);
                            appendRun(attrs, fieldInfo.texts.elementAt(i));
                        }
                        fieldInfo.texts.removeAllElements();
                        fieldInfo.attrs.removeAllElements();
                    }
                    if (fieldInfo.code == 86) {
                        hasPendingBreak = true;
                    }
                    setFieldFlag(currentRun, 0);
                    attrs = currentRun;
                } else if (this.fieldInfo != null && this.fieldInfo.stage == 20) {
                    int sid;
                    if (fieldInfo.recognized && isBreakAllowed()) {
                        setFieldFlag(currentRun, 1);

                        if (hasPendingBreak && (fieldInfo.code == 66 || fieldInfo.code == 71 || fieldInfo.code == 73)) {
                            if (AttributeTextBuilder.hasAttribute(currentRun, -307, wpDocument)) {
                                sid = attrStyleManager.getBasedStyle(currentRun);
                                short styles[] = attrStyleManager.getStyle(sid);
                                if (styles != null) {
                                    sid = attrStyleManager.getStyleID(styles);
                                    if (sid == 85) {
                                        currentRun.removeAttr(-307);
                                    }
                                }
                            }
                        }
                    }
                    if(fieldInfo.code == CODE_MACROBUTTON
                            || fieldInfo.code == CODE_TA
                            || fieldInfo.code == CODE_FORMTEXT
                            || fieldInfo.code == CODE_FORMDROPDOWN)
                        return;
                    attrs = currentRun;
                } else {
                    attrs = currentRun;
                }
                appendRun(attrs, result);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void handleFldChar(Element flagElem) {
        try {
            String type = flagElem.attributeValue("fldCharType");
            if ("begin".equalsIgnoreCase(type)) {
                newCell(true);
            } else if ("separate".equalsIgnoreCase(type)) {
                popStyleName();
                finishNotes();
            } else if ("end".equalsIgnoreCase(type)) {
                finishFields();
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void finishNotes() {
        if (fieldDepth > 0) {
            fieldInfo = cellList.elementAt(fieldDepth - 1);
            fieldInfo.stage = 20;
            fieldInfo.separatorPos = currentPosition;
            if (fieldInfo.recognized && isBreakAllowed()) {
                addSection(1);
            } else if (!hasPendingBreak && fieldInfo.code == 66) {
                parseHyperlinkField();
            }
        }
    }

    private void readShape(Element shapeElem) {
        String partName = baseName;
        if (this.oxEquationInfo == null) {
            this.oxEquationInfo = new DrawingReader(partName, this.docModel, this.wpDocument,
                    this.currentPart, this.elementAccess, this);
        } else {
            this.oxEquationInfo.setPart(this.currentPart);
        }

        SimpleAttributeSet tmpRun = this.currentRun.copy();
        ShapeObject shape = this.oxEquationInfo.parseDrawing(shapeElem);
        if (shape != null && shape.getGroup() == null) {
            int type = shape.getShapeType();
            if (this.columnCount2 != 0 && this.columnCount2 != 2 && this.columnCount2 != 7
                    && (type == 1 || type == 7 || shape.getLayoutType() != 6)) {
                return;
            }
            int id = shape.getObjectId();
            if (id > -1) {
                attrStyleManager.setAutoshape(this.currentRun, id);
                appendRun(this.currentRun, String.valueOf('\u0008'));
                int pos = this.positionMapper.addPosition(this.currentPosition - 1L, true);
                shape.setPositionID(pos);
                if (type == 22 || type == 21) {
                    ShapeUtil.setPositionRecursive(shape, pos);
                }
                if (shape.getLayoutType() == 6 && this.currentElement != null) {
                    shape.setAnchorLevel(this.currentDepth);
                }
            }
        }
        this.currentRun = tmpRun;
    }

    private void finishFields() {
        if (fieldDepth > 0) {
            fieldInfo = cellList.elementAt(--fieldDepth);
            if (fieldInfo.recognized && isBreakAllowed()) {
                if (fieldInfo.stage == 19 && !CellUtil.isSimpleCode(fieldInfo.code)) {
                    if (fieldInfo.code == CODE_FORMTEXT) {
                        applyCheckBoxField();
                    } else if (fieldInfo.code == CODE_FORMDROPDOWN) {
                        applyDropDownField();
                    } else {
                        beginRun();
                    }
                }
                fieldInfo.endPos = currentPosition;
                if (fieldInfo.code == CODE_TOA) {
                    hasPendingBreak = false;
                } else if (fieldInfo.code == CODE_XE) {
                    applyIndexEntry();
                } else if (fieldInfo.code == CODE_DATA) {
                    applyFieldData();
                }
                addSection(2);
                popPendingNode();
            } else if (!hasPendingBreak && fieldInfo.code == 66) {
                popElement();
            } else if (fieldInfo.code == 69) {
                parseOleLinkField();
            } else if(fieldInfo.code == CODE_TA) {
                convertField();
            } else if (fieldInfo.code == CODE_MACROBUTTON) {
                applyMacroButtonField();
            } else if (isIndexField()) {
                finishBookmarks();
            }
            cellList.removeElementAt(fieldDepth);
        }
        finishFootnotes();
    }

    private void handleFldSimple(Element fldElem) {
        try {
            SimpleAttributeSet oldAttrs;
            String result = fldElem.attributeValue("instr");
            if (result == null || result.length() == 0) return;
            oldAttrs = currentRun.copy();
            newCell(false);
            fieldInfo.startPos = currentPosition;
            if (isKnownPart(result) && isBreakAllowed()) {
                setFieldFlag(currentRun = oldAttrs.copy(), 0);
                appendRun(currentRun, result);
                fieldInfo.stage = 20;
                fieldInfo.separatorPos = currentPosition;
                currentRun = oldAttrs.copy();
                addSection(1);
            } else {
                fieldInfo.instruction = result;
            }
            currentRun = oldAttrs.copy();
            readChildren(fldElem);
            currentRun = oldAttrs;
            finishFields();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean isIndexField() {
        boolean result = false;
        String part = fieldInfo.instruction.trim().toUpperCase();
        if (part.startsWith("PRIVATE") || part.startsWith("RD") || part.startsWith("TA")
                || part.startsWith("TC") || part.startsWith("XE"))
            result = true;

        return result;
    }

    private boolean readHyperlink(Element linkElem) {
        try {
            String relationsKey = linkElem.attributeValue("id");
            String anchor = linkElem.attributeValue("anchor");
            String tooltip = linkElem.attributeValue("tooltip");
            if (StyleParser.hasText(relationsKey)) {
                if (this.currentPart != null && this.currentPart.hasRelations()) {
                    String filename = this.currentPart.getRelation(relationsKey).getTarget();
                    if (StyleParser.hasText(filename)) {
                        boolean startIndex = false;
                        if (filename.indexOf("mailto:") >= 0) {
                            startIndex = true;
                        } else {
                            if (filename.startsWith("file:///")) {
                                filename = filename.substring(8);
                            } else if (filename.startsWith("file://")) {
                                filename = filename.substring(7);
                            } else if (filename.startsWith("file:/")) {
                                filename = filename.substring(6);
                            }
                            filename = filename.replaceAll("%20", " ");
                            if (StyleParser.hasText(anchor)) {
                                filename = filename + "#" + anchor;
                            }
                        }
                        addHyperlink(startIndex ? 3 : 0, filename, tooltip);
                    }
                }
            } else if (StyleParser.hasText(anchor)) {
                if (hasPendingBreak) {
                    String hyperlinkField = "Hyperlink \\l \"" + anchor + "\"";
                    if (StyleParser.hasText(tooltip))
                        hyperlinkField += (" \\o \"" + tooltip + "\"");
                    convertTableBlock(hyperlinkField, linkElem);
                    return false;
                }
                if(anchor.toUpperCase().startsWith("OLE_LINK")) {
                    headerTexts.addElement(anchor);
                }
                addHyperlink(1, anchor, tooltip);
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void finishBookmarks() {
        int count = fieldInfo.texts.size();
        SimpleAttributeSet attrs;
        if (count > 0) {
            attrs = fieldInfo.attrs.elementAt(0).copy();
            attrStyleManager.setHidden(attrs, true);
            appendRun(attrs, "{");
            for (int i = 0; i < count; ++i) {
                attrs = fieldInfo.attrs.elementAt(i);
                attrStyleManager.setHidden(attrs, true);
                appendRun(attrs, fieldInfo.texts.elementAt(i));
            }
            attrs = fieldInfo.attrs.elementAt(0).copy();
            attrStyleManager.setHidden(attrs, true);
            appendRun(attrs, "}");
        }
    }
}
