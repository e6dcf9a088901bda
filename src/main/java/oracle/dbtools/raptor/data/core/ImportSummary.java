package oracle.dbtools.raptor.data.core;

import java.io.PrintWriter;

/**
 * Writes the lines of an import summary, indented two blanks per level.
 */
public final class ImportSummary
{
  private ImportSummary()
  {
  }

  public static void out(PrintWriter writer, String text, int level)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < level; i++)
    {
      sb.append("  "); //$NON-NLS-1$
    }
    writer.println(sb.append(text));
  }
}
