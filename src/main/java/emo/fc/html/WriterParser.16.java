package emo.fc.html;

import com.javax.swing.text.AttributeSet;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.core.DefaultAttrs;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

public class WriterParser {
    private WPDocument document;
    private Element bodyElement;
    private Element parentElement;
    private Element currentElement;
    private AttributeStyleManager attrModel;
    private AttributeSet currentStyle;
    private AttributeSet currentAttrs;
    private String currentPath;
    private ParaState current;
    private DocumentState stateStack = new DocumentState();
    private MsoStyleImporter styler;
    private WStyleSheet cssSheet = new WStyleSheet();
    private IntArrayList indentStack = new IntArrayList();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private IntArrayList alignStack;
    private IntArrayList oleLinkFlags;
    private Vector<String> fontNames;
    private Vector<String> bookmarkNames = new Vector<>();
    private Vector<Long> hyperlinkStarts;
    private Vector<Long> hyperlinkEnds;
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private Hashtable<String, Long> anchorIds = new Hashtable<>();
    private Hashtable<String, Long> anchorEnds = new Hashtable<>();
    private Hashtable<String, Integer> markIndexMap;
    private Vector<SheetView> images = new Vector<>();
    ArrayList<Element> elementList;
    private String annotationAuthor;
    private TextSegment currentBlock;
    private ShapeReader excludedShapes;
    private long currentOffset;

    private int commentDepth;
    private int columnCount;
    private int mode;
    private String tagName;

    private boolean classStyleApplied;
    private boolean inFootnote;
    private boolean inEndnote;

    private int defaultLevel = 111;
    private int lastIndex = -1;
    private boolean flagE;

    /**
     * Reads the binary DATA block of the current drop-down form field and applies
     * its settings, its items and the selected item.
     */
    private void readFormField() {
        try {
            if (current.element == null) {
                return;
            }
            Element dataElement = current.element.element("DATA");
            FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
            this.currentBlock = this.peekParent();
            if (dataElement == null || handler == null || this.currentBlock == null) {
                return;
            }
            String value = dataElement.getText();
            if (!StyleParser.hasText(value)) {
                return;
            }
            byte[] data = FileUtil2.hexToBytes(value);
            if (data == null) {
                return;
            }
            // Blocks shorter than 42 bytes are ignored. A read past the end of a longer block
            // throws and is caught below.
            if (data.length < 42) {
                return;
            }
            int pos = 0;
            // The block must open with four bytes that read as -1. Otherwise it is left unread and
            // the field keeps its current settings.
            int type = FileUtil2.toInt(data[pos++], data[pos++], data[pos++], data[pos++]);
            if (type != -1) {
                return;
            }
            short flags = FileUtil2.toShort(data[pos++], data[pos++]);
            // A set bit 9 disables the field and a set bit 14 turns on calculate-on-exit. Both are
            // applied before the rest of the block is checked, so a block that stops later still
            // leaves them set.
            boolean option = (flags >>> 9 & 1) != 1;
            handler.setEnabled(this.currentBlock, option);
            option = (flags >>> 14 & 1) == 1;
            handler.setCalculateOnExit(this.currentBlock, option);
            // Each string is a 16-bit count of UTF-16LE code units followed by twice that many
            // bytes. Unused strings are skipped by advancing past them, and a count of zero or
            // less skips nothing.
            short len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            pos += 2;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                byte[] bookmark = new byte[len * 2];
                System.arraycopy(data, pos, bookmark, 0, bookmark.length);
                pos += bookmark.length;
                value = new String(bookmark, "utf-16le");
                handler.setFormBookmark(this.currentBlock, value);
            }
            ++pos;
            ++pos;
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                byte[] helpText = new byte[len * 2];
                System.arraycopy(data, pos, helpText, 0, helpText.length);
                pos += helpText.length;
                value = new String(helpText, "utf-16le");
                handler.setHelpText(this.currentBlock, value);
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            pos += 4;
            int itemCount = FileUtil2.toInt(data[pos++], data[pos++], data[pos++], data[pos++]);
            if (itemCount < 0) {
                return;
            }
            String[] items = new String[itemCount];
            int dataLength = data.length;
            for (int index = 0; index < itemCount; ++index) {
                // With fewer than three bytes left the list ends early. The remaining slots stay
                // null and are still passed to the handler.
                if (pos + 2 >= dataLength) {
                    break;
                }
                len = FileUtil2.toShort(data[pos++], data[pos++]);
                // An item running past the end abandons the whole list, so neither the items nor
                // the selection are set.
                if ((pos += 2 * len) > dataLength) {
                    return;
                }
                if (len > 0) {
                    byte[] item = new byte[len * 2];
                    System.arraycopy(data, pos - 2 * len, item, 0, item.length);
                    value = new String(item, "utf-16le");
                } else {
                    value = " ";
                    pos -= 2 * len;
                }
                items[index] = value;
            }
            int rawIndex = flags & 255;
            int offsetIndex = rawIndex - 2;
            // The low byte of the flags picks the selected item: values of the form 2 + 4n give
            // item n, and above 130 the count restarts from 130. For example 10 gives item 2, 134
            // gives item 1 and 130 gives item 32. A value not of the form 2 + 4n selects item 0.
            int selected = offsetIndex % 4 != 0 ? 0 : (rawIndex > 130 ? (rawIndex - 130) / 4 : offsetIndex / 4);
            // Any index outside the item count falls back to the first item.
            if (selected < 0 || selected >= itemCount) {
                selected = 0;
            }
            handler.setDropDownItems(this.currentBlock, items);
            handler.setDropDownFormFillingVal(this.currentBlock, selected);
            // The hidden one-character run uses its own copy of the run attributes, and currentRun
            // is reset from the saved copy each time so the hidden marking does not reach later
            // text.
            SimpleAttributeSet runAttrs = currentRun.copy();
            this.current.index = 20;
            this.current.modifiedAt = this.currentOffset;
            this.currentRun = runAttrs.copy();
            this.markBlock(1);
            SimpleAttributeSet fieldAttrs = runAttrs.copy();
            this.markFieldHidden(fieldAttrs, 1);
            this.appendText(fieldAttrs, " ");
            this.currentRun = runAttrs.copy();
            // With the element cleared, a later call returns at the first check.
            this.current.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the class, alignment, indent and inline style of a block element and
     * handles note, comment and shape containers. Returns false when the element
     * is set aside instead of being read now.
     */
    private boolean processElement3(Element element) {
        // applyAlignment pushes one alignment entry and every branch below pushes exactly one
        // more, so each element adds two entries before any of the early returns.
        this.applyAlignment(element);
        boolean inheritStyle = true;
        String value = element.attributeValue("class",false);
        // Class styles are looked up only at commentDepth 0, by lower-cased name. A match
        // suppresses the inline style's formatting below, but its mso-element handling still runs.
        if (this.commentDepth == 0 && StyleParser.hasText(value)) {
            SimpleAttributeSet classStyle = this.styler.getStyle(value.toLowerCase());
            if (classStyle != null) {
                this.classStyleApplied = true;
                AttributeTextBuilder.mergeAttributes(this.charStyle, classStyle);
                inheritStyle = false;
            }
        }
        boolean hasIndent = false;
        int align = 0;
        if (this.commentDepth == 0 && this.mode == 15) {
            this.currentStyle = this.getElementStyle(element, false, false);
            if (this.currentStyle != null) {
                this.styler.applyStyle(this.currentStyle, this.alignTarget, -1, false);
                this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                String css = (String)this.currentStyle.getAttribute("margin-left");
                if (StyleParser.hasText(css)) {
                    hasIndent = true;
                    // The margin is scaled by 1000 and rounded, so a parsed length of 0.5 becomes
                    // 500. A zero result skips the step rounding.
                    align = Math.round(StyleParser.parseCssLength(css, 0.0f) * 1000.0f);
                    if (align != 0) {
                        align = CellUtil.roundToTwipStep(align);
                    }
                }
                if (StyleParser.hasText(css = (String)this.currentStyle.getAttribute("text-align"))) {
                    int alignType;
                    // Anything but center, middle or right, including justify, aligns as 0. A
                    // missing text-align pushes -1.
                    if ("center".equalsIgnoreCase(css) || "middle".equalsIgnoreCase(css)) {
                        alignType = 1;
                    } else if ("right".equalsIgnoreCase(css)) {
                        alignType = 2;
                    } else {
                        alignType = 0;
                    }
                    this.pushAlign(alignType, true);
                } else {
                    this.pushAlign(-1, true);
                }
            } else {
                this.pushAlign(-1, true);
            }
        } else {
            this.pushAlign(-1, true);
        }
        if (hasIndent) {
            this.indentStack.add(align);
        } else if (this.indentStack.size() > 0) {
            IntArrayList intArrayList = this.indentStack;
            intArrayList.add(intArrayList.pop());
        }
        String style = element.attributeValue("style",false);
        if (StyleParser.hasText(style)) {
            this.currentStyle = this.cssSheet.getDeclaration(style);
            value = (String)this.currentStyle.getAttribute("mso-element");
            if (StyleParser.hasText(value)) {
                // Only frame and drop-cap elements keep the declaration as currentAttrs. Any other
                // mso-element value clears it.
                this.currentAttrs = "frame".equalsIgnoreCase(value) || "dropcap-dropped".equalsIgnoreCase(value) || "dropcap-in-margin".equalsIgnoreCase(value) ? this.currentStyle : null;
                // Note and comment lists are stored in currentElement, parentElement or
                // bodyElement and not read now, which is why these branches return false.
                if ("footnote-list".equals(value)) {
                    this.currentElement = element;
                    return false;
                }
                if ("endnote-list".equals(value)) {
                    this.parentElement = element;
                    return false;
                }
                if ("footnote".equals(value)) {
                    String noteId = element.attributeValue("id",false);
                    if (this.commentDepth == 1 && StyleParser.hasText(noteId)) {
                        // The footnote flag is set only at commentDepth 1 and the endnote flag
                        // only at depth 4, and only for an element with an id.
                        this.inFootnote = true;
                    }
                } else if ("endnote".equals(value)) {
                    String noteId = element.attributeValue("id",false);
                    if (this.commentDepth == 4 && StyleParser.hasText(noteId)) {
                        this.inEndnote = true;
                    }
                } else if ("comment-list".equals(value)) {
                    // A pending paragraph is flushed before the comment list is stored, and only
                    // while the state counter is positive.
                    if (this.stateStack.counter > 0) {
                        this.flushParagraph();
                    }
                    this.bodyElement = element;
                    return false;
                }
            }
            if (inheritStyle) {
                this.styler.applyStyle(this.currentStyle, this.alignTarget, -1, false);
                this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
            }
        }
        String id = element.attributeValue("id",false);
        if (StyleParser.hasText(id)) {
            value = element.attributeValue("class",false);
            if (this.commentDepth == 3 || "msocomtxt".equals(value)) {
                // The author key is the text after the last underscore, so "x_12" gives "12". With
                // no underscore, or only a trailing one, the previous key is kept.
                int separator = id.lastIndexOf("_");
                if (separator >= 0 && separator < id.length() - 1)
                    this.annotationAuthor = id.substring(separator + 1);
                // Outside depth 3, a comment text element whose key already has an anchor is
                // deferred to elementList while no comment list is stored. The key is then cleared
                // so it does not carry over to later elements.
                if (this.commentDepth != 3 && this.annotationAuthor != null && this.bodyElement == null
                        && (this.anchorEnds.get(this.annotationAuthor) != null
                        || this.anchorIds.get(this.annotationAuthor) != null)) {
                    if (this.elementList == null) {
                        this.elementList = new ArrayList<>();
                    }
                    this.elementList.add(element);
                    this.annotationAuthor = null;
                    return false;
                }
            }
        }

        if (this.commentDepth == 5) {
            String shape = element.attributeValue("shape",false);
            if (StyleParser.hasText(shape))
                this.currentPath = shape;
        } else if (this.commentDepth == 0
                || this.commentDepth == 2
                || this.commentDepth == 7) {
            String shape = element.attributeValue("shape",false);
            // The shape is removed from the map, so only the first element naming it is parked.
            // The three lists are created and appended together, which keeps them index-aligned.
            // The flag is false only at depth 0.
            if (StyleParser.hasText(shape) && this.excludedShapes != null && this.excludedShapes.itemMap != null
                    && this.excludedShapes.itemMap.containsKey(shape)) {
                EditableObject shapeObject = this.excludedShapes.itemMap.remove(shape);
                if (this.excludedShapes.elementList == null) {
                    this.excludedShapes.elementList = new ArrayList<>();
                    this.excludedShapes.divShapes = new ArrayList<>();
                    this.excludedShapes.divFlags = new ArrayList<>();
                }
                this.excludedShapes.elementList.add(element);
                this.excludedShapes.divShapes.add(shapeObject);
                this.excludedShapes.divFlags.add(this.commentDepth == 0 ? Boolean.valueOf(false) : Boolean.valueOf(true));
                return false;
            }
        }
        return true;
    }

    /**
     * Records deferred OLE-link metadata for later hyperlink assembly.
     */
    private void readOleLink() {
        try {
            String label = this.current.label;
            if (label.length() == 0) {
                return;
            }
            // Only labels naming Word.Document and carrying an \a switch are recorded. The target
            // is everything before the last \a.
            int pos = label.indexOf("Word.Document");
            if (pos < 0) {
                return;
            }
            pos = label.lastIndexOf("\\a");
            if (pos < 0) {
                return;
            }
            String target = label.substring(0, pos).trim();
            String options = label.substring(pos);
            options = options.trim();
            options = options.toLowerCase();
            boolean rtfFormat = true;
            // Options are lower-cased before matching. A \r switch records flag 1. Otherwise \t or
            // \h must be present and records 0, and with none of them the link is ignored.
            int optionIndex = options.indexOf("\\r");
            if (optionIndex < 0) {
                optionIndex = options.indexOf("\\t");
                if (optionIndex < 0) {
                    optionIndex = options.indexOf("\\h");
                    if (optionIndex < 0) {
                        return;
                    }
                }
                rtfFormat = false;
            }
            // The link name runs from the last OLE_LINK in the target to its end, minus a closing
            // quote. This search is case-sensitive.
            int linkIndex = target.lastIndexOf("OLE_LINK");
            if (linkIndex <= -1) {
                return;
            }
            String linkName = target.substring(linkIndex);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // These five lists hold one entry per link at the same index, so they are recreated
            // together if any of them is missing.
            if (this.fontNames == null || this.hyperlinkStarts == null || this.hyperlinkEnds == null || this.oleLinkFlags == null || this.alignStack == null) {
                this.fontNames = new Vector<String>();
                this.hyperlinkStarts = new Vector<Long>();
                this.hyperlinkEnds = new Vector<Long>();
                this.oleLinkFlags = new IntArrayList();
                this.alignStack = new IntArrayList();
            }
            this.fontNames.addElement(linkName);
            this.hyperlinkStarts.addElement(this.current.createdAt);
            this.hyperlinkEnds.addElement(this.currentOffset);
            this.oleLinkFlags.append(rtfFormat ? 1 : 0);
            this.alignStack.append(-1);
        } catch (Exception e) {
            // Clearing every list on failure keeps their lengths equal, and flushPasteLinks
            // creates nothing when the lengths differ.
            if (this.fontNames != null) {
                this.fontNames.clear();
                this.hyperlinkStarts.clear();
                this.hyperlinkEnds.clear();
                this.oleLinkFlags.clear();
                this.alignStack.clear();
            }
            ShapeUtil.logException(e);
        }
    }

    /**
     * Applies the paragraph alignment encoded by the legacy {@code align}
     * attribute.
     */
    private void applyAlignment(Element element) {
        String value = element.attributeValue("align",false);
        if (StyleParser.hasText(value)) {
            int alignType;
            if ("center".equalsIgnoreCase(value) || "middle".equalsIgnoreCase(value)) {
                this.attrModel.setParaAlignType(this.alignTarget, 1);
                alignType = 1;
            } else if ("right".equalsIgnoreCase(value)) {
                this.attrModel.setParaAlignType(this.alignTarget, 2);
                alignType = 2;
            } else {
                this.attrModel.setParaAlignType(this.alignTarget, 0);
                alignType = 0;
            }
            this.pushAlign(alignType, true);
        } else {
            this.pushAlign(-1, true);
        }
    }

    /**
     * Materializes paste-link handlers from recorded hyperlink metadata.
     */
    private void flushPasteLinks() {
        try {
            long start = -1;
            long end = -1;
            boolean found = false;
            if (this.fontNames == null || this.hyperlinkStarts == null || this.hyperlinkEnds == null
                    || this.oleLinkFlags == null) {
                return;
            }
            int linkCount = this.fontNames.size();
            int startCount = this.hyperlinkStarts.size();
            int endCount = this.hyperlinkEnds.size();
            int flagCount = this.oleLinkFlags.size();
            // Any length mismatch among the recorded lists means no pairs are created.
            if (!(linkCount == startCount && startCount == endCount && endCount == flagCount)) {
                return;
            }
            int nameCount = this.bookmarkNames != null ? this.bookmarkNames.size() : -1;
            LinkRangeHandler handler = (LinkRangeHandler) this.document.getHandler(1);
            for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                String linkName = this.fontNames.elementAt(linkIndex);
                // The first bookmark whose name matches ignoring case decides the range. A missing
                // end gives an empty range at the start, and an end before the start is raised to
                // it. A missing start leaves the link unpaired.
                for (int nameIndex = 0; nameIndex < nameCount; ++nameIndex) {
                    String bookmarkName = this.bookmarkNames.elementAt(nameIndex);
                    if (linkName.equalsIgnoreCase(bookmarkName)) {
                        if (this.bookmarkStarts.get(linkName) != null) {
                            start = this.bookmarkStarts.get(linkName);
                        } else {
                            start = -1;
                        }
                        end = start;
                        if (this.bookmarkEnds.get(linkName) != null) {
                            end = this.bookmarkEnds.get(linkName);
                            if (end < start) {
                                end = start;
                            }
                        }
                        if (end >= start && start > -1) {
                            found = true;
                        }
                        break;
                    }
                }
                if (!found) continue;
                found = false;
                long linkStart = this.hyperlinkStarts.elementAt(linkIndex);
                long linkEnd = this.hyperlinkEnds.elementAt(linkIndex);
                int linkFlag = this.oleLinkFlags.get(linkIndex);
                int linkAlign = this.alignStack.get(linkIndex);
                // The link needs a non-empty range of its own that starts at 0 or more. For
                // example, a link at 100..140 with a bookmark at 20..35 creates one pair covering
                // both ranges.
                if (linkEnd <= linkStart || linkStart <= -1 || end < start || start <= -1)
                    continue;
                // The bookmark index is -1 when markIndexMap has no entry for the link.
                int bmIdx = (this.markIndexMap != null && this.markIndexMap.get(linkName) != null)
                        ? this.markIndexMap.get(linkName) : -1;
                handler.createLinkPair(bmIdx, start, end, linkAlign, linkFlag, linkStart, linkEnd);
            }
        } catch (Exception e) {
            // Pairs created before an exception stay in place.
            ShapeUtil.logException(e);
        }
    }

    /**
     * Applies run-level character formatting from an HTML {@code font}
     * element.
     */
    private void applyFont(Element element) {
        String value = element.attributeValue("face",false);
        if (StyleParser.hasText(value)) {
            // Only the first family in a list is used. A leading comma keeps the whole value.
            int comma = value.indexOf(",");
            if (comma > 0) {
                value = value.substring(0, comma);
            }
            value = this.styler.capitalize(value);
            // CJK faces also set the Asian name, while the Latin name is set in every case. The
            // collected font list skips exact duplicates only.
            if (FontFileParseKit.isCJKFont(value)) {
                this.attrModel.setFarEastScript(this.currentRun, true);
                this.attrModel.setAsiaName(this.currentRun, value);
            } else {
                this.attrModel.setFarEastScript(this.currentRun, false);
            }
            this.attrModel.setLatinName(this.currentRun, value);
            if (this.styler.collectFonts && !this.styler.fontNames.contains(value)) {
                this.styler.fontNames.addElement(value);
            }
        }
        if (StyleParser.hasText(value = element.attributeValue("size",false))) {
            int level;
            // Sizes follow levels 1 to 7 with 3 as default. "+2" gives 5, "+5" is capped at 7,
            // "-1" gives 2, and "-3" or lower gives 1. An unsigned value of two or more
            // characters, such as "12", stays at 3. A single character is parsed as is, with no
            // cap.
            int sizeLevel = 3;
            if (value.length() > 1) {
                if (value.startsWith("+")) {
                    level = NumberParser2.parseInt(value.substring(1), 3);
                    sizeLevel = level > 4 ? 7 : level + 3;
                } else if (value.startsWith("-")) {
                    level = NumberParser2.parseInt(value.substring(1), 3);
                    sizeLevel = level <= 2 ? 3 - level : 1;
                }
            } else {
                sizeLevel = NumberParser2.parseInt(value, 3);
            }
            float fontSize = this.mapFontSize((float) sizeLevel);
            this.attrModel.setFontSize(this.currentRun, fontSize);
            this.attrModel.setFontSizeComplexText(this.currentRun, fontSize);
        }
        if (StyleParser.hasText(value = element.attributeValue("color",false))) {
            // windowtext sets the color to null. An unparseable color leaves the current one in
            // place.
            if ("windowtext".equals(value)) {
                this.attrModel.setFontColor(this.currentRun, null);
            } else {
                com.android.a.a.g color = StyleParser.parseColor(value);
                if (color != null) {
                    this.attrModel.setFontColor(this.currentRun, color);
                }
            }
        }
        if (this.mode == 15) {
            this.currentStyle = this.getElementStyle(element, false, false);
            if (this.currentStyle != null) {
                this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false, true);
                this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
            }
        }
        // The inline style attribute is applied after the mode 15 computed style, so it is applied
        // last.
        if (StyleParser.hasText(value = element.attributeValue("style",false))) {
            this.currentStyle = this.cssSheet.getDeclaration(value);
            this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
        }
    }
}
