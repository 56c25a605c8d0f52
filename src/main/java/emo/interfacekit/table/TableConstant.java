package emo.interfacekit.table;

/**
 * Constants of the table views.
 */
public interface TableConstant {

    /**
     * The reference colour that CellMetrics checks between green and orange when two borders of
     * the same width conflict: the side that matches it first wins.
     */
    com.android.a.a.g BORDER_COLOR = com.android.a.a.g.v; // choice: magenta, the standard colour missing from CellMetrics' sequence (black, red, blue, green, ?, orange, yellow, white)
}
