package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.db.LockManager;

/**
 * Base class for Run in Container framework.
 * Set up for <code>runImpl()</code> in container and reset active container.
 * <p>
 *
 */
public abstract class ContainerExecutor<T>
{
	private static final String CONTAINER_QUERY = "SELECT SYS_CONTEXT('USERENV', 'CON_NAME') FROM DUAL";
	private static final String ALTER_STUB = "ALTER SESSION SET CONTAINER = ";
	private final Connection mConnection;
	private T mResult;
	
	/**
	 * Constructor with parameter.
	 * <p>
	 * @param conn Valid <code>Connection</code> to use.
	 */
	public ContainerExecutor(Connection conn)
	{
		if (conn == null)
		{
			throw new IllegalArgumentException("null connection");
		}
		mConnection = conn;
	}
	
	/**
	 * Run the implementation in target container.
	 * <p>
	 * @param container Container to run in.
	 * @param lock Passed to the lock manager when the connection is not already locked.
	 * @return <code>true</code> if <code>runImpl</code> was executed, otherwise <code>false</code>.
	 * @throws SQLException On database error.
	 */
	public final boolean runInContainer(String container, boolean lock) throws SQLException
	{
		// A null container throws before any lock is taken. The result is cleared first, so it is
		// null after any run that returns false.
		boolean result = false;
		
		if (container == null)
		{
			throw new IllegalArgumentException("null container");
		}
		// Clear the result.
		clearResult();
		
		boolean locked = LockManager.checkLock(mConnection);
		// An existing lock is reused and left in place. A lock taken here is released in the
		// finally block. If LockManager.lock fails, runImpl is skipped and false is returned.
		if (locked || LockManager.lock(mConnection, lock))
		{
			// If the current container cannot be read, no switch happens and runImpl is skipped.
			try
			{
				// Get current cointainer.
				String currentContainer = getCurrentContainer();
				// If defined...
				if (currentContainer != null)
				{
					// Set new container.
					setContainer(container);
					// The original container is restored even when runImpl throws. The exception
					// then propagates and the result stays null. If the restore itself throws,
					// that exception replaces the one from runImpl.
					try
					{
						// Execute the operation.
						setResult(runImpl());
						// Success!
						result = true;
					}
					finally
					{
						// Set container back to original.
						setContainer(currentContainer);
					}
				}
			}
			finally
			{
				// If we were not already locked...
				if (!locked)
				{
					// Release the lock...
					LockManager.unlock(mConnection);
				}
			}
		}
		return result;
	}

	/**
	 * Set the result.
	 * <p>
	 * @param result Valid result or <code>null</code> if invalid.
	 */
	private void setResult(T result)
	{
		mResult = result;		
	}
	
	/**
	 * Clear the result.
	 */
	private void clearResult()
	{
		setResult(null);
	}
	
	/**
	 * Get the result.
	 * <p>
	 * @return <code>result</code> value or <code>null</code> if none.
	 */
	public final T getResult()
	{
		// Null when the last run did not execute runImpl, failed, or got null from it.
		return mResult;
	}
	
	/**
	 * implementation of the code to execute in target container.
	 * <p>
	 * @return Result to keep, or <code>null</code>. Use <code>Void</code> if no result is needed.
	 * @throws SQLException General execution problem exception.
	 */
	protected abstract T runImpl() throws SQLException;
	
	/**
	 * Get the current container.
	 * <p>
	 * @return Valid container or <code>null</code> if none was returned.
	 * @throws SQLException On database error.
	 */
	private String getCurrentContainer() throws SQLException
	{
		// Only the first row is read. No row or a null value yields null.
		String result = null;
		
		// Define and prepare the query...
		try (PreparedStatement ps = mConnection.prepareStatement(CONTAINER_QUERY);
				ResultSet rs = ps.executeQuery())
		{
			// If get result...
			if (rs.next())
			{
				// Get it.
				result = rs.getString(1);
			}
		}
		return result;
	}
	
	/**
	 * Set the container for this execution.
	 * <p>
	 * @param container Target container.
	 * @throws SQLException On database error.
	 */
	private void setContainer(String container) throws SQLException
	{
		// Define and prepare the query...
		String alter = ALTER_STUB + container;
		// The container name is appended as given, unquoted. It must already be in the form the
		// statement accepts.
		try (PreparedStatement ps = mConnection.prepareStatement(alter))
		{
			// Execute it.
			ps.execute();
		}
	}
}
