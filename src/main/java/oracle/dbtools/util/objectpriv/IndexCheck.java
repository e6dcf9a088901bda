package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY INDEX, while create and drop stay true.
 */
class IndexCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY INDEX";
    }
}
