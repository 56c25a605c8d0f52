package com.android.a.a.b;

/* Stands in for the AWT-style graphics port's action listener (java.awt.event.ActionListener). */
public interface b extends java.util.EventListener {

    void actionPerformed(a e);
}
