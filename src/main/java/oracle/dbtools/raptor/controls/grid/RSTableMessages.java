/*
 * Looks up this package's localized strings by key, through one shared instance that is built when
 * the class loads.
 */
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.controls.grid.RSTableMessages" .properties).
 */
public final class RSTableMessages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.grid.RSTableMessages"; //$NON-NLS-1$

  private static final RSTableMessages INSTANCE = new RSTableMessages();

  private RSTableMessages()
  {
    // The bundle is located with this class's own class loader.
    super(BUNDLE_NAME, RSTableMessages.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
