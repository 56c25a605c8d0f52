package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.commonkit.FileFormatUtil;
import app.doors.DoorsRecord;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.SoundExContext;
import emo.pg.index.ObjectIndex;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import emo.style.ItemList;
import emo.style2.NamedIndexList;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DocumentWriter implements BuildStore {

    private static final int SPEED_FACTOR = 232240;

    private RecordWriter recordWriter;
    private DoorsRecord document;
    private DoorsRecord container;
    private int baseIndex;
    private SoundExContext byteStream;
    private boolean hasExtras;
    private int pageCount;
    private List<TextAnimation> pendingShapes;
    private String docDescription;

    public IntArrayList attributeTable;

    public int count;

    public boolean active;
    public ItemList colorScheme;
    public Vector masterSlides;
    public Vector imageList;
    public Vector slides;
    public Vector comments;
    public Vector comments2;
    public Vector<String> names;
    public IntArrayList context2;
    public WriterContext context3;
    protected Vector extraRecords;
    public Vector<RecordAttributes> hyperlinks;
    public int checksum;
    private PresentationModel model;
    private BackgroundSettings background;
    private SelectableShapes animations;
    private RecordWriter recordWriter2;
    public byte[] pairHeader = {};

    public byte[] defaultHeader = {0, 0, -128, 2, -1, -1, 0, 0, 0,
            0, 0, 0, 0, 0, 0x00, 0x00};

    private void trimTimings(int count) {
        int total = extraRecords.size();
        int size = total - count;
        for (int i = 0; i < size; i++) {
            extraRecords.remove(total - 1 - i);
        }
    }

    /**
     * 写入节
     */
    private void writeSection(RecordWriter writer) throws IOException {
        int startPos = writer.getPosition();
        writer.writeHeader(0, 15, 5000, 0);
        writeVersion(writer);
        writeTitle(writer);
        writeFontTable(writer);
        writer.finishRecord(startPos);
    }

    /**
     * 写入 document
     */
    private void writeDocument(DataStream stream) throws IOException {
        int startPos = recordWriter.getPosition();
        flush();

        int pageCount = byteStream.getPageCounter();
        int pageEntryCount = context2.size();

        boolean needsPage = pageCount == 0 && pageEntryCount == 0;
        if (!needsPage) {
            recordWriter.writeHeader(0, 15, 1033, 0);
            recordWriter.writeHeader(0, 0, 1034, 4);
            recordWriter.writeInt(pageEntryCount / 2 + pageCount);

            int size = attributeTable.size();

            if (pageEntryCount != 0) {
                int i = 0;
                byte[] bytes = {};
                while (i < pageEntryCount) {
                    int v = context2.at(i++);

                    bytes[32] = (byte) (context2.at(i++) == 1 ? 0 : 1);
                    bytes[40] = (byte) v;
                    bytes[41] = (byte) (v >> 8);
                    bytes[42] = (byte) (v >> 16);
                    bytes[43] = (byte) (v >> 24);

                    size++;

                    bytes[48] = (byte) size;
                    bytes[49] = (byte) (size >> 8);
                    bytes[50] = (byte) (size >> 16);
                    bytes[51] = (byte) (size >> 24);
                    recordWriter.writeBytes(bytes);
                }
            }

            if (pageCount != 0) {
                DataStream soundData = byteStream.getSoundExFile();
                soundData.setFlags(0);
                int length = stream.readVersion();
                stream.setFlags(length);
                int dataSize = soundData.readVersion();
                FileFormatUtil.transferBytes(soundData, stream, dataSize);
            }

            context2.clear();
            context2.trimToSize();
            recordWriter.finishRecord(startPos);
        }

        Vector<RecordAttributes> vector = hyperlinks;
        if (vector == null) {
            recordWriter.finishRecord(startPos);
            return;
        }

        int size = vector.size();
        if (size == 0) {
            recordWriter.finishRecord(startPos);
            return;
        }

        if (needsPage) {
            for (int i = 0; i < size; i++) {
                if (hyperlinks.get(i).isEnabled()) {
                    recordWriter.writeHeader(0, 15, 1033, 0);
                    recordWriter.writeHeader(0, 0, 1034, 4);
                    recordWriter.writeInt(size);
                    break;
                }
            }
        }

        for (int i = 0; i < size; i++) {
            RecordAttributes attrs = hyperlinks.get(i);
            if (attrs.isEnabled()) {
                String text = attrs.getText();
                int text_length = text.length();
                boolean hasText = text_length != 0;

                int recordLength = hasText ? (text_length * 2 + 20) : 12;

                recordWriter.writeHeader(0, 15, 4055, recordLength);
                recordWriter.writeHeader(0, 0, 4051, 4);
                recordWriter.writeInt(attrs.getHeight());

                if (hasText) {
                    recordWriter.writeTextAt(0, text);
                }
            }
        }

        recordWriter.finishRecord(startPos);
    }

    /**
     * 写入页面
     */
    private void writePage(ShapeGroup2 group) throws IOException {

        GroupEditor contextObject = group.getObjectCache();
        if (contextObject == null) {
            return;
        }

        pageCount = 0;
        assignShapeIndexes(contextObject);
        recordWriter2.writeBytes(new byte[]{});

        recordWriter2.writeHeader(0, 0, 11008, 4);
        recordWriter2.writeInt(checksum);

        int startPos = recordWriter2.getPosition();

        beginShape();
        recordWriter2.writeBytes(new byte[]{});
        recordWriter2.writeBytes(new byte[]{});

        ShapeGroup shapeGroup = contextObject.getOrCreateGroup();

        if (shapeGroup != null && shapeGroup.shapeCount() > 0) {
            writePathOutline(group, shapeGroup);
        }

        int[][] selections = contextObject.getIdTable();
        if (selections != null) {
            for (int[] selection : selections) {
                writeSelection(group, selection);
            }
        }

        writeShapes(group);

        recordWriter2.finishRecord(startPos);
        writeRuler(contextObject);
    }

    /**
     * 写入形状
     */
    private void writeShape2(ShapeGroup2 group, TextAnimation animation) throws IOException {
        int startPos = recordWriter2.getPosition();

        recordWriter2.writeInt(-247136225);
        recordWriter2.writeAlign(4);
        recordWriter2.writeBytes(new byte[]{});
        recordWriter2.writeBytes(new byte[]{});
        writeHeader(13, 1);

        writeEnumRecord(2, 1);
        writeEnumRecord(6, 1);

        int repeatValue = animation.getRepeatValue();

        writeEnumRecord(5, repeatValue == 0 || repeatValue == 1 || repeatValue == 4 ? 2 : 0);

        if (repeatValue == 3 || repeatValue == 4) {
            int startPos2 = recordWriter2.getPosition();

            recordWriter2.writeInt(-248446961);
            recordWriter2.writeAlign(4);
            recordWriter2.writeBytes(new byte[]{});

            writeTextRecord(1, "hidden");
            writeVisibilityEntry(group, animation, false, 4);

            recordWriter2.finishRecord(startPos2);
            if (repeatValue == 3) {
                recordWriter2.writeBytes(new byte[]{});
            }
        } else if (repeatValue <= 1) {
            writeShapeRecord(group, animation);
        }

        recordWriter2.finishRecord(startPos);
    }

    /**
     * 创建列表
     */
    private void writeLists(int backgroundColor) throws IOException {
        slides = new Vector<>();
        comments = new Vector<>();
        comments2 = new Vector<>();
        masterSlides = new Vector<>();
        imageList = new Vector<>();

        context3.writeBulletTypes(recordWriter2, 0, slides, backgroundColor);

        slides = (slides.size() == 0) ? null : slides;

        context3.writeBulletTypes(recordWriter2, 1, comments, backgroundColor);
        comments = (comments.size() == 0) ? null : comments;
        context3.writeBulletTypes(recordWriter2, 2, comments2, -1);
        comments2 = (comments2.size() == 0) ? null : comments2;

        context3.writeBulletTypes(recordWriter2, 5, imageList, backgroundColor);
        imageList = (imageList.size() == 0 ? null : imageList);
        context3.writeBulletTypes(recordWriter2, 6, masterSlides, backgroundColor);
        masterSlides = (masterSlides.size() == 0) ? null : masterSlides;
        context3.writeBulletTypes(recordWriter2, 7, null, backgroundColor);
        context3.writeBulletTypes(recordWriter2, 8, null, backgroundColor);
    }

    /**
     * 写入标题
     */
    private void writeTitle(RecordWriter writer) throws IOException {
        byte[] bytes = {};

        String desc = this.docDescription;
        if (desc != null && desc.length() > 0) {
            int length = this.docDescription.length() * 2 + 8;

            int v1 = length + 48;
            bytes[4] = (byte) v1;
            bytes[5] = (byte) (v1 >>> 8);
            bytes[6] = (byte) (v1 >>> 16);
            bytes[7] = (byte) (v1 >>> 24);

            v1 = length + 16;
            bytes[36] = (byte) v1;
            bytes[37] = (byte) (v1 >>> 8);
            bytes[38] = (byte) (v1 >>> 16);
            bytes[39] = (byte) (v1 >>> 24);
        }

        writer.writeBytes(bytes);

        int value = (int) (this.model.isPictureType() * (float) SPEED_FACTOR);

        writer.writeInt(value);
        writer.writeInt(value);

        String description = this.docDescription;
        if (description != null && description.length() > 0) {
            writer.writeWord(48);
            writer.writeWord(4026);

            int length = this.docDescription.length();
            writer.writeInt(length * 2);

            for (int i = 0; i < length; i++) {
                writer.writeWord(this.docDescription.charAt(i));
            }
        }

        if (context3.imageNames == null || context3.imageNames.size() <= 0) {
            if (extraRecords == null || extraRecords.size() <= 0) {
                return;
            }
        }

        int startPos = writer.getPosition();
        writer.writeHeader(0, 15, 5002, 0);
        writer.writeTextAt(0, "");

        writeExtras(writer);
        writer.finishRecord(startPos);
    }

    /**
     * 写入待写形状的动画
     */
    private void writeShapes(ShapeGroup2 group) throws IOException {

        if (pendingShapes == null || pendingShapes.size() == 0) {
            return;
        }

        byte[] PADDING = {};
        byte[] HEADER = {};
        byte[] AB = {};
        byte[] BYTES = {};

        byte[] CD = new byte[]{
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00,
                0x09, 0x00, 0x00, 0x00};

        int size = pendingShapes.size();
        for (int i = 0; i < size; i++) {

            TextAnimation animation = pendingShapes.get(i);

            int startPos = recordWriter2.getPosition();
            beginShape();
            recordWriter2.writeBytes(BYTES);
            recordWriter2.writeChar(animation.isReverseOrder() ? 0x01 : 0x03);
            recordWriter2.writeBytes(CD);

            int startPos2 = recordWriter2.getPosition();

            recordWriter2.writeInt(-247660529);
            recordWriter2.writeAlign(4);

            writeEnumRecord(2, 1);
            if (animation.isReversed()) {
                writeHeader(26, 1);
            }
            if (animation.isZeroSpeed()) {
                writeHeader(18, 1);
            }
            int boundsIndex = animation.getBoundsIndex();
            if (boundsIndex > 1) {
                writeEnumRecord(15, animation.getFontIndex());
            }

            float value = animation.getLoopFlag() / 100.0F;
            writePairRecord(22, floatBits(value));
            if (animation.isLoopable()) {
                writeHeader(23, 1);
            }
            recordWriter2.finishRecord(startPos2);

            writeRangeData(group, animation, true);

            recordWriter2.writeBytes(PADDING);
            if (boundsIndex == 0) {
                recordWriter2.writeBytes(HEADER);
            }
            recordWriter2.writeBytes(AB);

            int speedIndex = animation.getSpeedIndex();
            writeAdjustValue(speedIndex, (float) animation.getSpeedFactor());
            recordWriter2.finishRecord(startPos);
        }

        pendingShapes.clear();
    }

    /**
     * 写入记录头
     */
    private void writeRecordHeader(int pos) {
        recordWriter2.writeBytes(new byte[]{});
        recordWriter2.writeInt(pos);
    }

    /**
     * 写入字库
     */
    private void writeFontTable(RecordWriter writer) throws IOException {
        ObjectIndex objectIndex = this.model.getObjectIndex();
        if (objectIndex == null) {
            return;
        }

        if (objectIndex.getPageTable().size() <= 0) {
            return;
        }

        int startPos0 = writer.getPosition();
        writer.writeHeader(0, 15, 5002, 0);
        writer.writeTextAt(0, "");

        int startPos1 = writer.getPosition();
        writer.writeHeader(0, 15, 5003, 0);
        writer.writeHeader(0, 0, 1037, 8);
        int value = (int) (this.model.isPictureType() * (float) SPEED_FACTOR);
        writer.writeInt(value);
        writer.writeInt(value);

        Hashtable<String, Integer> table = objectIndex.getNameCounts();
        int entryValue = 0;
        for (Map.Entry<String, Integer> entry : table.entrySet()) {
            String fontName = entry.getKey();

            int startPos2 = writer.getPosition();
            writer.writeHeader(0, 15, 12004, 0);
            writer.writeTextAt(0, fontName);
            writer.writeHeader(0, 0, 12005, 8);
            writer.writeInt(entryValue);
            writer.writeInt(table.get(fontName) + 1);
            writer.finishRecord(startPos2);
            entryValue++;
        }

        writer.finishRecord(startPos1);
        writer.finishRecord(startPos0);
    }

    /**
     * 将取值映射为对应的记录值
     */
    private int mapAlignment(int i) {
        int v = 4;

        switch (i) {
            case 0:
                v = 1;
                break;
            case 1:
                v = 3;
                break;
            case 2:
                v = 2;
                break;
            case 3:
                v = 4;
                break;
            case 4:
                v = 6;
                break;
            default:
                v = 0;
                break;
        }

        return v;
    }

    /**
     * 写入附加
     */
    private void writeExtras(RecordWriter writer) throws IOException {
        int startPos = writer.getPosition();
        writer.writeHeader(0, 0, 5003, 0);
        writeChildren(writer);
        writer.finishRecord(startPos);
    }

    private void writeChildren(RecordWriter writer) throws IOException {
        if (context3.imageNames != null && context3.imageNames.size() > 0) {
            PictureWriter pictureWriter = new PictureWriter(byteStream);
            pictureWriter.setOwner(this);
            pictureWriter.exportFiles(writer, context3.imageNames);
        }

        if (extraRecords != null && extraRecords.size() > 0) {
            writeTimings(writer);
        }
    }

    /**
     *
     * 写入 ui
     */
    private void writeFrame() {
        int start;
        int end;

        if (background != null || this.hasExtras) {
            start = this.baseIndex + 2;
            end = 0;

            if (animations != null) {
                end = start + 1;
            }
        } else if (animations != null) {
            start = 0;
            end = this.baseIndex + 2;
        } else {
            end = 0;
            start = end;
        }

        boolean isLandscape = !this.model.isLandscape();

        recordWriter.writeSettings(model.getSlideCount(),
                model.getCurrentIndex(), 6,
                this.model.getRow(), start, end, this.model.getViewMode(), false, isLandscape,
                false, true);
    }

    /**
     * 写入时间线
     */
    private void writeTimings(RecordWriter writer) throws IOException {
        int startPos = writer.getPosition();
        writer.writeHeader(0, 15, 4014, 0);
        count = 0;

        while (count < extraRecords.size()) {
            writeTimingEntry(writer);
        }

        writer.finishRecord(startPos);
    }

    /**
     * 写入名称
     */
    private void writeNames() {
        int size = context3.fontNames.size();
        byte[] bytes = {};
        recordWriter.writeHeader(0, 15, 2005, 76 * size);

        for (int i = 0; i < size; i++) {
            String fontName = context3.fontNames.get(i);
            recordWriter.writeHeader(i, 0, 4023, 68);
            recordWriter.writeBytes(bytes);

            int pos = recordWriter.getPosition();

            recordWriter.seek(pos - 68);
            recordWriter.writeText(context3.fontNames.get(i));
            recordWriter.writeWord(0);

            recordWriter.seek(pos - 4);

            byte[] fontInfo = DocConvertUtil.getFontInfo(fontName, document);
            if (fontInfo != null) {
                recordWriter.writeChar(fontInfo[0]);
                recordWriter.writeChar(0);
                recordWriter.writeChar(fontInfo[1]);
                recordWriter.writeChar(fontInfo[2]);
            } else {
                recordWriter.writeAlign(4);
            }

            recordWriter.seek(pos);
        }
    }

    /**
     * 写入时间线
     */
    private void writeTimingEntry(RecordWriter writer) throws IOException {
        int value = 0;
        int value2 = 0;

        value = (Integer) extraRecords.get(count);
        count++;
        value2 = (Integer) extraRecords.get(count);

        int value3 = value2 == 0 || value2 == 6 ? 0 : -1;
        value3 = (value2 == 1 || value2 == 5 || value2 == 7) ? 1 : value3;

        if (value2 == 9) {
            value3 = 2;
            value2 -= 2;
        }

        writer.writeHeader(value3, 0, 4015, 8);
        writer.writeInt(value);
        writer.writeInt(value2);
        count++;

        int startPos = writer.getPosition();
        writer.writeHeader(0, 0, 4012, 0);

        // -2 结束本条目，-1 写默认头，-3 留空 12 字节
        while (count < extraRecords.size()) {

            if (extraRecords.get(count) instanceof Integer) {

                if (((Integer) extraRecords.get(count)).intValue() == -2) {
                    count++;
                    break;
                }

                if (((Integer) extraRecords.get(count)).intValue() == -1) {
                    writer.writeBytes(defaultHeader);
                } else if (((Integer) extraRecords.get(count)).intValue() == -3) {
                    writer.writeAlign(12);
                } else {
                    writer.writeHeader(0, 0, 640, ((Integer) extraRecords.get(count)));
                    writer.writeAlign(8);
                }

            } else {
                if (!(extraRecords.get(count) instanceof int[])) {
                    continue;
                }
                int[] tmp = (int[]) extraRecords.get(count);
                value = tmp[0];
                value2 = tmp[1];

                writer.writeBytes(pairHeader);
                writer.writeWord(value);
                writer.writeWord(value2);
                writer.writeAlign(8);
            }

            count++;

        }

        writer.finishRecord(startPos);
    }

    /**
     * 写入 slide
     */
    private void writeSlides() throws IOException {
        int count = colorScheme.getCount();
        if (count > 0) {
            int pos = recordWriter.getPosition();

            recordWriter.writeHeader(0, 15, 1040, 0);
            for (int i = 0; i < count; i++) {
                NamedIndexList nlist = (NamedIndexList) container.getElement(81, i);
                writeNameRecord(nlist);
            }
            recordWriter.finishRecord(pos);
        }
    }

    /**
     * 写入字符串标签
     */
    private void writeVersion(RecordWriter writer) throws IOException {

        // 写入方案号
        String schemeIndex = model.getSchemeIndex();
        if (schemeIndex != null) {
            writer.writeHeader(0, 15, 5001, (schemeIndex.length() * 2) + 30);
            writer.writeBytes(new byte[]{});
            writer.writeTextAt(1, schemeIndex);
        }

        int version = this.model.getFillMode();
        if (version > 0) {
            int pos = writer.getPosition();
            writer.writeHeader(0, 15, 5001, 0);
            writer.writeBytes(new byte[]{});
            writer.writeTextAt(1, String.valueOf(version));
            writer.finishRecord(pos);
        }
    }
}
