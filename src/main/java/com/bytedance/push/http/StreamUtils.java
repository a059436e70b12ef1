package com.bytedance.push.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a response body, un-gzipping it when the server sent it gzip encoded.
 */
public class StreamUtils {

    /**
     * The packed "log zip" body format is not part of this code base, so no Content-Type is taken
     * as one.
     */
    public static boolean isLogZipData(String contentType) {
        return false;
    }

    public static void unpackLogZipData(byte[] data, int length) {
        throw new UnsupportedOperationException("log zip data is not supported");
    }

    /**
     * Reads the whole stream (at most maxLength bytes unless maxLength is negative) and stores the
     * count of valid bytes of the returned array in outLength[0]. A body over the limit disconnects
     * the connection and fails. The stream is closed.
     */
    public static byte[] readStream(boolean gzip, int maxLength, InputStream in, int[] outLength, DisconnectCallback callback) throws IOException {
        InputStream source = gzip ? new GZIPInputStream(in) : in;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (maxLength >= 0 && out.size() > maxLength) {
                    if (callback != null) {
                        callback.disconnect();
                    }
                    throw new IOException("response longer than " + maxLength + " bytes");
                }
            }
            outLength[0] = out.size();
            return out.toByteArray();
        } finally {
            source.close();
        }
    }
}
