// Stand-in for the IDE host API (not rebuilt here): the editor pane: a Swing text editor over a
// BasicDocument, with plugins, highlight layers, line helpers and the line comment and block indent actions.
package oracle.javatools.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoableEdit;

import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.DocumentRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.editor.plugins.EditorPlugin;

public class BasicEditorPane extends JEditorPane
{
  private static final String[] HOOKED_ACTIONS = { "insert-tab", "reverse-tab", "cancel", "insert-break" };
  private static final String[] LINE_ACTIONS = { "toggle-java-comments", "block-indent", "block-outdent" };

  private final ArrayList<EditorPlugin> pluginList = new ArrayList<EditorPlugin>();
  private final List<Object[]> _preInvokers = new ArrayList<Object[]>();
  private final Map<String, Object> _properties = new HashMap<String, Object>();
  private List<Selection> _multiSelections = new ArrayList<Selection>();

  public BasicEditorPane()
  {
    setEditorKit(new Kit());
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    InputMap keys = getInputMap(JComponent.WHEN_FOCUSED);
    keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "insert-tab");
    keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "reverse-tab");
    keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "insert-break");
    ActionMap actions = getActionMap();
    for (final String name : LINE_ACTIONS)
    {
      actions.put(name, new AbstractAction(name)
      {
        public void actionPerformed(ActionEvent e)
        {
          editLines(name);
        }
      });
    }
    for (final String name : HOOKED_ACTIONS)
    {
      final Action original = actions.get(name);
      actions.put(name, new AbstractAction(name)
      {
        public void actionPerformed(ActionEvent e)
        {
          if (!preInvoke(name) && original != null)
          {
            original.actionPerformed(e);
          }
        }
      });
    }
  }

  /**
   * Toggles the line comment ("--": added to each line of the selection, or the caret's line, unless all start
   * with it, else taken off), or indents or unindents those lines by one indent unit, as one undoable edit.
   */
  private void editLines(String name)
  {
    if (!isEditable())
    {
      return;
    }
    EditorProperties props = EditorProperties.getProperties();
    int size = props.getIntegerProperty("indent-size");
    String unit = props.getBooleanProperty("use-tabs") ? "\t" : " ".repeat(size);
    boolean selected = getSelectionEnd() > getSelectionStart();
    int first = getLineFromOffset(getSelectionStart());
    int last = getLineFromOffset(selected ? getSelectionEnd() - 1 : getSelectionEnd());
    boolean toggle = "toggle-java-comments".equals(name);
    boolean comment = false;
    for (int line = first; line <= last && toggle; line++)
    {
      comment |= !lineText(line).startsWith("--");
    }
    beginEdit(new EditDescriptor(EditorProperties.getEditorBundle().getString(name)));
    try
    {
      for (int line = first; line <= last; line++)
      {
        int start = getLineStartOffset(line);
        if (toggle)
        {
          if (comment)
          {
            getDocument().insertString(start, "--", null);
          }
          else
          {
            getDocument().remove(start, 2);
          }
        }
        else if ("block-indent".equals(name))
        {
          getDocument().insertString(start, unit, null);
        }
        else
        {
          String text = lineText(line);
          int n = text.startsWith("\t") ? 1 : 0;
          while (text.startsWith(" ") && n < size && n < text.length() && text.charAt(n) == ' ')
          {
            n++;
          }
          getDocument().remove(start, n);
        }
      }
    }
    catch (BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
    finally
    {
      endEdit();
    }
    if (selected)
    {
      select(getLineStartOffset(first), getLineEndOffset(last) - 1);
    }
  }

  /** The text of the line without its line end. */
  private String lineText(int line)
  {
    try
    {
      int start = getLineStartOffset(line);
      return getDocument().getText(start, getLineEndOffset(line) - 1 - start);
    }
    catch (BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
  }
  /** Plain text views, no line wrap; new documents are BasicDocuments. */
  private static final class Kit extends DefaultEditorKit implements ViewFactory
  {
    @Override
    public ViewFactory getViewFactory()
    {
      return this;
    }

    @Override
    public Document createDefaultDocument()
    {
      return new BasicDocument();
    }

    public View create(Element elem)
    {
      return new ColoredView(elem);
    }
  }

  /** Draws the text in the colors of the styles its language's renderer gives. */
  private static final class ColoredView extends PlainView
  {
    ColoredView(Element elem)
    {
      super(elem);
    }

    private DocumentRenderer renderer()
    {
      Document doc = getDocument();
      LanguageSupport support = doc instanceof BasicDocument ? ((BasicDocument) doc).getLanguageSupport() : null;
      return support == null ? null : support.getDocumentRenderer();
    }

    @Override
    protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException
    {
      DocumentRenderer renderer = renderer();
      if (renderer == null || p1 <= p0)
      {
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      StyledFragmentsList fragments = new StyledFragmentsList();
      try
      {
        renderer.renderRegion(fragments, p0, p1);
      }
      catch (RuntimeException e)
      {
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      StyleRegistry styles = EditorProperties.getProperties().getStyleRegistry();
      Color plain = getContainer().getForeground();
      int pos = p0;
      for (int i = 0; i < fragments.size() && pos < p1; i++)
      {
        int start = Math.max(pos, fragments.getStartOffset(i));
        int end = Math.min(p1, fragments.getEndOffset(i));
        if (end <= start)
        {
          continue;
        }
        if (pos < start)
        {
          x = draw(g, x, y, pos, start, plain);
        }
        BaseStyle style = styles.lookupStyle(fragments.getStyleName(i));
        x = draw(g, x, y, start, end, style != null && style.getForeground() != null ? style.getForeground() : plain);
        pos = end;
      }
      return pos < p1 ? draw(g, x, y, pos, p1, plain) : x;
    }

    private float draw(Graphics2D g, float x, float y, int p0, int p1, Color color) throws BadLocationException
    {
      Segment text = new Segment();
      getDocument().getText(p0, p1 - p0, text);
      g.setColor(color);
      return Utilities.drawTabbedText(text, x, y, g, this, p0);
    }
  }

  public void installPlugin(EditorPlugin plugin)
  {
    pluginList.add(plugin);
    addPropertyChangeListener(plugin);
    plugin.install(this);
  }

  public void deinstallPlugin(EditorPlugin plugin)
  {
    if (pluginList.remove(plugin))
    {
      removePropertyChangeListener(plugin);
      plugin.deinstall(this);
    }
  }

  /** Takes the plugins off the pane. */
  public void dispose()
  {
    for (EditorPlugin plugin : new ArrayList<EditorPlugin>(pluginList))
    {
      deinstallPlugin(plugin);
    }
  }

  public LanguageSupport getLanguageSupport()
  {
    Document doc = getDocument();
    return doc instanceof BasicDocument ? ((BasicDocument) doc).getLanguageSupport() : null;
  }

  /** Copies the selection; the clipboard's text before it goes to the clipboard history. */
  @Override
  public void copy()
  {
    ClipboardStack.pushCurrentClipboard();
    super.copy();
  }

  /** Cuts the selection; the clipboard's text before it goes to the clipboard history. */
  @Override
  public void cut()
  {
    ClipboardStack.pushCurrentClipboard();
    super.cut();
  }

  public boolean canPaste()
  {
    try
    {
      return isEnabled() && isEditable()
        && Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }
    catch (IllegalStateException | java.awt.HeadlessException e)
    {
      return false;
    }
  }

  public HighlightLayer createHighlightLayer()
  {
    return new HighlightLayer(this);
  }

  public void destroyHighlightLayer(HighlightLayer layer)
  {
    layer.removeAllHighlights();
  }

  /** Starts gathering the following changes into one undoable edit. */
  public void beginEdit(EditDescriptor descriptor)
  {
    if (getDocument() instanceof BasicDocument)
    {
      ((BasicDocument) getDocument()).getTextBuffer().beginEdit();
    }
  }

  public UndoableEdit endEdit()
  {
    return getDocument() instanceof BasicDocument ? ((BasicDocument) getDocument()).getTextBuffer().endEdit() : null;
  }

  /** Invokers with the higher priority are asked first. */
  public void addPreActionInvoker(ActionPreInvoker invoker, double priority)
  {
    int i = 0;
    while (i < _preInvokers.size() && (Double) _preInvokers.get(i)[1] >= priority)
    {
      i++;
    }
    _preInvokers.add(i, new Object[] { invoker, priority });
  }

  public void removePreActionInvoker(ActionPreInvoker invoker, double priority)
  {
    for (int i = 0; i < _preInvokers.size(); i++)
    {
      if (_preInvokers.get(i)[0] == invoker)
      {
        _preInvokers.remove(i);
        return;
      }
    }
  }

  private boolean preInvoke(String name)
  {
    for (Object[] entry : new ArrayList<Object[]>(_preInvokers))
    {
      if (((ActionPreInvoker) entry[0]).invokeAction(name))
      {
        return true;
      }
    }
    return false;
  }

  /** Runs the pane's action of that name. */
  public void invokeAction(String name)
  {
    Action action = getActionMap().get(name);
    if (action != null)
    {
      action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
    }
    else
    {
      preInvoke(name);
    }
  }

  public Object getProperty(String key)
  {
    return _properties.get(key);
  }

  public void putProperty(String key, Object value)
  {
    Object old = _properties.put(key, value);
    firePropertyChange(key, old, value);
  }

  public void putBooleanProperty(String key, boolean value)
  {
    putProperty(key, Boolean.valueOf(value));
  }

  public void putIntegerProperty(String key, int value)
  {
    putProperty(key, Integer.valueOf(value));
  }

  private Element lines()
  {
    return getDocument().getDefaultRootElement();
  }

  public int getLineCount()
  {
    return lines().getElementCount();
  }

  public int getLineFromOffset(int offset)
  {
    return lines().getElementIndex(offset);
  }

  /** The offset where the line starts; past the last line, the end of the text. */
  public int getLineStartOffset(int line)
  {
    return line < lines().getElementCount() ? lines().getElement(line).getStartOffset() : getDocument().getLength();
  }

  public int getLineEndOffset(int line)
  {
    return lines().getElement(line).getEndOffset();
  }

  /** The selections besides the caret's own. */
  public List<Selection> getMultiSelections()
  {
    return new ArrayList<Selection>(_multiSelections);
  }

  public void setMultiSelections(List<Selection> selections)
  {
    _multiSelections = new ArrayList<Selection>(selections);
    if (!selections.isEmpty())
    {
      Selection last = selections.get(selections.size() - 1);
      setCaretPosition(last.getMark());
      moveCaretPosition(last.getDot());
    }
  }

  public void setCaretPositionCenter(int offset)
  {
    setCaretPosition(offset);
    center(offset);
  }

  public void moveCaretPositionCenter(int offset)
  {
    moveCaretPosition(offset);
    center(offset);
  }

  private void center(final int offset)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          Rectangle r = modelToView(offset);
          if (r != null && getParent() instanceof JViewport)
          {
            Rectangle view = ((JViewport) getParent()).getViewRect();
            r.y = Math.max(0, r.y - view.height / 2);
            r.height = view.height;
            scrollRectToVisible(r);
          }
        }
        catch (BadLocationException e)
        {
          // the offset is gone
        }
      }
    });
  }
}
