package emo.fc.i.export;

import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.html.StyleParser;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.i.chartxml.ChartXmlReader;
import emo.fc.i.export2.WorkbookXmlLoader;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;

import java.util.HashMap;
import java.util.Vector;

import org.dom4j.Element;

/**
 * 用于导入表格字段的图形
 *
 */
public class SheetShapeWriter extends ElementLoader {

	/**
	 * 正在处理的表格字段
	 */
    private SheetView sheet;
    /**
	 * 放置浮动图形的单元格
	 */
	private int[] anchorCell;

	/**
	 * 存放图形和它所在单元格范围的对应关系
	 */
	private HashMap<String, int[]> cellRanges;

	/**
	 * 存放图形和它所在单元格起始位置的对应关系
	 */
	private HashMap<String, int[]> cellPositions;

    /**
     * 用该表格字段初始化配置
     * @param context 配置表模型
     * @param sheet 表格字段
     */
    public SheetShapeWriter(AbstractDocumentLoader host, DoorsRecord context, SheetView sheet) {
        super(host);
        // Loading from the document happens only when both context and sheet are non-null.
        setModels(context, sheet);
    }

    private void copyExtendedCell(EditableObject object, int r, int c) {
		// 放置样式
    	CellAttribute cell = sheet.getCell(r, c);
    	// Without an existing cell, nothing is replaced.
    	if (cell == null) {
    		return;
    	}
        // The cell is replaced by a StyledCell built by reflection from the object's content
        // and the old attribute index. If that build fails, the cell is left alone.
        CellAttribute c2 = (CellAttribute) ReflectionHelper.createInstanceWithArgs(
        		"emo.sheet.StyledCell",
        		new Object[] {object.getContent(), cell.getAttrIndex()});
        if (c2 == null) {
    	    return;
    	}
    	c2.setExtAttrValue(16251, 5);
    	c2.setExtAttrValue(16256, 0);
    	int floatFlag = cell.getExtAttrValue(32715);
    	// The float flag is carried over only when the old cell has a value of 0 or more.
    	if (floatFlag >= 0)
    		c2.setExtAttrValue(32715, floatFlag);
        sheet.setCell(r, c, c2);
    }

	public int insertShape(Element shapes, AttributeTable attr, int paramType, int index) {
		if (shapes == null) {
    		return -1;
    	}
       	// One ShapeAttributes instance is reused and reset on each call, so values from a previous
       	// shape do not leak in.
       	if (props == null) {
   			props = new ShapeAttributes(host);
    	} else {
    		props.reset();
    	}
       	props.parseFill(shapes);
    	return resolveFill(props.fillKind, attr, paramType, index); // choice: twin passages ShapeLoader.loadFromElement and ShapeXmlWriter.parseAndLayout (parseFill, then resolveFill by fill kind)
	}

	/**
	 * 建立对象中的图形
	 * @param obj
	 * @param anchor 锚定标记
	 * @return
	 */
	public EditableObject buildShape(Element obj, boolean anchor) {
		if (elementsById == null) {
    		return null;
    	}
	    String id = obj.attributeValue("图形引用_C62E");
	    if (id != null) {
	        buildShapeFromElement(elementsById.get(id), false);
	    }
    	// The layout is parsed before the build result is checked.
    	props.parseLayout(obj);
    	if (current == null) { // 建立失败
    		return null;
    	}
    	// 放置图形
    	int layer;
		// Anchored shapes go into the body container with anchor state 1. Others are added to the
		// record with anchor state 0, align mode 2 and moved-by-text.
		if (anchor) {
         	layer = AuxSheetUtil.getCount(host.bodyContainer, 49); // choice: the next object slot of row 49 is its count, twin ShapeLoader:93, DrawingReader:907 (getCount then addObject(..., 49, id, ...))
         	AuxSheetUtil.addObject(host.document, host.bodyContainer, 49, layer, current);
         	
         	// 图形锚定相关标记
         	current.setLayer(layer);
         	current.setZOrder(layer);
         	current.setAnchorMode(1);
    	} else {
    		layer = context.addObject(49, current);
    		
    		// 图形属性相关设置
    		current.setLayer(layer);
    		current.setZOrder(layer);
    		current.setAnchorMode(0);
    		current.setHorAlignTo((byte) 2);
    		current.setVerAlignTo((byte) 2);
    		current.setMovedByText(true);
    	}
    	
    	// 设置为需要的图形类型
    	current.setLayoutType((byte) 6);
		
		// 图形矩形范围
    	float x = NumberParser2.parseFloat(props.horizontalAbsValue) * MeasureUtil.pixelsPerPoint;
    	float y = NumberParser2.parseFloat(props.verticalAbsValue) * MeasureUtil.pixelsPerPoint;
    	float x2 =  x + NumberParser2.parseFloat(props.styleWidth) * MeasureUtil.pixelsPerPoint;
    	float y2 =  y + NumberParser2.parseFloat(props.styleHeight) * MeasureUtil.pixelsPerPoint;
		current.setBounds(x, y, x2, y2, true);
		
		// 图形坐标生成方式信息
		current.setCoordinateState((byte) 1);
		
		// 添加到图层记录中
		((WPShapeMediator) host.document.getHandler(2)).addLayer(current.getObjectId());

		return current;
	}

	/**
	 * 对象图形的后续处理
	 */
	@Override
	protected void afterLoad() {
   		((emo.ss.autoshape.AutoShapeManager) sheet.getShapeManager()).deleteObject(current, false);
		
		current.setZOrder(current.getObjectId());

		// Only object type 10 is tied to a cell.
		if (current == null || current.getObjectType() != 10) {
			return;
		}

		// 图形锚定在单元格内
		if (anchorCell != null) {
			// 放置样式
			CellAttribute cell = sheet.getCell(anchorCell[0], anchorCell[1]);
			// A missing cell gets a new StyledCell. A cell whose type is not 2 is rebuilt as
			// one, keeping its value and attribute index. A type 2 cell is reused as is.
			if(cell == null) {
				cell = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.StyledCell");
			} else {
				if (cell.getType() != 2) {
					cell = (CellAttribute) ReflectionHelper.createInstanceWithArgs(
			        		"emo.sheet.StyledCell",
			        		new Object[] {cell.getCellValue(), cell.getAttrIndex()});
				}
			}
			// Attribute 32716 stores the object id, which links the cell back to the shape.
			cell.setExtAttrValue(32716, current.getObjectId());
			sheet.setCell(anchorCell[0], anchorCell[1], cell);
			
			current.setAnchorRow(anchorCell[0]);
        	current.setAnchorColumn(anchorCell[1]);
        	current.setAnchorSpan(anchorCell[2]);
			current.setAdjust(anchorCell[0]); // the comment's own cell (16029/16030), as BiffWorkbookReader.readNote
			current.setOldPoint(anchorCell[1]);
		}
	}

    /**
     * 改变配置
     * @param context 新的配置表
     * @param sheet 新的表格字段
     */
    public void setModels(DoorsRecord context, SheetView sheet) {
        this.context = context;
        this.sheet = sheet;
        if (context != null && sheet != null) {
            loadFromDocument();
        }
    }

    /**
     * 处理图形
     * @param shapes 存放图形的元素的集合
     */
    public void processShapes(Vector<Element> shapes) {
		if (shapes == null) {
    		return;
    	}
		int size = shapes.size();
		Element e;
		for (int i = 0; i < size; i++) {
			e = shapes.get(i);
			if (e == null) {
				continue;
			}
			// Shapes processed here always use mode 0, the full placement path.
			applyShapeLayout(e, 0);
		}
	}

	/**
	 * 处理图形
	 * @param shape 存放图形的元素 UOF图形
	 */
	public void applyShapeLayout(Element shape, int needFixCell) {
		if (elementsById == null) {
    		return;
    	}

		// 获取真正的图形
	    String id = shape.attributeValue("图形引用_C62E");
	    Element real = null;
	    if (id != null) {
		    real = elementsById.get(id);
		    if (cellRanges != null) {
		    	anchorCell = cellRanges.get(id);
		    }
		    if (anchorCell != null) {
		    	// Passing true to the build marks the shape as having a recorded cell range.
		    	buildShapeFromElement(real, true);
		    } else {
		    	buildShapeFromElement(real, false);
		    }
	    }

    	// 分析图形
    	props.parseLayout(shape);
    	if (current == null) {
    		return;
    	}

    	// 放置样式
    	if (needFixCell == 2 && cellPositions != null) {
    	    int[] xy = cellPositions.get(id);
    	    if (xy != null) {
    	    	copyExtendedCell(current, xy[0], xy[1]);
    	    }
    	} else if (needFixCell != 1) {
    		// afterLoad runs only for shapes that are not placeholders.
    		if(!current.isPlaceholder()){ // choice: the UOF1 twin ShapeLoader (sheet mode 0) guards the same step (deleteObject, type-10 anchor cell) with !isPlaceholder()
    			afterLoad();
    		}
    		// 图形位置属性相关设置
    		current.setStartXOffset(0);
    		current.setStartYOffset(0);
    		if (StyleParser.hasText(props.horizontalAbsValue)) {
    			// Unlike buildShape, host.scale is applied here. With left 10, scale 0.5 and
    			// pixelsPerPoint 2, x = 10.
    			current.setX((float) (NumberParser2.parseFloat(props.horizontalAbsValue) * host.scale * MeasureUtil.pixelsPerPoint));
    		}
    		if (StyleParser.hasText(props.verticalAbsValue)) {
    			current.setY((float) (NumberParser2.parseFloat(props.verticalAbsValue) * host.scale * MeasureUtil.pixelsPerPoint));
    		}
    		
    		// 图形矩形范围
    		current.setSize((float) (props.width * host.scale * MeasureUtil.pixelsPerPoint), (float) (props.height * host.scale * MeasureUtil.pixelsPerPoint));
    		
    		int v = emo.fc.export.ColorUtil.indexOf(
    				emo.fc.export.UofConstants.objectLockModes, shape.attributeValue("随动方式_C62F"));
    		// An unknown follow mode falls back to index 0.
    		if (v == -1) {
    			v = 0;
    		}
    		current.setFollowMode(v);
    		// 设置填充属性
    		applyDefaultFill(current);
    	}
    	// 填充图表
    	if (props.chartDataRef != null) {
    		int[] position = null;
    		ChartElement chart = (ChartElement) current.getContent();
			if (needFixCell == 2 && cellPositions != null) {
				position = cellPositions.get(id);
			} else if (needFixCell == 1) { // 记录图表偏移
				int state = chart.getState();
				int x = (props.styleWidth != null ? (int) (NumberParser2.parseFloat(props.styleWidth, 0.0F) * host.scale)
						: 0);
				int y = (props.styleHeight != null ? (int) (NumberParser2.parseFloat(props.styleHeight, 0.0F) * host.scale)
						: 0);
				AttrHelper.setAttrF(context, state,
						196608, 16197, x);
				AttrHelper.setAttrF(context, state,
						196608, 16198, y);
			}
    		// position stays null unless mode 2 found a recorded cell.
    		new ChartXmlReader((WorkbookXmlLoader) host).applyTo(props.chartDataRef, needFixCell, chart, position);
    	}
	}

	/**
	 * 记录图形所在的单元格
	 * @param shape
	 * @param row
	 * @param col
	 */
	public void recordCellPosition(Element shape, int row, int col) {
	    String id = shape.attributeValue("图形引用_C62E");
	    if (id != null) {
	    	if (cellPositions == null) {
	    		cellPositions = new HashMap<String, int[]>();
	    	}
	    	// A later call for the same id replaces the earlier position. Shapes without an id are
	    	// ignored.
	    	cellPositions.put(id, new int[] {row, col});
	    }
	}

	/**
	 * 记录图形所在的单元格范围, 用于后面判断锚定点
	 * @param shape
	 * @param row
	 * @param toCol
	 * @param toRow
	 */
	public void recordCellRange(Element shape, int row, int toCol, int toRow) {
	    String id = shape.attributeValue("图形引用_C62E");
	    if (id != null) {
	    	if (cellRanges == null) {
	    		cellRanges = new HashMap<String, int[]>();
	    	}
	    	// The array order is row, toCol, toRow, and afterLoad reads it in that order.
	    	cellRanges.put(id, new int[] {row, toCol, toRow});
	    }
	}
	
	@Override
	protected void afterBuild() {
	}

	@Override
	public void release() {
		super.release();
		if (sheet != null)
			sheet = null;
		if (anchorCell != null)
			anchorCell = null;
		if (cellRanges != null)
			cellRanges = null;
		if (cellPositions != null)
			cellPositions = null;
	}
}
