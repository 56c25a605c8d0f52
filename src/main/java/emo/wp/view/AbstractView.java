package emo.wp.view;

import emo.i.i.layout.LayoutView;

import java.util.List;
import java.util.Vector;

/**
 * A view of the word-processor layout that lays out with its own cache: paragraph views and the
 * linked-range views of floating and work tables.
 */
public interface AbstractView extends LayoutView {

    /** The layout caches of the views being laid out, shared by all documents. */
    List<LayoutCache> paraCache = new Vector<LayoutCache>();
}
