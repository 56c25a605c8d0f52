package emo.ss.beans.sheet;

/**
 * The pane arrangement of a sheet view that is split into regions.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class SplitPane {
}
