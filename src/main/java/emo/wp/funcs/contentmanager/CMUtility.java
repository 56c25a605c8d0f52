/*
 * Static helpers that connect the ContentManager, held by the document as handler 19, to menus,
 * layout and painting. Its offsets are a Vector of long[2] start/end ranges, indexed in parallel
 * with getKeys. A menu can ask for the keys of the range under a collapsed caret. Layout triggers
 * a keyword search over the text around a line. Painting draws a triangle wave under each range
 * that overlaps a line. Search and painting both run only when the dictionary registry flag is
 * true and the zoom factor is at least 0.45.
 */
package emo.wp.funcs.contentmanager;

import emo.commonkit.font.FontGraphics;
import app.doors.DocumentRegistry;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;

import java.util.Vector;

public class CMUtility {
    /**
     * Returns the keys of the first range that contains the caret, or null when there is no table,
     * a selection is active, the handler is absent, or no range matches.
     */
    public static String[] getDictKeyForMenu(STWord table) {
        String[] sel = null;
        if(table != null){
            long start = table.getCaret().getSelectionStart();
            long end = table.getCaret().getSelectionEnd();
            Document2 doc = table.getDocument();
            ContentManager cm = null;
            // Only a collapsed caret (start == end) is looked up. Any selection yields null.
            if (start == end && doc.existHandler(19)) {
                cm = (ContentManager) doc.getHandler(19);
                if(cm == null) {
                    return null;
                }
                Vector wordTags = cm.getOffsets();
                if (wordTags == null) {
                    return null;
                }
                // Iterates up to cm.getSize(), not the Vector's own size, so the two are expected
                // to agree.
                for (int i = 0; i < cm.getSize(); i++) {
                    long[] tag = (long[]) wordTags.get(i);

                    // Both ends are inclusive. A caret at 10 matches the range [5, 10] and also
                    // [10, 20], and the one listed first wins because of the break.
                    if (start >= tag[0] && start <= tag[1]) {
                        sel = cm.getKeys(i);
                        break;
                    }
                }
            }
        }
        return sel;
    }

    /**
     * Starts a keyword search on the handler for the text from the preceding view, or from the
     * line start, up to the line end.
     */
    public static void getDictionaryKeyWords(InsetLayoutNode line, float factor) {
        Document2 doc = line.getDocument();
        if (isDictionaryOn() && factor >= 0.45F) {
            ContentManager cm = (ContentManager) doc.getHandler(19);
            if(cm != null && cm.dictionary != null){
                LayoutView para = line.getPreView();
                long start = line.getStartOffset(doc);
                // When a preceding view exists, the search starts at its start offset instead of
                // the line's.
                if(para != null){
                    start = para.getStartOffset(doc);
                }
                long end = line.getEndOffset(doc);
                // The second argument is a length. A start of 100 and a line end of 180 search 80
                // characters from 100.
                cm.searchKeyWords(start, end - start);
            }
        }
    }

    public static boolean isDictionaryOn() {
        // A missing value means off. Any stored value must be a Boolean, because the cast below
        // throws otherwise.
        Object flag = DocumentRegistry.getSheetValue(0, 31, 9);
        if(flag == null){
            return false;
        }

        return (Boolean) flag;
    }

    /**
     * Paints only when the flag is on, the factor is at least 0.45, the handler has a dictionary,
     * and the line sits under a ParagraphView.
     */
    public static void paintDictionaryLine(FontGraphics g, InsetLayoutNode line, float x, float y, float factor) {
        Document2 doc = line.getDocument();
        if (isDictionaryOn() && factor >= 0.45F) {
            ContentManager cm = (ContentManager) doc.getHandler(19);
            if(cm != null && cm.dictionary != null) {
                LayoutView para = line.getParent();
                // Walks up the parents until a ParagraphView is found. A line with no such
                // ancestor draws nothing.
                while(para != null && !(para instanceof ParagraphView)) {
                    para = para.getParent();
                }

                if(para != null) {
                    paintDictionaryLine(g, line, x, y, factor, cm);
                }
            }
        }
    }

    private static void paintDictionaryLine(FontGraphics g, InsetLayoutNode line,
                                     float x, float y, float factor, ContentManager cm) {
        Document2 doc = line.getDocument();
        // Ranges are read in order, and the loop below stops at the first one that starts at or
        // after the line's end, so the painting relies on ranges sorted by start.
        Vector lines = cm.getOffsets();
        int size = cm.getSize();
        if(size == 0){
            return;
        }

        // The current color is saved, and the finally block restores it after the wave color is
        // used.
        com.android.a.a.g c = g.getColor();
        g.setColor(com.android.a.a.g.m);

        try {
            for (int i = 0; i < size; i++) {
                long wStart = line.getStartOffset(doc);
                long wEnd = line.getEndOffset(doc);

                long[] tag = (long[]) lines.get(i);

                // The first range starting at or beyond the line end ends the scan, since later
                // ranges would start even further on.
                if(tag[0] >= wEnd) {
                    break;
                }
                // Ranges that end at or before the line start are skipped.
                if(tag[1] <= wStart) {
                    continue;
                }

                // Clamps the range to the line. For a line [100, 150], the range [90, 120] gives
                // 100..120 and [110, 200] gives 110..150.
                long start = wStart;
                long end = wEnd;
                if (tag[0] >= wStart) {
                    start = tag[0];
                    if(tag[1] <= wEnd) {
                        end = tag[1];
                    }
                } else {
                    if(tag[1] <= wEnd) {
                        end = tag[1];
                    }
                }

                // The view holding the first clamped offset supplies the font metrics and
                // position. It is cast to StyledView below.
                LayoutView view = line.getChildView(start);

                // The start is mapped with the second argument false and the end with true. Both
                // rectangles are recycled at the end of the iteration.
                ViewBounds startRect = line.modelToView(start, false, NodeFactory.getInstance());
                ViewBounds endRect = line.modelToView(end, true, NodeFactory.getInstance());

                float ty, tx;
                int off1, off2;

                short dir = line.getDirection();
                int type = line.getRoot().getType();
                // Root type 10 is handled exactly like type 8 in the offset calls below.
                if(type == 10) {
                    type = 8;
                }

                // Directions 0 and 1 run the wave horizontally. Directions 2 and 3 run it
                // vertically.
                switch (dir) {
                    case 0:
                    case 1:
                        if(type == 18) {
                            // For root type 18, the position comes from the passed x, y plus the
                            // line and view positions. Other types get it from
                            // ViewUtil.getRootOffset. Here tx holds the vertical baseline, placed
                            // one pixel above the descent, and ty holds the horizontal start.
                            tx = y + line.getY() + view.getY()
                                    + view.getHeight() - ((StyledView)view).getFontMetrics().getDescent() - 1;
                            ty = x + startRect.x - line.getX();
                        } else {
                            tx = ViewUtil.getRootOffset(view,
                                    type, 1) + view.getY() + view.getHeight()
                                    - ((StyledView)view).getFontMetrics().getDescent() - 1;
                            ty = ViewUtil.getRootOffset(view,
                                    type, 0)
                                    + startRect.x - line.getX();
                        }
                        // off1 is the scaled line position, truncated. off2 is the scaled end,
                        // start plus the width between the two rectangles, rounded by adding 0.5.
                        off1 = (int)(tx * factor);
                        off2 = (int)((ty + Math.abs(startRect.x
                                - endRect.x)) * factor + 0.5);
                        // Each 4-pixel step draws a down slope from (k, off1) to (k+2, off1+2) and
                        // an up slope back to (k+4, off1), a wave 2 pixels deep. For example, a
                        // start of 10 and an off2 of 21 give full waves at 10 and 14, and a
                        // shortened tail at 18.
                        for (int k = (int)(ty * factor + 0.5); k < off2; k += 4) {
                        	//画三角形波浪线
                            int value = k + 1;
                            // When fewer than 4 pixels remain, only the down slope is drawn, cut
                            // to the remaining width. A remainder of 2 gives one line to (k+2,
                            // off1+2). A remainder of 1 gives a one-pixel diagonal, and a
                            // remainder of 3 gives two overlapping down-slope segments.
                            if (value >= off2) {
                                value = (value == off2) ? 1 : 0;
                            } else {
                                int temp = k + 2;
                                if (temp < off2) {
                                	int temp1 = k+3;
                                	if(temp1 >= off2) {
                                		g.drawLine(k, off1, temp, off1+2);
                                		int temp2 = (temp1 == off2) ? 1 : 0; 
                                		g.drawLine(k, off1, k+temp2, off1+temp2);
                                		continue;
                                	}
                                	temp = k+4;
                                	if(temp > off2) {
                                		g.drawLine(k, off1, k + 2, off1 + 2);
                                		g.drawLine(k, off1, k + 1, off1 + 1);
                                		continue;
                                	}
                                    g.drawLine(k, off1, k + 2, off1 + 2);
                                    g.drawLine(k + 2, off1 + 2, k + 4, off1);
                                    continue;
                                } else if (temp == off2) {
                                    value = 2;// 角的高
                                } else {
                                    value = 1;
                                }
                            }
                            g.drawLine(k, off1, k + value, off1 + value);
                        }
                        break;
                    // Vertical case: tx is the column, taken as the view's right edge minus the
                    // ascent minus 2. The wave runs down the y axis and bulges 2 pixels left of
                    // off1.
                    case 2:
                        if(type == 18) {
                            tx = x + line.getX() + view.getX()
                                    + view.getWidth() - ((StyledView)view).getFontMetrics().getAscent() - 2;
                            ty = y + line.getY() + startRect.y - line.getY();
                        } else {
                            tx = ViewUtil.getRootOffset(view,
                                    type, 0) + view.getX() + view.getWidth()
                                    - ((StyledView)view).getFontMetrics().getAscent() - 2;
                            ty = ViewUtil.getRootOffset(view,
                                    type, 1)
                                    + startRect.y - line.getY();
                        }
                        // off2 is the scaled start plus the vertical distance between the two
                        // rectangles, rounded.
                        off1 = (int)(tx * factor);
                        off2 = (int)((ty + Math.abs(startRect.y
                                - endRect.y)) * factor + 0.5);
                        // Same 4-pixel stepping and tail rules as the horizontal case, with the x
                        // and y roles swapped.
                        for (int k = (int)(ty * factor + 0.5); k < off2; k += 4) {
                        	//画三角形波浪线
                            int value = k + 1;
                            if (value >= off2) {
                                value = (value == off2) ? 1 : 0;
                            } else {
                                int temp = k + 2;
                                if (temp < off2) {
                                	int temp1 = k+3;
                                	if(temp1 >= off2) {
                                		g.drawLine(off1, k, off1-2, temp);
                                		int temp2 = (temp1 == off2) ? 1 : 0; 
                                		g.drawLine(k, off1, k+temp2, off1+temp2);
                                		continue;
                                	}
                                	temp = k+4;
                                	if(temp > off2) {
                                		g.drawLine(off1, k, off1 - 2, k + 2);
                                		g.drawLine(off1, k, off1 - 1, k + 1);
                                		continue;
                                	}
                                    g.drawLine(off1, k, off1 - 2, k + 2);
                                    g.drawLine(off1 - 2, k + 2, off1, k + 4);
                                    continue;
                                } else if (temp == off2) {
                                    value = 2;// 角的高
                                } else {
                                    value = 1;
                                }
                            }
                            g.drawLine(off1, k, off1 - value, k + value);
                        }
                        break;
                    // Vertical case with the column at the view's right edge minus the descent.
                    // Full waves bulge 2 pixels right of off1.
                    case 3:
                        if(type == 18) {
                            tx = x + line.getX() + view.getX()
                                    + view.getWidth() - ((StyledView)view).getFontMetrics().getDescent();
                            ty = y + startRect.y - line.getY();
                        } else {
                            tx = ViewUtil.getRootOffset(view,
                                    type, 0) + view.getX() + view.getWidth()
                                    - ((StyledView)view).getFontMetrics().getDescent();
                            ty = ViewUtil.getRootOffset(view,
                                    type, 1)
                                    + startRect.y - line.getY();
                        }
                        off1 = (int)(tx * factor);
                        off2 = (int)(ty * factor + 0.5);
                        // Here ty marks the end. The loop starts at ty minus (startRect.y -
                        // endRect.y), so the wave covers the span ending at ty.
                        for (int k = (int)((ty - (startRect.y
                                - endRect.y)) * factor + 0.5); k < off2; k += 4) {
                        	//画三角形波浪线
                            int value = k + 1;
                            if (value >= off2) {
                                value = (value == off2) ? 1 : 0;
                            } else {
                                int temp = k + 2;
                                if (temp < off2) {
                                	int temp1 = k+3;
                                	if(temp1 >= off2) {
                                		g.drawLine(off1, k, off1+2, temp);
                                		int temp2 = (temp1 == off2) ? 1 : 0; 
                                		g.drawLine(k, off1, k+temp2, off1+temp2);
                                		continue;
                                	}
                                	temp = k+4;
                                	if(temp > off2) {
                                		g.drawLine(off1, k, off1 + 2, k + 2);
                                		g.drawLine(off1, k, off1 + 1, k + 1);
                                		continue;
                                	}
                                    g.drawLine(off1, k, off1 + 2, k + 2);
                                    g.drawLine(off1 + 2, k + 2, off1, k + 4);
                                    continue;
                                } else if (temp == off2) {
                                    value = 2;// 角的高
                                } else {
                                    value = 1;
                                }
                            }
                            g.drawLine(off1, k, off1 - value, k + value);
                        }
                        break;
                }
                // Rectangles are returned to their pool after each range.
                startRect.recycle();
                endRect.recycle();
            }
        } catch (Exception e) {
        } finally {
            // Restores the saved color even when an exception cut the painting short. The empty
            // catch silently stops the remaining ranges for this line.
            g.setColor(c);
        }
    }
}
