/*
 * Turns navigator selections, mouse clicks, result-set drill-downs and URL requests into opened
 * database-object editors. The mouse handler and viewSelectionChanged share a set of flags, so a
 * single-click selection made with the mouse is acted on only once the button is released.
 * whenDatabaseObjectSelected queues a background task that calls one of the open overloads,
 * guarded by the _opening list. Source nodes go to a code editor placed at a line or at a named
 * procedure. Other nodes are loaded into the unpinned ViewerNode pane. initialize must run before
 * getInstance returns anything but null, and every openEditor call clears the _opening guard.
 */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.oviewer.Messages;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.ObjectMutexRule;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.IResultSetTableDrillDown;
import oracle.dbtools.raptor.controls.ViewerOpener;
import oracle.dbtools.raptor.controls.search.BaseSearchPanel;
import oracle.dbtools.raptor.editors.ActiveViewStatusChanger;
import oracle.dbtools.raptor.navigator.ViewableSelectionComponentProvider;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.raptor.plsql.structure.OutlineWindow;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.Folder;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

/**
 * One shared instance serves three roles: selection listener on navigator views, drill-down target
 * for result tables, and viewer opener for the components that register it; its fields hold
 * gesture state shared by the mouse and selection callbacks.
 */
public class NavSelectionListener implements ViewSelectionListener, IResultSetTableDrillDown, ViewerOpener {
    /**
     * Node recorded by the latest mouse release or single-click selection; doPendingChanges reads
     * it and then clears it.
     */
    private ViewableElement _pendingNodeSelectionChange;
    /**
     * Gesture flags: pressed is set by a press or a drag, released is set when a release comes
     * before any selection event, selectionChanged marks a selection seen during a press, and
     * inRightClick makes whenDatabaseObjectSelected ignore the request.
     */
    private boolean _hasMousePressed, _hasMouseReleased, _hasSelectionChanged, _inRightClick;
    /**
     * Assigned only in initialize.
     */
    private static NavSelectionListener _instance;

    private NavSelectionListener() {
    }
                                  
    /**
     * Null until initialize has run.
     */
    public static NavSelectionListener getInstance() {
        return _instance;
    }

    /**
     * Follows the active view: the listener is removed from the view losing focus and attached to
     * any newly active view that exposes a selectable component.
     */
    private static void onInit() {
        Ide.getMainWindow().addActiveViewListener(
            new ActiveViewListener() {
                @Override
                public void activeViewChanged(ActiveViewEvent event) {
                    View oldView = event.getOldView();
                    if (oldView != null) {
                        oldView.removeViewSelectionListener(_instance);
                    }
                    View newView = event.getNewView();
                    if (newView instanceof ViewableSelectionComponentProvider) {
                        hookNavigator(newView, (ViewableSelectionComponentProvider)newView);
                    }
                }
            });
    }

    /**
     * Creates the instance before registering it with identifier lookup, the search panel and
     * source nodes, so each of them receives a non-null opener; view tracking starts last.
     */
    public static void initialize() {
        _instance = new NavSelectionListener();
        IdentifierDefinitionLookup.registerViewerOpener(_instance);
        BaseSearchPanel.registerViewerOpener(_instance);
        DatabaseSourceNode.registerViewerOpener(_instance);
        onInit();
    }

    /**
     * The selection listener is added on every activation, but the mouse handler is added only
     * when the component does not already hold it, so repeated activations never stack duplicate
     * handlers.
     */
    private static void hookNavigator(View view, ViewableSelectionComponentProvider provider) {
        view.addViewSelectionListener(_instance);
        Component comp = provider.getViewableSelectionComponent();
        // only add the mouse handler once per component
        boolean needsHandler = true;
        MouseAdapter handler = _instance.m_mouseHandler;
        for (MouseListener listener : comp.getMouseListeners()) {
            if (listener == handler) {
                needsHandler = false;
                break;
            }
        }
        if (needsHandler) {
            comp.addMouseListener(handler);
            comp.addMouseMotionListener(handler);
        }
    }

    /**
     * Clicks may open an object directly, while press, release and drag feed the
     * deferred-selection handshake with viewSelectionChanged.
     */
    private MouseAdapter m_mouseHandler = new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (event.isConsumed())
                    return;

                // With single-click open on, any click opens; otherwise only a double click does,
                // and then editorRequested is true because it is passed as !singleClick.
                Boolean singleClick = DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK");
                if (singleClick || event.getClickCount() == 2) {
                    ViewableElement obj = null;
                    Object src = event.getSource();
                    if (src instanceof CustomTree) {
                        CustomTree tree = (CustomTree)src;
                        // The tree's current selection is used, but only when the click actually
                        // hit a row rather than blank space.
                        if (tree.getPathForLocation(event.getX(), event.getY()) != null) {
                            obj = getLastObject(tree);
                        }
                    } else if (src instanceof JList) {
                        obj = getLastObject(event.getPoint(), (JList)src);
                    }
                    if (obj != null) {
                        whenDatabaseObjectSelected(obj, !singleClick);
                    }
                }
            }
            public void mousePressed(MouseEvent event) {
                // Exact equality with the mask means only a bare right or middle press counts; the
                // flag is kept until the next press or a drill-down.
                _inRightClick = event.getModifiers() == MouseEvent.BUTTON3_MASK ||
                    event.getModifiers() == MouseEvent.BUTTON2_MASK;
                // A new press discards any half-finished gesture before flagging itself.
                cancelPendingChanges();
                _hasMousePressed = true;
            }
            public void mouseReleased(MouseEvent event) {
                ViewableElement node = null;
                boolean onNode = false;
                Object src = event.getSource();
                // A tree reports its selection plus a hit test, while a list reports the cell
                // under the pointer, and a hit there is what counts as being on a node.
                if (src instanceof CustomTree) {
                    CustomTree tree = (CustomTree)event.getSource();
                    node = getLastObject(tree);
                    onNode = tree.getPathForLocation(event.getX(), event.getY()) != null;
                } else if (src instanceof JList) {
                    node = getLastObject(event.getPoint(), (JList)src);
                    onNode = node != null;
                }
                // A release that finds nothing keeps any node stored earlier by
                // viewSelectionChanged.
                if (node != null) {
                    _pendingNodeSelectionChange = node;
                }

                // If a selection event already arrived during this press and the release is on an
                // item, the open happens now; otherwise the release is recorded so the next
                // selection event opens at once. Example: press, then selection (sets
                // _hasSelectionChanged), then release on a row gives doPendingChanges.
                if (_hasSelectionChanged && onNode) { doPendingChanges(); }
                else                { _hasMouseReleased = true; }
            }
            // A drag resets state like a fresh press, so a drag that ends on a new selection still
            // waits for the release.
            public void mouseDragged(MouseEvent event) {
                cancelPendingChanges();
                _hasMousePressed = true;
            }
    };

    /**
     * Returns false as soon as LicenseUtils.requiresLicense gives false for any required license
     * on this connection; a folder with no required licenses yields true.
     */
    static boolean checkLicenses(DatabaseFolder df, String connectionName){
    	boolean licensed = true;
    	List<String> licenses = new ArrayList<String>(df.getRequiredLicenses());
    	for(Iterator<String> iter = licenses.iterator(); iter.hasNext();){
    		String license = iter.next();
    		if(!LicenseUtils.requiresLicense(license, connectionName, true)){
    			licensed = false;
    			break;
    		}
    	}
    	return licensed;
    }
    /**
     * Acts only when single-click open is on and exactly one ViewableElement is selected; multiple
     * selections and other element types are ignored.
     */
    public void viewSelectionChanged( ViewSelectionEvent event ) {
        Element[] newSelection = event.getSelection();
        if (newSelection == null)
            return;

        Boolean singleClick =
            DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK");
        if (singleClick && newSelection.length == 1) {
            Element firstObj = newSelection[0];
            if (isObjectNode(firstObj)) {
                _pendingNodeSelectionChange = (ViewableElement)firstObj;

                // A press in progress with no release yet, or a right-click, defers the open to
                // mouseReleased. Otherwise the open happens now: keyboard navigation, a release
                // that came first, or a second selection inside the same press.
                if (!_hasSelectionChanged && _hasMousePressed &&
                    (!_hasMouseReleased || _inRightClick)) {
                    //mouse has potentially been involved in the selection changing
                    _hasSelectionChanged = true;
                } else { this.doPendingChanges(); }
            }
        }
    }

    private boolean isObjectNode(Element node) {
           return (node instanceof ViewableElement);
    }

    /**
     * Objects whose open is in progress. A repeat request for the same object is dropped until
     * openEditor clears this list, or until a failed open below removes the
     * entry.
     */
    private List<ViewableElement> _opening = Collections.synchronizedList(new ArrayList<ViewableElement>());
    /**
     * Drill-down row text set by performDrill; whenDatabaseObjectSelected reads it once and resets
     * it to null.
     */
    private String row;
    /**
     * A node already in _opening is skipped, so repeated clicks don't queue duplicate opens. The
     * entry is added before queueing and removed when open returns false; openEditor clears the
     * whole list.
     */
    private void whenDatabaseObjectSelected(final ViewableElement selectedNode, final boolean editorRequested) {
        final String drillRow = row;
        row = null;
        if (_inRightClick || _opening.contains(selectedNode))
            return;
        _opening.add(selectedNode);

        RaptorTask<Void> task =
        new RaptorTask<Void>(Messages.getString("NavSelectionListener.OpeningObject"), true, IRaptorTaskRunMode.TASKVIEWER) {
            @Override
            protected Void doWork() throws TaskException {
    
                if (selectedNode instanceof DatabaseSourceNode) {
                    int k=1;
                    try {
                        k = Integer.parseInt(drillRow);
                    }catch (Exception e) {
                        //do nothing
                    }
                    if (!open(selectedNode, k,-1,null, editorRequested))
                        _opening.remove(selectedNode);
                }
                else if (selectedNode instanceof ObjectFolder) {
                    final ObjectFolder fi = (ObjectFolder)selectedNode;
                    final Object desc = fi.getFolderInstance().getDescriptor();
                    // A folder opens only when its descriptor is a DatabaseFolder that allows
                    // single-click open and the license check passes.
                    if (desc instanceof DatabaseFolder) {
                        final DatabaseFolder df = (DatabaseFolder)desc;
                    	if (df.isSingleClickOpen() && checkLicenses(df, fi.getConnectionName())) {
                    		if (!open(selectedNode, editorRequested))
                    			_opening.remove(selectedNode);
                    	}
                    }
                }
                else {
                    // Viewers for the URL's protocol are registered with DatabaseTypeSupport
                    // before the open, so hasViewer can find an editor for them.
                    final URL url = selectedNode.getURL();
                    if (url != null) {
                        String protocol = url.getProtocol();
                        if (protocol != null) {
                            DatabaseTypeSupport.registerViewers(protocol, selectedNode);
                        }
                    }
                    if (!open(selectedNode, editorRequested))
                        _opening.remove(selectedNode);
                }
                return null;
            }

            // Built lazily around this listener; the method is synchronized so concurrent callers
            // get the same rule instance for this task.
            private ISchedulingRule m_rule;
            @Override
            public synchronized ISchedulingRule getSchedulingRule() {
                if (m_rule == null) {
                    m_rule = new ObjectMutexRule(NavSelectionListener.this);
                }
                return m_rule;
            }

        };
        RaptorTaskManager.getInstance().addTask(task);
    }                                         

    /* OpenViewer */
    public void open(URL url) {
        open(url, 0, 0);
    }

    public void open(URL url, final int line, final int col) {
        open(url,  line,  col,  null,  true);
    }

    /**
     * The wait cursor is hidden in finally even if open throws; the result tells whether an open
     * was started.
     */
    public boolean waitOnOpen(URL url, final int line, final int col) {
        final  WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
        waitCursor.show();
        // this will make sure your cursor gets handled properly!
       try {
           return open(url,  line,  col,  null,  true);
        }
      finally {
        waitCursor.hide();
      }
    }

    /**
     * Same as above, but the caret goes to the declaration of the named procedure or function.
     */
    public boolean waitOnOpen(URL url, final String packageProcedureName) {
        final  WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());;
        waitCursor.show();
        // this will make sure your cursor gets handled properly!
       try {
           return open(url,  0,  0,  packageProcedureName,  true);
        }
      finally {
        waitCursor.hide();
      }
    }
    /**
     * Resolution order: a node already registered for the URL, then the type folder when the URL
     * has no object name, then a PL/SQL node, then a database object node.
     */
    private boolean open(URL url, final int line, final int col, String packageProcedureName, boolean focusEditor) {
        Node node = NodeFactory.find(url);
        ViewableElement ve = null;
        if( node instanceof ViewableElement ) {
            ve = (ViewableElement)node;
        }
        else {
            if (DBURLFormatHelper.getName(url) == null) {
                Folder f = DatabaseNavigatorElementFactory.getTypeFolder(url, null);
                if (f instanceof ViewableElement)
                    ve = (ViewableElement)f;
            }
            else {
                 ve = PlSqlNode.find(url);
                if (ve == null)
                    ve = DatabaseNavigatorElementFactory.getObjectNode(url);
            }
        }
        return open( ve, line, col, packageProcedureName, focusEditor);
    }

    public void open(final ViewableElement selectedNode, final int line, final int col, final String packageProcedureName) {
        open(selectedNode, line, col, packageProcedureName, true);
    }

    /**
     * Source nodes go to a code editor, except on the two migration-repository connection types,
     * which use the viewer path. False means the connection could not be fetched or locked just
     * now, so the caller drops the _opening entry and a later request can retry.
     */
    private boolean open(final ViewableElement selectedNode, final int line, final int col, final String packageProcedureName, boolean focusEditor) {
        if ( selectedNode instanceof DatabaseSourceNode) {
            final DBObject dbo = new DBObject(selectedNode);
    		if ("MIGREPO".equals(dbo.getConnectionType()) || "MIGREPOC".equals(dbo.getConnectionType())) {
    			return open( selectedNode, focusEditor);
    		}
	        final DatabaseSourceNode node = (DatabaseSourceNode)selectedNode;
	        String connName = node.getConnectionName();
	        if (connName != null) {
	            // If the connection is already busy - try again later
	            Connections conns = Connections.getInstance();
	            Connection conn = null;
                try {
                    conn = conns.getConnection(connName, false);
                } catch (DBException e) {
                    // sink
                }
	            // The lock is only a probe and is released at once; a busy connection makes the
	            // open fail rather than wait.
	            if (conn == null || !conns.lock(conn, true)) {
	                return false;
	            }
	            conns.unlock(conn);
	        }

	        // On the EDT this reuses the context of an editor already showing this node, or else
	        // makes a new IDE context; the caret offset is then worked out off the EDT.
	        Runnable runnable = new Runnable() {

	            @Override
	            public void run() {
	                EditorManager em = getEditorManager();
	                List<Editor> allopened = em.getAllEditors();
	                Context ctx = null;
	                // When several editors show the node, the last one in the list is used.
	                for (Editor e : allopened) {
	                    Context ctx2 = e.getContext();
	                    Node n2 = ctx2 != null? ctx2.getNode() : null;
	                    if (n2 == node) {
	                        ctx = ctx2;
	                    }
	                }

	                if (ctx == null) {
	                    ctx = Context.newIdeContext(selectedNode);
	                }

	                final Context ctx1 = ctx;
	                new SwingWorker<Integer, Object>() {
	                    @Override
	                    protected Integer doInBackground() throws Exception {
	                        int posn1 = 0;
	                        TextBuffer buf1 = node.acquireTextBuffer();
	                        try {

	                            if (packageProcedureName != null) {

	                                int len = buf1.getLength();
	                                // Only the first 100000 characters are lexed. Example: for a
	                                // 250000-character buffer, a declaration past offset 100000 is
	                                // not found and the caret stays at 0.
	                                int len1 = 100000;
	                                List<LexerToken>tokens = LexerToken.parse(buf1.getString(0, len1 < len? len1 : len)); // spec first 100000 chars
	                                LexerToken ltPrev = null;

	                                // iterate over lexer tokens and if last non-ws item "function/procedure" is selected packageProcedureName then go to that
	                                Iterator<LexerToken> it = tokens.iterator();
	                                while (it.hasNext()) {
	                                    LexerToken lt = it.next();
	                                    // The token is lowercased and compared exactly, so only a
	                                    // lowercase name can match; the first match whose
	                                    // preceding token is procedure or function wins.
	                                    if (lt.content.toLowerCase().equals(packageProcedureName)) {
	                                        if (ltPrev != null && (ltPrev.content.toLowerCase().equals("procedure") || ltPrev.content.toLowerCase().equals("function"))) {
	                                                posn1 = lt.begin;
	                                                break;
	                                        }
	                                    }
	                                    ltPrev = lt;
	                                }

	                            } else {
	                                // Lines count from 1; zero or negative keeps offset 0.
	                                if (0 < line) {
	                                    LineMap currentLineMap = buf1.getLineMap();
	                                    int offset = 0;
	                                    String HEADER = "create or replace " ; //  this is header added to dummy ddl;
	                                    offset = currentLineMap.getLineStartOffset(line-(HEADER.contains("\n")? 0:1)) + (col > 0 ? col - 1 : 0);
	                                    posn1 = offset;
	                                }
	                            }
	                        } finally {
	                            // Released in finally so the buffer is returned even if lexing
	                            // throws.
	                            node.releaseTextBuffer();
	                        }
	                        return Integer.valueOf(posn1);
	                    }

	                    @Override
	                    protected void done() {
	                                try {
	                                    Integer posn1_ = get();
	                                    if (posn1_ != null) {
	                                        int posn1 = posn1_.intValue();
	                                        CodeEditor e = (CodeEditor)openEditor(ctx1, focusEditor, CodeEditor.class);
	                                        e.gotoOffset(posn1, 0);
	                                        OutlineWindow ow = OutlineWindow.getInstance();
	                                        ow.refresh(e);
	                                    }
	                                } catch (InterruptedException | ExecutionException e1) {
                                        Logger.severe(NavSelectionListener.class, e1);
	                                }
	                    }
	                }.execute();

	            }
	        };

	        // Runs at once on the EDT, otherwise queued; true is returned before the editor has
	        // actually opened.
	        if( SwingUtilities.isEventDispatchThread() ) {
	            runnable.run();
	        }else {
	            SwingUtilities.invokeLater( runnable );
	        }
	        return true;
        }
        else {
            return open(selectedNode, focusEditor);
        }
    }

    public void open(final Node node) {
    	open(node, true);
    }

    /**
     * Nodes that are not ViewableElement are ignored.
     */
    public void open(final Node node, boolean focusEditor) {
        if (node instanceof ViewableElement)
            open( (ViewableElement)node, focusEditor);
    }

    /**
     * If an editor already shows this node it is raised and false is returned, so the caller drops
     * the _opening entry. Otherwise the object is loaded into the unpinned pane and an editor open
     * is queued.
     */
    private boolean open(final ViewableElement node, final boolean focusEditor) {
        ViewerNode pane = ViewerNode.getUnpinnedInstance();
        pane.ensureOpen();

        DBObject dbo = new DBObject(node);
        boolean raisedExisting = raiseEditor(node, focusEditor);
        if (!raisedExisting) {

            String connName = dbo.getConnectionName();
            if (connName != null) {
                // If the connection is already busy - try again later
                Connections conns = Connections.getInstance();
                Connection conn = null;
                try {
                    conn = conns.getConnection(connName, false);
                } catch (DBException e) {
                    // sink
                }
                if (conn == null || !conns.lock(conn, true))
                    return false;
                conns.unlock(conn);
            }

            // The pane's editors are closed when the object type, connection type or DB version
            // differ, or when the current object carries NEW_OBJECTVIEWER_FLAG set to "true". A
            // viewer check runs only when they are closed or the pane is empty; a matching kind
            // reuses the viewer unchecked.
            boolean unpinnedBusy = pane.getDBObject() != null;
            boolean closeObjectViewer;
            boolean setupViewer;
            if (unpinnedBusy) {
                DBObject currentDBO = pane.getDBObject();
                closeObjectViewer =
                    ModelUtil.areDifferent(currentDBO.getObjectType(), dbo.getObjectType()) ||
                    ModelUtil.areDifferent(currentDBO.getConnectionType(), dbo.getConnectionType()) ||
                    ModelUtil.areDifferent(currentDBO.getDBVersion(), dbo.getDBVersion());
                if (!closeObjectViewer) {
                    closeObjectViewer = "true".equals(currentDBO.getDictionary().get("NEW_OBJECTVIEWER_FLAG"));
                }
                if (closeObjectViewer) {
                    setupViewer = hasViewer(dbo);
                } else {
                    setupViewer = true;
                }
            } else {
                closeObjectViewer = true;
                setupViewer = hasViewer(dbo);
            }
            // No editor addin can show this object, and the pane has not been changed.
            if (!setupViewer)
                return false;

            if (closeObjectViewer) {
                closeObjectViewer(pane);
            }
            // The pane is rebound to the new object, and its pinned state comes from the AUTOPIN
            // setting.
            pane.setViewedObject(dbo);
            boolean autopin = DBConfig.getInstance().getBoolean("AUTOPIN");
            pane.setPinned(autopin);
            Context ctx = Context.newIdeContext(pane);

            // True means the editor open has been queued on the EDT.
            invokeOpenEditorLater(ctx, focusEditor);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A separate test ViewerNode is used, so probing never rebinds the visible unpinned pane; true
     * when EditorManager offers a best editor addin.
     */
    protected boolean hasViewer(final DBObject dbo) {
        boolean retval = false;
        ViewerNode pane = ViewerNode.getTestInstance();
        pane.setViewedObject(dbo);
        EditorManager manager = getEditorManager();
        if (manager.getBestEditorAddin(pane) != null)
            retval = true;
        return retval;
    }

    /**
     * Closes the editors whose context node is this pane, scanning backwards so index removal
     * skips nothing. Off the EDT it blocks with invokeAndWait, so the pane is rebound only after
     * they close; failures are logged.
     */
    private void closeObjectViewer(final ViewerNode pane) {
        Runnable runnable = new Runnable() {
            public void run() {
                EditorManager manager = getEditorManager();
                List<Editor> allopened = manager.getAllEditors();
                for (int k = allopened.size()-1; 0 <= k; k--) {
                    Editor e = allopened.get(k);
                    Context ctx = e.getContext();
                    Node n = ctx.getNode();
                    boolean shouldClose = pane == n;
                    if (!shouldClose)
                        allopened.remove(k);
                }
                if (!allopened.isEmpty()) {
                    manager.closeEditors(allopened);
                }
            }
        };
        if( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        }else {
            try {
                SwingUtilities.invokeAndWait( runnable );
            } catch (Exception e) {
                Logger.severe(NavSelectionListener.class, e);
            }
        }
    }

    /**
     * Uses the tree's last selected path component, not the clicked location; that component is
     * cast to NavigatorTreeNode.
     */
    private ViewableElement getLastObject(CustomTree tree) {
        ViewableElement selectedObj = null;
        if( tree.getSelectionCount() > 0) {
            NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode)tree.getLastSelectedPathComponent();
            Element n = navigatorTreeNode.getElement();
            if(n instanceof ViewableElement ) {
                selectedObj = (ViewableElement)n;
            }
        }
        return selectedObj;
    }

    /**
     * Finds an open editor whose ViewerNode wraps this exact node, compared by identity, and
     * queues raising it. Off the EDT the search runs on the EDT while the caller blocks for the
     * result; errors are logged and count as not found.
     */
    private boolean raiseEditor(final ViewableElement node, final boolean focusEditor) {
        Callable<Boolean> value = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean rv = false;
                EditorManager em = getEditorManager();
                List<Editor> eds = em.getAllEditors();

                for (Editor e : eds) {
                    Context ctx = e.getContext();
                    Node cn = null == ctx ? null : ctx.getNode();
                    if( cn instanceof ViewerNode ) {
                        if( ((ViewerNode)cn).getBaseNode() == node ) {
                            invokeOpenEditorLater(ctx, focusEditor);
                            rv = true;
                            break;
                        }
                    }
                }
                return rv;
            }
        };

        if( SwingUtilities.isEventDispatchThread() ) {
            try {
                return value.call();
            } catch (Exception e) {
                Logger.warn(NavSelectionListener.class, e);
                return false;
            }
        }
        else {
            FutureTask<Boolean> task = new FutureTask<Boolean>(value);
            SwingUtilities.invokeLater(task);
            try {
                return task.get().booleanValue();
            } catch (Exception e) {
                Logger.warn(NavSelectionListener.class, e);
                return false;
            }
        }
    }

    private void doPendingChanges() {

        // Read before cancelPendingChanges clears it; the open then runs with editorRequested
        // false.
        ViewableElement node = _pendingNodeSelectionChange;

        cancelPendingChanges();
        whenDatabaseObjectSelected(node, false);
    }

    private void cancelPendingChanges() {
        _pendingNodeSelectionChange = null;
        _hasMousePressed = false;
        _hasMouseReleased = false;
        _hasSelectionChanged = false;
    }

    /**
     * Clears gesture state and the right-click flag so the drill is never ignored, stores the row
     * for whenDatabaseObjectSelected, and always requests an editor.
     */
    public void performDrill(Element element, String row) {
        cancelPendingChanges();
        _inRightClick = false;
        this.row = row;
        if (element instanceof ViewableElement) {
            ViewableElement viewableNode = (ViewableElement)element;
            whenDatabaseObjectSelected(viewableNode, true);
        }
     }

    private ViewableElement getLastObject(Point pt, JList list) {
        ViewableElement o = null;
        // locationToIndex gives the nearest cell even for a point past the last row, so the bounds
        // check makes sure the pointer is inside it. Example: three rows and a click below them
        // give index 2 but return null.
        int idx = list.locationToIndex(pt);
        if (idx != -1) {
            Rectangle r = list.getCellBounds(idx, idx);
            if (r.contains(pt)) {
                Object lastObj = list.getModel().getElementAt(idx);
                if (lastObj instanceof ViewableElement) {
                    o = (ViewableElement)lastObj;
                }
            }
        }
        return o;
    }

    /**
     * Always posted to the EDT, even from the EDT, so the open runs after the current event
     * finishes.
     */
    private void invokeOpenEditorLater(final Context ctx, final boolean focusEditor) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                openEditor(ctx, focusEditor);
            }
        });
    }

    private Editor openEditor( Context context, boolean activate) {
        return openEditor(context, activate, null);
    }

    /**
     * activate chooses between two flag sets. When not activating, the next EDT turn reopens the
     * editor if its GUI is missing or hidden; any opened editor gets its toolbar and view color
     * updated.
     */
    private Editor openEditor( Context context, boolean activate, Class<?> defClass) {
        final OpenEditorOptions oeo = new OpenEditorOptions( context, (Class) defClass);
        oeo.setFlags(activate ? 5 : 1);
        final Editor ed = openEditor(oeo);
        if (!activate && ed != null) {
            // open it again if the editor did not become visible
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Component gui = ed.getGUI();
                    if (null == gui || !gui.isVisible()) {
                        openEditor(oeo);
                    }
                }
            });
        }
        if (ed != null) {
            View.updateToolbarActions(ed.getToolbar());
            ActiveViewStatusChanger.updateViewColor(ed);
        }
        return ed;
    }

    /**
     * The finally block clears the whole _opening list whatever object was opened, which releases
     * every pending guard.
     */
    private Editor openEditor( OpenEditorOptions oeo) {
        EditorManager manager = getEditorManager();
        WaitCursor wc = new WaitCursor(Ide.getMainWindow());
        try {
            wc.show();
            return manager.openEditor(oeo);
        } finally {
            wc.hide();
            _opening.clear();
        }
    }

    private EditorManager getEditorManager() {
        return EditorManager.getEditorManager();
    }
}
