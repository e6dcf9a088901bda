package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.db.model.DBObjectNode;
import oracle.ide.db.model.DBObjectTypeNode;
import oracle.ide.model.Displayable;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Lets navigator items be dropped on a code editor: the drop handler registered for each item's
 * database and object type makes the text (a query, a call block, names...) put where they are
 * dropped. Other drops and copy and paste go to the pane's own transfer handler.
 */
public class RaptorDnDPlugin implements EditorPlugin
{
  private static final Logger LOGGER = Logger.getLogger(RaptorDnDPlugin.class.getName());
  private static final String DEFAULT_TYPE = "DEFAULT";

  private BasicEditorPane _pane;
  private TransferHandler _previous;

  public void install(BasicEditorPane pane)
  {
    _pane = pane;
    wrap(pane.getTransferHandler());
  }

  public void deinstall(BasicEditorPane pane)
  {
    if (pane.getTransferHandler() instanceof NodeDropHandler)
    {
      pane.setTransferHandler(_previous);
    }
    _pane = null;
    _previous = null;
  }

  /**
   * Keeps the drop handling when the pane is given another transfer handler.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (_pane != null && "transferHandler".equals(evt.getPropertyName()) && !(evt.getNewValue() instanceof NodeDropHandler))
    {
      wrap((TransferHandler) evt.getNewValue());
    }
  }

  private void wrap(TransferHandler handler)
  {
    _previous = handler;
    _pane.setTransferHandler(new NodeDropHandler());
  }

  private static boolean isNodeDrop(TransferHandler.TransferSupport support)
  {
    return support.isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR) ||
      support.isDataFlavorSupported(TransferablesList.TRANSFERABLE_LIST_FLAVOR);
  }

  /** Navigator items to the registered drop handlers, anything else to the pane's own handler. */
  private class NodeDropHandler extends TransferHandler
  {
    private static final long serialVersionUID = 1L;

    /** The bounds of the text that a drag from the pane carries, while it goes on. */
    private Position _dragStart;
    private Position _dragEnd;

    @Override
    public boolean canImport(TransferSupport support)
    {
      if (isNodeDrop(support))
      {
        // The items are copied into the text, never moved: the end of a move asks the drag source (the
        // navigator, in this program) to delete them, and the toolkit thread waits for that answer from the
        // event thread; the choice dialog's window made meanwhile can leave it waiting for good, and the
        // drag then never ends.
        if (support.isDrop() && (support.getSourceDropActions() & COPY) != 0)
        {
          support.setDropAction(COPY);
        }
        return _pane != null && _pane.isEditable();
      }
      return _previous != null && _previous.canImport(support);
    }

    @Override
    public boolean importData(TransferSupport support)
    {
      if (!isNodeDrop(support))
      {
        // Text dropped back inside the selection it was dragged from stays where it is.
        if (_dragStart != null && support.isDrop() && support.getComponent() == _pane &&
          support.getDropLocation() instanceof JTextComponent.DropLocation)
        {
          int index = ((JTextComponent.DropLocation) support.getDropLocation()).getIndex();
          if (index >= _dragStart.getOffset() && index <= _dragEnd.getOffset())
          {
            _dragStart = null;
            _dragEnd = null;
            return true;
          }
        }
        return _previous != null && _previous.importData(support);
      }
      if (_pane == null || !_pane.isEditable())
      {
        return false;
      }
      final List<Displayable> items = droppedItems(support.getTransferable());
      if (items.isEmpty())
      {
        return false;
      }
      final int offset = support.isDrop() && support.getDropLocation() instanceof JTextComponent.DropLocation ?
        ((JTextComponent.DropLocation) support.getDropLocation()).getIndex() : _pane.getCaretPosition();
      final BasicEditorPane pane = _pane;
      // The handlers may ask the user how to render the items, which must not happen inside the
      // drop itself.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          insert(pane, offset, textFor(pane, items));
        }
      });
      return true;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
      return _previous != null ? _previous.getSourceActions(c) : NONE;
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action)
    {
      if (_previous != null)
      {
        _previous.exportAsDrag(comp, e, action);
      }
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action)
    {
      if (_previous != null)
      {
        _previous.exportToClipboard(comp, clip, action);
      }
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
      // Swing's drag asks the installed handler, and the pane's own handler keeps these methods
      // protected, so the selected text is offered here and a move removes it in exportDone.
      _dragStart = null;
      _dragEnd = null;
      if (!(c instanceof JTextComponent))
      {
        return null;
      }
      JTextComponent text = (JTextComponent) c;
      int p0 = text.getSelectionStart();
      int p1 = text.getSelectionEnd();
      if (p0 == p1)
      {
        return null;
      }
      try
      {
        Document doc = text.getDocument();
        _dragStart = doc.createPosition(p0);
        _dragEnd = doc.createPosition(p1);
        return new StringSelection(doc.getText(p0, p1 - p0));
      }
      catch (BadLocationException e)
      {
        LOGGER.log(Level.WARNING, e.getMessage(), e);
        return null;
      }
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action)
    {
      if (action == MOVE && data != null && _dragStart != null && source instanceof JTextComponent)
      {
        try
        {
          int p0 = _dragStart.getOffset();
          int p1 = _dragEnd.getOffset();
          if (p0 < p1)
          {
            ((JTextComponent) source).getDocument().remove(p0, p1 - p0);
          }
        }
        catch (BadLocationException e)
        {
          LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
      }
      _dragStart = null;
      _dragEnd = null;
    }
  }

  /**
   * @return the navigator items in the transferable, in drag order
   */
  private static List<Displayable> droppedItems(Transferable transferable)
  {
    List<Displayable> items = new ArrayList<Displayable>();
    for (Object node : RaptorDnD.getTransferableNodes(new Transferable[] { transferable }))
    {
      if (node instanceof MultiTransferable)
      {
        try
        {
          node = ((MultiTransferable) node).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
        }
        catch (UnsupportedFlavorException | IOException e)
        {
          LOGGER.log(Level.WARNING, e.getMessage(), e);
          continue;
        }
      }
      Object item = node;
      if (node instanceof NavigatorTreeNode)
      {
        Element element = ((NavigatorTreeNode) node).getElement();
        item = element != null && element.getData() instanceof Displayable ? element.getData() : element;
      }
      if (item instanceof Displayable)
      {
        items.add((Displayable) item);
      }
    }
    return items;
  }

  /**
   * Asks the handler of each kind of item (in the order the kinds first appear) for its text.
   */
  private static String textFor(BasicEditorPane pane, List<Displayable> items)
  {
    String editorConnection = editorConnectionName(pane);
    Map<String, List<Displayable>> byKind = new LinkedHashMap<String, List<Displayable>>();
    Map<String, String[]> kinds = new LinkedHashMap<String, String[]>();
    for (Displayable item : items)
    {
      String dbType = dbType(connectionName(item));
      String objectType = objectType(item);
      String key = dbType + "\u0000" + objectType;
      if (!byKind.containsKey(key))
      {
        byKind.put(key, new ArrayList<Displayable>());
        kinds.put(key, new String[] { dbType, objectType });
      }
      byKind.get(key).add(item);
    }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, List<Displayable>> entry : byKind.entrySet())
    {
      String[] kind = kinds.get(entry.getKey());
      RaptorCodeEditorDnDHandler handler = RaptorCodeEditorDnDProviderRegistry.getDnDProvider(kind[0], kind[1]);
      if (handler == null)
      {
        handler = new DefaultRaptorCodeEditorDnDHandler();
      }
      handler.setWorksheetConnectionName(editorConnection != null ? editorConnection : connectionName(entry.getValue().get(0)));
      try
      {
        String part = handler.handleDrop(entry.getValue());
        if (part == null)
        {
          return null;
        }
        text.append(part);
      }
      catch (RaptorCodeEditorDnDHandlerException e)
      {
        LOGGER.log(Level.WARNING, e.getMessage(), e);
      }
    }
    return text.toString();
  }

  private static void insert(BasicEditorPane pane, int offset, String text)
  {
    if (text == null || text.length() == 0)
    {
      return;
    }
    try
    {
      int at = Math.max(0, Math.min(offset, pane.getDocument().getLength()));
      pane.getDocument().insertString(at, text, null);
      pane.setCaretPosition(at + text.length());
      pane.requestFocusInWindow();
    }
    catch (BadLocationException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * @return the editor's connection (a worksheet's own), else that of the object the editor shows, or null
   */
  private static String editorConnectionName(BasicEditorPane pane)
  {
    CodeEditor editor = CodeEditor.getCodeEditor(pane);
    if (editor instanceof DbEditor && ((DbEditor) editor).getConnectionName() != null)
    {
      return ((DbEditor) editor).getConnectionName();
    }
    Context context = editor != null ? editor.getContext() : null;
    Object node = context != null ? context.getNode() : null;
    return node == null ? null : connectionName(node);
  }

  private static String connectionName(Object item)
  {
    if (item instanceof DBObjectNode && ((DBObjectNode) item).getProviderIdentifier() instanceof String)
    {
      return (String) ((DBObjectNode) item).getProviderIdentifier();
    }
    if (item instanceof Locatable)
    {
      URL url = ((Locatable) item).getURL();
      if (url != null && DBURLFormatHelper.isDBURL(url))
      {
        return DBURLFormatHelper.getConnectionName(url);
      }
    }
    return null;
  }

  private static String dbType(String connectionName)
  {
    if (connectionName == null)
    {
      return "Oracle";
    }
    Connections connections = Connections.getInstance();
    return connections.isOracle(connectionName) ? "Oracle" : connections.getConnectionType(connectionName);
  }

  private static String objectType(Displayable item)
  {
    Object type = null;
    if (item instanceof ChildObjectElement)
    {
      type = ((ChildObjectElement) item).getProperty("TYPE");
    }
    else if (item instanceof DBObjectTypeNode)
    {
      type = ((DBObjectTypeNode) item).getObjectType();
    }
    return type instanceof String && ((String) type).length() > 0 ? (String) type : DEFAULT_TYPE;
  }
}
