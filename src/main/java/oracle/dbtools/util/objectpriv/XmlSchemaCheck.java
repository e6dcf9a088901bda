package oracle.dbtools.util.objectpriv;

/**
 * XML schemas have no privilege of their own; alter rests on ALTER ANY TABLE or CREATE ANY TABLE.
 */
class XmlSchemaCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY TABLE";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY TABLE";
    }
}
