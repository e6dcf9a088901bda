// Stand-in for the IDE host API (not rebuilt here): the editor of text nodes: an editor pane over the node's text buffer, with a toolbar, the registered editor plugins and tooltip providers, and the editors' context menu on a right-click.
package oracle.ide.ceditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import oracle.ide.Context;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.plugins.EditorPlugin;

public class CodeEditor extends Editor implements BasicEditorPaneContainer
{
  private static final String CODE_EDITOR_KEY = "oracle.ide.ceditor.CodeEditor";
  private static final List<EditorPluginsFactory> FACTORIES = new ArrayList<EditorPluginsFactory>();
  private static final java.util.Map<Class<?>, String> NODE_TYPES = new java.util.HashMap<Class<?>, String>();

  private final List<CEToolTipProvider> _toolTipProviders = new ArrayList<CEToolTipProvider>();
  private final List<EditorPlugin> _plugins = new ArrayList<EditorPlugin>();
  private BasicEditorPane _pane;
  private JPanel _gui;
  private JPanel _topMargin;
  private Toolbar _toolbar;
  private BasicEditorOverview _overview;
  private TextNode _textNode;

  public CodeEditor()
  {
    // the pane scrolls in a scroll pane of its own
    setEditorAttribute("scrollable", Boolean.FALSE);
  }

  /** Keeps a factory whose plugins are installed in every code editor opened afterwards. */
  public static void registerPluginsFactory(EditorPluginsFactory factory)
  {
    FACTORIES.add(factory);
  }

  /** Records the type name of a node class (e.g. PL/SQL). */
  public static void registerNodeType(Class<?> nodeClass, String type)
  {
    NODE_TYPES.put(nodeClass, type);
  }

  /** The code editor whose pane this is, or null. */
  public static CodeEditor getCodeEditor(BasicEditorPane pane)
  {
    Object o = pane != null ? pane.getClientProperty(CODE_EDITOR_KEY) : null;
    return o instanceof CodeEditor ? (CodeEditor) o : null;
  }

  /** A highlight style: an id, a display name, a priority, colours and the underline kind. */
  public static HighlightStyle createHighlightStyle(String name, String displayName, int priority, Color background, Font font,
                                                    int fontStyle, int underlineStyle, Color underline)
  {
    return new HighlightStyle(name, displayName, priority, background, underline);
  }

  /** Shows the new context's text (in the same pane when there is one already). */
  @Override
  public void setContext(Context context)
  {
    super.setContext(context);
    if (_pane != null)
      loadDocument();
  }

  @Override
  public void open()
  {
    super.open();
    ensurePane();
    _pane.putProperty("editor-ide-context", getContext());
    for (EditorPluginsFactory f : new ArrayList<EditorPluginsFactory>(FACTORIES))
    {
      List<?> plugins = f.createPlugins(getContext());
      if (plugins == null)
        continue;
      for (Object p : plugins)
      {
        if (p instanceof EditorPlugin)
        {
          _pane.installPlugin((EditorPlugin) p);
          _plugins.add((EditorPlugin) p);
        }
      }
    }
  }

  private void ensurePane()
  {
    if (_pane == null)
    {
      _pane = EditorFactory.createIdeEditorPane();
      _pane.putClientProperty(CODE_EDITOR_KEY, this);
      _pane.addMouseListener(new java.awt.event.MouseAdapter()
      {
        @Override
        public void mousePressed(MouseEvent e)
        {
          showContextMenu(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
          showContextMenu(e);
        }
      });
      loadDocument();
    }
  }

  /** Puts the text buffer of the context's text node in the pane, letting go of the previous one. */
  private void loadDocument()
  {
    releaseTextNode();
    Node node = getContext() != null ? getContext().getNode() : null;
    if (node instanceof TextNode)
    {
      _textNode = (TextNode) node;
      TextBuffer buffer = _textNode.acquireTextBuffer();
      String name = node.getURL() != null ? node.getURL().getPath() : node.getShortLabel();
      BasicDocument doc = new BasicDocument(name, buffer);
      // a node type registered for the editor (e.g. database source, whose URL has no extension) names its language
      if (doc.getLanguageSupport() == null && NODE_TYPES.containsKey(node.getClass()))
        doc.setLanguageSupport(oracle.javatools.editor.language.LanguageModule.createSupportForFileType(NODE_TYPES.get(node.getClass())));
      _pane.setDocument(doc);
    }
  }

  private void releaseTextNode()
  {
    if (_textNode != null)
    {
      _textNode.releaseTextBuffer();
      _textNode = null;
    }
  }

  @Override
  public void close()
  {
    if (_pane != null)
    {
      for (EditorPlugin p : _plugins)
        _pane.deinstallPlugin(p);
      _plugins.clear();
      _pane.putClientProperty(CODE_EDITOR_KEY, null);
    }
    releaseTextNode();
    super.close();
  }

  public BasicEditorPane getFocusedEditorPane()
  {
    ensurePane();
    return _pane;
  }

  @Override
  public Component getGUI()
  {
    if (_gui == null)
    {
      ensurePane();
      _gui = new JPanel(new BorderLayout());
      _gui.add(new JScrollPane(_pane), BorderLayout.CENTER);
    }
    return _gui;
  }

  @Override
  public Component getDefaultFocusComponent()
  {
    return getFocusedEditorPane();
  }

  /** The editor manager handles the Edit menu's commands in a code editor. */
  @Override
  public Controller getController()
  {
    return EditorManager.getEditorManager();
  }

  /** The context menu that code editors share (its listeners are the manifest's "editor" site). */
  @Override
  public ContextMenu getContextMenu()
  {
    return EditorManager.getEditorManager().getContextMenu();
  }

  private void showContextMenu(MouseEvent e)
  {
    if (e.isPopupTrigger())
    {
      Context context = new Context(getContext());
      context.setView(this);
      context.setEvent(e);
      getContextMenu().show(context);
    }
  }

  /**
   * The editor's toolbar; it starts with the quick action and select block buttons and a
   * separator, which code editor plugins may take off.
   */
  @Override
  public Toolbar getToolbar()
  {
    if (_toolbar == null)
    {
      _toolbar = new Toolbar();
      ToolButton quick = new ToolButton();
      quick.setName("Ide.QUICK_ACTION_CMD_ID");
      quick.setEnabled(false);
      ToolButton block = new ToolButton();
      block.setName("Ide.SELECT_BLOCK_CMD_ID");
      block.setEnabled(false);
      _toolbar.add(quick);
      _toolbar.add(block);
      _toolbar.add(new JToolBar.Separator());
    }
    return _toolbar;
  }

  /** The toolbar and whatever plugins place above the text. */
  @Override
  public Component getFixedTopMargin()
  {
    if (_topMargin == null)
    {
      _topMargin = new JPanel();
      _topMargin.setLayout(new BoxLayout(_topMargin, BoxLayout.Y_AXIS));
      _topMargin.add(getToolbar());
    }
    return _topMargin;
  }

  /** The marks beside the text (errors, warnings). */
  public BasicEditorOverview getOverview()
  {
    if (_overview == null && _pane != null)
      _overview = new BasicEditorOverview(_pane);
    return _overview;
  }

  public void addCEToolTipProvider(CEToolTipProvider provider)
  {
    _toolTipProviders.add(provider);
    if (_pane != null)
      _pane.setToolTipText("");
  }

  public void removeCEToolTipProvider(CEToolTipProvider provider)
  {
    _toolTipProviders.remove(provider);
  }

  /** The first tooltip the providers give for the mouse position. */
  public String getToolTipText(MouseEvent e)
  {
    if (_pane == null)
      return null;
    int offset = _pane.viewToModel2D(e.getPoint());
    for (CEToolTipProvider p : new ArrayList<CEToolTipProvider>(_toolTipProviders))
    {
      String s = p.getToolTipText(this, e, offset);
      if (s != null)
        return s;
    }
    return null;
  }

  public void setCaretPosition(int offset)
  {
    if (_pane != null)
      _pane.setCaretPosition(Math.min(offset, _pane.getDocument().getLength()));
  }

  /** Moves the caret to the offset and selects length characters from there. */
  public void gotoOffset(int offset, int length)
  {
    if (_pane == null)
      return;
    int len = _pane.getDocument().getLength();
    int start = Math.max(0, Math.min(offset, len));
    _pane.select(start, Math.min(start + length, len));
    _pane.requestFocusInWindow();
  }

  /** The line numbers beside the text. */
  public Component getGutter()
  {
    return new LineNumbers(getFocusedEditorPane());
  }

  /** Draws the line numbers of a pane. */
  private static final class LineNumbers extends javax.swing.JComponent
  {
    private final BasicEditorPane _text;

    LineNumbers(BasicEditorPane text)
    {
      _text = text;
      setFont(text.getFont());
      text.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
      {
        public void insertUpdate(javax.swing.event.DocumentEvent e)
        {
          revalidate();
          repaint();
        }

        public void removeUpdate(javax.swing.event.DocumentEvent e)
        {
          revalidate();
          repaint();
        }

        public void changedUpdate(javax.swing.event.DocumentEvent e)
        {
        }
      });
    }

    @Override
    public java.awt.Dimension getPreferredSize()
    {
      int lines = Math.max(1, _text.getDocument().getDefaultRootElement().getElementCount());
      java.awt.FontMetrics fm = getFontMetrics(getFont());
      return new java.awt.Dimension(fm.stringWidth(Integer.toString(lines)) + 8, _text.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(java.awt.Graphics g)
    {
      javax.swing.text.Element root = _text.getDocument().getDefaultRootElement();
      java.awt.FontMetrics fm = g.getFontMetrics();
      g.setColor(java.awt.Color.GRAY);
      for (int i = 0; i < root.getElementCount(); i++)
      {
        try
        {
          java.awt.geom.Rectangle2D r = _text.modelToView2D(root.getElement(i).getStartOffset());
          if (r != null)
            g.drawString(Integer.toString(i + 1), 4, (int) r.getY() + fm.getAscent());
        }
        catch (javax.swing.text.BadLocationException e)
        {
          // a line that is gone is skipped
        }
      }
    }
  }
}
