package emo.fc.html;

import java.util.Vector;

/**
 * The files of a workbook exported as a web page (style sheet, tab script, one page a sheet), in
 * the order HtmlExporter4 writes them.
 */
public class HtmlFileList {
    /** Whether init has run. */
    public boolean initialized;
    private Vector<String> files;

    /** Starts an empty list. */
    public void init() {
        this.files = new Vector<String>();
        this.initialized = true;
    }

    /** Adds a file name (relative to the files folder) to the list. */
    public void addFile(String name) {
        if (this.files == null) {
            init();
        }
        this.files.add(name);
    }
}
