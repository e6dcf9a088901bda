// Stand-in for the IDE host API (not rebuilt here): the naming context where stored connection objects are bound
// (as JNDI References), kept in a file under the user's settings folder.
package oracle.jdeveloper.db.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

public final class DatabaseContextManager
{
  private static ContextWrapper s_wrapper;

  private DatabaseContextManager()
  {
  }

  public static synchronized ContextWrapper getContextWrapper()
  {
    if (s_wrapper == null)
    {
      String base = System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide");
      s_wrapper = new ContextWrapper(new File(base, "naming-context.ser"));
    }
    return s_wrapper;
  }

  /** The context and the file it is saved to. */
  public static final class ContextWrapper
  {
    private final File _file;
    private final FlatContext _context;

    ContextWrapper(File file)
    {
      _file = file;
      _context = new FlatContext(load(file));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Reference> load(File file)
    {
      if (file.isFile())
      {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
          return (Map<String, Reference>) in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
          java.util.logging.Logger.getLogger(DatabaseContextManager.class.getName()).warning(file + ": " + e);
        }
      }
      return new LinkedHashMap<>();
    }

    public Context getDatabaseContext()
    {
      return _context;
    }

    public void saveDatabaseContext() throws NamingException
    {
      _file.getParentFile().mkdirs();
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file)))
      {
        synchronized (_context)
        {
          out.writeObject(new LinkedHashMap<>(_context._bindings));
        }
      }
      catch (IOException e)
      {
        NamingException ne = new NamingException(_file + ": " + e.getMessage());
        ne.setRootCause(e);
        throw ne;
      }
    }
  }

  /** A context of one level: names map to References, which their factories turn back into objects on lookup. */
  private static final class FlatContext implements Context
  {
    private final Map<String, Reference> _bindings;
    private final Hashtable<Object, Object> _env = new Hashtable<>();

    FlatContext(Map<String, Reference> bindings)
    {
      _bindings = bindings;
    }

    private static Reference toReference(Object obj) throws NamingException
    {
      if (obj instanceof Reference)
      {
        return (Reference) obj;
      }
      if (obj instanceof Referenceable)
      {
        return ((Referenceable) obj).getReference();
      }
      throw new OperationNotSupportedException("Only References are stored: " + obj);
    }

    @Override
    public synchronized Object lookup(String name) throws NamingException
    {
      // An empty name is looked up like any other name here, so it throws NameNotFoundException
      // unless something is bound under it; javax.naming.Context instead returns a new instance of
      // this context for an empty name.
      Reference ref = _bindings.get(name);
      if (ref == null)
      {
        throw new NameNotFoundException(name);
      }
      try
      {
        return NamingManager.getObjectInstance(ref, new CompositeName(name), this, _env);
      }
      catch (NamingException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        NamingException ne = new NamingException(name + ": " + e.getMessage());
        ne.setRootCause(e);
        throw ne;
      }
    }

    @Override
    public synchronized void bind(String name, Object obj) throws NamingException
    {
      if (_bindings.containsKey(name))
      {
        throw new NameAlreadyBoundException(name);
      }
      _bindings.put(name, toReference(obj));
    }

    @Override
    public synchronized void rebind(String name, Object obj) throws NamingException
    {
      _bindings.put(name, toReference(obj));
    }

    @Override
    public synchronized void unbind(String name)
    {
      _bindings.remove(name);
    }

    @Override
    public synchronized NamingEnumeration<NameClassPair> list(String name) throws NamingException
    {
      // This stub ignores the name argument and always lists every binding. Under
      // javax.naming.Context, list enumerates the context that the name denotes instead.
      List<NameClassPair> l = new ArrayList<>();
      for (Map.Entry<String, Reference> e : _bindings.entrySet())
      {
        l.add(new NameClassPair(e.getKey(), e.getValue().getClassName()));
      }
      return new ListEnumeration<>(l);
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException
    {
      // In this stub listBindings always throws. javax.naming.Context would enumerate each binding
      // together with its looked-up object.
      throw new OperationNotSupportedException();
    }

    @Override
    public Object lookup(Name name) throws NamingException
    {
      return lookup(name.toString());
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException
    {
      bind(name.toString(), obj);
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException
    {
      rebind(name.toString(), obj);
    }

    @Override
    public void unbind(Name name)
    {
      unbind(name.toString());
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException
    {
      // Renaming is not supported in this stub, even for a name that is bound. Under
      // javax.naming.Context, rename would move the binding to the new name.
      throw new OperationNotSupportedException();
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException
    {
      rename(oldName.toString(), newName.toString());
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException
    {
      return list(name.toString());
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException
    {
      return listBindings(name.toString());
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException
    {
      throw new OperationNotSupportedException();
    }

    @Override
    public void destroySubcontext(String name) throws NamingException
    {
      throw new OperationNotSupportedException();
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException
    {
      throw new OperationNotSupportedException();
    }

    @Override
    public Context createSubcontext(String name) throws NamingException
    {
      throw new OperationNotSupportedException();
    }

    @Override
    public Object lookupLink(Name name) throws NamingException
    {
      return lookup(name);
    }

    @Override
    public Object lookupLink(String name) throws NamingException
    {
      return lookup(name);
    }

    @Override
    public NameParser getNameParser(Name name)
    {
      return CompositeName::new;
    }

    @Override
    public NameParser getNameParser(String name)
    {
      return CompositeName::new;
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException
    {
      return ((Name) prefix.clone()).addAll(name);
    }

    @Override
    public String composeName(String name, String prefix)
    {
      return prefix.isEmpty() ? name : prefix + "/" + name;
    }

    @Override
    public Object addToEnvironment(String propName, Object propVal)
    {
      return _env.put(propName, propVal);
    }

    @Override
    public Object removeFromEnvironment(String propName)
    {
      return _env.remove(propName);
    }

    @Override
    public Hashtable<?, ?> getEnvironment()
    {
      return new Hashtable<>(_env);
    }

    @Override
    public void close()
    {
    }

    @Override
    public String getNameInNamespace()
    {
      return "";
    }
  }

  private static final class ListEnumeration<T> implements NamingEnumeration<T>
  {
    private final java.util.Iterator<T> _it;

    ListEnumeration(List<T> list)
    {
      _it = Collections.unmodifiableList(list).iterator();
    }

    @Override
    public T next()
    {
      return _it.next();
    }

    @Override
    public boolean hasMore()
    {
      return _it.hasNext();
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean hasMoreElements()
    {
      return _it.hasNext();
    }

    @Override
    public T nextElement()
    {
      return _it.next();
    }
  }
}
