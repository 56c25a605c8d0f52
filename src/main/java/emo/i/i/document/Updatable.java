/*
 * Declares a single no-argument refresh method.
 */
package emo.i.i.document;

public interface Updatable
{
    public void refresh();
}
