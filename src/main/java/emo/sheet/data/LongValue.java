/*
 * A mutable Number holding a long, which Formula overwrites in place through the public value
 * field.
 */
package emo.sheet.data;

/**
 * A long object can be convert to double.
 *
 */
public class LongValue extends Number implements Cloneable
{
    
    public long value;
    
    public LongValue(long l){
        value = l;
    }
    
    @Override
    public Object clone()
    {
        try
        {
            return (LongValue) super.clone();
        }catch(CloneNotSupportedException cnse)
        {
            return null;
        }
    }
    
    @Override
    public double doubleValue()
    {
        return value;
    }
    
    @Override
    public float floatValue()
    {
        // Widening to float rounds above 2^24, so 16777217 becomes 16777216.
        return value;
    }

    @Override
    public int intValue()
    {
        // Keeps only the low 32 bits.
        return (int) value;
    }
    
    @Override
    public long longValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
