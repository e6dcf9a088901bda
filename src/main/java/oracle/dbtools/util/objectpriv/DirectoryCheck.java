package oracle.dbtools.util.objectpriv;

/**
 * Alter (of its path) rests on CREATE ANY DIRECTORY, while create and drop stay true.
 */
class DirectoryCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "CREATE ANY DIRECTORY";
    }
}
