package emo.editor.control;

/**
 * A runnable action that must be attached to a mediator before run is called.
 */
public abstract interface ActionHandler
{
    public void run();

	public void attach(BaseListener mediator);

	/** Attaches the action to the mediator, as attach (AutoShapeManager applies it to its cell change). */
	default void apply(BaseListener mediator) {
		attach(mediator);
	}
}
