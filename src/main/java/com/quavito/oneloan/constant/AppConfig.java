/*
 * Holds the app's storage directory and the server base address.
 */
package com.quavito.oneloan.constant;

public class AppConfig {

    /**
     * Android points java.io.tmpdir at the app's cache dir before Application.onCreate runs, so
     * this is writable on a device without any storage permission.
     */
    public static final String MAIN_DIR = System.getProperty("java.io.tmpdir") + "/oneloan";

    /**
     * Set the system property "oneloan.server" to override this address; without it the built-in
     * default is used.
     */
    public static final String BASE_URL = System.getProperty("oneloan.server", "http://203.0.113.10:53102");
}
