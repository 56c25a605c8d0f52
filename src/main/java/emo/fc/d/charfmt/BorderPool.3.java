package emo.fc.d.charfmt;

import app.doors.Sheet;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.doc.model.Paragraph;
import emo.iface.view.ViewModel;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Vector;

public class BorderPool implements Builder {
	protected int cellCount;
	public WPDocument document;
	public Sheet position;
	protected Sheet anchor;
	protected ViewModel viewModel;
	protected AttributeStyleManager alignModel;
	protected boolean ready;
	protected int rangeStart;
	protected int rangeEnd;
	protected String[] labels;
	protected boolean columnsEnabled;
	protected String[] columnTitles;
	protected IntArrayList bottomStyle;
	protected int endRow;
	protected int frozenRows;
	public boolean hasBookmarks;
	public String[] bookmarkNames;
	public long[] bookmarkStarts;
	public long[] annotationEnds;
	public boolean[] bookmarkHasName;
	public boolean[] bookmarkHasEnd;
	public int[] annotationKinds;
	protected FileInfo settings;
	private DataStream bitStream;
	private DataStream dataStream;
	private FieldConverter currentLine;
	private int bitsP;
	private long bitStateA;
	private long bitStateB;
	private long bitStateC;
	private long bitStateD;
	protected IntArrayList cacheE;
	protected IntArrayList cacheF;
	protected IntArrayList cacheG;
	protected IntArrayList cacheH;
	public int[] bookmarkIndices;
	int breakIndex;
	protected long storyOffset;
	protected ContextReader contextReader;
	private int bodyOffset;
	private int nextElement;
	private Vector<FieldConverter> markList;
	private FileContext elementLookup;
	private int leftRunOffset;
	private int rightRunOffset;
	private ArrayList<EditableObject> floatingObjects;
	private boolean dirty;
	private int currentPageIndex;
	private IntArrayList styleCache;
	private boolean converted;
	private int[] dataInts;
	private int[] dataIntsAlt;
	private int[] dataIntsMore;
	protected int[] marks;
	protected int currentHeight;
	protected int rowIndex;
	protected int colIndex;
	protected int boundary;
	protected int breakIndex2;
	protected int footnoteIndex;
	protected int colCursor;
	private int defaultFont = 111;
	private int defaultHeight = 111;
	private Vector<FieldConverter> horizontalItems = new Vector<>();
	private Vector<FieldConverter> pendingB = new Vector<>();
	protected int commentCol = -1;
	private long baseOffset = 5764607523034234880L;
	protected int currentAttr = 251;
	private int currentRow = 251;
	private EntryLists[] breakMap = null;
	private boolean[] borderFlags = new boolean[6];
	private ComposeCache.State cache2 = new ComposeCache.State();

	/**
	 * Lays out the secondary stories in order: text boxes (5), header text boxes (6), headers (2),
	 * comments (3), footnotes (1) and endnotes (4). Each story's range comes from running sums of
	 * the settings lengths. With mainLength 100 and footnoteLength 20, the header story starts at
	 * alignedHeight(120).
	 */
	private void composeBlocks() {
		int textBoxBreak;
		int textBoxCol;
		if (this.settings.textBoxLength > 0) {
			beginBlock(5);
			this.currentHeight = (this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength);
			int startPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength);
			int savedBitsP = this.bitsP;
			// The text-box length is capped at the last cacheG entry, so reading stops at the last
			// recorded boundary. With textBoxLength 50 and a last entry of 40, endPos is aligned
			// at base + 40. cacheG must not be empty.
			int endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength + (this.settings.textBoxLength > (this.cacheG.get(this.cacheG.size() - 1)) ? (this.cacheG.get(this.cacheG.size() - 1)) : this.settings.textBoxLength));
			textBoxBreak = findFirstBreak(0, startPos);
			textBoxCol = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(textBoxBreak, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(textBoxCol, startPos, rows);
				// bitsP is restored after loadRowBlock, so each story starts from the same bit
				// position; cellCount is reset to match.
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 5, this.baseOffset, this.leftRunOffset)) {
						if (this.endRow < this.cacheG.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.leftRunOffset += this.currentLine.runLength;

					// The end of the current record comes from cacheG[endRow + 1]. After the last
					// entry this is -1, so the equality below never holds and the else-branch
					// closes a record after every line.
					int thisMaxRowPos = this.endRow < this.cacheG.size() - 1 ? this.cacheG.get(this.endRow + 1) : -1;
					if (thisMaxRowPos == this.leftRunOffset) {
						int markCount = markList.size();
						// When more than one line was collected, a trailing line with total length
						// below 2 is dropped before the record is built.
						if (markCount > 1
								&& markList.get(markCount - 1).totalLength() < 2) {
							markList.remove(markCount - 1);
						}

						// 新的行记录开始, 应该清除掉可能的行内偏移
						this.baseOffset &= 0xFFFFFFFF00000000L;

						EditableObject eo;
						int uniqueID = 0;
						if (this.endRow < this.cacheE.size()) {
							uniqueID = this.cacheE.get(this.endRow);
							eo = elementLookup.getItemById(Integer.valueOf(uniqueID));
						} else {
							eo = null;
						}
						// An id of 0 counts as no object. Types 7, 1, 22 and 28 get a text-box
						// element. Any other type discards the collected lines and only advances
						// the record.
						if (eo != null && uniqueID != 0) {
							int cellType = eo.getObjectType();
							if (cellType != 7
									&& cellType != 1
									&& cellType != 22
									&& cellType != 28) {
								markList.clear();
								this.endRow++;
								// 一行记录完成
								if (hasBookmarks) {
									// After a skipped record, kind-5 bookmarks whose start or end
									// lies at or after the record start lose their name or end
									// flag.
									for (int i = 0, len = bookmarkNames.length; i < len; i++) {
										if (this.annotationKinds[i] == 5) {
											if (this.bookmarkHasName[i]
													&& this.bookmarkStarts[i] >= this.baseOffset) {
												this.bookmarkHasName[i] = false;
											}
											if (this.bookmarkHasEnd[i]
													&& this.annotationEnds[i] >= this.baseOffset) {
												this.bookmarkHasEnd[i] = false;
											}
										}
									}
								}
							} else {
								boolean isPageCode = cellType == 28;
								if (isPageCode) {
									eo.setObjectType(7);
								}
								TextObject to = (TextObject) eo.getInnerText();
								if (to == null) {
									to = new TextObject(this.anchor, 13);
									eo.setInnerText(to);
								}
								int lineCount = markList.size();
								readFileIds();
								for (int i = 0; i < lineCount; i++) {
									this.currentLine = markList.elementAt(i);

									// 文本框包括页码，使用默认对齐方式
									if(isPageCode && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2){
										this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
									}
									
									this.baseOffset = commitCursor(
											this.baseOffset,
											5,
											false);
								}
								this.baseOffset = computeOffsetInBlock(
										this.baseOffset,
										5,
										false, null);

								// 创建文本框元素
								ComposeElement ce = new ComposeElement(
										this.anchor, this.currentAttr,
										this.currentRow, 0, (short) 350);
								this.anchor.addElement(
										23,
										ce);
								// baseOffset keeps a record counter in its upper 32 bits and an
								// in-record offset in the lower 32. Adding 0x100000000 moves to
								// the next record, and masking with 0xFFFFFFFF00000000 then zeroes
								// the offset; 0x0000000300000012 becomes 0x0000000400000000.
								this.baseOffset += 0x100000000L;
								to.setEditingRange(ce, null);
								SimpleAttributeSet set = popElement();
								ControlUtil.syncPosition(this.alignModel, set, eo.getPositionX(), eo.getPositionY());// 同步位置(包括大小)
								ce.setAttrsID(this.alignModel.addAttrToElement(ce, null, set), document);

								this.alignModel.resetAttrMemory();
								// The next element starts on the row after this one's end row.
								// currentAttr and currentRow are kept equal.
								this.currentAttr = this.currentRow = ce.getEndRow() + 1;
								markList.clear();
								// 一行记录完成
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.endRow++;
								byte layer = eo.getLayoutType();
								// Layout types 4 and 5 are gathered in a lazily created
								// floatingObjects list; every other layout is marked inline.
								if (layer == 4
										|| layer == 5) {
									if (this.floatingObjects == null) {
										this.floatingObjects = new ArrayList<EditableObject>();
									}
									this.floatingObjects.add(eo);
								} else {
									eo.setInline(true);// 躺在流中的置顶
								}
							}
						} else {
							markList.clear();
							this.endRow++;
							// continue skips clearing currentLine, so it refers to this row until
							// the next iteration overwrites it.
							continue;
						}
					} else if (this.leftRunOffset > thisMaxRowPos || this.leftRunOffset >= this.settings.textBoxLength) {
						// 异常情况, 强制换行
						markList.clear();
						this.endRow++;
						this.baseOffset &= 0xFFFFFFFF00000000L;
					}
					this.currentLine = null;
				}
			}
		} else {
			textBoxCol = 0;
			textBoxBreak = 0;
		}

		if (this.settings.headerTextBoxLength > 0) {
			beginBlock(6);
			this.currentHeight = (this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength + this.settings.textBoxLength);
			int colB;
			int endPos;
			int breakB;
			int startPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength + this.settings.textBoxLength);
			int savedBitsP = this.bitsP;
			endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength + this.settings.textBoxLength + this.settings.headerTextBoxLength);
			// The header text-box story starts its search from the break and column found for the
			// text-box story, not from zero.
			breakB = findFirstBreak(textBoxBreak, startPos);
			colB = columnIndexFor(textBoxCol, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 6, this.baseOffset, this.rightRunOffset)) {
						if (this.frozenRows < this.cacheH.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.rightRunOffset += this.currentLine.runLength;

					int thisMaxRowPos = this.frozenRows < this.cacheH.size() - 1 ? this.cacheH
							.get(this.frozenRows + 1) : -1;
					if (thisMaxRowPos == this.rightRunOffset) {
						int markCount = markList.size();
						// Unlike the text-box story, the last collected line is dropped whenever
						// more than one was collected.
						if (markCount > 1) {
							markList.remove(markCount - 1);
						}

						// 新的行记录开始, 应该清除掉可能的行内偏移
						this.baseOffset &= 0xFFFFFFFF00000000L;

						EditableObject eo;
						int uniqueID = 0;
						if (this.frozenRows < this.cacheF.size()) {
							uniqueID = this.cacheF.get(this.frozenRows);
							eo = elementLookup.getItemById(Integer.valueOf(uniqueID));
						} else {
							eo = null;
						}
						if (eo != null && uniqueID != 0) {
							int cellType = eo.getObjectType();
							if (cellType != 7
									&& cellType != 1
									&& cellType != 22
									&& cellType != 28) {
								markList.clear();
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.frozenRows++;
								// 一行记录完成
							} else {
								boolean isPageCode = cellType == 28;
								if (isPageCode) {
									eo.setObjectType(7);
								}
								TextObject to = (TextObject) eo.getInnerText();
								if (to == null) {
									to = new TextObject(this.anchor, 13);
									eo.setInnerText(to);
								}
								readFileIds();
								int lineCount = markList.size();
								for (int i = 0; i < lineCount; i++) {
									this.currentLine = markList.elementAt(i);

									if(isPageCode && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2){
										this.alignModel.setChineseAlignType(this.currentLine.attributes,  1);
									}
									
									this.baseOffset = commitCursor(
											this.baseOffset,
											6,
											false);
								}
								this.baseOffset = computeOffsetInBlock(
										this.baseOffset,
										6,
										false, null);

								// 创建文本框元素
								ComposeElement ce = new ComposeElement(
										this.anchor, this.currentAttr,
										this.currentRow, 0, (short) 350);
								this.anchor.addElement(
										23,
										ce);
								this.baseOffset += 0x100000000L;
								to.setEditingRange(ce, null);
								SimpleAttributeSet set = popElement();
								ControlUtil.syncPosition(this.alignModel, set, eo.getPositionX(), eo.getPositionY());// 同步位置(包括大小)
								ce.setAttrsID(this.alignModel.addAttrToElement(ce, null, set), document);
								this.alignModel.resetAttrMemory();
								this.currentAttr = this.currentRow = ce.getEndRow() + 1;
								markList.clear();
								// 一行记录完成
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.frozenRows++;
								byte layer = eo.getLayoutType();
								if (layer == 4
										|| layer == 5) {
									if (this.floatingObjects == null) {
										this.floatingObjects = new ArrayList<EditableObject>();
									}
									this.floatingObjects.add(eo);
								} else {
									eo.setInline(true);// 躺在流中的置顶
								}
							}
						} else {
							markList.clear();
							this.frozenRows++;
							continue;
						}
					} else if (this.rightRunOffset > thisMaxRowPos || this.rightRunOffset >= this.settings.headerTextBoxLength) {
						// 异常情况, 强制换行
						markList.clear();
						this.frozenRows++;
						this.baseOffset &= 0xFFFFFFFF00000000L;
					}
					this.currentLine = null;
				}
			}
		}

		if (this.settings.headerLength > 0 && this.bookmarkIndices != null) {
			beginBlock(2);
			this.dirty = true;
			this.currentHeight = (this.settings.mainLength + this.settings.footnoteLength);
			int startPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				if (this.breakMap == null) {
					// breakMap has one slot fewer than the number of breaks. It is allocated once
					// and kept for later calls.
					this.breakMap = new EntryLists[(this.contextReader.getBreaks().length - 1)];
				}
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					int lineCnt = this.currentLine.totalLength();
					// A line that would start at boundary - 1 is not processed; the height jumps
					// straight to boundary.
					if (this.currentHeight != this.boundary - 1) {
						// 记下进入本行前的位置, 排版时使用
						int breakIndex = this.breakIndex;
						// Moves breakIndex2 past every bookmarkIndices entry at or below
						// breakIndex. Entries 1 to 6 whose borderFlags slot is unset count into
						// bitStateA (entries 1, 2, 5) or bitStateB (the rest).
						while (this.breakIndex2 < this.bookmarkIndices.length
								&& this.breakIndex >= this.bookmarkIndices[this.breakIndex2]) {
							if (this.breakIndex2 > 0 && this.breakIndex2 < 7
									&& !this.borderFlags[this.breakIndex2 - 1]) {
								if (this.breakIndex2 != 1 && this.breakIndex2 != 2 && this.breakIndex2 != 5) {
									this.bitStateB++;
								} else {
									this.bitStateA++;
								}
							}
							this.breakIndex2++;
						}
						// Once every bookmarkIndices entry is consumed, the remaining lines only
						// add to the height.
						if (this.breakIndex2 == this.bookmarkIndices.length) {
							this.currentHeight += lineCnt;
						} else {
							this.breakIndex += lineCnt;
							if (this.currentLine.fieldState != null) {
								this.currentPageIndex = this.currentLine.fieldState.pageIndex;
							} else {
								this.currentPageIndex = 0;
							}
							int l = this.breakIndex2 % 6;
							// The same split as the counting loop above: remainders 1, 2 and 5 of
							// breakIndex2 % 6 use bitStateA, all others use bitStateB. With
							// breakIndex2 = 8, l is 2, so bitStateA is used and index2 is (8 - 1)
							// / 6 = 1.
							this.storyOffset = (l != 5 && l != 2 && l != 1) ? this.bitStateB : this.bitStateA;
							int index2 = (this.breakIndex2 - 1) / 6;
							// Steps back one slot when index2 passes the last breakMap slot.
							if (index2 > this.breakMap.length - 1) {
								index2--;
							}
							// A one-character line ending exactly on the next break only adds
							// height and is not laid out.
							if (this.breakIndex == this.bookmarkIndices[this.breakIndex2] && lineCnt == 1) {
								this.currentHeight++;
							} else {
								boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 2,
										this.storyOffset, breakIndex);

								this.currentHeight += this.currentLine.runLength;
								// The line goes into a slot only when breakIndex is past
								// bookmarkIndices[0] and layoutRuns reported the line whole.
								// Otherwise continue also skips clearing currentLine.
								if (this.bookmarkIndices != null && !(this.breakIndex > this.bookmarkIndices[0] && whole)) {
									continue;
								}

								addToSlot(index2, l);
								if (this.currentLine != null) {
									accumulateLengths(l);
								}
							}
							this.currentLine = null;
						}
					} else {
						this.currentHeight = this.boundary;
					}
				}
			}
			emitBorderRecords();
		} else {
			// With no header story, empty headers are appended and defaultFont moves forward by 6;
			// defaultHeight follows it.
			WpTextUtils.appendEmptyHeaders(this.document, this.position, this.defaultFont);
			this.defaultFont += 6;
			this.defaultHeight = this.defaultFont;
		}

		if (this.settings.commentLength > 0) {
			beginBlock(3);
			this.currentHeight = (this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength);
			int startPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				// One row slot per comment. Each completed comment records the start row of the
				// next one at nextElement + 1.
				this.dataIntsMore = new int[this.bottomStyle.size()];
				this.dataIntsMore[this.nextElement] = this.currentRow;
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					// At the start of a comment record (low 32 bits zero) the offset skips the
					// prefix that insertCommentBlock adds later. With title "AB" and nextElement 0
					// the width is 2 + 6 for "批注[1]:" + 1 = 9, the same as the one-character 0x7
					// run plus the 8-character "批注[AB1]：" run.
					if ((this.baseOffset & 0xFFFFFFFF00000000L) == this.baseOffset) {
						int rowOffset = 0, cStrLen = 0;
						if (this.columnTitles != null && this.columnTitles.length > this.nextElement) {
							rowOffset = this.columnTitles[this.nextElement].length();
						}
						String txt = ("批注[" + Integer.toString(this.nextElement + 1) + "]:");
						cStrLen = txt.length();
						this.commentCol = rowOffset + cStrLen + 1;
						this.baseOffset += this.commentCol;
					}
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 3, this.baseOffset, this.bodyOffset)) {
						if (this.nextElement < this.bottomStyle.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.bodyOffset += this.currentLine.runLength;

					// If locating the comment end throws, the current comment is closed as if it
					// had overrun: the index advances, lines are dropped, the offset is zeroed and
					// the exception is logged.
					try {
						int length = this.nextElement < this.bottomStyle.size() - 1 ? this.bottomStyle.get(this.nextElement + 1) : -1;
						if (this.bodyOffset == length && markList.size() > 0) {
							insertCommentBlock();
						} else if (this.bodyOffset > length || this.bodyOffset >= this.settings.commentLength) {
							this.nextElement++;
							markList.clear();
							this.baseOffset &= 0xFFFFFFFF00000000L;
						}
					} catch (Exception e) {
						this.nextElement++;
						markList.clear();
						this.baseOffset &= 0xFFFFFFFF00000000L;
						ShapeUtil.logException(e);
					} finally {
						this.currentLine = null;
					}
				}
			}

		}
		// Reset so later passes start again from the first comment.
		this.nextElement = 0;

		if (this.settings.footnoteLength > 0 && this.columnsEnabled) {
			beginBlock(1);
			this.currentHeight = (this.settings.mainLength);
			int startPos = alignedHeight(this.settings.mainLength);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				// First pass: lays out every footnote line and collects it. The second pass
				// commits the collected lines from a fixed cursor base.
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 1, this.bitStateC,
							this.rowIndex);
					this.currentHeight += this.currentLine.runLength;
					this.rowIndex += this.currentLine.runLength;
					this.horizontalItems.addElement(this.currentLine);
					if (whole) {
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.bitStateC += run.textLength;
						}
					}
				}
				this.rowIndex = 0;
				this.bitStateC = 3458764513820540928L;
				this.dataInts = new int[this.contextReader.footnoteStarts.length];
				this.dataInts[this.footnoteIndex] = this.defaultFont;
				for (int elementCount = this.horizontalItems.size(), r = 0; r < elementCount; ++r) {
					this.currentLine = this.horizontalItems.get(r);
					// rowIndex grows before the empty-run check, so empty lines still count toward
					// footnote boundaries.
					this.rowIndex += this.currentLine.runLength;
					if (this.currentLine.runs.size() == 0) {
						continue;
					}

					this.bitStateC = commitCursor(this.bitStateC, 1, true);
					// A new footnote starts once rowIndex reaches the next footnoteStarts entry,
					// and dataInts records defaultFont as its start row. footnoteStarts needs an
					// entry at footnoteIndex + 1.
					if (this.rowIndex >= this.contextReader.footnoteStarts[this.footnoteIndex + 1]) {
						int c = this.footnoteIndex;
						this.dataInts[c + 1] = this.defaultFont;
						this.footnoteIndex = ++c;
					}
				}
			}
		}
		this.footnoteIndex = 0;
		if (this.settings.endnoteLength > 0) {
			beginBlock(4);
			this.currentHeight = (this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength);
			int startPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.mainLength + this.settings.footnoteLength + this.settings.headerLength + this.settings.commentLength + this.settings.endnoteLength);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 4, this.bitStateD,
							this.colIndex);
					this.currentHeight += this.currentLine.runLength;
					this.colIndex += this.currentLine.runLength;
					this.pendingB.addElement(this.currentLine);
					if (whole) {
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.bitStateD += run.textLength;
						}
					}
				}
				this.colIndex = 0;
				this.bitStateD = 4611686018427387904L;
				this.dataIntsAlt = new int[this.contextReader.endnoteStarts.length];
				this.dataIntsAlt[this.colCursor] = this.defaultFont;
				for (int elementCount = this.pendingB.size(), r = 0; r < elementCount; ++r) {
					this.currentLine = this.pendingB.get(r);
					this.colIndex += this.currentLine.runLength;
					if (this.currentLine.runs.size() == 0) {
						continue;
					}

					this.bitStateD = commitCursor(this.bitStateD, 4, true);
					// Same boundary rule as footnotes, driven by endnoteStarts and colCursor.
					if (this.colIndex >= this.contextReader.endnoteStarts[this.colCursor + 1]) {
						int c = this.colCursor;
						this.dataIntsAlt[c + 1] = this.defaultFont;
						this.colCursor = ++c;
					}
				}
			}
		}
		this.colCursor = 0;
	}

	/**
	 * Needs at least one collected line. Both runs are inserted at index 0, so the "批注[…]：" prefix
	 * ends up before the hidden 0x7 run. Style 106 is applied only when it exists.
	 */
	private void insertCommentBlock() {
		RunBuilder rb = createRun();
		rb.text = (new char[] { 0x7 });
		rb.textLength = rb.text.length;
		this.alignModel.setCommentHidden(rb.model, true);
		markList.elementAt(0).runs.insertElementAt(rb, 0);
		rb = createRun();
		String cStr;
		if (this.columnTitles != null && this.columnTitles.length > this.nextElement) {
			cStr = this.columnTitles[this.nextElement];
		} else {
			cStr = "";
		}
		rb.text = ("批注[" + cStr + Integer.toString(this.nextElement + 1) + "]：").toCharArray();
		rb.textLength = rb.text.length;
		int style = this.alignModel.getStyleIndexByID(106);
		if (style > -1) {
			this.alignModel.setBasedStyle(rb.model, style);
		}
		markList.elementAt(0).runs.insertElementAt(rb, 0);

		// Commits start from the record start, not from the reserved prefix offset.
		this.baseOffset &= 0xFFFFFFFF00000000L;
		for (int i = 0, len = markList.size(); i < len; i++) {
			this.currentLine = markList.elementAt(i);
			this.baseOffset = commitCursor(this.baseOffset, 3, false);
		}
		this.baseOffset = computeOffsetInBlock(this.baseOffset, 3, false, null);

		this.dataIntsMore[this.nextElement + 1] = this.currentRow;
		this.nextElement++;
		this.baseOffset += 0x100000000L;
		markList.clear();
		this.baseOffset &= 0xFFFFFFFF00000000L;
	}

	private void releaseResources() {
	}

	private boolean hasFieldUpdate() {
		return cache2.fieldUpdate;
	}

	/**
	 * Flag 103 takes its range from bitStateB and builds a footer paragraph; any other flag uses
	 * bitStateA and a header paragraph. A paragraph plus a newline leaf is inserted at row
	 * defaultFont, and the advanced defaultFont is returned.
	 */
	private int insertParagraphElement(int id, int type, SimpleAttributeSet set, int flag) {
		Object[] items = new Object[2];
		Paragraph p = null;
		if (flag == 103) {
			p = WpTextUtils.createParagraph(this.document, set, this.bitStateB, this.bitStateB + 1);
			this.bitStateB++;
		} else {
			p = WpTextUtils.createParagraph(this.document, set, this.bitStateA, this.bitStateA + 1);
			this.bitStateA++;
		}
		char[] wrap = new char[] { '\n' };
		items[0] = p;
		items[1] = WpTextUtils.createLeaf(this.document, null, wrap);
		this.position.insertRow(this.defaultFont, items);
		this.defaultFont++;
		if (flag == 103) {
			p = WpTextUtils.createFooterParagraph(this.document, id, this.defaultFont);
		} else {
			p = WpTextUtils.createHeaderParagraph(this.document, id, this.defaultFont);
		}
		this.position.setItem(flag, type, p);
		return this.defaultFont;
	}

	/**
	 * For converted documents, offsets at or past the end of area 0 are matched against cache2
	 * elements over the range [start, end). Start paragraphs before cache2.startRow come from the
	 * sheet, later ones from rowStarts. Returns -1 when nothing matches.
	 */
	private int sectionIndexAt(long offset) {
		if (this.converted && this.document.getAreaEndOffset(0) <= offset) {
			for (int i = 0; i < cache2.elements101.size(); i++) {
				ComposeElement e = (ComposeElement) cache2.elements101.get(i);
				int startRow = e.getStartRow();
				int endRow = e.getEndRow();
				Paragraph startPa = (Paragraph) (cache2.startRow > startRow ? cache2.sheet.getCell(startRow, 0) : cache2.rowStarts
						.get(startRow - cache2.startRow));
				long so = startPa.getStartOffset(cache2.document);
				long eo = cache2.rowStarts.get(endRow - cache2.startRow).getEndOffset(cache2.document);
				if (offset >= so && offset < eo) {
					return i;
				}
			}
			return -1;
		}
		return this.document.getSectionIndex(offset);
	}

}
