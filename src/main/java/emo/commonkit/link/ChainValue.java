/*
 * Holds a value, a tag and an int kind, where the value may itself be another ChainValue; getValue
 * and resolve collapse that nesting in place down to the innermost object. clone copies the value
 * and tag when they are Copyable, equals compares all three fields, and toString shows only the
 * first line of the value's text.
 */
package emo.commonkit.link;

import app.doors.Copyable;

public class ChainValue implements Copyable
{
    private Object value;
    private Object tag;
    private int kind;

    public Object getValue()
    {
        return resolve();
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    // follows nested ChainValue instances and collapses them
    public Object resolve()
    {
        // Each pass replaces value with the inner chain's resolved value, which also collapses the
        // inner chain, so after resolving A→B→"x" both A and B hold "x" directly.
        while (value instanceof ChainValue)
            value = ((ChainValue)value).resolve();
        return value;
    }

    public void setValue(Object v)
    {
        value = v;
    }

    @Override
    public Object clone()
    {
        try {
            ChainValue ret = (ChainValue)super.clone();
            // After super.clone's shallow copy, a tag or value that is not Copyable stays shared
            // with the original.
            if (tag instanceof Copyable)
                ret.setTag(((Copyable)tag).clone());
            if (value instanceof Copyable)
                ret.setValue(((Copyable)value).clone());
            return ret;
        } catch (CloneNotSupportedException e) {
        }

        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof ChainValue)
        {
            ChainValue cv = (ChainValue)obj;
            if (kind == cv.kind && (value == cv.value || (value != null && value.equals(cv.value))) && (tag == cv.tag || (tag != null && tag.equals(cv.tag))))
                return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        if (value == null)
            return "";
        String ret = value.toString();
        int pos = ret.indexOf('\n');
        if (pos >= 0)
            return ret.substring(0, pos);
        else
            return value.toString();
    }
}
