package emo.drawing.shape;

import emo.drawing.model.ShapeModel;
import emo.editor.control.EditableObject;

/**
 * The layout between a group's members: each child's frame relative to the group's origin, in
 * unscaled units, taken the first time the group places its children. The group places them again
 * from it when its frame moves or is scaled.
 */
public class Layout2 implements Cloneable
{
    /** Relative frames, four values (left, top, right, bottom) per child, in child order. */
    private float[] offsets;

    /** Set while the group is dragged; the offsets are then kept as they are. */
    private boolean adjusting;

    public void setAdjusting(boolean adjusting)
    {
        this.adjusting = adjusting;
    }

    public boolean isAdjusting()
    {
        return adjusting;
    }

    /**
     * Resizes the members of a group whose frame edges move by dLeft, dTop, dRight and dBottom:
     * each member keeps its place relative to the frame, so its edges are moved in proportion.
     */
    public void resizeChildren(GroupShape group, com.android.a.a.d.p.b frame, EditableObject[] children,
            float dLeft, float dTop, float dRight, float dBottom, int mode)
    {
        resizeObjects(group, frame, children, dLeft, dTop, dRight, dBottom, mode, true);
    }

    /**
     * Moves the members along with the frame edges (frame is the frame before the change). With
     * scale false the members are only shifted by the move of the frame's top-left corner.
     */
    public void resizeObjects(GroupShape group, com.android.a.a.d.p.b frame, EditableObject[] children,
            float dLeft, float dTop, float dRight, float dBottom, int mode, boolean scale)
    {
        if (children == null || frame == null)
        {
            return;
        }
        float oldWidth = frame.c;
        float oldHeight = frame.d;
        float sx = oldWidth != 0 ? (oldWidth + dRight - dLeft) / oldWidth : 1;
        float sy = oldHeight != 0 ? (oldHeight + dBottom - dTop) / oldHeight : 1;
        for (EditableObject child : children)
        {
            if (child == null)
            {
                continue;
            }
            ShapeModel bounds = child.getPaintBounds();
            if (!scale || bounds == null)
            {
                child.adjustBounds(dLeft, dTop, dLeft, dTop, mode); // as ObjectContainer's plain move: a member group moves its own members
                continue;
            }
            float l = bounds.getLeft() - frame.a;
            float t = bounds.getTop() - frame.b;
            float r = bounds.getRight() - frame.a;
            float b = bounds.getBottom() - frame.b;
            child.adjustBounds(dLeft + l * sx - l, dTop + t * sy - t, dLeft + r * sx - r, dTop + b * sy - b, mode);
        }
        if (!adjusting)
        {
            offsets = null;
        }
    }

    /**
     * Places the children at the recorded offsets without scaling, for a group whose frame has no
     * width or height. Returns false when nothing is recorded for these children.
     */
    public boolean applyFixed(EditableObject[] children)
    {
        if (children == null || offsets == null || offsets.length != children.length * 4)
        {
            return false;
        }
        for (int i = 0; i < children.length; i++)
        {
            ShapeModel bounds = children[i].getPaintBounds();
            if (bounds == null)
            {
                return false;
            }
        }
        for (int i = 0; i < children.length; i++)
        {
            ShapeModel bounds = children[i].getPaintBounds();
            float dx = bounds.getLeft() - offsets[i * 4];
            float dy = bounds.getTop() - offsets[i * 4 + 1];
            bounds.setBounds(offsets[i * 4] + dx, offsets[i * 4 + 1] + dy,
                    offsets[i * 4 + 2] + dx, offsets[i * 4 + 3] + dy);
        }
        return true;
    }

    /**
     * Places the children in the frame whose origin is (left, top) and whose scale is
     * (scaleX, scaleY); the offsets are taken from the children's frames on first use.
     */
    public void apply(double left, double top, double scaleX, double scaleY, EditableObject[] children)
    {
        if (children == null)
        {
            return;
        }
        double sx = scaleX == 0 ? 1 : scaleX;
        double sy = scaleY == 0 ? 1 : scaleY;
        if (offsets == null || offsets.length != children.length * 4)
        {
            offsets = new float[children.length * 4];
            for (int i = 0; i < children.length; i++)
            {
                ShapeModel bounds = children[i].getPaintBounds();
                if (bounds == null)
                {
                    continue;
                }
                offsets[i * 4] = (float) ((bounds.getLeft() - left) / sx);
                offsets[i * 4 + 1] = (float) ((bounds.getTop() - top) / sy);
                offsets[i * 4 + 2] = (float) ((bounds.getRight() - left) / sx);
                offsets[i * 4 + 3] = (float) ((bounds.getBottom() - top) / sy);
            }
            return;
        }
        for (int i = 0; i < children.length; i++)
        {
            ShapeModel bounds = children[i].getPaintBounds();
            if (bounds == null)
            {
                continue;
            }
            bounds.setBounds((float) (left + offsets[i * 4] * sx), (float) (top + offsets[i * 4 + 1] * sy),
                    (float) (left + offsets[i * 4 + 2] * sx), (float) (top + offsets[i * 4 + 3] * sy));
        }
    }

    /** Forgets the offsets, so that the next placement takes them again. */
    public void reset()
    {
        offsets = null;
    }

    @Override
    public Object clone()
    {
        try
        {
            Layout2 copy = (Layout2) super.clone();
            copy.offsets = offsets != null ? offsets.clone() : null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }
}
