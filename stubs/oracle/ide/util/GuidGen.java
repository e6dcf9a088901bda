// Stand-in for the IDE host API (not rebuilt here): makes unique ids.
package oracle.ide.util;

import java.util.UUID;

public final class GuidGen
{
  private GuidGen()
  {
  }

  public static UUID uuidCreate()
  {
    return UUID.randomUUID();
  }

  public static String toString(UUID uuid)
  {
    return uuid.toString();
  }
}
