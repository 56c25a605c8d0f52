/*
 * Checked exception whose only state is the message passed to Exception.
 */
package emo.commonkit.spell.tokenizer;

public class SpellException extends Exception {

    public SpellException(String s) {
        super(s);
    }
}
