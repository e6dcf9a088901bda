// Stand-in for the IDE host API (not rebuilt here): expands the manifest macros that start with its prefix.
package oracle.ide.extension.macros;

import javax.ide.extension.ElementContext;

public abstract class ExtensionMacroByPrefix
{
  public abstract String getPrefix();

  public abstract String expandMacro(String expression, ElementContext context);
}
