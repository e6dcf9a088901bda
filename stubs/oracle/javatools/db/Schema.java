// Stand-in for the IDE host API (not rebuilt here): a schema of a database.
package oracle.javatools.db;

public class Schema implements DBObject
{
  private String _name;

  public Schema(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  /** Extra properties of the schema; none here. */
  public java.util.Map<String, Object> getProperties()
  {
    return null;
  }

  public String getType()
  {
    return "SCHEMA";
  }

  public DBObjectID getID()
  {
    return new IdentifierBasedID()
    {
      public Object getIdentifier()
      {
        return _name;
      }

      public DBObject resolveID()
      {
        return Schema.this;
      }
    };
  }

  public DBObject[] getOwnedObjects()
  {
    return new DBObject[0];
  }

  public DBObject copyTo(DBObject target, boolean copyID)
  {
    Schema copy = target instanceof Schema ? (Schema) target : new Schema(null);
    copy._name = _name;
    return copy;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Schema && String.valueOf(_name).equals(String.valueOf(((Schema) o)._name));
  }

  @Override
  public int hashCode()
  {
    return String.valueOf(_name).hashCode();
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
