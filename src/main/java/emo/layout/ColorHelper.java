package emo.layout;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.android.a.a.aa;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.n;
import com.android.a.a.x;
import com.java.awt.TexturePaint;

import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.commonkit.ConstantPool;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.gradient.GradientSpec;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.i.view.CursorLocator;
import emo.i.view.ShapeView;
import emo.editor.view.Sheet;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.pg.clipboard.PasteManager;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.resource.slide.HyperlinkStrings;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.style2.ColorScheme;
import emo.style2.ShapeStyle;
import emo.system.StoragePaths;

import java.io.File;

public class ColorHelper {

	public static boolean drawingEnabled;
	public static boolean readOnly = false;
	public static int zoomLevel = 0;
	public static boolean autoScroll = false;
	public static boolean gridVisible;
	public static boolean shadowEnabled;
	public static e_2 dashedStroke = new e_2(1.5f, 0, 0, 10.0f, new float[]{2.0f, 2.0f}, 0.0f);
	public static e_2 thinDashedStroke = new e_2(1.0f, 0, 0, 10.0f, new float[]{2.0f, 2.0f}, 0.0f);
	public static boolean useCache = true;
	/** When set, a shape's fill transparency is multiplied into the canvas's current alpha instead of replacing it (off by default: a choice). */
	public static boolean alphaStacking;
	public static int maxRows;
	public static com.android.a.a.a.b defaultFont = com.android.a.a.a.b.c(1003);
	public static long invalidId = -1;
	public static int defaultDpi = 300;
	public static float defaultScale = 1.0f;
	public static ShapeView slideObject;
	private static boolean editing;
	private static boolean fullScreen;
	private static int marginLeft;
	private static boolean hidden;
	private static boolean locked;
	private static com.android.a.a.e.e cachedBitmap;
	private static CursorLocator defaultProvider;

	public static int getPaneSetting(ApplicationPane applicationPane) {
		// Unboxing throws a NullPointerException if key 43 yields null.
		return (Integer) applicationPane.getApplicationInfo(43, null);
	}

	/**
	 * Each of the first three components becomes 255 minus itself, and the fourth is copied. For
	 * example, 200 becomes 55. Any paint type not handled here returns null.
	 */
	public static final aa invertPaint(aa paint) {
		aa result;
		if (paint instanceof g) {
			g color = (g) paint;
			result = ConstantPool.colorFromArgb((color.c() * -1) + 255, (color.e() * -1) + 255, (color.f() * -1) + 255,
					color.g());
		} else if (paint instanceof TexturePaint) {
			TexturePaint texturePaint = (TexturePaint) paint;
			com.android.a.a.e.e image = createNegativeImage(texturePaint.getImage());
			result = new TexturePaint(image, texturePaint.getAnchorRect());
		} else {
			if (paint instanceof GradientSpec) {
				GradientSpec specialEffectPaint = (GradientSpec) paint;
				g[] colors = specialEffectPaint.getColors();
				int length = colors.length;
				g[] invertedColors = new g[length];
				for (int i = (length - 1); i >= 0; i--) {
					g color2 = colors[i];
					invertedColors[i] = ConstantPool.colorFromArgb((color2.c() * -1) + 255, (color2.e() * -1) + 255,
							(color2.f() * -1) + 255, color2.g());
				}
				// Only the colors are inverted; type, mode, bounds and weights are passed through
				// unchanged.
				result = new GradientSpec(specialEffectPaint.getType(), specialEffectPaint.getMode(), specialEffectPaint
						.getBounds(), specialEffectPaint.getWeights(), invertedColors);
			} else if (paint instanceof n) {
				n hatchPaint = (n) paint;
				g foreground = hatchPaint.a();
				g invertedForeground = ConstantPool.colorFromArgb(255 - foreground.c(), 255 - foreground.e(),
						255 - foreground.f(), foreground.g());
				g background = hatchPaint.b();
				result = new n(hatchPaint.c(), invertedForeground, hatchPaint
						.d(), ConstantPool.colorFromArgb(255 - background.c(), 255 - background.e(),
						255 - background.f(), background.g()));
			} else {
				result = null;
			}
		}
		return result;
	}

	public static final com.android.a.a.e.e drawShadow(com.android.a.a.e.e img1, com.android.a.a.e.e img2,
			boolean isConvertGray) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(-7829368);
		// extractAlpha keeps only the alpha channel, so the shape is drawn in the paint color over
		// img2. img2 is changed in place and returned.
		Bitmap bitmap = img1.c().extractAlpha();
		img2.d().drawBitmap(bitmap, null, paint);
		return img2;
	}

	public static final com.android.a.a.e.e createNegativeImage(x image) {
		// Returns null for a missing image or one with a non-positive width or height.
		if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
			return null;
		}
		com.android.a.a.e.e anImage = new com.android.a.a.e.e(image.getWidth(null), image.getHeight(null), 2);
		anImage.getGraphics().drawImage(image, 0, 0, null);
		byte[] lookup = new byte[256];
		short b = 255;
		// The table maps each value i to 255 - i. The byte cast stores 255 as -1, which is still
		// 255 when read unsigned.
		for (int i = 0; i < 256; i++) {
			lookup[i] = (byte) (b - i);
		}
		new com.android.a.a.e.aa(new com.android.a.a.e.g(0, lookup), null).filter(anImage, anImage);
		return anImage;
	}

	public static com.android.a.a.e.e applyShadow(x image, com.android.a.a.e.e bitmap) {
		if (image == null) {
			return null;
		}
		// Without a target bitmap, a new one is painted from the image and the shadow is drawn
		// over it.
		if (bitmap == null) {
			bitmap = new com.android.a.a.e.e(image.getWidth(null), image.getHeight(null), 2);
			bitmap.getGraphics().drawImage(image, 0, 0, null);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(-7829368);
		Bitmap bitmap2 = bitmap.c().extractAlpha();
		bitmap.d().drawBitmap(bitmap2, null, paint);
		return bitmap;
	}

	public static g toGrayscale(g color) {
		// The weights sum to 1.0, so inputs in 0..255 stay within 0..255. For example, (100, 200,
		// 50) gives 21.25 + 143.08 + 3.605 = 167.9, which truncates to 167.
		int red = (int) (color.c() * 0.2125f + color.e() * 0.7154f + color.f() * 0.0721f);
		return ConstantPool.colorFromArgb(red, red, red, color.g());
	}

	public static g resolveFontColor(AttributeSet2 attributes, Paragraph paragraph, Document2 document2,
											  boolean pgFieldFlag) {
		// Valid scheme indexes are 0 to 11. This starting value lies outside that range and means
		// "not yet resolved".
		int fontColorSchemeIndex = -2147483647;
		AttributeSet2 sysStyle = paragraph.getAttributes();
		STAttrStyleManager attributeStyleManager = document2.getAttributeStyleManager();
		if (!pgFieldFlag) {
			FileLink hyperLinkAttr = attributeStyleManager.getHyperLink(attributes);
			ShapeStyle mouseClickAttr = attributeStyleManager.getClickActionInfo(attributes);
			ShapeStyle mouseMoveAttr = attributeStyleManager.getMoveActionInfo(attributes);
			boolean hasLabelAttr = false;
			boolean usedLabelAttr = false;
			// Text with a hyperlink or an enabled click or move action uses the link colors. Field
			// text skips this branch.
			if (hyperLinkAttr != null || (mouseClickAttr != null && TextUtils2.isActionActive(mouseClickAttr)) || (
					mouseMoveAttr != null && TextUtils2.isActionActive(mouseMoveAttr))) {
				hasLabelAttr = true;
				if (hyperLinkAttr != null) {
					usedLabelAttr = hyperLinkAttr.isModified();
				}
				if (mouseClickAttr != null && !usedLabelAttr && mouseClickAttr.getPaint() != null) {
					usedLabelAttr = mouseClickAttr.getPaint().isModified();
				}
				if (mouseMoveAttr != null && !usedLabelAttr && mouseMoveAttr.getPaint() != null) {
					usedLabelAttr = mouseMoveAttr.getPaint().isModified();
				}
			}
			if (hasLabelAttr) {
				if (usedLabelAttr) {
					fontColorSchemeIndex = attributeStyleManager.getTouchedHyperlinkFontColorScheme(attributes,
							sysStyle);
					// A link reporting isModified uses the touched-link index and falls back to 7
					// when that is out of range. Other links use the hyperlink index and fall back
					// to 6.
					if (fontColorSchemeIndex < 0 || fontColorSchemeIndex > 11) {
						fontColorSchemeIndex = 7;
					}
				} else {
					fontColorSchemeIndex = attributeStyleManager.getHyperlinkFontColorScheme(attributes,
							sysStyle);
					if (fontColorSchemeIndex < 0 || fontColorSchemeIndex > 11) {
						fontColorSchemeIndex = 6;
					}
				}
			}
		}
		if (fontColorSchemeIndex < 0 || fontColorSchemeIndex > 11) {
			fontColorSchemeIndex = attributeStyleManager.getFontColorScheme(attributes);
		}
		int schemeIndex = TextUtils2.getFontColorScheme(document2, (ComposeElement) ElementFactory
				.getRangeElement(document2, paragraph.getStartOffset(document2)));
		Sheet sh = getSheetFromDocument(document2);
		ColorScheme colorScheme = null;
		if (sh != null) {
			ShapeGroup2 group = (ShapeGroup2) sh.getNextSlide();
			// The next slide's scheme overrides the paragraph's scheme only when the slide is not
			// flipped and its index is valid.
			if (group != null && (group instanceof Slide)) {
				Slide slide = (Slide) group;
				if (!slide.isFlipped()) {
					int schemeIdx = group.getSchemeIndex();
					if (CellRangeUtils.isValid(schemeIdx) && schemeIndex != schemeIdx) {
						schemeIndex = schemeIdx;
					}
				}
			}
			colorScheme = (ColorScheme) sh.getModel().getObject(36, schemeIndex);
		}
		// Still unresolved: an explicit font color wins. After that come the based style's
		// attribute -7, then the scheme from attributes plus style, unless the style carries -303.
		if (fontColorSchemeIndex < 0 || fontColorSchemeIndex > 11) {
			if (attributeStyleManager.getFontColor(attributes) != null) {
				return attributeStyleManager.getFontColorForView(attributes, sysStyle);
			}
			int basedStyle = attributeStyleManager.getBasedStyle(sysStyle);
			if (basedStyle >= 0) {
				short[] styleAttrs = attributeStyleManager.getStyle(basedStyle);
				if (styleAttrs != null) {
					if (AttributeUtils.containsAttrSafe(styleAttrs, -7)) {
						fontColorSchemeIndex = attributeStyleManager.getAttribute(styleAttrs, -7);
					} else if (!AttributeUtils.containsAttrSafe(styleAttrs, -303)) {
						fontColorSchemeIndex = attributeStyleManager.getFontColorScheme(attributes, sysStyle);
					} else {
						return attributeStyleManager.getFontColorForView(attributes, sysStyle);
					}
				} else {
					return attributeStyleManager.getFontColorForView(attributes, sysStyle);
				}
			} else {
				fontColorSchemeIndex = attributeStyleManager.getFontColorScheme(attributes, sysStyle);
			}
		}
		if (fontColorSchemeIndex >= 0 && fontColorSchemeIndex <= 11) {
			if (colorScheme != null) {
				return colorScheme.getColorAt(fontColorSchemeIndex);
			}
		}
		// Used when no scheme index was resolved or no color scheme could be found.
		return attributeStyleManager.getFontColorForView(attributes, sysStyle);
	}

	public static g resolveElementColor(StyledView styledView, LayoutView layoutView, Document2 document2) {
		return resolveFontColor(styledView.getElement().getAttributes(), layoutView.getElement(), document2, false);
	}

	public static Sheet getSheetFromDocument(Document2 document) {
		return getSheetFromParent(document.getSysSheet());
	}

	/**
	 * Only a parent of type 2 yields a sheet. A ClassCastException from the lookup returns null.
	 */
	public static Sheet getSheetFromParent(DoorsRecord doorsRecord) {
		Sheet sh;
		try {
			DoorsRecord parent = doorsRecord.getParent();
			if (parent.resolveStyleId() == 2) {
				sh = (Sheet) parent.getObject(100, 0);
			} else {
				sh = null;
			}
			return sh;
		} catch (ClassCastException e) {
			return null;
		}
	}

	public static boolean isValidId(int i) {
		// The ID must be positive and also pass CellRangeUtils.isValid.
		return i > 0 && CellRangeUtils.isValid(i);
	}

	public static ShapeStyle createHyperlinkAction(DoorsRecord record, FileLink hyperlink) {
		if (record == null || hyperlink == null) {
			return null;
		}
		ShapeStyle action = new ShapeStyle(record, 0);
		// Mode comes from the border style only for link type 1 in mode 2. Border style 4 maps to
		// mode 5. Other links use mode 4 for the combobox-title path and 11 otherwise.
		if (hyperlink.getLinkType() != 1 || hyperlink.getMode() != 2) {
			if (hyperlink.getPath().equals(HyperlinkStrings.hyperlinkComboboxTitle)) {
				action.setMode(4);
			} else {
				action.setMode(11);
			}
		} else {
			int borderStyle = hyperlink.getBorderStyle();
			if (borderStyle != 4) {
				action.setMode(borderStyle);
				if (hyperlink.getSubType() == 0) {
					action.setLayer(hyperlink.getCount());
				}
			} else {
				action.setMode(5);
			}
		}
		action.setState(1);
		action.setName(hyperlink.getPath());
		return action;
	}

	public static boolean getEditing() {
		return editing;
	}

	public static void setReadOnly(boolean readOnly2) {
		readOnly = readOnly2;
	}

	public static g toWhite(g color) {
		return ConstantPool.colorFromArgb(255, 255, 255, color.g());
	}

	public static void setFullScreen(boolean fullScreen2) {
		fullScreen = fullScreen2;
	}

	public static boolean getReadOnly() {
		return readOnly;
	}

	/**
	 * A pairs 13, 15 and 17 with the 14, 16 and 18 of B; no value satisfies both.
	 */
	public static final boolean isBoundaryTypeA(int i) {
		return i == 13 || i == 15 || i == 17;
	}

	public static void setHidden(boolean hidden2) {
		hidden = hidden2;
	}

	public static boolean getFullScreen() {
		return fullScreen;
	}

	public static final boolean isBoundaryTypeB(int i) {
		return i == 14 || i == 16 || i == 18;
	}

	public static int getMarginLeft() {
		// Full screen always reports a margin of 0, whatever was set.
		return getFullScreen() ? 0 : marginLeft;
	}

	public static void setLocked(boolean locked2) {
		locked = locked2;
	}

	public static boolean isSupportedType(int i) {
		switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 26:
			case 27:
			case 28:
			case 29:
				return true;
			default:
				return false;
		}
	}

	public static String getTempDirectory() {
		return StoragePaths.getPath(6) + File.separatorChar;
	}

	public static EditableObject resolveShape(PresentationModel model) {
		return null;
	}

	public static void setMarginLeft(int marginLeft2) {
		marginLeft = marginLeft2;
	}

	public static boolean getHidden() {
		return hidden;
	}

	public static com.android.a.a.e.e getCachedBitmap() {
		return cachedBitmap;
	}

	public static boolean isInShapeEditMode() {
		// This is true only for app type 2 when the active view is editing an object of type 23.
		if (MainApp.getInstance().getAppType() == 2) {
			EditorController helper = MainApp.getInstance().getActiveMediator();
			if (helper == null) {
				return false;
			}
			ViewController view = helper.getView();
			if (view == null) {
				return false;
			}
			EditableObject editObject = view.getEditObject();
			if (editObject != null && editObject.getType() == 23) {
				return true;
			}
		}
		return false;
	}

	public static CursorLocator getDefaultProvider() {
		// Created on first use and reused by every later call.
		if (defaultProvider == null) {
			defaultProvider = new PasteManager();
		}
		return defaultProvider;
	}

	public static final ShapeView getSlideObject() {
		if (slideObject == null) {
			// Created by name through reflection, so the string must match the class name.
			slideObject = (ShapeView) ReflectionHelper.createInstance("emo.pg.model.shape.SlideObject");
		}
		return slideObject;
	}

	/** True when the placeholder type holds a title (see emo.util.ShapeTypes). */
	public static boolean isTitleType(int placeholderType) {
		return emo.util.ShapeTypes.isTitleType(placeholderType);
	}

	/** True when the placeholder type holds body text (see emo.util.ShapeTypes). */
	public static boolean isBodyType(int placeholderType) {
		return emo.util.ShapeTypes.isBodyType(placeholderType);
	}

	// ---- Presentation state and the model of a document (added for the presentation part) ----

	/** Format painter: 0 off, 1 one use, 2 kept on. */
	public static int formatPainterState;
	/** True while a slide show animation plays. */
	public static boolean inAnimation;
	/** True when the notes pane is not built. */
	public static boolean notesDisabled;
	/** True while the views render in full quality. */
	public static boolean renderingActive;

	public static void setRenderingActive(boolean active) {
		renderingActive = active;
	}

	/** True while a page is painted for export (OUtilities brackets paint and endPage with it). */
	private static boolean exporting;

	public static void setExporting(boolean exporting2) {
		exporting = exporting2;
	}

	public static boolean isExporting() {
		return exporting;
	}

	/** The model kept at (100, 0) of the record's parent document (or of the record itself). */
	public static Object getRecordModel(DoorsRecord record) {
		if (record == null) {
			return null;
		}
		DoorsRecord parent = record.getParent();
		Object model = parent != null ? parent.getObject(100, 0) : null;
		return model != null ? model : record.getObject(100, 0);
	}

	/** The presentation of the record's document, or null when it holds another kind. */
	public static PresentationModel getPresentationOf(DoorsRecord record) {
		Object model = getRecordModel(record);
		return model instanceof PresentationModel ? (PresentationModel) model : null;
	}

	/** The presentation the text document belongs to, found from its system sheet. */
	public static PresentationModel getModel(Document2 document) {
		return document == null ? null : getPresentationOf(document.getSysSheet());
	}

	/** The presentation of a page, a text document or a record. */
	public static PresentationModel getPresentation(Object owner) {
		if (owner instanceof emo.pg.model.group.ShapeGroup2) {
			return ((emo.pg.model.group.ShapeGroup2) owner).getModel2();
		}
		if (owner instanceof Document2) {
			return getModel((Document2) owner);
		}
		if (owner instanceof DoorsRecord) {
			return getPresentationOf((DoorsRecord) owner);
		}
		return null;
	}

	/** The object being edited in the presentation's view. */
	public static EditableObject getEditingObject(PresentationModel model) {
		if (model == null || model.getSpanX() == null) {
			return null;
		}
		ViewController view = model.getSpanX().getView();
		return view == null ? null : view.getEditObject();
	}

	/** True when the placeholder type holds text (a title or a body). */
	public static boolean isTextPlaceholder(int placeholderType) {
		return isTitleType(placeholderType) || isBodyType(placeholderType);
	}

	/**
	 * The slide view controller that shows the presentation of a page, a text document or a
	 * record, when the presentation's view is one; null otherwise.
	 */
	public static emo.i.view.ViewController getViewController(Object owner) {
		PresentationModel model = getPresentation(owner);
		if (model == null || model.getSpanX() == null) {
			return null;
		}
		Object view = model.getSpanX().getView();
		return view instanceof emo.i.view.ViewController ? (emo.i.view.ViewController) view : null;
	}

	/** True while the effect fills are switched on for drawing (see drawingEnabled). */
	public static boolean isEnabled() {
		return drawingEnabled;
	}

	public static void setEnabled(boolean enabled) {
		drawingEnabled = enabled;
	}

	/** Sets the zoom mode the slide views draw in (see zoomLevel). */
	public static void setMode(int mode) {
		zoomLevel = mode;
	}

	/** The mode last set by setMode (the sheet views set 0 before painting their objects). */
	public static int getdefaultmodel() {
		// choice: the paint mode is the one kept by setMode (zoomLevel), as the callers compare it with their last scale mode
		return zoomLevel;
	}

	/** True while the slide views draw at a zoom under 40 percent (see setMode). */
	public static boolean isScaledView() {
		// choice: an unset zoom (0) does not count as scaled down
		return zoomLevel > 0 && zoomLevel < 40;
	}

	/** The colour for black-and-white output: white, alpha kept (toWhite). */
	public static g toBlackWhite(g color) {
		return toWhite(color);
	}

	/**
	 * Draws the image in gray into target (a new bitmap of the image's size when target is null)
	 * and answers target; smooth filters the bitmap while drawing.
	 */
	public static com.android.a.a.e.e toGrayImage(com.android.a.a.e.e image, com.android.a.a.e.e target, boolean smooth) {
		if (image == null) {
			return null;
		}
		if (target == null) {
			target = new com.android.a.a.e.e(image.getImageWidth(), image.getImageHeight(), 6);
		}
		android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
		matrix.setSaturation(0f);
		Paint paint = new Paint();
		paint.setFilterBitmap(smooth);
		paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
		target.d().drawBitmap(image.c(), 0f, 0f, paint);
		return target;
	}

	/**
	 * The image recolored for the gray views (see toGrayImage): buffer, the content drawn at its
	 * shown size, turned gray into a new bitmap; the content itself when there is no buffer.
	 */
	public static com.android.a.a.e.e recolorImage(com.android.a.a.x content, com.android.a.a.e.e buffer) {
		// choice: recoloring is the gray conversion of toGrayImage, smoothed
		if (buffer == null) {
			return content instanceof com.android.a.a.e.e ? toGrayImage((com.android.a.a.e.e) content, null, true) : null;
		}
		return toGrayImage(buffer, null, true);
	}

	/**
	 * A paint in grey: a colour and the colours of a gradient or hatch are turned grey as in
	 * toGrayscale(g); any other paint is returned unchanged.
	 */
	public static aa toGrayscale(aa paint) {
		if (paint instanceof g) {
			return toGrayscale((g) paint);
		}
		if (paint instanceof GradientSpec) {
			GradientSpec spec = (GradientSpec) paint;
			g[] colors = spec.getColors();
			g[] grays = new g[colors.length];
			for (int i = 0; i < colors.length; i++) {
				grays[i] = toGrayscale(colors[i]);
			}
			return new GradientSpec(spec.getType(), spec.getMode(), spec.getBounds(), spec.getWeights(), grays);
		}
		if (paint instanceof n) {
			n hatch = (n) paint;
			return new n(hatch.c(), toGrayscale(hatch.a()), hatch.d(), toGrayscale(hatch.b()));
		}
		return paint;
	}

	// ---- Drawing modes of the slide views, kept here and read by the shape painting ----

	/** When set, named shapes do not read their picture from the shape image cache. */
	private static boolean cacheLimited;
	/** When set, shapes are drawn in plain colours (pictures and textures are left out). */
	private static boolean plainColorMode;
	/** When set, empty text boxes get no placeholder label. */
	private static boolean simpleMode;
	/** When set, transparent shape images are not put in the shape image cache. */
	private static boolean transparentCacheSkipped;
	/** Whether the slide show menu is active. */
	private static boolean active;

	public static boolean isCacheLimited() {
		return cacheLimited;
	}

	public static void setCacheLimited(boolean limited) {
		cacheLimited = limited;
	}

	public static boolean isPlainColorMode() {
		return plainColorMode;
	}

	public static void setPlainColorMode(boolean plain) {
		plainColorMode = plain;
	}

	public static boolean isSimpleMode() {
		return simpleMode;
	}

	public static void setSimpleMode(boolean simple) {
		simpleMode = simple;
	}

	public static boolean skipTransparentCache() {
		return transparentCacheSkipped;
	}

	public static void setSkipTransparentCache(boolean skip) {
		transparentCacheSkipped = skip;
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean active2) {
		active = active2;
	}

	/** True while a slide show plays (see inAnimation). */
	public static boolean c() {
		return inAnimation;
	}

	/** Whether a shape's border value (0 none, see ShapeObject.getBorderValue) is none. */
	public static boolean isNone(int borderValue) {
		return borderValue == 0;
	}

	/** Whether a shape's border value names a border format (see isNone). */
	public static boolean hasFormat(int borderValue) {
		return !isNone(borderValue);
	}

	// ---- Objects copied into another document (clone flag 2) ----

	private static ColorHelper instance;
	private final java.util.List<Object> registered = new java.util.ArrayList<Object>();

	/** The one helper that keeps the objects copied into another document. */
	public static synchronized ColorHelper getInstance() {
		if (instance == null) {
			instance = new ColorHelper();
		}
		return instance;
	}

	// choice: registered copies (links and actions cloned with flag 2) are kept until the paste takes them with takeRegistered.
	public synchronized void register(Object copy) {
		if (copy != null && !registered.contains(copy)) {
			registered.add(copy);
		}
	}

	/** The copies registered since the last call, in the order of registering; the list is emptied. */
	public synchronized Object[] takeRegistered() {
		Object[] copies = registered.toArray();
		registered.clear();
		return copies;
	}
}
