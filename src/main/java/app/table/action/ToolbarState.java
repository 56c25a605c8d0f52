package app.table.action;

import emo.simpletext.control.TextViewState;

/**
 * State of a toolbar item: visible, enabled, checked, and a label.
 */
public interface ToolbarState extends Disposable{


    boolean isActive();

    @Override
    void dispose();

    DocumentListener getListener();

    TextViewState getState();

    boolean isVisible();

    ViewVisibility getAltVisibility();

    ViewVisibility getVisibility();

    void setOffset(long offset);

    void setType(int type);

    void clearState();

    void setTitle(String title);

    void setChecked(boolean check);

    void setEnabled(boolean t);

    void setVisible(boolean t);

    void setLabel(String label);

    void setExpanded(boolean t);

    void setSelected(boolean selected);

    void refresh();

    void update();

    void open();

    void close();

    void apply();

    void save();
}
