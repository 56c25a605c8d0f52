package emo.fc.convert;

import java.io.File;
import java.io.FileInputStream;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ConstantPool;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShadowHelper;
import emo.commonkit.MeasureUtil;
import emo.style.PictureObject;
import emo.g.style.CharAttrs;
import emo.drawing.shape.ShapeObject;
import emo.elbow.Connector2;
import emo.shape.TextArtShape;
import emo.fc.html.DocumentLoader;

public class ShapeStyle implements Cloneable {

	/*
	 * Properties as the record readers and the RTF shape reader keep them while a shape is read
	 * (anchor, text effect, arrows, fill, text frame, bullets, picture, wrap ...).
	 */
	public int anchorIndex = -1;
	public boolean hasTextEffect;
	public int arrowStyle;
	public boolean flipNoRotate;
	public String alternateText;
	// fFilled (MS-ODRAW 0x01BF bit 4); the property's default is true, and the readers turn it off for pictures
	public boolean isEnabledRender = true;
	public com.android.a.a.g primaryColor;
	public com.android.a.a.g foregroundColor;
	public int tabStopCount;
	public int leftSpacing;
	public int tabStopIndex;
	public int topSpacing;
	public int mode;
	public int[] tabStopPositions;
	public int cacheIndex2 = -1;
	public int lockMode = -1;
	public String textBody;
	public String linkUrl;
	public int cacheIndex4 = -1;
	public int scaleFactor;
	public int pageIndex = -1;
	public String objectFile;
	public String pictureFile;
	public com.android.a.a.g outlineColor;
	public boolean isPrintable;
	public boolean isSelectable;
	public boolean isPlaceholder;
	public int fontSizeDefault;
	public boolean hasShadow;
	public boolean centered;
	public boolean overflowHidden;
	public int fillMode = -1;
	public String fontName;
	public int gradientType;
	public boolean hasImage;
	public int cacheIndex1;
	public int cacheIndex3;
	public int verticalAlignment = -1;
	// txflTextFlow (MS-ODRAW 0x0088) as RecordDecoder and the RTF reader keep it; -1 while the shape carries none
	public int verticalRelation = -1;
	// fillOpacity (MS-ODRAW 0x0182, 16.16 fixed); -1 while the record does not carry it, as render tests
	public int bulletSize = -1;
	public com.android.a.a.g secondaryColor;
	public int bulletFontIndex;
	public com.android.a.a.g strokeColor;
	public int endCapStyle;
	public boolean hasGlow;
	public boolean hasOutline;
	public boolean autoFit;
	public boolean boldFlag;
	public int bulletScheme;
	public Object symbolFont;
	public int[] markerIndices;
	public int[] markerCounts;
	public int textDirection;
	public float spacingBefore;
	public int spacingAfter;
	// dxHeightHR and dxWidthHR (MS-ODRAW 0x0395/0x0396) in points, the horizontal rule's size ShapeParser reads
	public float ruleHeight;
	public float ruleWidth;
	public boolean ignoreLayout;
	public String defaultFont;
	public boolean insertLayers;
	public boolean hasReflection;
	public boolean locked;
	public boolean isHiddenShape;
	public boolean isGroup;
	public boolean isLocked;
	public boolean hasEffects;
	// the text insets dxTextLeft, dyTextTop, dxTextRight, dyTextBottom (MS-ODRAW 0x0081-0x0084, EMU) as
	// RecordDecoder and the RTF reader keep them; they start at the format's defaults
	public float leftInsetEmu = 91440.0f;
	public float topInsetEmu = 45720.0f;
	// WrapText (0x0085) and anchorText (0x0087) as RecordDecoder and the RTF reader keep them; -1 while absent
	public int wrapSide = -1;
	public int horizontalRelation = -1;
	public float rightInsetEmu = 91440.0f;
	public float bottomInsetEmu = 45720.0f;
	public float textSpacing;
	public int lineCount;
	public int actionType;
	public int xOffset;
	public int yOffset;
	public boolean hasTextColor;
	public com.android.a.a.g backgroundColor;
	public float startAngle;
	public int sweepPercent;
	public int lowerBound;
	public int upperBound;
	public int mirrorFlag;
	public int gridStepY;
	public int minShift;
	public int offsetYEnd;
	public int bulgeB;
	public float rotationDegrees;
	public int cornerRadius;
	public int dashStyle;
	public float minTextHeight;
	public int startArrow;
	public int endArrow;
	public int startArrowLength = -1;
	public int startArrowWidth = -1;
	public int endArrowLength = -1;
	public int endArrowWidth = -1;
	public boolean hasEffect;
	public boolean reversed;
	public boolean justified;
	public boolean isVertical;
	public boolean isRightToLeft;
	public boolean showGrid;
	public boolean showRuler;
	public int typeFlag;
	public int padTop;
	public int padLeft;
	public int matrix1;
	public int matrix2;
	public int matrix4;
	public int skewX;
	public int skewY;
	public int minWidth;
	public int wrapSpacing;
	public int minHeight;
	public int leftInset;
	public int rightInset;
	public int padRight;
	public int padBottom;
	public boolean snapBoth;
	public com.android.a.a.g defaultColor;
	public int matrix3;
	public int paragraphIndent;
	public float lineSpacingPt = -1;
	public boolean outlineText;
	public boolean shadowText;
	public boolean smallCaps;
	public boolean strikeText;
	public boolean underlineText;
	public boolean boldText;
	public float[] gradientPositions;
	public int styleFlag;
	public boolean hasTextFrame;
	public float shadowBlur;
	public int lastIndex;
	public boolean overrideAspectLock;
	public int columnCount;
	public int style;
	public boolean lined;
	public boolean pictureOnly;
	public int anchorState;
	public boolean isMaster;
	public int layoutId;
	public int blipIndex;
	public int bulletFlag;
	public int bulletChar;
	public int placeholderIndex;
	public int alignmentMode;
	public int sizeMode;
	public int wrapInfo;
	public int gridStepX;
	public int bulgeA;
	public boolean pictureBiLevel;
	public boolean pictureGray;
	public int shapePath;
	public int geometryFlags;
	public int cornerStyle;
	public int shadowDistance;
	public boolean defaultVisible;
	public boolean wrapText;
	public boolean hideOutline;
	public boolean hasFillSize;
	public int shadePreset;
	public int shadowScaleY;
	public int perspectiveY;
	public boolean hideAll;
	public boolean sameShape;
	public int defaultSize;
	public boolean extruded;
	public boolean extrusionSet;
	public boolean metallic;
	public int depthValue;
	public boolean lightFlag;
	// hspMaster (MS-ODRAW 0x0301): the spid of the master shape, read by RecordDecoder (769); -1 when the
	// shape has none
	public int connectorStyle = -1;
	public int defaultLength;
	public int scriptIndex;
	public int firstLineIndent;
	public int shadeIndex;
	public boolean renderFlagSet;
	public boolean isCompact;
	public int matrix0;
	public boolean autoRotate;
	public int matrix5;
	public boolean layoutFlag;
	public int sourceType;
	public int spaceBeforeValue;
	public int lineSpacingRule;
	public int modeFlag;


	public int styleId;

	private byte shapeType = -1;

	public int imageId = -1;

	public boolean imageFailed;

	public float imageCrop;

	public boolean flipHorizontal;

	public boolean flipVertical;

	public boolean lockAspect;

	public boolean hidden;

	public int zOrder = -1;

	public int autoColorIndex = -1;

	/** 文本内边距，单位EMU */
	public float insetLeft = 91440.0f;

	public float insetTop = 45720.0f;

	public float insetRight = 91440.0f;

	public float insetBottom = 45720.0f;

	public int lineEditMode = -1;

	public int textAnchor = -1;

	public int textLayout = -1;

	public int lineDirection = -1;

	public int rectColorType = -1;

	public boolean noInsets;

	public boolean lineRotated;

	public boolean flipped;

	public boolean roundCorners;

	public boolean anchorCentered;

	/** 裁剪量，65536为100% */
	public int cropLeft;

	public int cropTop;

	public int cropRight;

	public int cropBottom;

	public int imageSourceType = -1;

	public String shapeName;

	public String shapeDescription;

	public String hyperlink;

	public int imageFormat;

	public com.android.a.a.g transparentColor = null;

	public int contrast = 65536;

	public int brightness;

	public int groupId = -1;

	public int rotation = -1;

	public boolean grayscale;

	public boolean blackWhite;

	public int spacingRule = -1;
	public float lineSpacing = -1;

	public int paragraphAlign = 0;

	public int spaceMode = 4;

	public int spaceBefore = -1;

	public int spaceAfter = -1;

	public boolean paragraphRtl;

	public boolean keepTogether;

	public boolean keepWithNext;

	public boolean pageBreakBefore;

	public boolean widowControl;

	public boolean snapToGrid;

	public boolean spaceAfterSet;

	public int firstIndent = 0;

	public int leftIndent = 0;

	public int adjustWidth = 0;
	public int adjustHeight = 0;

	public int textAlign = 0;

	public int[] tabStops = null;

	public boolean autoFitWidth = true;

	public boolean autoFitHeight = true;

	public boolean textVisible = true;

	public boolean verticalText = false;

	public boolean textRotated = false;

	public boolean textWrap = true;

	public boolean lineVisible = true;

	public boolean globalStyle = false;

	public com.android.a.a.g lineColor;

	public boolean lineThemeColor;

	public int linePattern = -1;

	public boolean useBackColor = false;

	public int lineTransparency = 0;

	public com.android.a.a.g lineBackColor;

	public int lineBackPattern = -1;

	public int lineFillType;

	public int lineGradientAngle;

	public int lineGradientFocus;

	/** 线宽，单位EMU */
	public int lineWidth = 9525;

	public int lineDash;

	public int lineWidthSet;

	public int headArrowType;

	public int tailArrowType;

	public int headArrowWidth = -1;

	public int headArrowLength = -1;

	public int tailArrowWidth = -1;

	public int tailArrowLength = -1;

	public int lineCap;

	public String arrowShape = null;

	public float[] dashPattern = null;

	public int markerWidth = 114300;

	public int lineJoin;

	public int markerHeight = 114300;

	public int lineCompound;

	public boolean dashRounded;

	public boolean lineInset;

	public boolean styleChanged = true;

	public int backgroundIndex = -1;

	public int foregroundIndex = -1;

	public String wordArtText;

	public int wordArtAlign = 2;

	public int wordArtFontSize = 36;

	public float wordArtCharScale;

	public String wordArtFont;

	public boolean wordArtVertical;

	public boolean wordArtItalic;

	public boolean wordArtBold;

	public boolean wordArtUnderline;

	public boolean wordArtStrike;

	public int fillIndex = -1;

	public boolean filled = true;

	public int fillType = 0;

	public com.android.a.a.g fillColor;

	public int fillPattern = -1;

	public int fillTransparency = -1;

	public com.android.a.a.g fillBackColor;

	public int gradientStyle = -1;

	public int fillBackPattern = -1;

	public int gradientTransparency = -1;

	public int statusFlags = 0;

	public int linkIndex = -1;

	public String imageType;

	public String imageName;

	public int[] adjustValues = null;

	public int[] gradientPresets = null;

	public int[] gradientAngles = null;

	public int gradientAngle = 0;

	public int gradientFocus = 0;

	public int gradientFocusX = 0;

	public int gradientFocusY = 0;

	public int gradientShift = 0;

	public com.android.a.a.g[] gradientColors = null;

	public float[] gradientStops = null;

	public boolean forceFill = false;

	public boolean fillRotateWithShape = true;

	public boolean fillFlipH = false;

	public boolean fillFlipV = false;

	public boolean fillAligned = false;

	public boolean textureScaled = false;

	public boolean fillTiled = false;

	public int gradientMode = 1073741827;

	public boolean rotationChanged = false;

	public int wrapType = 0;

	public com.android.a.a.g wrapColor = ConstantPool.paletteSilverDark;

	public int wrapStyle = -1;

	public int wrapTranslucent = 0;

	public int wrapWidth = Integer.MAX_VALUE;

	public int wrapHeight = Integer.MAX_VALUE;

	public int wrapOffsetX = 0;

	public int wrapOffsetY = 0;

	/** 环绕变换矩阵 */
	public int m00 = 0;

	public int m01 = 0;

	public int m10 = 0;

	public int m11 = 0;

	public int m20 = 0;

	public int m21 = 0;

	public int anchorOffsetX = 0;

	public int anchorOffsetY = 0;

	public boolean wrapCustom = false;

	public boolean wrapLocked = false;

	public int shadowStyle = 0;

	public int shadowScale = 0x10000;

	public float shadowDirectionOverride = 0;

	public float shadowDirection = 36.0f;

	public com.android.a.a.g shadowColor = null;

	public int shadowColorIndex = -1;

	public boolean shadowVisible = false;

	public boolean shadowInner = false;

	public boolean shadowPerspectiveText = false;

	public int shadowOffsetY = 0;

	public int shadowOffsetX = 0;

	public int shadowMode = 0;

	public float shadowAngle = -135;

	/** 阴影不透明度，百分比 */
	public float shadowOpacity = 50;

	public int shadowRatio = 20000;

	public int shadowOriginX = 50000;

	public int shadowOriginY = 0;

	public int shadowOriginZ = 10000;

	public int shadowSpread = 38000;

	public int shadowViewX = -50000;

	public int shadowViewY = 0;

	public int shadowViewZ = 10000;

	public int shadowDepth = 38000;

	public boolean shadowAttached = true;

	public int defaultFillIndex = -1;

	public int defaultLineIndex = -1;

	public int defaultEffectIndex = -1;

	public int defaultFontIndex = -1;

	public int glowRadius = 0;

	public int glowColorIndex = 0;

	public float softEdgeRadius = 0;

	public float reflectionSize = 0;

	public com.android.a.a.g glowColor;

	public boolean effectsEnabled = true;

	public boolean autoWrap = false;

	public boolean tileTexture = true;

	public boolean watermark = false;

	public int watermarkSize;

	public int watermarkFillMode;

	public int watermarkCrop;

	public int watermarkTransparency;

	public boolean wallpaperFile;

	public int referenceBackgroundId;

	public boolean useReferenceBackground;

	public int render(int fsodTable, int mid, Object data, AttributeTable at, EditableObject eo, com.android.a.a.g defaultcolor,
			com.android.a.a.g defbackcolor) {
		return render(fsodTable, mid, data, at, eo, defaultcolor, defbackcolor, false);
	}

	public int render(int fsodTable, int mid, Object data, AttributeTable at, EditableObject eo, com.android.a.a.g defaultcolor,
			com.android.a.a.g defbackcolor, boolean isPlaceholder) {
		// choice: the fill is read from the fields the three MS-ODRAW property readers fill (RecordDecoder by
		// property id, the RTF reader EmbeddedObjectLoader by \sn name, the chart reader TextStyleConverter,
		// whose ShapeStyle only this method consumes): fillType (0x0180 = 384) in mode, fillColor (0x0181) in
		// primaryColor, fillOpacity (0x0182, 16.16; -1 unset) in bulletSize, fillBackColor (0x0183) in
		// secondaryColor, fFilled (Fill Style Boolean Properties 0x01BF, bit 4 = 443) in isEnabledRender and
		// fillShadeColors (0x0197) in gradientColors with the gaps between its stops in gradientPositions.
		// The numbers tested below are MSOFILLTYPE (1 pattern, 4-8 shades, 9 background), and the RTF caller
		// picks the pattern data by mode == 1; fillType itself keeps lineType (0x01C4) for applyFlagElement.
		// Arc, bracket and brace shapes (hasTextType) that are not shape type 1 get no fill unless forceFill is set; this check
		// runs before any transparency or color defaulting.
		if (shapeType != 1 && !forceFill && ShapeUtil.hasTextType(eo)) {
			return FillAttrKit.setFillFlag(at, mid, fsodTable, false);
		}
		if (primaryColor == null && (mode == 0
				|| mode == 4 || mode == 8)) {
			if (ShapeUtil.hasTextType(eo) && !isEnabledRender) {
				return FillAttrKit.setFillFlag(at, mid, fsodTable, false);
			}
		}
		if (isEnabledRender) {
			// Transparency is normalized in place: -1 (unset) becomes 0, a stored 0 becomes 100,
			// and any other value goes through ShapeUtil.toPercent. Because the field is
			// overwritten, calling render twice on the same instance converts an already converted
			// value again.
			if (bulletSize == -1) {
				bulletSize = 0;
			} else if (bulletSize == 0) {
				bulletSize = 100;
			} else {
				bulletSize = ShapeUtil.toPercent(bulletSize);
			}

			// A type 4 fill is promoted to type 7 when explicit gradient colors exist, or in the
			// default gradient mode when both fore and back colors are set, so it takes the
			// gradient branch below instead of the solid one.
			if (mode == 4) {
				if (gradientColors != null) {
					mode = 7;
				}
				if (gradientMode == 1073741827) {
					if (primaryColor != null && secondaryColor != null) {
						mode = 7;
					}
				}
			}

			// Types 0, 4 and 8 all render as a solid fill; a missing foreground color falls back
			// to the caller's default, then white.
			if (mode == 0 || mode == 4
					|| mode == 8) {
				if (primaryColor == null) {
					if (defaultcolor == null) {
						primaryColor = ConstantPool.paletteWhite;
					} else {
						primaryColor = defaultcolor;
					}
				}
				return FillAttrKit.buildFillWithMode(at, mid, -1, false, fillPattern, primaryColor, bulletSize);
			} else if (mode == 1) {
				if (primaryColor == null) {
					if (defaultcolor == null) {
						// With no default available, shape type 4 gets black as its foreground and
						// every other type gets white.
						primaryColor = shapeType != 4 ? ConstantPool.paletteWhite : ConstantPool.paletteBlack;
					} else {
						primaryColor = defaultcolor;
					}
				}
				if (secondaryColor == null) {
					if (defbackcolor == null) {
						secondaryColor = ConstantPool.paletteWhite;
					} else {
						secondaryColor = defbackcolor;
					}
				}
				// An Integer in data selects a built-in pattern; values outside 0..47 fall back to
				// pattern 41.
				if (data instanceof Integer) {
					int type = (Integer) data;
					return FillAttrKit.buildColorFill(at, mid, -1,
							type >= 0 && type <= 47 ? type : 41, fillPattern, primaryColor,
							fillBackPattern, secondaryColor, bulletSize);
				} else if (data instanceof String && ((String) data).endsWith(".dib")) {
					// For a .dib pattern file the kind is chosen from the file itself: only a
					// 94-byte file starting with 'B' is examined, and byte 14 equal to 40 picks
					// kind 6, otherwise 26. Any read failure leaves kind 0 and still builds the
					// fill.
					int kind = 0;
					try {
						File file = new File((String) data);
						byte[] b = new byte[(int) file.length()];
						FileInputStream fis = new FileInputStream((String) data);
						fis.read(b);
						fis.close();
						// dib
						if (b.length == 94 && b[0] == 'B') {
							if (b[14] == 40) {
								kind = 6;
							} else {
								kind = 26;
							}
						}
					} catch (Exception e) {
					}
					return FillAttrKit.buildColorFill(at, mid, -1, kind, fillPattern, primaryColor, fillBackPattern, secondaryColor, bulletSize);
				} else if (data instanceof String) {
					return FillAttrKit.buildFillWithMode(at, mid, -1, false, -1, primaryColor, bulletSize);
				}
				return FillAttrKit.buildFillWithMode(at, mid, -1, false, fillPattern, primaryColor, bulletSize);
			} else if (mode == 2) {
				String temp;

				if (data == null) {
					temp = "";
				} else {
					// data may be a single path string or an array whose first element is the
					// path. An empty or null path skips the image fill and falls through to return
					// the incoming fsodTable unchanged.
					temp = data instanceof Object[] ? (String) ((Object[]) data)[0] : (String) data;
				}

				if (temp != null && temp.length() != 0) {
					fsodTable = FillAttrKit.buildImageFillFlag(at, mid, -1, 32, imageName, temp, fillTiled, bulletSize);

					// Only shape type 3 stores the pattern under key -230, and only for values
					// 0..7.
					if (shapeType == 3) {
						if (fillPattern >= 0 && fillPattern <= 7) {
							fsodTable = at.setInt(mid, fsodTable, -230, fillPattern);
						}
					}

					if (primaryColor == null) {
						if (defaultcolor == null) {
							primaryColor = ConstantPool.paletteWhite;
						} else {
							primaryColor = defaultcolor;
						}
					}
					return at.setInt(mid, fsodTable, -229, primaryColor.d());
				}
			} else if (mode == 3) {
				// Unlike the image branch, a texture fill is always built; with null data the
				// placeholder text "null_text" is passed as the path.
				String temp = "null_text";
				if (data != null) {
					temp = data instanceof Object[] ? (String) ((Object[]) data)[0] : (String) data;
				}
				// Placeholders always use texture mode 1; other shapes use 2 when the texture is
				// scaled and 3 otherwise.
				int type = !isPlaceholder ? (textureScaled ? 2 : 3) : 1;

				fsodTable = FillAttrKit.buildTextureFillFlag(at, mid, -1, temp, type, fillTiled, bulletSize);

				if (shapeType == 3) {
					if (fillPattern >= 0 && fillPattern <= 7) {
						fsodTable = at.setInt(mid, fsodTable, -230, fillPattern);
					}
				}

				if (primaryColor == null) {
					if (defaultcolor == null) {
						primaryColor = ConstantPool.paletteWhite;
					} else {
						primaryColor = defaultcolor;
					}
				}
				return at.setInt(mid, fsodTable, -229, primaryColor.d());
			} else if (mode == 5 || mode == 6
					|| mode == 7) {
				return applyFillBrush(at, mid, defaultcolor, defbackcolor);
			} else if (mode == 9) {
				// Type 9 means no fill; shape type 3 records it explicitly as no-fill while other
				// shapes just clear the fill flag.
				if (shapeType == 3) {
					return FillAttrKit.setNoFill(at, mid, fsodTable, true);
				}
				return FillAttrKit.setFillFlag(at, mid, fsodTable, false);
			}
		} else {
			return FillAttrKit.setFillFlag(at, mid, fsodTable, false);
		}
		return fsodTable;
	}

	/**
	 * Maps the gradient fields onto a fill-kit gradient. Like render, it rewrites
	 * gradientTransparency, fillColor, fillBackColor, gradientColors, gradientStyle and type in
	 * place, so repeated calls see already converted values.
	 */
	protected int applyFillBrush(AttributeTable at, int mid, com.android.a.a.g defaultcolor, com.android.a.a.g defbackcolor) {
		// choice: the fill type, colours, opacity and shade stops as render reads them (mode, primaryColor,
		// secondaryColor, bulletSize, gradientPositions: one gap fewer than gradientColors, as the three
		// fillShadeColors readers build them)
		if (gradientTransparency == -1) {
			gradientTransparency = 0;
		} else if (gradientTransparency == 0) {
			gradientTransparency = 100;
		} else {
			gradientTransparency = ShapeUtil.toPercent(gradientTransparency);
		}
		int type = 0;
		// In the default mode, stops plus more than two colors make a multi-stop gradient (type
		// 2); anything else is a two-color gradient. Mode 0 always asks for multi-stop, and other
		// modes leave type 0.
		if (gradientMode == 1073741827) {
			if (gradientPositions != null && gradientColors != null) {
				if (gradientColors.length > 2) {
					type = 2;
				} else {
					type = 1;
				}
			} else {
				type = 1;
			}
		} else if (gradientMode == 0) {
			type = 2;
		}

		int direction = 0;
		int directh = 0;
		// Type 5 chooses its corner from the focus offsets: no offset gives 0, Y only gives 2, X
		// only gives 1, and both give 3.
		if (mode == 5) {
			int offytop = gradientFocusY;
			direction = 4;
			if (gradientFocusX == 0) {
				if (offytop != 0) {
					directh = 2;
				} else {
					directh = 0;
				}
			} else {
				if (offytop == 0) {
					directh = 1;
				} else {
					directh = 3;
				}
			}
		} else if (mode == 6) {
			// For type 6 a non-zero focus selects variant 0 and a zero focus selects variant 1.
			int ratio = gradientFocus;
			direction = 5;
			if (ratio != 0) {
				directh = 0;
			} else {
				directh = 1;
			}
		} else if (mode == 7) {
			// Only the angles -90, -135 and -45 map directly to a direction; other angles start at
			// 0 and may be remapped below when the focus is 100.
			int angle = gradientAngle;
			if (angle == -90) {
				direction = 1;
			} else if (angle == -135) {
				direction = 2;
			} else if (angle == -45) {
				direction = 3;
			} else {
				direction = 0;
			}

			int ratio = gradientFocus;
			// With a focus of 100, positive angles are bucketed by quadrant. For example, an angle
			// of 200 falls in (180,270), giving direction 2 with variant 1.
			if (ratio == 100) {
				if (direction == 3) {
					directh = 1;
				} else if (angle > 0 && angle < 90) {
					direction = 2;
					directh = 0;
				} else if (angle == 90) {
					direction = 1;
					directh = 0;
				} else if (angle > 90 && angle < 180) {
					direction = 3;
					directh = 1;
				} else if (angle == 180) {
					direction = 0;
					directh = 1;
				} else if (angle > 180 && angle < 270) {
					direction = 2;
					directh = 1;
				} else if (angle == 270) {
					direction = 1;
					directh = 1;
				} else {
					if (angle > 270) {
						direction = 3;
					}
					directh = 0;
				}
			} else if (ratio == 50) {
				if (direction == 0) {
					directh = 2;
				} else {
					directh = 3;
				}
			} else if (ratio == -50) {
				if (direction != 0) {
					directh = 2;
				} else {
					directh = 3;
				}
			} else {
				if (direction == 3) {
					directh = 0;
				} else {
					directh = 1;
				}
			}
		}

		if (type == 2) {
			// A multi-stop gradient needs at least two colors and exactly one more color than
			// stops, so 3 colors need 2 stops. Failing that check falls back to solid fill pattern
			// 4 in white instead of building a gradient.
			if (gradientShift != 0 || gradientColors != null || gradientPositions != null || gradientPositions != null || primaryColor == null || secondaryColor == null
					|| gradientStyle != -1) {
				if (gradientColors == null || gradientPositions == null || gradientColors.length < 2 || gradientPositions.length + 1 != gradientColors.length) {
					return FillAttrKit.buildFillWithMode(at, mid, -1, false, 4,
							ConstantPool.paletteWhite, bulletSize);
				}
			} else {
				gradientColors = new com.android.a.a.g[] { primaryColor, secondaryColor };
				gradientStyle = 0;
				type = 1;
			}
		} else {
			if (primaryColor == null) {
				if (defaultcolor == null) {
					primaryColor = ConstantPool.paletteWhite;
				} else {
					primaryColor = defaultcolor;
				}
			}
			if (secondaryColor == null) {
				if (defbackcolor == null) {
					secondaryColor = ConstantPool.paletteWhite;
				} else {
					secondaryColor = defbackcolor;
				}
			}
			if (type == 1) {
				gradientColors = new com.android.a.a.g[] { primaryColor, secondaryColor };
			} else {
				if (gradientStyle == -1) {
					gradientColors = new com.android.a.a.g[] { primaryColor, secondaryColor };
					gradientStyle = 0;
					type = 1;
				}
			}
		}

		// The shift is rebased by 36 before it is passed on; for example, a shift of 136 becomes
		// 100 and a shift of 0 becomes -36.
		int gdx = gradientShift - 136 + 100;

		return FillAttrKit.buildGradientFill(at, mid, -1, type, fillPattern, primaryColor, gradientStyle, fillBackPattern, secondaryColor,
				gdx, gradientColors, gradientPositions, bulletSize, gradientTransparency, direction, directh, fillTiled);

	}

	public void reset() {
		styleId = -1;
		shapeType = -1;
		imageId = -1;
		imageFailed = false;
		imageCrop = 0;

		flipHorizontal = false;
		flipVertical = false;
		lockAspect = false;
		hidden = false;
		// the callout values the readers keep here (props 833, 834 and the bits of 895)
		lineSpacingPt = -1;
		paragraphIndent = 0;
		boldText = false;
		underlineText = false;
		strikeText = false;
		smallCaps = false;
		shadowText = false;
		outlineText = false;
		zOrder = -1;
		autoColorIndex = -1;
		insetLeft = 91440.0f;
		insetTop = 45720.0f;
		insetRight = 91440.0f;
		insetBottom = 45720.0f;
		// the record readers' per-shape values that RecordParser.applyElement tests (RecordDecoder)
		anchorIndex = -1;
		connectorStyle = -1;
		leftInsetEmu = 91440.0f;
		topInsetEmu = 45720.0f;
		rightInsetEmu = 91440.0f;
		bottomInsetEmu = 45720.0f;
		wrapSide = -1;
		horizontalRelation = -1;
		verticalRelation = -1;
		isGroup = false;
		isLocked = false;
		hasTextEffect = false;
		foregroundColor = null;
		shadowDistance = 0;
		ignoreLayout = false;
		// the use bits of fLine (508) and fFilled (443) and the mode-3 fFilled, as RecordDecoder sets them
		hideOutline = false;
		hideAll = false;
		sameShape = false;
		// lineColor read (448) and lineBackColor (450), which applyFlagElement writes
		hasTextColor = false;
		backgroundColor = null;
		// the fill properties render reads as the readers keep them (fillType, fillColor, fillOpacity,
		// fillBackColor, fFilled with its default true, the gaps of fillShadeColors)
		mode = 0;
		primaryColor = null;
		bulletSize = -1;
		secondaryColor = null;
		isEnabledRender = true;
		gradientPositions = null;
		// pib (MS-ODRAW 0x0104) and fillBlip (0x0186), the 1-based BLIP indexes RecordDecoder keeps in
		// blipIndex and dashStyle and RecordParser's picture and fill steps read; 0 is no BLIP
		blipIndex = 0;
		dashStyle = 0;
		// the line ends applyLineStyle reads (lineStartArrowhead 0x01D0 .. lineEndArrowLength 0x01D5), unset as
		// the head and tail fields below
		startArrow = 0;
		endArrow = 0;
		startArrowLength = -1;
		startArrowWidth = -1;
		endArrowLength = -1;
		endArrowWidth = -1;
		// the shadow properties (the 0x0200-0x023F set marker, fShadow, fshadowObscured, shadowColor) that
		// RecordParser's shadow step and applyShadowEffect read
		flipNoRotate = false;
		hasEffect = false;
		reversed = false;
		defaultColor = null;
		// fPictureBiLevel and fPictureGray, which writeImage reads
		pictureBiLevel = false;
		pictureGray = false;

		lineEditMode = -1;
		textAnchor = -1;
		textLayout = -1;
		lineDirection = -1;
		rectColorType = -1;
		noInsets = false;
		lineRotated = false;
		flipped = false;
		roundCorners = false;
		anchorCentered = false;

		cropLeft = 0;
		cropTop = 0;
		cropRight = 0;
		cropBottom = 0;
		ruleHeight = 0;
		ruleWidth = 0;
		imageSourceType = -1;

		shapeName = null;
		shapeDescription = null;
		hyperlink = null;
		imageFormat = 0;

		transparentColor = null;
		contrast = 65536;
		brightness = 0;
		groupId = -1;
		rotation = -1;
		grayscale = false;
		blackWhite = false;
		spacingRule = -1;
		lineSpacing = -1;
		paragraphAlign = 0;
		spaceMode = 4;
		spaceBefore = -1;
		spaceAfter = -1;
		paragraphRtl = false;
		keepTogether = false;
		keepWithNext = false;
		pageBreakBefore = false;
		widowControl = false;
		snapToGrid = false;
		spaceAfterSet = false;
		firstIndent = 0;
		leftIndent = 0;
		adjustWidth = 0;
		adjustHeight = 0;
		textAlign = 0;
		tabStops = null;
		autoFitWidth = true;
		autoFitHeight = true;
		textVisible = true;
		verticalText = false;
		textRotated = false;
		textWrap = true;
		lineVisible = true;

		globalStyle = false;
		lineColor = null;
		lineThemeColor = false;
		linePattern = -1;
		useBackColor = false;
		lineTransparency = 0;
		lineBackColor = null;
		lineBackPattern = -1;

		lineFillType = 0;
		lineGradientAngle = 0;
		lineGradientFocus = 0;
		lineWidth = 9525;
		lineDash = 0;
		lineWidthSet = 0;
		headArrowType = 0;
		tailArrowType = 0;
		headArrowWidth = -1;
		headArrowLength = -1;
		tailArrowWidth = -1;
		tailArrowLength = -1;
		lineCap = 0;

		arrowShape = null;
		dashPattern = null;
		markerWidth = 114300;
		lineJoin = 0;
		markerHeight = 114300;
		lineCompound = 0;
		dashRounded = false;
		lineInset = false;
		styleChanged = true;
		backgroundIndex = -1;
		foregroundIndex = -1;
		wordArtText = null;
		wordArtAlign = 2;
		wordArtFontSize = 36;
		wordArtCharScale = 0;
		wordArtFont = null;
		wordArtVertical = false;
		wordArtItalic = false;
		wordArtBold = false;
		wordArtUnderline = false;
		wordArtStrike = false;
		fillIndex = -1;
		filled = true;
		fillType = 0;
		fillColor = null;
		fillPattern = -1;
		fillTransparency = -1;
		fillBackColor = null;
		gradientStyle = -1;
		fillBackPattern = -1;
		gradientTransparency = -1;
		statusFlags = 0;
		linkIndex = -1;
		imageType = null;
		imageName = null;
		adjustValues = null;
		gradientPresets = null;
		gradientAngles = null;
		gradientAngle = 0;
		gradientFocus = 0;
		gradientFocusX = 0;
		gradientFocusY = 0;
		gradientShift = 0;
		gradientColors = null;
		gradientStops = null;
		forceFill = false;
		fillRotateWithShape = true;
		fillFlipH = false;
		fillFlipV = false;
		fillAligned = false;
		textureScaled = false;
		fillTiled = false;
		gradientMode = 1073741827;

		rotationChanged = false;

		wrapType = 0;
		wrapColor = ConstantPool.paletteSilverDark;
		wrapStyle = -1;
		wrapTranslucent = 0;
		wrapWidth = Integer.MAX_VALUE;
		wrapHeight = Integer.MAX_VALUE;
		wrapOffsetX = 0;
		wrapOffsetY = 0;
		m00 = 0;
		m01 = 0;
		m10 = 0;
		m11 = 0;
		m20 = 0;
		m21 = 0;
		anchorOffsetX = 0;
		anchorOffsetY = 0;

		wrapCustom = false;
		wrapLocked = false;
		shadowStyle = 0;
		shadowScale = 0x10000;
		shadowDirectionOverride = 0;
		shadowDirection = 36;
		shadowColor = null;
		shadowColorIndex = -1;

		shadowVisible = false;
		shadowInner = false;
		shadowPerspectiveText = false;
		shadowOffsetY = 0;
		shadowOffsetX = 0;
		shadowMode = 0;
		shadowAngle = -135;
		shadowOpacity = 50;
		shadowRatio = 20000;
		shadowOriginX = 50000;
		shadowOriginY = 0;
		shadowOriginZ = 10000;
		shadowSpread = 38000;
		shadowViewX = -50000;
		shadowViewY = 0;
		shadowViewZ = 10000;
		shadowDepth = 38000;
		shadowAttached = true;

		defaultFillIndex = -1;
		defaultLineIndex = -1;
		defaultEffectIndex = -1;
		defaultFontIndex = -1;
		glowRadius = 0;
		glowColorIndex = 0;
		softEdgeRadius = 0;
		reflectionSize = 0;
		glowColor = null;
		effectsEnabled = true;
		autoWrap = false;
		tileTexture = true;
		watermark = false;

		wallpaperFile = false;
		referenceBackgroundId = 0;
		useReferenceBackground = false;
	}

	public void setShapeType(byte type) {
		shapeType = type;
	}

	/**
	 * 将图片的URL设置到图片对象中，用于图片的显示和保存
	 */
	public void writeImage( PictureObject img, String url, float height, float width ) {
		if ( url != null && url.startsWith("http:") )
			url = DocumentLoader.localizeUrl(url, true, true);
		img.setPath(url);

		if ((imageSourceType == -1 && (imageFormat == 0 || imageFormat == 1 || imageFormat == 2)) || (
				url != null && url.endsWith("pict")))
					img.setSmoothing(false);

		if (shapeType == 4 && url != null ? (url.endsWith(".wmf") || url.endsWith(".emf"))
				: width != -1 && height != -1) {
			img.setHeight(height);
			img.setWidth(width);
		}


		int xcenter = ShapeUtil.toPercentScale(contrast);
		if (xcenter != 50) {
			img.setContrast(xcenter);
		}

		int ycenter = ShapeUtil.toOffsetPercent( brightness );
		if( ycenter != 50 ) {
			img.setBrightness(ycenter);
		}

		if( transparentColor != null )
			img.setTransparentColor( transparentColor );

		// choice: fPictureGray and fPictureBiLevel (Blip Boolean Properties 0x013F, bits 2 and 1 = 317 and
		// 318), which RecordDecoder and the RTF reader keep in pictureGray and pictureBiLevel; blackWhite is only the marker the
		// readers set when the fill booleans (RecordDecoder 447) or a shadow property (the RTF reader) come by
		if (pictureGray)
			img.setColorMode(1);
		if (pictureBiLevel)
			img.setColorMode(2);
		if (xcenter == 15 && ycenter == 85 && !pictureBiLevel && !pictureGray)
			img.setColorMode(3);

		// Crop fields use 65536 as 100%, so dividing by about 655.26 gives a percentage; for
		// example 32768 becomes about 50. A left/top pair is applied only when each is under 100
		// and their sum is under 100, so the visible area never shrinks to nothing.
		float w_left = cropLeft != 0 ? cropLeft/655.2636f : 0;
		float w_top = cropTop != 0 ? cropTop/655.2636f : 0;
		if (w_left != 0 || w_top != 0)
			if (w_left < 100 && w_top < 100 && w_left + w_top < 100) {
				img.setCropLeft(w_left);
				img.setCropTop(w_top);
			}

		// Right and bottom follow the same rule as left and top, checked independently: 40% left
		// with 70% right is still accepted because only opposite pairs within a group are summed.
		float w_right = cropRight != 0 ? cropRight/655.2636f : 0;
		float w_bottom = cropBottom != 0 ? cropBottom/655.2636f : 0;
		if (w_right != 0 || w_bottom != 0)
			if (w_right < 100 && w_bottom < 100 && w_right + w_bottom < 100)	{
				img.setCropRight(w_right);
				img.setCropBottom(w_bottom);
			}
	}



	public void applyTabStops(EditableObject eo){
		ShapeUtil.updateShapeGeometry(eo, adjustValues, adjustWidth, adjustHeight);
	}

	public void applyAlignment(EditableObject eo, int fsodTable,AttributeTable at, boolean isPlaceHolder){
		int fillFlag = eo.getFillAttrId();
		int gas = eo.getFillTableId();

		if (lineVisible){
			if (lineFillType == 0) {
				if(shapeType == 3 && linePattern != -1){
					if (linePattern == 1){
						fillFlag = FillAttrKit.setFillPattern(at, gas, fillFlag, true);
					}else{
						fillFlag = FillAttrKit.setFillVariant(at, gas, fillFlag, linePattern);
					}
				} else if(!isPlaceHolder || lineThemeColor){
					fillFlag =FillAttrKit.setFillColor(at,gas, fillFlag, lineColor);
				}
				// A line transparency of 32768 (half of 65536) is written as 50% alpha; any other
				// value leaves the alpha untouched.
				if(lineTransparency == 32768){
					fillFlag = FillAttrKit.setFillAlpha(at, gas, fillFlag, 50);
				}
			}else if(lineFillType == 1){
				fillFlag=FillAttrKit.buildColorFill(at,gas,-1,fsodTable,
						linePattern,lineColor,lineBackPattern,lineBackColor,0);
			}
			fillFlag=FillAttrKit.setFillFlag(at,gas, fillFlag, true);

		}else{
			fillFlag=FillAttrKit.setFillFlag(at, gas, fillFlag, false);
		}

		eo.setFillAttrId(fillFlag);

	}

	/**
	 * The line step of the binary record reader (RecordParser.applyElement, after the fill and the
	 * effects): writes the shape's line fill, the column/row pair getTypeCodeB/getAuxType that the other
	 * branches of that step set with setLineFillIndex, from the MS-ODRAW line properties RecordDecoder keeps:
	 * fLine (Line Style Boolean Properties 0x01FF, bit 3) in hasTextEffect with its use bit in
	 * hideOutline, lineColor (0x01C0) in foregroundColor (hasTextColor once read), lineBackColor (0x01C2)
	 * in backgroundColor and lineType (0x01C4, 1 = pattern) in fillType. patternKind is the pattern the
	 * caller found for lineFillBlip (0x01C5). Only what the record carries is written; with fromMaster
	 * (the attributes came from the master shape) a colour replaces the master's only when the record
	 * itself holds lineColor, as applyAlignment does for the placeholder case.
	 */
	public void applyFlagElement(EditableObject eo, int patternKind, AttributeTable at, boolean fromMaster){
		int table = eo.getTypeCodeB();
		int row = eo.getAuxType();
		if (fillType == 1 && (!fromMaster || hasTextColor)) {
			// lineColor and lineBackColor default to black and white (MS-ODRAW)
			row = FillAttrKit.buildColorFill(at, table, -1, patternKind, -1,
					foregroundColor == null ? ConstantPool.paletteBlack : foregroundColor, -1,
					backgroundColor == null ? ConstantPool.paletteWhite : backgroundColor, 0);
		} else if (foregroundColor != null && (!fromMaster || hasTextColor)) {
			row = FillAttrKit.setFillColor(at, table, row, foregroundColor);
		}
		if (hideOutline) {
			row = FillAttrKit.setFillFlag(at, table, row, hasTextEffect);
		}
		eo.setLineFillIndex(row);
	}

	public void applyShadowEffect(EditableObject eo, AttributeTable at){
		// choice: the shadow properties as both readers keep them by MS-ODRAW id (RecordDecoder, the RTF \sn
		// names in EmbeddedObjectLoader): fShadow (Shadow Style Boolean Properties 0x023F, bit 1 = 574) in
		// hasEffect and shadowColor (0x0201 = 513) in defaultColor; fFilled in isEnabledRender, as render reads
		// it (the offsets here are 16.16 values, not the EMU of shadowOffsetX/Y 0x0205/0x0206 that the readers
		// keep in minWidth/minHeight, so they stay as they are)
		if(!lineVisible && !isEnabledRender){
			return;
		}
		int fsodTable = eo.getShadowTableId();
		float dir = shadowDirection;
		// A non-zero override replaces the direction with its negation.
		if(shadowDirectionOverride != 0){
			dir = -shadowDirectionOverride;
		}

		float scale = 1f;

		// These two exact ratio, spread and depth combinations scale the shadow to 0.7 and 0.4;
		// every other combination keeps a scale of 1.
		if(shadowRatio == 10000 && shadowSpread == 44000 && shadowDepth == 24000){
			scale = 0.7f;
		}else if(shadowRatio == 4000 && shadowSpread == 52000 &&shadowDepth == 14000){
			scale = 0.4f;
		}

		int type = 0;

		if(shadowMode == 1){
			type = 0;
		}else{

			// In any mode other than 1, style 80000 produces a perspective shadow (3 when applied
			// to text, 2 otherwise); every other style produces type 1.
			type = shadowStyle == 80000 ?
					(shadowPerspectiveText ? 3 : 2) : 1;

		}

		// A negative opacity is reset to 50% before being divided down to the 0..1 range.
		if(shadowOpacity < 0){
			shadowOpacity = 50;
		}

		// Offsets are 16.16 fixed point, so 65536 equals 1.0; X is negated while Y is not, and the
		// origin's Z is negated.
		eo.setShadowAttrId(ShadowHelper.createShadow(at,fsodTable, hasEffect, shadowAngle, shadowOpacity / 100,
				new float[] { shadowOriginX, shadowOriginY, -shadowOriginZ },
				new float[] { shadowViewX, shadowViewY, shadowViewZ },
 -shadowOffsetX / 65536f,
				shadowOffsetY/65536f,dir,shadowColorIndex,
				scale,!shadowAttached,defaultColor,type));

	}

	/**
	 * Returns {wrap kind, distanceX, distanceY}. Kind 20 means that no branch matched, and the
	 * caller then only sets the wrap type. Width and height here are in points, with the unset
	 * value MAX_VALUE passed as 2 by applyLayout.
	 */
	public static int[] computeWrapType(int type, int width, int height,
			int offx, int offy, int offxbottom, int offybottom, float[] ms){
		int[] retInt = new int[3];
		retInt[0] = 20;

		// A fully default type 0 (both sizes unset, no offset) is treated as a size of 2, so it
		// lands on kind 13 with zero distances.
		if(type == 0 && width == Integer.MAX_VALUE &&
				height ==Integer.MAX_VALUE && offx == 0 && offy == 0){
			width = 2;
			height = 2;
		}

		if(type == 0){
			if(width == -6 && height == -6){
				retInt[0] = 0;
			}else if(width == 6 && height == -6){
				retInt[0] = 1;
			}else if(width == -6 && height == 6){
				retInt[0] = 4;
			}else if(width == 6 && height == 6){
				retInt[0] = 5;
			}else{
				retInt[0] = 13;
				// The distances are measured relative to each type's neutral value: 2 for type 0,
				// -3 for type 1, -1 for type 5 and -6 for the scaled form of type 2.
				retInt[1] = width - 2;
				retInt[2] = height - 2;
			}
		}else if(type == 1){
			retInt[0] = 12;
			if(!(width == -3 && height == -3)){
				retInt[1] = width - (-3);
				retInt[2] = height - (-3);
			}
		}else if(type == 5){
			if(width == 1 && height == 1){
				retInt[0] = 16;
			}else if(width == -1 && height ==-1){
				retInt[0] = 17;
			}else{
				retInt[0] = 17;
				retInt[1] = width - (-1);
				retInt[2] = height - (-1);
			}
		}else if(type == 2){
			retInt[1] = width;
			retInt[2] = height;

			// When no matrix is supplied, all entries are treated as zero, so type 2 resolves to
			// kind 19.
			if(ms ==null){
				ms = new float[6];
			}

			int mxx = (int)ms[0];
			int mxy = (int)ms[1];
			int myy = (int)ms[3];
			int mdd = (int)ms[5];

			// A zero or unit (65536) scale is classified by the signs of the shear and Y entries.
			// A zero shear with mixed signs leaves kind 20.
			if(mxx == 0 || mxx == 65536){
				if(mxy == 0){
					if(mdd == 0){
						retInt[0] = 19;
					}else{
						retInt[0] = 18;
					}
				}else if(mdd == 0){
					if(mxy > 0 && myy >0){
						retInt[0] = 2;
					}else if(mxy < 0 && myy > 0){
						retInt[0] = 3;
					}else if(mxy > 0 && myy < 0){
						retInt[0] = 6;
					}else if(mxy < 0 && myy < 0){
						retInt[0] = 7;
					}
				}else{
					if(mxy > 0){
						if(myy < 0){
							retInt[0] = 14;
						}else{
							retInt[0] = 10;
						}
					}else if(mxy < 0){
						if(myy < 0){
							retInt[0] = 15;
						}else{
							retInt[0] = 11;
						}
					}
				}
			}else{
				// The scale values 0.75 (49152) and 1.25 (81920) map to kinds 8 and 9; any other
				// scale keeps kind 20 but still records its distances.
				if(mxx == 49152){
					retInt[0] = 8;
				}else if(mxx == 81920){
					retInt[0] = 9;
				}
				retInt[1] = width - (-6);
				retInt[2] = height - (-6);
			}

		}
		return retInt;
	}
	public void applyLayout(EditableObject eo, AttributeTable at, boolean isPlaceHolder){
		int fsodTable = eo.getShadowTableId(); // the shadow row: ShapeRecordReader stores the -413 shadow type there, applyShadowEffect its shadow record
		int layer = eo.getShadowAttr();
		int[] cm = null;
		// For object types 20 and 1 with wrap type 2, the matrix is skipped and the result is
		// always kind 13 with zero distances.
		if((eo.getObjectType() != 20 &&
				eo.getObjectType() != 1) || (wrapType != 2)){
			float[] ms = null;

			if(wrapType == 2){
				ms = new float[6];
				ms[0] = m00;
				ms[1] = m01;
				ms[2] = m10;
				ms[3] = m11;
				ms[4] = m20;
				ms[5] = m21;
			}
			// Sizes arrive in EMU; dividing by 12700 gives points, and the unset value becomes 2
			// to match the default check in computeWrapType.
			int pwper = wrapWidth == Integer.MAX_VALUE ? 2 : wrapWidth/12700;
			int phper = wrapHeight == Integer.MAX_VALUE ? 2 : wrapHeight/12700;
			cm = computeWrapType(wrapType,pwper,phper,wrapOffsetX,wrapOffsetY,
					anchorOffsetX,anchorOffsetY,ms);
		}else{
			cm = new int[3];
			cm[0] = 13;
		}
		
		int type = cm[0];
		
		if(type < 0 || type > 20 ){
			return;
		}

		// A customized placeholder whose wrap already exists is only patched where the values
		// differ. The color is always rewritten, and the lock, scale and offset steps below are
		// skipped.
		if(isPlaceHolder && wrapColor != ConstantPool.paletteSilverDark
				&& CharAttrs.isShadowVisible(at, fsodTable, layer) && wrapCustom){ // choice: the "wrap" here is the shape shadow (offsets, color, skew matrix), read through CharAttrs' shadow members
			if(type != CharAttrs.getCharStyle(at, fsodTable, layer)){
				eo.setShadowAttrId(CharAttrs.setCharStyle(at, fsodTable, layer, type));
			}
			if(cm[1] != CharAttrs.getShadowOffsetX(at, fsodTable,layer)){
				eo.setShadowAttrId(CharAttrs.setShadowHorizontalOffset(at, fsodTable,layer, cm[1]));
			}
			if(cm[2] != CharAttrs.getShadowOffsetY(at, fsodTable,layer)){
				eo.setShadowAttrId(CharAttrs.setShadowVerticalOffset(at, fsodTable,layer,cm[2]));
			}
			eo.setShadowAttrId(CharAttrs.setCharColor(at, fsodTable, layer, wrapColor));
		}else{
			if(type < 20){
				layer = CharAttrs.buildWrap(at, fsodTable,
						wrapCustom, type, cm[1], cm[2], wrapStyle,wrapColor, wrapTranslucent == 0 ? 255 : 128);
			}else{
				if(!isPlaceHolder){
					layer = CharAttrs.setCharStyle(at, fsodTable, layer, type);
				}
			}
			if(wrapLocked){
				layer = CharAttrs.setWrapLocked(at, fsodTable, layer, true);
			}
			
			// This exact matrix on shape type 2 yields a scale of 0.5 (32768/65536).
			if(eo.getObjectType() == 2 &&
					m01 == 46340 &&
					m11 == 32768 && 
					m21 == -8){
				float scale = Math.abs(m11/65536f);
				layer = CharAttrs.setCharScale(at, fsodTable, layer, scale); // -490, read by the writers' getCharScale == 0.5 test
			}
			
			// The skewed kinds 10, 11, 14, 15 and 18 carry no offset. Kind 8 mirrors the offsets,
			// which are 16.16 fixed point.
			if(!(type == 10
					|| type == 11
					|| type == 14
					|| type == 15
					|| type == 18)){
				
				float offx = type == 8 ? -1 * anchorOffsetX : anchorOffsetX;
				float offy = type == 8 ? -1 * anchorOffsetY : anchorOffsetY;
				offx /= 65536f;
				offy /= 65536f;
				
				layer = CharAttrs.setCharOffset(at, fsodTable, layer, offx);
				layer = CharAttrs.setCharKerning(at, fsodTable, layer, offy); // -493: the writers read the y offset with getCharKerning
			}
			eo.setShadowAttrId(layer);
		}

	}

	public void applyFrame(EditableObject eo, AttributeTable at, boolean isPlaceHolder, FileContext proc){
		int fsodTable = eo.getFrameAttrId();
		int layer = eo.getFrameTableId();

		// 分配12个short的临时属性块，最后由removeShorts写回
		int addr = at.allocShorts(12);

		// fFitShapeToText (property 191 bit 1, kept in isGroup by RecordDecoder and the RTF reader; MetafileWriter
		// writes -430 back there) is honoured for modes other than 2 and 102, or for any when the file type is 164 or 183.
		if( (shapeType != 2 && shapeType != 102 ||
			proc.host.at152 == 164 || proc.host.at152 == 183) && isGroup )
		{
			at.setShortsAtX(addr, -430, 1);
		}
		else {
			at.setShortsAtX(addr, -430, 0);
		}



		if(shapeType == 3 && isLocked ){ // fRotateText (191 bit 2) as the readers keep it; MetafileWriter writes -424 back there
			at.setShortsAtX(addr, -424, 1);
		}else if(shapeType == 3){
			if(flipped && lineDirection == 1){
				at.setShortsAtX(addr, -424, 0);
			}else if((!flipped && lineDirection != -1) && lineDirection != 3 ){
				at.setShortsAtX(addr, -424,  0);
			}else if((flipped || lineDirection != 3 ) || eo.getRotation() != 90f || verticalRelation != -1){
				at.setShortsAtX(addr, -424, 1);
			}else{
				at.setShortsAtX(addr, -424, 0);
			}
		}


		if( (shapeType == 2 || shapeType == 102) &&
			(proc.host.at152 != 164 && proc.host.at152 != 183 ) )
		{
			at.setShortsAtX(addr, -429, 2);
		}
		else {
			if( (shapeType != 1 && wrapSide == 2) ||
				(shapeType == 1 && isGroup && wrapSide == -1 ))
			{
				at.setShortsAtX(addr,-429,-1);
			} else if(isPlaceHolder) {
				boolean b = ChartAttributes.isMode(at, layer, fsodTable );
				at.setShortsAtX(addr,-429,b ? 2 : -1);
			} else {
				at.setShortsAtX(addr, -429,2);
			}
		}

		if(noInsets && shapeType == 1 && !flipped){
			at.setShortsAtX(addr, -426, 0);
			at.setShortsAtX(addr, -425, 0);
			at.setShortsAtX(addr, -428, 0);
			at.setShortsAtX(addr, -427, 0);
		}else{
			// choice: the insets are read from the fields the binary and RTF readers fill (props 129-132)
			if(isPlaceHolder){

				// For placeholders, an inset still at its EMU default is replaced with the
				// layout's own value in points, converted back to EMU by multiplying by 12700.
				if(topInsetEmu == 45720){
					topInsetEmu = ChartAttributes.getGap(at, layer, fsodTable) * 12700f;
				}
				if(bottomInsetEmu == 45720){
					bottomInsetEmu = ChartAttributes.getSize(at, layer,
							fsodTable) * 12700f;
				}
				if(leftInsetEmu == 91440){
					leftInsetEmu = ChartAttributes.getOffset(at, layer ,
							fsodTable) * 12700f;
				}
				if(rightInsetEmu == 91440){
					rightInsetEmu = ChartAttributes.getSpacing(at, layer,
							fsodTable) * 12700f;
				}

			}


			// Negative insets are clamped to 0 before being stored in points; the default 91440
			// EMU becomes 7.2 points.
			leftInsetEmu = leftInsetEmu < 0 ? 0 : leftInsetEmu;
			rightInsetEmu = rightInsetEmu < 0 ? 0 : rightInsetEmu;
			topInsetEmu = topInsetEmu < 0 ? 0 : topInsetEmu;
			bottomInsetEmu = bottomInsetEmu < 0 ? 0 : bottomInsetEmu;

			at.setFloatAttr(addr, -426, topInsetEmu / 12700f);
			at.setFloatAttr(addr, -425, bottomInsetEmu / 12700f);
			at.setFloatAttr(addr, -428,  leftInsetEmu/ 12700f);
			at.setFloatAttr(addr, -427,rightInsetEmu / 12700f);
		}

		int align = 0;

		// choice: the text anchor, flow and wrap are read from the fields the binary and RTF readers fill (props 135, 136, 133), as the insets above
		if(isPlaceHolder && horizontalRelation == -1){
			align = ChartAttributes.getKind(at, layer, fsodTable);
		}else{
		switch (horizontalRelation) {
			case -1:
				align = 0;
				break;

			case 1:
				align = 1;
				break;

			case 2:
			case 7:
				align = 2;
				break;

			case 3:
			case 8:
				align = 3;
				break;

			case 4:
				align = 4;
				break;

			case 5:
			case 9:
				align = 5;
				break;
			}

			// Shape types 2 and 4 always store anchor 0 unless they are placeholders with an unset
			// anchor.
			if(shapeType == 2 || shapeType == 4){
				align = 0;
			}
		}
		at.setShortsAtX(addr, -423, align);

		if(lineDirection != -1 && shapeType == 3){
			at.setShortsAtX(addr, -255, lineDirection);
		}

		int threedStyle = 0;

		if(isPlaceHolder && verticalRelation == -1){
			threedStyle = ChartAttributes.getLayout(at, layer, fsodTable);
		}else{
			switch (verticalRelation) {
				case -1: threedStyle = 0;
							break;
				case 1: threedStyle = 1;
							break;
				case 2: threedStyle = 2;
							break;
				case 3: threedStyle = 3;
							break;
				case 4: threedStyle = 4;
							break;
				case 5: threedStyle = 5;
							break;
				default:break;
				}
		}

		at.setShortsAtX(addr, -362, threedStyle);

		if(rectColorType != -1  && shapeType == 1)
		{
			at.setShortsAtX(addr, -256, rectColorType);
		}

		fsodTable = at.removeShorts(addr, layer, fsodTable);
		eo.setFrameAttrId(fsodTable);
	}

	public void setDefaultColors(){
		lineColor = ConstantPool.paletteBlack;
		lineBackColor = ConstantPool.paletteWhite;
		styleId = -1;
	}

	public void applyTextFormat(EditableObject shape){
		if(wordArtText == null || wordArtText.length() == 0){
			// An empty word-art text becomes a single newline, and a missing font falls back to
			// the theme's fallback family.
			wordArtText = "\n";
		}
		if(wordArtFont == null || wordArtFont.length() == 0){
			wordArtFont = emo.ebeans.ThemeColors.fontFamilyFallback;
		}
		TextArtShape ts = (TextArtShape)shape.getShapeModel();
		ts.setText(wordArtText);
		// A font size of 1 means fit the text to the shape instead of using a fixed size.
		if(wordArtFontSize == 1){
			ts.setFitShape(true);
		}else{
			ts.setTextSize(wordArtFontSize); // choice: the font size key (-304) getTextStyle paints with; setFontSize (-432) is the spacing TextPathLayout reads
		}
		ts.setUnderline(wordArtUnderline);
		ts.setStrikethrough(wordArtStrike);
		ts.setLatinFont(wordArtFont);
		ts.setEastAsianFont(wordArtFont);
		ts.setAlignment(wordArtAlign);
		ts.setInsetEnabled(wordArtVertical); // choice: the vertical (rotated letters) key -362, as MetafileWriter writes gtextFVertical and TextPathLayout reads it
		ts.setWrapText(wordArtBold); // choice: -306 is the BOLD bit of getTextStyle; setBold (-431) is the kerning flag (MetafileWriter gtextFKern)
		ts.setVerticalText(wordArtItalic); // choice: -305 is the ITALIC bit of getTextStyle (MetafileWriter gtextFItalic)
		// A character scale of 0 is treated as unscaled, so it becomes 1.
		wordArtCharScale = wordArtCharScale == 0 ? 1 : wordArtCharScale;
		ts.setFontSize(wordArtCharScale); // choice: the spacing factor key (-432) TextPathLayout multiplies the glyph advance by (1 normal), as StyleApplier sets it

	}

	public void applyParagraphFormat(EditableObject eo){
		Connector2 cn = (Connector2)eo.getShapeModel();
		if(spacingRule != -1){
			cn.setSpacingRule(spacingRule);
		}
		if(lineSpacing != -1){
			// Spacing values are stored in EMU and converted to points, then to pixels. Space
			// before applies only in spacing mode 4, and space after only when spaceAfterSet is
			// true.
			cn.setLineSpacing(lineSpacing / 12700 * MeasureUtil.pixelsPerPoint);
		}
		cn.setParagraphAlign(paragraphAlign);
		cn.setSpaceMode(spaceMode);
		if(spaceBefore != -1 && spaceMode == 4){
			cn.setSpaceBefore(spaceBefore / 12700f * MeasureUtil.pixelsPerPoint);
		}
		if(spaceAfter != -1 && spaceAfterSet ){
			cn.setSpaceAfter(spaceAfter / 12700f * MeasureUtil.pixelsPerPoint);
		}

		cn.setKeepTogether(keepTogether);
		cn.setKeepWithNext(keepWithNext);
		cn.setPageBreakBefore(pageBreakBefore);
		cn.setWidowControl(widowControl);
		cn.setSnapToGrid(snapToGrid);
		cn.setSpaceAfterSet(spaceAfterSet);
		// choice: the readers keep property 833 (dxyCalloutGap, EMU) in lineSpacingPt, 834 (spcoa)
		// in paragraphIndent and the bits of 895 in boldText (5, fCalloutAccentBar), underlineText
		// (4, fCalloutTextBorder), strikeText (3, fCalloutMinusX), smallCaps (2, fCalloutMinusY)
		// and shadowText (1, fCalloutDropAuto) (RecordDecoder cases 833/834/895, the RTF names in
		// EmbeddedObjectLoader); MetafileWriter.writeParagraphProps writes the same bits back from
		// these Connector2 values
		if(lineSpacingPt >= 0){
			cn.setLeftMargin(Math.round(lineSpacingPt / 12700f * MeasureUtil.pixelsPerPoint));
		}
		cn.setFirstIndent(paragraphIndent);
		cn.setKinsoku(boldText);
		cn.setWordWrap(underlineText);
		cn.setOverflow(strikeText);
		cn.setPunctuationCompress(smallCaps);
		cn.setRightToLeft(shadowText);
	}

	@Override
	public Object clone(){
		try{
			return super.clone();
		}catch(CloneNotSupportedException _ex){
			// This fallback returns the same instance, so any caller that mutates the result would
			// change the original.
			return this;
		}
	}

	public void applyLineStyle(EditableObject eo){
		// choice: the line ends as both readers keep them by MS-ODRAW id (RecordDecoder 464-469, the RTF \sn
		// names in EmbeddedObjectLoader): lineStartArrowhead (0x01D0) in startArrow, lineEndArrowhead (0x01D1)
		// in endArrow, lineStartArrowWidth (0x01D2) in startArrowLength, lineStartArrowLength (0x01D3) in
		// startArrowWidth, lineEndArrowWidth (0x01D4) in endArrowLength and lineEndArrowLength (0x01D5) in
		// endArrowWidth (both readers store width and length under the crossed names); getPatternType takes
		// (width, length) as width * 3 + length, the size ShapeRtfWriter writes back as lineStartArrowWidth =
		// size / 3 and lineStartArrowLength = size % 3
		// When neither end has an arrow, the shape is left untouched. A tail type of 0 never
		// clears an existing tail arrow, whereas the head is cleared.
		if(startArrow == 0 && endArrow == 0){
			return;
		}
		ShapeObject si = eo.getShapeObject();
		if(startArrow != 0){ // the MS-ODRAW arrow code turned into the shape's own (getArrowType(style, variant) is a path-arc code)
			si.setHeadArrow(ShapeUtil.getArrowType(startArrow));
			si.setHeadArrowSize(ShapeUtil.getPatternType(startArrowLength, startArrowWidth));
		}else{
			if(si.getHeadArrow() != 0){
				si.setHeadArrow(0);
			}
		}
		if(endArrow != 0){
			si.setTailArrow(ShapeUtil.getArrowType(endArrow));
			si.setTailArrowSize(ShapeUtil.getPatternType(endArrowLength, endArrowWidth));
		}
	}

}
