/*
 * Holds the four boxes that describe a page's area and reports the page's maximum extent from
 * them. getMaxHeigth and getMaxWidth fall back through the boxes in a fixed order: bleed, then
 * physical, then application, then content. They take the first box that is set and return -1 when
 * none is.
 */
package emo.ofd.oobject;

public class PageArea {
    private OBox applicationBox;
    private OBox bleedBox;
    private OBox contentBox;
    private OBox physicalBox;

    public PageArea() {
    }

    /**
     * Sets only the physical box; the other three stay null until their setters run.
     */
    public PageArea(OBox physicalBox) {
        this.physicalBox = physicalBox;
    }

    public void dispose() {
        this.bleedBox = null;
        this.physicalBox = null;
        this.applicationBox = null;
        this.contentBox = null;
    }

    public OBox getApplicationBox() {
        return this.applicationBox;
    }

    public OBox getBleedBox() {
        return this.bleedBox;
    }

    /**
     * Returns the box stored by setContentBox.
     */
    public OBox getContextBox() {
        return this.contentBox;
    }

    /**
     * Example: with only the physical box set at height 297 and the application box at 280, the
     * bleed check fails and 297 is returned, because physical is tried before application.
     * getMaxWidth follows the same chain, so height and width come from the same box.
     */
    public float getMaxHeigth() {
        OBox box = this.getBleedBox();
        if (box != null) {
            return box.getHeight();
        } else {
            box = this.getPhysicalBox();
            if (box != null) {
                return box.getHeight();
            } else {
                box = this.getApplicationBox();
                if (box != null) {
                    return box.getHeight();
                } else {
                    box = this.getContextBox();
                    // -1 signals that no box is set, so callers must check for a negative result
                    // before using it as a size.
                    return box != null ? box.getHeight() : -1.0F;
                }
            }
        }
    }

    public float getMaxWidth() {
        OBox box = this.getBleedBox();
        if (box != null) {
            return box.getWidth();
        } else {
            box = this.getPhysicalBox();
            if (box != null) {
                return box.getWidth();
            } else {
                box = this.getApplicationBox();
                if (box != null) {
                    return box.getWidth();
                } else {
                    box = this.getContextBox();
                    return box != null ? box.getWidth() : -1.0F;
                }
            }
        }
    }

    public OBox getPhysicalBox() {
        return this.physicalBox;
    }

    public void setApplicationBox(OBox applicationBox) {
        this.applicationBox = applicationBox;
    }

    public void setBleedBox(OBox bleedBox) {
        this.bleedBox = bleedBox;
    }

    public void setContentBox(OBox contentBox) {
        this.contentBox = contentBox;
    }

    public void setPhysicalBox(OBox physicalBox) {
        this.physicalBox = physicalBox;
    }
}
