/*
 * Keeps each opened PL/SQL node's text buffer acquired and held in a map keyed by node, then
 * releases it and drops the entry when the node closes, so open and close events are expected in
 * pairs per node.
 */
package oracle.dbtools.raptor.plsql;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;

/**
 * Pin plsql buffers, so they do not get garbage collected.
 */
public final class PlSqlBufferPinning extends NodeListener{

  private Map<Node, ReadTextBuffer> pinnedBuffers = new TreeMap<Node, ReadTextBuffer>();

  public void nodeOpened(NodeEvent evt) {
	Node node=evt.getNode();
	// Every opened node is cast to PlSqlNode, so only PL/SQL node events are expected here.
	TextBuffer tb=((PlSqlNode)node).acquireTextBuffer();
	pinnedBuffers.put(node,tb);
	DBConfig config = DBConfig.getInstance();
  }

  public void nodeClosed(NodeEvent evt) {
	  Node node=evt.getNode();
	  PlSqlNode n = (PlSqlNode)node;
	  n.releaseTextBuffer();	  
	  pinnedBuffers.remove(node);	
  }

}
