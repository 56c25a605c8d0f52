package emo.ss.beans.report;

/**
 * The report settings a sheet keeps (SheetView.reportVal). The sheet only holds the reference;
 * no caller reads or writes members of it yet.
 */
public class ReportSettings {
}
