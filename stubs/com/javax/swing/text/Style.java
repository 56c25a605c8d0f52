package com.javax.swing.text;

/* Stands in for the Swing port's named style (javax.swing.text.Style). */
public interface Style extends MutableAttributeSet {

    String getName();

    void addChangeListener(com.javax.swing.event.ChangeListener l);

    void removeChangeListener(com.javax.swing.event.ChangeListener l);
}
