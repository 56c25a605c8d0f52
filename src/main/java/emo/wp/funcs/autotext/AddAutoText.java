/*
 * Trims a text snippet down to its first line and adds it to the autocorrect word list. All the
 * work happens in the constructor, which saves any input other than a lone "=".
 */
package emo.wp.funcs.autotext;

import emo.simpletext.autocorrect.AutoCorrect;

public class AddAutoText
{

    private String string;
    
    public AddAutoText(String string){
        this.string = string;
        if (! string.equals("="))
            saveIntoDict(); //存入词典
    }
    
    /**
     * Steps run in order: skip leading line breaks, cut at the first '\n' and then at the first
     * '\r', cap at 32 characters. For example "\r\nab\r\ncd" becomes "ab". An input of only line
     * breaks, such as "\n\n", never breaks the loop, but the cut at index 0 makes it empty, so
     * nothing is saved.
     */
    private void saveIntoDict(){
        //去掉开始的换行符
        for (int i = 0; i< string.length(); i++){
            if (string.charAt(i) != '\n' && string.charAt(i) != '\r'){
                string = string.substring(i); 
                break;
            }
        }
        //取第一行
        string = string.indexOf('\n') >= 0 ? string.substring(0, string.indexOf('\n')) : string;  
        string = string.indexOf('\r') >= 0 ? string.substring(0, string.indexOf('\r')) : string;      
        //最长32
        string = string.length() > 32 ? string.substring(0, 32) : string;
        
        if (string.length() == 0)
            return;
        
        AutoCorrect.addWord(string);
    }
}
