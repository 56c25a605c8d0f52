package emo.iface.text.view;

import emo.i.i.layout.LayoutView;

/**
 * An ordered collection of the fragment views a container lays out.
 */
public interface ViewCollection {

    /** Appends a view at the end. */
    void add(LayoutView view);

    /** The view at index. */
    LayoutView get(int index);

    /** The number of views. */
    int getCount();

    /** Removes all views. */
    void clear();

    /** Releases the views and the collection's storage. */
    void release();
}
