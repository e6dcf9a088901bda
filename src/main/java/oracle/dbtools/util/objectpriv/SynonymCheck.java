/*
 * Supplies CREATE ANY SYNONYM as the privilege that PrivCheck's alter query tests.
 */
package oracle.dbtools.util.objectpriv;

class SynonymCheck extends PrivCheck {
    @Override
    protected String getPrimaryPrivilegeName() {
        return "CREATE ANY SYNONYM";
    }
}
