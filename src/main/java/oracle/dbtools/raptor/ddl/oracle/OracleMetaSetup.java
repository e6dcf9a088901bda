package oracle.dbtools.raptor.ddl.oracle;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;

/**
 * Sets the session's DBMS_METADATA transform parameters from the current DDL format, so that the
 * DDL the queries fetch carries the options chosen: terminators, pretty printing, segment,
 * storage, tablespace and partitioning clauses, constraints and foreign keys. A copy ("COPY")
 * never carries segment attributes, as the target's storage differs, nor constraints in its CREATE
 * TABLE: it adds them as objects of their own after the rows. Where the database has no
 * DBMS_METADATA the call fails quietly and the DDL comes as the database gives it.
 */
public class OracleMetaSetup
{
  private static final String SETUP =
    "begin" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'DEFAULT', true);" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'SQLTERMINATOR', :TERM = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'PRETTY', :PRETTY = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'SEGMENT_ATTRIBUTES', :SEGMENTS = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'STORAGE', :SEGMENTS = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'TABLESPACE', :TABLESPACE = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'PARTITIONING', :PARTITIONING = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'CONSTRAINTS', :CONSTRAINTS = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'REF_CONSTRAINTS', :REF_CONSTRAINTS = 'Y');" //$NON-NLS-1$
      + " dbms_metadata.set_transform_param(dbms_metadata.session_transform, 'FORCE', :FORCE = 'Y');" //$NON-NLS-1$
      + " end;"; //$NON-NLS-1$

  /**
   * @param mode the kind of DDL about to be fetched: "DDL ", "SCRIPT", "COPY" or "DEP"
   */
  public OracleMetaSetup(Connection conn, String mode)
  {
    if (conn == null)
    {
      return;
    }
    DDLFormat format = DDLGenerator.getInstance().getFormating();
    boolean copy = "COPY".equals(mode); //$NON-NLS-1$
    Map<String, String> binds = new HashMap<String, String>();
    binds.put("TERM", yn(format.getTerminator())); //$NON-NLS-1$
    binds.put("PRETTY", yn(format.getPretty())); //$NON-NLS-1$
    binds.put("SEGMENTS", yn(format.getSegments() && !copy)); //$NON-NLS-1$
    binds.put("TABLESPACE", yn(format.getTablespace() && !copy)); //$NON-NLS-1$
    binds.put("PARTITIONING", yn(format.getPartitioning())); //$NON-NLS-1$
    binds.put("CONSTRAINTS", yn(format.getConstraint() && !copy)); //$NON-NLS-1$
    binds.put("REF_CONSTRAINTS", yn(format.getRefConstraint() && !copy)); //$NON-NLS-1$
    binds.put("FORCE", yn(format.getForce())); //$NON-NLS-1$
    if (Connections.getInstance().lock(conn))
    {
      try
      {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(false);
        if (!dbUtil.execute(SETUP, binds))
        {
          Logger.fine(getClass(), dbUtil.getLastException());
        }
      }
      finally
      {
        Connections.getInstance().unlock(conn);
      }
    }
  }

  private static String yn(boolean b)
  {
    return b ? "Y" : "N"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
