// Stand-in for the IDE host API (not rebuilt here): makes the URLs of database objects through the registered helper.
package oracle.ide.db;

import java.net.URL;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.SchemaObject;

public final class DBURLFactory
{
  private static Helper s_helper;

  private DBURLFactory()
  {
  }

  /** Makes the URLs; one is registered by the database add-in. */
  public interface Helper
  {
    URL createURL(DBObjectProvider provider, SchemaObject object, String relationship);
  }

  public static void registerHelper(Helper helper)
  {
    s_helper = helper;
  }

  public static URL createURL(DBObjectProvider provider, SchemaObject object, String relationship)
  {
    return s_helper != null ? s_helper.createURL(provider, object, relationship) : null;
  }
}
