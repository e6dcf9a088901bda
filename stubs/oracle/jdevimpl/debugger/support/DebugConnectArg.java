// Stand-in for the IDE host (not rebuilt here): one argument of a debug connection (an id, a label and a value).
package oracle.jdevimpl.debugger.support;

public class DebugConnectArg
{
  private final String _id;
  private final String _label;
  private final boolean _password;
  private String _value;

  public DebugConnectArg(String id, String label, String defaultValue, boolean password)
  {
    _id = id;
    _label = label;
    _value = defaultValue;
    _password = password;
  }

  public String getId()
  {
    return _id;
  }

  public String getLabel()
  {
    return _label;
  }

  public boolean isPassword()
  {
    return _password;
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
