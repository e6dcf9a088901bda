package oracle.dbtools.raptor.data.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * A user's import settings file (Java properties, plain or XML), read by key.
 */
public class ImportUserConfig
{
  private final Properties _props = new Properties();

  public ImportUserConfig(URL url) throws IOException
  {
    try (InputStream in = url.openStream())
    {
      if (url.getPath().toLowerCase().endsWith(".xml")) //$NON-NLS-1$
      {
        _props.loadFromXML(in);
      }
      else
      {
        _props.load(in);
      }
    }
  }

  /**
   * @return the setting, or null when the file has none
   */
  public String getString(String key)
  {
    return _props.getProperty(key);
  }
}
