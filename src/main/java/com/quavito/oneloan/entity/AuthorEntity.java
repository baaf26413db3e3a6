/*
 * Result of an authorization request: a code, an access token and two random values. There are no
 * setters, so the fields are only read after being filled from the response.
 */
package com.quavito.oneloan.entity;

public class AuthorEntity {

    private String code;
    private String access_token;
    private String decryptRandom;
    private String encryptRandom;

    public String getCode() {
        return code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getDecryptRandom() {
        return decryptRandom;
    }

    public String getEncryptRandom() {
        return encryptRandom;
    }
}
