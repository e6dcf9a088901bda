// Stand-in for the IDE host API (not rebuilt here): the changes of one updated database object.
package oracle.javatools.db.event;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

public class DBObjectChange
{
  private final DBObjectProvider _provider;
  private final DBObject _object;
  private final Map<String, PropertyChangeEvent> _changes;

  public DBObjectChange(DBObjectProvider provider, DBObject object, Map<String, PropertyChangeEvent> changes)
  {
    _provider = provider;
    _object = object;
    _changes = changes;
  }

  public DBObjectProvider getProvider()
  {
    return _provider;
  }

  public DBObject getDBObject()
  {
    return _object;
  }

  public PropertyChangeEvent getPropertyChange(String property)
  {
    return _changes.get(property);
  }

  public boolean hasNameChanged()
  {
    return _changes.containsKey("name") || _changes.containsKey("schema");
  }
}
