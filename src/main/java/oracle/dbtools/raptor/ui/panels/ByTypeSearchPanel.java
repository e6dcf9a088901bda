/*
 * Configures the generic search panel for object search by schema and type, with no connection,
 * usage or synonym choices, and allows multiple-interval selection. Its queries read the limit
 * field when they run and drop tables that are materialized views or queue tables.
 */
package oracle.dbtools.raptor.ui.panels;

import javax.swing.ListSelectionModel;

import oracle.dbtools.parser.plsql.Query;
import oracle.dbtools.raptor.controls.search.SearchPanel;

/**
 * Search panel for database object search. It does a little more than the
 * SearchPanel, ie sets schema, type, limit. Has additional filter out for
 * MVIEWs and Queue tables among the tables.
 */

public class ByTypeSearchPanel extends SearchPanel {
  /**
   * Keeps the field default limit of 500; only the no-argument constructor raises it.
   */
  public ByTypeSearchPanel(boolean isTablespaceEnabled, boolean isMultipleSchemasEnabled) {
    super();
    setAddTableSpace(isTablespaceEnabled);
    setAddMultipleSchemas(isMultipleSchemasEnabled);
  }

  public ByTypeSearchPanel() {
    super();
    // Runs after the field initializer, so this value replaces the 500.
    limit = 99999999;
  }

  @Override
  protected boolean isAddConnection() {
    return false;
  }

  @Override
  protected boolean isAddSchema() {
    return true;
  }

  @Override
  protected boolean isAddType() {
    return true;
  }

  @Override
  protected boolean isAddUsage() {
    return false;
  }

  @Override
  protected boolean isShowSynonyms() {
    return false;
  }

  @Override
  protected int getSelectionMode() {
    return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
  }
  
  @Override
  public boolean isAddTableSpace() {
    return _isTablespaceEnabled;
  }
  
  @Override
  public boolean isAddMultipleSchemas() {
    return _isMultipleSchemasEnabled;
  }
  

  @Override
  protected Query newQuery(String schema, String type) {
    // When tablespace filtering is on, the query also receives the tablespace name; both branches
    // share the same limit and the same table filter.
    return isAddTableSpace()?new Query(schema, type, getTableSpaceName()) {
      @Override
      public int limit() {
        return ByTypeSearchPanel.this.limit;
      }
      
      
      /**
       * Constraining the query to not show MVIEWs and Queue Tables.
       */
      @Override
      public String QUERY_ALL_OBJECTS(){
        // super.QUERY_ALL_OBJECTS must end where an AND condition can follow. The NOT EXISTS
        // checks drop only rows whose object_type is TABLE and that match a materialized view or
        // queue table by name and owner, so other object types pass through.
        return super.QUERY_ALL_OBJECTS() +
        " AND NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE') "+
        "AND NOT EXISTS (SELECT 1 from all_queue_tables WHERE QUEUE_TABLE = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')";
      }
      
    }
    :new Query(schema, type) {
      @Override
      public int limit() {
        return ByTypeSearchPanel.this.limit;
      }
      /**
       * Constraining the query to not show MVIEWs and Queue Tables.
       */
      @Override
      public String QUERY_ALL_OBJECTS(){
        return super.QUERY_ALL_OBJECTS() +
        " AND NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE') "+
        "AND NOT EXISTS (SELECT 1 from all_queue_tables WHERE QUEUE_TABLE = obj.OBJECT_NAME AND OWNER = obj.OWNER and obj.object_type = 'TABLE')";
      }
    };
  }

  private int limit = 500;
  private static final long serialVersionUID = 1L;
}
