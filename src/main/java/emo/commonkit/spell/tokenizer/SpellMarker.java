/*
 * Empty marker interface that declares no methods and adds only a type.
 */
package emo.commonkit.spell.tokenizer;

public interface SpellMarker {
}
