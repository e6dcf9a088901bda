// Stand-in for the IDE host (not rebuilt here): the launcher. It does the host's part and no more: it reads the
// manifest META-INF/extension.xml from the class path, sets up what it declares, creates each add-in in order and
// calls initialize() (one log line per add-in), and shows the main window with the declared menus.
//
// Manifest format (every section optional):
// <extension>
//   <addins><addin class="…"/>…</addins>                       created in this order; initialize() called
//   <actions><action id="cmd" label="…" controller="…" command="…"/>…</actions>
//                                                              an IdeAction per id; the controller (made on first use,
//                                                              through a static getInstance() when it has one) gets
//                                                              update/handleEvent; command: a Command class run when
//                                                              no controller handles the action
//   <menus><menu id="…" label="…"><item action="cmd"/>…</menu>…</menus>
//                                                              main window menus; an item shows the action of that id
//                                                              (host actions: File.SAVE_AS, File.CLOSE)
//   <context-menu-listeners><listener site="sqldev.nav" class="…"/>…</context-menu-listeners>
//                                                              ContextMenuListenersHook.getListener(site) hands them out
//   <url-handlers><url-handler protocol="…" factory="…" helper="…"/>…</url-handlers>
//                                                              a URLStreamHandlerFactory and/or URLFileSystemHelper
//   <hooks><hook namespace="…" name="…">…</hook>…</hooks>      the content of a HashStructureHook of that name
//   <title-provider class="…"/>                                titles the main window after the active view
// </extension>
package oracle.ide.boot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.util.MetaClass;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.ide.Addin;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.IdeArgs;
import oracle.ide.IdeMainWindow;
import oracle.ide.TitleProvider;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controller.Menubar;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

public final class Launcher
{
  private static final Logger LOG = Logger.getLogger(Launcher.class.getName());
  private static final String MANIFEST = "META-INF/extension.xml";

  private static final Map<String, Object> s_instances = new HashMap<String, Object>();

  private Launcher()
  {
  }

  public static void main(String[] args) throws Exception
  {
    if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
    {
      System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
    }
    start(args, true);
  }

  /**
   * Starts the host and returns the add-ins that started. With a display the main window is made (and shown when
   * showWindow is set; the call returns, the event thread runs on); without one there is no window.
   */
  public static List<Addin> start(String[] args, boolean showWindow) throws Exception
  {
    ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
    boolean ui = !GraphicsEnvironment.isHeadless();
    IdeMainWindow[] made = new IdeMainWindow[1];
    if (ui)
    {
      SwingUtilities.invokeAndWait(() -> made[0] = new IdeMainWindow("Database Tools"));
    }
    IdeMainWindow window = made[0];
    Ide.startup(new IdeArgs(args, ui), window);
    try
    {
      URL.setURLStreamHandlerFactory(URLFactory::getHandler);
    }
    catch (Error alreadySet)
    {
      LOG.fine("URL stream handler factory already set");
    }
    Document manifest = readManifest();
    Element root = manifest != null ? manifest.getDocumentElement() : null;

    ContextMenuListenersHook menuHook = new ContextMenuListenersHook();
    registry.registerHook(ContextMenuListenersHook.ELEMENT, menuHook);
    registry.setEmptyHookFactory(name -> new HashStructureHook());
    for (Element e : elements(root, "url-handlers", "url-handler"))
    {
      String protocol = e.getAttribute("protocol");
      if (!e.getAttribute("factory").isEmpty())
      {
        URLFactory.registerURLStreamHandlerFactory(protocol, (java.net.URLStreamHandlerFactory) instance(e.getAttribute("factory")));
      }
      if (!e.getAttribute("helper").isEmpty())
      {
        URLFileSystem.registerHelper(protocol, (URLFileSystemHelper) instance(e.getAttribute("helper")));
      }
    }
    for (Element e : elements(root, "hooks", "hook"))
    {
      ElementName name = new ElementName(e.getAttribute("namespace"), e.getAttribute("name"));
      ((HashStructureHook) registry.getHook(name)).addElement(e);
    }
    for (Element e : elements(root, "context-menu-listeners", "listener"))
    {
      menuHook.addListener(e.getAttribute("site"), new Lazy(e.getAttribute("class")));
    }
    IdeActions.getFileSaveAsAction();
    IdeActions.getFileCloseAction();
    for (Element e : elements(root, "actions", "action"))
    {
      int id = Ide.findOrCreateCmdID(e.getAttribute("id"));
      IdeAction action = IdeAction.get(id, null, e.getAttribute("label"), null, null, null, null, true);
      if (!e.getAttribute("controller").isEmpty())
      {
        action.addController(new Lazy(e.getAttribute("controller")));
      }
      if (!e.getAttribute("command").isEmpty())
      {
        action.setCommand(new MetaClass<Object>(Launcher.class.getClassLoader(), e.getAttribute("command")));
      }
    }

    List<Addin> started = new ArrayList<Addin>();
    for (Element e : elements(root, "addins", "addin"))
    {
      String name = e.getAttribute("class");
      Class<?> c;
      try
      {
        c = Class.forName(name, false, Launcher.class.getClassLoader());
      }
      catch (ClassNotFoundException | LinkageError ex)
      {
        LOG.info("not in the build: " + name);
        continue;
      }
      try
      {
        Addin addin = (Addin) c.getDeclaredConstructor().newInstance();
        AddinManager.getAddinManager().register(addin);
        addin.initialize();
        started.add(addin);
        LOG.info("started " + name);
      }
      catch (Throwable ex)
      {
        Throwable cause = ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex;
        LOG.warning("failed: " + name + ": " + cause);
        LOG.log(Level.FINE, name, cause);
      }
    }

    Menubar menubar = Ide.getMenubar();
    for (Element m : elements(root, "menus", "menu"))
    {
      JMenu menu = menubar.findOrCreateMenu(m.getAttribute("id"), m.getAttribute("label"));
      for (Element item : children(m, "item"))
      {
        Integer id = Ide.findCmdID(item.getAttribute("action"));
        IdeAction action = id != null ? IdeAction.find(id) : null;
        if (action != null)
        {
          menubar.add(menubar.createMenuItem(action), menu);
        }
      }
    }
    for (Element e : children(root, "title-provider"))
    {
      if (window != null)
      {
        window.setTitleProvider((TitleProvider) instance(e.getAttribute("class")));
      }
    }
    Ide.setRunning();
    if (window != null && showWindow)
    {
      SwingUtilities.invokeLater(() -> show(window, menubar));
    }
    return started;
  }

  private static void show(IdeMainWindow window, Menubar menubar)
  {
    for (int i = 0; i < menubar.getGUI().getMenuCount(); i++)
    {
      final JMenu menu = menubar.getGUI().getMenu(i);
      menu.addMenuListener(new MenuListener()
      {
        public void menuSelected(MenuEvent e)
        {
          Context context = Context.newIdeContext();
          for (Component c : menu.getMenuComponents())
          {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof IdeAction)
            {
              ((IdeAction) ((AbstractButton) c).getAction()).updateAction(context);
            }
          }
        }

        public void menuDeselected(MenuEvent e)
        {
        }

        public void menuCanceled(MenuEvent e)
        {
        }
      });
    }
    window.setJMenuBar(menubar.getGUI());
    window.getContentPane().add(Ide.getStatusBar(), BorderLayout.SOUTH);
    window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        try
        {
          if (CommandProcessor.getInstance().invoke(new ExitCommand()) == ExitCommand.OK)
          {
            System.exit(0);
          }
        }
        catch (Exception ex)
        {
          LOG.log(Level.WARNING, "exit failed", ex);
        }
      }
    });
    window.setSize(1200, 800);
    window.setLocationRelativeTo(null);
    window.setVisible(true);
  }

  private static Document readManifest() throws Exception
  {
    try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(MANIFEST))
    {
      if (in == null)
      {
        LOG.warning("no " + MANIFEST + " on the class path");
        return null;
      }
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
  }

  /** The child elements of that tag. */
  private static List<Element> children(Element parent, String tag)
  {
    List<Element> list = new ArrayList<Element>();
    for (org.w3c.dom.Node n = parent != null ? parent.getFirstChild() : null; n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && tag.equals(((Element) n).getTagName()))
      {
        list.add((Element) n);
      }
    }
    return list;
  }

  /** The elements of that tag in the manifest section (a child of the root). */
  private static List<Element> elements(Element root, String section, String tag)
  {
    List<Element> list = new ArrayList<Element>();
    for (Element s : children(root, section))
    {
      list.addAll(children(s, tag));
    }
    return list;
  }

  /** One instance per class: its static getInstance() when it has one, else a new one. */
  static synchronized Object instance(String className) throws ReflectiveOperationException
  {
    Object o = s_instances.get(className);
    if (o == null)
    {
      Class<?> c = Class.forName(className);
      Method m;
      try
      {
        m = c.getMethod("getInstance");
      }
      catch (NoSuchMethodException e)
      {
        m = null;
      }
      o = m != null && Modifier.isStatic(m.getModifiers()) ? m.invoke(null) : c.getDeclaredConstructor().newInstance();
      s_instances.put(className, o);
    }
    return o;
  }

  /** A controller or context menu listener the manifest names, made when first needed. */
  private static final class Lazy implements Controller, ContextMenuListener
  {
    private final String _className;
    private Object _target;
    private boolean _failed;

    Lazy(String className)
    {
      _className = className;
    }

    private Object get()
    {
      if (_target == null && !_failed)
      {
        try
        {
          _target = instance(_className);
        }
        catch (ReflectiveOperationException | RuntimeException | LinkageError e)
        {
          _failed = true;
          LOG.log(Level.WARNING, "cannot create " + _className, e);
        }
      }
      return _target;
    }

    public boolean handleEvent(IdeAction action, Context context)
    {
      return get() instanceof Controller && ((Controller) _target).handleEvent(action, context);
    }

    public boolean update(IdeAction action, Context context)
    {
      return get() instanceof Controller && ((Controller) _target).update(action, context);
    }

    public void menuWillShow(ContextMenu menu)
    {
      if (get() instanceof ContextMenuListener)
      {
        ((ContextMenuListener) _target).menuWillShow(menu);
      }
    }

    public void menuWillHide(ContextMenu menu)
    {
      if (get() instanceof ContextMenuListener)
      {
        ((ContextMenuListener) _target).menuWillHide(menu);
      }
    }

    public boolean handleDefaultAction(Context context)
    {
      return get() instanceof ContextMenuListener && ((ContextMenuListener) _target).handleDefaultAction(context);
    }
  }
}
