package emo.fc.i.export;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import emo.d.formula.FormulaConstants;
import emo.ole.embed.EmbeddedPicture;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.para.FileUtil2;
import emo.fc.export2.AbstractUofWriter;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import app.shape.edit.ObjectRotator;
import app.shape.edit.ShapeFlags;
import emo.drawing.shape.GroupShape;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import emo.shape.TextArtShape;
import emo.style.PictureObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import emo.pg.model.group.ShapeGroup2;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public abstract class BaseShapeWriter {
	protected Element commentGroup;
	protected ResourceWriter resourceWriter;
	public Vector<EditableObject> pendingShapes;
	public HashMap<Integer, String> shapeIds;
	private HashMap<Integer, String> pathNames;
	/**
	 * 序号
	 */
	private int idCounter;
	private StringBuffer nameBuffer;
	private StringBuffer numberBuffer;
	private Element hyperlinkGroup;
	private Element shadowGroup;
	private int orderIndex;
	protected boolean inGroup;
	private Element pictureGroup;
	protected AbstractUofWriter context;
	protected GraphicsXmlBuilder writer;

	private AttributeTable doc;

	/**
	 * Creates a new object.
	 * @param context
	 */
	protected BaseShapeWriter(AbstractUofWriter context) {
		this.context = context;
		writer = new GraphicsXmlBuilder(context);
		doc = context.attributeStore;
	}

	/**
	 * 判断对象，确定不同的属性值：1-类型0、17或超出范围的类型，2-表格、组等，3-类型15、24，其余返回-1
	 * @param obj
	 * @return byte
	 */
	public static byte classify(EditableObject obj) { // choice: static (reads only the object) so that the UOF 1 writer emo.fc.export.ShapeExporter calls it as its getDrawingType
		int type = obj.getType();
		int subType = obj.getShapeType();
		if (type == 0 || type == 17 || type > 10000) {
			return 1;
		}
		if (subType >= 204 && subType <= 282
				|| subType == 100
				|| subType == 19
				|| type == 5
				|| type == 6
				|| type == 8
				|| type == 9
				|| type == 12
				|| type == 13 && !obj.isEditableText() || type == 14 // choice: first-commit twin oox ShapeWriter:2091 makes the same type-13 test with isEditableText
				&& obj.getData() != null || type == 27
				|| subType >= 189 && subType <= 200) {
			return 2;
		}
		if (type == 11) {
			int curveType = obj.getSubType(); // choice: twin oox ShapeWriter:2095 and MetafileWriter:1881 make the same type-11 test (4, 11) on the sub shape type
			// Curve types 4 and 11 are treated like ordinary shapes. Every other type-11 object
			// counts as kind 2.
			if (curveType == 4 || curveType == 11) {
				return -1;
			}
			return 2;
		}
		if (type == 24 || type == 15) {
			return 3;
		}
		if (type == 1) {
			if (subType == 500 || subType == 501
					|| subType == 502 || subType == 503) {
				return 2;
			}
			return -1;
		}
		return -1;
	}

	private void writeImage(Element p, EditableObject obj) {
		int type = obj.getType();
		String path;
		SolidObjectEditor po = obj.getContent(); // choice: as the first-commit UOF twin ShapeExporter tests getContent() instanceof EmbeddedPicture
		if (type == 17 && po instanceof EmbeddedPicture) {
			EmbeddedPicture ei = (EmbeddedPicture) po;
			path = ei.getPath();
			// Failure to convert the .ezf path is swallowed, and the original path is registered
			// unchanged.
			if (path != null && path.endsWith(".ezf")) {
				try {
					path = ZlibFileCodec.toEofPath(path);
				} catch (Exception e) {
				}
			}
			if (path != null) {
				path = registerResource(path);
			} else {
				return;
			}
		} else if ((type == 5 || type == 6) && po instanceof PlayableMedia) {
			PlayableMedia pm = (PlayableMedia) po;
			path = pm.getPath();
			if (path == null) {
				return;
			}
			File f = new File(path);
			// Media files larger than 10 MiB (10 * 1024 * 1024 = 10485760 bytes) are registered
			// with delete false, which links them by external location instead of embedding them.
			// Missing files still take the embedded path.
			boolean delete = !f.exists() || f.length() <= 10 * 1024 * 1024;
			path = registerFileResource(path, delete);
		} else {
			return;
		}
		writer.addOtherObjectRef(p, path); // choice: media and embedded files go to the other-object reference (8038), the shape's own image to addImageDataRef
	}

	private void writeVertices(Element p, EditableObject obj) {
		ShapeObject shapObj = obj.getShape();
		int type = obj.getShapeType();
		if (ShapeUtils2.isSpecialType(type, false)) {
			com.android.a.a.d.n.b[] ps = ((ElbowConnector) shapObj).getControlPoints(); // choice: the turn points are the connector's bends
			if (ps != null) {
				com.android.a.a.d.n d = obj.getOrigin();
				float x = d == null ? 0 : (float) d.a();
				float y = d == null ? 0 : (float) d.b();
				for (int i = 0, len = ps.length; i < len; i++)
					writer.addControlPoint(p, Float.toString(ps[i].a - x),
							Float.toString(ps[i].b - y));
			}
		} else {
			int[] xy = shapObj.getAdjustments(); // choice: the adjust values in x,y pairs, as the first-commit twin ShapeExporter writes 控制点 for a non-connector and ElementLoader.applyPathPoints reads them back with setAdjustValue
			if (xy != null) {
				int i = 0;
				// The int array holds interleaved x,y pairs; i advances twice per pass. An
				// odd-length array writes its last x with a null y.
				for (int len = xy.length; i < len; i++) {
					int x = xy[i++];
					if (i < len) {
						int y = xy[i];
						writer.addControlPoint(p, Integer.toString(x), Integer.toString(y));
					} else {
						writer.addControlPoint(p, Integer.toString(x), null); // choice: addVertex read as addControlPoint (it also takes a null y)
					}
				}
			}
		}
	}

	private void writeFlipAttrs(Element p, EditableObject obj) {
		String flip = null;
		if (ShapeUtils2.isSpecialType(obj.getShapeType(), false)) {
			ElbowConnector ec = (ElbowConnector) obj.getShape();
			boolean flipH = ec.isFlipX();
			boolean flipV = ec.isFlipY();
			if (flipH && flipV) {
				flip = "xy";
			} else if (flipH) {
				flip = "x";
			} else if (flipV) {
				flip = "y";
			}
		} else if (classify(obj) != 2) {
			boolean flipHor = obj.isFlipH();
			boolean flipVer = obj.isFlipV();
			if (flipHor && flipVer) {
				flip = "xy";
			} else if (flipHor) {
				flip = "x";
			} else if (flipVer) {
				flip = "y";
			}
		}
		// Type 15 never gets a flip attribute, even when its flags are set.
		if (obj.getType() == 15) {
			flip = null;
		}
		if (flip != null) {
			writer.addFlip(p, flip);
		}
	}

	/**
	 * Maps a pattern style in 0..47 to an interleaved index: the row is style/8 and the column is
	 * style%8, laid out as column*6+row. For example, style 10 gives 6*2+1=13. The ranges overlap
	 * at 15, 23, 31 and 39; the earlier branch wins, so 15 yields 6*7+1=43. Anything outside 0..47
	 * returns -1.
	 */
	private int toStyleIndex(int style) {
		int index = -1;
		if (style >= 0 && style < 8) {
			index = 6 * style;
		} else if (style >= 8 && style <= 15) {
			index = 6 * (style - 8) + 1;
		} else if (style >= 15 && style <= 23) {
			index = 6 * (style - 16) + 2;
		} else if (style >= 23 && style <= 31) {
			index = 6 * (style - 24) + 3;
		} else if (style >= 31 && style <= 39) {
			index = 6 * (style - 32) + 4;
		} else if (style >= 39 && style <= 47) {
			index = 6 * (style - 40) + 5;
		}
		return index;

	}

	private void addShadow(int shadowTye, String shapeID) {
		if (shadowGroup == null) {
			shadowGroup = context
					.createExtensionElement("图形集/图形/预定义图形/属性/阴影");
		}
		Element shadow = shadowGroup.addElement(new QName("阴影_F02A",
				context.extensionNamespace));
		shadow.addAttribute("对象标识符引用_F02C", shapeID);
		shadow.addAttribute("阴影类型_F02B", Integer.toString(shadowTye));
	}

	private void addPictureProps(com.android.a.a.g bgColor, String shapeID) {
		if (pictureGroup == null) {
			pictureGroup = context
					.createExtensionElement("图形集/图形/预定义图形/属性/图片属性");
		}
		Element pic = pictureGroup.addElement(new QName("图片属性_F02D",
				context.extensionNamespace));
		pic.addAttribute("图形引用_F02E", shapeID);
		pic.addAttribute("透明色_F02F", ColorUtil.colorToHex(bgColor));
	}

	private void writeStyle(EditableObject obj, Element p) {
		Element style = writer.addLine(p);
		int atr = obj.getLineFillIndex();
		int colorID = obj.getFillSheet();
		if (FillAttrKit.hasFill(doc, colorID, atr)) {
			writeLineFill(style, doc, colorID, atr);
		}
		atr = obj.getLineIndex();
		colorID = obj.getLineSheet();
		float width = BulletAttrs.getLineWidth(doc, colorID, atr);
		if (width > 0) {
			writer.addLineWidth(style, width);
		}
		int lineStyle = BulletAttrs.getCompoundType(doc, colorID, atr);
		String borderStyle;
		switch (lineStyle) {
		case 1:
		case 2:
		case 3:
		case 4:
			// Compound types 1..4 map to borderStyles[2..5]; every other value maps to
			// borderStyles[1].
			borderStyle = UofConstants.borderStyles[lineStyle + 1];
			break;
		default:
			borderStyle = UofConstants.borderStyles[1];
		}
		lineStyle = BulletAttrs.getDashType(doc, colorID, atr);
		String dashStyle;
		switch (lineStyle) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			dashStyle = UofConstants.dashStyles[lineStyle];
			break;
		default:
			dashStyle = UofConstants.dashStyles[0];
			break;
		}
		writer.addLineType(style, borderStyle, dashStyle);
	}

	/**
	 * Adds one hyperlink entry under the lazily created shared extension element. The object id
	 * selects the shape id; if none is recorded, a new id is drawn without being stored.
	 */
	private void addHyperlink(int[] hyperlinkRef, int colorID) {
		if (hyperlinkGroup == null) {
			hyperlinkGroup = context
					.createExtensionElement("图形集/图形/预定义图形/属性");
		}
		Element hyperlink = hyperlinkGroup.addElement(new QName("对象超链_F01F",
				context.extensionNamespace));
		context.currentFile = context.nextHyperlinkId();
		String href = context.addLinkForRange(hyperlinkRef); // choice: addLinkForRange takes the same slot-29/fallback/slot-30 triple, files the link under currentFile (set above) and returns its id
		// Mode 0 writes the built link text. Any other mode writes the generated hyperlink name
		// instead.
		hyperlink.addAttribute("超链索引_F020", context.exportMode != 0 ? context.currentFile : href);
		if (shapeIds != null) {
			String shapeID = shapeIds.get(colorID);
			hyperlink.addAttribute("对象索引_F021", shapeID == null ? nextId() : shapeID);
		}
	}

	/**
	 * Only objects inside a group, or written while inGroup is set, get a position. Values are
	 * converted from pixels to points.
	 */
	private void writeSize(EditableObject obj, Element p) {
		if (obj.getGroup() == null && !inGroup)
			return;// 只有组合中的子对象或组合本身才输出位置。
		float width = obj.getX();
		float height = obj.getY();
		int type = obj.getShapeType();
		if (ShapeUtils2.isSpecialType(type, false)) {
			com.android.a.a.d.n.b ps = ((ElbowConnector) obj.getShape()).getStartPoint();
			if (ps != null) {
				width = ps.a;
				height = ps.b;
			}
		} else if (classify(obj) == 2) {
			com.android.a.a.d.p.b fr = obj.getFloatBounds();
			width = fr.a;
			height = fr.b;
		}
		writer.addGroupPosition(p, String.valueOf(width / MeasureUtil.pixelsPerPoint),
				String.valueOf(height / MeasureUtil.pixelsPerPoint));
	}

	/**
	 * Writes every child before the group element itself and collects the children's ids,
	 * space-separated, into the group's child list. Type 22 and 21 children recurse. For type 21
	 * the group object is also written once in-group as its own first member and then written
	 * again as the container.
	 */
	private Element writeGroup(Element p, EditableObject obj) {
		EditableObject[] childs = ((GroupShape) obj).getChildren();
		StringBuffer idBuffer = null;
		if (childs != null) {
			idBuffer = new StringBuffer();
			if (obj.getType() == 21) {
				inGroup = true;
				Element e = writeShape(p, obj);
				String shapeID = e.attributeValue("标识符_804B");
				if (shapeID != null) {
					if (idBuffer.length() > 0) {
						idBuffer.append(" ");
					}
					idBuffer.append(shapeID);
				}
				inGroup = false;
			}
			for (int i = 0; i < childs.length; i++) {
				EditableObject child = childs[i];
				int t = child.getType();
				Element e;
				if (t == 22 || t == 21) {
					e = writeGroup(p, child);
				} else {
					e = writeShape(p, child);
				}
				String shapeID = e.attributeValue("标识符_804B");
				if (shapeID != null) {
					if (idBuffer.length() > 0) {
						idBuffer.append(" ");
					}
					idBuffer.append(shapeID);
				}
			}
		}
		// The container is written last, so its id is greater than all of its members' ids. With
		// no children, idBuffer stays null and no child list is set.
		Element e = writeShape(p, obj);
		if (idBuffer != null) {
			writer.addGroupList(e, idBuffer.toString());
		}
		return e;
	}

	public void writeFillElement(Element fillStyle, AttributeTable doc,
			int colorID, int fillid) {
		if (fillStyle == null)
			return;
		// Nothing is written when the fill is the default or absent, so the fill element stays
		// empty.
		if (FillAttrKit.isFillDisabled(doc, colorID, fillid) // choice: isDefaultFill -> isFillDisabled (-480 == 1; every FillAttrKit build* setter clears -480, so 1 marks a fill no setter built); the fill-writer twins oox ShapeWriter.writeFill and ShapeExporter.writeColorFill pair it with the has-fill test as the write-nothing case
				|| !FillAttrKit.hasFill(doc, colorID, fillid))
			return;
		boolean isSolidFill = FillAttrKit.isFillSolid(doc, colorID, fillid);
		writeSpacing(fillStyle, doc, colorID, fillid);
		writeFillByType(writer.addFill(fillStyle, isSolidFill), doc, colorID, fillid);
	}

	private String[] getShapeTypeInfo(EditableObject drawObj) {
		String[] info = { "11", "Rectangle" };
		int type = drawObj.getShapeType();
		if (drawObj.getType() == 2) {
			int artType = ((TextArtShape) drawObj.getShape()).halfWidth(); // choice: preset type reader, VmlShapeWriter:2407 same mapping
			if (artType == 39) {
				type = 154;
			} else if (artType == 40) {
				type = 155;
			} else if (artType == 19) {
				type = 174;
			} else if (artType == 20) {
				type = 175;
			} else {
				type = artType + 135;
			}
		}
		switch (type) {
		case 0:
			info[0] = "64";
			info[1] = "Curve";
			break;
		case 1:
			info[0] = "11";
			info[1] = "Rectangle";
			break;
		case 2:
			info[0] = "15";
			info[1] = "Rounded Rectangle";
			break;
		case 3:
			info[0] = "19";
			info[1] = "Oval";
			break;
		case 4:
			info[0] = "14";
			info[1] = "Diamond";
			break;
		case 5:
			info[0] = "17";
			info[1] = "Isosceles Triangle";
			break;
		case 6:
			info[0] = "18";
			info[1] = "Right Triangle";
			break;
		case 7:
			info[0] = "12";
			info[1] = "Parallelogram";
			break;
		case 8:
			info[0] = "13";
			info[1] = "Trapezoid";
			break;
		case 9:
			info[0] = "110";
			info[1] = "Hexagon";
			break;
		case 10:
			info[0] = "16";
			info[1] = "Octagon";
			break;
		case 11:
			info[0] = "111";
			info[1] = "Cross";
			break;
		case 12:
			info[0] = "44";
			info[1] = "5-Point Star";
			break;
		case 13:
			info[0] = "21";
			info[1] = "Right Arrow";
			break;
		case 15:
			info[0] = "219";
			info[1] = "Pentagon Arrow";
			break;
		case 16:
			info[0] = "114";
			info[1] = "Cube";
			break;
		case 19:
			info[0] = "125";
			info[1] = "Arc";
			break;
		case 20:
			info[0] = "61";
			info[1] = "Line";
			break;
		case 21:
			info[0] = "128";
			info[1] = "Plaque";
			break;
		case 22:
			info[0] = "113";
			info[1] = "Can";
			break;
		case 23:
			info[0] = "118";
			info[1] = "Donut";
			break;
		case 32:
			info[0] = "71";
			info[1] = "Straight Connector";
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			info[0] = "74";
			info[1] = "Elbow Connector";
			break;
		case 37:
		case 38:
		case 39:
		case 40:
			info[0] = "77";
			info[1] = "Curved Connector";
			break;
		case 41:
			info[0] = "514";
			info[1] = "Line Callout2(No Border)";
			break;
		case 42:
			info[0] = "515";
			info[1] = "Line Callout3(No Border)";
			break;
		case 43:
			info[0] = "516";
			info[1] = "Line Callout4(No Border)";
			break;
		case 44:
			info[0] = "510";
			info[1] = "Line Callout2(Accent Bar)";
			break;
		case 45:
			info[0] = "511";
			info[1] = "Line Callout3(Accent Bar)";
			break;
		case 46:
			info[0] = "512";
			info[1] = "Line Callout4(Accent Bar)";
			break;
		case 47:
			info[0] = "56";
			info[1] = "Line Callout2";
			break;
		case 48:
			info[0] = "57";
			info[1] = "Line Callout3";
			break;
		case 49:
			info[0] = "58";
			info[1] = "Line Callout4";
			break;
		case 50:
			info[0] = "518";
			info[1] = "Line Callout2(Border and Accent Bar)";
			break;
		case 51:
			info[0] = "519";
			info[1] = "Line Callout3(Border and Accent Bar)";
			break;
		case 52:
			info[0] = "520";
			info[1] = "Line Callout4(Border and Accent Bar)";
			break;
		case 53:
			info[0] = "410";
			info[1] = "Down Ribbon";
			break;
		case 54:
			info[0] = "49";
			info[1] = "Up Ribbon";
			break;
		case 55:
			info[0] = "220";
			info[1] = "Chevron Arrow";
			break;
		case 56:
			info[0] = "112";
			info[1] = "Regual Pentagon";
			break;
		case 57:
			info[0] = "119";
			info[1] = "No Symbol";
			break;
		case 58:
			info[0] = "45";
			info[1] = "8-Point Star";
			break;
		case 59:
			info[0] = "46";
			info[1] = "16-Point Star";
			break;
		case 60:
			info[0] = "48";
			info[1] = "32-Point Star";
			break;
		case 61:
			info[0] = "51";
			info[1] = "Rectangular Callout";
			break;
		case 62:
			info[0] = "52";
			info[1] = "Rounded Rectangular Callout";
			break;
		case 63:
			info[0] = "53";
			info[1] = "Oval Callout";
			break;
		case 64:
			info[0] = "415";
			info[1] = "Wave";
			break;
		case 65:
			info[0] = "116";
			info[1] = "Folded Corner";
			break;
		case 66:
			info[0] = "22";
			info[1] = "Left Arrow";
			break;
		case 67:
			info[0] = "24";
			info[1] = "Down Arrow";
			break;
		case 68:
			info[0] = "23";
			info[1] = "Up Arrow";
			break;
		case 69:
			info[0] = "25";
			info[1] = "Left-Right Arrow";
			break;
		case 70:
			info[0] = "26";
			info[1] = "Up-Down Arrow";
			break;
		case 71:
			info[0] = "41";
			info[1] = "Explosion 1";
			break;
		case 72:
			info[0] = "42";
			info[1] = "Explosion 2";
			break;
		case 73:
			info[0] = "122";
			info[1] = "Lightning";
			break;
		case 74:
			info[0] = "121";
			info[1] = "Heart";
			break;
		case 76:
			info[0] = "27";
			info[1] = "Quad Arrow";
			break;
		case 77:
			info[0] = "222";
			info[1] = "Left Arrow Callout";
			break;
		case 78:
			info[0] = "221";
			info[1] = "Right Arrow Callout";
			break;
		case 79:
			info[0] = "223";
			info[1] = "Up Arrow Callout";
			break;
		case 80:
			info[0] = "224";
			info[1] = "Down Arrow Callout";
			break;
		case 81:
			info[0] = "225";
			info[1] = "Left-Right Arrow Callout";
			break;
		case 82:
			info[0] = "226";
			info[1] = "Up-Down Arrow Callout";
			break;
		case 83:
			info[0] = "227";
			info[1] = "Quad Arrow Callout";
			break;
		case 84:
			info[0] = "115";
			info[1] = "Bevel";
			break;
		case 85:
			info[0] = "129";
			info[1] = "Left Bracket";
			break;
		case 86:
			info[0] = "130";
			info[1] = "Right Bracket";
			break;
		case 87:
			info[0] = "131";
			info[1] = "Left Brace";
			break;
		case 88:
			info[0] = "132";
			info[1] = "Right Brace";
			break;
		case 89:
			info[0] = "211";
			info[1] = "Left-Up Arrow";
			break;
		case 90:
			info[0] = "212";
			info[1] = "Bent-Up Arrow";
			break;
		case 91:
			info[0] = "29";
			info[1] = "Bent Arrow";
			break;
		case 92:
			info[0] = "47";
			info[1] = "24-Point Star";
			break;
		case 93:
			info[0] = "217";
			info[1] = "Striped Right Arrow";
			break;
		case 94:
			info[0] = "218";
			info[1] = "Notched Right Arrow";
			break;
		case 95:
			info[0] = "120";
			info[1] = "Block Arc";
			break;
		case 96:
			info[0] = "117";
			info[1] = "Smiley Face";
			break;
		case 97:
			info[0] = "413";
			info[1] = "Vertical Scroll";
			break;
		case 98:
			info[0] = "414";
			info[1] = "Horizontal Scroll";
			break;
		case 99:
			info[0] = "228";
			info[1] = "Circular Arrow";
			break;
		case 101:
			info[0] = "210";
			info[1] = "U-Turn Arrow";
			break;
		case 102:
			info[0] = "213";
			info[1] = "Curved Right Arrow";
			break;
		case 103:
			info[0] = "214";
			info[1] = "Curved Left Arrow";
			break;
		case 104:
			info[0] = "215";
			info[1] = "Curved Up Arrow";
			break;
		case 105:
			info[0] = "216";
			info[1] = "Curved Down Arrow";
			break;
		case 106:
			info[0] = "54";
			info[1] = "Cloud Callout";
			break;
		case 107:
			info[0] = "412";
			info[1] = "Curved Down Ribbon";
			break;
		case 108:
			info[0] = "411";
			info[1] = "Curved Up Ribbon";
			break;
		case 109:
			info[0] = "31";
			info[1] = "Process";
			break;
		case 110:
			info[0] = "33";
			info[1] = "Decision";
			break;
		case 111:
			info[0] = "34";
			info[1] = "Data";
			break;
		case 112:
			info[0] = "35";
			info[1] = "Predefined Process";
			break;
		case 113:
			info[0] = "36";
			info[1] = "Internal Storage";
			break;
		case 114:
			info[0] = "37";
			info[1] = "Document";
			break;
		case 115:
			info[0] = "38";
			info[1] = "Multidocument";
			break;
		case 116:
			info[0] = "39";
			info[1] = "Terminator";
			break;
		case 117:
			info[0] = "310";
			info[1] = "Preparation";
			break;
		case 118:
			info[0] = "311";
			info[1] = "Manual Input";
			break;
		case 119:
			info[0] = "312";
			info[1] = "Manual Operation";
			break;
		case 120:
			info[0] = "313";
			info[1] = "Connector";
			break;
		case 121:
			info[0] = "315";
			info[1] = "Card";
			break;
		case 122:
			info[0] = "316";
			info[1] = "Punched Tape";
			break;
		case 123:
			info[0] = "317";
			info[1] = "Summing Junction";
			break;
		case 124:
			info[0] = "318";
			info[1] = "Or";
			break;
		case 125:
			info[0] = "319";
			info[1] = "Collate";
			break;
		case 126:
			info[0] = "320";
			info[1] = "Sort";
			break;
		case 127:
			info[0] = "321";
			info[1] = "Extract";
			break;
		case 128:
			info[0] = "322";
			info[1] = "Merge";
			break;
		case 130:
			info[0] = "323";
			info[1] = "Stored Data";
			break;
		case 131:
			info[0] = "325";
			info[1] = "Sequential Access Storage";
			break;
		case 132:
			info[0] = "326";
			info[1] = "Magnetic Disk";
			break;
		case 133:
			info[0] = "327";
			info[1] = "Direct Access Storage";
			break;
		case 134:
			info[0] = "328";
			info[1] = "Display";
			break;
		case 135:
			info[0] = "324";
			info[1] = "Delay";
			break;
		case 136:
			info[0] = "521";
			info[1] = "Plafinalintext";
			break;
		case 137:
			info[0] = "522";
			info[1] = "Text Stop";
			break;
		case 138:
			info[0] = "523";
			info[1] = "Triangle";
			break;
		case 139:
			info[0] = "524";
			info[1] = "Triangle Inverted";
			break;
		case 140:
			info[0] = "525";
			info[1] = "Chevron";
			break;
		case 141:
			info[0] = "526";
			info[1] = "Chevron Inverted";
			break;
		case 142:
			info[0] = "527";
			info[1] = "Ring Inside";
			break;
		case 143:
			info[0] = "528";
			info[1] = "Ring Outside";
			break;
		case 144:
			info[0] = "529";
			info[1] = "Arch Up Curve";
			break;
		case 145:
			info[0] = "530";
			info[1] = "Arch Down Curve";
			break;
		case 146:
			info[0] = "531";
			info[1] = "Circle Curve";
			break;
		case 147:
			info[0] = "532";
			info[1] = "Button Curve";
			break;
		case 148:
			info[0] = "533";
			info[1] = "Arch Up Pour";
			break;
		case 149:
			info[0] = "534";
			info[1] = "Arch Down Pour";
			break;
		case 150:
			info[0] = "535";
			info[1] = "Circle Pour";
			break;
		case 151:
			info[0] = "536";
			info[1] = "Button Pour";
			break;
		case 152:
			info[0] = "537";
			info[1] = "Curve Up";
			break;
		case 153:
			info[0] = "538";
			info[1] = "Curve Down";
			break;
		case 154:
			info[0] = "559";
			info[1] = "Cascade Up";
			break;
		case 155:
			info[0] = "560";
			info[1] = "Cascade Down";
			break;
		case 156:
			info[0] = "541";
			info[1] = "Wave1";
			break;
		case 157:
			info[0] = "542";
			info[1] = "Wave2";
			break;
		case 158:
			info[0] = "543";
			info[1] = "Wave3";
			break;
		case 159:
			info[0] = "544";
			info[1] = "Wave4";
			break;
		case 160:
			info[0] = "545";
			info[1] = "Inflate";
			break;
		case 161:
			info[0] = "546";
			info[1] = "Deflate";
			break;
		case 162:
			info[0] = "547";
			info[1] = "Inflate Bottom";
			break;
		case 163:
			info[0] = "548";
			info[1] = "Deflate Bottom";
			break;
		case 164:
			info[0] = "549";
			info[1] = "Inflate Top";
			break;
		case 165:
			info[0] = "550";
			info[1] = "Deflate Top";
			break;
		case 166:
			info[0] = "551";
			info[1] = "Deflate Inflate";
			break;
		case 167:
			info[0] = "552";
			info[1] = "Inflate Deflate";
			break;
		case 168:
			info[0] = "553";
			info[1] = "Fade Right";
			break;
		case 169:
			info[0] = "554";
			info[1] = "Fade Left";
			break;
		case 170:
			info[0] = "555";
			info[1] = "Fade Up";
			break;
		case 171:
			info[0] = "556";
			info[1] = "Fade Down";
			break;
		case 172:
			info[0] = "557";
			info[1] = "Slant Up";
			break;
		case 173:
			info[0] = "558";
			info[1] = "Slant Down";
			break;
		case 174:
			info[0] = "539";
			info[1] = "Can Up";
			break;
		case 175:
			info[0] = "540";
			info[1] = "Can Down";
			break;
		case 176:
			info[0] = "32";
			info[1] = "Alternate Process";
			break;
		case 177:
			info[0] = "314";
			info[1] = "Off-page Connector";
			break;
		case 178:
			info[0] = "55";
			info[1] = "Line Callout1";
			break;
		case 179:
			info[0] = "59";
			info[1] = "Line Callout1(Accent Bar)";
			break;
		case 180:
			info[0] = "513";
			info[1] = "Line Callout1(No Border)";
			break;
		case 181:
			info[0] = "517";
			info[1] = "Line Callout1(Border and Accent Bar)";
			break;
		case 182:
			info[0] = "28";
			info[1] = "Left-Right-Up Arrow";
			break;
		case 183:
			info[0] = "123";
			info[1] = "Sun";
			break;
		case 184:
			info[0] = "124";
			info[1] = "Moon";
			break;
		case 185:
			info[0] = "126";
			info[1] = "Double Bracket";
			break;
		case 186:
			info[0] = "127";
			info[1] = "Double Brace";
			break;
		case 187:
			info[0] = "43";
			info[1] = "4-Point Star";
			break;
		case 188:
			info[0] = "416"; // 0x1a0
			info[1] = "Double Wave";
			break;
		default:
			break;
		}
		return info;
	}

	private void writeFillColor(Element fillStyle, AttributeTable doc,
			int colorID, int fillid) {
		if (fillStyle == null) {
			return;
		}
		boolean fillNone = FillAttrKit.isFillDisabled(doc, colorID, fillid);
		if (fillNone) {
			writer.addColor(fillStyle, null, fillNone); // choice: setFillColor read as GraphicsXmlBuilder.addColor (colour with the auto flag)
			return;
		}
		com.android.a.a.g color = getColorValue(doc, colorID, fillid);
		writer.addColor(fillStyle, color, fillNone);
	}

	/**
	 * Writes one shape element and every sub-element for it, returning the new element. The child
	 * order below is the order the elements appear in the output, so reordering the calls reorders
	 * the document. Kind-2 objects (see classify) skip vertices, flip and shape-specific content.
	 */
	private Element writeShape(Element e, EditableObject obj) {
		boolean special = false;
		// Type 1 with shape type 0 and no group gets applyFlip called once before writing and
		// again after. The second call uses the same flip flags, so the object's flip state is
		// expected to return to what it was before export; any early return between the two calls
		// would leave it changed.
		if((obj != null) && (obj.getGroup() == null) && (obj.getType() == 1) && (obj.getShapeType() == 0)) {
			special = true;
			ObjectRotator.mirrorAcrossCenter(obj, obj.isFlipH(), obj.isFlipV());
		}
		// 连接符特殊处理
		if (ShapeUtils2.isSpecialType(obj.getShapeType(), false)) {
			ElbowConnector ec = (ElbowConnector) obj.getShape();
			ec.prepareRender(obj); // choice: ElbowConnector.prepareRender binds the connector to its start/end shapes; twin ShapeUtils2:550-552 calls it on the same special-type connector
		}
		if (shapeIds == null) {
			shapeIds = new HashMap<Integer, String>();
		}
		// 记录可以跳转的对象，以找到对应的id。
		int colorID = obj.getObjectId();
		String shapeID;
		// In export mode 1 an object already in shapeIds keeps its earlier id, so references
		// created ahead of time (connections, hyperlinks) still point at it. In every other mode a
		// fresh id is always drawn, and any id reserved earlier for this object is overwritten.
		if (shapeIds.get(colorID) != null && context.exportMode == 1) {
			shapeID = shapeIds.get(colorID);
		} else {
			shapeID =  nextId();
			// Ids of group children are not recorded. Lookups by object id (shadow, picture
			// properties, comments, hyperlinks) then find the group's own id or nothing at all.
			if (!inGroup) {
				shapeIds.put(colorID, shapeID);
			}
		}
		Element shape = writer.addGraphic(e, shapeID);
		writeOrder(shape, obj);
		writeCommon(shape, obj);
		writeImageSource(shape, obj);
		writeImage(shape, obj);
		writeCustomData(shape, obj);
		byte shapeType = classify(obj);
		if (shapeType != 2) {
			writeVertices(shape, obj);
			writeFlipAttrs(shape, obj);
		}
		writeSize(obj, shape);
		if (shapeType != 2) {
			writeShapeContent(shape, obj);
		}
		if(special) {
			ObjectRotator.mirrorAcrossCenter(obj, obj.isFlipH(), obj.isFlipV());
		}
		return shape;
	}

	private void writeSpacing(Element fillStyle, AttributeTable doc, int colorID, int fillid) {
		if (fillStyle == null) {
			return;
		}
		int spacing = FillAttrKit.getFillAlphaValue(doc, colorID, fillid); // choice: the fill transparency, as the first-commit UOF 1 twin ShapeExporter.writeShapeProperties reads it for 透明度 and writes it when > 0 ("spacing" is the transparency, as FillAttrKit.getSpacingRatio feeds ta.transparency)
		if (spacing > 0) {
			writer.addTransparency(fillStyle, spacing); // choice: writes 透明度_8050 into the same properties element
		}
	}

	// 渐变类填充：类型0、1带起止颜色，类型2只写出预设名称
	private void writeFillPaint(Element fillStyle, AttributeTable doc, int colorID, int atr) {
		if (fillStyle == null) {
			return;
		}
		int fillType = FillAttrKit.getFillAlignment(doc, colorID, atr);
		if (fillType != 0 && fillType != 1 && fillType != 2) {
			return;
		}
		com.android.a.a.g start = null;
		com.android.a.a.g end = null;
		int startAlpha = -1;
		int endAlpha = -1;
		int textureIndex = 0;
		if (fillType == 2) {
			textureIndex = FillAttrKit.getFillPositionY(doc, colorID, atr);
		} else {
			start = FillAttrKit.getFillColorEx(doc, colorID, atr);
			startAlpha = FillAttrKit.getFillAlphaValue(doc, colorID, atr);
			start = adjustColorValue(start, startAlpha);
			if (fillType == 1) {
				end = FillAttrKit.getFillColorSecondary(doc, colorID, atr);
				endAlpha = FillAttrKit.getFillMarginX(doc, colorID, atr);
			} else {
				int degree = FillAttrKit.getFillColorIndex3(doc, colorID, atr);
				// A missing degree (-1) or one above 510 falls back to 118. Degrees above 255 fold
				// back: for example, 300 becomes 210 at level 300/256+1=2, while 118 gives level
				// 1, amount 118.
				if (degree == -1 || degree > 510) {
					degree = 118;
				}
				end = ShapeUtil.transformColor(degree / 256 + 1, degree > 255 ? 510 - degree : degree, start);
			}
		}
		int direction = FillAttrKit.getFillMarginY(doc, colorID, atr);
		int hs = FillAttrKit.getFillMarginZ(doc, colorID, atr);
		String focus = null;
		int rotate = 0;
		int colorValue = 100;
		int alpha = 100;
		switch (direction) {
		case 0:
		case 1:
		case 2:
		case 3:
			// hs values 2 and 3 pick focus position 5; hs 1 and 3 use color value 17 and swap the
			// colors further down. Out-of-range hs leaves focus null.
			if (hs >= 0 && hs <= 3) {
				focus = UofConstants.gradientShapesExt[hs < 2 ? 0 : 5]; // choice: focus is addGradient's seed type, which takes only gradientShapesExt names
				colorValue = hs == 1 || hs == 3 ? 17 : 100;
				rotate = direction == 1 ? 90 : direction == 2 ? 45 : direction == 3 ? 315 : 0;
			}
			break;
		case 4:
			focus = UofConstants.gradientShapesExt[3];
			colorValue = hs == 0 || hs == 2 ? 0 : 100;
			alpha = hs == 0 || hs == 1 ? 0 : 100;
			break;
		case 5:
			focus = UofConstants.gradientShapesExt[3];
			colorValue = 50;
			alpha = 50;
			if (hs == 1) {
				rotate = 315;
			}
			break;
		default:
			break;
		}
		if (fillType == 2) {
			String texture = FileUtil2.getStringAt(UofConstants.colorSchemeNames, textureIndex); // choice: the preset gradient names ElementLoader.resolveFillPattern reads 渐变/类型 against
			writer.addGradient(fillStyle, null, null, focus, 100.0f, 100.0f, Integer.toString(rotate),
					Integer.toString(100), Integer.toString(colorValue), Integer.toString(alpha), texture);
			return;
		}
		// The swap only happens after the preset texture case has already returned.
		if (direction != 4 && (hs == 1 || hs == 3)) {
			com.android.a.a.g tempColor = start;
			start = end;
			end = tempColor;
			int tempAlpha = startAlpha;
			startAlpha = endAlpha;
			endAlpha = tempAlpha;
		}
		// A null start color falls back to g.c and a null end color to g.k. The pattern fill below
		// uses the same pair in reverse order.
		start = resolveColorOrDefault(start, startAlpha, com.android.a.a.g.c);
		end = resolveColorOrDefault(end, endAlpha, com.android.a.a.g.k);
		writer.addGradient(fillStyle, start, end,
				focus, 100.0f, 100.0f, Integer.toString(rotate),
				Integer.toString(100), Integer.toString(colorValue), Integer.toString(alpha), null);
	}

	private void writeEffectColors(Element fillStyle, AttributeTable doc,
			int colorID, int fillid) {
		if (fillStyle == null) {
			return;
		}
		int effectStyle = FillAttrKit.getFillTypeIndex(doc, colorID, fillid);
		effectStyle = toStyleIndex(effectStyle);
		String colorEffect = FileUtil2
				.getStringAt(UofConstants.patternNames, effectStyle);
		com.android.a.a.g startColor = FillAttrKit.getFillColor(doc, colorID, fillid);
		int startAlpha = FillAttrKit.getFillAlphaValue(doc, colorID, fillid); // choice: the pattern foreground is the fill colour, whose alpha is the fill alpha (-232)
		com.android.a.a.g endColor = FillAttrKit.getFillColor2(doc, colorID, fillid);
		int endAlpha = FillAttrKit.getFillAlphaValue(doc, colorID, fillid); // choice: a pattern fill keeps one opacity (-232) for both colours, as the reader twin ElementLoader:1040 stores it through buildColorFill
		
		startColor = resolveColorOrDefault(startColor, startAlpha, com.android.a.a.g.k);
		endColor = resolveColorOrDefault(endColor, endAlpha, com.android.a.a.g.c);
		writer.addPattern(fillStyle, colorEffect, null, startColor, endColor);
	}

	private void writeCommon(Element p, EditableObject obj) {
		Element shape = writer.addPredefinedGraphic(p);
		writeGeometry(shape, obj);
		if(obj.getType() == 1 && obj.getShapeType() == 0) {
			AnimationObject ao = (AnimationObject)obj.getShape();
			// Tail type 3 gets no path data.
			if(ao.getShapeMode() != 3) { // 不是小尾巴
				writePathData(shape, obj.getShape());
			}
		}
		Element data = writer.addProperties(shape);
		writeChildren(data, obj);
		writeEndpoints(shape, obj);
	}

	private void writeImageRef(Element fillStyle, AttributeTable doc,
			int colorID, int fillid) {
		if (fillStyle == null) {
			return;
		}
		ImagePictureObject imageIndex = FillAttrKit.getFillImageRef(doc, colorID, fillid); // choice: the picture fill's image object, as the twins VmlShapeWriter:1402/6905 pass getFillImageRef to ImageFileHelper.getImagePath(.., 3)
		String type = ImageFileHelper.getImagePath(imageIndex, 3);
		String imageFile = registerResource(type);
		if (imageFile != null) {
			int mode = FillAttrKit.getFillType(doc, colorID, fillid); // choice: getImageMode -> getFillType: the picture tile mode (-214) that ElementLoader.resolveOutline stores through buildTextureFill from fillTileModes (tile 1, center 2, stretch 3); ShapeGroup2 reads its tile mode so
			String fillingImageLocation = FillAttrKit.getFillImagePath(doc, colorID, fillid);
			// Takes the file name after the last separator and the extension after the last dot.
			// Without a dot, the whole name is used as the type.
			int pos = fillingImageLocation.lastIndexOf(java.io.File.separator);
			String imageSourceName = fillingImageLocation.substring(pos + 1);
			pos = imageSourceName.lastIndexOf(".");
			String imageSourceType = imageSourceName.substring(pos + 1);
			String imageFillingMode = null;
			if (mode == 1) {
				imageFillingMode = UofConstants.fillTileModes[1];
			} else if (mode == 2) {
				imageFillingMode = UofConstants.fillTileModes[2];
			} else {
				imageFillingMode = UofConstants.fillTileModes[0];
			}
			writer.addPicture(fillStyle, imageFillingMode, imageFile, imageSourceType, imageSourceName);
		}
	}
	
	protected com.android.a.a.g adjustColorValue(com.android.a.a.g value, int alpha) {
		return value;
	}
	
	protected com.android.a.a.g resolveColorOrDefault(com.android.a.a.g value, int alpha, com.android.a.a.g defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * The output depends on the order of these calls; kind 2 omits fill, alpha, shadow, line style
	 * and 3D, and kind 3 omits fill and line style. Objects with a hyperlink are queued here and
	 * only written by flushPending, which must run after all shapes so their ids exist.
	 */
	private void writeChildren(Element data, EditableObject obj) {		
		byte shapeType = classify(obj);
		if (shapeType != 2 && shapeType != 3) {
			writeFillElement(data, obj.getAttributes(), obj.getFillSheet(), obj.getFillAttrIndex());
		}
		// 表格和组的老结点应该去掉。
		if (shapeType != 2) {
			writeAlpha(data, obj);
		}
		writeFlipV(data, obj);
		writeText(data, obj);
		if (shapeType != 2) {
			writeLabel(data, obj);
		}
		writeFlipH(data, obj);
		if (shapeType != 2 && shapeType != 3) {
			writeStyle(obj, data);
		}
		writeTextFrame(data, obj);
		writeExtent(data, obj);
		if (shapeType != 2) {
			writeLighting(data, obj);
		}
		if (shapeType == 1) {
			writePicture(data, obj);
		}
		writeFontStyle(data, obj);
		if (obj.getHyperlink() != null) {
			if (pendingShapes == null) {
				pendingShapes = new Vector<EditableObject>();
			}
			pendingShapes.add(obj);
		}
		if (obj.isInkAnnotation()) {
			writeComment(obj);
		}
	}

	private void writeGeometry(Element data, EditableObject obj) {
		String[] shapeTypeInfo = getShapeTypeInfo(obj);
		writer.addClassification(data, shapeTypeInfo[0], shapeTypeInfo[1]);
		writer.addGeneratorSoftware(data, "Example Suite");
	}

	private void writeAlpha(Element data, EditableObject obj) {
		float alpha = obj.getRotationAngle(); // choice: alpha is the rotation angle: it goes beside writeFlipV/writeFlipH; kind 2 gets 0 because ShapeWriter's anchor already uses its rotated bounds, and connectors take ElbowConnector's own residual rotation (it keeps no transparency)
		if (classify(obj) == 2) {
			alpha = 0;
		} else if (ShapeUtils2.isSpecialType(obj.getShapeType(), false)) {
			alpha = ((ElbowConnector) obj.getShape()).getRotation();
		}
		writer.addRotation(data, alpha); // choice: the float angle goes to 旋转角度_804D (addRotation takes the float; the first-commit setAlpha(data, alpha) took it unconverted)
	}

	private void writeTextFrame(Element p, EditableObject obj) {
		ShapeObject shapObj = obj.getShape();
		if (!shapObj.hasText()) {
			return;// 对象没有文字
		}
		int ptrRecord = shapObj.getTextRecord();
		int ptrPara = shapObj.getTextPara();
		// Text link indexes are 1-based, and 0 or below means no link. Levels are written 1-based.
		if (ptrRecord > 0 || ptrPara > 0) {
			Element tf = writer.addTextFrame(p);
			if (ptrRecord > 0) {
				writer.setTextLink(tf, true,
						UofConstants.textTypes[ptrRecord - 1], shapObj
								.getTextRecordLevel() + 1, null);
			}
			if (ptrPara > 0) {
				writer.setTextLink(tf, false,
						UofConstants.textTypes[ptrPara - 1], shapObj
								.getTextParaLevel() + 1, null);
			}
		}
	}

	private void writeLighting(Element p, EditableObject obj) {
		int colorID = obj.getEffectAttrType();
		int fillid = obj.getEffectIndex();
		if (!ShadowHelper.isEnabled(doc, colorID, fillid)) { // choice: hasEffect -> isEnabled: the 3-D on flag (MetafileWriter.writeShadow property 703 bit 3; ElementLoader.applyThreeD sets it from 是否显示效果)
			return;
		}
		Element shadow = writer.addThreeD(p);
		int edge = ShadowHelper.findPresetIndex(doc, colorID, fillid); // choice: getDepth -> findPresetIndex: edge goes to 样式_C634, which ElementLoader.applyThreeD reads back as the preset for ShadowHelper.resetToPreset; findPresetIndex is its inverse (-1 when no preset matches)
		float opacity = ShadowHelper.getBlur(doc, colorID, fillid); // choice: getOpacity -> getBlur: opacity goes to 深度_C63B, which the first-commit ElementLoader.applyThreeD stores with ShadowHelper.setBlur
		int shadow_type = ShadowHelper.getType(doc, colorID, fillid); // choice: getMaterial -> getType: surface 0 wire-frame/2 plastic/3 metal as ElementLoader.applyThreeD's setType; writeShadow 713 render mode/703 metallic bit
		String material = null;
		switch (shadow_type) {
		case 0:
			material = "wire-frame";
			break;
		case 2:
			material = "plastic";
			break;
		case 3:
			material = "metal";
			break;
		default:
			material = "matte";
			break;
		}
		com.android.a.a.g ambient_color = ShadowHelper.getStyle(doc, colorID, fillid); // choice: getAmbientColor -> getStyle: the 3-D colour (writeShadow property 647; ElementLoader.applyThreeD applyStyle from 颜色_C63F, the element addStyleEffect writes)
		writer.addStyleEffect(shadow, edge == -1 ? null : Integer.toString(edge), opacity, // choice: set3DProperties mended to addStyleEffect (the one member with this parameter list: style, depth, surface effect, color, flag)
				material, ambient_color, true);
		float rotation_x, rotation_y;
		rotation_x = ShadowHelper.getOffsetX(doc, colorID, fillid); // choice: getRotationX -> getOffsetX: writeShadow property 705 X rotation; ElementLoader.applyThreeD setOffsetX from x方向_C636
		rotation_y = ShadowHelper.getOffsetY(doc, colorID, fillid); // choice: getRotationY -> getOffsetY: writeShadow property 704 Y rotation; ElementLoader.applyThreeD setOffsetY from y方向_C637
		writer.addAngle(shadow, Float.toString(rotation_x), Float
				.toString(rotation_y));
		String brightness = null;
		float intensity = ShadowHelper.getTransparency(doc, colorID, fillid); // choice: getIntensity -> getTransparency: ElementLoader.applyThreeD stores the light intensity (normal 0.7, dim 0.4) by setTransparency; writeShadow 722/767 read the same 0.7/0.4
		// Exact float equality: only the stored values 0.7f and 0.4f map to normal and dim.
		// Anything else is bright.
		if (intensity == 0.7f) {
			brightness = "normal";
		} else if (intensity == 0.4f) {
			brightness = "dim";
		} else {
			brightness = "bright";
		}
		String highlight = null;
		edge = ShadowHelper.getGridPosition(doc, colorID, fillid); // choice: the 3x3 light grid (0..8, centre 4) from the light position getColor that VmlShapeWriter writes as lightposition; gradientAngles has its null at the centre 4
		if (edge >= 0 && edge <= 8) {
			highlight = UofConstants.gradientAngles[edge]; // choice: the light angle table ElementLoader.applyThreeD reads 照明/角度 against (9 entries, none at 4)
		}
		writer.addLighting(shadow, highlight, brightness);
		String projection_mode = null;
		String projection_type = null;
		edge = ShadowHelper.angleToIndex(doc, colorID, fillid); // choice: the extrusion skew angle (getAngle, VmlShapeWriter skewangle) as a 0..8 index, angle 0 giving 4, the "none" of gradientDirections
		if (edge >= 0 && edge <= 8) {
			projection_mode = UofConstants.gradientDirections[edge]; // choice: the 9 direction names with "none" at 4 (first-commit table used nowhere else); ElementLoader.applyThreeD reads 方向/角度 back against it
		} else {
			projection_mode = "none";
		}
		projection_type = ShadowHelper.isRotatesWithShape(doc, colorID, fillid) ? "perspective" // choice: isPerspective -> isRotatesWithShape: ElementLoader.applyThreeD sets it from 方式_C63D == perspective; writeShadow 767 bit 2 parallel = !isRotatesWithShape
				: "parallel";
		writer.addDirection(shadow, projection_mode, projection_type); // choice: the projection direction and perspective/parallel kind go to the direction element (angle, mode)
	}

	private void writeFontStyle(Element p, EditableObject obj) {
		if (p == null || obj == null) {
			return;
		}
		ShapeObject shapeObj = obj.getShape();
		if (shapeObj == null || !(shapeObj instanceof TextArtShape)) {
			return;
		}
		TextArtShape textShape = (TextArtShape) shapeObj;
		int alignVal = textShape.halfHeight(); // choice: key -329, which ElementLoader.applyLabelStyle writes from 对齐方式 with setAdjustment (mapJoinStyle is this switch inverted); VmlShapeWriter and MetafileWriter read the WordArt alignment with halfHeight
		String fontAlign;
		switch (alignVal) {
		case 1:
			fontAlign = UofConstants.textFitModes[0];
			break;
		case 2:
			fontAlign = UofConstants.textFitModes[1];
			break;
		case 3:
			fontAlign = UofConstants.textFitModes[2];
			break;
		case 4:
			fontAlign = UofConstants.textFitModes[5];
			break;
		default:
			fontAlign = UofConstants.textFitModes[1];
		}
		String fontFamilyNameASCII = textShape.getFontName(); // choice: setLatinFont and setEastAsianFont both write key 268435470 slot 107, the slot getFontName reads
		String fontFamilyNameEA = textShape.getFontName(); // choice: same slot 107 as above
		float size = textShape.getTextSize(); // choice: ElementLoader.applyLabelStyle reads the size back with setTextSize (-304)
		
		float fontSpacing = textShape.getFontSize(); // choice: ElementLoader.applyLabelStyle reads the spacing back with setFontSize (-432), the key TextPathLayout paints with
		String spacing = null;
		// Unrecognised spacing values fall back to characterSpacingModes[2], the same as 1.
		if (fontSpacing == 1) {
			spacing = UofConstants.characterSpacingModes[2];
		} else if (fontSpacing == 0.8f) {
			spacing = UofConstants.characterSpacingModes[0];
		} else if (fontSpacing == 0.9f) {
			spacing = UofConstants.characterSpacingModes[1];
		} else if (fontSpacing == 1.2f) {
			spacing = UofConstants.characterSpacingModes[3];
		} else if (fontSpacing == 1.5f) {
			spacing = UofConstants.characterSpacingModes[4];
		} else {
			spacing = UofConstants.characterSpacingModes[2];
		}
		
		boolean mustWrap = textShape.isWrapText(); // choice: the eight art-text calls write 802F..8036 in order (GraphicsXmlBuilder); ElementLoader.applyLabelStyle reads them back as setWrapText(802F), setVerticalText(8030), setAdjustment, setFontSize, setInsetEnabled(8033), setOutlineEnabled(8034), setBold(8035), setText(8036): the getters of those setters
		boolean vertical = textShape.isVerticalText(); // choice: 8030, read back with setVerticalText (ShapeModel.isVertical is a zero-width line test)
		boolean rotatedEA = textShape.isInsetEnabled(); // choice: 8033, read back with setInsetEnabled
		boolean normalizedHeight = textShape.isOutlineEnabled(); // choice: addSameTextHeight writes 是否文字高度相同_8034, which ElementLoader reads back with setOutlineEnabled (key -433, gtextFNormalize)
		boolean bold = textShape.isBold();
		String rgbText = textShape.getAltText(); // choice: 8036 art text, read back with setText (getAltText returns text)
		Element fs = writer.addArtText(p); // choice: the WordArt font style is written inside the art-text element
		writer.addFont(fs, fontFamilyNameASCII, fontFamilyNameEA, size);
		writer.addBold(fs, mustWrap); // choice: 802F, first of the eight
		writer.addItalic(fs, vertical); // choice: 8030, second of the eight
		writer.addAlignment(fs, fontAlign);
		writer.addCharSpacing(fs, spacing);
		writer.addVerticalText(fs, rotatedEA); // choice: 8033, fifth of the eight
		writer.addSameTextHeight(fs, normalizedHeight);
		writer.addAutoKerning(fs, bold); // choice: 8035, read back with setBold(autoShrinkChars)
		writer.addArtTextContent(fs, rgbText); // choice: 8036, last of the eight
	}

	private void writeLabel(Element g, EditableObject obj) {
		int colorID = obj.getShadowIndex();
		int fillid = obj.getShadowTableId();
		int textBoxShape = CharAttrs.getCharStyle(doc, fillid,
				colorID);
		// Shadow types outside 0..19 write no shadow at all.
		if (textBoxShape < 0 || textBoxShape >= 20) {
			return;
		}
		if (shapeIds != null) {
			addShadow(textBoxShape, shapeIds.get(obj.getObjectId()));
		}
		boolean bold = CharAttrs.isShadowVisible(doc, fillid, colorID);
		int dx = CharAttrs.getCharFont(doc,
				fillid, colorID);
		com.android.a.a.g color = CharAttrs.getColor(doc,
				fillid, colorID);
		// In mode 2 a theme color at index 0..7 replaces the stored color, and a resolved color is
		// used if both are null.
		if (context.exportMode == 2) {
			int index = CharAttrs.getCharShade(doc, fillid, colorID);
			if (context.colorScheme != null && index >= 0 && index <= 7) {
				color = context.colorScheme.getColor(index); // choice: AbstractUofWriter.colorScheme is the theme scheme its own color reader uses for indexes 0..7 (export2/AbstractUofWriter:308)
			}
			if (color == null) {
				color = ShapeFlags.resolveColor(doc, obj, null, dx, textBoxShape, 0,
						ShapeFlags.getBaseColor(doc, obj, textBoxShape, 0));
			}
		}

		float dx0 = CharAttrs.getShadowOffsetX(doc, fillid, colorID);
		float dy0 = CharAttrs.getShadowOffsetY(doc, fillid, colorID);
		String shape = UofConstants.shadowTypes[0];
		if (textBoxShape == 10 || textBoxShape == 11 || textBoxShape == 14 || textBoxShape == 15) {
			shape = UofConstants.shadowTypes[1];
		} else if (textBoxShape == 2 || textBoxShape == 3 || textBoxShape == 6 || textBoxShape == 7) {
			shape = UofConstants.shadowTypes[2];
		}

		Element textbox = writer.addShadow(g, bold, shape, color,
				dx < 0 ? 0 : dx > 254 ? 100 : dx * 25 / 64);
		// Object height in points. Cases 2, 3, 6 and 7 rescale it before adding it to the y
		// offset.
		float size = obj.getHeight() / MeasureUtil.pixelsPerPoint;
		float delta;
		if (textBoxShape != 19) {
			switch (textBoxShape) {
			case 0:
			case 8:
				dx0 -= 6.0f;
				dy0 -= 6.0f;
				break;
			case 1:
				dx0 += 6.0f;
				dy0 -= 6.0f;
				break;
			case 2:
				size *= 0.5f;
				dx0 -= size / FormulaConstants.tan30; // choice: the perspective shadow skew ElementLoader reads these offsets back with (tan30)
				dy0 += size;
				break;
			case 3:
				size *= 0.5f;
				dx0 += size / FormulaConstants.tan30;
				dy0 += size;
				break;
			case 4:
				dx0 -= 6.0f;
				dy0 += 6.0f;
				break;
			case 5:
				dx0 += 6.0f;
				dy0 += 6.0f;
				break;
			case 6:
				dx0 -= 0.5f * size / FormulaConstants.tan30;
				size *= 1.5f;
				dy0 += size;
				break;
			case 7:
				dx0 += 0.5f * size / FormulaConstants.tan30;
				size *= 1.5f;
				dy0 += size;
				break;
			case 9:
				dx0 = dx0 - obj.getWidth() / MeasureUtil.pixelsPerPoint / 4.0f - 6.0f;
				dy0 -= size / 4.0f;
				dy0 -= 6.0f;
				break;
			case 10:
				// 82*size/(82+size) grows toward 82 as size grows; for example, size 82 gives 41.
				delta = size * 82.0f / (82.0f + size);
				dx0 -= delta / FormulaConstants.tan30;
				dy0 += size;
				dy0 -= delta;
				break;
			case 11:
				delta = size * 82.0f / (82.0f + size);
				dx0 += delta / FormulaConstants.tan30;
				dy0 += size;
				dy0 -= delta;
				break;
			case 12:
				dx0 -= 3.0f;
				dy0 -= 3.0f;
				break;
			case 13:
				dx0 += 2.0f;
				dy0 += 2.0f;
				break;
			case 14:
				delta = size * 82.0f / (82.0f + size);
				dx0 -= delta / FormulaConstants.tan30;
				dy0 += size;
				dy0 += delta;
				break;
			case 15:
				delta = size * 82.0f / (82.0f + size);
				dx0 += delta / FormulaConstants.tan30;
				dy0 += size;
				dy0 += delta;
				break;
			default:
				break;
			}
		} else {
			dy0 += size;
		}
		writer.addOffset(textbox, dx0, dy0); // choice: setShadowOffset read as addOffset
	}

	private void writePicture(Element g, EditableObject obj) {
		PictureObject po = (PictureObject) obj.getData();
		if (po == null) {
			return;
		}
		int type = po.getColorMode();
		String colorType = UofConstants.imageColorModes[0];
		switch (type) {
		case 1:
			colorType = UofConstants.imageColorModes[1];
			break;
		case 2:
			colorType = UofConstants.imageColorModes[2];
			break;
		case 3:
			colorType = UofConstants.imageColorModes[3];
			break;
		}

		float width = po.getBrightness();
		float height = po.getContrast();
		Element pn = writer.addPictureProps(g);
		writer.addColorMode(pn, colorType);
		writer.addBrightness(pn, width);
		writer.addContrast(pn, height);
		writeMargins(pn, obj);
		com.android.a.a.g bg = po.getTransparentColor();
		if (bg != null) {
			// Expects shapeIds to be non-null here, because writeShape creates it before it gets
			// here.
			addPictureProps(bg, shapeIds.get(obj.getObjectId()));
		}
	}

	private void writeMargins(Element p, EditableObject obj) {
		PictureObject po = (PictureObject) obj.getData();
		float left = po.getCropLeft();
		float top = po.getCropTop();
		float right = po.getCropRight();
		float bottom = po.getCropBottom();
		if (left != 0 || top != 0 || right != 0 || bottom != 0) {
			writer.addImageCrop(p, top, bottom, left, right); // choice: setCrop mended to addImageCrop(up, down, left, right)
		}
	}

	private void writeBevel(Element parent, EditableObject emo) {
		int cOrder = emo.getCheckedState();
		int sOrder = emo.getTypeCodeF();
		float topWidth = ChartAttributes.getOffset(doc, sOrder, cOrder);
		float topHeight = ChartAttributes.getGap(doc, sOrder, cOrder);
		float bottomWidth = ChartAttributes.getSpacing(doc, sOrder, cOrder);
		float bottomHeight = ChartAttributes.getSize(doc, sOrder, cOrder);
		writer.addMargins(parent, topWidth, topHeight, bottomWidth, bottomHeight); // choice: setWrapDistance read as addMargins: the parent is the text element 文本_803C, whose reader ShapeAttributes.parseText reads the text insets from 边距_803D (parseMargins)
	}

	private void writeAlignment(Element p, EditableObject obj) {
		int colorID = obj.getCheckedState();
		int fillid = obj.getTypeCodeF();
		int dx = ChartAttributes.getLayout(doc, // choice: getWrapSide -> getLayout: the text flow (-362) that the reader twin ElementLoader.applyLineStyle stores from 文字排列方向 (parseText's child after 前后链接, the order writeLayout writes them); 5 (vertical) written as 1
				fillid, colorID);
		if (dx > 0 && dx < 6) {
			// Direction 5 is written the same as 1; values outside 1..5 use extendedTextDirections[0].
			if (dx == 5) {
				dx = 1;
			}
			writer.addTextDirection(p, UofConstants.extendedTextDirections[dx]); // choice: the value is the text flow (-362), written as 文字排列方向 (addTextDirection) from the table by whose index the reader twin ElementLoader.applyLineStyle stores it (ShapeAttributes.parseTextDirection reads 文字排列方向)
		} else {
			writer.addTextDirection(p, UofConstants.extendedTextDirections[0]);
		}
	}

	private void writeArrowStyle(Element p, EditableObject obj) {
		int colorID = obj.getCheckedState();
		int fillid = obj.getTypeCodeF();
		int startArrowStyle = ChartAttributes.getKind(doc, fillid, colorID); // choice: getWrapStyle -> getKind: the anchor (-423) that ElementLoader.applyLineStyle stores as 0..5 from the two alignment names, first name index 0/1 times second name index 0/1/3, the pairs this switch writes back
		String sa, ea;
		// Values 0..2 use textWrapTypesAlt[0] and 3..5 use textWrapTypesAlt[1], each paired with sides 0, 1
		// and 3 of floatingSideModes. Side 2 is never chosen.
		switch (startArrowStyle) {
		case 0:
			sa = UofConstants.textWrapTypesAlt[0]; // choice: wrap type and side names as ShapeExporter.writeGroup passes them to addWrap (textWrapTypesAlt, floatingSideModes)
			ea = UofConstants.floatingSideModes[0];
			break;
		case 1:
			sa = UofConstants.textWrapTypesAlt[0];
			ea = UofConstants.floatingSideModes[1];
			break;
		case 2:
			sa = UofConstants.textWrapTypesAlt[0];
			ea = UofConstants.floatingSideModes[3];
			break;
		case 3:
			sa = UofConstants.textWrapTypesAlt[1];
			ea = UofConstants.floatingSideModes[0];
			break;
		case 4:
			sa = UofConstants.textWrapTypesAlt[1];
			ea = UofConstants.floatingSideModes[1];
			break;
		case 5:
			sa = UofConstants.textWrapTypesAlt[1];
			ea = UofConstants.floatingSideModes[3];
			break;
		default:
			sa = UofConstants.textWrapTypesAlt[0];
			ea = UofConstants.floatingSideModes[0];
			break;
		}
		writer.addWrap(p, sa, ea, null); // choice: wrap style and wrap mode go to addWrap's type and text-side attributes, no vertex offset
	}

	/**
	 * Linked objects with no id yet get one reserved now, so a later writeShape in mode 1 reuses
	 * it.
	 */
	private void writeConnections(Element p, EditableObject obj) {
		if (shapeIds == null) {
			return;
		}
		String frontNode = null;
		String backNode = null;

		EditableObject startObj = obj.getPrevious(); // choice: 前后链接_803F is the text box chain (ShapeAttributes.parseLinks -> ElementLoader links the boxes), as the UOF 1 twin ShapeExporter writes 前一链接/后一链接 from getPrevious/getNext; connector ends go through writeEndpoints
		if (startObj != null) {
			int frontID = startObj.getObjectId();
			frontNode = shapeIds.get(frontID);
			if (frontNode == null) {
				frontNode = nextId();
				shapeIds.put(frontID, frontNode);
			}
		}

		EditableObject endObj = obj.getNext(); // choice: as startObj above
		if (endObj != null) {
			int backID = endObj.getObjectId();
			backNode = shapeIds.get(backID);
			if (backNode == null) {
				backNode = nextId();
				shapeIds.put(backID, backNode);
			}
		}
		writer.addChainLinks(p, frontNode, backNode);
	}

	private void writeEndpoints(Element p, EditableObject obj) {
		int type = obj.getShapeType();
		if (!ShapeUtils2.isSpecialType(type, false)) {
			return;
		}
		int colorID = obj.getObjectId();
		ElbowConnector connector = (ElbowConnector) obj.getShape();
		String frontConnectionID = null;
		String backConnectionID = null;
		EditableObject startObj = connector.getRenderer();
		if (startObj != null) {
			int frontID = startObj.getObjectId();
			frontConnectionID = shapeIds.get(frontID);
			if (frontConnectionID == null) {
				frontConnectionID = nextId();
				shapeIds.put(frontID, frontConnectionID);
			}
		}
		EditableObject endObj = connector.getEditorRenderer();
		if (endObj != null) {
			int backID = endObj.getObjectId();
			backConnectionID = shapeIds.get(backID);
			if (backConnectionID == null) {
				backConnectionID = nextId();
				shapeIds.put(backID, backConnectionID);
			}
		}
		String shapeID = shapeIds.get(colorID);
		writer.addConnector(p, shapeID, frontConnectionID,
				backConnectionID, connector.getStartSite(),
				connector.getEndSite());
	}

	private void writeFlipH(Element parent, EditableObject emo) {
		if (parent == null || emo == null)
			return;

		int flipH = emo.isFlipH() ? 1 : 0; // choice: the flip is read with isFlipH, as writeFlipAttrs (line 206)
		writer.setFlipHorizontal(parent, flipH == 1);
	}

	private void writeFlipV(Element parent, EditableObject emo) {
		if (parent == null || emo == null)
			return;

		int flipV = emo.isFlipV() ? 1 : 0; // choice: the flip is read with isFlipV, as writeFlipAttrs (line 207)
		writer.setFlipVertical(parent, flipV == 1);
	}

	private void writeExtent(Element parent, EditableObject emo) {
		if (parent == null || emo == null)
			return;

		// The names are swapped: "width" holds the height and "height" holds the width, and they
		// are passed to setExtent in that order.
		float width = emo.getHeight();
		float height = emo.getWidth();
		int type = emo.getShapeType();
		if (ShapeUtils2.isSpecialType(type, false)) {
			ElbowConnector connector = (ElbowConnector) emo.getShape();
			if (connector == null) {
				return;
			}
			com.android.a.a.d.n.b from = connector.getStartPoint();
			com.android.a.a.d.n.b to = connector.getEndPoint();
			if (from == null || to == null) {
				return;
			}
			// For connectors the extent is the end point minus the start point, per axis, and can
			// be negative.
			width = to.b - from.b;
			height = to.a - from.a;
		} else if (classify(emo) == 2) {
			com.android.a.a.d.p.b fr = emo.getFloatBounds();
			if (fr == null) {
				return;
			}
			width = fr.d;
			height = fr.c;
		}
		writer.addSize(parent, width / MeasureUtil.pixelsPerPoint, height / MeasureUtil.pixelsPerPoint); // choice: setExtent mended to addSize: the parent is 属性_801D, whose reader ShapeAttributes.parseStyle reads the size from 大小_8060 (parseSize)
	}

	private void writeText(Element parent, EditableObject emo) {
		if (parent == null || emo == null)
			return;

		String value = emo.getTextValue();
		writer.addWebText(parent, value); // choice: the shape's text value is written as its Web text
	}

	private void writeImageSource(Element p, EditableObject obj) {
		if (classify(obj) == -1) {
			return;
		}
		int shapeType = obj.getType();
		String imgPath = null;
		if (shapeType == 0 || shapeType == 17) {
			if (ShapeUtil.isLinkedShape(obj)) { // choice: needsImage is the written ShapeUtil.isLinkedShape: the first-commit twins ShapeWriter.addImage:1407 and ShapeExporter:1382 render a linked picture (types 0/17) to a temporary PNG, else use its own file
				imgPath = FileUtil2.createTempPathInFcDir(".png");
				if (!ImageToFile.imageToFile(PictureWriter.renderImage(obj), imgPath, 3)) {
					imgPath = null;
				}
			} else {
				imgPath = ImageFileHelper.getImagePath(
						obj.getData(), 0);
			}
		} else {
			imgPath = FileUtil2.createTempPathInFcDir(".png");
			if (!ImageToFile.imageToFile(PictureWriter.renderImage(obj), imgPath, 3)) {
				imgPath = null;
			}
		}
		String path = null;
		// Curve type 12 never gets an image source, although the temporary image may already have
		// been written.
		if (imgPath != null && obj.getSubType() != 12) { // choice: the sub shape type, as at line 102
			path = registerResource(imgPath);
		}
		writer.addImageDataRef(p, path);
	}

	protected com.android.a.a.g getColorValue(AttributeTable doc, int colorID, int fillid) {
		com.android.a.a.g color = FillAttrKit.getFillColor(doc, colorID,
				fillid);
		return color;
	}

	/**
	 * Turns the outline into path text: M, L, C and Z commands with coordinates relative to the
	 * base unless issmall is set. Segment type 2 is not emitted.
	 */
	protected String buildPath(ShapeObject shapeObj, boolean issmall) {
		com.android.a.a.ag shape = shapeObj.getShape();
		float baseX = 0, baseY = 0;
		if (!issmall) {
			baseX = shapeObj.getLeft(); // choice: the outline's top-left, as the first-commit twin oox ShapeWriter.writePathList takes getLeft/getTop of the same elbow ShapeObject for its getRenderShape path (getShape() here)
			baseY = shapeObj.getTop();
		}
		com.android.a.a.d.m path = shape.getPathIterator(null);
		StringBuffer strB = new StringBuffer("");
		int moveTimes = 0;
		float x, y;
		float[] coords = new float[6];
		while (!path.isDone()) {
			int cmd = path.currentSegment(coords);
			switch (cmd) {
			case 0:
				if (moveTimes != 0) {
					strB.append(" ");
				}
				strB.append("M");
				x = coords[0];
				y = coords[1];
				appendPoint(strB, x - baseX, y - baseY);
				++moveTimes;
				break;
			case 1:
				strB.append(" ");
				strB.append("L");
				x = coords[0];
				y = coords[1];
				appendPoint(strB, x - baseX, y - baseY);
				break;
			case 3:
				strB.append(" ");
				strB.append("C");
				x = coords[0];
				y = coords[1];
				appendPoint(strB, x - baseX, y - baseY);
				x = coords[2];
				y = coords[3];
				appendPoint(strB, x - baseX, y - baseY);
				x = coords[4];
				y = coords[5];
				appendPoint(strB, x - baseX, y - baseY);
				break;
			case 4:
				strB.append(" ");
				strB.append("Z");
				break;
			}
			path.next();
		}
		return strB.toString();
	}

	/**
	 * 注册一个外部链接的资源文件，获得对应的ID。
	 */
	public String registerResource(String path) {
		return registerFileResource(path, true);
	}

	/**
	 * Resources are keyed by path hashCode, so two different paths with the same hash share the
	 * first one's name. Repeated calls for one path return the same name without adding anything.
	 */
	public String registerFileResource(String path, boolean delete) {
		if (path == null) {
			return null;
		}
		if (pathNames == null) {
			pathNames = new HashMap<Integer, String>();
		}
		int colorID = path.hashCode();
		String name = pathNames.get(colorID);
		if (name != null) {
			return name;
		}

		name = nextId();
		if (resourceWriter == null) {
			resourceWriter = new ResourceWriter(context);
		}
		Element r = resourceWriter.getRoot();
		String type = "";
		int pos = path.lastIndexOf('.');
		if (pos != -1) {
			type = path.substring(pos + 1).toLowerCase();
		}
		String mediaType = null;
		// Extensions listed as media types are recorded as a media type, with the file type left
		// null.
		if (ColorUtil.indexOf(UofConstants.mediaFileExtensions, type) != -1) {
			mediaType = type;
			type = null;
		}
		Element e = resourceWriter.addObject(r, name, delete,
				mediaType, type);
		if (delete) {
			resourceWriter.addResource(e, path);
		} else {
			resourceWriter.addPath(e, path);
		}
		pathNames.put(colorID, name);
		return name;
	}

	protected Element addGroup(Element parent) {
		return writer.addContent(parent); // choice: the 内容_8043 child that holds the text, which ShapeAttributes reads back as the text body (addContent was uncalled)
	}

	public void dispose() {
		if (writer != null) {
			writer.release();
			writer = null;
		}
		if (resourceWriter != null) {
			resourceWriter.dispose();
			resourceWriter = null;
		}
		doc = null;
		context = null;
		nameBuffer = null;
		numberBuffer = null;
		if (pathNames != null) {
			pathNames.clear();
			pathNames = null;
		}
		if (shapeIds != null) {
			shapeIds.clear();
			shapeIds = null;
		}
		if (hyperlinkGroup != null) {
			hyperlinkGroup.clearContent();
			hyperlinkGroup = null;
		}
		if (pendingShapes != null) {
			pendingShapes.clear();
			pendingShapes = null;
		}
		if (commentGroup != null) {
			commentGroup.clearContent();
			commentGroup = null;
		}
		if (pictureGroup != null) {
			pictureGroup.clearContent();
			pictureGroup = null;
		}
		if (shadowGroup != null) {
			shadowGroup.clearContent();
			shadowGroup = null;
		}
	}

	public void exportRecord(DoorsRecord record, Element p) {
		return;
	}

	public void exportShape(EditableObject obj) {
		try {
			Element data = writer.getRootElement();
			ShapeUtil.applyFlags(obj, true);
			int type = obj.getType();
			// Types 21 and 22 are exported as groups. Any exception is reported and swallowed, and
			// in that case the exporting flag is not reset.
			if (type != 22 && type != 21) {
				writeShape(data, obj);
			} else {
				writeGroup(data, obj);
			}
			ShapeUtil.applyFlags(obj, false);
		} catch (Exception e) {
			ShapeUtil.handleError(e);
		}
	}

	public void exportModel(ShapeGroup2 parts, Element g) {
		return;
	}

	protected void appendPoint(StringBuffer sb, float x, float y) {
		sb.append(" ");
		sb.append(x);
		sb.append(" ");
		sb.append(y);
	}

	protected void writeLineFill(Element graphic, AttributeTable doc, int colorID, int fill){
		int type = FillAttrKit.getFillEffectIndex(doc, colorID, fill);
		com.android.a.a.g color = null;
		boolean autoProcess = false;
		switch (type) {

		case -1: {
			boolean fillNone = FillAttrKit.isFillDisabled(doc, colorID, fill);
			if (fillNone) {
				autoProcess = true;
			} else {
				color = FillAttrKit.getFillColor(doc, colorID, fill);
			}
			break;
		}
		case 2: {
			color = FillAttrKit.getFillColor(doc, colorID, fill);
		}
		break;
		}
		writer.addLineColor(graphic, color, autoProcess);
	}

	protected void writePathData(Element g, ShapeObject shapObj) {
		String path = buildPath(shapObj, false);
		writer.addPath(g, path);
	}

	protected void writeCustomData(Element g, EditableObject obj) {
	}

	/**
	 * Writes hyperlinks for all queued shapes and then empties the queue. Only mode 2 fills in the
	 * page and target entries; the others stay -1.
	 */
	public void flushPending() {
		if (pendingShapes != null) {
			int size = pendingShapes.size();
			for (int i = 0; i < size; i++) {
				EditableObject obj = pendingShapes.elementAt(i);
				
				if(context.exportMode == 0) {
					context.attrSet = obj.getDocument();
				}
				int[] hyperlink = new int[3];
				hyperlink[0] = -1;
				hyperlink[1] = -1;
				hyperlink[2] = obj.getLinkIndex();
				if(context.exportMode == 2) {
					hyperlink[0] = obj.getBorderIndex(); // choice: the click action (key 32727, slot 29), first of the triple addLinkForRange reads, as the text twin AbstractUofWriter:505 fills cellAttrs[0] from 32727
					hyperlink[1] = obj.getLinkTarget();
				}
				addHyperlink(hyperlink, obj.getObjectId());
				
			}
			pendingShapes.clear();
		}
	}

	protected void writeComment(EditableObject obj) {
		if (commentGroup == null) {
			commentGroup = context
					.createExtensionElement("图形集/图形/预定义图形");
		}
		Element comment = commentGroup.addElement(new QName("手写批注_F027",
				context.extensionNamespace));
		boolean hidden = obj.isInkHidden();
		comment.addAttribute("是否隐藏_F028", String.valueOf(hidden));
		String shapeID = shapeIds.get(obj.getObjectId());
		comment.addAttribute("图形引用_F029", shapeID);
	}

	/**
	 * 写出类型为1的填充。
	 */
	protected abstract void writeFillSpec(Element g, AttributeTable doc, int colorID, int fill);

	/**
	 * 写出图形的特有内容。
	 */
	protected abstract void writeShapeContent(Element g, EditableObject obj);

	/**
	 * Produces "Obj" plus the counter zero-padded to 5 digits: 7 gives Obj00007. Beyond 99999 the
	 * id simply grows longer. Ids are shared across shapes and resources.
	 */
	protected String nextId() {
		idCounter++;
		if (nameBuffer == null) {
			nameBuffer = new StringBuffer(5);
		} else {
			nameBuffer.delete(0, nameBuffer.length());
		}
		nameBuffer.append("Obj");
		if (numberBuffer == null) {
			numberBuffer = new StringBuffer(1);
		} else {
			numberBuffer.delete(0, numberBuffer.length());
		}
		numberBuffer.append(idCounter);
		int idLen = numberBuffer.length();
		int delta = 5 - idLen;
		if(delta > 0){
			for (int i = 0; i < delta; i++) {
				nameBuffer.append("0");
			}
		}
		nameBuffer.append(numberBuffer);
		return nameBuffer.toString();
	}
	
	/**
	 * 获得DOM树。
	 */
	public Document getDocument() {
		return writer.getDocument();
	}

	public void writeFillByType(Element fillStyle, AttributeTable doc, int colorID, int fillid) {
		if (fillStyle == null) {
			return;
		}
		int type = FillAttrKit.getFillEffectIndex(doc, colorID, fillid);
		switch (type) {
		case -1: {
			writeFillColor(fillStyle, doc, colorID, fillid);
		}
		break;
		case 0: {
			writeFillPaint(fillStyle, doc, colorID, fillid);
		}
		break;
		case 1: {
			writeFillSpec(fillStyle, doc, colorID, fillid);
		}
		break;
		case 2: {
			writeEffectColors(fillStyle, doc, colorID, fillid);
		}
		break;
		case 3: {
			writeImageRef(fillStyle, doc, colorID, fillid);
		}
		break;
		}
		// The fill element is removed when no writer added children to it.
		if (fillStyle.elements() == null
				|| fillStyle.elements().size() == 0) {
			fillStyle.detach();
		}
	}

	protected void writeOrder(Element element, EditableObject child) {
		// Only top-level objects receive an order number, counted up from 0.
		if (child.getGroup() == null && !inGroup){
			writer.addLevel(element, String.valueOf(orderIndex++)); // choice: setOrder read as addLevel (the 层次 z-order attribute)
		}
	}

	public Document getResourceDocument() {
		if (resourceWriter == null) {
			return null;
		}
		return resourceWriter.getDocument();
	}

	protected Element writeLayout(Element p, EditableObject obj) {
		int cOrder = obj.getCheckedState();
		int sOrder = obj.getTypeCodeF();
		boolean tight = obj.getType() == 7;
		// choice: the four flags in the order addTextProperties writes them (auto wrap, size fits text,
		// text turns with object, text scales with frame), read from the keys the UOF reader twin
		// ElementLoader.applyLineStyle stores them in (-429, -430, -424, -477)
		boolean r_nowrap = ChartAttributes.isMode(doc, sOrder,
				cOrder);
		boolean b_nowrap = ChartAttributes.isVisible(doc, sOrder,
				cOrder);
		boolean l_nowrap = ChartAttributes.isEnabled(doc, sOrder,
				cOrder);
		boolean t_nowrap = ChartAttributes.isShrinkToFit(doc, sOrder,
				cOrder);
		// Layout type 6 is written as not inside.
		boolean inside = obj.getLayoutType() != 6;
		Element layout = writer.addTextProperties(p, tight, r_nowrap, // choice: the text element 文本_803C with its six flags; the children written below (对齐_803E, 前后链接_803F) are read back by ShapeAttributes.parseText as children of 文本_803C
				b_nowrap, l_nowrap, t_nowrap, inside);
		writeBevel(layout, obj);
		writeArrowStyle(layout, obj);
		if (context.exportMode == 1) {
			writeConnections(layout, obj);
		}
		writeAlignment(layout, obj);
		return layout;
	}
}
