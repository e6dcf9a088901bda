/*
 * Exports a table's rows as INSERT statements. An InsertFormatter reads from a select over the
 * table, with an optional filter, and the rows are wrapped in comment banners. Output streams to
 * _out when it is set; otherwise the text is collected in _sb and returned.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.format.InsertFormatter;
import oracle.dbtools.raptor.format.SQLFormatterWrapper;
import oracle.dbtools.raptor.utils.DBObject;

public class OracleDataDDL extends OracleObjectDDLManifest 
{
	/**
	 * Created on first use and never cleared, so repeated calls on one instance return all text
	 * collected so far.
	 */
	private StringBuilder _sb;
	/**
	 * Output goes to _out when it is set, flushed on every call; otherwise it accumulates in _sb.
	 * An IOException is rethrown unchecked so the export does not report success.
	 */
	private void write(String str)
	{
		try
		{
			if (_out != null)
			{
				_out.write(str);
				_out.flush();
			}
			else
			{
				if (_sb == null)
					_sb = new StringBuilder();
				_sb.append(str);
			}
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
	}
	public String doGetDDL(DBObject dbobj)
	{
		return doGetDDL(dbobj, (IRaptorTaskProgressUpdater) null);
	}
	
	public String doGetDDL(DBObject dbobj, IRaptorTaskProgressUpdater statusProvider)
	{
		InsertFormatter inf = new InsertFormatter();
		
		final String term = this.getTerm();
		// The schema prefix on the INSERT target follows the format setting, but the select always
		// reads schema-qualified.
		if (!_format.getSchema())
			inf.setTableName(DBUtil.addDoubleQuote(dbobj.getObjectName()));
		else
			inf.setTableName(DBUtil.addDoubleQuote(dbobj.getSchemaName()) + "." + DBUtil.addDoubleQuote(dbobj.getObjectName()));
	    // "where 1=1" lets the filter be appended with " and ": for a filter ID > 5 the query ends
	    // "where 1=1  and ID > 5".
	    String query = "select * from " + DBUtil.addDoubleQuote(dbobj.getSchemaName()) + "." + DBUtil.addDoubleQuote(dbobj.getObjectName()) + " where 1=1 ";  

	    String ddlFilter = null;
	    
		if (this.getFilter() != null)
		{
			query = query + " and " + this.getFilter();
			ddlFilter = "--   FILTER = " + this.getFilter() + term;
		}
		else
			ddlFilter = "--   FILTER = none used" + term;
		
		//execute with no binds.
		inf.setDataProvider(new SQLFormatterWrapper(dbobj.getConnectionName(), query));

		try
		{
			write(term + "---------------------------------------------------" + term);
			write("--   DATA FOR TABLE " + dbobj.getObjectName() + term);
			write(ddlFilter);
			write( "---------------------------------------------------" + term);
			
			// The rows go straight to _out through the formatter, not through write.
			inf.print(_out, statusProvider);
			write(term + "---------------------------------------------------" + term);
			write("--   END DATA FOR TABLE " + dbobj.getObjectName() + term);
			write( "---------------------------------------------------" + term);
		}
		finally
		{
			inf.close();
		}
		
		// Returns "" when nothing was collected in _sb.
		return _sb != null ? _sb.toString() : "";
	}

	public String doGetDDLScript(DBObject dbobj)
	{
		return doGetDDLScript(dbobj, (IRaptorTaskProgressUpdater) null);
	}
	
	public String doGetDDLScript(DBObject dbobj, IRaptorTaskProgressUpdater statusProvider)
	{
		return doGetDDL(dbobj, statusProvider);
	}

	@Override
	protected Map<String, String> getObjectBinds(String schema, String objectName)
	{
		// Binds OWNER to the schema and TYPE to TABLE; objectName is not bound.
		Map<String, String> r = new HashMap<String, String>();
		r.put("OWNER", schema);		
		r.put("TYPE", "TABLE");
		
		return r;
	}
}
