/*
 * Links one XMLType grid cell to the editor it was broken out into. XMLTypeNodeFactory calls
 * setNode and registers getNodeListener on the node. After that, each save rebuilds a value from
 * the saved file and hands it to the listener, and a close detaches the listener.
 */
package oracle.dbtools.raptor.navigator.net.editor;

import java.net.URL;

import oracle.dbtools.raptor.extendedtype.XMLExtendeType;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;

/**
 * Ties an XMLType cell value to the XML editor it was broken out into: each save of the editor's
 * node hands the saved file, as a new XMLType value, back to the cell's listener.
 */
public class XMLTypeBreakoutEditorAction
{
  private final XMLExtendeType m_xmlType;
  private final BreakoutEditorListener m_listener;
  private Editor m_editor;
  private Node m_node;

  public XMLTypeBreakoutEditorAction(XMLExtendeType xmlType, BreakoutEditorListener listener)
  {
    m_xmlType = xmlType;
    m_listener = listener;
  }

  public XMLExtendeType getXMLExtendeType()
  {
    return m_xmlType;
  }

  public BreakoutEditorListener getBreakoutEditorListener()
  {
    return m_listener;
  }

  public void setEditor(Editor editor)
  {
    m_editor = editor;
  }

  public Editor getEditor()
  {
    return m_editor;
  }

  private final NodeListener m_nodeListener = new NodeListener()
  {
    @Override
    public void nodeSaved(NodeEvent event)
    {
      saved();
    }

    @Override
    public void nodeClosed(NodeEvent event)
    {
      closed();
    }
  };

  void setNode(Node node)
  {
    m_node = node;
  }

  NodeListener getNodeListener()
  {
    return m_nodeListener;
  }

  /**
   * Nothing is saved before setNode, without a listener, or once the grid has stopped editing the
   * cell. When there is a backing file, the new value is built from the original value's object
   * value and set to load from that file, and then it goes to the listener.
   */
  private void saved()
  {
    if (m_node == null || m_listener == null || !m_listener.savable())
    {
      return;
    }
    URL backing = XMLTypeURLFileSystemHelper.getBackingURL(m_node.getURL());
    if (backing != null)
    {
      XMLExtendeType value = new XMLExtendeType(m_xmlType.getObjectValue());
      value.setLoadFromURL(backing);
      m_listener.save(value);
    }
  }

  /**
   * After a close the listener is removed, so later saves of the node no longer reach the cell.
   * m_node is kept, but the editor is forgotten.
   */
  private void closed()
  {
    if (m_node != null)
    {
      m_node.removeNodeListener(m_nodeListener);
    }
    m_editor = null;
  }
}
