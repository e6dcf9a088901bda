/*
 * Converts a non-null object to a String through its toString.
 */
package oracle.dbtools.raptor.metrics.item;

public class StringType implements ValueType<String> {

	@Override
	public String toValue(Object obj) {
		return obj.toString();
	}

}
