// Stand-in for the IDE host API (not rebuilt here): an event about a view.
package oracle.ide.view;

import java.util.EventObject;

public class ViewEvent extends EventObject
{
  public ViewEvent(View source)
  {
    super(source);
  }

  public View getView()
  {
    return (View) getSource();
  }
}
