package emo.wp.layout;

import emo.api.grid.FloatTable;
import emo.api.grid.WorkTable;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutView;
import emo.simpletext.layout.BaseElement;
import emo.wp.view.AbstractView;
import emo.wp.view.LayoutCache;
import emo.wp.view.LinkRangeView;

/**
 * The view of a range linked into the text: a floating table (type 24) or a work table (type
 * 25). A range taller or wider than the space left is split into fragments, each its own view
 * chained by nextFrag, with parentView pointing back to the view it was split from.
 */
public class FloatTableView extends BaseElement implements AbstractView {

    public static final short FLOAT_TABLE = 24;
    public static final short WORK_TABLE = 25;

    /** Whether the range is selected as a whole. */
    public boolean selected;

    protected short type = FLOAT_TABLE;
    private FloatTable floatTable;
    private WorkTable workTable;
    private LayoutCache cacheObj;
    private LayoutView nextFrag;
    private LinkRangeView parentView;
    private boolean fragment;
    private long fragOffset = -1;
    private boolean wrap;
    private LayoutInfo coordinateInfo;

    public FloatTableView() {
    }

    public FloatTableView(Paragraph element, short type) {
        super(element);
        this.type = type;
    }

    /** An empty view that only stands for a gap of the given height. */
    public static FloatTableView create(float gap) {
        FloatTableView view = new FloatTableView();
        view.setSize(0, gap);
        return view;
    }

    @Override
    public int getType() {
        return type;
    }

    public FloatTable getFloatTable() {
        return floatTable;
    }

    public void setFloatTable(FloatTable table) {
        floatTable = table;
    }

    public WorkTable getWorkTable() {
        return workTable;
    }

    public void setWorkTable(WorkTable table) {
        workTable = table;
    }

    public LayoutCache getCacheObj() {
        return cacheObj;
    }

    public void setCacheObj(LayoutCache cache) {
        cacheObj = cache;
    }

    @Override
    public LayoutView getNextFrag() {
        return nextFrag;
    }

    public void setNextFrag(LayoutView frag) {
        nextFrag = frag;
    }

    /** The view this fragment was split from, or null for the first piece. */
    public LinkRangeView getParentView() {
        return parentView;
    }

    public void setParentView(LinkRangeView view) {
        parentView = view;
    }

    @Override
    public boolean isFrag() {
        return fragment;
    }

    public void setFragment(boolean frag) {
        fragment = frag;
    }

    /** Sets where the fragment starts in the document: the start of the range it continues. */
    public void setFragOffset(long offset, Document2 doc) {
        fragOffset = offset;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return fragment && fragOffset >= 0 ? fragOffset : super.getStartOffset(doc);
    }

    public void setTextDirection(int direction) {
        setDirection((short) direction);
    }

    /** Whether text wraps around the range (else the range stands on its own lines). */
    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** The placement of the range when it is positioned by coordinates, or null. */
    public LayoutInfo getCoordinateInfo() {
        return coordinateInfo;
    }

    public void setCoordinateInfo(LayoutInfo info) {
        coordinateInfo = info;
    }
}
