// Stand-in for the IDE host (not rebuilt here): hands out the worker that secures stored connection values.
package oracle.jdevimpl.db.adapter;

public final class DatabaseProviderHelper
{
  private DatabaseProviderHelper()
  {
  }

  public static ReferenceWorkerWrapper getDefaultWorker()
  {
    return ReferenceWorkerWrapper.DEFAULT;
  }
}
