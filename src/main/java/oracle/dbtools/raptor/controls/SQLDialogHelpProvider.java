package oracle.dbtools.raptor.controls;

import java.awt.Component;

import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.HelpSystem;

/**
 * Shows the help topic an object action names (its "help" attribute) for the action's dialog.
 */
public class SQLDialogHelpProvider implements HelpProvider
{
  private final String _topic;

  public SQLDialogHelpProvider(String topic)
  {
    _topic = topic;
  }

  public void showHelp(Component component) throws HelpUnavailableException
  {
    if (_topic == null || _topic.trim().length() == 0)
    {
      throw new HelpUnavailableException(ControlsArb.getString("NO_HELP_TOPIC"));
    }
    HelpSystem.getHelpSystem().showHelp(new HelpInfo(_topic.trim()));
  }
}
