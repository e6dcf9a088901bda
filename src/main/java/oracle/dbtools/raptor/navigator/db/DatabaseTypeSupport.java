/*
 * Keeps a static registry of database-type providers, each an id paired with a
 * DatabaseTypeSupport. Callers look up a provider by id to get its new-connection action,
 * navigator controller, root container or viewers. The class initializer registers the built-in
 * JDBC provider under "sqldev.nav". If the navigator extension hook exists, it then attaches a
 * listener that creates each "db-connection-type-provider" element's class and registers it under
 * that element's id. Entries stay sorted by weight ascending, then by id, and lookups return the
 * first matching id in that order.
 */
package oracle.dbtools.raptor.navigator.db;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ide.util.MetaClass;
import javax.swing.Action;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;
import oracle.ide.ExtensionRegistry;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.ide.view.View;
import oracle.javatools.data.HashStructure;

public abstract class DatabaseTypeSupport
{
  // -------------------------------------------------------
  // <db-connection-type-provider id="..."
  //                              class="..."/>
  // -------------------------------------------------------
  private static final String ELEMENT_KEY = "db-connection-type-provider";
  private static final String ATTRIBUTE_ID = "id";
  private static final String ATTRIBUTE_CLASS = "class";

  /**
   * TreeSet treats a comparison of 0 as a duplicate. Registering an id again at the same weight is
   * ignored and the first provider stays. The same id at a different weight adds a second entry,
   * and findType returns the lighter one (weights 0 and 5 give the 0 entry). getWeight is called
   * on every comparison.
   */
  private static Set<Pair<String, DatabaseTypeSupport>> sTypes = 
            new TreeSet<Pair<String, DatabaseTypeSupport>>(
               new Comparator<Pair<String, DatabaseTypeSupport>>()
               {
                 public int compare(Pair<String, DatabaseTypeSupport> o1,
                                    Pair<String, DatabaseTypeSupport> o2)
                 {
                   int w1 = o1.second().getWeight();
                   int w2 = o2.second().getWeight();
                   if (w1 == w2) 
                     return o1.first().compareTo(o2.first());
                   else
                     return (w1-w2);
                 }
               });
  /**
   * Runs after sTypes is initialized because static initializers run in textual order; moving this
   * block above the sTypes declaration would meet a null set.
   */
  static
  {
    registerType("sqldev.nav", new JDBCSupport());

    // Listen for navigator hook updates
    HashStructureHook hook = (HashStructureHook)
      ExtensionRegistry.getExtensionRegistry().getHook(NavigatorHook.ELEMENT_NAME);
    if (hook != null)
    {
      // sListener is declared further down without an initializer, so this assignment survives;
      // adding "= null" to that declaration would reset it after this block runs.
      sListener = new Listener();
      hook.addHashStructureHookListener(DatabaseTypeSupport.sListener);
    }
  }
  
  private static class Listener implements HashStructureHookListener
  {
    public void elementVisited(HashStructureHookEvent evt)
    {
      processDescriptors(evt.getNewElementHashStructure());
    }
   
    /**
     * On attach, the combined structure covers descriptors already loaded, and elementVisited
     * handles each element added later, so providers from both times are registered.
     */
    public void listenerAttached(HashStructureHookEvent evt)
    {
      processDescriptors(evt.getCombinedHashStructure());
    }

    private void processDescriptors(HashStructure hs)
    {
      List hsaProviders = hs.getAsList(ELEMENT_KEY);
      if (hsaProviders != null)
      {
        for (HashStructure provider : (List<HashStructure>) hsaProviders)
        {
          String id = provider.getString(ATTRIBUTE_ID);
          // Entries without an id or a class are logged and skipped without stopping the rest of
          // the list.
          if (!ModelUtil.hasLength(id))
          {
            Logger.severe(DatabaseTypeSupport.class,
                          "Invalid DatabaseTypeSupport - missing id");
            continue;
          }
          MetaClass mc = LazyClassAdapter.getInstance(provider).getMetaClass(ATTRIBUTE_CLASS);
          if (mc == null)
          {
            Logger.severe(DatabaseTypeSupport.class,
                          "Invalid DatabaseTypeSupport - missing class : " + id);
            continue;
          }
          try
          {
            DatabaseTypeSupport support = (DatabaseTypeSupport)mc.newInstance();
            registerType(id,support);
          }
          catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex)
          {
            Logger.severe(DatabaseTypeSupport.class,
                          "Invalid DatabaseTypeSupport : " + id, ex);
          }
        }
      }
    }
  }
  private static Listener sListener;

  protected abstract String getID();
  
  protected abstract int getNewCommandID();
  protected abstract String getNewLabelForSubmenu();
  protected abstract int getWeight();

  protected abstract Controller createController(DBNavigatorWindow window);
  protected abstract DatabaseTypeRoot getRoot();
  protected abstract <T> BaseConnectionNode<T> getConnectionNode(String connectionName, boolean actualName);
  
  protected void registerViewers(ViewableElement ve)
  {
  }
  
  // --- STATIC API ---
    
  public static List<String> getSupportedDatabaseTypes()
  {
    List<String> out = new ArrayList<String>();
    // Ids come out in registry order: weight ascending, then id.
    for (Pair<String, DatabaseTypeSupport> pair : sTypes)
      out.add(pair.first());
    return out;
  }

  /**
   * Linear scan in sorted order; returns null when no provider has this id.
   */
  private static DatabaseTypeSupport findType(String id)
  {
    DatabaseTypeSupport dts = null;
    for (Pair<String, DatabaseTypeSupport> pair : sTypes)
    {
      if (pair.first().equals(id))
      {
        dts = pair.second();
        break;
      }
    }
    return dts;
  }

  private static void registerType(String id, DatabaseTypeSupport support)
  {
    sTypes.add(new Pair<String, DatabaseTypeSupport>(id, support));
  }
  
  public static IdeAction getLocalNewAction(String id, View context, boolean isSubmenu)
  {
    DatabaseTypeSupport dts = findType(id);
    IdeAction ia = IdeAction.newLocalAction( dts.getNewCommandID(), context );
    // The submenu label replaces the action name only when the action is placed in a submenu.
    if( ia != null && isSubmenu )
      ia.putValueDirectly( Action.NAME, dts.getNewLabelForSubmenu() );
    return (ia);
  }
  
  public static Controller createController(String id, DBNavigatorWindow wnd)
  {
    Controller out = null;
    DatabaseTypeSupport dts = findType(id);
    // An unknown id yields null rather than an exception, as in getRootContainer and
    // registerViewers.
    if (dts != null) out = dts.createController( wnd );
    return (out);
  }

  public static DatabaseTypeRoot getRootContainer(String id)
  {
    DatabaseTypeRoot out = null;
    DatabaseTypeSupport dts = findType(id);
    if (dts != null) out = dts.getRoot();
    return (out);
  }

  public static void registerViewers(String id, ViewableElement ve)
  {
    DatabaseTypeSupport dts = findType(id);
    if (dts != null) dts.registerViewers( ve );
  }
  
  // # DEFAULT DatabaseTypeSupport ##############################################
  // Used internally for enumerating JDBC Connections.
  private static class JDBCSupport extends DatabaseTypeSupport
  {
    protected String getID()
    {
      return "sqldev.nav";
    }
    /**
     * Weight 0 sorts the default provider ahead of any provider with a positive weight.
     */
    protected int getWeight()
    {
      return 0;
    }
    protected int getNewCommandID()
    {
      return DBViewControllerImpl.NEW_CONN_CHILD_CMD_ID;
    }
    protected String getNewLabelForSubmenu()
    {
      return DatabaseNavigatorResources.getString("NEW_DATABASE_SUBMENU_LABEL");
    }
    protected Controller createController(DBNavigatorWindow wnd)
    {
      return new DBViewControllerImpl( wnd );
    }
    protected DatabaseTypeRoot getRoot()
    {
      // The default provider has no root container, so getRootContainer("sqldev.nav") returns
      // null.
      return null; 
    }
    protected <T> BaseConnectionNode<T> getConnectionNode(String connectionNameOrQualifiedName, boolean actualName)
    {
      return null;
    }
  }
  // -------------------------------------------------------------------------
}
// end of class DatabaseTypeSupport
