/*
 * Holds one shared bundle instance loaded through this class's class loader, and passes plain
 * lookups and formatted lookups to MessagesBase.
 */
package oracle.dbtools.export;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.export.ExportResources" .properties).
 */
public final class ExportResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.export.ExportResources"; //$NON-NLS-1$
  private static final ExportResources INSTANCE = new ExportResources();

  private ExportResources()
  {
    super(BUNDLE_NAME, ExportResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  public static String format(String key, Object... arguments)
  {
    // Fills the keyed message with the given arguments through the shared instance.
    return INSTANCE.formatImpl(key, arguments);
  }
}
