// Stand-in for the IDE host API (not rebuilt here): listener of text buffer changes.
package oracle.javatools.buffer;

public interface TextBufferListener
{
  void insertUpdate(TextBuffer buffer, int offset, int length, char[] value);

  void removeUpdate(TextBuffer buffer, int offset, int length, char[] value);

  void attributeUpdate(TextBuffer buffer, int offset);
}
