/*
 * Copies a file byte for byte through a 4 KB buffer. Nested finally blocks close each stream even
 * when a read or write throws.
 */
package com.aldemex.apt.mobi.vserv.android.service.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Copies source over destination, creating or truncating it; any failure throws.
     */
    public static void copyFile(String source, String destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // The destination is opened inside the outer try, so a failure to create it still
            // closes the source.
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 only at end of file, and a read may fill less than the buffer,
                // so only count bytes are written.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private FileUtils() {
    }
}
