package emo.editor.effect;

/**
 * A visual effect set on an editable object (EditableObject.setEffect / getEffect); callers only
 * test whether an object carries one.
 */
public class Effect {
}
