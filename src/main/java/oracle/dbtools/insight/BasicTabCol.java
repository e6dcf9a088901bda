package oracle.dbtools.insight;

import oracle.dbtools.parser.plsql.TabCol;

/**
 * The column lister of a query (expanding "*", hiding columns by name or type) for callers outside
 * the editor, e.g. the extract of a grid's rows.
 */
public class BasicTabCol extends TabCol {
  public BasicTabCol( String connName ) {
    super(connName);
  }
}
