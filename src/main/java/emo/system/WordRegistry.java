/*
 * Keeps one sorted set of user-added words as a MainApp service. The set is built from
 * AutoCorrect's added words on the first getWords call and reused afterwards. addWord rejects
 * empty strings and duplicates.
 */
package emo.system;

import emo.main.MainApp;
import emo.simpletext.autocorrect.AutoCorrect;

import java.util.TreeSet;

/**
 * 自定义单词存储
 *
 */
    public class WordRegistry {

    private WordRegistry(){}
    
    public static TreeSet getWords(){
        MainApp mainApp = MainApp.getInstance();
        TreeSet words= (TreeSet)mainApp.getService(WordRegistry.class);
        if(words==null){
            words=new TreeSet(AutoCorrect.getAddedWords());
            mainApp.registerService(WordRegistry.class,words);
        }
        return words;
    }
    
    public static boolean addWord(String s){
       if(s.length() == 0){
           return false;
       }
       return getWords().add(s);
    }

    
}
