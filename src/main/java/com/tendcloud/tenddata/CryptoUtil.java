/*
 * Encrypts and decrypts strings with AES in CBC mode, and passes the ciphertext around as Base64
 * text with no line breaks. The AES key is the SHA-256 digest of the app id. It is computed once,
 * stored as Base64 in KeyStore2, and reused by later calls in both directions instead of being
 * hashed again. Both directions use the same fixed 16-byte IV. Every failure is swallowed, so
 * callers get null rather than an exception.
 */
package com.tendcloud.tenddata;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CryptoUtil
{
  private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
  private static final String CHARSET = "UTF-8";
  private static final String DIGEST_ALGORITHM = "SHA-256";
  /**
   * Used both when encrypting and when decrypting, so decrypt only recovers text that was
   * encrypted under this same IV and the same key.
   */
  private static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private CryptoUtil() {
  }

  /**
   * Returns the Base64 form of the AES-CBC ciphertext of the UTF-8 bytes, or null if any step
   * throws, including a null plainText. PKCS7 padding always adds at least one byte. A 5-byte text
   * becomes 16 ciphertext bytes and 24 Base64 characters, and a 16-byte text becomes 32 bytes.
   */
  static String encrypt(String plainText) {
    String data = null;
    try {
      byte[] encrypted = encryptAes(getKey(AppInfo.getAppId(AppInfo.mContext)), ZERO_IV, plainText.getBytes("UTF-8"));
      data = Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
    catch (Throwable ignored){
    }
    return data;
  }

  private static String toHex(byte[] bytes) { char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    char[] hexChars = new char[bytes.length * 2];

    for (int i = 0; i < bytes.length; ++i) {
      int x = bytes[i] & 0xFF;
      hexChars[(i * 2 + 0)] = hexDigits[x >>> 4];
      hexChars[(i * 2 + 1)] = hexDigits[(x & 0xF)];
    }
    return new String(hexChars); }

  /**
   * Creates a fresh Cipher on every call, so no cipher state is shared between callers. doFinal
   * applies the PKCS7 padding. If the provider lacks the transformation, getInstance throws, and
   * the public callers turn that into null.
   */
  private static byte[] encryptAes(SecretKeySpec keySpec, byte[] iv, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
    return cipher.doFinal(input);
  }

  /**
   * Input must be the Base64 of ciphertext made with the same key and IV. A null or malformed
   * input, or a key that produces invalid padding, makes this return null.
   */
  static String decrypt(String encoded)
  {
    String str = null;
    try {
      // The cache is read first, so a key that deriveKey stored earlier takes precedence over
      // whatever the current app id would hash to.
      String key = KeyStore2.getCachedKey();
      SecretKeySpec keySpec;
      if (key == null) {
        keySpec = getKey(AppInfo.getAppId(AppInfo.mContext)); 
      }
      else
        keySpec = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"); 
      byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
      bytes = decryptAes(keySpec, ZERO_IV, bytes);
      // Decoding as UTF-8 mirrors the encoding used in encrypt, so the original text comes back
      // unchanged.
      str = new String(bytes, "UTF-8");
    }
    catch (Throwable ignored)
    {
    }
    return str;
  }

  /**
   * Inverse of encryptAes. doFinal strips the PKCS7 padding and throws BadPaddingException when
   * that padding is malformed.
   */
  private static byte[] decryptAes(SecretKeySpec keySpec, byte[] iv, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
    return cipher.doFinal(input);
  }

  // Derives the AES key from the SHA-256 digest of the seed and caches it
  private static SecretKeySpec deriveKey(String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    byte[] seedBytes = seed.getBytes("UTF-8");
    digest.update(seedBytes, 0, seedBytes.length);
    // SHA-256 always yields 32 bytes, so the derived key is a 256-bit AES key.
    byte[] key = digest.digest();
    // Once this is stored, every later getKey and decrypt call skips hashing and never looks at
    // the seed again.
    KeyStore2.setCachedKey(Base64.encodeToString(key, Base64.NO_WRAP));
    return new SecretKeySpec(key, "AES");
  }

  /**
   * Prefers the cached Base64 key and derives a key from the seed only when nothing is cached.
   * After the first derivation, a different seed has no effect.
   */
  private static SecretKeySpec getKey(String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException
  {
    String str = KeyStore2.getCachedKey();
    SecretKeySpec keySpec;
    if (str != null) {
      keySpec = new SecretKeySpec(Base64.decode(str, Base64.NO_WRAP), "AES");
    }
    else
      keySpec = deriveKey(seed);
    return keySpec;
  }

  private static void unusedStringPair(String first, String second)
  {
  }

  private static void unusedStringBytes(String text, byte[] bytes)
  {
  }
}
