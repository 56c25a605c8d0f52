/*
 * Splits the text once, in the constructor, into terms ended by punctuation or whitespace, and
 * keeps the list for getWords; null text leaves it null.
 */
package emo.commonkit.segment2;

import java.util.ArrayList;

/**
 * the class is used to divide text to a list,
 * split at punctuation and whitespace.
 */
public class WordSplitter {


    private String text;

    private ArrayList<String> words;

    public WordSplitter(String text) {
        this.text = text;
        words = split();
    }

    /**
     * Makes one string per UTF-16 unit, so a surrogate pair becomes two entries.
     */
    private static String[] splitChars(String str) {

        if (str == null)
            return null;
        int len = str.length();
        String[] ary = new String[len];
        for (int i = 0; i < len; i++)
            ary[i] = str.substring(i, i + 1);
        return ary;

    }

    private ArrayList<String> split() {
        ArrayList<String> rs = null;
        // Membership is tested with indexOf on one-character strings, so every character in these
        // sets is a delimiter. The dot and the hyphen are absent, so "a.b" stays one term.
        String punctuationChineseCharacter = "\u3002\uff01\uff1f\uff1a\uff1b\u2026~\u00b7#\u2026\u2026&*\uff08\uff09\u2014\u2014+=|\u3001\uff0c\u201c\u201d\u2018\u2019";
        String punctuationEnglishCharacter = "!?:;~`!#^&*()+=\\|\"\"'',/";
        if (text != null) {
            rs = new ArrayList<String>();
            /*
             * A punctuation mark ends the current term and stays in it;
             * whitespace ends the current term and is added on its own.
             */
            String ary[] = splitChars(text);
            String term = "";
            for (int i = 0; i < ary.length; i++)
                if (punctuationChineseCharacter.indexOf(ary[i]) != -1 || punctuationEnglishCharacter.indexOf(ary[i]) != -1 || "\n\r \u3000\t".indexOf(ary[i]) != -1) {
                    if ("\n\r \u3000\t".indexOf(ary[i]) == -1) {
                        term += ary[i];
                    }
                    // An empty term is skipped, so consecutive spaces add only the space entries,
                    // while each punctuation mark still forms its own term.
                    if (term.length() > 0) {
                        rs.add(term);
                        term = "";
                    }
                    if ("\n\r \u3000\t".indexOf(ary[i]) != -1) {

                        rs.add(ary[i]);
                    }
                } else {
                    term += ary[i];
                }
            // Text that does not end with a delimiter leaves its last term here.
            if (term.length() > 0)
                rs.add(term);
        }
        return rs;
    }

    public ArrayList<String> getWords() {
        return words;
    }

}
