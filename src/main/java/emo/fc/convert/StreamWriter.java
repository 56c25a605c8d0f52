package emo.fc.convert;

import emo.sheet.Cell;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.api.chart.ChartElement;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.view.ShapeView;
import emo.commonkit.AttrHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.media.MediaObject;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.Host;
import app.doors.IntHashtable2;
import app.shape.edit.ObjectRotator;
import emo.drawing.group.CalloutUtil;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.elbow.ElbowConnector;
import emo.shape.bezier.AnimationObject;
import emo.ebeans.ThemeColors;
import emo.fc.chart.ChartWriter2;
import emo.fc.compound.DirEntry;
import emo.fc.biff.StringEncoder;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.ole.embed.EmbeddedPicture;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.pg.model.group.ShapeGroup2;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.DoorRecord;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class StreamWriter {

    protected byte defaultType = -1;
    protected float offsetX, offsetY;

    private int shapeId;
    private SheetView sheet;

    private DirEntry context;
    private HashMap<EditableObject, Integer> shapeIndexMap;
    private DataStream stream; // choice: the writes go to the members whose first-commit FileBuffer/FileBackedBuffer bodies do the job, as DrawingWriter, ShapeContext, MetafileWriter and PresentationWriter write the same streams: available() = position (getPosition reads 2 bytes), skip = 4-byte LE int (writeInt writes 1 byte), setMark(n) = n zero bytes, setLimit = 4-byte BE int, writeShortAt = 4-byte patch, writeIntAt = 2-byte patch, setFlags = seek (seek writes 2 bytes); the layouts prove it: BIFF TXO header B6 01 12 00 and its 18 bytes (grbit, rot, 6 reserved, cchText, cbRuns, ifnt, fmla) with 8-byte TxORuns, Obj FtCmo 18 bytes / FtNts 22 / ftEnd 4, and in recordStream MS-ODRAW FDG 8 bytes, FSP 8, anchors 16, FOPT 6 bytes per property, the table FOPT 18 + 4 per row, FConnectorRule 24
    private IntHashtable2 dataTable;
    private EditableObject[] shapes;

    private int nextShapeId;
    private Vector<EditableObject> pendingShapes;
    private IntArrayList timingInfo;

    private boolean indexed;
    private int currentIndex;

    private DataStream recordStream;
    private SoundExContext state;
    private byte mode;

    private ShapeGroup2 pageModel;
    private DocumentWriter textContext;
    private DrawingWriter layout;
    private int blipType;
    private StringEncoder styleTable;

    Hashtable<EditableObject, DoorRecord> styleMap;

    public StreamWriter(byte mode, SoundExContext state) {
        setState(mode, state);
    }

    public StreamWriter(byte mode, SoundExContext state, DrawingWriter layout) {
        this.layout = layout;
        setState(mode, state);
    }

    private int beginRecord(int recordType, EditableObject shape) {
        int tint = ChartAttributes.getTint(shape.getAttributeTable(), shape.getAttributeType(), shape.getAttributeIndex()); // choice: the text box column getAttributeType, as the first-commit twin WPShapeView reads getLayout(att, getAttributeType(), getAttributeIndex()) (the first commit's getAttributeLib is the table)
        int tint2 = ChartAttributes.getTint2(shape.getAttributeTable(), shape.getAttributeType(), shape.getAttributeIndex());
        if (tint2 == -1) {
            tint2 = 0;
        }
        int layout = ChartAttributes.getLayout(shape.getAttributeTable(), shape.getAttributeType(), shape.getAttributeIndex());
        if (layout == 5) {
            layout = 1;
        }

        int value = ((tint == 4 ? 7 : tint + 1) << 1) | 0x200 | ((tint2 != 4 ? tint2 + 1 : 7) << 4);

        stream.setLimit(-1241443840);
        int pos = stream.available();
        stream.writeShort(value);
        stream.writeShort(layout);
        stream.setMark(6);
        stream.writeShort(recordType);
        stream.setMark(6);

        return pos;
    }

    private int allocateShapeId(EditableObject shape) {
        int id = ++nextShapeId;
        // ids up to the layout's reserved range are skipped
        if (mode == 2 || mode == 102) {
            DrawingWriter dw = layout;
            if (dw != null && id <= dw.shapeCount + 1024) {
                nextShapeId = layout.shapeCount + 1024 + 1;
            }
        }
        if (shape != null) {
            int index = shape.getShapeIndex();
            state.putIntMapping(index, nextShapeId);
        }
        return nextShapeId;
    }

    private int writeFrameRecord(EditableObject shape, int index) throws IOException {
        int type = shape.getSubType();
        int key;
        if (ShapeUtils2.isSpecialType(type, false)) {
            key = 61458;
        } else if (type == 19) {
            key = 61460;
        } else if (CalloutUtil.isCallout(type)) {
            key = 61463;
        } else {
            key = -1;
        }
        if (key != -1) {
            index++;
            writeShapeRecord(shape, key, index * 2);
        }
        return index;
    }

    private int writeTextRuns(ComposeElement tr, boolean isLongText, int textLen, int base, EditableObject shape) throws IOException {
        DoorsRecord dr = sheet.getRecord();
        Document2 doc = ContentTypeUtil.getManager().getTextEditor(dr, 12).getDocument();
        int row = tr.getStartParaRow(doc), end = tr.getEndParaRow(doc);
        Vector paraList = new Vector(2);
        TextRangeElement range = null;
        if (end == row + 1) {
            Object[] paras = dr.getRow(row);
            int paraCount = dr.rowLength(row) - 1;
            if (paraCount < 1) {
                return 0;
            }
            if (paraCount == 1) {
                String text = ((Paragraph) paras[1]).getText();
                if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                    return 0;
                } else {
                    paraList.add((Paragraph) paras[1]);
                }
            } else {
                int vlen = paras.length;
                for (int i = 1; i < vlen; i++) {
                    if (paras[i] != null) {
                        paraList.add((Paragraph) paras[i]);
                    }
                }
            }
            range = (TextRangeElement) paras[0];
        } else if (end > row) {
            for (; row < end; row++) {
                Object[] paras = dr.getRow(row);
                if (paras != null) {
                    if (range == null) {
                        range = (TextRangeElement) paras[0];
                    }
                    int vlen = paras.length;
                    for (int i = 1; i < vlen; i++) {
                        if (paras[i] != null) {
                            paraList.add((Paragraph) paras[i]);
                        }
                    }
                }
            }
        }
        if (paraList.size() == 0) {
            return 0;
        }

        int align, valign;
        if (range != null) {
            int paraAlignType;
            if (AttributeTextBuilder.hasParaAttribute(range, -329, doc)) {
                paraAlignType = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaAlignType(range);
            } else {
                paraAlignType = 0;
            }
            int tint2 = ChartAttributes.getTint2(shape.getAttributeTable(), shape.getAttributeType(), shape.getAttributeIndex());
            align = paraAlignType == 4 ? 7 : paraAlignType + 1;
            valign = tint2 != 4 ? tint2 + 1 : 7;
        } else {
            align = 0;
            valign = 0;
        }

        int layout = ChartAttributes.getLayout(shape.getAttributeTable(), shape.getAttributeType(), shape.getAttributeIndex());
        if ((layout == 1 || layout == 3) && align != 3) {
            align = 3;
        }

        int value = (align << 1) | 0x200 | (valign << 4);
        stream.writeIntAt(base, value);
        stream.writeShort(60);
        int zpos = stream.available();
        stream.setMark(2);

        int fcount = paraList.size();
        int index = 0;
        int len = 0;
        for (int i = 0; i < fcount; i++) {
            if (isLongText && len > textLen) {
                stream.writeShort(len);
                stream.setMark(6);
                return i * 8;
            }

            Paragraph para = (Paragraph) paraList.elementAt(i);
            if (para == null) {
                continue;
            }
            AttributeSet2 attr = para.getAttributes();
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            if (asm.isFieldHidden(attr)) {
                continue;
            }

            String text = para.getText();
            if (i != 0 && text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                len++;
                continue;
            }

            String[] word = ShapeUtil.splitText(text);
            if (word == null || word.length == 0) {
                continue;
            }
            int length = word.length;
            if (length > 2000) {
                boolean isWide = false;
                for (int c1 = text.length() - 1; c1 >= 0; c1--) {
                    if (FontNameUtil.isDoubleWidth(text.charAt(c1), false)) {
                        isWide = true;
                        break;
                    }
                }
                int room = styleTable.getFontIndex(attr, asm, isWide);
                stream.writeShort(len);
                stream.writeShort(room);
                stream.setMark(4);
                len += text.length();
                index++;
                continue;
            }
            for (int j = 0; j < length; j++) {
                if (word[j] == null || word[j].length() == 0) {
                    continue;
                }
                int room = styleTable.getFontIndex(attr, asm, FontNameUtil.isDoubleWidth(word[j].charAt(0), false));
                stream.writeShort(len);
                stream.writeShort(room);
                stream.setMark(4);
                len += word[j].length();
                index++;
            }
        }
        stream.writeShort(textLen);
        stream.writeShort(6);
        stream.setMark(4);
        int psize = (index + 1) * 8;
        stream.writeIntAt(zpos, psize);

        return psize;
    }

    private int countShapes(EditableObject[] shapes) {
        int len = 0;
        if (shapes != null) {
            len = shapes.length;
            int size = shapes.length;
            for (int i = 0; i < size; i++) {
                if (shapes[i] == null) {
                    continue;
                }
                int type = shapes[i].getType();
                if (type == 22 || type == 21) {
                    len += countShapes(((GroupShape) shapes[i]).getMembers());
                    if (type == 21) {
                        len++;
                    }
                }
            }
        }

        return len;
    }

    private String extractText(Paragraph para) {
        if (para.getElementType() == 1) {
            char[] chars = ((TextLeafElement) para).getChars();
            int size = chars.length;
            if (chars[size - 1] == '\r' || chars[size - 1] == '\n') {
                size--;
            }
            return new String(chars, 0, size);
        } else if (para.getType(null) == 2) {
            StringBuffer buffer = new StringBuffer();
            ComposeElement range = (ComposeElement) para;
            int startRow = range.getStartParaRow(null), endRow = range.getEndParaRow(null);
            DoorsRecord dr = range.getSheet();
            if (startRow == endRow || dr == null) {
                return null;
            }
            Document2 doc = ContentTypeUtil.getManager().getTextEditor(dr.getMainRecord(), 12).getDocument();
            for (; startRow < endRow; startRow++) {
                int length = AuxSheetUtil.getElementCount(dr, startRow);
                for (int i = 1; i < length; i++) {
                    TextLeafElement tle = (TextLeafElement) AuxSheetUtil.getElement(dr, startRow, i);
                    if (tle == null || ((AttributeStyleManager) doc.getAttributeStyleManager()).isFieldHidden(tle.getAttributes())) {
                        continue;
                    }
                    char[] chars = tle.getChars();
                    AttributeSet2 attr = tle.getAttributes();
                    String fontName = ((AttributeStyleManager) doc.getAttributeStyleManager()).getReplaceFontName(attr);

                    if (FontNameUtil.isSymbolFont(fontName)) {
                        for (int ic = 0; ic < chars.length; ic++) {
                            chars[ic] = (char) (chars[ic] & 0x0fff);
                        }
                    }
                    buffer.append(chars);
                }
            }
            int length = buffer.length();
            if (length == 0) {
                return null;
            }
            if (buffer.charAt(length - 1) == '\r' || buffer.charAt(length - 1) == '\n') {
                length--;
            }
            return buffer.substring(0, length);
        }
        return null;
    }

    private void writeBorder(Border border) throws IOException {
        if (border.lineStyle == -2) {
            return;
        }
        // line style to dash style
        int bt = 2;
        if (border.lineStyle != 1) {
            if (border.lineStyle == 2 || border.lineStyle == 3) {
                bt = 6;
            } else if (border.lineStyle == 4 || border.lineStyle == 5) {
                bt = border.lineStyle - 1;
            } else {
                bt = 0;
            }
        }
        int pos = recordStream.available();
        ShapeUtil.writeRecord(61444, 15, 0, recordStream);
        ShapeUtil.writeRecord(61450, 322, 8, recordStream);
        recordStream.skip(allocateShapeId(null));
        if (border.doubleLine) {
            recordStream.skip(0xa82);
        } else {
            recordStream.skip(0xa02);
        }
        if (bt == 0) {
            ShapeUtil.writeRecord(61451, 115, 42, recordStream);
        } else {
            ShapeUtil.writeRecord(61451, 131, 48, recordStream);
        }
        recordStream.writeShort(447);
        recordStream.skip(1048576);
        if (border.lineColor == null) {
            border.lineColor = ConstantPool.getColor(com.android.a.a.g.k);
        }
        recordStream.writeShort(448);
        recordStream.writeByte(border.lineColor.c());
        recordStream.writeByte(border.lineColor.e());
        recordStream.writeByte(border.lineColor.f());
        recordStream.writeByte(0);
        recordStream.writeShort(459);
        recordStream.skip((int) (border.lineWidth * 12700.0F));
        if (bt != 0) {
            recordStream.writeShort(462);
            recordStream.skip(bt);
        }

        recordStream.writeShort(511);
        recordStream.skip(border.present && border.lineStyle != -2 ? 655368 : 655360);

        recordStream.writeShort(513);
        recordStream.skip(134217730);

        recordStream.writeShort(575);
        recordStream.skip(131072);

        recordStream.writeShort(703);
        recordStream.skip(524288);

        ShapeUtil.writeRecord(61455, 0, 16, recordStream);
        recordStream.skip((int) (border.left * ClassIdConstants.pointScale));
        recordStream.skip((int) (border.top * ClassIdConstants.pointScale));
        recordStream.skip((int) (border.right * ClassIdConstants.pointScale));
        recordStream.skip((int) (border.bottom * ClassIdConstants.pointScale));

        recordStream.writeShortAt(pos + 4, recordStream.available() - pos - 8);
    }

    private void writeShapeTree(GroupShape groupShape, EditableObject[] shapes) throws IOException {
        int base = recordStream.available();
        ShapeUtil.writeRecord(61443, 15, 0, recordStream);

        ArrayList<EditableObject> charts = null;
        if (groupShape == null) {
            writeShape(groupShape, (byte) 0, state.getDrawingId() + 1024, false);
        } else {
            writeShape(groupShape, (byte) 3, allocateShapeId(null), false);
            if (groupShape.getType() == 21) {
                writeShape(groupShape, (byte) 2, allocateShapeId(groupShape), false);
            }
        }
        int len2 = shapes == null ? 0 : shapes.length;
        for (int i = 0; i < len2; i++) {
            if (indexed) {
                currentIndex = i;
            }
            if (shapes[i] == null) {
                continue;
            }
            int type = shapes[i].getType();
            if (type == 22 || type == 21) {
                if (type == 22) {
                    GroupShape2 groupShape2 = (GroupShape2) shapes[i];
                    writeShapeTree(groupShape2, groupShape2.getMembers());
                } else {
                    GroupShape groupShape3 = (GroupShape) shapes[i];
                    writeShapeTree(groupShape3, groupShape3.getMembers());
                }
            } else if (type == 2006) {
                if (charts == null) {
                    charts = new ArrayList<EditableObject>();
                }
                charts.add(shapes[i]);
            } else {
                boolean contains = false;
                if (mode == 3 && shapes[i].getType() == 7 && shapes[i].isTableText() // choice: a table shape is the object holding table text, as the wp callers test it
                        && !textContext.containsTableObject(shapes[i])) { // choice: the writer's table-object check is the "already exported" test
                    if (shapes[i].getImageData() != null) {
                        if (charts == null) {
                            charts = new ArrayList<EditableObject>();
                        }
                        charts.add(shapes[i]);
                    } else {
                        TableModel model = textContext.formatWriter.getTableStyle((TextObject) shapes[i].getContent());
                        if (model != null) {
                            contains = begin(model, shapes[i]);
                        }
                    }
                }
                if (!contains) {
                    writeShape(shapes[i], (byte) 2, allocateShapeId(shapes[i]), false);
                }
            }
        }

        if (charts != null && mode != 3) {
            writeGroupShapes(charts);
        }
        int pos = recordStream.available() - base;
        recordStream.writeShortAt(base + 4, pos - 8);

        if (charts != null && mode == 3) {
            for (int i = 0, size = charts.size(); i < size; i++) {
                TableModel model = textContext.formatWriter.getTableStyle((TextObject) charts.get(i).getContent());
                if (model != null && !textContext.containsTableObject(charts.get(i))) {
                    begin(model, charts.get(i));
                }
            }
        }
    }

    private void writeShape(EditableObject shape, byte writeType, int shapId, boolean isFirst) throws IOException {
        if (shape != null) {
            int index = shape.getShapeIndex();
            if (index >= 0) {
                state.putIntMapping(index, shapId);
            }
        }
        int pos = recordStream.available();
        ShapeUtil.writeRecord(61444, 15, 0, recordStream);
        ShapeContext sc;
        if (writeType == 1) {
            sc = new ShapeContext(shapId, recordStream, state);
        } else if (writeType == 0 || writeType == 3) {
            sc = new ShapeContext(shape, shapId, recordStream, false, state);
        } else {
            sc = new ShapeContext(shape, shapId, recordStream, isFirst, state);
        }
        DocumentStreams dwt = null;
        if (mode == 3) {
            sc.setPageContext(pageModel, textContext);
        } else if (mode == 1) {
            sc.setSheetContext(sheet, context, styleMap, indexed, currentIndex, styleTable);
        } else if (mode == 2) {
            dwt = state.getReader();
            sc.setDrawingWriter(layout);
        }

        sc.defaultType = defaultType;

        sc.offsetX = offsetX;
        sc.offsetY = offsetY;

        boolean restore = false;
        if (shape != null && shape.getImageData() == null && shape.getType() == 1 && shape.getSubType() == 0) {
            restore = true;
            ObjectRotator.mirrorAcrossCenter(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
        }
        sc.writeShape(mode, writeType, dwt); // choice: DrawingWriter's first-commit calls name this one SpContainer body writer writeShape (same (mode, writeType, DocumentStreams) form)
        if (restore) {
            ObjectRotator.mirrorAcrossCenter(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
        }

        int len = recordStream.available() - pos;
        recordStream.writeShortAt(pos + 4, len - 8);
        if (mode == 1 && writeType != 0 && !indexed) {
            int[] conf = new int[2];
            int base = stream.available();
            writeSpContainer(shape, isFirst);
            shapeIndexMap.put(shape, shapId);
            SolidObjectEditor editor = shape.getContent();
            if (editor instanceof TextObject) {
                stream.writeShort(236);
                stream.writeShort(8);
                stream.setMark(2);
                stream.writeShort(61453);
                stream.setMark(4);
                writeTextObject(shape, (TextObject) editor);
            }

            int type = shape.getType();
            ChartElement ce;
            boolean isChart;
            boolean drawnAsPicture;
            if (type == 3) {
                ce = (ChartElement) editor;
                isChart = true;
                drawnAsPicture = false;
            } else if (type == 14 && PasteLinkUtil.getLinkedImage(shape) != null && !state.isPictureLinkSkipped()) {
                ce = PasteLinkUtil.getLinkedImage(shape);
                isChart = false;
                drawnAsPicture = true;
            } else {
                isChart = false;
                drawnAsPicture = false;
                ce = null;
            }
            if (isChart || drawnAsPicture) {
                EditableObject[] fieldShapes = AttrHelper.getFieldArray(ce.getSource(), ce.getDataId(), false);
                DataStream body;
                if (fieldShapes != null) {
                    DrawingRecordWriter drw = new DrawingRecordWriter(context, state, styleTable);
                    float width = shape.getWidth(), height = shape.getHeight();
                    if (drawnAsPicture) {
                        drw.setSheet((SheetView) ce.getSource().getOwnerSheet());
                        width = ce.getChartView().getViewWidth();
                        height = ce.getChartView().getViewHeight();
                    } else {
                        drw.setSheet(sheet);
                    }
                    body = drw.writeScaledShapes(fieldShapes, width, height, (byte) 0);
                } else {
                    body = null;
                }
                ChartWriter2 chartWriter = new ChartWriter2(stream, (Host) ce.getSource(), ce.getDataId(), 0); // choice: the chart source is a Host (CellGrid, the only Host)
                chartWriter.setOwner(styleTable);
                chartWriter.setSource(shape);
                chartWriter.overlay = body;
                if (PasteLinkUtil.isLinked(shape)) {
                    chartWriter.writeChart(shape);
                } else {
                    chartWriter.writeChart(null);
                }
            }

            conf[0] = base;
            conf[1] = stream.available() - base;
            dataTable.put(recordStream.available(), conf);
        }
    }

    private void writeShapeRecord(EditableObject shape, int key, int len) throws IOException {
        int pos = recordStream.available();
        ShapeUtil.writeRecord(key, 0, 0, recordStream);
        if (key == 61458) {
            writeConnectorShape(shape, len);
        } else if (key == 61460) {
            writePictureRecord(shape, len);
        } else if (key == 61463) {
            writeMediaRecord(shape, len);
        }
        len = recordStream.available() - pos;
        recordStream.writeShortAt(pos + 4, len - 8);
    }

    private void writeTextObject(EditableObject shape, TextObject o) throws IOException {
        ComposeElement range = o.getRange();
        String text = extractText(range);
        if (text != null && text.length() > 0) {
            text = text.replaceAll("\t", " ").replaceAll("\r", "\n");
        }
        boolean isLongText = true;
        if (text != null && text.length() == 1 && text.charAt(0) == '\n') {
            // a text object without any text
            beginRecord(0, shape);
            return;
        }
        if (text != null && text.length() != 0) {
            int textLen = text.length();
            if (textLen >= 8224) {
                // long records hold at most 65534 characters
                if (textLen > 65534) {
                    text = text.substring(0, 65534);
                    textLen = text.length();
                }
            } else {
                isLongText = false;
            }

            int base = stream.available() + 16;
            int frame = beginRecord(textLen, shape);
            writeChars(text.indexOf(11) != -1 ? text.replace('\u000b', '\n') : text);
            int len = writeTextRuns(range, isLongText, textLen, frame, shape);
            stream.writeIntAt(base, len);
        } else {
            beginRecord(0, shape);
        }
    }

    private void writeSpContainer(EditableObject shape, boolean isGroup) throws IOException {
        stream.writeShort(93);
        int pos = stream.available();
        stream.setMark(2);

        shapeId++;
        stream.writeShort(21);
        stream.writeShort(18);

        int type = shape.getType();
        int shapeType = getShapeType(shape);
        int temp = isGroup ? 8 : shapeType;
        if (state.isWordDocument() && (type == 15
                || type == 27
                || (type == 22 && isGroup)
                || (type == 11 && PasteLinkUtil.getImageLink(shape) != null))) {
            temp = 8;
        }
        stream.writeShort(temp);
        stream.writeShort(shapeId);

        int pre = 4448;
        if (shape.getLevel() == 0) {
            pre = 352;
        }
        if (type == -1) {
            pre = 289;
        } else if (type == 8) {
            pre = 4384;
        }
        stream.setPosition(pre); // choice: the FtCmo flags go high byte first (4448 lands as 0x6011: fLocked, fPrint, autofill, autoline, MS-XLS FtCmo); setPosition writes 2 bytes BE

        SolidObjectEditor editor = shape.getContent();
        if (editor != null && editor.getContentType() == 7 && shape.getAttributeIndex() > 0) {
            stream.skip(shape.getContentIndex() + state.getVersion() + 848); // choice: the text id, as the first-commit twin MetafileWriter.writeTextFrame writes lTxid (128) under the same gate from getRotationValue (attrS, the pool-48 index) + getVersion() + 848
            stream.setMark(8);
        } else {
            stream.setMark(12);
        }

        if (type == 17 && editor instanceof EmbeddedPicture) {
            blipType = ((EmbeddedPicture) editor).getMode(); // choice: the picture's mode bit decides the blip type
        }

        if (type == 0
                || (type == 17 && editor instanceof EmbeddedPicture
                && !(state.isWordDocument() && ((EmbeddedPicture) editor).getLinkPath() != null))) {
            stream.writeShort(0x7);
            stream.writeShort(0x02);
            stream.writeShort(65535);
            stream.writeShort(0x08);
            stream.writeShort(0x02);
            stream.setMark(0x02);
        } else if (state.isWordDocument() && (type == 5
                || type == 6
                || type == 12)) {
            stream.writeShort(0x7);
            stream.writeShort(0x02);
            stream.writeShort(0x02);
            stream.writeShort(0x08);
            stream.writeShort(0x02);
            stream.setMark(0x02);
            stream.writeShort(0x09);
            String mediaName = ((MediaObject) editor).getResolvedFileName().toLowerCase();
            if (mediaName.endsWith("wav")) {
                stream.writeShort(0x1e);
                stream.writeBytes(new byte[]{});
            } else if (!mediaName.endsWith("avi") && !mediaName.endsWith("") && !mediaName.endsWith("mpeg")
                    && !mediaName.endsWith("") && !mediaName.endsWith("")) {
                stream.writeShort(0x1c);
                stream.writeBytes(new byte[]{});
            } else {
                stream.writeShort(0x1c);
                stream.writeBytes(new byte[]{});
            }
            stream.skip(styleTable.getSounds().getCount()); // num of sound
        } else if (state.isWordDocument() && ((type == 17
                && editor instanceof EmbeddedPicture
                && ((EmbeddedPicture) editor).getLinkPath() != null)
                || (editor instanceof PictureObject && PasteLinkUtil.getPictureLink(shape) != null)
                || (!state.isPictureLinkSkipped()
                && (editor instanceof ShapeView || editor instanceof PictureObject)
                && PasteLinkUtil.getImageLink(shape) != null))) {
            stream.writeShort(0x7);
            stream.writeShort(0x02);
            stream.writeShort(0x02);
            stream.writeShort(0x08);
            stream.writeShort(0x02);
            stream.writeShort(blipType == 0 ? 0x01 : 0x09);
            stream.writeShort(0x09);
            stream.writeShort(0x1e);
            stream.writeBytes(new byte[]{});
            stream.skip(styleTable.getSounds().getCount()); // num of sound
            stream.setMark(0x04);
            stream.writeIntAt(pos, stream.available() - pos - 2);
            return;
        } else if (state.isWordDocument() && (type == 15
                || type == 27)) {
            stream.writeShort(0x7);
            stream.writeShort(0x02);
            stream.writeShort(0x02);
            stream.writeShort(0x08);
            stream.writeShort(0x02);
            stream.writeShort(blipType == 0 ? 0x01 : 0x09);
            stream.writeShort(0x09);
            stream.writeShort(0x20);
            stream.writeBytes(new byte[]{});
            stream.skip(styleTable.getSounds().getCount()); // num of sound
        } else if (type == 10) {
            if (pendingShapes == null) {
                pendingShapes = new Vector<EditableObject>();
            }
            pendingShapes.add(shape);
            if (timingInfo == null) {
                timingInfo = new IntArrayList();
            }
            timingInfo.add(shapeId);
            stream.writeShort(0x0d);
            stream.writeShort(22);
            stream.setMark(22);
        } else if (type == -1) {
            stream.writeShort(0x0c);
            stream.writeShort(20);
            stream.writeBytes(new byte[]{});
            byte[] temp2 = {};
            byte[] stList = {};
            stream.writeShort(19);
            stream.writeShort(8174);
            if (shape.isExpanded()) {
                stream.writeBytes(stList);
            } else {
                stream.writeBytes(temp2);
            }
        } else if (type == 9 && editor instanceof SheetViewport) {
            stream.writeShort(0x07);
            stream.writeShort(0x02);
            stream.writeShort(0x02);
            stream.writeShort(0x08); // type
            stream.writeShort(0x02);
            stream.writeShort(0x01);
            stream.writeShort(0x09);
            SheetViewport sheetViewPort = (SheetViewport) editor;
            int top = sheetViewPort.getStartRow();
            int left = sheetViewPort.getStartColumn();
            int bottom = sheetViewPort.getEndRow();
            int right = sheetViewPort.getEndColumn();
            String sheetName = sheetViewPort.getSheet().getName();
            if (StyleParser.hasText(sheetName) && !sheetName.equals(sheet.getName())) {
                stream.writeShort(0x14);
                stream.writeShort(18);
                stream.writeShort(0x0b);
                stream.setMark(4);
                stream.writeByte(59);
                stream.writeShort(styleTable.getSheetIndex(sheetName));
            } else {
                stream.writeShort(18);
                stream.writeShort(16);
                stream.writeShort(0x09);
                stream.setMark(4);
                stream.writeByte(37);
            }
            stream.writeShort(top);
            stream.writeShort(bottom);
            stream.writeShort(left);
            stream.writeShort(right);
            stream.setMark(1);
        } else if (shape.isEmpty() && !isGroup) {
            stream.writeShort(0x06);
            stream.writeShort(0x02);
            stream.setMark(0x02);
        }
        stream.setMark(4);
        stream.writeIntAt(pos, stream.available() - pos - 2);
    }

    private void writeChars(String text) {
        // first, test to see if we need to write unicode
        int unicode = FileUtil2.containsNonAscii(text) ? 1 : 0;
        int length = text.length();
        int charSize = unicode + 1;

        int packageSize = 8224 - charSize;
        int bytesToWrite = length * charSize;
        // a text that fills its last segment exactly ends there: no empty Continue holding only the flag
        // byte (RecordParser.readTextBox reads a segment of exactly a full size as the last one)
        int numPackages = (bytesToWrite - 1) / packageSize;

        if (numPackages == 0) {
            stream.writeShort(60);
            stream.writeShort(bytesToWrite + 1); // +1 for 1 byte storing whether unicode is written
            stream.writeByte(unicode);
            if (unicode == 0) {
                stream.writeUtf(text);
                return;
            }
        } else {
            for (int j = 0; j < numPackages; j++) {
                stream.writeShort(60);
                stream.writeShort(packageSize + 1); // +1 for 1 byte storing whether unicode is written

                stream.writeByte(unicode);

                String s1 = text.substring(0, unicode == 0 ? packageSize : packageSize / 2);
                text = text.substring(s1.length());
                if (unicode == 0) {
                    stream.writeUtf(s1);
                } else {
                    stream.writeString(s1);
                }
            }

            stream.writeShort(60);
            stream.writeShort(bytesToWrite - (numPackages * packageSize) + 1); // +1 for 1 byte storing whether unicode is written

            stream.writeByte(unicode);

            if (unicode == 0) {
                stream.writeUtf(text);
                return;
            }
        }
        stream.writeString(text);
    }

    private void writeGroupShapes(ArrayList<EditableObject> charts) {
        try {
            int size = charts.size();
            for (int i = 0; i < size; i++) {
                ChartGroupShape groupShape = (ChartGroupShape) charts.get(i);
                ShapeUtil.writeRecord(61443, 15, 0, recordStream);
                int groupStart = recordStream.available();
                ShapeUtil.writeRecord(61444, 15, 0, recordStream);
                int childStart = recordStream.available();
                ShapeUtil.writeRecord(61449, 1, 16, recordStream);
                recordStream.skip((int) (groupShape.childLeft * MeasureUtil.scale * ClassIdConstants.pixelScale));
                recordStream.skip((int) (groupShape.childTop * MeasureUtil.scale * ClassIdConstants.pixelScale));
                recordStream.skip((int) (groupShape.childRight * MeasureUtil.scale * ClassIdConstants.pixelScale));
                recordStream.skip((int) (groupShape.childBottom * MeasureUtil.scale * ClassIdConstants.pixelScale));

                ShapeUtil.writeRecord(61450, 2, 8, recordStream);
                int pos = allocateShapeId(null);
                recordStream.skip(pos);
                recordStream.skip(513);
                byte[] temp2 = new byte[26];
                System.arraycopy(ShapeUtil.getBytes(pos), 0, temp2, 0, 4);
                System.arraycopy(ShapeUtil.getBytes((int) (groupShape.left * ClassIdConstants.pixelScale)), 0, temp2, 4, 4);
                System.arraycopy(ShapeUtil.getBytes((int) (groupShape.top * ClassIdConstants.pixelScale)), 0, temp2, 8, 4);
                System.arraycopy(ShapeUtil.getBytes((int) (groupShape.right * ClassIdConstants.pixelScale)), 0, temp2, 12, 4);
                System.arraycopy(ShapeUtil.getBytes((int) (groupShape.bottom * ClassIdConstants.pixelScale)), 0, temp2, 16, 4);

                System.arraycopy(ShapeUtil.shortToBytes(106), 0, temp2, 20, 2);
                DocumentStreams ds = state.getReader();
                ds.putAnchor(groupShape.getId(), temp2); // choice: the FSPA (MS-DOC 2.9.253) is looked up by getId() in DrawingWriter.writeStreams, stored by getId() in ShapeContext, and TableWriter.addBorderShape gives the group its id with setId (its shapeIndex is never set)

                ShapeUtil.writeRecord(61730, 35, 12, recordStream);
                recordStream.writeShort(912);
                recordStream.skip(1);

                recordStream.writeShort(914);
                recordStream.skip(1);

                ShapeUtil.writeRecord(61456, 0, 4, recordStream);
                recordStream.skip(0);

                ShapeUtil.writeRecord(61457, 0, 4, recordStream);
                recordStream.skip(1);
                int childEnd = recordStream.available();

                recordStream.setFlags(childStart - 4);
                recordStream.skip(childEnd - childStart);

                recordStream.setFlags(childEnd);
                int len = groupShape.layout.size();

                for (int j = 0; j < len; j++) {
                    int type = groupShape.layout.get(j);

                    ShapeUtil.writeRecord(61444, 15, 0, recordStream);
                    int rectStart = recordStream.available();

                    ShapeUtil.writeRecord(61450, (type << 4) + 2, 8, recordStream);
                    int temp3 = allocateShapeId(null);
                    recordStream.skip(temp3);

                    float[] rects = groupShape.pathPoints.get(j);

                    if (type == 20 && rects[1] > rects[3]) {
                        recordStream.skip(0xa82);
                        float temp = rects[1];
                        rects[1] = rects[3];
                        rects[3] = temp;
                    } else {
                        recordStream.skip(0xa02);
                    }

                    if (type == 202) {
                        ShapeUtil.writeRecord(61451, 147, 54, recordStream);
                        recordStream.writeShort(128);
                        int pictureIndex = state.getPictureId() + 65536;
                        recordStream.skip(pictureIndex);
                        state.setPictureId(pictureIndex);
                        recordStream.writeShort(129);
                        recordStream.skip(0);
                        recordStream.writeShort(130);
                        recordStream.skip(0);
                        recordStream.writeShort(131);
                        recordStream.skip(0);
                        recordStream.writeShort(132);
                        recordStream.skip(0);
                        recordStream.writeShort(133);
                        recordStream.skip(1);
                        recordStream.writeShort(191);
                        recordStream.skip(131072);
                        recordStream.writeShort(447);
                        recordStream.skip(1048576);
                        recordStream.writeShort(511);
                        recordStream.skip(524288);
                    }

                    ShapeUtil.writeRecord(61455, 0, 16, recordStream);
                    recordStream.skip((int) (rects[0] * MeasureUtil.scale * ClassIdConstants.pixelScale));
                    recordStream.skip((int) (rects[1] * MeasureUtil.scale * ClassIdConstants.pixelScale));
                    recordStream.skip((int) (rects[2] * MeasureUtil.scale * ClassIdConstants.pixelScale));
                    recordStream.skip((int) (rects[3] * MeasureUtil.scale * ClassIdConstants.pixelScale));

                    ShapeUtil.writeRecord(61457, 0, 4, recordStream);
                    recordStream.skip(1);

                    if (type == 202) {
                        ShapeUtil.writeRecord(61453, 0, 4, recordStream);
                        recordStream.writeShort(0x00);
                        recordStream.writeBytes(ShapeUtil.shortToBytes(ds.blips.size() + ds.models.size()
                                + 1));
                        // choice: the text-box stories go to models/keys/indexes, the lists that
                        // DrawingWriter.getPictureList/getOffsets/getIndexes hand to TableWriter
                        ds.models.add(groupShape.cellModels.get(Integer.valueOf(j)));
                        ds.keys.add(groupShape.offsets.get(Integer.valueOf(j)));
                        ds.indexes.add(Integer.valueOf(temp3));
                        byte[] oleheader = new byte[]{0x01, 0x00, 0x00,
                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                (byte) 0xff, (byte) 0xff, (byte) 0xff,
                                (byte) 0xff};
                        ds.append(oleheader);
                        ds.append(ShapeUtil.getBytes(temp3));
                        oleheader = new byte[]{0x00, 0x00, 0x00, 0x00};
                        ds.append(oleheader);
                    }

                    int rectEnd = recordStream.available();
                    recordStream.setFlags(rectStart - 4);
                    recordStream.skip(rectEnd - rectStart);
                    recordStream.setFlags(rectEnd);
                }

                int groupEnd = recordStream.available();

                recordStream.setFlags(groupStart - 4);
                recordStream.skip(groupEnd - groupStart);

                recordStream.setFlags(groupEnd);

                groupShape.dispose();
            }
        } catch (Exception e) {
            ShapeUtil.handleError(e);
        }
    }

    private void writeDrawingHeader(boolean containPlaceholderShape) {
        state.getDrawingId();
        int shapeIdBase = state.getVersion(); // choice: the shape id count of the drawings before this one, as the first-commit twin DocumentWriter.writeDrawingGroup reads it (getVersion, then += 1024: MS-ODRAW 2.2.48 OfficeArtIDCL, one 1024-id cluster per drawing)

        state.setDrawingId(shapeIdBase); // choice: kept for getDrawingId() + 1024 (the patriarch, the cluster's first id) and + 1025 (the background shape, the id that nextShapeId = shapeIdBase + 1 reserves below under the same containPlaceholderShape)

        // cspgrOiid, cdgPersist
        if (mode == 2 && shapes != null) {
            state.getReader().setFrameCount(shapes.length);
        }
        int cdgPersist = state.getColorTable() != null ? state.getColorTable().size() + 1 : 1; // choice: the drawing id (MS-ODRAW 2.2.49 OfficeArtFDG recInstance) is one more than the clusters registered so far, as the twin DocumentWriter.writeDrawingGroup counts getColorTable()
        ShapeUtil.writeRecord(61448, cdgPersist << 4, 8, recordStream);

        shapeIdBase += 1024;
        int csheet = countShapes(shapes) + 1;

        if (mode == 3) {
            EditableObject[] chartShapes = shapes;
            int count = 0;
            if (chartShapes != null) {
                for (int i = 0, size = chartShapes.length; i < size; i++) {
                    if (shapes[i].getType() == 22) {
                        EditableObject[] shapeChildList = shapes[i].getChildren();
                        if (shapeChildList != null) {
                            for (EditableObject s : shapeChildList) {
                                if (s.isTableText()) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            }

            csheet += count;
        }
        int lastShapeId = shapeIdBase + csheet;
        if (containPlaceholderShape) {
            nextShapeId = shapeIdBase + 1;
        } else {
            nextShapeId = shapeIdBase;
            lastShapeId--;
        }

        state.addColor(csheet + 1); // choice: registers this drawing's cluster (OfficeArtIDCL cspidCur, one more than the last id used in it), as the twin's addColor(2) for its one shape; DrawingState writes the FDGGBlock from this table
        int maxChildShapeId = shapeIdBase + csheet / 1024 * 1024;
        recordStream.skip(csheet);
        recordStream.skip(lastShapeId);
        state.setVersion(maxChildShapeId); // choice: the base of this drawing's last cluster, as the twin's setVersion(version) after += 1024; DrawingState.computeBaseOffset adds the last cspidCur to it for spidMax
    }

    private boolean begin(TableModel model, EditableObject shape) throws IOException {
        if (model == null || !(model instanceof TableModel)) {
            return false;
        }

        Workbook book = shape.getSheet().getModel().getWorkBook();

        int sheetID = model.getSheetID();

        if (book == null) {
            return false;
        }
        SheetView sheet = book.getSheet(sheetID);

        if (sheet == null) {
            return false;
        }
        DoorsRecord dr = sheet.getRecord();

        if (dr == null) {
            return false;
        }

        LibSet attrSets = book.getLibSet();

        Vector mergeAreas = sheet.getMergeAreas() == null ? new Vector() : (Vector) sheet.getMergeAreas().clone();

        float x = shape.getX(), y = shape.getY(), w = shape.getEndX(), h = shape.getEndY();

        // calculate the height and width
        int rowCount = model.getRowCount(), colCount = model.getColCount() - 1;
        float[] rowHeights = new float[rowCount];
        float[] colWidths = new float[colCount];

        boolean isCustom = false;

        for (int i = 0; i < rowCount; i++) {
            if (sheet.getRowProperty(i, 16269) != 1) {
                isCustom = true;
                break;
            }
        }

        if (isCustom) {
            TableView tv = TableUtils2.getTableAt(((TextObject) shape.getContent()).getView(), model.getStartOffset());

            if (tv == null) {
                isCustom = false;
            } else {
                colWidths = TableUtils2.getColumnWidths(null, tv);
                rowHeights = TableUtils2.getChildHeights(tv, null);
            }
        }
        if (!isCustom) {
            for (int i = 0; i < colCount; i++) {
                colWidths[i] = model.getColumnWidthForGrid(i);
            }

            for (int i = 0; i < rowCount; i++) {
                rowHeights[i] = model.getRowHeightForGrid(i);
            }
        }
        // write group head
        int pos = recordStream.available();
        ShapeUtil.writeRecord(61443, 15, 0, recordStream);
        ShapeUtil.writeRecord(61444, 15, 0, recordStream);
        ShapeUtil.writeRecord(61449, 1, 16, recordStream);
        recordStream.skip((int) (ClassIdConstants.pointScale * x));
        recordStream.skip((int) (ClassIdConstants.pointScale * y));
        recordStream.skip((int) (ClassIdConstants.pointScale * w));
        recordStream.skip((int) (ClassIdConstants.pointScale * h));
        ShapeUtil.writeRecord(61450, 2, 8, recordStream);
        int pos2 = allocateShapeId(null);
        state.putTableShapeId(shape.getObjectId(), pos2);
        recordStream.skip(pos2);
        recordStream.skip(513);
        ShapeUtil.writeRecord(61451, 19, 6, recordStream);
        recordStream.writeShort(127);
        recordStream.skip(16777472);
        ShapeUtil.writeRecord(61730, 35, 18 + rowCount * 4, recordStream);
        recordStream.writeShort(927);
        if (shape.getPathCount() == 21) { // choice: the table-style mark RecordParser stores with setYPos (key 16293)
            recordStream.skip(3);
        } else {
            recordStream.skip(1);
        }
        recordStream.writeShort(50080);
        recordStream.skip(6 + rowCount * 4);
        recordStream.writeShort(rowCount);
        recordStream.writeShort(rowCount);
        recordStream.writeShort(0x04);
        for (int i = 0; i < rowCount; i++) {
            recordStream.skip((int) (rowHeights[i] * ClassIdConstants.pointScale));
        }
        ShapeUtil.writeRecord(61456, 0, 8, recordStream);
        recordStream.writeShort((int) (ClassIdConstants.pointScale * y));
        recordStream.writeShort((int) (x * ClassIdConstants.pointScale));
        recordStream.writeShort((int) (w * ClassIdConstants.pointScale));
        recordStream.writeShort((int) (h * ClassIdConstants.pointScale));
        if (textContext.tableRanges != null && textContext.tableRanges.get(shape.getObjectId()) != null) {
            int pos3 = recordStream.available();
            ShapeUtil.writeRecord(61457, 15, 0, recordStream);
            ShapeContext.writeTableText(recordStream, textContext, shape,
                    textContext.tableRanges.get(Integer.valueOf(shape.getObjectId())), pos2);
            recordStream.writeShortAt(pos3 + 4, recordStream.available() - pos3 - 8);
        }
        recordStream.writeShortAt(pos + 12, recordStream.available() - pos - 16);
        TextStyle defaultAttributeSet = attrSets.cellAt(sheet.getTableAttrIndex());

        // outer horizontal border
        int ot;
        float os;
        com.android.a.a.g oc;
        Integer od = (Integer) dr.getProperty(203, 18);
        if (od != null && od.intValue() != -2) {
            ot = od;
            Integer colorValue = (Integer) dr.getProperty(203, 19);
            oc = colorValue != null ? TableUtils.toColor(colorValue.intValue()) : null;
            Float widthValue = (Float) dr.getProperty(203, 20);
            os = widthValue != null ? widthValue.floatValue() : 0.0F;
        } else {
            os = 0.0F;
            ot = -2;
            oc = null;
        }

        // inner vertical border
        int it;
        float is;
        com.android.a.a.g ic;
        Integer id = (Integer) dr.getProperty(203, 21);
        if (id != null && id.intValue() != -2) {
            it = id;
            Integer colorValue = (Integer) dr.getProperty(203, 22);
            ic = colorValue != null ? TableUtils.toColor(colorValue.intValue()) : null;
            Float widthValue = (Float) dr.getProperty(203, 23);
            is = widthValue != null ? widthValue : 0.0F;
        } else {
            is = 0.0F;
            it = -2;
            ic = null;
        }
        AttributeTable attrTable = shape.getAttributeTable();
        ArrayList<Border> borders = new ArrayList<Border>();
        int[] tabBorder = CellUtil.getCellMargins(dr);
        TextStyle noThemeSet = book.getLibSet().cellAt(sheet.getTableAttrIndex());
        int marginLeft, marginTop, marginRight, marginBottom;

        if (noThemeSet != null && noThemeSet.hasRotation) {
            marginLeft = noThemeSet.rotation;
        } else {
            marginLeft = 7200;
        }
        if (noThemeSet != null && noThemeSet.hasKerning) {
            marginTop = noThemeSet.kerning;
        } else {
            marginTop = 0;
        }
        if (noThemeSet != null && noThemeSet.hasScale) {
            marginRight = noThemeSet.scale;
        } else {
            marginRight = 7200;
        }
        if (noThemeSet != null && noThemeSet.hasOffset) {
            marginBottom = noThemeSet.offset;
        } else {
            marginBottom = 0;
        }

        Vector runs = null;
        float top = y;
        int i = 0;
        int prevColLimit = 0;
        while (i < rowCount) {
            int colLimit = CellUtil.findLastRowWithCell(i, colCount, sheet);
            if (i == 0) {
                prevColLimit = colLimit;
            }
            float left = x;
            columns:
            for (int j = 0; j < colCount; j++) {
                CellAttribute cellAttr;
                boolean hidden;
                if (colLimit <= j) {
                    cellAttr = null;
                    hidden = true;
                } else {
                    cellAttr = sheet.getCell(i, j);
                    hidden = false;
                }
                TextStyle attr = cellAttr != null ? attrSets.cellAt(cellAttr.getAttrIndex()) : null;
                int blur;
                if (attr != null && attr.hasTabs) {
                    blur = attr.tabs;
                } else if (defaultAttributeSet == null) {
                    blur = 0;
                } else {
                    blur = defaultAttributeSet.tabs;
                }
                if (attr == null) {
                    attr = new TextStyle();
                }

                CellRange mergeRange;
                float width;
                float height;
                int endc;
                int endr;
                boolean cross;
                Object content;
                if (attr.hasIndent && attr.indent) { // cross the cell
                    int sz = mergeAreas.size();
                    endc = j;
                    endr = i;
                    int k = 0;
                    mergeRange = null;
                    while (true) {
                        if (k < sz) {
                            mergeRange = (CellRange) mergeAreas.get(k);
                            if (mergeRange == null) {
                                k++;
                                continue;
                            }
                            int startc = mergeRange.getStartColumn();
                            if (j != startc) {
                                k++;
                                continue;
                            }
                            int startr = mergeRange.getStartRow();
                            endr = mergeRange.getEndRow();
                            endc = mergeRange.getEndColumn();
                            if (i == startr) {
                                // the left up cell of the merge range
                                width = 0.0F;
                                for (int k2 = startc; k2 <= endc; k2++) {
                                    width += colWidths[k2];
                                }
                                height = 0.0F;
                                for (int k2 = startr; k2 <= endr; k2++) {
                                    height += rowHeights[k2];
                                }
                                cross = true;
                            } else {
                                if (i > startr && i < endr) {
                                    // the middle cell of the merge range
                                    width = 0.0F;
                                    for (int k2 = startc; k2 <= endc; k2++) {
                                        width += colWidths[k2];
                                    }
                                } else {
                                    if (i != endr) {
                                        k++;
                                        continue;
                                    }
                                    // the right down cell of the merge range
                                    width = 0.0F;
                                    for (int k2 = startc; k2 <= endc; k2++) {
                                        width += colWidths[k2];
                                    }
                                }
                                cross = false;
                                height = 0.0F;
                            }
                        } else {
                            cross = false;
                            height = 0.0F;
                            width = 0.0F;
                        }
                        if (cross) {
                            if (!hidden) {
                                content = TableUtils.getCellValue(sheet, i, j);
                            } else {
                                content = null;
                            }
                            break;
                        }
                        // covered cells are skipped and only advance the position
                        left += width;
                        if (j == colCount - 1) {
                            left = x;
                        }
                        continue columns;
                    }
                } else {
                    width = colWidths[j];
                    height = rowHeights[i];
                    if (!hidden) {
                        content = TableUtils.getCellValue(sheet, i, j);
                    } else {
                        content = null;
                    }
                    endc = j;
                    endr = i;
                    cross = false;
                    mergeRange = null;
                }

                int cellPos = recordStream.available();
                ShapeUtil.writeRecord(61444, 15, 0, recordStream);
                ShapeUtil.writeRecord(61450, 18, 8, recordStream);
                recordStream.skip(allocateShapeId(null));
                recordStream.skip(0xa02);

                int propPos = recordStream.available();
                ShapeUtil.writeRecord(61451, 0, 0, recordStream);
                recordStream.writeShort(0x80);
                recordStream.skip(shape.getContentIndex() + i * j + 9040);

                int leftMargin, topMargin, rightMargin, bottomMargin;
                if (sheet.getCellProperty(i, j, 16267) != 0) {
                    topMargin = tabBorder[0];
                    leftMargin = tabBorder[1];
                    bottomMargin = tabBorder[2];
                    rightMargin = tabBorder[3];
                } else {
                    leftMargin = attr.hasRotation ? attr.rotation : marginLeft;
                    topMargin = attr.hasKerning ? attr.kerning : marginTop;
                    rightMargin = attr.hasScale ? attr.scale : marginRight;
                    bottomMargin = attr.hasOffset ? attr.offset : marginBottom;
                }

                // the first property is the one written above
                int propCount = 1;
                if (leftMargin != 7200) {
                    recordStream.writeShort(129);
                    recordStream.skip((int) (leftMargin * 12700.0F / 1000.0F));
                    propCount++;
                }

                if (topMargin != 3600) {
                    recordStream.writeShort(130);
                    recordStream.skip((int) (topMargin * 12700.0F / 1000.0F));
                    propCount++;
                }

                if (rightMargin != 7200) {
                    recordStream.writeShort(131);
                    recordStream.skip((int) (rightMargin * 12700.0F / 1000.0F));
                    propCount++;
                }

                if (bottomMargin != 3600) {
                    recordStream.writeShort(132);
                    recordStream.skip((int) (bottomMargin * 12700.0F / 1000.0F));
                    propCount++;
                }

                int dir;
                if (attr.hasTextDirection) {
                    if (!attr.hasType || attr.type != 1) {
                        dir = attr.textDirection;
                    } else if (attr.textDirection == 0) {
                        dir = 3;
                    } else if (attr.textDirection == 1) {
                        dir = 4;
                    } else if (attr.textDirection == 2) {
                        dir = 5;
                    } else {
                        dir = 0;
                    }
                } else if (!attr.hasType || attr.type != 1) {
                    dir = 0;
                } else {
                    dir = 3;
                }
                if (dir > 0) {
                    recordStream.writeShort(135);
                    recordStream.skip(dir);
                    propCount++;
                }

                if (attr.hasRotation && attr.rotation > 0) {
                    recordStream.writeShort(136);
                    recordStream.skip(attr.rotation);
                    propCount++;
                }

                int v;
                if (attr.hasWrap && attr.wrap) {
                    v = FileUtil2.setBit(FileUtil2.setBit(0, 1, true), 17, true);
                } else {
                    v = FileUtil2.setBit(FileUtil2.setBit(0, 1, false), 17, true);
                }
                if (v != 0) {
                    recordStream.writeShort(191);
                    recordStream.skip(v);
                    propCount++;
                }

                com.android.a.a.g lineForeColor;
                com.android.a.a.g lineBackColor;
                int fillType;
                boolean drawn;
                if (blur > 0 && FillAttrKit.hasFill(attrTable, 268435479, blur)
                        && (FillAttrKit.getFillEffectIndex(attrTable, 268435479, blur) == 2
                        || FillAttrKit.getFillEffectIndex(attrTable, 268435479, blur) == -1)) {
                    fillType = FillAttrKit.getFillTypeIndex(attrTable, 268435479, blur);
                    if (fillType == -1) {
                        lineForeColor = FillAttrKit.getFillColorEx(attrTable, 268435479, blur);
                    } else {
                        lineForeColor = FillAttrKit.getFillColor(attrTable, 268435479, blur);
                    }
                    if (lineForeColor == null) {
                        lineForeColor = ThemeColors.cellForeground;
                    }
                    lineBackColor = FillAttrKit.getFillColor2(attrTable, 268435479, blur);
                    if (lineBackColor == null) {
                        lineBackColor = ThemeColors.cellBackground;
                    }
                    drawn = true;
                } else {
                    fillType = 0;
                    drawn = false;
                    lineForeColor = null;
                    lineBackColor = null;
                }

                String bcode;
                if (drawn && !hidden) {
                    if (fillType == 0) { // solid fill
                        if (lineBackColor != null) {
                            recordStream.writeShort(385);
                            recordStream.writeByte(lineBackColor.c());
                            recordStream.writeByte(lineBackColor.e());
                            recordStream.writeByte(lineBackColor.f());
                            recordStream.writeByte(0);
                            propCount++;
                        }
                        if (sheet.getCellProperty(i, j, 16609) == 1) {
                            recordStream.writeShort(386);
                            recordStream.skip(0x8000);
                            propCount++;
                        }
                    } else if (fillType != 1 && fillType != -1) {
                        recordStream.writeShort(384);
                        recordStream.skip(1);
                        propCount++;
                        if (lineForeColor != null) {
                            recordStream.writeShort(385);
                            recordStream.writeByte(lineForeColor.c());
                            recordStream.writeByte(lineForeColor.e());
                            recordStream.writeByte(lineForeColor.f());
                            recordStream.writeByte(0);
                            propCount++;
                        }
                        if (sheet.getCellProperty(i, j, 16609) == 1) {
                            recordStream.writeShort(386);
                            recordStream.skip(0x8000);
                            propCount++;
                        }
                        if (lineBackColor != null) {
                            recordStream.writeShort(387);
                            recordStream.writeByte(lineBackColor.c());
                            recordStream.writeByte(lineBackColor.e());
                            recordStream.writeByte(lineBackColor.f());
                            recordStream.writeByte(0);
                            propCount++;
                        }
                    } else { // gradient
                        if (lineForeColor != null) {
                            recordStream.writeShort(385);
                            recordStream.writeByte(lineForeColor.c());
                            recordStream.writeByte(lineForeColor.e());
                            recordStream.writeByte(lineForeColor.f());
                            recordStream.writeByte(0);
                            propCount++;
                        }
                        if (fillType == -1) {
                            int step = FillAttrKit.getFillAlphaValue(attrTable, 268435479, blur);
                            if (step != 0) {
                                recordStream.writeShort(386);
                                recordStream.skip((int) (65536.0 - step * 655.36));
                                propCount++;
                            }
                        }
                    }
                    if (fillType > 1 && fillType < 61) { // texture fill
                        int textureType = ClassIdConstants.textureTypes[fillType];
                        PictureWriter pw = new PictureWriter(state);
                        pw.setOwner(textContext);
                        bcode = FileUtil2.getStringAt(TextureConstantsObj.key1, textureType);
                        pw.loadResource(textureType, mode, true);

                        int blipCount = state.getBlipCount();
                        int v2;
                        if (state.getSharedBlipId() != -1) {
                            v2 = state.getSharedBlipId();
                        } else {
                            v2 = blipCount + 1;
                            state.setBlipCount(v2);
                        }

                        recordStream.writeShort(16774);
                        recordStream.skip(v2);
                        propCount++;
                        if (bcode != null && bcode.length() != 0) {
                            recordStream.writeShort(0xc187);
                            recordStream.skip((bcode.length() + 1) * 2);
                            propCount++;
                        }
                        if (state.getSharedBlipId() == -1) {
                            state.getDataBlocks().add(pw.getHeader()); // choice: the texture blip joins the blip store list as MetafileWriter.addRecord adds picture headers
                        }
                    } else {
                        bcode = null;
                    }
                } else {
                    bcode = null;
                }
                recordStream.writeShort(447);
                if (drawn && !hidden) {
                    recordStream.skip(1376273);
                } else {
                    recordStream.skip(1376257);
                }

                recordStream.writeShort(448);
                recordStream.skip(134217729);

                recordStream.writeShort(511);
                recordStream.skip(524288);

                recordStream.writeShort(513);
                recordStream.skip(134217730);

                recordStream.writeShort(575);
                recordStream.skip(131072);

                propCount += 5;

                if (bcode != null && bcode.length() != 0) {
                    recordStream.writeString(bcode);
                    recordStream.writeChar(0);
                }

                recordStream.writeIntAt(propPos, (propCount << 4) + 3);
                recordStream.writeShortAt(propPos + 4, recordStream.available() - propPos - 8);

                // the child anchor
                ShapeUtil.writeRecord(61455, 0, 16, recordStream);
                recordStream.skip((int) (ClassIdConstants.pointScale * left));
                recordStream.skip((int) (ClassIdConstants.pointScale * top));
                float right = width + left;
                recordStream.skip((int) (ClassIdConstants.pointScale * right));
                float bottom = height + top;
                recordStream.skip((int) (ClassIdConstants.pointScale * bottom));

                int pos6 = recordStream.available();
                ShapeUtil.writeRecord(61457, 15, 0, recordStream);

                ComposeElement tr;
                if (content instanceof ComposeElement) {
                    tr = (ComposeElement) content;
                } else {
                    tr = null;
                }

                if (tr != null) {
                    if (runs == null) {
                        runs = new Vector();
                    } else {
                        runs.clear();
                    }
                    textContext.formatWriter.collectBullets(runs, tr);
                    if (runs.size() > 0) {
                        DocConvertUtil.writeContainer(recordStream, runs);
                    }
                }

                // an empty container is dropped
                if (recordStream.available() - pos6 == 8) {
                    recordStream.setFlags(pos6);
                } else {
                    recordStream.writeShortAt(pos6 + 4, recordStream.available() - pos6 - 8);
                }

                pos6 = recordStream.available();
                ShapeUtil.writeRecord(61453, 15, 0, recordStream);
                if (tr != null) {
                    textContext.formatWriter.writeSingleElement(recordStream, tr, shape, pageModel);
                } else {
                    ShapeUtil.writeRecord(3999, 0, 4, recordStream);
                    recordStream.skip(0x7);
                    recordStream.writeBytes(new byte[]{});
                }

                recordStream.writeShortAt(pos6 + 4, recordStream.available() - pos6 - 8);
                recordStream.writeShortAt(cellPos + 4, recordStream.available() - cellPos - 8);

                int lastRow = rowCount - 1;
                if (i == lastRow || (cross && endr == lastRow)) {
                    // for bottom borders
                    Border border = new Border();
                    border.left = left;
                    border.top = bottom;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = attr.hasFlagFour;
                    border.lineStyle = attr.flagFourIndex;
                    border.lineWidth = attr.flagFourRatio;
                    border.lineColor = attr.flagFourColor;

                    if (hidden) {
                        border.present = false;
                        border.lineStyle = -2;
                    } else {
                        TextStyle cellAttrSet;
                        if (cross && mergeRange != null) {
                            CellAttribute cell = sheet.getCell(mergeRange.getEndRow(), mergeRange.getStartColumn());
                            if (cell != null) {
                                cellAttrSet = attrSets.cellAt(cell.getAttrIndex());
                            } else {
                                cellAttrSet = attr;
                            }
                            if (cellAttrSet != null) {
                                border.present = cellAttrSet.hasFlagFour;
                                border.lineStyle = cellAttrSet.flagFourIndex;
                                border.lineWidth = cellAttrSet.flagFourRatio;
                                border.lineColor = cellAttrSet.flagFourColor;
                            }
                        } else {
                            cellAttrSet = attr;
                        }

                        if (cellAttrSet.flagFourIndex == -1
                                && i == lastRow
                                && defaultAttributeSet != null
                                && defaultAttributeSet.hasFlagFour) {
                            border.present = defaultAttributeSet.hasFlagFour;
                            border.lineStyle = defaultAttributeSet.flagFourIndex;
                            border.lineWidth = defaultAttributeSet.flagFourRatio;
                            border.lineColor = defaultAttributeSet.flagFourColor;
                        }
                    }

                    borders.add(border);
                }

                int lastCol = colCount - 1;
                if (j == lastCol || (cross && endc == lastCol)) {
                    // for right borders
                    Border border = new Border();
                    border.left = right;
                    border.top = top;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = attr.hasFlagThree;
                    border.lineStyle = attr.flagThreeIndex;
                    border.lineWidth = attr.flagThreeRatio;
                    border.lineColor = attr.flagThreeColor;

                    if (hidden) {
                        border.present = false;
                        border.lineStyle = -2;
                    } else {
                        TextStyle cellAttrSet;
                        if (cross && mergeRange != null) {
                            CellAttribute cell = sheet.getCell(mergeRange.getStartRow(), mergeRange.getEndColumn());
                            if (cell != null) {
                                cellAttrSet = attrSets.cellAt(cell.getAttrIndex());
                            } else {
                                cellAttrSet = attr;
                            }
                            if (cellAttrSet != null) {
                                border.present = cellAttrSet.hasFlagThree;
                                border.lineStyle = cellAttrSet.flagThreeIndex;
                                border.lineWidth = cellAttrSet.flagThreeRatio;
                                border.lineColor = cellAttrSet.flagThreeColor;
                            }
                        } else {
                            cellAttrSet = attr;
                        }

                        if (cellAttrSet.flagThreeIndex == -1) {
                            if (j == lastCol) {
                                if (defaultAttributeSet != null
                                        && defaultAttributeSet.hasFlagThree) {
                                    border.present = defaultAttributeSet.hasFlagThree;
                                    border.lineStyle = defaultAttributeSet.flagThreeIndex;
                                    border.lineWidth = defaultAttributeSet.flagThreeRatio;
                                    border.lineColor = defaultAttributeSet.flagThreeColor;
                                }
                            } else {
                                border.present = true;
                                border.lineStyle = it;
                                border.lineWidth = is;
                                border.lineColor = ic;
                            }
                        }
                    }
                    borders.add(border);
                }

                // for top borders
                Border border = new Border();
                border.left = left;
                border.top = top;
                border.right = right;
                border.bottom = top;

                border.present = attr.hasFlagOne;
                border.lineStyle = attr.flagOneIndex;
                border.lineWidth = attr.flagOneRatio;
                border.lineColor = attr.flagOneColor;

                boolean ignoreBorder;
                if (hidden) {
                    if (colLimit >= prevColLimit) {
                        border.present = false;
                        border.lineStyle = -2;
                        ignoreBorder = false;
                    } else if (j >= prevColLimit) {
                        border.present = false;
                        border.lineStyle = -2;
                        ignoreBorder = false;
                    } else {
                        ignoreBorder = true;
                    }
                } else {
                    ignoreBorder = attr.flagOneIndex == -1;
                }

                if (ignoreBorder) {
                    if (i == 0) {
                        if (defaultAttributeSet != null
                                && defaultAttributeSet.hasFlagOne) {
                            border.present = defaultAttributeSet.hasFlagOne;
                            border.lineStyle = defaultAttributeSet.flagOneIndex;
                            border.lineWidth = defaultAttributeSet.flagOneRatio;
                            border.lineColor = defaultAttributeSet.flagOneColor;
                        }
                    } else {
                        border.present = true;
                        border.lineStyle = ot;
                        border.lineWidth = os;
                        border.lineColor = oc;
                    }
                }

                borders.add(border);

                // for left borders
                border = new Border();
                border.left = left;
                border.top = top;
                border.right = left;
                border.bottom = bottom;
                border.present = attr.hasFlagTwo;
                border.lineStyle = attr.flagTwoIndex;
                border.lineWidth = attr.flagTwoRatio;
                border.lineColor = attr.flagTwoColor;

                if (hidden) {
                    if (j != colLimit) {
                        border.present = false;
                        border.lineStyle = -2;
                        ignoreBorder = false;
                    } else {
                        ignoreBorder = true;
                    }
                } else {
                    ignoreBorder = attr.flagTwoIndex == -1;
                }

                if (ignoreBorder) {
                    if (j == 0) {
                        if (defaultAttributeSet != null
                                && defaultAttributeSet != null) {
                            border.present = defaultAttributeSet.hasFlagTwo;
                            border.lineStyle = defaultAttributeSet.flagTwoIndex;
                            border.lineWidth = defaultAttributeSet.flagTwoRatio;
                            border.lineColor = defaultAttributeSet.flagTwoColor;
                        }
                    } else {
                        border.present = true;
                        border.lineStyle = it;
                        border.lineWidth = is;
                        border.lineColor = ic;
                    }
                }

                borders.add(border);

                // for diagonal line
                if (!hidden && attr.hasFlagFive
                        && attr.flagFiveIndex != -2
                        && attr.flagFiveIndex != -1) {
                    border = new Border();
                    border.left = left;
                    border.top = top;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = true;
                    border.lineStyle = attr.flagFiveIndex;
                    border.lineWidth = attr.flagFiveRatio;
                    border.lineColor = attr.flagFiveColor;
                    borders.add(border);
                } else if (!hidden && attr.flagFiveIndex == -1
                        && defaultAttributeSet != null
                        && defaultAttributeSet.hasFlagFive
                        && defaultAttributeSet.flagFiveIndex != -2) {
                    border = new Border();
                    border.left = left;
                    border.top = top;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = true;
                    border.lineStyle = defaultAttributeSet.flagFiveIndex;
                    border.lineWidth = defaultAttributeSet.flagFiveRatio;
                    border.lineColor = defaultAttributeSet.flagFiveColor;
                    borders.add(border);
                }

                // for anti diagonal line
                if (!hidden && attr.hasFlagSix
                        && attr.flagSixIndex != -2
                        && attr.flagSixIndex != -1) {
                    border = new Border();
                    border.doubleLine = true;
                    border.left = left;
                    border.top = top;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = true;
                    border.lineStyle = attr.flagSixIndex;
                    border.lineWidth = attr.flagSixRatio;
                    border.lineColor = attr.flagSixColor;
                    borders.add(border);
                } else if (!hidden && attr.flagSixIndex == -1
                        && defaultAttributeSet != null
                        && defaultAttributeSet.hasFlagSix
                        && defaultAttributeSet.flagSixIndex != -2) {
                    border = new Border();
                    border.doubleLine = true;
                    border.left = left;
                    border.top = top;
                    border.right = right;
                    border.bottom = bottom;
                    border.present = true;
                    border.lineStyle = defaultAttributeSet.flagSixIndex;
                    border.lineWidth = defaultAttributeSet.flagSixRatio;
                    border.lineColor = defaultAttributeSet.flagSixColor;
                    borders.add(border);
                }
                left = right;
            }
            top = rowHeights[i] + top;
            i++;
            prevColLimit = colLimit;
        }

        int borderCount = borders.size();
        for (int k = 0; k < borderCount; k++) {
            writeBorder(borders.get(k));
        }
        borders.clear();
        recordStream.writeShortAt(pos + 4, recordStream.available() - pos - 8);
        return true;
    }

    private int getShapeType(EditableObject shape) {
        int shapeType = shape.getType();
        int autoShapeType = shape.getSubType();
        if (shape.isEmpty()) {
            return 0;
        }
        if (shapeType == 10) {
            return 25;
        }
        if (shape.getContent() != null && shape.getContent().getContentType() == 7) {
            return 6;
        }
        if (shapeType == 1) {
            if (autoShapeType == 0) {
                int autoType = ((AnimationObject) shape.getShapeModel()).getArrowType();
                switch (autoType) {
                    case 1:
                    case 2:
                        return 9;
                    default:
                        return 30;
                }
            }
            switch (autoShapeType) {
                case 20:
                    return 1;
                case 1:
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 19:
                    return 4;
                default:
                    return 30;
            }
        }
        if (shapeType == 3 || (shapeType == 14 && PasteLinkUtil.getLinkedImage(shape) != null && !state.isPictureLinkSkipped())) {
            return 5;
        }
        if (shapeType == 0 || shapeType == 5 || shapeType == 6 || shapeType == 12 || shapeType == 9
                || shapeType == 17 || shapeType == 8 || shapeType == 35) {
            return 8;
        }
        if (autoShapeType == 201) {
            return 20;
        }
        return 30;
    }

    /**
     * Writes the rule record of a connector shape.
     */
    private void writeConnectorShape(EditableObject shape, int key) {
        ElbowConnector connector = (ElbowConnector) shape.getShapeModel();
        EditableObject begin = connector.getRenderer();
        int patriarchID;
        if (begin != null) {
            patriarchID = state.getIntMapping(begin.getShapeIndex());
        } else {
            patriarchID = 0;
        }

        EditableObject end = connector.getEditorRenderer();
        int childID;
        if (end != null) {
            childID = state.getIntMapping(end.getShapeIndex());
        } else {
            childID = 0;
        }

        if (mode == 2 && (patriarchID != 0 || childID != 0)) {
            if ((begin != null && begin.getImageData() == null)
                    || (end != null && end.getImageData() == null)) {
                patriarchID = childID = 0;
            }
        }

        int id = state.getIntMapping(shape.getShapeIndex());
        recordStream.skip(key);
        recordStream.skip(patriarchID);
        recordStream.skip(childID);
        recordStream.skip(id);
        recordStream.skip(connector.getStartSite());
        recordStream.skip(connector.getEndSite());
    }

    private void writePictureRecord(EditableObject shape, int key) {
        int id = state.getIntMapping(shape.getShapeIndex());
        recordStream.skip(key);
        recordStream.skip(id);
    }

    private void writeMediaRecord(EditableObject shape, int key) {
        int id = state.getIntMapping(shape.getShapeIndex());
        recordStream.skip(key);
        recordStream.skip(id);
    }

    private void writeBlipTable() throws IOException {
        int pos = recordStream.available();
        ShapeUtil.writeRecord(61445, 0, 0, recordStream);
        int blipCount = shapes.length, count = 0;
        for (int i = 0; i < blipCount; i++) {
            final EditableObject s = shapes[i];
            if (s == null) {
                continue;
            }

            final int type = s.getType();
            if (type == 22 || type == 21) {
                EditableObject[] shapes2 = ((GroupShape) s).getChildren();
                for (EditableObject child : shapes2) {
                    if (child.getType() == 1) {
                        count = writeFrameRecord(child, count);
                    }
                }
            } else if (type == 1) {
                count = writeFrameRecord(s, count);
            }
        }
        int temp = recordStream.available() - pos;
        recordStream.writeIntAt(pos, count * 16 + 15);
        recordStream.writeShortAt(pos + 4, temp - 8);
    }

    public void reset() {
        shapeId = 0;
        sheet = null;
        blipType = 0;
        if (shapeIndexMap != null) {
            shapeIndexMap.clear();
        }
        stream = null;
        if (dataTable != null) {
            dataTable.clear();
            dataTable = null;
        }
        if (pendingShapes != null) {
            pendingShapes.clear();
            pendingShapes = null;
        }
        if (timingInfo != null) {
            timingInfo = null;
        }
        recordStream = null;
        shapes = null;
        nextShapeId = 0;
        pageModel = null;
    }

    public void setState(byte mode, SoundExContext state) {
        this.state = state;
        this.mode = mode;
    }

    public void setStyleTable(StringEncoder styleTable) {
        this.styleTable = styleTable;
    }

    public void init(SheetView sheet, DataStream s,
                     IntHashtable2 table, DirEntry context, Hashtable<EditableObject, DoorRecord> styleMap,
                     boolean indexed) {
        this.sheet = sheet;
        this.stream = s;
        this.dataTable = table;
        this.styleMap = styleMap;
        if (shapeIndexMap == null) {
            shapeIndexMap = new HashMap<EditableObject, Integer>();
        }
        this.context = context;
        this.indexed = indexed;
    }

    protected void setDocument(ShapeGroup2 pageModel, DocumentWriter textContext) {
        this.pageModel = pageModel;
        this.textContext = textContext;
    }

    protected void write(EditableObject[] s, boolean containPlaceholderShape, DataStream stream) throws IOException {
        this.recordStream = stream;
        this.shapes = s;
        writeDrawingHeader(containPlaceholderShape);
        ShapeUtil.applyFlagsToAll(s, true);
        writeShapeTree(null, s);
        ShapeUtil.applyFlagsToAll(s, false);

        if (mode != 1 && containPlaceholderShape) {
            writeShape(null, (byte) 1, state.getDrawingId() + 1025, false);
        }

        if (s != null) {
            writeBlipTable();
        }
    }

    protected Vector<EditableObject> getPendingShapes() {
        return pendingShapes;
    }

    protected IntArrayList getTimingInfo() {
        return timingInfo;
    }

    protected HashMap<EditableObject, Integer> getShapeIndexMap() {
        return shapeIndexMap;
    }

    class Border {
        float left, top, right, bottom;
        boolean present;
        int lineStyle;
        float lineWidth;
        com.android.a.a.g lineColor;

        boolean doubleLine;
    }
}
