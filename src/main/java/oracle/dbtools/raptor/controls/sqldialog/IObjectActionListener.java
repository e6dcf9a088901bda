package oracle.dbtools.raptor.controls.sqldialog;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Hears the outcome of an object action (e.g. a rename or drop) so that views can follow it.
 * Each call gets the connection, the action, its binds, the prompt values and the object.
 */
public interface IObjectActionListener
{
  void notify(String connName, ObjectAction action, Map<String, Object> binds, List<String> values, DBObject dbObject);

  /**
   * The object changed; its node reloads.
   */
  void reload(String connName, ObjectAction action, Map<String, Object> binds, List<String> values, DBObject dbObject);

  /**
   * The object's parent changed (e.g. an object was added); the parent reloads.
   */
  void reloadParent(String connName, ObjectAction action, Map<String, Object> binds, List<String> values, DBObject dbObject);

  /**
   * The object is gone (e.g. dropped or renamed); it is removed from its parent.
   */
  void removedFromParent(String connName, ObjectAction action, Map<String, Object> binds, List<String> values, DBObject dbObject);
}
