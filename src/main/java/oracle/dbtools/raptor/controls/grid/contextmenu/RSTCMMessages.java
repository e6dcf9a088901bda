/*
 * Looks up this package's localized strings by key through a single instance, which loads the
 * named bundle with this class's own class loader.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.controls.grid.contextmenu.RSTCMMessages" .properties).
 */
public final class RSTCMMessages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.grid.contextmenu.RSTCMMessages"; //$NON-NLS-1$

  /**
   * Created when the class loads, so getString needs no setup.
   */
  private static final RSTCMMessages INSTANCE = new RSTCMMessages();

  private RSTCMMessages()
  {
    super(BUNDLE_NAME, RSTCMMessages.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
