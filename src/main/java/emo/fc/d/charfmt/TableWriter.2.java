package emo.fc.d.charfmt;

import emo.api.data.DataBlock;
import emo.api.data.Exporter;
import emo.book.model.SheetView;
import emo.api.shape.ShapeContent;
import emo.drawing.shape.ShapeObject;
import emo.api.text.model.AttributeSet;
import emo.doc.model.Paragraph;
import emo.base.IntVector;
import emo.base.PropertyMap;
import app.doors.Container;
import app.doors.IntHashtable2;
import emo.fc.convert.RecordGroup;
import emo.fc.convert.ShapeUtil;
import emo.fc.doc.WriterContext;
import emo.fc.para.CellUtil;
import emo.graphics.model.DrawShape;
import emo.interfacekit.table.TableUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WPModelUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes document text together with its table cells, fields and bookmarks.
 */
public class TableWriter implements Exporter {
    private static final int COMPOSE_THRESHOLD = 3;

    private IntVector cellEndPositions;
    private boolean active;
    private int charBase;
    private boolean hasFieldsInRange;
    private Vector<Long> rangePositions;
    private IntVector rangeFlags;
    private IntVector rangeData;
    private int rangeCursor;
    private int rangeOffset;
    private Vector<FieldInfo> rangeFields;
    private Vector<Long> fieldPositions;
    private IntVector fieldFlags;
    private IntVector fieldData;
    private IntVector fieldCharPositions;
    private IntVector fieldDescriptors;
    private ShapeObject[] shapes;
    private boolean nestedMarking;
    private boolean[] nestedMarkDone;
    private int nestedLevel;
    private Vector<Long> mainPositions;
    private IntVector mainFlags;
    private IntVector mainData;
    private boolean hasRangeItems;
    private boolean[] flags;
    protected Container docContainer;
    private String[] styleCodes;
    private Paragraph mainParagraph;
    private boolean finishMainParagraphs;
    private boolean noPaperData;
    private boolean hasSpecialBookmarks;
    private Vector<Long> specialBookmarkStarts;
    private Vector<Long> specialBookmarkEnds;
    private boolean[] specialStartDone;
    private boolean[] specialEndDone;
    private int specialBookmarkCount;
    private int shapeId;
    private ArrayList<Long> firstPositions;
    private ArrayList<Long> secondPositions;
    private IntVector textLengths;
    private int mode;
    protected int nestingLevel;
    protected boolean encrypted;
    protected Calendar calendar;
    private WPDocument document;
    private Container blockAccess;
    private AttributeStyleManager styleManager;
    private TextBuilder builder;
    private TableStream tableStream;
    private LayoutState layoutState;
    private WriterContext context;
    private Hashtable<Integer, Integer> indexMap = new Hashtable<>();

    /**
     * Writes the paragraphs of an element and returns the number of characters written.
     */
    private int measureElement(ComposeElement pri, int TableColumn, int i) {
        int total = 0;
        if(i < COMPOSE_THRESHOLD && WPModelUtil.isSkipped(document, TableColumn, i))return 0;
        int left = this.builder.getByteOffset();
        {
            int startRow = pri.getStartParaRow(document), endRow = pri.getEndParaRow(document);
            //write the contents for each paragraph
            Object[] ld = null;
            for(int l=startRow;l<endRow;l++)  {
                ld = this.blockAccess.getRow(l);
                if(ld != null)
                    layoutParagraph( ld, this.blockAccess.getRowLength(l), false);
            }
            total = this.builder.getByteOffset() - left;
        }
        total /= 2;
        return total;
    }

    private long writeCell(Container positionInCell, SheetView view, int row, int column, long endOffset) {
        Object position = TableUtil.getCellObject(view, row, column);

        if (position instanceof ComposeElement && positionInCell != null) {
            ComposeElement cell = (ComposeElement) position;
            TextRangeElement paragraph = (TextRangeElement) positionInCell.getRow(cell.getStartRow())[0];
            long offset = paragraph.getPosition();
            // only positions before 0x3000000000000000 are written as a nested cell
            if ((WPModelUtil.getStoryBase(offset) < 3458764513820540928L)
                    && !TableUtil.hasTableMarker(paragraph, document)
                    && addBorderShape(offset, cell, positionInCell, view, row, column)) {
                if (nestingLevel > 1) {
                    encrypted = true;
                }

                int left = builder.getByteOffset();
                builder.writeChar(8);
                layoutState.specialFlag = 0;
                LayoutState layout = layoutState;
                layout.styleAttrs = layout.defaultStyle;
                layoutState.addCharRun(null, left, left + 2, 1);
                expandAutoshapes(cell, positionInCell);

                int right = builder.getByteOffset();
                builder.writeChar(13);
                int end = right + 2;
                layoutState.addCharRun(null, right, end, 0);
                TextRangeElement drawingCe = (TextRangeElement) paragraph.clone();
                layoutState.addParaRun(drawingCe, 0, left, end, 11);
            } else {
                int startRow = cell.getStartRow();
                int endRow = cell.getRowCount() + startRow;

                for (int i = startRow; i < endRow; i++) {
                    if (i == endRow - 1) {
                        if (nestingLevel > 1) {
                            encrypted = true;
                        }
                    }
                    Object[] rowData = positionInCell.getRow(i);
                    layoutParagraph(rowData, positionInCell.getRowLength(i), true);

                    // the end offset is the start of the last paragraph plus its leaf lengths
                    if (i == endRow - 1 && rowData != null) {
                        endOffset = ((TextRangeElement) rowData[0]).getStartOffset(document);
                        int length = rowData.length;
                        for(int pw=1;pw<length;pw++){
                            TextLeafElement e = (TextLeafElement) rowData[pw];
                            if (e == null) break;
                            endOffset += (long) e.getLength();
                        }
                    }
                }

                Object[] lastRow = positionInCell.getRow(cell.getEndRow());
                if (lastRow != null && TableUtil.hasTableMarker((Paragraph) lastRow[0], document)) {
                    writeEmptyParagraph();
                }
            }

            if (nestingLevel == 1) {
                builder.finishCell();
            }
        } else {
            writeEmptyParagraph();
        }
        cellEndPositions.add(builder.getCharPosition());
        return endOffset;
    }

    private ShapeObject createDrawingObject(ShapeObject originalShape) {
        ShapeObject shape = new DrawShape(docContainer, new PropertyMap(), 75, null, null);
        shape.setId(shapeId);
        shapeId++;

        // set geometry
        if (ShapeUtil.getShapeCategory(originalShape) == -1) {
            float width = originalShape.getWidth(), height = originalShape.getHeight();
            float angle = originalShape.getRotation();
            // rotated by about a quarter turn: use the rotated bounds
            if (((angle >= 45f) & (angle < 135f)) || ((angle < 315f) & (angle >= 225f))) {
                float[] bounds = ShapeUtil.computeBounds(
                        originalShape.getX(), originalShape.getY(),
                        originalShape.getEndX(), originalShape.getEndY());
                width = bounds[2] - bounds[0];
                height = bounds[3] - bounds[1];
            }
            shape.setSize(width, height);
        } else {
            com.android.a.a.ae bounds = originalShape.getOutline().getBounds();
            shape.setSize(((float) bounds.d()), (float) bounds.c());
        }

        shape.setShapeKind(-1112);
        shape.setLevel(1);
        return shape;
    }

    private AttributeSet getAttributesFor(Paragraph ld) {
        if (styleManager.getRevision(ld) != null)
            return new SimpleAttributeSet(ld.getAttributesForFC(document));

        else {
            return ld.getAttributes();
        }
    }

    private String stripFormatSwitches(String instruction) {
        try {
            if(instruction.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                instruction = instruction.substring(0, instruction.length()-14).trim();
            }
            StringBuffer prefix = new StringBuffer();
            int index = instruction.indexOf("\\@");
            if(index>=0) {
                if(index == 0)prefix.append(" ");
                prefix.append(instruction.substring(0, index+2) + " ");
                String pattern = instruction.substring(index+2).trim();
                if(pattern.startsWith("\""))pattern = pattern.substring(1);
                if(pattern.endsWith("\""))pattern = pattern.substring(0, pattern.length()-1);
                instruction = CellUtil.convertNumberFormat(prefix.toString(), pattern.trim());
            }
        } catch(Exception e) {}
        return instruction;
    }

    /**
     * Writes the collected field positions and descriptors of the given story
     * to the table stream and records their location.
     */
    private void writeFieldTable(int story) {
        try {
            int count = fieldCharPositions.size();
            if (count > 0) {
                IntVector descriptors = fieldDescriptors;
                int last = count - 1;
                // the last descriptor has to close a field
                if (descriptors.get(last) != 32917 && fieldDescriptors.get(last) != 37013) {
                    return;
                }
                int start = tableStream.getPosition();
                for (int i = 0; i < count; i++) {
                    tableStream.writeInt(fieldCharPositions.get(i));
                }
                tableStream.writeInt(builder.getCharPosition() - charBase);
                for (int i = 0; i < count; i++) {
                    tableStream.writeShort(fieldDescriptors.get(i));
                }
                fieldCharPositions.clear();
                fieldDescriptors.clear();
                int[] entry = {start, tableStream.getPosition() - start};
                switch (story) {
                    case 0:
                        builder.setFibEntry(282, entry);
                        break;
                    case 1:
                        builder.setFibEntry(298, entry);
                        break;
                    case 2:
                        builder.setFibEntry(290, entry);
                        break;
                    case 3:
                        builder.setFibEntry(306, entry);
                        break;
                    case 4:
                        builder.setFibEntry(538, entry);
                        break;
                    case 5:
                        builder.setFibEntry(610, entry);
                        break;
                    case 6:
                        builder.setFibEntry(626, entry);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void writeLinkRecord(int proc, Paragraph ld, int regionIndex) {
        try {
            int o0 = builder.getByteOffset();
            fieldCharPositions.append(builder.getCharPosition() - charBase);
            builder.writeChar(19);
            layoutState.addCharRun(ld, o0, o0+2, regionIndex);
            // field begin descriptor
            fieldDescriptors.append((proc << 8)|0x93);
        } catch (Exception e) {
           ShapeUtil.logException(e);
        }
    }

    private void writeField(int proc, Paragraph ld, String code, int fieldSeparator, int logic) {
        writeFieldStart(proc, ld, 1);
        int o0 = builder.getByteOffset();
        builder.writeString(code);
        layoutState.addCharRun(ld, o0, code.length()*2 + o0, 0);
        layoutState.specialFlag = fieldSeparator;
        writeFieldSeparator(ld, 2);
        layoutState.specialFlag = 0;
        o0 = builder.getByteOffset();
        builder.writeString("\u0001");
        layoutState.specialFlag = logic;
        layoutState.addCharRun(ld, o0, o0+2, 5);
        layoutState.specialFlag = 0;
        writeFieldEnd(ld, 1, false);
    }

    private void writeElement(int blockId, ComposeElement pri) {
        int endParaRow = pri.getEndParaRow(document);
        int start = pri.getStartParaRow(document);
        int i = start;
        for (; i < endParaRow; i++) {
            // remember the last paragraph and whether it carries a table marker
            if (finishMainParagraphs && i == endParaRow-1) {
                noPaperData = true;
                mainParagraph = (Paragraph) blockAccess.getElement(i, 0);
                noPaperData = !TableUtil.hasTableMarker(mainParagraph, document);
            }
            layoutParagraph(blockAccess.getRow(i), blockAccess.getRowLength(i), false);
        }
        if (finishMainParagraphs && !noPaperData) {
            Paragraph np = this.mainParagraph;
            if (np != null && TableUtil.hasTableMarker(np, document)) {
                int begin = builder.getByteOffset();
                writePictureBullets();
                layoutState.paraAttrs = getAttributesFor(this.mainParagraph);
                int paperId = styleManager.getBasedStyle(layoutState.paraAttrs);
                if (paperId < 0) {
                    paperId = 0;
                }
                layoutState.styleAttrs = new SimpleAttributeSet(styleManager.getStyle(paperId));
                Integer fcid = (Integer) layoutState.styleIndexMap.get(paperId);
                if (fcid != null) {
                    fcid.intValue();
                }

                int o0 = builder.getByteOffset();
                builder.writeChar(13);
                int end = o0 + 2;
                layoutState.addCharRun(null, o0, end, 0);

                layoutState.addParaRun(this.mainParagraph, blockId, begin, end, 0);
            }
        }
        noPaperData = false;
        layoutState.addCompose(pri, blockId);
    }

    /**
     * Collects the bookmarks of a row; bookmarks of type 7 are kept apart.
     */
    private void collectBookmarks(int startrow, Vector<Long> posS, Vector<Long> posE, Vector<String> bkName) {
        try {
            int n = docContainer.getRowLength(startrow);
            if(n < 1)return;
            Object[] items = docContainer.getRow(startrow);
            for(int r=0;r<n;r++) {
                Bookmark bk = (Bookmark) items[r];
                if(bk == null)continue;
                int type = bk.getType();
                if(type == 8)continue;
                long oldGS, oldGE;
                oldGS = document.getPosition(bk.getStart());
                oldGE = document.getPosition(bk.getEnd());
                String name = bk.getName();
                if(type == 7) {
                    hasSpecialBookmarks = true;
                    specialBookmarkCount++;
                    specialBookmarkStarts.addElement(oldGS);
                    specialBookmarkEnds.addElement(oldGE);
                } else {
                    posS.addElement(oldGS);
                    posE.addElement(oldGE);
                    bkName.addElement(name);
                }
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Registers a style and, recursively, the style it is based on.
     */
    private void registerStyle(int index, byte[] loaded) {
        if (loaded[index] > 0) {
            return;
        }
        loaded[index] = 1;
        short[] data = (short[]) docContainer.getElement(50, index + 2);
        SimpleAttributeSet style = new SimpleAttributeSet(data);
        layoutState.styleTable.put(index, style);
        IntHashtable2 styleMap = layoutState.styleIndexMap;
        int mapped;
        if (index <= 10) {
            mapped = index;
        } else {
            LayoutState layout = layoutState;
            mapped = layout.nextStyleIndex;
            layout.nextStyleIndex = mapped + 1;
        }
        styleMap.put(index, Integer.valueOf(mapped));
        if (index == 0) {
            layoutState.defaultStyle = style;
        } else if ((styleCodes[index].charAt(0) - 48) % 2 != 0) {
            layoutState.characterStyles.append(index);
        }
        int basedStyle = styleManager.getBasedStyle(style);
        if (basedStyle == index) {
            basedStyle = 4095;
        }
        if (basedStyle > -1 && basedStyle < layoutState.styleCount && loaded[basedStyle] == 0) {
            registerStyle(basedStyle, loaded);
        }
    }

    /**
     * Replaces the document position of type 7 bookmarks that start or end here
     * with the current character position.
     */
    private void markBookmarkPosition(long position) {
        if (hasSpecialBookmarks) {
            int charPosition = builder.getCharPosition();
            for (int i = 0; i < specialBookmarkCount; i++) {
                if (!specialStartDone[i] && position == specialBookmarkStarts.get(i).longValue()) {
                    specialBookmarkStarts.setElementAt((long) charPosition, i);
                    specialStartDone[i] = true;
                }
                if (!specialEndDone[i] && position == specialBookmarkEnds.get(i).longValue()) {
                    specialBookmarkEnds.setElementAt((long) charPosition, i);
                    specialEndDone[i] = true;
                }
            }
        }
    }

    /**
     * Collects the fields whose positions lie in the given range.
     */
    private void collectFieldsInRange(long start, long end) {
        try {
            hasFieldsInRange = false;
            int size = fieldPositions.size();
            if (size < 2) {
                return;
            }
            rangePositions.clear();
            rangeFlags.clear();
            rangeData.clear();
            rangeCursor = 0;
            rangeOffset = 0;
            rangeFields.clear();
            for (int i = 0; i < size; i++) {
                long position = fieldPositions.elementAt(i).longValue();
                if (position >= start && position < end) {
                    rangePositions.addElement(position);
                    rangeFlags.append(fieldFlags.get(i));
                    rangeData.append(fieldData.get(i));
                }
            }
            int count = rangePositions.size();
            if (count >= 2) {
                hasFieldsInRange = true;
                // keep a copy for the range 0x1000000000000000 to 0x3000000000000000
                if (start == 1152921504606846976L && end == 3458764513820540928L) {
                    mainPositions = new Vector<>(count);
                    mainFlags = new IntVector(count);
                    mainData = new IntVector(count);
                    for (int i = 0; i < count; i++) {
                        mainPositions.add(rangePositions.elementAt(i));
                        mainFlags.add(rangeFlags.get(i));
                        mainData.add(rangeData.get(i));
                    }
                }
            }
        } catch (Exception e) {
            hasFieldsInRange = false;
            ShapeUtil.logException(e);
        }
    }

    private void writeMarks(long start, long end, boolean inCell) {
        if (hasRangeItems) {
            if (inCell) {
                writeRangeItemsInCell(start, end);
            } else {
                writeRangeItems(start, end);
            }
        }
        if (hasSpecialBookmarks) {
            if (inCell) {
                writeSpecialBookmarksInCell(start, end);
            } else {
                writeSpecialBookmarks(start, end);
            }
        }
        if (nestedMarking && !nestedMarkDone[nestedLevel - 1]) {
            writeNestedMarks(start, end, inCell);
        }
    }

    private void writeRecordGroup(RecordGroup group, int position, boolean force) throws IOException {
        if (this.firstPositions != null || this.secondPositions != null || force) {
            int offset = builder.getByteOffset();
            int start = tableStream.getPosition();
            group.write(offset, tableStream.getOutput());
            int end = tableStream.getPosition();
            TextBuilder stream = builder;
            int[] entry = new int[2];
            entry[0] = start;
            entry[1] = end - start;
            stream.setFibEntry(554, entry);
            ArrayList<Long> firstPositions = this.firstPositions;
            int size;
            if (firstPositions != null) {
                size = firstPositions.size();
            } else {
                size = 0;
            }
            int[] firstTable = new int[size + 1];
            for (int i = 0; i < size; i++) {
                firstTable[i] = this.firstPositions.get(i).intValue();
            }
            firstTable[size] = position;
            DataBlock firstData = group.getFirstData();
            if (firstData != null) {
                builder.setFibEntry(474, tableStream.writePlc(firstTable, firstData));
            }
            ArrayList<Long> secondPositions = this.secondPositions;
            int secondSize;
            if (secondPositions != null) {
                secondSize = secondPositions.size();
            } else {
                secondSize = 0;
            }
            int[] secondTable = new int[secondSize + 1];
            for (int i = 0; i < secondSize; i++) {
                secondTable[i] = this.secondPositions.get(i).intValue();
            }
            secondTable[secondSize] = builder.getFibValue(84) + 2;
            DataBlock secondData = group.getSecondData();
            if (secondData != null) {
                builder.setFibEntry(482, tableStream.writePlc(secondTable, secondData));
            }
        }
        DataBlock bodyData = group.getBodyData();
        if (bodyData != null) {
            builder.writeBlock(bodyData);
        }
    }

    private void writeShapeText(ShapeObject shape, int start, boolean skipText) {
        ShapeContent content = shape.getContent();
        if (shape.getObjectType() == 28) {
            layoutState.textShape = true;
        }
        if (content != null && content instanceof TextObject) {
            if (!skipText) {
                writeTextObject((TextObject) content);
            }
            resetTextState();
            textLengths.append((builder.getByteOffset() - start) / 2);
        }
        layoutState.textShape = false;
    }
}
