package app.layout;

import emo.editor.control.EditableObject;
import emo.elbow.ShapeObject;

public class RadialLayout implements Layout2 {

    private static void layoutQuadrants(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // The layout is fitted into the largest centred square: x centres it horizontally when the
        // object is wider than it is tall.
        float x = (tw - th) / 2;
        float y = 0f;
        
        // When the object is taller than it is wide, the square is centred vertically instead and
        // th becomes the square's side.
        if (tw < th) {
            y = (th - tw) / 2;
            th = tw;
            x = 0f;
        }
        
        // Each quadrant is 0.39 of the square side. The offsets 0.095 and 0.515 leave a 0.03 gap
        // between quadrants and equal 0.095 margins on both sides, since 0.095 + 0.39 + 0.03 +
        // 0.39 + 0.095 = 1.
        float w = (float) (0.39 * th);
        float h = w;
        float x1 = (float) (0.095 * th);
        float y1 = x1;
        float x2 = (float) (0.515 * th);
        float y2 = x2;
        
        EditableObject[] tchildren = object.getSubChildren();
        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
            tchildren[0].setRotation(0f);
            // The first sub-child is the background and covers the whole fitted square.
            tchildren[0].setBounds(tx + x, ty + y, th, th);
        }
        
        // Mirroring swaps the left and right columns; with mirroring, children run row by row from
        // the top left, and otherwise from the top right.
        if (object.isMirrored()) {
            if (children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setRotation(0f);
                children[2].setBounds(tx + x + x1, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setRotation(0f);
                children[3].setBounds(tx + x + x2, ty + y + y2, w, h);
            }
        } else {
            if (children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setRotation(0f);
                children[2].setBounds(tx + x + x2, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setRotation(0f);
                children[3].setBounds(tx + x + x1, ty + y + y2, w, h);
            }
        }
    }

    private static void layoutCross(EditableObject object) {
        EditableObject[] children = object.getChildren();
        // The cross needs exactly one child, the centre box, and it must have four arms as
        // sub-children, or nothing is laid out.
        if (children == null || children.length != 1) return;
        
        EditableObject[] tchildren = children[0].getSubChildren();
        if (tchildren == null || tchildren.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // The centre box is 0.3 of the width and 0.25 of the height, centred in the object.
        float w = (float) (0.3 * tw);
        float h = (float) (0.25 * th);
        
        float x = tx + ((tw - w) / 2);
        float y = ty + ((th - h) / 2);
        
        children[0].setRotation(0f);
        children[0].setBounds(x, y, w, h);
        
        // Each arm fills one half of the object in each direction.
        w = (float) (0.5 * tw);
        h = (float) (0.5 * th);
        
        // offset that keeps the rotated arms aligned with the unrotated ones
        x = (w - h) / 2;
        
        // The inset is 0.125 of the height, half of the centre box's height, and it keeps text out
        // from under the centre box on the side of each arm that faces it.
        float inset = (float) (0.125 * th);
        
        if (object.isMirrored()) {
            if (tchildren[0] != null) {
                tchildren[0].setRotation(-90f);
                // A rotated arm has its width and height swapped and is shifted by (w - h) / 2, so
                // it lands on the same centre after rotating by 90 degrees; e.g. w 200, h 100
                // gives a shift of 50.
                tchildren[0].setBounds(tx + x, ty - x, h, w);
                tchildren[0].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[1] != null) {
                tchildren[1].setRotation(0f);
                tchildren[1].setBounds(tx + w, ty, w, h);
                tchildren[1].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[2] != null) {
                tchildren[2].setRotation(180f);
                tchildren[2].setBounds(tx, ty + h, w, h);
                tchildren[2].setInsets(0f, inset, 0f, 0f);
            }
            
            if (tchildren[3] != null) {
                tchildren[3].setRotation(90f);
                tchildren[3].setBounds(tx + w + x, ty + h - x, h, w);
                tchildren[3].setInsets(0f, inset, 0f, 0f);
            }
        } else {
            if (tchildren[0] != null) {
                tchildren[0].setRotation(0f);
                tchildren[0].setBounds(tx + w, ty, w, h);
                tchildren[0].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[1] != null) {
                tchildren[1].setRotation(-90f);
                tchildren[1].setBounds(tx + x, ty - x, h, w);
                tchildren[1].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[2] != null) {
                tchildren[2].setRotation(90f);
                tchildren[2].setBounds(tx + w + x, ty + h - x, h, w);
                tchildren[2].setInsets(0f, inset, 0f, 0f);
            }
            
            if (tchildren[3] != null) {
                tchildren[3].setRotation(180f);
                tchildren[3].setBounds(tx, ty + h, w, h);
                tchildren[3].setInsets(0f, inset, 0f, 0f);
            }
        }
    }

    private static void layoutCorners(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        float x = (tw - th) / 2;
        float y = 0f;
        
        if (tw < th) {
            y = (th - tw) / 2;
            th = tw;
            x = 0f;
        }
        
        // Corners use the same square fit as the quadrants, but with larger tiles of 0.4 and
        // margins of 0.065, leaving a gap of 0.535 - 0.465 = 0.07 of the side.
        float w = (float) (0.4 * th);
        float h = w;
        float x1 = (float) (0.065 * th);
        float y1 = x1;
        float x2 = (float) (0.535 * th);
        float y2 = x2;
        
        EditableObject[] tchildren = object.getSubChildren();
        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
            tchildren[0].setRotation(0f);
            tchildren[0].setBounds(tx + x, ty + y, th, th);
        }
        
        if (object.isMirrored()) {
            if (children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setRotation(0f);
                children[2].setBounds(tx + x + x1, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setRotation(0f);
                children[3].setBounds(tx + x + x2, ty + y + y2, w, h);
            }
        } else {
            if (children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setRotation(0f);
                children[2].setBounds(tx + x + x2, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setRotation(0f);
                children[3].setBounds(tx + x + x1, ty + y + y2, w, h);
            }
        }
    }

    private static void layoutPinwheel(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // fit a box whose height is 0.77 of its width into the bounds
        float fitw = (float) (th / 0.770);
        float x = (tw - fitw) / 2;
        float y;
        
        if (fitw > tw) {
            float fith = (float) (tw * 0.770);
            x = 0f;
            y = (th - fith) / 2;
            th = fith;
        } else {
            tw = fitw;
            y = 0f;
        }
        
        float w = (float) (0.115 * tw);
        float h = (float) (0.100 * tw);
        
        // Each blade is a square 0.433 * th on a side, with a gap of x4 = 0.02 * th. x1 and y1
        // centre the 2 by 2 blade grid inside the fitted box.
        float x2 = (float) (th * 0.433);
        float y2 = x2;
        float x3 = (float) (tw * 0.380);
        float y3 = (float) (th * 0.320);
        float x4 = (float) (th * 0.020);
        float y4 = x4;
        float x5 = (float) (x3 * 0.3);
        float y5 = (float) (y3 * 0.25);
        // The two centre labels sit shift above and below the exact middle of the box, so they are
        // 0.05 * th apart.
        float shift = (float) (th * 0.025);

        float x6 = (tw - w) / 2 + x;
        float y6 = y + ((th - h) / 2);

        EditableObject[] tchildren = object.getSubChildren();

        if (object.isMirrored()) {
            if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                tchildren[0].setBounds(tx + x6, ty + y6 - shift, w, h);
            }

            if (tchildren != null && tchildren.length > 1 && tchildren[1] != null) {
                tchildren[1].setBounds(x6 + tx, ty + y6 + shift, w, h);
            }
            
            float x1 = (tw - (2 * x2) - x4) / 2 + x;
            float y1 = ((th - (2 * y2) - y4) / 2) + y;
            
            if (children[0] != null) {
                children[0].setRotation(0f);
                children[0].setBounds(tx + x1, ty + y1, x2, y2);
                
                // tchildren is reused for each blade's own sub-child, so the centre-label array is
                // no longer available after this point.
                tchildren = children[0].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    // Each blade's text box is pinned to the matching corner of the fitted box,
                    // not to the blade. The insets keep the text clear of the inner edges.
                    tchildren[0].setBounds(tx + x, ty + y, x3, y3);
                    tchildren[0].setInsets(0f, 0f, x5, y5);
                }
            }
            
            if (children[1] != null) {
                children[1].setRotation(90f);
                children[1].setBounds(tx + x1 + x2 + x4, ty + y1, x2, y2);
                
                tchildren = children[1].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x + tw - x3, ty + y, x3, y3);
                    tchildren[0].setInsets(x5, 0f, 0f, y5);
                }
            }
            
            if (children[2] != null) {
                children[2].setRotation(180f);
                children[2].setBounds(tx + x1 + x2 + x4, ty + y1 + y2 + y4, x2, y2);
                
                tchildren = children[2].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x + tw - x3, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(x5, y5, 0f, 0f);
                }
            }
            
            if (children[3] != null) {
                children[3].setRotation(-90f);
                children[3].setBounds(x1 + tx, y1 + ty + y2 + y4, x2, y2);
                
                tchildren = children[3].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(0f, y5, x5, 0f);
                }
            }
        } else {
            if (tchildren != null && (tchildren.length > 0 && tchildren[0] != null)) {
                tchildren[0].setBounds(tx + x6, ty + y6 - shift, w, h);
            }

            if (tchildren != null && tchildren.length > 1 && tchildren[1] != null) {
                tchildren[1].setBounds(x6 + tx, ty + y6 + shift, w, h);
            }
            
            float x1 = (tw - (2 * x2) - x4) / 2 + x;
            float y1 = ((th - (2 * y2) - y4) / 2) + y;
            
            if (children[0] != null) {
                children[0].setRotation(90f);
                children[0].setBounds(tx + x1 + x2 + x4, ty + y1, x2, y2);
                
                tchildren = children[0].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x + tw - x3, ty + y, x3, y3);
                    tchildren[0].setInsets(x5, 0f, 0f, y5);
                }
            }
            
            if (children[1] != null) {
                children[1].setRotation(0f);
                children[1].setBounds(tx + x1, ty + y1, x2, y2);
                
                tchildren = children[1].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x, ty + y, x3, y3);
                    tchildren[0].setInsets(0f, 0f, x5, y5);
                }
            }
            
            if (children[2] != null) {
                children[2].setRotation(-90f);
                children[2].setBounds(tx + x1, ty + y1 + y2 + y4, x2, y2);
                
                tchildren = children[2].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(0f, y5, x5, 0f);
                }
            }
            
            if (children[3] != null) {
                children[3].setRotation(180f);
                children[3].setBounds(x1 + tx + x2 + x4, y1 + ty + y2 + y4, x2, y2);
                
                tchildren = children[3].getSubChildren();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setBounds(tx + x + tw - x3, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(x5, y5, 0f, 0f);
                }
            }
        }
    }

    private static void layoutStackedBars(EditableObject object) {
        EditableObject[] children = object.getChildren();

        if (children == null || children.length == 0) {
            return;
        }

        int count = children.length;

        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();

        float width = tw / count;
        float height = th / count;

        float center = tw / 2;

        // With nested children each bar grows by growth = 2 * step, where step = 0.34 * tw /
        // count; e.g. tw = 300, count = 3 gives step 34, bar widths 68, 136, 204, all centred on
        // the same vertical axis.
        if (hasNestedChildren(children)) {

            float offset = (float) (tw * 0.34);
            float step = offset / count;
            float maxw = (float) (tw * 0.66);
            float growth = step * 2;

            if (object.isMirrored()) {

                float w = growth;
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float left = tx + offset;
                        float top = ty + bheight;
                        children[i].setBounds(left - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        // shapes of type 8 are turned and get their first adjust value
                        if (shape != null && shape.getType() == 8) {
                            children[i].setRotation(180f);
                            // The adjust value scales step against the bar's own width on a 21600
                            // base, so the slanted edge stays step wide as the bar grows; e.g.
                            // step 34, w 68 gives 10800, and w 136 gives 5400.
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getSubChildren();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setRotation(180f);

                            // Each text box is indented by i steps and shrunk by the same amount,
                            // so its right edge stays at left + maxw for every row.
                            float indent = i * step;
                            tchildren[0].setBounds(left + indent, top, maxw - indent, height);
                            tchildren[0].setInsets(step, 0f, 0f, 0f);
                        }
                    }

                    w += growth;
                    bheight += height;
                }
            } else {

                float w = growth;
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float top = ty + bheight;
                        // Bars are centred on tx + maxw here, the right-hand counterpart of tx +
                        // offset in the mirrored branch, since offset + maxw equals tw.
                        children[i].setBounds(tx + maxw - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        if (shape != null && shape.getType() == 8) {
                            children[i].setRotation(180f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getSubChildren();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setRotation(180f);

                            // The text box keeps its left edge at tx and loses one step of width
                            // per row, so it ends where the bar's slanted edge begins.
                            tchildren[0].setBounds(tx, top, maxw - (i * step), height);
                            tchildren[0].setInsets(0f, 0f, step, 0f);
                        }
                    }

                    w += growth;
                    bheight += height;
                }
            }
        } else {
            float w = width;
            float bheight = 0f;

            for (int i = 0; i < count; i++) {
                if (children[i] != null) {
                    children[i].setBounds(tx + center - (w / 2), ty + bheight, w, height);
                    ShapeObject shape = children[i].getShape();
                    if (shape != null && shape.getType() == 8) {
                        children[i].setRotation(180f);
                        // Without nested children, bar i has width (i + 1) * width, so 10800 *
                        // width / w halves with each bar: 10800, 5400, 3600 and so on.
                        shape.setAdjustValue(0, (int) (10800f * width / w));
                    }
                }

                w += width;
                bheight += height;
            }
        }
    }

    private static void layoutStackedBarsWide(EditableObject object) {
        EditableObject[] children = object.getChildren();

        if (children == null || children.length == 0) {
            return;
        }

        int count = children.length;

        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();

        float width = tw / count;
        float height = th / count;

        float center = tw / 2;

        if (hasNestedChildren(children)) {

            // The wide variant runs from widest to narrowest: w starts at 0.68 * tw and drops by 2
            // * step each row, with step = w / (2 * count), so the last bar is w / count wide and
            // never reaches zero.
            float w = (float) (0.68 * tw);
            float maxw = (float) (0.66 * tw);
            float step = w / (count * 2);

            if (object.isMirrored()) {

                float offset = (float) (tw * 0.34);
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float left = tx + offset;
                        float top = ty + bheight;
                        children[i].setBounds(left - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        // shapes of type 8 are turned and get their first adjust value
                        if (shape != null && shape.getType() == 8) {
                            children[i].setRotation(0f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getSubChildren();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setRotation(0f);

                            // Rows are indented in reverse order here, (count - i - 1) steps,
                            // matching the bars that narrow downward.
                            float indent = (count - i - 1) * step;
                            tchildren[0].setBounds(left + indent, top, maxw - indent, height);
                            tchildren[0].setInsets(step, 0f, 0f, 0f);
                        }
                    }

                    // The width decreases here instead of growing, so the first row is the widest.
                    w -= step * 2;
                    bheight += height;
                }
            } else {

                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float top = ty + bheight;
                        children[i].setBounds(tx + maxw - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        if (shape != null && shape.getType() == 8) {
                            children[i].setRotation(0f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getSubChildren();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setRotation(0f);

                            tchildren[0].setBounds(tx, top, maxw - (((count - i) - 1) * step), height);
                            tchildren[0].setInsets(0f, 0f, step, 0f);
                        }
                    }

                    w -= step * 2;
                    bheight += height;
                }
            }
        } else {
            float bheight = 0f;

            for (int i = 0; i < count; i++) {
                if (children[i] != null) {
                    // Without nested children each bar is centred on tx + tw / 2 from the original
                    // width, while tw itself shrinks by width per row; center is computed before
                    // the loop, so the shrinking tw only changes the bar width and not the axis.
                    children[i].setBounds(tx + center - (tw / 2), ty + bheight, tw, height);
                    ShapeObject shape = children[i].getShape();
                    if (shape != null && shape.getType() == 8) {
                        children[i].setRotation(0f);
                        // Here tw is the current bar width, so the adjust value rises row by row:
                        // with count 4 it is 2700, 3600, 5400, 10800.
                        shape.setAdjustValue(0, (int) (10800f * width / tw));
                    }
                }

                // tw is reused as the current bar width from this point on, so it no longer holds
                // the object's width.
                tw -= width;
                bheight += height;
            }
        }
    }
}
