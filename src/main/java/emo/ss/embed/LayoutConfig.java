package emo.ss.embed;

/**
 * A container that holds an embedded sheet view (container type 1) and lays it out again when the
 * sheet's rows, columns or panes change size.
 */
public interface LayoutConfig {

    void relayout();
}
