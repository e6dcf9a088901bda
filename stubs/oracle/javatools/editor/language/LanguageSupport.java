// Stand-in for the IDE host API (not rebuilt here): what a language gives a document: rendering, braces, properties.
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;

public interface LanguageSupport
{
  void install(BasicDocument document);

  void deinstall();

  BasicDocument getDocument();

  TextBuffer getTextBuffer();

  Object getProperty(String name);

  DocumentRenderer getDocumentRenderer();

  BraceProvider getBraceProvider();

  OffsetDescriptionProvider getOffsetDescriptionProvider();
}
