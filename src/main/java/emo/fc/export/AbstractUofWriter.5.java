package emo.fc.export;

import static emo.fc.export.UofConstants.documentActionPrefixes;
import static emo.fc.export.UofConstants.documentPropertyNames;
import static emo.fc.export.UofConstants.documentXPaths;
import static emo.fc.export.UofConstants.idAttributeNames;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.layout.ColorHelper;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.model.ColorScheme;
import emo.style2.ShapeStyle;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeTextBuilder;
import java.util.Vector;
import orge.dom4j.Element;

public abstract class AbstractUofWriter {
    private String currentAuthor;
    private int authorId;
    private char[] charBuffer = null;
    private boolean hasShapes = false;
    private boolean fieldsEnabled = false;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkStartNames;
    private Vector<String> bookmarkEndNames2;
    private int dynamicCounter = 0;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkNames;
    private Vector<String> bookmarkNames2;
    private Vector<String> bookmarkRefList;
    protected int mode = 0;
    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord document2;
    protected boolean isDirty;
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    protected int fieldIndex = 0;
    protected int columnCount = 0;
    protected NodeInfo currentEntry = null;
    protected Vector<NodeInfo> fieldStack = null;
    protected boolean isInline;
    protected String currentText;
    protected int defaultStyleId = 0;
    protected Element hyperlinkRoot;

    /**
     * Maps a field instruction to its document path, or returns null when nothing matches.
     * Branches are tested in order and the first match wins, so a startsWith entry placed before a
     * longer name that shares its prefix would capture that name; keep equals and startsWith
     * entries in their current order.
     */
    private String mapInstruction(String instruction) {
        String xPath = null;

        if (instruction.equals(documentPropertyNames[0])) {
            xPath = documentXPaths[0];
        } else if (instruction.equals(documentPropertyNames[1])) {
            xPath = documentXPaths[1];
        } else if (instruction.equals(documentPropertyNames[2])) {
            xPath = documentXPaths[2];
        } else if (instruction.equals(documentPropertyNames[3])) {
            xPath = documentXPaths[3];
        } else if (instruction.startsWith(documentPropertyNames[4])) {
            xPath = documentXPaths[4];
        } else if (instruction.equals(documentPropertyNames[5])) {
            xPath = documentXPaths[5];
        } else if (instruction.equals(documentPropertyNames[6])) {
            xPath = documentXPaths[6];
        } else if (instruction.equals(documentPropertyNames[7])) {
            xPath = documentXPaths[7];
        } else if (instruction.equals(documentPropertyNames[8])) {
            xPath = documentXPaths[8];
        } else if (instruction.startsWith(documentPropertyNames[9])) {
            xPath = documentXPaths[9];
        } else if (instruction.startsWith(documentPropertyNames[10])) {
            // The substring(7) offset is fixed regardless of which prefix matched, so the text
            // after the seventh character is appended to the mapped path; changing the prefix in
            // documentPropertyNames at this index without adjusting 7 shifts the appended part.
            xPath = documentXPaths[10] + instruction.substring(7);
        } else if (instruction.equals(documentPropertyNames[11])) {
            xPath = documentXPaths[11];
        } else if (instruction.startsWith(documentPropertyNames[12])) {
            xPath = documentXPaths[12];
        } else if (instruction.startsWith(documentPropertyNames[13])) {
            xPath = documentXPaths[13];
        } else if (instruction.startsWith(documentPropertyNames[14])) {
            xPath = documentXPaths[14];
        } else if (instruction.startsWith(documentPropertyNames[15])) {
            xPath = documentXPaths[15];
        } else if (instruction.startsWith(documentPropertyNames[16])) {
            xPath = documentXPaths[16];
        } else if (instruction.startsWith(documentPropertyNames[17])) {
            xPath = documentXPaths[17];
        } else if (instruction.startsWith(documentPropertyNames[18])) {
            xPath = documentXPaths[18];
        } else if (instruction.startsWith(documentPropertyNames[19])) {
            xPath = documentXPaths[19];
        } else if (instruction.startsWith(documentPropertyNames[20])) {
            xPath = documentXPaths[20];
        } else if (instruction.startsWith(documentPropertyNames[21])) {
            xPath = documentXPaths[21];
        } else if (instruction.startsWith(documentPropertyNames[22])) {
            xPath = documentXPaths[22];
        } else if (instruction.startsWith(documentPropertyNames[23])) {
            xPath = documentXPaths[23];
        } else if (instruction.startsWith(documentPropertyNames[24])) {
            xPath = documentXPaths[24];
        } else if (instruction.startsWith(documentPropertyNames[25])) {
            xPath = documentXPaths[25];
        } else if (instruction.startsWith(documentPropertyNames[26])) {
            xPath = documentXPaths[26];
        } else if (instruction.startsWith(documentPropertyNames[27])) {
            xPath = documentXPaths[27];
        } else if (instruction.equals(documentPropertyNames[28])) {
            xPath = documentXPaths[28];
        } else if (instruction.equals(documentPropertyNames[29])) {
            xPath = documentXPaths[29];
        } else if (instruction.equals(documentPropertyNames[30])) {
            xPath = documentXPaths[30];
        } else if (instruction.startsWith(documentPropertyNames[31])) {
            // Same fixed offset of 7 as the earlier appending branches; the characters after
            // position 7 of the instruction become the tail of the path.
            xPath = documentXPaths[31] + instruction.substring(7);
        } else if (instruction.startsWith(documentPropertyNames[32])) {
            xPath = documentXPaths[32];
        } else if (instruction.startsWith(documentPropertyNames[33])) {
            xPath = documentXPaths[33];
        } else if (instruction.startsWith(documentPropertyNames[34])) {
            xPath = documentXPaths[34];
        } else if (instruction.startsWith(documentPropertyNames[35])) {
            xPath = documentXPaths[35];
        } else if (instruction.startsWith(documentPropertyNames[36])) {
            xPath = documentXPaths[36];
        } else if (instruction.equals(documentPropertyNames[37])) {
            xPath = documentXPaths[37];
        } else if (instruction.startsWith(documentPropertyNames[38])) {
            // Last appending branch; an instruction shorter than 7 characters that still matches
            // the prefix would throw here, so the prefix must be at least 7 characters long.
            xPath = documentXPaths[38] + instruction.substring(7);
        }

        return xPath;
    }

    // Writes text, splitting it at the positions of field marks
    // (19 opens a field, 20 separates its result, 21 closes it).
    private Element emitText(Element element, Paragraph paragraph, long offset,
            String value) {
        // All field marks already consumed: the rest of the text has no marks, so it is written as
        // one run and the dirty flag is cleared.
        if (fieldIndex >= fieldPositions.size()) {
            isDirty = false;
            writeRun(element, paragraph, offset, value);
            return element;
        }

        long fieldPos = fieldPositions.elementAt(fieldIndex).longValue();

        if (offset == fieldPos) {
            // The mark character sits exactly at this offset; it is consumed below as a single
            // character of value.
            writeAt(element, offset);
            int ordinal = fieldTypes.get(fieldIndex);
            int marker = fieldArgs.get(fieldIndex);
            boolean nested = fieldFlags.elementAt(fieldIndex).booleanValue();

            // Opening mark: push a new entry so that separator and closing marks can find it
            // through columnCount, which tracks stack depth.
            if (ordinal == 19) {
                columnCount++;
                currentEntry = new NodeInfo();
                currentEntry.ordinal = marker;
                currentEntry.type = 19;
                currentEntry.startPos = offset;
                fieldStack.addElement(currentEntry);

                if (CellUtil.isHandledField(currentEntry.ordinal)
                        || currentEntry.ordinal == 87
                        || currentEntry.ordinal == 124) {
                    currentEntry.element = element;

                    // While inside an ordinal 86 field, a nested ordinal 66 field opens no section
                    // of its own; its text is collected and closed as a range at the closing mark
                    // instead.
                    if (!isInline || currentEntry.ordinal != 66) {
                        if (currentEntry.ordinal == 86) {
                            isInline = true;
                        }

                        writeSectionStart(element,
                                ColorUtil.getFieldName(currentEntry.ordinal).toLowerCase(), nested);
                        // Later code text of this field is written into the new code paragraph;
                        // the original element is kept on the entry so the result part can go back
                        // to it.
                        element = addFieldCodeParagraph(element);
                    }
                }
            } else if (ordinal == 20) {
                writeStackedEntry(element, paragraph, offset);

                // A separator with no open field (depth 0) is written but changes no state.
                if (columnCount > 0) {
                    currentEntry = fieldStack.elementAt(columnCount - 1);
                    currentEntry.type = 20;

                    if ((currentEntry.element != null)
                            && (CellUtil.isHandledField(currentEntry.ordinal)
                                    || currentEntry.ordinal == 87
                                    || currentEntry.ordinal == 124)) {
                        // The field result is written back into the element that was current when
                        // the field opened, not inside the code paragraph.
                        element = currentEntry.element;
                    }
                }
            } else if (ordinal == 21) {
                // An unmatched closing mark with an empty stack is ignored, so stray marks cannot
                // underflow the stack.
                if (columnCount > 0) {
                    currentEntry = fieldStack.elementAt(columnCount - 1);

                    if (isInline && currentEntry.ordinal == 66) {
                        Element rangeEnd = XmlElementUtil.addChildElementWithAttr(wrapSentence(element),
                                "区域结束", "t0122", "标识符引用");
                        XmlElementUtil.addAttribute(rangeEnd, "t0122", "标识符引用",
                                currentAuthor);
                    } else {
                        if (CellUtil.isHandledField(currentEntry.ordinal)
                                || currentEntry.ordinal == 87
                                || currentEntry.ordinal == 124) {
                            if (currentEntry.ordinal == 86) {
                                isInline = false;
                            }

                            if ((currentEntry.element != null)
                                    && CellUtil.restoresElement(currentEntry.ordinal)) {
                                element = currentEntry.element;
                            }

                            endDomain(element);
                        }
                    }

                    currentEntry = null;
                    // Pops the innermost entry; columnCount is decremented first so it indexes the
                    // top element, e.g. depth 2 removes index 1 and leaves depth 1.
                    fieldStack.removeElementAt(--columnCount);
                }
            }

            fieldIndex++;
            offset++;
            // Drops the one mark character consumed at this offset.
            value = value.substring(1);

            if (fieldIndex == fieldPositions.size()) {
                isDirty = false;
            }
        } else if (offset < fieldPos) {
            // Text ends at or before the next mark, e.g. offset 10, length 5, mark at 15: all five
            // characters fit and are written in one call.
            if (value.length() + offset <= fieldPos) {
                appendText(element, paragraph, offset, value);
                return element;
            }

            // Splits at the mark: offset 10, mark at 13 writes 3 characters and resumes at 13 with
            // the rest.
            int chunkSize = (int) (fieldPos - offset);
            appendText(element, paragraph, offset, value.substring(0, chunkSize));
            value = value.substring(chunkSize);
            offset += chunkSize;
        } else if (offset > fieldPos) {
            // The recorded mark lies behind the text, so it is skipped; the whole value is written
            // as plain text without being split at later marks.
            boolean lastField = fieldIndex >= fieldPositions.size() - 1;
            writeRun(element, paragraph, offset, value);

            if (lastField) {
                isDirty = false;
                return element;
            }

            fieldIndex++;
            return element;
        }

        return (value.length() > 0) ? emitText(element, paragraph, offset, value) : element;
    }

    private void writeSpaceCount(Element element, int count) {
        Element spaceNode = XmlElementUtil.addChildElementWithAttr(element, "空格符",
                "t0126", "个数");
        XmlElementUtil.addAttribute(spaceNode, "t0126", "个数", String.valueOf(count));
    }

    /**
     * Splits the page's bookmarks into two lists: type 8 ones get generated "df_" ids and are
     * written at once, the others get "bk_" ids from their names. Type 7 and null entries are
     * skipped. Any failure is logged and the remaining bookmarks are dropped.
     */
    private void collectBookmarks(int pageIndex) {
        try {
            if (document2 == null) {
                return;
            }

            int count = document2.getBookmarkCount(pageIndex);

            if (count < 1) {
                return;
            }

            Object[] bookmarks = document2.getBookmarks(pageIndex);

            for (int i = 0; i < count; i++) {
                Bookmark bookmark = (Bookmark) bookmarks[i];

                if (bookmark == null) {
                    continue;
                }

                int type = bookmark.getType();
                if (type == 7) {
                    continue;
                }

                long start = context.getPosition(bookmark.getStart());
                long end = context.getPosition(bookmark.getEnd());
                String name = bookmark.getName();

                if (type == 8) {
                    // Type 8 names carry one leading character that is removed before writing; an
                    // empty name would throw and end the loop through the catch.
                    String prefixed = name.substring(1);
                    // Pre-incremented, so the first generated id is df_1.
                    String id = "df_" + (++dynamicCounter);
                    fieldsEnabled = true;
                    bookmarkStarts.addElement(start);
                    bookmarkEnds.addElement(end);
                    bookmarkStartNames.addElement(id);
                    bookmarkEndNames2.addElement(id);
                    writeBookmark(bookmark, prefixed, id);
                } else {
                    bookmarkStarts2.addElement(start);
                    bookmarkEnds2.addElement(end);
                    bookmarkNames.addElement(name);
                    String id = "bk_" + name;
                    bookmarkNames2.addElement(id);
                    bookmarkRefList.addElement(id);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void writeBookmarkStart(Element element, int index) {
        Element node = XmlElementUtil.addChildElementWithAttr(element, "修订结束",
                "t0207", "开始标识引用");
        XmlElementUtil.addAttribute(node, "t0207", "开始标识引用",
                "xd" + Integer.toString(index));
    }

    /**
     * Decides which text inside a field reaches the output: code text of collecting fields is
     * stored on the entry, result text (type 20) is written, and code text of other fields is
     * dropped. Outside any field, text whose attributes mark it as hidden is skipped.
     */
    private void appendText(Element element, Paragraph paragraph, long offset,
            String value) {
        String text = value;
        AttributeSet2 attrs = paragraph.getAttributes();

        if (columnCount > 0) {
            currentEntry = fieldStack.elementAt(columnCount - 1);
            long startPos = currentEntry.startPos;

            if (CellUtil.isHandledField(currentEntry.ordinal)
                    || currentEntry.ordinal == 87
                    || currentEntry.ordinal == 124) {
                if (currentEntry.type == 19) {
                    if (CellUtil.collectsCode(currentEntry.ordinal)) {
                        // On the first code character after the opening mark, the field keyword is
                        // written as its own run: up to the first space, or a single character
                        // when there is no space.
                        if (offset == (startPos + 1) && text.length() > 0) {
                            text = FileUtil2.trimLeadingSpaces(text);

                            if (text.length() <= 0) {
                                return;
                            }

                            int spaceIndex = text.indexOf(" ");

                            if (spaceIndex > 0) {
                                writeRun(element, paragraph, offset,
                                        text.substring(0, spaceIndex));
                                text = text.substring(spaceIndex);
                            } else {
                                writeRun(element, paragraph, offset, text.substring(0, 1));
                                text = text.substring(1);
                            }
                        }

                        // The rest of the code is accumulated on the entry; only the last seen
                        // attributes are kept.
                        currentEntry.text = currentEntry.text.concat(text);
                        currentEntry.content = attrs;
                        return;
                    }

                    if (currentEntry.ordinal == 92) {
                        int match = text.toUpperCase().indexOf("FILENAMEPATH");

                        if (match >= 0) {
                            // 12 is the length of "FILENAMEPATH"; the tail after it is kept, e.g.
                            // "FILENAMEPATH x" becomes "FileName \p x".
                            text = "FileName \\p" + text.substring(match + 12);
                        }

                        writeRun(element, paragraph, offset, text);
                        return;
                    }

                    if (currentEntry.ordinal == 86) {
                        int match = text.toLowerCase().indexOf("\\l");

                        if (match >= 0) {
                            // The \l switch and its argument are cut off; when the argument is
                            // quoted, its first three characters are dropped and the rest is
                            // appended back to the code.
                            String suffix = text.substring(match + 2).trim();
                            text = text.substring(0, match);

                            if (suffix.startsWith("\"")) {
                                text = text.concat(suffix.substring(3).trim());
                            }
                        }

                        if (text.length() <= 0) {
                            return;
                        }

                        writeRun(element, paragraph, offset, text);
                        return;
                    }

                    if (isInline && currentEntry.ordinal == 66) {
                        currentEntry.text = currentEntry.text.concat(text);
                        currentEntry.content = attrs;
                        return;
                    }
                } else if (currentEntry.type != 20) {
                    return;
                }
            } else if (currentEntry.type != 20) {
                return;
            }
        } else {
            if (styleManager.isFieldHidden(attrs)) {
                return;
            }
        }

        writeRun(element, paragraph, offset, text);
    }

    private String numberFormatName(int code) {
        switch (code) {
            case 1:
                return "roman";
            case 2:
                return "swiss";
            case 3:
                return "modern";
            case 4:
                return "script";
            case 5:
                return "decorative";
            default:
                return "auto";
        }
    }

    /**
     * Always adds a cell with properties; a span of 1 or less writes no column-span element.
     */
    private void writeColSpan(Element element, int span) {
        Element cellNode = XmlElementUtil.addChildElement(element, "单元格", "t0148");
        Element cellProps = XmlElementUtil.addChildElement(cellNode, "单元格属性",
                "t0149");

        if (span > 1) {
            try {
                Element colSpanElement = XmlElementUtil.addChildElementWithAttr(cellProps,
                        "跨列", "t0156", "值");
                XmlElementUtil.addAttribute(colSpanElement, "t0156", "值",
                        Integer.toString(span));
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
            }
        }
    }

    /**
     * Turns a collected \l target into a hyperlink plus a range start. A switch at position 0 or
     * missing means no target, since offset must be above 0. Surrounding quotes are removed one at
     * a time, so an unbalanced quote is handled too.
     */
    private void convertHyperlink() {
        try {
            String info = currentEntry.text.trim();

            if (info.length() < 1) {
                return;
            }

            int offset = info.indexOf("\\l");

            if (offset <= 0) {
                return;
            }

            String target = info.substring(offset + 2).trim();

            if (target.startsWith("\"")) {
                target = target.substring(1);
            }

            if (target.endsWith("\"")) {
                target = target.substring(0, target.length() - 1);
            }

            // Stores the generated name so the matching range end written at the closing mark
            // refers to the same identifier.
            currentAuthor = nextHyperlinkName();
            String linkId = ColorUtil.formatLinkId(defaultStyleId++);

            writeHyperlink(hyperlinkRoot, linkId, null, target, null, null, null,
                    currentAuthor);
            writeRangeStart(currentEntry.element, 2, getRangeTypeName(2),
                    currentAuthor);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private String nextHyperlinkName() {
        return "hlk" + "_" + (authorId++);
    }

    /**
     * Returns 0 for empty input, 1 when text was written, 2 for a lone line break that was not
     * written because shapes are present, and 3 for a lone form feed.
     */
    protected int writeText(Element element, String text) {
        if ((text == null) || (text.length() < 1)) {
            return 0;
        }

        int length = text.length();

        if (length == 1) {
            char ch = text.charAt(0);

            if ((ch == '\n') || (ch == '\r')) {
                int result;

                if (!hasShapes) {
                    writeTextString(element, String.valueOf(ch));
                    result = 1;
                } else {
                    result = 2;
                }

                return result;
            }

            if (ch == '\f') {
                return 3;
            }
        }

        // The buffer is reused across calls and only grows, so it may be longer than length; only
        // the first length characters are valid.
        if ((charBuffer == null) || (charBuffer.length < length)) {
            charBuffer = new char[length];
        }

        char trailing = text.charAt(length - 1);

        // With shapes present, one trailing break or form feed is left out of the output.
        if (hasShapes && ((trailing == '\n') || (trailing == '\r')
                || (trailing == '\f'))) {
            length--;
        }

        text.getChars(0, length, charBuffer, 0);
        writeTextRuns(element, charBuffer, 0, length);
        return 1;
    }

    /**
     * Picks a font color, or an underline color when useUnderlineColor is set. Order: the run's
     * own attributes, then the fallback set, then the fallback's based style. A scheme index of 0
     * to 7 uses the color scheme; other indices use the stored color only in the first case. An
     * explicit attribute on the fallback stops the search and returns null.
     */
    protected com.android.a.a.g resolveColor(AttributeSet2 attrs, AttributeSet2 fallback,
            boolean useUnderlineColor) {
        if (attrs == null) {
            return null;
        }

        com.android.a.a.g result = null;
        boolean matchesCurrent = useUnderlineColor ? (AttributeTextBuilder.hasAttribute(attrs,
                -299, context) || AttributeTextBuilder.hasAttribute(attrs, -266, context))
                : (AttributeTextBuilder.hasAttribute(attrs, -303, context) || AttributeTextBuilder.hasAttribute(attrs,
                        -7, context));

        if (matchesCurrent) {
            int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(attrs)
                    : styleManager.getFontColorScheme(attrs);

            ColorScheme colorScheme = createContext();

            if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                result = colorScheme.getColor(scheme);
            } else {
                result = useUnderlineColor ? styleManager.getUnderlineColor(attrs)
                        : styleManager.getFontColor(attrs);
            }

            return result;
        }

        boolean matchesFallback = useUnderlineColor ? AttributeTextBuilder.hasAttribute(fallback,
                -266, context) : AttributeTextBuilder.hasAttribute(fallback, -7, context);

        if (matchesFallback) {
            int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(fallback)
                    : styleManager.getFontColorScheme(fallback);

            ColorScheme colorScheme = createContext();

            if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                result = colorScheme.getColor(scheme);
            }

            return result;
        }

        boolean fallbackExplicit = useUnderlineColor ? AttributeTextBuilder.hasAttribute(fallback,
                -299, context) : AttributeTextBuilder.hasAttribute(fallback, -303, context);

        if (fallbackExplicit) {
            return result;
        }

        // Only a based style id above 0 is looked up; its shared attributes are read from table
        // 50.
        int basedStyle = styleManager.getBasedStyle(fallback);

        if (basedStyle > 0) {
            short[] styleAttrs = (short[]) document2.getSharedObject(50, basedStyle);

            if (styleAttrs != null) {
                SimpleAttributeSet styleAttrSet = new SimpleAttributeSet(styleAttrs);
                boolean styleMatches = useUnderlineColor ? AttributeTextBuilder.hasAttribute(styleAttrSet,
                        -266, context) : AttributeTextBuilder.hasAttribute(styleAttrSet, -7, context);

                if (styleMatches) {
                    int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(
                            styleAttrSet) : styleManager.getFontColorScheme(styleAttrSet);

                    ColorScheme colorScheme = createContext();

                    if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                        result = colorScheme.getColor(scheme);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a hyperlink for a field and returns its id only in mode 0; other modes always return
     * null. Index values below 0 or equal to Integer.MAX_VALUE in fieldData mean absent. In mode
     * 2, fieldData[0] and fieldData[1] name shared styles in table 29 and fieldData[2] a link in
     * table 30; other modes use only fieldData[2].
     */
    protected String resolveFieldResult(int[] fieldData, String tooltip) {
        String href = " ";

        if (mode == 2) {
            ShapeStyle shapeStyle;
            FileLink hyperlink;
            String displayText;

            if ((fieldData[0] >= 0) && (fieldData[0] != Integer.MAX_VALUE)) {
                shapeStyle = (ShapeStyle) document2.getSharedObject(29, fieldData[0]);

                if (shapeStyle == null) {
                    return null;
                }

                hyperlink = null;
                displayText = null;
            } else {
                if ((fieldData[2] < 0) || (fieldData[2] == Integer.MAX_VALUE)) {
                    return null;
                }

                hyperlink = (FileLink) document2.getSharedObject(30, fieldData[2]);

                if (hyperlink == null) {
                    return null;
                }

                shapeStyle = ColorHelper.resolveStyle(document2, hyperlink);
                displayText = hyperlink.getDisplayName();
            }

            int linkType = shapeStyle.getState();
            int type = shapeStyle.getMode();

            if (hyperlink == null) {
                hyperlink = shapeStyle.getPaint();
            }

            String name = shapeStyle.getName();
            int fieldKind = (hyperlink != null) ? hyperlink.getLinkType() : -1;

            // Falls back to the style in fieldData[1] only when the first style has no link and
            // state 0.
            if ((hyperlink == null) && (linkType == 0) && (fieldData[1] >= 0)
                    && (fieldData[1] != Integer.MAX_VALUE)) {
                shapeStyle = (ShapeStyle) document2.getSharedObject(29, fieldData[1]);

                if (shapeStyle != null) {
                    linkType = shapeStyle.getState();
                    type = shapeStyle.getMode();
                    hyperlink = shapeStyle.getPaint();

                    if (hyperlink != null) {
                        fieldKind = hyperlink.getLinkType();
                    }

                    name = shapeStyle.getName();
                }
            }

            if ((linkType == 1) && (type == 11) && (hyperlink != null)) {
                int lineStyle = hyperlink.getMode();

                // A type 11 action whose link has kind 1 and mode 2 takes its type from the link's
                // sub-type: 2 reads the border style, 0 maps to 7 and 1 to 6.
                if ((fieldKind == 1) && (lineStyle == 2)) {
                    int shadow = hyperlink.getSubType();

                    if (shadow == 2) {
                        type = hyperlink.getBorderStyle();
                    } else if (shadow == 0) {
                        type = 7;
                    } else if (shadow == 1) {
                        type = 6;
                    }
                }
            }

            if (linkType == 1) {
                switch (type) {
                    case 0:
                        href = documentActionPrefixes[0];
                        break;
                    case 1:
                        href = documentActionPrefixes[1];
                        break;
                    case 2:
                        href = documentActionPrefixes[2];
                        break;
                    case 3:
                        href = documentActionPrefixes[3];
                        break;
                    case 5:
                        href = documentActionPrefixes[4];
                        break;
                    case 6:
                        href = documentActionPrefixes[6] + name;
                        break;
                    case 7: {
                        int arrowIndex = shapeStyle.getLayer();

                        if ((arrowIndex == -1) && (hyperlink != null)) {
                            arrowIndex = hyperlink.getCount();
                        }

                        // An index of -1 from both style and link falls back to 0.
                        if (arrowIndex == -1) {
                            arrowIndex = 0;
                        }

                        href = documentActionPrefixes[7] + ColorUtil.formatWithIndex(
                                idAttributeNames[0], arrowIndex);
                        break;
                    }
                    case 8:
                        if ((hyperlink != null) && (fieldKind == 3)) {
                            href = documentActionPrefixes[8] + name;
                            break;
                        }

                        href = name;
                        break;
                    case 9:
                    case 10:
                    case 11: {
                        if ((hyperlink != null) && (fieldKind == 3)) {
                            href = documentActionPrefixes[8] + name;
                            break;
                        }

                        int suffixIndex;

                        // For type 10 everything after the last ".eio" is cut; the 4 keeps the
                        // suffix itself.
                        if ((type == 10) && ((suffixIndex = name.lastIndexOf(".eio")) != -1)) {
                            href = name.substring(0, suffixIndex + 4);
                        } else {
                            href = name;
                        }

                        name = href;
                        break;
                    }
                    default:
                        href = null;
                        break;
                }
            } else if (linkType != 2) {
                if (linkType != 4) {
                    href = null;
                }
            } else {
                href = name;
            }

            // A kind 3 link always overrides the result computed above with the prefixed name.
            if ((hyperlink != null) && (fieldKind == 3)) {
                href = documentActionPrefixes[8] + name;
            }

            if (href != null) {
                String linkId = ColorUtil.formatLinkId(
                        defaultStyleId++);
                writeHyperlink(hyperlinkRoot, linkId, href, null, null, null, displayText,
                        tooltip);
            }
        } else if ((fieldData[2] >= 0) && (fieldData[2] != Integer.MAX_VALUE)) {
            FileLink hyperlink = (FileLink) document2.getSharedObject(30, fieldData[2]);

            if (hyperlink == null) {
                return null;
            }

            String resolved = hyperlink.resolveAgainst(currentText);

            if (resolved == null) {
                resolved = " ";
            }

            int fieldKind = hyperlink.getLinkType();
            if (mode == 1 && ((fieldKind == 0) || (fieldKind == 2))) {
                String path = hyperlink.getPath();

                // In mode 1, a "#" path without a dot is treated as kind 1.
                if (path.startsWith("#") && (path.indexOf(".") < 0)) {
                    fieldKind = 1;
                }
            }

            String target;

            if ((fieldKind == 1) && (mode == 1)) {
                int linkStyle = hyperlink.getMode();

                if (linkStyle == 1) {
                    resolved = hyperlink.getTooltip();

                    // With link mode 1, no tooltip and width 0, the target becomes "_Top".
                    if ((resolved == null) && (hyperlink.getWidth() == 0)) {
                        resolved = "_Top";
                    }
                } else if ((linkStyle != 0) && (linkStyle != 2)) {
                    resolved = " ";
                }

                // In this branch resolved is moved into target and then cleared, so only target is
                // written.
                target = ((resolved != null) && (resolved.length() != 0)) ? resolved : href;
                resolved = null;
            } else if (fieldKind == 3) {
                resolved = documentActionPrefixes[8] + resolved;
                target = null;
            } else if ((mode == 0) && (fieldKind == 1) && (resolved.indexOf('!') < 0)) {
                target = resolved;
            } else {
                target = null;
            }

            String name = hyperlink.getDisplayName();

            if (((resolved != null) && (resolved.length() > 0)) || (target != null)) {
                String linkId = ColorUtil.formatLinkId(defaultStyleId++);
                writeHyperlink(hyperlinkRoot, linkId, resolved, target, null, null, name, tooltip);

                if (mode == 0) {
                    return linkId;
                }
            }
        }

        return null;
    }

}
