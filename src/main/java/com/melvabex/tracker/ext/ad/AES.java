package com.melvabex.tracker.ext.ad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random IV, sent as the first 16 bytes of the encrypted data; genKey
 * makes the 256-bit key as the SHA-256 of the key text. Both sides of an upload must use the same
 * key text.
 */
public class AES {
    private static final int IV_LENGTH = 16;
    private SecretKeySpec key;

    public byte[] genKey(String keyText) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void setKey(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] LBEEncrypt(String text) throws IOException {
        return crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
    }

    public String LBEDecrypt(byte[] data) throws IOException {
        return new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == Cipher.DECRYPT_MODE) {
                cipher.init(mode, key, new IvParameterSpec(data, 0, IV_LENGTH));
                return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            }
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: data shorter than the IV.
            throw new IOException(e);
        }
    }
}
