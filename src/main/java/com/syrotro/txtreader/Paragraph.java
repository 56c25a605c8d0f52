/*
 * Holds one paragraph's text with its start and end offsets and splits it into display lines.
 * breakText measures the text against a width with Paint and stores each line as a start/end pair
 * of character positions in mLines. getLines and getLinePos read those pairs back, and
 * getLineCount falls back to the estimate in reckonLineCount until a split has been done.
 */
package com.syrotro.txtreader;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Paragraph {
    /**
     * Line count estimated before the text is measured; breakText reports whether the real split
     * agrees with it, and resetLayout zeroes it.
     */
    public int reckonLineCount;
    /**
     * 每行在text中的起止位置
     */
    public final List<int[]> mLines = new ArrayList<>();
    public String text;
    public long startOffset;
    public long endOffset;

    public Paragraph(String text, long startOffset, long endOffset) {
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Paragraph(String text, long startOffset, long endOffset, int paraIndex) {
        this(text, startOffset, endOffset);
        this.paraIndex = paraIndex;
    }

    /**
     * 为段落切分行，参数是文字容器的宽度
     */
    public boolean breakText(Paint paint, float maxWidth) {
        synchronized (this.mLines) {
            mLines.clear();
            final int length = text.length();
            if (0 == length) {
                // Empty text still gets one line from 0 to 0, so an empty paragraph takes a line
                // on the page.
                mLines.add(new int[]{0, length});
            } else {
                int start = 0;
                while (start < length) {
                    // Paint.breakText counts how many characters from start fit in maxWidth,
                    // measuring forward; if 30 fit from 0, the pair is {0, 30} and the next line
                    // begins at 30.
                    final int end = start + paint.breakText(text, start, length, true, maxWidth, null);
                    mLines.add(new int[]{start, end});
                    start = end;
                }
            }
        }
        return reckonLineCount == mLines.size();
    }

    /**
     * Splits exactly as breakText does but returns the resulting line count instead of comparing
     * it with the estimate.
     */
    int breakText4SmallFile(Paint paint, float maxWidth) {
        synchronized (this.mLines) {
            mLines.clear();
            final int length = text.length();
            if (0 == length) {
                mLines.add(new int[]{0, length});
            } else {
                int start = 0;
                while (start < length) {
                    final int end = start + paint.breakText(text, start, length, true, maxWidth, null);
                    mLines.add(new int[]{start, end});
                    start = end;
                }
            }
        }
        return mLines.size();
    }

    public boolean breakTextOk() {
        return null != mLines && mLines.size() > 0;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getLineCount() {
        if (null == mLines || mLines.size() == 0) return reckonLineCount;
        return mLines.size();
    }

    public int[] getLinePos(int lineIndex) {
        // An index at or past the split lines, including any index before a split, yields {0, 1}.
        if (null == mLines || mLines.size() <= lineIndex) {
            return new int[]{0, 1};
        }
        return mLines.get(lineIndex);
    }

    public Vector<String> getLines() {
        final Vector<String> rtn = new Vector<String>();
        synchronized (mLines) {
            for (int i = 0; i < mLines.size(); ++i) {
                final int[] tmp = mLines.get(i);
                rtn.add(text.substring(tmp[0], tmp[1]));
            }
        }
        return rtn;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Afterwards getLineCount returns 0 until the text is split again.
     */
    public void resetLayout() {
        reckonLineCount = 0;
        if (null != mLines) {
            mLines.clear();
        }
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    private int paraIndex;
}
