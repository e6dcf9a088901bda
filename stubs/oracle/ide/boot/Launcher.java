// Stand-in for the IDE host (not rebuilt here): the launcher. It does the host's part and no more: it reads the
// manifest META-INF/extension.xml from the class path, sets up what it declares, creates each add-in in order and
// calls initialize() (one log line per add-in), and shows the main window with the declared menus. A class the
// manifest names that is not in the build is logged and skipped; classes are made when first needed. With a display it
// starts the JavaFX toolkit first, which the host keeps running for the JavaFX views.
//
// Manifest format (every section optional; a value "${Prefix.rest}" is expanded by the macro of that prefix):
// <extension rsbundle="…">                                   rsbundle: the bundle the label macros read
//   <macros><macro class="…"/>…</macros>                     ExtensionMacroByPrefix classes, for ${…} values
//   <hooks><hook namespace="…" name="…">…</hook>…</hooks>      the content of a HashStructureHook of that name
//   <url-handlers><url-handler protocol="…" factory="…" helper="…"/>…</url-handlers>
//                                                              a URLStreamHandlerFactory and/or URLFileSystemHelper
//   <context-menu-listeners><listener site="…" class="…"/>…</context-menu-listeners>
//                                                              site "editor": the code editors' menu; any other site:
//                                                              ContextMenuListenersHook.getListener(site)
//   <actions><action id="cmd" label="…" icon="…" controller="…" command="…"/>…</actions>
//                                                              an IdeAction per id (a number is one of the host's own
//                                                              ids: 17 Cut, 18 Copy, 19 Paste, 20 Delete, 22 Select
//                                                              All, 51 Refresh, 56 Properties, 78 Paste from History);
//                                                              controller: gets update/handleEvent (the same id may
//                                                              be declared again with another controller); command:
//                                                              a Command class run when no controller handles it
//   <menus><menu id="…" label="…"><item action="cmd"/>…</menu>…</menus>
//                                                              main window menus (host actions File.SAVE, File.SAVE_AS, File.CLOSE,
//                                                              Edit.UNDO)
//   <toolbars><toolbar id="…"><item action="cmd"/>…</toolbar>…</toolbars>
//                                                              the items of a dockable window's toolbar of that id
//   <dockables><dockable view-type="…" factory="…" label="…"/>…</dockables>
//                                                              a DockableFactory, installed at start; with a label, a
//                                                              View menu item shows its window
//   <editors><editor node-class="…" editor-class="…"/>…</editors>
//                                                              the editor that opens nodes of that class
//   <editor-plugins><factory class="…"/><plugin class="…" node-class="…"/>…</editor-plugins>
//                                                              EditorPluginsFactory classes, and EditorPlugin classes
//                                                              made for each code editor on a node of that class
//   <gallery><item label="…" class="…"/>…</gallery>           File menu items that run a Wizard (the New gallery)
//   <preference-pages><page label="…" class="…"/>…</preference-pages>
//                                                              the pages of Tools > Preferences (PreferencesCommand)
//   <addins><addin class="…"/>…</addins>                       created in this order; initialize() called;
//                                                              window="true": a window-only add-in, not started by a
//                                                              headless command
//   <calls><call method="pkg.Class.method"><arg …/>…</call>…</calls>
//                                                              after the add-ins: a registration the code defines,
//                                                              called (a static method, else on the class's instance);
//                                                              arg instance="C": the instance of C; class="C": the
//                                                              class C; method="C.m": the parameter's interface, its
//                                                              calls going to C's static method of their own name (else
//                                                              m) that takes the same arguments
//   <headless-commands><command name="…" processor="…"/>…</headless-commands>
//                                                              a HeadlessCommandProcessor; a command line starting with
//                                                              the name runs it without a window
//   <title-provider class="…"/>                                titles the main window after the active view
// </extension>
package oracle.ide.boot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.ide.extension.ElementContext;
import javax.ide.extension.ElementName;
import javax.ide.util.MetaClass;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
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
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.PreferencesCommand;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controller.InputActionUpdater;
import oracle.ide.controller.Menubar;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.db.dialogs.DDLEditorFactory;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockableWindow;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.macros.ExtensionMacroByPrefix;
import oracle.ide.layout.ViewId;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;
import oracle.ide.wizard.Wizard;

public final class Launcher
{
  private static final Logger LOG = Logger.getLogger(Launcher.class.getName());
  private static final String MANIFEST = "META-INF/extension.xml";
  private static final String EDITOR_SITE = "editor";

  private static final Map<String, Object> s_instances = new HashMap<String, Object>();
  private static final List<ExtensionMacroByPrefix> s_macros = new ArrayList<ExtensionMacroByPrefix>();
  private static ElementContext s_macroContext;
  /** The classes of registrations skipped at start because they are not in the build (logged in one line). */
  private static final List<String> s_missing = new ArrayList<String>();

  private Launcher()
  {
  }

  public static void main(String[] args) throws Exception
  {
    if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
    {
      System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
    }
    Document manifest = readManifest();
    Element root = manifest != null ? manifest.getDocumentElement() : null;
    for (Element e : elements(root, "headless-commands", "command"))
    {
      if (args.length > 0 && e.getAttribute("name").equalsIgnoreCase(args[0]))
      {
        start(args, false, false);
        System.exit(runHeadless(e.getAttribute("processor"), args));
      }
    }
    start(args, true);
  }

  /**
   * Starts the host and returns the add-ins that started. With a display the main window is made (and shown when
   * showWindow is set; the call returns, the event thread runs on); without one there is no window.
   */
  public static List<Addin> start(String[] args, boolean showWindow) throws Exception
  {
    return start(args, showWindow, !GraphicsEnvironment.isHeadless());
  }

  private static List<Addin> start(String[] args, boolean showWindow, boolean ui) throws Exception
  {
    if (System.getProperty("ide.startingcwd") == null)
    {
      // the host tells the code the folder it was started in (relative paths of headless commands)
      System.setProperty("ide.startingcwd", System.getProperty("user.dir"));
    }
    ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
    IdeMainWindow[] made = new IdeMainWindow[1];
    if (ui)
    {
      SwingUtilities.invokeAndWait(() -> made[0] = new IdeMainWindow("Database Tools"));
      InputActionUpdater.install();
      startJavaFx();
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

    s_macroContext = new ElementContext(Launcher.class.getClassLoader());
    if (root != null && !root.getAttribute("rsbundle").isEmpty())
    {
      s_macroContext.getScopeData().put("rsbundleclass", root.getAttribute("rsbundle"));
    }
    for (Element e : elements(root, "macros", "macro"))
    {
      register(e, "class", () -> s_macros.add((ExtensionMacroByPrefix) instance(e.getAttribute("class"))));
    }
    ContextMenuListenersHook menuHook = new ContextMenuListenersHook();
    registry.registerHook(ContextMenuListenersHook.ELEMENT, menuHook);
    registry.setEmptyHookFactory(name -> new HashStructureHook());
    for (Element e : elements(root, "hooks", "hook"))
    {
      ElementName name = new ElementName(e.getAttribute("namespace"), e.getAttribute("name"));
      ((HashStructureHook) registry.getHook(name)).addElement(e);
    }
    for (Element e : elements(root, "url-handlers", "url-handler"))
    {
      String protocol = e.getAttribute("protocol");
      register(e, "factory", () -> URLFactory.registerURLStreamHandlerFactory(protocol,
        (java.net.URLStreamHandlerFactory) instance(e.getAttribute("factory"))));
      register(e, "helper", () -> URLFileSystem.registerHelper(protocol, (URLFileSystemHelper) instance(e.getAttribute("helper"))));
    }
    for (Element e : elements(root, "context-menu-listeners", "listener"))
    {
      Lazy listener = new Lazy(e.getAttribute("class"));
      if (EDITOR_SITE.equals(e.getAttribute("site")))
      {
        EditorManager.getEditorManager().getContextMenu().addContextMenuListener(listener);
      }
      else
      {
        menuHook.addListener(e.getAttribute("site"), listener);
      }
    }
    IdeActions.getFileSaveAction();
    IdeActions.getFileSaveAsAction();
    IdeActions.getFileCloseAction();
    IdeActions.getEditUndoAction();
    for (Element e : elements(root, "actions", "action"))
    {
      String id = e.getAttribute("id");
      int cmdId = id.matches("\\d+") ? Integer.parseInt(id) : Ide.findOrCreateCmdID(id);
      String icon = expand(e.getAttribute("icon"));
      IdeAction action = IdeAction.get(cmdId, null, expand(e.getAttribute("label")), null, null,
                                       icon != null && icon.startsWith("res:/") ? icon(icon.substring(5)) : null, null, true);
      if (!e.getAttribute("controller").isEmpty())
      {
        action.addController(new Lazy(e.getAttribute("controller")));
      }
      if (!e.getAttribute("command").isEmpty())
      {
        action.setCommand(new MetaClass<Object>(Launcher.class.getClassLoader(), e.getAttribute("command")));
      }
    }
    Menubar menubar = Ide.getMenubar();
    for (Element m : elements(root, "menus", "menu"))
    {
      JMenu menu = menubar.findOrCreateMenu(m.getAttribute("id"), m.getAttribute("label"));
      for (Element item : children(m, "item"))
      {
        Integer id = Ide.findCmdID(item.getAttribute("action"));
        IdeAction action = item.getAttribute("action").matches("\\d+") ? IdeAction.find(Integer.parseInt(item.getAttribute("action")))
                           : id != null ? IdeAction.find(id) : null;
        if (action != null)
        {
          menubar.add(menubar.createMenuItem(action), menu);
        }
      }
    }

    for (Element t : elements(root, "toolbars", "toolbar"))
    {
      for (Element item : children(t, "item"))
      {
        DockableWindow.addManifestToolbarItem(t.getAttribute("id"), Ide.findOrCreateCmdID(item.getAttribute("action")));
      }
    }
    List<Lazy> dockables = new ArrayList<Lazy>();
    for (Element e : elements(root, "dockables", "dockable"))
    {
      Lazy factory = new Lazy(e.getAttribute("factory"));
      DockStation.getDockStation().registerDockableFactory(e.getAttribute("view-type"), factory);
      dockables.add(factory);
      if (!e.getAttribute("label").isEmpty())
      {
        IdeAction show = IdeAction.get(Ide.findOrCreateCmdID("View." + e.getAttribute("view-type")), null,
                                       expand(e.getAttribute("label")), null, null, null, null, true);
        show.addController(new ShowDockable(show, factory));
        menubar.add(menubar.createMenuItem(show), menubar.findOrCreateMenu("View", "View"));
      }
    }
    for (Element e : elements(root, "gallery", "item"))
    {
      IdeAction item = IdeAction.get(Ide.findOrCreateCmdID("Gallery." + e.getAttribute("class")), null, expand(e.getAttribute("label")),
                                     null, null, null, null, true);
      item.addController(new GalleryItem(item, e.getAttribute("class")));
      menubar.add(menubar.createMenuItem(item), menubar.findOrCreateMenu("File", "File"));
    }
    for (Element e : elements(root, "editors", "editor"))
    {
      register(e, "node-class", () -> EditorManager.getEditorManager().register(new ManifestEditorAddin(e.getAttribute("editor-class")),
                                                                                  new Class<?>[] { load(e.getAttribute("node-class")) }));
    }
    for (Element e : elements(root, "editor-plugins", "factory"))
    {
      CodeEditor.registerPluginsFactory(new Lazy(e.getAttribute("class")));
    }
    for (Element e : elements(root, "editor-plugins", "plugin"))
    {
      register(e, "node-class", () -> CodeEditor.registerPluginsFactory(new PluginFactory(load(e.getAttribute("node-class")), e.getAttribute("class"))));
    }
    for (Element e : elements(root, "preference-pages", "page"))
    {
      PreferencesCommand.addPage(expand(e.getAttribute("label")), e.getAttribute("class"));
    }

    DBEditorFactoryRegistry.registerFactory(new DDLEditorFactory());
    List<Addin> started = new ArrayList<Addin>();
    for (Element e : elements(root, "addins", "addin"))
    {
      String name = e.getAttribute("class");
      if (window == null && "true".equals(e.getAttribute("window")))
      {
        LOG.info("not started without a window: " + name);
        continue;
      }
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
        Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
        LOG.warning("failed: " + name + ": " + cause);
        LOG.log(Level.FINE, name, cause);
      }
    }
    for (Element e : elements(root, "calls", "call"))
    {
      register(e, "method", () -> call(e));
    }
    for (Lazy factory : dockables)
    {
      if (ui && SwingUtilities.isEventDispatchThread())
      {
        factory.install();
      }
      else if (ui)
      {
        SwingUtilities.invokeAndWait(factory::install);
      }
    }
    for (Element e : children(root, "title-provider"))
    {
      if (window != null)
      {
        register(e, "class", () -> window.setTitleProvider((TitleProvider) instance(e.getAttribute("class"))));
      }
    }
    if (!s_missing.isEmpty())
    {
      LOG.info("registrations waiting for classes not in the build: " + s_missing.size() + " (" + String.join(", ", s_missing) + ")");
    }
    Ide.setRunning();
    if (window != null && showWindow)
    {
      SwingUtilities.invokeLater(() -> show(window, menubar));
    }
    return started;
  }

  /**
   * The host runs the JavaFX toolkit from its start, kept while JavaFX views come and go, so that an editor can load its
   * scene's FXML before it makes its first panel (in its constructor, say). A toolkit that cannot start (no GTK library)
   * is logged; JavaFX views then cannot be used in this run.
   */
  private static void startJavaFx()
  {
    try
    {
      Platform.setImplicitExit(false);
      Platform.startup(() -> {});
    }
    catch (Throwable e)
    {
      LOG.warning("JavaFX not started: " + e);
    }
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

  /** Runs a headless command: its processor turns the arguments into a task, which runs here; the exit status. */
  private static int runHeadless(String processorClass, String[] args)
  {
    HeadlessConsole console = new HeadlessConsole();
    try
    {
      Object processor = instance(processorClass);
      Method parse = processor.getClass().getMethod("parseCommandArguments", oracle.dbtools.raptor.headless.HeadlessCore.class,
                                                    String[].class);
      Object task = parse.invoke(processor, console, args);
      if (task instanceof Callable)
      {
        ((Callable<?>) task).call();
      }
      return 0;
    }
    catch (Throwable e)
    {
      Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
      console.printErrorMessage(cause instanceof ClassNotFoundException ? "not in the build: " + cause.getMessage()
                                : String.valueOf(cause.getMessage() != null ? cause.getMessage() : cause));
      LOG.log(Level.FINE, processorClass, cause);
      return 1;
    }
  }

  /** Calls the registration a <call> element names, with its <arg> elements. */
  private static void call(Element e) throws Exception
  {
    String spec = e.getAttribute("method");
    int dot = spec.lastIndexOf('.');
    Class<?> c = load(spec.substring(0, dot));
    List<Element> args = children(e, "arg");
    for (Method m : c.getMethods())
    {
      if (!m.getName().equals(spec.substring(dot + 1)) || m.getParameterCount() != args.size())
      {
        continue;
      }
      Object[] values = new Object[args.size()];
      boolean fits = true;
      for (int i = 0; i < values.length && fits; i++)
      {
        Element a = args.get(i);
        Class<?> type = m.getParameterTypes()[i];
        values[i] = !a.getAttribute("instance").isEmpty() ? instance(a.getAttribute("instance"))
                    : !a.getAttribute("class").isEmpty() ? load(a.getAttribute("class"))
                    : type.isInterface() && !a.getAttribute("method").isEmpty() ? methodReference(type, a.getAttribute("method")) : null;
        fits = values[i] != null && type.isInstance(values[i]);
      }
      if (fits)
      {
        m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance(c.getName()), values);
        return;
      }
    }
    throw new NoSuchMethodException(spec);
  }

  /** The interface, its calls going to the static method of the target class named as the call, else the one named. */
  private static Object methodReference(Class<?> type, String spec) throws ClassNotFoundException
  {
    int dot = spec.lastIndexOf('.');
    Class<?> target = load(spec.substring(0, dot));
    String fallback = spec.substring(dot + 1);
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, a) -> {
      if (m.getDeclaringClass() == Object.class)
      {
        return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : spec;
      }
      for (String name : new String[] { m.getName(), fallback })
      {
        Method best = null;
        for (Method t : target.getMethods())
        {
          if (t.getName().equals(name) && Modifier.isStatic(t.getModifiers()) && t.getParameterCount() == m.getParameterCount()
              && (best == null || Arrays.equals(t.getParameterTypes(), m.getParameterTypes())) && accepts(t, a))
          {
            best = t;
          }
        }
        if (best != null)
        {
          try
          {
            return best.invoke(null, a);
          }
          catch (InvocationTargetException ex)
          {
            throw ex.getCause();
          }
        }
      }
      throw new UnsupportedOperationException(spec + " for " + m.getName());
    });
  }

  private static boolean accepts(Method m, Object[] args)
  {
    for (int i = 0; i < m.getParameterCount(); i++)
    {
      if (args[i] != null && !m.getParameterTypes()[i].isInstance(args[i]) && !m.getParameterTypes()[i].isPrimitive())
      {
        return false;
      }
    }
    return true;
  }

  /** A value "${Prefix.rest}" expanded by the macro of that prefix; any other value as it is, empty as null. */
  private static String expand(String value)
  {
    if (value == null || value.isEmpty())
    {
      return null;
    }
    if (value.startsWith("${") && value.endsWith("}"))
    {
      String expression = value.substring(2, value.length() - 1);
      for (ExtensionMacroByPrefix macro : s_macros)
      {
        if (expression.startsWith(macro.getPrefix()))
        {
          try
          {
            return macro.expandMacro(expression, s_macroContext);
          }
          catch (RuntimeException e)
          {
            LOG.warning("macro " + expression + ": " + e);
          }
        }
      }
    }
    return value;
  }

  private static ImageIcon icon(String path)
  {
    URL url = Launcher.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
    return url != null ? new ImageIcon(url) : null;
  }

  private interface Registration
  {
    void run() throws Exception;
  }

  /** Runs a registration when the element has the attribute; a class not in the build is logged and skipped. */
  private static void register(Element e, String attribute, Registration registration)
  {
    if (e.getAttribute(attribute).isEmpty())
    {
      return;
    }
    try
    {
      registration.run();
    }
    catch (Throwable ex)
    {
      Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
      if (cause instanceof ClassNotFoundException || cause instanceof LinkageError)
      {
        missing(cause.getMessage());
        LOG.fine("not in the build: " + cause.getMessage() + " (" + e.getTagName() + " " + e.getAttribute(attribute) + ")");
      }
      else
      {
        LOG.log(Level.WARNING, "failed: " + e.getTagName() + " " + e.getAttribute(attribute), cause);
      }
    }
  }

  private static synchronized void missing(String className)
  {
    String simple = className != null ? className.substring(className.lastIndexOf('.') + 1) : "?";
    if (!s_missing.contains(simple))
    {
      s_missing.add(simple);
    }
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

  private static Class<?> load(String className) throws ClassNotFoundException
  {
    return Class.forName(className, true, Launcher.class.getClassLoader());
  }

  /**
   * One instance per class: its static getInstance() when it has one (else another static no-argument method that
   * returns the class, or a non-public getInstance()), else a new one.
   */
  static synchronized Object instance(String className) throws ReflectiveOperationException
  {
    Object o = s_instances.get(className);
    if (o == null)
    {
      Class<?> c = load(className);
      Method factory = null;
      for (Method m : c.getMethods())
      {
        if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && m.getReturnType() == c
            && (factory == null || m.getName().equals("getInstance")))
        {
          factory = m;
        }
      }
      if (factory == null)
      {
        for (Method m : c.getDeclaredMethods())
        {
          if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && m.getName().equals("getInstance")
              && m.getReturnType().isAssignableFrom(c))
          {
            factory = m;
            factory.setAccessible(true);
          }
        }
      }
      if (factory != null)
      {
        o = factory.invoke(null);
      }
      else
      {
        java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        o = ctor.newInstance();
      }
      s_instances.put(className, o);
    }
    return o;
  }

  /** A controller, context menu listener, dockable factory or editor plugins factory the manifest names, made when first needed. */
  private static final class Lazy implements Controller, ContextMenuListener, DockableFactory, EditorPluginsFactory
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
        catch (ClassNotFoundException | LinkageError e)
        {
          _failed = true;
          if (!Ide.isRunning())
          {
            missing(_className);
          }
          LOG.log(Ide.isRunning() ? Level.INFO : Level.FINE, "not in the build: " + _className + " (" + e + ")");
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
          _failed = true;
          LOG.log(Level.WARNING, "cannot create " + _className, e instanceof InvocationTargetException ? e.getCause() : e);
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

    public Dockable getDockable(ViewId viewId)
    {
      return get() instanceof DockableFactory ? ((DockableFactory) _target).getDockable(viewId) : null;
    }

    public void install()
    {
      try
      {
        if (get() instanceof DockableFactory)
        {
          ((DockableFactory) _target).install();
        }
      }
      catch (RuntimeException | LinkageError e)
      {
        LOG.log(Level.WARNING, "cannot install " + _className, e);
      }
    }

    public List createPlugins(Context context)
    {
      return get() instanceof EditorPluginsFactory ? ((EditorPluginsFactory) _target).createPlugins(context) : Collections.emptyList();
    }
  }

  /** The View menu item of a dockable the manifest labels: shows and activates its window. */
  private static final class ShowDockable implements Controller
  {
    private final IdeAction _action;
    private final DockableFactory _factory;

    ShowDockable(IdeAction action, DockableFactory factory)
    {
      _action = action;
      _factory = factory;
    }

    public boolean handleEvent(IdeAction action, Context context)
    {
      if (action.getCommandId() != _action.getCommandId())
      {
        return false;
      }
      Dockable d = _factory.getDockable(null);
      if (d != null)
      {
        DockStation.getDockStation().setDockableVisible(d, true);
        DockStation.getDockStation().activateDockable(d);
      }
      return true;
    }

    public boolean update(IdeAction action, Context context)
    {
      return false;
    }
  }

  /** A File menu item of the New gallery: runs its wizard (made when first chosen) with the active context. */
  private static final class GalleryItem implements Controller
  {
    private final IdeAction _action;
    private final Lazy _wizard;

    GalleryItem(IdeAction action, String wizardClass)
    {
      _action = action;
      _wizard = new Lazy(wizardClass);
    }

    public boolean handleEvent(IdeAction action, Context context)
    {
      if (action.getCommandId() != _action.getCommandId())
      {
        return false;
      }
      if (_wizard.get() instanceof Wizard)
      {
        ((Wizard) _wizard.get()).invoke(context);
      }
      return true;
    }

    public boolean update(IdeAction action, Context context)
    {
      if (action.getCommandId() != _action.getCommandId())
      {
        return false;
      }
      action.setEnabled(_wizard.get() instanceof Wizard && ((Wizard) _wizard.get()).isAvailable(context));
      return true;
    }
  }

  /** The editor of a class the manifest names for a kind of node; the class is loaded when an editor opens. */
  private static final class ManifestEditorAddin extends EditorAddin
  {
    private final String _editorClass;

    ManifestEditorAddin(String editorClass)
    {
      _editorClass = editorClass;
    }

    @Override
    public Class<?> getEditorClass()
    {
      try
      {
        return load(_editorClass);
      }
      catch (ClassNotFoundException | LinkageError e)
      {
        LOG.info("not in the build: " + _editorClass);
        return null;
      }
    }

    @Override
    public boolean isDefault()
    {
      return true;
    }
  }

  /** Makes a new plugin of a class the manifest names for each code editor on a node of the given class. */
  private static final class PluginFactory implements EditorPluginsFactory
  {
    private final Class<?> _nodeClass;
    private final String _pluginClass;

    PluginFactory(Class<?> nodeClass, String pluginClass)
    {
      _nodeClass = nodeClass;
      _pluginClass = pluginClass;
    }

    public List createPlugins(Context context)
    {
      if (context == null || !_nodeClass.isInstance(context.getNode()))
      {
        return Collections.emptyList();
      }
      try
      {
        java.lang.reflect.Constructor<?> ctor = load(_pluginClass).getDeclaredConstructor();
        ctor.setAccessible(true);
        return Collections.singletonList(ctor.newInstance());
      }
      catch (ReflectiveOperationException | LinkageError | RuntimeException e)
      {
        LOG.log(Level.WARNING, "cannot create " + _pluginClass, e);
        return Collections.emptyList();
      }
    }
  }
}
