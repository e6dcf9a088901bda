/*
 * Gives static lookup of keys in the ExtrasMessages bundle through a single instance created when
 * the class loads; the bundle is found with this class's own class loader.
 */
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.ExtrasMessages" .properties).
 */
public final class ExtrasMessages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ExtrasMessages"; //$NON-NLS-1$

  private static final ExtrasMessages INSTANCE = new ExtrasMessages();

  private ExtrasMessages()
  {
    super(BUNDLE_NAME, ExtrasMessages.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
