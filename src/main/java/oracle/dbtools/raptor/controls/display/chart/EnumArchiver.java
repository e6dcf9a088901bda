/*
 * Archives a single enum property as the constant's text, taking the first of the supplied
 * constants as its default.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

class EnumArchiver< T extends Enum<T> > extends Archiver<T> {

    private Class<T> enumType;
    private T defaultValue;

    /**
     * The values array must be non-empty, since its first element becomes the default.
     */
    EnumArchiver( Class<T> enumType, T[] values )
    {
        this.enumType = enumType;
        this.defaultValue = values[ 0 ];
    }

    T load( PropertyName name, Map<String, String> data )
    {
        String value = data.get( name.get() );
        // A missing key yields null; text that names no constant makes Enum.valueOf throw
        // IllegalArgumentException.
        return value != null ? Enum.valueOf( enumType, value )
                             : null;
    }

    @Override
    void verifyValue( ChartPropertyManagerImpl manager, T value )
    {
        // The value's runtime class must equal enumType exactly, otherwise ClassCastException is
        // thrown.
        if( !value.getClass().equals( enumType ) )
        {
            throw new ClassCastException();
        }
    }

    T getDefault( ChartPropertyManagerImpl manager )
    {
        return defaultValue;
    }

    void save( PropertyName name, Map<String, String> data, T value )
    {
        data.put( name.get(), value.toString() );
    }

    Class primitiveClass()
    {
        return enumType;
    }
}
