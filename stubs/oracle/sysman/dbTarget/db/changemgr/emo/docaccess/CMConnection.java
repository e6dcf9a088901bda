// Stand-in for the maker's change-manager library (not used here): the database connection an XMLAccessor reads object definitions through.
package oracle.sysman.dbTarget.db.changemgr.emo.docaccess;

import oracle.jdbc.OracleConnection;

public class CMConnection
{
  private final OracleConnection connection;

  public CMConnection(OracleConnection connection)
  {
    this.connection = connection;
  }

  public OracleConnection getConnection()
  {
    return connection;
  }
}
