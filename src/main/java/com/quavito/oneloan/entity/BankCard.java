/*
 * A serializable bank card record with id, bank name and card number, filled from the server's
 * JSON and only read back through getters.
 */
package com.quavito.oneloan.entity;

import java.io.Serializable;

public class BankCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Card id, numeric text. */
    private String rid;
    /** Bank name, may be null. */
    private String bank;
    private String cardNum;

    public String getRid() {
        return rid;
    }

    public String getBank() {
        return bank;
    }

    public String getCardNum() {
        return cardNum;
    }
}
