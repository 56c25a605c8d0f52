package emo.fc.export2;

/**
 * A sheet's data table (what-if analysis range). ss1.SheetView imports it; no member is used yet,
 * so none is written.
 */
public class DataTable {
}
