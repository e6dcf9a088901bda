// Stand-in for the IDE host API (not rebuilt here): listens to a URL chooser (each method does nothing here).
package oracle.ide.net;

import java.util.EventListener;

public class URLChooserAdapter implements EventListener
{
  public void listSelectionChanged(URLChooserEvent e)
  {
  }

  public void urlFilterChanged(URLChooserEvent e)
  {
  }
}
