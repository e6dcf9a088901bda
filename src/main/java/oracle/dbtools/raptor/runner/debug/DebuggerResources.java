/*
 * Debugger texts by key: one instance, created at class load with this class's loader, answers
 * getString through MessagesBase; unlike the other bundles it has no format method.
 */
package oracle.dbtools.raptor.runner.debug;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the PL/SQL debugger ("oracle.dbtools.raptor.runner.debug.DebuggerResources" .properties).
 */
public final class DebuggerResources extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.runner.debug.DebuggerResources"; //$NON-NLS-1$

  private static final DebuggerResources INSTANCE = new DebuggerResources();

  private DebuggerResources()
  {
    super(BUNDLE_NAME, DebuggerResources.class.getClassLoader());
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }
}
