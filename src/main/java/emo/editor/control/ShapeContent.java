package emo.editor.control;

/**
 * The content a shape holds (its picture, text or embedded object), as getContent gives it; callers
 * cast it to the concrete type. Every object editor (SolidObjectEditor) is such a content.
 */
public interface ShapeContent
{
}
