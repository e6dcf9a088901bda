/*
 * Turns Swing result grids into SQL and row sources for data extracts, building on
 * BasicExtractSqlHandler. dataPrepare picks one of two paths. A database object with no grid gets
 * its SQL from the base class. Otherwise the SQL comes from the grid's result-set model, passing
 * through initSqlForQuery, scrubColList and finalizeSqlForQuery in that order, with each step
 * writing into the shared ExtractObjectSqlModel. getDataProvider later decides whether rows are
 * read straight from the grid or from a fresh run of the grid's query taken under a connection
 * lock. In both cases the grid's visible column order, headers, sizes and SQL types are kept.
 */
package oracle.dbtools.raptor.extract.models;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.BasicExtractSqlHandler;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.extract.models.ExtractObjectSqlModel;
import oracle.dbtools.extract.models.IExtractSqlHandler;
import oracle.dbtools.insight.BasicSuggestedItem;
import oracle.dbtools.insight.BasicTabCol;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.format.IResultsFormatterWrapper;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.format.ui.TableFormatterWrapper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.dbtools.util.Logger;

public class UIExtractSqlHandler extends BasicExtractSqlHandler implements
        IExtractSqlHandler {

    private static IExtractSqlHandler handler;

    /**
     * Replaces the one class-wide handler, which is shared by every instance.
     */
    public static void setHandler(IExtractSqlHandler handler) {
        UIExtractSqlHandler.handler = handler;
    }

    /**
     * Prefers the grid's default export name and falls back to the base class when the grid is not
     * a ResultSetTable or the name is null or empty.
     */
    @Override
    public String getInternalTableName(ExtractObject obj) {
        JTable table = obj.getTable();
        String retName = "";
        if(table instanceof ResultSetTable) {
            retName = ((ResultSetTable)table).getDefaultExportName();
        }
        if(retName == null || retName.length() == 0) {
            retName = super.getInternalTableName(obj);
        }
        return retName;
    }

    /**
     * Returns true only for a ResultSetTableModel grid whose SQL is null, or whose SQL differs
     * from the final SQL while a where clause is set. getFinalWhere must not return null, because
     * its length is read.
     */
    public boolean isTableDirty(ExtractObject obj) {
        boolean ret = false;
        JTable jTable = obj.getTable();
        if(jTable != null && jTable.getModel() != null && jTable.getModel() instanceof ResultSetTableModel) {
                if(((ResultSetTableModel)jTable.getModel()).getSql() != null) {
                    if(obj.getFinalWhere().length() == 0) {
                        return false;
                    }
                    if(!((ResultSetTableModel)jTable.getModel()).getSql().equals(obj.getFinalSQL())) {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
        }
        return ret;
    }

    @Override
    public IResultsFormatterWrapper getDataProvider(ExtractObject extObj)
            throws Exception {
        JTable table = extObj.getTable();
        boolean allRowsInTable = false;
        ExtractObjectSqlModel sqlModel =  extObj.getSqlModel();
        
        /*
         * Should sqlModel and sqlModel.clonedRS be closed here!
         */
        sqlModel.isExtractOwnedRS(false);
       
        // Data-file extracts and extracts with no grid are served entirely by the base class.
        if(!extObj.isTypeDataFile() && table != null) {
            if(extObj.isTableDirty()||  extObj.isExcludedColumns()) {
                // The base provider returned here is not used; only the call is made before the
                // grid-based path continues.
                super.getDataProvider(extObj);
            }
            if(table instanceof ResultSetTable) {
                // A non-ResultSetTable grid leaves this false, so it takes the re-query path
                // below.
                allRowsInTable =  ((ResultSetTable)table).allRowsFetched();          
            }
            // When the grid already holds every row, the grid itself is wrapped at the end.
            // Otherwise the query is run again so the export gets all rows and not only the
            // fetched page.
            if(!allRowsInTable) {
                Connections conns = Connections.getInstance();
                // The grid model must be a ResultSetTableModel on this path, or the cast throws.
                Connection connection = conns.getConnection(((ResultSetTableModel)table.getModel()).getConnectionName());
                /*
                 * This uses a non-open resultset that's not part of any
                 * calling context - so the caller has to close it; but there 
                 * is no way they would really know that since you need to
                 * go by way of sqlModel to get hold of it until it's set below.
                 * so have the sqlModel handle it. close it if it was created there
                 * if it is not set there then someone else will eventually close it
                 */
                String sql = ((ResultSetTableModel)table.getModel()).getModifiedSql();
                ResultSet clntRS = getClonedResultSetForTableSql(connection, sql,((ResultSetTableModel)table.getModel()).getBindMap(), ((ResultSetTableModel)table.getModel()).getBindList());
                sqlModel.setClonedRS(clntRS);
                // Ownership is claimed only when a result set was really produced. The clone is
                // null when there is no connection or the lock is not obtained.
                sqlModel.isExtractOwnedRS(clntRS != null);
                TableModel tableModel = table.getModel();
                TableColumnModel tcm = table.getColumnModel();
                TableFormatterWrapper tfw = new TableFormatterWrapper(table);
                ArrayList<Integer> mapping_a=new ArrayList<Integer>();
                List<String> header_a=new ArrayList<String>();
                int max_col_size_total = 0;
                int[] col_size = new int[tfw.getColumnCount()];
                int[] col_types = new int[tfw.getColumnCount()];
                IResultSetTableModel rsm = getBaseModel(tableModel);
                // Maps each view column to its model column, so columns the user reordered export
                // in display order. If model column 2 was dragged to the front of three, mapping_a
                // becomes [2,0,1].
                for (int i = 0; i < tfw.getColumnCount(); i++) {
                    int ind =tcm.getColumn(i).getModelIndex();
                    mapping_a.add(Integer.valueOf(ind));
                    col_size[i] =  tfw.getColumnSize(i);
                    header_a.add(tfw.getColumnName(i));
                    if (rsm!=null) {
                        col_types[i]= rsm.getColumnSqlType(ind);
                    }
                    else {
                        // Type 0 is recorded when the grid has no result-set model to report SQL
                        // types.
                        col_types[i] = 0;
                    }
                }
                // The cloned result set may be null here when no query could be run.
                return new ResultSetFormatterWrapper(sqlModel.getClonedRS(), mapping_a, header_a, col_size, col_types, sql );
            }
            return new TableFormatterWrapper(table);
        } else {
            return super.getDataProvider(extObj);
        }
    }
    /**
     * Unwraps a single TableSorter layer before checking for a result-set model, and returns null
     * for any other model.
     */
    private static IResultSetTableModel getBaseModel(TableModel btm) {
        if (btm instanceof TableSorter) {
          TableSorter ts = (TableSorter) btm;
          btm = ts.getTableModel();
        }
        if (btm instanceof IResultSetTableModel) {
          return (IResultSetTableModel) btm;
        }
        return null;
    }
    /**
     * Takes the connection lock around the query and releases it only if it was acquired. Named
     * binds win over the positional list whenever a bind map is present.
     */
    private ResultSet getClonedResultSetForTableSql(Connection conn,
            String sql, Map<String, ?> bindMap, List<?> bindList)
            throws Exception {
        ResultSet clntRS = null;
        boolean locked = false;
        try {
            if (conn != null) {
                if ((locked = Connections.getInstance().lock(conn))) {
                    if (bindMap != null) {
                        clntRS = DBUtil.getInstance(conn).executeQuery(sql,
                                bindMap);
                    } else {
                        clntRS = DBUtil.getInstance(conn).executeQuery(sql,
                                bindList);
                    }
                }
            }
        } finally {
            if (conn != null && locked) {
                Connections.getInstance().unlock(conn);
            }
        }
        return clntRS;
    }

    /**
     * The grid is read once into the local table, so a grid attached by the TimesTen branch is
     * seen only through extObj afterwards.
     */
    public void dataPrepare(ExtractObject extObj) {
        ExtractObjectSqlModel sqlModel =  extObj.getSqlModel();
        BasicDBObject dbObject = extObj.getDBObject();
        JTable table = extObj.getTable();
        
        // Type 0 with a grid, and every other type, take the query path below.
        if (extObj.getType() == 0 &&
        		extObj.getTable() == null ) {
            initSqlForDBO(extObj);
            scrubColList(extObj);
            sqlModel.isDataPrepared(true);
            sqlModel.setColumns("*");
            
            //Handle of TimesTen --> convert to ResultSetTable using sources JDBC connection
            if(extObj.getTable() == null && extObj.isSourceConnTimesTen()) {      	
            	ResultSetTable rst = new ResultSetTable();
            	
            	rst.setQuery(dbObject.getConnectionName(), extObj.getSqlForVisibleCols(),
            					sqlModel.getBindList(),sqlModel.getBindMap());
            	try {
            		rst.open(false);
            	} catch(Exception e) {
            		Logger.warn(this.getClass(), e);
            	}

            	extObj.setTable(rst);
            }
            
       } else {
            // This order matters: scrubColList and finalizeSqlForQuery read the SQL that
            // initSqlForQuery stores. The where clause is then cleared because the SQL already
            // comes from the grid.
            initSqlForQuery(extObj);
            scrubColList(extObj);
            finalizeSqlForQuery(extObj);
            sqlModel.setColumns("*");
            extObj.setWhere("");
            sqlModel.isDataPrepared(true);
       }
    }

    private void initSqlForQuery(ExtractObject extObj) {
        ExtractObjectSqlModel sqlModel =  extObj.getSqlModel();
        JTable table = extObj.getTable();
        StringBuilder cols = new StringBuilder();
        boolean hasLevelCol = false;
        int columnsSize = 0;
        // A grid without a result-set model leaves the SQL model untouched.
        if(!(table.getModel() instanceof IResultSetTableModel)) {
            return;
        }
        try {
            
            sqlModel.isVertical(((IResultSetTableModel)table.getModel()).isVerticalDisplay());
            sqlModel.setSql(((IResultSetTableModel)table.getModel()).getModifiedSql());  
            if (columnsSize == 0) {
                // A horizontal grid uses its own column headers. A vertical display transposes the
                // data, so the names come from the result-set metadata, which is 1-based.
                if(!sqlModel.isVertical()) {
                    columnsSize = table.getColumnCount();
                } else {
                    columnsSize = ((IResultSetTableModel)table.getModel()).getResultSetMetaData().getColumnCount();
                }
            }          
        for(int i = 0; i < columnsSize; i++) {
            String colName = "";
            if(!sqlModel.isVertical()) {
                colName = table.getColumnName(i);
            } else {
                colName = ((IResultSetTableModel)table.getModel()).getResultSetMetaData().getColumnName(i+1);
            }
            // Pseudo columns and SQL Developer link columns are left out of the select list
            if(!"ORA_ROWSCN".equals(colName) &&
                    !"ROWID".equals(colName) &&
                    ! "SDEV_LINK_OWNER".equals(colName) &&
                    ! "SDEV_LINK_NAME".equals(colName) &&
                    ! "SDEV_LINK_TYPE".equals(colName) &&
                    ! "SDEV_LINK_LINE".equals(colName) ) {
                if(cols.length() > 0) {
                    cols.append(",");
                }
                // Turns spaced headings back into real column names when the query text uses the
                // underscore form. For example, "PCT USED" becomes PCT_USED when the SQL contains
                // pct_used.
                if(colName.equals("TABLESPACE NAME") 
                        && (sqlModel.getSql().contains("tablespace_name") || sqlModel.getSql().contains("TABLESPACE_NAME"))) {
                    colName = "TABLESPACE_NAME";
                } else if(colName.equals("PCT USED")
                        && (sqlModel.getSql().contains("pct_used") || sqlModel.getSql().contains("PCT_USED"))) {
                    colName = "PCT_USED";
                } else if(colName.equals("PERCENT USED")
                        && (sqlModel.getSql().contains("percent_used") || sqlModel.getSql().contains("PERCENT_USED"))) {
                    colName = "PERCENT_USED";
                }
                cols.append(DBUtil.addDoubleQuote(colName));
            }
            // Checked after any renaming. A LEVEL column from a CONNECT BY query stops the
            // select-list wrapping, so the hierarchical query is kept as written.
            if("LEVEL".equals(colName) && (sqlModel.getSql().contains("CONNECT BY") || sqlModel.getSql().contains("connect by"))) {
                hasLevelCol = true;
            }
        }
        if(!hasLevelCol) {
            // For columns ID, ROWID, NAME, this gives SELECT with quoted ID and NAME FROM
            // (original SQL); the ROWID pseudo column is dropped.
            sqlModel.setSql("SELECT " + cols + " FROM (" + sqlModel.getSql() + ")");
        }
        // The raw SQL is captured after wrapping, so it includes the explicit select list.
        sqlModel.setRawSql(sqlModel.getSql());      
        sqlModel.setBindMap(((IResultSetTableModel)table.getModel()).getBindMap());
        sqlModel.setBindList(((IResultSetTableModel)table.getModel()).getBindList());
        // A query whose trimmed text starts with the marker, in any case, is flagged so later
        // steps will not wrap it.
        if(((IResultSetTableModel)table.getModel()).getModifiedSql().trim().toLowerCase().startsWith("--notextendable")) {
            sqlModel.isSqlExtendable(false);
        } else {
            sqlModel.isSqlExtendable(true);
        }
        } catch(Exception e) {
            // Any failure is only logged, which can leave the SQL model partly filled in.
            Logger.warn(this.getClass(), e);
        }

    }

    private void finalizeSqlForQuery(ExtractObject extObj) {
        ExtractObjectSqlModel sqlModel =  extObj.getSqlModel();
        // Non-extendable SQL is only padded with newlines. The LOB and non-LOB variants are
        // changed only when present.
        if(!sqlModel.isSqlExtendable()) {
            sqlModel.setSql("\n" + sqlModel.getSql() + "\n");
            if(sqlModel.getSqlLobs() != null) {
                sqlModel.setSqlLobs("\n" + sqlModel.getSqlLobs() + "\n");
            }
            if(sqlModel.getSqlNoLobs() != null) {
                sqlModel.setSqlNoLobs("\n" + sqlModel.getSqlNoLobs() + "\n");
            }
        } else {
            // Extendable SQL is wrapped as a subquery. Oracle and TimesTen sources get no alias,
            // while other sources get "as t", which many other databases require on a derived
            // table.
            if(extObj.isSourceConnOracle() || extObj.isSourceConnTimesTen()) {
                sqlModel.setSql("select * from (\n" + sqlModel.getSql() + "\n)");
                if(sqlModel.getSqlLobs() != null) {
                    sqlModel.setSqlLobs("select * from (\n" + sqlModel.getSqlLobs() + "\n)");
                }
                if(sqlModel.getSqlNoLobs() != null) {
                    sqlModel.setSqlNoLobs("select * from (\n" + sqlModel.getSqlNoLobs() + "\n)");
                }
            } else {
                sqlModel.setSql("select * from (\n" + sqlModel.getSql() + "\n) as t");
                if(sqlModel.getSqlLobs() != null) {
                    sqlModel.setSqlLobs("select * from (\n" + sqlModel.getSqlLobs() + "\n) as t");
                }
                if(sqlModel.getSqlNoLobs() != null) {
                    sqlModel.setSqlNoLobs("select * from (\n" + sqlModel.getSqlNoLobs() + "\n) as t");
                }
            }
        }
    }

    @Override
    protected void scrubColList(ExtractObject extObj, BasicTabCol colHide) {
        BasicDBObject dbObject = extObj.getDBObject();
        ExtractObjectSqlModel sqlModel =  extObj.getSqlModel();
        JTable table;
        // With no column-hide list given, an empty one is built for the source connection before
        // the base scrub runs.
        if(colHide == null) {
            colHide = new BasicTabCol(extObj.getSourceConnName());
        }
        if(extObj.isSourceConnOracle() && ! extObj.isSourceConnTimesTen()) {
            try {
                table = extObj.getTable();
                if(table != null && table.getModel() instanceof IResultSetTableModel) {
                    IResultSetTableModel rsTableModel = (IResultSetTableModel)table.getModel();
                   super.scrubColList(extObj, colHide);
                    return;
                }
            } catch(Exception e) {
                Logger.warn(this.getClass(), e);    
            }
        }
        super.scrubColList(extObj,colHide);
    }

    
    /**
     * Finds each model column's type name by matching its name, ignoring case, against the
     * metadata, using the first match. Columns with no match are left out. The TreeSet orders and
     * de-duplicates items by BasicSuggestedItem's comparison. A null model gives an empty set, and
     * an error logs and returns whatever was collected so far.
     */
    TreeSet<BasicSuggestedItem> getResultSetColumns(IResultSetTableModel model)
    {
        String col;
        TreeSet<BasicSuggestedItem> arraylist = new TreeSet<BasicSuggestedItem>();
        BasicSuggestedItem basicsuggesteditem;
        try {
          if(model != null) {
            ResultSetMetaData rsmd = model.getResultSetMetaData();

            for (int i = 0; i < model.getColumnCount(); i++) {
                col = model.getColumnName(i);
                String colName = null;
                for (int j = 1; j <= rsmd.getColumnCount();j++) {
                    if(col.equalsIgnoreCase(rsmd.getColumnName(j))) {
                        colName = rsmd.getColumnTypeName(j);
                        break;
                    }
                }
                if (colName != null) {
                    // The item's position is the 0-based model column index.
                    basicsuggesteditem = new BasicSuggestedItem("COLUMN", null, col, i);
                    basicsuggesteditem.columnType = colName;
                    arraylist.add(basicsuggesteditem);
                 }
            }


          }
        } catch(Exception e) { 
            Logger.warn(this.getClass(), e);
        }
        return arraylist;
   }
  
}
