package oracle.dbtools.raptor.runner.debug.jdi;

/**
 * Has no members. Being final and package-private, it cannot be extended or used outside this
 * package.
 */
public final class DBJDIFileSystemHelperFactory {
    /**
     * Does nothing; there is no state to set up.
     */
    public static void initialize() {
    }
}
