/*
 * Writes shapes out as document XML elements, turning handwriting strokes, picture fills, anchor
 * layout and shape numbering into the elements that ShapeLoader reads back in. Its overrides take
 * over from BaseShapeWriter only for their own cases, such as strokes that carry pressure values,
 * and hand every other shape back to the base writer. One instance keeps a counter across
 * writeOrder calls, so the numbering of auto-numbered shapes runs through the whole document.
 * writeGroup builds one anchor per shape, with position, size, wrap, insets, lock and protection,
 * in the shape units divided by MeasureUtil.pixelsPerPoint.
 */
package emo.fc.i.export;

import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import emo.fc.convert.PictureWriter;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractUofWriter;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;

import org.dom4j.Element;

public class ShapeExporter extends BaseShapeWriter
{
    /**
     * Auto-number counter shared by all writeOrder calls on this instance; -1 means it has not yet
     * been seeded from the record's aux value 78.
     */
    private int lastNumber;
    
	public ShapeExporter(AbstractUofWriter exporter)
	{
		super(exporter);
        lastNumber = -1;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	@Override
    protected void writePathData(Element parent, ShapeObject obj)
	{
		// Stroke points are only written as an explicit path when pressure values exist; otherwise
		// the base writer produces the path.
		AnimationObject ani = (AnimationObject) obj;
		double[] values = ani.readValues();
		if (ani.hasValueList() && values != null && values.length > 0)
		{
			float startX = obj.getLeft();
			float startY = obj.getTop();
			float[] points = ani.getNodeCoords(); // choice: the path coordinates as x,y pairs, which ElementLoader.applyPathData stores from the written M/L path via setNodeData (ShapeRtfWriter and MetafileWriter read the same path through getNodeCoords)
			StringBuffer buf = new StringBuffer();
			// Points are read as x,y pairs, and each one is made relative to the shape's left and
			// top. For example, with left 10, top 20 and points [15,25,30,40], this emits M with
			// (5,5) and then L with (20,20).
			for (int i = 0, j = points.length; i < j; )
			{
				float x, y; 
				if (i == 0)
				{
					buf.append("M");
					x = points[i++] - startX;
					y = points[i++];
				}
				else
				{
					buf.append(" ");
					buf.append("L");
					x = points[i++] - startX;
					y = points[i++];
				}
				appendPoint(buf, x, y - startY);
			}
			// The first point opens with M and later points are joined with " L", so the trim only
			// removes outer whitespace and the path begins with M.
			writer.addPath(parent, buf.toString().trim());
		}
		else
			super.writePathData(parent, obj);
	}
	
	@Override
	protected void writeComment(EditableObject editor)
	{
        ShapeObject shape = editor.getShape();
        if (!(shape instanceof AnimationObject)) return;
        
        AnimationObject ani = (AnimationObject) shape;
        // Created lazily under the same extension path that ShapeLoader.finishLinks searches, so
        // every stroke in one export shares this group.
        if (commentGroup == null)
            commentGroup = context.createExtensionElement("图形集/图形/预定义图形");

		double[] values = ani.readValues();
		if (ani.hasValueList() && values != null && values.length > 0)
		{
			Element root = writer.addHandSignature(commentGroup, shapeIds.get(Integer.valueOf(editor.getId())), editor.getLayerIndex()); // choice: the handwriting element (手写签批_F035) that ShapeLoader.finishLinks reads back onto AnimationObject
			writer.addCreationInfo(root, ani.getSubValue(), ani.getBatchNumber(), ani.getCreateTime(), AppSettings.isTrackChanges()); // choice: writeAnimation -> addCreationInfo: three strings and the erase limit that ShapeLoader.finishLinks reads back (创建者/创建批次号/创建时间 via setLabelText/setBatchNumber/setCreateTime, 限制擦除 -> AppSettings.setTrackChanges)
			StringBuffer buf = new StringBuffer();
			// Pressure values are joined with single spaces because ShapeLoader.finishLinks splits
			// this text on " " and parses each piece as a double.
			for (double v : values)
			{
				buf.append(v);
				buf.append(" ");
			}
			writer.addPressure(root, buf.toString().trim()); // choice: the space-separated pressure values (压力值_F03C) that ShapeLoader.finishLinks reads into setValueList
		}
		else
		    super.writeComment(editor);
	}

	@Override
	protected void writeFillSpec(Element parent, AttributeTable pool, int offset, int prop) // choice: the picture fill (fill type 1) as in CellWriter/ShapeWriter
	{
		if (parent == null) return;

		// Style ids from 32 upward name an image file. Lower ids are passed as an interned Integer
		// with source mode 2 instead of a path with mode 3.
		String colorValue = FillAttrKit.getFillTextValue(pool, offset, prop);
        int style = FillAttrKit.getFillStyleId(pool, offset, prop); // >= 32 时表示图片
        PictureWriter pw = new PictureWriter(null);
        if (style >= 32)
        {
            String imgPath = FillAttrKit.getFillImagePath2(pool, offset, prop);
            pw.loadSource(ImageFileHelper.getImagePath(imgPath, 3), (byte)1, 1, false);
        }
        else
            pw.loadSource(ConstantPool.internInteger(style), (byte)1, 2, false);
		// If no resource path comes back, no picture element is written and the fill is silently
		// dropped.
		String imagePath = registerResource(pw.getFilePath());

		if (imagePath != null)
			writer.addPicture(parent, UofConstants.fillTileModes[1], imagePath, null, colorValue);
	}
	
	@Override
	protected void writeShapeContent(Element parent, EditableObject editor) // choice: the text-range writer is the shape-specific content, as writeTextContent in CellWriter/ShapeWriter
	{
		SolidObjectEditor textEditor = editor.getContent();
		// Only content of type 7 is treated as a TextObject; any other content writes nothing, and
		// the cast below relies on this check.
		if (textEditor == null || textEditor.getContentType() != 7) return;

		Element g = writeLayout(parent, editor);
		g = addGroup(g);

		ComposeElement range = ((TextObject)textEditor).getRange();
		if (range != null)
            context.exportComposeElement(g, range, 5, null);
	}

	public void writeHidden(Element parent, AttributeTable pool, int offset, int prop)
	{
		if (parent == null) return;

		// Writes only when the fill is transparent and not disabled; the tiled flag is then
		// written as the rotate-with-shape setting.
		if (!FillAttrKit.isFillTransparent(pool, offset, prop) || FillAttrKit.isFillDisabled(pool, offset, prop))
			return;

		boolean rotate = FillAttrKit.isFillTiled(pool, offset, prop);
		writer.addRotateFillWithShape(parent, rotate);
		writeFillElement(parent, pool, offset, prop);
	}

    public void writeGroup(Element container, EditableObject shape)
    {
        if (shape == null) return;
        // The anchor id comes from the shapeIds map, keyed by editor id, the same lookup
        // writeComment uses for the handwriting reference.
        String id = shapeIds.get(Integer.valueOf(shape.getId()));
        Element shapeNode = writer.addAnchor(container, null, id, null);
        
        Element wp = writer.addPosition(shapeNode); // choice: the position/horizontal/vertical/size calls joined to the builder members CellWriter uses in the same passage
        Element wpHolder = writer.addHorizontal(wp);
        
        // The default geometry is the editor's bounds. Connector types and shapes classified as 2
        // replace it with bounds measured from the shape origin, or from 0 when there is no
        // origin.
        float x = shape.getLeft(true), y = shape.getTop(true), w = shape.getWidth(), h = shape.getHeight();
        
        boolean special = ShapeUtils2.isSpecialType(shape.getSubType(), false);
        if (special)
        {
        	ElbowConnector elbow = (ElbowConnector) shape.getShape();
        	n.b start = elbow.getStartBounds();
        	n.b end = elbow.getEndBounds();
        	n off = shape.getOrigin(); // choice: the offset subtracted here is the shape origin, as BaseShapeWriter.writeVertices subtracts it
        	float dx =  off == null ? 0 : (float)off.a();
			float dy =  off == null ? 0 : (float)off.b();

        	x = start.a - dx;
        	y = start.b - dy;
        	// Width and height are end minus start, so they can be negative when a connector runs
        	// left or up.
        	w = end.a - start.a;
        	h = end.b - start.b;
        }
        else if (classify(shape) == 2)
        {
        	p.b fr = shape.getFloatBounds();
        	n off = shape.getOrigin(); // choice: as above, the origin
        	float dx =  off == null ? 0 : (float)off.a();
			float dy =  off == null ? 0 : (float)off.b();
			
        	x = fr.a - dx;
        	y = fr.b - dy;
        	w = fr.c;
        	h = fr.d;
        }
        
		// 对齐方式 以及绝对坐标值
		
		byte pValue = shape.getHorAlignTo();
		// Alignment bytes outside the table ranges (0–3 for relative-to, 0–4 for position) become
		// null. ShapeLoader.indexDataElements maps the same ranges back with indexOf.
		String posH = (pValue == 0 || pValue == 1
				|| pValue == 2 || pValue == 3) ? UofConstants.horizontalRelativeTo[pValue]
				: null;
		pValue = shape.getHorAlignType();
		String offH = (pValue == 0 || pValue == 1
				|| pValue == 2 || pValue == 3
				|| pValue == 4) ? UofConstants.horizontalPositions[pValue] : null;

		// Without a named horizontal position, the absolute x is written in points. ShapeLoader
		// multiplies it back by scale and pixelsPerPoint and sets the alignment type to -1.
		if (offH == null)
			writer.addRelativeValue(wpHolder, false, posH, (x / MeasureUtil.pixelsPerPoint));
		else
			writer.addRelativeToReference(wpHolder, posH, offH);
		pValue = shape.getVerAlignTo();
		String posV = (pValue == 0 || pValue == 1
				|| pValue == 2 || pValue == 3) ? UofConstants.verticalRelativeTo[pValue]
				: null;
        pValue = shape.getVerAlignType();
        String offV = (pValue == 0 || pValue == 1
        		|| pValue == 2 || pValue == 3
        		|| pValue == 4) ? UofConstants.verticalPositions[pValue] : null;
        wpHolder = writer.addVertical(wp);

        if (offV == null)
        	writer.addRelativeValue(wpHolder, true, posV, (y / MeasureUtil.pixelsPerPoint));
        else
        	writer.addRelativeRef(wpHolder, posV, offV);

        // Height is passed before width, matching this builder call's parameter order.
        writer.addSizeDetail(shapeNode, (h / MeasureUtil.pixelsPerPoint), (w / MeasureUtil.pixelsPerPoint)); // choice: the anchor size 大小_C621, which ShapeAttributes.parseLayout reads into styleHeight/styleWidth

        // 版式类型
        
        pValue = shape.getLayoutType();
        // Layout types 0–5 map to textWrapTypesAlt. ShapeLoader restores any unmatched wrap value
        // as layout type 6.
        String layout = (pValue == 0 || pValue == 1
                || pValue == 2 || pValue == 3
                || pValue == 4 || pValue == 5) ? UofConstants.textWrapTypesAlt[pValue]
                : null;
        
        // 环绕文字
        
        pValue = shape.getWrapTextType();
        String wrapMode = (pValue == 0 || pValue == 1
                || pValue == 2 || pValue == 3) ? UofConstants.floatingSideModes[pValue]
                : null;
        
        writer.addWrap(shapeNode, layout, wrapMode, null);
        
        writer.addInsets(shapeNode, shape.getLevelLeft(false), shape.getLevelUp(false), shape.getLevelRight(false), shape.getLevelDown(false)); // choice: the anchor's wrap distances 边距_C628, read back by ShapeAttributes.parseLayout into setLevelLeft/Up/Right/Down (ShapeLoader)
        
        writer.addLockAndOverlap(shapeNode, shape.isAnchorLock(), shape.isAllowOverlap());
        
        writer.addProtection(shapeNode, false, shape.isPositionLocked(), shape.isSizeLocked()); // choice: 保护_C62A, read back by ShapeLoader into setPositionLocked/setSizeLocked
    }
    
    @Override
    protected void writeOrder(Element parent, EditableObject editor) // choice: the top-level shape number is the order hook (writeOrder skips grouped shapes too)
    {
        // Shapes inside a group, or written while inGroup is set, get no level element at all.
        if (editor.getGroup() != null || inGroup) return; // choice: twin BaseShapeWriter.writeOrder:2342 numbers only shapes with getGroup() == null and !inGroup

        // "1" is also the level ShapeLoader.afterBuild assumes when the attribute is missing.
        String startNum = "1";
        
        DoorsRecord ctx = editor.getRecord();
        if (ctx != null)
        {
            int type = editor.getShapeType();
            // Both types draw on the document-wide counter: it is seeded once from aux value 78
            // and then incremented before each use. With a seed of 4, successive shapes get "5",
            // "6" and so on. With no seed the counter starts at -1, so the first shape gets "0".
            if (type == 9 || type == 13)
            {
                // 这两种类型的图形有自动编号的功能
                // 自动编号是整个文档的编号

                if (lastNumber == -1)
                {
                    Object value = AuxSheetUtil.getAuxValue(ctx, 78, 1);
                    if (value != null)
                        lastNumber = ((Integer) value).intValue();
                }
                
                startNum = String.valueOf(++lastNumber);
            }
            else
            {
                // Other shapes take their number from their position among the first j ids of aux
                // array 77, where j is aux value 78 (0 when absent).
                int[] ids = (int[]) AuxSheetUtil.getAuxValue(ctx, 77, 1);
                Integer cto = (Integer) AuxSheetUtil.getAuxValue(ctx, 78, 1);
                int j = cto != null ? cto.intValue() : 0;
                if (ids != null)
                {
                    int id = editor.getId();
                    for (int i = 0; i < j; ++i)
                    {
                        if (ids[i] == id)
                        {
                            // 找到了本编辑器
                            
                            int number;
                            // Layout type 4 gives negative numbers: with j = 3, index 0 yields -5.
                            // ShapeLoader sorts levels ascending, so these shapes come before all
                            // positively numbered ones.
                            if (editor.getLayoutType() != 4)
                                number = i + 1;
                            else
                                number = -j - 2 + i;
                            startNum = String.valueOf(number);
                            break;
                        }
                    }
                }
            }
        }

        writer.addLevel(parent, startNum); // choice: the 层次_8063 level the base writeOrder writes with addLevel; ShapeLoader.afterBuild reads it (default 1) to order the shapes
    }
}
