/*
 * Appends DDL from the in-process OracleDDLGenerator to a caller's buffer.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.util.Iterator;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.db.Database;
import oracle.javatools.db.Ddl;
import oracle.javatools.db.ora.OracleDDLGenerator;

public class OracleObjectDDLHelper 
{
	/**
	 * Appends nothing when there is no database or schema object. When the generated text is
	 * non-empty, it appends a notice line and then the text. On any exception it appends only the
	 * notice line.
	 */
	protected void generateOldWay( BasicDBObject dbobj, StringBuilder sb )
	{
		DBObject d = new DBObject(dbobj.getURL());
		Database db = d.getDatabase();

		try 
		{
			if ( db != null && d.getSchemaObject() != null ) 
			{
				OracleDDLGenerator gen = new OracleDDLGenerator( db );
				Ddl ddl = gen.getCreateDDL( d.getSchemaObject(), false, false );

				// Joins all DDL pieces in the order the key set yields them.
				Iterator i = ddl.keySet().iterator();
				StringBuilder ddlString = new StringBuilder();
				while ( i.hasNext() ) 
					ddlString.append( ddl.get( ( String ) i.next() ) );

				if ( ddlString.length() > 0 ) 
				{
					final String term = IEnvironmentConfig.Storage.getInstance().getString( "ENV_LINE_TERMINATOR" );
					sb.append( DDLResources.format( "DDLUseInternalGen", d.getObjectType(), d.getSchemaName(), d.getObjectName() ) + term );
					sb.append( ddlString + term );
				}
			}
		}
		catch( Exception e ) 
		{
			final String term = IEnvironmentConfig.Storage.getInstance().getString( "ENV_LINE_TERMINATOR" );
			sb.append( DDLResources.format( "DDLUseInternalGen", d.getObjectType(), d.getSchemaName(), d.getObjectName() ) + term );
		}
	}

}
