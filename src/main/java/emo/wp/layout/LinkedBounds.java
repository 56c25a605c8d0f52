/*
 * View bounds that can be chained through next; clear only drops that link, without calling the
 * superclass clear.
 */
package emo.wp.layout;

import emo.i.i.layout.ViewBounds;

public class LinkedBounds extends ViewBounds 
{
    public LinkedBounds next;

    public LinkedBounds() 
    {
    }

    public LinkedBounds(float x, float y, float width, float height) 
    {
        super(x, y, width, height);
    }

    @Override
    public void clear() 
    {
        next = null;
    }

}
