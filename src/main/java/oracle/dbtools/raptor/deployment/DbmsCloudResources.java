/*
 * Looks up this package's localized strings, either plain by key or filled with arguments; both
 * static methods go through one shared instance made when the class loads.
 */
package oracle.dbtools.raptor.deployment;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.deployment.DbmsCloudResources" .properties).
 */
public final class DbmsCloudResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.deployment.DbmsCloudResources"; //$NON-NLS-1$
  private static final DbmsCloudResources INSTANCE = new DbmsCloudResources();

  private DbmsCloudResources()
  {
    super(BUNDLE_NAME, DbmsCloudResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Fills the key's text with the arguments through MessagesBase.formatImpl.
   */
  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
}
