package com.android.java.awt;

/* Stands in for the graphics port's graphics environment (java.awt.GraphicsEnvironment): the one screen of the device. */
public class GraphicsEnvironment {

    private static final GraphicsEnvironment LOCAL = new GraphicsEnvironment();

    public static GraphicsEnvironment getLocalGraphicsEnvironment() {
        return LOCAL;
    }

    public ScreenDevice[] getScreenDevices() {
        return new ScreenDevice[] {new ScreenDevice()};
    }
}
