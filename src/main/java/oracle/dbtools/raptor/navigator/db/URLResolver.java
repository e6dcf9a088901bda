/*
 * Maps a database schema object to a navigator URL. Resolver classes declared as url-resolver
 * elements in the navigator hook are collected lazily on first use, and each is instantiated only
 * when first consulted. They are tried in the order registered and the first non-null URL wins.
 * When none answers, a built-in resolver builds the URL from database, schema, type and name,
 * moving some PUBLIC objects to the default schema.
 */
package oracle.dbtools.raptor.navigator.db;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ide.util.MetaClass;

import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

public class URLResolver {
    /**
     * Wraps one declared resolver class and creates its instance on first request. The method is
     * synchronized, so concurrent callers share one instance. If construction throws, the error is
     * logged, null is returned and creation is tried again on the next call.
     */
    private static class Holder {
        DBURLResolver m_resolver;
        
        MetaClass<DBURLResolver> m_cls;
        
        Holder(MetaClass<DBURLResolver> cls) {
            m_cls = cls;
        }
        
        synchronized DBURLResolver getResolver() {
            if (m_resolver == null) {
                try {
                    m_resolver = m_cls.newInstance();
                } catch (Exception ex) {
                    Logger.severe(URLResolver.class, ex);
                }
            }
            return m_resolver;
        }
    }
    
    private static DBURLResolver s_defaultResolver = new DBURLResolver(){
        private final Map<String, String> mPublicTypes = new HashMap<String, String>();
        {
            mPublicTypes.put("SYNONYM", "PUBLIC_SYNONYM");
            mPublicTypes.put("DATABASE LINK", "PUBLIC DATABASE LINK");
        }

        public java.net.URL resolveSchemaObject(Database database, oracle.javatools.db.SchemaObject obj) {
          String databaseID = database.getQualifiedName();
          Schema scma = obj.getSchema();
          String schemaName = scma != null ? scma.getName() : null;
          String objectType = obj.getType();

          // Only PUBLIC synonyms and database links are remapped. A SYNONYM in PUBLIC on a
          // database whose default schema is APP becomes schema APP with type PUBLIC_SYNONYM. If
          // there is no default schema or the lookup throws, the object keeps schema PUBLIC and
          // its own type.
          if ("PUBLIC".equals(schemaName)) {
              String type = mPublicTypes.get(objectType);
              if (type != null) {
                  try {
                      Schema defSchema = database.getDefaultSchema();
                      String sn = defSchema != null ? defSchema.getName() : null;
                      if (sn != null) {
                          schemaName = sn;
                          objectType = type;
                      }
                  } catch (DBException dbe) {}
              }
          }
          // Builds the type-level URL first, then appends the object name to it.
          java.net.URL urlSchema = DBURLFormatHelper.getURL("sqldev.nav", databaseID, null, schemaName, objectType);
          return DBURLFormatHelper.getURL(urlSchema, obj.getName());
      }
    };
    
    private static class Listener implements HashStructureHookListener {
        private static final String TEXT_ELEMENT = "#text";

        private static final String ELEMENT_KEY = "url-resolver";

        /**
         * Holders are appended in the order descriptors arrive and none is removed, so a
         * descriptor delivered twice yields two holders.
         */
        private List<Holder> s_resolvers = new ArrayList<Holder>();
        
        public Listener() {
        }

        public void elementVisited(HashStructureHookEvent event) {
            // Handles elements registered after the listener is attached.
            processDescriptors(event.getNewElementHashStructure());
        }

        public void listenerAttached(HashStructureHookEvent event) {
            // On attach, picks up every url-resolver entry already merged into the hook.
            processDescriptors(event.getCombinedHashStructure());
        }

        private void processDescriptors(HashStructure hs) {
            List resolverDescs = hs.getAsList(ELEMENT_KEY);
            if (resolverDescs != null) {
                Iterator iterator = resolverDescs.iterator();
                while (iterator.hasNext()) {
                    HashStructure descr = (HashStructure) iterator.next();
                    // The resolver class name is the element's text content. Entries whose class
                    // cannot be resolved are skipped.
                    MetaClass resolverCls =
                        LazyClassAdapter.getInstance(descr).getMetaClass(TEXT_ELEMENT);
                    if (resolverCls != null) {
                        s_resolvers.add(new Holder(resolverCls));
                    }
                }
            }
        }
        
        List<Holder> getResolvers() {
            return s_resolvers;
        }
    }
    
    private static Listener s_hookListener;
    
    /**
     * Synchronized so only one listener is created and attached. If the hook is absent, the list
     * stays empty and every lookup falls through to the default resolver.
     */
    private static synchronized List<Holder> getResolvers() {
        if (s_hookListener == null) {
            s_hookListener = new Listener();
        
            HashStructureHook hook = (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(NavigatorHook.ELEMENT_NAME);
            if (hook != null)
            {
            hook.addHashStructureHookListener(s_hookListener);
            }
        }
        return s_hookListener.getResolvers();
    }
    
    public static java.net.URL resolveSchemaObject(Database database, SchemaObject obj) {
        java.net.URL url = null;
        // Holders whose instance cannot be created are passed over. The loop stops at the first
        // resolver that returns a URL.
        for (Holder holder: getResolvers()) {
            DBURLResolver resolver = holder.getResolver();
            if (resolver != null) {
                url = resolver.resolveSchemaObject(database, obj);
            }
            if (url != null) {
                break;
            }
        }
        if (url == null) {
            // Reached when no registered resolver produced a URL, so the result is never null
            // unless the default builder returns null.
            url = s_defaultResolver.resolveSchemaObject(database, obj);
        }
        return url;
    }
}
