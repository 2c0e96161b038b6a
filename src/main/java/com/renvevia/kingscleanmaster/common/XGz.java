/*
 * Unpacks one gzip file into another through a 4 KB buffer.
 */
package com.renvevia.kingscleanmaster.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers.
 */
public class XGz {

    /** Unpacks the gzip file src into dst. */
    public static void UnGz(String src, String dst) throws IOException {
        // GZIPInputStream reads the header as it is built, so a file that is not gzip throws here
        // before dst is created.
        InputStream in = new GZIPInputStream(new FileInputStream(src));
        // An existing dst is overwritten.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
