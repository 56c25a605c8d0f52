/*
 * Pairs a cursor index with the Paragraph it falls in.
 */
package com.syrotro.txtreader;

public class TxtEditorInfo {
    public int cursorIndex;
    public Paragraph paragraph;
}
