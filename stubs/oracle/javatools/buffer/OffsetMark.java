// Stand-in for the IDE host API (not rebuilt here): a position in a text buffer that moves with edits.
package oracle.javatools.buffer;

public interface OffsetMark
{
  int getOffset();
}
