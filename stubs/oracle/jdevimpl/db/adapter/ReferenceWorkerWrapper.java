// Stand-in for the IDE host (not rebuilt here): encrypts secret values of stored connection References with a worker.
package oracle.jdevimpl.db.adapter;

import javax.naming.RefAddr;
import javax.naming.StringRefAddr;

import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.connections.security.SecureReferencePair;
import oracle.dbtools.core.secrets.Secrets;

public class ReferenceWorkerWrapper
{
  static final ReferenceWorkerWrapper DEFAULT = new ReferenceWorkerWrapper(new ReferenceWorker());

  private final ReferenceWorker _worker;

  ReferenceWorkerWrapper(ReferenceWorker worker)
  {
    _worker = worker;
  }

  public static ReferenceWorkerWrapper wrap(ReferenceWorker worker)
  {
    return new ReferenceWorkerWrapper(worker);
  }

  /** The value encrypted under the tag, for the namespace (e.g. the connection name); null when the worker keeps none. */
  public RefAddr encrypt(String tag, char[] value, String namespace)
  {
    SecureReferencePair pair = _worker.encrypt(tag, Secrets.instance().of(value, false), namespace);
    return pair != null ? new StringRefAddr(tag, (String) pair.getValue()) : null;
  }

  /** The value, or null when it cannot be read with this namespace. */
  public char[] decrypt(RefAddr addr, String namespace)
  {
    return _worker.decrypt(addr, namespace);
  }
}
