/*
 * Gives static access to the strings of the StatusPanelArb resource bundle through one shared
 * instance, which is loaded with this class's class loader.
 */
package oracle.dbtools.raptor.status;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.status.StatusPanelArb" .properties).
 */
public final class StatusPanelArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.status.StatusPanelArb"; //$NON-NLS-1$

  private static final StatusPanelArb INSTANCE = new StatusPanelArb();

  private StatusPanelArb()
  {
    super(BUNDLE_NAME, StatusPanelArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
