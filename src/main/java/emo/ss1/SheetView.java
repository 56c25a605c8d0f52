package emo.ss1;

import emo.sheet.WorkBook;
import emo.sheet.StyledCell;
import com.android.a.a.x;
import com.javax.swing.event.EventListenerList;
import emo.editor.control.EditModel;
import emo.book.model.CellAttribute;
import emo.book.model.ConditionHolder;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetModel;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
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
import emo.simpletext.model.TextLeafElement;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.outline.OutlineOps;
import emo.ss.model.SheetRangeHelper2;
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
import emo.ss1.cell.CellRegion.ColumnRegion;
import emo.ss1.cell.CellRegion.RowRegion;
import emo.ss1.cell.ActionFactory.ByteModeUndo;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss1.cell.undo.RangeListUndo;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import emo.book.core.PropertyTable;
import emo.book.model.SheetObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import app.doors.ImagePictureObject;
import emo.wp.table.model.CellFormat;
import emo.ss.doors.DoorsSheetUtil;
import emo.ss.model.CellShift;
import emo.ss.model.ObjectModel;
import emo.ss.model.ObjectShift;
import emo.ss.model.TrackChanges;
import emo.ss.model.graph.anchors.AnchorShift;
import emo.ss.model.rules.RuleShift;
import emo.ss.state.SheetState;
import emo.ss.view.ViewRefresh;
import emo.ss.view.ViewShift;
import emo.ss1.sparse.CellIterator;
import emo.ss1.ops.CellStyles;
import emo.ss1.ops.MergeOps;
import emo.ss1.ops.SheetOps;
import emo.ss1.undo.edits.RangeChangeEdit;
import emo.ss1.undo.edits.StateEdit;
import com.android.a.a.g;
import emo.book.model.BaseTableView;
import emo.book.model.CellStyle;
import emo.sheet.SheetInfo;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.book.model.TableCursor;
import emo.commonkit.MeasureUtil;
import app.doors.Host;
import app.doors.ColorScheme;
import emo.ss.model.RangeSelection;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.simpletext.model.SimpleAttributeSet;
import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.fc.export2.DataTable;
import emo.ss.link.RangeShifter;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.link.RangeShifter;
import emo.ss.link.LinkUtils;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.LayoutAdjuster;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetAttr;
import emo.ss1.cell.ActionFactory;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.simpletext.layout.LayoutSettings;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetViewport;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartObject;
import emo.commonkit.ShapeUtils2;
import app.ui.widget.StyleSet;
import app.doors.AttributeTable;
import emo.fc.html.DataAdjuster;
import app.shape.edit.LayoutHelper;
import emo.ss.beans.outline.OutlineHelper;
import emo.ss.formula.FormulaFormatter;
import emo.ss.filter.FilterFunction;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.data.CellRefTable;
import emo.ss.model.pivot2.BorderSpec;
import emo.ss.filter2.TableFunction;
import emo.ss1.attr.SheetUtil;
import emo.sheet.data.Formula;
import java.io.File;
import java.util.ArrayList;
import emo.style.DoorRecord;
import emo.style.FormulaToken;
import emo.book.model.PivotModel;
import emo.commonkit.ConstantPool;
import emo.commonkit.link.FileLink;
import app.doors.ImagePictureObject;
import emo.doors.codec.Delimiters;
import emo.fc.para.FileUtil2;
import emo.ss.formula2.TokenSpan;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.pivot2.BorderSpec;
import emo.ss1.cell.ActionFactory.ModeUndo;
import emo.ss1.util.FormulaSetup;
import com.android.a.a.e.e;
import emo.sheet.Cell;
import emo.commonkit.image.PictureUtil;
import emo.ss.beans.outline.BookChecker;
import emo.ss.beans.report.ReportSettings;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.RangeMatcher;
import emo.ss.model.data.FormulaRegion;
import emo.ss.view.SheetRefresher;
import emo.ss1.ops.ClearOps;
import emo.system.MessageDialog;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.ink.StrokeRenderer;
import app.doors.Header;
import emo.fc.core.CellHandler;
import emo.formula.engine.CellContext;
import app.table.action.EditController;
import emo.iface.sheet.EmbeddedObject;
import emo.i.i.layout.LayoutInfo;
import emo.iface.sheet.SheetApi;
import emo.book.model.SheetEvent;
import emo.book.model.SheetListener;
import emo.book.model.Workbook;
import emo.fc.oox.notes.FormatInfo;
import emo.ss.model.pivot2.BorderSpec;
import java.util.Iterator;
import emo.commonkit.CellFactory;
import emo.commonkit.CellTextUtil;
import app.doors.DoorsSheet;
import emo.ss.model.MergeRange;
import emo.style.CellSpan;
import emo.ss1.sparse.SparseGrid.BlockCursor;

public class SheetView extends CellGrid implements Disposable, Copyable, SheetModel, emo.sheet.SheetModel, emo.book.model.SheetView, BaseTableView {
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
	private Vector<FunctionHandler> funListeners;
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
	public int cachedIndex = -1;
	public int defaultRowStyleId = -1;
	public int markRow = -1;
	public int markColumn = -1;
	private float zoomX = 1.0F;
	private float zoomY = 1.0F;
	public int anchorIndex = -1;
	public boolean calculating = false;
	private byte contextMode;
	public Workbook context;
	public CellCache grid;

	public SheetView(Workbook context, int index) {
		this(context, index, false);
	}

	public SheetView(Workbook context, int index, int cols, int rows, byte contextMode) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, context.getParent().createBinder(100000 + index, cols, rows), true, false, contextMode);
	}

	SheetView(Workbook context, int index, int cols, int rows, boolean bg) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, cols, rows, bg);
	}

	public SheetView(Workbook context, int index, DoorsRecord doc, byte contextMode) {
		this(context, DocumentTypeStrings.sheet.concat(String.valueOf(index)), index, doc, true, false, contextMode);
	}

	SheetView(Workbook context, int index, boolean bg) {
		this(context, index, -1, -1, bg);
	}

	private SheetView(Workbook context, String defaultName, int page, int cols, int rows, boolean bg) {
		this(context, defaultName, page, context.getParent().createBinder(100000 + page, cols, rows), true, bg, (byte) 0);
	}

	public SheetView(Workbook context, String name, int index, DoorsRecord doc, boolean init, boolean bg, byte contextMode) {
		super(context.getParent(), 0, index);
		this.flags = 8192;
		this.contextMode = contextMode;
		this.context = context;
		this.book = context; // pieces 2 and 6 name this same workbook field book (its slot)
		this.setSheet(doc);
		if (init)
			this.grid = new CellCache(this);
		this.setSheetIndex(index);
		this.setLabel(name);
		if (!bg)
			// choice: setShowGrid writes the right-to-left flag (201/19); the app's text direction decides it
			this.setShowGrid(AppSettings.getTextDirection() > 0);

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
		Document2 doc = CellTextUtil.getDocument2(this);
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
								this.setCellAttribute(currentRow, columnLevel, newCell, 1026);
							}
							continue;
						}
						// Reached only when the value matches the previous cell, so the already
						// built newCell is written here as well.
						this.setCellAttribute(currentRow, columnLevel, newCell, 1026);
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
							shiftEdit = RangeMerger.shiftMergesByRows(this, row, rows, col, lastColumn, flags);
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
							shiftEdit = RangeMerger.shiftMergesByColumns(this, row, lastRow, col, columns, flags);
							if (edits != null) {
								edits.addEdit(shiftEdit);
							}
						}
						if (edits != null) {
							CellRegion block = new CellRegion.CellBlock(this, row, col, rows, columns, false);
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
					// Only objects whose flag bits include 0x4 or 0x8 are moved; their
					// frozen row (the layout height) grows by the inserted count, capped at DefaultAttrs.maxRow.
					if (this.cellObjects != null) {
						int length = this.cellObjects.length;
						for (int i2 = 0; i2 < length; i2++) {
							if ((this.cellObjects[i2].getFlagBits() & 0xc) != 0) {
								int width = this.cellObjects[i2].getScaledHeight();
								if (width > row) {
									int newWidth = width + rows;
									if (newWidth > DefaultAttrs.maxRow) {
										newWidth = DefaultAttrs.maxRow;
									}
									this.cellObjects[i2].setHeight(newWidth);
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
				Edit shiftEdit = RangeMerger.shiftMergesByRows(this, row, rows, 0, 16383, flags);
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
							int height = this.cellObjects[oi].getScaledWidth();
							if (height > col) {
								// The same flag test and growth as for rows, here capped at the
								// column limit (DefaultAttrs.maxColumn).
								int newHeight = height + columns;
								if (newHeight > DefaultAttrs.maxColumn) {
									newHeight = DefaultAttrs.maxColumn;
								}
								this.cellObjects[oi].setWidth(newHeight);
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
				Edit shiftEdit = RangeMerger.shiftMergesByColumns(this, 0, 1048575, col, columns, flags);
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
	private AttributeSet2 createStyleFromFormat(SheetModel sheet, TextStyle format, int formatType, AttributeSet2 attrs) {
		if (format == null) {
			return null;
		}
		STAttrStyleManager attributeStyleManager = CellTextUtil.getDocument2((BaseTableView) sheet).getAttributeStyleManager();
		SimpleAttributeSet style = new SimpleAttributeSet();
		if (format.hasFontStyle) {
			if (formatType == 0) {
				attributeStyleManager.setBoldItalicType(style, format.fontStyle);
			} else if (formatType == 1) {
				attributeStyleManager.setBold(style, format.isBold);
			} else if (formatType == 2) {
				attributeStyleManager.setItalic(style, format.isItalic);
			}
		}
		if (format.hasFontSize) {
			attributeStyleManager.setFontSize(style, format.fontSize);
		}
		if (format.hasColor) {
			attributeStyleManager.setFontColor(style, format.color);
		}
		if (format.hasAlign) {
			attributeStyleManager.setUnderlineType(style, format.align);
		}
		if (format.hasBgColor) {
			attributeStyleManager.setUnderlineColor(style, format.bgColor);
		}
		if (format.hasUnderline) {
			attributeStyleManager.setStrikeType(style, format.underline);
		}
		if (format.hasDecoration) {
			attributeStyleManager.setScriptType(style, format.decoration);
		}
		if (format.hasFlagBits) {
			attributeStyleManager.setDecorateType(style, format.flagBits);
		}
		if (format.hasTextAlign) {
			attributeStyleManager.setCapsType(style, format.textAlign);
		}
		return style;
	}

	/**
	 * Splits text at every boundary between Asian and non-Asian characters, giving each run font
	 * names that suit its script. Returns null when one run would cover the whole text, meaning no
	 * split is needed. The text must not be empty, since its first character is read.
	 */
	private static Vector<TextLeafElement> splitTextRuns(Document2 doc, String text, TextStyle format, TextStyle cellFormat, AttributeSet2 baseAttrs) {
		STAttrStyleManager attributeStyleManager = doc.getAttributeStyleManager();
		boolean asianFont = FontNames.isAsianFont(format.fontName);
		// A null cell format is treated as an empty font name.
		boolean cellAsianFont = FontNames.isAsianFont(cellFormat == null ? "" : cellFormat.fontName);
		boolean complexFont = FontNames.isComplexScriptFont(format.fontName);
		boolean cellComplexFont = FontNames.isComplexScriptFont(cellFormat != null ? cellFormat.fontName : "");
		int start = 0;
		boolean asian = CellTextUtil.isWideChar(text.charAt(0));
		Vector<TextLeafElement> runs = new Vector<>();
		int length = text.length();
		for (int i = 1; i < length; i++) {
			if (CellTextUtil.isWideChar(text.charAt(i))) {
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
					runs.add(new TextLeafElement(addAttrToPool, part, null, doc));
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
				runs.add(new TextLeafElement(addAttrToPool, part, null, doc));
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
			runs.add(new TextLeafElement(addAttrToPool, rest, null, doc));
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
			// choice: the twin LayoutSettings.addRectEdit takes setCellFlagsChecked(block, false, false) at this step (RangeMerger.mergeCellsWithFlags: removeMergedRanges)
			Edit edit = RangeMerger.mergeCellsWithFlags(this, startRow, startColumn, endRow, endColumn, false);
			if (edits != null) {
				edits.addEdit(edit);
			}
		}
		if (!this.context.isRecovering() && SheetRangeHelper.isTrackingEnabled(this.context)) {
			TrackChanges.recordRange(this, startRow, startColumn, endRow, endColumn);
			if (edits != null) {
				edits.addEdit(new TrackChanges.TrackRangeEdit(this.context, TrackChanges.addedCount));
			}
			// The tracker counters are global, so they are reset once their count has been saved
			// in the edit.
			TrackChanges.addedCount = 0;
			TrackChanges.limitReached = false;
		}
		if (this.controller.call(1, null) != null) {
			Edit edit = SheetRangeHelper2.clearExtAttrsInRange(this, startRow, startColumn, endRow, endColumn, flags); // choice: the first-commit twin clear in RangeMerger.mergeCellsWithFlags takes clearComments (joined as clearExtAttrsInRange) with these arguments before clearing the cells; it removes the cells' comment objects, hence the guard on the sheet having objects
			if (edits != null) {
				edits.addEdit(edit);
			}
		}
		// clearRange takes positions one greater than the 0-based indices used here; it drops the values and keeps the attributes.
		this.grid.clearRange(startRow + 1, startColumn + 1, endRow + 1, endColumn + 1, flags);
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
	private void applyComposeText(Document2 doc, String text, TextStyle format, int formatType, int row, int column) {
		TextStyle cellFormat = this.getCellTextStyle(row, column);
		if (format.hasFontName && !format.fontName.equals(cellFormat == null ? "" : cellFormat.fontName)) {
			if (FontNames.isAsianFont(format.fontName)) {
				return;
			}
			Vector<TextLeafElement> runs = splitTextRuns(doc, text, format, cellFormat, this.createStyleFromFormat(this, cellFormat, formatType, new SimpleAttributeSet()));
			if (runs != null) {
				TextLeafElement[] runArray = new TextLeafElement[runs.size()];
				runs.toArray(runArray);
				ComposeElement element = ElementOps.createElement(doc, runArray);
				this.setCellAttribute(row, column, this.getCellAt(row, column).setCellValue(element));
			}
		}
	}

	/**
	 * Returns true only when the element was replaced by its plain text, which tells the caller to
	 * skip further work on that cell. Runs start at index 1 in each paragraph, so the first
	 * paragraph item is not copied.
	 */
	private boolean refreshComposeCell(Document2 doc, ComposeElement element, TextStyle format, int row, int column) {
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
			this.setCellAttribute(row, column, this.getCellAt(row, column).setCellValue(element.getText()));
			return true;
		}
		DoorsRecord sheet = element.getSheet();
		Vector runs = new Vector<>();
		for (; startParaRow < endParaRow; startParaRow++) {
			int count = sheet.getRowSize(startParaRow);
			if (count > 1) {
				Object[] items = sheet.getRow(startParaRow);
				for (int i = 1; i < count && items[i] != null; i++) {
					TextLeafElement run = (TextLeafElement) items[i];
					Vector<TextLeafElement> splitRuns = splitTextRuns(doc, run.getText(), format, cellFormat, run.getAttributes());
					if (splitRuns != null) {
						runs.addAll(splitRuns);
					} else {
						runs.add(run);
					}
				}
			}
		}
		TextLeafElement[] runArray = new TextLeafElement[runs.size()];
		runs.toArray(runArray);
		ComposeElement newElement = ElementOps.createElement(doc, runArray);
		this.setCellAttribute(row, column, this.getCellAt(row, column).setCellValue(newElement));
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
		int rowHeightSum = (int) ((1048575 - lastRow + 1) * this.getScaledWidth(lastRow, rowPosition));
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
    private static int baseWidth = MeasureUtil.toPixelsInt(1530.0F);
    public int status;
    private int flags; // choice: int, since the constructor stores 8192, which a byte cannot hold
    private PropertyTable propertyTable;
    private PageSettings pageSettings;
    private CellAttribute[] cellAttributes;
    private Vector objectList;
    public int sheetIndex;
    public int totalHeight = -1;
    public int totalWidth = -1;
    public Workbook book;
    public LayoutCache layoutCache = new LayoutCache();

    private void clearRange(int startRow, int startCol, int endRow, int endCol, CompoundEdit edit, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        // Styles are cleared first, and that edit goes first in the compound so undo restores them
        // last.
        Edit clearEdit = AttrOps.applyShortAttrRange(this, (short) 255, startRow, startCol, endRow, endCol, options);
        if (edit != null) {
            edit.addEdit(clearEdit);
        }
        // For range type 3, all merges are dropped at once instead of removing cells. The old
        // merge list is captured for undo before it is cleared.
        if (CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol) == 3) {
            if (edit != null) {
                edit.addEdit(new StateEdit(this, getMergedRanges()));
            }
            setMergeRanges((Vector) null);
        } else {
            // choice: the (block, false, false) unmerge, as clearRangeContents and its twin LayoutSettings.addRectEdit take it
            Edit removeEdit = RangeMerger.mergeCellsWithFlags(this, startRow, startCol, endRow, endCol, false);
            if (edit != null) {
                edit.addEdit(removeEdit);
            }
        }
        // Listeners are notified before the grid and view refresh, so refresh sees the updated
        // state.
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 11, edit);
        SheetOps.refresh(this, startRow, startCol, endRow, endCol);
        ViewRefresh.repaint(startRow, startCol, rowCount, colCount, this);
    }

    private void setName(String newName, int options) {
        name2 = newName; // choice: piece 2 names the name2 slot name; resolveName caches the name in name2
        // The name is kept both in the field and in the property table under 201/2.
        storeProperty(201, 2, newName, options);
    }

    private void refreshUnlockedObjects() {
        // Acts only when object flag bit 1 is clear, bit 2 is set and the sheet state is enabled.
        // choice: the object flags are the display flag byte kept as property 201/5 (getDisplayFlags).
        if ((getDisplayFlags() & 1) == 0 && (getDisplayFlags() & 2) != 0 && SheetState.isEnabled(this)) {
            CellIterator<SheetObject> iterator = objectIterator();
            int row;
            int column;
            // find the first object whose cell is not locked
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                row = iterator.currentRowIndex();
                column = iterator.currentColIndex();
            } while (getCellFormat(row, column).locked);
            Vector<CellRange> ranges = new Vector<>();
            ranges.add(new CellRange(row, column, row, column));
            refreshRegions(ranges, true);
        }
    }

    private boolean hasLayoutProperties() {
        // Layout counts as present only when all three properties are set. Any missing one gives
        // false.
        return getProperty(201, 11) != null && getProperty(201, 12) != null && getProperty(201, 13) != null;
    }

    private void computeTotalHeight() {
        int rowCount = getRowCount();
        // A negative count is treated as zero, so every row falls under the default-height term.
        if (rowCount < 0) {
            rowCount = 0;
        }
        // rows past the stored ones use the default height
        totalHeight = !areRowsHiddenByDefault() ? (1048575 - rowCount + 1) * getDefaultRowHeight() : 0;
        rowCount--;
        for (; rowCount >= 0; rowCount--) {
            totalHeight += getRowHeight(rowCount);
        }
    }

    private void computeTotalWidth() {
        int columnCount = getColumnCount();
        if (columnCount < 0) {
            columnCount = 0;
        }
        // columns past the stored ones use the default width
        totalWidth = !areColumnsHiddenByDefault() ? (16383 - columnCount + 1) * getDefaultColumnWidth() : 0;
        columnCount--;
        for (; columnCount >= 0; columnCount--) {
            totalWidth += getColumnWidth(columnCount);
        }
    }

    private ImagePictureObject getBackgroundImage() {
        Object value = getProperty(201, 26);
        if (value instanceof ImagePictureObject) {
            return (ImagePictureObject) value;
        }
        // A String value is treated as not yet loaded. The method reloads and reads again, so
        // loadBackground has to replace the String under key 26, or the call repeats.
        if (value instanceof String) {
            loadBackground((String) value);
            return getBackgroundImage();
        }
        return null;
    }

    /** Replaces the stored path under key 26 with the picture read from it. */
    private void loadBackground(String path) {
        setValue(201, 26, new ImagePictureObject(path));
    }

    private int getRowOffset(int row, float zoom) {
        // Negative rows have no extent and are not cached.
        if (row < 0) {
            return 0;
        }
        // start from the nearest cached offset
        int[] cached = layoutCache.nearest(row, zoom);
        if (cached != null) {
            if (cached[0] == row) {
                return cached[1];
            }
            int offset = cached[1];
            // The cached row is above the target, so add the heights of the rows after it up to
            // and including the target.
            if (cached[0] - row < 0) {
                for (int r = cached[0] + 1; r <= row; r++) {
                    // Each height is rounded on its own, the same way as in the full loop below,
                    // so both paths give the same offset. For example, height 15 at zoom 1.5 gives
                    // (int)(22.5 + 0.5) = 23.
                    offset += (int) (getRowHeight(r) * zoom + 0.5);
                }
            } else {
                // The cached row is below the target. Subtract the heights from the cached row
                // down to target + 1, which leaves the target's bottom edge.
                for (int r = cached[0]; r > row; r--) {
                    offset -= (int) (getRowHeight(r) * zoom + 0.5);
                }
            }
            layoutCache.put(row, offset);
            return offset;
        }
        int offset = 0;
        for (int r = 0; r <= row; r++) {
            offset += (int) (getRowHeight(r) * zoom + 0.5);
        }
        layoutCache.put(row, offset);
        return offset;
    }

    private Edit insertRows(int startRow, int startCol, int endRow, int endCol, boolean countAll, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit;
        // Option bit 4 turns on undo recording. Without it the sheet still changes, no edits are
        // kept, and null is returned.
        if ((options & 4) != 0) {
            edit = new CompoundEdit();
        } else {
            edit = null;
        }
        // When not counting all rows, rows reported as skipped reduce the insert count. If every
        // row is skipped, nothing is changed and null is returned.
        if (!countAll) {
            for (int row = startRow; row <= endRow; row++) {
                if (SheetOps.isRowSkipped(this, row)) {
                    rowCount--;
                }
            }
        }
        if (rowCount <= 0) {
            return null;
        }
        Edit shiftEdit = CellShift.insertRows(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        // Whole-row insert: the shift spans all 16384 columns from column 0.
        Edit dataEdit = shiftCellsForInsert(startRow, 0, rowCount, 16384, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).insertShiftDown(startRow, 0, rowCount, 16384);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        // Names are shifted here but no undo edit is recorded for them.
        DoorsSheetUtil.shiftRange(book, sheetIndex, startRow, rowCount, true, true);
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 1);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.rowsInserted(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        Edit bookEdit = ObjectShift.rowsInsertedInBook(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        // The change event is fired before the view shift, and the edit is passed along so
        // listeners can record into it.
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 2, edit);
        Edit viewEdit = ViewShift.rowsInserted(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            // end() closes the compound edit only after the last piece is added. No further edits
            // can join it after this.
            edit.end();
        }
        return edit;
    }

    private void applyRangeChange(int startRow, int startCol, int endRow, int endCol, CompoundEdit edit, int options) {
        if (edit != null) {
            edit.addEdit(new RangeChangeEdit(this, startRow, startCol, endRow, endCol, options));
        }
        if (SheetOps.isTracking(book)) {
            TrackChanges.recordRange(this, startRow, startCol, endRow, endCol);
            // The track edit takes the pending count before it is reset below.
            TrackChanges.TrackRangeEdit trackEdit = new TrackChanges.TrackRangeEdit(book, TrackChanges.addedCount);
            if (edit != null) {
                edit.addEdit(trackEdit);
            }
            // The pending tracking state is cleared after each tracked change, so the next change
            // starts from zero.
            TrackChanges.addedCount = 0;
            TrackChanges.limitReached = false;
        }
        // The layout cache takes bounds one higher than the sheet's zero-based indices.
        layoutCache.invalidate(startRow + 1, startCol + 1, endRow + 1, endCol + 1, options);
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        ViewRefresh.repaint(startRow, startCol, rowCount, colCount, this);
        ViewRefresh.refresh(book, this, startRow, startCol, rowCount, colCount, false);
        SheetOps.refresh(this, startRow, startCol, endRow, endCol);
    }

    private Edit insertCellsDown(int startRow, int startCol, int endRow, int endCol, boolean adjust, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        Edit shiftEdit = CellShift.insertCellsDown(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        Edit dataEdit = shiftCellsForInsertDown(startRow, startCol, rowCount, colCount, true, adjust, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).insertShiftDown(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 3);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.cellsInsertedDown(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        Edit bookEdit = ObjectShift.cellsInsertedDownInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 6, edit);
        Edit viewEdit = ViewShift.cellsInsertedDown(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private Edit applyMerges(Vector list, int options) {
        if (list != null && list.size() != 0) {
            CompoundEdit edit = new CompoundEdit();
            // entries come in pairs: a range followed by its merge mode
            for (int index = list.size() - 1; index > 0; index--) {
                int mode = ((Number) list.get(index)).intValue();
                index--;
                CellRange range = (CellRange) list.get(index);
                if (mode != -1) {
                    boolean across = mode == 2;
                    int startRow = range.getStartRow();
                    int startColumn = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endColumn = range.getEndColumn();
                    Edit mergeEdit;
                    // A single cell cannot be merged as a range, so it gets a format with the
                    // merge flag set and centering off.
                    if (startRow == endRow && startColumn == endColumn) {
                        CellFormat format = new CellFormat();
                        format.applyMerge = true;
                        format.applyCenter = false;
                        mergeEdit = applyFormat(startRow, startColumn, endRow, endColumn, format, options);
                    } else {
                        mergeEdit = MergeOps.merge(this, startRow, startColumn, endRow, endColumn, across, true, false, options);
                    }
                    edit.addEdit(mergeEdit);
                }
            }
            edit.end();
            return edit;
        }
        return null;
    }

    private Edit insertColumns(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        Edit shiftEdit = CellShift.insertColumns(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        // Full-height column insert: 1048576 rows from row 0.
        Edit dataEdit = shiftCellsForInsert(0, startCol, 1048576, colCount, false, options);
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).insertShiftRight(0, startCol, 1048576, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        DoorsSheetUtil.shiftRange(book, sheetIndex, startCol, colCount, false, true);
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 0);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.columnsInserted(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
            edit.addEdit(dataEdit);
        }
        Edit bookEdit = ObjectShift.columnsInsertedInBook(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 4, edit);
        Edit viewEdit = ViewShift.columnsInserted(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private Edit insertCellsRight(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        Edit shiftEdit = CellShift.insertCellsRight(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        Edit dataEdit = shiftCellsForInsert(startRow, startCol, rowCount, colCount, false, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).insertShiftRight(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, true, 2);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.cellsInsertedRight(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        Edit bookEdit = ObjectShift.cellsInsertedRightInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
        }
        book.fireFunChanged(new emo.book.model.SheetView[]{this}, new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)}, 8, edit);
        Edit viewEdit = ViewShift.cellsInsertedRight(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
            edit.end();
        }
        return edit;
    }

    private Edit deleteRows(int startRow, int startCol, int rowCount, int colCount, int options) {
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        int endRow = startRow + rowCount - 1;
        // Whole rows are prepared across columns 0..16383 before any cells move.
        SheetOps.prepareDelete(book, this, startRow, 0, endRow, 16383);
        Edit shiftEdit = CellShift.deleteRows(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        Edit viewEdit = ViewShift.rowsDeleted(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, startCol + colCount - 1)};
        // This first event, with the extra null and true arguments, is fired before cell data is
        // shifted. The second fireFunChanged below follows the shift, so listeners see both phases
        // in that order.
        book.fireFunChanged(sheets, ranges, null, 3, true, edit);
        Edit dataEdit = shiftCellsForDelete(startRow, 0, rowCount, 16384, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).deleteShiftUp(startRow, 0, rowCount, 16384);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        DoorsSheetUtil.shiftRange(book, sheetIndex, startRow, rowCount, true, false);
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 1);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.rowsDeleted(this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        book.fireFunChanged(sheets, ranges, 3, edit);
        Edit bookEdit = ObjectShift.rowsDeletedInBook(book, this, startRow, rowCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private Edit removeMerges(Vector list) {
        if (list != null && list.size() != 0) {
            CompoundEdit edit = new CompoundEdit();
            // entries come in pairs: a range followed by its merge mode
            for (int index = list.size() - 1; index > 0; index--) {
                int mode = ((Number) list.get(index)).intValue();
                index--;
                CellRange range = (CellRange) list.get(index);
                if (mode == -1) {
                    edit.addEdit(MergeOps.unmerge(this, range));
                }
            }
            edit.end();
            return edit;
        }
        return null;
    }

    private Edit deleteColumns(int startRow, int startCol, int rowCount, int colCount, int options) {
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        int endCol = startCol + colCount - 1;
        // Whole columns are prepared across rows 0..1048575 before any cells move.
        SheetOps.prepareDelete(book, this, 0, startCol, 1048575, endCol);
        Edit shiftEdit = CellShift.deleteColumns(this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        Edit viewEdit = ViewShift.columnsDeleted(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(viewEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, startRow + rowCount - 1, endCol)};
        // Pre-shift notification. The matching post-shift event is fired after data and names are
        // moved.
        book.fireFunChanged(sheets, ranges, null, 5, true, edit);
        // Full-height column delete: 1048576 rows from row 0.
        Edit dataEdit = shiftCellsForDelete(0, startCol, 1048576, colCount, false, options);
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).deleteShiftLeft(0, startCol, 1048576, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        DoorsSheetUtil.shiftRange(book, sheetIndex, startCol, colCount, false, false);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 5, edit);
        Edit bookEdit = ObjectShift.columnsDeletedInBook(book, this, startCol, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private Edit deleteCellsLeft(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        SheetOps.prepareDelete(book, this, startRow, startCol, endRow, endCol);
        Edit shiftEdit = CellShift.deleteCellsLeft(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, endCol)};
        // The delete-left data change goes through deleteCellData with option bit 0x10 added to
        // the caller's options.
        book.fireFunChanged(sheets, ranges, null, 9, true, edit);
        // choice: the data step of the twin deleteCellsUp (shiftCellsForDelete), across (vertical false) as insertCellsRight's shiftCellsForInsert
        Edit dataEdit = shiftCellsForDelete(startRow, startCol, rowCount, colCount, false, options | 0x10);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 9, edit);
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).deleteShiftLeft(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 2);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit bookEdit = ObjectShift.cellsDeletedLeftInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private Edit deleteCellsUp(int startRow, int startCol, int endRow, int endCol, int options) {
        int rowCount = endRow - startRow + 1;
        int colCount = endCol - startCol + 1;
        CompoundEdit edit = (options & 4) != 0 ? new CompoundEdit() : null;
        SheetOps.prepareDelete(book, this, startRow, startCol, endRow, endCol);
        Edit shiftEdit = CellShift.deleteCellsUp(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(shiftEdit);
        }
        emo.book.model.SheetView[] sheets = {this};
        CellRange[] ranges = {new CellRange(startRow, startCol, endRow, endCol)};
        book.fireFunChanged(sheets, ranges, null, 7, true, edit);
        Edit dataEdit = shiftCellsForDelete(startRow, startCol, rowCount, colCount, true, options);
        if (edit != null) {
            edit.addEdit(dataEdit);
        }
        book.fireFunChanged(sheets, ranges, 7, edit);
        if (hasValidations() || hasConditionalFormats()) {
            Edit ruleEdit = RuleShift.of(this).deleteShiftUp(startRow, startCol, rowCount, colCount);
            if (edit != null) {
                edit.addEdit(ruleEdit);
            }
        }
        Edit anchorEdit = AnchorShift.shift(this, startRow, startCol, rowCount, colCount, false, 3);
        if (edit != null) {
            edit.addEdit(anchorEdit);
        }
        Edit objectEdit = ObjectShift.cellsDeletedUp(this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(objectEdit);
        }
        Edit bookEdit = ObjectShift.cellsDeletedUpInBook(book, this, startRow, startCol, rowCount, colCount);
        if (edit != null) {
            edit.addEdit(bookEdit);
            edit.end();
        }
        return edit;
    }

    private ObjectModel getObjectModel(boolean create) {
        ObjectModel model = (ObjectModel) getAttachment(2);
        return model == null ? new ObjectModel(this) : model;
    }

    private void setSecondaryFlag(boolean enabled) {
        // Mask 0xfd clears only bit 2 and leaves the other flag bits as they are. The whole byte
        // is then stored as property 5.
        anchorFlag = (byte) (enabled ? anchorFlag | 2 : anchorFlag & 0xfd);
        setSimpleValue(201, 5, anchorFlag);
    }

    @Override
    public CellRange getUsedArea() {
        return new CellRange(0, 0, Math.max(maxRow(), 0), Math.max(maxColumn(), 0));
    }

    @Override
    public CellFormat getCellFormat(int row, int column) {
        return CellStyles.getFormat(book.getLibSet(), this, row, column);
    }

    public Vector getMergedRanges(int startRow, int startCol, int endRow, int endCol) {
        new Vector<>();
        return new MergeOps().collect(this, startRow, startCol, endRow, endCol);
    }

    @Override
    public boolean hasCachedRow(int row) {
        return layoutCache.contains(row);
    }

    @Override
    public int getScaledRowHeight(int row, int index) {
        // The smaller of the two scales is used so rows keep their proportions under uneven
        // scaling. The result is rounded to the nearest pixel.
        return (int) (getRowHeight(row) * Math.min(zoomX, zoomY) * getScale(index) + 0.5);
    }

    @Override
    public Edit changeDefaultColumnWidth(int width) {
        // Setting the current width again is a no-op and records no edit.
        if (width != getDefaultColumnWidth()) {
            CompoundEdit edit = new CompoundEdit();
            // The old width is read before the setter runs so the undo edit can restore it.
            int oldWidth = activeColumnIndex;
            setDefaultColumnWidth(width);
            edit.addEdit(new ModeUndo(this, oldWidth, anchorFlag, false));
            edit.end();
            return edit;
        }
        return null;
    }

    @Override
    public boolean isChanged() {
        return autoRecalc;
    }
    private Vector pendingList;
    private Vector auxList;
    private Vector spareList;
    private Vector backupList;
    private byte sheetState;
    private SheetInfo sheetInfo;
    private int lastIndex = -1;
    public int colCachedIndex = -1;

    public int selectedIndex = -1;

    @Override
    public boolean hasFullRowSelection() {
        return isColumnHidden(-1);
    }

    @Override
    public int getRowBreakCount() {
        return getStyleFlags(-1);
    }

    @Override
    public int getRowSpanAt(int rowIndex) {
        // The grid takes 1-based row and column indexes, so the zero-based index is shifted by one
        // here and in the other grid getters.
        return grid.getRowSpan(rowIndex + 1);
    }

    @Override
    public int computeScaledWidth(int rowHeight, int start) {
        // The result is rounded half-up before truncation, and the smaller of the two zoom factors
        // is used so scaling stays uniform: 10 × 0.5 × 3 gives 15.5, which becomes 16.
        return (int) (getColumnIndexValue(rowHeight) * Math.min(zoomX, zoomY) * getScaleAt(start) + 0.5);
    }

    @Override
    public float getScaledZoom() {
        return getScaleAt(-1);
    }

    @Override
    public int getRowHeightAt(int rowIndex) {
        return grid.getRowHeight(rowIndex + 1);
    }

    @Override
    public int getCellSpanIndex(int row, int col) {
        return grid.getSpanIndex(row + 1, col + 1);
    }


    @Override
    public int getRowAutoHeight(int rowIndex) {
        return getCellIndex(rowIndex, rowIndex);
    }

    @Override
    public int getCellFontIndex(int sheetId, int colCount) {
        int r1 = 0;
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 != null) {

            RegionSettings record = (RegionSettings) m1.getChild(colCount);
            if (record != null) {
                r1 = record.getStartRow();
            }
        }
        return r1;
    }

    /** 每一位对应一个标志，全部为3时返回null */
    @Override
    public boolean[] getHiddenRowFlags() {

        // A fill mode of exactly 3 means no per-bit flags are reported, and callers get null
        // rather than an array.
        int mode = this.getFillMode();
        if (mode == 3) {
            return null;
        }

        int len = ObjectOperation.powersOfTwo.length;
        boolean[] values = new boolean[len];

        // The loop sets bit i of the fill mode into values[i], so mode 5 (binary 101) gives true
        // at indexes 0 and 2 and false elsewhere; only the low 16 bits are read, and indexes at or
        // above 16 stay false.
        for (int i = --len; i >= 0; i--) {
            boolean value = false;
            switch (i) {
                case 0:
                    if ((mode & 1) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 1:
                    if ((mode & 2) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 2:
                    if ((mode & 4) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 3:
                    if ((mode & 8) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 4:
                    if ((mode & 0x10) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 5:
                    if ((mode & 0x20) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 6:
                    if ((mode & 0x40) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 7:
                    if ((mode & 0x80) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 8:
                    if ((mode & 0x100) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 9:
                    if ((mode & 0x200) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 10:
                    if ((mode & 0x400) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 11:
                    if ((mode & 0x800) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 12:
                    if ((mode & 0x1000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 13:
                    if ((mode & 0x2000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 14:
                    if ((mode & 0x4000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
                case 15:
                    if ((mode & 0x8000) != 0) {
                        value = true;
                    }
                    values[i] = value;
                    break;
            }
        }
        return values;
    }

    @Override
    public int getRowFormatIndex(int rowIndex) {
        return grid.getRowFormat(rowIndex + 1);
    }

    @Override
    public int getCellBorderIndex(int sheetId, int sheetRef) {
        int r1 = 0;
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 != null) {

            RegionSettings record = (RegionSettings) m1.getChild(sheetRef);
            if (record != null) {
                r1 = record.getSpan();
            }
        }
        return r1;
    }

    @Override
    public Object getPrintSetting() {
        Object c = getProperty(201, 10);
        if (c instanceof Long) {
            // The Long is masked to its low 32 bits before the narrowing cast, and that int is the
            // item index looked up in component 600001.
            int i = (int) ((((Long) c).longValue() & 0xFFFFFFFF));
            return context.getParent().getRecord(600001).getValue(16, i);
        }
        return null;
    }

    @Override
    public byte getSelectionKind() {
        // An owner context always reports kind 0, whatever property 201/10 holds.
        if (context.isOwer())
            return 0;
        Object c = this.getProperty(201, 10);
        if (c == null)
            return 0;
        if (c instanceof Long) {
            // A positive low-32-bit value gives kind 1 and zero or negative gives kind 2; this
            // test comes before hasFullState, so a Long property never reaches the full-state
            // branch.
            if ((int) ((((Long) c).longValue() & 0xFFFFFFFF)) > 0)
                return 1;
            else
                return 2;
        } else if (this.hasLayoutProperties())
            return 1;
        else if (c instanceof Integer) {
            return 3;
        } else
            return 0;
    }

    @Override
    public int getColumnSpanAt(int colCount) {
        return grid.getColumnSpan(colCount + 1);
    }

    @Override
    public void setRowHeightAt(int row, int h) {
        // h rows are inserted at row (see the insert path); the row cache state, version and
        // cached index are reset so no later lookup reuses positions computed before the insert.
        grid.insertRowSpan(row, h);
        if (conditionalRules != null)
            // rows inserted at row (see the insert path): the rules below move down
            setMergedCells(emo.ss.model.RangeEdits.widenColumns(this, row, h));
        rowCacheState = 0;
        rowCacheVersion = 0;
        totalHeight = -1;
        markChanged(64L);
    }

    @Override
    public int getRowLevelAt(int rowIndex) {
        return grid.getRowLevel(rowIndex + 1);
    }

    @Override
    public void setColumnWidthAt(int col, int w) {
        // w rows are deleted at col (see the delete path), with the same cache reset as an insert.
        grid.removeRowSpan(col, w);
        if (conditionalRules != null)
            // rows deleted at col (see the delete path): the rules shrink or move up
            setMergedCells(emo.ss.model.RangeEdits.shiftRowsDown(this, col, w));
        rowCacheState = 0;
        rowCacheVersion = 0;
        totalHeight = -1;
        markChanged(512L);
    }

    @Override
    public boolean isReadOnlyRange() {
        // The owner context is never read-only; otherwise any Long under property 201/10 makes the
        // range read-only before the full-state check runs.
        if (context.isOwer())
            return false;
        Object c = getProperty(201, 10);
        if (c instanceof Long) {
            return true;
        }
        return hasLayoutProperties();
    }

    /**返回是否所有行高一致，一致的话返回该高度,否则返回-1，支持隐藏行*/
    @Override
    public int findUniformRowHeight() {
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

        int[] h2 = new int[selectedRanges.size()];

        int h = 0;
        boolean isOK = true;
        boolean isV = false;

        for (int i = 0, len = selectedRanges.size(); i < len; i++) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);

            int row = rg.getStartRow();
            int rowCount = rg.getRowCount();

            // resolveFlags classifies each selected range by its row and column counts, and only
            // codes 10, 20, 30, 40 and 50 are compared; other codes leave h as it stood for that
            // range.
            int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, rg.getColumnCount());

            switch (iRg) {
                case 50:
                case 10:
                    if (!isBorderVisible()) {
                        h = getRowIndexValue(0);
                        // The scan is capped at 1048575 even if the grid reports more used rows,
                        // so the loop never runs past the last sheet row.
                        int maxrow = Math.min(this.grid.getUsedRowCount(), 1048575);
                        for (int j = 1; j <= maxrow; j++) {
                            if (getRowIndexValue(j) != h) {
                                isOK = false;
                                break;
                            }
                        }
                    }

                    break;
                case 20:
                case 30:
                case 40:
                    if (this.grid.invalidateFrom(row) != null) {
                        isV = isRowVisible(row);
                        if (isV) {
                            // A row with a style whose visibility test is true counts as height 0,
                            // so it matches only other rows in that same state.
                            h = 0;
                        } else {
                            h = getRowIndexValue(row);
                        }
                    } else {
                        h = getDefaultRowHeight();
                    }
                    for (int j = row + 1; j < row + rowCount; j++) {
                        if (this.grid.invalidateFrom(j) != null) {
                            boolean k = isRowVisible(j);
                            int h1 = getRowIndexValue(j);
                            if (k != isV) {
                                isOK = false;
                                break;
                            } else if (k) {
                                h1 = 0;
                            }
                            if (h1 != h) {
                                isOK = false;
                                break;
                            }
                        } else {
                            // A row without a style is compared by the default row height, not by
                            // a stored value.
                            if (getDefaultRowHeight() != h) {
                                isOK = false;
                                break;
                            }
                        }

                    }
                    break;
                default:
                    break;
            }

            if (!isOK) {
                return -1;
            }

            // Each range's height must equal every earlier range's height, so two ranges that are
            // uniform on their own still give -1 when they differ.
            for (int j = 0; j < i; j++) {
                if (h != h2[j]) {
                    return -1;
                }
            }

            h2[i] = h;

        }

        return h;
    }

    @Override
    public int getColumnLevelAt(int col) {
        return grid.getColumnSpan(col + 1);
    }

    @Override
    public void setRowHiddenAt(int row, int hide) {
        // hide columns are inserted at row (see the insert path); the column-side cache and
        // activeMode are reset.
        grid.insertColumns(row, hide);
        if (conditionalRules != null)
            // columns inserted at row (see the insert path): the rules to the right move right
            setMergedCells(emo.ss.model.RangeEdits.growColumns(this, row, hide));
        colCacheState = 0;
        activeMode = 0;
        totalWidth = -1;
        markChanged(128L);
    }

    @Override
    public int getRowSizeAt(int rowIndex) {
        return getViewModel(rowIndex).getRowSize();
    }

    /**将选定行恢复为默认行高
     * @return
     */
    @Override
    public emo.doors.undo.Edit clearRowEdits() {
        int i;
        emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();
        for (i = selectedRanges.size() - 1; i >= 0; i--) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            // A range covering rows 0 to 1048575 is a whole-column selection; the sheet-wide flag
            // is recorded for undo before it is cleared, so undo can restore it.
            if (rg.getStartRow() == 0 && rg.getEndRow() == 1048575) {
                if (isBorderVisible()) {
                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                            (this, groupState, true));
                    setProtectFlag(false);
                }

            }

            // Rows are walked from last to first, and only rows that carry a style are reset,
            // because the others already use the default height.
            for (int row = rg.getEndRow(); row >= rg.getStartRow(); row--) {
                if (this.grid.invalidateFrom(row) != null) {

                    emo.doors.undo.Edit rw = resizeRow(row, getDefaultRowHeight(), true);
                    edit.addEdit(rw);
                }
            }
        }
        emo.ss.link.LinkUtils.refreshLinkRanges(selectedRanges, this);
        edit.end();
        return edit;
    }

    @Override
    public void setRowAutoFit(int row, int flag) {
        grid.removeColumns(row, flag);
        if (conditionalRules != null)
            // columns deleted at row (see the delete path): the rules shrink or move left
            setMergedCells(emo.ss.model.RangeEdits.shiftRowsUp(this, row, flag));
        colCacheState = 0;
        activeMode = 0;
        totalWidth = -1;
        markChanged(1024L);
    }

    @Override
    public int getColumnSizeAt(int colIndex) {
        return getViewModel(colIndex).getColumnSize();
    }

    /**将选定列恢复为默认列宽
     * @return
     */
    @Override
    public emo.doors.undo.Edit clearColumnEdits() {
        int i;
        emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();
        for (i = selectedRanges.size() - 1; i >= 0; i--) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            // Columns 0 to 16383 span the whole sheet width, so this branch handles a full-row
            // selection.
            if (rg.getStartColumn() == 0 && rg.getEndColumn() == 16383) {
                if (isHeaderVisible()) {
                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                            (this, groupState, false));
                    setHiddenFlag(false);
                }
            }

            for (int col = rg.getEndColumn(); col >= rg.getStartColumn(); col--) {
                if (getColumnWidthIndex(col, true)
                        != getDefaultColumnWidth()) {

                    emo.doors.undo.Edit ee = toggleColumn(col, getDefaultColumnWidth(), true);
                    edit.addEdit(ee);
                }
            }
        }
        emo.ss.link.LinkUtils.refreshLinkRanges(selectedRanges, this);
        edit.end();
        return edit;
    }

    /**
     * 自动调整单元格的宽度
     */
    @Override
    public emo.doors.undo.Edit fitColumnToContent(int minW, int column) {
        // A column that fails this check is left unchanged and no edit is returned.
        if (isRowHidden2(column))
            return null;
        int w = emo.ss1.attr.RowHeightCalc.fitColumnWidth(this, minW, column);

        // Auto-fit only widens a column; a computed width at or below the current one returns null
        // and records no edit.
        if (w > getColumnWidthIndex(column, true)) {
            emo.doors.undo.CompoundEdit edit = new emo.doors.undo.CompoundEdit();
            emo.doors.undo.Edit ee = toggleColumn(column, w, false);
            edit.addEdit(ee);

            ((emo.ss.autoshape.AutoShapeManager) controller).getShapeState().setTarget(null);
            edit.addEdit(((emo.ss.autoshape.AutoShapeManager) controller).getShapeState().createEdit());

            edit.end();
            emo.ss.link.LinkUtils.pasteLinksInColumn(column, this);
            return edit;
        }
        return null;
    }

    @Override
    public int getLastRowIndex() {
        return grid.getLastRowIndex() - 1;
    }

    @Override
    public int getLastColumnIndex() {
        return grid.getColumnCount() - 1;
    }

    @Override
    public int getCellCountInRow(int row) {
        ObjectLayout m1 = getViewModel(row);
        return m1 != null ? m1.getViewWidth() : 0;
    }

    /**按选定区域设置行高，mode含4时返回可撤销的编辑*/
    @Override
    public emo.doors.undo.Edit applyRowFormat(int ali, int mode) {

        // The reset flag is saved and cleared for the whole operation and restored in finally, so
        // an exception during resizing still leaves it as it was.
        boolean old = context.getResetFlag();

        context.resetFlag(false);
        try {
            emo.doors.undo.CompoundEdit edit = null;
            // Only when mode has bit 4 set are the edits collected into an undo compound;
            // otherwise the same changes are applied and null is returned.
            boolean isSupportLocal = (mode & 4) != 0;
            if (isSupportLocal) {
                edit = new emo.doors.undo.CompoundEdit();
            }

            Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

            for (int i = 0, len = selectedRanges.size(); i < len; i++) {
                app.doors.CellRange rg = selectedRanges.elementAt(i);
                int row = rg.getStartRow();
                int rowCount = rg.getRowCount();

                int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, rg.getColumnCount());

                switch (iRg) {
                    case 20:
                        for (int j = row; j < row + rowCount; j++) {
                            emo.doors.undo.Edit ee;
                            // A height of 0 in ali sends each row through toggleRow with true; any
                            // other height first calls toggleRow with false on rows whose
                            // visibility test is true, then applies the new height.
                            if (ali == 0) {
                                ee = toggleRow(j, true, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            } else {

                                if (isRowVisible(j)) {
                                    ee = toggleRow(j, false, mode);
                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                                ee = rowShiftEdit(j, ali, true, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            }
                        }
                        break;
                    case 30:
                        if (ali == 0) {
                            for (int j = row; j < row + rowCount; j++) {
                                if (!isRowVisible(j)) {
                                    emo.doors.undo.Edit ee = toggleRow(j, true, mode);
                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                            }
                        } else {
                            for (int j = row; j < row + rowCount; j++) {
                                // Rows reported as skipped by SheetRangeHelper are left out when a
                                // height is set on this kind of range.
                                if (!emo.ss1.attr.SheetRangeHelper.isLockedAt(this, j)) {
                                    if (isRowVisible(j)) {
                                        emo.doors.undo.Edit ee = toggleRow(j, false, mode);
                                        if (edit != null)
                                            edit.addEdit(ee);
                                    }
                                    emo.doors.undo.Edit ee = resizeRow(j, ali, true);
                                    if (edit != null)
                                        edit.addEdit(ee);

                                }
                            }
                        }
                        break;
                    case 40:
                        emo.doors.undo.Edit ee;
                        if (ali == 0) {
                            ee = toggleRow(row, true, mode);
                            if (edit != null)
                                edit.addEdit(ee);
                        } else {
                            if (isRowVisible(row)) {
                                ee = toggleRow(row, false, mode);
                                if (edit != null)
                                    edit.addEdit(ee);
                            }
                            ee = rowShiftEdit(row, ali, true, mode);
                            if (edit != null)
                                edit.addEdit(ee);
                        }
                        break;
                    case 50:
                    case 10:
                        if (ali > 0) {
                            if (isBorderVisible()) {
                                if (edit != null)
                                    edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                                            (this, groupState, true));
                                setProtectFlag(false);
                            }

                            // The undo record for the anchor state is added before
                            // setProtectionFlag changes it, so undo returns to the earlier values.
                            if (edit != null)
                                edit.addEdit(new emo.ss1.cell.ActionFactory.ModeUndo
                                        (this, activeIndex, anchorFlag, true));
                            setProtectionFlag(true);
                            resetRowHeight(ali);

                            // Only rows up to the used row count that have their own style get
                            // explicit edits; the other rows follow the new default from
                            // resetRowHeight.
                            int maxrow = this.grid.getUsedRowCount();

                            for (int j = 0; j < maxrow; j++) {
                                if (this.grid.invalidateFrom(j) != null) {
                                    if (isRowVisible(j)) {
                                        ee = toggleColumnRow(j, false);
                                        if (edit != null)
                                            edit.addEdit(ee);
                                    }
                                    ee = rowShiftEdit(j, ali, true, mode);

                                    if (edit != null)
                                        edit.addEdit(ee);
                                }
                            }
                        } else {
                            if (edit != null)
                                edit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo
                                        (this, groupState, true));
                            setProtectFlag(true);
                        }

                        break;
                    default:
                        break;
                }
            }

            emo.ss.link.LinkUtils.refreshLinkRanges(selectedRanges, this);
            markChanged(4L);

            if (edit != null)
                edit.end();
            return edit;
        } finally {
            context.resetFlag(old);
        }
    }

    @Override
    public int getRowCount4() {
        return grid.getRowCount();
    }

    @Override
    public emo.doors.undo.Edit clearRowRange(int row, int start) {
        // When the value already equals the default column width, nothing changes and no edit is
        // returned.
        if (row == getDefaultColumnWidth())
            return null;
        return setActiveColumn(row, start);
    }

    @Override
    public CellStyle getStyleOf(int no) {
        return grid.invalidateFrom(no);
    }

    @Override
    public int getColumnCount() {
        return grid.getColumnCount();
    }

    @Override
    public emo.doors.undo.Edit clearColumnRange(int syn, int column) {

        // When the value already equals the default row height, nothing changes and no edit is
        // returned.
        if (syn == getDefaultRowHeight())
            return null;
        return setDefaultRowHeight(syn, column);
    }

    @Override
    public CellStyle getColumnObject(int index) {
        return grid.getColStyle(index);
    }

    @Override
    public int getMaxRowLimit() {
        // With a default row style id of 1 or more, the row limit is the full sheet (1048575)
        // rather than the grid's own maximum.
        if (defaultRowStyleId >= 1) {
            return 1048575;
        }
        return grid.getMaxRow();
    }

    @Override
    public emo.doors.undo.Edit clearRowAt(int rowIndex) {
        return getCellEdit(rowIndex, 0x105);
    }

    @Override
    public void insertRowsAt(int origin, int count) {
        setCellStyle(-1, origin, count);
    }

    @Override
    public int getFrozenRowCount() {
        return grid.getFrozenRows();
    }

    @Override
    public emo.doors.undo.Edit applyCellStyle(int rowIndex, int style) {
        return getCellEditTwo(rowIndex, style); // the written form applies mode 0x04
    }

    @Override
    public void hideRowAt(int rowIndex) {
        this.clearRowRange(rowIndex, 0);
    }

    @Override
    public int getFrozenColumnCount() {
        return grid.getFrozenColumns();
    }

    @Override
    public void hideColumnAt(int columnIndex) {
        this.clearColumnRange(columnIndex, 0);
    }

    /**
     * 根据单元格内容自动设置指定范围内各行的高度
     */
    @Override
    public void autoFitRange(int column, int minW) {
        // Bit 1 of anchorFlag turns row auto-fit off entirely.
        if ((this.anchorFlag & 1) == 1) {

            return;

        }

        boolean old = context.getResetFlag();
        try {
            context.resetFlag(false);
            // While busy is true, resolveRangeValue reads the cloned selection in cache instead of
            // the live selection, so the resizing below does not change the ranges that are being
            // read.
            busy = true;
            RangeSelection rs = getCellCache(false);

            Vector selection = rs != null ? rs.getRanges() : null;
            cache = selection;
            cache = selection != null ? (Vector) selection.clone() : null;

            int idx = column;
            // The upper end of the loop is the smaller of the last row index and the minW
            // argument.
            int column1 = getRowCount() - 1;
            if (column1 > minW)
                column1 = minW;

            // This loop skips rows for which hasCell is true and refits the others; it never
            // advances idx past column, so when it ends idx is greater than column1 and the batch
            // pass below it does not run.
            for (; column <= column1; ) {
                idx++;
                if (hasCell(column)) {
                    column++;
                    continue;
                }

                int W = getRowIndexValue(column);
                int k = emo.ss1.attr.RowHeightCalc.getRowAutoHeight(this, column++);
                if (W != k) {
                    // A difference of 2 units or less restores the row's own height instead of
                    // forcing the computed one.
                    if (Math.abs(W - k) <= 2) {
                        this.restoreRowHeight(column - 1, true, 0);
                    } else {
                        rowShiftEdit(column - 1, k, false, 0);
                    }
                }
            }
            if (idx <= column1) {
                int[] i = emo.ss1.attr.RowHeightCalc.getRowHeights(this, idx, column1);
                // The batch heights are applied from the last row back to the first, and only to
                // rows where hasCell is false and the height differs.
                for (int j = i.length - 1; j >= 0; j--) {
                    int z = idx + j;
                    if (!hasCell(z)) {
                        if (getRowIndexValue(z) != i[j]) {
                            rowShiftEdit(z, i[j], false, 0);
                        }
                    }
                }
            }

            busy = false;
            cache = null;
        } finally {
            context.resetFlag(old);
        }
    }

    @Override
    public int getMaxColumnLimit() {
        if (defaultRowStyleId >= 1) {
            return 16383;
        }
        return grid.getMaxColumn();
    }

    @Override
    public int getRowHeightSetting(int sheetId) {
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 == null) {
            return 0;
        }
        RegionSettings r1 = (RegionSettings) m1.getChild(m1.getState());
        return r1 != null ? r1.getHeight() : 0;
    }

    /**
     * 获取单元格选定类型值
     */
    @Override
    public int resolveRangeValue(int r, int c) {
        // During auto-fit the cloned selection is searched; when there is no live selection, 3 is
        // returned.
        if (busy)
            return emo.ss1.attr.RangeMerger.findMergeType(cache, r, c, true);
        else {
            RangeSelection selection = this.getCellCache(false);
            return selection != null ? selection.indexOfCell(r, c) : 3;
        }
    }

    @Override
    public int getColumnWidthSetting(int sheetId) {
        ObjectLayout m1 = getViewModel(sheetId);
        if (m1 == null) {
            return 0;
        }
        RegionSettings r1 = (RegionSettings) m1.getChild(m1.getState());
        return r1 != null ? r1.getWidth() : 0;
    }

    @Override
    public void repaintRegions() {
        this.setMergedCells(this.conditionalRules);
    }

    @Override
    public boolean isCellMerged(int indent, int rowHeight) {
        CellAttribute col = getCellAt(indent, rowHeight);
        TableCursor st = getLibSet();

        if (st != null && col != null) {
            TextStyle temp = st.cellAt(col.getAttrIndex());
            return temp != null ? temp.indent : false;
        }
        return false;
    }

    /**返回是否所有列宽一致，一致的话返回该宽度,否则返回-1*/
    @Override
    public int findUniformColumnWidth() {
        Vector<app.doors.CellRange> selectedRanges = getSelectedRanges();

        int[] w2 = new int[selectedRanges.size()];

        int w = 0;
        boolean isV = false;
        boolean isOk = true;
        for (int i = 0, len = selectedRanges.size(); i < len; i++) {
            app.doors.CellRange rg = selectedRanges.elementAt(i);
            int col = rg.getStartColumn();
            int rowCount = rg.getRowCount();
            int columnCount = rg.getColumnCount();

            int iRg = emo.ss1.attr.SheetUtil.resolveFlags(rowCount, columnCount);

            switch (iRg) {
                case 10:
                case 20:
                case 40:
                    if (this.grid.getColStyle(col) != null) {
                        isV = isColumnVisible(col);
                        if (isV) {
                            w = 0;
                        } else {
                            w = getColumnWidthIndex(col, true);
                        }
                    } else {
                        w = getDefaultColumnWidth();
                    }

                    for (int j = col + 1; j < col + columnCount; j++) {
                        if (this.grid.getColStyle(j) != null) {
                            boolean k = isColumnVisible(j);
                            int z = 0;
                            if (!k) {
                                z = getColumnWidthIndex(j, true);
                            }
                            // Columns whose visibility test is true count as width 0, and
                            // visibility must match the first column before widths are compared.
                            if (k != isV || (int) z != (int) w) {
                                isOk = false;
                                break;
                            }

                        } else {
                            if (getDefaultColumnWidth() != (int) w) {
                                isOk = false;
                                break;
                            }
                        }
                    }
                    break;
                case 30:
                case 50:
                    if (!isHeaderVisible()) {
                        w = getColumnIndexValue(0);
                        // A full-row selection is treated as uniform only if all 16384 columns (0
                        // to 16383) share the width of column 0.
                        for (int j = 1; j <= 16383; j++) {
                            if (getColumnIndexValue(j) != w) {
                                isOk = false;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            if (!isOk) {
                return -1;
            }

            for (int j = 0; j < i; j++) {
                if (w != w2[j]) {
                    return -1;
                }
            }

            w2[i] = w;
        }

        return w;
    }

    /**
     * 依次查找单元格、所在行、所在列的样式索引，都没有时返回默认值
     */
    @Override
    public int resolveSpanIndex(int row, int rect) {

        // The lookup tries the cell, then the whole row (column -1), then the whole column (row
        // -1), and falls back to defaultRowStyleId.
        int styleIndex = findStyleIndex(row, rect);
        if (styleIndex != -1)
            return styleIndex;

        styleIndex = findStyleIndex(row, -1);
        if (styleIndex != -1)
            return styleIndex;

        styleIndex = findStyleIndex(-1, rect);
        if (styleIndex != -1) {
            return styleIndex;
        }

        return defaultRowStyleId;
    }

    @Override
    public boolean isCellWrapped(int no) {
        ObjectLayout m = getViewModel(no);
        return m != null ? m.isVertical() : false;
    }

    /** Whether the whole sheet's cells are hidden: the flag of the sheet-wide view model (index -1). */
    @Override
    public boolean isAllHidden() {
        // choice: the first-commit LayoutSettings.isAllHidden body (the sheet-wide model, index -1)
        return isCellWrapped(-1);
    }

    /**获取单元格样式索引，没有时返回-1*/
    @Override
    public int findStyleIndex(int r, int c) {
        // Before the grid exists, every lookup reports -1, which means no style.
        if (grid == null)
            return -1;
        CellAttribute col = grid.getCell(r + 1, c + 1);
        return col != null ? col.getAttrIndex() : -1;
    }

    @Override
    public com.android.a.a.g getColumnColorValue(int colIndex) {
        return grid.getColColor(colIndex);
    }

    private static boolean sharedFlag;
    private static int defaultExtent = MeasureUtil.toPixelsInt(1530.0F);
    public boolean sheetFlag;

    private int activeIndex = -1;
    private int activeColumnIndex = -1;
    public int savedRow = -1;
    public int savedColumn = -1;

    /**
     * Applies a row, column or cell-block change described by region. Kind 50 and 30 work on rows,
     * kind 10 on columns, and every other kind on a cell block, where insert (RangeEdit's isVertical)
     * chooses between removing the cells shifting up and shifting left.
     */
    public Edit applyEdit(CellRegion region, boolean insert, int flag) {
        int type = region.getKind();
        int row = region.getRow();
        int rowSpan = region.getMaxRows();
        int column = region.getColumn();
        int colSpan = region.getMaxColumns();

        Edit edit = null;
        CompoundEdit ce = null;
        // Undo objects are recorded only when bit 4 is set. The sheet itself is changed either
        // way, so every ce.addEdit below stays behind a null check.
        if ((flag & 4) != 0) {
            ce = new CompoundEdit();
        }

        switch (type) {
            case 50:
                if (conditionalRules != null && ce != null) {
                    // The validation undo object is added before any shifting so that it captures
                    // the rules while they are still at their old positions.
                    ce.addEdit(new ExtendEdit.ValidationEdit(this, conditionalRules, 0));
                }

                if (ce != null) {
                    // This covers the whole grid, rows 0 to 1048575 and columns 0 to 0x3fff
                    // (16383), so an undo can restore the formatting of every cell.
                    edit = new ActionFactory.RangeFormatUndo(this, 0, 0, 1048575, 0x3fff, flag);
                    ce.addEdit(edit);

                    // Bit 0x400 is ORed into the flag of each recorded RangeEdit here and in the
                    // other branches.
                    edit = new ExtendEdit.RangeEdit(new CellRegion.RowColumnRegion(this, false), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }

                // The new size is capped at grid.size(). With rowSpan 3 and a grid of 2,000,000
                // entries, min(2,000,000, 1,048,578) + 1 gives 1,048,579.
                grid.clearSpan(1048577, Math.min(grid.size(), rowSpan + 1048575) + 1); // choice: setSize = clear the stored rows past the sheet's last row (1048576)

                // In this branch the column-width call gets -1 in place of a row, and the row
                // auto-fit call below gets -1 in place of a column.
                setColumnWidthAt(-1, rowSpan);
                edit = RangeMerger.removeRows(this, row, rowSpan, flag);
                if (ce != null) {
                    ce.addEdit(edit);
                }
                edit = RangeShifter.removeRows(context, this, row, rowSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                setRowAutoFit(-1, colSpan);
                if (isBorderVisible()) {
                    if (ce != null) {
                        // The current groupState is saved before the flag is cleared, so undo can
                        // bring the border state back.
                        edit = new ActionFactory.ByteModeUndo(this, groupState, true);
                        ce.addEdit(edit);
                    }
                    setProtectFlag(false);
                }
                if(isHeaderVisible() ) {
                    if (ce != null) {
                        // This records groupState a second time, with false, before the header
                        // flag is cleared.
                        edit = new ActionFactory.ByteModeUndo(this, groupState, false);
                        ce.addEdit(edit);
                    }
                    setHiddenFlag(false);
                }
                break;
            case 30:
                // when Delete row

                if (cellObjects != null) {
                    for (int i = 0, len = cellObjects.length; i < len; i++) {
                        // Mask 12 selects bits 4 and 8. Objects with neither bit set keep their
                        // freeze row.
                        if ((cellObjects[i].getFlagBits() & 12) != 0) {
                            int r = cellObjects[i].getFreezeRow();
                            if (r > row) {
                                // A freeze row below the deleted block moves up by rowSpan. One
                                // inside the block snaps to its first row. For example, with row
                                // 10 and rowSpan 5, row 20 becomes 15 and row 12 becomes 10.
                                if (r > row + rowSpan - 1) {
                                    r = r - rowSpan;
                                } else {
                                    r = row;
                                }

                                int r2 = cellObjects[i].getChildFirst(0);
                                // The result is held strictly below the object's first child row:
                                // if r <= r2, r becomes r2 + 1.
                                r = r <= r2 ? r2 + 1 : r;
                                cellObjects[i].setHeight(r);
                            }
                        }
                    }
                    if (ce != null) {
                        // The freeze undo is recorded only when cellObjects is non-null, even if
                        // no object actually moved.
                        edit = new ExtendEdit.FreezeRowColumnEdit(this, false, region);
                        ce.addEdit(edit);
                    }
                }

                // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                if (conditionalRules != null && ce != null) {
                    edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                    ce.addEdit(edit);
                }

                // Links are shifted before the grid is resized so that references still see the
                // layout from before the delete.
                edit = RangeShifter.removeRows(context, this, row, rowSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                if (ce != null) {
                    // The formatting undo covers only the deleted rows, from row to row + rowSpan
                    // - 1, across all columns.
                    edit = new ActionFactory.RangeFormatUndo(this, row, -1, row + rowSpan - 1, 0x3fff);
                    ce.addEdit(edit);
                    edit = new ExtendEdit.RangeEdit(new CellRegion.RowRegion(this, row, rowSpan, false), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }

                grid.clearSpan(1048577, Math.min(grid.size(), rowSpan + 1048575) + 1); // choice: setSize = clear the stored rows past the sheet's last row (1048576)

                setColumnWidthAt(row, rowSpan);

                edit = RangeMerger.removeRows(this, row, rowSpan, flag);
                if(ce != null) ce.addEdit(edit);

                break;
            case 10:
                if (cellObjects != null) {
                    for (int i = 0, len = cellObjects.length; i < len; i++) {
                        if ((cellObjects[i].getFlagBits() & 12) != 0) {
                            int c = cellObjects[i].getFreezeColumn();
                            // Column counterpart of the row case: a freeze column past the block
                            // moves left by colSpan, and one inside the block snaps to column.
                            if (c > column) {
                                if (c > column + colSpan - 1) {
                                    c = c - colSpan;
                                } else {
                                    c = column;
                                }

                                int c2 = cellObjects[i].getChildSecond(0);
                                // The column is held strictly right of the object's first child
                                // column.
                                c = c <= c2 ? c2 + 1 : c;
                                cellObjects[i].setWidth(c);
                            }
                        }
                    }
                    if (ce != null) {
                        edit = new ExtendEdit.FreezeRowColumnEdit(this, false, region);
                        ce.addEdit(edit);
                    }
                }

                // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                if (conditionalRules != null && ce != null) {
                    edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                    ce.addEdit(edit);
                }

                edit = RangeShifter.removeColumns(context, this, column, colSpan);
                if (ce != null) {
                    ce.addEdit(edit);
                }

                if (ce != null) {
                    edit = new ExtendEdit.RangeEdit(new CellRegion.ColumnRegion(this, column, colSpan, true), null, insert, flag | 0x400);
                    ce.addEdit(edit);
                }
                // Row auto-fit is applied to the changed columns before merged ranges are
                // adjusted.
                setRowAutoFit(column, colSpan);

                edit = RangeMerger.removeColumns(this, column, colSpan, flag);
                if (ce != null) {
                    ce.addEdit(edit);
                }
                break;
            default:
                // This is computed from the layout before the cells move and is used after the
                // block change to locate the cell edit.
                int maxColumn1 = firstCellIndex(column, column + colSpan - 1);

                if (insert) {
                    // The cells touched by the deletion are collected and deleted first, then
                    // re-created as edits after the block shifts. This keeps their content
                    // recorded for undo.
                    Vector regs = collectCells(row, column, rowSpan, colSpan);

                    // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                    if (conditionalRules != null && ce != null) {
                        edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                        ce.addEdit(edit);
                    }
                    
                    edit = removeMerges(regs);
                    if (ce != null) {
                        ce.addEdit(edit);
                        edit = new ExtendEdit.RangeEdit(new CellRegion.CellBlock(this, row, column, rowSpan, colSpan, true), null, insert, flag | 0x400);
                        ce.addEdit(edit);
                    }

                    edit = RangeShifter.removeBlock(getContext(), this, row, column, rowSpan, colSpan);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }

                    removeCellBlock(row, column, rowSpan, colSpan);
                    // Bit 16 is added to the flag only for the shift-up path.
                    edit = applyMerges(regs, flag | 16);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                } else {
                    Vector regs = findCells(row, column, rowSpan, colSpan);

                    // 如果有"有效性"撤销，则在此加入"有效性"撤销对象
                    if (conditionalRules != null && ce != null) {
                        edit = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
                        ce.addEdit(edit);
                    }
                    
                    edit = removeMerges(regs);
                    if (ce != null) {
                        ce.addEdit(edit);
                        edit = new ExtendEdit.RangeEdit(new CellRegion.CellBlock(this, row, column, rowSpan, colSpan, true), null, insert, flag | 0x400);
                        ce.addEdit(edit);
                    }

                    edit = RangeShifter.removeRange(getContext(), this, row, column, rowSpan, colSpan);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }

                    removeRangeShiftLeft(row, column, rowSpan, colSpan);
                    edit = applyMerges(regs, flag);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                }

                // A cell edit for the first affected column is added only outside formula mode.
                if (!isFormulaMode()) {
                    edit = getCellEdit(row, maxColumn1, true);
                    if (ce != null) {
                        ce.addEdit(edit);
                    }
                }
        }

        // Finalize the compound edit.
        if (ce != null) {
            ce.end();
        }
        // This returns null when bit 4 was clear, even though the sheet was changed.
        return ce;
    }

    @Override
    public Edit applyRangeList(Vector<CellRange> ranges, int flag) {
        int numRanges = ranges != null ? ranges.size() : 0;
        if (numRanges == 0) return null;

        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        CellRange range;
        for (int i = 0; i < numRanges; i++) {
            range = ranges.get(i);
            applyRangeEdit(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), ce, flag);
        }

        // Row heights and shape layout are refitted only when bit 0x400 is clear.
        if ((flag & 0x400) == 0) {
            Edit edit = RowHeightCalc.autoFitRangeList(this, ranges, flag);
            if (ce != null) {
                ce.addEdit(edit);
            }
            LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
            edit = adjuster.applyToAllRows();
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Bit 0x10 suppresses recalculation. When recalculation runs, it walks the ranges from
        // last to first.
        if ((flag & 0x10) == 0) {
            for (int i = ranges.size() - 1; i >= 0; i--) {
                range = ranges.get(i);
                FormulaRecalc.recalcSheetRange(context, this, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
            }
        }
        
        if (ce != null) {
            ce.end();
        }
        markChanged(2L);
        return ce;
    }

    @Override
    public Edit applyRangeOperation(Vector<CellRange> ranges, int i, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        int count = ranges.size();
        int startRowIndex, startColIdx, endRowIndex;
        int spanRows, spanCols;
        LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
        adjuster.setAxis(i);
        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, 1));
        }
        for (int j = 0; j < count; j++) {
            CellRange range = ranges.get(j);
            startRowIndex = range.getStartRow();
            startColIdx = range.getStartColumn();
            endRowIndex = range.getEndRow();
            spanRows = range.getRowCount();
            spanCols = range.getColumnCount();
            adjuster.captureSelectionBounds(range);
            // The end row passed to cases 2 and 3, spanRows + startRowIndex - 1, is the inclusive
            // last row. A range at row 4 with 3 rows ends at row 6.
            int endColIdx = startColIdx + spanCols - 1;

            // Pivot ranges are updated before the structural change for each range.
            Edit edit = PivotCellUtils.getPivotEdit(this, startRowIndex, startColIdx, endRowIndex, endColIdx); // choice: the uncalled first-commit getPivotEdit removes the pivots lying wholly inside the inclusive block (deleteOverlappingPivots) and answers the edit or null
            if (ce != null) {
                ce.addEdit(edit);
            }

            switch (i) {
                case 0:
                    edit = deleteColumns(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 1:
                    edit = deleteRows(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 2:
                    edit = deleteCellsLeft(startRowIndex, startColIdx, spanRows + startRowIndex - 1, endColIdx, flag);
                    break;
                case 3:
                    edit = deleteCellsUp(startRowIndex, startColIdx, spanRows + startRowIndex - 1, endColIdx, flag);
                    break;
                default:
                    edit = null;
                    break;
            }

            if (ce != null) {
                ce.addEdit(edit);
            }

            edit = adjuster.adjustForRange(range);
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Only whole-column deletion (code 0) refits all row heights and shape rows after the loop.
        if (i == 0) {
            Edit edit = RowHeightCalc.autoFitRows(this, 4);
            if (ce != null) {
                ce.addEdit(edit);
            }
            edit = adjuster.applyToAllRows();
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, -1));
            ce.end();
        }
        return ce;
    }
    
    @Override
    public Edit applyRowRanges(Vector ranges, int rowOp, boolean on, int flag) {
        boolean flagState = context.getResetFlag();
        context.resetFlag(false);
        try {
            // Unlike the other methods, this one always builds a compound edit, regardless of bit
            // 4.
            CompoundEdit compoundEdit = new CompoundEdit();
            
            for (int i = ranges.size() - 1; i >= 0; i--) {
                CellRange range = ((CellRange)ranges.elementAt(i));
                
                // the range covers every row of the sheet
                if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
                    // store current settings in undo
                    Edit undoEdit = new ActionFactory.ModeUndo(this, activeIndex, anchorFlag, true);
                    compoundEdit.addEdit(undoEdit);
                    
                    setProtectionFlag(on);
                    
                    for (int ii = getRowCount()-1; ii >= 0; ii--) {
                        if (grid.getEntry(ii) == null)
                            continue;
                        Edit requiredEdit = setHeaderSize(ii, rowOp, on, flag);
                        compoundEdit.addEdit(requiredEdit);
                    }

                    resetRowHeight(rowOp);
                    break;
                }
                
                // Rows are processed from bottom to top.
                for (int ii = range.getEndRow(); ii >= range.getStartRow(); ii--) {
                    Edit requiredEdit = setHeaderSize(ii, rowOp, on, flag);
                    compoundEdit.addEdit(requiredEdit);
                }
                
            }
            
            LinkUtils.pasteLinksInRanges(ranges, this);
            
            compoundEdit.end();
            markChanged(4L);
            return compoundEdit;
        } finally {
            context.resetFlag(flagState);
        }
    }

    @Override
    public Edit applyRangeOps(Vector ranges, int i, boolean left, boolean three, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;

        LayoutAdjuster adjuster = ((AutoShapeManager) controller).getLayoutAdjuster();
        adjuster.setAxis(i);
        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, 1));
        }
        int n = ranges.size();
        for (int j = 0; j < n; j++) {
            CellRange range = (CellRange) ranges.get(j);

            int startRowIndex = range.getStartRow();
            int startColIdx = range.getStartColumn();
            int spanRows = range.getEndRow();
            int spanCols = range.getEndColumn();

            Edit edit = null;
            switch (i) {
                case 0:
                    edit = insertColumns(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 1:
                    edit = insertRows(startRowIndex, startColIdx, spanRows, spanCols, left, flag);
                    break;
                case 2:
                    edit = insertCellsRight(startRowIndex, startColIdx, spanRows, spanCols, flag);
                    break;
                case 3:
                    edit = insertCellsDown(startRowIndex, startColIdx, spanRows, spanCols, three, flag);
                    break;
            }

            if (ce != null) {
                ce.addEdit(edit);
            }

            adjuster.captureSelectionBounds(range);
            edit = adjuster.adjustForRangeMirrored(range);
            if (ce != null) {
                ce.addEdit(edit);
            }

        }

        if (ce != null) {
            ce.addEdit(new ExtendEdit.SheetEdit(this, -1));
            ce.end();
        }

        return ce;
    }

    @Override
    public Edit applyAttributeRanges(Vector<CellRange> ranges, SimpleAttributeSet attrs, int mode, int flag) {
        CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;
        int n = ranges.size();
        for (int j = 0; j < n; j++) {
            CellRange range = ranges.get(j);
            // Bit 0x400 is forced on each range so that row heights are fitted once for all ranges
            // afterwards, and only if the caller's flag lacked 0x400.
            applyAttributes(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), attrs, mode, ce, flag | 0x400);
        }

        if ((flag & 0x400) == 0) {
            Edit edit = RowHeightCalc.fitRangesWith(this, ranges, false, SheetAttr.of(this), flag);
            if (ce != null) {
                ce.addEdit(edit);
            }
        }

        // Shape rows are adjusted even when no undo is recorded. The CompoundEdit is ended only
        // when it exists.
        Edit edit = ((AutoShapeManager) controller).getLayoutAdjuster().applyToAllRows();
        if (ce != null) {
            ce.addEdit(edit);
            ce.end();
        }
        return ce;
    }

    @Override
    public Edit applyRowFlags(Vector ranges, boolean hidden, int flag) {
        boolean flagState = context.getResetFlag();
        context.resetFlag(false);
        try {
            CompoundEdit ce = (flag & 4) != 0 ? new CompoundEdit() : null;

            CellRange range;
            // topRow starts at the last sheet row, so the repair loop below walks from the bottom
            // of the sheet up to just past endRow.
            int topRow = 1048575;
            for (int i = ranges.size() - 1; i >= 0; i--) {
                range = (CellRange) ranges.get(i);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();

                // 当选择整个表格时
                if (startRow == 0 && endRow == 1048575) {
                    if (isBorderVisible() != hidden) {
                        if (ce != null) {
                            Edit undoEdit = new ActionFactory.ByteModeUndo(this, groupState, true);
                            ce.addEdit(undoEdit);
                        }
                        setProtectFlag(hidden);
                    }
                    for (int j = grid.size() - 1; j >= 0; j--) {
                        if (grid.getEntry(j) != null) {
                            Edit edit = setRowHidden(j, hidden, flag);
                            if (ce != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    if (!hidden) {
                        // When showing rows, rows up to getRowCount() whose visibility differs are
                        // also shown.
                        for (int j = Math.min(range.getEndRow(), getRowCount()); j >= range.getStartRow(); j--) {
                            if (isRowVisible(j) != hidden) {
                                Edit edit = setRowHidden(j, hidden, flag);
                                if (ce != null) {
                                    ce.addEdit(edit);
                                }
                            }
                        }
                    }
                    break;
                }

                // nearly every row is being hidden
                if (hidden && range.getRowCount() >= 1047575) {
                    if (isBorderVisible() != hidden) {
                        if (ce != null) {
                            Edit undoEdit = new ActionFactory.ByteModeUndo(this, groupState, true);
                            ce.addEdit(undoEdit);
                        }
                        setProtectFlag(hidden);
                    }
                    startRow = range.getStartRow();
                    endRow = range.getEndRow();

                    for (int j = Math.min(endRow, grid.size() - 1); j >= startRow; j--) {
                        if (grid.getEntry(j) != null) {
                            Edit edit = setRowHidden(j, hidden, flag);
                            // setRowHidden may return null here, and null edits are skipped.
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    // 修复那没有被选择的行，如果有选择的话
                    for (int j = topRow; j > endRow; j--) {
                        if (grid.getEntry(j) == null) {
                            Edit edit = setRowHidden(j, !hidden, flag);
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    for (int j = startRow - 1; j >= 0; j--) {
                        if (grid.getEntry(j) == null) {
                            Edit edit = setRowHidden(j, !hidden, flag);
                            if (ce != null && edit != null) {
                                ce.addEdit(edit);
                            }
                        }
                    }
                    break;
                }

                if (ce != null) {
                    // Header state for the whole range is recorded once, so the per-row setRowHidden
                    // results below are not kept.
                    Edit undoEdit = new ExtendEdit.HeadersChangeEdit(this, range.getStartRow(), range.getEndRow(), (byte) 1);
                    ce.addEdit(undoEdit);
                }

                for (int j = range.getEndRow(); j >= range.getStartRow(); j--) {
                    if (isRowVisible(j) != hidden) {
                        setRowHidden(j, hidden, flag);
                    }
                }
            }
            // Links are refreshed once after all ranges have been processed.
            LinkUtils.pasteLinksInRanges(ranges, this);
            if (ce != null) {
                ce.end();
            }
            markChanged(16L);
            return ce;
        } finally {
            context.resetFlag(flagState);
        }
    }

    @Override
    public Workbook getContext() {
        return context;
    }

    @Override
    public ValueWrapper parseFormulaAt(String expr, int anchorRow, int anchorCol) {
        return FormulaEvaluator.parseFormulaAt(expr, this, anchorRow, anchorCol);
    }
    
    @Override
    public Object fetchCell(int row, int column) {
        return getCellAt(row, column);
    }
    
    @Override
    public Object calcValueAt(int row, int column, CellFormulaEvaluator evaluator) {
        return calcValue(grid.insertRows(row, column), evaluator);
    }
    
    private DoorsRecord record;
    
    @Override
    public Object copyTo(Workbook workbook, int composeId) {
    	
    	// The duplicate record is keyed 100000 + composeId, so a copy with composeId 3 gets record
    	// id 100003.
    	DoorsRecord newRecord = document.cloneInto(100000 + composeId, workbook.getParent()); // choice: piece 5's record is the sheet's record the other pieces call document (piece 8: DoorsRecord record = document)
    	SheetView sheetView = new SheetView(workbook, resolveName(), composeId, newRecord, false, false, contextMode);
        sheetView.grid = (CellCache) grid.cloneRange(sheetView);
        sheetView.contextMode = contextMode;
        sheetView.frozen = frozen;
        sheetView.groupState = groupState;
        sheetView.anchorFlag = anchorFlag;
        sheetView.calculating = calculating;
        // When the target book's default row height differs, the rows are rebuilt for the old
        // height; only when the heights match are the cached row indices valid to copy as they
        // are.
        if(workbook.getDefaultRowHeight() != getDefaultRowHeight()) {
        	sheetView.resetRowHeight(getDefaultRowHeight());
        } else {
        	sheetView.activeIndex = activeIndex;
        	sheetView.totalHeight = totalHeight; // piece 5 names the totalHeight slot cachedIndex
        }
        // Same rule for the default column width and the cached column indices.
        if(workbook.getDefaultColumnWidth() != getDefaultColumnWidth()) {
        	sheetView.setSelectedCell(getDefaultColumnWidth());
        } else {
        	sheetView.activeColumnIndex = activeColumnIndex;
        	sheetView.totalWidth = totalWidth; // piece 5 names the totalWidth slot cachedMaxColumn
        }
        sheetView.attributes = (com.android.a.a.x) CellTextUtil.deepClone(attributes);
        sheetView.hidden4 = hidden4;
        sheetView.pendingEdits = (Vector) CellTextUtil.deepClone(pendingEdits);
        sheetView.cellListeners = (Vector) CellTextUtil.deepClone(cellListeners);
        sheetView.listeners = (Vector) CellTextUtil.deepClone(listeners);
        sheetView.charts = (Vector) CellTextUtil.deepClone(charts);
        sheetView.zoomX = zoomX;
        sheetView.zoomY = zoomY;
        sheetView.displayMode = displayMode;
        sheetView.setMergedCells((Vector) CellTextUtil.deepClone(conditionalRules));
        sheetView.layoutInfo = (ConditionHolder) CellTextUtil.deepClone(layoutInfo);
        sheetView.autoRecalc = autoRecalc;
        sheetView.beans = (TraceCell[]) CellTextUtil.deepClone((Object) beans);
        
        if(controller != null) {
        	AutoShapeManager manager = (AutoShapeManager) CellTextUtil.deepClone(controller);
        	sheetView.controller = manager;
        	manager.setContext(workbook, sheetView);
        }
        sheetView.cellContext = null;
        saveObjectsTo(sheetView);
        
        // Style ids below 1 are not carried over. Within the same book the id is reused directly;
        // across books it is reloaded into the target's attribute library and merged with the id
        // already resolved in the source.
        if(defaultRowStyleId >= 1) {
        	if(context != workbook) {
        		int oldStyleIdx = getWorkbook().getLibSet().columnOf(defaultRowStyleId); // choice: columnOf reads the attribute's key-163 style index and gives -1 without one, the >= 0 test below
        		int newStyleIdx = AttributeTable.mergeAtWithDefault(context.getSharedAttrLib(), workbook.getSharedAttrLib(), 268435484, defaultRowStyleId, 0);
        		if(oldStyleIdx >= 0) {
        			newStyleIdx = context.getLibSet().computeIndex(newStyleIdx, oldStyleIdx); // choice: computeIndex writes that key-163 style index into the merged attribute (buildAttr type 64), the reader/writer pair of columnOf
        		}
        		sheetView.setPrintAttr(newStyleIdx);
        	}else {
        		sheetView.defaultRowStyleId = defaultRowStyleId;
        	}
        }
        
        SheetRangeHelper.copyStyleAcrossBooks(context, workbook, sheetView);
        
        if(isReadOnlyRange()) {
        	Object attr = getProperty(201, 10);
        	if(attr instanceof Long) {
        		long value = ((Long) attr).longValue();
        		int lib = workbook.getMainSave().storeThumbnail(context.getParent(), (int) value);
        		// The stored Long packs two ints: the low 32 bits hold an index that is remapped
        		// into the target book, the high 32 bits are kept as they are. For example, (5L <<
        		// 32) | 7 keeps 5 in the high half and replaces 7 with the mapped index.
        		sheetView.setPropertyValue(201, 10, new Long(lib | (long) (int) (value >> 32) << 32));
        	}
        }
        
        // Cell contents are copied across books only after the styles, so style references can
        // resolve in the target.
        sheetView.grid.updateCellsFor(context, workbook, sheetIndex, composeId);
        // View settings and chart ids are rebuilt only when the target book is not recovering.
        if(!workbook.isRecovering()) {
        	
            if (cellObjects != null) {
                // Each object's rows are removed from the target view, from the last object to the
                // first, before the view settings are cloned from them.
                for (int i = cellObjects.length - 1; i >= 0; i--) {
                    if(cellObjects[i] != null) {
                    	cellObjects[i].detachFromHost(sheetView); // choice: the layout's rows copied into the target go before cloneViewSettings registers new ones
                    }
                }
            }
            sheetView.cellObjects = SheetRangeHelper.cloneViewSettings(this, workbook, sheetView);
            sheetView.saveChartIds();
        }
        
        ShapeUtils2.refreshAllLayers(newRecord);
        ShapeUtils2.attachChildrenToParents(newRecord);
        
        // Objects are linked pairwise between source and copy first; objects of type 1001 are then
        // removed from the copy only.
        EditableObject[] objects = (EditableObject[]) controller.call(1, null);
        EditableObject[] otherObjects = (EditableObject[]) sheetView.getRenderer().call(1, null);
        LayoutHelper.copyLinks(objects, otherObjects);
        
        if(otherObjects != null) {
        	Object removed = null;
        	int i = 0;
        	for(int len = otherObjects.length; i < len; i++) {
        		if(otherObjects[i].getType() == 1001) {
        			if(removed == null) {
        				removed = new ArrayList();
        			}
        			((ArrayList)removed).add(otherObjects[i]);
        		}
        	}
        	
        	if(removed != null) {
        		((AutoShapeManager) sheetView.controller).removeObjects((EditableObject[]) ((ArrayList)removed).toArray(new EditableObject[((ArrayList)removed).size()]), 0);
        	}
        }
        
        ((AutoShapeManager) sheetView.controller).setCacheable(true, true); // choice: the twin SSShapeModelDataEdit.undoOrRedo tells the manager setCacheable(true, true) after the record's object list changes, so its ids are reloaded from the record
        // The change event fires only after the copy is fully built and laid out, and names the
        // source sheet and the new one.
        context.fireFunChanged(new SheetView[] { this }, null, new SheetView[] { sheetView }, null, 33, false, null);
        
        return sheetView;
    }
    
    /* canOperate2 判断处理是否可操作性 */
    @Override
    public Object canOperate2(FunEvent event, boolean operation, int type) {
    	Object obj = null;
        if (funListeners != null) {
        	int i = 0;
        	int len = funListeners.size();
        	// Handlers are asked in ascending FunID order, and the first non-null answer wins;
        	// later handlers are not consulted.
        	while(i < len) {
        		obj = ((FunctionHandler) funListeners.get(i)).canOperate(event, operation, type);
        		if(obj != null) {
        			break;
        		}
        		i++;
        	}
        }
		return obj;
    }
    
    @Override
    public Object calcValue(Object object, CellFormulaEvaluator evaluator) {
    	
    	// When anchorIndex is 0, every value is normalised and formulas are not evaluated.
    	if(anchorIndex == 0) {
    		return CellTextUtil.normalizeValue(object);
    	
    	} else if (object instanceof Formula) {
            return ((Formula) object).getValueForCalc(evaluator);
            
        } else if(object instanceof Paragraph) {
        	// A Paragraph is handed back as a deep clone, so callers cannot change the stored one
        	// through it.
        	return CellTextUtil.deepClone((Paragraph) object);
        }
        return object;
    }
    
    @Override
    public String formatReference(FormulaToken token, int row, int column) {
    	return FormulaFormatter.formatReference(token, this, row, column);
    }
    
    @Override
    public String formatReference(FormulaToken token, Sheet sheetView, int row, int column) {
		return FormulaFormatter.formatReference(token, (emo.book.model.SheetView) sheetView, row, column);
	}
    
    @Override
    public String formatFormulaWithXlfn(ValueWrapper wrapperValue, int editMode, int maxRetries, boolean noLatex) {
		return FormulaFormatter.formatFormulaWithXlfn(wrapperValue, this, editMode, maxRetries, noLatex);
	}
    
    @Override
    public Vector getSortedRanges(boolean addAllRef, boolean ref) {
    	return SheetUtil.getSortedRanges(this, addAllRef, ref);
    }
    
    @Override
    public void setDefaultStyle(byte dft) {
    	contextMode = dft;
        setSimpleValue(201, 3, dft);
    }
    
    @Override
    public void setDefaultZoom(float defaultValue) {
    	setZoomOf(defaultValue,  -1, 0);
    }
    
    @Override
    public void addChartRange(int composeId, int idx, int maxRetries, int type, long options) {
        if (selectedRanges == null) {
            selectedRanges = new Vector<>();
        }
        selectedRanges.add(new CellRange(composeId, idx, maxRetries, type));
        markChanged(options);
    }
    
    @Override
    public void setTextStyle(int composeId, int idx, TextStyle ts, boolean warn) {
        // Bit 1 is always set; 0x80000 is added only when warn is true.
        applyStyle(composeId, idx, ts, (warn ? 0x80000 : 0) | 1);
    }
    
    @Override
    public void setLink(int composeId, int idx, StyleSet link) {
        setLink(composeId, idx, link, 0);
    }
    
    @Override
    public void setLink(int composeId, int idx, StyleSet dest, int mode) {
    	// A null style clears the cell instead of applying anything.
    	if(dest == null) {
            clearCell(composeId, idx);
            return;
        }
        setCellWithStyle(composeId, idx, indexOf(dest), mode);
    }
    
    @Override
    public void setCellAttribute(int composeId, int idx, CellAttribute cell) {
    	// The grid is 1-based, so both coordinates are shifted by one.
    	grid.replaceCell(composeId + 1, idx + 1, cell);
    }
    
    @Override
	public void setCellAttribute(int composeId, int idx, CellAttribute cell, int mode) {
    	
    	boolean flag = false;
        // Mode bit 1024 or formula mode stores the attribute without recalculating row heights.
        // setCellObject always sets this bit.
        if (((mode & 1024) != 0) || isFormulaMode()) {
            grid.setCellAt(composeId + 1, idx + 1, cell, mode);
            return;
        } else {
            // The style index and the old value are read before the grid is updated, so later
            // checks can compare the old value with the new one.
            int styleIdx = resolveSpanIndex(composeId, idx);
            Object value = getCellData(composeId, idx);

            /* 如果需要自动换行 或者垂直对齐改变都要重新设置行高 */
            grid.setCellAt(composeId + 1, idx + 1, cell, mode);
            int span = getCellFlag(composeId, idx);
            // Row height is refitted only for rows that pass hasCell(composeId) == false and whose
            // cell flag is neither 1 nor 2.
            if (!hasCell(composeId) && span != 1 && span != 2) {

                if (null == cell) {
                	flag = false;
                } else if (cell.getCellValue() instanceof ComposeElement) {
                	flag = true;
                } else if (cell.getCellValue() instanceof ValueWrapper && ((ValueWrapper) cell.getCellValue()).getValue() instanceof SheetViewport) {
                	flag = true;
                } else if (cell.getCellValue() instanceof ValueWrapper && ((ValueWrapper) cell.getCellValue()).getValue() instanceof SheetViewport && ((ValueWrapper) cell.getCellValue()).getFormulaType() == 1){
                	flag = true;
                } else {
                	flag = false;
                }

                if (!flag) {
                    if (!(value instanceof ComposeElement) && !(value instanceof ValueWrapper && ((ValueWrapper) value).getValue() instanceof SheetViewport)) {
                        if (value instanceof ValueWrapper && ((ValueWrapper) value).getValue() instanceof SheetViewport){
                        	flag = ((ValueWrapper) value).getFormulaType() == 1;
                        } else {
                        	final TextStyle textStyle1 = context.getLibSet().cellAt(resolveSpanIndex(composeId, idx));

                            if (textStyle1 != null && textStyle1.isNormalDisplay()) {
                            	flag = true;
                            } else {
                                final TextStyle textStyle2 = context.getLibSet().cellAt(styleIdx);

                                if (textStyle2 != null && textStyle2.isNormalDisplay()) {
                                	flag = true;
                                } else if (context.getDefAttr() != null) {
                                    final TextStyle textStyle3 = (TextStyle) ((WorkBook) context).defAttr.clone();
                                    textStyle3.merge(textStyle2);

                                    if (textStyle3.isNormalDisplay()) {
                                    	flag = true;
                                    }
                                }
                            }
                        }
                    } else {
                    	flag = true;
                    }
                } else {
                	flag = true;
                }

                // Without any wrapping or normal-display reason found, the row height stays
                // unchanged.
                if (!flag) {
                    return;
                }

                final int height = RowHeightCalc.getFitHeightAdjust(this, composeId, idx, idx);

                // -1 means no fitted height, so the header and row links stay as they are.
                if (height != -1) {
                    setHeaderSize(composeId, height, false, mode);
                    LinkUtils.pasteLinksInRows(composeId, composeId, this);
                }
            }

            return;
        }
    }
    
    @Override
    public void setCellObject(int compose, int idx, Object cell) {
    	setCellObject(compose, idx, cell, 0);
    }
    
    @Override
    public void setCellObject(int compose, int idx, Object cell, int mode) {
        // 0x400 is bit 1024, so objects set this way never trigger the row-height refit.
        if (cell != null && !(cell instanceof CellAttribute)) {
            // A value (number, formula, element, chart...) goes into the cell, keeping its attributes.
            setCellValue2(compose, idx, cell, mode | 0x400);
            return;
        }
        setCellAttribute(compose, idx, (CellAttribute) cell, mode | 0x400);
    }
    
    @Override
    public void setColor(com.android.a.a.g color) {
    	setColor(color, -1);
    }

    @Override
    public void setColor(com.android.a.a.g color, int flag) {
        ObjectLayout model2 = getViewModel(flag);
        if (model2 != null) {
            model2.setFillPaint(color);
        }
    }
    
    @Override
    public void setColorAt(int idx, com.android.a.a.g color) {
        setColorAt(idx, color, 0);
    }
    
    // ---- style (attribute) indexes. The store keeps cells one row and one column down: its
    // row 0 holds the columns' entries, its column 0 the rows' entries and (0, 0) the sheet's. ----

    private int attrIndexAt(int storeRow, int storeCol) {
        CellAttribute a = grid.getCell(storeRow, storeCol);
        return a == null ? -1 : a.getAttrIndex();
    }

    private void setAttrIndexAt(int storeRow, int storeCol, int attrIndex, int opt) {
        CellAttribute a = grid.getCell(storeRow, storeCol);
        CellAttribute b = a != null ? a.setAttrIndex(attrIndex)
                : emo.commonkit.CellCache.getCellWithAttr(null, attrIndex);
        grid.setCellAt(storeRow, storeCol, b, opt);
    }

    @Override
    public int getCellAttrIndex(int row, int col) {
        return attrIndexAt(row + 1, col + 1);
    }

    @Override
    public void setCellAttr(int row, int col, int attrIndex, int opt) {
        setAttrIndexAt(row + 1, col + 1, attrIndex, opt);
    }

    @Override
    public emo.style.TextStyle getCellAttr(int row, int col) {
        return AttrOps.getCellAttr(getWorkbook(), this, row, col);
    }

    @Override
    public int getRowAttr(int row) {
        return attrIndexAt(row + 1, 0);
    }

    @Override
    public void setRowAttr(int row, int attrIndex, int opt) {
        setAttrIndexAt(row + 1, 0, attrIndex, opt);
    }

    @Override
    public int getLineAttr(int col) {
        return attrIndexAt(0, col + 1);
    }

    @Override
    public void setLineAttr(int col, int attrIndex, int opt) {
        setAttrIndexAt(0, col + 1, attrIndex, opt);
    }

    @Override
    public int getDefaultAttrIndex() {
        return attrIndexAt(0, 0);
    }

    @Override
    public void setDefaultAttrIndex(int attrIndex) {
        setAttrIndexAt(0, 0, attrIndex, 0);
    }

    @Override
    public int getColumnAttrIndex(int col) {
        return getLineAttr(col);
    }

    @Override
    public int getRowAttrIndex(int row) {
        return getRowAttr(row);
    }

    @Override
    public int getAttrIndex(int row, int col) {
        return getCellAttrIndex(row, col);
    }

    /** True when the sheet holds data validation rules (kept in conditionalRules). */
    public boolean hasValidations() {
        return conditionalRules != null && !conditionalRules.isEmpty();
    }

    /** The sheet's cell store. */
    @Override
    public CellCache getCache() {
        return grid;
    }

    @Override
    public void setRowColor(int row, com.android.a.a.g color, int flags) {
        grid.setRowColor(row, color, flags);
    }

    @Override
    public void setColorAt(int idx, com.android.a.a.g color, int index) {
        grid.setColColor(idx, color, index);
    }
    

    @Override
    public void setObjectProperties(int idx, ObjectProperties chart) {
    	
        // A null chart or an out-of-range index first refreshes chartObjects through getPictures2,
        // then gives up silently if the check still fails.
        if (chart == null || idx >= chartObjects.length) {
            getPictures2();
            if (chart == null || idx >= chartObjects.length) {
                return;
            }
        }
        chartObjects[idx] = chart;
        Object[] map = new Object[]{ new Integer(chart.getWidth()), new Integer(chart.getHeight()), new CellRange(chart.getRow(), chart.getColumn(), chart.getTop(), chart.getLeft()),
                chart.getShape()};
        // The object record id is looked up in the int[] stored under property (210, 15) at the
        // same index.
        updateObject(((int[]) getProperty(210, 15))[idx], map);
    }

    @Override
    public int addSharedFormula(ObjectProperties objectProperties) {
        getPictures2();
        if (this.chartObjects == null) {
            this.chartObjects = new ObjectProperties[1];
            ObjectProperties[] objectPropertiesArr = this.chartObjects;
            objectPropertiesArr[0] = objectProperties;
            // The first stored object starts the index list under property 210/15 with one entry;
            // from then on, slot i of that list matches slot i of chartObjects.
            int ex = storeValues(new Object[]{new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()});
            setPropertyValue(210, 15, new int[]{ex});
            objectProperties.setHeight(0);
            return 0;
        }
        // The first null slot is remembered so that a freed position is reused before the array
        // grows; an existing equal object returns its own slot instead.
        int index3 = -1;
        int i = 0;
        while (true) {
            ObjectProperties[] objectPropertiesArr2 = this.chartObjects;
            if (i >= objectPropertiesArr2.length) {
                break;
            }
            if (objectPropertiesArr2[i] == null) {
                if (index3 == -1) {
                    index3 = i;
                }
            } else if (objectPropertiesArr2[i].sameAs(objectProperties)) {
                objectProperties.setHeight(i);
                return i;
            }
            i++;
        }
        if (index3 != -1) {
            this.chartObjects[index3] = objectProperties;
            Object[] params = {new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()};
            // A reused slot rewrites the entry that the index list already holds for it rather
            // than storing a new one.
            updateObject(((int[]) getProperty(210, 15))[index3], params); // first-commit setPropertyEntry: the slot's (210, 15) entry is rewritten as setObjectProperties does
            objectProperties.setHeight(index3);
            return index3;
        }
        ObjectProperties[] newHlist = new ObjectProperties[this.chartObjects.length + 1];
        ObjectProperties[] objectPropertiesArr3 = this.chartObjects;
        System.arraycopy(objectPropertiesArr3, 0, newHlist, 0, objectPropertiesArr3.length);
        newHlist[this.chartObjects.length] = objectProperties;
        this.chartObjects = newHlist;
        // The new slot number is written into the object before its values are stored, so the
        // stored height field holds the slot rather than the caller's height.
        objectProperties.setHeight(newHlist.length - 1);
        int value = storeValues(new Object[]{new Integer(objectProperties.getWidth()), new Integer(objectProperties.getHeight()), new CellRange(objectProperties.getRow(), objectProperties.getColumn(), objectProperties.getTop(), objectProperties.getLeft()), objectProperties.getShape()});
        int[] indexList = (int[]) getProperty(210, 15);
        // The index list grows by one to stay the same length as chartObjects.
        int[] newList = CellTextUtil.ensureCapacity(indexList, indexList.length + 1);
        newList[newList.length - 1] = value;
        setPropertyValue(210, 15, newList);
        return this.chartObjects.length - 1;
    }
    
    @Override
    public void setStyleAt(int index, CellStyle cellStyle, int mode) {
        grid.setColStyle(index, cellStyle, mode);
    }
    
    @Override
    public void setHeaderHiddenEdit(int index, boolean hidden, CompoundEdit edit, int mode) {
    	// 取当前隐藏状态
    	int val = isRowVisible(index) ? 1 : 0;
        if (val == (hidden ? 1 : 0)) {
            return;
        }

        // Row caches are reset before the grid changes, so nothing reads a cached row state from
        // before the hide.
        rowCacheState = hidden ? (byte)1 : 0;
        rowCacheVersion = 0;
        grid.setRowFlag(index, hidden, mode);
        // -1 marks the cached index as invalid.
        totalHeight = -1;

        long flag = 16;
        
        if ((mode & (1 << 26)) != 0) {
            // This value is 2^45 + 16, so the plain change bit 16 is still included, and bit 45 is
            // added when mode has bit 26 set.
            flag = 35184372088848L;
        }
        markChanged(flag);

        if (edit != null) {
        	// The edit stores index + 1 because the grid and edits use 1-based positions, and it
        	// records the previous state taken from val.
        	edit.addEdit(new ExtendEdit.HeaderChangeEdit(this, index + 1, val != 0, 0, false, true, mode));
        }
    }
    
    @Override
    public void setHiddenFlags(int composeId, boolean[] flags) {
    	DoorsRecord doorsRecord = context.getParent().getRecord(600001);
    	int idx = 1;
        // Slot 0 is never used; the scan starts at 1 and stops at the first empty slot, or at the
        // count itself when every slot is filled.
        int length = doorsRecord.rowLength(16);
        
        // 查找第一个空位
        while(idx < length && doorsRecord.getRaw(16, idx) != null) {
        	idx++;
        }
        
    	// Same packed layout as the Long copied in copyTo: the column mask goes into the high 32
    	// bits, and the slot index, or 0 when composeId is -1, goes into the low 32 bits.
    	long key = 0L | ((long) buildColumnMask(flags) << 32);
    	
    	long extraKey;
    	if(composeId != -1) {
    		doorsRecord.setValue(16, idx, composeId);
    		extraKey = idx | key;
    	} else {
    		extraKey = 0L | key;
    	}
    	
    	setPropertyValue(201, 10, new Long(extraKey));
    	selectFirstCell();
    	markChanged(4194304L);
    }
    
    @Override
    public void markChanged(long changeFlags) {
    	// Flags only accumulate here; nothing in this method clears them. Every call also notifies
    	// the workbook.
    	this.changeFlags |= changeFlags;
    	// choice: any change may move rows (heights, hidden rows), so the summed row offsets go.
    	if (layoutCache != null) {
    		layoutCache.clear();
    	}
    	context.fireSSChanged();
    }
    
    @Override
    public void setImage(com.android.a.a.x image) {
        attributes = image;
    }
    
    public void setChart(ChartObject chart) {
        /* 只记录普通视图的 */
        if (isNormalView()) {
            setPropertyValue(202, 1, chart);
        }
    }
    
    @Override
    public void loadFromStream(DataAdjuster adjuster) {
        // 已加载过则跳过
        if (calculating)
            return;
        try {
            // 获得索引值
            Object value = getProperty(201, 1);
            if (value instanceof Number) {
                sheetIndex3 = sheetIndex = ((Number) value).intValue(); // choice: piece 5 names the sheetIndex slot sheetIndex3 (201/1, as setSheetIndex); sheetIndex3 stays the loaded copy isIndexChanged reads
            } else if (value != null) {
                this.setPropertyValue(201, 1, null);
            }

            value = getProperty(201, 3);
            if (value instanceof Number) {
                contextMode = ((Number) value).byteValue();
            } else if (value != null) {
                this.setPropertyValue(201, 3, null);
            }

            value = getProperty(201, 4);
            if (value instanceof Integer) {
                groupState = ((Integer) value).byteValue();
            } else if (value != null) {
                this.setPropertyValue(201, 4, null);
            }

            value = getProperty(201, 5);
            if (value instanceof Number) {
                anchorFlag = ((Number) value).byteValue();
            } else if (value != null) {
                this.setPropertyValue(201, 5, null);
            }

            value = getProperty(201, 6);
            if (value instanceof Number) {
                // Stored value is in points and becomes pixels rounded half up. For example, with
                // a factor of 2, 14.3 points gives 28.6 + 0.5, which truncates to 29.
                activeIndex = (int) (((Number) value).floatValue() * MeasureUtil.pixelsPerPoint + 0.5);
            } else if (value != null) {
                this.setPropertyValue(201, 6, null);
            }

            value = getProperty(201, 7);
            if (value instanceof Number) {
                // Same points-to-pixels rounding as the row value above.
                activeColumnIndex = (int) (((Number) value).floatValue() * MeasureUtil.pixelsPerPoint + 0.5);
            } else if (value != null) {
                this.setPropertyValue(201, 7, null);
            }

            value = getProperty(201, 17);
            if (value instanceof CellRange[]) {
                new RangeSelection(this, value);
            } else if (value != null) {
                this.setPropertyValue(201, 17, null);
            }

            value = getProperty(201, 19);
            if (value instanceof Boolean) {
                frozen = ((Boolean) value).booleanValue();
            } else if (value != null) {
                this.setPropertyValue(201, 19, null);
            }

            value = getProperty(201, 18);
            if (value instanceof Integer) {
            	defaultRowStyleId = ((Integer) value).intValue();
            } else if (value != null) {
                this.setPropertyValue(201, 18, null);
            }

            value = getProperty(201, 30);
            if (value instanceof int[]) {
                pendingEdits = SheetRangeHelper.toIntegerVector((int[]) value);
            } else if (value != null) {
                this.setPropertyValue(201, 30, null);
            }

            value = getProperty(201, 31);
            if (value instanceof int[]) {
                cellListeners = SheetRangeHelper.toIntegerVector((int[]) value);
            } else if (value != null) {
                this.setPropertyValue(201, 31, null);
            }

            value = getProperty(201, 32);
            if (value instanceof int[]) {
                listeners = SheetRangeHelper.toIntegerVector((int[]) value);
            } else if (value != null) {
                this.setPropertyValue(201, 32, null);
            }

            value = getProperty(201, 33);
            if (value instanceof int[]) {
                charts = SheetRangeHelper.toIntegerVector((int[]) value);
            } else if (value != null) {
                this.setPropertyValue(201, 33, null);
            }

            value = getProperty(202, 11);
            if (value instanceof long[]) {
                new CellRefTable(this, value);
            } else if (value != null) {
                this.setPropertyValue(202, 11, null);
            }

            value = getProperty(202, 16);
            if (value instanceof Float) {
                zoomX = ((Float) value).floatValue();
            } else if (value != null) {
                this.setPropertyValue(202, 16, null);
            }

            value = getProperty(202, 17);
            if (value instanceof Float) {
                zoomY = ((Float) value).floatValue();
            } else if (value != null) {
                this.setPropertyValue(202, 17, null);
            }

            value = getProperty(202, 21);
            if (value instanceof Integer) {
                // ORed into the existing bits rather than assigned, so any display bits already
                // set are kept.
                this.displayMode |= ((Integer) value).byteValue();
            } else if (value != null) {
                this.setPropertyValue(202, 21, null);
            }
            
            // Only for these three FC flags are rows auto-fitted, from row 0 to the last used row.
            if(context.getFCFlag() == 24 || context.getFCFlag() == 5 || context.getFCFlag() == 27) {
            	autoFitRange(0, lastUsedRow());
            }
            
            value = getProperty(210, 1);
            if (value instanceof int[]) {
                int[] idxs = (int[]) value;
                // One ObjectLayout is built per stored index, in the stored order.
                cellObjects = new ObjectLayout[idxs.length];
                for (int i = 0; i < idxs.length; i++) {
                	cellObjects[i] = new ObjectLayout(this);
                	cellObjects[i].setIndex(idxs[i]);
                	cellObjects[i].loadFromHost();
                }
            } else if (value != null) {
                this.setPropertyValue(210, 1, null);
            }

            value = getProperty(210, 7);
            if (value instanceof int[]) {
                new RangeCollectionHandler(this, value);
            }

            value = getProperty(210, 9);
            if (value instanceof int[]) {
                new FilterFunction(this, value);
            } else if (value != null) {
                this.setPropertyValue(210, 9, null);
            }

            value = getProperty(210, 10);
            if (value instanceof int[]) {
                int[] ids = (int[]) value;
                conditionalRules = new Vector(ids.length);
                for (int i = 0; i < ids.length; i++) {
                    ModelRun run = new ModelRun(document, ids[i]); // choice: as piece 8's twin load, new ModelRun(document, ids[i])
                    conditionalRules.add(run);
                }
            } else if (value != null) {
                this.setPropertyValue(210, 10, null);
            }

            if (getProperty(210, 16) instanceof int[]) {
                new TableFunction(this);
            }

            // 导入网页数据区域
            value = getProperty(210, 18);
            if (value instanceof int[]) {
                int[] idxs = (int[]) value;
                for (int i = 0; i < idxs.length; i++) {
                    // An import helper is created for each stored index through reflection, by
                    // class name.
                    Class.forName("emo.ss.model.importdata.ImportWeb").getConstructor(new Class[] { Sheet.class, int.class }).newInstance(
                        new Object[] { this, new Integer(idxs[i]) });
                }
            } else if (value != null) {
                this.setPropertyValue(210, 18, null);
            }

            Object[] vs = getCellValues(214);
            if (vs != null) {
                new ObjectOperation(this, vs);
            }
            
            // Property (218, 2) is used only when (217, 2) is absent.
            value = getProperty(217, 2);
            if(value == null) {
            	value = getProperty(218, 2);
            }
            
            if(value != null) {
            	new OutlineHelper(this);
            }
            
            if (!isFormulaMode()) {
                ((AutoShapeManager) controller).loadIds();
            }
            // The adjuster runs last, after every property above has been applied.
            if(adjuster != null) {
            	adjuster.adjustDataToSS(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        calculating = true;
     }
    
    @Override
    public void notifyViewChanged(Sheet sheetView, CellRange[] ranges, int index, int parameter) {

        if (funListeners != null) {
            // Handlers are notified from the highest FunID down to the lowest, the reverse of the
            // order used by canOperate2.
            for (int i = funListeners.size() - 1; i >= 0; i--) {
            	funListeners.get(i).checkViewStatus((emo.book.model.SheetView) sheetView, ranges, index, parameter);
            }
        }
    }
    
    @Override
    public void setChart(ChartElement chartElement) {
        setChart((ChartObject) chartElement);
        
    }
    
    @Override
    public void setLayoutSettings(ConditionHolder settings) {
        layoutInfo = settings;
    }
    
    @Override
    public void setAutoStatus(AutoStatusHolder status) {
    	FilterFunction filterFunction = null;
    	// An existing function item of kind 5 is reused; a new FilterFunction is created only when
    	// none is found.
    	filterFunction = (FilterFunction) findFunctionItem(5);
    	if(filterFunction == null) {
    		filterFunction = new FilterFunction(this);
    	}
    	filterFunction.setAutoFilter(status);
    }
    
    public void setDataProvider(SheetDataProvider provider) {
        BorderSpec hl = (BorderSpec) getWorkbook().getFunction(14);
        if (hl != null) {
        	hl.setProvider(provider);
        }
    }
    
    public void setAuditingInfo(ArrayHolder array) {
        auditingInfo = array;
        context.fireChangeAuditing();
    }
    
    @Override
    public void saveObjectsTo(emo.book.model.SheetView sheetView) {
        // An empty or null chart list is refreshed once; if it is still empty, nothing is copied
        // and the target's pictures stay untouched.
        if (chartObjects == null || chartObjects.length == 0) {
            getPictures2();
            if(chartObjects == null || chartObjects.length == 0) {
            	return;
            }
        }
        
        int length = chartObjects.length;
        ObjectProperties[] copyTo = new ObjectProperties[length];
        // things runs parallel to copyTo; null slots stay null in copyTo and 0 in things.
        int[] things = new int[length];
        
        for (int i = 0; i < length; i++) {
            if (chartObjects[i] != null) {
            	ObjectProperties op = (ObjectProperties) chartObjects[i].getOwner();
                op.setStyle(sheetView);
                op.setVisible(true);
                op.reset();
                copyTo[i] = op;
                Object[] map = new Object[] { new Integer(op.getWidth()), new Integer(op.getHeight()), new CellRange(op.getRow(), op.getColumn(), op.getTop(), op.getLeft()),
                        op.getShape()};
                things[i] = (Integer) sheetView.addObject(map);
            }
        }
        sheetView.setPictures(copyTo);
        sheetView.setPropertyValue(210, 15, things);
    }
    
    @Override
    public void notifyFunChanged(FunEvent e, CompoundEdit edit) {

        if (funListeners != null) {
            // As in notifyViewChanged, events go from the highest FunID to the lowest.
            for (int i = funListeners.size() - 1; i >= 0; i--) {
            	funListeners.get(i).funChanged(e, edit);
            }
        }
    }
    
    @Override
    public void addFunctionHandler(FunctionHandler handler) {
    	
        if (funListeners != null) {
            // 小的放前面
            int fid = handler.getFunID();
            // The list is kept in ascending FunID order. A handler whose ID equals existing ones
            // goes after them, so for IDs [1, 3, 5] a new 3 ends up as [1, 3, 3(new), 5]. If all
            // existing IDs are larger, it is inserted at the front.
            for (int i = funListeners.size() - 1; i >= 0; i--) {
                if (fid >= funListeners.get(i).getFunID()) {
                    funListeners.insertElementAt(handler, i + 1);
                    return;
                }
            }
            funListeners.insertElementAt(handler, 0);

        } else {
            funListeners = new Vector<FunctionHandler>();
            funListeners.add(handler);
        }
    }
    
    @Override
    public void setFile(File file) {
        // A null file clears the path.
        setFilePath(file != null ? file.getAbsolutePath() : null);
    }
    
    @Override
    public void setLabelText(String text) {
        setName(text, 1);
    }
    
    public void setHeaderFooter(String header, String footer, int option) {
        setPropertyValue(201, 11, header);
        setPropertyValue(201, 12, footer);
        // Header and footer are stored as text values; the option goes in as a simple value.
        setSimpleValue(201, 13, option);
    }
    
    @Override
    public void setFormulaList(List<emo.ss1.sparse.CellRange> list) {
    	grid.assign(list);
        // Replacing the formula list marks the workbook as needing to be saved.
        context.mustSave();
    }
    
    @Override
    public void setFormulaVector(Vector<CellRange> vector) {
    	refreshRegions(vector, false);
    }
    private byte hiddenState;
    private boolean sheetHidden;
    private int defaultRowHeight = -1;
    public int maxRow = -1;
    public int maxColumn = -1;
    public int auxIndex = -1;
    private byte viewFlags;
    private long changeMask;

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int row, int column, int viewId, boolean fire) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            // When bit 4 or 8 of the flags is set, all four child slots get the same refs and
            // range; otherwise only the slot of the current state.
            if ((layout.getFlagBits() & 12) != 0) {
                layout.setChildRefs(0, ranges);
                layout.setChildRefs(1, ranges);
                layout.setChildRefs(2, ranges);
                layout.setChildRefs(3, ranges);
                layout.setChildRange(0, row, column);
                layout.setChildRange(1, row, column);
                layout.setChildRange(2, row, column);
                layout.setChildRange(3, row, column);
            } else {
                int state = layout.getState();
                layout.setChildRefs(state, ranges);
                layout.setChildRange(state, row, column);
            }
        }
        if (fire) {
            // The event mask 262144 is sent for this view only when the caller asks for it.
            this.book.fireEvents(this, viewId, 262144L);
        }
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int row, int column, boolean fire) {
        // A view id of -1 makes getViewModel fall back to the active view.
        this.refreshRegions(ranges, row, column, -1, fire);
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, int viewId, boolean fire) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            int state;
            // With bit 4 or 8 set, slots 0 to 2 are filled here and slot 3 by the shared call
            // below.
            if ((layout.getFlagBits() & 12) != 0) {
                layout.setChildRefs(0, ranges);
                layout.setChildRefs(1, ranges);
                layout.setChildRefs(2, ranges);
                state = 3;
            } else {
                state = layout.getState();
            }
            layout.setChildRefs(state, ranges);
        }
        if (fire) {
            this.book.fireEvents(this, viewId, 262144L);
        }
    }

    @Override
    public void refreshRegions(Vector<CellRange> ranges, boolean fire) {
        this.refreshRegions(ranges, this.book.getActiveViewID(), fire);
    }

    @Override
    public synchronized void updateFlags(boolean flag) {
        super.updateFlags(flag);
        if (!this.suspended) {
            this.getWorkbook().mustSave(flag);
        }
    }

    @Override
    public void setViewDirty(boolean flag, int viewId) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            layout.setWrapText(flag);
            this.book.mustSave();
        }
    }

    @Override
    public void remapStyleIds(int[] idPairs) {
        if (idPairs == null) {
            return;
        }
        int count = idPairs.length;
        // lastUsedRow is one past the last used row, so the loop bound is inclusive.
        int lastRow = this.lastUsedRow() - 1;
        for (int row = 0; row <= lastRow; ++row) {
            int levels = this.getColumnLevelAt(row);
            for (int col = 0; col < levels; ++col) {
                Object cell = this.getCellData(row, col);
                if (!(cell instanceof DoorRecord)) continue;
                DoorRecord record = (DoorRecord)cell;
                int index = record.getIndex();
                // Each pair holds an old id followed by its new id.
                for (int k = 0; k < count; k += 2) {
                    if (index != idPairs[k]) continue;
                    record.setIndex(idPairs[k + 1]);
                    break;
                }
            }
        }
    }

    @Override
    public void setColumnInfos(ObjectProperties[] infos) {
        this.chartObjects = infos;
    }

    @Override
    public void applyStyles(DocumentStore[] styles) {
        ObjectOperation operation = (ObjectOperation)this.findFunctionItem(0);
        if (operation == null) {
            operation = new ObjectOperation(this);
        }
        operation.setObjects(styles);
    }

    public void applyConditions(SheetDataProvider[] providers) {
        BorderSpec function = (BorderSpec)this.getWorkbook().getFunction(14);
        if (function != null) {
            function.apply(providers, this);
        }
    }

    public void setBeans(TraceCell[] traceCells) {
        this.beans = traceCells;
        this.book.fireChangeAuditing();
    }

    @Override
    public void setValues(Object[] values, int viewId) {
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            layout.applyValues(values, true);
            layout.setGap(viewId);
            // The layout gap is set to the view id so getViewModel finds this layout for that
            // view.
            this.storeRowValues(layout.getIndex(), values);
        }
    }

    @Override
    public void setHiddenRows(boolean[] hidden) {
        this.setSimpleValue(201, 10, this.buildColumnMask(hidden));
        this.selectFirstCell();
        this.markChanged(4194304L);
    }

    public boolean containsStyle(DocumentStore style) {
        int count = style.getCount();
        // A count of -1 is taken as present on every sheet without consulting the map.
        if (count == -1) {
            return true;
        }
        HashMap<DocumentStore, Integer> map = this.attrIndexMap;
        // With no index map yet, no style other than the -1 case counts as present.
        if (map == null) {
            return false;
        }
        return map.get(style) != null;
    }

    @Override
    public boolean renameSheet(String password, int flags) {
        if (this.isReadOnlyRange()) {
            return false;
        }
        long id = this.book.getMainSave().storePassword(password);
        int hash = FileUtil2.gbkHash(password);
        // The hash is stored under the password id so unprotectSheet can compare against it
        // without the plain password.
        this.getOwner().getTable(600001).setValue(16, (int)id, hash);
        // The Long keeps the flags with bit 0x8000 set in the high 32 bits and the password id in
        // the low 32 bits; unprotectSheet unpacks the same layout.
        this.setPropertyValue(201, 10, new Long((long)(0x8000 | flags) << 32 | id));
        this.selectFirstCell();
        // The attribute index map is emptied whenever protection changes, so containsStyle answers
        // false until it is rebuilt.
        if (this.attrIndexMap != null) {
            this.attrIndexMap.clear();
        }
        this.markChanged(4194304L);
        return true;
    }

    @Override
    public FormulaToken[] attachTo(ValueWrapper value, int row, int column) {
        FormulaSetup.prepare();
        return CellFormulaEvaluator.getValues(value, this, row, column);
    }

    @Override
    public int getDefaultRowHeight() {
        int height = this.activeIndex;
        // A zero or negative sheet value falls back to the workbook default; the field starts at
        // -1.
        if (height <= 0) {
            height = ((WorkBook) this.book).rowHeight;
        }
        return height;
    }

    public emo.ss.model.sheetconfig.ObjectLayout getViewModel(int viewId) {
        // -1 means the active view; a layout matches when its gap equals the view id, and null is
        // returned if none does.
        if (viewId == -1) {
            viewId = this.book.getActiveViewID();
        }
        emo.ss.model.sheetconfig.ObjectLayout[] layouts = this.cellObjects;
        if (layouts != null) {
            int count = layouts.length;
            for (int i = 0; i < count; ++i) {
                if (this.cellObjects[i] == null || layouts[i].getGap() != viewId) continue;
                return this.cellObjects[i];
            }
        }
        return null;
    }

    @Override
    public int getDefaultColumnWidth() {
        int width = this.activeColumnIndex;
        if (width <= 0) {
            width = ((WorkBook) this.book).columnWidth;
        }
        return width;
    }

    @Override
    public int getActiveColumnWidth() {
        return this.sumRowHeights(this.book.getActiveViewID());
    }

    @Override
    public int getMaxRow() {
        // computeTotalHeight fills totalHeight, the pieces' other name for maxRow, so maxRow stays -1.
        if (this.maxRow < 0) {
            this.computeTotalHeight();
        }
        return this.maxRow;
    }

    @Override
    public int getActiveRowHeight() {
        return this.sumColumnWidths(this.book.getActiveViewID());
    }

    @Override
    public int getMaxColumn() {
        if (this.maxColumn < 0) {
            this.computeTotalWidth();
        }
        return this.maxColumn;
    }

    @Override
    public Vector<CellRange> getSelectionRanges() {
        RangeSelection rangeSelection = this.getCellCache(false);
        return rangeSelection != null ? rangeSelection.getRanges() : null;
    }

    @Override
    public int getRecoveredViewId() {
        // The stored id is reread from property 18 only during recovery; otherwise the cached
        // field is returned.
        if (this.book.isRecovering()) {
            Object value = this.getProperty(201, 18);
            if (value instanceof Integer) {
                this.defaultRowStyleId = (Integer) value;
            }
        }
        return this.defaultRowStyleId;
    }

    @Override
    public boolean isLocked() {
        // piece 6's locked is the slot the other pieces name frozen (201/19); the first-commit FlagToggleUndo paired isLocked with setShowGrid
        return this.frozen;
    }

    @Override
    public String getSelectedAddress() {
        ImagePictureObject picture = this.getBackgroundImage();
        return picture != null ? Delimiters.joinPath(picture.getFilePath(), picture.getResolvedPath()) : null;
    }

    @Override
    public com.android.a.a.g getForeColor() {
        Object value = this.getProperty(201, 27);
        if (value instanceof Integer) {
            int argb = (Integer)value;
            return ConstantPool.colorFromArgbInt(argb);
        }
        // A value of the wrong type is cleared so it is not reread on later calls.
        if (value != null) {
            this.setPropertyValue(201, 27, null);
        }
        return null;
    }

    @Override
    public com.android.a.a.g getBackColor() {
        Object value = this.getProperty(201, 28);
        if (value instanceof Integer) {
            int argb = (Integer)value;
            return ConstantPool.colorFromArgbInt(argb);
        }
        if (value != null) {
            this.setPropertyValue(201, 28, null);
        }
        return null;
    }

    @Override
    public Vector getHyperlinks() {
        return this.pendingEdits;
    }

    @Override
    public Vector getComments() {
        return this.cellListeners;
    }

    @Override
    public Vector getPictures() {
        return this.listeners;
    }

    @Override
    public Vector getCharts() {
        return this.charts;
    }

    @Override
    public boolean isPrintable() {
        Object value = this.getProperty(201, 35);
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 35, null);
        }
        return false;
    }

    @Override
    public int getSplitRow() {
        Object value = this.getProperty(201, 36);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 36, null);
        }
        // -1 means no split is stored.
        return -1;
    }

    @Override
    public int getSplitColumn() {
        Object value = this.getProperty(201, 37);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 37, null);
        }
        return -1;
    }

    @Override
    public int getFreezeRow() {
        Object value = this.getProperty(201, 38);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 38, null);
        }
        return -1;
    }

    @Override
    public int getFreezeColumn() {
        Object value = this.getProperty(201, 39);
        if (value instanceof Integer) {
            return (Integer)value;
        }
        if (value != null) {
            this.setPropertyValue(201, 39, null);
        }
        return -1;
    }

    @Override
    public boolean hasAutoFit() {
        // choice: the view option byte is displayMode (property 202/21): setOptionA/B/C write its
        // bits 1, 4 and 8, which nothing else reads, and it holds viewFlags' slot in the field
        // lists of the pieces; nothing writes viewFlags.
        return (this.displayMode & 1) != 0;
    }

    @Override
    public boolean hasFrozenPanes() {
        return (this.displayMode & 4) != 0; // choice: displayMode, as hasAutoFit
    }

    @Override
    public boolean hasHiddenGridlines() {
        return (this.displayMode & 8) != 0; // choice: displayMode, as hasAutoFit
    }

    @Override
    public long getChangeMask() {
        // choice: the pending change bits are the ones markChanged gathers in changeFlags (nothing
        // writes changeMask); clearDirtyRanges resets them together with selectedRanges, which
        // applyChangeMask walks with them.
        return this.changeFlags;
    }

    @Override
    public void applyChangeMask() {
        Vector<CellRange> selection;
        // choice: the bits markChanged gathers (changeFlags), as getChangeMask.
        long mask = this.changeFlags;
        // Each flag tests bits of the pending change mask; one bit may feed several flags, for
        // example 0x10 sets both areaChanged and rowsChanged.
        boolean rangeChanged = (mask & 0x80000000000L) != 0L;
        boolean areaChanged = (mask & 0x10L) != 0L;
        boolean rowsChanged = (mask & 0x14L) != 0L;
        boolean columnsChanged = (mask & 0x28L) != 0L;
        boolean linksChanged = (mask & 0xc000142f003L) != 0L;
        boolean tailChanged = (mask & 4032L) != 0L;
        boolean recalcSuppressed = (mask & 65536L) != 0L;
        int top = -1;
        int left = -1;
        int bottom = -1;
        int right = -1;
        // A value of -1 makes getTotalRowHeight and getTotalColumnWidth recompute the totals on their next call.
        if (rowsChanged) {
            this.totalHeight = -1;
        }
        if (columnsChanged) {
            this.totalWidth = -1;
        }
        // The first selected range seeds the bounds; with no selection they stay at -1.
        if (!((selection = this.book.getSelectVector()) == null || selection.size() <= 0)) {
            CellRange cellRange = selection.get(0);
            top = cellRange.r0();
            left = cellRange.c0();
            bottom = cellRange.r1();
            right = cellRange.c1();
        }
        int selectionCount = selection != null ? selection.size() : 0;
        int index = selectionCount - 1;
        // Ranges are walked from last to first, and the bounds grow to cover every range.
        while (index >= 0) {
            CellRange cellRange = selection.get(index);
            // Drop extra ranges inside this one; take over an extra range that encloses it.
            int extraCount = this.selectedRanges != null ? this.selectedRanges.size() : 0;
            // This runs backwards so removing from selectedRanges does not skip the next entry.
            for (int i = extraCount - 1; i >= 0; --i) {
                CellRange extra = this.selectedRanges.get(i);
                if (cellRange.contains(extra)) {
                    this.selectedRanges.remove(extra);
                    continue;
                }
                if (!extra.contains(cellRange)) continue;
                this.selectedRanges.remove(extra);
                cellRange = extra;
            }
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow < top) {
                top = startRow;
            }
            if (startColumn < left) {
                left = startColumn;
            }
            if (bottom < endRow) {
                bottom = endRow;
            }
            if (right < endColumn) {
                right = endColumn;
            }
            // Links are pasted per selection range only while no extra ranges are left; otherwise
            // the loop below handles the extra ones.
            if ((this.selectedRanges == null || this.selectedRanges.size() == 0) && linksChanged) {
                // The rect call takes a height and a width, so a range of rows 2..4 gives 4 - 2 +
                // 1 = 3 rows.
                LinkUtils.pasteLinksInRect(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, this);
            }
            if (rowsChanged || columnsChanged) {
                LinkUtils.pasteLinksFullyIn(this, startRow, startColumn, endRow, endColumn);
            }
            --index;
        }
        int extraCount = this.selectedRanges != null ? this.selectedRanges.size() : 0;
        for (int i = 0; i < extraCount; ++i) {
            CellRange cellRange = this.selectedRanges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow < top) {
                top = startRow;
            }
            if (startColumn < left) {
                left = startColumn;
            }
            if (bottom < endRow) {
                bottom = endRow;
            }
            if (right < endColumn) {
                right = endColumn;
            }
            if (!linksChanged) continue;
            LinkUtils.pasteLinksInRect(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, this);
        }
        // Bit 65536 suppresses the range recalculation but not the area recalculation.
        if (!recalcSuppressed && rangeChanged) {
            FormulaRecalc.recalcSheetRange(this.book, this, top, left, bottom, right);
        }
        if (areaChanged) {
            FormulaRecalc.recalcSheetArea(this.book, this, top, left, bottom, right);
        }
        if (tailChanged) {
            // This rect runs from the top-left corner to the last used row and the frozen column
            // count, each less one.
            LinkUtils.pasteLinksInRect(top, left, this.lastUsedRow() - 1, this.getFrozenColumnCount() - 1, this);
        }
    }

    @Override
    public Vector<CellRange> getViewRegions(int viewId) {
        Vector<CellRange> vector = null;
        ObjectLayout layout = this.getViewModel(viewId);
        if (layout != null) {
            RegionSettings regionSettings = (RegionSettings)layout.getChild(layout.getState());
            if (regionSettings != null) {
                vector = regionSettings.getCells();
            }
        }
        return vector;
    }

    @Override
    public void setCellValue2(int row, int column, Object value, int flags) {
        this.grid.setCellValue3(row, column, value, flags);
    }

    @Override
    public boolean isInGroupRange(int row, int column) {
        TokenSpan[] spans = RangeEditChecker.getProtectedRanges(this.book.getBookName(), this.sheetIndex);
        if (spans == null) {
            return false;
        }
        for (TokenSpan span : spans) {
            if (span == null) continue;
            int start = span.getStart();
            int end = span.getEnd();
            int length = span.getLength();
            int spanFlags = span.getFlags();
            // Kind 2 spans include both row ends, while kind 1 spans exclude their start row and
            // start column.
            if (span.getKind() == 2 && row >= start && row <= end && column >= length && column <= spanFlags) {
                return true;
            }
            if (span.getKind() != 1 || row <= start || row > end || column <= length || column > spanFlags) continue;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasRangeAt(int startRow, int startColumn, int endRow, int endColumn) {
        return this.getRangeByBounds(startRow, startColumn, endRow, endColumn) != null;
    }

    @Override
    public boolean unprotectSheet(String password) {
        Object value = this.getProperty(201, 10);
        if (value instanceof Long) {
            long stored = (Long)value;
            // Shifting right by 32 recovers the flags written by renameSheet, which packs them
            // above the password id.
            int flags = (int)(stored >> 32);
            // Bit 0x8000 marks a password stored with a hash in table 600001; without it the
            // password is checked through the main save instead.
            if ((0x8000 & flags) != 0) {
                // Both the flag word and the id come out of one stored Long: the high 32 bits are
                // the flags and the low 32 bits, taken by this cast, are the password id.
                int passwordId = (int)(stored & ~0L);
                Object hash = this.book.getParent().getTable(600001).getRaw(16, passwordId);
                // An empty password unlocks when there is no id or no stored hash; it is tested
                // first so the hash is never unboxed while null.
                if ("".equals(password) && (passwordId == 0 || hash == null)) {
                    this.book.mustSave();
                    // Writing back only the flags drops the password id from the stored value, and
                    // the id is then released from the main save.
                    this.setSimpleValue(201, 10, flags);
                    this.book.getMainSave().removePassword(passwordId);
                    if (this.attrIndexMap != null) {
                        this.attrIndexMap.clear();
                    }
                    this.markChanged(4194304L);
                    return true;
                }
                // Reaching here means the hash is present, so the unboxing cast cannot see null
                // unless the password was empty and the id nonzero.
                if (FileUtil2.gbkHash(password) - ((Integer)hash).intValue() == 0) {
                    this.book.mustSave();
                    this.setSimpleValue(201, 10, flags);
                    this.book.getMainSave().removePassword(passwordId);
                    if (this.attrIndexMap != null) {
                        this.attrIndexMap.clear();
                    }
                    this.markChanged(4194304L);
                    return true;
                }
                return false;
            }
            int passwordId = (int)(stored & ~0L);
            if (this.book.getMainSave().checkPassword(password, passwordId)) {
                this.book.mustSave();
                this.setSimpleValue(201, 10, flags);
                this.book.getMainSave().removePassword(passwordId);
                if (this.attrIndexMap != null) {
                    this.attrIndexMap.clear();
                }
                this.markChanged(4194304L);
                return true;
            }
        }
        String digest = null;
        String salt = null;
        int rounds = -1;
        Object property = this.getProperty(201, 11);
        if (property instanceof String) {
            digest = (String)property;
        }
        if ((property = this.getProperty(201, 12)) instanceof String) {
            salt = (String)property;
        }
        if ((property = this.getProperty(201, 13)) instanceof Integer) {
            rounds = (Integer)property;
        }
        // The digest path runs only when digest, salt and a positive round count are all stored
        // and the password is non-empty.
        if (digest != null && salt != null && rounds > 0 && password != null && password.length() != 0) {
            if (FileUtil2.verifyDigest(password, digest, salt, rounds)) {
                // Clearing all three properties removes this form of protection; leaving any one
                // would keep the check half set.
                this.setPropertyValue(201, 11, null);
                this.setPropertyValue(201, 12, null);
                this.setPropertyValue(201, 13, null);
                this.book.mustSave();
                return true;
            }
        }
        return false;
    }

    @Override
    public PivotModel getLayout(int viewId) {
        return this.getViewModel(viewId);
    }

    @Override
    public boolean isSheetHidden() {
        return this.sheetHidden;
    }

    @Override
    public boolean isRangeLocked(int row, int column) {
        return RangeEditChecker.isProtectedCell(this, row, column);
    }

    @Override
    public int getVisibleRowCount() {
        return this.getChartWidth(-1);
    }

    @Override
    public int getRowIndexAt(int row, int column) {
        // The grid uses 1-based indices, so one is added on the way in and taken off on the way
        // out.
        return this.grid.rowIndexOf(row + 1, column + 1) - 1;
    }

    @Override
    public boolean isRowInSelection(int row) {
        Vector<CellRange> vector = this.getSelectedRanges();
        CellRange cellRange = vector != null && vector.size() > 0 ? vector.get(0) : null;
        return this.isRowWithin(row, cellRange);
    }

    @Override
    public int getVisibleColumnCount() {
        return this.getChartHeight(-1);
    }

    @Override
    public int getColumnPosition(int column) {
        return this.findStyleIndex(-1, column);
    }

    @Override
    public int getColumnIndexAt(int row, int column) {
        return this.grid.columnIndexOf(row + 1, column + 1) - 1;
    }

    @Override
    public int getRowPosition(int row) {
        return this.findStyleIndex(row, -1);
    }

    @Override
    public int getCellWidth(int row, int column) {
        return this.grid.lengthAt(row + 1, column + 1);
    }

    @Override
    public boolean isAllVisible() {
        return this.isValueSet(-1);
    }

    public int getCellIndex(int row, int column) {
        return this.lookupCell(row, column, true);
    }

    @Override
    public ObjectProperties getColumnInfo(int index) {
        // A missing info array is built on demand before the index is checked; negative indices
        // are not guarded.
        if (this.chartObjects == null) {
            this.getPictures2();
        }
        if (this.chartObjects != null && index < this.chartObjects.length) {
            return this.chartObjects[index];
        }
        return null;
    }

    @Override
    public PivotModel[] getCellStyles() {
        return this.getCellObjects();
    }

    @Override
    public FileLink getAttribute(int index) {
        return (FileLink)this.document.getValue(30, index);
    }

    /**
     * Every change goes into one compound edit only when flags bit 4 is set; otherwise null is
     * returned and edits are only applied.
     */
    public Edit applyStructureEdit(int amount, int flags) {
        CompoundEdit compoundEdit = null;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        }
        Vector<CellRange> ranges = this.getSelectedRanges();
        int count = ranges.size();
        for (int i = 0; i < count; ++i) {
            CellRange cellRange = ranges.elementAt(i);
            int startColumn = cellRange.getStartColumn();
            int rowCount = cellRange.getRowCount();
            int columnCount = cellRange.getColumnCount();
            // The kind is derived from the range's row and column counts, and each kind takes a
            // different path below.
            int kind = SheetUtil.resolveFlags(rowCount, columnCount);
            switch (kind) {
                case 10: {
                    for (int j = startColumn; j < startColumn + columnCount; ++j) {
                        Edit edit;
                        // An amount of zero takes the alternative edit; otherwise a visible column
                        // first gets a whole-column edit and then its new size.
                        if (amount == 0) {
                            edit = this.wholeColumnEdit(j, true);
                            if (compoundEdit == null) continue;
                        } else {
                            if (this.isColumnVisible(j)) {
                                edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            edit = this.setColumnWidth(j, amount, false, flags);
                            if (compoundEdit == null) continue;
                        }
                        compoundEdit.addEdit(edit);
                    }
                    break;
                }
                case 50:
                case 30: {
                    // A positive amount first records the hidden and auto-fit state for undo, then
                    // resizes every grid line that exists.
                    if (amount > 0) {
                        if (this.isHeaderVisible()) {
                            if (compoundEdit != null) {
                                // choice: the saved byte is groupState, the one setHiddenFlag changes and
                                // ByteModeUndo restores through getSheetFlags/setSheetFlags (the twin column
                                // passage saves groupState the same way); nothing writes hiddenState.
                                compoundEdit.addEdit(new ByteModeUndo(this, this.groupState, false));
                            }
                            this.setHiddenFlag(false);
                        }
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(new ModeUndo(this, this.activeColumnIndex, this.anchorFlag, false));
                        }
                        this.setSecondaryFlag(true);
                        this.setSelectedCell(amount);
                        for (int j = 0; j < this.grid.lineCount(); ++j) {
                            if (this.grid.getColStyle(j) == null) continue;
                            if (this.isColumnVisible(j)) {
                                Edit edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            Edit edit = this.setColumnWidth(j, amount, true, flags);
                            if (compoundEdit == null) continue;
                            compoundEdit.addEdit(edit);
                        }
                        break;
                    }
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new ByteModeUndo(this, this.groupState, false));
                    }
                    // A zero or negative amount only hides, and records the old hidden state first
                    // so undo can restore it.
                    this.setHiddenFlag(true);
                    break;
                }
                case 20: {
                    for (int j = startColumn; j < startColumn + columnCount; ++j) {
                        Edit edit;
                        if (amount == 0) {
                            edit = this.columnEdit(j, true, flags);
                            if (compoundEdit == null) continue;
                        } else {
                            if (this.isColumnVisible(j)) {
                                edit = this.wholeColumnEdit(j, false);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(edit);
                                }
                            }
                            edit = this.setColumnWidth(j, amount, true, flags);
                            if (compoundEdit == null) continue;
                        }
                        compoundEdit.addEdit(edit);
                    }
                    break;
                }
                case 40: {
                    Edit edit;
                    if (amount == 0) {
                        edit = this.columnEdit(startColumn, true, flags);
                        // Inside the switch, continue moves on to the next selected range, so the
                        // addEdit below is skipped when nothing records edits.
                        if (compoundEdit == null) continue;
                    } else {
                        if (this.isColumnVisible(startColumn)) {
                            edit = this.columnEdit(startColumn, false, flags);
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(edit);
                            }
                        }
                        edit = this.setColumnWidth(startColumn, amount, true, flags);
                        if (compoundEdit == null) continue;
                    }
                    compoundEdit.addEdit(edit);
                }
            }
        }
        // Links are refreshed once for all ranges after their edits, and before the compound edit
        // is closed.
        LinkUtils.refreshLinkRanges(ranges, this);
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        // Bit 8 is inside the column mask of applyChangeMask, so the extent is recomputed later.
        this.markChanged(8L);
        return compoundEdit;
    }

    static {
        // The base width is computed once when the class loads.
        baseWidth = MeasureUtil.toPixelsInt(1530.0f);
    }

	private ReportSettings reportVal;
	
	@Override
	public EditModel getShapeManager() {
		if (controller == null) {
			controller = new AutoShapeManager(this);
		}
		return controller;
	}

	@Override
	public EditModel getRenderer() {
		// The renderer is replaced with a new AutoShapeManager only when initialized is set and a
		// controller already exists. A null controller is returned unchanged.
		if (initialized && controller != null) {
			controller = new AutoShapeManager(this);
		}
		return controller;
	}
	
	/**
	 * 获取单元格的样式索引
	 * @param row 行索引
	 * @param col 列索引
	 */
	public int findFormatIndex(int row, int col) {
		int result = findStyleIndex(row, col);
		
		if (result == -1) {
			result = getColumnPosition(col);
		}
		
		if (result == -1) {
			result = getRowPosition(row);
		}
		
		if (result == -1) {
			result = defaultRowStyleId;
		}

		// The lookup falls back from the cell style to the column, then the row, then the sheet
		// default. -2 is returned only when all four give -1, so callers can tell "no style
		// anywhere" apart from a missing cell style.
		return result == -1 ? -2 : result;
	}

	@Override
	public EditableObject findShapeByType(int shapeId) {
		Object found = document.getRaw(49, shapeId);
		if (found instanceof EditableObject) {
			EditableObject shape = (EditableObject) found;
			if (shape.getType() == 10) {
				return shape;
			}
		}
		return null;
	}

	@Override
	public boolean isEditing() {
		return contextMode == 0
				|| contextMode == 1
				|| contextMode == 2
				|| contextMode == 3
				|| contextMode == 4;
	}

	/**
	 * 设置当前活动列
	 */
	public Edit setActiveColumn(int column, int option) {
		int old = activeColumnIndex;
		if (old == column) {
			return null;
		}
		// An undo object is created only when bit 4 of option is set. It holds the old column so
		// the change can be reverted.
		ActionFactory.ModeUndo edit = (option & 4) != 0
				? new ActionFactory.ModeUndo(this, old, anchorFlag, false) : null;
		activeColumnIndex = column;
		if (column == -1) {
			setPropertyValue(201, 7, null);
		} else {
			// The column is stored as points, using pixel / pixelsPerPoint. A value of -1 removes
			// the property.
			setFloatValue(201, 7, column / MeasureUtil.pixelsPerPoint);
		}
		totalWidth = -1;
		markChanged(8L);
		return edit;
	}
	
	@Override
	public void resetRowHeight(int index) {
		setActiveIndex(index, 0);
	}

	/**
	 * Sets the default row height (kept in points as property 201/6), the row twin of
	 * setActiveColumn. An undo object is made only when bit 4 of option is set.
	 */
	public Edit setActiveIndex(int index, int option) {
		if (index == activeIndex) {
			return null;
		}
		ActionFactory.ModeUndo edit = (option & 4) != 0
				? new ActionFactory.ModeUndo(this, activeIndex, anchorFlag, true) : null;
		activeIndex = index;
		if (index == -1) {
			setPropertyValue(201, 6, null);
		} else {
			setFloatValue(201, 6, index / MeasureUtil.pixelsPerPoint);
		}
		totalHeight = -1;
		markChanged(4L);
		return edit;
	}
	
	@Override
	public boolean isCellSelected() {
		return isNormalView();
	}

	@Override
	public void setPageIndex(int index) {
		activeIndex = index;
	}

	@Override
	public boolean isNormalView() {
		return contextMode == 1;
	}

	@Override
	public void setSelectedCell(int index) {
		setActiveColumn(index, 0);
	}

	@Override
	public boolean isPreviewMode() {
		return (contextMode == 10);
	}

	@Override
	public void setPrintAttr(int index) {
		if (defaultRowStyleId != index) {
			// If the value equals the book-level attribute index, -1 is stored instead, so the
			// sheet inherits it rather than duplicating it.
			if (isValidSheetId() && context.getBookAttrIndex() == index) {
				index = -1;
			}
			defaultRowStyleId = index;
			setIntProperty(201, 18, index);
		}
	}

	@Override
	public boolean isFormulaMode() {
		return contextMode == 20;
	}

	@Override
	public void setFreezeRow(int freezeRow) {
		setIntProperty(201, 36, freezeRow);
	}

	@Override
	public boolean isPageBreakMode() {
		return contextMode == 30;
	}

	@Override
	public int getViewMode() {
		return contextMode;
	}

	@Override
	public void setZoomX(int zoomX) {
		setIntProperty(201, 37, zoomX);
	}

	@Override
	public void setHeaderIndex(int headerIndex) {
		setIntProperty(201, 38, headerIndex);
	}

	@Override
	public boolean isValidSheetId() {
		// Valid sheet ids are 1 to 65536 inclusive.
		return sheetIndex > 0 && sheetIndex <= 65536;
	}

	@Override
	public boolean isIndexChanged() {
		// choice: sheetIndex3 holds the index read from the file at load, sheetIndex the current one
		return isValidSheetId() && sheetIndex3 != sheetIndex;
	}

	@Override
	public float getZoomFactor() {
		return zoomX;
	}

	@Override
	public void setFontSize(int fontSize) {
		setIntProperty(201, 39, fontSize);
	}

	@Override
	public float getScaleFactor() {
		return zoomY;
	}

	@Override
	public Object[] getCellValues(int columnId) {
		// ids 201 to 250 are read element by element, larger ids as a whole
		if (columnId >= 201 && columnId <= 250) {
			// For ids 201..250 an empty count returns null rather than an empty array.
			int cnt = document.rowLength(columnId);
			if (cnt > 0) {
				Object[] data = new Object[cnt];
				for (int i = 0; i < cnt; i++) {
					data[i] = document.getRaw(columnId, i);
				}
				return data;
			}
		} else if (columnId > 250) {
			return document.getRow(columnId);
		}
		return null;
	}

	@Override
	public int getValueCount(int columnId) {
		return storeValues(getCellValues(columnId));
	}

	@Override
	public boolean hasBorder() {
		return (anchorFlag & 1) != 0;
	}

	@Override
	public byte getDisplayFlags() {
		return anchorFlag;
	}

	@Override
	public void releaseValues(int columnId) {
		if (columnId > 250) {
			document.clearRow(columnId);
		}
	}

	@Override
	public PageSettings getCellContext() {
		if (cellContext == null) {
			PageSettings pageStyle;
			document.getRaw(201, 42);
			pageStyle = PageSettings.restorePageSetup(context.getParent(), document, 0);
			cellContext = pageStyle;
		}
		return cellContext;
	}
	
	/**
	 * 队列中查询对应功能项
	 * @param id - 查询类型ID
	 */
	@Override
	public FunctionHandler findFunctionItem(int id) {
		if (funListeners != null) {
			// The search runs from the newest entry back, so the most recently added handler with
			// a given id wins.
			for (int i = funListeners.size() - 1; i >= 0; i--) {
				if (id == funListeners.get(i).getFunID()) {
					return funListeners.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int getRowStart(int rowIndex) {
		// The grid indices are 1-based, so the position is shifted up by one on the way in and
		// down by one on the way out.
		return grid.startIndexOf(rowIndex + 1) - 1;
	}

	@Override
	public ObjectProperties[] getPictures2() {
		// 当chartObjects值为空，则重新生成
		if (chartObjects == null || context.isRecovering()) {
			// Chart objects are rebuilt when none are cached or the book is recovering. Each id
			// above 250 is expected to hold the type, style, range and value, in that order, at
			// indexes 0 to 3.
			int[] ids = (int[])getProperty(210, 15);
			if (ids == null) {
				// With no id list, any existing cache is returned unchanged, which may be null.
				return chartObjects;
			}
			int len = ids.length;
			if (len > 0) {
				chartObjects = new ObjectProperties[len];
				for (int i = 0; i < len; i++) {
					if (ids[i] > 250) {
						Object[] valus = getCellValues(ids[i]);
						FormulaRegion chartData = new FormulaRegion(this);
						chartData.setIndex(i);
						chartData.setLeft(((Integer)(valus[0])).intValue());
						chartData.setWidth(((Integer)(valus[1])).intValue());

						CellRange range = (CellRange)valus [2];
						chartData.setShape(range.getStartRow());
						chartData.setRow(range.getStartColumn());
						chartData.setColumn(range.getEndRow());
						chartData.setTop(range.getEndColumn());
						chartData.setRange((ValueWrapper) valus [3]);

						chartData.reset();
						chartObjects[i] = chartData;
					}
				}
			}
		}
		return chartObjects;
	}
	
	@Override
	public com.android.a.a.x getPictureImage() {
		if (attributes != null) {
			return attributes;
		}
		com.android.a.a.e.e image;
		ImagePictureObject border = getBackgroundImage();
		if (border == null) {
			image = null;
		} else {
			String name = border.getResolvedPath();
			// WMF files are loaded through the picture service. All other images come from the
			// host object. The result is cached until the attributes field is cleared.
			if (name != null && name.toLowerCase().endsWith(".wmf")) {
				image = PictureUtil.getPictureService().getImage(name, -1, -1, 0);
			} else {
				image = border.getImage2(getContext().getParent());
			}
		}
		attributes = image;
		return image;
	}

	/* 获取列填充模式 */
	@Override
	public int getFillMode() {
		Object result = this.getProperty(201, 10);
		if (result instanceof Long) {
			long type = (Long) result;
			// A Long value keeps the fill mode in its upper 32 bits. For example,
			// 0x0000000200000000L gives 2. A null value means mode 3.
			return (int) (type >> 32);
		}
		return result == null ? 3 : (Integer) result;
	}

	@Override
	public int getRowEnd(int startIndex) {
		return grid.findLastColInRow(startIndex + 1);
	}

	@Override
	public int getColumnEnd(int startIndex) {
		return grid.findLastRowInCol(startIndex + 1) - 1;
	}

	public RegionSettings getRegionSettings(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? null : (RegionSettings) obj.getChild(obj.getState());
	}

	@Override
	public boolean isBorderVisible() {
		return (groupState & 1) != 0;
	}

	public int getRowIndex(int position) {
		return grid.indexOf(position + 1);
	}
	
	@Override
	public boolean isHeaderVisible() {
		return (groupState & 2) != 0;
	}

	public int getChartWidth(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? 0 : obj.getScaledWidth();
	}
	
	@Override
	public boolean isSmoothed() {
		return (groupState & 4) != 0;
	}

	@Override
	public byte getSheetFlags() {
		return groupState;
	}
	
	public int getChartHeight(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? 0 : obj.getScaledHeight();
	}
	
	@Override
	public float getScaledWidth(int index, float zoom) {
		CellStyle pro;
		int value;
		if (grid != null) {
			pro = grid.getColStyle(index);
			if (pro != null) {
				value = pro.getBorder();
				if (value == 0) {
					return 0;
				}
			} else if ((groupState & 2) != 0) {
				return 0;
			} else {
				value = -1;
			}
		} else {
			value = -1;
		}
		value = value < 0 ? getDefaultColumnWidth() : value;
		// A zoom of 0 means "use the view's zoomY".
		return value * (zoom == 0 ? zoomY : zoom);
	}

	/**
	 * @param start 起始行
	 * @param end   终止行
	 */
	@Override
	public int getSpanWidth(int start, int end, float zoom) {
		zoom = zoom == 0 ? zoomX : zoom;
		// The default row height is scaled by zoom and rounded half up. For example, 20 * 1.25 +
		// .5 = 25.5, which becomes 25.
		int defHeight = (int) (getDefaultRowHeight() * zoom + .5);
		int rowCount = getRowHeightAt(-1) - 1;
		int result = 0;
		// Rows past the last stored row have no entries. They count as default height, or as 0
		// when isBorderVisible is set.
		if (rowCount < start) {
			if (isBorderVisible()) {
				return 0;
			}
			return (end - start + 1) * defHeight;
		}
		// A span that starts inside the stored rows but ends past them is split. The part past the
		// stored rows uses the default height, and the rest comes from the difference of two row
		// bottoms.
		if (rowCount < end && !isBorderVisible()) {
			result = (end - rowCount) * defHeight;
			end = rowCount;
		}
		return result + (getRowBottom(end, zoom) - getRowBottom(start - 1, zoom));
	}
	
	@Override
	public int getRowHeight(int row, boolean withBorder) {
		if (grid == null) {
			return getDefaultRowHeight();
		}
		CellStyle style = grid.invalidateFrom(row);
		if (style == null) {
			// A missing row record gives 0 only when the border is not requested and bit 1 of
			// groupState (rows hidden by default) is set. Otherwise it gives the default height.
			return !withBorder && isBorderVisible() ? 0 : getDefaultRowHeight();
		}
		return style.getBorderFlag(withBorder) == -1 ? getDefaultRowHeight() : style.getBorderFlag(withBorder);
	}

	@Override
	public int storeValues(Object[] values) {
		return document.addRow(values);
	}

	/**
	 * Delete a Range of cells.
	 * @param startrow the row of the start point of the Range
	 * @param startcol the column of the start point of the Range
	 * @param endrow the row of the stop point of the Range
	 * @param endcol the column of the stop point of the Range
	 * @param option undo option
	 */
	@Override
	public Edit deleteRegion(int startrow, int startcol, int endrow, int endcol, int option) {
		CompoundEdit edit = ((option & 4) != 0 ? new CompoundEdit() : null);
		// The range edit and the cell edit are built even without undo. They are wrapped in a
		// compound edit only when bit 4 of option is set.
		applyRangeEdit2(startrow, startcol, endrow, endcol, edit, option);
		Edit cellEdit = getCellEdit(startrow, endrow, option);
		if (edit != null) {
			edit.addEdit(cellEdit);
			edit.end();
		}
		return edit;
	}

	/**
	 * delete the range at the specified region
	 */
	public Edit deleteRegionFlagged(int r1, int c1, int r2, int c2, boolean dirFlag, int option) {
		return applyEdit(ActionFactory.create(this, r1, c1, r2, c2, false), dirFlag, option);
	}
	
	/**
	 * delete the range at the specified region
	 */
	public Edit deleteRegionWithFlags(int r1, int c1, int r2, int c2, boolean dirFlag, boolean lowerfirst, int option) {
		return insertRowsOrColumns(ActionFactory.create(this, r1, c1, r2, c2, false), dirFlag, lowerfirst, option);
	}

	@Override
	public Edit applyStyle(int flag, int viewType, TextStyle attr, int option) {
		return AttrOps.setCellAttr(context, this, flag, viewType, attr, option);
	}
	
	@Override
	public Edit toggleRow(int index1, int index2, boolean flag) {
		return setHeaderSize(index1, index2, flag, 261);
	}

	@Override
	public Edit setColumnWidth(int column, int width, boolean flag, int option) {
		// The width is capped at defaultWidth before it is compared. If the capped value equals
		// the current width, nothing is changed and no undo edit is made.
		int maxWidth = defaultWidth;
		if (width > maxWidth) {
			width = maxWidth;
		}
		int oldWidth = getColumnWidthIndex(column, true);
		if (oldWidth == width) {
			return null;
		}
		boolean hidden = isColumnWidthCustom(column); // the edit's isManual slot, swapped with isColumnWidthCustom on undo
		grid.setSize(column, width, flag, option);
		totalWidth = -1;
		markChanged(8L);
		if ((option & 4) != 0) {
			// The column is encoded as -column - 1 for the edit. This keeps column 0 distinct from
			// a row index 0.
			return new ExtendEdit.HeaderChangeEdit(this, -column - 1, false, oldWidth, hidden, false);
		}
		return null;
	}
	
	@Override
	public Edit setRowHidden(int row, boolean direction, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		applyHideRow(row, direction, compound, option);
		if (compound != null) {
			compound.end();
		}
		return compound;
	}
	
	@Override
	public Edit setCellFormat(com.android.a.a.g format, int viewType) {
		ActionFactory.GroupStateUndo undo = (viewType & 4) != 0 ? new ActionFactory.GroupStateUndo(this, viewType) : null;
		setPropertyValue(201, 27, format != null ? Integer.valueOf(format.getRGB()) : null);
		context.fireChangeSheet(11, context.getActiveViewID());
		return undo;
	}

	@Override
	public Edit deleteRanges(Vector<CellRange> ranges, int option) {
		int size;
		if (ranges != null) {
			size = ranges.size();
		} else {
			size = 0;
		}
		if (size == 0) {
			return null;
		}
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		// Each input range is first split by SheetRangeHelper. The row/column edits are applied
		// piece by piece, and all pieces are then cleared together in one call.
		Vector<CellRange> pieces = new Vector<>(size);
		for (int i = 0; i < size; i++) {
			CellRange[] parts = SheetRangeHelper.splitRange(this, ranges.get(i));
			for (int j = 0; j < parts.length; j++) {
				CellRange part = parts[j];
				applyRangeEdit2(part.getStartRow(), part.getStartColumn(), part.getEndRow(), part.getEndColumn(), compound, option);
				pieces.add(part);
			}
		}
		Edit clearEdit = ClearOps.clearRanges(this, pieces, false, option);
		if (compound != null) {
			compound.addEdit(clearEdit);
		}
		// This cast assumes controller is an AutoShapeManager. The shape editor's pending edit is
		// committed after the ranges are cleared, so it lands last in the compound edit.
		Edit shapeEdit = ((AutoShapeManager) controller).getShapeState().endEdit();
		if (compound != null) {
			compound.addEdit(shapeEdit);
			compound.end();
		}
		return compound;
	}

	@Override
	public Edit setColumnWidths(Vector ranges, int width, boolean flag, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		int i = ranges.size() - 1;
		while (i >= 0) {
			CellRange range = (CellRange) ranges.get(i);
			// a range over all columns changes the default width and every column
			if (range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
				for (int col = range.getEndColumn(); col >= range.getStartColumn(); col--) {
					Edit edit = setColumnWidth(col, width, flag, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
				i--;
				continue;
			}
			// For a full-width range the default width is changed first. Then every existing
			// column is set, and the loop stops because this already covers all other ranges.
			Edit widthEdit = setAllColumnsWidth(width);
			if (compound != null) {
				compound.addEdit(widthEdit);
			}
			for (int col = getColumnCount() - 1; col >= 0; col--) {
				Edit edit = setColumnWidth(col, width, flag, option);
				if (compound != null) {
					compound.addEdit(edit);
				}
			}
			break;
		}
		SheetRefresher.refreshRanges(ranges, this);
		if (compound != null) {
			compound.end();
		}
		markChanged(8L);
		return compound;
	}
	
	@Override
	public Edit clearRangesKeep(Vector selectedRanges, boolean annotation) {
		return clearRanges(selectedRanges, annotation, 260);
	}

	@Override
	public Edit hideColumns(Vector ranges, boolean hidden, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		int i = ranges.size() - 1;
		while (i >= 0) {
			CellRange range = (CellRange) ranges.elementAt(i);
			// A range that does not span all 16384 columns is hidden or unhidden one column at a
			// time, from its end column down to its start column.
			if (range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
				int endColumn = range.getEndColumn();
				if (hidden) {
					for (; endColumn >= range.getStartColumn(); endColumn--) {
						Edit edit = hideColumn(endColumn, hidden, option);
						if (compound != null) {
							compound.addEdit(edit);
						}
					}
				} else {
					// When unhiding, the loop starts at most at getColumnCount(). This skips
					// columns past the used area that were never created.
					for (int col = Math.min(endColumn, getColumnCount()); col >= range.getStartColumn(); col--) {
						Edit edit = hideColumn(col, hidden, option);
						if (compound != null) {
							compound.addEdit(edit);
						}
					}
				}
				i--;
				continue;
			}
			if (compound != null) {
				compound.addEdit(new ActionFactory.ByteModeUndo(this, groupState, false));
			}
			// For a full-width range the sheet-wide hidden default is changed first, and the old
			// groupState is recorded for undo. After that only columns that have a header entry
			// are updated individually.
			setColumnsHiddenDefault(hidden);
			for (int col = grid.getHeaderCount() - 1; col >= 0; col--) {
				if (grid.getHeader(col) != null) {
					Edit edit = hideColumn(col, hidden, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
			}
			// On unhide, the columns of the range inside the used area are also walked. This
			// covers columns that still have no header entry after the default changed.
			if (!hidden) {
				for (int col = Math.min(range.getEndColumn(), getColumnCount() - 1); col >= range.getStartColumn(); col--) {
					Edit edit = hideColumn(col, hidden, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
			}
			break;
		}
		SheetRefresher.refreshRanges(ranges, this);
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	@Override
	public TableCursor getLibSet() {
		return ((WorkBook) context).libSet;
	}

	@Override
	public Object evaluateFormula(String text, int row, int col) {
		return FormulaEvaluator.evaluate(text, this, row, col);
	}

	@Override
	public String formatValue(ValueWrapper value, int row, int col) {
		return FormulaFormatter.formatFormula(value, this, row, col);
	}

	@Override
	public short readShort(byte[] bytes, int offset) {
		return FormulaUtil.readShortAt(bytes, offset);
	}

	@Override
	public int decodeValue(byte[] data, int offset) {
		return FormulaUtil.readShortValue(data, offset);
	}

	@Override
	public void setDisplayFlags(byte flags) {
		anchorFlag = flags;
		setIntProperty(201, 5, flags);
	}

	@Override
	public void setZoomFactor(float zoom) {
		zoomX = zoom;
		setFloatValue(202, 16, zoom);
	}

	public Edit addConditionalRule(int row1, int col1, int row2, int col2, RangeMatcher scheme) {
		if (conditionalRules == null) {
			conditionalRules = new Vector<>();
		}
		// The rule list is saved before the change so the edit can restore it.
		ExtendEdit.ValidationEdit undo = new ExtendEdit.ValidationEdit(this, conditionalRules, 0);
		ModelRun run = new ModelRun(row1, col1, row2, col2, scheme);
		emo.ss.model.RangeEdits.addRange(conditionalRules, this, run);
		return undo;
	}

	@Override
	public void putCell(int row, int col, Cell cell) {
		setCellAttribute(row, col, cell, 1026);
	}

	@Override
	public void setCellStyle(int index, com.android.a.a.g value) {
		setCellData(index, value, 0);
	}
	
	public void setCellData(int index, com.android.a.a.g value, int opt) {
		grid.setColColor(index, value, opt);
	}
	
	@Override
	public void removeFunctionItem(FunctionHandler item) {
		if (funListeners != null) {
			funListeners.remove(item);
		}
	}
	
	/**
	 * v为null时移除所有规则，否则只保留v中的规则
	 */
	@Override
	public void setMergedCells(Vector v) {
		// A null argument detaches every rule and clears the stored ids. Otherwise rules missing
		// from v are detached, every rule in v is attached, and v becomes the live list.
		if (v == null) {
			if (conditionalRules == null) {
				return;
			}
			for (int i = conditionalRules.size() - 1; i >= 0; i--) {
				((ModelRun) conditionalRules.get(i)).release(document);
			}
			conditionalRules = null;
			setPropertyValue(210, 10, null);
		} else {
			if (conditionalRules != null) {
				for (int i = conditionalRules.size() - 1; i >= 0; i--) {
					Object merge = conditionalRules.get(i);
					if (!v.contains(merge)) {
						((ModelRun) merge).release(document);
					}
				}
			}
			int[] repID = new int[v.size()];
			// Each id is stored at its rule's index, so repID keeps the same order as v.
			for (int i = v.size() - 1; i >= 0; i--) {
				repID[i] = ((ModelRun) v.get(i)).save(document);
			}
			conditionalRules = v;
			setPropertyValue(210, 10, repID);
		}
		markChanged(262144L);
	}
	
	@Override
	public synchronized void setBatching(boolean batching) {
		super.setBatching(batching);
		if (context != null) {
			context.setProtectMustSave(batching);
		}
	}
	
	@Override
	public void setCellLocked(boolean newLocked, int endRow) {
		ObjectLayout model = getViewModel(endRow);
		if (model != null) {
			model.setVertical(newLocked);
		}
		markChanged(1073741824L);
	}
	
	/**
	 * 判断指定范围是否受保护，受保护时返回true
	 */
	@Override
	public boolean canEdit(int r1, int c1, int r2, int c2, boolean alert) {
		// The method returns true when the range is protected, so false here means the range is
		// not treated as locked for this owner.
		if (context.isOwer()) {
			return false;
		}
		if (SheetRangeHelper.isRangeLocked(this, r1, c1, r2, c2, 0, false, false)) {
			if (alert) {
				MessageDialog.showOnUiThread("w11392");
			}
			return true;
		}
		return false;
	}	
	
	/**
	 * clear comment list
	 */
	public void clearComments() {
		if (selectableObjects != null)
		{
			selectableObjects.clear();
			selectableObjects = null;
		}
	}
	
	@Override
	public CellRange getRangeAt(int row, int col) {
		Vector<CellRange> cache = getSelectionRanges();
		// A null or empty selection yields null. Otherwise the first range containing the cell
		// wins.
		int count = cache != null ? cache.size() : 0;
		if (count == 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			CellRange r = cache.get(i);
			if (r != null && r.contains(row, col)) {
				return r;
			}
		}
		return null;
	}
	
	@Override
	public CellRange getRangeByBounds(int row1, int col1, int row2, int col2) {
		RangeSelection list = getCellCache(false);
		return list != null ? list.findRange(row1, col1, row2, col2) : null;
	}
	
	@Override
	public void clearDirtyRanges() {
		// Both the change flags and the selected ranges are reset together.
		changeFlags = 0;
		if (selectedRanges != null) {
			selectedRanges.clear();
		}
	}

	@Override
	public void resetCells() {
		context.getMainSave();
		int rowCnt = document.getRowCount();
		int colCnt = document.maxRowLength();
		document.clearAll();
		for (int i = 0; i < rowCnt; i++) {
			for (int j = 0; j < colCnt; j++) {
				document.getRaw(i, j);
			}
		}
		int lastRowId = lastUsedRow(); 
		for (int i = 0; i <= lastRowId; i++) {
			int lastColId = getRowFormatIndex(i);
			for (int j = 0; j <= lastColId; j++) {
				getCellAt(i - 1, j - 1);
			}
		}
	}

	/**
	 * 记录sheet内图表编号队列
	 */
	@Override
	public void saveChartIds() {
		if (cellObjects == null) {
			return;
		}
		int length = cellObjects.length;
		int[] ids = new int[length];
		// Each chart registers itself with the host, and the returned ids are stored in the same
		// order as cellObjects.
		for (int i = 0; i < length; i++) {
			ids[i] = cellObjects[i].registerWithHost();
		}
		document.setValue(210, 1, ids);
	}

	@Override
	public void onBeforeSave() {
	}
	
	@Override
	public ChartElement getDrawingArea() {
		return getChart();
	}
	
	@Override
	public boolean isBookValid() {
		return BookChecker.isValid(getDocument());
	}


	@Override
	public TextStyle getSheetProps() {
		return FormulaEvaluator.getDefaultResult(this);
	}

	@Override
	public ConditionHolder getSheetRef() {
		return layoutInfo;
	}

	@Override
	public AutoStatusHolder getSheetStyles() {
		FilterFunction function = (FilterFunction)findFunctionItem(5);
		if (function != null) {
			return function.getAutoFilter();
		}
		return null;
	}
	public boolean modified;

	@Override
	public boolean isActiveView() {
		// choice: the active view is the book's active sheet (Workbook.getSheet).
		return context != null && context.getSheet() == this;
	}
	private boolean protectedFlag;
	private List<ShapeGroup> selectableObjects;
	public int sheetNumber;
	public int cachedMaxRow = -1;
	private byte viewMode;

	@Override
	public SheetDataProvider[] getDataProviders() {
			BorderSpec function = (BorderSpec) getWorkbook().getFunction(14);
			return function == null ? null : function.getProviders(this);
	}

	@Override
	public DocumentStore[] getDocumentStores() {
		ObjectOperation operation = (ObjectOperation) this.findFunctionItem(0);
		return operation == null ? null : operation.getObjects();
	}

	@Override
	public CellCache getSheetGrid() {
		return grid;
	}

	@Override
	public boolean hasValueWrappers() {
		if (grid == null)
		{
			return false;
		}
		Iterator iterator2 = this.getForwardCells();
		while (iterator2.hasNext())
		{
			Object object = ((CellAttribute) iterator2.next()).getCellValue();
			if (object instanceof ValueWrapper)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回单元格顺序迭代器
	 */
	@Override
	public CellIterator<CellAttribute> getForwardCells() {
		return grid.forwardIterator();
	}

	/**
	 * 返回单元格逆序迭代器
	 */
	@Override
	public CellIterator<CellAttribute> getReverseCells() {
		return grid.reverseIterator();
	}

	@Override
	public void saveAll() {
		if (this.isEditing() || isNormalView() || isPreviewMode() || isPageBreakMode()) {

			restoreActiveIndices();
			
			saveChartIds();

			AutoShapeManager manager = (AutoShapeManager) getRenderer();

			manager.updateDateTimes();
		}
		Vector<FunctionHandler> geometries = funListeners;
		if (geometries != null) {
			int size = geometries.size();
			for (int i = 0; i < size; i++) {
				funListeners.get(i).save();
			}
		}
	}

	/** 初始化编辑控制器 */
	public void initController() {
		controller = new AutoShapeManager(this);
	}

	public void loadProperties() {
		// Each stored property is read in turn. A value of the wrong type is cleared to null, so a
		// bad value is not read again on the next load. Any exception skips the rest of the
		// properties, but the controller and grid loading below still run.
		try {
			Object value = this.getProperty(201, 4);
			if (value instanceof Integer) {
				groupState = ((Integer) value).byteValue();
			} else if (value != null) {
				this.setPropertyValue(201, 4, null);
			}

			value = this.getProperty(201, 17);
			if (value instanceof CellRange[]) {
				new RangeSelection(this, value);
			} else if (value != null) {
				this.setPropertyValue(201, 17, null);
			}

			value = this.getProperty(201, 19);
			if (value instanceof Boolean) {
				frozen = (Boolean) value;
			} else if (value != null) {
				this.setPropertyValue(201, 19, null);
			}

			// 读取缺省行高格式
			value = this.getProperty(201, 18);
			if (value instanceof Integer) {
				defaultRowStyleId = (Integer) value;
			} else if (value != null) {
				this.setPropertyValue(201, 18, null);
			}

			// 读取显示比例
			value = this.getProperty(202, 16);
			if (value instanceof Float) {
				zoomX = (Float) value;
			} else if (value != null) {
				this.setPropertyValue(202, 16, null);
			}
			// Unlike the other properties, a zoomY value of the wrong type is left in place.
			value = this.getProperty(202, 17);
			if (value instanceof Float) {
				zoomY = (Float) value;
			}

			value = this.getProperty(210, 1);
			if (value instanceof int[]) {
				int[] ids = (int[]) value;
				int size = ids.length;
				this.cellObjects = new ObjectLayout[size];
				for (int i = 0; i < size; i++) {
					this.cellObjects[i] = new ObjectLayout(this);
					this.cellObjects[i].setIndex(ids[i]);
					this.cellObjects[i].loadFromHost();
				}
			} else if (value != null) {
				this.setPropertyValue(210, 1, null);
			}

			value = this.getProperty(210, 7);
			if (value instanceof int[]) {
				new RangeCollectionHandler(this, value);
			}

			value = this.getProperty(210, 9);
			if (value instanceof int[]) {
				new FilterFunction(this, value);
			} else if (value != null) {
				this.setPropertyValue(210, 9, null);
			}

			value = this.getProperty(210, 10);
			if (value instanceof int[]) {
				int[] ids = (int[]) value;
				conditionalRules = new Vector();
				for (int i = 0; i < ids.length; i++) {
					ModelRun rule = new ModelRun(document, ids[i]);
					conditionalRules.add(rule);
				}
			} else if (value != null) {
				this.setPropertyValue(210, 10, null);
			}

		} catch (Exception ex) {
		}

		((AutoShapeManager) controller).loadIds();
		((AutoShapeManager) controller).updateTextObjects();

		grid.load();
	}

	/** 隐藏 */
	public boolean isHidden() {
		return (groupState & 4) != 0;
	}

	protected void restoreActiveIndices() {
		resetRowHeight(activeIndex);
		setSelectedCell(activeColumnIndex);
	}

	/** 审核标识对象 */
	public ArrayHolder getAuditingHolder() {
		return auditingInfo;
	}

	/** 审核标识符 */
	public TraceCell[] getBeans() {
		// Returns an empty array rather than null when no beans are set.
		if (beans == null) {
			beans = new TraceCell[0];
		}
		return beans;
	}

	/** 对象信息 */
	public ObjectLayout[] getCellObjects() {
		return cellObjects;
	}

	/** 图表 */
	public ChartObject getChart() {
		Object value = this.getProperty(202, 1);
		// A stored chart is returned only in normal view. In any other view, or if the value is
		// not a chart, the stored value is cleared, so a chart read outside normal view is lost.
		if (value instanceof ChartObject && isNormalView()) {
			return (ChartObject) value;
		} else if (value != null) {
			this.setPropertyValue(202, 1, null);
		}
		return null;
	}

	public boolean isLocked2() {
		return (displayMode & 2) != 0;
	}

	public List getCurrentObjectList() {
		// The list is built once, on first use, from the controller's current objects and then
		// kept; later changes to those objects do not reach it.
		if (selectableObjects == null) {
			selectableObjects = new ArrayList<>();
			EditableObject objs[] = this.controller.getCurrentObjects();
			int size = objs == null ? 0 : objs.length;
			for (int i = 0; i < size; i++) {
				if (StrokeRenderer.isSelectableItem(objs[i])) {
					StrokeRenderer.addShape(selectableObjects, objs[i]);
				}
			}
		}
		return selectableObjects;
	}

	@Override
	public int getColumnRangeWidthScaled(int startIdx, int endIdx, float scale) {
		// A scale of zero means no scale was given; zoomY is used in its place.
		if (scale == 0)
			scale = this.zoomY; // 未提供时，使用缺省值
		
		// With the scale at exactly 1, a range spanning 16384 columns (end minus start equal to
		// 16383) is treated as the whole sheet, and the total width from getTotalColumnWidth is returned
		// instead of summing each column.
		if (scale == 1) { // 若为全部列，则直接返回整体宽度
			if (endIdx - startIdx == 16383)
				return getTotalColumnWidth(); // choice: the total computeTotalWidth sums over columns 0..16383; getMaxColumn's field is never filled
		}

		int maxColumn = this.getLastFormattedColumn(-1);
		// Every column past the last formatted one shares one width, so the result is the count
		// times the rounded width of startIdx. For example, 3 columns at width 40 and scale 1.5
		// give 3 * 60 = 180.
		if (maxColumn < startIdx) {
			return (endIdx - startIdx + 1) * (int) (this.getColumnWidth(startIdx) * scale + 0.5);
		}
		
		int size = 0;
		// Columns past maxColumn are charged at the width of endIdx, and endIdx is then clamped so
		// the loop below only visits formatted columns.
		if (maxColumn < endIdx) {
			size += (endIdx - maxColumn) * (int) (this.getColumnWidth(endIdx) * scale + 0.5);
			endIdx = maxColumn;
		}
		for (int i = startIdx; i <= endIdx; i++)
			size += (int) (this.getColumnWidth(i) * scale + 0.5);
		return size;
	}

	@Override
	public Edit clearRangeEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int isD) {
		CompoundEdit edit = null;
		// Bit 4 of the flags asks for undo. Without it, no compound edit is built and null is
		// returned even when the clear succeeds.
		boolean b = (isD & 4) != 0;
		if (b)
			edit = new CompoundEdit();

		if (context.clearRangeValue(this, firstRow, firstColumn, lastRow, lastColumn, edit, isD)) {
			if (b)
				edit.end();
			else
				edit = null;
			return edit;
		}
		return null;
	}

	@Override
	public Edit setRowRangeHidden(int firstRow, int lastRow, boolean ulta) {
		return adjustRowRange(firstRow, lastRow, ulta, 261);
	}

	@Override
	public Edit setRowRangeSize(int firstRow, int lastRow, boolean bool, int flag) {
		// The reset flag is turned off for the whole update and restored in the finally block, so
		// an exception cannot leave it changed.
		boolean b = context.getResetFlag();
		context.resetFlag(false);

		boolean undo = (flag & 4) != 0;
		CompoundEdit ce = null;
		try {
			if (undo) ce = new CompoundEdit();

			// This branch runs only when all 1048576 rows are selected and the sheet has no
			// border. The sheet default row height then follows the tallest text height among the
			// default row style and each column style.
			if (lastRow - firstRow + 1 == 1048576 && !hasBorder()) {
				int oldSize = context.getDefaultRowHeight();

				if (this.defaultRowStyleId >= 1) {
					oldSize = RowHeightCalc.getTextHeight(((WorkBook) context).libSet.rowAt(this.defaultRowStyleId));
				}
				int temp = 0;
				// The loop starts from the height found above and keeps the maximum text height
				// over the column styles, walking from the last level down to 0.
				for (int j = getColumnLevelAt(-1) - 1; j >= 0; j--) {
					temp = RowHeightCalc.getTextHeight(((WorkBook) context).libSet.rowAt(getColumnPosition(j)));
					if (temp > oldSize)
						oldSize = temp;
				}
				int newSize = getSheetDefaultRowHeight();
				if (oldSize != newSize) {
					Edit edit = setDefaultRowHeight(oldSize, flag);
					if (ce != null) ce.addEdit(edit);
				}
			}

			// Rows past the used row count are not visited one by one; only the shape state edit
			// covers them.
			int maxRow = Math.min(getRowCount() - 1, lastRow);
			Vector range = new Vector<>();
			range.add(new CellRange(firstRow, 0, lastRow, 16383));

			if (maxRow < firstRow) {
				Edit edit = ((AutoShapeManager) controller).getShapeState()
						.adjustForSelection(range, true);
				if (ce != null) {
					ce.addEdit(edit);
				} else
					return ce;
			} else {
				int[] sizes = RowHeightCalc.getRowHeights(this, firstRow, maxRow);
				// Rows are walked from last to first, and sizes[j] belongs to row firstRow + j.
				for (int j = sizes.length - 1; j >= 0; j--) {
					int row = j + firstRow;
					Edit edit;
					// When bool is true, rows with a custom height keep it, and only rows whose
					// size differs are resized. Otherwise each row is unhidden and given the
					// computed size, or has its custom flag cleared if the size already matches.
					if (bool) {
						if (!isCustomHeight(row)
								&& getHeaderSize(row, true) != sizes[j]) {
							edit = setHeaderSize(row, sizes[j], false, flag);
							if (ce != null) ce.addEdit(edit);
						}
					} else {
						if (isRowHidden(row)) {
							edit = setRowHidden(row, false, flag);
							if (ce != null) ce.addEdit(edit);
						}
						if (getRowIndexValue(row) != sizes[j]) {
							edit = setHeaderSize(row, sizes[j], false, flag);
							if (ce != null) ce.addEdit(edit);
						} else if (isCustomHeight(row)) {
							edit = setCustomHeight(row, false, flag);
							if (ce != null) ce.addEdit(edit);
						}
					}
				}
				Edit edit = ((AutoShapeManager) controller).getShapeState().adjustForSelection(range, true);
				if (ce != null) {
					ce.addEdit(edit);
				} else 
					return ce;
			}
			// This is reached only when ce is not null, because both branches above return early
			// when it is null.
			ce.end();
		} finally {
			context.resetFlag(b);
		}

		return ce;
	}

	/** 行隐藏/显示 */
	@Override
	public Edit setRowHiddenEdit(int row, boolean hidden) {
		return setRowHidden(row, hidden, 4);
	}

	@Override
	public Edit setHeaderHiddenEdit(int col, boolean hidden, int mode) {
		boolean colHidden = this.isColumnVisible(col);
		if (colHidden == hidden)
			return null;

		// If the column is already in the requested state, the method returns null before any
		// change is made. Otherwise the cached max column is reset to -1 so it is worked out
		// again.
		colCacheState = hidden ? (byte) 1 : (byte) 0; // choice: piece 8 names the colCacheState slot dirty (its public byte after formatInfo); the row twin sets rowCacheState

		activeMode = 0;
		grid.setColFlag(col, hidden, mode);

		totalWidth = -1;

		LinkUtils.pasteLinksInColumn(col, this);
		markChanged(32L);
		Edit edit = null;
		if ((mode & 4) != 0) {
			// The column is stored as -col - 1 so that it stays negative, which keeps it apart
			// from a row index. For example, column 0 is stored as -1.
			edit = new ExtendEdit.HeaderChangeEdit(this, -col - 1, colHidden, 0, false, true);
		}
		return edit;
	}

	@Override
	public Edit setDefaultColor(com.android.a.a.g color, int mode) {
		Edit edit = (mode & 4) != 0 ? new ActionFactory.FilterStateUndo(
				this, mode) : null;
		setPropertyValue(201, 28, color != null ? Integer
						.valueOf(color.getRGB()) : null);
		context.fireChangeSheet(11,
				context.getActiveViewID());
		return edit;
	}

	@Override
	public Edit removeRanges(Vector range) {
		return applyRanges(range, 4);
	}

	@Override
	public Edit applyRangeEdits(Vector<CellRange> arr, int flags) {
		CompoundEdit edit = null;
		// A null or empty list returns null without marking the sheet as changed.
		if (arr == null || arr.size() == 0)
			return edit;

		boolean undoInfo = (flags & 4) != 0;
		if (undoInfo)
			edit = new CompoundEdit();
		int size = arr.size();
		for (int i = 0; i < size; i++) {
			CellRange range = arr.get(i);
			applyRangeEdit(range.r0(), range.c0(),
					range.r1(), range.c1(), edit, flags);
		}
		// Flag 0x400 skips the row auto-fit and the shape edits, and flag 0x10 skips
		// recalculation. Bit 4 must be set for edits to be collected.
		if ((flags & 0x400) == 0) {
			Edit edit2 = RowHeightCalc.autoFitRangeList(this, arr, flags);
			if (undoInfo)
				edit.addEdit(edit2);

			edit2 = ((AutoShapeManager) controller).getShapeState()
					.applyToAllRows();
			if (undoInfo)
				edit.addEdit(edit2);
		}

		if ((flags & 0x10) == 0) { 
			// Recalculation runs over the ranges from last to first.
			for (int j = arr.size() - 1; j >= 0; j--) {
				CellRange range = arr.get(j);
				// 重算受影响的区域
				FormulaRecalc.recalcSheetRange(context, this, range.getStartRow(),
						range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			}
		}
		if (undoInfo)
			edit.end();
		this.markChanged(2L);
		return edit;
	}

	@Override
	public Edit deleteCellsEdit(Vector range, boolean flag) {
		return applyRangeOperation(range, flag ? 2 : 3, 4);
	}

	@Override
	public Object evaluateCellValue(String formula, int row, int col) {
		return FormulaEvaluator.evaluateCell(formula, this, row, col);
	}

	@Override
	public void resetCellHandler() {
		setCellHandler((CellHandler) null);
	}

	/** The handler a file converter sets while it fills the cells; null when none. */
	private CellHandler cellHandler;

	public void setCellHandler(CellHandler handler) {
		this.cellHandler = handler;
	}

	@Override
	public void setGroupState(byte state) {
		// The property is written only when the state actually changes.
		if (groupState != state) {
			groupState = state;
			setByteProperty(201, 4, state);
		}
	}

	@Override
	public void setZoomY(float zoom) {
		zoomY = zoom;
		setFloatValue(202, 17, zoom);
	}

	@Override
	public void setCellFlagsRange(int startRow, int startCol, int endRow, int endCol, boolean flag) {
		this.grid.setRangeFlags(startRow, startCol, endRow, endCol, flag);
		if(this.conditionalRules != null) {
			// choice: shares its change bit with clearCells; taken as the column delete within rows startRow..endRow
			this.setMergedCells(emo.ss.model.RangeEdits.shiftRangeDown(this, startRow, startCol, endRow - startRow + 1, endCol - startCol + 1));
		}
		markChanged(256L);
	}

	@Override
	public void dispatchCommand(int command, Object[] args) {
		// Only commands above 250 are passed to the document; all others are dropped.
		if(command > 250){
			this.document.handleCommand(command, args);
		}
	}

	/** 设置对象锁定 */
	@Override
	public void setObjectFlag(boolean locked, int index) {
		ObjectLayout obj = this.getViewModel(index);
		if (obj != null) {
			obj.setLocked(locked);
		}
	}

	public boolean notifyListeners(int type, Object args) {
		EventListenerList listenerList = this.listenerList;
		// With no listeners registered, every event is accepted.
		if (listenerList == null) {
			return true;
		}
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds class and instance pairs. The walk goes from the last pair to
		// the first, and the first listener that returns false vetoes the event. A listener that
		// throws ends the walk with true, so listeners after it are not asked.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SheetListener.class) {
				boolean accepted;
				try {
					accepted = ((SheetListener) listeners[i + 1])
					.onEvent(createEvent(type, args));
				} catch (Exception e) {
					return true;
				}
				if (!accepted) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int columnIndexAt(int column, int row, boolean flag) {
		// Row and column indexes in this API start at 0, while the grid counts from 1, so both are
		// shifted by one here and in the other grid lookups.
		return this.grid.findColumn(column + 1, row + 1, flag);
	}

	@Override
	public Edit setHeaderHiddenDefault(int col, boolean bool) {
		return setHeaderHiddenEdit(col, bool, 4);
	}

	@Override
	public Edit reapplyRanges(Vector range, int flags) {
		boolean b = context.getResetFlag();
		context.resetFlag(false);

		boolean undo = (flags & 4) != 0;
		CompoundEdit ce = null;
		try {
			if (undo) ce = new CompoundEdit();

			// Ranges are handled from last to first. For each range, the shape edit is cleared and
			// rebuilt from the full range list.
			for (int i = range.size() - 1; i >= 0; i--) {
				CellRange ra = (CellRange) range.elementAt(i);
				int lay = SheetUtil.resolveFlags(ra.getRowCount(),
						ra.getColumnCount());
				// When a range lays out as 50 or 30 and everything is visible, the hidden flag is
				// turned off. The old groupState is recorded first so undo can restore it.
				if ((lay == 50 || lay == 30) && isAllVisible()) {
					if (ce != null)
						ce.addEdit(new ByteModeUndo(this,
								groupState, false));
					setHiddenFlag(false);
				}

				// Column and row arguments are passed in column-first order, and the end row
				// always reaches the last row of the sheet.
				Edit edit = applyRowRange(ra.getStartColumn(), ra
						.getStartRow(), ra.getEndColumn(), getRowCount() - 1,
						flags);
				if (ce != null)
					ce.addEdit(edit);

				((AutoShapeManager) controller).getShapeState().clearEdit(null);
				edit = ((AutoShapeManager) controller).getShapeState()
						.adjustForSelection(range, false);
				if (ce != null)
					ce.addEdit(edit);
			}

			if (ce != null)
				ce.end();

			LinkUtils.refreshLinkRanges(range, this);
		} finally {
			context.resetFlag(b);
		}
		return ce;
	}

	public DoorsRecord getDocumentRecord() {
		return this.document;
	}

	public SheetEvent createEvent(int type, Object args) {
		SheetEvent sheetEvent;
		switch (type) {
		case 1:
			sheetEvent =  new SheetEvent(this, getWorkbook(), null, 1);
			break;
		case 2:
			sheetEvent =  new SheetEvent(this, getWorkbook(), null, 2);
			break;
		case 4:
			sheetEvent =  new SheetEvent(this, getWorkbook(), args, 4);
			break;
		case 8:
			sheetEvent =  new SheetEvent(this, getWorkbook(), null, 8);
			break;
		case 16:
			sheetEvent =  new SheetEvent(this, getWorkbook(), args, 16);
			break;
		case 32:
			sheetEvent =  new SheetEvent(this, getWorkbook(), args, 32);
			break;
		case 64:
			sheetEvent =  new SheetEvent(this, getWorkbook(), args, 64);
			break;
		case 128:
			sheetEvent =  new SheetEvent(this, getWorkbook(), args, 128);
			break;
		default:
			sheetEvent =  null;
			break;
		}
		return sheetEvent;
	}

	@Override
	public CellIterator<CellAttribute> cellsInRange(int row, int col, int n, int m,
			boolean canInclude) {
		return grid.findCells(row + 1, col + 1, n + 1, m + 1, canInclude);
	}

	@Override
	public Object getCalcValue(String formula, int row, int col) {
		return FormulaEvaluator.evaluateCellQuiet(formula, this, row, col);
	}

	/** 将Float型值写入指定属性 */
	@Override
	public void setFloatValue(int group, int key, float value) {
		this.setPropertyValue(group, key, Float.valueOf(value));
	}

	@Override
	public void setExtAttr(int row, int col, int attr, int value, int flags) {
		CellAttribute cv = getRawCell(row, col);

		// A cell that does not exist is created with a null value and -1 before the attribute is
		// set. Flag 0x400 is always added.
		setCellAttribute(row, col, (cv == null ? new StyledCell(null, -1) : cv).setExtAttrValue(attr, value),
				(flags | 0x400));
	}

	@Override
	public void removeExtAttr(int row, int col, int attr, int flags) {
		CellAttribute cv = getRawCell(row, col);
		// A cell that does not exist has no attribute to remove. Flag 0x400 is added as in setExtAttr.
		if (cv != null) {
			setCellAttribute(row, col, cv.delExtAttrValue(attr), (flags | 0x400));
		}
	}

	@Override
	public void storeCellValue(int docId, int key1, Object key2, int value) {
		// Ids 201 to 250 are stored as properties with the value. Ids above 250 are stored without
		// the int value, and ids of 200 or less are ignored.
		if (docId >= 201 && docId <= 250) {
			this.document.setStored(docId, key1, key2, value);
		} else if (docId > 250) {
			this.document.setValue(docId, key1, key2);
		}
	}

	@Override
	public void setPageTitle(String value) {
		context.mustSave();
		this.attributes = null;
		// A null title removes the stored header. Either way, the cached attributes image is
		// dropped.
		if (value == null) {
			this.setPropertyValue(201, 26, null);
			return;
		}
		this.setPropertyValue(201, 26, new Header(value));
	}

	@Override
	public void applyRangeList(Vector<CellRange> list) {
		getLayoutSettings(true).addRanges(list);
	}

	/** 设置对象方向 */
	@Override
	public void setObjectFlagAt(boolean vertical, int index) {
		ObjectLayout obj = this.getViewModel(index);
		if (obj != null) {
			obj.setVertical(vertical);
		}
	}

	@Override
	public void dispose() {

		// Listeners are told about the disposal while the context is still set. The document's
		// record is removed from the context's parent before the context is cleared, because that
		// step reads this.context.
		Workbook context = this.context;
		if (context != null) {
			context.fireFunChanged(new SheetView[] { this },
					null, 34, null);
		}

		super.dispose();

		CellTextUtil.disposeObject(grid);
		grid = null;

		DoorsRecord record = document;
		if (record != null) {
			record.dispose();
			if (this.context.getParent() != null) {
				this.context.getParent().removeSheet(document);
			}
			document = null;
		}
		this.context = null;
		this.book = null;

		CellTextUtil.disposeObject(attributes);
		attributes = null;

		CellTextUtil.disposeObject(pendingEdits);
		pendingEdits = null;
		CellTextUtil.disposeObject(cellListeners);
		cellListeners = null;
		CellTextUtil.disposeObject(listeners);
		listeners = null;
		CellTextUtil.disposeObject(charts);
		charts = null;
		CellTextUtil.disposeObject(conditionalRules);
		conditionalRules = null;
		CellTextUtil.disposeObject(layoutInfo);
		layoutInfo = null;
		CellTextUtil.disposeObject(beans);
		beans = null;
		CellTextUtil.disposeObject(controller);
		controller = null;
		CellTextUtil.disposeObject(cellContext);
		cellContext = null;
		CellTextUtil.disposeObject(chartObjects);
		chartObjects = null;
		CellTextUtil.disposeObject(cellObjects);
		cellObjects = null;
		CellTextUtil.disposeObject(auditingInfo);
		auditingInfo = null;
		CellTextUtil.disposeObject(listenerList);
		listenerList = null;

		this.cache = null;
		this.selectedRanges = null;
		attrIndexMap = null;
		// In formula mode, formatInfo is kept after disposal.
		if (!isFormulaMode())
			this.formatInfo = null;
		this.funListeners = null;
	}

	@Override
	public double evaluateDouble(String formula) {
		return FormulaEvaluator.calcNumberIn(formula, this);
	}

	@Override
	public int getExtAttrValue(int row, int col, int attr) {
		CellAttribute object = getRawCell(row, col);
		// A missing cell reports Integer.MAX_VALUE instead of an attribute value.
		return object != null ? object.getExtAttrValue(attr)
				: Integer.MAX_VALUE;
	}

	@Override
	public int rowIndexOf(int column, int row, boolean canInclude) {
		return this.grid.findRow(column + 1, row + 1, canInclude);
	}

	@Override
	public Edit deleteRegionEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int flag) {
		CompoundEdit compound = null;
		if ((flag & 4) != 0)
			compound = new CompoundEdit();

		if (compound != null) {
			Edit formatActId = new RangeFormatUndo(this, firstRow, firstColumn, lastRow, lastColumn);
			compound.addEdit(formatActId);
		}
		// Cells are walked from the bottom-right corner back to the top-left. For each cell that
		// passes the check, only the indent and break settings of its text style are kept, plus
		// the spacing settings when the range is read-only. A style that needs no rebuild, or a
		// missing font item, gives the index -2.
		for (int row = lastRow; row >= firstRow; row--) {
			for (int col = lastColumn; col >= firstColumn; col--) {
				if (CellTextUtil.isValidIndex(getExtAttrValue(row, col,
						32715))) {
					setCellNumber(row, col, flag);
					TextStyle fontItem = getFontItem(row, col);
					int temp = 0;
					if (fontItem != null) {
						TextStyle style = new TextStyle();
						style.hasIndent = fontItem.hasIndent;
						style.indent = fontItem.indent;
						style.hasBreakFlag = fontItem.hasBreakFlag;
						style.breakFlag = fontItem.breakFlag;

						if (isReadOnlyRange()) {
							style.hasSpacingBefore = fontItem.hasSpacingBefore;
							style.spacingBefore = fontItem.spacingBefore;
							style.hasSpacingAfter = fontItem.hasSpacingAfter;
							style.spacingAfter = fontItem.spacingAfter;
						}
	
						if (style.needsRebuild()) {
							temp = context.getLibSet()
									.indexOf(style);
						} else {
							temp = -2;
						}
					} else {
						temp = -2;
					}
					setCellAttrIndex(row, col, temp, flag);
				}
			}
		}

		Edit numFormatId = this.getCellEdit(firstRow, lastRow, flag);
		if (compound != null) {
			compound.addEdit(numFormatId);
			compound.end();

		}
		markChanged(16777216L);
		return compound;
	}

	public Edit updateRulesRange(int row, int column, int lastRow,
			int lastColumn, boolean flag) {
		Vector ranges = this.conditionalRules;
		// Without conditional rules there is nothing to update, so null is returned and no undo
		// edit is made.
		if (ranges == null) {
			return null;
		}
		Edit edit = null;
		if (flag) {
			edit = new ExtendEdit.ValidationEdit(this, ranges, 0);
		}
		// choice: lastRow/lastColumn taken as edges; RangeEdits wants column and row counts
		emo.ss.model.RangeEdits.shiftAllRanges(this.conditionalRules, this, column, row,
				lastColumn - column + 1, lastRow - row + 1);
		setMergedCells(this.conditionalRules);
		return edit;
	}

    /**
     * Walks the ranges from last to first. The workbook reset flag is switched off for the whole
     * loop and restored in finally, even when an edit throws. Only when bit 4 of type is set are
     * the edits collected into a CompoundEdit, so otherwise this returns null.
     */
    public Edit applyRanges(Vector vector, int type) {
        boolean isReset = context.getResetFlag();
        context.resetFlag(false);
        try {
            CompoundEdit cedit = null;
            if ((type & 4) != 0) {
                cedit = new CompoundEdit();
            }
            for (int i = vector.size() - 1; i >= 0; i--) {
                CellRange range = (CellRange) vector.elementAt(i);
                //判断区域类型
                int sel = emo.ss1.attr.SheetUtil.resolveFlags(range.getRowCount(),
                        range.getColumnCount());
                // For these two whole-sheet range kinds, a visible border flag is cleared first,
                // recorded for undo, and then every row height goes back to the default, taken
                // from the default row style when one is set.
                if (sel == 50 || sel == 10) {
                    if (isBorderVisible()) {
                        if (cedit != null) {
                            cedit.addEdit(new emo.ss1.cell.ActionFactory.ByteModeUndo(this,
                                    this.groupState, true));
                        }
                        setProtectFlag(false);
                    }
                    //设置行高
                    resetRowHeight(defaultRowStyleId > -1
                            ? emo.ss1.attr.RowHeightCalc.getTextHeight(((WorkBook) (this.context)).libSet.rowAt(defaultRowStyleId))
                            : this.context.getDefaultRowHeight()
                    );
                }
                Edit e = createCellEdit(range.getStartRow(),
                        Math.min(range.getEndRow(), getRowCount()),
                        false, type);
                if (cedit != null) {
                    cedit.addEdit(e);
                }
                // The cast assumes the controller is always an AutoShapeManager; any other
                // EditModel throws ClassCastException here.
                emo.ss.autoshape.AutoShapeManager hm = (emo.ss.autoshape.AutoShapeManager) controller;
                hm.getShapeState().update(null);
            }
            if (cedit != null) {
                cedit.end();
            }
            emo.ss.link.LinkUtils.pasteLinksInRanges(vector, this);
            return cedit;
        } finally {
            context.resetFlag(isReset);
        }
    }

    /**
     * x/y are the start row/column and width/height are the row/column counts. The new range's end
     * is start + count - 1, so (2,3,4,1) becomes rows 2..5, column 3. An identical range already
     * in the selection is not added twice.
     */
    @Override
    public void addRangeIfAbsent(int x, int y, int width, int height) {
        Vector<CellRange> selected = this.getSelectionRanges();
        if (selected == null) {
            selected = new Vector<>();
            setSelectionRanges(selected);
        }
        CellRange range;
        boolean flag = false;
        for (int i = selected.size(); i-- > 0; ) {
            range = selected.get(i);
            if (range != null && x == range.getStartRow() && y == range.getStartColumn()
                    && width == range.getRowCount()
                    && height == range.getColumnCount()) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            selected.add(new CellRange(x, y, width + x - 1, height + y - 1));
        }
    }

    @Override
    public void setRowBreaks(Vector v) {
        pendingEdits = v;
        setPropertyValue(201, 30,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    /**
     * A non-negative index asks about that single row or column. A negative index asks whether any
     * row (or column) is visible, and the answer is cached in rowCacheState/colCacheState: 0 means
     * unknown, 1 means yes, -1 means none found. The flag setters reset the cache to 0.
     */
    @Override
    public boolean hasVisibleItems(boolean row, int index) {
        boolean hasSelectedRow = false;
        if (index >= 0) {
            return row ? isRowVisible(index) : isColumnVisible(index);
        } else if (row) {
            if (rowCacheState == 0) {
                int i = lastUsedRow();
                // When the default is visible and the used range stays within the 1048576-row
                // limit, some row must be showing, so no scan is needed.
                if (isBorderVisible() && i <= 1048575) {
                    rowCacheState = 1;
                    return true;
                }
                rowCacheState = -1;
                // Scans downward from the last used row and stops at the first visible one. An
                // empty sheet leaves the state at -1.
                for (; i-- > 0; ) {
                    if (isRowVisible(i)) {
                        rowCacheState = 1;
                        hasSelectedRow = true;
                        break;
                    }
                }
            }
            if (rowCacheState > 0) {
                hasSelectedRow = true;
            }
            return hasSelectedRow;
        } else {
            if (colCacheState == 0) {
                int i = getFrozenColumnCount();
                // 16383 is the last column index of a 16384-column sheet, the same bound
                // isColumnVisible checks.
                if (isHeaderVisible() && i <= 16383) {
                    colCacheState = 1;
                    return true;
                }
                colCacheState = -1;
                for (i = getFrozenColumnCount(); i-- > 0; ) {
                    if (isColumnVisible(i)) {
                        colCacheState = 1;
                        hasSelectedRow = true;
                        break;
                    }
                }
            }
            if (colCacheState > 0) {
                hasSelectedRow = true;
            }
            return hasSelectedRow;
        }
    }

    /**
     * Bit 0x200000 takes precedence over 0x100000, and with neither set the cell style item is
     * returned.
     */
    @Override
    public emo.style.TextStyle getLibItem(int x, int y, int option) {
        if ((option & 0x2_00000) != 0) {
            return getCellStyle(x, y);
        } else if ((option & 0x1_00000) != 0) {
            return getFontItem(x, y);
        }
        return getCellLibItem(x, y);
    }

    @Override
    public DoorsSheet getStyle() {
        return document.getStyle();
    }

    /**
     * For rows x..x2, the height is refit over columns y..y2. Rows at or beyond maxRowLength are
     * skipped. When the visibility check fails, the row still gets its new height, but no row edit
     * is created.
     */
    @Override
    public Edit applyRowRange(int x, int y, int x2, int y2, int type) {
        CompoundEdit cedit = null;
        if ((type & 4) != 0) {
            cedit = new CompoundEdit();
        }
        int maxLen = maxRowLength();
        while (x <= x2) {
            if (x < maxLen) {
                Edit e = null;
                int oldWidth = getColumnWidthIndex(x, true);//原来值
                int newWidth = emo.ss1.attr.RowHeightCalc.getMaxColumnFitWidth(this, y, y2, x);//需设置的值
                if (!isColumnVisible(x) && oldWidth != newWidth) {
                    e = setColumnWidth(x, newWidth, false, type);
                    if (cedit != null) {
                        cedit.addEdit(e);
                    }
                    x++;
                    continue;
                }
                if (oldWidth != newWidth) {
                    e = setColumnWidth(x, newWidth, false, type);
                    if (cedit != null) {
                        cedit.addEdit(e);
                    }
                }
                if (!isColumnVisible(x)) {
                    x++;
                    continue;
                }
                e = setCustomHeight(x, false, type); // choice: a refit row is no longer marked as set by hand
                if (cedit != null) {
                    cedit.addEdit(e);
                }
            }
            x++;
        }
        if (cedit != null) {
            cedit.end();
        }
        return cedit;
    }

    @Override
    public Edit getCellEdit(int x, int y, boolean createIfNeed) {
        return createCellEdit(x, y, createIfNeed, 4);
    }

    @Override
    public Object getRawValue(int row, int column) {
        return readValue(row, column);
    }

    /**
     * The view takes 0-based indices while the grid is 1-based, so every grid call below adds 1,
     * e.g. (0,0,9,9) becomes grid (1,1,10,10).
     */
    @Override
    public void setSelection(int x, int y, int x2, int y2) {
        grid.setSelection(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public void putRaw(int row, int column, Object val) {
        setCellProperty(row, column, val);
    }

    @Override
    public void setColBreaks(Vector v) {
        cellListeners = v;
        setPropertyValue(201, 31,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    public void setStyleFlag(boolean v, int id) {
        ObjectLayout vm = getViewModel(id);
        if (vm != null) {
            vm.setClipText(v);
            context.mustSave();
        }
    }

    @Override
    public emo.style.FormulaToken[] parseFormulaRefs(String formula) {
        return emo.ss.formula2.FormulaEvaluator.evaluateArrayDefault(formula, this);
    }

    @Override
    public int usedLength(int column) {
        return getColumnSpanAt(column);
    }

    @Override
    public void setStyleValue(int id, int a, int r) {
        getViewModel(id).setChildWidth(a, r);
    }

    @Override
    public void clearRange(int x, int y, int x2, int y2) {
        setExtAttr(x, y, x2, y2, 0);
    }

    @Override
    public void setBooleanProperty(int x, int y, boolean val) {
        setPropertyValue(x, y, Boolean.valueOf(val));
    }

    @Override
    public void setPrintArea(Vector v) {
        listeners = v;
        setPropertyValue(201, 32,
                emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    @Override
    public void setAllFlag(boolean v) {
        setViewFlag(v, -1);
    }

    @Override
    public int countMatches(int index, int type, boolean marginal) {
        return emo.ss.layout.SheetLayoutUtil.getTextRowHeight(this, index, type, marginal);
    }

    @Override
    public void setStyleLevel(int id, int a, int h) {
        ObjectLayout layout = getViewModel(id);
        if (layout != null)
            layout.setChildRange(layout.getState(), a, h); // choice: the current pane's range, as the single-pane branch of setCellStyle (twin) passes getState()
    }

    @Override
    public void removeAttrValue(int ax, int ay, int leix, int option) {
        CellAttribute av = getCellAt(ax, ay);
        if (av != null) {
            setCellAttribute(ax, ay, av.delExtAttrValue(leix), option | 0x400);
        }
    }

    @Override
    public void setFilterRanges(Vector v) {
        charts = v;
        setPropertyValue(201, 33, emo.ss1.attr.RangeHelper.toIntArray(v));
    }

    @Override
    public void setAllVisible(boolean v) {
        setStyleFlag(v, -1);
    }

    /**
     * Sheet indices up to 0x10000 map to style 0 and larger ones to style 4.
     */
    @Override
    public int resolveStyleId() {
        if (sheetIndex <= 0x10000) {
            return 0;
        }
        return 4;
    }

    @Override
    public int maxLengthInRange(int x, int y) {
        return grid.getMaxLength(x + 1, y + 1);
    }

    @Override
    public int countCellsInRange(int x, int y, int x2, int y2) {
        return grid.countCells(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    /**
     * When either of the split/freeze bits (0xc) is set, the range goes to all four panes.
     * Otherwise it goes only to the current pane.
     */
    @Override
    public void setCellStyle(int id, int v, int hashCode) {
        ObjectLayout vm = getViewModel(id == -1 ? context.getActiveViewID() : id);
        if (vm != null) {
            if ((vm.getFlagBits() & 0xc) != 0x0) {
                vm.setChildRange(0, v, hashCode);
                vm.setChildRange(1, v, hashCode);
                vm.setChildRange(2, v, hashCode);
                vm.setChildRange(3, v, hashCode);
            } else {
                vm.setChildRange(vm.getState(), v, hashCode);
            }
        }
    }

    @Override
    public void setCellProperty(int x, int y, Object val) {
        setCellValue2(x, y, val, 0);
    }

    @Override
    public void setLoading(boolean loading) {
        this.autoRecalc = loading;
    }

    @Override
    public int getSheetIndex() {
        return this.sheetIndex;
    }

    @Override
    public int firstCellIndex(int x, int y) {
        return grid.firstCellIndex(x + 1, y + 1);
    }

    @Override
    public int getRangeSize(int x, int y, int x2, int y2) {
        return grid.getRangeSize(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public Edit getTypedCellEdit(int x, int y, int type) {
        return createCellEdit(x, y, true, type);
    }

    @Override
    public void setPropertyValue(int ax, int ay, Object a1) {
        setCellFlagged(ax, ay, a1, 1);
    }

    @Override
    public void setReadOnly2(boolean readOnly) {
        this.hidden4 = readOnly;
        markChanged(536870912L);
    }

    /**
     * The name is cached after the first read. A non-String stored under 201/2 is cleared, and
     * null is returned.
     */
    @Override
    public String resolveName() {
        if (this.name2 != null) {
            return this.name2;
        }
        Object o = getProperty(201, 2);
        if (o instanceof String) {
            return this.name2 = (String) o;
        } else if (o != null) {
            setPropertyValue(201, 2, null);
        }
        return null;
    }

    @Override
    public void setSheetIndex(int index) {
        sheetIndex = index;
        setSimpleValue(201, 1, index);
    }

    @Override
    public void setRowSize(int x, int x2, int v) {
        clearRange(-1, x, x2, v);
    }

    @Override
    public void setRangeFormat(int x, int y, int x2, int y2) {
        createRangeEdit(x, y, x2, y2, true);
    }

    @Override
    public void setRowAttribute(int x, int y, int oldValue) {
        setCellAttrIndex(-1, x, y, oldValue);
    }

    /**
     * Passes grid end coordinates x+x2 and y+y2, which are start+count-1 after the +1 shift.
     * Afterwards the rows pushed to the bottom (from max(oldCount - x2, x) up) that carry a row
     * style get, for each inserted column, the column style or else the default row style. -2
     * stands in when there is no default style id.
     */
    @Override
    public void insertRows(int x, int y, int x2, int y2) {
        int imax = getRowCount();
        grid.clearCells(x + 1, y + 1, x + x2, y + y2);
        int j = Math.max(imax - x2, x);
        int i = defaultRowStyleId;
        if (i == -1) {
            i = -2;
        }
        for (--imax; imax >= j; --imax) {
            int id = getRowPosition(imax);
            if (id != -1) {
                for (int t = y; t <= y + y2 - 1; t++) {
                    id = getColumnPosition(t);
                    if (id != -1) {
                        setCellAttrIndex(imax, t, id, 0);
                    } else {
                        //插入的行列如无样式，则应该为默认样式
                        setCellAttrIndex(imax, t, i, 0);
                    }
                }
            }
        }
        if (conditionalRules != null) {
            // rows inserted at x within columns y..y+y2-1: the rules in that band grow or move down
            setMergedCells(emo.ss.model.RangeEdits.widenRangeIn(this, x, y, x2, y2));
        }
        markChanged(2048L);
    }

    /**
     * Sets or clears only bit 0 of groupState; the other group bits are kept. Clearing the row
     * visibility cache and totalHeight forces hasVisibleItems and row lookups to rescan, and the
     * byte is stored under property 201/4 so it persists with the sheet.
     */
    @Override
    public void setProtectFlag(boolean protect) {
        groupState = protect ? (byte) (groupState | 1) : (byte) (groupState & 0xFE);

        rowCacheState = 0;
        rowCacheVersion = 0;
        setSimpleValue(201, 4, groupState);
        totalHeight = -1;
        grid.resetCellFlags();
        markChanged(16L);
    }

    /**
     * Any exception from building the BorderSpec is swallowed.
     */
    @Override
    public void checkStyles() {
        if (getProperty(210, 6) instanceof int[]) {
            if (hasRangeAt()) {
                try {
                    new emo.ss.model.pivot2.BorderSpec(this);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void setColumnSize(int row, int a, int v) {
        clearRange(row, -1, a, v);
    }

    /**
     * x2/y2 are counts here, so the grid end is x+x2 (start + count - 1, shifted by 1). Drawn
     * objects are shifted only when conditionalRules exists.
     */
    @Override
    public void clearCells(int x, int y, int x2, int y2) {
        grid.copyAttrRange(x + 1, y + 1, x + x2 - 1 + 1, y + y2 - 1 + 1);
        if (conditionalRules != null) {
            // choice: the column counterpart of insertRows (same place in the interface): y2 columns inserted at y within rows x..x+x2-1
            setMergedCells(emo.ss.model.RangeEdits.growRangeIn(this, x, y, x2, y2));
        }
        markChanged(256L);
    }

    /**
     * Same scheme as setProtectFlag for bit 1 of groupState, but it resets the column cache state
     * and cachedMaxColumn instead. Both flags share property 201/4, so the whole byte is written
     * each time.
     */
    @Override
    public void setHiddenFlag(boolean hidden) {
        groupState = hidden ? (byte) (groupState | 2) : (byte) (groupState & 0xFD);

        colCacheState = 0;
        activeMode = 0;
        setSimpleValue(201, 4, groupState);
        totalWidth = -1;
        markChanged(32L);
    }

    @Override
    public boolean isRowHidden2(int index) {
        ObjectLayout vm = getViewModel(index);
        return vm == null ? true : vm.isClipText();
    }

    @Override
    public com.android.a.a.g getStyleData(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? null : vm.getFillPaint();
    }

    @Override
    public void setRowValue(int row, int a, int v) {
        setCellAttrIndex(row, -1, a, v);
    }

    /**
     * Unlike clearCells and insertRows, the coordinates go to the grid unshifted.
     */
    @Override
    public void deleteCells(int x, int y, int x2, int y2) {
        grid.deleteCells(x, y, x2, y2);
        if (conditionalRules != null) {
            // choice: the counterpart of insertRows (same change bit): x2 rows deleted at x within columns y..y+y2-1
            setMergedCells(emo.ss.model.RangeEdits.shiftRangeUp(this, x, y, x2, y2));
        }
        markChanged(2048L);
    }

    /**
     * Toggles bit 2 of groupState and stores the byte; unlike the other two setters it resets no
     * cache and fires no change event.
     */
    @Override
    public void setFlagFour(boolean flag) {
        groupState = flag ? (byte) (groupState | 4) : (byte) (groupState & 0xFB);
        setSimpleValue(201, 4, groupState);
    }

    @Override
    public Edit getCellEditFour(int x, int y, int x2, int y2) {
        return createBlockEdit(x, y, x2, y2, true);
    }

    /** The undo record of the cells of the block (startRow, startCol) to (endRow, endCol), taken before they change. */
    // choice: the flag is RangeFormatUndo's keepSelection (no chart-range mark on undo); cells are cloned (isCopy false)
    private Edit createBlockEdit(int startRow, int startCol, int endRow, int endCol, boolean keepSelection) {
        return new RangeFormatUndo(this, startRow, startCol, endRow, endCol, false, keepSelection);
    }

    @Override
    public void setSimpleValue(int x, int a, int v) {
        setPropertyValue(x, a, ConstantPool.internInteger(v));
    }

    /**
     * Writes the property and fires the change only when the value actually changes.
     */
    @Override
    public void setShowGrid(boolean v) {
        if (v != frozen) {
            frozen = v;
            setBooleanProperty(201, 19, v);
            markChanged(4398046511104L);
        }
    }

    @Override
    public boolean isColumnHidden(int index) {
        ObjectLayout vm = getViewModel(index);
        return vm == null ? true : vm.isWrapText();
    }

    @Override
    public int maxRowLength() {
        return grid.getColumnLimit();
    }

    @Override
    public int getStyleFlags(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 0 : vm.getFlagBits();
    }

    /**
     * Returns null when the cell has no attribute 32708. Otherwise it prefers the drawing-area
     * value and falls back to cell data only when that data is a ComposeElement.
     */
    @Override
    public Object readValue(int x, int y) {
        int loc = getExtAttrIndex(x, y, 32708);
        if (loc == -1) {
            return null;
        }
        Object val = getDrawingArea().getValue(23, loc);
        if (val == null) {
            val = getCellData(x, y);
            if (!(val instanceof ComposeElement)) {
                val = null;
            }
        }
        return val;
    }

    @Override
    public void applyRangeFormula(int x1, int x2, int y1, int y2) {
        Vector drawObjects = conditionalRules;
        if (drawObjects != null) {
            // choice: the call form of the first-commit updateRulesRange (rule list, sheet, row, column, last row, last column), which is RangeEdits.shiftAllRanges there (columns/rows as counts)
            emo.ss.model.RangeEdits.shiftAllRanges(drawObjects, this,
                    x2, x1, y2 - x2 + 1, y1 - x1 + 1);
        }
    }

    @Override
    public void setFlagThirtyFive(boolean v) {
        setBooleanProperty(201, 35, v);
    }

    @Override
    public int[] getRangeIndices(int x, int y, int x2) {
        return emo.ss.model.fill.FillOperation.fillAt(this, x, y, x2);
    }

    @Override
    public float getScaleAt(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 1 : vm.getCurrentScale();
    }

    @Override
    public int lastUsedRow() {
        return grid.getLastUsedRow();
    }

    @Override
    public Edit getCellEditTwo(int x, int y) {
        return emo.ss1.attr.AttrOps.applyAttrRange(this, x, y, x, y, 4);
    }

    @Override
    public Edit getRangeEdit(int x, int y, int x2, int y2) {
        return applyRowRange(x, y, x2, y2, 4);
    }

    public void setCellNumber(int x, int y, int c) {
        removeAttrValue(x, y, 32715, c);
    }

    @Override
    public void setOptionA(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 1) : (byte) (displayMode & 0xFE);
        setSimpleValue(202, 21, displayMode);
    }

    @Override
    public float getViewAltScale(int row) {
        ObjectLayout vm = getViewModel(row);
        return vm == null ? 1 : vm.getAltScale();
    }

    @Override
    public CellAttribute getCellAt(int x, int y) {
        return grid.getCell(x + 1, y + 1);
    }

    @Override
    public void setCellAttrIndex(int x2, int y2, int style, int option) {
        CellAttribute cav = getCellAt(x2, y2);
        if (cav == null) {
            cav = CellFactory.getCellWithAttr(null, style);
        } else {
            cav = cav.setAttrIndex(style);
        }
        grid.setCellAt(x2 + 1, y2 + 1, cav, option);
    }

    /**
     * Writes only on a real change: the XOR is true when the current bit 4 differs from flag.
     */
    @Override
    public void setOptionB(boolean flag) {
        if (((displayMode & 4) != 0) ^ flag) {
            displayMode = flag ? (byte) (displayMode | 4) : (byte) (displayMode & 0xFB);
            setSimpleValue(202, 21, displayMode);
        }
    }

    @Override
    public float getColumnScale(int id) {
        ObjectLayout vm = getViewModel(id);
        return vm == null ? 1 : vm.getNormalScale();
    }

    /**
     * A cell without its own style inherits from its row, then its column, then the recovered view
     * id. A StyledCell is copied so its extra array survives, and the stored cell itself is not
     * changed. It returns null only when there is no cell and no style applies.
     */
    @Override
    public CellAttribute getCellOrDefault(int x, int y) {
        CellAttribute cav = getCellAt(x, y);
        if (cav != null) {
            if (cav.getAttrIndex() != -1) {
                return cav;
            }
            int type = getRowPosition(x);
            if (type == -1) {
                type = getColumnPosition(y);
            }
            if (type == -1) {
                type = getRecoveredViewId();
            }
            if (type != -1) {
                if (cav instanceof StyledCell) {
                    StyledCell cav2 = new StyledCell(cav.getCellValue(), type);
                    cav2.setOthersArray(cav.getOthersArray());
                    return cav2;
                }
                return CellFactory.getCellWithAttr(cav.getCellValue(), type);
            }
            return cav;
        } else {
            int type = getRowPosition(x);
            if (type == -1) {
                type = getColumnPosition(y);
            }
            if (type == -1) {
                type = getRecoveredViewId();
            }
            if (type != -1) {
                return CellFactory.getCellWithAttr(null, type);
            } else {
                return null;
            }
        }
    }

    @Override
    public void updateCells(int x, int y, int x2, int y2) {
        emo.ss.link.LinkUtils.pasteLinksFullyIn(this, x, y, x2, y2);
    }

    /**
     * Unlike the other option setters, this one does not persist displayMode.
     */
    @Override
    public void setOptionC(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 8) : (byte) (displayMode & (~8));
    }

    @Override
    public int getRowCount() {
        return grid.getRowCount();
    }

    @Override
    public emo.style.TextStyle getRowLibItem(int index) {
        return context.getLibSet().rowAt(getRowPosition(index));
    }

    @Override
    public Object getCellData(int x, int y) {
        CellCache cells = grid;
        return cells != null ? cells.insertRows(x, y) : null;
    }

    @Override
    public String getCellText(int x, int y, int x2, int y2) {
        return emo.ss.link.LinkUtils.linkAddress((DoorsRecord) this, x, y, x2, y2);
    }

    @Override
    public void setCalculating(boolean calculating) {
        this.calculating = calculating;
    }

    @Override
    public String toString() {
        return resolveName();
    }

    @Override
    public emo.style.TextStyle getColumnLibItem(int index) {
        return context.getLibSet().rowAt(getColumnPosition(index));
    }

    @Override
    public CellIterator<CellAttribute> getCellsRange(int x, int y, int x2, int y2) {
        return grid.newRectIterator(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public void clearCell(int x, int y) {
        setCellNumber(x, y, 0);
    }

    protected void setProtectionFlag(boolean flag) {
        anchorFlag = flag ? (byte) (anchorFlag | 1) : (byte) (anchorFlag & 0xFE);
        setSimpleValue(201, 5, anchorFlag);
    }

    @Override
    public int getRowIndexValue(int index) {
        return getHeaderSize(index, false);
    }

    @Override
    public FileLink getCellObjectAt(int x, int y) {
        int n = getExtAttrIndex(x, y, 32715);
        if (CellTextUtil.isValidIndex(n)) {
            return getAttribute(n);
        }
        return null;
    }

    @Override
    public BlockCursor getCellBlock(int x, int y, int x2, int y2) {
        return grid.createRange(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    public void setOptionD(boolean flag) {
        displayMode = flag ? (byte) (displayMode | 2) : (byte) (displayMode & 0xFD);
        setSimpleValue(202, 21, displayMode);
    }

    @Override
    public int getColumnIndexValue(int index) {
        return getColumnWidthIndex(index, false);
    }

    /**
     * Attribute 32709 takes precedence, and 32716 is used only when 32709 has no valid index.
     */
    @Override
    public SheetDataProvider getCellRangeItem(int x, int y) {
        int index = getExtAttrIndex(x, y, 32709);
        if (!CellTextUtil.isValidIndex(index)) {
            index = getExtAttrIndex(x, y, 32716);
        }
        if (CellTextUtil.isValidIndex(index)) {
            return getFindFunctionItem(index);
        } else {
            return null;
        }
    }

    @Override
    public List<emo.ss1.sparse.CellRange> getCellList(int x, int y, int x2, int y2) {
        return grid.collectRanges(x + 1, y + 1, x2 + 1, y2 + 1);
    }

    @Override
    public Vector<CellRange> getSelectedRanges() {
        return getViewRegions(-1);
    }

    @Override
    public Object getCellValueResolved(int x, int y) {
        return calcValue(grid.insertRows(x, y), emo.ss1.attr.ModelServices.getFormulaParser()); // choice: the default value context read as the shared cell formula evaluator
    }

    @Override
    public Vector<MergeRange> getDataRanges() {
        RangeCollectionHandler rcHandler = (RangeCollectionHandler) findFunctionItem(4);
        if (rcHandler != null) {
            return rcHandler.getRanges();
        }
        return null;
    }

    public void resetRange(int x, int y, int x2, int y2) {
        // choice: flags 0, this void form records no undo (bit 4 asks for it elsewhere).
        grid.resetRange(x + 1, y + 1, x2 + 1, y2 + 1, 0);
    }

    /**
     * Rows outside 0..1048575, or a missing grid, count as not visible. A row without its own info
     * follows the sheet-wide border flag.
     */
    @Override
    public boolean isRowVisible(int index) {
        if (grid == null || index < 0 || index > 1048576 - 1) {
            return false;
        }
        CellStyle style = grid.invalidateFrom(index);
        return style != null ? style.isWrapped() : isBorderVisible();
    }

    @Override
    public emo.style.TextStyle getCellLibItem(int x, int y) {
        return emo.ss1.attr.AttrOps.getCellAttr(this.context, this, x, y);
    }

    @Override
    public Vector getDrawObjects() {
        return conditionalRules;
    }

    public void shiftRange(int x, int y, int x2, int y2) {
        // choice: false, a plain shift that keeps no attribute grid.
        grid.shiftRange(x + 1, y + 1, x2 + 1, y2 + 1, false);
    }

    /**
     * Columns outside 0..16383 count as not visible; a column without its own info follows the
     * header flag.
     */
    @Override
    public boolean isColumnVisible(int index) {
        if (grid == null || index < 0 || index > 16384 - 1) {
            return false;
        }
        CellStyle style = grid.getColStyle(index);
        return style != null ? style.isWrapped() : isHeaderVisible();
    }

    @Override
    public emo.style.TextStyle getFontItem(int x, int y) {
        return emo.ss1.attr.AttrOps.getCellAttr(this.context, this, x, y); // choice: the font item is the cell's attribute style
    }

    public void setCellWithStyle(int id, int x, int x2, int y2) {
        setExtAttr(id, x, 32715, x2, y2);
    }

    @Override
    public boolean isActiveHidden() {
        return isRowHidden2(-1);
    }

    @Override
    public boolean hasCell(int v) {
        return grid.hasCell(v);
    }

    /** Index of the sheet's entry in the workbook's lib set, or -1. */
    private int libIndex = -1;

    @Override
    public int getLibIndex() {
        return libIndex;
    }

    @Override
    public void setLibIndex(int index) {
        this.libIndex = index;
    }

    /** The data validation rules (kept in conditionalRules, see hasValidations). */
    @Override
    public Vector getValidations() {
        return conditionalRules;
    }

    @Override
    public void setValidations(Vector rules) {
        this.conditionalRules = rules;
    }

    /** The record that stores the sheet's units. */
    @Override
    public DoorsRecord getDoors() {
        return this.document;
    }

    /** The manual row page breaks (kept in charts, key 201/33, by setFilterRanges; the file converters' row breaks). */
    @Override
    public Vector getRowBreaks() {
        return charts;
    }

    /** The manual column page breaks (kept in listeners, key 201/32, by setPrintArea; the file converters' column breaks). */
    @Override
    public Vector getColumnBreaks() {
        return listeners;
    }

    // The range that page breaks are laid out in (PageBreakHelper); -1 means not set.
    private int breakStartRow = -1;
    private int breakEndRow = -1;
    private int breakStartColumn = -1;
    private int breakEndColumn = -1;
    private boolean customRange;

    @Override
    public int getBreakStartRow() {
        return breakStartRow;
    }

    @Override
    public void setBreakStartRow(int row) {
        breakStartRow = row;
    }

    @Override
    public int getBreakEndRow() {
        return breakEndRow;
    }

    @Override
    public void setBreakEndRow(int row) {
        breakEndRow = row;
    }

    @Override
    public int getBreakStartColumn() {
        return breakStartColumn;
    }

    @Override
    public void setBreakStartColumn(int column) {
        breakStartColumn = column;
    }

    @Override
    public int getBreakEndColumn() {
        return breakEndColumn;
    }

    @Override
    public void setBreakEndColumn(int column) {
        breakEndColumn = column;
    }

    @Override
    public boolean hasBreakRange() {
        // choice: a range is set when either its row or its column bounds are (-1 clears them)
        return breakStartRow >= 0 && breakEndRow >= 0 || breakStartColumn >= 0 && breakEndColumn >= 0;
    }

    @Override
    public void setCustomRange(boolean custom) {
        customRange = custom;
    }

    @Override
    public boolean isFullSelect() {
        return customRange;
    }

    /** Stores an int sheet property (read back as an Integer). */
    private void setIntProperty(int group, int key, int value) {
        setPropertyValue(group, key, Integer.valueOf(value));
    }

    /** The workbook the sheet belongs to (given at construction). */
    @Override
    public Workbook getWorkbook() {
        return context;
    }

    /** The stored cell at row, col (view coordinates), or null when none is stored. */
    @Override
    public CellAttribute getRawCell(int row, int col) {
        return grid == null ? null : grid.getCell(row + 1, col + 1);
    }

	// ---- Row and column sizes, visibility and header records (row header cells hold a
	// CellStyle: its value is the size, bit 0x02 marks a size set by hand). ----

	@Override
	public boolean isRowHidden(int index) {
		return grid != null && index >= 0 && index < 1048576 && isRowVisible(index); // isRowVisible answers the hidden bit 0x01, as setHeaderHiddenEdit reads it
	}

	/** The stored size of a row; withHidden asks for the size even while the row is hidden. */
	public int getHeaderSize(int row, boolean withHidden) {
		CellStyle style = grid != null ? grid.invalidateFrom(row) : null;
		if (style == null || style.getBorderFlag(true) == -1) {
			return !withHidden && isRowHidden(row) ? 0 : getDefaultRowHeight();
		}
		return withHidden || !isRowHidden(row) ? style.getBorderFlag(true) : 0;
	}

	/** The stored width of a column; withHidden asks for the width even while it is hidden. */
	public int getColumnWidthIndex(int column, boolean withHidden) {
		CellStyle style = grid != null ? grid.getColStyle(column) : null;
		if (style == null || style.getBorderFlag(true) == -1) {
			return !withHidden && isColumnVisible(column) ? 0 : getDefaultColumnWidth();
		}
		return withHidden || !isColumnVisible(column) ? style.getBorderFlag(true) : 0;
	}

	public boolean isCustomHeight(int row) {
		CellStyle style = grid != null ? grid.invalidateFrom(row) : null;
		return style != null && style.isLocked();
	}

	public boolean isRowHeightCustom(int row) {
		return isCustomHeight(row);
	}

	public boolean isRowLocked(int row) {
		return isCustomHeight(row);
	}

	public boolean isColumnWidthCustom(int column) {
		CellStyle style = grid != null ? grid.getColStyle(column) : null;
		return style != null && style.isLocked();
	}

	/** Marks a row's height as set by hand (or not); bit 4 of option asks for an undo edit. */
	public Edit setCustomHeight(int row, boolean custom, int option) {
		boolean old = isCustomHeight(row);
		if (old == custom) {
			return null;
		}
		int height = getHeaderSize(row, true);
		grid.setRowBool(row, height, custom, option);
		markChanged(64L);
		return (option & 4) != 0 ? new ExtendEdit.HeaderChangeEdit(this, row + 1, isRowHidden(row), height, old, false, option) : null;
	}

	/**
	 * Sets a row's height, capped at the largest row height; custom marks it as set by hand. Bit 4
	 * of option asks for an undo edit, else null is returned.
	 */
	public Edit setRowHeight(int row, int height, boolean custom, int option) {
		if (height > defaultColumnWidth) {
			height = defaultColumnWidth;
		}
		int oldHeight = getHeaderSize(row, true);
		boolean oldCustom = isCustomHeight(row);
		if (oldHeight == height && oldCustom == custom) {
			return null;
		}
		boolean hidden = isRowHidden(row);
		grid.setRowBool(row, height, custom, option);
		rowCacheState = 0;
		rowCacheVersion = 0;
		totalHeight = -1;
		markChanged(64L);
		if ((option & 4) != 0) {
			return new ExtendEdit.HeaderChangeEdit(this, row + 1, hidden, oldHeight, oldCustom, false, option);
		}
		return null;
	}

	public Edit setHeaderSize(int row, int height, boolean custom, int option) {
		return setRowHeight(row, height, custom, option);
	}

	public Edit setRowHeightEdit(int row, int height, boolean custom, int option) {
		return setRowHeight(row, height, custom, option);
	}

	public Edit rowShiftEdit(int row, int height, boolean custom, int option) {
		return setRowHeight(row, height, custom, option);
	}

	public Edit changeRowHeight(int row, int height, boolean custom) {
		return setRowHeight(row, height, custom, 4);
	}

	public Edit changeColumnWidth(int column, int width, boolean custom) {
		return setColumnWidth(column, width, custom, 4);
	}

	public Edit createColumnWidthEdit(int column, int width, boolean custom) {
		return setColumnWidth(column, width, custom, 4);
	}

	/** Widens a column to the given width; a column already wider is left alone. */
	public Edit toggleColumn(int column, int width, boolean custom) {
		if (getColumnWidthIndex(column, true) >= width) {
			return null;
		}
		return setColumnWidth(column, width, custom, 4);
	}

	/** Gives a row its automatic height again (or only clears the hand-set mark when keep is set). */
	public Edit toggleColumnRow(int row, boolean keep) {
		if (keep) {
			return setCustomHeight(row, false, 4);
		}
		return setRowHeight(row, emo.ss1.attr.RowHeightCalc.getRowAutoHeight(this, row), false, 4);
	}

	/** Hides or shows one column; bit 4 of option asks for an undo edit. */
	public Edit hideColumn(int column, boolean hidden, int option) {
		boolean old = isColumnVisible(column);
		if (old == hidden) {
			return null;
		}
		grid.setColFlag(column, hidden, option);
		colCacheState = 0;
		activeMode = 0;
		totalWidth = -1;
		markChanged(256L);
		return (option & 4) != 0 ? new ExtendEdit.HeaderChangeEdit(this, -column - 1, old, getColumnWidthIndex(column, true), isColumnWidthCustom(column), true, option) : null;
	}

	/** Hides or shows one row and adds the undo edit to edits when it is given. */
	private void applyHideRow(int row, boolean hidden, CompoundEdit edits, int option) {
		boolean old = isRowHidden(row);
		if (old == hidden) {
			return;
		}
		grid.setRowFlag(row, hidden, option);
		rowCacheState = hidden ? (byte) 1 : (byte) 0;
		rowCacheVersion = 0;
		totalHeight = -1;
		markChanged(128L);
		if (edits != null) {
			edits.addEdit(new ExtendEdit.HeaderChangeEdit(this, row + 1, old, getHeaderSize(row, true), isCustomHeight(row), true, option));
		}
	}

	public Edit changeRowHidden(int row, boolean hidden, CompoundEdit edits, int option) {
		CompoundEdit compound = edits == null && (option & 4) != 0 ? new CompoundEdit() : edits;
		applyHideRow(row, hidden, compound, option);
		if (compound != null && compound != edits) {
			compound.end();
		}
		return compound;
	}

	public Edit hideRow(int row, boolean hidden) {
		return setRowHidden(row, hidden, 4);
	}

	/** Hides or shows every row in the given ranges. */
	public Edit setRowsHide(Vector ranges, boolean hidden, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0, n = ranges != null ? ranges.size() : 0; i < n; i++) {
			CellRange range = (CellRange) ranges.get(i);
			for (int row = range.getStartRow(); row <= range.getEndRow(); row++) {
				applyHideRow(row, hidden, compound, option);
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	public Edit hideRows(Vector ranges, boolean hidden) {
		return setRowsHide(ranges, hidden, 4);
	}

	/** Hides or shows every column in the given ranges. */
	public Edit createColumnHideEdit(Vector ranges, boolean hidden, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0, n = ranges != null ? ranges.size() : 0; i < n; i++) {
			CellRange range = (CellRange) ranges.get(i);
			for (int col = range.getStartColumn(); col <= range.getEndColumn(); col++) {
				Edit edit = hideColumn(col, hidden, option);
				if (compound != null && edit != null) {
					compound.addEdit(edit);
				}
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	public Edit setColumnHidden(Vector ranges, boolean hidden) {
		return createColumnHideEdit(ranges, hidden, 4);
	}

	/** Sets the width of every column in the given ranges. */
	public Edit setColumnWidthEdit(Vector ranges, int width, boolean custom, int option) {
		return setColumnWidths(ranges, width, custom, option);
	}

	/** Sets the height of every row in the given ranges. */
	public Edit setRowsHeight(Vector ranges, int height, boolean custom, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0, n = ranges != null ? ranges.size() : 0; i < n; i++) {
			CellRange range = (CellRange) ranges.get(i);
			for (int row = range.getStartRow(); row <= range.getEndRow(); row++) {
				Edit edit = setRowHeight(row, height, custom, option);
				if (compound != null && edit != null) {
					compound.addEdit(edit);
				}
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	/** Gives the rows startRow..endRow the height their contents need. */
	public Edit adjustRowHeight(int startRow, int endRow, boolean keepCustom, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int row = startRow; row <= endRow; row++) {
			if (keepCustom && isCustomHeight(row)) {
				continue;
			}
			Edit edit = setRowHeight(row, emo.ss1.attr.RowHeightCalc.getRowAutoHeight(this, row), false, option);
			if (compound != null && edit != null) {
				compound.addEdit(edit);
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	private Edit adjustRowRange(int startRow, int endRow, boolean keepCustom, int option) {
		return adjustRowHeight(startRow, endRow, keepCustom, option);
	}

	public Edit changeRowHeights(int startRow, int endRow) {
		return adjustRowHeight(startRow, endRow, true, 4);
	}

	public void adjustRowHeights(int startRow, int endRow, int option) {
		adjustRowHeight(startRow, endRow, true, option);
	}

	/**
	 * Fits every column of the ranges to its contents (the column header's autofit). Bit 4 of
	 * option asks for an undo edit.
	 */
	public Edit configColumn(Vector ranges, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0; i < ranges.size(); i++) {
			CellRange range = (CellRange) ranges.get(i);
			// columns past the last used one hold nothing to fit
			int last = Math.min(range.getEndColumn(), Math.max(maxColumn(), range.getStartColumn()));
			for (int col = range.getStartColumn(); col <= last; col++) {
				Edit edit = fitColumnToContent(0, col); // choice: no minimum width
				if (compound != null && edit != null) {
					compound.addEdit(edit);
				}
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	/** Gives every row of the ranges the height its contents need (the row header's autofit). */
	public Edit configRow(Vector ranges) {
		CompoundEdit compound = new CompoundEdit();
		for (int i = 0; i < ranges.size(); i++) {
			CellRange range = (CellRange) ranges.get(i);
			// choice: rows past the last used one are left alone; custom heights are refitted too
			int last = Math.min(range.getEndRow(), Math.max(maxRow(), range.getStartRow()));
			Edit edit = adjustRowHeight(range.getStartRow(), last, false, 4);
			if (edit != null) {
				compound.addEdit(edit);
			}
		}
		compound.end();
		return compound;
	}

	/** Widens a column so that the cell at row, column fits. */
	public Edit adjustColumnWidth(int row, int column) {
		int width = emo.ss1.attr.RowHeightCalc.getCellAutoWidth(this, row, column);
		return toggleColumn(column, width, false);
	}

	public int getRowHeightValue(int row) {
		return getHeaderSize(row, true);
	}

	public int getCurrentColumnWidth(int column) {
		return getColumnWidthIndex(column, false);
	}

	/** Height of the rows 0..row, at the given zoom. */
	private int getRowBottom(int row, float zoom) {
		return row < 0 ? 0 : getRowOffset(row, zoom);
	}

	public boolean areRowsHiddenByDefault() {
		return isBorderVisible();
	}

	public boolean areColumnsHiddenByDefault() {
		return (groupState & 2) != 0;
	}

	/** Whether any row (or column, when columns is set) of the sheet is hidden. */
	public boolean hasHidden(boolean columns, int viewId) {
		if (columns) {
			for (int col = getColumnCount() - 1; col >= 0; col--) {
				if (isColumnVisible(col)) {
					return true;
				}
			}
			return areColumnsHiddenByDefault();
		}
		for (int row = getRowCount() - 1; row >= 0; row--) {
			if (isRowHidden(row)) {
				return true;
			}
		}
		return areRowsHiddenByDefault();
	}

	public int getNextVisibleRow(int row) {
		while (row < 1048575 && isRowHidden(row)) {
			row++;
		}
		return row;
	}

	public int getPreviousVisibleRow(int row) {
		while (row > 0 && isRowHidden(row)) {
			row--;
		}
		return row;
	}

	public int getTotalRowHeight() {
		if (totalHeight < 0) {
			computeTotalHeight();
		}
		return totalHeight;
	}

	public int getTotalColumnWidth() {
		if (totalWidth < 0) {
			computeTotalWidth();
		}
		return totalWidth;
	}

	public int getTotalWidth() {
		return getTotalColumnWidth();
	}

	public int getSheetHeight() {
		return getTotalRowHeight();
	}

	public boolean isDefaultHeightCustom() {
		return activeIndex > 0;
	}

	public int getSheetDefaultRowHeight() {
		return ((WorkBook) this.book).rowHeight;
	}

	/** Sets the default row height of the sheet; bit 4 of option asks for an undo edit. */
	public Edit setDefaultRowHeight(int height, int option) {
		int old = getDefaultRowHeight();
		if (old == height) {
			return null;
		}
		setActiveIndex(height, 0);
		markChanged(64L);
		return (option & 4) != 0 ? new ModeUndo(this, old, getRowMode(), true) : null;
	}

	public void setDefaultRowHeight(int height) {
		setDefaultRowHeight(height, 0);
	}

	public Edit setStandardRowHeight(int height, int option) {
		return setDefaultRowHeight(height, option);
	}

	public Edit createDefaultRowHeightEdit() {
		return setDefaultRowHeight(getSheetDefaultRowHeight(), 4);
	}

	public Edit createSizeEdit(int height, int option) {
		return setDefaultRowHeight(height, option);
	}

	public void setDefaultColumnWidth(int width) {
		setActiveColumn(width, 0);
	}

	public Edit setStandardColumnWidth(int width, int option) {
		return changeDefaultColumnWidth(width);
	}

	public Edit createDefaultColumnWidthEdit() {
		return changeDefaultColumnWidth(((WorkBook) this.book).columnWidth);
	}

	/** Gives every column of the sheet the same width. */
	private Edit setAllColumnsWidth(int width) {
		CompoundEdit compound = new CompoundEdit();
		compound.addEdit(changeDefaultColumnWidth(width));
		for (int col = getColumnCount() - 1; col >= 0; col--) {
			compound.addEdit(setColumnWidth(col, width, false, 4));
		}
		compound.end();
		return compound;
	}

	private void setColumnsHiddenDefault(boolean hidden) {
		setHiddenFlag(hidden);
		totalWidth = -1;
	}

	// ---- Records kept in the sheet's document record: a record is a row of values found by
	// its handle (the row index), and each field is one column of that row. ----

	public int addStoredObject(Object[] values) {
		return document.addRow(values);
	}

	public int addRowObject(Object[] values) {
		return document.addRow(values);
	}

	public int storeRow(Object[] values) {
		return document.addRow(values);
	}

	public int appendRow(Object[] values) {
		return document.addRow(values);
	}

	public void setRowObject(int handle, Object[] values) {
		document.setRow(handle, values);
	}

	public void modifyRowObject(int handle, Object[] values) {
		document.setRow(handle, values);
	}

	public void removeRowObject(int handle) {
		document.clearRow(handle);
	}

	public void removeStoredObject(int handle) {
		document.clearRow(handle);
	}

	public void removeRecord(int handle) {
		document.clearRow(handle);
	}

	public Object[] getRowData(int handle) {
		return document.getRow(handle);
	}

	public Object[] getRowData(Integer handle) {
		return handle == null ? null : document.getRow(handle.intValue());
	}

	public Object[] getPivotInfo(int handle) {
		return document.getRow(handle);
	}

	public Object getStoredObject(int handle, int field) {
		return document.getRaw(handle, field);
	}

	public Object getField(int handle, int field) {
		return document.getRaw(handle, field);
	}

	public Object getRecordField(int handle, int field) {
		return document.getRaw(handle, field);
	}

	/** Stores one field of a record; bit 1 of option marks the sheet changed. */
	public void setStoredObject(int handle, int field, Object value, int option) {
		document.setValue(handle, field, value);
		if ((option & 1) != 0) {
			markChanged(1L);
		}
	}

	public void setStoredObject(int handle, int field, CellRange value, int option) {
		setStoredObject(handle, field, (Object) value, option);
	}

	public void setStoredObject(int handle, int field, int value, int option) {
		setStoredObject(handle, field, ConstantPool.internInteger(value), option);
	}

	public void setPivotInfo(int handle, int field, CellRange value, int option) {
		setStoredObject(handle, field, (Object) value, option);
	}

	public void setStoredValue(int handle, int field, int value) {
		setStoredObject(handle, field, ConstantPool.internInteger(value), 1);
	}

	public void setRowField(int handle, int field, Object value) {
		document.setValue(handle, field, value);
	}

	public void setBoolField(int handle, int field, boolean value) {
		document.setValue(handle, field, Boolean.valueOf(value));
	}

	public void setArrayField(int handle, int field, int[] value) {
		document.setValue(handle, field, value);
	}

	/** Stores a table as one record whose rows are the table's rows; answers its handle. */
	public Integer storeTable(Object[][] values) {
		return Integer.valueOf(document.addRow(values));
	}

	public void putTable(Integer handle, Object[][] values) {
		if (handle != null) {
			document.setRow(handle.intValue(), values);
		}
	}

	// ---- Sheet properties: group 201.. holds sheet settings, keyed by field. ----

	private void storeProperty(int group, int key, String value, int option) {
		setCellFlagged(group, key, value, option);
	}

	private void setCellFlagged(int group, int key, Object value, int option) {
		setStored(group, key, value, option);
		markChanged(1L);
	}

	private void setByteProperty(int group, int key, byte value) {
		setPropertyValue(group, key, Byte.valueOf(value));
	}

	public Object getSheetProperty(int group, int key) {
		return getProperty(group, key);
	}

	public void setSheetProperty(int group, int key, int[] value) {
		setPropertyValue(group, key, value);
	}

	public Object getSheetUnit(int group, int key) {
		return getProperty(group, key);
	}

	public Object getDoorsUnit(int group, int key) {
		return getProperty(group, key);
	}

	public void setIntUnit(int handle, int field, int value) {
		document.setValue(handle, field, ConstantPool.internInteger(value));
	}

	public void setObjectUnit(int handle, int field, CellRange[] value) {
		document.setValue(handle, field, value);
	}

	public void setUnitValue(int group, int key, Object value, int option) {
		setCellFlagged(group, key, value, option);
	}

	private int getIntProperty(int group, int key, int defaultValue) {
		Object value = getProperty(group, key);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	private boolean getBooleanProperty(int group, int key, boolean defaultValue) {
		Object value = getProperty(group, key);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
	}

	/** The per-view setting key of a view: view settings are kept in group 202 + viewId. */
	private static int viewGroup(int viewId) {
		return 230 + Math.max(viewId, 0);
	}

	public boolean isZeroShown(int viewId) {
		// the view's window row (zeros 9) through its layout, as the readers, the painter and LayoutSettings.isHiddenAt keep it
		ObjectLayout vm = getViewModel(viewId);
		return vm == null || vm.isAutoHeight();
	}

	public boolean isDisplayZero(int viewId) {
		return isZeroShown(viewId);
	}

	public void setShowZero(boolean show, int viewId) {
		ObjectLayout vm = getViewModel(viewId);
		if (vm != null) {
			vm.setAutoHeight(show);
		}
		context.fireChangeSheet(11, viewId);
	}

	public boolean isDisplayFormulas(int viewId) {
		// formulas 6 of the window row, which SheetPainter reads as the layout's isLocked
		ObjectLayout vm = getViewModel(viewId);
		return vm != null && vm.isLocked();
	}

	public void setShowFormulas(boolean show, int viewId) {
		setObjectFlag(show, viewId);
		context.fireChangeSheet(11, viewId);
	}

	public boolean isGridlineVisible(int viewId) {
		// gridlines 3 of the window row (the layout's isWrapText, which SheetPainter reads)
		return isColumnHidden(viewId);
	}

	public void setGridlineFlag(boolean visible, int viewId) {
		setViewDirty(visible, viewId);
		context.fireChangeSheet(11, viewId);
	}

	public com.android.a.a.g getGridlineColor(int viewId) {
		// grid colour 4 of the window row (the layout's getFillPaint, which SheetPainter reads)
		return getStyleData(viewId);
	}

	public void setGridlineColor(com.android.a.a.g color, int viewId) {
		setColor(color, viewId);
		context.fireChangeSheet(11, viewId);
	}

	public int getFitWidth(int viewId) {
		return getIntProperty(viewGroup(viewId), 5, -1);
	}

	public int getViewFlags(int viewId) {
		return getIntProperty(viewGroup(viewId), 6, 0);
	}

	private void setViewFlag(boolean on, int viewId) {
		int flags = getViewFlags(viewId);
		setSimpleValue(viewGroup(viewId), 6, on ? flags | 1 : flags & ~1);
	}

	public int getViewRow(int viewId, int pane) {
		return getIntProperty(viewGroup(viewId), 7 + pane * 2, 0);
	}

	public int getViewColumn(int viewId, int pane) {
		return getIntProperty(viewGroup(viewId), 8 + pane * 2, 0);
	}

	public boolean isPageBreakView() {
		return isPageBreakMode();
	}

	public void setPageBreak(boolean on) {
		setBooleanProperty(201, 40, on);
		markChanged(1L);
	}

	public void setRightToLeft(boolean rightToLeft) {
		setShowGrid(rightToLeft); // choice: setShowGrid writes the right-to-left flag 201/19 that isRightToLeft reads
		context.fireChangeSheet(11, context.getActiveViewID());
	}

	public void setRowColumnHeaderFlag(boolean visible) {
		setBooleanProperty(201, 43, visible);
		context.fireChangeSheet(11, context.getActiveViewID());
	}

	/** Sets the colour of the sheet's tab; bit 4 of option asks for an undo edit. */
	public Edit setTabColor(com.android.a.a.g color, int option) {
		return setCellFormat(color, option);
	}

	public Edit setTabFontColor(com.android.a.a.g color, int option) {
		return setDefaultColor(color, option);
	}

	public com.android.a.a.g getBorderColor() {
		return getForeColor();
	}

	/**
	 * The kind of sheet: 0 a worksheet, 1 a chart sheet, 10 a table sheet, 20 a sheet the program keeps for itself.
	 * It is contextMode, stored under 201/3, as the constructor, copyTo and loadFromStream keep it.
	 */
	public void setSheetType(byte type) {
		setDefaultStyle(type);
		markChanged(1L);
	}

	public boolean isTableSheet() {
		return getViewMode() == 10;
	}

	public boolean isNormalSheet() {
		return getViewMode() == 0;
	}

	public boolean isVirtual() {
		return getViewMode() == 20;
	}

	public void setSheetFlags(byte flags) {
		groupState = flags;
		setSimpleValue(201, 4, groupState);
		markChanged(1L);
	}

	public int getFlags() {
		return flags;
	}

	public void setFlag(long flag) {
		markChanged(flag);
	}

	public void fireEvent(long flag) {
		markChanged(flag);
		context.fireChangeSheet(11, context.getActiveViewID());
	}

	/** Answers the change bits gathered since the last clearEvents. */
	public long rendering() {
		return changeFlags;
	}

	public void clearEvents() {
		changeFlags = 0L;
	}

	@Override
	public void clearState(long flags) {
		changeFlags &= ~flags;
	}

	public void eventsFired() {
		notifyListeners(0, Long.valueOf(changeFlags));
	}

	public void setAttrIndex(int index) {
		setDefaultAttrIndex(index);
	}

	public int getTableAttrIndex() {
		return getDefaultAttrIndex();
	}

	/** Whether a password key is stored for the sheet (see unprotectSheet). */
	public boolean isPasswordProtected() {
		return getProperty(201, 10) instanceof Long;
	}

	public boolean isRestricted() {
		return isProtected();
	}

	public boolean isSelectable() {
		return !isHidden();
	}

	/** A hidden sheet passes: WorkBook.setActiveSheet moves on to the nearest visible one. */
	public boolean canActivate() {
		return !isVeryHidden();
	}

	public boolean canDelete() {
		return !isProtected();
	}

	public boolean isVisible() {
		return !isHidden();
	}

	public boolean isShown() {
		return !isHidden();
	}

	public float getZoomX() {
		return zoomX;
	}

	public float getZoomY() {
		return zoomY;
	}

	public float getUnitScale() {
		return getScaledZoom();
	}

	// ---- Cells: values, attributes and extended attributes. ----

	/** The index under which the cell keeps the extended attribute, or -1 when it has none. */
	public int getExtAttrIndex(int row, int col, int attr) {
		int value = getExtAttrValue(row, col, attr);
		return value == Integer.MAX_VALUE ? -1 : value;
	}

	public int getCellExtAttr(int row, int col, int attr) {
		return getExtAttrIndex(row, col, attr);
	}

	public int getCellAttrValue(int row, int col, int attr) {
		return getExtAttrIndex(row, col, attr);
	}

	public int getCellProperty(int row, int col, int attr) {
		return getExtAttrIndex(row, col, attr);
	}

	public int getIntAt(int row, int col, int attr) {
		return getExtAttrIndex(row, col, attr);
	}

	public void setCellInfo(int row, int col, int attr, int value) {
		setExtAttr(row, col, attr, value, 0);
	}

	public void setCellFlags(int row, int col, int mask, int option) {
		CellAttribute cell = getRawCell(row, col);
		setCellAttribute(row, col, (cell == null ? emo.commonkit.CellFactory.getCellWithAttr(null, -1) : cell).setExtAttrValue(16249, mask), option);
	}

	/** The row's own setting of the given attribute (kept on the row header cell). */
	public int getRowProperty(int row, int attr) {
		CellAttribute cell = grid != null ? grid.getCell(row + 1, 0) : null;
		return cell != null ? cell.getExtAttrValue(attr) : Integer.MAX_VALUE;
	}

	public int getCellAttrId(int row, int col) {
		return getCellAttrIndex(row, col);
	}

	public void setCellAttrId(int row, int col, int attrIndex, int option) {
		setCellAttrIndex(row, col, attrIndex, option);
	}

	public int getCellStyleIndex(int row, int col) {
		return getCellAttrIndex(row, col);
	}

	public void setStyleIndex(int row, int col, int attrIndex, int option) {
		setCellAttrIndex(row, col, attrIndex, option);
	}

	public TextStyle getFormatStyle(int row, int col) {
		return getCellAttr(row, col);
	}

	public TextStyle getEffectiveStyleAt(int row, int col) {
		return getCellAttr(row, col);
	}

	public TextStyle getNumberFormat(int row, int col) {
		return getCellAttr(row, col);
	}

	public TextStyle styleAt(int row, int col) {
		return getCellAttr(row, col);
	}

	public TextStyle getColumnStyle(int col) {
		return getColumnLibItem(col);
	}

	public TextStyle getRowStyle(int row) {
		return getRowLibItem(row);
	}

	public CellAttribute getStoredCell(int row, int col) {
		return getRawCell(row, col);
	}

	public CellAttribute peekCell(int row, int col) {
		return getRawCell(row, col);
	}

	public CellAttribute getCellForEdit(int row, int col) {
		return getCellOrDefault(row, col);
	}

	public Object getCellContent(int row, int col) {
		return getCellData(row, col);
	}

	/** The kind of value a cell holds: 0 empty, 1 number, 2 text, 3 formula, 4 other. */
	public int getContentType(int row, int col) {
		CellAttribute cell = getRawCell(row, col);
		Object value = cell != null ? cell.getCellValue() : null;
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return 1;
		}
		if (value instanceof String || value instanceof ComposeElement) {
			return 2;
		}
		return value instanceof ValueWrapper ? 3 : 4;
	}

	public void storeCell(int row, int col, CellAttribute cell) {
		setCellAttribute(row, col, cell, 1024);
	}

	public void setCellStyleWithFlags(int row, int col, CellAttribute cell, int option) {
		setCellAttribute(row, col, cell, option);
	}

	public void setRegion(int row, int col, CellAttribute cell, int option) {
		setCellAttribute(row, col, cell, option);
	}

	/** Puts plain text into a cell, keeping the cell's attributes. */
	public void setCellText(int row, int col, String text) {
		CellAttribute cell = getRawCell(row, col);
		setCellAttribute(row, col, cell == null ? emo.commonkit.CellFactory.getCellWithAttr(text, -1) : cell.setCellValue(text), 0);
	}

	public void updateCell(int row, int col) {
		updateCells(row, col, row, col);
	}

	public void updateRows(int startRow, int endRow) {
		updateCells(startRow, 0, endRow, 16383);
	}

	public void prepareCell(int row, int col) {
		getCellOrDefault(row, col);
	}

	/** Number of stored cells in a row. */
	public int getRowCellCount(int row) {
		return getCellCountInRow(row);
	}

	public int getRowContentCount(int row) {
		return getCellCountInRow(row);
	}

	public int getRowSize(int row) {
		return grid != null ? grid.findLastColInRow(row + 1) : 0;
	}

	public int getRowLastColumn(int row) {
		return getRowSize(row);
	}

	public int lastColumnOf(int row) {
		return getRowSize(row) - 1;
	}

	/** The first column of a row that holds a cell, or -1. */
	public int getRowFirstColumn(int row) {
		int last = getRowSize(row);
		for (int col = 0; col < last; col++) {
			if (getRawCell(row, col) != null) {
				return col;
			}
		}
		return -1;
	}

	public boolean isRowEmpty(int row) {
		return getRowSize(row) <= 0;
	}

	public boolean isColumnEmpty(int col) {
		return grid == null || grid.findLastRowInCol(col + 1) <= 0;
	}

	public int getUsedRowCount() {
		return grid != null ? grid.getLastRow() : 0;
	}

	public int getUsedColumnCount() {
		return grid != null ? grid.getLastCol() : 0;
	}

	public int getLastIndex() {
		return getUsedRowCount();
	}

	public int getRowLimit() {
		return getUsedRowCount();
	}

	public int maxRow() {
		return getUsedRowCount() - 1;
	}

	public int lastRow() {
		return getUsedRowCount() - 1;
	}

	public int maxColumn() {
		return getUsedColumnCount() - 1;
	}

	public int getMaxCol() {
		return getUsedColumnCount() - 1;
	}

	public int getSpanEndColumn(int startRow, int endRow) {
		int max = 0;
		for (int row = startRow; row <= endRow; row++) {
			max = Math.max(max, getRowSize(row));
		}
		return max - 1;
	}

	public int getSpanEndRow(int startCol, int endCol) {
		return getEndRowInColumns(startCol, endCol);
	}

	/** The last row that holds a cell in the columns startCol..endCol, or -1. */
	public int getEndRowInColumns(int startCol, int endCol) {
		int last = -1;
		for (int col = startCol; col <= endCol && col < getUsedColumnCount(); col++) {
			last = Math.max(last, grid.findLastRowInCol(col + 1) - 1);
		}
		return last;
	}

	public int getRowCountInColumns(int startCol, int endCol) {
		return getEndRowInColumns(startCol, endCol) + 1;
	}

	/** The last row with a cell inside the rectangle, or row - 1 when there is none. */
	public int getEndRow(int row, int col, int endRow, int endCol) {
		for (int r = Math.min(endRow, maxRow()); r >= row; r--) {
			for (int c = col; c <= endCol && c <= lastColumnOf(r); c++) {
				if (getRawCell(r, c) != null) {
					return r;
				}
			}
		}
		return row - 1;
	}

	/** The last column with a cell inside the rectangle, or col - 1 when there is none. */
	public int getEndColumn(int row, int col, int endRow, int endCol) {
		int last = col - 1;
		for (int r = row; r <= endRow && r <= maxRow(); r++) {
			for (int c = Math.min(endCol, lastColumnOf(r)); c > last; c--) {
				if (getRawCell(r, c) != null) {
					last = c;
					break;
				}
			}
		}
		return last;
	}

	/** The next row after row that holds a cell, or -1. */
	public int nextDataRow(int row) {
		for (int r = row + 1; r <= maxRow(); r++) {
			if (!isRowEmpty(r)) {
				return r;
			}
		}
		return -1;
	}

	/** The next column after col in the row that holds a cell, or -1. */
	public int nextDataColumn(int row, int col) {
		for (int c = col + 1; c <= lastColumnOf(row); c++) {
			if (getRawCell(row, c) != null) {
				return c;
			}
		}
		return -1;
	}

	public CellIterator<CellAttribute> getCells(int startRow, int startCol, int endRow, int endCol, boolean forward) {
		return cellsInRange(startRow, startCol, endRow, endCol, forward);
	}

	public CellIterator<CellAttribute> getCellIterator() {
		return getForwardCells();
	}

	public BlockCursor openCursor(int startCol, int startRow, int endCol, int endRow) {
		return getCellBlock(startRow, startCol, endRow, endCol);
	}

	/** The value of a formula cell after calculation; other values are answered as they are. */
	public Object evaluate(Object value, CellFormulaEvaluator evaluator) {
		return calcValue(value, evaluator);
	}

	// ---- Moving cells when rows, columns or cells are inserted or deleted. ----

	/** Moves the cells of the sheet so that a block of empty cells opens (insert) or closes. */
	private CellAttribute[][] shiftCells(int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean insert, CellAttribute[][] restore) {
		CellAttribute[][] removed = null;
		if (vertical && startCol == 0 && colCount >= 16384) {
			if (insert) {
				grid.insertRowSpan(startRow, rowCount);
			} else {
				removed = copyBlock(startRow, 0, rowCount, getUsedColumnCount());
				grid.removeRowSpan(startRow, rowCount);
			}
		} else if (!vertical && startRow == 0 && rowCount >= 1048576) {
			if (insert) {
				grid.insertColumns(startCol, colCount);
			} else {
				removed = copyBlock(0, startCol, getUsedRowCount(), colCount);
				grid.removeColumns(startCol, colCount);
			}
		} else {
			int lastRow = getUsedRowCount() - 1;
			int lastCol = getUsedColumnCount() - 1;
			if (!insert) {
				removed = copyBlock(startRow, startCol, rowCount, colCount);
			}
			if (vertical) {
				int endCol = Math.min(startCol + colCount - 1, lastCol);
				for (int col = startCol; col <= endCol; col++) {
					if (insert) {
						for (int row = lastRow; row >= startRow; row--) {
							grid.replaceCell(row + rowCount + 1, col + 1, getRawCell(row, col));
							grid.replaceCell(row + 1, col + 1, null);
						}
					} else {
						for (int row = startRow; row <= lastRow; row++) {
							grid.replaceCell(row + 1, col + 1, row + rowCount <= lastRow ? getRawCell(row + rowCount, col) : null);
						}
					}
				}
			} else {
				int endRow = Math.min(startRow + rowCount - 1, lastRow);
				for (int row = startRow; row <= endRow; row++) {
					if (insert) {
						for (int col = lastCol; col >= startCol; col--) {
							grid.replaceCell(row + 1, col + colCount + 1, getRawCell(row, col));
							grid.replaceCell(row + 1, col + 1, null);
						}
					} else {
						for (int col = startCol; col <= lastCol; col++) {
							grid.replaceCell(row + 1, col + 1, col + colCount <= lastCol ? getRawCell(row, col + colCount) : null);
						}
					}
				}
			}
		}
		if (restore != null) {
			for (int r = 0; r < restore.length; r++) {
				for (int c = 0; c < restore[r].length; c++) {
					grid.replaceCell(startRow + r + 1, startCol + c + 1, restore[r][c]);
				}
			}
		}
		totalHeight = -1;
		totalWidth = -1;
		markChanged(2L);
		return removed;
	}

	/** A copy of the stored cells of a block (rows and columns counted from row, col). */
	private CellAttribute[][] copyBlock(int row, int col, int rowCount, int colCount) {
		rowCount = Math.max(0, Math.min(rowCount, getUsedRowCount() - row));
		colCount = Math.max(0, Math.min(colCount, getUsedColumnCount() - col));
		CellAttribute[][] block = new CellAttribute[rowCount][colCount];
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < colCount; c++) {
				block[r][c] = getRawCell(row + r, col + c);
			}
		}
		return block;
	}

	/** Undoes a cell shift by shifting back (and putting back the cells a delete removed). */
	private static class CellShiftEdit extends emo.doors.undo.PasteResult {
		private SheetView sheet;
		private final int startRow, startCol, rowCount, colCount;
		private final boolean vertical, insert;
		private CellAttribute[][] removed;

		CellShiftEdit(SheetView sheet, int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean insert, CellAttribute[][] removed) {
			this.sheet = sheet;
			this.startRow = startRow;
			this.startCol = startCol;
			this.rowCount = rowCount;
			this.colCount = colCount;
			this.vertical = vertical;
			this.insert = insert;
			this.removed = removed;
		}

		@Override
		public boolean undo() {
			if (!super.undo()) {
				return false;
			}
			sheet.shiftCells(startRow, startCol, rowCount, colCount, vertical, !insert, insert ? null : removed);
			return true;
		}

		@Override
		public boolean redo() {
			if (!super.redo()) {
				return false;
			}
			sheet.shiftCells(startRow, startCol, rowCount, colCount, vertical, insert, null);
			return true;
		}

		@Override
		public void clear() {
			super.clear();
			sheet = null;
			removed = null;
		}
	}

	private Edit shiftCellsForInsert(int startRow, int startCol, int rowCount, int colCount, boolean vertical, int option) {
		shiftCells(startRow, startCol, rowCount, colCount, vertical, true, null);
		return (option & 4) != 0 ? new CellShiftEdit(this, startRow, startCol, rowCount, colCount, vertical, true, null) : null;
	}

	/** Inserts cells and pushes the cells below down; adjust also moves the row formats along. */
	private Edit shiftCellsForInsertDown(int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean adjust, int option) {
		Edit edit = shiftCellsForInsert(startRow, startCol, rowCount, colCount, vertical, option);
		if (adjust) {
			updateCells(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
		}
		return edit;
	}

	private Edit shiftCellsForDelete(int startRow, int startCol, int rowCount, int colCount, boolean vertical, int option) {
		CellAttribute[][] removed = shiftCells(startRow, startCol, rowCount, colCount, vertical, false, null);
		return (option & 4) != 0 ? new CellShiftEdit(this, startRow, startCol, rowCount, colCount, vertical, false, removed) : null;
	}

	public void removeCellBlock(int row, int col, int rowCount, int colCount) {
		shiftCells(row, col, rowCount, colCount, true, false, null);
	}

	/** Moves the cells of the columns column.. right by count, opening whole empty columns. */
	public void insertColumns(int column, int count) {
		shiftCells(0, column, 1048576, count, false, true, null);
	}

	/** Takes the columns column..column + count - 1 out and moves the later columns left. */
	public void removeColumns(int column, int count) {
		shiftCells(0, column, 1048576, count, false, false, null);
	}

	/** Takes the block out of the rows row.. and moves the cells to its right left by colCount. */
	public void removeRangeShiftLeft(int row, int col, int rowCount, int colCount) {
		shiftCells(row, col, rowCount, colCount, false, false, null);
	}

	/** The merge changes of the block as removeMerges/applyMerges read them: the twin of collectCells on the columns. */
	private Vector findCells(int row, int col, int rowCount, int colCount) {
		return new RangeMerger().collectColumnMergeEdits(this, row, col, rowCount, colCount);
	}

	/** Whether the conditional formats of the sheet are kept (in the sheet's format index). */
	private boolean hasConditionalFormats() {
		return formatInfo != null;
	}

	// ---- Sheet state used by the workbook, the filters and the formula engine. ----

	private boolean touched;
	private boolean marked;
	private DataAdjuster dataAdjuster;

	public EditModel getAttributes() {
		return getShapeManager();
	}

	public CellCache getCellCache() {
		return grid;
	}

	public DoorsRecord getOwnerRecord() {
		return document;
	}

	public void beforeSave() {
		onBeforeSave();
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isAvailable() {
		return grid != null;
	}

	public boolean isTemporary() {
		return contextMode == 20;
	}

	public boolean isDetached() {
		return book == null;
	}

	public boolean isRecalculated() {
		return !calculating;
	}

	public boolean isForceA1Style() {
		return getBooleanProperty(201, 45, false);
	}

	public boolean needCalculation() {
		return autoRecalc && hasValueWrappers();
	}

	@SuppressWarnings("unchecked")
	public Vector<CellRange> getMergeCandidates() {
		Object value = getProperty(201, 44);
		return value instanceof Vector ? (Vector<CellRange>) value : null;
	}

	public void setMergeCandidates(Vector<CellRange> ranges) {
		setPropertyValue(201, 44, ranges);
	}

	public Vector getPageBreaks() {
		return getRowBreaks();
	}

	public void setPageBreaks(Vector breaks) {
		setFilterRanges(breaks);
	}

	public void setPageBreaksChanged(boolean changed) {
		if (changed) {
			markChanged(1L);
		}
	}

	public void setRowBackground(int row, com.android.a.a.g color) {
		grid.setRowColor(row, color, 0);
		markChanged(64L);
	}

	public ConditionHolder getFilterCondition() {
		return layoutInfo;
	}

	public void setFilterCondition(ConditionHolder condition) {
		layoutInfo = condition;
		markChanged(17179869184L);
	}

	public Object getObjectLayouts() {
		return cellObjects;
	}

	public Object copy(WorkBook workbook, int id) {
		return copyTo(workbook, id);
	}

	/** 1 while the sheet is the active sheet of its book, 2 once another sheet took over. */
	private int activeState;

	public void setActiveState(int state) {
		activeState = state;
	}

	public ObjectProperties[] getObjectList() {
		return chartObjects;
	}

	public ObjectProperties getObjectProperties(int index) {
		return chartObjects != null && index >= 0 && index < chartObjects.length ? chartObjects[index] : null;
	}

	public int getDefaultWidth() {
		return getDefaultColumnWidth();
	}

	public void setBackColor(com.android.a.a.g color, int option) {
		setDefaultColor(color, option & ~4);
	}

	public int getCurrentRow() {
		return markRow < 0 ? 0 : markRow;
	}

	public int getCurrentColumn() {
		return markColumn < 0 ? 0 : markColumn;
	}

	public Vector<CellRange> getSelectVector() {
		return getSelectedRanges();
	}

	/** Replaces the selection (clear) or adds the ranges to it. */
	public void setSelectVector(Vector<CellRange> ranges, boolean clear) {
		if (clear || selectedRanges == null) {
			selectedRanges = new Vector<>();
		}
		if (ranges != null) {
			selectedRanges.addAll(ranges);
		}
		if (!selectedRanges.isEmpty()) {
			CellRange first = selectedRanges.get(0);
			markRow = first.getStartRow();
			markColumn = first.getStartColumn();
		}
		markChanged(4194304L);
	}

	/** Selects the ranges and puts the active cell at row, col. */
	public void selectRanges(Vector<CellRange> ranges, int row, int col, boolean clear) {
		setSelectVector(ranges, clear);
		markRow = row;
		markColumn = col;
	}

	private void selectFirstCell() {
		Vector<CellRange> ranges = new Vector<>();
		ranges.add(new CellRange(0, 0, 0, 0));
		selectRanges(ranges, 0, 0, true);
	}

	/** Asks the views to paint the rows startRow..endRow and columns startCol..endCol again. */
	public void repaint(int startRow, int startCol, int endRow, int endCol, long flag) {
		markChanged(flag);
		notifyListeners(1, new CellRange(startRow, startCol, endRow, endCol));
	}

	public void repaintAll(long flag) {
		repaint(0, 0, 1048575, 16383, flag);
	}

	public void repaintRange(int row, int col, int rowCount, int colCount) {
		repaint(row, col, row + rowCount - 1, col + colCount - 1, 1L);
	}

	/** Repaints the filter drop-down cell (row -1 asks for the filter's header cell). */
	public void updateFilterCell(int row, int startRow, int startCol) {
		int r = row < 0 ? startRow : row;
		repaintRange(r, startCol, 1, 1);
	}

	public void funChanged(FunEvent event, CompoundEdit edit) {
		notifyFunChanged(event, edit);
	}

	public void setDataAdjuster(DataAdjuster adjuster) {
		dataAdjuster = adjuster;
	}

	public void recoverData() {
		if (dataAdjuster != null) {
			loadFromStream(dataAdjuster);
		}
	}

	/** Splits the merged cells that lie in the block; bit 4 asks for an undo edit. */
	public Edit unmerge(int startRow, int startCol, int endRow, int endCol, boolean strict) {
		Vector merges = getMergedRanges(startRow, startCol, endRow, endCol);
		if (merges == null || merges.isEmpty()) {
			return null;
		}
		if (strict) {
			for (int i = merges.size() - 1; i >= 0; i--) {
				CellRange range = (CellRange) merges.get(i);
				if (range.getStartRow() < startRow || range.getStartColumn() < startCol || range.getEndRow() > endRow || range.getEndColumn() > endCol) {
					merges.remove(i);
				}
			}
		}
		return deleteSelectedCells(merges);
	}

	public Edit unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean strict) {
		return unmerge(startRow, startCol, endRow, endCol, strict);
	}

	/** Merges the block (each row on its own when across is set); center puts the kept value in the middle. */
	@Override
	public Edit mergeRange(int startRow, int startCol, int endRow, int endCol, boolean across, boolean center, int option) {
		// choice: the values of the block are moved into the kept cell (skipValueMove false), as applyMerges does.
		return MergeOps.merge(this, startRow, startCol, endRow, endCol, across, center, false, option);
	}

	public void setOtherAppIds(int[] ids) {
		setPropertyValue(201, 46, ids);
	}

	/** Applies the text format to the block; bit 4 of option asks for an undo edit. */
	public Edit setRangeAttribute(int startRow, int startCol, int endRow, int endCol, TextStyle format, int option) {
		return AttrOps.applyAttrToRange(this.context, this, startRow, startCol, endRow, endCol, format, option);
	}

	public Edit setRangeFont(Vector ranges, TextStyle format, int formatType, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0, n = ranges != null ? ranges.size() : 0; i < n; i++) {
			CellRange range = (CellRange) ranges.get(i);
			applyFormatToRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), format, formatType, compound, option);
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	public void updateViewStatus(emo.book.model.SheetView sheet, CellRange[] ranges, int action, int element) {
		notifyViewChanged(sheet, ranges, action, element);
	}

	/** Clears the given parts (bits of what) of every range; bit 4 of option asks for undo. */
	private Edit clearRangeParts(Vector ranges, int what, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int i = 0, n = ranges != null ? ranges.size() : 0; i < n; i++) {
			CellRange range = (CellRange) ranges.get(i);
			// choice: the sheet's own per-range passes, which nothing called: the book's clearRangeValue/
			// clearRangeFormat/clearRangeAll checks the ranges and then asks the sheet for this work
			// (clearRangeEdit goes to the book, which would call back here without end). Bit 2, the
			// formats: clearRange (styles and merges, event 11, the one the book does not fire); bit 1,
			// the values: clearRangeContents (cells, tracked changes, rules, objects).
			if ((what & 2) != 0) {
				clearRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compound, option);
			}
			if ((what & 1) != 0) {
				clearRangeContents(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compound, option);
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	public Edit clearRangeValues(Vector ranges, int option) {
		return clearRangeParts(ranges, 1, option);
	}

	public Edit clearRangeFormats(Vector ranges, int option) {
		return clearRangeParts(ranges, 2, option);
	}

	public Edit clearRangeAttrs(Vector ranges, int option) {
		return clearRangeParts(ranges, 3, option);
	}

	public boolean isScaleMode() {
		return zoomX != 1.0F || zoomY != 1.0F;
	}

	public void reloadState() {
		loadProperties();
	}

	public void disposeRow(int row) {
		releaseValues(row);
	}

	public void addChart(ChartObject chart) {
		setChart(chart);
	}

	/** Width of one character of the default font, in pixels at zoom 1. */
	public float getCharWidth() {
		return getDefaultColumnWidth() / 8.43F;
	}

	public float getFontWidth() {
		return zoomX;
	}

	public float getFontHeight() {
		return zoomY;
	}

	public PivotModel[] getPivotModels() {
		return getCellStyles();
	}

	private void setZoomOf(float zoom, int viewId, int option) {
		ObjectLayout vm = getViewModel(viewId); // the view's scale, as the first-commit twin LayoutSettings.setZoomOf sets it
		if (vm == null) {
			return;
		}
		vm.setScale(zoom);
		markChanged(1L);
		if (context != null) {
			context.fireChangeSheet(11, viewId == -1 ? context.getActiveViewID() : viewId);
		}
	}

	private void updateObject(int handle, Object[] values) {
		document.setRow(handle, values);
	}

	private void setFilePath(String path) {
		// choice: the background path under 201,26 (setPageTitle), which getSelectedAddress reads; setFile's callers (SheetCopier) hand it the background path
		setPageTitle(path);
	}

	public DocumentStore[] getBookmarks() {
		return getDocumentStores();
	}

	/** Whether a part of the block may not be changed (protected, locked cells). */
	public boolean isRectBlocked(int startRow, int startCol, int endRow, int endCol, boolean alert) {
		return canEdit(startRow, startCol, endRow, endCol, alert);
	}

	// ---- Merged cells: the sheet keeps its merged blocks as a list of ranges. ----

	// The list is the one RangeSelection (function 2) keeps: loaded from (201, 17), saved there,
	// copied with the sheet, and read by getSelectionRanges.
	public Vector<CellRange> getMergedRanges() {
		return getSelectionRanges();
	}

	public Vector<CellRange> getMergeAreas() {
		return getSelectionRanges();
	}

	/** Replaces the list of merged blocks (null: no cell is merged). */
	@SuppressWarnings("unchecked")
	public void setMergeRanges(Vector ranges) {
		RangeSelection selection = getCellCache(ranges != null);
		if (selection != null) {
			selection.setRanges((Vector<CellRange>) ranges);
		}
		setPropertyValue(201, 17, ranges == null || ranges.isEmpty() ? null : SheetRangeHelper.toRangeArray(ranges));
		markChanged(16L);
	}

	/** The merged block that holds the cell, or null. */
	public CellRange getMergedRange(int row, int column) {
		Vector<CellRange> ranges = getMergedRanges();
		if (ranges != null) {
			for (int i = ranges.size() - 1; i >= 0; i--) {
				CellRange range = ranges.get(i);
				if (range.contains(row, column)) {
					return range;
				}
			}
		}
		return null;
	}

	public boolean isMerged(int row, int column) {
		return getMergedRange(row, column) != null;
	}

	// ---- Cell styles and protection. ----

	public void setCellStyleIndex(int row, int col, int attrIndex, int option) {
		setCellAttrIndex(row, col, attrIndex, option);
	}

	/** The cell's own style (not the one it takes from its row or column), or null. */
	public TextStyle getOwnCellStyle(int row, int col) {
		CellAttribute cell = getRawCell(row, col);
		int index = cell != null ? cell.getAttrIndex() : -1;
		return index < 0 ? null : getLibSet().cellAt(index);
	}

	/** The style index of the row (plus one, so that 0 means the row has none). */
	public int getRowSpanIndex(int row) {
		return getRowAttr(row) + 1;
	}

	public boolean isCellHidden(int row, int col) {
		return isRowHidden(row) || isColumnVisible(col);
	}

	/** In a protected sheet a cell is locked unless its format unlocks it. */
	public boolean isCellLocked(int row, int col) {
		return isProtected() && getCellFormat(row, col).locked;
	}

	/** Whether messages about this sheet speak of a protected sheet (rather than of merges). */
	public boolean isStrictMode() {
		return isProtected();
	}

	/** The last row with a cell in the block, at least startRow. */
	public int getLastUsedRow(int startRow, int startCol, int endRow, int endCol) {
		return Math.max(startRow, getEndRow(startRow, startCol, endRow, endCol));
	}

	/** The last column with a cell in the block, at least startCol. */
	public int getLastUsedColumn(int startRow, int startCol, int endRow, int endCol) {
		return Math.max(startCol, getEndColumn(startRow, startCol, endRow, endCol));
	}

	/** An undo record of the cell's style, taken before the cell changes (bit 4 of option). */
	private Edit createCellEdit(int row, int col, boolean create, int option) {
		if ((option & 4) == 0 || (!create && getRawCell(row, col) == null)) {
			return null;
		}
		return new ActionFactory.CellValueUndo(this, row, col, findStyleIndex(row, col), option & ~4);
	}

	// ---- Views of the sheet and other state the book asks for. ----

	/** The record that holds the sheet's cells (the sheet itself). */
	public Host getHost() {
		return self();
	}

	/** Adds the layout of a view of the book to the sheet, unless it has one already. */
	public void addView(int viewId) {
		if (getViewModel(viewId) != null) {
			return;
		}
		ObjectLayout layout = new ObjectLayout(this);
		layout.setGap(viewId);
		ObjectLayout[] old = cellObjects;
		int n = old != null ? old.length : 0;
		ObjectLayout[] layouts = new ObjectLayout[n + 1];
		if (n > 0) {
			System.arraycopy(old, 0, layouts, 0, n);
		}
		layouts[n] = layout;
		cellObjects = layouts;
		layout.setClipText(hasFullRowSelection());
		if (isCellSelected()) {
			for (int k = layouts.length - 1; k >= 0; k--) {
				layouts[k].setClipText(false);
				layouts[k].setWrapText(false);
			}
		}
		saveChartIds();
	}

	/** Drops the layout that the sheet keeps for a view of the book. */
	public void removeViewModel(int viewId) {
		ObjectLayout[] old = cellObjects;
		if (old == null) {
			return;
		}
		for (int i = 0; i < old.length; i++) {
			if (old[i].getGap() == viewId) {
				old[i].detachFromHost(this);
				ObjectLayout[] layouts = new ObjectLayout[old.length - 1];
				System.arraycopy(old, 0, layouts, 0, i);
				System.arraycopy(old, i + 1, layouts, i, old.length - i - 1);
				cellObjects = layouts;
				return;
			}
		}
	}

	/** Makes this sheet the active sheet of its book. */
	public void activate() {
		if (book != null) {
			book.setActiveSheet(book.getSheetIndex(this));
		}
	}

	/** The display flags that go with the default row height (saved with it for undo). */
	public byte getRowMode() {
		return getDisplayFlags();
	}

	/** Brings the cached bounds of the stored rows up to date before rows are read in a loop. */
	public void prepareRows() {
		if (grid != null) {
			grid.updateBounds();
		}
		cachedIndex = -1;
	}

	/** Whether a row needs a row record of its own (rows hidden by default have one). */
	public boolean needsRowStyle() {
		return areRowsHiddenByDefault();
	}

	/** The calculation version (the book's recalculation count) that new formula values get. */
	public boolean getCalcVersion() {
		return !calculating;
	}

	// ---- Members of the sheet interfaces that callers use. ----

	@Override
	public Object getCellValue(int row, int column) {
		CellAttribute cell = getRawCell(row, column);
		return cell != null ? cell.getCellValue() : null;
	}

	@Override
	public DoorsRecord getRecord() {
		return document;
	}

	/** The record the sheet's data lives in. */
	@Override
	public DoorsRecord getParent() {
		return document;
	}

	@Override
	public boolean isChartSheet() {
		return getViewMode() == 1;
	}

	@Override
	public boolean isDatabaseSheet() {
		return isTableSheet();
	}

	@Override
	public boolean isSpecialSheet() {
		return getViewMode() != 0;
	}

	@Override
	public int getSheetId() {
		return sheetIndex;
	}

	@Override
	public int getSheetID() {
		return sheetIndex;
	}

	@Override
	public Object getSheetKey() {
		return Integer.valueOf(sheetIndex);
	}

	@Override
	public CellAttribute getCellAttribute(int row, int column) {
		return getRawCell(row, column);
	}

	@Override
	public CellAttribute getAttr(int row, int col) {
		return getRawCell(row, col);
	}

	@Override
	public boolean isRightToLeft() {
		return getBooleanProperty(201, 19, false);
	}

	@Override
	public int getActiveRow() {
		return getCurrentRow();
	}

	@Override
	public int getActiveColumn() {
		return getCurrentColumn();
	}

	@Override
	public int getActiveCol() {
		return getCurrentColumn();
	}

	@Override
	public int getActiveRow(int viewId) {
		return getCurrentRow();
	}

	@Override
	public int getActiveColumn(int viewId) {
		return getCurrentColumn();
	}

	/** Puts the active cell of a view at row, column and selects that cell. */
	@Override
	public void setActiveCell(int viewId, int row, int column) {
		Vector<CellRange> ranges = new Vector<>();
		ranges.add(new CellRange(row, column, row, column));
		selectRanges(ranges, row, column, true);
	}

	@Override
	public void setSelectedRanges(Vector<CellRange> ranges, boolean notify) {
		setSelectVector(ranges, true);
		if (notify && context != null) {
			context.fireChangeSheet(11, context.getActiveViewID());
		}
	}

	@Override
	public void setSelection(Vector ranges, int viewId, boolean notify) {
		setSelectedRanges((Vector<CellRange>) ranges, notify);
	}

	@Override
	public Object getSavedSelection() {
		return getSelectVector();
	}

	@Override
	public int getColumnWidth(int column, boolean withHidden) {
		return getColumnWidthIndex(column, withHidden);
	}

	@Override
	public int getRowHeight(int index) {
		return getHeaderSize(index, false);
	}

	@Override
	public int getColumnWidth(int index) {
		return getColumnWidthIndex(index, false);
	}

	/** Width of the columns startColumn..endColumn at the given zoom. */
	@Override
	public int getColumnsWidth(int startColumn, int endColumn, float scale) {
		return getColumnRangeWidthScaled(startColumn, endColumn, scale);
	}

	/** Width of the columns startColumn..endColumn at the zoom of the given view. */
	@Override
	public int getColumnsWidth(int startColumn, int endColumn, int viewId) {
		return getColumnRangeWidthScaled(startColumn, endColumn, getViewZoom(viewId));
	}

	/** Height of the rows startRow..endRow at the given zoom. */
	@Override
	public int getRowsHeight(int startRow, int endRow, float scale) {
		return getRowBottom(endRow, scale) - getRowBottom(startRow - 1, scale);
	}

	@Override
	public int getRowsHeight(int startRow, int endRow, int viewId) {
		return getRowsHeight(startRow, endRow, getViewZoom(viewId));
	}

	@Override
	public float getViewZoom(int viewId) {
		return getScaleAt(viewId);
	}

	@Override
	public float getZoom() {
		return getViewZoom(-1);
	}

	@Override
	public float getDefaultZoom() {
		return getScaleAt(-1);
	}

	@Override
	public float getScaleX() {
		return zoomX;
	}

	@Override
	public float getScaleY() {
		return zoomY;
	}

	@Override
	public void setScaleX(float scale) {
		zoomX = scale;
	}

	@Override
	public void setScaleY(float scale) {
		zoomY = scale;
	}

	/** The default row height against the book's standard one. */
	@Override
	public float getDefaultHeightRatio() {
		return getDefaultRowHeight() / (float) getSheetDefaultRowHeight();
	}

	/** The default column width against the book's standard one. */
	@Override
	public float getDefaultWidthRatio() {
		return getDefaultColumnWidth() / (float) ((WorkBook) this.book).columnWidth;
	}

	/** The filter drop-down button is a square as high as a default row. */
	@Override
	public int getIconUnitWidth() {
		return getDefaultRowHeight();
	}

	@Override
	public int getIconUnitHeight() {
		return getDefaultRowHeight();
	}

	@Override
	public AutoStatusHolder getAutoFilter() {
		return getSheetStyles();
	}

	@Override
	public com.android.a.a.g getLineColor() {
		return getGridlineColor(-1);
	}

	@Override
	public com.android.a.a.g getRowHeaderColor(int row) {
		return grid != null ? grid.getRowColor(row) : null;
	}

	@Override
	public com.android.a.a.g getColumnHeaderColor(int column) {
		return grid != null ? grid.getColColor(column) : null;
	}

	/**
	 * The protection options of the sheet (what stays allowed while it is protected): the option
	 * bits that renameSheet/setHiddenFlags store in property 201/10 and getFillMode reads back.
	 */
	@Override
	public int getProtectionFlags() {
		return getFillMode();
	}

	@Override
	public int getProtectFlags() {
		return getProtectionFlags();
	}

	@Override
	public int getProtectOptions() {
		return getProtectionFlags();
	}

	@Override
	public int getProtectionOptions() {
		return getProtectionFlags();
	}

	@Override
	public int getEditFlags() {
		return isProtected() ? getProtectionFlags() : -1;
	}

	@Override
	public FileLink getHyperlink(int row, int column) {
		return getCellObjectAt(row, column);
	}

	@Override
	public void setItem(int row, int col, Object value) {
		setCellObject(row, col, value);
	}

	@Override
	public Object getShapeModel() {
		return getShapeManager();
	}

	@Override
	public Object getAutoShapeManager() {
		return getShapeManager();
	}

	@Override
	public Object getShapeMediator() {
		return getShapeManager();
	}

	@Override
	public FunctionHandler getFunctionAt(int index) {
		return findFunctionItem(index);
	}

	@Override
	public Workbook getEventDispatcher() {
		return context;
	}

	@Override
	public Workbook getFormatter() {
		return context;
	}

	/** 0 for a visible row, 1 for a hidden one. */
	@Override
	public int getRowVisibility(int row) {
		return isRowHidden(row) ? 1 : 0;
	}

	@Override
	public int getColumnVisibility(int column) {
		return isColumnVisible(column) ? 1 : 0;
	}

	/** 1 when the row is hidden (by a filter or by hand), else 0. */
	@Override
	public int getRowFilterFlag(int row) {
		return getRowVisibility(row);
	}

	@Override
	public boolean hasHiddenRows() {
		return hasHidden(false, -1);
	}

	@Override
	public boolean hasHiddenColumns() {
		return hasHidden(true, -1);
	}

	/** The next visible row after row. */
	@Override
	public int getNextRow(int row) {
		return getNextVisibleRow(row + 1);
	}

	@Override
	public int getLastRow() {
		return getUsedRowCount() - 1;
	}

	@Override
	public int getLastColumn(int row) {
		return lastColumnOf(row);
	}

	@Override
	public int getLastColumn() {
		return getUsedColumnCount() - 1;
	}

	@Override
	public Object evaluateAt(int row, int col, CellFormulaEvaluator evaluator) {
		return calcValueAt(row, col, evaluator);
	}

	@Override
	public boolean isCustomLabeled() {
		return getBooleanProperty(201, 47, false);
	}

	@Override
	public int getAnchorOffset() {
		return getSheetWidth();
	}

	@Override
	public TextStyle getStyleAt(int row, int col) {
		return getCellAttr(row, col);
	}

	@Override
	public TextStyle getTextStyle(int row, int col) {
		return getCellAttr(row, col);
	}

	@Override
	public TextStyle getCellStyle(int row, int column, int mask) {
		return getCellAttr(row, column);
	}

	@Override
	public TextStyle getCellStyleFlags(int row, int column, int mask) {
		return getCellAttr(row, column);
	}

	@Override
	public void setStyleAt(int row, int col, TextStyle style, boolean warn) {
		setTextStyle(row, col, style, warn);
	}

	@Override
	public Edit setCellStyle(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int type) {
		return setRangeAttribute(startRow, startColumn, endRow, endColumn, style, type);
	}

	@Override
	public Edit setStyle(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int type) {
		return setRangeAttribute(startRow, startColumn, endRow, endColumn, style, type);
	}

	/** Puts the value into every cell of the block, with an undo record of each cell. */
	@Override
	public Edit setCellValues(int row, int column, int rowCount, int columnCount, Object value) {
		CompoundEdit compound = new CompoundEdit();
		for (int r = row; r < row + rowCount; r++) {
			for (int c = column; c < column + columnCount; c++) {
				Edit edit = createCellEdit(r, c, true, 4);
				if (edit != null) {
					compound.addEdit(edit);
				}
				setCellObject(r, c, value);
			}
		}
		compound.end();
		return compound;
	}

	@Override
	public Edit setCells(int row, int column, int rowCount, int columnCount, Object value) {
		return setCellValues(row, column, rowCount, columnCount, value);
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public boolean isSelected() {
		return isSelectedFlag();
	}

	@Override
	public int getViewState() {
		return activeState;
	}

	/** 0: no split; 1: the view is split into panes; 2: the panes are frozen. */
	@Override
	public int getSplitType(int viewId) {
		if (hasFrozenPanes()) {
			return 2;
		}
		return getSplitRow() > 0 || getSplitColumn() > 0 ? 1 : 0;
	}

	@Override
	public int getViewX() {
		return getViewColumn(-1, 0);
	}

	@Override
	public int getViewY() {
		return getViewRow(-1, 0);
	}

	@Override
	public boolean hasObjects() {
		return chartObjects != null && chartObjects.length > 0;
	}

	@Override
	public boolean needsOverlay() {
		return hasObjects();
	}

	/** Whether an object of the sheet (a chart) is placed at the cell. */
	@Override
	public boolean isDataSource(int row, int column) {
		if (chartObjects != null) {
			for (ObjectProperties o : chartObjects) {
				if (o != null && o.getRow() == row && o.getColumn() == column) {
					return true;
				}
			}
		}
		return false;
	}

	/** Stores the description of a new object in the sheet's record; answers its handle. */
	@Override
	public Object addObject(Object[] description) {
		return Integer.valueOf(document.addRow(description));
	}

	@Override
	public void setPictures(ObjectProperties[] pictures) {
		chartObjects = pictures;
		markChanged(1L);
	}

	@Override
	public DoorsRecord getDataStore() {
		return document;
	}

	@Override
	public Object getSheetData() {
		return grid;
	}

	@Override
	public Object getHeaderStyle() {
		return getSheetProps();
	}

	@Override
	public Object getHeaderTheme() {
		return getProperty(201, 52);
	}

	@Override
	public Object getValidationCells() {
		return getValidations();
	}

	@Override
	public void setValidateAddress(ArrayHolder holder) {
		setAuditingInfo(holder);
	}

	@Override
	public Vector<ObjectLayout> getViewLayouts() {
		Vector<ObjectLayout> layouts = new Vector<>();
		if (cellObjects != null) {
			for (ObjectLayout layout : cellObjects) {
				if (layout != null) {
					layouts.add(layout);
				}
			}
		}
		return layouts;
	}

	@Override
	public SheetDataProvider[] getProviders() {
		return getDataProviders();
	}

	@Override
	public TraceCell[] getFormulaTrace() {
		return getBeans();
	}

	@Override
	public CellIterator<CellAttribute> getAllCells() {
		return getForwardCells();
	}

	/** The tokens of a reference typed as text (a formula of the one reference). */
	@Override
	public FormulaToken[] getFormulaTokens(String reference) {
		ValueWrapper formula = parseFormulaAt(reference, 0, 0);
		return formula != null ? attachTo(formula, 0, 0) : null;
	}

	@Override
	public boolean hasChart() {
		return getChart() != null;
	}

	@Override
	public boolean isShowFormulas() {
		return isDisplayFormulas(-1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<CellRange> getRangeList() {
		// The merged blocks (as clearRangeContents drops them for a whole-sheet clear): the one
		// list RangeSelection keeps under (201, 17), so CellShift moves merges and readers see them.
		return getMergedRanges();
	}

	public void setRangeList(Vector ranges) {
		setMergeRanges(ranges);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<MergeRange> getMerges() {
		return getDataRanges();
	}

	@Override
	public void close() {
		dispose();
	}

	/** Opens an empty cell at column cell of row column, moving the cells after it right. */
	@Override
	public void insertEmptyAt(int column, int cell) {
		insertSpan(1, column, cell, 1);
	}

	// ---- Members of the sheet interface that name the same operations as the members above
	// (declared in the same order, under other names). ----

	@Override
	public Object getItem(int row, int col) {
		return fetchCell(row, col);
	}

	@Override
	public void setItemAt(int row, int col, Object value, int index) {
		setCellObject(row, col, value, index);
	}

	@Override
	public int getIndexOf(int index) {
		return usedLength(index);
	}

	@Override
	public String getKey() {
		return resolveName();
	}

	@Override
	public int getTotal() {
		return getSheetIndex();
	}

	@Override
	public int getTotalCount() {
		return getRowCount();
	}

	@Override
	public int getPosition() {
		return maxRowLength();
	}

	@Override
	public int getQueueSize() {
		return lastUsedRow();
	}

	@Override
	public com.android.a.a.g getFillColor() {
		return getBackColor();
	}

	@Override
	public int indexOfCell(int row, int col) {
		return getScaledRowHeight(row, col);
	}

	@Override
	public boolean hasData() {
		return hasFullRowSelection();
	}

	@Override
	public int getCellType(int row, int col) {
		return computeScaledWidth(row, col);
	}

	@Override
	public int getSpanCount(int row, int col) {
		return getCellSpanIndex(row, col);
	}

	@Override
	public int getMergeCount(int index) {
		return getRowAutoHeight(index);
	}

	@Override
	public int getMergeIndex(int row, int col) {
		return getCellFontIndex(row, col);
	}

	@Override
	public boolean[] getVisibilityArray() {
		return getHiddenRowFlags();
	}

	@Override
	public int getFormatIndex(int index) {
		return getRowFormatIndex(index);
	}

	@Override
	public int getSheetIndex(int row, int col) {
		return getCellBorderIndex(row, col);
	}

	@Override
	public Object getDataObject() {
		return getPrintSetting();
	}

	@Override
	public byte getFlagsByte() {
		return getSelectionKind();
	}

	@Override
	public int getRowOffset(int index) {
		return getColumnSpanAt(index);
	}

	@Override
	public void setCellFlag(int row, int col) {
		setRowHeightAt(row, col);
	}

	@Override
	public int getColumnOffset(int index) {
		return getRowLevelAt(index);
	}

	@Override
	public void setColumnOffset(int row, int col) {
		setColumnWidthAt(row, col);
	}

	@Override
	public boolean isEmpty() {
		return isReadOnlyRange();
	}

	@Override
	public int getColumnSpan(int index) {
		return getColumnLevelAt(index);
	}

	@Override
	public void setSpan(int row, int col) {
		setRowHiddenAt(row, col);
	}

	@Override
	public int getRowSpan(int index) {
		return getRowSizeAt(index);
	}

	@Override
	public Edit getSelection() {
		return clearRowEdits();
	}

	@Override
	public void setRowSpan(int row, int col) {
		setRowAutoFit(row, col);
	}

	@Override
	public int getIndex(int index) {
		return getColumnSizeAt(index);
	}

	@Override
	public Edit getCurrentEdit() {
		return clearColumnEdits();
	}

	@Override
	public Edit getEditAt(int row, int col) {
		return fitColumnToContent(row, col);
	}

	@Override
	public Edit getEditFor(int row, int col) {
		return applyRowFormat(row, col);
	}

	@Override
	public Edit createEdit(int row, int col) {
		return clearRowRange(row, col);
	}

	/** The stored row at index in the sheet's record (as getRowData). */
	@Override
	public Object[] getRowObject(int index) {
		return getRowData(index);
	}

	@Override
	public Edit deleteEdit(int row, int col) {
		return clearColumnRange(row, col);
	}

	@Override
	public CellStyle getStyle(int index) {
		return getColumnObject(index);
	}

	@Override
	public int getMinRow() {
		return getMaxRowLimit();
	}

	@Override
	public Edit getEditRecord(int index) {
		return clearRowAt(index);
	}

	@Override
	public void setMinRow(int row, int col) {
		insertRowsAt(row, col);
	}

	@Override
	public int getMinColumn() {
		return getFrozenRowCount();
	}

	@Override
	public Edit insertEdit(int row, int col) {
		return applyCellStyle(row, col);
	}

	@Override
	public void setMinColumn(int index) {
		hideRowAt(index);
	}

	@Override
	public int getFrozenRows() {
		return getFrozenColumnCount();
	}

	@Override
	public void setFrozenRows(int index) {
		hideColumnAt(index);
	}

	@Override
	public void setFrozenColumns(int row, int col) {
		autoFitRange(row, col);
	}

	@Override
	public int getVisibleRows() {
		return getMaxColumnLimit();
	}

	@Override
	public int getVisibleColumns(int index) {
		return getRowHeightSetting(index);
	}

	@Override
	public int getRowSizeAt(int row, int col) {
		return resolveRangeValue(row, col);
	}

	@Override
	public int getRowIndexOf(int index) {
		return getColumnWidthSetting(index);
	}

	@Override
	public void clearSelection() {
		repaintRegions();
	}

	@Override
	public boolean isSelected(int row, int col) {
		return isCellMerged(row, col);
	}

	@Override
	public int getSelectedCount() {
		return findUniformColumnWidth();
	}

	@Override
	public int getColumnCount(int row, int col) {
		return resolveSpanIndex(row, col);
	}

	@Override
	public int getRowCountIn(int row, int col) {
		return findStyleIndex(row, col);
	}

	@Override
	public com.android.a.a.g getColorAt(int index) {
		return getColumnColorValue(index);
	}

	@Override
	public Edit addRangeEdit(Vector<CellRange> ranges, int index) {
		return applyRangeList(ranges, index);
	}

	@Override
	public Edit addRangeEditIndex(Vector<CellRange> ranges, int index, int type) {
		return applyRangeOperation(ranges, index, type);
	}

	@Override
	public Edit addVectorEdit(Vector list, int index, boolean flag, int type) {
		return applyRowRanges(list, index, flag, type);
	}

	@Override
	public Edit addVectorEditFull(Vector list, int index, boolean flag, boolean other, int type) {
		return applyRangeOps(list, index, flag, other, type);
	}

	@Override
	public Edit addVectorFlagEdit(Vector list, boolean flag, int index) {
		return applyRowFlags(list, flag, index);
	}

	@Override
	public ValueWrapper findValue(String text, int row, int col) {
		return parseFormulaAt(text, row, col);
	}

	@Override
	public Object findObject(Workbook workbook, int index) {
		return copyTo(workbook, index);
	}

	@Override
	public Object handleEvent(FunEvent event, boolean flag, int index) {
		return canOperate2(event, flag, index);
	}

	@Override
	public Object evaluateObject(Object value, CellFormulaEvaluator evaluator) {
		return calcValue(value, evaluator);
	}

	@Override
	public String formulaAt(FormulaToken token, int row, int col) {
		return formatReference(token, row, col);
	}

	@Override
	public String textOf(ValueWrapper value, int row, int col, boolean flag) {
		return formatFormulaWithXlfn(value, row, col, flag);
	}

	@Override
	public Vector collectVector(boolean flag, boolean other) {
		return getSortedRanges(flag, other);
	}

	@Override
	public void setFlagByte(byte value) {
		setDefaultStyle(value);
	}

	@Override
	public void setZoom(float value) {
		setDefaultZoom(value);
	}

	@Override
	public void setRangeValue(int row1, int col1, int row2, int col2, long value) {
		addChartRange(row1, col1, row2, col2, value);
	}

	@Override
	public void setAttrAt(int row, int col, CellAttribute attr) {
		setCellAttribute(row, col, attr);
	}

	@Override
	public void setAttrAtIndex(int row, int col, CellAttribute attr, int index) {
		setCellAttribute(row, col, attr, index);
	}

	@Override
	public void setColorAtIndex(int index, com.android.a.a.g color, int type) {
		setColorAt(index, color, type);
	}

	@Override
	public void setObjectAt(int index, ObjectProperties object) {
		setObjectProperties(index, object);
	}

	@Override
	public void setStyleAtIndex(int index, CellStyle style, int type) {
		setStyleAt(index, style, type);
	}

	@Override
	public void applyCompound(int index, boolean flag, CompoundEdit edit, int type) {
		setHeaderHiddenEdit(index, flag, edit, type);
	}

	@Override
	public void setFlags(int index, boolean[] flags) {
		setHiddenFlags(index, flags);
	}

	@Override
	public void setTimestamp(long value) {
		markChanged(value);
	}

	@Override
	public void setAdjuster(DataAdjuster adjuster) {
		loadFromStream(adjuster);
	}

	@Override
	public void applyEvent(FunEvent event, CompoundEdit edit) {
		notifyFunChanged(event, edit);
	}

	@Override
	public void setHandler(FunctionHandler handler) {
		addFunctionHandler(handler);
	}

	@Override
	public void load(File file) {
		setFile(file);
	}

	@Override
	public void applyRanges(List<emo.ss1.sparse.CellRange> ranges) {
		setFormulaList(ranges);
	}

	@Override
	public void setRanges(Vector<CellRange> ranges) {
		setFormulaVector(ranges);
	}

	@Override
	public void setRangesFull(Vector<CellRange> ranges, int row, int col, int index, boolean flag) {
		refreshRegions(ranges, row, col, index, flag);
	}

	@Override
	public void setRangesIndex(Vector<CellRange> ranges, int row, int col, boolean flag) {
		refreshRegions(ranges, row, col, flag);
	}

	@Override
	public void setRangesFlag(Vector<CellRange> ranges, int index, boolean flag) {
		refreshRegions(ranges, index, flag);
	}

	@Override
	public void setRangesEnabled(Vector<CellRange> ranges, boolean flag) {
		refreshRegions(ranges, flag);
	}

	@Override
	public void setEnabled(boolean flag, int index) {
		setViewDirty(flag, index);
	}

	@Override
	public void setIndexes(int[] indexes) {
		remapStyleIds(indexes);
	}

	@Override
	public void setObjects(ObjectProperties[] objects) {
		setColumnInfos(objects);
	}

	@Override
	public void setStores(DocumentStore[] stores) {
		applyStyles(stores);
	}

	@Override
	public void fillValues(Object[] values, int index) {
		setValues(values, index);
	}

	@Override
	public void setVisibility(boolean[] flags) {
		setHiddenRows(flags);
	}

	@Override
	public boolean hasName(String name, int index) {
		return renameSheet(name, index);
	}

	@Override
	public FormulaToken[] findFormulas(ValueWrapper value, int row, int col) {
		return attachTo(value, row, col);
	}

	@Override
	public int getTopRow() {
		return getDefaultRowHeight();
	}

	@Override
	public int getLeftCol() {
		return getDefaultColumnWidth();
	}

	@Override
	public int getBottomRow() {
		return getActiveColumnWidth();
	}

	@Override
	public int getRightCol() {
		return getMaxRow();
	}

	@Override
	public int getTotalRows() {
		return getActiveRowHeight();
	}

	@Override
	public int getTotalCols() {
		return getMaxColumn();
	}

	@Override
	public int getRangeCount() {
		return getRecoveredViewId();
	}

	@Override
	public boolean isAutoFit() {
		return isLocked();
	}

	@Override
	public String getTitle() {
		return getSelectedAddress();
	}

	@Override
	public com.android.a.a.g getBackground() {
		return getForeColor();
	}

	@Override
	public com.android.a.a.g getForeground() {
		return getBackColor();
	}

	@Override
	public Vector getRowVector() {
		return getHyperlinks();
	}

	@Override
	public Vector getColVector() {
		return getComments();
	}

	@Override
	public Vector getGroupVector() {
		return getPictures();
	}

	@Override
	public Vector getPageVector() {
		return getCharts();
	}

	@Override
	public boolean isProtected() {
		return isReadOnlyRange();
	}

	@Override
	public int getPrintScale() {
		return getSplitRow();
	}

	@Override
	public int getPageCount() {
		return getSplitColumn();
	}

	@Override
	public int getCurrentPage() {
		return getFreezeRow();
	}

	@Override
	public int getPageIndex() {
		return getFreezeColumn();
	}

	@Override
	public boolean isShowGrid() {
		return hasAutoFit();
	}

	@Override
	public boolean isShowHeaders() {
		return hasFrozenPanes();
	}

	@Override
	public long getModifiedTime() {
		return getChangeMask();
	}

	@Override
	public void refreshAll() {
		applyChangeMask();
	}

	@Override
	public Vector<CellRange> getRangesAt(int index) {
		return getViewRegions(index);
	}

	@Override
	public void putValue(int row, int col, Object value, int index) {
		setCellValue2(row, col, value, index);
	}

	@Override
	public boolean hasValueAt(int row, int col) {
		return isInGroupRange(row, col);
	}

	@Override
	public boolean isRangeEmpty(int row1, int col1, int row2, int col2) {
		return hasRangeAt(row1, col1, row2, col2);
	}

	@Override
	public boolean hasKey(String key) {
		return unprotectSheet(key);
	}

	@Override
	public PivotModel getPivotAt(int index) {
		return getLayout(index);
	}

	@Override
	public boolean isFrozenAt(int row, int col) {
		return isRangeLocked(row, col);
	}

	@Override
	public int getOffsetX() {
		return getVisibleRowCount();
	}

	@Override
	public int getOffsetAt(int row, int col) {
		return getRowIndexAt(row, col);
	}

	@Override
	public int getOffsetY() {
		return getVisibleColumnCount();
	}

	@Override
	public int getScrollX(int index) {
		return getColumnPosition(index);
	}

	@Override
	public int getScrollY(int row, int col) {
		return getColumnIndexAt(row, col);
	}

	@Override
	public int getRowEnd(int row, int col) {
		return getCellWidth(row, col);
	}

	@Override
	public boolean isSheetLocked() {
		return isAllVisible();
	}

	@Override
	public ObjectProperties getObject(int index) {
		return getColumnInfo(index);
	}

	@Override
	public PivotModel[] getPivots() {
		return getCellStyles();
	}

	@Override
	public FileLink getLinkAt(int index) {
		return getAttribute(index);
	}

	@Override
	public EditModel getEditModel() {
		return getShapeManager();
	}

	@Override
	public EditableObject getEditableAt(int index) {
		return findShapeByType(index);
	}

	@Override
	public void setActiveIndex(int index) {
		resetRowHeight(index);
	}

	@Override
	public void setScrollOffset(int index) {
		setPageIndex(index);
	}

	@Override
	public boolean hasScroll() {
		return isNormalView();
	}

	@Override
	public void setZoomLevel(int index) {
		setSelectedCell(index);
	}

	@Override
	public boolean isZoomed() {
		return isPreviewMode();
	}

	@Override
	public void setFocus(int index) {
		setPrintAttr(index);
	}

	@Override
	public boolean hasFocus() {
		return isFormulaMode();
	}

	@Override
	public void setSelectionIndex(int index) {
		setFreezeRow(index);
	}

	@Override
	public boolean hasSelection() {
		return isPageBreakMode();
	}

	@Override
	public int getSelectionIndex() {
		return getViewMode();
	}

	@Override
	public void setSplitRow(int index) {
		setZoomX(index);
	}

	@Override
	public void setSplitCol(int index) {
		setHeaderIndex(index);
	}

	@Override
	public boolean isSplit() {
		return isValidSheetId();
	}

	@Override
	public float getScale() {
		return getZoomFactor();
	}

	@Override
	public void setScaleIndex(int index) {
		setFontSize(index);
	}

	@Override
	public float getScreenScale() {
		return getScaleFactor();
	}

	@Override
	public Object[] getValuesAt(int index) {
		return getCellValues(index);
	}

	@Override
	public int getIndexAt(int index) {
		return getValueCount(index);
	}

	@Override
	public boolean isFiltered() {
		return hasBorder();
	}

	@Override
	public void setMode(int index) {
		releaseValues(index);
	}

	@Override
	public PageSettings getPageSettings() {
		return getCellContext();
	}

	@Override
	public int getLevelAt(int index) {
		return getRowStart(index);
	}

	@Override
	public ObjectProperties[] getObjects() {
		return getPictures2();
	}

	@Override
	public com.android.a.a.x getImage() {
		return getPictureImage();
	}

	@Override
	public int getBlockCount() {
		return getFillMode();
	}

	@Override
	public int getBlockAt(int index) {
		return getRowEnd(index);
	}

	@Override
	public boolean isReady() {
		return isHeaderVisible();
	}

	@Override
	public boolean isLoaded() {
		return isSmoothed();
	}

	@Override
	public byte getStatus() {
		return getSheetFlags();
	}

	@Override
	public float getWidthScaled(int index, float scale) {
		return getScaledWidth(index, scale);
	}

	@Override
	public int computeRowHeight(int row, int col, float scale) {
		return getSpanWidth(row, col, scale);
	}

	@Override
	public int getFlagIndex(int index, boolean flag) {
		return getRowHeight(index, flag);
	}

	@Override
	public int countValues(Object[] values) {
		return storeValues(values);
	}

	@Override
	public Edit addRangeRect(int row1, int col1, int row2, int col2, int type) {
		return deleteRegion(row1, col1, row2, col2, type);
	}

	@Override
	public Edit addTextRange(int row, int col, TextStyle style, int index) {
		return applyStyle(row, col, style, index);
	}

	@Override
	public Edit addBoolRange(int row, int col, boolean flag) {
		return toggleRow(row, col, flag);
	}

	@Override
	public Edit addBoolRangeIndex(int row, int col, boolean flag, int index) {
		return setColumnWidth(row, col, flag, index);
	}

	@Override
	public Edit addBoolFlagRange(int index, boolean flag, int type) {
		return setRowHidden(index, flag, type);
	}

	@Override
	public Edit addColorRange(com.android.a.a.g color, int index) {
		return setCellFormat(color, index);
	}

	@Override
	public Edit addRangeCount(Vector<CellRange> ranges, int index) {
		return deleteRanges(ranges, index);
	}

	@Override
	public Edit addVectorRange(Vector list, int index, boolean flag, int type) {
		return setColumnWidths(list, index, flag, type);
	}

	@Override
	public Edit addVectorFlag(Vector list, boolean flag) {
		return clearRangesKeep(list, flag);
	}

	@Override
	public Edit addVectorFlagIndex(Vector list, boolean flag, int index) {
		return hideColumns(list, flag, index);
	}

	@Override
	public TableCursor getTableCursor() {
		return getLibSet();
	}

	@Override
	public Object lookupObject(String text, int row, int col) {
		return evaluateFormula(text, row, col);
	}

	@Override
	public String textAt(ValueWrapper value, int row, int col) {
		return formatValue(value, row, col);
	}

	@Override
	public void setMaskByte(byte value) {
		setDisplayFlags(value);
	}

	@Override
	public void setScaleFloat(float value) {
		setZoomFactor(value);
	}

	@Override
	public void setColorOf(int index, com.android.a.a.g color) {
		setCellStyle(index, color);
	}

	@Override
	public void setFunction(FunctionHandler handler) {
		removeFunctionItem(handler);
	}

	@Override
	public void setVector(Vector list) {
		setMergedCells(list);
	}

	@Override
	public void setFlagIndex(boolean flag, int index) {
		setCellLocked(flag, index);
	}

	@Override
	public boolean checkRange(int row1, int col1, int row2, int col2, boolean flag) {
		return canEdit(row1, col1, row2, col2, flag);
	}

	@Override
	public CellRange getRangeSpan(int row1, int col1, int row2, int col2) {
		return getRangeByBounds(row1, col1, row2, col2);
	}

	@Override
	public void refreshLayout() {
		clearDirtyRanges();
	}

	@Override
	public void resetState() {
		resetCells();
	}

	@Override
	public void clearAll() {
		saveChartIds();
	}

	@Override
	public void flushAll() {
		onBeforeSave();
	}

	@Override
	public TextStyle getDefaultStyle() {
		return getSheetProps();
	}

	@Override
	public ConditionHolder getConditionHolder() {
		return getSheetRef();
	}

	@Override
	public AutoStatusHolder getAutoStatus() {
		return getSheetStyles();
	}

	@Override
	public DocumentStore[] getStores() {
		return getDocumentStores();
	}

	@Override
	public boolean isCaching() {
		return hasValueWrappers();
	}

	@Override
	public CellIterator<CellAttribute> iterateAttrs() {
		return getForwardCells();
	}

	@Override
	public CellIterator<CellAttribute> iterateAttrsAll() {
		return getReverseCells();
	}

	@Override
	public void compact() {
		saveAll();
	}

	@Override
	public int computeColWidth(int row, int col, float scale) {
		return getColumnRangeWidthScaled(row, col, scale);
	}

	@Override
	public Edit createRectEdit(int row1, int col1, int row2, int col2, int type) {
		return clearRangeEdit(row1, col1, row2, col2, type);
	}

	@Override
	public Edit createBoolEdit(int row, int col, boolean flag) {
		return setRowRangeHidden(row, col, flag);
	}

	@Override
	public Edit createBoolEditIndex(int row, int col, boolean flag, int index) {
		return setRowRangeSize(row, col, flag, index);
	}

	@Override
	public Edit createFlagEdit(int index, boolean flag) {
		return setRowHiddenEdit(index, flag);
	}

	@Override
	public Edit createFlagEditIndex(int index, boolean flag, int type) {
		return setHeaderHiddenEdit(index, flag, type);
	}

	@Override
	public Edit createColorEdit(com.android.a.a.g color, int index) {
		return setDefaultColor(color, index);
	}

	@Override
	public Edit createVectorEdit(Vector list) {
		return removeRanges(list);
	}

	@Override
	public Edit createRangeEdit(Vector<CellRange> ranges, int index) {
		return applyRangeEdits(ranges, index);
	}

	@Override
	public Edit createVectorFlagEdit(Vector list, boolean flag) {
		return deleteCellsEdit(list, flag);
	}

	@Override
	public Object findValueAt(String text, int row, int col) {
		return evaluateCellValue(text, row, col);
	}

	@Override
	public void setStatusByte(byte value) {
		setGroupState(value);
	}

	@Override
	public void setOpacity(float value) {
		setZoomY(value);
	}

	@Override
	public void setRangeFlag(int row1, int col1, int row2, int col2, boolean flag) {
		setCellFlagsRange(row1, col1, row2, col2, flag);
	}

	@Override
	public void setRowValues(int index, Object[] values) {
		dispatchCommand(index, values);
	}

	@Override
	public void setFlagAt(boolean flag, int index) {
		setObjectFlag(flag, index);
	}

	@Override
	public int countIf(int row, int col, boolean flag) {
		return columnIndexAt(row, col, flag);
	}

	@Override
	public Edit removeFlag(int index, boolean flag) {
		return setHeaderHiddenDefault(index, flag);
	}

	@Override
	public Edit removeVector(Vector list, int index) {
		return reapplyRanges(list, index);
	}

	@Override
	public CellIterator<CellAttribute> iterateRange(int row1, int col1, int row2, int col2, boolean flag) {
		return cellsInRange(row1, col1, row2, col2, flag);
	}

	@Override
	public Object resolveValue(String text, int row, int col) {
		return getCalcValue(text, row, col);
	}

	@Override
	public void setFloatRange(int row, int col, float value) {
		setFloatValue(row, col, value);
	}

	@Override
	public void setRect(int row1, int col1, int row2, int col2, int type) {
		setExtAttr(row1, col1, row2, col2, type);
	}

	@Override
	public void putObject(int row, int col, Object value, int index) {
		storeCellValue(row, col, value, index);
	}

	@Override
	public void setText(String text) {
		setPageTitle(text);
	}

	@Override
	public void setRangeVector(Vector<CellRange> ranges) {
		applyRangeList(ranges);
	}

	@Override
	public void setAt(boolean flag, int index) {
		setObjectFlagAt(flag, index);
	}

	@Override
	public double parseNumber(String text) {
		return evaluateDouble(text);
	}

	@Override
	public int indexOfValue(int row, int col, int index) {
		return getExtAttrValue(row, col, index);
	}

	@Override
	public int indexOfFlag(int row, int col, boolean flag) {
		return rowIndexOf(row, col, flag);
	}

	@Override
	public Edit removeRect(int row1, int col1, int row2, int col2, int type) {
		return deleteRegionEdit(row1, col1, row2, col2, type);
	}

	@Override
	public void clearVector(Vector list) {
		setRowBreaks(list);
	}

	@Override
	public boolean isFlagSet(boolean flag, int index) {
		return hasVisibleItems(flag, index);
	}

	@Override
	public TextStyle getStyleFor(int row, int col, int index) {
		return getLibItem(row, col, index);
	}

	@Override
	public Edit replaceRect(int row1, int col1, int row2, int col2, int type) {
		return applyRowRange(row1, col1, row2, col2, type);
	}

	@Override
	public Edit replaceBool(int row, int col, boolean flag) {
		return getCellEdit(row, col, flag);
	}

	@Override
	public void fillRange(int row1, int col1, int row2, int col2) {
		setSelection(row1, col1, row2, col2);
	}

	@Override
	public void fillVector(Vector list) {
		setColBreaks(list);
	}

	@Override
	public void setGroup(int row, int col, int index) {
		setStyleValue(row, col, index);
	}

	@Override
	public void setGroupRange(int row1, int col1, int row2, int col2) {
		clearRange(row1, col1, row2, col2);
	}

	@Override
	public void setGroupFlag(int row, int col, boolean flag) {
		setBooleanProperty(row, col, flag);
	}

	@Override
	public void setGroups(Vector list) {
		setPrintArea(list);
	}

	@Override
	public void setGroupVisible(boolean flag) {
		setAllFlag(flag);
	}

	@Override
	public int findFlagIndex(int row, int col, boolean flag) {
		return countMatches(row, col, flag);
	}

	@Override
	public void shiftRow(int row, int col, int index) {
		setStyleLevel(row, col, index);
	}

	@Override
	public void shiftVector(Vector list) {
		setFilterRanges(list);
	}

	@Override
	public void shiftFlag(boolean flag) {
		setAllVisible(flag);
	}

	@Override
	public int getSpanIndex(int row1, int col1, int row2, int col2) {
		return countCellsInRange(row1, col1, row2, col2);
	}

	@Override
	public void setIndexValue(int row, int col, int index) {
		setCellStyle(row, col, index);
	}

	@Override
	public void setIndexObject(int row, int col, Object value) {
		setCellProperty(row, col, value);
	}

	@Override
	public void setIndexFlag(boolean flag) {
		setLoading(flag);
	}

	@Override
	public int getPositionAt(int row, int col) {
		return firstCellIndex(row, col);
	}

	@Override
	public int getRectIndex(int row1, int col1, int row2, int col2) {
		return getRangeSize(row1, col1, row2, col2);
	}

	@Override
	public Edit getEditAtIndex(int row, int col, int index) {
		return getTypedCellEdit(row, col, index);
	}

	@Override
	public void setPosObject(int row, int col, Object value) {
		setPropertyValue(row, col, value);
	}

	@Override
	public void setPosFlag(boolean flag) {
		setReadOnly2(flag);
	}

	@Override
	public void removeAt(int index) {
		setSheetIndex(index);
	}

	@Override
	public void removeIndex(int row, int col, int index) {
		setRowSize(row, col, index);
	}

	@Override
	public void clearFlag(boolean flag) {
		setDefaultStyle((byte) (flag ? 1 : 0));
	}

	@Override
	public void insertAt(int row, int col, int index) {
		setRowAttribute(row, col, index);
	}

	@Override
	public void setEditable(boolean flag) {
		setProtectFlag(flag);
	}

	@Override
	public void unlockAll() {
		checkStyles();
	}

	@Override
	public void moveRow(int row, int col, int index) {
		setColumnSize(row, col, index);
	}

	@Override
	public void moveRange(int row1, int col1, int row2, int col2) {
		clearCells(row1, col1, row2, col2);
	}

	@Override
	public void setMoveMode(boolean flag) {
		setHiddenFlag(flag);
	}

	@Override
	public boolean hasMoveAt(int index) {
		return isRowHidden2(index);
	}

	@Override
	public com.android.a.a.g getColorFor(int index) {
		return getStyleData(index);
	}

	@Override
	public void resizeRow(int row, int col, int index) {
		setRowValue(row, col, index);
	}

	@Override
	public void resizeRange(int row1, int col1, int row2, int col2) {
		deleteCells(row1, col1, row2, col2);
	}

	@Override
	public void setResize(boolean flag) {
		setFlagFour(flag);
	}

	@Override
	public Edit createRange(int row1, int col1, int row2, int col2) {
		return getCellEditFour(row1, col1, row2, col2);
	}

	@Override
	public void selectRange(int row, int col, int index) {
		setSimpleValue(row, col, index);
	}

	@Override
	public void setSelectable(boolean flag) {
		setShowGrid(flag);
	}

	@Override
	public boolean isSelectableAt(int index) {
		return isColumnHidden(index);
	}

	@Override
	public int getPositionIndex(int index) {
		return getStyleFlags(index);
	}

	@Override
	public void paintRange(int row1, int col1, int row2, int col2) {
		applyRangeFormula(row1, col1, row2, col2);
	}

	@Override
	public void setPaint(boolean flag) {
		setFlagThirtyFive(flag);
	}

	@Override
	public int[] getIndexes(int row, int col, int index) {
		return getRangeIndices(row, col, index);
	}


	@Override
	public Edit getEditFrom(int row, int col) {
		return getCellEditTwo(row, col);
	}

	@Override
	public Edit getEditRange(int row1, int col1, int row2, int col2) {
		return getRangeEdit(row1, col1, row2, col2);
	}

	@Override
	public void setQueue(boolean flag) {
		setOptionA(flag);
	}

	@Override
	public float getRatioAt(int index) {
		return getViewAltScale(index);
	}

	@Override
	public CellAttribute getAttrAt(int row, int col) {
		return getCellAt(row, col);
	}

	@Override
	public void resetFlag(boolean flag) {
		setOptionB(flag);
	}

	@Override
	public float getRatio(int index) {
		return getColumnScale(index);
	}

	@Override
	public void resetAttrRange(int row1, int col1, int row2, int col2) {
		updateCells(row1, col1, row2, col2);
	}

	@Override
	public void setSelectedFlag(boolean flag) {
		setOptionC(flag);
	}

	@Override
	public TextStyle getStyleByIndex(int index) {
		return getRowLibItem(index);
	}

	@Override
	public String getRangeText(int row1, int col1, int row2, int col2) {
		return getCellText(row1, col1, row2, col2);
	}

	@Override
	public void setTextFlag(boolean flag) {
		setCalculating(flag);
	}

	@Override
	public TextStyle getStyleAtIndex(int index) {
		return getColumnLibItem(index);
	}

	@Override
	public CellIterator<CellAttribute> iterateArea(int row1, int col1, int row2, int col2) {
		return getCellsRange(row1, col1, row2, col2);
	}

	@Override
	public void setPair(int row, int col) {
		clearCell(row, col);
	}

	@Override
	public int getVisibleIndex(int index) {
		return getRowIndexValue(index);
	}

	@Override
	public FileLink getLinkAtPos(int row, int col) {
		return getCellObjectAt(row, col);
	}

	@Override
	public BlockCursor getBlockCursor(int row1, int col1, int row2, int col2) {
		return getCellBlock(row1, col1, row2, col2);
	}

	@Override
	public int getOrder(int index) {
		return getColumnIndexValue(index);
	}

	@Override
	public List<emo.ss1.sparse.CellRange> listRanges(int row1, int col1, int row2, int col2) {
		return grid.collectRanges(row1 + 1, col1 + 1, row2 + 1, col2 + 1);
	}

	@Override
	public Vector<CellRange> getRanges() {
		return getSelectedRanges();
	}

	@Override
	public Object getRawItem(int row, int col) {
		return getCellValueResolved(row, col);
	}

	@Override
	public boolean isMerged(int index) {
		return isRowVisible(index);
	}

	@Override
	public TextStyle getStyleSlot(int row, int col) {
		return getCellLibItem(row, col);
	}

	@Override
	public Vector getVectorList() {
		return getDrawObjects();
	}

	@Override
	public boolean isSlotSet(int index) {
		return isColumnVisible(index);
	}

	@Override
	public TextStyle getStyleOrDefault(int row, int col) {
		return getFontItem(row, col);
	}

	@Override
	public boolean isAnyDirty() {
		return isActiveHidden();
	}

	@Override
	public boolean isDirtyAt(int index) {
		return hasCell(index);
	}

	// ---- The remaining members of the sheet interfaces. ----

	@Override
	public void selectSheet(int index) {
		context.setActiveSheet(index);
	}

	@Override
	public DoorsRecord cloneInto(int sheetIndex, app.doors.DoorsDocument target) {
		return snapshotOf(sheetIndex, target);
	}

	/** Puts the block of values into the record from the range's first cell. */
	@Override
	public void applyBlock(CellRange range, int flag, Object[][] values) {
		if (range == null || values == null) {
			return;
		}
		for (int r = 0; r < values.length; r++) {
			if (values[r] == null) {
				continue;
			}
			for (int c = 0; c < values[r].length; c++) {
				setCell(range.getStartRow() + r, range.getStartColumn() + c, values[r][c]);
			}
		}
	}

	/** Adds the range to the merged blocks of the sheet. */
	@Override
	public void applyStyle(CellRange range, int flag, int option) {
		Vector<CellRange> ranges = getMergedRanges() != null ? new Vector<>(getMergedRanges()) : new Vector<>();
		if (range != null && !ranges.contains(range)) {
			ranges.add(range);
			setMergeRanges(ranges);
		}
	}

	/** Takes the range out of the merged blocks of the sheet. */
	@Override
	public void applyMask(CellRange range, int flag, int option) {
		if (getMergedRanges() != null && range != null && getMergedRanges().contains(range)) {
			Vector<CellRange> ranges = new Vector<>(getMergedRanges());
			ranges.remove(range);
			setMergeRanges(ranges);
		}
	}

	/** Empties the cells first..last of a row of the record. */
	@Override
	public void clearCellRange(int row, int first, int last) {
		for (int col = first; col <= last; col++) {
			setCell(row, col, null);
		}
	}

	@Override
	public void markCell(int row, int col, Object value) {
		setCell(row, col, value);
	}

	@Override
	public void clearRowCells(int row) {
		clearRow(row);
	}

	@Override
	public int getViewWidth() {
		return getTotalColumnWidth();
	}

	/** Height of the rows startRow..endRow. */
	@Override
	public int getViewHeight(int startRow, int endRow) {
		return getRowsHeight(startRow, endRow, 1.0F);
	}

	@Override
	public com.android.a.a.g getFontColor(int column) {
		return grid != null ? grid.getColColor(column) : null;
	}

	/** Number of views of the book that the sheet keeps a layout for. */
	@Override
	public int getWindowCount() {
		return cellObjects != null ? cellObjects.length : 0;
	}

	/** The position of the layout of a view among the sheet's layouts, or -1. */
	@Override
	public int getWindowIndex(int viewId, int from) {
		ObjectLayout[] layouts = cellObjects;
		for (int i = Math.max(from, 0); layouts != null && i < layouts.length; i++) {
			if (layouts[i] != null && layouts[i].getGap() == viewId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void setWindowIndex(int viewId) {
		addView(viewId);
	}

	@Override
	public Edit getEditOf(int row, int col) {
		return setActiveIndex(row, col);
	}

	@Override
	public void setEditFlag(int flags) {
		removeViewModel(flags);
	}

	/** The ids of the records that hold the sheet's objects. */
	@Override
	public int[] getIndexArray() {
		Object value = getProperty(210, 15);
		return value instanceof int[] ? (int[]) value : null;
	}

	@Override
	public boolean isValueSet(int row) {
		return isDisplayFormulas(row);
	}

	/** The first used row and the first used column, each on its own (as LayoutSettings' getColumnOffsets reads grid). */
	@Override
	public int[] getColumnOffsets() {
		return grid.findUsedStart();
	}

	@Override
	public int[] getSizeArray() {
		return getColumnOffsets();
	}

	@Override
	public boolean isDirty() {
		return isAllHidden();
	}

	@Override
	public boolean isHiddenAt(int row) {
		return isZeroShown(row);
	}

	@Override
	public double evaluateText(String formula, emo.book.model.SheetView view, int option) {
		return FormulaEvaluator.calcNumberMode(formula, view, option);
	}

	@Override
	public int adjustScale(int row, float zoom) {
		int height = -1;
		CellStyle style = grid != null ? grid.invalidateFrom(row) : null;
		if (style != null) {
			height = style.getBorder();
			if (height == 0) {
				return 0;
			}
		} else if (grid != null && (groupState & 1) != 0) {
			return 0;
		}
		return (int) ((height < 0 ? getDefaultRowHeight() : height) * (zoom == 0.0f ? zoomX : zoom) + 0.5);
	}

	@Override
	public int applyFlag(int row, boolean flag) {
		return getHeaderSize(row, flag);
	}

	@Override
	public int indexOfObject(ObjectProperties object) {
		if (chartObjects != null) {
			for (int i = 0; i < chartObjects.length; i++) {
				if (chartObjects[i] == object) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Writes the sheet's name (UTF-16) into data from offset; answers the number of bytes. */
	@Override
	public int writeBytes(byte[] data, int offset) {
		String text = getName();
		if (text == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < text.length() && offset + n + 1 < data.length; i++) {
			char ch = text.charAt(i);
			data[offset + n++] = (byte) (ch >> 8);
			data[offset + n++] = (byte) ch;
		}
		return n;
	}

	/** Sets the zoom of a view; answers the undo edit that gives back the old zoom. */
	@Override
	public Edit getEditAtScale(float zoom, int viewId) {
		float old = getScaleAt(viewId);
		setZoomOf(zoom, viewId, 0);
		return new ZoomEdit(this, old, zoom, viewId);
	}

	@Override
	public Edit createEditScaled(float zoom, int viewId, int option) {
		if ((option & 4) != 0) {
			return getEditAtScale(zoom, viewId);
		}
		// Without bit 4 the zoom is still set, only no undo edit is made.
		setZoomOf(zoom, viewId, option);
		return null;
	}

	/** Undo record of a zoom change. */
	private static final class ZoomEdit extends emo.doors.undo.PasteResult {
		private final SheetView sheet;
		private final float before;
		private final float after;
		private final int viewId;

		ZoomEdit(SheetView sheet, float before, float after, int viewId) {
			this.sheet = sheet;
			this.before = before;
			this.after = after;
			this.viewId = viewId;
		}

		@Override
		public boolean undo() {
			if (!super.undo()) {
				return false;
			}
			sheet.setZoomOf(before, viewId, 0);
			return true;
		}

		@Override
		public boolean redo() {
			if (!super.redo()) {
				return false;
			}
			sheet.setZoomOf(after, viewId, 0);
			return true;
		}
	}

	@Override
	public Edit addRectEdit(int row1, int col1, int row2, int col2, int option) {
		return clearRangeEdit(row1, col1, row2, col2, option);
	}

	/**
	 * The format edit over the rows and columns from (row, col), as LayoutSettings.addRectEditFlag
	 * makes it: with withUndo the range's format and object undo come first.
	 */
	@Override
	public Edit addRectEditFlag(int row, int col, int rowCount, int columnCount, int option, boolean withUndo) {
		CompoundEdit edit = null;
		if (withUndo) {
			edit = new CompoundEdit();
			edit.addEdit(new RangeFormatUndo(this, row, col, row + rowCount - 1, col + columnCount - 1, option));
			edit.addEdit(new ObjectListUndo(this));
		}
		Edit undo = RangeMerger.applyRangeFormat(this, row, col, row + rowCount - 1, col + columnCount - 1, false, false, false, option);
		if (edit == null) {
			return undo;
		}
		edit.addEdit(undo);
		if (edit.isEmpty()) {
			return null;
		}
		edit.end();
		return edit;
	}

	@Override
	public Edit addStyledEdit(int row1, int col1, int row2, int col2, TextStyle style, int option) {
		return setRangeAttribute(row1, col1, row2, col2, style, option);
	}

	@Override
	public Edit addStyledEditRange(int row1, int col1, int row2, int col2, TextStyle style, int formatType, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		applyFormatToRange(row1, col1, row2, col2, style, formatType, compound, option);
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	/** Puts the hyperlink on every cell of the block. */
	@Override
	public Edit addLinkEdit(int row1, int col1, int row2, int col2, FileLink link) {
		Edit edit = new ActionFactory.RangeFormatUndo(this, row1, col1, row2, col2);
		for (int r = row1; r <= row2; r++) {
			for (int c = col1; c <= col2; c++) {
				setLinkAtIndex(r, c, link, 0);
			}
		}
		return edit;
	}

	@Override
	public Edit addObjectEdit(int row1, int col1, int row2, int col2, Object value) {
		return setCellValues(row1, col1, row2 - row1 + 1, col2 - col1 + 1, value);
	}

	@Override
	public Edit addObjectEditIndex(int row1, int col1, int row2, int col2, Object value, int option) {
		return setCellValues(row1, col1, row2 - row1 + 1, col2 - col1 + 1, value);
	}

	@Override
	public Edit addFlagEdit(int row1, int col1, int row2, int col2, boolean flag) {
		Edit edit = new ActionFactory.RangeFormatUndo(this, row1, col1, row2, col2);
		setCellFlagsRange(row1, col1, row2, col2, flag);
		return edit;
	}

	@Override
	public Edit addFlagEditFull(int row1, int col1, int row2, int col2, boolean shiftUp, boolean lowerFirst, int option) {
		return deleteRegionWithFlags(row1, col1, row2, col2, shiftUp, lowerFirst, option);
	}

	@Override
	public Edit addTextEdit(int row, int col, TextStyle style) {
		return setRangeAttribute(row, col, row, col, style, 4);
	}

	@Override
	public Edit addTextEditIndex(int row, int col, TextStyle style, int option) {
		return setRangeAttribute(row, col, row, col, style, option);
	}

	@Override
	public Edit addBoolEdit(int firstRow, int lastRow, boolean hidden, int option) {
		return setRowRangeHidden(firstRow, lastRow, hidden);
	}

	/** Applies the format to a whole row. */
	@Override
	public Edit addStyleEdit(int row, TextStyle style) {
		return setRangeAttribute(row, 0, row, 16383, style, 4);
	}

	@Override
	public Edit addBoolIndexEdit(int column, boolean hidden, int option) {
		return setHeaderHiddenEdit(column, hidden, option);
	}

	@Override
	public Edit addRangeStyleEdit(Vector<CellRange> ranges, TextStyle style, int formatType, int option) {
		return setRangeFont(ranges, style, formatType, option);
	}

	@Override
	public String formulaAt(FormulaToken token, emo.book.model.SheetView view, int row, int col) {
		return formatReference(token, view, row, col);
	}

	@Override
	public void setLinkAt(int row, int col, FileLink link) {
		setLinkAtIndex(row, col, link, 0);
	}

	/**
	 * Keeps the hyperlink of a cell: the link is stored in the sheet's link row 30 and the cell
	 * names it by its index there (null removes the cell's link).
	 */
	@Override
	public void setLinkAtIndex(int row, int col, FileLink link, int option) {
		if (link == null) {
			removeAttrValue(row, col, 32715, option);
			return;
		}
		int handle = document.addObject(30, link); // the link row 30 that getAttribute reads (getValue(30, index))
		setExtAttr(row, col, 32715, handle, option);
	}

	@Override
	public void setColorIndex(com.android.a.a.g color, int option) {
		setColor(color, option);
	}

	/** Takes over the zoom and the selection of another view of the sheet. */
	@Override
	public void setView(emo.book.model.SheetView view) {
		if (view instanceof SheetView && view != this) {
			SheetView other = (SheetView) view;
			zoomX = other.zoomX;
			zoomY = other.zoomY;
			setSelectVector(other.getSelectVector(), true);
		}
	}

	@Override
	public void setViewRanges(emo.book.model.SheetView view, CellRange[] ranges, int action, int element) {
		notifyViewChanged(view, ranges, action, element);
	}

	@Override
	public void setConditions(ConditionHolder holder) {
		setFilterCondition(holder);
	}

	@Override
	public int getIndexOfLevel(int row) {
		return getRowLevelAt(row);
	}

	@Override
	public void setAttrRange(int row, int col, CellAttribute attr) {
		setCellAttribute(row, col, attr);
	}

	@Override
	public FormulaToken[] parseFormulas(String text) {
		return getFormulaTokens(text);
	}

	/** The shape (editable object) that belongs to the object placed at the cell, or null. */
	@Override
	public EditableObject getEditableFor(int row, int col) {
		if (chartObjects != null) {
			for (int i = 0; i < chartObjects.length; i++) {
				ObjectProperties o = chartObjects[i];
				if (o != null && o.getRow() == row && o.getColumn() == col) {
					Object shape = document.getRaw(49, i);
					return shape instanceof EditableObject ? (EditableObject) shape : null;
				}
			}
		}
		return null;
	}

	/**
	 * The sheet's range selection (the function item of kind 2 that keeps the protected ranges),
	 * made and registered first when create is set.
	 */
	public RangeSelection getCellCache(boolean create) {
		FunctionHandler item = findFunctionItem(2);
		if (item instanceof RangeSelection) {
			return (RangeSelection) item;
		}
		return create ? new RangeSelection(this) : null;
	}

	/** Splits the merged blocks of the list (plain ranges, as unmerge collects them); answers the undo edit. */
	private Edit deleteSelectedCells(Vector merges) {
		if (merges == null || merges.isEmpty()) {
			return null;
		}
		CompoundEdit compound = new CompoundEdit();
		for (int i = merges.size() - 1; i >= 0; i--) {
			Object range = merges.get(i);
			if (range instanceof CellRange) {
				Edit edit = MergeOps.unmerge(this, (CellRange) range);
				if (edit != null) {
					compound.addEdit(edit);
				}
			}
		}
		compound.end();
		return compound;
	}

	/** Hides or shows one row (as setRowHidden). */
	public Edit toggleRow(int row, boolean hidden, int option) {
		return setRowHidden(row, hidden, option);
	}

	/** Sets one row's height with an undo edit (as setRowHeight). */
	public Edit resizeRow(int row, int height, boolean custom) {
		return setRowHeight(row, height, custom, 4);
	}

	/** The undo record of a cell's style, taken before the cell changes (bit 4 of option). */
	public Edit getCellEdit(int row, int col, int option) {
		return createCellEdit(row, col, true, option);
	}

	/** Marks the parts of the sheet that flags name as changed (as markChanged). */
	public void markDirty(long flags) {
		markChanged(flags);
	}

	/** Marks the parts of the sheet that flags name as changed (as markChanged). */
	public void updateFlags(long flags) {
		markChanged(flags);
	}

	/** Gives the rows startRow..endRow the height their contents need (as adjustRowHeight). */
	public Edit createRowEdit(int startRow, int endRow, int option) {
		return adjustRowHeight(startRow, endRow, true, option);
	}

	/** Puts the value into the block; bit 4 of option asks for an undo edit. */
	public Edit createCellEdit(int row, int col, int rowCount, int colCount, Object value, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		for (int r = row; r < row + rowCount; r++) {
			for (int c = col; c < col + colCount; c++) {
				if (compound != null) {
					Edit edit = createCellEdit(r, c, true, option);
					if (edit != null) {
						compound.addEdit(edit);
					}
				}
				setCellObject(r, c, value, option & ~4);
			}
		}
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	/** Clears the values of the ranges (as ClearOps.clearRanges). */
	public Edit clearRanges(Vector ranges, boolean wholeLines, int option) {
		return ClearOps.clearRanges(this, ranges, wholeLines, option);
	}

	/** Hides or shows one column with an undo edit (as hideColumn). */
	private Edit wholeColumnEdit(int column, boolean hidden) {
		return hideColumn(column, hidden, 4);
	}

	/** Hides or shows one column (as hideColumn). */
	private Edit columnEdit(int column, boolean hidden, int option) {
		return hideColumn(column, hidden, option);
	}

	/** The last used row in the columns startCol..endCol (as getEndRowInColumns). */
	private int lastRowInColumns(int startCol, int endCol) {
		return getEndRowInColumns(startCol, endCol);
	}

	/** Whether the cells that break their validation rule are circled (a display state, not saved). */
	private boolean showCircleCell;

	@Override
	public boolean isShowCircleCell() {
		return showCircleCell;
	}

	@Override
	public void setShowCircleCell(boolean show) {
		showCircleCell = show;
	}

	// choice: a view's layout uses its normal scale while "vertical" is set (see
	// ObjectLayout.getCurrentScale), so the page layout is the view with vertical off and the
	// alternate scale.
	@Override
	public boolean isPageLayout(int viewId) {
		ObjectLayout layout = getViewModel(viewId);
		return layout != null && !layout.isVertical();
	}

	@Override
	public void setPageLayout(boolean on, int viewId) {
		setObjectFlagAt(!on, viewId);
	}

	@Override
	public float getNormalZoom(int viewId) {
		ObjectLayout layout = getViewModel(viewId);
		return layout != null ? layout.getNormalScale() : 1.0f;
	}

	@Override
	public float getPageZoom(int viewId) {
		ObjectLayout layout = getViewModel(viewId);
		return layout != null ? layout.getAltScale() : 1.0f;
	}

	/** The text format of a cell (as getCellAttr). */
	private TextStyle getCellTextStyle(int row, int col) {
		return getCellAttr(row, col);
	}

	/** Moves the cells of the columns col.. down by rows to open a block (adjust also refreshes it). */
	public void shiftCellsDown(int row, int col, int rows, int cols, boolean adjust) {
		shiftCells(row, col, rows, cols, true, true, null);
		if (adjust) {
			updateCells(row, col, row + rows - 1, col + cols - 1);
		}
	}

	/** Moves the cells of the rows row.. right by cols to open a block. */
	public void shiftCellsRight(int row, int col, int rows, int cols) {
		shiftCells(row, col, rows, cols, false, true, null);
	}

	// choice: the undo passages (CellRangeEdit, twin ExtendEdit.replaceRange) replay a block shift
	// with counts and move only the cells, as removeCellBlock/removeRangeShiftLeft/shiftCellsDown/
	// shiftCellsRight do; the private deleteCellsUp/insertCellsDown bodies take end positions and
	// record a new edit.
	/** Takes the block out and moves the cells below it up (as removeCellBlock). */
	public void deleteCellsShiftUp(int row, int col, int rowCount, int colCount) {
		removeCellBlock(row, col, rowCount, colCount);
	}

	/** Takes the block out and moves the cells to its right left (as removeRangeShiftLeft). */
	public void deleteCellsShiftLeft(int row, int col, int rowCount, int colCount) {
		removeRangeShiftLeft(row, col, rowCount, colCount);
	}

	/** Opens an empty block, moving the cells below it down (as shiftCellsDown). */
	public void insertCellsShiftDown(int row, int col, int rowCount, int colCount) {
		shiftCellsDown(row, col, rowCount, colCount, false);
	}

	/** Opens an empty block, moving the cells to its right right (as shiftCellsRight). */
	public void insertCellsShiftRight(int row, int col, int rowCount, int colCount) {
		shiftCellsRight(row, col, rowCount, colCount);
	}

	/**
	 * Takes the objects (pictures, controls) out of the cells of the block; answers the undo
	 * record of the block.
	 */
	private Edit removeRangeObjects(int row, int col, int rows, int cols) {
		Edit edit = new ActionFactory.RangeFormatUndo(this, row, col, row + rows - 1, col + cols - 1);
		boolean removed = false;
		for (int r = row; r < row + rows && r < getUsedRowCount(); r++) {
			for (int c = col; c < col + cols && c <= lastColumnOf(r); c++) {
				CellAttribute cell = getRawCell(r, c);
				Object value = cell != null ? cell.getCellValue() : null;
				if (value instanceof app.doors.DoorsObject && !(value instanceof ValueWrapper)) {
					setCellObject(r, c, null, 0);
					removed = true;
				}
			}
		}
		return removed ? edit : null;
	}

	@Override
	public Edit createEdit(int startRow, int startColumn, int endRow, int endColumn, TextStyle style, int option) {
		return setRangeAttribute(startRow, startColumn, endRow, endColumn, style, option);
	}

	@Override
	public Edit createEdit(int row, int column, int rowCount, int columnCount, Object value, int option) {
		return createCellEdit(row, column, rowCount, columnCount, value, option);
	}

	@Override
	public int getCursorRow() {
		return getCurrentRow();
	}

	@Override
	public int getCursorColumn() {
		return getCurrentColumn();
	}

	@Override
	public boolean isProtectedSheet() {
		return isProtected();
	}

	/** Bits 4 and 8 of 201/4 both set (12), as the readers store very hidden and BiffWriter tests it. */
	@Override
	public boolean isVeryHidden() {
		return (groupState & 12) == 12;
	}

	@Override
	public ObjectLayout getViewLayout(int viewId) {
		return getViewModel(viewId);
	}

	@Override
	public boolean unprotect(String password) {
		return unprotectSheet(password);
	}

	@Override
	public float getRowSpan(int startRow, int endRow, float zoom) {
		return getRowsHeight(startRow, endRow, zoom);
	}

	@Override
	public float getColumnSpan(int startColumn, int endColumn, float zoom) {
		return getColumnRangeWidthScaled(startColumn, endColumn, zoom);
	}

	@Override
	public boolean needsRefresh() {
		return changeFlags != 0L;
	}

	@Override
	public void setFlags(long flags) {
		markChanged(flags);
	}

	/** Gives the rows startRow..endRow the height their contents need (as adjustRowHeight). */
	private Edit fitRowHeights(int startRow, int endRow, boolean keepCustom, int option) {
		return adjustRowHeight(startRow, endRow, keepCustom, option);
	}

	/** A row keeps its own height (marked as set by hand) instead of a computed one. */
	private Edit restoreRowHeight(int row, boolean keep, int option) {
		return setCustomHeight(row, keep, option);
	}

	private boolean isRowWithin(int row, CellRange range) {
		return range != null && row >= range.getStartRow() && row <= range.getEndRow();
	}

	/** The style index of the cell; with fallback, the row's style when the cell has none. */
	private int lookupCell(int row, int col, boolean fallback) {
		int index = findStyleIndex(row, col);
		return index != -1 || !fallback ? index : getRowAttr(row);
	}

	private void storeRowValues(int handle, Object[] values) {
		document.setRow(handle, values);
	}

	/** The last column that has a column record (a width or a style of its own), or -1. */
	private int getLastFormattedColumn(int viewId) {
		if (grid == null) {
			return -1;
		}
		for (int col = grid.getHeaderCount() - 1; col >= 0; col--) {
			if (grid.getColStyle(col) != null) {
				return col;
			}
		}
		return -1;
	}

	/** Clears the contents of the block into the undo record (as applyRangeEdit2). */
	private void applyRangeEdit(int startRow, int startCol, int endRow, int endCol, CompoundEdit edits, int option) {
		applyRangeEdit2(startRow, startCol, endRow, endCol, edits, option);
	}

	/** Clears the contents of the block into the undo record (when it is given). */
	private void applyRangeEdit2(int startRow, int startCol, int endRow, int endCol, CompoundEdit edits, int option) {
		Edit edit = clearRangeEdit(startRow, startCol, endRow, endCol, option);
		if (edits != null && edit != null) {
			edits.addEdit(edit);
		}
	}

	/** Whether the sheet runs right to left, so x positions are mirrored. */
	public boolean isMirrored() {
		return isRightToLeft();
	}

	/** Makes sure the total row height and column width that hit tests use are computed. */
	public void ensureLayout() {
		getTotalRowHeight();
		getTotalColumnWidth();
	}

	/** The width of the whole sheet in pixels at zoom 1: the area shapes may lie on. */
	public int getPageWidth() {
		return getTotalColumnWidth();
	}

	/** The height of the whole sheet in pixels at zoom 1. */
	public int getPageHeight() {
		return getTotalRowHeight();
	}

	/** The merged ranges marked on the previous pass, cleared on the next (TableModelOps); null when none. */
	@Override
	public Vector getPendingRanges() {
		return pendingList;
	}

	/** Keeps the merged ranges marked by this pass for the next one; null drops them. */
	@Override
	public void setPendingRanges(Vector ranges) {
		pendingList = ranges;
	}

	/** Writes the row record style (the cell at column -1) that getStyleOf reads; null clears it. */
	@Override
	public void setHeaderStyle(int row, CellStyle style, int flags) {
		grid.setRowStyle(row, style, flags);
	}

	/** The first-commit delete walker (0 whole columns, 1 whole rows, 2 cells shifted left, 3 up). */
	@Override
	public Edit deleteRange(Vector<CellRange> ranges, int type, int option) {
		return applyRangeOperation(ranges, type, option);
	}

	/** The first-commit insert walker (0 whole columns, 1 whole rows, 2 cells shifted right, 3 down). */
	@Override
	public Edit applyInsert(Vector<CellRange> ranges, int dir, boolean expectSubTotal, boolean ignoreRef, int insertMode) {
		return applyRangeOps(ranges, dir, expectSubTotal, ignoreRef, insertMode);
	}

	/*
	 * Whether the sheet's print area changed: the named-range manager sets it to the sheet's new
	 * printing state when it notifies a sheet that is not deferred (NamedRangeManager.setSheetPrint);
	 * only set, kept as read.
	 */
	private boolean printChanged;

	@Override
	public void setPrintChanged(boolean changed) {
		this.printChanged = changed;
	}

	/*
	 * The BIFF reader (BiffSheetReader2.readSheetNameRecord) sets it for a sheet whose BOUNDSHEET
	 * visibility is hidden (1) or very hidden (2), beside the 201/4 entry: the hidden state that
	 * isSheetHidden reads.
	 */
	@Override
	public void setFilterFlag(boolean flag) {
		this.sheetHidden = flag;
	}

	/*
	 * The record id of the sheet's filter: FilterFunction.save hands it over from the 210/9 entry
	 * when the filter has no range, before it clears that entry; only set, kept as read.
	 */
	private int filterId;

	@Override
	public void setFilterId(int id) {
		this.filterId = id;
	}

	/*
	 * Whether the sheet has a print area: NamedRangeManager.setSheetPrint sets it when a
	 * Print_Area is set (true) or removed (false); only set, kept as read.
	 */
	private boolean printing;

	@Override
	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	/**
	 * Applies a format request to the block: the request's text style, with the merged flag set
	 * when applyMerge asks to merge (a single cell is marked merged this way, see applyMerges) and
	 * the text centred when applyCenter asks for it; bit 4 of options asks for an undo edit.
	 */
	private Edit applyFormat(int startRow, int startColumn, int endRow, int endColumn, CellFormat format, int options) {
		// The request is copied so the caller's format keeps its own flags.
		TextStyle style = (TextStyle) format.clone();
		if (format.applyMerge) {
			style.hasIndent = true;
			style.indent = true;
		}
		if (format.applyCenter) {
			style.setCentered(true);
		}
		return setRangeAttribute(startRow, startColumn, endRow, endColumn, style, options);
	}
}
