package com.syrotro.pdf.ui.widget;

/**
 * A tabbed attribute panel: setPageAttirbutes refreshes the page shown from the current
 * selection's attributes.
 */
public interface ITabView {

    void setPageAttirbutes();
}
