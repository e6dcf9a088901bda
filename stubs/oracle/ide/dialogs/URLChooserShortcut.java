// Stand-in for the IDE host API (not rebuilt here): a place offered as a shortcut in file choosers.
package oracle.ide.dialogs;

import java.net.URL;

import javax.swing.Icon;

public class URLChooserShortcut
{
  private final Icon _icon;
  private final String _name;
  private final URL _url;

  public URLChooserShortcut(Icon icon, String name, URL url)
  {
    _icon = icon;
    _name = name;
    _url = url;
  }

  public Icon icon()
  {
    return _icon;
  }

  public String name()
  {
    return _name;
  }

  public URL url()
  {
    return _url;
  }
}
