/*
 * makeDir returns true at once for an existing directory, otherwise tries mkdirs, and turns any
 * exception into false.
 */
package com.quavito.library.utils;

import java.io.File;

public class FileUtils {

    /**
     * Creates dir and its parents. Never throws; returns whether the directory exists afterwards.
     */
    public static boolean makeDir(File dir) {
        try {
            return dir.isDirectory() || dir.mkdirs();
        } catch (Exception e) {
            return false;
        }
    }
}
