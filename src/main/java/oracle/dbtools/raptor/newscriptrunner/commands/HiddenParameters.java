package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Switches for diagnostics and tuning, by name (e.g. "parseThreshold", "logBackgroundParser"),
 * read as strings. They start from the system properties named "sqldev.hidden.NAME".
 */
public class HiddenParameters {
  public static final Map<String, Object> parameters = Collections.synchronizedMap(new HashMap<String, Object>());

  static {
    for( String key : System.getProperties().stringPropertyNames() )
      if( key.startsWith("sqldev.hidden.") )
        parameters.put(key.substring("sqldev.hidden.".length()), System.getProperty(key));
  }
}
