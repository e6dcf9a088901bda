// Stand-in for the IDE host API (not rebuilt here): the pages of a dialog or wizard are being committed or cancelled.
package oracle.ide.panels;

import java.util.EventObject;

public class ApplyEvent extends EventObject
{
  public ApplyEvent(TraversableContext source)
  {
    super(source);
  }

  public TraversableContext getTraversableContext()
  {
    return (TraversableContext) getSource();
  }
}
