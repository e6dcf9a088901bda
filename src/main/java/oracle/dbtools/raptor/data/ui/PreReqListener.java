package oracle.dbtools.raptor.data.ui;

/**
 * Told as the prerequisite tests of an import start and end.
 */
public interface PreReqListener
{
  void testStarted(String testName, String information);

  void testCompleted(String testName, boolean success, String information);

  void reset();
}
