/*
 * Builds the dom4j tree for the 图形集_7C00 graphics part of a UOF export. getRootElement creates the
 * document and its root on first use. Every other method appends one child element, or a few
 * attributes, under an element the caller passes in, and returns the new child when the caller is
 * expected to nest further content inside it. Element names take their namespaces from the shared
 * AbstractUofWriter context, except the root's own graphics namespace, which the constructor
 * creates. Many methods clamp numbers, substitute defaults or skip empty input. release clears the
 * context and the tree, so it has to come after all writing.
 */
package emo.fc.i.export;

import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractUofWriter;
import emo.fc.html.StyleParser;

import com.android.a.a.g;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 辅助xml生成的类，主要用于图形命名空间。
 *
 */
public class GraphicsXmlBuilder {

	/**
	 * Writer that owns the shared namespaces and the font resource lookup; nearly every method
	 * dereferences it, so it must stay non-null until release.
	 */
	private AbstractUofWriter context;

	/**
	 * Sets up the root namespace right away, so that a later getRootElement can build the root
	 * QName without any further setup.
	 */
	public GraphicsXmlBuilder(AbstractUofWriter context) {
		this.context = context;
		this.initNamespace();
	}

	private void initNamespace() {
		namespace = new Namespace("图形", "http://schemas.uof.org/cn/2009/graphics");
	}

	/** U格式文档rootElement */
	private Document  document;
	/**
	 * Created together with document on the first getRootElement call; until then both stay null.
	 */
	private Element rootElement;

	/**
	 * Namespace of the root element only; children use the context namespaces instead.
	 */
	private Namespace namespace;
	/**
	 * The tree is built once and reused: after the first call, later calls return the same root.
	 * getDocument returns null until this method has run once.
	 */
	public Element getRootElement() {
		if (rootElement != null) {
			return rootElement;
		}
		// 创建根节点
		document = DocumentHelper.createDocument();
		rootElement = document
				.addElement(new QName("图形集_7C00", namespace));
		// Declares the context namespaces on the root so that children created with those
		// namespaces can use the root's prefixes.
		rootElement.add(context.colorNamespace);
		rootElement.add(context.borderNamespace);
		rootElement.add(context.docNamespace);
		rootElement.add(context.bodyNamespace);
		rootElement.add(context.xsiNamespace);
		rootElement.addAttribute(new QName("schemaLocation",
				context.xsiNamespace),
				"http://schemas.uof.org/cn/2009/graphics D:\\UOF\\uof2_schema\\图形集.xsd");
		return rootElement;
	}

    /**
     *
     * 根据给定节点添加子节点： 预定义图形
     *
     */
	public Element addPredefinedGraphic(Element element) {
		// Returns the new child so that callers can add nested content under it.
		return element
				.addElement(new QName("预定义图形_8018", context.colorNamespace));
	}

	/**
	 *
	 * 根据给定节点添加子节点： 图形
	 *
	 */
	public Element addGraphic(Element element, String identifier) {
		// The identifier is written as given; no uniqueness check is made against other graphics.
		Element child = element.addElement(new QName("图形_8062",
				context.colorNamespace));
		child.addAttribute("标识符_804B", identifier);
		return child;
	}

	/**
	 *
	 * 根据给定节点添加子节点： 手写签批
	 *
	 */
	public Element addHandSignature(Element element, String identifier,
                                    int hidden) {
		// Lives in the context's extensionNamespace. The int flag is written as its decimal text,
		// e.g. 1 becomes "1".
		Element child = element.addElement(new QName("手写签批_F035",
				context.extensionNamespace));
		child.addAttribute("图形引用_F036", identifier);
		child.addAttribute("是否隐藏_F037", String.valueOf(hidden));
		return child;
	}

	/**
	 *
	 * 根据给定节点添加子节点： 字体
	 *
	 */
	public Element addFont(Element element, String identifier1, String identifier2,
					float size) {
		// A null parent gives null back instead of an exception, so callers can chain this without
		// checking.
		if (element != null) {
			Element child = element.addElement(new QName("字体_802E",
					context.colorNamespace));
			// Each font name is turned into a resource id through context.getFontResourceId. The
			// name is used only when StyleParser.hasText accepts it; otherwise that reference
			// attribute is left out. The size is always written.
			if (StyleParser.hasText(identifier1))
				child.addAttribute("西文字体引用_4129", context.getFontResourceId(identifier1));
			if (StyleParser.hasText(identifier2))
				child.addAttribute("中文字体引用_412A", context.getFontResourceId(identifier2));
			child.addAttribute("字号_412D", String.valueOf(size));
			return child;
		} else {
			return null;
		}
	}


    /**
     *
     * 根据给定节点添加子节点： 锚点
     *
     */
    public Element addAnchor(Element element, String pageNo, String location, String relocate)  {
        // Unlike the null-tolerant helpers, this one needs a non-null parent. The graphic
        // reference is always written, while the identifier and follow mode are optional.
        Element child = element.addElement(new QName("锚点_C644",
                context.borderNamespace));
        if(pageNo != null)
            child.addAttribute("标识符_C62C", pageNo);
        child.addAttribute("图形引用_C62E", location);

        if(relocate != null) {
            child.addAttribute("随动方式_C62F", relocate);
        }
        return child;
    }

    /**
     *
     * 根据给定节点添加子节点： 填充。
     *
     */
	public Element addFill(Element element, boolean b) {
		// The new 填充 element gets the rotation flag through addRotateFillWithShape, which writes
		// an attribute only when the flag is false.
		if (element != null) {
			Element child = element.addElement(new QName("填充_804C",
					context.colorNamespace));
			this.addRotateFillWithShape(child, b);
			return child;
		} else {
			return null;
		}
	}

    public Element addShadow(Element element, boolean state, String type,
                      g rgb, int brightness) {
		if (element != null) {
			Element child = element.addElement(new QName("阴影_8051",
					context.colorNamespace));
			child
					.addAttribute("是否显示阴影_C61C", String.valueOf(state));
			// A null or empty type falls back to "single".
			child.addAttribute("类型_C61D", type == null
					|| type.length() <= 0 ? "single" : type);
			if (rgb != null)
				child.addAttribute("颜色_C61E", ColorUtil.toColorString(rgb));
			// Clamps transparency to 0..100 before writing: -5 becomes "0" and 130 becomes "100".
			if (brightness < 0)
				brightness = 0;
			else if (brightness > 100)
				brightness = 100;
			child.addAttribute("透明度_C61F", String.valueOf(brightness));
			return child;
		} else {
			return null;
		}
	}

	public Element addTextProperties(Element element, boolean def,
                              boolean columnwise, boolean adapt, boolean rotate,
                              boolean alignment, boolean crossObject) {
		// Needs a non-null parent. The text-box, wrap, fit and wrap-around flags are always
		// written, while the two rotate/scale flags appear only when they are true.
		Element child = element.addElement(new QName("文本_803C",
				context.colorNamespace));
		child.addAttribute("是否为文本框_8046", String.valueOf(def));
		child.addAttribute("是否自动换行_8047", String
				.valueOf(columnwise));
		child.addAttribute("是否大小适应文字_8048", String.valueOf(adapt));
		if (rotate)
			child.addAttribute("是否文字随对象旋转_8049", "true");
		if (alignment)
			child.addAttribute("是否文字随边框自动缩放_804A", "true");
		child.addAttribute("是否文字绕排外部对象_8068", String
				.valueOf(crossObject));
		return child;
	}

	public void addLineWidth(Element element, float width) {
		Element child = element.addElement(new QName("线粗细_805C",
				context.colorNamespace));
		// The width is written as element text, not as an attribute; for example 0.75f becomes
		// "0.75".
		child.addText(String.valueOf(width));
	}

	public void addOffset(Element element, float x, float y) {
		if (element != null) {
			Element child = element.addElement(new QName("偏移量_C61B",
					context.borderNamespace));
			child.addAttribute("x_C606", String.valueOf(x));
			child.addAttribute("y_C607", String.valueOf(y));
		}
	}

	public void addImageCrop(Element element, float up, float down,
					  float left, float right) {
		if (element != null) {
			Element child = element.addElement(new QName("图片裁剪_8022",
					context.colorNamespace));
			// The four crop edges are written as child elements in a fixed order (上, 下, 左, 右),
			// each as Float.toString text.
			Element subChild = child.addElement(new QName("上_8023",
					context.colorNamespace));
			subChild.addText(Float.toString(up));

			subChild = child.addElement(new QName("下_8024",
					context.colorNamespace));
			subChild.addText(Float.toString(down));

			subChild = child.addElement(new QName("左_8025",
					context.colorNamespace));
			subChild.addText(Float.toString(left));

			subChild = child.addElement(new QName("右_8026",
					context.colorNamespace));
			subChild.addText(Float.toString(right));
		}
	}

	public void addTransparency(Element element, int percent) {
		if (element != null) {
			Element child = element.addElement(new QName("透明度_8050",
					context.colorNamespace));
			String value = null;
			// Clamps to 0..100: 150 gives "100" and -1 gives "0".
			if (percent < 0)
				value = "0";
			else if (percent > 100)
				value = "100";
			else
				value = String.valueOf(percent);
			child.addText(value);
		}
	}

	public void addGradient(Element element, g startColor,
					 g endColor, String seedType, float startPercent,
					 float endPercent, String angle, String rate, String x,
					 String y, String type) {
		if (element != null) {
			Element child = element.addElement(new QName("渐变_800D",
					context.colorNamespace));
			if (startColor != null)
				child.addAttribute("起始色_800E", ColorUtil.toColorString(
						startColor));

			if (endColor != null)
				child.addAttribute("终止色_800F", ColorUtil.toColorString(
						endColor));

			// Only the first six gradientShapesExt entries are accepted as the seed type; any
			// other non-empty value is written as entry 0. A null or empty seed type leaves the
			// attribute out.
			if (seedType != null && seedType.length() > 0) {
				String value = null;
				if (UofConstants.gradientShapesExt[0].equals(seedType))
					value = UofConstants.gradientShapesExt[0];
				else if (UofConstants.gradientShapesExt[1].equals(seedType))
					value = UofConstants.gradientShapesExt[1];
				else if (UofConstants.gradientShapesExt[2].equals(seedType))
					value = UofConstants.gradientShapesExt[2];
				else if (UofConstants.gradientShapesExt[3].equals(seedType))
					value = UofConstants.gradientShapesExt[3];
				else if (UofConstants.gradientShapesExt[4].equals(seedType))
					value = UofConstants.gradientShapesExt[4];
				else if (UofConstants.gradientShapesExt[5].equals(seedType))
					value = UofConstants.gradientShapesExt[5];
				else
					value = UofConstants.gradientShapesExt[0];
				child.addAttribute("种子类型_8010", value);
			}
			// 加百分比~
			if (startColor != null && startPercent < 0) {
				child.addAttribute("起始浓度_8011", "0");
			} else if (startColor != null && startPercent > 100) {
				child.addAttribute("起始浓度_8011", "100");
			} else if (startColor != null) {
				child.addAttribute("起始浓度_8011", Float
						.toString(startPercent));
			}

			if (endColor != null && endPercent < 0) {
				child.addAttribute("终止浓度_8012", "0");
			} else if (endColor != null && endPercent > 100) {
				child.addAttribute("终止浓度_8012", "100");
			} else if (endColor != null) {
				child.addAttribute("终止浓度_8012", Float
						.toString(endPercent));
			}

			// The remaining string attributes are passed through unchanged, and any null or empty
			// one is omitted.
			if (angle != null && angle.length() > 0)
				child.addAttribute("渐变方向_8013", angle);
			if (rate != null && rate.length() > 0)
				child.addAttribute("边界_8014", rate);
			if (x != null && x.length() > 0)
				child.addAttribute("种子X位置_8015", x);
			if (y != null && y.length() > 0)
				child.addAttribute("种子Y位置_8016", y);
			if (type != null && type.length() > 0)
				child.addAttribute("类型_8008", type);
		}
	}

	public void addColor(Element element, g color, boolean rgb) {
		if (element != null) {
			Element child = element.addElement(new QName("颜色_8004",
					context.colorNamespace));
			// The flag forces "auto" even when a color is present; a null color also gives "auto".
			if (rgb || color == null) {
				child.addText("auto");
			} else {
				child.addText(ColorUtil.toColorString(color));
			}
		}
	}

	/**
	 * Appends directly under the given element without a wrapper. The style and color parts are
	 * optional, while depth, surface effect and the show flag are always written, in this order.
	 */
	public void addStyleEffect(Element element, String param1, float param2,
						String param3, g color, boolean param4) {
		Element subChild;
		if (param1 != null) {
			subChild = element.addElement(new QName("样式_C634",
					context.borderNamespace));
			subChild.addText(param1);
		}
		subChild = element.addElement(new QName("深度_C63B",
				context.borderNamespace));
		subChild.addText(Float.toString(param2));
		subChild = element.addElement(new QName("表面效果_C63E",
				context.borderNamespace));
		subChild.addText(param3);

		if (color != null) {
			subChild = element.addElement(new QName("颜色_C63F",
					context.borderNamespace));
			subChild.addText(ColorUtil.toColorString(color));
		}

		subChild = element.addElement(new QName("是否显示效果_C640",
				context.borderNamespace));
		subChild.addText(param4 ? "true" : "false");
	}

	/**
	 * Writes two sibling elements, 类别 then 名称, directly under the parent.
	 */
	public void addClassification(Element element, String type, String value) {
		Element child = element.addElement(new QName("类别_8019",
				context.colorNamespace));
		child.addText(type);

		child = element.addElement(new QName("名称_801A",
				context.colorNamespace));
		child.addText(value);

	}

	public void addPattern(Element element, String type, String identifer,
					g fg, g bg) {
		if (element != null) {
			Element child = element.addElement(new QName("图案_800A",
					context.colorNamespace));
			if (type != null && type.length() > 0)
				child.addAttribute("类型_8008", type);
			if (identifer != null && identifer.length() > 0)
				child.addAttribute("图形引用_8007", identifer);
			// Foreground and background always appear: a null argument is replaced by "#000000"
			// for the foreground and "#ffffff" for the background.
			child.addAttribute("前景色_800B", fg != null ? ColorUtil
					.toColorString(fg) : "#000000");
			child.addAttribute("背景色_800C", bg != null ? ColorUtil
					.toColorString(bg) : "#ffffff");
		}
	}

	public void addConnector(Element element, String identifier, String startRef,
					  String endRef, int startLinkIndex, int endLinkIndex) {

		Element child = element.addElement(new QName("连接线规则_8027",
				context.colorNamespace));
		child.addAttribute("连接线引用_8028", identifier);
		if (startRef != null)
			child.addAttribute("始端对象引用_8029", startRef);
		if (endRef != null)
			child.addAttribute("终端对象引用_802A", endRef);
		// A link index of -1 means that the index attribute is left out; any other value,
		// including 0, is written.
		if (startLinkIndex != -1)
			child.addAttribute("始端对象连接点索引_802B", String
					.valueOf(startLinkIndex));
		if (endLinkIndex != -1)
			child.addAttribute("终端对象连接点索引_802C", String
					.valueOf(endLinkIndex));
	}
	public void addPicture(Element element, String param, String picRef,
					String token, String type) {
		if (element != null) {
			Element child = element.addElement(new QName("图片_8005",
					context.colorNamespace));
			if (param != null && param.length() > 0) {
				String value = null;
				// Only the first three fillTileModes entries are accepted as the position; any
				// other non-empty value is written as entry 0.
				if (UofConstants.fillTileModes[0].equals(param))
					value = UofConstants.fillTileModes[0];
				else if (UofConstants.fillTileModes[1].equals(param))
					value = UofConstants.fillTileModes[1];
				else if (UofConstants.fillTileModes[2].equals(param))
					value = UofConstants.fillTileModes[2];
				else
					value = UofConstants.fillTileModes[0];
				child.addAttribute("位置_8006", value);
			}
			if (picRef != null && picRef.length() > 0)
				child.addAttribute("图形引用_8007", picRef);
			if (token != null && token.length() > 0)
				child.addAttribute("类型_8008", token);
			if (type != null && type.length() > 0)
				child.addAttribute("名称_8009", type);
		}
	}

	/**
	 * Sets attributes on the given element itself rather than on a new child. The erase
	 * restriction is written as "1" or "0", never as true or false.
	 */
	public void addCreationInfo(Element element, String creator, String param2,
						 String param3, boolean param4) {
		if (creator != null)
			element.addAttribute("创建者_F038", creator);
		if (param2 != null)
			element.addAttribute("创建批次号_F039", param2);
		if (param3 != null)
			element.addAttribute("创建时间_F03A", param3);
		element.addAttribute("限制擦除_F03B", String
				.valueOf(param4 ? 1 : 0));
	}

	public void addRelativeValue(Element element, boolean existed, String type,
						  float value) {
		// The flag decides which of the two relative-to attribute names is used. The 绝对 child with
		// its value is always added, even when type is null.
		if (type != null)
			element.addAttribute(existed ? "相对于_C647" :
					"相对于_410C", type);

		Element child = element.addElement(new QName("绝对_4107",
				context.borderNamespace));

		child.addAttribute("值_4108", Float.toString(value));
	}

	public void addArrowhead(Element element, boolean start, String type, int size,
					  String position) {
		// The flag picks the front or back arrow element. The size is always written, while style
		// and join mode are optional.
		Element child = element.addElement(new QName(start
				? "前端箭头_805E" :
				"后端箭头_805F", context.colorNamespace));
		Element subChild;
		if (type != null) {
			subChild = child.addElement(new QName("式样_8000",
					context.colorNamespace));
			subChild.addText(type);
		}
		subChild = child.addElement(new QName("大小_8001",
				context.colorNamespace));
		subChild.addText(String.valueOf(size));

		if (position != null) {
			subChild = child.addElement(new QName("端点结合方式_8003",
					context.colorNamespace));
			subChild.addText(position);
		}
	}

	/**
	 * Writes two sibling flags in order: first the lock, then the overlap permission taken from
	 * the second argument.
	 */
	public void addLockAndOverlap(Element element, boolean locked, boolean fixed) {

		Element child = element.addElement(new QName("是否锁定_C629",
				context.borderNamespace));
		child.addText(locked ? "true" : "false");

		child = element.addElement(new QName("是否允许重叠_C62B",
				context.borderNamespace));
		child.addText(fixed ? "true" : "false");

	}

	public void addProtection(Element element, boolean content, boolean locate,
					   boolean adapt) {
		// No 保护 element appears when all three flags are false; when it does, only the flags that
		// are true become attributes.
		if (content || locate || adapt) {
			Element child = element.addElement(new QName("保护_C62A",
					context.borderNamespace));
			if (content)
				child.addAttribute("是否保护内容_C641", "true");
			if (locate)
				child.addAttribute("是否保护位置_C642", "true");
			if (adapt)
				child.addAttribute("是否保护大小_C643", "true");
		}
	}

	public Document getDocument() {
		return document;
	}


	/**
	 * Returns the new 属性 child for the caller to fill in.
	 */
	public Element addProperties(Element element) {
		return element
				.addElement(new QName("属性_801D", context.colorNamespace));
	}

    public void addBrightness(Element element, float brightness) {
		if (element != null) {
			Element child = element.addElement(new QName("亮度_8020",
					context.colorNamespace));
			String value = null;
			// Only negative values are clamped, to "0.0"; any other value passes through, so 1.5
			// gives "1.5".
			if (brightness < 0)
				value = "0.0";
			else
				value = String.valueOf(brightness);
			child.addText(value);
		}
	}

    public void addSize(Element element, float x, float y) {
		if (element != null) {
			Element child = element.addElement(new QName("大小_8060",
					context.colorNamespace));
			// Only positive lengths are written, so a zero or negative dimension leaves its
			// attribute out. addMargins, by contrast, also writes zeros.
			if (x > 0)
				child.addAttribute("长_C604", Float.toString(x));
			if (y > 0)
				child.addAttribute("宽_C605", Float.toString(y));
		}
	}

	public void addMargins(Element element, float left, float top, float right,
					float bottom) {
		Element child = element.addElement(new QName("边距_803D",
				context.colorNamespace));
		// Each side is written only when it is zero or more, so a negative value leaves that side
		// out.
		if (left >= 0)
			child.addAttribute("左_C608", Float.toString(left));

		if (top >= 0)
			child.addAttribute("上_C609", Float.toString(top));

		if (right >= 0)
			child.addAttribute("右_C60A", Float.toString(right));

		if (bottom >= 0)
			child.addAttribute("下_C60B", Float.toString(bottom));

	}

	public void addLineColor(Element element, g rgb, boolean auto) {
		Element child = null;
		String token = null;
		// A given color takes priority over the auto flag. When there is no color and auto is
		// false, the method returns without adding anything.
		if (rgb != null) {
			child = element.addElement(new QName("线颜色_8058",
					context.colorNamespace));
			token = ColorUtil.toColorString(rgb);
		} else if (auto) {
			child = element.addElement(new QName("线颜色_8058",
					context.colorNamespace));
			token = "auto";
		} else {
			return;
		}
		child.addText(token);
	}

	public void addLevel(Element element, String level) {
		// Sets the level as an attribute on the given element itself, and only when it is
		// non-null.
		if (level != null)
			element.addAttribute("层次_8063", level);
	}


	public void addLineType(Element element, String param, String b) {
		Element child = element.addElement(new QName("线类型_8059",
				context.colorNamespace));
		// The line style is always written, while the 虚实 attribute is added only for a non-null
		// value.
		child.addAttribute("线型_805A", param);
		if (b != null)
			child.addAttribute("虚实_805B", b);
	}

	/**
	 * 图形对象属性的绕排
	 */
	public void addWrap(Element element, String type, String posType, String offset) {
		// Always adds the 绕排 child, and each of the three attributes is added only when non-null.
		Element child = element.addElement(new QName("绕排_C622",
				context.borderNamespace));
		if (type != null)
			child.addAttribute("绕排方式_C623", type);
		if (posType != null)
			child.addAttribute("环绕文字_C624", posType);
		if (offset != null)
			child.addAttribute("绕排顶点_C625", offset);
	}

	public void addRotateFillWithShape(Element element, boolean fill) {
		// Writes nothing when the fill rotates with the shape, so a missing attribute is the
		// rotating case.
		if (!fill)// 只在填充不随图形旋转时输出
			element.addAttribute("是否填充随图形旋转_8067", "false");
	}

	/**
	 * 添加艺术字节点（这里没考虑艺术字有子节点的情况）
	 */
	public Element addArtText(Element element) {
		// Returns null for a null parent, so callers should check the result before nesting
		// further.
		if (element != null) {
			Element artText = element.addElement(new QName("艺术字_802D",
					context.colorNamespace));
			return artText;
		}
		return null;
	}

	/**
	 * After this, every method that reads context throws NullPointerException, so release has to
	 * be the last call. The root and document are emptied as well as dropped.
	 */
	public void release() {
		this.context = null;
		if (namespace != null) {
			namespace.detach();
			namespace = null;
		}
		if (rootElement != null) {
			rootElement.clearContent();
			rootElement = null;
		}
		if (document != null) {
			document.clearContent();
			document = null;
		}
	}

    public void addContrast(Element element, float contrast) {
        if (element != null) {
            Element child = element.addElement(new QName("对比度_8021", context.colorNamespace));
            String value = null;
            // Negative contrast is clamped to "0.0"; other values pass through unchanged.
            if (contrast < 0) {
                value = "0.0";
            } else {
                value = String.valueOf(contrast);
            }
            child.addText(value);
        }
    }

	/**
	 * Unlike addSize, both dimensions are always written here, whatever their sign, and this
	 * element belongs to the border namespace.
	 */
	public void addSizeDetail(Element element, float x, float y) {
		Element child = element.addElement(new QName("大小_C621",
				context.borderNamespace));
		child.addAttribute("长_C604", String.valueOf(x));
		child.addAttribute("宽_C605", String.valueOf(y));
	}

	public void addInsets(Element element, float param1, float param2, float param3,
				   float param4) {
		Element child = element.addElement(new QName("边距_C628",
				context.borderNamespace));

		// All four sides are written in left, top, right, bottom order with no range check.
		child.addAttribute("左_C608", String.valueOf(param1));
		child.addAttribute("上_C609", String.valueOf(param2));
		child.addAttribute("右_C60A", String.valueOf(param3));
		child.addAttribute("下_C60B", String.valueOf(param4));
	}

	public void addGroupList(Element element, String list) {
		// Adds the group list as an attribute on the element itself, and only when it is non-null.
		if (list != null)
			element.addAttribute("组合列表_8064", list);
	}

	public void addAngle(Element element, String x, String y) {
		// The 角度 element is added even when both directions are null, which leaves it empty.
		Element child = element.addElement(new QName("角度_C635",
				context.borderNamespace));
		Element subChild;
		if (x != null) {
			subChild = child.addElement(new QName("x方向_C636",
					context.borderNamespace));
			subChild.addText(x);
		}
		if (y != null) {
			subChild = child.addElement(new QName("y方向_C637",
					context.borderNamespace));
			subChild.addText(y);
		}
	}

	public void addBold(Element element, boolean bold) {
		// Writes nothing when bold is false, so a missing element is the non-bold case.
		if (element != null && bold) {
			Element child = element.addElement(new QName("是否粗体_802F",
					context.colorNamespace));
			child.addText("true");
		}
	}

	/**
	 * Flips are written as one 翻转_803A element whose text holds the flipped axes ("x", "y" or
	 * "xy"), as ShapeAttributes.parseFlip reads it.
	 */
	public void setFlipHorizontal(Element element, boolean flip) {
		addFlipAxis(element, flip, "x"); // choice: a horizontal flip is the x flip (ElementLoader sets setFlipX from it)
	}

	public void setFlipVertical(Element element, boolean flip) {
		addFlipAxis(element, flip, "y");
	}

	/**
	 * Merges both axes into a single 翻转 element. The first flip creates it with its axis letter,
	 * and a later flip appends its own letter. Because writeTransform calls the horizontal setter
	 * first, flipping both axes yields "xy". Calling it again for the same axis appends that
	 * letter once more.
	 */
	private void addFlipAxis(Element element, boolean flip, String axis) {
		if (element == null || !flip)
			return;
		QName name = new QName("翻转_803A", context.colorNamespace);
		Element child = element.element(name);
		if (child == null) {
			child = element.addElement(name);
			child.addText(axis);
		} else {
			child.setText(child.getText() + axis);
		}
	}

	/**
	 * Writes a shape's rotation and flips (flip state bit 1: horizontal, bit 2: vertical, as
	 * EditableObject.getFlipState gives it) under the element.
	 */
	public void writeTransform(Element element, boolean writeZero, float angle, byte flipState) {
		// Example: angle 0, writeZero false and flipState 3 write no rotation element, followed by
		// a single 翻转 element whose text is "xy". With angle 45 and flipState 2, a 45.0 rotation
		// comes first and is followed by a 翻转 element containing "y".
		if (element == null)
			return;
		// choice: the flag says whether a zero rotation is written too (both callers pass false)
		if (writeZero || angle != 0)
			addRotation(element, angle);
		// The horizontal flip is applied before the vertical one so that the merged text comes out
		// as "xy" and not "yx".
		setFlipHorizontal(element, (flipState & 1) != 0);
		setFlipVertical(element, (flipState & 2) != 0);
	}

	public Element addLine(Element element) {
		return element
				.addElement(new QName("线_8057", context.colorNamespace));
	}

	public void addRotation(Element element, float angle) {
		Element child = element.addElement(new QName("旋转角度_804D",
				context.colorNamespace));
		// Float.toString is used, so 90 becomes "90.0".
		child.addText(Float.toString(angle));
	}

	public void addPath(Element element, String path) {
		// Builds the nested pair 路径 > 路径值 and puts the path string into the inner element.
		element.addElement(new QName("路径_801C", context.colorNamespace))
				.addElement(
						new QName("路径值_8069", context.colorNamespace))
				.addText(path);

	}

	public void addLighting(Element element, String p1, String p2) {
		Element child = element.addElement(new QName("照明_C638",
				context.borderNamespace));
		// The angle is optional, while the intensity element is always added.
		if (p1 != null)
			child.addElement(
					new QName("角度_C639", context.borderNamespace))
					.addText(p1);
		child.addElement(new QName("强度_C63A", context.borderNamespace))
				.addText(p2);
	}

	public void addItalic(Element element, boolean italic) {
		// Writes nothing when italic is false.
		if (element != null && italic) {
			Element child = element.addElement(new QName("是否斜体_8030",
					context.colorNamespace));
			child.addText("true");
		}
	}

	public Element addArrow(Element element) {
		return element.addElement(new QName("箭头_805D",
				context.colorNamespace));
	}

	public void addAlignment(Element element, String value) {
		if (element != null) {
			if (value != null && value.length() > 0) {
				String align = null;
				// Only the first six textFitModes entries are accepted; any other non-empty value
				// is written as entry 1. A null or empty value adds no element.
				if (UofConstants.textFitModes[0].equals(value))
					align = UofConstants.textFitModes[0];
				else if (UofConstants.textFitModes[1].equals(value))
					align = UofConstants.textFitModes[1];
				else if (UofConstants.textFitModes[2].equals(value))
					align = UofConstants.textFitModes[2];
				else if (UofConstants.textFitModes[3].equals(value))
					align = UofConstants.textFitModes[3];
				else if (UofConstants.textFitModes[4].equals(value))
					align = UofConstants.textFitModes[4];
				else if (UofConstants.textFitModes[5].equals(value))
					align = UofConstants.textFitModes[5];
				else
					align = UofConstants.textFitModes[1];
				Element child = element.addElement(new QName("对齐方式_8031",
						context.colorNamespace));
				child.addText(align);
			}
		}
	}

	public void addDirection(Element element, String param1, String param2) {
		// Both children are always added, angle first and then mode.
		Element child = element.addElement(new QName("方向_C63C",
				context.borderNamespace));
		child.addElement(new QName("角度_C639", context.borderNamespace))
				.addText(param1);
		child.addElement(new QName("方式_C63D", context.borderNamespace))
				.addText(param2);
	}

	public void addVerticalText(Element element, boolean vertical) {
		// An element appears only for vertical text.
		if (element != null && vertical) {
			Element child = element.addElement(new QName("是否竖排文字_8033",
					context.colorNamespace));
			child.addText("true");
		}
	}

	public Element addThreeD(Element element) {
		return element.addElement(new QName("三维效果_8061",
				context.colorNamespace));
	}

	public void addCharSpacing(Element element, String value) {
		if (element != null && value != null && value.length() > 0) {
			String character = null;
			// Only the first five characterSpacingModes entries are accepted, and entry 2 is tried
			// first; any other non-empty value falls back to entry 2.
			if (UofConstants.characterSpacingModes[2].equals(value))
				character = UofConstants.characterSpacingModes[2];
			else if (UofConstants.characterSpacingModes[0].equals(value))
				character = UofConstants.characterSpacingModes[0];
			else if (UofConstants.characterSpacingModes[1].equals(value))
				character = UofConstants.characterSpacingModes[1];
			else if (UofConstants.characterSpacingModes[3].equals(value))
				character = UofConstants.characterSpacingModes[3];
			else if (UofConstants.characterSpacingModes[4].equals(value))
				character = UofConstants.characterSpacingModes[4];
			else
				character = UofConstants.characterSpacingModes[2];
			Element child = element.addElement(new QName("字符间距_8032",
					context.colorNamespace));
			child
					.addText(character);
		}
	}

	public void addControlPoint(Element element, String x, String y) {
		// Skipped when both coordinates are null; otherwise only the non-null coordinates become
		// attributes.
		if (element != null && (x != null || y != null)) {
			Element child = element.addElement(new QName("控制点_8039",
					context.colorNamespace));
			if (x != null)
				child.addAttribute("x_C606", x);
			if (y != null)
				child.addAttribute("y_C607", y);
		}
	}

	public void addSameTextHeight(Element element, boolean same) {
		// Written only when the flag is true.
		if (element != null && same) {
			Element child = element.addElement(new QName(
					"是否文字高度相同_8034", context.colorNamespace));
			child.addText("true");
		}
	}

	public Element addPictureProps(Element element) {
		// Returns null for a null parent, so the caller has to check the result.
		if (element != null) {
			return element.addElement(new QName("图片属性_801E",
					context.colorNamespace));
		}
		return null;
	}

	public void addArtTextContent(Element element, String value) {
		if (element != null) {
			// The element is always added for a non-null parent, but the text is set only when the
			// value is non-empty.
			Element child = element.addElement(new QName("艺术字文本_8036",
					context.colorNamespace));
			if (value != null && value.length() > 0)
				child.addText(value);
		}
	}

	public void addGroupPosition(Element element, String x, String y) {
		Element child = element.addElement(new QName("组合位置_803B",
				context.colorNamespace));
		// Both coordinates are written as given, with no null check.
		child.addAttribute("x_C606", x);
		child.addAttribute("y_C607", y);
	}

	public void addAutoKerning(Element element, boolean value) {
		// Written only when the flag is true.
		if (element != null && value) {
			Element child = element.addElement(new QName(
					"是否自动缩紧字符对_8035", context.colorNamespace));
			child.addText("true");
		}

	}

	public Element addContent(Element element) {
		return element.addElement(new QName("内容_8043",
				context.colorNamespace));
	}

	public void addColorMode(Element element, String token) {
		if (element != null) {
			// Falls back to "auto" when the token is null or empty.
			String value = "auto";
			if (token != null && token.length() > 0)
				value = token;
			Element child = element.addElement(new QName("颜色模式_801F",
					context.colorNamespace));
			child.addText(value);
		}
	}

    public void addAlignAttributes(Element element, String horizontal, String vertical) {
        // The 对齐 element is added even when both values are empty, in which case it has no
        // attributes.
        Element child = element.addElement(
                new QName("对齐_803E", context.colorNamespace));
        if (horizontal != null && horizontal.length() > 0) {
            child.addAttribute("水平对齐_421D", horizontal); // 水平对齐
        }
        if (vertical != null && vertical.length() > 0) {
            child.addAttribute("文字对齐_421E", vertical);
        }
    }

	public void addPrintable(Element element, boolean printable) {
		if (element != null) {
			Element child = element.addElement(new QName("是否打印对象_804E",
					context.colorNamespace));
			// Boolean.toString always writes "true" or "false".
			String c = Boolean.toString(printable);
			child.addText(c);
		}
	}

	public Element addPosition(Element element) {
		return element.addElement(new QName("位置_C620",
				context.borderNamespace));
	}

	public void addGeneratorSoftware(Element element, String token) {
		if (element != null) {
			Element child = element.addElement(new QName("生成软件_801B",
					context.colorNamespace));
			// The element is always added for a non-null parent, and the text only when
			// StyleParser.hasText accepts the token.
			if (StyleParser.hasText(token))
				child.addText(token);
		}
	}

	public void addChainLinks(Element element, String previous,
					   String next) { // 前向链接和后向链接
		Element child = element.addElement(new QName("前后链接_803F",
				context.colorNamespace));
		// Each link attribute is written only when its value is non-empty, so a chain end has just
		// one of them.
		if (previous != null && previous.length() > 0) {
			child.addAttribute("前一链接_8040",
					previous);
		}
		if (next != null && next.length() > 0) {
			child.addAttribute("后一链接_8041",
					next);
		}
	}

	public void addLockAspectRatio(Element element, boolean value) { // 锁定纵横比
		if (element != null) {
			Element child = element.addElement(new QName(
					"缩放是否锁定纵横比_8055", context.colorNamespace));
			// Written for both values, unlike the true-only text flags such as addBold.
			child.addText(Boolean.toString(value));
		}
	}

	public Element addHorizontal(Element element) {
		return element.addElement(new QName("水平_4106",
				context.borderNamespace));
	}

	public void addWebText(Element element, String value) {
		// Adds nothing when StyleParser.hasText rejects the value.
		if (element != null && StyleParser.hasText(value)) {
			Element child = element.addElement(new QName("Web文字_804F",
					context.colorNamespace));
			child.addText(value);
		}
	}

	public void addRelativeToReference(Element element, String relative, String reference) {
		// Uses 相对于_410C and 参考点_410A, whereas addRelativeRef uses 相对于_C647 and 参考点_410B.
		element.addAttribute("相对于_410C", relative);
		Element child = element.addElement(new QName("相对_4109",
				context.borderNamespace));
		child.addAttribute("参考点_410A", reference);
	}

	public void addShowThumbnail(Element element, boolean showThumbnail) { // 是否显示缩略图
		// Sets the flag as an attribute on the given element itself.
		element.addAttribute("是否显示缩略图_C630", showThumbnail ? "true"
				: "false");
	}

	public Element addVertical(Element element) {
		return element.addElement(new QName("垂直_410D",
				context.borderNamespace));
	}

	public void addImageDataRef(Element element, String value) {
		// A null reference adds nothing, while an empty string still adds an empty element.
		if (value != null) {
			Element child = element.addElement(new QName(
					"图片数据引用_8037", context.colorNamespace));
			child.addText(value);
		}
	}

	public void addRelativeRef(Element element, String type, String reference) {
		// Both values are written without a null check.
		element.addAttribute("相对于_C647", type);
		Element child = element.addElement(new QName("相对_4109",
				context.borderNamespace));
		child.addAttribute("参考点_410B", reference);
	}

	public void addOtherObjectRef(Element element, String value) {
		// Adds nothing for a null reference.
		if (value != null) {
			Element child = element.addElement(new QName(
					"其他对象引用_8038", context.colorNamespace));
			child.addText(value);
		}
	}

	public void addChartDataRef(Element element,String value) {
		// Adds nothing for a null reference.
		if (value != null) {
			Element child = element.addElement(new QName(
					"图表数据引用_8065", context.colorNamespace));
			child.addText(value);
		}
	}

	public void addFlip(Element element, String value) {
		// Always adds a new 翻转 element with the given text and does not merge it with one made by
		// addFlipAxis, so calling both under the same element produces two 翻转 elements.
		Element child = element.addElement(new QName("翻转_803A",
				context.colorNamespace));
		child.addText(value);
	}

	public void addTextDirection(Element element, String value) {
		Element child = element.addElement(new QName("文字排列方向_8042",
				context.colorNamespace));
		// The element is always added, and the text only when the value is non-empty.
		if (value != null && value.length() > 0)
			child.addText(value);
	}

	public void addPlaceholder(Element element, String value) {
		// Adds nothing for a null type.
		if (value != null) {
			Element child = element.addElement(new QName("占位符_C626",
					context.borderNamespace));
			child.addAttribute("类型_C627", value);
		}
	}

	public void addPressure(Element element, String pressureString) { // 添加压力
		// Written in the context's extensionNamespace, like addHandSignature, and the pressure
		// string is stored as element text.
		Element child = element.addElement(new QName(
				"压力值_F03C", context.extensionNamespace));
		child.addText(pressureString);
	}
}
