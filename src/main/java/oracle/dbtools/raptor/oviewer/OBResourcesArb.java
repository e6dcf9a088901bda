/*
 * Looks up the localized strings of this package through one shared bundle instance, built when
 * the class loads and reachable only through the static getString.
 */
package oracle.dbtools.raptor.oviewer;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The message bundle of this package ("oracle.dbtools.raptor.oviewer.OBResourcesArb" .properties).
 */
public final class OBResourcesArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.oviewer.OBResourcesArb"; //$NON-NLS-1$

  private static final OBResourcesArb INSTANCE = new OBResourcesArb();

  private OBResourcesArb()
  {
    // The bundle is found with this class's own loader.
    super(BUNDLE_NAME, OBResourcesArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
