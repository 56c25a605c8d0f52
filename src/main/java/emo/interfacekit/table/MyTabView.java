package emo.interfacekit.table;

/**
 * Layout state shared by the text runs of a line: the compositing type (0 none, 1, 2 or 4) that
 * the last laid out run ended with, which the next run starts from.
 */
public final class MyTabView {

    /** The compositing type the last run ended with; 0 when none is pending. */
    public static int baseOffset;

    private MyTabView() {
    }
}
