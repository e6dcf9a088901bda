package oracle.dbtools.util.objectpriv;

/**
 * A materialized view log is altered through its master table: ALTER ANY TABLE (or CREATE ANY MATERIALIZED VIEW).
 */
class MatViewLogCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY TABLE";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY MATERIALIZED VIEW";
    }
}
