package emo.drawing.model.effect;

/**
 * Geometry of a text effect shape, that can carry an effect outside or inside its outline.
 */
public interface EffectShapeData {

    boolean hasOuterEffect();

    boolean hasInnerEffect();
}
