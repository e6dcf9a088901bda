package oracle.dbtools.raptor.metrics.sqlsource;

import oracle.dbtools.raptor.metrics.engine.AbstractSource;

/**
 * Define an source capable of executing SQL queries against Oracle.
 * 
 * Normally an instance of SQLSource should be used where the source uses a JDBC connection.
 */
public class SQLSource extends AbstractSource<SQLSourceType, SQLJobType,SQLOperationType> {

    /**
     * Create an SQLSourceType object to represent the Source.
     */
    @Override
    public SQLSourceType createTypeObject(ClassLoader classLoader) {
        SQLSourceType srcType = new SQLSourceType();
        initializeTypeObject(classLoader, srcType);
        return srcType;
    }    
    
    @Override
    protected void initializeTypeObject(ClassLoader classLoader, SQLSourceType typeObject) {
        super.initializeTypeObject(classLoader, typeObject);
        typeObject.setJobTypes(createTypeObjects(SQLJob.class, classLoader, typeObject));
        typeObject.setOperationTypes(createTypeObjects(SQLOperation.class, classLoader, typeObject));
    }

}
