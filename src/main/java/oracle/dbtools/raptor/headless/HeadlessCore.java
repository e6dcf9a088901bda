package oracle.dbtools.raptor.headless;

import java.io.PrintWriter;

/**
 * A class that handles the IO utilities for the command-line environment.
 * Namely printing to {@code stdout} and {@code stderr}.
 * <p>
 * The IO utilities preserve line separation characters.
 */
public abstract class HeadlessCore {

  // Constructors

  protected HeadlessCore() {
  }

  // Business Logic

  /**
   * Prints the given text to {@code stdout}; output must be {@link #isOutputEnabled() enabled}.
   * 
   * @param text The text to output.
   * @pre this.isOutputEnabled()
   */
  public final void printMessage(String... text) {
    // This precondition is checked only when assertions are enabled. Otherwise the text is printed
    // anyway.
    assert this.isOutputEnabled();
    printLines(getOutputWriter(), text);
  }

  /**
   * Prints the given text to {@code stderr}; output must be {@link #isOutputEnabled() enabled}.
   * 
   * @param text The text to output.
   * @pre this.isOutputEnabled()
   */
  public final void printErrorMessage(String... text) {
    assert this.isOutputEnabled();
    printLines(getErrorWriter(), text);
  }

  // Abstract

  /**
   * @return {@code true} if and only if output is enabled.
   */
  public abstract boolean isOutputEnabled();

  /**
   * @return The writer to where to send printed message.
   */
  protected abstract PrintWriter getOutputWriter();

  /**
   * @return The writer to where to send printed error messages.
   */
  protected abstract PrintWriter getErrorWriter();

  // Utilities

  /**
   * Prints the given lines to the given writer, preserving line separators.
   * 
   * @param writer The writer where to write the lines to.
   * @param lines The lines to write.
   */
  protected static void printLines(PrintWriter writer, String... lines) {
    // The managed IO utilities preserves the separator line character(s).
    for (String line : lines) {
      // Stop at the first null message.
      if (line == null) {
        // Entries after the first null are not printed.
        break;
      }
      // Copy the text without line separator characters.
      int cursor = 0;
      for (;;) {
        // Each '\n' is replaced by the writer's line separator, e.g. "a\nb" prints "a", separator,
        // "b", separator. A '\r' before '\n' stays in the text.
        int linefeed = line.indexOf('\n', cursor);
        if (linefeed < 0) {
          break;
        }
        writer.write(line, cursor, linefeed - cursor);
        cursor = linefeed + 1;
        // Added the line separator character.
        writer.println();
      }
      // Then the last part along with a line separator character.
      writer.write(line, cursor, line.length() - cursor);
      // Every entry ends with a separator, so "" prints an empty line and "a\n" prints "a"
      // followed by an empty line.
      writer.println();
    }
    // Flushed once after all entries, including when printing stopped at a null.
    writer.flush();
  }
}
