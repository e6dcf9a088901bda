/*
 * Gives static message lookup for this package: one instance, made when the class loads with the
 * bundle name and this class's loader, takes each getString key.
 */
package oracle.dbtools.raptor.databasecopy;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.databasecopy.Messages" .properties).
 */
public final class Messages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.databasecopy.Messages"; //$NON-NLS-1$
  private static final Messages INSTANCE = new Messages();

  private Messages()
  {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
