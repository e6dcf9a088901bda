package oracle.dbtools.raptor.javafx.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyFloatWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.util.Logger;
import oracle.javatools.util.ModelUtil;

/**
 * <code>FxQuery</code> defines the basic service for binding the result of a
 * query (<S>) to another (<T>).
 * 
 * <pre>
 * <code>
 * class MyFxQuery&lt;S, T&gt; {
 * 
 *     public MyFxQuery( String query )
 * 	   {
 *    		super( query );
 *     }
 *    
 *     &#064;Override 
 *     protected boolean bindImpl( Object data, T target )
 * 	   {
 * 	   	   int count = ... bind data to target
 * 	   	   return count &gt; 0;
 *     }
 *         
 *    	...
 * }
 * 
 * </code>
 * </pre>
 */
public abstract class FxQuery<S, T> {

	/**
	 * @see DBUtil
	 */
	private DBUtil dbUtil;

	/**
	 * The name of the connection associated with this <code>FxQuery</code> e.g.
	 * 'Local:sys@sid'.
	 */
	private String fqConnectionName;

	/**
	 * @param fqConnectionName
	 *            the name of the connection associated with this
	 *            <code>FxQuery</code> e.g. 'Local:sys@sid'.
	 */
	public FxQuery(String fqConnectionName) {

		this.fqConnectionName = fqConnectionName;

		// A null or empty name leaves dbUtil null, so callers of getDBUtil must handle null.
		if (ModelUtil.hasLength(fqConnectionName))
		{
			dbUtil = DBUtil.getInstance(fqConnectionName);
		}
		else
		{
			dbUtil = null;
		}
	}

	/**
	 * Bind the result of this query to another. The return value indicates
	 * whther or not the targets are bound. If this controller includes a
	 * close/reconnect method it should be used for re-binding/release
	 * resources.
	 * <p>
	 * The unbind method must be called if this controller, or the associated
	 * query, is no longer needed! Typically <code>unbind</code> is called in a
	 * close method, or via a FxQueryController.
	 * </p>
	 * 
	 * @param data
	 * @param targets
	 *            must not be <code>null</code>!
	 * @return if data and targets are successfully bound.
	 */
	protected abstract boolean bindImpl( S data , T targets );


	/**
	 * Execute the query. This method will be called by a background thread.
	 * 
	 * @return data must be thread-safe. It must be possible for clients to
	 *         iterate through the data of the <code>ResultSet</code> outside of
	 *         the application thread.
	 */
	protected abstract S executeQueryImpl();


	/**
	 * Update the result of an <code>ObservableValue</code> implementation. This
	 * method is called on the JavaFX application thread.
	 * 
	 * @param data
	 *            must not be <code>null</code>!
	 */
	protected abstract void updateObservableValuesImpl( S data );


	/**
	 * Unbind the target from this <code>ObservableValue</code>.
	 * 
	 * @param targets
	 *            must not be <code>null</code>!
	 * @return if targets are successfully unbound.
	 */
	protected abstract boolean unbindImpl( T targets );


	/**
	 * Executes the query and binds the result to the target. This method must be
	 * called on the JavaFX application thread.
	 * 
	 * @param target
	 */
	public final void bind( T target )
	{
		try
		{
			// The query runs before binding; the target is recorded only when bindImpl reports
			// success, and update only runs while at least one target is recorded.
			if ( bindImpl( executeQuery() , target ) )
			{
				targets.add( target );
			}
		}
		catch ( Exception e )
		{
			Logger.severe( getClass() , e );
		}
	}

	/**
	 * Unbind the target from the result of this query.
	 * 
	 * @param target
	 */
	public final void unbind( T target )
	{
		try
		{
			// The target stays recorded unless unbindImpl reports success.
			if ( unbindImpl( target ) )
			{
				targets.remove( target );
			}
		}
		catch ( Exception e )
		{
			Logger.severe( getClass() , e );
		}
	}


	/**
	 * The update interval in milliseconds, the default value is 5000. If the
	 * update interval is set to a value <= 0 the query will be executed once and
	 * clients must call <code>update</code>.
	 * 
	 * @param updateInterval
	 *            rate in milliseconds.
	 */
	public final void setUpdateInterval( long updateInterval )
	{
		try
		{
			// The field is set before scheduling because scheduleTask reads it. Zero or less
			// cancels the timer but keeps existing bindings; further refreshes then need update.
			this.updateInterval = updateInterval;
			if ( updateInterval > 0 )
			{
				scheduleTask();
			}
			else
			{
				cancelTask();
			}
		}
		catch ( Exception e )
		{
			Logger.severe( getClass() , e );
		}
	}

	/**
	 * Ignored unless pausing is enabled. Hiding cancels the timer; showing restarts it only for a
	 * positive interval, and the first run comes one full interval later.
	 */
	public void setViewActive( boolean active )
	{
		if ( isPauseWhenViewDeactivated() )
		{
			if ( active && getUpdateInterval() > 0 )
			{
				scheduleTask();
			}
			else
			{
				cancelTask();
			}
		}
	}


	/**
	 * Executes the query and updates all target bindings.
	 */
	public final void update()
	{
		// Until a target is bound, calls from the timer or from clients do nothing.
		if ( isBound() )
		{
			updateImpl();
		}
	}


	/**
	 * The default implementation executes this query. It does NOT bind the
	 * result to the targets. This method may execute outside of a Platform
	 * thread.
	 */
	protected final void updateImpl()
	{
		try
		{
			S data = executeQuery();
			if ( data != null )
			{
				updateObservableValues( data );
			}
		}
		catch ( Exception e )
		{
			Logger.severe( getClass() , e );
		}
	}


	/**
	 * Utility method for binding a <code>Property</code> to an
	 * <code>ObservableValue</code>.
	 * 
	 * @param target
	 *            must not be <code>null</code>!
	 * @param observable
	 *            must not be <code>null</code>!
	 */
	protected void bind( Property<?> target , ObservableValue<?> observable )
	{
		// The casts succeed only when the observable came from createObservableValueFor for a
		// property of the same kind. The wrapper classes are themselves properties of that kind;
		// any other pairing throws ClassCastException.
		if ( target instanceof BooleanProperty )
		{
			( ( BooleanProperty ) target )
					.bind( ( ObservableValue<? extends Boolean> ) ( BooleanProperty ) observable );
		}
		else if ( target instanceof IntegerProperty )
		{
			( ( IntegerProperty ) target )
					.bind( ( ObservableValue<? extends Number> ) ( IntegerProperty ) observable );
		}
		else if ( target instanceof FloatProperty )
		{
			( ( FloatProperty ) target )
					.bind( ( ObservableValue<? extends Number> ) ( FloatProperty ) observable );
		}
		else if ( target instanceof LongProperty )
		{
			( ( LongProperty ) target )
					.bind( ( ObservableValue<? extends Number> ) ( LongProperty ) observable );
		}
		else if ( target instanceof DoubleProperty )
		{
			( ( DoubleProperty ) target )
					.bind( ( ObservableValue<? extends Number> ) ( DoubleProperty ) observable );
		}
		else if ( target instanceof StringProperty )
		{
			( ( StringProperty ) target )
					.bind( ( ObservableValue<? extends String> ) ( StringProperty ) observable );
		}
		else
		{
			( ( ObjectProperty ) target )
					.bind( ( ObservableValue<? extends Object> ) ( ObjectProperty ) observable );
		}
	}


	/**
	 * Utility method that depending on the type of <code>Property</code> creates
	 * an <code>ObservableValue</code>.
	 * 
	 * @param property
	 * @return an instance of <code>ObservableValue</code>.
	 */
	protected ObservableValue<?> createObservableValueFor(
			final Property<?> property )
	{
		// The wrappers created here are written later by setObservableValue, which also requires
		// the JavaFX thread.
		assert ( Platform.isFxApplicationThread() );
		ObservableValue<?> observable = null;
		if ( property instanceof BooleanProperty )
		{
			observable = new ReadOnlyBooleanWrapper();
		}
		else if ( property instanceof IntegerProperty )
		{
			observable = new ReadOnlyIntegerWrapper();
		}
		else if ( property instanceof FloatProperty )
		{
			observable = new ReadOnlyFloatWrapper();
		}
		else if ( property instanceof LongProperty )
		{
			observable = new ReadOnlyLongWrapper();
		}
		else if ( property instanceof DoubleProperty )
		{
			observable = new ReadOnlyDoubleWrapper();
		}
		else if ( property instanceof StringProperty )
		{
			observable = new ReadOnlyStringWrapper();
		}
		else
		{
			observable = new ReadOnlyObjectWrapper();
		}
		return observable;
	}


	/**
	 * Utility method that sets the value of a <code>ObservableValue</code>.
	 * 
	 * @param observable
	 *            must not be <code>null</code>!
	 * @param value
	 */
	protected void setObservableValue( ObservableValue<?> observable , Object value )
	{
		assert ( Platform.isFxApplicationThread() );
		// The branch order matches the wrappers made by createObservableValueFor. A Number is
		// converted directly, and 3.9 becomes 3 for an integer. Other values are parsed from text,
		// so "42" becomes 42. Text that does not parse throws NumberFormatException out of this
		// method.
		if ( observable instanceof BooleanProperty )
		{
			// parseBoolean yields true only for "true" in any case; "1" or "Y" give false.
			if ( value != null )
			{
				// Parse the value from its text form
				( ( BooleanProperty ) observable ).set( Boolean.parseBoolean( value.toString() ) );
			}
			else
			{
				( ( BooleanProperty ) observable ).set( Boolean.FALSE );
			}
		}
		else if ( observable instanceof FloatProperty )
		{
			if ( value instanceof Number )
			{
				( ( FloatProperty ) observable ).set( ( ( Number ) value )
						.floatValue() );
			}
			else
			{
				// Parse the value from its text form
				( ( FloatProperty ) observable ).set( null == value ? 0f
						: Float.valueOf( value.toString() ) );
			}
		}
		else if ( observable instanceof IntegerProperty )
		{
			if ( value instanceof Number )
			{
				( ( IntegerProperty ) observable ).set( ( ( Number ) value )
						.intValue() );
			}
			else
			{
				// Parse the value from its text form
				( ( IntegerProperty ) observable ).set( null == value ? 0
						: Integer.valueOf( value.toString() ) );
			}
		}
		else if ( observable instanceof LongProperty )
		{
			if ( value instanceof Number )
			{
				( ( LongProperty ) observable ).set( ( ( Number ) value )
						.longValue() );
			}
			else
			{
				// Parse the value from its text form
				( ( LongProperty ) observable ).set( null == value ? 0L
						: Long.valueOf( value.toString() ) );
			}
		}
		else if ( observable instanceof DoubleProperty )
		{
			if ( value instanceof Number )
			{
				( ( DoubleProperty ) observable ).set( ( ( Number ) value )
						.doubleValue() );
			}
			else
			{
				// Parse the value from its text form
				( ( DoubleProperty ) observable ).set( null == value ? 0d
						: Double.valueOf( value.toString() ) );
			}
		}
		else if ( observable instanceof StringProperty )
		{
			( ( StringProperty ) observable ).set( null == value ? null : value
					.toString() );
		}
		else
		{
			( ( ObjectProperty ) observable ).set( value );
		}
	}


	/**
	 * @param data
	 */
	private final void updateObservableValues( final S data )
	{
		Runnable runnable = new Runnable() {

			@Override
			public void run()
			{
				updateObservableValuesImpl( data ); // Must run on JavaFX app thread!
			}
		};

		// Timer threads hand the work to the JavaFX thread. On the JavaFX thread it runs inline,
		// so bind sees the values before returning.
		if ( Platform.isFxApplicationThread() )
		{
			runnable.run();
		}
		else
		{
			Platform.runLater( runnable );
		}
	}

	/**
	 * Executes the query in a background task and waits for its result. The
	 * result is <code>null</code> if the task fails.
	 */
	private final S executeQuery()
	{
		S result = null;
		DatabaseQueryTask<S> task = null;

		// executeQueryImpl runs in a background task while the caller waits, so a call from bind
		// on the JavaFX thread blocks the UI until the query finishes.
		task = new DatabaseQueryTask<S>( "FxQuery" ,
				IRaptorTaskRunMode.TASKVIEWER , false , false ) {

			@Override
			public String getConnectionName()
			{
				return getFqConnectionName();
			}

			public String getQuery()
			{
				return "";
			}

			@Override
			protected S doWork() throws TaskException
			{
				return executeQueryImpl();
			}
		};


		RaptorTaskManager.getInstance().addTask( task );
		try
		{
			// Failures are only logged; the method then returns null.
			result = task.getResult();
		}
		catch ( Exception e )
		{
			Logger.severe( getClass() , e );
		}

		return result;
	}


	/**
	 * @return the dbUtil
	 */
	protected DBUtil getDBUtil()
	{
		return dbUtil;
	}

	/**
	 * Get the name of the connection associated with this <code>FxQuery</code>.
	 * 
	 * @return the name of the connection associated with this
	 *         <code>FxQuery</code> e.g. 'Local:sys@sid'.
	 */
	protected String getFqConnectionName()
	{
		return fqConnectionName;
	}

	/**
	 * Default update interval in milliseconds (5000).
	 */
	private long updateInterval = 5000L;


	/**
	 * Get the update interval (in milliseconds).
	 * 
	 * @return the update interval (in milliseconds).
	 */
	protected long getUpdateInterval()
	{
		return updateInterval;
	}

	private boolean pauseWhenViewDeactivated;


	public void setPauseWhenViewDeactivated( boolean pauseWhenViewDeactivated )
	{
		this.pauseWhenViewDeactivated = pauseWhenViewDeactivated;
	}

	protected boolean isPauseWhenViewDeactivated()
	{
		return pauseWhenViewDeactivated;
	}


	/**
	 * Timer task that controls the update interval.
	 */
	private FxQueryTask task;


	/**
	 * Cancel the current <code>TimerTask</code>.
	 */
	private void cancelTask()
	{
		if ( task != null )
		{
			task.cancel();
			task = null;
		}
	}

	/**
	 * Schedule the <code>TimerTask</code> that controls the update interval.
	 */
	private void scheduleTask()
	{
		// Cancelling first keeps at most one timer task per query. With the default 5000 the first
		// run is 5000 ms after scheduling, then every 5000 ms.
		cancelTask();
		task = new FxQueryTask( this );
		// All queries share one timer thread, and each run waits for its query, so a slow query
		// delays the others.
		SCHEDULER.schedule( task , updateInterval , updateInterval );
	}

	/**
	 * The timer that runs the periodic query updates.
	 */
	private static final Timer SCHEDULER = new Timer( "FxQuery Scheduler" );

	/**
	 * Timer task that controls the update interval.
	 */
	static class FxQueryTask extends TimerTask {

		/**
		 * The query to update.
		 */
		private FxQuery<?, ?> query;

		/**
		 * Update interval controller.
		 * 
		 * @param query
		 */
		public FxQueryTask( FxQuery<?, ?> query )
		{
			this.query = query;
		}

		/*
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run()
		{
			// Runs on the timer thread; updated values reach the JavaFX thread through
			// updateObservableValues.
			query.update();
		}

	}

	/**
	 * List of targets that this query should update.
	 */
	private List<T> targets = new ArrayList<T>();

	/**
	 * Returns the live list, not a copy.
	 */
	protected List<T> getTargets()
	{
		return targets;
	}


	private boolean isBound()
	{
		return !targets.isEmpty();
	}


}
