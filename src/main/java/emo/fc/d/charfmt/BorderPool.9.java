package emo.fc.d.charfmt;

import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.base.BuildException;
import emo.base.IntArray;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.data.attr.core.AttrDefaults;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.fc.convert.DrawingLoader;
import emo.fc.convert.ShapeUtil;
import emo.fc.compound.CompoundDocument;
import emo.fc.doc.SummaryReader;
import emo.fc.compound.VbaExtractor;
import emo.fc.para.BookmarkTypes;
import emo.fc.para.IdAllocator;
import emo.main.MainControl;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.ErrorLog;
import app.wp.control.ProtectionUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import lombok.SneakyThrows;

public class BorderPool implements Builder {
	protected ChunkData[] blockStyles;
	protected int cellCount;
	public WPDocument document;
	public DoorsRecord position;
	protected DoorsRecord anchor;
	protected DoorsDocument dataReader;
	protected AttributeTable context;
	protected AttributeStyleManager alignModel;
	protected IdAllocator cpConverter;
	protected boolean converted;
	protected int mode;
	public Vector<String> oleLinkNames;
	protected boolean fitToPage, columnsEnabled, hasEndOffsets;
	protected int colWidthTwips;
	protected long[] blockStarts;
	protected long[] blockEnds;
	protected Vector<Long> blockOrder;
	public boolean hasBookmarks;
	public String[] bookmarkNames;
	public long[] bookmarkStarts, annotationEnds;
	public boolean[] bookmarkHasName, bookmarkHasEnd, bookmarkDone;
	public int bookmarkCount;
	public Vector<String> bookmarkLabels;
	public Vector<Long> bookmarkStartOffsets;
	public Vector<Long> bookmarkEndOffsets;
	public IntArray cacheC;
	public Hashtable<String, Integer> bookmarkIndex;
	public IntArray bookmarkBits;
	protected FileHeader settings;
	private DataStream bitStream;
	private DataStream formatB;
	private DataStream dataStream;
	private FieldConverter currentSpan;
	private ParagraphInfo currentParagraph;
	private short blockSize;
	private int segmentIndex;
	private int pendingIndex;
	protected boolean markDocFC;
	public int[] bookmarkIndices;
	protected float[] lineWidths;
	protected DrawingLoader drawingLoader;
	protected WordDocumentReader contextReader;
	private ArrayList<ParagraphInfo> paragraphPool;
	private ArrayList<SimpleAttributeSet> attributePool;
	private ArrayList<BorderInfo> borderPool;
	private ArrayList<TableInfo> pendingObjects2;
	private ArrayList<FieldConverter> markListAlt;
	private ArrayList<CellInfo> cellPool;
	private boolean finished;
	private boolean flagC;
	protected LineBuilder lineBuilder;
	private byte[] boundaryBuffer, buffer;
	private int dataMode;
	protected boolean flagE;
	protected int[] charWidths;
	protected int rowIndex;
	protected int currentHeight, colIndex, lineIndex, charIndex;
	protected int runIndex, runCount, rowCount, cellIndex;

	private int defaultFont = 0x006f;
	private int defaultHeight = 0x006f;
	private long baseOffset = 5764607523034234880L;
	protected int currentAttr = 0x00fb;
	private int currentRow = 0x00fb;
	private int fieldDepth = 0;
	private int tableDepth = 0;
	private int bufferPos = 0;
	private int bitPos = 0;
	private int nestLevel = 0;
	private int bitValue = 0;
	private int skipCount = 0;
	private int noteCount = 0;
	private int commentCount = 0;

	public CompoundDocument compoundFile;

	private String fileName;

	private Vector<Bookmark> collectBookmarks() {
		try {
			Vector<Bookmark> vector = new Vector<>();
			if (hasBookmarks && fitToPage) {
				collectFieldBookmarks(vector);
				return vector;
			}
			if (hasBookmarks) {
				for (int i = 0; i < bookmarkCount; i++) {
					if (bookmarkHasName[i] && bookmarkHasEnd[i] && !bookmarkDone[i]) {
						bookmarkDone[i] = true;
						String upperName = bookmarkNames[i].toUpperCase();
						if ("_PictureBullets".equals(bookmarkNames[i])) {
							continue;
						}
						if (upperName.startsWith("_HLK")) {
							bookmarkNames[i] = "_Hlk" + bookmarkNames[i].substring(4);
						} else if (upperName.startsWith("OLE_LINK")) {
							// 只保留在链接名单中登记过的书签，并从名单中移除
							if (oleLinkNames == null) {
								continue;
							}
							boolean found = false;
							int k = 0;
							while (k < oleLinkNames.size()) {
								if (bookmarkNames[i].equals(oleLinkNames.elementAt(k))) {
									oleLinkNames.removeElementAt(k);
									found = true;
									continue;
								}
								k++;
							}
							if (!found) {
								continue;
							}
						}
						if (bookmarkStarts[i] > annotationEnds[i]) {
							bookmarkStarts[i] = annotationEnds[i];
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(bookmarkNames[i]);
						bookmark.setType(BookmarkTypes.typeOf(bookmarkNames[i]));
						bookmark.setStart(cpConverter.toPosition(bookmarkStarts[i], false));
						bookmark.setEnd(cpConverter.toPosition(annotationEnds[i], false));
						vector.add(bookmark);
					}
				}
			}
			if (fitToPage) {
				for (int i = 0; i < contextReader.permissionCount; i++) {
					if (contextReader.permissionHasStart[i] && contextReader.permissionHasEnd[i]) {
						Bookmark bookmark = new Bookmark();
						bookmark.setName("\u6bcf\u4e2a\u4eba^" + ProtectionUtil.getUserName(-1) + ";" + i);
						bookmark.setType(7);
						bookmark.setStart(cpConverter.toPosition(contextReader.permissionStarts[i], false));
						bookmark.setEnd(cpConverter.toPosition(contextReader.permissionEnds[i], false));
						vector.add(bookmark);
					}
				}
			}
			return vector;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			return null;
		}
	}

	private void buildPasteLinks() {
		try {
			Vector<String> labels = bookmarkLabels;
			if (labels == null || bookmarkStartOffsets == null || bookmarkEndOffsets == null || cacheC == null) {
				return;
			}
			int size = labels.size();
			int size1 = bookmarkStartOffsets.size();
			int size2 = bookmarkEndOffsets.size();
			int size3 = cacheC.size();
			if (size == size1 && size1 == size2 && size2 == size3) {
				LinkRangeHandler handler = (LinkRangeHandler) document.getHandler(1);
				long start = -1L;
				long end = -1L;
				boolean found = false;
				for (int k = 0; k < size; k++) {
					String name = bookmarkLabels.elementAt(k);
					if (hasBookmarks) {
						for (int n = 0; n < bookmarkCount; n++) {
							if (bookmarkHasName[n] && bookmarkHasEnd[n] && bookmarkNames[n].equalsIgnoreCase(name)) {
								start = bookmarkStarts[n];
								end = annotationEnds[n];
								found = true;
								break;
							}
						}
					}
					if (found) {
						long linkStart = bookmarkStartOffsets.elementAt(k).longValue();
						long linkEnd = bookmarkEndOffsets.elementAt(k).longValue();
						int cacheValue = cacheC.get(k);
						int bitsValue = bookmarkBits.get(k);
						if (linkEnd > linkStart && linkStart > -1L && end >= start && start > -1L) {
							handler.addLink(bookmarkIndex != null && bookmarkIndex.get(name) != null
									? bookmarkIndex.get(name).intValue() : -1,
									start, end, bitsValue, cacheValue, linkStart, linkEnd);
						}
						found = false;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void initStyleLimits() {
		baseOffset = anchor.getEntryCount(23) * 4294967296L + 5764607523034234880L;
		if (anchor.getStyleLimit() > 251) {
			currentAttr = currentRow = anchor.getStyleLimit();
		}
	}

	private void adjustBlockEnds() {
		long[] ends = this.blockEnds;
		int length = ends.length;
		if (length < 1) {
			return;
		}
		int last = length - 1;
		if (ends[last] <= 0L && blockOrder != null) {
			// 按 blockOrder 重新生成起止位置
			ArrayList<Long> newEnds = new ArrayList<>();
			ArrayList<Long> newStarts = new ArrayList<>();
			int size = blockOrder.size();
			for (int k = 0; k < size; k++) {
				long value = blockOrder.get(k).longValue();
				for (int n = 0; n < length; n++) {
					if (value == blockEnds[n]) {
						newStarts.add(blockStarts[n]);
						newEnds.add(Long.valueOf(value + 1L));
						break;
					}
					if (value < blockEnds[n]) {
						newStarts.add(blockOrder.get(k));
						newEnds.add(Long.valueOf(value + 1L));
						break;
					}
					if (n == last) {
						newStarts.add(blockOrder.get(k));
						newEnds.add(Long.valueOf(value + 1L));
					}
				}
			}
			int newSize = newEnds.size();
			for (int k = 0; k < newSize; k++) {
				blockStarts[k] = newStarts.get(k);
				blockEnds[k] = newEnds.get(k);
			}
		} else if (blockOrder != null && ends.length == blockOrder.size()) {
			int count = blockEnds.length;
			for (int k = 0; k < count; k++) {
				if (blockOrder.get(k).longValue() == blockEnds[k]) {
					blockEnds[k] += 1L;
				}
			}
		}
	}

	public int allocateStyleIndex() {
		int index = anchor.getEntryCount(52);
		if (!flagC) {
			flagC = true;
			RangeStyle dis = new RangeStyle();
			dis.setIndex(index);
			dis.setKind((byte) 0);
			anchor.setEntry(52, index, dis);
			TextStyle dia = new TextStyle();
			dia.setLineSpacing(18.0F);
			dia.setChars(new char[1]);
			dia.setIndents(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 });
			dia.setFlags((byte) 0x007f);
			anchor.setEntry(53, index, dia);

			for (int i = 1; i < 9; i++)
				anchor.setEntry(53 + i, index, dia.clone());
			index++;
		}
		return index;
	}

	@Override
	@SneakyThrows
	public void buildFile(int mode) {
		//1.先设置不需要转换
		flagE = false;
		//2.读取文件必须信息
		try {
			//b.输入流信息
			blockSize = compoundFile.getBlockSize();
			bitStream = compoundFile.openStream("WordDocument");

			if (bitStream == null)
				throw new BuildException(3);
			settings = new FileHeader(bitStream);
			String fieldName = settings.useTable1 ? "1Table" : "0Table";
			formatB = compoundFile.openStream(fieldName);
			if (formatB == null)
				throw new BuildException(3);
			dataStream = compoundFile.openStream("Data");
		//3.进行文件转换
			//a.新建DocSheet对象
			position = mode == 1
					? DocumentRegistry.createForOpen(fileName)
					: DocumentRegistry.createForInsert(fileName);
			if (position == null)
				return;
			if (compoundFile.isEncrypted()) {
				position.setEncrypted(true);
			}
			anchor = position.getAttributeSheet();
			position.setModified(false);
			anchor.setModified(false);

			dataReader = position.getDoorsDocument();
		//4.创建AttributeTable
			context = dataReader.getAttributeTable();
			if (mode == 1) {
				String n = compoundFile.getPassword();
				if (n != null) {
					dataReader.setPassword(n);// 设置保护密码
					int type = compoundFile.getProtectionType();
					AppSettings.setProtectionType(dataReader, type);
					if (type >= 2 && type <= 9) {
						AppSettings.setEnforced(dataReader, compoundFile.isEnforced());
					}
				}
				if (compoundFile.getFormMode() == 2) {// 填充型窗体
					AppSettings.setEnforced(dataReader, true);
					dataReader.setFormFill(true);
				} else if (compoundFile.getFormMode() == 1 && compoundFile.getPrompt() != null) {// 操作提示字符串
					dataReader.setPrompt(compoundFile.getPrompt());
				}
				DataStream summaryInfo = compoundFile.openStream("\u0005SummaryInformation");
				DataStream docSumamrInfo = compoundFile.openStream("\u0005DocumentSummaryInformation");
				SummaryReader sInfo = new SummaryReader(dataReader);

				if (summaryInfo != null) {
					sInfo.read(summaryInfo, 1, 1); // summaryInformation
					summaryInfo.close();
				}

				if (docSumamrInfo != null) {
					sInfo.read(docSumamrInfo, 0, 1); // DocSummaryInformation
					docSumamrInfo.close();
				}
				sInfo.finish();
			} else if (compoundFile.getPassword() != null
					|| compoundFile.getFormMode() == 1 && compoundFile.getPrompt() != null) {// 操作提示字符串
				position.setProtected(true);
			}
			//5.创建Document对象
			document = (WPDocument) ContentTypeUtil.getInstance().getDocument(position, -1);
			ContentTypeUtil.getInstance().registerdocSheetForWP(document, position);
			// 6.创建AttributeStyleManage;
			alignModel = (AttributeStyleManager) document.getAttributeStyleManager();

			lineBuilder = new LineBuilder(this);
			//7.读取附加信息：如书签、域、边框等
			contextReader = new WordDocumentReader(this, settings, formatB, bitStream);
			if (!MainControl.forEIOConvert) {
				VbaExtractor importor = new VbaExtractor();
				importor.importVba(dataReader, position.getId(), compoundFile, "Macros");
				if (settings.fibVersion > 10) {
					byte[] data = contextReader.readVbaFib();
					if (data != null) {
						importor.writeVbaData(dataReader, position.getId(), data, "VBA_DOC_FIB");
					}
				}
			}

			initCaches();
			blockStyles = contextReader.readChunks();
			flagE = contextReader.readConvertFlag();
			contextReader.readFonts();

			int len = contextReader.fontNames.size();
			if (len > 0) {
				colWidthTwips = context.addFonts(contextReader.fontNames.toArray(new String[len]));
				// 生成内容值集合
				FontNameUtil.registerFonts(dataReader, contextReader.fontDescriptors.toArray(new FontDescriptor[len]));
			}
			contextReader.readStyleSheet();

			if (settings.customDataSize > 0) {
				try {
					readCustomData();
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}
			contextReader.readLists();
			columnsEnabled = contextReader.readColumnsEnabled();
			hasEndOffsets = contextReader.readHasEndOffsets();
			fitToPage = contextReader.readFitToPage();
			contextReader.readSections();
			contextReader.attachDocument(document);
			contextReader.readFields();
			charWidths = contextReader.readCharWidths();

			if (contextReader.primaryTable == null) {
				if (settings.primaryTableSize > 0)
					contextReader.readPrimaryTable();
			}

			if (contextReader.secondaryTable == null) {
				if (settings.secondaryTableSize > 0)
					contextReader.readSecondaryTable();
			}
			bookmarkIndices = contextReader.readBookmarkIndices();
			if (settings.drawingDataSize != 0) {
				drawingLoader = new DrawingLoader(settings, bitStream, formatB,
						dataStream, anchor, document, getFileContext());
				drawingLoader.load();
			}
			boundaryBuffer = new byte[blockSize];
			buffer = new byte[blockSize];

			//8.分段转换文本
			if (settings.fastSaved) {
				WpTextUtils.initDocument(document, position, defaultFont);
				defaultFont = 0x6f;
				defaultHeight = 0x6f;
				rowIndex = 0;
				currentParagraph = null;
				currentSpan = null;
				pendingIndex = 0;
				cellCount = 0;

				fieldDepth = 0;
				tableDepth = 0;
				bufferPos = 0;
				bitPos = 0;
				nestLevel = 0;
				bitValue = 0;
				skipCount = 0;
				noteCount = 0;
				commentCount = 0;
				dataMode = 0;
				beginSection(0);
				convertSegment(WpTextUtils.createBuilder(document, contextReader.segmentBounds[segmentIndex], defaultHeight, defaultFont), segmentIndex, position);
				if (contextReader.segmentBounds.length > segmentIndex + 1)
					contextReader.prepareSegment(contextReader.segmentBounds[segmentIndex + 1]);
				if (finished) {
					finishConversion(false);
				}
			} else {
				prepareText();
				defaultFont = 0x6f;
				defaultHeight = 0x6f;
				rowIndex = 0;
				currentParagraph = null;
				currentSpan = null;
				pendingIndex = 0;
				cellCount = 0;

				fieldDepth = 0;
				tableDepth = 0;
				bufferPos = 0;
				bitPos = 0;
				nestLevel = 0;
				bitValue = 0;
				skipCount = 0;
				noteCount = 0;
				commentCount = 0;
				dataMode = 0;
				beginSection(0);
				convertSegment(WpTextUtils.createBuilder(document, contextReader.segmentBounds[segmentIndex], defaultHeight, defaultFont), segmentIndex, position);
				if (contextReader.segmentBounds.length > segmentIndex + 1)
					contextReader.prepareSegment(contextReader.segmentBounds[segmentIndex + 1]);

				if (!finished) {
					convertParagraphs(50, false);
					return;
				} else
					finishConversion(false);
			}
			convertParagraphs(Integer.MAX_VALUE, false);
		} catch (BuildException f2) {
			throw f2;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			// 记录异常栈帧
			ErrorLog.logException(e);
			throw new BuildException(3);
		}
	}

	public void registerSection(FieldConverter conv) {
		if (conv.table != null) {
			pendingObjects2.add(conv.table);
		}
		markListAlt.add(conv);
	}

	public void recycleParagraphs(Vector<ParagraphInfo> vector) {
		if (vector != null && vector.size() > 0) {
			int size = vector.size();
			paragraphPool.ensureCapacity(paragraphPool.size() + size);
			attributePool.ensureCapacity(attributePool.size() + size);
			// 属性集单独回收，段落对象不再持有
			while (size-- > 0) {
				ParagraphInfo info = vector.elementAt(size);
				attributePool.add(info.attributes);
				info.attributes = null;
				paragraphPool.add(info);
			}
		}
	}

	public void recycleBorders(BorderInfo[] borders) {
		int length = borders.length;
		for (int i = 0; i < length; i++) {
			if (borders[i] != null) {
				borderPool.add(borders[i]);
			}
		}
	}

	public SimpleAttributeSet obtainAttributes() {
		int size = attributePool.size();
		if (size > 0) {
			SimpleAttributeSet attrs = attributePool.remove(size - 1);
			attrs.reset(AttrDefaults.EMPTY);
			return attrs;
		}
		return new SimpleAttributeSet(AttrDefaults.EMPTY);
	}

	public void releaseSection(FieldConverter conv) {
		CellInfo[] cells = conv.table.cells;
		if (cells != null) {
			for (CellInfo cell : cells) {
				if (cell != null) {
					if (cell.topBorder != null) {
						borderPool.add(cell.topBorder);
					}
					if (cell.leftBorder != null) {
						borderPool.add(cell.leftBorder);
					}
					if (cell.bottomBorder != null) {
						borderPool.add(cell.bottomBorder);
					}
					if (cell.rightBorder != null) {
						borderPool.add(cell.rightBorder);
					}
					if (cell.diagonalDown != null) {
						borderPool.add(cell.diagonalDown);
					}
					if (cell.diagonalUp != null) {
						borderPool.add(cell.diagonalUp);
					}
					cellPool.add(cell);
				}
			}
		}
		BorderInfo[] borders = conv.table.borders;
		if (borders != null) {
			int length = borders.length;
			for (int i = 0; i < length; i++) {
				if (borders[i] != null) {
					borderPool.add(borders[i]);
				}
			}
		}
		pendingObjects2.add(conv.table);
		markListAlt.add(conv);
	}

	@Override
	public void buildDispos() {
		boundaryBuffer = null;
		buffer = null;
		reset();
	}

	@Override
	public boolean buildFilePart(int addRecords) {
		convertParagraphs(addRecords, true);
		return true;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void cleanup() {
		FileFormatUtil.reset();
	}

	@Override
	public void finishBuild() {
		flushPending();
		ShapeUtil.finishSheet(anchor);
		if (markDocFC) {
			SimpleAttributeSet attrs = obtainAttributes();
			alignModel.setDocFC(attrs, true);
			document.setDocAttributes(attrs);
		}
		if (contextReader.protectionEnforced && contextReader.protectionType == 4
				&& !contextReader.protectionOverridden) {
			SimpleAttributeSet attrs = obtainAttributes();
			alignModel.setDocProtectMode(attrs, 3);
			document.setDocAttributes(attrs);
		}
	}

	@Override
	public DoorsDocument getDoorsDocument() {
		return dataReader;
	}
}
