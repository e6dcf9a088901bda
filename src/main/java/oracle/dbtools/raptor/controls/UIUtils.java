package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.find.BasicFindToolbarController;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpSystem;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeMap;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.util.MnemonicSolver;
import oracle.javatools.editor.BasicEditorPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Small helpers shared by the program's windows: panels shown as dialogs, key bindings read from
 * accelerator files, popup triggers, menus and the clipboard.
 */
public class UIUtils
{
  private static final Logger LOGGER = Logger.getLogger(UIUtils.class.getName());
  private static final String IDE_BINDINGS = "oracle.dbtools.raptor.controls.UIUtils.ideBindings";
  private static final int DEFAULT_BUTTONS = JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL | JEWTDialog.BUTTON_HELP;

  /** Accelerator files bound so far; their keys are shown on toolbar buttons. */
  private static final Set<String> s_acceleratorFiles = new LinkedHashSet<String>();
  private static final List<MenuItemProvider> s_menuItemProviders = new CopyOnWriteArrayList<MenuItemProvider>();

  private UIUtils()
  {
  }

  /**
   * Gives a menu item for a context (e.g. a submenu of the actions of the selected object).
   */
  public interface MenuItemProvider
  {
    /**
     * @return the item for the context, or null when it has none
     */
    JMenuItem getMenuItem(Context context);

    /**
     * @return the command key of the item's action; a provider registered again under the same
     *         key replaces the one before
     */
    String getActionCommandKey();
  }

  /**
   * Calls doPopup on the mouse event that is the platform's popup trigger (on press or on
   * release, whichever the platform uses).
   */
  public abstract static class MousePopupTriggerListener extends MouseAdapter
  {
    @Override
    public void mousePressed(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        doPopup(e);
      }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        doPopup(e);
      }
    }

    protected abstract void doPopup(MouseEvent e);
  }

  /**
   * Adds the enabled actions of a toolbar's buttons when the menu is for the window itself (no
   * element selected; a node's menu holds what its own listeners give), then the items the
   * registered menu item providers give for the menu's context, to a context menu each time it
   * shows.
   */
  public static class ToolbarActionsContextMenuListener implements ContextMenuListener
  {
    private final Toolbar _toolbar;

    public ToolbarActionsContextMenuListener(Toolbar toolbar)
    {
      _toolbar = toolbar;
    }

    public void menuWillShow(ContextMenu menu)
    {
      for (Action action : _toolbar.getActions())
      {
        if (action instanceof IdeAction && action.isEnabled() && (menu.getContext() == null || menu.getContext().getElement() == null))
        {
          menu.add(menu.createMenuItem((IdeAction) action));
        }
      }
      if (menu.getContext() != null)
      {
        for (JMenuItem item : getProvidedMenuItems(menu.getContext()))
        {
          menu.add(item);
        }
      }
    }

    public void menuWillHide(ContextMenu menu)
    {
    }

    public boolean handleDefaultAction(Context context)
    {
      return false;
    }
  }

  // --- menus ---

  public static void registerMenuItemProvider(MenuItemProvider provider)
  {
    if (provider == null)
    {
      return;
    }
    for (MenuItemProvider registered : s_menuItemProviders)
    {
      if (registered.getActionCommandKey() != null && registered.getActionCommandKey().equals(provider.getActionCommandKey()))
      {
        s_menuItemProviders.remove(registered);
      }
    }
    s_menuItemProviders.add(provider);
  }

  /**
   * @return the items the registered providers give for the context
   */
  private static List<JMenuItem> getProvidedMenuItems(Context context)
  {
    List<JMenuItem> items = new ArrayList<JMenuItem>();
    for (MenuItemProvider provider : s_menuItemProviders)
    {
      JMenuItem item = provider.getMenuItem(context);
      if (item != null)
      {
        items.add(item);
      }
    }
    return items;
  }

  /**
   * Gives the items of the menu distinct mnemonics each time it shows, after all its listeners
   * have filled it.
   */
  public static void addMnemonicSolver(ContextMenu menu)
  {
    if (menu == null)
    {
      return;
    }
    menu.getGUI(true).addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        new MnemonicSolver().solve((Container) e.getSource());
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
    });
  }

  /**
   * @return the text without a trailing ellipsis ("..." or the single character)
   */
  public static String stripElipses(String text)
  {
    if (text == null)
    {
      return null;
    }
    String s = text.trim();
    if (s.endsWith("..."))
    {
      s = s.substring(0, s.length() - 3);
    }
    else if (s.endsWith("\u2026"))
    {
      s = s.substring(0, s.length() - 1);
    }
    return s.trim();
  }

  // --- key bindings ---

  /**
   * Binds the keys the accelerator file gives its commands on the component, so the commands run
   * while the component (or, by condition, something in it) has focus. Bindings made before from
   * the same file are replaced, so this may be called again when the key settings change.
   */
  public static void addIdeKeyBindings(JComponent component, int condition, String acceleratorFile)
  {
    addIdeKeyBindings(component, condition, acceleratorFile, null);
  }

  /**
   * As addIdeKeyBindings(component, condition, file), then adds the entries of extra (which win
   * over the file's).
   */
  public static void addIdeKeyBindings(JComponent component, int condition, String acceleratorFile, InputMap extra)
  {
    if (component == null || acceleratorFile == null)
    {
      return;
    }
    synchronized (s_acceleratorFiles)
    {
      s_acceleratorFiles.add(acceleratorFile);
    }
    InputMap inputMap = component.getInputMap(condition);
    @SuppressWarnings("unchecked")
    List<KeyStroke> previous = (List<KeyStroke>) component.getClientProperty(IDE_BINDINGS + acceleratorFile);
    if (previous != null)
    {
      for (KeyStroke ks : previous)
      {
        inputMap.remove(ks);
      }
    }
    List<KeyStroke> bound = new ArrayList<KeyStroke>();
    KeyStrokeContext context = Ide.getKeyStrokeContextRegistry().getContext(acceleratorFile);
    KeyStrokeMap keyMap = Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(context);
    for (String command : readCommandNames(acceleratorFile))
    {
      int cmdId = Ide.findOrCreateCmdID(command);
      IdeAction action = IdeAction.find(cmdId);
      if (action == null)
      {
        continue;
      }
      for (KeyStrokes strokes : keyMap.getKeyStrokesFor(cmdId))
      {
        if (strokes.getLength() == 1)
        {
          KeyStroke ks = strokes.getKeyStroke(0);
          inputMap.put(ks, command);
          bound.add(ks);
        }
      }
      component.getActionMap().put(command, action);
    }
    if (extra != null && extra.keys() != null)
    {
      for (KeyStroke ks : extra.keys())
      {
        Object value = extra.get(ks);
        if (value != null)
        {
          inputMap.put(ks, value);
          bound.add(ks);
        }
      }
    }
    component.putClientProperty(IDE_BINDINGS + acceleratorFile, bound);
  }

  /**
   * Sets the action's key (from the accelerator files bound so far) when it has none, and shows
   * the key in its tool tip.
   */
  public static void setupAccelerator(IdeAction action)
  {
    List<String> files;
    synchronized (s_acceleratorFiles)
    {
      files = new ArrayList<String>(s_acceleratorFiles);
    }
    setupAccelerator(action, files);
  }

  /**
   * Does setupAccelerator for the actions of the toolbar's buttons.
   */
  public static void setupAccelerators(Toolbar toolbar)
  {
    if (toolbar == null)
    {
      return;
    }
    for (Action action : toolbar.getActions())
    {
      if (action instanceof IdeAction)
      {
        setupAccelerator((IdeAction) action);
      }
    }
  }

  /**
   * Does setupAccelerator for the actions of the toolbar's buttons, with the keys of the file.
   */
  public static void setupAccelerators(Toolbar toolbar, String acceleratorFile)
  {
    if (toolbar == null)
    {
      return;
    }
    List<String> files = new ArrayList<String>();
    files.add(acceleratorFile);
    for (Action action : toolbar.getActions())
    {
      if (action instanceof IdeAction)
      {
        setupAccelerator((IdeAction) action, files);
      }
    }
  }

  private static void setupAccelerator(IdeAction action, List<String> files)
  {
    if (action == null)
    {
      return;
    }
    KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    for (int i = 0; key == null && i < files.size(); i++)
    {
      KeyStrokeContext context = Ide.getKeyStrokeContextRegistry().getContext(files.get(i));
      for (KeyStrokes strokes : Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(context).getKeyStrokesFor(action.getCommandId()))
      {
        if (strokes.getLength() == 1)
        {
          key = strokes.getKeyStroke(0);
          action.putValue(Action.ACCELERATOR_KEY, key);
          break;
        }
      }
    }
    if (key == null)
    {
      return;
    }
    Object name = action.getValue(Action.SHORT_DESCRIPTION);
    if (name == null)
    {
      name = action.getValue(Action.NAME);
    }
    String tip = name == null ? "" : stripElipses(String.valueOf(name).replace("&", ""));
    String keyText = keyText(key);
    if (!tip.endsWith("(" + keyText + ")"))
    {
      action.putValue(Action.SHORT_DESCRIPTION, tip.length() == 0 ? keyText : tip + " (" + keyText + ")");
    }
  }

  private static String keyText(KeyStroke key)
  {
    String modifiers = java.awt.event.InputEvent.getModifiersExText(key.getModifiers());
    String text = java.awt.event.KeyEvent.getKeyText(key.getKeyCode());
    return modifiers.length() == 0 ? text : modifiers + "+" + text;
  }

  /**
   * The command names of an accelerator file (&lt;accelerator action="..." keys="..."/&gt;).
   */
  private static List<String> readCommandNames(String acceleratorFile)
  {
    List<String> names = new ArrayList<String>();
    try (InputStream in = UIUtils.class.getClassLoader().getResourceAsStream(acceleratorFile))
    {
      if (in == null)
      {
        LOGGER.log(Level.WARNING, "no accelerator file " + acceleratorFile);
        return names;
      }
      NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("accelerator");
      for (int i = 0; i < list.getLength(); i++)
      {
        String action = ((Element) list.item(i)).getAttribute("action");
        if (action.length() > 0 && !names.contains(action))
        {
          names.add(action);
        }
      }
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, "cannot read accelerator file " + acceleratorFile, e);
    }
    return names;
  }

  // --- dialogs ---

  /**
   * Shows the panel in a modal dialog with OK, Cancel and Help. OK calls the listener, which
   * closes the dialog (closeDialog on the event's source); without a listener OK closes it.
   */
  public static boolean showPanelAsDialog(JComponent panel, String title, ActionListener okListener)
  {
    return showPanelAsDialog(panel, title, okListener, DEFAULT_BUTTONS, true);
  }

  /**
   * @param modal whether the call waits until the dialog is closed
   */
  public static boolean showPanelAsDialog(JComponent panel, String title, ActionListener okListener, boolean modal)
  {
    return showPanelAsDialog(panel, title, okListener, DEFAULT_BUTTONS, modal);
  }

  /**
   * @param buttons the JEWTDialog BUTTON_* flags
   */
  public static boolean showPanelAsDialog(JComponent panel, String title, ActionListener okListener, int buttons)
  {
    return showPanelAsDialog(panel, title, okListener, buttons, true);
  }

  /**
   * @return whether a modal dialog was closed with OK (false for a dialog that does not wait)
   */
  public static boolean showPanelAsDialog(JComponent panel, String title, ActionListener okListener, int buttons,
                                          boolean modal)
  {
    JEWTDialog dialog = createPanelDialog(panel, title, null, buttons);
    if (okListener != null)
    {
      dialog.addActionListener(okListener);
    }
    if (modal)
    {
      return dialog.runDialog();
    }
    dialog.setModal(false);
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
    return false;
  }

  /**
   * A dialog over the main window that holds the component; Help shows the given provider's help
   * or else the help topic registered for the component.
   *
   * @param buttons the JEWTDialog BUTTON_* flags
   */
  public static JEWTDialog createPanelDialog(Component content, String title, HelpProvider help, int buttons)
  {
    JEWTDialog dialog = JEWTDialog.createDialog(Ide.getMainWindow(), title, buttons);
    dialog.setResizable(true);
    dialog.setContent(content);
    if (content instanceof JComponent)
    {
      installHelp((JComponent) content, help);
    }
    if ((buttons & JEWTDialog.BUTTON_OK) != 0)
    {
      dialog.setDefaultButton(JEWTDialog.BUTTON_OK);
    }
    return dialog;
  }

  /**
   * A dialog with OK, Cancel and Help whose panels are the tabs of a tabbed pane.
   *
   * @param size the preferred size of the tabs, or null for the panels' own
   */
  public static JEWTDialog createTabbedPanelDialog(JPanel[] panels, String[] tabTitles, String title, Dimension size,
                                                   HelpProvider help)
  {
    JTabbedPane tabs = new JTabbedPane();
    for (int i = 0; i < panels.length; i++)
    {
      String tabTitle = tabTitles != null && i < tabTitles.length ? tabTitles[i] : panels[i].getName();
      tabs.addTab(tabTitle, panels[i]);
    }
    if (size != null)
    {
      tabs.setPreferredSize(size);
    }
    return createPanelDialog(tabs, title, help, DEFAULT_BUTTONS);
  }

  private static void installHelp(final JComponent content, HelpProvider help)
  {
    if (help == null)
    {
      if (content.getClientProperty(HelpUtils.HELP_PROVIDER_PROPERTY) != null)
      {
        return;
      }
      help = new HelpProvider()
      {
        public void showHelp(Component component)
        {
          HelpSystem.getHelpSystem().showHelp(content);
        }
      };
    }
    content.putClientProperty(HelpUtils.HELP_PROVIDER_PROPERTY, help);
  }

  // --- components ---

  /**
   * @return the first component of the type in the tree under root (root included, depth first),
   *         or null
   */
  public static Component findFirstOfType(Component root, Class<?> type)
  {
    if (root == null)
    {
      return null;
    }
    if (type.isInstance(root))
    {
      return root;
    }
    if (root instanceof Container)
    {
      for (Component child : ((Container) root).getComponents())
      {
        Component found = findFirstOfType(child, type);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Puts a titled border around the component.
   */
  public static void makeTitledBorder(JComponent component, String title)
  {
    component.setBorder(BorderFactory.createTitledBorder(title));
  }

  /**
   * @return a find bar for the editor pane (its component goes above the pane)
   */
  public static BasicFindToolbarController createFindToolbarController(BasicEditorPane pane)
  {
    return new BasicFindToolbarController(pane);
  }

  /**
   * A find bar for the editor pane. The host's plain find bar only searches and is always shown,
   * which is what callers ask for with replace and closeable false.
   */
  public static BasicFindToolbarController createFindToolbarController(BasicEditorPane pane, boolean replace,
                                                                       boolean closeable)
  {
    return createFindToolbarController(pane);
  }

  // --- threads and clipboard ---

  /**
   * Runs the task now on the event thread, or later on it from any other thread.
   */
  public static void runOnEventDispatchThread(Runnable task)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      task.run();
    }
    else
    {
      SwingUtilities.invokeLater(task);
    }
  }

  /**
   * Puts the text on the system clipboard (and on the selection, where there is one).
   */
  public static void setClipboard(String text)
  {
    StringSelection selection = new StringSelection(text == null ? "" : text);
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    try
    {
      toolkit.getSystemClipboard().setContents(selection, selection);
      Clipboard primary = toolkit.getSystemSelection();
      if (primary != null)
      {
        primary.setContents(selection, selection);
      }
    }
    catch (IllegalStateException | java.awt.HeadlessException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }
}
