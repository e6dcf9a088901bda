/*
 * Adds a family of property definitions to a map keyed by PropertyType, using the raw PropertyDef
 * type.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

abstract class PropertyGroup {
    abstract void register(Map<PropertyType, PropertyDef> propertyDefs);
}
