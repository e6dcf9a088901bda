// Stand-in for the IDE host API (not rebuilt here): decides which URLs a chooser or a listing shows.
package oracle.ide.net;

import java.net.URL;

public interface URLFilter
{
  boolean accept(URL url);
}
