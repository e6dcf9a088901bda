package oracle.dbtools.raptor.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the texts of an XML definition file. The translations live in a bundle beside the
 * file (for "/a/b/x.xml" the bundle "a.b.x"), keyed by the untranslated text; a text without a
 * translation is used as it is.
 */
public class XLIFFHelper
{
  private final ResourceBundle m_bundle;

  /**
   * @param xmlPath the path of the XML file in the class loader ("/a/b/x.xml"), or null
   */
  public XLIFFHelper(ClassLoader loader, String xmlPath)
  {
    ResourceBundle bundle = null;
    if (xmlPath != null)
    {
      String base = xmlPath.startsWith("/") ? xmlPath.substring(1) : xmlPath;
      int dot = base.lastIndexOf('.');
      if (dot > 0)
      {
        base = base.substring(0, dot);
      }
      try
      {
        bundle = ResourceBundle.getBundle(base.replace('/', '.'), Locale.getDefault(),
            loader != null ? loader : XLIFFHelper.class.getClassLoader());
      }
      catch (MissingResourceException e)
      {
        bundle = null;
      }
    }
    m_bundle = bundle;
  }

  /**
   * @return the translation of the text, or the text itself
   */
  public String getTranslation(String text)
  {
    if (text == null || m_bundle == null)
    {
      return text;
    }
    try
    {
      return m_bundle.getString(text);
    }
    catch (MissingResourceException e)
    {
      return text;
    }
  }
}
