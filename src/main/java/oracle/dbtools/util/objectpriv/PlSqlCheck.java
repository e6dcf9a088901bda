package oracle.dbtools.util.objectpriv;

/**
 * Alter of packages, procedures and functions rests on ALTER ANY PROCEDURE or CREATE ANY PROCEDURE.
 */
class PlSqlCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY PROCEDURE";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY PROCEDURE";
    }
}
