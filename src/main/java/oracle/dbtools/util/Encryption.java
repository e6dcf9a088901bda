package oracle.dbtools.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a secret for sending: AES-GCM with a key derived (PBKDF2) from a passphrase and a
 * salt. The result is Base64 of the random nonce followed by the cipher text.
 */
public final class Encryption
{
  private static final int ITERATIONS = 10000;

  private Encryption()
  {
  }

  /**
   * @return a salt made from the values (the same values give the same salt)
   */
  public static byte[] generateSalt(String... values)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      for (String v : values)
      {
        md.update((v != null ? v : "").getBytes(StandardCharsets.UTF_8));
        md.update((byte) 0);
      }
      byte[] salt = new byte[16];
      System.arraycopy(md.digest(), 0, salt, 0, salt.length);
      return salt;
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static String getRandomUUID()
  {
    return UUID.randomUUID().toString();
  }

  public static String encrypt(char[] text, String passphrase, byte[] salt)
  {
    try
    {
      SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      byte[] key = f.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
      byte[] nonce = new byte[12];
      new SecureRandom().nextBytes(nonce);
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
      byte[] enc = c.doFinal(new String(text != null ? text : new char[0]).getBytes(StandardCharsets.UTF_8));
      byte[] out = new byte[nonce.length + enc.length];
      System.arraycopy(nonce, 0, out, 0, nonce.length);
      System.arraycopy(enc, 0, out, nonce.length, enc.length);
      return Base64.getEncoder().encodeToString(out);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
