// Stand-in for the IDE host (not rebuilt here): encrypts stored secrets (AES-GCM, key from a password by PBKDF2);
// without a password of its own it uses the user's local key, made once in the settings folder.
package oracle.jdevimpl.db.adapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class ValueCipher
{
  private static final SecureRandom RANDOM = new SecureRandom();

  private final SecretKeySpec _key;

  /** A cipher under password (the user's local key when null or empty) and salt. */
  public ValueCipher(String password, byte[] salt)
  {
    String pw = password != null && !password.isEmpty() ? password : localKey();
    try
    {
      SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      byte[] k = f.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10000, 128)).getEncoded();
      _key = new SecretKeySpec(k, "AES");
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static byte[] newSalt()
  {
    byte[] salt = new byte[16];
    RANDOM.nextBytes(salt);
    return salt;
  }

  private static synchronized String localKey()
  {
    File f = new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"), "store.key");
    try
    {
      if (f.isFile())
      {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim();
      }
      byte[] b = new byte[32];
      RANDOM.nextBytes(b);
      String k = Base64.getEncoder().encodeToString(b);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), k.getBytes(StandardCharsets.US_ASCII));
      return k;
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String encrypt(String value)
  {
    try
    {
      byte[] iv = new byte[12];
      RANDOM.nextBytes(iv);
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(128, iv));
      byte[] enc = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
      byte[] all = new byte[iv.length + enc.length];
      System.arraycopy(iv, 0, all, 0, iv.length);
      System.arraycopy(enc, 0, all, iv.length, enc.length);
      return Base64.getEncoder().encodeToString(all);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** The plain value, or null when it was not encrypted under this key. */
  public String decrypt(String value)
  {
    try
    {
      byte[] all = Base64.getDecoder().decode(value);
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(128, all, 0, 12));
      return new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
    catch (GeneralSecurityException | IllegalArgumentException e)
    {
      return null;
    }
  }
}
