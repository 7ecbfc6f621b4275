/*
 * Reads a zip archive entry by entry and writes each one into the folder beside the archive,
 * creating folders as it goes. extract returns true only when the archive held at least one entry
 * and no IOException occurred; an entry that is skipped still counts. copy streams the current
 * entry's bytes to its file through an 8 KB buffer.
 */
package app.feedback.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded article archive into the folder that holds it.
 */

public class ZipExtractor {

    public boolean extract(File zipFile) {
        File destDir = zipFile.getParentFile();
        ZipInputStream zipIn = null;
        try {
            // The trailing separator makes the prefix test match only paths inside the folder, so
            // a sibling such as "insight/50" does not pass for "insight/5".
            String destPath = destDir.getCanonicalPath() + File.separator;
            zipIn = new ZipInputStream(new FileInputStream(zipFile));
            boolean hasEntry = false;
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                hasEntry = true;
                File file = new File(destDir, entry.getName());
                // skip entries that point outside the folder
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made first, since a file entry can come before its
                    // folder's entry or without one.
                    file.getParentFile().mkdirs();
                    copy(zipIn, file);
                }
                zipIn.closeEntry();
            }
            return hasEntry;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // On a ZipInputStream, read returns -1 at the end of the current entry, so only that
            // entry is copied, not the rest of the archive.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
