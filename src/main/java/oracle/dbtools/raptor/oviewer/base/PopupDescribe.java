package oracle.dbtools.raptor.oviewer.base;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.celleditor.RSTableEditorTextField;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.search.BaseSearchPanel;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Handles the editor's code describe functionality.
 * 
 */
public class PopupDescribe implements ContextMenuListener {
    /**
     * Shared by all instances; messages logged on failed lookups go here.
     */
    static final Logger logger = Logger.getLogger(PopupDescribe.class.getName());
    /**
     * Command id for the Describe action; PopupDescribeController matches incoming actions against
     * this id.
     */
    public static int POPUP_DESCR    = Ide.findOrCreateCmdID("popup_describe");
    /**
     * Set as a side effect of canDescribe(String, String) and read by showPopup(). canDescribe
     * must run first, since nothing else assigns it.
     */
    private static DBObject _currentDbObject;

    public PopupDescribe() {
        super();
    }

    /**
     * Opens the describe dialog only when a database object was resolved. On failure, canDescribe
     * has already shown the user a message dialog.
     */
    public static void showPopup(Context paContext) {
        if (canDescribe(paContext))
            showPopup();
    }
    
    /**
     * Relies on _currentDbObject having just been set by a successful canDescribe.
     */
    private static void showPopup() {  // already validated
        showPopup(_currentDbObject);
    }
    /**
     * Builds one tab per display model that has a query for the object's connection. If the object
     * has no models at all, it navigates to the object instead.
     */
    public static void showPopup(final DBObject dbo) {

        // Get the popup models
        final List<DisplayModel> models = ((ViewerAddin) AddinManager.getAddinManager().getAddin(ViewerAddin.class)).getModels(dbo);
        // An empty model list means there is no dialog to build, so go straight to the object's
        // URL.
        if (models.size() == 0) {
            // if no popup models defined goto the object
            BaseSearchPanel.goTo(dbo.getURL());
            return;
        }

        if (models != null && models.size() > 0) {
            // Given to the dialog so the user can open the object's node from it.
            ActionListener openListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    NavSelectionListener.getInstance().open(dbo.getNode(), false); // non-modal
                }
            };

            final CustomTabbedPane tp = new CustomTabbedPane();
            tp.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent arg0) {
                    // Only a tab that is actually on screen is refreshed, so tabs load when they
                    // are selected.
                    if (tp.getActivePanel().isShowing()) {
                        // when changing tab update the panel
                        ((DisplayPanel) tp.getActivePanel()).refresh(true, true);
                    }
                }
            });
          HelpSystem.getHelpSystem().registerTopic(tp, "f1_popupdbobjectoverview_html"); //$NON-NLS-1$
          
            // Stays false until the first tab is added. Models skipped for lacking a query do not
            // flip it, so it is false only for the first model that produces a tab.
            boolean first = false;
            // Tabs appear in the order of the models list. A model whose query is null for this
            // connection gets no tab.
            for (final DisplayModel model : models) {
                // skip models without a query
                if(model.getQuery(dbo.getConnection())==null) continue;
                if (!first) {
                    // create the first panel and do not wait to load the panel.
                    model.enableUseEditorScrollPane(false);
                }
                // set the ui connname
                model.setConnName(dbo.getConnectionName());
                
                // create a custom border DisplayPanel around the CustomRSTable and add it to the tabbedpane
                final DisplayPanel dp = new DisplayPanel(model, dbo.getDictionary(), first, null);
                
                tp.addTab(null, model.getName(), dp);
                // Set only after a tab is added, so every later model is built as a non-first
                // panel.
                first = true;
            }

            // set the default size so that as data is added performance is improved during load
            tp.setPreferredSize(new Dimension(800, 300));
            // set a minimum size
            tp.setMinimumSize(new Dimension(800, 300));
            // show the custom tabbedpane inside a modeless dialog
            UIUtils.showPanelAsDialog(tp, dbo.getObjectName(), openListener, 7, false);
        }

    }

    /**
     * Adds Describe only for text components inside an editor whose connection resolves and is
     * Oracle.
     */
    @Override
    public void menuWillShow(ContextMenu paContextMenu) {
        // Get the context and check that we are an editor with a known connection
        // and then add.
        Context context = paContextMenu.getContext();
        View view = context.getView();
        if (view instanceof Editor && context.getEvent().getSource() instanceof JTextComponent) {
            // Connection lookup order: context property, then the DbEditor's connection or a DB
            // URL on the node, then a PlSqlNode.
            String db_name = (String) context.getProperty("Connections.db_name");
            if (db_name == null) {
                if(view instanceof DbEditor) {
                    db_name = ((DbEditor)view).getConnectionName();
                } else {
                    URL u = context.getNode().getURL();
                    if(DBURLFormatHelper.isDBURL(u)) {
                        db_name = DBURLFormatHelper.getConnectionName(u);
                    }
                }
                
                
            }
            if(db_name == null) {
            Node node = context.getNode();
           if(node instanceof PlSqlNode){
        	   db_name = ((PlSqlNode)node).getConnectionName();
           }
            }
            // only offered for Oracle connections
            if (db_name != null && Connections.getInstance().isOracle(db_name)) {
                paContextMenu.add(paContextMenu.createMenuItem(IdeAction.find(POPUP_DESCR)));
            }
        }

    }

    /**
     * Never claims the default action.
     */
    @Override
    public boolean handleDefaultAction(Context ctx) {
        return false;
    }

    /**
     * Nothing was allocated in menuWillShow, so there is nothing to undo.
     */
    @Override
    public void menuWillHide(ContextMenu paContextMenu) {
    }

    /**
     * Returns the selected text, or failing that the name around the caret. Returns "" for other
     * views or components, or when the document text cannot be read.
     */
    private static String scrubDbObjectName(Context context) {
        String tmpText = "";
        // name must come form editor view to valid - ie sql works
        if (context.getView() instanceof Editor) {
            Editor view = ((Editor) context.getView());
            Component component = view.getDefaultFocusComponent();
            if (component instanceof BasicEditorPane) {
                BasicEditorPane textEditor = (BasicEditorPane) view.getDefaultFocusComponent();
                int cpos = textEditor.getCaretPosition();
                if (textEditor.getSelectedText() != null) {
                    tmpText = ((BasicEditorPane) view.getDefaultFocusComponent()).getSelectedText();
                } else {
                    try {
                        // The whole document is lexed so a dotted name can be completed on both
                        // sides of the caret.
                        tmpText = extractName(cpos, LexerToken.parse(textEditor.getDocument().getText(0, textEditor.getDocument().getLength())));

                    } catch (BadLocationException e) {
                        // Only logs; tmpText stays "", which canDescribe reports as no object
                        // selected.
                        logger
                                .log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                }
            } else if (component instanceof RSTableEditorTextField) {
                String selected = ((RSTableEditorTextField) component).getSelectedText();
                return selected != null ? selected.trim() : tmpText;
            }
        }
        return tmpText;
    }

    /**
     * Extract the name containing the characters surrounding position if any.
     * Returns an empty string if position is not within or breaking a name
     * 
     * @param position
     * @param tokens
     * @return name extracted
     */
    public static String extractName(int position, List<LexerToken> tokens) {
        // Example: tokens "scott" "." "emp" "from" starting at 7, 12, 13 and 17. A caret at 9 or
        // at 16 gives "scott.emp". A caret at 17 starts fresh at "from" only if the lexer types it
        // IDENTIFIER; otherwise the result is "".
        StringBuilder query = new StringBuilder();

        boolean plusNext = false;
        for (LexerToken token : tokens) {
            // Inclusive: a caret exactly at a token's start counts as inside that token.
            if (position >= token.begin) {
                // as we are adding ".a.b" has to be plusNext, and previous has to be identifier
                if (plusNext) {
                    // The token after "." or "@" is appended whatever its type.
                    query.append(token.content);
                    plusNext = false;
                } else if (".".equals(token.content) || "@".equals(token.content)) {
                    plusNext = true;
                    query.append(token.content);
                } else if (token.type != Token.IDENTIFIER) {
                    // need identifier first (only allows a.b) (complete previous)
                    query = new StringBuilder();
                } else {
                    // fresh
                    query = new StringBuilder(token.content);
                }
            } else {
                // after cursor (can only be plusNext or end
                if (plusNext) {
                    // After the caret, only dot or at-sign continuations extend the name.
                    plusNext = false;
                    query.append(token.content);
                } else if (".".equals(token.content) || "@".equals(token.content)) {
                    plusNext = true;
                    query.append(token.content);
                } else {
                    // done
                    break;
                }
            }
        }
        // Returns "" for an empty token list, or when the caret sits on a non-identifier with
        // nothing to continue.
        return query.toString();
    }

    /**
     * Resolves the connection from a DbEditor, else from the node's DB URL, else from a PlSqlNode.
     */
    private static boolean canDescribe(Context context) {
    	  if((context.getView() instanceof DbEditor)){
    	      return canDescribe(context, ((DbEditor)context.getView()).getConnectionName());
    	  } else {
    	      String connName;
			try {
				connName = DBURLFormatHelper.getConnectionName(context.getNode().getURL());
                if (connName == null) {
                    Node node = context.getNode();
                    if (node instanceof PlSqlNode) {
                        connName = ((PlSqlNode) node).getConnectionName();
                    }
                }
    				return canDescribe(context, connName);
			} catch (NullPointerException e) { // no node or URL
				// A missing node or URL rejects silently, with no message dialog.
				return false;
			}
    	  }
       
    }

    /**
     * Views that are not editors are rejected without a dialog.
     */
    private static boolean canDescribe(Context context, String connName) {
        if ((context.getView() instanceof Editor))        
                return canDescribe(scrubDbObjectName(context), connName);
        else
            return false;

    }

    /**
     * Lookup order for "pkg.proc": first "pkg.proc", then "pkg", then "proc". The split is at the
     * first '.', and a leading '.' is never split. Every failed path shows an information dialog
     * and returns false.
     */
    private static boolean canDescribe(String dbObjectName, String sConnectionName) {

        // A null or empty name shows the no-object-selected dialog.
        if (dbObjectName != null && !dbObjectName.equals("")) { //$NON-NLS-1$
            if (sConnectionName != null) {
                // When a lookup runs and finds nothing, this ends null.
                _currentDbObject= null;
                // First try straight-up name
                _currentDbObject = getDBObjectForName(dbObjectName, sConnectionName);
                if (_currentDbObject != null)
                    return true;
                // Then try first half of the name for the case when the string is, possibly schema.objectname
                if (0 < dbObjectName.indexOf('.')) {
                    String sTest = dbObjectName.substring(0, dbObjectName.indexOf('.'));
                    String sObject = dbObjectName.substring(dbObjectName.indexOf('.') + 1);
                    _currentDbObject = getDBObjectForName(sTest, sConnectionName);
                    if (_currentDbObject != null)
                        return true;

                    // Then try second half of the name for the case when the string is, possibly objectname.function
                    _currentDbObject = getDBObjectForName(sObject, sConnectionName);
                    if (_currentDbObject != null)
                        return true;
                }
                // No object found
                logger.info(Messages.getString("PopupDescribe.13"));
                MessageDialog.information(Ide.getMainWindow(), Messages.getString("PopupDescribe.14") + dbObjectName, Messages.getString("PopupDescribe.15"), "f1_noobjectfound_html"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                logger.warning(Messages.getString("PopupDescribe.17"));
                MessageDialog.information(Ide.getMainWindow(), Messages.getString("PopupDescribe.18"), Messages.getString("PopupDescribe.19"), "f1_noConnectionFound_html"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            logger.info(Messages.getString("PopupDescribe.21"));
            MessageDialog.information(Ide.getMainWindow(), Messages.getString("PopupDescribe.22"), Messages.getString("PopupDescribe.23"), "f1_noobjectselected_html"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return false;
    }
    /**
     * Single place where name lookups go, so all three attempts in canDescribe resolve the same
     * way.
     */
    private static DBObject getDBObjectForName(String objectName, String connectionName) {
        return DBObject.getDBObjectForName(objectName, connectionName);
    }

}
