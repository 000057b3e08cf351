/*
 * Copies one file to another path in 8 KB chunks, first creating the destination's missing parent
 * folders. An existing destination is overwritten. I/O errors are only printed, so callers get no
 * sign of failure.
 */
package com.daltenor.trainmoney.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies src over dst (creating dst's folder); the source stays.
     */
    public static void copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read in this pass are written, so a short last chunk adds no
                // stale buffer contents.
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
