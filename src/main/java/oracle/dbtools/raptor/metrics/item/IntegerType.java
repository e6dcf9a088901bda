/*
 * Converts an object to a Long; null stays null.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.DXException;

public class IntegerType implements ValueType<Long> {

	@Override
	public Long toValue(Object obj) {
		Long ret = null;
		if (obj != null) {
			if (obj instanceof Number) {
				// Any Number is cut down through longValue, so 2.9 becomes 2.
				ret = ((Number) obj).longValue();
			} else {
				try {
					ret = Long.parseLong(obj.toString());
				} catch (NumberFormatException e) {
					// Text that does not parse, such as 12a, raises DXException instead of
					// returning null.
					throw new DXException("data conversion error",e);
				}
			}
		}
		return ret;
	}

}
