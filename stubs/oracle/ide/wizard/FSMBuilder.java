// Stand-in for the IDE host API (not rebuilt here): builds a wizard's state machine state by state; transitions attach to the state declared last.
package oracle.ide.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

public class FSMBuilder
{
  private static final String START = "\u0000start";

  private final Map<String, FSM.State> _states = new LinkedHashMap<String, FSM.State>();
  private String _start;
  private FSM.State _current;

  public FSMBuilder()
  {
  }

  /** A linear machine over the steps, in order. */
  public static FSM newFSM(Step[] steps)
  {
    FSMBuilder b = new FSMBuilder();
    for (int i = 0; i < steps.length; i++)
    {
      String next = i + 1 < steps.length ? String.valueOf(i + 1) : null;
      if (i == 0 && steps.length > 1)
        b.newStartState(steps[i], next);
      else if (i == 0)
        b.add(START, steps[i], null, true, true);
      else if (i + 1 < steps.length)
        b.newState(String.valueOf(i), steps[i], next);
      else
        b.newFinalState(String.valueOf(i), steps[i]);
    }
    try
    {
      return b.getFSM();
    }
    catch (FSMInvalidException e)
    {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public void newStartState(Step step, String defaultNextState)
  {
    add(START, step, defaultNextState, false, true);
  }

  public void newState(String name, Step step, String defaultNextState)
  {
    add(name, step, defaultNextState, false, false);
  }

  public void newFinalState(String name, Step step)
  {
    add(name, step, null, true, false);
  }

  /** Sets the default successor of the state declared last. */
  public void setDefaultTrans(String state)
  {
    _current.defaultNext = state;
  }

  /** Adds a transition from the state declared last. */
  public void addStateTrans(Object transition, String state)
  {
    _current.transitions.put(transition, state);
  }

  private void add(String name, Step step, String defaultNext, boolean isFinal, boolean isStart)
  {
    _current = new FSM.State(name, step, defaultNext, isFinal);
    _states.put(name, _current);
    if (isStart)
      _start = name;
  }

  /** The machine; every named successor must be a declared state. */
  public FSM getFSM() throws FSMInvalidException
  {
    if (_start == null)
      throw new FSMInvalidException("no start state");
    for (FSM.State s : _states.values())
    {
      if (s.defaultNext != null && !_states.containsKey(s.defaultNext))
        throw new FSMInvalidException("unknown state " + s.defaultNext);
      for (String t : s.transitions.values())
      {
        if (!_states.containsKey(t))
          throw new FSMInvalidException("unknown state " + t);
      }
    }
    return new FSM(new LinkedHashMap<String, FSM.State>(_states), _start);
  }
}
