package com.melvabex.tracker.ext.ad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * zlib (Deflater) compression of upload bodies.
 */
public class Zip {

    /**
     * Closing dos writes the final deflate block, so toByteArray must come after it. Closing bas
     * has no effect. Empty input returns null.
     */
    public static byte[] zipBytes(byte[] data) throws IOException {
        byte[] res = null;
        if (data != null && data.length != 0) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(bas);
            dos.write(data);
            bas.close();
            dos.close();
            res = bas.toByteArray();
        }
        return res;
    }

    public static byte[] unzipBytes(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
