package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The substitution variables that migration reports share with the script tables they run.
 */
public class MigrationReportSubs {
  private static final Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());

  public static Map<String, String> getMap() {
    return map;
  }
}
