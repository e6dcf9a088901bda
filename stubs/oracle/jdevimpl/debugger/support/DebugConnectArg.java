// Stand-in for the IDE host (not rebuilt here): one argument of a debug connection; only its value is used here.
package oracle.jdevimpl.debugger.support;

public class DebugConnectArg
{
  private String _value;

  /** id, label and password mark the argument for a connect dialog, which is not shown here. */
  public DebugConnectArg(String id, String label, String defaultValue, boolean password)
  {
    _value = defaultValue;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }
}
