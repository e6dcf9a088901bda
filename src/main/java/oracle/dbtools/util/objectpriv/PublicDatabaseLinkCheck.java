/*
 * Supplies ALTER PUBLIC DATABASE LINK as the privilege that PrivCheck's alter query tests.
 */
package oracle.dbtools.util.objectpriv;

class PublicDatabaseLinkCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "ALTER PUBLIC DATABASE LINK";
    }
 }
