package com.javax.swing.event;

/* Stands in for the Swing port's change event (javax.swing.event.ChangeEvent). */
public class ChangeEvent extends java.util.EventObject {

    private static final long serialVersionUID = 4127548432447591127L;

    public ChangeEvent(Object source) {
        super(source);
    }
}
