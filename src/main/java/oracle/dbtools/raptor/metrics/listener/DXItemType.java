/*
 * Describes an item type by the class of its change values.
 */
package oracle.dbtools.raptor.metrics.listener;

public class DXItemType {
	private final Class<?> changeClass;

	public DXItemType(Class<?> changeClass) {
		this.changeClass = changeClass;
	}

	public Class<?> getChangeClass() {
		return changeClass;
	}
}
