package emo.i.i.document;

import emo.simpletext.control.STWord;

/**
 * Exposes the STWord that belongs to the implementer.
 */
public interface WordProvider
{
    /**
     * @return the {@code STWord} of this object
     */
    public STWord getWord();
}
