/*
 * Runs the display's query as a script and shows its output in a read-only editor pane. The pane
 * is built lazily by init, which getUI, refresh and addActions call first, and close drops it so a
 * later init builds a new one. refresh queues a background task that locks the connection and runs
 * the SQL through a script executor wired with GUI prompt providers. The executor's output is
 * piped into the pane's document through a redirector.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandlePauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandleSetPauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedAcceptProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedConnectFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedPasswordFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;
import oracle.ide.Context;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.ContextMenu;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class DisplayScript extends DisplayAdapter {

	public DisplayScript() {
	}

	/**
	 * Runs only while _codeArea is null, so repeated calls keep one pane. The line gutter becomes
	 * the scroll pane's row header, so line numbers stay level with the text as it scrolls
	 * vertically.
	 */
	public void init() {
		if (_codeArea == null) {
			_codeArea = EditorFactory.createIdeEditorPane();
			_codeArea.setText("");
			_codeArea.setDocument(new BasicDocument("foo.plsql"));
			_codeArea.installPlugin(new LineHighlightPlugin());
			_codeArea.setText("");
			// Read-only by default; refresh makes it editable only while it sets up a run.
			_codeArea.setEditable(false);
			LineGutterPlugin jlin = new LineGutterPlugin();
			_codeArea.installPlugin(jlin);

			JScrollPane jsp = getScrollableUI();

			jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jsp.setRowHeaderView(jlin);

		}
	}

	private BasicEditorPane _codeArea;

	@Override
	public JComponent getUI() {
		init();
		return _codeArea;
	}

	@Override
	public void close() {
		// The field is cleared before the pane is detached, so a later getUI or refresh builds a
		// fresh pane through init instead of reusing the removed one.
		JComponent _jta = _codeArea;
		_codeArea = null;
		if (_jta != null && _jta.getParent() != null) {
        _jta.getParent().remove(_jta);
    }
		super.close();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// DisplayMode
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void refresh(boolean newquery) {
		// Runs as a background task with an optional modal mode. Nothing runs when the connection
		// lock cannot be taken, and finally releases the lock even when setup throws.
		RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"), true, //$NON-NLS-1$
				IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected Void doWork() throws TaskException {
				init();

				final Connection conn = getConnection();
				if (Connections.getInstance().lock(conn)) {
					try {

						// Old output is removed first, so each refresh shows only the latest run.
						_codeArea.getDocument().remove(0, _codeArea.getDocument().getLength());
						ScriptExecutor scriptRunner = new ScriptExecutor(getQuery().getSql(), conn);
						_codeArea.setEditable(true);
						ScriptRunnerContext ctx = new GuiScriptRunnerContext();
						ctx.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
						ctx.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
						ctx.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
						ctx.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
						ctx.setHandlePauseProvider(new GuiHandlePauseProvider());
						ctx.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
						// The full-value bind map is handed to the runner under the BINDMAP
						// property.
						ctx.putProperty("BINDMAP", getFullValueBindMap()); //$NON-NLS-1$
						scriptRunner.setScriptRunnerContext(ctx);

						// The executor writes into the piped output end while the redirector reads
						// the connected input end and appends the text to the pane's document. The
						// redirector is started before the executor, so a reader is already
						// draining the pipe when output begins.
						final PipedInputStream pir = new PipedInputStream();
						scriptRunner.setOut(new BufferedOutputStream(new PipedOutputStream(pir)));
						// The locked connection serves as both the base and the current
						// connection.
						scriptRunner.getScriptRunnerContext().setBaseConnection(conn);
						scriptRunner.getScriptRunnerContext().setCurrentConnection(conn);

						OutputRedirector out = new OutputRedirector(pir, _codeArea.getDocument(), _codeArea);
						out.setName(Messages.getString("DisplayScript.3")); //$NON-NLS-1$

						out.start();
						scriptRunner.start();

						_codeArea.setEditable(false);
						_codeArea.getText();

					} catch (Exception e) {
						handleException(e);
					} finally {
						Connections.getInstance().unlock(conn);
					}
				}
				return null;
			}
		};
		RaptorTaskManager.getInstance().addTask(task);

	}

	@Override
	public void addActions(final List<ObjectAction> actions) {

		// The menu is rebuilt on each popup from the given actions, and a null list shows no menu.
		UIUtils.MousePopupTriggerListener mpth = new UIUtils.MousePopupTriggerListener() {
			@Override
			protected void doPopup(MouseEvent evt) {
				if (actions != null) {
					ContextMenu cm = new ContextMenu();
					for (ObjectAction a : actions) {
						cm.add(a.getMenuItem());
					}
					Context context = new Context();
					context.setEvent(evt);
					cm.show(context);
				}
			}
		};

		// init runs first, so the listener attaches to an existing pane.
		init();
		_codeArea.addMouseListener(mpth);
	}

	@Override
	public void clear() {
		_codeArea.setText("");
	}

	@Override
	public boolean isUseEditorScrollPane() {
		return false;
	}

	@Override
	public BasicEditorPane getCodeEditor() {
		return _codeArea;
	}
	
}
