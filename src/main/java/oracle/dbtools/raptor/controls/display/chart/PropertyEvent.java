/*
 * Tells a listener whether the given property types, passed as varargs, were part of this change.
 */
package oracle.dbtools.raptor.controls.display.chart;

public interface PropertyEvent {
    boolean changed(PropertyType... propertyTypes);
}
