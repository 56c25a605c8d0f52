package emo.sheet.data;

/**
 * A mutable double holder, the fractional counterpart of {@link LongValue}: a formula keeps its
 * numeric result in one and overwrites {@link #value} when it is recalculated.
 */
public class NumberValue extends Number implements Cloneable
{

    public double value;

    public NumberValue(double d){
        value = d;
    }

    @Override
    public Object clone()
    {
        try
        {
            return (NumberValue) super.clone();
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
        return (float) value;
    }

    @Override
    public int intValue()
    {
        return (int) value;
    }

    @Override
    public long longValue()
    {
        return (long) value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
