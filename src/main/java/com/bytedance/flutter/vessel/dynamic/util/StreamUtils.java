package com.bytedance.flutter.vessel.dynamic.util;

import com.bytedance.flutter.vessel.dynamic.merge.PatchFormatException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods for reading/writing streams.
 */
public class StreamUtils {

    private static final long NEGATIVE_LONG_SIGN_MASK = 0x80000000L;

    /**
     * Copy a stream to another stream. Both streams are closed when done.
     */
    public static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        copyStream(in, out, 0);
    }

    /**
     * Both streams are closed in all cases, even when the copy throws. size <= 0 skips the length
     * check. Otherwise the copied byte count must equal size exactly.
     */
    public static void copyStream(final InputStream in, final OutputStream out, long size) throws IOException {
        if (in == null || out == null) {
            return;
        }
        final BufferedInputStream bin = new BufferedInputStream(in);
        final BufferedOutputStream bout = new BufferedOutputStream(out);
        try {
            byte[] buffer = new byte[4096];
            int len;
            int count = 0;
            while ((len = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
                count += len;
            }
            bout.flush();
            if (size > 0 && count != size) {
                throw new IOException("copy is not completed");
            }
        } finally {
            bin.close();
            bout.close();
        }
    }

    /**
     * Reads an 32bit integer in an unsigned (32 bit) format on the input stream.
     * @param stream from which we read the 32bit integer.
     * @return 32bit integer which is read.
     */
    public static int readByteAsInt32(InputStream stream)
            throws PatchFormatException, IOException {
        // Little-endian: the first byte read is the lowest. For example, bytes 0x01 0x02 0x00 0x00
        // give 0x0201 = 513.
        long value = 0;
        for (int offset = 0; offset < 32; offset += 8) {
            int b = stream.read();
            if (b == -1) {
                throw new IOException("unexpected end of stream");
            }
            value |=  ((long) b) << offset;
        }
        return (int) value;
    }

    public static int readSingleByte(InputStream stream)
            throws PatchFormatException, IOException {
        // Returns -1 at end of stream, as InputStream.read() does.
        return stream.read();
    }

    public static String readByteByLengthToUtf8(InputStream stream , int length)
            throws PatchFormatException, IOException {
        // Reads until the array is filled or the stream ends, then decodes the bytes as UTF-8.
        byte[] bytes = new byte[length];
        int count = readFully(stream, bytes);
        return new String(bytes, 0, count, "UTF-8");
    }

    public static byte[] readByteByLengthToBytes(InputStream stream, int length) throws PatchFormatException, IOException {
        byte[] buffer = new byte[length];
        // Fewer than length bytes before end of stream gives null, not a partial array.
        if (readFully(stream, buffer) != length) {
            return null;
        }
        return buffer;
    }

    private static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = stream.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total;
    }

}
