package emo.wp.view;

/**
 * The root view of a text box (view type 18, the FlowRootView of a shape's text), as a paragraph
 * view sees it when it decides whether to paint its paragraph mark.
 */
public interface TextBoxView {

    /** Whether paragraph marks are shown inside this text box. */
    boolean isShowParaMarks();
}
