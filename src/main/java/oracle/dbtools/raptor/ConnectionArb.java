/*
 * Gives static access to the connection message bundle through one instance built when the class
 * loads, found with this class's own loader; getString and format pass the key, and for format the
 * arguments, to the shared instance.
 */
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.ConnectionArb" .properties).
 */
public final class ConnectionArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ConnectionArb"; //$NON-NLS-1$

  private static final ConnectionArb INSTANCE = new ConnectionArb();

  private ConnectionArb()
  {
    super(BUNDLE_NAME, ConnectionArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
}
