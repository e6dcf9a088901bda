/*
 * Shows the text a query returns in a read-only editor with PL/SQL highlighting and a line-number
 * gutter. refresh runs the query in a background RaptorTask that joins the rows into one string:
 * column by column when the query declares columns, otherwise from the first column. On the event
 * thread the result is then optionally formatted and put into the editor; a failure or
 * cancellation shows the error message on a gray background. init builds the editor lazily and is
 * called first by getUI, refresh and addActions. The editor is made editable only while its text
 * is being replaced.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.ContextMenu;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.gutter.Gutter;
import oracle.javatools.editor.gutter.GutterClickListener;
import oracle.javatools.editor.gutter.LineGutterPlugin;

public class DisplayCodeEditor extends DisplayAdapter  {

    private BasicEditorPane _codeArea;
    private KeyStrokeContext[] localContexts =
        { Ide.getKeyStrokeContextRegistry().getContext("oracle/dbtools/raptor/oviewer/base/accelerators.xml") };

	public void init(  ) {
    // Builds the editor only while _codeArea is null; close resets it to null so a later call
    // builds a new one.
    if (_codeArea == null) {
            _codeArea  = EditorFactory.createIdeEditorPane(localContexts);
            _codeArea.setText("");
            _codeArea.setDocument(new BasicDocument("foo.plsql"));
			LineGutterPlugin sqlGutter = new LineGutterPlugin();

            HighlightEditorPlugin hl = new HighlightEditorPlugin();
            _codeArea.installPlugin(sqlGutter);
            _codeArea.installPlugin( hl );
             
            _codeArea.setText("");
            _codeArea.setEditable(false);
            _codeArea.setBackground(Color.WHITE);			
            // getScrollableUI calls getUI, which calls init again. Because _codeArea is already
            // set, that nested call returns at once.
            getScrollableUI().setRowHeaderView(sqlGutter);

            final JPopupMenu _gridCtxMenu = new JPopupMenu(Messages.getString("DisplayCodeEditor.3"));
            JMenuItem lineNoAction = new JMenuItem(Messages.getString("DisplayCodeEditor.4"));
            _gridCtxMenu.add(lineNoAction);
            
            // The menu item flips the "show-line-numbers" editor property between on and off.
            lineNoAction.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
		            EditorProperties ep = EditorProperties.getProperties();
		            boolean showLines = ep.getBooleanProperty("show-line-numbers");
		            ep.putBooleanProperty("show-line-numbers", !showLines);
				}
            	
            });

			// A click on any gutter line opens the line-number menu at the click point.
			sqlGutter.addGutterClickListener(new GutterClickListener() {

				public void lineClicked(Gutter gutter, int line, MouseEvent e) {
					// not sure why this but need it
					gutter.hashCode();
					_gridCtxMenu.show(sqlGutter, e.getX(), e.getY());
				}

			});
						
			// Popup triggers on the row header open the same menu.
			getScrollableUI().getRowHeader().addMouseListener(new UIUtils.MousePopupTriggerListener() {
				protected void doPopup(MouseEvent e) {
					_gridCtxMenu.show(sqlGutter, e.getX(), e.getY());
				}
			});

        }
    }

    @Override
    public JComponent getUI() {
            // Calls init every time, so the first call builds the editor.
            init();
            return _codeArea;
    }

    @Override
    public void close() {
        JComponent ui = _codeArea;
        // _codeArea is cleared before the pane is detached, so the next init builds a fresh
        // editor. The base close then disposes of the toolbar and the scroll pane.
        _codeArea = null;
        if (ui != null) {
            Container parent = ui.getParent();
            if (parent != null) {
                parent.remove(ui);
            }
        }
        super.close();
        
    }    

	@Override
	public void refresh( boolean explain ) {
		init();
		/*
		 * If we have nothing just return.
		 */
		if( getConnection() == null ){
			return;
		}
        
       
        RaptorTask<StringBuilder> task = new RaptorTask<StringBuilder>(Messages.getString("ResultSetTableModel.8"),true,
				IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected StringBuilder doWork() throws TaskException {
				ResultSet rs = null;
				StringBuilder sb = new StringBuilder();
				String sql = getQuery().getSql();
				
				setMessage(sql);
				Connection conn = DisplayCodeEditor.this.getConnection();
				// If the connection cannot be locked, the empty builder is returned. taskFinished
				// then shows the no-result message because the length is 0.
				if (Connections.getInstance().lock(conn) == false) {
					return sb;
				}
				try {
					 List<Column> cols = _query.getCols();
					 // Old text is removed on the event thread before the query runs.
					 SwingUtilities.invokeLater(new Runnable() {
						 public void run() {
							 BasicEditorPane area = _codeArea;
							 if (area != null) {
								 try {
									 area.getDocument().remove(0, area.getDocument().getLength());
								 } catch (BadLocationException e) {
									 Logger.warn(getClass(), e);
								 }
							 }
						 }
					 });
					 // The query runs with the merged bind map from getBindMap.
					 rs = DBUtil.getInstance(conn).executeQuery(sql,getBindMap());
					 if (rs != null){
						 while (rs.next()) {
							// The task's state is checked before each row is read.
							this.checkCanProceed();
							//Get one result
							if (cols != null && cols.size() > 0) {
								for (Column col : cols) {
									sb.append(rs.getString(col.getName()));
								}
							} else {
								sb.append(rs.getString(1));								
							}
						 }
				   	 }      						
				 } catch (Exception e) {
					 // Any failure, including one raised by the per-row check, is wrapped in a
					 // TaskException, which leads to taskFailed.
					 throw new TaskException(e);
				 } finally {
					 // The result set is closed and the connection unlocked on every path after a
					 // successful lock.
					 DBUtil.closeResultSet(rs);
					 Connections.getInstance().unlock(conn);
				 }
				return sb;
			}
        };
        
		// The user may cancel the task but cannot pause it.
		task.setCancellable(true);
		task.setPausable(false);	
        RaptorTaskAdapter listener = new RaptorTaskAdapter() {

			StringBuilder sb = null;

			@Override
			public void taskFinished(RaptorTaskEvent event) {
				try {
					// If the result cannot be read, the error is logged, sb stays null and the
					// editor is left as it is.
					sb = task.getResult();
				} catch (InterruptedException e) {
					Logger.severe(getClass(), e);
				} catch (ExecutionException e) {
					Logger.severe(getClass(), e);
				}
				if (sb != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							DBConfig config = DBConfig.getInstance();
							_codeArea.setEditable(true);
							if( sb.length() == 0  ){
							        _codeArea.setText(Messages.getString("DisplayCodeEditor.5"));
							}
							else {
							
								_codeArea.setBackground( Color.WHITE );
								// The text is formatted when the global AUTO_READONLY_FORMAT
								// setting is on or the extension value FORMAT parses as true. If
								// formatting throws, the raw text is shown.
								if (config.getBoolean("AUTO_READONLY_FORMAT")
										|| Boolean.parseBoolean(getExtValues().get("FORMAT"))) {
									String text;
									// try to format if we can but just dump out in in worst
									// case
									try {
										CustomFormat f = new CustomFormat();
										text = f.format(sb.toString());
									} catch (Exception e) {
										text = sb.toString();
									}
									_codeArea.setText(text);
								} else {
									_codeArea.setText(sb.toString());
								}
							}
							_codeArea.setEditable(false);
						}
					});

				}
			}
			@Override
			public void taskFailed(RaptorTaskEvent event) {
				showError(event);
			}
			
			@Override
			public void taskCancelled(RaptorTaskEvent event) {
				showError(event);
			}

			// Both failure and cancellation show the task's error message, with a gray background
			// to set it apart from normal output.
			private void showError(final RaptorTaskEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_codeArea.setEditable(true);
						String msg = RaptorTaskUtils.getErrorMessage(event.getThrowable());
						_codeArea.setText(msg);
						_codeArea.setBackground(Color.GRAY);
						_codeArea.setEditable(false);
					}
				});
			}			
		};
        List<IRaptorTaskListener> listeners = new ArrayList<IRaptorTaskListener>();
        listeners.add(listener);
        // The listener is registered on the task descriptor before the task is handed to the
        // manager.
        task.getDescriptor().addListener(listener);
        RaptorTaskManager.getInstance().addTask(task);
        
        
	}


	@Override
	public void addActions(final List<ObjectAction> actions) {
		// A new context menu is built from the current actions each time a popup is triggered.
		final MouseListener popupListener = new UIUtils.MousePopupTriggerListener() {
			protected void doPopup(final MouseEvent ev) {
				ContextMenu menu = new ContextMenu();
				for (ObjectAction action : actions) {
					menu.add(action.getMenuItem());
				}
				Context context = new Context();
				context.setEvent(ev);
				menu.show(context);
			}
		};					
		// init makes sure the editor exists before the listener is attached.
		init();
		this._codeArea.addMouseListener (popupListener);
	}

	@Override
	public void clear() {
		// The editor must already be built. Editing is switched on only while the document is
		// emptied.
		_codeArea.setEditable(true);
		_codeArea.setText("heloo");
		try {
			_codeArea.getDocument().remove(0,
					_codeArea.getDocument().getLength());
		} catch (BadLocationException e) {
			Logger.warn(getClass(), e );
		}
		_codeArea.setEditable(false);
	}
	
    @Override
    public boolean isUseEditorScrollPane() {
        return false;
    }
    
    @Override 
    public BasicEditorPane getCodeEditor(){
    	// Returns null before init has run or after close.
    	return this._codeArea;
    }
}
