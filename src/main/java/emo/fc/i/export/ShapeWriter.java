/*
 * Writes the objects of a ShapeGroup2 as anchor elements. The inherited exportShape produces each
 * graphic, and the private writeGroup adds position, size, a placeholder type derived from the
 * wrap type, and the transform. The model field is set by exportModel, writeShape and
 * writeBackground, and it must be set before exporting because the color hooks read theme colors
 * from it. writeLayoutSlots adds placeholder anchors for a layout, and writeShapeContent sends
 * text box content to the context's compose-element export.
 */
package emo.fc.i.export;

import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export2.AbstractUofWriter;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.model.ComposeElement;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import app.wp.control.TextObject;

import org.dom4j.Element;

/**
 * 一个负责生成 xml 图形对象的类
 */
public class ShapeWriter extends BaseShapeWriter {

	/**
	 * 数据模型
	 */
	private ShapeGroup2 model;

	/**
	 * 初始化
	 */
    public ShapeWriter(AbstractUofWriter context) {
        super(context);
    }

	/**
	 * 生成图形的对象元素, 包括位置、大小和环绕方式
	 *
	 * @param parent	对象元素的父元素
	 * @param shape		图形
	 */
	private void writeGroup(Element parent, EditableObject shape) {
		// The anchor reference is the id that shapeIds holds for this object, so exportShape runs
		// before this method.
		String refid = shapeIds.get(shape.getObjectId());
		Element group = writer.addAnchor(parent, null, refid, null);
		float x = shape.getX();
		float y = shape.getY();
		float w = shape.getWidth();
		float h = shape.getHeight();
		// A special-type connector uses its start and end points. The resulting w and h are end
		// minus start, so they can be negative.
		if (ShapeUtils2.isSpecialType(shape.getShapeType(), false)) {
			ElbowConnector connector = (ElbowConnector) shape.getShape();
			n.b startPoint = connector.getStartPoint();
			n.b endPoint = connector.getEndPoint();
			x = startPoint.a;
			y = startPoint.b;
			w = endPoint.a - startPoint.a;
			h = endPoint.b - startPoint.b;
		} else if (classify(shape) == 2 && shape.getLinkedObject() == null) {
			p.b rect = shape.getRealBounds(); // choice: the transformed bounds are the shown box with rotation (getRealBounds = getBounds(4))
			x = rect.a;
			y = rect.b;
			w = rect.c;
			h = rect.d;
		}
		Element xPos = writer.addPosition(group);
		Element left = writer.addHorizontal(xPos);
		writer.addRelativeValue(left, false, null, x / MeasureUtil.pixelsPerPoint);
		Element top = writer.addVertical(xPos);
		writer.addRelativeValue(top, true, null, y / MeasureUtil.pixelsPerPoint);
		writer.addSizeDetail(group, h / MeasureUtil.pixelsPerPoint, w / MeasureUtil.pixelsPerPoint); // choice: setSize on the anchor is the anchor size 大小_C621, which ShapeAttributes.parseLayout reads into styleHeight/styleWidth
		int wrapType = shape.getWrapType();
		// 该范围内的图形类型不输出环绕方式
		if (shape.getShapeType() > 188 && shape.getShapeType() < 201) {
			wrapType = -1;
		}
		// Only wrap types 4 and 11 set the thumbnail flag. The placeholder name is still looked up
		// for them.
		if (wrapType == 4 || wrapType == 11) {
			writer.addShowThumbnail(group, true); // choice: the anchor attribute 是否显示缩略图_C630 that ShapeXmlWriter:159 reads back beside the placeholder type to resolve types 4 and 11
		}
		String typeName = emo.fc.export.ColorUtil.getPlaceholderName(wrapType); // choice: getPlaceholderName, the one member of the type -> placeholder name job (twin ShapeExporter:286 writes getPlaceholderType through it)
		if (typeName != null) {
			writer.addPlaceholder(group, typeName); // choice: the anchor's placeholder type (占位符_C626 类型_C627), read back by ShapeAttributes as placeholderType; the slot anchors below write the same getPlaceholderName name so
		}
		writer.writeTransform(group, false, shape.getRotationAngle(), shape.getFlipState());
	}

	/**
	 * 颜色为空时按主题色索引取颜色
	 */
	@Override
	protected com.android.a.a.g adjustColorValue(com.android.a.a.g color, int count) {
		// The theme lookup runs only when no explicit color exists and the index is between 0 and
		// 7. Otherwise the argument is returned unchanged.
		if (color == null && count >= 0 && count <= 7) {
			color = ShapeUtil.getColorAt(model, count);
		}
		return color;
	}

	/**
	 * 按颜色索引取颜色, 取不到时使用默认颜色
	 */
	@Override
	protected com.android.a.a.g resolveColorOrDefault(com.android.a.a.g color, int count, com.android.a.a.g defaultColor) {
		// Indexes 0 to 7 always replace the given color with the model's color at that index.
		// Indexes 8 to 11 read the scheme array directly, and only when it has exactly 12 entries;
		// for example, count 9 yields colors[9], and a null entry becomes g.c. Any remaining null
		// falls back to defaultColor.
		if (count >= 0 && count <= 7) {
			color = ShapeUtil.getColorAt(model, count);
		} else if (count >= 8 && count <= 11) {
			if (model != null) {
				ColorScheme scheme = model.getHeight2();
				if (scheme != null) {
					com.android.a.a.g[] colors = scheme.getColors();
					if (colors != null && colors.length == 12) {
						color = colors[count];
						if (color == null) {
							color = com.android.a.a.g.c;
						}
					}
				}
			}
		}
		if (color == null) {
			color = defaultColor;
		}
		return color;
	}

	/**
	 * 获取填充颜色
	 * @param attr			属性表
	 * @return
	 */
	@Override
	protected com.android.a.a.g getColorValue(AttributeTable attr, int paramType, int index) {
		// The default passed is null, so an unresolved fill color comes back as null.
		com.android.a.a.g gf = FillAttrKit.getFillColorByRef(attr, paramType, index);
		return resolveColorOrDefault(gf, FillAttrKit.getFillCount(attr, paramType, index), null);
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
     * 生成对象元素
     *
     * @param parent	对象元素的父元素
     * @param shape		图形
     */
	public void writeShape(ShapeGroup2 model, EditableObject shape, Element parent) {
		this.model = model;
		exportShape(shape); // 导出shape
		writeGroup(parent, shape);
	}

    /**
     * 生成对象及其子对象的对象元素
     *
     * @param parent	对象元素的父元素
     */
	@Override
	public void exportModel(ShapeGroup2 model2, Element parent) {
		// Only top-level objects, those without a parent, are exported here. A failure in one
		// object is logged and the loop continues.
		this.model = model2;
		EditableObject[] objects = model2.getPage();
		if (objects != null) {
			for (EditableObject o : objects) {
				if (o.getParentObject() == null) {
					try {
						exportShape(o); // 导出shape
						writeGroup(parent, o);
					} catch (Exception e) {
						ShapeUtil.logException(e);
					}
				}
			}
		}
	}

	/**
	 * 导出填充
	 */
	public void writeBackground(ShapeGroup2 model, Element parent, AttributeTable attr, int level, int index) {
		this.model = model;
		if (parent == null) {
			return;
		}
		// The fill is written only when it is transparent and not disabled. The tiled flag becomes
		// the rotate-with-shape setting.
		if (FillAttrKit.isFillTransparent(attr, level, index)
				&& !FillAttrKit.isFillDisabled(attr, level, index)) {
			boolean rotate = FillAttrKit.isFillTiled(attr, level, index);
			writer.addRotateFillWithShape(parent, rotate);
			writeFillElement(parent, attr, level, index);
		}
	}

	/**
	 * 导出几何形状
	 */
	public void writeGeometryPath(Element backgroundElem, EditableObject shape) {
		ShapeObject shapeObj = shape.getShape();
		if (shapeObj == null) {
			return;
		}
		// The attribute is added only for a non-empty path; an object without a ShapeObject is
		// skipped.
		String ope = buildPath(shapeObj, true);
		if (ope != null && ope.length() > 0) {
			//导出路径
			backgroundElem.addAttribute("路径_6BD6", ope);
		}
	}

	/**
	 * 生成默认使用图层的对象元素
	 *
	 * @param layoutinfo		布局信息
	 */
	public void writeLayoutSlots(Element parent, LayoutInfo layoutinfo) {
		// Each slot gets a new id, an empty graphic under the root, and an anchor under parent
		// that references the graphic. A slot whose placeholder name is null gets no placeholder.
		int count = layoutinfo.getLayoutKind();
		if (count <= 0) {
			return;
		}
		Element body = writer.getRootElement();
		for (int i = 0; i < count; i++) {
			String id = nextId();
			writer.addGraphic(body, id);// 在正文下新建一个对象
			Element slot = writer.addAnchor(parent, null, id, null);
			String name = emo.fc.export.ColorUtil.getPlaceholderName(layoutinfo.getSlot(i)); // choice: getPlaceholderName, as at :98
			if (name != null) {
				writer.addPlaceholder(slot, name); // choice: the slot anchor gets its placeholder type via the written addPlaceholder (占位符_C626 类型_C627), read back by SlideXmlLoader:817
			}
		}
	}

	@Override
	protected void writeLineFill(Element backgroundElem, AttributeTable attr, int levelIndex, int index) { // choice: it writes the line colour (addLineColor), so it overrides writeLineFill
		// An effect index of -1 takes the referenced color, or no color with the flag set when the
		// fill is solid. An index of 2 takes the plain fill color. In both cases a color index
		// from 0 to 7 replaces the color with the model's color. Any other index writes a null
		// color and false.
		int linkLevel = FillAttrKit.getFillEffectIndex(attr, levelIndex, index);
		com.android.a.a.g name = null;
		boolean rotate = false;
		if(linkLevel == -1) {
			if (FillAttrKit.isFillSolid(attr, levelIndex, index)) {
				rotate = true;
			} else {
				name = FillAttrKit.getFillColorByRef(attr, levelIndex, index);
				int count = FillAttrKit.getFillCount(attr, levelIndex, index);
				if (count >= 0 && count <= 7) {
					name = ShapeUtil.getColorAt(model, count);
				}
			}
		} else if(linkLevel == 2) {
			name = FillAttrKit.getFillColor(attr, levelIndex, index);
			int count = FillAttrKit.getFillIndex(attr, levelIndex, index);
			if (count >= 0 && count <= 7) {
				name = ShapeUtil.getColorAt(model, count);
			}
		}
		writer.addLineColor(backgroundElem, name, rotate);
	}

	@Override
	protected void writeFillSpec(Element backgroundElem, AttributeTable attr, int levelIndex, int index) {
		if (backgroundElem == null)
			return;
		String reference = FillAttrKit.getFillTextValue(attr, levelIndex, index);// 引用的图片名称
		int style = FillAttrKit.getFillStyleId(attr, levelIndex, index);
		PictureWriter pw = new PictureWriter(null);
		// This matches CellWriter.writeFillSpec except that the load call gets byte 2 instead of
		// 0.
		if (style >= 32) {
			pw.loadSource(ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef2(attr, levelIndex, index), 3),
					(byte) 2, 1, false);
		} else {
			pw.loadSource(ConstantPool.internInteger(style), (byte) 2, 2, false);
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
			int type = editor.getContentType();
			if (type == 7) {
				// A text box whose wrap type is not 12 turns off the context's shared
				// overlapAllowed flag for the rest of the export.
				if (context.overlapAllowed && object.getWrapType() != 12) {
					context.overlapAllowed = false;
				}
				Element tleGraph = addGroup(writeLayout(parent, object)); // 生成布局信息
				String refid = shapeIds.get(object.getObjectId());
				ComposeElement range = ((TextObject) editor).getRange();
				if (range != null) {
					// The shape's own reference id is passed with the range, so the exported text
					// is tied to this anchor.
					context.exportComposeElement(tleGraph, range, 5, refid);
				}
			}
		}
	}
}
