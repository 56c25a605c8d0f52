package emo.fc.d.charfmt;

/**
 * Positions of the bookmarks, labels and marks of a binary word document, read from its
 * tables; the run builder shifts each position from file offsets to text positions once, and the
 * done flags record which ones were shifted.
 */
public class NoteTable {

    /** Bookmarks: start and end positions and whether each was shifted. */
    public int bookmarkCount;
    public long[] bookmarkStarts = new long[0];
    public long[] bookmarkEnds = new long[0];
    public boolean[] bookmarkStartDone = new boolean[0];
    public boolean[] bookmarkEndDone = new boolean[0];

    /** Labels and marks keyed by their names. */
    public String[] labelKeys = new String[0];
    public long[] labelPositions = new long[0];
    public boolean[] labelDone = new boolean[0];
    public String[] markKeys = new String[0];
    public long[] markPositions = new long[0];
    public boolean[] markDone = new boolean[0];

    public boolean hasFieldNotes;
    public boolean hasPageBreaks;


}
