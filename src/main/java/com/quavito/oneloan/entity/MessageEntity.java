/*
 * A message's title and creation time as text, read through getters only.
 */
package com.quavito.oneloan.entity;

public class MessageEntity {

    private String messageTitle;
    private String createdTime;

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
