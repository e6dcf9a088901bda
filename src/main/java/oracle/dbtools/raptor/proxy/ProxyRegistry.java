package oracle.dbtools.raptor.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Finds the object behind a dynamic proxy (for example, the driver's connection behind a
 * connection proxy that watches its use), for calls the proxy does not pass on.
 */
public final class ProxyRegistry
{
  /**
   * The handler of a proxy that stands for one object.
   */
  public interface Target extends InvocationHandler
  {
    Object getTarget();
  }

  private ProxyRegistry()
  {
  }

  /**
   * @return the innermost object behind the proxies, or the object itself when it is no such proxy
   */
  public static Object unwrap(Object o)
  {
    Object cur = o;
    while (cur != null && Proxy.isProxyClass(cur.getClass()) && Proxy.getInvocationHandler(cur) instanceof Target)
    {
      cur = ((Target) Proxy.getInvocationHandler(cur)).getTarget();
    }
    return cur;
  }
}
