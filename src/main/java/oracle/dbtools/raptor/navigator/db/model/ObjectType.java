package oracle.dbtools.raptor.navigator.db.model;

/**
 * <ObjectType DBType="PACKAGE" Label="Packages" Category="Code">
 *   <ObjectFolder DBType="PROCEDURE" Label="Procedures"/>
 * </ObjectType>
 */
public interface ObjectType extends BaseElement {
  // The "folders" in this case are strictly the root-level
  // object folders (Packages, Types, etc).  The NO_FOLDERS
  // entry is used for live children.  The ChildType entries
  // do *not* appear.
  public DatabaseFolder[] getFolders();

  /**
   * Descriptor of the object itself, which supplies its child types and child providers.
   */
  public DatabaseObject getNode();

  /**
   * The DBType, as given in the DBType attribute.
   */
  public String getType();

  public boolean isTreeOnly();

  public boolean requiresParentObject();

}
