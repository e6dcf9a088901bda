package oracle.dbtools.raptor.metrics.observable;

/**
 * Class providing static factory methods to create DX properties.
 * <p>
 * The returned property instances should be used as part of a standard FX
 * binding applied via the application GUI design tool or through programatic
 * binding using {@code javafx.beans.binding.Binding} API.
 */
public class DXObservables {
    /**
     * Returns a new {@code DXReal} property.
     *
     * @return the property
     */
    public static DXReal newDouble() {
        // Each factory call returns a new property with its own adapter. A property accepts only
        // one registerListener call until it is unregistered; a second call is logged and ignored.
        return new RealItemProperty();
    }

    /**
     * Returns a new {@code DXInteger} property.
     *
     * @return the property
     */
    public static DXInteger newLong() {
        return new IntegerItemProperty();
    }

    /**
     * Returns a new {@code DXReal} property which is the first derivative
     * of another property.
     *
     * @return the property
     */
    public static DXReal newDerivative() {
        // Same as newDerivative(1).
        return new DerivativeProperty(1);
    }


    /**
     * Returns a new {@code DXReal} property which is the <code>n</code>th derivative
     * of another property.
     *<p>
     * The value of {@code n} affects the amount of processing required to calculate derivatives.
     * Higher values of {@code n} may cause performance problems.
     *
     * @param n  derivative index
     * @return the property
     */
    public static DXReal newDerivative(int n) {
        // n is passed on unchanged. Larger n means more processing for each update.
        return new DerivativeProperty(n);
    }

    /**
     * Returns a new {@code DXString} property.
     *
     * @return the property
     */
    public static DXString newString() {
        return new StringItemProperty();
    }

    /**
     * Returns a new {@code DXBoolean} property.
     *
     * @return the property
     */
    public static DXBoolean newBoolean() {
        return new BooleanItemProperty();
    }

    /**
     * Returns a new {@code DXDateTime} property.
     *
     * @return the property
     */
    public static DXDateTime newDateTime() {
        return new DateTimeItemProperty();
    }

    /**
     * Returns a new {@code DXMap} property.
     *
     * @return the property
     */
    public static DXMap newMap() {
        return new MapItemProperty();
    }

    /**
     * Returns a new {@code DXList} property.
     *
     * @return the property
     */
    public static DXList newList() {
        return new ListItemProperty();
    }

    /**
     * Static factory methods only; this class is never instantiated.
     */
    private DXObservables() { }
}
