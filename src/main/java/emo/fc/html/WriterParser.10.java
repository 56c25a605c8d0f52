package emo.fc.html;

import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser;
import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.DefaultAttrs;
import emo.doc.attr.constants.ExportConstants;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.book.model.TableCursor;
import emo.doc.model.Paragraph;
import emo.fc.para.CellUtil;
import emo.fc.util.ErrorLog;
import emo.resource.label.MiscLabels;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.style.IntArrayList;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.ObjectTable;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;

/**
 * Builds a WP document from a parsed HTML/MHTML document.
 */
public class WriterParser {

    private com.android.a.a.g dataSource;
    private StyleSheetBuilder styler;
    private int nestingDepth;
    private boolean classStyleApplied;
    private boolean pendingBreak;
    private FileLink colorMap;
    private int cellIndex;
    private boolean hasPendingText;
    private Vector<EditableObject> shapes;
    private Vector<Element> deferredElements;
    private EditableObject currentShape;
    private Element currentElement;
    private Element parentElement;
    private int colSpan;
    private FieldState current;
    private boolean hasTocField;
    ArrayList<Element> elementList;
    private IntArrayList listStack;
    private IntArrayList fontCache;
    private IntArrayList colorCache;
    private ShapeReader excludedShapes;
    private boolean hasRevision;
    private Element bodyElement;
    private String shapeFilePath;
    private ArrayList<Float> sectionHeights;
    private Calendar calendar;
    protected TableCursor cellAttrIndexer;
    protected AttributeTable attributeTable;
    private boolean finished;
    private String charsetName;
    /** document being parsed */
    private WPDocument document;
    private DoorsRecord cellDoor;
    private DoorsRecord charTable;
    private DoorsDocument docSession;
    private AttributeStyleManager attrModel;
    /** current absolute position, text by text. */
    private long currentOffset;
    private int commentDepth;
    private int columnCount;
    private int defaultLevel = 111;
    private int lastRow = 111;
    private IntArrayList levelStack = new IntArrayList();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private Vector<String> nameStack = new Vector<>();
    private Vector<FieldState> fieldStack = new Vector<>();
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private Vector<String> oleLinkNames = new Vector<>();
    private Hashtable<String, Long> anchorEnds = new Hashtable<>();
    protected int currentRow = 251;
    private int maxUnit = 251;
    private boolean autoFlag = true;
    private int mode;
    private String tagName;
    private String currentFilePath;
    private ImportSettings libSet;

    /**
     * Registers a shape, anchors it at the current text position and inserts its marker.
     * @param shape
     */
    private void placeShape(EditableObject shape) {
        int index = ObjectTable.nextIndex(charTable, 49);
        shape.setCoordinateState((byte) 1);
        ObjectTable.put(document, charTable, 49, index, shape);
        shape.setId(index);
        if (index > -1) {
            // The autoshape index must apply only to the marker character, so currentRun is
            // restored right after the append.
            SimpleAttributeSet saved = currentRun.copy();
            attrModel.setAutoshape(currentRun, index);
            ((WPShapeMediator) document.getHandler(2)).addLayer(index);
            appendFieldText(ExportConstants.OBJECT_MARK);
            currentRun = saved;
            // The position is the character just before currentOffset, which after the append
            // belongs to the object marker.
            shape.setPositionID(document.createPosition(currentOffset - 1L, true));
        }
    }

    /**
     * Imports the content of a shape's element.
     * @param shape
     * @param element
     * @param useShapePath use the shape's own file path when one is set
     */
    private void processShapeText(EditableObject shape, Element element, boolean useShapePath) {
        this.currentShape = shape;
        String path;
        if (!useShapePath || (path = this.shapeFilePath) == null) {
            path = tagName;
        }
        currentFilePath = path;
        processSubDocument(element);
        if (currentRow < maxUnit) {
            addShape(this.currentShape);
        }
    }

    /**
     * Marks the attributes as part of the first open, visible field found on the field stack.
     * @param attrs
     */
    private void closeField(SimpleAttributeSet attrs) {
        int i;
        try {
            if (colSpan > 0) {
                // Only the first colSpan entries of fieldStack are checked, lowest index first,
                // and the first hidden inline match wins. As a side effect, current is left at the
                // last entry checked. If colSpan exceeds the stack size, the exception is dropped
                // and attrs are unchanged.
                for (i = 0; i <= (colSpan - 1); i++) {
                    current = fieldStack.elementAt(i);
                    if (current.hidden && this.isInlineContent()) {
                        // Index 19 marks field-code text (hidden mode 0) and index 20 field-result
                        // text (hidden mode 1), matching appendFieldText.
                        if (current.index == 19) {
                            markFieldHidden(attrs, 0);
                            return;
                        } else if (current.index == 20) {
                            markFieldHidden(attrs, 1);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends text, taking the state of the current field into account.
     * @param value
     */
    private void appendFieldText(String value) {
        SimpleAttributeSet appliedAttributes = null;
        try {
            if (StyleParser.hasText(value)) {
                int index = -1;
                if (current != null && current.enabled && current.index == 19) {
                    current.label = current.label.concat(value);
                    if (!current.hidden)
                        parseFieldCode(current.label);
                    // Text of a field that is not yet hidden and inline is buffered with its run.
                    // Buffered parts are written, marked hidden, on the first call that reaches
                    // the code below.
                    if (!current.hidden || !isInlineContent()) {
                        // keep the text until the field can be written
                        current.names.add(value);
                        current.children.add(currentRun);
                        return;
                    }
                    final int childrenSize = current.names.size();
                    if (childrenSize > 0) {
                        for (int c = 0; c < childrenSize; c++) {
                            final SimpleAttributeSet child = current.children.elementAt(c);
                            markFieldHidden(child, 0);
                            appendText(child, current.names.elementAt(c));
                        }
                        current.names.removeAllElements();
                        current.children.removeAllElements();
                    }
                    if (current.level == 86)
                        hasTocField = true;

                    if (current.visible) {
                        // This runs only for the first text of a visible field code, because
                        // visible is cleared below. It separates the keyword from its argument:
                        // "PAGEREF_Toc1" becomes "PAGEREF _Toc1", and "HYPERLINK\l" becomes
                        // "HYPERLINK \l".
                        if (current.level == 71 && value.toLowerCase().trim().startsWith("pageref")) {
                            index = value.toLowerCase().indexOf("pageref");
                            if (index > -1)
                                value = value.substring(0, index + 7) + " " + value.substring(index + 7);
                        } else {
                            index = value.indexOf("\\");
                            if (index > 0)
                                value = value.substring(0, index) + " " + value.substring(index);
                        }
                        current.visible = false;
                    }
                    markFieldHidden(currentRun, 0);
                    appliedAttributes = currentRun;
                } else if (current != null && current.index == 20) {
                    if (current.hidden && isInlineContent()) {
                        markFieldHidden(currentRun, 1);
                        // Inside a TOC, result text of these levels loses attribute -307 when its
                        // based style has ID 85, and then loses its default attributes.
                        if (hasTocField &&
                                (current.level == 66 ||
                                        current.level == 71 ||
                                        current.level == 73)) {

                            if (AttributeTextBuilder.hasAttribute(currentRun, -307, document)) {
                                int currString = attrModel.getBasedStyle(currentRun);
                                short[] p = attrModel.getStyle(currString);
                                if (p != null && attrModel.getStyleID(p) == 85) {
                                    currentRun.removeAttr(-307);
                                }
                            }
                            this.removeDefaultAttributes(currentRun, true);
                        }
                    }
                    // Result text of fields at these levels is dropped, not appended.
                    if (current.level == 107 || current.level == 132 || current.level == 133) return;
                    appliedAttributes = currentRun;
                } else {
                    appliedAttributes = currentRun;
                }
                appendText(appliedAttributes, value);
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Records a bookmark if the name belongs to a user bookmark.
     * @param name
     * @param index
     */
    private void addBookmark(String name, int index) {
        if (!isUserBookmark(name)) {
            return;
        }
        recordKey(name, index, bookmarkNames, bookmarkStarts, bookmarkEnds);
    }

    /**
     * Imports the whole document: head, body, sub-documents, shapes, fonts and style sheets.
     * @param doc
     */
    private void importDocument(Document doc) {
        Element head = doc.getHead();
        if (head != null) {
            processChildren(head);
            applyDocumentStyles(doc);
            int size = nameStack.size();
            if (size > 0) {
                String[] varNames = new String[size];
                docSession.getRecord(600001).setValue(17, 2, (Object) nameStack.toArray(varNames));
            }
        }
        // The styler must be prepared and resolved before AttributeTextBuilder is initialized, and
        // finished only after it.
        styler.prepare();
        styler.resolve();

        AttributeTextBuilder.initialize(document);
        styler.finish();
        libSet.getStore().load(charTable.getModel().getAttributes());
        setParseMode(0);

        Element body = doc.getBody();
        if (body != null) {
            // In mode 15 the "html" rule is applied to the alignment target and merged into
            // currentRun, so body text inherits it.
            if (mode == 15) {
                StyleRun msoBody = styler.findEntry("html");
                if (msoBody != null) {
                    styler.applyTo(msoBody.attributes, alignTarget, -1, false);
                    styler.mergeInto(msoBody.attributes, currentRun, true);
                }
            }
            if ("FRAMESET".equals(body.getName())) {
                processFrameset(body);
            } else {
                addSection(body);
                this.processTag(body);
                popStyle();
            }
            closeOpenFields();
        }
        finishParagraph();
        flushShapes();

        // Header and footer content can add shapes, so shapes are flushed a second time after
        // loading it.
        if (!libSet.mhtmlMode) {
            loadHeaderFooter();
            flushShapes();
        } else {
            WpTextUtils.addFinalSection(document, cellDoor, defaultLevel);
            defaultLevel += 6;
        }
        // Shape imports change currentFilePath, so it is reset to the document's own path before
        // the sub-documents are read.
        this.currentFilePath = tagName;

        libSet.getState().update(2, libSet.getStore(), libSet.context);

        if (this.currentElement != null) {
            setParseMode(1);
            this.processSubDocument(this.currentElement);
        }

        if (parentElement != null) {
            this.setParseMode(4);
            this.processSubDocument(parentElement);
        }

        if (deferredElements != null) {
            this.setParseMode(5);
            final int cnt = deferredElements.size();
            for (int i = 0; i < cnt; i++) {
                final Element el = deferredElements.get(i);
                this.finishElement(el);
            }
        }

        this.currentFilePath = tagName;

        if (bodyElement != null || elementList != null) {
            setParseMode(3);

            if (!importAnnotations(bodyElement)) {
                processElements();
            }

            // Shape ids are reassigned in list order, so an id is the shape's index in slot 65.
            if (shapes != null) {
                int size = shapes.size();
                for (int i = 0; i < size; i++) {
                    EditableObject eo = shapes.get(i);
                    eo.setId(i);
                    charTable.setData(65, i, eo);
                }
            }
        }


        // elementList, divShapes and divFlags are parallel lists read with the same index.
        if (excludedShapes != null && excludedShapes.elementList != null) {
            final int size = excludedShapes.elementList.size();
            if (size > 0) {
                setParseMode(5);
                for (int i = 0; i < size; i++) {
                    Element elt = excludedShapes.elementList.get(i);
                    EditableObject shape = excludedShapes.divShapes.get(i);
                    this.importFloatingSafely(shape, elt, excludedShapes.divFlags.get(i).booleanValue());
                }
            }
        }

        if (styler.tableFixNeeded && styler.tableFixAllowed) {
            TableHelper.applyLayout(document, 4);
        }

        // assign font IDs to the font names now in use
        if (styler.hasFonts) {
            int size = styler.fontNames.size();
            if (size > 0) {
                final FontDescriptor[] fids = new FontDescriptor[size];
                for (int i = 0; i < size; i++) {
                    fids[i] = styler.fontTable.get(styler.fontNames.get(i));
                }
                FontNameUtil.registerFonts(docSession, fids);
            }
        }

        // create default styles if necessary
        if (!styler.ruleSheet.contains(0)) {
            styler.ruleSheet.addDefault(0);
        }
        styler.writeStyles(dataSource, libSet.mhtmlMode, libSet.charset);
        if (!styler.styleSheet.contains(0)) {
            styler.styleSheet.addDefault(0);
        }
        if (!styler.styleSheet.contains(1)) {
            styler.styleSheet.addDefault(1);
        }
        if (!styler.styleSheet.contains(2)) {
            styler.styleSheet.addDefault(2);
        }
        if (!styler.styleSheet.contains(3)) {
            styler.styleSheet.addDefault(3);
        }
        if (!styler.styleSheet.contains(10)) {
            this.styler.styleSheet.addDefault(10);
        }
        cellDoor.setData(19, 4, styler.styleSheet.getData());
        charTable.setData(50, 1, styler.ruleSheet.getData());
        // Documents that contained revisions get document-level tracking switched on when autoFlag
        // is set.
        if (this.hasRevision && this.autoFlag) {
            SimpleAttributeSet aset = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
            attrModel.setDocFC(aset, true);
            document.setDocAttributes(aset);
        }
    }

    /**
     * Adds a revision mark to the current run, taken from the element's cite and datetime attributes.
     * @param el
     * @param revisionType
     */
    private void importRevision(Element el, int revisionType) {
        hasRevision = true;
        int offset;
        String authorName = el.attributeValue("cite", false);
        // A cite of the form "prefix:name" keeps the part after the first colon, so "x:Editor"
        // gives "Editor". With no colon, or a colon at the end, the author is "Unknown".
        if ((StyleParser.hasText(authorName)) && (offset = authorName.indexOf(":")) > -1 && (offset < authorName.length() - 1)) {
            authorName = authorName.substring(offset + 1);
        } else {
            authorName = "Unknown";
        }
        String date = el.attributeValue("datetime", false);
        // Without a datetime the revision is stamped with the current time. The Calendar is
        // created once and reused for later parses.
        long time = System.currentTimeMillis();
        if (StyleParser.hasText(date)) {
            if (calendar == null) calendar = Calendar.getInstance();
            time = CellUtil.parseIsoDateMillis(date, calendar);
        }
        // The new revision is built on the run's existing revision ids, and the returned ids
        // replace them.
        int[] ids = document.getRevisionTracker().addRevision(false, attrModel.getRevision(currentRun), authorName, revisionType, time);
        attrModel.setRevision(currentRun, ids);
    }

    /**
     * Processes a list element, keeping its kind, numbering format and start value on stacks.
     * @param el
     * @param unordered
     */
    private void importList(Element el, boolean unordered) {
        try {
            // Each list level pushes one entry onto three parallel stacks: the kind (0 unordered,
            // 1 ordered) on listStack, the numbering code on fontCache and the start number on
            // colorCache. All three are popped together after the body.
            if (listStack == null) listStack = new IntArrayList();
            listStack.add(unordered ? 0 : 1);
            applyElementStyle(el, -1, true);
            String listType = el.attributeValue("type", false);
            int fontId = 0;
            if (StyleParser.hasText(listType)) {
                // Letter and roman types are case-sensitive; "circle" and "square" are not. Any
                // other type keeps code 0.
                if ("circle".equalsIgnoreCase(listType) || "square".equalsIgnoreCase(listType)) {
                    fontId = 23;
                } else if ("A".equals(listType)) {
                    fontId = 3;
                } else if ("a".equals(listType)) {
                    fontId = 4;
                } else if ("i".equals(listType)) {
                    fontId = 2;
                } else if ("I".equals(listType)) {
                    fontId = 1;
                }
            }
            if (fontCache == null) fontCache = new IntArrayList();
            fontCache.add(fontId);
            String startAttr = el.attributeValue("start", false);
            int bulletId = 1;
            if (StyleParser.hasText(startAttr)) {
                // The start value is parsed as a float and truncated, so "3.7" starts at 3. A
                // missing start gives 1.
                bulletId = (int) StyleParser.parseFloatValue(startAttr, 1.0F);
            }
            if (colorCache == null) colorCache = new IntArrayList();
            colorCache.add(bulletId);
            processBody(el, false);

            listStack.dropLast();
            fontCache.dropLast();
            colorCache.dropLast();
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Finishes the processing of a section.
     * @param explicitBreak
     */
    private void flushSection(boolean explicitBreak) {
        // A section is written only when it covers a range (lastRow below defaultLevel) and no
        // text is pending.
        if (lastRow < defaultLevel && !hasPendingText) {
            if (!classStyleApplied && explicitBreak) {
                // Class styles are looked up by one-based section number. For the first section
                // (columnCount 0) the names are "section1", then "wordsection1".
                SimpleAttributeSet secSet = styler.getStyle("section" + (columnCount + 1));
                if (secSet == null) {
                    secSet = styler.getStyle("wordsection" + (columnCount + 1));

                    if (secSet != null) {
                        classStyleApplied = true;
                        AttributeTextBuilder.copyAttributes(charStyle, secSet);
                    }
                } else {
                    classStyleApplied = true;
                    AttributeTextBuilder.copyAttributes(charStyle, secSet);
                }
            }
            if (mode == 15) {
                short[] grid = attrModel.setGridType(null, 0);
                attrModel.setSectionGrid(charStyle, grid);
            }
            final Paragraph para = WpTextUtils.createSection(document, charStyle, lastRow, defaultLevel);
            // The section is stored at slot 101 under its zero-based number. Moving lastRow to
            // defaultLevel makes the next section start where this one ends.
            cellDoor.setData(101, columnCount++, para);
            lastRow = defaultLevel;
            if (sectionHeights == null) sectionHeights = new ArrayList<Float>();
            // sectionHeights gets one entry per written section, in the same order as slot 101.
            this.sectionHeights.add(Float.valueOf(maxLineWidth(charStyle)));
            // charStyle is reset so the next section does not inherit this one's attributes.
            charStyle.setAttributes(DefaultAttrs.DEFAULT_SET);
            this.classStyleApplied = false;
        }
    }

    /**
     * Converts a link target into a hyperlink entry, or into a field code inside a TOC.
     * @param link the link target
     * @param desc the link's description
     * @return whether the link was taken
     */
    private boolean convertHyperlink(String link, String desc) {
        try {
            String extlink = null;
            int hyperType;
            boolean doProcess;
            boolean isField;
            // Leading spaces are removed before the "#" test, so " #name" counts as an internal
            // link.
            link = CellUtil.trimLeadingSpaces(link);
            if (link.startsWith("#")) {
                link = link.substring(1);
                String lowerCaseLink = link.toLowerCase();

                if (lowerCaseLink.startsWith("_hlk")) {
                    // An "_Hlk" anchor ends at the first tab or space. The rest is a comma list
                    // whose second and third items are the start and end offsets. For "_Hlk12
                    // 4,10,20," the link becomes "_Hlk12", the start 10 and the end 20. Each
                    // number needs a comma after it; a missing part leaves that value 0.
                    int offset = link.indexOf(9);
                    long nums[] = new long[2];
                    if (offset < 0) {
                        offset = link.indexOf(" ");
                    }
                    if (offset > -1) {
                        String tmp0 = link.substring(offset);
                        tmp0 = tmp0.trim();
                        link = link.substring(0, offset);
                        offset = tmp0.indexOf(",");
                        if (offset > -1) {
                            tmp0 = tmp0.substring(offset + 1);
                            tmp0 = tmp0.trim();
                            offset = tmp0.indexOf(",");
                            if (offset > 0) {
                                String tmp1 = tmp0.substring(0, offset);
                                nums[0] = NumberParser.parse(tmp1, 0); //start
                                tmp0 = tmp0.substring(offset + 1);
                                tmp0 = tmp0.trim();
                                offset = tmp0.indexOf(",");
                                if (offset > 0) {
                                    tmp0 = tmp0.substring(0, offset);
                                    nums[1] = NumberParser.parse(tmp0, 0);  //end
                                }
                            }
                        }
                    }
                    recordRange(link, nums[0], nums[1]);
                    doProcess = true;
                    isField = true;
                } else if (lowerCaseLink.startsWith("ole_link")) {
                    int offset = link.indexOf(9);
                    if (offset > 0 || (offset = link.indexOf(" ")) > 0) {
                        link = link.substring(0, offset);
                    }
                    oleLinkNames.add(link);
                    doProcess = true;
                    isField = true;
                } else if (lowerCaseLink.startsWith("_ftn") || lowerCaseLink.startsWith("_edn")) {
                    doProcess = false;
                    isField = false;
                } else if (lowerCaseLink.startsWith("_msocom")) {
                    if (commentDepth == 0) {
                        String anId = null;
                        // "_msocom" is 7 characters, so substring(8) also skips one separator:
                        // "_msocom_2" gives "2". The length test uses the untrimmed link but the
                        // substring uses the trimmed one.
                        if (link.length() > 8) {
                            anId = link.trim().substring(8);
                        } else {
                            // With no usable suffix, the id is the next number after the ids
                            // already recorded. If that number is taken, no comment mark is
                            // written.
                            String nextId = Integer.toString((anchorEnds.size() + 1));
                            if (!anchorEnds.containsKey(nextId)) anId = nextId;
                        }
                        if (anId != null) {
                            // The end is recorded before the comment mark is appended. The mark
                            // goes on a copy of currentRun so its hidden flag does not reach later
                            // text.
                            anchorEnds.put(anId, currentOffset + 1L);
                            SimpleAttributeSet aset = currentRun.copy();
                            attrModel.setCommentHidden(aset, true);
                            appendText(aset, ExportConstants.COMMENT_MARK);
                        }
                    }
                    doProcess = false;
                    isField = false;
                } else if (lowerCaseLink.startsWith("_msoanchor")) {
                    doProcess = false;
                    isField = false;
                } else {
                    doProcess = true;
                    isField = true;
                }
                // Hyperlink type is 1 for internal anchors, 3 for mailto and 0 for anything else.
                hyperType = 1;
            } else {
                if (link.indexOf("mailto:") >= 0) {
                    doProcess = true;
                    hyperType = 3;
                } else {
                    if (link.startsWith("file:///")) {
                        link = link.substring(8);
                    } else if (link.startsWith("file://")) {
                        link = link.substring(7);
                    }
                    link = link.replaceAll("%20", " ");
                    if (libSet.mhtmlMode) {
                        if (libSet.sourceUrl != null && libSet.sourceUrl.toLowerCase().startsWith("http://") && link.indexOf(":") < 0) {
                            String httpHeader = libSet.sourceUrl.substring(0, 7);
                            String tmpUrl = libSet.sourceUrl.substring(7);
                            // extlink is the host root, dirUrl the root plus the first directory
                            String dirUrl = null;
                            int k = tmpUrl.indexOf('/');
                            if (k > 0) {
                                extlink = httpHeader.concat(tmpUrl.substring(0, k + 1));
                                dirUrl = extlink;
                                if (k + 1 != tmpUrl.length()) {
                                    tmpUrl = tmpUrl.substring(k + 1);
                                    k = tmpUrl.indexOf('/');
                                    if (k > 0) {
                                        dirUrl = extlink.concat(tmpUrl.substring(0, k + 1));
                                    }
                                }
                            }
                            if (extlink != null) {
                                if (link.startsWith("/") || link.startsWith("\\")
                                        || link.startsWith(File.separator)) {
                                    link = extlink.concat(link.substring(1));
                                } else {
                                    link = dirUrl.concat(link);
                                }
                            }
                        } else if (libSet.sourceUrl != null && link.indexOf('/') < 0 && link.indexOf("\\") < 0
                                && !link.toLowerCase().startsWith("javascript") && libSet.sourceUrl.lastIndexOf(".") > 0) {
                            int endIndex = libSet.sourceUrl.lastIndexOf('/');
                            if (endIndex > 0) {
                                link = libSet.sourceUrl.substring(0, endIndex + 1).concat(link);
                                link = link.replaceAll("%20", " ");
                            }
                        }
                    } else if (tagName.toLowerCase().startsWith("http://") && !link.toLowerCase().startsWith("http://")
                            && link.indexOf(":") < 0 && link.indexOf(".") > 0) {
                        if (!tagName.endsWith("/") && !link.startsWith("/")) {
                            link = "/".concat(link);
                        }
                        link = tagName.concat(link);
                    }
                    doProcess = true;
                    hyperType = 0;
                }
                isField = false;
            }
            if (doProcess) {
                if (!hasTocField) {
                    colorMap = new FileLink();
                    colorMap.attach(this.cellDoor);
                    colorMap.setFlags(cellDoor.getId());
                    if (isField) {
                        // "_Top" becomes the top-of-document label with kind 0. Other names
                        // starting with "_" lose the underscore and get kind 1, and all remaining
                        // names get kind 2. The tooltip always keeps the name as found.
                        if (link.equalsIgnoreCase("_Top")) {
                            colorMap.resetWidth(0);
                            colorMap.setWidth(0);
                            colorMap.setTooltip(link);
                            link = MiscLabels.TOP_DOCUMENT;
                        } else if (link.startsWith("_")) {
                            colorMap.resetWidth(1);
                            colorMap.setWidth(1);
                            colorMap.setTooltip(link);
                            link = link.substring(1);
                        } else {
                            colorMap.resetWidth(2);
                            colorMap.setWidth(2);
                            colorMap.setTooltip(link);
                        }
                        colorMap.setMode(1);
                        // label is the document's file name without extension
                        String valueLabel = tagName;
                        int endIndex = valueLabel.lastIndexOf(".");
                        if (endIndex > 0) {
                            valueLabel = valueLabel.substring(0, endIndex);
                        }
                        int separatorIndex = valueLabel.lastIndexOf(File.separator);
                        if (separatorIndex > 0 && separatorIndex + 1 < valueLabel.length()) {
                            valueLabel = valueLabel.substring(separatorIndex + 1, valueLabel.length());
                        }
                        colorMap.setLabel(valueLabel);
                    }
                    colorMap.setTypeAndPath(hyperType, link);
                    if (desc != null && desc.length() > 0) {
                        // A description of exactly "true" is not used as the display name.
                        if (desc.length() != 4 || !desc.equals("true")) {
                            colorMap.setDisplayName(desc);
                        }
                    }
                    if (!isField) {
                        colorMap.setLocked(true);
                    }
                    colorMap.setVisible(true);
                    int index = charTable.getSize(30);
                    // cellIndex is one-based: it is the slot-30 index of the new entry plus one.
                    cellIndex = index + 1;
                    charTable.setData(30, index, colorMap);
                } else {
                    // inside a TOC the link is written as a field code
                    if (isField) {
                        link = "Hyperlink \\l \"" + link + "\"";
                    } else {
                        link = "Hyperlink \"" + link + "\"";
                    }

                    if (desc != null && desc.length() > 0) {
                        link = link + " \\o \"" + desc + "\"";
                    }
                    insertFieldCode(link);
                }
            }
            return doProcess;
        } catch (Exception e) {
            ErrorLog.log(e);
            return false;
        }
    }
}
