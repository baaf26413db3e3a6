/*
 * Read-only record from a transaction list, with amounts and times left as the server's text.
 */
package com.quavito.oneloan.entity;

/**
 * A withdrawal (status, cardNum, amount, applyTime) or a loan payout (releasedAmt, releasedTime).
 */
public class TransRecordEntity {

    /**
     * Fields the server leaves out of a record stay null, so a withdrawal has no released values
     * and a payout has no card number.
     */
    private String status;
    private String cardNum;
    private String amount;
    private String applyTime;
    private String releasedAmt;
    private String releasedTime;

    public String getStatus() {
        return status;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getAmount() {
        return amount;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getReleasedAmt() {
        return releasedAmt;
    }

    public String getReleasedTime() {
        return releasedTime;
    }
}
