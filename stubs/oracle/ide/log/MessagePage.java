// Stand-in for the IDE host API (not rebuilt here): the log window's "Messages" page.
package oracle.ide.log;

import javax.swing.Icon;

import oracle.ide.layout.ViewId;

public class MessagePage extends DefaultLogPage
{
  public static final ViewId MESSAGES = new ViewId("MessagePage", "Messages");

  public MessagePage()
  {
    this(MESSAGES, null, false);
  }

  public MessagePage(ViewId viewId, Icon icon, boolean despatchSafe)
  {
    super(viewId, icon, false);
  }
}
