/*
 * Contract for navigator nodes that belong to a database connection, combining the IDE element,
 * locatable, object-type and connection-store roles. It also defines string keys for a shared
 * property bag. Each implementation decides which keys it answers from its own fields. The folders
 * here resolve ConnectionName from their URL, CatalogFolder resolves CATALOG and ChildFolder
 * resolves TYPE. Other keys go to an instance or a map.
 */
package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.db.model.ConnectionStoreNode;
import oracle.ide.db.model.DBObjectTypeNode;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;

public interface DatabaseElement
  extends Element, Locatable, DBObjectTypeNode, ConnectionStoreNode
{
  /**
   * Returned as the provider type by CatalogFolder, CategoryFolder and ChildFolder.
   */
  public static final String  DB_PROVIDER_TYPE        = "db";
  
  public static final String  NAME_KEY                = "NAME" ;
  public static final String  SHORT_NAME              = "SHORT_NAME" ;
  public static final String  LONG_NAME               = "LONG_NAME" ;
  public static final String  TOOLTIP                 = "TOOLTIP";
  public static final String  SCHEMA_KEY              = "SCHEMA" ;
  public static final String  TYPE_KEY                = "TYPE" ;
  public static final String  CONNECTION_NAME_KEY     = "ConnectionName" ;
  public static final String  CONNECTION_TYPE_KEY     = "ConnectionType" ;
  public static final String  INVALID_KEY             = "INVALID" ;
  public static final String  NOT_CONVERTED_KEY       = "NOT_CONVERTED" ;
  public static final String  CATALOG_KEY             = "CATALOG" ;
  public static final String  CODE_OFFSET_KEY         = "CODE_OFFSET";
  public static final String  CODE_LENGTH_KEY         = "CODE_LENGTH";
  public static final String  API_KEY                 = "API_NAME" ;
  public static final String  PLSQL_DEBUG_KEY         = "PLSQL_DEBUG";
  public static final String  PLSQL_OPTIMIZE_LEVEL_KEY = "PLSQL_OPTIMIZE_LEVEL";
  public static final String  INTERNAL_NAME_KEY       = "INTERNAL_NAME";
  @Deprecated
  public static final String  BODY_ALLOWED         = "BODY_ALLOWED";

  public static final String  HAS_BODY		     = "HAS_BODY";
  public static final String  LAST_MODIFIED        = "LAST_MODIFIED";
  /**
   * Member type string that ChildObjectElement passes to Member.getIcon when the connection type
   * supplies no icon.
   */
  public static final String  MEMBER_TYPE_KEY      = "MEMBER_TYPE";
  /**
   * ChildObjectElement reads this as a Boolean when it picks a member icon; a missing or
   * non-Boolean value is treated as not private.
   */
  public static final String  MEMBER_PRIVATE_VISIBILITY_KEY      = "MEMBER_PRIVATE_VISIBILITY_KEY";
  public static final String  OVERLOAD              = "OVERLOAD";
  
  public void setProperty( String name, Object value );
  
  /** checks for connectionName and delegates to item (name, type, schema) otherwise. */
  public Object getProperty( String name );
}
