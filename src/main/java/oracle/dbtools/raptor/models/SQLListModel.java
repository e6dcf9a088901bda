/*
 * Holds the first-column strings of a query's rows as a Swing list model; load must run before
 * getSize or getElementAt, which read the list that load builds.
 */
package oracle.dbtools.raptor.models;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;

import oracle.dbtools.db.DBUtil;

public class SQLListModel extends AbstractListModel<String>
{

  private String     _conn;
  private String     _sql;
  private List<? extends Object>   _binds;
  private List<String> _values;

  public SQLListModel(String conn, String sql, List<? extends Object> binds)
  {
    this._conn = conn;
    this._sql = sql;
    this._binds = binds;
  }

  public void load()
  {
    // A new list on each call keeps repeated loads from duplicating rows, and a null result set
    // leaves the list empty.
    _values = new ArrayList<String>();
    ResultSet rs = DBUtil.getInstance(this._conn).executeQuery(this._sql, this._binds);
    if (rs != null)
    {
      try
      {
        while (rs.next())
        {
          _values.add(
			rs.getString(1));
        }
      }
      catch (SQLException e)
      {
		// A read error keeps the rows fetched so far and logs the top stack frame as the message.
		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString() , e);
      }
      finally
      {  
        DBUtil.closeResultSet(rs);
      }
	}
  }

  public int getSize()
  {
    return _values.size();
  }

  @Override
  public String getElementAt(int i)
  {
    return _values.get(i);
  }
}
