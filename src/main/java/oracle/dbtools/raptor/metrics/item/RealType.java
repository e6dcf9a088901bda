/*
 * Converts an object to a Double; null stays null.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.DXException;

public class RealType implements ValueType<Double> {

	@Override
	public Double toValue(Object obj) {
		Double ret = null;
		if (obj != null) {
			if (obj instanceof Number) {
				// Any Number, integer or decimal, is turned into a double through doubleValue.
				ret = ((Number) obj).doubleValue();
			} else {
				try {
					ret = Double.parseDouble(obj.toString());
				} catch (NumberFormatException e) {
					// Text that does not parse, such as 1.5x, raises DXException.
					throw new DXException("data conversion error",e);
				}
			}
		}
		return ret;
	}

}
