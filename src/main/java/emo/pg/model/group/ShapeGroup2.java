/*
 * Holds a presentation page as an ordered list of child objects together with the page-level
 * settings around them. Children are kept as LayoutBox slots that store only an index into object
 * table 49 of the bound DoorsRecord (context); getSlideAt resolves one slot, and getPage resolves
 * all of them and caches the array until the dirty flag is set again by a change to the slots.
 * Page settings live in two places: keyed integers in the inherited others array, read and written
 * through CellRangeUtils and often pointing at strings, schemes or range tables in context, and
 * short values in the shared attribute table document4 at attrType and getSharedAttrIndex, where
 * each setter adopts the returned set index through applyAttrs. setDocument, adjustAfterOpen or
 * prepareMove must bind context and document4 before those accessors run, and setModel supplies
 * the presentation that the background cache and the master lookups use. lock/unlock and
 * beginDraw/endDraw form a writer and reader hold on the page.
 */
package emo.pg.model.group;

import android.util.Log;

import com.android.a.a.aa;
import com.android.a.a.ag;
import com.android.a.a.ae;
import com.java.awt.TexturePaint;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.ink.StrokeRenderer;
import emo.commonkit.media.PlayableMedia;
import emo.commonkit.media.sound.SoundPlayer;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import emo.doors.undo.UndoEdit;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.editor.control.ViewController;
import emo.autosave.DocumentSaver;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.EffectUndo;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutBox;
import emo.style.model.LayoutInfo;
import emo.simpletext.model.ComposeElement;
import emo.style.FillPainter;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.style.theme.FillStyle;
import emo.layout.IntArrays;
import emo.util.ShapeTypes;
import emo.layout.TextUtils2;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The kind tests (isPictureType, isLinkedType, getViewPort, getParaStyle, isModified,
 * getNextSlide, getColumn) all compare getZoom, which returns 4 in this class, so a plain instance
 * answers as kind 4; the casts to Slide, MasterPage and SlidePlaceholder below run only on the
 * branches those tests select.
 */
public class ShapeGroup2 extends LayoutInfo implements Disposable, CellState, ScalableGroup, emo.editor.event.ShapeContainer, emo.editor.model.PageElement {


	/**
	 * Key of this page in its record; stays -1 until setOpenIndex or adjustAfterOpen sets it, and
	 * getId, getIndex and getScrollX all return it.
	 */
	protected transient int openIndex = -1;
	/**
	 * Built on first use by getObjectCache and reset and dropped by dispose; the no-argument clone
	 * leaves the copy without one.
	 */
	transient GroupEditor objectCache;
	protected transient PresentationModel model;
	transient boolean adjustable = true;
	/**
	 * Attribute table taken from the bound record's owner (getRecordCache); every fill, shadow and
	 * flag getter reads it, so it must be set before those run.
	 */
	protected transient AttributeTable document4;
	/**
	 * originX, originY, spanX and spanY are written only together by setLayoutBounds and read back
	 * by their getters.
	 */
	private transient int originX;
	private transient int originY;
	private transient int spanX;
	private transient int spanY;
	private transient double scale;
	/**
	 * Record whose object tables hold this page's children (table 49), strings (24), schemes (36),
	 * fills (37), border styles (75), effects (76) and range tables (84).
	 */
	protected transient DoorsRecord context;
	/**
	 * Attribute-set type chosen once in the constructor from the page kind; all shared-attribute
	 * reads and writes pass it.
	 */
	protected transient int attrType;
	/**
	 * Children resolved from the slots by getPage; only current while dirty is false.
	 */
	protected transient EditableObject[] cachedChildren;

	protected transient FillPainter renderer;
	/**
	 * Set by every slot change so the next getPage resolves the children again; starts true so the
	 * first call always resolves.
	 */
	private transient boolean dirty;

	/**
	 * The lock fields: lockOwner and lockDepth track the reentrant writer in lock, lockCount
	 * counts the reader holds taken by beginDraw, and locked is a plain flag set by setLocked.
	 */
	private transient boolean locked;
	private transient int lockCount;
	private transient Thread lockOwner;
	private transient int lockDepth;

	private transient boolean detached;

	/**
	 * Selectable shapes built lazily by getElements and dropped by clearElements.
	 */
	private transient List<ShapeGroup> cachedElements;
	protected transient int levelIndex = 0;
	/**
	 * Next slot appendChild fills; setEmptySize resets it to 0 so preallocated slots are filled in
	 * order.
	 */
	private transient int addIndex;

	private transient int layoutWidth;
	private transient int layoutHeight;

	// background paint cache keys, taken from the model
	private transient int cachedFillType;
	/**
	 * Mirrors of the background cache keys held in the model, refreshed at the start of
	 * getBackgroundPaint; a cached paint is reused only when each key still matches.
	 */
	private transient int cachedPictureMode;
	private transient String cachedImagePath;
	private transient int cachedTextureScale;
	private transient int cachedTileMode;
	private transient int cachedFlags;
	private transient aa cachedPaint;

	/**
	 * Moves one child by mode: 3 to the first slot, 2 one slot later, 1 one slot earlier, 4 to the
	 * last slot, anything else to the first slot. moveChild refuses equal or out-of-range targets,
	 * so moving the first child earlier (target -1) or an object that is not a child (index -1)
	 * changes nothing.
	 */
	private void moveElement(EditableObject paramPageObject, int paramInt) {
		int i = indexOf(paramPageObject);
		int j;
		if (paramInt == 3) {
			j = 0;
		} else if (paramInt == 2) {
			j = i + 1;
		} else if (paramInt == 1) {
			j = i - 1;
		} else if (paramInt == 4) {
			j = getCursorPosition() - 1;
		} else
			j = 0;
		moveChild(i, j);
	}

	/**
	 * Registers the object as a new entry in table 49, records that entry as both its object and
	 * reference index, then places a slot for it at the given position.
	 */
	private void insertElement(int paramInt, EditableObject paramPageObject) {
		paramPageObject.setContainer(this);
		paramPageObject.setOwnerType(2);
		int i = this.context.addObject(49, paramPageObject);
		paramPageObject.setObjectIndex(i);
		paramPageObject.setRefIndex(i);
		insertSlot(paramInt, i);
	}

	/**
	 * Empties the slot before removeSlot copies the remaining slots into a new, shorter array.
	 */
	private void clearElementAt(int paramInt, int paramInt1) {
		this.boxes[paramInt] = null;
		removeSlot(paramInt);
	}

	private boolean isValidIndex(int paramInt) {
		return (paramInt >= 0) && (paramInt < getCursorPosition());
	}

	public String getLabel() {
		return null;
	}

	/**
	 * getZoom is virtual, so the value tested is the runtime class's kind: kinds 0, 1 and 3 take
	 * set type 201326602, the rest, including this class's kind 4, take 268435473.
	 */
	protected ShapeGroup2() {
		this.attrType = (getZoom() == 0 || getZoom() == 1 || getZoom() == 3 ? 201326602
				: 268435473);
		this.dirty = true;
	}

	@Override
	public synchronized final void lock() {
		// Reentrant writer lock: the loop waits while readers hold beginDraw counts or another
		// thread owns the lock; the owning thread only deepens lockDepth and returns. An interrupt
		// logs an error and returns without ownership being taken.
		try {
			while ((lockCount > 0) || (lockOwner != null)) {
				if (Thread.currentThread() == lockOwner) {
					++lockDepth;
					return;
				} else {
					Log.i("getBackground", "d" + lockCount);
					wait();
				}
			}
			lockOwner = Thread.currentThread();
			lockDepth = 1;
		} catch (InterruptedException ex) {
			emo.system.ErrorLog.logError("WP235018", new Exception("\u83b7\u53bbDocument\u5199\u8bf7\u6c42\u5931\u8d25"));
		}
	}

	@Override
	public synchronized final void unlock() {
		// Only the last of the nested unlocks releases ownership; clamping to 0 keeps a surplus
		// unlock from pushing the depth negative, and notifyAll wakes both waiting writers and
		// waiting readers.
		if (--lockDepth <= 0) {
			lockDepth = 0;
			lockOwner = null;
			notifyAll();
		}
	}

	@Override
	public boolean getTextStyle() {
		return true;
	}

	@Override
	public boolean getParaStyle() {
		return getZoom() == 3;
	}

	/**
	 * Built once from getPage, keeping only children that StrokeRenderer.isSelectableItem accepts;
	 * an empty page gives an empty list, not null. The list stays cached after children change
	 * until clearElements or releaseElements drops it.
	 */
	public List<ShapeGroup> getElements() {
		if (this.cachedElements == null) {
			this.cachedElements = new ArrayList<ShapeGroup>();
			EditableObject elements[] = getPage();
			int i = elements == null ? 0 : elements.length;
			for (int j = 0; j < i; j++) {
				if (StrokeRenderer.isSelectableItem(elements[j])) {
					StrokeRenderer.addShape(this.cachedElements, elements[j]);
				}
			}
		}
		return this.cachedElements;
	}

	public void clearElements() {
		if (this.cachedElements != null) {
			this.cachedElements.clear();
			this.cachedElements = null;
		}
	}

	/**
	 * Key 32749 holds the index of the fill style in table 37; with no valid index there is no
	 * style.
	 */
	public emo.style2.LayoutInfo getFillStyle() {
		int i = CellRangeUtils.lookupRef(this.others, 32749);
		if (!CellRangeUtils.isValid(i))
			return null;
		return (emo.style2.LayoutInfo) this.context.getObject(37, i);
	}

	public int getFillIndex() {
		int i = CellRangeUtils.lookupRef(this.others, 32749);
		if (!CellRangeUtils.isValid(i))
			return -1;
		return i;
	}

	/**
	 * A page with no fill style reports -1, so hasSolidFill (type 0) is false for it.
	 */
	public int getFillType() {
		if (getFillStyle() != null)
			return getFillStyle().getType();
		return -1;
	}

	public boolean hasSolidFill() {
		return getFillType() == 0;
	}

	public boolean isDetached() {
		return this.detached;
	}

	public boolean supportsFill() {
		return false;
	}

	public boolean isFlipped() {
		return false;
	}

	public PresentationModel getModel2() {
		return this.model;
	}

	/**
	 * Finds the colour scheme index to push down: the page's own under key 32748, else for kind 4
	 * the master's, else for kind 5 the layout's, returning early when a kind-5 page has no
	 * layout. Each child then gets that index through PUtilities.setSchemeIndex, even when every
	 * lookup failed.
	 */
	public void applyScheme() {
		int i = CellRangeUtils.lookupRef(this.others, 32748);
		if (!CellRangeUtils.isValid(i) && getZoom() == 4) {
			i = CellRangeUtils.lookupRef(((Slide) this).isAutoFitWidth().getOthers(), 32748);
		} else if (!CellRangeUtils.isValid(i) && getZoom() == 5) {
			SlidePlaceholder l = (SlidePlaceholder) this;
			if (l.getLayout() == null)
				return;
			i = CellRangeUtils.lookupRef(l.getLayout().getOthers(), 32748);
		}
		for (int j = 0; j < getCursorPosition(); j++) {
			PUtilities.setSchemeIndex(getSlideAt(j), i);
		}
	}

	/**
	 * Cuts the slot array at the first empty slot, dropping everything after it: [A, null, B]
	 * becomes [A]. A result of length 0 is stored as null, which getCursorPosition reads as an
	 * empty page.
	 */
	public void compact() {

		if (this.boxes == null)
			return;
		int i = this.boxes.length;
		for (int j = 0; j < i; j++) {
			if (this.boxes[j] == null) {
				LayoutBox l[] = new LayoutBox[j];
				System.arraycopy(this.boxes, 0, l, 0, j);
				this.boxes = l;
				if (this.boxes.length == 0)
					this.boxes = null;
				return;
			}
		}
		if (this.boxes.length == 0)
			this.boxes = null;
	}

	public GroupEditor getObjectCache() {
		if (this.objectCache == null) {
			this.objectCache = new GroupEditor(this);
		}
		return this.objectCache;
	}

	public int getLinkId() {
		int i = CellRangeUtils.lookupRef(this.others, 16070);
		if (!CellRangeUtils.isValid(i))
			return -1;
		return i;
	}

	/**
	 * Stops media playback and flushes pictures of the children without keeping media running
	 * (updateChildren with false).
	 */
	public void reset() {
		updateChildren(false);
	}

	public int getOriginX() {
		return this.originX;
	}

	public aa getBackgroundPaint(ag shape) {
		return getBackgroundPaint(shape, 0);
	}

	@Override
	public aa getBackgroundPaint(ag shape, int flags) {
		if (this.renderer == null) {
			this.renderer = new FillPainter();
		}
		int fillType = FillAttrKit.getFillEffectIndex(this.document4, 268435479, getScrollY());
		int pictureMode = FillAttrKit.getFillType(this.document4, 268435479, getScrollY());
		com.android.a.a.e.e image = null;
		this.cachedImagePath = null;
		// The model holds one cached background shared by its pages; when the bounds' d() value
		// differs from the size it was built for, the model's cache is cleared so it is rebuilt
		// below.
		this.cachedPaint = this.model.getCachedBackground();
		if (fillType == 3 && shape.getBounds2D().d() != this.model.getCachedBackgroundSize()) {
			this.model.setCachedBackground((aa) null);
		}
		// Copy the model's cache keys into this page only while the model still holds a paint, so
		// the comparison below tests against the keys that paint was built with.
		if (fillType == 3 && this.model.getCachedBackground() != null) {
			this.cachedFillType = this.model.getCachedFillType();
			this.cachedPictureMode = this.model.getCachedPictureMode();
			this.cachedImagePath = this.model.getCachedImagePath();
			this.cachedTextureScale = this.model.getCachedTextureScale();
			this.cachedTileMode = this.model.getCachedTileMode();
			this.cachedFlags = this.model.getCachedFlags();
		}
		// A picture fill names its image either through an ImagePictureObject reference or by a
		// path stored directly in the attributes.
		if (pictureMode == 3 && fillType == 1) {
			ImagePictureObject picture = FillAttrKit.getFillImageRef(this.document4, 268435479, getScrollY());
			String path;
			if (picture != null) {
				path = picture.getPath();
			} else {
				path = FillAttrKit.getFillImagePath(this.document4, 268435479, getScrollY());
			}
			if (path != null) {
				IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
				if (metedata != null) {
					int width = metedata.getWidth();
					int height = metedata.getHeight();
					float physicalWidthDpi = metedata.getPhysicalWidthDpi();
					float physicalHeightDpi = metedata.getPhysicalHeightDpi();
					// Converts pixel size to MeasureUtil.DPI with rounding: a 300 by 200 image
					// stored at 150 dpi, with DPI 96, becomes (int)(300 × 96 / 150 + 0.5) = 192 by
					// 128.
					if (physicalWidthDpi != MeasureUtil.DPI || physicalHeightDpi != MeasureUtil.DPI) {
						width = (int) (width * MeasureUtil.DPI / physicalWidthDpi + 0.5F);
						height = (int) (height * MeasureUtil.DPI / physicalHeightDpi + 0.5F);
					}
					image = PictureUtil.getPictureService().getImage(path, width, height, 0);
					// The picture service may return an image of another size than asked, so it is
					// rescaled to exactly the computed size.
					if (image != null && (image.j() != width || image.n() != height)) {
						image = ImageRenderer.getZoomImage(image, width, height);
					}
				}
				// The texture anchor starts at 0,0 and has the image's own size, so the picture
				// tiles at that size; when no image could be loaded, the method falls through to
				// the general paint at the end.
				if (image != null) {
					return new TexturePaint(image, new com.android.a.a.ae(0, 0, image.j(), image.n()));
				}
			}
		}
		if (fillType == 3) {
			ImagePictureObject texture = FillAttrKit.getFillImageRef2(this.document4, 268435479, getScrollY());
			int textureScale = FillAttrKit.getTextureScale(this.document4, 268435479, getScrollY());
			int tileMode = FillAttrKit.getFillType(this.document4, 268435479, getScrollY());
			// The cached paint is reused only when effect, picture mode, texture scale, tile mode
			// and flags all match, and the texture either has no path or the same path as before.
			if (fillType == this.cachedFillType && pictureMode == this.cachedPictureMode
					&& textureScale == this.cachedTextureScale && tileMode == this.cachedTileMode
					&& flags == this.cachedFlags
					&& (texture == null || texture.getPath() == null || texture.getPath().equals(this.cachedImagePath))) {
				aa cached = this.cachedPaint;
				if (cached != null
						&& (((TexturePaint) cached).getImage() == null || ((TexturePaint) this.cachedPaint).getImage().c() != null)) {
					return this.cachedPaint;
				}
			}
			// Builds a new paint and records all keys, the bounds' d() value and the paint in the
			// model, so the next page with the same settings and size reuses it.
			aa paint = this.renderer.getPaint(this.document4, 268435479, getScrollY(), shape, false, getHeight2(), flags, false, 1);
			this.model.setCachedFillType(fillType);
			this.model.setCachedPictureMode(pictureMode);
			if (texture != null && texture.getPath() != null) {
				this.model.setCachedImagePath(texture.getPath());
			}
			this.model.setCachedTextureScale(textureScale);
			this.model.setCachedTileMode(tileMode);
			this.model.setCachedFlags(flags);
			this.model.setCachedBackgroundSize(shape.getBounds2D().d());
			this.model.setCachedBackground(paint);
			return paint;
		}
		return this.renderer.getPaint(this.document4, 268435479, getScrollY(), shape, false, getHeight2(), flags, false, 1);
	}

	/**
	 * The effect is registered in table 76 first and its index stored on the effect. Ranges are
	 * rows that start with a key followed by effect indices: with {{5, 10}}, adding to key 5 at
	 * index 12 gives {{5, 10, 12}}, and then adding to key 7 at index 13 appends the row {7, 13}.
	 * The returned edit holds the table before and after.
	 */
	public UndoEdit addEffect(int key, TextAnimation effect) {
		EffectUndo edit = new EffectUndo(this, getObjectCache(), 4);
		int effectIndex = this.context.addObject(76, effect);
		int[][] ranges = getRanges();
		if (effect != null) {
			effect.setFrameGroup(effectIndex);
		}
		if (ranges == null) {
			edit.setFrameIndexes((int[][]) null);
			int[][] created = new int[1][2];
			created[0][0] = key;
			created[0][1] = effectIndex;
			setRangesRaw(created);
			// The clone is shallow: its row arrays are the same objects as in the stored table.
			edit.setAlternateFrameIndexes((int[][]) created.clone());
			return edit;
		}
		// Replacing ranges[row] below changes only the outer array of ranges, so this
		// before-snapshot keeps its reference to the old row.
		edit.setFrameIndexes((int[][]) ranges.clone());
		int length = ranges.length;
		int row = -1;
		for (int i = 0; i < length; i++) {
			if (ranges[i][0] == key) {
				row = i;
				break;
			}
		}
		if (row == -1) {
			int[][] grown = new int[length + 1][2];
			System.arraycopy(ranges, 0, grown, 0, length);
			grown[length][0] = key;
			grown[length][1] = effectIndex;
			ranges = grown;
		} else {
			ranges[row] = IntArrays.insertAt(ranges[row], effectIndex, ranges[row].length);
		}
		setRangesRaw(ranges);
		edit.setAlternateFrameIndexes((int[][]) ranges.clone());
		return edit;
	}

	@Override
	public EditableObject findPlaceholder(int type) {
		return findPlaceholder(type, -1);
	}

	/**
	 * Searches the children in order. For a group, the test is made on its last child whose
	 * placeholder type is neither 0 nor -1, in place of the group itself. A variant other than 1
	 * or 2 accepts any variant; 1 or 2 must match getPlaceholderVariant.
	 */
	public EditableObject findPlaceholder(int type, int variant) {
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject object = getSlideAt(i);
			if (object.isGroup()) {
				EditableObject[] children = object.getChildren();
				for (int j = 0; j < children.length; j++) {
					if (children[j].getPlaceholderType() != 0 && children[j].getPlaceholderType() != -1) {
						object = children[j];
					}
				}
			}
			if (object.getPlaceholderType() == type) {
				if (variant != 1 && variant != 2) {
					return object;
				}
				if (object.getPlaceholderVariant() == variant) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the table as a set: each image path found is stored with the value 1. It reads
	 * cachedChildren, which getPage fills, so when it is null neither the children nor the page
	 * background are added and the argument comes back as given, possibly null.
	 */
	public Hashtable<String, Integer> collectImagePaths(Hashtable<String, Integer> paths) {
		EditableObject[] children = this.cachedChildren;
		if (children != null) {
			int length = children.length;
			if (paths == null) {
				paths = new Hashtable<>();
			}
			for (int i = 0; i < length; i++) {
				String childPath = null;
				// Object type 0 holds a picture as its content; every other type may carry an
				// image in its fill, read from its own attribute table: effect 1 reads the image
				// path, effect 3 the second image path.
				if (this.cachedChildren[i].getObjectType() == 0) {
					PictureObject picture = (PictureObject) this.cachedChildren[i].getContent();
					if (picture != null) {
						childPath = picture.getImagePath();
					}
				} else {
					AttributeTable table = this.cachedChildren[i].getAttributeTable();
					int fillAttrType = this.cachedChildren[i].getFillAttrType();
					int fillAttrIndex = this.cachedChildren[i].getFillAttrIndex();
					int fillType = FillAttrKit.getFillEffectIndex(table, fillAttrType, fillAttrIndex);
					if (fillType == 1) {
						childPath = FillAttrKit.getFillImagePath(table, fillAttrType, fillAttrIndex);
					} else if (fillType == 3) {
						childPath = FillAttrKit.getFillImagePath2(table, fillAttrType, fillAttrIndex);
					}
				}
				if (childPath != null) {
					paths.put(childPath, 1);
				}
			}
			String path = null;
			int fillType = FillAttrKit.getFillEffectIndex(this.document4, 268435479, getScrollY());
			if (fillType == 1) {
				path = FillAttrKit.getFillImagePath(this.document4, 268435479, getScrollY());
			} else if (fillType == 3) {
				path = FillAttrKit.getFillImagePath2(this.document4, 268435479, getScrollY());
			}
			if (path != null) {
				if (paths == null) {
					paths = new Hashtable<>();
				}
				paths.put(path, 1);
			}
			return paths;
		}
		return paths;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Factors within 0.0001 of 1 on both axes change nothing, so the shapes and their bounds are
	 * left alone; otherwise each child is scaled and the page bounds are computed again with the
	 * view, which may be null.
	 */
	public void scaleObjects(float scaleX, float scaleY, ViewController view) {
		if (Math.abs(scaleX - 1.0F) < 0.0001 && Math.abs(scaleY - 1.0F) < 0.0001) {
			return;
		}
		for (int i = 0; i < getCursorPosition(); i++) {
			SlideHelper.scaleObject(getSlideAt(i), scaleX, scaleY, view != null ? view.getMediator() : null);
		}
		PUtilities.recalcSlideObjectsBounds(this, view);
	}

	public void setLayoutBounds(int originX, int originY, int spanX, int spanY) {
		this.originX = originX;
		this.originY = originY;
		this.spanX = spanX;
		this.spanY = spanY;
	}

	public void addChild(int index, EditableObject object) {
		addChild(index, object, 0);
	}

	/**
	 * Mode 0 registers the object as a new entry in table 49; mode 1 reuses the table entry it
	 * already has. An object without an entry (negative index) is forced to mode 0. An index past
	 * the end is clamped to append. A mode other than 0 or 1 only resets the object's state and
	 * inserts nothing.
	 */
	public void addChild(int index, EditableObject object, int mode) {
		if (object == null) {
			return;
		}
		object.resetState();
		if (index > getCursorPosition()) {
			index = getCursorPosition();
		}
		int objectIndex = object.getObjectIndex();
		if (objectIndex < 0) {
			mode = 0;
		}
		if (mode == 0) {
			insertElement(index, object);
			object.setUserData((Object) null);
		} else if (mode == 1) {
			object.setContainer(this);
			object.setUserData((Object) null);
			object.setOwnerType(2);
			object.setRefIndex(objectIndex);
			insertSlot(index, objectIndex);
		}
	}

	/**
	 * Each id goes one position after the previous one, so the ids keep their order in the page.
	 */
	public void insertChildIds(int index, int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			insertChildId(index + i, ids[i]);
		}
	}

	public void addChildren(int index, EditableObject[] objects) {
		addChildren(index, objects, 0);
	}

	public void addChildren(int index, EditableObject[] objects, int mode) {
		for (int i = 0; i < objects.length; i++) {
			addChild(index + i, objects[i], mode);
		}
	}

	/**
	 * Each call adds a new entry to table 37 and points key 32749 at it; the old reference is
	 * removed first.
	 */
	public void setFillStyle(emo.style2.LayoutInfo style) {
		if (getFillStyle() != null) {
			this.others = CellRangeUtils.removeRef(this.others, 32749);
		}
		int i = this.context.addObject(37, style);
		this.others = CellRangeUtils.setIntKeep(this.others, 32749, i, false);
	}

	/**
	 * Only a change of record rebinds; with a null record context becomes null while document4
	 * keeps the previous table.
	 */
	public void setDocument(DoorsRecord record) {
		if (this.context != record) {
			this.context = record;
			if (record != null) {
				this.document4 = record.getOwner().getRecordCache();
			}
		}
	}

	// choice: the saver hook (saver, record, column, row, boolean, int) of ShapeGroup.onRender/TextAnimation.noopRender; emo.link.model.LinkRange is written nowhere
	public void updateLinkRange(DocumentSaver range, DoorsRecord record, int startIndex, int endIndex,
			boolean inserted, int type) {
	}

	@Override
	public void applySchemeTo(EditableObject object) {
		// Same fallback as applyScheme for one object: the page's own scheme under key 32748, else
		// the master's for a slide, else the layout's for kind 5.
		int i = CellRangeUtils.lookupRef(this.others, 32748);
		if (!CellRangeUtils.isValid(i)) {
			if (isModified()) {
				i = CellRangeUtils.lookupRef(((Slide) this).isAutoFitWidth().getOthers(), 32748);
			} else if (getNextSlide()) {
				i = CellRangeUtils.lookupRef(((SlidePlaceholder) this).getLayout().getOthers(), 32748);
			}
		}
		PUtilities.setSchemeIndex(object, i);
	}

	/**
	 * Binds the page to the presentation and its record. A slide takes the master whose key it
	 * stores, or master 0 when none matches. Each child is then tied to the page and activated
	 * with the controller's view; on slides the text of title and body placeholders is updated,
	 * looking one level into children that have children.
	 */
	public void attachModel(PresentationModel presentation) {
		setModel(presentation);
		setDocument(presentation.getModel());
		if (isModified()) {
			Slide slide = (Slide) this;
			MasterPage master = presentation.findMaster(slide.getMasterKey());
			slide.setMaster(master == null ? presentation.getMasterAt(0) : master);
		}
		ViewController view = presentation.getEditor() == null ? null : presentation.getSpanX().getView(); // choice: the controller's view stands for the editor's view
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject object = getSlideAt(i);
			object.setContainer(this);
			object.activate(view, false);
			if (isModified()) {
				if (object.hasChildren()) {
					EditableObject[] children = object.getChildren();
					for (int j = 0; j < children.length; j++) {
						if ((ShapeTypes.isTitleType(children[j].getPlaceholderType())
								|| ShapeTypes.isBodyType(children[j].getPlaceholderType()))
								&& children[j].getContent() instanceof TextObject) {
							TextUtils2.updateText((TextObject) children[j].getContent(), presentation.getModel(),
									presentation.getTextDocument());
						}
					}
				} else if ((ShapeTypes.isTitleType(object.getPlaceholderType())
						|| ShapeTypes.isBodyType(object.getPlaceholderType()))
						&& object.getContent() instanceof TextObject) {
					TextUtils2.updateText((TextObject) object.getContent(), presentation.getModel(),
							presentation.getTextDocument());
				}
			}
		}
	}

	public void setComposeOffset(ComposeElement element) {
		int offsetCol = element.getOffsetCol();
		this.others = CellRangeUtils.setIntKeep(this.others, 32746, offsetCol, false);
	}

	/**
	 * Each call stores a new string in table 24 and points key 32742 at it; getTool and
	 * getDateText read it back.
	 */
	public void setTextValue(String text) {
		int i = this.context.addObject(24, text);
		this.others = CellRangeUtils.setIntKeep(this.others, 32742, i, false);
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Keeps the slot objects when the count is unchanged and only overwrites their indices; a null
	 * or empty array empties the page.
	 */
	public void setChildIds(int[] ids) {
		if (ids != null && ids.length != 0) {
			if (this.boxes == null || this.boxes.length != ids.length) {
				this.boxes = new LayoutBox[ids.length];
			}
			for (int i = 0; i < ids.length; i++) {
				if (this.boxes[i] == null) {
					this.boxes[i] = new LayoutBox();
				}
				this.boxes[i].setObjectIndex(ids[i]);
			}
		} else {
			this.boxes = null;
		}
		this.dirty = true;
	}

	/**
	 * Kind 0 stores the styles itself in table 75 under key 32747. Kind 1 hands them to its
	 * master, a slide to its master, and kinds 2, 3 and 5 to master 0; other kinds ignore the
	 * call.
	 */
	public void setBorderStyles(ColorScheme[] styles) {
		if (isPictureType()) {
			int i = this.context.addObject(75, (Object) styles);
			this.others = CellRangeUtils.setIntKeep(this.others, 32747, i, false);
		} else {
			MasterPage m;
			if (isLinkedType()) {
				m = ((MasterPage) this).getMaster();
			} else if (isModified()) {
				m = ((Slide) this).isAutoFitWidth();
			} else {
				if (!getNextSlide() && !getViewPort() && !getParaStyle()) {
					return;
				}
				m = this.model.getMasterAt(0);
			}
			m.setBorderStyles(styles);
		}
	}

	public void addChildren(EditableObject[] objects) {
		addChildren(getCursorPosition(), objects);
	}

	/**
	 * The walk order keeps the moved objects in their given order when that order is child order:
	 * moving forward (2) starts at the last object so neighbours do not pass each other, and
	 * moving to the front (3) starts at the last so the first object ends in slot 0, A before B.
	 */
	public void moveElements(EditableObject[] objects, int mode) {
		if (objects == null) {
			return;
		}
		int i = 0;
		if (mode == 1) {
			for (; i < objects.length; i++) {
				moveElement(objects[i], mode);
			}
		} else if (mode == 2) {
			for (int j = objects.length - 1; j >= 0; j--) {
				moveElement(objects[j], mode);
			}
		} else if (mode == 3) {
			for (int j = objects.length - 1; j >= 0; j--) {
				moveElement(objects[j], mode);
			}
		} else if (mode == 4) {
			for (; i < objects.length; i++) {
				moveElement(objects[i], mode);
			}
		}
	}

	/**
	 * Unlike setRangesRaw, the previous range cell is not cleared before the new one is added.
	 */
	public void putRanges(int[][] ranges) {
		int i = this.context.addObject(84, (Object) ranges);
		this.others = CellRangeUtils.setIntKeep(this.others, 16107, i, false);
	}

	/**
	 * Returns false only when a stored scheme equals the new one; in every other case the new
	 * scheme is stored in table 36. applyScheme runs in both cases, so the children are updated
	 * even when nothing changed.
	 */
	public boolean updateColorScheme(ColorScheme scheme) {
		int i = CellRangeUtils.lookupRef(this.others, 32748);
		boolean valid = CellRangeUtils.isValid(i);
		boolean changed = true;
		if (valid) {
			ColorScheme current = (ColorScheme) this.context.getObject(36, i);
			if (current != null && !current.equals(scheme)) {
				this.others = CellRangeUtils.removeRef(this.others, 32748);
				setBorderIndex(scheme);
			} else if (current != null) {
				changed = false;
			} else {
				setBorderIndex(scheme);
			}
		} else {
			setBorderIndex(scheme);
		}
		applyScheme();
		return changed;
	}

	/** Same as updateColorScheme; a master page also passes the change on to its slides. */
	public boolean changeColorScheme(ColorScheme scheme) {
		return updateColorScheme(scheme);
	}

	public int getLayoutWidth() {
		return this.layoutWidth;
	}

	/**
	 * Codes in order of precedence: slide 104, kinds 0 and 1 give 101, kind 3 gives 103, kind 5
	 * gives 105, kind 2 gives 100; this class, as kind 4, gives 104.
	 */
	public int getSlideKind() {
		if (isModified()) {
			return 104;
		}
		if (getColumn()) {
			return 101;
		}
		if (getParaStyle()) {
			return 103;
		}
		if (getNextSlide()) {
			return 105;
		}
		if (getViewPort()) {
			return 100;
		}
		return -1;
	}

	public void releaseElements() {
		clearElements();
	}

	public int getOriginY() {
		return this.originY;
	}

	public int getSpanX() {
		return this.spanX;
	}

	public int getSpanY() {
		return this.spanY;
	}

	public double getScale() {
		return this.scale;
	}

	@Override
	public void adjustAfterOpen(DoorsRecord record, int index, int openIndex) {
		super.adjustAfterOpen(record, index, openIndex);
		this.context = record;
		this.document4 = record.getOwner().getRecordCache();
		this.openIndex = openIndex;
	}

	public int getOpenIndex() {
		return this.openIndex;
	}

	/**
	 * Only bit 0 of the value under key 16069 is the flag; setFlagged keeps the other bits.
	 */
	public boolean isFlagged() {
		int i = CellRangeUtils.lookupRef(this.others, 16069);
		if (!CellRangeUtils.isValid(i))
			return false;
		return (i & 0x1) != 0;
	}

	public int getSchemeIndex() {
		int i = CellRangeUtils.lookupRef(this.others, 32748);
		if (!CellRangeUtils.isValid(i))
			return -1;
		return i;
	}

	/**
	 * Each of these getters reads one short from the shared attribute set and returns a fixed
	 * default when the value is not valid: 0 for fill, line and shadow offset, 2 for rotation
	 * step, false for shadowed and hidden, true for the visible flag.
	 */
	public int getFillMode() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -243);
		if (!CellRangeUtils.isValid(i))
			return 0;
		return i;
	}

	public int getLineMode() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -242);
		if (!CellRangeUtils.isValid(i))
			return 0;
		return i;
	}

	public boolean isShadowed() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -241);
		if (!CellRangeUtils.isValid(i))
			return false;
		return i != 0;
	}

	public int getShadowOffset() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -240);
		if (!CellRangeUtils.isValid(i))
			return 0;
		return i;
	}

	public int getRotationStep() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -239);
		if (!CellRangeUtils.isValid(i))
			return 2;
		return i;
	}

	public boolean isHidden() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -235);
		if (!CellRangeUtils.isValid(i))
			return false;
		return i != 0;
	}

	public boolean isVisibleFlag() {
		int i = (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), -234);
		if (!CellRangeUtils.isValid(i))
			return true;
		return i != 0;
	}

	public AttributeTable getDocument7() {
		return this.document4;
	}

	public boolean isAutoFit() {
		int i = CellRangeUtils.lookupRef(this.others, 16062);
		if (!CellRangeUtils.isValid(i))
			return false;
		return i != 0;
	}

	public int getCharSpacing() {
		int i = CellRangeUtils.lookupRef(this.others, 16063);
		if (!CellRangeUtils.isValid(i))
			return 0;
		return i;
	}

	/**
	 * Values outside 0 to SlideHelper.getMaxStyleIndex read as 0, as does a missing key.
	 */
	public int getTextSize() {
		int i = CellRangeUtils.lookupRef(this.others, 16067);
		if ((!CellRangeUtils.isValid(i)) || (i < 0) || (i > SlideHelper.getMaxStyleIndex()))
			return 0;
		return i;
	}

	public ComposeElement getComposeElement() {
		if (isModified()) {
			int i = CellRangeUtils.lookupRef(this.others, 32746);
			return (ComposeElement) this.context.getObject(23, i);
		}
		return null;
	}

	/**
	 * For a slide, a missing compose element under key 32746 is created with the add-notes prompt
	 * followed by a carriage return, and its offset column is stored; without a word processor the
	 * result stays null.
	 */
	public ComposeElement getOrCreateComposeElement() {
		if (isModified()) {
			STWord w = TextUtils2.getWord(this.model);
			int i = CellRangeUtils.lookupRef(this.others, 32746);
			ComposeElement c = (ComposeElement) this.context.getObject(23, i);
			if ((c == null) && (w != null)) {
				c = PModelUtil.allocateRange(11, TextUtils2
						.getWord(this.model).getDocument(), (SlidePromptStrings.addNotesPrompt + "\r").toCharArray());
				setComposeOffset(c);
			}
			return c;
		}
		return null;
	}

	/**
	 * Kind 0 keeps its own styles, copying the stored array into a new ColorScheme array; when
	 * none is stored it creates a full set and stores it. Other kinds read their master's styles,
	 * and kinds other than 0, 1 and 4 use master 0, returning null when no model is bound.
	 */
	public ColorScheme[] getBorderStyles() {
		if (getZoom() == 0) {
			int i = CellRangeUtils.lookupRef(this.others, 32747);
			ColorScheme bs[];
			if (CellRangeUtils.isValid(i)) {
				Object bb[] = (Object[]) this.context.getObject(75, i);
				bs = new ColorScheme[bb.length];
				System.arraycopy(bb, 0, bs, 0, bb.length);
			} else {
				bs = ColorScheme.createAll();
				setBorderStyles(bs);
			}
			return bs;
		}
		MasterPage m;
		if (isLinkedType()) {
			m = ((MasterPage) this).getMaster();
		} else if (isModified()) {
			Slide s = (Slide) this;
			m = s.isAutoFitWidth();
		} else {
			if (this.model != null)
				m = this.model.getMasterAt(0);
			else {
				assert (false);
				return null;
			}
		}
		return m.getBorderStyles();
	}

	public boolean isPictureType() {
		return getZoom() == 0;
	}

	public boolean isLinkedType() {
		return getZoom() == 1;
	}

	/**
	 * An empty or missing stored range table is reported as null, and an empty one also has its
	 * key removed.
	 */
	public int[][] getRanges() {
		int i = CellRangeUtils.lookupRef(this.others, 16107);
		if (!CellRangeUtils.isValid(i))
			return null;
		int r[][] = (int[][]) this.context.getObject(84, i);
		if ((r == null) || (r.length == 0)) {
			this.others = CellRangeUtils.removeRef(this.others, 16107);
			return null;
		}
		return r;
	}

	/**
	 * Removes the keys from a new attribute set and merges it into the page's shared set, so these
	 * attributes fall back to their defaults; the merged index becomes the page's shared set.
	 */
	public void resetAttrs() {
		int i = this.document4.createAttrSet(9);
		this.document4.removeAttr(i, -243);
		this.document4.removeAttr(i, -242);
		this.document4.removeAttr(i, -241);
		this.document4.removeAttr(i, -240);
		this.document4.removeAttr(i, -239);
		this.document4.removeAttr(i, -235);
		this.document4.removeAttr(i, -234);
		this.document4.removeAttr(i, -237);
		this.document4.removeAttr(i, 123);
		int j = this.document4.mergeAttrSet(i, this.attrType, getSharedAttrIndex());
		applyAttrs(j);
	}

	/**
	 * Returns null for a page with no children, not an empty array.
	 */
	public int[] getChildIds() {
		int i = getCursorPosition();
		if (i > 0) {
			int c[] = new int[i];
			for (int j = 0; j < i; j++) {
				c[j] = this.boxes[j].getObjectIndex();
			}
			return c;
		}
		return null;
	}

	/**
	 * The layout slots of the children in order; each holds the child's index in object table 49.
	 * Null when the group has no children.
	 */
	public LayoutBox[] getChildBoxes() {
		return this.boxes;
	}

	/**
	 * A null scheme removes the reference and returns -1; otherwise the scheme gets a new entry in
	 * table 36 and its index is returned.
	 */
	public int setBorderIndex(ColorScheme paramStyle) {
		if (paramStyle == null) {
			this.others = CellRangeUtils.removeRef(this.others, 32748);
			return -1;
		}
		int i = this.context.addObject(36, paramStyle);
		this.others = CellRangeUtils.setIntKeep(this.others, 32748, i, false);
		return i;
	}

	/**
	 * Compares by identity, not equals, and returns -1 for an object that is not a child.
	 */
	@Override
	public int indexOf(EditableObject lockObject) {
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject operatorInfo = getSlideAt(i);
			if (operatorInfo == lockObject) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shifts the slots between the two positions by one and drops the moved slot at the target:
	 * [A, B, C, D] moving 0 to 2 gives [B, C, A, D], and 3 to 1 gives [A, D, B, C]. Equal or
	 * out-of-range positions return false and leave dirty unchanged.
	 */
	protected boolean moveChild(int paramInt1, int paramInt2) {
		if ((paramInt1 != paramInt2) && (isValidIndex(paramInt1))
				&& (isValidIndex(paramInt2))) {
			LayoutBox localObject = this.boxes[paramInt1];
			if (paramInt1 < paramInt2) {
				localObject = this.boxes[paramInt1];
				while (paramInt1 < paramInt2) {
					this.boxes[paramInt1] = this.boxes[(paramInt1 + 1)];
					paramInt1++;
				}
				this.boxes[paramInt2] = localObject;
			} else {
				while (paramInt1 > paramInt2) {
					this.boxes[paramInt1] = this.boxes[(paramInt1 - 1)];
					paramInt1--;
				}
				this.boxes[paramInt2] = localObject;
			}
			this.dirty = true;
			return true;
		}
		return false;
	}

	@Override
	public CellState isEditing() {
		return null;
	}

	@Override
	public EditableObject isReadOnly() {
		return null;
	}

	@Override
	public EditableObject refresh() {
		return null;
	}

	@Override
	public EditableObject getFocusedObject() {
		return null;
	}

	/**
	 * Writes key 32749, the key getFillStyle reads as the fill table index.
	 */
	public void setIndex(int i) {
		this.others = CellRangeUtils.setIntKeep(this.others, 32749, i,
				false);
	}

	/**
	 * Places an object already stored in table 49 under id j, clamping the position to the list;
	 * an id with no object adds nothing.
	 */
	public void insertChildId(int i, int j) {

		if (i > getCursorPosition())
			i = getCursorPosition();
		if (i < 0)
			i = 0;
		EditableObject operatorInfo = (EditableObject) this.context.getObject(49,
				j);
		if (operatorInfo == null)
			return;
		operatorInfo.setContainer(this);
		operatorInfo.setUserData(null);
		operatorInfo.setOwnerType(2);
		operatorInfo.resetState();
		operatorInfo.setRefIndex(j);
		operatorInfo.setObjectIndex(j);
		insertSlot(i, j);
	}

	/**
	 * Fills the next preallocated slot: after setEmptySize(3), three calls fill slots 0 to 2
	 * without copying, and a fourth grows the array to 4. The count getCursorPosition reports is
	 * the array length, unfilled slots included.
	 */
	public void appendChild(EditableObject lockObject) {
		lockObject.setContainer(this);
		lockObject.setOwnerType(2);
		int attrIndex = this.context.addObject(49, lockObject);
		lockObject.setObjectIndex(attrIndex);
		lockObject.resetState();
		lockObject.setRefIndex(attrIndex);
		if (this.boxes == null) {
			this.addIndex = 0;
			this.boxes = new LayoutBox[1];
		} else if (this.addIndex >= this.boxes.length) {
			LayoutBox l[] = new LayoutBox[this.addIndex + 1];
			System.arraycopy(this.boxes, 0, l, 0, this.addIndex);
			this.boxes = l;
		}
		this.boxes[this.addIndex] = new LayoutBox();
		this.boxes[this.addIndex].setObjectIndex(attrIndex);
		this.addIndex++;
	}

	/**
	 * Both fields name the presentation, so either one can be read.
	 */
	public void setModel(PresentationModel model2) {
		this.model = model2;
		this.presentation = model2;
	}

	/**
	 * Stores a new string in table 24 under key 32744, which getWidth2 and getHeaderText read
	 * back.
	 */
	public void setDescription(String k) {
		int h = this.context.addObject(24, k);
		this.others = CellRangeUtils.setIntKeep(this.others, 32744, h, false);
	}

	public void setPrintable(boolean printable) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16100,
				printable ? 1 : 0, false);
	}

	/**
	 * A missing key 16066 reads as true only for kinds 3 and 5.
	 */
	@Override
	public boolean getCurrentIndex() {
		int i = CellRangeUtils.lookupRef(this.others, 16066);
		if (!CellRangeUtils.isValid(i))
			return (getParaStyle()) || (getNextSlide());
		return i != 0;
	}

	@Override
	public void clear(DoorsRecord document4, int paramInt2, int paramInt3) {
		this.objectCache = getObjectCache();
		if (this.objectCache != null) {
			this.objectCache.dissolve();
		}
		super.clear(document4, paramInt2, paramInt3);
		document4.setValue(paramInt2, getOpenIndex(),
				(Object) null);
		int i = getCursorPosition();
		for (int j = 0; j < i; j++) {
			DoorsObject object = getSlideAt(j);
			if (object == null)
				return;
			object.clear(document4.getSharedRecord(), 49,
					document4.getSharedRecord().getDocId());
			document4.setObject(49, getSlideAt(j)
					.getObjectIndex(), null);
		}
	}

	@Override
	public DoorsObject clone(DoorsRecord document1, int paramInt2,
			DoorsRecord document2, int paramInt3, int paramInt4) {
		// The copy is rebound to the target record and each child is pointed back at the copy,
		// with its reference index reset to its object index.
		ShapeGroup2 copy = (ShapeGroup2) super.clone(document1, paramInt2,
				document2, paramInt3, paramInt4);
		copy.setDocument(document2);

		int total = copy.getCursorPosition();
		for (int i = 0; i < total; i++) {
			EditableObject ptdoor = copy.getSlideAt(i);
			ptdoor.setContainer(copy);
			ptdoor.setRefIndex(ptdoor.getObjectIndex());
		}
		// Unless the flag is 805306368, the copy does not keep the source's link cell or its range
		// table references.
		if (paramInt4 != 805306368) {
			int linkId = copy.getLinkId();
			if (linkId > 0)
				CellRangeUtils.clearCell(document2, linkId,
						0, document2.getDocId());
			copy.others = CellRangeUtils.removeRef(copy.getOthers(), 16070);
			copy.others = CellRangeUtils.removeRef(copy.getOthers(), 16107);
		}
		copy.cachedElements = null;
		clearElements();

		getFlag(paramInt4);
		return copy;
	}

	@Override
	public Object clone() {
		// Transient caches are dropped from the copy and dirty is set, so the copy resolves its
		// children again from its own slots.
		ShapeGroup2 copy = (ShapeGroup2) super.clone();
		copy.objectCache = null;
		copy.model = null;
		copy.cachedChildren = null;
		copy.dirty = true;
		copy.cachedElements = null;
		clearElements();
		return copy;
	}

	@Override
	public boolean getSubItems() {
		int i = CellRangeUtils.lookupRef(this.others, 16099);
		if (!CellRangeUtils.isValid(i))
			return true;
		return i != 0;
	}

	@Override
	public int getScrollY() {
		return (int) this.document4.getShortValue(this.attrType,
				getSharedAttrIndex(), 19);
	}

	@Override
	public int getScrollX() {
		return getOpenIndex();
	}

	@Override
	public CellState[] getSubItems(boolean paramBoolean) {
		return null;
	}

	@Override
	public int getAttrType() {
		return this.attrType;
	}

	@Override
	public byte[] getBytes(DoorsRecord document1, int paramInt) {
		return null;
	}

	@Override
	public String getWidth2() {
		int i = CellRangeUtils.lookupRef(this.others, 32744);
		if (!CellRangeUtils.isValid(i))
			return "";
		return (String) this.context.getObject(24, i);
	}

	public void setShapeType(int paramInt) {
		// Passing -1 removes attribute 19; either call returns the shared set index the page must
		// adopt.
		int i = paramInt == -1 ? this.document4.removeValue(this.attrType, getSharedAttrIndex(), 19) : this.document4
				.setInt(this.attrType, getSharedAttrIndex(), 19, paramInt);
		applyAttrs(i);
	}

	@Override
	public DoorsRecord getDocument6() {
		return this.context;
	}

	/**
	 * A link id whose table has no entry at row 0 is stored as -1.
	 */
	public void setLinkId(int linkId) {
		if ((linkId >= 0) && (this.context.getObject(linkId, 0) == null))
			linkId = -1;
		this.others = CellRangeUtils.setIntKeep(this.others, 16070, linkId,
				false);
	}

	public void setHidden(boolean hidden) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -235,
				hidden ? 1 : 0);
		applyAttrs(i);
	}

	/**
	 * Removes from the row of barLine the entry at position index, where position 0 is the key, or
	 * every entry but the key when index is -1. With {{5, 10, 12}, {7, 13}}, removeRange(7, 1)
	 * leaves {7}, a key-only row, which is dropped to give {{5, 10, 12}}; a key-only table becomes
	 * null.
	 */
	public void removeRange(int barLine, int index) {
		int r[][] = getRanges();
		if (r == null)
			return;
		int leng = r.length, ci = -1;
		for (int i = 0; i < leng; i++) {
			if (r[i][0] == barLine) {
				ci = i;
				break;
			}
		}
		if (ci == -1)
			return;
		if (index != -1) {
			r[ci] = IntArrays.removeAt(r[ci], index);
		} else {
			for (int i = r[ci].length - 1; i > 0; i--)
				r[ci] = IntArrays.removeAt(r[ci], i);
		}

		if (r[ci].length == 1) {
			if (r.length == 1) {
				r = null;
			} else {
				leng = r.length - 1;
				int r1[][] = new int[leng][];
				System.arraycopy(r, 0, r1, 0, ci);
				System.arraycopy(r, ci + 1, r1, ci, r.length - ci - 1);
				r = r1;
			}
		}
		// With an explicit index, a first row holding only its key also clears the whole table.
		if (index != -1) {
			if (r != null && r[0].length == 1)
				r = null;
		}
		setRangesRaw(r);
	}

	public void setOpenIndex(int openIndex) {
		this.openIndex = openIndex;
	}

	public void setVisibleFlag(boolean flag) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -234,
				flag ? 1 : 0);
		applyAttrs(i);
	}

	@Override
	public ViewController getActiveSlide() {
		return getModel2();
	}

	public void setSchemeIndex(int paramInt) {
		if (paramInt < 0)
			this.others = CellRangeUtils.removeRef(this.others, 32748);
		else
			this.others = CellRangeUtils.setIntKeep(this.others, 32748,
					paramInt, false);
	}

	public void setEnabled(boolean enabled) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16061,
				enabled ? 1 : 0, false);
	}

	public void setFillMode(int paramInt) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -243,
				paramInt);
		applyAttrs(i);
	}

	public void setAutoFit(boolean paramBoolean) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16062,
				paramBoolean ? 1 : 0, false);
	}

	public void addChildToEnd(EditableObject paramPageObject) {
		addChild(getCursorPosition(), paramPageObject);
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	@Override
	public EditableObject[] getPage() {
		if (this.dirty) {
			this.dirty = false;
			int i = getCursorPosition();
			if (i > 0) {
				EditableObject[] els = new EditableObject[i];
				for (int a = 0; a < i; a++) {
					int cr = boxes[a].getObjectIndex();
					els[a] = (EditableObject) context.getObject(49, cr);
				}
				this.cachedChildren = els;
			} else {
				this.cachedChildren = null;
			}
			return this.cachedChildren;
		}
		return this.cachedChildren;
	}

	private void insertSlot(int index, int cr) {
		dirty = true;
		LayoutBox newSlot = new LayoutBox();
		newSlot.setObjectIndex(cr);
		int size = getCursorPosition();
		if (size == 0) {
			this.boxes = new LayoutBox[1];
			this.boxes[0] = newSlot;
		} else {
			LayoutBox newData[] = new LayoutBox[size + 1];
			System.arraycopy(this.boxes, 0, newData, 0, index);
			newData[index] = newSlot;
			if (index < size)
				System.arraycopy(this.boxes, index, newData, index + 1, size - index);
			this.boxes = newData;
		}
	}

	private void removeSlot(int index) {
		dirty = true;
		int size = getCursorPosition();

		if (size == 1) {
			this.boxes = null;
		} else {
			LayoutBox newData[] = new LayoutBox[size - 1];
			if (index == 0) {
				System.arraycopy(this.boxes, index + 1, newData, 0, --size);
			} else {
				if (index == --size)
					System.arraycopy(this.boxes, 0, newData, 0, size);
				else {
					System.arraycopy(this.boxes, 0, newData, 0, index);
					System.arraycopy(this.boxes, index + 1, newData, index, size - index);
				}
			}
			this.boxes = newData;
		}
	}

	@Override
	public CellState getModel() {
		return null;
	}

	public void setRotationStep(int i) {
		int j = this.document4.setInt(this.attrType, getSharedAttrIndex(), -239, i);
		applyAttrs(j);
	}

	/**
	 * Writing to an attribute set can return a different set index; the page follows it only when
	 * the index really changed.
	 */
	protected void applyAttrs(int paramInt) {
		if (paramInt != getSharedAttrIndex())
			setSharedAttrIndex(this.document4, paramInt, this.context.getDocId(), this.context.getDocId());
	}

	/** Takes the page's new shared attribute index from its own table (as applyAttrs does). */
	public void setSharedAttrIndex(int index) {
		applyAttrs(index);
	}

	@Override
	public boolean isModified() {
		return getZoom() == 4;
	}

	@Override
	public void prepareMove(DoorsRecord document1, int paramInt1,
			DoorsRecord document2, int paramInt2, int paramInt3, int paramInt4) {
		super.prepareMove(document1, paramInt1, document2, paramInt2, paramInt3,
				paramInt4);
		this.context = document2;
		if (document2.getOwner() != null)
			this.document4 = document2.getOwner().getRecordCache();
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject element = getSlideAt(i);
			int cr = CellRangeUtils.moveCell(document1.getSharedRecord(), 49,
					element.getObjectIndex(), document2.getSharedRecord(), 49, -1, document1
							.getDocId(), document2.getDocId());
			this.boxes[i].setObjectIndex(cr);
		}
	}

	/**
	 * The scheme index of this page, else the master's for a slide, else the layout's for kind 5;
	 * -1 when none applies.
	 */
	@Override
	public int getCurrentSlide() {
		int i = getSchemeIndex();
		if (i == -1) {
			if (isModified()) {
				Slide s = (Slide) this;
				MasterPage m = s.isAutoFitWidth();
				i = m.getSchemeIndex();
			} else if (getNextSlide()) {
				SlidePlaceholder p = (SlidePlaceholder) this;
				BackgroundSettings m = p.getLayout();
				i = m.getSchemeIndex();
			}
		}
		return i;
	}

	public void setCharSpacing(int paramInt) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16063, paramInt,
				false);
	}

	@Override
	public int getSelectionIndexes() {
		return FillAttrKit.getFillType(this.document4, 268435479, getScrollY());
	}

	public void setTextSize(int paramInt) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16067, paramInt,
				false);
	}

	@Override
	public int getView3() {
		return this.model.getSlideSize().a;
	}

	public void appendChildId(int paramInt) {
		insertChildId(getCursorPosition(), paramInt);
	}

	@Override
	public int getWord() {
		return this.model.getSlideSize().b;
	}

	@Override
	public boolean getViewPort() {
		return getZoom() == 2;
	}

	/**
	 * Removes only the first slot holding the id.
	 */
	public void removeChildId(int paramInt) {
		for (int i = 0; i < getCursorPosition(); i++) {
			int j = this.boxes[i].getObjectIndex();
			if (j == paramInt) {
				removeSlot(i);
				break;
			}
		}
	}

	@Override
	public boolean getSelectionStart() {
		int i = CellRangeUtils.lookupRef(this.others, 16065);
		if (!CellRangeUtils.isValid(i))
			return true;
		return i != 0;
	}

	@Override
	public boolean getPrevWord() {
		int i = CellRangeUtils.lookupRef(this.others, 16100);
		if (!CellRangeUtils.isValid(i))
			return false;
		return i != 0;
	}

	@Override
	public boolean isEnabled() {
		int i = CellRangeUtils.lookupRef(this.others, 16061);
		if (!CellRangeUtils.isValid(i))
			return true;
		return i != 0;
	}

	/**
	 * Searches the children and one level of the sub-objects of containers, returning the first
	 * object with the id.
	 */
	public EditableObject findChildById(int paramInt) {
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject object = getSlideAt(i);
			if (object.getId() == paramInt)
				return object;
			if (object.isContainer()) {
				EditableObject[] children = object.getSubObjects();
				if (children != null) {
					int len = children.length;
					for (int j = 0; j < len; j++) {
						if (children[j].getId() == paramInt) {
							return children[j];
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public EditableObject getSlideAt(int paramInt) {
		int crf = this.boxes[paramInt].getObjectIndex();
		return (EditableObject) this.context.getObject(49, crf);
	}

	@Override
	public int getCursorPosition() {
		if (this.boxes == null) {
			return 0;
		} else
			return this.boxes.length;
	}

	/**
	 * Always null; position lookup is done through getSlideAt.
	 */
	public EditableObject findChildAt(int paramInt) {
		return null;
	}

	public void setShadowed(boolean shadowed) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -241,
				shadowed ? 1 : 0);
		applyAttrs(i);
	}
	
	public void setClosed(boolean paramBoolean) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16065,
				paramBoolean ? 1 : 0, false);
	}

	@Override
	public String getSelectionEnd() {
		int i = CellRangeUtils.lookupRef(this.others, 32743);
		if (!CellRangeUtils.isValid(i))
			return "";
		return (String) this.context.getObject(24, i);
	}

	@Override
	public int getZoom() {
		return 4;
	}

	public void setRenderable(boolean paramBoolean) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16066,
				paramBoolean ? 1 : 0, false);
	}

	public void setSubItems(boolean paramBoolean) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16099,
				paramBoolean ? 1 : 0, false);
	}

	@Override
	public boolean getRow() {
		return false;
	}

	public void setLineMode(int paramInt) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -242,
				paramInt);
		applyAttrs(i);
	}

	public void setShadowOffset(int paramInt) {
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -240,
				paramInt);
		applyAttrs(i);
	}

	// the stored value is shifted past the built-in preset entries
	public void setShadowPreset(int paramInt) {
		// The stored offset is shifted by the length of SoundPlayer.sources.
		int i = this.document4.setInt(this.attrType, getSharedAttrIndex(), -240,
				paramInt + SoundPlayer.sources.length);
		applyAttrs(i);
	}

	@Override
	public CellState getObjectId() {
		return null;
	}

	@Override
	public boolean getNextSlide() {
		return getZoom() == 5;
	}

	@Override
	public boolean getColumn() {
		return (getZoom() == 0) || (getZoom() == 1);
	}

	@Override
	public void dispose() {
		if (this.context == null)
		{
			return;
		}
		this.document4 = null;

		super.dispose();
		if (this.objectCache != null) {
			this.objectCache.reset();
			this.objectCache = null;
		}
		this.model = null;
		this.cachedChildren = null;
		this.renderer = null;
		if (this.cachedElements != null) {
			this.cachedElements.clear();
			this.cachedElements = null;
		}
	}

	/**
	 * Reads the colour scheme from table 36 under key 32748. For kinds 0 and 1 with a model, a
	 * missing entry is replaced by a new scheme 0 that is not stored.
	 */
	@Override
	public ColorScheme getHeight2() {
		int i = CellRangeUtils.lookupRef(this.others, 32748);
		if (!CellRangeUtils.isValid(i)) {
			return null;
		}

		ColorScheme bs = (ColorScheme) this.context.getObject(36, i);
		if (bs == null && getColumn() && getModel2() != null) {
			bs = ColorScheme.createScheme(0);
		}
		return bs;
	}

	public void setEmptySize(int size) {
		this.boxes = new LayoutBox[size];
		addIndex = 0;
	}

	public void setLayoutSize(int width, int height) {
		layoutWidth = width;
		layoutHeight = height;
	}

	/** The width the page was last laid out at, as setLayoutSize stored it. */
	public int getWidth() {
		return this.layoutWidth;
	}

	/** The height the page was last laid out at, as setLayoutSize stored it. */
	public int getHeight() {
		return this.layoutHeight;
	}

	public void setTitle(String title) {
		int i = this.context.addObject(24, title);
		this.others = CellRangeUtils.setIntKeep(this.others, 32743, i, false);
	}

	public void attachChildren(EditableObject[] menuArrowGroups) {

		for (int i = 0; i < menuArrowGroups.length; i++) {
			removeChild(menuArrowGroups[i]);
		}
	}

	/**
	 * The previous range cell is cleared first, so replacing the table leaves no old cell behind;
	 * null just removes the key.
	 */
	public void setRangesRaw(int[][] ranges) {
		int args = CellRangeUtils.lookupRef(this.others, 16107);
		if (CellRangeUtils.isValid(args))
			CellRangeUtils.clearCell(this.context.getSharedRecord(), 84,
					args, this.context.getSharedRecord().getDocId());
		if (ranges == null) {
			this.others = CellRangeUtils.removeRef(this.others, 16107);
			return;
		}
		args = this.context.addObject(84, (Object) ranges);
		this.others = CellRangeUtils.setIntKeep(this.others, 16107, args, false);
	}

	/**
	 * Removes the first child that is the same object. The content of the object is marked removed
	 * when it is playable media, whether or not it was a child.
	 */
	public void removeChild(EditableObject child) {
		for (int i = 0; i < getCursorPosition(); i++) {
			EditableObject o = getSlideAt(i);
			if (o == child) {
				removeChildAt(i);
				break;
			}
		}
		if (child == null)
			return;
		SolidObjectEditor e = child.getContent();
		if (e != null) {
			if (e instanceof PlayableMedia) {
				((PlayableMedia) e).setRemoved(true);
			}
		}
	}

	/**
	 * Skips children with a valid link reference while link mode is on. Types 0, 14 and 17 flush
	 * their picture content. Types 5 and 6 stop playback unless keepMedia is true. Groups apply
	 * the same rules one level down; with keepMedia true, types 5 and 6 fall through to that group
	 * branch.
	 */
	public void updateChildren(boolean keepMedia) {
		int count = getCursorPosition();
		for (int i = 0; i < count; i++) {
			EditableObject object = getSlideAt(i);
			if (object != null) {
				if (object.needsRefresh()) {
					object.setRefresh(true);
				}
				if (!CellRangeUtils.isValid(object.getLinkRef()) || !ShapeTypes.isLinkMode()) {
					int type = object.getObjectType();
					if (type != 0 && type != 17 && type != 14) {
						if (!keepMedia && (type == 5 || type == 6)) {
							SolidObjectEditor content = object.getContent();
							if (content instanceof PlayableMedia) {
								((PlayableMedia) content).stopCurrentPlayback();
							}
						} else if (object.isGroup()) {
							EditableObject[] children = object.getChildren();
							if (children != null) {
								int length = children.length;
								for (int j = 0; j < length; j++) {
									if (children[j] != null) {
										int childType = children[j].getObjectType();
										if (childType != 0 && childType != 17 && childType != 14) {
											if (!keepMedia && (childType == 5 || childType == 6)) {
												SolidObjectEditor content = children[j].getContent();
												if (content instanceof PlayableMedia) {
													((PlayableMedia) content).stopCurrentPlayback();
												}
											}
										} else {
											SolidObjectEditor content = children[j].getContent();
											if (content instanceof PictureObject) {
												((PictureObject) content).flushImage();
											}
										}
									}
								}
							}
						}
					} else {
						SolidObjectEditor content = object.getContent();
						if (content instanceof PictureObject) {
							((PictureObject) content).flushImage();
						}
					}
				}
			}
		}
	}

	public void removeChildAt(int i) {
		clearElementAt(i, 0);
	}

	/**
	 * Sets or clears bit 0 while keeping the stored bits: stored 6 set true gives 7, stored 7 set
	 * false gives 6. The 0xfffe mask also clears any bit above 15. With nothing stored, 1 or 0 is
	 * written.
	 */
	public void setFlagged(boolean b) {
		int i = 0;
		i = b ? 1 : 0;
		int i2 = CellRangeUtils.lookupRef(this.others, 16069);
		if (CellRangeUtils.isValid(i2)) {
			if (i != 0)
				i = i2 | 0x1;
			else
				i = i2 & 0xfffe;
		}
		this.others = CellRangeUtils.setIntKeep(this.others, 16069, i,
				false);
	}

	/**
	 * When no text is stored and auto-fit is on, a label is built from text size and character
	 * spacing and stored, so later calls read it directly.
	 */
	@Override
	public String getTool() {
		int i = CellRangeUtils.lookupRef(this.others, 32742);
		String s;
		if (!CellRangeUtils.isValid(i)) {
			s = "";
		} else {
			s = (String) this.context.getObject(24, i);
		}
		if ((s == null || s.length() == 0) && isAutoFit()) {
			s = SlideHelper
					.formatLabel(getTextSize(), getCharSpacing());
			setTextValue(s);
		}
		return s;
	}

	/**
	 * Binds this page to the presentation it belongs to; pages that build children from the
	 * presentation do so after calling this.
	 */
	public void attachToModel(PresentationModel document) {
		attachModel(document); // the first-commit body the subclasses' super.attachToModel calls reach
	}

	/** The presentation this page belongs to, as the page kinds that build placeholders use it. */
	protected transient PresentationModel presentation;

	/**
	 * The placeholder object of a part of this page: the existing child of that placeholder type.
	 * Pages that build their placeholders (masters, layouts) make new ones.
	 */
	public EditableObject createChildObject(int part) {
		return findPlaceholder(part);
	}

	/** The kind of page: 0 for an ordinary slide group; masters and layouts give their own. */
	public int getLayoutKind() {
		return 0;
	}

	/** The page whose state this page shows; itself unless it stands for another page. */
	public CellState getSlideState() {
		return this;
	}

	/** The page the current selection is made on; itself unless it stands for another page. */
	public CellState getCurrentSelection() {
		return this;
	}

	/** The page this one takes its placeholders from; itself unless it has a master. */
	public CellState getRelatedPage() {
		return this;
	}

	/** True unless a 0 is stored under key 16102; a missing key means the page is displayed. */
	public boolean isDisplayed() {
		int ref = CellRangeUtils.lookupRef(this.others, 16102);
		return !CellRangeUtils.isValid(ref) || ref != 0;
	}

	/** True when no colour scheme reference is stored (key 32748). */
	public boolean hasNoColorScheme() {
		return !CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 32748));
	}

	public boolean isRefInvalid() {
		return hasNoColorScheme();
	}

	/** True when the page's shared attributes carry no layout flag (19). */
	public boolean isFlagCleared() {
		return document4 == null || !document4.hasAttr(268435473, getSharedAttrIndex(), 19);
	}

	public boolean isLayoutAttrUnset() {
		return isFlagCleared();
	}

	/** The mode stored under key 16061 (fHasDate); true when none is stored. */
	public boolean getMode() {
		return isEnabled();
	}

	/** The title placeholder (type 13). */
	public EditableObject getTitleObject() {
		return findPlaceholder(13);
	}

	/** The body placeholder (type 14). */
	public EditableObject getBodyObject() {
		return findPlaceholder(14);
	}

	/** The body placeholder (type 14) of the given body group, 1 or 2 (two-body layouts). */
	public EditableObject getBodyObject(int group) {
		return findPlaceholder(14, group);
	}

	/** The second body placeholder: the body of group 2. */
	public EditableObject getSecondBody() {
		return findPlaceholder(14, 2);
	}

	/** The child of the given placeholder type, or null. */
	public EditableObject getSlide(int type) {
		return findPlaceholder(type);
	}

	/** The id the presentation keeps this page under: its key in the record, the open index (PresentationModel.getPlaceholderAt reads 105 by getId, Slide by getOpenIndex). */
	public int getId() {
		return getOpenIndex();
	}

	public void setId(int id) {
		setOpenIndex(id);
	}

	/** The number of children of this page. */
	public int getChildCount() {
		return getCursorPosition();
	}

	/** Height of the page (the presentation's slide height). */
	public int getPageHeight() {
		return getWord();
	}

	// ---- Children by role, header and footer, transition and view state ----

	private transient boolean hidden2;
	private transient boolean pending;
	/**
	 * Not transient, unlike the other fields here; -1 means no index of its own, and
	 * getColorSchemeIndex then falls back to key 32748.
	 */
	private int colorSchemeIndex = -1;
	private int backgroundIndex = -1;
	private int transitionDuration;
	private boolean loopSound;
	private transient int viewWidth;
	private transient int viewHeight;

	/** Scales the shapes of this group with the slide size. */
	public void scale(float factorX, float factorY, ViewController view) {
		scaleObjects(factorX, factorY, view);
	}

	/** Scales the shapes of this group without a view to lay them out in. */
	public void resize(float factorX, float factorY) {
		scaleObjects(factorX, factorY, null);
	}

	public int getObjectCount() {
		return getChildCount();
	}

	public int getShapeCount() {
		return getChildCount();
	}

	public int getElementCount() {
		return getChildCount();
	}

	public EditableObject[] getObjects() {
		return getPage();
	}

	public EditableObject getShape(int index) {
		return getSlideAt(index);
	}

	public EditableObject getObject(int index) {
		return getSlideAt(index);
	}

	public EditableObject getElement(int index) {
		return getSlideAt(index);
	}

	/** The placeholder of the type (6 date, 7 number, 8 footer, 9 header, 12 notes...). */
	public EditableObject getPlaceholder(int type) {
		return findPlaceholder(type);
	}

	public EditableObject getFirstShape() {
		return getTitleObject();
	}

	public EditableObject getSecondShape() {
		return getBodyObject();
	}

	public EditableObject getThirdShape() {
		return getSecondBody();
	}

	public EditableObject getContentObject() {
		return getBodyObject();
	}

	/** The subtitle placeholder (type 16). */
	public EditableObject getSubtitleObject() {
		return findPlaceholder(16);
	}

	public EditableObject getDateArea() {
		return findPlaceholder(6);
	}

	/** The second date placeholder (variant 2), as on notes and handouts. */
	public EditableObject getSecondDateArea() {
		return findPlaceholder(6, 2);
	}

	/** The title placeholder that the outline walks first. */
	public EditableObject getFlagged() {
		return getTitleObject();
	}

	/** The body placeholder that the outline walks after the title. */
	public EditableObject getVisible() {
		return getBodyObject();
	}

	/** The selected object, when one is. */
	public EditableObject getObject() {
		return getFocusedObject();
	}

	/** The first placeholder after the focused object (or the first one), for tab moves. */
	public EditableObject getNextPlaceholder() {
		// Walks the children cyclically from the slot after the focused object: with 4 children
		// and start 3 it visits 3, 0, 1, 2. With no focused object it starts at 0; with no
		// children the loop does not run.
		EditableObject focused = getFocusedObject();
		int start = focused == null ? 0 : indexOf(focused) + 1;
		int count = getChildCount();
		for (int k = 0; k < count; k++) {
			EditableObject object = getSlideAt((start + k) % count);
			if (object != null && object.isPlaceholder() && object != focused) {
				return object;
			}
		}
		return null;
	}

	public void addObject(EditableObject object) {
		appendChild(object);
	}

	/** Ties the object to this page before it is inserted. */
	public void prepareObject(EditableObject object) {
		object.setContainer(this);
		object.setOwnerType(2);
	}

	public boolean isEmpty() {
		return getChildCount() == 0;
	}

	public boolean hasChildOfKind(int type) {
		return findPlaceholder(type) != null;
	}

	/*
	 * Header and footer texts of the page. Which areas show, the today-date flag and the date
	 * format and its language are the keyed slots (HeadersFootersAtom, MS-PPT 2.4.15.2): 16061
	 * fHasDate, 16062 fHasTodayDate, 16063 format index, 16067 language, 16065 fHasFooter, 16066
	 * fHasSlideNumber, 16099 fHasHeader (setSubItems/getSubItems).
	 */
	public boolean isFooterVisible() {
		return getSelectionStart();
	}

	public boolean isDateVisible() {
		return getMode();
	}

	public boolean isHeaderVisible() {
		return getSubItems();
	}

	public void setHeaderVisible(boolean visible) {
		setSubItems(visible);
	}

	public boolean isNumberVisible() {
		return getCurrentIndex();
	}

	public boolean isDateShown() {
		return getMode();
	}

	public String getFooterText() {
		return getSelectionEnd();
	}

	public void setFooterText(String text) {
		setTitle(text);
	}

	public String getDateText() {
		return getTool();
	}

	public void setDateText(String text) {
		setTextValue(text);
	}

	public String getHeaderText() {
		return getWidth2();
	}

	public void setHeaderText(String text) {
		setDescription(text);
	}

	public boolean hasDateText() {
		return getMode();
	}

	public boolean hasDateTime() {
		return hasDateText();
	}

	public String getDateTime() {
		return getTool();
	}

	public boolean hasFooter() {
		return getSelectionStart();
	}

	public String getFooter() {
		return getSelectionEnd();
	}

	public boolean hasHeader() {
		return getSubItems();
	}

	public String getHeader() {
		return getWidth2();
	}

	public boolean isHidden2() {
		return this.hidden2;
	}

	public void setHidden2(boolean hidden) {
		this.hidden2 = hidden;
	}

	public boolean isPending() {
		return this.pending;
	}

	public void setPendingFlag(boolean pending) {
		this.pending = pending;
	}

	public int getColorSchemeIndex() {
		return this.colorSchemeIndex >= 0 ? this.colorSchemeIndex : getSchemeIndex();
	}

	public void setColorSchemeIndex(int index) {
		this.colorSchemeIndex = index;
		// A negative index also removes key 32748.
		setSchemeIndex(index);
	}

	public boolean hasColorScheme() {
		return getColorSchemeIndex() >= 0;
	}

	public int getBackgroundIndex() {
		return this.backgroundIndex;
	}

	public void setBackgroundIndex(int index) {
		this.backgroundIndex = index;
	}

	public int getBackgroundStyle() {
		return getFillType();
	}

	/** Whether the master's shapes (background objects) are not painted on this page: key 16100 (getPrevWord). */
	public boolean isBackgroundHidden() {
		return getPrevWord();
	}

	public int getTransitionDuration() {
		return this.transitionDuration;
	}

	public void setTransitionDuration(int duration) {
		this.transitionDuration = duration;
	}

	/** Whether the transition sound loops until the next sound starts. */
	public boolean isLoopSound() {
		return this.loopSound;
	}

	public void setLoopSound(boolean loop) {
		this.loopSound = loop;
	}

	/** Starts the page's animations from their first step again. */
	public void resetAnimation() {
		// Resets every TextAnimation of each group held by the object cache, creating the cache if
		// there is none.
		GroupEditor editor = getObjectCache();
		for (int g = 0; g < editor.getGroupCount(); g++) {
			emo.pg.model.group.ShapeGroup group = editor.getGroup(g);
			java.util.Vector<TextAnimation> shapes = group == null ? null : group.getAllShapes();
			if (shapes != null) {
				for (int k = 0; k < shapes.size(); k++) {
					shapes.get(k).resetState();
				}
			}
		}
	}

	public int getViewWidth() {
		return this.viewWidth;
	}

	public int getViewHeight() {
		return this.viewHeight;
	}

	/** Lays the page out for a slide of the size shown in a view of the size. */
	public void layout(int slideWidth, int slideHeight, int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		setLayoutSize(slideWidth, slideHeight);
	}

	/** The part of the rectangle that this page paints in: the page bounds within it. */
	public com.android.a.a.ae computeClipRegion(com.android.a.a.ae bounds) {
		// Clips the rectangle to the layout size when one is set: bounds (10, 20, 800, 600) with a
		// 720 by 540 layout give (10, 20, 720, 540). A size of 0 keeps the rectangle's own.
		int width = Math.min(bounds.c, getLayoutWidth() > 0 ? getLayoutWidth() : bounds.c);
		int height = Math.min(bounds.d, getHeight() > 0 ? getHeight() : bounds.d);
		return new com.android.a.a.ae(bounds.a, bounds.b, width, height);
	}

	public app.doors.Host getHost() {
		return (app.doors.Host) this.context;
	}

	public void setHost(app.doors.Host host) {
		setDocument(host);
	}

	/** The store that holds this page's records. */
	public DoorsRecord getSheetHolder() {
		return this.context;
	}

	public int getIndex() {
		return getOpenIndex();
	}

	public int getOrder() {
		return getId();
	}

	public int getOrdinal() {
		return getId();
	}

	public int getSlideId() {
		return getId();
	}

	public int getLayoutType() {
		return getLayoutKind();
	}

	public int getLevel() {
		return this.levelIndex;
	}

	public PresentationModel getPresentation() {
		return this.model;
	}

	public boolean hasModel2() {
		return this.model != null;
	}

	public int clearCache() {
		// Forces children to be resolved again and drops this page's copy of the background paint;
		// the model's cache is not touched.
		this.dirty = true;
		this.cachedPaint = null;
		return getChildCount();
	}

	// ---- CellState ----

	public boolean isRemoved() {
		return isDetached();
	}

	public EditableObject getPrimary() {
		return getTitleObject();
	}

	public EditableObject getSecondary() {
		return getBodyObject();
	}

	public EditableObject getTertiary() {
		return getSecondBody();
	}

	/** Whether this page is the one being edited in the presentation. */
	public boolean isActive() {
		return this.model != null && this.model.getCurrentGroup() == this;
	}

	/** Bit 0 hidden, bit 1 locked, bit 2 detached. */
	public int getFlags() {
		// Hidden and detached together give 1 | 4 = 5.
		return (isHidden() ? 1 : 0) | (this.locked ? 2 : 0) | (isDetached() ? 4 : 0);
	}

	public boolean isEditable() {
		return !this.locked && !isDetached();
	}

	public String getName() {
		return getLabel();
	}

	/** The title stored under key 32743, when one is. */
	public String getTitle() {
		int i = CellRangeUtils.lookupRef(this.others, 32743);
		if (!CellRangeUtils.isValid(i) || this.context == null) {
			return null;
		}
		return (String) this.context.getObject(24, i);
	}

	public boolean isDirty() {
		return this.dirty;
	}

	/** Marks the page changed, so its children are resolved again on the next use. */
	public void setChanged(boolean changed) {
		this.dirty = changed;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public ColorScheme getColorScheme() {
		return getHeight2();
	}

	public aa getPaint(ag shape, int flags) {
		return getBackgroundPaint(shape, flags);
	}

	public CellState getOwner() {
		return getRelatedPage();
	}

	public CellState getParent() {
		return getRelatedPage();
	}

	public EditableObject getEditable(int index) {
		return getSlideAt(index);
	}

	public EditableObject getObjectAt(int index) {
		return getSlideAt(index);
	}

	public boolean isReady() {
		return this.model != null;
	}

	public boolean isGrouped() {
		return this.levelIndex > 0;
	}

	public boolean isVisible() {
		return !isHidden();
	}

	public int getStart() {
		return getOriginX();
	}

	public boolean isFrozen() {
		// True while readers hold beginDraw counts, during which lock waits.
		return this.lockCount > 0;
	}

	/** The slide after this one, when this is a slide of a presentation. */
	public CellState getNext() {
		// Only slides have a next page; the last slide's successor is whatever getSlideByIndex
		// returns for the index past the end.
		if (this.model == null || !(this instanceof Slide)) {
			return null;
		}
		int index = this.model.getSlideIndex((Slide) this);
		return index < 0 ? null : this.model.getSlideByIndex(index + 1);
	}

	public int getCount() {
		return getChildCount();
	}

	public int getDepth() {
		return this.levelIndex;
	}

	public int getSize() {
		return getChildCount();
	}

	public DoorsRecord getDocument() {
		return this.context;
	}

	public void setFlag(boolean flag) {
		setFlagged(flag);
	}

	/** Adds the object at the end of this page. */
	public void setObject(EditableObject object) {
		appendChild(object);
	}

	/** Removes all the children of this page. */
	public void clear() {
		// Removes from the last slot back, so the indices still to be removed stay valid.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			removeChildAt(i);
		}
	}

	/** The view that shows this page, when the presentation's controller has one. */
	public emo.i.view.ViewController getView() {
		Object view = this.model != null && this.model.getSpanX() != null ? this.model.getSpanX().getView() : null;
		return view instanceof emo.i.view.ViewController ? (emo.i.view.ViewController) view : null;
	}

	public boolean isMaster() {
		return this instanceof MasterPage;
	}

	/** A slide master (getType() 0). */
	public boolean isMasterSlide() {
		return this instanceof MasterSlide;
	}

	/** A title master (getType() 1). */
	public boolean isTitleMaster() {
		return this instanceof TitleSlide;
	}

	/** A slide laid out on the title master. */
	public boolean isTitleSlide() {
		return this instanceof Slide && ((Slide) this).isAutoFitWidth() instanceof TitleSlide;
	}

	/** The kind of page: 0 slide master, 1 title master, 2 handout master, 3 notes master, 4 slide, 5 notes page. */
	public int getType() {
		return getZoom(); // the first-commit page kind, which every page class answers
	}

	/** The kind of page as the writers name it; the same codes as getType(). */
	public int getGroupType() {
		return getType();
	}

	public boolean isNotesPage() {
		return this instanceof SlidePlaceholder;
	}

	/** The number of slides of the presentation this page belongs to. */
	public int getSlideCount() {
		return this.model == null ? 0 : this.model.getSlideCount();
	}

	public PresentationModel getPresentationModel() {
		return this.model;
	}

	/** Whether the page is shown (1) or not (0). */
	public int getDisplayState() {
		return isDisplayed() ? 1 : 0;
	}

	/** The transition of the page (stored under key 16072). */
	public int getTransitionIndex() {
		return CellRangeUtils.lookupRef(this.others, 16072);
	}

	// ---- The page as the slide painter reads it ----

	public PresentationModel getPageSetup() {
		return this.model;
	}

	public boolean isSlideKind() {
		return getSlideKind() == 104;
	}

	public boolean isNotesKind() {
		return getSlideKind() == 105;
	}

	/** Handout masters (SelectableShapes) are the handout pages. */
	public boolean isHandout() {
		return this instanceof SelectableShapes;
	}

	/** True when the page does not show its master's shapes: key 16100, as getPrevWord reads it. */
	public boolean isSkipMaster() {
		return getPrevWord();
	}

	/** Whether the master's shapes are left off this page (key 16100, setPrintable). */
	public boolean hidesMasterShapes() {
		return isSkipMaster();
	}

	/** Whether this page takes the master's colour scheme: it stores no scheme of its own. */
	public boolean followsMasterScheme() {
		return hasNoColorScheme();
	}

	/** Whether this page takes the master's background: its own shared attributes hold no fill (key 19). */
	public boolean followsMasterBackground() {
		return document4 == null || !document4.hasAttr(this.attrType, getSharedAttrIndex(), 19); // choice: key 19 in the page's own set; getScrollY also finds the master's fill through the base set (-32765) that Slide.setLayout links, so a fill at getScrollY is no test of the page's own (fMasterBackground is not the master-shapes flag)
	}

	/** The page this one takes its placeholders from. */
	public CellState getMaster() {
		return getRelatedPage();
	}

	public DoorsRecord getSheet() {
		return this.context;
	}

	public aa createBackgroundPaint(ae bounds, int flags) {
		return getBackgroundPaint(bounds, flags);
	}

	/** A new placeholder of the type for this page. */
	public EditableObject createPlaceholder(int type) {
		return createChildObject(type);
	}

	/** True for a slide that the show plays. */
	public boolean isVisiblePage() {
		return this instanceof Slide && !isHidden();
	}

	/** True for a slide hidden from the show. */
	public boolean isHiddenPage() {
		return this instanceof Slide && isHidden();
	}

	/** The names (paths) of the pictures the page uses, added to the table. */
	public Hashtable<String, Integer> collectNames(Hashtable<String, Integer> names) {
		return collectImagePaths(names);
	}

	public void setColorScheme(ColorScheme scheme) {
		if (scheme != null) {
			updateColorScheme(scheme);
		}
	}

	/** The number of the page's placeholders with a layout index (0 to 7). */
	public int getFontStyle() {
		// Counts children whose placeholder index lies in 0 to 7.
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int index = getSlideAt(i).getPlaceholderIndex();
			if (index >= 0 && index < 8) {
				count++;
			}
		}
		return count;
	}

	/** Stores under key 16102 whether the page is displayed, the flag isDisplayed reads. */
	public void setDisplayed(boolean value) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16102, value ? 1 : 0, false);
	}

	/**
	 * Whether the page background is a shown picture fill (fill effect 3), the background that
	 * the HTML export (VmlShapeWriter.writeFallbackImage) writes as a fallback image.
	 */
	public boolean hasBackgroundPicture() {
		int index = getScrollY();
		// A fill index of -1 means no fill attributes, so no picture.
		return index != -1 && FillAttrKit.isFillTransparent(getDocument7(), 268435479, index)
				&& FillAttrKit.getFillEffectIndex(getDocument7(), 268435479, index) == 3;
	}

	/**
	 * Takes a drawing (reader) hold on the page while its background is painted: waits while
	 * another thread holds the writer lock (lock), then counts the hold in lockCount, which lock
	 * waits on until it falls back to 0. The owning writer itself does not wait.
	 */
	// choice: the reader side of lock/unlock; lockCount is what lock waits on ("getBackground") and nothing else raised it
	public synchronized final void beginDraw() {
		try {
			// Readers wait only for a writer in another thread, so the owning writer can draw
			// inside its own lock. An interrupt restores the interrupt flag and returns without
			// counting a hold.
			while (lockOwner != null && lockOwner != Thread.currentThread()) {
				wait();
			}
			++lockCount;
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/** Ends a hold taken with beginDraw and wakes a writer waiting in lock. */
	public synchronized final void endDraw() {
		// The guard keeps an unmatched endDraw from driving the count below 0.
		if (lockCount > 0) {
			--lockCount;
		}
		notifyAll();
	}

	/** The sheet row that holds this page's objects (the binary reader's attrSheet.setRow row). */
	public void setObjectRow(int row) {
		setLinkId(row); // the HTML reader's twin passage stores that row with setLinkId (GroupEditor reads it)
	}
}
