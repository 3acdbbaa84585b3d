/*
 * File helpers: a recursive delete, and a byte copy that reports failure by logging and returning
 * false instead of throwing.
 */
package com.jixiang.module_base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles() is null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // read() returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            LogUtils.d("FileUtils", "copy " + from + " failed: " + e);
            return false;
        }
    }
}
