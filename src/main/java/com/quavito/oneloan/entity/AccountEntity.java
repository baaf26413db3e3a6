/*
 * Account summary: verification flags, balance and the next repayment. It is `Serializable`, and
 * all values are kept as strings.
 */
package com.quavito.oneloan.entity;

import java.io.Serializable;

public class AccountEntity implements Serializable {

    /**
     * A fixed `serialVersionUID` keeps already-serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** "Y" once the real name is verified, else "N". */
    private String idStatus;
    /** "Y" once the transaction password is set, else "N". */
    private String txPasswordStatus;
    private String balance;
    /** Amount still to repay. */
    private String remainAmt;
    /** Next due date. */
    private String repayDate;

    public String getIdStatus() {
        return idStatus;
    }

    public String getTxPasswordStatus() {
        return txPasswordStatus;
    }

    public void setTxPasswordStatus(String txPasswordStatus) {
        this.txPasswordStatus = txPasswordStatus;
    }

    public String getBalance() {
        return balance;
    }

    public String getRemainAmt() {
        return remainAmt;
    }

    public String getRepayDate() {
        return repayDate;
    }
}
