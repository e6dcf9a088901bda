// Stand-in for the IDE host API (not rebuilt here): tells the format of an XML connections file: a naming References
// document (whose secrets may need a passphrase), or the older plain format.
package oracle.jdeveloper.db.migration;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import oracle.jdeveloper.db.ConnectionException;

public class ConnectionsInfo
{
  private final boolean _legacy;
  private final boolean _passphrase;

  private ConnectionsInfo(boolean legacy, boolean passphrase)
  {
    _legacy = legacy;
    _passphrase = passphrase;
  }

  public static ConnectionsInfo getConnectionsInfo(URL url) throws ConnectionException
  {
    try (InputStream in = url.openStream())
    {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      boolean refs = "References".equals(root.getTagName());
      return new ConnectionsInfo(!refs, refs && root.getElementsByTagName("BinaryRefAddr").getLength() > 0);
    }
    catch (Exception e)
    {
      throw new ConnectionException(url + ": " + e.getMessage(), e);
    }
  }

  public boolean isLegacyCMFormat()
  {
    return _legacy;
  }

  /** True when secrets in the file are encrypted under a passphrase. */
  public boolean requiresPassphrase()
  {
    return _passphrase;
  }
}
