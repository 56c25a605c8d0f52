package emo.iface.text.view;

/**
 * Marks the root of a layout tree: the search for a view's floating object host stops there.
 */
public interface LayoutRoot {
}
