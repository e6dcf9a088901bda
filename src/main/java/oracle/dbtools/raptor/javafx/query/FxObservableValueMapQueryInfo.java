package oracle.dbtools.raptor.javafx.query;

import java.util.Map;

import javafx.beans.property.Property;

/**
 * <code>FxObservableValueMapQueryInfo</code> is used to define a query and bind
 * the result to a <code>Map</code> of <code>Property</code>. This class is a
 * wrapper for a <code>FxQuery<FxObservableValueMapQuery, Map<String,
 * Property<?>></code> that adds administrative behavior (e.g. bind,
 * update, reconnect).
 */

public class FxObservableValueMapQueryInfo
		extends
		FxQueryInfo<FxObservableValueMapQuery, Map<String, Property<?>>>
{

	/*
	 * @see
	 * oracle.dbtools.raptor.javafx.query.FxQueryInfo#FxQueryInfo(String,
	 * long, T)
	 */
	FxObservableValueMapQueryInfo( String fqConnectionName , long updateInterval ,
			Map<String, Property<?>> target )
	{
		// Every map query info is created with pausing while the view is deactivated switched on.
		super( fqConnectionName , updateInterval , target );
		pauseWhenViewDeactivated( true );
	}

	/*
	 * @see
	 * oracle.dbtools.raptor.javafx.query.FxQueryInfo#createFxQuery(String,
	 * String)
	 */
	@Override
	protected FxObservableValueMapQuery createFxQuery(
			String fqConnectionName , String query )
	{
		// The argument order differs: this method takes the connection first, the query
		// constructor takes the query text first.
		return new FxObservableValueMapQuery( query , fqConnectionName );
	}

}
