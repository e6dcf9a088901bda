/*
 * Keeps one hook per navigator type string and gathers the navigator descriptors parsed from XML
 * files for that type. Descriptors come from extension hook elements whose navigatorType matches,
 * from types listed in a class-path metadata manifest, from configured NAVIGATOR extension entries
 * and from xml files in the user extensions directory. Loading starts lazily on the first call to
 * getNavigatorDescriptors, and later hook elements are appended through the listener.
 * Connection-type lookups walk every descriptor in registration order, sort the types by name, and
 * match by name and version range, with a JDBC fallback in stand-alone mode.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaResource;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Util;
import oracle.dbtools.xml.MetadataManifest;
import oracle.dbtools.xml.navigator.NavigatorDescriptorFile;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.ide.net.URLFactory;
import oracle.javatools.data.HashStructure;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

public class NavigatorHook
{
   private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-navigator";
   public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-navigator-hook");
   private static final String METADATA_FILE = "META-INF/sqldev-metadata.json";

   private static final String DESCRIPTOR_ID = "descriptor";
   private static final String DESCRIPTOR_PKG = "descriptorPkg";
   private static final String DESCRIPTOR_TEXT = "#text";
   private static final String TYPE_TEXT = "navigatorType";
   public static final String DB_NAV_TYPE = "sqldev.nav";

   /**
    * One hook per type string; only read and written inside the synchronized getHookInstance.
    */
   private static Map<String, NavigatorHook> s_registries = new HashMap();

   /**
    * Equal type strings always get the same instance; the hook is created and stored on first
    * request.
    */
   public static synchronized NavigatorHook getHookInstance(String type)
   {
      NavigatorHook hook = s_registries.get(type);
      if (hook == null)
      {
         hook = new NavigatorHook(type);
         s_registries.put(type, hook);
      }
      return hook;
   }

   /**
    * A copy-on-write list, so an iterator handed out by getNavigatorDescriptors works on a
    * snapshot and is not disturbed when the listener appends descriptors later.
    */
   private List<NavigatorDescriptor> s_descriptors = new CopyOnWriteArrayList();
   private NavigatorHook(String type)
   {
      this.m_type = type;
   }

   /**
    * Stays null until initListener runs; once set, it marks that the one-time loading has been
    * done.
    */
   private HashStructureHookListener s_listener;

   private final class Listener
      implements HashStructureHookListener
   {
      public void elementVisited(HashStructureHookEvent event)
      {
         processDescriptors(event.getNewElementHashStructure());
      }

      /**
       * Receives the combined structure of the hook's elements, while elementVisited receives only
       * the newly added element.
       */
      public void listenerAttached(HashStructureHookEvent event)
      {
         processDescriptors(event.getCombinedHashStructure());
      }

      /**
       * Entries under descriptorPkg are only logged as unsupported. Each descriptor entry whose
       * navigatorType matches this hook is parsed through processURL, using the class loader of
       * the contributing resource.
       */
      private void processDescriptors(HashStructure struc)
      {
         long start = System.currentTimeMillis();
         MetaResource metaResource;
         Object packages = struc.getAsList("descriptorPkg");
         if (packages != null)
         {
            HashStructure pkgs = null;
            LazyResourceAdapter la = null;
            for (HashStructure aPackages : (List<HashStructure>)packages)
            {
               pkgs = aPackages;
               la = LazyResourceAdapter.getInstance(pkgs);
               metaResource = la.getMetaResource("#text");
               Logger.severe(NavigatorHook.class, MessageFormat.format("Unsupported {0} found: {1}", new Object[] { "descriptorPkg", metaResource.getResourcePath() }));
            }
         }
         List<HashStructure> descriptors = struc.getAsList("descriptor");

         if (descriptors != null)
         {
            for (HashStructure desc : descriptors)
            {
               // only ones that match our type else we probably do not support it
              String vt = desc.getString("navigatorType", DB_NAV_TYPE);
               if (ModelUtil.areEqual(vt, m_type))
               {
                  metaResource = LazyResourceAdapter.getInstance(desc).getMetaResource("#text");
                  URL url = metaResource.toURL();
                  // A resource that yields no URL is skipped without logging.
                  if(url != null)
                     processURL(url, metaResource.getClassLoader());
               }
            }
         }
         Logger.info(getClass(), 
            MessageFormat.format("Time to processDescriptors(...) (loadXML): {1}ms",
                                 new Object[] { getClass().getName(), Long.valueOf(System.currentTimeMillis() - start) }));
      }

   }
   
   public void registerURL(URL url)
   {
      processURL(url, NavigatorHook.class.getClassLoader());
   }

   /**
    * The path is first tried as a URL and otherwise treated as a file path: "file:/x/nav.xml" is
    * used as given, while "/x/nav.xml" throws MalformedURLException and becomes a file URL.
    */
   synchronized void registerDescriptor(String path)
   {
      URL url = null;
      try
      {
         url = new URL(path);
      }
      catch (MalformedURLException e)
      {
         url = URLFactory.newFileURL(new File(path));
      }

      if (url != null)
      {
         processURL(url, NavigatorHook.class.getClassLoader());
      }
      else
      {
         Logger.warn(NavigatorHook.class, "Could not add Actions:" + path);
      }
   }

   /**
    * Synchronized and checked on s_listener, so only the first caller loads. The sources are read
    * in a fixed order (hook listener, manifest types, configured directories, user extension
    * files), and that order sets the descriptor order and so which same-named connection type
    * comes first.
    */
   private synchronized void initListener()
   {
      if (s_listener == null)
      {
         HashStructureHook hook = (HashStructureHook)ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
         this.s_listener = new Listener();
         hook.addHashStructureHookListener(s_listener);
         ClassLoader cl = NavigatorHook.class.getClassLoader();
         URL metadata = cl.getResource(METADATA_FILE);
         if (metadata != null)
         {
            try (InputStream str = metadata.openStream())
            {
               MetadataManifest man = MetadataManifest.createManifest(str);
               for (String type : (Collection<String>)(Collection)man.types())
               {
                  URL res = cl.getResource(type);
                  if (res != null)
                  {
                     processURL(res, cl);
                  }
               }
            }
            catch (IOException ignored) {
            }
         }

         String[] extensionDirs = DBConfig.getInstance().getExtensions("NAVIGATOR").toArray(new String[0]);
         for (String sSubfolder : extensionDirs)
            registerDescriptor(sSubfolder);

         URL jarlessLoc = Util.getUserExtensionsDirectory();
         if (jarlessLoc != null)
         {
            // Only files with the xml extension are taken; each one that fails to parse is only
            // logged.
            List<URL> list = FileUtils.getFilesInPath(new URL[] { jarlessLoc }, "xml");
            for (URL url : list)
            {
               processURL(url, NavigatorHook.class.getClassLoader());
            }
         }
      }
   }

   public Iterator<NavigatorDescriptor> getNavigatorDescriptors()
   {
      // Ensures descriptors are loaded before the snapshot iterator is taken.
      initListener();
      return s_descriptors.iterator();
   }

   /**
    * Orders by type name, so two distinct types with the same name compare as 0 and a TreeSet
    * keeps only the first one added.
    */
   private static class TypeComparator implements Comparator<ConnectionType>
   {
      public int compare(ConnectionType p1, ConnectionType p2)
      {
         return p1==p2? 0: p1.getType().compareTo(p2.getType());
      }
   }
   
   public Iterator<ConnectionType> getConnectionTypes()
   {      
      // Lists one type per name: the earliest registered.
      Set<ConnectionType> types = new TreeSet<ConnectionType>(new TypeComparator());
      types.addAll(fetchConnectionTypes());
      return types.iterator();
   }

   public ConnectionType getConnectionType(ConnectionInfo connectionInfo)
   {
      return getConnectionType(connectionInfo.getConnectionType(), connectionInfo.getVersion());
   }

   public ConnectionType getConnectionType(String type)
   {
      return getConnectionType(type, null);
   }

   /**
    * Returns the first type whose name matches and whose version range holds the version; with min
    * 11 and max 19, version 21 is skipped. A null version or a null bound skips that check. In
    * stand-alone mode, if no name matches or every match is out of range, the last JDBC type seen
    * is returned; otherwise the result is null.
    */
   private ConnectionType getConnectionType(String type, Version version)
   {
      Set<ConnectionType> types = fetchConnectionTypes();

      ConnectionType candidate = null;
      for (ConnectionType currentType : types)
      {
         if (ModelUtil.areEqual(currentType.getType(), type))
         {
            ConnectionTypeDetails ct = currentType.getImpl();
            Version minVersion = ct.getMinimumVersion();
            Version maxVersion = ct.getMaximumVersion();
            if (version != null && ((minVersion != null && minVersion.compareTo(version) > 0) || (maxVersion != null && maxVersion.compareTo(version) < 0)))
               continue;
            return currentType;
         }
         else if (RaptorExtensionConstants.isStandAlone())
         {
            // JDBC is a special one support anything
            if (currentType.getType().equals("JDBC"))
            {
               candidate = currentType;
            }
         }
      }
      if(candidate != null && RaptorExtensionConstants.isStandAlone()) { 
         return candidate;
      }
      return null;
   }

   private Set<ConnectionType> fetchConnectionTypes()
   {
      // Descriptors are walked in registration order, so an earlier descriptor's type comes before a
      // later one with the same name.
      List<ConnectionType> candidates = new ArrayList<ConnectionType>();

      for (Iterator<NavigatorDescriptor> i = getNavigatorDescriptors(); i.hasNext();)
      {
         NavigatorDescriptor nd = i.next();
         for (Iterator<ConnectionType> ict = nd.getConnectionTypes(); ict.hasNext();)
         {
            candidates.add(ict.next());
         }
      }
      Collections.sort(candidates, new TypeComparator());
      // The LinkedHashSet keeps the sorted order and removes duplicates by equals rather than by
      // the comparator, so same-named types all remain for getConnectionType to try in turn.
      return new LinkedHashSet<ConnectionType>(candidates);
   }

   private String m_type;

   /**
    * A file that fails is logged at info level and not thrown, so one bad file does not stop the
    * others.
    */
   private void processURL(URL file, ClassLoader cl)
   {
      NavigatorDescriptor descriptor = createDescriptor(file, cl);
      if (descriptor != null)
      {
         s_descriptors.add(descriptor);
      }
      else
      {
         Logger.info(NavigatorHook.class, MessageFormat.format("Failed to process {0} as a navigator XML file (not necessarily an error).", new Object[] { file.toString() }));
      }
   }

   /**
    * Returns null when parsing fails or yields no document. Exceptions are logged with their first
    * stack frame, and the stream is closed in finally either way.
    */
   private NavigatorDescriptor createDescriptor(URL file, ClassLoader cl)
   {
      NavigatorDescriptor descriptor = null;

      InputStream ins = null;
      try
      {
         DOMParser parser = new DOMParser();
         parser.setPreserveWhitespace(false);
         ins = file.openStream();
         parser.parse(ins);

         XMLDocument doc = parser.getDocument();
         if (doc != null)
         {
            NavigatorDescriptorFile descriptorFile = NavigatorDescriptorFile.createDescriptor(doc);
            descriptor = NavigatorDescriptor.createDescriptor(m_type, descriptorFile, cl);
         }
      }
      catch (Exception e)
      {
         Logger.warn(NavigatorHook.class, e.getStackTrace()[0].toString(), e);
      }
      finally
      {
         if (ins != null)
         {
            try
            {
               ins.close();
            }
            catch (Exception ignored) {}
         }
      }
      return descriptor;
   }
}
