package emo.fc.d.charfmt;

import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.i.build.BuildStore;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import emo.style.IntArrayList;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ChartGroupShape;
import emo.fc.convert.ShapeUtil;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class TableWriter implements BuildStore {

    private int bookmarkEnds;
    private boolean fieldStarts;
    private Vector<Long> bookmarkNames;
    private IntArrayList pendingPieces;
    private IntArrayList flagStream;
    private int pendingCount;
    private int pendingBase;
    private Vector<SheetOptions> fieldStack;
    private IntArrayList endMarker;
    private IntArrayList markerStream;
    private Vector<Long> changedIds;
    private IntArrayList indexStream;
    private IntArrayList lengthStream;
    private boolean fieldsActive;
    private long[] bookmarkStarts;
    private boolean[] bookmarkStartSet;
    protected DoorsRecord documentModel;
    private IntHashtable2 attrWriter;
    private String[] fontNames;
    private int shapeIndex;
    private Vector<EditableObject> bookmarks;
    private Vector<EditableObject> altFields;
    private ArrayList<Long> shapePositions;
    private IntArrayList bookmarkMap;
    private ArrayList<Long> altPositions;
    private IntArrayList altBlocks;
    private boolean backFlag;
    private boolean altStory;
    private boolean busy;
    private int[] autoshapeIds;
    private int autoshapeCount;
    private boolean writingRange;
    protected int nestingDepth;
    protected Calendar calendar;
    private String label;
    private WPDocument document;
    private DoorsRecord cells;
    private AttributeStyleManager fieldModel;
    private STWord eWord;
    private BinaryWriter textWriter;
    private CharFormatEncoder layoutState;

    // Builds a line shape for the border lines of a table cell (border types 1 to 7).
    private boolean addBorderShape(long offset, ComposeElement element, DoorsRecord table, SheetView view, int row, int column) {
        try {
            int borderType = view.getCellAttribute(row, column, 16270);
            if (borderType >= 1 && borderType <= 7) {
                ChartGroupShape shape = new ChartGroupShape();
                shape.setId(this.shapeIndex);
                // The id is used up even when the method returns false later.
                ++this.shapeIndex;
                ViewBounds bounds = TableUtils2.getCellBounds(this.eWord, offset);
                if (bounds == null) {
                    return false;
                } else {
                    float x = bounds.x;
                    float y = bounds.y;
                    float width = bounds.width;
                    float height = bounds.height;
                    shape.boundsX = 0.0F;
                    shape.boundsY = 0.0F;
                    shape.boundsWidth = width;
                    shape.boundsHeight = height;
                    shape.left = x;
                    shape.top = y;
                    shape.right = x + width;
                    shape.bottom = y + height;
                    // This caps how many rows with data contribute anchor text: 2 for types 1 and
                    // 2, 3 for types 3 to 6, and 4 for type 7. Rows whose data is null are skipped
                    // without using up the cap.
                    int remainingRows = 3;
                    shape.pathCommands = new IntArrayList();
                    shape.pathPoints = new ArrayList<>();
                    // Each line gets one command 20 and one point array of x1, y1, x2, y2 in
                    // absolute coordinates. Only the bounds fields are relative to the shape.
                    if (borderType != 1) {
                        if (borderType == 2) {
                            remainingRows = 2;
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y + height, x + width, y});
                        } else if (borderType == 3) {
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y + height / 2.0F, x + width, y + height});
                            shape.pathPoints.add(new float[]{x + width / 2.0F, y, x + width, y + height});
                        } else if (borderType == 4) {
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        } else if (borderType == 5) {
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        } else if (borderType == 6) {
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                        } else if (borderType == 7) {
                            remainingRows = 4;
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathCommands.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        }
                    } else {
                        remainingRows = 2;
                        shape.pathCommands.add(20);
                        shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                    }

                    shape.cellModels = new HashMap<>();
                    shape.offsets = new HashMap<>();
                    int startRow = element.getStartRow();

                    int endRow;
                    for (endRow = startRow + element.getRowCount(); startRow < endRow && remainingRows > 0; ++startRow) {
                        Object[] rowData = table.getRow(startRow);
                        if (rowData != null) {
                            --remainingRows;
                            TextRangeElement cell = (TextRangeElement) rowData[0];
                            long startOffset = cell.getStartOffset(this.document);
                            Vector<Long> anchorOffsets = this.eWord.getTableManager().getTableActionManager().getAnchorOffsets(this.eWord, startOffset);
                            if (anchorOffsets == null || anchorOffsets.size() == 0) {
                                return false;
                            }

                            int offsetCount = anchorOffsets.size();

                            // Each anchor adds a command 202. cellModels and offsets are keyed by
                            // that command's index in pathCommands, so they must be added right
                            // after the command.
                            for (int index = 0; index < offsetCount; ++index) {
                                shape.pathCommands.add(202);
                                int commandIndex = shape.pathCommands.size() - 1;
                                shape.cellModels.put(commandIndex, cell);
                                shape.offsets.put(commandIndex, anchorOffsets.get(index));
                            }

                            this.removeInRange(startOffset, cell.getEndOffset(this.document));
                            Vector<ViewBounds> anchorBounds = this.eWord.getTableManager().getTableActionManager().getAnchorBounds(this.eWord, startOffset);
                            if (anchorBounds == null || anchorBounds.size() == 0) {
                                return false;
                            }

                            int boundsCount = anchorBounds.size();

                            for (int index = 0; index < boundsCount; ++index) {
                                ViewBounds anchor = anchorBounds.get(index);
                                // The anchor box is widened by 8 and made taller by 2 relative to
                                // the reported bounds.
                                shape.pathPoints.add(new float[]{anchor.x, anchor.y, anchor.x + anchor.width + 8.0F, anchor.y + anchor.height + 2.0F});
                            }
                        }
                    }

                    // The three lists in each branch are kept parallel, so the same index refers
                    // to the same shape.
                    if (this.backFlag) {
                        if (this.bookmarks == null) {
                            this.bookmarks = new Vector<>();
                        }

                        if (this.shapePositions == null) {
                            this.shapePositions = new ArrayList<>();
                        }

                        if (this.bookmarkMap == null) {
                            this.bookmarkMap = new IntArrayList();
                        }

                        this.bookmarks.add(shape);
                        // For example, a writer position of 1636 gives (1636 - 1536) / 2 = 50.
                        this.shapePositions.add(Long.valueOf((this.textWriter.getPosition() - 1536) / 2));
                        this.bookmarkMap.add(shape.getId());
                    } else {
                        // When neither flag is set, the shape is built but not registered
                        // anywhere, and the method still returns true.
                        if (!this.altStory) {
                            return true;
                        }

                        if (this.altFields == null) {
                            this.altFields = new Vector<>();
                        }

                        if (this.altPositions == null) {
                            this.altPositions = new ArrayList<>();
                        }

                        if (this.altBlocks == null) {
                            this.altBlocks = new IntArrayList();
                        }

                        this.altFields.add(shape);
                        // This is the same position as in the other branch minus bookmarkEnds. For
                        // example, 50 - 20 = 30.
                        this.altPositions.add(Long.valueOf((this.textWriter.getPosition() - 1536) / 2 - this.bookmarkEnds));
                        this.altBlocks.add(shape.getId());
                    }

                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
            return false;
        }
    }

    private boolean sameAlignment(TableModel first, TableModel second) {
        // All position, alignment, wrap distance and overlap values must match for two tables to
        // count as aligned.
        return first.getHorAlignTo() == second.getHorAlignTo() && first.getVerAlignTo() == second.getVerAlignTo() && first.getVerAlignTo() == second.getVerAlignTo() && first.getHorAlignType() == second.getHorAlignType() && first.getX() == second.getX() && first.getVerAlignType() == second.getVerAlignType() && first.getY() == second.getY() && first.getLevelLeft() == second.getLevelLeft() && first.getLevelRight() == second.getLevelRight() && first.getLevelUp() == second.getLevelUp() && first.getLevelDown() == second.getLevelDown() && first.isAllowOverlap() == second.isAllowOverlap();
    }

    private boolean startsWithIgnoreCase(String text, String prefix) {
        // An empty prefix always matches. Characters are lowercased one at a time with
        // Character.toLowerCase, without a locale.
        if (text.length() < prefix.length()) {
            return false;
        } else {
            int remaining = prefix.length();

            for (int index = 0; --remaining >= 0; ++index) {
                if (Character.toLowerCase(text.charAt(index)) != Character.toLowerCase(prefix.charAt(index))) {
                    return false;
                }
            }

            return true;
        }
    }

    // Counts the nesting depth of each shape; a shape that is the parent of another one gets -1.
    private int[] buildParentIndex(Vector<EditableObject> shapes, int count) {
        // A top-level shape with no children ends at 1, its child at 2, and so on. Null entries
        // stay 0, and any shape that is some other shape's parent ends at -1, whatever its
        // position in the list.
        int[] depths = new int[count];
        HashMap<EditableObject, Integer> indexes = new HashMap<>();

        for (int index = 0; index < count; ++index) {
            indexes.put(shapes.elementAt(index), index);
        }

        for (int index = 0; index < count; ++index) {
            EditableObject shape = shapes.elementAt(index);
            if (shape != null) {
                do {
                    shape = shape.getParentShape();
                    if (shape != null) {
                        depths[indexes.get(shape)] = -1;
                    }

                    // If this shape was already marked as a parent, counting stops so the -1
                    // survives.
                    if (depths[index] < 0) {
                        break;
                    }

                    ++depths[index];
                } while (shape != null);
            }
        }

        return depths;
    }

    private FileLink getShapeTextAttr(AttributeSet2 attributes) {
        try {
            int autoshape = this.fieldModel.getAutoshape(attributes);
            // -2 means the attributes name no autoshape.
            if (autoshape == -2) {
                return null;
            } else {
                Object object = this.documentModel.getObject(49, autoshape);
                if (object != null) {
                    EditableObject shape = (EditableObject) object;
                    if (shape.getLinkedObject() != null) {
                        return null;
                    } else {
                        int shapeType = shape.getShapeType();
                        // With no id list, no shape's content is ever returned.
                        if (this.autoshapeIds == null) {
                            return null;
                        } else {
                            boolean listed = false;

                            // Only the first autoshapeCount entries of the array are searched.
                            for (int index = 0; index < this.autoshapeCount; ++index) {
                                if (this.autoshapeIds[index] == autoshape) {
                                    listed = true;
                                    break;
                                }
                            }

                            // Types 2006, 9 and 13 pass even when unlisted. They reach the
                            // switch's default and return their content.
                            if (listed || shapeType == 2006 || shapeType == 9 || shapeType == 13) {
                                if (shape.getLayoutType() == 6) {
                                    if (this.busy) {
                                        return null;
                                    } else {
                                        switch (shapeType) {
                                            case 0:
                                            case 8:
                                                // Rotated shapes of these types are accepted only
                                                // while writingRange is set.
                                                if (shape.getAngle() == 0.0F || this.writingRange) {
                                                    return (FileLink) shape.getContent();
                                                }

                                                return null;
                                            case 1:
                                                return shape.getAngle() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3 ? (FileLink) shape.getContent() : null;
                                            case 2:
                                                return (FileLink) shape.getContent();
                                            default:
                                                break;
                                            case 7:
                                                return null;
                                            case 15:
                                            case 27:
                                                if (shape.getAngle() != 0.0F) {
                                                    return null;
                                                }

                                                return (FileLink) shape.getContent();
                                            case 18:
                                                return null;
                                            case 21:
                                            case 22:
                                                return null;
                                            case 24:
                                            case 31:
                                            case 32:
                                                if (shape.getAngle() == 0.0F || this.writingRange) {
                                                    return (FileLink) shape.getContent();
                                                }

                                                return null;
                                            case 28:
                                                return null;
                                        }

                                        return (FileLink) shape.getContent();
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception exception) {
            return null;
        }
    }

    // Writes one style record; odd style kinds also carry paragraph properties and may get a linked " Char" style.
    private void writeStyleRecord(int styleIndex) {
        AttributeSet2 style = (AttributeSet2) this.layoutState.basedStyleMap.get(styleIndex);
        short[] attributes = style.getAttributes(this.document);
        Integer mappedIndex = (Integer) this.layoutState.pageLines.get(styleIndex);
        int outputIndex = mappedIndex != null ? mappedIndex : styleIndex;
        int basedStyle = this.fieldModel.getBasedStyle(style);
        // A style based on itself is written as having no base. 4095 is the "no based style" value
        // used throughout this method.
        if (basedStyle == styleIndex) {
            basedStyle = 4095;
        }

        int basedOutputIndex;
        AttributeSet2 baseStyle;
        if (basedStyle > -1 && basedStyle < this.layoutState.lineCount) {
            Integer mappedBase = (Integer) this.layoutState.pageLines.get(basedStyle);
            basedOutputIndex = mappedBase != null ? mappedBase : basedStyle;
            baseStyle = (AttributeSet2) this.layoutState.basedStyleMap.get(basedStyle);
            if (baseStyle == null) {
                baseStyle = new SimpleAttributeSet((short[]) this.documentModel.getObject(50, styleIndex + 2));
            }
        } else {
            baseStyle = this.layoutState.defaultStyle;
            basedStyle = 4095;
            basedOutputIndex = 4095;
        }

        int followStyle = this.fieldModel.getFollowStyle(style);
        // A follow style out of range falls back to the style itself. It is then mapped through
        // pageLines like the other indexes.
        if (followStyle < 0 || followStyle >= this.layoutState.lineCount) {
            followStyle = styleIndex;
        }

        Integer mappedFollow = (Integer) this.layoutState.pageLines.get(followStyle);
        if (mappedFollow != null) {
            followStyle = mappedFollow;
        }

        String name = this.fontNames[styleIndex].substring(1);
        int nameLength = name.length();
        // The first character of the entry is a digit giving the style kind, and the rest is the
        // name. For example, "1Heading" gives kind 1 and name "Heading". Even kinds carry only
        // char properties, and odd kinds also carry paragraph properties.
        int styleKind = this.fontNames[styleIndex].charAt(0) - 48;
        if (styleKind % 2 == 0) {
            this.layoutState.encodeCharProps(style, baseStyle, 10);
            int charPropsLength = this.layoutState.lastResult;
            int recordLength = nameLength * 2 + 4 + 18 + (charPropsLength + 2);
            // Odd-length char props get one padding byte. Here it stays zero because the array is
            // fresh and nothing is written there.
            if (charPropsLength % 2 != 0) {
                ++recordLength;
            }

            // The two extra bytes hold the leading length short, which recordLength does not
            // count. For example, a name of 6 characters with 7 bytes of char props gives 12 + 4 +
            // 18 + 9 = 43, plus 1 padding byte = 44, in a 46-byte array.
            byte[] record = new byte[recordLength + 2];
            int position = this.layoutState.putShort(record, 0, recordLength);
            int styleId = this.fieldModel.getStyleID(attributes);
            // IDs below 333 are offset by 16384, and every other ID becomes 28670. For example, 5
            // becomes 16389.
            styleId = styleId < 333 ? styleId + 16384 : 28670;
            position = this.layoutState.putShort(record, position, styleId);
            // The index is shifted left by four, with the low bits holding 2 here and 1 in the
            // other branch. For example, base 3 gives 50.
            position = this.layoutState.putShort(record, position, (basedOutputIndex << 4) + 2);
            position = this.layoutState.putShort(record, position, (followStyle << 4) + 1);
            position = this.layoutState.putShort(record, position, recordLength);
            position = this.layoutState.putShort(record, position, styleKind != 2 && styleKind != 3 ? 12 : 13);
            position = this.layoutState.writeBytes(record, position, DocFormatConstants.styleInfo);
            position = this.layoutState.putShort(record, position, nameLength);
            position = this.layoutState.writeString(record, position, name);
            position = this.layoutState.putShort(record, position, 0);
            position = this.layoutState.putShort(record, position, charPropsLength);
            this.layoutState.writeBytes(record, position, this.layoutState.encodeBuffer, this.layoutState.lastResult);
            this.attrWriter.put(outputIndex, record);
        } else {
            this.layoutState.encodeParaProps(style, baseStyle, 10, basedOutputIndex);
            int paraPropsLength = this.layoutState.baseOffset;
            // This is cleared before encoding the char properties, so the appendDefaults check
            // below reflects its value after that call.
            this.layoutState.inLayout = false;
            this.layoutState.encodeCharProps(style, baseStyle, 10);
            int charPropsLength = this.layoutState.lastResult;
            int recordLength = nameLength * 2 + 4 + 18 + (paraPropsLength + 4);
            boolean padParaProps = paraPropsLength % 2 != 0;
            if (padParaProps) {
                ++recordLength;
            }

            recordLength += charPropsLength + 2;
            if (charPropsLength % 2 != 0) {
                ++recordLength;
            }

            // The 16 extra bytes come from DocFormatConstants.defaultProps and are counted in both
            // the char props length and the record length. The padding was decided before they
            // were added, and 16 is even, so the parity stays the same.
            boolean appendDefaults = !this.layoutState.inLayout && basedStyle == 4095;
            if (appendDefaults) {
                charPropsLength += 16;
                recordLength += 16;
            }

            byte[] record = new byte[recordLength + 2];
            int position = this.layoutState.putShort(record, 0, recordLength);
            int styleId = this.fieldModel.getStyleID(attributes);
            styleId = styleId < 333 ? styleId + 16384 : 28670;
            position = this.layoutState.putShort(record, position, styleId);
            position = this.layoutState.putShort(record, position, (basedOutputIndex << 4) + 1);
            position = this.layoutState.putShort(record, position, (followStyle << 4) + 2);
            position = this.layoutState.putShort(record, position, recordLength);
            position = this.layoutState.putShort(record, position, styleKind != 2 && styleKind != 3 ? 12 : 13);
            position = this.layoutState.writeBytes(record, position, DocFormatConstants.styleInfo);
            position = this.layoutState.putShort(record, position, nameLength);
            position = this.layoutState.writeString(record, position, name);
            position = this.layoutState.putShort(record, position, 0);
            // This length covers the outputIndex short written next plus the paragraph property
            // bytes.
            position = this.layoutState.putShort(record, position, paraPropsLength + 2);
            position = this.layoutState.putShort(record, position, outputIndex);
            position = this.layoutState.writeBytes(record, position, this.layoutState.outputBuffer, this.layoutState.baseOffset);
            // In this branch the padding byte must be written explicitly, so that position moves
            // past it before the char props length.
            if (padParaProps) {
                position = this.layoutState.putByte(record, position, 0);
            }

            position = this.layoutState.putShort(record, position, charPropsLength);
            position = this.layoutState.writeBytes(record, position, this.layoutState.encodeBuffer, this.layoutState.lastResult);
            if (appendDefaults) {
                this.layoutState.writeBytes(record, position, DocFormatConstants.defaultProps);
            }

            Integer linkedIndex = (Integer) this.layoutState.levelIdMap.get(styleIndex);
            int linkedStyle = linkedIndex != null ? linkedIndex : -1;

            // Index 0 never gets a linked " Char" record. When the base output index is 0, the
            // base attributes are merged into the style's attributes first.
            if (linkedStyle > 0) {
                short[] linkedAttributes = basedOutputIndex == 0
                        ? AttributeTextBuilder.mergeAttributes(baseStyle.getAttributes(this.document), style.getAttributes(this.document))
                        : style.getAttributes(this.document);
                // The code reads encodeBuffer and lastResult again after this call for the linked
                // record. The main record's char properties must already be copied out above, or
                // the linked properties would end up in both records.
                this.layoutState.buildCharProps(linkedAttributes);
                int linkedPropsLength = this.layoutState.lastResult;
                if (appendDefaults) {
                    linkedPropsLength += 16;
                }

                boolean padLinked = linkedPropsLength % 2 != 0;
                // This adds the five characters of " Char" appended to the name below.
                nameLength += 5;
                int linkedLength = nameLength * 2 + 4 + 18 + (linkedPropsLength + 2);
                if (padLinked) {
                    ++linkedLength;
                }

                byte[] linkedRecord = new byte[linkedLength + 2];
                int linkedPosition = this.layoutState.putShort(linkedRecord, 0, linkedLength);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 28670);
                Integer linkedBase = (Integer) this.layoutState.levelIdMap.get(basedStyle);
                // If the base style has no linked entry, linked index 10 is used as the base.
                int linkedBaseIndex = linkedBase != null ? linkedBase.intValue() : 10;
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, (linkedBaseIndex << 4) + 2);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, (linkedStyle << 4) + 1);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, linkedLength);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 12);
                linkedPosition = this.layoutState.writeBytes(linkedRecord, linkedPosition, DocFormatConstants.styleInfo);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, nameLength);
                linkedPosition = this.layoutState.writeString(linkedRecord, linkedPosition, name + " Char");
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 0);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, linkedPropsLength);
                linkedPosition = this.layoutState.writeBytes(linkedRecord, linkedPosition, this.layoutState.encodeBuffer, this.layoutState.lastResult);
                // The return value of the writeBytes call above was not kept, so position still
                // points at the 16 default bytes in the main record. Those same bytes are copied
                // here, after the linked char properties.
                if (appendDefaults) {
                    System.arraycopy(record, position, linkedRecord, linkedPosition, 16);
                }

                // Each record points to its linked counterpart.
                this.layoutState.putShort(linkedRecord, 12, outputIndex);
                // Offset 12 is the first short after the six header shorts (6 × 2 = 12 bytes).
                // Both writes therefore overwrite the start of the copied styleInfo bytes, and
                // they must come after that copy or it would undo them.
                this.layoutState.putShort(record, 12, linkedStyle);
                this.attrWriter.put(linkedStyle, linkedRecord);
            }

            this.attrWriter.put(outputIndex, record);
        }

    }

    private void writeLinkRecord(int fieldType, Paragraph paragraph, int option) {
        try {
            int position = this.textWriter.getPosition();
            // This is recorded before the character 19 is written, so the marker holds the text
            // length at the field start.
            this.endMarker.append(this.textWriter.getTextLength() - this.bookmarkEnds);
            this.textWriter.writeCharCode(19);
            // The paragraph record spans just the one character written above, from position to
            // position + 2.
            this.layoutState.writeParagraphRecord(paragraph, position, position + 2, option);
            // The field type sits above the low byte, which holds 19. For example, type 3 gives 3
            // × 256 + 19 = 787.
            this.markerStream.append((fieldType << 8) + 19);
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }

    }

    private void recordOffset(long offset) {
        // Each bookmark start is converted from a source offset to the current text length only
        // once. bookmarkStartSet guards this, and every bookmark that starts at this offset is
        // updated.
        if (this.fieldsActive) {
            int count = this.bookmarkStarts.length;
            int textLength = this.textWriter.getTextLength();

            for (int index = 0; index < count; ++index) {
                if (!this.bookmarkStartSet[index] && this.bookmarkStarts[index] == offset) {
                    this.bookmarkStarts[index] = (long) textLength;
                    this.bookmarkStartSet[index] = true;
                }
            }

        }
    }

    private void resetRange(long start, long end) {
        // Without changedIds nothing is reset, and the pending state from before is kept.
        if (this.changedIds != null) {
            int count = this.changedIds.size();
            this.fieldStarts = false;
            this.bookmarkNames.clear();
            this.pendingPieces.clear();
            this.flagStream.clear();
            this.pendingCount = 0;
            this.pendingBase = 0;
            this.fieldStack.clear();

            for (int index = 0; index < count; ++index) {
                long position = this.changedIds.elementAt(index);
                // The range is half-open. With start 10 and end 20, position 10 is kept and 20 is
                // not. indexStream and lengthStream are read at the same index as changedIds.
                if (position >= start && position < end) {
                    this.bookmarkNames.addElement(position);
                    this.pendingPieces.append(this.indexStream.get(index));
                    this.flagStream.append(this.lengthStream.get(index));
                }
            }

            // Field starts are flagged only when at least two entries fall in the range.
            if (this.bookmarkNames.size() >= 2) {
                this.fieldStarts = true;
            }

        }
    }

}
