// Stand-in for the IDE host API (not rebuilt here): the states of a wizard do not form a valid state machine.
package oracle.ide.wizard;

public class FSMInvalidException extends Exception
{
  public FSMInvalidException(String message)
  {
    super(message);
  }
}
