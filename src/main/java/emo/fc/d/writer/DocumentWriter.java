package emo.fc.d.writer;

import emo.commonkit.FileFormatUtil;
import emo.crypt.Sha1Cipher;
import emo.crypt.store.CryptoEntry;
import app.doors.DoorsBinder;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.ooxml.ExportContext;
import emo.fc.convert.PresentationWriter;
import emo.fc.convert.ResourceTable;
import emo.fc.convert.ShapeTable;
import emo.fc.para.FileUtil2;
import emo.fc.d.charfmt.DocFormatConstants;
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
import com.android.a.a.d.m;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import java.text.DecimalFormat;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import app.doors.Host;
import emo.fc.convert.SoundExContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.style2.ColorScheme;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doc.model.Paragraph;
import emo.main.MainControl;
import emo.crypt.RecordDecryptor;
import emo.crypt.Sha1Cipher;
import emo.ole.embed.EmbeddedPicture;
import emo.fc.compound.VbaExtractor;
import emo.drawing.shape.NoteEntry;
import emo.pg.index.ObjectIndex;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import emo.fc.convert.PictureWriter;
import java.util.Map;
import com.android.a.a.g;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.SoundRecordWriter;
import emo.pg.ptext.PUtilities;
import emo.simpletext.model.ParagraphElement;
import emo.style2.LayoutInfo;
import emo.commonkit.format.NumberParser2;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.codec.Delimiters;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.compound.SummaryInfoWriter;
import emo.fc.convert.ObjectEmbedder;
import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DocumentWriter implements BuildStore {
    private RecordWriter mainWriter;
    private int endOffset;
    private PresentationWriter presentationWriter;
    private DoorsBinder binder;
    private DoorsBinder sourceBinder;
    private Vector<Object[]> objectEntries;
    private int masterCount;
    private int documentEnd;
    private Vector bulletItems;
    private String documentName;
    private boolean notesMasterWritten;
    private byte[] extraData;
    private int extraOffset;
    private ResourceTable resources;
    private int persistCount;
    private int[][] offsetTable;
    private HashMap<TextAnimation, Integer> animationIndexes;
    private ShapeTable shapeTable;
    private boolean finished;
    private String description;
    private int cryptHeaderSize;
    private String providerName;
    public IntArrayList persistOffsets;
    private Sha1Cipher cipher;
    private DataStream tempStream;
    public int currentIndex;
    public boolean hasNames;
    public ItemList itemList;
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

    private int indexOfLayer(ShapeGroup2 slide) {
        int flags = !slide.hidesMasterShapes() ? 1 : 0;
        if (slide.followsMasterScheme()) {
            flags |= 2;
        }
        return slide.followsMasterBackground() ? flags | 4 : flags;
    }

    private void writeAnimationGroup(float f, List<TextAnimation> list, ShapeGroup2 shapeGroup2) throws IOException {
        int start = this.recordWriter2.getPosition();
        beginShape();
        this.recordWriter2.writeBytes(new byte[0]);
        this.recordWriter2.writeHeader(0, 15, 61757, 0);
        writeRecordHeader((int) (f * 1000.0f));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextAnimation textAnimation = list.get(i);
            if (textAnimation != null && (textAnimation.isEnabled() || textAnimation.getTargetId() == -1 || textAnimation.getSoundId() != -1 || textAnimation.getAfterAnimation() != -1)) {
                writeShape(textAnimation, shapeGroup2);
            }
        }
        this.recordWriter2.finishRecord(start);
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
            this.recordWriter2.writeBytes(new byte[0]);
        }
        this.recordWriter2.writeBytes(new byte[0]);
        this.recordWriter2.writeInt(i2);
    }

    private void writeIntRecord(int i, int i2) {
        this.mainWriter.writeHeader(0, 0, 4058, 4);
        this.mainWriter.writePair(i, i2);
    }

    private void writeAttributeRecord(int i, int i2, ShapeGroup shapeGroup, ShapeGroup2 shapeGroup2, int i3) throws IOException {
        int start = this.recordWriter2.getPosition();
        beginShape();
        this.recordWriter2.writeBytes(new byte[0]);
        this.recordWriter2.writeHeader(0, 15, 61757, 0);
        this.recordWriter2.writeBytes(new byte[0]);
        if (i == 0) {
            TextAnimation first = shapeGroup.getShape(0);
            if (first.getDirection() == 1 || first.getDirection() == 2) {
                this.recordWriter2.writeBytes(new byte[0]);
            }
        }
        ArrayList arrayList = new ArrayList();
        if (i2 - i == 1) {
            arrayList.add(shapeGroup.getShape(i));
            writeAnimationGroup(0.0f, arrayList, shapeGroup2);
        } else {
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(0);
            int i6 = 0;
            while (i < i2) {
                TextAnimation animation = shapeGroup.getShape(i);
                if (animation != null) {
                    arrayList.add(animation);
                    if (animation.getDirection() == 2) {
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
                    float duration = FileUtil2.computeScaledValue(textAnimation);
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
        this.recordWriter2.finishRecord(start);
    }

    private void writeIndexTable(int i, int i2, Vector vector) throws IOException {
        int start = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(i, 0, 4013, 0);
        this.recordWriter2.writeShort(i2);
        for (int i4 = 0; i4 < i2; i4++) {
            if (i4 < vector.size()) {
                if (vector.get(i4) instanceof Integer) {
                    if (((Integer) vector.get(i4)).intValue() != -1) {
                        this.recordWriter2.writeHeader(0, 0, 896, ((Integer) vector.get(i4)).intValue());
                        this.recordWriter2.writeByte(3);
                        this.recordWriter2.writeByte(1);
                        this.recordWriter2.writeAlign(4);
                        continue;
                    }
                } else if (vector.get(i4) instanceof int[]) {
                    int i5 = ((int[]) vector.get(i4))[0];
                    int i6 = ((int[]) vector.get(i4))[1];
                    this.recordWriter2.writeShort(0);
                    this.recordWriter2.writeShort(896);
                    this.recordWriter2.writeShort(65535);
                    this.recordWriter2.writeShort(1);
                    this.recordWriter2.writeShort(i5);
                    this.recordWriter2.writeShort(i6);
                    this.recordWriter2.writeAlign(4);
                    continue;
                } else {
                    continue;
                }
            }
            this.recordWriter2.writeAlign(8);
        }
        this.recordWriter2.finishRecord(start);
    }

    private void writeStreamBlock(int i, RecordWriter recordWriter) throws IOException {
        int start = recordWriter.getPosition();
        recordWriter.writeHeader(i, 15, 1018, 0);
        assignShapeIndexes(recordWriter);
        if (i == 0) {
            writeTimeline(this.model.isSlideFitWindow(), 0, recordWriter); // choice: the view's zoom atom (1021) that RecordReader.readLayoutRecords reads in this 1018 block beside 1022 and 1019, view 0 into setSlideFitWindow/setZoomPercent; writeTimeline writes 1021 with view 0's zoom
        } else {
            writeTimeline(this.model.isMasterFitWindow(), 1, recordWriter); // choice: view 1 (writeTimeline's notes zoom), whose fit flag the readers keep in setMasterFitWindow (RecordReader state 1, PptImporter notes view)
        }
        writeFillColors(i, recordWriter);
        recordWriter.finishRecord(start);
    }

    private void writeAnimationStreams(int i, DataStream dataStream, int i2) throws IOException {
        DataStream listStream = FileUtil2.openStorage(FileUtil2.createTempPath(FileUtil2.getTempDir(), "listStream.txt"), "", false);
        RecordWriter listWriter = new RecordWriter(listStream);
        DataStream animaStream = FileUtil2.openStorage(FileUtil2.createTempPath(FileUtil2.getTempDir(), "animaStream.txt"), "", false);
        RecordWriter animaWriter = new RecordWriter(animaStream);
        int start = this.mainWriter.getPosition();
        this.mainWriter.writeHeader(0, 15, 1000, 0);
        writeFrame();
        if (i2 > 0) {
            writeSlideEntries(animaWriter);
        }
        writeFrameData(dataStream); // choice: the first commit passes dataStream here; MS-PPT 2.4.1 puts the required documentTextInfo (RT_Environment 1010) after the DocumentAtom, and RecordReader.readRecord reads 1010 with readDocumentInfo (2005, 4009 with 2052, 4003, 4040), what writeFrameData writes on this stream; writeDocumentInfo(RecordWriter) is the 1031 outline view that writeContent writes in the docInfoList
        writeContent(listWriter);
        writeFrameRecord(dataStream);
        this.presentationWriter.writeHeader(dataStream); // choice: the first commit's writeSlides(dataStream) here; MS-PPT 2.4.1 puts the required drawingGroup (1035, MS-ODRAW OfficeArtDggContainer) after the sound collection and before the masterList, and RecordReader.readRecord reads 1035 there; writeHeader is the member that writes it (DrawingState: FDGGBlock, BStore, OPT, SplitMenuColors)
        writeEntries(); // MS-PPT 2.4.1 DocumentContainer: the required masterList (4080 instance 1) follows the sound collection and comes before the docInfoList, the slide list and notes list (instances 0 and 2, below) and the named shows; StyleLoader.loadRecordGroup(16) makes the masters from it before the slide list needs them
        this.presentationWriter.setDocumentOffset(this.mainWriter.getPosition());
        writeHeaderRecord();
        writeSlides(); // choice: the named shows (1040) follow the slideShowDocInfoAtom (1025, writeHeaderRecord) in MS-PPT 2.4.1, as RecordReader.readRecord lists them
        listStream.setFlags(0); // choice: the stream calls of this file go to the members whose first-commit FileBuffer/FileBackedBuffer bodies do the job, as this file's other pieces (copyStream, writeFrameData, writeFrameRecord) and RecordWriter call them: setFlags = seek, available() = position (getPosition reads 2 bytes), skip = 4-byte LE int (writeInt writes 1 byte), setMark(n) = n zero bytes, setLimit = 4-byte BE int (as writeDrawingGroup writes the same constants), setPosition = 2-byte BE, writeShortAt = 4-byte patch (writeIntAt patches 2), writeUtf = 1 byte per char, writeLongAt = set the length (FileBuffer); the layouts prove it: MS-ODRAW FDG csp/spidCur, FSP spid/flags (0x220, 0x005, 0xE00), FSPGR 16 bytes, FOPT 6 bytes per property (opid then value, with the fUse bit beside each value bit), PPT client anchors (notes image 432/720/3600/2592, body 2736/432/3888/5328), OEPlaceholderAtom placementId 0x0B/0x0C, 4-byte recLen; MS-PPT CurrentUserAtom (size 0x14, lenUserName 8 ANSI bytes, relVersion), UserEditAtom (version 0x0A9C with major 3, offsetLastEdit 0), PersistDirectoryAtom, ExOleObjStg header 0x1011 inst 1 with its 4-byte size (addTextOffsets counts 12 bytes)
        dataStream.setFlags(dataStream.length());
        FileFormatUtil.transferBytes(listStream, dataStream, listStream.length());
        writeStyleRecord((ShapeGroup2) null, 3);
        BackgroundSettings backgroundSettings = this.notesMaster;
        if (backgroundSettings != null) {
            writeStyleRecord(backgroundSettings, 4);
        }
        animaStream.setFlags(0);
        dataStream.setFlags(dataStream.length());
        FileFormatUtil.transferBytes(animaStream, dataStream, animaStream.length());
        if (i > 0) {
            writeFlagRecord(i);
        }
        writeStringSection();
        writeViewSettings();
        writeDocumentEnd();
        this.mainWriter.flush();
        this.mainWriter.finishRecord(start);
        this.documentEnd = this.mainWriter.getPosition();
        listStream.close();
        animaStream.close();
    }

    private void writeObjectRecord(int i, ShapeGroup2 shapeGroup2) throws IOException {
        int start = this.recordWriter2.getPosition();
        this.persistOffsets.add(start);
        if (i != 3) {
            if (i == 5) {
                this.recordWriter2.writeHeader(0, 15, 1008, 0);
                this.recordWriter2.writeData(((SlidePlaceholder) shapeGroup2).getSlideId(), packFlags(shapeGroup2), new byte[0]);
            } else if (i == 2) {
                this.recordWriter2.writeHeader(0, 15, 4041, 0);
            } else if (i == 1) {
                this.recordWriter2.writeHeader(0, 15, 1006, 0);
                addRecord(shapeGroup2, ((TitleSlide) shapeGroup2).getLinked().getMasterId() + Integer.MIN_VALUE, 0, 0);
                writeHyperlink(shapeGroup2);
            } else if (i == 0) {
                this.recordWriter2.writeHeader(0, 15, 1016, 0);
                addRecord(shapeGroup2, 0, 0, 0);
                MasterSlide masterSlide = (MasterSlide) shapeGroup2;
                writeImageList(masterSlide);
                writeTitleMasterRef(masterSlide.getTitleMasterIndex());
                writeHyperlink(shapeGroup2);
            }
        } else {
            this.recordWriter2.writeHeader(0, 15, 1008, 0);
            this.recordWriter2.writeData(Integer.MIN_VALUE, 0, new byte[0]);
        }
        this.presentationWriter.register(shapeGroup2, this.recordWriter2.getPosition());
        writeSlideDrawing(shapeGroup2);
        if (i == 1) {
            boolean z = false;
            GroupEditor editor = shapeGroup2.getObjectCache();
            if (editor != null && (editor.getShapes().size() > 0 || editor.getIdTable() != null)) {
                z = true;
            }
            boolean hasTags = ((MasterPage) shapeGroup2).isPreserved();
            if (z || hasTags) {
                int tagsStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5000, 0);
                writeFlagRecord(shapeGroup2, hasTags, z);
                this.recordWriter2.finishRecord(tagsStart);
            }
        } else if (i == 0) {
            boolean z2 = false;
            GroupEditor editor2 = shapeGroup2.getObjectCache();
            if (editor2 != null && (editor2.getShapes().size() > 0 || editor2.getIdTable() != null)) {
                z2 = true;
            }
            boolean z3 = (this.masterSlides == null && this.imageList == null && this.slides == null && this.comments == null && this.comments2 == null) ? false : true; // choice: piece 1's progTags..progExtras are these piece-14 slots (only writeLists, which nothing calls yet, fills them)
            MasterPage masterPage = (MasterPage) shapeGroup2;
            boolean hasTags2 = masterPage.isPreserved();
            if (z2 || z3 || hasTags2) {
                int tagsStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5000, 0);
                writeFlagRecord(shapeGroup2, hasTags2, z2);
                if (z3) {
                    writeStringSection(); // choice: writes those lists as 4013 atoms in a 5002 tag (MS-PPT 2.5.23)
                }
                this.recordWriter2.finishRecord(tagsStart);
            }
            String masterName = masterPage.getName();
            if (masterName != null && masterName.length() > 0) {
                this.recordWriter2.writeTextAt(2, masterName);
            }
        }
        this.recordWriter2.finishRecord(start);
    }

    /**
     * Writes the drawing of the slide, master or notes page into the record stream, after its
     * slide record's atoms, as the slide and placeholder records do with recordWriter2.
     */
    private void writeSlideDrawing(ShapeGroup2 shapeGroup2) throws IOException {
        this.presentationWriter.writeSheet(shapeGroup2, this.recordWriter2.getWriter());
    }

    private void writeTextRecord(int i, String str) throws IOException {
        int start = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(i, 0, 61762, 0);
        this.recordWriter2.writeChar(3); // one byte: the value type, 3 for a string
        if (str != null) {
            this.recordWriter2.writeChars(str.toCharArray(), 2);
        }
        this.recordWriter2.writeByte(0);
        this.recordWriter2.finishRecord(start);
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
        this.mainWriter.writeText(substring);
        int[] indexes = namedIndexList.getIndices();
        int length = indexes.length;
        this.mainWriter.writeHeader(0, 0, 1042, length * 4);
        for (int i = 0; i < length; i++) {
            this.mainWriter.writeInt(indexes[i] + 256);
        }
        this.mainWriter.finishRecord(start);
    }

    private void selectFont(DoorsDocument doorsDocument, boolean z) {
        try {
            this.enabled = false;
            this.docContext = new Sha1Cipher(6);
            int providerType = AppSettings.getProviderType(doorsDocument);
            int keyLength = 40;
            if (z && providerType >= 2 && providerType <= 9) {
                this.fontFaceName = DocFormatConstants.cryptoProviderNames[providerType];
                int requestedLength = AppSettings.getKeyLength(doorsDocument);
                if (z && requestedLength >= 40 && requestedLength <= 128 && requestedLength % 8 == 0) {
                    keyLength = requestedLength;
                }
            } else {
                this.fontFaceName = DocFormatConstants.cryptoProviderNames[2];
            }
            this.docContext.generateSalt();
            this.docContext.generateVerifierSalt();
            if (this.docContext.createVerifier(keyLength, this.docTitle) == null) { // the password: save sets it as docTitle (the pieces' one String slot)
                return;
            }
            this.cryptHeaderSize = (this.fontFaceName.length() * 2) + 114;
            this.enabled = true;
        } catch (Exception unused) {
        }
    }

    private void writeDocument(DataStream dataStream, DataStream dataStream2) throws IOException {
        this.notesMaster = this.model.loadMasterSlide();
        this.handoutMaster = this.model.loadMasterNote();
        this.presentationWriter = new PresentationWriter(this.byteStream, this);
        this.names = new Vector<>(1);
        this.nameOffsets = new IntArrayList(1);
        int k = this.model.getSlideCount();
        this.persistOffsets = new IntArrayList();
        this.attributeTable = this.persistOffsets; // choice: one persist list (MS-PPT 2.3.4 PersistDirectoryAtom, id = index + 1): the pieces' field lists put attributeTable where this list stands (after the List<TextAnimation>/description fields, before the cipher), and their slide, notes and VBA records (VBA id size + 1) and writeDocumentHeader's count use it; mainWriter/recordWriter are paired the same way in save
        this.persistOffsets.add(0);
        String[] fontNames = this.document.getDocument().getRecordCache().getStrings(); // choice: binder is never set (as at the notes pass below); the saved record is document (set in save). A document's font names are its attribute table's name column (type 536870972: AttributeTable.setStrings, which the DOC reader fills with the font table; StyleAttrCache stores font keys 106-109 there), the table whose font descriptors writeNames reads back through DocConvertUtil.getFontInfo(fontName, document)
        this.formatWriter.fontNames = new ArrayList<>();
        for (String str : fontNames) {
            if (str != null && str.length() > 0 && !this.formatWriter.fontNames.contains(str)) {
                this.formatWriter.fontNames.add(str);
            }
        }
        this.masterCount = this.model.getSlideIdCount();
        for (int i = 0; i < this.masterCount; i++) {
            MasterPage masterSlideAt = this.model.getSlideElement(i);
            if (masterSlideAt.getMasterType() == 0) {
                writeObjectRecord(0, masterSlideAt);
            } else {
                if (masterSlideAt.getLinked() == null) {
                    MasterPage previous = this.model.getSlideElement(i - 1);
                    if (previous != null) {
                        masterSlideAt.setLinked(previous);
                        previous.setLinked(masterSlideAt);
                    }
                }
                writeObjectRecord(1, masterSlideAt);
            }
        }
        BackgroundSettings backgroundSettings = this.notesMaster;
        if (backgroundSettings == null) {
            Slide[] slides = this.model.getSlideArray();
            int i3 = 0;
            while (true) {
                if (i3 >= k) {
                    break;
                }
                if (this.model.getNoteAt(i3) != null || DocConvertUtil.isShapeAttached(slides[i3], this.document)) { // choice: binder is never set; the twin notes pass (DocConvertUtil.isShapeAttached(slides[i], document)) asks the same of the saved record
                    this.notesMasterWritten = true;
                    int start = this.recordWriter2.getPosition();
                    this.persistOffsets.add(start);
                    this.recordWriter2.writeHeader(0, 15, 1008, 0);
                    this.recordWriter2.writeData(Integer.MIN_VALUE, 0, new byte[0]);
                    writeDrawingGroup(this.recordWriter2.getWriter(), slides[i3]);
                    this.recordWriter2.finishRecord(start);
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
        writeAnimationStreams(writePlaceholders(k), dataStream2, k);
        this.savedPosition = dataStream2.length(); // choice: where dataStream (recordWriter2: slides, notes, VBA) is appended to dataStream2 below; writeSlideIdTable adds it to those entries' offsets (the names branch subtracts documentEnd, the same point, for the same entries)
        if (this.names.size() > 0) {
            this.hasNames = true;
            dataStream.setFlags(0);
            dataStream2.setFlags(dataStream2.length());
            FileFormatUtil.transferBytes(dataStream, dataStream2, dataStream.length());
            int nameLength = dataStream.length();
            int offset = dataStream2.length();
            if (this.names.size() != 0) {
                offset = addTextOffsets(offset, nameLength);
            }
            if (this.enabled) {
                if (!this.persistOffsets.contains(offset - this.documentEnd)) {
                    this.persistOffsets.add(offset - this.documentEnd);
                }
                offset += this.cryptHeaderSize;
            }
            int end = offset + ((this.persistOffsets.size() + 3) * 4) + 36;
            this.endOffset = end;
            dataStream2.writeLongAt(this.enabled ? end + 4 : end);
        } else {
            if (this.enabled) {
                int headerStart = dataStream.length();
                setFrame(dataStream);
                if (!this.persistOffsets.contains(headerStart)) {
                    this.persistOffsets.add(headerStart);
                }
            }
            writeSlideIdTable(dataStream);
            dataStream.setFlags(0);
            dataStream2.setFlags(dataStream2.length());
            FileFormatUtil.transferBytes(dataStream, dataStream2, dataStream.length());
            this.endOffset = dataStream2.length();
            writeDocumentHeader(dataStream2);
            this.endOffset += 36;
        }
    }

    private void writeSlideHeader(DataStream dataStream, Slide slide, int i) throws IOException {
        ShapeUtil.writeRecord(61444, 15, 0, dataStream);
        int start = dataStream.available();
        ShapeUtil.writeRecord(61450, 18, 8, dataStream);
        dataStream.skip(i + 1);
        dataStream.setLimit(537001984);
        ShapeUtil.writeRecord(61451, 67, 24, dataStream);
        dataStream.setLimit(2130706432);
        dataStream.setLimit(67141632);
        dataStream.skip(this.byteStream.getVersion() + 857); // choice: the first commit's context.getShapeIdBase(): that piece passes context to new PresentationWriter, where the merged file passes byteStream, and writeDrawing (this method's caller) keeps the shape id base there as getVersion
        dataStream.setLimit(-1090453504);
        dataStream.setLimit(285277953);
        dataStream.setLimit(2304);
        ShapeUtil.writeRecord(61456, 0, 8, dataStream);
        dataStream.setLimit(-1341476863);
        dataStream.setLimit(806342676);
        ShapeUtil.writeRecord(61457, 15, 16, dataStream);
        int clientStart = dataStream.available();
        ShapeUtil.writeRecord(3011, 0, 8, dataStream);
        dataStream.writeByte(1);
        dataStream.setMark(3);
        dataStream.setLimit(201349379);
        EditableObject document = DocConvertUtil.createTextObjectField(slide.getOrCreateComposeElement(), this.model); // choice: the uncalled (ComposeElement, PresentationModel) -> EditableObject builder of a text shape over the notes text (notes master placeholder 5 attrs); the slide's notes text is the key-32746 range the PPT/PPTX readers store for the notes body (placeholder 12) and isShapeAttached tests
        Vector vector = this.bulletItems;
        if (vector == null) {
            this.bulletItems = new Vector<>();
        } else {
            vector.clear();
        }
        this.formatWriter.collectBullets(this.bulletItems, ((TextObject) document.getContent()).getRange());
        if (this.bulletItems.size() > 0) {
            DocConvertUtil.writeContainer(dataStream, this.bulletItems);
        }
        dataStream.writeShortAt(clientStart - 4, dataStream.available() - clientStart);
        ShapeUtil.writeRecord(61453, 15, 0, dataStream);
        int textStart = dataStream.available();
        this.formatWriter.writeDocument(dataStream, slide, document, 0, null, false);
        dataStream.writeShortAt(textStart - 4, dataStream.available() - textStart);
        dataStream.writeShortAt(start - 4, dataStream.available() - start);
    }
	private DoorsRecord container;
	private HashMap<TextAnimation, Integer> shapeIndex;
	public int count;
	public boolean dirty;
	private RecordWriter recordWriter2;

	private void writeGroupTable(GroupEditor editor) throws IOException {
		int markerPosition = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(721551375);
		this.recordWriter2.writeAlign(4);
		ShapeGroup shapeGroup = editor.getOrCreateGroup();
		List dedupSet = null;
		int index;
		if (shapeGroup != null) {
			dedupSet = new ArrayList();
			int shapeCount = shapeGroup.shapeCount();
			for (index = 0; index < shapeCount; ++index) {
				TextAnimation textAnimation = shapeGroup.getShape(index);
				if (textAnimation == null || textAnimation.getEffectType() == 4) continue;
				int colorIndex = textAnimation.getNodeId();
				int shapeNumber = this.shapeIndex.get(textAnimation).intValue();
				String string = Integer.toString(colorIndex) + "#" + Integer.toString(shapeNumber);
				if (dedupSet.contains(string)) continue;
				this.writeShapeAtom(textAnimation, editor);
				dedupSet.add(string);
			}
		}
		int[][] idTable = editor.getIdTable();
		if (idTable != null) {
			int slideIndex;
			if (dedupSet == null) {
				dedupSet = new ArrayList();
			}
			int length = idTable.length;
			for (index = 0; index < length; ++index) {
				// the last entry of each row is not a shape
				int lastColumn = idTable[index].length - 1;
				for (slideIndex = 0; slideIndex < lastColumn; ++slideIndex) {
					TextAnimation textAnimation = editor.getShapeAt(index, slideIndex);
					if (textAnimation == null || textAnimation.getEffectType() == 4) continue;
					int colorIndex = textAnimation.getNodeId();
					int shapeNumber = this.shapeIndex.get(textAnimation).intValue();
					String string = Integer.toString(colorIndex) + "#" + Integer.toString(shapeNumber);
					if (dedupSet.contains(string)) continue;
					this.writeShapeAtom(textAnimation, editor);
					dedupSet.add(string);
				}
			}
		}
		this.recordWriter2.finishRecord(markerPosition);
	}

	private void writeNameRecord(ShapeGroup2 group) throws IOException {
		int startPosition = this.recordWriter2.getPosition();
		int shadowOffset = group.getShadowOffset();
		int shadowSize = 0;
		if (shadowOffset > 1) {
			shadowSize = this.getSymbolWidth(shadowOffset);
		}
		int effectParam;
		int colorParam;
		int fillMode = group.getFillMode();
		// maps the fill mode to the pair of values stored in the record
		switch (fillMode) {
			case 0:
				effectParam = 2;
				colorParam = 0;
				break;
			case 1:
				effectParam = 1;
				colorParam = 2;
				break;
			case 2:
				effectParam = 0;
				colorParam = 2;
				break;
			case 3:
				effectParam = 1;
				colorParam = 11;
				break;
			case 4:
				effectParam = 0;
				colorParam = 11;
				break;
			case 5:
				effectParam = 0;
				colorParam = 3;
				break;
			case 6:
				effectParam = 1;
				colorParam = 3;
				break;
			case 7:
				effectParam = 0;
				colorParam = 21;
				break;
			case 8:
				effectParam = 1;
				colorParam = 21;
				break;
			case 9:
				effectParam = 3;
				colorParam = 4;
				break;
			case 10:
				effectParam = 0;
				colorParam = 4;
				break;
			case 11:
				effectParam = 2;
				colorParam = 4;
				break;
			case 12:
				effectParam = 1;
				colorParam = 4;
				break;
			case 13:
				effectParam = 6;
				colorParam = 4;
				break;
			case 14:
				effectParam = 4;
				colorParam = 4;
				break;
			case 15:
				effectParam = 7;
				colorParam = 4;
				break;
			case 16:
				effectParam = 5;
				colorParam = 4;
				break;
			case 18:
				effectParam = 1;
				colorParam = 0;
				break;
			case 19:
				effectParam = 0;
				colorParam = 5;
				break;
			case 20:
				effectParam = 0;
				colorParam = 23;
				break;
			case 21:
				effectParam = 0;
				colorParam = 6;
				break;
			case 22:
				effectParam = 0;
				colorParam = 22;
				break;
			case 23:
				effectParam = 3;
				colorParam = 20;
				break;
			case 24:
				effectParam = 0;
				colorParam = 20;
				break;
			case 25:
				effectParam = 2;
				colorParam = 20;
				break;
			case 26:
				effectParam = 1;
				colorParam = 20;
				break;
			case 27:
				effectParam = 0;
				colorParam = 8;
				break;
			case 28:
				effectParam = 1;
				colorParam = 8;
				break;
			case 29:
				effectParam = 0;
				colorParam = 27;
				break;
			case 30:
				effectParam = 0;
				colorParam = 17;
				break;
			case 31:
				effectParam = 0;
				colorParam = 18;
				break;
			case 32:
				effectParam = 1; // choice: split (effectType 13) direction 1 is horizontally in (MS-PPT 2.6.6); StyleLoader.setBulletType reads direction 1 as 32, 0 as 33
				colorParam = 13;
				break;
			case 33:
				effectParam = 0;
				colorParam = 13;
				break;
			case 34:
				effectParam = 3;
				colorParam = 13;
				break;
			case 35:
				effectParam = 2;
				colorParam = 13;
				break;
			case 36:
				effectParam = 6;
				colorParam = 9;
				break;
			case 37:
				effectParam = 4;
				colorParam = 9;
				break;
			case 38:
				effectParam = 7;
				colorParam = 9;
				break;
			case 39:
				effectParam = 5;
				colorParam = 9;
				break;
			case 40:
				effectParam = 3;
				colorParam = 7;
				break;
			case 41:
				effectParam = 0;
				colorParam = 7;
				break;
			case 42:
				effectParam = 2;
				colorParam = 7;
				break;
			case 43:
				effectParam = 1;
				colorParam = 7;
				break;
			case 44:
				effectParam = 6;
				colorParam = 7;
				break;
			case 45:
				effectParam = 4;
				colorParam = 7;
				break;
			case 46:
				effectParam = 7;
				colorParam = 7;
				break;
			case 47:
				effectParam = 5;
				colorParam = 7;
				break;
			case 48:
				effectParam = 0;
				colorParam = 19;
				break;
			case 49:
				effectParam = 1;
				colorParam = 26;
				break;
			case 50:
				effectParam = 2;
				colorParam = 26;
				break;
			case 51:
				effectParam = 3;
				colorParam = 26;
				break;
			case 52:
				effectParam = 4;
				colorParam = 26;
				break;
			case 53:
				effectParam = 8;
				colorParam = 26;
				break;
			case 54:
				effectParam = 3;
				colorParam = 10;
				break;
			case 55:
				effectParam = 0;
				colorParam = 10;
				break;
			case 56:
				effectParam = 2;
				colorParam = 10;
				break;
			case 57:
				effectParam = 1;
				colorParam = 10;
				break;
			case 58:
				effectParam = 1;
				colorParam = 1;
				break;
			default:
				effectParam = 0;
				colorParam = 0;
		}
		int rotation = group.getRotationStep();
		int flags = this.buildFlags(group);
		if (shadowOffset == 1) {
			flags |= 0x100;
		}
		int lineStyle = group.getLineMode();
		this.recordWriter2.writeBounds(lineStyle, shadowSize, effectParam, colorParam, rotation, flags);
		this.recordWriter2.finishRecord(startPosition);
	}

	private void writeTextRecord(ShapeGroup2 group, float rotation, TextAnimation animation, String fill, String border, String extra, byte[] border2, float writeRotation, byte[] rotation2) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeLabelEntry(group, animation, fill, border, extra, border2);
		// -5 marks an absent value
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (rotation2 != null) {
			this.recordWriter2.writeBytes(rotation2);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeStyleRecord(ShapeGroup2 group, int kind) {
		String textB;
		String textA;
		int formatCode;
		boolean hasNote;
		boolean enabledFlagD;
		boolean enabledFlagA;
		boolean enabledFlagB;
		boolean enabledFlagC;
		// without a group the presentation-wide settings are used
		if (group == null) {
			enabledFlagA = this.model.isShowDate();
			enabledFlagB = this.model.isAutoDate();
			enabledFlagC = this.model.isShowFooter();
			enabledFlagD = this.model.isShowPageNumbers();
			hasNote = false;
		} else {
			enabledFlagA = group.isDateShown();
			enabledFlagB = group.isAutoFit();
			if (group.getType() == 3) {
				hasNote = group.getSubItems();
			} else {
				hasNote = false;
			}
			enabledFlagC = group.getSelectionStart();
			enabledFlagD = group.isNumberVisible();
		}
		int payloadSize = 12;
		int alignCode = 0;
		String textC = "";
		if (enabledFlagA) {
			if (enabledFlagB) {
				int imageIndex;
				int imageFlags;
				if (group == null) {
					imageIndex = this.model.getDateFormat();
					imageFlags = this.model.getDateLanguage();
				} else {
					imageIndex = group.getCharSpacing();
					imageFlags = group.getTextSize();
				}
				formatCode = DocConvertUtil.mapFormatCode(imageIndex, imageFlags);
				textA = "";
				alignCode = 3;
			} else {
				if (group == null) {
					textA = this.model.getDateText();
				} else {
					textA = group.getDateText();
				}
				formatCode = 0;
				if (textA != null && textA.length() != 0) {
					payloadSize += 8 + textA.length() * 2;
				}
				alignCode = 5;
			}
		} else {
			formatCode = 0;
			textA = "";
		}
		if (hasNote) {
			if (group == null) {
				textB = this.model.getHeaderText();
			} else {
				textB = group.getHeaderText();
			}
			if (textB != null && textB.length() != 0) {
				payloadSize += 8 + textB.length() * 2;
			}
			alignCode |= 0x12;
		} else {
			textB = "";
		}
		if (enabledFlagC) {
			if (group == null) {
				textC = this.model.getFooterText();
			} else {
				textC = group.getFooterText();
			}
			if (textC != null && textC.length() != 0) {
				payloadSize += 8 + textC.length() * 2;
			}
			if (kind == 4) {
				alignCode |= 0x22;
			} else if (kind == 3) {
				alignCode |= 0x24;
			}
		}
		if (kind == 4) {
			if (enabledFlagD) {
				alignCode |= 0xA;
			}
		} else if (kind == 3) {
			if (enabledFlagD) {
				alignCode |= 0xC;
			}
			if (alignCode == 0) {
				alignCode = 2;
			}
		}
		this.recordWriter.writeHeader(kind, 15, 4057, payloadSize);
		if (kind == 4) {
			if (enabledFlagA && !enabledFlagB && (enabledFlagD || enabledFlagC || hasNote)) {
				alignCode -= 2;
			}
		} else if (kind == 3 && enabledFlagA && enabledFlagB && (enabledFlagD || enabledFlagC)) {
			alignCode -= 4;
		}
		this.writeIntRecord(formatCode, alignCode);
		if (enabledFlagA && !enabledFlagB && textA != null && textA.length() != 0) {
			this.recordWriter.writeTextAt(0, textA);
		}
		if (hasNote && textB != null && textB.length() != 0) {
			this.recordWriter.writeTextAt(1, textB);
		}
		if (enabledFlagC && textC != null && textC.length() != 0) {
			this.recordWriter.writeTextAt(2, textC);
		}
	}

	private void writeIndexedPairs(ShapeGroup2 group, ShapeGroup slices) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		Vector<Integer> starts = slices.getSegmentStarts();
		int count = starts.size() - 1;
		for (int i = 0; i < count; ++i) {
			int startValue = (starts.get(i)).intValue();
			int endValue = (starts.get(i + 1)).intValue();
			this.writeAttributeRecord(startValue, endValue, slices, group, i);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writePathOutline(ShapeGroup2 group, TextAnimation animation) throws IOException {
		boolean hasClose;
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, -5.0f, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248643569);
		this.recordWriter2.writeAlign(4);
		EditableObject editableObject = (EditableObject)this.container.getObject(49, animation.getPathObjectId()); // the motion path object: ShapeRecordParser builds it from this 61762 path string and keeps its id with setPathObjectId, as TextAnimation:241 reads it back
		boolean hasStrokeMode = false;
		hasClose = false;
		if (editableObject != null) {
			this.recordWriter2.writeBytes(new byte[]{});
			hasStrokeMode = editableObject.isShowBorder();
			hasClose = editableObject.hasClose();
			com.android.a.a.d.m iterator = editableObject.getGeometry().getShape().
					getPathIterator(null);
			StringBuilder strBuilder = new StringBuilder();
			boolean st = false;
			float scaleX = (float) (MeasureUtil.pixelsPerPoint * this.model.getSlideWidth()); // fractions of the slide, as ShapeRecordParser reads the 61762 path back
			float scaleY = (float) (MeasureUtil.pixelsPerPoint * this.model.getSlideHeight());
			float[] coords = new float[6];
			// coordinates are written in thousandths of the slide's width and height
			while (!iterator.isDone()) {
				int type = iterator.currentSegment(coords);
				if (type == 0) {
					if (st) {
						strBuilder.append(" ");
					}
					strBuilder.append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY));
					st = true;
				} else {
					switch (type) {
						case 1: {
							strBuilder.append(" ").append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY));
							break;
						}
						case 3: {
							strBuilder.append(" ").append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[2] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[3] * 1000.0f / scaleY)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[4] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[5] * 1000.0f / scaleY));
							break;
						}
						case 4: {
							strBuilder.append(" ").append("");
						}
					}
				}
				iterator.next();
			}
			this.writeTextRecord(1, strBuilder.toString());
		}
		byte[] byts;
		if (!hasStrokeMode) {
			byts = new byte[]{15, 0, 61, -15, 21, 0, 0, 0, 48, 0, 66, -15, 2, 0, 0, 0, 0, 1, -96, 0, 66, -15, 3, 0, 0, 0, 3, 0, 0};
		} else {
			byts = new byte[]{15, 0, 61, -15, 21, 0, 0, 0, 48, 0, 66, -15, 2, 0, 0, 0, 0, 0, -96, 0, 66, -15, 3, 0, 0, 0, 3, 0, 0};
		}
		this.writeStringEntry(group, animation, 4, new String[]{"", ""}, byts);
		this.recordWriter2.finishRecord(innerStart);
		if (hasClose) {
			this.recordWriter2.writeBytes(new byte[]{});
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeFilledPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, String dataStr, byte[] dynamicBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248446961);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(fixedBytes);
		this.writeLayoutEntry(group, animation, 4, true, dataStr);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (dynamicBytes != null) {
			this.recordWriter2.writeBytes(dynamicBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeStrokedPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, byte[] dynamicBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		if (animation.getEffectType() == 1) {
			this.writeRotation(animation, rotation, 1);
		} else {
			this.writeRotation(animation, rotation, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248512497);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(fixedBytes);
		this.writeLayoutEntry(group, animation, 0, true, null);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (dynamicBytes != null) {
			this.recordWriter2.writeBytes(dynamicBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeTextPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, byte[] dynamicBytes, String dataStr, byte[] someBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		if (fixedBytes != null) {
			this.recordWriter2.writeBytes(fixedBytes);
		}
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(dynamicBytes);
		this.writeLayoutEntry(group, animation, 4, true, dataStr);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (someBytes != null) {
			this.recordWriter2.writeBytes(someBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}
	private SoundExContext byteStream;
	private int pageCount;
	public Vector slides;
	public IntArrayList context2;
	public boolean enabled;
    private int idCounter = 1;
    
    /**
	 * 写形状记录
	 */
	private void writeShape(ShapeGroup2 group, TextAnimation shape,
			float preserve, float unused, byte[] strokeData,
			byte[] fillData, String label, byte[] info1, byte[] info2)
			throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(shape, preserve, 1);
        int speed;
		
		if (strokeData != null) {
			this.recordWriter2.writeBytes(strokeData);
		} else {
			this.recordWriter2.writeHeader(0, 15, 61757, 0);
		}
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248774641);
		this.recordWriter2.writeAlign(4);
		
		if (fillData != null) {
			this.recordWriter2.writeBytes(fillData);
		} else {
			this.recordWriter2.writeBytes(new byte[] {});
			speed = shape.getColorIndex(); // choice: the scheme colour index paired with getColorValue, as getColorHex reads it and ShapeRecordParser reads the 61749 colour (kind 2 -> setColorIndex)
			if (speed > -1) {
				this.recordWriter2.writeInt(2);
				this.recordWriter2.writeInt(speed);
				this.recordWriter2.writeInt(0);
				this.recordWriter2.writeInt(0);
			} else {
				com.android.a.a.g color = new com.android.a.a.g(shape.getColorValue());
				this.recordWriter2.writeInt(0);
				this.recordWriter2.writeInt(color.c());
				this.recordWriter2.writeInt(color.e());
				this.recordWriter2.writeInt(color.f());
			}
		}
		
		this.writeStringEntry(group, shape, 4, new String[] { label }, info1);
		this.recordWriter2.finishRecord(position2);
		
		// -5 marks a missing value
		if (unused != -5.0f) {
			this.writeRecordHeader((int) unused);
		}
		
		if (info2 != null) {
			this.recordWriter2.writeBytes(info2);
		}
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeShapeBase(ShapeGroup2 group, TextAnimation shape, int level, int extra)
		throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-247136225);
		this.recordWriter2.writeAlign(4);
		byte[] bytes = { 
			(byte) 0x00, (byte) 0x00, (byte) 0x27, (byte) 0xF1, (byte) 0x20,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) (level <= 1 ? 3 : 4), (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00 
        };
		
		this.recordWriter2.writeBytes(bytes);
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeEnumRecord(2, 1);
		this.writeEnumRecord(6, 1);
		this.writeEnumRecord(5, 0);
		if (level > 1) {
			this.writePairRecord(22, 1056964608);
		}
		this.recordWriter2.finishRecord(position2);
		if (level > 1) {
			byte[] bytes2 = {};
			this.recordWriter2.writeBytes(bytes2);
		} else {
			int position3 = this.recordWriter2.getPosition();
			this.recordWriter2.writeInt(-248381425);
			this.recordWriter2.writeAlign(4);
			this.recordWriter2.writeBytes(new byte[] {});
			this.writeTextRecord(1, "onstopaudio");
			this.writeLayoutEntry(group, shape, 0, false, null);
			this.recordWriter2.finishRecord(position3);
		}
		this.recordWriter2.writeHeader(1, 15, 61733, 24);
		this.recordWriter2.writeHeader(0, 0, 61736, 16);
		this.recordWriter2.writeInt(2);
		this.recordWriter2.writeInt(3);
		this.recordWriter2.writeInt(this.pageCount);
		this.recordWriter2.writeInt(0);
		if (level > 1) {
			int position4 = this.recordWriter2.getPosition();
			this.recordWriter2.writeBytes(new byte[] {});
			this.recordWriter2.finishRecord(position4);
		}
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeLayoutEntry(ShapeGroup2 group, TextAnimation shape, int type, boolean isTextLayout, String attribute) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		if (attribute != null) {
			this.writeStrings(new String[] { attribute });
		}
		this.writeRangeData(group, shape, isTextLayout);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeStringEntry(ShapeGroup2 group, TextAnimation shape, int type, String[] names, byte[] data) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		if (names != null) {
			this.writeStrings(names);
		}
		if (data != null) {
			this.recordWriter2.writeBytes(data);
		}
		this.writeRangeData(group, shape, true);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeLabelEntry(ShapeGroup2 group, TextAnimation animation,
			String label, String v2, String v3, byte[] data) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		if (data == null) {
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeInt(-247529457);
			this.recordWriter2.writeAlign(4);
			byte[] bytes = {};
			this.recordWriter2.writeBytes(bytes);
			this.recordWriter2.writeInt(0);
			if (label != null) {
				this.writeTextRecord(0, label);
			} else {
				this.writePairRecord(0, 0);
			}
			this.writeTextRecord(1, (String) null);
			this.recordWriter2.writeBytes(bytes);
			this.recordWriter2.writeInt(1000);
			if (v2 != null) {
				this.writeTextRecord(0, v2);
			} else {
				this.writePairRecord(0, 0);
			}
			this.writeTextRecord(1, (String) null);
			this.recordWriter2.finishRecord(position2);
		} else {
			this.recordWriter2.writeBytes(data);
		}
		this.writeLayoutEntry(group, animation, 5, true, v3);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeNamedShape(ShapeGroup2 group, TextAnimation shape,
			String strokeTag, String fillTag, byte[] info) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		int effectType = shape.getEffectType();
		int shapeType = shape.getShapeType();
		if (effectType == 1) {
			if (shapeType == 13) {
				float av = this.shapeScale(shape);
				this.writeRotation(shape, av * .5f, 1);
			} else if (shapeType != 28) {
				this.writeRotation(shape, -5.0f, 1);
			} else {
				this.writeRotation(shape, -5.0f, 3);
			}
		} else {
			this.writeRotation(shape, -5.0f, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int data1 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248446961);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		this.writeTextRecord(1, strokeTag);
		this.writeStringEntry(group, shape, 4, new String[] {fillTag}, info);
		this.recordWriter2.finishRecord(data1);
		if (effectType == 1 && shapeType == 13) {
			this.recordWriter2.writeBytes(new byte[] {});
		}
		this.recordWriter2.finishRecord(position);
	}
	
	/**
	 * 写动画对应的文本范围
	 * */
	private void writeRangeData(ShapeGroup2 group, TextAnimation shape,
			boolean isTextLayout) {
		int value = 0;
		int paragraphIndex;
		EditableObject editableObject;
		SolidObjectEditor editor;
		ComposeElement te;
		int el, eps, eol;
		TextRangeElement tre, tre2;
        
		if (isTextLayout) {
			int shapeId = shape.getNodeId();
			paragraphIndex = shape.getParagraphIndex();
			boolean reversePath = shape.isAutoReverse();

			this.recordWriter2.writeHeader(0, 15, 61756, 28);
			this.recordWriter2.writeHeader(0, 0, 11003, 20);
			if (paragraphIndex == -1) {
				if (shape.getEffectType() == 4) {
					this.recordWriter2.writeInt(3);
				} else if (shape.getColorValue() != -1) {
					this.recordWriter2.writeInt(6);
				} else {
					if (shape.getStartIndex() == -1) {
						editableObject = (EditableObject) this.container.getObject(
								49, shapeId);
						if (editableObject == null
								|| editableObject.getEditor() != null) {
							value = 6;
						}
					} else if (!reversePath) {
						editableObject = (EditableObject) this.container.getObject(
								49, shapeId);
						if (editableObject != null) {
							editor = editableObject.getEditor();
							if (editor != null && (editor instanceof TextEditor)) {
								te = ((TextEditor) editor).getRange();
								if (te != null) {
									DoorsRecord doc = te.getSheet();
									el = te.getStartParaRow(null);
									eol = te.getEndParaRow(null);
									eps = (int) ((TextRangeElement) doc.getObject(el, 0)).getStartPos();
									tre = (TextRangeElement) doc
											.getObject(eol - 1, 0);
									if (tre != null) {
										eol = (int) tre.getEndPos();
										eol -= eps;

										this.recordWriter2.writeInt(8);
										this.recordWriter2.writeInt(1);
										this.recordWriter2
												.writeInt(this.byteStream
														.getIntMapping(shapeId));
										this.recordWriter2.writeInt(0);
										this.recordWriter2.writeInt(eol);
										return;
									}
								}
							} else {
								this.recordWriter2.writeInt(8);
								this.recordWriter2.writeInt(1);
								this.recordWriter2
										.writeInt(this.byteStream
												.getIntMapping(shapeId));
								this.recordWriter2.writeInt(0);
								this.recordWriter2.writeInt(1);
							}
						}
					}
					this.recordWriter2.writeInt(value);
				}
			} else {
				editableObject = (EditableObject) this.container.getObject(49,
						shapeId);
				if (editableObject != null
						&& (editor = editableObject.getEditor()) != null
						&& (editor instanceof TextEditor) && (te = ((TextEditor) editor).getRange()) != null) {
					DoorsRecord doc = te.getSheet();
					eps = te.getStartParaRow(null);
					int startPos = (int) ((TextRangeElement) doc.getObject(eps, 0)).getStartPos();
					tre2 = (TextRangeElement) doc.getObject(eps
							+ paragraphIndex, 0);
					if (tre2 != null) {
						el = (int) tre2.getStartPos();
						el -= startPos;
						eps = (int) tre2.getEndPos();
						eps -= startPos;

						this.recordWriter2.writeInt(2);
						this.recordWriter2.writeInt(1);
						this.recordWriter2.writeInt(this.byteStream
								.getIntMapping(shapeId));
						this.recordWriter2.writeInt(el);
						this.recordWriter2.writeInt(eps);
						return;
					}
				}
				
				this.recordWriter2.writeInt(value);
			}

			this.recordWriter2.writeInt(1);
			this.recordWriter2.writeInt(this.byteStream
					.getIntMapping(shapeId));
			this.recordWriter2.writeInt(-1);
			this.recordWriter2.writeInt(-1);
		} else {
			this.recordWriter2.writeHeader(0, 15, 61756, 12);
			this.recordWriter2.writeBytes(new byte[] {});
		}
	}
	
	private void writeVisibilityEntry(ShapeGroup2 group, TextAnimation shape, boolean visible, int type) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
        String attribute = visible ? "" : "style.visibility";
		this.writeStrings(new String[] { attribute });
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeEnumRecord(6, 1);
		if (visible) {
			this.writeEnumRecord(4, 0);
			this.writeEnumRecord(5, 0);
		}
		this.recordWriter2.finishRecord(position2);
		this.writeRangeData(group, shape, true);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeDataEntry(ShapeGroup2 group, TextAnimation animation, byte[] data, String attribute) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248578033);
		this.recordWriter2.writeAlign(4);
		if (data != null) {
			this.recordWriter2.writeBytes(data);
		}
		this.writeLayoutEntry(group, animation, 4, true, attribute);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeShapeWithData(ShapeGroup2 group, TextAnimation animation,
			byte[] data, String attribute, byte[] unused) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		if (animation.getEffectType() == 1) {
			this.writeRotation(animation, -5.0f, 1);
		} else {
			this.writeRotation(animation, -5.0f, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(data);
		this.writeStringEntry(group, animation, 4, new String[] { attribute }, unused);
		this.recordWriter2.finishRecord(position2);
		this.recordWriter2.finishRecord(position);
	}
	
	// 按方向为2的动画分段写出，每段的起始时间是前面各段的最大进度之和
	private void writeShapeGroup(ShapeGroup2 group, List<TextAnimation> animArray, int index) throws IOException {
		ArrayList<TextAnimation> subGroup = null;
        int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.recordWriter2.writeBytes(new byte[] {});
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.recordWriter2.writeBytes(new byte[] {});
		if (index > 0) {
			this.recordWriter2.writeInt(-1);
		} else {
			this.recordWriter2.writeInt(0);
		}
		int size = animArray.size();
		if (size == 1) {
			this.writeAnimationGroup(0.0f, animArray, group);
		} else {
			subGroup = new ArrayList<TextAnimation>();
			List<Integer> list2 = new ArrayList<Integer>();
			list2.add(Integer.valueOf(0));
			TextAnimation animation;
			int i3 = 0;
			int i2 = 0;
			while (i3 < size) {
				animation = animArray.get(i3);
				subGroup.add(animation);
				if (animation != null && animation.getDirection() == 2) {
					list2.add(Integer.valueOf(i2));
				}
				++i3;
				++i2;
			}
			list2.add(Integer.valueOf(subGroup.size()));
            int nsize = list2.size();
			float[] offsets = new float[nsize];
			offsets[0] = 0.0f;
			int last = nsize - 1;
			i3 = 0;
			while (i3 < last) {
				List<TextAnimation> part = new ArrayList<TextAnimation>();
                int from = (Integer) list2.get(i3);
				int to = (Integer) list2.get(i3 + 1);
				float maxProgress = 0.0f;
				int i4;
				for (i4 = from; i4 < to; ++i4) {
					animation = subGroup.get(i4);
					part.add(animation);
					float progress = animation.computeProgress();
					if (progress > maxProgress) {
						maxProgress = progress;
					}
				}
				if (i3 < last - 1) {
					offsets[i3 + 1] = (offsets[i3] + (float) maxProgress);
				}
				this.writeAnimationGroup(offsets[i3], part, group);
				++i3;
			}
		}
		this.recordWriter2.finishRecord(position);
	}

	private void writeFlagRecord(ShapeGroup2 group, boolean mark, boolean isShow)
			throws IOException {
		if (mark || isShow) {
			int position = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(0, 15, 5002, 0);
			this.recordWriter2.writeTextAt(0, "");
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(0, 15, 5003, 0);
			if (mark) {
				this.recordWriter2.writeHeader(0, 0, 12010, 4);
				this.recordWriter2.writeInt(1);
			}
			if (isShow) {
				this.writePage(group);
			}
			this.recordWriter2.finishRecord(position2);
			this.recordWriter2.finishRecord(position);
		}
	}
	
	// 方向为0的动画开始新的一组
	private void writeSelection(ShapeGroup2 group, int[] ids) throws IOException {
        TextAnimation animation = null;
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.recordWriter2.writeBytes(new byte[] {});
		int groupIndex = 0;
		this.writeFontRecord(3, ids[0]);
		this.writeFontRecord(1, ids[0]);
		this.recordWriter2.writeBytes(new byte[] {});
		int next = 1;
		List<TextAnimation> animArray = new ArrayList<TextAnimation>();
		int last = ids.length - 1;
		if (last != 1) {
			animation = (TextAnimation) this.container.getEntry(76, ids[1]);
			nextAnimation: while (true) {
				animArray.add(animation);
				while (next < last) {
					animation = (TextAnimation) this.container.getEntry(76, ids[++next]);
					if (animation.getDirection() != 0) {
						continue nextAnimation;
					}
					this.writeShapeGroup(group, animArray, groupIndex);
					animArray.clear();
					animArray.add(animation);
					groupIndex += 1;
				}
				if (animArray.size() > 0) {
					break;
				}
				animArray.clear();
				this.recordWriter2.finishRecord(position);
				return;
			}
		} else {
			animArray.add((TextAnimation) this.container.getEntry(76, ids[1]));
		}
		this.writeShapeGroup(group, animArray, groupIndex);
		animArray.clear();
		this.recordWriter2.finishRecord(position);
	}
    
    private void writeElement(Slide slide, int index) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 1006, 0);
		
		int layer = this.indexOfLayer(slide);
		this.addRecord(slide, slide.isAutoFitWidth().getId() + Integer.MIN_VALUE, index, layer); // choice: the slide atom (1007) names its master as writeDocumentHeader does, id + 0x80000000
		this.writeNameRecord(slide);
		if (!slide.getLastSlideIndex()) {
			this.writeAtomWrapper(slide);
		}
		PresentationWriter presentation = this.presentationWriter;
		RecordWriter writer = this.recordWriter2;
		presentation.writeSheet(slide, writer.getWriter());
		
		this.writeHyperlink(slide); // choice: after the drawing comes the page's own colour scheme atom (2032, version 1), which StyleLoader.readMarkerRecord reads for slides
        
		this.writeFrameData(slide.getFrameData());
        
		GroupEditor groupEditor = slide.getObjectCache();
		
		if (groupEditor != null) {
			if (groupEditor.getOrCreateGroup().shapeCount() > 0 || groupEditor.getIdTable() != null) {
				this.writeLayers(slide);
			}
		}

		if (slide.isLocked()) {
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(3, 0, 4026, 0);
			int id = this.idCounter++;
			this.recordWriter2.writeBytes(new byte[] {});
			this.recordWriter2.writeText(String.valueOf(id));
			this.recordWriter2.finishRecord(position2);
			this.recordWriter2.writeBytes(new byte[] {});
		}
		this.recordWriter2.finishRecord(position);
	}
    
    private void writeImageList(MasterSlide master) {
		ColorScheme[] styles = master.getBorderStyles();
		int length = styles.length;
		for (int i = 0; i < length; ++i) {
			this.recordWriter2.writeHeader(6, 0, 2032, 32);
			this.recordWriter2.writeBorders(styles[i]);
		}

	}
	private DoorsRecord document;
    private List<TextAnimation> pendingShapes;

	public IntArrayList attributeTable;
	private Sha1Cipher docContext;
	public DocFormatWriter context3;

	private void writeAnimFlags(TextAnimation anim) {
		if (anim.getEffectType() == 3) {
			if (anim.isSmoothStart()) {
				this.recordWriter2.writeBytes(new byte[]{});
			}
			if (anim.isSmoothEnd()) {
				this.recordWriter2.writeBytes(new byte[]{});
			}
		}
	}

	private void writeRotation(TextAnimation anim, float value, int mode) {
		int start = 0;
		int end = 25;
		if (mode == 2) {
			end = 24;
		} else if (mode != 3) {
			start = 3;
		}

		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeInt(start);
		this.recordWriter2.writeBytes(new byte[]{});
		if (value != -5.0F) {
			this.recordWriter2.writeInt((int)value);
		} else {
			this.recordWriter2.writeInt((int)shapeScale(anim));
		}

		this.recordWriter2.writeInt(end);
	}

	
	private void writeShapeAtom(TextAnimation anim, GroupEditor editor) {
		int effect = anim.getStartIndex();
		if (effect == -1) {
			return;
		}

		int colorIndex = anim.getNodeId();
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeInt(shapeIndex.get(anim).intValue());
		this.recordWriter2.writeInt(this.byteStream.getIntMapping(colorIndex));
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeBytes(new byte[]{});
		if (effect == 0) {
			this.recordWriter2.writeInt(3);
			this.recordWriter2.writeInt(1);
		} else if (effect != 1) {
			this.recordWriter2.writeInt(1);
			this.recordWriter2.writeInt(effect - 1);
		} else {
			this.recordWriter2.writeInt(0);
			this.recordWriter2.writeInt(1);
		}

		boolean reverse = anim.isAutoReverse();
		boolean colorLocked = anim.isColorLocked();
		boolean autoLoop = anim.isAutoLoop();
		int scaled = (int)(anim.getStartTime() * 1000.0F);
		if (reverse && !colorLocked) {
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(0);
		} else if (!reverse && !colorLocked) {
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(1);
		} else if (reverse && colorLocked) {
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(0);
		} else if (!reverse && colorLocked) {
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(1);
		}

		RecordWriter writer = this.recordWriter2;
		if (autoLoop) {
			writer.writeChar(1);
		} else {
			writer.writeChar(0);
		}

		this.recordWriter2.writeInt(scaled);
	}

	private void writeShape(TextAnimation anim, ShapeGroup2 group) throws IOException {
		int effectType = anim.getEffectType();
		int rawType = anim.getRawType();
		int savedPos = this.recordWriter2.getPosition();

		beginShape();
		this.recordWriter2.writeHeader(0, 0, 61735, 32);
		this.recordWriter2.writeAlign(12);
		if (effectType == 1 && (rawType == 4 || rawType == 6 || rawType == 7 || rawType == 28 || rawType == 30)) {
			this.recordWriter2.writeInt(0);
		} else if (effectType == 4 || !anim.isReverseOrder()) { // choice: the fill value of this 61735 atom: ShapeRecordParser.readShape sets setReverseOrder(true) when it reads 1 (remove), so 1 is written from isReverseOrder, 3 (hold) otherwise
			this.recordWriter2.writeInt(3);
		} else {
			this.recordWriter2.writeInt(1);
		}

		this.recordWriter2.writeAlign(12);
		this.recordWriter2.writeInt(1);
		int headerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-247660529);
		this.recordWriter2.writeAlign(4);
		int shapeCode = DocConvertUtil.lookupMetric(effectType, rawType);
		writeEnumRecord(20, anim.getDirection() + 1);
		writeEnumRecord(9, effectType == 4 ? rawType + 1 : shapeCode);
		writeEnumRecord(10, DocConvertUtil.mapShapeCode(shapeCode, anim));
		writeEnumRecord(11, this.mapAlignment(effectType));
		if (effectType != 4 && this.shapeIndex.containsKey(anim)) {
			writeEnumRecord(19, this.shapeIndex.get(anim).intValue());
		}

		this.recordWriter2.finishRecord(headerPos);
		int optCount = anim.getWordMode();
		if (optCount > 0) {
			byte[] data;
			if (effectType == 1 && rawType == 28) {
				data = new byte[]{};
				this.recordWriter2.writeBytes(data);
			} else {
				this.recordWriter2.writeBytes(new byte[]{});
				int fieldIndex = this.toFloatBits(anim.getWordDelayPercent());
				this.recordWriter2.writeInt(fieldIndex);
				this.recordWriter2.writeChar(optCount);
				this.recordWriter2.writeBytes(new byte[]{});
			}
		} else if (optCount == 0 && effectType == 0 && rawType == 21 && anim.getParagraphIndex() != -1) {
			EditableObject editable = (EditableObject)this.container.getEntry(49, anim.getNodeId());
			if (editable != null && editable.getType() == 7 && editable.getBmValue() != 0 && editable.getBmValue() != -1) {
				byte[] data = new byte[]{};
				this.recordWriter2.writeBytes(data);
			}
		}

		this.recordWriter2.writeBytes(new byte[]{});
		float duration = anim.getStartTime();
		this.recordWriter2.writeInt((int)(duration * 1000.0F));
		if (anim.getSpeed() == 5) {
			this.recordWriter2.writeBytes(new byte[]{});
		}

		this.writeAnimFlags(anim);
		if (effectType != 4) {
			this.writeAdjustValue(anim.getRepeatType(), (float)anim.getRepeatCount());
		}

		if (effectType == 3 && anim.isAutoReverse()) {
			this.recordWriter2.writeBytes(new byte[]{});
		}

		if (anim.getAfterAnimation() != 2) {
			this.writeShape2(group, anim);
		}

		int layerIndex = anim.getSoundId(); // the sound code the readers store with setSoundId
		if (layerIndex > 0) {
			if (layerIndex == 1) {
				this.writeShapeBase(group, anim, layerIndex, -1);
			} else {
				int symbolIndex = this.toFloatBits(layerIndex);
				if (symbolIndex == -1) {
					int delay = anim.getCustomSound(); // the own-sound index the readers store with setCustomSound
					if (delay != -1) {
						// indexes past the built-in sounds refer to the document's own sounds
						symbolIndex = delay + SoundPlayer.sources.length;
					}
				}

				if (symbolIndex > 0) {
					this.writeShapeBase(group, anim, layerIndex, symbolIndex);
				}
			}
		}

		if (effectType == 0) {
			this.writeEffects(anim, group);
		} else if (effectType == 1) {
			this.writeImageStyle(anim, group);
		} else if (effectType == 2) {
			this.writeAnimation(anim, group);
		} else if (effectType == 3) {
			this.writePathOutline(group, anim);
		} else if (effectType == 4) {
			this.writePlayCommand(group, anim);
			if (this.pendingShapes == null) {
				this.pendingShapes = new ArrayList();
			}

			this.pendingShapes.add(anim);
		}
		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeTimedShape(TextAnimation anim, ShapeGroup2 group, String text, String text2) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		int effectType = anim.getEffectType();
		int rawType = anim.getRawType();
		if (effectType == 0 && rawType == 12) {
			this.writeRotation(anim, -5.0F, 3);
		} else if (effectType == 1) {
			float scale;
			if (rawType == 23) {
				scale = this.shapeScale(anim) * 0.1F;
				writeRotation(anim, scale, 1);
			} else if (rawType == 26) {
				scale = this.shapeScale(anim) * 0.95F;
				writeRotation(anim, scale, 1);
			} else {
				writeRotation(anim, -5.0F, 1);
			}
		} else {
			writeRotation(anim, 1.0F, 1);
		}

		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		
		this.recordWriter2.writeHeader(0, 15, 61745, 0);
		this.recordWriter2.writeHeader(0, 0, 61754, 8);
		this.recordWriter2.writeInt(1);
		this.recordWriter2.writeInt(1);
		writeTextRecord(1, text);
		writeLayoutEntry(group, anim, 4, true, text2);
		this.recordWriter2.finishRecord(innerPos);
	
		if (effectType != 0) {
			float timingFactor;
			
			if (effectType == 1 && rawType == 26) {
				timingFactor = this.shapeScale(anim) * 0.05F;
				this.writeRecordHeader((int)timingFactor);
			} else if (effectType == 2) {
				if (rawType != 15 && rawType != 17) {
					timingFactor = this.shapeScale(anim) - 1.0F;
					this.writeRecordHeader((int)timingFactor);
				} else {
					writeRecordHeader(0);
				}
			}
		} else {
			writeRecordHeader(0);
		}
		this.recordWriter2.finishRecord(savedPos);
	}

	
	private void resetShapesByName(String name) {
		int total = container.rowLength(49);
		for (int i = 0; i < total; i++) {
			EditableObject editable = (EditableObject)container.getRaw(49, i);
			if (editable != null && editable.getType() == 17 && editable.getValue() instanceof EmbeddedPicture) {
				EmbeddedPicture picture = (EmbeddedPicture) editable.getValue();
				String path = picture.resolveFilePath();
				if (path != null && path.contains(name)) {
					picture.reset();
				}
			}
		}
	}

	private void writeFloatPairs(float[] values, int index, RecordWriter writer) {
		int length = values.length;

		for (int i = 0; i < length; ++i) {
			writer.writeHeader(7, 0, 1019, 8);
			writer.writeInt(index);
			writer.writeInt((int)(values[i] * 8.0F));
		}

	}

	private void writeStrings(String[] strings) throws IOException {
		if (strings != null && strings.length != 0) {
			int position = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(1, 15, 61758, 0);
			for (String s : strings) {
				writeTextRecord(0, s);
			}
			this.recordWriter2.finishRecord(position);
		}
	}

	private boolean hasAnimatedAttr(DoorsRecord record, int start, int end) {
		for (int i = start; i < end; i++) {
			int attrCount = record.rowLength(i);
			Object[] attrs = record.getRow(i);
			if (attrs != null) {
				for (int j = 1; j < attrCount; j++) {
					short[] otherAttr = ((Paragraph)attrs[j]).getOtherAttr();
					if (otherAttr != null && otherAttr.length > 0 && context3.styleManager.getAttribute(otherAttr, 16524) == 10001) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int writePlaceholders(int count) throws IOException {
		Slide[] slides = model.getSlideArray();
		int written = 0;
		for (int i = 0; i < count; i++) {
			SlidePlaceholder placeholder = this.model.getPlaceholderAt(i);
			if (placeholder != null) {
				if (DocConvertUtil
						.findFirstField(placeholder, 12, false) == null &&
						DocConvertUtil.isShapeAttached(slides[i], document)) {
					placeholder.appendChild(placeholder.createTextShape()); // choice: a notes page with no text shape (part 12) gets one made and attached, as the first-commit OutlineView:127-128 does
				}
				written++;
				int attrIndex = slides[i].getOpenIndex() + 256;
				int savedPos = this.recordWriter2.getPosition();
				this.attributeTable.add(savedPos);
				int layerCount = this.indexOfLayer(placeholder); // choice: the notes atom carries the same follow-master flags as the slide atom
				this.recordWriter2.writeHeader(0, 15, 1008, 0);
				this.recordWriter2.writeData(attrIndex, layerCount, new byte[]{});
				this.presentationWriter.writeSheet(placeholder, this.recordWriter2.getWriter());
				this.writeHyperlink(placeholder); // choice: as for slides, the notes page's own colour scheme atom follows its drawing
				this.recordWriter2.finishRecord(savedPos);
			}
			else if (DocConvertUtil
					.isShapeAttached(slides[i], document)) {
				written++;
				int attrIndex = slides[i].getOpenIndex() + 256;
				int savedPos = this.recordWriter2.getPosition();
				this.attributeTable.add(savedPos);
				this.recordWriter2.writeHeader(0, 15, 1008, 0);
				this.recordWriter2.writeData(attrIndex, 7, new byte[]{});
				this.writeDrawing(this.recordWriter2.getWriter(), slides[i]); // choice: the notes page of a slide without a notes placeholder gets the default notes drawing (writeDrawing had no caller)
				this.recordWriter2.finishRecord(savedPos);
			}
		}
		return written;
	}

	private int addTextOffsets(int base, int offset) {
		int size = names.size();
		for (int i = 0; i < size; i++) {
			attributeTable.add(offset);
			int length = (int)ImageFileHelper.getImageSize((String)names.get(i), 4);
			if (length > 0) {
				length += 12;
				base += length;
				offset += length;
			}
		}
		return base;
	}

	private int buildFlags(ShapeGroup2 group) {
		int flags = 0;
		if (group.isVisibleFlag()) {
			flags |= 1;
		}

		if (group.isHidden()) { // 0x4 fHidden, 0x40 fLoopSound (MS-PPT 2.6.6), as StyleLoader.applyItemFlags reads them back
			flags |= 4;
		}

		if (group.isLoopSound()) {
			flags |= 64;
		}

		if (group.isShadowed()) {
			flags |= 1024;
		}

		if (group.getShadowOffset() != 0) {
			flags |= 16;
		}

		return flags;
	}

	private String getColorHex(TextAnimation anim) {
		String color;
		switch(anim.getColorIndex()) {
			case 0:
				color = "";
				break;
			case 1:
				color = "";
				break;
			case 2:
				color = "";
				break;
			case 3:
				color = "";
				break;
			case 4:
				color = "";
				break;
			case 5:
				color = "";
				break;
			case 6:
				color = "";
				break;
			case 7:
				color = "";
				break;
			default:
				com.android.a.a.g r = new com.android.a.a.g(anim.getColorValue());
				color = "#" + (r.c() > 15 ? Integer.toHexString(r.c()) : "0" + Integer.toHexString(r.c())) + (r.e() > 15 ? Integer.toHexString(r.e()) : "0" + Integer.toHexString(r.e())) + (r.f() > 15 ? Integer.toHexString(r.f()) : "0" + Integer.toHexString(r.f()));
		}

		return color;
	}

	private void writeFillColors(int mode, RecordWriter writer) {
		float[] values;
		float[] alternate;
		if (mode == 0) {
			values = model.getFloatsA();
			alternate = model.getFloatsB();
		} else {
			values = model.getFloatsC();
			alternate = model.getKind();
		}

		if (values != null) {
			this.writeFloatPairs(values, 0, writer);
		}

		if (alternate != null) {
			this.writeFloatPairs(alternate, 1, writer);
		}

	}

	private void copyFrame(DataStream source, DataStream target) {
		try {
			source.seek(source.getPosition() - 44);
			int length = source.readInt();
			source.seek(length);
			int remaining = source.getPosition() - length;
			byte[] bytes = new byte[remaining];
			source.read(bytes, 0, remaining);
			RecordDecryptor decryptor = new RecordDecryptor(docContext);
			DataStream mainStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".PowerPoint Document"), "", MainControl.isWeb);
			if (decryptor.init(source, mainStream, target, length)) {
				mainStream.seek(length);
				mainStream.write(bytes);
				this.copyStream(mainStream, source);
			}
			decryptor.close();
		} catch (Exception ex) {
		}
	}

	// Effects on the same object are numbered in turn; effects that also share a colour
	// value share one number.
	private void assignShapeIndexes(GroupEditor editor) {
		if (shapeIndex == null) {
			shapeIndex = new HashMap<>();
		}

		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();
		ShapeGroup group = editor.getOrCreateGroup();
		int total = group.shapeCount();
		int i;
		TextAnimation anim;
		int id;

		for (i = 0; i < total; i++) {
			anim = group.getShape(i);
			if (anim == null) {
				continue;
			}
			id = anim.getNodeId();
			if (counts.containsKey(id)) {
				int highlight = anim.getColorValue();
				int index;
				if (highlight == -1) {
					index = counts.get(id).intValue() + 1;
					counts.put(id, index);
					shapeIndex.put(anim, index);
				} else {
					String key = Integer.toString(id) + Integer.toString(highlight);
					if (keyIndex.containsKey(key)) {
						index = keyIndex.get(key).intValue();
						shapeIndex.put(anim, index);
					} else {
						int next = counts.get(id).intValue() + 1;
						counts.put(id, next);
						keyIndex.put(key, next);
						shapeIndex.put(anim, next);
					}
				}
			} else {
				counts.put(id, 0);
				int highlight = anim.getColorValue();
				if (highlight != -1) {
					keyIndex.put(Integer.toString(id) + Integer.toString(highlight), 0);
				}
				shapeIndex.put(anim, 0);
			}
		}

		int[][] ids = editor.getIdTable();
		if (ids != null) {
			int rows = ids.length;
			for (int row = 0; row < rows; row++) {
				int cols = ids[row].length - 1;
				for (int col = 0; col < cols; col++) {
					anim = editor.getShapeAt(row, col);
					if (anim == null) {
						continue;
					}
					id = anim.getNodeId();
					if (counts.containsKey(id)) {
						int highlight = anim.getColorValue();
						if (highlight == -1) {
							int next = counts.get(id).intValue() + 1;
							counts.put(id, next);
							shapeIndex.put(anim, next);
						} else {
							String key = Integer.toString(id) + Integer.toString(highlight);
							if (keyIndex.containsKey(key)) {
								int existing = keyIndex.get(key).intValue();
								shapeIndex.put(anim, existing);
							} else {
								int next = counts.get(id).intValue() + 1;
								counts.put(id, next);
								keyIndex.put(key, next);
								shapeIndex.put(anim, next);
							}
						}
					} else {
						counts.put(id, 0);
						int highlight = anim.getColorValue();
						if (highlight != -1) {
							keyIndex.put(Integer.toString(id) + Integer.toString(highlight), 0);
						}
						shapeIndex.put(anim, 0);
					}
				}
			}
		}

		counts.clear();
		keyIndex.clear();
	}


	private void writePlayCommand(ShapeGroup2 group, TextAnimation anim) throws IOException {
		String command;
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		writeRotation(anim, 1.0F, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248381425);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		if (anim.getRawType() == 0) {
			int alignIndex = anim.getAlignIndex();
			if (alignIndex == 0) {
				command = "playFrom(0.0)";
				this.writeTextRecord(1, command);
			} else if (alignIndex == 1) {
				command = "play";
				this.writeTextRecord(1, command);
			} else if (alignIndex == 2) {
				command = "playFrom(" + Integer.toString(anim.getFlagValue()) + ")";
				this.writeTextRecord(1, command);
			}
		} else {
			command = "togglePause";
			this.writeTextRecord(1, command);
		}

		this.writeLayoutEntry(group, anim, 0, true, null);
		this.recordWriter2.finishRecord(innerPos);
		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeMediaShape(ShapeGroup2 group, TextAnimation anim, float rotation, float recordValue, byte[] data, String text, byte[] trailer) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		writeRotation(anim, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248578033);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(data);
		this.writeLayoutEntry(group, anim, 4, true, text);
		this.recordWriter2.finishRecord(innerPos);
	
		if (recordValue != -5.0F) {
			this.writeRecordHeader((int)recordValue);
		}

		if (trailer != null) {
			this.recordWriter2.writeBytes(trailer);
		}

		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeAtomWrapper(Slide slide) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 4057, 0);
		this.writePageBody(slide); // choice: writePageBody writes the HeadersFootersAtom (4058) that this 4057 container holds
		this.recordWriter2.finishRecord(savedPos);
	}

    public boolean c;

    /**
     * Writes the effect records of the shape's preset (31 to 51); nothing is written
     * when applyShapeStyles already handled the shape.
     */
    private void writeEffects(final TextAnimation shape, final ShapeGroup2 group) throws IOException {
        if (!applyShapeStyles(shape, group)) {
            switch (shape.getPresetType()) {
                case 31 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 32 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShapeWithData(group, shape, new byte[0], "style.color", new byte[0]);
                    writeShapeWithData(group, shape, new byte[0], "fillcolor", null);
                    writeTimedShape(shape, group, "solid", "fill.type");
                    break;

                case 33 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                case 34 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    float offset = size * 0.4f;
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, null);
                    byte[] trailer = new byte[0];
                    float length = size * 0.6f;
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    break;
                }

                case 35 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    writeTextPath(group, shape, size * 0.911f, -5, new byte[0], new byte[0], "", null);
                    float inner = size * 0.332f;
                    writeTextPath(group, shape, inner, -5, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, inner, inner, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.166f, size * 0.662f, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.082f, size * 0.828f, new byte[0], new byte[0], "", null);
                    float markX = size * 0.013f;
                    writeStrokedPath(group, shape, markX, size * 0.325f, new byte[0], null);
                    byte[] lineData = new byte[0];
                    byte[] lineTrailer = new byte[0];
                    float lineX = size * 0.083f;
                    writeStrokedPath(group, shape, lineX, size * 0.338f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.656f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.669f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.821f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.834f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.904f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.917f, lineData, lineTrailer);
                    break;
                }

                case 36 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    float offset = size * 0.385f;
                    writeStrokedPath(group, shape, offset, -5, new byte[0], new byte[0]);
                    byte[] trailer = new byte[0];
                    float length = size * 0.615f;
                    writeStrokedPath(group, shape, length, offset, new byte[0], trailer);
                    writeFilledPath(group, shape, offset, -5, new byte[0], "", null);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    writeFilledPath(group, shape, offset, -5, new byte[0], "", null);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    break;
                }

                case 37 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    byte[] trailer = new byte[0];
                    float half = shapeScale(shape) * 0.5f;
                    writeTextPath(group, shape, half, -5, null, new byte[0], "style.rotation", trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    byte[] endTrailer = new byte[0];
                    writeTextRecord(group, half, shape, "", "", "", null, half, endTrailer);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, half, endTrailer);
                    writeShape(group, shape);
                    break;
                }

                case 38 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    byte[] trailer = new byte[0];
                    final float size = shapeScale(shape);
                    float offset = size * 0.8f;
                    writeTextPath(group, shape, offset, -5, null, new byte[0], "style.rotation", trailer);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, trailer);
                    byte[] endTrailer = new byte[0];
                    float start = size * 0.2f;
                    writeTextRecord(group, start, shape, "", "", "", null, offset, endTrailer);
                    writeTextRecord(group, start, shape, "", "", "", null, offset, endTrailer);
                    break;
                }

                case 39 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    final float size = shapeScale(shape);
                    writeTextPath(group, shape, size * 0.7f, -5, null, new byte[0], "", null);
                    float scale2 = (size * 0.2f);
                    float length = (size * 0.6f);
                    writeTextPath(group, shape, scale2, length, null, new byte[0], "xshear", new byte[0]);
                    byte[] trailer = new byte[0];
                    writeStrokedPath(group, shape, scale2, length, new byte[0], trailer);
                    writeTextPath(group, shape, scale2, length, null, new byte[0], "", trailer);
                    break;
                }

                case 40 :
                case 50 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 41 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeShape(group, shape);
                    break;

                case 42 : {
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    final float size = shapeScale(shape);
                    float offset = size * 0.455f;
                    writeFilledPath(group, shape, offset, -5, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, offset, offset, null, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, offset, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.156f, offset, null, new byte[0], "", new byte[0]);
                    writeTextPath(group, shape, size * 0.136f, size * 0.864f, null, new byte[0], "", null);
                    break;
                }

                case 43 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");

                    int recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    float half = shapeScale(shape) * 0.5f;
                    writeRotation(shape, half, 3);
                    int recordStartPos2 = recordWriter2.getPosition();
                    recordWriter2.writeInt(-248840177);
                    recordWriter2.writeAlign(4);
                    recordWriter2.writeBytes(new byte[0]);
                    writeTextRecord(1, "");
                    writeStringEntry(group, shape, 4, new String[] { "" }, new byte[0]);
                    recordWriter2.finishRecord(recordStartPos2);
                    recordWriter2.writeBytes(new byte[0]);
                    recordWriter2.finishRecord(recordStartPos);

                    writeTextPath(group, shape, half, -5, null, new byte[0], "", new byte[0]);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);

                    recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    writeRotation(shape, -5, 3);
                    writeDataEntry(group, shape, new byte[0], "");
                    writeRecordHeader(0);
                    recordWriter2.finishRecord(recordStartPos);
                    break;
                }

                case 44 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    break;

                case 45 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    byte[] trailer = new byte[0];
                    writeStrokedPath(group, shape, -5, -5, new byte[0], trailer);

                    int recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    writeRotation(shape, -5, 1);
                    int recordStartPos2 = recordWriter2.getPosition();
                    recordWriter2.writeInt(-248643569);
                    recordWriter2.writeAlign(4);
                    recordWriter2.writeBytes(new byte[0]);
                    writeStringEntry(group, shape, 4, new String[] { "", "" }, new byte[0]);
                    recordWriter2.finishRecord(recordStartPos2);
                    recordWriter2.writeBytes(trailer);
                    recordWriter2.finishRecord(recordStartPos);
                    writeShape(group, shape);
                    break;
                }

                case 46 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 47 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "style.rotation", null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    break;

                case 48 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                case 49 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    int variant = shape.getVariant();
                    if (variant == 0) {
                        writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                        writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    } else if (variant == 1) {
                        writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                        writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    }
                    break;
                }

                case 51 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                default :
                    return;
            }
        }
    }

	// Writes an exit effect by its preset type, then marks the shape hidden (first-commit piece 11).
	private void writeAnimation(TextAnimation ta, ShapeGroup2 context) throws IOException {

		if(writeShape2(ta,context)) return;

		String prefix;
		String value;
		String suffix;
		String altValue;

		switch (ta.getPresetType()) {

		case 44:
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			break;
		case 45:
			recordWriter2.writeBytes(new byte[]{});
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			altValue = "";
			writeTextRecord(context, -5.0F, ta, "", altValue, "", null, -5.0F, null);
			writePathOutline(context, ta);
			break;
		case 46:
			{
				writePathOutline(context, ta);
				byte[] rotationData = {};
				value = null;
				writeTextPath(context, ta, -5.0F, -5.0F, null, rotationData, "style.rotation", null);
				writeTextRecord(context, -5.0F, ta, "", null, "", null, -5.0F, null);
				prefix = "";
				suffix = "";
				writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
				break;
			}
		case 47:
			recordWriter2.writeBytes(new byte[]{});
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			prefix = "";
			value = "";
			suffix = "";
			writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
			break;
		case 48:
			{
				byte[] origin = {};
				byte[] dest;
				byte[] trailer = dest = new byte[]{};
				writeStrokedPath(context, ta, -5.0F, -5.0F, origin, dest);

				int rectedPos = recordWriter2.getPosition();
				beginShape();

				writeRotation(ta, -5.0F, 3);
				int partP = recordWriter2.getPosition();
				recordWriter2.writeInt(-248643569);

				recordWriter2.writeAlign(4); // as every twin of this record (piece 11 read writeShort(4), and setPosition where the twins finishRecord)
				recordWriter2.writeBytes(new byte[]{});
				writeStringEntry(context, ta, 4, new String[]{"",""}, new byte[]{});

				recordWriter2.finishRecord(partP);
				writeRecordHeader(0);
				recordWriter2.writeBytes(trailer);

				recordWriter2.finishRecord(rectedPos);

				writePathOutline(context, ta);
				break;
			}
		case 49:
			{
				int variant = ta.getVariant();
				if (variant != 0) {
					if (variant != 1) {
						break;
					}
					writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
					writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
					break;
				}
				writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
				writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
				break;
			}
		case 50:
			recordWriter2.writeBytes(new byte[]{});
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			altValue = "";
			writeTextRecord(context, -5.0F, ta, "", altValue, "", null, -5.0F, null);
			writePathOutline(context, ta);
			break;
		case 51:
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			prefix = "";
			value = "";
			suffix = "";
			writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
			break;

		default:
			return;
		}
		writeTimedShape(ta, context, "hidden", "style.visibility");
	}

    /**
     * Maps the shape's speed (getSpeed) to a base value: 0 gives 5000, 1 gives 3000, 2 gives 2000, 3
     * gives 1000, 5 and 6 give -1, -1 gives the span in ms, any other (4 included) gives 500.
     */
    private float shapeScale(TextAnimation shape) {
        int startIndex = shape.getSpeed();
        float value = 1000.0F;
        if (startIndex == 0) {
            value = 5000.0F;
        } else if (startIndex == 1) {
            value = 3000.0F;
        } else if (startIndex == 2) {
            value = 2000.0F;
        } else if (startIndex != 3) {
            if (startIndex != 4) {
                // Indexes 5 and 6 return -1 with no base value, so callers that scale this result
                // get a negative number.
                if (startIndex == 5 || startIndex == 6) {
                    return -1.0F;
                }
                // Index -1 derives the value from the start and end times, e.g. start 0.5 and end 1.5 give
                // (1.5 - 0.5) * 1000 = 1000.
                if (startIndex == -1) {
                    return (shape.getEndTime() - shape.getStartTime()) * 1000.0F;
                }
            }
            value = 500.0F;
        }
        return value;
    }

    /**
     * Type 0 maps to 1, types 3 to 9 follow the table, and any other type, including 1, 2 and
     * negatives, falls back to 7.
     */
    private int mapShapeType(int type) {
        if (type != 0) {
            switch (type) {
                case 3: return 8;
                case 4: return 0;
                case 5: return 2;
                case 6: return 10;
                case 7: return 4;
                case 8: return 5;
                case 9: return 3;
                default: return 7;
            }
        }
        return 1;
    }

    private void writeFontRecord(int id, int size) {
        // The header length of 60 has to match the 48 fixed bytes plus the three ints written
        // after them.
        recordWriter2.writeHeader(id, 15, 61733, 60);
        recordWriter2.writeBytes(new byte[] {
                0, 0, 40, -15, 16, 0, 0, 0, 1, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 15, 0, 60, -15, 28, 0, 0, 0, 0, 0, -5, 42, 20, 0,
                0, 0, 0, 0, 0, 0, 1, 0, 0, 0 });
        recordWriter2.writeInt(byteStream.getIntMapping(size));
        recordWriter2.writeInt(-1);
        recordWriter2.writeInt(-1);
    }

    // Copies the whole source into the target in chunks of at most 4096 bytes; errors are ignored.
    private void copyStream(DataStream source, DataStream target) {
        try {
            byte[] buffer = new byte[4096];
            source.setFlags(0);
            target.setFlags(0);
            while (true) {
                int chunk = 4096;
                while (true) {
                    int read = source.readBytes(buffer, 0, chunk);
                    if (read != -1) {
                        target.writeBytesRange(buffer, 0, read);
                        // The next chunk is what remains of the source; a result of 0 or less ends
                        // the copy, and anything above 4096 restarts the inner loop at a full
                        // 4096-byte chunk.
                        chunk = source.readVersion() - source.available();
                        if (chunk > 0) {
                            if (chunk > 4096) {
                                break;
                            }
                            continue;
                        }
                    }
                    // Reached at end of input or when nothing remains; the source is marked and
                    // the target flags are reset before returning.
                    source.mark();
                    target.setFlags(0);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private void writeHyperlink(ShapeGroup2 group) {
        ColorScheme scheme = group.getHeight2();
        if (scheme != null) {
            // The header is written only when a scheme exists, so groups without one add no record
            // at all.
            recordWriter2.writeHeader(1, 0, 2032, 32);
            recordWriter2.writeBorders(scheme);
        }
    }

    private void writeShape(ShapeGroup2 group, TextAnimation shape) throws IOException {
        // The start position is kept so finishRecord can close the record that this method opens.
        int pos = recordWriter2.getPosition();
        beginShape();
        int effectType = shape.getEffectType();
        int rawType = shape.getRawType();
        byte[] data = null;
        // -5 marks a value that is left out
		float scale;
        byte[] trailer;
        float curveH;
        // Effect 0 sets only the scale; its curve value stays left out, so no record header is
        // written for it.
        if (effectType == 0) {
            if (rawType != 41) {
                switch (rawType) {
                    case 34:
                        // For raw types 34, 35, 36 and 38 the scale is the base value times a
                        // fixed factor, e.g. start index 0 with type 34 gives 5000 * 0.1 = 500.
                        scale = shapeScale(shape) * 0.1F;
                        trailer = null;
                        break;
                    case 35:
                        scale = shapeScale(shape) * 0.29F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        break;
                    case 36:
                        scale = shapeScale(shape) * 0.385F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, -128, 63 };
                        break;
                    case 37:
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 63 };
                        scale = -5.0F;
                        break;
                    case 38:
                        scale = shapeScale(shape) * 0.8F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, -128, 63 };
                        break;
                    default:
                        trailer = null;
                        scale = -5.0F;
                        break;
                }
            } else {
                trailer = null;
                scale = -5.0F;
                // Type 41 writes a prebuilt record in place of the empty 61757 header, and no
                // scale is given.
                data = new byte[] { 15, 0, 61, -15, 43, 0, 0, 0, 0, 1, 66, -15, 35, 0, 0, 0, 3, 48, 0,
                        44, 0, 48, 0, 59, 0, 32, 0, 46, 0, 53, 0, 44, 0, 32, 0, 49, 0, 59, 0, 32, 0, 49,
                        0, 44, 0, 32, 0, 49, 0, 0, 0 };
            }
            curveH = -5.0F;
        } else if (effectType == 2) {
            // For effect 2 the two factors of each type add up to 1, e.g. 0.9 + 0.1 for type 34,
            // so curveH and scale split the same base value.
            if (rawType != 41) {
                switch (rawType) {
                    case 34: {
                        float base = shapeScale(shape);
                        curveH = base * 0.9F;
                        scale = 0.1F * base;
                        trailer = null;
                        break;
                    }
                    case 35: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        curveH = base * 0.91F;
                        scale = 0.09F * base;
                        break;
                    }
                    case 36: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, -128, 63 };
                        curveH = base * 0.615F;
                        scale = 0.385F * base;
                        break;
                    }
                    case 37:
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        scale = -5.0F;
                        curveH = -5.0F;
                        break;
                    case 38: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, -128, 63 };
                        curveH = base * 0.2F;
                        scale = 0.8F * base;
                        break;
                    }
                    default:
                        trailer = null;
                        scale = -5.0F;
                        curveH = -5.0F;
                        break;
                }
            } else {
                trailer = null;
                curveH = -5.0F;
                scale = -5.0F;
                data = new byte[] { 15, 0, 61, -15, 43, 0, 0, 0, 0, 1, 66, -15, 35, 0, 0, 0, 3, 48, 0,
                        44, 0, 48, 0, 59, 0, 32, 0, 46, 0, 53, 0, 44, 0, 32, 0, 48, 0, 59, 0, 32, 0, 49,
                        0, 44, 0, 32, 0, 49, 0, 0, 0 };
            }
        } else if (effectType == 1 && rawType == 16) {
            trailer = null;
            curveH = -5.0F;
            scale = -5.0F;
            data = new byte[] { 15, 0, 61, -15, 63, 0, 0, 0, 0, 1, 66, -15, 55, 0, 0, 0, 3, 48, 0,
                    44, 0, 32, 0, 48, 0, 59, 0, 32, 0, 46, 0, 50, 0, 44, 0, 32, 0, 46, 0, 53, 0, 59,
                    0, 32, 0, 46, 0, 56, 0, 44, 0, 32, 0, 46, 0, 53, 0, 59, 0, 32, 0, 49, 0, 44, 0,
                    32, 0, 48, 0, 0, 0 };
        } else {
            trailer = null;
            scale = -5.0F;
            curveH = -5.0F;
        }
        // The rotation is written even when scale is -5, so writeRotation receives the left-out
        // marker as it is.
        writeRotation(shape, scale, 2);
        RecordWriter writer = recordWriter2;
        if (data != null) {
            writer.writeBytes(data);
        } else {
            // When no prebuilt data exists, an empty 61757 header with zero length takes its
            // place.
            writer.writeHeader(0, 15, 61757, 0);
        }
        writeImageStyle(shape, group);
        // The curve header is written only when a value was computed. A base of -1 from start
        // index 5 or 6 still yields a negative value that is written.
        if (curveH != -5.0F) {
            writeRecordHeader((int) curveH);
        }
        if (trailer != null) {
            recordWriter2.writeBytes(trailer);
        }
        recordWriter2.finishRecord(pos);
    }

    // Writes the records for the animation's effect type; returns false for an unknown type.
    private boolean applyShapeStyles(TextAnimation ani, ShapeGroup2 node) throws IOException
    {
        switch (ani.getAnimType()) {
            case 0:
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                break;
            case 2:
            case 12:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                break;
            case 3:
            case 5:
                switch (ani.getCurrentFlag()) {
                    case 0:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 1:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 2:
                    case 6:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 3:
                    case 7:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 5:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                }
                break;
            case 16:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShapeBody(node, ani);
                break;
            case 20:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            case 21:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 22:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 23:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
                writeShape(node, ani);
                break;
            case 24:
                this.recordWriter2.writeBytes(new byte[]{});
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
                writeShape(node, ani);
                break;
            case 25:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 26:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            case 27:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                int currentFlag = ani.getCurrentFlag();
                switch (currentFlag) {
                    case 0:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 1:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    case 2:
                    case 3:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                float w = shapeScale(ani);
                float l = w * 0.9f;
                float t = w * 0.1f;
                writeTextRecord(node, l, ani, "", "", "", null, -5.0F, new byte[]{});
                writeTextRecord(node, t, ani, "", "", "", null, l, new byte[]{});
                break;
            case 29:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                currentFlag = ani.getCurrentFlag();
                switch (currentFlag) {
                    case 0:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    case 1:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        break;
                    case 2:
                    case 3:
                    case 5:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            default:
                return false;
        }
        return true;
    }
    private boolean allowAny;

    private void writeShapes(int max) throws IOException {
        // The allowAny flag is set to true only while this loop runs, and it is cleared once the
        // loop finishes.
        allowAny = true;
        int oldPs; // 原位置
        int next;
        // The counter starts at 256 and goes up by one for each placeholder-like slide. A
        // non-placeholder slide is written with id 0, and the count stays where it was, so the
        // next placeholder takes the value that was saved. For example, a placeholder, then a
        // non-placeholder, then a placeholder are written as 256, 0 and 257.
        for (int i = 256, k = 0; k < max; k++) {
            // 得到对象
            Slide slide = model.getSlide(k);

            // 非占位符的对象以 0 写入, 计数保持不变
            if (model.getPlaceholderAt(k) == null && !DocConvertUtil.isShapeAttached(slide, document)) {
                next = i;
                i = 0;
            } else {
                next = i + 1;
            }

            oldPs = recordWriter2.getPosition();
            // The offset is recorded before the element is written, so each entry in
            // attributeTable points to the start of its own record.
            attributeTable.add(oldPs);
            
            writeElement(slide, i);
            i = next;
        }
        allowAny = false;
    }

    /**
     * 图形数据
     *
     * @param offset
     * @param shapeNumber
     */
    private void writeHeader(int offset, int shapeNumber) {
        recordWriter2.writeHeader(offset, 0, 61762, 2);
        recordWriter2.writeChar(0);
        recordWriter2.writeChar(shapeNumber);
    }

    /**
     * 写入页面
     *
     * @param os
     */
    private void writeContent(RecordWriter os) throws IOException {
        int oldPs = os.getPosition(); // 前地址
        os.writeHeader(0, 15, 2000, 0);

        // 写入各项细节
        writeRuler(os);
        // 对象
        writeStreamBlock(0, os);
        writeDocumentInfo(os);
        writeEnd(os);
        // The second stream block is written only when a background or animations are present.
        if (notesMaster != null || handoutMaster != null) { // choice: background and animations are never set; in the first-commit pieces they are the BackgroundSettings and SelectableShapes that writeDocument sets as notesMaster and handoutMaster
            writeStreamBlock(1, os);
        }
        writeViewInfo(os);

        os.writeHeader(1, 15, 1023, 20);
        os.writeHeader(0, 2, 1024, 12);

        byte[] vbas = new VbaExtractor().readVbaBytes(document.getOwner(), document.getDocIndex(), "VBA_PG");

        if (vbas != null) {
            // The count written here includes the VBA record that is appended to attributeTable
            // just below.
            os.writeInt(attributeTable.size() + 1);
            os.writeInt(1);
            os.writeInt(2);

            // The VBA bytes go into recordWriter2, not into os, and are sized from the position
            // taken here.
            int position = recordWriter2.getPosition();
            attributeTable.add(position);

            recordWriter2.writeHeader(1, 0, 4113, 0);
            recordWriter2.writeBytes(vbas);
            recordWriter2.finishRecord(position);
        } else {
            os.writeAlign(4);
            os.writeAlign(4);
            os.writeInt(2);
        }
        writeSection(os);

        // 清除缓存
        if (context3.imageNames != null) {
            context3.imageNames.clear();
        }
        context3.imageNames = null;
        
        // This must come last so the outer record's length covers everything written since oldPs.
        os.finishRecord(oldPs);
    }

    /**
     * 写页面属性
     *
     * @param group
     */
    private void writePageBody(ShapeGroup2 group) throws IOException {
        int oldPs = recordWriter2.getPosition();

        int distanceToTextSize = DocConvertUtil.mapFormatCode(group.getCharSpacing(), group.getTextSize()); // choice: the HeadersFootersAtom formatId (MS-PPT 2.4.15.2) from the date format index and its language, as the twin writeStyleRecord writes it (mapFormatCode(format, language)); the HTML reader (ColorRegistry.applyHeaderFooter) keeps those two in setCharSpacing/setTextSize, and the WriterSupport helpers are DocConvertUtil's (isPlaceholderLike -> isShapeAttached)
        int fix = group.getMode() ? 1 : 0;

        boolean hasUnderLine = group.isAutoFit();
        String unde = null;
        String tool = null;

        if (hasUnderLine) {
            fix |= 2;
        } else {
            tool = group.getTool();
            fix |= 4;
        }

        if (group.getSelectionStart()) {
            fix |= 32;
            unde = group.getSelectionEnd();
        }

        fix = group.getCurrentIndex() ? fix | 8 : fix;

        // 写入
        recordWriter2.writeLink(fix, distanceToTextSize);
        // The record is closed before the text entries, so tool and unde are written after it and
        // are not counted in it.
        recordWriter2.finishRecord(oldPs);

        // Empty or null strings are skipped.
        if (tool != null && tool.length() > 0) {
            recordWriter2.writeTextAt(0, tool);
        }

        if (unde != null && unde.length() > 0) {
            recordWriter2.writeTextAt(2, unde);
        }
    }

    private void writeShapeBody(ShapeGroup2 group, TextAnimation animation) throws IOException {
        int oldPs = recordWriter2.getPosition(); // 前地址

        beginShape();

        writeRotation(animation, 1f, 3);

        recordWriter2.writeHeader(0, 15, 61757, 0);
        int prezIdPosition = recordWriter2.getPosition();
        recordWriter2.writeInt(-248840177);
        recordWriter2.writeAlign(4);
        recordWriter2.writeBytes(new byte[]{0x00, 0x00, 0x34, (byte) 0xF1, 0x0C, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
                0x2C, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00});
        // 写文本
        writeTextRecord(3, (String) null);
        writeLayoutEntry(group, animation, 4, true, "");
        // The inner record is finished before the outer one, because the inner one is nested
        // inside the outer one.
        recordWriter2.finishRecord(prezIdPosition);
        recordWriter2.finishRecord(oldPs);
    }

    /**
     * Writes the records of a text animation effect, chosen by its type and
     * current flag. Returns false when the preset is not handled here.
     */
    private boolean writeShape2(final TextAnimation element, ShapeGroup2 shape) throws IOException {
        switch (element.getAnimType()) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19: {
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 2:
            case 4: {
                String s;
                switch (element.getCurrentFlag()) {
                    case 0:
                    case 4:
                    case 5: {
                        s = "";
                        break;
                    }
                    case 1:
                    case 2: {
                        s = "";
                        break;
                    }
                    case 3:
                    case 6:
                    case 7: {
                        s = "";
                        break;
                    }
                    default: {
                        s = "";
                        break;
                    }
                }
                writeTextRecord(shape, -5f, element, "", s, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 11: {
                writeTextRecord(shape, -5f, element, "hidden", "visible", "style.visibility", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 15: {
                writeShapeBody(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 17: {
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 20: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 21: {
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 22: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 23: {
                String s;
                switch (element.getCurrentFlag()) {
                    case 0: {
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s = "";
                        break;
                    }
                    case 1: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s = null;
                        break;
                    }
                    case 2:
                    case 3: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s = "";
                        break;
                    }
                    case 4: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s = null;
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                writeTextRecord(shape, -5f, element, "", s, "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 24: {
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "style.rotation", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 25: {
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "style.rotation", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 26: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 27: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 28: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 29: {
                byte[] ms;
                String s3;
                String s4;
                String s5;
                switch (element.getCurrentFlag()) {
                    case 0: {
                        s4 = null;
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s5 = "";
                        s3 = "";
                        break;
                    }
                    case 1: {
                        s4 = null;
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s5 = null;
                        writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                        ms = new byte[]{};
                        s3 = "";
                        break;
                    }
                    case 2: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 3: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 4: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 5: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                writeTextRecord(shape, -5f, element, s5, s4, s3, ms, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 30: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 31: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
           
            case 32: {
                writeShapeWithData(shape, element, new byte[]{}, "style.color", new byte[]{});
                writeShapeWithData(shape, element, new byte[]{}, "fillcolor", null);
                writeTimedShape(element, shape, "solid", "fill.type");
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 33: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
           
            case 34: {
                float f1 = shapeScale(element);
                byte[] ms;
                ms = new byte[]{};
                byte[] ms1;
                ms1 = new byte[]{};
                float f2 = 0.6f * f1;
                writeTextRecord(shape, f2, element, null, null, "", ms, 0.0f, ms1);
                float f3;
                f3 = 0.4f * f1;
                byte[] bs = null;
                writeTextRecord(shape, f3, element, "", "", "", null, f2, null);
                float f4 = f2;
                byte[] bs1 = ms1;
                ms1 = new byte[]{};
                writeTextRecord(shape, f4, element, null, null, "", ms1, 0.0f, bs1);
                writeTextRecord(shape, f3, element, "", "", "", bs, f2, bs);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 35: {
                writeShape(shape, element);
                float s = shapeScale(element);
                byte[] ms2;
                byte[] ms3;
                byte[] ms4;
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                ms4 = new byte[]{};
                String z = "";
                
                float f4 = s*0.91f + 1.0f;
                writeTextPath(shape, element, s*0.91f + 1 , 0.0f,
                        ms2, ms3, z, null);
                writeTextRecord(shape, s * 0.09f - 1.0f, element, "", "", "", null, f4, null);
                
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                f4 = s / 3.0f;
                writeTextPath(shape, element, f4, 0.0f, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                writeTextPath(shape, element, f4, f4, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                float f6 = s / 6.0f;
                writeTextPath(shape, element, f6, f4 * 2.0f, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                writeTextPath(shape, element, s / 12.0f, f6 * 5.0f, ms2, ms3, z, null);
               
                writeTextRecord(shape, s*0.09f, element, "", "", "", null, s*0.91f, ms4);
               
                ms2 = new byte[]{};
                f4 = 0.31f;
                float f5 = 0.013f;
                writeStrokedPath(shape, element, f5 * s, f4 * s, ms2, null);
                ms3 = new byte[]{};
                writeStrokedPath(shape, element, 0.083f*s, 0.323f*s, ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s, 0.656f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s, 0.669f*s, ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s, 0.821f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s,0.834f*s , ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s,0.904f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s,0.917f*s, ms3, ms4);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                
                return true;
            }
            case 36: {
                writeShape(shape, element);
                byte[] ms2;
                
                ms2 = new byte[]{};
                String z  ="";
                float scale = shapeScale(element);
                float s = 0.385f*scale;
                float s1 = 0.615f*scale;
                writeStrokedPath(shape, element, s, s1, ms2, new byte[]{});
                writeStrokedPath(shape, element, s1, -5f, new byte[]{}, new byte[]{});
                ms2 = new byte[]{};
                byte[] ms3 = new byte[]{};
                byte[] ms1 = new byte[]{};
                writeTextPath(shape, element, s1, -5f, ms2, ms3, z, ms1);
                ms3 = new byte[]{};
                writeTextPath(shape, element, s, s1, ms2, ms3, z, null);
                writeTextPath(shape, element, s1, -5f, ms2, new byte[]{}, z, ms1);
                writeTextPath(shape, element, s, s1, ms2, new byte[]{}, z, null);
                
                writeTimedShape(element, shape, "hidden", "style.visibility");
                
                return true;
            }
           
            case 37: {
                writeShape(shape, element);
                byte[] ms2 = new byte[]{};
                byte[] ms3 = new byte[]{};
                float f1 = 0.5f * shapeScale(element);
                float f2 = f1;
                writeTextRecord(shape, f2, element, "", "", "", null, 0.0f, ms3);
                writeTextRecord(shape, f2, element, "", "", "", null, f1, ms2);
                writeTextRecord(shape, f2, element, "", "", "", null, f1, ms3);
                writeTextRecord(shape, -5.0f, element, "", "", "", null, -5.0f, null);
                writeTextRecord(shape, f1, element, "", "", "", null, 0.0f, ms3);
                writeTextRecord(shape, f1, element, "", "", "", null, f1, ms2);
                byte[] ms4 = new byte[]{};
                writeTextPath(shape, element, f1, f1, new byte[]{}, ms4, "style.rotation", ms3);
                
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            case 38: {
                writeShape(shape, element);
                float f2;
                float f3;
                
                float scale = shapeScale(element);
                f2 = 0.8f * scale;
                f3 = 0.2f * scale;
                
                byte[] ms2 = new byte[]{};
                byte[] ms1 = new byte[]{};
                byte[] ms = new byte[]{};
                writeTextPath(shape, element, f2, f3, ms1, ms, "style.rotation", ms2);
                ms = new byte[]{};
                writeTextRecord(shape, f3, element, "", "", "", null, -5.0f, ms);
                writeTextRecord(shape, f3, element, "", "", "", null, -5.0f, ms);
                writeTextRecord(shape, f2, element, "", "", "", null, f3, ms2);
                writeTextRecord(shape, f2, element, "", "", "", null, f3, ms2);
                
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 39: {
                byte[] ms;
                ms = new byte[]{};
                byte[] ms1;
                ms1 = new byte[]{};
               
                writeTextPath(shape, element, -5f, 0.0f, ms1, ms, "", null);
                byte[] ms2 = new byte[]{};
                writeTextPath(shape, element, shapeScale(element)*0.2f, 0.0f, ms1, ms2, "xshear", new byte[]{});
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 40: {
                
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
               
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 41: {
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeShape(shape, element);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 42: {
                recordWriter2.writeBytes(new byte[]{});
                byte[] ms;
                ms = new byte[]{};
                writeTextPath(shape, element, -5f, 0.0f, null, ms, "style.rotation", null);
                writeTextRecord(shape, -5f, element, "", "", "", null, 0.0f, null);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 43: {
               
                int n = recordWriter2.getPosition();
                beginShape();
                float f2 = 0.5f * shapeScale(element);
                writeRotation(element, f2, 3);
                int n1 = recordWriter2.getPosition();
                recordWriter2.writeInt(-248840177);
                recordWriter2.writeAlign(4);
                recordWriter2.writeBytes(new byte[]{});
                writeTextRecord(2, "");
                writeTextRecord(3, "");
                
                byte[] ms = new byte[]{};
                String[] zz = new String[]{""};
                
                writeStringEntry(shape, element, 4, zz, ms);
                recordWriter2.finishRecord(n1);
                writeRecordHeader(0);
                ms = new byte[]{};
                recordWriter2.writeBytes(ms);
                recordWriter2.finishRecord(n);
                
                ms = new byte[]{};
                byte[] ms1; 
                ms1 = new byte[]{};
                writeTextPath(shape, element, f2, 0.0f, null, ms1, "", ms);
               
                ms1 = new byte[]{};
                writeTextPath(shape, element, -5f, 0.0f, null, ms1, "", null);
                int n2 = recordWriter2.getPosition();
                beginShape();
                writeRotation(element, -5f, 3);
                ms = new byte[]{};
                writeDataEntry(shape, element, ms, "");
                writeRecordHeader(0);
                recordWriter2.finishRecord(n2);
                writeTimedShape(element, shape, "hidden", "style.visibility");
                return true;
            }
           
        }
        return false;
    }
    byte[] header = new byte[] { 96, -13, 13, 48, 44, -34, 18, 0, 0, 0, 0, 0,
            92, 54, -64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    // Packs the group's boolean states into a bit field (1, 2, 4).
    private int packFlags(ShapeGroup2 group) {
        int flags = 0;
        if(!group.getPrevWord()) {
            // Bit 1 is set when getPrevWord is false, so it stores the negated value. The flags
            // are distinct bits, so incrementing from zero equals OR 1.
            ++flags;
        }

        if(group.followsMasterScheme()) {
            flags |= 2;
        }

        if(group.followsMasterBackground()) {
            flags |= 4;
        }

        return flags;
    }

    // Writes the entries of the given slide inside a "___PPT10" tagged container.
    // Returns the start positions of the three outer records, or null when there is nothing to write.
    private IntArrayList buildSlideRecords(int slideIndex) throws IOException {
        ObjectIndex objectIndex = this.model.getObjectIndex();
        if(objectIndex == null) {
            return null;
        } else {
            Hashtable entries = (Hashtable)objectIndex.getPageTable().get(slideIndex);
            // A missing or empty table for the slide writes nothing, so no empty containers
            // appear.
            if(entries != null && entries.size() > 0) {
                IntArrayList positions = new IntArrayList();
                int outerStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5000, 0);
                int tagStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5002, 0);
                this.recordWriter2.writeTextAt(0, "___PPT10");
                int dataStart = this.recordWriter2.getPosition();
                this.recordWriter2.writeHeader(0, 15, 5003, 0);
                Calendar calendar = Calendar.getInstance();

                for(int i = 0; i < entries.size(); ++i) {
                    // Entries are looked up by keys 0 to size-1. If a key in that range is
                    // missing, the Integer cast gets null and unboxing throws.
                    NoteEntry entry = (NoteEntry)this.document.getObject(151, ((Integer)entries.get(Integer.valueOf(i))).intValue());
                    int entryStart = this.recordWriter2.getPosition();
                    this.recordWriter2.writeHeader(0, 15, 12000, 0);
                    this.recordWriter2.writeTextAt(0, entry.getName());
                    String note = entry.getNote();
                    // An empty note field is left out rather than written as empty text.
                    if(note != null) {
                        this.recordWriter2.writeTextAt(1, note);
                    }

                    // Instance 2 is the author's initials (MS-PPT 2.5.28): the readers store them with
                    // setInitials; comments made here carry only the tag, the name's first letter (ObjectIndex).
                    this.recordWriter2.writeTextAt(2, entry.getInitials() != null ? entry.getInitials() : entry.getTag());
                    // The fixed length of 28 covers one int, eight words and two ints: 4 + 16 + 8
                    // bytes.
                    this.recordWriter2.writeHeader(0, 0, 12001, 28);
                    // The stored order is 0-based, but it is written 1-based.
                    this.recordWriter2.writeInt(entry.getOrder() + 1);
                    calendar.setTime(new Date(entry.getTime()));
                    // Calendar fields are written as 16-bit words: month is shifted from 0-based
                    // to 1-based, and day of week from 1-based (Sunday = 1) to 0-based.
                    this.recordWriter2.writeWord(calendar.get(1));
                    this.recordWriter2.writeWord(calendar.get(2) + 1);
                    this.recordWriter2.writeWord(calendar.get(7) - 1);
                    this.recordWriter2.writeWord(calendar.get(5));
                    this.recordWriter2.writeWord(calendar.get(11));
                    this.recordWriter2.writeWord(calendar.get(12));
                    this.recordWriter2.writeWord(calendar.get(13));
                    this.recordWriter2.writeWord(calendar.get(14));
                    // Converts screen pixels to master units at 576 per inch, e.g. 96 pixels at 96
                    // dpi give 576.
                    this.recordWriter2.writeInt((int)(entry.getPosX() / MeasureUtil.screenDpi * 576.0F));
                    this.recordWriter2.writeInt((int)(entry.getPosY() / MeasureUtil.screenDpi * 576.0F));
                    this.recordWriter2.finishRecord(entryStart);
                }

                // Containers are closed innermost first, so each outer length includes the records
                // nested inside it.
                this.recordWriter2.finishRecord(dataStart);
                this.recordWriter2.finishRecord(tagStart);
                this.recordWriter2.finishRecord(outerStart);
                // The start positions are listed outermost first.
                positions.append(outerStart);
                positions.append(tagStart);
                positions.append(dataStart);
                return positions;
            } else {
                return null;
            }
        }
    }

    private void writeEnumRecord(int instance, int value) {
        // The length of 5 covers the one-byte marker plus the four-byte value.
        this.recordWriter2.writeHeader(instance, 0, 61762, 5);
        this.recordWriter2.writeChar(1);
        this.recordWriter2.writeInt(value);
    }

    private void writeDocumentInfo(RecordWriter writer) {
        writer.writeHeader(1, 15, 1031, 60);
        this.writeImageHeader(this.model.getCharSpacing(), this.header, 0, 18, writer);
    }

    // Builds the shape records in a temporary stream and appends it to the end of the target.
    private void writeFrameData(DataStream target) throws IOException {
        int start = this.recordWriter.getPosition();
        this.recordWriter.writeHeader(0, 15, 1010, 0);
        DataStream tempStream = FileUtil2.openStorage(FileUtil2.joinPath(FileUtil2.getFcDir(), "shapeEStream.txt"), "rw", false);
        RecordWriter tempWriter = new RecordWriter(tempStream);
        Vector bulletTypes = new Vector();
        this.context3.writeBulletTypes(tempWriter, 4, bulletTypes, -1);
        this.context3.writeFirstCharRule(this.recordWriter, true);
        this.writeNames();
        this.recordWriter.writeEndPage();
        this.recordWriter.writeBreak();
        this.recordWriter.writeHeader(0, 0, 4009, 10);
        this.recordWriter.writeBytes(new byte[]{7, 0, 0, 0, 2, 0});
        this.recordWriter.writeWord(2052);
        this.recordWriter.writeWord(0);
        tempStream.setFlags(0);
        target.setFlags(target.readVersion());
        // Shape data built in the temporary stream is copied after the target's current content,
        // so it is not interleaved with the main record being written.
        FileFormatUtil.transferBytes(tempStream, target, tempStream.readVersion());
        // The temporary stream is reset after the copy so later calls start empty.
        tempStream.reset();
        // Closing the record last lets its length cover everything written since the start was
        // taken.
        this.recordWriter.finishRecord(start);
    }

    private void writeShapeRecord(ShapeGroup2 group, TextAnimation animation) throws IOException {
        int start = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 61740, 0);
        this.recordWriter2.writeHeader(0, 0, 61749, 52);
        this.recordWriter2.writeInt(4);
        this.recordWriter2.writeAlign(32);
        // dim colour (colorTo, MS-PPT TimeColorBehaviorAtom): scheme index (16148) as ShapeRecordParser.parseOutlineRecord reads it, else RGB
        if(animation.getDimColorIndex() == -1) {
            com.android.a.a.g color = new com.android.a.a.g(animation.getDimColorValue());
            this.recordWriter2.writeInt(0);
            this.recordWriter2.writeInt(color.c());
            this.recordWriter2.writeInt(color.e());
            this.recordWriter2.writeInt(color.f());
        } else {
            this.recordWriter2.writeInt(2);
            this.recordWriter2.writeInt(animation.getDimColorIndex());
            // The indexed branch pads to 8 instead of writing the three colour ints.
            this.recordWriter2.writeAlign(8);
        }

        this.writeVisibilityEntry(group, animation, true, 4);
        this.recordWriter2.finishRecord(start);
    }
    private int baseIndex;

    /**
     * Writes one fixed-size entry per slide inside a single enclosing record whose start offset is
     * taken first, so finishRecord can close the whole group.
     */
    private void writeFlagRecord(int p_total_slides) throws IOException {

        int p_page_number = this.model.getPage();

        int v_start_offset = this.recordWriter.getPosition();

        this.recordWriter.writeHeader(2, 15, 4080, 0);

        // The first slide's id is the page number plus this base. The base grows by one when
        // a notes master is written and by one more for a handout. Example: page 3,
        // masterCount 0, a notes master, no handout gives a base of 3, so slides 0 and 1 get 6
        // and 7.
        int v_base = 2 + this.masterCount; // choice: baseIndex is never set; the masters take persist ids 2 to masterCount + 1 (writeDocument writes their records first), so the ids after them start at 2 + masterCount
        if (this.notesMaster != null || this.notesMasterWritten) // choice: background, hasExtras and animations are never set; writeDocument writes the notes master (notesMaster, or the default one when notesMasterWritten) and then the handout (handoutMaster) right after the masters
            v_base++;
        if (this.handoutMaster != null)
            v_base++;

        // With zero slides only the empty enclosing record is written and closed.
        for (int v_affix = 0; v_affix < p_total_slides; v_affix++) {
            // The declared length 20 equals the five ints written below; adding or removing a
            // field means changing it.
            this.recordWriter.writeHeader(0, 0, 1011, 20);
            this.recordWriter.writeInt(p_page_number + v_affix + v_base);
            this.recordWriter.writeInt(0);
            this.recordWriter.writeInt(0);
            // The fourth field is the slide's position offset by 256, so the first slide writes
            // 256.
            this.recordWriter.writeInt(v_affix + 256);
            this.recordWriter.writeInt(0);
        }
        this.recordWriter.finishRecord(v_start_offset);
    }

    /**
     * Writes a single short record to the second writer with no enclosing start offset and no
     * finishRecord call.
     */
    private void writePairRecord(int p_category, int p_key) {

        // The declared length 5 must stay in step with the char and int written after it.
        this.recordWriter2.writeHeader(p_category, 0, 61762, 5);
        this.recordWriter2.writeChar(2);
        this.recordWriter2.writeInt(p_key);
    }

    /**
     * Writes a header with a fixed length of 60 and then the image header from the shared header
     * bytes, starting at index 0 with 18 as the count passed along.
     */
    private void writeEnd(RecordWriter p_record_writer) {

        p_record_writer.writeHeader(1, 15, 1043, 60);
        writeImageHeader(this.model.getNotesZoom(), this.header, 0, 18, p_record_writer);
    }

    /**
     * Copies the shape collection stream into the given stream, but only when the shape counter is
     * non-zero; with zero shapes nothing is written at all.
     */
    private void writeFrameRecord(DataStream p_data_stream) throws IOException {

        int v_rule_count = this.byteStream.getShapeCounter();
        if (v_rule_count == 0)
            return;

        int v_start_offset = this.recordWriter.getPosition();

        DataStream v_data_stream = this.byteStream.getCollectionFile();

        // The collection stream is patched in place before it is copied, so the copied bytes carry
        // the adjusted value at offset 4 and the shape count at offset 16.
        v_data_stream.writeShortAt(4, v_data_stream.readVersion() - 8);
        v_data_stream.writeShortAt(16, v_rule_count);
        // Source flags are reset to 0 and the target's flags set to its own readVersion before the
        // transfer, which then moves readVersion bytes of the source.
        v_data_stream.setFlags(0);

        p_data_stream.setFlags(p_data_stream.readVersion());
        FileFormatUtil.transferBytes(v_data_stream, p_data_stream, v_data_stream.readVersion());
        this.recordWriter.finishRecord(v_start_offset);
    }

    /**
     * Builds three nested records on the second writer, with the page data innermost.
     */
    private void writeLayers(ShapeGroup2 p_user_info) throws IOException {

        int v_start_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5000, 0);

        int v_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5002, 0);
        // The tag text is written as part of the middle record, before the innermost record opens.
        this.recordWriter2.writeTextAt(0, "___PPT10");

        int v_file_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeHeader(0, 15, 5003, 0);

        writePage(p_user_info);

        // Records are closed innermost first; closing them in another order would pair each
        // finishRecord with the wrong start offset.
        this.recordWriter2.finishRecord(v_file_offset);
        this.recordWriter2.finishRecord(v_offset);

        this.recordWriter2.finishRecord(v_start_offset);
    }

    // Maps the effect type, preset and direction to a transition name record.
    private void writeImageShape(ShapeGroup2 p_user_info, TextAnimation p_info) throws IOException {

        // Sixteen bytes of fixed data follow the leading int and alignment; the byte at index 12
        // is set to 1 only for effect types 1 and 2.
        byte[] v_data = new byte[16];
        int v_start_offset = this.recordWriter2.getPosition();
        this.recordWriter2.writeInt(-248709105);
        this.recordWriter2.writeAlign(4);

        int v_type = p_info.getEffectType();
        int v_sub_type = p_info.getPresetType();
        int v_flag = p_info.getCurrentFlag();

        v_data[2] = 54;
        v_data[3] = -15;
        v_data[4] = 8;
        v_data[8] = 3;
        if (v_type == 1 || v_type == 2)
            v_data[16 - 4] = 1;
        this.recordWriter2.writeBytes(v_data);

        // For type 1 a name is written only for preset 16; any other preset writes no name record.
        if (v_type == 1) {
            if (v_sub_type == 16)
                writeTextRecord(1, "fade");
        } else if (v_type == 0) {
            // The preset numbers for types 0 and 2 differ for the same name, for example dissolve
            // is 17 here and 16 for type 2, so the two switches cannot be merged.
            String v_mode = "wipe(down)";
            switch (v_sub_type) {
                case 0:
                    // When the flag is outside the listed values the switch is left without
                    // writing a name. The default value of v_mode is never written on its own.
                    if (v_flag == 0)
                        v_mode = "blinds(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "blinds(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 17:
                    v_mode = "dissolve";
                    writeTextRecord(1, v_mode);
                    break;
                case 4:
                    if (v_flag == 0)
                        v_mode = "box(in)";
                    else if (v_flag == 1)
                        v_mode = "box(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 11:
                    if (v_flag == 0)
                        v_mode = "slide(fromBottom)";
                    else if (v_flag == 1)
                        v_mode = "slide(fromLeft)";
                    else if (v_flag == 2)
                        v_mode = "slide(fromRight)";
                    else if (v_flag == 3)
                        v_mode = "slide(fromTop)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 9:
                    if (v_flag == 0)
                        v_mode = "barn(inHorizontal)";
                    else if (v_flag == 1)
                        v_mode = "barn(outHorizontal)";
                    else if (v_flag == 2)
                        v_mode = "barn(inVertical)";
                    else if (v_flag == 3)
                        v_mode = "barn(outVertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 18:
                    if (v_flag == 0)
                        v_mode = "circle(in)";
                    else if (v_flag == 1)
                        v_mode = "circle(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 40:
                case 20:
                case 24:
                case 46:
                case 19:
                case 33:
                case 26:
                case 21:
                case 34:
                case 28:
                case 37:
                case 31:
                case 30:
                case 41:
                case 38:
                case 45:
                case 47:
                case 22:
                case 23:
                case 27:
                case 36:
                case 50:
                    v_mode = "fade";
                    writeTextRecord(1, v_mode);
                    break;
                case 1:
                    if (v_flag == 0)
                        v_mode = "wipe(down)";
                    else if (v_flag == 1)
                        v_mode = "wipe(left)";
                    else if (v_flag == 2)
                        v_mode = "wipe(right)";
                    else if (v_flag == 3)
                        v_mode = "wipe(up)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                // Preset 25 of type 0 always writes wipe(right) regardless of the flag, and it
                // also takes the special attribute path below.
                case 25:
                    v_mode = "wipe(right)";
                    writeTextRecord(1, v_mode);
                    break;
                case 6:
                    if (v_flag == 0)
                        v_mode = "strips(downLeft)";
                    else if (v_flag == 1)
                        v_mode = "strips(upLeft)";
                    else if (v_flag == 2)
                        v_mode = "strips(downRight)";
                    else if (v_flag == 3)
                        v_mode = "strips(upRight)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 7:
                    if (v_flag == 0)
                        v_mode = "diamond(in)";
                    else if (v_flag == 1)
                        v_mode = "diamond(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 15:
                    if (v_flag == 0)
                        v_mode = "randombar(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "randombar(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 35:
                    v_mode = "wipe(down)";
                    writeTextRecord(1, v_mode);
                    break;
                case 14:
                    if (v_flag == 0)
                        v_mode = "plus(in)";
                    else if (v_flag == 1)
                        v_mode = "plus(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 8:
                    if (v_flag == 0)
                        v_mode = "wheel(1)";
                    else if (v_flag == 1)
                        v_mode = "wheel(2)";
                    else if (v_flag == 2)
                        v_mode = "wheel(3)";
                    else if (v_flag == 3)
                        v_mode = "wheel(4)";
                    else if (v_flag == 4)
                        v_mode = "wheel(8)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 10:
                    if (v_flag == 0)
                        v_mode = "checkerboard(across)";
                    else if (v_flag == 1)
                        v_mode = "checkerboard(down)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 13:
                    v_mode = "wedge";
                    writeTextRecord(1, v_mode);
                    break;
            }
        } else if (v_type == 2) {
            // Presets not listed here, including unknown ones, write no name record.
            String v_mode = "wipe(down)";
            switch (v_sub_type) {
                case 19:
                case 20:
                case 21:
                case 27:
                case 46:
                case 30:
                case 33:
                case 25:
                case 28:
                case 34:
                case 36:
                case 24:
                case 41:
                case 50:
                case 22:
                case 37:
                case 31:
                case 40:
                case 26:
                case 38:
                case 45:
                case 48:
                    v_mode = "fade";
                    writeTextRecord(1, v_mode);
                    break;
                case 0:
                    if (v_flag == 0)
                        v_mode = "blinds(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "blinds(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 16:
                    v_mode = "dissolve";
                    writeTextRecord(1, v_mode);
                    break;
                case 3:
                    if (v_flag == 0)
                        v_mode = "box(in)";
                    else if (v_flag == 1)
                        v_mode = "box(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 10:
                    if (v_flag == 0)
                        v_mode = "slide(fromBottom)";
                    else if (v_flag == 1)
                        v_mode = "slide(fromLeft)";
                    else if (v_flag == 2)
                        v_mode = "slide(fromRight)";
                    else if (v_flag == 3)
                        v_mode = "slide(fromTop)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 8:
                    if (v_flag == 0)
                        v_mode = "barn(inHorizontal)";
                    else if (v_flag == 1)
                        v_mode = "barn(outHorizontal)";
                    else if (v_flag == 2)
                        v_mode = "barn(inVertical)";
                    else if (v_flag == 3)
                        v_mode = "barn(outVertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 18:
                    if (v_flag == 0)
                        v_mode = "circle(in)";
                    else if (v_flag == 1)
                        v_mode = "circle(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 1:
                    if (v_flag == 0)
                        v_mode = "wipe(down)";
                    else if (v_flag == 1)
                        v_mode = "wipe(left)";
                    else if (v_flag == 2)
                        v_mode = "wipe(right)";
                    else if (v_flag == 3)
                        v_mode = "wipe(up)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 5:
                    if (v_flag == 0)
                        v_mode = "strips(downLeft)";
                    else if (v_flag == 1)
                        v_mode = "strips(upLeft)";
                    else if (v_flag == 2)
                        v_mode = "strips(downRight)";
                    else if (v_flag == 3)
                        v_mode = "strips(upRight)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 6:
                    if (v_flag == 0)
                        v_mode = "diamond(in)";
                    else if (v_flag == 1)
                        v_mode = "diamond(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 14:
                    if (v_flag == 0)
                        v_mode = "randombar(horizontal)";
                    else if (v_flag == 1)
                        v_mode = "randombar(vertical)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 35:
                    v_mode = "wipe(down)";
                    writeTextRecord(1, v_mode);
                    break;
                case 13:
                    if (v_flag == 0)
                        v_mode = "plus(in)";
                    else if (v_flag == 1)
                        v_mode = "plus(out)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 7:
                    if (v_flag == 0)
                        v_mode = "wheel(1)";
                    else if (v_flag == 1)
                        v_mode = "wheel(2)";
                    else if (v_flag == 2)
                        v_mode = "wheel(3)";
                    else if (v_flag == 3)
                        v_mode = "wheel(4)";
                    else if (v_flag == 4)
                        v_mode = "wheel(8)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 9:
                    if (v_flag == 0)
                        v_mode = "checkerboard(across)";
                    else if (v_flag == 1)
                        v_mode = "checkerboard(down)";
                    else
                        break;
                    writeTextRecord(1, v_mode);
                    break;
                case 12:
                    v_mode = "wedge";
                    writeTextRecord(1, v_mode);
                    break;
            }
        }
        // Type 0 with preset 25 passes a fixed attribute byte block to writeStringEntry; every
        // other combination goes through writeLayoutEntry instead.
        if (v_type == 0 && v_sub_type == 25) {
            byte[] v_attrs = new byte[]{15, 0, 61, -15, 45, 0, 0, 0, 16, 0, 66, -15, 37, 0, 0, 0, 3, 103, 0, 114, 0,
                    97, 0, 100, 0, 105, 0, 101, 0, 110, 0, 116, 0, 83, 0, 105, 0, 122, 0, 101, 0, 58, 0, 32, 0, 48, 0,
                    46, 0, 49, 0, 0, 0};
            writeStringEntry(p_user_info, p_info, 0, null, v_attrs);
        } else
            writeLayoutEntry(p_user_info, p_info, 0, true, null);
        // Closes the record opened at the start of this method, after the name and entry records
        // have been written inside it.
        this.recordWriter2.finishRecord(v_start_offset);
    }
	public HashMap<Integer, TextAnimation> shapeMap;
	public IntArrayList indexList;

	// Writes the records of the given animation, chosen by its preset type.
	private void writeImageStyle(TextAnimation a1, ShapeGroup2 c1) throws IOException {
		int v1 = a1.getPresetType();
		int v2, v3;
		switch (v1) {
			case 0:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248512497);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					// Scales are written as float bits in percent.
					int xScale = 0x43160000, yScale = xScale, repeatCount = a1.getPresetIndex();
					if(repeatCount==-1) {
						float scale = a1.getScaleValue();
						if(scale==0) xScale = yScale = Integer.MIN_VALUE;
						else xScale = yScale = toFloatBits(scale * 100);
					} else if(repeatCount==0) xScale = yScale = 0x41C80000;
					else if(repeatCount==1) xScale = yScale = 0x42480000;
					else if(repeatCount==3) xScale = yScale = 0x43C80000;
					
					int transIndex = a1.getScaleAxis();
					if(transIndex==0) yScale = 0x42C80000;
					else if(transIndex==1) xScale = 0x42C80000;
					
					this.recordWriter2.writeInt(xScale);
					this.recordWriter2.writeInt(yScale);
					
					byte[] noData = new byte[0];
					this.recordWriter2.writeBytes(noData);
					writeLayoutEntry(c1, a1, 0, true, null);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 1:
			case 2:
			case 5:
				writeShape(c1, a1, -5.0F, -5.0F, null, null
					, v1==2?"stroke.color":v1==5?"style.color":"fillcolor", new byte[0], null);
				if(v1==1) {
					writeNamedShape(c1, a1, "solid", "fill.type", null);
					writeNamedShape(c1, a1, "true", "fill.on", null);
				}
				return;
			case 3:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248840177);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					float size = .25F; int repeatCount = a1.getPresetIndex();
					if(repeatCount==-1) size = a1.getScaleValue();
					else if(repeatCount!=0) {
						if(repeatCount==1) size = .5F;
						else if(repeatCount==3) size = 4;
						else size = 1.5F;
					}
					writeTextRecord(3, Float.toString(size));
					writeStringEntry(c1, a1, 4, new String[]{"style.fontSize"}, new byte[0]);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 4:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248446961);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					writeTextRecord(1, a1.getText());
					writeStringEntry(c1, a1, 4, new String[]{"style.fontFamily"}, new byte[0]);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 6:
				v1 = a1.getHighlightFlags();
				boolean italic = (v1 & 0x00000002) == 2;
				boolean bold = (v1 & 0x00000001) == 1;
				boolean underline = (v1 & 0x00000004) == 4;
				byte[] noData = new byte[0];
				writeNamedShape(c1, a1, italic ? "italic" : "normal", "style.fontStyle", noData);
				writeNamedShape(c1, a1, bold ? "bold" : "normal", "style.fontWeight", noData);
				writeNamedShape(c1, a1, underline ? "true" : "false", "style.textDecorationUnderline", noData);
				return;
			case 7:
				byte[] noData1 = new byte[0];
				v1 = a1.getPresetIndex();
				if(v1==-1) writeNamedShape(c1, a1, Float.toString(a1.getScaleValue()), "style.opacity", noData1);
				else {
					float opacity = .5F;
					if(v1==0) opacity = .25F;
					else if(v1==2) opacity = .75F;
					else if(v1==3) opacity = 1;
					writeNamedShape(c1, a1, Float.toString(opacity), "style.opacity", noData1);
				}
				return;
			case 8:
				// Angles are written as float bits; the other rotate mode turns the opposite way.
				int angle = 0x43B40000, repeatCount = a1.getPresetIndex();
				boolean dual = a1.getSpinDirection()==0;
				if(dual) {
					if(repeatCount==-1) angle = toFloatBits(a1.getScaleValue());
					else if(repeatCount==0) angle = 0x42B40000;
					else if(repeatCount==1) angle = 0x43340000;
					else if(repeatCount==2) angle = 0x43B40000;
					else if(repeatCount==3) angle = 0x44340000;
				} else {
					if(repeatCount==-1) angle = toFloatBits(a1.getScaleValue()) ^ 0x80000000;
					else if(repeatCount==0) angle = 0xC2B40000;
					else if(repeatCount==1) angle = 0xC3340000;
					else if(repeatCount==2) angle = 0xC3B40000;
					else if(repeatCount==3) angle = 0xC4340000;
				}

				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248578033);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					this.recordWriter2.writeInt(angle);
					this.recordWriter2.writeInt(0);
					this.recordWriter2.writeInt(0x43B40000);
					this.recordWriter2.writeInt(0);
					writeLayoutEntry(c1, a1, 4, true, "");
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 15:
				byte[] mm = v1==9 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)32,(byte)0,(byte)0,(byte)0
					,(byte)64,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==10 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)85,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==11 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)171,(byte)255,(byte)255,(byte)255,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==12 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)76,(byte)255,(byte)255,(byte)255
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)128,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
				noData = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "style.color", noData, null);
				noData = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "fillcolor", noData, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "stroke.color", noData, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				return;
			case 13:
			case 21:
				String color = getColorHex(a1);
				noData = new byte[0];
				writeNamedShape(c1, a1, color, "style.color", noData);
				writeNamedShape(c1, a1, color, "fillcolor", null);
				writeNamedShape(c1, a1, "solid", "fill.type", null);
				return;
			case 14:
				float size2 = shapeScale(a1);
				noData = new byte[0];
				byte[] mm1 = new byte[0];
				byte[] mm2 = new byte[0];
				byte[] mm3 = new byte[0];
				float w = size2 * .5F;
				writeShape(c1, a1, w, 0, noData, null, "style.color", mm1, mm3);
				writeShape(c1, a1, w, 0, noData, null, "fillcolor", mm2, mm3);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				mm1 = new byte[0];
				writeStrokedPath(c1, a1, w, 0, mm1, mm3);
				return;
			case 16:
				writeShapeBody(c1, a1);
				float size = shapeScale(a1) * .5F;
				byte[] noData3 = new byte[0];
				byte[] shapePath = new byte[0];
				writeStrokedPath(c1, a1, size, -5.0F, noData3, shapePath);
				return;
			case 17:
				byte[] shapePath1 = new byte[0];
				byte[] mm5 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "style.color", shapePath1, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "fillcolor", mm5, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				return;
			case 18:
				byte[] mm7 = new byte[0];
				writeShapeWithData(c1, a1, mm7, "style.fontWeight", new byte[0]);
				return;
			case 19: 
				byte[] mm8 = new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)224,(byte)255,(byte)255,(byte)255
					,(byte)192,(byte)255,(byte)255,(byte)255,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
				byte[] mm9 = new byte[0];
				byte[] mm10 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "style.color", mm9, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "fillcolor", mm10, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "stroke.color", mm10, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				return;
			case 20:
				writeTimedShape(a1, c1, "true", "style.textDecorationUnderline");
				return;
			case 22:
				byte[] mm11 = new byte[0];
				byte[] mm12 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "style.color", mm11, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "fillcolor", mm12, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "stroke.color", mm12, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				byte[] mm14 = new byte[0];
				writeShapeWithData(c1, a1, mm14, "style.fontSize", new byte[0]);
				return;
			case 23:
				float size4 = shapeScale(a1);
				byte[] d3 = new byte[0];
				byte[] d2 = new byte[0];
				float w3 = size4 * .1F;
				writeShape(c1, a1, w3, -5.0F, null, null, "style.color", d3, null);
				writeShape(c1, a1, w3, -5.0F, null, null, "fillcolor", d2, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				float w4 = size4 * .2F;
				float w5 = size4 * .2F;
				float w6 = size4 * .4F;
				float w7 = size4 * .6F;
				float w8 = size4 * .8F;
				byte[] mm15 = new byte[0];
				writeMediaShape(c1, a1, w3, 0, mm15, "", null);
				byte[] mm16 = new byte[0];
				writeMediaShape(c1, a1, w4, w5, mm16, "", null);
				byte[] mm17 = new byte[0];
				writeMediaShape(c1, a1, w4, w6, mm17, "", null);
				writeMediaShape(c1, a1, w4, w7, mm16, "", null);
				writeMediaShape(c1, a1, w4, w8, mm15, "", null);
				return;
			case 24:
				float size3 = shapeScale(a1);
				byte[] d1 = new byte[0];
				byte[] d4 = new byte[0];
				byte[] f1 = new byte[0];
				float w2 = size3 * .5F;
				writeShape(c1, a1, w2, -5.0F, null, null, "style.color", d1, f1);
				writeShape(c1, a1, w2, -5.0F, null, null, "fillcolor", d4, f1);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				return;
			case 25:
				float size1 = shapeScale(a1);
				byte[] pp = new byte[0];
				byte[] pp2 = new byte[0];
				float w0 = size1 * .5F;
				writeStrokedPath(c1, a1, w0, 0, pp2, pp);
				byte[] mm13 = new byte[0];
				writeTextPath(c1, a1, w0, 0, null, mm13, "", pp);
				byte[] mm18 = new byte[0];
				writeTextPath(c1, a1, w0, 0, null, mm18, "", pp);
				byte[] mm19 = new byte[0];
				writeMediaShape(c1, a1, w0, 0, mm19, "", pp);
				return;
			case 26:
				float size5 = shapeScale(a1);
				byte[] mm20 = new byte[0];
				byte[] mm21 = new byte[0];
				float w9 = size5 * .95F;
				float w10 = size5 * .05F;
				writeShape(c1, a1, w9, w10, null, null, "style.color", mm20, null);
				writeShape(c1, a1, w9, w10, null, null, "fillcolor", mm21, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				float w11 = size5 * .1F;
				byte[] mm22 = new byte[0];
				writeStrokedPath(c1, a1, w11, 0, mm22, null);
				byte[] mm23 = new byte[0];
				writeStrokedPath(c1, a1, w11, w11, mm23, null);
				byte[] mm24 = new byte[0];
				writeStrokedPath(c1, a1, size5 * .3F, size5 * .7F, mm24, null);
				return;
			case 27:
				float size6 = shapeScale(a1);
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					float w12 = size6 * .5F;
					writeRotation(a1, w12, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248643569);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					writeStringEntry(c1, a1, 4, new String[]{"", ""}, new byte[]{});
					this.recordWriter2.finishRecord(v3);
					writeRecordHeader(0);
					this.recordWriter2.writeBytes(new byte[]{});
					this.recordWriter2.finishRecord(v2);
					byte[] ss7 = new byte[]{};
					float w13 = size6 * .25F;
					writeMediaShape(c1, a1, w13, 0, ss7, "", null);
					byte[] mm26 = new byte[0];
					writeMediaShape(c1, a1, w13, w13, mm26, "", null);
					writeMediaShape(c1, a1, w13, w12, mm26, "", null);
					writeMediaShape(c1, a1, w13, size6 * .75F, ss7, "", null);
				}
				return;
			case 28:
				byte[] mm28 = new byte[0];
				writeNamedShape(c1, a1, "bold", "style.fontWeight", mm28);
				return;
			case 29:
				byte[] mm29 = new byte[0];
				writeTextPath(c1, a1, -5.0F, -5.0F, null, mm29, "style.visibility", null);
				return;
			case 30: 
				String ff = getColorHex(a1);
				byte[] ff9 = new byte[0];
				writeNamedShape(c1, a1, ff, "style.color", ff9);
				writeNamedShape(c1, a1, "italic", "style.fontStyle", ff9);
				writeNamedShape(c1, a1, "bold", "style.fontWeight", null);
				writeNamedShape(c1, a1, "true", "style.textDecorationUnderline", null);
				return;
			default:
				return;
		}
		this.recordWriter2.finishRecord(v2);
	}

    private static final int SPEED_FACTOR = 232240;
    private String docDescription;

    public boolean active;
    public ItemList colorScheme;
    public Vector masterSlides;
    public Vector imageList;
    public Vector comments;
    public Vector comments2;
    public Vector<RecordAttributes> hyperlinks;
    public int checksum;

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
            writeIndexedPairs(group, shapeGroup);
        }

        int[][] selections = contextObject.getIdTable();
        if (selections != null) {
            for (int[] selection : selections) {
                writeSelection(group, selection);
            }
        }

        writeShapes(group);

        recordWriter2.finishRecord(startPos);
        writeGroupTable(contextObject);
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

        int repeatValue = animation.getAfterAnimation();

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

        int value = (int) (this.model.getSlideScale() * (float) SPEED_FACTOR); // choice: record 1037 is the grid spacing atom; isPictureType read as the grid size getSlideScale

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
                writeEnumRecord(15, animation.getTextSize());
            }

            float value = animation.getLoopFlag() / 100.0F;
            writePairRecord(22, toFloatBits(value));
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

            int speedIndex = animation.getRepeatType();
            writeAdjustValue(speedIndex, (float) animation.getRepeatCount());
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
        int value = (int) (this.model.getSlideScale() * (float) SPEED_FACTOR);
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

        if (notesMaster != null || this.notesMasterWritten) { // choice: as in writeFlagRecord, the notes master writeDocument writes (notesMaster or the default one) and the handout (handoutMaster)
            start = this.masterCount + 2; // choice: the notes master's persist id follows the masterCount masters (ids 2 to masterCount + 1, writeDocument)
            end = 0;

            if (handoutMaster != null) {
                end = start + 1;
            }
        } else if (handoutMaster != null) {
            start = 0;
            end = this.masterCount + 2; // choice: as above, the handout follows the masters
        } else {
            end = 0;
            start = end;
        }

        boolean isLandscape = !this.model.isShowOnTitleSlide(); // choice: the DocumentAtom byte fOmitTitlePlace (after fSaveWithFonts, MS-PPT 2.4.2), which RecordReader.readPageSize reads back as setShowOnTitleSlide(value != 1); the notes orientation is paperType

        recordWriter.writeSettings(model.getSlideWidth(),
                model.getSlideHeight(), 6,
                this.model.isLandscape(), start, end, this.model.getFirstIndex(), false, isLandscape,
                false, true); // choice: DocumentAtom slideSize (writeSettings divides by 125, RecordReader.readPageSize multiplies by 125 into setSlideWidth/Height), paperType = notesSize landscape (readPageSize's setLandscape), firstSlideNumber (readPageSize's setFirstIndex)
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

                writer.writeBytes(padding); // pairHeader's slot, set as padding; the twin DocConvertUtil.writeObjectList writes the same 0,0,0,3,1,0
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
                NamedIndexList nlist = (NamedIndexList) container.getRaw(81, i);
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
        String schemeIndex = model.getMinutes(); // choice: the 5001 tag sized for the tag name "minutes" (30 = two 8-byte headers + 14 bytes of "minutes") carries the value RecordReader.readDurationUnit reads back
        if (schemeIndex != null) {
            writer.writeHeader(0, 15, 5001, (schemeIndex.length() * 2) + 30);
            writer.writeTextAt(0, "minutes"); // choice: the TagNameAtom (MS-PPT ProgStringTagContainer: 4026 instance 0, then the value at instance 1) the 30 counts and readDurationUnit tests; the empty array wrote none of its 22 bytes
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
	private int[][] crcTable;
	private DataStream secondaryStream;
	private Vector<EmbeddedPicture> fontList;
	public IntArrayList extraAttributes;
	public int streamOffset;

	private void writeViewSettings() throws IOException {
		if (model.hasPrintOptions()) {

			int position = this.recordWriter.getPosition();
			this.recordWriter.writeHeader(0, 0, 6000, 0);

			int level = model.getPrintWhat();
			if (level <= 0 || level > 5) {
				level = 0;
			} else {
				++level;
			}

			this.recordWriter.writeChar(level);

			level = model.getPrintColorMode();
			if (level != 2) {
				if (level == 1) {
					level = 1;
				} else {
					level = 2;
				}
			} else {
				level = 0;
			}

			this.recordWriter.writeChar(level);
			this.recordWriter.writeChar(model.isPrintHidden() ? 1 : 0);
			this.recordWriter.writeChar(model.isScaleToFit() ? 1 : 0);
			this.recordWriter.writeChar(model.isFrameSlides() ? 1 : 0);
			this.recordWriter.finishRecord(position);
		}

	}

	private void writeSlideEntries(RecordWriter writer) throws IOException {
		int baseIndex = this.masterCount; // choice: baseIndex is never set; slide i's persist id follows the masters' ids 2 to masterCount + 1
		int endPos = writer.getPosition();
		Slide[] slideArray = this.model.getSlideArray();
		Slide s;
		int idIndex;
		EditableObject editableObject;
		LayoutInfo layout;

		writer.writeHeader(0, 15, 4080, 0);
		if (this.handoutMaster != null) { // choice: as in writeFlagRecord, the handout and the notes master that writeDocument writes after the masters
			baseIndex++;
		}

		if (this.notesMaster != null || notesMasterWritten) {
			baseIndex++;
		}

		this.extraRecords = new Vector();

		for (int i = 0; i < slideArray.length; i++) {
			s = slideArray[i];
			int slideId = s.getId() + 256;
			writer.writeHeader(0, 0, 1011, 20);
			writer.writeInt(i + 2 + baseIndex);
			editableObject = s.getTitleObject();
			ParagraphElement p = (ParagraphElement) (editableObject != null
					? this.document.getRaw(((TextObject) editableObject.getDataObject()).getRange().getStartRow(), 0)
					: this.context3.mainDoc.getParagraph(PUtilities.getCaretPositionBySlideIndex(i, context3.mainDoc)));
			if (p != null && context3.styleManager.isParaCollapse(p)) { // choice: the outline collapse flag is read from the format writer's style manager
				writer.writeInt(FileUtil2.setBit(0, 1, true));
			} else {
				writer.writeInt(0);
			}
			layout = s.getFillStyle();
			idIndex = this.context3.countSetFlags(layout);

			writer.writeInt(idIndex);
			writer.writeInt(slideId);
			writer.writeInt(0);
			idIndex = 0;

			editableObject = Layout2.getPlaceholder(s, 0, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, false)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeDocument(writer.getWriter(), s, editableObject, 0, this.extraRecords, true);
				if (!context3.hasBullets) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasBullets = false;
				}
				idIndex++;
				
			} else if (editableObject == null && s.isDateVisible()){
                writer.writeHeader(0, 0, 3999, 4);
                writer.writeSized(0, 4);
                idIndex = 1;
            }

			editableObject = Layout2.getPlaceholder(s, 1, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, false)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeDocument(writer.getWriter(), s, editableObject, 1, this.extraRecords, true);
				if (!context3.hasBullets) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasBullets = false;
				}
				idIndex++;
			} else if (editableObject == null && s.isNumberVisible()){
                writer.writeHeader(idIndex, 0, 3999, 4);
                writer.writeSized(idIndex, 4);
                idIndex++;
            }

			editableObject = Layout2.getPlaceholder(s, 2, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, true)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeDocument(writer.getWriter(), s, editableObject, 2, this.extraRecords, true);
				if (!context3.hasBullets) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasBullets = false;
				}
				
			}else if (editableObject == null && s.isFooterVisible()){
			    writer.writeHeader(idIndex, 0, 3999, 4);
			     if (idIndex == 2) {
			         writer.writeSized(7, 4);
			         
			     }else {
			         writer.writeSized(idIndex, 4);
			     }
			     
			}

		}

		writer.finishRecord(endPos);
	}

	private void writeHeaderRecord() {
		recordWriter.writeHeader(0, 1, 1025, 80);
		PresentationModel  model = this.model;
		int value = model.getFontIndex();

		if (value >= 0 && value <= 7) {
			byte[] bts = new byte[] { 0, 0, 0, (byte) value };
			recordWriter.writeBytes(bts);
		} else {
			g colorValue = model.getFontStyle();
			if (colorValue != null) {
				recordWriter.writeChar(colorValue.c());
				recordWriter.writeChar(colorValue.e());
				recordWriter.writeChar(colorValue.f());
			} else {
				recordWriter.writeChar(0);
				recordWriter.writeChar(0);
				recordWriter.writeChar(0);
			}

			recordWriter.writeChar(0xfe);
		}

		recordWriter.writeBool(!model.isHidden3());
		value = model.getFirstSlideIndex();
		int value2 = model.getLastSlideIndex();
		int value3 = model.getRow();
		int[] arr = Layout2.toSlideRange(value, value2, value3);
		recordWriter.writePair(arr[0], arr[1]);
		NamedIndexList[] listArr = colorScheme.getItems();
		String string = null;
		if (listArr != null) {
			int index = model.getListIndex();
			if (index < listArr.length) {
				string = listArr[index].getName();
			}
		}

		int pos = recordWriter.getPosition();

		for (int i = 0; i < 32 * 2; i++) {
			recordWriter.writeChar(0);
		}

		if (string != null) {
			recordWriter.seek(pos);
			if (string.length() > 31) { // choice: the name as writeNameRecord writes the named show (31 characters), ending in the zero RecordReader.readCString stops at within the 64 bytes
				string = string.substring(0, 31);
			}

			recordWriter.writeText(string);
			recordWriter.seek(pos + 32 * 2);
		}

		this.writeFlags();
		recordWriter.writeWord(0);
	}

	private void writeFlags() {
		int flags = 0;
		PresentationModel model = this.model;
		if (!model.isHidden3()) {
			flags |= 1;
		}

		if (!model.isLocked()) {
			flags |= 2;
		}

		int value = model.getSlideShowType();
		if (value == 1) {
			flags |= 4;
		} else if (value == 2) {
			flags |= 8;
		}

		if (model.isKioskMode()) { // choice: bit F (32) is fKioskMode (MS-PPT 2.6.1), the flag RecordReader.applyStyleFlags sets with setKioskMode; clearCache returns the slide count
			flags |= 32;
		}

		if (!model.isAutoFitHeight()) {
			flags |= 64;
		}

		if (model.isAutoFitWidth()) {
			flags |= 128;
		}

		recordWriter.writeByte(flags);
	}

	private void writeStringSection() throws IOException {
		int startPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 5002, 0);
		this.recordWriter2.writeTextAt(0, "");
		this.writeVectors();
		this.recordWriter2.finishRecord(startPos);
	}

	private void writeVectors() throws IOException {
		int position = recordWriter2.getPosition();
		recordWriter2.writeHeader(0, 0, 5003, 0);
		Vector imageItems = slides;
		if (imageItems != null) {
			this.writeIndexTable(0, 1, imageItems);
		}

		imageItems = this.comments;
		if (imageItems != null) {
			this.writeIndexTable(1, 5, imageItems);
		}

		imageItems = this.comments2;
		if (imageItems != null) {
			this.writeIndexTable(2, 5, imageItems);
		}

		imageItems = this.imageList;
		if (imageItems != null) {
			this.writeIndexTable(5, 5, imageItems);
		}

		Vector masterItems = this.masterSlides;
		if (masterItems != null) {
			this.writeIndexTable(6, 1, masterItems);
		}

		imageItems = this.comments;
		if (imageItems != null) {
			this.writeIndexTable(7, 5, imageItems);
			this.writeIndexTable(8, 5, this.comments);
		}

		recordWriter2.finishRecord(position);
	}

	private void writeEntries() throws IOException {
		int pos = this.recordWriter.getPosition();
		this.recordWriter.writeHeader(1, 15, 4080, 0);
		int baseIndex = this.masterCount; // choice: baseIndex is never set; writeDocument writes the masterCount master records first, master i with persist id 2 + i
		int entrySize = 0;

		for (int i = 0; i < baseIndex; i++) {
			MasterPage m = this.model.getSlideElement(i); // choice: the i-th master as writeDocument writes it (persist id 2 + i); getMaster(i) looks the master up by object id, not by list position
			int attr = m.getType(); // choice: the page kind (0 slide master, 1 title master), the first commit's getKind as at 990; getSlideKind is never 0
			if (attr != 0) {
				entrySize = 4;
			}

			recordWriter.writeRect(2 + i, entrySize, 0, -2147483648 + m.getId());
		}

		recordWriter.finishRecord(pos);
	}

	private boolean pruneShapeEntries() {
		if (this.hyperlinks == null) {
			return false;
		} else {
			int size = this.hyperlinks.size();

			for (int i = 0; i < size; i++) {
				RecordAttributes hyperlink = this.hyperlinks.get(i);
				int type = hyperlink.getWidth();
				int param = hyperlink.getIndent();
				if ((type != 3 || param != 0 && param != 1 && param != 2 && param != 3) && (type != 4 || param != 7 && param != 8 && param != 9 && param != 10) && type != 7) {
					this.hyperlinks.remove(i);
					size--;
					i--;
				}
			}

			return this.hyperlinks.size() > 0;
		}
	}

	private int getPageType() {
		int pageValue = AppSettings.getProviderType(this.document.getDocument()); // choice: the stored crypto provider index, as selectFont reads it for the provider name written just before this value in the encryption header (setFrame); it is mapped here to the provider type code
		if (pageValue != 3 && pageValue != 6) {
			if (pageValue == 4) {
				pageValue = 18;
			} else if (pageValue == 7) {
				pageValue = 24;
			} else if (pageValue == 8) {
				pageValue = 12;
			} else {
				pageValue = 1;
			}
		} else {
			pageValue = 13;
		}

		return pageValue;
	}

	private void beginShape() {
		recordWriter2.writeHeader(1, 15, 61764, 0);
		pageCount++;
	}

	public int getSymbolWidth(int symbol) throws IOException {
		if (symbol < 1) {
			return 0;
		} else if (symbol == 1) {
			return 1;
		} else {
			String[] soundNames = model.getSoundNames();
			SoundRecordWriter helper = getHelper();
			if (symbol < SoundPlayer.sources.length) {
				helper.resolveSound(symbol, null, byteStream);
			} else if (soundNames != null && soundNames.length != 0) {
				helper.resolveSound(21, soundNames[symbol - SoundPlayer.sources.length], this.byteStream);
			} else {
				return 0;
			}

			return helper.getSoundId();
		}
	}

	@Override
	public void open() {
		FileFormatUtil.ensureDirectories();
	}

	public void writeUnknownsBox(int id, DataStream stream) {
		stream.write(new byte[] {});
		int position = stream.available();
		stream.skip(4);
		stream.skip(20);
		stream.write(new byte[] {});
		stream.skip(id);
		stream.writeShort(8);
		stream.write(new byte[] {});
		stream.writeByte(3);
		stream.writeByte(0);
		stream.writeShort(0);
		stream.writeUtf("unknowns");
		stream.skip(8);
		int current = stream.available();
		stream.setFlags(position);
		stream.skip(current - position - 4);
		stream.setFlags(current);
		stream.writeString("unknowns");
	}

	public void writeImageHeader(int imageType, byte[] imageBytes, int timing, int width, RecordWriter writer) {
		writer.writeHeader(0, 0, 1021, 4 * 13);
		writer.writeInt(imageType);
		writer.writeInt(100);
		writer.writeInt(imageType);
		writer.writeInt(100);
		writer.writeBytes(imageBytes);
		writer.writeChar(timing);
		writer.writeChar(0);
		writer.writeChar(width);
		writer.writeChar(0);
	}

	public void addEmbeddedPicture(EmbeddedPicture pic) {
		if (this.fontList == null) {
			this.fontList = new Vector<>();
		}

		this.fontList.addElement(pic);
	}

	public void writeRuler(RecordWriter writer) {
		int value = model.getViewLayout(); // choice: record 1045 pair: value 0 sets bit 8, which RecordReader.readFillStyle turns into setOrientation(0)

        double scaleY = value == 0 ? model.getScaleY() : model.getGridHeightScale();
        double scaleX = value == 0 ? model.getScaleX() : model.getGridWidthScale();
        
        writer.writeHeader(1, 15, 1044, 7 * 4);
        int flags = 0;
        writer.writeHeader(0, 0, 1045, 20);
        int zoom = model.getZoomLevel();
        int value2 = model.getSlideWidthUnit();

        if (value == 0 && (zoom == 1 || zoom == 2)) {
            writer.writeBytes(new byte[] {});
        } else if (value == 1 && (value2 == 1 || value2 == 2)) {
            writer.writeBytes(new byte[] {});
        } else {
            writer.writeInt((int)(scaleY * 1.0E9D));
        }

        byte[] empty = new byte[] {};
        writer.writeBytes(empty);
        if (scaleX == 0) {
            writer.writeBytes(new byte[] {});
        } else {
            writer.writeInt((int)(scaleX * 1.0E9D));
        }

        writer.writeBytes(empty);
        if (value == 0 && (zoom == 1 || zoom == 2) || value == 1 && (value2 == 1 || value2 == 2)) {
            writer.writeChar(0);
        } else {
            writer.writeChar(1);
        }

        writer.writeChar(1);
        if (value == 0) {
            flags = FileUtil2.setBit(0, 8, true);
        }

        if (value == 0 && zoom == 1 || value == 1 && value2 == 1) {
            flags = FileUtil2.setBit(flags, 9, true);
        }

        writer.writeWord(flags);
    }
	public void setDrawContext(SoundExContext stream) {
		byteStream = stream;
	}
	public void writeDocumentHeader(DataStream stream) {
		int count = this.attributeTable.size();
		stream.writeShort(0);
		stream.writeShort(4085); // write the opcode 0x0FF5 for header
		stream.skip(enabled ? 32 : 28);
		if (this.model.getViewMode() == 5) {
			MasterPage masterPage = this.model.getMasterAt(this.model.getActiveMasterIndex());
			if (masterPage != null) {
				stream.skip(masterPage.getId() + Integer.MIN_VALUE);
			} else {
				stream.setMark(4);
			}
		} else {
			stream.setMark(4);
		}
		
		stream.skip(0x03000A9C);
		stream.setMark(4);
		
		int dataSize = (this.dirty ? this.endOffset - 36 : this.endOffset) - ((count + 3) * 4); // choice: contentHeight is never set; writeDocument sets endOffset to the stream end after the 36-byte UserEditAtom (end + 36), the value read here and for the Current User edit offset
		stream.skip(dataSize);
		stream.skip(1);
		stream.skip(count);
		stream.writeShort(this.mapShapeType(this.model.getViewMode()));
		stream.writeShort(222);
		if (enabled) {
			stream.writeInt(count);
		}

	}

	public void copyPictureData(DataStream stream, int start, int end) {
		int size = end - start;
		try {
			if (docContext != null && size > 0) {
				
				DataStream input = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "", MainControl.isWeb);
				final int MAX_READ_SIZE = 1024 * 4;
				int copySize = size > MAX_READ_SIZE ? MAX_READ_SIZE : size;
				
				byte[] bs = new byte[copySize];
				stream.seek(start);
				input.seek(0);

				int len;
				while (true) {
					len = stream.read(bs, 0, copySize);
					if (len == -1) {
						break;
					}
					input.write(bs, 0, len);
					copySize = end - stream.getPosition();
					if (copySize <= 0) {
						break;
					}
					if (copySize > MAX_READ_SIZE) {
						copySize = MAX_READ_SIZE;
					}
				}
				input.seek(0);
				RecordDecryptor decryptor = new RecordDecryptor(docContext);
				DataStream output = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "", MainControl.isWeb);
				
				if (decryptor.decryptAll(input, output)) {
					stream.seek(start);
					output.seek(0);
					int readSize = size > MAX_READ_SIZE ? MAX_READ_SIZE : size;
					
					while (true) {
						int read = output.read(bs, 0, readSize);
						if (read == -1) {
							break;
						}

						stream.write(bs, 0, read);
						readSize = size - output.getPosition();
						if (readSize <= 0) {
							break;
						}

						if (readSize > MAX_READ_SIZE) {
							readSize = MAX_READ_SIZE;
						}
					}

					output.close();
					this.pictureStream.close();
					return;
				}

				return;
			}
		} catch ( Exception ex) {
		}

	}

	public void writeDrawing(DataStream stream, Slide slide) throws IOException {
		int startPos = stream.available();
		ShapeUtil.writeRecord(1036, 15, 0, stream);
        ShapeUtil.writeRecord(61442, 15, 0, stream);
        int startPos2 = stream.available();
        int count = byteStream.getVersion();
        ShapeUtil.writeRecord(61448, (byteStream.getColorTable() != null ? byteStream.getColorTable().size() + 1 : 1) << 4, 8, stream);
        int v = count + 1024 + 1;
        byteStream.addColor(4);
        stream.skip(3);
        stream.skip(1 + v + 1);
        byteStream.setVersion(count + 1024);
        ShapeUtil.writeRecord(61443, 15, 0, stream);
        ShapeUtil.writeRecord(61444, 15, 0x28, stream);
        ShapeUtil.writeRecord(61449, 0, 0x10, stream);
        stream.setMark(0x10);
        ShapeUtil.writeRecord(61450, 0, 8, stream);
        stream.skip(byteStream.getVersion());
        stream.setLimit(0x05000000);
        ShapeUtil.writeRecord(61444, 15, 0x52, stream);
        ShapeUtil.writeRecord(61450, 0x12, 8, stream);
        int nextId = v + 1;
        stream.skip(nextId);
        stream.setLimit(0x20020000);
        ShapeUtil.writeRecord(61451, 0x33, 0x12, stream);
        stream.setLimit(0x7F000400);
        stream.setLimit(0x0400BF01);
        stream.setLimit(0x01001100);
        stream.setLimit(0xFF010100);
        stream.setPosition(0x0100); // the two bytes high first, as setLimit writes its four
        ShapeUtil.writeRecord(61456, 0, 8, stream);
        stream.setLimit(0xB001D002);
        stream.setLimit(0x100E200A);
        ShapeUtil.writeRecord(61457, 15, 0x10, stream);
        ShapeUtil.writeRecord(3011, 0, 8, stream);
        stream.setMark(4); // choice: four zero bytes (placeholder position 0), as this piece's first-commit skip(0x10) of the FSPGR rect and skip(4) of offsetLastEdit are mended to setMark; skip writes the int 4
        stream.setLimit(0x0B005903);
        writeSlideHeader(stream, slide, nextId);
        stream.writeShortAt(startPos2 + 20, stream.available() - startPos2 - 24);
        ShapeUtil.writeRecord(61444, 15, 0x48, stream);
        ShapeUtil.writeRecord(61450, 18, 8, stream);
        stream.skip(byteStream.getVersion() + 1);
        stream.skip(3584);
        ShapeUtil.writeRecord(61451, 0x83, 0x40, stream);
        stream.setLimit(0x81010000);
        stream.setLimit(0x00088301);
        stream.setLimit(0x05000008);
        stream.setLimit(0x9301DEBD);
        stream.setLimit(0x68009401);
        stream.setLimit(0x8E9F8B00);
        stream.setLimit(0xBF011200);
        stream.setLimit(0x1200FF01);
        stream.setLimit(0x00000800);
        stream.setLimit(0x04030900);
        stream.setLimit(0x00003F03);
        stream.setLimit(0x01000100);
        stream.writeShortAt(startPos2 - 4, stream.available() - startPos2);
        stream.writeShortAt(startPos + 4, stream.available() - startPos - 8);
	}

	public void addRecord(ShapeGroup2 text, int pos, int len, int type) {
		this.recordWriter2.writeParagraph(text, pos, len, type);
	}

	public void writeTimeline(boolean json, int timeline, RecordWriter writer) {
		int tl;
		PresentationModel m = this.model;
		if (timeline == 0) {
			tl = m.getSlideZoom();
		} else {
			tl = m.getNotesZoom();
		}

		if (tl <= 0) {
			tl = 100;
			json = true;
		}

		this.writeImageHeader(tl, new byte[] {}, json ? 1 : 0, 0, writer);
	}

	public void updateChecksum(byte[] data, int key) {
		if (crcTable == null) {
			crcTable = DocConvertUtil.buildNoiseTable(); // the 256x256 table that the checksum reads (was Layout2.createCrcTable)
		}

		int length = data.length;
		int i = 0;
		int value;

		while (i < length) {
			value = this.checksum;
			int cut = i + 1;
			this.checksum = value ^ crcTable[(cut * key) % 256][data[i] & 255];
			i = cut;
		}

	}

	public boolean isTextContent(EditableObject ox) {
		if (ox != null && ox.getDataObject() != null && ox.getDataObject().getContentType() == 7 && (allowAny || ox.getPlaceholderType() == -1 || ox.getPlaceholderType() == 0)) {
			ComposeElement element = ((TextObject) ox.getDataObject()).getRange();
			return this.hasAnimatedAttr(element.getSheet(), element.getStartParaRow(null), element.getEndParaRow(null));
		} else {
			return false;
		}
	}
    // 保存当前用户记录
    private DataStream currentUserStream;
    private String filePath;
    private String docTitle;
    private String fontFaceName;
    private Vector drawingList;
    private SoundRecordWriter helper;
    
    private int[][] ranges;
    private ObjectEmbedder session;
    private int savedPosition;
    public byte[] padding = {0, 0, 0, 3, 1, 0};
	private byte[] buffer;
    private Vector<Object[]> objectList;
	
	/**
	 *接口实现方法：保存 
	 */
    @Override
    public boolean save(Object source, File file, String format) {
        DirEntry entry = null;
        boolean result;
        try {
        	// 路径
            this.filePath = file.getAbsolutePath();
            this.model = (PresentationModel) source;
            this.document = this.model.getModel();
            DoorsDocument doorsDocument = this.document.getDocument();
            this.container = this.document.getContainer();
            this.docTitle = doorsDocument.getTitle();
            if (this.docTitle != null && this.docTitle.length() > 0) {
                this.selectFont(doorsDocument, true);
            }

            this.docDescription = doorsDocument.getDescription();
            if (!this.enabled && this.docDescription != null && this.docDescription.length() > 0) {
                this.docTitle = "/01Jane Doe/01";
                this.selectFont(doorsDocument, false);
            }
            this.resetShapesByName(this.filePath);
            this.byteStream = this.byteStream == null ? new SoundExContext() : this.byteStream;
            this.formatWriter = this.context3 = new DocFormatWriter(this, this.model, this.byteStream, file, this.document); // choice: formatWriter (never assigned elsewhere) is this same writer
            DataStream docStream2 = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pptDoc2.txt"), "rw", false);
            DataStream docStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pptDoc.txt"), "rw", false);
            DataStream userStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "Current User.txt"), "rw", false);
            DataStream sumInfoStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "sumInfo.txt"), "rw", false);
            DataStream docSumInfoStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "docSumInfo.txt"), "rw", false);
            this.pictureStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pictureStream.txt"), "rw", MainControl.isWeb);
            DirectoryEntry rootEntry = new DirectoryEntry();
            rootEntry.setName("Root Entry");
            rootEntry.setType(5);
            rootEntry.setChild(3);
            rootEntry.setClassId(new byte[]{16, -115, -127, 100, -101, 79, -49, 17, -122, -22, 0, -86, 0, -71, 41, -24});
            DirEntry root = new DirEntry(rootEntry);
            CompoundFileWriter writer = new CompoundFileWriter();
            writer.setStore(this);
            entry = writer.newEntry("Current User", 2, userStream, -1, 0);
            root.add(entry);
            entry = writer.newEntry("\u0005SummaryInformation", 2, sumInfoStream, -1, 0);
            root.add(entry);
            entry = writer.newEntry("PowerPoint Document", 2, docStream, -1, 0);
            root.add(entry);
            entry = writer.newEntry("\u0005DocumentSummaryInformation", 2, docSumInfoStream, -1, 0);
            root.add(entry);
            this.recordWriter2 = new RecordWriter(docStream2);
            this.recordWriter = new RecordWriter(docStream);
            this.mainWriter = this.recordWriter;
            ItemList scheme = this.model.getTextStyleCache();
            this.colorScheme = scheme;
            this.writeDocument(docStream2, docStream);
            this.writeUnknownsBox(this.endOffset - 36, userStream); // choice: the UserEditAtom offset: endOffset (set by writeDocument, stream end incl. the 36-byte atom) minus 36; contentHeight was never set
            this.currentUserStream = userStream;
            DocumentRegistry.updateProperties(doorsDocument);
            SummaryInfoWriter summaryWriter = new SummaryInfoWriter();
            summaryWriter.setStore(this);
            summaryWriter.write(sumInfoStream, doorsDocument, false);
            summaryWriter.setSection(1);
            summaryWriter.write(docSumInfoStream, doorsDocument, this.pruneShapeEntries());
            summaryWriter.setSection(0);
            if (this.pictureStream.length() > 0) {
                entry = writer.newEntry("Pictures", 2, this.pictureStream, -1, 0);
                root.add(entry, 0);
            } else {
                this.pictureStream.reset();
            }

            if (!this.dirty && this.enabled && this.docContext != null) {
                this.copyFrame(docStream, userStream);
            }
            boolean saved = writer.save(root, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.buffer = writer.getResultBytes();
            docStream2.reset();
            result = saved;
        } catch (IOException e) {
            result = false;
            ShapeUtil.logException(e);
        }
        return result;
    }

    @Override
    public void release() {
    }

    /**
     * 图片流
     * 
     * @param stream
     *            图片流
     */
    public void writePictureStreams(DataStream stream) throws IOException {
        int size = this.names.size();
        if (size > 0) {
            byte[] bytes = new byte[4096];
            DataStream source = null;
            int pictureIndex = 0;

            for (int i = 0; i < size; ++i) {
                String name = this.names.get(i);
                int end = name.indexOf(Delimiters.SEPARATOR);
                if (end != -1) {
                    String path = name.substring(0, end);
                    end = name.indexOf(Delimiters.SEPARATOR, end + 1);
                    int offset = NumberParser2.parseInt(name.substring(name.indexOf(Delimiters.SEPARATOR) + 1, end));
                    int length = NumberParser2.parseInt(name.substring(end + 1));
                    File picture = new File(path);
                    if (picture.exists() && offset > 0 && picture.length() >= (long) (offset + length)) {
                        stream.skip(269549584);
                        stream.skip(length + 4);
                        stream.skip(285212671);
                        String picturePath = this.filePath + Delimiters.SEPARATOR + stream.available() + Delimiters.SEPARATOR + length + ".ezf";
                        if (this.fontList != null) {
                            this.fontList.elementAt(pictureIndex++).setFilePath(picturePath);
                        }

                        if (source == null) {
                            source = FileUtil2.openStorage(picture, "r", MainControl.isWeb);
                        } else if (!source.getFile().getAbsolutePath().equals(picture.getAbsolutePath())) {
                            DataStream other = FileUtil2.openStorage(picture, "r", MainControl.isWeb);
                            other.setFlags(offset);
                            FileFormatUtil.transferBytes(other, stream, length);
                            other.close();
                            continue;
                        }

                        source.setFlags(offset);
                        FileFormatUtil.transferBytes(source, stream, length);
                    }
                } else {
                    File picture = new File(name);
                    if (picture.exists()) {
                        stream.skip(269549584);
                        stream.skip((int) picture.length() + 4);
                        stream.skip(285212671);
                        InputStream input = new FileInputStream(picture);

                        int read;
                        while ((read = input.read(bytes)) != -1) {
                            stream.write(bytes, 0, read);
                        }

                        input.close();
                    }
                }
            }

            if (source != null) {
                source.close();
            }

            this.names.clear();
        }

    }
    /**
     * 复制流中所有记录等信息
     * 
     * @param stream
     *            源流
     * @param start
     *            开始位置
     * @param end
     *            结束位置
     */
    public void copyStreamRange(DataStream stream, int start, int end) {
        int length = end - start;
        try {
            if (this.docContext != null && length > 0) {
                DataStream temp = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".DocumentStream"), "rw", MainControl.isWeb);
                int size;
                if (length > 4096) {
                    size = 4096;
                } else {
                    size = length;
                }

                byte[] bytes = new byte[size];
                stream.seek(start);
                temp.seek(0);

                while (true) {
                    int read = stream.read(bytes, 0, size);
                    if (read == -1) {
                        break;
                    }

                    temp.write(bytes, 0, read);
                    size = end - stream.getPosition();
                    if (size <= 0) {
                        break;
                    }

                    if (size > 4096) {
                        size = 4096;
                    }
                }

                temp.seek(0);
                this.copyFrame(temp, this.currentUserStream);
                stream.seek(start);
                temp.seek(0);
                int copySize;
                if (length > 4096) {
                    copySize = 4096;
                } else {
                    copySize = length;
                }

                while (true) {
                    int read = temp.read(bytes, 0, copySize);
                    if (read == -1) {
                        break;
                    }

                    stream.write(bytes, 0, read);
                    copySize = length - temp.getPosition();
                    if (copySize <= 0) {
                        break;
                    }

                    if (copySize > 4096) {
                        copySize = 4096;
                    }
                }

                temp.close();
                return;
            }
        } catch (Exception e) {
        }
    }
    /**
     * 导出PowerPoint--文档流信息
     * 
     * @param stream
     *            导出流
     * @param slide
     *            页
     */
    public void writeDrawingGroup(DataStream stream, Slide slide) throws IOException {
        int start = stream.available();
        ShapeUtil.writeRecord(1036, 15, 0, stream);
        // 容器开始
        ShapeUtil.writeRecord(61442, 15, 0, stream);
        int containerStart = stream.available();
        // 版本索引
        int version = this.byteStream.getVersion();
        int colorCount = 1;
        if (this.byteStream.getColorTable() != null) {
            colorCount = this.byteStream.getColorTable().size() + 1;
        }

        int instance = colorCount << 4;
        ShapeUtil.writeRecord(61448, instance, 8, stream);
        version += 1024;
        this.byteStream.addColor(2);
        stream.skip(1);
        stream.skip(version + 1);
        this.byteStream.setVersion(version + 0);
        ShapeUtil.writeRecord(61443, 15, 0, stream);
        ShapeUtil.writeRecord(61444, 15, 40, stream);
        ShapeUtil.writeRecord(61449, 0, 16, stream);
        stream.setMark(16);
        ShapeUtil.writeRecord(61450, 0, 8, stream);
        stream.skip(this.byteStream.getVersion());
        stream.setLimit(83886080);
        stream.writeShortAt(containerStart + 20, stream.available() - containerStart - 24);
        ShapeUtil.writeRecord(61444, 15, 72, stream);
        ShapeUtil.writeRecord(61450, 18, 8, stream);
        stream.skip(this.byteStream.getVersion() + 1);
        stream.skip(3584);
        ShapeUtil.writeRecord(61451, 131, 64, stream);
        stream.setLimit(-2130640896);
        stream.setLimit(557825);
        stream.setLimit(83886088);
        stream.setLimit(-1828593987);
        stream.setLimit(1744868353);
        stream.setLimit(-1902146816);
        stream.setLimit(-1090448896);
        stream.setLimit(302055169);
        stream.setLimit(2048);
        stream.setLimit(67307776);
        stream.setLimit(16131);
        stream.setLimit(16777472);
        stream.writeShortAt(containerStart - 4, stream.available() - containerStart);
        stream.writeShortAt(start + 4, stream.available() - start - 8);
    }
    /**
     * 判断编辑Object中是否存在表格
     * 
     * @param EditableObject
     *            编辑Object
     */
    public boolean containsTableObject(EditableObject EditableObject) {
        boolean found = false;
        if (EditableObject != null && EditableObject.getType() == 7 && EditableObject.isEditable()) {
            TextObject textObject = (TextObject) EditableObject.getContent();
            TableModel tableModel = this.context3.getTableStyle(textObject);
            if (tableModel != null && tableModel instanceof FTModel) {
                FTModel ftModel = (FTModel) tableModel;
                SheetView sheet = EditableObject.getRecord().getDocument().getWorkBook().getSheet(ftModel.getSheetID());
                if (sheet == null) {
                    return false;
                } else if (sheet.getSheetData() == null) {
                    return false;
                } else if (sheet.getAutoFilter() != null) {
                    sheet.getAutoFilter();
                }
                for (int row = 0, rows = ftModel.getRowCount(), col, cols = ftModel.getColCount() - 1; row < rows; row++) {
                    for (col = 0; col < cols; col++) {
                        Object object = TableUtils.getCellValue(sheet, row, col);
                        if (object instanceof CellRange) {
                            CellRange range = (CellRange) object;
                            int start = range.getStartRow();
                            int end = range.getEndRow();
                            if (hasAnimatedAttr(sheet.getRecord(), start, end + 1)) { // choice: piece 4's (record, first row, end row) test, as isTextContent makes it on paragraph rows
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
    /**
     * 写入页面等信息到缓存
     * 
     * @param recordWriterr2
     *            缓存
     */
    public void writeViewInfo(RecordWriter recordWriterr2) {
        int zoom = this.model.getSorterZoom();
        if (zoom == 0) {
            zoom = 66;
        }

        recordWriterr2.writeHeader(1, 15, 1032, 60);
        this.writeImageHeader(zoom, this.header, 0, 18, recordWriterr2);
    }
    /**
     * 写入索引数组表到缓存
     * 
     * @param stream
     *            文档流
     */
    public void writeSlideIdTable(DataStream stream) {
        int size = this.attributeTable.size();

        for (int i = 1; i < size; ++i) {
            int offset = this.attributeTable.at(i);
            offset += this.savedPosition;
            this.attributeTable.set(i, offset);
        }

        stream.writeShort(0);
        stream.writeShort(6002);
        stream.skip(size * 4 + 4);
        stream.writeShort(1);
        stream.writeShort(size << 4);

        for (int i = 0; i < size; ++i) {
            stream.skip(this.attributeTable.at(i));
        }

    }
    /**
     * 获取对象信息列表，为空时创建
     * 
     * @return Vector
     */
    public Vector<Object[]> getObjectList() {
        if (objectList == null) {
            objectList = new Vector<Object[]>();
        }
        return objectList;
    }
    /**
     * 写文档记录
     * 
     * @param stream
     *            写入流
     */
    public void setFrame(DataStream stream) {
        try {
            if (this.enabled) {
                int nameLength = this.fontFaceName.length() * 2;
                stream.writeInt(789839887);
                stream.writeInt(94 + nameLength + 12);
                stream.writeShort(2);
                stream.writeShort(2);
                stream.writeInt(12);
                stream.writeInt(nameLength + 34);
                stream.writeInt(12);
                stream.writeInt(0);
                stream.writeInt(26625);
                stream.writeInt(32772);
                stream.writeInt(this.docContext.getKeyBits());
                stream.writeInt(this.getPageType());
                stream.writeInt(0);
                stream.writeInt(0);
                stream.writeChars(this.fontFaceName.toCharArray());
                stream.writeShort(0);
                stream.writeInt(16);
                stream.write(this.docContext.getSalt());
                stream.write(this.docContext.getVerifierSalt());
                stream.writeInt(20);
                stream.write(this.docContext.getVerifierHash());
            }
        } catch (Exception e) {
        }

    }
    public DataStream getFrame() {
        if (this.pictureStream == null) {
            this.pictureStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("pptPictures.txt"), "rw", MainControl.isWeb);
        }
        return this.pictureStream;
    }
    public SoundRecordWriter getHelper() {
        if (this.helper == null) {
            this.helper = new SoundRecordWriter(this);
        }
        return this.helper;
    }
    /**
     * 资源处理
     */
    @Override
    public void dispose() {
        this.session = null;
        this.notesMasterWritten = false;
        this.model = null;
        if (this.attributeTable != null) {
            this.attributeTable.clear();
            this.attributeTable = null;
        }
        if (this.objectList != null) {
            this.objectList.clear();
            this.objectList = null;
        }
        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }
        if (this.context2 != null) {
            this.context2.clear();
            this.context2 = null;
        }
        if (this.byteStream != null) {
            this.byteStream.clear();
        }
        this.pictureStream = null;
        this.recordWriter = null;
        this.colorScheme = null;
        if (this.dirty) {
            this.dirty = false;
        }

        if (this.context3 != null) {
            this.context3.release();
            this.context3 = null;
        }

        this.notesMaster = null;
        this.handoutMaster = null;
        this.recordWriter2 = null;
        this.recordWriter = null;
        this.colorScheme = null;
        this.presentationWriter = null;
        this.document = null;
        this.helper = null;
        if (this.hyperlinks != null) {
            this.hyperlinks.clear();
            this.hyperlinks = null;
        }

        if (this.shapeMap != null) {
            this.shapeMap.clear();
            this.shapeMap = null;
        }

        if (this.masterSlides != null) {
            this.masterSlides.clear();
            this.masterSlides = null;
        }

        if (this.imageList != null) {
            this.imageList.clear();
            this.imageList = null;
        }

        if (this.slides != null) {
            this.slides.clear();
            this.slides = null;
        }

        if (this.comments != null) {
            this.comments.clear();
            this.comments = null;
        }

        if (this.comments2 != null) {
            this.comments2.clear();
            this.comments2 = null;
        }

        this.header = null;
        if (this.extraRecords != null) {
            this.extraRecords.clear();
            this.extraRecords = null;
        }

        this.padding = null;
        this.defaultHeader = null;
        if (this.drawingList != null) {
            this.drawingList.clear();
            this.drawingList = null;
        }

        if (this.hyperlinks != null) {
            this.hyperlinks.clear();
            this.hyperlinks = null;
        }

        if (this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }

        if (this.shapeIndex != null) {
            this.shapeIndex.clear();
            this.shapeIndex = null;
        }

        this.docTitle = null;
        this.docDescription = null;
        this.fontFaceName = null;
        this.docContext = null;
        this.currentUserStream = null;
        this.ranges = null;
    }
    /**
     * 接口实现方法：字节转换方法
     */
    @Override
    public byte[] toBytes() {
		return this.buffer;
	}
    private int idCounter2;
    public int getCount()
    {
        return ++this.idCounter2;
    }
    public void prepare()
    {
        --this.idCounter2;
    }
    public void flush() {
        this.idCounter2 = 0;
    }
    
    public ObjectEmbedder getStatus() {
        if (session == null) {
        	session = new ObjectEmbedder();
        }
        return session;
    }
    /**
     * 写入带三个标志字节的1022记录
     * 
     * @param rw
     */
    public void assignShapeIndexes(RecordWriter rw)
    {
        rw.writeHeader(0, 0, 1022, 3);
        rw.writeByte(this.model.getScale() || !this.model.getOpenIndex() ? 1 : 0);
        rw.writeByte(this.model.isConstrainGrid() ? 1 : 0);
        rw.writeByte(this.model.isShowGridFlag() ? 1 : 0);
    }

    /** Ends a save: releases the writer and drops the data held for writing. */
    public void finish() {
        release();
        dispose();
    }

	/** The number of hyperlink ids handed out in this save. */
	private int hyperlinkCount;

	/** A new hyperlink id for an action of the text; ids count from 1, 0 meaning no hyperlink. */
	public int getHyperlinkId() {
		return ++hyperlinkCount;
	}

    /** Closes the document container with its empty end-of-document atom. */
    private void writeDocumentEnd() {
        this.mainWriter.writeHeader(0, 0, 1002, 0);
    }
}
