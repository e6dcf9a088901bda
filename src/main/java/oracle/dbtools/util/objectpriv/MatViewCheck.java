package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY MATERIALIZED VIEW or CREATE ANY MATERIALIZED VIEW.
 */
class MatViewCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY MATERIALIZED VIEW";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY MATERIALIZED VIEW";
    }
}
