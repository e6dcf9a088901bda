// Stand-in for the IDE host API (not rebuilt here): a check box with a third, partial state.
package oracle.javatools.ui;

import javax.swing.JCheckBox;

public class TriStateCheckBox extends JCheckBox
{
  public enum State
  {
    TRUE, FALSE, PARTIAL
  }

  private State _state = State.FALSE;
  private boolean _triState;
  private boolean _userPartial;
  private boolean _partialFirst;
  private boolean _updating;

  public TriStateCheckBox()
  {
    this(null);
  }

  public TriStateCheckBox(String text)
  {
    super(text);
    addItemListener(e -> {
      if (_updating)
      {
        return;
      }
      setState(next());
    });
  }

  /** The state a user click moves to: FALSE, TRUE and (when allowed) PARTIAL in turn. */
  private State next()
  {
    boolean partial = _userPartial || _triState;
    if (_state == State.FALSE)
    {
      return partial && _partialFirst ? State.PARTIAL : State.TRUE;
    }
    if (_state == State.TRUE)
    {
      return partial && !_partialFirst ? State.PARTIAL : State.FALSE;
    }
    return _partialFirst ? State.TRUE : State.FALSE;
  }

  public State getState()
  {
    return _state;
  }

  public void setState(State state)
  {
    _state = state;
    _updating = true;
    try
    {
      setSelected(state != State.FALSE);
    }
    finally
    {
      _updating = false;
    }
    setToolTipText(state == State.PARTIAL ? "Partial" : null);
    repaint();
  }

  public void setTriState(boolean triState)
  {
    _triState = triState;
  }

  public void setCanUserSetPartial(boolean allowed)
  {
    _userPartial = allowed;
  }

  /** true: FALSE, PARTIAL, TRUE in turn; false: FALSE, TRUE, PARTIAL. */
  public void setDirection(boolean partialFirst)
  {
    _partialFirst = partialFirst;
  }
}
