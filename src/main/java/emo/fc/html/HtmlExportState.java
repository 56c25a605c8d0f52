package emo.fc.html;

/**
 * State shared by the workbook web-page export: the file list of the export in progress, which
 * HtmlExporter4 records when it starts writing a workbook.
 */
class HtmlExportState {

    /** The file list of the workbook export in progress. */
    private static HtmlFileList fileList;

    private HtmlExportState() {
    }

    /** Records the file list of the export that is starting. */
    static void setFileList(HtmlFileList list) {
        fileList = list;
    }
}
