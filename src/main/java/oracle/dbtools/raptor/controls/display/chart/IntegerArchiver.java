package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

/**
 * Stores Integer property values as decimal strings in a string map.
 */
class IntegerArchiver extends Archiver<Integer> {

	/**
	 * Returns null when the key is absent. Text that is not a valid int makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	Integer load(PropertyName key, Map<String, String> propertyMap) {
		String value = propertyMap.get(key.get());
		return value != null ? Integer.parseInt(value) : null;
	}

	Integer getDefault(ChartPropertyManagerImpl propertyManager) {
		return 0;
	}

	/**
	 * Accepts any value.
	 */
	void verifyValue(ChartPropertyManagerImpl propertyManager, Integer value) {
	}

	/**
	 * Expects a non-null value, since it is unboxed before being written.
	 */
	void save(PropertyName key, Map<String, String> propertyMap, Integer value) {
		propertyMap.put(key.get(), Integer.toString(value.intValue()));
	}

	Class primitiveClass() {
		return Integer.class;
	}
}
