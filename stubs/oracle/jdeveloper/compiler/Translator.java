// Stand-in for the IDE host API (not rebuilt here): compiler messages are handed to a Translator.Log.
package oracle.jdeveloper.compiler;

import oracle.ojc.interfaces.Storage;

public final class Translator
{
  private Translator()
  {
  }

  /** Receives messages about a source; line and column start at 1. */
  public interface Log
  {
    void error(Storage storage, int line, int column, int length, String message);

    void warning(Storage storage, int line, int column, int length, String message);
  }
}
