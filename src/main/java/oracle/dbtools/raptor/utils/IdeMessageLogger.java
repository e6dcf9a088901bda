package oracle.dbtools.raptor.utils;

import oracle.ide.log.LogManager;

/**
 * Also shows API misuse in the IDE's message log.
 */
public class IdeMessageLogger extends MessageLogging
{
  public IdeMessageLogger()
  {
  }

  @Override
  public void reportAPIException(String message, Throwable t, String api)
  {
    super.reportAPIException(message, t, api);
    LogManager.getIdeLogWindow().log(api + ": " + message);
  }
}
