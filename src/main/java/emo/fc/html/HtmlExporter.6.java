package emo.fc.html;
import com.android.a.a.g;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.editor.sheet.Workbook;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableColors;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.format.number.NumberFormatter;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    private boolean inField;
    private int fieldDepth;
    private Vector<Long> beginPositions;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds2;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds3;
    private Vector<String> bookmarkNames2;
    private boolean inFieldCode;
    private boolean skipNext;
    private boolean fieldsEnabled;
    private int fieldDepth2;
    private Vector<Long> commentRefStarts;
    private Vector<Long> commentEnds;
    private Vector<Long> annotationStarts;
    private Vector<Long> annotationEnds;
    private IntArrayList annotationIds;
    private IntArrayList bookmarkIndex;
    private IntArrayList commentBorderBottom;
    private Vector<emo.editor.control.EditableObject> commentElements;
    private TreeSet<Long> bookmarkSet;
    private ArrayList<Long> commentAnchors;
    private HashMap<Integer, String> commentLabels;
    private int footnoteIndex;
    private int endnoteIndex;
    private ParaState currentField;
    private Vector<ParaState> fieldStack;
    private boolean commentsActive;
    private int borderWidth;
    private int borderSpacing;
    private WPDocument document;
    private DoorsRecord bodyDoor;
    private DoorsRecord attributeModel;
    private Workbook book;
    private AttributeStyleManager attrHelper;
    private long rangeStart;
    private long rangeEnd;
    private int exportMode;
    private AttrUtil attrUtil;
    private boolean aborted;
    private Element currentElement;
    private int lastFieldIndex = -1;
    private int endRowIndex = -1;

    private void writeCellBorders(DefaultIValue style, TextStyle runStyle, TextStyle defaultStyle,
            int startCol, int startRow, int lastCol, int lastRow, DoorsRecord cellRecord,
            boolean isMerged, int endCol, int endRow)
    {
        Integer tlTBR;
        TextStyle currentStyle;
        if (defaultStyle == null) {
            currentStyle = CellUtil.getCellStyle(cellRecord);
        } else {
            currentStyle = defaultStyle;
        }
        g topColor = null;
        g tlColor = null;
        int topStyle = -2;
        float topWidth = 0.0F;
        int tlStyle = -2;
        float tlWidth = 0.0F;

        tlTBR = (Integer) cellRecord.getObject(203, 18);
        if (tlTBR != null && tlTBR != -2) {
            tlStyle = tlTBR.intValue();
            Integer tlClr = (Integer) cellRecord.getObject(203, 19);
            if (tlClr != null) {
                tlColor = TableColors.toColor(tlClr.intValue());
            }
            Float tlW = (Float) cellRecord.getObject(203, 20);
            if (tlW != null) {
                tlWidth = tlW.floatValue();
            }
        }

        Integer brTBL = (Integer) cellRecord.getObject(203, 21);
        if (brTBL != null && brTBL != -2) {
            topStyle = brTBL.intValue();
            Integer brClr = (Integer) cellRecord.getObject(203, 22);
            if (brClr != null) {
                topColor = TableColors.toColor(brClr.intValue());
            }
            Float brW = (Float) cellRecord.getObject(203, 23);
            if (brW != null) {
                topWidth = brW.floatValue();
            }
        }

        if (!runStyle.hasTopBorder || runStyle.topBorderStyle == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-top", "none");
            } else if (startRow != 0 || isMerged) {
                attrUtil.addBorderLineWithCss(tlColor, tlStyle, tlWidth,
                        style, "border-top", "mso-border-top-alt");
            } else {
                if (currentStyle.hasTopBorder) {
                    attrUtil.addBorderLineWithCss(currentStyle.topBorderColor, currentStyle.topBorderStyle, currentStyle.topBorderWidth,
                            style, "border-top", "mso-border-top-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.topBorderColor, runStyle.topBorderStyle, runStyle.topBorderWidth,
                    style, "border-top", "mso-border-top-alt");
        }

        if (!runStyle.hasLeftBorder || runStyle.leftBorderStyle == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-left", "none");
            } else if (startCol != 0 || isMerged) {
                attrUtil.addBorderLineWithCss(topColor, topStyle, topWidth,
                        style, "border-left", "mso-border-left-alt");
            } else {
                if (currentStyle.hasLeftBorder) {
                    attrUtil.addBorderLineWithCss(currentStyle.leftBorderColor, currentStyle.leftBorderStyle, currentStyle.leftBorderWidth,
                            style, "border-left", "mso-border-left-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.leftBorderColor, runStyle.leftBorderStyle, runStyle.leftBorderWidth,
                    style, "border-left", "mso-border-left-alt");
        }

        if (!runStyle.hasBottomBorder || runStyle.bottomBorderStyle == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-bottom", "none");
            } else if (endRow != lastRow || isMerged) {
                attrUtil.addBorderLineWithCss(tlColor, tlStyle, tlWidth,
                        style, "border-bottom", "mso-border-bottom-alt");
            } else {
                if (currentStyle.hasBottomBorder) {
                    attrUtil.addBorderLineWithCss(currentStyle.bottomBorderColor, currentStyle.bottomBorderStyle, currentStyle.bottomBorderWidth,
                            style, "border-bottom", "mso-border-bottom-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.bottomBorderColor, runStyle.bottomBorderStyle, runStyle.bottomBorderWidth,
                    style, "border-bottom", "mso-border-bottom-alt");
        }

        if (!runStyle.hasRightBorder || runStyle.rightBorderStyle == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-right", "none");
            } else if (endCol != lastCol || isMerged) {
                attrUtil.addBorderLineWithCss(topColor, topStyle, topWidth,
                        style, "border-right", "mso-border-right-alt");
            } else {
                if (currentStyle.hasRightBorder) {
                    attrUtil.addBorderLineWithCss(currentStyle.rightBorderColor, currentStyle.rightBorderStyle, currentStyle.rightBorderWidth,
                            style, "border-right", "mso-border-right-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.rightBorderColor, runStyle.rightBorderStyle, runStyle.rightBorderWidth,
                    style, "border-right", "mso-border-right-alt");
        }

        if (runStyle.hasDiagonalDown && runStyle.diagonalDownStyle > -1) {
            attrUtil.addBorderLineWithCss(runStyle.diagonalDownColor, runStyle.diagonalDownStyle, runStyle.diagonalDownWidth,
                    style, "mso-diagonal-down", "mso-diagonal-down");
        } else if (currentStyle != null && currentStyle.hasDiagonalDown && currentStyle.diagonalDownStyle > -1) {
            attrUtil.addBorderLineWithCss(currentStyle.diagonalDownColor, currentStyle.diagonalDownStyle, currentStyle.diagonalDownWidth,
                    style, "mso-diagonal-down", "mso-diagonal-down");
        }

        if (runStyle.hasDiagonalUp && runStyle.diagonalUpStyle > -1) {
            attrUtil.addBorderLineWithCss(runStyle.diagonalUpColor, runStyle.diagonalUpStyle, runStyle.diagonalUpWidth,
                    style, "mso-diagonal-up", "mso-diagonal-up");
        } else if (currentStyle != null && currentStyle.hasDiagonalUp && currentStyle.diagonalUpStyle > -1) {
            attrUtil.addBorderLineWithCss(currentStyle.diagonalUpColor, currentStyle.diagonalUpStyle, currentStyle.diagonalUpWidth,
                    style, "mso-diagonal-up", "mso-diagonal-up");
        }
    }

    private void collectComments(boolean collect, boolean finalPass) {
        if (exportMode != 0) {
            return;
        }

        if (collect) {
            Object[] comments = attributeModel.getObjects(65);
            if (comments != null) {
                commentRefStarts = new Vector<Long>();
                commentEnds = new Vector<Long>();
                commentElements = new Vector<emo.editor.control.EditableObject>();
                bookmarkSet = new TreeSet<Long>();
                bookmarkIndex = new IntArrayList();

                int count = comments.length;
                for (int i = 0; i < count; i++) {
                    if (comments[i] == null) continue;
                    emo.editor.control.EditableObject comment = (emo.editor.control.EditableObject) comments[i];
                    int anchor = comment.getEndAnchor();
                    long endPos = document.getPosition(anchor);
                    if (endPos >= rangeStart) {
                        boolean isNested;
                        if (commentEnds.size() > 0) {
                            isNested = endPos <= commentEnds.get(commentEnds.size() - 1).longValue();
                        } else {
                            isNested = false;
                        }
                        if (!isNested) {
                            commentEnds.add(endPos);
                            long startPos = document.getPosition(comment.getStartAnchor());
                            if (startPos >= endPos) {
                                startPos = endPos - 1;
                            }
                            commentRefStarts.add(startPos);
                            commentElements.add(comment);
                            bookmarkIndex.add(i);
                        }
                    }
                }
            }
        }

        if (commentElements != null && commentElements.size() > 0) {
            int count = commentElements.size();
            for (int i = 0; i < count; i++) {
                long end = commentEnds.get(i).longValue();
                long start = commentRefStarts.get(i).longValue();
                if (end >= rangeStart && end <= rangeEnd) {
                    if (start < rangeStart) {
                        commentRefStarts.remove(i);
                        commentRefStarts.insertElementAt(Long.valueOf(rangeStart), i);
                        start = rangeStart;
                    }
                    bookmarkSet.add(start);
                    bookmarkSet.add(end);
                } else if (end > rangeEnd) {
                    if (finalPass) {
                        commentElements.setSize(i);
                        commentRefStarts.setSize(i);
                        commentEnds.setSize(i);
                    }
                    break;
                } else {
                    bookmarkIndex.take(i);
                    commentElements.remove(i);
                    commentEnds.remove(i);
                    commentRefStarts.remove(i);
                    i--;
                    count--;
                }
            }
        }

        if (finalPass && bookmarkSet != null && bookmarkSet.size() > 0) {
            commentsActive = true;
            commentLabels = new HashMap<Integer, String>();
            commentAnchors = new ArrayList<Long>();
            commentBorderBottom = new IntArrayList();

            int count = commentElements.size();
            for (int i = 0; i < count; i++) {
                emo.editor.control.SolidObjectEditor solidObj = commentElements.get(i).getEditor();
                if (!(solidObj instanceof TextObject)) continue;
                ComposeElement docRange = ((TextObject) solidObj).getRange();
                if (docRange == null) continue;

                int bookmarkIdx = docRange.getStartParaRow(document);
                Object[] paragraphs = attributeModel.getObjects(bookmarkIdx);
                if (paragraphs == null || paragraphs.length <= 1) continue;

                String bookmarkText = null;
                int paraCount = paragraphs.length;
                for (int j = 1; j < paraCount; j++) {
                    String text = ((emo.editor.text.model.Paragraph) paragraphs[j]).getText();
                    if (text.length() == 1 && text.charAt(0) == '\u0007' && bookmarkText != null) {
                        // keep the part between "[" and the trailing comment number
                        int start = bookmarkText.indexOf("[") + 1;
                        int idx = Integer.toString(bookmarkIndex.at(i) + 1).length();
                        int end = bookmarkText.length() - 2 - idx;
                        if (start > 0 && start < end && end <= bookmarkText.length()) {
                            bookmarkText = bookmarkText.substring(start, end);
                        }
                        break;
                    }
                    bookmarkText = (bookmarkText == null) ? text : bookmarkText + text;
                }

                commentAnchors.add(Long.valueOf(commentElements.get(i).getObjectId()));
                commentBorderBottom.add(i);
                commentLabels.put(Integer.valueOf(i), bookmarkText);
            }

            if (count == commentLabels.size()) {
                bookmarkIndex.clear();
                annotationStarts = new Vector<Long>();
                annotationEnds = new Vector<Long>();
                annotationIds = new IntArrayList();
            } else {
                commentsActive = false;
                commentLabels.clear();
                commentLabels = null;
                commentBorderBottom.clear();
                commentBorderBottom = null;
                commentRefStarts.clear();
                commentRefStarts = null;
                commentEnds.clear();
                commentEnds = null;
                bookmarkSet.clear();
                bookmarkSet = null;
                commentElements.clear();
                commentElements = null;
                commentAnchors.clear();
                commentAnchors = null;
            }
        }
    }

    private boolean hasNoDeletions(emo.editor.text.model.AttributeSet2 attrs) {
        int[] revisions = attrHelper.getRevision(attrs);
        if (revisions != null) {
            int count = attrHelper.getRevisionCount(revisions);
            for (int i = 0; i < count; i++) {
                if (attrHelper.getRevisionType(revisions, i) == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    private FileLink findAutoshape(emo.editor.text.model.AttributeSet2 attrs) {
        try {
            int autoShapeIndex = attrHelper.getAutoshape(attrs);
            if (autoShapeIndex == -2) {
                return null;
            }
            emo.editor.control.EditableObject shape = (emo.editor.control.EditableObject) attributeModel.getObject(49, autoShapeIndex);
            if (shape == null || shape.getLayoutType() != 6) {
                return null;
            }
            int shapeId = shape.getShapeType();
            switch (shapeId) {
                case 1:
                    if (shape.getRotation() == 0.0F && ShapeUtil.getShapeKind(shape) == 3) {
                        return (FileLink) shape.getContent();
                    }
                    return null;
                case 2:
                    return (FileLink) shape.getContent();
                case 7:
                case 18:
                case 21:
                case 22:
                case 28:
                    return null;
                case 15:
                case 27:
                    if (shape.getRotation() != 0.0F) {
                        return null;
                    }
                    return (FileLink) shape.getContent();
                case 0:
                case 8:
                case 24:
                    if (shape.getRotation() != 0.0F
                            && (exportMode == 0 || exportMode == 1 || exportMode == 2)) {
                        return null;
                    }
                    return (FileLink) shape.getContent();
                default:
                    return (FileLink) shape.getContent();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String padTwoDigits(String str) {
        try {
            int len = str.length();
            if (len == 1) {
                str = "0" + str;
            } else if (len > 2) {
                str = str.substring(len - 2);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return str;
    }

    private String nextNoteNumber(boolean isFootnote, boolean enabled) {
        if (exportMode == 0) {
            if (!enabled) {
                return "1";
            }
            if (!isFootnote) {
                endnoteIndex++;
                return NumberFormatter.format(endnoteIndex, (byte) attrUtil.cellIndex);
            }
            footnoteIndex++;
            return NumberFormatter.format(footnoteIndex, (byte) attrUtil.columnCount);
        }
        if (exportMode == 4) {
            return NumberFormatter.format(borderSpacing, (byte) attrUtil.cellIndex);
        }
        if (exportMode == 3) {
            return NumberFormatter.format(borderWidth, (byte) attrUtil.columnCount);
        }
        return "1";
    }

    private Element addCommentReferences(Element parent, long start, long end) {
        int count = commentRefStarts.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (start != commentRefStarts.elementAt(i).longValue() || end > commentEnds.elementAt(i).longValue()) {
                    continue;
                }
                int index = commentBorderBottom.at(i);
                parent = parent.addElement("a");
                DefaultIValue styleVal = new DefaultIValue();
                CompoundAttribute attr = new CompoundAttribute("style", styleVal);
                String name = commentLabels.get(Integer.valueOf(index));
                if (name == null) {
                    name = "u";
                }
                styleVal.addAttribute("mso-comment-reference",
                        name + "_" + Integer.toString(index + 1));
                parent.add(attr);
                annotationEnds.addElement(commentEnds.get(i));
                annotationIds.append(commentBorderBottom.at(i));
                commentRefStarts.remove(i);
                commentEnds.remove(i);
                commentBorderBottom.take(i);
                i--;
                count--;
            }
        }
        return parent;
    }

    private Element addStyleAttributes(Element parent, emo.editor.text.model.AttributeSet2 attrs, boolean forAnchor) {
        DefaultIValue styleVal = new DefaultIValue();
        attrUtil.addFrameAttrs(attrs, attrUtil.charAttributes, styleVal, forAnchor);
        if (styleVal.size() > 0) {
            styleVal.setQuoteStrategy(2);
            parent.add(new CompoundAttribute("style", styleVal));
        }
        return parent;
    }

    private Element finishElement(Element root, Element parent, emo.editor.text.model.Paragraph para, long offset) {
        if (fieldDepth2 <= 0) {
            return root;
        }

        if (hasBookmarks) {
            writeBookmarkEnds(root, offset);
            writeBookmarkStarts(root, offset);
        }

        if (commentsActive && exportMode == 0 && CellUtil.containsRange(offset, offset, bookmarkSet)) {
            bookmarkSet.remove(bookmarkSet.first());
            flushPendingFields(root, para, offset);
        }

        currentField = fieldStack.elementAt(fieldDepth2 - 1);
        boolean result = CellUtil.isResultField(currentField.fieldType)
                || CellUtil.isCodeField(currentField.fieldType)
                || currentField.fieldType == 124
                || currentField.fieldType == 126;

        if (result) {
            if (inFieldCode && currentField.fieldType == 66) {
                skipNext = false;
                root = parent;
            } else {
                if (currentField.fieldType == 86) {
                    inFieldCode = false;
                } else if (inFieldCode && currentField.fieldType == 71) {
                    attrUtil.emptyPara = false;
                } else if (currentField.fieldType == 131) {
                    writeFormFieldData(root, para, offset);
                } else if (currentField.fieldType == 132) {
                    writeTextFormField(root, para, offset);
                } else if (currentField.fieldType == 133) {
                    writeDropDownFormField(root, para, offset);
                } else if (currentField.fieldType == 134) {
                    writeAddinData(root, para, offset);
                }
                writeFieldEnd(addParagraphElement(
                        isTopLevelField() ? root.addIFComment("[if supportFields]") : root,
                        para.getAttributes(), false));
            }
        }

        fieldDepth2--;
        fieldStack.removeElementAt(fieldDepth2);
        currentField = null;
        return root;
    }

    private Element writeField(Element parent, Element wrapper, emo.editor.text.model.Paragraph para, long offset, String text) {
        emo.editor.text.model.AttributeSet2 attrs = para.getAttributes();
        if (fieldsEnabled && attrHelper.isField(attrs)) {
            parent = writeRuns(parent, wrapper, para, offset, text);
        } else if (!attrHelper.isFieldHidden(attrs)) {
            writeTextSegment(parent, para, offset, text);
        }
        return parent;
    }

    private void resetState() {
        detectFieldSupport();
        initState();
        resetFieldLists();
    }

    private void collectRevisions(long rangeFrom, long rangeTo) {
        try {
            hasBookmarks = false;
            int count = bookmarkNames.size();
            if (count < 1) return;

            bookmarkStarts.clear();
            bookmarkEnds2.clear();
            bookmarkNames2.clear();
            bookmarkStarts2.clear();
            bookmarkEnds3.clear();

            for (int i = 0; i < count; i++) {
                long beginPos = beginPositions.elementAt(i).longValue();
                long endPos = bookmarkEnds.elementAt(i).longValue();
                if (beginPos > endPos || beginPos < rangeFrom || endPos >= rangeTo) continue;

                String name = bookmarkNames.elementAt(i);
                bookmarkStarts.addElement(Long.valueOf(beginPos));
                bookmarkStarts2.addElement(Long.valueOf(beginPos));
                bookmarkNames2.addElement(name);
                bookmarkEnds2.addElement(Long.valueOf(endPos));
                bookmarkEnds3.addElement(Long.valueOf(endPos));
            }

            if (bookmarkNames2.size() > 0) {
                hasBookmarks = true;
            }
        } catch (Exception e) {
            hasBookmarks = false;
            ShapeUtil.logException(e);
        }
    }

    private void writeRangeElements(Element rootElement) {
        try {
            if (exportMode == 0) {
                Object[] sections = bodyDoor.getObjects(101);
                int sectionCount = sections.length;
                int written = 0;
                for (int i = fieldDepth; i < sectionCount && sections[i] != null; i++) {
                    fieldDepth = i;
                    ComposeElement section = (ComposeElement) sections[i];
                    long startOffset = section.getStartOffset(document);
                    long endOffset = section.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        if (written > 0) {
                            writeSectionBreak(rootElement, section);
                        }
                        writeSection(rootElement, section, endOffset);
                        written++;
                        if (aborted) {
                            if (currentElement != null) {
                                inField = true;
                            }
                            return;
                        }
                    }
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                }
            } else if (exportMode == 1) {
                Object[] paragraphs = bodyDoor.getObjects(102);
                int count = paragraphs.length;
                for (int i = 0; i < count; i++) {
                    if (paragraphs[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement para = (ComposeElement) paragraphs[i];
                    long startOffset = para.getStartOffset(document);
                    long endOffset = para.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, para, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            } else if (exportMode == 2) {
                Object[] cells = bodyDoor.getObjects(103);
                int count = cells.length;
                for (int i = 0; i < count; i++) {
                    if (cells[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) cells[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            } else if (exportMode == 3) {
                Object[] cells = bodyDoor.getObjects(104);
                int count = cells.length;
                for (int i = 0; i < count; i++) {
                    if (cells[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) cells[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                    }
                }
            } else if (exportMode == 4) {
                Object[] tables = bodyDoor.getObjects(105);
                int count = tables.length;
                for (int i = 0; i < count; i++) {
                    if (tables[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) tables[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                    }
                }
            } else if (exportMode == 5) {
                Object[] shapes = attributeModel.getObjects(23);
                int count = shapes.length;
                for (int i = 0; i < count; i++) {
                    if (shapes[i] == null || !(shapes[i] instanceof ComposeElement)) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement shape = (ComposeElement) shapes[i];
                    long startOffset = shape.getStartOffset(document);
                    long endOffset = shape.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeParagraphs(rootElement, shape);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
