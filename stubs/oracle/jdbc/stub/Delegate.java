// Stand-in for the maker's JDBC driver (not used here): hands every call of an Oracle JDBC interface on to the H2 object behind it, and its errors back as Oracle's (Errors); a subclass answers the calls it declares itself.
package oracle.jdbc.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import oracle.sql.Datum;

abstract class Delegate implements InvocationHandler
{
  /** The H2 object (a connection's changes when it opens a proxy session). */
  protected Object target;
  /** The Oracle-typed proxy that this handler answers for. */
  protected final Object proxy;

  protected Delegate(Object target, Class<?> type)
  {
    this.target = target;
    this.proxy = Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { type }, this);
  }

  @Override
  public Object invoke(Object self, Method method, Object[] args) throws Throwable
  {
    if (method.getDeclaringClass() == Object.class)
    {
      switch (method.getName())
      {
        case "equals":
          return self == args[0];
        case "hashCode":
          return System.identityHashCode(self);
        default:
          return getClass().getSimpleName() + "[" + target + "]";
      }
    }
    if ((method.getName().equals("unwrap") || method.getName().equals("isWrapperFor")) && ((Class<?>) args[0]).isInstance(self))
    {
      return method.getName().equals("unwrap") ? self : Boolean.TRUE;
    }
    try
    {
      Method own = ownMethod(method);
      if (own != null)
      {
        return own.invoke(this, args);
      }
      // H2 takes the plain JDBC value of a datum (e.g. a NUMBER read from a grid and bound back)
      for (int i = 0; args != null && i < args.length; i++)
      {
        if (args[i] instanceof Datum)
        {
          args[i] = ((Datum) args[i]).toJdbc();
        }
      }
      return wrap(method.invoke(target, args));
    }
    catch (InvocationTargetException e)
    {
      throw Errors.oracle(e.getCause());
    }
  }

  private Method ownMethod(Method method)
  {
    try
    {
      Method own = getClass().getMethod(method.getName(), method.getParameterTypes());
      return own.getDeclaringClass() == Delegate.class || own.getDeclaringClass() == Object.class ? null : own;
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
  }

  /** What the H2 object returned, handed out behind the Oracle types where it is a JDBC object. */
  protected Object wrap(Object result)
  {
    if (result instanceof ResultSet && !Proxy.isProxyClass(result.getClass()))
    {
      return new ResultSetHandler((ResultSet) result, null).proxy;
    }
    return result;
  }
}
