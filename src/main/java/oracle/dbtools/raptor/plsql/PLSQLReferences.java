/*
 * Builds an info panel query listing every object that depends on the object bound to :OBJECT_ID,
 * directly or through a chain, by walking public_dependency from referenced to referencing ids and
 * joining all_objects.
 */
package oracle.dbtools.raptor.plsql;

public class PLSQLReferences extends InfoPanel{

	@Override
	public String query() {
		return query( dbVersion() );
	}	
	
	public static String query(int dbVersion) {
		return ""+
				"SELECT DISTINCT \n" +					
				"  'SQLDEV:LINK:'||owner||':'||object_type||':'/*||lpad(' ',4*l)*/||object_name||':oracle.dbtools.raptor.controls.grid.DefaultDrillLink' as NAME, \n"+
				"  owner, object_type TYPE, hier.object_id, status , "+
				"  decode(replace(object_type,' ','_'),'PACKAGE_BODY','PACKAGE',replace(object_type,' ','_')) type_link \n"+
				"  FROM sys.all_objects o,  \n" +
				"   (  \n" +
				"          SELECT object_id, level l, rownum ord \n" +    
				"             FROM public_dependency \n" + 
				"           CONNECT BY "+ (dbVersion>=100?"NOCYCLE":"") +" " +
				" PRIOR object_id = referenced_object_id \n" + 
				"           START WITH referenced_object_id = :OBJECT_ID  \n" +
				") hier WHERE hier.object_id = o.object_id \n" +
				"--ORDER BY ord \n";
	}
}
