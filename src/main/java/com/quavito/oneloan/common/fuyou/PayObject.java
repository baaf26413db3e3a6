/*
 * Holds the URL of a payment page; the field has no setter.
 */
package com.quavito.oneloan.common.fuyou;

public class PayObject {

    /** Payment page to open in the web view. */
    private String url;

    public String getUrl() {
        return url;
    }
}
