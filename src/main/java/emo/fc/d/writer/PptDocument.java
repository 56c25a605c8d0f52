package emo.fc.d.writer;

import com.android.a.a.g;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.fileconvert.LoadTask;
import emo.fc.compound.CompoundDocument;
import emo.fc.doc.SummaryReader;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.convert.FileContext;
import emo.fc.convert.ObjectReader;
import emo.fc.convert.ShapeUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;
import emo.style.FormulaException;
import emo.style.IntArrayList;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class PptDocument extends AbstractBuilder implements Builder {

	/**
	 * 类型
	 */
	protected int recordType;

	/**
	 * 长度
	 */
	private int recordLength;

	/**
	 * persist 目录偏移
	 */
	private int persistOffset;

	/**
	 * 配色索引
	 */
	public byte colorIndex;

	/**
	 * 最大幻灯片索引
	 */
	public int maxSlideIndex;

	// 解析后的记录
	protected DoorsRecord attrSheet;

	private int recordInstance;

	/**
	 * 进度
	 */
	public int progress;

	// 解析后的文档
	public DoorsRecord document;

	public Vector<ShapeGroup> sections;

	// 当前流
	private DataStream currentStream;

	private RecordReader reader;

	protected Vector<String> stringList;

	protected Hashtable<String, Integer> nameIndex;

	protected int pendingCount;

	public IntArrayList primaryStorage;

	public IntArrayList secondaryStorage;

	public IntHashtable2 shapeCache, recordCache, styleCache, bulletCache;

	/**
	 * 文本索引
	 */
	public HashMap<Integer, String> textByIndex;

	// 记录头
	public int[] header;

	public HashMap<Integer, TextAnimation> shapesById;

	public Vector<ShapeGroup> textGroups;

	public Vector<ShapeGroup> masters;

	protected ObjectReader pictureStore;

	public boolean dirty;

	private FileContext fontTable;

	// 配色
	public g colorScheme;

	public byte[] enabledFlags;

	public byte[] disabledFlags;

	public Vector<String> fileNames;

	public char[] periodChars;

	public char[] blankChars;

	public char[] parenChars;

	public char[] closeParenChars;

	public static boolean cacheEnabled = true;

	public HashMap<Integer, int[]> offsetsByType = new HashMap<Integer, int[]>();

	private CompoundDocument options;
	public File file;
	private String path;
	public LoadTask listener;

	public PptDocument(CompoundDocument options, File file, LoadTask listener) {
		this(options, file, listener, true);
	}

	public PptDocument(CompoundDocument options, File file, LoadTask listener, boolean cacheFlag) {
		this.options = options;
		this.file = file;
		this.path = file.getPath();
		recordInstance = -1;
		this.listener = listener;
		cacheEnabled = cacheFlag;
	}

	public PptDocument(CompoundDocument options, String path, LoadTask listener) {
		this(options, path, listener, true);
	}

	public PptDocument(CompoundDocument options, String path, LoadTask listener, boolean cacheFlag) {
		this.options = options;
		this.file = null;
		recordInstance = -1;
		this.path = path;
		this.listener = listener;
		cacheEnabled = cacheFlag;
	}

	@Override
	public PendingEdit getDos() {
		return null;
	}

	private void readSlideRecords(int length, PresentationModel model) {
		currentStream.setFlags(length);
		DocConvertUtil.readHeader(currentStream, header);

		if (header[1] != 4085) {
			currentStream.setFlags(currentStream.readVersion() - 36);
			DocConvertUtil.readHeader(currentStream, header);

			if (header[1] != 4085) {
				currentStream.setFlags(currentStream.readVersion() - 8);

				DocConvertUtil.readHeader(currentStream, header);

				while (header[1] != 4085 && currentStream.available() >= 9) {
					currentStream.setFlags(currentStream.available() - 9);
					DocConvertUtil.readHeader(currentStream, header);
				}
			}

		}

		if (header[1] == 4085) {
			shapeCache = new IntHashtable2();
			HashSet<Integer> visitedOffsets = new HashSet<Integer>();

			// 依次读取各条记录及其持久目录，直到偏移为0
			while (true) {
				readRecordHeader(model);
				readPersistDirectory();
				if (recordLength == 0 || !visitedOffsets.add(recordLength)) {
					break;
				}

				currentStream.setFlags(recordLength + 8);
			}

		} else {
			new FormulaException(3);
		}

	}

	private void readRecordHeader(PresentationModel model) {
		recordType = currentStream.readUnsignedByte();
		currentStream.truncate(4);
		recordLength = currentStream.readUnsignedByte();
		persistOffset = currentStream.readUnsignedByte();

		if (recordInstance == -1) {
			defaultMasterKey = recordType; // choice: the newest edit's lastSlideIdRef, the master id DocumentWriter.writeDocumentHeader writes in master view (5), where StyleLoader.loadHeaderRecords looks it up
			currentStream.truncate(8);

			int status, length;

			switch (recordInstance = currentStream.readShort()) {

			case 8:
				length = 3;
				break;
			case 4:
				length = 7;
				break;
			case 3:
				length = 9;
				break;
			case 2:
				length = 5;
				break;
			case 10:
				length = 5;
				break;
			case 5:
				model.setViewMode(8); // choice: MS-PPT 2.3.3 UserEditAtom.lastView is the last view type; this switch is the inverse of DocumentWriter.mapShapeType, which writes lastView from getShadowOffset (= getViewMode)
				return;
			default:
				status = 0;
				model.setViewMode(status);
				return;
			}

			status = length;
			model.setViewMode(status);
		}
	}

	private void ensureHeader() {
		if (header == null) {
			header = new int[5];
		}
	}

	private int readEnvelope() throws FormulaException {
		currentStream.setFlags(2);
		int length = currentStream.readInt();

		currentStream.truncate(4);
		if (length != 4086) {
			throw new FormulaException(1);
		}

		currentStream.truncate(8);
		return currentStream.readUnsignedByte();
	}

	/**
	 * 读取持久性目录
	 */
	private void readPersistDirectory() {
		currentStream.setFlags(persistOffset);
		long offset = currentStream.available();
		currentStream.truncate(4);

		/*
		 * 计算新偏移量(这是当前偏移量加上数据长度)。将循环读取目录项，直到有足够的数据
		 */
		long end = offset + currentStream.readUnsignedByte() + 8;

		int pID;
		int persistID;

		while (currentStream.available() < end) {
			long entryStart = currentStream.available();
			pID = currentStream.readInt();
			persistID = currentStream.readInt();
			pID |= (persistID & 0xF) << 16; // choice: MS-PPT PersistDirectoryEntry (in the 2.3.4 PersistDirectoryAtom): persistId is the low 20 bits (unsigned), cPersist the high 12

			for (int offsetsAndCount = persistID >> 4; offsetsAndCount > 0
					&& currentStream.available() < end; offsetsAndCount--) {
				persistID = currentStream.readUnsignedByte();

				if (shapeCache.get(pID) == null) {
					shapeCache.put(pID, persistID);
				}
				pID++;
			}

			if (currentStream.available() <= entryStart) {
				break;
			}
		}
	}

	public FileContext getFileContext() {
		if (fontTable == null) {
			fontTable = new FileContext();
		}
		return fontTable;
	}

	@Override
	public void buildFile(int load) throws FormulaException, IOException {
		ensureHeader();

		DoorsRecord document = null;
		if (load == 1) {
			document = DocumentRegistry.openTableSheet(this.path);
		} else {
			document = DocumentRegistry.createPreviewSheet(this.path);
		}

		this.document = document;
		if (document == null) {
			return;
		}

		if (options.isWrapped()) {
			this.document.setWrapped(true);
		}

		int keySize;
		String keyStr = options.getPassword();
		if (keyStr != null && keyStr.length() > 0) {
			this.document.getDocument().setPassword(keyStr);

			keySize = options.getKeySize();
			AppSettings.setKeySize(this.document.getDocument(), keySize);

			keySize = options.getAlgorithmId();
			AppSettings.setAlgorithmId(this.document.getDocument(), keySize);
		}

		if (load == 1) {
			int encryptFlag = options.getFileFlags();
			if (encryptFlag == 1 && options.getVerifiedPassword() != null) {
				this.document.getDocument().setPassword(options.getVerifiedPassword());
			} else if (encryptFlag == 2) {
				this.document.getDocument().setWrapperFile(true);
			}
		}

		// 文档记录
		attrSheet = this.document.getMainSheet(); // choice: the opened document's main sheet, which holds the named shows (row 81) RecordReader reads from docInfo; the first-commit SlideshowParser takes it right after opening and stores row 81 there
		docInfo = attrSheet;

		PresentationModel model = new PresentationModel((app.doors.Host) this.document); // choice: the opened record is the Host (CellGrid, the one Host class); cast as the twin passages SlideshowParser:2424 and PresentationView:151 pass it
		model.initialize();

		this.document.setAttribute(100, 0, model);

		openDocument(load, options, model);
	}

	public void openDocument(int load, CompoundDocument root, PresentationModel model)
			throws FormulaException, IOException {
		// 获取当前用户流
		currentStream = root.openNamedStream("Current User");
		if (currentStream == null)
			throw new FormulaException(1);

		int recordVersion = readEnvelope();
		currentStream.reset();
		currentStream = null;

		SummaryReader summaryReader = null;

		/**
		 * 摘要信息
		 */
		if ((currentStream = root.openNamedStream("\u0005DocumentSummaryInformation")) != null) {
			summaryReader = new SummaryReader(this.document.getDocument());
			summaryReader.setBuilder(this);
			summaryReader.read(currentStream, 0, load == 1 ? 3 : 2);
			currentStream.reset();
			currentStream = null;
		}

		if (load == 1) {
			if ((currentStream = root.openNamedStream("\u0005SummaryInformation")) != null) {
				if (summaryReader == null)
					summaryReader = new SummaryReader(this.document.getDocument());

				summaryReader.read(currentStream, 1, 1);
				currentStream.reset();
				currentStream = null;
			}

			if (summaryReader != null) {
				summaryReader.apply();
			}

		}

		currentStream = root.openNamedStream("PowerPoint Document");
		if (currentStream == null) {
			throw new FormulaException(3);
		}

		pictureStore = new ObjectReader(currentStream, root.openNamedStream("Pictures"), attrSheet, getFileContext());

		// 记录headers
		readSlideRecords(recordVersion, model);
		reader = new RecordReader();
		reader.load(currentStream, model, this);
	}

	/**
	 * 从索引生成的形-成组
	 *
	 * @param fc
	 *            文件上下文
	 * @param doc
	 *            文档
	 */
	public void buildShapeGroups(FileContext fc, DoorsRecord doc) {
		if (this.shapesById == null || this.shapesById.size() <= 0) {
			return;
		}

		textGroups = new Vector<ShapeGroup>();

		ShapeGroup shapeGroup = null;
		for (int pageIdx = 0; pageIdx <= maxSlideIndex; pageIdx++) {
			TextAnimation ua = this.shapesById.get(pageIdx);
			if (ua == null) {
				continue;
			}

			EditableObject shape = fc.getItemById(Integer.valueOf(ua.getNodeId()));
			int type;

			if (shape != null) {
				SolidObjectEditor shapeModel = shape.getEditor();
				if (shapeModel != null && shapeModel.getContentType() == 7
						&& ua.getStartIndex() == -1) {
					ua.setAlignIndex(0);
				}
				type = shape.getShapeType();

				if (type != -1) {
					if (ua.getDirection() == 0 || shapeGroup == null) {
						shapeGroup = new ShapeGroup(doc);
						textGroups.add(shapeGroup);
					}
					shapeGroup.insertShapeAt(type, ua, shapeGroup.shapeCount(), false);
				}
			}
		}

		// 清理
		this.shapesById.clear();
		this.shapesById = null;
	}

	public void readColorScheme(DataStream ds) {
		colorIndex = -1;
		ds.truncate(3);
		byte status0 = ds.readByte();

		if (status0 >= 0 && status0 <= 7)
			colorIndex = status0;
		else {
			if (status0 == -1)
				colorIndex = -3;
			ds.setFlags(ds.available() - 4);
			int r, g, b;
			r = ds.readStatus();
			g = ds.readStatus();
			b = ds.readStatus();
			ds.truncate(1);
			this.colorScheme = ConstantPool.colorFromRgb(r, g, b);
		}
	}

	// 返回默认标志位
	public byte[] getDefaultFlagBytes(boolean isAll) {
		if (isAll) {
			if (enabledFlags == null) {
				enabledFlags = new byte[9];
				enabledFlags[0] = 1;
			}
			return enabledFlags;
		}

		if (disabledFlags == null) {
			disabledFlags = new byte[9];
			disabledFlags[0] = 2;
		}
		return disabledFlags;
	}

	public char[] getSuffixChars(final short style) {
		switch (style) {
		case 12:
		case 8:
		case 10:
			if (this.parenChars == null) {
				this.parenChars = new char[] { '(', 0, ')' };
			}
			return this.parenChars;
		case 13:
		case 16:
		case 26:
		case 18:
		case 19:
			if (this.blankChars == null) {
				this.blankChars = new char[1];
			}
			return this.blankChars;
		case 2:
		case 5:
		case 9:
			if (this.closeParenChars == null) {
				this.closeParenChars = new char[] { 0, ')' };
			}
			return this.closeParenChars;
		default:
			if (this.periodChars == null) {
				this.periodChars = new char[] { 0, '.' };
			}
			return this.periodChars;
		}
	}
	/**
	 * 更新进度
	 *
	 * @param total
	 *            总数
	 */
	public void updateProgress(int total) {
		int prog = ++progress * (90) / total;
		
	}

	@Override
	public void buildDispos() {
		dispose();
	}

	@Override
	public boolean buildFilePart(int type) {
		if (reader != null && reader.context != null) {
			try {
				reader.context.processRecordBatch(type); // choice: processRecordBatch(n) builds the next n deferred slides, the part step (RecordReader calls processRecordBatch(1) for the first part)
				if (!reader.context.isPending()) { // choice: isPending is hasPending, true while deferred slides remain (processRecordBatch clears it after the last)
					reader.context.loadFooterRecords(); // choice: finishBuild is the step after the last slide; the load-all path (RecordReader.load, cacheEnabled) runs loadFooterRecords there
					reader.context.layoutBuilder.finish(); // choice: the end-of-read step after the last slide; the load-all twin RecordReader.load runs context.layoutBuilder.finish() beside loadFooterRecords (it resolves the slide links the deferred slides left pending)
				}

				finish(); // choice: the first commit's @Override onPartBuilt() member of this class is finish() now (the Builder hook)
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	public boolean isBuildAll() {
		if (reader != null && reader.context != null) {
			return !reader.context.isPending(); // choice: as in buildFilePart, isPending tells that deferred slides remain
		}
		return true;
	}

	@Override
	public int getFileType() {
		return 6;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void prepare() {
		FileFormatUtil.ensureDirectories();
	}

	@Override
	public void finish() {
		ShapeUtil.applyTextFlags(this.attrSheet);
	}

	@Override
	public DoorsDocument getDocument() {
		return this.document != null ? this.document.getDocument() : null;
	}

	@Override
	public void dispose() {
		if (reader != null) {
			reader.release();
		}
		if (currentStream != null) {
			currentStream.reset();
			currentStream = null;
		}
		if (primaryStorage != null) {
			primaryStorage.clear();
			primaryStorage = null;
		}
		if (secondaryStorage != null) {
			secondaryStorage.clear();
			secondaryStorage = null;
		}
		if (styleCache != null) {
			styleCache.clear();
			styleCache = null;
		}
		if (textByIndex != null) {
			textByIndex.clear();
			textByIndex = null;
		}
		if (recordCache != null) {
			recordCache.clear();
			recordCache = null;
		}
		if (bulletCache != null) {
			bulletCache.clear();
			bulletCache = null;
		}
		if (sections != null) {
			sections.clear();
			this.sections = null;
		}
		if (shapesById != null) {
			shapesById.clear();
			this.shapesById = null;
		}
		if (offsetsByType != null) {
			offsetsByType.clear();
			offsetsByType = null;
		}
		if (nameIndex != null) {
			nameIndex.clear();
			nameIndex = null;
		}
		if (stringList != null) {
			stringList.clear();
			stringList = null;
		}
		if (slides != null) {
			slides = null;
		}
		if (shapeCache != null) {
			shapeCache.clear();
			shapeCache = null;
		}
		if (header != null) {
			header = null;
		}
		if (colorScheme != null) {
			colorScheme = null;
		}


		if (fileNames != null) {
			fileNames.clear();
			fileNames = null;
		}


		if (pictureStore != null) {
			pictureStore.release();
			pictureStore = null;
		}
		if (fontTable != null) {
			fontTable.reset();
			fontTable = null;
		}

		if (options != null) {
			options.close();
			options = null;
		}
		this.file = null;
		progress = 0;
	}

	public ShapeContentWriter[] slides;

	// The document information record (the same record as attrSheet), as the style and shape
	// readers name it.
	public DoorsRecord docInfo;

	// Objects read for the current slide, the ones waiting for their slide, and lookups by id.
	public Vector<Object> objects;
	public Vector<Object> pendingObjects;
	public Vector<ShapeGroup> shapeRefs;
	public HashMap<Integer, Object> objectMap;
	public HashMap<Integer, Object> shapeMap;

	// Layout slides, and the masters or layouts the reader is filling.
	public Vector<ShapeGroup> layouts;
	public Vector<ShapeGroup> currentGroups;
	public Integer defaultMasterKey;

	public int rangeId;

	// The animation values read with each build tag (AnimationInfo: highlight, dim, build type,
	// sound), by tag; the client-data reader (emo.fc.convert.RecordReader) stores them.
	public HashMap<Integer, int[]> slotMap;

	// The index of the record being read among those with stream offsets (StyleLoader sets it
	// before seeking to the record).
	public int recordIndex;

	public void setRecordIndex(int index) {
		this.recordIndex = index;
	}
}
