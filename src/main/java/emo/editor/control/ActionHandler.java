/*
 * A runnable action that can be attached to a BaseListener mediator.
 */
package emo.editor.control;

public abstract interface ActionHandler
{
    public void run();

	public void attach(BaseListener mediator);
}
