package emo.editor.control;

/**
 * The selection state that the last ShapeAttributes.attach made current (the same object as
 * ShapeAttributes.manager), for the callers that read it as a plain SelectionState.
 */
public class ActiveSelection {
    public static SelectionState current;
}
