// Stand-in for the IDE host API (not rebuilt here): a range of a text buffer that moves with edits.
package oracle.javatools.editor;

import oracle.javatools.buffer.OffsetMark;
import oracle.javatools.buffer.TextBuffer;

public class TextRange implements Comparable<TextRange>
{
  private final TextBuffer _buffer;
  private OffsetMark _start;
  private OffsetMark _end;
  /** A mark just before the start (none at offset 0): text typed at the start moves the start mark, not this one. */
  private OffsetMark _before;

  public TextRange(TextBuffer buffer, int startOffset, int endOffset)
  {
    _buffer = buffer;
    _start = buffer.addOffsetMark(startOffset);
    _end = buffer.addOffsetMark(endOffset);
    _before = startOffset > 0 ? buffer.addOffsetMark(startOffset - 1) : null;
  }

  /** The start stays before text typed at it, so that the range takes that text in. */
  public int getStartOffset()
  {
    return _before != null ? Math.min(_start.getOffset(), _before.getOffset() + 1) : _start.getOffset();
  }

  public int getEndOffset()
  {
    return _end.getOffset();
  }

  public boolean contains(int offset)
  {
    return getStartOffset() <= offset && offset <= getEndOffset();
  }

  public String getText()
  {
    return _buffer.getString(getStartOffset(), getEndOffset() - getStartOffset());
  }

  public void dispose()
  {
    _buffer.removeOffsetMark(_start);
    _buffer.removeOffsetMark(_end);
    if (_before != null)
      _buffer.removeOffsetMark(_before);
  }

  public int compareTo(TextRange other)
  {
    int c = Integer.compare(getStartOffset(), other.getStartOffset());
    return c != 0 ? c : Integer.compare(getEndOffset(), other.getEndOffset());
  }
}
