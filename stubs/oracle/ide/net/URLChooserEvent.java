// Stand-in for the IDE host API (not rebuilt here): something changed in a URL chooser.
package oracle.ide.net;

import java.util.EventObject;

public class URLChooserEvent extends EventObject
{
  private final URLFilter _filter;

  public URLChooserEvent(URLChooser chooser, URLFilter filter)
  {
    super(chooser);
    _filter = filter;
  }

  public URLFilter getCurrentFilter()
  {
    return _filter;
  }
}
