/*
 * Pairs a comment identifier with the index of its page, both as public mutable fields.
 */
package com.syrotro.bean;

public class PGCommentData {

    // 批注标识
    public Integer commentId;
    // 页号
    public int pageIndex;

    public PGCommentData(Integer commentId, int pageIndex) {
        this.commentId = commentId;
        this.pageIndex = pageIndex;
    }
}
