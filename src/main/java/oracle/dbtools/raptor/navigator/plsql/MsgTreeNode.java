package oracle.dbtools.raptor.navigator.plsql;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.jdeveloper.compiler.IdeLog;

/**
 * The user object of one message row in the PL/SQL compiler log: the message, and optionally an
 * action that handles its activation in place of the default "go to source".
 */
public class MsgTreeNode
{
  private final IdeLog.Message m_message;
  private final ActionListener m_onActivate;

  public MsgTreeNode(IdeLog.Message message, ActionListener onActivate)
  {
    m_message = message;
    m_onActivate = onActivate;
  }

  public IdeLog.Message getMessage()
  {
    return m_message;
  }

  /**
   * Runs the activation action, if there is one.
   *
   * @return true when an action handled the activation
   */
  public boolean invokeActivateEvent()
  {
    if (m_onActivate == null)
    {
      return false;
    }
    m_onActivate.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "activate"));
    return true;
  }

  @Override
  public String toString()
  {
    return String.valueOf(m_message);
  }
}
