// Stand-in for the IDE host API (not rebuilt here): the built-in styles of a registry.
package oracle.javatools.editor.language;

public class BuiltInStyles
{
  public final BaseStyle plainStyle;

  public BuiltInStyles(StyleRegistry registry)
  {
    plainStyle = registry.lookupStyle("plain-style");
  }
}
