/*
 * Adds a password to the shared subject state and writes the role's own SQL. In alter mode it
 * writes ALTER ROLE only when a password has been set. Otherwise it writes CREATE ROLE for a named
 * role, with the password clause only when a password exists.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.sql.Connection;

public class RoleObject extends SubjectObject  {

    private String password;
    
    public RoleObject(Connection connection, String userName, boolean isAlter) {
        super(connection, userName, isAlter);
    }

    @Override
    protected void appendSubjectSql(StringBuffer sb) {
        sb.append("-- ROLE SQL\n");
        if (isAlter()) {
            if (password != null) {
                sb.append("ALTER ROLE \"");
                sb.append(getSubjectName());
                sb.append("\" ");
                sb.append("IDENTIFIED BY \"");
                sb.append(password);
                sb.append("\" ");
                sb.append(";\n");
            }
        }
        else if (getSubjectName()!=null){
            // For name R and no password this writes CREATE ROLE "R"; followed by a blank line.
            sb.append("CREATE ROLE \"");
            sb.append(getSubjectName());
            sb.append("\"");
            if (password!=null) {
                sb.append(" IDENTIFIED BY \"");
                sb.append(password);
                sb.append("\"");
            }
            sb.append(";\n");
        }
        sb.append("\n");
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
