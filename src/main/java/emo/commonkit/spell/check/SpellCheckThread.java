/*
 * Checks one string in two passes and records flagged words. run hands the input to process, which
 * clears earlier offsets and scans the normalized text with the lexicon through a WordTokenizer.
 * When compact mode was on at construction, process then makes a second pass over the segmenter's
 * terms through a WordIterator. Each flagged word goes into errorOffsets as sorted (offset,
 * length, kind) triples, but only while autoCheck is on. After each flagged word the thread blocks
 * while paused. The static DictionaryLoader is shared by every instance and is created on first
 * use.
 */
package emo.commonkit.spell.check;

import emo.doors.settings.AppSettings;
import emo.commonkit.segment.Segmenter;
import emo.commonkit.segment.Term;
import emo.commonkit.segment2.CharUtil;
import emo.commonkit.text.segment2.TermIterator;
import emo.commonkit.spell.engine.tokenizer.LayoutContext;
import emo.commonkit.spell.tokenizer.Tokenizer;
import emo.commonkit.spell.tokenizer.WordTokenizer;
import emo.i.io.DocumentInfo;
import emo.simpletext.model.ElementFactory;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * SpellCheckThread performs background scanning and collects misspelt tokens.
 */
public class SpellCheckThread extends Thread implements DocumentInfo {
   /**
    * Created the first time getLexicon or getWordFinder is called; that call also performs the
    * whole load synchronously.
    */
   public static DictionaryLoader dictionary;
   protected LayoutContext lexicon;
   protected Tokenizer iterator;
   protected Object input;
   private boolean paused;
   private boolean cancelled;
   private boolean finished;
   private int errorId;
   private String errorWord;
   private boolean autoCheck;
   /**
    * Null until the first word is recorded, and reset to null at the start of every process call.
    */
   private int[] errorOffsets;
   private boolean grammarEnabled;
   private Segmenter tokenizer;
   private boolean hasResults;
   private ArrayList<Term> results;
   private TermIterator segments;
   private WordIterator defaultIterator;

   public SpellCheckThread() {
      this.lexicon = getLexicon();
      // Read only once, at construction; later changes to the setting do not affect this instance.
      this.grammarEnabled = AppSettings.isCompactModeEnabled();
      this.tokenizer = getWordFinder();
   }

   public static LayoutContext getLexicon() {
      if (dictionary == null) {
         dictionary = new DictionaryLoader();
      }

      return dictionary.getLexicon();
   }

   // offsets are kept sorted as (offset, length, kind) triples
   private void addPosition(int offset, int length, int issueId) {
      int[] tmp;
      if (this.errorOffsets == null) {
         this.errorOffsets = new int[]{offset, length, issueId};
      } else {
         int[] offsets = this.errorOffsets;
         int rawLength = offsets.length;
         // An offset at or after the last triple's offset is appended, so equal offsets keep their
         // insertion order. For example, adding 12 to [4,3,1, 10,2,1] appends it.
         if (offset >= offsets[offsets.length - 3]) {
            tmp = new int[rawLength + 3];
            System.arraycopy(this.errorOffsets, 0, tmp, 0, rawLength);
            tmp[rawLength] = offset;
            tmp[rawLength + 1] = length;
            tmp[rawLength + 2] = issueId;
            this.errorOffsets = tmp;
         } else if (offset < this.errorOffsets[0]) {
            tmp = new int[rawLength + 3];
            tmp[0] = offset;
            tmp[1] = length;
            tmp[2] = issueId;
            System.arraycopy(this.errorOffsets, 0, tmp, 3, rawLength);
            this.errorOffsets = tmp;
         } else {
            tmp = new int[rawLength + 3];
            // The helper's result is used as a triple index, and multiplying by 3 gives the array
            // slot. The new triple goes there and the tail shifts right by three.
            int index = ElementFactory.findTripleIndex(this.errorOffsets, offset) * 3;
            System.arraycopy(this.errorOffsets, 0, tmp, 0, index);
            tmp[index] = offset;
            tmp[index + 1] = length;
            tmp[index + 2] = issueId;
            System.arraycopy(this.errorOffsets, index, tmp, index + 3, rawLength - index);
            this.errorOffsets = tmp;
         }
      }

   }

   public static Segmenter getWordFinder() {
      if (dictionary == null) {
         dictionary = new DictionaryLoader();
      }

      return dictionary.getWordFinder();
   }

   /**
    * Every character maps to exactly one output character, so offsets in the result line up with
    * the input; null gives an empty string. Characters in the listed ranges are kept. The numbered
    * code points become ',', '!' or an apostrophe, and everything else becomes a space.
    */
   public static String normalizePunctuation(String text) {
      int length = 0;
      if (text != null) {
         length = text.length();
      }

      StringBuffer buffer = new StringBuffer(length);

      for(int i = 0; i < length; ++i) {
         char current = text.charAt(i);
         if ((current < ' ' || current > 'Z') && (current < 'a' || current > 'z') && (current < 344 || current > 346)) {
            if ((current < 19968 || current > 40869) && current != 65292) {
               if (current != 12290 && current != 65294 && current != 65281) {
                  if (current != 8216 && current != 8217) {
                     buffer.append(' ');
                     continue;
                  }

                  current = 39;
               } else {
                  current = 33;
               }
            } else {
               current = 44;
            }
         }

         buffer.append(current);
      }

      return buffer.toString();
   }

   /**
    * Each character that CharUtil does not count as a Chinese word becomes a comma, so the length
    * is preserved; null gives an empty string.
    */
   public static String sanitize(String text) {
      int length = 0;
      if (text != null) {
         length = text.length();
      }

      StringBuffer buffer = new StringBuffer(length);

      for(int i = 0; i < length; ++i) {
         String piece = text.substring(i, i + 1);
         if (!CharUtil.isChineseWord(piece)) {
            piece = ",";
         }

         buffer.append(piece);
      }

      return buffer.toString();
   }

   private void checkText(String text) {
      // Cleared here and set by checkCategories, so after this call it tells whether any unknown
      // word was reached.
      this.finished = false;
      String normalized = null;
      if (text == null) {
         return;
      }

      normalized = normalizePunctuation(text);
      // A fresh tokenizer is made for every call, so no scan position carries over between texts.
      this.iterator = new WordTokenizer();
      this.iterator.reset(normalized, !this.lexicon.getOption(4096), null);
      StringBuffer buffer = new StringBuffer(normalized.length());

      int scan;
      do {
         scan = this.lexicon.check(this.iterator, buffer);
      } while ((scan & 8) == 0 && this.checkCategories(scan));
   }

   private void checkWithWords(String text) {
      this.hasResults = false;
      if (text == null) {
         return;
      }

      this.results = this.tokenizer.segment(text);
      // hasResults is true only when the segmenter returns a non-empty list; isReady reports this
      // value.
      this.hasResults = this.results != null && this.results.size() >= 1;
      if (!this.hasResults) {
         return;
      }

      if (this.segments == null) {
         this.segments = new TermIterator(this.results);
      } else {
         this.segments.setWords(this.results);
      }

      this.segments.setWords(this.results);
      if (this.defaultIterator == null) {
         this.defaultIterator = new WordIterator();
      }

      // Resetting happens only when the current iterator is not a WordIterator. The reset uses the
      // raw text rather than the normalized one, and is bound to the segmented terms.
      if (!(this.iterator instanceof WordIterator)) {
         this.iterator = this.defaultIterator;
         this.iterator.reset(text, !this.lexicon.getOption(4096), this.segments);
      }

      // checkItem walks from index i to the end by itself, so this loop only repeats while
      // checkItem returns true.
      for(int i = 0; this.results != null && i < this.results.size() && this.checkItem(i); ++i) {
      }

   }

   /**
    * The thread blocks on its own monitor until paused is false; an interrupt surfaces as
    * InterruptedException to the caller.
    */
   private synchronized void waitWhilePaused() throws InterruptedException {
      while(this.paused) {
         this.wait();
      }

   }

   /**
    * Only String input is processed, and it reads the input field; run passes that same field in,
    * so both refer to one object there.
    */
   protected void checkInput(Object input) {
      if (input instanceof String) {
         this.process((String)this.input);
      }

   }

   @Override
   public void process(String name) {
      this.errorOffsets = null;
      this.checkText(name);
      // If the first pass reached an unknown word while recording was off, the segmented pass is
      // skipped.
      if (this.finished && !this.autoCheck) {
         return;
      }

      if (this.grammarEnabled) {
         this.checkWithWords(name);
      }

   }

   protected void setEnabled(boolean b) {
      this.autoCheck = b;
   }

   /**
    * The return value tells checkText whether to keep scanning. Bits are tested in a fixed
    * priority order, and an unknown word with none of the bits set returns false and stops the
    * scan.
    */
   protected boolean checkCategories(int category) {
      boolean result = false;
      this.errorId = 0;
      this.errorWord = null;

      try {
         this.errorId = this.iterator.getPosition();
         this.errorWord = this.iterator.nextToken();
         TreeSet knownWords = WordLists.getKnownWords();
         // A word in the shared known-word set is not flagged and allows the scan to continue.
         if (knownWords != null && knownWords.contains(this.iterator.nextToken())) {
            this.errorWord = null;
            this.errorId = 0;
            result = true;
         }

         if (this.errorWord != null) {
            if ((category & 1) != 0) {
               result = this.recordError(this.errorId, this.errorWord);
            } else if ((category & 2) != 0) {
               result = this.recordSpelling(this.errorId, this.errorWord);
            } else if ((category & 4) != 0) {
               result = this.recordGrammar(this.errorId, this.errorWord);
            } else if ((category & 16) != 0) {
               result = this.recordStyle(this.errorId, this.errorWord);
            } else if ((category & 32) != 0) {
               result = this.recordPunctuation(this.errorId, this.errorWord);
            } else if ((category & 64) != 0) {
               result = this.recordCase(this.errorId, this.errorWord);
            } else if ((category & 128) != 0) {
               result = this.recordWordForm(this.errorId, this.errorWord);
            }

            // Set for every word that was not in the known set, whether or not it was recorded.
            this.finished = true;

            try {
               this.waitWhilePaused();
            } catch (InterruptedException e) {
               if (this.cancelled) {
                  return false;
               }
            }
         }

         this.iterator.nextWord();
      } catch (NoSuchElementException e) {
         return result;
      }

      return result;
   }

   protected boolean recordError(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 1);
         return true;
      }
   }

   /**
    * A kind of -1 becomes 1. checkItem passes countRemaining, which returns -1 when no term starts
    * at the position, so such words are recorded as kind 1.
    */
   protected boolean recordErrorOfKind(int position, String word, int kind) {
      if (!this.autoCheck) {
         return false;
      } else {
         if (kind == -1) {
            kind = 1;
         }

         this.addPosition(position, word.length(), kind);
         return true;
      }
   }

   /**
    * Walks every remaining term in a single call. Null entries just advance the iterator, and each
    * other entry moves the iterator to the term's start. The recorder's return value is ignored,
    * so true comes back only after a known word.
    */
   protected boolean checkItem(int index) {
      this.errorId = 0;
      this.errorWord = null;
      boolean result = false;

      try {
         while(this.results != null && index < this.results.size()) {
            if (this.results.get(index) == null) {
               this.iterator.nextWord();
            } else {
               // With a WordIterator, a start outside the text throws
               // StringIndexOutOfBoundsException, which the NoSuchElementException catch below
               // does not handle.
               this.iterator.setPosition(this.results.get(index).getStart());
               this.errorId = this.iterator.getPosition();
               this.errorWord = this.iterator.nextToken();
               TreeSet knownWords = WordLists.getKnownWords();
               if (knownWords != null && knownWords.contains(this.iterator.nextToken())) {
                  this.errorWord = null;
                  this.errorId = 0;
                  result = true;
               }

               if (this.errorWord != null) {
                  this.hasResults = true;
                  this.recordErrorOfKind(this.errorId, this.errorWord, this.iterator.countRemaining());

                  try {
                     this.waitWhilePaused();
                  } catch (InterruptedException e) {
                     if (this.cancelled) {
                        return false;
                     }
                  }
               }

               this.iterator.nextWord();
            }

            ++index;
         }
      } catch (NoSuchElementException e) {
         return result;
      }

      return result;
   }

   protected boolean recordSpelling(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 1);
         return true;
      }
   }

   /**
    * The only recorder that stores kind 2; the others store kind 1 directly or through
    * recordErrorOfKind.
    */
   protected boolean recordGrammar(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 2);
         return true;
      }
   }

   @Override
   public boolean isVisible() {
      // True once the spell pass reached a word not in the known set.
      return this.finished;
   }

   protected boolean recordStyle(int position, String word) {
      return this.recordErrorOfKind(position, word, 1);
   }

   @Override
   public int getCount() {
      // Returns the position of the last word examined, or 0 after a known word.
      return this.errorId;
   }

   protected boolean recordPunctuation(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 1);
         return true;
      }
   }

   @Override
   public String getTitle() {
      return this.errorWord;
   }

   protected boolean recordCase(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 1);
         return true;
      }
   }

   /**
    * Returns the live array rather than a copy; it is null when nothing was recorded.
    */
   public int[] getErrorOffsets() {
      return this.errorOffsets;
   }

   @Override
   public boolean isReady() {
      return this.hasResults;
   }

   protected boolean recordWordForm(int position, String word) {
      if (!this.autoCheck) {
         return false;
      } else {
         this.addPosition(position, word.length(), 1);
         return true;
      }
   }

   @Override
   public ArrayList<Term> getItems() {
      return this.results;
   }

   @Override
   public void run() {
      // When the lexicon failed to load, the thread does nothing.
      if (this.lexicon != null) {
         this.checkInput(this.input);
      }

   }
}
