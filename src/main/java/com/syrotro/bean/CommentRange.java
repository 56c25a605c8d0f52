/*
 * Holds a comment's start and end positions as a mutable pair.
 */
package com.syrotro.bean;

public class CommentRange {

    // 批注开始位置
    public long start;
    // 批注结束位置
    public long end;

    public CommentRange(long start,long end){
        this.start =start;
        this.end = end;
    }
}
