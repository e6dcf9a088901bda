package oracle.dbtools.raptor.javafx.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a query info: its connection, update interval, SQL text and the targets of the result
 * columns.
 *
 * @param <I> the query info
 * @param <V> the type of a target
 */
public abstract class FxQueryInfoBuilder<I extends FxQueryInfo<?, ?>, V>
{
	private String fqConnectionName;
	private long updateInterval = 5000L;
	private String query;
	private final Map<String, V> targets = new LinkedHashMap<String, V>();

	public abstract I createFxQueryInfo( String fqConnectionName , long updateInterval , Map<String, V> target );

	public FxQueryInfoBuilder<I, V> connection( String fqConnectionName )
	{
		this.fqConnectionName = fqConnectionName;
		return this;
	}

	public FxQueryInfoBuilder<I, V> updateInterval( long updateInterval )
	{
		this.updateInterval = updateInterval;
		return this;
	}

	public FxQueryInfoBuilder<I, V> query( String query )
	{
		this.query = query;
		return this;
	}

	/**
	 * Binds the column of that label to the target.
	 */
	public FxQueryInfoBuilder<I, V> bind( String columnLabel , V target )
	{
		targets.put( columnLabel , target );
		return this;
	}

	public I build()
	{
		I info = createFxQueryInfo( fqConnectionName , updateInterval , new LinkedHashMap<String, V>( targets ) );
		info.setQuery( query );
		return info;
	}
}
