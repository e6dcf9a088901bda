// Stand-in for the IDE host API (not rebuilt here): a tree that shows icon overlays: it names the element of each tree value.
package oracle.ide.explorer;

import javax.swing.JTree;

import oracle.ide.model.Element;

public interface IconOverlayConsumer
{
  Element getElement(Object treeValue);

  JTree getJTree();
}
