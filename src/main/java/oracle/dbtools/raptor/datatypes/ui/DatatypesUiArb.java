/*
 * Serves this package's UI text by key from the DatatypesUiArb resource bundle, through one static
 * instance created when the class loads.
 */
package oracle.dbtools.raptor.datatypes.ui;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.datatypes.ui.DatatypesUiArb" .properties).
 */
public final class DatatypesUiArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.datatypes.ui.DatatypesUiArb"; //$NON-NLS-1$

  private static final DatatypesUiArb INSTANCE = new DatatypesUiArb();

  private DatatypesUiArb()
  {
    // The bundle is looked up through this class's own class loader.
    super(BUNDLE_NAME, DatatypesUiArb.class.getClassLoader());
  }

  public static String get(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
