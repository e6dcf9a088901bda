/*
 * Exports one APEX application as text. It looks up the application's workspace, sets up the OWA
 * CGI environment, runs apex_util.export_application, then reads the htp page buffer back as a
 * CLOB through getOWA. A failed read is kept in lastOWAException so getDDL can rethrow it. The
 * object's bind dictionary must hold APPLICATION_ID and gains WORKSPACE_ID. getIds is a separate
 * lookup from owner, application name and workspace name to both ids.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

public class OracleApex implements IObjectDDL{
	
	/**
	 * Cleared at the start of every getOWA call and set only when its statement fails, so getDDL
	 * can rethrow the cause when getOWA returns null.
	 */
	private SQLException lastOWAException;

	public OracleApex() {
		super();
	}

	@Override
	public String getCopyDDL(BasicDBObject dbobj) throws Exception {
		return null;
	}

	@Override
	public String getDDL(BasicDBObject dbobj) throws Exception {
		
		String appSGID = getSGID(dbobj);
		
		// The export binds :WORKSPACE_ID from this same dictionary, so the workspace lookup must
		// run before the export.
		dbobj.getDictionary().put("WORKSPACE_ID", appSGID);
		// Sets up the OWA CGI environment and the htp buffer line length before the export writes
		// its output through htp.
		String owaInit = "declare "+
				 " nm     owa.vc_arr;"+
		    		   "    vl     owa.vc_arr;"+
		    		   "    begin "+
		    		   "  nm(1) := 'WEB_AUTHENT_PREFIX';"+
		    		   "  vl(1) := 'WEB$';"+
		    		   "  owa.init_cgi_env( 1, nm, vl );"+
		    				     "  sys.htp.htbuf_len := 84;"+
		    					 "  end;";

		DBUtil  dbutil = DBUtil.getInstance(dbobj.getConnectionName());		
		// A step that fails has been reported (DBUtil); there is then no export to read.
		if (!dbutil.execute(owaInit,dbobj.getDictionary())
				|| !dbutil.execute("begin apex_util.export_application(p_application_id=>:APPLICATION_ID,p_workspace_id=>:WORKSPACE_ID); end; ", dbobj.getDictionary())) {
			throw dbutil.getLastException();
		}
		// the result is the buffer 
		String result =  getOWA(dbobj);
		if (result == null && lastOWAException != null) {
			throw lastOWAException;
		}
		// Keeps the text from the first blank line on, including that "\n\n". With no blank line,
		// indexOf gives -1 and substring throws.
		return result.substring(result.indexOf("\n\n"));
	}
	

	/**
	 * Returns the single workspace_id column for the application named by the APPLICATION_ID bind.
	 */
	private String getSGID(BasicDBObject dbobj) {
		
		return DBUtil.getInstance(dbobj.getConnectionName()).executeReturnOneCol("select workspace_id from apex_applications where application_id = :APPLICATION_ID",
 				dbobj.getDictionary());
	}

	/**
	 * Returns {application_id, workspace_id} for the schema owner, application name and workspace
	 * name. Both stay null when the connection lock is not obtained, when the query fails, or when
	 * no row matches, because getString then throws and the catch returns the untouched array.
	 */
	public String[] getIds(DBObject dbobj, String application, String workspace) {
	
		String[] result = new String[2]; // null null (app_id & wksp_id)
		Map bindMap = new HashMap();
		ResultSet rs = null;
		bindMap.put( "OWNER", dbobj.getSchemaName() );
		bindMap.put( "APPLICATION_NAME", application);
		bindMap.put( "WORKSPACE_NAME", workspace);
		String sql="select application_id, workspace_id from apex_applications where owner = :OWNER and application_name = :APPLICATION_NAME  and workspace = :WORKSPACE_NAME ";

		String conName = dbobj.getConnectionName();
		Connections connections = Connections.getInstance();
		if ( connections.lock( conName ) ) {
			try {
				rs = DBUtil.getInstance( conName ).executeQuery( sql, bindMap );	
				rs.next();
				result[0]=rs.getString(1);
				result[1]=rs.getString(2);
			} catch(Exception e) {
				return result;
			}
			finally {
				DBUtil.closeResultSet( rs );
				// Also runs on the catch's early return, so a lock once taken is always released.
				connections.unlock( conName );
			}
		}
		return result;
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
	public void setFilter(String filter) {

	}

	@Override
	public String getScriptDDL(BasicDBObject dbobj) throws Exception {
		return getDDL(dbobj);
	}

	@Override
	public String getGrantsDDL(BasicDBObject dbobj) throws Exception {
		return null;
	}

	/**
	 * Reads the whole htp page buffer into one string, or logs the SQLException, stores it in
	 * lastOWAException and returns null.
	 */
	public String getOWA(BasicDBObject dbobj) {
		CallableStatement pstmt = null; 
		String apex = null;
		lastOWAException = null;
        try {  	
            // GET_PAGE takes l_num as the most lines to return and sets it to the number it
            // filled; each line is appended to a temporary CLOB that is bound to the OUT
            // parameter.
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
            // Logs the first stack frame as the message and the exception as the cause.
            Logger.getLogger( getClass().getName() ).log( Level.WARNING,  sqlException.getStackTrace()[ 0 ].toString(), (Throwable)sqlException );
            lastOWAException = sqlException;
        }
        finally {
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
