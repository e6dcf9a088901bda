package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY TYPE or CREATE ANY TYPE.
 */
class TypeCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY TYPE";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY TYPE";
    }
}
