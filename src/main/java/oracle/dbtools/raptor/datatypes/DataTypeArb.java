/*
 * Gives static formatted message lookup for this package: one instance, made when the class loads
 * with the bundle name and this class's loader, takes each key with its arguments.
 */
package oracle.dbtools.raptor.datatypes;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.datatypes.DataTypeArb" .properties).
 */
public final class DataTypeArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.datatypes.DataTypeArb"; //$NON-NLS-1$

  private static final DataTypeArb INSTANCE = new DataTypeArb();

  private DataTypeArb()
  {
    super(BUNDLE_NAME, DataTypeArb.class.getClassLoader());
  }

  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
}
