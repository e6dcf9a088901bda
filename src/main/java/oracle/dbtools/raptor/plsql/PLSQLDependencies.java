/*
 * Builds the query for an info panel listing the objects that the object bound to :OBJECT_ID
 * depends on, directly or indirectly. It walks public_dependency with CONNECT BY and joins
 * all_objects for owner, type, id and status. query() passes the panel's dbVersion to the static
 * builder.
 */
package oracle.dbtools.raptor.plsql;

public class PLSQLDependencies extends InfoPanel {

    @Override
    public String query() {
        return query(dbVersion());
    }
	
    /**
     * NOCYCLE is added only when dbVersion is at least 100. Rows owned by SYS or SYSTEM and the
     * DUAL object are excluded. The ORDER BY sits inside an SQL comment, so row order is not
     * fixed.
     */
    static public String query(int dbVersion) {
    	return 
    	"SELECT DISTINCT \n" + 
   		"   'SQLDEV:LINK:'||b.owner||':'||b.object_type||':'/*||lpad(' ',4*l)*/||b.object_name||':oracle.dbtools.raptor.controls.grid.DefaultDrillLink' as NAME, \n" + 
   		"   b.owner, \n" + 
   		"   b.object_type TYPE, \n" + 
   		"   B.OBJECT_ID, \n" +
   		"   b.status,  \n" + 
   		"   replace(b.object_type,' ','_') type_link, \n" +

   		"   b.owner sdev_link_owner, \n" + 
   		"   b.object_name sdev_link_name, \n" + 
   		"   b.object_type sdev_link_type \n" +
    	"FROM \n" + 
   		"   sys.all_objects b, \n" + 
   		"   (SELECT object_id, referenced_object_id, level l, rownum ord \n" + 
    	"    FROM public_dependency \n" + 
   		"    START WITH object_id = :OBJECT_ID \n" + 
   		"    CONNECT BY " + (dbVersion >= 100 ? "NOCYCLE" : "") +
   		" PRIOR referenced_object_id = object_id) c \n" + 
    	"WHERE b.object_id = c.referenced_object_id \n" + 
    	"AND b.owner NOT IN ('SYS', 'SYSTEM') \n" + 
    	"AND b.object_name <> 'DUAL' \n" + 
	    "--order by ord \n"
	    ;
	}

}
