package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.editor.control.EditableObject;

/**
 * Drawing cache of a curve shape: its outline, the effect layers that ShapeDrawer builds around
 * it and their bounds. It is rebuilt from the frame path only when marked changed; a move shifts
 * the cached geometry instead of rebuilding it. The fill and line paints set before a draw apply
 * to that draw.
 */
public class ElementStyle {
    private ag shape;
    private ag[] layers;
    private p.b bounds;
    private boolean changed = true;
    private boolean active;
    private g fillPaint;
    private g currentPaint;

    public ElementStyle() {
    }

    public boolean needsUpdate() {
        return changed || shape == null;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setFillPaint(g paint) {
        this.fillPaint = paint;
    }

    public void setCurrentPaint(g paint) {
        this.currentPaint = paint;
    }

    /**
     * Takes the outline of obj and builds its effect layers; the bounds cover the outline and
     * every layer.
     */
    public void update(ag outline, EditableObject obj) {
        shape = outline;
        layers = outline == null ? null : ShapeDrawer.getInstance().buildShapes(obj, outline);
        bounds = null;
        if (outline != null) {
            p r = outline.getBounds2D();
            bounds = new p.b(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            if (layers != null) {
                for (int i = 0; i < layers.length; i++) {
                    if (layers[i] != null) {
                        bounds.add(layers[i].getBounds2D());
                    }
                }
            }
        }
        changed = false;
    }

    /**
     * The bounds of the cached outline and layers, or null before the first update.
     */
    public p.b b() {
        return bounds;
    }

    /**
     * Whether pt (in the space of the cached outline) lies inside the cached outline or one of
     * its effect layers; false before the first update.
     */
    public boolean hitTest(n pt) {
        if (shape == null || pt == null) {
            return false;
        }
        if (bounds != null && !bounds.contains(pt.a(), pt.b())) {
            return false;
        }
        if (shape.contains(pt)) {
            return true;
        }
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null && layers[i].contains(pt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void moveBy(double dx, double dy) {
        offset(dx, dy);
    }

    public void offset(double dx, double dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        a move = a.getTranslateInstance(dx, dy);
        if (shape != null) {
            shape = move.createTransformedShape(shape);
        }
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i] = move.createTransformedShape(layers[i]);
                }
            }
        }
        if (bounds != null) {
            bounds.setRect(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());
        }
    }

    /**
     * Paints the layers and the outline, in the space the caller has already translated and
     * scaled: layers and outline filled with the fill paint, the outline stroked with the line
     * paint. Without a fill paint the line paint fills the layers. Nothing is drawn before the
     * first update.
     */
    public void draw(q g2, boolean showTextBox, int drawImageState, double scaleX, double scaleY, n location, boolean printBlack) {
        if (shape == null) {
            return;
        }
        g fill = fillPaint;
        g line = currentPaint;
        if (printBlack) {
            fill = fill == null ? null : toBlack(fill);
            line = line == null ? null : toBlack(line);
        }
        g layerPaint = fill != null ? fill : line;
        if (layers != null && layerPaint != null) {
            g2.setPaint(layerPaint);
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    g2.fill(layers[i]);
                }
            }
        }
        if (fill != null) {
            g2.setPaint(fill);
            g2.fill(shape);
        }
        if (line != null) {
            g2.setPaint(line);
            g2.draw(shape);
        }
    }

    private static g toBlack(g color) {
        return new g(0, 0, 0, color.g());
    }

    /** Marks the cached outline as stale (or fresh), so the next draw rebuilds it. */
    public void setDirty(boolean dirty) {
        setChanged(dirty);
    }
}
