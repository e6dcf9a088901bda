/*
 * During add-in initialization, migrates folder settings only if setMigrationNeeded(true) was
 * called beforehand; the static flag defaults to false.
 */
package oracle.dbtools.raptor.navigator.folders;

import oracle.ide.Addin;

public class PostMigrationAddin implements Addin {
    
    private static boolean sMigrationNeeded = false;
    
    public static void setMigrationNeeded (boolean migrationNeeded) {
        sMigrationNeeded = migrationNeeded;
    }
    
    @Override
    public void initialize() {
        if (sMigrationNeeded)
            DatabasesFolderCache.migrateFolderSettings();
    }
}
