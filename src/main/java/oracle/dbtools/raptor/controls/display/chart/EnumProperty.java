/*
 * Lets an enum constant supply a label object for itself.
 */
package oracle.dbtools.raptor.controls.display.chart;

public interface EnumProperty {

    public Object label();
}
