package com.melvabex.tracker.ext.ad;

/**
 * base64编码与解码
 */
public class Base64 {

    /**
     * Encoding alphabet: index 0-25 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', 62 '+', 63 '/'.
     */
    private static final char[] encodeTable = new char[64];
    /**
     * Sized for 7-bit ASCII only; decode rejects any char above 127 before indexing this table.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        int idx = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            encodeTable[idx++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            encodeTable[idx++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            encodeTable[idx++] = c;
        }
        encodeTable[idx++] = '+';
        encodeTable[idx++] = '/';

        // Every char starts as -1 (invalid), so only the 64 alphabet chars map to a 6-bit value.
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    private Base64() {
    }

    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    /**
     * Decodes a byte array from Base64 format.
     *
     * @param in char array to decode
     * @return an array containing the decoded data bytes
     * @throws IllegalArgumentException if the input not a valid Base64 encoded string
     */
    public static byte[] decode(char[] in) {
        return decode(in, 0, in.length);
    }

    /**
     * Decodes a byte array from Base64 format.
     *
     * @param in  char array to decode
     * @param iOff Offset of the first character in <code>in</code> to be processed.
     * @param iLen Length of the data to be processed.
     * @return an array containing the decoded data bytes
     * @throws IllegalArgumentException if the input not a valid Base64 encoded string
     */
    public static byte[] decode(char[] in, int iOff, int iLen) {
        // Only padded input is accepted; unpadded text of length 6 is rejected.
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Trailing '=' are stripped before sizing the output.
        while (iLen > 0 && in[iOff + iLen - 1] == '=') {
            iLen--;
        }
        // Example: "QQ==" leaves iLen 2, so oLen = 6 / 4 = 1 byte.
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            char i0 = in[ip++];
            char i1 = in[ip++];
            // Chars missing after padding count as 'A' (value 0), adding only zero bits.
            char i2 = ip < iEnd ? in[ip++] : 'A';
            char i3 = ip < iEnd ? in[ip++] : 'A';
            // Must run before the table lookups, otherwise a char above 127 would index past
            // decodeTable.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b0 = decodeTable[i0];
            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            // The last group may yield only 1 or 2 bytes; oLen stops the extra writes.
            if (op < oLen) {
                out[op++] = (byte) o1;
            }
            if (op < oLen) {
                out[op++] = (byte) o2;
            }
        }
        return out;
    }

    public static String encode(byte[] bs) {
        return new String(encode(bs, 0, bs.length));
    }

    /**
     * Encodes a byte array into Base 64 format.
     *
     * @param bs byte array to encode
     * @param iLen Length of data.
     * @return a char array containing the Base64 encoded data
     */
    public static char[] encode(byte[] bs, int iLen) {
        return encode(bs, 0, iLen);
    }


    /**
     * Encodes a byte array into Base 64 format.
     *
     * @param in  an array containing the data bytes to be encoded
     * @param iOff Offset of the first byte in <code>in</code> to be processed.
     * @param iLen Length of the data to be processed.
     * @return a char array containing the Base64 encoded data
     */
    public static char[] encode(byte[] in, int iOff, int iLen) {
        // Example: iLen 4 gives oDataLen (16 + 2) / 3 = 6 and oLen 8, so the output is 6 chars
        // plus "==".
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
        char[] out = new char[oLen];
        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            // Masking makes bytes unsigned, so negative bytes do not shift sign bits into o0..o3.
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = encodeTable[o0];
            out[op++] = encodeTable[o1];
            // Positions at or past oDataLen are padding.
            out[op] = op < oDataLen ? encodeTable[o2] : '=';
            op++;
            out[op] = op < oDataLen ? encodeTable[o3] : '=';
            op++;
        }
        return out;
    }

}
