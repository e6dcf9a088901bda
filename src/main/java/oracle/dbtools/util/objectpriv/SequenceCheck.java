package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY SEQUENCE, while create and drop stay true.
 */
class SequenceCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY SEQUENCE";
    }
}
