// Stand-in for the IDE host API (not rebuilt here): a class named in the manifest, loaded when first needed.
package javax.ide.util;

/**
 * Names a class and its loader (this class's own loader when null); toClass loads the class once
 * and caches it, and newInstance calls its no-argument constructor, even a private one.
 */
public class MetaClass<T>
{
  private final ClassLoader _classLoader;
  private final String _className;
  private Class<T> _class;

  public MetaClass(ClassLoader classLoader, String className)
  {
    _classLoader = classLoader != null ? classLoader : MetaClass.class.getClassLoader();
    _className = className;
  }

  private MetaClass(Class<T> cls)
  {
    this(cls.getClassLoader(), cls.getName());
    _class = cls;
  }

  public static <T> MetaClass<T> newMetaClass(Class<T> cls)
  {
    return new MetaClass<T>(cls);
  }

  public String getClassName()
  {
    return _className;
  }

  public ClassLoader getClassLoader()
  {
    return _classLoader;
  }

  @SuppressWarnings("unchecked")
  public synchronized Class<T> toClass() throws ClassNotFoundException
  {
    if (_class == null)
    {
      _class = (Class<T>) Class.forName(_className, true, _classLoader);
    }
    return _class;
  }

  public T newInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    try
    {
      java.lang.reflect.Constructor<T> c = toClass().getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (NoSuchMethodException e)
    {
      InstantiationException ie = new InstantiationException(_className + ": no constructor without arguments");
      ie.initCause(e);
      throw ie;
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      InstantiationException ie = new InstantiationException(_className + ": " + e.getCause());
      ie.initCause(e.getCause());
      throw ie;
    }
  }

  @Override
  public String toString()
  {
    return _className;
  }
}
