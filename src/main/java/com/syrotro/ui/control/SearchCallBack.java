package com.syrotro.ui.control;

/**
 * Receives find and replace requests from the search bar; each call carries the current search
 * text.
 */
public interface SearchCallBack {

    void search(String searchStr);

    void nextClick(String searchStr);//下一个

    void preClick(String searchStr);//上一个

    void closeClick();

    void replace(String searchStr, String replaceStr);//替换当前

    void replaceAllStr(String searchStr, String replaceStr);//全部替换
}
