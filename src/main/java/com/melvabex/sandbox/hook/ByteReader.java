/*
 * Decodes little-endian integers from a wrapped byte array at offsets the caller supplies, so the
 * byte at the lowest index is the least significant. The checked variants throw AssertionError on
 * an out-of-range value, but only when assertions are enabled for this class.
 */
package com.melvabex.sandbox.hook;

public class ByteReader {
    /**
     * True when assertions are off for ByteReader; the range checks below are then skipped and the
     * raw value is returned.
     */
    private static boolean assertionsDisabled = !ByteReader.class.desiredAssertionStatus();
    final byte[] data;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public final int readInt(int offset) {
        // The top byte is left unmasked because shifting it by 24 pushes its sign-extension bits
        // out of the int. Bytes 0x01,0x00,0x00,0x80 give 0x80000001, which is negative and fails
        // the check.
        int result = (((this.data[offset] & 255) | ((this.data[offset + 1] & 255) << 8)) | ((this.data[offset + 2] & 255) << 16)) | (this.data[offset + 3] << 24);
        if (result >= 0 || assertionsDisabled) {
            return result;
        }
        throw new AssertionError();
    }

    /**
     * Bytes 0x34,0x12 at offset give 0x1234 (4660), so the result is always in 0..65535.
     */
    public final int readUnsignedShort(int offset) {
        return (this.data[offset] & 255) | ((this.data[offset + 1] & 255) << 8);
    }

    public final long readLong(int offset) {
        return (((((((((long) this.data[offset]) & 255) | ((((long) this.data[offset + 1]) & 255) << 8)) | ((((long) this.data[offset + 2]) & 255) << 16)) | ((((long) this.data[offset + 3]) & 255) << 24)) | ((((long) this.data[offset + 4]) & 255) << 32)) | ((((long) this.data[offset + 5]) & 255) << 40)) | ((((long) this.data[offset + 6]) & 255) << 48)) | (((long) this.data[offset + 7]) << 56);
    }

    public final int readLongAsInt(int offset) {
        long longVal = (((((((((long) this.data[offset]) & 255) | ((((long) this.data[offset + 1]) & 255) << 8)) | ((((long) this.data[offset + 2]) & 255) << 16)) | ((((long) this.data[offset + 3]) & 255) << 24)) | ((((long) this.data[offset + 4]) & 255) << 32)) | ((((long) this.data[offset + 5]) & 255) << 40)) | ((((long) this.data[offset + 6]) & 255) << 48)) | (((long) this.data[offset + 7]) << 56);
        // Only values from 0 through Integer.MAX_VALUE fit unchanged; with assertions off, other
        // values come back as their low 32 bits.
        if (longVal >= 0 && longVal <= 2147483647L) {
            return (int) longVal;
        }
        if (assertionsDisabled) {
            return (int) longVal;
        }
        throw new AssertionError();
    }

    /**
     * Decodes the same way as readInt, but a negative result is returned without any check.
     */
    public final int readIntUnchecked(int offset) {
        return (((this.data[offset] & 255) | ((this.data[offset + 1] & 255) << 8)) | ((this.data[offset + 2] & 255) << 16)) | (this.data[offset + 3] << 24);
    }
}
