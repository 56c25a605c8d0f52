/*
 * Builds a fixed table of 17 UnitSpec entries. The first eleven carry ranges, type codes and
 * scales, and the last six have -1 in every field.
 */
package emo.commonkit.ink;

public class UnitTable {

    public UnitSpec[] units;

    public UnitTable() {
        // The field is always null at this point, so a new array is created on every construction.
        if (units == null) units = new UnitSpec[17];
        units[0] = new UnitSpec(0, 12699, (byte) 2, 1000f);
        units[1] = new UnitSpec(0, 9649, (byte) 2, 1000f);
        units[2] = new UnitSpec(-1023, 1023, (byte) 2, 1000f);
        units[3] = new UnitSpec(0, 1023, (byte) 0, 1f);
        units[4] = new UnitSpec(0, 1023, (byte) 0, 1f);
        units[5] = new UnitSpec(0, 1023, (byte) 0, 1f);
        units[6] = new UnitSpec(0, 3600, (byte) 3, 10f);
        units[7] = new UnitSpec(0, 3600, (byte) 3, 10f);
        units[8] = new UnitSpec(0, 3600, (byte) 3, 10f);
        units[9] = new UnitSpec(-900, 900, (byte) 3, 10f);
        units[10] = new UnitSpec(0, 3600, (byte) 3, 10f);
        units[11] = new UnitSpec(-1, -1, (byte) -1, -1f);
        units[12] = new UnitSpec(-1, -1, (byte) -1, -1f);
        units[13] = new UnitSpec(-1, -1, (byte) -1, -1f);
        units[14] = new UnitSpec(-1, -1, (byte) -1, -1f);
        units[15] = new UnitSpec(-1, -1, (byte) -1, -1f);
        units[16] = new UnitSpec(-1, -1, (byte) -1, -1f);
    }

    /**
     * Builds a fresh table with the fixed values rather than copying entries, so changes made to
     * units do not carry over; clone returns the same kind of fresh table.
     */
    public UnitTable copy() {
        return new UnitTable();
    }

    @Override
    public Object clone() {
        return copy();
    }
}
