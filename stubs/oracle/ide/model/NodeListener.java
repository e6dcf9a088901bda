// Stand-in for the IDE host API (not rebuilt here): told of a node's life (each method does nothing here).
package oracle.ide.model;

import java.util.EventListener;

public class NodeListener implements EventListener
{
  public void nodeWillOpen(NodeEvent event)
  {
  }

  public void nodeOpened(NodeEvent event)
  {
  }

  public void nodeWillClose(NodeEvent event)
  {
  }

  public void nodeClosed(NodeEvent event)
  {
  }

  public void nodeSaved(NodeEvent event)
  {
  }

  public void nodeReverted(NodeEvent event)
  {
  }

  public void nodeDeleted(NodeEvent event)
  {
  }

  public void nodeDirtyStateChanged(NodeEvent event, boolean dirty)
  {
  }
}
