package emo.iface.text.view;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;

import java.util.List;

/**
 * A view that keeps the floating objects (text boxes, shapes) anchored in the text it lays out,
 * so that they are laid out and painted with it.
 */
public interface FloatObjectHost {

    /** The kept floating object wrapping obj, or null. */
    FloatObject findFloatObject(Object obj);

    /** Takes over the floating objects of hostView (broken off into breaks) into this host. */
    void registerFloatObjects(Document2 doc, LayoutView hostView, List<FloatObject> breaks);

    /** Moves the floating objects of fromParent (broken off into breaks) over to toView. */
    void detachFloatObjects(LayoutView fromParent, LayoutView toView, List<FloatObject> breaks);

    /** Merges objects into the host's own list, replacing equal entries. */
    void mergeFloatObjects(List<FloatObject> objects);
}
