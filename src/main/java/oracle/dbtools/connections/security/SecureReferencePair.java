package oracle.dbtools.connections.security;

import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;

/**
 * A named secret, held only in its encrypted text form; a {@link ReferenceWorker} turns it back
 * into the secret.
 */
public class SecureReferencePair extends ReferencePair
{
  private final String m_encrypted;

  public SecureReferencePair(String name, String encrypted)
  {
    super(name);
    m_encrypted = encrypted;
  }

  /**
   * Reads a plain pair whose text is an encrypted value (as written to a file) as a secure pair.
   */
  public static SecureReferencePair convertToSecureReference(StringReferencePair pair)
  {
    return new SecureReferencePair(pair.getName(), (String) pair.getValue());
  }

  @Override
  public Object getValue()
  {
    return m_encrypted;
  }
}
