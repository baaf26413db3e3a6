/*
 * Holds the card holder's name plus a list of banks, which the server may send either as a JSON
 * array or as a string holding that array. getCards turns both forms into the same JSON text,
 * which the caller then parses into Bank items.
 */
package com.quavito.oneloan.entity;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class BankList {

    /** Card holder's real name. */
    private String name;
    /** The banks as a JSON array, or as JSON text holding that array. */
    private JsonElement cards;

    public String getName() {
        return name;
    }

    /** Returns the bank array as JSON text, to be parsed into a list of Bank. */
    public String getCards() {
        if (cards == null || cards.isJsonNull()) {
            return null;
        }
        // A string primitive is unwrapped, so "[...]" comes back without its quotes, while an
        // array is rendered as JSON text.
        return cards.isJsonPrimitive() ? cards.getAsString() : cards.toString();
    }

    public static class Bank implements Serializable {

        private static final long serialVersionUID = 1L;

        private String rid;
        private String name;

        public String getRid() {
            return rid;
        }

        public String getName() {
            return name;
        }
    }
}
