/*
 * Read-only pair of a length and a text, defaulting to 0 and null.
 */
package com.prisalin.crypt;

public class EDOutputData {
    private int nLen=0;
    private String strData=null;

    public int getLength(){
        return nLen;
    }
    public String GetData(){
        return strData;
    }
}
