package oracle.dbtools.connections.db;

import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.raptor.dialogs.conn.ConnectionPrompt;

/**
 * Hands out the shared password prompter and the worker that secures stored connection values.
 */
public final class DatabaseProviderHelper
{
  private static PasswordPrompter s_prompter;
  private static ReferenceWorker s_worker;

  private DatabaseProviderHelper()
  {
  }

  public static synchronized PasswordPrompter getPasswordPrompter()
  {
    if (s_prompter == null)
    {
      s_prompter = new ConnectionPrompt();
    }
    return s_prompter;
  }

  /**
   * The worker under the user's local key.
   */
  public static synchronized ReferenceWorker getDefaultWorker()
  {
    if (s_worker == null)
    {
      s_worker = new ReferenceWorker();
    }
    return s_worker;
  }
}
