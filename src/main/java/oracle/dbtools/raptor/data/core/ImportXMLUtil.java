/*
 * Reads and writes an import configuration stored as XML, and checks a loaded configuration
 * against the current database object and input file. parseXML parses a document with a reusable
 * DOMParser. processNode then walks the IMPORT_TOOL root and passes each known section to a
 * process method, which fills a fresh ImportProperties map. saveConfigOptions goes the other way:
 * it writes the same sections, each value wrapped in CDATA, through the shared _out writer.
 * reconcileConfig must run after a parse, because it reads _isLoaded, _rootNodeName and the
 * properties; it then replaces connection, object, table, load file and column entries, builds the
 * data reader and preview gizmo, and returns an ExitCode carrying the highest severity found plus
 * the collected messages.
 */
package oracle.dbtools.raptor.data.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.readers.DataReadable;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.raptor.data.ui.ConfigException;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.data.ui.DataUIUtils;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.format.IFormatOptions;
import oracle.dbtools.raptor.format.Messages;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ImportXMLUtil {

	/**
	 * Line terminator written after the XML declaration by saveConfigOptions; reconcileConfig
	 * declares a local of the same name that shadows this field.
	 */
	private static String _term = "\n";
	Boolean _import = false;
	/**
	 * Set true by each parseXML overload once its attempt ends, including when the parse threw and
	 * was only logged, so it records that a parse was tried; reconcileConfig and
	 * reconcileConfigForShow stop with a severe code while it is false.
	 */
	boolean _isLoaded = false;

	/**
	 * Created on first use by getParser and then reset and reused for every later parse, so this
	 * class is not meant for parses running at the same time.
	 */
	private DOMParser _parser;
	/**
	 * Checked by every node loop in the parse methods; once true, each loop stops at its next
	 * iteration and leaves the remaining children unread.
	 */
	boolean _cancel = false;
	/**
	 * Replaced by processDataFormat whenever a data format section is read. parseXML does not
	 * clear it, so it keeps the value from the last parse that had that section; reconcileConfig
	 * uses it to choose the reader and page.
	 */
	private ImportDataFormat _dataFormat;
	GenericTable _table;
	/**
	 * Replaced by a new instance at the start of each parseXML call. getProperties hands out this
	 * same instance, so entries that reconcileConfig later puts are visible to whoever holds it.
	 */
	private ImportProperties _iProps;
	/**
	 * Name of the first child of the parsed document. It is reset to null before each parse and
	 * written by the first processNode or processNodeGetFile call, and the reconcile methods
	 * compare it with IMPORT_TOOL.
	 */
	private String _rootNodeName;
	/**
	 * Open only while saveConfigOptions runs; the out helpers write through it, so they must not
	 * be called outside a save.
	 */
	private OutputStreamWriter _out;
	/**
	 * Both stay null until reconcileConfig gets far enough to create them from the reconciled load
	 * file.
	 */
	private DataReadable _datareader;
	private DataPreviewGizmo _dataGizmo;
	
	
	

	/**
	 * Keys of values that can be read from an XML node.
	 */

	private enum XML_KEYS {
/*0*/		COLUMN, 
/*1*/		COLUMN_REFERENCE, 
/*2*/		CONVERSION_ERRORS, 
/*3*/		COMMENT, 
/*4*/		CONNECTION_SETTINGS, 
/*5*/		DATE_MASK_DATE, 
/*6*/		DATE_MASK_TIMESTAMP, 
/*7*/		DATE_MASK_TIMESTAMPTZ, 
/*8*/		DATE_MASK_TIMESTAMPLTZ, 
/*9*/		DEFAULT,
/*10*/		EXTERNAL_OPTIONS_SETTINGS, 
/*11*/		FIELD, 
/*12*/		FIELD_LENGTH, 
/*13*/		FIELD_NAME, 
/*14*/		FILE_COLUMNS, 
/*15*/		FILE_FIELDS, 
/*16*/		FILE_SETTINGS, 
/*17*/		FORMAT, 
/*18*/		IMPORT_TOOL, 
/*19*/		IS_BLANK_COLS, 
/*20*/		IS_CLEANUP_TEST_NEEDED, 
/*21*/		IS_COPY_LOG, 
/*22*/		IS_COPY_BAD, 
/*23*/		IS_DROP_BAD_AND_LOG, 
/*24*/		IS_DWCS, 
/*25*/      IS_SOURCE_OSS,
/*26*/		IS_TRUNCATE_COLS, 
/*27*/		LOAD_METHOD_SETTINGS, 
/*28*/		LOCALE, 
/*29*/		MATCH, 
/*30*/		MISSING_FIELDS, 
/*31*/		NULL_ROWS, 
/*32*/		NULLABLE, 
/*33*/      OSS_CREDENTIAL,
/*34*/		OSS_PATH, 
/*35*/		PRECISION, 
/*36*/		REJECT_LIMIT, 
/*37*/		SCALE, 
/*38*/		SOURCE_COL_ID, 
/*39*/		SOURCE_COL_NAME, 
/*40*/		TABLE_COL_NAME, 
/*41*/		TRIM, 
/*42*/		TRUNCATE_COLS, 
/*43*/		TYPE, 
/*44*/		USE_REJECT_LIMIT, 
/*45*/		USE_VALIDATE, 
/*46*/		USE_VALIDATE_LIMIT, 
/*47*/		VALIDATE_LIMIT
		
	};
	
    /**
     * Keeps one parser for the object's lifetime, resetting it between documents. Each call
     * installs a resolver that answers every external entity or DTD request with an empty reader,
     * so the parser reads nothing in place of the referenced resource.
     */
    private DOMParser getParser() {
        if (_parser == null) {
            _parser = new DOMParser();
        } else {
            _parser.reset();
        }
        _parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return _parser;
    }

    /**
     * Unlike the other two reader overloads, only the parse is inside the try. An exception thrown
     * while walking the document therefore reaches the caller, and in that case _isLoaded is not
     * set true.
     */
    public void parseXML(InputStreamReader r, boolean verbose, String path) {
        DOMParser parser = getParser();
        parser.setPreserveWhitespace(false);
        // Every parse starts with a fresh property set and a cleared root name.
        _iProps = new ImportProperties();
        _rootNodeName = null;
        try {
        parser.parse(r);
        } catch (Exception e) {
           Logger.warn(getClass(), e);
        }
        processNode(parser.getDocument(), verbose);
        _isLoaded = true;
    }

    /**
     * Both the parse and the walk sit in one try: a failure is logged, _iProps keeps whatever
     * sections were read before it, and _isLoaded still becomes true.
     */
    public void parseXML(InputStream r, boolean verbose) {
        DOMParser parser = getParser();
        parser.setPreserveWhitespace(false);
        _iProps = new ImportProperties();
        _rootNodeName = null;
        try {
            parser.parse(r);
            processNode(parser.getDocument(), verbose);
        } catch (Exception e) {
            Logger.warn(getClass(), e);
        }
        _isLoaded = true;
    }

    /**
     * Same flow as the stream overload, reading characters from a reader instead of bytes.
     */
    public void parseXML(InputStreamReader r, boolean verbose) {
        DOMParser parser = getParser();
        parser.setPreserveWhitespace(false);
        _iProps = new ImportProperties();
        _rootNodeName = null;
        try {
            parser.parse(r);
            processNode(parser.getDocument(), verbose);
        } catch (Exception e) {
            Logger.warn(getClass(), e);
        }
        _isLoaded = true;
    }    
    /*
     * get value of the xml node for the given key
     */
	public String getNodeValue(Node node, XML_KEYS key) {
		// The element name is the enum constant's name, since XML_KEYS does not override toString;
		// for example XML_KEYS.FIELD_NAME looks up a child named FIELD_NAME.
		return XMLHelper.getNodeValue(node, key.toString());
	}

	
    /*
     * get value of the xml node for the given key
     */
    public String getNodeValue(Node node, ImportKeys key) {
        // The element name comes from the ImportKeys constant's toString.
        return XMLHelper.getNodeValue(node, key.toString());
    }

	/**
	 * get properties object
	 * 
	 * @return ImportProperties
	 */
	public ImportProperties getProperties() {
		return _iProps;
	}

	/**
	 * get property String from object
	 * 
	 * @return String
	 */
	public String getPropertyValue(ImportKeys key) {
		// Returns null when the key is absent; a stored value that is not a String makes the cast
		// throw ClassCastException.
		return (String) _iProps.get(key);
	}

	/**
	 * get property int from object
	 * 
	 * @return int
	 */
	public int getPropertyValueInt(ImportKeys key) {
		// Absent keys give -1, which is distinct from the 0 that convertPosInt stores for an empty
		// element; a stored value that is not an Integer makes the cast throw.
		return (_iProps.get(key) == null) ? -1 : (Integer) _iProps.get(key);
	}

	/**
	 * get property boolean from object
	 * 
	 * @return boolean
	 */
	public boolean getPropertyValueBoolean(ImportKeys key) {
		// Absent keys give false; a stored value that is not a Boolean makes the cast throw.
		return (_iProps.get(key) == null) ? false : (Boolean) _iProps.get(key);
	}

	/**
	 * get property value as object from object
	 * 
	 * @return
	 */
	public Object getPropertyValueObject(ImportKeys key) {
		return _iProps.get(key);
	}

	/**
	 * Returns the root element name of the most recently parsed file, or null before any parse.
	 */
	public String getTool() {
		// A result other than IMPORT_TOOL means the sections were skipped by processNode.
		return _rootNodeName;
	}

	/**
	 * parse xml
	 * @param parser
	 * @param verbose
	 */
    private void processNode(Node parser, boolean verbose) {
        // The first call receives the Document and later calls receive an element, so the same
        // loop dispatches both the root's siblings and the root's own sections.
        NodeList childs = parser.getChildNodes();
        // Only the first call of each parse records the root element name. Later calls, including
        // the recursive one for the IMPORT_TOOL element, skip this check. If the root is not
        // exactly IMPORT_TOOL (this check is case-sensitive), nothing is read, and reconcileConfig
        // later reports the name kept here.
        if (_rootNodeName == null) {
            // The first child of the document is taken as the root, so a document that begins with
            // a comment or processing instruction stores that node's name here and reads no
            // sections.
            _rootNodeName = childs.item(0).getNodeName();
            if (!childs.item(0).getNodeName()
                    .equals(XML_KEYS.IMPORT_TOOL.toString())) {
                return;
            }
        }
        // Section names match case-insensitively and unknown elements are ignored. Sections are
        // handled in document order, and that order matters: FILE_FIELDS needs LOAD_FILE from
        // FILE_SETTINGS, column references need FILE_COLUMNS, and the external options read
        // IS_SOURCE_OSS. A section that appears twice overwrites the values from its first
        // occurrence.
        for (int i = 0; i < childs.getLength() && !_cancel; i++) {
            if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(ImportKeys.DBOBJECT.toString())) {
                processDbObject(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName().
                    equalsIgnoreCase(XML_KEYS.CONNECTION_SETTINGS.toString())) {
                processConnection(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName().
                    equalsIgnoreCase(XML_KEYS.FILE_SETTINGS.toString())) {
                processFileObject(childs.item(i), verbose);
            } else if (childs.item(i)
                    .getNodeName()
                    .equalsIgnoreCase(ImportKeys.IMPORT_DATA_FORMAT.toString())) {
                processDataFormat(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(XML_KEYS.FILE_FIELDS.toString())) {
                processFileFields(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(ImportKeys.FILE_COLUMNS.toString())) {
                processFileColumns(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(ImportKeys.TABLE_COLUMNS.toString())) {
                processTableColumns(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(ImportKeys.SELECTED_COLUMNS.toString())) {
                processSelectedColumns(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(ImportKeys.SELECTABLE_COLUMNS.toString())) {
                processSelectableColumns(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(XML_KEYS.LOAD_METHOD_SETTINGS.toString())) {
                processLoadMethod(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(XML_KEYS.MATCH.toString())) {
                processMatch(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName().
                    equalsIgnoreCase(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString())) {
                processExternalOptions(childs.item(i), verbose);
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(XML_KEYS.LOCALE.toString())) {
                // Each locale part that is missing or the text "null" becomes an empty string, so
                // a LOCALE element with only a language gives a locale with empty country and
                // variant.
                _iProps.put(ImportKeys.LOCALE, new Locale(notNull(getNodeValue(childs.item(i), ImportKeys.LANGUAGE)),
                        notNull(getNodeValue(childs.item(i), ImportKeys.COUNTRY)), notNull(getNodeValue(childs.item(i), ImportKeys.VARIANT))));
            } else if (childs.item(i).getNodeName()
                    .equalsIgnoreCase(XML_KEYS.IMPORT_TOOL.toString())) {
                // Recursing into the IMPORT_TOOL element is what reaches the sections; at this
                // point _rootNodeName is already set, so the root check does not run again.
                processNode(childs.item(i), verbose);
            }
        }
    }

	/**
	 * Missing name or user become empty strings, and a missing IS_DWCS becomes false, matching
	 * saveConfigOptions, which writes that flag only when it is true.
	 */
	private void processConnection(Node n, boolean verbose) {
		if (n != null) {
			String cName = notNull(getNodeValue(n, ImportKeys.CONNECTION_NAME));
			String cUser = notNull(getNodeValue(n, ImportKeys.CONNECTION_USER));
            boolean isMerged = convertBoolean(getNodeValue(
                    n, ImportKeys.IS_DWCS));
			_iProps.put(ImportKeys.CONNECTION_NAME, cName);
			_iProps.put(ImportKeys.CONNECTION_USER, cUser);
            _iProps.put(ImportKeys.IS_DWCS, isMerged);
		}
	}

	/**
	 * Read Db Object from xml file and set values in properties
	 * @param n
	 * @param verbose
	 */
	public void processDbObject(Node n, boolean verbose) {
		// Builds a navigator URL from the connection, schema and object type, then appends the
		// object name, and stores the DBObject built from that URL. Missing parts become empty
		// strings rather than null.
		if (n != null) {
			String connName = notNull(XMLHelper.getNodeValue(n,
					ImportKeys.OBJECT_CONNECTION.toString()));
			String type = notNull(XMLHelper.getNodeValue(n,
					ImportKeys.OBJECT_TYPE.toString()));
			String schema = notNull(XMLHelper.getNodeValue(n,
					ImportKeys.OBJECT_SCHEMA.toString()));
			String name = notNull(XMLHelper.getNodeValue(n,
					ImportKeys.OBJECT_NAME.toString()));
			URL u = DBURLFormatHelper.getURL("sqldev.nav", connName,
					null, schema, type);
 			u = DBURLFormatHelper.getURL(u, name);
			DBObject o = new DBObject(u);
			_iProps.put(ImportKeys.DBOBJECT, o);
		}
	}
	/**
	 * Read File object from xml file and set values in properties
	 * @param n
	 * @param verbose
	 */
	public void processFileObject(Node n, boolean verbose) {
		// IS_SOURCE_OSS decides which path builds the LoadFile: the OSS path together with its
		// credential, or the local FILE_PATH. For OSS sources FILE_PATH is not stored, so the
		// one-argument reconcileConfig passes null as the input file.
		if (n != null) {
            boolean isOss = convertBoolean(XMLHelper.getNodeValue(n,
                     ImportKeys.IS_SOURCE_OSS.toString()));
            _iProps.put(ImportKeys.IS_SOURCE_OSS, isOss);
            LoadFile f=null;
            if (isOss) {
                _iProps.put(ImportKeys.OSS_PATH, notNull(
                        XMLHelper.getNodeValue(n, ImportKeys.OSS_PATH.toString())));
                _iProps.put(ImportKeys.OSS_CREDENTIAL, notNull(
                        XMLHelper.getNodeValue(n, ImportKeys.OSS_CREDENTIAL.toString())));
                f = new LoadFile(notNull(
                        XMLHelper.getNodeValue(n, ImportKeys.OSS_PATH.toString())));
            } else {
                _iProps.put(ImportKeys.FILE_PATH, notNull(
                        XMLHelper.getNodeValue(n, ImportKeys.FILE_PATH.toString())));
                f = new LoadFile(notNull(XMLHelper.getNodeValue(n,
                    ImportKeys.FILE_PATH.toString())));
            }
            _iProps.put(ImportKeys.LOAD_FILE, f);
		}
	}

    /**
     * Read Data format from xml file and set values in properties
     * 
     * @param n
     * @param verbose
     */
    public void processDataFormat(Node n, boolean verbose) {
        // Each call builds a new ImportDataFormat and replaces _dataFormat. Numeric settings go
        // through convertPosInt, so a non-numeric value throws NumberFormatException and ends the
        // walk of the document.
        if (n != null) {
            String format = notNull(XMLHelper.getNodeValue(n,
                    ImportKeys.DATA_FORMAT.toString()));

            _dataFormat = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD,
                    format);
            _dataFormat.setEncoding(notNull(XMLHelper.getNodeValue(n,
                    ImportKeys.ENCODING.toString())));

            _dataFormat.setUsePreviewLimit(convertBoolean(XMLHelper.getNodeValue(n,
                    ImportKeys.USE_PREVIEW_LIMIT.toString())));

            _dataFormat.setPreviewLimit(convertPosInt(XMLHelper.getNodeValue(n,
                    ImportKeys.PREVIEW_LIMIT.toString())));

            _dataFormat.setUseMaxLength(convertBoolean(XMLHelper.getNodeValue(n,
                    ImportKeys.USE_MAX_LENGTH.toString())));

            _dataFormat.setMaxLength(convertPosInt(XMLHelper.getNodeValue(n,
                    ImportKeys.MAX_LENGTH.toString())));

            _dataFormat.setPageId(convertPosInt(XMLHelper.getNodeValue(n,
                    ImportKeys.PAGEID.toString())));

            _dataFormat.setWorksheet(notNull(XMLHelper.getNodeValue(n,
                    ImportKeys.WORKSHEET_NAME.toString())));

            // Header, delimiter, enclosure and terminator values are read only when the options of
            // this format support them; for other formats those elements are ignored even when
            // present.
            IFormatOptions fmtOptions = _dataFormat.getOptions();
            if (fmtOptions.isHeaderOptionSupported()) {

                _dataFormat.isHeader(convertBoolean(XMLHelper.getNodeValue(n,
                                    ImportKeys.IS_HEADER.toString())));

                _dataFormat.setHeaderLocation(convertPosInt(XMLHelper.getNodeValue(
                                    n, ImportKeys.HEADER_LOCATION.toString())));
            }

            _dataFormat.setSkipRows(convertPosInt(XMLHelper.getNodeValue(n,
                    ImportKeys.SKIP_ROWS.toString())));

            if (fmtOptions.isDelimiterSupported()) {
                String delim = ImportDataFormat
                        .getDelimiterFromConfigValue(notNull(XMLHelper
                        .getNodeValue(n, ImportKeys.DELIMITER.toString())));
                // A delimiter that maps to null or an empty string falls back to a comma.
                if (delim == null || delim.isEmpty()) {
                    delim = ",";
                }
                _dataFormat.setDelimiter(delim);
            }

            if (fmtOptions.isEnclosuresSupported()) {

                _dataFormat.setEnclosureLeft(ImportDataFormat
                        .getEnclosureFromConfigValue(notNull(XMLHelper
                                .getNodeValue(n,
                                        ImportKeys.ENCLOSURE_LEFT.toString()))));

                _dataFormat.setEnclosureRight(ImportDataFormat
                        .getEnclosureFromConfigValue(notNull(XMLHelper
                                .getNodeValue(n,
                                        ImportKeys.ENCLOSURE_RIGHT.toString()))));

                _dataFormat.isEnclosureRightDouble(convertBoolean(XMLHelper.getNodeValue(
                                        n, ImportKeys.IS_ENCLOSURE_RIGHT_DOUBLE.toString())));
            }

            if (fmtOptions.isLineTerminatorSupported()) {
                _dataFormat.setRecordTerminator(ImportDataFormat
                        .getRecordTerminatorFromConfigValue(notNull(XMLHelper
                                .getNodeValue(n, ImportKeys.RECORD_TERMINATOR.toString()))));
            }
            // The same object is kept both in _dataFormat and in the properties.
            _iProps.put(ImportKeys.IMPORT_DATA_FORMAT, _dataFormat);
        }
    }

	/**
	 * Read Fields from xml file and set values in loadfile
	 * @param n
	 * @param verbose
	 */
	public void processFileFields(Node n, boolean verbose) {
		// Works only when FILE_SETTINGS came earlier in the document and stored LOAD_FILE;
		// otherwise the fields section is dropped without any message.
		LoadFile f = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		if (f != null) {
			f.setFields(getFields(n.getChildNodes()));
		}
	}

	public void processFileColumns(Node n, boolean verbose) {
		// The columns are kept exactly as written in the file; reconcileConfig later rebuilds this
		// entry from the fields actually found in the input.
		_iProps.put(ImportKeys.FILE_COLUMNS, getColumns(n.getChildNodes()));
	}

	public void processTableColumns(Node n, boolean verbose) {
		_iProps.put(ImportKeys.TABLE_COLUMNS, getColumns(n.getChildNodes()));
	}

	public void processSelectedColumns(Node n, boolean verbose) {
		// The references are resolved against FILE_COLUMNS, so the file columns section must come
		// earlier in the document or every entry stays null.
		_iProps.put(ImportKeys.SELECTED_COLUMNS,
				getColumnsFromReference(n.getChildNodes()));
	}

	public void processSelectableColumns(Node n, boolean verbose) {
		_iProps.put(ImportKeys.SELECTABLE_COLUMNS,
				getColumnsFromReference(n.getChildNodes()));
	}

	/**
	 * The array has one slot per child node, not per FIELD element, and each FIELD lands at its
	 * child index; for children [FIELD, comment, FIELD] the result is [f0, null, f2]. A missing or
	 * non-numeric FIELD_LENGTH makes Integer.parseInt throw NumberFormatException, since notNull
	 * turns a missing value into an empty string.
	 */
	private LoadField[] getFields(NodeList nl) {
		LoadField[] fields = new LoadField[nl.getLength()];
		for (int i = 0; i < nl.getLength() && !_cancel; i++) {
			if (nl.item(i).getNodeName()
					.equalsIgnoreCase(XML_KEYS.FIELD.toString())) {
				LoadField f = new LoadField();
				f.setName(notNull(getNodeValue(nl.item(i), XML_KEYS.FIELD_NAME)));
				f.setLength(Integer.parseInt(notNull(getNodeValue(nl.item(i),
						XML_KEYS.FIELD_LENGTH))));

				fields[i] = f;
			}
		}
		return fields;
	}

	/**
	 * As in getFields, slots for child nodes that are not COLUMN elements stay null.
	 * SOURCE_COL_ID, PRECISION and SCALE must each hold an integer, or parseInt throws on the
	 * empty string that notNull gives for a missing value.
	 */
	private Column[] getColumns(NodeList nl) {
		Column[] cols = new Column[nl.getLength()];
		for (int i = 0; i < nl.getLength() && !_cancel; i++) {
			if (nl.item(i).getNodeName()
					.equalsIgnoreCase(XML_KEYS.COLUMN.toString())) {
				Column c = new Column();
				c.setName(notNull(getNodeValue(nl.item(i),
						XML_KEYS.TABLE_COL_NAME)));
				c.setSourceColumnName(notNull(getNodeValue(nl.item(i),
						XML_KEYS.SOURCE_COL_NAME)));
				String id = notNull(getNodeValue(nl.item(i),
						XML_KEYS.SOURCE_COL_ID));
				c.setSourceColID(Integer.parseInt(id));
				
				// TYPE, DEFAULT, FORMAT and COMMENT skip notNull, so whatever getNodeValue returns
				// for them is stored unchanged.
				c.setType(getNodeValue(nl.item(i), XML_KEYS.TYPE));
				id = notNull(getNodeValue(nl.item(i), XML_KEYS.PRECISION));
				c.setPrecision(Integer.parseInt(id));
				id = notNull(getNodeValue(nl.item(i), XML_KEYS.SCALE));
				c.setScale(Integer.parseInt(id));

				c.setDefault(getNodeValue(nl.item(i), XML_KEYS.DEFAULT));
				c.setFormat(getNodeValue(nl.item(i), XML_KEYS.FORMAT));

				c.setComment(getNodeValue(nl.item(i), XML_KEYS.COMMENT));
				id = notNull(getNodeValue(nl.item(i), XML_KEYS.NULLABLE));
				// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
				// NULLABLE or a value such as "yes" makes the column not nullable.
				c.setNullable(Boolean.parseBoolean(id));

				cols[i] = c;
			}
		}
		return cols;
	}

	/**
	 * Each COLUMN_REFERENCE is resolved by its SOURCE_COL_NAME to the first file column with the
	 * same source name. The stored entry is that same Column object, not a copy. The reference's
	 * own TABLE_COL_NAME and SOURCE_COL_ID are not read, and references without a match leave
	 * their slot null.
	 */
	private Column[] getColumnsFromReference(NodeList nl) {
		Column[] cols = new Column[nl.getLength()];
		for (int i = 0; i < nl.getLength() && !_cancel; i++) {
			String srcName = notNull(getNodeValue(nl.item(i),
					XML_KEYS.SOURCE_COL_NAME));
			Column[] allCols = (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS);
			if (nl.item(i).getNodeName()
					.equalsIgnoreCase(XML_KEYS.COLUMN_REFERENCE.toString())
					&& (allCols != null)) {
				Column[] cc = (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS);
				for (Column c : cc) {
					String name = c.getSourceColumnName();
					if (name != null && name.equals(srcName)) {
						cols[i] = c;
						break;
					}
				}
			}
		}
		return cols;
	}

	/**
	 * Missing integers become 0, missing flags false and missing names empty strings, so every key
	 * in this section is stored even when its element is absent.
	 */
	public void processLoadMethod(Node n, boolean verbose) {
		if (n != null) {
			int loadMethod = convertPosInt(getNodeValue(n,
					ImportKeys.LOAD_METHOD));
			String stagingTableName = notNull(getNodeValue(n,
					ImportKeys.STAGING_TABLE_NAME));
			boolean bDropStagingTable = convertBoolean(getNodeValue(n,
					ImportKeys.DROP_STAGING_TABLE));

			boolean useExistingTable = convertBoolean(getNodeValue(n,
					ImportKeys.IS_EXISTING_TABLE));
			String tableName = notNull(getNodeValue(n, ImportKeys.TABLE_NAME));
			boolean useLoadLimit = convertBoolean(getNodeValue(n,
					ImportKeys.USE_LOAD_LIMIT));
			int loadLimit = convertPosInt(getNodeValue(n,
					ImportKeys.LOAD_LIMIT));

			boolean sendToWorksheet = convertBoolean(getNodeValue(n,
					ImportKeys.SEND_TO_WORKSHEET));

			_iProps.put(ImportKeys.LOAD_METHOD, loadMethod);
			_iProps.put(ImportKeys.STAGING_TABLE_NAME, stagingTableName);
			_iProps.put(ImportKeys.DROP_STAGING_TABLE, bDropStagingTable);
			_iProps.put(ImportKeys.IS_EXISTING_TABLE, useExistingTable);
			_iProps.put(ImportKeys.TABLE_NAME, tableName);
			_iProps.put(ImportKeys.USE_LOAD_LIMIT, useLoadLimit);
			_iProps.put(ImportKeys.LOAD_LIMIT, loadLimit);
			_iProps.put(ImportKeys.SEND_TO_WORKSHEET, sendToWorksheet);
		}
	}

	/**
	 * A missing MATCH_BY_TYPE element is stored as 0.
	 */
	public void processMatch(Node n, boolean verbose) {
		if (n != null) {
			int matchType = convertPosInt(getNodeValue(n,
					ImportKeys.MATCH_BY_TYPE));
			_iProps.put(ImportKeys.MATCH_BY_TYPE, matchType);
		}
	}

	/**
	 * IS_SOURCE_OSS is read from the properties, so it reflects FILE_SETTINGS only when that
	 * section appeared earlier; otherwise the source is treated as local and the directory options
	 * below are read as well.
	 */
	private void processExternalOptions(Node n, boolean verbose) {
		boolean oss = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
		boolean cart = _iProps.getValueBoolean(ImportKeys.IS_CART);

		// The shared options are read and stored for every source, with the same defaults as
		// elsewhere: 0 for numbers, false for flags and empty strings for masks.
		int conversionError = convertPosInt(getNodeValue(n, ImportKeys.CONVERSION_ERRORS));
		String dateMaskDate = notNull(getNodeValue(n, ImportKeys.DATE_MASK_DATE));
		String dateMaskTimestamp = notNull(getNodeValue(n,
				ImportKeys.DATE_MASK_TIMESTAMP));
		String dateMaskTimestampTz = notNull(getNodeValue(n,
				ImportKeys.DATE_MASK_TIMESTAMPTZ));
		String dateMaskTimestampLTz = notNull(getNodeValue(n,
				ImportKeys.DATE_MASK_TIMESTAMPLTZ));
		boolean isBlankCols = convertBoolean(getNodeValue(n,
				ImportKeys.IS_BLANK_COLS));
		boolean isTruncateCols = convertBoolean(getNodeValue(n,
				ImportKeys.IS_TRUNCATE_COLS));
		int missingFields = convertPosInt(getNodeValue(n,
				ImportKeys.MISSING_FIELDS));
		int nullRows = convertPosInt(getNodeValue(n, ImportKeys.NULL_ROWS));
		boolean bUseRejectLimit = convertBoolean(getNodeValue(n,
				ImportKeys.USE_REJECT_LIMIT));
		int rejectLimit = convertPosInt(getNodeValue(n,
				ImportKeys.REJECT_LIMIT));
		int trim = convertPosInt(getNodeValue(n, ImportKeys.TRIM));
		boolean isCopyLog = convertBoolean(getNodeValue(n,
				ImportKeys.IS_COPY_LOG));
		boolean isCopyBad = convertBoolean(getNodeValue(n,
				ImportKeys.IS_COPY_BAD));
		boolean isDropBadAndLog = convertBoolean(getNodeValue(n,
				 ImportKeys.IS_DROP_BAD_AND_LOG));
		boolean useValidate = convertBoolean(getNodeValue(n,
				ImportKeys.USE_VALIDATE));
		boolean useValidLimit = convertBoolean(getNodeValue(n,
				ImportKeys.USE_VALIDATE_LIMIT));
		
		int validateLimit = convertPosInt(getNodeValue(n,
				ImportKeys.VALIDATE_LIMIT));
		
		_iProps.put(ImportKeys.CONVERSION_ERRORS, conversionError);
		_iProps.put(ImportKeys.DATE_MASK_DATE, dateMaskDate);
		_iProps.put(ImportKeys.DATE_MASK_TIMESTAMP, dateMaskTimestamp);
		_iProps.put(ImportKeys.DATE_MASK_TIMESTAMPTZ, dateMaskTimestampTz);
		_iProps.put(ImportKeys.DATE_MASK_TIMESTAMPLTZ, dateMaskTimestampLTz);
		_iProps.put(ImportKeys.IS_BLANK_COLS, isBlankCols);
		_iProps.put(ImportKeys.IS_TRUNCATE_COLS, isTruncateCols);
		_iProps.put(ImportKeys.MISSING_FIELDS, missingFields);
		_iProps.put(ImportKeys.NULL_ROWS, nullRows);
		_iProps.put(ImportKeys.USE_REJECT_LIMIT, bUseRejectLimit);
		_iProps.put(ImportKeys.REJECT_LIMIT, rejectLimit);
		_iProps.put(ImportKeys.TRIM, trim);
		_iProps.put(ImportKeys.IS_COPY_LOG, isCopyLog);
		_iProps.put(ImportKeys.IS_COPY_BAD, isCopyBad);
		_iProps.put(ImportKeys.IS_DROP_BAD_AND_LOG, isDropBadAndLog);
		_iProps.put(ImportKeys.USE_VALIDATE, useValidate);
		_iProps.put(ImportKeys.USE_VALIDATE_LIMIT, useValidLimit);
		_iProps.put(ImportKeys.VALIDATE_LIMIT, validateLimit);

		// Directory, bad, log, discard and generated-file settings apply only to local sources;
		// for OSS sources these keys keep no value from this section.
		if (!oss) {
			String dirPath = notNull(getNodeValue(n, ImportKeys.DIRPATH));
			String oraDirName = notNull(getNodeValue(n, ImportKeys.ORADIRNAME));
			boolean useBadFile = convertBoolean(getNodeValue(n,
					ImportKeys.USEBADFILE));
			String oraBadDirName=notNull(getNodeValue(n, ImportKeys.ORABADDIRNAME));
			boolean useLogFile = convertBoolean(getNodeValue(n,
					ImportKeys.USELOGFILE));
			String oraLogDirName=notNull(getNodeValue(n, ImportKeys.ORALOGDIRNAME));
			
			boolean useDiscardFile = convertBoolean(getNodeValue(n,
					ImportKeys.USEDISCARDFILE));
			String discardDirName=notNull(getNodeValue(n, ImportKeys.ORADISCARDDIRNAME));
			
			String badDirName=notNull(getNodeValue(n, ImportKeys.BADDIRNAME));
			String logDirName=notNull(getNodeValue(n, ImportKeys.LOGDIRNAME));
			boolean useGenDir = convertBoolean(getNodeValue(n,
					ImportKeys.USEGENDIR));
			
			String genDir = notNull(getNodeValue(n,
					ImportKeys.GENDIR));
			String fileOutNewLine = notNull(getNodeValue(n,
					ImportKeys.FILEOUTNEWLINE));
			
			_iProps.put(ImportKeys.DIRPATH, dirPath);
			_iProps.put(ImportKeys.ORADIRNAME, oraDirName);
			_iProps.put(ImportKeys.USEBADFILE, useBadFile);
			_iProps.put(ImportKeys.ORABADDIRNAME, oraBadDirName);
			_iProps.put(ImportKeys.USELOGFILE, useLogFile);
			_iProps.put(ImportKeys.ORALOGDIRNAME, oraLogDirName);
			
			_iProps.put(ImportKeys.USEDISCARDFILE, useDiscardFile);
			_iProps.put(ImportKeys.ORADISCARDDIRNAME, discardDirName);
			_iProps.put(ImportKeys.BADDIRNAME, badDirName);
			_iProps.put(ImportKeys.LOGDIRNAME, logDirName);
			_iProps.put(ImportKeys.USEGENDIR, useGenDir);
			_iProps.put(ImportKeys.GENDIR, genDir);
			_iProps.put(ImportKeys.FILEOUTNEWLINE, fileOutNewLine);
		}
		// Stored without notNull, so this entry holds whatever getNodeValue returns, unlike
		// CHARSETVAL on the next line.
		_iProps.put(ImportKeys.CHARNUMCHARACTERS, XMLHelper.getNodeValue(n, ImportKeys.CHARNUMCHARACTERS.toString()));
		_iProps.put(ImportKeys.CHARSETVAL, notNull(getNodeValue(n, ImportKeys.CHARSETVAL)));
		// An explicit IS_GENERATE_CHARSET value wins. When it is absent, empty or "null", the flag
		// is inferred from CHARSETVAL: a non-empty character set gives true, and an empty one
		// gives false.
		String isgen = getNodeValue(n, ImportKeys.IS_GENERATE_CHARSET);
		if (isgen != null && !isgen.equals("null") && !isgen.isEmpty()) {
			_iProps.put(ImportKeys.IS_GENERATE_CHARSET, convertBoolean(isgen));
		} else {
			_iProps.put(ImportKeys.IS_GENERATE_CHARSET, !notNull(getNodeValue(n, ImportKeys.CHARSETVAL)).isEmpty());
		}
	}

	//Some utilities
	public String notNull(String s) {
		// Maps null and the literal text "null" to an empty string, and returns every other string
		// unchanged, so "" stays "" and " null" with a space stays as it is.
		if (s != null && !s.equals("null")) {
			return s;
		}
		return "";
	}

	public String notNullBoolean(String s) {
		// Gives "true" for any text other than null, "null", "false" or an empty string; the
		// comparison is exact, so "FALSE" or "0" give "true".
		if (s != null && !s.equals("null") && !s.equals("false") && !s.isEmpty()) {
			return "true";
		}
		return "false";
	}

	public boolean convertBoolean(String s) {
		// Same rule as notNullBoolean but returning a boolean; for example "no" gives true and
		// "false" gives false.
		if (s != null && !s.equals("null") && !s.equals("false") && !s.isEmpty()) {
			return true;
		}
		return false;
	}

	public int convertPosInt(String s) {
		// Returns 0 for null, "null" or an empty string, and otherwise uses Integer.parseInt.
		// Negative text such as "-3" returns -3, while text with spaces or letters throws
		// NumberFormatException.
		if (s != null && !s.equals("null") && !s.isEmpty()) {
			return Integer.parseInt(s);
		}
		return 0;
	}
	/**
	 * Set import for validation
	 * @param b
	 */
	public void setImport (Boolean b) {
		// Only stores the flag.
		_import = b;
	}
	
	public void parseXML(InputStreamReader r, boolean verbose, String path,
			XLIFFHelper xHelp) {
		// Delegates to the three-argument reader overload, so it has the same exception behaviour.
		parseXML(r, verbose, path);
	}

	/**
	 * save values to XML file
	 * 
	 * @param file
	 * @param props
	 */
	public void saveConfigOptions(File file, ImportProperties props,
			String encoding) {
		// Writes the sections in a fixed order. The properties must hold LOAD_FILE (for local
		// sources), IMPORT_DATA_FORMAT, LOCALE, FILE_COLUMNS, TABLE, SELECTABLE_COLUMNS,
		// SELECTED_COLUMNS, LOAD_METHOD, IS_EXISTING_TABLE and MATCH_BY_TYPE, because these are
		// dereferenced or unboxed without null checks. An IOException shows an error dialog
		// instead of propagating, and the finally block closes the underlying stream.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			
			// The same encoding name goes to both the writer and the XML declaration, so the bytes
			// match what the declaration promises; an unknown name throws
			// UnsupportedEncodingException, which the IOException handler turns into the dialog.
			_out = new OutputStreamWriter(bos, encoding);
			
			_out.write("<?xml version=\"1.0\" encoding=\""+encoding+"\" ?>" + _term);
			// Groups are written at indent level 0 and their values at level 1, one element per
			// line.
			outStartGroup(XML_KEYS.IMPORT_TOOL.toString(), 0);

			boolean isCart = props.getValueBoolean(ImportKeys.IS_CART);
			boolean isOss = props.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
			boolean isMerged = props.getValueBoolean(ImportKeys.IS_DWCS);

			LoadFile loadFile = (LoadFile) props.get(ImportKeys.LOAD_FILE);

			outStartGroup(XML_KEYS.FILE_SETTINGS.toString(), 0);
			outBool(ImportKeys.IS_SOURCE_OSS.toString(), isOss, 1);
            if (isOss) {
                outString(ImportKeys.OSS_PATH.toString(), (String) props
                        .get(ImportKeys.OSS_PATH), 1);
                outString(ImportKeys.OSS_CREDENTIAL.toString(), (String) props
                        .get(ImportKeys.OSS_CREDENTIAL), 1);
            } else {
                outString(ImportKeys.FILE_PATH.toString(), loadFile.getName(), 1);
            }
			outEndGroup(XML_KEYS.FILE_SETTINGS.toString(), 0);

			outStartGroup(XML_KEYS.CONNECTION_SETTINGS.toString(), 0);
			outString(ImportKeys.CONNECTION_NAME.toString(), (String) props
					.get(ImportKeys.CONNECTION_NAME), 1);
			// IS_DWCS is written only when true; a later read turns a missing element into false,
			// so the value survives a save and reload.
			if (isMerged){
	            outBool(ImportKeys.IS_DWCS.toString(), isMerged, 1);
			}
			outEndGroup(XML_KEYS.CONNECTION_SETTINGS.toString(), 0);

			// The object section is skipped only for a cart source that is not loading into an
			// existing table. Because of short-circuiting, IS_EXISTING_TABLE is unboxed only when
			// isCart is true. A null DBObject is written as four empty values.
			if (!isCart || (Boolean) props.get(ImportKeys.IS_EXISTING_TABLE)) {
				DBObject dbObj = (DBObject) props.get(ImportKeys.DBOBJECT);
				outStartGroup(ImportKeys.DBOBJECT.toString(), 0);
				outString(ImportKeys.OBJECT_CONNECTION.toString(),
						dbObj != null ? dbObj.getConnectionName() : "", 1);
				outString(ImportKeys.OBJECT_TYPE.toString(),
						dbObj != null ? dbObj.getObjectType() : "", 1);
				outString(ImportKeys.OBJECT_SCHEMA.toString(),
						dbObj != null ? dbObj.getSchemaName() : "", 1);
				outString(ImportKeys.OBJECT_NAME.toString(),
						dbObj != null ? dbObj.getObjectName() : "", 1);
				outEndGroup(ImportKeys.DBOBJECT.toString(), 0);
			}
			ImportDataFormat idf = (ImportDataFormat) props
					.get(ImportKeys.IMPORT_DATA_FORMAT);
			outStartGroup(ImportKeys.IMPORT_DATA_FORMAT.toString(), 0);
			outString(ImportKeys.DATA_FORMAT.toString(), idf.getFormat(), 1);
			outString(ImportKeys.ENCODING.toString(), idf.getEncoding(), 1);
			outBool(ImportKeys.USE_PREVIEW_LIMIT.toString(), idf
					.getUsePreviewLimit(), 1);
			outInt(ImportKeys.PREVIEW_LIMIT.toString(),
					idf.getPreviewLimit(), 1);
			outBool(ImportKeys.USE_MAX_LENGTH.toString(), idf
					.getUseMaxLength(), 1);
			outInt(ImportKeys.MAX_LENGTH.toString(), idf
					.getMaxLength(), 1);
			outInt(ImportKeys.PAGEID.toString(), idf.getPageId(), 1);
			outString(ImportKeys.WORKSHEET_NAME.toString(), idf
					.getWorksneet(), 1);
			
			
			// The same support checks as processDataFormat decide which optional format values are
			// written, so a saved file contains only what a later read will look for.
			IFormatOptions fmtOptions = idf.getOptions();
			if (fmtOptions.isHeaderOptionSupported()){
			outBool(ImportKeys.IS_HEADER.toString(), idf.isHeader(), 1);
			outInt(ImportKeys.HEADER_LOCATION.toString(), idf
					.getHeaderLocation(), 2);
			}
			outInt(ImportKeys.SKIP_ROWS.toString(), idf.getSkipRows(),
					1);
			if (fmtOptions.isDelimiterSupported()){
				outString(ImportKeys.DELIMITER.toString(), ImportDataFormat
						.getDelimiterForConfigValue(idf.getDelimiter()), 1);
			}

            if (fmtOptions.isEnclosuresSupported()){
			outString(ImportKeys.ENCLOSURE_LEFT.toString(), ImportDataFormat
					.getEnclosureForConfigValue(idf.getEnclosureLeftValue()),
					1);

			outString(ImportKeys.ENCLOSURE_RIGHT.toString(), ImportDataFormat
					.getEnclosureForConfigValue(idf.getEnclosureRightValue()),
					1);
            outBool(ImportKeys.IS_ENCLOSURE_RIGHT_DOUBLE.toString(), idf
                        .isEnclosureRightDouble(), 1);
            }
            if (fmtOptions.isLineTerminatorSupported()){
            outString(ImportKeys.RECORD_TERMINATOR.toString(), ImportDataFormat
                    .getRecordTerminatorForConfigValue(idf
                            .getRecordTerminator()), 1);
			}
			outEndGroup(ImportKeys.IMPORT_DATA_FORMAT.toString(), 0);

			Locale l = (Locale) props.get(ImportKeys.LOCALE);
			outStartGroup(XML_KEYS.LOCALE.toString(), 0);
			outString(ImportKeys.LANGUAGE.toString(), l.getLanguage(), 1);
			outString(ImportKeys.COUNTRY.toString(), l.getCountry(), 1);
			outString(ImportKeys.VARIANT.toString(), l.getVariant(), 1);
			outEndGroup(XML_KEYS.LOCALE.toString(), 0);

			outStartGroup(XML_KEYS.FILE_FIELDS.toString(), 0);
			// Writes the fields of the LoadFile held under LOAD_FILE, which reconcileConfig may
			// have replaced with the fields of the actual input.
			outFields((LoadFile) props.get(ImportKeys.LOAD_FILE), 1);
			outEndGroup(XML_KEYS.FILE_FIELDS.toString(), 0);
			outStartGroup(ImportKeys.FILE_COLUMNS.toString(), 0);
			outColumns((Column[]) props
					.get(ImportKeys.FILE_COLUMNS), 1);
			outEndGroup(ImportKeys.FILE_COLUMNS.toString(), 0);
			outStartGroup(ImportKeys.TABLE_COLUMNS.toString(), 0);
			// The table columns written here come from the GenericTable under TABLE, not from the
			// TABLE_COLUMNS entry that parsing stored.
			outColumns(((GenericTable)props.get(ImportKeys.TABLE)).getColumns(), 
					1);
			outEndGroup(ImportKeys.TABLE_COLUMNS.toString(), 0);
			outStartGroup(ImportKeys.SELECTABLE_COLUMNS.toString(), 0);
			outColumnReference((Column[]) props
					.get(ImportKeys.SELECTABLE_COLUMNS), 1);
			outEndGroup(ImportKeys.SELECTABLE_COLUMNS.toString(), 0);
			outStartGroup(ImportKeys.SELECTED_COLUMNS.toString(), 0);
			outColumnReference((Column[]) props
					.get(ImportKeys.SELECTED_COLUMNS), 1);
			outEndGroup(ImportKeys.SELECTED_COLUMNS.toString(), 0);
			outStartGroup(XML_KEYS.LOAD_METHOD_SETTINGS.toString(), 0);

			// Unboxing throws NullPointerException when LOAD_METHOD is absent; the value also
			// decides which external options are written further down.
			int method = (Integer) props.get(ImportKeys.LOAD_METHOD);
			outInt(ImportKeys.LOAD_METHOD.toString(),
					method, 1);

			// The staging table settings are written only for method 3; for other methods a reload
			// stores an empty name and false.
			if (method == 3) {
				outString(ImportKeys.STAGING_TABLE_NAME.toString(), (String)
								props.get(ImportKeys.STAGING_TABLE_NAME), 1);
				outBool(ImportKeys.DROP_STAGING_TABLE.toString(), (Boolean)
						props.get(ImportKeys.DROP_STAGING_TABLE), 1);
			}

			outBool(ImportKeys.IS_EXISTING_TABLE.toString(), (Boolean) props
					.get(ImportKeys.IS_EXISTING_TABLE), 1);
			outString(ImportKeys.TABLE_NAME.toString(), (String) props
					.get(ImportKeys.TABLE_NAME), 1);
			// Load limit and worksheet settings are written only for non-OSS sources. A disabled
			// limit is written as 0, so a limit of 500 with USE_LOAD_LIMIT false saves as 0. A
			// missing SEND_TO_WORKSHEET is written as false.
			if (!isOss) {
				Boolean useLimit = (Boolean) props
						.get(ImportKeys.USE_LOAD_LIMIT);
				outBool(ImportKeys.USE_LOAD_LIMIT.toString(), useLimit, 1);
				int limit = ((Integer) props.get(ImportKeys.LOAD_LIMIT)).intValue();
				if (useLimit) {
					outInt(ImportKeys.LOAD_LIMIT.toString(), limit, 1);
				} else {
					outInt(ImportKeys.LOAD_LIMIT.toString(), 0, 1);
				}
				if ((Boolean) props.get(ImportKeys.SEND_TO_WORKSHEET) != null) {
					outBool(ImportKeys.SEND_TO_WORKSHEET.toString(),
							(Boolean) props.get(ImportKeys.SEND_TO_WORKSHEET),
							1);
				} else {
					outBool(ImportKeys.SEND_TO_WORKSHEET.toString(), false, 1);
				}
			}

			outEndGroup(XML_KEYS.LOAD_METHOD_SETTINGS.toString(), 0);
			outStartGroup(XML_KEYS.MATCH.toString(), 0);
			outInt(ImportKeys.MATCH_BY_TYPE.toString(), props.
					getValueInteger(ImportKeys.MATCH_BY_TYPE).intValue(), 1);
			outEndGroup(XML_KEYS.MATCH.toString(), 0);
			outStartGroup(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString(), 0);
			// For local sources that are not cart sources, methods 2 and 3 write the directory and
			// bad, log and discard settings, method 4 writes the bad, log and generated-file
			// settings, and any other method writes none of these. Cart or OSS sources instead
			// write the conversion, mask, reject and validation settings.
			if (!isOss && !isCart) {
				if ((method == 2)
						|| (method == 3)) {
					outString(ImportKeys.DIRPATH.toString(), getString(
							ImportKeys.DIRPATH, props), 1);					
					outString(ImportKeys.ORADIRNAME.toString(), getString(
									ImportKeys.ORADIRNAME, props), 1);
					outBool(ImportKeys.USEBADFILE.toString(), (Boolean)
							props.get(ImportKeys.USEBADFILE), 1);
					
					outString(ImportKeys.ORABADDIRNAME.toString(), getString(
									ImportKeys.ORABADDIRNAME, props), 1);
					outBool(ImportKeys.USELOGFILE.toString(), (Boolean)
							props.get(ImportKeys.USELOGFILE), 1);
					outString(ImportKeys.ORALOGDIRNAME.toString(), getString(
									ImportKeys.ORALOGDIRNAME, props), 1);
					outBool(ImportKeys.USEDISCARDFILE.toString(), (Boolean)
							props.get(ImportKeys.USEDISCARDFILE), 1);
					outString(ImportKeys.ORADISCARDDIRNAME.toString(), getString(
									ImportKeys.ORADISCARDDIRNAME, props), 1);					
				} else if (method == 4 && !isCart) {
					outString(ImportKeys.BADDIRNAME.toString(), getString(
							ImportKeys.BADDIRNAME, props), 1);
					
					outString(ImportKeys.LOGDIRNAME.toString(), getString(
									ImportKeys.LOGDIRNAME, props), 1);
					outBool(ImportKeys.USEGENDIR.toString(), (Boolean)
							props.get(ImportKeys.USEGENDIR), 1);
					outString(ImportKeys.GENDIR.toString(), getString(
								ImportKeys.GENDIR, props), 1);
					outString(ImportKeys.FILEOUTNEWLINE.toString(), getString(
								ImportKeys.FILEOUTNEWLINE, props), 1);
				}
			} else {
				//options for cart or OSS sources
				outInt(ImportKeys.CONVERSION_ERRORS.toString(),
						props.getValueInteger(ImportKeys.CONVERSION_ERRORS).intValue(), 1);
				outString(ImportKeys.DATE_MASK_DATE.toString(), (String)
						props.get(ImportKeys.DATE_MASK_DATE), 1);
				outString(ImportKeys.DATE_MASK_TIMESTAMP.toString(), (String)
						props.get(ImportKeys.DATE_MASK_TIMESTAMP), 1);
				outString(ImportKeys.DATE_MASK_TIMESTAMPTZ.toString(),
						(String) props.get(ImportKeys.DATE_MASK_TIMESTAMPTZ), 1);
				outString(ImportKeys.DATE_MASK_TIMESTAMPLTZ.toString(), (String)
						props.get(ImportKeys.DATE_MASK_TIMESTAMPLTZ), 1);
				outBool(ImportKeys.IS_BLANK_COLS.toString(),
						props.getValueBoolean(ImportKeys.IS_BLANK_COLS), 1);
				outBool(ImportKeys.IS_TRUNCATE_COLS.toString(),
						props.getValueBoolean(ImportKeys.IS_TRUNCATE_COLS), 1);
				outInt(ImportKeys.MISSING_FIELDS.toString(),
						props.getValueInteger(ImportKeys.MISSING_FIELDS).intValue(), 1);
				outInt(ImportKeys.NULL_ROWS.toString(),
						props.getValueInteger(ImportKeys.NULL_ROWS).intValue(), 1);
				int limit = props.getValueInteger(ImportKeys.REJECT_LIMIT).intValue();
				outBool(ImportKeys.USE_REJECT_LIMIT.toString(),
						props.getValueBoolean(ImportKeys.USE_REJECT_LIMIT), 1);
				outInt(ImportKeys.REJECT_LIMIT.toString(), limit, 1);
				outInt(ImportKeys.TRIM.toString(),
						props.getValueInteger(ImportKeys.TRIM).intValue(), 1);
				outBool(ImportKeys.IS_COPY_LOG.toString(),
						props.getValueBoolean(ImportKeys.IS_COPY_LOG), 1);
				outBool(ImportKeys.IS_COPY_BAD.toString(),
						props.getValueBoolean(ImportKeys.IS_COPY_BAD), 1);
				outBool(ImportKeys.IS_DROP_BAD_AND_LOG.toString(),
						props.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG), 1);
				outBool(ImportKeys.USE_VALIDATE.toString(),
						props.getValueBoolean(ImportKeys.USE_VALIDATE), 1);
				outBool(ImportKeys.USE_VALIDATE_LIMIT.toString(),
						props.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT ), 1);
				int valLimit = props.getValueInteger(ImportKeys.VALIDATE_LIMIT).intValue();
				// A validation limit of zero or less is written as 0.
				if (valLimit > 0) {
					outInt(ImportKeys.VALIDATE_LIMIT.toString(), valLimit, 1);
				} else {
					outInt(ImportKeys.VALIDATE_LIMIT.toString(), 0, 1);
				}
			}
			// The character set settings are written for every source type; getString turns absent
			// values into empty CDATA.
			outBool(ImportKeys.IS_GENERATE_CHARSET.toString(),props.getValueBoolean(ImportKeys.IS_GENERATE_CHARSET), 1);
			outString(ImportKeys.CHARNUMCHARACTERS.toString(),getString(ImportKeys.CHARNUMCHARACTERS,props), 1);
			outString(ImportKeys.CHARSETVAL.toString(), getString(ImportKeys.CHARSETVAL,props), 1);
			outEndGroup(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString(), 0);
			outEndGroup(XML_KEYS.IMPORT_TOOL.toString(), 0);
			// The writer is flushed and closed here, and the finally block then closes the
			// underlying file stream as well.
			_out.flush();
			_out.close();
		} catch (IOException ioe) {
			MessageDialog
					.error(
							Ide.getMainWindow(),
							Messages.getString("ReportNavigatorContextMenu.73"),
							Messages.getString("ReportNavigatorContextMenu.74"),
							"f1_exportbadfile_html");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.warn(getClass(), e);
				}
			}
		}
	}

	/**
	 * Export Xml utilities
	 */
	private void outStartGroup(String name, int times) throws IOException {
		// Indentation is added only for a level above 0; the tag name is inserted exactly as
		// given.
		if (times > 0) {
			_out.append(getIndent(times));
		}
		_out.append("<" + name + ">\n");
	}

	private void outInt(String name, int value, int times)
			throws IOException {
		// Integers are written as plain decimal text, which convertPosInt and parseInt read back.
		outString(name, Integer.toString(value), times);
	}

	private void outBool(String name, boolean value, int times)
			throws IOException {
		// Booleans are written as "true" or "false", which convertBoolean reads back to the same
		// value.
		outString(name, value ? "true" : "false", times);
	}

	/**
	 * A null value becomes an empty CDATA section, which a later read turns into the same defaults
	 * as a missing element.
	 */
	private void outString(String name, String value, int times)
			throws IOException {
		if (times > 0) {
			_out.append(getIndent(times));
		}
		if (value == null){
			value="";
		}
		_out.append("<" + name + ">" + "<![CDATA[" + value + "]]>" + "</"
				+ name + ">\n");
	}

	private void outEndGroup(String name, int times) throws IOException {
		if (times > 0){
			_out.append(getIndent(times));
		}
		_out.append("</" + name + ">\n");
	}

	/**
	 * Builds one tab per level; for example 2 gives two tab characters, and 0 gives an empty
	 * string.
	 */
	private String getIndent(int times) {
		final char chars[] = new char[times];
		for (int i = 0; i < times; ++i) {
			chars[i] = '\t';
		}
		return new String(chars);
	}

	/**
	 * Each field is written as a FIELD group holding the name and length that getFields reads
	 * back.
	 */
	private void outFields(LoadFile lf,int times) throws IOException {
		for(LoadField lff : (List<LoadField>) (List) lf.getFields()){
			outStartGroup(XML_KEYS.FIELD.toString(), times);
			outString(XML_KEYS.FIELD_NAME.toString(), lff.getName(), times+1);
			outInt(XML_KEYS.FIELD_LENGTH.toString(),lff.getLength(), times+1);
			outEndGroup(XML_KEYS.FIELD.toString(), times);
		}
	}
	
	/**
	 * Writes the same child elements that getColumns reads, so every saved column can be parsed
	 * again; a column with no type, default, format or comment gets empty CDATA.
	 */
	private void outColumns(Column[] cols, int times) throws IOException {
		for (Column c : cols) {
			outStartGroup(XML_KEYS.COLUMN.toString(), times);
			outString(XML_KEYS.TABLE_COL_NAME.toString(),c.getName(), times + 1);
			outString(XML_KEYS.SOURCE_COL_NAME.toString(),c.getSourceColumnName(), times + 1);
			outInt(XML_KEYS.SOURCE_COL_ID.toString(), c.getSourceColID(), times + 1);
			outString(XML_KEYS.TYPE.toString(),c.getType(), times + 1);
			outInt(XML_KEYS.PRECISION.toString(),c.getPrecision(), times + 1);
			outInt(XML_KEYS.SCALE.toString(), c.getScale(), times + 1);
			outString(XML_KEYS.DEFAULT.toString(), c.getDefault(), times + 1);
			outString(XML_KEYS.FORMAT.toString(), c.getFormat(), times + 1);

			outString(XML_KEYS.COMMENT.toString(), c.getComment(),
					times + 1);
			outBool(XML_KEYS.NULLABLE.toString(), c.isNullable(), times + 1);
			outEndGroup(XML_KEYS.COLUMN.toString(), times);

		}
	}
	
	/**
	 * Only SOURCE_COL_NAME is used when getColumnsFromReference reads these back, because
	 * references are resolved by source name against the file columns.
	 */
	private void outColumnReference(Column[] cols, int times)
			throws IOException {
		for (Column c : cols) {
			outStartGroup(XML_KEYS.COLUMN_REFERENCE.toString(), times);
	
			outString(XML_KEYS.TABLE_COL_NAME.toString(),c.getName(),	times + 1);
			outString(XML_KEYS.SOURCE_COL_NAME.toString(),c.getSourceColumnName(), times + 1);
			outInt(XML_KEYS.SOURCE_COL_ID.toString(), c.getSourceColID(),times + 1);
			outEndGroup(XML_KEYS.COLUMN_REFERENCE.toString(), times);
		}
	}

	private String getString(ImportKeys ik, ImportProperties p) {
		// Absent keys give an empty string; a stored value that is not a String makes the cast
		// throw.
		return (p.get(ik) == null) ? "" : (String) p.get(ik);
	}

	/**
	 * Check xml file properties to make sure that values exist and are
	 * compatible
	 * 
	 * @param connectionName
	 * @return
	 */
	public ExitCode reconcileConfig(final String connectionName) {
		// Uses the configuration's own connection, object and file path as the current values, and
		// takes isDbObject from IS_EXISTING_TABLE. That key must be present, otherwise unboxing
		// throws NullPointerException.
		return reconcileConfig(connectionName, ((Boolean) getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue(),
				getPropertyValue(ImportKeys.CONNECTION_NAME), (DBObject) getPropertyValueObject(ImportKeys.DBOBJECT), getPropertyValue(ImportKeys.FILE_PATH));
	}
	/**
	 * Check xml file properties to make sure that values exist and are
	 * compatible
	 * 
	 * @param connectionName
	 * @param filePathName
	 * @param isDbObject
	 * @param ignoreFilePathName
	 * @return
	 */
	public ExitCode reconcileConfig(final String connectionName, final String filePathName, final boolean isDbObject, final boolean ignoreFilePathName) {
		// The caller supplies the input file and the ignore flags, while the connection and object
		// still come from the configuration itself.
		return reconcileConfig(connectionName, ((Boolean) getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue(),
				getPropertyValue(ImportKeys.CONNECTION_NAME), (DBObject) getPropertyValueObject(ImportKeys.DBOBJECT), filePathName, isDbObject, ignoreFilePathName);
	}

	/**
	 * Check xml file properties to make sure that values exist and are
	 * compatible
	 * 
	 * @param connectionName
	 * @param isDbObject
	 * @param srcConnName
	 * @param possibleRootObject
	 * @param possibleInputFile
	 * @return
	 */
	public ExitCode reconcileConfig(final String connectionName, final boolean isDbObject, final String srcConnName,
			final DBObject possibleRootObject, final String possibleInputFile) {
		// Runs with both ignore flags false, so every compatibility check is done.
		return reconcileConfig(connectionName, isDbObject, srcConnName, possibleRootObject, possibleInputFile, false);
	}
	
	/**
	 * Check xml file properties to make sure that values exist and are
	 * compatible
	 * 
	 * @param connectionName
	 * @param isDbObject
	 * @param srcConnName
	 * @param possibleRootObject
	 * @param possibleInputFile
	 * @param ignoreObject
	 * @return
	 */
	public ExitCode reconcileConfig(final String connectionName, final boolean isDbObject, final String srcConnName, 
			final DBObject possibleRootObject, final String possibleInputFile, final boolean ignoreObject) {
		// Leaves ignorePossibleInputFile false.
		return reconcileConfig(connectionName, isDbObject, srcConnName, possibleRootObject, possibleInputFile, ignoreObject, false);
	}

	
	/**
	 * Check xml file properties to make sure that values exist and are
	 * compatible
	 * 
	 * @param connectionName
	 * @param isDbObject
	 * @param srcConnName
	 * @param possibleRootObject
	 * @param possibleInputFile
	 * @param ignoreObjectRequirements
	 * @param ignorePossibleInputFile
	 * @return
	 */
	public ExitCode reconcileConfig(final String connectionName, final boolean isDbObject, final String srcConnName, 
			final DBObject possibleRootObject, final String possibleInputFile, final boolean ignoreObjectRequirements, final boolean ignorePossibleInputFile) {
		
		// Works in stages: parse state, configuration against caller compatibility, table
		// comparison, input file choice, preview read, field comparison, then rebuilding the file,
		// selected and selectable column lists. Each problem appends a localized line to buf and
		// raises exitCode. Blocking problems throw ConfigException, which the final catch absorbs,
		// so the method returns an ExitCode rather than throwing.
		String _term = "\n";
		StringBuffer buf = new StringBuffer();
		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		try {

			// Checks run in order: no parse attempted, no root recorded, then a wrong root name;
			// each of these is severe and ends the method.
			if (!_isLoaded) {
				exitCode = ExitCode.EXIT_SEVERE;
				String msg = DataImportArb
						.getString("CONFIG_OPEN_ERROR19");
				buf.append(msg);
				throw new ConfigException(msg, exitCode);
			}

			// Stays null when the stream or reader overload failed before processNode ran, so a
			// file that did not parse is reported here rather than as a wrong root.
			if (_rootNodeName == null) {
				exitCode = ExitCode.EXIT_SEVERE;
				String msg = DataImportArb.format(
						"XML_FILE_ERROR_MESSAGE", connectionName,
						"\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"",
						DataImportArb.getString("XML_FILE_NO_KEY")); //$NON-NLS-1$ //$NON-NLS-2$
				buf.append(msg);
				throw new ConfigException(msg, exitCode, true);
			}

			// Exact, case-sensitive match, the same check processNode used when deciding whether
			// to read any sections.
			if (!_rootNodeName.equals(XML_KEYS.IMPORT_TOOL.toString())) {
				exitCode = ExitCode.EXIT_SEVERE;
				String msg = DataImportArb.format(
						"XML_FILE_ERROR_MESSAGE", connectionName,
						"\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"",
						_rootNodeName);
				buf.append(msg);
				throw new ConfigException(msg, exitCode, true);
			}
			
		    String configConnName = getPropertyValue(ImportKeys.CONNECTION_NAME);
		    // Unboxing throws NullPointerException if the configuration had no load method
		    // section; that exception is not a ConfigException and reaches the caller.
		    boolean configIsExistingTable = (Boolean) getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE);
			DBObject configDbObject = (DBObject) getPropertyValueObject(ImportKeys.DBOBJECT);

			String origRootName;
			if (configDbObject == null) {
				origRootName = "";
			}else {
				// With schema APP and object ORDERS, an existing-table configuration gives
				// "APP.ORDERS" and a new-table one gives "APP".
				origRootName = configDbObject.getSchemaName()+(configIsExistingTable?"."+configDbObject.getObjectName():"");
			}
			// Built from the caller's object in the same way, but the object name is added
			// according to isDbObject rather than the configuration's flag.
			String rootName = (possibleRootObject != null) ?
					possibleRootObject.getSchemaName()+(isDbObject?"."+possibleRootObject.getObjectName():"") : "";
					
			// Skipping the compatibility checks still goes on to replace the connection and object
			// and to rebuild the table and file entries below.
			if (!ignoreObjectRequirements && !ignorePossibleInputFile) {

				// A mismatch in either direction, an existing table on only one side, is severe
				// and stops the method.
				if (isDbObject && !configIsExistingTable) {
					exitCode = ExitCode.EXIT_SEVERE;
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR0",
							rootName);
					buf.append(msg);
					throw new ConfigException(msg, exitCode);
				}

				if (configIsExistingTable && !isDbObject) {
					// throw exception, config file must be for table, can not
					// be setup for loading data to DB object
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR1",
							origRootName);
					buf.append(msg);
					exitCode = ExitCode.EXIT_SEVERE;
					throw new ConfigException(msg, exitCode);
				}

				// A different connection only warns; a null srcConnName counts as a match and
				// produces the informational message instead.
				if ((srcConnName != null) &&
						!srcConnName.equals(configConnName)) {
					exitCode = ExitCode.EXIT_WARNING;
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR2",
							Connections.getDisplayName(configConnName),
							Connections.getDisplayName(srcConnName));
					buf.append(msg + _term);
				} else {
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR27", 
							Connections.getDisplayName(configConnName));
					buf.append(msg + _term);
				}

				// warn if schema, type or name of the object differ
				if (isDbObject && (!possibleRootObject.getSchemaName().equals(configDbObject.getSchemaName())
						|| !possibleRootObject.getObjectType().equals(configDbObject.getObjectType())
						|| !possibleRootObject.getObjectName().equals(configDbObject.getObjectName()))) {
					exitCode = ExitCode.EXIT_WARNING;
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR3",
							origRootName, rootName);
					buf.append(msg + _term);
				} else if (!isDbObject && (configDbObject != null) && 
						(possibleRootObject != null) && !possibleRootObject.getSchemaName().equals(configDbObject.getSchemaName())){
					// When the target is not an existing object, only the schema is compared, and
					// only when both objects are known.
					exitCode = ExitCode.EXIT_WARNING;
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR30",
							origRootName, rootName);
					buf.append(msg + _term);
				} else {
					// Informational line recorded when no warning applies, so the returned message
					// always names the configured object.
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR26",
							origRootName);
					buf.append(msg + _term);
				}
			}

			// The caller's connection and object replace the configuration's values even when they
			// differed, so a later save records the current values.
			DBObject dbo = possibleRootObject;
			_iProps.put(ImportKeys.CONNECTION_NAME, srcConnName);
			_iProps.put(ImportKeys.DBOBJECT, dbo);

			// check tables match
			GenericTable tableDef;
			// Builds the expected table from the configured TABLE_COLUMNS and loads the actual
			// table through the caller's connection, schema and object name, so the two can be
			// compared column by column.
			if (isDbObject) {
				GenericTable importTableDef = new GenericTable();
				importTableDef
						.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
				Column[] cols = (Column[]) getPropertyValueObject(ImportKeys.TABLE_COLUMNS);
				for (int i = 0; i < cols.length; i++){
					importTableDef.addColumn(cols[i]);
				}
				try {
					tableDef = new GenericTable(Connections
							.getInstance()
							.getConnection(dbo.getConnectionName()),
							dbo.getSchemaName(), dbo.getObjectName());
					// A table that cannot be found is an error that stops the method, and it is
					// also logged.
					if (tableDef.getTable() == null) {
						exitCode = ExitCode.EXIT_ERROR;
						String msg = DataImportArb.format(
								"CONFIG_OPEN_ERROR24",
								rootName,
								Connections.getDisplayName(srcConnName));
						Logger.severe(getClass(), msg);
						buf.append(msg);
						throw new ConfigException(msg, exitCode);
					}
					_iProps.put(ImportKeys.TABLE, tableDef);
				} catch (DBException dbe) {
					// Database failures are severe; the message embeds buf as it stood at that
					// point, followed by the exception text.
					exitCode = ExitCode.EXIT_SEVERE;
					Logger.severe(getClass(), dbe.getStackTrace()[0]
							.toString(), dbe);
					String msg = DataImportArb.format(
							"CONFIG_OPEN_ERROR8",
							rootName,
							buf + dbe.getMessage());
					buf.append(msg);
					throw new ConfigException(msg, exitCode);
				}
				
				boolean bHeaderShown = false;
				
				DataTypeFormatterRegistry dr = DataTypeFormatterRegistry.getInstance();
				//register temp formatter, ignore formatter errors temporarily
				dr.registerFormattor("CLOB", CharFormattor.class, false, false, false);

				// Each configured column is matched by name in the actual table. A missing column
				// only warns. A different type, or a larger precision or scale in the table, also
				// warns; for example configured NUMBER(10,2) against table NUMBER(12,2) warns
				// because 12 > 10. A changed type with no registered formatter escalates to an
				// error.
				for (Column ic : importTableDef.getColumns()) {
					Column tc = tableDef.getTable().getColumnByName(ic.getName());
					if (tc == null) {
						// bHeaderShown makes the shared heading line appear once, before the first
						// column or field message of any kind.
						if (!bHeaderShown){
							buf.append(DataImportArb.format(
								"CONFIG_OPEN_ERROR4")+_term);
							bHeaderShown=true;
						}
							
						buf.append(DataImportArb.format(
								"CONFIG_OPEN_ERROR6", ic.getName()+ _term));
						exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
					} else {
						if (!tc.getType().equals(ic.getType())
								|| (tc.getPrecision() > ic.getPrecision())
								|| (tc.getScale() > ic.getScale())) {
							if (!bHeaderShown){
								buf.append(DataImportArb.format(
									"CONFIG_OPEN_ERROR4")+_term);
								bHeaderShown=true;
							}
							buf.append(DataImportArb.format(
									"CONFIG_OPEN_ERROR5", tc.getName()+ _term));
							exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
							if (dr.getFormattor(tc.getType().toUpperCase()) == null) {
								if (!bHeaderShown){
									buf.append(DataImportArb.format(
										"CONFIG_OPEN_ERROR4")+_term);
									bHeaderShown=true;
								}
								buf.append(DataImportArb.format("CONFIG_OPEN_ERROR32", tc.getName(),tc.getType()));
								exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
							}
						}
					}
				}
				dr.unregisterFormattor("CLOB");
				// The reverse pass warns about table columns that the configuration does not
				// mention.
				for (Column tc : tableDef.getColumns()) {
					Column tic = importTableDef.getTable().getColumnByName(tc.getName());
					if (tic == null) {
						if (!bHeaderShown){
							buf.append(DataImportArb.format(
								"CONFIG_OPEN_ERROR4")+_term);
							bHeaderShown=true;
						}
						buf.append(DataImportArb.format(
								"CONFIG_OPEN_ERROR7", tc.getName()+ _term));
						exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
					}
				}
			} else {
				// Without a DB object, the table is built from the config's FILE_COLUMNS, named
				// after the table the caller gives, else the config's.
				tableDef = new GenericTable();
				String tableName = dbo != null && "TABLE".equals(dbo.getObjectType()) ? dbo.getObjectName() : getPropertyValue(ImportKeys.TABLE_NAME); //$NON-NLS-1$
				tableDef.setTableName(tableName);
				// The chosen name is written back to TABLE_NAME, so later readers of the
				// properties see the caller's table when one was given.
				_iProps.put(ImportKeys.TABLE_NAME, tableName);
				Column[] cols = (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS);
				tableDef.setColumns(cols);
            }
			// For a database object this puts the same table again; for the other path it stores
			// the table built from the file columns.
			_iProps.put(ImportKeys.TABLE, tableDef);
			// Check input file name.
			LoadFile f_orig = (LoadFile) getPropertyValueObject(ImportKeys.LOAD_FILE);
			// The configuration's field list is captured here, before LOAD_FILE may be replaced,
			// so the comparisons below set the configured fields against those read from the
			// actual input.
			final ArrayList config_fcols = (ArrayList) f_orig.getFields();
			String inputFile = possibleInputFile;
			boolean inputOss = getPropertyValueBoolean(ImportKeys.IS_SOURCE_OSS);
			
			if (!inputOss){
			try {
			    // For local sources, a file: URL is turned into a plain path, so "file:/tmp/a.csv"
			    // becomes "/tmp/a.csv"; when the text is not a URL, the exception is ignored and
			    // the text is kept as given.
			    URL url = new URL(inputFile);
			    inputFile = new File(url.toURI()).getPath();
			   
			} catch (Exception e) {	        
			}
			}
			// For local sources the configured file must exist as a regular file; otherwise the
			// result is severe, but the method carries on rather than throwing.
			File displayFile = new File(f_orig.getName());
			// Exactly one branch applies: a missing configured file, a different local input path,
			// a different OSS path, or no override. In the two override branches the caller's
			// input replaces LOAD_FILE and the result warns. In the last branch the configured
			// name becomes the input file.
			if (!inputOss && 
					(displayFile == null || displayFile.isDirectory() || !displayFile.isFile())) {
				final String msg = DataImportArb.format(
						"CONFIG_OPEN_ERROR10", f_orig.getName()+ _term);
				buf.append(msg);
				exitCode = ExitCode.EXIT_SEVERE;
			} else if (!inputOss && (inputFile != null) && 
					!inputFile.equals("") && 
					!inputFile.equals(f_orig.getName())){
						final String msg = DataImportArb
								.format("CONFIG_OPEN_ERROR28", f_orig.getName(), inputFile)  + _term;
						buf.append(msg);
						f_orig = new LoadFile(inputFile);
						_iProps.put(ImportKeys.LOAD_FILE, f_orig);
						exitCode = ExitCode.EXIT_WARNING;
			} else if (inputOss && (inputFile != null) && 
					!inputFile.equals("") && 
					!inputFile.equals(getPropertyValue(ImportKeys.OSS_PATH))){
				final String msg = DataImportArb
						.format("CONFIG_OPEN_ERROR28", f_orig.getName(), inputFile)  + _term;
				buf.append(msg);
				f_orig = new LoadFile(inputFile);
				_iProps.put(ImportKeys.LOAD_FILE, f_orig);
				exitCode = ExitCode.EXIT_WARNING;
			} else if (!ignorePossibleInputFile || (inputFile == null) || inputFile.isEmpty()) {
				final String msg = DataImportArb
						.format("CONFIG_OPEN_ERROR31", f_orig.getName()) + _term;
				buf.append(msg );
				inputFile = f_orig.getName();
			}
			// for oss files write a sample into a temp file for the preview
            if (inputOss) {
                // OSS input is read through the stored credential; a failure is an error that
                // stops the method. Otherwise the sample bytes go into a temporary file deleted at
                // JVM exit, and LOAD_FILE points at it so the reader below opens local data.
                // Failures while writing the sample are only logged.
                byte[] bytes = null;
                try {
                    bytes = DataUIUtils.getSampleBytes(_iProps, inputFile, (String)_iProps.get(ImportKeys.OSS_CREDENTIAL));
                } catch (Exception e) {
                    final String eMsg = DataImportArb
                    .format("OPEN_FILE_CRED_ERROR", inputFile, Connections.getDisplayName((String)_iProps.get(ImportKeys.CONNECTION_NAME)), (String)_iProps.get(ImportKeys.OSS_CREDENTIAL), e.getLocalizedMessage());
                    buf.append(eMsg);
                    exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
                    throw new ConfigException(eMsg, exitCode);
                }
                if (bytes != null) {
                    try {
                        String prefix = DataReaderUtils.getTempName("oss");
                        // The temporary file's extension is derived from the OSS path, so the
                        // sample keeps the same kind of extension as the source.
                        File tempf = File.createTempFile(prefix, "." + DataUIUtils.getOssTempExtension((String)_iProps.get(ImportKeys.OSS_PATH)));
                        tempf.deleteOnExit();
                        FileOutputStream fos = new FileOutputStream(tempf);
                        try {
                            fos.write(bytes);
                            f_orig = new LoadFile(tempf.getPath());
                        	_iProps.put(ImportKeys.LOAD_FILE, f_orig);
                        	fos.flush();
                        } finally {
                        	fos.close();
                        }
                    } catch (Exception e){
                        Logger.warn(getClass(), e);
                    }
                }
            }

			
			
			// The reader is chosen by the format in _dataFormat, so a data format section must
			// have been parsed at some point.
			_datareader = DataReaderRegistry.getReader(_dataFormat
                    .getFormat());

			try {
				// f_orig is either the configured file, the caller's replacement, or the OSS
				// sample, whichever the steps above left in place.
				_datareader.setFileName(f_orig.getName());
				_datareader.setPage(_dataFormat.getPageId());
			} catch (DataReaderException ex) {
				exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
				final String msg = DataImportArb.format("OPEN_FILE_ERROR", f_orig.getName(), ex.getMessage());
				buf.append(msg);
				throw new ConfigException(msg, exitCode);
			} 
			_dataGizmo = new DataPreviewGizmo(_datareader);

			_dataGizmo.setDataFormat(_dataFormat);
			_dataGizmo.initTable();
			// Preview messages are turned off only while the table is populated and turned on
			// again right after.
			_datareader.showPreviewMessages(false);
			_dataGizmo.populateDataTable();
			_datareader.showPreviewMessages(true);
			// createFields fills the fields of f_orig from the data just read, which is why the
			// comparisons below use the fresh LoadFile against config_fcols.
			_dataGizmo.createFields(f_orig);

			// This is the same object as f_orig, because every replacement above was also stored
			// under LOAD_FILE.
			final LoadFile fn_orig = (LoadFile) getPropertyValueObject(ImportKeys.LOAD_FILE);
			// A differing field count is an error; for example 5 fields in the input against 4 in
			// the configuration reports both numbers.
			if (fn_orig.getFieldCount() != config_fcols.size()) {
				String nfields_file = Integer.toString(fn_orig
						.getFieldCount());
				String nfields_config = Integer.toString(config_fcols
						.size());
				buf.append(DataImportArb
						.format("CONFIG_OPEN_ERROR13",
								nfields_file, nfields_config) + _term);
				exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
			}

			boolean bLengthWarn = false;
            boolean fileColFound = false;
			// For each configured field, the first input field with the same name is looked up. A
			// longer field in the input warns: configured length 20 against an input length of 35
			// warns. A configured field not found in the input is an error. fileColFound is
			// cleared again before the next configured field.
			for (Iterator it = config_fcols.iterator(); it.hasNext(); ) {
				final LoadField lf = (LoadField) it.next();
                for (Iterator iter = fn_orig.getFields().iterator(); iter.hasNext(); ) {
					final LoadField lfn = (LoadField) iter.next();
					if (lfn.getName().equals(lf.getName())) {
                        fileColFound = true;
						if (lfn.getLength() > lf.getLength()) {
							if (!bLengthWarn) {
								bLengthWarn = true;
								buf.append(DataImportArb.format("CONFIG_OPEN_ERROR18")
										+ _term);
							}
							exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);	
							buf.append(
									DataImportArb
											.format("CONFIG_OPEN_ERROR12",
													lfn.getName())
											+ _term);
						}
						break;
					}
				}
                if (!fileColFound) {
					if (!bLengthWarn) {
						bLengthWarn = true;
						buf.append(DataImportArb.format("CONFIG_OPEN_ERROR18")
								+ _term);
					}
					exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
					buf.append(
							DataImportArb
									.format("CONFIG_OPEN_ERROR11",
											lf.getName())
									+ _term);

				} else {
                    fileColFound = false;
                }
			}

            // Rebuilds the file columns in input order. An input field that is also configured
            // reuses the configured column with the same source name, or gets a new VARCHAR2
            // column sized to the field length. An input field that is not configured also gets a
            // new column and is reported as an error.
            boolean _match = false;
			int colId = 0;
            ArrayList fileCols = new ArrayList();
            Column[] config_cols = (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS);
            for (Iterator iter = fn_orig.getFields().iterator(); iter.hasNext(); ) {
				final LoadField lfn = (LoadField) iter.next();
                for (Iterator itern = config_fcols.iterator(); itern.hasNext(); ) {
					final LoadField lf = (LoadField) itern.next();
					if (lfn.getName().equals(lf.getName())) {
                        _match = true;
                        // colId counts input fields seen so far that got a column by name. With
                        // input fields A (configured, no configured column) and B (not
                        // configured), A gets id 0 and colId becomes 1, then B gets id 1 and colId
                        // becomes 2.
                        colId++;
						Column fileCol = getColumnBySource(lfn.getName(), config_cols);
						if (fileCol !=null){
							fileCols.add(fileCol);
							lfn.setColumn(fileCol);
						}else {
						Column nc = new Column();
						nc.setSourceColumnName(lfn.getName());
						nc.setName("");
						nc.setSourceColID(colId - 1);
						nc.setPrecision(lfn.getLength());
						nc.setType("VARCHAR2");
						nc.setScale(0);
						nc.setNullable(true);
						fileCols.add(nc);
						lfn.setColumn(nc);}
						break;
					}
				}
				if (!_match) {
					Column nc = new Column();
					nc.setSourceColumnName(lfn.getName());
					nc.setName("");
					nc.setSourceColID(colId++);
					nc.setPrecision(lfn.getLength());
					nc.setType("VARCHAR2");
					nc.setScale(0);
					nc.setNullable(true);
					fileCols.add(nc);
					lfn.setColumn(nc);
					if (!bLengthWarn) {
						bLengthWarn = true;
						buf.append(DataImportArb.format("CONFIG_OPEN_ERROR18")
								+ _term);
					}
					exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
					buf.append(DataImportArb
							.format("CONFIG_OPEN_ERROR15", lfn.getName())
							+ _term);
				} else {
                _match = false;
                }
			}
			
			// The rebuilt list replaces the parsed file columns, so FILE_COLUMNS now describes the
			// actual input.
			_iProps.put(ImportKeys.FILE_COLUMNS, (Column[]) fileCols.toArray(new Column[fileCols.size()]));
			final Column[] config_scols = (Column[]) getPropertyValueObject(ImportKeys.SELECTED_COLUMNS);
			final ArrayList selCols = new ArrayList();
			if (config_scols != null){
            // A selected column is kept only when the target table has a column of the same name,
            // and that table column takes the selected column's format. Selections with no
            // matching table column are errors.
            for (final Column col : config_scols) {
                Column c = tableDef.getTable()
						.getColumnByName(col.getName());
                if (c != null) {
					selCols.add(col);
					c.setFormat(col.getFormat());
				} else {
					if (!bLengthWarn) {
						bLengthWarn = true;
						buf.append(DataImportArb.format("CONFIG_OPEN_ERROR18")
								+ _term);
					}
					exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
					buf.append(DataImportArb
							.format("CONFIG_OPEN_ERROR25", col.getSourceColumnName(), col.getName(), rootName)+ _term);
				}
			}
			}
			final ArrayList avaCols = new ArrayList();
			// An empty selection is stored as an empty array, not null, so readers of this key can
			// iterate it directly.
			if (!selCols.isEmpty()){
				_iProps.put(ImportKeys.SELECTED_COLUMNS, (Column[]) selCols.toArray(new Column[selCols.size()]));
			}else {_iProps.put(ImportKeys.SELECTED_COLUMNS, new Column[0]);}
			boolean isThisTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
			
			// Every rebuilt file column that is not selected becomes selectable. For an existing
			// table its name is cleared; otherwise it takes its source name, so an unselected
			// source column QTY is offered as QTY.
			for (final Object obj : fileCols) {
				final Column col = (Column) obj;
				if (getColumnBySource(col.getSourceColumnName(), selCols) == null) {
                    col.setName((isThisTable)?"":col.getSourceColumnName());
					avaCols.add(col);
				}
			}	
			if (!avaCols.isEmpty()){
			_iProps.put(ImportKeys.SELECTABLE_COLUMNS, (Column[]) avaCols.toArray(new Column[avaCols.size()]));
			}else {_iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);}
			// The message holds every line collected, in order, including informational ones.
			exitCode.setMessage(buf.toString());
		} catch (ConfigException ce){
			// Every throw site set exitCode to the same object it passed to the exception, so the
			// value returned below carries the full message and the exception's text as its short
			// message.
			ce.getExitCode().setMessage(buf.toString());
			ce.getExitCode().setShortMessage(ce.getMessage());		
		} 
		return exitCode;
	}
	

	/**
	 * parse xml file name Node from the XML file to comply with preview to show
	 * end of file parsing
	 * 
	 * @param r
	 * @param verbose
	 */
	public String parseXMLForFile(InputStreamReader r, boolean verbose) {
		// Only looks for the input file path: it resets _rootNodeName but neither _iProps nor
		// _isLoaded. It returns an empty string when parsing throws, and null when the root is
		// wrong or no file settings section is found.
		DOMParser parser = getParser();
		parser.setPreserveWhitespace(false);
		_rootNodeName = null;

		try {
			parser.parse(r);
			return (processNodeGetFile(parser.getDocument(), verbose));
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}
		return "";
	}

	/**
	 * Returns the FILE_PATH of the first FILE_SETTINGS element. When it meets a nested
	 * IMPORT_TOOL, it returns that recursion's result, even null, without looking at later
	 * siblings.
	 */
	private String processNodeGetFile(Node parser, boolean verbose) {
		NodeList childs = parser.getChildNodes();
		if (_rootNodeName == null) {
			_rootNodeName = childs.item(0).getNodeName();
			if (!childs.item(0).getNodeName()
					.equals(XML_KEYS.IMPORT_TOOL.toString()))
				return null;
		}
		
		for (int i = 0; i < childs.getLength() && !_cancel; i++) {
			if (childs.item(i).getNodeName()
					.equalsIgnoreCase(XML_KEYS.FILE_SETTINGS.toString())) {
				return getNodeValue(childs.item(i), ImportKeys.FILE_PATH);
			} else if (childs.item(i).getNodeName()
					.equalsIgnoreCase(XML_KEYS.IMPORT_TOOL.toString())) {
				return processNodeGetFile(childs.item(i), verbose);
			} 
	
		}
		return null;
	}
	
	
	
	/** 
	 *  Check file for errors used in wizard show has no preview  
	 */
	public ExitCode reconcileConfigForShow(final String connectionName) {
		// Runs the same parse and root checks as reconcileConfig, then only builds the table: from
		// TABLE_COLUMNS for an existing table, or from FILE_COLUMNS otherwise. It creates no
		// reader or preview. On failure the message is set to the exception's text alone.
		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		try {	
			if (!_isLoaded) {
				exitCode = ExitCode.EXIT_SEVERE;
				throw new ConfigException(DataImportArb.getString("CONFIG_OPEN_ERROR19"), exitCode);
			}

			if (_rootNodeName == null) {
				exitCode = ExitCode.EXIT_SEVERE;
				throw new ConfigException(DataImportArb.format(
						"XML_FILE_ERROR_MESSAGE", connectionName,
						"\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"",
						DataImportArb.getString("XML_FILE_NO_KEY")), exitCode, true);
			}

			if (!_rootNodeName.equals(XML_KEYS.IMPORT_TOOL.toString())) {
				exitCode = ExitCode.EXIT_SEVERE;
				throw new ConfigException(DataImportArb.format(
						"XML_FILE_ERROR_MESSAGE", connectionName,
						"\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"",
						_rootNodeName), exitCode, true);
			}


		    // Unboxing throws NullPointerException when the load method section was never read.
		    boolean configIsExistingTable = (Boolean) getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE);
				
			final GenericTable table = new GenericTable();
			table.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
			if (configIsExistingTable){
				table.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
				Column[] cols = (Column[]) getPropertyValueObject(ImportKeys.TABLE_COLUMNS);
				for (int i = 0; i < cols.length; i++){
					table.addColumn(cols[i]);
				}
			} else {
				Column[] cols = (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS);
				table.setColumns(cols);
            }	
			_iProps.put(ImportKeys.TABLE, table);
		} catch (ConfigException ce){
			ce.getExitCode().setMessage(ce.getMessage());
		} 
		return exitCode;
	}
	


	/**
	 * finds DB column that matches source column name
	 * 
	 * @param name
	 *            source of DB column
	 * @param cols
	 * @return Column
	 */
	private Column getColumnBySource(String name, Column[] cols) {
		// Columns with a null source name are skipped, and the first match wins, so with duplicate
		// source names later columns are never returned.
		for (Column c : cols) {
			String srcName = c.getSourceColumnName();
			if (srcName != null && srcName.equals(name))
				return c;
		}
		return null;
	}

	private Column getColumnBySource(String name, Iterable cols) {
		for (Iterator iter = cols.iterator(); iter.hasNext();) {
			Column c = (Column) iter.next();
			// Calls equals on each column's source name and returns the first column whose name
			// matches.
			if (c.getSourceColumnName().equals(name))
				return c;
		}
		return null;
	}
	
	public DataReadable getDataReader(){
		// Null until reconcileConfig has successfully set the reader's file name and page.
		return _datareader;
	}
	
	public DataPreviewGizmo getDataGizmo(){
		// Null until reconcileConfig gets past the reader setup.
		return _dataGizmo;
	}
	/**
	 * get higher severity error
	 * 
	 * @param ecOld
	 * @param ecNew
	 * @return
	 */
	private ExitCode getExitCodeHighest(ExitCode ecOld, ExitCode ecNew) {
		// Ties keep ecOld, so raising exitCode through this method never replaces a code with one
		// of lower severity.
		if (ecNew.getSeverity() > ecOld.getSeverity()) {
			return ecNew;
		} else {
			return ecOld;
		}
	}

}
