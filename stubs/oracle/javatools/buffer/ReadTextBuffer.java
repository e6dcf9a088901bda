// Stand-in for the IDE host API (not rebuilt here): read access to a text buffer.
package oracle.javatools.buffer;

public interface ReadTextBuffer
{
  int getLength();

  char getChar(int offset);

  String getString(int offset, int length);

  char[] getChars(int offset, int length);

  LineMap getLineMap();

  void readLock();

  boolean tryReadLock();

  void readUnlock();
}
