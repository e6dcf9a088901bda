/*
 * Converts an arbitrary object to a Boolean, keeping null as null.
 */
package oracle.dbtools.raptor.metrics.item;

public class BooleanType implements ValueType<Boolean> {

	@Override
	public Boolean toValue(Object obj) {
		Boolean ret = null;
		if (obj != null) {
			if (obj instanceof Boolean) {
				ret = (Boolean) obj;
			} else {
				// Any text other than true, in any letter case, gives false.
				ret = Boolean.parseBoolean(obj.toString());
			}
		}
		return ret;
	}
}
