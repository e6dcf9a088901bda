/*
 * Holds a user's or role's grants as loaded from the database and turns the difference between
 * those and the edited flags into a SQL script. The constructor loads system privileges and roles,
 * using queries read from an XML resource. When creating from an existing subject, it also loads
 * that subject's object privileges. The dialog then pushes table edits in through updateRole and
 * updatePrivs. getSql assembles the script in a fixed order from hook methods: subclasses supply
 * appendSubjectSql, and the pre and post hooks are empty unless overridden.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public abstract class SubjectObject {
    private Connection conn;
    private String subjectName = null;
    private Map<String, GrantedRoleObject> roles = new HashMap<String, GrantedRoleObject>();
    private Map<String, PrivilegeObject> privs = new HashMap<String, PrivilegeObject>();
    /**
     * Decides whether appendRoleSql writes an ALTER USER ... DEFAULT ROLE line; it defaults to
     * true.
     */
    private boolean isUser = true;
    /**
     * alter is handed to each privilege and role object at load time; setAlter later changes only
     * this field.
     */
    private boolean alter;
    /**
     * Off by default; only when it is set does getSql include object privilege grants.
     */
    private boolean copyObjectPrivs;
    // Only loaded when not altering an existing subject
    private List<ObjectPriv> sourceObjectPrivs;
    
    /**
     * One row of the object-privilege query; grantable is derived from a YES/NO column.
     */
    class ObjectPriv {
      String owner;
      String objectName;
      String privilege;
      String type;
      boolean grantable;
    }
    /**
     * Each call builds a new MetaResource for the queries XML and looks up the query by key,
     * passing conn along with it.
     */
    private final Query getQueryFromFile(String key) {
      return QueryXMLSupport.getQueryXMLSupport(new MetaResource(getClass().getClassLoader(),
                                          "oracle/dbtools/raptor/dialogs/security/SubjectQueries.xml")).getQuery(key, conn);
    }
    
    protected final String getQuery(String key) {
      return getQueryFromFile(key).getSql();
    }

    /**
     * conn and subjectName are assigned before loading because each loader reads them.
     */
    public SubjectObject(Connection conn, String subjectName, boolean alter) {
        this.alter = alter;
        this.subjectName = subjectName;
        this.conn = conn;
        loadPrivs(alter);
        loadRoles(alter);
        // Object privileges are fetched only when creating from a named source. Otherwise
        // sourceObjectPrivs stays null, so appendObjectPrivsSql depends on this branch having run
        // whenever copyObjectPrivs is set.
        if (!alter && subjectName!=null) {
          loadSourceObjectPrivs();
        }
    }

    private void loadPrivs(boolean alter) {
        PreparedStatement s = null;
        ResultSet rs = null;
        try {
            // Both placeholders are bound to subjectName. Any failure is logged and leaves privs
            // holding whatever rows were read before it.
            s = conn.prepareCall(getQuery("get_privs"));
            s.setString(1, subjectName);
            s.setString(2, subjectName);
            rs = s.executeQuery();
            while (rs.next()) {
                String name = rs.getString(1);
                String grantedSql = rs.getString(2);
                String grantedPl = rs.getString(3);
                // Each row gives the privilege name and two grant columns, which are passed
                // together with alter to PrivilegeObject.
                PrivilegeObject p = new PrivilegeObject(name, grantedSql, grantedPl, alter);
                privs.put(name, p);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            // rs or s is still null if prepare or execute failed; the resulting exception is
            // swallowed along with any close error.
            try { rs.close(); } catch (Exception e){}
            try { s.close(); } catch (Exception e){}
        }
    }

    private void loadRoles(boolean alter) {
        PreparedStatement s = null;
        ResultSet rs = null;
        try {
            s = conn.prepareCall(getQuery("get_roles"));
            s.setString(1, subjectName);
            rs = s.executeQuery();
            String role = null;
            while (rs.next()) {
                role = rs.getString(1);

                String grantedDef = rs.getString(2);
                String grantedSql = rs.getString(3);
                String grantedPl = rs.getString(4);
                GrantedRoleObject r = new GrantedRoleObject(role, grantedDef, grantedSql, grantedPl, alter);
                // Keyed by role name, so a repeated name in the results replaces the earlier
                // entry.
                roles.put(role, r);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            try { rs.close(); } catch (Exception e){}
            try { s.close(); } catch (Exception e){}
        }
    }

    private final void loadSourceObjectPrivs() {
        sourceObjectPrivs = new ArrayList<ObjectPriv>();
        PreparedStatement s = null;
        ResultSet rs = null;
        try {
            // pickup the granted objects privs
            s = conn.prepareCall(getQuery("get_subject_object_privs"));
            s.setString(1, subjectName);
            rs = s.executeQuery();
            while (rs.next()) {
              ObjectPriv priv = new ObjectPriv();
              priv.owner = rs.getString(1);
              priv.objectName = rs.getString(2);
              priv.privilege = rs.getString(3);
              // True only for YES in any letter case; NO or null gives false.
              priv.grantable = "YES".equalsIgnoreCase(rs.getString(4));
              priv.type = rs.getString(5);
              sourceObjectPrivs.add(priv);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            try { rs.close(); } catch (Exception e){}
            try { s.close(); } catch (Exception e){}
        }
    }
    
    // Generate the sql based off differences
    protected void appendPreSql(StringBuffer sql) {

    }

    protected abstract void appendSubjectSql(StringBuffer sql);

    /**
     * Example for subject U, with role A to grant with admin and role B to revoke: GRANT "A" TO
     * "U" WITH ADMIN OPTION; then REVOKE "B" FROM "U";. A grant without admin keeps a space before
     * the semicolon.
     */
    protected void appendRoleSql(StringBuffer sql) {
        String defRole = null;
        sql.append("-- ROLES\n");
        String key = null;
        for (Iterator j = roles.keySet().iterator(); j.hasNext(); ) {
            key = (String)j.next();
            GrantedRoleObject role = roles.get(key);
            if (role.doGrant()) {
              sql.append("GRANT \"");
              sql.append(key);
              sql.append("\" TO ");
              sql.append( "\"" + subjectName + "\"");
              sql.append(" ");
              if (role.isAdmin()) {
                  sql.append("WITH ADMIN OPTION");
              }
              sql.append(";\n");
            }
            if (role.doRevoke()) {
              sql.append("REVOKE \"");
              sql.append(key);
              sql.append("\" FROM ");
              sql.append("\"" + subjectName + "\"");
              sql.append(";\n");
            }
            // Default roles are gathered into one comma list; for example, A and B become "A","B"
            // in the DEFAULT ROLE clause.
            if (role.isDef()) {
                if (defRole == null) {
                    defRole = "\"" + key + "\"";
                } else {
                    defRole += (",\"" + key + "\"");
                }
            }

        }
        // Written only for users, and only when at least one role is marked default.
        if (getIsUser() && defRole != null) {
            sql.append("ALTER USER ");
            sql.append("\"" + subjectName + "\"");
            sql.append(" DEFAULT ROLE " + defRole + ";\n");
        }
        sql.append("\n");
    }

    protected void appendSystemPrivsSql(StringBuffer sql) {
        sql.append("-- SYSTEM PRIVILEGES\n");
        String key = null;
        for (Iterator j = privs.keySet().iterator(); j.hasNext(); ) {
            key = (String)j.next();
            PrivilegeObject priv = privs.get(key);
            // Privilege names are written unquoted. Within each key the revoke comes before the
            // grant, unlike the role section, which grants first.
            if (priv.doRevoke()) {
              sql.append("REVOKE ");
              sql.append(key);
              sql.append(" FROM ");
              sql.append("\"" + subjectName + "\"");
              sql.append(";\n");
            }
            if (priv.doGrant()) {
              sql.append("GRANT ");
              sql.append(key);
              sql.append(" TO ");
              sql.append("\"" + subjectName + "\"");
              sql.append(" ");
              if (priv.isAdmin()) {
                  sql.append("WITH ADMIN OPTION");
              }
              sql.append(";\n");
            }
        }
        sql.append("\n");
    }
    
    protected void appendObjectPrivsSql(StringBuffer sql) {
        sql.append("-- OBJECT PRIVILEGES\n");
        for (ObjectPriv objectPriv : sourceObjectPrivs) {
            StringBuilder sb = new StringBuilder();
            sb.append("GRANT ");
            sb.append(objectPriv.privilege);
            sb.append(" ON ");
            // Directory objects get the DIRECTORY keyword. For example, a grantable SELECT on
            // table T owned by O gives GRANT SELECT ON "O"."T" TO "U" WITH GRANT OPTION;
            if ("DIRECTORY".equals(objectPriv.type)) {
              sb.append("DIRECTORY ");
            }
            sb.append("\"");
            sb.append(objectPriv.owner);
            sb.append("\".\"");
            sb.append(objectPriv.objectName);
            sb.append("\" TO ");
            sb.append("\"" + subjectName + "\"");
            if (objectPriv.grantable) {
              sb.append(" WITH GRANT OPTION");
            }
            sql.append(sb.toString());
            sql.append(";\n");
        }
        sql.append("\n");
    }

    protected void appendPostSql(StringBuffer sql) {

    }


    /*
     * Generates the sql statement by comparing the model from the target db
     * with the gui components state
     */
    public String getSql() {
        StringBuffer sql = new StringBuffer();
        // Sections always come in this order: pre hook, subject SQL, roles, system privileges,
        // optional object privileges, post hook. The role and privilege sections each start with a
        // -- header line and end with a blank line.
        appendPreSql(sql);
        appendSubjectSql(sql);
        appendRoleSql(sql);
        appendSystemPrivsSql(sql);
        if (copyObjectPrivs) {
          appendObjectPrivsSql(sql);
        }
        appendPostSql(sql);
        return sql.toString();
    }

    public String getSubjectName() {
        return subjectName;
    }
    
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * name must be a key loaded by loadRoles; an unknown name makes the first lookup return null
     * and the call fail with NullPointerException.
     */
    public void updateRole(String name, boolean granted, boolean admin, boolean def) {
        roles.get(name).setGranted(granted);
        roles.get(name).setAdmin(admin);
        roles.get(name).setDef(def);
    }
    /**
     * Looks up the stored role by the row's name and copies its three flags onto it; the name must
     * already be in the map.
     */
    public void updateRole(GrantedRoleObject r) {
        GrantedRoleObject target = roles.get(r.getName());
        target.setAdmin(r.isAdmin());
        target.setDef(r.isDef());
        target.setGranted(r.isGranted());
    }
    public void updatePriv(String name, boolean granted, boolean admin) {
        privs.get(name).setGranted(granted);
        privs.get(name).setAdmin(admin);
    }
    /**
     * Same as updateRole but for system privileges, copying only the admin and granted flags.
     */
    public void updatePrivs(PrivilegeObject p) {
        PrivilegeObject target = privs.get(p.getName());
        target.setAdmin(p.isAdmin());
        target.setGranted(p.isGranted());
    }

    /**
     * Returns the live map, so changes made through it change what getSql produces.
     */
    public Map<String, PrivilegeObject> getPrivs() {
        return privs;
    }

    public Map<String, GrantedRoleObject> getRoles() {
        return roles;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public boolean isAlter() {
        return alter;
    }

    /**
     * SubjectDialog.onApply sets this to true after a successful run.
     */
    public void setAlter(boolean alter) {
        this.alter = alter;
    }

    /**
     * Must be set before getSql for object privileges to be included.
     */
    public void setCopyObjectPrivs(boolean doCopyObjectPrivs) {
      copyObjectPrivs  = doCopyObjectPrivs;
    }
}
