package emo.elbow;

import emo.commonkit.ShapeUtils2;

/**
 * PathGeometry - Shape path geometry definition.
 *
 * Contains all data needed to define a shape's path:
 * - Array of GuidePoint path points (guidePoints)
 * - pathSpec string: packed coordinates ("x0,y0,x1,y1")
 * - pathPoints string: semicolon-delimited coordinate pairs
 * - Flags: fill, custom path, stroke, shadow
 * - Start/end Formula2 coordinates
 */
public class PathGeometry implements Cloneable {

    static class GuidePoint extends Formula2
    {
        String guideName;
        int guideIndex;

        @Override
        protected void evaluate(ShapeObject shape)
        {
            // Resolve primary and secondary coordinate references.
            primaryValue = FormulaEvaluator.resolveValue(shape, primary, false, 1);
            secondaryValue = FormulaEvaluator.resolveValue(shape, secondary, false, 2);
        }

        /**
         * Set guide name and parse guide index.
         */
        void setGuideName(String name)
        {
            this.guideName = name;
            try
            {
                // A guide name that is not numeric maps to guide index 0, which cannot be
                // distinguished from a real guide 0.
                this.guideIndex = Integer.parseInt(name);
            }
            catch (NumberFormatException e)
            {
                this.guideIndex = 0;
            }
        }
    }

    GuidePoint[] guidePoints;     // guide-to-point mapping array
    int pointCount;               // number of guide points
    Formula2 startPoint;          // start coordinate reference
    Formula2 endPoint;            // end coordinate reference
    String pathSpec;              // packed path spec: "x0,y0,x1,y1"
    String pathPoints;            // coordinate pairs string
    String guideRefs;             // guide name references
    com.android.a.a.d.p.b bounds;            // cached bounding rect
    com.android.a.a.d.n[] resolvedPoints;    // resolved point cache
    boolean fillEnabled;
    boolean customPath;
    boolean strokeEnabled;
    boolean shadowEnabled;
    boolean needsResolve;

    public PathGeometry()
    {
        fillEnabled = true;
        customPath = true;
        needsResolve = true;
    }

    /**
     * Resolve all guide points using the shape's guide values.
     * Each GuidePoint evaluates its Formula2 primary/secondary references.
     */
    private void resolvePoints(ShapeObject shape)
    {
        // Resolution runs once until needsResolve is set again; later changes to guide values are
        // not picked up until then.
        if (!needsResolve) return;

        for (int i = 0; i < pointCount; i++)
        {
            guidePoints[i].evaluate(shape);
        }

        // Allocate resolvedPoints array if needed
        if (pointCount > 0 && resolvedPoints == null)
        {
            resolvedPoints = new com.android.a.a.d.n.a[pointCount];
            for (int i = 0; i < pointCount; i++)
            {
                resolvedPoints[i] = new com.android.a.a.d.n.a();
            }
        }

        // Create bounds rect if needed
        if (bounds == null)
        {
            bounds = new com.android.a.a.d.p.b();
        }

        if (pathSpec != null)
        {
            // startPoint and endPoint must be set whenever pathSpec is, which setPathSpec and
            // resetToDefault ensure.
            startPoint.evaluate(shape);
            endPoint.evaluate(shape);
        }

        needsResolve = false;
    }

    /**
     * Get the guide index for a given point index. Returns -1 if no mapping.
     */
    int getGuideIndex(int pointIdx)
    {
        if (guideRefs == null) return -1;
        if (pointIdx >= 0 && pointIdx < pointCount)
        {
            return guidePoints[pointIdx].guideIndex;
        }
        return -1;
    }

    /**
     * Compute the bounding rectangle from the pathSpec coordinates,
     * or from the shape's bounds when there is no pathSpec.
     */
    com.android.a.a.d.p.b computeBounds(ShapeObject shape)
    {
        resolvePoints(shape);

        if (pathSpec != null)
        {
            // Get normalization scale from shape
            boolean flipped = shape.isFlipped();
            // Unlike computeResolvedPoints, the flipped case here does not mirror the origin,
            // because only width and height matter and they come out as absolute differences.
            double scaleX = flipped ? 1.0 : shape.getNormalizedWidth();
            double scaleY = flipped ? 1.0 : shape.getNormalizedHeight();
            double baseX = shape.getLeft();
            double baseY = shape.getTop();

            // Compute bounds from startPoint and endPoint
            double x0 = baseX + scaleX * (startPoint.primaryValue - shape.getTextLeft());
            double y0 = baseY + scaleY * (startPoint.secondaryValue - shape.getTextTop());
            double x1 = baseX + scaleX * (endPoint.primaryValue - shape.getTextLeft());
            double y1 = baseY + scaleY * (endPoint.secondaryValue - shape.getTextTop());

            double minX = x0 > x1 ? x1 : x0;
            double minY = y0 > y1 ? y1 : y0;
            // Width and height are absolute, so reversed corners give the same rectangle. For
            // example, corners (10,20) and (4,8) give the rectangle (4,8,6,12).
            double w = x0 > x1 ? x0 - x1 : x1 - x0;
            double h = y0 > y1 ? y0 - y1 : y1 - y0;
            bounds.b(minX, minY, w, h);
        }
        else
        {
            // Bounds from shape geometry
            double l = shape.getLeft();
            double t = shape.getTop();
            double r = shape.getRight();
            double b = shape.getBottom();
            bounds.b(Math.min(l, r), Math.min(t, b),
                    Math.abs(l - r), Math.abs(t - b));
        }

        return bounds;
    }

    /**
     * Reset geometry to default rectangle: "0,0,21600,21600".
     */
    void resetToDefault()
    {
        pathSpec = "0,0,21600,21600";

        // startPoint at (0,0).
        startPoint = new Formula2();
        startPoint.primary = "0";
        startPoint.secondary = "0";

        // endPoint at (21600,21600).
        endPoint = new Formula2();
        endPoint.primary = "21600";
        endPoint.secondary = "21600";
    }

    /**
     * Set the fill flag from a string value.
     *
     * A value starting with 't' enables fill, any other value disables it.
     */
    void setFillFlag(String val)
    {
        // This throws on an empty string. Any value not starting with t or T disables the flag.
        fillEnabled = (Character.toLowerCase(val.charAt(0)) == 't');
    }

    /**
     * Set the needsResolve flag.
     */
    void setNeedsResolve(boolean flag)
    {
        this.needsResolve = flag;
    }

    /**
     * Set the stroke flag from a string value.
     *
     * A value starting with 't' enables stroke, any other value disables it.
     */
    void setStrokeFlag(String val)
    {
        strokeEnabled = (Character.toLowerCase(val.charAt(0)) == 't');
    }

    /**
     * Set the shadow enabled flag.
     */
    void setShadowEnabled(boolean enabled)
    {
        this.shadowEnabled = enabled;
    }

    /**
     * Query whether this path uses a custom geometry.
     */
    boolean isCustomPath()
    {
        return customPath;
    }

    /**
     * Compute resolved coordinates for all guide points:
     * base + scale * (value - text offset), with flips applied.
     */
    com.android.a.a.d.n[] computeResolvedPoints(ShapeObject shape)
    {
        resolvePoints(shape);

        // Get normalization scale from shape
        boolean flipped = shape.isFlipped();
        double scaleX = flipped ? 1.0 : shape.getNormalizedWidth();
        double scaleY = flipped ? 1.0 : shape.getNormalizedHeight();
        double baseX = shape.getLeft();
        double baseY = shape.getTop();

        if (flipped)
        {
            if (shape.isFlipX())
            {
                baseX = shape.getRight();
                scaleX = -scaleX;
            }
            if (shape.isFlipY())
            {
                baseY = shape.getBottom();
                scaleY = -scaleY;
            }
        }

        // resolvedPoints is null when pointCount is 0, but the loop then does not run.
        for (int i = 0; i < pointCount; i++)
        {
            resolvedPoints[i].a(
                baseX + scaleX * (guidePoints[i].primaryValue
                        - shape.getTextLeft()),
                baseY + scaleY * (guidePoints[i].secondaryValue
                        - shape.getTextTop()));
        }

        return resolvedPoints;
    }

    /**
     * Set pathSpec and parse coordinates into startPoint and endPoint.
     *
     * Drops anything after ';', then splits on ',' to get 4 coordinates:
     * coords[0..1] = start point, coords[2..3] = end point.
     */
    void setPathSpec(String spec)
    {
        pathSpec = spec;
        if (spec != null)
        {
            int semiIdx = spec.indexOf(";");
            String coordStr = (semiIdx != -1) ? spec.substring(0, semiIdx) : spec;
            // Fewer than four comma-separated parts throw.
            String[] coords = ShapeUtils2.splitString(coordStr, ',');

            startPoint = new Formula2();
            startPoint.primary = coords[0];
            startPoint.secondary = coords[1];

            endPoint = new Formula2();
            endPoint.primary = coords[2];
            endPoint.secondary = coords[3];
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            PathGeometry copy = (PathGeometry) super.clone();
            // Deep copy guide points
            if (this.guidePoints != null)
            {
                // This writes pointCount on the original rather than on the copy; the copy
                // inherits the value through super.clone.
                this.pointCount = this.guidePoints.length;
                copy.guidePoints = new GuidePoint[this.pointCount];
                for (int i = 0; i < this.pointCount; i++)
                {
                    // Only the guide points are cloned; the strings they reference are shared.
                    copy.guidePoints[i] = (GuidePoint) this.guidePoints[i].clone();
                }
            }
            // Reset caches
            copy.resolvedPoints = null;
            copy.bounds = null;
            // Deep copy start/end
            if (this.startPoint != null)
                copy.startPoint = (Formula2) this.startPoint.clone();
            if (this.endPoint != null)
                copy.endPoint = (Formula2) this.endPoint.clone();
            copy.needsResolve = true;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Set the shadow flag from a string value.
     *
     * A value starting with 't' enables shadow, any other value disables it.
     */
    void setShadowFlag(String val)
    {
        shadowEnabled = (Character.toLowerCase(val.charAt(0)) == 't');
    }

    /**
     * Set the custom path flag.
     *
     * True when the string equals "custom" (case-insensitive).
     */
    void setCustom(String val)
    {
        customPath = val.equalsIgnoreCase("custom");
    }

    /**
     * Set pathPoints and create GuidePoint array.
     * Splits on ';' to get coordinate pairs, each split on ',' for (a, b).
     */
    void setPathPoints(String points)
    {
        this.pathPoints = points;
        if (points != null)
        {
            String[] pairs = ShapeUtils2.splitString(points, ';');
            pointCount = pairs.length;
            // An existing guidePoints array is reused without being resized, so a longer points
            // string overruns it.
            if (guidePoints == null)
            {
                guidePoints = new GuidePoint[pointCount];
                for (int i = 0; i < pointCount; i++)
                {
                    guidePoints[i] = new GuidePoint();
                }
            }
            for (int i = 0; i < pointCount; i++)
            {
                // Each pair must contain a comma, or coords[1] throws.
                String[] coords = ShapeUtils2.splitString(pairs[i], ',');
                guidePoints[i].primary = coords[0];
                guidePoints[i].secondary = coords[1];
            }
        }
    }

    /**
     * Set guide references and map them to guide points.
     *
     * Splits the comma-delimited string into guide names, allocates the
     * guidePoints array if needed, then assigns each name to the
     * corresponding GuidePoint via setGuideName.
     */
    void setGuideRefs(String refs)
    {
        this.guideRefs = refs;
        if (refs != null)
        {
            String[] names = ShapeUtils2.splitString(refs, ',');
            // When guidePoints already exists, names must have at least pointCount entries, or the
            // loop throws.
            if (guidePoints == null)
            {
                pointCount = names.length;
                guidePoints = new GuidePoint[pointCount];
                for (int i = 0; i < pointCount; i++)
                {
                    guidePoints[i] = new GuidePoint();
                }
            }
            for (int i = 0; i < pointCount; i++)
            {
                guidePoints[i].setGuideName(names[i]);
            }
        }
    }

    /** True when the geometry maps guide points, so handles come from the resolved points. */
    boolean hasResolvedPoints()
    {
        return pointCount > 0 && guidePoints != null;
    }
}
