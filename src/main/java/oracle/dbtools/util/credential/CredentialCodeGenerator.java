/*
 * Renders credential SQL from StringTemplate group files chosen by database version. A caller
 * passes a connection, a connection name or a version string, plus a template name and an
 * attribute map. getTemplateGroup picks the most specific CREDENTIAL group file that exists, and
 * the named template is filled and rendered. One concurrent map caches the groups under both the
 * requested version string and the file suffix, so each file is parsed once and later lookups skip
 * the search.
 */
package oracle.dbtools.util.credential;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.javatools.db.DBException;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public final class CredentialCodeGenerator {
    public static final String CREDENTIAL_UPDATE = "CREDENTIAL_UPDATE";

    /**
     * Lazy holder: the instance is built when getInstance first touches Holder, and class
     * initialization makes that step thread-safe.
     */
    private static final class Holder {
        private static CredentialCodeGenerator INSTANCE = new CredentialCodeGenerator();
    }

    private Map<String, STGroup> templateGroups = new ConcurrentHashMap<String, STGroup>();

    public static CredentialCodeGenerator getInstance() {
        return Holder.INSTANCE;
    }

    private STGroup getTemplateGroup(String dbVersion) {
        if (dbVersion==null || dbVersion.length()==0) {
            return fetchTemplateGroup("");
        }
        STGroup tmplGroup = templateGroups.get(dbVersion);
        if (tmplGroup==null) {
            // The map is checked again under the lock, so two threads asking for the same new
            // version search only once. fetchTemplateGroup takes the same lock again, which is
            // allowed because Java monitors are reentrant.
            synchronized(templateGroups) {
                tmplGroup = templateGroups.get(dbVersion);
                if (tmplGroup==null) {
                    String[] verParts = dbVersion.split("\\.");
                    for(int index = verParts.length; index > 0; index--) {
                        String pre = "_";
                        String template = "";
                        for (int i = 0; i < index; i++) {
                            template = template + pre + verParts[i];
                            pre="_";
                        }
                        tmplGroup = fetchTemplateGroup(template);
                        if (tmplGroup != null) {
                            break;
                        }
                    }
                    if (tmplGroup==null) {
                        tmplGroup = fetchTemplateGroup("");
                    }
                }
                // Memoizes the group found under the full version string. A null result is not
                // stored, so the whole search repeats on the next request.
                if (tmplGroup != null) {
                    templateGroups.put(dbVersion, tmplGroup);
                }
            }
        }
        return tmplGroup;

    }

    /**
     * Loads one group file by suffix and caches it when it loads. A failure returns null and is
     * not cached, so a missing file is probed again on each later miss.
     */
    private STGroup fetchTemplateGroup(String template) {
        STGroup tmplGroup = templateGroups.get(template);
        if (tmplGroup==null) {
            synchronized(templateGroups) {
                tmplGroup = templateGroups.get(template);
                if (tmplGroup==null) {

                    // The thread's context class loader is swapped for this class's loader while
                    // the group file is constructed. The finally block restores it even on the
                    // early null return.
                    ClassLoader prevClassLoader = Thread.currentThread().getContextClassLoader();
                    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                    try {
                        // load the group file through this class's loader
                        tmplGroup = new STGroupFile("oracle/dbtools/util/credential/templates/CREDENTIAL" + template + ".stg");
                    } catch (IllegalArgumentException e) {
                        // no group file for this version: the caller tries a shorter version
                        return null;
                    } finally {
                        Thread.currentThread().setContextClassLoader(prevClassLoader);
                    }
                    templateGroups.put(template, tmplGroup);
                }
            }
        }
        return tmplGroup;
    }

    /**
     * Returns null when no group was found or the group defines no template with that name. Any
     * thrown error is logged as SEVERE and also yields null.
     */
    public ST getTemplate(String dbVersion, String templateName) {
        try {
            STGroup tmpl = getTemplateGroup(dbVersion);
            if (tmpl==null) {
                return null;
            }
            return tmpl.getInstanceOf(templateName);

        } catch (Throwable e) {
            Logger.getLogger(CredentialCodeGenerator.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * If the named connection cannot be obtained, the DBException is swallowed and the result is
     * null.
     */
    public String generateForConnection(String connName, String templateName, Map<String, Object> valMap) {
        try {
            Connection conn = Connections.getInstance().getConnection(connName);
            return generate(conn, templateName, valMap);
        } catch (DBException e) {
            return null;
        }
    }

    public String generate(Connection conn, String templateName, Map<String, Object> valMap) {
        // The connection's canonical version string is what drives the prefix search in
        // getTemplateGroup.
        String dbVersion = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
        return generate(dbVersion, templateName, valMap);
    }

    /**
     * Returns the rendered text, or null when no template was found or anything failed along the
     * way; failures are logged.
     */
    public String generate(String dbVersion, String templateName, Map<String, Object> valMap) {
        String code = null;
        try {
            ST templateCode = getTemplate(dbVersion, templateName);
            if (templateCode != null) {
                if (valMap != null) {
                    // A rejected entry does not end the loop, so the remaining entries are still
                    // added before rendering.
                    for (Map.Entry<String,Object> entry:valMap.entrySet()){
                        try {
                            templateCode.add(entry.getKey(), entry.getValue());
                        } catch (IllegalArgumentException e) {
                            // attributes not defined by the template are skipped
                        }
                    }
                }

                code = templateCode.render();

                if ( dbVersion.startsWith("10") ) {
                    // 10.x output uses LF line endings only
                    code = code.replaceAll("\r\n", "\n");
                }
            }
        }  catch (Throwable e) {
            Logger.getLogger(CredentialCodeGenerator.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return code;
    }




    /**
     * Renders template id from the version's group with no attributes set, and returns null when
     * the group defines no such template.
     */
    public String getQuery(String id, String dbVersion) {
        ST tmpl = getTemplateGroup(dbVersion).getInstanceOf(id);
        if (tmpl==null) {
            return null;
        }
        return tmpl.render();
    }
}
