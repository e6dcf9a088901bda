/*
 * Loads the children of a navigator element in the background, then swaps the placeholder child
 * for the loaded list on the Swing event thread. The constructor adds a listener to the task
 * descriptor. When the task finishes, that listener takes getResult() from the subclass's
 * doWork(), adds each child to a Folder parent and fires update messages. Cancellation or failure
 * closes the parent, and a failure first shows an error dialog. Subclasses supply doWork() and
 * getConnectionName(), and may call checkStatus() to stop early.
 */
package oracle.dbtools.raptor.backgroundTask.utils;

import java.awt.Frame;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.ide.model.Dirtyable;
import oracle.ide.model.Element;
import oracle.ide.model.Folder;
import oracle.ide.model.Node;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.jdeveloper.db.ConnectionException;

public abstract class AbstractLoadChildrenTask extends DatabaseQueryTask<List<Element>>
{
	protected static final Logger LOGGER =
		Logger.getLogger(AbstractLoadChildrenTask.class.getName());

	/**
	 * The element being expanded; the constructor asserts it is a Subject, which the finish and
	 * cleanup code cast to.
	 */
	private Element _parent = null;

	public AbstractLoadChildrenTask(Element element)
	{
		super(getTaskName(element), IRaptorTaskRunMode.IDE_STATUSBAR, false, true, true);

		assert element instanceof Subject;

		_parent = element;
		setMessage(getDescriptor().getName());
		getDescriptor().addListener(new RaptorTaskAdapter()
		{
			@Override
			public void taskCancelled(RaptorTaskEvent event)
			{
				cleanupOnError();
			}

			@Override
			public void taskFailed(RaptorTaskEvent event)
			{
				Throwable throwable = event.getThrowable();
				// The dialog is handed to the event thread before cleanupOnError() queues the
				// close, so the dialog is ahead of it in the queue.
				maybeInvokeLater(new ExceptionDialogRunnable(getConnectionName(),DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), throwable));

				cleanupOnError();
			}

			private void maybeInvokeLater(Runnable runnable)
			{
				if (SwingUtilities.isEventDispatchThread())
				{
					runnable.run();
				}
				else
				{
					try
					{
						SwingUtilities.invokeLater(runnable);
					}
					catch (Exception e)
					{
						log(e);
					}
				}
			}

			@Override
			public void taskFinished(RaptorTaskEvent event)
			{
				maybeInvokeLater(new Runnable()
				{
					public void run()
					{
						// The loading placeholder is removed first, so the loaded children replace
						// it rather than sit beside it; a non-Folder parent only gets the removal
						// event.
						if (_parent instanceof Folder)
						{
							((Folder)_parent).remove(DummyElement.INSTANCE);
						}

						UpdateMessage.fireChildRemoved((Subject)_parent, DummyElement.INSTANCE);

						try
						{
							// An InterruptedException or ExecutionException from getResult() is
							// only logged, which leaves the parent with its placeholder removed
							// and no children added.
							List<Element> children = getResult();
							if (_parent instanceof Folder)
							{
								for (Element child : children)
								{
									((Folder)_parent).add(child);
								}
							}
							UpdateMessage.fireChildrenAdded((Subject)_parent, children);
							if (_parent instanceof Dirtyable)
							{
								((Dirtyable)_parent).markDirty(false);
							}
						}
						catch (InterruptedException e)
						{
							log(e);
						}
						catch (ExecutionException e)
						{
							log(e);
						}
					}
				});
			}
		});
	}

	protected abstract List<Element> doWork() throws TaskException;

	public abstract String getConnectionName();

	/**
	 * Turns an ExecutionException from checkCanProceed() into an AbortException carrying message;
	 * the original exception is not attached.
	 */
	protected void checkStatus(String message)
		throws AbortException
	{
		try
		{
			checkCanProceed();
		}
		catch (ExecutionException e)
		{
			throw new AbortException(message);
		}
	}

	protected static String getTaskName(Element element)
	{
		return DatabaseNavigatorResources.format("LOAD_CHILDREN_TASK_NAME",
			element.getShortLabel());
	}

	public String getQuery()
	{
		return null;
	}

	protected void cleanupOnError()
	{
		// Always queued, even on the event thread, so the close runs after whatever is running
		// there now.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A Node is closed directly, and a failing close is logged rather than rethrown;
				// any other Subject only has a closed event fired.
				if (_parent instanceof Node)
				{
					Node node = (Node)_parent;
					try
					{
						node.close();
					}
					catch (Exception e)
					{
						log(e);
					}
				}
				else if (_parent instanceof Subject)
				{
					UpdateMessage.fireObjectClosed((Subject)_parent);
				}
			}
		});
	}

	protected void log(Throwable e)
	{
		String s = e.getMessage() + " - " + e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, s, e);
	}

	protected static class ExceptionDialogRunnable implements Runnable
	{
		Throwable m_ex;
		String m_msg;
		private String connName;


		/**
		 * Unwraps ConnectionException and DBException layers while the cause is an Exception. For
		 * example, a ConnectionException wrapping a DBException that wraps a SQLException ends at
		 * the SQLException. A null cause or an Error cause stops the loop at the current wrapper.
		 */
		public ExceptionDialogRunnable(String connName, String msg, Throwable ex)
		{

			this.connName = connName;
			while (ex instanceof ConnectionException
				|| ex instanceof DBException)
			{
				Throwable cause = ex.getCause();
				if (cause instanceof Exception)
				{
					ex = cause;
				}
				else
				{
					break;
				}
			}
			m_ex = ex;
			m_msg = msg;
		}

		public void run()
		{
			String title = CommonArb.getString("ERROR_CONNECTING");
			Frame frame = IdeUtil.getMainWindow();

			// SQL errors get the SQL error dialog with the connection name; a ConnectionException
			// left after unwrapping has its text put into the msg pattern by MessageFormat, and
			// anything else shows its own localized message.
			if(m_ex instanceof SQLException){
				SQLErrorDialog.showErrorDialog(connName, frame, title, (SQLException)m_ex);
			}else{ 
				String message = m_ex instanceof ConnectionException ? 
						MessageFormat.format(m_msg, m_ex.getLocalizedMessage())
						: m_ex.getLocalizedMessage();

				ExceptionDialog.showExceptionDialog(frame, m_ex, title, message, null);
			}
		}
	}
}
