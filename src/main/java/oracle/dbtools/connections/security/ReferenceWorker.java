package oracle.dbtools.connections.security;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.RefAddr;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Encrypts and decrypts the secret values of stored connections. A value is encrypted under a key
 * (the user's local key, or a key the user gives for an export file) and bound to a namespace,
 * normally the connection name, so it only reads back under the same name.
 */
public class ReferenceWorker
{
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String KEY_FILE = "connections.key";

  /** The key, or null for the user's local key. */
  private final char[] m_key;

  /**
   * A worker under the user's local key.
   */
  public ReferenceWorker()
  {
    this(null);
  }

  private ReferenceWorker(char[] key)
  {
    m_key = key;
  }

  /**
   * A worker under the given key (e.g. the key of an export file).
   */
  public static ReferenceWorker createDefaultWorker(TextSecret key)
  {
    char[] chars = key.map(array -> Arrays.copyOf(array, array.length));
    return new ReferenceWorker(chars);
  }

  /**
   * A worker that keeps no secrets: nothing is encrypted and nothing can be read back.
   */
  public static ReferenceWorker createNullWorker()
  {
    return new ReferenceWorker()
    {
      @Override
      public SecureReferencePair encrypt(String name, TextSecret secret, String namespace)
      {
        return null;
      }

      @Override
      public TextSecret decrypt(SecureReferencePair pair, String namespace)
      {
        return Secrets.instance().of(null, false);
      }

      @Override
      public char[] decrypt(RefAddr addr, String namespace)
      {
        return null;
      }
    };
  }

  /**
   * The secret encrypted under the name, or null when there is nothing to encrypt.
   */
  public SecureReferencePair encrypt(String name, TextSecret secret, String namespace)
  {
    if (secret == null || !secret.isPresent())
    {
      return null;
    }
    String encrypted = secret.map(chars -> encrypt(chars, namespace));
    return encrypted != null ? new SecureReferencePair(name, encrypted) : null;
  }

  /**
   * The secret, which is absent when the pair was not encrypted under this key and namespace.
   */
  public TextSecret decrypt(SecureReferencePair pair, String namespace)
  {
    char[] plain = decrypt((String) pair.getValue(), namespace);
    return Secrets.instance().of(plain, true);
  }

  /**
   * The secret of an address read from a connections file (its content is the encrypted text, as
   * a string or as its bytes), or null when it cannot be read.
   */
  public char[] decrypt(RefAddr addr, String namespace)
  {
    Object content = addr.getContent();
    String text = content instanceof byte[] ? new String((byte[]) content, StandardCharsets.US_ASCII) : content instanceof String ? (String) content : null;
    return text != null ? decrypt(text, namespace) : null;
  }

  private String encrypt(char[] chars, String namespace)
  {
    try
    {
      byte[] salt = new byte[16];
      byte[] iv = new byte[12];
      RANDOM.nextBytes(salt);
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(128, iv));
      cipher.updateAAD(aad(namespace));
      ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
      byte[] bytes = Arrays.copyOf(plain.array(), plain.limit());
      byte[] enc = cipher.doFinal(bytes);
      Arrays.fill(bytes, (byte) 0);
      ByteBuffer all = ByteBuffer.allocate(salt.length + iv.length + enc.length);
      all.put(salt).put(iv).put(enc);
      return Base64.getEncoder().encodeToString(all.array());
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private char[] decrypt(String text, String namespace)
  {
    try
    {
      byte[] all = Base64.getDecoder().decode(text);
      if (all.length < 28)
      {
        return null;
      }
      byte[] salt = Arrays.copyOfRange(all, 0, 16);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(128, all, 16, 12));
      cipher.updateAAD(aad(namespace));
      byte[] plain = cipher.doFinal(all, 28, all.length - 28);
      CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
      Arrays.fill(plain, (byte) 0);
      return Arrays.copyOf(chars.array(), chars.limit());
    }
    catch (GeneralSecurityException | IllegalArgumentException e)
    {
      // another key, another namespace or not an encrypted value
      return null;
    }
  }

  private SecretKeySpec key(byte[] salt) throws GeneralSecurityException
  {
    char[] password = m_key != null ? m_key : localKey();
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
    byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, 10000, 128)).getEncoded();
    return new SecretKeySpec(key, "AES");
  }

  private static byte[] aad(String namespace)
  {
    return (namespace != null ? namespace : "").getBytes(StandardCharsets.UTF_8);
  }

  /**
   * The user's local key, made once in the settings folder.
   */
  private static synchronized char[] localKey()
  {
    File dir = new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"));
    File file = new File(dir, KEY_FILE);
    try
    {
      if (!file.isFile())
      {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        dir.mkdirs();
        Files.write(file.toPath(), Base64.getEncoder().encode(bytes));
      }
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim().toCharArray();
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
