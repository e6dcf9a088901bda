/*
 * Builds a dialog that grants or revokes privileges on one database object for one grantee, and
 * turns the choices into a single GRANT or REVOKE statement. The dialog argument string supplies
 * the operation and the privilege names, and createControls picks which query fills the grantee
 * combo box. Picking a grantee runs a listener that queries the privileges the grantee already
 * holds and fills the shuttle's two lists, while the grant-all and revoke-all checkboxes lock the
 * shuttle. getScript later reads the control values by name and assembles the statement, with
 * getCustomSql and getCustomControls as hooks for subclasses. loadArgs must run before
 * getOperation can return a value, because op is set only there.
 */
package oracle.dbtools.raptor.dialogs.privs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class PrivAction extends ActionDialog{
    /**
     * Query that fills the grantee combo box; createControls sets it to revokable_users for REVOKE
     * and to all_users for any other operation.
     */
    private String user_sql;
    private enum Operation{
        GRANT,
        REVOKE
    }
    /**
     * Bind values for user_sql: OWNER and OBJECT_NAME for the revoke query, and emptied for
     * all_users, which has no binds.
     */
    private java.util.Map<String,Object> user_sql_binds = new HashMap<String,Object>();
    /**
     * Candidate grantees for a grant: PUBLIC, every user in all_users and the roles granted to the
     * current user, sorted by the single column.
     */
    private String all_users = "select 'PUBLIC' from dual union all select username from all_users union all select distinct granted_role from user_role_privs order by 1";
    /**
     * Grantees holding any column-level or table-level privilege on the object; UNION drops a
     * grantee listed at both levels.
     */
    private String revokable_users = "Select GRANTEE from sys.all_col_privs where TABLE_SCHEMA = :OWNER and TABLE_NAME =  :OBJECT_NAME " +
           "union " +
           "Select  GRANTEE from sys.all_tab_privs where TABLE_SCHEMA = :OWNER and TABLE_NAME = :OBJECT_NAME";
    
    /**
     * Privileges the chosen grantee holds on the object at either level, without duplicates.
     */
    private String granted_privs = "Select PRIVILEGE from sys.all_col_privs where TABLE_SCHEMA = :OWNER and TABLE_NAME =  :OBJECT_NAME and GRANTEE = :GRANTEE " +
           "union " +
           "Select PRIVILEGE from sys.all_tab_privs where TABLE_SCHEMA = :OWNER and TABLE_NAME = :OBJECT_NAME and GRANTEE = :GRANTEE";

    /**
     * First element of the argument string; only the exact texts GRANT and REVOKE map to an
     * Operation.
     */
    private String op;
    private ArrayList<String> all_actions = new ArrayList<String>();
    /**
     * Shuttle list contents; the grantee listener replaces these lists with the ones getList
     * returns, so keep no reference to them elsewhere.
     */
    private ArrayList<String> grants = new ArrayList<String>();
    private ArrayList<String> revokes = new ArrayList<String>();
    private ActionControl schema;
    private ActionControl object;
    private ActionControl users;
    private ActionControl withGrant;
    private ActionControl shuttle;
    private ActionControl grantAll;
    private ActionControl revokeAll;
    
    /**
     * Splits the comma-separated arguments, e.g. "GRANT,SELECT,INSERT" gives op "GRANT" and
     * all_actions [SELECT, INSERT]; any later element equal to op is skipped too, and clearing
     * first stops repeated calls from piling up entries.
     */
    private void loadArgs() {
        all_actions.clear();
        // first argument is the operation, the rest are the available privileges
        String[] args = getArgs().split(",");
        op = args[0];
        for (String action:args) {
            if (!action.equals(op))
                all_actions.add(action);
        }
    }
    /**
     * valueOf is case-sensitive, so "grant" or an unset op yields null rather than an exception.
     */
    private Operation getOperation() {
        try {
            return Operation.valueOf(op);
        }
        catch(Exception e) {
            return null;
        }
    }
    
    /**
     * Runs a query on the object's connection with OBJECT_NAME, OWNER and GRANTEE bound and
     * returns the first column of each row. If the connection lock is not obtained, nothing runs
     * and an empty list comes back; on a SQLException the rows read so far are returned.
     */
    private ArrayList<String> getList(String query) {
        ArrayList<String> list = new ArrayList<String>();
        final Connection conn;
        ResultSet resultSet = null;
        conn = getDBObject().getConnection();

        java.util.Map<String, Object> map = new HashMap<String, Object>();
        
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil db = DBUtil.getInstance(conn);
                db.setRaiseError(false);
                map.put("OBJECT_NAME", getDBObjectName());
                // Directories are looked up under SYS whatever their listed owner, matching the
                // grantee query built in createControls.
                if (getDbObjectType().equals("DIRECTORY"))
                    map.put("OWNER", "SYS");
                else
                    map.put("OWNER", getDBObjectSchemaName());
                // GRANTEE comes from the combo box at call time, so this must run after a grantee
                // is chosen.
                map.put("GRANTEE", users.getValue().get());
                
                resultSet = db.executeOracleQuery(query,map);
             
                if (resultSet!=null)
                    while(resultSet.next()) {
                        list.add(resultSet.getString(1));
                    }
                
                
            }
            catch (SQLException sqle) {
                // Logs the topmost stack frame as the message, with the exception attached.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
            } finally {
                // Closing and unlocking in finally releases the connection even when the query
                // throws.
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(conn);
            } 
        }
        
        return list;
    }
    
    @Override
    protected List<ActionControl> createControls(Connection connection) {
        // Must come first: getOperation below depends on op set by loadArgs.
        loadArgs();
        final String objectName = getDBObjectName();
        final String schemaName = getDBObjectSchemaName();
        // For a revoke only grantees who currently hold a privilege on the object are offered.
        if (getOperation()==Operation.REVOKE) {
            user_sql=revokable_users;
            user_sql_binds.clear();
            // for directories need to go to sys schema regardless of owner
            if (getDbObjectType().equals("DIRECTORY"))
                user_sql_binds.put("OWNER", "SYS");
            else
                user_sql_binds.put("OWNER", schemaName);
            user_sql_binds.put("OBJECT_NAME", objectName);
        }
        else {
            user_sql=all_users;
            user_sql_binds.clear();
        }
        schema = new TextBoxActionControl("schema", PrivActionArb.getString("SCHEMA_LABEL"), schemaName);
        object = new TextBoxActionControl("object", PrivActionArb.getString("OBJECT_LABEL"), objectName);
        // Starts read-only; the grantee listener unlocks it once a non-blank grantee is chosen.
        shuttle = new StringShuttleControl("shuttle", null, null, null);
        shuttle.setEditable(false);
        users = new SqlComboBoxActionControl(
                "users", 
                PrivActionArb.getString("USER_LABEL"), 
                getDBObject().getConnection(), 
                user_sql, 
                user_sql_binds,
                new String());
        ((SqlComboBoxActionControl)users).enableEditBox();
        // Rebuilds the shuttle on each grantee change. For GRANT, with all_actions [SELECT,
        // INSERT, UPDATE] and SELECT already held, the lists become [INSERT, UPDATE] and [SELECT];
        // for REVOKE, the held privileges fill the left list and the right list starts empty. A
        // blank grantee empties and locks the shuttle.
        users.addPropertyChangeListener(new PropertyChangeListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (users.getValue().get()!=null) {
                        if (getOperation()==Operation.GRANT) {
                            String user=users.getValue().get();
                            if (user==null||user.trim().length()<=0) {
                                revokes.clear();
                                grants.clear();
                                grants.removeAll(revokes);
                                ((StringShuttleControl) shuttle).setLists(null, null); 
                                shuttle.setEditable(false);
                            } else {
                                revokes.clear();
                                revokes=getList(granted_privs);
                                grants.clear();
                                for(String item:all_actions) grants.add(item);
                                grants.removeAll(revokes);
                                ((StringShuttleControl) shuttle).setLists(grants, revokes);
                                shuttle.setEditable(true);
                            }
                        }
                        if (getOperation()==Operation.REVOKE) {
                            String user=users.getValue().get();
                            if (user==null||user.trim().length()<=0) {
                                revokes.clear();
                                grants.clear();
                                grants.removeAll(revokes);
                                ((StringShuttleControl) shuttle).setLists(null, null); 
                                shuttle.setEditable(false);
                            } else {
                                revokes.clear();
                                // For a revoke the privileges already held are the only
                                // candidates.
                                grants=getList(granted_privs);
                                ((StringShuttleControl) shuttle).setLists(grants, revokes);
                                shuttle.setEditable(true);
                            }
                        }
                    }
                }
            });
        
        withGrant = new BooleanCheckBoxActionControl("withGrant", PrivActionArb.getString("WITH_GRANT_LABEL"), false);
        
        revokeAll = new BooleanCheckBoxActionControl("revokeAll", PrivActionArb.getString("REVOKE_ALL"), false);
        // While revoke-all is checked the shuttle is locked because individual picks are ignored;
        // with no grantee it stays locked either way.
        revokeAll.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String user=users.getValue().get();
                if (user==null||user.trim().length()<=0) {
                    shuttle.setEditable(false);
                }
                else {
                    if (revokeAll.getValue().get().equals("true"))
                        shuttle.setEditable(false);
                    else
                        shuttle.setEditable(true);
                }
            }
        });
        
        grantAll = new BooleanCheckBoxActionControl("grantAll", PrivActionArb.getString("GRANT_ALL"), false);
        // Same locking rule as revoke-all, applied to the grant-all checkbox.
        grantAll.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String user=users.getValue().get();
                if (user==null||user.trim().length()<=0) {
                    shuttle.setEditable(false);
                }
                else {
                    if (grantAll.getValue().get().equals("true"))
                        shuttle.setEditable(false);
                    else
                        shuttle.setEditable(true);
                }
            }
        });
        
        schema.setEditable(false);
        object.setEditable(false);
        
        // Which checkboxes appear depends on the operation; an unrecognized operation shows
        // with-grant, grant-all and revoke-all together.
        ArrayList<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(schema);
        actionControls.add(object);
        actionControls.add(users);
        if (getOperation()==Operation.GRANT) {
            actionControls.add(withGrant);
            actionControls.add(new SeperatorActionControl());
            actionControls.add(grantAll);
        }
        else if (getOperation()==Operation.REVOKE) {
            actionControls.add(new SeperatorActionControl());
            actionControls.add(revokeAll);
        }
        else {
            actionControls.add(withGrant);
            actionControls.add(new SeperatorActionControl());
            actionControls.add(grantAll);
            actionControls.add(revokeAll);
        }
        
        actionControls.add(shuttle);
        List<ActionControl> customControls = getCustomControls(connection);
        // A null or empty result from the hook adds nothing.
        if (customControls!=null && customControls.size()>0) {
            for(ActionControl customControl:getCustomControls(connection))
                actionControls.add(customControl);
        }
        return actionControls;
    }
    
    /**
     * Builds the GRANT text from the shuttle's added list. Example: added [INSERT, UPDATE], schema
     * HR, object EMP, grantee SCOTT gives grant INSERT, UPDATE on "HR"."EMP" to "SCOTT" ; followed
     * by a carriage return. With nothing added and grant-all unchecked it returns an empty string.
     */
    private String getGrants(Values values)  {
        StringBuilder sb = new StringBuilder();
        List<String> privs = values.getList("shuttle", "added");
        if ((privs.size()==0&&(values.get("grantAll")==null||values.get("grantAll").equals("false"))))
            return sb.toString();
        sb.append("grant ");
        if (values.get("grantAll")!=null && values.get("grantAll").equals("true"))
            sb.append("all ");
        else {
            for(String priv:privs) {
                sb.append(priv+", ");
            }
            // Removes only the last comma; its trailing space then separates the list from "on".
            if (sb.lastIndexOf(",")>-1)
                sb.replace(sb.lastIndexOf(","), sb.lastIndexOf(",")+1, "");
        }
        sb.append("on ");
        // Directory grants quote only the object name; other objects quote schema, object and
        // grantee.
        if (getDbObjectType().equals("DIRECTORY")) {
            sb.append("directory ");
            sb.append("\""+values.get("object") + "\" to " + values.get("users") + " ");
        } else
            sb.append("\"" + values.get("schema") + "\".\"" + values.get("object") + "\" to \"" + values.get("users") + "\" ");
        if (values.get("withGrant").equals("true"))
            sb.append("with grant option");
        sb.append(";\r");
        // With a blank grantee only a newline is returned instead of the statement.
        if (values.get("users")==null || values.get("users").equals(""))
            return "\n";
        else
            return sb.toString();
    }
    
    /**
     * Mirrors getGrants with "revoke" and "from", and has no with-grant clause.
     */
    private String getRevokes(Values values)  {
        StringBuilder sb = new StringBuilder();
        List<String> privs = values.getList("shuttle", "added");
        if ((privs.size()==0&&(values.get("revokeAll")==null||values.get("revokeAll").equals("false"))))
            return sb.toString();
        sb.append("revoke ");
        if (values.get("revokeAll")!=null && values.get("revokeAll").equals("true"))
            sb.append("all ");
        else {
            for(String priv:privs) {
                sb.append(priv+", ");
            }
            if (sb.lastIndexOf(",")>-1)
                sb.replace(sb.lastIndexOf(","), sb.lastIndexOf(",")+1, "");
        }
        sb.append("on ");
        if (getDbObjectType().equals("DIRECTORY")) {
            sb.append("directory ");
            sb.append("\""+values.get("object") + "\" from " + values.get("users") + " ");
        } else
            sb.append("\"" + values.get("schema") + "\".\"" + values.get("object") + "\" from \"" + values.get("users") + "\" ");
        if (values.get("users")==null || values.get("users").equals(""))
            return "\n";
        else
            return sb.toString();
    }
    
    /**
     * Statement followed by any subclass SQL; an unrecognized operation yields an empty script.
     */
    @Override
    protected String getScript(Values values) {
        StringBuilder sb = new StringBuilder();
        if (getOperation()==Operation.GRANT) {
            sb.append(getGrants(values));
            sb.append(getCustomSql(values));
        }
        if (getOperation()==Operation.REVOKE) {
            sb.append(getRevokes(values));
            sb.append(getCustomSql(values));
        }
        return sb.toString();
    }

    @Override
    protected String getTitle() {
        // Stays empty when the operation is neither GRANT nor REVOKE.
        String title = new String();
        final Operation operation = getOperation();
        if (operation == Operation.GRANT)
            title = PrivActionArb.getString("GRANT_TITLE");
        else if (operation == Operation.REVOKE)
            title = PrivActionArb.getString("REVOKE_TITLE");
        return title;
    } 
    
    /**
     * Hook for subclasses; its text is appended right after the generated statement.
     */
    protected String getCustomSql(Values values) {
        return "";
    }
    
    /**
     * Hook for subclasses; null means no extra controls.
     */
    protected List<ActionControl> getCustomControls(Connection connection) {
        return null;
    }

    @Override
    protected void checkAllowApplyScript() throws IllegalStateException{
        String user=users.getValue().get();
        if (user==null||user.trim().length()==0) {
            throw new IllegalStateException(PrivActionArb.getString("USER_NOT_SELECTED_MESSAGE"));
        }
    }
}
