// Stand-in for the IDE host (not rebuilt here): encrypts secret values of stored connection References (under the user's local key).
package oracle.jdevimpl.db.adapter;

import java.nio.charset.StandardCharsets;

import javax.naming.BinaryRefAddr;
import javax.naming.RefAddr;

public class ReferenceWorkerWrapper
{
  static final ReferenceWorkerWrapper DEFAULT = new ReferenceWorkerWrapper();

  ReferenceWorkerWrapper()
  {
  }

  public static ReferenceWorkerWrapper wrap(ReferenceWorkerWrapper worker)
  {
    return worker;
  }

  private static ValueCipher cipher(String namespace)
  {
    String ns = namespace != null ? namespace : "";
    return new ValueCipher(null, ("ref:" + ns).getBytes(StandardCharsets.UTF_8));
  }

  /** The value encrypted under the tag, for the namespace (e.g. the connection name). */
  public RefAddr encrypt(String tag, char[] value, String namespace)
  {
    return new BinaryRefAddr(tag, cipher(namespace).encrypt(new String(value)).getBytes(StandardCharsets.US_ASCII));
  }

  /** The value, or null when it cannot be read with this namespace. */
  public char[] decrypt(RefAddr addr, String namespace)
  {
    Object content = addr.getContent();
    String plain = content instanceof byte[] ? cipher(namespace).decrypt(new String((byte[]) content, StandardCharsets.US_ASCII)) : null;
    return plain != null ? plain.toCharArray() : null;
  }
}
