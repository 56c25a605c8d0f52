package emo.editor.effect;

import emo.style2.ColorScheme;

/**
 * The context in which a shape's effects are painted (ShapeObject.getEffectContext): it carries
 * the colour scheme that the fill paints of the shape are resolved against.
 */
public class EffectContext {

    /** The colour scheme the effect fills are resolved against. */
    private final ColorScheme effect;

    public EffectContext(ColorScheme effect) {
        this.effect = effect;
    }

    /** The colour scheme the effect fills are resolved against (passed to the fill paint builders). */
    public ColorScheme getEffect() {
        return effect;
    }
}
