/*
 * Handles lists of enum constants, converting each item to and from its constant name and leaving
 * the default item to subclasses.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.List;

abstract class EnumListArchiver< T extends Enum<T> > extends ListArchiver<T> {

    private Class<T> enumType;

    EnumListArchiver( Class<T> enumType )
    {
        this.enumType = enumType;
    }

    @Override
    void verifyValue( ChartPropertyManagerImpl manager, List<T> value )
    {
        // Each item's runtime class must equal enumType exactly; the first mismatch throws
        // ClassCastException.
        for( T enumValue : value )
        {
            if( !enumValue.getClass().equals( enumType ) )
            {
                throw new ClassCastException();
            }
        }
    }

    /**
     * A name that matches no constant makes Enum.valueOf throw IllegalArgumentException.
     */
    T itemFromRep( String rep )
    {
        return Enum.valueOf( enumType, rep );
    }

    String repFromItem( T item )
    {
        return item.toString();
    }

    Class primitiveClass()
    {
        return enumType;
    }

    abstract Object getDefaultItem();
}
