package emo.commonkit.i18n.encoding;

/**
 * Base of the table-driven encoding verifiers. A subclass supplies the byte classes (cclass, eight
 * 4-bit classes packed per int), the state table (states, stFactor classes per state row) and the
 * charset name; nextState walks the tables one byte at a time.
 */
public abstract class NSVerifier {

    public static final byte eStart = 0;
    public static final byte eError = 1;
    public static final byte eItsMe = 2;

    public abstract int[] cclass();

    public abstract int[] states();

    public abstract int stFactor();

    public abstract String charset();

    public abstract boolean isUCS2();

    /**
     * The state after reading byte b in state s.
     */
    public static byte nextState(NSVerifier v, byte b, byte s) {
        int c = b & 0xFF;
        int byteClass = (v.cclass()[c >> 3] >> ((c & 7) << 2)) & 0x0F;
        int index = s * v.stFactor() + byteClass;
        return (byte) ((v.states()[index >> 3] >> ((index & 7) << 2)) & 0x0F);
    }
}
