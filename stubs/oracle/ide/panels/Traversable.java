// Stand-in for the IDE host API (not rebuilt here): a page of a wizard, dialog or preferences tree.
package oracle.ide.panels;

import java.awt.Component;

public interface Traversable
{
  void onEntry(TraversableContext context);

  void onExit(TraversableContext context) throws TraversalException;

  Component getComponent();

  /** The transition the wizard takes when leaving this page; null for the default. */
  Object getExitTransition();

  String getHelpID();
}
