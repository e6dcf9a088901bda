// Stand-in for the IDE host API (not rebuilt here): gives the styled fragments of a region of a document.
package oracle.javatools.editor.language;

public interface DocumentRenderer
{
  void renderRegion(StyledFragmentsList fragments, int start, int end);
}
