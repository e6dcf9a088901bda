package oracle.dbtools.transfer.location;

/**
 * The outcome of testing a storage location: whether it answered as expected, and what it said.
 */
public class LocationTestInfo
{
  public enum Result
  {
    PASS, FAIL
  }

  private final Result _result;
  private final String _resultString;

  public LocationTestInfo(Result result, String resultString)
  {
    _result = result;
    _resultString = resultString;
  }

  public Result getResult()
  {
    return _result;
  }

  public String getResultString()
  {
    return _resultString;
  }
}
