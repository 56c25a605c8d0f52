/*
 * Builds the lexicon folder path from the class's own resource location and creates the spell
 * lexicon there. It then copies display settings into the lexicon's option flags, and creates the
 * word segmenter only when the lexicon loads. The constructor does all of this at once, so callers
 * read the outcome through the two getters and the loaded and failed flags. After any failure,
 * both getters return null.
 */
package emo.commonkit.spell.check;

import emo.doors.settings.AppSettings;
import emo.commonkit.segment.Segmenter;
import emo.commonkit.segment2.CharUtil;
import emo.commonkit.spell.engine.tokenizer.LayoutContext;
import emo.system.MessageDialog;

import java.io.File;

/**
 * DictionaryLoader loads the spell lexicon and the word segmenter.
 */
public class DictionaryLoader {
   /**
    * Set as soon as the path string is built, so it stays true even when the lexicon itself later
    * fails to load.
    */
   protected boolean loaded;
   /**
    * Set on either failure: an exception while building the path, or a lexicon that reports a
    * failed load.
    */
   protected boolean failed;
   private LayoutContext lexicon;
   private Segmenter wordFinder;
   private final String separator;

   public DictionaryLoader() {
      this.separator = File.separator;
      this.load();
   }

   private void configure(LayoutContext lexicon) {
      if (lexicon != null) {
         lexicon.setOption(16, AppSettings.isShowGridLines());
         lexicon.setOption(4, AppSettings.isShowRuler());
         lexicon.setOption(8, AppSettings.isShowStatusBar());
         lexicon.setOption(2, AppSettings.isShowHeaders());
         lexicon.setOption(65536, AppSettings.isShowScrollBars());
         // This option gets the inverse of the formula-bar setting, unlike its neighbours, which
         // copy their setting directly.
         lexicon.setOption(4096, AppSettings.isShowFormulaBar() ? false : true);
         lexicon.setOption(64, AppSettings.isShowToolbar());
         lexicon.setOption(1, AppSettings.isShowTabs());
         lexicon.setOption(32, false);
      }

   }

   private void load() {
      String dictPath;

      try {
         StringBuilder dictBuilder = new StringBuilder();
         // The result is the base path followed by Lexicon, then spell, each with a trailing
         // separator, for example base/Lexicon/spell/ on a slash-separated system.
         dictPath = dictBuilder.append(this.getBasePath()).append(this.separator).append("Lexicon").append(this.separator).toString().concat("spell" + this.separator);
         this.loaded = true;
      } catch (Exception e) {
         MessageDialog.showOnUiThread("");
         this.loaded = false;
         this.failed = true;
         return;
      }

      LayoutContext spellLexicon = new LayoutContext(dictPath);
      this.lexicon = spellLexicon;
      this.configure(this.lexicon);
      // A failed lexicon is dropped, so getLexicon returns null and no segmenter is created.
      if (this.lexicon.loadFailed()) {
         MessageDialog.showOnUiThread("");
         this.lexicon = null;
         this.failed = true;
      } else {
         this.wordFinder = new Segmenter(CharUtil.lexiconDir() + "" + File.separator);
      }
   }

   protected String getBasePath() {
      Class<?> owner = this.getClass();
      // If getResource returns null, getPath throws here; load's catch block turns that into a
      // dialog and the failed flag.
      String rootPath = owner.getResource("").getPath();
      return rootPath;
   }

   public LayoutContext getLexicon() {
      return this.lexicon;
   }

   public Segmenter getWordFinder() {
      return this.wordFinder;
   }
}
