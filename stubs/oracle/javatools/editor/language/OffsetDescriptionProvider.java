// Stand-in for the IDE host API (not rebuilt here): describes what lies at an offset (for the status bar).
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;

public interface OffsetDescriptionProvider
{
  String getDescription(TextBuffer buffer, int offset);
}
