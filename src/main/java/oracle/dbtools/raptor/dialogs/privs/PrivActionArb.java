/*
 * Supplies this package's localized strings by key by handing each static getString call to one
 * shared instance, which reads the bundle through MessagesBase.
 */
package oracle.dbtools.raptor.dialogs.privs;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.dialogs.privs.PrivActionArb" .properties).
 */
public final class PrivActionArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.privs.PrivActionArb"; //$NON-NLS-1$

  private static final PrivActionArb INSTANCE = new PrivActionArb();

  private PrivActionArb()
  {
    // The bundle is resolved with this class's own loader.
    super(BUNDLE_NAME, PrivActionArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
