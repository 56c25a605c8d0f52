/*
 * Supplies the UTF-8 tables that the NSVerifier base works from: a character-class table, a state
 * table, the charset name and a state factor, each handed out by its own accessor. All four are
 * static fields assigned only in the constructor, so they stay null or zero until the first
 * instance is built. Each later construction allocates fresh arrays and reassigns them for every
 * instance. isUCS2 always returns false for this verifier.
 */
package emo.commonkit.i18n.encoding;

public class NSUTF8Verifier extends NSVerifier {
    static String charset;

    static int[] cclass;
    static int[] states;
    static int stFactor;

    public NSUTF8Verifier() {
        cclass = new int[] {
            0x11111111, 0x00111111,
            0x11111111, 0x11110111,
            0x11111111, 0x11111111,
            0x11111111, 0x11111111,
            0x11111111, 0x11111111,
            0x11111111, 0x11111111,
            0x11111111, 0x11111111,
            0x11111111, 0x11111111,
            0x33332222, 0x44444444,
            0x44444444, 0x44444444,
            0x55555555, 0x55555555,
            0x55555555, 0x55555555,
            0x66666600, 0x66666666,
            0x66666666, 0x66666666,
            0x88888887, 0x88988888,
            0xBBBBBBBA, 0x00FEDDDC
        };

        states = new int[] {
            0xAC111101, 0x345678B9,
            0x11111111, 0x11111111,
            0x22222222, 0x22222222,
            0x11555511, 0x11111111,
            0x11555111, 0x11111111,
            0x11777711, 0x11111111,
            0x11771111, 0x11111111,
            0x11999911, 0x11111111,
            0x11911111, 0x11111111,
            0x11CCCC11, 0x11111111,
            0x11C11111, 0x11111111,
            0x111CCC11, 0x11111111,
            0x11000011, 0x11111111
        };

        charset = "UTF-8";

        stFactor = 16;
    }

    public int[] cclass() {
        return cclass;
    }

    public String charset() {
        return charset;
    }

    public boolean isUCS2() {
        return false;
    }

    public int stFactor() {
        return stFactor;
    }

    public int[] states() {
        return states;
    }
}
