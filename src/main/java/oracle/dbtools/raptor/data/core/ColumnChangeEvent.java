/*
 * Carries a column change and which aspect of it changed, as one of the listed kinds. The column
 * slot comes from the base event; the kind is held here.
 */
package oracle.dbtools.raptor.data.core;

import oracle.dbtools.data.model.Column;

public class ColumnChangeEvent  extends ColumnEvent{
    private Type _type;

    /**
     * Without an explicit kind, the event is reported as a MAPPING change.
     */
    public ColumnChangeEvent(Column column) {
        this(column, Type.MAPPING);
    }
    
    public ColumnChangeEvent(Column column, Type type) {
        super();
        setColumn(column);
        setType(type);
    }


    public void setType(Type type) {
        this._type = type;
    }

    public Type getType() {
        return _type;
    }
    
    public static enum Type {
    	MAPPING,
    	NAME,
    	DATATYPE,
    	PRECISION,
    	SCALE,
    	FORMAT,
    	DATA;
    }
}
