/*
 * Envelope of one API request: the Bean of parameters, the endpoint uri, the request time and an
 * id. It has setters only, and nothing in it reads the values back.
 */
package com.quavito.oneloan.model;

public class BaseRequest {

    private Bean params;
    private String uri;
    private long reqTime;
    private String id;

    public void setParams(Bean params) {
        this.params = params;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
