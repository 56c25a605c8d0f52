package emo.fc.d.charfmt;

/**
 * The secondary ranges of a binary word document (start and end positions with their shifted
 * flags) and the row and column break positions of its tables.
 */
public class SecondaryTable {

    public int itemCount;
    public long[] startPos = new long[0];
    public long[] endPos = new long[0];
    public boolean[] startDone = new boolean[0];
    public boolean[] endDone = new boolean[0];

    public int rowCount;
    public long[] rowBreaks = new long[0];
    public int colCount;
    public long[] colBreaks = new long[0];


}
