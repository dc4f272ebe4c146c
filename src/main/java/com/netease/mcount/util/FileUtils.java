/*
 * Drains an input stream fully into memory and decodes the bytes as UTF-8 text.
 */
package com.netease.mcount.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Reads the stream to its end as UTF-8 text, and closes it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }

            // Decoding once at the end keeps intact a multi-byte character that is split across
            // two reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
