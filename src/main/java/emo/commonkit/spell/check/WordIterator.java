/*
 * Serves tokens from a precomputed list of segmented terms instead of scanning characters itself.
 * nextToken returns the term that starts exactly at the current position, and nextWord advances
 * the position by that token's length. The text buffer is used only for bounds checks and for the
 * backward scan in previousWord. reset must be called before any other method, because the text
 * and the term list are null until then.
 */
package emo.commonkit.spell.check;

import emo.commonkit.segment.Term;
import emo.commonkit.text.segment2.TermIterator;
import emo.commonkit.spell.search.CharMapper;
import emo.commonkit.spell.tokenizer.Tokenizer;

import java.util.NoSuchElementException;

/**
 * WordIterator walks tokens from string input.
 */
public class WordIterator implements Tokenizer {
   protected int position;
   protected boolean started;
   protected boolean caseSensitive;
   protected int wordStart;
   protected int wordEnd;
   protected StringBuffer text;
   private emo.commonkit.segment2.WordIterator tokens;

   @Override
   public int getPosition() {
      return this.position;
   }

   @Override
   public void setPosition(int pos) {
      // Positions must fall in 0..length-1, so empty text rejects every position, including 0.
      if (pos >= 0 && pos < this.text.length()) {
         this.position = pos;
      } else {
         throw new StringIndexOutOfBoundsException(pos);
      }
   }

   @Override
   public void reset(String input, boolean caseSensitive, emo.commonkit.segment2.WordIterator tokens) {
      this.position = 0;
      this.started = true;
      this.caseSensitive = caseSensitive;
      this.wordStart = 0;
      this.wordEnd = 0;
      this.text = new StringBuffer(input);
      this.tokens = tokens;
   }

   protected boolean isWordChar(char c) {
      return Character.isLetter(c) || Character.isDigit(c);
   }

   protected boolean isWordPart(char c) {
      return this.isWordChar(c) || CharMapper.isQuoteOrQuestion(c) || CharMapper.isHyphen(c);
   }

   @Override
   public String nextToken() {
      // At or past the end this throws NoSuchElementException, which callers use as the
      // end-of-text signal.
      if (this.position >= this.text.length()) {
         throw new NoSuchElementException();
      } else {
         // Every call rewinds and scans the term list linearly; when no term starts at the
         // position, the token is the empty string.
         Term term = this.tokens.rewind();
         String token = "";

         // find the segmented term that starts at the current position
         while(this.tokens.hasMoreElements() && term != null) {
            if (term.getStart() != this.position) {
               term = this.tokens.next();
            } else {
               token = term.getWord();
               break;
            }
         }

         token = new StringBuffer(token).toString();
         return token;
      }
   }

   @Override
   public void setTokenLength(int length) {
   }

   @Override
   public boolean isDuplicate() {
      // Compares the current token with the previous word. A match counts only when the previous
      // word has at least two characters, and false is returned at the end of the text.
      boolean result = false;

      String current;
      try {
         current = this.nextToken();
      } catch (NoSuchElementException e) {
         return result;
      }

      String previous = this.previousWord();
      if (previous != null && previous.length() >= 2) {
         result = previous.equals(current);
      }

      return result;
   }

   @Override
   public String nextWord() {
      if (this.position >= this.text.length()) {
         throw new NoSuchElementException();
      } else {
         String token = this.nextToken();
         // For example, a term "hello" at 0 moves the position to 5. An empty token, meaning no
         // term starts here, leaves the position unchanged.
         this.position += token.length();

         for(Term term = this.tokens.rewind(); this.tokens.hasMoreElements() && term != null; term = this.tokens.next()) {
            // The returned string is the first term starting at or after the new position, not the
            // token just consumed; if there is no such term, the consumed token is returned.
            if (term.getStart() >= this.position) {
               token = term.getWord();
               break;
            }
         }

         return token;
      }
   }

   /**
    * Steps back over quote or question characters and then over non-word characters, then runs to
    * the start of the previous word. The position is moved there only briefly for nextToken and
    * then restored; the method returns null when nothing precedes.
    */
   protected String previousWord() {
      int start;
      for(start = this.position - 1; start >= 0 && CharMapper.isQuoteOrQuestion(this.text.charAt(start)); --start) {
      }

      while(start >= 0 && !this.isWordPart(this.text.charAt(start))) {
         --start;
      }

      if (start < 0) {
         return null;
      } else {
         while(start > 0 && this.isWordPart(this.text.charAt(start - 1))) {
            --start;
         }

         int savePos = this.position;
         this.position = start;
         String word = this.nextToken();
         this.position = savePos;
         return word;
      }
   }

   @Override
   public int countRemaining() {
      // Returns the frequency of the term starting at the current position, or -1 when none does;
      // checkItem uses this as the error kind.
      int result = -1;
      Term term = this.tokens.rewind();

      while(this.tokens.hasMoreElements() && term != null) {
         if (term.getStart() != this.position) {
            term = this.tokens.next();
         } else {
            result = term.getFrequency();
            break;
         }
      }

      return result;
   }

   @Override
   public boolean hasMoreElements() {
      boolean result = false;

      // Any exception, not only the end-of-text one, counts as having no more elements.
      try {
         this.nextToken();
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   @Override
   public Object nextElement() {
      return this.nextWord();
   }

   @Override
   public String toString() {
      return this.text.toString();
   }
}
