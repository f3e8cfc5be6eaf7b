package com.bytedance.flutter.vessel.dynamic.merge;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies a bsdiff 4 patch: "BSDIFF40", the lengths of the control and diff blocks and the new
 * size, then the bzip2-compressed control, diff and extra blocks.
 */
public final class BsPatch {
    private static final int HEADER_SIZE = 32;

    private BsPatch() {
    }

    public static void applyPatch(RandomAccessFile oldFile, OutputStream newStream, InputStream patchStream)
            throws PatchFormatException, IOException {
        byte[] patch = readAll(patchStream);
        if (patch.length < HEADER_SIZE || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new PatchFormatException("bad bsdiff header");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || HEADER_SIZE + ctrlLen + diffLen > patch.length) {
            throw new PatchFormatException("corrupt bsdiff header");
        }
        byte[] old;
        try {
            old = new byte[(int) oldFile.length()];
            oldFile.seek(0);
            oldFile.readFully(old);
        } finally {
            oldFile.close();
        }
        byte[] out = new byte[(int) newSize];
        try (DataInputStream ctrl = block(patch, HEADER_SIZE, ctrlLen);
             DataInputStream diff = block(patch, HEADER_SIZE + ctrlLen, diffLen);
             DataInputStream extra = block(patch, HEADER_SIZE + ctrlLen + diffLen, patch.length - HEADER_SIZE - ctrlLen - diffLen)) {
            int oldPos = 0;
            int newPos = 0;
            byte[] number = new byte[8];
            while (newPos < newSize) {
                long[] control = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(number);
                    control[i] = offtin(number, 0);
                }
                if (control[0] < 0 || control[1] < 0 || newPos + control[0] + control[1] > newSize) {
                    throw new PatchFormatException("corrupt bsdiff control block");
                }
                diff.readFully(out, newPos, (int) control[0]);
                for (int i = 0; i < control[0]; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        out[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += (int) control[0];
                oldPos += (int) control[0];
                extra.readFully(out, newPos, (int) control[1]);
                newPos += (int) control[1];
                oldPos += (int) control[2];
            }
        }
        newStream.write(out);
        newStream.flush();
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        return new DataInputStream(new BZip2CompressorInputStream(
                new ByteArrayInputStream(patch, (int) offset, (int) length)));
    }

    /** bsdiff's signed 64-bit number: little-endian magnitude, sign in the top bit. */
    private static long offtin(byte[] buf, int offset) {
        long y = buf[offset + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[offset + i] & 0xff);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
