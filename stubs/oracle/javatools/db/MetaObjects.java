// Stand-in for the IDE host API (not rebuilt here): the objects a JdbcDatabase hands out.
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.db.datatypes.DataTypeID;

final class MetaObjects
{
  private MetaObjects()
  {
  }

  /** A schema object known by type and name. */
  static class Plain implements SchemaObject
  {
    final JdbcDatabase _db;
    Schema _schema;
    String _name;
    final String _type;

    Plain(JdbcDatabase db, Schema schema, String name, String type)
    {
      _db = db;
      _schema = schema;
      _name = name;
      _type = type;
    }

    public String getName()
    {
      return _name;
    }

    public void setName(String name)
    {
      _name = name;
    }

    public String getType()
    {
      return _type;
    }

    public Schema getSchema()
    {
      return _schema;
    }

    public void setSchema(Schema schema)
    {
      _schema = schema;
    }

    public DBObjectID getID()
    {
      final String type = _type;
      final Schema schema = _schema;
      final String name = _name;
      return new DBObjectID()
      {
        public DBObject resolveID() throws DBException
        {
          return _db.getObject(type, schema, name);
        }
      };
    }

    public DBObject[] getOwnedObjects()
    {
      return new DBObject[0];
    }

    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new Plain(_db, _schema, _name, _type);
    }

    @Override
    public String toString()
    {
      return _schema == null ? _name : _schema.getName() + "." + _name;
    }
  }

  /** A PL/SQL unit whose source is read from the dictionary. */
  static class Source extends Plain implements SourceObject
  {
    Source(JdbcDatabase db, Schema schema, String name, String type)
    {
      super(db, schema, name, type);
    }

    public String getSource()
    {
      try
      {
        return _db.getDatabaseSource(_type, _schema, _name, null);
      }
      catch (DBException e)
      {
        return null;
      }
    }

    @Override
    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new Source(_db, _schema, _name, _type);
    }
  }

  /** A stored procedure; its parameters come from the driver's metadata. */
  static class Routine extends Plain implements Procedure
  {
    Routine(JdbcDatabase db, Schema schema, String name, String type)
    {
      super(db, schema, name, type);
    }

    List<String[]> columns()
    {
      try
      {
        return _db.routineColumns(_schema, _name, this instanceof Function);
      }
      catch (DBException e)
      {
        return new ArrayList<String[]>();
      }
    }

    @Override
    public DBObject[] getOwnedObjects()
    {
      List<DBObject> params = new ArrayList<DBObject>();
      for (String[] c : columns())
      {
        if (c[0] != null)
        {
          params.add(new Parameter(c[0], c[1]));
        }
      }
      return params.toArray(new DBObject[0]);
    }

    @Override
    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new Routine(_db, _schema, _name, _type);
    }
  }

  static class Func extends Routine implements Function
  {
    Func(JdbcDatabase db, Schema schema, String name)
    {
      super(db, schema, name, "FUNCTION");
    }

    public DBObjectID getReturnTypeID()
    {
      for (String[] c : columns())
      {
        if (c[0] == null)
        {
          return new TypeID(c[1]);
        }
      }
      return null;
    }

    @Override
    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new Func(_db, _schema, _name);
    }
  }

  static class Parameter implements PlSqlParameter
  {
    private String _name;
    private final String _typeName;

    Parameter(String name, String typeName)
    {
      _name = name;
      _typeName = typeName;
    }

    public String getName()
    {
      return _name;
    }

    public void setName(String name)
    {
      _name = name;
    }

    public String getType()
    {
      return "PLSQL_PARAMETER";
    }

    public DBObjectID getID()
    {
      return null;
    }

    public DBObject[] getOwnedObjects()
    {
      return new DBObject[0];
    }

    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new Parameter(_name, _typeName);
    }

    public DBObjectID getDataTypeID()
    {
      return new TypeID(_typeName);
    }
  }

  /** A data type named by the driver; it stands for itself. */
  static class TypeID implements DataTypeID, DBObject
  {
    private String _typeName;

    TypeID(String typeName)
    {
      _typeName = typeName;
    }

    public String getTypeName()
    {
      return _typeName;
    }

    public DBObject resolveID()
    {
      return this;
    }

    public String getName()
    {
      return _typeName;
    }

    public void setName(String name)
    {
      _typeName = name;
    }

    public String getType()
    {
      return "TYPE";
    }

    public DBObjectID getID()
    {
      return this;
    }

    public DBObject[] getOwnedObjects()
    {
      return new DBObject[0];
    }

    public DBObject copyTo(DBObject target, boolean copyID)
    {
      return new TypeID(_typeName);
    }
  }
}
