// Stand-in for the IDE host API (not rebuilt here): the state machine of a wizard: states with their steps, named transitions and default successors.
package oracle.ide.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FSM
{
  /** One state: its step, its transitions and the state that follows when no transition matches. */
  static final class State
  {
    final String name;
    final Step step;
    final boolean isFinal;
    String defaultNext;
    final Map<Object, String> transitions = new LinkedHashMap<Object, String>();

    State(String name, Step step, String defaultNext, boolean isFinal)
    {
      this.name = name;
      this.step = step;
      this.defaultNext = defaultNext;
      this.isFinal = isFinal;
    }
  }

  private final Map<String, State> _states;
  private final String _start;

  FSM(Map<String, State> states, String start)
  {
    _states = states;
    _start = start;
  }

  String getStartState()
  {
    return _start;
  }

  State getState(String name)
  {
    return _states.get(name);
  }

  /** The state reached from the given state by the transition (its default successor when the transition is null or unknown). */
  String next(String from, Object transition)
  {
    State s = _states.get(from);
    if (s == null || s.isFinal)
      return null;
    if (transition != null && s.transitions.containsKey(transition))
      return s.transitions.get(transition);
    if (s.defaultNext != null)
      return s.defaultNext;
    if (s.transitions.size() == 1)
      return s.transitions.values().iterator().next();
    return null;
  }

  /** The steps in the order they were declared. */
  public List<Step> getSteps()
  {
    List<Step> steps = new ArrayList<Step>();
    for (State s : _states.values())
      steps.add(s.step);
    return steps;
  }
}
