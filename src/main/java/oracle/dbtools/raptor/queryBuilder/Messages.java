/*
 * Gives this package its translated texts: one instance, built when the class loads, binds the
 * bundle name to this class's loader, and both static methods pass keys and arguments to
 * MessagesBase.
 */
package oracle.dbtools.raptor.queryBuilder;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.queryBuilder.Messages" .properties).
 */
public final class Messages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.queryBuilder.Messages"; //$NON-NLS-1$

  private static final Messages INSTANCE = new Messages();

  private Messages()
  {
    // Loading through this class's loader finds the .properties that sit beside the class.
    super(BUNDLE_NAME, Messages.class.getClassLoader());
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
