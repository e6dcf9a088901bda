package oracle.dbtools.raptor.extract;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * The SQL that keeps track of cart deployments (tables SD_DEPLOY and SD_DEPLOY_OPERATION), by
 * name from DeployQuery.xml.
 */
public final class DeployQuery
{
  private static final String FILE = "/oracle/dbtools/raptor/extract/DeployQuery.xml"; //$NON-NLS-1$

  private DeployQuery()
  {
  }

  /**
   * @return the SQL of the named query for the connection's database, or null when there is none
   */
  public static String getQuery(String name, Connection conn)
  {
    Query q = QueryXMLSupport.getQueryXMLSupport(new MetaResource(DeployQuery.class.getClassLoader(), FILE)).getQuery(name, conn);
    return q != null ? q.getSql() : null;
  }
}
