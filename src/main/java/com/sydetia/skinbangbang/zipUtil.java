/*
 * Unpacks a zip archive onto disk, streaming each entry into a file under the target folder and
 * creating folders as it goes.
 */
package com.sydetia.skinbangbang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zipUtil {
    /**
     * Extracts every entry of the zip at zipPath into folder, making the folders it needs.
     */
    public void unzip(String zipPath, String folder) throws IOException {
        File root = new File(folder);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    mkdirs(target);
                    continue;
                }
                // Parent folders are made even when the archive lists no directory entries for
                // them.
                mkdirs(target.getParentFile());
                try (OutputStream out = new FileOutputStream(target)) {
                    // The zip stream ends at the current entry's end, so copy writes only this
                    // entry's bytes.
                    copy(zip, out);
                }
            }
        }
    }

    private void mkdirs(File dir) throws IOException {
        // An existing folder passes; otherwise a failed mkdirs aborts the whole unzip with an
        // IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
