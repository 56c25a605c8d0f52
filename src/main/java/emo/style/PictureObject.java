package emo.style;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.d.n;
import com.android.a.a.p;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.commonkit.image.ImageKit;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;

/**
 * The picture inside a shape: where its image file is, its size, how it is cropped and how its
 * colours are shown (colour mode, brightness, contrast, transparent colour).
 */
public class PictureObject extends DoorsBaseObject implements SolidObjectEditor, emo.api.LabelProvider {

	/** Colour modes: as drawn, grey scale, black and white, washed out. */
	public static final int COLOR_AUTOMATIC = 0;
	public static final int COLOR_GRAYSCALE = 1;
	public static final int COLOR_BLACK_WHITE = 2;
	public static final int COLOR_WASHOUT = 3;

	private static final int KEY_OPACITY = 16272;

	private String filePath;
	private transient String imagePath;
	private transient com.android.a.a.e.e image;
	private transient DoorsRecord doorsRecord;
	private transient Object solidObject;
	private transient boolean editing;
	private double width;
	private double height;
	private float cropLeft;
	private float cropTop;
	private float cropRight;
	private float cropBottom;
	private float brightness = 50; // percent, 50 neutral (PropertyTables' picture defaults -436/-437)
	private float contrast = 50;
	private int colorMode = COLOR_AUTOMATIC;
	private com.android.a.a.g transparentColor;
	private int transparentType;
	private float transparentAlpha = 1.0F;
	private float biLevelThreshold = 0.5F;
	private int duotoneMode = -1;
	private int duotoneColor;
	private int duotoneColorIndex = -1;
	private com.android.a.a.g colorChange;
	private float sharpness;
	private float saturation = 1.0F;
	private int colorTemperature = 6500;
	private String name;

	public PictureObject() {
	}

	public PictureObject(String path) {
		this.filePath = path;
		this.imagePath = path;
	}

	public PictureObject(String path, DoorsRecord record) {
		this(path);
		this.doorsRecord = record;
	}

	public String getPath() {
		return filePath;
	}

	public void setPath(String path) {
		this.filePath = path;
		this.imagePath = path;
		this.image = null;
	}

	public String getFilePath() {
		return getPath();
	}

	@Override
	public String getPicturePath() { // ImageFileHelper's file: EmbeddedPicture's current image (getFilePath)
		return getFilePath();
	}

	/** The path of the picture file (ImageFileHelper reads pictures through LabelProvider). */
	public String getLabel() {
		return filePath;
	}

	/** The name of the picture file, without its folder. */
	public String getSecondaryLabel() {
		return filePath == null ? null : new java.io.File(filePath).getName();
	}

	public void setFilePath(String path) {
		setPath(path);
	}

	/** Where the image is read from now; the saved path when none was set apart. */
	public String getImagePath() {
		return imagePath != null ? imagePath : filePath;
	}

	public void setImagePath(String path) {
		this.imagePath = path;
		if (filePath == null) {
			filePath = path;
		}
		this.image = null;
	}

	public DoorsRecord getDoorsRecord() {
		return doorsRecord;
	}

	public void setDoorsRecord(DoorsRecord record) {
		this.doorsRecord = record;
	}

	/** The picture's name on the given sheet; null until one is set. */
	// choice: one name per picture object; the record only names the sheet that shows it.
	public String getName(DoorsRecord record) {
		return name;
	}

	public void setName(DoorsRecord record, String name) {
		this.name = name;
		if (record != null) {
			this.doorsRecord = record;
		}
	}

	/** The document of the record that holds the picture; null while the picture has no record. */
	public app.doors.DoorsDocument getDocument() {
		return doorsRecord != null ? doorsRecord.getDocument() : null;
	}

	/**
	 * The image, read from the image path on first use; null when there is no readable file.
	 */
	public com.android.a.a.e.e getFrame() {
		String path = getImagePath();
		if (image == null && path != null) {
			image = ImageKit.getImage(path, true, (int) width, (int) height, path.hashCode(), false,
					doorsRecord != null ? doorsRecord.getOwner() : null);
		}
		return image;
	}

	public com.android.a.a.e.e getImage() {
		return getFrame();
	}

	public void setImage(com.android.a.a.e.e image) {
		this.image = image;
	}

	/**
	 * Sets the image; with fitSize the picture also takes the image's size.
	 */
	public void setImage(com.android.a.a.e.e image, boolean fitSize) {
		this.image = image;
		if (fitSize && image != null) {
			setWidth(image.j());
			setHeight(image.n());
		}
	}

	public void clearImage() {
		this.image = null;
	}

	public float getWidth() {
		return (float) width; // choice: float, as the sheet callers (SheetEditor) assign it to float
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public float getHeight() {
		return (float) height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/** Width of the image in pixels, 0 when it cannot be read. */
	public int getImageWidth() {
		com.android.a.a.e.e frame = getFrame();
		return frame == null ? 0 : frame.j();
	}

	/** Height of the image in pixels, 0 when it cannot be read. */
	public int getImageHeight() {
		com.android.a.a.e.e frame = getFrame();
		return frame == null ? 0 : frame.n();
	}

	public float getCropLeft() {
		return cropLeft;
	}

	public void setCropLeft(float cropLeft) {
		this.cropLeft = cropLeft;
	}

	public float getCropTop() {
		return cropTop;
	}

	public void setCropTop(float cropTop) {
		this.cropTop = cropTop;
	}

	public float getCropRight() {
		return cropRight;
	}

	public void setCropRight(float cropRight) {
		this.cropRight = cropRight;
	}

	public float getCropBottom() {
		return cropBottom;
	}

	public void setCropBottom(float cropBottom) {
		this.cropBottom = cropBottom;
	}

	/** True when no side is cropped. */
	public boolean isUncropped() {
		return cropLeft == 0 && cropTop == 0 && cropRight == 0 && cropBottom == 0;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public float getContrast() {
		return contrast;
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	public int getColorMode() {
		return colorMode;
	}

	public void setColorMode(int colorMode) {
		this.colorMode = colorMode;
	}

	public com.android.a.a.g getTransparentColor() {
		return transparentColor;
	}

	public void setTransparentColor(com.android.a.a.g color) {
		this.transparentColor = color;
	}

	/** Opacity in percent, kept with the other attributes of the object. */
	public void setOpacity(int opacity) {
		others = CellRangeUtils.setIntKeep(others, KEY_OPACITY, opacity, false);
	}

	@Override
	public Object getSolidObject() {
		return solidObject;
	}

	@Override
	public void setSolidObject(Object obj) {
		this.solidObject = obj;
	}

	/**
	 * A picture has no editor of its own: editing only marks it as being edited until stopEdit.
	 */
	@Override
	public void beginEdit(ViewGroup component, float zoomW, float zoomH, float offsetX, float offsetY, double angle,
			float zoom) {
		editing = true;
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	@Override
	public void stopEdit(ViewGroup component) {
		editing = false;
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	/** A change of the picture attributes makes the image be read again. */
	@Override
	public void fireAttrChange(int attrType) {
		image = null;
	}

	@Override
	public void resetSize(float clipX, float clipY, float clipW, float clipH, double angleDeg) {
		this.width = clipW;
		this.height = clipH;
	}

	@Override
	public void resetSize(float w, float h) {
		this.width = w;
		this.height = h;
	}

	/**
	 * Draws the image, cut by its four crop percentages, into the shape's box. The caller
	 * (ShapeObject.paintContent) hands the box unscaled as the first four values (x, y, width,
	 * height) and the scales as the 7th and 8th, as ChartObject.paint and InkObject.paint read them.
	 */
	@Override
	public void paint(p g, float x, float y, float w, float h, float angle, int flip,
			float scaleX, float scaleY, boolean showFocus, int l, boolean isSelect) {
		com.android.a.a.e.e frame = getFrame();
		pixelX = (int) (x * scaleX);
		pixelY = (int) (y * scaleY);
		pixelWidth = (int) (w * scaleX);
		pixelHeight = (int) (h * scaleY);
		if (frame != null) {
			g.drawImage(ImageKit.getCropRenderImage(frame, null, cropLeft, cropRight, cropTop, cropBottom, 0, 0, 1, null, 0),
					pixelX, pixelY, pixelWidth, pixelHeight, null);
		}
	}

	@Override
	public boolean hasContent() {
		return getImagePath() != null;
	}

	@Override
	public View getEditor() {
		return null;
	}

	@Override
	public n getEditorOffset() {
		return null;
	}

	@Override
	public int getClickMode() {
		return 0;
	}

	/** Content type of a picture. */
	@Override
	public int getContentType() {
		return 3;
	}

	@Override
	public void dispose() {
		image = null;
		solidObject = null;
		doorsRecord = null;
	}

	@Override
	public int getDoorsObjectType() {
		return 1703936; // the cell picture's id, as DoorsTypeRegistry.newInstance reads it back (MediaObject keeps 1716224)
	}

	@Override
	public int getInternalType() {
		return getDoorsObjectType();
	}

	/** How the transparent colour is applied (0 none, 1 the colour, 2 the colour at the alpha). */
	public int getTransparentType() {
		return transparentType;
	}

	public void setTransparentType(int type) {
		this.transparentType = type;
		image = null;
	}

	public float getTransparentAlpha() {
		return transparentAlpha;
	}

	public void setTransparentAlpha(float alpha) {
		this.transparentAlpha = alpha;
		image = null;
	}

	/** Puts colour mode, brightness, contrast and transparency back to their defaults. */
	public void clearEffects() {
		colorMode = COLOR_AUTOMATIC;
		brightness = 50;
		contrast = 50;
		transparentColor = null;
		transparentType = 0;
		transparentAlpha = 1.0F;
		image = null;
	}

	/** Whether the picture (or media) stands for a file linked from outside rather than embedded. */
	private boolean linked;

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isLinked() {
		return linked;
	}

	/** A still picture never plays; PlayableMedia overrides this with its player state. */
	public boolean isPlaying() {
		return false;
	}

	/** Drops the image read from the file; it is read again when next drawn. */
	public void flushImage() {
		image = null;
	}

	/** True while the picture has an image file to show. */
	public boolean isActive() {
		return hasContent();
	}

	/** Shown width over the width of the image (1 when the image cannot be read). */
	public float getScaleX() {
		int w = getImageWidth();
		return w <= 0 || width <= 0 ? 1.0F : (float) (width / w);
	}

	/** Shown height over the height of the image (1 when the image cannot be read). */
	public float getScaleY() {
		int h = getImageHeight();
		return h <= 0 || height <= 0 ? 1.0F : (float) (height / h);
	}

	/** Sets the shown size to the image's size times the scales (the inverse of getScaleX/getScaleY). */
	public void setScale(double scaleX, double scaleY) {
		int w = getImageWidth(), h = getImageHeight();
		if (w > 0) {
			setWidth(w * scaleX);
		}
		if (h > 0) {
			setHeight(h * scaleY);
		}
	}

	/** The record (page) that holds this picture; null before it is placed. */
	public DoorsRecord getPage() {
		return getDoorsRecord();
	}

	/** Drops the loaded image, so that it is read again when next drawn. */
	public void clear() {
		clearImage();
	}

	/** Where the picture was last painted, in pixels (see paint). */
	private transient int pixelX, pixelY, pixelWidth, pixelHeight;

	public int getPixelX() {
		return pixelX;
	}

	public int getPixelY() {
		return pixelY;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	/** The stored width of the picture (its size on the page), whole units. */
	public int getPictureWidth() {
		return (int) width;
	}

	/** The stored height of the picture (its size on the page), whole units. */
	public int getPictureHeight() {
		return (int) height;
	}

	/** Threshold (0..1) of the black and white colour mode. */
	public float getBiLevelThreshold() {
		return biLevelThreshold;
	}

	public void setBiLevelThreshold(float threshold) {
		this.biLevelThreshold = threshold;
		image = null;
	}

	/** Duotone mode, -1 when the picture is not duotone. */
	public int getDuotoneMode() {
		return duotoneMode;
	}

	public void setDuotoneMode(int mode) {
		this.duotoneMode = mode;
		image = null;
	}

	/** Explicit duotone colour (RGB), used when no colour index is set. */
	public int getDuotoneColor() {
		return duotoneColor;
	}

	public void setDuotoneColor(int color) {
		this.duotoneColor = color;
		this.duotoneColorIndex = -1;
		image = null;
	}

	/** Index of the duotone colour in the colour scheme, -1 when an explicit colour is set. */
	public int getDuotoneColorIndex() {
		return duotoneColorIndex;
	}

	public void setDuotoneColorIndex(int index) {
		this.duotoneColorIndex = index;
		image = null;
	}

	/** The colour that is changed to transparent (clrChange), or null. */
	public com.android.a.a.g getColorChange() {
		return colorChange;
	}

	public void setColorChange(com.android.a.a.g color) {
		this.colorChange = color;
		image = null;
	}

	/** Sharpen (-1..1, 0 none). */
	public float getSharpness() {
		return sharpness;
	}

	public void setSharpness(float sharpness) {
		this.sharpness = sharpness;
	}

	/*
	 * The picture-style properties that ImageEdit sets back on undo and redo (types -608, -607,
	 * -605, -600 and -599).
	 */
	/** The index of the preset picture style, -1 for none. */
	private int styleIndex = -1; // choice: -1 for "no style", as the other indexes here
	/** The layer the picture is drawn in. */
	private int layer;
	/** The kind of the picture's shadow (0 none). */
	private int shadowType;
	/** The distance of the shadow from the picture. */
	private float shadowOffset;
	/** The opacity of the shadow. */
	private float shadowAlpha;

	public int getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getShadowType() {
		return shadowType;
	}

	public void setShadowType(int shadowType) {
		this.shadowType = shadowType;
	}

	public float getShadowOffset() {
		return shadowOffset;
	}

	public void setShadowOffset(float shadowOffset) {
		this.shadowOffset = shadowOffset;
	}

	public float getShadowAlpha() {
		return shadowAlpha;
	}

	public void setShadowAlpha(float shadowAlpha) {
		this.shadowAlpha = shadowAlpha;
	}

	/** Saturation (0..4, 1 unchanged). */
	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	/** Colour temperature in kelvin (6500 unchanged). */
	public int getColorTemperature() {
		return colorTemperature;
	}

	public void setColorTemperature(int kelvin) {
		this.colorTemperature = kelvin;
	}

	/** Places the picture's box at x, y (pixels) with the given size. */
	public void setBounds(float x, float y, float w, float h) {
		pixelX = (int) x;
		pixelY = (int) y;
		setWidth(w);
		setHeight(h);
	}

	/** Reads the image again when it is next drawn (see flushImage). */
	public void refresh() {
		flushImage();
	}

	/** The colour of the picture's border; null draws none. */
	private com.android.a.a.g lineColor;
	/** The colour the picture is tinted with; null leaves it as it is. */
	private com.android.a.a.g tint;
	/** Whether the image is filtered (smoothed) when scaled. */
	private boolean smoothing = true;
	/** The offset of the view the picture is drawn in (the slide show sets it). */
	private double offsetX;
	private double offsetY;
	/** The drawing mode (0 the plain picture). */
	private int mode;
	/** The index of the picture in the document's image store, -1 when it has none. */
	private int imageIndex = -1;
	/** The fill kind of the picture's box, whether its text wraps and how the text is aligned. */
	private int alignType;
	private boolean checked;
	private int horizontalAlign;
	private int verticalAlign;

	public com.android.a.a.g getLineColor() {
		return lineColor;
	}

	public void setLineColor(com.android.a.a.g color) {
		this.lineColor = color;
	}

	public com.android.a.a.g getTint() {
		return tint;
	}

	public void setTint(com.android.a.a.g color) {
		this.tint = color;
	}

	public boolean isSmoothing() {
		return smoothing;
	}

	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
	}

	public void setOffset(double x, double y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int index) {
		this.imageIndex = index;
	}

	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int type) {
		this.alignType = type;
	}

	/** Whether the text of the picture's box wraps. */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(int align) {
		this.horizontalAlign = align;
	}

	public int getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(int align) {
		this.verticalAlign = align;
	}

	// choice: a picture in a cell shows the name of its image file.
	public String getDisplayText() {
		String path = getPath();
		if (path == null) {
			return "";
		}
		int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(cut + 1);
	}

	/** Reads the image from its path now if it is not loaded yet (the image is not kept by clones). */
	public void prepare() {
		getFrame();
	}

	/**
	 * Reads the image of a newly made picture and, while no size is set yet, gives the picture the
	 * image's size (as setImage(image, true) does).
	 */
	public void initialize() {
		com.android.a.a.e.e frame = getFrame();
		if (frame != null && width <= 0 && height <= 0) {
			setWidth(frame.j());
			setHeight(frame.n());
		}
	}

	/** Sets the drawing object that shows this picture (the same slot as setSolidObject). */
	public void setOwner(EditableObject owner) {
		setSolidObject(owner);
	}

	/*
	 * The colours of the picture's recolour table (the PPT reader's readColorTable: each
	 * replacement colour followed by its scheme or RGB colour); only set, kept as read.
	 */
	private com.android.a.a.g[] colors;

	/** Sets the colours of the picture's recolour table. */
	public void setColors(com.android.a.a.g[] colors) {
		this.colors = colors;
	}
}
