package emo.fc.d.writer;

import emo.commonkit.FileFormatUtil;
import emo.crypt.cipher.DocumentCipher;
import emo.crypt.store.CryptoEntry;
import app.doors.DoorsBinder;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.convert.EscherRecords;
import emo.fc.convert.ExportContext;
import emo.fc.convert.PresentationWriter;
import emo.fc.convert.ResourceTable;
import emo.fc.convert.ShapeTable;
import emo.fc.para.FileUtil2;
import emo.fc.ppt.reader.PptReader;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import emo.style.ItemList;
import emo.style2.NamedIndexList;
import app.wp.control.TextObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DocumentWriter implements BuildStore {
    private RecordWriter mainWriter;
    private int endOffset;
    private PresentationWriter presentationWriter;
    private DoorsBinder binder;
    private DoorsBinder sourceBinder;
    private Vector<Object[]> objectEntries;
    private int masterCount;
    private int documentEnd;
    private ExportContext context;
    private Vector bulletItems;
    private String documentName;
    private boolean notesMasterWritten;
    private byte[] extraData;
    private int extraOffset;
    private ResourceTable resources;
    private int persistCount;
    private int[][] offsetTable;
    private HashMap<TextAnimation, Integer> animationIndexes;
    private List<TextAnimation> animations;
    private ShapeTable shapeTable;
    private boolean finished;
    private String password;
    private String description;
    private int cryptHeaderSize;
    private String providerName;
    public IntArrayList persistOffsets;
    private DocumentCipher cipher;
    private DataStream tempStream;
    public int currentIndex;
    public boolean hasNames;
    public ItemList itemList;
    public Vector progTags;
    public Vector progTexts;
    public Vector progObjects;
    public Vector progData;
    public Vector progExtras;
    public Vector<String> names;
    public IntArrayList nameOffsets;
    public DocFormatWriter formatWriter;
    protected Vector extraRecords;
    public Vector<SlideRecord> slideRecords;
    public HashMap<Integer, TextAnimation> animationById;
    public int counter;
    public boolean encrypted;
    private Vector<CryptoEntry> cryptoEntries;
    private PresentationModel model;
    private BackgroundSettings notesMaster;
    private SelectableShapes handoutMaster;
    private DataStream pictureStream;
    private RecordWriter recordWriter;
    byte[] headerBytes = {};
    private int nextId = 1;
    public byte[] atomBytes = {};
    public byte[] templateBytes = {0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Approximates the IEEE 754 bit pattern of a positive float; non-positive values give 0.
    private int toFloatBits(float f) {
        if (f <= 0.0f) {
            return 0;
        }
        double value = f;
        float log = (float) (Math.log(value) / Math.log(2.0d));
        int exponent = (int) (f > 0.0f && f <= 1.0f ? log - 1.0f : log);
        return (int) (((float) exponent + (float) (value / Math.pow(2.0d, exponent) - 1.0d)) * 8388608.0f) + 1065353216;
    }

    private int indexOfLayer(Slide slide) {
        int flags = !slide.hidesMasterShapes() ? 1 : 0;
        if (slide.followsMasterScheme()) {
            flags |= 2;
        }
        return slide.followsMasterBackground() ? flags | 4 : flags;
    }

    private void writeAnimationGroup(float f, List<TextAnimation> list, ShapeGroup2 shapeGroup2) throws IOException {
        int start = this.recordWriter.getPosition();
        beginShape();
        this.recordWriter.write(new byte[0]);
        this.recordWriter.writeHeader(0, 15, 61757, 0);
        writeRecordHeader((int) (f * 1000.0f));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextAnimation textAnimation = list.get(i);
            if (textAnimation != null && (textAnimation.isEnabled() || textAnimation.getTargetId() == -1 || textAnimation.getSoundId() != -1 || textAnimation.getAfterEffect() != -1)) {
                writeShape(textAnimation, shapeGroup2);
            }
        }
        this.recordWriter.endContainer(start);
    }

    private void writeAdjustValue(int i, float f) {
        int i2;
        if (i == 0) {
            return;
        }
        if (i == -1) {
            i2 = toFloatBits(f);
        } else if (i == 1) {
            i2 = 1073741824;
        } else if (i == 2) {
            i2 = 1077936128;
        } else if (i == 3) {
            i2 = 1082130432;
        } else if (i == 4) {
            i2 = 1084227584;
        } else if (i == 5) {
            i2 = 1092616192;
        } else if (i != 6 && i != 7) {
            i2 = 1065353216;
        } else {
            i2 = 2139095039;
        }
        if (i == 6) {
            this.recordWriter.write(new byte[0]);
        }
        this.recordWriter.write(new byte[0]);
        this.recordWriter.writeInt(i2);
    }

    private void writeIntRecord(int i, int i2) {
        this.mainWriter.writeHeader(0, 0, 4058, 4);
        this.mainWriter.writeIntPair(i, i2);
    }

    private void writeAttributeRecord(int i, int i2, ShapeGroup shapeGroup, ShapeGroup2 shapeGroup2, int i3) throws IOException {
        int start = this.recordWriter.getPosition();
        beginShape();
        this.recordWriter.write(new byte[0]);
        this.recordWriter.writeHeader(0, 15, 61757, 0);
        this.recordWriter.write(new byte[0]);
        if (i == 0) {
            TextAnimation first = shapeGroup.getAnimation(0);
            if (first.getStartType() == 1 || first.getStartType() == 2) {
                this.recordWriter.write(new byte[0]);
            }
        }
        ArrayList arrayList = new ArrayList();
        if (i2 - i == 1) {
            arrayList.add(shapeGroup.getAnimation(i));
            writeAnimationGroup(0.0f, arrayList, shapeGroup2);
        } else {
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(0);
            int i6 = 0;
            while (i < i2) {
                TextAnimation animation = shapeGroup.getAnimation(i);
                if (animation != null) {
                    arrayList.add(animation);
                    if (animation.getStartType() == 2) {
                        arrayList2.add(Integer.valueOf(i6));
                    }
                }
                i++;
                i6++;
            }
            arrayList2.add(Integer.valueOf(arrayList.size()));
            float[] fArr = new float[arrayList2.size()];
            fArr[0] = 0.0f;
            int size = arrayList2.size() - 1;
            int i7 = 0;
            while (i7 < size) {
                ArrayList arrayList3 = new ArrayList();
                int intValue = ((Integer) arrayList2.get(i7)).intValue();
                int intValue2 = ((Integer) arrayList2.get(i7 + 1)).intValue();
                float f = 0.0f;
                while (intValue < intValue2) {
                    TextAnimation textAnimation = (TextAnimation) arrayList.get(intValue);
                    arrayList3.add(textAnimation);
                    float duration = FileUtil2.getEffectDuration(textAnimation);
                    if (duration < 0.0f) {
                        duration = textAnimation.getDuration();
                    }
                    if (duration > f) {
                        f = duration;
                    }
                    intValue++;
                }
                if (i7 < size - 1) {
                    fArr[i7 + 1] = fArr[i7] + f;
                }
                writeAnimationGroup(fArr[i7], arrayList3, shapeGroup2);
                i7++;
            }
        }
        this.recordWriter.endContainer(start);
    }

    private void writeIndexTable(int i, int i2, Vector vector) throws IOException {
        int start = this.recordWriter.getPosition();
        this.recordWriter.writeHeader(i, 0, 4013, 0);
        this.recordWriter.writeShort(i2);
        for (int i4 = 0; i4 < i2; i4++) {
            if (i4 < vector.size()) {
                if (vector.get(i4) instanceof Integer) {
                    if (((Integer) vector.get(i4)).intValue() != -1) {
                        this.recordWriter.writeHeader(0, 0, 896, ((Integer) vector.get(i4)).intValue());
                        this.recordWriter.writeByte(3);
                        this.recordWriter.writeByte(1);
                        this.recordWriter.writeZeros(4);
                        continue;
                    }
                } else if (vector.get(i4) instanceof int[]) {
                    int i5 = ((int[]) vector.get(i4))[0];
                    int i6 = ((int[]) vector.get(i4))[1];
                    this.recordWriter.writeShort(0);
                    this.recordWriter.writeShort(896);
                    this.recordWriter.writeShort(65535);
                    this.recordWriter.writeShort(1);
                    this.recordWriter.writeShort(i5);
                    this.recordWriter.writeShort(i6);
                    this.recordWriter.writeZeros(4);
                    continue;
                } else {
                    continue;
                }
            }
            this.recordWriter.writeZeros(8);
        }
        this.recordWriter.endContainer(start);
    }

    private void writeStreamBlock(int i, RecordWriter recordWriter) throws IOException {
        int start = recordWriter.getPosition();
        recordWriter.writeHeader(i, 15, 1018, 0);
        assignShapeIndexes(recordWriter);
        if (i == 0) {
            writeAttributeBlock(this.model.getMasterItems(), 0, recordWriter);
        } else {
            writeAttributeBlock(this.model.getSlideItems(), 1, recordWriter);
        }
        writeFillColors(i, recordWriter);
        recordWriter.endContainer(start);
    }

    private void writeAnimationStreams(int i, DataStream dataStream, int i2) throws IOException {
        DataStream listStream = FileUtil2.openStream(FileUtil2.createTempPath(FileUtil2.getTempDir(), "listStream.txt"), "", false);
        RecordWriter listWriter = new RecordWriter(listStream);
        DataStream animaStream = FileUtil2.openStream(FileUtil2.createTempPath(FileUtil2.getTempDir(), "animaStream.txt"), "", false);
        RecordWriter animaWriter = new RecordWriter(animaStream);
        int start = this.mainWriter.getPosition();
        this.mainWriter.writeHeader(0, 15, 1000, 0);
        writeFrame();
        if (i2 > 0) {
            writeSlideEntries(animaWriter);
        }
        writeDocumentInfo(dataStream);
        writeContent(listWriter);
        writeFrameRecord(dataStream);
        writeSlides(dataStream);
        this.presentationWriter.setDocumentOffset(this.mainWriter.getStreamOffset());
        writeHeaderRecord();
        listStream.seek(0);
        dataStream.seek(dataStream.length());
        FileFormatUtil.transferBytes(listStream, dataStream, listStream.length());
        writeSelectableShapes((ShapeGroup2) null, 3);
        BackgroundSettings backgroundSettings = this.notesMaster;
        if (backgroundSettings != null) {
            writeSelectableShapes(backgroundSettings, 4);
        }
        animaStream.seek(0);
        dataStream.seek(dataStream.length());
        FileFormatUtil.transferBytes(animaStream, dataStream, animaStream.length());
        if (i > 0) {
            writeFlagRecord(i);
        }
        writeStringSection();
        writeViewSettings();
        writeDocumentEnd();
        this.mainWriter.flush();
        this.mainWriter.endContainer(start);
        this.documentEnd = this.mainWriter.getPosition();
        listStream.close();
        animaStream.close();
    }

    private void writeObjectRecord(int i, ShapeGroup2 shapeGroup2) throws IOException {
        int start = this.recordWriter.getPosition();
        this.persistOffsets.add(start);
        if (i != 3) {
            if (i == 5) {
                this.recordWriter.writeHeader(0, 15, 1008, 0);
                this.recordWriter.writeAtom(((SlidePlaceholder) shapeGroup2).getSlideId(), getNotesFlags(shapeGroup2), new byte[0]);
            } else if (i == 2) {
                this.recordWriter.writeHeader(0, 15, 4041, 0);
            } else if (i == 1) {
                this.recordWriter.writeHeader(0, 15, 1006, 0);
                addRecord(shapeGroup2, ((TitleSlide) shapeGroup2).getLinkedMaster().getMasterId() + Integer.MIN_VALUE, 0, 0);
                writeScheme(shapeGroup2);
            } else if (i == 0) {
                this.recordWriter.writeHeader(0, 15, 1016, 0);
                addRecord(shapeGroup2, 0, 0, 0);
                MasterSlide masterSlide = (MasterSlide) shapeGroup2;
                writeScheme(masterSlide);
                writeTitleMasterRef(masterSlide.getTitleMasterIndex());
                writeScheme(shapeGroup2);
            }
        } else {
            this.recordWriter.writeHeader(0, 15, 1008, 0);
            this.recordWriter.writeAtom(Integer.MIN_VALUE, 0, new byte[0]);
        }
        this.presentationWriter.register(shapeGroup2, this.recordWriter.getStreamOffset());
        writeSlideDrawing(shapeGroup2);
        if (i == 1) {
            boolean z = false;
            GroupEditor editor = shapeGroup2.getEditor();
            if (editor != null && (editor.getShapes().size() > 0 || editor.getTiming() != null)) {
                z = true;
            }
            boolean hasTags = ((MasterPage) shapeGroup2).hasTags();
            if (z || hasTags) {
                int tagsStart = this.recordWriter.getPosition();
                this.recordWriter.writeHeader(0, 15, 5000, 0);
                writeSlideTags(shapeGroup2, hasTags, z);
                this.recordWriter.endContainer(tagsStart);
            }
        } else if (i == 0) {
            boolean z2 = false;
            GroupEditor editor2 = shapeGroup2.getEditor();
            if (editor2 != null && (editor2.getShapes().size() > 0 || editor2.getTiming() != null)) {
                z2 = true;
            }
            boolean z3 = (this.progTags == null && this.progTexts == null && this.progObjects == null && this.progData == null && this.progExtras == null) ? false : true;
            MasterPage masterPage = (MasterPage) shapeGroup2;
            boolean hasTags2 = masterPage.hasTags();
            if (z2 || z3 || hasTags2) {
                int tagsStart = this.recordWriter.getPosition();
                this.recordWriter.writeHeader(0, 15, 5000, 0);
                writeSlideTags(shapeGroup2, hasTags2, z2);
                if (z3) {
                    writeDocTags();
                }
                this.recordWriter.endContainer(tagsStart);
            }
            String masterName = masterPage.getMasterName();
            if (masterName != null && masterName.length() > 0) {
                this.recordWriter.writeStringAtom(2, masterName);
            }
        }
        this.recordWriter.endContainer(start);
    }

    private void writeTextRecord(int i, String str) throws IOException {
        int start = this.recordWriter.getPosition();
        this.recordWriter.writeHeader(i, 0, 61762, 0);
        this.recordWriter.writePrefix(3);
        if (str != null) {
            this.recordWriter.writeChars(str.toCharArray(), 2);
        }
        this.recordWriter.writeByte(0);
        this.recordWriter.endContainer(start);
    }

    private void writeNameRecord(NamedIndexList namedIndexList) throws IOException {
        String substring;
        if (namedIndexList == null) {
            return;
        }
        int start = this.mainWriter.getPosition();
        this.mainWriter.writeHeader(0, 15, 1041, 0);
        String name = namedIndexList.getName();
        if (name != null && name.length() > 31) {
            substring = name.substring(0, 31);
        } else {
            substring = name;
        }
        this.mainWriter.writeHeader(0, 0, 4026, substring.length() * 2);
        this.mainWriter.writeString(substring);
        int[] indexes = namedIndexList.getIndexes();
        int length = indexes.length;
        this.mainWriter.writeHeader(0, 0, 1042, length * 4);
        for (int i = 0; i < length; i++) {
            this.mainWriter.writeInt(indexes[i] + 256);
        }
        this.mainWriter.endContainer(start);
    }

    private void selectFont(DoorsDocument doorsDocument, boolean z) {
        try {
            this.encrypted = false;
            this.cipher = new DocumentCipher(6);
            int providerType = AppSettings.getProviderType(doorsDocument);
            int keyLength = 40;
            if (z && providerType >= 2 && providerType <= 9) {
                this.providerName = PptReader.providerNames[providerType];
                int requestedLength = AppSettings.getKeyLength(doorsDocument);
                if (z && requestedLength >= 40 && requestedLength <= 128 && requestedLength % 8 == 0) {
                    keyLength = requestedLength;
                }
            } else {
                this.providerName = PptReader.providerNames[2];
            }
            this.cipher.reset();
            this.cipher.prepare();
            if (this.cipher.createKey(keyLength, this.password) == null) {
                return;
            }
            this.cryptHeaderSize = (this.providerName.length() * 2) + 114;
            this.encrypted = true;
        } catch (Exception unused) {
        }
    }

    private void writeDocument(DataStream dataStream, DataStream dataStream2) throws IOException {
        this.notesMaster = this.model.getNotesMaster();
        this.handoutMaster = this.model.getHandoutMaster();
        this.presentationWriter = new PresentationWriter(this.context, this);
        this.names = new Vector<>(1);
        this.nameOffsets = new IntArrayList(1);
        int k = this.model.getSlideCount();
        this.persistOffsets = new IntArrayList();
        this.persistOffsets.add(0);
        String[] fontNames = this.binder.getContext().getFontManager().getFontNames();
        this.formatWriter.fontNames = new ArrayList<>();
        for (String str : fontNames) {
            if (str != null && str.length() > 0 && !this.formatWriter.fontNames.contains(str)) {
                this.formatWriter.fontNames.add(str);
            }
        }
        this.masterCount = this.model.getMasterCount();
        for (int i = 0; i < this.masterCount; i++) {
            MasterPage masterSlideAt = this.model.getMasterSlideAt(i);
            if (masterSlideAt.getMasterType() == 0) {
                writeObjectRecord(0, masterSlideAt);
            } else {
                if (masterSlideAt.getLinkedMaster() == null) {
                    MasterPage previous = this.model.getMasterSlideAt(i - 1);
                    if (previous != null) {
                        masterSlideAt.setLinkedMaster(previous);
                        previous.setLinkedMaster(masterSlideAt);
                    }
                }
                writeObjectRecord(1, masterSlideAt);
            }
        }
        BackgroundSettings backgroundSettings = this.notesMaster;
        if (backgroundSettings == null) {
            Slide[] slides = this.model.getSlides();
            int i3 = 0;
            while (true) {
                if (i3 >= k) {
                    break;
                }
                if (this.model.getNoteAt(i3) != null || WriterUtil.isShapeAttached(slides[i3], this.binder)) {
                    this.notesMasterWritten = true;
                    int start = this.recordWriter.getPosition();
                    this.persistOffsets.add(start);
                    this.recordWriter.writeHeader(0, 15, 1008, 0);
                    this.recordWriter.writeAtom(Integer.MIN_VALUE, 0, new byte[0]);
                    writeDrawingGroup(this.recordWriter.getStreamOffset(), slides[i3]);
                    this.recordWriter.endContainer(start);
                    break;
                } else {
                    i3++;
                }
            }
        } else {
            writeObjectRecord(3, backgroundSettings);
        }
        SelectableShapes selectableShapes = this.handoutMaster;
        if (selectableShapes != null) {
            writeObjectRecord(2, selectableShapes);
        }
        if (k > 0) {
            writeShapes(k);
        }
        writeAnimationStreams(readRecordSize(k), dataStream2, k);
        if (this.names.size() > 0) {
            this.hasNames = true;
            dataStream.seek(0);
            dataStream2.seek(dataStream2.length());
            FileFormatUtil.transferBytes(dataStream, dataStream2, dataStream.length());
            int nameLength = dataStream.length();
            int offset = dataStream2.length();
            if (this.names.size() != 0) {
                offset = addTextOffsets(offset, nameLength);
            }
            if (this.encrypted) {
                if (!this.persistOffsets.contains(offset - this.documentEnd)) {
                    this.persistOffsets.add(offset - this.documentEnd);
                }
                offset += this.cryptHeaderSize;
            }
            int end = offset + ((this.persistOffsets.size() + 3) * 4) + 36;
            this.endOffset = end;
            dataStream2.setLength(this.encrypted ? end + 4 : end);
        } else {
            if (this.encrypted) {
                int headerStart = dataStream.length();
                writeEncryptionHeader(dataStream);
                if (!this.persistOffsets.contains(headerStart)) {
                    this.persistOffsets.add(headerStart);
                }
            }
            writeEntries(dataStream);
            dataStream.seek(0);
            dataStream2.seek(dataStream2.length());
            FileFormatUtil.transferBytes(dataStream, dataStream2, dataStream.length());
            this.endOffset = dataStream2.length();
            writeUserEdit(dataStream2);
            this.endOffset += 36;
        }
    }

    private void writeSlideHeader(DataStream dataStream, Slide slide, int i) throws IOException {
        EscherRecords.writeRecord(61444, 15, 0, dataStream);
        int start = dataStream.getPosition();
        EscherRecords.writeRecord(61450, 18, 8, dataStream);
        dataStream.writeInt(i + 1);
        dataStream.writeRawInt(537001984);
        EscherRecords.writeRecord(61451, 67, 24, dataStream);
        dataStream.writeRawInt(2130706432);
        dataStream.writeRawInt(67141632);
        dataStream.writeInt(this.context.getShapeIdBase() + 857);
        dataStream.writeRawInt(-1090453504);
        dataStream.writeRawInt(285277953);
        dataStream.writeRawInt(2304);
        EscherRecords.writeRecord(61456, 0, 8, dataStream);
        dataStream.writeRawInt(-1341476863);
        dataStream.writeRawInt(806342676);
        EscherRecords.writeRecord(61457, 15, 16, dataStream);
        int clientStart = dataStream.getPosition();
        EscherRecords.writeRecord(3011, 0, 8, dataStream);
        dataStream.writeByte(1);
        dataStream.writeZeros(3);
        dataStream.writeRawInt(201349379);
        EditableObject document = WriterUtil.createDocument(slide.getNotesContent(), this.model);
        Vector vector = this.bulletItems;
        if (vector == null) {
            this.bulletItems = new Vector<>();
        } else {
            vector.clear();
        }
        this.formatWriter.collectBullets(this.bulletItems, ((TextObject) document.getComponent()).getRange());
        if (this.bulletItems.size() > 0) {
            WriterUtil.writeContainer(dataStream, this.bulletItems);
        }
        dataStream.writeIntAt(clientStart - 4, dataStream.getPosition() - clientStart);
        EscherRecords.writeRecord(61453, 15, 0, dataStream);
        int textStart = dataStream.getPosition();
        this.formatWriter.writeDocument(dataStream, slide, document, 0, null, false);
        dataStream.writeIntAt(textStart - 4, dataStream.getPosition() - textStart);
        dataStream.writeIntAt(start - 4, dataStream.getPosition() - start);
    }
}
