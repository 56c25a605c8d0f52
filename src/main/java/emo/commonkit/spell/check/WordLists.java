/*
 * Holds static word sets shared by every caller. SpellCheckThread consults knownWords and skips
 * flagging any token it contains; the getter returns the live set, not a copy.
 */
package emo.commonkit.spell.check;

import java.util.Hashtable;
import java.util.TreeSet;

/**
 * WordLists keeps shared vocabulary collections used during spell check.
 */
public class WordLists {
   protected static TreeSet knownWords = new TreeSet();
   protected static TreeSet userWords = new TreeSet();
   protected static TreeSet phrases = new TreeSet();
   protected static Hashtable replacements = new Hashtable();

   public static TreeSet getKnownWords() {
      return knownWords;
   }

   public static boolean isKnown(String word) {
      return knownWords.contains(word);
   }
}
