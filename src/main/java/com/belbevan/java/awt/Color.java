package com.belbevan.java.awt;

/**
 * An sRGB colour held as one ARGB int, as Android packs it.
 */
public class Color {

    private final int value;

    public Color(int argb) {
        // the int is an Android colour: its own alpha is kept
        this.value = argb;
    }

    public Color(int rgba, boolean hasAlpha) {
        this.value = hasAlpha ? rgba : (0xff000000 | rgba);
    }

    public Color(int r, int g, int b, int a) {
        this.value = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    public int getRed() {
        return (value >> 16) & 0xff;
    }

    public int getGreen() {
        return (value >> 8) & 0xff;
    }

    public int getBlue() {
        return value & 0xff;
    }

    public int getAlpha() {
        return (value >>> 24) & 0xff;
    }

    public int getRGB() {
        return value;
    }
}
