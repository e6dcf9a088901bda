package oracle.dbtools.xml.navigator;

import oracle.dbtools.common.utils.Version;

import org.w3c.dom.Element;

/**
 * A "connection" element: one connection type (type, e.g. Oracle) with what the navigator offers
 * for it and the database versions it covers.
 */
public class ConnectionTypeElement extends ItemDescriptor
{
  ConnectionTypeElement(Element element)
  {
    super(element);
  }

  public String getType()
  {
    return attr("type");
  }

  /**
   * @return the ConnectionTypeDetails subclass for the type, or null
   */
  public String getImplClass()
  {
    return attr("implClass");
  }

  public boolean isOtherSchemasSupport()
  {
    return flag("otherSchemasSupport");
  }

  public boolean isShowAllSchemas()
  {
    return flag("showAllSchemas");
  }

  public boolean isSupportsCatalogs()
  {
    return flag("supportsCatalogs");
  }

  public boolean isSupportsRowID()
  {
    return flag("supportsRowID");
  }

  public String getProviderClass()
  {
    return attr("providerClass");
  }

  public String getPanelClass()
  {
    return attr("panelClass");
  }

  public String getPanelLabel()
  {
    return attr("panelLabel");
  }

  public Version getMinimumVersion()
  {
    return version("minversion");
  }

  public Version getMaximumVersion()
  {
    return version("maxversion");
  }
}
