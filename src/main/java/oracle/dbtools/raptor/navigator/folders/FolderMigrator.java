/*
 * Migrator that reports no categories, accepts every file and treats every category as selected.
 * Its only effect is in migrate, which sets PostMigrationAddin's migration-needed flag and returns
 * an empty array without copying anything.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.io.File;

import oracle.ide.migration.Migrator;

public class FolderMigrator
  implements Migrator
{
  public int[] getMigrationCategories()
  {
      return new int[0];
  }
  
  public String getDescription( int category )
  {
      return null;
  }
  
  public boolean canMigrate( int category, File file )
  {
      return true;
  }
  
  public void setSelected( int category, boolean selected )
  {
  }
    
  public boolean isSelected( int category )
  {
      return true;
  }
  
  public String[] migrate( File sourceDir, File targetDir )
  {
      PostMigrationAddin.setMigrationNeeded( true );
      return new String[0];
  }

}
