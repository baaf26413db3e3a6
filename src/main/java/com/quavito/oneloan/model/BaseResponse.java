/*
 * Envelope of one API answer: success flag, error code and message, the payload, a cookie and an
 * id. getData hands the payload on as JSON text whether it arrived as a string or as a structure.
 * It returns null when the payload is missing or JSON null.
 */
package com.quavito.oneloan.model;

import com.google.gson.JsonElement;

public class BaseResponse {

    private boolean success;
    private int errCode;
    private String errMsg;
    /** Sent as JSON text, an object or an array; getData() hands it back as text either way. */
    private JsonElement data;
    private String cookie;
    private int id;

    public boolean isSuccess() {
        return success;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // Example: data sent as the string "{\"a\":1}" gives {"a":1}, and the same object sent
        // unquoted also gives {"a":1}.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public String getCookie() {
        return cookie;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints data in its JSON form, so a string payload shows here with its quotes, unlike
        // getData.
        return "BaseResponse{success=" + success + ", errCode=" + errCode + ", errMsg=" + errMsg
                + ", data=" + data + ", cookie=" + cookie + ", id=" + id + "}";
    }
}
