/*
 * Stores search matches as lists of rectangles, both in instances (text, page, boxes) and in
 * static state shared by every caller in the process. set(key, r) puts a result into a page-keyed
 * map and adds r's list count to resultTotal. setCurrent appends to two lists side by side, so
 * entry i of currentResult and entry i of currentResultPageIndex belong together. clean empties
 * the nested lists and sets the collections to null, after which isEmpty reports true.
 */
package com.syrotro.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchTaskResult {
	
	public List<List<RectF>> searchBoxesList;
	public final int pageNumber;
	public final String txt;
	static  List<List<RectF>> currentResult;
	/**
	 * A TreeMap, so iteration goes through pages in ascending key order.
	 */
	static  Map<Integer,SearchTaskResult>  results;
    public static int currentResultIndex=0;
	/**
	 * Sum of searchBoxesList sizes over all set(key, r) calls since the last clean.
	 */
	static int resultTotal=0;
    public static ArrayList<Integer> currentResultPageIndex;

    /**
     * Kept apart from the page map; only set(r) and get() touch it.
     */
    private static SearchTaskResult singleton;
	
	SearchTaskResult(String txt, int pageNumber, List<List<RectF>> searchBoxesList) {
		this.txt = txt;
		this.pageNumber = pageNumber;
		this.searchBoxesList = searchBoxesList;
	}

	/**
	 * Inner lists are cleared as well as the outer collections, so any caller still holding one
	 * sees it empty. Keys are copied to an array before the loop. resultTotal and
	 * currentResultIndex are reset only when results was not null.
	 */
	public static void clean(){
		if(results!=null){
            for (Integer key:results.keySet().toArray(new Integer[]{})){
                SearchTaskResult searchTaskResult = results.get(key);
                if(searchTaskResult!=null) {
                    List<List<RectF>> lists = searchTaskResult.searchBoxesList;
                    if (lists!=null){
                        for(int j=0;j<lists.size();j++){
                            List<RectF> list = lists.get(j);
                            if (list!=null){
                                list.clear();
                            }
                        }
                        lists.clear();
                    }
                }
            }
            results.clear();
            results= null;
            resultTotal=0;
            currentResultIndex=0;
        }
		if(currentResult!=null){
            for(int j=0;j<currentResult.size();j++){
                List<RectF> list = currentResult.get(j);
                if (list!=null){
                    list.clear();
                }
            }
            currentResult.clear();
            currentResult=null;
        }
		if(currentResultPageIndex!=null){
            currentResultPageIndex.clear();
            currentResultPageIndex =null;
        }
	}

	public static SearchTaskResult get() {
		return singleton;
	}

	public static SearchTaskResult get(Integer pageNum) {
		if(results==null)
			return null;
		else
			return results.get(pageNum);
	}

	public static List<List<RectF>> getCurrent() {
		if(currentResult==null)
			return  null;
		else
			return currentResult;
	}

	public static boolean isEmpty() {
		return results==null;
	}

	public static void set(SearchTaskResult r) {
		singleton = r;
	}
	/**
	 * Example: results with 3 and 2 lists give resultTotal 5. Putting the same key again replaces
	 * the entry but still adds the new size, without taking away the old one.
	 */
	public static void set(Integer key,SearchTaskResult r) {
		if(results==null)
			results =  new TreeMap<Integer, SearchTaskResult>();
		results.put(key,r);
		resultTotal+=r.searchBoxesList.size();
	}

	/**
	 * Adds one entry to each list, so the two lists stay the same length.
	 */
	public static void setCurrent(List<RectF> mSearchBoxes, int index) {
		if(currentResult==null)
           currentResult =new ArrayList<List<RectF>>();
        if(currentResultPageIndex==null)
            currentResultPageIndex=new ArrayList<Integer>();
		currentResult.add(mSearchBoxes);
        currentResultPageIndex.add(index);
	}


}
