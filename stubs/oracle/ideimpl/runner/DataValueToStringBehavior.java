// Stand-in for the IDE host (not rebuilt here): how the debugger shows a value through toString().
package oracle.ideimpl.runner;

public class DataValueToStringBehavior
{
  private boolean _useToString;
  private boolean _onlyWhenNoExpression;
  private boolean _onlyWhenOverridden;

  public void setUseToString(boolean b)
  {
    _useToString = b;
  }


  public void setUseToStringOnlyWhenNoExpressionSpecified(boolean b)
  {
    _onlyWhenNoExpression = b;
  }


  public void setUseToStringOnlyWhenOverridden(boolean b)
  {
    _onlyWhenOverridden = b;
  }

}
