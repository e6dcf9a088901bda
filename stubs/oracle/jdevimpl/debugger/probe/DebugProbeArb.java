// Stand-in for the IDE host's message bundle (not rebuilt here): DebugProbeArb texts, read from DebugProbeArb.properties beside it.
package oracle.jdevimpl.debugger.probe;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class DebugProbeArb
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.jdevimpl.debugger.probe.DebugProbeArb", Locale.getDefault(), DebugProbeArb.class.getClassLoader(),
                                                                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  private DebugProbeArb()
  {
  }

  public static String getString(String key)
  {
    return BUNDLE.getString(String.valueOf(key));
  }
}
