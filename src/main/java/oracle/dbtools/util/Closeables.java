package oracle.dbtools.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;

/**
 * Releases a resource of any kind: closes what can be closed and frees LOB and XML values.
 */
public final class Closeables
{
  private Closeables()
  {
  }

  public static void close(Object obj) throws Exception
  {
    if (obj instanceof AutoCloseable)
    {
      ((AutoCloseable) obj).close();
    }
    else if (obj instanceof SQLXML)
    {
      ((SQLXML) obj).free();
    }
    else if (obj instanceof Clob)
    {
      ((Clob) obj).free();
    }
    else if (obj instanceof Blob)
    {
      ((Blob) obj).free();
    }
  }
}
