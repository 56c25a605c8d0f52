package emo.wp.view;

import emo.doc.model.Paragraph;
import emo.wp.layout.FloatTableView;

/**
 * A linked range as the layout of linked ranges sees it: the float-table view of a floating table
 * (type 24) or a work table (type 25), one per fragment.
 */
public class LinkRangeView extends FloatTableView {

    public LinkRangeView() {
    }

    public LinkRangeView(Paragraph element, short type) {
        super(element, type);
    }

    /** The horizontal position given in the position dialog, and whether it is absolute. */
    private float horizontalOffset;
    private boolean horizontalAbsolute;
    /** The vertical position given in the position dialog, and whether it is absolute. */
    private float verticalOffset;
    private boolean verticalAbsolute;

    /** Keeps the horizontal position from the position dialog (LinkRangeUtil.dlg2View4Absolute). */
    public void setHorizontalOffset(float offset, boolean absolute) {
        this.horizontalOffset = offset;
        this.horizontalAbsolute = absolute;
    }

    /** Keeps the vertical position from the position dialog (LinkRangeUtil.dlg2View4Absolute). */
    public void setVerticalOffset(float offset, boolean absolute) {
        this.verticalOffset = offset;
        this.verticalAbsolute = absolute;
    }
}
