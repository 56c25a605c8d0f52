package emo.fc.d.charfmt;

import emo.commonkit.ChartAttributes;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ShapeObject;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.main.MainControl;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import app.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.OffsetTable;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BorderPool implements Builder{

	public WPDocument document;
	public DoorsRecord position;
	protected DoorsRecord anchor;
	protected DoorsDocument dataReader;
	protected AttributeTable context;
	protected AttributeStyleManager alignModel;
	protected ParaAttributes cursorState;
	protected IdAllocator cpConverter;
	protected boolean converted;

	public boolean hasHeader;
	public IntArrayList headerStyle;
	public Vector<Byte> primaryBytes;
	public Vector<Byte> backupBytes;

	public int lineCount;
	public int lineIndex;

	protected Vector<Long> colWidths;

	public Vector<SheetOptions> pendingObjects;
	public Vector<TextSegment> attrList;
	public Vector<TextSegment> attrs;
	public Hashtable<TextSegment, SheetOptions> attrMap;

	protected FileHeader settings;

	protected boolean active;
	protected int adjustCount;

	private DataStream bitStream;

	private FieldConverter currentLine;
	private RunBuilder currentSpan;
	private short blockSize; // 块的字节数
	private int bitsN;
	int breakIndex;
	protected float[] charWidths;
	public Vector bookmarkFlags;
	protected boolean[] bookmarkFlags2;

	protected WordDocumentReader contextReader;
	private boolean[] flagArray;
	private FileContext elementLookup;
	private ArrayList<EditableObject> floatingObjects;

	private boolean dirty;
	private boolean finished;
	private int currentLevel;
	private Hashtable<Integer, Vector> indexVectors;
	private Vector elementsBuffer;
	private Hashtable<Integer, Vector<FieldConverter>> lineTable;
	private Vector<FieldConverter> lineList;
	private Hashtable<Integer, Vector<CellRange>> breakCache;
	private Vector<CellRange> bookmarkStack;
	private long blockOffset;
	private boolean cursorSet;
	private LineHandler lineHandler;
	private LineHandler handlerB;
	private boolean dataReady;

	protected int textStart;
	protected int textEnd;
	protected int bodyIndex;
	protected int boundary;
	protected int endOfSecond;
	protected int charIndex;
	protected int endOfFifth;
	protected int endOfSixth;
	protected int endOfSeventh;
	protected int extraStart;
	protected int extraEnd;

	private int defaultFont = 111;
	private Hashtable<Integer, Hashtable<Integer, Integer>> pendingFieldCounts = new Hashtable<Integer, Hashtable<Integer, Integer>>();
	private Hashtable<Integer, IntArrayList> pendingLinks = new Hashtable<Integer, IntArrayList>();
	private long baseOffset = 5764607523034234880L;
	protected int currentAttr = 251;
	private int currentRow = 251;
	private ReaderCache.Pending cache2 = new ReaderCache.Pending();
	private int bitPos = 0;
	private int bitValue = 0;

	/**
	 * 解析读取的数据并存放到document中
	 */
	private void flushLayout(boolean flag) {
		// Value 50 is never left empty: when every paragraph is a table row, style 0 is added as
		// the default.
		if (contextReader.styleIdList.size() == 0) // 若全部为表格行段，则插入一个默认属性，行段号为0
			contextReader.styleIdList.add(0);
		anchor.setValue(50, 1, contextReader.styleIdList.toArray());

		Vector<Bookmark> v = null;
		v = collectBookmarks();

		// Offsets are allocated and the index rebuilt before paragraphs and bookmarks are linked,
		// because those steps look up positions.
		cpConverter.allocate(anchor);

		/** 需重新建立索引 **/
		((OffsetTable) document.getPM()).resetIndex();

		// 将体外解析出来的段落entry最终处理
		CellUtil.sortAndLinkElements(attrs, document);

		// 将体内解析出来的bookmark信息最终处理
		if (v != null && v.size() > 0) {
			applyBookmarks(v);
		}
		applyPasteLinks();

		if (!dataReady) {
			int count = anchor.getCount(49);
			for (int i = 0; i < count; i++) {
				EditableObject shape = (ShapeObject) anchor.getValue(49, i);
				if (shape == null) {
					continue;
				}
				if (shape.getObjectType() == 7) {
					SolidObjectEditor editor = shape.getContent();
					if (editor == null || ((TextObject) editor).getRange() == null) {
						shape.setMode(1);
					}
				}
				int n = getSizeCache().getStringValueAsInt(i); // 返回对应的 action id
				// A positive id links this shape to its action object. Layout types 4 and 5 are
				// handled in the final pass below. Other linked objects are hidden.
				if (n > 0) {
					Integer id = Integer.valueOf(n);
					EditableObject action = elementLookup.getItemById(id);
					if (action != null) {
						shape.setAction(action);
						action.setOwner(shape);
						if (action.getObjectType() == 1) {
							TextObject object = (TextObject) action.getContent();
							if (object == null) {
								object = new TextObject(anchor, 13);
								action.setContent(object);
								currentAttr++;
								currentRow++;
								// Adds one to the upper 32 bits of baseOffset and leaves the low
								// 32 bits unchanged.
								baseOffset += 1L << 32;
							}
						}
						byte blockType = action.getLayoutType();
						if (blockType != 4 && blockType != 5) {
							action.setHidden(true);
						} else {
							// 布局类型为4或5的对象留待最后处理
							if (floatingObjects == null) {
								floatingObjects = new ArrayList<EditableObject>();
							}
							floatingObjects.add(action);
						}
					}
				}
			}
		}

		if (!dataReady && converted) {
			resolveFieldValues();
		}

		// 段落单元实体的最终处理
		if (!flag) {
			CellUtil.removeUnusedCellsAndAdjust(anchor, document, bookmarkFlags2, flagArray);
		} else {
			if (bookmarkFlags2 != null) {
				if (!dataReady) {
					CellUtil.normalizeCellAttrs(anchor, document, bookmarkFlags2.length);
					CellUtil.adjustListAfterEdit(document, -1L);
				} else if (finished) {
					CellUtil.removeUnusedCells(anchor, document, bookmarkFlags2);
				}
			}
		}

		if (!dataReady && bookmarkFlags != null) {
			// 每组三项：图形名称、原图形、位置
			int size = bookmarkFlags.size();
			// Entries come in threes: name, original shape, location. The size must be a multiple
			// of 3. The list is dropped afterwards, so this runs only once.
			for (int i = 0; i < size;) {
				String name = (String) bookmarkFlags.get(i++);
				EditableObject action = (ShapeObject) bookmarkFlags.get(i++);
				Integer loc = (Integer) bookmarkFlags.get(i++);
				EditableObject shape = ShapeUtil.createShape(name, anchor, 13, document);
				if (shape != null) {
					int num = action.getIndex(); // 下标
					anchor.insertValue(49, num, shape, 2);
					shape.setCoordinateState((byte) 1);
					shape.setLocationId(num);
					shape.setAnchorMode(1);
					if (!shape.isAnchored() || shape.getLayoutType() != 6 || shape.getAngle() == 0.0F) {
						// 设置相对位置
						shape.setBounds(action.getX(), action.getY(), action.getWidth(), action.getHeight(), true);
					}

					EditableObject parent = (EditableObject) action.getParent();
					if (parent != null) {
						shape.setParent((Object) parent);
						shape.setPositionID(parent.getPositionID());
						((GroupShape) parent).invalidate();
					} else {
						shape.setPositionID(action.getPositionID());
					}
					shape.setOffsetIndex(loc.intValue());
				} else {
					action.setMode(1);
					action.setContent((SolidObjectEditor) null);
				}
			}
			bookmarkFlags.clear();
			bookmarkFlags = null;

		}

		if (floatingObjects != null) {
			int count = floatingObjects.size();
			for (int i = 0; i < count; i++) {
				EditableObject action = floatingObjects.get(i);
				int drawingType = action.getDrawingType();
				int drawingId = action.getDrawingId();

				// Only visible deferred objects get their fields updated and are laid out again,
				// and layout is skipped during EIO conversion. Hidden ones are marked hidden.
				if (ChartAttributes.isVisible(context, drawingType, drawingId)) {
					SolidObjectEditor object = action.getContent();
					if (object instanceof TextObject) {
						Paragraph paragraph = ((TextObject) object).getRange();
						if (paragraph != null) {/* 更新域 */
							FieldHandler fh = (FieldHandler) document.getHandler(4);
							fh.update(paragraph.getStartOffset(document),
									paragraph.getLength(document),
									new int[] { 76, 80, 75, 49 });
						}
					}
					if (!MainControl.forEIOConvert) {
						action.setLayoutEnabled(false);
						action.setNeedsLayout(true);
						action.setLayoutEnabled(true);
					}
				} else {
					action.setHidden(true);
				}
			}
		}
		// 默认把这个索引清空
		if (floatingObjects != null) {
			floatingObjects.clear();
		}
	}
 
	/**
	 * 初始化位读取器变量及块内容
	 * 
	 * @param p
	 *            块内容
	 */
	private void initBitReader(
			byte[] p) {
		// The last byte of the block seeds the bit reader, so p must hold at least blockSize
		// bytes.
		bitValue = p[blockSize - 1];
		bitPos = 0;
		currentSpan = newTextRun();// 创建新文本段要素
	}

	/**
	 * Maps a character position to its text group (0 to 6) by the boundaries bodyIndex,
	 * endOfSecond, boundary, charIndex, endOfFifth, endOfSixth and endOfSeventh, which must be
	 * ascending. The first position of each group also calls beginBlock for it. Positions past
	 * endOfSeventh give 7 only when bodyIndex is nonzero, otherwise 0.
	 */
	private int columnFor(int cp) {
		if (cp < bodyIndex) {
			if (cp == 0)
				beginBlock(0);
			return 0;
		} else if (cp < endOfSecond) {
			if (cp == bodyIndex) {
				beginBlock(1);
			}
			return 1;
		} else if (cp < boundary) {
			if (cp == endOfSecond) {
				beginBlock(2);
				dirty = true;
			}
			// Group 2 can be entered at a position past endOfSecond. The dirty flag makes
			// beginBlock(2) run exactly once, and breakIndex keeps how far into the group that
			// first position was, e.g. endOfSecond 100 and cp 130 give 30.
			if (!dirty) {
				breakIndex = cp - endOfSecond;
				beginBlock(2);
				dirty = true;
			}
			return 2;
		} else if (cp < charIndex) {
			if (cp == boundary) {
				beginBlock(3);
			}
			return 3;
		} else if (cp < endOfFifth) {
			if (cp == charIndex) {
				beginBlock(4);
			}
			return 4;
		} else if (cp < endOfSixth) {
			if (cp == endOfFifth) {
				beginBlock(5);
			}
			return 5;
		} else if (cp < endOfSeventh) {
			if (cp == endOfSixth) {
				beginBlock(6);
			}
			return 6;
		} else if (bodyIndex != 0) {
			return 7;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the first entry of the column map whose block holds data past symbolType. The last
	 * byte of a block is its entry count, and the int at count * 4 is compared. For example,
	 * blockSize 512 and block 3 read the count at 3 * 512 + 511. Returns 0 in complex mode or when
	 * no block matches, which cannot be told apart from entry 0. bitValue is left holding the last
	 * count read.
	 */
	private int columnIndexFor(int segIdx, int symbolType) {
		if (!settings.complex) {
			int[] materialList = contextReader.getColumnMap() ; 
			int length = materialList.length ;
			for (; segIdx < length; segIdx++) {
				bitStream.seek(materialList[segIdx] * blockSize + blockSize - 1);
				// Moving the stream here also repositions it for any later reader of bitStream.
				byte count = (byte) (bitValue = bitStream.readByte());
				bitStream.seek(materialList[segIdx] * blockSize + count * 4);
				if (bitStream.readInt() > symbolType) // 如果要取的数据落在当前块后面，就返回当前块
					return segIdx;
			}
		}
		return 0;
	}

	private int lineWidthOf(FieldConverter fcText) {
		int length = 0;
		int size = fcText.runs.size();
		for (int i = 0; i < size; i++) {
			RunBuilder rb = (RunBuilder) fcText.runs.get(i);
			length += rb.runLength ;
		}
		return length;
	}

	/**
	 * The text arrays of the runs are changed in place. A trailing '\007' becomes '\n' and marks
	 * the cell ended, and a '\n' ending the run before it becomes a space. The line must have at
	 * least one run. Table lines go through advanceOffset and lineList instead. Every line is
	 * appended to elementsBuffer.
	 */
	private long advanceSegment(long cp, int idx, boolean pageMode) {
		if (!currentLine.lastBreak || currentLine.fieldState == null || currentLine.fieldState.tableInfo == null) {
			// 行末的'\007'改为'\n'，前一段末尾的'\n'改为空格
			int index = currentLine.runs.size() - 1; // 下标
			char[] temp = currentLine.runs.elementAt(index).text ;
			int len = temp.length;
			if (len > 0) {
				if (temp[len - 1] == '\007') {
					currentLine.runs.elementAt(index).text[len - 1] = '\n';
					currentLine.fieldState.cellEnded = true;
					if (index > 0) {
						temp = ((RunBuilder) currentLine.runs.elementAt(index - 1)).text;
						len = temp.length;
						if (len > 0) {
							if (temp[len - 1] == '\n') {
								currentLine.runs.elementAt(index - 1).text[len - 1] = ' ';
							}
						}
					}
				}
			}

			if (currentLine.fieldState.kind == 1) {
				handlerB = currentLine.pendingRun;
			}
		} else {
			cp = advanceOffset(cp, idx, pageMode);
			lineList.add(currentLine);
		}
		elementsBuffer.add(currentLine);
		return cp;
	}

	private void insertMarkupAt(Paragraph element, int index, DoorsRecord record) {
		// Once dataReady is set, results go to cache2 instead of the record.
		if (dataReady) {
			cache2.putElement101(element, index);
		} else {
			record.setValue(101, index, element);
		}
	}

	private void applyBookmarks(Vector<Bookmark> marks) {
		if (dataReady) {
			cache2.addBookmarks(marks);
		} else {
			int from = anchor.getUsedCount(63);
			// With no existing entries the bookmarks are sorted straight into anchor. Otherwise
			// they are appended after the existing ones and the whole set is sorted again.
			if (from == 0) {
				CellUtil.sortBookmarks(marks, document, anchor);
			} else {
				int size = marks.size();
				for (int i = 0; i < size; i++) {
					anchor.setValue(63, i + from, (Bookmark) marks.elementAt(i));
				}
				BookmarkHandler.createManager(document).bookmarkQuikSort();
			}
		}
	}

	private void setCacheFlag(boolean value) {
		// This flag is only ever switched on. Passing false never clears it.
		if (!cache2.fieldUpdate && value == true) {
			cache2.fieldUpdate = true;
		}
	}

	/**
	 * 
	 * @param cp
	 *            偏移长度
	 * @param idx
	 *            索引
	 * @param pageMode
	 *            为true时写入position，否则写入anchor
	 * @return
	 */
	private long commitCursor(long cp, int idx, boolean pageMode) {
		// Returns cp unchanged when the line has no runs. Otherwise it writes the line into
		// position when pageMode is true, or into anchor when it is false, and returns the offset
		// after it.
		long result = 0;
		if (currentLine.runs.size() == 0)
			return cp;
		if (idx >= 0) {
			if (idx < flagArray.length && !flagArray[idx] && alignModel.getBNIndex(currentLine.attributes) >= 0) {
				flagArray[idx] = true;
			}
		}

		// A line following a buffered field line that never reached lineList inherits a pending
		// break and that line's field kind, so it joins the same block.
		if (!currentLine.pendingBreak && lineList != null && lineList.size() > 0
				&& elementsBuffer != null && elementsBuffer.size() > 0 && elementsBuffer.lastElement() instanceof FieldConverter
				&& !lineList.lastElement().equals(elementsBuffer.lastElement())) {

			currentLine.pendingBreak = true;
			currentLine.fieldState = getLayoutState();
			currentLine.fieldState.kind = ((FieldConverter) elementsBuffer.lastElement()).fieldState.kind;
		}

		// blockOffset is set only by the first pending line of a block. Later lines keep it until
		// cursorSet is cleared.
		if (currentLine.pendingBreak) {
			if (!cursorSet) {
				blockOffset = cp;
				cursorSet = true;
			}
			long cp_ = computeOffset(cp, idx, pageMode);
			if (!cursorSet) {
				blockOffset = cp_;
				cursorSet = true;
			}
			result = cp_ + lineWidthOf(currentLine);
		} else {
			// Level 1 closes a block by building two paragraphs at blockOffset. Without a sheet,
			// cp snaps back to blockOffset when their low bits match. Deeper levels always rewind
			// to blockOffset.
			if (currentLevel == 1) {
				Object[] objs = buildFtSheet();
				if (objs != null) {
					Paragraph[] ps = new Paragraph[2];
					ps[0] = WpTextUtils.insertElement(document, (SimpleAttributeSet) objs[0],
							blockOffset, blockOffset + 1, ((SimpleAttributeSet) objs[3]).getOtherAttr());
					ps[1] = (Paragraph) objs[1];
					currentLevel = 0;
					if (pageMode) {
						insertSegment(document, ps, defaultFont, position, blockOffset, blockOffset + 1,
								(Paragraph) position.getValue(101, bitsN));
						++defaultFont;
					} else {
						anchor.putRanges(currentRow, ps);
						currentRow++;
					}
					cp = buildRangeAttr(ps, blockOffset);
					flushPending(idx);
					cursorSet = false;

					currentLine = (FieldConverter) objs[2];
				} else {
					cursorSet = false;
					if (WpTextUtils.getLowBits(cp) == WpTextUtils.getLowBits(blockOffset)) {
						cp = blockOffset;
					}
				}
				resetCaches();
			} else if (currentLevel > 1) {
				cp = blockOffset;
				currentLevel = 0;
				cursorSet = false;
				resetCaches();
			}

			// Each written line takes the next slot: defaultFont in page mode, currentRow
			// otherwise.
			if (pageMode) {
				result = flushBlock(position, defaultFont, cp);
				defaultFont++;
			} else {
				result = placeElement(anchor, currentRow, cp);
				currentRow++;
			}
		}
		return result;
	}

	private void beginBlock(int group) {
		hasHeader = false;
		lineCount = 0;
		lineIndex = 0;
		// The collections are allocated once and cleared on later calls. Group 0 always starts a
		// new attrs, and other groups create one only if it is missing. hasHeader stays false when
		// a group has no records.
		if (headerStyle == null || primaryBytes == null || backupBytes == null) {
			headerStyle = new IntArrayList();
			primaryBytes = new Vector<Byte>();
			backupBytes = new Vector<Byte>();
			pendingObjects = new Vector<SheetOptions>();
			attrList = new Vector<TextSegment>();
			attrMap = new Hashtable<TextSegment, SheetOptions>();
		} else {
			headerStyle.clear();
			primaryBytes.clear();
			backupBytes.clear();
			pendingObjects.clear();
			attrList.clear();
			attrMap.clear();
		}

		switch (group) {
		case 0:
			if (settings.recordCount0 > 0) {
				attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart0, settings.recordCount0, headerStyle,
						primaryBytes, backupBytes, 0);
			}
			break;
		case 1:
			if (settings.recordCount1 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart1, settings.recordCount1, headerStyle,
						primaryBytes, backupBytes, 1);
			}
			break;
		case 2:
			if (settings.recordCount2 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart2, settings.recordCount2, headerStyle,
						primaryBytes, backupBytes, 2);
			}
			break;
		case 3:
			if (settings.recordCount3 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart3, settings.recordCount3, headerStyle,
						primaryBytes, backupBytes, 3);
			}
			break;
		case 4:
			if (settings.recordCount4 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart4, settings.recordCount4, headerStyle,
						primaryBytes, backupBytes, 4);
			}
			break;
		case 5:
			if (settings.recordCount5 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart5, settings.recordCount5, headerStyle,
						primaryBytes, backupBytes, 5);
			}
			break;
		case 6:
			if (settings.recordCount6 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readSectionRecords(settings.recordStart6, settings.recordCount6, headerStyle,
						primaryBytes, backupBytes, 6);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs with a nonzero refCount and the same adjust width form one group. temp counts how many
	 * refCount changes the group spans, and rep counts its runs. For example, refCounts A, A, B at
	 * width 20 give rep 3 and temp 2, so all three runs get 40. The product is cast to short and
	 * wraps above 32767. Each counted run lowers adjustCount, and reaching 0 turns this pass off.
	 */
	private void equalizeWidths(int num) {
		if (active) {
			int temp = 0;
			int rep = 0;
			int refCount = 0;
			int begin = 0;
			short width = 0;
			for (int i = 0; i < num; i++) {
				RunBuilder cur = (RunBuilder) currentLine.runs.elementAt(i);
				if (cur.refCount != 0) {
					if (refCount == cur.refCount) {
						rep++;
					} else if (rep == 0) {
						width = alignModel.getTextAdjustWidth(cur.model);
						begin = i;
						rep = temp = 1;
						refCount = cur.refCount;
					} else {
						short tempWidth = alignModel.getTextAdjustWidth(cur.model);
						if (width == tempWidth) { // 在alignModel中匹配到的宽度一致
							rep++;
							temp++;
							refCount = cur.refCount;
						} else {
							refCount = cur.refCount; // 更新refceCount
							if (rep > 1 && temp > 1) {
								for (int j = begin; j < begin + rep; j++) {
									RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
									alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
								}
							}
							begin = i;
							width = tempWidth;
							temp = rep = 1;
						}
					}
					adjustCount--;
				} else {
					if (rep > 1 && temp > 1) {
						for (int j = begin; j < begin + rep; j++) {
							RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
							alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
						}
					}
					rep = 0;
					temp = 0;
					refCount = 0;
					begin = 0;
					width = 0;
				}
			}

			if (rep > 1 && temp > 1) {
				for (int j = begin; j < begin + rep; j++) {
					RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
					alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
				}
			}

			if (adjustCount == 0) {
				active = false;
			}
		}
	}

	private void flushPending(int symbolEntryCount) {
		if (pendingFieldCounts != null && !pendingFieldCounts.isEmpty()) {
			int symbolIndex;
			Hashtable<Integer, Integer> dict;
			long realOffset, tempOffset;
			Vector<Long> touchRowCounts = new Vector<Long>();
			int touchRowCount;
			Enumeration<Integer> spKeys = pendingFieldCounts.keys();
			while (spKeys.hasMoreElements()) {
				symbolIndex = spKeys.nextElement().intValue();
				DoorsRecord spRecord = dataReader.getBook().getSheet(symbolIndex).getRecord();

				// Each entry is removed as it is handled, so every pending count is applied only
				// once.
				dict = pendingFieldCounts.remove(Integer.valueOf(symbolIndex));
				Enumeration<Integer> rows = dict.keys();
				while (rows.hasMoreElements()) {
					int rowIndex = rows.nextElement().intValue();
					Object element = spRecord.getValue(rowIndex, 0);
					if (element instanceof TextRangeElement) {
						realOffset = ((TextRangeElement) element).getStartOffset(document);
					} else {
						continue;
					}
					// 查看在touchRowCounts中应该插入到哪里
					int size = touchRowCounts.size();
					int position = 0;
					for (int i = 0; i < size; i++) {
						tempOffset = touchRowCounts.get(i).longValue();
						if (realOffset > tempOffset) {
							if (i == size - 1) { // 放入最后面
								position = i + 1;
								break;
							}
						} else {
							position = i;
							break;
						}
					}

					touchRowCount = Integer.valueOf(dict.remove(Integer.valueOf(rowIndex)));
					for (int i = 0; i < touchRowCount; i++) {
						touchRowCounts.insertElementAt(realOffset, position);
					}
				}
			}
			shiftPositions(touchRowCounts, symbolEntryCount);
		}

		if (pendingLinks != null && !pendingLinks.isEmpty()) {
			Vector<Vector<Vector<Long>>> dataMap = new Vector<Vector<Vector<Long>>>();

			int tableIndex;
			Vector<Long> palateQueue;
			IntArrayList realLinks;
			int count;
			int rowIndex;
			Object obj;
			TextLeafElement element;
			Enumeration<Integer> spKeys = pendingLinks.keys();
			while (spKeys.hasMoreElements()) {
				tableIndex = spKeys.nextElement().intValue();
				DoorsRecord spRecord = dataReader.getBook().getSheet(tableIndex).getRecord();

				realLinks = pendingLinks.remove(Integer.valueOf(tableIndex));

				Vector<Vector<Long>> rowRanges = new Vector<Vector<Long>>();
				palateQueue = new Vector<Long>();
				int size = realLinks.size();
				for (int j = 0; j < size; j++) {
					rowIndex = realLinks.get(j);
					// A negative row closes a group: its start and end (start plus the lengths of
					// its leaf elements 1 onward) are added. Positive rows add only their start.
					// For example, links 4, 7, -9 give one group of start4, start7, start9 and
					// end9. A trailing group with no negative row never reaches dataMap.
					if (rowIndex < 0) {
						// 负数行号：记录该行的起止偏移，并结束当前分组
						rowIndex = -rowIndex;
						obj = spRecord.getValue(rowIndex, 0);
						if (obj instanceof TextRangeElement) {
							long cp = ((TextRangeElement) obj).getStartOffset(document);
							palateQueue.add(Long.valueOf(cp));

							count = spRecord.getCount(rowIndex);
							for (int i = 1; i < count; i++) {
								element = (TextLeafElement) spRecord.getValue(rowIndex, i);
								if (element != null) {
									cp = cp + element.getLength();
								}
							}
							palateQueue.add(Long.valueOf(cp));
							rowRanges.add(palateQueue);
							palateQueue = new Vector<Long>();
						}
					} else {
						obj = spRecord.getValue(rowIndex, 0);
						if (obj instanceof TextRangeElement) {
							palateQueue.add(Long.valueOf(((TextRangeElement) obj).getStartOffset(document)));
						}
					}
				}
				dataMap.add(rowRanges);
			}
			buildOffsetTable(dataMap, symbolEntryCount);
		}
	}

	private void restoreState(int p_indent) {
		// Restores the state saved under this key and removes it. A missing key leaves all three
		// fields null.
		elementsBuffer = indexVectors.remove(Integer.valueOf(p_indent));
		lineList = lineTable.remove(Integer.valueOf(p_indent));
		bookmarkStack = breakCache.remove(Integer.valueOf(p_indent));
	}
}
