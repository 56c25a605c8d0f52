/*
 * A plain record of a range from min to max, a type code and a scale factor, filled in by
 * UnitTable.
 */
package emo.commonkit.ink;

public class UnitSpec {
    protected long min, max;
    protected float scale;
    protected byte type;

    public UnitSpec(){}
    public UnitSpec(long min, long max, byte type, float scale){
        this.min = min;this.max =max;
        this.scale = scale;
        this.type = type;
    }
}
