/*
 * Turns objects and columns dragged from the database navigator into SQL text for a worksheet. The
 * text depends on a drop option that is either read from DBConfig or chosen in a prompt dialog.
 * handleDrop settles the option into the m_option field. It then either renders one template
 * statement or name list per dragged object (or per table of dragged columns), or, for option 2
 * with several items, builds a single join. The join path queries the data dictionary for foreign
 * keys linking the dragged tables, records each link as a RefPair with letter aliases, and feeds
 * columns, FROM entries and equality conditions to the SelectStatement template. The option, the
 * dialog panel and the alias generator are instance state that carries over between drops on the
 * same handler.
 */
package oracle.dbtools.raptor.controls;

import static oracle.dbtools.db.DBUtil.addDoubleQuote;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.config.WorksheetDndOptionPanel;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Displayable;

import org.stringtemplate.v4.ST;

public class OracleTableDnDHandler implements RaptorCodeEditorDnDHandler
{

    public OracleTableDnDHandler()
    {
        super();
    }

    /**
     * Returns the generated text, or null when the option dialog is cancelled; any failure during
     * generation reaches the caller wrapped in RaptorCodeEditorDnDHandlerException.
     */
    @Override
    public String handleDrop(List<Displayable> dragSelection) throws RaptorCodeEditorDnDHandlerException
    {
        return getSql(dragSelection);
    }

    /**
     * Stores the connection of the receiving worksheet; isQualifyObjectName and the current-user
     * lookups in the join path read this field, so it should be set before handleDrop runs.
     */
    @Override
    public void setWorksheetConnectionName(String connectionName)
    {
       _worksheetConnectionName = connectionName; 
    }
    
    /**
     * A stored DRAG_N_DROP_PROMPT of 0 means the user is asked on every drop; any other value
     * means the saved DRAG_N_DROP_CHOICES is used without a dialog.
     */
    protected boolean isOptionPromptRequired() {
        DBConfig p = DBConfig.getInstance();
        return p.getInt("DRAG_N_DROP_PROMPT") == 0;
    }
    
    /**
     * Settles the option first, then either runs the join path or renders each item separately and
     * joins the pieces with a delimiter. A null or empty selection yields an empty string without
     * any prompt.
     */
    protected String getSql(List<Displayable> dragSelection) throws RaptorCodeEditorDnDHandlerException
    {
        String objectType = null;
        StringBuilder result = new StringBuilder();
        try
        {
            if (dragSelection != null && dragSelection.size() > 0) {
                // type of the first dragged object, handed to the option prompt
                if (dragSelection.get(0) instanceof ObjectNode)
                {
                    objectType = (String) ((ObjectNode) dragSelection.get(0)).getProperty("TYPE");
                }
                else if (dragSelection.get(0) instanceof ChildObjectElement)
                {
                    objectType = (String) ((ChildObjectElement) dragSelection.get(0)).getProperty("TYPE");
                }
                 
                // The option goes into m_option rather than being passed along, because the
                // per-object getSql overload and the template builders read that field.
                if (isOptionPromptRequired())
                {
                    m_option = getOption(dragSelection, objectType);
                }
                else
                {
                    DBConfig p = DBConfig.getInstance();
                    m_option = p.getInt("DRAG_N_DROP_CHOICES");
                }

                // A cancelled dialog gives null rather than an empty string, so the caller inserts
                // nothing.
                if (m_option == CANCELED)
                {
                    return null;
                }            
                // Option 2 is the join; with a single item it falls through to the per-object
                // branch, where the switch in the other getSql has no case 2 and renders an empty
                // string.
                if (m_option == 2 && dragSelection.size() > 1)
                {
                    result.append(getJoinStatement(dragSelection));
                    
                }
                else
                {
                    // appendComma becomes true after the first rendered piece, so the delimiter is
                    // written only between pieces, e.g. three tables under option 6 give
                    // EMP,DEPT,BONUS.
                    boolean appendComma = false;
                    boolean objectsDropped = false;
                    boolean childObjectsDropped = false;
                    String delim = "";
                    
                    // child objects are included in an array list so that we have the columns in the correct order
                    HashMap<String, ArrayList<ChildObjectElement>> childObjectList = new HashMap<String, ArrayList<ChildObjectElement>>();
                    for (Iterator<Displayable> iter = dragSelection.iterator(); iter.hasNext();)
                    {
                        Object o = iter.next();
                        if (o instanceof ObjectNode)
                        {
                            objectsDropped = true;
                            ObjectNode dragNode = (ObjectNode) o;
                            // The node is opened before its column children are listed from its
                            // node instance.
                            dragNode.ensureOpen();
                            String[] cols = null;
                            String objectName = dragNode.getSchemaName();
                            String tabName = dragNode.getObjectName();
                    
                            // views and materialized views list their columns under their own child types
                            List<DBChildInstance> listColumns = null;
                            String type = (String) dragNode.getProperty("TYPE");
                            if (type.equals("VIEW"))
                            {
                                listColumns = dragNode.getNodeInstance().listChildren("VIEW_COLUMN");
                            }
                            else if (type.equals("MATERIALIZED VIEW"))
                            {
                                listColumns = dragNode.getNodeInstance().listChildren("MV_COLUMN");
                            }
                            else
                            {
                                listColumns = dragNode.getNodeInstance().listChildren("COLUMN");
                            }
                            // With no column children cols stays null; the builders then pass null
                            // as the column list, and the insert builder creates no bind
                            // placeholders.
                            if (listColumns != null && listColumns.size() > 0)
                            {
                                int i = 0;
                                cols = new String[listColumns.size()];
                                for (Iterator<DBChildInstance> it = listColumns.iterator(); it.hasNext();)
                                {
                                    DBChildInstance child = it.next();
                                    cols[i++] = addDoubleQuote((String) child.getProperty("NAME")); // add double quotes
                                                                                                    // to quote the
                                                                                                    // names
                                }
                            }
                            // Option 6 puts names on one line separated by commas; every other
                            // option separates the pieces with a newline followed by a space.
                            delim = (m_option == 6) ? "," : DefaultRaptorCodeEditorDnDHandler.NL + " ";
                            if (appendComma)
                            {
                                result.append(delim);
                            }
                            appendComma = true;
                            // Schema and object name are passed unquoted because the builders
                            // quote them, while the column names were already quoted above.
                            result.append(getSql(objectName, tabName, cols));
                        }
                        else if (o instanceof ChildObjectElement)
                        {
                            // childObjectsDropped is set only when a column element arrives before
                            // any whole object has been seen.
                            if (!objectsDropped)
                            {
                                childObjectsDropped = true;
                            }
                            ChildObjectElement child = (ChildObjectElement) o;
                            String cname = (String) child.getProperty("COLUMN_NAME");
                            String objectName = (String) child.getProperty("OBJECT_NAME");
                            String type = (String) child.getProperty("PARENT_TYPE");
                            // The key joins schema, parent type and object name with dots, e.g.
                            // schema S, type T, object O give S.T.O, so all columns of one table
                            // end up in one list and one statement.
                            String hashKey = (String) child.getProperty("SCHEMA") + "." + type + "." + objectName;
                            ArrayList<ChildObjectElement> colList = childObjectList.get(hashKey);
                            if (colList == null)
                            {
                                colList = new ArrayList<ChildObjectElement>();
                                colList.add(child);
                                childObjectList.put(hashKey, colList);
                            }
                            else
                            {
                                colList.add(child);
                            }
                        }
                    }
                    
                    // append child result from entry set of maps
                    if (childObjectsDropped)
                    {
                        // HashMap iteration order is unspecified, so with columns from several
                        // tables the order of the generated statements need not follow the drag
                        // order.
                        for (Map.Entry<String, ?> entry : childObjectList.entrySet())
                        {
                            ArrayList<ChildObjectElement> list = childObjectList.get(entry.getKey());
                            String[] cols = new String[list.size()];
                            int i = 0;
                            String tabName = "";
                            String schemaName = "";
                            for (Iterator<ChildObjectElement> iter = list.iterator(); iter.hasNext();)
                            {
                                ChildObjectElement child = iter.next();
                                String cname = (String) child.getProperty("COLUMN_NAME");
                                cname = addDoubleQuote(cname);
                                // All elements of one list share the same schema and object,
                                // because both are part of the key, so the values taken from the
                                // last element stand for the whole group.
                                tabName = (String) child.getProperty("OBJECT_NAME");
                                tabName = addDoubleQuote(tabName);
                                schemaName = (String) child.getProperty("SCHEMA");
                                cols[i++] = cname;
                            }
                            if (appendComma)
                            {
                                // Same delimiter rule as for whole objects: a comma under option
                                // 6, otherwise a newline and a space.
                                delim = (m_option == 6) ? "," : DefaultRaptorCodeEditorDnDHandler.NL + " ";
                                result.append(delim);
                            }
                            appendComma = true;
                            result.append(getSql(schemaName, tabName, cols));
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, whether from navigator calls, dictionary queries or templates, is
            // wrapped so callers see one checked exception type.
            throw new RaptorCodeEditorDnDHandlerException(ex);
        }
        String ret = result.toString();
        if (ret == null)
        {
            ret = "";
        }

        return ret;
    }
    
    /**
     * Shows the option dialog and returns the chosen option, or CANCELED. The panel starts from
     * the saved prompt setting and the saved choice.
     */
    protected int getOption(List<Displayable> dragSelection, String objectType)
    {
        DBConfig p = DBConfig.getInstance();
        m_panel = new WorksheetDndOptionPanel();
        m_panel.setPrompt(p.getInt("DRAG_N_DROP_PROMPT"));
        m_panel.setDragType(p.getInt("DRAG_N_DROP_CHOICES"));
        int option = m_panel.getDragType();

        // Join is offered only when more than one item is dragged. With a single item, a saved
        // choice of join (2) is switched to select (1), so the dialog does not start on an option
        // that cannot apply.
        if (dragSelection != null && dragSelection.size() > 1)
        {
            m_panel.enableJoin();
        }
        else
        {
                m_panel.disableJoin();
                // In case we drag a single object then disable join and set option to
            // select 
                if (option == 2 || option == 1)
                {
                    m_panel.setDragType(1);
                }
        }
        
        // A cancel only marks the panel; the code after showPanelAsDialog reads that mark to
        // decide between CANCELED and the panel's choice.
        ActionListener L = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JEWTDialog dlg = (JEWTDialog) e.getSource();
                if (dlg.isCancelled())
                {
                    m_panel.setCancel(true);
                    return;
                }
                // Only "apply" stores anything: the choice goes into m_option and
                // DRAG_N_DROP_CHOICES, the prompt setting into DRAG_N_DROP_PROMPT.
                if (e.getActionCommand().equalsIgnoreCase("apply"))
                {
                                // save the option and the prompt setting for future runs
                    DBConfig p = DBConfig.getInstance();
                    m_panel.setCancel(false);
                    m_option = m_panel.getDragType();
                    p.putInt("DRAG_N_DROP_CHOICES", m_option);
                    p.putInt("DRAG_N_DROP_PROMPT", m_panel.getPrompt());
                    dlg.closeDialog(true);
                }
            }
        };
        
        String title = PreferencesArb.getString("DND_LABEL");
        // The panel is read right after this call, so the result depends on this call returning
        // only once the dialog has closed.
        UIUtils.showPanelAsDialog(m_panel, title, L, true);
        if (m_panel.isCanceled())
        {
            // a cancelled dialog is reported as -911
            option = CANCELED;
        }
        else
        {
            // The returned value comes from the panel, the same value the apply handler stored in
            // m_option and DRAG_N_DROP_CHOICES.
            option = m_panel.getDragType(); 
        }
        return option;
    }
    
    
    /**
     * @param schemaName - may be null
     * @param objectName
     * @param cols - may be null
     * @return the text to insert for the current option
     */
    protected String getSql(String schemaName, String objectName, String[] cols)
    {
        StringBuilder toBeInserted = new StringBuilder();
        // The qualify decision is taken before any prompt below, and only from the worksheet
        // connection and the schema.
        boolean qualifyObjectName = isQualifyObjectName(_worksheetConnectionName, schemaName, m_option);
        // An m_option of 0 means no choice has been made yet, e.g. when this overload is reached
        // without the list-based getSql setting it. The prompt then runs without a selection, so
        // join is disabled.
        if (m_option == 0)
        {
            m_option = getOption(null, null);
        }
        switch (m_option)
        {
        // Options map to templates as 1 select, 3 insert, 4 update and 5 delete; option 6 inserts
        // names only.
        case 1:
            return buildSelectStatement(schemaName, objectName, cols, qualifyObjectName);
        case 3:
            return buildInsertStatement(schemaName, objectName, cols, qualifyObjectName);
        case 4:
            return buildUpdateStatement(schemaName, objectName, cols, qualifyObjectName);
        case 5:
            return buildDeleteStatement(schemaName, objectName, cols, qualifyObjectName);
        case 6:
            // When this handler is an OracleColumnDnDHandler, the names are the column names, each
            // prefixed with the schema when qualifying, joined by a comma and a space. The
            // trailing separator is cut off, e.g. A, B, becomes A, B.
            if (this instanceof OracleColumnDnDHandler)
            {
                StringBuilder cList = new StringBuilder();
                for (String col : cols)
                {
                    cList.append(qualifyObjectName ? schemaName + "." + col : col);
                    cList.append(", ");
                }
                return cList.length() > 0 ? cList.substring(0, cList.length() - 2) : "";
            }
            // Otherwise only the object name is written, schema-qualified when asked; here it is
            // left unquoted, unlike in the statement builders.
            toBeInserted.append(qualifyObjectName ? schemaName + "." + objectName : objectName);
            return toBeInserted.toString();
        // Any other option, 2 included, yields an empty string.
        default:
            return toBeInserted.toString();
        }
    }

    /**
     * Asks the registry with the worksheet connection field and the schema; being protected, this
     * hook can be overridden to decide qualification differently.
     */
    protected boolean isQualifyObjectName(String connName, String schemaName, int option)
    {
        return RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(_worksheetConnectionName, schemaName);
    }


    /**
     * Fills objectNames with the quoted object name, written as quoted schema dot quoted object
     * when qualifying, and colList with cols. Returns null when the registry has no Oracle
     * SelectStatement template.
     */
    private String buildSelectStatement(String schemaName, String objectName, String[] cols,
            boolean qualifyObjectName)
    {
        String sql = null;
        ST st = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "SelectStatement");
        if (st != null)
        {
            if (qualifyObjectName)
            {
                st.add("objectNames", addDoubleQuote(schemaName) + "." + addDoubleQuote(objectName));
            }
            else
            {
                st.add("objectNames", addDoubleQuote(objectName));
            }
            st.add("colList", cols);
            sql = st.render();
        }
        return sql;
    }

    /**
     * Creates one bind placeholder per column, numbered from zero and matching colList by
     * position, e.g. three columns give :v0, :v1, :v2. With null cols the placeholder list is
     * empty while colList is null.
     */
    private String buildInsertStatement(String schemaName, String objectName, String[] cols, boolean qualifyObjectName)
    {
        String sql = null;
        ST st = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "InsertStatement");
        if (st != null)
        {
            List<String> valList = new ArrayList<String>();
            for (int i = 0; cols != null && i < cols.length; ++i)
            {
                valList.add(":v" + i);
            }
            if (qualifyObjectName)
            {
                st.add("tableName", addDoubleQuote(schemaName) + "." + addDoubleQuote(objectName));
            }
            else
            {
                st.add("tableName", addDoubleQuote(objectName));
            }
            st.add("valList", valList);
            st.add("colList", cols);
            sql = st.render();
        }

        return sql;
    }

    /**
     * Each column becomes a condition of the form col = :vN in column order, e.g. ID and NAME give
     * ID = :v0 and NAME = :v1. With null cols, colList stays null and the template receives null.
     */
    private String buildDeleteStatement(String schemaName, String objectName, String[] cols, boolean qualifyObjectName)
    {
        String sql = null;
        ST st = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "DeleteStatement");
        if (st != null)
        {
            int i = 0;
            List<String> colList = null;
            if (cols != null)
            {
                colList = new ArrayList<String>();
                for (String col : cols)
                {
                    colList.add(col + " = :v" + i++);
                }
            }
            if (qualifyObjectName)
            {
                st.add("tableName", addDoubleQuote(schemaName) + "." + addDoubleQuote(objectName));
            }
            else
            {
                st.add("tableName", addDoubleQuote(objectName));
            }
            st.add("colList", colList);
            sql = st.render();
        }

        return sql;
    }

    /**
     * The column list is built exactly as for delete but rendered through the UpdateStatement
     * template; numbering restarts at :v0 on every call.
     */
    private String buildUpdateStatement(String schemaName, String objectName, String[] cols, boolean qualifyObjectName)
    {
        String sql = null;
        ST st = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "UpdateStatement");
        if (st != null)
        {
            int i = 0;
            List<String> colList = null;
            if (cols != null)
            {
                colList = new ArrayList<String>();
                for (String col : cols)
                {
                    colList.add(col + " = :v" + i++);
                }
            }
            if (qualifyObjectName)
            {
                st.add("tableName", addDoubleQuote(schemaName) + "." + addDoubleQuote(objectName));
            }
            else
            {
                st.add("tableName", addDoubleQuote(objectName));
            }
            st.add("colList", colList);
            sql = st.render();
        }

        return sql;
    }
    
    /**
     * Matches by object name only, with exact case; the schemas of the dragged nodes are not
     * compared, so same-named tables in different schemas all count as dragged.
     */
    private boolean objInDragList(String objName, List<ObjectNode> dragList)
    {
        if (objName != null && dragList != null)
        {
            for (Iterator<ObjectNode> it = dragList.iterator(); it.hasNext();)
            {
                ObjectNode o = it.next();
                if (o.getObjectName().equals(objName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses an alias already given to owner.table. It searches refPairList (pairs from objects
     * handled earlier) first, then refPairListLocal (pairs found so far for the current object),
     * and within each pair checks the primary side before the referencing side. Only a table found
     * in neither list draws a new alias, so a table joined through several keys keeps one alias.
     */
    private String getAlias(String owner, String table, List<RefPair> refPairList, List<RefPair> refPairListLocal)
    {
        // Nothing to search, so a fresh alias is drawn.
        if ((refPairList == null || refPairList.size() == 0) && 
                (refPairListLocal == null || refPairListLocal.size() == 0))
        {
            return getAliasGenerator().getNextAlias();
        }
        else
        {
            String alias = null;
            ListIterator<RefPair> it = null;
            if (refPairList != null) it = refPairList.listIterator();
            ListIterator<RefPair> itLocal = null;
            if (refPairListLocal != null) itLocal = refPairListLocal.listIterator();
            RefPair pair = null;
            while (it != null && it.hasNext())
            {
                pair = it.next();
                if (owner.equals(pair.getPrimTableOwner()) && table.equals(pair.getPrimTable()))
                {
                    alias = pair.getPrimAlias();
                    break;
                }
                else if (owner.equals(pair.getRefTableOwner()) && table.equals(pair.getRefTable()))
                {
                    alias = pair.getRefAlias();
                    break;
                }
            }
            while (alias == null && itLocal != null && itLocal.hasNext())
            {
                pair = itLocal.next();
                if (owner.equals(pair.getPrimTableOwner()) && table.equals(pair.getPrimTable()))
                {
                    alias = pair.getPrimAlias();
                    break;
                }
                else if (owner.equals(pair.getRefTableOwner()) && table.equals(pair.getRefTable()))
                {
                    alias = pair.getRefAlias();
                    break;
                }
            }
            if (alias == null)
            {
                alias = getAliasGenerator().getNextAlias();
            }
            return alias;

        }
    }

    /**
     * The generator is created lazily and kept in m_aliasGen for the handler's lifetime; it is not
     * reset between drops, so a later join continues the letter sequence.
     */
    private AliasGenerator getAliasGenerator()
    {
        if (m_aliasGen == null)
        {
            m_aliasGen = new AliasGenerator();
        }
        return m_aliasGen;
    }

    /**
     * Builds one RefPair from a foreign key. constraintName with pearedSchemaName selects the
     * referenced key's columns (the primary side), and pearedConstraintName with schemaName
     * selects the referencing key's columns. Returns null when the referenced key has no columns
     * or its table was not dragged, so only links among dragged objects are produced.
     */
    private RefPair getRefPairsFromConsName(String connName, String schemaName, String objectName, String constraintName, String pearedConstraintName, String pearedSchemaName, List<ObjectNode> objectsFromDrag, List<RefPair> refPairs, List<RefPair> refPairList)
            throws SQLException
    {
        // Both queries list constraint columns by constraint and owner in key position order, so
        // the i-th primary column lines up with the i-th referencing column when conditions are
        // built.
        String columnQuery = "select table_name, column_name from all_cons_columns where constraint_name = ? and owner = ? order by position";
        String refColumnQuery = "select table_name, column_name from all_cons_columns where constraint_name = ? and owner = ? order by position";

        List<Object> colSqlParams = new ArrayList<Object>();
        colSqlParams.add(constraintName);
        colSqlParams.add(pearedSchemaName);
        List<Object> refColSqlParams = new ArrayList<Object>();
        refColSqlParams.add(pearedConstraintName);
        refColSqlParams.add(schemaName);

        RefPair refPair = null;
        DBUtil util = DBUtil.getInstance(connName);
        String table_name = null;
        ArrayList<String> columns = null;
        ArrayList<String> refColumns = null;
        ResultSet rs = null;

        try
        {
            // for primary key columns
            columns = new ArrayList<String>();
            refColumns = new ArrayList<String>();

            rs = util.executeQuery(columnQuery, colSqlParams);
            if (rs.next())
            {
                table_name = rs.getString(1);
                if (objInDragList(table_name, objectsFromDrag) == false)
                {
                    return refPair;
                }
                columns.add(rs.getString(2));
                while (rs.next())
                {
                    table_name = rs.getString(1);
                    if (objInDragList(table_name, objectsFromDrag) == false)
                    {
                        return refPair;
                    }
                    columns.add(rs.getString(2));
                }
            }
            else
            {
                return refPair;
            }

            refPair = new RefPair();
            refPair.setPrimTable(table_name);
            refPair.setPrimTableOwner(pearedSchemaName);
            // The primary table gets the alias it already has in an earlier pair, or a new one.
            String alias = getAlias(pearedSchemaName, table_name, refPairs, refPairList);
            refPair.setPrimAlias(alias);
            refPair.setPrimConstName(constraintName);
            refPair.setPrimCols(columns);

            // The first result set is closed before the variable is reused; the finally block
            // closes only the set current at that point, which also covers the early returns.
            DBUtil.closeResultSet(rs);

            rs = util.executeQuery(refColumnQuery, refColSqlParams);
            if (rs != null && rs.next())
            {
                table_name = rs.getString(1);
                refColumns.add(rs.getString(2));
                while (rs.next())
                {
                    table_name = rs.getString(1);
                    refColumns.add(rs.getString(2));
                }
            }
            // If the second query returns no rows, table_name still holds the primary table's name
            // and refColumns stays empty.
            refPair.setRefTable(table_name);
            refPair.setRefTableOwner(schemaName);
            // A key whose both sides are the same owner and table shares one alias instead of
            // drawing a second one.
            if (refPair.getPrimTableOwner().equals(refPair.getRefTableOwner())
                    && refPair.getPrimTable().equals(refPair.getRefTable()))
            {
                alias = refPair.getPrimAlias();
            }
            else
            {
                alias = getAlias(schemaName, table_name, refPairs, refPairList);
            }
            refPair.setRefAlias(alias);
            refPair.setRefConstName(pearedConstraintName);
            refPair.setRefCols(refColumns);
        }
        finally
        {
            DBUtil.closeResultSet(rs);
        }
        return refPair;
    }

    /**
     * Holds one foreign-key link. The prim fields describe the referenced table (owner, name,
     * constraint, key columns, alias), and the ref fields describe the table holding the foreign
     * key. Plain getters return names as stored, while the Quoted getters pass them through
     * addDoubleQuote; code comparing with FROM entries or column prefixes uses the quoted forms.
     */
    private static class RefPair
    {

        private String ref_Tab_Owner;
        private String ref_TableName;
        private String ref_Constraint_Name;
        private ArrayList<String> ref_Tab_Col;
        private String ref_Tab_Alias;
        
        private String prim_Tab_Owner;
        private String prim_TableName;
        private String prim_Constraint_Name;
        private ArrayList<String> prim_Tab_Col;
        private String prim_Tab_Alias;
        
        String getRefTableOwner()
        {
            return ref_Tab_Owner;
        }
        
        String getQuotedRefTableOwner()
        {
            return addDoubleQuote(ref_Tab_Owner);
        }
        
        String getRefTable()
        {
            return ref_TableName;
        }
        
        String getQuotedRefTable()
        {
            return addDoubleQuote(ref_TableName);
        }
        
        String getRefConstName()
        {
            return ref_Constraint_Name;
        }
        
        ArrayList<String> getRefCols()
        {
            return ref_Tab_Col;
        }
        
        String getRefAlias()
        {
            return ref_Tab_Alias;
        }
        
        String getPrimTableOwner()
        {
            return prim_Tab_Owner;
        }
        
        String getQuotedPrimTableOwner()
        {
            return addDoubleQuote(prim_Tab_Owner);
        }
        
        String getPrimTable()
        {
            return prim_TableName;
        }
        
        String getQuotedPrimTable()
        {
            return addDoubleQuote(prim_TableName);
        }
        
        ArrayList<String> getPrimCols()
        {
            return prim_Tab_Col;
        }
        
        String getPrimAlias()
        {
            return prim_Tab_Alias;
        }
        
        String getPrimConstName()
        {
            return prim_Constraint_Name;
        }

        void setRefTableOwner(String owner)
        {
            this.ref_Tab_Owner = owner;
        }
        
        void setRefTable(String refTable)
        {
            this.ref_TableName = refTable;
        }
        
        void setRefConstName(String constName)
        {
            this.ref_Constraint_Name = constName;
        }
        
        void setRefCols(ArrayList<String> refCols)
        {
            this.ref_Tab_Col = refCols;
        }
        
        /**
         * Appends to the list given by setRefCols; no list is created here, so setRefCols must run
         * first.
         */
        void addRefCol(String col)
        {
            this.ref_Tab_Col.add(col);
        }
        
        void setRefAlias(String alias)
        {
            this.ref_Tab_Alias = alias;
        }
        
        void setPrimTableOwner(String owner)
        {
            this.prim_Tab_Owner = owner;
        }
        
        void setPrimTable(String primTable)
        {
            this.prim_TableName = primTable;
        }
        
        /**
         * Appends to the list given by setPrimCols, which must have been set first.
         */
        void addPrimCol(String col)
        {
            this.prim_Tab_Col.add(col);
        }
        
        void setPrimCols(ArrayList<String> primCols)
        {
            this.prim_Tab_Col = primCols;
         }

        void setPrimAlias(String alias)
        {
            this.prim_Tab_Alias = alias;
        }
    
        void setPrimConstName(String primConstName)
        {
            this.prim_Constraint_Name = primConstName;
        }
        
        /**
         * Joins alias, table name and column with dots, e.g. alias A, table EMP and column ID give
         * A.EMP.ID.
         */
        String getQualifiedPrimTableCol(String col)
        {
            return prim_Tab_Alias + "." + prim_TableName + "." + col;
        }
        
        String getQualifiedRefTableCol(String col)
        {
            return ref_Tab_Alias + "." + ref_TableName + "." + col;
        }
    
    }

    /**
     * Finds the foreign keys declared on owner.objectName (constraint_type 'R') whose referenced
     * constraint is not one of that same table's constraints, and turns each into a RefPair. Keys
     * whose referenced table was not dragged yield null and are skipped. Returns null, not an
     * empty list, when no pair remains.
     */
    private List<RefPair> getRefPairsForObjectName(String connectionName, String schemaName, String objectName, List<ObjectNode> objectsFromDrag, List<RefPair> refPairs)
            throws SQLException
    {
        String selectColumn = "select constraint_name, r_constraint_name, r_owner "
                + "  from all_constraints c "
                + "where constraint_type = 'R' "
                + " and table_name = ? "
                + " and owner = ?"
                + " and r_constraint_name not in (select constraint_name " + " from all_constraints " + "where table_name = ? " + "  and   owner = ?)";
        // The four bind values follow placeholder order: table and owner for the outer query, then
        // the same pair for the subquery.
        List<Object> colSqlParams = new ArrayList<Object>();
        colSqlParams.add(objectName);
        colSqlParams.add(schemaName);
        colSqlParams.add(objectName);
        colSqlParams.add(schemaName);

        DBUtil util = DBUtil.getInstance(connectionName);
        ResultSet rs = null;
        List<RefPair> refPairList = null;
        RefPair refPair = null;
        String constraintName = null;
        String pearedConstraintName = null;
        String pearedSchemaName = null;
        rs = util.executeQuery(selectColumn, colSqlParams);

        if (rs != null)
        {
            try
            {
                while (rs.next())
                {
                    constraintName = rs.getString(1);
                    pearedConstraintName = rs.getString(2);
                    pearedSchemaName = rs.getString(3);

                    // the referenced constraint is the primary side of the pair
                    refPair = getRefPairsFromConsName(connectionName, schemaName, objectName, pearedConstraintName, constraintName, pearedSchemaName, objectsFromDrag, refPairs, refPairList);
                    if (refPair != null)
                    {
                        if (refPairList == null)
                        {
                            refPairList = new ArrayList<RefPair>();
                        }
                        refPairList.add(refPair);
                    }
                }
            }
            finally
            {
                DBUtil.closeResultSet(rs);
            }
        }
        return refPairList;
    }

    /**
     * Looks only at the primary (referenced) side of each pair, comparing its quoted table name
     * with objectName exactly as given. A null or empty list gives false.
     */
    private boolean isObjectPartOfRefPair(String objectName, List<RefPair> refPairList)
    {
        RefPair pair = null;
        if (refPairList != null && refPairList.size() > 0)
        {
            for (int i = 0; i < refPairList.size(); i++)
            {
                pair = refPairList.get(i);
                if (pair.getQuotedPrimTable().equals(objectName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists the columns of owner.objectName from all_tab_columns, each prefixed for a select list.
     * The prefix is quoted schema dot quoted table dot when the schema differs from the worksheet
     * user, otherwise quoted table dot. The query has no ORDER BY, so column order is whatever the
     * dictionary view returns.
     */
    private List<String> getTableColumns(String connectionName, String schemaName, String objectName)
            throws SQLException
    {
        String selectColumn = "select column_name from all_tab_columns where table_name=? AND owner = ?";
        List<Object> colSqlParams = new ArrayList<Object>();
        colSqlParams.add(objectName);
        colSqlParams.add(schemaName);
        List<String> columns = new ArrayList<String>();
        DBUtil util = DBUtil.getInstance(connectionName);
        ResultSet rs = null;
        String col = null;
        String tableName = null;

        // see if user name if not don't prepend the owner name to the table
        String userName = null;
        try
        {
            Connections conns = Connections.getInstance();
            userName = conns.getConnection(_worksheetConnectionName).getMetaData().getUserName();
        }
        catch (Exception e)
        {
            // A failed user lookup is only logged; userName stays null, and any non-null schema
            // then counts as different, so the table is schema-qualified.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        if (schemaName != null && schemaName.equals(userName) == false)
        {
            tableName = addDoubleQuote(schemaName) + "." + addDoubleQuote(objectName) + ".";
        }
        else
        {
            tableName = addDoubleQuote(objectName) + ".";
        }

        rs = util.executeQuery(selectColumn, colSqlParams);

        if (rs != null)
        {
            try
            {
                while (rs.next())
                {
                    col = rs.getString(1);
                    columns.add(tableName + addDoubleQuote(col));
                }
            }
            finally
            {
                DBUtil.closeResultSet(rs);
            }
        }
        return columns;
    }

    /**
     * Checks whether owner.objName is absent from FROM entries shaped as [owner.]table alias, as
     * getRefTables builds them. An entry with an owner must match both owner and name, while an
     * entry without one matches on name alone. A null list counts as not unique.
     */
    private boolean isObjUnique(String owner, String objName, List<String> fromObjects)
    {
        if (fromObjects == null)
        {
            return false;
        }
        String eleName = null;
        int index = -1;
        Iterator<String> it = fromObjects.iterator();
        String fromOwner = null;
        String fromObjName = null;
        while (it != null && it.hasNext())
        {
            eleName = it.next();
            // The object name ends at the first space, which separates it from the alias, e.g. O.T
            // A gives owner O and name T, and T A gives name T with no owner.
            index = eleName.indexOf(".");
            if (index < 0)
            {
                fromOwner = null;
                fromObjName = eleName.substring(0, eleName.indexOf(" "));
            }
            else
            {
                fromOwner = eleName.substring(0, index);
                fromObjName = eleName.substring(eleName.indexOf(".") + 1, eleName.indexOf(" "));
            }
            if (fromOwner != null)
            {
                if (fromOwner.equals(owner))
                {
                    if (fromObjName.equals(objName))
                    {
                        return false;
                    }
                }
            }
            else
            {
                if (fromObjName.equals(objName))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the FROM entries for all linked tables. For each pair it adds the referencing table,
     * then the referenced one, each written as [owner.]table alias and only if not already listed.
     * The owner is omitted when it equals the display name of userName, ignoring case; with a null
     * userName no owner is written at all.
     */
    private List<String> getRefTables(List<RefPair> refPairList, String userName)
    {
        List<String> refTables = new ArrayList<String>();

        Iterator<RefPair> it = refPairList.iterator();
        RefPair pair = null;
        StringBuilder entry = new StringBuilder();
        while (it != null && it.hasNext())
        {    
            pair = it.next();
            
            // One builder is reused for every entry, so it is cleared before each entry is
            // assembled.
            entry.delete(0, entry.length());
            if (isObjUnique(pair.getQuotedRefTableOwner(), pair.getQuotedRefTable(), refTables))
            {
                if (userName != null && !(Connections.getDisplayName(userName).equalsIgnoreCase(pair.getRefTableOwner())))
                {
                    entry.append(pair.getQuotedRefTableOwner());
                    entry.append(".");
                }
                entry.append(pair.getQuotedRefTable());
                entry.append(" ");
                entry.append(pair.getRefAlias());
                refTables.add(entry.toString());
            }

            entry.delete(0, entry.length());
            if (isObjUnique(pair.getQuotedPrimTableOwner(), pair.getQuotedPrimTable(), refTables))
            {
                if (userName != null && !(Connections.getDisplayName(userName).equalsIgnoreCase(pair.getPrimTableOwner())))
                {
                    entry.append(pair.getQuotedPrimTableOwner());
                    entry.append(".");
                }
                entry.append(pair.getQuotedPrimTable());
                entry.append(" ");
                entry.append(pair.getPrimAlias());
                refTables.add(entry.toString());
            }
        }
        return refTables;
    }

    /**
     * One equality condition of the join: col1 is an alias-qualified key column of the referenced
     * table, and col2 the matching column of the referencing table. Lists of these reach the
     * template as condList.
     */
    private static class CondObj
    {
        private String col1;
        private String col2;

        public String getCol1()
        {
            return this.col1;
        }

        public String getCol2()
        {
            return this.col2;
        }

        void setCol1(String col)
        {
            this.col1 = col;
        }

        void setCol2(String col)
        {
            this.col2 = col;
        }
    }

    /**
     * Pairs key columns by position within each RefPair, e.g. primary alias A with columns X, Y
     * and referencing alias B with columns P, Q give A.X with B.P and A.Y with B.Q (column names
     * quoted). Differing column counts raise IllegalStateException naming the referencing table.
     * Returns null when no condition results.
     */
    private List<CondObj> getConditionList(List<RefPair> refPairList)
    {
        List<CondObj> condObjList = null;
        Iterator<RefPair> it = refPairList.iterator();
        RefPair pair = null;
        List<String> primColList = null;
        List<String> refColList = null;
        Iterator<String> colIt1 = null;
        Iterator<String> colIt2 = null;
        CondObj condObj = null;
        while (it != null && it.hasNext())
        {
            pair = it.next();
            primColList = pair.getPrimCols();
            refColList = pair.getRefCols();
            if (primColList.size() != refColList.size())
            {
                throw new IllegalStateException(MessageFormat.format(Messages.getString("DnDDropGenerator.19"), //$NON-NLS-1$
                        primColList.size(), refColList.size(), pair.getRefTableOwner() + "." + pair.getRefTable()));
            }
            colIt1 = primColList.iterator();
            colIt2 = refColList.iterator();
            while (colIt1 != null && colIt2 != null && colIt1.hasNext() && colIt2.hasNext())
            {
                if (condObjList == null)
                {
                    condObjList = new ArrayList<CondObj>();
                }
                condObj = new CondObj();
                condObj.setCol1(pair.getPrimAlias() + "." + addDoubleQuote(colIt1.next()));
                condObj.setCol2(pair.getRefAlias() + "." + addDoubleQuote(colIt2.next()));
                condObjList.add(condObj);
            }
        }
        return condObjList;
    }

    /**
     * Passes the column list, the FROM entries, a cond flag that is true only when conditions
     * exist, and the conditions to the template. The rendered text is trimmed, and a dangling AND
     * just before the closing semicolon is cut, e.g. A.X = B.P AND ; becomes A.X = B.P;.
     */
    private String constructJoinSQL(List<String> columns, List<String> fromObjects, List<CondObj> condObjList)
    {
        ST st = null;
        String rc = null;
        st = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "SelectStatement");
        st.add("colList", columns);
        st.add("objectNames", fromObjects);
        st.add("cond", condObjList != null && condObjList.size() > 0);
        st.add("condList", condObjList);
        rc = st.render().trim();
        if (rc.endsWith(" AND ;"))
        {
            int idx = rc.lastIndexOf(" AND ;");
            rc = rc.substring(0, idx) + ";";
        }
        return rc;
    }

    /**
     * Rewrites each column entry in place from schema.table.column or table.column to
     * alias.column. It uses the first pair whose primary side (checked first) or referencing side
     * has that quoted table, and that owner when one is given. Entries matching no pair keep their
     * prefix, and nothing changes when either list is null.
     */
    private void ensureAliasPrefixForColumns(List<String> columns, List<RefPair> refPairList)
    {
        if (columns == null || refPairList == null)
        {
            return;
        }
        ListIterator<String> it = columns.listIterator();
        String col = null;
        String schemaName = null;
        String objName = null;
        String colName = null;
        int colPosition = 0;
        int lastColPosition = 0;
        while (it != null && it.hasNext())
        {
            col = it.next();
            colPosition = col.indexOf(".");
            lastColPosition = col.lastIndexOf(".");
            // Two different dot positions mean an owner is present: for S.T.C the first dot ends
            // S, the last dot starts C, and T lies between.
            if (colPosition != lastColPosition)
            {
                schemaName = col.substring(0, colPosition);
                objName = col.substring(colPosition + 1, lastColPosition);
            }
            else
            {
                schemaName = null;
                objName = col.substring(0, colPosition);
            }
            colName = col.substring(lastColPosition + 1);
            Iterator<RefPair> refIt = refPairList.iterator();
            RefPair refPair = null;
            while (refIt != null && refIt.hasNext())
            {
                refPair = refIt.next();
                if ((schemaName == null || schemaName.equals(refPair.getQuotedPrimTableOwner())) && objName.equals(refPair.getQuotedPrimTable()))
                {
                    it.set(refPair.getPrimAlias() + "." + colName);
                    break;
                }
                else if ((schemaName == null || schemaName.equals(refPair.getQuotedRefTableOwner()))
                        && objName.equals(refPair.getQuotedRefTable()))
                {
                    it.set(refPair.getRefAlias() + "." + colName);
                    break;
                }
            }
        }
    }

    /**
     * Builds a select statement joining the dragged objects over their foreign keys.
     * 
     * @param objectsFromDrag the dragged objects
     * @param childColMap dragged columns keyed by schema, type and object name
     * @return the join statement
     * @throws SQLException
     */
    private String getJoinSql(List<ObjectNode> objectsFromDrag, HashMap<String, ArrayList<ChildObjectElement>> childColMap)
            throws SQLException
    {
        List<RefPair> refPairList = new ArrayList<RefPair>();
        List<String> locFromObjs = new ArrayList<String>();
        // When any columns were dragged, tables with dragged columns contribute only those
        // columns, and other tables contribute all of theirs.
        boolean byColumn = childColMap.isEmpty() ? false : true;
        List<String> fromObjects = new ArrayList<String>();
        List<String> columns = new ArrayList<String>();

        ObjectNode dragNode;
        List<RefPair> refObjPairs;
        String objName;
        String ownerName;
        String key;
        Connections conns;
        ChildObjectElement child;
        conns = Connections.getInstance();

        for (int i = 0; i < objectsFromDrag.size(); i++)
        {
            dragNode = objectsFromDrag.get(i);
            ownerName = dragNode.getSchemaName();
            // Each object adds the foreign keys it holds towards other dragged objects; the
            // growing list is passed in so aliases stay consistent across objects.
            refObjPairs = getRefPairsForObjectName(dragNode.getConnectionName(), ownerName, dragNode.getObjectName(),
                    objectsFromDrag, refPairList);
            if (refObjPairs != null)
            {
                refPairList.addAll(refObjPairs);
            }
            else
            {
                // An object with no keys of its own that is not yet a referenced table becomes a
                // standalone FROM entry. A later object may still reference it, and the filter
                // after this loop removes such entries.
                if (isObjectPartOfRefPair(dragNode.getObjectName(), refPairList) == false)
                {
                    String userName = null;
                    try
                    {
                        userName = conns.getConnection(_worksheetConnectionName).getMetaData().getUserName();
                    }
                    catch (Exception e)
                    {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                    // The entry is schema-qualified unless the worksheet user equals the owner; a
                    // failed user lookup leaves userName null and forces qualification.
                    if (userName == null || userName.equals(ownerName) == false)
                    {
                        locFromObjs.add(addDoubleQuote(ownerName) + "." + addDoubleQuote(dragNode.getObjectName()));
                    }
                    else
                    {
                        locFromObjs.add(addDoubleQuote(dragNode.getObjectName()));
                    }
                }
            }
            if (byColumn == true)
            {
                ArrayList<ChildObjectElement> tempChildList = null;
                // This key must have the same schema.type.object format as the one
                // getJoinStatement builds from SCHEMA, PARENT_TYPE and OBJECT_NAME, or this
                // table's dragged columns are not found.
                key = dragNode.getSchemaName() + "." + dragNode.getObjectType() + "." + dragNode.getObjectName();
                tempChildList = childColMap.get(key);
                if (tempChildList == null)
                {
                    // A whole table dragged beside columns of another one gives all its columns.
                    columns.addAll(getTableColumns(dragNode.getConnectionName(), ownerName, dragNode.getObjectName()));
                    continue;
                }
                for (Iterator<ChildObjectElement> it = tempChildList.iterator(); it.hasNext();)
                {
                    child = null;
                    child = it.next();
                    // Dragged columns get an objectName.COLUMN_NAME prefix so that
                    // ensureAliasPrefixForColumns can replace it with the table alias.
                    columns.add(dragNode.getObjectName() + "." + (String) child.getProperty("COLUMN_NAME"));
                }
            }
            else
            {
                columns.addAll(getTableColumns(dragNode.getConnectionName(), ownerName, dragNode.getObjectName()));
            }
        }
        
        String userName = null;
        try
        {
            userName = conns.getConnection(_worksheetConnectionName).getMetaData().getUserName();
        }
        catch (Exception e)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        // FROM order is the linked tables from the pairs first, then the standalone objects.
        fromObjects.addAll(getRefTables(refPairList, userName));
        ListIterator<?> it = locFromObjs.listIterator();
        while (it != null && it.hasNext())
        {
            objName = (String) it.next();
            // A standalone entry is dropped once a pair mentions the same table, since that table
            // already appears among the linked entries with its alias.
            if (isUnique(refPairList, objName) == false)
            {
                it.remove();
            }
        }
        fromObjects.addAll(locFromObjs);
        // Column prefixes are replaced by aliases only after all pairs are known.
        ensureAliasPrefixForColumns(columns, refPairList);

        return constructJoinSQL(columns, fromObjects, getConditionList(refPairList));
    }

    /**
     * Tells whether a standalone FROM entry, written as owner.table or table, matches no side of
     * any pair; the owner is compared only when present. Null input counts as unique.
     */
    private boolean isUnique(List<RefPair> refPairList, String objName)
    {
        String schemaName = null;
        String tableName = null;
        int index = -1;
        if (objName == null || refPairList == null)
        {
            return true;
        }
        index = objName.indexOf(".");
        if (index >= 0)
        {
            schemaName = objName.substring(0, index);
            tableName = objName.substring(index + 1);
        }
        else
        {
            tableName = objName;
        }
        RefPair refPair = null;
        ListIterator<RefPair> it = refPairList.listIterator();
        while (it != null && it.hasNext())
        {
            refPair = it.next();
            if ((schemaName == null || schemaName.equals(refPair.getQuotedPrimTableOwner())) && tableName.equals(refPair.getQuotedPrimTable()))
            {
                return false;
            }
            else if ((schemaName == null || schemaName.equals(refPair.getQuotedRefTableOwner()))
                    && tableName.equals(refPair.getQuotedRefTable()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the selection into object nodes and column elements, grouping columns by schema,
     * parent type and object. For the first column of each table it resolves that table's
     * navigator node and adds it to the dragged objects, so a table whose columns alone were
     * dragged still takes part in the join.
     */
    private String getJoinStatement(List<Displayable> dragSelection) throws IOException, UnsupportedFlavorException,
            SQLException
    {
        String rc = null;
        ChildObjectElement child;
        String schemaName;
        String tabName;
        ObjectNode dragNode;
        Object ob;
        ArrayList<ObjectNode> objectsFromDrag = new ArrayList<ObjectNode>();
        String type;
        String hashKey;

        // child objects are included in an array list so that we have the columns in the correct order
        HashMap<String, ArrayList<ChildObjectElement>> childObjectList = new HashMap<String, ArrayList<ChildObjectElement>>();
        ArrayList<ChildObjectElement> colList = null;
        for (int i = 0; i < dragSelection.size(); i++)
        {
            ob = dragSelection.get(i);
            if (ob instanceof ObjectNode)
            {
                dragNode = (ObjectNode) ob;
                objectsFromDrag.add(dragNode);
            }
            else if (ob instanceof ChildObjectElement)
            {
                child = (ChildObjectElement) ob;
                String connName = DBURLFormatHelper.getConnectionName(child.getURL());
                String cname = (String) child.getProperty("COLUMN_NAME");
                tabName = (String) child.getProperty("OBJECT_NAME");
                type = (String) child.getProperty("PARENT_TYPE");
                schemaName = (String) child.getProperty("SCHEMA");
                hashKey = schemaName + "." + type + "." + tabName;
                colList = childObjectList.get(hashKey);
                if (colList == null)
                {
                    colList = new ArrayList<ChildObjectElement>();
                    colList.add(child);
                    childObjectList.put(hashKey, colList);
                    // The URL is built from the column's connection, schema and parent type, then
                    // extended with the table name to locate the node.
                    java.net.URL url = DBURLFormatHelper.getURL("sqldev.nav", connName, null, schemaName, type);
                    dragNode = (ObjectNode) DatabaseNavigatorElementFactory.getObjectNode(DBURLFormatHelper.getURL(url, tabName));
                    objectsFromDrag.add(dragNode);
                }
                else
                {
                    colList.add(child);
                }
            }
        }
        rc = getJoinSql(objectsFromDrag, childObjectList);
        return rc;
    }

    /**
     * Current drop option: 0 until chosen, then 1 select, 2 join, 3 insert, 4 update, 5 delete, 6
     * names, or CANCELED. The dialog listener also writes it, and it stays set between drops on
     * this instance.
     */
    private int m_option = 0;

    /**
     * Panel of the most recent prompt, replaced on each getOption call and read by the dialog
     * listener.
     */
    private WorksheetDndOptionPanel m_panel;

    private String _worksheetConnectionName;

    // Generates table aliases A..Z, then AA..ZZ, AAA..ZZZ and so on
    private class AliasGenerator
    {
        /**
         * cloneCount is the number of extra copies appended to each letter, i.e. the alias length
         * minus one; pos is the index of the next letter.
         */
        private int cloneCount = 0;
        private int pos = 0;
        private String aliasString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private StringBuilder sb = new StringBuilder();

        String getNextAlias()
        {
            String alias = null;
            sb.delete(0, sb.length());
            // At the last index substring(pos) is used, which still yields the single letter Z.
            if (pos < aliasString.length() - 1)
            {
                sb.append(aliasString.substring(pos, pos + 1));
            }
            else
            {
                sb.append(aliasString.substring(pos));
            }
            ++pos;
            alias = sb.toString();
            for (int i = 0; i < cloneCount; i++)
            {
                sb.append(alias);
            }
            // After Z, pos wraps to 0 and aliases grow by one letter: calls 1 to 26 give A to Z,
            // the 27th gives AA, and the 53rd gives AAA.
            if (pos > aliasString.length() - 1)
            {
                pos = pos % aliasString.length();
                ++cloneCount;
            }
            return sb.toString();
        }
    }

    private AliasGenerator m_aliasGen;

    /**
     * Sentinel that getOption returns for a cancelled dialog; the list-based getSql returns null
     * when it sees this value.
     */
    private final static int CANCELED = -911;

}
