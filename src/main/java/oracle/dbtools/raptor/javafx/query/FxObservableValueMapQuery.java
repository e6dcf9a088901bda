package oracle.dbtools.raptor.javafx.query;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

/**
 * A read-only query that allows to (un) bind the result of a query row to multiple
 * <code>Property</code> via a <code>Map</code>. The controller is responsible to
 * manage any <code>Property</code> list and provide a mapping to the SQL column
 * names.
 */
public class FxObservableValueMapQuery extends
		FxSingleRowQuery<Map<String, Property<?>>>
{

	/*
	 * @see
	 * oracle.dbtools.raptor.javafx.query.FxSingleRowQuery#FxSingleRowQuery(String
	 * query, String fqConnectionName)
	 */
	public FxObservableValueMapQuery( String query , String fqConnectionName )
	{
		super( query , fqConnectionName );
	}

	/*
	 * @see FxQuery#bindImpl(Object, Object)
	 */
	@Override
	protected boolean bindImpl( Map<String, Object> data ,
			Map<String, Property<?>> targets )
	{

		// Get the ObservableValue for this set of Property...
		int count = 0;
		// Observables are created once per column label and kept, so a second target map using the
		// same label shares the existing observable.
		final Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap(
				data , targets );
		for ( final String columnLabel : targets.keySet() )
		{
			final Property<?> target = targets.get( columnLabel );
			final ObservableValue<?> observable = observableValueMap
					.get( columnLabel );
			if ( observable != null )
			{
				// ... bind the two together!
				bind( target , observable );
				count++;
			}
		}
		// Values are pushed only when something was bound; an empty target map returns false, and
		// FxQuery then does not record it.
		if ( count > 0 )
		{
			// Writes the row into every stored observable, not just the ones created for these
			// targets.
			updateObservableValuesImpl( data );
			return true;
		}
		return false;
	}

	/*
	 * @see FxQuery#unbindImpl(Object)
	 */
	@Override
	protected boolean unbindImpl( Map<String, Property<?>> targets )
	{
		int count = 0;
		// The observables stay in the map after unbinding, so a later bind reuses them.
		final Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();
		for ( final String columnLabel : targets.keySet() )
		{
			final Property<?> target = targets.get( columnLabel );
			if ( observableValueMap.get( columnLabel ) != null )
			{
				// An unbound property keeps the last value it received.
				target.unbind();
				count++;
			}
		}
		return false;
	}

	/*
	 * @see FxQuery#updateObservableValuesImpl(Object)
	 */
	@Override
	protected void updateObservableValuesImpl( Map<String, Object> data )
	{
		updateObservableValueMap( data );
	}

	/**
	 * Get a mapping between the <code>Property</code> names and their
	 * <code>ObservableValue</code>'s.
	 * 
	 * @param data
	 *            query result (
	 *            <code>null<code> not allowed).
	 * @param targets
	 *            Map of <code>Property</code>'s (
	 *            <code>null<code> is not allowed).
	 * @return the <code>Map</code> of <code>ObservableValue</code>
	 */
	private Map<String, ObservableValue<?>> getObservableValueMap(
			final Map<String, Object> data ,
			final Map<String, Property<?>> targets )
	{
		final Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();
		for ( final String columnLabel : targets.keySet() )
		{
			final Property<?> target = targets.get( columnLabel );
			// The observable's type follows the first target property seen for a label; later
			// targets with that label reuse it.
			if ( null == observableValueMap.get( columnLabel ) )
			{
				observableValueMap.put( columnLabel ,
						createObservableValueFor( target ) );
			}
		}
		return observableValueMap;
	}

	/**
	 * Update the map of <code>ObservableValue</code> from the query result.
	 * 
	 * @param data
	 *            the query result row.
	 */
	private void updateObservableValueMap( Map<String, Object> data )
	{
		// Must run on the JavaFX thread because the observables feed properties bound in the UI.
		assert ( Platform.isFxApplicationThread() );
		assert ( data != null );
		final Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();
		// Labels absent from the row get null, which setObservableValue turns into false, 0 or
		// null by type.
		for ( final String columnLabel : observableValueMap.keySet() )
		{
			setObservableValue( observableValueMap.get( columnLabel ) ,
					data.get( columnLabel ) );
		}
	}

	/**
	 * A mapping between the <code>Property</code> names and their
	 * <code>ObservableValue</code>'s.
	 */
	private Map<String, ObservableValue<?>> observableValueMap = new HashMap<String, ObservableValue<?>>();

	/**
	 * Get the mapping between the <code>Property</code> names and their
	 * <code>ObservableValue</code>'s.
	 * 
	 * @return the <code>observableValueMap</code>.
	 */
	private Map<String, ObservableValue<?>> getObservableValueMap()
	{
		return observableValueMap;
	}

}
