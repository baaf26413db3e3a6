/*
 * The logged-in user's profile: mobile, name and invite data. Mobile and name can be changed after
 * parsing, while the invite fields are read-only.
 */
package com.quavito.oneloan.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {

    /**
     * Fixed, so serialized copies stay compatible as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String mobile;
    private String name;
    private String inviteCode;
    /** The invitation link that is shared. */
    private String inviteFriend;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteFriend() {
        return inviteFriend;
    }
}
