/*
 * Checked exception with just a no-argument constructor, so it carries no message.
 */
package emo.commonkit.spell.tokenizer;

public class TokenizerException extends Exception {

    public TokenizerException() {
    }
}
