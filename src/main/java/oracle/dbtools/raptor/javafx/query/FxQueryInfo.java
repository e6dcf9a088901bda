package oracle.dbtools.raptor.javafx.query;

import javafx.application.Platform;

/**
 * Keeps one query bound to its target across connection changes: setting another connection
 * unbinds the query of the old one and binds a new query on the new one. Interval, pausing and
 * updates are passed on to the current query.
 *
 * @param <Q> the query
 * @param <T> the target the query result is bound to
 */
public abstract class FxQueryInfo<Q extends FxQuery<?, T>, T>
{
	private final T target;
	private String fqConnectionName;
	private long updateInterval;
	private boolean pauseWhenViewDeactivated;
	private String queryText;
	private Q query;

	protected FxQueryInfo( String fqConnectionName , long updateInterval , T target )
	{
		this.fqConnectionName = fqConnectionName;
		this.updateInterval = updateInterval;
		this.target = target;
	}

	/**
	 * Creates the query for a connection.
	 */
	protected abstract Q createFxQuery( String fqConnectionName , String query );

	public T getTarget()
	{
		return target;
	}

	/**
	 * Sets the SQL text and binds it on the current connection.
	 */
	public void setQuery( String queryText )
	{
		this.queryText = queryText;
		reconnect();
	}

	public void pauseWhenViewDeactivated( boolean pause )
	{
		pauseWhenViewDeactivated = pause;
		if ( query != null )
		{
			query.setPauseWhenViewDeactivated( pause );
		}
	}

	/**
	 * Moves the query to another connection; null only unbinds it.
	 */
	public void setFqConnectionName( String fqConnectionName )
	{
		this.fqConnectionName = fqConnectionName;
		reconnect();
	}

	public void setUpdateInterval( long updateInterval )
	{
		this.updateInterval = updateInterval;
		if ( query != null )
		{
			query.setUpdateInterval( updateInterval );
		}
	}

	public void update()
	{
		if ( query != null )
		{
			query.update();
		}
	}

	public void setViewActive( boolean active )
	{
		if ( query != null )
		{
			query.setViewActive( active );
		}
	}

	private void reconnect()
	{
		Runnable runnable = () -> {
			if ( query != null )
			{
				query.setUpdateInterval( 0 );
				query.unbind( target );
				query = null;
			}
			if ( fqConnectionName != null && queryText != null )
			{
				query = createFxQuery( fqConnectionName , queryText );
				query.setPauseWhenViewDeactivated( pauseWhenViewDeactivated );
				query.bind( target );
				query.setUpdateInterval( updateInterval );
			}
		};
		// Binding creates JavaFX observables, so it happens on the JavaFX thread.
		if ( Platform.isFxApplicationThread() )
		{
			runnable.run();
		}
		else
		{
			Platform.runLater( runnable );
		}
	}
}
