package emo.i.view;

import app.doors.DoorsRecord;

import com.android.a.a.aa;
import com.android.a.a.ag;

import emo.editor.control.EditableObject;

import emo.style2.ColorScheme;

/**
 * State of one cell or slide: its objects, flags, parent and children.
 */
public abstract interface CellState 
 {

	public abstract boolean isRemoved();


	public abstract EditableObject getPrimary();


	public abstract void setObject(EditableObject svd);

	/** Adds an object to the children of the page (see ShapeGroup2.addObject). */
	public abstract void addObject(EditableObject object);

	/** The page's index in the store (see ShapeGroup2.getIndex). */
	public abstract int getIndex();


	public abstract boolean isEmpty();


	public abstract void clear();



	public abstract String getLabel();


	public abstract boolean isActive();

	public abstract void reset();

	public abstract boolean isEnabled();

	public abstract ViewController getView();

	public abstract int getFlags();

	public abstract boolean isEditable();

	public abstract String getName();

	public abstract String getTitle();

	public abstract boolean isDirty();
	/** Marks the page changed (its resolved children are read again on the next use). */
	public abstract void setChanged(boolean changed);

	 public abstract boolean isLocked();

	public abstract ColorScheme getColorScheme();

	public abstract aa getPaint(ag rect2d, int i);
	
	/**
	 * getOwner, getParent and getNext link this state to other CellState objects.
	 */
	CellState getOwner();

	void setFlag(boolean flag);

	/** The kind of page: 0 slide master, 1 title master, 2 handout master, 3 notes master, 4 slide, 5 notes page. */
	int getType();

	/** The row of the page's fill attributes (-1 when the page has none). */
	int getFillIndex();

	public abstract EditableObject getEditable(int i);

	public abstract boolean isHidden();

	public abstract boolean isReady();

	public abstract int indexOf(EditableObject pu);

	public abstract EditableObject getObjectAt(int index);

	public abstract boolean isGrouped();

	public abstract boolean isVisible();

	 public abstract DoorsRecord getDocument();
	



	 public abstract int getStart();
	 
	 public abstract CellState getParent();
	 
	 public abstract int getOrder();

	public abstract boolean isFrozen();

	public abstract CellState getNext();

	public abstract int getCount();
	
	public abstract EditableObject[] getObjects();

	public abstract EditableObject getTertiary();

	public abstract EditableObject getSecondary();

	public abstract int getDepth();

	/** The index of the page's colour scheme (see ShapeGroup2.getColorSchemeIndex); -1 when none is set. */
	public abstract int getColorSchemeIndex();

	/** The size the page was last laid out at (see ShapeGroup2.setLayoutSize). */
	public abstract int getWidth();

	public abstract int getHeight();

	public abstract boolean getRow();
	
	public abstract boolean getColumn();
	
	public abstract int getSize();
	
	/**
	 * The flag changes which children are returned.
	 */
	public abstract CellState[] getSubItems(boolean flag);

	// ---- A presentation page, as its slide painter reads it (added for the presentation part) ----

	/** The presentation whose page setup (size, numbering, background) the page follows. */
	emo.pg.model.PresentationModel getPageSetup();

	/** The store row kind of the page: 104 slide, 105 notes page, 101 master, 103 notes master. */
	int getSlideKind();

	boolean isSlideKind();

	boolean isNotesKind();

	boolean isHandout();

	/** True when the page does not show its master's shapes. */
	boolean isSkipMaster();

	boolean isBackgroundHidden();

	CellState getMaster();

	DoorsRecord getSheet();

	int getId();

	EditableObject getPlaceholder(int type);

	aa createBackgroundPaint(com.android.a.a.ae bounds, int flags);

	boolean isFooterVisible();

	String getFooterText();

	boolean isDateVisible();

	String getDateText();

	boolean isNumberVisible();

	boolean isHeaderVisible();

	String getHeaderText();

	/** The page's own background fill type (-1 when it stores no fill). */
	int getBackgroundStyle();

	/** Takes a drawing hold on the page (see ShapeGroup2.beginDraw); endDraw ends it. */
	void beginDraw();

	void endDraw();
}
