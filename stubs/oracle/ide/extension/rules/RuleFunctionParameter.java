// Stand-in for the IDE host API (not rebuilt here): a named parameter of a manifest rule.
package oracle.ide.extension.rules;

public class RuleFunctionParameter
{
  private final String _name;
  private final String _value;

  public RuleFunctionParameter(String name, String value)
  {
    _name = name;
    _value = value;
  }

  public String getValue()
  {
    return _value;
  }
}
