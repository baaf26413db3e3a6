/*
 * Stores a gesture pattern as a digest in one file under the app's files directory and checks
 * later attempts against it. saveLockPattern hashes the cells and overwrites the file.
 * checkPattern reads the whole file back and compares it with the hash of the attempt. An empty or
 * missing file counts as no saved pattern. hash is the only encoding, so saving and checking
 * always turn a pattern into bytes the same way.
 */
package com.quavito.library.view.lock;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the SHA-256 hash of the gesture pattern in a file in the app's files dir.
 */
public class LockPatternUtils {

    private final File mFile;

    public LockPatternUtils(Context context, String fileName) {
        mFile = new File(context.getFilesDir(), fileName);
    }

    /**
     * A null or empty pattern removes the saved one.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            clearLock();
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any earlier pattern, so at most one pattern is kept.
            out = new FileOutputStream(mFile);
            out.write(hash(pattern));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty() || !savedPatternExists()) {
            return false;
        }
        // The whole file is taken as one digest, and its length sets the buffer size.
        byte[] stored = new byte[(int) mFile.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            int read = 0;
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                // Reaching the end of the file before the buffer is full is treated as a mismatch.
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Compares the stored bytes with the digest of the attempt; a different length gives
        // false.
        return MessageDigest.isEqual(stored, hash(pattern));
    }

    public boolean savedPatternExists() {
        return mFile.exists() && mFile.length() > 0;
    }

    public void clearLock() {
        mFile.delete();
    }

    private static byte[] hash(List<LockPatternView.Cell> pattern) {
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Each cell becomes one byte from 0 to 8 in row-major order; for example, row 1,
            // column 2 gives 5. Order matters, so the same cells in another order hash
            // differently.
            cells[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(cells);
        } catch (NoSuchAlgorithmException e) {
            return cells;
        }
    }
}
