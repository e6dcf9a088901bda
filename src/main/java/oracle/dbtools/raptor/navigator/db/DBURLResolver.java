/*
 * Lets implementers map a database schema object to a URL.
 */
package oracle.dbtools.raptor.navigator.db;

import java.net.URL;

import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

public abstract interface DBURLResolver
{
    public abstract URL resolveSchemaObject(Database database, SchemaObject schemaObject);
}
