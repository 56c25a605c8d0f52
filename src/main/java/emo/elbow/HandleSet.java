package emo.elbow;

import com.android.a.a.ac;

/**
 * HandleSet - Shape handle/adjustment point definitions.
 * <p>
 * Contains an array of Connector objects that define the draggable
 * adjustment handles for a shape. Includes handle positioning logic,
 * topleft/bottomright corner resolution, and point computation.
 * </p>
 */
public class HandleSet implements Cloneable
{
    Connector[] handles;
    /**
     * The points array is sized to activeCount once and then reused, so callers receive the same
     * objects on every call.
     */
    transient ac[] points;               // cached computed output
    transient int handleCount;           // total number of handles
    transient int activeCount;           // number of handles with hasPoints()==true
    transient boolean dirty = true;      // handles need recomputation

    /**
     * Set the scale factors for all active handles.
     */
    void setScale(float sx, float sy)
    {
        // Only magnitudes are passed on; flipping is handled separately in computePoints.
        if (sx < 0.0f) sx = -sx;
        if (sy < 0.0f) sy = -sy;
        for (int i = 0; i < handleCount; i++)
        {
            if (handles[i].hasPoints())
            {
                handles[i].updateFlip(sx, sy);
            }
        }
    }

    /**
     * Move a handle to a new position.
     */
    void moveHandle(ShapeObject obj, int handleIdx, double dx, double dy)
    {
        dirty = true;
        boolean useNorm = obj.isFlipped();
        // Flipped shapes work in unscaled units, while other shapes scale by the normalized size.
        double scaleX = useNorm ? 1.0 : obj.getNormalizedWidth();
        double scaleY = !useNorm ? obj.getNormalizedHeight() : 1.0;
        double baseX = scaleX * obj.textLeft + dx;
        double baseY = scaleY * obj.textTop + dy;

        handles[handleIdx].computePath(obj, baseX, baseY);

        // Mark every other handle dirty
        for (int i = 0; i < handleCount; i++)
        {
            if (i != handleIdx)
            {
                handles[i].setDirtyFlag(true);
            }
        }
    }

    /**
     * Set dirty state on all active connectors.
     */
    void setDirty(boolean d)
    {
        dirty = d;
        for (int i = 0; i < handleCount; i++)
        {
            if (handles[i].hasPoints())
            {
                handles[i].dirty = d;
            }
        }
    }

    /**
     * Initialize handle array.
     */
    void setHandles(Connector[] h)
    {
        handles = h;
        if (handles != null)
        {
            handleCount = handles.length;
            for (int i = 0; i < handleCount; i++)
            {
                if (handles[i].hasPoints())
                {
                    activeCount++;
                }
            }
        }
    }

    /**
     * Check if any handle has default interaction mode.
     */
    boolean hasActiveHandle()
    {
        for (int i = 0; i < handleCount; i++)
        {
            if (handles[i].isModeDefault())
                return true;
        }
        return false;
    }

    /**
     * Check whether the chosen coordinate of the handle's first point is "topleft".
     */
    boolean isTopLeft(int idx, boolean usePrimary)
    {
        Formula2 c = handles[idx].getPoint(0);
        if (c != null)
        {
            return "topleft".equalsIgnoreCase(
                usePrimary ? c.primary : c.secondary);
        }
        return false;
    }

    /**
     * Compute all active handle points for the given shape.
     */
    public ac[] computePoints(ShapeObject obj)
    {
        boolean compute = needsUpdate();
        if (activeCount > 0 && points == null)
        {
            points = new ac[activeCount];
            for (int i = 0; i < activeCount; i++)
                points[i] = new ac();
            compute = true;
        }
        if (compute)
        {
            dirty = false;
            boolean useNorm = obj.isFlipped();
            double scaleX = useNorm ? 1.0 : obj.getNormalizedWidth();
            double scaleY = !useNorm ? obj.getNormalizedHeight() : 1.0;
            float ox = obj.getLeft();
            float oy = obj.getTop();

            if (useNorm)
            {
                // Mirroring moves the origin to the opposite edge and negates the scale. For
                // example, with right 100 and scale 1, a handle x of 10 maps to 90.
                if (obj.isFlipX())
                {
                    ox = obj.getRight();
                    scaleX = -scaleX;
                }
                if (obj.isFlipY())
                {
                    oy = obj.getBottom();
                    scaleY = -scaleY;
                }
            }

            // The text offset is subtracted so that handle coordinates are relative to the text
            // origin.
            float originX = (float)(ox - scaleX * obj.textLeft);
            float originY = (float)(oy - scaleY * obj.textTop);

            int idx = 0;
            for (int i = 0; i < handleCount; i++)
            {
                if (handles[i].hasPoints())
                {
                    handles[i].refreshPoints(obj);
                    // Points are rounded to whole pixels.
                    int x = (int)Math.round(
                        originX + handles[i].computeX(obj) * scaleX);
                    int y = (int)Math.round(
                        originY + handles[i].computeY(obj) * scaleY);
                    points[idx].a(x, y);
                    idx++;
                }
            }
        }
        return points;
    }

    /**
     * Check whether the handles need recomputation.
     */
    private boolean needsUpdate()
    {
        for (int i = 0; i < handleCount; i++)
        {
            if (handles[i].hasPoints() && handles[i].dirty)
                return true;
        }
        return dirty;
    }

    /**
     * Remove all handles.
     */
    void clearHandles()
    {
        handles = null;
        points = null;
    }

    /**
     * Check whether the chosen coordinate of the handle's first point is "bottomright".
     */
    boolean isBottomRight(int idx, boolean usePrimary)
    {
        Formula2 c = handles[idx].getPoint(0);
        if (c != null)
        {
            return "bottomright".equalsIgnoreCase(
                usePrimary ? c.primary : c.secondary);
        }
        return false;
    }

    @Override
    public Object clone()
    {
        try
        {
            HandleSet copy = (HandleSet) super.clone();
            // Handles are deep-copied, and the point cache is dropped so the copy never shares
            // mutable points with the original.
            Connector[] newHandles = new Connector[handleCount];
            for (int i = 0; i < handleCount; i++)
            {
                newHandles[i] = (Connector) handles[i].clone();
            }
            copy.handles = newHandles;
            copy.points = null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
