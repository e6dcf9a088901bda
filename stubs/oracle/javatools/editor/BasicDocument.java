// Stand-in for the IDE host API (not rebuilt here): the document of an editor pane; its text is its text
// buffer, and its file name picks the language support.
package oracle.javatools.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;

public class BasicDocument extends PlainDocument
{
  private final TextBuffer _buffer;
  private LanguageSupport _support;

  public BasicDocument()
  {
    _buffer = TextBufferFactory.createTextBuffer(this);
  }

  /** A document for a file of that name; its extension picks the language support. */
  public BasicDocument(String fileName)
  {
    this();
    setLanguageSupport(LanguageModule.createSupportForFileType(fileName));
  }

  /** A document showing buffer's text, for a file of that name. */
  public BasicDocument(String fileName, TextBuffer buffer)
  {
    super();
    try
    {
      insertString(0, buffer.getString(0, buffer.getLength()), null);
    }
    catch (BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
    TextBufferFactory.attach(buffer, this);
    _buffer = buffer;
    setLanguageSupport(LanguageModule.createSupportForFileType(fileName));
  }

  public TextBuffer getTextBuffer()
  {
    return _buffer;
  }

  public LanguageSupport getLanguageSupport()
  {
    return _support;
  }

  public void setLanguageSupport(LanguageSupport support)
  {
    if (_support != null)
    {
      _support.deinstall();
    }
    _support = support;
    if (support != null)
    {
      support.install(this);
    }
  }
}
