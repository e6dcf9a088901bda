package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY TABLE, while create and drop stay true.
 */
class TableCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY TABLE";
    }
}
