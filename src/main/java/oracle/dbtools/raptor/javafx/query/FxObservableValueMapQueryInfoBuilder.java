/*
 * Builder for the map-of-Property query info. `create()` returns a fresh builder, and
 * `createFxQueryInfo` turns the collected connection name, update interval and target map into a
 * `FxObservableValueMapQueryInfo`, whose constructor turns on pausing while the view is
 * deactivated.
 */
package oracle.dbtools.raptor.javafx.query;

import java.util.Map;

import javafx.beans.property.Property;

/**
 * Implementation of the builder pattern for a
 * <code>FxObservableValueMapQueryInfo</code>.
 *
 */
public class FxObservableValueMapQueryInfoBuilder
		extends FxQueryInfoBuilder<FxObservableValueMapQueryInfo, Property<?>>
{

	public static FxObservableValueMapQueryInfoBuilder create()
	{
		return new FxObservableValueMapQueryInfoBuilder();
	}

	/*
	 * @see
	 * oracle.dbtools.raptor.javafx.query.FxQueryInfoBuilder#createFxQueryInfo(
	 * String, long, Object)
	 */
	@Override
	public FxObservableValueMapQueryInfo createFxQueryInfo(
			String fqConnectionName , long updateInterval ,
			Map<String, Property<?>> target )
	{
		// Every info built here gets the target map as passed, with no copy or check.
		return new FxObservableValueMapQueryInfo( fqConnectionName ,
				updateInterval , target );
	}

}
