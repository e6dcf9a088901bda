// Stand-in for the IDE host API (not rebuilt here): the folding blocks of a document.
package oracle.javatools.editor.folding;

import javax.swing.event.ChangeListener;

public interface CodeFoldingModel
{
  DefaultFoldingBlock getRoot();

  /** Tells the listeners the blocks changed. */
  void reload();

  void addChangeListener(ChangeListener listener);

  void removeChangeListener(ChangeListener listener);
}
