package emo.commonkit.segment2;

import emo.commonkit.segment.Term;
import java.util.ArrayList;
import java.util.Enumeration;

//词项迭代器
public class WordIterator implements Enumeration {


    // Start position of the iteration in the list.
    private int start;

    // Current position in the list.
    private int position;


    // The count of words in the list.
    private int count;

    // Arraylist that contains all the words.
    private ArrayList<Term> words;

    /**
     * Constructor with a list of words.
     *
     * @param strSequence ; list of words.
     */
    public WordIterator(ArrayList<Term> strSequence) {
        // A null list leaves words unset, so current() and next() then fail.
        setWords(strSequence);
    }

    /**
     * rewind to the start of this iteration.
     *
     * @return the word at the start position.
     */
    public Term rewind() {
        position = start;
        // Returns the word at start, so this throws on an empty list just like current().
        return current();
    }


    /**
     * Reset this iterator with a new list.
     * get the size of strSequence,
     * set start and current position.
     * A null list only resets the count.
     *
     * @param strSequence
     */
    public void setWords(ArrayList<Term> strSequence) {

        if (strSequence == null) {
            // words, start and position keep their earlier values here, so current() may still
            // return a word from the previous list.
            count = 0;
        } else {
            words = strSequence;

            count = words.size();

            start = 0;
            position = 0;

        }
    }

    /**
     * Get the next word.
     *
     * @return the next word, or null at the last word.
     */
    public Term next() {
        // Stops one short of count because the index is pre-incremented; past the last word this
        // returns null and leaves position unchanged.
        if (position < count - 1) {
            return words.get(++position);
        } else {
            return null;
        }
    }


    /**
     * Get the current word.
     *
     * @return the word at the current position.
     */
    public Term current() {
        // Throws IndexOutOfBoundsException on an empty list, and NullPointerException if no list
        // was ever set.
        return words.get(position);
    }


    /**
     * Need to implementable of Enumeration interface ,
     * to determine whether this iterator has more elements.
     *
     * @return boolean.
     */
    public boolean hasMoreElements() {
        // Return true, if the current position is less than the word count.
        return (position < count);
    }


    /**
     * Return the next word of iterator and
     * update the position of itself.
     *
     * @return The next word of iterator.
     */
    public Object nextElement() {
        // Because next() never moves position past count - 1, hasMoreElements() stays true after
        // the last word while this returns null.
        return next();
    }
}
