// Stand-in for the IDE host API (not rebuilt here): maps offsets of a text buffer to lines (0-based).
package oracle.javatools.buffer;

public interface LineMap
{
  int getLineCount();

  int getLineFromOffset(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);
}
