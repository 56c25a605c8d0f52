package emo.fc.d.writer;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.codec.Delimiters;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.compound.SummaryInfoWriter;
import emo.fc.convert.ObjectEmbedder;
import emo.fc.convert.PresentationWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.SoundExContext;
import emo.fc.convert.SoundRecordWriter;
import emo.fc.para.FileUtil2;
import emo.crypt.Sha1Cipher;
import emo.ole.embed.EmbeddedPicture;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import emo.style.ItemList;
import emo.table.model.FTModel;
import app.wp.control.TextObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/*
 * Writes a presentation as a PowerPoint binary compound document.
 */
public class DocumentWriter
implements BuildStore
{
    // 保存当前用户记录
    private DataStream currentUserStream;
    private Sha1Cipher docContext = null;
	public boolean dirty = false;
    public Vector<String> names;
    private String filePath;
    private PresentationModel model;
    
    private DoorsRecord document;
    private DoorsRecord container;
    private PresentationWriter context;
    public LayoutSettings context3;
	private RecordWriter recordWriter2;
	private RecordWriter recordWriter;
    private BackgroundSettings background;
    private SelectableShapes animations;
    
    protected Vector extraRecords;
    // 图片流：写入缓存的图片内容
    private DataStream pictureStream;
    public ItemList colorScheme;
    private String docTitle;
    private String docDescription;
    private String fontFaceName;
    
    public boolean enabled;
    public IntArrayList context2;
    private Vector drawingList;
    public Vector comments;
    private SoundExContext byteStream;
    private SoundRecordWriter helper;
    public int count;
    public Vector masterSlides;
    public Vector imageList;
    public Vector slides;
    public Vector comments2;
    public Vector<ShapeContentWriter> hyperlinks;
    public HashMap<Integer, TextAnimation> shapeMap;
    
    private int[][] ranges;
    
    private HashMap<TextAnimation, Integer> shapeIndex;
    public IntArrayList attributeTable;
    private ObjectEmbedder session;
    private int savedPosition;
    private int contentHeight;
    byte[] header = {96, -13, 13, 48, 44, -34, 18, 0, 0, 0, 0, 0, 92, 54, -64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public byte[] padding = {0, 0, 0, 3, 1, 0};
    public byte[] defaultHeader = {0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private byte[] buffer;
    private Vector<Object[]> objectList;
    private boolean hasExtras;
    private Vector<EmbeddedPicture> fontList;
	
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
            this.context3 = new LayoutSettings(this, this.model, this.byteStream, file, this.document);
            DataStream docStream2 = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pptDoc2.txt"), "rw", false);
            DataStream docStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pptDoc.txt"), "rw", false);
            DataStream userStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "Current User.txt"), "rw", false);
            DataStream sumInfoStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "sumInfo.txt"), "rw", false);
            DataStream docSumInfoStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "docSumInfo.txt"), "rw", false);
            this.pictureStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getFcDir(), "pictureStream.txt"), "rw", MainControl.isWeb);
            DirectoryEntry rootEntry = new DirectoryEntry();
            rootEntry.setName("Root Entry");
            rootEntry.setType(5);
            rootEntry.setChildId(3);
            rootEntry.setClassId(new byte[]{16, -115, -127, 100, -101, 79, -49, 17, -122, -22, 0, -86, 0, -71, 41, -24});
            DirEntry root = new DirEntry(rootEntry);
            CompoundFileWriter writer = new CompoundFileWriter();
            writer.setStore(this);
            entry = writer.createEntry("Current User", 2, userStream, -1, 0);
            root.add(entry);
            entry = writer.createEntry("\u0005SummaryInformation", 2, sumInfoStream, -1, 0);
            root.add(entry);
            entry = writer.createEntry("PowerPoint Document", 2, docStream, -1, 0);
            root.add(entry);
            entry = writer.createEntry("\u0005DocumentSummaryInformation", 2, docSumInfoStream, -1, 0);
            root.add(entry);
            this.recordWriter2 = new RecordWriter(docStream2);
            this.recordWriter = new RecordWriter(docStream);
            ItemList scheme = this.model.getColorScheme();
            this.colorScheme = scheme;
            this.writeDocument(docStream2, docStream);
            this.writeUnknownsBox(this.contentHeight - 36, userStream);
            this.currentUserStream = userStream;
            DocumentRegistry.updateProperties(doorsDocument);
            SummaryInfoWriter summaryWriter = new SummaryInfoWriter();
            summaryWriter.setStore(this);
            summaryWriter.write(sumInfoStream, doorsDocument, false);
            summaryWriter.setSection(1);
            summaryWriter.write(docSumInfoStream, doorsDocument, this.pruneShapeEntries());
            summaryWriter.setSection(0);
            if (this.pictureStream.length() > 0) {
                entry = writer.createEntry("Pictures", 2, this.pictureStream, -1, 0);
                root.add(entry, 0);
            } else {
                this.pictureStream.delete();
            }

            if (!this.dirty && this.enabled && this.docContext != null) {
                this.copyFrame(docStream, userStream);
            }
            boolean saved = writer.save(root, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.buffer = writer.getResultBytes();
            docStream2.delete();
            result = saved;
        } catch (IOException e) {
            result = false;
            ShapeUtil.logException(e);
        }
        return result;
    }

    @Override
    public void cancel() {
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
                        stream.writeInt(269549584);
                        stream.writeInt(length + 4);
                        stream.writeInt(285212671);
                        String picturePath = this.filePath + Delimiters.SEPARATOR + stream.getPosition() + Delimiters.SEPARATOR + length + ".ezf";
                        if (this.fontList != null) {
                            this.fontList.elementAt(pictureIndex++).setFilePath(picturePath);
                        }

                        if (source == null) {
                            source = FileUtil2.openStorage(picture, "r", MainControl.isWeb);
                        } else if (!source.getFile().getAbsolutePath().equals(picture.getAbsolutePath())) {
                            DataStream other = FileUtil2.openStorage(picture, "r", MainControl.isWeb);
                            other.seek(offset, true);
                            FileFormatUtil.transferBytes(other, stream, length);
                            other.close();
                            continue;
                        }

                        source.seek(offset, true);
                        FileFormatUtil.transferBytes(source, stream, length);
                    }
                } else {
                    File picture = new File(name);
                    if (picture.exists()) {
                        stream.writeInt(269549584);
                        stream.writeInt((int) picture.length() + 4);
                        stream.writeInt(285212671);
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
        int start = stream.getPosition();
        ShapeUtil.writeRecord(1036, 15, 0, stream);
        // 容器开始
        ShapeUtil.writeRecord(61442, 15, 0, stream);
        int containerStart = stream.getPosition();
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
        stream.writeInt(1);
        stream.writeInt(version + 1);
        this.byteStream.setVersion(version + 0);
        ShapeUtil.writeRecord(61443, 15, 0, stream);
        ShapeUtil.writeRecord(61444, 15, 40, stream);
        ShapeUtil.writeRecord(61449, 0, 16, stream);
        stream.writeZeros(16);
        ShapeUtil.writeRecord(61450, 0, 8, stream);
        stream.writeInt(this.byteStream.getVersion());
        stream.writeIntBE(83886080);
        stream.writeIntAt(containerStart + 20, stream.getPosition() - containerStart - 24);
        ShapeUtil.writeRecord(61444, 15, 72, stream);
        ShapeUtil.writeRecord(61450, 18, 8, stream);
        stream.writeInt(this.byteStream.getVersion() + 1);
        stream.writeInt(3584);
        ShapeUtil.writeRecord(61451, 131, 64, stream);
        stream.writeIntBE(-2130640896);
        stream.writeIntBE(557825);
        stream.writeIntBE(83886088);
        stream.writeIntBE(-1828593987);
        stream.writeIntBE(1744868353);
        stream.writeIntBE(-1902146816);
        stream.writeIntBE(-1090448896);
        stream.writeIntBE(302055169);
        stream.writeIntBE(2048);
        stream.writeIntBE(67307776);
        stream.writeIntBE(16131);
        stream.writeIntBE(16777472);
        stream.writeIntAt(containerStart - 4, stream.getPosition() - containerStart);
        stream.writeIntAt(start + 4, stream.getPosition() - start - 8);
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
            TableModel tableModel = this.context3.getModel(textObject);
            if (tableModel != null && tableModel instanceof FTModel) {
                FTModel ftModel = (FTModel) tableModel;
                SheetView sheet = EditableObject.getRecord().getDocument().getBook().getSheet(ftModel.getSheetID());
                if (sheet == null) {
                    return false;
                } else if (sheet.getData() == null) {
                    return false;
                } else if (sheet.getFilter() != null) {
                    sheet.getFilter();
                }
                for (int row = 0, rows = ftModel.getRowCount(), col, cols = ftModel.getColCount() - 1; row < rows; row++) {
                    for (col = 0; col < cols; col++) {
                        Object object = TableUtils.getCellObject(sheet, row, col);
                        if (object instanceof CellRange) {
                            CellRange range = (CellRange) object;
                            int start = range.getStartRow();
                            int end = range.getEndRow();
                            if (copyPictureData(sheet.getData(), start, end + 1)) {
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
        int zoom = this.model.getZoom();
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
        stream.writeInt(size * 4 + 4);
        stream.writeShort(1);
        stream.writeShort(size << 4);

        for (int i = 0; i < size; ++i) {
            stream.writeInt(this.attributeTable.at(i));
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
        this.hasExtras = false;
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
            this.context3.dispose();
            this.context3 = null;
        }

        this.background = null;
        this.animations = null;
        this.recordWriter2 = null;
        this.recordWriter = null;
        this.colorScheme = null;
        this.context = null;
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
        rw.writeByte(this.model.isLinkedType() ? 1 : 0);
        rw.writeByte(this.model.getRanges() ? 1 : 0);
    }
}
