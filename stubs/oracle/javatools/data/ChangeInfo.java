// Stand-in for the IDE host API (not rebuilt here): one change in a settings structure.
package oracle.javatools.data;

public class ChangeInfo
{
  public static final int CHANGED = 0;
  public static final int ADDED = 1;
  public static final int REMOVED = 2;

  private final int _type;
  private final String _name;
  private final String _localName;
  private final Object _oldValue;
  private final Object _newValue;

  ChangeInfo(int type, String name, String localName, Object oldValue, Object newValue)
  {
    _type = type;
    _name = name;
    _localName = localName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  ChangeInfo under(String parentKey)
  {
    return new ChangeInfo(_type, parentKey + "/" + _name, _localName, _oldValue, _newValue);
  }

  public int getChangeType()
  {
    return _type;
  }

  /** The key's path from the structure that fired, parts joined by "/". */
  public String getPropertyName()
  {
    return _name;
  }

  public String getPropertyLocalName()
  {
    return _localName;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  public String getOldValueAsString()
  {
    return _oldValue == null ? null : _oldValue.toString();
  }

  public String getNewValueAsString()
  {
    return _newValue == null ? null : _newValue.toString();
  }

  public int getNewValueAsInt()
  {
    return _newValue == null ? 0 : Integer.parseInt(_newValue.toString().trim());
  }

  public boolean getNewValueAsBoolean()
  {
    return _newValue != null && Boolean.parseBoolean(_newValue.toString().trim());
  }
}
