/*
 * Builds the text fragments for generated data-load scripts from an import property map. addUser
 * and getSchema read the connection user and target schema, caching the user back into the
 * properties. The addDoubleQuote overloads quote names only for an existing table. getField and
 * the two field generators turn column types into loader field clauses, and formatTableColumns
 * does the same through registered type formatters. The line-ending helpers and getConfig handle
 * output newlines and loading saved import settings from XML.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.net.URLFileSystem;

public class ImportGenHelper {

	Logger LOGGER = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Prefixes str with the quoted schema only when both user and schema are known and differ, so
	 * objects in the user's own schema stay unqualified; for example, user SCOTT with schema HR
	 * gives the quoted HR, a dot, then str. A failed metadata lookup is swallowed and leaves user
	 * null, which skips the prefix.
	 */
	public final static String addUser(ImportProperties properties, String str) {
		String user = (String)properties.get(ImportKeys.CONNECTION_USER);
		DBObject dbo = (DBObject) properties.get(ImportKeys.DBOBJECT);
		if(user == null && dbo != null) {
			String connection = ((DBObject) properties.get(ImportKeys.DBOBJECT)).getConnectionName();
			try {
				user = Connections.getInstance().getConnection(connection).getMetaData().getUserName();
				// Caching the user saves a metadata round trip on later calls with the same
				// properties.
				properties.put(ImportKeys.CONNECTION_USER, user);
			} catch (Exception e) {}
		}
		String schema = null;
		if(dbo != null) {
			schema = (String)properties.get(ImportKeys.OBJECT_SCHEMA);
			// An explicit OBJECT_SCHEMA property takes precedence over the DBObject's own schema.
			if(schema == null) {
				schema = ((DBObject) properties.get(ImportKeys.DBOBJECT)).getSchemaName();
			}
		}
		if(user != null && schema != null && !user.equals(schema)) {
			
			str = DBUtil.addDoubleQuote(schema) + "." + str;
		}
		return str;
	}
	
	/**
	 * Without a DBObject the connection user stored in the properties stands in for the schema.
	 */
	public final static String getSchema(ImportProperties properties) {
		String user = (String)properties.get(ImportKeys.CONNECTION_USER);
		DBObject dbo = (DBObject) properties.get(ImportKeys.DBOBJECT);
		if(user == null && dbo != null) {
			String connection = ((DBObject) properties.get(ImportKeys.DBOBJECT)).getConnectionName();
			try {
				user = Connections.getInstance().getConnection(connection).getMetaData().getUserName();
				properties.put(ImportKeys.CONNECTION_USER, user);
			} catch (Exception e) {}
		}
		String schema = null;
		schema = (String)properties.get(ImportKeys.OBJECT_SCHEMA);
		if(schema == null && dbo != null) {
			schema = ((DBObject) properties.get(ImportKeys.DBOBJECT)).getSchemaName();
		}
		if(dbo == null) {
			return user;
		} else {
		return ((DBObject) properties.get(ImportKeys.DBOBJECT)).getSchemaName();
		}
	}
	
	/**
	 * With addOuterQuotes the quotes are backslash-escaped so the name can sit inside an already
	 * quoted string; if the quoted form is "ABC", the leading quote gains a backslash and the
	 * trailing quote is replaced by backslash plus quote, giving \"ABC\". Names are left untouched
	 * unless IS_EXISTING_TABLE is set.
	 */
	public final static String addDoubleQuote(ImportProperties properties, String str, boolean addOuterQuotes) {
		if(properties.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
			String quoted = DBUtil.addDoubleQuote(str);
			if(addOuterQuotes && quoted.startsWith("\"")) {
				str = "\\" + quoted.substring(0,quoted.length()-1) + "\\\"";
			} else {
				str = quoted;
			}
		} 
		return str;
	}
	
	public final static String addDoubleQuote(ImportProperties properties, String str) {
		if(properties.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
			str = DBUtil.addDoubleQuote(str);
		} 
		return str;
	}

	protected final static String translateEOL(ImportProperties properties, String str) {
		// Carriage returns are dropped first so that CRLF input does not end up with doubled
		// terminators after the LF replacement.
		str = str.replaceAll("\\r", "");
		ImportDataFormat idf = (ImportDataFormat)properties.get(ImportKeys.IMPORT_DATA_FORMAT);
		String newLine = idf.getRecordTerminatorValue((String)properties.get(ImportKeys.FILEOUTNEWLINE));
		String newLineDefault = idf.getRecordTerminatorValue(idf.getRecordTerminator());
		// Fall back to the format's terminator when none is set or it refers to the import file
		if(newLine == null || BaseDataFormat.isRecordTerminatorImportFile(newLine)) {
			newLine = newLineDefault;
		}
		// Every remaining LF becomes the chosen record terminator text.
		str = str.replaceAll("\\n", newLine);
		return str;
	}
	
	protected final static String dos(String str) {
		str = str.replaceAll("\\r", ""); // clean up nix bias
		// For example, "a\r\nb" first becomes "a\nb" and then "a\r\nb" again, while a bare "a\nb"
		// also becomes "a\r\nb".
		str = str.replaceAll("\\n", "\r\n"); // then use CRLF line endings
		return str;
	}
	
	protected final static String nix(String str) {
		return str.replaceAll("\\r", "");
	}
	
	/**
	 * The URL is opened as the local file it names.
	 */
	public final static ImportProperties getConfig(URL url) throws IOException {
		ImportXMLUtil xmlutil = new ImportXMLUtil();
        xmlutil.setImport(true);
		InputStream in = null;
		in = new FileInputStream(new File(URLFileSystem.getPlatformPathName(url)));
		try {
			xmlutil.parseXML(in, true);
		} finally {
			in.close();
		}
		return xmlutil.getProperties();
	}	
	
	protected final static String[] formatTableColumns(ImportProperties properties) {
		return formatTableColumns(properties, false);
	}
	
	protected final static String[] formatTableColumns(ImportProperties properties, boolean addOuterQuotes) {
		String[] scolumns=null;
		String type;
		// SELECTED_COLUMNS must be present, since its length sizes the result array.
		Column[] columns = (Column[]) properties.get(ImportKeys.SELECTED_COLUMNS);
        scolumns = new String[columns.length];
        for(int i=0; i<columns.length; i++) {
        	type = columns[i].getType();
	        ITypeFormattor dff = DataTypeFormatterRegistry.getInstance().getFormattor(type.toUpperCase());
			if(dff != null) {
				// The locale is applied only to a type-specific formatter; the VARCHAR2 fallback
				// keeps whatever locale it already has.
				dff.setLocale((Locale)properties.get(ImportKeys.LOCALE));
			} else {
				// in case of missing column types, use VARCHAR2 which is default
				dff = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
			}
			dff.isAddDoubleQuote(addOuterQuotes);
			scolumns[i] = dff.formatColumn(columns[i]);
		}
        return scolumns;
	}
	
    protected final static void genControlFileFields(ArrayList<String> fields, ImportProperties properties, boolean isExcelLoader) {
    	// Emits one field per table column, in the table's column order.
    	Column[] columns = ((GenericTable) properties.get(ImportKeys.TABLE)).getColumns();
		for(Column column:columns) {
			fields.add(getField(properties, isExcelLoader, column));
		}
	}
    
    /**
     * Adds fields only when the load file's column order differs from the table's; if every
     * position matches, nothing is added. When a mismatch is found, fields are emitted in
     * load-file order and load fields with no column are skipped. isSingleFile is passed on as the
     * outer-quote flag.
     */
    protected final static void genFieldsFromLoadFile(ArrayList<String> fields, ImportProperties properties, boolean isExcelLoader, boolean isSingleFile) {
		boolean orderChanged = false;
		Column[] columns = null;
		LoadFile lf = (LoadFile) properties.get(ImportKeys.LOAD_FILE);

		GenericTable genericTable = (GenericTable) properties.get(ImportKeys.TABLE);
		if(genericTable != null) {
			 columns = genericTable.getColumns();
		} else {
			return;
		}
        int i = 0;
		Column column;
         // Positions are compared one to one with the table columns, and a load field without a
         // column still advances the index.
         for(LoadField lf1:(List<LoadField>) (List) lf.getFields()) {
        	column = lf1.getColumn();
	         if(column != null && !(columns[i]).getName().equals(column.getName())) {
		         orderChanged = true;
	        	 break;
	         }
	         i++;
       }
       if(orderChanged) {
      	 for(LoadField lf1:(List<LoadField>) (List) lf.getFields()) {
      		column = lf1.getColumn();
	         if(column != null) {
	        	fields.add(getField(properties, isExcelLoader, column, isSingleFile));
	         }
		 }
       }
    }
	protected final static String getField(ImportProperties properties, boolean isExcelLoader, Column column) {
		return getField(properties, isExcelLoader, column, false);
	}
	
	protected final static String getField(ImportProperties properties, boolean isExcelLoader, Column column, boolean addOuterQuotes) {
		String charNum = (String)properties.get(ImportKeys.CHARNUMCHARACTERS);		
		// use the configured character length only when it is purely numeric
		boolean numcharchar = false;
		if(charNum != null && charNum.length() != 0) {
			// Stripping digits must leave nothing, so "120" is used as the length while "12a" is
			// ignored.
			if(charNum.replaceAll("[0-9]*","").equals("")) {
				numcharchar = true;
			}
		}
		String field;
		// The field clause depends on the upper-cased type; for an existing table named AMOUNT of
		// type NUMBER, the clause is just the quoted name.
		String s = column.getType().toUpperCase();
		String quoteDesc = addOuterQuotes?"\\\"": "\"";
		switch(s) {
		case "CHAR":
		case "NCHAR":		
			// For Excel loads the column's own precision is the length; otherwise the numeric
			// CHARNUMCHARACTERS value is used, and failing that a fixed maximum.
			if(isExcelLoader) { 
		    	field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + column.getPrecision() + ")";
			} else if(numcharchar) {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + charNum + ")";
			} else {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(2000)";
			}
			break;
		case "VARCHAR2":
		case "NVARCHAR2":
			if(isExcelLoader) { 
		    	field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + column.getPrecision() + ")";
			} else if(numcharchar) {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + charNum + ")";
			} else {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(32767)";
			}
			break;
		case "DATE":
		    // When a format is present it is appended in quotes, and the quotes are escaped when
		    // addOuterQuotes is set.
		    if(column.getFormat() == null) {
		    	field = addDoubleQuote(properties, column.getName(), addOuterQuotes) + " DATE";
		    } else {
		    	field = addDoubleQuote(properties, column.getName(), addOuterQuotes) + " DATE " + quoteDesc + column.getFormat() + quoteDesc;
		    }
			break;
		case "TIMESTAMP":
			if(column.getFormat() == null) {
				field = addDoubleQuote(properties, column.getName(), addOuterQuotes) + " TIMESTAMP";
			} else {
				field = addDoubleQuote(properties, column.getName(), addOuterQuotes) + " TIMESTAMP " + quoteDesc + column.getFormat() + quoteDesc;
			}
			break;
		case "CLOB":
			if(numcharchar) {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + charNum + ")";
			} else {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(32767)";
			}
			
			break;
		case "NUMBER":
		case "INTEGER":
		case "FLOAT":
			field = addDoubleQuote(properties, column.getName(), addOuterQuotes);
			break;
		default:
			// Any other type is loaded as character data, 4000 long unless a numeric length is
			// configured.
			if(numcharchar) {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(" + charNum + ")";
			} else {
				field =  addDoubleQuote(properties, column.getName(), addOuterQuotes) + " CHAR(4000)";
			}
		}
		return field;
	}

}
