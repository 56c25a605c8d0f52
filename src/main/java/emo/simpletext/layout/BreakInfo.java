package emo.simpletext.layout;

/**
 * Line-break state passed along to the text fitting in TextLayoutUtil (fitVerticalText); the
 * fitting reports its break offset on the view, so no member of this type is read there.
 */
public class BreakInfo {
}
