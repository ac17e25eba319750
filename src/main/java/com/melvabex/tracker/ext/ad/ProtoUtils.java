/*
 * Converts protocol payloads in both directions with a key derived from a double seed. Outgoing
 * data is zipped, Base64-encoded, then encrypted; incoming data is decrypted, Base64-decoded, then
 * unzipped.
 */
package com.melvabex.tracker.ext.ad;

import java.io.IOException;

/**
 * 用于协议包的加密解密
 *
 */
public class ProtoUtils {
    /**
     * 解密并解压缩
     */
    public static byte[] decryptAndUnzip(byte[] data, double balanceSeed) throws IOException {
        AES aes = new AES();
        // The seed's raw IEEE bits become hex text, e.g. 1.0 gives "3ff0000000000000". Both
        // directions must use the same seed.
        byte[] key = aes.genKey(Long.toHexString(Double.doubleToLongBits(balanceSeed)));
        aes.setKey(key);
        return Zip.unzipBytes(Base64.decode(aes.LBEDecrypt(data)));
    }

    /**
     * 压缩并加密
     */
    public static byte[] zipAndEncrypt(byte[] data, double balanceSeed) throws IOException {
        AES aes = new AES();
        byte[] key = aes.genKey(Long.toHexString(Double.doubleToLongBits(balanceSeed)));
        aes.setKey(key);
        data = Zip.zipBytes(data);
        return aes.LBEEncrypt(Base64.encode(data));
    }

}
