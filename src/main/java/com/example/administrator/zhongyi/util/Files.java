/*
 * Small file helpers that read a whole file as UTF-8 text, write text or bytes to a file, create a
 * folder or file if it is missing, and get a path's extension. writeTextFile encodes the text and
 * hands it to writeByteFile, which makes the parent folder first. The write and create helpers
 * print an IOException and return false, while readTextFile lets it reach the caller.
 */
package com.example.administrator.zhongyi.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {

    /**
     * 文件后缀，如 png
     */
    public static String getFileStuffix(String path) {
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "dir.v2/readme" gives "" while "a/b.png"
        // gives "png"; a path with no dot also gives "".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean newFolder(File folder) {
        // True when the folder already exists or was just created together with any missing
        // parents.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean newFile(File file) {
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readTextFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }

    public static boolean writeTextFile(File file, String text) {
        try {
            return writeByteFile(text.getBytes("utf-8"), file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeByteFile(byte[] data, File file) {
        // Missing parent folders are made first so that opening the stream does not fail on them;
        // the result is ignored, so a failure here shows up as the IOException below.
        newFolder(file.getParentFile());
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
