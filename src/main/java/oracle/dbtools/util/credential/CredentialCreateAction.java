/*
 * Drives a dialog that creates, copies or edits a credential and turns the entered values into a
 * SQL script built from named templates. For CREATE_LIKE and UPDATE, createControls first reads
 * the stored credential into the instance fields and then builds the controls from them. getScript
 * compares the dialog values with those fields and renders the template chosen by the operation.
 * launch lists credentials before and after the dialog runs and passes the added and removed names
 * to a graphical editor view when the dialog was opened from one. The enabled flag only appears
 * for database version 12 or later.
 */
package oracle.dbtools.util.credential;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PasswordActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

import org.stringtemplate.v4.ST;

public class CredentialCreateAction extends ActionDialog
{
    //field names
    public static final String NAME = "name";
    public static final String COMMENTS = "comments";
    /**
     * These constants serve as control ids, as keys into the dialog Values and as keys of the
     * model, changes and isnull maps given to the templates, so a rename must match the templates.
     */
    public static final String SCHEMA = "schema";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DATABASE_ROLE = "database_role";
    public static final String WINDOWS_DOMAIN = "windows_domain";
    public static final String ENABLED = "enabled";
    
    //field messages
    public static final String NAME_VALID_MSG           = "namevalidmsg";
    public static final String COMMENTS_VALID_MSG       = "commentsvalidmsg";
    public static final String USERNAME_VALID_MSG       = "usernamevalidmsg";
    public static final String PASSWORD_VALID_MSG       = "passwordvalidmsg";
    public static final String DATABASE_ROLE_VALID_MSG  = "database_rolevalidmsg";
    public static final String WINDOWS_DOMAIN_VALID_MSG  = "windows_domainvalidmsg";

    /**
     * launch puts these keys into the DBObject dictionary, and reloadParent reads them back from
     * it.
     */
    public static final String GE_TYPE  = "GraphicalEditorController.type";
    public static final String GE_ADDED  = "GraphicalEditorController.added";
    public static final String GE_DELETED  = "GraphicalEditorController.deleted";

    /**
     * When false, createControls leaves the schema control out of the dialog and swaps ownerCtl
     * for a plain text box that holds owner, so getScript can still read it.
     */
    boolean showOwner = false;

    // caution: state of controls may not currently be reflected in these fields
    // this is the current state of the database object
    String owner = null;
    /**
     * createControls fills these from the CREDENTIAL_DATA row for CREATE_LIKE and UPDATE, and
     * getScript compares the dialog values with them to set the changes flags; password is always
     * set back to null, so any entered password counts as a change.
     */
    String credential_name = null;
    String database_role = null;
    String username = null;
    String password = null;
    String comments = null;
    String windows_domain = null;
    String enabledStr = null;

    /**
     * createControls assigns these, and getScript reads the schema from ownerCtl itself rather
     * than from the submitted values.
     */
    ActionControl ownerCtl = null;
    NameBoxActionControl nameCtl = null;
    ActionControl commentsCtl = null;
    ActionControl userNameCtl = null;
    PasswordActionControl passwordCtl = null;
    ActionControl databaseRoleCtl = null;
    ActionControl windowsDomainCtl = null;
    ActionControl enabledCtl = null;

    public String getTitle()
    {
        return CredentialArb.getString("CREDENTIALCREATEDIALOG_TITLE");
    }

    /**
     * The text is looked up by name for this class and connection; it serves both as SQL
     * (CREDENTIAL_DATA, getCredentialList) and as StringTemplate source (CREDENTIAL_CREATE and the
     * others).
     */
    protected String getQuery(Connection conn, String name)
    {
        return Utils.getQuery(CredentialCreateAction.class, conn, name);
    }

    protected DatabaseQueryTask<List<String>> getListTask()
    {
        return new ListCredentialsTask();
    }

    protected String getObjectType() {
        // launch stores this tag under GE_TYPE, and reloadParent passes it to controller.addNode
        // as the node type.
        return "SCHCREDENTIAL";
    }

    public void launch() {
        try {
            // determine current database objects by type
            RaptorTask ltask = getListTask();
            // One list of OWNER.CREDENTIAL_NAME strings is fetched before super.launch() and
            // another after it, so their difference is what the dialog changed.
            RaptorTaskManager.getInstance().addTask(ltask);

            List<String> token1 = (List) ltask.getResult();
            super.launch();
            // determine new database objects by type
            RaptorTask ltask2 = getListTask();
            RaptorTaskManager.getInstance().addTask(ltask2);
            List<String> token2 =  (List) ltask2.getResult();

            // Shared names are collected first and removed in a second loop, since removing from
            // token2 while iterating over it would throw ConcurrentModificationException; e.g.
            // before [A.X, A.Y] and after [A.Y, A.Z] give same [A.Y], added [A.Z] and deleted
            // [A.X].
            List<String> same = new Vector<String>();
            for (String s: token2) {
                if (token1.contains(s)){
                    same.add(s);
                }
            }
            for (String s: same) {
                token2.remove(s);
                token1.remove(s);
            }

            // reload diagram
            Map<String, Object> hm = getDBObject().getDictionary();
            hm.put(GE_TYPE,getObjectType());
            hm.put(GE_ADDED,token2);
            hm.put(GE_DELETED,token1);
            reloadParent(hm,getDBObject());
        }
        catch (Throwable e) {
            // Any failure here, including a task error while listing, is only printed and goes no
            // further.
            e.printStackTrace();
        }
    }
    protected void reloadParent(Map<String, Object> hm, DBObject dbOld) {
        // if invoked from GE cause it to reload
        if (getContext().getView() instanceof GraphicalEditorInterface) {
            if (dbOld != null && dbOld.getElement()!= null) {
                GraphicalEditorControllerInterface controller = ((GraphicalEditorInterface)getContext().getView()).getGraphicalEditorController();
                String type = (String)hm.get(GE_TYPE);
                List<String> token1 = (List<String>)hm.get(GE_DELETED);
                List<String> token2 = (List<String>)hm.get(GE_ADDED);
                if (type != null && token1 !=null && token2!= null) {
                    for (String s: token2) {
                        controller.addNode(type, s);
                    }
                  
                }
                controller.ideObjectReloadParent(dbOld.getElement());
            }
        }
    }

    private enum Operation
    {
        CREATE_NEW, CREATE_LIKE, UPDATE;
    };

    /**
     * The dialog argument must be exactly CREATE_NEW, CREATE_LIKE or UPDATE; any other text makes
     * valueOf throw IllegalArgumentException.
     */
    private Operation getOperation(){ return Operation.valueOf(getArgs()); }

    protected List<ActionControl> createControls(Connection conn)
    {
        Operation op = getOperation();
        String versionStr = getDBObject().getDBVersion();
        int version = 0;
        try {
            if (versionStr.indexOf('.') >0)
                versionStr = versionStr.substring(0, versionStr.indexOf('.'));
            version = Integer.valueOf(versionStr);
        } catch (Exception e) {
            version = 0;
        }

        String name;
        try {
            // If the name or schema cannot be read, the literal text "null" is used instead, and
            // it is passed on as a query parameter.
            name = getObjectName();
        }
        catch (Exception e) {
            name = "null";
        }
        String schema;
        try {
            schema = getDBObjectSchemaName();
            if (schema == null)
                schema = getDBObject().getSchemaName();
        }
        catch (Exception e) {
            schema = "null";
        }

        if (op != Operation.CREATE_NEW)
        {
            // If the connection lock cannot be taken, nothing is read, and the controls start from
            // whatever the fields already hold.
            if (Connections.getInstance().lock(conn)) {
                ResultSet rs = null;
                try
                {
                    HashMap params = new HashMap();
                    params.put("OBJECT_NAME", name);
                    params.put("OBJECT_OWNER", schema);

                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    // With errors raised, a failed read throws into the catch below and is logged
                    // instead of being ignored silently; the finally block still closes the result
                    // set and releases the lock.
                    dbUtil.setRaiseError(true); // to catch read errors

                    rs = dbUtil.executeOracleQuery(getQuery(conn, "CREDENTIAL_DATA"), params);
                    // Only the first row is used; if no row matches, the fields keep their earlier
                    // values.
                    if (rs != null && rs.next())
                    {
                        owner = rs.getString("OWNER");
                        credential_name = rs.getString("CREDENTIAL_NAME");
                        username = rs.getString("USERNAME");
                        windows_domain = rs.getString("WINDOWS_DOMAIN");
                        password = null;
                        comments = rs.getString("COMMENTS");
                        database_role = rs.getString("DATABASE_ROLE");
                        // ENABLED is read only for version 12 or later; below that, enabledStr
                        // stays null.
                        if (version >= 12) {
                            enabledStr = rs.getString("ENABLED");
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        }
        else
        {
            // A new credential reads nothing and only preselects the current schema as owner.
            owner = schema;
        }

        switch(op)
        {
        case CREATE_NEW:
            // For CREATE_NEW the field values passed in here are null unless an earlier call on
            // this instance set them.
            ownerCtl = new SqlComboBoxActionControl(SCHEMA, CredentialArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), conn, getQuery(conn, "getCredentialUsers"), null, owner);
            nameCtl = new NameBoxActionControl(NAME, CredentialArb.getString("CREDENTIALPANEL_NAME_LABEL"), credential_name);
            commentsCtl = new TextBoxActionControl(COMMENTS, CredentialArb.getString("CREDENTIALPANEL_DESC_LABEL"), comments);
            userNameCtl = new TextBoxActionControl(USERNAME, CredentialArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), username);
            passwordCtl = new PasswordActionControl(PASSWORD, CredentialArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"));
            passwordCtl.set(password);
            windowsDomainCtl = new TextBoxActionControl(WINDOWS_DOMAIN, CredentialArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), windows_domain);
            // The first role choice, null, stands for no role, next to SYSDBA and SYSOPER.
            databaseRoleCtl = new ComboBoxActionControl(DATABASE_ROLE, CredentialArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), new String [] {null, "SYSDBA", "SYSOPER"}, database_role);
            if (version >= 12) {
                // Boolean.valueOf gives false for null and for any text but "true" in any case, so
                // a new credential's checkbox starts unchecked.
                enabledCtl = new BooleanCheckBoxActionControl(ENABLED, CredentialArb.getString("CREDENTIALPANEL_ENABLED_LABEL"), Boolean.valueOf(enabledStr),false);
            }
            break;

        case CREATE_LIKE:
            ownerCtl = new SqlComboBoxActionControl(SCHEMA, CredentialArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), conn, getQuery(conn, "getCredentialUsers"), null, owner);
            // A copy keeps every loaded value except the name, which starts empty.
            nameCtl = new NameBoxActionControl(NAME, CredentialArb.getString("CREDENTIALPANEL_NAME_LABEL"), "");
            commentsCtl = new TextBoxActionControl(COMMENTS, CredentialArb.getString("CREDENTIALPANEL_DESC_LABEL"), comments);
            userNameCtl = new TextBoxActionControl(USERNAME, CredentialArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), username);
            passwordCtl = new PasswordActionControl(PASSWORD, CredentialArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"));
            passwordCtl.set(password);
            windowsDomainCtl = new TextBoxActionControl(WINDOWS_DOMAIN, CredentialArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), windows_domain);
            databaseRoleCtl = new ComboBoxActionControl(DATABASE_ROLE, CredentialArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), new String [] {null, "SYSDBA", "SYSOPER"}, database_role);
            if (version >= 12) {
                enabledCtl = new BooleanCheckBoxActionControl(ENABLED, CredentialArb.getString("CREDENTIALPANEL_ENABLED_LABEL"), Boolean.valueOf(enabledStr),false);
            }
            break;

        case UPDATE:
            // In UPDATE mode the owner and name are shown but cannot be edited.
            ownerCtl = new TextBoxActionControl(SCHEMA, CredentialArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), owner);
            ownerCtl.setEditable(false);
            String shownName = credential_name;
            // A name that is not a plain upper-case identifier is shown in quotes, and getScript
            // strips them back off; e.g. my_cred is shown as "my_cred" and returns as my_cred,
            // equal to credential_name, so NAME is not flagged as changed.
            if (shownName != null && !shownName.matches("^[A-Z][0-9A-Z_$#]*$")){
                shownName = "\"" + shownName + "\"";
            }
            nameCtl = new NameBoxActionControl(NAME, CredentialArb.getString("CREDENTIALPANEL_NAME_LABEL"), shownName);
            nameCtl.setEditable(false);
            commentsCtl = new TextBoxActionControl(COMMENTS, CredentialArb.getString("CREDENTIALPANEL_DESC_LABEL"), comments);
            userNameCtl = new TextBoxActionControl(USERNAME, CredentialArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), username);
            passwordCtl = new PasswordActionControl(PASSWORD, CredentialArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"));
            passwordCtl.set(password);
            windowsDomainCtl = new TextBoxActionControl(WINDOWS_DOMAIN, CredentialArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), windows_domain);
            databaseRoleCtl = new ComboBoxActionControl(DATABASE_ROLE, CredentialArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), new String [] {null, "SYSDBA", "SYSOPER"}, database_role);
            if (version >= 12) {
                enabledCtl = new BooleanCheckBoxActionControl(ENABLED, CredentialArb.getString("CREDENTIALPANEL_ENABLED_LABEL"), Boolean.valueOf(enabledStr),false);
            }
            break;

        default:
            break;
        }

        ArrayList<ActionControl> ctls = new ArrayList<ActionControl>();
        if (showOwner) {
            ctls.add(ownerCtl);
        }
        else {
            // This replacement text box is never added to the dialog; it only carries owner so
            // that getScript can read the schema.
            ownerCtl = new TextBoxActionControl(SCHEMA, CredentialArb.getString("CREDENTIALPANEL_NAME_LABEL"), owner);
        }
        ctls.add(nameCtl);
        // Below version 12 enabledCtl stays null and is not added, and the order of this list sets
        // the order of the controls.
        if (version >= 12) {
            ctls.add(enabledCtl);
        }
        ctls.add(commentsCtl);
        ctls.add(userNameCtl);
        ctls.add(passwordCtl);
        ctls.add(databaseRoleCtl);
        ctls.add(windowsDomainCtl);
        return ctls;
    }

    protected String getScript(Values values)
    {
        Operation op = getOperation();
        // caution: state of controls may not currently be reflected in these values now
        String owner =  ownerCtl.getValue().get();
        String name =  values.get(NAME);
        // Names are trimmed; a fully quoted name loses its quotes and keeps its case, and a plain
        // identifier is upper-cased; e.g. " cred_1 " becomes CRED_1, "\"Cred\"" becomes Cred, and
        // 1abc or "\"abc" stay as they are.
        if (name !=null) {
            name = name.trim();
            if (name.startsWith("\"")){
                if (name.endsWith("\"")){
                    name = name.substring(1,name.length()-1);
                }
            } else if (name.matches("^[a-zA-Z][0-9a-zA-Z_$#]*$")) {
                name = name.toUpperCase();
            }
        }
        String comments =  values.get(COMMENTS);
        String username = values.get(USERNAME);
        String password = values.get(PASSWORD);
        String database_role = values.get(DATABASE_ROLE);
        String windows_domain = values.get(WINDOWS_DOMAIN);
        String enabledStr = values.get(ENABLED);
        Boolean enabled= null;

        // Empty text becomes null, so the changes and isnull maps treat a blank control and an
        // absent value alike.
        if (owner != null && owner.length() == 0)
            owner = null;
        if (name != null && name.length() == 0)
            name = null;
        if (username != null && username.length() == 0)
            username = null;
        if (password != null && password.length() == 0)
            password = null;
        if (comments != null && comments.length() == 0)
            comments = null;
        if (database_role != null && database_role.length() == 0)
            database_role = null;
        if (windows_domain != null && windows_domain.length() == 0)
            windows_domain = null;
        // Only empty text gives a null enabled; a null enabledStr, as when version 11 has no
        // enabled control, falls to the else branch and gives FALSE.
        if (enabledStr != null && enabledStr.length() == 0)
            enabledStr = null;
        else
            enabled = Boolean.valueOf(enabledStr);

        // model
        Map<String, Object> model = new TreeMap<String, Object>();
        model.put(SCHEMA, owner);
        model.put(NAME, name);
        model.put(USERNAME, username);
        model.put(PASSWORD, password);
        model.put(DATABASE_ROLE, database_role);
        model.put(WINDOWS_DOMAIN, windows_domain);
        model.put(COMMENTS, comments);
        model.put(ENABLED, enabled);

        // changes bit settings
        Map<String, Object> changes = new TreeMap<String, Object>();
        // For CREATE_NEW the stored fields are usually null, so every filled value is flagged as
        // changed; ENABLED compares with Boolean.valueOf(this.enabledStr), so an unchecked box
        // against a null stored value is no change.
        changes.put(SCHEMA, !equals(owner, this.owner));
        changes.put(NAME, !equals(name, this.credential_name));
        changes.put(USERNAME, !equals(username, this.username));
        changes.put(PASSWORD, !equals(password, this.password));
        changes.put(WINDOWS_DOMAIN, !equals(windows_domain, this.windows_domain));
        changes.put(DATABASE_ROLE, !equals(database_role, this.database_role));
        changes.put(COMMENTS, !equals(comments, this.comments));
        changes.put(ENABLED, !equals(enabled, Boolean.valueOf(this.enabledStr)));

        // models null?
        Map<String, Object> isnull = new TreeMap<String, Object>();
        isnull.put(SCHEMA, owner == null);
        isnull.put(NAME, name == null);
        isnull.put(USERNAME, username == null);
        isnull.put(PASSWORD, password == null);
        isnull.put(WINDOWS_DOMAIN, windows_domain == null);
        isnull.put(DATABASE_ROLE, database_role == null);
        isnull.put(COMMENTS, comments == null);
        isnull.put(ENABLED, enabled == null);

        // context
        Map<String, Object> ctx = new TreeMap<String, Object>();
        ctx.put("model", model);
        ctx.put("changes", changes);
        ctx.put("isnull", isnull);

        String script = null;
        switch(op)
        {
        case UPDATE:
            // The operation picks the template; the default branch returns null and is only
            // reached if a new Operation constant is added.
            script = generate("CREDENTIAL_UPDATE", ctx);
            break;
        case CREATE_LIKE:
            script = generate("CREDENTIAL_CREATE_LIKE", ctx);
            break;
        case CREATE_NEW:
            script = generate("CREDENTIAL_CREATE", ctx);
            break;
        default:
            break;
        }
        return script;
    }

    private String generate(String queryName, Map <String, Object>context)
    {
        String version = getDBObject().getDBVersion();
        // The template is fetched by name like any query, each context entry is added as an
        // attribute of the same name, and the result is rendered.
        String template = getQuery(getDBObject().getConnection(), queryName);
        ST st = new ST(template);
        if (context != null)
        {
            Set<String> keys = context.keySet();
            for (String key : keys)
            {
                st.add(key, context.get(key));
            }
        }
        String script = st.render();
        // For versions starting with "10", CRLF line ends in the rendered script are turned into
        // LF.
        if (version.startsWith("10"))
        {
            script = script.replaceAll("\r\n", "\n");
        }
        return script;
    }

    /**
     * Null-aware equality: two nulls are equal, a single null is not, and otherwise Object.equals
     * decides; getScript negates the result to set the changes flags.
     */
    private static Boolean equals(Object o1, Object o2) {
        if (o1 == null && o2 == null)
        {
            return Boolean.TRUE;
        }
        if (o1 == null || o2 == null)
        {
            return Boolean.FALSE;
        }
        return o1.equals(o2);
    }


    /**
     * Returning false keeps the dialog open when the script fails, so the user can correct the
     * values.
     */
    protected boolean isCloseOnError() {
        return false;
    }

    /**
     * Enabled only when the database version is at least 11.
     * @return true if version 11 or later and the dialog is otherwise enabled.
     */
    @Override
    public boolean isEnabled(Context ctx) {
        Version version = new Version("11");
        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, version) && super.isEnabled(ctx);
    }

    @Override
    protected void initializeValues(JEWTDialog dialog) {
        // OR-ing in 4 adds the help button and keeps the buttons already set, and the help topic
        // is then bound to the dialog content for F1.
        int buttons = dialog.getButtonMask();
        buttons |= 4; // help button
        dialog.setButtonMask(buttons);
        HelpSystem hs = HelpSystem.getHelpSystem();
        hs.registerTopic((JComponent)dialog.getContent(), "f1_newCredentialDialog_html");
  }

    /**
     * Background task that returns every listed credential as an "OWNER.CREDENTIAL_NAME" string;
     * launch runs it twice to compare the lists.
     */
    private class ListCredentialsTask extends DatabaseQueryTask<List<String>>
    {
        public ListCredentialsTask()
        {
            super("ListCredentialsTask", IRaptorTaskRunMode.NO_GUI, false, false);
  
        }

        public String getConnectionName() {
            return getDBObject().getConnectionName();
        }

        public String getQuery()
        {
            return CredentialCreateAction.this.getQuery(getDBObject().getConnection(), "getCredentialList");

        }

        @Override
          protected List<String> doWork() throws TaskException
          {
              List<String> data = new Vector<String>();
                Connection conn = getDBObject().getConnection();
                // The connection lock is held for the whole query and released in the outer
                // finally, even if the query throws; the result set is closed in the inner
                // finally.
                LockManager.lock(conn);
                try
                {

                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    ResultSet rs = dbUtil.executeOracleQuery(getQuery(), null);
                    try
                    {
                        // A null result set yields an empty list, and a failure while reading rows
                        // is wrapped in TaskException.
                        if (rs != null)
                        {
                            while (rs.next())
                            {
                                // Owner and name are joined with a dot, the same form launch
                                // compares and reloadParent passes to addNode.
                                data.add(rs.getString("OWNER") + "." + rs.getString("CREDENTIAL_NAME"));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw new TaskException(e);
                    }
                    finally
                    {
                        DBUtil.closeResultSet(rs);
                    }
                }
                finally
                {
                    LockManager.unlock(conn);
                }
                return data;
          }
      }
}
