// Stand-in for the IDE host (not rebuilt here): the worker for connection files of the older form, whose values are stored as they are.
package oracle.jdevimpl.db.adapter;

import java.nio.charset.StandardCharsets;

import javax.naming.RefAddr;

import oracle.dbtools.connections.security.ReferenceWorker;

public class LegacyWorker extends ReferenceWorker
{
  public static LegacyWorker createLegacyWorker()
  {
    return new LegacyWorker();
  }

  /** The value itself: a text, or the bytes of one. */
  @Override
  public char[] decrypt(RefAddr addr, String namespace)
  {
    Object c = addr.getContent();
    return c instanceof byte[] ? new String((byte[]) c, StandardCharsets.UTF_8).toCharArray() : c != null ? c.toString().toCharArray() : null;
  }
}
