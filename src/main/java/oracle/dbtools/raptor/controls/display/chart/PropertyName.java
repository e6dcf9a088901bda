/*
 * Builds dotted keys for archived properties. A root name comes from a PropertyType's toString().
 * Each add returns a new instance, so a root X plus element Y gives X.Y and the root stays X.
 */
package oracle.dbtools.raptor.controls.display.chart;

class PropertyName {
    private String name;
    
    PropertyName(PropertyType propertyType) {
        this.name = propertyType.toString();
    }
    
    private PropertyName(PropertyName parentName, Enum<?> element) {
        this.name = parentName.name + '.' + element.toString();
    }
    
    String get() {
        return name;
    }
    
    PropertyName add(Enum<?> element) {
        return new PropertyName(this, element);
    }
}
