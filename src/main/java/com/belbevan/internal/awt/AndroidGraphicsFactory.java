package com.belbevan.internal.awt;

import orgtemp.apache.harmony.awt.wtk.GraphicsFactory;

/**
 * The graphics factory that AndroidWTK hands out. Drawing goes through the graphics port on
 * android.graphics.Canvas, so the factory itself carries no state.
 */
public class AndroidGraphicsFactory implements GraphicsFactory {
}
