/*
 * Gives static message lookup for this package: one instance, made when the class loads with the
 * bundle name and this class's loader, answers every getString key.
 */
package oracle.dbtools.raptor.datatools;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.datatools.DataToolsArb" .properties).
 */
public final class DataToolsArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.datatools.DataToolsArb"; //$NON-NLS-1$
  private static final DataToolsArb INSTANCE = new DataToolsArb();

  private DataToolsArb()
  {
    super(BUNDLE_NAME, DataToolsArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
