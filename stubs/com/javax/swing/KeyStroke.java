/*
 * Parsing knows fewer words than javax.swing.KeyStroke: no "typed" strokes, no altGraph or
 * mouse-button modifiers, and only the key names in keyCode, so any other text gives null.
 */
package com.javax.swing;

import com.java.awt.AWTKeyStroke;

/*
 * Stands in for the Swing port's key stroke (javax.swing.KeyStroke): made from a key code and
 * modifiers, or from a description such as "ctrl A" or "shift F3".
 */
public class KeyStroke extends AWTKeyStroke {

    private static final long serialVersionUID = -9060180771037902530L;

    private KeyStroke(char keyChar, int keyCode, int modifiers, boolean onKeyRelease) {
        super(keyChar, keyCode, modifiers, onKeyRelease);
    }

    public static KeyStroke getKeyStroke(int keyCode, int modifiers) {
        return new KeyStroke((char) 0xFFFF, keyCode, modifiers, false);
    }

    public static KeyStroke getKeyStroke(int keyCode, int modifiers, boolean onKeyRelease) {
        return new KeyStroke((char) 0xFFFF, keyCode, modifiers, onKeyRelease);
    }

    public static KeyStroke getKeyStroke(char keyChar) {
        return new KeyStroke(keyChar, 0, 0, false);
    }

    /** A stroke from "[modifiers] [pressed|released] KEY"; null when the text does not parse. */
    public static KeyStroke getKeyStroke(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String[] tokens = s.trim().split("\\s+");
        int modifiers = 0;
        boolean released = false;
        for (int k = 0; k < tokens.length - 1; k++) {
            String t = tokens[k];
            if (t.equals("shift")) {
                modifiers |= SHIFT_MASK;
            } else if (t.equals("ctrl") || t.equals("control")) {
                modifiers |= CTRL_MASK;
            } else if (t.equals("meta")) {
                modifiers |= META_MASK;
            } else if (t.equals("alt")) {
                modifiers |= ALT_MASK;
            } else if (t.equals("released")) {
                released = true;
            } else if (!t.equals("pressed")) {
                return null;
            }
        }
        int code = keyCode(tokens[tokens.length - 1]);
        return code < 0 ? null : new KeyStroke((char) 0xFFFF, code, modifiers, released);
    }

    private static int keyCode(String name) {
        if (name.length() == 1) {
            // A lower-case letter is taken as its capital, so "ctrl a" parses here, where
            // javax.swing.KeyStroke gives null.
            char c = Character.toUpperCase(name.charAt(0));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                return c;
            }
        }
        if (name.matches("F([1-9]|1[0-2])")) {
            return 111 + Integer.parseInt(name.substring(1));
        }
        switch (name) {
            case "ENTER": return 10;
            case "BACK_SPACE": return 8;
            case "TAB": return 9;
            case "ESCAPE": return 27;
            case "SPACE": return 32;
            case "PAGE_UP": return 33;
            case "PAGE_DOWN": return 34;
            case "END": return 35;
            case "HOME": return 36;
            case "LEFT": return 37;
            case "UP": return 38;
            case "RIGHT": return 39;
            case "DOWN": return 40;
            case "DELETE": return 127;
            case "INSERT": return 155;
            default: return -1;
        }
    }
}
