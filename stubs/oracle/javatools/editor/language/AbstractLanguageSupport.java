// Stand-in for the IDE host API (not rebuilt here): base of language supports; the parts are made on first use.
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;

public abstract class AbstractLanguageSupport implements LanguageSupport
{
  private BasicDocument _document;
  private DocumentRenderer _renderer;
  private BraceProvider _braces;
  private OffsetDescriptionProvider _descriptions;

  public void install(BasicDocument document)
  {
    _document = document;
  }

  public void deinstall()
  {
    _document = null;
  }

  public BasicDocument getDocument()
  {
    return _document;
  }

  public TextBuffer getTextBuffer()
  {
    return _document == null ? null : _document.getTextBuffer();
  }

  public final Object getProperty(String name)
  {
    return getPropertyImpl(name);
  }

  protected Object getPropertyImpl(String name)
  {
    return null;
  }

  public synchronized DocumentRenderer getDocumentRenderer()
  {
    if (_renderer == null)
    {
      _renderer = createDocumentRenderer();
    }
    return _renderer;
  }

  public synchronized BraceProvider getBraceProvider()
  {
    if (_braces == null)
    {
      _braces = createBraceProvider();
    }
    return _braces;
  }

  public synchronized OffsetDescriptionProvider getOffsetDescriptionProvider()
  {
    if (_descriptions == null)
    {
      _descriptions = createOffsetDescriptionProvider();
    }
    return _descriptions;
  }

  protected DocumentRenderer createDocumentRenderer()
  {
    return null;
  }

  protected BraceProvider createBraceProvider()
  {
    return null;
  }

  protected OffsetDescriptionProvider createOffsetDescriptionProvider()
  {
    return null;
  }
}
