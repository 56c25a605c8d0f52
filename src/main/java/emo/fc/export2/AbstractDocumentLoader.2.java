package emo.fc.export2;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.document.attr.defaults.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.export.LayoutSettings;
import emo.fc.export.UofConstants;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.resource.label.MiscLabels;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Loads document content into the model: collects link entries, list copies and united or enclosed
 * character runs while text is appended.
 */
public abstract class AbstractDocumentLoader  {

    protected int pendingPieces;
    protected int footNoteCount;
    protected int endNoteCount;
    protected DoorsRecord container;
    private boolean inFieldCode;
    private ArrayList<String> openBookmarkIds;
    private ArrayList<int[]> revisionRanges;
    private SimpleAttributeSet currentFrame;
    private IntArrayList autoNumberContext;
    protected Hashtable<String, Integer> fontIndexByName;
    protected TableCursor attrTable;
    private String pendingName;
    private LayoutSettings current;
    public DoorsRecord bodyContainer;
    private Hashtable<Integer, String> idNames;
    private HashMap<TextStyle, String> attrNames;
    private SheetView attributeSink;
    private IntArrayList boundsFlags;
    private IntArrayList colCounts;
    private IntArrayList blockLengths;
    public WPDocument document;
    protected AttributeStyleManager docModel;
    public Hashtable<String, FileLink> attributeMap;
    public Hashtable<String, FileLink> attributes;
    public Hashtable<String, String> fieldSources;
    protected Hashtable<String, String> attrValues;
    protected Vector<FileLink> attrList;
    protected Vector<String> nameList;
    protected Vector<String> hyperlinkTargets = new Vector<>();
    public int currentIndex = -1;
    protected int bodyEndIndex = 251;
    protected DocumentState builder = new DocumentState();
    protected SimpleAttributeSet attributeSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    protected HashMap<String, String> aliases = new HashMap<>();
    private GrowableCharBuffer textBuffer = new GrowableCharBuffer();
    public int docType;

    /**
     * Handles a ruby or enclosed-character field code of the form "...(first,second)". Any
     * exception is logged and the field is dropped, so bad code text never aborts the load.
     */
    private void parseRubyField() {
        try {
            String code = this.current.code;
            String text = "";
            int open = code.indexOf("(");
            int comma = code.indexOf(",");
            int close = code.lastIndexOf(")");
            int aboveLength = 0;
            // Both arguments are needed: the comma must come after the first "(" and before the
            // last ")". A code with brackets but no comma falls through to the plain-text branch
            // below.
            if (open > 0 && comma > open && close > comma) {
                int firstStart = open + 1;
                String first = code.substring(firstStart, comma);
                int secondStart = comma + 1;
                String second = code.substring(secondStart, close);
                int acIndex = code.indexOf("\\ac");
                float fontSize = 10.5F;
                // An "\\ac" or "\\ad" switch only counts at a position above 0, so a code starting
                // with it takes this branch as if the switch were absent.
                if (acIndex <= 0 && code.indexOf("\\ad") <= 0) {
                    if (code.indexOf("\\up") > 0) {
                        // raised text: "\\up size(text)" in the first argument
                        SimpleAttributeSet attrs = this.attributeSet;
                        int firstOpen = first.indexOf(40);
                        int firstClose = first.indexOf(41);
                        int secondOpen = second.indexOf(40);
                        int secondClose = second.indexOf(41);
                        if (firstOpen > 0 && firstClose > firstOpen) {
                            int sizeStart = first.indexOf("\\up") + 3;
                            if (sizeStart < firstOpen) {
                                fontSize = NumberParser2.parseFloat(first.substring(sizeStart, firstOpen).trim());
                            }

                            int rubyStart = firstOpen + 1;
                            text = "" + first.substring(rubyStart, firstClose);
                            int rubyLength = firstClose - firstOpen - 1;
                            int runCount = this.current.runTexts.size();
                            if (runCount > 0) {
                                // Converts the ruby start within the first argument into an offset
                                // in the whole code. The run search below treats that offset as an
                                // index into the concatenated run texts.
                                int position = rubyStart + open + 1;
                                int runStart = 0;
                                for (int i = 0; i < runCount; i++) {
                                    String run = this.current.runTexts.elementAt(i);
                                    // Picks the run whose [runStart, runStart + length) range
                                    // covers the position. If none covers it, attrs stays the
                                    // current attribute set.
                                    if (position >= runStart && position < run.length() + runStart) {
                                        attrs = this.current.runAttributes.elementAt(i);
                                        break;
                                    }

                                    runStart += run.length();
                                }
                            }

                            aboveLength = rubyLength;
                        }

                        if (secondOpen > 0 && secondClose > secondOpen) {
                            text = text + second.substring(secondOpen + 1, secondClose);
                        }

                        // Without a bracketed ruby in the first argument, the whole combined text
                        // counts as the above part.
                        if (aboveLength == 0) {
                            aboveLength = text.length();
                        }

                        if (attrs != null) {
                            fontSize = this.docModel.getFontSize(attrs, this.builder.primaryModel);
                        } else {
                            attrs = this.attributeSet;
                            this.docModel.setFontSize(attrs, fontSize);
                        }

                        if (text.length() <= 0) {
                            return;
                        }

                        this.applyLeadingMarks(attrs);
                        this.appendTextRun(attrs, text);
                        this.docModel.setIsUnitedChar(attrs, true);
                        String fontName;
                        // A run carrying attribute -58 that is not far-east script takes its Latin
                        // font name. Otherwise the Asian name is used, and the same name is set
                        // for both scripts of the united character.
                        if (AttributeTextBuilder.hasAttribute(attrs, -58, this.document) && !this.docModel.isFarEastScript(attrs)) {
                            fontName = this.docModel.getLatinNameForFC(attrs);
                        } else {
                            fontName = this.docModel.getAsiaNameForFC(attrs);
                        }

                        this.docModel.setUnitedAsiaFontName(attrs, fontName);
                        this.docModel.setUnitedLatinFontName(attrs, fontName);
                        this.docModel.setUnitedCharFontSize(attrs, fontSize);
                        this.docModel.setUnitedCharAboveLength(attrs, aboveLength);
                        this.docModel.setUnitedCharZoom(attrs, this.docModel.getCharZoom(attrs));
                    } else {
                        SimpleAttributeSet attrs = this.attributeSet;
                        this.appendTextRun(this.current.runAttributes.size() > 0 ? this.current.runAttributes.elementAt(0) : attrs, first.concat(second));
                    }
                } else {
                    // enclosed character: the enclosure goes second, the character first
                    if (CellUtil.isEnclosureSymbol(first)) {
                        int swapStart = firstStart;
                        firstStart = secondStart;
                        secondStart = swapStart;
                        String swap = first;
                        first = second;
                        second = swap;
                    }

                    SimpleAttributeSet attrs = this.attributeSet;
                    int runCount = this.current.runTexts.size();
                    int circleStyle;
                    // Leaving this block normally means no run covers the enclosure, so
                    // circleStyle falls back to 1. Breaking out keeps the style found from the
                    // enclosure's run.
                    findStyle: {
                        if (runCount > 0) {
                            int runStart = 0;
                            for (int i = 0; i < runCount; i++) {
                                String run = this.current.runTexts.elementAt(i);
                                if (firstStart >= runStart && firstStart < run.length() + runStart) {
                                    attrs = this.current.runAttributes.elementAt(i);
                                    break;
                                }

                                runStart += run.length();
                            }

                            runStart = 0;
                            for (int i = 0; i < runCount; i++) {
                                String run = this.current.runTexts.elementAt(i);
                                if (secondStart >= runStart && secondStart < run.length() + runStart) {
                                    SimpleAttributeSet circleAttrs = this.current.runAttributes.elementAt(i);
                                    boolean positioned = AttributeTextBuilder.hasAttribute(circleAttrs, -292, this.document);
                                    circleStyle = 2;
                                    // Style 2 is kept only when the enclosure run has attribute
                                    // -292 set to position type 2. Otherwise the style is 1.
                                    if (!positioned || this.docModel.getCharPositionType(circleAttrs) != 2) {
                                        circleStyle = 1;
                                    }

                                    fontSize = this.docModel.getFontSize(circleAttrs, this.builder.primaryModel);
                                    break findStyle;
                                }

                                runStart += run.length();
                            }
                        }

                        circleStyle = 1;
                    }

                    this.docModel.setFarEastScript(attrs, true);
                    // The far-east flag is set on attrs even when the character is empty and
                    // nothing is appended.
                    if (first.length() <= 0) {
                        return;
                    }

                    this.applyLeadingMarks(attrs);
                    this.appendTextRun(attrs, first);
                    float ownSize = this.docModel.getFontSize(attrs, this.builder.primaryModel);
                    if (circleStyle == 1) {
                        this.docModel.setFontSize(attrs, fontSize);
                    }

                    this.docModel.setCircledCharStyle(attrs, circleStyle);
                    this.docModel.setCircle(attrs, second);
                    // Stores the ratio of the enclosure size to the character's own size, e.g. 21
                    // / 10.5 gives 2.0. The size is read before style 1 overwrites it. An own size
                    // of 0 would give an infinite or NaN ratio.
                    this.docModel.setCircleSize(attrs, fontSize / ownSize);
                }
            } else if (open > 0 && close > open) {
                String inner = code.substring(open + 1, close);
                if (inner.length() > 0) {
                    SimpleAttributeSet attrs = this.attributeSet;
                    this.appendTextRun(this.current.runAttributes.size() > 0 ? this.current.runAttributes.elementAt(0) : attrs, inner);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * Removes every revision range of type 12 together with the bookmark id at the same index.
     * Both lists must stay index-aligned, or this removes the wrong id or throws.
     */
    private void removeRevisionDeletes() {
        if (this.revisionRanges != null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    int[] range = this.revisionRanges.get(i);
                    if (this.docModel.getRevisionType(range, 0) == 12) {
                        this.revisionRanges.remove(i);
                        this.openBookmarkIds.remove(i);
                        // The size is shrunk and i stepped back so the element that moves into
                        // slot i is checked too.
                        --size;
                        --i;
                    }
                }
            }

        }
    }

    /**
     * Returns a random id not yet in autoNumberContext and records it there.
     */
    private int newRandomId() {
        Random random = new Random();
        int id = random.nextInt();
        int size = this.autoNumberContext.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (id == this.autoNumberContext.at(i)) {
                    id = random.nextInt();
                    // Restarting at 0 before the loop's ++i means index 0 is not rechecked after a
                    // collision.
                    i = 0;
                }
            }
        }

        this.autoNumberContext.append(id);
        return id;
    }

    /**
     * For each list whose id name maps to a base index, links the list to that base. Each of its
     * nine levels that is still empty gets a clone of the base's level.
     */
    private void syncBookmarkNames() {
        if (this.fontIndexByName != null && this.fontIndexByName.size() > 0) {
            if (this.idNames != null && this.idNames.size() > 0) {
                int listCount = this.bodyContainer.getCount(52);

                for (int i = 0; i < listCount; ++i) {
                    // The list index i is used as the key of idNames.
                    String name = this.idNames.get(i);
                    if (name != null) {
                        Integer baseIndex = this.fontIndexByName.get(name);
                        if (baseIndex != null) {
                            RangeStyle list = (RangeStyle) this.bodyContainer.getObject(52, i);
                            if (list != null) {
                                list.setBaseIndex(baseIndex);

                                // list levels are kept in blocks 53..61
                                for (int level = 0; level < 9; ++level) {
                                    if (this.bodyContainer.getObject(level + 53, i) == null) {
                                        TextStyle baseLevel = (TextStyle) this.bodyContainer.getObject(level + 53, baseIndex);
                                        if (baseLevel != null) {
                                            this.bodyContainer.setObject(level + 53, i, baseLevel.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Scans down from row using the count popped from colCounts and records the first row with no
     * cell or no table entry in boundsFlags. The fallback pops colCounts a second time.
     */
    private int findFreeRow(int column, int row) {
        for (int rowCount = this.colCounts.pop(); row < rowCount; ++row) {
            CellAttribute cell = this.attributeSink.getCellAttribute(column, row);
            if (cell == null || this.attrTable.cellAt(cell.getAttrIndex()) == null) {
                this.boundsFlags.pushLast(row);
                return row;
            }
        }

        return Math.max(row, this.colCounts.pop());
    }

    /**
     * Appends a copy of list sourceIndex under a fresh random id and returns its new index, or -1
     * if the source is missing.
     */
    private int duplicateRecord(int sourceIndex, int levelIndex, int startValue) {
        RangeStyle source = (RangeStyle) this.bodyContainer.getObject(52, sourceIndex);
        if (source != null) {
            int newIndex = this.bodyContainer.getCount(52);
            RangeStyle copy = (RangeStyle) source.clone();
            // A copy always points at the root list: the source's own base when it has one,
            // otherwise the source itself.
            if (source.getBaseIndex() > -1) {
                copy.setBaseIndex(source.getBaseIndex());
            } else {
                copy.setBaseIndex(sourceIndex);
            }

            copy.setId(this.newRandomId());
            copy.setCopy(true);
            this.bodyContainer.setObject(52, newIndex, copy);
            int level = 0;
            // Single-level lists copy only level 0. Only the level equal to levelIndex gets
            // startValue, and only when startValue is not negative.
            int levelCount = copy.isSingleLevel() ? 1 : 9;

            while (level < levelCount) {
                int levelBlock = level + 53;
                TextStyle levelStyle = (TextStyle) this.bodyContainer.getObject(levelBlock, sourceIndex);
                if (levelStyle != null) {
                    TextStyle levelCopy = (TextStyle) levelStyle.clone();
                    this.bodyContainer.setObject(levelBlock, newIndex, levelCopy);
                    if (levelIndex == level && startValue > -1) {
                        levelCopy.setStartValue(startValue);
                    }
                }

                ++level;
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    /**
     * Strips each '%' from a number format and turns the digit after it into a level index. The
     * offsets record where each placeholder was.
     */
    private void parseFormatArguments(TextStyle level, String format) {
        this.textBuffer.clear();
        this.textBuffer.append(format);
        byte[] offsets = new byte[9];
        int length = format.length();
        int index = 0;
        int count = 0;

        while (index < length) {
            if ('%' != this.textBuffer.charAt(index)) {
                ++index;
                continue;
            }

            int next = index + 1;
            this.textBuffer.delete(index, next);
            // A trailing '%' with nothing after it ends the scan.
            if (index >= this.textBuffer.length()) {
                break;
            }

            // the digit after '%' becomes the level number: '1' -> 0
            this.textBuffer.setCharAt(index, (char) (this.textBuffer.charAt(index) - 49));
            if (count >= 0 && count < 9) {
                // The stored offset is one past the placeholder's new position. At most nine
                // placeholders are recorded, and later ones are still converted.
                offsets[count] = (byte) next;
                ++count;
            }

            // The '%' was deleted, so the end moves in by one and index now points at the next
            // character.
            --length;
        }

        level.setNumberText(this.textBuffer.getText());
        level.setLevelOffsets(offsets);
    }

    /**
     * Marks attrs as a field. A visible value of 0 also hides it.
     */
    private void markField(SimpleAttributeSet attrs, int visible) {
        this.docModel.setIsField(attrs, true);
        if (visible == 0) {
            this.docModel.setFieldHidden(attrs, true);
        }

    }

    /**
     * Builds a FileLink for a hyperlink entry and files it by name, and for docType 33 also by id.
     * Exceptions are printed and the entry is skipped.
     */
    private void addEntry(String id, String name, String address, String styleName, String displayName, String subAddress, String targetFrame, boolean history, boolean newWindow, boolean locked, String bookmark) {
        try {
            FileLink link = new FileLink();
            if (!StyleParser.hasText(address)) {
                // An empty address becomes a single space, so the prefix tests below always get a
                // non-null string.
                address = " ";
            }

            if (this.docType == 34) {
                if (UofConstants.hyperlinkActions[0].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(0);
                } else if (UofConstants.hyperlinkActions[1].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(1);
                } else if (UofConstants.hyperlinkActions[2].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(2);
                } else if (UofConstants.hyperlinkActions[3].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(3);
                } else if (UofConstants.hyperlinkActions[4].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(5);
                } else if (address.startsWith(UofConstants.hyperlinkActions[6])) {
                    link.setTypeAndPath(1, address.substring(UofConstants.hyperlinkActions[6].length()));
                    link.setMode(2);
                    link.setSubType(1);
                    link.setBorderStyle(6);
                } else if (address.startsWith(UofConstants.hyperlinkActions[7])) {
                    if (this.attrList == null) {
                        this.attrList = new Vector<>();
                        this.nameList = new Vector<>();
                    }

                    // This link has no type or path yet. Its name is queued in nameList at the
                    // same index, for resolving later.
                    this.attrList.add(link);
                    this.nameList.add(address.substring(UofConstants.hyperlinkActions[7].length()));
                    link.setMode(2);
                    link.setSubType(0);
                    link.setBorderStyle(7);
                } else if (address.startsWith(UofConstants.hyperlinkActions[8])) {
                    link.setTypeAndPath(3, address.substring(UofConstants.hyperlinkActions[8].length()));
                } else {
                    link.setTypeAndPath(0, address);
                }

                link.setSize(this.container.getId());
                link.setDocument(this.bodyContainer);
            } else {
                link.setDocument(this.bodyContainer);
                if (this.docType == 32) {
                    link.setFlags(this.container.getId());
                }

                if (address.startsWith(UofConstants.hyperlinkActions[8])) {
                    link.setTypeAndPath(3, address.substring(UofConstants.hyperlinkActions[8].length()));
                } else if (bookmark != null && this.docType == 32) {
                    // "_Top" maps to the document-top label. Other names with a leading underscore
                    // lose the underscore, and the original name is kept as the tooltip.
                    if (bookmark.equalsIgnoreCase("_Top")) {
                        link.setWidth(0);
                        link.setTooltip(bookmark);
                        bookmark = MiscLabels.TOP_DOCUMENT;
                    } else if (bookmark.startsWith("_")) {
                        link.setWidth(1);
                        link.setTooltip(bookmark);
                        bookmark = bookmark.substring(1);
                    } else {
                        link.setWidth(2);
                        link.setTooltip(bookmark);
                        if (bookmark.toUpperCase().startsWith("OLE_LINK")) {
                            this.hyperlinkTargets.addElement(bookmark);
                        }
                    }

                    link.setMode(1);
                    link.setTypeAndPath(1, bookmark);
                } else {
                    // Drops a leading slash before a drive letter, e.g. "/C:/a.doc" becomes
                    // "C:/a.doc".
                    if (address.startsWith("/") && address.indexOf(":") == 2) {
                        address = address.substring(1);
                    }

                    // For docTypes other than 32 and 33 the link gets no type or path in this
                    // branch.
                    if (this.docType != 32) {
                        if (this.docType == 33) {
                            // In type 33, an address with "!" or without "." is treated as an
                            // internal target.
                            if (address.indexOf("!") != -1 || address.indexOf(".") == -1) {
                                link.setTypeAndPath(1, address);
                                link.setMode(0);
                            } else {
                                link.setTypeAndPath(0, address);
                            }
                        }
                    } else {
                        link.setTypeAndPath(0, address);
                    }
                }

                if (StyleParser.hasText(styleName)) {
                    if (this.attrValues == null) {
                        this.attrValues = new Hashtable<>();
                    }

                    this.attrValues.put(name, styleName);
                }
            }

            if (StyleParser.hasText(displayName) && this.bodyContainer != null) {
                link.setDisplayName(displayName);
            }

            if (this.docType == 33) {
                if (this.attributes == null) {
                    this.attributes = new Hashtable<>();
                }

                this.attributes.put(id, link);
                if (StyleParser.hasText(displayName)) {
                    if (this.fieldSources == null) {
                        this.fieldSources = new Hashtable<>();
                    }

                    this.fieldSources.put(id, displayName);
                }

                if (this.attributeMap == null) {
                    this.attributeMap = new Hashtable<>();
                }

                this.attributeMap.put(name, link);
            } else {
                if (this.attributeMap == null) {
                    this.attributeMap = new Hashtable<>();
                }

                this.attributeMap.put(name, link);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a link span when start is true and closes it otherwise. Opening always copies the
     * attribute set first, so later changes do not reach the set shared by earlier runs.
     */
    private void applyStyle(String name, boolean start) {
        if (start) {
            this.attributeSet = this.attributeSet.copy();
            if (this.attributeMap == null) {
                return;
            }

            FileLink link = this.attributeMap.get(name);
            if (link == null) {
                return;
            }

            // A type-1 link inside a field code in docType 32 is inserted as a hyperlink instead
            // of being stored. The matching end pops that state.
            if (this.docType == 32 && this.inFieldCode && link.getLinkType() == 1) {
                this.insertHyperlink(link);
                return;
            }

            if (this.docType == 33) {
                link.setDocument(this.bodyContainer);
                link = this.resolveFontItem(link);
                if (this.pendingPieces == 6) {
                    AttributeUtils.update(this.document);
                    AttributeUtils.refresh(this.document);
                }
            }

            // The link is appended at the current end of block 30, and currentIndex keeps its
            // slot.
            this.currentIndex = this.bodyContainer.getCount(30);
            this.bodyContainer.setObject(30, this.currentIndex, link);
            if (this.attrValues != null) {
                this.pendingName = this.attrValues.get(name);
            }
        } else {
            SimpleAttributeSet attrs = this.attributeSet.copy();
            attrs.removeAttribute(32728);
            if (this.docType == 32) {
                // Attribute -307 is dropped when the span's pending style is the style attrs is
                // already based on.
                if (StyleParser.hasText(this.pendingName) && this.findStyleIndex(this.pendingName) == this.docModel.getBasedStyle(attrs)) {
                    attrs.removeAttribute(-307);
                }

                if (this.attributeMap != null && this.attributeMap.get(name) != null) {
                    FileLink link = this.attributeMap.get(name);
                    if (this.inFieldCode && link.getLinkType() == 1) {
                        this.popState();
                    }
                }
            }

            this.attributeSet = attrs;
            // A frame that is open follows the new attribute set.
            if (this.currentFrame != null) {
                this.currentFrame = attrs;
            }
        }

    }
}
