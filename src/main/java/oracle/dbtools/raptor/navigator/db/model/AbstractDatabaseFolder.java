/*
 * Supplies neutral defaults for a database folder descriptor: weight 0, null schema override,
 * label, icon and implementation class, and false for both flags. Concrete subclasses still supply
 * the type, comparator choice and licenses.
 */
package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

import oracle.ide.model.Folder;

public abstract class AbstractDatabaseFolder implements DatabaseFolder {
  @Override
  public double getWeight() {
    return 0;
  }

  @Override
  public String getSchemaOverride() {
    return null;
  }

  @Override
  public boolean isCurrentSchemaOnly() {
    return false;
  }

  @Override
  public boolean isSingleClickOpen() {
    return false;
  }

  @Override
  public String getLabel() {
    return null;
  }

  @Override
  public javax.swing.Icon getIcon() {
    return null;
  }

  @Override
  public Class<? extends Folder> getImplementationClass() {
    return null;
  }
    
}
