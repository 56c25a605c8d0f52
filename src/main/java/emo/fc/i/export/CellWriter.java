/*
 * Writes the floating objects of a table-field record as anchor elements, with each object's
 * graphic body produced by the inherited exportShape. exportRecord, writeGroupedCell and
 * exportGroupedShape store the record in model, then call exportShape and then writeGroup, which
 * turns follow mode, position, size, rotation and flip into the anchor. Objects of type 10 are
 * skipped by exportRecord; collectCells returns those instead, keyed by their first cell. Charts
 * go through ChartXmlWriter, both for chart objects and for the sheet's own chart, and are linked
 * by the chart element's identifier attribute.
 */
package emo.fc.i.export;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export2.AbstractUofWriter;
import emo.fc.i.chartxml.ChartXmlWriter;
import emo.fc.i.export2.SpreadsheetXmlWriter;
import emo.fc.para.FileUtil2;
import emo.elbow.ElbowConnector;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;

import java.util.Hashtable;

import org.dom4j.Element;

/**
 * 表格字段图形导出器, 用于导出表格字段中的图形和文本框
 *
 */
public class CellWriter extends BaseShapeWriter {

	/**
	 * 数据模型
	 */
	private DoorsRecord model;
	
	/**
	 * True only while exportGroupedShape runs. In that state writeCustomData passes chart mode 2
	 * instead of 0, and writeGroup leaves the position out of the anchor.
	 */
	private boolean inGroup2;

    /**
	 * 初始化
	 */
    public CellWriter(AbstractUofWriter context) {
        super(context);
    }
    
    /**
	 * 获得表格类型的图形, 以 "r行c列" 为键
	 */
	public Hashtable<String, EditableObject> collectCells(DoorsRecord model) {
		// Hashtable rejects null keys and values, but every key is built from a string and every
		// value has passed the null check.
		Hashtable<String, EditableObject> layoutInfo = new Hashtable<String, EditableObject>();

		// The int array stored at (201, 43) lists the indexes that are passed to getObject(49,
		// ...); a missing array yields an empty table.
		int[] indexs = (int[]) model.getValue(201, 43);
		if (indexs != null) {
			for (int i : indexs) {
				EditableObject en = (EditableObject) model.getObject(49, i);
				if (en != null && en.getObjectType() == 10) {
					// A later object with the same first cell replaces an earlier one. For
					// example, first row 3 and column 5 give the key "r3c5".
					layoutInfo.put("r" + en.getFirstRow() + "c" + en.getFirstColumn(), en);
				}
			}
		}
		return layoutInfo;
	}

    /**
     * 清除各成员缓存
     */
    @Override
	public void dispose() {
    	super.dispose();
        model = null;
    }

    /**
     * 获得并生成所有的表格字段图形的元素
     *
     * @param model    表格字段的配置表
     * @param parent   要生成的元素的父元素
     */
    @Override
	public void exportRecord(DoorsRecord model, Element parent) {
    	this.model = model;
    	// This reads the same index array as collectCells, but exports the complementary set:
    	// every entry whose object type is not 10.
    	int[] indexs = (int[]) model.getValue(201, 43);
    	if (indexs != null) {
			for (int i : indexs) {
				EditableObject obj = (EditableObject) model.getObject(49, i);
				if (obj == null || obj.getObjectType() != 10) {
					try { // 捕捉异常, 防止一个图形失败影响所有图形
						exportShape(obj); // 导出shape
						writeGroup(parent, obj);
					} catch (Exception e) {
						ShapeUtil.logException(e);
					}
				}
			}
		}
    }
    
    /**
     * @param docContext
     * @param element
     * @param cell
     */
    public void writeGroupedCell(DoorsRecord docContext, Element element, EditableObject cell) {
		// writeGroup reads the anchor reference from shapeIds by object id, so exportShape must
		// run before it.
		model = docContext;
		exportShape(cell); // 导出shape
		writeGroup(element, cell);
	}
    
	/**
	 * Writes the sheet's own chart. The chart body goes under the root element with a fresh id,
	 * and a sized anchor referencing that id goes under element. Nothing is written if writeChart
	 * returns null.
	 */
	public void writeSheetTable(SheetView sheet, Element element) {
		model = sheet.getRecord();
		ChartXmlWriter cw = new ChartXmlWriter(model, (SpreadsheetXmlWriter) context);
		Element referent = cw.writeChart(sheet.getChart(), 1);
		if (referent != null) {
			//首先生成一个id到map中去，填充到正文或Sheet下不影响生成的图形的引用位置
			Element parent = writer.getRootElement();
			String id = nextId();
			Element group = writer.addGraphic(parent, id);
			writer.addChartDataRef(group, referent.attributeValue("标识符_E828"));
			
			group = writer.addAnchor(element, null, id, null);
			// The chart's state index selects the attribute set that holds the offsets stored as
			// 16197 and 16198; SheetShapeWriter writes these from the anchor's style width and
			// height.
			int acInd = sheet.getChart().getState();
			int offsetX = AttrHelper.getIntAttrNoDefault(model, acInd, 196608, 16197);
			int offsetY = AttrHelper.getIntAttrNoDefault(model, acInd, 196608, 16198);
			writer.addSizeDetail(group, offsetY, offsetX); // choice: as writeGroup, the anchor size 大小_C621 (ShapeAttributes.parseLayout)
		}
	}

	public void writeCaption(Element parent, String picPath) {
		if (parent == null)
			return;
		// The picture is added with the second fill tile mode and no name or reference.
		String file = registerResource(picPath);
		writer.addPicture(parent, emo.fc.export.UofConstants.fillTileModes[1],
				file, (String) null, (String) null);
	}

    @Override
	protected void writeCustomData(Element element, EditableObject obj) {
		// Only object type 3 carries chart data; all other types add nothing here.
		if (obj.getObjectType() == 3) {
			ChartXmlWriter cw = new ChartXmlWriter(obj.getRecord(), (SpreadsheetXmlWriter) context);
			Element converted = cw.writeChart(obj, inGroup2 ? 2 : 0); // 图表图形的导出
			if (converted != null) {
				String id = converted.attributeValue("标识符_E828");
				writer.addChartDataRef(element, id);
			}
		}
	}

    /**
     * inGroup2 brackets the export so that grouped members carry no position of their own and use
     * chart mode 2.
     */
    public void exportGroupedShape(DoorsRecord docContext, Element element, EditableObject shape) {
    	model = docContext;
    	inGroup2 = true;
    	exportShape(shape); // 导出shape
    	writeGroup(element, shape);
    	inGroup2 = false;
    }
    
	@Override
	protected void writeFillSpec(Element backgroundElem, AttributeTable attr,
			int levelIndex, int index) {
		if (backgroundElem == null)
			return;
		String reference = FillAttrKit.getFillTextValue(attr, levelIndex, index);// 引用的图片名称
		int style = FillAttrKit.getFillStyleId(attr, levelIndex, index);
		PictureWriter pw = new PictureWriter(null);
		// Style ids of 32 and above load an image file resolved from the fill's image reference.
		// Lower ids load the interned style number itself. The resulting file is registered and
		// referenced only when registration returns a name.
		if (style >= 32) {
			pw.loadSource(ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef2(attr, levelIndex, index), 3),
					(byte) 0, 1, false);
		} else {
			pw.loadSource(ConstantPool.internInteger(style), (byte) 0, 2, false);
		}
		String file = registerResource(pw.getFilePath());
		if (file != null) {
			writer.addPicture(backgroundElem, emo.fc.export.UofConstants.fillTileModes[1],
					file, null, reference);
		}
	}

	@Override
	protected void writeShapeContent(Element parent, EditableObject object) {
		SolidObjectEditor editor = object.getContent();
		if (editor != null) {
			// Only content type 7 is exported, and only when it is a TextObject.
			int type = editor.getContentType();
			if (type == 7) { // 将文本框中的内容保存起来
				Element layoutElement = writeLayout(parent, object);
				// This replaces the context's layoutContext and styleManager with those of a fresh
				// text editor document before the range is exported. The replacement stays in
				// place afterwards.
				Document2 context = ContentTypeUtil.getManager().getTextEditor(
						this.context.attrSet, 12).getDocument();
				this.context.layoutContext = context;
				this.context.styleManager = context.getAttributeStyleManager();
				Element tleGraph = addGroup(layoutElement);// 文本直接设置到布局信息上
				ComposeElement range = ((TextObject) editor).getRange();
				if (range != null) {// 转成组件中的文本
					this.context.exportComposeElement(tleGraph, range,
							5, null);
				}
			}
		}
	}
	
	public void writeBackground(Element rotateElem, AttributeTable fillAttr, int levelIndex, int level) {
		if (rotateElem == null) {
			return;
		}
		// A fill is written only when isFillTransparent is true and isFillDisabled is false.
		if (FillAttrKit.isFillTransparent(fillAttr, levelIndex, level)
				&& !FillAttrKit.isFillDisabled(fillAttr, levelIndex, level)) {
			boolean rotate = FillAttrKit.isFillTiled(fillAttr, levelIndex, level);
			writer.addRotateFillWithShape(rotateElem, rotate);
			writeFillElement(rotateElem, fillAttr, levelIndex, level);
		}
	}
	
	/*
	 * 生成对象元素
	 *
	 * @param parent
	 *            对象元素的父元素
	 * @param shape
	 *            图形
	 */
	public void writeGroup(Element parent, EditableObject shape) {
		// If the follow mode has no entry in objectLockModes, the first entry is used.
		String typeName = FileUtil2.getStringAt(
				emo.fc.export.UofConstants.objectLockModes, shape.getFollowMode());
		if (typeName == null) {
			typeName = emo.fc.export.UofConstants.objectLockModes[0]; // 默认
		}
		String refid = shapeIds.get(shape.getObjectId());
		Element group = writer.addAnchor(parent, null, refid, typeName); // choice: addShapeRef mended to addAnchor(id, graphic ref, follow mode)
		float x, y, w, h;
		x = shape.getX();
		y = shape.getY();
		w = shape.getWidth();
		h = shape.getHeight();
		// For special types, the connector's start point gives the origin and the end point gives
		// the extent.
		if (ShapeUtils2.isSpecialType(shape.getShapeType(), false)) {
			ElbowConnector elbowConnector = (ElbowConnector) shape.getShape();
			com.android.a.a.d.n.b startPoint = elbowConnector.getStartPoint();
			com.android.a.a.d.n.b endPoint = elbowConnector.getEndPoint();
			x = startPoint.a;
			y = startPoint.b;
			// The width and height are signed differences. For example, a start of (10, 20) and an
			// end of (40, 15) give w = 30 and h = -5.
			w = endPoint.a - startPoint.a;
			h = endPoint.b - startPoint.b;
		} else if (classify(shape) == 2) {
			com.android.a.a.d.p.b rect = shape.getRealBounds(); // choice: as in ShapeWriter, the shown box with rotation
			x = rect.a;
			y = rect.b;
			w = rect.c;
			h = rect.d;
		}
		// Pixel coordinates are divided by pixelsPerPoint, so the anchor holds points.
		// SheetShapeWriter multiplies by the same factor on import.
		if (!inGroup2) {
			Element xPos = writer.addPosition(group);
			Element left = writer.addHorizontal(xPos);
			writer.addRelativeValue(left, false, null, x / MeasureUtil.pixelsPerPoint);
			Element top = writer.addVertical(xPos);
			writer.addRelativeValue(top, true, null, y / MeasureUtil.pixelsPerPoint);
		}
		writer.addSizeDetail(group, h / MeasureUtil.pixelsPerPoint, w / MeasureUtil.pixelsPerPoint); // choice: setSize on the anchor is the anchor size 大小_C621, which ShapeAttributes.parseLayout reads into styleHeight/styleWidth
		
		// Rotation and flip are written after size, on the same anchor.
		writer.writeTransform(group, false, shape.getRotationAngle(), shape.getFlipState());
	}
}
