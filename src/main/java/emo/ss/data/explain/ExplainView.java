package emo.ss.data.explain;

/**
 * The view that shows a sheet's outline (grouped rows and columns) beside the cells.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class ExplainView {
}
