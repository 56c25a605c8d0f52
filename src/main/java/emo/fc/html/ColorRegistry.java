package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.FileContext;
import emo.graphics.shape.GShapeUtil;
import emo.drawing.shape.GroupShape;
import emo.iface.doc.model.LeafElement;
import emo.iface.doc.model.TextDocument;
import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.RangeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.text.field.FieldRange;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.style.model.ColorScheme;
import emo.style2.NamedIndexList;
import emo.style2.ShapeStyle;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.LeafFactory;
import emo.wp.model.OffsetTable;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class ColorRegistry {
    public char[] charBuf;
    public byte[] byteBuf;
    public byte[] auxByteBuffer;
    private Node currentNode;
    private AttributeSet cssStyle;
    private StringTokenizer tokenizer;
    private WStyleSheet styleSheet;
    private IntArrayList bodyTextStyle;
    private IntArrayList formatRecord;
    private ShapeReader elementProcessor;
    private Node firstNode;
    private Node secondNode;
    private Node thirdNode;
    private Node fourthNode;
    private long bodyPos;
    private long charCountMain;
    private String currentText;
    private int elementCount;
    private int composeCount;
    private ShapeGroup2 currentLayout;
    private HashMap<String, Integer> colorIndexMap;
    private HashMap<String, Integer> fontIndexMap;
    private int pageCount;
    private IntHashtable2 composeTable;
    TextStyle listStyle;
    private SimpleAttributeSet baseStyle;
    private SimpleAttributeSet baseStyle2;
    private SimpleAttributeSet baseAttributes;
    private IntArrayList deletedIds;
    private boolean hasBody;
    private int sectionCount;
    private NamedIndexList actionTable;
    private Vector<Integer> integerList;
    private SimpleAttributeSet sectionAttrs;
    private String[] dateFormats;
    private String[] timeFormats;
    private String[] fieldFormats;
    private String[] styleNames;
    private int nestLevel;
    private short fieldLanguageId;
    private short baseFormatId;
    private Vector<Long> offsetList;
    private Vector<ShapeStyle> actionList;
    private Vector<Boolean> flagList;
    private String currentHref;
    private int baseIndex;
    private IntArrayList hiddenIds;
    private int fieldShift;
    private String fieldCodeValue;
    private boolean isInField;
    private Vector<String> classList;
    private IntHashtable2 slideIdMap;
    private SimpleAttributeSet baseParaStyle;
    private SimpleAttributeSet bodyStyle;
    private SimpleAttributeSet charAttributes;
    private SimpleAttributeSet bodyStyle2;
    private AttributeStyleManager attrManager;
    private WPDocument document;
    private long baseOffset;
    private long bodyOffset;
    private boolean inTable;
    private TextObject textObject;
    private int pendingBreak;
    private int colorScheme;
    private int halfWidth;
    private HashMap<Integer, Integer> colorSchemes;
    private int levelBase;
    private int outlineLevel;
    private boolean adjustOffset;
    private boolean fileMode;
    private int lengthValue;
    private int endPosition;
    private boolean inList;
    private long bodyParaPos;
    private long headerPos;
    private SimpleAttributeSet pendingStyle;
    private SimpleAttributeSet bodyStyle3;
    protected WStyleSheet styleSheet2;
    private HashMap<String, ComposeElement> composeByName;
    private String currentBookmark;
    private boolean needRecalcList;
    private IntArrayList bookmarkIds;
    private HashMap<String, IntArrayList> bookmarkMap;
    private int baseFontSize2;
    private String currentFontName;
    private boolean clickPending;
    private String imageName;
    private Element pendingElement;
    private boolean collapseOutline;
    private int colCount;
    private int sectionIndex;
    private boolean fieldMode;
    private OffsetTable fieldTable;
    private int objectCount;
    protected PresentationModel slideModel;
    protected DoorsRecord bodyRecord;
    protected DoorsRecord doc;
    public WPDocument bodyStore;
    public int anchorRow;
    public int currentIndex;
    public int bodyIndex;
    public ComposeElement composeElement;
    protected char[] lineSeparators;
    public int bodyRow;
    protected int colorIndex;
    public boolean flagNumbered;
    public boolean hasTitle;
    public IntArrayList actionIds;
    protected Vector<String> names;
    protected short flags;
    public Vector<ShapeGroup> pendingObjects;
    public int layoutMode;
    public HashMap<Integer, TextAnimation> shapeById;
    public Vector<ShapeGroup> shapeAttrs;
    public char[] emptySuffix;
    public char[] chunkChars;
    public char[] parenSuffix;
    protected DocumentLoader context;
    private String docPath;
    private String basePath; // 资源所在路径

    public ColorRegistry(String path, DocumentLoader context) {
        this.context = context;
        docPath = path;
        // The resource directory bounds every local bullet image lookup, see isInsideBasePath.
        basePath = context.resourceDir;
    }

    /**
     * Returns whether the given resource name, joined to the resource path,
     * names a file within that resource path.
     */
    private boolean isInsideBasePath(String name) {
        try {
            // Both paths are canonical, so "." and ".." segments are resolved before comparing;
            // "../x.png" under "/data/res" becomes "/data/x.png" and is rejected.
            String base = new File(this.basePath + File.separator).getCanonicalPath();
            String target = new File(this.basePath + File.separator + name).getCanonicalPath();
            // The prefix ends in a separator so that a sibling such as "/data/res2" does not pass
            // as inside "/data/res". The length check rejects the base directory itself.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Builds a color scheme from a comma-separated color list. Entries that
     * cannot be parsed fall back to {@code com.android.a.a.g.k}; the entries
     * 8-11 are then reset to their default colors.
     */
    private ColorScheme parseColorList(String s) {
        String[] parts = StyleParser.splitTokens(s, ',', '0');
        ColorScheme scheme = new ColorScheme();

        int n = parts.length;
        for (int i = 0; i < n; i++) {
            com.android.a.a.g color = StyleParser.parseHexColor(parts[i]);
            if (color == null) {
                color = com.android.a.a.g.k;
            }

            // Each list entry sets the color at its own position; unparsable entries still take
            // their slot.
            scheme.setColor(i, color);
        }

        // Entries 8 to 11 are always reset to their defaults, whatever the list gave for them.
        for (int i = 8; i < 12; i++) {
            scheme.setColor(i, scheme.getDefaultColor(i));
        }

        return scheme;
    }

    /**
     * Finds the DIV child whose "shape" attribute (its own, or else that of its
     * first child element) ends with the given key. If the name does not end with
     * the key, the pending names of the shape reader are searched for an entry
     * with that name whose pending value ends with the key; a match is removed.
     */
    private Element findShapeElement(Integer key, Element content) {
        if (key == null) {
            return null;
        }

        List children = content.content();
        if (!StyleParser.isNotEmpty(children)) {
            return null;
        }

        // Matching is by suffix of the decimal key, and the first DIV in document order wins; key
        // 12 also matches a name ending in "112".
        String keyStr = String.valueOf(key);
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Node child = (Node) children.get(i);
            // Text and other non-element nodes are skipped.
            if (child.getNodeType() != Element.ELEMENT_NODE) {
                continue;
            }

            Element child2 = (Element) child;
            if ("DIV".equals(child2.getName())) {
                String shapeName = child2.attributeValue("shape", true);
                if (StyleParser.hasText(shapeName)) {
                    if (shapeName.endsWith(keyStr)) {
                        return child2;
                    }

                    // Pending names and names are parallel lists indexed together. Removing the
                    // same index from both keeps them aligned and uses the match up, so no other
                    // key can take it. The return right after the removal keeps the loop indices
                    // valid.
                    Vector<String> pendingNames = this.elementProcessor.getPendingNames();
                    if (pendingNames != null && pendingNames.size() > 0) {
                        Vector<String> names = this.elementProcessor.getNames();

                        for (int j = 0, sz = pendingNames.size(); j < sz; j++) {
                            String name = names.get(j);
                            if (shapeName.equals(name) && pendingNames.get(j).endsWith(keyStr)) {
                                pendingNames.remove(j);
                                names.remove(j);
                                return child2;
                            }
                        }
                    }
                } else {
                    Node firstNode = child2.node(0);
                    System.out.println(firstNode);

                    Element firstElem = null;
                    if (firstNode.getNodeType() == Element.ELEMENT_NODE) {
                        firstElem = (Element) firstNode;
                    }

                    if (firstElem != null) {
                        String shapeName2 = firstElem.attributeValue("shape", true);
                        if (StyleParser.hasText(shapeName2)) {
                            if (shapeName2.endsWith(keyStr)) {
                                return child2;
                            }

                            Vector<String> pendingNames = this.elementProcessor.getPendingNames();
                            if (pendingNames != null && pendingNames.size() > 0) {
                                Vector<String> names = this.elementProcessor.getNames();

                                for (int j = 0, sz = pendingNames.size(); j < sz; j++) {
                                    String name = names.get(j);
                                    if (shapeName2.equals(name) && pendingNames.get(j).endsWith(keyStr)) {
                                        pendingNames.remove(j);
                                        names.remove(j);
                                        return child2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts the text of a shape that has no matching HTML element, depending on
     * the level and the shape's placeholder type. At level 0 a mapped entry of the
     * shape reader's index map picks the font index; at level 5 a notes shape gets
     * the prompt text and its compose element is registered under the current bookmark.
     */
    private void convertShapeRun(int depth, EditableObject item, HashMap<Integer, Integer> indexMap) {
        int type = item.getPlaceholderType();

        // Type 0 is in none of the lists below, so at every depth this is the only place its text
        // is started.
        if (type == 0 && (item.getObjectKind() == 7 || GShapeUtil.isShapeObjectType(item.getShapeType()))) {
            this.lengthValue = 1;
            startParagraph(item, -1);
        }

        if (depth == 0) {
            // At depth 0, types 14, 18 and 19 first try the index map. Type 16, and these types
            // without a map entry, fall through to a start with no font size.
            if (type != 14 && type != 19 && type != 18) {
                if (type != 16) {
                    return;
                }
            } else if (indexMap != null && indexMap.size() > 0) {
                // The source index goes through the file context's remap before the lookup. A
                // mapped 0 calls updateFontIndex(false), anything else updateFontIndex(true), and
                // the text starts with baseFontSize2.
                Integer mapped = indexMap.get(this.context.getStore().getIndexRemap(Integer.valueOf(item.getSourceIndex())));
                if (mapped != null) {
                    int directColor = mapped;
                    this.lengthValue = 1;
                    if (directColor == 0) {
                        this.updateFontIndex(false);
                    } else {
                        this.updateFontIndex(true);
                    }
                    startParagraph(item, this.baseFontSize2);
                    return;
                }
            }
        } else {
            // Depths 1 to 4 accept only the listed types. Depth 5 takes only type 12, and any
            // other depth starts nothing.
            if (depth != 1 && depth != 2 && depth != 3 && depth != 4) {
                if (depth == 5 && type == 12) {
                    attachTextObject(item, 14);

                    // Same reset as startParagraph, but with a fixed based style of 10, no
                    // character attributes and default text type -1.
                    this.baseOffset = 0L;
                    this.headerPos = 0L;

                    this.anchorRow = currentIndex;

                    this.inTable = false;

                    this.fileMode = false;

                    this.endPosition = 10;

                    this.baseParaStyle = null;
                    this.charAttributes = null;

                    appendText((SlidePromptStrings.addNotesPrompt + "\r").toCharArray());
                    // anchorRow was taken before the prompt text was appended, so the compose
                    // element spans the prompt; it is moved on afterwards so the next element
                    // starts after it.
                    ComposeElement element = this.composeElement = createComposeElement(this.document, doc, anchorRow, this.currentIndex);

                    this.textObject.setEditingRange(element, null);

                    this.textObject.setDefaultTextType((byte) -1);

                    this.anchorRow = currentIndex;

                    applySectionAttrs(item);

                    if (this.composeByName == null)
                        this.composeByName = new HashMap<>();
                    // Keyed by the current bookmark; a later notes shape under the same bookmark
                    // replaces the earlier entry.
                    this.composeByName.put(this.currentBookmark, this.composeElement);
                }
                return;
            }
            if (type != 6 && type != 8 && type != 7 && type != 9 && type != 2 && type != 1 && type != 3
                    && type != 10 && type != 5) {
                return;
            }
        }
        startParagraph(item, -1);
    }

    /**
     * Ends the current paragraph at the given offset. In merge mode the paragraph
     * attributes go to the current body paragraph and the following paragraphs
     * (and, in field mode, the fields among them) are shifted; otherwise a new
     * paragraph leaf is stored in the body or compose table.
     */
    private void insertParagraph(long offset) {
        // pendingBreak becomes 1 once a paragraph leaf has been stored below.
        if (pendingBreak == 1) {
            appendText(lineSeparators);
        }
        // The based style comes from endPosition, which startParagraph sets from the placeholder
        // type.
        if (baseParaStyle == null) {
            SimpleAttributeSet style = baseParaStyle = new SimpleAttributeSet();
            attrManager.setBasedStyle(style, endPosition);
        }
        if (this.inTable && collapseOutline) {
            attrManager.setParaCollapse(baseParaStyle, true);
        }
        // Merge mode. The body paragraph at bodyRow takes the attributes and gets a new end from
        // its length. Every following row then moves by that length minus its paragraph mark: a
        // paragraph of 6 moves a row at 20-30 to 25-35.
        if (adjustOffset) {
            RangeElement paragraph = (RangeElement) this.bodyRecord.getCell(bodyRow, 0);
            paragraph.setAttributes(baseParaStyle, this.bodyRecord);
            paragraph.setEndOffset(paragraph.getStartOffset(bodyStore) + DocConvertUtil.getParagraphLength(bodyRow, this.bodyRecord));
            int rowCount = this.bodyRecord.getRowCount();
            if (rowCount > bodyRow + 1) {
                long shift = paragraph.getLength(bodyStore) - 1L;
                int row = bodyRow + 1;
                long rangeStart = 0L;
                long rangeEnd = 0L;
                for (; row < rowCount; row++) {
                    RangeElement next = (RangeElement) this.bodyRecord.getCellAt(row, 0);
                    long startOffset = next.getStartOffset(bodyStore);
                    long endOffset = next.getEndOffset(bodyStore);
                    next.setStartOffset(startOffset + shift);
                    next.setEndOffset(shift + endOffset);
                    // Field range bounds are read before the shift, so the fields below are looked
                    // up at their old offsets and then moved by the same shift.
                    if (fieldMode) {
                        if (row == bodyRow + 1) {
                            rangeStart = startOffset;
                        } else if (row == rowCount - 1) {
                            rangeEnd = endOffset;
                        }
                    }
                }
                if (fieldMode) {
                    // All three marks of each field (start, separator, end) are moved together so
                    // a field stays consistent with its own text.
                    FieldRange[] allFields = FUtilities.getAllFields(bodyStore, rangeStart, rangeEnd);
                    if (allFields != null && allFields.length > 0) {
                        if (fieldTable == null) {
                            fieldTable = new OffsetTable(bodyStore);
                        }
                        int length = allFields.length;
                        for (int i = 0; i < length; i++) {
                            fieldTable.setOffset(allFields[i].getStartMark(), allFields[i].getStartOffset(bodyStore) + shift);
                            fieldTable.setOffset(allFields[i].getSeparatorMark(), allFields[i].getSeparatorOffset(bodyStore) + shift);
                            fieldTable.setOffset(allFields[i].getEndMark(), allFields[i].getEndOffset(bodyStore) + shift);
                        }
                    }
                }
            }
            bodyOffset -= 1L;
        } else {
            // inTable picks the whole set: bodyStore, bodyOffset, bodyRecord and bodyIndex, or
            // document, baseOffset, doc and currentIndex. The row counter advances only after the
            // leaf is stored.
            boolean inBody = this.inTable;
            LeafElement leaf = LeafFactory.createLeaf(inBody ? bodyStore : document, baseParaStyle, offset,
                    inBody ? bodyOffset : baseOffset);
            DoorsRecord record;
            int row;
            if (this.inTable) {
                record = this.bodyRecord;
                row = this.bodyIndex;
            } else {
                record = doc;
                row = currentIndex;
            }
            record.setCell(row, 0, leaf);
            if (this.inTable) {
                this.bodyIndex++;
            } else {
                currentIndex++;
            }
            pendingBreak = 1;
        }
        // Cleared so the next paragraph builds a fresh based style. The position saved here is
        // where the next paragraph begins.
        baseParaStyle = null;
        if (this.inTable) {
            bodyParaPos = bodyOffset;
        } else {
            headerPos = baseOffset;
        }
    }

    /**
     * Marks the character at the given offset as a master field of the given
     * type and lets the model expand it; the offset shift is accumulated.
     */
    private void insertMasterField(long offset, int fieldType) {
        boolean inBody = this.inTable;
        WPDocument target;
        if (inBody) {
            target = this.bodyStore;
        } else {
            target = document;
        }
        // fieldShift holds the growth of fields expanded earlier, so the caller passes offsets as
        // they were before any expansion. Outside a table the offset is also relative to the start
        // of the current compose element.
        long position = offset + fieldShift;
        if (!inBody) {
            position += composeElement.getStartOffset(target);
            // Flag 0 is set and cleared under the same condition, since inBody equals inTable.
            target.setFlag(0, true);
        }
        LeafElement leaf = target.getLeaf(position);
        SimpleAttributeSet attrs = new SimpleAttributeSet(leaf.getAttributes(), target);
        attrManager.setPGFieldType(attrs, fieldType);
        this.bodyStore.setLeafAttributes(position, 1L, attrs);
        // The expansion replaces the one marked character, so the net growth is fieldEnd -
        // position - 1; with the mark at 10 and fieldEnd 14, fieldShift grows by 3 and later
        // source offsets move 3 further.
        long fieldEnd = PModelUtil.processFCMasterField(this.bodyStore, currentLayout, position, fieldType);
        this.bodyStore.remove(fieldEnd, 1L);
        fieldShift = (int) (fieldShift + (fieldEnd - position - 1L));
        if (!this.inTable) {
            target.setFlag(0, false);
        }
    }

    /**
     * Sets the click and mouse-over actions of a text range. Missing actions get
     * default ones; stored actions may be recorded in {@code actionIds}.
     */
    private void applyActions(long start, long end, ShapeStyle clickAction, ShapeStyle moveAction,
            boolean recordClick, boolean recordMove) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        if (clickAction != null) {
            int index = attrManager.setNoneSharedObject(doc, 29, clickAction);
            AttributeTextBuilder.setIntAttribute(attrs, 32727, index);
            int targetIndex = clickAction.getTargetIndex();
            // Negative targets and Integer.MAX_VALUE leave the target attribute unset.
            if (targetIndex >= 0 && targetIndex != Integer.MAX_VALUE) {
                AttributeTextBuilder.setIntAttribute(attrs, 32728, targetIndex);
            }
            // Click and move indices go to the same actionIds list, in call order.
            if (recordClick) {
                if (actionIds == null) {
                    actionIds = new IntArrayList();
                }
                actionIds.add(index);
            }
        } else {
            // A missing action still gets a default one, with 0 for click and 1 for move, so the
            // range always carries both.
            attrManager.setClickActionInfo(attrs, new ShapeStyle(inTable ? bodyRecord : doc, 0));
        }
        if (moveAction != null) {
            int index = attrManager.setNoneSharedObject(doc, 29, moveAction);
            AttributeTextBuilder.setIntAttribute(attrs, 32726, index);
            if (recordMove) {
                if (actionIds == null) {
                    actionIds = new IntArrayList();
                }
                actionIds.add(index);
            }
        } else {
            attrManager.setMoveActionInfo(attrs, new ShapeStyle(inTable ? bodyRecord : doc, 1));
        }
        TextDocument target = inTable ? bodyStore : document;
        target.setFlag(0, true);
        // In a table start is absolute in bodyStore; otherwise it is relative to the compose
        // element. A compose start of 40 with start 3 and end 8 sets 5 characters from 43.
        target.setLeafAttributes(inTable ? start : composeElement.getStartOffset(target) + start, end - start, attrs);
        target.setFlag(0, false);
    }

    /**
     * Applies the body index and font color scheme of a shape to the section of
     * the current compose element.
     */
    private void applySectionAttrs(EditableObject item) {
        int paraBodyIndex = item.getBodyIndex();
        // Nothing is written unless a color scheme is set or the body index is 1 or 2.
        // sectionAttrs is reused between calls, so an earlier body index stays in it.
        if (colorIndex != -1 || paraBodyIndex == 1 || paraBodyIndex == 2) {
            if (sectionAttrs == null) {
                sectionAttrs = new SimpleAttributeSet();
            }
            if (paraBodyIndex == 1 || paraBodyIndex == 2) {
                attrManager.setParaBodyIndex(sectionAttrs, paraBodyIndex);
            }
            attrManager.setFontColorScheme(sectionAttrs, colorIndex);
            TextDocument target;
            if (inTable) {
                target = this.bodyStore;
            } else {
                target = document;
            }
            target.setFlag(0, true);
            long startOffset = composeElement.getStartOffset(target);
            // The section covers the whole current compose element.
            target.setSectionAttributes(startOffset, composeElement.getEndOffset(target) - startOffset, sectionAttrs);
            target.setFlag(0, false);
        }
    }

    /**
     * Starts the text of a shape: resets the paragraph state, picks the based
     * style from the placeholder type and opens a new compose element.
     * A font size of -1 leaves the character attributes unset.
     */
    private void startParagraph(EditableObject item, int fontSize) {
        int type = item.getPlaceholderType();
        attachTextObject(item, 14);
        baseParaStyle = null;
        if (fontSize != -1) {
            SimpleAttributeSet attrs = charAttributes = new SimpleAttributeSet();
            // A font size of 0 is stored as 1.
            int size = fontSize == 0 ? 1 : fontSize;
            attrManager.setFontSize(attrs, size);
        } else {
            charAttributes = null;
        }
        anchorRow = currentIndex;
        inTable = false;
        baseOffset = 0L;
        headerPos = 0L;
        lengthValue = 1;
        fileMode = false;
        // endPosition must be set before any paragraph is ended, since insertParagraph uses it as
        // the based style. Types 5 and 12 ignore levelBase; unlisted types get 1.
        if (type == 3) {
            endPosition = this.levelBase;
        } else if (type == 1) {
            endPosition = this.levelBase + 9;
        } else if (type == 16 || type == 10) {
            endPosition = this.levelBase + 1;
        } else if (type == 14 || type == 18 || type == 2) {
            endPosition = this.levelBase + 10;
        } else if (type == 5 || type == 12) {
            endPosition = 10;
        } else {
            endPosition = 1;
        }
        // The separator goes in before the compose element is created, so the element covers it.
        appendText(lineSeparators);
        ComposeElement element = composeElement = createComposeElement(document, doc, anchorRow, currentIndex);
        textObject.setEditingRange(element, null);
        textObject.setDefaultTextType(DocConvertUtil.toTextType(type));
        // Moving the anchor makes the next compose element start after this one.
        anchorRow = currentIndex;
        applySectionAttrs(item);
    }

    /**
     * Walks the shapes of a group (and of nested groups) and imports each one
     * from its matching HTML element, or starts its text when there is none.
     * At level 0 the slide's own object is handled first.
     */
    private void walkShapeTree(ShapeGroup2 shape, int depth, Element node) {
        // Field mode never carries over from a previous group.
        if (this.fieldMode) {
            this.fieldMode = false;
        }

        HashMap<Integer, Integer> indexMap = this.elementProcessor.getIndexMap();

        FileContext fileCtx = this.context.getStore();
        if (depth == 0) {
            EditableObject attached = ((Slide) shape).isReadOnly();
            if (attached != null) {
                Element child = findShapeElement(fileCtx.getIndexRemap(Integer.valueOf(attached.getObjectId())), node);
                if (child != null) {
                    importParagraph(child, attached);
                    // A matched element is removed so later shapes cannot match it again.
                    node.remove(child);
                } else {
                    this.convertShapeRun(depth, attached, indexMap);
                }
            }
        }

        for (int i = 0; i < shape.getCursorPosition(); i++) {
            EditableObject entry = shape.getSlideAt(i);

            if (entry.isGroup()) {
                // Only the direct children of a group are matched; the group itself is not.
                EditableObject[] subEntries = ((GroupShape) entry).getChildren2();
                for (int k = 0; k < subEntries.length; k++) {
                    Element child = findShapeElement(fileCtx.getIndexRemap(Integer.valueOf(subEntries[k].getObjectId())), node);
                    if (child != null) {
                        importParagraph(child, subEntries[k]);
                        node.remove(child);
                    } else {
                        this.convertShapeRun(depth, subEntries[k], indexMap);
                    }
                }
            } else {
                Element child = findShapeElement(fileCtx.getIndexRemap(Integer.valueOf(entry.getObjectId())), node);
                if (child != null) {
                    importParagraph(child, entry);
                    node.remove(child);
                } else {
                    this.convertShapeRun(depth, entry, indexMap);
                }
            }
        }
    }

    /**
     * Applies the CSS style "{@code paraStyle}b" (looked up again only when
     * {@code applyFullStyle} is set) to the character attributes and the bullet
     * style: color, text raise, size, font, bold, italic, underline, emboss and
     * the bullet or numbering given by "mso-special-format".
     */
    private void applyCssStyle(String paraStyle, SimpleAttributeSet convertStyle, TextStyle textStyle,
            String specialFormat, boolean applyFullStyle) {
        // Without applyFullStyle the style looked up in an earlier call is used again.
        if (applyFullStyle) {
            this.cssStyle = this.styleSheet.getStyle(paraStyle + "b");
        }

        AttributeSet style = this.cssStyle;
        if (style != null) {
            String v = (String) style.getAttribute("mso-color-index");
            int schemeIndex;
            boolean schemeColorSet;

            // A scheme color index takes precedence: when it parses, "color" is not read.
            if (StyleParser.hasText(v) && (schemeIndex = NumberParser2.parseIntOr(v, -1)) != -1) {
                this.attrManager.setFontColorScheme(this.baseAttributes, schemeIndex);
                this.baseAttributes.removeAttr(-303);
                schemeColorSet = true;
            } else {
                schemeColorSet = false;
            }

            if (!schemeColorSet) {
                String color = (String) this.cssStyle.getAttribute("color");
                if (StyleParser.hasText(color)) {
                    this.attrManager.setFontColor(this.baseAttributes, StyleParser.parseColor(color));
                    this.baseAttributes.removeAttr(-7);
                }
            }

            String textRaise = (String) this.cssStyle.getAttribute("mso-text-raise");
            int raise;
            if (StyleParser.hasText(textRaise)) {
                raise = NumberParser2.parseIntOr(textRaise.substring(0, textRaise.lastIndexOf("%")), 0);
                AttributeStyleManager attrMgr = this.attrManager;
                SimpleAttributeSet attrs = this.baseAttributes;
                // A negative raise gives script type 2, a positive one 1, zero 0; an unparsable
                // value counts as 0.
                if (raise < 0) {
                    attrMgr.setScriptType(attrs, 2);
                } else if (raise > 0)
                    attrMgr.setScriptType(attrs, 1);
                else {
                    attrMgr.setScriptType(attrs, 0);
                }
            } else {
                raise = 0;
            }

            v = (String) this.cssStyle.getAttribute("font-size");
            if (StyleParser.hasText(v)) {
                // A trailing "%" is stripped and an unparsable size gives 24. With a raise the
                // size is scaled by 44/29, so 58 becomes 88. Without font-size the count is 100.
                int c = NumberParser2.parseIntOr(v.charAt(v.length() - 1) == '%'
                        ? v.substring(0, v.length() - 1) : v, 24);
                textStyle.setCount(raise != 0 ? (int) (c * 44.0F / 29.0F) : c);
            } else {
                textStyle.setCount(100);
            }

            String fontFamily = (String) this.cssStyle.getAttribute("font-family");
            if (StyleParser.hasText(fontFamily)) {
                this.attrManager.setLatinName(this.baseAttributes, fontFamily);
            }

            v = (String) this.cssStyle.getAttribute("font-weight");

            if (StyleParser.hasText(v)) {
                // Only the exact words are recognised; a value such as "700" leaves bold as it
                // was. The same holds for italic and underline.
                if (v.equals("bold"))
                    this.attrManager.setBold(this.baseAttributes, true);
                else if (v.equals("normal"))
                    this.attrManager.setBold(this.baseAttributes, false);
            }

            v = (String) this.cssStyle.getAttribute("font-style");
            if (StyleParser.hasText(v)) {
                if (v.equals("italic"))
                    this.attrManager.setItalic(this.baseAttributes, true);
                else if (v.equals("normal"))
                    this.attrManager.setItalic(this.baseAttributes, false);
            }

            v = (String) this.cssStyle.getAttribute("text-decoration");
            if (StyleParser.hasText(v)) {
                if (v.equals("underline"))
                    this.attrManager.setUnderlineType(this.baseAttributes, 2);
                else if (v.equals("none"))
                    this.attrManager.setUnderlineType(this.baseAttributes, 0);
            }

            v = (String) this.cssStyle.getAttribute("text-effect");
            if (StyleParser.hasText(v)) {
                // Any text-effect other than "emboss" clears emboss.
                this.attrManager.setEmboss(this.baseAttributes, v.equals("emboss"));
            }

            String format = (String) this.cssStyle.getAttribute("mso-special-format");
            if (format != null && format.startsWith("nobullet")) {
                this.attrManager.setHideBulletNumber(convertStyle, true);
                format.substring(8, format.length());
            } else {
                this.attrManager.setHideBulletNumber(convertStyle, false);

                textStyle.setType((byte) 23);
                if (paraStyle == null && textStyle == null) {
                    TextStyle baseStyle = findTextStyle(this.attrManager.getBasedStyle(this.baseParaStyle));

                    if (baseStyle != null) {
                        textStyle = (TextStyle) baseStyle.clone();
                    } else {
                        textStyle = new TextStyle();
                    }
                }

                if (format != null && format.startsWith("num")) {

                    if (!this.needRecalcList) {
                        this.needRecalcList = true;
                    }
                    // The first nine characters are skipped. The number type is the text up to the
                    // first comma and the start value the text after it.
                    int numberType = NumberParser2.parseInt(format.substring(9, format.indexOf(",")));
                    int startAt = NumberParser2.parseInt(format.substring(format.indexOf(",") + 1, format.length()));
                    short numberCode = (short) numberType;
                    textStyle.setLevel(DocConvertUtil.mapShortToCode(numberCode));
                    // Number types 8, 10 and 12 take getAttrBytes(false); all others take
                    // getAttrBytes(true).
                    if (numberType != 12 && numberType != 10 && numberType != 8)
                        textStyle.setDataBytes(getAttrBytes(true));
                    else {
                        textStyle.setDataBytes(getAttrBytes(false));
                    }

                    if (textStyle.isDynamic()) {
                        textStyle.setDynamic(false);
                    }
                    textStyle.setLevel(startAt);
                    textStyle.setRanges(getNumberSuffix(numberCode));
                    this.baseAttributes.removeAttr(106);
                } else {
                    String word = (String) this.cssStyle.getAttribute("mso-bullet-image");
                    // A bullet image is used only from an MHT archive or when the name resolves
                    // inside the resource path. Otherwise a character bullet is used if a format
                    // is given.
                    if (StyleParser.hasText(word) && (this.context.isMht() || isInsideBasePath(word))) {
                        textStyle.setDynamic(true);
                        textStyle.setDataBytes(this.context.isMht()
                                ? this.context.getMhtArchive().resolveImage(word)
                                : DocumentLoader.localizeUrl(this.basePath + File.separator + word));
                        textStyle.setGrouped(true);
                    } else if (format != null) {
                        if (textStyle.isDynamic()) {
                            textStyle.setDynamic(false);
                        }
                        // The first data byte is cleared if it is non-zero.
                        if (textStyle.getDataBytes() != null && textStyle.getDataBytes()[0] != 0) {
                            textStyle.getDataBytes()[0] = 0;
                        }
                        // The caller's bullet text is kept unless the full style applies or none
                        // was given; then the format from character 6 on is used.
                        if (applyFullStyle || !StyleParser.hasText(specialFormat)) {
                            specialFormat = format.substring(6);
                        }

                        // Only the first character is used, and an empty bullet text falls back to
                        // U+2022.
                        char[] chars = new char[]{(specialFormat.length() <= 0 ? "\u2022" : specialFormat).charAt(0)};

                        if (StyleParser.hasText(fontFamily)) {
                            DocConvertUtil.setFontNameForChar(chars[0], this.attrManager, fontFamily, this.baseAttributes);
                        }

                        String fontName = this.attrManager.getLatinName(this.baseAttributes);

                        // A character from ' ' to U+00FF in Monotype Sorts is mapped to Wingdings.
                        // A bullet or en dash in a symbol font gets Times New Roman for both Latin
                        // and complex text.
                        if (chars[0] >= ' ' && chars[0] <= '\u00ff' && "Monotype Sorts".equals(fontName)) {
                            this.attrManager.setLatinName(this.baseAttributes, "Wingdings");
                        } else if ((chars[0] == '\u2022' || chars[0] == '\u2013') && ("Wingdings".equals(fontName)
                                || "Symbol".equals(fontName) || "Monotype Sorts".equals(fontName))) {
                            this.attrManager.setComplexTextName(this.baseAttributes, "Times New Roman");
                            this.attrManager.setLatinName(this.baseAttributes, "Times New Roman");
                        }

                        textStyle.setChars(chars);
                    }
                }
            }
        }
    }
}
