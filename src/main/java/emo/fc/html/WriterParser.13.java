package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.book.model.SheetView;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.image.ImageKit;
import emo.docmodel.attr.base.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class WriterParser {

    private static final int BODY_BASE = 15;

    private static final int OUTLINE_ROLE = 66;

    private static final int LABEL_LINK = 86;

    private static final int STATE_TOP_LEVEL = 0;

    private static final int DOCUMENT_ROLE = 20;

    private static final int ROW_DEFAULT = 111;

    private static final int LEVEL_OPEN = 0;

    private static final int PAGE_REFERENCE = 71;

    private static final int FIGURE_ROLE = 62;

    private static final int CONTENT_PRIMARY = 0;

    private static final int CONTENT_SECONDARY = 1;

    private static final int CELL_LIST_ITEM = 2;

    private static final int BOOKMARK_COMMENT_ALT = 350;

    private static final int CELL_ACTIVE = 1;

    private com.android.a.a.g dataSource;

    private MsoStyleImporter styler;

    private String annotationAuthor;

    private String commentAuthor;

    private Vector<EditableObject> shapes;

    private ArrayList<EditableObject> floatingFrames;

    private int colSpan;

    private ParaState current;

    ArrayList<Element> elementList;

    private ArrayList<Float> sectionHeights;

    private AttributeSet currentStyle;

    private SheetView currentSheet;

    private WPDocument document;

    private DoorsRecord cellDoor;

    private DoorsRecord charTable;

    private DoorsDocument docSession;

    private AttributeStyleManager attrModel;

    private long currentOffset;

    private long currentPos;

    private int mode;

    private boolean endRowPending;

    private int defaultLevel = ROW_DEFAULT;

    private int lastRow = ROW_DEFAULT;

    private DocumentState stateStack = new DocumentState();

    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.defaults);

    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.defaults);

    private int baseStyleId = -1;

    private int lastBlockId = -1;

    private Vector<Long> endOffsets = new Vector();

    private Vector<ParaState> fieldStack = new Vector();

    private boolean firstLine = true;

    private int bookmarkOffset = -1;

    private Hashtable<String, Long> anchorIds = new Hashtable();

    private Hashtable<String, Long> anchorEnds = new Hashtable();

    private Hashtable<String, String> anchorValues = new Hashtable();

    private Hashtable<String, Long> commentDates = new Hashtable();

    private long baseIdMask = 0x5000000000000000L;

    protected int currentRow = 251;

    private int maxUnit = 251;

    private int currentOrdinal = -1;

    private WStyleSheet cssSheet = new WStyleSheet();

    private IntArrayList attrBuilder = new IntArrayList();

    private HashMap<Integer, com.android.a.a.g> cellBackgrounds = new HashMap();

    private HashMap<Integer, Integer> cellAlignments = new HashMap();

    private int docFormat;

    private String tagName;

    private String currentFilePath;

    private DocumentLoader context;

    /**
     * Turns the pending annotation into a floating, locked text-frame shape anchored between its
     * start and end positions, then clears the pending state.
     */
    private void addBookmarkComment(String text) {
        long a;
        long b;
        if (this.annotationAuthor != null && (this.currentRow < this.maxUnit)) {
            Long v = anchorIds.get(annotationAuthor);
            if (v != null) {
                ComposeElement composeElement;
                // Clears the low 32 bits so the comment body element is built at the start of the
                // current high-word range.
                currentOffset = baseIdMask &= 0xFFFFFFFF00000000L;
                composeElement = new ComposeElement(charTable, currentRow, maxUnit, 0, (short) BOOKMARK_COMMENT_ALT);
                charTable.setValue(23, (Object) composeElement);
                // Advances the high 32-bit word by one and clears the low word, so the next
                // comment body gets its own id range. For example, 0x5000000000000000 becomes
                // 0x5000000100000000.
                currentOffset = baseIdMask = baseIdMask + 0x100000000L & 0xFFFFFFFF00000000L;
                if (this.commentAuthor == null) {
                    this.commentAuthor = "Unknown";
                }
                b = anchorEnds.get(this.annotationAuthor);
                a = v.longValue();
                int start;
                int end;
                // Orders the two anchor positions so start is never after end, whichever anchor
                // was recorded first.
                if (a > b) {
                    start = document.createPosition(b, false);
                    end = document.createPosition(v.longValue(), false);
                } else {
                    start = document.createPosition(v.longValue(), false);
                    end = document.createPosition(b, false);
                }
                EditableObject editableObject = new ShapeObject(charTable, 23, 1, null, null);
                editableObject.setFloating(true);
                editableObject.setLocked2(true);
                editableObject.setTextFrame(true);
                editableObject.setIndexValue(1);
                SolidObjectEditor solidObjectEditor = editableObject.getContentObject();
                TextObject textObject;
                if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
                    textObject = (TextObject) solidObjectEditor;
                    textObject.setEditingRange(composeElement, null);
                } else {
                    textObject = new TextObject(composeElement, null, charTable.getContext().getOwner(), charTable, 13);
                    editableObject.setTarget(textObject);
                }
                textObject.setEditorType(13);
                textObject.setInitCaretPosition(bookmarkOffset);
                applyShapeLayout(editableObject);
                editableObject.setStartOffset(start);
                editableObject.setEndOffset(end);
                Long l1 = commentDates.get(annotationAuthor);
                editableObject.setAttribute((l1 == null ? System.currentTimeMillis() : l1.longValue()));
                int i = document.getRevisionTracker().getStyleIndex(commentAuthor);
                editableObject.setLayoutIndex(-1);
                editableObject.setCharStyle(i);
                editableObject.setTitle((text == null ? "" : text));
                // Default comment width is 80. It is replaced by the height recorded for b's
                // section, but only when that section index is inside sectionHeights.
                float f = 80;
                if (sectionHeights != null) {
                    start = document.getSectionIndex(b);
                    if (sectionHeights.size() > start && start >= 0) {
                        f = sectionHeights.get(start);
                    }
                }
                editableObject.resize(f, 17);
                i = editableObject.getCheckedState();
                int j = editableObject.getTypeCodeF();
                int k = ChartAttributes.setMode(charTable.getContext().getOwner(), j, i, true);
                i = ChartAttributes.setVisible(charTable.getContext().getOwner(), j, k, true);
                editableObject.setGroupIndex(i);
                // Keeps shapes ordered by anchor position. Scanning from the end, the comment goes
                // right after the last shape positioned at or before b. If no shape qualifies it
                // goes first, and if the list is empty it is appended.
                i = shapes.size() - 1;
                if (i > -1) {
                    for (int j1 = i; j1 >= 0; j1--) {
                        if (document.getPosition(shapes.get(j1).getBottomMargin()) <= b) {
                            shapes.insertElementAt(editableObject, j1 + 1);
                            break;
                        }
                        if (j1 == 0) {
                            shapes.insertElementAt(editableObject, 0);
                        }
                    }
                } else {
                    shapes.addElement(editableObject);
                }
                byte k1 = editableObject.getLayoutType();
                if (k1 == 4 || k1 == 5) {
                    if (floatingFrames == null) {
                        floatingFrames = new ArrayList();
                    }
                    floatingFrames.add(editableObject);
                } else {
                    editableObject.setAp(true);
                }
                // Both row counters move past the rows this comment consumed, so the next comment
                // starts on a fresh row.
                this.currentRow = (this.maxUnit = composeElement.getEndRow() + 1);
                updateRefIndex(editableObject.getAttrIndex2(), composeElement.getStartOffset(document), composeElement.getEndOffset(document));
            }
            annotationAuthor = null;
            commentAuthor = null;
        } else {
            annotationAuthor = null;
            commentAuthor = null;
            currentRow = maxUnit;
        }
        // Runs on both paths, so the low word is always cleared and the caret/first-line state is
        // reset after each pending comment.
        currentOffset = baseIdMask &= 0xFFFFFFFF00000000L;
        bookmarkOffset = -1;
        firstLine = true;
    }

    /**
     * Alignment is pushed again with -1 only after all children are imported, so the body's
     * alignment covers all of them.
     */
    private void processTag(Element element) {
        applyBodyStyle(element);
        importNodes(element, true);
        pushAlign(-1, false);
    }

    /**
     * Registers a new table row id with empty background and alignment before parsing, so the maps
     * hold an entry even if parsing fails. Returns author/date data for a tracked change, or null
     * when there is no style or an exception occurs.
     */
    private int[] readTableAttrs(Element element, boolean needInit) {
        try {
            int i = currentSheet.nextId();
            cellBackgrounds.put(i, null);
            cellAlignments.put(i, -1);
            int j = attrBuilder.pop();
            currentSheet.setProperty(j, 16260, 0);
            currentSheet.setProperty(j, 16269, 0);
            if (needInit) {
                currentSheet.setProperty(j, 16262, 1);
            }
            currentSheet.setProperty(j, 16261, 1);
            if (docFormat == BODY_BASE) {
                currentStyle = getElementStyle(element, true, false);
                if (currentStyle != null) {
                    styler.applyParagraphStyle(currentStyle, currentRun, true);
                }
            } else {
                currentStyle = mergeStyleAttr((AttributeSet) null, element);
            }
            String str = element.attributeValue("bgcolor", false);
            if (StyleParser.hasText(str)) {
                cellBackgrounds.put(i, StyleParser.parseColor(str));
            }
            String str1 = element.attributeValue("valign", false);
            if (StyleParser.hasText(str1)) {
                // valign "top" maps to 0 and "bottom" to 2. Any other value, including "middle",
                // maps to 1.
                int b = "top".equalsIgnoreCase(str1) ? CONTENT_PRIMARY : ("bottom".equalsIgnoreCase(str1) ? CELL_LIST_ITEM : CONTENT_SECONDARY);
                cellAlignments.put(i, b);
            }
            str = element.attributeValue("height", false);
            if (StyleParser.hasText(str)) {
                float f = StyleParser.parseCssFloat(str);
                if (f > 0) {
                    // Heights are stored times 1000, so "12.5" becomes 12500. Zero or negative
                    // values keep the default of 0.
                    currentSheet.setProperty(j, 16260, (int) (f * 1000.0F));
                }
            }
            if (currentStyle != null) {
                str = (String) currentStyle.getAttribute("page-break-inside");
                if (StyleParser.hasText(str) && "avoid".equalsIgnoreCase(str)) {
                    currentSheet.setProperty(j, 16261, 0);
                }
                // The CSS height is read after the attribute height, so it overrides it.
                str = (String) currentStyle.getAttribute("height");
                if (StyleParser.hasText(str)) {
                    float f = StyleParser.parseCssFloat(str);
                    if (f > 0) {
                        currentSheet.setProperty(j, 16260, (int) (f * 1000.0F));
                    }
                }
                str = (String) currentStyle.getAttribute("mso-height-rule");
                if ("exactly".equalsIgnoreCase(str)) {
                    currentSheet.setProperty(j, 16269, CELL_ACTIVE);
                }
                str = (String) currentStyle.getAttribute("background");
                if (StyleParser.hasText(str)) {
                    cellBackgrounds.put(i, StyleParser.parseColor(str));
                }
                // background-color is read after background, so it wins when both are set.
                str = (String) currentStyle.getAttribute("background-color");
                if (StyleParser.hasText(str)) {
                    cellBackgrounds.put(i, StyleParser.parseColor(str));
                }
                // Precedence among tracked-change markers: inserted over prop-change over deleted.
                String str2 = (String) currentStyle.getAttribute("mso-table-deleted");
                int[] arrayOfInt1 = StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 2) : null;
                str2 = (String) currentStyle.getAttribute("mso-table-prop-change");
                arrayOfInt1 = StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 12) : arrayOfInt1;
                str2 = (String) currentStyle.getAttribute("mso-table-inserted");
                return (StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 1) : arrayOfInt1);
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
        return null;
    }

    /**
     * After each element, a pending comment is completed. Its prefix offset is set first, then its
     * body is imported while the anchor is known, then the comment shape is built.
     */
    private void processElements() {
        int i = elementList == null ? 0 : elementList.size();
        String str = "";
        Element element;
        for (int b = 0; b < i; b++) {
            element = elementList.get(b);
            processElement3(element);
            if (annotationAuthor != null) {
                if ((bookmarkOffset == -1) && (stateStack.counter == STATE_TOP_LEVEL)) {
                    str = anchorValues.get(annotationAuthor);
                    if (str == null) {
                        str = "";
                    }
                    StringBuilder buf = new StringBuilder();
                    // Comment text starts after a generated prefix, and this is its length plus
                    // one. With an empty value and author "ab", the prefix is 7 chars, so
                    // bookmarkOffset is 8. It is computed only once per pending comment, and only
                    // at the top nesting level.
                    bookmarkOffset = (buf.append("批注[").append(str).append(annotationAuthor).append("]：").toString().length() + 1);
                    // The prefix length is also added to currentOffset, so later content lands
                    // after the prefix.
                    currentOffset += bookmarkOffset;
                }
                if (element != null && anchorIds.get(annotationAuthor) != null) {
                    processElement2(element);
                }
                addBookmarkComment(str);
            }
        }
    }

    /**
     * Each mode starts its offsets in a distinct top range: 0 for mode 0, 0x1000… for mode 2,
     * 0x2000… for mode 7, 0x3000… for mode 1 and 0x4000… for mode 4. Modes 3 and 5 continue from
     * baseIdMask and leave endRowPending false. Mode 6 and unknown values change nothing.
     */
    private void setParseMode(int i) {
        switch (i) {
            case 0:
                endRowPending = true;
                mode = i;
                currentOffset = currentPos = 0L;
                break;
            case 1:
                endRowPending = true;
                mode = i;
                currentOffset = currentPos = 3458764513820540928L;
                lastRow = defaultLevel;
                break;
            case 2:
                endRowPending = true;
                mode = i;
                currentOffset = currentPos = 1152921504606846976L;
                break;
            case 3:
                endRowPending = false;
                mode = i;
                currentOffset = currentPos = baseIdMask;
                break;
            case 4:
                endRowPending = true;
                mode = i;
                currentOffset = currentPos = 4611686018427387904L;
                lastRow = defaultLevel;
                break;
            case 5:
                endRowPending = false;
                mode = i;
                currentOffset = currentPos = baseIdMask;
                break;
            case 6:
            default:
                break;
            case 7:
                endRowPending = true;
                mode = i;
                currentOffset = currentPos = 2305843009213693952L;
        }
    }

    private void applyBodyStyle(Element element) {
        try {
            String str2;
            String str3 = null;
            if (docFormat == BODY_BASE) {
                AttributeSet set = getElementStyle(element, true, false);
                if (set != null) {
                    styler.parseParagraphStyle(set, alignTarget, -1, false, true);
                    styler.applyParagraphStyle(set, currentRun, true);
                    str2 = (String) set.getAttribute("text-align");
                    if (StyleParser.hasText(str2)) {
                        // text-align "center" or "middle" maps to 1 and "right" to 2. Anything
                        // else maps to 0.
                        int i = "center".equalsIgnoreCase(str2) || "middle".equalsIgnoreCase(str2) ? 1 : ("right".equalsIgnoreCase(str2) ? CELL_LIST_ITEM : CONTENT_PRIMARY);
                        pushAlign(i, true);
                    }
                    str3 = (String) set.getAttribute("background-color");
                    if (!StyleParser.hasText(str3)) {
                        str3 = (String) set.getAttribute("background");
                        if (StyleParser.hasText(str3)) {
                            String[] arrayOfString = StyleParser.splitWords(str3);
                            // only a "#" colour out of the background shorthand is taken
                            str3 = null;
                            for (String str : arrayOfString) {
                                if (StyleParser.hasText(str) && str.startsWith("#")) {
                                    str3 = str;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            str2 = element.attributeValue("text", false);
            // The "windowtext" keyword is skipped here and for link and vlink, so only explicit
            // colours are applied.
            if (StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                dataSource = StyleParser.parseColor(str2);
            }
            str2 = element.attributeValue("link", false);
            // The link colour is not applied while inHeader is set, and the vlink colour is not
            // applied while inFooter is set.
            if (!styler.inHeader && StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                setStyleColor(85, StyleParser.parseColor(str2));
            }
            str2 = element.attributeValue("vlink", false);
            if (!styler.inFooter && StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                setStyleColor(86, StyleParser.parseColor(str2));
            }
            str2 = element.attributeValue("style", false);
            if (StyleParser.hasText(str2)) {
                currentStyle = cssSheet.getDeclaration(str2);
                applyTabSettings(currentStyle);
            }
            int i = attrModel.addAttrToPool(styler.baseStyle2.getAttributes(document), 268435467);
            cellDoor.setValue(1, CONTENT_PRIMARY, ConstantPool.internInteger(i));
            document.setAttrsID(i);
            AttributeTable attributeTable = docSession.getAttributeTable();
            // The bgcolor attribute is used only when the style gave no background-color or "#"
            // colour.
            if (!StyleParser.hasText(str3)) {
                str3 = element.attributeValue("bgcolor", false);
            }
            if (StyleParser.hasText(str3)) {
                document.setAttrsID(attributeTable.setInt(268435467, document.getAttrsID(), 61,
                        FillAttrKit.buildFillWithMode(attributeTable, 268435479, -1, false, -1, StyleParser.parseColor(str3), CONTENT_PRIMARY)));
            }
            String str1 = element.attributeValue("background", false);
            // A background value of "true" is not treated as an image path.
            if (StyleParser.hasText(str1) && !"true".equalsIgnoreCase(str1)) {
                URL uRL = null;
                try {
                    if (context.mhtmlMode) {
                        uRL = StyleParser.resolveUrl(context.sourceUrl, str1, context.remote);
                    } else if (context.isMht() || context.mhtmlSource) {
                        uRL = new URL("file:///" + context.getMhtArchive().resolve(str1));
                    } else {
                        uRL = StyleParser.resolveUrl(currentFilePath, str1, context.remote);
                    }
                } catch (Exception ignored) {
                }
                if (uRL != null) {
                    String str = ImageKit.getFormatPath(uRL.getPath());
                    // Targets ending in html, htm or jsp are pages, not images, so they are not
                    // used as a fill.
                    if (!str.endsWith("html") && !str.endsWith("htm") && !str.endsWith("jsp")) {
                        document.setAttrsID(attributeTable.setInt(268435467, document.getAttrsID(), 61,
                                FillAttrKit.buildFillWithMode(attributeTable, 268435479, -1, str, 1, false, CONTENT_PRIMARY)));
                    }
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * Reads the first word of a field code, lowercased, e.g. "PAGEREF _Toc1 \h" gives "pageref". A
     * backslash in that word truncates it and marks the frame visible. Null or blank input returns
     * false.
     */
    private boolean parseFieldCode(String str) {
        try {
            if (str != null) {
                if (str.length() < 1) {
                    return false;
                } else {
                    String str2 = str.toLowerCase().trim();
                    int i = str2.indexOf(" ");
                    if (i > -1) {
                        str2 = str2.substring(0, i);
                    }
                    if ((i = str2.indexOf("\\")) > -1) {
                        str2 = str2.substring(0, i);
                        current.visible = true;
                    }
                    if (str2.length() < 1) {
                        return false;
                    } else {
                        int j = CellUtil.getFieldTypeCode(str2);
                        if (j == -1) {
                            if (str2.startsWith("eq\\")) j = FIGURE_ROLE; else if (str2.startsWith("pageref")) {
                                j = PAGE_REFERENCE;
                                current.visible = true;
                            }
                        }
                        // In mode 3, a field whose type code is 55 is dropped when it sits exactly
                        // at the comment's prefix offset. Only the low 32 bits of currentOffset
                        // are compared against bookmarkOffset.
                        if ((j == 55) && (mode == 3) && ((currentOffset & 0xFFFFFFFFL) == bookmarkOffset)) {
                            j = -1;
                        }
                        if (j != -1) {
                            current.level = j;
                            current.hidden = true;
                            current.createdAt = currentOffset;
                            if (isInlineContent()) {
                                markBlock(LEVEL_OPEN);
                            }
                        }
                        // Returns the current frame's hidden flag. It can already be true from an
                        // earlier code even when no type was found here.
                        return current.hidden;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
        return current.hidden;
    }

    private void applyTabLeader() {
        try {
            if (colSpan > LEVEL_OPEN) {
                // colSpan is used as the fieldStack depth, and only the top frame is examined.
                current = fieldStack.elementAt(colSpan - CELL_ACTIVE);
                if (current.level == LABEL_LINK) {
                    int k = 1;
                    String str1 = "\\l \"", leaderSpec;
                    short aword0[] = attrModel.getTabset(alignTarget);
                    if (aword0 != null) {
                        int j = AttributeUtils.countAttrs(aword0);
                        float f = -1;
                        // Chooses the tab stop with the largest value. If none is found, or its
                        // index is 0, no leader switch is written.
                        for (int l = 0; l < j; l++) {
                            float f1 = AttributeUtils.getFloatAttr(aword0, l);
                            if (f1 > f) {
                                k = AttributeTextBuilder.getBookmarkIndex(aword0, l);
                                f = f1;
                            }
                        }
                    }
                    if (k == 0) {
                        return;
                    }
                    // A separating space is added only when the label does not already end with
                    // one. For example, a label "TOC" and index 3 give ` \l "3"`.
                    leaderSpec = !current.label.endsWith(" ") ? " \\l \"" : str1;
                    leaderSpec += String.valueOf(k) + "\"";
                    markFieldHidden(currentRun, LEVEL_OPEN);
                    appendText(currentRun, leaderSpec);
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void skipIndex(int i) {
    }

    /**
     * Writes str as a complete hidden field: begin mark, hidden text, then end mark. Each step
     * works on a fresh copy of the saved run so hidden formatting does not leak, and the original
     * run is restored at the end.
     */
    private void appendText2(String str) {
        SimpleAttributeSet sca = currentRun.copy();
        pushFrame(false);
        current.createdAt = currentOffset;
        current.level = OUTLINE_ROLE;
        current.hidden = true;
        markBlock(LEVEL_OPEN);
        currentRun = sca.copy();
        markFieldHidden(currentRun, LEVEL_OPEN);
        appendText(currentRun, str);
        current.index = DOCUMENT_ROLE;
        current.modifiedAt = currentOffset;
        currentRun = sca.copy();
        markBlock(1);
        currentRun = sca;
    }

    private void processChildren2(Element element) {
        List list = element.content(false);
        if (StyleParser.isNotEmpty(list)) {
            for (int j = 0, k = list.size(); j < k; j++) {
                Node node = (Node) list.get(j);
                // Only element nodes (DOM node type 1) are processed, so text and comment nodes
                // are ignored.
                if (node.getNodeType() == CELL_ACTIVE) {
                    processElement((Element) node);
                }
            }
        }
    }

    private void initStyleIndexes() {
        // Runs once, since -1 marks the ids as not yet looked up. Each id is added to both buffers
        // at most once.
        if (baseStyleId == -1) {
            baseStyleId = attrModel.getStyleIndexByID(85);
            if (!styler.numberBuffer.contains(baseStyleId)) {
                styler.numberBuffer.append(baseStyleId);
            }
            if (!styler.indexBuffer.contains(baseStyleId)) {
                styler.indexBuffer.append(baseStyleId);
            }
            lastBlockId = attrModel.getStyleIndexByID(86);
            if (!styler.numberBuffer.contains(lastBlockId)) {
                styler.numberBuffer.append(lastBlockId);
            }
            if (!styler.indexBuffer.contains(lastBlockId)) {
                styler.indexBuffer.append(lastBlockId);
            }
        }
    }

    /**
     * A FRAME with a src loads that file in place of its children. HEAD and COMMENT are skipped,
     * and FRAMESET and HTML just recurse into their children.
     */
    private void processElement(Element element) {
        String str = element.getName();
        String src;
        if ("FRAME".equals(str)) {
            src = element.attributeValue("src", false);
            if (StyleParser.hasText(src)) {
                loadHtmlFile(src);
                return;
            } else {
                return;
            }
        } else if (!"FRAMESET".equals(str) && !"HTML".equals(str)) {
            if ("BODY".equals(str)) {
                processElement2(element);
                return;
            } else if ("HEAD".equals(str) || "COMMENT".equals(str)) {
                return;
            } else {
                if ("BR".equals(str)) {
                    processPageBreak(element);
                    return;
                }
                if ("IMG".equals(str)) {
                    importImage(element);
                    return;
                }
                if (ShapeReader.isShapeTag(str, true)) {
                    importParagraph((List) null, element);
                    return;
                }
                // The "![IF !VML]" branch flushes buffered content, and any other tag is ignored
                // at this level.
                if ("![IF !VML]".equals(str)) {
                    flushBuffers(element);
                }
                return;
            }
        } else {
            processChildren2(element);
            return;
        }
    }

    private boolean isUserBookmark(String aNodeName) {
        // Names with the prefixes _ftn, _edn or _mso are not treated as user bookmarks.
        return !aNodeName.startsWith("_ftn") && !aNodeName.startsWith("_edn") && !aNodeName.startsWith("_mso");
    }

    /**
     * Closes the top frame on fieldStack. An end mark is written only if the frame was hidden and
     * the content is inline.
     */
    private void closeEntry() {
        if (colSpan > LEVEL_OPEN) {
            current = fieldStack.elementAt(colSpan - CELL_ACTIVE);
            current.index = DOCUMENT_ROLE;
            current.modifiedAt = currentOffset;
            if (current.hidden && isInlineContent()) {
                markBlock(1);
            }
        }
    }


}
