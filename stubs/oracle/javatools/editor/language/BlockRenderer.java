// Stand-in for the IDE host API (not rebuilt here): gives the styled fragments of a block of text.
package oracle.javatools.editor.language;

public interface BlockRenderer
{
  void renderBlock(StyledFragmentsList fragments, int blockStartOffset, int blockEndOffset, int clipStartOffset,
                   int clipEndOffset);
}
