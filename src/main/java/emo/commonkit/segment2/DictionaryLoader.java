/*
 * On construction, builds a dictionary folder path from this class's resource location plus
 * Lexicon/chineseDic/ and opens a Lexicon there. If building the path throws, a message is shown
 * on the UI thread and getDictionary returns null.
 */
package emo.commonkit.segment2;

import emo.commonkit.dict.Lexicon;
import emo.system.MessageDialog;
import java.io.File;

/**
 * dictionary loader
 */
public class DictionaryLoader {

    private Lexicon dictionary;
    private final String separator = File.separator;

    /**
     * Loads the dictionary.
     */
    public DictionaryLoader() {
        loadDictionary();
    }

    private void loadDictionary() {
        String strPath = null;//词典的路径
        try {
            strPath = getClassPath()+separator+"Lexicon"+separator;
            strPath = strPath.concat("chineseDic"+separator);
        } catch (Exception e) {
            MessageDialog.showOnUiThread("w10800");
            return;
        }
        dictionary = new Lexicon(strPath);

    }


    protected String getClassPath() {
        // getResource("") gives the package folder or null; with null, getPath throws and the
        // exception is caught in loadDictionary.
        return getClass().getResource("").getPath();
    }

    public Lexicon getDictionary() {
        return dictionary;
    }

}
