package com.javax.swing.event;

/* Stands in for the Swing port's change listener (javax.swing.event.ChangeListener). */
public interface ChangeListener extends java.util.EventListener {

    void stateChanged(ChangeEvent e);
}
