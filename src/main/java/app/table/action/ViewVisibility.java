/*
 * Shows a view for a Tag, hides it, and reports or sets its shown flag.
 */
package app.table.action;

public interface ViewVisibility {

    void show(Tag tag);

    void hide();

    boolean isShown();

    void setShowFlag(boolean t);
}
