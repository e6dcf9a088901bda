// Stand-in for the IDE host API (not rebuilt here): fills a context menu before it shows.
package oracle.ide.controller;

import oracle.ide.Context;

public interface ContextMenuListener
{
  void menuWillShow(ContextMenu menu);

  void menuWillHide(ContextMenu menu);

  /** A double click or Enter on the context's element; true when handled. */
  boolean handleDefaultAction(Context context);
}
