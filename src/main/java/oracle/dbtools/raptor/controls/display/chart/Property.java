/*
 * Pairs a value with the PropertyDef that describes it. The constructor throws
 * NullPointerException for a null value, so a newly built Property always holds a value.
 */
package oracle.dbtools.raptor.controls.display.chart;

class Property<T> {
    private PropertyDef<T> propertyDef;
    private T value;
    
    Property(PropertyDef<T> propertyDef, T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.propertyDef = propertyDef;
        this.value = value;
    }
    
    PropertyDef<T> propertyDef() {
        return propertyDef;
    }
    
    void set(T value) {
        if (this.value == null) {
            throw new NullPointerException();
        }
        this.value = value;
    }
    
    T get() {
        return value;
    }
}
