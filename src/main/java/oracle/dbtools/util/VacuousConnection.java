package oracle.dbtools.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A stand-in for a connection that is not there: its statements hold a place (for example, to
 * mark a pooled connection as busy) and do nothing. Closing and cancelling them is allowed;
 * running them is not.
 */
public class VacuousConnection
{
  public VacuousConnection()
  {
  }

  public PreparedStatement prepareStatement(final String sql) throws SQLException
  {
    return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
        new Class<?>[] { PreparedStatement.class }, new InvocationHandler()
        {
          private boolean m_closed;

          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
          {
            switch (method.getName())
            {
            case "close":
              m_closed = true;
              return null;
            case "isClosed":
              return m_closed;
            case "cancel":
              return null;
            case "toString":
              return "VacuousStatement[" + sql + "]";
            case "hashCode":
              return System.identityHashCode(proxy);
            case "equals":
              return proxy == args[0];
            default:
              throw new SQLFeatureNotSupportedException("vacuous statement: " + method.getName());
            }
          }
        });
  }
}
