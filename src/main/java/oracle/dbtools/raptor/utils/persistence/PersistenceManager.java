/*
 * Stores and looks up Referenceable objects of one class in the database naming context. Each is
 * bound under the name "type/connection" built by PersistenceFactory. Every method fetches the
 * context wrapper again, and each method that changes bindings saves the context afterwards. A
 * NamingException is logged and turned into a null, false or empty result; addObject is the
 * exception, rethrowing NameAlreadyBoundException to its caller.
 */
package oracle.dbtools.raptor.utils.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Referenceable;

import oracle.dbtools.util.Logger;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.adapter.DatabaseContextManager;

public class PersistenceManager<R extends Referenceable> {

  /**
   * The binding prefix placed before every connection name.
   */
  private String _type;
  /**
   * Used to filter listed bindings by class name and as the logging source.
   */
  private Class<R> _cls;

  private static DatabaseContextManager.ContextWrapper getContextWrapper() {
    return DatabaseContextManager.getContextWrapper();
  }

  public PersistenceManager(String type, Class<R> cls) {
    _type = type;
    _cls = cls;
  }

  /**
   * List the connection names for the persisted objects managed by this manager class.
   *
   * Returns an empty array if no names are found.
   *
   * @return Array of connection names.
   */
  public String[] listNames() {
    List<String> names = new ArrayList<String>();

    DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
    Context context = wrapper.getDatabaseContext();

    try {
      // Lists the bindings at the root of the context. A binding is kept only if its class name
      // matches _cls and its type prefix matches _type. For example, "conn/prod" with type "conn"
      // yields "prod", while an empty name after the slash is dropped.
      NamingEnumeration<NameClassPair> list = context.list("");
      while (list.hasMoreElements()) {
        NameClassPair pair = list.nextElement();
        if (_cls.getName().equals(pair.getClassName())) {
          String name = pair.getName();
          String connectionName = PersistenceFactory.getConnectionName(_type, name);
          if (ModelUtil.hasLength(connectionName)) {
            names.add(connectionName);
          }
        }
      }
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }

    return names.toArray(new String[0]);
  }

  public R getObject(String name) {
    R obj = null;
    try {
      DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
      Context context = wrapper.getDatabaseContext();
      // An unchecked cast; the result stays null if the lookup throws.
      obj = (R) context.lookup(PersistenceFactory.getBindingName(_type, name));
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }
    return obj;
  }

  public boolean updateObject(String name, R object) {
    boolean updated = false;
    try {
      DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
      Context c = wrapper.getDatabaseContext();
      String bName = PersistenceFactory.getBindingName(_type, name);
      // Unbinds and then rebinds, saving only after both succeed. If either step throws, the
      // method returns false and nothing is saved.
      c.unbind(bName);
      c.bind(bName, object);
      wrapper.saveDatabaseContext();
      updated = true;
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }
    return updated;
  }

  public boolean addObject(String name, R object) throws NameAlreadyBoundException {
    boolean added = false;
    try {
      DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
      Context c = wrapper.getDatabaseContext();
      c.bind(PersistenceFactory.getBindingName(_type, name), object);
      wrapper.saveDatabaseContext();
      added = true;
    } catch (NameAlreadyBoundException e) {
      throw e;
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }
    return added;
  }

  public void addObjects(Map<String, R> objects) {
    DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
    Context c = wrapper.getDatabaseContext();
    // Each entry is bound on its own, so a failing entry is logged and the rest are still bound.
    // The context is saved once after the loop.
    for (Map.Entry<String, R> entry : objects.entrySet()) {
      try {
        c.bind(PersistenceFactory.getBindingName(_type, entry.getKey()), entry.getValue());
      } catch (NamingException e) {
        Logger.severe(_cls, e);
      }
    }
    try {
      wrapper.saveDatabaseContext();
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }
  }

  public boolean removeObject(String name) {
    boolean removed = false;
    try {
      DatabaseContextManager.ContextWrapper wrapper = getContextWrapper();
      // Saves only after the unbind succeeds, and returns true only when both steps complete.
      wrapper.getDatabaseContext().unbind(PersistenceFactory.getBindingName(_type, name));
      wrapper.saveDatabaseContext();
      removed = true;
    } catch (NamingException e) {
      Logger.severe(_cls, e);
    }
    return removed;
  }
}
