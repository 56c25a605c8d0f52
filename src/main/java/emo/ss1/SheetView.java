package emo.ss1;

import com.android.a.a.x;
import com.javax.swing.event.EventListenerList;
import emo.editor.control.EditModel;
import emo.book.model.CellAttribute;
import emo.book.model.ConditionHolder;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetModel;
import emo.book.model.Workbook;
import emo.api.text.model.AttributeSet;
import emo.api.text.model.TextDocument;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.ShapeGroup;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import app.doors.ProtectedSheetModel;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.style.TextStyle;
import emo.format.font.FontNames;
import emo.ole.convert.PageSettings;
import emo.resource.common.DocumentTypeStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.edit.TextRun;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.outline.OutlineOps;
import emo.ss.model.FormatRules;
import emo.ss.model.RangeTracker;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.formula.FormulaCalculator.LongList;
import emo.ss.recalc.SpatialIndex;
import emo.ss.layout.ElementOps;
import emo.ss.layout.ObjectOperation;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.CellRegion;
import emo.ss1.cell.region.BlockRegion;
import emo.ss1.cell.CellRegion.ColumnRegion;
import emo.ss1.cell.CellRegion.RowRegion;
import emo.ss1.cell.ActionFactory.ByteModeUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss1.cell.undo.RangeListUndo;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SheetView extends CellGrid implements Disposable, Copyable, SheetModel {
	private static boolean initialized = false;
	private static int defaultColumnWidth = MeasureUtil.toPixelsInt(409.0F);
	private static int defaultWidth = MeasureUtil.toPixelsInt(1530.0F);
	public int activeMode;
	public boolean dirty;
	private DoorsRecord document;
	private String name2;
	private byte groupState;
	private byte anchorFlag;
	private boolean frozen;
	private com.android.a.a.x attributes;
	private boolean hidden4;
	private Vector pendingEdits;
	private Vector cellListeners;
	private Vector listeners;
	private Vector charts;
	private byte displayMode;
	private ConditionHolder layoutInfo;
	private boolean autoRecalc;
	private TraceCell[] beans;
	private HashMap<DocumentStore, Integer> attrIndexMap;
	private EditModel controller;
	private PageSettings cellContext;
	private ObjectProperties[] chartObjects;
	private ObjectLayout[] cellObjects;
	private ArrayHolder auditingInfo;
	private EventListenerList listenerList;
	private long changeFlags;
	private Vector<CellRange> selectedRanges;
	private boolean busy;
	private Vector cache;
	private Vector<ShapeGeometry> funListeners;
	private List<ShapeGroup> commentList;
	public int sheetIndex3;
	public Vector conditionalRules;
	public SpatialIndex formatInfo;
	public LongList formatter;
	public boolean suspended;
	public boolean frozenFlag;
	public byte rowCacheState;
	public byte colCacheState;
	public int rowCacheVersion;
	private int cachedIndex = -1;
	private int cachedMaxColumn = -1;
	public int defaultRowStyleId = -1;
	public int markRow = -1;
	public int markColumn = -1;
	private float zoomX = 1.0F;
	private float zoomY = 1.0F;
	public int anchorIndex = -1;
	public boolean calculating = false;
	private byte contextMode;
	public Workbook context;
	public ColorOptions grid;

	public SheetView(Workbook context, int index) {
		this(context, index, false);
	}

	SheetView(Workbook context, int index, int cols, int rows, byte contextMode) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, context.getParent().newSheetRecord(100000 + index, cols, rows), true, false, contextMode);
	}

	SheetView(Workbook context, int index, int cols, int rows, boolean bg) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, cols, rows, bg);
	}

	SheetView(Workbook context, int index, DoorsRecord doc, byte contextMode) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, doc, true, false, contextMode);
	}

	SheetView(Workbook context, int index, boolean bg) {
		this(context, index, -1, -1, bg);
	}

	private SheetView(Workbook context, String defaultName, int page, int cols, int rows, boolean bg) {
		this(context, defaultName, page, context.getParent().newSheetRecord(100000 + page, cols, rows), true, bg, (byte) 0);
	}

	public SheetView(Workbook context, String name, int index, DoorsRecord doc, boolean init, boolean bg, byte contextMode) {
		super(context.getParent(), 0, index);
		this.flags = 8192;
		this.contextMode = contextMode;
		this.context = context;
		this.setSheet(doc);
		if (init)
			this.grid = new ColorOptions(this);
		this.setSheetIndex(index);
		this.setLabel(name);
		if (!bg)
			this.setShowGrid(AppSettings.getShowGridMode() > 0);

		if (this.contextMode != 20)
			this.initController();

		if (context.isBackground())
			anchorIndex = 0;
	}

	/**
	 * Row-merge edits for the given rectangle are gathered by RangeMerger; the local vector is
	 * never filled or returned.
	 */
	private Vector collectCells(int startRow, int endRow, int startColumn, int endColumn) {
		Vector<int[]> cells = new Vector<int[]>();
		RangeMerger merger = new RangeMerger();
		return merger.collectRowMergeEdits(this, startRow, endRow, startColumn, endColumn);
	}

	/**
	 * Applies a text format to every cell in the rectangle, rebuilding rich (compose) and
	 * plain-string cell values so that mixed Asian and non-Asian text keeps suitable fonts, then
	 * applies the attribute to the range as a whole. Returns cellEdits, so it is null when no undo
	 * is being recorded.
	 */
	private Edit applyFormatToRange(int startRow, int startColumn, int endRow, int endColumn, TextStyle format, int formatType, CompoundEdit cellEdits, int flags) {
		if (cellEdits != null) {
			cellEdits.addEdit(new RangeFormatUndo(this, startRow, startColumn, endRow, endColumn, false, true));
			int n5 = CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn);
			// For selection types 2 and 3 the 4 bit of flags is dropped before it reaches
			// AttrOps.applyAttrToRange.
			if (n5 == 2 || n5 == 3) {
				flags &= ~4;
			}
		}
		// Rows below the last used row hold no cells, so the scan starts at whichever of the two
		// is lower and walks upward.
		int currentRow = Math.min(this.lastUsedRow(), endRow);
		TextDocument doc = CellTextUtil.getDocument2(this);
		CellAttribute prevCell = null;
		CellAttribute newCell = null;
		for (; currentRow >= startRow; currentRow--) {
			if (!SheetRangeHelper.isLockedAt(this, currentRow)) {
				// getColumnLevelAt is treated as a count, so one less is the last column index in
				// that row; it is clamped to endColumn.
				int columnLevel = this.getColumnLevelAt(currentRow) - 1;
				if (columnLevel > endColumn) {
					columnLevel = endColumn;
				}
				for (; columnLevel >= startColumn; columnLevel--) {
					CellAttribute cell = this.getCellAt(currentRow, columnLevel);
					Object cellValue;
					if (cell != null) {
						cellValue = cell.getCellValue();
					} else {
						cellValue = null;
					}
					if (cellValue instanceof ComposeElement) {
						// Neighbouring cells that share the same compose value and attribute index
						// are rebuilt only once; later matches reuse newCell from the earlier
						// rebuild.
						if (cell != prevCell && (prevCell == null || cell == null || prevCell.getCellValue() != cellValue || cell.getAttrIndex() != prevCell.getAttrIndex())) {
							// 若已经进行过处理，则跳过后面所有步骤，进入下一个循环
							if (this.refreshComposeCell(doc, (ComposeElement) cellValue, format, currentRow, columnLevel)) {
								continue;
							}
							// The cell is read again because refreshComposeCell may already have
							// replaced its value.
							prevCell = this.getCellAt(currentRow, columnLevel);
							Object newValue;
							if (prevCell != null) {
								newValue = prevCell.getCellValue();
							} else {
								newValue = null;
							}
							if (newValue instanceof ComposeElement) {
								ComposeElement element = (ComposeElement) newValue;
								DoorsRecord source;
								DoorsRecord target = source = this.document;
								// The element is cloned within this sheet's own record (source and
								// target are the same), so the styled copy never changes the
								// element still held by other cells.
								ComposeElement copy = (ComposeElement) element.clone(source, -1, target, -1, 0);
								ElementOps.setAttributes(this, copy.getStartOffset(doc), copy.getEndOffset(doc), this.createStyleFromFormat(this, format, formatType, new SimpleAttributeSet()));
								newCell = prevCell.setCellValue(copy);
								this.applyCellAttribute(currentRow, columnLevel, newCell, 1026);
							}
							continue;
						}
						// Reached only when the value matches the previous cell, so the already
						// built newCell is written here as well.
						this.applyCellAttribute(currentRow, columnLevel, newCell, 1026);
					} else if (cellValue instanceof String) {
						this.applyComposeText(doc, (String) cellValue, format, formatType, currentRow, columnLevel);
					}
				}
			}
		}
		Edit edit = AttrOps.applyAttrToRange(this.context, this, startRow, startColumn, endRow, endColumn, format, flags);
		if (cellEdits != null) {
			cellEdits.addEdit(edit);
		}
		return cellEdits;
	}

	/**
	 * Inserts cells, whole rows or whole columns depending on the region kind. Each step's undo
	 * edit is collected in a CompoundEdit only when the 4 bit of flags is set; otherwise the
	 * method returns null and nothing is recorded.
	 */
	private Edit insertRowsOrColumns(CellRegion region, boolean shiftDown, boolean adjust, int flags) {
		CompoundEdit edits;
		if ((flags & 4) != 0) {
			edits = new CompoundEdit();
		} else {
			edits = null;
		}
		int kind = region.getKind();
		int row = region.getRow();
		int rows = region.getMaxRows();
		int col = region.getColumn();
		int columns = region.getMaxColumns();
		// 10: 列区域, 30: 行区域, 50: 工作表, 其他: 单元格区域
		insert: {
			Edit edit;
			if (kind != 10) {
				if (kind != 30) {
					if (kind != 50) {
						Vector rules = this.conditionalRules;
						// For a cell-range insert the rule snapshot is saved whenever the vector
						// exists, even when it is empty; the row and column branches save it only
						// when it holds rules.
						if (rules != null && edits != null) {
							edits.addEdit(new ExtendEdit.ValidationEdit(this, rules, 0));
						}
						Edit shiftEdit;
						if (shiftDown) {
							int lastColumn = col + columns - 1;
							// The row segment is saved before cells move so that undo can restore
							// it. Example: col 2 and columns 3 give lastColumn 4.
							Edit segmentEdit = RangeMerger.saveRowSegment(this, row, col, lastColumn);
							if (edits != null) {
								edits.addEdit(segmentEdit);
							}
							// Cells are moved before the merge ranges are shifted, and the edits
							// are added in that order so undo runs them in reverse.
							this.shiftCellsDown(row, col, rows, columns, adjust);
							shiftEdit = RangeMerger.insertRows(this, row, rows, col, lastColumn, flags);
							if (edits != null) {
								edits.addEdit(shiftEdit);
							}
						} else {
							int lastRow = row + rows - 1;
							Edit segmentEdit = RangeMerger.saveColumnSegment(this, row, col, lastRow);
							if (edits != null) {
								edits.addEdit(segmentEdit);
							}
							this.shiftCellsRight(row, col, rows, columns);
							shiftEdit = RangeMerger.insertColumns(this, row, lastRow, col, columns, flags);
							if (edits != null) {
								edits.addEdit(shiftEdit);
							}
						}
						if (edits != null) {
							BlockRegion block = new BlockRegion(this, row, col, rows, columns, false);
							edits.addEdit(new ExtendEdit.RangeEdit(null, block, shiftDown, flags | 0x400));
						}
						if (shiftDown) {
							// After a downward shift, row heights are refitted from the insert row
							// to the last used row within the affected columns.
							edit = this.fitRowHeights(row, this.lastRowInColumns(col, columns + col - 1), true, flags);
							if (edits != null) {
								edits.addEdit(edit);
							}
						}
						break insert;
					}
				} else {// 行区域的操作
					// Only objects whose flag bits include 0x4 or 0x8 are moved; their extent
					// grows by the inserted count and is capped at DefaultAttrs.maxColumnIndex.
					if (this.cellObjects != null) {
						int length = this.cellObjects.length;
						for (int i2 = 0; i2 < length; i2++) {
							if ((this.cellObjects[i2].getFlagBits() & 0xc) != 0) {
								int width = this.cellObjects[i2].getScaledWidth();
								if (width > row) {
									int newWidth = width + rows;
									if (newWidth > DefaultAttrs.maxColumnIndex) {
										newWidth = DefaultAttrs.maxColumnIndex;
									}
									this.cellObjects[i2].setWidth(newWidth);
								}
							}
						}
						if (edits != null) {
							edits.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, region));
						}
					}
				}
				if (edits != null) {
					Vector rules = this.conditionalRules;
					if (rules != null && rules.size() > 0) {
						Vector currentRules = this.conditionalRules;
						edits.addEdit(new ExtendEdit.ValidationEdit(this, currentRules, 0));
					}
				}
				// Rows reach this point either from a row region or from a whole-sheet region
				// (kind 50), which falls through the inner checks.
				this.setRowHeightAt(row, rows);
				// The merge shift covers every column, 0 through 16383.
				Edit shiftEdit = RangeMerger.insertRows(this, row, rows, 0, 16383, flags);
				if (edits != null) {
					edits.addEdit(shiftEdit);
				}
				Edit outlineEdit = OutlineOps.shiftOutlineRows(this.context, row, rows);
				if (edits != null) {
					edits.addEdit(outlineEdit);
					RowRegion r = new RowRegion(this, row, rows, true);
					edits.addEdit(new ExtendEdit.RangeEdit(null, r, true, flags | 0x400));
				}
				// A whole-sheet insert also clears the two flags shown by isBorderVisible and
				// isHeaderVisible, saving groupState first so undo can restore it.
				if (kind == 50) {
					if (this.isBorderVisible()) {
						if (edits != null) {
							byte state = this.groupState;
							edits.addEdit(new ByteModeUndo(this, state, true));
						}
						this.setProtectFlag(false);
					}
					if (this.isHeaderVisible()) {
						if (edits != null) {
							byte state = this.groupState;
							edits.addEdit(new ByteModeUndo(this, state, false));
						}
						this.setHiddenFlag(false);
					}
				}
			} else {// 列区域相关的操作
				if (this.cellObjects != null) {
					int length = this.cellObjects.length;
					for (int oi = 0; oi < length; oi++) {
						if ((this.cellObjects[oi].getFlagBits() & 0xc) != 0) {
							int height = this.cellObjects[oi].getScaledHeight();
							if (height > col) {
								// The same flag test and growth as for rows, here capped at
								// DefaultAttrs.columnCount.
								int newHeight = height + columns;
								if (newHeight > DefaultAttrs.columnCount) {
									newHeight = DefaultAttrs.columnCount;
								}
								this.cellObjects[oi].setHeight(newHeight);
							}
						}
					}
					if (edits != null) {
						edits.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, region));
					}
				}
				if (edits != null) {
					Vector rules = this.conditionalRules;
					if (rules != null && rules.size() > 0) {
						Vector currentRules = this.conditionalRules;
						edits.addEdit(new ExtendEdit.ValidationEdit(this, currentRules, 0));
					}
				}
				this.setRowHiddenAt(col, columns);
				// The merge shift covers every row, 0 through 1048575.
				Edit shiftEdit = RangeMerger.insertColumns(this, 0, 1048575, col, columns, flags);
				if (edits != null) {
					edits.addEdit(shiftEdit);
				}
				Edit outlineEdit = OutlineOps.shiftOutlineColumns(this.context, col, columns);
				if (edits != null) {
					edits.addEdit(outlineEdit);
					ColumnRegion r = new ColumnRegion(this, col, columns, false);
					edit = new ExtendEdit.RangeEdit(null, r, true, flags | 0x400);
					edits.addEdit(edit);
				}
			}
		}
		// end() closes the compound edit so later edits are not merged into it.
		if (edits != null) {
			edits.end();
		}
		return edits;
	}

	/**
	 * Returns null when format is null; otherwise builds a fresh set from the format's has-flags
	 * and ignores attrs. formatType picks the combined bold-italic value (0), bold only (1) or
	 * italic only (2).
	 */
	private AttributeSet createStyleFromFormat(SheetModel sheet, TextStyle format, int formatType, AttributeSet attrs) {
		if (format == null) {
			return null;
		}
		STAttrStyleManager attributeStyleManager = CellTextUtil.getDocument2(sheet).getAttributeStyleManager();
		SimpleAttributeSet style = new SimpleAttributeSet();
		if (format.hasBoldItalic) {
			if (formatType == 0) {
				attributeStyleManager.setBoldItalicType(style, format.boldItalicType);
			} else if (formatType == 1) {
				attributeStyleManager.setBold(style, format.bold);
			} else if (formatType == 2) {
				attributeStyleManager.setItalic(style, format.italic);
			}
		}
		if (format.hasFontSize) {
			attributeStyleManager.setFontSize(style, format.fontSize);
		}
		if (format.hasFontColor) {
			attributeStyleManager.setFontColor(style, format.fontColor);
		}
		if (format.hasUnderlineType) {
			attributeStyleManager.setUnderlineType(style, format.underlineType);
		}
		if (format.hasUnderlineColor) {
			attributeStyleManager.setUnderlineColor(style, format.underlineColor);
		}
		if (format.hasStrikeType) {
			attributeStyleManager.setStrikeType(style, format.strikeType);
		}
		if (format.hasScriptType) {
			attributeStyleManager.setScriptType(style, format.scriptType);
		}
		if (format.hasDecorateType) {
			attributeStyleManager.setDecorateType(style, format.decorateType);
		}
		if (format.hasCapsType) {
			attributeStyleManager.setCapsType(style, format.capsType);
		}
		return style;
	}

	/**
	 * Splits text at every boundary between Asian and non-Asian characters, giving each run font
	 * names that suit its script. Returns null when one run would cover the whole text, meaning no
	 * split is needed. The text must not be empty, since its first character is read.
	 */
	private static Vector<TextRun> splitTextRuns(TextDocument doc, String text, TextStyle format, TextStyle cellFormat, AttributeSet baseAttrs) {
		STAttrStyleManager attributeStyleManager = doc.getAttributeStyleManager();
		boolean asianFont = FontNames.isAsianFont(format.fontName);
		// A null cell format is treated as an empty font name.
		boolean cellAsianFont = FontNames.isAsianFont(cellFormat == null ? "" : cellFormat.fontName);
		boolean complexFont = FontNames.isComplexScriptFont(format.fontName);
		boolean cellComplexFont = FontNames.isComplexScriptFont(cellFormat != null ? cellFormat.fontName : "");
		int start = 0;
		boolean asian = CellTextUtil.isAsianChar(text.charAt(0));
		Vector<TextRun> runs = new Vector<>();
		int length = text.length();
		for (int i = 1; i < length; i++) {
			if (CellTextUtil.isAsianChar(text.charAt(i))) {
				if (!asian) {
					String part = text.substring(start, i);
					// A part of full length can only arise if the boundary falls at the end; in
					// that case the caller keeps the text unsplit.
					if (part.length() == length) {
						return null;
					}
					SimpleAttributeSet attrs = baseAttrs != null ? new SimpleAttributeSet(baseAttrs, doc)
							: new SimpleAttributeSet();
					attributeStyleManager.setLatinName(attrs, format.fontName);
					if (complexFont) {
						attributeStyleManager.setComplexTextName(attrs, format.fontName);
					}
					// A non-Asian run keeps the cell's Asian font name so that re-joined text
					// still has an Asian face.
					if (cellAsianFont) {
						attributeStyleManager.setAsiaName(attrs, cellFormat.fontName);
					}
					int addAttrToPool = doc.getAttributeStyleManager().addAttrToPool(attrs.getAttributes(doc), 268435470);
					runs.add(new TextRun(addAttrToPool, part, null, doc));
					start = i;
					asian = true;
				}
			} else if (asian) {
				String part = text.substring(start, i);
				if (part.length() == length) {
					return null;
				}
				SimpleAttributeSet attrs = baseAttrs != null ? new SimpleAttributeSet(baseAttrs, doc)
						: new SimpleAttributeSet();
				String fontName;
				if (asianFont) {
					attributeStyleManager.setLatinName(attrs, format.fontName);
					attributeStyleManager.setAsiaName(attrs, format.fontName);
					if (complexFont) {
						fontName = format.fontName;
						attributeStyleManager.setComplexTextName(attrs, fontName);
					}
				} else if (cellAsianFont) {
					attributeStyleManager.setLatinName(attrs, cellFormat.fontName);
					attributeStyleManager.setAsiaName(attrs, cellFormat.fontName);
					if (cellComplexFont) {
						fontName = cellFormat.fontName;
						attributeStyleManager.setComplexTextName(attrs, fontName);
					}
				}
				int addAttrToPool = doc.getAttributeStyleManager().addAttrToPool(attrs.getAttributes(doc), 268435470);
				runs.add(new TextRun(addAttrToPool, part, null, doc));
				start = i;
				asian = false;
			}
		}
		// The trailing run is always added, because the loop only closes a run when the script
		// changes.
		String rest = text.substring(start);
		if (rest.length() > 0) {
			SimpleAttributeSet attrs = baseAttrs != null ? new SimpleAttributeSet(baseAttrs, doc) : new SimpleAttributeSet();
			attributeStyleManager.setLatinName(attrs, format.fontName);
			if (asian) {
				attributeStyleManager.setAsiaName(attrs, format.fontName);
				if (complexFont) {
					attributeStyleManager.setComplexTextName(attrs, format.fontName);
				}
			} else if (complexFont) {
				attributeStyleManager.setComplexTextName(attrs, format.fontName);
			}
			int addAttrToPool = doc.getAttributeStyleManager().addAttrToPool(attrs.getAttributes(doc), 268435470);
			runs.add(new TextRun(addAttrToPool, rest, null, doc));
		}
		return runs;
	}

	/**
	 * Clears contents, formats, tracked changes, format rules and objects in the rectangle,
	 * recording an undo step for each when edits is not null.
	 */
	private void clearRangeContents(int startRow, int startColumn, int endRow, int endColumn, CompoundEdit edits, int flags) {
		if (edits != null) {
			edits.addEdit(new RangeFormatUndo(this, startRow, startColumn, endRow, endColumn));
		}
		// Selection type 3 clears the whole range list instead of individual cells.
		if (CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn) == 3) {
			if (edits != null) {
				edits.addEdit(new RangeListUndo(this, this.getRangeList()));
			}
			this.setRangeList((Vector) null);
		} else {
			Edit edit = this.clearCells(startRow, startColumn, endRow, endColumn, false, false);
			if (edits != null) {
				edits.addEdit(edit);
			}
		}
		if (!this.context.isRecovering() && SheetRangeHelper.isTrackingEnabled(this.context)) {
			RangeTracker.clearRange(this, startRow, startColumn, endRow, endColumn);
			if (edits != null) {
				edits.addEdit(new RangeTracker.TrackerEdit(this.context, RangeTracker.changeCount));
			}
			// The tracker counters are global, so they are reset once their count has been saved
			// in the edit.
			RangeTracker.changeCount = 0;
			RangeTracker.changed = false;
		}
		if (this.controller.call(1, null) != null) {
			Edit edit = FormatRules.deleteRange(this, startRow, startColumn, endRow, endColumn, flags);
			if (edits != null) {
				edits.addEdit(edit);
			}
		}
		// updateRange takes positions one greater than the 0-based indices used here.
		this.grid.updateRange(startRow + 1, startColumn + 1, endRow + 1, endColumn + 1, flags);
		// removeRangeObjects takes a start cell and a size; rows 2 to 4 give a height of 3.
		Edit edit = this.removeRangeObjects(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1);
		if (edits != null) {
			edits.addEdit(edit);
		}
		SheetRangeHelper.refreshRange(this, startRow, startColumn, endRow, endColumn);
	}

	/**
	 * The record and this view point at each other; the record must be a ProtectedSheetModel or
	 * the cast fails.
	 */
	private void setSheet(DoorsRecord sheet) {
		this.document = sheet;
		((ProtectedSheetModel) sheet).setDelegate(this);
	}

	/**
	 * Turns a plain string into a compose element when the new font is non-Asian and differs from
	 * the cell's font; an Asian target font leaves the text unchanged.
	 */
	private void applyComposeText(TextDocument doc, String text, TextStyle format, int formatType, int row, int column) {
		TextStyle cellFormat = this.getCellTextStyle(row, column);
		if (format.hasFontName && !format.fontName.equals(cellFormat == null ? "" : cellFormat.fontName)) {
			if (FontNames.isAsianFont(format.fontName)) {
				return;
			}
			Vector<TextRun> runs = splitTextRuns(doc, text, format, cellFormat, this.createStyleFromFormat(this, cellFormat, formatType, new SimpleAttributeSet()));
			if (runs != null) {
				TextRun[] runArray = new TextRun[runs.size()];
				runs.toArray(runArray);
				ComposeElement element = ElementOps.createComposeElement(doc, runArray);
				this.setCell(row, column, this.getCellAt(row, column).setCellValue(element));
			}
		}
	}

	/**
	 * Returns true only when the element was replaced by its plain text, which tells the caller to
	 * skip further work on that cell. Runs start at index 1 in each paragraph, so the first
	 * paragraph item is not copied.
	 */
	private boolean refreshComposeCell(TextDocument doc, ComposeElement element, TextStyle format, int row, int column) {
		TextStyle cellFormat = this.getTextStyle(row, column);
		if (format.hasFontName && format.fontName.equals(cellFormat == null ? "" : cellFormat.fontName)) {
			return false;
		}
		if (!format.hasFontName) {
			return false;
		}
		int startParaRow = element.getStartParaRow(doc);
		int endParaRow = element.getEndParaRow(doc);
		// A single paragraph given an Asian font needs no mixed runs, so the value drops back to
		// plain text.
		if (format.hasFontName && FontNames.isAsianFont(format.fontName) && endParaRow - startParaRow == 1) {
			this.setCell(row, column, this.getCellAt(row, column).setCellValue(element.getText()));
			return true;
		}
		DoorsRecord sheet = element.getSheet();
		Vector runs = new Vector<>();
		for (; startParaRow < endParaRow; startParaRow++) {
			int count = sheet.getParagraphElementCount(startParaRow);
			if (count > 1) {
				Object[] items = sheet.getParagraphElements(startParaRow);
				for (int i = 1; i < count && items[i] != null; i++) {
					TextRun run = (TextRun) items[i];
					Vector<TextRun> splitRuns = splitTextRuns(doc, run.getText(), format, cellFormat, run.getAttributes());
					if (splitRuns != null) {
						runs.addAll(splitRuns);
					} else {
						runs.add(run);
					}
				}
			}
		}
		TextRun[] runArray = new TextRun[runs.size()];
		runs.toArray(runArray);
		ComposeElement newElement = ElementOps.createComposeElement(doc, runArray);
		this.setCell(row, column, this.getCellAt(row, column).setCellValue(newElement));
		return false;
	}

	/**
	 * Total height of all rows, taking every row from the last used one down to row 1048575 as
	 * equal to that last row. Example: with lastRow 9 that row counts 1048566 times plus rows 0 to
	 * 8 once each.
	 */
	private int sumRowHeights(int rowPosition) {
		int lastRow = this.lastUsedRow();
		if (lastRow < 0) {
			lastRow = 0;
		}
		// 末行以下的行都按末行计算
		int rowHeightSum = (1048575 - lastRow + 1) * this.getScaledWidth(lastRow, rowPosition);
		--lastRow;
		while (lastRow >= 0) {
			rowHeightSum += this.getScaledWidth(lastRow, rowPosition);
			--lastRow;
		}
		return rowHeightSum;
	}

	/**
	 * Total width of all columns up to 16383, counting every column from the frozen column count
	 * onward at that column's width.
	 */
	private int sumColumnWidths(int rowPosition) {
		int firstColumn = this.getFrozenColumnCount();
		if (firstColumn < 0) {
			firstColumn = 0;
		}
		// 末列以后的列都按末列计算
		int columnWidthSum = (16383 - firstColumn + 1) * this.computeScaledWidth(firstColumn, rowPosition);
		--firstColumn;
		while (firstColumn >= 0) {
			columnWidthSum += this.computeScaledWidth(firstColumn, rowPosition);
			--firstColumn;
		}
		return columnWidthSum;
	}

	/**
	 * Sets bit i for each true entry, using ObjectOperation.powersOfTwo. Example: {true, false,
	 * true} gives 5. The array must not be longer than that table.
	 */
	private int buildColumnMask(boolean[] columns) {
		int columnCount = columns.length;
		int mask = 0;
		int i = 0;
		while (i < columnCount) {
			if (columns[i]) {
				mask |= ObjectOperation.powersOfTwo[i];
			}
			++i;
		}
		return mask;
	}
}
