package com.android.internal.awt;

/* Stands in for the AWT-style graphics port's configuration of the Android screen (AndroidGraphicsConfiguration). */
public class AndroidGraphicsConfiguration extends com.android.a.a.r {
}
