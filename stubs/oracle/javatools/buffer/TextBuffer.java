// Stand-in for the IDE host API (not rebuilt here): an editable text buffer with locks, listeners and marks.
package oracle.javatools.buffer;

import javax.swing.undo.UndoableEdit;

public interface TextBuffer extends ReadTextBuffer
{
  void insert(int offset, char[] chars);

  /** Inserts all the text the reader gives (and closes it). */
  void insert(int offset, java.io.Reader in) throws java.io.IOException;

  void remove(int offset, int length);

  void removeToEnd(int offset);

  void append(char[] chars);

  /** Whether the text changed since the last clearModified. */
  boolean isModified();

  void clearModified();

  void writeLock();

  void writeUnlock();

  /** Whether some thread holds the read lock. */
  boolean isReadLocked();

  /** Whether some thread holds the write lock. */
  boolean isWriteLocked();

  /** Starts gathering the changes into one undoable edit (calls may nest). */
  void beginEdit();

  /** Ends the gathering that beginEdit started; the outermost call gives the edit. */
  UndoableEdit endEdit();

  OffsetMark addOffsetMark(int offset);

  void removeOffsetMark(OffsetMark mark);

  void addTextBufferListener(TextBufferListener listener);

  void removeTextBufferListener(TextBufferListener listener);
}
