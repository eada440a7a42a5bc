package com.naver.plug.moot.model.etc;

/** The body of a report of a post or (commentNo other than 0) a comment. */
public class ReportItem {
    long reportType;
    long loungeNo;
    long boardNo;
    long postNo;
    long commentNo;

    public ReportItem(long reportType, long loungeNo, long boardNo, long postNo, long commentNo) {
        this.reportType = reportType;
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
        this.commentNo = commentNo;
    }
}
