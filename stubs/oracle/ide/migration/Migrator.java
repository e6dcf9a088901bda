// Stand-in for the IDE host API (not rebuilt here): carries an extension's settings over from an older settings folder.
package oracle.ide.migration;

import java.io.File;

public interface Migrator
{
  int[] getMigrationCategories();

  String getDescription(int category);

  boolean isSelected(int category);

  void setSelected(int category, boolean selected);

  boolean canMigrate(int category, File sourceDir);

  /** Returns the error messages, or null. */
  String[] migrate(File sourceDir, File destinationDir);
}
