// Stand-in for the IDE host API (not rebuilt here): a .sql file.
package oracle.ide.db.model;

import java.net.URL;

import oracle.ide.model.TextNode;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFilter;

public class SqlNode extends TextNode
{
  /** Chooses .sql files. */
  public static final URLFilter SQL_FILTER = new DefaultURLFilter("SQL Files (*.sql)", ".sql");

  public SqlNode()
  {
  }

  public SqlNode(URL url)
  {
    super(url);
  }
}
