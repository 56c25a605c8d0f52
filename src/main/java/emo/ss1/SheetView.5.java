package emo.ss1;

import com.android.a.a.g;
import com.android.a.a.x;
import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.simpletext.layout.LayoutSettings;
import emo.book.model.ObjectProperties;
import emo.book.model.Sheet;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.ui.widget.StyleSet;
import app.doors.AttributeTable;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.fc.html.DataAdjuster;
import emo.ole.convert.PageSettings;
import app.shape.edit.LayoutHelper;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.outline.OutlineHelper;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.recalc.SpatialIndex;
import emo.ss.filter.FilterFunction;
import emo.ss.layout.ObjectOperation;
import emo.ss.link.LinkUtils;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.RangeSelection;
import emo.ss.model.data.CellRefTable;
import emo.ss.model.pivot2.BorderSpec;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.filter2.TableFunction;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.attr.SheetUtil;
import emo.sheet.data.Formula;
import emo.ss1.formula.FormulaEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 类定义：数据表
 */
public class SheetView extends CellGrid implements Disposable, Copyable, Sheet {

    private static boolean initialized;
    private static int defaultWidth = MeasureUtil.toPixelsInt(1530.0F);
    
    private DoorsRecord record;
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
    private LayoutSettings layoutInfo;
    private boolean autoRecalc;
    private TraceCell[] beans;
    private EditModel controller;
    private PageSettings cellContext;
    private ObjectProperties[] chartObjects;
    private ObjectLayout[] cellObjects;
    private ArrayHolder auditingInfo;
    private long changeFlags;
    private Vector<CellRange> selectedRanges;
    private boolean busy;
    private Vector cache;
    private Vector<FunctionHandler> funListeners;
    public int sheetIndex3;
    public Vector conditionalRules;
    public SpatialIndex formatInfo;
    public byte rowCacheState;
    public byte colCacheState;
    public int rowCacheVersion;
    private int activeIndex = -1;
    private int activeColumnIndex = -1;
    public int cachedIndex = -1;
    public int cachedMaxColumn = -1;
    public int defaultRowStyleId = -1;
    private float zoomX = 1.0f;
    private float zoomY = 1.0f;
    public int anchorIndex = -1;
    public boolean calculating = false;
    private byte contextMode;
    public Workbook context;
    public CellCache grid;
    
    @Override
    public Object copyTo(Workbook workbook, int composeId) {
    	
    	// The duplicate record is keyed 100000 + composeId, so a copy with composeId 3 gets record
    	// id 100003.
    	DoorsRecord newRecord = record.duplicate(100000 + composeId, workbook.getParent());
    	SheetView sheetView = new SheetView(workbook, resolveName(), composeId, newRecord, false, false, contextMode);
        sheetView.grid = (CellCache) grid.copyFor(sheetView);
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
        	sheetView.cachedIndex = cachedIndex;
        }
        // Same rule for the default column width and the cached column indices.
        if(workbook.getDefaultColumnWidth() != getDefaultColumnWidth()) {
        	sheetView.setSelectedCell(getDefaultColumnWidth());
        } else {
        	sheetView.activeColumnIndex = activeColumnIndex;
        	sheetView.cachedMaxColumn = cachedMaxColumn;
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
        sheetView.layoutInfo = (LayoutSettings) CellTextUtil.deepClone(layoutInfo);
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
        		int oldStyleIdx = getBook().getLibSet().resolveIndex(defaultRowStyleId);
        		int newStyleIdx = AttributeTable.getReloadAttr(context.getSharedAttrLib(), workbook.getSharedAttrLib(), 268435484, defaultRowStyleId, 0);
        		if(oldStyleIdx >= 0) {
        			newStyleIdx = context.getLibSet().mergeAttr(newStyleIdx, oldStyleIdx);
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
        		int lib = workbook.getMainSave().mapIndex(context.getParent(), (int) value);
        		// The stored Long packs two ints: the low 32 bits hold an index that is remapped
        		// into the target book, the high 32 bits are kept as they are. For example, (5L <<
        		// 32) | 7 keeps 5 in the high half and replaces 7 with the mapped index.
        		sheetView.setPropertyValue(201, 10, new Long(lib | (long) (int) (value >> 32) << 32));
        	}
        }
        
        // Cell contents are copied across books only after the styles, so style references can
        // resolve in the target.
        sheetView.grid.copyAcrossBooks(context, workbook, sheetIndex3, composeId);
        // View settings and chart ids are rebuilt only when the target book is not recovering.
        if(!workbook.isRecovering()) {
        	
            if (cellObjects != null) {
                // Each object is prepared from the last to the first before the view settings are
                // cloned from them.
                for (int i = cellObjects.length - 1; i >= 0; i--) {
                    if(cellObjects[i] != null) {
                    	cellObjects[i].prepareCopy(sheetView);
                    }
                }
            }
            sheetView.cellObjects = SheetRangeHelper.cloneViewSettings(this, workbook, sheetView);
            sheetView.saveChartIds();
        }
        
        ShapeUtils2.prepareRecord(newRecord);
        ShapeUtils2.completeRecord(newRecord);
        
        // Objects are linked pairwise between source and copy first; objects of type 1001 are then
        // removed from the copy only.
        EditableObject[] objects = (EditableObject[]) controller.call(1, null);
        EditableObject[] otherObjects = (EditableObject[]) sheetView.getRenderer().call(1, null);
        LayoutHelper.linkObjects(objects, otherObjects);
        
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
        
        ((AutoShapeManager) sheetView.controller).updateLayout(true, true);
        // The change event fires only after the copy is fully built and laid out, and names the
        // source sheet and the new one.
        context.fireFunChanged(new Sheet[] { this }, null, new Sheet[] { sheetView }, null, 33, false, null);
        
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
    	return FormulaFormatter.format(token, this, row, column);
    }
    
    @Override
    public String formatReference(FormulaToken token, Sheet sheetView, int row, int column) {
		return FormulaFormatter.format(token, sheetView, row, column);
	}
    
    @Override
    public String formatFormulaWithXlfn(ValueWrapper wrapperValue, int editMode, int maxRetries, boolean noLatex) {
		return FormulaFormatter.format(wrapperValue, this, editMode, maxRetries, noLatex);
	}
    
    @Override
    public Vector getSortedRanges(boolean addAllRef, boolean ref) {
    	return SheetUtil.collectRanges(this, addAllRef, ref);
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
        setCellWithStyle(composeId, idx, getStyleIndex(dest), mode);
    }
    
    @Override
    public void setCellAttribute(int composeId, int idx, CellAttribute cell) {
    	// The grid is 1-based, so both coordinates are shifted by one.
    	grid.setCellAttribute(composeId + 1, idx + 1, cell);
    }
    
    @Override
	public void setCellAttribute(int composeId, int idx, CellAttribute cell, int mode) {
    	
    	boolean flag = false;
        // Mode bit 1024 or formula mode stores the attribute without recalculating row heights.
        // setCellObject always sets this bit.
        if (((mode & 1024) != 0) || isFormulaMode()) {
            grid.setCellAttribute(composeId + 1, idx + 1, cell, mode);
            return;
        } else {
            // The style index and the old value are read before the grid is updated, so later
            // checks can compare the old value with the new one.
            int styleIdx = resolveSpanIndex(composeId, idx);
            Object value = getCellData(composeId, idx);

            /* 如果需要自动换行 或者垂直对齐改变都要重新设置行高 */
            grid.setCellAttribute(composeId + 1, idx + 1, cell, mode);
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
                        	final TextStyle textStyle1 = context.getLibSet().getAttr(resolveSpanIndex(composeId, idx));

                            if (textStyle1 != null && textStyle1.isNormalDisplay()) {
                            	flag = true;
                            } else {
                                final TextStyle textStyle2 = context.getLibSet().getAttr(styleIdx);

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
    
    @Override
    public void setColorAt(int idx, com.android.a.a.g color, int index) {
        grid.setColor(idx, color, index);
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
    public void setStyleAt(int index, CellStyle cellStyle, int mode) {
        grid.setStyle(index, cellStyle, mode);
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
        grid.setHidden(index, hidden, mode);
        // -1 marks the cached index as invalid.
        cachedIndex = -1;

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
        int length = doorsRecord.getCount(16);
        
        // 查找第一个空位
        while(idx < length && doorsRecord.get(16, idx) != null) {
        	idx++;
        }
        
    	// Same packed layout as the Long copied in copyTo: the column mask goes into the high 32
    	// bits, and the slot index, or 0 when composeId is -1, goes into the low 32 bits.
    	long key = 0L | ((long) buildColumnMask(flags) << 32);
    	
    	long extraKey;
    	if(composeId != -1) {
    		doorsRecord.set(16, idx, composeId);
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
                sheetIndex3 = ((Number) value).intValue();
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
                	cellObjects[i].initialize();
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
                    ModelRun run = new ModelRun(record, ids[i]);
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
            	funListeners.get(i).checkViewStatus(sheetView, ranges, index, parameter);
            }
        }
    }
    
    @Override
    public void setChart(ChartElement chartElement) {
        setChart((ChartObject) chartElement);
        
    }
    
    @Override
    public void setLayoutSettings(LayoutSettings settings) {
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
        BorderSpec hl = (BorderSpec) getBook().getFunction(14);
        if (hl != null) {
        	hl.setProvider(provider);
        }
    }
    
    public void setAuditingInfo(ArrayHolder array) {
        auditingInfo = array;
        context.fireChangeAuditing();
    }
    
    @Override
    public void saveObjectsTo(Sheet sheetView) {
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
                things[i] = sheetView.addObject(map);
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
        setLabel(text, 1);
    }
    
    public void setHeaderFooter(String header, String footer, int option) {
        setPropertyValue(201, 11, header);
        setPropertyValue(201, 12, footer);
        // Header and footer are stored as text values; the option goes in as a simple value.
        setSimpleValue(201, 13, option);
    }
    
    @Override
    public void setFormulaList(List<FormulaEntry> list) {
    	grid.setFormulaList(list);
        // Replacing the formula list marks the workbook as needing to be saved.
        context.mustSave();
    }
    
    @Override
    public void setFormulaVector(Vector<CellRange> vector) {
    	refreshRegions(vector, false);
    }
}
