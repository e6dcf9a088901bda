/*
 * Routes extract progress messages to one of two sinks: a writer held by the parent logger
 * (`_out`) or the shared extract page in the IDE log window. Constructors that take streams, files
 * or names hand off to the parent. The `ViewId` constructor attaches the message page and loads
 * the line terminator from the environment configuration. Every log method tries `_out` first and
 * falls back to the page; if neither is set, the message is dropped. Error methods write to the
 * warning logger and then show a dialog over the main window.
 */
package oracle.dbtools.raptor.extract;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.logging.LogUtils;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.editor.EditorUtil;
import oracle.ide.layout.ViewId;
import oracle.ide.log.StyledMessage;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class ExtractLogger extends ToolLogger {

	private ExtractMessagePage _messagePane;

	public ExtractLogger() {
		super(IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING"));
	}

	public ExtractLogger(OutputStreamWriter out) {
		super(out);
	}

	public ExtractLogger(OutputStream out) {
		super(out);
	}

	public ExtractLogger(File file) {
		super(file);
	}

	public ExtractLogger(File file, String encoding) {
		super(file, encoding);
	}

	public ExtractLogger(String fileName) {
		super(ExtractResources.getString("EXTRACT_TOOL"), fileName);
	}

	public ExtractLogger(String toolName, String fileName) {
		super(toolName, fileName, null);
	}

	public ExtractLogger(String toolName, String fileName, String title) {
		this(toolName, fileName, title, null);
	}

	public ExtractLogger(String toolName, String fileName, String title, String tooltip) {
		super(toolName, fileName, title, tooltip);
	}

	public ExtractLogger(ViewId viewId) {
		this(viewId, null, null, null);
	}

	/**
	 * Only this constructor sets `_messagePane`; the other constructors leave it null, so their
	 * output depends on the parent setting `_out`.
	 */
	public ExtractLogger(ViewId viewId, String title, String tooltip, Icon icon) {
		getStartTime();
		_messagePane = ExtractMessagePage.getExportMessagePage(viewId, title, tooltip, icon);
		setTerm();
	}

	/**
	 * Re-reads the configured terminator on each call, so it replaces any value set earlier
	 * through `setTerm(String)`.
	 */
	public String getDefaultTerm() {
		setTerm();
		return getTerm();
	}

	public String getEncoding() {
		return IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING");
	}

	public String getUserDirectory() {
		return Ide.getUserSettingsDirectory();
	}

	@Override
	public void log(String msg, boolean append) {
		if (_out != null) {
			super.log(msg, append);
		} else if (_messagePane != null) {
			// Adds the terminator only when it is missing, e.g. with `"\n"`, "done" becomes
			// "done\n" while "done\n" is left as is, so lines never get doubled terminators.
			msg = msg + (msg.endsWith(getTerm()) ? "" : getTerm());
			_messagePane.log(msg, append);
		}
	}

	public void log(AttributeSet as, String msg, boolean append) {
		if (_out != null) {
			// On the writer path the attribute set and the append flag are both ignored; only the
			// plain text goes out.
			super.log(msg);
		} else if (_messagePane != null) {
			msg = msg + (msg.endsWith(getTerm()) ? "" : getTerm());
			StyledMessage sm = new StyledMessage(as, msg);
			_messagePane.log(sm, append);
		}
	}

	/**
	 * Unlike `log`, no terminator is added on the page path, so the next message continues on the
	 * same line.
	 */
	public void logLabel(String msg, boolean append) {
		if (_out != null) {
			super.log(msg);
		} else if (_messagePane != null) {
			_messagePane.log(msg, append);
		}
	}

	/**
	 * Writes two red lines: a generic "check the log" line that starts a fresh message (append
	 * false), then, only for a non-null throwable, a second line with its text appended.
	 */
	public void logException(Throwable e) {

		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, Color.RED);

		String msg = ExtractResources.format("EXCEPTION", new Object[] { ExtractResources.getString("EXCEPTION_CHECK_LOG") });
		log(attr, msg, false);

		if (e != null) {
			String exceptionText = getExceptionText(e);
			msg = ExtractResources.format("EXCEPTION", new Object[] { exceptionText });
			log(attr, msg, true);
		}
	}

	public void logHref(URL url) {
		if (_out != null) {
			super.log(url.toExternalForm());
		} else if (_messagePane != null) {
			// The page receives a link built from the URL, followed by a separate terminator so
			// the next message starts on a new line.
			_messagePane.log(LogUtils.getHref(url));
			log(getTerm());
		}
	}

	public void setTerm() {
		// set the line terminator from the environment configuration
		String propValue = IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR");
		setTerm(propValue);
	}

	public void openTextNodeForLog() throws Exception {
		// Both locals are final because the anonymous `Runnable`s below capture them.
		final TextNode textNode;
		final URL url = getURL();

		textNode = NodeFactory.findOrCreate(TextNode.class, url);

		if (textNode != null) {
			// open the editor later on the event thread, after the UI has repainted
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					IdeUtil.invokeAfterRepaint(new Runnable() {
						@Override
						public void run() {
							EditorUtil.openDefaultEditorInFrame(textNode);
						}
					});
				};
			});
		}
	}

	public void error(Exception e) {
		Logger.warn(ExtractLogger.class, e);
	}

	public void error(String msg) {
		Logger.warn(ExtractLogger.class, msg);

	}

	/**
	 * The title and message are logged separately from the throwable. When a throwable is given,
	 * the dialog text becomes msg + terminator + its localized message. The dialog is shown even
	 * when all three arguments are null.
	 */
	public void error(Exception e, String title, String msg) {
		if (title != null) {
			Logger.warn(ExtractLogger.class, title);
		}

		if (msg != null) {
			Logger.warn(ExtractLogger.class, msg);
		}

		if (e != null) {
			Logger.warn(ToolLogger.class, e);

			msg += getTerm();
			msg += e.getLocalizedMessage();
		}

		MessageDialog.information(Ide.getMainWindow(), title, msg, null);
	}
}
