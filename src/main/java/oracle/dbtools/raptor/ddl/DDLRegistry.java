package oracle.dbtools.raptor.ddl;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.ddl.oracle.OracleConstraintDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleDbLinkDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleFunctionDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleIndexDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleMatViewDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleOperatorDDL;
import oracle.dbtools.raptor.ddl.oracle.OraclePackageBodyDDL;
import oracle.dbtools.raptor.ddl.oracle.OraclePackageDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleProcedureDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleQueueDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleQueueTableDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleRefConstraintDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleSequenceDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleSynonymnDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleTableDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleTriggerDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleTypeDDL;
import oracle.dbtools.raptor.ddl.oracle.OracleViewDDL;
import oracle.dbtools.util.Logger;

/**
 * The DDL generators by connection type and object type (key "Oracle#TABLE"; blanks in the type
 * count as underscores, so "PACKAGE BODY" and "PACKAGE_BODY" are one). The generators of the
 * Oracle schema objects are built in; DDLRegisterSD adds the others at start-up.
 */
public final class DDLRegistry
{
  private static final Map<String, Class<? extends IObjectDDL>> s_registry = new HashMap<String, Class<? extends IObjectDDL>>();

  static
  {
    registerHandler("Oracle", "TABLE", OracleTableDDL.class);
    registerHandler("Oracle", "VIEW", OracleViewDDL.class);
    registerHandler("Oracle", "INDEX", OracleIndexDDL.class);
    registerHandler("Oracle", "SEQUENCE", OracleSequenceDDL.class);
    registerHandler("Oracle", "SYNONYM", OracleSynonymnDDL.class);
    registerHandler("Oracle", "TRIGGER", OracleTriggerDDL.class);
    registerHandler("Oracle", "TYPE", OracleTypeDDL.class);
    registerHandler("Oracle", "PACKAGE", OraclePackageDDL.class);
    registerHandler("Oracle", "PACKAGE BODY", OraclePackageBodyDDL.class);
    registerHandler("Oracle", "PROCEDURE", OracleProcedureDDL.class);
    registerHandler("Oracle", "FUNCTION", OracleFunctionDDL.class);
    registerHandler("Oracle", "MATERIALIZED VIEW", OracleMatViewDDL.class);
    registerHandler("Oracle", "DATABASE LINK", OracleDbLinkDDL.class);
    registerHandler("Oracle", "OPERATOR", OracleOperatorDDL.class);
    registerHandler("Oracle", "QUEUE", OracleQueueDDL.class);
    registerHandler("Oracle", "QUEUE TABLE", OracleQueueTableDDL.class);
    registerHandler("Oracle", "CONSTRAINT", OracleConstraintDDL.class);
    registerHandler("Oracle", "REFCONSTRAINT", OracleRefConstraintDDL.class);
  }

  private DDLRegistry()
  {
  }

  private static String normalize(String key)
  {
    return key == null ? null : key.replace(' ', '_');
  }

  /**
   * Registers the generator class of a type; one registered before for the type is replaced.
   */
  public static synchronized void registerHandler(String connType, String objectType, Class<? extends IObjectDDL> handler)
  {
    s_registry.put(normalize(BasicDBObject.getKey(connType, objectType)), handler);
  }

  public static synchronized boolean isSupported(String key)
  {
    return s_registry.containsKey(normalize(key));
  }

  /**
   * @return a new generator for the key, or null when none is registered
   */
  public static IObjectDDL getHandler(String key)
  {
    Class<? extends IObjectDDL> c;
    synchronized (DDLRegistry.class)
    {
      c = s_registry.get(normalize(key));
    }
    if (c == null)
    {
      return null;
    }
    try
    {
      return c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      Logger.warn(DDLRegistry.class, e);
      return null;
    }
  }

  /**
   * @return a new generator for the object's type, or null; an object of no known connection type
   *         counts as Oracle
   */
  public static IObjectDDL getHandler(BasicDBObject dbobj)
  {
    String connType = dbobj.getConnectionType() != null ? dbobj.getConnectionType() : "Oracle"; //$NON-NLS-1$
    return getHandler(BasicDBObject.getKey(connType, dbobj.getObjectType()));
  }
}
