package oracle.dbtools.util.objectpriv;

/**
 * Alter rests on ALTER ANY TRIGGER or CREATE ANY TRIGGER.
 */
class TriggerCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER ANY TRIGGER";
    }

    @Override
    protected String getSecondaryPrivilegeName() {
        return "CREATE ANY TRIGGER";
    }
}
