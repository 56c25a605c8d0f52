/*
 * Wraps a single GramCheck session behind a lazily created shared instance. init opens the session
 * with the part-of-speech files and the pattern file, then ignores every category whose sheet
 * setting is Boolean.FALSE. analyze normalizes the input with
 * SpellCheckThread.normalizePunctuation and sets it as the session text. collectResults then calls
 * runCheck repeatedly and packs each reported problem into (offset, length, category) triples. The
 * static instance, categoryFlags and finished are shared by every caller.
 */
package emo.commonkit.spell.check;

import app.doors.DocumentRegistry;
import emo.commonkit.spell.grammar.GramCheck;
import emo.system.MessageDialog;

import java.io.File;

/**
 * GrammarChecker runs the grammar engine and returns problem positions.
 */
public class GrammarChecker {
   /**
    * Written by runCheck; it is true only when a non-null replacement was found that differs from
    * one fixed literal.
    */
   protected static boolean finished = false;
   private static GrammarChecker instance;
   /**
    * 32 entries, created zero-filled by the first constructor; runCheck compares a category c in
    * 1..32 with entry c-1.
    */
   private static int[] categoryFlags;
   protected int session;
   protected int problemId;
   protected int problemOffset;
   protected int problemLength;
   protected int problemCategory;
   private GramCheck checker;
   private String sentence;
   private int status;
   private String replacement;
   protected boolean running = true;
   protected boolean nativeLoaded = true;

   public GrammarChecker() {
      this.init();
      // Allocated after init runs, so init and disableUnsupported never read it.
      if (categoryFlags == null) {
         categoryFlags = new int[32];
      }

   }

   private void ignoreCategory(int category) {
      GramCheck grammar = this.checker;
      // Builds the problem ID from the category with problem number 0 and marks it ignored for the
      // whole session.
      grammar.ignoreProblem(this.session, grammar.makeProblemID(category, 0), true);
   }

   public static int[] analyze(String input) {
      getInstance();
      instance.setSentence(input);
      return instance.collectResults();
   }

   public static GrammarChecker getInstance() {
      if (instance == null) {
         instance = new GrammarChecker();
      }

      return instance;
   }

   private String getResourcePath() {
      Class<?> owner = this.getClass();
      String rootPath = owner.getResource("").getPath();
      return rootPath;
   }

   private void disableUnsupported() {
      for(int i = 0; i < 32; ++i) {
         // This is an identity comparison, so only the Boolean.FALSE instance disables a category;
         // null or any other value leaves it active.
         if (DocumentRegistry.getSheetValue(0, 30, i) == Boolean.FALSE) {
            this.ignoreCategory(i);
         }
      }

   }

   protected void init() {
      this.checker = new GramCheck();
      char sep = File.separatorChar;
      String basePath = this.getResourcePath() + sep + "Lexicon" + sep + "grammar" + sep;

      try {
         this.session = this.checker.openSession(basePath.concat("pos.p1"), basePath.concat("pos.m1"));
         this.checker.loadPatternFile(this.session, basePath.concat("grammar.g1"));
      } catch (UnsatisfiedLinkError e) {
         this.nativeLoaded = false;
         MessageDialog.showOnUiThread("");
         return;
      }

      this.disableUnsupported();
   }

   protected void setSentence(String sentence) {
      this.sentence = SpellCheckThread.normalizePunctuation(sentence);
      this.checker.setText(this.session, this.sentence);
   }

   /**
    * The loop repeats until a problem is accepted, a zero-position result arrives, or status 2 is
    * seen. Status 2 clears running, but the rest of that pass still runs.
    */
   public void runCheck() {
      this.replacement = "";
      this.running = true;

      while(this.running) {
         this.status = this.checker.run(this.session);
         int problemIndex = this.checker.getProblemIndex(this.session);
         this.problemId = this.checker.getProblemId(this.session);
         this.problemOffset = this.checker.getProblemOffset(this.session);
         this.problemLength = this.checker.getProblemLength(this.session);
         int currentCategory = this.checker.getProblemCategory(this.problemId);
         this.problemCategory = currentCategory;
         if (2 == this.status) {
            this.running = false;
            finished = false;
         }

         // A category in 1..32 that equals its flag entry is passed over, and the loop goes on
         // unless status 2 ended it.
         if (currentCategory <= 32 && currentCategory > 0 && currentCategory == categoryFlags[currentCategory - 1]) {
            finished = false;
         } else if (this.checker.getProblemCategory(this.problemId) == 127) {
            // In category 127 only problem number 2 ends the search; every other number is skipped
            // with continue.
            if (this.checker.getProblemNumber(this.problemId) != 2) {
               continue;
            }

            finished = false;
         } else {
            // A result with zero offset and zero length counts as no problem; the method returns
            // while running is still true.
            if (this.problemLength == 0 && this.problemOffset == 0) {
               finished = false;
               return;
            }

            String result = this.checker.getProblemReplacement(this.session, problemIndex);
            this.replacement = result;
            this.running = false;
            if (result != null) {
               finished = !this.replacement.equals("etween");
            } else {
               finished = false;
            }
         }
      }

   }

   /**
    * The first triple is always stored, even when it is all zeros. Later runs are added only when
    * they report a nonzero value.
    */
   public int[] collectResults() {
      this.runCheck();
      int[] results = new int[]{this.problemOffset, this.problemLength, this.problemCategory};

      // results are stored as (offset, length, category) triples
      int index = 0;
      // The loop stops at status 2 or once the last problem ends at or past the final index. For
      // example, with a sentence of length 20 and a problem at offset 5 with length 3, 19 > 8
      // holds, so the loop continues.
      while(this.status != 2 && this.sentence.length() - 1 > this.problemLength + this.problemOffset) {
         // The grown copy is kept only when the next run reports a problem; otherwise it is
         // dropped and results keeps its size.
         int[] tempResults = new int[results.length + 3];
         System.arraycopy(results, 0, tempResults, 0, results.length);
         this.runCheck();
         if (this.problemOffset != 0 || this.problemLength != 0 || this.problemCategory != 0) {
            ++index;
            tempResults[3 * index] = this.problemOffset;
            tempResults[3 * index + 1] = this.problemLength;
            tempResults[3 * index + 2] = this.problemCategory;
            results = tempResults;
         }
      }

      return results;
   }
}
