package emo.editor.control;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.x;

import emo.base.ObjectState;
import emo.book.attr.style.StyleData;
import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.editor.effect.Effect;
import emo.i.i.layout.LayoutInfo;
import emo.ss.formula.ref.CellReference;
import emo.drawing.model.ShapeModel;
import emo.pg.animatic.Animation;
import emo.system.link.model.LinkInfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 接口：可编辑对象
 */
public interface EditableObject extends DoorsObject,LayoutInfo {

    /**
     * Contract for every object the editor can place, select, lay out, paint and undo; it combines
     * record storage with text-flow layout data.
     */
    public Object getStyle();

    public boolean isAutoSize();

    public boolean isRotationDisabled();

    public void setEditable(boolean canEdit);

    public int[] getChildIds();

    public com.android.a.a.g getColor();

    public double getScaleRatio();

    public void setDirection(int direction);

    public int getAttrType();

    public void setRotationDisabled(boolean locked);

    /**
     * The layout members marked as overrides restate LayoutInfo so they can be used through this
     * type.
     */
    @Override
    public boolean isAnchorLock();

    @Override
    public boolean isAllowOverlap();

    @Override
    public boolean isTableLayout();

    public float getRotatedHeight(boolean withAttr);

    public float getCenterX(boolean withAttr);

    public void setSourceIndex(int index);

    public void setSlideIndex(int index);

    @Override
    public void setAllowOverlap(boolean allow);

    @Override
    public void setAnchorLock(boolean lock);
   
    @Override
    public void setTableLayout( boolean isTable);

    @Override
    public void setHorAlignType(byte type);
    @Override
    public byte getHorAlignType();

    @Override
    public void setHorAlignTo(byte alignTo);

    @Override
    public byte getHorAlignTo();

    @Override
    public void setVerAlignType(byte type);

    @Override
    public byte getVerAlignType();

    @Override
    public void setVerAlignTo(byte alignTo);

    @Override
    public byte getVerAlignTo();

    @Override
    public void setCoordinateState(byte coodTemp);

    @Override
    public byte getCoordinateState();

    @Override
    public void setWrapTextType(byte wrapType);

    @Override
    public byte getWrapTextType();

    @Override
    public void setLayoutType(byte type);

    @Override
    public byte getLayoutType();

    /** The column of the object's layout (auto shape) attributes, read at getCheckedState. */
    public int getAttrCategory();

    @Override
    public void setPageY(float pagey);

    @Override
    public float getPageY();

    @Override
    public void setPageX(float pagex);

    @Override
    public float getPageX();
    @Override
    public void setLevelUp(float up);
    @Override
    public float getLevelUp();
    @Override
    public void setLevelDown(float down);
    @Override
    public float getLevelDown();
    @Override
    public void setLevelLeft(float left);
    @Override
    public float getLevelLeft();
    @Override
    public void setLevelRight(float right);
    @Override
    public float getLevelRight();
    /**
     * Offset is held as a long, unlike the float positions around it.
     */
    @Override
    public long getOldOffset();
    @Override
    public void setOldOffset(long offet);

    @Override
    public void setPositionID(int id);
    @Override
    public int getPositionID();
    
    @Override
    public void setMovedByText(boolean isit);

    /** Marks the object moved (a comment that followed its cell, for example). */
    public void setMoved(boolean moved);

    public ShapeModel getShapeData();

    public void setShapeType(int type);

    public void setLocked(boolean locked);

    /** Marks a motion path shape as run from its end to its start. */
    public void setReversePath(boolean reverse);

    /** Marks a motion path shape as relative to the animated shape's position. */
    public void setRelativePath(boolean relative);

    public void setLineStyle(int style);

    public void setFlipHorizontal(boolean flip);

    public n[] getPoints();

    public void setLineColor(int color);

    public void setFlipVertical(boolean flip);

    public void setFillColor(int color);

    public void setHidden(boolean hidden);

    public int[] getAdjustValues();

    public DoorsRecord getRecord();

    public void setFillType(int type);

    public void setShadowVisible(boolean visible);

    public int getShapeType();

    public void setShadowType(int type);

    public AttributeTable getAttributeTable();

    public void setShadowColor(int color);

    public void setAspectLocked(boolean locked);

    public int getLineStyle();

    public void setTextDirection(int direction);

    public void setPrintable(boolean printable);

    public int getLineColor();

    public void setSelectedState(boolean selected);

    public SolidObjectEditor getSolidEditor();

    public void setTextAlign(int align);

    public void setModified(boolean modified);

    public SolidObjectEditor getContentEditor();

    public void setVerticalAlign(int align);

    public void setAutoFit(boolean autoFit);

    public void recalc();

    public void setLayer(int layer);

    public void setRotateLocked(boolean locked);

    public void setGroupId(int id);

    public void setSizeLocked(boolean locked);

    public boolean isLocked();

    public void setZOrder(int order);

    public void setPositionLocked(boolean locked);

    public byte getFlipState();

    public void setObjectType(int type);

    public void setWordWrap(boolean wrap);

    public void setArrowStart(int type);

    public void setVerticalText(boolean vertical);

    public boolean isHidden();

    public float getX();

    public void setArrowEnd(int type);

    public void setInline(boolean inline);

    public float getY();

    public void setDashType(int type);

    public void setBehindText(boolean behind);

    public float getWidth();

    public void setTextEditable(boolean editable);

    public float getHeight();

    public float getLeft(boolean withAttr);

    public void setFillPattern(int pattern);

    public float getTop(boolean withAttr);

    public ShapeModel getGeometry();

    public void setTransparency(int transparency);

    public float getRight(boolean withAttr);

    public void setRotation(int rotation);

    public boolean isGrouped();

    public float getBottom(boolean withAttr);

    public void setPageIndex(int index);

    public boolean isFlipHorizontal();

    public void setShapeId(int id);

    public boolean isFlipVertical();

    public int getFillColor();

    public void setLinkType(int type);

    public void setShowFocus(boolean show);

    public int getType();

    public ag transformShape(ag shape);

    public p.b getPathAt(int index);

    /**
     * Copies this object from one record into another at the given index; deep selects a deep
     * copy.
     */
    public DoorsObject copyTo(DoorsRecord source, DoorsRecord target, int index, boolean deep);

    public Object getProperty(int type, int index);

    public void setFlipState(byte state);

    public void setAngle(double angle);

    public void setX(float x);

    public void setLocation(float x, float y);

    public void setBounds(float x, float y, float width, float height);

    /**
     * Variant that passes a mediator along with the new bounds.
     */
    public void setBounds(float x, float y, float width, float height, EditorController mediator);

    /**
     * The update flag on this and the following setters selects whether dependent state is
     * refreshed at once.
     */
    public void setBounds(float x, float y, float width, float height, boolean update);

    public void setLocation(float x, float y, boolean update);

    public void setX(float x, boolean update);

    public void setRange(int start, int end, boolean update);

    public void setAttribute(int type, boolean value);

    public void setOffset(long offset);

    public void setOrigin(n origin);

    public void setOrigin(n origin, int type, boolean update);

    public void setGeometry(p geometry);

    public void setGeometry(p geometry, boolean update, int type);

    public void setColor(com.android.a.a.g color);

    public void setGradientColors(com.android.a.a.g start, com.android.a.a.g middle, com.android.a.a.g end);

    /**
     * The paint overloads share the graphics target, the separate X and Y zoom factors and a
     * drawing offset; the trailing flags add selection, clipping, mode, layer, print and preview
     * options.
     */
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, int mode,
            boolean clip);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            int mode, int layer);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            int mode, int layer, boolean print);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            int mode, int layer, boolean print, boolean preview);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            int mode, ag shape, boolean print);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            int mode, boolean print, boolean preview);

    public void paint(com.android.a.a.p g, double zoomX, double zoomY, n offset, boolean selected, boolean clip,
            boolean print);

    /**
     * This overload is the only one taking a q graphics target, together with an explicit shape
     * and color.
     */
    public void paint(com.android.a.a.q g, double zoomX, double zoomY, n offset, boolean selected, int mode,
            boolean clip, ag shape, com.android.a.a.g color);

    public void setStyleData(StyleData style);

    public void setAttributeTable(AttributeTable table);

    public void setRecord(DoorsRecord record);

    /**
     * Binds the object to a cell at row and column of a record through a cell reference.
     */
    public void setReference(CellReference reference, DoorsRecord record, int row, int column, boolean update,
            int type);

    public void setShapeData(ShapeModel data);

    public void setShapeData(ShapeModel data, float x, float y);

    public void setMediator(EditorController mediator);

    public void setParent(EditableObject parent);

    public void addChild(EditableObject child, int index);

    public void setView(ViewController view, boolean update);

    public void setSolidEditor(SolidObjectEditor editor);

    public void setEffect(Effect effect);

    public void setAnimation(Animation animation);

    public void setLinkInfo(LinkInfo link);

    public void setData(Object data);

    public void setData(Object data, int type, int index);

    public void setData(Object data, boolean update);

    public void setName(String name);

    public void setBytes(byte[] bytes);

    public void setAdjustments(float[] values);

    public void setAdjustValues(int[] values);

    public void setAdjustValues(int[] values, EditorController mediator);

    public void setNames(String[] names);

    /**
     * Hit test at the point (x, y) shifted by offset; the int array describes what was hit.
     */
    public int[] hitTest(boolean select, double x, double y, n offset, boolean extend);

    public com.android.a.a.e.e[] createImages(com.android.a.a.e.e image, com.android.a.a.g foreground,
            com.android.a.a.g background);

    public boolean isEditing();

    public emo.elbow.ShapeObject getShape();

    public void setFilled(boolean filled);

    public p.b getPath();

    public double getAngle();

    public int getLayer();

    public ag getTransform();

    public int getZOrder();

    public boolean isInline();

    public boolean isBehindText();

    public float getScale();

    public int getGroupId();

    public int getObjectType();

    public int getArrowStart();

    public int getArrowEnd();

    public int getDashType();

    public int getFillType();

    public int getFillPattern();

    public int getTransparency();

    public int getShadowType();

    public int getShadowColor();

    public int getTextDirection();

    /** Whether the text runs horizontally: text direction 0 (1 to 3 are the vertical ones). */
    default boolean isTextHorizontal() {
        return getTextDirection() == 0;
    }

    public int getTextAlign();

    public int getVerticalAlign();

    public int[] getColors();

    public Object getData();

    public void update();

    public void setShowBorder(boolean show);

    public void reset();

    public void setPageNumber(int number);

    public void setShowFill(boolean show);

    public int getValueAt(int index);

    public void setEmbedded(boolean embedded);

    public void setClipped(boolean clipped);

    public boolean isModified();

    public int getLevelAt(int index);

    public boolean isAutoFit();

    public float getOffsetX();

    public EditableObject getChild(int index);

    public n.b[] getPointArray(boolean closed);

    public float getOffsetY();

    /** Stores the offset pair that getOffsetX and getOffsetY read. */
    public void setOffset(float x, float y, boolean withAttr);

    public void setLevel(int level);

    public void setMirror(boolean mirror);

    public n getLocation();

    public void setColorIndex(int index);

    public void setCropped(boolean cropped);

    public n getCenter();

    public void setLineWidthIndex(int index);

    public void setKeepRatio(boolean keep);

    public void setAnchorType(int type);

    public void setFixedSize(boolean fixed);

    public boolean isVerticalText();

    public void setConnectType(int type);

    public boolean isWordWrap();

    public void setStartConnection(int index);

    public void setAutoShrink(boolean shrink);

    public boolean isPrintable();

    public void setEndConnection(int index);

    public void setAutoGrow(boolean grow);

    public boolean isAspectLocked();

    public void setTextIndent(int indent);

    public void setPrintHidden(boolean hidden);

    public boolean isShadowVisible();

    public float getLineWidth();

    public void setStyleIndex(int index);

    public void setPlaceholder(boolean placeholder);

    public void setLibraryIndex(int index);

    public void setHasText(boolean hasText);

    public boolean isRotateLocked();

    public void setMargin(int margin);

    public void setNeedRepaint(boolean need);

    public boolean isSizeLocked();

    public void clearCache();

    public void setBorderType(int type);

    public p.b getOutline();

    /** The outline of the shape, rotated and flipped when asked. */
    public ag getOutline(boolean rotate);

    public void setCanvasId(int id);

    public void setParentId(int id);

    public n[] getHandlePoints();

    public void setLinkId(int id);

    public void setConnector(boolean connector);

    public n[] getConnectPoints();

    public p getBoundsGeometry();

    public void setAnimated(boolean animated);

    public boolean isPositionLocked();

    public p getTextGeometry();

    public void setCanvas(boolean canvas);

    public int getId();

    public n toLocal(double x, double y, n offset);

    public x getTransform(boolean rotate, boolean flip);

    public void setWrapSide(byte side);

    public void setY(float y);

    public void setSize(float width, float height);

    public void setTextMargins(float left, float top, float right, float bottom);

    public void setTextMargins(float left, float top, float right, float bottom, int type);

    public void setFlag(int flag, boolean value);

    public void setFillColorValue(com.android.a.a.g color);

    public void setTextStyle(StyleData style);

    public void setSheet(DoorsRecord sheet);

    public void setTextData(ShapeModel data);
    /** The text model set by setTextData. */
    public ShapeModel getTextData();

    /**
     * attach and detach take the same mediator and are expected to be called as a pair.
     */
    public void attach(EditorController mediator);

    public void setContentEditor(SolidObjectEditor editor);

    public void setValue(Object value);

    public void setText(String text);

    public void setColors(int[] colors);

    public default boolean contains(EditableObject object) {
        return indexOf(object) >= 0;
    }

    public int getMargin();

    public int getBorderType();

    public int getCanvasId();

    public int getParentId();

    public Object getValue();

    public long getOffset();

    public int getLinkId();

    public int getConnectType();

    public LayoutInfo getLayoutInfo();

    public int getStartConnection();

    public int getEndConnection();

    public Object getUserData();

    public float getScaleX();

    public float getScaleY();

    public boolean isFilled();

    public boolean isShowBorder();

    public int getTextIndent();

    public int getStyleIndex();

    public boolean isShowFill();

    public boolean isEmbedded();

    public boolean isClipped();

    public int[] getFlags();

    public SolidObjectEditor getContent();

    public EditableObject[] getChildren();

    public int getLibraryIndex();

    public StyleData getStyleData();

    public int getColorIndex();

    public StyleData getTextStyle();

    public int getLineWidthIndex();

    public boolean isMirror();

    public boolean isCropped();

    public int getAnchorType();

    public int getPageNumber();

    public int[] getIndexes();

    public int getLevel();

    public int getSubType();

    public float getTextWidth();

    public float getTextHeight();

    public int getRowCount();

    public int getColumnCount();

    public float getMinWidth();

    public float getMinHeight();

    public int getFirstIndex();

    public int getLastIndex();

    public int getShapeId();

    public int getChildCount();

    public ag getShapeAt(double x, double y, n offset);

    public void setCoordinateMode(byte mode);

    public void setWidth(float width);

    public default void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setClipBounds(float x, float y, float width, float height);

    public void detach(EditorController mediator);

    public void setContent(Object content);

    public void setDescription(String description);

    public boolean isKeepRatio();

    public boolean isFixedSize();

    public boolean isAutoShrink();

    public int getFillAlpha();

    public boolean isAutoGrow();

    public int getLineAlpha();

    public boolean isPrintHidden();

    public int getSortIndex();

    public void refresh();

    public boolean isPlaceholder();

    public boolean hasText();

    public int getState();

    public ObjectState getOldState();

    public boolean isNeedRepaint();

    public boolean isConnector();

    public EditableObject getParent();

    public EditableObject getRoot();

    public byte getWrapSide();

    public float getTextOffsetX();

    public float getTextOffsetY();

    public boolean isAnimated();

    public String getName();

    /** Whether the object has no name of its own (see getName). */
    default boolean isUnnamed() {
        String name = getName();
        return name == null || name.isEmpty(); // choice: an empty name counts as no name
    }

    public String getText();

    public Object getTag();

    public boolean isCanvas();

    public int getVersion();

    public boolean isComment();

    public int getStartIndex();

    public int getEndIndex();

    /** Sets the index getStartIndex reads. */
    void setStartIndex(int index);

    /** Sets the index getEndIndex reads. */
    void setEndIndex(int index);

    public boolean isMaster();

    public int getOrientation();

    public int getAlignment();

    public int getSpacing();

    public int getColumnSpacing();

    public int getRowSpacing();

    public int getBorderColor();

    public int getBorderWidth();

    public float getZoom();

    public void notifyChanged();

    public boolean isTextBox();

    public Effect getEffect();

    public boolean isOrganizationNode();

    public void setAlignType(byte type);

    public void setHeight(float height);

    public void setPadding(float left, float top, float right, float bottom);

    public void setStatus(int status);

    public void addChild(EditableObject child);

    public void setTag(Object tag);

    public void setVisibleInView(boolean visible);

    public EditableObject[] getLinkedObjects();

    public int[] getLinkedIds();

    public EditableObject[] getConnectedObjects();

    public int getConnectionCount();

    public boolean isLinked();

    public default boolean isConnected() {
        return getConnectionCount() > 0;
    }

    public int getMode();

    public p.b getClipPath();

    public int getHorizontalIndex();

    public int getVerticalIndex();

    public int getLayerIndex();

    /**
     * Counterpart to setOriginal.
     */
    public EditableObject getOriginal();

    public void saveState();

    public boolean isMediaObject();

    public int getMediaType();

    public boolean isChartObject();

    public float[] getAdjustments();

    public int[] getStyleIndexes();

    public boolean isInkObject();

    public boolean isDefault();

    public boolean isVisibleInView();

    public int getCropType();

    public boolean isHeader();

    public boolean isFooter();

    public boolean isBackground();

    public boolean isTransparent();

    public void clearSelection();

    /**
     * Restores what saveState stored.
     */
    public void restoreState();

    public void invalidate();

    public boolean isEmpty();

    public void dispose();

    public boolean validate();

    public void commit();

    public boolean isDeleted();

    public boolean isNew();

    public String getTitle();

    public int getLockType();

    public int getProtectType();

    public EditableObject getGroup();

    public int indexOf(EditableObject object);

    public void setLineWidth(float width);

    public void setInsets(float left, float top, float right, float bottom);

    public void setMode(int mode);

    public void setStyle(Object style);

    public void setFlags(int[] flags);

    public EditableObject[] getChildObjects();

    public int getImageIndex();

    public int getSourceIndex();

    public boolean isPicture();

    public com.android.a.a.g getLineColorValue();

    public com.android.a.a.g getFillColorValue();

    public com.android.a.a.g getShadowColorValue();

    public boolean isGroupMember();

    public int getSlideIndex();

    public void updateBounds();

    public boolean isOleObject();

    public float getFontSize();

    public boolean isWordArt();

    public byte[] getBytes();

    public String[] getNames();

    public int getStartPosition();

    public int getEndPosition();

    public int getCharCount();

    public Animation getAnimation();

    public void setFontSize(float size);

    public void setStartPosition(int position);

    public boolean removeChild(EditableObject child);

    public void setUserData(Object data);

    public void setIndexes(int[] indexes);

    public com.android.a.a.d.i getRectangle();

    public void setScaleX(float scaleX);

    public void setOriginal(EditableObject original);

    public void setTextBox(boolean textBox);

    public n getOrigin();

    public ag getOutlineShape();

    public void setScaleY(float scaleY);

    public void setVersion(int version);

    public void setMaster(boolean master);

    public p.b getBorderPath();

    public void setOrientation(int orientation);

    public p.b getBorderPath(boolean closed);

    public void select();

    public void setAlignment(int alignment);

    public void setSpacing(int spacing);

    public void setComment(boolean comment);

    public void setBorderColor(int color);

    public void setAutoSize(boolean autoSize);

    public boolean isActive();

    public void setZoom(float zoom);

    public void setBorderWidth(int width);

    public void setHeader(boolean header);

    public void setSortIndex(int index);

    public boolean isVisible();

    /** The font-size step level reached by fitting the text to the frame (0: the text's own sizes); see TextUtils2.fitFontSize. */
    public int getFitLevel();

    public void setFitLevel(int level);

    /** Shows or hides the object; the counterpart of isVisible, kept as the hidden state. */
    public default void setVisible(boolean visible) {
        setHidden(!visible);
    }

    public float getRotatedWidth(boolean withAttr);

    public p.b getSubPath(int index);

    public EditableObject[] getAllChildren();

    public void setCropType(int type);

    /**
     * Legacy Enumeration over the children; getChildren and getAllChildren give other views of the
     * same tree.
     */
    public Enumeration children();

    public void setImageIndex(int index);

    public float getCenterY(boolean withAttr);

    public void repaint();

    public void setFooter(boolean footer);

    public void setEndPosition(int position);

    public void setBackground(boolean background);

    public EditableObject[] getSelectedChildren();

    public void deselect();

    public void setLockType(int type);

    public void setTransparent(boolean transparent);

    public void setProtectType(int type);

    public void setDefault(boolean value);

    public void setConnectionCount(int count);

    public void setDeleted(boolean deleted);

    public ag getShape(boolean rotate);

    public void setMediaType(int type);

    public boolean isSelectable();

    public String getDescription();

    public void setLayerIndex(int index);

    public void setNew(boolean value);

    // Members of the shape objects that the editor calls through this interface.

    app.doors.AttributeTable getPage();
    int getContentType();
    /** Sets the content type getContentType falls back to. */
    void setContentType(int type);
    int getTopIndex();
    void setTopIndex(int row);
    /** The bounds of kind 1: the frame with the outline, stroke, effects and children drawn. */
    com.android.a.a.d.p.b getBoundsOne();
    emo.editor.control.SolidObjectEditor getContentObject();
    com.android.a.a.d.i getAttrSet();
    boolean isSelected();
    int getAttrIndex();
    Object getBoundEditor();
    boolean isGroup();
    emo.drawing.model.ShapeModel getPaintBounds();
    int getLinkIndex();
    java.util.Enumeration elements();
    int getBottomIndex();
    float getRotation();
    void applyOrder(int order);
    void setDirty2(boolean b);
    void setUpdateState(int state);
    void markDirty(int i);
    void resize(float w, float h);
    void activate(emo.editor.control.ViewController viewController, boolean activated);
    void setDirty(boolean dirty);
    int getDepthValue();
    int getDepth();
    emo.editor.control.EditableObject getParentObject();
    int getCheckedState();
    emo.style.FillPainter getListenerSet();
    int getCount();
    emo.i.view.CellState getEditInfo();
    /** The colour scheme of the view the object is edited in (see getEditInfo); null when none. */
    emo.style2.ColorScheme getColorScheme();
    boolean isArrowShape();
    boolean isPinned();
    float getLeftEdge();
    float getRightEdge();
    boolean hasNonZeroPosition();
    float getBaseline();
    int getLevelValue();
    void attachToView(boolean flag);
    boolean hasContent();
    int getFillIndex();
    void commitOffset();
    void setVisibleFlag3(boolean b);
    int getAttrType2();
    int getAttrF();
    boolean isFixed();
    /** Sets the fixed flag that isFixed reads. */
    void setFixed(boolean fixed);
    void setOwner(Object cs);
    boolean applyFlip();
    boolean isEditingText();
    void resetBounds();
    app.doors.DoorsRecord getSheetRef();
    int getTextIndex();
    int getIndex();
    emo.editor.control.EditableObject[] getSubObjects();
    void moveBy(float dLeft, float dTop, float dRight, float dBottom, int mode);
    void setChildIndexes(int[] s);
    void setGroupIndexes(int[] s);
    boolean hasCharSpacings();
    int[] getPathIds();
    void setExtraAttrs(int[] attrs);
    int getLeftMargin();
    /** The top margin (key 16032; 9 when unset). */
    int getTopMargin();
    boolean isGroupLike();
    int getBorderValue();
    float[] getCharSpacingArray();
    int getTextAnchor();
    int getLinkIndex2();
    int getAttrE();
    com.android.a.a.d.n[] getShadowPoints();
    void setTarget(Object obj);
    int getAttrValue();
    boolean isFlipped();
    String getShapeName();
    int getStartColumn();
    int getStartRow();
    boolean isFlippedVertically();
    boolean isFlippedHorizontally();
    void markLocked();
    boolean isPlaceholderShape();
    void setIndex(int index);
    void draw(com.android.a.a.p g, double sx, double sy, com.android.a.a.d.n offsetPoint, boolean printViewBackGround, boolean header_print, int drawMode, int result, boolean paintThumbnail, boolean isSave);
    void onPaint(emo.autosave.DocumentSaver obj, app.doors.DoorsRecord document, int first, int last, boolean newPage,int pageIndex);
    void setIndexValue(int index);
    void setFlipped(boolean v);
    void setMarked(boolean marked);
    com.android.a.a.d.p.b getDefaultBounds();
    void reset2();
    emo.editor.control.EditableObject[] getChildren2();
    boolean isPendingUpdate();
    void setPinned(boolean pinned);
    int getRightMargin();
    void setLocked3(boolean lock);
    void setBorderFlag(boolean check);
    void bindContent(emo.editor.control.SolidObjectEditor content);
    void moveChildren(emo.drawing.model.ShapeModel d, float top, float left);
    void setRotationAngle(int v);
    Object getTarget();
    void appendIndex(int index);
    void setFlagAV(boolean flag);
    void setLocked2(boolean b);
    void setFillIndex(int value);
    void setRect(float x, float y, float width, float height);
    void setShadow(int i);

    // Members that the other parts call on editable objects, in the form their calls give them
    // (return types as the call sites use the results).

    /** The content of the object, as getContentObject gives it. */
    default SolidObjectEditor getDataObject() {
        return getContentObject();
    }

    int getTypeCodeD();
    void setShapeLocation(float arg0, float arg1, boolean arg2);
    app.doors.AttributeTable getAttributes();
    int getPlaceholderType();
    /** The text-type hint the PPT reader keeps apart from the placeholder type (-2..-8; -1 none). */
    int getLayoutHint();
    void setLayoutHint(int hint);
    int getRole();
    emo.editor.control.SolidObjectEditor getSolidObject();
    emo.editor.control.EditableObject[] getRightChildren();
    /** The attribute table of the text format, with its row (getTextLayout) and column (getTextMargins). */
    app.doors.AttributeTable getTextFormat();
    int getTextLayout();
    int getTextMargins();
    emo.editor.control.EditableObject[] getLeftChildren();
    int getLineType();
    void shiftBy(float dx, float dy);
    emo.editor.control.SolidObjectEditor getEditor();
    int getShadowAttr();
    int getShapeIndex();
    int getShadowIndex();
    int getTypeCodeE();
    void setPlaceholderType(int arg0);
    void setLinkedContent(emo.editor.control.SolidObjectEditor arg0);
    int getLinkType();
    emo.editor.control.EditableObject[] getBoundTextBoxes();
    int getCharIndex();
    com.android.a.a.d.p.b getSubtreeBounds();
    int getLayoutMode();
    void setUpdateEnabled(boolean arg0);
    int getFillAttr();
    int getTypeCodeC();
    int getAttributeIndex();
    emo.editor.control.EditableObject[] getElements();
    void setObjectKind(int arg0);
    int getCharAttr();
    Object getDelegate();
    int getTypeCodeB();
    int getLineIndex();
    int getID();
    app.doors.DoorsRecord getSheet();
    int[] getRightIds();
    void setId(int arg0);

    /**
     * Sets the id the object is registered under in object pool 49 (-1 for an unregistered copy),
     * as setId.
     */
    default void setLayerId(int id) {
        setId(id);
    }
    int getObjectId();
    int getKind();
    boolean isTableText();
    Object getToolbox();
    int[] getLeftIds();
    int getEffectIndex();
    com.android.a.a.d.p getBounds();
    void setID(int arg0);
    Object getAttrKit();
    int getLineAttr();
    SolidObjectEditor getLinkedContent();
    int getLinkState();
    int getPartIndex();
    int getBackIndex();
    int getLeftCount();
    int getRightCount();
    int getTypeCodeF();
    void setHighlighted(boolean arg0);
    int getShadowOffsetType();
    int getHostType();
    void setShapeIndex(int arg0);
    void setContainer(emo.pg.model.group.ShapeGroup2 arg0);
    /** The slide group that setContainer gave this object, or null. */
    // choice: the controller the undo edits read (getModel2, getDocument) is the ShapeGroup2 kept by setContainer
    emo.pg.model.group.ShapeGroup2 getController();
    /** Sets the group that holds the shape and attaches the shape to the given editor. */
    default void setContainer(emo.pg.model.group.ShapeGroup2 group, EditorController controller) {
        setContainer(group);
        setMediator(controller);
    }
    int getPlaceholderGroup();
    void setPlaceholderIndex(int arg0);
    int getOwnerId();
    com.android.a.a.d.p.b getBounds(boolean arg0);
    boolean hasGraphic();
    void setShadowAttr(int arg0);
    int getEffectAttr();
    float getFloatAttr();
    Object getGroupParent();
    int getOutlineIndex();
    Object getPicture();
    Object getModel();
    app.doors.AttributeTable getAttrTable();
    int getAttributeKey();
    int getHiddenState();
    void setState(int arg0);
    void setPlaceholderGroup(int arg0);
    int getPlaceholderIndex();
    boolean hasChildren();
    int getContentId();
    int getViewLevel();
    void setViewLevel(int arg0, boolean arg1);
    void setEffectAttr(int arg0);
    void setRightIds(int[] arg0);
    void setGroupPainting(boolean arg0);
    com.android.a.a.d.n getPoint(double arg0, double arg1, Object arg2);
    boolean isFlagH();
    boolean isFlagI();
    Object getShapeModel();
    void setSelected(emo.editor.control.ViewController arg0, boolean arg1);
    void setSelectState(byte arg0);
    int getTextType();
    int getArrowSizeType();
    int getOutlineType();
    void setAdjusting(boolean arg0);
    void setPreview(boolean arg0);
    EditableObject getParentGroup();
    void setOwnerType(int arg0);
    void setRefIndex(int arg0);
    /** The reference index set by setRefIndex. */
    int getRefIndex();
    int getObjectIndex();
    Object getLayoutAttributes();
    Object getTextAttributes();
    Object adjustTextMargins(float arg0, float arg1, float arg2, float arg3, int arg4);
    void setLineAttr(int arg0);
    int getLineStyleIndex();
    EditableObject getContainer();
    EditableObject getLinkedObject();
    int getIndexValue();
    boolean isFormattable();
    void setShadowCustomized(boolean arg0);
    void detachFrom(emo.editor.control.EditorController arg0);
    int getChartIndex();
    boolean isInlineFrame();
    boolean isSuspended();
    int getStatus();
    int getHorizontalRef();
    int getVerticalRef();
    int getShadowOffsetIndex();
    int getShadowBlurType();
    int getShadowBlurIndex();
    int getArrowType();
    int getArrowIndex();
    int getArrowSizeIndex();
    int getLineSheet();
    int getEditState();
    void setEditFinished(boolean arg0);
    int getAnchorRow();
    int getAnchorColumn();
    int getHiddenFlag();
    boolean isFixedText();
    int getPlacement();
    int getShapeWidth();
    int getShapeHeight();
    void setObjectIndex(int arg0);
    void resetState();
    void setNoAutoFit();
    void setStyleType(int arg0);
    /** The style type set by setStyleType. */
    int getStyleType();
    float getShapeX();
    float getShapeY();
    Object getStyleContext();
    void setActive(boolean arg0);
    void setSubType(int arg0);
    void setPosition(float arg0, float arg1);
    boolean isComposite();
    emo.api.control.ContentBox getLinkContent();
    void setCellColumn(int arg0);
    void setCellRow(int arg0);
    void setSelected(boolean arg0);
    int getLineColorIndex();
    int getSlot();
    void setLeftIds(int[] arg0);
    void setAttrIndex(int arg0);
    Enumeration<?> getChildEnumeration();
    int getPreEdge();
    int[] getChildIndexes();
    int[] getGroupIndexes();
    void adjustBounds(float arg0, float arg1, float arg2, float arg3, int arg4);
    void setObjectId(int arg0);
    int getDisplayMode();
    com.android.a.a.d.p getBoundsFor(int arg0);
    int getFillColorIndex();

    /** The stored origin of the frame (the smaller corner given to setBounds). */
    float getOriginX();

    float getOriginY();
    void setChangeFlag(int arg0);
    emo.i.view.CellState getCellState();
    int getEdgeIndex();
    int getEdgeAttr();
    void setEdgeAttr(int arg0);
    boolean isArrow();
    void setAnchorPos(int arg0, int arg1, boolean arg2);
    void bindTo(emo.editor.control.EditorController arg0);
    Object getTextObject();
    void setAngleFlag(float arg0, boolean arg1);
    com.android.a.a.d.n getCenterPoint(double arg0, double arg1, Object arg2);
    Object resizeBounds(float arg0, float arg1, float arg2, float arg3, int arg4);
    boolean isFlipH();
    boolean isFlipV();
    int getSelectState();
    int getCellIndex();
    float getLineSpacing();
    int getParagraphAlignment();
    boolean isSpanning();
    boolean isKeepTogether();
    int getSpaceBefore();
    int getSpaceAfter();
    int getLeftIndent();
    int getTypeCodeG();
    int getFrameKind();
    int baseline();
    boolean isEditablePath();
    app.doors.DoorsRecord getDocument();
    n getReference();

    /** Puts back the reference point that getReference gives (undo of a layout change). */
    void setReference(n reference);
    com.android.a.a.d.n getScaledOffset(double arg0, double arg1, Object arg2);
    boolean isFlippedHorizontal();
    boolean isFlippedVertical();
    void setChangeType(int arg0);
    void setNotifying(boolean arg0);
    void setMoving(boolean arg0);
    void setSuspended(boolean arg0);
    void bindView(emo.editor.control.ViewController arg0, boolean arg1);
    emo.editor.control.EditableObject getNext();
    emo.editor.control.EditableObject getPrevious();
    boolean isEditTarget();
    boolean isTextEditing();
    Object getParentShape();
    boolean isAttributeInitialized();
    int getEndColumn();
    void setDrawFlag(boolean arg0);
    p getTextBounds();
    void setTextBounds(com.android.a.a.d.p arg0);
    void setTextFormat(int arg0);
    boolean isTextChanged();
    Object getReviewer();
    void setFrame(float arg0, float arg1, float arg2, float arg3);
    int getFillAttrIndex();
    int getExtAttrKind();
    int getExtAttr();
    void setShapeAttributes(int[] arg0);
    void setFlagAW(boolean arg0);
    void setUpdateFlag(boolean arg0);
    Object getLinkedObject(int arg0);
    /** The attribute table of the object's attributes (fill and line read in column getTypeCodeB). */
    app.doors.AttributeTable getAttributeSheet();
    int getTextCount();
    boolean isInEdit();
    boolean isLeftToRight();
    boolean isReadOnly();
    int getFitFontSize();
    void setFitFontSize(float arg0);
    int getGroupType();
    void setLinkHandler(emo.system.link.paste.LinkHandler arg0);
    boolean hasSubObjects();
    boolean isAnchored();
    float getAnchoredTop();
    float getAnchoredLeft();
    int getLineWidthKey();
    int getFillStyleIndex();
    int getFillKey();
    int getLineKey();
    Object getFillObject();
    float getLineWeight();
    int getLineStart();
    boolean getLineStartSize();
    boolean getLineEndSize();
    void setLineWeight(float arg0);
    void setLineStart(int arg0);
    void setLineStartSize(boolean arg0);
    void setLineEndSize(boolean arg0);
    void setFillAttr(int arg0);
    Object getFillPaint();
    int getParaIndex();
    int getParaAttr();
    void setDepthAttr(int arg0);
    void setLockAttr(int arg0);
    Object getTransformedShape(com.android.a.a.ag arg0);
    void bindEditor(app.table.action.TextEditor arg0);
    Object loadContent(emo.editor.control.EditorController arg0);
    int getShapeKind();
    int getNextEdge();
    void setPreEdge(int arg0);
    int getDrawState();
    int getGapWidth();
    void setDrawColor(Object arg0);
    boolean keepsPaintMode();
    void attachEditor(emo.editor.control.EditorController arg0);
    void updateEditor(emo.editor.control.EditorController arg0);
    void setChanged(boolean arg0);
    java.util.Vector getElementVector();
    Object onInserted();
    emo.editor.control.EditableObject[] getSubShapes();
    EditableObject[] getConnectors();
    boolean isFixSize();
    app.doors.AttributeTable getAttrs();
    Object getHyperlink();
    void applyShape(com.android.a.a.ag arg0);
    com.android.a.a.d.n[] getAnchors();
    int[] getChildIndices();
    com.android.a.a.ag getPreview(double arg0, double arg1, com.android.a.a.d.n arg2);
    int getLineAttrRow();
    void updateLayout(emo.editor.control.EditorController arg0);
    int getReflectionIndex();
    int getReflectionAttr();
    void setReflectionAttr(int arg0);
    boolean isHorizontalFlip();
    boolean isVerticalFlip();
    float getEndX();
    float getEndY();
    int getTextFormatIndex();
    /** Sets the row of the text format attributes, read by getTextFormatIndex. */
    void setTextFormatIndex(int index);
    AttributeTable getLayoutFormat();
    int getLayoutFormatIndex();
    boolean needsRelayout();
    void setRelayout(boolean arg0);
    Object getAttrLib();
    int getTypeCode();
    void setFlipOffsets(float arg0, float arg1, float arg2, float arg3, int arg4);
    void setTextObject(app.wp.control.TextObject arg0);
    boolean hasWrapText();
    int getTextAttrRow();
    int getTextAttrIndex();
    String getLinkedText();
    void setController(emo.editor.control.EditorController arg0);
    emo.editor.control.EditableObject[] getConnectedShapes();
    int getBorderStyle();
    void setCharSpacingArray(float[] arg0);
    int getAnchorIndex();
    void setTextAnchor(int arg0);
    void setLinkIndex2(int arg0);
    void setFlipH(boolean arg0);
    void setFlipV(boolean arg0);
    boolean isEditSelected();
    int getChartType();
    boolean isEmbeddedFrame();
    boolean isDisabled();
    int getStateCode();
    void initialize();
    int getAttrState();
    void setAttrState(int arg0);
    void setOthersChanged(boolean arg0);
    void setLineIndex(int arg0);
    boolean isTextFrame();
    void setTextIndex(int arg0);
    void setShadowIndex(int arg0);
    void setShadowOffsetIndex(int arg0);
    void setShadowBlurIndex(int arg0);
    void setArrowIndex(int arg0);
    void setArrowSizeIndex(int arg0);
    void setOutlineIndex(int arg0);
    void setAttributesChanged(boolean arg0);
    void setShapeName(String arg0);
    int getExtraFlags();
    boolean isFlippable();
    void setLayoutMode(byte arg0);
    void setHorizontalRef(int arg0);
    Object recalculate();
    Object getConnector();
    void setVerticalRef(int arg0);
    Object getHeadObject();
    Object getTailObject();
    void setPrevious(emo.editor.control.EditableObject arg0);
    void setNext(emo.editor.control.EditableObject arg0);
    boolean isShapeSelected();
    boolean isTextSelected();
    int getAnchorState();
    boolean isEditableInField();
    int getFillSheet();
    void setShapeState(int arg0);
    void setResizable(boolean arg0);
    void setMovable(boolean arg0);
    void refreshView();
    com.android.a.a.d.p.b getRealBounds();
    void setAnchorOffset(int arg0, int arg1);
    boolean isSpecial();
    void setActive(ViewController view, boolean active);
    int getEndRow();
    int getPrintFlag();
    /** The aspect ratio lock flag (1 locked, 0 free). */
    int getLockAspectRatio();
    /** Sets the aspect ratio lock flag. */
    void setLockAspectRatio(int flag);
    int getChangeType();
    Object getTextShape(int arg0);
    emo.drawing.shape.ShapeObject getShapeObject();
    p.b getFloatBounds();
    boolean isKeepColor();
    boolean isNoColor();
    int getTextBoxType();
    com.android.a.a.d.p getShapeBounds();
    Object getSecondaryEditor();
    boolean needsAutoFit();
    int getCategory();
    int getSeries();
    com.android.a.a.d.p getInitialGeometry();
    int getObjectKind();
    boolean isParaMarkHidden();
    float getShapeX(boolean arg0);
    float getShapeY(boolean arg0);
    boolean isGroupShape();
    Object getOwnerObject();
    void updateLayout();
    int getPlacementType();
    int getAttributeType();
    void setFlagged(boolean arg0);
    int getPlaceholderVariant();
    int getFillAttrType();
    boolean isContainer();
    boolean needsRefresh();
    void setRefresh(boolean arg0);
    int getLinkRef();
    Object getStyleAttrKit();
    boolean isBackgroundShape();
    int getRecordIndex();
    void resetPlaceholder();
    int getStoreIndex();
    Object getSubObject(int arg0);
    void removeSubObject(int arg0);
    emo.editor.control.EditableObject[] getChildArray();
    Object getPathShape();
    int getPathMode();
    com.android.a.a.d.n getAnchorPoint(double arg0, double arg1, Object arg2);
    void setAuthor(String arg0);
    int getEditType();
    Object getEditObject();
    Object getObject();
    boolean needsResize();
    void setNeedsResize(boolean arg0);
    Object getPathData();
    emo.style.FillPainter getFillPainter();
    Object getLineAttributes();
    void onEditStarted();
    Object getFillResolver();
    Object getFillAttributes();
    int getCommentIndex();
    boolean isAutoFitEnabled();
    boolean hasTextBounds();
    boolean isLayoutLocked();
    boolean isSmartArt();
    void setLinkContent(emo.api.control.ContentBox arg0);
    void setCharAttr(int arg0);
    void fireChange(int arg0, app.doors.DoorsRecord arg1, int arg2, int arg3, boolean arg4, int arg5);

    /** Same as getStartColumn. */
    default int getStartCol() {
        return getStartColumn();
    }

    /** Same as getEndColumn. */
    default int getEndCol() {
        return getEndColumn();
    }

    public void setGroupIndex(int index);

    public void setGroupIndex3(int groupIndex);

    public void setLayerIndex2(int layerIndex);

    public n getOffsetAt(double sx, double sy, n po);

    public boolean isDirty();

    public void setEditor(SolidObjectEditor editor);

    public int getAuxType();

    public emo.style.FillPainter getHandlerSet();

    public void resetOrigin(float x, float y);

    public p.b getPathBounds2();

    public boolean isMovable();

    public n.b[] getPathArray(boolean useCache);
    /** The cached path points of the shape (see getPathArray), null while none is cached. */
    n.b[] getCachedPath();

    public void setNoFill(boolean noStroke);

    public int getAnchorMode();

    public void setAnchorMode(int mode);

    public void setVisibleFlag(boolean b);

    public void setBorderStyle(int lineColor);

    public void setBorderStyle(int v, boolean flag);

    public void setParentObject(EditableObject parent);

    /** Same as setEditor: the editor of the linked content. */
    default void setLinkedEditor(SolidObjectEditor editor) {
        setEditor(editor);
    }

    // Members that ShapeObject, the implementation of this interface, marks as overriding it.
    void setOrderIndex(int zOrder);
    void setRotationIndex(int infoIndex);
    void setHiddenFlag(boolean hidden);
    void setDataOther(int otherInfoX);
    void setOther16357(boolean o);
    int[] getIntArray();
    void setSmartArtId(int smartArtID);
    void setNoShadow(boolean noShadow);
    void setElementIndex(int elementIndex);
    void setSheetAttr(int e);
    void setSheetFlag(boolean newNode);
    int getModelIndex();
    void setElementId(int element);
    void setOther16382(boolean b);
    /** The pool-48 index of the text content, -1 when there is none. */
    int getContentIndex();
    /** Sets the pool-48 index of the text content. */
    void setContentIndex(int index);
    /** Sets or clears the pending text box recalculation. */
    void setRecalcPending(boolean pending);
    emo.editor.control.SolidObjectEditor getCachedContent();
    void setPoint(int point);
    void setShowPlaceholder(boolean showPlaceholder);
    void setSmooth(int smooth);
    void setAnchorBit4(boolean b);
    void setNode(int node);
    void setAnchorBit8(boolean b);
    void setTextPoint(int textPoint);
    void setOther16025(boolean b);
    byte getOpacity();
    void setSegType(int segType);
    void setDragable(boolean dragable);
    void setAdjust(int adjust);
    void setCanceled(boolean canceled);
    void setOldPoint(int oldPoint);
    void setNeedAdjust(boolean needAdjust);
    void setOther16031(int man);
    void setNoRotation(boolean noRotation);
    float getLeft();
    void setFadeStyle(boolean fadeStyle);
    float getTop();
    float getLevelUp(boolean set);
    void setWrapWords(int wrapWords);
    float getLevelDown(boolean set);
    com.android.a.a.d.p getPen();
    void setRightMargin(int rightMargin);
    float getLevelLeft(boolean set);
    void setHPos(int hPos);
    float getLevelRight(boolean set);
    void setYPos(int yPos);
    boolean isVisibleOnly();
    void setSpType(int spType);
    boolean isGroupEditable();
    void setOpTypes(int opTypes);
    void setLockSelect(boolean lockSelect);
    com.android.a.a.ag transform(com.android.a.a.ag shape);
    com.android.a.a.d.p.b getPath(int shapeType);
    Object getValueAt(int flag, int column);
    void setOpacity(byte opacity);
    void setRotation(double angle);
    void setAngle(float angle);
    void setOrigin(float x, float y, boolean resize);
    void setAngle(float angle, boolean rotate);
    void removePoint(int count1, int count2, boolean modified);
    void setFillMode(int value, boolean shadow);
    void setAttribute(long attr);
    void setOffset(n point);
    void alignTo(n againstPoint, int flags, boolean useBaseline);
    void setClipPath(p geometry);
    void rotatePath(p path, boolean negative, int align);
    void setStartEdge(com.android.a.a.g color);
    void setConnectors(com.android.a.a.g arrows, com.android.a.a.g width, com.android.a.a.g color);
    void draw(com.android.a.a.p p1, double origx, double origy, n point);
    void draw(com.android.a.a.p g, double origx, double origy, n point, boolean highQuality, int drawMode, boolean dpiScale);
    /** Draws with a drawing mode given as a flag: true for mode 1, false for mode 0 (as ShapeObject does). */
    default void draw(com.android.a.a.p g, double origx, double origy, n point, boolean highQuality, boolean secondMode, boolean dpiScale) {
        draw(g, origx, origy, point, highQuality, secondMode ? 1 : 0, dpiScale);
    }
    void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpiScale);
    void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7);
    void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7, boolean bigpic);
    void draw(com.android.a.a.p canvas, double scale, double scaleY, n origin, boolean zeroWidth, boolean mirror, int doNotCareAboutBullets, ag subPath, boolean isFill);
    void paintWithOptions(com.android.a.a.p g, double scaleX, double scaleY, n offset, boolean isFullScreen, boolean forPrinting, int focusType, boolean isThumbnail, boolean isPrint);
    void paintSimple(com.android.a.a.p g, double scaleX, double scaleY, n offset, boolean isFullScreen, boolean forPrinting, boolean isThumbnail);
    void paintShape(com.android.a.a.q g, double scaleX, double scaleY, n offset, boolean isFullScreen, int focusType, boolean isThumbnail, ag clipShape, com.android.a.a.g fillValue);
    void setAttributes(emo.style2.ShapeStyle attrs);
    void setHost(AttributeTable attrs);
    void attach(DoorsRecord document);

    /**
     * Attaches the object to the record that keeps it at (type, index) and reports the change to
     * the main record's document, as fireChange does for a re-bound shape.
     */
    default void attach(DoorsRecord main, DoorsRecord record, int type, int index, boolean changed, int flag) {
        attach(record);
        fireChange(main.getDocument().getId(), record, type, index, changed, flag); // choice: doc id from the main record
    }
    void refreshShapeType(emo.drawing.model.ShapeModel d);
    void refreshBounds(emo.editor.control.EditorController controller);
    void addGroupMember(emo.editor.control.EditableObject child);
    void alignTo(emo.editor.control.EditableObject compareTo, int side);
    void setCellState(emo.i.view.CellState state);
    void setAdjuster(emo.pg.animatic.ShapeAdjuster adjuster);
    void setLinkRef(emo.system.link.paste.LinkHandler link);
    void setOtherValue(Object obj, int type, int flag);
    void setOtherFlag(Object obj, boolean flag);
    void setByteData(byte[] data);
    void setPoints(float[] points);
    void applyAttrs(int[] attrs, emo.editor.control.EditorController controller);
    void setStrings(String[] obj);
    int[] computeScreenPoints(boolean flag, double x, double y, com.android.a.a.d.n b, boolean z);
    com.android.a.a.e.e[] getShadowImages(com.android.a.a.e.e shadow, com.android.a.a.g fill, com.android.a.a.g line);
    boolean isFlagged();
    void setFlippable(boolean flag);
    com.android.a.a.d.p.b getDefaultFloatBounds();
    int getEditIndex();
    com.android.a.a.ag getDefaultOutline();
    int getWrapType();
    float getScaleValue();
    int getHorizontalScale();
    int getVerticalScale();
    int getRepeatCount();
    int getHorizontalOffset();
    int getVerticalOffset();
    int getPointsIndex();
    int[] getPointValues();
    void updateFlipBounds();
    void setLayoutOption(int option);
    /** The layout option that setLayoutOption stored. */
    int getLayoutOption();
    /** The sheet index the object is anchored on (see ShapeModel.getAnchorX). */
    int getAnchorX();
    /** The view id the object was placed from (see ShapeModel.getAnchorY). */
    int getAnchorY();
    void setWrapped(boolean wrapped);
    int getOtherInt(int name);
    void setStaticFlag(boolean flag);
    void adjustAfterOpen(DoorsRecord host, int param1, int param2);
    void adjustAfterSave(DoorsRecord host, int param1, int param2);
    void adjustBeforeSave(DoorsRecord host, int param1, int param2);
    int removeMemberId(int shapeId);
    boolean isContentReady();
    emo.editor.control.EditableObject getChildAt(int index);
    void setAnchorPoint(int index);
    void setResetFlag(boolean reset);
    n getOutlineOrCreate();
    void setPendingState(boolean pending);
    n cloneOutline();
    void setGroupIndex2(int index);
    void setSnapState(boolean state);
    void setOrderIndex2(int index);
    void setPinnedState(boolean pinned);
    boolean isCurrentlyFrozen();
    void setLayoutDirection(int direction);
    boolean isEditing2();
    void setTextFixed(boolean fixed);
    boolean isRectangleShape();
    void setTextFixedY(boolean fixed);
    void setPadding(int padding);
    void setLocalFlip(boolean flip);
    void setMarkValue(int value);
    void setOffsetA(int index);
    void setGrouped(boolean grouped);
    boolean hasMarginFixed();
    void detachChildren();
    void setIndexB(int index);
    p.b getFramePoints();
    void setZoom(int zoom);
    void setDepth(int depth);
    n[] computeCorners();
    void setInGroup(boolean inGroup);
    n[] getSegments();
    p getViewBounds();
    void setLayoutDirty(boolean layoutDirty);
    boolean isSpecialType();
    p getPathBounds();
    com.android.a.a.x renderPreview(boolean flip, boolean mirror);
    void setOpacity2(byte o2);
    void setRotation(float radian);
    void setLeftTop(float left, float top);
    void dragBy(float s0x, float s0y, float s1x, float s1y, int cType);
    void setShapeType(int shapeType, boolean b);
    void setCurrentPaint(com.android.a.a.g currentPaint);
    void setShapeStyle(emo.style2.ShapeStyle sd);
    void applyView(emo.editor.control.EditorController b1);
    void setAttributeValue(Object o);
    void setLabelText(String s);
    void setGroupIndexList(int[] pathFilter);
    int getBottomMargin();
    Object getValueRef();
    long getModelStamp();
    int getPathCount();
    int getFlagValue();
    LayoutInfo asLayoutInfo();
    int getLeftInset();
    int getTopInset();
    Object getSharedValue();
    boolean isWrapEnabled();
    int getRowIndex();
    int getColumnIndex();
    boolean isRotated();
    int[] getPointArray();
    Object getSubValue();
    Vector getChildVector();
    int getBorderIndex();
    emo.style2.ShapeStyle getBorder();
    Object getFill();
    boolean isBoldFlag();
    boolean isItalicFlag();
    int getPathIndex();
    int[] getPathPoints();
    float getMarginLeft();
    float getMarginTop();
    float getMarginRight();
    float getMarginBottom();
    int getFirstRow();
    int getFirstColumn();
    ag computeShape(double scaleX, double scaleY, n origin);
    void setAlignCode(byte code);
    void setBounds2(float x, float y, float width, float height);
    void refreshContent(emo.editor.control.EditorController controller);
    void setFill(Object fill);
    boolean isLineShape();
    boolean isSelectable2();
    boolean isGroupFlag();
    boolean isDrawable();
    int getShapeState();
    void reloadAttributes();
    boolean isFcLayoutPending();
    boolean isHidden2();
    emo.editor.control.EditableObject getSourceObject();
    byte getAlignment2();
    float getPadRight();
    float getPadBottom();
    boolean isSelectable3();
    int getWrapMode();
    boolean isMirrored();
    int getCoordType();
    int getScriptType();
    int getMatrixType();
    int getControlType();
    int getPathType();
    int getFormulaType();
    void bindToActiveMediator();
    boolean hasBorder();
    void setAlignment(byte n);
    void setPad(float b);
    void insetBounds(float x, float y, float w, float h);
    void addChildShape(emo.editor.control.EditableObject obj);
    int[] getChildIdsAlt();
    emo.editor.control.EditableObject[] getChildShapesAlt();
    int[] getChildIdsB();
    emo.editor.control.EditableObject[] getChildShapesB();
    int getZOrder2();
    boolean isVisibleFlag2();
    int countChildShapesB();
    int countChildShapes();
    emo.editor.control.EditableObject getLinkedShape();
    void resetLinks();
    boolean isMarked();
    boolean isSpecialShape();
    com.android.a.a.g getFillBrush();
    boolean isPending();
    boolean hasLinks();
    int getLinkTarget();
    boolean hasOffset();
    boolean isVisibleState();
    void markSelected();
    void markDirtyBit();
    boolean isLockedBit();
    boolean isSelectedBit();
    boolean isDirtyBit();
    void clearStateFlags();
    boolean hasMarks();
    String getDisplayText();
    emo.editor.control.EditableObject getParentObject2();
    int removeChild2(emo.editor.control.EditableObject child);
    void setPaddingX(float v);
    void layoutBounds(float x, float y, float w, float h);
    void setTextValue(Object v);
    int getAttrA();
    int getAttrB();
    boolean isFlagA3();
    com.android.a.a.g getShadowGeometry();
    com.android.a.a.g getReflectGeometry();
    com.android.a.a.g getShapeGeometry2();
    double getRotationValue2();
    boolean isFlagK2();
    int getAttrC();
    void markDirty();
    boolean isMarked2();
    float getFloatAR();
    boolean isInGroup();
    byte[] getByteData();
    String[] getStringArray();
    void setPaddingY(float v);
    void setSpacing(float v);
    void setOwner(emo.editor.control.EditableObject source);
    void setFlagH(boolean flag);
    void setScale(float x);
    void setSharedAttrIndex2(int idx);
    void setFlagAG(boolean flag);
    void setFlagW(int flag);
    p.b getBounds3(boolean justCache);
    void setAuxType(int auxType);
    void setBaseValue(int j);
    void setRotationAngle(float rotationAngle);
    float getPosX(boolean flag);
    p.b getPointBounds(int index);
    float getPosY(boolean flag);
    float getWidth(boolean bl);
    float getHeight(boolean bl);
    void removeAll();
    void setAlpha(int al);
    void setFlipped2(boolean flipped2);
    void setNeedsRedraw(boolean needsRedraw);
    void setArrowType(int i);
    void setEndArrow(int ea);
    ag getRotatedShape(boolean rotate);

    public int getLineAttrIndex();

    public int getLineAttrType();

    /** The attribute table that the object's shape, line, fill and text attributes index into. */
    app.doors.AttributeTable getAttrSheet();

    /** The kind (row) of the object's text attributes in getAttrSheet. */
    int getTextAttrKind();

    /** The kind (row) of the object's shape attributes (line and fill) in getAttrSheet. */
    int getShapeAttrKind();

    /** Where the object lies: 0 in the text of a document, else in another container. */
    int getContainerType();

    /** The column of the object's text-box layout attributes. */
    int getLayoutId();

    /** Sets the presentation layout index; -1 for none. */
    void setLayoutIndex(int index);

    /** Turns the text relayout of the object on or off. */
    void setLayoutEnabled(boolean enabled);

    /** The id under which the object is kept in its document's record. */
    int getRecordId();

    void setRecordId(int id);

    /** The id of the sheet (record) that holds the object. */
    void setSheetId(int id);
    /** The sheet id set by setSheetId. */
    int getSheetId();

    /** Moves and resizes the object by the given edge deltas, as a drag of the selection does. */
    void dragSelection(float dLeft, float dTop, float dRight, float dBottom, int mode);

    /** Shifts the object's edges by the given deltas. */
    void offsetBounds(float dLeft, float dTop, float dRight, float dBottom, int mode);

    /** Sets the index of the object's link (see getLinkIndex). */
    void setLinkIndex(int index);

    // ---- sheet anchoring, as the spreadsheet's shape manager and layout adjuster use it ----
    /** Sets the first row of the cell range the object is anchored to. */
    void setStartRow(int row);

    /** Sets the first column of the cell range the object is anchored to. */
    void setStartColumn(int column);

    /** Sets the last row of the cell range the object is anchored to. */
    void setEndRow(int row);

    /** Sets the last column of the cell range the object is anchored to. */
    void setEndColumn(int column);

    /** Same as setStartColumn. */
    default void setStartCol(int column) {
        setStartColumn(column);
    }

    /** Same as setEndColumn. */
    default void setEndCol(int column) {
        setEndColumn(column);
    }

    /** Same as getAnchorColumn. */
    default int getAnchorCol() {
        return getAnchorColumn();
    }

    /** Width of the object in the cell anchor's units (the extent past its start point). */
    float getExtentX();

    /** Height of the object in the cell anchor's units. */
    float getExtentY();

    void setExtentX(float extent);

    void setExtentY(float extent);

    /** Moves the start point by (dx1, dy1) and the end point by (dx2, dy2); mode as the callers give it. */
    void offset(float dx1, float dy1, float dx2, float dy2, int mode);

    /** 0 when the anchor is unchanged since the last layout, 1 moved, 2 resized. */
    int getChangeState();

    /** 0 moves and sizes with cells, else a free-floating render mode. */
    int getRenderMode();

    /** True when the object floats over the cells rather than sitting in one. */
    boolean isFloating();

    void setEditState(int state);

    void setRecordIndex(int index);

    void setTextWrap(int wrap);

    /** Same as getRight(false): the right edge of the object's own geometry. */
    default float getRight() {
        return getRight(false);
    }

    /** Same as getBottom(false): the bottom edge of the object's own geometry. */
    default float getBottom() {
        return getBottom(false);
    }

    /** Bounds of one kind: 4 the box as shown (rotation included), others the normalised frame. */
    p.b getBounds(int kind);

    /** Brings the cached frame up to date with the object's model before it is read. */
    Object refreshLayout();

    /** The start point of a line shape (the frame corner its flips put first). */
    float getX1();

    float getY1();

    /** The end point of a line shape. */
    float getX2();

    float getY2();

    /** The content (text body or embedded editor) of the object. */
    SolidObjectEditor getElement();

    /** The content being edited in the object. */
    SolidObjectEditor getEditingObject();

    /** The index of the object in its record's object pool. */
    int getSheetIndex();

    void setSheetIndex(int index);

    /** The record the object belongs to. */
    DoorsRecord getSheetRecord();

    /** The attribute table of the object's document. */
    AttributeTable getAttributeLib();

    /** The group (or canvas) that holds the object, null at the top level. */
    Object getOwner();

    void setPlacement(int placement);

    void setTextAttrIndex(int index);

    int getLineFillIndex();

    /** The picture of the object, null when it has none. */
    Object getImageData();

    /** False asks for the object to be laid out again. */
    void setLaidOut(boolean laidOut);

    /** Sets the frame and lets the controller bring the view up to date. */
    void setBoundsScaled(float x, float y, float width, float height, EditorController controller);

    float getWidthValue();

    float getHeightValue();

    /** Sets the kind of object (see getType). */
    void setType(int type);

    /** False holds the updates of the object until it is set back to true. */
    void setAutoUpdate(boolean update);

    void setRedraw(boolean redraw);

    void setExtAttr(int attr);

    /** The cell the object is anchored at (see getAnchorRow, getAnchorColumn). */
    void setAnchorRow(int row);

    void setAnchorColumn(int column);

    /** The frame edges: left, top, right and bottom. */
    float getLeftValue();

    float getTopValue();

    float getRightValue();

    float getBottomValue();

    /** Sets the frame of a group from its members' box. */
    void setGroupBounds(float x, float y, float width, float height);

    /** The members of a group, or null for a single object. */
    EditableObject[] getGroupChildren();

    /** The record the object belongs to. */
    DoorsRecord getOwnerRecord();

    /** The rotation in degrees. */
    float getRotationAngle();

    void setLineFillIndex(int index);

    void setParaAttr(int attr);

    /** The depth of the group the object is put in (0 at the top level). */
    void setGroupDepth(int depth);

    /** Drops the cached geometry of the object, and of its members when asked. */
    void invalidate(boolean withChildren);

    /** The origin of the object in view coordinates at the given scale (see getOffsetAt). */
    n getOffset(double sx, double sy, n origin);

    /** The column of the fill attributes (the row is getFillAttrIndex). */
    int getFillDataIndex();

    /** The column and row of the outline (line) attributes. */
    int getBorderDataIndex();

    int getBorderAttrIndex();

    /** The outline of the object in its own coordinates. */
    ag getScaledShape();

    void setNextEdge(int nextEdge);

    /** Lays the object's linked members out again. */
    void relayout();

    // Members that the graphics, connector and presentation callers use.

    /** The frame in model units (rotated box when asked). */
    com.android.a.a.d.p.b getModelBounds(boolean rotate);

    /** A model-space shape placed as the object is shown (rotation, flips, group). */
    com.android.a.a.ag toViewShape(com.android.a.a.ag shape);

    com.android.a.a.ag toViewShape(com.android.a.a.d.i path);

    /** The shape in the form its connectors attach to. */
    com.android.a.a.ag resolveShape(com.android.a.a.ag shape);

    com.android.a.a.ag getFrameShape();

    boolean isSolidObject();

    boolean isInCellText();

    int getHideState();

    void setHideState(int state);

    int getDragState();

    float getAngleOffset();

    float getRotationOffset();

    void setOffsetAngle(float angle);

    boolean hasEffect();

    void setIncludeEffect(boolean include);

    void setUpdating(boolean updating);

    void setInitializing(boolean initializing);

    void setTemporary(boolean temporary);

    void setInkData(emo.commonkit.ink.InkObject ink);

    int getEmbedState();

    com.android.a.a.d.p.b getLayerBounds(int kind);

    app.doors.DoorsRecord getDataStore();

    void setAttributeMode(int mode);

    Object getTextCaret();

    int getCharAttrId();

    int getFillAttrId();

    EditableObject[] getMembers();

    java.util.Enumeration getReferences();

    void addLink(EditableObject link);

    void removeLink(EditableObject link);

    boolean isIndependent();

    Object getHost();

    int getAppType();

    EditableObject getLinkedParent();

    void attachChild(EditableObject child);

    void setBoundEditor(Object editor);

    void applyZOrder(int zOrder);

    Object getOwnerShape();

    void setPropertyValue(int value);

    boolean isLinkedShape();

    int[] getAttachedIds();

    EditableObject getAttachedObject(int id);

    boolean isChildHitTest();

    boolean isHitTestable();

    boolean hasAnchorPoints();

    int[] getAnchorPoints();

    int getTextRotation();

    void applyConnector(emo.elbow.ConnectorShape connector, float x, float y);

    void beginChange();

    int getResizeMode();

    void setChanging(boolean changing);

    boolean isMirroredVertical();

    int getAnchorLeft();

    void setAnchorLeft(int anchor);

    int getAnchorRight();

    void setAnchorRight(int anchor);

    int getAnchorTop();

    void setAnchorTop(int anchor);

    int getAnchorBottom();

    void setAnchorBottom(int anchor);

    float getOffsetLeft();

    void setOffsetLeft(float offset);

    float getOffsetRight();

    void setOffsetRight(float offset);

    float getOffsetTop();

    void setOffsetTop(float offset);

    float getOffsetBottom();

    void setOffsetBottom(float offset);

    void setFlippedX(boolean flipped);

    void setFlippedY(boolean flipped);

    int[] getIndices(boolean includeUnselected, double scaleX, double scaleY, com.android.a.a.d.n translate, boolean ignoreFlip);

    void setDocument(app.doors.DoorsRecord doc);

    int[] getZOrders();

    Object getAttachment();

    void setNeedsRepaint(boolean needs);

    boolean isAutoNamed();

    app.doors.AttributeTable getShapeAttributes();

    boolean needsIndexedName();

    com.android.a.a.d.p getFlipScale();

    emo.style2.ShapeStyle getClickAction();

    emo.style2.ShapeStyle getHoverAction();

    void setClickAction(emo.style2.ShapeStyle action);

    void setHoverAction(emo.style2.ShapeStyle action);

    void setDisplayState(int state);

    boolean isChecked();

    void setUseCache(boolean useCache);

    int getTextAttr();

    void setSkipLayout(boolean skip);

    boolean isFrameOnly();

    int getNumber();

    void setNeedsLayout(boolean needs);

    com.android.a.a.ag toShape(com.android.a.a.d.i path);

    emo.pg.animatic.ShapeAdjuster getAdjuster();

    com.android.a.a.d.p getPosition();

    Object getTextContent();

    int getFillState();

    app.doors.AttributeTable getStyleAttrs();

    int getStyleMode();

    com.android.a.a.d.n getOffsetPoint(double sx, double sy, com.android.a.a.d.n origin);

    Object getHyperlinkRef();

    float getStartXOffset();

    void setStartXOffset(float offset);

    float getStartYOffset();

    void setStartYOffset(float offset);

    float getEndXOffset();

    void setEndXOffset(float offset);

    float getEndYOffset();

    void setEndYOffset(float offset);

    /** Sets the geometry model from the record that holds it. */
    void setShapeData(app.doors.DoorsRecord data);

    /** Sets the text style by its index in the style pool. */
    void setTextStyle(int style);

    void setFlipX(boolean flip);

    void setFlipY(boolean flip);

    int getPositionMode();

    void setPositionMode(int mode);

    boolean isResizePending();

    void setResizePending(boolean pending);

    boolean isPositioned();

    void setPositioned(boolean positioned);

    boolean isFocused();

    /** Gives or takes the input focus of the control (view may be null). */
    void setFocused(Object view, boolean focused);

    void moveTo(float x, float y, boolean update);

    void setObjectID(int id);

    void setFixedWidth(float width);

    void setFixedHeight(float height);

    /** Row of the fill-effect attributes (the fill attribute type). */
    int getSlotX();

    /** Column of the fill-effect attributes (the level). */
    int getSlotY();

    /** True when a layout was skipped and has to be done again. */
    boolean isRelayoutNeeded();

    /** The centre of the object at the given scale, from origin (see getCenterPoint). */
    com.android.a.a.d.n getCenter(double sx, double sy, com.android.a.a.d.n origin);

    /** The text area of the object as a shape. */
    com.android.a.a.ag getTextShape();

    /**
     * The area of one kind as a shape (1 the outline as painted, 4 with the effects), for clip and
     * hit tests.
     */
    com.android.a.a.ag getShape(int kind);

    /**
     * Reads the image of a picture object into memory (from its image path when it is not read
     * yet), so that the picture's getImage() answers it at once. Other objects have none to read.
     */
    default void prepareImage() {
        SolidObjectEditor editor = getEditor();
        if (editor instanceof emo.style.PictureObject) {
            ((emo.style.PictureObject) editor).getFrame();
        }
    }

    // ---- attribute columns and rows under the names the word processor and file code use ----

    /** The column of the effect (3-D) attributes, where ShadowHelper keeps them. */
    int getEffectAttrType();

    /** The row of the effect attributes, as getEffectIndex. */
    default int getEffectAttrIndex() {
        return getEffectIndex();
    }

    /** The column of the shadow attributes. */
    int getShadowAttrType();

    /** The row of the shadow attributes, as getShadowIndex. */
    default int getShadowAttrIndex() {
        return getShadowIndex();
    }

    /** The column of the shadow attributes, as getShadowAttrType (the writers read it there). */
    default int getShadowTableId() {
        return getShadowAttrType();
    }

    /** Sets the row of the shadow attributes, as setShadowAttr. */
    default void setShadowAttrId(int row) {
        setShadowAttr(row);
    }

    /** The column of the fill attributes. */
    int getFillTableId();

    /** Sets the row of the fill attributes, as setFillAttr (read by getFillAttrId). */
    default void setFillAttrId(int row) {
        setFillAttr(row);
    }

    /** Sets the row of the auto shape (layout) attributes, read by getCheckedState. */
    void setCheckedState(int row);

    /** The row of the auto shape attributes, as getCheckedState. */
    default int getShapeAttrIndex() {
        return getCheckedState();
    }

    /** The column of the auto shape attributes, as getTypeCodeF. */
    default int getShapeAttrType() {
        return getTypeCodeF();
    }

    /** Sets the row of the auto shape attributes, as setCheckedState. */
    default void setShapeAttrIndex(int row) {
        setCheckedState(row);
    }

    /** True when the shape no longer follows its master. */
    boolean isDetached();

    void setDetached(boolean detached);

    /** The pool column that holds the object's content (see getDataIndex). */
    int getDataType();

    /** The index of the object's content in its pool column. */
    int getDataIndex();

    /** Sets the application kind of the object (read by getAppType; 3 marks a chart object). */
    void setAppType(int type);

    /** The column of the text attributes (paired with getTextAttrIndex), as getTextAttrKind. */
    default int getTextAttrType() {
        return getTextAttrKind();
    }

    /** The row of the line fill attributes, as getLineFillIndex. */
    default int getLineFillAttrIndex() {
        return getLineFillIndex();
    }

    /** The column of the fill attributes, as getFillTableId. */
    default int getFillSheetId() {
        return getFillTableId();
    }

    /** Sets the row of the line attributes (read by getLineAttrIndex). */
    void setLineAttrIndex(int row);

    /** Sets the row of the line attributes, as setLineAttrIndex (read by getLineStyleIndex). */
    default void setLineStyleIndex(int row) {
        setLineAttrIndex(row);
    }

    /** Sets the row of the fill attributes, as setFillAttr (read by getFillAttrIndex). */
    default void setFillAttrIndex(int row) {
        setFillAttr(row);
    }

    /** Sets the number of the comment the object shows (read by getCommentIndex). */
    void setCommentIndex(int index);

    /** Writes the object to the saver under the record's column and index, as onPaint. */
    default void save(emo.autosave.DocumentSaver saver, DoorsRecord record, int type, int index, boolean newPage,
            int pageIndex) {
        onPaint(saver, record, type, index, newPage, pageIndex);
    }

    /**
     * Writes the object to the record as save(saver, ...), with the saver of the record's document;
     * the attribute table is the document's shared one (getAttrLibrary), which the saver writes to.
     */
    default void save(AttributeTable attrLibrary, DoorsRecord record, int type, int index, boolean newPage,
            int pageIndex) {
        // choice: the table is not passed on; the record's document saver writes to that same table
        onPaint(record.getOwner().getDocumentSaver(), record, type, index, newPage, pageIndex);
    }

    /** Same as save(saver, record, type, index, newPage, pageIndex). */
    default void saveTo(emo.autosave.DocumentSaver saver, DoorsRecord record, int type, int index, boolean newPage,
            int pageIndex) {
        onPaint(saver, record, type, index, newPage, pageIndex);
    }

    /** True when the object may be edited (the opposite of isDisabled). */
    default boolean isEditable() {
        return !isDisabled();
    }

    /** Keeps the point the object was pasted at (read by getSavedLocation). */
    void setPastePoint(n point);

    /** The paste point kept by setPastePoint, null when none was kept. */
    n getSavedLocation();

    /** The coordinate mode stored by setCoordinateMode. */
    byte getCoordinateMode();

    /** Keeps the hyperlink of the object, which getHyperlink reads back. */
    void setHyperlink(Object link);

    /** The initials of a comment's author, kept as the label text that getTitle reads. */
    default void setInitials(String initials) {
        setLabelText(initials);
    }

    /** Sets the kind of a comment, as setIndexValue: 1 for the comment editor type 13, 2 for 14. */
    default void setCommentType(int type) {
        setIndexValue(type);
    }

    /** The time of a comment, as getModelStamp. */
    default long getDate() {
        return getModelStamp();
    }

    /** Sets the index of a comment's author in the document's author table (read by getAuthorIndex). */
    void setAuthor(int authorIndex);

    /** Sets the index of a comment's author, as setAuthor(int). */
    default void setAuthorIndex(int authorIndex) {
        setAuthor(authorIndex);
    }

    /** The index of a comment's author in the document's author table, as set by setAuthor(int). */
    int getAuthorIndex();

    /** A media object is the editor of its shape (see WPShapeMediator's PlayableMedia case). */
    default void setMedia(emo.commonkit.media.MediaObject media) {
        setEditor(media);
    }

    /** Sets the row of the text attributes (ElementLoader writes it back from getTextAttrIndex). */
    default void setStyleRef(int row) {
        setTextAttrIndex(row);
    }

    /** The row of the text frame attributes (insets, anchor), as getCheckedState. */
    default int getFrameAttrId() {
        return getCheckedState();
    }

    /** The column of the text frame attributes, as getTypeCodeF. */
    default int getFrameTableId() {
        return getTypeCodeF();
    }

    /** Sets the row of the text frame attributes, as setCheckedState. */
    default void setFrameAttrId(int row) {
        setCheckedState(row);
    }

    /** The column of the bullet attributes, as getTypeCodeC (the bullet edits of ObjectEditor read it so). */
    default int getBulletSheetId() {
        return getTypeCodeC();
    }

    /** The row of the bullet attributes, as getDepthValue (the bullet edits of ObjectEditor read it so). */
    default int getBulletAttrIndex() {
        return getDepthValue();
    }

    // choice: an object is editable on a protected sheet when it is not locked (isLocked counts a
    // missing lock value as locked).
    /** Whether the object stays editable while its sheet is protected. */
    default boolean isEditableWhenProtected() {
        return !isLocked();
    }

    /** Sets the anchor flag (1 anchored, 0 not), as setAnchorLock (isAnchored reads it). */
    default void setAnchorFlag(int flag) {
        setAnchorLock(flag != 0);
    }

    /** Sets the drop cap type of the first letter of a special text box. */
    void setDropCapType(byte type);

    /** The drop cap type set by setDropCapType. */
    byte getDropCapType();

    /** Sets the number of lines the drop cap spans. */
    void setDropCapLines(byte lines);

    /** The number of drop cap lines set by setDropCapLines. */
    byte getDropCapLines();

    /** Sets how the object is bound to cells (comments use 2, new ordinary objects 0). */
    void setCellBinding(int binding);

    /** The cell binding set by setCellBinding. */
    int getCellBinding();

    /** Marks the object as painted with its link box (ChartView sets it around a paint). */
    void setLinkBoxPaint(boolean paint);

    /** Whether the object is painted with its link box. */
    boolean isLinkBoxPaint();

    /** Marks the object as loaded (its attributes applied after reading). */
    void setLoaded(boolean loaded);

    /** Whether the object was marked loaded by setLoaded. */
    boolean isLoaded();

    /** Sets the view state of the object (comments on hidden sheets get 2 instead of being shown). */
    void setViewState(int state);
    /** The view state set by setViewState. */
    int getViewState();

    /** Sets the whole state flags word (the bits that setFlag sets one by one; 0 clears them). */
    void setFlags(int flags);

    /** The font name of the object's text (MainApp answers it for the selected object). */
    String getFontName();

    // ---- names the sheet, file and presentation code use, joined to the members above ----

    /** 1 when the object is visible, else 0. */
    default int getVisibility() {
        return isVisible() ? 1 : 0;
    }

    /** 1 when a comment is shown in the view (not only on hover), else 0. */
    default int getDisplayFlag() {
        // choice: the display flag of a comment is its visible-in-view state
        return isVisibleInView() ? 1 : 0;
    }

    /** The flip state (see getFlipState) of a flipped object, null when it is not flipped. */
    default Object getFlipData() {
        byte state = getFlipState();
        return state == 0 ? null : Byte.valueOf(state);
    }

    // An elbow connector takes its bounds from the shape (see ElbowConnector.setStartX, setStartY and
    // setEndX, which set its left, top and right edges).

    /** The right edge of the shape. */
    default float getValueZ() {
        return getX() + getWidth();
    }

    /** Whether the outline of the shape's geometry has a closing segment (a closed motion path). */
    default boolean hasClose() {
        ShapeModel geometry = getGeometry();
        if (geometry == null || geometry.getShape() == null) {
            return false;
        }
        com.android.a.a.d.m it = geometry.getShape().getPathIterator(null);
        float[] coords = new float[6];
        for (; !it.isDone(); it.next()) {
            if (it.currentSegment(coords) == com.android.a.a.d.m.SEG_CLOSE) {
                return true;
            }
        }
        return false;
    }

    /** Clears the object's id so that its model gives it a new one (setObjectID). */
    default void resetId() {
        setId(-1);
    }

    /** Sets the fit mode of the text: 0 none, any other value fits the shape to its text. */
    default void setFitMode(int mode) {
        setAutoFit(mode != 0);
    }

    /** Whether the text of the object may be edited (set by setTextEditable). */
    boolean isEditableText();

    /**
     * Whether the object is a header or footer placeholder: date, slide number, footer or header
     * (placeholder types 6 to 9, SlideHelper.DATE to SlideHelper.HEADER).
     */
    default boolean isHeaderFooter() {
        int type = getPlaceholderType();
        return type >= 6 && type <= 9;
    }

    /** The model of the editor the object is attached to, null before it is attached. */
    EditModel getParentModel();

    /** Sets the action (revision operation) of the object, read by getOperation. */
    void setActionType(int type);

    /** The action (revision operation) of the object set by setActionType; 0 when none. */
    int getOperation();

    /** Marks the object as registered by its id with the loader. */
    void setTracked(boolean tracked);

    boolean isTracked();

    /** Marks the object as loaded from a file's shape list (the loader's L flag). */
    void setFlagL(boolean flag);

    boolean isFlagL();

    /** Sets the index of the author who first wrote a comment (-1 none). */
    void setInitialAuthor(int authorIndex);

    int getInitialAuthor();

    /** Sets the paper size of the page setup the object keeps (the loader copies it). */
    void setPaperSize(int paperSize);

    int getPaperSize();

    // ---- short names of the presentation code ----

    /** The placeholder index, as getPlaceholderIndex. */
    default int cE() {
        return getPlaceholderIndex();
    }

    /** Sets the placeholder index (-1 clears it), as setPlaceholderIndex. */
    default void ag(int index) {
        setPlaceholderIndex(index);
    }

    /** Sets the shape type, as setShapeType(type, update). */
    default void a(int shapeType, boolean update) {
        setShapeType(shapeType, update);
    }

    /** Replaces the object's media, as setMedia. */
    default void a(emo.commonkit.media.PlayableMedia media) {
        setMedia(media);
    }

    /** The content editor of the object (a chart's chart object, a table's table), as getSolidObject. */
    default SolidObjectEditor K() {
        return getSolidObject();
    }

    /**
     * Sets the row of the shadow attributes, as setShadowAttr (the media code sets it beside the
     * style attributes, as it does with setShadowAttr in its other branch).
     */
    default void x(int row) {
        setShadowAttr(row);
    }

    /** Sets the row of the fill attributes (read by getLevelValue). */
    void setLevelValue(int row);

    // The page setup the object keeps (the loader copies it with setPaperSize).

    void setFitToWidth(int pages);

    int getFitToWidth();

    void setFitToHeight(int pages);

    int getFitToHeight();

    void setFirstPageNumber(int number);

    int getFirstPageNumber();

    void setPageOrder(int order);

    int getPageOrder();

    // ---- members ShapeObject keeps, declared here for callers that hold the interface ----

    /** Sets the text wrapping type that getWrapType reads. */
    void setWrapMode(int mode);

    /** Sets whether the shape can be selected. */
    void setSelectable(boolean selectable);

    /** The slot of the shape's geometry model in the record's model pool. */
    int getSharedAttrIndex2();

    /** Sets the shared attribute row directly. */
    void setSharedAttrIndex(int index);

    /** The text stored by setTextValue. */
    String getTextValue();

    /** True when the shape's content is a picture. */
    boolean isPictureShape();

    /** True for a shape on its own, outside any group. */
    boolean isStandalone();

    /** The state value of the shape's other attributes (the index getModelStamp reads). */
    int getStateValue();

    /** Whether the shape is laid out automatically. */
    boolean isAutoLayout();

    /** Turns automatic layout of the shape on or off (read by isAutoLayout). */
    void setAutoLayout(boolean autoLayout);

    // The edges of a shape inside a chart, as fractions of the chart's size (ChartCommage
    // setRelativePlace; the chart loaders divide chart units by 4000).

    void setRelativeLeft(float left);

    void setRelativeTop(float top);

    void setRelativeRight(float right);

    void setRelativeBottom(float bottom);

    /** The document that owns the object's record, or null when the object has no record. */
    default app.doors.DoorsDocument getParentDocument() {
        DoorsRecord record = getRecord();
        return record == null ? null : record.getOwner();
    }

    /** The box around the frame turned by its rotation, about the frame's centre. */
    p.b getRotatedBounds();

    /** True when the object runs right to left (the reverse of isLeftToRight). */
    boolean isRightToLeft();

    /** A comment's anchor offsets inside its start and end cells (share of the cell's width/height). */
    float getStartCellHorScale();

    void setStartCellHorScale(float scale);

    float getStartCellVerScale();

    void setStartCellVerScale(float scale);

    float getEndCellHorScale();

    void setEndCellHorScale(float scale);

    float getEndCellVerScale();

    void setEndCellVerScale(float scale);

    /** The drawing id a writer gives the shape; -1 until one is given. */
    int getDrawingId();

    void setDrawingId(int id);

    /** Whether the shape is drawn without its outline. */
    boolean isNoLine();

    void setNoLine(boolean noLine);

    /** A comment's start and end positions in its document's text; -1 until set. */
    int getAnchorStart();

    void setAnchorStart(int position);

    int getAnchorEnd();

    void setAnchorEnd(int position);

    /** The object's follow (lock) mode, an index into UofConstants.objectLockModes. */
    int getFollowMode();

    void setFollowMode(int mode);

    /** The watermark text or link; null when the object is no watermark. */
    String getWatermark();

    void setWatermark(String watermark);

    /** True when the object is a watermark (see getWatermark). */
    boolean isWatermark();

    /** The type of the linked value. */
    int getValueType();

    void setValueType(int type);

    /** Sets the anchor index that getAnchorIndex returns. */
    void setAnchorIndex(int index);

    /** Sets whether the object floats (see isFloating). */
    void setFloating(boolean floating);

    /** Sets the print flag that getPrintFlag returns (1 prints). */
    void setPrintFlag(int flag);

    /** Sets the resize mode that getResizeMode returns. */
    void setResizeMode(int mode);

    /** Sets the layer slot that getSlot returns. */
    void setSlot(int slot);

    /** Marks the shape as being read from a file (see isLoading). */
    void setLoading(boolean loading);
    /** The wrap polygon as x, y pairs, or null. */
    float[] getWrapPolygon();
    /** Sets the wrap polygon (x, y pairs). */
    void setWrapPolygon(float[] polygon);
    /** True when the object is a handwritten (ink) annotation. */
    boolean isInkAnnotation();
    /** Marks the object as a handwritten (ink) annotation. */
    void setInkAnnotation(boolean annotation);
    /** True when the handwritten annotation is hidden. */
    boolean isInkHidden();
    /** Sets whether the handwritten annotation is hidden (non-zero: hidden). */
    void setInkHidden(int hidden);

    /** Sets the cell (column) index that getCellIndex returns. */
    void setCellIndex(int index);

    /** Marks the object as initialized (its base value is then kept). */
    void setInitialized(boolean initialized);

    /** Sets the adjusted flag of the object (undo and redo of its bounds restore it). */
    void setAdjusted(boolean adjusted);

    /** Sets the linked flag of the object (true once it is laid out in its frame; the layout and resize checks read it). */
    void setLinked(boolean linked);

    /** Marks the object (a cell note) as attached to its cell. */
    void setAttached(boolean attached);

    /** The length of the object's text (the range of its text editor), 0 when it holds no text. */
    int getTextLength();

    /**
     * Recalculates the text box once its pending flag is seen: lays the text out again and lets the
     * controller's view fit the box to it (the pending-recalc branch of ShapeObject's draw).
     */
    default void recalc(emo.graphics.control.ObjectController controller) {
        SolidObjectEditor content = getContentObject();
        if (content instanceof app.table.action.TextEditor) {
            if (content.hasContent()) {
                ((app.table.action.TextEditor) content).dolayout();
            }
            if (controller != null && controller.getView() != null) {
                controller.getView().recalcTextBox(this, 0);
            }
        }
    }

    /**
     * Marks the object's bounds as its own (a slide placeholder moved or resized by the user), so
     * later bound changes of its master placeholder are not carried over; bk reads it.
     */
    void B(boolean ownBounds);

    /** True when the object keeps its own bounds (see B). */
    boolean bk();

    /**
     * Marks the object's shape type as its own (a slide placeholder whose type the user changed),
     * so later type changes of its master placeholder are not carried over; bl reads it.
     */
    void C(boolean ownType);

    /** True when the object keeps its own shape type (see C). */
    boolean bl();

    /** Sets the last row (toRow) of the cell range recorded for a shape anchored in a sheet cell (the UOF sheet shape reader). */
    void setAnchorSpan(int span);

    /** Sets whether the shape's rotation and flipping are applied while it is rendered to an image (the VML writer sets it around the render and clears it after). */
    void setApplyTransform(boolean apply);

    /** Sets bit 10 of the binary object record's flags (1 when set, 0 when clear), as the shape record reader reads it. */
    void setAutoMode(int mode);

    /** Sets the control's auto flag (1 when bit 0 of the value in its 0xF00 sub-record is set, else 0), as the record parser reads it. */
    void setAutoState(int state);

    /** Marks the shape as made around a text object (the notes text field of DocConvertUtil.createTextObjectField). */
    void setCreatedFromText(boolean created);

    /** Sets the field flag (1 on a kind 14, 16 or 18 text shape whose continued text has no link index), as the record parser sets it. */
    void setFieldFlag(int flag);

    /** Marks the shape as read in the record parser's mode 1 before its default attribute rows are applied. */
    void setLegacyFormat(boolean legacy);

    /** Sets the location that the DOC reader recorded with the shape's name and the shape it replaces. */
    void setOffsetIndex(int index);

    /** Sets the left of the shape as it was loaded (its getLeft once the embedded-object loader has added it). */
    void setOriginalLeft(float left);

    /** Sets the top of the shape as it was loaded (its getTop once the embedded-object loader has added it). */
    void setOriginalTop(float top);

    /** Marks the shape's text body as loaded (the slide XML loader sets it when loadBody succeeds). */
    void setTextLoaded(boolean loaded);

    /** Marks the shape as taking the file context's default attribute rows (ShapeRecordReader.applyDefaults sets it). */
    void setUseDefaults(boolean useDefaults);

    /** Sets the row of the layout format attributes, read by getLayoutFormatIndex (PictureFormat resets it). */
    void setLayoutFormatIndex(int index);

    /**
     * Whether the shape is drawn turned or mirrored, so that rendering it to a picture has to apply
     * its transform (the VML writer's picture pass, whose first-commit comment reads "apply rotation
     * and flipping of the shape while it is rendered"): a rotation other than 0 or either flip.
     */
    default boolean needsTransform() {
        return getRotation() != 0.0F || isFlipHorizontal() || isFlipVertical();
    }

    /**
     * Sets the line, fill and text colors a style pass assigns to the shape (ChartStyler's color
     * sets: line, markers, label), kept in the lineColor/fillColor/textColor state that
     * getLineColorValue, getFillColorValue and getTextColor read back.
     */
    void setColors(com.android.a.a.g line, com.android.a.a.g fill, com.android.a.a.g text);

    /** The text color last assigned by setColors(line, fill, text) (SmartArtStyler.applyFontColors applies it to the text). */
    com.android.a.a.g getTextColor();

    /**
     * Sets the paint the shape is filled with when drawn (the slide show's color-change effects);
     * a fully opaque paint takes the shape's fill transparency.
     */
    void setFillColor(com.android.a.a.g fillPaint);

    /** Sets the outline (line) paint of the shape and marks its cached colors stale. */
    void setShapeColor(com.android.a.a.g color);
}
