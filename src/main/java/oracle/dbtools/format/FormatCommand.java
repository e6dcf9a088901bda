/*
 * Formats SQL in the focused editor pane, either the selection or the whole text, using the
 * configured formatter. doit queues a background task that runs formatCode. formatCode reads the
 * text and caret on the Swing event thread, formats off that thread, and then schedules the buffer
 * edit back on the event thread. The edit is recorded so a later doit redoes it and undo reverts
 * it. The caret moves to the formatter's mapped position, or to an inserted syntax-error marker if
 * one is present.
 */
package oracle.dbtools.format;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.undo.UndoableEdit;

import oracle.dbtools.app.Format;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class FormatCommand extends Command {
	private UndoableEdit _undoableEdit;

	public FormatCommand(final Context context) {
		// text command
		super(-1, 0, "Format SQL Command"); //$NON-NLS-1$
		this.context = context;
	}

	public FormatCommand(Context context, boolean b) {
		super(-1, 0, "Format SQL Command"); //$NON-NLS-1$
		this.context = context;
	}

	public int doit() {
		// The first call starts background formatting; later calls replay the recorded edit.
		// _undoableEdit is assigned later on the event thread, not here.
		if (this._undoableEdit == null) {
			View view = this.context.getView();
			if (view instanceof BasicEditorPaneContainer) {
				final BasicEditorPane bep = ((BasicEditorPaneContainer) view).getFocusedEditorPane();

				if (bep == null) {
					// bail
					return 0;
				}
				final TextNode textNode = (TextNode) this.context.getNode();
				RaptorTask task = new RaptorTask<Void>(Messages.getString("FormatCommand.Formatting"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
					// The worker thread is remembered so that cancel can interrupt the formatting
					// in progress.
					Thread thread;
					@Override
					protected Void doWork() throws TaskException {
						thread = Thread.currentThread();
						formatCode(bep, textNode);
						return null;
					}

					@Override
					public boolean cancel() {
						if (thread!=null) {
							System.out.println("interrupting thread " + thread.getName());
							// Interrupting only signals the thread; formatting stops only if the
							// formatter responds to the interrupt.
							thread.interrupt();
						}
						return super.cancel();
					}
				};
				// The task is queued and doit returns 0 at once; the buffer changes later.
				RaptorTaskManager.getInstance().addTask(task);

				
			}
		} else {
			this._undoableEdit.redo();
		}
		return 0;
	}

	public void formatCode(final BasicEditorPane bep, final TextNode textNode) {
		// set formatter inputpos

		final Format format = CustomFormat.getInstance();
		// The editor pane is read on the Swing event thread; only the formatting runs here.
		final int[] offsets = new int[3];
		final String[] text = new String[1];
		// offsets holds the selection start, selection end and caret dot, and text holds the
		// captured string; the arrays let this runnable hand values back to formatCode.
		Runnable read = new Runnable() {
			@Override
			public void run() {
				Caret caret = bep.getCaret();
				offsets[0] = bep.getSelectionStart();
				offsets[1] = bep.getSelectionEnd();
				offsets[2] = caret.getDot();
				if (offsets[1] - offsets[0] > 0) {
					try {
						text[0] = bep.getDocument().getText(offsets[0], offsets[1] - offsets[0]);
					} catch (BadLocationException e) {
						Logger.getLogger(FormatCommand.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				} else {
					text[0] = bep.getText();
				}
			}
		};
		try {
			// invokeAndWait may not be called from the event thread itself, so there the read runs
			// directly.
			if (SwingUtilities.isEventDispatchThread()) {
				read.run();
			} else {
				SwingUtilities.invokeAndWait(read);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.toString(), e);
			// If the read was interrupted or failed, nothing is formatted.
			return;
		}
		// Example: a selection from 100 to 180 with the caret at 120 gives inputPos 20; with no
		// selection the caret offset is used as is.
		int selectionStart = offsets[0];
		int selectionEnd = offsets[1];
		// These offsets are read on the event thread. The edit is applied only if the same text
		// is still at them.
		boolean highlighted = (selectionEnd - selectionStart) > 0;

		// The caret offset (in the text that is formatted) goes in as inputPos. The formatter's
		// outputPos is used afterwards to place the caret in the formatted text.
		format.inputPos = offsets[2] - (highlighted ? selectionStart : 0);

		String inputFile = text[0];

		String formatted;

		try {
			// The format object's inputPos and outputPos fields carry the caret into and out of
			// this call, so inputPos must be set before it and outputPos read after it.
			formatted = format.format(inputFile); // this happens in background task
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			return;
		} catch (AssertionError e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return;
		}
		final boolean final_highlighted = highlighted;
		final int final_selectionStart = selectionStart;
		final int final_selectionEnd = selectionEnd;
		final String final_formatted = formatted;
		final String final_inputFile = inputFile;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The document may have changed while formatting ran. If the text at the
					// captured offsets differs from what was formatted, or the offsets no longer
					// exist, the edit is dropped.
					String current = final_highlighted ? bep.getDocument().getText(final_selectionStart, final_selectionEnd - final_selectionStart) : bep.getText();
					if (!current.equals(final_inputFile)) {
						return;
					}
				} catch (BadLocationException e) {
					return;
				}
				TextBuffer buffer = textNode.acquireTextBuffer();
				try {
					buffer.beginEdit();
					if (final_highlighted) {
						buffer.remove(final_selectionStart, final_selectionEnd - final_selectionStart);
						buffer.insert(final_selectionStart, final_formatted.toCharArray());
					} else {
						// Without a selection the whole buffer is replaced.
						buffer.removeToEnd(0);
						buffer.insert(0, final_formatted.toCharArray());
					}
					// outputPos is an offset in the formatted selection
					int pos = format.outputPos + (final_highlighted ? final_selectionStart : 0);
					// If the formatter inserted a syntax-error marker after the document's first
					// character, the caret goes there instead of the mapped position. Otherwise,
					// for example, outputPos 20 in a selection starting at 100 puts the caret at
					// 120.
					int syntaxPos = bep.getDocument().getText(0, bep.getDocument().getLength()).indexOf("/*** Syntax Error at line"); //$NON-NLS-1$
					if (0 < syntaxPos) {
						pos = syntaxPos;
					}
					bep.setCaretPosition(pos);

				} catch (Throwable e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally {
					// The edit is closed and the buffer released even when insertion or caret
					// placement throws, and the result becomes the edit that undo and redo act on.
					FormatCommand.this._undoableEdit = buffer.endEdit();
					textNode.releaseTextBuffer();
				}
			}
		});

	}

	public int undo() throws Exception {
		this._undoableEdit.undo();
		return 0;
	}
}
