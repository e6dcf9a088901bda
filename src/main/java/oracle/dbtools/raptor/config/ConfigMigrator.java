/*
 * Carries formatter settings into a new settings directory. migrate reads formatterOptions.xml
 * from the source directory and copies the format program file across when it lies inside that
 * directory. It then points the option at the copy and writes the options into the destination.
 * Exceptions are returned as message strings instead of being thrown.
 */
package oracle.dbtools.raptor.config;

import oracle.dbtools.raptor.navigator.folders.PostMigrationAddin;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.Persist2XML;
import oracle.ide.migration.Migrator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class ConfigMigrator implements Migrator {
  public ConfigMigrator() {
  }

  /**
   * No categories are offered, and canMigrate and isSelected answer true for any input.
   */
  @Override
  public int[] getMigrationCategories() {
    return new int[] {};
  }

  @Override
  public String getDescription(int i) {
    return ""; //$NON-NLS-1$
  }

  @Override
  public boolean canMigrate(int i, File file) {
    return true;
  }

  @Override
  public void setSelected(int i, boolean b) {
  }

  @Override
  public boolean isSelected(int i) {
    return true;
  }

  @Override
  public String[] migrate(File sourceDir, File destinationDir) {
    // Set before any checks, so it is set even when there is no options file.
    PostMigrationAddin.setMigrationNeeded(true);
    List<String> errors = new ArrayList<String>();
    URL sourceDirURL = URLFactory.newDirURL(sourceDir);
    URL sourceFormatterOptionsURL = URLFactory.newURL(sourceDirURL, "formatterOptions.xml"); //$NON-NLS-1$
    URL destDirUrl = URLFactory.newDirURL(destinationDir);
    if (URLFileSystem.exists(sourceFormatterOptionsURL)) {
      try {
        Map<String, Object> formatterOptions = Persist2XML.read(sourceFormatterOptionsURL);
        if (formatterOptions != null) {
          String formatProgram = (String) formatterOptions.get(CustomFormat.getInstance().FORMAT_PROGRAM);
          URL formatProgramUrl = URLFactory.newFileURL(formatProgram);
          // A program outside the source directory, or one missing on disk, is left alone and the
          // options keep its old path. Example: source /old with program /old/fmt/p gives relative
          // path fmt/p, which is copied to fmt/p under the destination.
          if (URLFileSystem.exists(formatProgramUrl) && URLFileSystem.isBaseURLFor(sourceDirURL, formatProgramUrl)) {
            String formatProgramRelativePath = URLFileSystem.toRelativeSpec(formatProgramUrl, sourceDirURL);
            URL destFormatProgramUrl = URLFactory.newURL(destDirUrl, formatProgramRelativePath);
            URLFileSystem.copy(formatProgramUrl, destFormatProgramUrl);
            formatterOptions.put(CustomFormat.getInstance().FORMAT_PROGRAM, URLFileSystem.getPath(destFormatProgramUrl));
          }
          // Now serialise the configuration to the dest dir.
          Persist2XML.write(URLFactory.newURL(destDirUrl, "formatterOptions.xml"), formatterOptions); //$NON-NLS-1$
        }
      } catch (Exception e) {
        errors.add(e.getLocalizedMessage());
      }
    }
    // Empty when there is no options file or nothing failed.
    return errors.toArray(new String[0]);
  }

}
