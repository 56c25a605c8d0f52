/*
 * Static entry point that lazily creates one shared SpellCheckThread and calls its process method
 * directly, on the caller's thread rather than by starting it. findErrors turns recording on only
 * for the length of one call and returns the sorted offset triples, or null when no lexicon is
 * available. The enabled flag is only stored and returned here.
 */
package emo.commonkit.spell.check;

import emo.commonkit.segment2.CharUtil;
import emo.system.MessageDialog;

/**
 * SpellChecker wrapper for spell-check functionality.
 */
public class SpellChecker {
   protected static boolean enabled = false;
   private static SpellCheckThread checker;

   public static void checkText(String text) {
      // Text that CharUtil treats as a Chinese word is skipped; otherwise the call only makes sure
      // the dictionary is loaded.
      if (CharUtil.isChineseWord(text)) {
         return;
      } else {
         SpellCheckThread.getLexicon();
      }
   }

   public static void setEnabled(boolean value) {
      enabled = value;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   private static boolean ensureReady() {
      if (checker == null) {
         checker = new SpellCheckThread();
      }

      // getLexicon creates the dictionary first, so the field reads after it are non-null. With no
      // lexicon and a path that was never built, a dialog is shown and the method fails.
      if (SpellCheckThread.getLexicon() == null && !SpellCheckThread.dictionary.loaded && !SpellCheckThread.dictionary.failed) {
         MessageDialog.showOnUiThread("");
         return false;
      } else if (SpellCheckThread.getLexicon() != null || SpellCheckThread.dictionary.failed) {
         return SpellCheckThread.getLexicon() != null;
      } else {
         MessageDialog.showOnUiThread("");
         return false;
      }
   }

   public static int[] findErrors(String text) {
      if (!ensureReady()) {
         return null;
      } else {
         checker.setEnabled(true);
         checker.process(text);
         checker.setEnabled(false);
         return checker.getErrorOffsets();
      }
   }
}
