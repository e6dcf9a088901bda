/*
 * Gives static access to this package's messages: both getString and format delegate to one
 * private instance whose bundle is loaded through this class's own class loader.
 */
package oracle.dbtools.importer;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.importer.ImportResources" .properties).
 */
public final class ImportResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.importer.ImportResources"; //$NON-NLS-1$
  /**
   * The only instance; the private constructor allows no other.
   */
  private static final ImportResources INSTANCE = new ImportResources();

  private ImportResources()
  {
    super(BUNDLE_NAME, ImportResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
}
