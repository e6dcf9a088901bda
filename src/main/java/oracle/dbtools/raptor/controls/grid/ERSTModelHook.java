/*
 * Maps JDBC driver class names to editable result-set table model classes declared in extension
 * manifests. A hash-structure hook listener, attached lazily on the first getRSTModel call, reads
 * each "provider" element's driverClass attribute and class text into a static map. getRSTModel
 * then instantiates the class registered for the requested name.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.ModelUtil;

public class ERSTModelHook
{
  private static Logger LOGGER = Logger.getLogger(ERSTModelHook.class.getName());

  private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-erstmodel";
  public static final ElementName ELEMENT_NAME = new ElementName(NS,  "sqldev-erstmodel-hook");
  public static final String HOOKELEMENTNAME = "provider";
  
  public static final String DRIVERCLASS = "driverClass"; // id attribute
  
  /**
   * Keyed by the trimmed driver class name, so a later registration for the same name replaces the
   * earlier one.
   */
  private static Map<String, MetaClass<? extends EditableResultSetTableModel>> s_provClassNames = 
    new HashMap<String, MetaClass<? extends EditableResultSetTableModel>>();

  protected static class Listener implements HashStructureHookListener
  {
    public void elementVisited(HashStructureHookEvent evt)
    {
      // Called for elements processed after the listener is attached; listenerAttached covers
      // those already present by reading the combined structure.
      processModels(evt.getNewElementHashStructure());
    }

    public void listenerAttached(HashStructureHookEvent evt)
    {
      processModels(evt.getCombinedHashStructure());
    }

    private void processModels(HashStructure items)
    {
      // Entries missing a name or class are logged and skipped by registerERSTModelImpl rather
      // than ending the loop.
      List<HashStructure> occurrances = items.getAsList(HOOKELEMENTNAME);
      if (occurrances != null)
      {
        for (HashStructure element : occurrances)
        {
          registerERSTModelImpl(
              element.getString(DRIVERCLASS), 
              LazyClassAdapter.getInstance(element).getMetaClass("#text")
              );
        }
      }
    }
    
  };

  private static final Listener createListener()
  {
    return new Listener()
    {
    };
  }

  private static HashStructureHookListener s_listener;

  /**
   * Synchronized with a null check so the listener is created and added to the hook once, however
   * many threads call getRSTModel.
   */
  private static synchronized void initListener()
  {
    if (s_listener == null)
    {
      HashStructureHook hook =
          (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
      s_listener = createListener();
      hook.addHashStructureHookListener(s_listener);
    }
  }


  public static EditableResultSetTableModel getRSTModel(
      String name)
  {
    // Registration must run before the lookup, because only the listener fills the map.
    ERSTModelHook.initListener(); 
    EditableResultSetTableModel rstModel = null; 
    
    // The name is looked up exactly as given, without trimming. An unknown name or a failed
    // instantiation returns null, and each successful call builds a new model instance.
    MetaClass rstModelClass = s_provClassNames.get(name);
    if ( rstModelClass!= null)
    {
      try
      {
        rstModel = (EditableResultSetTableModel)rstModelClass.newInstance(); 
      }
      catch (InstantiationException e)
      {
        LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
      }
      catch (IllegalAccessException e)
      {
        LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
      }
      catch (ClassNotFoundException e)
      {
        LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
      }
    }
    return rstModel; 
  }
  
  
  private static void registerERSTModelImpl(
      String driverClassName,
      MetaClass<? extends EditableResultSetTableModel> driverRSTModel)
  {
    // Null, empty or whitespace-only names are rejected with a logged message and nothing is
    // stored.
    if (driverClassName == null || !ModelUtil.hasLength(driverClassName.trim()))
    {
      String msg = RSTableMessages.getString("RSTModelHook.2");
      LOGGER.log(Level.SEVERE, msg);
      return;
    }
    
    if (driverRSTModel == null)
    {
      String msg = RSTableMessages.getString("RSTModelHook.0");
      LOGGER.log(Level.SEVERE, msg);
      return;
    }
    driverClassName = driverClassName.trim();
    s_provClassNames.put(driverClassName, driverRSTModel); 
  }
  

}
