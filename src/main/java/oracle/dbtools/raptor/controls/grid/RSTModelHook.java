/*
 * Maps driver class names to result set table model classes declared in extension XML and builds a
 * model on request. getRSTModel first makes sure one listener is attached to the registry hook for
 * ELEMENT_NAME. On attach, the listener gets the combined structure of everything declared so far;
 * on later visits it gets each new element. Both go through processModels into
 * registerRSTModelImpl, which fills the shared static map. Each lookup creates a new instance, or
 * returns null when no provider matches or creation fails.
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

public class RSTModelHook {

    private static Logger LOGGER = Logger.getLogger(RSTModelHook.class.getName());

    // namespace of the hook's XML elements
    private final static String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-rstmodel";


    public final static ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-rstmodel-hook");

    //
    // XML tag names used in the XML Snippet parsed by this extension hook
    //
    public final static String HOOKELEMENTNAME = "provider";
    public final static String DRIVERCLASS = "driverClass";

    /**
     * Keyed by the trimmed driver class; a later provider with the same key replaces the earlier
     * one. It is written by the listener and read by getRSTModel.
     */
    private static Map<String, MetaClass<? extends ResultSetTableModel>> s_provClassNames = new HashMap<String, MetaClass<? extends ResultSetTableModel>>();
    /**
     * Stays null until initListener first runs, so no providers are registered before the first
     * getRSTModel call.
     */
    private static HashStructureHookListener s_listener;

    //
    // Registers the result set table model providers declared for this hook,
    // keyed by their driver class.
    //
    protected static class Listener implements HashStructureHookListener {
        @Override
        public void elementVisited(HashStructureHookEvent event) {
            processModels(event.getNewElementHashStructure());

        }

        @Override
        public void listenerAttached(HashStructureHookEvent event) {
            // The combined structure holds elements registered before this listener was attached,
            // so none are missed.
            processModels(event.getCombinedHashStructure());
        }

        /**
         * Each provider element gives its driverClass attribute and, as the class name, its text
         * content, wrapped by LazyClassAdapter so the class is not loaded until newInstance.
         */
        private void processModels(HashStructure structure) {
            List<?> providers = structure.getAsList(HOOKELEMENTNAME);

            if (providers != null)
                for (Object node : providers) {
                    HashStructure hsprovider = (HashStructure)node;
                    registerRSTModelImpl(hsprovider.getString(DRIVERCLASS), LazyClassAdapter.getInstance(hsprovider).getMetaClass("#text"));
                }
        }
    }

    private final static Listener createListener() {
        return new RSTModelHook.Listener() {
        };
    }

    /**
     * The synchronized null check keeps the listener from being attached twice when several
     * threads make their first lookup together.
     */
    private static synchronized void initListener() {
        if (s_listener == null) {
            HashStructureHook scPrefs =
                (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(RSTModelHook.ELEMENT_NAME);

            s_listener = createListener();
            scPrefs.addHashStructureHookListener(s_listener);
        }
    }

    /**
     * The key is looked up as given, not trimmed, so " a.B" finds nothing even when "a.B" is
     * registered. Creation errors are logged and give null, like an unknown driver.
     */
    static ResultSetTableModel getRSTModel(String driverClass){
        initListener();
        ResultSetTableModel model = null;
        MetaClass mc= s_provClassNames.get(driverClass);
        if(mc!=null){
            try {
                model = (ResultSetTableModel)mc.newInstance();

            } catch (InstantiationException e) {
                LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
            } catch (IllegalAccessException e) {
                LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }
        return model;
    }


    /**
     * Null, empty or whitespace-only names and a missing meta class are logged and skipped; for
     * example, " a.B " is stored under "a.B".
     */
    private static void registerRSTModelImpl(String driverClass, MetaClass<? extends ResultSetTableModel> metaClass) {
        if (driverClass == null || !ModelUtil.hasLength(driverClass.trim())) {
            LOGGER.log(Level.SEVERE, RSTableMessages.getString("RSTModelHook.2"));
            return;
        }
        if (metaClass == null) {
            LOGGER.log(Level.SEVERE, RSTableMessages.getString("RSTModelHook.0"));
            return;
        }

        String trimmedDriverClass = driverClass.trim();
        s_provClassNames.put(trimmedDriverClass, metaClass);
    }
}
