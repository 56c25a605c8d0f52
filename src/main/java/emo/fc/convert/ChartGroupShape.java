/*
 * A shape object that holds a layout list, lists of point arrays, text elements and long values
 * keyed by integers, transform values and two sets of bounds as public fields for other code to
 * fill and read. It reports fixed object and sub types, gives itself an id on first request, and
 * dispose frees its collections after the parent's cleanup.
 */
package emo.fc.convert;

import emo.drawing.shape.ShapeObject;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartGroupShape extends ShapeObject
{
    public IntArrayList layout;

    public ArrayList<float[]> pathPoints;

    public HashMap<Integer, TextRangeElement> cellModels;

    public HashMap<Integer, Long> offsets;

    public float scaleX,scaleY,offsetX4,offsetY4,skewX,skewY,originX2,originY2;

    /** The group's child coordinate space (0, 0 to width, height for table border lines). */
    public float childLeft, childTop, childRight, childBottom;

    /** The group's anchor on the page. */
    public float left, top, right, bottom;
    
    private int nextId = -2;
    private int cachedId;
    private boolean idAssigned;

    @Override
    public int getObjectType()
    {
        return 2006;
    }

    @Override
    public int getSubType()
    {
        return -1;
    }
    
    @Override
    public int getShapeId() {
        // The first call takes nextId and caches it, so later calls return the same value; since
        // nextId starts at -2 in each instance, a fresh instance's id is -2.
        if ( idAssigned ) {
            return cachedId;
        }
        idAssigned = true;
        int id = nextId;
        nextId--;
        cachedId = id;
        return id;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Each collection is cleared and nulled, so a second dispose finds them null and skips
        // them.
        if ( layout != null )
        {
            layout.dispose();
            layout = null;
        }
        if ( pathPoints != null )
        {
            pathPoints.clear();
            pathPoints = null;
        }
        if ( cellModels != null )
        {
            cellModels.clear();
            cellModels = null;
        }
        if ( offsets != null )
        {
            offsets.clear();
            offsets = null;
        }
    }
}
