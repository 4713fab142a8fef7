/*
 * Encrypts and decrypts whole streams with AES in CBC mode with PKCS5 padding, under one fixed key
 * held by a lazily created singleton. encryptStream writes a fresh random 16-byte IV first and
 * then the ciphertext. decryptStream reads those 16 bytes back as the IV before it decrypts the
 * rest, so both sides rely on this layout. transform passes the data through the cipher in chunks
 * of 8192 bytes.
 */
package com.mivorio.cabs.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ver- und Entschlüsselung der Archive und Scriptdateien mit einem festen Schlüssel (AES/CBC).
 * Der zufällige Initialisierungsvektor steht vor den verschlüsselten Daten.
 */
public class Encryption {
  private static Encryption instance = null;
  private static final byte[] KEY = {
      (byte) 0x7f, (byte) 0x3A, (byte) 0x69, (byte) 0x1D, (byte) 0x32, (byte) 0x1E, (byte) 0x65, (byte) 0x07,
      (byte) 0x6B, (byte) 0x77, (byte) 0x3F, (byte) 0x30, (byte) 0x4f, (byte) 0x71, (byte) 0x1C, (byte) 0x67};
  private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

  private Encryption() {
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized Encryption getInstance() {
    if (instance == null)
      instance = new Encryption();
    return instance;
  }

  public void encryptStream(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
    byte[] iv = new byte[16];
    new SecureRandom().nextBytes(iv);
    out.write(iv);
    transform(Cipher.ENCRYPT_MODE, iv, in, out);
  }

  public void decryptStream(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
    byte[] iv = in.readNBytes(16);
    transform(Cipher.DECRYPT_MODE, iv, in, out);
  }

  private void transform(int mode, byte[] iv, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, key, new IvParameterSpec(iv));
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) != -1) {
      byte[] part = cipher.update(buffer, 0, n);
      if (part != null)
        out.write(part);
    }
    // When encrypting, doFinal emits the last padded block; when decrypting, it strips the
    // padding. An empty input therefore encrypts to the IV followed by one full 16-byte padding
    // block.
    out.write(cipher.doFinal());
    out.flush();
  }
}
