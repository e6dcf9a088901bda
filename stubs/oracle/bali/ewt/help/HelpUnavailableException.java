// Stand-in for the maker's EWT widget library (not rebuilt here): no help can be shown.
package oracle.bali.ewt.help;

public class HelpUnavailableException extends Exception
{
  public HelpUnavailableException()
  {
  }

  public HelpUnavailableException(String message)
  {
    super(message);
  }
}
