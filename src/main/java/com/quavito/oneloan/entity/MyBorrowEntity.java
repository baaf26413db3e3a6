/*
 * One of the user's loans as the server lists it: id, status text, product, creation time,
 * approved amount and term, all read-only.
 */
package com.quavito.oneloan.entity;

public class MyBorrowEntity {

    /** Loan id. */
    private int rid;
    /** Display text, e.g. "逾期还款" or "已作废". */
    private String status;
    private String productName;
    private String createdTime;
    /**
     * Kept as the text the server sends, not parsed into a number.
     */
    private String approvedAmt;
    /** Months. */
    private int loanTerm;

    public int getRid() {
        return rid;
    }

    public String getStatus() {
        return status;
    }

    public String getProductName() {
        return productName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getApprovedAmt() {
        return approvedAmt;
    }

    public int getLoanTerm() {
        return loanTerm;
    }
}
