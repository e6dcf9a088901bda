/*
 * Exports one page of an APEX application as text, in the same order as the whole-application
 * export. It looks up the workspace, sets up the OWA CGI environment, runs
 * apex_util.export_application_page, then reads the htp buffer back through getOWA. The bind
 * dictionary must hold APPLICATION_ID and PAGE_ID and gains WORKSPACE_ID.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;

public class OracleApexPage implements IObjectDDL {

	/**
	 * Reset by each getOWA call and set only on its SQLException, so getDDL rethrows the real
	 * cause when the read returns null.
	 */
	private SQLException lastOWAException;

	@Override
	public String getCopyDDL(BasicDBObject dbobj) throws Exception {
		return null;
	}

	@Override
	public String getDDL(BasicDBObject dbobj) throws Exception {
		
		String appSGID = getSGID(dbobj);
		
		// Must come before the export, which binds :WORKSPACE_ID from this same dictionary.
		dbobj.getDictionary().put("WORKSPACE_ID", appSGID);
		// Sets up the OWA CGI environment and the htp buffer line length before the export writes
		// through htp.
		String owaInit = "declare "+
						 " nm     owa.vc_arr;"+
				    	 "    vl     owa.vc_arr;"+
				    	 "    begin "+
				    	 "  nm(1) := 'WEB_AUTHENT_PREFIX';"+
				    	 "  vl(1) := 'WEB$';"+
				    	 "  owa.init_cgi_env( 1, nm, vl );"+
				    	 "  sys.htp.htbuf_len := 84;"+
				    	 "  end;";
	
		DBUtil  dbutil = DBUtil.getInstance( dbobj.getConnectionName() );		
		// A step that fails has been reported (DBUtil); there is then no export to read.
		if (!dbutil.execute(owaInit,dbobj.getDictionary())
				|| !dbutil.execute("begin apex_util.export_application_page(p_application_id=>:APPLICATION_ID," +
				                                               "p_workspace_id=>:WORKSPACE_ID," +
				                                                "p_page_id=>:PAGE_ID); end; ", dbobj.getDictionary())) {
			throw dbutil.getLastException();
		}
		// the result is the buffer 
		String result =  getOWA(dbobj);
		if (result == null && lastOWAException != null) {
			throw lastOWAException;
		}
		// Drops everything before the first "\n\n". If it is absent, substring(-1) throws.
		return result.substring(result.indexOf("\n\n"));
	}

	/**
	 * Returns the single workspace_id column for the application named by the APPLICATION_ID bind.
	 */
	private String getSGID(BasicDBObject dbobj) {
		
		return DBUtil.getInstance(dbobj.getConnectionName()).executeReturnOneCol("select workspace_id from apex_applications where application_id = :APPLICATION_ID",
				 				dbobj.getDictionary());
	}

	@Override
	public String getGrantsDDL(BasicDBObject dbobj) throws Exception {
		return null;
	}

	@Override
	public String getDDL(BasicDBObject dbobj, String options)
			throws Exception {
		return null;
	}

	@Override
	public ArrayList<BasicDBObject> getSchemaObjects(Connection dbConn,
			String schemaName, String objectFilter) throws Exception {
		return null;
	}

	@Override
	public String getScriptDDL(BasicDBObject dbobj) throws Exception {
		return getDDL(dbobj);
	}

	@Override
	public void setFilter(String filter) {
		
	}
	
	/**
	 * Concatenates every line of the htp page buffer into one string, or returns null after
	 * logging and storing the SQLException.
	 */
	public String getOWA(BasicDBObject dbobj) {
		CallableStatement pstmt = null; 
		String apex = null;
		lastOWAException = null;
        try {  	
            // GET_PAGE takes l_num as the line limit and sets it to the count returned; the loop
            // appends each line to a temporary CLOB that is bound to the OUT parameter.
            pstmt = dbobj.getConnection().prepareCall( new StringBuilder().append( "declare " )
            		.append("   l_buf  varchar2(32767);")
            		.append("    l_clob CLOB;")
            		.append("    l_lines htp.htbuf_arr;")
            		.append("    l_num   number := 999999;" )
            		.append( "  begin " )
            		.append("   dbms_lob.createtemporary(l_clob, TRUE);" )
            		.append("    OWA.GET_PAGE(l_lines, l_num);")
            		.append("    for i in 1..l_num loop")
            		.append("      dbms_lob.append(l_clob,l_lines(i));")
            		.append("    end loop;")
            		.append("    ? := l_clob;" )
            		.append( " end;" ).toString() );
            pstmt.registerOutParameter( 1, java.sql.Types.CLOB );
            pstmt.execute();
            final Clob clob = pstmt.getClob( 1 );
            apex = clob.getSubString( 1, (int) clob.length() );
        }
        catch( SQLException sqlException ) {
            Logger.getLogger( getClass().getName() ).log( Level.WARNING,  sqlException.getStackTrace()[ 0 ].toString(), (Throwable)sqlException );
            lastOWAException = sqlException;
        }
        finally {
            // Close failures are swallowed so they cannot replace the result or the stored
            // exception.
            if ( pstmt != null ) {
                try {
                    pstmt.close();
                }
                catch( Exception e ) {}
            }
        }
        return apex;
	}

}
