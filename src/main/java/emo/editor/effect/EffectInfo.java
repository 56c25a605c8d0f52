package emo.editor.effect;

/**
 * The effect data a shape keeps with it (ShapeObject.effectInfo); callers only hold the reference.
 */
public class EffectInfo {
}
