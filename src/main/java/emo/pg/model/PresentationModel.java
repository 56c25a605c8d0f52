/*
 * Keeps one presentation's slide structure and settings and answers model, view and selection
 * queries about it. Masters and layouts are rows of the host's table 101, reached through
 * slideIds. Slides are rows of table 104, reached through slideOrder, whose index is the show
 * position and whose value is the slide's row. Most show and display settings are keys in the
 * inherited others attributes, read back with a default when the key is absent; the rest are plain
 * fields. A host must be bound before slide lookups work; setDocument or attachHost then rebuild
 * both arrays from the tables, and initNewDocument creates them for a new presentation.
 */
package emo.pg.model;

import android.view.View;

import com.android.a.a.aa;
import com.javax.swing.event.EventListenerList;

import emo.common.ArrayOps;
import emo.layout.TextUtils2;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageLib;
import emo.wp.model.AttrUtil;
import emo.commonkit.AttrKit;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.Host;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.settings.AppSettings;
import app.table.action.EditController;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.wp.layout.ObjectView;
import emo.editor.control.StateListener;
import emo.i.view.ShapePainter;
import emo.i.view.Marker2;
import emo.editor.model.PageElement;
import emo.i.view.ShapeView;
import emo.editor.control.ViewController;
import emo.i.view.event.SelectionEvent;
import emo.i.view.event.SelectionListener;
import emo.i.view.event.ShapeEvent;
import app.wp.control.TextObject;
import emo.doc.model.Document2;
import emo.autosave.DocumentSaver;
import emo.graphics.ShapeSelectionEvent;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.pg.animatic.AnimaticController;
import emo.pg.clipboard.PasteManager;
import emo.pg.clipboard.ObjectPasteUtils;
import emo.pg.clipboard.PresentationClipboard;
import emo.pg.index.ObjectIndex;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.ScalableGroup;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.listener.ModelListener;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.DefaultText;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PStyle;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.POutlineAccess;
import emo.pg.undo.StringInsertEdit;
import emo.pg.undo.UndoRemoveEdit;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.style.ItemList;
import emo.style2.ColorScheme;
import emo.style.scheme.GlobalFlags;
import emo.style2.DisplayPrefs;
import emo.style2.NamedIndexList;
import emo.style2.ShapeStyle;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Implements EditModel, ViewController and SlideModel at once, so callers use the same object both
 * for model queries and for view requests; the view requests are handed on to the controller's
 * view through forwardView.
 */
public final class PresentationModel extends DoorsBaseObject implements Disposable, EditModel, ViewController, SlideModel, emo.editor.view.Sheet {
    /**
     * The values docMode takes; the setMode... methods assign them, and isModeEdit, isModeView and
     * isModePreview compare docMode with them.
     */
    private static transient int MODE_NORMAL = 0;
    private static transient int MODE_EDIT = 1;
    private static transient int MODE_VIEW = 2;
    private static transient int MODE_PREVIEW = 3;

    /**
     * 文档信息
     */
    private transient Host document;
    /**
     * 文档
     */
    private transient Document2 document2;

    /**
     * 页面。
     */
    private transient PresentationView pageView;

    /**
     * Show position used by getActiveIndex; -1 makes that method fall back to the slide count.
     * insertSlide raises it by one and removeSlides lowers it by one.
     */
    private int selectionIndex = -1;
    /**
     * Slide size in the model's layout units. getSlideWidth and getSlideHeight clamp the stored
     * values to 72000..4031433. The pixel sizes divide by 1000 first, so 720000 gives 720 times
     * MeasureUtil.pixelScale.
     */
    protected int slideWidth = 720000;
    protected int slideHeight = 540000;

    /**
     * Selects the group getCurrentGroup works on: 0 or 3 the current slide, 5 the current master,
     * 8 the background settings, 7 the notes master, 9 the current slide's placeholder page.
     */
    private int zoomMode = 0;

    private int pageNumberStart;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private int headerHeight;

    private boolean showGrid;

    /**
     * scaleX and scaleY also hold layout 0's splitter shares. setBottomPaneRatio and
     * setOutlineSplitHorizontal write scaleX; setOffsetX and setOutlineSplitVertical write scaleY.
     */
    private float scaleX = 1.0F;
    private float scaleY = 0.33333334F;

    /**
     * gridSpacingX and gridSpacingY also hold layout 1's pane shares. getLeftPaneRatio and
     * getTopPaneRatio read them; their setters and setPreferSingleView write them.
     */
    private float gridSpacingX = 0.16666667F;
    private float gridSpacingY = 1.0F;

    private boolean showRuler;

    /**
     * 页面的最近曾操作过列表
     */
    private transient RecentSlides slideHistory;

    /**
     * Master positions: slideIds[i] is both the row and the id of the i-th master or layout in
     * host table 101. Its length is getSlideIdCount, and addMaster appends to it.
     */
    private int[] slideIds;
    /**
     * Show order: slideOrder[p] is both the row and the id, in host table 104, of the slide shown
     * at position p. Its length is the slide count that getSlideCount reports.
     */
    private int[] slideOrder;

    /**
     * Background settings from host table 103 row 0; loadMasterSlide and ensureMasterSlide reload
     * them.
     */
    private transient BackgroundSettings masterSlide;

    /**
     * Notes master from host table 100 row 1; loadMasterNote reads it during setDocument.
     */
    private transient SelectableShapes masterNote;

    private transient DefaultText defaultText;

    private transient int objectCount;

    private boolean autoFit;
    private transient boolean loaded;

    private transient boolean newDocument;

    private transient ImageLib imageLib;

    /**
     * Slide positions of a multi-selection. null means only the current slide (activeSlide) counts
     * as selected; a single negative entry means nothing is selected.
     */
    private transient int[] selectedIndexes;
    /**
     * Master positions of a multi-selection, with the same null and single-negative rules as
     * selectedIndexes, checked against activeObject; setActiveObject clears it.
     */
    private transient int[] selectedSlideIds;

    private transient com.android.a.a.j slideSizeCache;

    private transient com.android.a.a.j altSizeCache;
    private transient PStyle pStyle;
    private transient ItemList textStyleCache;
    private transient FloatSeries seriesA;
    private transient FloatSeries seriesB;

    /**
     * Bit 0 set marks the model as unchanged. isModified tests for the bit being clear; setChanged
     * and setLocked set or clear it.
     */
    private int flags = 0;
    /**
     * 对文字样式的设置
     **/
    private transient TextStyle outlineFormat;
    /**
     * 对注释样式的设置
     */
    private transient TextStyle noteFormat;

    private transient long lastModified;

    /**
     * Show position of the current slide, -1 when there is none. getCurrentIndex returns it, and
     * getActiveSlide2 looks the slide up by it.
     */
    private int activeSlide = -1;
    /**
     * Present only between setObjectListEnabled(true) and setObjectListEnabled(false).
     */
    private transient ArrayList<EditableObject> objectList;

    private transient boolean pendingCheck;

    /**
     * Position in slideIds of the current master; clampActiveObject pulls it into range before
     * getActiveElement uses it.
     */
    private int activeObject = 0;
    private transient int activeSlideIndex;
    private transient int activeObjectIndex;
    private transient String activeText;
    private transient int activeLeft;
    private transient int activeTop;
    private transient int activeRight;

    private transient double zoomFactor;

    private transient aa printSetup;

    /**
     * Markers by key, with the table created on the first put; key 0 holds the ObjectIndex that
     * findMasterSlide builds.
     */
    private transient Hashtable<Integer, Marker2> slideObjectMap;

    /**
     * 模型监听器。
     */
    protected transient EventListenerList listeners;

    private int zoomLevel;

    private int slideWidthUnit;

    private int viewMode = 1;

    private boolean showNotes = true;

    /**
     * Default zoom percent returned by getZoomPercent; getOutlineWidth adds 10 to it.
     */
    private int zoomPercentDefault = 200;

    /**
     * Counter of rows handed out in table 104, not the show length. insertSlide and insertSlides
     * place new slides at this row and raise the counter, while getSlideCount is slideOrder's
     * length.
     */
    private int slideCount = 0;

    /**
     * Controller that edits the presentation. Several getters below (getSpanX, getController,
     * getSelectionModel, getViewHolder) return it, and forwardView reaches its view.
     */
    private transient PresentationController viewController;

    /**
     * One of the MODE_ values; setDocument, getOrCreatePlaceholder, clone and getBackgroundMode
     * branch on it.
     */
    private transient int docMode = MODE_NORMAL;

    /**
     * Returned by isEnabled and restored by applyState.
     */
    private transient boolean activeFlag = true;

    /**
     * Next free row, and id, for a master in table 101; addMaster and allocateSlideId both take it
     * and raise it.
     */
    private int nextSlideId = 0;

    /**
     * Reused size object that getViewSize, getDisplaySize and setViewSize overwrite in place
     * rather than replace.
     */
    protected transient com.android.a.a.j viewSize = new com.android.a.a.j();

    private transient long timeoutMs = 22L;

    /**
     * 最小大小
     */
    public final float minScale = 0.1f;


    public PresentationModel() {
    }

    /**
     * Registers this model in its host's table 100 at row 0; loadMasterNote reads row 1 of the
     * same table.
     */
    public PresentationModel(final Host document) {
        this.document = document;
        document.putObject(100, 0, this);
    }

    /**
     * No bounds check: callers must keep index below getSlideIdCount.
     */
    private int getSlideIdAt(int index) {
        return slideIds[index];
    }

    /**
     * The id of the slide at index, under which the comment index files that slide's comments: its
     * row in table 104 (slideOrder), the category the PPT/PPTX readers give its comments.
     */
    public int getPageId(int index) {
        return getSlideOrderAt(index);
    }

    /**
     * No bounds check, unlike getSlideOrderAt, which returns -1 outside the show.
     */
    private int getSlideOrder(int index) {
        return slideOrder[index];
    }

    // 将名称同步到共享文档的图片表 (110)
    private void storeNames(final String[] names) {
        if (names != null) {
            // When the shared table 110 already has one row per name, it counts as in step and no
            // row is compared, even if a path differs.
            if (this.getDocumentData().rowLength(110) == names.length) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                ImagePictureObject image = (ImagePictureObject) this.getDocumentData().getValue(110, i);
                // A row is replaced only when it is empty or its original path differs ignoring
                // case, so a stored 'A.png' against the name 'a.png' keeps its object.
                if (image == null || image.getOriginalPath() == null || !image.getOriginalPath().equalsIgnoreCase(names[i])) {
                    ImagePictureObject newImage = new ImagePictureObject(names[i]);
                    this.getDocumentData().setValue(110, i, newImage);
                }
            }
        } else {
            // A null array empties the whole shared table 110.
            this.document.getSharedHost().clearRow(110);
        }
    }

    private void ensureInitialized() {
        int visibleCount = getSlideIdCount();
        // With no master registered there are two cases. If the host already has a MasterSlide in
        // table 101 row 0, only an empty slideIds is set; otherwise a default master is built and
        // registered through addMaster.
        if (visibleCount <= 0) {
            Object obj = this.document.getObject(101, 0);
            if (obj != null && obj instanceof MasterSlide) {//如果已经加载过,仅仅初始化SlideIDs
                this.slideIds = new int[]{};
            } else {
                MasterSlide defaultSlide = new MasterSlide();
                addMaster(defaultSlide);
                // initDefaults runs after addMaster, so the master already has its id, host and
                // model when its defaults are built.
                defaultSlide.initDefaults();
            }
            // The count is then taken as 1, so a fresh nextSlideId starts at 1 at least.
            visibleCount = 1;
        }
        if (this.nextSlideId <= 0) {
            this.nextSlideId = visibleCount;
        }
    }

    private void moveSlideOrder(final int from, final int to) {
        if (from == to || this.slideOrder == null) {
            return;
        }
        // Moves one entry in place, reading from a copy so the overlapping shift does not
        // overwrite what it still has to read. Example: [a,b,c,d] from 3 to 1 shifts b and c one
        // place right to give [a,b,b,c], then writes d at 1, giving [a,d,b,c]. From 0 to 2, b and
        // c shift left and the result is [b,c,a,d].
        int order = this.slideOrder[from];
        int[] newSlideOrder = new int[this.slideOrder.length];
        System.arraycopy(this.slideOrder, 0, newSlideOrder, 0, this.slideOrder.length);
        if (from > to) {
            System.arraycopy(newSlideOrder, to, this.slideOrder, (to + 1), (from - to));
        } else {
            System.arraycopy(newSlideOrder, from + 1, this.slideOrder, from, (to - from));
        }
        this.slideOrder[to] = order;
    }

    /**
     * 获取文本样式。
     *
     * @return 文本样式。
     */
    @Override
    public TextStyle getTextStyle() {
        // Returns the copy stored by setOutlineFormat, not the object the caller passed in.
        return this.outlineFormat;
    }

    public void setShowType(final int b) {
        // Key 16054 is what getSlideShowType reads: 0 plays all slides, 1 a range, 2 a named list
        // (see getSelectionIndexes). Values outside 0..2 read back as 0.
        this.others = AttrUtil.setAttr(this.others, 16054, b, false);
    }

    public void setObjectListEnabled(final boolean b) {
        if (b) {
            // true empties an existing list or creates one; false empties and drops it, so
            // getObjectList then returns null.
            if (this.objectList != null) {
                this.objectList.clear();
                return;
            } else {
                this.objectList = new ArrayList<>();
            }
        } else if (this.objectList == null) {
            return;
        } else {
            this.objectList.clear();
            this.objectList = null;
            return;
        }
    }

    public ObjectIndex findMasterSlide(boolean auto) {
        // Marker key 0 holds the index. With auto false nothing is created, which is how
        // getObjectIndex, and through it resetIndex, use this method.
        ObjectIndex index = (ObjectIndex) getCachedMarker(0);
        if (auto && index == null) {
            index = new ObjectIndex(this);
            this.putSlideObject(0, index);
        }
        if (index != null) {
            // An index that is not ready is loaded on lookup, so callers receive it loaded.
            if (!index.isReady()) {
                index.load();
            }
        }
        return index;
    }

    /**
     * 获取段落样式。
     *
     * @return 段落样式。
     */
    @Override
    public TextStyle getParaStyle() {
        // Returns the copy stored by setParaStyle.
        return this.noteFormat;
    }

    public void setShowStartSlide(final int b) {
        // Stored as an offset from getFirstIndex and clamped at 0; getFirstSlideIndex adds the
        // first index back. Example: with first index 1, b = 3 stores 2, which reads back as 3; b
        // = 0 stores 0 and reads back as 1.
        int val = b - this.getFirstIndex();
        this.others = AttrUtil.setAttr(this.others, 16055, val < 0 ? 0 : val, false);
    }

    @Override
    public long getCursorPosition() {
        // Returns the value last given to setCursor.
        return this.lastModified;
    }

    public void setShowEndSlide(final int b) {
        // Same offset as setShowStartSlide but without the clamp, so a slide number below the
        // first index stores a negative offset.
        int val = b - this.getFirstIndex();
        this.others = AttrUtil.setAttr(this.others, 16056, val, false);
    }

    public void setOthersD(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16058, b, false);
    }

    @Override
    public boolean isEditing() {
        // True only after initNewDocument; no method here sets it back to false.
        return this.newDocument;
    }

    public void setOthersE(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16060, b, false);
    }

    @Override
    public boolean isReadOnly() {
        // Asks the page view, so a page view must be set through setPageView first.
        return this.clearElements().isFakeTextUsed();
    }

    @Override
    public void refresh() {
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public boolean isVisible() {
        // Answered by the controller, so setViewController must have run first.
        return this.getSpanX().isSyncSuppressed();
    }

    /**
     * Builds a fresh one-slide presentation: one master registered in table 101 and one slide at
     * show position 0 bound to it with layout 0. The current slide is then set to 0.
     */
    public void initNewDocument() {
        this.newDocument = true;
        this.showGrid = true;
        this.showRuler = true;
        // 33 is also the default setDocument restores when the stored value is not positive.
        this.pageNumberStart = 33;
        this.topMargin = 100;
        // Text document over the same host, built with the same arguments setDocument uses when
        // none is set.
        this.document2 = new WPDocument(this.document, 8);
        MasterSlide master = new MasterSlide();
        addMaster(master);
        master.initDefaults();
        Slide slide = new Slide();
        // insertSlide sets the slide's host and model before setMaster and indexOfLayout run on
        // it.
        insertSlide(0, slide);
        slide.setMaster(master);
        slide.indexOfLayout(0, 0, true);
        this.activeSlide = 0;
        // Besides setting the position, setCurrentIndex clears any multi-selection and records the
        // slide in the recent-slides history.
        setCurrentIndex(0);
        if (SlideUtils.getViewCount(this.document) > 1) {
            // onPrepare has an empty body in this class, so this call changes nothing here.
            onPrepare(this.document.getOwner().getDocumentSaver(), this.document, 100, 0, false, 2);
        }
    }

    public void setSlideWidthUnit(int slideWidthUnit) {
        this.slideWidthUnit = slideWidthUnit;
    }

    /**
     * 加载所有页面。
     */
    public void loadSlides() {
        int visibleCount = this.document.rowLength(101);
        int oldVisibleCount = getSlideIdCount();
        int j = 0;
        // Masters: when table 101 has more rows than there are registered ids, the ids are rebuilt
        // as 0..n-1 and nextSlideId is set to n. For example, 3 rows against 2 ids give [0,1,2]
        // and 3.
        if (visibleCount > oldVisibleCount) {
            this.slideIds = new int[visibleCount];
            for (int k = 0; k < this.slideIds.length; k++) {
                this.slideIds[k] = k;
            }
            this.nextSlideId = visibleCount;
        }

        int SlideCount = this.getSlideCount();
        int newCount = this.document.rowLength(104);
        // Slides: nothing more happens when slideOrder already covers every row of table 104; even
        // the outline refresh at the end is skipped.
        if (SlideCount >= newCount) {
            return;
        }

        // The order is rebuilt as rows 0..n-1, so any earlier reordering of the show is dropped.
        if (this.slideOrder == null || this.slideOrder.length != newCount) {
            this.slideOrder = new int[newCount];
        }
        for (int k = 0; k < newCount; k++) {
            this.slideOrder[k] = k;
        }

        // The object index is reset to follow the new order.
        resetIndex();

        // Room for the newly arrived slides: 10 rows against 6 known slides give 4.
        int number = newCount - SlideCount;
        PageElement[] events = new PageElement[number];
        int pos = 0;
        for (; j < newCount; j++) {
            Slide slide = this.getSlideByIndex(j);
            // A new slide that is not selectable ends the whole load. The method returns before
            // slideCount is updated and before any notification.
            if (!slide.attached) {
                if (!slide.selectable) {
                    return;
                }
                // The slide's id is its row, as the identity order above gives.
                slide.setId(getSlideOrder(j));
                slide.attachToModel(this);
                // Stops once more slides than expected have been attached; the slide that triggers
                // the stop has already been attached.
                if (pos >= number) {
                    break;
                }
                events[pos] = slide;
                pos++;
            }
        }

        // The row counter now equals the row count, so slides inserted later take fresh rows.
        this.slideCount = newCount;
        if (newCount > 1) {
            // Event 126 goes only to the outline view, and only when there is more than one slide;
            // other listeners are not called.
            SelectionEvent evt = new SelectionEvent(this, 126);
            if (clearElements() != null && clearElements().getNormalView() != null && clearElements().getNormalView().getOutlineView() != null) {
                clearElements().getNormalView().getOutlineView().modelChanged(evt);
            }
        }
        // The outline is refreshed whenever this point is reached, that is, whenever slides were
        // added.
        SlideUtils.refreshOutline(clearElements());
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * 重置索引
     */
    public synchronized void resetIndex() {
        // Only an existing index is reset; none is created here.
        ObjectIndex sIndex = this.getObjectIndex();
        if (sIndex != null) {
            sIndex.reset();
        }
    }

    /**
     * 设置当前活动对象。
     *
     * @param SlideId 对象ID。
     */
    public void setActiveObject(int SlideId) {
        // Dropping selectedSlideIds makes getSelectedObjects and getSelectedElementIds fall back
        // to this master.
        this.activeObject = SlideId;
        this.selectedSlideIds = null;
    }

    /**
     * 根据页面索引获取页面对象。
     *
     * @param index 页面索引。
     * @return 页面对象。
     */
    public MasterPage getSlideElement(final int index) {
        // Positions outside slideIds give null; inside, slideIds[index] is the row read from table
        // 101.
        if (index < 0 || index >= this.getSlideIdCount()) {
            return null;
        }
        int slideId = this.slideIds[index];
        return (MasterPage) this.document.getObject(101, slideId);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public PresentationView clearElements() {
        return this.pageView;
    }

    public void setSelectionIndex(int selectedIndex) {
        this.selectionIndex = selectedIndex;
    }

    public ItemList getTextStyleCache() {
        // Built once on the shared host and kept; releaseResources drops it, so the next call
        // builds a new one.
        if (this.textStyleCache == null) {
            this.textStyleCache = new ItemList(this.document.getSharedHost());
        }
        return this.textStyleCache;
    }

    /**
     * 根据索引值获取母版。
     *
     * @param index 母版索引。
     * @return 母版。
     */
    public MasterSlide getMasterSlide(final int index) {
        // Walks the masters, counting type-0 pages. When the count reaches index, it returns the
        // page at that position if it is type 0, else the page right after it. Example: types [0,
        // 1, 0] with index 1: position 0 raises the count to 1, position 1 matches but is type 1,
        // so position 2 is returned. The result is null when the count never reaches index.
        int count = 0;
        int limit = this.getSlideIdCount();
        for (int j = 0; j < limit; j++) {
            if (count == index) {
                MasterPage page = this.getSlideElement(j);
                if (page.getType() == 0) {
                    return (MasterSlide) page;
                }
                ++j;
                return (MasterSlide) this.getSlideElement(j);
            } else if (this.getSlideElement(j).getType() == 0) {
                count++;
            }
        }
        return null;
    }

    /**
     * 获取文档属性表。
     */
    public AttributeTable getAttributeTable() {
        // null while no host is bound; otherwise the record cache of the host's owner.
        return this.document != null ? this.document.getOwner().getRecordCache() : null;
    }

    public void setOthersN(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16109, b, false);
    }

    /**
     * 获取下一个页面索引。
     */
    public int nextSlideIndex() {
        // Post-increment: with slideCount 5 it returns 5 and leaves the counter at 6.
        return this.slideCount++;
    }

    public Slide[] getSlideArray() {
        // Returns null, not an empty array, when there are no slides; entries follow show order.
        int count = this.getSlideCount();
        if (count == 0) {
            return null;
        }
        Slide[] slides = new Slide[count];
        for (int j = 0; j < count; j++) {
            slides[j] = this.getSlideByIndex(j);
        }
        return slides;
    }

    public void setOthersO(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16110, b, false);
    }

    /**
     * 获取下一个页面id。
     */
    public int allocateSlideId() {
        // Post-increment on nextSlideId, the same counter addMaster uses, so each call yields a
        // fresh master row.
        return this.nextSlideId++;
    }

    public void setOthersP(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16063, b, false);
    }

    public void setOthersQ(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16067, b, false);
    }

    public int getOthersFlag(final int type) {
        int key;
        // Types 0 and 1 pick keys 32699 and 32700 and any other type picks 32701, the same mapping
        // setAttrByType writes; an absent key gives -1.
        switch (type) {
            case 0:
                key = AttrUtil.getAttr(this.others, 32699);
                break;
            case 1:
                key = AttrUtil.getAttr(this.others, 32700);
                break;
            default:
                key = AttrUtil.getAttr(this.others, 32701);
                break;
        }
        return AttrUtil.isValid(key) ? key : -1;
    }

    /**
     * 获取当前的所选索引。
     */
    public int[] getSelectionIndexes() {
        int[] selection;
        // The result holds 1-based slide positions, chosen by the show type.
        int mode = this.getSlideShowType();
        if (mode == 0) {
            // Type 0: every slide, so 3 slides give [1,2,3].
            int slideNumber = this.getSlideCount();
            selection = new int[slideNumber];
            for (int j = 0; j < slideNumber; j++) {
                selection[j] = j + 1;
            }
        } else if (mode == 1) {
            // Type 1: the stored first and last numbers are counted from getFirstIndex. Example:
            // first index 1, first slide 2 and last slide 4 give 3 entries, starting at 2-1+0+1 =
            // 2, so [2,3,4].
            int slideNumber = this.getLastSlideIndex() - this.getFirstSlideIndex() + 1;
            selection = new int[slideNumber];
            for (int j = 0; j < slideNumber; j++) {
                selection[j] = this.getFirstSlideIndex() - this.getFirstIndex() + j + 1;
            }
        } else if (mode == 2) {
            // Type 2: the named list at getListIndex holds slide order ids. Each id is matched
            // against the slides' getOrder and replaced by that slide's 1-based position.
            NamedIndexList slideList = this.getTextStyleCache().getItem(this.getListIndex());
            if (slideList != null) {
                int slideNumber = slideList.getSize();
                selection = new int[slideNumber];
                if (slideNumber > 0) {
                    Slide[] slides = this.getSlideArray();
                    int[] sl = slideList.getIndices();
                    for (int j = 0; j < slideNumber; j++) {
                        for (int i = 0; i < slides.length; i++) {
                            if (sl[j] == slides[i].getOrder()) {
                                // An id that matches no slide leaves its entry at 0.
                                selection[j] = i + 1;
                                break;
                            }
                        }
                    }
                }
                return selection;
            }
            // Type 2 without a stored list gives null.
            selection = null;
        } else {
            selection = null;
        }
        return selection;
    }

    public ShapeGroup2 getCurrentGroup() {
        // Any zoom mode not listed gives null; the assert stops the call only when assertions are
        // enabled.
        if (this.getZoomMode() == 0 || this.getZoomMode() == 3) {
            return this.getActiveSlide2();
        } else if (this.getZoomMode() == 5) {
            return this.getActiveElement();
        } else if (this.getZoomMode() == 8) {
            return this.masterSlide;
        } else if (this.getZoomMode() == 7) {
            return this.masterNote;
        } else if (this.getZoomMode() == 9) {
            return this.getActivePlaceholder();
        } else {
            assert false;
            return null;
        }
    }

    public void setOthersS(final int b) {
        this.others = AttrUtil.setAttr(this.others, 32698, b, false);
    }

    /**
     * 获取当前激活的索引
     */
    public int getActiveIndex() {
        // -1 falls back to the position after the last slide: with 5 slides it gives 5.
        return this.selectionIndex == -1 ? this.getSlideCount() : this.selectionIndex;
    }

    public void setActiveSlideIndex(int activeSlideIndex) {
        this.activeSlideIndex = activeSlideIndex;
    }

    public void reloadMaster() {
        // Loads or creates the background settings first, then makes sure the current slide has
        // its placeholder page.
        this.masterSlide = this.ensureMasterSlide();
        this.getOrCreatePlaceholder(this.activeSlide);
    }

    public void setActiveObjectIndex(int activeObjectIndex) {
        this.activeObjectIndex = activeObjectIndex;
    }

    public Slide getActiveSlide2() {
        // null when activeSlide is -1 or out of range.
        return this.getSlideByIndex(this.activeSlide);
    }

    public void setActiveLeft(int activeLeft) {
        this.activeLeft = activeLeft;
    }

    public SlidePlaceholder getActivePlaceholder() {
        return this.getPlaceholderAt(this.activeSlide);
    }

    public void setActiveTop(int activeTop) {
        this.activeTop = activeTop;
    }

    public BackgroundSettings loadMasterSlide() {
        // Rereads table 103 row 0 on each call and overwrites the field, with null too when the
        // row is empty.
        this.masterSlide = (BackgroundSettings) document.getObject(103, 0);
        return this.masterSlide;
    }

    public void setActiveRight(int activeRight) {
        this.activeRight = activeRight;
    }

    public Marker2 getCachedMarker(int key) {
        // null when no marker was ever stored or the key is absent.
        if (this.slideObjectMap != null) {
            if (this.slideObjectMap.containsKey(key)) {
                return this.slideObjectMap.get(key);
            }
        }
        return null;
    }

    /**
     * 获取母版页
     */
    public BackgroundSettings ensureMasterSlide() {
        this.masterSlide = (BackgroundSettings) document.getObject(103, 0);
        // A missing background is created and registered at table 103 row 0, with model and host
        // bound before initDefaults. For an existing one, the shape view of its placeholder 4 is
        // pointed at the first master.
        if (this.masterSlide == null) {
            this.masterSlide = new BackgroundSettings();
            this.document.putObject(103, 0, this.masterSlide);
            this.masterSlide.setModel(this);
            this.masterSlide.setHost(this.document);
            this.masterSlide.initDefaults();
        } else {
            EditableObject cell = masterSlide.findPlaceholder(4);
            if (cell != null) {
                ((ShapeView) cell.getContent()).setSlide(this.getSlideElement(0));
            }
        }
        return this.masterSlide;
    }

    /**
     * @return 注释母版
     */
    public SelectableShapes loadMasterNote() {
        // Row 1 of table 100; the constructor fills row 0 of that table with the model itself.
        return (SelectableShapes) this.document.getObject(100, 1);
    }

    @Override
    public int indexOf(PageElement cell) {
        // The cast means callers must pass ShapeGroup2 instances.
        return indexOfGroup((ShapeGroup2) cell);
    }

    /**
     * 根据元素对象取得所在的索引
     */
    public int indexOfGroup(ShapeGroup2 g) {
        if (g == null) {
            return -1;
        }
        // Pages that are neither visible nor hidden are not in the show and give -1.
        if (!g.isVisiblePage() && !g.isHiddenPage()) {
            return -1;
        }
        // Linear search of slideOrder for the group's id; the result is its show position.
        int key = g.getId();
        int order;
        for (int j = 0; j < this.getSlideCount(); j++) {
            order = this.slideOrder[j];
            if (key == order) {
                return j;
            }
        }
        return -1;
    }

    /**
     * 根据元素取得所别的索引号
     */
    public int indexOfElement(final MasterPage element) {
        // Matches by id against slideIds; elementIndex matches by object identity instead.
        int key = element.getId();
        for (int j = 0; j < this.getSlideIdCount(); j++) {
            int slideId = this.slideIds[j];
            if (key == slideId) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public com.android.a.a.ae toRect(View attributeSet) {
        return null;
    }

    @Override
    public CompoundEdit getSelection(STWord textModel) {
        return WordCaretEdit.create(textModel);
    }

    @Override
    public emo.editor.control.EditorController getEditController() {
        return this.getSpanX();
    }

    public Marker2 putSlideObject(int key, Marker2 value) {
        // The table is created on first use, and the first value stored for a key stays: put(0, A)
        // then put(0, B) returns A and keeps A.
        if (this.slideObjectMap == null) {
            this.slideObjectMap = new Hashtable<>();
        }
        if (!this.slideObjectMap.containsKey(key)) {
            this.slideObjectMap.put(key, value);
        }
        return this.slideObjectMap.get(key);
    }

    @Override
    public Slide getSlide(int index) {
        // Loading the placeholder swaps the slide's stored object in; the callers use the slide.
        this.getPlaceholderAt(index);
        return this.getSlideByIndex(index);
    }

    public void setPrevScale(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public void setSlideScale(float scale) {
        this.others = AttrKit.setFloat(this.others, 16049, scale, false);
    }

    public void placeSlide(int slidePos, int slideId) {
        // Clamps the position to 0..slide count. The slide must already be in table 104 at row
        // slideId.
        if (slidePos < 0) {
            slidePos = 0;
        } else if (slidePos > this.getSlideCount()) {
            slidePos = this.getSlideCount();
        }
        Slide slide = (Slide) this.document.getObject(104, slideId);
        slide.setId(slideId);
        slide.setHost(this.document);
        slide.setModel(this);
        // Unlike insertSlide, neither slideCount nor selectionIndex changes here.
        this.slideOrder = ArrayOps.insert(slideOrder, slideId, slidePos);
        SlideUtils.registerSlide(slide);
    }

    public void setSlideSize(int width, int height, boolean landscape) {
        // Child positions are scaled too.
        setSlideSizeInternal(width, height, landscape, true);
    }

    public void setSlideSizeInternal(final int width, final int height, final boolean landscape, boolean isCalcChildPos) {
        SlidePlaceholder placeholder;
        // The factors relate the new size to the clamped current one: widening 720000 to 960000
        // gives factorX 1.3333 and, at an unchanged height, factorY 1.
        float factorX = width / (float) this.getSlideWidth();
        float factorY = height / (float) this.getSlideHeight();
        // Whether the orientation flips; a flip adds fixed orientation scaling below.
        boolean change = landscape != this.isLandscape();
        ViewController view = this.getSpanX().getView();
        // A size change scales the model, stores the new pixel size, rescales the normal view's
        // area, and scales every slide and master when isCalcChildPos is set.
        if (factorX != 1.0f || factorY != 1.0f) {
            SlideUtils.scaleModel(this, factorX, factorY);
            this.setSlidePixels(width, height);
            int sztW = width / 1000;
            float pixelScale = MeasureUtil.pixelScale;
            if (isCalcChildPos) {
                for (int j = 0; j < this.getSlideCount(); j++) {
                    Slide slide = this.getSlideByIndex(j);
                    slide.scale(factorX, factorY, view);
                }
            }
            if (this.pageView.getNormalView() != null) {
                this.pageView.getNormalView().getSlideView().getViewArea().rescale(factorX, factorY);
            }
            this.getZoomMode();

            ScalableGroup mastPage;
            if (isCalcChildPos) {
                for (int j = 0; j < this.getSlideIdCount(); j++) {
                    mastPage = this.getSlideElement(j);
                    if (mastPage != null) {
                        mastPage.scale(factorX, factorY, view);
                    }
                }
            }
            BackgroundSettings bground = this.loadMasterSlide();
            // With an orientation flip, the background is resized in the branch below instead,
            // after its orientation scale.
            if (bground != null && !change) {
                bground.resize(factorX, factorY);
            }
            this.pageView.getCurrentFocusView();
        }
        int count = this.getSlideCount();
        // On a flip, the notes master, the background and every placeholder page are scaled by the
        // fixed factors 1.3333334 and 0.75, in the order the new orientation picks, but only when
        // isCalcChildPos is set. The placeholders then get refreshPlaceholders with the size
        // factors.
        if (change) {
            this.setLandscape(landscape);
            ScalableGroup note = this.loadMasterNote();
            if (note != null) {
                if (isCalcChildPos) {
                    if (landscape) {
                        note.scale(1.3333334F, 0.75F, view);
                    } else {
                        note.scale(0.75F, 1.3333334F, view);
                    }
                }
            }

            BackgroundSettings bground = this.loadMasterSlide();
            if (bground != null) {
                if (landscape) {
                    if (isCalcChildPos) {
                        bground.scale(1.3333334F, 0.75F, view);
                    }
                } else {
                    if (isCalcChildPos) {
                        bground.scale(0.75F, 1.3333334F, view);
                    }
                }
                bground.resize(factorX, factorY);
            }
            if (!landscape) {
                for (int i = 0; i < count; i++) {
                    placeholder = this.getPlaceholderAt(i);
                    if (placeholder != null) {
                        if (isCalcChildPos) {
                            placeholder.scale(0.75F, 1.3333334F, view);
                        }
                        placeholder.refreshPlaceholders(factorX, factorY);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    placeholder = this.getPlaceholderAt(i);
                    if (placeholder != null) {
                        if (isCalcChildPos) {
                            placeholder.scale(1.3333334F, 0.75F, view);
                        }
                        placeholder.refreshPlaceholders(factorX, factorY);
                    }
                }
            }
        } else if (factorX != 1.0f || factorY != 1.0f) {
            for (int i = 0; i < count; i++) {
                placeholder = this.getPlaceholderAt(i);
                if (placeholder != null) {
                    placeholder.refreshPlaceholders(factorX, factorY);
                }
            }
        }
    }

    /**
     * 插入新的页面
     */
    public void insertSlide(final int position, final Slide slide) {
        // A null slide is ignored.
        if (slide == null) {
            return;
        }
        // The slide takes row and id slideCount. Example: with slideCount 3 and position 1, the
        // slide is stored at row 3 with id 3, id 3 goes to ArrayOps.insert for position 1, and
        // slideCount becomes 4.
        this.document.putObject(104, this.slideCount, slide);
        slide.setId(this.slideCount);
        slide.setHost(this.document);
        slide.setModel(this);
        // position is not clamped here, unlike in insertSlides and placeSlide.
        this.slideOrder = ArrayOps.insert(this.slideOrder, this.slideCount, position);
        ++this.slideCount;
        ++this.selectionIndex;
    }

    /**
     * 插入新的页面
     *
     * @param position    插入的位置
     * @param slideSeries 插入的页面数组
     */
    public void insertSlides(int position, Slide[] slideSeries) {
        if (slideSeries == null) {
            return;
        }
        // Clamps position to 0..slide count.
        if (position < 0) {
            position = 0;
        } else if (position > getSlideCount()) {
            position = getSlideCount();
        }

        // Each slide takes the next row and id and the next show position: inserting two slides at
        // 1 with slideCount 5 puts rows 5 and 6 at positions 1 and 2. selectionIndex is left as it
        // is.
        for (int k = 0; k < slideSeries.length; k++) {
            this.document.putObject(104, this.slideCount, slideSeries[k]);
            slideSeries[k].setId(this.slideCount);
            this.slideOrder = ArrayOps.insert(this.slideOrder, this.slideCount, position + k);
            ++this.slideCount;
            slideSeries[k].setModel(this);
            slideSeries[k].setHost(this.document);
        }
    }

    @Override
    public void setCursor(long cursor) {
        this.lastModified = cursor;
    }

    /**
     * 选择一定区域。
     *
     * @param startPos 开始位置。
     * @param endPos   终止位置。
     */
    public void selectRange(final long startPos, final long endPos) {
        // Maps both offsets in document2 to section indexes and selects every section from the
        // first to the last as slide positions; sections 2 to 4 give [2,3,4].
        int pageStartIndex = TextUtils2.getSectionIndexFor(this.document2, startPos);
        int pageEndIndex = TextUtils2.getSectionIndexAt(this.document2, endPos, endPos > startPos);
        int[] pageIndexes = new int[pageEndIndex - pageStartIndex + 1];
        int i = 0;
        for (int j = pageStartIndex; i < pageIndexes.length; ++j) {
            pageIndexes[i] = j;
            ++i;
        }
        // setSelectedIndexes may fire event 311 when more than one position is selected.
        this.setSelectedIndexes(pageIndexes);
    }

    public void setPrintSetup(aa printSetup) {
        this.printSetup = printSetup;
    }

    public void setPenColor(final com.android.a.a.g color) {
        // Stores color.d() under key 16057, the key getFontStyle reads first.
        this.others = AttrUtil.setAttr(this.others, 16057, color.d(), false);
    }

    /** The pen colour of the slide show as RGB (key 16057, as the colour form above stores it). */
    public void setPenColor(int rgb) {
        this.others = AttrUtil.setAttr(this.others, 16057, rgb, false);
    }

    @Override
    public void insertShape(DoorsDocument source, final int index, final long insertTime, final long duration, final EditableObject sd) {
        PUtilities.goToSource(source, index, insertTime, duration, sd);
    }

    @Override
    public void setDocument(final Host doord) {
        // loaded becomes true here; isLoaded and isInitialized report it.
        this.loaded = true;
        this.document = doord;
        int i = 0;
        // In edit or preview mode, the tables are read afresh. slideIds becomes 0..n-1 when unset,
        // nextSlideId becomes the master row count, and slideOrder becomes 0..m-1 over all slide
        // rows.
        if (this.isModeEdit() || this.isModePreview()) {
            int visibleCount = this.document.rowLength(101);
            if (this.slideIds == null) {
                this.slideIds = new int[visibleCount];
                for (int j = 0; j < this.slideIds.length; j++) {
                    this.slideIds[j] = j;
                }
            }
            // nextSlideId follows the row count even when slideIds were kept.
            this.nextSlideId = visibleCount;
            int realCount = this.document.rowLength(104);
            this.slideOrder = new int[realCount];
            for (int j = 0; j < realCount; j++) {
                this.slideOrder[j] = j;
            }
            this.slideCount = realCount;
            if (this.pageNumberStart <= 0) {
                this.pageNumberStart = 33;
            }
        }
        // Runs after the edit-mode rebuild, so an empty presentation still gets a default master.
        this.ensureInitialized();
        if (this.document2 == null) {
            this.document2 = new WPDocument(this.document, 8);
        }
        int slideCount = this.getSlideIdCount();
        MasterPage mPage;
        // Each master gets its id and model; a linked page is paired both ways with the page just
        // before it.
        for (int j = 0; j < slideCount; j++) {
            mPage = this.getSlideElement(j);
            mPage.setId(this.getSlideIdAt(j));
            mPage.attachToModel(this);
            if (mPage.isLinked()) {
                MasterPage post = getSlideElement(j - 1);
                mPage.setLinked(post);
                post.setLinked(mPage);
            }
        }
        // The background settings and the notes master are attached only when the host has them.
        this.masterSlide = this.loadMasterSlide();
        if (this.masterSlide != null) {
            this.masterSlide.attachToModel(this);
        }
        this.masterNote = this.loadMasterNote();
        if (this.masterNote != null) {
            this.masterNote.attachToModel(this);
        }
        List<Integer> removedList = null;
        int count = this.getSlideCount();
        Slide slide;
        // Empty slide rows are gathered for removal afterwards, because removing them now would
        // shift the positions still being walked.
        for (int j = 0; j < count; j++) {
            slide = this.getSlideByIndex(j);
            if (slide == null) {
                if (removedList == null) {
                    removedList = new LinkedList<>();
                }
                removedList.add(j);
            } else {
                // In edit mode, the first unselectable slide cuts the show to the slides before
                // it: with 10 slides and position 6 unselectable, slideOrder becomes [0..5] and
                // slideCount 6.
                if (this.isModeEdit() && !slide.selectable) {
                    this.slideOrder = new int[j];
                    for (int k = 0; k < j; k++) {
                        this.slideOrder[k] = k;
                    }
                    this.slideCount = j;
                    break;
                }
                // Id and model are bound after the null check, so only existing slides are
                // attached.
                slide.setId(this.getSlideOrder(j));
                slide.attachToModel(this);
            }
        }

        if (removedList != null && removedList.size() > 0) {
            int[] indexes = new int[removedList.size()];
            int size = removedList.size();
            for (int j = 0; j < size; j++) {
                indexes[j] = removedList.get(j);
            }
            // removeSlides takes show positions, which is what was gathered here.
            this.removeSlides(indexes);
        }

        // The first slide becomes current, whatever was current before.
        this.activeSlide = 0;
        // Only in MODE_NORMAL: list numbering is adjusted in the main text, and in each slide's
        // text when the auxiliary sheet check gives 2. TableHelper's suppress flag is set before
        // each adjustment.
        if (docMode == MODE_NORMAL) {
            if (FUtilities.hasList(this.document2)) {
                TableHelper.setSuppressFlag(true);
                BNUtility.adjustList(this.document2, 0);
            }

            Document2 scrip = ContentTypeUtil.getManager().getTextEditor(this.document2.getAuxSheet(), 11).getDocument();
            slideCount = this.getSlideCount();
            if (FUtilities.hasList(scrip) && TableHelper.checkAuxSheetData(scrip, false) == 2) {
                for (; i < slideCount; i++) {
                    ComposeElement mhost = this.getSlideByIndex(i).getTextElement();
                    TableHelper.setSuppressFlag(true);
                    BNUtility.adjustListTextRange(mhost, scrip);
                }
            }
        }
    }

    public void onPrepare(DocumentSaver render, Host model, int a, int b, boolean aNoClip, int coord) {
    }

    /**
     * 触发模型事件。
     *
     * @param event 当前事件。
     */
    @Override
    public void dispatchModelEvent(SelectionEvent event) {
        // EventListenerList keeps class and listener in pairs, so the walk goes back two entries
        // at a time from the end, and later-added listeners hear first. The list must exist; only
        // addSelectionListener creates it.
        Object[] list = this.listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            boolean busy = list[i] == SelectionListener.class;
            if (busy) {
                ((SelectionListener) list[i + 1]).modelChanged(event);
            }
        }

        // After the listeners have run: event 119 refreshes the links of the selected slides, 103
        // and 104 tell the app whether any slide remains, and 103 to 106 plus 120 refresh its list
        // state.
        int eventId = event.getIndex();
        if (eventId == 119) {
            Slide[] selectedSlides = this.getSelectedSlides();
            if (selectedSlides != null) {
                for (int j = 0; j < selectedSlides.length; j++) {
                    PasteLinkUtil.refreshLinks(selectedSlides[j]);
                }
            }
        }
        //更新pg是否有页面
        if (eventId == 103 || eventId == 104) {
            MainApp.getInstance().hasSlide(this.getSlideCount() > 0);
        }
        if (eventId == 105 || eventId == 120 || eventId == 103 || eventId == 106 || eventId == 104) {
            MainApp.getInstance().setPGIsfList();
        }
    }

    /**
     * 添加选择监听。
     *
     * @param listener 选择监听。
     */
    public void addSelectionListener(final SelectionListener listener) {
        // The only place that creates the listener list.
        if (this.listeners == null) {
            this.listeners = new EventListenerList();
        }
        this.listeners.add(SelectionListener.class, listener);
    }

    /**
     * 触发形状事件。
     *
     * @param event 形状事件。
     */
    public void fireShapeEvent(ShapeEvent event) {
        // A null event is dropped before the list is touched.
        if (event == null) {
            return;
        }
        Object[] list = this.listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            // Only ModelListener entries receive shape events.
            boolean flag = list[i] == ModelListener.class;
            if (flag) {
                ((ModelListener) list[i + 1]).onChange(event);
            }
        }
    }

    @Override
    public void setSlideShapes(final PageElement group, final Vector<EditableObject> objTable) {
        PresentationController control = this.getSpanX();
        // The controller applies the objects' animations to the group.
        control.applyAnimationObjects((ShapeGroup2) group, objTable);
    }

    @Override
    public void setRenderer(TextObject editor) {
        ObjectPasteUtils.refreshCellObject(editor);
    }

    public void setDocument2(Document2 host) {
        this.document2 = host;
    }

    @Override
    public void moveTo(Document2 doc_, long position) {
        PModelUtil.accessDoBody(doc_, position);
    }

    /**
     * 添加模型监听。
     *
     * @param listener 模型监听。
     */
    public void addModelListener(final ModelListener listener) {
        // Needs the list that addSelectionListener creates.
        this.listeners.add(ModelListener.class, listener);
    }

    /**
     * 增加新母版。
     */
    public void addMaster(MasterSlide master) {
        // A null master is ignored.
        if (master == null) {
            return;
        }
        // The master takes row and id nextSlideId, and its id is appended to slideIds. With
        // nextSlideId 2, it lands at row 2, slideIds gains 2, and nextSlideId becomes 3.
        this.document.putObject(101, this.nextSlideId, master);
        master.setId(this.nextSlideId);
        master.setHost(this.document);
        master.setModel(this);
        this.slideIds = ArrayOps.append(this.slideIds, nextSlideId);
        ++this.nextSlideId;
    }

    public void setDefaultText(final DefaultText defaultText) {
        // The old default text is disposed only when it is cleared with null; replacing it with
        // another one does not dispose it.
        if (defaultText == null && this.defaultText != null) {
            this.defaultText.dispose();
        }
        this.defaultText = defaultText;
    }

    /**
     * 设置视图控制。
     *
     * @param control 视图控制。
     */
    public void setViewController(final PresentationController control) {
        this.viewController = control;
    }

    /**
     * 设置页面。
     *
     * @param pageView 页面。
     */
    public void setPageView(final PresentationView pageView) {
        this.pageView = pageView;
    }

    /**
     * 设置文本样式。
     *
     * @param format 指定样式。
     */
    @Override
    public void setOutlineFormat(TextStyle format) {
        if (format != null) {
            // A clone is stored, so the model does not hold the caller's object.
            format = (TextStyle) format.clone();
        }
        this.outlineFormat = format;
    }

    /**
     * 设置文档名稱。
     *
     * @param name 指定名稱。
     */
    public void setDocumentName(final String name) {
        // Row 1 of the shared table 41, which getDocumentName reads.
        this.getDocumentData().setValue(41, 1, name);
    }

    @Override
    public void setLocked(boolean isLock) {
        // true clears bit 0 and false sets it; isModified reports true while the bit is clear.
        this.flags = isLock ? flags & 0xfffe : flags | 0x1;
    }

    public void setFloatsA(final float[] floats) {
        // The first call appends the array to table 35 and keeps its row under key 32736; later
        // calls overwrite that row. setFloatsB, C and D follow the same pattern with keys 32737 to
        // 32739.
        int index = AttrUtil.getAttr(this.others, 32736);
        int idx;
        if (!AttrUtil.isValid(index)) {
            idx = this.document.addValue(35, floats);
            this.others = AttrUtil.setAttr(this.others, 32736, idx, false);
        } else {
            this.document.setValue(35, index, floats);
        }
    }

    public void removeSlides(int[] slideIdArray) {
        // Null or empty input changes nothing.
        if (slideIdArray == null || slideIdArray.length == 0) {
            return;
        }
        int SlideCount = this.getSlideCount();
        // The input holds distinct show positions that are in range. Each is marked -1, and the
        // remaining ids are packed in order: [4,7,2,9] with positions [1,3] gives [4,2].
        int[] temp = new int[SlideCount - slideIdArray.length];
        int k = 0;
        for (int i = 0; i < slideIdArray.length; i++) {
            this.slideOrder[slideIdArray[i]] = -1;
        }
        for (int j = 0; j < this.slideOrder.length; j++) {
            if (this.slideOrder[j] != -1) {
                assert k < SlideCount - slideIdArray.length;
                temp[k] = this.slideOrder[j];
                k++;
            }
        }
        this.slideOrder = temp;
        // An empty show has no current slide.
        if (this.getSlideCount() == 0) {
            this.setCurrentIndex(-1);
        }
        --selectionIndex;
    }

    public void moveSlides(final int[] selectedIndexes, final int newPos) {
        if (selectedIndexes == null || selectedIndexes.length == 0) {
            return;
        }
        // Moving a single slide to where it already is does nothing.
        if (selectedIndexes.length == 1 && selectedIndexes[0] == newPos) {
            return;
        }
        if (selectedIndexes.length == 1) {
            // A single slide uses moveSlideOrder, which shifts entries in place.
            this.moveSlideOrder(selectedIndexes[0], newPos);
            return;
        }
        // Several slides: their ids are taken out of a list copy of the order, then put back one
        // after another from newPos, so newPos counts positions in the order without them. The
        // result is written back over slideOrder.
        ArrayList list = new ArrayList(this.slideOrder.length);
        for (int j = 0; j < this.slideOrder.length; j++) {
            list.add(this.slideOrder[j]);
        }

        int[] mvIds = new int[selectedIndexes.length];
        for (int j = 0; j < selectedIndexes.length; j++) {
            mvIds[j] = this.slideOrder[selectedIndexes[j]];
            list.remove(ConstantPool.internInteger(mvIds[j]));
        }
        for (int j = 0; j < selectedIndexes.length; j++) {
            list.add(newPos + j, Integer.valueOf(mvIds[j]));
        }
        for (int j = 0; j < this.slideOrder.length; j++) {
            this.slideOrder[j] = (Integer) list.get(j);
        }
    }

    public void removeElements(final MasterPage[] elements) {
        // Each element is found by identity through elementIndex; elements not registered give -1,
        // which removeElementAt skips.
        for (int i = 0; i < elements.length; i++) {
            this.removeElement(elements[i]);
        }
    }

    public void setNames(final String[] array) {
        // The previous name array in the shared table 45 is cleared before a new one is added, and
        // key 16106 moves to the new row.
        int index = AttrUtil.getAttr(this.others, 16106);
        if (AttrUtil.isValid(index)) {
            CellRangeUtils.clearCell(this.document.getSharedHost(), 45, index, this.document.getSharedHost().getRevision());
        }
        if (array != null) {
            index = this.document.addValue(45, (Object) array);
            this.others = AttrUtil.setAttr(this.others, 16106, index, false);
        } else {
            this.others = AttrUtil.removeAttr(this.others, 16106);
        }
        // The picture table 110 is updated to match the names.
        storeNames(array);
    }

    public float[] getFloatsC() {
        // Unlike setFloatsC, the key is passed on without a validity check.
        int index = AttrUtil.getAttr(this.others, 32738);
        return (float[]) this.document.getValue(35, index);
    }

    public float[] getFloatsD() {
        int index = AttrUtil.getAttr(this.others, 32739);
        return (float[]) this.document.getValue(35, index);
    }

    public int getAlignMode() {
        int index = AttrUtil.getAttr(this.others, 16053);
        // Values outside 0..2, or an absent key, read as 0.
        if (!AttrUtil.isValid(index) || index < 0 || index > 2) {
            return 0;
        }
        return index;
    }

    public boolean isAutoFitWidth() {
        // The boolean settings share one pattern: an absent key gives a fixed default (false
        // here), and any stored non-zero value reads as true.
        int index = AttrUtil.getAttr(this.others, 16095);
        if (!AttrUtil.isValid(index)) {
            return false;
        }
        return index != 0;
    }

    public boolean isAutoFitHeight() {
        // An absent key reads as true here.
        int index = AttrUtil.getAttr(this.others, 16096);
        if (!AttrUtil.isValid(index)) {
            return true;
        }
        return index != 0;
    }

    public boolean isLocked() {
        // An absent key reads as locked.
        int index = AttrUtil.getAttr(this.others, 16097);
        if (!AttrUtil.isValid(index)) {
            return true;
        }
        return index != 0;
    }

    public boolean isHidden3() {
        int index = AttrUtil.getAttr(this.others, 16098);
        if (!AttrUtil.isValid(index)) {
            return false;
        }
        return index != 0;
    }

    public int getSlideShowType() {
        int index = AttrUtil.getAttr(this.others, 16054);
        if (!AttrUtil.isValid(index) || index < 0 || index > 2) {
            return 0;
        }
        return index;
    }

    public int getFirstSlideIndex() {
        // First slide number: the first index plus the stored offset, or the first index alone
        // when no offset is stored. Example: first index 1 with offset 2 gives 3.
        int index = this.getFirstIndex();
        int offset = AttrUtil.getAttr(this.others, 16055);
        if (!AttrUtil.isValid(offset)) {
            return index;
        }
        return offset + index;
    }

    public int getLastSlideIndex() {
        // Same as getFirstSlideIndex, using key 16056 from setShowEndSlide.
        int index = this.getFirstIndex();
        int offset = AttrUtil.getAttr(this.others, 16056);
        if (!AttrUtil.isValid(offset)) {
            return index;
        }
        return offset + index;
    }

    public com.android.a.a.g getFontStyle() {
        // An explicit colour under key 16057 wins. Otherwise, the scheme index from getFontIndex
        // (default 1) is looked up in the current group's scheme, or in scheme 1 when there is no
        // current group. A stored index of -1 gives com.android.a.a.g.k.
        int idx = AttrUtil.getAttr(this.others, 16057);
        if (!AttrUtil.isValid(idx)) {
            idx = this.getFontIndex();
            if (idx != -1) {
                ShapeGroup2 group = this.getCurrentGroup();
                ColorScheme scheme = group != null ? group.getColorScheme() : ColorScheme.createScheme(1);
                return scheme.getColor(idx);
            }
            return com.android.a.a.g.k;
        }
        return ConstantPool.getColor(idx);
    }

    public int getFontIndex() {
        int idx = AttrUtil.getAttr(this.others, 16058);
        if (!AttrUtil.isValid(idx)) {
            return 1;
        }
        return idx;
    }

    public com.android.a.a.g getBulletStyle() {
        // Same order as getFontStyle, with keys 16628 and 16629, but the scheme comes from
        // ColorScheme.createScheme(0) when there is a current group, not from the group itself.
        int idx = AttrUtil.getAttr(this.others, 16628);
        if (!AttrUtil.isValid(idx)) {
            idx = this.getBulletIndex();
            if (idx != -1) {
                ColorScheme scheme = this.getCurrentGroup() != null ? ColorScheme.createScheme(0) : ColorScheme.createScheme(1);
                return scheme.getColor(idx);
            }
            return com.android.a.a.g.k;
        }
        return ConstantPool.getColor(idx);
    }

    public int getBulletIndex() {
        int idx = AttrUtil.getAttr(this.others, 16629);
        if (!AttrUtil.isValid(idx)) {
            return 1;
        }
        return idx;
    }

    public int getListIndex() {
        // Index of the named slide list used by show type 2; an absent key gives 1.
        int idx = AttrUtil.getAttr(this.others, 16060);
        if (!AttrUtil.isValid(idx)) {
            return 1;
        }
        return idx;
    }

    public int getOutlineWidth() {
        // With the default 200, this gives 210.
        return this.zoomPercentDefault + 10;
    }

    public double getScaleX() {
        return this.scaleX;
    }

    public double getScaleY() {
        return this.scaleY;
    }

    public double getGridWidthScale() {
        return this.gridSpacingY;
    }

    public double getGridHeightScale() {
        return this.gridSpacingX;
    }

    public boolean isAutoFit3() {
        return this.autoFit;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public int getSlideWidthUnit() {
        return this.slideWidthUnit;
    }

    public boolean isLandscape() {
        // An absent key reads as not landscape.
        int ld = AttrUtil.getAttr(this.others, 16101);
        if (!AttrUtil.isValid(ld)) {
            return false;
        }
        return ld != 0;
    }

    /**
     * 获得选择的页面
     */
    public Slide[] getSelectedSlides() {
        // With no current slide the result is null, even if selectedIndexes is set.
        if (this.activeSlide == -1) {
            return null;
        }
        if (this.selectedIndexes == null) {
            // No multi-selection: the current slide alone.
            return new Slide[]{this.getSlideByIndex(this.activeSlide)};
        }
        // A single negative entry marks an empty selection.
        if (this.selectedIndexes.length == 1 && this.selectedIndexes[0] < 0) {
            return null;
        }
        int length = this.selectedIndexes.length;
        Slide[] keys = new Slide[length];
        for (int j = 0; j < length; j++) {
            keys[j] = this.getSlideByIndex(this.selectedIndexes[j]);
        }
        return keys;
    }

    public MasterPage[] getSelectedObjects() {
        // No multi-selection: the master at activeObject alone, which is null when that position
        // is out of range.
        if (this.selectedSlideIds == null) {
            return new MasterPage[]{this.getSlideElement(this.activeObject)};
        }
        if (this.selectedSlideIds != null && this.selectedSlideIds.length == 1 && this.selectedSlideIds[0] < 0) {
            return null;
        }
        // Sorts the stored array in place, so the kept selection itself becomes ascending.
        Arrays.sort(this.selectedSlideIds);
        int length = this.selectedSlideIds.length;
        MasterPage[] keys = new MasterPage[length];
        for (int j = 0; j < length; j++) {
            keys[j] = this.getSlideElement(this.selectedSlideIds[j]);
        }
        return keys;
    }

    public boolean isShowNotes() {
        return this.showNotes;
    }

    public PresentationController getSpanX() {
        return this.viewController;
    }

    /** The controller that new shapes of this presentation are bound to. */
    public PresentationController getShapeManager() {
        return this.viewController;
    }

    public void clearListeners() {
        this.listeners = null;
    }

    public boolean isGlobalFlagA() {
        return GlobalFlags.isFlagA();
    }

    @Override
    public Edit addObject(EditableObject object) {
        // Adds to whatever group the zoom mode selects; null when there is none.
        ShapeGroup2 group = this.getCurrentGroup();
        if (group == null) {
            return null;
        }
        // The edit is built before the object is prepared and added.
        StringInsertEdit edit = new StringInsertEdit(group, object);
        group.prepareObject(object);
        group.addObject(object);
        return edit;
    }

    @Override
    public void addStateChangeListener(final StateListener l) {
        // Needs the list that addSelectionListener creates.
        this.listeners.add(StateListener.class, l);
    }

    @Override
    public void adjustAfterOpen(DoorsRecord host, int type, int index) {
        super.adjustAfterOpen(host, type, index);
        this.document = (Host) host;
        // When names are stored under key 16106 but the picture table 110 is empty, the table is
        // filled from those names; getNames falls back to 16106 only while table 110 is empty.
        String[] names = this.getNames();
        if (names != null && names.length > 0 && this.getDocumentData().rowLength(110) == 0) {
            storeNames(names);
        }
    }

    public boolean isGlobalFlagB() {
        return GlobalFlags.isFlagB();
    }

    public String getHostName() {
        return this.document.getName();
    }

    public String getDocumentName() {
        return (String) this.getDocumentData().getObject(41, 1);
    }

    public int getHiddenSlideCount() {
        // Counts every slide in show order whose isHidden is true; getPlaySlideCount subtracts
        // this count.
        int count = 0;
        for (int i = 0; i < this.getSlideCount(); i++) {
            if (this.getSlideByIndex(i).isHidden()) {
                count++;
            }
        }
        return count;
    }

    public boolean isPendingCheck() {
        return this.pendingCheck;
    }

    public ImageLib getImageLib() {
        // The shared ImageLib instance, kept after the first call; dispose disposes it.
        if (this.imageLib == null) {
            this.imageLib = ImageLib.getInstance();
        }
        return this.imageLib;
    }

    public int getZoomMode() {
        return this.zoomMode;
    }

    public int getSlideIdCount() {
        if (this.slideIds != null) {
            return this.slideIds.length;
        }
        return 0;
    }

    public boolean isShowRuler() {
        return this.showRuler;
    }

    public int getHeaderHeight() {
        return this.headerHeight;
    }

    public int getTopMargin() {
        return this.topMargin;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public int getPageNumberStart() {
        return this.pageNumberStart;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }

    public int getRightMargin() {
        return this.rightMargin;
    }

    public int getActiveObjectId() {
        int idx = AttrUtil.getAttr(this.others, 16627);
        // hasActiveObjectId returns false, so this gives -1 whatever key 16627 holds.
        int value = !AttrUtil.isValid(idx) ? 0 : idx;
        return !this.hasActiveObjectId() ? -1 : value;
    }

    public boolean hasActiveObjectId() {
        return false;
    }

    public float getSlideScale() {
        float scale = AttrUtil.getFloatAttr(this.others, 16049);
        // A stored scale is used only within 0.1..5.079; otherwise, or when the key is absent, the
        // display default applies.
        if (AttrKit.isValidFloat(scale) && !(scale < 0.1F) && !(scale > 5.079F)) {
            return scale;
        }
        return DisplayPrefs.getScaleFactor();
    }

    public boolean isConstrainGridEnabled() {
        // An absent key falls back to the global default.
        int idx = AttrUtil.getAttr(this.others, 16050);
        if (!AttrUtil.isValid(idx)) {
            return GlobalFlags.isConstrainGridDefault();
        }
        return idx != 0;
    }

    public boolean isShowGridFlag() {
        int idx = AttrUtil.getAttr(this.others, 16051);
        if (!AttrUtil.isValid(idx)) {
            return true;
        }
        return idx != 0;
    }

    public float[] getFloatsA() {
        int index = AttrUtil.getAttr(this.others, 32736);
        return (float[]) this.document.getValue(35, index);
    }

    public float[] getFloatsB() {
        int index = AttrUtil.getAttr(this.others, 32737);
        return (float[]) this.document.getValue(35, index);
    }

    @Override
    public int getSlideWidth() {
        // Clamped into 72000..4031433: a stored 50000 reads as 72000.
        if (this.slideWidth < 72000) {
            return 72000;
        } else if (this.slideWidth > 4031433) {
            return 4031433;
        }
        return this.slideWidth;
    }

    @Override
    public PageElement getSlideObject(int index) {
        return this.getSlideByIndex(index);
    }

    public String getImagePath(String name) {
        // A null name gives null. Otherwise, the first picture row whose original path matches
        // ignoring case gives its local path; no match gives null.
        if (name == null) {
            return null;
        }
        int count = this.document.getSharedHost().rowLength(110);
        for (int i = 0; i < count; i++) {
            ImagePictureObject image = (ImagePictureObject) this.document.getValue(110, i);
            if (image != null && name.equalsIgnoreCase(image.getOriginalPath())) {
                return image.getPath();
            }
        }
        return null;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void placeElement(int elementPos, int elementId) {
        // Clamps the position to 0..master count. The page must already be in table 101 at row
        // elementId.
        if (elementPos > this.getSlideIdCount()) {
            elementPos = this.getSlideIdCount();
        } else if (elementPos < 0) {
            elementPos = 0;
        }
        MasterPage element = (MasterPage) this.document.getObject(101, elementId);
        element.setId(elementId);
        element.setHost(this.document);
        element.setModel(this);
        this.slideIds = ArrayOps.insert(this.slideIds, elementId, elementPos);
        // A linked page is linked to the master just before its position; unlike setDocument, only
        // this side of the link is set.
        if (element.isLinked()) {
            elementPos--;
            element.setLinked(this.getSlideElement(elementPos));
        }
    }

    public void attachHost(Host host) {
        this.document = host;
        // Ids and order are built, as identity over the table rows, only when no master ids exist
        // yet; existing arrays are kept.
        if (this.slideIds == null) {
            int visibleCount = host.rowLength(101);
            this.slideIds = new int[visibleCount];
            for (int j = 0; j < this.slideIds.length; j++) {
                this.slideIds[j] = j;
            }
            this.nextSlideId = visibleCount;
            int realCount = this.document.rowLength(104);
            this.slideOrder = new int[realCount];
            for (int j = 0; j < realCount; j++) {
                this.slideOrder[j] = j;
            }
            this.slideCount = realCount;
        }
        // Every master is attached, and linked pages are paired both ways with the page before
        // them, as in setDocument; the object index is then reset.
        for (int j = 0; j < this.getSlideIdCount(); j++) {
            MasterPage page = this.getSlideElement(j);
            page.attachToModel(this);
            page.setId(this.getSlideIdAt(j));
            if (page.isLinked()) {
                MasterPage previous = this.getSlideElement(j - 1);
                page.setLinked(previous);
                previous.setLinked(page);
            }
        }
        this.resetIndex();
    }

    public void removeSelectionListener(final SelectionListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(SelectionListener.class, listener);
        }
    }

    @Override
    public void secedeFrom(Document2 doc_, long position) {
        PModelUtil.secedeDoBody(doc_, position);
    }

    public void removeModelListener(final ModelListener listener) {
        this.listeners.remove(ModelListener.class, listener);
    }

    public void removeElement(final MasterPage element) {
        // Found by identity; an unknown element gives -1, which removeElementAt ignores.
        this.removeElementAt(this.elementIndex(element));
    }

    @Override
    public void setParaStyle(TextStyle format) {
        if (format != null) {
            // Stored as a clone, as setOutlineFormat does.
            format = (TextStyle) format.clone();
        }
        this.noteFormat = format;
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    public void setFloatsB(float[] floats) {
        int index = AttrUtil.getAttr(this.others, 32737);
        int idx;
        if (!AttrUtil.isValid(index)) {
            idx = this.document.addValue(35, floats);
            this.others = AttrUtil.setAttr(this.others, 32737, idx, false);
        } else {
            this.document.setValue(35, index, floats);
        }
    }

    public void setSelectedSlideIds(int[] selectedSlideIds) {
        this.selectedSlideIds = selectedSlideIds;
    }

    public int[] getIndexesOf(final MasterPage[] elements) {
        // null for null or empty input; entries are -1 for elements that are not registered.
        if (elements == null || elements.length == 0) {
            return null;
        }
        int limit = elements.length;
        int[] result = new int[limit];
        for (int i = 0; i < limit; i++) {
            result[i] = this.elementIndex(elements[i]);
        }
        return result;
    }

    public int getSpacingValue() {
        // Key 16110, written by setOthersO; an absent key gives 0.
        int idx = AttrUtil.getAttr(this.others, 16110);
        if (!AttrUtil.isValid(idx)) {
            return 0;
        }
        return idx;
    }

    public boolean isShowLabels() {
        int idx = AttrUtil.getAttr(this.others, 16111);
        if (!AttrUtil.isValid(idx)) {
            return false;
        }
        return idx != 0;
    }

    public boolean isShowPageNumbers() {
        int idx = AttrUtil.getAttr(this.others, 16112);
        if (!AttrUtil.isValid(idx)) {
            return false;
        }
        return idx != 0;
    }

    public boolean isShowDate() {
        int idx = AttrUtil.getAttr(this.others, 16113);
        if (!AttrUtil.isValid(idx)) {
            return false;
        }
        return idx != 0;
    }

    public boolean isShowFooter() {
        int idx = AttrUtil.getAttr(this.others, 16061);
        if (!AttrUtil.isValid(idx)) {
            return true;
        }
        return idx != 0;
    }

    public boolean isPrintHidden() {
        int flag = AttrUtil.getAttr(others, 16062);
        if (!AttrUtil.isValid(flag)) {
            return false;
        }
        return flag != 0;
    }

    public int getStartIndex() {
        int index = AttrUtil.getAttr(others, 16063);
        // Values above SlideUtils.getMaxStartIndex(0), negative values or an absent key give 0.
        int max = SlideUtils.getMaxStartIndex(0);
        if (!AttrUtil.isValid(index) || index < 0 || index > max) {
            return 0;
        }
        return index;
    }

    public String getWrappedName() {
        // The flag under key 16062 decides whether an empty name is replaced by the generated
        // label.
        return getDisplayName(this.isPrintHidden());
    }

    public boolean isAutoFitFlag() {
        int idx = AttrUtil.getAttr(this.others, 16065);
        if (!AttrUtil.isValid(idx)) {
            return true;
        }
        return idx != 0;
    }

    public String getHeaderText() {
        // The text is a row of table 24 written by setHeaderKey; an absent key gives an empty
        // string.
        int idx = AttrUtil.getAttr(this.others, 32743);
        if (!AttrUtil.isValid(idx)) {
            return "";
        }
        return (String) this.document.getValue(24, idx);
    }

    public boolean isBackgroundFlag() {
        int idx = AttrUtil.getAttr(this.others, 16066);
        if (!AttrUtil.isValid(idx)) {
            return false;
        }
        return idx != 0;
    }

    public int getMaxIndex() {
        // Values above SlideUtils.getMaxFormatIndex, negative values or an absent key give 0.
        int idx = AttrUtil.getAttr(this.others, 16067);
        int max = SlideUtils.getMaxFormatIndex();
        if (!AttrUtil.isValid(idx) || idx < 0 || idx > max) {
            return 0;
        }
        return idx;
    }

    public String getFooterText() {
        int idx = AttrUtil.getAttr(this.others, 32744);
        if (!AttrUtil.isValid(idx)) {
            return "";
        }
        return (String) this.document.getValue(24, idx);
    }

    public MasterPage[] getVisibleElements() {
        Vector<MasterPage> v = new Vector<>();
        MasterSlide master;
        MasterPage linked;
        // For each master counted by getVisibleCount, hidden or unused masters are skipped and the
        // others are added, each followed by its linked page. The result is null when nothing is
        // added.
        for (int count = 0; count < this.getVisibleCount(); count++) {
            master = this.getMasterSlide(count);
            if (master.isHiddenMaster() || master.isUnused()) {
                continue;
            }
            v.add(master);
            linked = master.getLinked();
            if (linked != null) {
                v.add(linked);
            }
        }
        if (v.size() > 0) {
            int length = v.size();
            MasterPage[] result = new MasterPage[length];
            for (int j = 0; j < length; j++) {
                result[j] = v.get(j);
            }
            return result;
        }
        return null;
    }

    public ArrayList<EditableObject> getObjectList() {
        return this.objectList;
    }

    public int[] getSlideOrderArray() {
        return this.slideOrder;
    }

    public int getFocusIndex() {
        // Written by setOthersS; an absent key gives -1.
        int index = AttrUtil.getAttr(others, 32698);
        if (!AttrUtil.isValid(index)) {
            return -1;
        }
        return index;
    }

    /**
     * 重新整理图片名称表，只保留仍被引用的图片并重新编号。
     */
    public void rebuildSlideNames() {
        Host host = (Host) this.document.getSharedHost();
        if (host == null) {
            return;
        }

        int nameCount = host.rowLength(110);
        if (nameCount <= 0) {
            return;
        }

        // newSlotIndex maps an old row of table 110 to its new row, holding -1 while the row is
        // unreferenced; move is the next new row to hand out.
        int[] newSlotIndex = new int[nameCount];
        int i = 0;
        int j = 0;
        int move = 0;
        for (i = 0; i < nameCount; i++) {
            newSlotIndex[i] = -1;
        }
        int indexCount = host.rowLength(76);
        TextAnimation obj;
        // Animation effects in shared table 76 come first. Each in-range picture index gets a slot
        // on its first reference and reuses that slot afterwards: indexes 5, 2, 5 give slots 0, 1,
        // 0 and leave move at 2.
        for (i = 0; i < indexCount; i++) {
            obj = (TextAnimation) host.getValue(76, i);
            if (obj != null) {
                j = obj.getImageIndex();
                if (j >= 0 && j < nameCount) {
                    if (newSlotIndex[j] == -1) {
                        // setSoundId takes the new slot number.
                        obj.setSoundId(move);
                        newSlotIndex[j] = move++;
                    } else {
                        obj.setSoundId(newSlotIndex[j]);
                    }
                }
            }
        }

        int count = getSlideIdCount();
        MasterPage element;
        for (i = 0; i < count; i++) {
            element = getSlideElement(i);
            // Master backgrounds below 20 are not picture references. A value of 20 or more names
            // row value - 20, so 23 names row 3 and is rewritten as that row's new slot plus 20.
            j = element.getBackgroundIndex();
            if (j < 20) {
                continue;
            }
            j = j - 20;
            if (newSlotIndex[j] == -1) {
                element.setBackgroundIndex(move + 20);
                newSlotIndex[j] = move++;
            } else {
                element.setBackgroundIndex(newSlotIndex[j] + 20);
            }
        }

        // Slides' own backgrounds follow the same rule as the masters'.
        count = getSlideCount();
        Slide page;
        for (i = 0; i < count; i++) {
            page = getSlideByIndex(i);
            j = page.getBackgroundIndex();
            if (j < 20) {
                continue;
            }
            j = j - 20;
            if (newSlotIndex[j] == -1) {
                page.setBackgroundIndex(move + 20);
                newSlotIndex[j] = move++;
            } else {
                page.setBackgroundIndex(newSlotIndex[j] + 20);
            }
        }

        // 处理样式表中的图片信息。
        count = host.rowLength(29);
        // Shape styles in table 29 refer to a picture by name only: a match in getNames reserves a
        // slot, but the style itself is not rewritten.
        for (i = 0; i < count; i++) {
            ShapeStyle shapeStyle = (ShapeStyle) host.getValue(29, i);
            if (shapeStyle == null) {
                continue;
            }

            final String name = shapeStyle.getDescription();
            if (name != null && name.length() > 0) {
                j = SlideUtils.indexOfName(name, this.getNames());
                if (j >= 0 && j < nameCount) {
                    if (newSlotIndex[j] == -1) {
                        newSlotIndex[j] = move++;
                    }
                }
            }
        }

        if (move > 0) {
            // Referenced rows are gathered in their new order, the table is cleared and refilled
            // from 0, and the names array is rebuilt from the pictures' original paths.
            ImagePictureObject[] namelist = new ImagePictureObject[move];
            for (i = 0; i < nameCount; i++) {
                if (newSlotIndex[i] != -1) {
                    namelist[newSlotIndex[i]] = (ImagePictureObject) host.getValue(110, i);
                }
            }
            host.clearRow(110);
            String[] names = new String[move];
            for (i = 0; i < move; i++) {
                host.setValue(110, i, namelist[i]);
                names[i] = namelist[i].getOriginalPath();
            }
            // As in setNames, the old name array cell is cleared and the new array's row is stored
            // under 16106. storeNames is not called, because table 110 has already been rewritten.
            int ishnm = AttrUtil.getAttr(this.others, 16106);
            if (AttrUtil.isValid(ishnm)) {
                CellRangeUtils.clearCell(this.document.getSharedHost(), 45, ishnm, this.document.getSharedHost().getRevision());
            }
            ishnm = this.document.addValue(45, (Object) names);
            this.others = AttrUtil.setAttr(this.others, 16106, ishnm, false);
        } else {
            // Nothing referenced: the names and table 110 are both cleared.
            this.setNames((String[]) null);
        }
    }

    public int getOutlineSize() {
        // Needs a page view that has a normal view.
        return this.clearElements().getNormalView().getOutlineViewSize();
    }

    public int getActiveSlideIndex() {
        return this.activeSlideIndex;
    }

    public int getActiveObjectIndex() {
        return this.activeObjectIndex;
    }

    public String getActiveText() {
        return this.activeText;
    }

    public int getActiveLeft() {
        return this.activeLeft;
    }

    public int getActiveTop() {
        return this.activeTop;
    }

    public int getActiveRight() {
        return this.activeRight;
    }

    public aa getPrintSetup() {
        return this.printSetup;
    }

    public List<MasterPage> getElementList() {
        return this.getElementListWith(false);
    }

    /**
     * 得到已选择的元素的SlideID，如果当前不存在多选元素，则为当前元素
     *
     * @return 已选择的元素的SlideID
     */
    public int[] getSelectedElementIds() {
        // Returns the stored array itself, not a copy.
        return this.selectedSlideIds == null ? new int[]{this.activeObject} : this.selectedSlideIds;
    }

    /**
     * 获取选中的对象个数
     */
    public int getSelectedCount() {
        if (this.selectedIndexes == null) {
            // No multi-selection counts as 1, even when there is no current slide.
            return 1;
        } else {
            return this.selectedIndexes.length;
        }
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int clampActiveObject() {
        // Pulls activeObject into 0..count-1; with no masters and activeObject 0 or more, the
        // second branch sets it to -1.
        if (this.activeObject < 0) {
            this.activeObject = 0;
        } else if (this.activeObject >= this.getSlideIdCount()) {
            this.activeObject = this.getSlideIdCount() - 1;
        }
        return this.activeObject;
    }

    public MasterPage getActiveElement() {
        // null when no master exists.
        return this.getSlideElement(this.clampActiveObject());
    }

    /**
     * The master whose shared attribute index is key (the key a slide keeps of its master, see
     * Slide.getMasterKey), or null when no master has it.
     */
    public MasterPage findMaster(int key) {
        // An invalid key matches nothing.
        if (!CellRangeUtils.isValid(key)) {
            return null;
        }
        int count = this.getSlideIdCount();
        for (int j = 0; j < count; j++) {
            MasterPage master = this.getSlideElement(j);
            if (master != null && master.getSharedAttrIndex() == key) {
                return master;
            }
        }
        return null;
    }

    public MasterPage[] getSlideElements() {
        // Entries follow slideIds; an empty row gives a null entry.
        int count = this.getSlideIdCount();
        MasterPage[] slides = new MasterPage[count];
        for (int j = 0; j < count; j++) {
            slides[j] = this.getSlideElement(j);
        }
        return slides;
    }

    public com.android.a.a.j getViewSize() {
        // The size is divided by 1000 before scaling, so a width of 720500 counts as 720, and the
        // product is truncated. The same viewSize object is updated and returned each time, so a
        // caller holding it sees later changes.
        int pixel = (int) ((slideWidth / 1000) * MeasureUtil.pixelScale);
        int slidePixel = (int) ((slideHeight / 1000) * MeasureUtil.pixelScale);
        if (this.viewSize == null) {
            this.viewSize = new com.android.a.a.j(pixel, slidePixel);
        } else {
            this.viewSize.a(pixel, slidePixel);
        }
        return this.viewSize;
    }

    public com.android.a.a.j getDisplaySize() {
        int pixel = (int) ((slideWidth / 1000) * MeasureUtil.pixelScale);
        int slidePixel = (int) ((slideHeight / 1000) * MeasureUtil.pixelScale);

        if (this.viewSize == null) {
            this.viewSize = new com.android.a.a.j(pixel, slidePixel);
        } else {
            this.viewSize.a(pixel, slidePixel);
        }
        // Current groups of type 3, 5 or 2 get the fixed standard size instead, though viewSize is
        // still updated.
        if (this.getCurrentGroup() != null) {
            int type = this.getCurrentGroup().getType();
            if (type == 3 || type == 5 || type == 2) {
                return getStandardSize();
            }
        }
        return this.viewSize;
    }

    /**
     * @return 适合窗口的比例
     */
    public float getFitScale() {
        // The smaller of the app view's width and height, divided by the slide's pixel width, less
        // minScale.
        float scale = Math.min(MainApp.getInstance().getViewWidth(), MainApp.getInstance().getViewHeight())
                / this.getWidthPx() - this.minScale;
        return scale;
    }

    // 缩略图比例
    public float getThumbScale() {
        // Four times the window fit, less minScale.
        return this.computeFitScale() * 4 - this.minScale;
    }

    // 计算适合窗口显示的比例
    public float computeFitScale() {
        int outlineWidth;
        // On desk builds other than the mini pad, a 14 dp margin is kept.
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            outlineWidth = MeasureUtil.dpToPx(this.pageView.getContext(), 14.0F);
        } else {
            outlineWidth = 0;
        }

        float scaleX;
        int height;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape the outline pane
        // takes width, otherwise it takes height. Example in portrait with no margin: width 1080
        // over a slide width of 720 gives 1.5; height 1920 less an outline of 300, over a slide
        // height of 540, gives 3.0; the result is 1.5.
        if (MainApp.getInstance().getResources().getConfiguration().orientation == 2) {
            scaleX = (MainApp.getInstance().getWidth() - outlineWidth - this.getOutlineSize()) * 1f / this.getWidthPx();
            height = MainApp.getInstance().getHeight();
        } else {
            scaleX = (MainApp.getInstance().getWidth() - outlineWidth) * 1f / this.getWidthPx();
            height = MainApp.getInstance().getHeight() - outlineWidth;
            // In portrait the margin has already been taken from the height, and the outline size
            // takes its place in the subtraction below.
            outlineWidth = this.getOutlineSize();
        }
        float scale = Math.min(scaleX, (height - outlineWidth) * 1f / this.getHeightPx());
        return scale;
    }

    public com.android.a.a.j getStandardSize() {
        // Built once from the default size 720000 x 540000 at the pixelScale of the first call and
        // kept; releaseResources drops it.
        if (this.slideSizeCache == null) {
            this.slideSizeCache = new com.android.a.a.j((int) (MeasureUtil.pixelScale * 720000.0F / 1000.0F),
                    (int) (MeasureUtil.pixelScale * 540000.0F / 1000.0F));
        }
        return this.slideSizeCache;
    }

    public PStyle getPStyleInstance() {
        if (this.pStyle == null) {
            this.pStyle = new PStyle(this);
        }
        return this.pStyle;
    }

    public int getSlideWidthPx() {
        return this.getSlideWidth();
    }

    public int getSlideHeightPx() {
        return this.getSlideHeight();
    }

    /**
     * 设置编辑模式。
     */
    public void setModeNormal() {
        this.docMode = MODE_EDIT;
    }

    public boolean isModeEdit() {
        return this.docMode == MODE_EDIT;
    }

    public void setModeView() {
        this.docMode = MODE_NORMAL;
    }

    /**
     * 判断是否是查看模式。
     */
    public boolean isModeView() {
        return this.docMode == MODE_VIEW;
    }

    public void setModePreview() {
        this.docMode = MODE_PREVIEW;
    }

    public boolean isModePreview() {
        return this.docMode == MODE_PREVIEW;
    }

    public int getVisibleCount() {
        // Position 0 always counts, whatever its type; later positions count when their type is 0.
        // With no masters this still gives 1.
        int count = 1;
        for (int j = 1; j < this.getSlideIdCount(); j++) {
            if (this.getSlideElement(j).getType() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取所有名稱。
     *
     * @return 所有名稱。
     */
    public String[] getNames() {
        // The picture table 110 wins, and its empty rows leave null names. Only when the table has
        // no rows does the name array in table 45 under key 16106 serve.
        int nameCount = this.getDocumentData().rowLength(110);
        if (nameCount > 0) {
            String[] names = new String[nameCount];
            for (int j = 0; j < nameCount; j++) {
                ImagePictureObject image = (ImagePictureObject) this.document.getValue(110, j);
                if (image != null) {
                    names[j] = image.getOriginalPath();
                }
            }
            return names;
        }

        int index = AttrUtil.getAttr(this.others, 16106);
        if (!AttrUtil.isValid(index)) {
            return null;
        }
        return (String[]) this.document.getValue(45, index);
    }

    public boolean isLinkFlag() {
        int ld = AttrUtil.getAttr(this.others, 16108);
        if (!AttrUtil.isValid(ld)) {
            return false;
        }
        return ld != 0;
    }

    public int getDisplayCount() {
        // Key 16109, written by setOthersN; an absent key gives 0.
        int idx = AttrUtil.getAttr(this.others, 16109);
        if (!AttrUtil.isValid(idx)) {
            return 0;
        }
        return idx;
    }

    @Override
    public int getSlideHeight() {
        if (this.slideHeight < 72000) {
            return 72000;
        } else if (this.slideHeight > 4031433) {
            return 4031433;
        }
        return this.slideHeight;
    }

    public int elementIndex(MasterPage element) {
        // Identity comparison, unlike indexOfElement, which compares ids.
        for (int j = 0; j < this.getSlideIdCount(); j++) {
            if (element == this.getSlideElement(j)) {
                return j;
            }
        }
        return -1;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * 设置当前索引。
     */
    @Override
    public void setCurrentIndex(int currentIndex) {
        this.activeSlide = currentIndex;
        if (currentIndex < 0) {
            this.activeSlide = -1;
        } else if (currentIndex > this.getSlideCount()) {
            this.activeSlide = this.getSlideCount() - 1;
        }
        // Any multi-selection is dropped.
        this.selectedIndexes = null;

        // The slide's order id is recorded in the recent-slides history, which may release an
        // older slide's elements.
        ShapeGroup2 slide = this.getSlideByIndex(currentIndex);
        if (slide != null) {
            if (this.slideHistory == null) {
                this.slideHistory = new RecentSlides();
            }
            this.slideHistory.touch(slide.getOrder());
        }
    }

    /**
     * 设置幻灯片的宽和高，并据此更新视图尺寸
     */
    public void setSlidePixels(int width, int height) {
        this.setSlideWidth(width);
        this.setSlideHeight(height);
        // Pixels divide by 1000 before scaling, as in getViewSize.
        this.setViewSize((int) ((width / 1000) * MeasureUtil.pixelScale), (int) ((height / 1000) * MeasureUtil.pixelScale));
    }

    public void setHost(final Host doc) {
        this.document = doc;
    }

    public void setTitleKey(final String key) {
        // Each call appends a new row to table 24 and points key 32742 at it; the old row is left
        // where it is.
        int idx = this.document.addValue(24, key);
        this.others = AttrUtil.setAttr(this.others, 32742, idx, false);
    }

    public void setReadOnlyState(final boolean b) {
        if (this.document == null) {
            return;
        }
        // Both the host and its shared host change state.
        this.document.setReadOnly(b);
        this.document.getSharedHost().setReadOnly(b);
    }

    public void setFloatsC(final float[] floats) {
        int index = AttrUtil.getAttr(this.others, 32738);
        int idx;
        if (!AttrUtil.isValid(index)) {
            idx = this.document.addValue(35, floats);
            this.others = AttrUtil.setAttr(this.others, 32738, idx, false);
        } else {
            this.document.setValue(35, index, floats);
        }
    }

    /**
     * 设置当前页选中的页面
     *
     * @param selectedIndexes 当前选择的索引号
     */
    public void setSelectedIndexes(final int[] selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
        // Event 311 fires only when pendingCheck is on and more than one slide is selected.
        if (pendingCheck && selectedIndexes != null && selectedIndexes.length > 1) {
            SelectionEvent evt = new SelectionEvent(this, 311);
            dispatchModelEvent(evt);
        }
    }

    public double getPrevScale() {
        return this.zoomFactor;
    }

    @Override
    public Object call(final int code, final Object param) {
        return null;
    }

    public ObjectIndex getObjectIndex() {
        return this.findMasterSlide(false);
    }

    @Override
    public DoorsObject clone(final DoorsRecord srcModel, final int type, final DoorsRecord destModel, final int type2, final int stage) {
        // The copy is rebound to the destination host; clone() has already dropped the old one.
        PresentationModel model = (PresentationModel) this.clone();
        if (model == null) {
            return null;
        }
        model.setHost((Host) destModel);
        return model;
    }

    @Override
    public Object clone() {
        PresentationModel s = (PresentationModel) super.clone();
        // The arrays are copied, so reordering either model leaves the other's order alone.
        if (this.slideIds != null) {
            s.slideIds = this.slideIds.clone();
        }
        if (this.slideOrder != null) {
            s.slideOrder = this.slideOrder.clone();
        }
        // A copy taken outside edit and preview mode is switched with setModeView.
        if (!this.isModeEdit() && !this.isModePreview()) {
            s.setModeView();
        }
        // The host, view, controller, caches and selections are dropped, so the copy must be bound
        // to a host again; the five-argument clone does this.
        s.pStyle = null;
        s.listeners = null;
        s.viewSize = null;
        s.document = null;
        s.viewController = null;
        s.document2 = null;
        s.pageView = null;
        s.slideHistory = null;
        s.masterSlide = null;
        s.masterNote = null;
        s.defaultText = null;
        s.imageLib = null;
        s.selectedIndexes = null;
        s.selectedSlideIds = null;
        s.slideSizeCache = null;
        s.altSizeCache = null;
        s.pStyle = null;
        s.textStyleCache = null;
        s.seriesA = null;
        s.seriesB = null;
        return s;
    }

    @Override
    public int getWidth2() {
        // 720000 in landscape and 540000 otherwise, divided by 1000 and multiplied by pixelScale:
        // 720 or 540 at a pixelScale of 1. getHeight2 uses the opposite choice.
        float pxs = this.isLandscape() ? 720000.0f : 540000.0f;
        return (int) (MeasureUtil.pixelScale * pxs / 1000.0F);
    }

    public void setGridSpacingY(float gridSpacingY) {
        this.gridSpacingY = gridSpacingY;
    }

    public void removeSlideAt(int index) {
        int max = this.getSlideCount();
        // Out-of-range positions are ignored. Removing the last position moves the current slide
        // to the new last one, and an empty show gets -1; other removals leave activeSlide
        // unchanged.
        if (index >= 0 && index < max) {
            this.slideOrder = ArrayOps.removeAt(this.slideOrder, index);
            if (index == (max - 1)) {
                this.activeSlide = max - 2;
            }
            if (this.getSlideCount() == 0) {
                this.activeSlide = -1;
            }
        }
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        if (this.viewSize == null) {
            this.viewSize = new com.android.a.a.j(viewWidth, viewHeight);
        } else {
            this.viewSize.a(viewWidth, viewHeight);
        }
    }

    public void setHeaderKey(String key) {
        int idx = this.document.addValue(24, key);
        this.others = AttrUtil.setAttr(this.others, 32743, idx, false);
    }

    public void setGlobalFlagA(final boolean flagA) {
        GlobalFlags.setFlagA(flagA);
    }

    public void setFloatsD(final float[] floats) {
        int index = AttrUtil.getAttr(this.others, 32739);
        int idx;
        if (!AttrUtil.isValid(index)) {
            idx = this.document.addValue(35, floats);
            this.others = AttrUtil.setAttr(this.others, 32739, idx, false);
        } else {
            this.document.setValue(35, index, floats);
        }
    }

    public void setSlideIds(int[] slideIds) {
        // The array is kept as given, not copied.
        this.slideIds = slideIds;
    }

    /** The application's main control, or null while no application runs (a show on its own). */
    public emo.main.MainControl getMainControl() {
        return MainApp.getInstance() == null ? null : MainApp.getInstance().getMainControl();
    }

    /** The ids of the visible slides, in show order. */
    public int[] getSlideIds() {
        return this.slideIds;
    }

    @Override
    public void dispose() {
        // A second call returns here, because the first one cleared document.
        if (this.document == null) {
            return;
        }
        this.listeners = null;
        this.viewSize = null;
        this.document = null;
        this.viewController = null;
        if (this.document2 != null) {
            this.document2.dispose();
            this.document2 = null;
        }
        this.pageView = null;
        this.slideHistory = null;
        if (this.imageLib != null) {
            this.imageLib.dispose();
            this.imageLib = null;
        }
        this.selectedIndexes = null;
        this.selectedSlideIds = null;
        this.slideSizeCache = null;
        if (this.pStyle != null) {
            this.pStyle.dispose();
        }
        this.pStyle = null;
        this.textStyleCache = null;
        this.seriesA = null;
        this.seriesB = null;
        // Also resets the app-wide presentation clipboard and the paste manager.
        PresentationClipboard.resetInstance();
        PasteManager.clear();
    }

    @Override
    public int getHeight2() {
        float pixels = this.isLandscape() ? 540000.0f : 720000.0f;
        return (int) (MeasureUtil.pixelScale * pixels / 1000.0F);
    }

    /**
     * 获取指定的占位符，触发加载机制替换占位符的内存对象
     */
    public SlidePlaceholder getPlaceholderAt(int index) {
        // null for positions outside the show or for an empty slide row.
        if ((index < 0) || (index >= getSlideCount())) {
            return null;
        }
        Slide currentElement = getSlideByIndex(index);
        if (currentElement == null) {
            return null;
        }
        int slidePageId = currentElement.getId();
        // Placeholder pages live in table 105 under the slide's id. Unless dirty5 is set, the page
        // is bound to the slide and the model on each lookup.
        SlidePlaceholder slidePlaceholder = (SlidePlaceholder) document.getObject(105, slidePageId);
        if (slidePlaceholder != null && !slidePlaceholder.dirty5) {
            slidePlaceholder.setSlide2(currentElement);
            slidePlaceholder.attachToModel(this);
        }
        return slidePlaceholder;
    }

    public void setGridSpacingX(float gridSpacingX) {
        this.gridSpacingX = gridSpacingX;
    }

    public void setAttrByType(int width, int order) {
        // order 0 and 1 use keys 32699 and 32700 and anything else uses 32701; getOthersFlag reads
        // them back.
        switch (order) {
            case 0:
                this.others = AttrUtil.setAttr(this.others, 32699, width, false);
                break;
            case 1:
                this.others = AttrUtil.setAttr(this.others, 32700, width, false);
                break;
            default:
                this.others = AttrUtil.setAttr(this.others, 32701, width, false);
                break;
        }
    }

    public void setFooterKey(String key) {
        int idx = this.document.addValue(24, key);
        this.others = AttrUtil.setAttr(this.others, 32744, idx, false);
    }

    public void setGlobalFlagB(final boolean flagB) {
        GlobalFlags.setFlagB(flagB);
    }

    public void setSlideOrder(int[] slideOrder) {
        this.slideOrder = slideOrder;
    }

    @Override
    public int getHeightPx() {
        // Uses the stored height without the clamp, divided by 1000 before scaling.
        return (int) (((slideHeight) / 1000) * MeasureUtil.pixelScale);
    }

    /**
     * 获取指定的占位符，或创建相应的占位符
     *
     * @param index 索引位置。
     */
    public SlidePlaceholder getOrCreatePlaceholder(int index) {
        if ((index < 0) || (index >= getSlideCount())) {
            return null;
        }
        Slide currentElement = getSlideByIndex(index);
        int slidePageId = currentElement.getId();
        // A missing page is created and initialised for the slide; an existing one is bound as in
        // getPlaceholderAt.
        SlidePlaceholder slidePlaceholder = (SlidePlaceholder) document.getObject(105, slidePageId);
        if (slidePlaceholder == null) {
            slidePlaceholder = new SlidePlaceholder();
            slidePlaceholder.setSlide2(currentElement);
            slidePlaceholder.init(this, currentElement);
        } else {
            if (!slidePlaceholder.dirty5) {
                slidePlaceholder.setSlide2(currentElement);
                slidePlaceholder.attachToModel(this);
            }
            // Placeholder 12 is added when missing, but only when the owner is not locked and the
            // model is in none of edit, view and preview mode.
            if (slidePlaceholder.findPlaceholder(12) == null && !slidePlaceholder.getOwner().isLocked() && !isModeView() && !isModeEdit() && !isModePreview()) {
                slidePlaceholder.addPlaceholder(slidePlaceholder.createPlaceholder(12));
            }
        }
        return slidePlaceholder;
    }

    public void setActiveText(String text) {
        this.activeText = text;
    }

    public void setShowRuler(boolean b) {
        this.showRuler = b;
    }

    @Override
    public void fireStateChangeEvent(final Object obj) {
        // Only ShapeSelectionEvent objects are handled; anything else is ignored.
        if (obj instanceof ShapeSelectionEvent) {
            ShapeSelectionEvent event = (ShapeSelectionEvent) obj;
            Object[] list = this.listeners.getListenerList();
            for (int i = list.length - 2; i >= 0; i -= 2) {
                if (list[i] == StateListener.class) {
                    StateListener listener = (StateListener) list[i + 1];
                    listener.stateChanged(event);
                }
            }
            EditableObject[] objs = event.getShapes();
            // When the first shape's parent group is of type 4, that group's links are refreshed.
            if (objs != null && objs[0] != null && objs[0].getParentGroup() != null && objs[0].getParentGroup().getType() == 4) {
                PasteLinkUtil.refreshLinks(objs[0].getParentGroup());
            }
            ShapeSelectionEvent.recycle(event);

            // Type 10001 makes the host read-only; type 2, a selection change, stops a playing
            // projector.
            if (event != null && event.getType() == 10001) {
                setReadOnlyState(true);
            } else if (event.getType() == 2) {
                // 选择改变的话 要把动画停止掉
                PresentationView pView = clearElements();
                AnimaticController controller = null;
                if (pView != null) {
                    controller = pView.getProjector();
                }
                if (controller != null && controller.isPlaying()) {
                    controller.setPlaying(false);
                }
            }
        }
    }

    @Override
    public void fireUndoableEditUpdate(final Edit e, final String editName) {
        // Needs a page view for its undo manager; a null edit is ignored.
        if (e != null) {
            this.pageView.getUndoManager().addEdit(e, editName);
        }
    }

    @Override
    public int getWidthPx() {
        return (int) (((slideWidth) / 1000) * MeasureUtil.pixelScale);
    }

    public Slide getSlideByIndex(final int index) {
        // null without a host or for a position outside the show.
        if (this.document != null && index >= 0 && index < this.getSlideCount()) {
            int slideOrder_ = this.slideOrder[index];
            return (Slide) this.document.getObject(104, slideOrder_);
        }
        return null;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * 获取所有对象。
     */
    @Override
    public EditableObject[] getAllObjects(final boolean LinkedObjectFlag) {
        EditableObject[] array;
        // The flag is not used. Objects of all slides are gathered in show order, and null is
        // returned when there are none.
        int slideCount = (this.slideOrder == null ? 0 : this.slideOrder.length);
        if (slideCount > 0) {
            ArrayList scList = new ArrayList();
            for (int i = 0; i < slideCount; i++) {
                array = this.getSlideByIndex(i).getObjects();
                if (array != null) {
                    for (int j = 0; j < array.length; j++) {
                        scList.add(array[j]);
                    }
                }
            }
            int len = scList.size();
            if (len == 0) {
                return null;
            }
            return (EditableObject[]) scList.toArray(new EditableObject[len]);
        }

        return null;
    }

    @Override
    public EditableObject[] getAllObjectsForTabAction() {
        return this.getCurrentObjects();
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public byte[] getBytes(final DoorsRecord document_, int type) {
        return null;
    }

    @Override
    public EditableObject[] getCurrentObjects() {
        ShapeGroup2 group = this.getCurrentGroup();
        if (group != null) {
            return group.getObjects();
        }
        return null;
    }

    @Override
    public int getDoorsObjectType() {
        return 2686976;
    }

    @Override
    public double getGridHeight() {
        return getSlideScale() * 0.39370078740157477 * MeasureUtil.gridScale;
    }

    @Override
    public double getGridWidth() {
        return getSlideScale() * 0.39370078740157477 * MeasureUtil.gridScale;
    }

    @Override
    public int getInternalType() {
        return 2686976;
    }

    /**
     * 获取图层索引
     */
    @Override
    public int getLayer(EditableObject co) {
        if (this.getCurrentGroup() != null) {
            // -1 when there is no current group.
            return this.getCurrentGroup().indexOf(co);
        }
        return -1;
    }

    @Override
    public com.android.a.a.d.n getOrigin() {
        // The slide centre in pixels; the integer divisions by 1000 and by 2 come first, so 720000
        // gives 360 times pixelScale.
        return new com.android.a.a.d.n.a(this.getSlideWidth() / 1000 / 2 * MeasureUtil.pixelScale,
                this.getSlideHeight() / 1000 / 2 * MeasureUtil.pixelScale);
    }

    @Override
    public int getUnCompatibleAttributeWithMSOffice() {
        // Flags: 2 when AppSettings reports a format for the owner, 1 for any object of type 24,
        // and 16 for any object of types 25 to 27. Example: one type 24 object and one type 26
        // object with no format give 17; with no host the result is 0.
        int settingInfo = 0;

        if (this.document != null) {
            settingInfo = AppSettings.hasFormatFor(this.document.getOwner(), this.document.getRevision()) ? 2 : 0;
            int slideSize = this.getSlideCount();
            for (int i = 0; i < slideSize; i++) {
                EditableObject[] objs = this.getSlideByIndex(i).getObjects();
                for (int j = 0; objs != null && j < objs.length; j++) {
                    if (objs[j].getObjectType() == 24) {
                        settingInfo = settingInfo | 1;
                    } else if (objs[j].getObjectType() == 26 || objs[j].getObjectType() == 25 || objs[j].getObjectType() == 27) {
                        settingInfo = settingInfo | 16;
                    }
                }
            }
        }
        return settingInfo;
    }

    /**
     * 取得页面的位置索引
     */
    public int getSlideOrderAt(int index) {
        // -1 outside the show; otherwise the slide's row in table 104.
        if (index < 0 || index >= this.getSlideCount()) {
            return -1;
        }
        return this.slideOrder[index];
    }

    @Override
    public Host getDocumentData() {
        return (Host) this.document.getSharedHost();
    }

    /**
     * 设置约束网格标记。
     */
    public void setConstrainGrid(boolean show) {
        this.others = AttrUtil.setAttr(this.others, 16050, show ? 1 : 0, false);
    }

    @Override
    public int getObjectCountValue() {
        return this.objectCount;
    }

    /**
     * 根据页面ID查找对应页面
     */
    public Slide findSlideById(int slideId) {
        // Matches getOrder, not getId, with a linear walk over the show.
        if (this.document == null) {
            return null;
        }
        Slide slide;
        int order;
        for (int i = 0; i < getSlideCount(); i++) {
            slide = getSlideByIndex(i);
            order = slide.getOrder();
            if (order == slideId) {
                return slide;
            }
        }
        return null;
    }

    /**
     * 设置网格显示标记。
     */
    public void setShowGridFlag(boolean value) {
        this.others = AttrUtil.setAttr(this.others, 16051, value ? 1 : 0, false);
    }

    @Override
    public Edit insertObject(int index, EditableObject object, int type) {
        if (object == null) {
            return null;
        }
        ShapeGroup2 group = this.getCurrentGroup();
        if (group == null) {
            return null;
        }
        // -1 appends after the group's last child.
        if (index == -1) {
            index = group.getChildCount();
        }
        // An object that has no id yet is inserted with type 0.
        if (object.getObjectId() < 0) {
            type = 0;
        }
        // The edit is made before the child is added, as in addObject.
        StringInsertEdit edit = new StringInsertEdit(group, object, index, type);
        group.addChild(index, object, type);
        return edit;
    }

    @Override
    public Edit insertObjects(EditableObject[] objects, int index, int type, boolean undoable) {
        ShapeGroup2 group = this.getCurrentGroup();
        if (group == null) {
            return null;
        }
        if (index == -1) {
            index = group.getChildCount();
        }
        // The children are added either way; an edit is returned only when undoable is set.
        group.addChildren(index, objects, type);
        if (undoable) {
            return new StringInsertEdit(group, objects, index, type);
        }
        return null;
    }

    @Override
    public boolean isConstrainGrid() {
        return this.isConstrainGridEnabled();
    }

    @Override
    public PageElement getActiveSlideObject() {
        // Returns the background settings from table 103.
        return this.loadMasterSlide();
    }

    public Slide getSlideById(int slideId) {
        return (Slide) this.document.getObject(104, slideId);
    }

    public void setAutoFitWidth(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16095, b ? 1 : 0, false);
    }

    @Override
    public int getSlideCount() {
        // The length of slideOrder, not the slideCount row counter.
        if (this.slideOrder != null) {
            return this.slideOrder.length;
        }
        return 0;
    }

    public int findSlideIndex(final int id) {
        // Matches getOrder, as findSlideById does, but returns the position; -1 when no slide
        // matches.
        for (int i = 0; i < this.getSlideCount(); i++) {
            if (this.getSlideByIndex(i).getOrder() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setAutoFitHeight(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16096, b ? 1 : 0, false);
    }

    @Override
    public int getFirstIndex() {
        int idx = AttrUtil.getAttr(this.others, 16094);
        // An absent key gives 1, so slide numbers start at 1 by default.
        if (!AttrUtil.isValid(idx)) {
            return 1;
        }
        return idx;
    }

    public void setSelectionIndexAlt(int index) {
        this.selectionIndex = index;
    }

    public void setLockedFlag(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16097, b ? 1 : 0, false);
    }

    @Override
    public int getCurrentIndex() {
        return this.activeSlide;
    }

    public MasterPage getMasterAt(int e) {
        return (MasterPage) this.document.getObject(101, e);
    }

    public void setHidden3(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16098, b ? 1 : 0, false);
    }

    @Override
    public PageElement getNextSlide() {
        return this.getCurrentGroup();
    }

    public void setFirstIndexAndNotify(int index) {
        this.setFirstIndex(index);
        // Event 124 is dispatched after the change.
        SelectionEvent evt = new SelectionEvent(this, 124);
        this.dispatchModelEvent(evt);
    }

    public void setAutoFit(boolean b) {
        this.autoFit = b;
    }

    /** Whether the view scale still equals the fitted scale, so the slide keeps fitting the view. */
    public void setScaleMatched(boolean matched) {
        // choice: a matched scale is the auto-fit state that PageGestureHandler clears on zoom
        setAutoFit(matched);
    }

    @Override
    public Host getModel() {
        return this.document;
    }

    public void setActiveObjectIdAndNotify(int slideId) {
        this.setActiveObjectId(slideId);
        SelectionEvent evt = new SelectionEvent(this, 126);
        this.dispatchModelEvent(evt);
    }

    public void setLandscape(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16101, b ? 1 : 0, false);
    }

    /**
     * 从选择列表中获取元素列表。
     *
     * @return 元素列表，需要时包含关联元素。
     */
    public List<MasterPage> getElementListWith(final boolean LinkedObjectFlag) {
        MasterPage[] slides = this.getSelectedObjects();
        List<MasterPage> list = new LinkedList<>();
        int len = slides.length;
        for (int i = 0; i < len; i++) {
            list.add(slides[i]);
        }
        // Each linked page not yet in the list goes just before or just after its page, as
        // isLinkedBefore says: a master M whose layout L is linked after it gives [M, L].
        if (LinkedObjectFlag) {
            for (int i = 0; i < len; i++) {
                MasterPage linkTo = slides[i].getLinked();
                if (linkTo != null && !list.contains(linkTo)) {
                    int index = list.indexOf(slides[i]);
                    if (index >= 0) {
                        index = linkTo.isLinkedBefore() ? index : index + 1;
                        list.add(index, linkTo);
                    }
                }
            }
        }

        return list;
    }

    public void setZoomMode(int mode) {
        this.zoomMode = mode;
    }

    @Override
    public boolean isModified() {
        // True while bit 0 of flags is clear.
        return (this.flags & 0x1) == 0;
    }

    @Override
    public void prepareMove(final DoorsRecord srcModel, final int type, final DoorsRecord destModel, final int type2, final int stage, final int stage2) {
        super.prepareMove(srcModel, type, destModel, type2, stage, stage2);
        // After the base class moves the object, the destination becomes this model's host.
        this.document = (Host) destModel;
    }

    @Override
    public Slide getCurrentSlide() {
        return this.getActiveSlide2();
    }

    public void removeElementAt(final int index) {
        if (index >= 0 && index < this.getSlideIdCount()) {
            MasterPage element = this.getSlideElement(index);
            // Both sides of a link are cleared before the id is dropped; the page itself stays in
            // table 101.
            if (element.isLinked()) {
                element.getLinked().setLinked((MasterPage) null);
                element.setLinked((MasterPage) null);
            }
            this.slideIds = ArrayOps.removeAt(this.slideIds, index);
        }
    }

    public void setLinkFlag(boolean state) {
        this.others = AttrUtil.setAttr(this.others, 16108, state ? 1 : 0, false);
    }

    public void setSlideWidth(final int slideWidth) {
        this.slideWidth = slideWidth;
    }

    public void setShowLabels(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16111, b ? 1 : 0, false);
    }

    @Override
    public int[] getSelectionIndexesArray() {
        int currentIndex = this.activeSlide;
        // null without a current slide; otherwise the stored array itself, or the current position
        // alone.
        if (currentIndex == -1) {
            return null;
        }
        return (this.selectedIndexes == null ? new int[]{currentIndex} : this.selectedIndexes);
    }

    @Override
    public Edit removeObject(EditableObject co, int type) {
        int focusType = this.clearElements().getCurrentFocusView();

        CompoundEdit edit = new CompoundEdit();
        // In focus views 2 and 5, for objects other than type 20, the controller's remove edit
        // comes first; the model's removal follows in the same compound edit.
        if ((focusType == 2 || focusType == 5) && co != null && co.getObjectType() != 20) {
            edit.addEdit(this.viewController.createRemoveEdit(new EditableObject[]{co}));
        }
        edit.addEdit(this.removeObjects(new EditableObject[]{co}, type));
        edit.end();
        return edit;
    }

    @Override
    public Edit removeObjects(EditableObject[] objs, int type) {
        CompoundEdit edit = null;
        if (objs != null && objs.length != 0) {
            // The group comes from the first object, or from the current group when that object
            // has none, and all objects are taken to share it.
            ShapeGroup2 group = (ShapeGroup2) objs[0].getParentGroup();
            group = group == null ? this.getCurrentGroup() : group;
            if (group == null) {
                return null;
            }
            edit = new CompoundEdit();
            // The child ids taken before and after attachChildren let the undo edit restore the
            // order.
            int[] order = group.getChildIds();
            group.attachChildren(objs);
            int[] order2 = group.getChildIds();
            edit.addEdit(new UndoRemoveEdit(group, objs, order, order2, type));
            // Type 0 also records the removal of the objects' links.
            if (type == 0) {
                edit.addEdit(this.document.getOwner().getLinkManager().createRemoveEdit(this.document.getSharedHost(), objs));
            }
            edit.end();
        }
        return edit;
    }

    @Override
    public void removeStateChangeListener(final StateListener l) {
        this.listeners.remove(StateListener.class, l);
    }

    @Override
    public Document2 getDocument2() {
        return this.document2;
    }

    public void setSlideHeight(int slideHeight2) {
        this.slideHeight = slideHeight2;
    }

    public void setShowPageNumbers(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16112, b ? 1 : 0, false);
    }

    @Override
    public void setObjectID(final EditableObject object) {
        object.setObjectId(object.getObjectId());
    }

    @Override
    public int getZoomPercent() {
        return this.zoomPercentDefault;
    }

    public void setHeaderHeight(int i) {
        this.headerHeight = i;
    }

    public void setShowDate(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16113, b ? 1 : 0, false);
    }

    @Override
    public int getViewMode() {
        return this.viewMode;
    }

    public void setTopMargin(int i) {
        this.topMargin = i;
    }

    public void setShowFooter(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16061, b ? 1 : 0, false);
    }

    @Override
    public PresentationView getView() {
        return this.clearElements();
    }

    /** The presentation's view, as getView. */
    public PresentationView getView3() {
        return getView();
    }

    public void setPageNumberStart(int i) {
        this.pageNumberStart = i;
    }

    public void setPrintHidden(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16062, b ? 1 : 0, false);
    }

    @Override
    public STWord getOutlinePaneWord() {
        return this.pageView.getOutlinePane();
    }

    public String getDisplayName(final boolean autoName) {
        // The title key 32742 names a row of table 24; an absent key gives an empty name.
        int idx = AttrUtil.getAttr(this.others, 32742);
        String name;
        if (!AttrUtil.isValid(idx)) {
            name = "";
        } else {
            name = (String) this.document.getValue(24, idx);
        }
        // With autoName set, an empty name is replaced by a label formatted from the 16067 and
        // 16063 settings.
        if (autoName && (name == null || name.length() == 0)) {
            return SlideHelper.formatLabel(this.getMaxIndex(), this.getStartIndex());
        }
        return name;
    }

    public void setRightMargin(int i) {
        this.rightMargin = i;
    }

    @Override
    public STWord getNotePane() {
        if (this.pageView == null) {
            return null;
        }
        return this.pageView.getNotePane();
    }

    public void setFirstIndex(int i) {
        this.others = AttrUtil.setAttr(this.others, 16094, i, false);
    }

    public void setAutoFitFlag(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16065, b ? 1 : 0, false);
    }

    @Override
    public int getCurrentFocusView() {
        return this.pageView.getCurrentFocusView();
    }

    public void setActiveObjectId(final int index) {
        // hasActiveObjectId returns false, so -1 is stored whatever index is given.
        int idx = !this.hasActiveObjectId() ? -1 : index;
        this.others = AttrUtil.setAttr(this.others, 16627, idx, false);
    }

    public void setBackgroundFlag(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16066, b ? 1 : 0, false);
    }

    @Override
    public ShapePainter getTool() { // ViewController.getTool: the painter LayoutUpdater asks for the default text view
        // Built on first request and kept; setDefaultText replaces it.
        if (this.defaultText == null) {
            this.defaultText = new DefaultText();
        }
        return this.defaultText;
    }

    public void setAlignMode(final int b) {
        this.others = AttrUtil.setAttr(this.others, 16053, b, false);
    }

    public void setCenteredFlag(final boolean b) {
        this.others = AttrUtil.setAttr(this.others, 16099, b ? 1 : 0, false);
    }

    // 记录最近访问的页面ID，槽位3为最新，超出时释放最早的页面
    public class RecentSlides {
        /**
         * -1 marks an empty slot. The constructor starts with [-1,-1,-1,0], so id 0 counts as the
         * newest at first.
         */
        protected int[] slots;

        public RecentSlides() {
            this.slots = new int[4];
            Arrays.fill(this.slots, -1);
            this.slots[3] = 0;
        }

        private void refreshSlots() {
            Hashtable<String, Integer> headerTable = new Hashtable<>();
            // Slots 1 to 3 whose slide no longer exists are emptied.
            for (int j = 1; j < this.slots.length; j++) {
                Slide slide = findSlideById(this.slots[j]);
                if (slide != null) {
                    headerTable = slide.collectNames(headerTable);
                } else {
                    this.slots[j] = -1;
                }
            }
        }

        public void touch(final int slideId) {
            boolean needReset = false;
            int slideIndex = -1;

            // Looks for the id and notes any empty slot seen before it.
            for (int j = 0; j < 4; j++) {
                if (slots[j] == -1) {
                    needReset = true;
                }
                if (slots[j] == slideId) {
                    slideIndex = j;
                    break;
                }
            }

            // Already the newest: nothing changes.
            if (slideIndex == 3) {
                return;
            }

            // Found: the later ids move down one slot and the id goes to slot 3, so [4,7,2,9]
            // touched with 7 gives [4,2,9,7].
            if (slideIndex >= 0) {
                for (int j = slideIndex; j < 3; j++) {
                    this.slots[j] = this.slots[j + 1];
                }
                this.slots[3] = slideId;
            } else {
                // A new id with every slot full releases the oldest slide's elements before the
                // shift: [4,7,2,9] touched with 5 releases slide 4 and gives [7,2,9,5].
                if (!needReset) {
                    releaseSlot(this.slots[0]);
                    this.refreshSlots();
                }
                for (int j = 0; j < 3; j++) {
                    this.slots[j] = this.slots[j + 1];
                }
                this.slots[3] = slideId;
            }
        }

        protected void releaseSlot(int id) {
            // Looked up by order id; a slide that no longer exists is skipped.
            Slide page = findSlideById(id);
            if (page != null) {
                page.releaseElements();
            }
        }
    }

    /** The sheet that holds the slides' data, set when the presentation is loaded. */
    private transient app.doors.DoorsRecord slideSheet;

    @Override
    public app.doors.DoorsRecord getSlideSheet() {
        return slideSheet;
    }

    @Override
    public void setSlideSheet(app.doors.DoorsRecord sheet) {
        this.slideSheet = sheet;
    }

    /** Makes the slide at the index the current one. */
    @Override
    public void setIndex(int index) {
        setCurrentIndex(index);
    }

    @Override
    public void fireSelectionEvent(SelectionEvent event) {
        dispatchModelEvent(event);
    }

    /** The slide size in the units slide shapes are laid out in. */
    public com.android.a.a.j getSlideSize() {
        return new com.android.a.a.j(getViewSize());
    }

    /** The view's paint mode (zoomLevel; the slide zoom is slideZoom). */
    public int getZoom() {
        return getZoomLevel();
    }

    /** The number of slides. */
    public int getPage() {
        return getSlideCount();
    }

    /** The index of the current slide. */
    public int getColumn() {
        return getCurrentIndex();
    }

    /** The view that shows the presentation. */
    public View getControl() {
        return getView();
    }

    // ---- State kept for the views, the undo edits and the slide show ----

    /** The fill of the last slide background painted; its paint and size are kept in printSetup and zoomFactor. */
    private transient int cachedFillType;
    private transient int cachedPictureMode;
    private transient String cachedImagePath;
    private transient int cachedTextureScale;
    private transient int cachedTileMode;
    private transient int cachedFlags;
    /** Offset in the outline text from which the slides are to be rebuilt. */
    private transient long changeOffset = Long.MAX_VALUE;
    private transient POutlineAccess outlineAccess;
    private int outlineZoom = 100;
    private int sorterZoom = 66;
    private int noteZoom = 100;
    private int masterZoom = 100;
    private int slideZoom = 100;
    private boolean slideFitWindow = true;
    private boolean masterFitWindow = true;
    private boolean showHiddenSlides;
    private float maxScale = 4.0F;
    private transient int masterIndex;
    private transient int noteIndex;
    private transient int currentPlayIndex;
    private transient boolean lineMode;
    private transient long modelStamp;
    private transient int playedCount;
    private int numberFormat;
    private boolean headerVisible;
    private boolean showOnTitleSlide = true;
    private transient boolean kindUpdate;
    private transient int paraCount;
    private transient int paraIndex;
    private transient int slideOffset;
    private int defaultTextSize = 18;

    /** Joins the controller that edits this presentation. */
    public void a(PresentationController controller) {
        setViewController(controller);
    }

    /** Makes the group current when it is one of the slides. */
    public void a(ShapeGroup2 group) {
        // Other groups, and slides outside the show, leave the current slide unchanged.
        if (group instanceof Slide) {
            int index = getSlideIndex((Slide) group);
            if (index >= 0) {
                setCurrentIndex(index);
            }
        }
    }

    /** Whether the slide size is kept in exact units (not rounded to whole pixels). */
    public boolean aX() {
        // Reads the same autoFit field as isAutoFit3, which setScaleMatched also writes.
        return this.autoFit;
    }

    /** Gives every slide the colours of its master's scheme again and repaints. */
    public void applyScheme() {
        for (int i = 0; i < getSlideCount(); i++) {
            Slide slide = getSlideByIndex(i);
            if (slide != null) {
                slide.applyScheme();
            }
        }
        // Event 119 also makes dispatchModelEvent refresh the selected slides' links.
        postEvent(new SelectionEvent(this, 119));
    }

    /** Restores the active slide, object and flag saved by a model state edit. */
    public void applyState(int slideIndex, int objectIndex, boolean flag) {
        this.activeSlideIndex = slideIndex;
        this.activeObjectIndex = objectIndex;
        this.activeFlag = flag;
    }

    public void attachOutlineAccess(POutlineAccess access) {
        this.outlineAccess = access;
    }

    public POutlineAccess getOutlineAccess() {
        return this.outlineAccess;
    }

    public void detachView(PresentationView view) {
        // Only the view currently attached is detached; another view leaves the field alone.
        if (this.pageView == view) {
            this.pageView = null;
        }
    }

    /** Drops the cached slide markers; returns the number of slides. */
    public int clearCache() {
        if (this.slideObjectMap != null) {
            this.slideObjectMap.clear();
        }
        // printSetup is also the cached background paint, so it is dropped along with the markers.
        this.printSetup = null;
        return getSlideCount();
    }

    public void fireEvent(SelectionEvent event) {
        postEvent(event);
    }

    public void postEvent(SelectionEvent event) {
        // The stamp rises before the listeners run, so a listener comparing stamps sees the new
        // one.
        this.modelStamp++;
        dispatchModelEvent(event);
    }

    public MasterPage getActiveSheet() {
        return getDefaultMaster();
    }

    public aa getCachedBackground() {
        return getPrintSetup();
    }

    public void setCachedBackground(aa paint) {
        setPrintSetup(paint);
    }

    public double getCachedBackgroundSize() {
        return getPrevScale();
    }

    public void setCachedBackgroundSize(double size) {
        setPrevScale(size);
    }

    public int getCachedFillType() {
        return this.cachedFillType;
    }

    public void setCachedFillType(int type) {
        this.cachedFillType = type;
    }

    public int getCachedPictureMode() {
        return this.cachedPictureMode;
    }

    public void setCachedPictureMode(int mode) {
        this.cachedPictureMode = mode;
    }

    public String getCachedImagePath() {
        return this.cachedImagePath;
    }

    public void setCachedImagePath(String path) {
        this.cachedImagePath = path;
    }

    public int getCachedTextureScale() {
        return this.cachedTextureScale;
    }

    public void setCachedTextureScale(int scale) {
        this.cachedTextureScale = scale;
    }

    public int getCachedTileMode() {
        return this.cachedTileMode;
    }

    public void setCachedTileMode(int mode) {
        this.cachedTileMode = mode;
    }

    public int getCachedFlags() {
        return this.cachedFlags;
    }

    public void setCachedFlags(int flags) {
        this.cachedFlags = flags;
    }

    public long getChangeOffset() {
        return this.changeOffset;
    }

    public void setChangeOffset(long offset) {
        this.changeOffset = offset;
    }

    /** The zoom percent of the outline view. */
    public int getCharSpacing() {
        return this.outlineZoom;
    }

    public void setCharSpacing(int zoom) {
        this.outlineZoom = zoom;
    }

    public PresentationController getController() {
        return getSpanX();
    }

    public int getCurrentPlayIndex() {
        return this.currentPlayIndex;
    }

    public void setCurrentPlayIndex(int index) {
        this.currentPlayIndex = index;
    }

    /** The number of slides the show plays: the hidden ones only when they are shown. */
    public int getPlaySlideCount() {
        // With hidden slides not shown, 10 slides of which 2 are hidden give 8.
        return this.showHiddenSlides ? getSlideCount() : getSlideCount() - getHiddenSlideCount();
    }

    public int getDefaultTextSize() {
        return this.defaultTextSize;
    }

    /** The first master of the presentation. */
    public MasterPage getDefaultMaster() {
        // The page at master position 0, or null when none is registered.
        return getSlideElement(0);
    }

    public Document2 getDocument() {
        return getDocument2();
    }

    public Document2 getTextDocument() {
        return getDocument2();
    }

    public Document2 getViewPort() {
        return getDocument2();
    }

    public app.doors.DoorsRecord getDocument6() {
        return getSlideSheet();
    }

    public app.doors.DoorsRecord getElementRecord() {
        return getSlideSheet();
    }

    public app.doors.DoorsRecord getSheet() {
        return getSlideSheet();
    }

    // choice: the auto-date flag stays a field: key 16062 is also the print-hidden-slides flag (setPrintHidden)
    /** Whether the date area shows the current date (in the date format) rather than the date text. */
    private boolean autoDate;

    public boolean isAutoDate() {
        return this.autoDate;
    }

    public void setAutoUpdateDate(boolean autoDate) {
        this.autoDate = autoDate;
    }

    /** The date format index, key 16063, as ShapeGroup2.getCharSpacing keeps it for a page. */
    public int getDateFormat() {
        // Key 16063 with getStartIndex's range check; setDateFormatIndex writes it through
        // setOthersP.
        return getStartIndex();
    }

    public void setDateFormatIndex(int index) {
        setOthersP(index);
    }

    /** The date language (1 English, else Chinese), key 16067, as ShapeGroup2.getTextSize keeps it for a page. */
    public int getDateLanguage() {
        // Key 16067 with getMaxIndex's range check; setDateFormatLang writes it through
        // setOthersQ.
        return getMaxIndex();
    }

    public void setDateFormatLang(int lang) {
        setOthersQ(lang);
    }

    /** The fixed date text, key 32742, as ShapeGroup2.getDateText keeps it for a page. */
    public String getDateText() {
        // The same key 32742 as getDisplayName, with no generated label and with null turned into
        // an empty string.
        String text = getDisplayName(false);
        return text == null ? "" : text;
    }

    public void setDateText(String text) {
        setTitleKey(text);
    }

    /** The notes page of the slide at index; null when there is no such slide or it has none. */
    public SlidePlaceholder getNoteAt(int index) {
        Slide slide = getSlideByIndex(index);
        return slide == null ? null : slide.getPlaceholder();
    }

    /** Whether the pen is drawing on the slide show. */
    public boolean getLineMode() {
        return this.lineMode;
    }

    public void setLineMode(boolean lineMode) {
        this.lineMode = lineMode;
    }

    public int getMasterIndex() {
        return this.masterIndex;
    }

    public void setMasterIndex(int index) {
        this.masterIndex = index;
    }

    public int getMasterZoom() {
        return this.masterZoom;
    }

    /** The zoom percent of the notes page views (7 to 9), used when they do not fit the window. */
    public void setMasterZoom(int percent) {
        this.masterZoom = percent;
    }

    /** Whether the notes page views (7 to 9) fit the page into the window (the second slide view info). */
    public void setMasterFitWindow(boolean fit) {
        // choice: the second SlideViewInfo instance of a .ppt file is the notes page view
        this.masterFitWindow = fit;
    }

    public int getNoteZoom() {
        return this.noteZoom;
    }

    /** The zoom percent of the notes view, as the loaders read it. */
    public void setNotesZoom(int percent) {
        this.noteZoom = percent;
    }

    public int getSlideZoom() {
        return this.slideZoom;
    }

    /** The zoom percent of the slide view alone; the fit flag stays as the reader set it (setSlideFitWindow). */
    public void setSlideZoom(int percent) {
        this.slideZoom = percent;
    }

    public int getSorterZoom() {
        return this.sorterZoom;
    }

    /** The zoom percent of the slide sorter view, as the loaders read it (getSorterZoom). */
    public void setSorterZoom(int percent) {
        this.sorterZoom = percent;
    }

    public boolean isSlideFitWindow() {
        return this.slideFitWindow;
    }

    public void setSlideFitWindow(boolean fit) {
        this.slideFitWindow = fit;
    }

    public boolean isMasterFitWindow() {
        return this.masterFitWindow;
    }

    public boolean isShowHiddenSlides() {
        return this.showHiddenSlides;
    }

    public void setShowHiddenSlides(boolean show) {
        this.showHiddenSlides = show;
    }

    /** Whether the slide view fits the window (its zoom then follows the window). */
    public boolean getTextSize() {
        return isSlideFitWindow();
    }

    public float getMaxScale() {
        return this.maxScale;
    }

    public float getMinScale() {
        return this.minScale;
    }

    public float getZoomScale() {
        // Percent to factor: 150 gives 1.5.
        return getSlideZoom() / 100.0F;
    }

    public void setZoomPercent(int percent) {
        // Unlike setSlideZoom, this also turns off fitting the window.
        this.slideZoom = percent;
        this.slideFitWindow = false;
    }

    public int getMode() {
        return this.docMode;
    }

    /** Changes each time an event changes the model, so that views can tell they are stale. */
    public long getModelStamp() {
        return this.modelStamp;
    }

    public int getNoteIndex() {
        return this.noteIndex;
    }

    public void setNoteIndex(int index) {
        this.noteIndex = index;
    }

    public int getNumberFormat() {
        return this.numberFormat;
    }

    public void setNumberFormat(int format) {
        this.numberFormat = format;
    }

    public boolean hasNumberFormat() {
        return this.numberFormat != 0;
    }

    public boolean isNumberFormatted() {
        return hasNumberFormat();
    }

    /** What is added to a slide's position to give the number shown on it. */
    public int getNumberOffset() {
        // With the default first index 1, this is 0.
        return getFirstIndex() - 1;
    }

    /** The number of the slide, counted from 1. */
    public int getSlideNumber(emo.i.view.CellState slide) {
        // A notes page counts as its slide; any other object, or a slide outside the show, gives
        // 0.
        return slide instanceof Slide ? getSlideIndex((Slide) slide) + 1
                : slide instanceof SlidePlaceholder ? getSlideIndex(((SlidePlaceholder) slide).getSlide()) + 1 : 0;
    }

    public Marker2 getObject(int key) {
        return getCachedMarker(key);
    }

    public com.android.a.a.j getPageDimension() {
        return getSlideSize();
    }

    public PresentationView getPaneManager() {
        return clearElements();
    }

    /** The view that holds the play settings (play type) of the show. */
    public PresentationView getPlaySettings() {
        return clearElements();
    }

    /** The slide height in pixels. */
    public int getScrollX() {
        return getHeightPx();
    }

    /** The slide width in pixels. */
    public int getScrollY() {
        return getWidthPx();
    }

    public int[] getSelectedMasterIndexes() {
        return getIndexesOf(getSelectedObjects());
    }

    public PresentationController getSelectionModel() {
        return getSpanX();
    }

    public int[] getSelectionSnapshot() {
        int[] indexes = getSelectionIndexes();
        // The array is cloned before it is returned.
        return indexes == null ? null : indexes.clone();
    }

    /** The sys-sheet row of the outline's section elements (paragraph rows: getOutlineWidth, 10 further). */
    public int getSelectionStart() {
        return getZoomPercent();
    }

    public int getSheetIndex() {
        return this.document.getSheetIndex();
    }

    public Slide getSlideAt(int index) {
        return getSlideByIndex(index);
    }

    public int getSlideIndex(Slide slide) {
        // Identity comparison in show order; -1 when absent.
        for (int i = 0; i < getSlideCount(); i++) {
            if (getSlideByIndex(i) == slide) {
                return i;
            }
        }
        return -1;
    }

    public int getSlideIndex(int slideId) {
        return findSlideIndex(slideId);
    }

    /** The comment lookup of this presentation's slides. */
    public CommentManager getCommentManager() {
        // A new object on each call.
        return new CommentManager(this);
    }

    public int indexOfSlide(Slide slide) {
        return getSlideIndex(slide);
    }

    public int indexOfMaster(MasterPage master) {
        // null gives -1; otherwise the master is matched by id.
        return master == null ? -1 : indexOfElement(master);
    }

    /** The current slide's index, or -1 when there is no slide. */
    public int getSlideIndexOrNeg() {
        // -1 when the show is empty; otherwise activeSlide, which may itself be -1.
        return getSlideCount() > 0 ? getCurrentIndex() : -1;
    }


    public boolean hasController() {
        return this.viewController != null;
    }

    /** Joins the controller to this model again after the view is rebuilt. */
    public void restoreController() {
        if (this.viewController != null) {
            // Does nothing without a controller.
            this.viewController.registerModel(this);
        }
    }

    public void insertItems(MasterPage[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Null items and items already registered by id are skipped; the others are stored at
            // the row of their own id and appended to the master order.
            if (items[i] != null && indexOfElement(items[i]) < 0) {
                this.document.putObject(101, items[i].getId(), items[i]);
                placeElement(getSlideIdCount(), items[i].getId());
            }
        }
    }

    public void restoreItemIndex(int index, int value) {
        // Out-of-range positions, or a model with no ids yet, are ignored.
        if (this.slideIds != null && index >= 0 && index < this.slideIds.length) {
            this.slideIds[index] = value;
        }
    }

    public void setOpenIndexAt(int index, int value) {
        restoreItemIndex(index, value);
    }

    public boolean isDisplayed() {
        return this.pageView != null;
    }

    public boolean isEnabled() {
        return this.activeFlag;
    }

    public boolean isHeaderVisible() {
        return this.headerVisible;
    }

    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
    }

    public boolean isShowOnTitleSlide() {
        return this.showOnTitleSlide;
    }

    public void setShowOnTitleSlide(boolean show) {
        this.showOnTitleSlide = show;
    }

    public boolean isInitialized() {
        // True once setDocument has run, or while any slide is in the show.
        return isLoaded() || getSlideCount() > 0;
    }

    /** Whether text box fields are to be updated by their kind (date, number...). */
    public boolean isKindUpdate() {
        return this.kindUpdate;
    }

    public void setKindUpdate(boolean kindUpdate) {
        this.kindUpdate = kindUpdate;
    }

    /** Counts a finished slide show. */
    public void notifyPlayed() {
        this.playedCount++;
        // The play position returns to 0 for the next show.
        this.currentPlayIndex = 0;
    }

    public int getPlayedCount() {
        return this.playedCount;
    }

    /**
     * The slide-show controller that plays this presentation: the view's projector, else the
     * controller of the running show.
     */
    public AnimaticController compact() {
        PresentationView pView = clearElements();
        AnimaticController controller = pView != null ? pView.getProjector() : null;
        return controller != null ? controller : AnimaticController.getCurrent();
    }

    public void refreshRenderer() {
        if (this.pageView != null) {
            this.pageView.postInvalidate();
        }
    }

    /** Redraws the slides once the model has been updated (a sheet read or changed). */
    public void refreshSlides() {
        refreshRenderer();
    }

    public void updateView(int sheetId, Host model, int zoom, int offset, boolean noClip, int coord) {
        // onPrepare does nothing here, so this amounts to a repaint.
        onPrepare(null, model, zoom, offset, noClip, coord);
        refreshRenderer();
    }

    /** Frees the caches that can be built again. */
    public void releaseResources() {
        // Markers, the cached background, the text style cache and the size caches are dropped;
        // textStyleCache and the standard size are built again on the next request.
        clearCache();
        this.textStyleCache = null;
        this.slideSizeCache = null;
        this.altSizeCache = null;
    }

    /** Resets the slide index and gives the data store back. */
    public Host reset() {
        resetIndex();
        return this.document;
    }

    /** The local path of an image or sound named in the document. */
    public String resolvePath(String path) {
        String local = getImagePath(path);
        // Falls back to the given name when no picture row matches.
        return local != null ? local : path;
    }

    /** Marks the model changed (flag bit 0 clear) or saved. */
    public void setChanged(boolean changed) {
        // changed true clears bit 0, so isModified reports true; false sets the bit.
        this.flags = changed ? (this.flags & ~0x1) : (this.flags | 0x1);
    }

    public void setModified(boolean modified) {
        setChanged(modified);
    }

    public int getParaCount() {
        return this.paraCount;
    }

    public void setParaCount(int count) {
        this.paraCount = count;
    }

    public int getParaIndex() {
        return this.paraIndex;
    }

    public void setParaIndex(int index) {
        this.paraIndex = index;
    }

    public void setSelection(long dot, long mark) {
        // The order of dot and mark does not matter; the smaller one is the start.
        selectRange(Math.min(dot, mark), Math.max(dot, mark));
    }

    public int getSlideOffset() {
        return this.slideOffset;
    }

    public void setSlideOffset(int offset) {
        this.slideOffset = offset;
    }

    // ---- What the text actions read of the drawing state ----

    public PresentationModel getPresentationModel() {
        return this;
    }

    public PresentationController getPresentationController() {
        return getSpanX();
    }

    public PresentationView getPresentationView() {
        return clearElements();
    }

    public int getSheetId() {
        return getSelectionStart();
    }

    // ---- ViewController: the presentation forwards view requests to its controller's view ----

    /** The view of the controller that edits this presentation, when it has one. */
    private ViewController forwardView() {
        // null without a controller, and null when the controller's view is this model, because
        // forwarding to itself would call these methods again without end.
        ViewController view = this.viewController == null ? null : this.viewController.getView();
        return view == this ? null : view;
    }

    public boolean isInsertMark() {
        // Each forwarding method below does nothing, or answers false, 0 or null, when forwardView
        // gives null.
        ViewController view = forwardView();
        return view == null ? false : view.isInsertMark();
    }

    public void setInsertMark(boolean b) {
        ViewController view = forwardView();
        if (view != null) {
            view.setInsertMark(b);
        }
    }

    public double getWHScale() {
        ViewController view = forwardView();
        return view == null ? 0 : view.getWHScale();
    }

    public void setInkMark(boolean b) {
        ViewController view = forwardView();
        if (view != null) {
            view.setInkMark(b);
        }
    }

    public boolean isInkMark() {
        ViewController view = forwardView();
        return view == null ? false : view.isInkMark();
    }

    public emo.simpletext.control.TextDocumentListener getViewChangeListener() {
        ViewController view = forwardView();
        return view == null ? null : view.getViewChangeListener();
    }

    public boolean isNeedInsertLink() {
        ViewController view = forwardView();
        return view == null ? false : view.isNeedInsertLink();
    }

    public com.android.a.a.d.n getViewLocation() {
        ViewController view = forwardView();
        return view == null ? null : view.getViewLocation();
    }

    public double getViewScale() {
        ViewController view = forwardView();
        return view == null ? 0 : view.getViewScale();
    }

    public EditableObject getEditObject() {
        ViewController view = forwardView();
        return view == null ? null : view.getEditObject();
    }

    public emo.editor.control.EditorController getMediator() {
        ViewController view = forwardView();
        return view == null ? null : view.getMediator();
    }

    public void setNeedInsertLink(boolean b) {
        ViewController view = forwardView();
        if (view != null) {
            view.setNeedInsertLink(b);
        }
    }

    public boolean isSelected() {
        ViewController view = forwardView();
        return view == null ? false : view.isSelected();
    }

    public void paintSlideViewRuler(int w, int h, STWord word) {
        ViewController view = forwardView();
        if (view != null) {
            view.paintSlideViewRuler(w, h, word);
        }
    }

    public boolean isLineEdit() {
        ViewController view = forwardView();
        return view == null ? false : view.isLineEdit();
    }

    public void setLineEdit(boolean flag) {
        ViewController view = forwardView();
        if (view != null) {
            view.setLineEdit(flag);
        }
    }

    public void setPictureClip(boolean flag) {
        ViewController view = forwardView();
        if (view != null) {
            view.setPictureClip(flag);
        }
    }

    public void setRotateShape(com.android.a.a.ag[] shape) {
        ViewController view = forwardView();
        if (view != null) {
            view.setRotateShape(shape);
        }
    }

    public void setMoveRubbers(EditableObject[] editObjects) {
        ViewController view = forwardView();
        if (view != null) {
            view.setMoveRubbers(editObjects);
        }
    }

    public void recalcTextBox(EditableObject object, int dir) {
        ViewController view = forwardView();
        if (view != null) {
            view.recalcTextBox(object, dir);
        }
    }

    public boolean isDrawAbsorb() {
        ViewController view = forwardView();
        return view == null ? false : view.isDrawAbsorb();
    }

    public android.view.ViewGroup getComponent() {
        ViewController view = forwardView();
        return view == null ? null : view.getComponent();
    }

    public void changeEditorBackground() {
        ViewController view = forwardView();
        if (view != null) {
            view.changeEditorBackground();
        }
    }

    public void insertInkMarkNow() {
        ViewController view = forwardView();
        if (view != null) {
            view.insertInkMarkNow();
        }
    }

    public boolean isNeedInsertInkMarkLater() {
        ViewController view = forwardView();
        return view == null ? false : view.isNeedInsertInkMarkLater();
    }

    public EditableObject[] getMoveRubbers() {
        ViewController view = forwardView();
        return view == null ? null : view.getMoveRubbers();
    }

    public com.android.a.a.ag[] getRotateRubbers() {
        ViewController view = forwardView();
        return view == null ? null : view.getRotateRubbers();
    }

    public void stopEdit(EditableObject object) {
        ViewController view = forwardView();
        if (view != null) {
            view.stopEdit(object);
        }
    }

    public void processEscAction() {
        ViewController view = forwardView();
        if (view != null) {
            view.processEscAction();
        }
    }

    public void resetEditorBounds() {
        ViewController view = forwardView();
        if (view != null) {
            view.resetEditorBounds();
        }
    }

    public void stopEdit(boolean updateTextBox, boolean updateContent) {
        ViewController view = forwardView();
        if (view != null) {
            view.stopEdit(updateTextBox, updateContent);
        }
    }

    public void repaint(EditableObject[] objs, boolean dirty) {
        ViewController view = forwardView();
        if (view != null) {
            view.repaint(objs, dirty);
        }
    }

    public void beginEdit() {
        ViewController view = forwardView();
        if (view != null) {
            view.beginEdit();
        }
    }

    public void beginEdit(EditableObject object, boolean selectAll) {
        ViewController view = forwardView();
        if (view != null) {
            view.beginEdit(object, selectAll);
        }
    }

    public void beginEdit(EditableObject object) {
        ViewController view = forwardView();
        if (view != null) {
            view.beginEdit(object);
        }
    }

    public int getEditMode() {
        ViewController view = forwardView();
        return view == null ? 0 : view.getEditMode();
    }

    public void beginEdit(boolean clearText) {
        ViewController view = forwardView();
        if (view != null) {
            view.beginEdit(clearText);
        }
    }

    public void beginEditWP(EditableObject object, boolean selectAll, boolean init) {
        ViewController view = forwardView();
        if (view != null) {
            view.beginEditWP(object, selectAll, init);
        }
    }

    public void stopEdit() {
        ViewController view = forwardView();
        if (view != null) {
            view.stopEdit();
        }
    }

    public View getEditor() {
        ViewController view = forwardView();
        return view == null ? null : view.getEditor();
    }

    public void recalcView(Document2 doc, long count, long recalCount) {
        ViewController view = forwardView();
        if (view != null) {
            view.recalcView(doc, count, recalCount);
        }
    }

    public boolean isPictureClip() {
        ViewController view = forwardView();
        return view == null ? false : view.isPictureClip();
    }

    public boolean isIsfMark() {
        ViewController view = forwardView();
        return view == null ? false : view.isIsfMark();
    }

    public void setChartEdit(boolean b) {
        ViewController view = forwardView();
        if (view != null) {
            view.setChartEdit(b);
        }
    }

    public com.android.a.a.d.n getViewLocation(emo.book.model.PivotModel pivot, emo.book.model.SheetView sheetView, int layerIndex) {
        ViewController view = forwardView();
        return view == null ? null : view.getViewLocation(pivot, sheetView, layerIndex);
    }

    public void stopChartEdit() {
        ViewController view = forwardView();
        if (view != null) {
            view.stopChartEdit();
        }
    }

    public int getAppType() {
        ViewController view = forwardView();
        return view == null ? 0 : view.getAppType();
    }

    public void setIsfMark(boolean isfMark) {
        ViewController view = forwardView();
        if (view != null) {
            view.setIsfMark(isfMark);
        }
    }

    /** The controller of the objects of the slide being edited. */
    public emo.graphics.control.ObjectController getSelectedTextObject() {
        return getSpanX();
    }

    // ---- Page setup, as the slide painter reads it ----

    /** The notes master the notes pages follow. */
    public BackgroundSettings getMasterSlide() {
        return loadMasterSlide();
    }

    /** How the background is painted (0 own fill, 3 the master's). */
    public int getBackgroundMode() {
        // 3 in preview mode, 0 in every other mode.
        return this.docMode == MODE_PREVIEW ? 3 : 0;
    }

    /** The slide width in pixels, that thumbnail widths are divided by to give their scale. */
    public float getRatioValue() {
        // getSlideWidthPx returns getSlideWidth, the clamped size in model units, not the scaled
        // value of getWidthPx.
        return getSlideWidthPx();
    }

    /** Applies the command to this presentation and records its edit for undo. */
    public void execute(emo.editor.event.action.SlideCommand command) {
        // A null edit is not recorded; any other edit goes to the page view's undo manager under
        // the command's name.
        Edit edit = command.apply(this);
        if (edit != null) {
            fireUndoableEditUpdate(edit, command.getName());
        }
    }

    /** Keeps the document's sound names in the order of the indexes the effects hold. */
    public void setSlideNames(String[] names) {
        setNames(names); // the sound-name store that the HTML reader fills and getNames reads
    }

    /** The local paths of the document's own sounds, by index; null when it has none. */
    public String[] getSoundPaths() {
        // null when no names are stored. Null names stay null; the others become local paths or,
        // without a match, stay as given.
        String[] soundNames = getNames();
        if (soundNames == null) {
            return null;
        }
        String[] paths = new String[soundNames.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = soundNames[i] == null ? null : resolvePath(soundNames[i]);
        }
        return paths;
    }

    /** The names of the document's sounds, by the indexes the effects hold. */
    public String[] getSoundNames() {
        return getNames();
    }

    public int getNotesZoom() {
        return getNoteZoom();
    }

    // The normal view's split as the loaders read it: the bar states (0 until a loader sets them); the left
    // and top shares are gridSpacingX/Y (layout 1) and scaleY/scaleX (layout 0), which DocumentWriter.writeRuler writes back.
    private int verticalBarState;
    private int horizontalBarState;

    /** The share of the window width the left (slide list) pane takes, from restoredLeft. */
    public float getLeftPaneRatio() {
        return this.gridSpacingX;
    }

    public void setLeftPaneRatio(float ratio) {
        setGridSpacingX(ratio);
    }

    /** The share of the window height the top (slide) pane takes, from restoredTop. */
    public float getTopPaneRatio() {
        return this.gridSpacingY;
    }

    public void setTopPaneRatio(float ratio) {
        setGridSpacingY(ratio);
    }

    public void setBottomPaneRatio(float ratio) {
        setScaleX(ratio); // layout 0's top share: writeRuler writes getScaleX() when getViewLayout() is 0
    }

    /** The state of the vertical splitter bar (vertBarState). */
    public int getVerticalBarState() {
        return this.verticalBarState;
    }

    public void setVerticalBarState(int state) {
        this.verticalBarState = state;
    }

    /** The state of the horizontal splitter bar (horzBarState). */
    public int getHorizontalBarState() {
        return this.horizontalBarState;
    }

    public void setHorizontalBarState(int state) {
        this.horizontalBarState = state;
    }

    /** The index of the master being shown or edited (setMasterIndex). */
    public int getActiveMasterIndex() {
        return getMasterIndex();
    }

    // Names the binary slide-show reader and writer (RecordReader, DocumentWriter) use.

    /** The number of the first slide (setFirstIndex), that slide ranges are counted from. */
    public int getRow() {
        return getFirstIndex();
    }

    /** The guides of the notes view: y positions (setAltYValues). */
    public float[] getKind() {
        // The row of table 35 kept under key 32739.
        return getFloatsD();
    }

    /** The named slide lists (custom shows) of the presentation; null when it has none. */
    private transient emo.base.SlideNameIndex slideNames;

    public emo.base.SlideNameIndex getSlideNames() {
        return this.slideNames;
    }

    public void setSlideNames(emo.base.SlideNameIndex slideNames) {
        this.slideNames = slideNames;
    }

    // The print options (record 6000): kept as the reader sets them (readViewFlags).
    // choice: fields, not attributes, as no attribute key for them is written.
    private boolean printOptions;
    private int printWhat;
    private int printColorMode;
    private boolean scaleToFit;
    private boolean showGuides;
    private boolean frameSlides;

    /** Whether the file had print options. */
    public boolean hasPrintOptions() {
        return this.printOptions;
    }

    public void setHasPrintSettings(boolean printOptions) {
        this.printOptions = printOptions;
    }

    /** What is printed: 0 slides, 1 to 5 the handout and notes kinds. */
    public int getPrintWhat() {
        return this.printWhat;
    }

    public void setPrintWhat(int printWhat) {
        this.printWhat = printWhat;
    }

    /** The print colour: 0 black and white, 1 grayscale, 2 colour. */
    public int getPrintColorMode() {
        return this.printColorMode;
    }

    public void setPrintColorMode(int colorMode) {
        this.printColorMode = colorMode;
    }

    /** The drawing guides are shown in the slide view (the reader's show-guides flag). */
    public void setShowGuides(boolean showGuides) {
        this.showGuides = showGuides;
    }

    /** Whether the drawing guides are shown (the PPT writer's fShowGuides byte of record 1022). */
    public boolean getScale() {
        return this.showGuides;
    }

    public boolean isScaleToFit() {
        return this.scaleToFit;
    }

    public void setScaleToFitPaper(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    /** Slides are printed with a frame around them. */
    public boolean isFrameSlides() {
        return this.frameSlides;
    }

    public void setFrameSlides(boolean frameSlides) {
        this.frameSlides = frameSlides;
    }

    /** Joins the model to the slide record it was read from. */
    public void attachRecord(DoorsRecord record) {
        // choice: a record that is a whole host becomes the document, any other the slide sheet.
        if (record instanceof Host) {
            attachHost((Host) record);
        } else {
            setSlideSheet(record);
        }
    }

    /** The normal view layout: 0 puts the slide pane beside a horizontal bar (notes below), 1 the vertical outline bar. */
    private int viewLayout = 1;

    /** The normal view layout that the view record gave, read back by getViewLayout. */
    public void setOrientation(int layout) {
        // choice: the binary reader sets 0 where it then fills the horizontal bar state, as the viewPr reader tests getViewLayout() == 0
        this.viewLayout = layout;
    }

    /** The normal view layout (0 horizontal bar, 1 vertical bar). */
    public int getViewLayout() {
        return this.viewLayout;
    }

    /** The meeting minutes text of the presentation's "MINUTES" tag, null when the file has none. */
    private String minutes;

    /** Keeps the "MINUTES" tag value that the readers (binary tag record, HTML TAG node) met. */
    public void setMinutes(String text) {
        this.minutes = text;
    }

    /** The "MINUTES" tag value, written back as the presentation's string tag. */
    public String getMinutes() {
        return this.minutes;
    }

    /** Keeps the binary view record's horizontal ratio for layout 0, as setLeftPaneRatio keeps it for layout 1. */
    public void setOffsetX(float ratio) {
        setScaleY(ratio); // layout 0's left share: writeRuler writes getScaleY() when getViewLayout() is 0
    }

    /*
     * The presentation's background media settings that the UOF 1.0 reader (SlideshowParser,
     * p0141 and its p0161 delay / p0162 path children) gives, and the show's kiosk flag it clears
     * for a new model.
     */
    private boolean autoPlay;
    private boolean playAcrossSlides;
    private boolean rewindAfterPlay;
    private boolean hideMediaIcon;
    private boolean loopMedia;
    private boolean kioskMode;
    private float mediaDelay;
    private String mediaPath;

    /** Whether the background media starts by itself. */
    public void setAutoPlay(boolean b) {
        this.autoPlay = b;
    }

    /** Whether the background media keeps playing across slides. */
    public void setPlayAcrossSlides(boolean b) {
        this.playAcrossSlides = b;
    }

    /** Whether the background media rewinds after it has played. */
    public void setRewindAfterPlay(boolean b) {
        this.rewindAfterPlay = b;
    }

    /** Whether the background media icon is hidden during the show. */
    public void setHideMediaIcon(boolean b) {
        this.hideMediaIcon = b;
    }

    /** Whether the background media loops. */
    public void setLoopMedia(boolean b) {
        this.loopMedia = b;
    }

    /** Whether the show runs in kiosk mode. */
    public void setKioskMode(boolean b) {
        this.kioskMode = b;
    }

    /** Whether the show runs in kiosk mode (SlideShowDocInfoAtom fKioskMode). */
    public boolean isKioskMode() {
        return this.kioskMode;
    }

    /** The delay in seconds before the background media starts. */
    public void setMediaDelay(float seconds) {
        this.mediaDelay = seconds;
    }

    /** The path of the background media file. */
    public void setMediaPath(String path) {
        this.mediaPath = path;
    }

    /** The slide show advance mode the UOF 1.0 reader sets (1 for the "advance" mode). */
    private int advanceMode;

    public void setAdvanceMode(int mode) {
        this.advanceMode = mode;
    }

    /**
     * The number of slides the file holds, counted before they are loaded (the PPT and PPTX readers
     * count them up front in view mode). New slides take their row and id from this count (see
     * insertSlide), so they do not collide with slides that are still to be loaded.
     */
    public void setSlideCount(int count) {
        this.slideCount = count;
    }

    /**
     * The number of slides still queued for loading in part-by-part mode: the PPTX reader's queued
     * slide paths, as the PPT reader gives its deferred slide records (recordList, 5 entries a
     * slide).
     */
    // choice: kept as a plain value of the model, as the loaders hand it over
    private int pendingSlideCount;

    public void setPendingSlideCount(int count) {
        this.pendingSlideCount = count;
    }

    /**
     * The normal view opens as a single view (preferSingleView): the splitter bar of the view
     * layout is maximized, as the PPT reader does for the NormalViewSetInfo flag bit 0 and the HTML
     * reader for preferviewset. false leaves the bars as read.
     */
    public void setPreferSingleView(boolean prefer) {
        if (!prefer) {
            return;
        }
        // Layout 0 maximizes the horizontal bar and sets scaleX to 0.995; any other layout
        // maximizes the vertical bar and sets gridSpacingY to 0.995.
        if (getViewLayout() == 0) {
            setHorizontalBarState(1);
            setBottomPaneRatio(0.995F);
        } else {
            setVerticalBarState(1);
            setTopPaneRatio(0.995F);
        }
    }

    /**
     * An object of the presentation's shared tables (the host the slides' shape actions, table 29,
     * and their links, table 30, are kept in), or null.
     */
    public Object getStyleObject(int type, int index) {
        // null when no host is bound or when the host has no shared host.
        DoorsRecord host = this.document == null ? null : this.document.getSharedHost();
        return host == null ? null : host.getObject(type, index);
    }

    /** The controller that edits the slides (as getEditController: the presentation's view controller). */
    public PresentationController getCurrentSelection() {
        return this.viewController;
    }

    /** The controller whose view the slide objects are laid out in. */
    public PresentationController getViewHolder() {
        return this.viewController;
    }

    /** The pane that shows this presentation: its page view (PUtilities asks it for the focused view). */
    public emo.main.ApplicationPane getPane() {
        return this.pageView;
    }

    /** The kind of the presentation's record (as getSheetIndex, read from the record). */
    public int getSheetType() {
        // Needs a bound host.
        return this.document.getSheetType();
    }
    /*
     * The last view's state that the UOF reader (SlideXmlLoader, 最后视图) gives: whether it shows
     * thumbnails, and the splitter position of the outline view (layout 0's scaleY/scaleX, which the reader
     * fills when the view type selects outline mode; the normal view keeps its split in the
     * left/top pane ratios). The splits are fractions (50 percent is 0.5).
     */
    private boolean thumbnail;

    /** Whether the last view shows thumbnails (是否为缩略图). */
    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** The vertical splitter position of the outline view, as a fraction. */
    public void setOutlineSplitVertical(float ratio) {
        setScaleY(ratio); // the outline pane is layout 0 (writeRuler: left share getScaleY())
    }

    /** The horizontal splitter position of the outline view, as a fraction. */
    public void setOutlineSplitHorizontal(float ratio) {
        setScaleX(ratio); // layout 0's top share (writeRuler: getScaleX())
    }

    /*
     * The per-master counts the PPTX importer collects (its numberingState, one entry per master
     * or layout index; a title layout under a top-level master takes the master's entry plus one),
     * handed over when the slides are finished; only set, kept as read.
     */
    private int[] titleCounts;

    /** The per-master counts of the imported presentation. */
    public void setTitleCounts(int[] counts) {
        // The array is kept as given, not copied.
        this.titleCounts = counts;
    }

    /*
     * The bullet and numbering styles last applied in the presentation's texts. Every text box of
     * a presentation is a document of its own, so its list handler (PListHandler) keeps them here,
     * shared by all the slides' texts; null until a list style is applied.
     */
    private transient TextStyle bulletSetting;
    private transient TextStyle numberSetting;

    /** The bullet style last applied in the presentation, or null. */
    public TextStyle getBulletSetting() {
        return this.bulletSetting;
    }

    public void setBulletSetting(TextStyle setting) {
        this.bulletSetting = setting;
    }

    /** The numbering style last applied in the presentation, or null. */
    public TextStyle getNumberSetting() {
        return this.numberSetting;
    }

    public void setNumberSetting(TextStyle setting) {
        this.numberSetting = setting;
    }
}
