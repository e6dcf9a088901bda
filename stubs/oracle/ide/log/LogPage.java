// Stand-in for the IDE host API (not rebuilt here): a page of the log window that takes messages.
package oracle.ide.log;

public interface LogPage
{
  void log(String message);

  void clearAll();
}
