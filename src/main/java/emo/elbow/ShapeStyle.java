package emo.elbow;

import com.android.a.a.d.a;

import app.shape.edit.LayoutHelper;

/**
 * Holds the geometry paths of a shape together with their per-path
 * color modes and a cached combined region.
 */
public class ShapeStyle implements Cloneable {

	/**
	 * All three arrays are parallel by index; flags may be shorter than paths, and any extra paths
	 * keep their own color mode.
	 */
	ShapeSegment[] paths;         // geometry paths
    int[] flags;                  // per-path color modes
    com.android.a.a.d.i region;   // cached combined region
    boolean dirty = true;         // regeneration needed
    String expression;            // formula expression string

    /**
     * Sets the shape paths and copies the color modes onto them if available.
     */
    private void setParts(ShapeSegment[] parts)
    {
        this.paths = parts;
        if (parts != null)
        {
            int numParts = parts.length;
            int numFlags = flags != null ? flags.length : 0;
            for (int i = 0; i < numParts; i++)
            {
                if (i < numFlags)
                {
                    this.paths[i].colorMode = flags[i];
                }
            }
        }
    }

    /**
     * Returns the combined region from all geometry paths, creating
     * it lazily if needed.
     */
    com.android.a.a.d.i getRegion()
    {
        // Unlike ensureParts, this does not regenerate the paths, and it throws when paths is
        // null.
        if (region == null)
        {
            region = new com.android.a.a.d.i();
        }
        else
        {
            region.d();
        }
        int n = paths.length;
        for (int i = 0; i < n; i++)
            region.a(paths[i].getPath(), false);
        return region;
    }

    /**
     * Passes the target to the path of every segment, from the last to the first.
     *
     * @param target the object handed to each segment's path
     */
    void applyTo(a target)
    {
        if (paths != null)
        {
            for (int i = paths.length - 1; i >= 0; i--)
            {
                paths[i].matrix.a(target);
            }
        }
    }

    /**
     * Sets the shape expression string used during adjustment.
     */
    void setExpression(String expr)
    {
        this.expression = expr;
    }

    /**
     * Returns the shape parts, ensuring they are up to date with latest adjustment values.
     */
    ShapeSegment[] getParts(ShapeObject shape)
    {
        ensureParts(shape);
        return paths;
    }

    /**
     * Clears the parsed segments and releases the region.
     */
    void clear()
    {
        this.paths = null;
        this.expression = null;
        this.flags = null;
        if (region != null)
        {
            region.d();
            region = null;
        }
    }

    /**
     * Ensures that the shape parts are up to date with the latest adjustment values.
     * Regenerates them via FormulaEvaluator and hands the result to the shape.
     */
    void ensureParts(ShapeObject shape)
    {
        if (dirty)
        {
            // Evaluation is given the previous paths, so old segments may be passed back into the
            // evaluator; mirrorPaths runs only after the new color modes are assigned.
            ShapeSegment[] newParts = FormulaEvaluator.instance()
                    .evaluateParts(shape, expression, shape.getLeft(), shape.getTop(),
                            shape.width, shape.height, paths);
            setParts(newParts);
            shape.mirrorPaths(paths);
            dirty = false;
        }
    }

    /**
     * Parses color mode flags from a semicolon-separated specification string.
     * Each item starts with either "lighten" or "darken", followed by its value.
     */
    void parseColorModes(String spec)
    {
        String[] parts = LayoutHelper.splitItems(spec, ';');
        int n = parts.length;
        // Items that match neither prefix, or that fail to parse, stay at 0. Each prefix maps to
        // one of two codes depending on whether the parsed value equals 153: lighten gives 1 or 2,
        // darken gives 3 or 4.
        flags = new int[n];
        for (int i = 0; i < n; i++)
        {
            try
            {
                String item = parts[i];
                if (item.startsWith("lighten"))
                {
                    // Index 7 is the length of "lighten", so parsing starts right after the
                    // prefix; index 6 likewise is the length of "darken".
                    int val = FormulaEvaluator.parseAt(item, 7, -1);
                    flags[i] = val == 153 ? 1 : 2;
                }
                else if (item.startsWith("darken"))
                {
                    int val = FormulaEvaluator.parseAt(item, 6, -1);
                    flags[i] = val == 153 ? 3 : 4;
                }
            }
            catch (Exception e)
            {
                flags[i] = 0;
            }
        }
    }

    /**
     * Creates a clone with cleared path array and region references.
     */
    @Override
    public Object clone()
    {
        try
        {
            // Flags and expression are shared with the original, while paths and region are
            // rebuilt lazily by the copy.
            ShapeStyle copy = (ShapeStyle)super.clone();
            copy.paths = null;
            copy.region = null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
