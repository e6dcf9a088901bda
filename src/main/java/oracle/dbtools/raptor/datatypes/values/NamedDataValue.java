package oracle.dbtools.raptor.datatypes.values;

import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * A data value offered under a name (e.g. as a choice for an attribute); it is equal to the
 * value it names.
 */
public class NamedDataValue extends DataValue
{
  private final String _name;

  private NamedDataValue(String name, DataValue value)
  {
    super(value);
    _name = name;
  }

  /**
   * @return the value under the name (the value itself when it already has that name)
   */
  public static DataValue getNamedDataValue(String name, DataValue value)
  {
    if (value == null)
    {
      return null;
    }
    if (value instanceof NamedDataValue && java.util.Objects.equals(((NamedDataValue) value)._name, name))
    {
      return value;
    }
    return new NamedDataValue(name, value);
  }

  public String getName()
  {
    return _name;
  }

  /**
   * @return the value's text, or "NULL" for a null value (so a null choice can be picked)
   */
  @Override
  public String toString()
  {
    return isNull() ? "NULL" : getStringValue();
  }
}
