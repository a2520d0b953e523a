/*
 * Reads the zip entries one by one and writes each under the target folder: directory entries
 * become folders and file entries are streamed to disk. Each entry's path is checked against the
 * folder before anything is written.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.io.FileUtils;

/** Unpacks a zip file into a folder. */
public class ZipUtils {

    public static void unzip(File zipFile, String dirPath) throws IOException {
        File dir = new File(dirPath);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Comparing canonical paths resolves ".." parts and links, so an entry named
                // "../x" resolves outside dir and is rejected with an IOException before anything
                // is written.
                String dirCanon = dir.getCanonicalPath();
                String targetCanon = target.getCanonicalPath();
                // The separator suffix matters: without it, a target such as /data/out2/f would
                // pass a plain prefix test against /data/out.
                if (!targetCanon.equals(dirCanon) && !targetCanon.startsWith(dirCanon + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // The mkdirs result is not checked; a folder that cannot be made only shows up
                    // when a file inside it fails to save.
                    target.mkdirs();
                } else {
                    // The wrapper's close does nothing, so closing it leaves the ZipInputStream
                    // open for the next getNextEntry call.
                    FileUtils.saveStream(target.getPath(), new java.io.FilterInputStream(in) {
                        @Override
                        public void close() {
                        }
                    }, null);
                }
            }
        }
    }
}
