package com.android.java.awt;

/* Stands in for the graphics port's screen device (java.awt.GraphicsDevice). */
public class ScreenDevice {

    public com.android.a.a.r getDefaultConfiguration() {
        return new com.android.internal.awt.AndroidGraphicsConfiguration();
    }
}
