// Stand-in for the IDE host API (not rebuilt here): the base of the IDE's own URL protocols.
package oracle.ide.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public abstract class AbstractURLStreamHandler extends URLStreamHandler
{
  @Override
  public abstract URLConnection openConnection(URL url) throws IOException;
}
