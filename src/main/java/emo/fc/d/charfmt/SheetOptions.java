/*
 * Holds plain settings for one sheet. The constructor marks the times, start row and column, and
 * level as unset with -1, and it starts the title and both vectors empty so callers can append
 * without null checks.
 */
package emo.fc.d.charfmt;

import emo.doc.model.Paragraph;
import java.util.Vector;

public class SheetOptions {
    public int index;
    public String title;
    public int startRow;
    public int startCol;
    public Vector<RunBuilder> shapes;
    public Vector<RunBuilder> comments;
    public long createdTime;
    public long modifiedTime;
    public long accessTime;
    public int zoom;
    public boolean locked;
    public boolean visible;
    public int level;
    public Paragraph chartData;
    public boolean grouped;

    public SheetOptions() {
        this.createdTime = -1L;
        this.modifiedTime = -1L;
        this.accessTime = -1L;
        this.title = "";
        this.startRow = -1;
        this.startCol = -1;
        this.shapes = new Vector<RunBuilder>();
        this.comments = new Vector<RunBuilder>();
        this.level = -1;
    }
}
