package emo.fc.export;

import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.DocumentState;
import emo.fc.core.TextUtil;
import emo.fc.html.StyleParser;
import emo.fc.loader.GrowableCharBuffer;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

/**
 * Shared state for building a WPDocument while parsing: nested fields, bookmarks, and list styles
 * in workbookHolder, where table 52 holds RangeStyle rows and tables 53 onward their nine levels.
 */
public abstract class AbstractDocumentImporter implements IProcessor {
    protected HashMap<Integer, String> idToName;
    protected String[] fontNames;
    protected String[] attrNames;
    protected String[] colorNames;
    private int bookmarkCounter;
    private NodeInfo currentField;
    protected Hashtable<String, Integer> bulletNameIndexes;
    protected Hashtable<Integer, String> positionToName;
    /**
     * insertedNames and insertedStyles are kept at matching indexes.
     */
    private ArrayList<String> insertedNames;
    private ArrayList<int[]> insertedStyles;
    private IntArrayList cachedPositions;
    /**
     * bookmarkNameList, bookmarkStarts, bookmarkEnds and bookmarkRanges share indexes.
     */
    private Vector<String> bookmarkNameList;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Hashtable<String, Integer> bookmarkPositions;
    private IntArrayList bookmarkRanges;
    protected DoorsRecord workbookHolder;
    protected WPDocument document2;
    protected AttributeStyleManager attrManager;
    protected long fieldSerial;
    protected int charCount;
    protected DocumentState composeContext;
    private Vector<NodeInfo> fieldStack;
    protected Hashtable<String, Long> bookmarkStartOffsets;
    protected Hashtable<String, Long> bookmarkEndOffsets;
    protected Vector<String> bookmarkTargets;
    protected Vector<String> bookmarkSources;
    protected SimpleAttributeSet currentModel;
    protected HashMap<String, Element> elementLookup;
    protected HashMap<String, String> fontNames2;
    private HashMap<String, String> bookmarkAliases;

    private void applyEqField() {
        try {
            String fieldText = this.currentField.text;
            String unitedText = "";
            // Arguments are the text between "(" and ")", split at the first ","
            int openParen = fieldText.indexOf("(");
            int comma = fieldText.indexOf(",");
            int closeParen = fieldText.lastIndexOf(")");

            int aboveLength = 0;
            if(openParen > 0 && comma > openParen && closeParen > comma) {
                int argStart = openParen + 1;
                String firstArg = fieldText.substring(argStart, comma);
                int secondStart = comma + 1;
                String secondArg = fieldText.substring(secondStart, closeParen);
                int acIndex = fieldText.indexOf("\\ac");
                int adIndex = fieldText.indexOf("\\ad");
                float fontSize;
                // Index 0 counts as absent as well as -1; either "\ac" or "\ad" selects the
                // enclosed-character branch.
                if(acIndex <= 0 && adIndex <= 0) {
                    int upIndex = fieldText.indexOf("\\up");
                    if(upIndex > 0) {
                        SimpleAttributeSet fieldAttrs = this.currentModel;
                        fontSize = 10.5F;
                        int innerOpen1 = firstArg.indexOf(40);
                        int innerClose1 = firstArg.indexOf(41);
                        int innerOpen2 = secondArg.indexOf(40);
                        int innerClose2 = secondArg.indexOf(41);
                        if(innerOpen1 > 0 && innerClose1 > innerOpen1) {
                            int upStart = firstArg.indexOf("\\up") + 3;
                            if(upStart < innerOpen1) {
                                fontSize = NumberParser2.parseFloat(firstArg.substring(upStart, innerOpen1).trim());
                            }

                            int innerStart = innerOpen1 + 1;
                            unitedText = unitedText + firstArg.substring(innerStart, innerClose1);
                            // The first argument's inner text is the upper part; "(ab)" gives 2.
                            aboveLength = innerClose1 - innerOpen1 - 1;
                            int pieceCount = this.currentField.names.size();
                            if(pieceCount > 0) {
                                // textPos is the first inner character's place in the whole field
                                // text, since the argument starts at openParen + 1; it is compared
                                // with running piece lengths, so the strings in names are expected
                                // to join up to the field text.
                                int textPos = innerStart + openParen + 1;
                                int offset = 0;

                                for(int i = 0; i < pieceCount; ++i) {
                                    String piece = this.currentField.names.elementAt(i);
                                    if(textPos >= offset && textPos < offset + piece.length()) {
                                        fieldAttrs = this.currentField.styles.elementAt(i);
                                        break;
                                    }

                                    offset += piece.length();
                                }
                            }
                        }

                        if(innerOpen2 > 0 && innerClose2 > innerOpen2) {
                            unitedText = unitedText + secondArg.substring(innerOpen2 + 1, innerClose2);
                        }

                        // With an empty upper part the whole united text is used.
                        if(aboveLength == 0) {
                            aboveLength = unitedText.length();
                        }

                        if(fieldAttrs != null) {
                            fontSize = this.attrManager.getFontSize(fieldAttrs, this.composeContext.primaryModel);
                        } else {
                            fieldAttrs = this.currentModel;
                            this.attrManager.setFontSize(fieldAttrs, fontSize);
                        }

                        // When both inner texts are empty nothing is emitted and no united
                        // attributes are set.
                        if(unitedText.length() > 0) {
                            this.applyEventMarks(fieldAttrs);
                            this.appendTextRun(fieldAttrs, unitedText);
                            this.attrManager.setIsUnitedChar(fieldAttrs, true);
                            String latinNameForFC;
                            // Flag -58 without far-east script picks the Latin font name,
                            // otherwise the Asian one; that one name is set as both united font
                            // names.
                            if(AttributeTextBuilder.hasAttrFlag(fieldAttrs, -58, this.document2) && !this.attrManager.isFarEastScript(fieldAttrs)) {
                                latinNameForFC = this.attrManager.getLatinNameForFC(fieldAttrs);
                            } else {
                                latinNameForFC = this.attrManager.getAsiaNameForFC(fieldAttrs);
                            }

                            this.attrManager.setUnitedAsiaFontName(fieldAttrs, latinNameForFC);
                            this.attrManager.setUnitedLatinFontName(fieldAttrs, latinNameForFC);
                            this.attrManager.setUnitedCharFontSize(fieldAttrs, fontSize);
                            this.attrManager.setUnitedCharAboveLength(fieldAttrs, aboveLength);
                            this.attrManager.setUnitedCharZoom(fieldAttrs, this.attrManager.getCharZoom(fieldAttrs));
                        }
                    } else {
                        SimpleAttributeSet fieldAttrs = this.currentModel;
                        this.appendTextRun(this.currentField.styles.size() > 0 ? this.currentField.styles.elementAt(0) : fieldAttrs, firstArg.concat(secondArg));
                    }
                } else {
                    // After the swap firstArg is emitted as the text and secondArg becomes the
                    // enclosure; argStart and secondStart still point at their own argument in the
                    // field text.
                    if(StyleParser.hasText(firstArg)) {
                        int tmpStart = argStart;
                        argStart = secondStart;
                        secondStart = tmpStart;
                        String tmpText = firstArg;
                        firstArg = secondArg;
                        secondArg = tmpText;
                    }

                    SimpleAttributeSet fieldAttrs = this.currentModel;
                    int pieceCount = this.currentField.names.size();
                    int circleStyle = 1;
                    fontSize = 10.5F;
                    if(pieceCount > 0) {
                        int offset = 0;

                        int k;
                        for(k = 0; k < pieceCount; ++k) {
                            String elementAt = this.currentField.names.elementAt(k);
                            if(argStart >= offset && argStart < offset + elementAt.length()) {
                                fieldAttrs = this.currentField.styles.elementAt(k);
                                break;
                            }

                            offset += elementAt.length();
                        }

                        offset = 0;

                        // The piece holding the second argument supplies the size, and with flag
                        // -292 and position type 2 it selects style 2.
                        for(k = 0; k < pieceCount; ++k) {
                            String piece = this.currentField.names.elementAt(k);
                            if(secondStart >= offset && secondStart < offset + piece.length()) {
                                SimpleAttributeSet circleAttrs = this.currentField.styles.elementAt(k);
                                if(AttributeTextBuilder.hasAttrFlag(circleAttrs, -292, this.document2) && this.attrManager.getCharPositionType(circleAttrs) == 2) {
                                    circleStyle = 2;
                                }

                                fontSize = this.attrManager.getFontSize(circleAttrs, this.composeContext.primaryModel);
                                break;
                            }

                            offset += piece.length();
                        }
                    }

                    this.attrManager.setFarEastScript(fieldAttrs, true);
                    if(firstArg.length() > 0) {
                        this.applyEventMarks(fieldAttrs);
                        this.appendTextRun(fieldAttrs, firstArg);
                        // Read before the size changes, so the ratio compares the enclosure with
                        // the text's own size: 21pt over 10.5pt gives 2.0.
                        float textFontSize = this.attrManager.getFontSize(fieldAttrs, this.composeContext.primaryModel);
                        // With style 1 the text takes the enclosure's size; style 2 keeps the text
                        // size.
                        if(circleStyle == 1) {
                            this.attrManager.setFontSize(fieldAttrs, fontSize);
                        }

                        this.attrManager.setCircledCharStyle(fieldAttrs, circleStyle);
                        this.attrManager.setCircle(fieldAttrs, secondArg);
                        this.attrManager.setCircleSize(fieldAttrs, fontSize / textFontSize);
                    }
                }
            } else if(openParen > 0 && closeParen > openParen) {
                String innerText = fieldText.substring(openParen + 1, closeParen);
                if(innerText.length() > 0) {
                    SimpleAttributeSet defaultAttrs = this.currentModel;
                    this.appendTextRun(this.currentField.styles.size() > 0 ? this.currentField.styles.elementAt(0) : defaultAttrs, innerText);
                }
            }

        } catch (Exception e) {
            // Text appended before a failure stays in the document.
            ShapeUtil.logException(e);
        }
    }

    /**
     * Shows what follows the macro name: "MACROBUTTON Go Click here" yields "Click here", and each
     * piece keeps its own style.
     */
    private void applyMacroButton() {
        try {
            int pieceCount = this.currentField.names.size();
            if(pieceCount > 0) {
                String fullText = "";

                for(int i = 0; i < pieceCount; ++i) {
                    fullText = fullText + this.currentField.names.elementAt(i);
                }

                String upperText = fullText.toUpperCase();
                int keywordPos = upperText.indexOf("MACROBUTTON");
                if(keywordPos >= 0) {
                    // 11 is the length of "MACROBUTTON".
                    keywordPos += 11;
                    String afterKeyword = fullText.substring(keywordPos);
                    int leadSpaces = 0;
                    if(afterKeyword.length() > 0) {
                        do {
                            if(afterKeyword.charAt(leadSpaces) != 32) {
                                break;
                            }

                            ++leadSpaces;
                        } while (leadSpaces < afterKeyword.length());
                    }

                    // In the example above argStart is 12 and argEnd 14, the end of the macro
                    // name.
                    int argStart = keywordPos + leadSpaces;
                    String argText = afterKeyword.trim();
                    int spacePos = argText.indexOf(" ");
                    int argEnd;
                    if(spacePos < 0) {
                        argEnd = argStart + argText.length();
                    } else {
                        argEnd = argStart + spacePos;
                    }

                    boolean needAppend = true;
                    int charsVisited = 0;

                    for(int k = 0; k < pieceCount; ++k) {
                        String piece = this.currentField.names.elementAt(k);
                        charsVisited += piece.length();
                        // Pieces ending at or before argEnd hold the keyword and macro name and
                        // are skipped.
                        if(charsVisited > argEnd) {
                            if(needAppend) {
                                // The first piece reaching past argEnd gives only its last overlap
                                // characters without leading spaces; an all-space tail adds
                                // nothing.
                                int pieceLength = piece.length();
                                int overlap = charsVisited - argEnd;
                                String tail = piece.substring(pieceLength - overlap);

                                int lead;
                                for(lead = 0; tail.charAt(lead) == 32 && ++lead < overlap; ) {
                                }

                                String value = tail.substring(lead);
                                if(value.length() > 0) {
                                    this.appendTextRun(this.currentField.styles.elementAt(k), value);
                                }

                                needAppend = false;
                            } else if(!piece.equals("\\")) {
                                String upperPiece = piece.toUpperCase();
                                if(upperPiece.startsWith("* MERGEFORMAT")) {
                                    piece = piece.substring(13).trim();
                                }

                                if(piece.length() > 0) {
                                    this.appendTextRun(this.currentField.styles.elementAt(k), piece);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Entries with revision type 12 are removed from both lists at the same index.
     */
    private void removeDeletedRevisions() {
        if(this.insertedStyles != null && this.insertedStyles.size() > 0) {
            int size = this.insertedStyles.size();

            for(int i = 0; i < size; ++i) {
                int[] styleAttrs = this.insertedStyles.get(i);
                int revType = this.attrManager.getRevisionType(styleAttrs, 0);
                if(revType == 12) {
                    this.insertedStyles.remove(i);
                    this.insertedNames.remove(i);
                    // Shrinking size and stepping i back keeps the element moved into slot i from
                    // being skipped.
                    --size;
                    --i;
                }
            }
        }

    }

    /**
     * Reads character styles for entries with locID "w0003" whose attrList names one attribute
     * holding a known bullet name.
     */
    private void applyAutoNumberStyles() {
        Element autoNumberSet = this.findTemplateElement("UOF/式样集/自动编号集");
        if(autoNumberSet != null) {
            List children = autoNumberSet.elements();
            int count = children == null ? 0 : children.size();

            for(int k = 0; k < count; ++k) {
                Element owner = (Element)children.get(k);
                if("w0003".equals(owner.attributeValue("locID"))) {
                    String[] attrList = LayoutContext.splitAttrList(owner.attributeValue("attrList"));
                    if(attrList.length == 1) {
                        String value = owner.attributeValue(attrList[0]);
                        if(TextUtil.hasText(value)) {
                            Integer index = this.bulletNameIndexes.get(value);
                            if(index != null) {
                                this.readCharStyles(owner, index.intValue());
                            }
                        }
                    }
                }
            }

            // The set's grandparent is detached after reading; nothing is detached when the set is
            // absent.
            Element parent = autoNumberSet.getParent();
            parent = parent.getParent();
            parent.detach();
        }

    }

    /**
     * Returns a random int and records it in cachedPositions; a value equal to a recorded id is
     * redrawn.
     */
    private int newRandomId() {
        Random generator = new Random();
        int id = generator.nextInt();
        int count = this.cachedPositions.size();
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                if(id == this.cachedPositions.at(i)) {
                    id = generator.nextInt();
                    i = 0;
                }
            }
        }

        this.cachedPositions.append(id);
        return id;
    }

    /**
     * For each row of table 52 whose name is a known bullet name, points its RangeStyle at that
     * entry's row.
     */
    private void relinkStyleBindings() {
        if(this.bulletNameIndexes != null && this.bulletNameIndexes.size() > 0) {
            if(this.positionToName != null && this.positionToName.size() > 0) {
                int count = this.workbookHolder.getCount(52);

                for(int i = 0; i < count; ++i) {
                    String name = this.positionToName.get(i);
                    if(name != null) {
                        Integer index = this.bulletNameIndexes.get(name);
                        if(index != null) {
                            RangeStyle rangeStyle = (RangeStyle)this.workbookHolder.getObject(52, i);
                            if(rangeStyle != null) {
                                rangeStyle.setIndex(index.intValue());

                                // Fill missing levels from the referenced entry
                                for(int level = 0; level < 9; ++level) {
                                    if(this.workbookHolder.getObject(53 + level, i) == null) {
                                        TextStyle sourceStyle = (TextStyle)this.workbookHolder.getObject(53 + level, index.intValue());
                                        if(sourceStyle != null) {
                                            this.workbookHolder.setObject(53 + level, i, sourceStyle.clone());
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
     * Appends a copy of row srcRow at the end of table 52 together with its levels; returns the
     * new row, or -1 when srcRow has no RangeStyle.
     */
    private int copyStyleEntry(int srcRow, int levelIndex, int targetIndex) {
        int result = -1;
        RangeStyle srcRange = (RangeStyle)this.workbookHolder.getObject(52, srcRow);
        if(srcRange != null) {
            int newRow = this.workbookHolder.getCount(52);
            RangeStyle newRange = (RangeStyle)srcRange.clone();
            // A copy points where its source points, or at srcRow when the source points nowhere,
            // so a copy of a copy refers to the same entry as the first copy.
            if(srcRange.getIndex() > -1) {
                newRange.setIndex(srcRange.getIndex());
            } else {
                newRange.setIndex(srcRow);
            }

            newRange.setStart(this.newRandomId());
            int rowCount = 1;
            newRange.setCompact(true);
            this.workbookHolder.setObject(52, newRow, newRange);
            // A tabbed entry copies only level 0; others copy all nine levels.
            if(!newRange.isTabbed()) {
                rowCount = 9;
            }

            for(int i = 0; i < rowCount; ++i) {
                TextStyle originStyle = (TextStyle)this.workbookHolder.getObject(53 + i, srcRow);
                if(originStyle != null) {
                    TextStyle newStyle = (TextStyle)originStyle.clone();
                    this.workbookHolder.setObject(53 + i, newRow, newStyle);
                    // Only level levelIndex gets targetIndex, and only when targetIndex is 0 or
                    // more.
                    if(levelIndex == i && targetIndex > -1) {
                        newStyle.setLevel(targetIndex);
                    }
                }
            }

            result = newRow;
        }

        return result;
    }

    /**
     * bookmarkNameList, bookmarkStarts, bookmarkEnds and bookmarkRanges are read at the same
     * index.
     */
    private void markBookmarkRanges(int targetRow, long start, long end) {
        try {
            int count = -1;
            if(this.bookmarkNameList != null) {
                count = this.bookmarkNameList.size();
            }

            int sourceCount = this.bookmarkSources.size();
            if(count > 0 && sourceCount > 0) {
                if(this.bookmarkPositions == null) {
                    this.bookmarkPositions = new Hashtable<>();
                }

                for(int i = 0; i < count; ++i) {
                    String elementAt = this.bookmarkNameList.elementAt(i);
                    long bookmarkStart = this.bookmarkStarts.elementAt(i).longValue();
                    long bookmarkEnd = this.bookmarkEnds.elementAt(i).longValue();
                    // The bookmark's own range must be non-empty and end before end: for 10 to 20,
                    // a bookmark 12..19 matches but not 12..20 or 15..15.
                    if(bookmarkEnd > bookmarkStart && bookmarkStart >= start && bookmarkEnd < end) {
                        this.bookmarkRanges.set(i, targetRow);
                    }

                    // A name already mapped keeps its first row; later calls do not move it.
                    if(this.bookmarkPositions.get(elementAt) == null) {
                        for(int k = 0; k < sourceCount; ++k) {
                            String source = this.bookmarkSources.elementAt(k);
                            // Only the first source matching by name, ignoring case, is tried,
                            // even when its target lies outside.
                            if(elementAt.equalsIgnoreCase(source)) {
                                String targetName = this.bookmarkTargets.elementAt(k);
                                long targetStart;
                                if(this.bookmarkStartOffsets.get(targetName) != null) {
                                    targetStart = this.bookmarkStartOffsets.get(targetName).longValue();
                                } else {
                                    targetStart = -1L;
                                }

                                long targetEnd;
                                if(this.bookmarkEndOffsets.get(targetName) != null) {
                                    targetEnd = this.bookmarkEndOffsets.get(targetName).longValue();
                                } else {
                                    targetEnd = -1L;
                                }

                                // Unlike the bookmark's own range an empty target range is
                                // accepted; a target with no recorded start (-1) never matches.
                                if(targetEnd >= targetStart && targetStart > -1L && targetStart >= start && targetEnd < end) {
                                    this.bookmarkPositions.put(elementAt, targetRow);
                                }
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Emits a hyperlink field with the instruction Hyperlink \l and the link's tooltip in quotes,
     * between handleEvent(0) and handleEvent(1); failures are dropped without logging.
     */
    private void insertHyperlink(FileLink link) {
        try {
            SimpleAttributeSet savedModel = this.currentModel.copy();
            ++this.bookmarkCounter;
            this.currentField = new NodeInfo();
            this.currentField.type = 19;
            this.fieldStack.addElement(this.currentField);
            this.currentField.startPos = this.fieldSerial;
            this.currentField.ordinal = 66;
            this.currentField.isEmpty = true;
            this.handleEvent(0);
            String instruction = "Hyperlink \\l \"" + link.getTooltip() + "\"";
            // Each stage starts from a fresh copy of the saved model, so the field flags set on
            // the instruction do not reach the events or later text; the original object is
            // restored last.
            this.currentModel = savedModel.copy();
            // Flags 0 marks the instruction both as a field and hidden.
            this.setFieldFlags(this.currentModel, 0);
            this.appendTextRun(this.currentModel, instruction);
            this.currentField.type = 20;
            this.currentField.endPos = this.fieldSerial;
            this.currentModel = savedModel.copy();
            this.handleEvent(1);
            this.currentModel = savedModel;
        } catch (Exception e) {
        }

    }

    /**
     * "%1.%2." becomes the chars 0, '.', 1, '.' with offsets 1 and 3; each offset is the
     * placeholder's position in the final text plus one.
     */
    private void parseFormatPlaceholders(TextStyle textStyle, String text) {
        GrowableCharBuffer buffer = new GrowableCharBuffer(text);
        byte[] offsets = new byte[9];
        int length = text.length();

        int current = 0;
        int refIndex = 0;

        // Each "%" is removed and the following digit becomes a zero-based level index
        while(current < length) {
            if('%' != buffer.charAt(current)) {
                ++current;
                continue;
            }

            int next = current + 1;
            buffer.delete(current, next);
            // A trailing "%" is dropped with nothing to convert.
            if(current >= buffer.length()) {
                break;
            }

            // Subtracting 49 ('1') turns level digits 1 to 9 into 0 to 8.
            buffer.setCharAt(current, (char)(buffer.charAt(current) - 49));
            // Only the first nine placeholders get an offset; later ones are still converted, and
            // unused slots stay 0.
            if(refIndex >= 0 && refIndex < 9) {
                offsets[refIndex] = (byte)next;
                ++refIndex;
            }
            // length follows the shrinking buffer; current stays put because the next character
            // has moved into slot current.
            --length;
        }

        textStyle.setChars(buffer.toCharArray());
        textStyle.setDataBytes(offsets);
    }

    private void setFieldFlags(SimpleAttributeSet attrs, int flags) {
        this.attrManager.setIsField(attrs, true);
        if(flags == 0) {
            this.attrManager.setFieldHidden(attrs, true);
        }

    }

    /**
     * Records as deleted the based-style tabs this paragraph lacks, plus a list level's first-line
     * indent, in the order built below.
     */
    private void applyTabStops(SimpleAttributeSet attrs, boolean keepExisting) {
        try {
            // -1 means no indent pending.
            float indentAttr = -1.0F;
            int bnIndex;
            byte bnLevel;
            short[] tabSet;
            // The indent comes only from a list level with index and level of 0 or more, and not
            // when that level is flagged.
            if(AttributeTextBuilder.hasAttrFlag(attrs, -10, this.document2)) {
                bnIndex = this.attrManager.getBNIndex(attrs);
                if(bnIndex > -1) {
                    bnLevel = this.attrManager.getBNLevel(attrs);
                    if(bnLevel > -1) {
                        TextStyle levelStyle = BNUtility.getSysListLevel(this.document2, bnIndex, bnLevel);
                        if(levelStyle != null && !levelStyle.isFlagged()) {
                            indentAttr = levelStyle.getFirstLineIndentValue();
                        }
                    }
                }
            }

            float[] deletedTabs = null;
            int deletedCount = 0;
            int currentSize;
            if(keepExisting) {
                tabSet = this.attrManager.getTabset(attrs);
                currentSize = AttributeUtils.countAttrs(tabSet);
                // An existing tab at the indent makes recording the indent unnecessary.
                if(indentAttr != -1.0F) {
                    for(int i = 0; i < currentSize; ++i) {
                        if(indentAttr == AttributeUtils.getFloatAttr(tabSet, i)) {
                            indentAttr = -1.0F;
                        }
                    }
                }
            } else {
                // Without keepExisting the tab set is cleared, so every tab of the based style
                // counts as deleted.
                this.attrManager.setTabset(attrs, new short[0]);
                currentSize = 0;
                tabSet = null;
            }

            int baseIndex = this.attrManager.getBasedStyle(attrs);
            if(baseIndex > -1) {
                short[] baseStyle = this.attrManager.getStyle(baseIndex);
                if(baseStyle != null) {
                    SimpleAttributeSet baseAttrs = new SimpleAttributeSet(baseStyle);
                    short[] baseTabset = this.attrManager.getTabset(baseAttrs);
                    int baseSize = AttributeUtils.countAttrs(baseTabset);
                    // The extra slot holds the indent.
                    deletedTabs = new float[baseSize + 1];
                    deletedCount = 0;

                    // Tabs of the based style that this paragraph does not define are recorded as deleted
                    for(int i = 0; i < baseSize; ++i) {
                        float baseValue = AttributeUtils.getFloatAttr(baseTabset, i);
                        boolean isNewTab = true;

                        for(int k = 0; k < currentSize; ++k) {
                            float currValue = AttributeUtils.getFloatAttr(tabSet, k);
                            if(baseValue == currValue) {
                                isNewTab = false;
                                break;
                            }
                        }

                        if(isNewTab) {
                            // The indent goes in before the first missing base tab larger than it,
                            // so base tabs 36 and 72 with indent 50 give 36, 50, 72; an indent
                            // equal to a base tab is not added twice.
                            if(indentAttr != -1.0F) {
                                if(indentAttr < baseValue) {
                                    deletedTabs[deletedCount++] = indentAttr;
                                    indentAttr = -1.0F;
                                } else if(indentAttr == baseValue) {
                                    indentAttr = -1.0F;
                                }
                            }

                            deletedTabs[deletedCount++] = baseValue;
                        }
                    }
                }
            }

            // An indent larger than every missing base tab, or with no based style at all, goes
            // last.
            if(indentAttr != -1.0F) {
                if(deletedTabs == null) {
                    deletedTabs = new float[1];
                }

                deletedTabs[deletedCount++] = indentAttr;
            }

            // Nothing is written when no tab counts as deleted.
            if(deletedTabs != null && deletedCount > 0) {
                float[] result = new float[deletedCount];

                for(int i = 0; i < deletedCount; ++i) {
                    result[i] = deletedTabs[i];
                }

                this.attrManager.setDeletedTabset(attrs, result);
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
