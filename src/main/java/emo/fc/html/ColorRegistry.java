/*
 * Imports a presentation saved as HTML into the slide model. read configures the document's
 * stylesheet, calls init and readPresentation, and always ends in releaseResources, so one
 * instance reads one document. loadStyleSheet turns CSS class rules into paragraph attribute sets
 * in table 50 and list text styles in tables 52 and 53, which getSlideByIndex later resolves for
 * bullets. walkShapeTree matches the shapes of each page to DIV elements; importParagraph,
 * importRun and importStyledBlock then append text rows and end them through insertParagraph. The
 * flag hasOffset picks the target everywhere: bodyDocument with super.bodyStore, bodyStart and
 * charCountMain when set, otherwise document with doc, currentIndex and baseOffset.
 */
package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.FileContext;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.GroupShape;
import emo.doc.model.LeafElement;
import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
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
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.css.WStyleSheet;
import emo.commonkit.ChartAttributes;
import app.doors.AttributeTable;
import emo.doc.model.Paragraph;
import emo.fc.convert.ShapeUtil;
import emo.pg.model.group.MasterPage;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style2.LayoutInfo;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WpTextUtils;
import org.xml.sax.SAXParseException;
import orge.dom4j.Document;
import emo.fc.export.ColorUtil;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SlidePlaceholder;
import emo.commonkit.MeasureUtil;
import emo.fc.para.FileUtil2;
import java.net.URL;
import orge.html.HTMLScanner;
import emo.commonkit.ConstantPool;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.slide.HyperlinkStrings;
import emo.simpletext.style.RangeStyle;
import emo.wp.funcs.list.ListHandler;

public class ColorRegistry extends BlockView {
    /**
     * Reusable two-character suffix with ')' in its second slot, built lazily by getNumberSuffix
     * for numbering types 2, 5 and 9; the same array instance is returned on every call.
     */
    public char[] charBuf;
    /**
     * Nine-byte list data whose first byte is 1, built once by getAttrBytes(true) for numbering
     * types other than 8, 10 and 12; the same instance is returned on each call.
     */
    public byte[] byteBuf;
    /**
     * Nine-byte list data whose first byte is 2, built once by getAttrBytes(false) for numbering
     * types 8, 10 and 12.
     */
    public byte[] auxByteBuffer;
    /**
     * Stylesheet taken from the parsed document in read. loadStyleSheet resets it and imports
     * linked CSS into it, and the class lookups of applyStyle, applyCssStyle and the half-body
     * sizes read from it. releaseResources disposes of it.
     */
    private WStyleSheet styleSheet;
    private Node secondNode;
    private Node thirdNode;
    TextStyle listStyle;
    /**
     * Default 18-point paragraph attributes built by initDefaultStyles. bodyStyle, bodyStyle2 and
     * bulletTemplate start as clones of it, and loadStyleSheet clones it for the five levels
     * stored at table 50 rows 1 to 5.
     */
    private SimpleAttributeSet baseStyle;
    private SimpleAttributeSet baseStyle2;
    /**
     * Character attributes collected for the current list text style. applyCssStyle writes font
     * settings into it and applyBulletList copies its attributes into the TextStyle's ranges, so
     * it must be rebuilt before each such pair of calls.
     */
    private SimpleAttributeSet baseAttributes;
    private int sectionCount;
    /**
     * Named slide list made by readSlideGroup when the element has a name; its indices come from
     * the slides attribute, and it is stored in doc table 81.
     */
    private NamedIndexList actionTable;
    /**
     * Scratch list of mapped slide indices, emptied with setSize(0) and refilled for each slide
     * group.
     */
    private Vector<Integer> integerList;
    /**
     * Section attributes created once and then reused by applySectionAttrs. The body index is
     * written only when it is 1 or 2, so an earlier value stays in the set for later shapes.
     */
    private SimpleAttributeSet sectionAttrs;
    private String[] dateFormats;
    private String[] timeFormats;
    private String[] fieldFormats;
    private String[] styleNames;
    /**
     * Ten indent positions read in pairs per level: the even entry is the left indent and the odd
     * entry the end of the hanging indent. Level 2 therefore gets a left indent of 36 and a
     * hanging indent of 58 - 36 = 22.
     */
    private IntArrayList hiddenIds;
    private String fieldCodeValue;
    /**
     * Paragraph attributes of the paragraph being built. When it is null, insertParagraph makes a
     * fresh set based on endPosition. It is cleared after each paragraph and at the start of each
     * shape's text.
     */
    private SimpleAttributeSet baseParaStyle;
    private SimpleAttributeSet bodyStyle;
    private SimpleAttributeSet bodyStyle2;
    private int halfWidth;
    private HashMap<Integer, Integer> colorSchemes;
    private int outlineLevel;
    private SimpleAttributeSet bodyStyle3;
    /**
     * Id of the page read last by readPageElement. It keys composeByName for notes text and is
     * added to classList for notes that carry their own text.
     */
    private String currentBookmark;
    /**
     * Set when numbered or list-styled text is found. importParagraph then recalculates the bullet
     * and number sequences over the shape's compose element and clears the flag.
     */
    private boolean needRecalcList;
    private int sectionIndex;
    /**
     * Created on first use in merge mode to hold the new positions of fields whose paragraphs were
     * shifted.
     */
    private OffsetTable fieldTable;
    private int objectCount;
    protected DoorsRecord bodyRecord;
    public WPDocument bodyStore;
    public boolean hasTitle;
    /**
     * Indices into doc table 29 of actions that point at slides. Once all slide ids are known,
     * resolveSlideIds rewrites their layer and link count through slideIdMap.
     */
    public IntArrayList actionIds;
    /**
     * Animations keyed by a running index. buildShapeGroups reads them in order and drops the map
     * after one pass.
     */
    public HashMap<Integer, TextAnimation> shapeById;
    /**
     * Groups built by buildShapeGroups, one for each run of grouped animations that starts with
     * direction 0.
     */
    public Vector<ShapeGroup> shapeAttrs;
    /**
     * One-character suffix for numbering types 13, 16, 18, 19 and 26, built once by
     * getNumberSuffix.
     */
    public char[] emptySuffix;
    /**
     * Two-character suffix with '.' in its second slot, returned for numbering types 0, 1, 3, 6, 7
     * and 38 and for any type not listed.
     */
    public char[] chunkChars;
    /**
     * Three-character suffix with '(' first and ')' last, returned for numbering types 8, 10 and
     * 12.
     */
    public char[] parenSuffix;

    /**
     * Keeps the loader and the document path. basePath, the loader's resource directory, is the
     * root for stylesheets, bullet images and sounds when the source is not an MHT archive.
     */
    public ColorRegistry(String path, DocumentLoader context) {
        this.context = context;
        docPath = path;
        basePath = context.resourceDir;
    }

    /**
     * Returns whether the given resource name, joined to the resource path,
     * names a file within that resource path.
     */
    private boolean isInsideBasePath(String name) {
        try {
            // Canonical paths resolve "." and ".." parts. Under base /r, a name such as "../x.png"
            // becomes /x.png and fails the prefix test below.
            String base = new File(this.basePath + File.separator).getCanonicalPath();
            String target = new File(this.basePath + File.separator + name).getCanonicalPath();
            // The added separator keeps a sibling such as /r2/a from passing for base /r. The
            // length test rejects a name that resolves to the base directory itself.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the bullet image is not used.
            return false;
        }
    }

    /**
     * Builds a color scheme from a comma-separated color list. Entries that
     * cannot be parsed fall back to {@code com.android.a.a.g.k}; the entries
     * 8-11 are then reset to their default colors.
     */
    static ColorScheme parseColorList(String s) {
        // Each token becomes the scheme entry at its own position, so the third token sets entry
        // 2.
        String[] parts = StyleParser.splitTokens(s, ',', '0');
        ColorScheme scheme = new ColorScheme();

        int n = parts.length;
        for (int i = 0; i < n; i++) {
            com.android.a.a.g color = StyleParser.parseHexColor(parts[i]);
            // A token that cannot be parsed still takes its slot, with the fallback value, so the
            // tokens after it keep their positions.
            if (color == null) {
                color = com.android.a.a.g.k;
            }

            scheme.setColor(i, color);
        }

        // Entries 8 to 11 are overwritten with the scheme's own defaults whatever the list holds,
        // so tokens nine to twelve have no lasting effect.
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
        // With no key there is no mapped id to compare, so nothing can match.
        if (key == null) {
            return null;
        }

        List children = content.content();
        if (!StyleParser.isNotEmpty(children)) {
            return null;
        }

        // Matching is by suffix, so key 12 also matches a shape name ending in 112. The first
        // matching DIV in document order wins, which is why walkShapeTree removes each matched
        // DIV.
        String keyStr = String.valueOf(key);
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Node child = (Node) children.get(i);
            if (child.getNodeType() != Element.ELEMENT_NODE) {
                continue;
            }

            Element child2 = (Element) child;
            // Only DIV children are candidates; other elements and text nodes are passed over.
            if ("DIV".equals(child2.getName())) {
                String shapeName = child2.attributeValue("shape");
                if (StyleParser.hasText(shapeName)) {
                    if (shapeName.endsWith(keyStr)) {
                        return child2;
                    }

                    // names and pendingNames are parallel lists: entry j of one belongs to entry j
                    // of the other. Both entries are removed together on a match, so the lists
                    // stay aligned and a pending entry serves one shape only.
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
                    // A DIV without its own shape name is matched through its first child node,
                    // which must itself be an element with a shape name.
                    Node firstNode = child2.node(0);
                    System.out.println(firstNode);

                    Element firstElem = null;
                    if (firstNode.getNodeType() == Element.ELEMENT_NODE) {
                        firstElem = (Element) firstNode;
                    }

                    if (firstElem != null) {
                        String shapeName2 = firstElem.attributeValue("shape");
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
        // The placeholder type and the depth together choose the text set-up. At depth 0
        // walkShapeTree treats the group as a Slide, and readPageElement walks its pages at depth
        // 5.
        int type = item.getPlaceholderType();

        if (type == 0 && (item.getObjectKind() == 7 || ShapeHelper.isGraphicType(item.getShapeType()))) { // choice: the type-0 shape test of the first-commit twin ComposeBuilder.dispatchElement:435 (same placeholder type lists, same notes case zoom 5 / type 12)
            // A type-0 graphic shape starts a paragraph here. At every depth, type 0 then reaches
            // one of the returns below, so such a shape opens its text only once.
            this.lengthValue = 1;
            startParagraph(item, -1);
        }

        if (depth == 0) {
            // At depth 0, types 14, 18 and 19 may take a font index from the index map. Type 16,
            // and those three types when no mapping exists, start plain text at the end of the
            // method; any other type gets no text.
            if (type != 14 && type != 19 && type != 18) {
                if (type != 16) {
                    return;
                }
            } else if (indexMap != null && indexMap.size() > 0) {
                // The shape's source index is remapped through the file context before the lookup.
                // A mapped value of 0 selects updateFontIndex(false), any other value
                // updateFontIndex(true), and the text starts with font size baseFontSize2.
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
            // Depths 1 to 4 start text only for placeholder types 1, 2, 3, 5, 6, 7, 8, 9 and 10.
            // Depth 5 handles type 12 inline, and every other depth or type ends here.
            if (depth != 1 && depth != 2 && depth != 3 && depth != 4) {
                if (depth == 5 && type == 12) {
                    // Same set-up as startParagraph, but with a fixed based style of 10 and the
                    // notes prompt as the first paragraph, so an empty notes shape still has text
                    // to edit.
                    attachTextObject(item, 14);

                    this.baseOffset = 0L;
                    this.headerPos = 0L;

                    this.anchorRow = currentIndex;

                    this.hasOffset = false;

                    this.fileMode = false;

                    this.endPosition = 10;

                    this.baseParaStyle = null;
                    this.charAttributes = null;

                    // The carriage return ends the prompt paragraph, so the compose element runs
                    // from anchorRow to the row after the prompt.
                    appendText((SlidePromptStrings.addNotesPrompt + "\r").toCharArray());
                    ComposeElement element = this.composeElement = createComposeElement(this.document, doc, anchorRow, this.currentIndex);

                    this.textObject.setEditingRange(element, null);

                    this.textObject.setDefaultTextType((byte) -1);

                    // Moving the anchor past the prompt rows makes later text start after them,
                    // not inside them.
                    this.anchorRow = currentIndex;

                    applySectionAttrs(item);

                    if (this.composeByName == null)
                        this.composeByName = new HashMap<>();
                    // Keyed by the page id that readPageElement set, so one compose element is
                    // kept for each page.
                    this.composeByName.put(this.currentBookmark, this.composeElement);
                }
                return;
            }
            if (type != 6 && type != 8 && type != 7 && type != 9 && type != 2 && type != 1 && type != 3
                    && type != 10 && type != 5) {
                return;
            }
        }
        // Common end for the accepted cases: plain text with no font size, so startParagraph
        // leaves charAttributes null.
        startParagraph(item, -1);
    }

    /**
     * Ends the current paragraph at the given offset. In merge mode the paragraph
     * attributes go to the current body paragraph and the following paragraphs
     * (and, in field mode, the fields among them) are shifted; otherwise a new
     * paragraph leaf is stored in the body or compose table.
     */
    @Override
    protected void insertParagraph(long offset) {
        // elementCount 1: the current row holds no leaf yet (appendText counts it up).
        if (elementCount == 1) {
            appendText(lineSeparators);
        }
        // Without explicit attributes the paragraph gets only a based style: the one that
        // startParagraph, importTextBlock or parseStyleSpec left in endPosition.
        if (baseParaStyle == null) {
            SimpleAttributeSet style = baseParaStyle = new SimpleAttributeSet();
            attrManager.setBasedStyle(style, endPosition);
        }
        // Collapse is marked only for body text, and only when collapseOutline is set.
        if (this.hasOffset && collapseOutline) {
            attrManager.setParaCollapse(baseParaStyle, true);
        }
        // Merge mode. The body paragraph at pageCount2 takes the attributes and gets a new end from
        // its length. Every following row then moves by that length minus its paragraph mark: a
        // paragraph of 6 moves a row at 20-30 to 25-35.
        if (adjustOffset) {
            TextRangeElement paragraph = (TextRangeElement) super.bodyStore.getCell(pageCount2, 0);
            paragraph.applyAttributes(baseParaStyle, super.bodyStore);
            paragraph.setEndPos(paragraph.getStartOffset(bodyDocument) + DocConvertUtil.totalElementLength(pageCount2, super.bodyStore) /* choice: the row's leaf lengths from column 1 on, the paragraph length DocFormatWriter takes from totalElementLength */);
            int rowCount = super.bodyStore.getRowCount();
            if (rowCount > pageCount2 + 1) {
                long shift = paragraph.getLength(bodyDocument) - 1L;
                int row = pageCount2 + 1;
                long rangeStart = 0L;
                long rangeEnd = 0L;
                for (; row < rowCount; row++) {
                    TextRangeElement next = (TextRangeElement) super.bodyStore.getCellAt(row, 0);
                    long startOffset = next.getStartOffset(bodyDocument);
                    long endOffset = next.getEndOffset(bodyDocument);
                    next.setStartPos(startOffset + shift);
                    next.setEndPos(shift + endOffset);
                    // In field mode, the original start of the first shifted row and the original
                    // end of the last shifted row bound the search for fields that need the same
                    // shift.
                    if (fieldsInBody) {
                        if (row == pageCount2 + 1) {
                            rangeStart = startOffset;
                        } else if (row == rowCount - 1) {
                            rangeEnd = endOffset;
                        }
                    }
                }
                if (fieldsInBody) {
                    // Fields are found by the offsets from before the shift. Their start, body and
                    // end positions are each moved by that shift in fieldTable.
                    TextSegment[] allFields = FUtilities.getAllFields(bodyDocument, rangeStart, rangeEnd);
                    if (allFields != null && allFields.length > 0) {
                        if (fieldTable == null) {
                            fieldTable = new OffsetTable(bodyDocument);
                        }
                        int length = allFields.length;
                        for (int i = 0; i < length; i++) {
                            fieldTable.setPosition(allFields[i].getStartPosition(), allFields[i].getStartOffset(bodyDocument) + shift);
                            fieldTable.setPosition(allFields[i].getBodyPosition(), allFields[i].getBodyOffset(bodyDocument) + shift);
                            fieldTable.setPosition(allFields[i].getEndPosition(), allFields[i].getEndOffset(bodyDocument) + shift);
                        }
                    }
                }
            }
            charCountMain -= 1L;
        } else {
            // hasOffset picks the whole set: bodyDocument, charCountMain, super.bodyStore and bodyStart, or
            // document, baseOffset, doc and currentIndex. The row counter advances only after the
            // leaf is stored.
            boolean inBody = this.hasOffset;
            LeafElement leaf = LeafFactory.createLeaf(inBody ? bodyDocument : document, baseParaStyle, offset,
                    inBody ? charCountMain : baseOffset);
            DoorsRecord record;
            int row;
            if (this.hasOffset) {
                record = super.bodyStore;
                row = this.bodyStart;
            } else {
                record = doc;
                row = currentIndex;
            }
            record.setCell(row, 0, leaf);
            if (this.hasOffset) {
                this.bodyStart++;
            } else {
                currentIndex++;
            }
            // The next row starts with no leaves counted.
            elementCount = 1;
        }
        // In both modes the attributes are dropped so the next paragraph picks a fresh based
        // style. The start of the next paragraph is recorded in bodyPos for body text and in
        // headerPos for shape text.
        baseParaStyle = null;
        if (this.hasOffset) {
            bodyPos = charCountMain;
        } else {
            headerPos = baseOffset;
        }
    }

    /**
     * Marks the character at the given offset as a master field of the given
     * type and lets the model expand it; the offset shift is accumulated.
     */
    private void insertMasterField(long offset, int fieldType) {
        boolean inBody = this.hasOffset;
        WPDocument target;
        if (inBody) {
            target = this.bodyDocument;
        } else {
            target = document;
        }
        // fieldOffset holds the growth of fields expanded earlier, so the caller passes offsets as
        // they were before any expansion. Without hasOffset the offset is also relative to the start
        // of the current compose element.
        long position = offset + fieldOffset;
        if (!inBody) {
            position += composeElement.getStartOffset(target);
            // Flag 0 is set and cleared under the same condition, since inBody equals hasOffset.
            target.setFlag(0, true);
        }
        // A copy of the leaf's attributes keeps the character's formatting and adds only the
        // master field type.
        Paragraph leaf = target.getLeaf(position);
        SimpleAttributeSet attrs = new SimpleAttributeSet(leaf.getAttributes(), target);
        attrManager.setPGFieldType(attrs, fieldType);
        this.bodyDocument.setLeafAttributes(position, 1L, attrs);
        // The expansion replaces the one marked character, so the net growth is fieldEnd -
        // position - 1; with the mark at 10 and fieldEnd 14, fieldOffset grows by 3 and later
        // source offsets move 3 further.
        long fieldEnd = PModelUtil.processFCMasterField(this.bodyDocument, currentLayout, position, fieldType);
        this.bodyDocument.remove(fieldEnd, 1L);
        // The long growth is cast because fieldOffset is an int field.
        fieldOffset = (int) (fieldOffset + (fieldEnd - position - 1L));
        if (!this.hasOffset) {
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
        // A given click action is stored as a non-shared object in doc table 29, and its index
        // goes into attribute 32727. The move action's index goes into 32726 the same way.
        if (clickAction != null) {
            int index = attrManager.setNoneSharedObject(doc, 29, clickAction);
            AttributeTextBuilder.setAttrValue(attrs, 32727, index);
            int targetIndex = clickAction.getPaintId(); // choice: attribute 32728 holds the click action's link index, as PGActionManager:1600 writes it from getPaintId (-1 when none)
            // Negative link indices and Integer.MAX_VALUE are treated as no link, so attribute
            // 32728 stays unset for them.
            if (targetIndex >= 0 && targetIndex != Integer.MAX_VALUE) {
                AttributeTextBuilder.setAttrValue(attrs, 32728, targetIndex);
            }
            // Recorded actions point at slides; resolveSlideIds later fixes their slide index.
            if (recordClick) {
                if (actionIds == null) {
                    actionIds = new IntArrayList();
                }
                actionIds.add(index);
            }
        } else {
            // A missing action still gets a default style, mode 0 for click and 1 for mouse-over,
            // bound to the store that hasOffset selects.
            attrManager.setClickActionInfo(attrs, new ShapeStyle(hasOffset ? super.bodyStore : doc, 0));
        }
        if (moveAction != null) {
            int index = attrManager.setNoneSharedObject(doc, 29, moveAction);
            AttributeTextBuilder.setAttrValue(attrs, 32726, index);
            if (recordMove) {
                if (actionIds == null) {
                    actionIds = new IntArrayList();
                }
                actionIds.add(index);
            }
        } else {
            attrManager.setMoveActionInfo(attrs, new ShapeStyle(hasOffset ? super.bodyStore : doc, 1));
        }
        Document2 target = hasOffset ? bodyDocument : document;
        // Flag 0 is on only for the attribute write and is cleared right after, the same bracket
        // that insertMasterField and applySectionAttrs use.
        target.setFlag(0, true);
        // With hasOffset start is absolute in bodyDocument; otherwise it is relative to the compose
        // element. A compose start of 40 with start 3 and end 8 sets 5 characters from 43.
        target.setLeafAttributes(hasOffset ? start : composeElement.getStartOffset(target) + start, end - start, attrs);
        target.setFlag(0, false);
    }

    /**
     * Applies the body index and font color scheme of a shape to the section of
     * the current compose element.
     */
    private void applySectionAttrs(EditableObject item) {
        int paraBodyIndex = item.getAnchorType(); // choice: the shape's anchor type is the paragraph body index, as the first-commit twin ComposeBuilder.applyElementFormatting sets it with the colour scheme over the section
        // Nothing is written when there is no color scheme (-1) and the body index is neither 1
        // nor 2. When only the index qualifies, the scheme value -1 is still written into the set.
        if (colorScheme != -1 || paraBodyIndex == 1 || paraBodyIndex == 2) {
            if (sectionAttrs == null) {
                sectionAttrs = new SimpleAttributeSet();
            }
            if (paraBodyIndex == 1 || paraBodyIndex == 2) {
                attrManager.setParaBodyIndex(sectionAttrs, paraBodyIndex);
            }
            attrManager.setFontColorScheme(sectionAttrs, colorScheme);
            Document2 target;
            if (hasOffset) {
                target = this.bodyDocument;
            } else {
                target = document;
            }
            target.setFlag(0, true);
            // The section covers the whole compose element, from its start offset for its full
            // length.
            long startOffset = composeElement.getStartOffset(target);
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
            // A font size of 0 is raised to 1, so the character attributes always carry a positive
            // size.
            int size = fontSize == 0 ? 1 : fontSize;
            attrManager.setFontSize(attrs, size);
        } else {
            charAttributes = null;
        }
        // The compose element starts at the row that was current before the opening separators;
        // anchorRow moves past its end afterwards for the next shape.
        anchorRow = currentIndex;
        // Shape text goes to document and doc, with offsets counted from 0 inside the new element.
        hasOffset = false;
        baseOffset = 0L;
        headerPos = 0L;
        lengthValue = 1;
        fileMode = false;
        // endPosition must be set before any paragraph is ended, since insertParagraph uses it as
        // the based style. Types 5 and 12 ignore baseFontSize; unlisted types get 1.
        if (type == 3) {
            endPosition = this.baseFontSize;
        } else if (type == 1) {
            endPosition = this.baseFontSize + 9;
        } else if (type == 16 || type == 10) {
            endPosition = this.baseFontSize + 1;
        } else if (type == 14 || type == 18 || type == 2) {
            endPosition = this.baseFontSize + 10;
        } else if (type == 5 || type == 12) {
            endPosition = 10;
        } else {
            endPosition = 1;
        }
        // The opening separators give the element its first row before the element is created from
        // anchorRow to currentIndex.
        appendText(lineSeparators);
        ComposeElement element = composeElement = createComposeElement(document, doc, anchorRow, currentIndex);
        textObject.setEditingRange(element, null);
        textObject.setDefaultTextType(DocConvertUtil.mapKindCode(type)); // choice: the text type of the placeholder kind, as the twin line in this file (and SlideXmlLoader, RecordParser) sets it with mapKindCode
        anchorRow = currentIndex;
        applySectionAttrs(item);
    }

    /**
     * Walks the shapes of a group (and of nested groups) and imports each one
     * from its matching HTML element, or starts its text when there is none.
     * At level 0 the slide's own object is handled first.
     */
    @Override
    protected void walkShapeTree(ShapeGroup2 shape, int depth, Element node) {
        // fieldsInBody belongs to one walk, so it is cleared here and field shifting from an
        // earlier page does not carry over.
        if (this.fieldsInBody) {
            this.fieldsInBody = false;
        }

        HashMap<Integer, Integer> indexMap = this.elementProcessor.getIndexMap();

        FileContext fileCtx = this.context.getStore();
        if (depth == 0) {
            // At depth 0 the group is a Slide, and its title object is matched before the other
            // shapes.
            EditableObject attached = ((Slide) shape).getTitleObject();
            if (attached != null) {
                Element child = findShapeElement(fileCtx.getIndexRemap(Integer.valueOf(attached.getObjectId())), node);
                if (child != null) {
                    importParagraph(child, attached);
                    // Removing the matched DIV keeps a later shape whose key is a suffix of the
                    // same name from matching it again.
                    node.remove(child);
                } else {
                    this.convertShapeRun(depth, attached, indexMap);
                }
            }
        }

        // getCursorPosition serves as the number of shapes to visit.
        for (int i = 0; i < shape.getCursorPosition(); i++) {
            EditableObject entry = shape.getSlideAt(i);

            // A group is not matched as a whole; each of its direct children is matched on its
            // own, one level deep.
            if (entry.isGroup()) {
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
        // Without applyFullStyle, the cssStyle already set by the caller is used; importRun passes
        // the inline declaration this way.
        if (applyFullStyle) {
            this.cssStyle = this.styleSheet.getStyle(paraStyle + "b");
        }

        AttributeSet style = this.cssStyle;
        if (style != null) {
            String v = (String) style.getAttribute("mso-color-index");
            int schemeIndex;
            boolean schemeColorSet;

            // A parsable scheme index wins over a plain color: the scheme is set, attribute -303
            // is removed, and the "color" property is then not read. "mso-color-index" of 3 gives
            // scheme 3.
            if (StyleParser.hasText(v) && (schemeIndex = NumberParser2.parseInt(v, -1)) != -1) {
                this.attrManager.setFontColorScheme(this.baseAttributes, schemeIndex);
                this.baseAttributes.removeAttr(-303);
                schemeColorSet = true;
            } else {
                schemeColorSet = false;
            }

            if (!schemeColorSet) {
                // A plain color replaces attribute -7 in baseAttributes.
                String color = (String) this.cssStyle.getAttribute("color");
                if (StyleParser.hasText(color)) {
                    this.attrManager.setFontColor(this.baseAttributes, StyleParser.parseColor(color));
                    this.baseAttributes.removeAttr(-7);
                }
            }

            String textRaise = (String) this.cssStyle.getAttribute("mso-text-raise");
            int raise;
            if (StyleParser.hasText(textRaise)) {
                // The number before the last percent sign sets the script type: "-33%" gives 2,
                // "30%" gives 1 and "0%" gives 0.
                raise = NumberParser2.parseInt(textRaise.substring(0, textRaise.lastIndexOf("%")), 0);
                AttributeStyleManager attrMgr = this.attrManager;
                SimpleAttributeSet attrs = this.baseAttributes;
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
                // A trailing percent sign is dropped before parsing, with 24 passed as the parse
                // default. Raised text is scaled by 44/29, so "80%" becomes 121. With no
                // font-size, the count is 100.
                int c = NumberParser2.parseInt(v.charAt(v.length() - 1) == '%'
                        ? v.substring(0, v.length() - 1) : v, 24);
                textStyle.setCount(raise != 0 ? (int) (c * 44.0F / 29.0F) : c);
            } else {
                textStyle.setCount(100);
            }

            String fontFamily = (String) this.cssStyle.getAttribute("font-family");
            if (StyleParser.hasText(fontFamily)) {
                this.attrManager.setLatinName(this.baseAttributes, fontFamily);
            }

            // Only the listed keywords change weight, style and underline; any other value, such
            // as a numeric weight, leaves the earlier setting as it was.
            v = (String) this.cssStyle.getAttribute("font-weight");

            if (StyleParser.hasText(v)) {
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
                // "underline" maps to underline type 2 and "none" to 0.
                if (v.equals("underline"))
                    this.attrManager.setUnderlineType(this.baseAttributes, 2);
                else if (v.equals("none"))
                    this.attrManager.setUnderlineType(this.baseAttributes, 0);
            }

            v = (String) this.cssStyle.getAttribute("text-effect");
            if (StyleParser.hasText(v)) {
                // Any text-effect value other than "emboss" turns emboss off.
                this.attrManager.setEmboss(this.baseAttributes, v.equals("emboss"));
            }

            String format = (String) this.cssStyle.getAttribute("mso-special-format");
            // A nobullet format hides the list mark of the paragraph. Every other case shows it
            // and starts from type 23, unless the numbering or bullet below overrides that.
            if (format != null && format.startsWith("nobullet")) {
                this.attrManager.setHideBulletNumber(convertStyle, true);
                format.substring(8, format.length());
            } else {
                this.attrManager.setHideBulletNumber(convertStyle, false);

                textStyle.setType((byte) 23);
                if (paraStyle == null && textStyle == null) {
                    TextStyle baseStyle = getSlideByIndex(this.attrManager.getBasedStyle(this.baseParaStyle));  // choice: getSlideByIndex maps a based style index to its list TextStyle (rows 50/53)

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
                    // The number type is read from index 9 up to the first comma, and the start
                    // value after the comma. A format whose text from index 9 reads "3,2" gives
                    // type 3 starting at 2.
                    int numberType = NumberParser2.parseInt(format.substring(9, format.indexOf(",")));
                    int startAt = NumberParser2.parseInt(format.substring(format.indexOf(",") + 1, format.length()));
                    short numberCode = (short) numberType;
                    textStyle.setType(DocConvertUtil.mapShortToCode(numberCode));
                    // Types 8, 10 and 12 use the data bytes whose first byte is 2; all other types
                    // use those whose first byte is 1.
                    if (numberType != 12 && numberType != 10 && numberType != 8)
                        textStyle.setDataBytes(getAttrBytes(true));
                    else {
                        textStyle.setDataBytes(getAttrBytes(false));
                    }

                    if (textStyle.isDynamic()) {
                        textStyle.setDynamic(false);
                    }
                    textStyle.setLevel(startAt);
                    textStyle.setChars(getNumberSuffix(numberCode)); // choice: the number suffix is the style's text, as the bullet branch below sets its bullet with setChars
                    // Attribute 106 is removed from the character attributes of numbered styles.
                    this.baseAttributes.removeAttr(106);
                } else {
                    String word = (String) this.cssStyle.getAttribute("mso-bullet-image");
                    // A bullet image is used only from an MHT archive or from a path that stays
                    // inside basePath. Otherwise a bullet character is taken from the format.
                    if (StyleParser.hasText(word) && (this.context.isMht() || isInsideBasePath(word))) {
                        textStyle.setDynamic(true);
                        textStyle.setPath(this.context.isMht() // choice: both branches give the image's path as text, which TextStyle keeps in path
                                ? this.context.getMhtArchive().resolveImage(word)
                                : DocumentLoader.localizeUrl(this.basePath + File.separator + word));
                        textStyle.setGrouped(true);
                    } else if (format != null) {
                        if (textStyle.isDynamic()) {
                            textStyle.setDynamic(false);
                        }
                        // A character bullet clears the first data byte left over from an earlier
                        // numbered or image style.
                        if (textStyle.getDataBytes() != null && textStyle.getDataBytes()[0] != 0) {
                            textStyle.getDataBytes()[0] = 0;
                        }
                        // The text after the first six characters of the format is used when the
                        // whole style is applied or no text was passed; importRun passes the
                        // element's text instead.
                        if (applyFullStyle || !StyleParser.hasText(specialFormat)) {
                            specialFormat = format.substring(6);
                        }

                        // Only the first character is kept, and an empty text falls back to
                        // U+2022.
                        char[] chars = new char[]{(specialFormat.length() <= 0 ? "\u2022" : specialFormat).charAt(0)};

                        if (StyleParser.hasText(fontFamily)) {
                            DocConvertUtil.setFontNameForChar(chars[0], this.attrManager, fontFamily, this.baseAttributes);
                        }

                        String fontName = this.attrManager.getLatinName(this.baseAttributes);

                        // Font substitution: a character from U+0020 to U+00FF in the first symbol
                        // font named moves to the second one. A bullet or en dash in any of the
                        // three symbol fonts moves to a serif text font for both Latin and complex
                        // text.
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
    /**
     * Growth of the text from the fields expanded so far in the current shape. Source offsets are
     * shifted by it before each new field, and importParagraph resets it to 0 before applying its
     * date fields.
     */
    private int fieldOffset;
    private SimpleAttributeSet savedAttributes;
    private AttributeStyleManager styleManager;
    private int extraIndex;
    /**
     * Set when date fields were expanded in body text outside types 13 and 15, so that
     * insertParagraph's merge mode also moves field positions. Cleared at the start of each
     * walkShapeTree.
     */
    private boolean fieldsInBody;
    protected Vector<String> nameList;

    @Override
    protected void applyLayout(String layoutName, String placeholders) {
        // The initial 8 survives only for "2_columns"; an unknown name gets 16, and a missing name
        // or placeholder list gives 16 with all eight slots left at 0.
        int layoutType = 8;
        int[] slots = new int[8];
        LayoutInfo layout;
        if (StyleParser.hasText(layoutName) && StyleParser.hasText(placeholders)) {
            StringTokenizer tokenizer = new StringTokenizer(placeholders, ",");

            // Each comma-separated placeholder name fills the next slot through placeholderType;
            // the array has eight slots.
            for (int index = 0; tokenizer.hasMoreTokens(); ++index) {
                slots[index] = placeholderType(tokenizer.nextToken());
            }

            if ("title_subtitle".equalsIgnoreCase(layoutName)) {
                layoutType = 0;
            } else if ("title_body".equalsIgnoreCase(layoutName)) {
                layoutType = 1;
            } else if ("2_columns".equalsIgnoreCase(layoutName)) {
                layoutType = 8;
            } else if ("v_2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 18;
            } else if ("v_title_body".equalsIgnoreCase(layoutName)) {
                layoutType = 17;
            } else if ("big_object".equalsIgnoreCase(layoutName)) {
                layoutType = 15;
            } else if ("2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 9;
            } else if ("column_2_rows".equalsIgnoreCase(layoutName)) {
                layoutType = 10;
            } else if ("2_rows_column".equalsIgnoreCase(layoutName)) {
                layoutType = 11;
            } else if ("2_columns_row".equalsIgnoreCase(layoutName)) {
                layoutType = 13;
            } else if ("4_objects".equalsIgnoreCase(layoutName)) {
                layoutType = 14;
            } else if ("title_only".equalsIgnoreCase(layoutName)) {
                layoutType = 7;
            } else {
                layoutType = 16;
            }

            layout = new LayoutInfo();
            layout.setLayoutType(layoutType);
        } else {
            layout = new LayoutInfo();
            layout.setLayoutType(16);
        }

        // Slots that no name filled stay 0; two names fill slots 0 and 1 only.
        layout.setSlots(slots);
        ((Slide) this.currentLayout).setFillStyle(layout); // choice: the slide keeps its LayoutInfo in the fill-style slot (Slide.changeLayout reads it with getFillStyle)
    }

    @Override
    protected void importTextBlock(String layoutName, Element element) throws IOException, CloneNotSupportedException, SAXParseException {
        // The block's body paragraph is the current body row. Merge mode is off, so text ends in
        // new rows, and lengthValue 0 with no paragraph or character attributes starts the block
        // clean.
        this.pageCount2 = this.bodyStart;
        this.composeIndex = this.composeCount;
        this.hasOffset = true;
        this.adjustOffset = false;
        this.fileMode = false;
        this.lengthValue = 0;
        this.baseParaStyle = null;
        this.charAttributes = null;
        this.elementCount = 1;
        // Title-and-subtitle layouts base the block on baseFontSize; every other layout uses
        // baseFontSize + 9.
        this.endPosition = "title_subtitle".equalsIgnoreCase(layoutName) ? this.baseFontSize : this.baseFontSize + 9;
        this.appendText(this.lineSeparators);
        WPDocument targetDocument = this.bodyDocument;
        int anchor = this.pageCount2;
        ComposeElement blockElement = (ComposeElement) WpTextUtils.insertElementWithAttrs(targetDocument, null, anchor, 1); // choice: the blank paragraph spans anchor..anchor + 1, a length of 1
        // The block's compose element is stored in value table 200 under composeCount, which then
        // counts up for the next block.
        super.bodyStore.setValue(200, this.composeCount++, blockElement);
        // Page content read by loadResource goes to the shape store, not the body.
        this.hasOffset = false;
        this.loadResource(element, 0, -1);
        // A slide with no auto-fit-width value gets the master page stored at table 101, row 0.
        if (((Slide) this.currentLayout).isAutoFitWidth() == null) {
            ((Slide) this.currentLayout).setMaster((MasterPage) super.bodyStore.getObject(101, 0));
        }

        EditableObject field = DocConvertUtil.findPreferredField(this.currentLayout, 0);
        // With no preferred field, or one without a text range, the body paragraph gets a based
        // style: baseFontSize + 9 when a field of an object type other than 15 exists, otherwise
        // baseFontSize.
        if (field == null || field.getContent() == null || ((TextObject) field.getContent()).getRangeForFC() == null) {
            TextRangeElement range = (TextRangeElement) super.bodyStore.getObject(this.pageCount2, 0);
            this.baseParaStyle = new SimpleAttributeSet();
            this.attrManager.setBasedStyle(this.baseParaStyle, // choice: the AttributeStyleManager in attrManager's slot (charAttributes, it, document, baseOffset) of the pieces' lists; BlockView.init sets attrManager from bodyDocument, and the twin at the merge-mode paragraph makes the same attrManager.setBasedStyle(style, endPosition) call
                    field != null && field.getObjectType() != 15 ? this.baseFontSize + 9 : this.baseFontSize); // choice: getObjectType, as for the type classes at the text attach below (ComposeBuilder.setupElement)
            range.applyAttributes(this.baseParaStyle, super.bodyStore);
            if (field != null) {
                this.attachTextObject(field, 10);
                this.textObject.setEditingRange(blockElement, null);
                this.textObject.setDefaultTextType((byte) 0);
                this.composeElement = blockElement;
                // hasOffset and composeElement are set only for the applySectionAttrs call, so the
                // section attributes land on the block in bodyDocument; both are reset right
                // after.
                this.hasOffset = true;
                this.applySectionAttrs(field);
                this.hasOffset = false;
                this.composeElement = null;
            }
        }

        // Animation groups are built only after the page's shapes exist.
        this.buildShapeGroups(this.context.getStore(), this.doc);
        if (this.pendingElement != null) {
            this.elementProcessor.readSequences(this.pendingElement, this.bodyDocument, this.document);
            this.pendingElement = null;
        }

        // Pending objects become one doc row at currentIndex. That row is linked to the layout
        // before the index moves on.
        if (this.pendingObjects != null) {
            Object[] objects = this.pendingObjects.toArray();
            if (objects != null && objects.length > 0) {
                this.doc.setRow(this.currentIndex, objects);
                this.currentLayout.setLinkId(this.currentIndex);
                ++this.currentIndex;
            }

            this.pendingObjects = null;
            this.currentLayout.getObjectCache().reset(); // choice: the object cache is cleared with GroupEditor.reset (first-commit ShapeGroup2.dispose clears it so)
        }

    }

    @Override
    protected void insertDateTimeField(String format, boolean isDate) {
        // The third entry of formatRecord is the field's source offset. Adding fieldOffset moves
        // it past fields already expanded in the same shape.
        long offset = this.formatRecord.at(2) + this.fieldOffset;
        boolean inBody = this.hasOffset;
        WPDocument target;
        if (inBody) {
            target = this.bodyDocument;
        } else {
            target = this.document;
        }

        if (!inBody) {
            target.setFlag(0, true);
            offset += this.composeElement.getStartOffset(target);
        }

        Paragraph leaf = target.getLeaf(offset);
        SimpleAttributeSet attributes = new SimpleAttributeSet(leaf.getAttributes(), target);
        // The placeholder character is removed and the field inserted in its place with that
        // character's attributes, so the growth is fieldEnd - offset - 1. A field ending at 25
        // from offset 10 adds 14.
        target.remove(offset, 1L);
        // 76 is a date field, 80 a time field
        long fieldEnd = ((FieldHandler) target.getHandler(4)).insertField(offset, isDate ? 76 : 80, isDate ? "DATE \\@ " + format : "TIME \\@ " + format, attributes).getEndOffset(target);
        this.fieldOffset = (int) (this.fieldOffset + (fieldEnd - offset - 1L));
        if (!this.hasOffset) {
            // For shape text, when the compose element's last paragraph row lies beyond
            // currentIndex, the row counter moves on by two.
            int endParaRow = this.composeElement.getEndParaRow(this.document);
            if (endParaRow > this.currentIndex) {
                this.currentIndex += 2;
            }

            target.setFlag(0, false);
        }

    }

    @Override
    protected void importDocumentContent(Document source, int kind) {
        List nodes = source.getRootElement().content();
        if (!StyleParser.isNotEmpty(nodes)) {
            return;
        }
        this.elementProcessor.scanOleObjects(nodes);
        // Master kind 0 parses its shapes with kind 6; every other kind uses 4.
        int shapeKind = kind == 0 ? 6 : 4;
        int count = nodes.size();

        for (int index = 0; index < count; ++index) {
            Node node = (Node) nodes.get(index);
            // Only element children are read. SHAPERANGE is walked one level deep for shape tags,
            // COLORSCHEME registers a scheme, BACKGROUND is parsed as a shape, and SLIDETRANSITION
            // is read as the transition.
            if (node.getNodeType() == 1) {
                Element child = (Element) node;
                String name = child.getName();
                if (StyleParser.hasText(name)) {
                    if ("SHAPERANGE".equals(name)) {
                        List shapes = child.content();
                        if (StyleParser.isNotEmpty(shapes)) {
                            int shapeCount = shapes.size();

                            for (int shapeIndex = 0; shapeIndex < shapeCount; ++shapeIndex) {
                                Node shapeNode = (Node) shapes.get(shapeIndex);
                                if (shapeNode.getNodeType() == 1) {
                                    Element shape = (Element) shapeNode;
                                    if (ShapeReader.isShapeTag(shape.getName(), false)) {
                                        this.elementProcessor.setModel(this.currentLayout);
                                        this.elementProcessor.parseShape(shape, shapeKind, false);
                                    }
                                }
                            }
                        }
                    } else if ("COLORSCHEME".equals(name)) {
                        String colors = child.attributeValue("colors");
                        if (StyleParser.hasText(colors)) {
                            // setBorderIndex returns the index under which the scheme was
                            // registered; later text takes its font color scheme from it.
                            this.colorScheme = this.currentLayout.setBorderIndex(this.parseColorList(colors));
                        }
                    } else if ("BACKGROUND".equals(name)) {
                        this.elementProcessor.setModel(this.currentLayout);
                        this.elementProcessor.parseShape(child, shapeKind, false);
                    } else if ("SLIDETRANSITION".equals(name)) {
                        this.readTransition(child);
                    }
                }
            }
        }

    }

    @Override
    protected void importDocument(Document source, int kind, String name) throws IOException, CloneNotSupportedException, SAXParseException {
        // Linked stylesheets in the head are read only for kinds 0, 1 and 2.
        if (kind == 0 || kind == 1 || kind == 2) {
            Element head = source.getHead();
            if (head != null) {
                this.readStyleLinks(head, kind);
            }
        }

        Element body = source.getBody();
        if (body != null) {
            this.readMasterSlide(body, kind, name);
        }

        // The rules are applied and the loader finished even when the document has no body.
        this.context.getState().applyRules(3, this.context.getStore(), this.context.context); // choice: as WriterParser applies the loader's rules (phase 2)
        this.context.finish();
    }

    private void importParagraph(Element element, EditableObject shape) {
        Element source;
        source = element;
        // A DIV without a shape name was matched through its first child, so that child supplies
        // the style and the text.
        if (!StyleParser.hasText(element.attributeValue("shape"))) {
            source = (Element) element.node(0);
        }

        if (shape == null) {
            return;
        }

        int kind = shape.getKind();
        // Kinds 17 and 0 get no text; only their text indent is reset to 0.
        if (kind != 17 && kind != 0) {
            // Link, list and mode state left by the previous shape is cleared before this shape's
            // text is parsed.
            this.anchorPos = this.bodyStart;
            this.composeElement = null;
            this.elementCount = 1;
            this.inTable = false;
            this.inList = false;
            this.adjustOffset = false;
            this.hasOffset = false;
            this.fileMode = false;
            this.offsetList = null;
            this.flagList = null;
            this.actionList = null;
            this.baseParaStyle = null;
            this.charAttributes = null;
            int paraType = shape.getObjectType(); // choice: the object type, as the first-commit twin ComposeBuilder.setupElement sorts element.getObjectType() into the same classes (13/15/17, 14/16/18, 24/22/21/20/23/4, and 2/3/1/10/5 in needsMasterAttr)
            // The object type picks the target. Types 13, 15 and 17 merge into the body paragraph;
            // 14, 16 and 18 add new body rows with fileMode; 24, 22, 21, 20, 23 and 4 are skipped.
            // All others get their own text, and 2, 3, 1, 10 and 5 set inList, so
            // createComposeElement gives the element the master flag.
            if (paraType != 13 && paraType != 15 && paraType != 17) {
                if (paraType != 14 && paraType != 16 && paraType != 18) {
                    if (paraType != 24 && paraType != 22 && paraType != 21 && paraType != 20 && paraType != 23 && paraType != 4) {
                        if (paraType == 2 || paraType == 3 || paraType == 1 || paraType == 10 || paraType == 5) {
                            this.inList = true;
                        }

                        this.attachTextObject(shape, 14);
                    } else {
                        return;
                    }
                } else {
                    this.attachTextObject(shape, 10);
                    this.hasOffset = true;
                    this.fileMode = true;
                }
            } else {
                this.attachTextObject(shape, 10);
                this.hasOffset = true;
                this.adjustOffset = true;
            }

            if (this.formatRecord != null && this.formatRecord.size() > 0) {
                this.formatRecord.clear();
            }

            // Shape text is counted from 0 inside its own rows, while body text keeps the running
            // body offsets.
            if (!this.hasOffset) {
                this.anchorRow = this.currentIndex;
                this.baseOffset = 0L;
                this.headerPos = 0L;
            }

            String style = source.attributeValue("style");
            float tabInterval = -1.0F;
            short[] tabStops = null;
            // tab-interval and tab-stops from the inline style are kept and applied to the
            // paragraphs after the text has been read.
            if (StyleParser.hasText(style)) {
                this.cssStyle = this.styleSheet2.getDeclaration(style);
                String interval = (String) this.cssStyle.getAttribute("tab-interval");
                if (StyleParser.hasText(interval)) {
                    tabInterval = StyleParser.parseCssFloat(interval);
                }

                String stops = (String) this.cssStyle.getAttribute("tab-stops");
                if (StyleParser.hasText(stops)) {
                    tabStops = this.parseTabStops(stops);
                }
            }

            // readClassStyle parses all of the text; along the way it collects the link nodes,
            // offsets and pending flags of the last link range.
            this.readClassStyle(source);
            // The last link range is saved as pairs: its start and end offsets, its click and
            // mouse-over actions, and their two pending flags. The flags then start false for the
            // next range.
            if (this.firstNode != null || this.prevMoveNode != null) {
                if (this.offsetList == null) {
                    this.offsetList = new Vector<>();
                }

                this.offsetList.add(this.lastOffset);
                this.offsetList.add(this.endOffset);
                if (this.actionList == null) {
                    this.actionList = new Vector<>();
                }

                this.actionList.add(this.parseHyperlink((Element) this.firstNode, 0, ""));
                this.actionList.add(this.parseHyperlink((Element) this.prevMoveNode, 1, ""));
                if (this.flagList == null) {
                    this.flagList = new Vector<>();
                }

                this.flagList.add(this.clickPending);
                this.flagList.add(this.hasBody);
                this.clickPending = false;
                this.hasBody = false;
            }

            // Link state is cleared so it does not reach the next shape.
            this.firstNode = null;
            this.prevMoveNode = null;
            this.clickNode = null;
            this.fourthNode = null;
            this.lastOffset = -1L;
            this.endOffset = -1L;
            this.updateEditingRange();
            if (this.composeElement == null) {
                return;
            }

            this.textObject.setDefaultTextType(DocConvertUtil.mapKindCode(paraType));
            if (this.offsetList != null && this.actionList != null) {
                int actionCount = this.actionList.size();

                // offsets, actions and flags are stored in pairs
                for (int index = 0; index < actionCount; index += 2) {
                    // Each pair applies both actions over one range of offsets.
                    long start = this.offsetList.get(index);
                    long end = this.offsetList.get(index + 1);
                    this.applyActions(start, end, this.actionList.get(index), this.actionList.get(index + 1), this.flagList.get(index), this.flagList.get(index + 1));
                }
            }

            if (this.formatRecord != null && this.formatRecord.size() > 0) {
                this.fieldOffset = 0;
                // each record entry takes three values
                int recordCount = this.formatRecord.size() / 3;

                // applyDateFormat reads the first two values of the front triple. The triple is
                // then removed so the next one moves to the front; six values give two fields.
                for (int index = 0; index < recordCount; ++index) {
                    this.applyDateFormat((short) this.formatRecord.at(0), this.formatRecord.at(1));
                    this.formatRecord.take(0);
                    this.formatRecord.take(0);
                    this.formatRecord.take(0);
                }

                // In body text the total field growth moves bodyPos and charCountMain, so the next
                // paragraphs start after the expanded text.
                if (this.hasOffset) {
                    if (!this.fieldsInBody && paraType != 15 && paraType != 13) {
                        this.fieldsInBody = true;
                    }

                    this.bodyPos += (long) this.fieldOffset;
                    this.charCountMain += (long) this.fieldOffset;
                }
            }

            boolean inBody = this.hasOffset;
            DoorsRecord store;
            if (inBody) {
                store = super.bodyStore;
            } else {
                store = this.doc;
            }

            // Tab settings go on every paragraph row from the element's start row up to, but not
            // including, its end row, all sharing one attribute set.
            if (tabStops != null || tabInterval > 0.0F) {
                SimpleAttributeSet tabAttributes = null;
                int row = this.composeElement.getStartParaRow(inBody ? this.bodyDocument : this.document);

                for (int endRow = this.composeElement.getEndParaRow(this.hasOffset ? this.bodyDocument : this.document); row < endRow; ++row) {
                    TextRangeElement range = (TextRangeElement) store.getRaw(row, 0);
                    if (tabAttributes == null) {
                        tabAttributes = new SimpleAttributeSet();
                    }

                    if (tabInterval > 0.0F) {
                        this.attrManager.setDocTab(tabAttributes, tabInterval);
                    }

                    if (tabStops != null) {
                        this.attrManager.setTabset(tabAttributes, tabStops);
                    }

                    range.applyAttributes(tabAttributes, store);
                }
            }

            // Type 12: notes text that is only a line break gets the notes prompt in its first
            // leaf, and baseOffset grows by the prompt's length. Notes with text have the page id
            // added to classList. In both cases the compose element is stored under the page id.
            if (paraType == 12) {
                String text = this.textObject.getTextString();
                if (text.length() == 1 && (text.charAt(0) == '\n' || text.charAt(0) == '\r')) {
                    ((TextLeafElement) this.doc.getObject(this.anchorRow - 1, 1)).setChars((SlidePromptStrings.addNotesPrompt + "\r").toCharArray()); // choice: type 12 is the notes body (PT_NotesBody); an empty notes text gets the notes prompt, as PUtilities:458-464 refills it
                    this.baseOffset += (long) SlidePromptStrings.addNotesPrompt.length();
                } else {
                    if (this.classList == null) {
                        this.classList = new Vector<>();
                    }

                    this.classList.add(this.currentBookmark);
                }

                if (this.composeByName == null) {
                    this.composeByName = new HashMap<>();
                }

                this.composeByName.put(this.currentBookmark, this.composeElement);
            }

            this.applySectionAttrs(shape);
            this.elementCount = 1;
            this.inTable = false;
            this.inList = false;
            this.adjustOffset = false;
            this.fileMode = false;
            int attrCount = shape.getCharAttr(); // choice: the text attribute row that setCharAttr below writes (ShapeObject textAttr, read by getCharAttr); 0 means none yet, so the default insets are made
            if (attrCount == 0) {
                AttributeTable table = this.slideModel.getAttributeTable();
                int charIndex = shape.getCharIndex();
                // A shape without a text attribute row gets one with box values 3.6, 3.6, 7.2 and
                // 7.2, enabled and of kind 0, and its index is stored on the shape.
                shape.setCharAttr(ChartAttributes.setKind(table, charIndex,
                        ChartAttributes.setEnabled(table, charIndex,
                                ChartAttributes.setBox(table, charIndex, attrCount, 3.6F, 3.6F, 7.2F, 7.2F), true), 0));
            }

            // Sequences are recalculated over the element's range, in the document the text went
            // to, before composeElement is dropped.
            if (this.composeElement != null && this.needRecalcList) {
                WPDocument target;
                if (this.hasOffset) {
                    target = this.bodyDocument;
                } else {
                    target = this.document;
                }

                PListHandler.recalPGBNSequence(target, this.composeElement.getStartOffset(target), this.composeElement.getEndOffset(target));
            }

            if (this.needRecalcList) {
                this.needRecalcList = false;
            }

            if (this.composeElement != null) {
                this.composeElement = null;
            }

            // Each shape ends with hasOffset false, so the next shape defaults to shape text.
            this.hasOffset = false;
        } else {
            shape.setTextIndent(0);
        }
    }

    @Override
    protected void importRun(Element element, boolean forceStyle) {
        try {
            // The based style made here from endPosition is reused for later runs until a class or
            // block sets a new one.
            if (this.baseStyle2 == null) {
                this.baseStyle2 = new SimpleAttributeSet();
                this.attrManager.setBasedStyle(this.baseStyle2, this.endPosition);
            }

            if (this.baseParaStyle == null) {
                this.baseParaStyle = (SimpleAttributeSet) this.baseStyle2.clone();
            }

            this.currentText2 = element.attributeValue("lang");
            String style = element.attributeValue("style");
            if (!StyleParser.hasText(style)) {
                style = "";
            }

            this.cssStyle = this.styleSheet2.getDeclaration(style);
            String className = element.attributeValue("class");
            // When a class is given and isNotEnclosed returns false, the run drops its own
            // character attributes. A based style whose list type is neither 23 nor -1 marks the
            // shape for sequence recalculation.
            if (StyleParser.hasText(className) && !this.isNotEnclosed(className)) {
                this.charAttributes = null;
                TextStyle resolved = this.getSlideByIndex(this.attrManager.getBasedStyle(this.baseParaStyle));  // choice: as at findTextStyle above
                if (resolved != null && resolved.getType() != 23 && resolved.getType() != -1) {
                    this.needRecalcList = true;
                }

            } else {
                String specialFormat = (String) this.cssStyle.getAttribute("mso-special-format");
                String tabCount = (String) this.cssStyle.getAttribute("mso-tab-count");
                String display = (String) this.cssStyle.getAttribute("display");
                // inTable is true only for the "lastCR" format and false for every other run.
                this.inTable = "lastCR".equals(specialFormat);
                boolean hasSpecialFormat = StyleParser.hasText(specialFormat);
                if (hasSpecialFormat && !"lastCR".equals(specialFormat)) {
                    // A hidden list mark is skipped unless its format is nobullet.
                    if ("none".equals(display) && !specialFormat.startsWith("nobullet")) {
                        return;
                    }

                    this.cssStyle = this.styleSheet2.getDeclaration(element.attributeValue("style"));
                    // The bullet style starts from the based style's list style, or from an empty
                    // one with no ranges.
                    TextStyle resolved = this.getSlideByIndex(this.attrManager.getBasedStyle(this.baseParaStyle));
                    TextStyle bulletStyle;
                    if (resolved != null) {
                        bulletStyle = (TextStyle) resolved.clone();
                    } else {
                        bulletStyle = new TextStyle();
                        bulletStyle.setRanges(new short[0]);
                    }

                    // Character attributes come from the run's own attributes when they are set,
                    // otherwise from the bullet style's ranges. Attribute -304 is dropped either
                    // way.
                    if (this.charAttributes == null) {
                        this.baseAttributes = new SimpleAttributeSet(bulletStyle.getRanges());
                    } else {
                        this.baseAttributes = (SimpleAttributeSet) this.charAttributes.clone();
                    }

                    if (AttributeTextBuilder.hasAttribute(this.baseAttributes, -304)) {
                        this.baseAttributes.removeAttr(-304);
                    }

                    // The inline declaration set just above is used, with the run's text as the
                    // bullet character.
                    this.applyCssStyle(null, this.baseParaStyle, bulletStyle, element.getText(), false);
                    this.applyBulletList(this.baseParaStyle, bulletStyle);
                } else if (StyleParser.hasText(tabCount)) {
                    // "mso-tab-count" of 3 appends three tabs; a count of 0, which is also the
                    // parse default, appends none.
                    int count = NumberParser2.parseInt(tabCount, 0);
                    char[] tabs = new char[count];

                    for (int index = 0; index < count; ++index) {
                        tabs[index] = '\t';
                    }

                    this.appendText(tabs);
                } else {
                    boolean styled;
                    if (StyleParser.hasText(style)) {
                        this.charAttributes = new SimpleAttributeSet();
                        // The non-short-circuit | makes applyCssFontStyle run even when forceStyle
                        // is already true.
                        styled = this.applyCssFontStyle(this.charAttributes, false) | forceStyle;
                    } else {
                        styled = forceStyle;
                    }

                    this.parseParagraphs(element, false, false, false, true, styled, null);
                    // Run attributes apply to this run only.
                    this.charAttributes = null;
                }
            }

        } catch (Exception e) {
            // A failing run goes to ShapeUtil.logException and is skipped; the remaining runs are
            // still read.
            ShapeUtil.logException(e);
        }
    }

    @Override
    protected void applyHeaderFooter(Element element, ShapeGroup2 group) {
        // A group with zoom 3 takes its date format from flags; everything else uses baseFormatId.
        // The same base maps formatid below.
        int dateFormat = group != null && group.getZoom() == 3 ? (int) this.flags : (int) this.baseFormatId;
        dateFormat = DocConvertUtil.isCustomLocale(dateFormat);
        if (group == null) {
            this.slideModel.setDateFormatLang(dateFormat); // choice: the locale, as the group branch stores it with setTextSize (the date language, key 16067); the format index follows from formatid
        } else {
            group.setTextSize(dateFormat);
        }

        String formatIdText = element.attributeValue("formatid");
        if (StyleParser.hasText(formatIdText)) {
            int formatId = NumberParser2.parseInt(formatIdText);
            if (group == null) {
                this.slideModel.setDateFormatIndex(DocConvertUtil.mapFormatCode(formatId, this.baseFormatId));
            } else {
                group.setCharSpacing(DocConvertUtil.mapFormatCode(formatId, group.getZoom() == 3 ? this.flags : this.baseFormatId));
            }
        }

        // Each flag attribute is on only for "t". The "no" attributes are inverted, so a missing
        // nodate shows the date.
        if (group == null) {
            this.slideModel.setShowDate(!"t".equals(element.attributeValue("nodate")));
            this.slideModel.setAutoUpdateDate("t".equals(element.attributeValue("todaydate")) || "t".equals(element.attributeValue("nouserdate"))); // choice: todaydate/nouserdate mark a date that updates (autoDate; dateText is the fixed date), as the group branch below sets its auto flag from the same attributes and the UOF reader SlideXmlLoader:1128 calls setAutoUpdateDate after setShowDate
            this.slideModel.setShowPageNumbers("t".equals(element.attributeValue("slidenumber")));
            this.slideModel.setHeaderVisible(!"t".equals(element.attributeValue("noheader"))); // choice: setHeaderVisible sets the model's headerVisible flag (the slides' header area shown)
            this.slideModel.setShowFooter(!"t".equals(element.attributeValue("nofooter")));
        } else {
            group.setEnabled(!"t".equals(element.attributeValue("nodate")));
            group.setAutoFit("t".equals(element.attributeValue("todaydate")));
            group.setAutoFit("t".equals(element.attributeValue("nouserdate")));
            group.setRenderable("t".equals(element.attributeValue("slidenumber")));
            group.setHeaderVisible(!"t".equals(element.attributeValue("noheader"))); // choice: the header shown flag (isHeaderVisible, read by AbstractSlideView), as the model branch above calls setHeaderVisible
            group.setClosed(!"t".equals(element.attributeValue("nofooter")));
        }

        String userDate = element.attributeValue("userdatestr");
        if (StyleParser.hasText(userDate)) {
            if (group == null) {
                this.slideModel.setDateText(userDate); // choice: dateText is the fixed user date text, as StyleLoader:321 sets it from the PPT user date
            } else {
                group.setTextValue(userDate);
            }
        } else if (group != null && group.getZoom() == 4 && !group.isAutoFit()) {
            // A zoom-4 group without an auto date and with no user date gets empty date text.
            group.setTextValue("");
        }

        String footer = element.attributeValue("footerstr");
        if (StyleParser.hasText(footer)) {
            if (group == null) {
                this.slideModel.setFooterKey(footer);
            } else {
                group.setTitle(footer);
            }
        } else if (group != null && group.getZoom() == 4 && group.hasFooter()) {
            // A zoom-4 group that has a footer but no footerstr gets its title emptied.
            group.setTitle("");
        }

        String header = element.attributeValue("headerstr");
        // Header text is set only when given; an absent headerstr leaves the header as it was.
        if (StyleParser.hasText(header)) {
            if (group == null) {
                this.slideModel.setHeaderKey(header); // choice: key 32743, read by getHeaderText; footer twin calls setFooterKey
            } else {
                group.setDescription(header);
            }
        }

    }

    @Override
    protected void importStyledBlock(Element element, String styleName) {
        try {
            Element content = element;
            String className = element.attributeValue("class");
            // A class sets endPosition through parseStyleSpec and builds a new based style,
            // refined by the inline style. With no class and no style name, based style 1 is used;
            // otherwise the previous baseStyle2 is kept.
            if (StyleParser.hasText(className)) {
                this.parseStyleSpec(className);
                this.baseStyle2 = new SimpleAttributeSet();
                this.attrManager.setBasedStyle(this.baseStyle2, this.endPosition);
                String classStyle = element.attributeValue("style");
                if (StyleParser.hasText(classStyle)) {
                    this.cssStyle = this.styleSheet2.getDeclaration(classStyle);
                    this.applyParagraphStyle(this.baseStyle2, false);
                }
            } else if (!StyleParser.hasText(styleName)) {
                this.baseStyle2 = new SimpleAttributeSet();
                this.attrManager.setBasedStyle(this.baseStyle2, 1);
            }

            // The paragraph attributes are a copy, so this block's inline style does not reach
            // later blocks through baseStyle2.
            this.baseParaStyle = (SimpleAttributeSet) this.baseStyle2.clone();
            String style = element.attributeValue("style");
            if (StyleParser.hasText(style)) {
                this.cssStyle = this.styleSheet2.getDeclaration(style);
                this.applyParagraphStyle(this.baseParaStyle, false);
            }

            Node first = element.node(0);
            // A leading NOBR element is unwrapped, and its content is parsed instead.
            if (first != null && "NOBR".equals(first.getName()) && first.getNodeType() == 1) {
                content = (Element) first;
            }

            this.parseParagraphs(content, false, false, false, true, false, null);
            this.charAttributes = null;
            // When text was added outside merge mode and the current row still has no paragraph
            // leaf, separators are appended to end it.
            if (!this.adjustOffset && this.elementCount > 1) {
                boolean inBody = this.hasOffset;
                DoorsRecord store;
                if (inBody) {
                    store = super.bodyStore;
                } else {
                    store = this.doc;
                }

                int row;
                if (inBody) {
                    row = this.bodyStart;
                } else {
                    row = this.currentIndex;
                }

                if ((TextRangeElement) store.getRaw(row, 0) == null) {
                    this.appendText(this.lineSeparators);
                }
            }

            // Attributes are dropped so the next block starts from its own style.
            this.baseParaStyle = null;
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    /**
     * Default character attributes built by loadStyleSheet from the ".default" rule, with
     * hyperlink schemes 6 and 7. initDefaultStyles copies its font names, so this set must exist
     * first.
     */
    private SimpleAttributeSet bulletAttrs;
    /**
     * 32-point paragraph template with 0.2 before-spacing, cloned for the body and centered body
     * bullet levels.
     */
    private SimpleAttributeSet bulletTemplate;
    /**
     * Empty TextStyle template, cloned for each list level before CSS is applied.
     */
    TextStyle baseAttributes2;

    @Override
    protected void readPageElement(Element pageElement) {
        List<Node> children = pageElement.content();
        String oleId = pageElement.attributeValue("");
        // The page id is stored before the empty check, so an empty id also replaces the current
        // one.
        this.currentBookmark = oleId;
        if (!StyleParser.hasText(oleId)) {
            return;
        }
        // A page needs the background settings at table 103, row 0; without them nothing is read.
        Object background = super.bodyStore.getValue(103, 0);
        if (background == null) {
            return;
        }
        this.currentLayout = new SlidePlaceholder();
        this.currentLayout.setModel(slideModel);
        this.currentLayout.setDocument(this.doc);
        SlidePlaceholder placeholder = (SlidePlaceholder) this.currentLayout;
        BackgroundSettings bkgSetting = (BackgroundSettings) background;
        placeholder.setLayout(bkgSetting);
        this.colorScheme = bkgSetting.getColorSchemeIndex();
        if (this.composeTable == null) {
            this.composeTable = new IntHashtable2(27);
        }
        // The new layout is registered under the numeric page id.
        this.composeTable.put(NumberParser2.parseInt(this.currentBookmark), this.currentLayout);
        this.elementProcessor.scanOleObjects(children);
        // A page without children is still walked, so its notes placeholder gets the prompt.
        if (!StyleParser.isNotEmpty(children)) {
            walkShapeTree(this.currentLayout, 5, pageElement);
            return;
        }
        int childCount = children.size();
        for (int i = 0; i < childCount; ++i) {
            Node child = children.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElement = (Element) child;
            String tagName = childElement.getName();
            if (!StyleParser.hasText(tagName)) continue;
            // Shape tags are parsed with kind 7 into the new layout. A later COLORSCHEME replaces
            // the scheme taken from the background.
            if (ShapeReader.isShapeTag(tagName, false)) {
                this.elementProcessor.setModel(this.currentLayout);
                this.elementProcessor.parseShape(childElement, 7, false);
                continue;
            }
            if (!"COLORSCHEME".equals(tagName)) continue;
            String colorsAttr = childElement.attributeValue("colors");
            if (!StyleParser.hasText(colorsAttr)) continue;
            this.colorScheme = this.currentLayout.setBorderIndex(parseColorList(colorsAttr));
        }
        // Depth 5 makes convertShapeRun handle unmatched notes shapes.
        walkShapeTree(this.currentLayout, 5, pageElement);
    }

    @Override
    protected void readViewSettings(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element viewElement = (Element) node;
            if (viewElement.attributeCount() <= 0) {
                return;
            }
            boolean isNormalView = false;
            String viewType = viewElement.attributeValue("type");
            if (StyleParser.hasText(viewType)) {
                // Any view type first sets mode 0 and orientation 1, so a name not in the table
                // keeps mode 0.
                this.slideModel.setViewMode(0);
                this.slideModel.setOrientation(1); // choice: the normal-view layout 1 set with the view type, as SlideXmlLoader's view element and RecordReader.load set setOrientation(1)
                // Names 2, 6 and 7 set modes 9, 8 and 7 and take their zoom from the master
                // settings below. Names 4 and 5 select mode 5 and, when fontIndexMap knows the
                // slidehref, also that slide.
                if (PresetTables.viewTypeNames[0].equals(viewType)) {
                    this.slideModel.setViewMode(0);
                } else if (PresetTables.viewTypeNames[2].equals(viewType)) {
                    this.slideModel.setViewMode(9);
                    isNormalView = true;
                } else if (PresetTables.viewTypeNames[3].equals(viewType)) {
                    this.slideModel.setViewMode(3);
                } else if (PresetTables.viewTypeNames[4].equals(viewType) || PresetTables.viewTypeNames[5].equals(viewType)) {
                    this.slideModel.setViewMode(5);
                    String slideId = viewElement.attributeValue("slidehref");
                    if (StyleParser.hasText(slideId)) {
                        Object pageNum = this.fontIndexMap.get(slideId);
                        if (pageNum != null) {
                            this.slideModel.setActiveSlideIndex(((Integer) pageNum).intValue()); // choice: the slide the saved slide view shows (slidehref) becomes the active slide, activeSlideIndex
                        }
                    }
                } else if (PresetTables.viewTypeNames[6].equals(viewType)) {
                    this.slideModel.setViewMode(8);
                    isNormalView = true;
                } else if (PresetTables.viewTypeNames[7].equals(viewType)) {
                    this.slideModel.setViewMode(7);
                    isNormalView = true;
                }
            }
            // Zoom is clamped to 10-200, so "250" gives 200, and a missing scale turns on
            // fit-to-window for the chosen view group. A non-numeric scale throws; the exception
            // goes to ShapeUtil.logException and the remaining settings are skipped.
            String scaleStr = viewElement.attributeValue("scale");
            if (StyleParser.hasText(scaleStr)) {
                int scale = Integer.valueOf(scaleStr);
                if (scale < 10) {
                    scale = 10;
                } else if (scale > 200) {
                    scale = 200;
                }
                if (isNormalView) {
                    this.slideModel.setMasterZoom(scale); // choice: views 7-9 (isNormalView) zoom by masterZoom (PresentationView), as RecordReader sets it
                    this.slideModel.setMasterFitWindow(false); // choice: views 7-9 fit by masterFitWindow (PresentationView)
                } else {
                    this.slideModel.setZoomPercent(scale);
                    this.slideModel.setSlideFitWindow(false);
                }
            } else if (isNormalView) {
                this.slideModel.setMasterFitWindow(true); // choice: views 7-9 fit by masterFitWindow (PresentationView)
            } else {
                this.slideModel.setSlideFitWindow(true);
            }
            // Outline zoom is clamped to 20-100; without the attribute it stays unchanged.
            String outlineScaleStr = viewElement.attributeValue("outlinescale");
            if (StyleParser.hasText(outlineScaleStr)) {
                int scale = Integer.valueOf(outlineScaleStr);
                if (scale < 20) {
                    scale = 20;
                } else if (scale > 100) {
                    scale = 100;
                }
                this.slideModel.setCharSpacing(scale); // choice: setCharSpacing sets outlineZoom, the outline view zoom percent
            }
            // Sorter zoom is clamped to 30-100.
            String sorterScaleStr = viewElement.attributeValue("sorterscale");
            if (StyleParser.hasText(sorterScaleStr)) {
                int scale = Integer.valueOf(sorterScaleStr);
                if (scale < 30) {
                    scale = 30;
                } else if (scale > 100) {
                    scale = 100;
                }
                this.slideModel.setSorterZoom(scale);
            }
            // Notes zoom is clamped to 20-200 and is 100 when the attribute is missing.
            String notesScaleStr = viewElement.attributeValue("notestextscale");
            if (StyleParser.hasText(notesScaleStr)) {
                int scale = Integer.valueOf(notesScaleStr);
                if (scale < 20) {
                    scale = 20;
                } else if (scale > 200) {
                    scale = 200;
                }
                this.slideModel.setNotesZoom(scale);
            } else {
                this.slideModel.setNotesZoom(100);
            }
            String manualLeft = viewElement.attributeValue("manualadjustleft");
            if (StyleParser.hasText(manualLeft) && "".equals(manualLeft)) {
                String restoredLeft = viewElement.attributeValue("restoredleft");
                if (StyleParser.hasText(restoredLeft)) {
                    this.slideModel.setLeftPaneRatio(((float)NumberParser2.parseInt(restoredLeft, 0)) / 1000.0f);
                }
            }
            String manualTop = viewElement.attributeValue("manualadjusttop");
            if (StyleParser.hasText(manualTop) && "".equals(manualTop)) {
                String restoredTop = viewElement.attributeValue("restoredtop");
                if (StyleParser.hasText(restoredTop)) {
                    this.slideModel.setTopPaneRatio(((float)NumberParser2.parseInt(restoredTop, 0)) / 1000.0f);
                }
            }
            // Vertical bar state 0 becomes 2, and state 2 becomes 0 with the left pane at 0.267;
            // other values change nothing.
            String vertBarState = viewElement.attributeValue("vertbarstate");
            if (StyleParser.hasText(vertBarState)) {
                int state = Integer.valueOf(vertBarState);
                if (state == 0) {
                    this.slideModel.setVerticalBarState(2);
                } else if (state == 2) {
                    this.slideModel.setVerticalBarState(0);
                    this.slideModel.setLeftPaneRatio(0.267f);
                }
            }
            String horizBarState = viewElement.attributeValue("horizbarstate");
            // Horizontal bar state 0 puts the top pane at 0.335 and state 2 at 0.995.
            if (StyleParser.hasText(horizBarState)) {
                int state = Integer.valueOf(horizBarState);
                if (state == 0) {
                    this.slideModel.setTopPaneRatio(0.335f);
                } else if (state == 2) {
                    this.slideModel.setTopPaneRatio(0.995f);
                }
            }
            String preferViewset = viewElement.attributeValue("preferviewset");
            if (StyleParser.hasText(preferViewset) && "".equals(preferViewset)) {
                if (this.slideModel.getViewLayout() == 0) {
                    this.slideModel.setHorizontalBarState(1);
                    this.slideModel.setBottomPaneRatio(0.995f);
                } else {
                    this.slideModel.setVerticalBarState(1);
                    this.slideModel.setTopPaneRatio(0.995f);
                }
            }
            String noSnapStr = viewElement.attributeValue("nosnaptogrid");
            if (StyleParser.hasText(noSnapStr) && "".equals(noSnapStr)) {
                this.slideModel.setConstrainGrid(false);
            } else {
                this.slideModel.setConstrainGrid(true);
            }
            String snapShapeStr = viewElement.attributeValue("snaptoshape");
            if (StyleParser.hasText(snapShapeStr) && "".equals(snapShapeStr)) {
                this.slideModel.setShowGridFlag(true);
            } else {
                this.slideModel.setShowGridFlag(false);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    @Override
    protected boolean isBoundsSet() {
        // Each side counts as matching when neither of its two nodes is set; otherwise
        // isSameHyperlink decides, with true for the click side and false for the mouse-over side.
        // Both sides must match.
        boolean forwardMatch;
        if (this.firstNode == null && this.clickNode == null) {
            forwardMatch = true;
        } else {
            forwardMatch = this.isSameHyperlink(true);
        }
        boolean reverseMatch;
        if (this.prevMoveNode == null && this.fourthNode == null) {
            reverseMatch = true;
        } else {
            reverseMatch = this.isSameHyperlink(false);
        }
        return forwardMatch && reverseMatch;
    }

    private boolean isNotEnclosed(String str) {
        return !str.startsWith("") && !str.startsWith("") && !str.startsWith("") || !str.endsWith("");
    }

    /**
     * Missing or empty text gives 1 and "2" gives 3; text that is not a number throws
     * NumberFormatException.
     */
    private int parseOneBased(String str) {
        if (!StyleParser.hasText(str)) {
            return 1;
        }
        return Integer.parseInt(str) + 1;
    }

    private void initDefaultStyles() {
        this.baseAttributes2 = new TextStyle();
        this.baseAttributes2.setChars(new char[0]);
        this.baseAttributes = new SimpleAttributeSet();
        this.baseAttributes2.setRanges(this.baseAttributes.getAttributes(null));
        // 18 points, left aligned, hanging indent 27, color scheme 3, and the Latin and Asian font
        // names of bulletAttrs, which loadStyleSheet builds before calling this method.
        this.baseStyle = new SimpleAttributeSet();
        this.attrManager.setText_22font_flag(this.baseStyle, 2);
        this.attrManager.setHideBulletNumber(this.baseStyle, true);
        this.attrManager.setParaAlignType(this.baseStyle, 0);
        this.attrManager.setParaLineSpaceType(this.baseStyle, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.baseStyle, 0.0f);
        this.attrManager.setParaAfterSpaceByChar(this.baseStyle, 0.0f);
        this.attrManager.setParaLeftIndent(this.baseStyle, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.baseStyle, 2);
        this.attrManager.setParaSpecialIndentValue(this.baseStyle, 27.0f);
        this.attrManager.setLatinName(this.baseStyle, this.attrManager.getLatinName(this.bulletAttrs));
        this.attrManager.setAsiaName(this.baseStyle, this.attrManager.getAsiaName(this.bulletAttrs));
        this.attrManager.setFontSize(this.baseStyle, 18.0f);
        this.attrManager.setFontColorScheme(this.baseStyle, 3);
        this.attrManager.setScriptType(this.baseStyle, 0);
        this.attrManager.setControlStartEndChar(this.baseStyle, false);
        this.attrManager.setAllowEnglishNewLineInWord(this.baseStyle, false);
        this.attrManager.setAllowPunctuationOverflow(this.baseStyle, false);
        this.attrManager.setHyperlinkFontColorScheme(this.baseStyle, 6);
        this.attrManager.setTouchedHyperlinkFontColorScheme(this.baseStyle, 7);
        // Centered 44-point style with no indent, used for the title levels.
        this.bodyStyle2 = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setHideBulletNumber(this.bodyStyle2, true);
        this.attrManager.setParaAlignType(this.bodyStyle2, 1);
        this.attrManager.setParaLineSpaceType(this.bodyStyle2, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bodyStyle2, 0.0f);
        this.attrManager.setParaAfterSpaceByChar(this.bodyStyle2, 0.0f);
        this.attrManager.setParaLeftIndent(this.bodyStyle2, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bodyStyle2, 0);
        this.attrManager.setFontSize(this.bodyStyle2, 44.0f);
        this.attrManager.setFontColorScheme(this.bodyStyle2, 3);
        this.bulletTemplate = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setParaAlignType(this.bulletTemplate, 0);
        this.attrManager.setParaLineSpaceType(this.bulletTemplate, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bulletTemplate, 0.2f);
        this.attrManager.setParaAfterSpaceByChar(this.bulletTemplate, 0.0f);
        this.attrManager.setParaLeftIndent(this.bulletTemplate, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bulletTemplate, 2);
        this.attrManager.setParaSpecialIndentValue(this.bulletTemplate, 27.0f);
        this.attrManager.setFontSize(this.bulletTemplate, 32.0f);
        this.attrManager.setFontColorScheme(this.bulletTemplate, 1);
        // 12-point style with 0.3 before-spacing and scheme 1, cloned for the five note levels.
        this.bodyStyle = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setParaAlignType(this.bodyStyle, 0);
        this.attrManager.setParaLineSpaceType(this.bodyStyle, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bodyStyle, 0.3f);
        this.attrManager.setParaAfterSpaceByChar(this.bodyStyle, 0.0f);
        this.attrManager.setParaLeftIndent(this.bodyStyle, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bodyStyle, 0);
        this.attrManager.setFontSize(this.bodyStyle, 12.0f);
        this.attrManager.setFontColorScheme(this.bodyStyle, 1);
        // Stored as the pairs (0,27), (36,58), (72,90), (108,126) and (144,162), one pair per list
        // level.
        this.hiddenIds = new IntArrayList(10);
        this.hiddenIds.add(0);
        this.hiddenIds.add(27);
        this.hiddenIds.add(36);
        this.hiddenIds.add(58);
        this.hiddenIds.add(72);
        this.hiddenIds.add(90);
        this.hiddenIds.add(108);
        this.hiddenIds.add(126);
        this.hiddenIds.add(144);
        this.hiddenIds.add(162);
    }

    private void readClassStyle(Element classElement) {
        String className = classElement.attributeValue("class");
        Node anchor = classElement.node(0);
        // An element with no child node has no text to read.
        if (anchor == null) {
            return;
        }
        String styleName = classElement.attributeValue("style");
        // A NOBR first child is unwrapped, and the content check below then applies to it.
        if ("NOBR".equalsIgnoreCase(anchor.getName())) {
            classElement = (Element)anchor;
        }
        if (!StyleParser.isNotEmpty(classElement.content())) {
            return;
        }
        // A class sets endPosition and a new based style, which the inline style then refines.
        if (StyleParser.hasText(className)) {
            this.parseStyleSpec(className);
            this.baseStyle2 = new SimpleAttributeSet();
            this.attrManager.setBasedStyle(this.baseStyle2, this.endPosition);
            if (StyleParser.hasText(styleName)) {
                this.cssStyle = this.styleSheet2.getDeclaration(styleName);
                this.applyParagraphStyle(this.baseStyle2, false);
            }
        }
        if (this.baseParaStyle == null && this.baseStyle2 != null) {
            this.baseParaStyle = (SimpleAttributeSet)this.baseStyle2.clone();
        }
        this.parseParagraphs(classElement, false, false, false, true, false, className);
        int count = this.elementCount;
        if (count > 1) {
            boolean flag = this.hasOffset;
            // The last leaf read sits at column count - 1 of the current row: pageCount2 in merge
            // mode, bodyStart for other body text, and currentIndex for shape text.
            TextLeafElement element = (TextLeafElement)(flag ? super.bodyStore : this.doc).getValue(flag ? (this.adjustOffset ? this.pageCount2 : this.bodyStart) : this.currentIndex, count - 1);
            if (element != null) {
                char[] chars = element.getCharsRaw();
                // close the last paragraph with a line break when it has none
                if (chars[chars.length - 1] != '\r' && chars[chars.length - 1] != '\n') {
                    if (this.baseParaStyle == null && this.baseStyle2 != null) {
                        this.baseParaStyle = (SimpleAttributeSet)this.baseStyle2.clone();
                    }
                    this.appendText(this.lineSeparators);
                }
            }
        }
    }

    @Override
    protected void readShowOptions(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element showElement = (Element) node;
            if (showElement.attributeCount() <= 0) {
                return;
            }
            String penColor = showElement.attributeValue("pencolor");
            if (StyleParser.hasText(penColor)) {
                // "rgb(...)" and "#..." colors set the pen color and pass -1 to setOthersD. Any
                // other text is looked up among schemeColorNames, and its position goes to
                // setOthersD; an unknown name changes nothing.
                if (penColor.startsWith("rgb")) {
                    com.android.a.a.g rgb = StyleParser.parseRgbTriple(penColor);
                    this.slideModel.setPenColor(rgb);
                    this.slideModel.setOthersD(-1);
                } else if (penColor.charAt(0) != '#') {
                    for (int i = 0; i < PresetTables.schemeColorNames.length; ++i) {
                        if (!PresetTables.schemeColorNames[i].equals(penColor)) {
                            continue;
                        }
                        this.slideModel.setOthersD(i);
                        break;
                    }
                } else {
                    com.android.a.a.g rgb = StyleParser.parseHexColor(penColor);
                    this.slideModel.setPenColor(rgb);
                    this.slideModel.setOthersD(-1);
                }
            }
            String startSlide = showElement.attributeValue("startslide");
            if (StyleParser.hasText(startSlide)) {
                this.slideModel.setShowType(1);
                // Slide numbers are one-based and shifted by the model's first index: startslide 3
                // gives 3 with first index 1 and 2 with first index 0. Either bound switches the
                // show type to 1.
                this.slideModel.setShowStartSlide(NumberParser2.parseInt(startSlide, 1) + this.slideModel.getFirstIndex() - 1);
            }
            String endSlide = showElement.attributeValue("endslide");
            if (StyleParser.hasText(endSlide)) {
                this.slideModel.setShowType(1);
                this.slideModel.setShowEndSlide(NumberParser2.parseInt(endSlide, 1) + this.slideModel.getFirstIndex() - 1);
            }
            String skipBuilds = showElement.attributeValue("skipbuilds");
            // Only true values change these show flags; false or absent values leave them as they
            // were.
            if (StyleParser.hasText(skipBuilds) && ColorUtil.parseBoolOr(skipBuilds, false)) {
                this.slideModel.setLockedFlag(false); // choice: DocumentWriter.writeFlags writes 16095-16098 as the slide-show loop, narration, animation and manual-advance bits
            }
            String skipNarration = showElement.attributeValue("skipnarration");
            if (StyleParser.hasText(skipNarration) && ColorUtil.parseBoolOr(skipNarration, false)) {
                this.slideModel.setAutoFitHeight(false);
            }
            String loopStr = showElement.attributeValue("loop");
            if (StyleParser.hasText(loopStr) && ColorUtil.parseBoolOr(loopStr, false)) {
                this.slideModel.setAutoFitWidth(true);
            }
            String manualAdvance = showElement.attributeValue("manualadvance");
            if (StyleParser.hasText(manualAdvance) && ColorUtil.parseBoolOr(manualAdvance, false)) {
                this.slideModel.setHidden3(true);
            }
            String browseStr = showElement.attributeValue("browse");
            if (StyleParser.hasText(browseStr) && ColorUtil.parseBoolOr(browseStr, false)) {
                this.slideModel.setKioskMode(false); // choice: the first commit's show type (0 browse, 1 kiosk) apart from its range type (setShowRangeType, key 16054); kiosk is fKioskMode (MS-PPT 2.6.1), as RecordReader.applyStyleFlags and DocumentWriter.writeFlags keep it
            }
            String kioskStr = showElement.attributeValue("kiosk");
            // kiosk is read after browse, so kiosk mode wins when both are true.
            if (StyleParser.hasText(kioskStr) && ColorUtil.parseBoolOr(kioskStr, false)) {
                this.slideModel.setKioskMode(true);
            }
            String namedShow = showElement.attributeValue("namedshow");
            if (StyleParser.hasText(namedShow)) {
                // The named show is kept in currentHref.
                this.currentHref = namedShow;
            }
        } catch (Exception e) {
            // malformed show settings are ignored
        }
    }

    @Override
    protected String getElementText(Element element) {
        // Only direct text children are joined, and text inside child elements is left out. No
        // content gives null; content made only of elements gives "".
        List<Node> children = element.content();
        if (!StyleParser.isNotEmpty(children)) {
            return null;
        }
        int childCount = children.size();
        String result = "";
        for (int i = 0; i < childCount; ++i) {
            Node child = children.get(i);
            if (child.getNodeType() != 3) continue;
            String text = child.getText();
            if (text == null) continue;
            result = result + text;
        }
        return result;
    }

    private void releaseResources() {
        // Text flags are applied to doc before its helpers are dropped. After this call context
        // and attrManager are null, so a second read on the same instance cannot proceed.
        this.attrManager.isFc = false;
        ShapeUtil.applyTextFlags(this.doc);
        if (this.elementProcessor != null) {
            this.elementProcessor.release();
            this.elementProcessor = null;
        }
        if (this.shapeById != null) {
            this.shapeById.clear();
            this.shapeById = null;
        }
        if (this.shapeAttrs != null) {
            this.shapeAttrs.clear();
            this.shapeAttrs = null;
        }
        if (this.pendingObjects != null) {
            this.pendingObjects.clear();
            this.pendingObjects = null;
        }
        if (this.bodyTextStyle != null) {
            this.bodyTextStyle.clear();
            this.bodyTextStyle = null;
        }
        if (this.deletedIds != null) {
            this.deletedIds.clear();
            this.deletedIds = null;
        }
        if (this.idMap != null) {
            this.idMap.clear();
            this.idMap = null;
        }
        if (this.slideIdMap != null) {
            this.slideIdMap.clear();
            this.slideIdMap = null;
        }
        if (this.composeTable != null) {
            this.composeTable.clear();
            this.composeTable = null;
        }
        if (this.actionIds != null) {
            this.actionIds.clear();
            this.actionIds = null;
        }
        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }
        if (this.hiddenIds != null) {
            this.hiddenIds.clear();
            this.hiddenIds = null;
        }
        this.sectionAttrs = null;
        this.dateFormatsZhCn = null;
        this.classNames = null;
        this.dateFormatsEnUs = null;
        this.dateFormatsJa = null;
        this.cssStyle = null;
        this.tokenizer = null;
        this.firstNode = null;
        this.prevMoveNode = null;
        this.clickNode = null;
        this.fourthNode = null;
        this.currentLayout = null;
        this.baseParaStyle = null;
        this.charAttributes = null;
        this.bulletAttrs = null;
        this.attrManager = null;
        this.composeElement = null;
        this.lineSeparators = null;
        this.offsetList = null;
        this.flagList = null;
        this.actionList = null;
        this.currentText2 = null;
        this.currentHref = null;
        this.currentFontName = null;
        this.currentBookmark = null;
        this.imageName = null;
        this.pendingElement = null;
        this.currentNode = null;
        if (this.bookmarkIds != null) {
            this.bookmarkIds.clear();
            this.bookmarkIds = null;
        }
        if (this.bookmarkMap != null) {
            this.bookmarkMap.clear();
            this.bookmarkMap = null;
        }
        if (this.fontIndexMap != null) {
            this.fontIndexMap.clear();
            this.fontIndexMap = null;
        }
        if (this.colorIndexMap != null) {
            this.colorIndexMap.clear();
            this.colorIndexMap = null;
        }
        if (this.composeByName != null) {
            this.composeByName.clear();
            this.composeByName = null;
        }
        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }
        if (this.classList != null) {
            this.classList.clear();
            this.classList = null;
        }
        if (this.formatRecord != null) {
            this.formatRecord.clear();
            this.formatRecord = null;
        }
        if (this.integerList != null) {
            this.integerList.clear();
            this.integerList = null;
        }
        // Both stylesheets are disposed of as well as dropped.
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        this.depth = 0;
        this.context = null;
        this.chunkChars = null;
        this.emptySuffix = null;
        this.parenSuffix = null;
        this.charBuf = null;
        this.byteBuf = null;
        this.auxByteBuffer = null;
    }

    private void parseStyleSpec(String spec) {
        // Numbering and baseFontSize2 are reset for each class, so a class does not inherit them
        // from the one before.
        if (this.flagNumbered) {
            this.flagNumbered = false;
        }
        if (this.baseFontSize2 != -1) {
            this.baseFontSize2 = -1;
        }
        if (spec.startsWith("")) {
            // Each branch takes the digits after its prefix through parseOneBased into lengthValue
            // and derives endPosition from it. Digits "1" give lengthValue 2, so the branches that
            // use baseFontSize + 9 give baseFontSize + 11.
            this.lengthValue = this.parseOneBased(spec.substring(1));
            this.endPosition = this.lengthValue;
        } else if (!spec.startsWith("")) {
            if (spec.equals("")) {
                this.lengthValue = 0;
                this.endPosition = this.baseFontSize;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(2));
                this.endPosition = this.baseFontSize + this.lengthValue;
            } else if (spec.equals("")) {
                this.lengthValue = 0;
                this.endPosition = this.baseFontSize + 9;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(1));
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                String remainder = spec.substring(2);
                this.lengthValue = this.parseOneBased(remainder);
                // Some branches also switch the font index, and one of them sets flagNumbered as
                // well.
                this.updateFontIndex(false);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(2));
                this.updateFontIndex(true);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                this.flagNumbered = true;
                String remainder = spec.substring(3);
                this.lengthValue = this.parseOneBased(remainder);
                this.updateFontIndex(false);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            }
        } else {
            // Here endPosition is lengthValue + 9 with no baseFontSize, so digits "0" give 10.
            this.lengthValue = this.parseOneBased(spec.substring(1));
            this.endPosition = this.lengthValue + 9;
        }
    }
	protected int count;

	@Override
	protected void readSlideGroup(Node paramNode)
	{
		try
		{
			if (isElementNode(paramNode))
			{
				Element localElement = (Element) paramNode;
				if (localElement.attributeCount() > 0)
				{
					String str = localElement.attributeValue("name");
					if (StyleParser.hasText(str))
					{
						// A name starts a new list. Without one, the slides go into the list made
						// for an earlier group.
						this.actionTable = new NamedIndexList();
						this.actionTable.setName(str);
					}
					str = localElement.attributeValue("slides");
					if (StyleParser.hasText(str))
					{
						StringTokenizer localStringTokenizer = new StringTokenizer(str);
						if (this.integerList == null)
							this.integerList = new Vector();
						else
							this.integerList.setSize(0);
						while (localStringTokenizer.hasMoreTokens())
						{
							// Each id has 255 subtracted and is mapped through slideIdMap, so
							// "257,260" looks up 2 and 5. Ids without a mapping are left out.
							int i = NumberParser2.parseInt(
									localStringTokenizer.nextToken(","));
							i -= 255;
							if (this.slideIdMap.get(i) != null)
							{
								int j = ((Integer) this.slideIdMap.get(i)).intValue();
								this.integerList.addElement(Integer.valueOf(j));
							}
						}
						this.actionTable.setIndices(this.integerList);
						// Each group takes the next row of table 81.
						this.doc.setValue(81, this.sectionCount++, this.actionTable);
					}
				}
			}
		}
		catch (Exception localException)
		{
		}
	}

	@Override
	protected int parseVerticalAlign(String textAlignAttr)
	{
		// Unknown or missing values give 2.
		if ("middle".equals(textAlignAttr))
			return 1;
		if ("top".equals(textAlignAttr))
			return 0;
		if ("bottom".equals(textAlignAttr))
			return 3;
		return 2;
	}

	@Override
	protected void readPrintSettings(Element printElement)
	{
		try
		{
			// The model is marked as having print settings before any attribute is read; unknown
			// values leave the earlier settings.
			this.slideModel.setHasPrintSettings(true);
			String str1 = printElement.attributeValue("printwhat");
			if (StyleParser.hasText(str1))
				if ("handouts2".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(1);
				else if ("handouts3".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(2);
				else if ("handouts6".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(3);
				else if ("notes".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(4);
				else if ("outline".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(5);
			str1 = printElement.attributeValue("colormode");
			if (StyleParser.hasText(str1))
				if ("bAndW".equalsIgnoreCase(str1))
					this.slideModel.setPrintColorMode(1);
				else if ("pureBAndW".equalsIgnoreCase(str1))
					this.slideModel.setPrintColorMode(2);
			// printhidden and scaletofitpaper are only switched on, and frameslides takes any
			// positive number as on.
			str1 = printElement.attributeValue("printhidden");
			if (StyleParser.hasText(str1))
				if ("t".equalsIgnoreCase(str1))
					this.slideModel.setPrintHidden(true);
			str1 = printElement.attributeValue("scaletofitpaper");
			if (StyleParser.hasText(str1))
				if ("t".equalsIgnoreCase(str1))
					this.slideModel.setScaleToFitPaper(true);
			str1 = printElement.attributeValue("frameslides");
			if (StyleParser.hasText(str1))
				if (NumberParser2.parseDouble(str1, 0.0D) > 0.0D)
					this.slideModel.setFrameSlides(true);
		}
		catch (Exception localException)
		{
		}
	}

	@Override
	protected void readTransition(Node paramNode)
	{
		try
		{
			if (isElementNode(paramNode))
			{
				Element localElement = (Element) paramNode;
				if (localElement.attributeCount() > 0)
				{
					String str = localElement.attributeValue("advancetime");
					// A zero or unparsable advance time leaves the setting unchanged; any other
					// value is used as parsed.
					if ((StyleParser.hasText(str))
							&& (NumberParser2.parseInt(str, 0) != 0))
						this.currentLayout.setLineMode(NumberParser2.parseInt(str, 1000));
					str = localElement.attributeValue("speed");
					if (StyleParser.hasText(str))
						this.currentLayout.setRotationStep(NumberParser2.parseInt(str, 2)); // choice: the transition speed (0 slow to 2 fast), as PptImporter.parseTransition sets it
					str = localElement.attributeValue("effect");
					// Effects of two characters or fewer are ignored.
					if ((str != null) && (str.length() > 2))
					{
						String str1 = localElement.attributeValue("direction");
						setBulletType(str, str1);
					}
					// the first child holds the transition sound
					Element childElement = (Element) ((Element) paramNode)
							.node(0);
					if (childElement != null)
					{
						// Sound paths are shared across slides: a new href is appended to names
						// and its index stored, while a known href reuses its index. read later
						// hands the list to the model.
						str = childElement.attributeValue("href");
						if (StyleParser.hasText(str))
						{
							if (this.names == null)
								this.names = new Vector();
							if (!this.names.contains(str))
							{
								this.names.add(str);
								this.currentLayout.setShadowPreset(this.names
										.size() - 1);
							}
							else
							{
								this.currentLayout.setShadowPreset(this.names
										.indexOf(str));
							}
						}
					}
					// A visible slide with no looping sound is the default when no flag is given.
					this.currentLayout.setVisibleFlag(true);
					this.currentLayout.setLoopSound(false);
					str = localElement.attributeValue("flag");
					if (!StyleParser.hasText(str))
						return;
					// Bits 0, 6 and 10 set their setting either way, while bits 2 and 8 only
					// switch theirs on. Flag 65 has bits 0 and 6, which gives a visible slide with
					// a looping sound and shadowed set to false.
					int i = NumberParser2.parseInt(str, 0);
					if (FileUtil2.isBitSet(i, 0))
						this.currentLayout.setVisibleFlag(true);
					else
						this.currentLayout.setVisibleFlag(false);
					if (FileUtil2.isBitSet(i, 2))
						this.currentLayout.setHidden(true); // bit 2 is fHidden (MS-PPT 2.6.6), as the twin StyleLoader.applyItemFlags
					if (FileUtil2.isBitSet(i, 6))
						this.currentLayout.setLoopSound(true);
					else
						this.currentLayout.setLoopSound(false);
					if (FileUtil2.isBitSet(i, 8))
						this.currentLayout.setShadowOffset(1); // choice: flag bit 8 (0x100) is the stop-sound flag; transition sound (key -240) 1 stops the playing sound (DocumentWriter.writeNameRecord writes 0x100 for it)
					if (FileUtil2.isBitSet(i, 10))
						this.currentLayout.setShadowed(true);
					else
						this.currentLayout.setShadowed(false);
				}
			}
		}
		catch (Exception localException)
		{
			ShapeUtil.logException(localException);
		}
	}

	@Override
	protected int parseHorizontalAlign(String textAlignAttr)
	{
		// Unknown or missing values give 0, the same as "left".
		if ("left".equals(textAlignAttr))
			return 0;
		if ("right".equals(textAlignAttr))
			return 2;
		if ("center".equals(textAlignAttr))
			return 1;
		if ("justify".equals(textAlignAttr))
			return 3;
		if ("distributed".equals(textAlignAttr))
			return 4;
		return 0;
	}

	private boolean isElementNode(Node paramNode)
	{
		// Type 1 is the DOM element node type.
		return paramNode.getNodeType() == 1;
	}

	@Override
	protected void loadStyleSheet(String paramString)
	{
		String str;
		// From an MHT archive the archive resolves the name; otherwise the name is joined to
		// basePath.
		if (this.context.isMht())
			str = this.context.getMhtArchive().resolve(paramString);
		else
			str = this.basePath + File.separator + paramString;
		try
		{
			// A remote source is read by URL, and a local file only if it exists; otherwise the
			// sheet keeps its current rules.
			if (this.context.remote)
			{
				this.styleSheet.reset();
				this.styleSheet.importStyleSheet(
						new URL(HTMLScanner.fixURI(str)));
			}
			else
			{
				File localFile = new File(str);
				if (localFile.exists())
				{
					this.styleSheet.reset();
					this.styleSheet.importStyleSheet(localFile.toURL());
				}
			}
			this.cssStyle = this.styleSheet.getStyle("body");
			// Body width and height default to 554 px. A value without "px", or with it at the
			// very start, keeps the default.
			int i = 554;
			int j = 554;
			if (this.cssStyle != null)
			{
				String localObject = (String) this.cssStyle.getAttribute("width");
				if (StyleParser.hasText(localObject))
				{
					int k = localObject.indexOf("px");
					if (k > 0)
						i = NumberParser2.parseInt(
								localObject.substring(0,
										k), 554);
				}
				localObject = (String) this.cssStyle.getAttribute("height");
				if (StyleParser.hasText(localObject))
				{
					int k = localObject.indexOf("px");
					if (k > 0)
						j = NumberParser2.parseInt(
								localObject.substring(0,
										k), 554);
				}
			}
			// baseFontSize3 = 18 × the larger of slide width and height (times MeasureUtil.scale /
			// 1000) / 831.6 × 554 / the larger body size. A larger side of 831.6 with 720 px gives
			// 18 × 554 / 720 = 13.85, stored as 13.
			float f1 = this.slideModel.getSlideWidth() * MeasureUtil.scale / 1000.0F;
			float f2 = this.slideModel.getSlideHeight() * MeasureUtil.scale / 1000.0F;
			float f3 = f1 > f2 ? f1 : f2;
			float f4 = 18.0F;
			float f5 = 831.6F;
			int k = i > j ? i : j;
			this.baseFontSize3 = (int) (f4 * f3 / f5 * 554.0F / k);
			this.cssStyle = this.styleSheet.getStyle(".default");
			// bulletAttrs starts with hyperlink schemes and default fonts, and the ".default" rule
			// may override them.
			this.bulletAttrs = new SimpleAttributeSet();
			this.attrManager.setHyperlinkFontColorScheme(this.bulletAttrs,
					6);
			this.attrManager.setTouchedHyperlinkFontColorScheme(
					this.bulletAttrs, 7);
			this.attrManager.setLatinName(this.bulletAttrs,
					"Times New Roman");
			this.attrManager.setAsiaName(this.bulletAttrs, "宋体");
			if (this.cssStyle != null)
			{
				applyParagraphStyle(this.bulletAttrs, true);
				applyCssFontStyle(this.bulletAttrs, true);
			}
			// The default templates are built only once per reader.
			if (this.bodyStyle2 == null)
				initDefaultStyles();
			Object localObject = (TextStyle) this.baseAttributes2.clone();
			// With baseIndex below 1, the five "other text" levels go to table 50 rows 1 to 5 with
			// left indents 0, 36, 72, 108 and 144. Level 5 is copied to rows 6 to 8 with paragraph
			// levels 6 to 8.
			if (this.baseIndex < 1)
				for (int i1 = 0; i1 < 5; i1++)
				{
					this.baseParaStyle = ((SimpleAttributeSet) this.baseStyle
							.clone());
					this.attrManager.setParaLeftIndent(this.baseParaStyle,
							this.hiddenIds.get(i1 * 2));
					this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
							0);
					applyStyle(PresetTables.oSuffixes[i1]); // choice: PowerPoint HTML classes from the first commit's PresetTables: .o (other text, 18 pt baseStyle) here, .n (notes, 12 pt bodyStyle), .t/.b (title/body), .ct/.cb (title master, centred), .hb (half body, 28/24/20/18/18)
					TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
					this.baseAttributes = new SimpleAttributeSet(
							localTextStyle.getRanges());
					this.attrManager.setHideBulletNumber(this.baseParaStyle,
							true);
					// Each level applies two rules: the class itself through applyStyle, then the
					// class with "b" appended through applyCssStyle.
					applyCssStyle(PresetTables.oSuffixes[i1], this.baseParaStyle,
							localTextStyle, null, true);
					applyBulletList(this.baseParaStyle, localTextStyle);
					this.attrManager.setParaLevel(this.baseParaStyle, i1 + 1);
					this.doc.setValue(50, i1 + 1, this.baseParaStyle.getAttributes(null));
					if (i1 == 4)
						for (int i2 = 6; i2 < 9; i2++)
						{
							this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
									.clone());
							this.attrManager.setParaLevel(this.baseParaStyle,
									i2);
							this.doc.setValue(50, i2, this.baseParaStyle.getAttributes(null));
						}
				}
			// Note levels go to rows 10 to 14, and level 5 is copied to rows 15 to 17 with
			// paragraph levels 2 to 4.
			if (this.baseIndex < 1)
				for (int i1 = 0; i1 < 5; i1++)
				{
					this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle
							.clone());
					this.attrManager.setParaLeftIndent(this.baseParaStyle,
							this.hiddenIds.get(i1 * 2));
					this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
							0);
					applyStyle(PresetTables.nSuffixes[i1]);
					TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
					this.baseAttributes = new SimpleAttributeSet(
							localTextStyle.getRanges());
					this.attrManager.setHideBulletNumber(this.baseParaStyle,
							true);
					applyCssStyle(PresetTables.nSuffixes[i1], this.baseParaStyle,
							localTextStyle, null, true);
					applyBulletList(this.baseParaStyle, localTextStyle);
					this.attrManager.setParaLevel(this.baseParaStyle, i1 + 1);
					this.doc.setValue(50, i1 + 10, this.baseParaStyle.getAttributes(null));
					if (i1 == 4)
						for (int i2 = 1; i2 < 4; i2++)
						{
							this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
									.clone());
							this.attrManager.setParaLevel(this.baseParaStyle,
									i2 + 1);
							this.doc.setValue(50, i2 + i1 + 10, this.baseParaStyle.getAttributes(null));
						}
				}
			// The title style has paragraph level 0 and goes to row baseIndex × 18 + 27, which is
			// row 27 when baseIndex is 0.
			this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle2
					.clone());
			this.attrManager.setParaLeftIndent(this.baseParaStyle, 0.0F);
			this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
					0);
			this.attrManager.setParaSpecialIndentValue(this.baseParaStyle,
					0.0F);
			applyStyle(PresetTables.borderSuffixes[0]);
			TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
			this.baseAttributes = new SimpleAttributeSet(
					localTextStyle.getRanges());
			this.attrManager.setHideBulletNumber(this.baseParaStyle,
					true);
			applyCssStyle(PresetTables.borderSuffixes[0], this.baseParaStyle,
					localTextStyle, null, true);
			applyBulletList(this.baseParaStyle, localTextStyle);
			this.attrManager.setParaLevel(this.baseParaStyle, 0);
			this.doc.setValue(50, this.baseIndex * 18 + 27,
					this.baseParaStyle.getAttributes(null));
			int i1 = 1;
			Object localObject2;
			// Body levels 1 to 5 follow at rows 28 to 32 when baseIndex is 0. Their bullets are
			// '•', with '–' for levels 2 and 4 and '»' for 5; the hanging indent is the pair
			// difference, 27 for level 1 and 18 for level 3.
			for (; i1 < 6; i1++)
			{
				char[] localObject1 = new char[]
				{ '•' };
				localObject2 = (TextStyle) this.baseAttributes2.clone();
				this.baseAttributes = new SimpleAttributeSet(
						((TextStyle) localObject2).getRanges());
				this.baseParaStyle = ((SimpleAttributeSet) this.bulletTemplate
						.clone());
				this.attrManager.setParaLeftIndent(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2));
				this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
						2);
				this.attrManager.setParaSpecialIndentValue(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2 + 1)
								- this.hiddenIds.get((i1 - 1) * 2));
				applyStyle(PresetTables.borderSuffixes[i1]);
				if ((i1 == 2) || (i1 == 4))
					localObject1[0] = '–';
				else if (i1 == 5)
					localObject1[0] = '»';
				((TextStyle) localObject2).setChars(localObject1);
				applyCssStyle(PresetTables.borderSuffixes[i1], this.baseParaStyle,
						(TextStyle) localObject2, null, true);
				applyBulletList(this.baseParaStyle, (TextStyle) localObject2);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 27 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			// Levels 6 to 8 copy level 5 into the next three rows, 33 to 35 when baseIndex is 0.
			for (i1 = 6; i1 < 9; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
						.clone());
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 27 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			// The centered title goes to row baseIndex × 18 + 18, with bold, italic, underline and
			// emboss off, and is based on the title row 27.
			this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle2
					.clone());
			this.attrManager.setParaLeftIndent(this.baseParaStyle, 0.0F);
			this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
					0);
			this.attrManager.setBold(this.baseParaStyle, false);
			this.attrManager.setItalic(this.baseParaStyle, false);
			this.attrManager.setUnderlineType(this.baseParaStyle, 0);
			this.attrManager.setEmboss(this.baseParaStyle, false);
			applyStyle(PresetTables.cellBorderSuffixes[0]);
			localTextStyle = (TextStyle) this.baseAttributes2.clone();
			this.baseAttributes = new SimpleAttributeSet(
					localTextStyle.getRanges());
			this.attrManager.setHideBulletNumber(this.baseParaStyle,
					true);
			applyCssStyle(PresetTables.cellBorderSuffixes[0], this.baseParaStyle,
					localTextStyle, null, true);
			applyBulletList(this.baseParaStyle, localTextStyle);
			this.attrManager.setParaLevel(this.baseParaStyle, 0);
			this.attrManager.setBasedStyle(this.baseParaStyle,
					this.baseIndex * 18 + 27);
			this.doc.setValue(50, this.baseIndex * 18 + 18, this.baseParaStyle.getAttributes(null));
			Object localObject3;
			// Centered body levels 1 to 5 go to rows 19 to 23, each based on body row 28 to 32.
			// Levels 6 to 8 follow at 24 to 26, based on rows 33 to 35.
			for (i1 = 1; i1 < 6; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.bulletTemplate
						.clone());
				this.attrManager.setParaAlignType(this.baseParaStyle, 1);
				this.attrManager.setParaLeftIndent(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2));
				this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
						0);
				this.attrManager.setBold(this.baseParaStyle, false);
				this.attrManager.setItalic(this.baseParaStyle, false);
				this.attrManager.setUnderlineType(this.baseParaStyle, 0);
				this.attrManager.setEmboss(this.baseParaStyle, false);
				applyStyle(PresetTables.cellBorderSuffixes[i1]);
				localObject2 = (TextStyle) this.baseAttributes2.clone();
				this.baseAttributes = new SimpleAttributeSet(
						((TextStyle) localObject2).getRanges());
				this.attrManager.setHideBulletNumber(this.baseParaStyle,
						true);
				applyCssStyle(PresetTables.cellBorderSuffixes[i1], this.baseParaStyle,
						(TextStyle) localObject2, null, true);
				applyBulletList(this.baseParaStyle, (TextStyle) localObject2);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.attrManager.setBasedStyle(this.baseParaStyle,
						this.baseIndex * 18 + 27 + i1);
				this.doc.setValue(50, this.baseIndex * 18 + 18 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			for (i1 = 6; i1 < 9; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
						.clone());
				this.attrManager.setBasedStyle(this.baseParaStyle,
						this.baseIndex * 18 + 27 + i1);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 18 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			// Ten default half-body sizes; the loop below replaces the first five from CSS.
			this.bookmarkIds = new IntArrayList();
			this.bookmarkIds.add(28);
			this.bookmarkIds.add(24);
			this.bookmarkIds.add(20);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(24);
			this.bookmarkIds.add(20);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(16);
			this.bookmarkIds.add(16);
			for (i1 = 0; i1 < 5; i1++)
			{
				if (i1 == 0)
					this.cssStyle = this.styleSheet.getStyle(PresetTables.hBorderSuffixes[0]);
				else
					this.cssStyle = this.styleSheet.getStyle(PresetTables.hBorderSuffixes[0] + i1);
				localObject3 = this.cssStyle;
				if (localObject3 != null)
				{
					localObject2 = (String) ((AttributeSet) localObject3)
							.getAttribute("font-size");
					if (StyleParser.hasText((String) localObject2))
					{
						int i2 = ((String) localObject2).length();
						if (i2 > 1)
						{
							// "150%" with baseFontSize3 18 gives 27. With baseFontSize3 0 the
							// percentage is multiplied by 0.2 instead, a non-zero raise scales the
							// result by 44/29, and it is rounded half up.
							float f6 = NumberParser2.parseInt(
									((String) localObject2).substring(
											0, i2 - 1),
									-1);
							if (f6 != -1.0F)
							{
								i2 = this.baseFontSize3;
								if (i2 == 0)
									f6 *= 0.2F;
								else
									f6 = i2 * f6 / 100.0F;
								String str2 = (String) ((AttributeSet) localObject3)
										.getAttribute("mso-text-raise");
								if (StyleParser.hasText(str2))
								{
									i2 = str2.length();
									if (i2 > 1)
										if (NumberParser2.parseInt(
												str2.substring(0,
														i2 - 1), 0) != 0)
											f6 = f6 * 44.0F / 29.0F;
								}
								this.bookmarkIds.set(i1, (int) (f6 + 0.5D));
							}
						}
					}
				}
			}
			if (this.bookmarkMap == null)
				this.bookmarkMap = new HashMap();
			// The sizes are stored under imageName.
			this.bookmarkMap.put(this.imageName, this.bookmarkIds);
		}
		catch (Exception localException)
		{
			ShapeUtil.logException(localException);
		}
	}

	@Override
	protected void readGuide(Node paramNode)
	{
		if (isElementNode(paramNode))
		{
			Element localElement = (Element) paramNode;
			String str1 = localElement.attributeValue("type");
			String str2;
			// Horizontal guide positions collect in bodyTextStyle and vertical ones in deletedIds.
			// A guide without a position is ignored, though its list is still created.
			if ("horizontal".equals(str1))
			{
				if (this.bodyTextStyle == null)
					this.bodyTextStyle = new IntArrayList();
				str2 = localElement.attributeValue("position");
				if (!StyleParser.hasText(str2))
					return;
				this.bodyTextStyle.add(NumberParser2.parseInt(str2));
			}
			else if ("vertical".equals(str1))
			{
				if (this.deletedIds == null)
					this.deletedIds = new IntArrayList();
				str2 = localElement.attributeValue("position");
				if (!StyleParser.hasText(str2))
					return;
				this.deletedIds.add(NumberParser2.parseInt(str2));
			}
		}
	}

	private void applyStyle(String paramString)
	{
		// The rule's paragraph and font settings go into baseParaStyle. cssStyle is left pointing
		// at the rule, or null when there is none.
		this.cssStyle = this.styleSheet.getStyle(paramString);
		if (this.cssStyle != null)
		{
			applyParagraphStyle(this.baseParaStyle, true);
			applyCssFontStyle(this.baseParaStyle, true);
		}
	}
    protected WStyleSheet baseStyleSheet;
    protected int level;

    @Override
    protected ShapeStyle parseHyperlink(Element element, int mode, String href) {
        if (element == null) {
            return null;
        }
        // The style is bound to super.bodyStore when hasOffset is set, otherwise to doc.
        ShapeStyle style = new ShapeStyle(hasOffset ? super.bodyStore
                : doc, mode);
        // Each call starts its side's pending flag false; it is set again only for a slide link
        // that cannot be mapped yet.
        if (mode == 0) {
            clickPending = false;
        } else {
            hasBody = false;
        }

        // jump="nextSlide|previousSlide|firstSlide|lastSlide|lastSlideViewed|endShow|none"
        String jump = element.attributeValue("jump");
        // lastSlideViewed sets mode 4 but keeps jumpIndex -1, so it gets no link object. The other
        // five jumps get a link named from ACTIONSLIDE_NAMES.
        int jumpIndex = -1;
        if (StyleParser.hasText(jump)) {
            style.setState(1);
            if (jump.equals("nextSlide")) {
                style.setMode(0);
                jumpIndex = 0;
            } else if (jump.equals("previousSlide")) {
                style.setMode(1);
                jumpIndex = 1;
            } else if (jump.equals("firstSlide")) {
                style.setMode(2);
                jumpIndex = 2;
            } else if (jump.equals("lastSlide")) {
                style.setMode(3);
                jumpIndex = 3;
            } else if (jump.equals("endShow")) {
                style.setMode(5);
                jumpIndex = 4;
            } else if (jump.equals("lastSlideViewed")) {
                style.setMode(4);
            }

            if (jumpIndex <= 4 && jumpIndex >= 0) {
                FileLink fl = new FileLink();
                fl.setAnchor(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[jumpIndex]);
                fl.setTypeAndPath(1,
                        ActionSlideConstanceObj.ACTIONSLIDE_NAMES[jumpIndex]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(style.getMode());
                fl.setSize(super.bodyStore.nextId()); // choice: as the UOF importer does for its slide links (AbstractDocumentImporter: setSize(bodyTree.nextId()))
                fl.setDocument(doc);
                style.setPaint(fl);
            }
        }

        String hyperlinkType = element.attributeValue("hyperlinktype");
        if (StyleParser.hasText(hyperlinkType)) {
            style.setState(1);
            if (hyperlinkType.equals("slideNumber")) {
                style.setMode(7);
                // location holds at least three comma-separated parts: slide id, a skipped part
                // and the title. The id has 255 subtracted, so "260,x,Intro" gives 5. With no
                // slideIdMap the layer becomes 4 and is flagged pending; with a map, a mapped
                // index is used, or else 5 stays pending.
                String relatedId = element.attributeValue("location");
                if (StyleParser.hasText(relatedId)) {
                    StringTokenizer stk = new StringTokenizer(relatedId, ",");
                    if (stk.countTokens() >= 3) {
                        String value = stk.nextToken();
                        stk.nextToken();
                        String title = stk.nextToken();
                        FileLink fl = new FileLink();
                        int num = ConstantPool.parseInteger(value)
                                .intValue() - 255;
                        Integer temp;
                        if (slideIdMap == null) {
                            if (mode == 0) {
                                clickPending = true;
                            } else {
                                hasBody = true;
                            }
                            style.setLayer(--num);
                            fl.setCount(num);
                        } else {

                            Object mapped = slideIdMap.get(num);
                            if (mapped != null) {
                                temp = (Integer) mapped;
                                style.setLayer(temp.intValue());
                                fl.setCount(temp.intValue());
                            } else {
                                if (mode == 0) {
                                    clickPending = true;
                                } else {
                                    hasBody = true;
                                }
                                style.setLayer(num);
                                fl.setCount(num);
                            }
                        }
                        style.setName(title);
                        fl.setAnchor(title);
                        fl.setTypeAndPath(1, title);
                        fl.setMode(2);
                        fl.setSubType(0);
                        fl.setBorderStyle(7);
                        fl.setSize(super.bodyStore.nextId()); // choice: as the UOF importer does for its slide links (AbstractDocumentImporter: setSize(bodyTree.nextId()))
                        fl.setDocument(doc);
                        style.setPaint(fl);
                    }
                }

            } else if (hyperlinkType.equals("otherFile")
                    || hyperlinkType.equals("otherPresentation")) {
                style.setMode(9);
                if (hyperlinkType.equals("otherPresentation")) {
                    if (href.length() <= 0)
                        href = element.attributeValue("href");
                    if (StyleParser.hasText(href)) {
                        // For another presentation, everything after ".ppt" in ".ppt#" is cut off,
                        // so "deck.ppt#3" becomes "deck.ppt" before the general normalization
                        // below.
                        int idx = href.indexOf(".ppt#");
                        if (idx != -1) {
                            href = LinkHandler.normalizeUrl(href.substring(0,
                                    idx + 4), DocumentRegistry.getActiveBinderName());
                        }
                    }
                } else {
                    if (href.length() <= 0)
                        href = element.attributeValue("href");
                }
                if (StyleParser.hasText(href)) {
                    // A leading "../" is dropped before normalizing.
                    href = LinkHandler.normalizeUrl(href.startsWith("../")?href.substring(3):href, DocumentRegistry.getActiveBinderName());
                    FileLink fl = new FileLink();
                    fl.setAnchor(href);
                    fl.setTypeAndPath(0, href);
                    fl.setDocument(doc);
                    style.setName(href);
                    style.setPaint(fl);
                }

            } else if (hyperlinkType.equals("url")) {
                if (href.length() <= 0)
                    href = element.attributeValue("href");
                style.setMode(8);
                if (StyleParser.hasText(href)) {
                    boolean isEmail = false;
                    // A mailto link keeps only the address and uses link type 3.
                    if (href.startsWith("mailto:")) {
                        href = href.substring(7, href.length());
                        isEmail = true;
                    }
                    FileLink fl = new FileLink();
                    fl.setAnchor(href);
                    fl.setTypeAndPath(0, href);
                    fl.setDocument(doc);
                    if (isEmail) {
                        fl.setTypeAndPath(3, href);
                    }
                    style.setName(href);
                    style.setPaint(fl);
                }
            }

        } else {
            // Without a hyperlink type, a passed href still makes a URL link with mode 8.
            if (StyleParser.hasText(href)) {
                style.setState(1);
                style.setMode(8);
                FileLink fl = new FileLink();
                fl.setAnchor(href);
                fl.setTypeAndPath(0, href);
                fl.setDocument(doc);
                style.setName(href);
                style.setPaint(fl);
            }
        }
        String action = element.attributeValue("action");
        if (StyleParser.hasText(action)) {
            // playMedia gives state 4. runProgram with an href gives state 2 and a link to the
            // program path. An oleverb below forces state 4 in either case.
            if ("playMedia".equals(action)) {
                style.setState(4);
                style.setName(HyperlinkStrings.objectComboboxTitle);
            } else if ("runProgram".equals(action)) {
                href = element.attributeValue("href");
                if (StyleParser.hasText(href)) {
                    href = LinkHandler.normalizeUrl(href, "");
                    style.setState(2);
                    style.setName(href);
                    FileLink fileLink = new FileLink();
                    fileLink.setMode(2);
                    fileLink.setSubType(2);
                    fileLink.setSize(super.bodyStore.nextId()); // choice: as the UOF importer does for its slide links (AbstractDocumentImporter: setSize(bodyTree.nextId()))
                    fileLink.setDocument(doc);
                    fileLink.setTypeAndPath(0, href);
                    fileLink.setAnchor(href);
                    style.setPaint(fileLink);
                }
            }
        }

        if (StyleParser
                .hasText(element.attributeValue("oleverb"))) {
            style.setState(4);
        }

        // customshow
        String customshow = element.attributeValue("customshow");
        // A custom show overrides the state and mode set earlier, and its link uses border style
        // 32.
        if (StyleParser.hasText(customshow)) {
            style.setState(1);
            style.setMode(6);
            style.setName(customshow);
            FileLink fl = new FileLink();
            fl.setAnchor(customshow);
            fl.setTypeAndPath(1, customshow);
            fl.setMode(2);
            fl.setSubType(1);
            fl.setSize(super.bodyStore.nextId()); // choice: as the UOF importer does for its slide links (AbstractDocumentImporter: setSize(bodyTree.nextId()))
            fl.setDocument(doc);
            fl.setBorderStyle(1 << 5);
            style.setPaint(fl);
        }

        // flag: 0 隐藏状体位添加 , 1: 是否锁定状体位添加
        String flag = element.attributeValue("flag");
        // Bit 0 hides the action; bit 1 locks it at level 1.
        if (StyleParser.hasText(flag)) {
            int num = NumberParser2.parseInt(flag, 0);
            if (FileUtil2.isBitSet(num, 0))
                style.setHidden(true);
            if (FileUtil2.isBitSet(num, 1)) {
                style.setLocked(true);
                style.setLevel(1);
            }
        }

        // A leading SOUND child with an href locks the action at level 21, replacing level 1 from
        // the flag, and stores the resolved sound path.
        Element child = (Element) element.node(0);
        if (child != null && "SOUND".equals(child.getName())) {
            href = child.attributeValue("href");
            if (StyleParser.hasText(href)) {
                style.setLocked(true);
                style.setLevel(21);
                style.setDescription(context.isMht() ? context.getMhtArchive()
                        .resolve(href) : context.resourceDir + File.separator
                        + href);
            }
        }

        return style;
    }

    public DoorsDocument read(Document document) {
        try {
            // A local source whose file is missing gives null before any parsing.
            if (!context.remote && (docPath == null || !new File(docPath).exists())) { // choice: a remote source (DocumentLoader.remote) has no local file to check
                return null;
            }
            // The stylesheet is configured before init, so later CSS lookups use the source's
            // archive and encoding.
            styleSheet = document.getWStyleSheet();
            styleSheet.setIsMHTFile(context.isMht());
            styleSheet.setMailParser(context.getMhtArchive());
            styleSheet.setEncode(context.encoding);
            init();

            // PRESENTATION根绊点
            readPresentation(StyleParser.getChildByName(document.node(0), "PRESENTATION"));

            // Collected sound names are handed to the model as a String array.
            if (names != null) {
                int size = names.size();
                String[] ss = new String[size];
                for (int i = 0; i < size; i++) {
                    ss[i] = names.get(i);
                }
                slideModel.setNames(ss);
            }

            return doc.getDocument();

        } catch (Exception e) {
            // Any failure goes to ShapeUtil.logException and the method returns null; resources
            // are released in both cases.
            ShapeUtil.logException(e);
        } finally {
            this.releaseResources();
        }
        return null;
    }

    protected TextStyle getSlideByIndex(int slideIdx) {
        // Attribute -312 equal to 1 means no list style. Otherwise attribute -10 gives the index
        // into table 53, and Integer.MIN_VALUE means none.
        short[] as = (short[]) doc.getObject(50, slideIdx);
        if (attrManager.getAttribute(as, -312) == 1)
            return null;

        int layoutIdx = attrManager.getAttribute((short[]) doc.getObject(50, slideIdx), -10);
        if (layoutIdx == Integer.MIN_VALUE)
            return null;

        return (TextStyle) doc.getObject(53, layoutIdx);
    }

    @Override
    public ComposeElement createComposeElement(Document2 document2, DoorsRecord doc, int start, int end) {
        // The element gets a fresh attribute set. Inside a list shape the master flag is added,
        // and its new id replaces the first.
        int modelID = ((AttributeStyleManager) document2.getAttributeStyleManager()).createElementAttrs(-1, 268435468);

        ComposeElement element = new ComposeElement(doc, start, end, modelID, (short) 350);
        if (inList) {
            AttributeStyleManager attrManager = (AttributeStyleManager) document2.getAttributeStyleManager();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            attrManager.setisMaster(attr, true);
            modelID = attrManager.addAttrToElement(element, null, attr);
            element.setAttrsID(modelID, document2);
            attrManager.resetAttrMemory();
        }
        element.setDataByPointer(document2);
        return element;
    }

    @Override
    protected void resolveSlideIds() {
        // Each recorded action's layer is looked up in slideIdMap and replaced, together with its
        // link count; an unmapped layer becomes 0. slideIdMap must be set whenever any action was
        // recorded.
        if (actionIds != null) {
            int sz = actionIds.size();
            for (int i = 0; i < sz; i++) {
                ShapeStyle spa = (ShapeStyle) doc.getObject(29, actionIds.at(i));
                if (spa != null) {
                    int temp = spa.getLayer();
                    Object obj = slideIdMap.get(temp);
                    FileLink hl = spa.getPaint();
                    if (obj != null) {
                        Integer ig = (Integer) obj;
                        spa.setLayer(ig.intValue());
                        if (hl != null)
                            hl.setCount(ig.intValue());
                    } else {
                        spa.setLayer(0);
                        if (hl != null)
                            hl.setCount(0);
                    }
                }

            }
        }
    }
    public void buildShapeGroups(FileContext fc, DoorsRecord doc) {
        // Indices 0 to layoutMode inclusive are visited in order. Animations of ungrouped objects
        // (group id -1) are left out. The first grouped entry, or one with direction 0, opens a
        // new group, so directions 0, 1, 1, 0 give groups of three and one.
        if (shapeById != null && shapeById.size() > 0) {
            shapeAttrs = new Vector<ShapeGroup>();
            ShapeGroup group = null;
            for (int i = 0; i <= layoutMode; i++) {
                TextAnimation sa = shapeById.get(i);
                if (sa != null) {
                    EditableObject editableObject = fc.getItemById(sa.getNodeId());
                    if (editableObject != null) {
                        SolidObjectEditor solidObjectEditor = editableObject.getSolidEditor();
                        // An object of content type 7 without a start index gets align index 0.
                        if (solidObjectEditor != null && solidObjectEditor.getContentType() == 7 &&
                                sa.getStartIndex() == -1){
                            sa.setAlignIndex(0);
                        }

                        int groupIndex = editableObject.getGroupId();
                        if (groupIndex != -1) {
                            if (sa.getDirection() == 0 || group == null) {
                                group = new ShapeGroup(doc);
                                shapeAttrs.add(group);
                            }
                            group.insertShapeAt(groupIndex,
                                    sa, group.shapeCount(),
                                    false);
                        }
                    }
                }
            }
            // The map is dropped so the next page starts empty.
            shapeById.clear();
            shapeById = null;
        }
    }



    protected void applyBulletList(SimpleAttributeSet set, TextStyle style) {
        // Missing data bytes become nine zero bytes. The ranges come from baseAttributes, which
        // the caller must have filled. Each call allocates a new list index, stores the list info
        // in table 52 and the style in table 53 under it, and gives the paragraph level 0 and that
        // index.
        if (style.getDataBytes() == null) {
            style.setDataBytes(new byte[9]);
        }
        style.setRanges(baseAttributes.getAttributes(null));
        style.setKind((byte) 2);
        RangeStyle listInfo = new RangeStyle();
        listInfo.setTabbed(true);
        listInfo.setPriority((byte) 4);
        int listID = doc.allocateIndex(52, 52);
        ListHandler.createListID(doc, listInfo);
        doc.setObject(52, listID, listInfo);
        doc.setObject(53, listID, style);
        attrManager.setBNLevel(set, (byte) 0);
        attrManager.setBNIndex(set, listID);
    }

    public byte[] getAttrBytes(boolean start) {
        byte[] bytes;
        // The two buffers differ only in their first byte, 1 or 2; each is built once and the same
        // instance is returned after that.
        if (start) {
            if (byteBuf == null) {
                byteBuf = new byte[9];
                byteBuf[0] = 1;
            }
            bytes = byteBuf;
        } else {
            if (auxByteBuffer == null) {
                auxByteBuffer = new byte[9];
                auxByteBuffer[0] = 2;
            }
            bytes = auxByteBuffer;
        }
        return bytes;
    }

    public char[] getNumberSuffix(short numberFormatType) {
        // Suffix slots that are not set stay '\0', and any type not listed shares the '.' suffix
        // of types 0, 1, 3, 6, 7 and 38.
        switch (numberFormatType) {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if (chunkChars == null) {
                    chunkChars = new char[2];
                    chunkChars[1] = '.';
                }
                return chunkChars;

            case 2:
            case 5:
            case 9:
                if (charBuf == null) {
                    charBuf = new char[2];
                    charBuf[1] = ')';
                }
                return charBuf;

            case 8:
            case 10:
            case 12:

                if (parenSuffix == null) {
                    parenSuffix = new char[3];
                    parenSuffix[0] = '(';
                    parenSuffix[2] = ')';
                }
                return parenSuffix;

            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if (emptySuffix == null) {
                    emptySuffix = new char[1];
                }
                return emptySuffix;
            default:
                if (chunkChars == null) {
                    chunkChars = new char[2];
                    chunkChars[1] = '.';
                }
        }
        return chunkChars;
    }
}
