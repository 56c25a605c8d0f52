/*
 * Unlike java.awt.AWTKeyStroke, which hands out cached shared instances, getAWTKeyStroke makes a
 * new object on each call, so strokes must be compared with equals, not ==.
 */
package com.java.awt;

/*
 * Stands in for java.awt.AWTKeyStroke: a key code (AWT virtual-key numbering), its modifier mask and
 * whether it fires on release; equal strokes are equal keys of the office's key maps.
 */
public class AWTKeyStroke implements java.io.Serializable {

    private static final long serialVersionUID = -6430539691155161871L;

    public static final int SHIFT_MASK = 1;
    public static final int CTRL_MASK = 2;
    public static final int META_MASK = 4;
    public static final int ALT_MASK = 8;

    private final char keyChar;
    private final int keyCode;
    private final int modifiers;
    private final boolean onKeyRelease;

    protected AWTKeyStroke(char keyChar, int keyCode, int modifiers, boolean onKeyRelease) {
        this.keyChar = keyChar;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
        this.onKeyRelease = onKeyRelease;
    }

    public static AWTKeyStroke getAWTKeyStroke(int keyCode, int modifiers) {
        return new AWTKeyStroke((char) 0xFFFF, keyCode, modifiers, false);
    }

    public final char getKeyChar() {
        return keyChar;
    }

    public final int getKeyCode() {
        return keyCode;
    }

    public final int getModifiers() {
        return modifiers;
    }

    public final boolean isOnKeyRelease() {
        return onKeyRelease;
    }

    @Override
    public int hashCode() {
        return (keyChar + 1) * (2 * (keyCode + 1)) * (modifiers + 1) + (onKeyRelease ? 1 : 2);
    }

    @Override
    public final boolean equals(Object anObject) {
        if (anObject instanceof AWTKeyStroke) {
            AWTKeyStroke ks = (AWTKeyStroke) anObject;
            return ks.keyChar == keyChar && ks.keyCode == keyCode && ks.onKeyRelease == onKeyRelease
                    && ks.modifiers == modifiers;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if ((modifiers & SHIFT_MASK) != 0) sb.append("shift ");
        if ((modifiers & CTRL_MASK) != 0) sb.append("ctrl ");
        if ((modifiers & META_MASK) != 0) sb.append("meta ");
        if ((modifiers & ALT_MASK) != 0) sb.append("alt ");
        sb.append(onKeyRelease ? "released " : "pressed ");
        // The code is written as its number, where java.awt gives the key's name.
        sb.append(keyCode);
        return sb.toString();
    }
}
