/*
 * Gives static message lookup for this package: one instance, made when the class loads with the
 * bundle name and this class's own loader, answers every getString call by key.
 */
package oracle.dbtools.raptor.datatools.core;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.datatools.core.DataToolsResources" .properties).
 */
public final class DataToolsResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.datatools.core.DataToolsResources"; //$NON-NLS-1$
  private static final DataToolsResources INSTANCE = new DataToolsResources();

  private DataToolsResources()
  {
    super(BUNDLE_NAME, DataToolsResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
