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
}
