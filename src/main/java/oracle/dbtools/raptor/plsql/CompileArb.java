/*
 * Serves the texts and icons used when compiling PL/SQL from one shared bundle instance, built
 * when the class loads and reachable only through the static getString and getIcon.
 */
package oracle.dbtools.raptor.plsql;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts and icons of compiling PL/SQL ("oracle.dbtools.raptor.plsql.CompileArb" .properties).
 */
public final class CompileArb extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.plsql.CompileArb"; //$NON-NLS-1$

  private static final CompileArb INSTANCE = new CompileArb();

  private CompileArb()
  {
    super(BUNDLE_NAME, CompileArb.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  public static Icon getIcon(String key)
  {
    // Icons come from the same bundle as the strings, under their own keys.
    return INSTANCE.getIconImpl(key);
  }
}
