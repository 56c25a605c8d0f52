/*
 * Reads shapes back from document XML and rebuilds them as EditableObjects in the record given to
 * the constructor, which loads the document at once. indexDataElements builds the shape referenced
 * by an anchor element, then applies the parsed layout: alignment, wrap, locks, margins and
 * bounds, with lengths in points scaled by host.scale and MeasureUtil.pixelsPerPoint. afterBuild
 * records each shape's level in a sorted list. finishLinks then restores handwriting data from the
 * extension group, adds shapes to layers in ascending level order, and links pending shapes.
 * release drops the level map and list.
 */
package emo.fc.i.export;

import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractDocumentLoader;
import emo.style.PictureObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;
import emo.editor.control.EditableObject;
import emo.doors.settings.AppSettings;
import emo.g.style.BulletAttrs;
import emo.graphics.shape.animation.AnimationObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class ShapeLoader extends ElementLoader
{
	/**
	 * Maps each level value to the shape last built with it; sortedIds holds the same levels in
	 * ascending order for finishLinks.
	 */
	private HashMap<Integer, EditableObject> shapeMap;
	private ArrayList<Integer> sortedIds;
	
	public ShapeLoader(AbstractDocumentLoader host, DoorsRecord context)
	{
		super(host);
		this.context = context;
		
		loadFromDocument();
	}
		
	private void registerShape()
	{
		// For type-0 shapes with a known pixel size, crop values are rescaled by the ratio of the
		// written style size to that size. For example, a left crop of 10 with styleWidth 200 and
		// width 100 becomes 20. Zero crops and equal sizes are left alone.
		if (current.getShapeType() == 0 && props.width != -1 && props.height != -1)
		{
			PictureObject pic = (PictureObject) current.getContent();
			float off = pic.getCropLeft();
			if (off != 0 && NumberParser2.parseFloat(props.styleWidth, 0) != props.width)
				pic.setCropLeft(off * NumberParser2.parseFloat(props.styleWidth, 0) / props.width);
			
			off = pic.getCropRight();
			if (off != 0 && NumberParser2.parseFloat(props.styleWidth, 0) != props.width)
				 pic.setCropRight(off * NumberParser2.parseFloat(props.styleWidth, 0) / props.width);

			off = pic.getCropTop();
			if (off != 0 && NumberParser2.parseFloat(props.styleHeight, 0) != props.height)
				 pic.setCropTop(off * NumberParser2.parseFloat(props.styleHeight, 0) / props.height);

			off = pic.getCropBottom();
			if (off != 0 && NumberParser2.parseFloat(props.styleHeight, 0) != props.height)
				pic.setCropBottom(off * NumberParser2.parseFloat(props.styleHeight, 0) / props.height);
		}
	}
	
	public int loadFromElement(Element elem, AttributeTable pool, int offset, int retrvStyle)
	{
		if (elem == null) return -1;
		
		// One ShapeAttributes object is reused across calls and reset, so its fields describe only
		// the element parsed last.
		if (props == null)
			props = new ShapeAttributes(host);
		else
			props.reset();
		
		// 首先检测填充
		
		props.parseFill(elem);
		return resolveFill(props.fillKind, pool, offset, retrvStyle); // choice: the written fill-by-kind form of ElementLoader
	}
	
	@Override
	protected void afterLoad()
	{
		// The current aux count of table 49 serves as the new id, and the shape is added to that
		// table; id and group id are set to the same value.
		int id = AuxSheetUtil.getCount(context, 49);
		AuxSheetUtil.addObject(host.document, context, 49, id, current);
		current.setId(id);
		current.setGroupId(id);
		current.setAuxType(1);
	}
	
	public EditableObject indexDataElements(Element dataElement)
	{
		// Returns null when no shape elements were indexed, or when parsing produced no current
		// shape. parseLayout still runs before the second check.
		if (elementsById == null) return null;
		
		String tmp = dataElement.attributeValue("图形引用_C62E");
		if (tmp != null)
		{
			Element shape = elementsById.get(tmp);
			if (shape != null)
				buildShapeFromElement(shape, false);
		}

		props.parseLayout(dataElement);
		if (current == null) return null;

		registerShape();
		// A missing style size gives 0. For example, 72 points at scale 1 becomes 72 ×
		// pixelsPerPoint.
		float width = (props.styleWidth != null ? (float)(NumberParser2.parseFloat(props.styleWidth, 0) * host.scale * MeasureUtil.pixelsPerPoint ) : 0);
		float height = (props.styleHeight != null ? (float)(NumberParser2.parseFloat(props.styleHeight, 0) * host.scale * MeasureUtil.pixelsPerPoint ) : 0);
		
		int av;
		
		float left = 0;
		av = ColorUtil.indexOf(UofConstants.horizontalRelativeTo, props.horizontalRelativeTo);
		// Relative-to values that are unknown or missing default to index 2.
		if (av >= 0 && av < 4)
			current.setHorAlignTo((byte)av);
		else
			current.setHorAlignTo((byte)2);
		
		av = ColorUtil.indexOf(UofConstants.horizontalPositions, props.horizontalRefPoint);
		// A named position wins over an absolute value. If neither exists, the alignment type is
		// left unchanged and left stays 0.
		if (av >= 0 && av < 5)
			current.setHorAlignType((byte)av);
		else if (props.horizontalAbsValue != null)
		{
			current.setHorAlignType((byte)-1);
			left = (float)(NumberParser2.parseFloat(props.horizontalAbsValue) * host.scale * MeasureUtil.pixelsPerPoint);
		}
		
		float top = 0;
		// Relative-to indexes 0 and 1 fix the shape so text does not move it. Index 3, and every
		// other value (which falls back to 2), lets text move it.
		if (UofConstants.verticalRelativeTo[0].equals(props.verticalRelativeTo))
		{
			current.setVerAlignTo((byte)0);
			current.setMovedByText(false);
		}
		else if (UofConstants.verticalRelativeTo[1].equals(props.verticalRelativeTo))
		{
			current.setVerAlignTo((byte)1);
			current.setMovedByText(false);
		}
		else
		{
			if (UofConstants.verticalRelativeTo[3].equals(props.verticalRelativeTo))
				current.setVerAlignTo((byte)3);
			else
				current.setVerAlignTo((byte)2);
			current.setMovedByText(true);
		}
		
		av = ColorUtil.indexOf(UofConstants.verticalPositions, props.verticalRefPoint);
		if (av >= 0 && av < 5)
			current.setVerAlignType((byte)av);
		else if (props.verticalAbsValue != null)
		{
			current.setVerAlignType((byte)-1);
			top = (float)(NumberParser2.parseFloat(props.verticalAbsValue) * host.scale * MeasureUtil.pixelsPerPoint);
		}
		
		av = ColorUtil.indexOf(UofConstants.textWrapTypesAlt, props.wrapMode);
		if (av >= 0 && av < 6)
			current.setLayoutType((byte)av);
		else
		{
			current.setLayoutType((byte)6);
		}
		
		// A wrap text value not in these four leaves the shape's wrap text type unchanged.
		if ("left".equals(props.wrapText))
			current.setWrapTextType((byte)1);
		else if ("right".equals(props.wrapText))
			current.setWrapTextType((byte)2);
		else if ("both".equals(props.wrapText))
			current.setWrapTextType((byte)0);
		else if ("largest".equals(props.wrapText))
			current.setWrapTextType((byte)3);
		
		// 以下是各个标志
		
		current.setAnchorLock(props.locked);
		current.setAllowOverlap(props.allowOverlap);
		current.setPositionLocked(props.protectPosition);
		current.setSizeLocked(props.protectSize);

		// 各个边框的距离
		
		if (props.topMargin != null)
			current.setLevelUp((float)(NumberParser2.parseFloat(props.topMargin, 0) * host.scale * MeasureUtil.pixelsPerPoint));

		// Unparsable left and right margins fall back to 9 points, while top and bottom fall back
		// to 0.
		if (props.leftMargin != null)
			current.setLevelLeft((float)(NumberParser2.parseFloat(props.leftMargin, 9) * host.scale * MeasureUtil.pixelsPerPoint));
		
		if (props.rightMargin != null)
			current.setLevelRight((float)(NumberParser2.parseFloat(props.rightMargin, 9) * host.scale * MeasureUtil.pixelsPerPoint));
		
		if (props.bottomMargin != null)
			current.setLevelDown((float)(NumberParser2.parseFloat(props.bottomMargin, 0) * host.scale * MeasureUtil.pixelsPerPoint));

		// Bounds are given as left, top, right, bottom, so right and bottom add the scaled size to
		// the position.
		current.setBounds(left, top, left + width, top + height, true);
		current.setCoordinateState((byte)1);
		
		applyDefaultFill(current);

		// Shapes that are not placeholders get an aux id here; placeholders keep their existing id.
		if (!current.isPlaceholder()) // choice: the UOF1 twin ShapeLoader (mode 1) guards the same aux-id step with !isPlaceholder()
			afterLoad();
		// A shape without a level is layered at once; shapes with a level are layered later by
		// finishLinks in ascending order.
		if (props.level == null)
			// shape还没放入Layer中
			((WPShapeMediator)host.document.getHandler(2)).addLayer(current.getId());
		return current;
	}
	
	@Override
	protected void afterBuild()
	{
		// A missing or unparsable level counts as 1.
		int level = NumberParser2.parseInt(props.level, 1);
		if (shapeMap == null)
		{
			shapeMap = new HashMap<Integer, EditableObject>();
			sortedIds = new ArrayList<Integer>();
		}
		
		shapeMap.put(level, current);
		
		// 按层次值有序插入
		if (sortedIds.size() == 0)
			sortedIds.add(level);
		else
		{
			int i = 0;
			int len = sortedIds.size();
			if (len <= 0) return;
			if (level < sortedIds.get(0))
				sortedIds.add(i, level);
			else
			{
				while(i < len)
				{
					if (level > sortedIds.get(i))
						++i;
					else
						break;
				}
				
				if (i == len)
					sortedIds.add(level);
				else
					sortedIds.add(i, level);
			}
				
		}
	}

	@Override
	public void release()
	{
		super.release();
		
		if (shapeMap != null)
		{
			shapeMap.clear();
			shapeMap = null;
		}
		
		if (sortedIds != null)
		{
			sortedIds.clear();
			sortedIds = null;
		}
	}

	@Override
	public void finishLinks()
	{
		// The base links are resolved before handwriting data is applied to the shapes found by
		// name.
		super.finishLinks();
		
		Element collection = host.findExtension("图形集/图形/预定义图形");
		if (collection != null && shapesByName != null)
		{
			List<Element> list = collection.elements();
			if (list != null)
			{
				EditableObject target;
				for (int i = 0, j = list.size(); i < j; ++i)
				{
					Element item = list.get(i);
					if ("手写签批_F035".equals(item.getName()))
					{
						target = shapesByName.get(item.attributeValue("图形引用_F036"));
						// Handwriting data only applies to shapes of type 1 with sub type 0; other
						// references are skipped.
						if (target != null && target.getShapeType() == 1 && target.getSubType() == 0)
						{
							AnimationObject ani = (AnimationObject) target.getShape();
							target.setHideState(ColorUtil.parseInt(item.attributeValue("是否隐藏_F037"), 0));
							String creator = item.attributeValue("创建者_F038");
							String createTime = item.attributeValue("创建批次号_F039");
							String createTime2 = item.attributeValue("创建时间_F03A");
							// Only "1" enables the limit, and the global setting is overwritten by
							// each item, so the last item decides it.
							boolean limit = "1".equals(item.attributeValue("限制擦除_F03B"));
							Element force = item.element("压力值_F03C");
							
							if (creator != null)
								ani.setLabelText(creator); // choice: the stroke's creator is its label text (0x7f80), the user name ObjectEditor compares before an erase
							if (createTime != null)
								ani.setBatchNumber(createTime);
							if (createTime2 != null)
								ani.setCreateTime(createTime2);
							AppSettings.setTrackChanges(limit);

							if (force != null)
							{
								String forces = force.getText();
								if (forces != null && forces.length() > 0)
								{
									// Pieces that do not parse as doubles become 0. After setting
									// the list, value tracking is turned on and the scale is taken
									// from the shape's attributes.
									String[] values = forces.split(" ");
									ArrayList<Double> array = new ArrayList<Double>();
									for (String v : values)
										array.add(ColorUtil.parseDouble(v, 0));
									ani.setValueList(array);
									ani.enableValueTracking(true);
									ani.setAnimationScale(BulletAttrs.getBulletSize(target.getAttributes(), target.getTypeCodeC(), target.getDepthValue())); // choice: key and row of BulletAttrs.getBulletSize as the first-commit twins ObjectEditor:1562 and RecordParser pass them (getTypeCodeC(), getDepthValue()); setScale -> setAnimationScale, whose comment reads "scales the pen values to the given line width", the width getBulletSize reads
								}
							}
						}
					}
				}
			}
		}
		
		if (sortedIds != null)
		{
			int level;
			EditableObject editor;
			// Shapes are added to layers in ascending level order, which is why the writer's
			// negative levels end up first.
			for (int i = 0, j = sortedIds.size(); i < j; ++i)
			{
				level = sortedIds.get(i);
				editor = shapeMap.get(level);
				if (editor != null)
					((WPShapeMediator)host.document.getHandler(2)).addLayer(editor.getId());
			}
		}
		
		if (pendingShapes != null)
			linkPendingShapes();
	}
}
