/*
 * Represents one PL/SQL source held in the IDE, loaded either from a database navigator URL or
 * from a local file, and lets that source be saved, compiled and browsed by member. Open nodes are
 * kept in a static cache keyed by URL string, which openImpl, closeImpl and find maintain. Saving
 * parses the name, type and owner out of the text, builds the matching database URL and compiles
 * through PlSqlTranslator. It then posts the results to the compiler log on the event thread and
 * either refreshes the navigator, reopens the object under a new URL, or records a
 * file-to-database link in Project. Member parsing tokenizes the buffer and, for bodies, compares
 * against the spec node's members to flag private subprograms.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.compiler.PlSqlErrorInfo;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.RunnableSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.runner.ArgusHelper;
import oracle.dbtools.raptor.runner.DBSourceFinder;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.CodeEditorConstants;
import oracle.ide.db.model.DBObjectPlSqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;
import oracle.ide.model.Attributes;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.ide.runner.Debugger;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.IdeStorage;
import oracle.ojc.interfaces.Storage;

/**
 * Source node for PL/SQL that also exposes a BackgroundParser through EquippedWithParser;
 * instances order by URL string and share the static cache below.
 */
public class PlSqlNode extends RunnableSourceNode implements DBObjectPlSqlNode, Comparable<PlSqlNode>, EquippedWithParser
{
    private static final String KEYWORD_BODY = "BODY";
    private static final String KEYWORD_FUNCTION = "FUNCTION";
    private static final String KEYWORD_PROCEDURE = "PROCEDURE";
    public static final String PLSQL_SOURCE_EXTENSION = ".pls";
    /**
     * Parsed members of this source. An empty list is read as "not parsed yet", so a source that
     * yields no members is reparsed on every request.
     */
    private List<Member> members = new LinkedList<Member>();
    private BackgroundParser parser = new BackgroundParser();
    /**
     * Shared across all instances and unsynchronized; an entry appears when find resolves a URL or
     * when openImpl finishes, and closeImpl removes it.
     */
    private static Map<String, PlSqlNode> cache = new HashMap<String, PlSqlNode>();

    /**
     * Pure lookup with no fallback: returns null for a URL that is neither opened nor previously
     * found.
     */
    public static PlSqlNode get(URL url)
    {
        String key = url.toString();
        return cache.get(key);
    }
    
    /**
     * On a cache miss, asks the navigator element factory for the object. Only a PlSqlNode result
     * is cached and returned; any other node type, or none, yields null and leaves the cache
     * unchanged.
     */
    public static PlSqlNode find(URL url)
    {
        String key = url.toString();
        PlSqlNode node = cache.get(key);
        if (node == null)
        {
            DatabaseNode objectNode = DatabaseNavigatorElementFactory.getObjectNode(url);
            if (objectNode instanceof PlSqlNode)
            {
                node = (PlSqlNode) objectNode;
                cache.put(key, node);
            }
        }
        return node;
    }

    /**
     * New nodes cannot be renamed in place but do support Save As.
     */
    public PlSqlNode()
    {
        super();
        Attributes attributes = getAttributes();
        attributes.unset(ElementAttributes.RENAMEABLE);
        attributes.set(ElementAttributes.SAVEABLE_AS);
    }
    /**
     * Swing components must be touched on the event dispatch thread, so the cursor change runs at
     * once when already there and is queued otherwise.
     */
    void setCursor(final int cursor) {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                Ide.getMainWindow().setCursor(new Cursor(cursor));
            }
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
            SwingUtilities.invokeLater(runnable);
        
    }
    /**
     * Clearing the cached name, connection, type and schema makes parseURL derive them afresh from
     * the URL. The cache entry is dropped during the open and re-added in the finally block, so
     * the node is cached again even when super.openImpl throws. readOnly is only read from config
     * when the open succeeds.
     */
    protected void openImpl() throws IOException
    {
        setCursor(java.awt.Cursor.WAIT_CURSOR);
        m_name = null;  // force reparse
        m_cName = null;  // force reparse
        m_type = null;  // force reparse
        m_schema = null;
        parseURL();
        cache.remove(getURL().toString());
        try
        {
            super.openImpl();
            readOnly = DBConfig.getInstance().getBoolean("READONLYSQLEDITORS");
        }
        finally
        {
            setCursor(java.awt.Cursor.DEFAULT_CURSOR);
            cache.put(getURL().toString(), this);
        }
    }
    
    /**
     * An expired text buffer during close is ignored, so the compiler error log is still cleared
     * and the cache entry still removed.
     */
    protected void closeImpl() throws IOException
    {
        try {
            super.closeImpl();
        } catch (ExpiredTextBufferException e) {
        }
        PlSqlCompilerPage.getErrorLog().clearAll();
        cache.remove(getURL().toString());
    }
    
    @Override
    public boolean mayHaveChildren()
    {
        // check to see if it's a DB URL
        return DBURLFormatHelper.isDBURL(getURL());
    }
    
    /**
     * Icon precedence is: the connection type's own icon for the wrapped node, then the
     * node-instance descriptor icon for database URLs that are not anonymous blocks, and finally
     * the generic package icon.
     */
    @Override
    public Icon getIcon()
    {
        Icon icon = null;
        if (m_node != null && m_node.getObjectFactory() != null)
            icon = m_node.getObjectFactory().getConnectionTypeDescriptor().getImpl().getIcon(m_node);
        if (icon == null && DBURLFormatHelper.isDBURL(getURL()) && getNodeInstance() != null
                && !"BLOCK".equals(m_type) && getNodeInstance().getDescriptor() != null)
        {
            icon = getNodeInstance().getDescriptor().getIcon();
        }
        else
        {
            if (icon == null)
            {
                icon = OracleNavigatorResource.getIcon("PACKAGE_ICON");
            }
        }
        return icon;
    }
    
    /**
     * True for any base type containing BODY, such as PACKAGE BODY or TYPE BODY; a URL with no
     * base type counts as not a body.
     */
    public boolean isBody()
    {
        String type = DBURLFormatHelper.getBaseType(getURL());
        return type != null && type.contains("BODY");
    }
    
    /**
     * Builds "$Oracle.<argus type>.<schema>", for example "$Oracle." plus the Argus name for
     * PACKAGE plus ".HR". The schema is taken from the URL, then the parsed owner, then the
     * connection's user name. With no connection, it comes from Project's database URL for this
     * file, and only when exactly one is recorded. Any exception in that lookup makes the method
     * return null.
     */
    public String getPackage(oracle.ide.model.Project fromProject)
    {
        String ARGUS_PACK = "$Oracle.";
        String ARGUS_DELIM = ".";
        
        URL url = getURL();
        String type = DBURLFormatHelper.getBaseType(url);
        if (type == null)
            type = getSrcType();
        String argusType = ArgusHelper.getArgusNameForType(type);
        String schema = DBURLFormatHelper.getSchema(url);
        if (schema == null)
            schema = getSrcOwner();
        if (schema == null)
        {
            try
            {
                String cName = getConnectionName();
                if (cName == null)
                {
                    Set<String> urls = Project.getInstance().getDbURL(url.toString());
                    if (urls.size() == 1)
                    {
                        for(String urlStr: urls)
                        {
                            URL dbUrl = new URL(urlStr);
                            schema = DBURLFormatHelper.getSchema(dbUrl);
                        }
                    }
                }
                else
                {
                    String user = Connections.getInstance().getDatabase(cName, false).getUserName();
                    schema = user;
                }
            }
            catch(Exception e)
            {
                return null;
            }
        }
        // format is
        // $Oracle.<object type>.<schema>
        StringBuilder result = new StringBuilder();
        result.append(ARGUS_PACK);
        result.append(argusType);
        result.append(ARGUS_DELIM);
        result.append(schema);
        return result.toString();
    }
    
    /**
     * Example: a NAME property of "EMP_PKG.pkb" becomes "EMP_PKG.pls". Everything from the first
     * dot is dropped, and the URL's file name is used when NAME is empty.
     */
    public String getSourceFile()
    {
        // return the name of the source file
        String file = (String)getProperty("NAME");
        file = ModelUtil.hasLength(file) ? file : URLFileSystem.getFileName(getURL());
        if (file.indexOf('.') >= 0)
            file = file.substring(0, file.indexOf('.'));
        return file + PLSQL_SOURCE_EXTENSION;
    }
    
    /**
     * Results of parseNameTypeOwner; null means the text has not been parsed since the last reset,
     * and each getter below parses lazily.
     */
    private String m_parsedOwner = null;
    private String m_parsedType = null;
    private String m_parsedName = null;

    public String getSrcType()
    {
        if (m_parsedType == null)
            parseNameTypeOwner();
        return m_parsedType;
    }

    public String getSrcName()
    {
        if (m_parsedName == null)
            parseNameTypeOwner();
        return m_parsedName;
    }

    /**
     * Tests m_parsedName rather than m_parsedOwner because the owner is often absent from the
     * source; a null parsed owner falls back to the URL-based getOwner.
     */
    public String getSrcOwner()
    {
        if (m_parsedName == null)
            parseNameTypeOwner();
        if (m_parsedOwner != null)
            return m_parsedOwner;
        return getOwner();
    }

    /**
     * When no owner can be found, the connection's user name is used instead; a DBException there
     * is ignored and the URL is built with a null owner.
     */
    public URL matchingDbUrl()
    {
        String name = getSrcName();
        String type = getSrcType();
        String owner = getSrcOwner();
        String cName = getConnectionName();
        if (owner == null)
            try
            {
                owner = Connections.getInstance().getDatabase(cName, true).getUserName();
            }
            catch (DBException e)
            {
            }
        return matchingDbUrlImpl(name, type, owner, cName);
    }

    /**
     * Body types recurse so the body URL nests under its spec. For "PACKAGE BODY" named EMP_PKG, a
     * PACKAGE URL ending in EMP_PKG is built first. The body type is then enclosed beneath it, and
     * the name is appended again. Other types get a plain navigator URL for connection, owner and
     * type plus the name.
     */
    private URL matchingDbUrlImpl(String name, String type, String owner, String cName)
    {
        URL baseurl = null;
        String suffix =" BODY";
        if (type.endsWith(suffix))
        {
            baseurl = matchingDbUrlImpl(name, type.substring(0, type.indexOf(suffix)), owner, cName);
            baseurl = DBURLFormatHelper.getEnclosedTypeURL(baseurl, type);
        }
        else
        {
            baseurl = DBURLFormatHelper.getURL("sqldev.nav", cName, null, owner, type);
        }
        return DBURLFormatHelper.getURL(baseurl, name);
    }
    /**
     * For file-based sources a save only compiles when this flag is set; every compile resets it
     * to false.
     */
    public boolean invokedFromToolbar = false;
    /**
     * Runs entirely under the node's write lock. File sources are written to disk and, when the
     * flag above is set, compiled; database sources are always compiled. The compile result then
     * drives the INVALID property, the compiler log and navigator updates.
     */
    @Override
    protected void saveImpl()
            throws IOException
    {
        writeLock();
        try
        {
        final URL url = getURL();
        if (!DBURLFormatHelper.isDBURL(url))
        {
            // The backing file no longer exists at its path; the user may close the node, and
            // nothing is saved either way.
            if (!validated(url))
            {
                if (MessageDialog.confirm(null,
                            DatabaseNavigatorResources.getString("PLSQLNODE_FILEPATH_CHANGED"), "", null))
                {
                    close();
                }
                return;
            }
            try
            {
                super.saveImpl();
            }
            catch (IOException e)
            {
                // A missing file is only logged so the compile can still proceed; every other
                // IOException propagates to the caller.
                if (e instanceof FileNotFoundException)
                {
                    Logger.getLogger(getClass().getName()).warning(e.getLocalizedMessage());
                }
                else
                {
                    throw e;
                }
            }
            if (!invokedFromToolbar)
                return;
        }
        invokedFromToolbar = false;
        // Compiling needs a connection, so without one the user is told to pick a connection and
        // the save ends here.
        String cName = getConnectionName();
        if (cName == null)
        {
            MessageDialog.error(Ide.getMainWindow(),
                                DatabaseNavigatorResources.getString("PLSQLNODE_CONN_SELECT_PROMPT"),
                                null, null);
            return;
        }
        parseNameTypeOwner();
        
        // Owner resolution falls back to getSrcOwner (the URL owner) and then to the session's
        // current schema. That query runs only if the connection lock is acquired; otherwise the
        // owner stays null.
        if (m_parsedOwner == null)
        {
            if (getSrcOwner() != null)
                m_parsedOwner = getSrcOwner();
            else
            {
                if (Connections.getInstance().lock(cName))
                {
                    try
                    {
                        m_parsedOwner = DBUtil.getInstance(cName).executeOracleReturnOneCol("select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') current_schema from dual", new HashMap<>());
                    }
                    finally
                    {
                        Connections.getInstance().unlock(cName);
                    }
                }
            }
        }
        setProperty("SCHEMA", m_parsedOwner);
        String owner = m_parsedOwner;
        // A quoted owner such as "\"Hr\"" has its outer quotes removed and the inner text passed
        // through Service.addDoubleQuote before it goes into the URL.
        if (owner != null)
        {
            int len = owner.length();
            if ('\"' == owner.charAt(0) &&
                len > 1 &&
                ('\"' == owner.charAt(len-1)))
            {
                    owner = Service.addDoubleQuote(owner.substring(1,len-1));
            }
        }
        // Without a parsed name, the name derived from the URL is used and also stored as the
        // parsed name.
        String name = m_parsedName;
        if (name == null)
        {
            name = m_name;
            m_parsedName = m_name;
        }
        // Edition triggers always take the URL-derived type, overriding whatever the parser
        // reported.
        if (m_parsedType == null || "EDITION_TRIGGER".equals(m_type))
            m_parsedType = m_type;
        final URL matchingDbUrl = matchingDbUrlImpl(name, m_parsedType, owner, cName);
        // Compiling during a debug session is refused with an IOException; at this point the
        // buffer is not yet marked unmodified.
        if (Debugger.getDebugger().isDebugging())
            throw new IOException(ConnectionArb.getString("ERROR_SAVING_WHILE_DEBUGGING"));
        TextBuffer tb = getTextBufferDirectly();
        if (tb != null)
            tb.clearModified();

        // translate reports whether the database object was actually updated; only then is INVALID
        // first reset to false.
        final PlSqlTranslator trans = new PlSqlTranslator(this);
        final boolean postedUpdate = trans.translate();

        // Set the invalid property from the newly translated (compiled) source.
        // Treat warnings as non-errors for 'INVALID' flag.
        List<PlSqlErrorInfo> errors = trans.getErrors();
        if (postedUpdate) 
        {
            this.setProperty("INVALID", "false");
        }

        boolean hasErrors = false;
        boolean hasWarnings = false;
        // A message counts as a warning if it is flagged as one, if nothing was posted, or if it
        // starts with the ORA-02303 text. Anything else marks the node INVALID. For example, a
        // posted compile with one plain error ends with INVALID true and hasErrors set.
        for (PlSqlErrorInfo thisInfo : errors)
        {
            if (thisInfo.isWarning() || !postedUpdate || thisInfo.getErrorMessage().startsWith("ORA-02303: can't"))
            {
                hasWarnings = true;
            } else
            {
            this.setProperty("INVALID", "true");
            hasErrors = true;
        }
        }
            
        // Add the plsql_debug and plsql_optimize_level properties to the node when compiling.
        this.setProperty("PLSQL_DEBUG", DBConfig.getInstance().getInt("PLSQLOPTIMLEVEL") < 2 ? "true" : "false");
        this.setProperty("PLSQL_OPTIMIZE_LEVEL", DBConfig.getInstance().getInt("PLSQLOPTIMLEVEL"));

        // Copies in effectively final locals so the anonymous Runnable can read them.
        final boolean finalHasErrors = hasErrors;
        final boolean finalHasWarnings = hasWarnings;
        // Log pages are Swing components, so this runs on the event thread. It clears the compiler
        // page, attaches a fresh IdeLog to it keyed by the matching database URL, writes the
        // translator's errors, and detaches it. It then logs one summary message chosen by the
        // error and warning flags.
        Runnable eventDispatch = new Runnable()
        {
            public void run()
            {
            Storage storage = new IdeStorage(PlSqlNode.this);
            storage.setProperty("PlSqlCompilerPage.URL", matchingDbUrl);
                
            IdeLog errorLog = new IdeLog();
            LogPage resultPage = PlSqlCompilerPage.getErrorLog();
            resultPage.clearAll();
            
            errorLog.registerAsynchronousLogPage(resultPage);                    
            errorLog.setProject(DBNavigatorWindow.getProject(cName));
            errorLog.setWorkspace(DBNavigatorWindow.getWorkspace());
            errorLog.clear(storage);
            trans.logErrors(errorLog);
            errorLog.completed();
            errorLog.unregisterAsynchronousLogPage(resultPage);
                    
            String message;
            if (finalHasErrors && finalHasWarnings)
            {
                message = "PLSQLNODE_ERRORS_AND_WARNINGS";
            }
            else if (finalHasErrors)
            {
                message = "PLSQLNODE_ERRORS";
            }
            else if (finalHasWarnings)
            {
                message = "PLSQLNODE_WARNINGS";
            }
            else
            {
                message = "PLSQLNODE_COMPILED";
            }
            LogManager manager = LogManager.getLogManager();
            LogPage mPage = manager.getMsgPage();
            mPage.log(DatabaseNavigatorResources.format(message, getShortLabel()));
            if (!manager.isLogVisible())
            {
                manager.showLog();
            }
            }
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            eventDispatch.run();
        }
        else
        {
            SwingUtilities.invokeLater(eventDispatch);
        }
        
        // Icon overlays are refreshed only when the database object was updated.
        if (postedUpdate)
            DatabaseOverlayClient.updateOverlay(PlSqlNode.this);
        
        {
            if (DBURLFormatHelper.isDBURL(url))
            {
                // Same URL after compile: a body marks its spec node as having a body, the
                // navigator and listeners are refreshed, and the save ends.
                if (matchingDbUrl.equals(url))
                {
                    if (isBody())
                    {
                        // For a body the enclosing URL is its spec, so the spec's hasBody starts
                        // returning true.
                        PlSqlNode parent = (PlSqlNode)NodeFactory.find(DBURLFormatHelper.getEnclosingURL(getURL()));

                        if (parent != null)
                        {
                            parent.setProperty("HAS_BODY", "TRUE");
                        }
                    }
                    updateNavigator();
                    updateListeners();
                    return;
                }

                // the object was renamed: reopen it under its new URL
                Runnable eventDispatch2 = new Runnable()
                {
                    // Collects every editor showing this node before closing any, then tells the
                    // user and opens the object under its new URL. Listeners are not notified on
                    // this path.
                    public void run()
                    {
                        EditorManager em = EditorManager.getEditorManager();
                        List<Editor> affectedEditors = new LinkedList<Editor>();
                        for (Object object: em.getAllEditors())
                        {
                            Editor editor = (Editor)object;
                            Context context = editor.getContext();
                            Node editNode = (context != null) ? context.getNode() : null;
                            if (editNode == PlSqlNode.this)
                            {
                                affectedEditors.add(editor);
                            }
                        }
                        MessageDialog.information(Ide.getMainWindow(),
                                                  DatabaseNavigatorResources.
                                                  getString("PLSQLNODE_RENAMED"),
                                                  "Name changed", null);
                        em.closeEditors(affectedEditors);
                        NavSelectionListener.getInstance().waitOnOpen(matchingDbUrl, 1, 1);
                    }
                };
                if (SwingUtilities.isEventDispatchThread())
                eventDispatch2.run();
                else
                    SwingUtilities.invokeLater(eventDispatch2);
                return;
            }
            else
            {
                // File sources are linked to their database object in Project only when the
                // compile had no errors. The node's URL is switched to the database URL for that
                // call and switched back afterwards.
                setURL(matchingDbUrl);
                if (!hasErrors)
                {
                    Project.getInstance().save(url.toString(), matchingDbUrl.toString());
                }
                setURL(url);
            }
                        
            updateNavigator();
            
            DBSourceFinder.resetWarning(this);
        }
            
        // File-based saves end here; observers registered through addListener get a bare update.
        updateListeners();
        }
        finally
        {
            writeUnlock();
        }
    }
    
    /**
     * Each registered observer is called with this node and a null argument, in registration
     * order.
     */
    public void updateListeners() {
        for (oracle.ide.model.Observer listener : listeners)
        {
            listener.update(this, null);
        }
    }

    /**
     * Fires a structure change so the navigator rebuilds this node, then revalidates and repaints
     * its overlay icon when a tracker exists.
     */
    private void updateNavigator()
    {
        UpdateMessage.fireStructureChanged(PlSqlNode.this);
        IconOverlayTracker tracker = DatabaseOverlayClient.getTracker();
        if (tracker != null)
        {
            tracker.validateOverlay(PlSqlNode.this);
            tracker.repaintOverlays();
        }
    }

    /**
     * Resets all three fields before parsing so a failed parse cannot leave stale values. The
     * parser returns an Item whose name, type and owner may each be null.
     */
    public void parseNameTypeOwner()
    {
        m_parsedName = null;
        m_parsedType = null;
        m_parsedOwner = null;
        getSource(); // reparse the text

        Item item = parser.parseNameTypeOwner(this);
        m_parsedName = item.objName;
        m_parsedType = item.objType;
        m_parsedOwner = item.owner;
    }
    
    /**
     * Observers notified after saves; addListener keeps it free of duplicates.
     */
    private LinkedList<oracle.ide.model.Observer>listeners = new LinkedList<oracle.ide.model.Observer>();
    public void addListener(oracle.ide.model.Observer observer) {
        if (!listeners.contains(observer))
            listeners.add(observer);
    }

    public void removeListener(oracle.ide.model.Observer observer) {
        listeners.remove(observer);
    }
    
    /**
     * ensure that members have been parsed.
     */
    public void initMembers() {
        // Parsing is triggered by an empty list, so callers can use this before reading members
        // without forcing a reparse.
        if (members.size() == 0) {
            parseMembers();
        }
    }
    /**
     * Reads the whole buffer under acquire and release, tokenizes it, and refills the field in
     * place. The returned list is that shared field, which later parses will overwrite.
     */
    synchronized public List<Member> parseMembers()
    {
        TextBuffer tb = acquireTextBuffer();
        String text = tb.getString(0, tb.getLength());
        releaseTextBuffer();
        List<LexerToken> tokens = LexerToken.parse(text);
        members.clear();
        members.addAll(parseMembers(tokens)); 
        return members;
    }
    
    /**
     * Structure parsing yields the top-level members. For a body, the spec URL keeps the
     * connection, schema and name and cuts the base type at its first space, so "PACKAGE BODY"
     * becomes "PACKAGE". The spec is found through the cache or navigator and parsed if needed.
     * Functions and procedures whose name matches no spec function or procedure, ignoring case,
     * are marked private. If no spec node is found, nothing is marked.
     */
    private List<Member> parseMembers(List<LexerToken> tokens)
    {
        List<Member> results = new LinkedList<Member>();
        PlsqlStructureParser parser = new PlsqlStructureParser();
        parser.parse(tokens, PlSqlArguments.getSort());
        results.addAll(parser.children);
        if  (isBody())
        {
            // mark members not declared in the package spec as private
            URL url = getURL();
            String type = DBURLFormatHelper.getBaseType(url);
            URL pkgUrl = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                                DBURLFormatHelper.getConnectionName(url),
                                                "",
                                                DBURLFormatHelper.getSchema(url),
                                                type.substring(0, type.indexOf(' '))),
                                        DBURLFormatHelper.getName(url));
            PlSqlNode pkgNode = find(pkgUrl);

            if (pkgNode == null)
            {
                System.out.println("pkgNode == null for pkgUrl=" + pkgUrl.toString());
                return results;
            }
            if (pkgNode.members.size() == 0)
            {
                pkgNode.parseMembers();
            }
            for (Member member : results) 
            {
                if (KEYWORD_FUNCTION.equals(member.type) || KEYWORD_PROCEDURE.equals(member.type))
                {
                    boolean foundNormal = false;
                    for (Member m2 : pkgNode.members)
                    {
                        if ((KEYWORD_FUNCTION.equals(m2.type) || KEYWORD_PROCEDURE.equals(m2.type))
                                && (m2.name.equalsIgnoreCase(member.name)))
                        {
                            foundNormal = true;
                            break;
                        }
                    }
                    if (!foundNormal)
                        member.isPrivate = true;
                }
            }
        }
        return results;
    }
    
    /**
     * Parses first when no members are held, then appends them to the caller's collection.
     */
    public void addMembersTo(Collection<Member> list)
    {
        if (members.size() == 0)
        {
            parseMembers();
        }
        
        for(Member member : members)
            list.add(member);
    }
    /**
     * Qualified names are cut to their last segment, so "EMP_PKG.RAISE" becomes "RAISE"; a name
     * starting with a dot is left alone. Both sides go through Service.handleMixedCase before
     * comparing. Uses whatever members are already parsed without triggering a parse.
     */
    public List<Member> getMembers(String methodName) {
        if (0 < methodName.indexOf('.'))
        {
            methodName = methodName.substring(methodName.lastIndexOf('.')+1);
        }
        List<Member> result = new LinkedList<Member>();
        for (Member member : members) {
            if (Service.handleMixedCase(member.name).equals(Service.handleMixedCase(methodName))) {
                result.add(member);
            }
        }
        return result;
    }

    /**
     * Final so every caller, including parseNameTypeOwner, sees trimmed text. File sources
     * additionally lose trailing script commands after the terminating slash.
     */
    @Override
    public final String getSource()
    {
        String sourceOld = super.getSource().trim();
        String result = sourceOld;
        if (!DBURLFormatHelper.isDBURL(getURL()))
            result = trimRemErrorsSlash(result);
        return result;
    }
    
    /**
     * Text starts at the first token's offset, dropping anything before it. slashPos ends up as
     * the last "/" that directly follows a ";" token. Because recognizedRemAlter accepts any tree,
     * everything from that slash on is cut: "create ... end;\n/\nshow errors" keeps only up to
     * "end;\n". With no such slash, only the leading part is trimmed.
     */
    private static String trimRemErrorsSlash(String sourceOld)
    {
        int start = 0;
        int end = sourceOld.length();
        List<LexerToken> tokens = LexerToken.parse(sourceOld);
        
        int slashPos = -1;
        int index = -1;
        
        LexerToken prev = null;
        for (LexerToken tok: tokens)
        {
            if (index == -1)
                start = tok.begin;
            index++;
            if ("/".equals(tok.content) && prev != null && ";".equals(prev.content))
                slashPos = index;
            prev = tok;
        }
        if (slashPos != -1)
        {
            List<LexerToken> tail = tokens.subList(slashPos+1, tokens.size());
            ParseNode parseNode = SqlEarley.getInstance().parse(tail);
            if (recognizedRemAlter(parseNode))
            {
                end = tokens.get(slashPos).begin;
            }
        }

        return sourceOld.substring(start, end);
    }

    /**
     * Accepts every parse tree, so the tail after the final slash is always removed.
     */
    private static boolean recognizedRemAlter(ParseNode parseNode)
    {
        return true;
    }

    /**
     * Counts the newlines before the first procedure, function, package or type token, or, for
     * triggers, also begin or declare. For example "-- a\n-- b\ncreate procedure p" gives 2. Null
     * text or no matching token gives 0.
     */
    public static int offset(String txt, String type)
    {
        if (txt == null)
            return 0;
        List<LexerToken> tokens = LexerToken.parse(txt, true);
        
        // skip leading comments
        int index = -1;
        for (LexerToken tok: tokens)
        {
            if ("procedure".equalsIgnoreCase(tok.content) ||
                "function".equalsIgnoreCase(tok.content) ||
                "package".equalsIgnoreCase(tok.content) ||
                "type".equalsIgnoreCase(tok.content) ||  // includes body
                (("trigger".equalsIgnoreCase(type)) &&
                    ("begin".equalsIgnoreCase(tok.content) || "declare".equalsIgnoreCase(tok.content))))
            {
                index = tok.begin;
                break;
            }
        }
        if (index == -1)
            return 0;
        
        int result = 0;
        for (int jndex = 0; jndex < index; jndex++)
            if ('\n' == txt.charAt(jndex))
                result++;
            
        return result;
    }

    /**
     * Uses the text last seen by this node's BackgroundParser, which may lag behind the buffer.
     */
    public int offset(String type)
    {
        return offset(parser.text, type);
    }

    @Override
    public Object getProperty(String propertyID)
    {
        // Anonymous blocks report "ANONYMOUS_BLOCK" as their short name; all other properties come
        // from the superclass.
        return "SHORT_NAME".equals(propertyID) && "BLOCK".equals(m_type) ? "ANONYMOUS_BLOCK" : super.getProperty(propertyID);
    }

    @Override
    public int compareTo(PlSqlNode other)
    {
        return getURL().toString().compareTo(other.getURL().toString());
    }

    /**
     * Bodies show as "<label> Body" so spec and body can be told apart.
     */
    public String getShortLabel()
    {
        String label = super.getShortLabel();
        return isBody() ? label + " Body" : label;
    }

    @Override
    public BackgroundParser getParser()
    {
        return parser;
    }
    
    /**
     * Set from the READONLYSQLEDITORS option on each successful open; toggleReadOnly flips it
     * until the next open.
     */
    private boolean readOnly = false;
    public boolean isReadOnly()
    {
        return readOnly;
    }
    public void toggleReadOnly()
    {
        readOnly = !readOnly;
    }

    static {
        // Registers the class with the code editor as PL/SQL when the class loads, before any
        // instance is opened.
        CodeEditor.registerNodeType(PlSqlNode.class, CodeEditorConstants.TYPE_PLSQL);
    }

    public boolean dictionarySupported()
    {
        return true;
    }

    /**
     * File-based sources always report a body; database sources rely on HAS_BODY, which a body
     * save sets on its spec.
     */
    public boolean hasBody()
    {
        return Boolean.parseBoolean((String) getProperty("HAS_BODY")) ||
               !DBURLFormatHelper.isDBURL(getURL());
    }

    /**
     * Existence check on the local path behind the URL; saveImpl refuses to write when this is
     * false.
     */
    private boolean validated(URL url)
    {
        String remotePath = URLFileSystem.getPath(url);
        File remote = new File(remotePath);
        return remote.exists();
    }

    /**
     * Close notifications are never forwarded to observers; every other message is passed on
     * unchanged.
     */
    @Override
    public void notifyObservers(Object src, UpdateMessage message)
    {
        // suppress the close message
        if (message.getMessageID() != UpdateMessage.OBJECT_CLOSED)
            super.notifyObservers(src, message);
    }
    
    /**
     * The superclass type wins when present; otherwise the type parsed from the source text is
     * used.
     */
    @Override
    public String getType()
    {
        String type = super.getType();
        if (type != null)
            return type;
        return getSrcType();
    }

}
