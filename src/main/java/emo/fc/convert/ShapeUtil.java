package emo.fc.convert;

import com.android.a.a.g;
import emo.wp.table.model.CellFormat;
import emo.style.IntArrayList;
import emo.basic.OleData;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.chart.attr.ChartObject;
import emo.commonkit.AttrKit;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.ChartAttributes; // was emo.commonkit.TextKit: its isVerticalText test reads the text flow with ChartAttributes.getDirection
import emo.commonkit.font.CharKit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.format.NumberParser2;
import app.doors.CellRangeUtils;
import app.doors.AttributeTable;
import app.doors.IntHashtable2;
import emo.style.TextStyle;
import app.doors.CellRange;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.DoorsBaseObject; // the record object that holds the others array, as ShapeLayoutAction casts it (was app.doors.DoorsShape)
import app.doors.RecordSet;
import emo.doc.attr.constants.ClassIdConstants;
import emo.fc.oox.export.OoxShapeKit;
import emo.fc.compound.CompoundDocument;
import emo.fc.util.FcKit;
import emo.autosave.DocumentSaver; // was emo.filter.clip.text.ClipCodec: its encode/decode are DocumentSaver.saveToTempFile/openClipItem (the temp clip file of shapes and its reader)
import emo.ole.embed.EmbeddedPicture; // was emo.filter.data.EmbeddedData: the embedded OLE content beside a PictureObject, as in ShapeParser
import app.shape.edit.ObjectRotator;
import emo.elbow.ArcShape; // was emo.graphics.path.ArcPath: the arc path casts below now use the ArcShape geometry
import emo.elbow.ArcShape; // was emo.graphics.path.BasePath: the path base is the shape geometry emo.elbow.ShapeObject (ArcShape, ElbowConnector and AnimationObject above extend it), named in full at getPresetPath since ShapeObject here is the drawing shape
import emo.elbow.ElbowConnector; // was emo.graphics.path.ConnectorPath: the connector path casts below now use the ElbowConnector geometry
import emo.graphics.shape.animation.AnimationObject; // the custom (freeform) path, as the callers of readPathBytes pass it (was emo.graphics.path.custom.CustomPath)
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ShapeObject;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.iface.shape.ObjectParent;
import emo.book.model.CellAttribute;
import emo.style.CellImage;
import emo.ss1.SheetView;
import emo.book.model.Workbook;
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.GradientFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.PatternFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.PictureFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.SolidFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.TextureFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.fill.ThemeFillGroup; the casts below now use ShapeGroup2.getColorScheme()
import emo.ss.handler.control.SheetComponent;
import emo.ss1.SheetView; // the sheet that applyPathIndexes takes (was Worksheet)
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ShapeUtil {
    public HashMap<Integer, Byte> byteFlags;
    public HashMap<Integer, Bounds> stateMap;
    public HashMap<Integer, int[]> chartInfo;
    public HashMap<Integer, int[]> groupInfo;
    public HashMap<Integer, int[]> linkInfo;
    public HashMap<Integer, Float[]> floatInfo;
    public HashMap<emo.book.model.SheetView, Vector<EditableObject>> sheetObjects;
    public HashMap<Integer, Vector<int[]>> leftSpans;
    public HashMap<Integer, Vector<int[]>> topSpans;
    private int[] rowHeights;
    private byte[] rowFlags;
    private int[] colWidths;
    private byte[] colFlags;
    private int defaultRowHeight;
    private int defaultColWidth;
    private int rowCount;
    private int colCount;

    private static float readScaledFloat(DataStream stream, int shapeType) {
        return shapeType == 4 ? (int) stream.readShort() : stream.readUnsignedByte(); // choice: cbElem 8 holds two 4-byte values (MS-ODRAW pVertices), read 4 bytes LE as readPointArray and readVertices do
    }

    public static int getOperandCount(int index, int ftype) {
        if (index >= 0 && index <= 202) {
            if (index != 75 && index != 201) {
                if (index >= 136 && index <= 175 || index >= 24 && index <= 31) {
                    return 2;
                }
                if (index == 202) {
                    return 7;
                }
                return 1;
            }
            if (ftype != 2 && index == 201) {
                return 1;
            }
            return 0;
        }
        return 1;
    }

    public static int packColor(int red, int green, int blue) {
        return red + ((green & 0xff) << 8) + ((blue & 0xff) << 16);
    }

    /**
     * The segment code of a path segment from its two parts, the inverse of
     * ShapeUtils2.extractLowBits (bits 0-1) and ShapeUtils2.getShapeFlagBits (bits 2-3).
     */
    // choice: the code is rebuilt as count | kind << 2, the layout the two extractors read
    public static int getSegmentCode(int count, int kind) {
        return (count & 3) | ((kind & 3) << 2);
    }

    private int getColumnWidth(int column, boolean includeHidden) {
        if (column < colCount && column >= 0) {
            if (!includeHidden && colFlags[column] == 1) {
                return 0;
            }
            return colWidths[column];
        }
        return defaultColWidth;
    }

    // mode 1 darkens, mode 2 blends toward white, mode 3 lightens
    public static g transformColor(int mode, int amount, g color) {
        g result = null;
        if (color == null) {
            return null;
        }
        if (mode != 1) {
            int max = 255;
            if (mode != 2) {
                if (mode == 3) {
                    int red = color.c() + amount;
                    int green = color.e() + amount;
                    int blue = color.f() + amount;
                    result = ConstantPool.colorFromRgb(red > 255 ? 255 : red, green > 255 ? 255 : green, blue <= 255 ? blue : max);
                }
            } else {
                int white = (255 - amount) * 255;
                result = ConstantPool.colorFromRgb(color.c() * amount + white >> 8, color.e() * amount + white >> 8,
                        white + amount * color.f() >> 8);
            }
        } else {
            result = ConstantPool.colorFromRgb(color.c() * amount >> 8, color.e() * amount >> 8, amount * color.f() >> 8);
        }
        return result;
    }

    public static g getColorAt(ShapeGroup2 group, int index) {
        g localColorValue = g.DEFAULT_COLOR;
        if (group == null) {
            return localColorValue;
        }
        ColorScheme scheme = null;
        switch (group.getFillType()) {
            case 0:
                scheme = group.getColorScheme(); // was ((SolidFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            case 1:
                scheme = group.getColorScheme(); // was ((GradientFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            case 2:
                scheme = group.getColorScheme(); // was ((PatternFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            case 3:
                scheme = group.getColorScheme(); // was ((PictureFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            case 4:
                scheme = group.getColorScheme(); // was ((TextureFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            case 5:
                scheme = group.getColorScheme(); // was ((ThemeFillGroup) group); the scheme is ShapeGroup2's own, overridden per group kind
                break;
            default:
                break;
        }
        return scheme != null ? scheme.getColor(index) : localColorValue;
    }

    public static g parseColorFunction(String value, g color) {
        if (color != null && value != null && value.length() != 0) {
            int open = value.indexOf("(");
            int close = value.indexOf(")");
            if (open != -1 && close != -1) {
                String argument = value.substring(open + 1, close);
                if (argument != null) {
                    int amount = NumberParser2.parseInt(argument, -1);
                    if (value.indexOf("shadow") != -1) {
                        return transformColor(1, amount, color);
                    }
                    if (value.indexOf("lighten") != -1) {
                        return transformColor(3, amount, color);
                    }
                    if (value.indexOf("darken") != -1) {
                        return transformColor(1, amount, color);
                    }
                }
            }
            return g.c;
        }
        return null;
    }

    public static IntArrayList parsePathFormula(IntArrayList path, String formula) {
        StringBuffer buffer = new StringBuffer();
        IntArrayList values = new IntArrayList();
        int length = formula.length();
        String token = null;
        int formulaRef = 0;
        int count = 0;
        int start = 0;
        int relativeLine = 0;
        int relativeCurve = 0;
        int relativeMove = 0;
        for (int i = 0; i < length; i++) {
            char ch = formula.charAt(i);
            separator: {
                if (ch >= '0' && ch <= '9' || ch == '.' || ch == '-') {
                    buffer.append(ch);
                } else {
                    if (ch != ',') {
                        if (i <= 0 || !isValueSeparator(ch)) {
                            break separator;
                        }
                        int prev = i - 1;
                        if (isValueSeparator(formula.charAt(prev)) && formula.charAt(prev) != ',') {
                            break separator;
                        }
                    }
                    if (buffer.length() == 0) {
                        buffer.append(0);
                    }
                    if (formulaRef != 0) {
                        values.add(NumberParser2.parseInt(buffer.toString(), 0) + Integer.MIN_VALUE);
                        buffer.setLength(0);
                        formulaRef = 0;
                    } else {
                        values.add(NumberParser2.parseInt(buffer.toString(), 0));
                        buffer.setLength(0);
                    }
                    count++;
                }
            }
            int last = length - 1;
            if (i == last && (ch == ',' || !isValueSeparator(ch))) {
                if (buffer.length() == 0) {
                    buffer.append(0);
                }
                if (formulaRef != 0) {
                    values.add(NumberParser2.parseInt(buffer.toString(), 0) + Integer.MIN_VALUE);
                    buffer.setLength(0);
                    formulaRef = 0;
                } else {
                    values.add(NumberParser2.parseInt(buffer.toString(), 0));
                    buffer.setLength(0);
                }
                count++;
            }
            if (ch == '@') {
                formulaRef = 1;
            }
            if (ch == 'r') {
                int prev = i - 1;
                if (formula.charAt(prev) != 'a' && formula.charAt(prev) != 'w') {
                    start = values.size();
                    relativeLine = 1;
                }
            }
            if (relativeLine != 0 && start > 1 && start < values.size() - 1) {
                values.set(start, values.get(start - 2) + values.get(start));
                int next = start + 1;
                start--;
                values.set(next, values.get(start) + values.get(next));
                relativeLine = 0;
                start = 0;
            }
            if (ch == 'v') {
                start = values.size();
                relativeCurve = 1;
            }
            if (relativeCurve != 0 && start > 1 && start < values.size() - 5) {
                int baseX = start - 2;
                values.set(start, values.get(baseX) + values.get(start));
                int next = start + 1;
                int baseY = start - 1;
                values.set(next, values.get(baseY) + values.get(next));
                int index2 = start + 2;
                values.set(index2, values.get(baseX) + values.get(index2));
                int index3 = start + 3;
                values.set(index3, values.get(baseY) + values.get(index3));
                int index4 = start + 4;
                values.set(index4, values.get(baseX) + values.get(index4));
                start += 5;
                values.set(start, values.get(baseY) + values.get(start));
                relativeCurve = 0;
                start = 0;
            }
            if (ch == 't' && formula.charAt(i - 1) != 'a') {
                start = values.size();
                relativeMove = 1;
            }
            if (relativeMove != 0 && start > 1 && start < values.size() - 1) {
                values.set(start, values.get(start - 2) + values.get(start));
                int next = start + 1;
                start--;
                values.set(next, values.get(start) + values.get(next));
                start = 0;
                relativeMove = 0;
            }
            String command = "r";
            if (ch == 'm') {
                applyFormulaToken(path, token, count);
                token = "m";
            } else if (ch == 'l' && i > 0 && formula.charAt(i - 1) != 'a') {
                if ("r".equals(token) || "l".equals(token)) {
                    continue;
                }
                applyFormulaToken(path, token, count);
                token = "l";
            } else {
                commandFound: {
                    if (ch == 'r') {
                        int prev = i - 1;
                        if (formula.charAt(prev) != 'a' && formula.charAt(prev) != 'w') {
                            if (!"l".equals(token) && !"r".equals(token)) {
                                applyFormulaToken(path, token, count);
                                break commandFound;
                            }
                            continue;
                        }
                    }
                    if (ch == 'c') {
                        applyFormulaToken(path, token, count);
                        command = "c";
                    } else if (ch == 'x' && formula.charAt(i - 1) != 'q') {
                        applyFormulaToken(path, token, count);
                        command = "x";
                    } else if (ch == 'e' && formula.charAt(i - 1) != 'a') {
                        applyFormulaToken(path, token, count);
                        if (i == last) {
                            path.add(32768);
                        }
                        command = "e";
                    } else if (ch == 't' && formula.charAt(i - 1) != 'a') {
                        applyFormulaToken(path, token, count);
                        command = "t";
                    } else if (ch == 'v') {
                        applyFormulaToken(path, token, count);
                        command = "v";
                    } else if (ch == 'n') {
                        int next = i + 1;
                        if (formula.charAt(next) == 'f') {
                            applyFormulaToken(path, token, count);
                            command = "nf";
                        } else {
                            if (formula.charAt(next) != 's') {
                                continue;
                            }
                            applyFormulaToken(path, token, count);
                            command = "ns";
                        }
                    } else if (ch == 'a') {
                        int next = i + 1;
                        if (formula.charAt(next) == 'e') {
                            applyFormulaToken(path, token, count);
                            command = "ae";
                        } else if (formula.charAt(next) == 'l') {
                            applyFormulaToken(path, token, count);
                            command = "al";
                        } else if (formula.charAt(next) == 't') {
                            applyFormulaToken(path, token, count);
                            command = "at";
                        } else {
                            if (formula.charAt(next) != 'r') {
                                continue;
                            }
                            applyFormulaToken(path, token, count);
                            command = "ar";
                        }
                    } else if (ch == 'w') {
                        int next = i + 1;
                        if (formula.charAt(next) == 'a') {
                            applyFormulaToken(path, token, count);
                            command = "wa";
                        } else {
                            if (formula.charAt(next) != 'r') {
                                continue;
                            }
                            applyFormulaToken(path, token, count);
                            command = "wr";
                        }
                    } else {
                        if (ch != 'q') {
                            if (i == last && (ch == ',' || !isValueSeparator(ch))) {
                                applyFormulaToken(path, token, count);
                            }
                            continue;
                        }
                        int next = i + 1;
                        if (formula.charAt(next) == 'x') {
                            applyFormulaToken(path, token, count);
                            command = "qx";
                        } else if (formula.charAt(next) == 'y') {
                            applyFormulaToken(path, token, count);
                            command = "qy";
                        } else {
                            if (formula.charAt(next) != 'b') {
                                continue;
                            }
                            applyFormulaToken(path, token, count);
                            command = "qb";
                        }
                    }
                }
                token = command;
            }
            count = 0;
        }
        return values;
    }

    public static EditableObject createShapeObject(DoorsRecord record, emo.book.model.SheetView sheet, IntHashtable2 attrTable,
            CellAttribute cell, int row, int column, Object source, int objectType, boolean asPicture) {
        CellImage cellImage = null;
        ShapeObject shape;
        if (objectType == 1703936) {
            int extAttrValue = cell.getExtAttrValue(16256);
            String rototalSrcImage;
            if (extAttrValue != Integer.MAX_VALUE && extAttrValue != 0) {
                rototalSrcImage = ImageKit.getRototalSrcImage(ImageKit.getImage(((PictureObject) source).getImagePath(), true, null, false), extAttrValue - 1); // choice: the whole picture at best quality, not sized to a shape
            } else {
                rototalSrcImage = null;
            }
            PictureObject picture = rototalSrcImage == null
                    ? (PictureObject) ((PictureObject) source).clone(record, -1, record, -1, 0)
                    : new PictureObject(rototalSrcImage);
            shape = new ShapeObject(record, picture, 75, null, null);
        } else if (objectType == 65536) {
            shape = new ShapeObject(record, (ChartObject) source, 201, null, null);
        } else if (objectType != 1716224 && objectType != 1716480 && objectType == 3080192) {
            ((OleData) source).load();
            FcKit.prepareTempFile(".png");
            if (asPicture) {
                PictureObject picture = new PictureObject();
                picture.setDoorsRecord(record);
                shape = new ShapeObject(record, picture, 75, null, null);
            } else {
                EmbeddedPicture data = new EmbeddedPicture(); // choice: the embedded OLE content, as the twin ShapeParser builds it beside a PictureObject
                data.setDoorsRecord(record);
                data.setMode(1); // choice: the type is EmbeddedPicture's mode bit, which StreamWriter reads back as the blip type (first-commit getBlipType, now getMode)
                shape = new ShapeObject(record, data, 75, null, null);
            }
        } else {
            shape = null;
        }
        if (shape != null) {
            shape.setFillAttr(AttrKit.copyAttr(record.getOwner().getRecordCache(), shape.getTypeCodeB(), shape.getFillAttr(), false));
            shape.setLineFillIndex(AttrKit.copyAttr(shape.getAttrSheet(), shape.getTypeCodeB(), shape.getAuxType(), false));
            shape.setWrapMode(0);
            if (shape.isFlipV()) {
                shape.setFlipV(false);
            }
            DoorsObject doorsObject = (DoorsObject) cell;
            if (doorsObject.getDoorsObjectType() == 2822400) {
                int extAttrValue = cell.getExtAttrValue(32715);
                if (extAttrValue != Integer.MAX_VALUE && record.getRaw(30, extAttrValue) != null) {
                    shape.setStyleIndex(extAttrValue);
                }
            }
            int endRow = row + 1;
            int endColumn = column + 1;
            TextStyle format = (TextStyle) attrTable.get(cell.getAttrIndex()); // the callers' table maps attr index -> TextStyle
            float cellWidth = sheet.getColumnWidth(column, true);
            float cellHeight = sheet.getRowHeight(row, true);
            boolean merged;
            if (format != null) {
                merged = format.indent;
                if (merged) {
                    Vector<CellRange> ranges = sheet.getMergedRanges();
                    int rangeCount = ranges != null ? ranges.size() : 0;
                    for (int i = 0; i < rangeCount; i++) {
                        CellRange range = ranges.elementAt(i);
                        if (range.getStartRow() == row && range.getStartColumn() == column) {
                            int rangeEndRow = range.getEndRow();
                            int rangeEndColumn = range.getEndColumn();
                            endRow = rangeEndRow + 1;
                            endColumn = rangeEndColumn + 1;
                            cellHeight = 0.0F;
                            for (int r = row; r < endRow; r++) {
                                cellHeight += (float) sheet.getRowHeight(r, true);
                            }
                            cellWidth = 0.0F;
                            for (int c = column; c < endColumn; c++) {
                                cellWidth += (float) sheet.getColumnWidth(c, true);
                            }
                            break;
                        }
                    }
                }
            } else {
                merged = false;
            }
            float left;
            float bottom;
            int sized;
            float top;
            int useDefault;
            float right;
            computed: {
                if (objectType != 3080192 && objectType != 1716224 && objectType != 1716480) {
                    if (objectType == 1703936 || objectType == 65536) {
                        if (objectType == 65536) {
                            cellImage = (CellImage) source;
                        }
                        if (cellImage == null && doorsObject.getDoorsObjectType() == 2822400) {
                            CellAttribute cellAttr = (CellAttribute) sheet.getCell(row, column);
                            if (cellAttr instanceof CellImage) {
                                cellImage = (CellImage) cellAttr;
                            }
                        }
                        if (cellImage != null) {
                            if (!cellImage.hasImageSize()) {
                                useDefault = 1;
                            } else {
                                if (!cellImage.isFillCell()) {
                                    float scaleX = cellImage.getScaleX();
                                    float scaleY = cellImage.getScaleY();
                                    if (cellImage.isUniformScale()) {
                                        scaleX = cellImage.getUniformScale();
                                        scaleY = scaleX;
                                    }
                                    int hAlign = cellImage.getHorizontalAlign();
                                    int vAlign = cellImage.getVerticalAlign();
                                    float marginX = cellImage.getMarginX();
                                    float marginY = cellImage.getMarginY();
                                    float imageWidth = cellImage.getImageWidth();
                                    float imageHeight = cellImage.getImageHeight();
                                    if (hAlign != 0) {
                                        if (hAlign != 1) {
                                            if (hAlign == 2) {
                                                float span = imageWidth * scaleX + marginX;
                                                if (cellWidth > span) {
                                                    left = cellWidth - span;
                                                } else {
                                                    left = 0.0F;
                                                }
                                            } else {
                                                left = -1.0F;
                                            }
                                        } else {
                                            float span = imageWidth * scaleX;
                                            if (cellWidth > span + marginX) {
                                                left = (cellWidth - span) / 2.0F - marginX;
                                            } else {
                                                left = marginX;
                                            }
                                        }
                                    } else {
                                        left = marginX;
                                    }
                                    float scaledWidth = imageWidth * scaleX;
                                    right = cellWidth > marginX + scaledWidth ? scaledWidth + left : -1.0F;
                                    if (vAlign != 0) {
                                        if (vAlign != 1) {
                                            if (vAlign == 2) {
                                                float span = imageHeight * scaleY + marginY;
                                                if (cellHeight > span) {
                                                    top = cellHeight - span;
                                                } else {
                                                    top = 0.0F;
                                                }
                                            } else {
                                                top = -1.0F;
                                            }
                                        } else {
                                            float span = imageHeight * scaleY;
                                            if (cellHeight > span + marginY) {
                                                top = (cellHeight - span) / 2.0F - marginY;
                                            } else {
                                                top = marginY;
                                            }
                                        }
                                    } else {
                                        top = marginY;
                                    }
                                    float scaledHeight = imageHeight * scaleY;
                                    bottom = cellHeight > marginY + scaledHeight ? scaledHeight + top : -1.0F;
                                    sized = 1;
                                    useDefault = 0;
                                    break computed;
                                }
                                useDefault = 0;
                            }
                        } else {
                            useDefault = 0;
                        }
                    } else {
                        useDefault = 0;
                    }
                } else {
                    useDefault = 1;
                }
                sized = 0;
                right = -1.0F;
                left = -1.0F;
                bottom = -1.0F;
                top = -1.0F;
            }
            if (useDefault != 0) {
                right = cellWidth > 19.0F ? 19.0F : 0.0F;
                if (cellHeight > 19.0F) {
                    top = (cellHeight - 19.0F) / 2.0F;
                    bottom = 19.0F + top;
                } else {
                    bottom = 0.0F;
                    top = 0.0F;
                }
                left = 0.0F;
                sized = 1;
            }
            float width = right - left;
            shape.setSize(width > 0.0F ? width : cellWidth, bottom - top > 0.0F ? bottom - top : cellHeight);
            int startColumn;
            int startRow;
            anchored: {
                if (sized != 0) {
                    if (right > 0.0F) {
                        if (merged) {
                            float remaining = right;
                            for (int c = column; c <= endColumn; c++) {
                                float size = sheet.getColumnWidth(c, true);
                                if (remaining <= size) {
                                    endColumn = c;
                                    right = remaining;
                                    break;
                                }
                                remaining -= size;
                                if (remaining < 0.0F) {
                                    break;
                                }
                            }
                        } else {
                            endColumn--;
                        }
                    } else {
                        right = 0.0F;
                    }
                    leftFound: {
                        if (left > 0.0F) {
                            if (merged) {
                                startColumn = column;
                                float remaining = left;
                                for (; startColumn <= endColumn; startColumn++) {
                                    float size = sheet.getColumnWidth(startColumn, true);
                                    if (remaining <= size) {
                                        left = remaining;
                                        break leftFound;
                                    }
                                    remaining -= size;
                                    if (remaining < 0.0F) {
                                        break;
                                    }
                                }
                            }
                            startColumn = column;
                        } else {
                            startColumn = column;
                            left = 0.0F;
                        }
                    }
                    if (bottom > 0.0F) {
                        if (merged) {
                            int r = row;
                            float remaining = bottom;
                            while (true) {
                                if (r <= endRow) {
                                    float size = sheet.getRowHeight(r, true);
                                    if (remaining <= size) {
                                        endRow = r;
                                        break;
                                    }
                                    remaining -= size;
                                    if (!(remaining < 0.0F)) {
                                        r++;
                                        continue;
                                    }
                                }
                                remaining = bottom;
                                break;
                            }
                            bottom = remaining;
                        } else {
                            endRow--;
                        }
                    } else {
                        bottom = 0.0F;
                    }
                    if (top > 0.0F) {
                        if (merged) {
                            startRow = row;
                            float remaining = top;
                            for (; startRow <= endRow; startRow++) {
                                float size = sheet.getRowHeight(startRow, true);
                                if (remaining <= size) {
                                    top = remaining;
                                    break anchored;
                                }
                                remaining -= size;
                                if (remaining < 0.0F) {
                                    break;
                                }
                            }
                        }
                        startRow = row;
                    } else {
                        startRow = row;
                        top = 0.0F;
                    }
                } else {
                    startRow = row;
                    startColumn = column;
                }
            }
            if (endRow >= 1048576) {
                endRow = 1048575;
                bottom = sheet.getRowHeight(1048575, true);
            }
            if (endColumn >= 16384) {
                endColumn = 16383;
                right = sheet.getColumnWidth(16383, true);
            }
            shape.setStartRow(startRow);
            shape.setStartXOffset(!(left >= 0.0F) ? 0.0F : left);
            shape.setStartColumn(startColumn);
            shape.setStartYOffset(!(top >= 0.0F) ? 0.0F : top);
            shape.setEndRow(endRow);
            shape.setEndXOffset(!(right >= 0.0F) ? 0.0F : right);
            shape.setEndColumn(endColumn);
            shape.setEndYOffset(bottom >= 0.0F ? bottom : 0.0F);
        }
        return shape;
    }

    public static EditableObject buildFromString(String data, DoorsRecord record, int editorType, WPDocument document) {
        ShapeObject shape = null;
        if (record == null) {
            return null;
        }
        ClipItem clipItem = DocumentSaver.openClipItem(data); // choice: data is the temp clip file that encodeObject writes (DocumentSaver.saveToTempFile); openClipItem reads it back, and its table holds the {1, 1769472, record id, 49, index} cells read below
        if (clipItem != null) {
            RecordSet recordSet = clipItem.getRecordSet();
            int[][][] table = (int[][][]) recordSet.getIndexTable();
            int length = table.length;
            int count = 0;
            for (int i = 0; i < length; i++) {
                int[][] entries = table[i];
                for (int[] entry : entries) {
                    if ((entry[1] & 0x1b0000) == 1769472) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                return null;
            }
            ShapeObject[] shapes = new ShapeObject[count];
            int index = 0;
            for (int i = 0; i < length; i++) {
                for (int[] entry : table[i]) {
                    if ((entry[1] & 0x1b0000) == 1769472) {
                        DoorsRecord source = recordSet.getRecord(entry[2]);
                        int kind = entry[0];
                        if (kind != 0) {
                            if (kind != 1) {
                                shapes[index] = null;
                            } else {
                                shapes[index] = (ShapeObject) source.getObject(entry[3], entry[4]);
                            }
                        } else {
                            shapes[index] = (ShapeObject) source.getAttribute(entry[3], entry[4]);
                        }
                        index++;
                    }
                }
            }
            shape = (ShapeObject) shapes[0].copyTo(shapes[0].getRecord(), record, 0, false);
            if (shape.isGroup()) {
                EditableObject[] children = shape.getChildren();
                int textIndex = 0;
                SheetNode[] contents = null;
                for (int i = 0; i < children.length; i++) {
                    SolidObjectEditor content = children[i].getContent();
                    if (content != null && content instanceof TextObject) {
                        if (contents == null) {
                            contents = (SheetNode[]) clipItem.getItems();
                        }
                        TextObject textObject = (TextObject) content;
                        textObject.setEditorType(editorType);
                        textObject.setDefaultTextType((byte) -1);
                        WPDocument target;
                        if (editorType == 13) {
                            target = document;
                        } else {
                            target = (WPDocument) textObject.getEWord().getDocument();
                        }
                        target.setPrintConstructDoc(true);
                        target.paste(contents[textIndex], textObject.getRange());
                        target.setPrintConstructDoc(false);
                        textIndex++;
                    }
                }
            }
            shape.attachOwner(null, false); // choice: attach(owner, false) is attachOwner, as ShapeObject.setOwner calls it
        }
        return shape;
    }

    public static String getPresetPath(emo.elbow.ShapeObject path, int type) {
        String result = path.getLabel(); // choice: the shape's VML path string is its label (ShapeLibrary setLabel), as the twin VmlShapeWriter writes fixed paths per type and else the label
        if (type != 205) {
            if (type != 237) {
                if (type != 240) {
                    if (type != 246) {
                        if (type != 274) {
                            switch (type) {
                                case 209:
                                    result = "m16994,15388l16994,13553,19535,13553,19535,10729,19535,6776,19535,,10800,,2065,,2065,6776,2065,10729,2065,13553,4606,13553,4606,15388,,15388,,21600,10800,21600,21600,21600,21600,15388,16994,15388xem4606,15388l4606,13553,16994,13553,16994,15388,4606,15388em4606,11294l4606,2259,16994,2259,16994,11294,4606,11294m13976,17082l13976,16376,20171,16376,20171,17082,13976,17082e";
                                    break;
                                case 210:
                                    result = "m21022,20295l18828,18396,18828,13174,15478,13174,15478,11631,17326,11631,17326,11156,17326,,10858,,4274,,4274,11037,4274,11631,6122,11631,6122,13174,2772,13174,2772,18514,693,20295,462,20413,231,20651,116,20888,,21125,,21244,116,21363,116,21481,231,21481,347,21600,578,21600,693,21600,10858,21600,20907,21600,21138,21600,21253,21600,21369,21481,21484,21481,21600,21363,21600,21244,21600,21125,21484,20888,21369,20651,21253,20413,21022,20295xem18019,18514l17326,17921,4389,17921,3696,18514,18019,18514xem19174,19701l18481,19108,3119,19108,2426,19701,19174,19701xem20560,20769l19867,20176,1848,20176,1155,20769,20560,20769xem18828,18396l17442,17209,4158,17209,2772,18514m13168,14123l13168,14716,17788,14716,17788,14123,13168,14123xem6122,1899l6122,9732,15478,9732,15478,1899,6122,1899m6122,11631l15478,11631,15478,13174,6122,13174,6122,11631xe";
                                    break;
                                case 211:
                                    result = "m18250,17743l17557,16971,5429,16971,4736,17743,18250,17743xem18250,17743,19405,19131l18712,18360,4274,18360,3581,19131,19405,19131xem19405,19131,20560,20520l19867,19749,3119,19749,2426,20520,20560,20520xem20560,20520,4620,16971l5313,16200,7624,16200,7624,14194,5891,14194,5891,,12013,,18135,,18135,10800,18135,14194,16402,14194,16402,16200,17788,16200,19059,17743,21022,19903,21253,20057,21369,20366,21600,20674,21600,20829,21600,20983,21600,21137,21600,21291,21600,21291,21484,21446,21369,21446,21138,21600,21022,21600,10973,21600,2079,21600,1848,21600,1733,21446,1617,21446,1502,21291,1386,21291,1386,21137,1386,20983,1386,20829,1502,20674,1617,20366,1733,20057,1964,19903,,19903,,10800,,2777,4620,2777,4620,16971m4620,16971,4620,16971l4158,17434,2541,19286,1964,19903,4620,16971xem7624,2314,16402,2314l16402,11880,7624,11880,7624,2314xem578,4011,4043,4011l4043,4320,578,4320,578,4011xm7624,14194l16402,14194,16402,16200,7624,16200";
                                    break;
                                case 212:
                                    result = "m10800,21600l19872,21600,19872,19623,21600,19623,21600,11104,21600,1217,21600,913,21384,761,21168,456,20952,304,20736,152,20520,,19872,,19440,,10800,,1944,,1512,,1080,,648,152,432,304,216,456,,761,,913,,1217,,11104,,19623,1728,19623,1728,21600,10800,21600xem17496,11256l17712,11256,17928,11256,17928,11104,18144,11104,18144,10952,18144,10800,18144,2586,18144,2434,18144,2282,17928,2130,17712,1977,17496,1977,3888,1977,3672,1977,3456,1977,3456,2130,3240,2130,3240,2282,3024,2282,3024,2434,3024,2586,3024,10800,3024,10952,3240,11104,3456,11256,3672,11256,3888,11256,17496,11256m2808,19623l2808,19927,2808,21144,2808,21600,2808,19623m4104,19623l4104,19927,4104,21144,4104,21600,4104,19623m5184,19623l5184,19927,5184,21144,5184,21600,5184,19623m6480,19623l6480,19927,6480,21144,6480,21600,6480,19623m7560,19623l7560,19927,7560,21144,7560,21600,7560,19623m8856,19623l8856,19927,8856,21144,8856,21600,8856,19623m10152,19623l10152,19927,10152,21144,10152,21600,10152,19623m11232,19623l11232,19927,11232,21144,11232,21600,11232,19623m12528,19623l12528,19927,12528,21144,12528,21600,12528,19623m13608,19623l13608,19927,13608,21144,13608,21600,13608,19623m14904,19623l14904,19927,14904,21144,14904,21600,14904,19623m16200,19623l16200,19927,16200,21144,16200,21600,16200,19623m17280,19623l17280,19927,17280,21144,17280,21600,17280,19623m18576,19623l18576,19927,18576,21144,18576,21600,18576,19623m19872,19623l16848,19623,5400,19623,1728,19623,19872,19623m12096,14146l12096,13386,19224,13386,19224,14146,12096,14146e";
                                    break;
                                default:
                                    switch (type) {
                                        case 268:
                                            result = "m21600,11183l21600,14017,21600,21600,10800,21600,2353,21600,2353,18996,1991,18919,1689,18766,1388,18536,1086,18230,905,18000,664,17617,483,17387,362,17004,302,16621,181,16315,121,15932,60,15626,,15243,,14936,,14630,60,14323,121,13787,302,13251,483,12715,724,12255,1026,11719,1327,11336,1508,11183,1750,11030,1931,10877,2172,10800,4646,10800,10800,6587,20454,,20755,1226,6034,11183,21600,11183xem2353,18996l5551,18996,17618,18996,21600,18996,2353,18996m3017,18996l3017,19455,3017,21064,3017,21600,3017,18996m3861,18996l3861,19455,3861,21064,3861,21600,3861,18996m4646,18996l4646,19455,4646,21064,4646,21600,4646,18996m5430,18996l5430,19455,5430,21064,5430,21600,5430,18996m6275,18996l6275,19455,6275,21064,6275,21600,6275,18996m7059,19455l7059,21064,7059,21600,7059,18996,7844,18996m7844,19455l7844,21064,7844,21600,7844,18996,8688,18996m8688,19455l8688,21064,8688,21600,8688,18996,9473,18996m9473,19455l9473,21064,9473,21600,9473,18996,10317,18996m10317,19455l10317,21064,10317,21600,10317,18996,11102,18996m11102,19455l11102,21064,11102,21600,11102,18996,11946,18996m11946,21064l11946,21600,11946,18996,12731,18996,12731,19455m12731,21064l12731,21600,12731,18996,13515,18996,13515,19455m13515,21064l13515,21600,13515,18996,14360,18996,14360,19455m14360,21064l14360,21600,14360,18996,15144,18996,15144,19455m15144,21064l15144,21600,15144,18996,15989,18996,15989,19455m15989,21064l15989,21600,15989,18996,16773,18996,16773,19455m16773,21600l16773,18996,17558,18996,17558,19455,17558,21064m17558,21600l17558,18996,18402,18996,18402,19455,18402,21064m18402,21600l18402,18996,19187,18996,19187,19455,19187,21064m19187,21600l19187,18996,20031,18996,20031,19455,20031,21064m20031,21600l20031,18996,20816,18996,20816,19455,20816,21064,20816,21600m19488,11872l20031,11872,20031,12332,19488,12332,19488,11872m20454,11872l21057,11872,21057,12332,20454,12332,20454,11872e";
                                            break;
                                        case 269:
                                            result = "m0,0l21600,,21600,21600,,21600,,0xem1662,1709l9046,1709,9046,2331,1662,2331,1662,1709m0,4351l10892,4351,10892,14141,21600,14141m11631,1243l20492,1243,20492,1554,11631,1554,11631,1243m11631,3263l20492,3263,20492,3574,11631,3574,11631,3263m11631,6060l20492,6060,20492,6371,11631,6371,11631,6060m11631,8081l20308,8081,20308,8391,11631,8391,11631,8081m11631,4196l12369,4196,12369,4817,11631,4817,11631,4196m14400,4196l15138,4196,15138,4817,14400,4817,14400,4196m16985,4196l17723,4196,17723,4817,16985,4817,16985,4196m19754,4196l20492,4196,20492,4817,19754,4817,19754,4196m11631,9635l12369,9635,12369,10256,11631,10256,11631,9635m14400,9635l15138,9635,15138,10256,14400,10256,14400,9635m16985,9635l17723,9635,17723,10256,16985,10256,16985,9635m19754,9635l20492,9635,20492,10256,19754,10256,19754,9635m10892,14141l10892,15384,10892,20046,10892,21600,10892,14141m10892,4351l10892,3574,10892,932,10892,,10892,4351e";
                                            break;
                                        case 270:
                                            result = "m10595,21600l21600,21600,21600,10800,21600,,10709,,,,,10545,,21600,10595,21600xem9478,6945l8157,7200,6835,7625,5787,8249,4762,9014,4375,9524,3987,10006,3646,10431,3349,10913,3144,11537,2962,12076,2848,12557,2848,13124,2962,13861,3053,14400,3258,14995,3532,15619,3828,16157,4170,16781,4671,17263,5104,17688,5696,18057,6334,18425,6927,18794,7656,18964,8339,19219,9091,19332,9866,19474,10709,19474,11438,19474,12213,19332,12965,19219,13739,18964,14377,18794,15061,18425,15608,18057,16200,17688,16724,17263,17134,16781,17613,16157,17863,15619,18159,14995,18342,14400,18456,13861,18547,13124,18456,12557,18342,12076,18251,11537,17954,10913,17704,10431,17430,10006,17020,9524,16633,9014,15699,8362,14582,7625,13352,7200,12030,6945m10800,12557l11096,12444,11301,12444,11438,12331,11643,12076,11825,11820,11939,11594,11939,11282,12030,11055,12030,3912,11939,3543,11939,3288,11825,3061,11643,2806,11438,2636,11301,2494,11096,2381,10800,2381,10595,2381,10299,2494,10162,2636,9957,2806,9775,3061,9661,3288,9661,3543,9570,3912,9570,11055,9661,11282,9661,11594,9775,11820,9957,12076,10162,12331,10299,12444,10595,12444,10800,12557m6289,6463l6539,6350,6722,6350,7018,6094,7223,5981,7405,5669,7519,5414,7610,5074,7610,4706,7610,4337,7519,4139,7405,3770,7223,3543,7018,3288,6722,3175,6539,3061,6289,3061,5992,3061,5696,3175,5514,3288,5309,3543,5104,3770,4967,4139,4967,4337,4876,4706,4967,5074,4967,5414,5104,5669,5309,5981,5514,6094,5696,6350,5992,6350,6289,6463m15311,6463l15061,6350,14878,6350,14582,6094,14377,5981,14195,5669,14081,5414,13990,5074,13990,4706,13990,4337,14081,4139,14195,3770,14377,3543,14582,3288,14878,3175,15061,3061,15311,3061,15608,3061,15904,3175,16086,3288,16382,3543,16496,3770,16633,4139,16633,4337,16724,4706,16633,5074,16633,5414,16496,5669,16382,5981,16086,6094,15904,6350,15608,6350,15311,6463e";
                                            break;
                                        case 271:
                                            result = "m11172,21600l13854,21600,21600,13811,21600,11834,21600,,11172,,,,,11594,,21600,11172,21600xem6376,8418l5482,9677,4886,11025,4350,12253,4022,13511,4022,13991,4022,14620,4022,15279,4141,15758,4350,16297,4558,16687,4767,17106,5154,17556,5571,17915,6108,18245,6614,18454,7150,18574,7716,18694,8372,18694,9087,18694,9713,18574,10428,18364,11172,18155,11768,17825,12513,17436,13198,17016,13854,16567,14569,15998,15194,15459,15790,14740,16327,14080,16803,13391,17250,12732,17578,12043,17846,11324,18055,10575,18263,9976,18382,9227,18472,8628,18382,7999,18382,7400,18144,6860,17935,6321,17667,5842,17250,5393,16922,5033,16446,4793,15999,4584,15463,4374,14986,4254,14450,4164,13854,4164,13318,4254,12096,4494,10845,5033,9504,5602,8372,6531m10845,11025l11053,10695,11172,10485,11292,10246,11292,9976,11292,9766,11172,9437,11053,9227,10845,9017,6376,4584,6227,4374,6018,4254,5810,4164,5482,4164,5273,4164,5005,4254,4767,4374,4558,4584,4350,4793,4231,5033,4231,5303,4141,5512,4231,5722,4231,6052,4350,6261,4558,6411,8968,11025,9176,11115,9504,11234,9713,11324,9921,11324,10189,11324,10428,11234,10636,11115,10845,11025m3545,10695l3754,10485,3903,10156,3903,9976,4022,9677,3903,9347,3903,9017,3754,8868,3545,8628,3337,8418,3098,8209,2801,8089,2473,8089,2205,8089,1996,8209,1668,8418,1460,8628,1222,8868,1192,9017,1073,9347,1073,9677,1073,9976,1192,10156,1222,10485,1460,10695,1668,10905,1996,11025,2205,11115,2473,11115,2801,11115,3098,11025,3337,10905,3545,10695m10636,3565l10428,3775,10159,3925,9921,3925,9623,4044,9295,3925,8968,3925,8819,3775,8491,3565,8372,3355,8163,3116,8163,2816,8044,2487,8163,2217,8163,2007,8372,1678,8491,1468,8819,1228,8968,1198,9295,1079,9623,1079,9921,1079,10159,1198,10428,1228,10636,1468,10845,1678,10964,2007,11053,2217,11053,2487,11053,2816,10964,3116,10845,3355,10636,3565e";
                                            break;
                                        case 272:
                                            result = "m17641,17591l18067,17165,18443,16689,18794,16162,19144,15661,19420,15135,19645,14584,19871,13982,20071,13406,20297,13456,20472,13456,20648,13406,20823,13331,20948,13206,21099,13080,21149,12905,21299,12704,21425,12253,21550,11727,21600,11276,21600,10800,21600,10324,21550,9823,21425,9347,21299,8896,21149,8695,21099,8520,20948,8344,20823,8269,20648,8169,20472,8144,20297,8144,20071,8169,19871,7618,19645,7016,19420,6490,19144,5939,18794,5438,18443,4961,18067,4460,17691,4034,17215,3608,16739,3232,16263,2832,15686,2506,15185,2205,14609,1929,14032,1704,13431,1503,13481,1278,13481,1103,13431,952,13356,777,13256,626,13080,526,12930,426,12704,301,12278,175,11802,25,11276,,10825,,10324,,9848,25,9347,175,8921,301,8695,426,8545,526,8394,626,8269,777,8169,952,8144,1103,8144,1278,8219,1503,7618,1704,7066,1929,6490,2205,5939,2456,5438,2781,4961,3132,4485,3533,4059,3959,3633,4385,3232,4861,2857,5387,2506,5889,2205,6465,1955,7016,1729,7568,1529,8169,1303,8144,1128,8144,977,8169,802,8269,652,8344,526,8520,451,8695,326,8896,200,9347,50,9823,,10324,,10800,,11276,50,11727,200,12253,326,12704,451,12905,526,13080,652,13206,802,13331,977,13406,1128,13456,1303,13456,1529,13406,1729,13982,1955,14584,2255,15135,2556,15736,2907,16263,3283,16764,3684,17240,4110,17741,4535,18117,5012,18493,5463,18844,5989,19144,6490,19420,7066,19645,7618,19921,8219,20071,8144,20297,8144,20472,8169,20648,8269,20823,8394,20948,8545,21074,8695,21149,8921,21299,9347,21425,9848,21550,10324,21600,10825,21600,11276,21600,11802,21550,12278,21425,12704,21299,12930,21149,13080,21074,13256,20948,13356,20823,13431,20648,13481,20472,13481,20297,13431,20071,14032,19871,14609,19645,15135,19395,15686,19094,16213,18768,16739,18393,17165,18017,17641,17591xem13431,1503l13080,1428,12780,1378,12479,1278,12128,1253,11802,1203,11477,1203,11151,1153,10825,1153,10449,1153,10174,1203,9798,1203,9472,1253,9171,1278,8820,1378,8545,1428,8219,1503m1529,8169l1453,8520,1403,8820,1303,9121,1253,9447,1228,9823,1228,10098,1178,10449,1178,10800,1178,11126,1228,11502,1228,11777,1253,12128,1303,12429,1403,12755,1453,13080,1529,13406m13431,20071l13080,20172,12780,20222,12479,20297,12128,20347,11802,20397,11477,20397,11151,20447,10825,20447,10449,20447,10174,20397,9798,20397,9472,20347,9171,20297,8820,20222,8545,20172,8219,20071m20071,13406l20172,13080,20222,12755,20297,12429,20347,12128,20397,11777,20447,11502,20447,11126,20447,10800,20447,10449,20447,10098,20397,9823,20347,9447,20297,9121,20222,8820,20172,8520,20071,8169e";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                        } else {
                            result = "m0,2184l6664,,10800,,21600,,21600,11649,21600,19416,15166,21600,10570,21600,,21600,,11528,,2184xem0,2184l0,2184,14706,2184,21600,0m0,2184l14706,2184,14706,5339,14706,17474,14706,21600m1149,3034l13328,3034,13328,3519,1149,3519,1149,3034m1149,4490l13328,4490,13328,4854,1149,4854,1149,4490m1149,5946l13328,5946,13328,6310,1149,6310,1149,5946e";
                        }
                    } else {
                        result = "m10673,0l19186,,21600,4703,21600,10800,21600,16548,18042,16548,18042,21600,10673,21600,3176,21600,3176,16548,,16548,,10800,,4703,2414,,10673,0xem0,4703l3558,4703,17026,4703,21600,4703,,4703m16518,4703l16518,10452,,10452m4320,16548l4320,17419,4320,20555,4320,21600,4320,16548m16899,16548l16899,17419,16899,20555,16899,21600,16899,16548m15247,14981l15247,10452,16899,16548,18042,16548,16518,10452m15247,14981l15247,14981,16772,17942,4447,17942,5972,14981,5972,10452,4320,16548,3176,16548,4701,10452m20202,5574l20711,5574,20711,7839,20202,7839,20202,5574m5972,14981l7496,14981,13341,14981,15247,14981e";
                    }
                } else {
                    result = "m6837,21600l3108,19849,3108,17659,,15178,,10508,,3941,8081,1168,10722,1605,12587,1751,17871,,21600,1751,21600,10508,21600,16346,10722,20286,6837,21600xem3108,5254l2642,4962,777,4232,155,3941m6837,7005l6216,6714,3885,5546,3108,5254m19735,14595l19735,4816,9790,8319,9790,18243,19735,14595m3108,17659l3108,5254,12742,1751m21600,1751l6837,7005,6837,21600e";
                }
            } else {
                result = "m21600,10885l21600,,10634,,,,,10885,,19729,1163,19729,1163,21600,10800,21600,20603,21600,20603,19729,21600,19729,21600,10885xem1163,19729l4320,19729,16449,19729,20603,19729,1163,19729m1495,2381l2160,2381,4985,2381,5982,2381,1495,2381,1495,3402,2160,3402,4985,3402,5982,3402,1495,3402,1495,4422,2160,4422,4985,4422,5982,4422,1495,4422,1495,5443,2160,5443,4985,5443,5982,5443,1495,5443,1495,6463,2160,6463,4985,6463,5982,6463,1495,6463,1495,7483,2160,7483,4985,7483,5982,7483,1495,7483,1495,8504,2160,8504,4985,8504,5982,8504,1495,8504,1495,9524,2160,9524,4985,9524,5982,9524,1495,9524,1495,10545,2160,10545,4985,10545,5982,10545,1495,10545,1495,11565,2160,11565,4985,11565,5982,11565,1495,11565,1495,12586,2160,12586,4985,12586,5982,12586,1495,12586,1495,13606,2160,13606,4985,13606,5982,13606,1495,13606,1495,14627,2160,14627,4985,14627,5982,14627,1495,14627,1495,15647,2160,15647,4985,15647,5982,15647,1495,15647,1495,16668,2160,16668,4985,16668,5982,16668,1495,16668,1495,17688,2160,17688,4985,17688,5982,17688,1495,17688m1994,19729l1994,20069,1994,21260,1994,21600,1994,19729,2658,19729,2658,20069,2658,21260,2658,21600,2658,19729,3489,19729,3489,20069,3489,21260,3489,21600,3489,19729,4320,19729,4320,20069,4320,21260,4320,21600,4320,19729,5151,19729,5151,20069,5151,21260,5151,21600,5151,19729,5982,19729,5982,20069,5982,21260,5982,21600,5982,19729,6812,19729,6812,20069,6812,21260,6812,21600,6812,19729,7643,19729,7643,20069,7643,21260,7643,21600,7643,19729,8474,19729,8474,20069,8474,21260,8474,21600,8474,19729,9305,19729,9305,20069,9305,21260,9305,21600,9305,19729,10135,19729,10135,20069,10135,21260,10135,21600,10135,19729,10966,19729,10966,20069,10966,21260,10966,21600,10966,19729,11797,19729,11797,20069,11797,21260,11797,21600,11797,19729,12462,19729,12462,20069,12462,21260,12462,21600,12462,19729,13292,19729,13292,20069,13292,21260,13292,21600,13292,19729,14123,19729,14123,20069,14123,21260,14123,21600,14123,19729,14954,19729,14954,20069,14954,21260,14954,21600,14954,19729,15785,19729,15785,20069,15785,21260,15785,21600,15785,19729,16615,19729,16615,20069,16615,21260,16615,21600,16615,19729,17446,19729,17446,20069,17446,21260,17446,21600,17446,19729,18277,19729,18277,20069,18277,21260,18277,21600,18277,19729,19108,19729,19108,20069,19108,21260,19108,21600,19108,19729,19938,19729,19938,20069,19938,21260,19938,21600,19938,19729m1495,1531l5982,1531,5982,18539,1495,18539,1495,1531m7311,1531l7975,1531,7975,8334,7311,8334,7311,1531m7145,9865l8142,9865,8142,10715,7145,10715,7145,9865m8972,1531l12462,1531,12462,5443,8972,5443,8972,1531m13625,1531l20271,1531,20271,5443,13625,5443,13625,1531m18609,6463l20437,6463,20437,10885,18609,10885,18609,6463e";
            }
        } else {
            result = "m12960,3927l14760,3927c17640,4713,18000,3535,18000,2356,18000,785,15840,,10800,,6120,,3600,785,3600,2356,3600,3535,4320,4713,6840,3927l8640,3927,8640,5891,6840,5891c5400,5891,4320,7069,4320,8640l4320,10996,2880,10996,2880,8640c2880,7855,2520,7069,1440,7069,720,7069,,7855,,8640l0,10604,,17280c0,18065,720,18851,1440,18851,2520,18851,2880,18065,2880,17280l2880,14531,4320,14531,4320,15709c4320,18458,6840,21600,10800,21600,15120,21600,17280,18458,17280,15709l17280,14531,18720,14531,18720,17280c18720,18065,19440,18851,20160,18851,20880,18851,21600,18065,21600,17280l21600,10604,21600,8640c21600,7855,20880,7069,20160,7069,19440,7069,18720,7855,18720,8640l18720,10996,17280,10996,17280,8640c17280,7069,16200,5891,14760,5891l12960,5891xm12960,3927,2880,10996,4320,10996l4320,14531m2880,14531l2880,10996m17280,10996,18720,10996l18720,14531m17280,14531l17280,10996m8640,3927l12960,3927m12960,5891l8640,5891";
        }
        return result;
    }

    // the value itself, or the fallback when it is null
    public static String valueOrDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }

    // reads the program name from the CompObj stream of an OLE file
    public static String readOleProgramName(String fileName, String name) {
        DataStream stream = null;
        CompoundDocument compoundFile = null;
        done: {
            tooShort: {
                noUserType: {
                    noClipFormat: {
                        try {
                            File file = new File(fileName);
                            if (!file.exists()) {
                                return name;
                            }
                            compoundFile = new CompoundDocument();
                            compoundFile.openFile(file, false);
                            stream = compoundFile.openNamedStreamCached("\u0001CompObj", false);
                            int remaining = stream.readVersion(); // choice: the stream members go by their PagedStream bodies (readVersion = length, setFlags = seek, readUnsignedByte = 4-byte LE read, truncate = skip n), as MS-OLEDS 2.3.8 CompObjStream lays out: 28-byte header, then 4-byte length-prefixed AnsiUserType, ClipboardFormatOrAnsiString, Reserved1 (the ProgID)
                            if (stream == null) {
                                break done;
                            }
                            if (remaining <= 28) {
                                break tooShort;
                            }
                            stream.setFlags(28);
                            remaining -= 28;
                            int userTypeLength = stream.readUnsignedByte();
                            if (remaining <= userTypeLength || userTypeLength <= 0) {
                                break noUserType;
                            }
                            stream.truncate(userTypeLength);
                            int left = remaining - (userTypeLength + 4);
                            int formatLength = stream.readUnsignedByte();
                            if (left > formatLength && formatLength > 0) {
                                stream.truncate(formatLength);
                                formatLength += 4;
                            } else {
                                if (formatLength != -2) {
                                    break noClipFormat;
                                }
                                stream.truncate(4);
                                formatLength += 8;
                            }
                            int rest = left - formatLength;
                            int progIdLength = stream.readUnsignedByte();
                            if (rest > progIdLength && progIdLength > 0) {
                                progIdLength--;
                                name = stream.readString(progIdLength, 0);
                                break done;
                            }
                        } catch (Exception e) {
                            if (stream != null) {
                                stream.close();
                            }
                            if (compoundFile != null) {
                                compoundFile.close();
                                return name;
                            }
                            return name;
                        } catch (Throwable e) {
                            if (stream != null) {
                                stream.close();
                            }
                            if (compoundFile != null) {
                                compoundFile.close();
                            }
                            throw e;
                        }
                        if (stream != null) {
                            stream.close();
                        }
                        compoundFile.close();
                        return name;
                    }
                    if (stream != null) {
                        stream.close();
                    }
                    compoundFile.close();
                    return name;
                }
                if (stream != null) {
                    stream.close();
                }
                compoundFile.close();
                return name;
            }
            if (stream != null) {
                stream.close();
            }
            compoundFile.close();
            return name;
        }
        if (stream != null) {
            stream.close();
        }
        compoundFile.close();
        return name;
    }

    public static String buildPathString(StringBuffer buffer, int[] values, int[] commands) {
        int length = commands.length;
        int pos = 0;
        for (int i = 0; i < length; i++) {
            String command;
            if (commands[i] != 16384) {
                int count;
                int end;
                if (commands[i] > 0 && commands[i] < 4095) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    buffer.append("l");
                    count = commands[i] * 2;
                    end = count + pos;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                if (commands[i] == 8193) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    buffer.append("c");
                    end = pos + 6;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                String name;
                if (commands[i] >> 8 == 163 && (commands[i] - 41732) % 4 == 0) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    count = ((commands[i] - 41732) / 4 + 1) * 8;
                    name = "at";
                    buffer.append(name);
                    end = count + pos;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                if (commands[i] >> 8 == 165 && (commands[i] - 42244) % 4 == 0) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    count = ((commands[i] - 42244) / 4 + 1) * 8;
                    name = "wa";
                    buffer.append(name);
                    end = count + pos;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                if (commands[i] >> 8 == 166 && (commands[i] - 42500) % 4 == 0) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    count = ((commands[i] - 42500) / 4 + 1) * 8;
                    name = "wr";
                    buffer.append(name);
                    end = count + pos;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                if (commands[i] == 43009) {
                    return null;
                }
                if (commands[i] == 43265) {
                    buffer.append("qb");
                    end = pos + 2;
                    appendValues(buffer, pos, values, end);
                    pos = end;
                    continue;
                }
                if (commands[i] == 43520) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    command = "nf";
                } else if (commands[i] == 43776) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == 'm') {
                        appendPoint(buffer, pos, values);
                        pos += 2;
                    }
                    command = "ns";
                } else if (commands[i] == 24577) {
                    command = "x";
                } else {
                    if (commands[i] != 32768) {
                        continue;
                    }
                    command = "e";
                }
            } else {
                command = "m";
            }
            buffer.append(command);
        }
        return buffer.toString();
    }

    public static Vector<int[]> getRanges(IntArrayList list) {
        if (list != null && list.size() != 0) {
            Vector<int[]> ranges = new Vector<>();
            int[] range = new int[2];
            int size = list.size();
            int index = 0;
            int previous = -1;
            int current = -1;
            int inRun = 0;
            int runLength = 0;
            while (index < size) {
                current = list.get(index);
                if (inRun == 0) {
                    range = new int[2];
                    if (index == 0) {
                        range[0] = current;
                    } else {
                        range[0] = previous;
                    }
                    runLength = 0;
                }
                if (previous != current - 1 && index != 0) {
                    if (runLength > 1 && current - previous == 1) {
                        range[1] = previous;
                        ranges.add(range);
                        inRun = 0;
                    } else {
                        range[1] = previous;
                        ranges.add(range);
                        range = new int[2];
                        range[0] = current;
                        inRun = 0;
                        runLength = 0;
                    }
                } else {
                    runLength++;
                    inRun = 1;
                }
                index++;
                previous = current;
            }
            if (previous == current - 1 || current == previous && current != -1) {
                range[1] = current;
                ranges.add(range);
            }
            return ranges;
        }
        return null;
    }

    public static void writeRecord(int low, int high, int length, DataStream stream) {
        stream.writeShort(high);
        stream.writeShort(low);
        stream.skip(length); // choice: the 4-byte recLen of the MS-ODRAW record header; the stream bodies write one byte for writeInt and four little-endian bytes for skip, and every caller patches the length at header + 4 as four bytes
    }

    private static void setCorners(com.android.a.a.d.n first, com.android.a.a.d.n second, com.android.a.a.d.n third,
            float top, float right, float bottom) {
        float x0 = ((com.android.a.a.d.n.b) first).a;
        float y1 = ((com.android.a.a.d.n.b) second).b;
        if (third == null) {
            first.a(x0, (top + y1) / 2.0F);
            second.a((x0 + right) / 2.0F, y1);
        } else {
            float x2 = ((com.android.a.a.d.n.b) third).a;
            first.a(x0, (top + y1) / 2.0F);
            second.a((x0 + x2) / 2.0F, y1);
            third.a(x2, (bottom + y1) / 2.0F);
        }
    }

    public static void applyFormulaToken(IntArrayList path, String token, int count) {
        if (token != null && count >= 0) {
            int code;
            store: {
                curve: {
                    int base;
                    int value;
                    switch (token.hashCode()) {
                        case 99:
                            if (count > 0) {
                                break curve;
                            }
                            return;
                        case 101:
                            {
                                value = 32768;
                                path.add(value);
                                return;
                            }
                        case 108:
                            if (count > 0) {
                                code = count / 2;
                                break store;
                            }
                            return;
                        case 109:
                            for (int i = 0; i < count / 2; i++) {
                                path.add(16384);
                            }
                            return;
                        case 114:
                            if (count > 0) {
                                code = count / 2;
                                break store;
                            }
                            return;
                        case 118:
                            if (count > 0) {
                                break curve;
                            }
                            return;
                        case 120:
                            {
                                value = 24577;
                                path.add(value);
                                return;
                            }
                        case 3121:
                        case 3123:
                            if (count > 0) {
                                base = 41728;
                                break;
                            }
                            return;
                        case 3512:
                            {
                                value = 43520;
                                path.add(value);
                                return;
                            }
                        case 3601:
                            if (count > 0) {
                                value = 43265;
                                path.add(value);
                                return;
                            }
                            return;
                        case 3623:
                            if (count > 0) {
                                base = 42752;
                                break;
                            }
                            return;
                        case 3624:
                            if (count > 0) {
                                base = 43008;
                                break;
                            }
                            return;
                        case 3786:
                            if (count > 0) {
                                base = 42240;
                                break;
                            }
                            return;
                        case 3803:
                            if (count > 0) {
                                base = 42496;
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    code = count / 2 + base;
                    break store;
                }
                code = count / 6 + 8192;
            }
            path.add(code);
        }
    }

    public static void applyTextFlags(DoorsRecord record) {
        if (record != null) {
            int count = record.rowLength(49);
            for (int i = 0; i < count; i++) {
                Object object = record.getObject(49, i);
                if (object != null && object instanceof EditableObject) {
                    ((EditableObject) object).setLaidOut(false);
                }
            }
            int shapeCount = record.rowLength(65);
            for (int i = 0; i < shapeCount; i++) {
                Object object = record.getObject(65, i);
                if (object != null && object instanceof ShapeObject) {
                    ((ShapeObject) object).setLaidOut(false);
                }
            }
        }
    }

    public static void applyConnectorType(emo.elbow.ElbowConnector path, int type, int[] adjusts, float left, float top, float right,
            float bottom) {
        if (adjusts != null && adjusts.length != 0) {
            com.android.a.a.d.n.b first;
            com.android.a.a.d.n.b second;
            switch (type) {
                case 33:
                case 37:
                    path.moveHandle((com.android.a.a.d.n) null, 0);
                    return;
                case 34:
                case 38:
                    path.moveHandle(new com.android.a.a.d.n.b(left + Math.abs(right - left) * adjusts[0] / 21600.0F,
                            (top + bottom) / 2.0F), 0);
                    return;
                case 35:
                case 39:
                    first = new com.android.a.a.d.n.b(left + Math.abs(right - left) * adjusts[0] / 21600.0F, 0.0F);
                    second = new com.android.a.a.d.n.b(0.0F, top + Math.abs(bottom - top) * adjusts[1] / 21600.0F);
                    setCorners(first, second, null, top, right, bottom);
                    break;
                case 36:
                case 40:
                    {
                        float width;
                        first = new com.android.a.a.d.n.b(left + Math.abs(width = right - left) * adjusts[0] / 21600.0F, 0.0F);
                        second = new com.android.a.a.d.n.b(0.0F, top + Math.abs(bottom - top) * adjusts[1] / 21600.0F);
                        com.android.a.a.d.n.b third = new com.android.a.a.d.n.b(left + Math.abs(width) * adjusts[2] / 21600.0F, 0.0F);
                        setCorners(first, second, third, top, right, bottom);
                        path.moveHandle(third, 2);
                        break;
                    }
                default:
                    return;
            }
            path.moveHandle(second, 1);
            path.moveHandle(first, 0);
        }
    }

    public static void applyFlags(EditableObject shape, boolean flag) {
        if (shape == null) {
            return;
        }
        int type = shape.getObjectType();
        if (type == 22 || type == 21) {
            ObjectRotator.flipGroup(shape, flag);
        }
    }

    /** applyFlags for each shape of the array; a null array is skipped. */
    public static void applyFlagsToAll(EditableObject[] shapes, boolean flag) {
        resetDisplayFlagsAll(shapes, flag);
    }

    public static void updateShapeGeometry(EditableObject shape, int[] values, int width, int height) {
        float left = shape.getLeft();
        float top = shape.getTop();
        emo.elbow.ArcShape arc = (emo.elbow.ArcShape) shape.getShape(); // choice: the arc path is the ArcShape geometry, as RecordParser builds arcs
        float scaleX = shape.getWidth();
        float scaleY = shape.getHeight();
        if (width != 0) {
            scaleX = scaleX * 21600.0F / width;
        }
        if (height != 0) {
            scaleY = scaleY * 21600.0F / height;
        }
        arc.setGeometry(scaleX * 2.0F, 2.0F * scaleY, Math.round(values[8] * scaleX / 21600.0F + left),
                Math.round(values[9] * scaleY / 21600.0F + top));
        if (values[4] < 0 && values[4] > -21600) {
            values[4] = -values[4];
        } else if (values[4] < -21600) {
            values[4] += 65536;
        }
        if (values[5] < 0 && values[5] > -21600) {
            values[5] = -values[5];
        } else if (values[5] < -21600) {
            values[5] += 65536;
        }
        if (values[6] < 0 && values[6] > -21600) {
            values[6] = -values[6];
        } else if (values[6] < -21600) {
            values[6] += 65536;
        }
        if (values[7] < 0 && values[7] > -21600) {
            values[7] = -values[7];
        } else if (values[7] < -21600) {
            values[7] += 65536;
        }
        float startX = values[4] * scaleX / 21600.0F + left;
        float startY = values[5] * scaleY / 21600.0F + top;
        float endX = values[6] * scaleX / 21600.0F + left;
        float endY = values[7] * scaleY / 21600.0F + top;
        arc.moveHandle(new com.android.a.a.d.n.b(Math.round(startX), Math.round(startY)), 0);
        arc.moveHandle(new com.android.a.a.d.n.b(Math.round(endX), Math.round(endY)), 1);
    }

    public static void setShapeOthers(EditableObject shape, short[] others) {
        ((DoorsBaseObject) shape).setOthers(others);
    }

    public static void readPathBytes(DataStream stream, ArrayList<Byte> segments, IntArrayList pointTypes,
            IntArrayList segmentCounts, AnimationObject pathAttr, int shapeType, boolean repair) {
        int size = segments.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            byte segment = segments.get(i).byteValue();
            if (segment == 3) {
                total += 6;
            } else if (segment != 2 && segment != 1) {
                if (segment == 0) {
                    total += 2;
                }
            } else {
                total += 4;
            }
        }
        if (total == 0) {
            return;
        }
        int[] points = buildPathPoints(segments, segmentCounts);
        float[] coords = new float[total];
        int index = 0;
        for (int i = 0; i < size; i++) {
            byte segment = segments.get(i).byteValue();
            if (index >= total) {
                break;
            }
            if (segment == 3) {
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
            } else if (segment != 2 && segment != 1) {
                if (segment == 0) {
                    coords[index++] = readScaledFloat(stream, shapeType);
                    coords[index++] = readScaledFloat(stream, shapeType);
                } else if (segment == -1) {
                    int skip = 4;
                    if (shapeType != 4) {
                        skip = 8;
                    }
                    stream.truncate(skip); // choice: skip over one vertex (4 or 8 bytes); truncate is the relative skip, skip() writes an int
                }
            } else {
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
                coords[index++] = readScaledFloat(stream, shapeType);
            }
        }
        pathAttr.setCommands(points); pathAttr.setPoints(coords); // choice: the twin EmbeddedObjectLoader.applyPathPoints sets the buildPathPoints codes with setCommands and the coordinates with setPoints
        int typeCount;
        if (pointTypes != null) {
            typeCount = pointTypes.size();
            for (int i = 0; i < typeCount; i++) {
                int pointIndex = pointTypes.get(i);
                if (pointIndex < points.length) {
                    pathAttr.setSegmentBits(pointIndex, 2, points); // choice: twin EmbeddedObjectLoader.applyPathPoints (sub-path ends, kind 2)
                }
            }
        } else {
            typeCount = 0;
        }
        if (repair) {
            if (typeCount > 0) {
                pathAttr.setClosed(true);
                pathAttr.setFilled(true);
            } else if (size > 1) {
                pathAttr.closeAt(size - 1); // choice: twin EmbeddedObjectLoader.applyPathPoints closes an unmarked path at size - 1
            }
        }
    }

    public static void logException(Exception e) {
        ErrorLog.logMessage("FC_Exception", e);
    }

    private static void appendPoint(StringBuffer buffer, int start, int[] values) {
        for (int i = start; i < start + 2; i++) {
            int value;
            if ((values[i] >> 16 & 0xffff) == 32768) {
                values[i] -= Integer.MIN_VALUE;
                buffer.append("@");
                value = values[i];
            } else {
                if (i == start) {
                    buffer.append(values[i]);
                    buffer.append(",");
                    continue;
                }
                value = values[i];
            }
            buffer.append(value);
        }
    }

    private static void appendValues(StringBuffer buffer, int start, int[] values, int end) {
        for (int i = start; i < end; i++) {
            int value;
            if ((values[i] >> 16 & 0xffff) == 32768) {
                values[i] -= Integer.MIN_VALUE;
                buffer.append("@");
                value = values[i];
            } else if (i != start) {
                buffer.append(",");
                value = values[i];
            } else {
                value = values[i];
            }
            buffer.append(value);
        }
    }

    public static void resetDisplayFlagsAll(EditableObject[] shapes, boolean flag) {
        if (shapes == null) {
            return;
        }
        int length = shapes.length;
        for (int i = 0; i < length; i++) {
            if (shapes[i] != null) {
                applyFlags(shapes[i], flag);
            }
        }
    }

    public static boolean isValueSeparator(char c) {
        return c > '9' || c < '0' && c != '-' && c != '.';
    }

    public static final boolean isVerticalAngle(float angle) {
        float newAngle = (angle < 0.0F ? angle + 360.0F : angle) % 360.0F;
        return newAngle >= 45.0F && newAngle < 135.0F || newAngle >= 225.0F && newAngle < 315.0F;
    }

    public static boolean isTextType(int type) {
        return type == 19 || type == 85 || type == 86 || type == 87 || type == 88 || type == 185 || type == 186;
    }

    public static boolean isInRange(int value, int start, int end, boolean shifted) {
        int distance = end - start;
        return FcKit.hasBit(value, shifted ? distance + 16 : distance);
    }

    public static boolean isLinkedShape(EditableObject shape) {
        return PasteLinkUtil.isLinked(shape);
    }

    public static boolean isExistingFile(String filename) {
        boolean flag = false;
        if (filename != null && filename.length() > 0) {
            File file = new File(filename);
            if (file.exists() && file.isFile()) {
                flag = true;
            }
        }
        return flag;
    }

    private static boolean isInRanges(Vector<int[]> ranges, int start, int end) {
        if (ranges != null) {
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                int low = ranges.get(i)[0];
                int high = ranges.get(i)[1];
                if (start >= low && end <= high) {
                    return true;
                }
            }
        }
        return false;
    }

    public static float[] computeBounds(float x1, float y1, float x2, float y2) {
        float[] bounds = new float[4];
        float sum = x1 + x2;
        bounds[0] = (sum + y1 - y2) / 2.0F;
        bounds[1] = (x1 + y1 + y2 - x2) / 2.0F;
        bounds[2] = (sum + y2 - y1) / 2.0F;
        bounds[3] = (x2 + y1 + y2 - x1) / 2.0F;
        return bounds;
    }

    public static float[] locateRow(int row, float y, SheetView sheet, boolean includeHidden) {
        int r = row;
        int result = r;
        for (; r < 65536; r++) {
            if (!sheet.isRowHidden(r)) {
                y -= (float) sheet.getRowHeight(r, includeHidden);
            }
            if (y < 0.0F) {
                return new float[]{result, y + sheet.getRowHeight(r, includeHidden)};
            }
            result++;
            if (y < sheet.getRowHeight(result, includeHidden)) {
                return new float[]{result, y};
            }
        }
        return new float[]{row, y};
    }

    public static float[] locateColumn(int column, float x, SheetView sheet, boolean includeHidden, boolean reversed) {
        int result;
        if (reversed) {
            result = 255 - column;
        } else {
            result = column;
        }
        for (int col = column; col < 256; col++) {
            int index = reversed ? 255 - col : col;
            x -= (float) sheet.getColumnWidth(index, includeHidden);
            if (x < 0.0F) {
                return new float[]{result, x + sheet.getColumnWidth(index, includeHidden)};
            }
            if (reversed) {
                result--;
            } else {
                result++;
            }
            if (x < sheet.getColumnWidth(result, includeHidden)) {
                float[] position = new float[2];
                if (reversed) {
                    position[0] = result;
                    position[1] = sheet.getColumnWidth(result, includeHidden) - x;
                    return position;
                }
                position[0] = result;
                position[1] = x;
                return position;
            }
        }
        return new float[]{column, x};
    }

    private float[] adjustBoxOffset(SheetView sheet, float x, float y, float angle, float width, float height,
            boolean forward, boolean flipFlag) {
        if (isVerticalAngle(angle)) {
            float halfWidth = width / 2.0F;
            if (forward) {
                float halfHeight = height / 2.0F;
                x = x + halfWidth - halfHeight;
                y = y + halfHeight - halfWidth;
            } else {
                float halfHeight = height / 2.0F;
                x = x - halfWidth + halfHeight;
                y = y - halfHeight + halfWidth;
            }
        }
        return CellTextUtil.locateCellWithOffset(sheet, x, y, 0.0F, width, height, forward);
    }

    private float[] getSpanOffsets(boolean columns, Vector<int[]> spans, int start, int end, float startOffset,
            float endOffset) {
        int startPrev = start - 1;
        float startPos = startOffset + (columns ? getColumnWidthSum(0, startPrev) : getRowHeightSum(0, startPrev));
        int endPrev = end - 1;
        float endPos = endOffset + (columns ? getColumnWidthSum(0, endPrev) : getRowHeightSum(0, endPrev));
        int inside;
        if (spans != null) {
            int size = spans.size();
            inside = 0;
            for (int i = 0; i < size; i++) {
                int spanStart = spans.get(i)[0];
                int spanEnd = spans.get(i)[1];
                float amount;
                if (start > spanEnd) {
                    amount = columns ? getColumnWidthSum(spanStart, spanEnd) : getRowHeightSum(spanStart, spanEnd);
                    startPos -= amount;
                } else {
                    int sum;
                    if (start < spanEnd) {
                        if (start < spanStart) {
                            if (start >= spanStart || end < spanStart) {
                                continue;
                            }
                            if (end <= spanEnd) {
                                int last = end - 1;
                                amount = endOffset + (columns ? getColumnWidthSum(spanStart, last) : getRowHeightSum(spanStart, last));
                            } else {
                                if (end <= spanEnd) {
                                    continue;
                                }
                                sum = columns ? getColumnWidthSum(spanStart, spanEnd) : getRowHeightSum(spanStart, spanEnd);
                                amount = sum;
                            }
                        } else {
                            if (end <= spanEnd) {
                                inside = 1;
                                continue;
                            }
                            int last = start - 1;
                            startPos -= startOffset + (columns ? getColumnWidthSum(spanStart, last) : getRowHeightSum(spanStart, last));
                            sum = columns ? getColumnWidthSum(spanStart, spanEnd) : getRowHeightSum(spanStart, spanEnd);
                            amount = sum;
                        }
                    } else {
                        if (end == spanEnd) {
                            inside = 1;
                            continue;
                        }
                        int last = spanEnd - 1;
                        int partial;
                        if (columns) {
                            partial = getColumnWidthSum(spanStart, last);
                        } else {
                            partial = getRowHeightSum(spanStart, last);
                        }
                        startPos -= partial + startOffset;
                        sum = partial + (columns ? getColumnWidth(spanEnd, true) : getRowHeight(spanEnd, true));
                        amount = sum;
                    }
                }
                endPos -= amount;
            }
        } else {
            inside = 0;
        }
        return new float[]{startPos, endPos, inside};
    }

    public static float[] scaleRange(float[] rect) {
        return new float[]{(rect[0] + rect[1] + rect[2] - rect[3]) / 2.0F, (rect[0] + rect[1] - rect[2] + rect[3]) / 2.0F,
                (rect[0] - rect[1] + rect[2] + rect[3]) / 2.0F, (-rect[0] + rect[1] + rect[2] + rect[3]) / 2.0F};
    }

    public static int[] buildPathPoints(ArrayList<Byte> segments, IntArrayList segmentCounts) {
        int size = segments.size();
        ArrayList<Integer> encoded = new ArrayList<>(size);
        int countSize = segmentCounts.size();
        int index = 0;
        int offset = 0;
        for (int i = 0; i < size; i++) {
            byte segment = segments.get(i).byteValue();
            if (segment != -1) {
                int count = i < countSize ? segmentCounts.get(i) : 0;
                int line = 1;
                if (segment == 3 || segment == 1) {
                    line = 0;
                }
                encoded.add(Integer.valueOf(AnimationObject.encode(offset, count, line))); // choice: the node code of the freeform path, its coordinates starting at offset (AnimationObject.encode), as the twin setCommands codes
                if (line == 0) {
                    offset += 6;
                } else {
                    offset += 2;
                }
            }
        }
        int encodedSize = encoded.size();
        int[] points = new int[encodedSize];
        for (; index < encodedSize; index++) {
            points[index] = encoded.get(index);
        }
        return points;
    }

    public static short[] growOthers(EditableObject shape, int count) {
        short[] others = ((ShapeObject) shape).getOthers();
        int extra = count * 3;
        short[] result;
        if (others == null) {
            result = new short[extra];
        } else {
            int length = others.length;
            result = new short[others.length + extra];
            System.arraycopy(others, 0, result, 0, length);
        }
        return result;
    }

    public static short[] buildFormulaSlots(String[] parts) {
        short[] slots = new short[4];
        String name = parts[0];
        if ("val".equals(name)) {
            String first = parts[1];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                    slots[0] = 8192;
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
        } else if ("sum".equals(name)) {
            String first = parts[1];
            String second = parts[2];
            String third = parts[3];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                    slots[0] += 8192;
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                    slots[0] += 16384;
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
            if (third != null && third.length() > 0) {
                if (isRefToken(third)) {
                    slots[3] = refShort(third);
                    slots[0] += 32768;
                } else {
                    slots[3] = (short) NumberParser2.parseInt(third, 0);
                }
            }
        } else if ("prod".equals(name)) {
            slots[0] = 8193;
            String first = parts[1];
            String second = parts[2];
            String third = parts[3];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
            if (third != null && third.length() > 0) {
                if (isRefToken(third)) {
                    slots[3] = refShort(third);
                } else {
                    slots[3] = (short) NumberParser2.parseInt(third, 0);
                }
            }
        } else if ("mid".equals(name)) {
            slots[0] = 24578;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
        } else if ("abs".equals(name)) {
            slots[0] = 8195;
            String first = parts[1];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
        } else if ("min".equals(name)) {
            slots[0] = 24580;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
        } else if ("max".equals(name)) {
            slots[0] = 24581;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
        } else if ("atan2".equals(name)) {
            slots[0] = 16392;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
        } else if ("sin".equals(name)) {
            slots[0] = 16393;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
            if (isRefToken(first) && isRefToken(second)) {
                slots[0] = 24585;
            }
        } else if ("cos".equals(name)) {
            slots[0] = 16394;
            String first = parts[1];
            String second = parts[2];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
            if (isRefToken(first) && isRefToken(second)) {
                slots[0] = 24586;
            }
        } else if (!"if".equals(name) && !"mod".equals(name)) {
            if ("cosatan2".equals(name)) {
                slots[0] = 16395;
                String first = parts[1];
                String second = parts[2];
                String third = parts[3];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
                if (second != null && second.length() > 0) {
                    if (isRefToken(second)) {
                        slots[2] = refShort(second);
                    } else {
                        slots[2] = (short) NumberParser2.parseInt(second, 0);
                    }
                }
                if (third != null && third.length() > 0) {
                    if (isRefToken(third)) {
                        slots[3] = refShort(third);
                    } else {
                        slots[3] = (short) NumberParser2.parseInt(third, 0);
                    }
                }
            } else if ("sinatan2".equals(name)) {
                slots[0] = 16396;
                String first = parts[1];
                String second = parts[2];
                String third = parts[3];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
                if (second != null && second.length() > 0) {
                    if (isRefToken(second)) {
                        slots[2] = refShort(second);
                    } else {
                        slots[2] = (short) NumberParser2.parseInt(second, 0);
                    }
                }
                if (third != null && third.length() > 0) {
                    if (isRefToken(third)) {
                        slots[3] = refShort(third);
                    } else {
                        slots[3] = (short) NumberParser2.parseInt(third, 0);
                    }
                }
            } else if ("sqrt".equals(name)) {
                slots[0] = 16397;
                String first = parts[1];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
            } else if ("sumangle".equals(name)) {
                slots[0] = 8206;
                String first = parts[1];
                String second = parts[2];
                String third = parts[3];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
                if (second != null && second.length() > 0) {
                    if (isRefToken(second)) {
                        slots[2] = refShort(second);
                    } else {
                        slots[2] = (short) NumberParser2.parseInt(second, 0);
                    }
                }
                if (third != null && third.length() > 0) {
                    if (isRefToken(third)) {
                        slots[3] = refShort(third);
                    } else {
                        slots[3] = (short) NumberParser2.parseInt(third, 0);
                    }
                }
            } else if ("ellipse".equals(name)) {
                slots[0] = 8207;
                String first = parts[1];
                String second = parts[2];
                String third = parts[3];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
                if (second != null && second.length() > 0) {
                    if (isRefToken(second)) {
                        slots[2] = refShort(second);
                    } else {
                        slots[2] = (short) NumberParser2.parseInt(second, 0);
                    }
                }
                if (third != null && third.length() > 0) {
                    if (isRefToken(third)) {
                        slots[3] = refShort(third);
                    } else {
                        slots[3] = (short) NumberParser2.parseInt(third, 0);
                    }
                }
            } else if ("tan".equals(name)) {
                slots[0] = 16400;
                String first = parts[1];
                String second = parts[2];
                if (first != null && first.length() > 0) {
                    if (isRefToken(first)) {
                        slots[1] = refShort(first);
                    } else {
                        slots[1] = (short) NumberParser2.parseInt(first, 0);
                    }
                }
                if (second != null && second.length() > 0) {
                    if (isRefToken(second)) {
                        slots[2] = refShort(second);
                    } else {
                        slots[2] = (short) NumberParser2.parseInt(second, 0);
                    }
                }
            }
        } else {
            if ("if".equals(name)) {
                slots[0] = -8186;
            } else {
                slots[0] = 16391;
            }
            String first = parts[1];
            String second = parts[2];
            String third = parts[3];
            if (first != null && first.length() > 0) {
                if (isRefToken(first)) {
                    slots[1] = refShort(first);
                } else {
                    slots[1] = (short) NumberParser2.parseInt(first, 0);
                }
            }
            if (second != null && second.length() > 0) {
                if (isRefToken(second)) {
                    slots[2] = refShort(second);
                } else {
                    slots[2] = (short) NumberParser2.parseInt(second, 0);
                }
            }
            if (third != null && third.length() > 0) {
                if (isRefToken(third)) {
                    slots[3] = refShort(third);
                } else {
                    slots[3] = (short) NumberParser2.parseInt(third, 0);
                }
            }
        }
        return slots;
    }

    public static short[] scaleShortArray(short[] attrs, int key, float value) {
        return CellRangeUtils.setFloatFlags(attrs, key, value, false, false);
    }

    public static short[] scaleShortArray(short[] attrs, int key, int value) {
        return CellRangeUtils.setIntFlags(attrs, key, value, false, false);
    }

    public static short[] putBooleanAttr(short[] attrs, int key, boolean value) {
        return CellRangeUtils.setIntFlags(attrs, key, value ? 1 : 0, false, false);
    }

    public static int fractionToPercent(float value) {
        if (value <= 0.0F) {
            return 100;
        }
        if (value <= 1.0F) {
            return (int) ((1.0F - value) * 100.0F);
        }
        return (int) Math.round(100.0 - value / 655.36);
    }

    /**
     * The arrow type the shape keeps (1 triangle, 2 open, 3 stealth, 4 diamond, 5 oval, as
     * VmlShapeWriter.setArrowType and ArrowCutter draw them) for an MS-ODRAW lineStartArrowhead or
     * lineEndArrowhead value (1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open); the inverse of the
     * mapping ShapeRtfWriter and MetafileWriter.mapArrowType write back. Other values give 0.
     */
    public static int getArrowType(int style) {
        switch (style) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 2;
            default:
                return 0;
        }
    }

    public static int getArrowType(int style, int variant) {
        if (style != 0) {
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        return 44288;
                    }
                    if (variant == 0) {
                        return 44800;
                    }
                    return 44544;
                }
                if (variant == 0) {
                    return 45312;
                }
                return 45056;
            }
            if (variant == 0) {
                return 45824;
            }
            return 45568;
        }
        if (variant == 0) {
            return 44288;
        }
        return 44032;
    }

    private int getRowHeight(int row, boolean includeHidden) {
        if (row < rowCount && row >= 0) {
            if (!includeHidden && rowFlags[row] == 1) {
                return 0;
            }
            return rowHeights[row];
        }
        return defaultRowHeight;
    }

    public static int getFunctionCode(String gname) {
        int code = 100;
        for (int i = 0; i < 75; i++) {
            if (ClassIdConstants.SHAPE_NAMES[i].equalsIgnoreCase(gname)) {
                code = i + 204;
            }
        }
        return code == 230 ? 280 : code;
    }

    public static String encodeObject(EditableObject shape) {
        if (shape == null) {
            return null;
        }
        DoorsRecord record = shape.getRecord();
        return DocumentSaver.saveToTempFile(record.getOwner(), record.getSheetIndex(), new EditableObject[]{shape}); // choice: writes the shapes to a temp clip file and returns its path, the form buildFromString reads (DocumentSaver.openClipItem)
    }

    public static void setPositionRecursive(EditableObject shape, int positionId) {
        EditableObject[] children = ((GroupShape) shape).getChildObjects();
        if (children != null) {
            for (EditableObject child : children) {
                child.setPositionID(positionId);
                int type = child.getObjectType();
                if (type == 22 || type == 21) {
                    setPositionRecursive(child, positionId);
                }
            }
        }
    }

    public static byte[] getBytes(int value) {
        return new byte[]{(byte) (value >>> 0 & 0xff), (byte) (value >>> 8 & 0xff), (byte) (value >>> 16 & 0xff),
                (byte) (value >>> 24 & 0xff)};
    }

    public static int[] getMarkerParams(int type, int x, int y) {
        int[] params = new int[13];
        switch (type) {
            case 0:
                params[0] = 0;
                params[1] = x - 6;
                params[2] = y - 6;
                break;
            case 1:
                params[0] = 0;
                params[1] = x + 6;
                params[2] = y - 6;
                break;
            case 2:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = 56756;
                params[8] = 32768;
                params[12] = 32768;
                break;
            case 3:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = -56756;
                params[8] = 32768;
                params[12] = 32768;
                break;
            case 4:
                params[0] = 0;
                params[1] = x - 6;
                params[2] = y + 6;
                break;
            case 5:
                params[0] = 0;
                params[1] = x + 6;
                params[2] = y + 6;
                break;
            case 6:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = 56756;
                params[8] = -32768;
                params[12] = 32768;
                break;
            case 7:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = -56756;
                params[8] = -32768;
                params[12] = 32768;
                break;
            case 8:
                params[0] = 2;
                params[1] = x - 6;
                params[2] = y - 6;
                params[5] = 49152;
                params[8] = 49152;
                params[11] = -32768;
                params[12] = -32768;
                break;
            case 9:
                params[0] = 2;
                params[1] = x - 6;
                params[2] = y - 6;
                params[5] = 81920;
                params[8] = 81920;
                params[11] = 32768;
                params[12] = 32768;
                break;
            case 10:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = 92680;
                params[10] = -16;
                params[11] = -32768;
                params[12] = 32768;
                break;
            case 11:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = -92680;
                params[10] = -16;
                params[11] = 32768;
                params[12] = 32768;
                break;
            case 12:
                params[0] = 1;
                x -= 3;
                y -= 3;
                if (x == 0) {
                    params[1] = -3;
                    params[3] = -3;
                } else {
                    params[1] = x;
                    params[3] = x;
                }
                if (y == 0) {
                    params[2] = -3;
                    params[4] = -3;
                    break;
                }
                params[2] = y;
                params[4] = y;
                break;
            case 13:
                params[0] = 0;
                params[1] = x + 2;
                params[2] = y + 2;
                break;
            case 14:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = 92680;
                params[8] = -65536;
                params[10] = -16;
                params[11] = -32768;
                params[12] = 32768;
                break;
            case 15:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[6] = -92680;
                params[8] = -65536;
                params[10] = -16;
                params[11] = 32768;
                params[12] = 32768;
                break;
            case 16:
                params[0] = 5;
                params[1] = x + 1;
                params[2] = y + 1;
                break;
            case 17:
                params[0] = 5;
                params[1] = x - 1;
                params[2] = y - 1;
                break;
            case 18:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[8] = 32768;
                params[10] = -8;
                params[12] = 32768;
                break;
            case 19:
                params[0] = 2;
                params[1] = x;
                params[2] = y;
                params[8] = -65536;
                params[12] = 32768;
                break;
            default:
                break;
        }
        if (type != 12 && type != 16 && type != 17) {
            if (x != 0) {
                params[3] = x;
            }
            if (y != 0) {
                params[4] = y;
            }
        }
        return params;
    }

    public static int toFixedPoint(float value) {
        double d = value;
        if (d != 1.0 && d != 0.0) {
            if (value == 0.8F) {
                return 52429;
            }
            if (value == 0.9F) {
                return 58985;
            }
            if (value == 1.2F) {
                return 78650;
            }
            if (value == 1.5F) {
                return 98304;
            }
            return (int) (value * 65536.0F);
        }
        return 0;
    }

    public static int getPatternType(int gradientType, int b) {
        int patternID = 2;
        if (gradientType == 0) {
            if (b == 0) {
                patternID = 0;
            } else if (b != 2) {
                patternID = 1;
            }
        } else {
            patternID = gradientType == 2 ? b == 0 ? 6 : b == 2 ? 8 : 7 : b == 0 ? 3 : b == 2 ? 5 : 4;
        }
        return patternID;
    }

    public static int getShapeCategory(EditableObject shape) {
        if (shape == null) {
            return -1;
        }
        int objectType = shape.getObjectType();
        int shapeType = shape.getShapeType();
        if (objectType == 27) {
            return 1;
        }
        if (objectType == 15) {
            return 2;
        }
        if (objectType == 8) {
            return 6;
        }
        if (objectType > 10000) {
            return 7;
        }
        if (objectType == 1) {
            if (shapeType == 502 || shapeType == 503) {
                return 3;
            }
            if (shapeType == 500) {
                return 4;
            }
            if (shapeType == 501) {
                return 5;
            }
        }
        return -1;
    }

    public static IntArrayList parseIntList(String text) {
        StringBuffer buffer = new StringBuffer();
        IntArrayList values = new IntArrayList();
        int length = text.length();
        int formulaRef = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == '@') {
                formulaRef = 1;
            }
            if (ch <= '9' && ch >= '0' || ch == '-' || ch == '.') {
                buffer.append(ch);
            } else if (ch == ',' || ch == ';') {
                int value = NumberParser2.parseInt(buffer.toString(), 0);
                if (formulaRef != 0) {
                    value -= Integer.MIN_VALUE;
                    formulaRef = 0;
                }
                if (buffer.length() == 0) {
                    value = 0;
                }
                values.add(value);
                buffer.setLength(0);
            }
        }
        int value = NumberParser2.parseInt(buffer.toString(), 0);
        values.add(formulaRef != 0 ? value - Integer.MIN_VALUE : value);
        return values;
    }

    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value >>> 0 & 0xff), (byte) (value >>> 8 & 0xff)};
    }

    public static int toPercent(int value) {
        if (value < 0) {
            return 0;
        }
        return (int) Math.round(100.0 - value / 655.36);
    }

    private int getColumnWidthSum(int from, int to) {
        int sum = 0;
        for (; from <= to; from++) {
            sum += from < colCount ? colWidths[from] : defaultColWidth;
        }
        return sum;
    }

    public static int getKeywordValue(String value) {
        if (value.length() > 0) {
            String keyword = value.toLowerCase();
            char first = keyword.charAt(0);
            if (first == '@') {
                return NumberParser2.parseInt(keyword.substring(1), 0) + 3;
            }
            if (first == '#') {
                return NumberParser2.parseInt(keyword.substring(1), 0) + 256;
            }
            if ("topleft".equals(keyword)) {
                return 0;
            }
            if ("bottomright".equals(keyword)) {
                return 1;
            }
            if ("center".equals(keyword)) {
                return 2;
            }
            return NumberParser2.parseInt(keyword, 0);
        }
        return 0;
    }

    // The arc, bracket and brace types (19, 85-88, 185, 186) are the ones Office does not fill by default.
    public static boolean hasTextType(EditableObject shape) {
        if (shape == null) {
            return false;
        }
        return isTextType(shape.getShapeType());
    }

    private int getRowHeightSum(int from, int to) {
        int sum = 0;
        for (; from <= to; from++) {
            sum += from < rowCount ? rowHeights[from] : defaultRowHeight;
        }
        return sum;
    }

    public static void applyDefaultOthers(EditableObject shape) {
        if (shape == null) {
            return;
        }
        short[] others = putBooleanAttr(putBooleanAttr(putBooleanAttr(putBooleanAttr(putBooleanAttr(
                growOthers(shape, 5), 16294, true), 16248, true), 16105, true), 16104, true), 16245, true);
        setShapeOthers((ShapeObject) shape, others);
    }

    /**
     * The text art alignment (1 left, 2 center, 3 right, 4 stretch, 5 letter justify, 6 word
     * justify) as the gtextAlign value of the shape record: the inverse of RecordDecoder.mapValue,
     * which reads property 194. Anything else gives 1 (center), the value that is not written.
     */
    public static int toTextAlign(int align) {
        return mapPlacement(align);
    }

    public static int[] splitColor(int color) {
        return new int[]{color & 0xff, color >> 8 & 0xff, color >> 16 & 0xff};
    }

    public static String[] splitByScript(String text) {
        if (text != null && text.length() != 0) {
            Vector<String> parts = new Vector<>();
            char[] chars = text.toCharArray();
            int currentKind = -1;
            int start = 0;
            for (int i = 0; i < chars.length; i++) {
                int kind;
                if (CharKit.isFullWidth(chars[i], false, 1)) {
                    kind = 0;
                } else {
                    kind = 2;
                }
                if (currentKind != -1 && kind != currentKind) {
                    int partLength = i - start;
                    char[] part = new char[partLength];
                    int j = 0;
                    while (j < partLength) {
                        part[j] = chars[start];
                        j++;
                        start++;
                    }
                    parts.add(new String(part));
                    currentKind = kind;
                } else if (currentKind == -1) {
                    currentKind = kind;
                }
                if (i == chars.length - 1) {
                    int partLength = i - start + 1;
                    char[] part = new char[partLength];
                    int j = 0;
                    while (j < partLength) {
                        part[j] = chars[start];
                        j++;
                        start++;
                    }
                    parts.add(new String(part));
                }
            }
            return parts.toArray(new String[parts.size()]);
        }
        return null;
    }

    public static int scaleRatio(int paramInt) {
        return paramInt == 15 ? 19661 : paramInt < 50 ? (int) (paramInt * 65536 / 50.0D) : paramInt > 50 ? (int) (50.0D / (100 - paramInt) * 65536.0D) : paramInt;
    }

    private static short refShort(String token) {
        int value;
        if (token.charAt(0) == '@') {
            value = NumberParser2.parseInt(token.substring(1), 0) + 1024;
        } else {
            if (token.charAt(0) != '#') {
                if ("width".equalsIgnoreCase(token)) {
                    return 322;
                }
                return 323;
            }
            value = NumberParser2.parseInt(token.substring(1), 0) + 327;
        }
        return (short) value;
    }

    private static void refreshObject(EditableObject shape) {}

    public static int toPercentScale(int paramInt) {
        return (int) (paramInt < 65536 ? Math.round(paramInt * 100 * 0.5D / 65536.0D) : paramInt > 65536 ? Math.round(-(1.0D / (paramInt / 65536.0D / 50.0D) - 100.0D)) : 50L);
    }

    private static boolean isRefToken(String token) {
        String lower = token.toLowerCase();
        return lower.charAt(0) == '#' || lower.charAt(0) == '@' || "width".equals(lower) || "height".equals(lower);
    }

    /**
     * The stored value of one coordinate of a handle position ("@n", "#n", a keyword or a number),
     * as written into pAdjustHandles; the encoding is getKeywordValue's.
     */
    public static int parseFormulaValue(String token) {
        return getKeywordValue(token);
    }

    public static int toScaleValue(int paramInt) {
        return paramInt == 85 ? 22938 : (int) (paramInt * 32768 / 50.0D) - 32768;
    }

    public static int toOffsetPercent(int value) {
        if (value == 0) {
            return 50;
        }
        return (int) Math.round((value / 65536.0 + 0.5) * 100.0);
    }

    public static int getArrowIndex(int arrowType) {
        switch (arrowType) {
            case 44544:
            case 44800:
                return 3;
            case 45056:
            case 45312:
                return 2;
            case 45568:
            case 45824:
                return 1;
            default:
                return 0;
        }
    }

    public static int mapAlignment(int value) {
        int result = 5;
        if (value == 1) {
            result = 1;
        } else if (value == 2) {
            result = 3;
        } else if (value == 3) {
            result = 4;
        } else if (value != 4) {
            result = value == 5 ? 2 : 0;
        }
        return result;
    }

    public static String getFunctionName(int code) {
        String gname;
        if (code == 280) {
            gname = ClassIdConstants.SHAPE_NAMES[26];
        } else if (code == 281) {
            gname = ClassIdConstants.SHAPE_NAMES[13];
        } else {
            gname = null;
            for (int i = 0; i < 75; i++) {
                if (code == i + 204) {
                    gname = ClassIdConstants.SHAPE_NAMES[i];
                }
            }
        }
        return gname;
    }

    public static String getOperatorName(int operator) {
        switch (operator) {
            case 0:
                return "val";
            case 8195:
            case 16387:
                return "abs";
            case 8192:
            case 16384:
            case 24576:
            case 32768:
            case 40960:
            case 49152:
                return "sum";
            case 24578:
                return "mid";
            case 57350:
                return "if";
            case 8193:
                return "prod";
            case 8206:
            case 16398:
                return "sumangle";
            case 8207:
            case 16399:
                return "ellipse";
            case 24580:
                return "min";
            case 24581:
                return "max";
            case 24585:
            case 16393:
                return "sin";
            case 24586:
            case 16394:
                return "cos";
            case 16391:
                return "mod";
            case 16392:
                return "atan2";
            case 16395:
                return "cosatan2";
            case 16396:
                return "sinatan2";
            case 16397:
                return "sqrt";
            case 16400:
                return "tan";
            default:
                return "val";
        }
    }

    public static String getOperandName(int paramInt) {
        String str = Integer.toString(paramInt);
        switch (paramInt) {
            case 322:
                str = "width";
                break;
            case 323:
                str = "height";
                break;
            case 327:
                str = "#0";
                break;
            case 328:
                str = "#1";
                break;
            case 329:
                str = "#2";
                break;
            case 330:
                str = "#3";
                break;
            case 331:
                str = "#4";
                break;
            case 332:
                str = "#5";
                break;
            case 333:
                str = "#6";
                break;
            case 334:
                str = "#7";
                break;
            case 335:
                str = "#8";
                break;
            case 336:
                str = "#9";
        }
        if (paramInt >> 8 == 4) {
            str = "@" + Integer.toString(paramInt - 1024);
        }
        return str;
    }

    public static String getAlignName(int paramInt) {
        String str = Integer.toString(paramInt);
        switch (paramInt) {
            case 0:
                str = "topLeft";
                break;
            case 1:
                str = "bottomRight";
                break;
            case 2:
                str = "center";
                break;
            case 3:
                str = "@0";
                break;
            case 256:
                str = "#0";
                break;
            case 257:
                str = "#1";
                break;
            case 258:
                str = "#2";
                break;
            case 259:
                str = "#3";
        }
        return str;
    }

    public static int mapPlacement(int value) {
        switch (value) {
            case 1:
                return 2;
            case 2:
            case 5:
            case 6:
                return value - 1;
            case 3:
                return 3;
            case 4:
                return 0;
            default:
                return 1;
        }
    }

    public void release() {
        HashMap<Integer, Byte> byteFlags = this.byteFlags;
        if (byteFlags != null) {
            byteFlags.clear();
            this.byteFlags = null;
        }
        HashMap<Integer, Bounds> stateMap = this.stateMap;
        if (stateMap != null) {
            stateMap.clear();
            this.stateMap = null;
        }
        HashMap<Integer, int[]> chartInfo = this.chartInfo;
        if (chartInfo != null) {
            chartInfo.clear();
            this.chartInfo = null;
        }
        HashMap<Integer, int[]> groupInfo = this.groupInfo;
        if (groupInfo != null) {
            groupInfo.clear();
            this.groupInfo = null;
        }
        HashMap<Integer, int[]> linkInfo = this.linkInfo;
        if (linkInfo != null) {
            linkInfo.clear();
            this.linkInfo = null;
        }
        HashMap<Integer, Float[]> floatInfo = this.floatInfo;
        if (floatInfo != null) {
            floatInfo.clear();
            this.floatInfo = null;
        }
        HashMap<emo.book.model.SheetView, Vector<EditableObject>> sheetObjects = this.sheetObjects;
        if (sheetObjects != null) {
            sheetObjects.clear();
            this.sheetObjects = null;
        }
        HashMap<Integer, Vector<int[]>> leftSpans = this.leftSpans;
        if (leftSpans != null) {
            leftSpans.clear();
            this.leftSpans = null;
        }
        HashMap<Integer, Vector<int[]>> topSpans = this.topSpans;
        if (topSpans != null) {
            topSpans.clear();
            this.topSpans = null;
        }
        rowHeights = null;
        rowFlags = null;
        colWidths = null;
        colFlags = null;
    }

    public void layoutChartObjects(DoorsRecord record, ChartObject chart, float chartWidth, float chartHeight) {
        EditableObject[] currentObjects = chart.getShapeModel().getCurrentObjects(); // the chart's object list, as PictureWriter.renderImage reads it
        if (currentObjects == null) {
            return;
        }
        float width = chartWidth - 10.0F;
        float height = chartHeight - 10.0F;
        int length = currentObjects.length;
        for (int i = 0; i < length; i++) {
            if (currentObjects[i].getParentObject() == null) {
                EditableObject shape = currentObjects[i];
                float x1 = shape.getStartXOffset() * width;
                float y1 = shape.getStartYOffset() * height;
                float x2 = shape.getEndXOffset() * width;
                float y2 = shape.getEndYOffset() * height;
                float rotation = shape.getRotation();
                if (rotation >= 45.0F && rotation < 135.0F || rotation >= 225.0F && rotation < 315.0F) {
                    float[] ranges = scaleRange(new float[]{x1, y1, x2, y2});
                    x1 = ranges[0];
                    y1 = ranges[1];
                    x2 = ranges[2];
                    y2 = ranges[3];
                }
                float left = x1 + 5.0F;
                float top = y1 + 5.0F;
                float right = x2 + 5.0F;
                float bottom = 5.0F + y2;
                int type = shape.getObjectType();
                if (type != 22 && type != 21) {
                    shape.setBounds(left, top, right, bottom, true);
                } else {
                    if (type == 21) {
                        ((GroupShape) shape).setAdjusting(true);
                    }
                    shape.setGroupBounds(left, top, right - left, bottom - top);
                    if (type == 21) {
                        ((GroupShape) shape).setAdjusting(false);
                    }
                }
                int shapeType = shape.getShapeType();
                if (type != 22 && type != 21) {
                    if (shapeType >= 32 && shapeType <= 40) {
                        HashMap<Integer, int[]> groupInfo = this.groupInfo;
                        if (groupInfo != null) {
                            int[] adjusts = groupInfo.get(shape.getObjectId());
                            emo.elbow.ElbowConnector connector = (emo.elbow.ElbowConnector) shape.getShape(); // choice: the connector path is the ElbowConnector geometry, set as RecordParser.applyConnectorBounds sets it
                            connector.setTopLeft(left, top);
                            connector.setBottomRight(right, bottom);
                            applyConnectorType(connector, shapeType, adjusts, left, top, right, bottom);
                            connector.commitTo(shape);
                            HashMap<Integer, int[]> linkInfo = this.linkInfo;
                            if (linkInfo != null) {
                                int[] links = linkInfo.get(shape.getObjectId());
                                if (links != null) {
                                    int startId = links[0];
                                    ShapeObject endShape = null;
                                    connector.attachStart(shape, startId == -1 ? null : (ShapeObject) record.getObject(49, links[0]), false);
                                    if (links[1] != -1) {
                                        endShape = (ShapeObject) record.getObject(49, links[1]);
                                    }
                                    connector.attachEnd(shape, endShape, false);
                                    connector.setStartPointIndex(links[2]);
                                    connector.setEndPointIndex(links[3]);
                                }
                            }
                        }
                    } else if (shapeType == 19) {
                        HashMap<Integer, int[]> chartInfo = this.chartInfo;
                        if (chartInfo != null) {
                            int[] values = chartInfo.get(shape.getObjectId());
                            emo.elbow.ArcShape arc = (emo.elbow.ArcShape) shape.getShape(); // choice: the arc path is the ArcShape geometry, as RecordParser builds arcs
                            if (values[0] != -1) {
                                int[] geometry = new int[10];
                                System.arraycopy(values, 0, geometry, 0, 10);
                                updateShapeGeometry((ShapeObject) shape, geometry, values[10], values[11]);
                            } else {
                                arc.setGeometry(shape.getWidth() * 2.0F, shape.getHeight() * 2.0F, shape.getLeft(),
                                        shape.getHeight() + shape.getTop());
                            }
                            arc.setShapeType(shape, 19);
                            boolean xFlip;
                            if (values[12] == 1) {
                                xFlip = true;
                            } else {
                                xFlip = false;
                            }
                            boolean yFlip;
                            if (values[13] == 1) {
                                yFlip = true;
                            } else {
                                yFlip = false;
                            }
                            if (xFlip || yFlip) {
                                arc.flip(xFlip, yFlip);
                                if (xFlip) {
                                    shape.setFlipH(true);
                                }
                                if (yFlip) {
                                    shape.setFlipV(true);
                                }
                            }
                        }
                    } else if (shape.getObjectType() == 3) {
                        layoutChartObjects(record, (ChartObject) shape.getContent(), shape.getWidth(), shape.getHeight());
                    }
                } else if (shape.isFlipH() || shape.isFlipV()) {
                    ObjectRotator.mirrorAcrossCenter(shape, shape.isFlipH(), shape.isFlipV());
                }
            }
        }
    }

    public void layoutObject(EditableObject shape, SheetView sheet, int fcFlag) {
        Bounds anchor;
        if (fcFlag != 13 && shape.isGroup() && !OoxShapeKit.isPlainGroup(shape)) {
            HashMap<Integer, Bounds> stateMap = this.stateMap;
            if (stateMap == null) {
                return;
            }
            anchor = stateMap.get(shape.getObjectId());
            if (anchor == null) {
                return;
            }
        } else {
            anchor = null;
        }
        int cellAnchored;
        if (fcFlag == 9 && shape.getPlacement() == 3) {
            cellAnchored = 1;
        } else {
            cellAnchored = 0;
        }
        float endRowTop = 0.0F;
        float endX;
        int endRow;
        float startX;
        float startY;
        float endY;
        int startColumn;
        int startRow;
        int endColumn;
        float boxWidth;
        float boxHeight;
        float endYOffset;
        float startYOffset;
        float endXOffset;
        float startXOffset;
        located: {
            sized: {
                anchorsOnly: {
                    noBounds: {
                        if (fcFlag == 13 || !shape.isGroup() || OoxShapeKit.isPlainGroup(shape)) {
                            startRow = shape.getStartRow();
                            startColumn = shape.getStartColumn();
                            startXOffset = shape.getStartXOffset();
                            startYOffset = shape.getStartYOffset();
                            if (fcFlag == 5 || fcFlag == 27 || fcFlag == 24 || cellAnchored != 0) {
                                HashMap<Integer, Byte> byteFlags = this.byteFlags;
                                if (byteFlags == null || byteFlags.get(shape.getObjectId()) == null || shape.getEndRow() != -100) {
                                    if (fcFlag == 24 && shape.getObjectType() == 10) {
                                        boxWidth = shape.getWidth();
                                        boxHeight = shape.getHeight();
                                        endXOffset = startXOffset + boxWidth;
                                        endYOffset = startYOffset + boxHeight;
                                        float columnSum = 0.0F;
                                        for (int i = 0; i < startColumn; i++) {
                                            columnSum += (float) getColumnWidth(i, false);
                                        }
                                        float rowSum = 0.0F;
                                        for (int i = 0; i < startRow; i++) {
                                            rowSum += (float) getRowHeight(i, false);
                                        }
                                        endX = columnSum + endXOffset;
                                        startX = startXOffset + columnSum;
                                        endColumn = startColumn;
                                        endRow = startRow;
                                        startY = startYOffset + rowSum;
                                        startRow = endRow;
                                        endY = rowSum + endYOffset;
                                        fcFlag = 13;
                                        break located;
                                    }
                                    endRow = shape.getEndRow();
                                    endColumn = shape.getEndColumn();
                                    endXOffset = shape.getEndXOffset();
                                    endYOffset = shape.getEndYOffset();
                                    startX = 0.0F;
                                    boxWidth = 0.0F;
                                    boxHeight = 0.0F;
                                    endX = 0.0F;
                                    startY = 0.0F;
                                    endY = 0.0F;
                                    break located;
                                }
                            }
                            if (fcFlag == 9 && shape.getShapeType() == 20) {
                                endRow = shape.getEndRow();
                                endColumn = shape.getEndColumn();
                                endXOffset = shape.getEndXOffset();
                                endYOffset = shape.getEndYOffset();
                                float columnSum = 0.0F;
                                for (int i = 0; i < startColumn; i++) {
                                    columnSum += (float) getColumnWidth(i, false);
                                }
                                float rowSum = 0.0F;
                                for (int i = 0; i < startRow; i++) {
                                    rowSum += (float) getRowHeight(i, false);
                                }
                                startX = startXOffset + columnSum;
                                startY = rowSum + startYOffset;
                                float endColumnSum = 0.0F;
                                for (int i = 0; i < endColumn; i++) {
                                    endColumnSum += (float) getColumnWidth(i, false);
                                }
                                float endRowSum = 0.0F;
                                for (int i = 0; i < endRow; i++) {
                                    endRowSum += (float) getRowHeight(i, false);
                                }
                                endX = endColumnSum + endXOffset;
                                endY = endYOffset + endRowSum;
                                boxWidth = Math.abs(endX - startX);
                                boxHeight = Math.abs(endY - startY);
                                break located;
                            }
                            if (fcFlag != 30 && fcFlag != 9 && fcFlag != 13) {
                                HashMap<Integer, Byte> byteFlags = this.byteFlags;
                                if (byteFlags == null || byteFlags.get(shape.getObjectId()) == null) {
                                    startX = 0.0F;
                                    endXOffset = 0.0F;
                                    endYOffset = 0.0F;
                                    break noBounds;
                                }
                            }
                            float objectHeight;
                            if (shape.getShapeType() == 19) {
                                int[] values = this.chartInfo.get(shape.getObjectId());
                                boxHeight = values[14] / 1000.0F;
                                objectHeight = values[15] / 1000.0F;
                            } else {
                                boxHeight = shape.getWidth();
                                objectHeight = shape.getHeight();
                            }
                            endXOffset = startXOffset + boxHeight;
                            endYOffset = startYOffset + objectHeight;
                            float columnSum = 0.0F;
                            for (int i = 0; i < startColumn; i++) {
                                columnSum += (float) getColumnWidth(i, false);
                            }
                            double rotatedRowSum = 0.0;
                            double rowSum = 0.0;
                            for (int i = 0; i < startRow; i++) {
                                rowSum += (double) getRowHeight(i, false);
                            }
                            startX = startXOffset + columnSum;
                            startY = (float) (startYOffset + rowSum);
                            endX = endXOffset + columnSum;
                            endY = (float) (endYOffset + rowSum);
                            float rotation = shape.getRotation();
                            if (fcFlag == 27 && (rotation >= 45.0F && rotation < 135.0F || rotation >= 225.0F && rotation < 315.0F)
                                    && (shape.getEndColumn() == -100 && shape.getEndRow() == -100)) {
                                float[] cell = adjustBoxOffset(sheet, startX, startY, 360.0F - rotation, boxHeight, objectHeight, true, false);
                                startRow = (int) cell[0];
                                endColumn = (int) cell[1];
                                startYOffset = cell[3];
                                startXOffset = cell[2];
                                endXOffset = startXOffset + objectHeight;
                                endYOffset = startYOffset + boxHeight;
                                float endColumnSum = 0.0F;
                                for (int i = 0; i < endColumn; i++) {
                                    endColumnSum += (float) getColumnWidth(i, false);
                                }
                                for (int i = 0; i < startRow; i++) {
                                    rotatedRowSum += (double) getRowHeight(i, false);
                                }
                                boxWidth = objectHeight;
                                endY = (float) (endYOffset + rotatedRowSum);
                                endX = endXOffset + endColumnSum;
                                startColumn = endColumn;
                                startX = startXOffset + endColumnSum;
                                startY = (float) (startYOffset + rotatedRowSum);
                                endRow = startRow;
                                break located;
                            }
                            boxWidth = boxHeight;
                            endColumn = startColumn;
                            boxHeight = objectHeight;
                            endRow = startRow;
                            break sized;
                        }
                        startRow = anchor.topRow;
                        startColumn = anchor.leftColumn;
                        startXOffset = anchor.leftOffset;
                        startYOffset = anchor.topOffset;
                        endXOffset = anchor.rightOffset;
                        endYOffset = anchor.bottomOffset;
                        if (fcFlag == 5 || fcFlag == 27 || fcFlag == 24 || cellAnchored != 0) {
                            endRow = anchor.bottomRow;
                            endColumn = anchor.rightColumn;
                            endY = 0.0F;
                            boxWidth = 0.0F;
                            boxHeight = 0.0F;
                            endX = 0.0F;
                            startX = 0.0F;
                            break anchorsOnly;
                        }
                        if (fcFlag == 9) {
                            boxWidth = endXOffset - startXOffset;
                            boxHeight = endYOffset - startYOffset;
                            float columnSum = 0.0F;
                            for (int i = 0; i < startColumn; i++) {
                                columnSum += (float) getColumnWidth(i, false);
                            }
                            float rowSum = 0.0F;
                            for (int i = 0; i < startRow; i++) {
                                rowSum += (float) getRowHeight(i, false);
                            }
                            endX = endXOffset + columnSum;
                            endY = rowSum + endYOffset;
                            endColumn = startColumn;
                            endRow = startRow;
                            startY = startYOffset + rowSum;
                            startX = startXOffset + columnSum;
                            break sized;
                        }
                        startX = 0.0F;
                    }
                    endRow = 0;
                    endY = 0.0F;
                    endColumn = 0;
                    boxWidth = 0.0F;
                    boxHeight = 0.0F;
                    endX = 0.0F;
                }
                startY = 0.0F;
            }
        }
        float[] bounds = {startX, startY, endX, endY};
        positioned: {
            if (fcFlag != 30 && (fcFlag != 9 && fcFlag != 13)) {
                HashMap<Integer, Byte> byteFlags = this.byteFlags;
                if (byteFlags == null || (byteFlags.get(shape.getObjectId()) == null || shape.getEndRow() != -100)) {
                    if (fcFlag != 5 && fcFlag != 24 && fcFlag != 27) {
                        endYOffset = 0.0F;
                        startYOffset = 0.0F;
                        endXOffset = 0.0F;
                        startXOffset = 0.0F;
                        break positioned;
                    }
                    if (fcFlag != 27) {
                        startXOffset *= (float) getColumnWidth(startColumn, true);
                        endXOffset *= (float) getColumnWidth(endColumn, true);
                        startYOffset *= (float) getRowHeight(startRow, true);
                        endYOffset *= (float) getRowHeight(endRow, true);
                    }
                    HashMap<Integer, Vector<int[]>> columnSpans = topSpans;
                    float[] columnOffsets = getSpanOffsets(true,
                            columnSpans == null ? null : columnSpans.get(Integer.valueOf(sheet.getSheetId())),
                            startColumn, endColumn, startXOffset, endXOffset);
                    bounds[0] = columnOffsets[0];
                    bounds[2] = columnOffsets[1];
                    int insideColumns = (int) columnOffsets[2];
                    HashMap<Integer, Vector<int[]>> rowSpans = leftSpans;
                    float[] rowOffsets = getSpanOffsets(false,
                            rowSpans == null ? null : rowSpans.get(Integer.valueOf(sheet.getSheetId())),
                            startRow, endRow, startYOffset, endYOffset);
                    bounds[1] = rowOffsets[0];
                    bounds[3] = rowOffsets[1];
                    if ((int) rowOffsets[2] == 1 || insideColumns == 1) {
                        shape.setPlacement(2);
                        if (shape.isGroup()) {
                            shape.setSizeLocked(false);
                        }
                    }
                    float rotation = shape.getRotation();
                    if (shape.isGroup() && !OoxShapeKit.isPlainGroup(shape)) {
                        rotation = anchor.rotation;
                    }
                    if (rotation >= 45.0F && rotation < 135.0F || rotation >= 225.0F && rotation < 315.0F) {
                        bounds = scaleRange(bounds);
                    }
                    break positioned;
                }
            }
            if (fcFlag == 9 && shape.getObjectType() == 10) {
                startRow = rowCount - 1;
                if (startYOffset < 0.0F) {
                    float[] position = locatePosition(startRow, startYOffset, true);
                    if (position != null) {
                        startRow = (int) position[0];
                        startYOffset = position[1];
                    }
                }
            }
            float shapeRotation = shape.getRotation();
            float rotation = anchor != null && shape.isGroup() ? anchor.rotation : shapeRotation;
            if (cellAnchored != 0) {
                if (shape.getObjectType() == 3) {
                    shape.setPlacement(0);
                } else {
                    shape.setPlacement(2);
                }
                float columnSum = 0.0F;
                for (int i = 0; i < startColumn; i++) {
                    columnSum += (float) getColumnWidth(i, true);
                }
                float rowSum = 0.0F;
                for (int i = 0; i < startRow; i++) {
                    rowSum += (float) getRowHeight(i, true);
                }
                bounds[0] = columnSum + startXOffset;
                bounds[1] = startYOffset + rowSum;
                float endColumnSum = 0.0F;
                for (int i = 0; i < endColumn; i++) {
                    endColumnSum += (float) getColumnWidth(i, true);
                }
                for (int i = 0; i < endRow; i++) {
                    endRowTop += (float) getRowHeight(i, true);
                }
                bounds[2] = endColumnSum + endXOffset;
                bounds[3] = endYOffset + endRowTop;
                if (shape.isGroup()) {
                    shape.setSizeLocked(false);
                }
            } else {
                HashMap<Integer, Byte> byteFlags;
                if (fcFlag == 27 && (byteFlags = this.byteFlags) != null && byteFlags.get(shape.getObjectId()) != null) {
                    float[] endCell = adjustBoxOffset(sheet, endX, endY, rotation, boxWidth, boxHeight, false, false);
                    endRow = (int) endCell[0];
                    endColumn = (int) endCell[1];
                    endYOffset = endCell[3];
                    endXOffset = endCell[2];
                } else {
                    float[] startCell = adjustBoxOffset(sheet, startX, startY, rotation, boxWidth, boxHeight, true, false);
                    startRow = (int) startCell[0];
                    startColumn = (int) startCell[1];
                    startYOffset = startCell[3];
                    startXOffset = startCell[2];
                    float[] endCell = adjustBoxOffset(sheet, endX, endY, rotation, boxWidth, boxHeight, false, false);
                    endRow = (int) endCell[0];
                    endColumn = (int) endCell[1];
                    endYOffset = endCell[3];
                    endXOffset = endCell[2];
                    HashMap<Integer, Vector<int[]>> columnSpans = topSpans;
                    Vector<int[]> spans;
                    if (columnSpans == null) {
                        spans = null;
                    } else {
                        spans = columnSpans.get(sheet.getSheetId());
                    }
                    if (!isInRanges(spans, startColumn, endColumn)) {
                        HashMap<Integer, Vector<int[]>> rowSpans = leftSpans;
                        if (isInRanges(rowSpans == null ? null : rowSpans.get(Integer.valueOf(sheet.getSheetId())), startRow, endRow)) {
                            shape.setPlacement(2);
                        }
                    } else {
                        shape.setPlacement(2);
                    }
                }
            }
        }
        if (shape.isGroup() && !OoxShapeKit.isPlainGroup(shape)) {
            int type = shape.getObjectType();
            if (type == 21) {
                ((GroupShape) shape).setAdjusting(true);
            }
            if (fcFlag == 24) {
                if (shape.isAutoFit()) {
                    ((ShapeObject) shape).setAutoFit(true);
                }
                shape.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], true);
            }
            shape.setGroupBounds(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
            if (type == 21) {
                ((GroupShape) shape).setAdjusting(false);
            }
        } else {
            shape.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], true);
        }
        shape.setStartRow(startRow);
        shape.setStartColumn(startColumn);
        shape.setEndRow(endRow);
        shape.setEndColumn(endColumn);
        shape.setStartXOffset(startXOffset);
        shape.setStartYOffset(startYOffset);
        shape.setEndXOffset(endXOffset);
        shape.setEndYOffset(endYOffset);
        if (shape.getObjectType() == 10) {
            int anchorRow = shape.getAnchorRow();
            int anchorColumn = shape.getAnchorColumn();
            byte rowFlag = anchorRow < rowCount && anchorRow >= 0 ? rowFlags[anchorRow] : (byte) 0;
            byte columnFlag = anchorColumn < colCount && anchorColumn >= 0 ? colFlags[anchorColumn] : (byte) 0;
            if (rowFlag == 1 || columnFlag == 1) {
                shape.setPlacement(2);
            }
            if (ChartAttributes.getDirection(shape.getAttrSheet(), shape.getTextAttrKind(), shape.getTextAttr()) != 0) { // choice: vertical text = a text flow (-362) other than 0, as WPAttrUtil.isVertical tests the direction; getDirection reads the text box flow on these three indexes (as PresentationController:3086)
                shape.setLaidOut(false);
                shape.setLaidOut(true);
            }
        }
        int shapeType = shape.getShapeType();
        if (fcFlag != 13 && shape.isGroup() && !OoxShapeKit.isPlainGroup(shape)) {
            if (anchor.flipH || anchor.flipV) {
                ObjectRotator.mirrorAcrossCenter(shape, anchor.flipH, anchor.flipV);
            }
            EditableObject[] children = ((GroupShape) shape).getChildren();
            int moveChildren = shape.getPlacement() == 1 ? 1 : 0;
            int length = children.length;
            for (int i = 0; i < length; i++) {
                if (moveChildren != 0) {
                    children[i].setPlacement(2);
                }
                if (children[i].getObjectType() == 8) {
                    refreshObject(children[i]);
                }
            }
        } else if (shapeType == 19) {
            HashMap<Integer, int[]> chartInfo = this.chartInfo;
            if (chartInfo == null) {
                return;
            }
            int[] values = chartInfo.get(shape.getObjectId());
            emo.elbow.ArcShape arc = (emo.elbow.ArcShape) shape.getShape(); // choice: the arc path is the ArcShape geometry, as RecordParser builds arcs
            if (values[0] != -1) {
                int[] geometry = new int[10];
                System.arraycopy(values, 0, geometry, 0, 10);
                updateShapeGeometry(shape, geometry, values[10], values[11]);
            } else {
                arc.setGeometry(shape.getWidth() * 2.0F, shape.getHeight() * 2.0F, shape.getLeft(), shape.getHeight() + shape.getTop());
            }
            arc.setShapeType(shape, 19);
            boolean xFlip;
            if (values[12] == 1) {
                xFlip = true;
            } else {
                xFlip = false;
            }
            boolean yFlip;
            if (values[13] == 1) {
                yFlip = true;
            } else {
                yFlip = false;
            }
            if (xFlip || yFlip) {
                arc.flip(xFlip, yFlip);
                if (xFlip) {
                    shape.setFlipH(true);
                }
                if (yFlip) {
                    shape.setFlipV(true);
                }
            }
        } else if (shapeType >= 32 && shapeType <= 40) {
            if (fcFlag == 13) {
                HashMap<Integer, Float[]> floats = floatInfo;
                if (floats == null) {
                    return;
                }
                Float[] points = floats.get(shape.hashCode());
                if (points == null) {
                    return;
                }
                emo.elbow.ElbowConnector connector = (emo.elbow.ElbowConnector) shape.getShape(); // choice: the connector path is the ElbowConnector geometry, as below
                connector.setTopLeft(bounds[0], bounds[1]);
                connector.setBottomRight(bounds[2], bounds[3]);
                int length = points.length;
                com.android.a.a.d.n.b point;
                if (length == 6) {
                    connector.moveHandle(new com.android.a.a.d.n.b(points[4].floatValue(), points[5].floatValue()), 2);
                    connector.moveHandle(new com.android.a.a.d.n.b(points[2].floatValue(), points[3].floatValue()), 1);
                    point = new com.android.a.a.d.n.b(points[0].floatValue(), points[1].floatValue());
                    connector.moveHandle(point, 0);
                } else if (length == 4) {
                    connector.moveHandle(new com.android.a.a.d.n.b(points[2].floatValue(), points[3].floatValue()), 1);
                    point = new com.android.a.a.d.n.b(points[0].floatValue(), points[1].floatValue());
                    connector.moveHandle(point, 0);
                } else if (length == 2) {
                    point = new com.android.a.a.d.n.b(points[0].floatValue(), points[1].floatValue());
                    connector.moveHandle(point, 0);
                }
                connector.commitTo(shape);
            } else {
                HashMap<Integer, int[]> groupInfo = this.groupInfo;
                if (groupInfo == null) {
                    return;
                }
                int[] adjusts = groupInfo.get(shape.getObjectId());
                if (fcFlag == 27) {
                    if (bounds[0] == bounds[2]) {
                        bounds[2] += 1.0F;
                    }
                    if (bounds[1] == bounds[3]) {
                        bounds[3] += 1.0F;
                    }
                }
                emo.elbow.ElbowConnector connector = (emo.elbow.ElbowConnector) shape.getShape(); // choice: the connector path is the ElbowConnector geometry, set as RecordParser.applyConnectorBounds sets it
                connector.setTopLeft(bounds[0], bounds[1]);
                connector.setBottomRight(bounds[2], bounds[3]);
                applyConnectorType(connector, shapeType, adjusts, bounds[0], bounds[1], bounds[2], bounds[3]);
                connector.commitTo(shape);
                HashMap<Integer, int[]> linkInfo = this.linkInfo;
                if (linkInfo == null) {
                    return;
                }
                int[] links = linkInfo.get(shape.getObjectId());
                if (links == null) {
                    return;
                }
                connector.attachStart(shape, links[0] == -1 ? null : (ShapeObject) sheet.getRecord().getObject(49, links[0]), false);
                connector.attachEnd(shape, links[1] == -1 ? null : (ShapeObject) sheet.getRecord().getObject(49, links[1]), false);
                connector.setStartPointIndex(links[2]);
                connector.setEndPointIndex(links[3]);
            }
        } else if (shapeType != 20 && shapeType != 0) {
            if (shape.getObjectType() == 8) {
                refreshObject(shape);
            }
        } else {
            AnimationObject customPath = (AnimationObject) shape.getShape(); // choice: the freeform geometry of kinds 20 and 0, as the twin RecordParser passage (same kinds) casts currentShape.getShape() to AnimationObject
            if (customPath.getPoints() == null) { // choice: no points read yet, the twin's getPoints() == null test
                customPath.setPathType(3);
                customPath.apply(); // choice: apply() rebuilds the cached path (lead-approved join, as the twin does here)
            }
        }
    }

    public void applyCustomPaths(SheetView sheet) {
        Object attribute = sheet.getRecord().getAttribute(201, 43);
        int[] paths;
        int length;
        if (attribute != null) {
            paths = (int[]) attribute;
            length = paths.length;
        } else {
            paths = null;
            length = 0;
        }
        if (paths != null && length != 0) {
            applyPathIndexes(paths, (SheetView) sheet);
        }
    }

    public void applySheetPaths(Workbook workbook) {
        Vector<emo.book.model.SheetView> sheetVector = workbook.getSheetVector();
        if (sheetVector == null) {
            return;
        }
        int size = sheetVector.size();
        int index = 0;
        int length = 0;
        while (true) {
            int[] paths = null;
            if (index >= size) {
                return;
            }
            emo.book.model.SheetView sheet = sheetVector.get(index);
            Object attribute = sheet.getRecord().getAttribute(201, 43);
            if (attribute != null) {
                paths = (int[]) attribute;
                length = paths.length;
            }
            if (paths != null && length != 0) {
                applyPathIndexes(paths, (SheetView) sheet);
            }
            index++;
        }
    }

    public void applyPathIndexes(int[] paths, SheetView sheet) {
        int fcFlag = sheet.getOwner().getFCFlag();
        if (fcFlag == 25) {
            if (sheet.getOwner().isBackgroundEnabled()) {
                return;
            }
            fcFlag = 5;
        }
        int index = 0;
        if (fcFlag != 5 && fcFlag != 27) {
            this.rowCount = sheet.getRowCount();
        } else if ((this.rowCount = sheet.getUsedRowCount()) < 0) {
            this.rowCount = 0;
        }
        if (this.rowCount > 65535) {
            this.rowCount = 65536;
        }
        if (fcFlag != 5 && fcFlag != 27) {
            colCount = sheet.getColumnCount();
        } else if ((colCount = sheet.getUsedColumnCount()) < 0) {
            colCount = 0;
        }
        if (colCount > 255) {
            colCount = 256;
        }
        int rows = this.rowCount;
        rowHeights = new int[rows];
        rowFlags = new byte[rows];
        int columns = colCount;
        colWidths = new int[columns];
        colFlags = new byte[columns];
        for (int i = rows - 1; i >= 0; i--) {
            rowHeights[i] = sheet.getRowHeight(i, true);
            if (sheet.isRowHidden(i)) {
                rowFlags[i] = 1;
            }
        }
        for (int i = colCount - 1; i >= 0; i--) {
            colWidths[i] = sheet.getColumnWidth(i, true);
            if (sheet.isColumnVisible(i)) {
                colFlags[i] = 1;
            }
        }
        defaultRowHeight = sheet.getDefaultRowHeight();
        defaultColWidth = sheet.getDefaultColumnWidth();
        HashMap<emo.book.model.SheetView, Vector<EditableObject>> sheetObjects;
        if (fcFlag == 24 && (sheetObjects = this.sheetObjects) != null) {
            Vector<EditableObject> objects = sheetObjects.get(sheet);
            if (objects != null) {
                int size = objects.size();
                for (; index < size; index++) {
                    EditableObject shape = objects.elementAt(index);
                    layoutObject(shape, sheet, fcFlag);
                    if (shape.getObjectType() == 3) {
                        layoutChartObjects(sheet.getRecord(), (ChartObject) shape.getContent(), shape.getWidth(), shape.getHeight());
                    }
                }
            }
        } else {
            int length = paths.length;
            for (int i = 0; i < length; i++) {
                EditableObject shape = (ShapeObject) sheet.getRecord().getObject(49, paths[i]);
                if (shape != null && shape.getParentObject() == null) {
                    layoutObject(shape, sheet, fcFlag);
                    int type = shape.getObjectType();
                    if (type == 3) {
                        layoutChartObjects(sheet.getRecord(), (ChartObject) shape.getContent(), shape.getWidth(), shape.getHeight());
                    } else if (type == 22 || type == 21) {
                        EditableObject[] children = ((GroupShape) shape).getChildren();
                        int childCount = children.length;
                        for (int j = 0; j < childCount; j++) {
                            if (children[j].getObjectType() == 3) {
                                layoutChartObjects(sheet.getRecord(), (ChartObject) children[j].getContent(),
                                        children[j].getWidth(), children[j].getHeight());
                            }
                        }
                    }
                }
            }
        }
        applyTextFlags(sheet.getRecord());
        Object flag = sheet.getRecord().getRaw(201, 19);
        if ((fcFlag == 5 || fcFlag == 27) && flag != null && (Boolean) flag) {
            ((SheetComponent) sheet.getComponent()).relayout();
        }
    }

    public float[] locatePosition(int row, float y, boolean includeHidden) {
        if (y < 0.0F) {
            for (int i = row - 1; i >= 0; i--) {
                y += (float) getRowHeight(i, includeHidden);
                if (y >= 0.0F) {
                    return new float[]{i, y};
                }
            }
        } else {
            int i = row;
            int position = i;
            for (; i < 65536; i++) {
                y -= (float) getRowHeight(i, includeHidden);
                if (y < 0.0F) {
                    return new float[]{position, y + getRowHeight(i, includeHidden)};
                }
                position++;
                if (y < getRowHeight(position, includeHidden)) {
                    return new float[]{position, y};
                }
            }
        }
        return new float[]{row, y};
    }

    /** Whether the object is a text box or an autoshape, drawn from its outline rather than a picture. */
    public static boolean isDrawnShape(EditableObject obj) {
        return obj != null && (obj.isTextBox() || obj.getObjectType() == 1);
    }

    /**
     * The text cut into runs of wide (East Asian) and narrow characters, in order, so that each run
     * takes one font; the runs together give the whole text. Null for null text.
     */
    public static String[] splitText(String text) {
        if (text == null) {
            return null;
        }
        java.util.ArrayList<String> runs = new java.util.ArrayList<String>();
        int start = 0;
        int length = text.length();
        for (int i = 1; i <= length; i++) {
            if (i == length || emo.commonkit.font.FontNameUtil.isDoubleWidth(text.charAt(i), false)
                    != emo.commonkit.font.FontNameUtil.isDoubleWidth(text.charAt(start), false)) {
                runs.add(text.substring(start, i));
                start = i;
            }
        }
        return runs.toArray(new String[runs.size()]);
    }

    /** Reports a failure of the shape export, which goes on without the shape. */
    public static void handleError(Exception e) {
        android.util.Log.w("ShapeUtil", "shape export failed", e);
    }

    /**
     * The bounds (left, top, right, bottom) of the rectangle at x, y with the size given after a
     * quarter turn about its centre: width and height swap, the centre stays.
     */
    public static float[] getRotatedBounds(float x, float y, float width, float height) {
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        return new float[] {cx - height / 2f, cy - width / 2f, cx + height / 2f, cy + width / 2f};
    }

    /**
     * A CD audio position as the MCI packed TMSF time (MCI_MAKE_TMSF with no frames): the track
     * in the low byte, the minutes in the next byte and the seconds in the third, so track 1 at
     * 0:00 gives 1 and track 16 at 6:06 gives 0x060610. VmlShapeWriter writes a CD audio clip's
     * start and end track with it.
     */
    public static int encodeTrackTime(int track, int minutes, int seconds) {
        return (track & 0xFF) | (minutes & 0xFF) << 8 | (seconds & 0xFF) << 16;
    }
}
