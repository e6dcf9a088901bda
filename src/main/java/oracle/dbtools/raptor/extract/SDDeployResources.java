/*
 * A single shared instance loads the bundle through this class's loader, and getString looks keys
 * up through the base class.
 */
package oracle.dbtools.raptor.extract;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The messages of the deployment tracking ("oracle.dbtools.raptor.extract.SDDeployResources" .properties).
 */
public final class SDDeployResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.extract.SDDeployResources"; //$NON-NLS-1$
  /**
   * Created when the class loads, so the bundle is loaded once.
   */
  private static final SDDeployResources INSTANCE = new SDDeployResources();

  private SDDeployResources()
  {
    super(BUNDLE_NAME, SDDeployResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
