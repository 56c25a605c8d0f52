package emo.api.shape;

/**
 * The content held by a shape, as the text layout sees it (FlowRootView takes it from the shape's
 * editor and checks whether it is a text object). Every SolidObjectEditor is one.
 */
public interface ObjectContent {
}
