/*
 * Marker interface with no members; implementing it adds no methods.
 */
package oracle.dbtools.raptor.controls.sqldialog;

public interface InheritXMLSpec {
}
