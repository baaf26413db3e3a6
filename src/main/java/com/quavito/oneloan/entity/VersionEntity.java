/*
 * The latest app version as the server reports it, with the forced-update flag and the download
 * page, all as read-only text.
 */
package com.quavito.oneloan.entity;

public class VersionEntity {

    private String version;
    /** "Y" when the update is forced. */
    private String forcedUpdate;
    /** Download page. */
    private String url;

    public String getVersion() {
        return version;
    }

    public String getForcedUpdate() {
        return forcedUpdate;
    }

    public String getUrl() {
        return url;
    }
}
