// Stand-in for the IDE host API (not rebuilt here): base of document renderers of a language support.
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;

public abstract class AbstractDocumentRenderer implements DocumentRenderer
{
  private final LanguageSupport _support;

  protected AbstractDocumentRenderer(LanguageSupport support)
  {
    _support = support;
  }

  protected LanguageSupport getLanguageSupport()
  {
    return _support;
  }

  protected TextBuffer getTextBuffer()
  {
    return _support.getTextBuffer();
  }
}
