package oracle.dbtools.raptor;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * The SQLPATH of the preferences (SQL_PATH_OVERRIDE); when that is empty, the environment's
 * SQLPATH.
 */
public class DefaultProviderForSQLPATH implements SQLPLUSUtil.SqlpathProvider
{
  public DefaultProviderForSQLPATH()
  {
  }

  @Override
  public String getSqlpath()
  {
    String path = DBConfig.getInstance().getString(DBConfig.SQL_PATH_OVERRIDE);
    return path != null && path.trim().length() > 0 ? path.trim() : System.getenv("SQLPATH");
  }
}
