/*
 * Holds one object's comparison between the source and destination connections, together with the
 * DDL texts derived from it. initialize must be called after construction: loadXML reads the
 * object's definition and, when the object exists in the destination, compares it with the source.
 * loadDDL then asks the accessor for five scripts, after which the accessor is released. Accessor
 * options come from a settings object held in a static field that all instances share.
 * getAccessorSettings overwrites that object from the calling instance's DDLFormat, and initialize
 * discards it.
 */
package oracle.dbtools.raptor.dbdiff.models;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.dbdiff.DBDiffResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleConnection;
import oracle.sysman.dbTarget.db.changemgr.emo.docaccess.CMConnection;
import oracle.sysman.dbTarget.db.changemgr.emo.docaccess.XMLAccessor;
import oracle.sysman.dbTarget.db.changemgr.emo.docaccess.XMLAccessorException;
import oracle.sysman.dbTarget.db.changemgr.emo.docaccess.XMLAccessorSettings;
import oracle.xml.parser.v2.XMLDocument;

/**
 * DbDiffObject which is produced by comparing two objects together.
 * Left and right side.
 */
public class DbDiffObject {
	/**
	 * Shared by every instance and recreated on demand after initialize sets it to null; each use
	 * rewrites all its options from the current instance's format.
	 */
	private static XMLAccessorSettings xacImpl;

    private XMLAccessor accessor;
    private ExtractObject extractObject;
    private DDLFormat ddlFormat;
    /**
     * Stays false until a comparison runs, so objects absent in the destination remain unchanged;
     * any load failure forces it to true.
     */
    private boolean isChanged;
    private boolean isAvailable = true;
    private String destConnName;
    private String sourceConnName;
    /**
     * Filled by loadDDL from getDDLForExecution with codes 4, 3, 2, 1 and 5 respectively; all stay
     * null until initialize runs.
     */
    private String ALTER_LEFT;
    private String ALTER_RIGHT;
    private String CREATE_LEFT;
    private String CREATE_RIGHT;
    private String DROP_DDL;

    public DbDiffObject(ExtractObject obj, String sourceConnName, String destConnName, DDLFormat df) {
        super();
        extractObject = obj;
        this.sourceConnName = sourceConnName;
        this.destConnName = destConnName;
        ddlFormat = df;
    }
    
    /*
     * "lazy" loading of ddl, comparison and xml
     */
    public void initialize() {
        // loadXML must come first, since loadDDL reads the accessor and isAvailable that it sets.
        loadXML();
        loadDDL();
        // released only after the ddl has been produced from the XML
        if (accessor != null){
            accessor.releaseXML();
            // After release, getAccessor returns null, and the next getAccessorSettings call
            // builds a fresh settings object.
            accessor = null;
            xacImpl = null;
        }
    }
    
    /**
     * Serializes the DOM with indentation enabled; on any failure the exception message is
     * returned in place of XML rather than thrown.
     */
    protected static String getXMLFromDoc(XMLDocument xml) {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult out = new StreamResult(new StringWriter());
            transformer.transform(new DOMSource(xml), out);
            return out.getWriter().toString();
       } catch (Exception e) {
            return e.getMessage();
       }
    }

        /**
         * When the object was unavailable, only the two create texts are set and these return
         * null.
         */
        public String  getAlterLeft() {
            return ALTER_LEFT;
        }
    
        public String  getAlterRight() {
            return ALTER_RIGHT;
        }
    
        public String  getCreateLeft() {
            return CREATE_LEFT;
        }
    
        public String  getCreateRight() {
            return CREATE_RIGHT;
        }
    
        public String getDropDDL() {
            return DROP_DDL;
        }

    
    /**
     * Options map one-to-one from the format, except change mode, which is fixed at 1, and schema
     * suppression, which is the inverse of GenerateSchema (true gives suppress false).
     */
    private XMLAccessorSettings getAccessorSettings() {
    	if(xacImpl == null) {
    		xacImpl = new XMLAccessorSettings();
    	}
        xacImpl.setGenerateConstraintIndexes(ddlFormat.getGenerateConstraintIndexes());
        xacImpl.setGenerateConstraints(ddlFormat.getGenerateConstraints());
        xacImpl.setGeneratePasswordValue(ddlFormat.getGeneratePasswordValue());
        xacImpl.setGenerateRefConstraints(ddlFormat.getGenerateRefConstraints());
        xacImpl.setGenerateSQLTerminator(ddlFormat.getGenerateSQLTerminator());
        xacImpl.setIgnorePhysicalAttributes(ddlFormat.getIgnoreSegmentAttributes());
        xacImpl.setIgnoreSegmentAttributes(ddlFormat.getIgnoreSegmentAttributes());
        xacImpl.setIgnoreStorage(ddlFormat.getIgnoreStorage());
        xacImpl.setIgnoreTableColumnPosition(ddlFormat.getIgnoreTableColumnPosition());
        xacImpl.setIgnoreTablespace(ddlFormat.getIgnoreTablespace());
        xacImpl.setMatchConstraintsByName(ddlFormat.getMatchConstraintsByName());
        xacImpl.setReportConstraintNameDifferences(ddlFormat.getReportConstraintNameDifferences());
        xacImpl.setGenerateComments(ddlFormat.getGenerateComments());
        xacImpl.setStatistics(ddlFormat.getStatistics());
        xacImpl.setIgnorePartitioning(ddlFormat.getIgnorePartitioning());
        xacImpl.setIgnoreHighValues(ddlFormat.getIgnoreHighValues());
        xacImpl.setLogicalCompare(ddlFormat.getLogicalCompare());
        xacImpl.setChangeMode(1);
        if (ddlFormat.getGenerateSchema() == true) {
            xacImpl.setSuppressSchema(false);
        } else {
            xacImpl.setSuppressSchema(true);
        }
        return xacImpl;
    }
    
    /**
     * Names that lack the "IdeConnections%23" prefix get it added, so "HR" is looked up as
     * "IdeConnections%23HR", while an already prefixed name is used as is.
     */
    private CMConnection getCmConnection(String connName) throws DBException {
        OracleConnection conn = null;
        if (connName.startsWith("IdeConnections%23")) {
            conn = (OracleConnection)Connections.getInstance().getConnection(connName);
        } else {
            conn = (OracleConnection)Connections.getInstance().getConnection("IdeConnections%23"+connName);
        }
        return new CMConnection(conn);
    }
    
    /*
     * Reads the XML document of the given object from the database.
     */
    private XMLDocument getSXml(CMConnection cmc, String schema, String objectName, String objectType) throws SQLException, XMLAccessorException{
        XMLDocument doc = null;
        XMLAccessor accessor = XMLAccessor.getXMLAccessorForType(XMLAccessor.MDAPITypeToIntType(objectType), getAccessorSettings());
        accessor.initFromDatabase(cmc, schema, objectName, true);
        doc = accessor.getDocument();
        return doc;
    }
    
    /**
     *  Load the XML documents for the extract objects and compare
     *  the source with the destination.
     *
     */
    private void loadXML() {
        try {
            accessor =
                XMLAccessor.getXMLAccessorForType(XMLAccessor.MDAPITypeToIntType(this.getObjectType()),
                                                               this.getAccessorSettings());
            // Points the thread's context class loader at this class's loader, so that code which
            // loads classes through the context loader finds this class's libraries.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

            // When the object exists in the destination, the main accessor holds the destination
            // definition and is compared with the separately read source document. Otherwise it
            // holds the source definition and no comparison runs.
            if (extractObject.isExistsDest()) {
                accessor.initFromDatabase(this.getCmConnection(destConnName),
                                          this.getDestSchemaName(), this.getObjectName(), true);

                if (extractObject.isExistsDest()) {
                    XMLDocument sourceDoc =
                        this.getSXml(this.getCmConnection(sourceConnName),
                                      this.getSchemaName(), this.getObjectName(), this.getObjectType());
                    // When schema names are ignored, the source schema is mapped to the
                    // destination schema, so that, for example, HR objects compare against HR_TEST
                    // objects without a schema difference.
                    HashMap schemaMap = new HashMap();
                    if (ddlFormat.getIgnoreSchema() == true) {
                        schemaMap.put(this.getSchemaName(), this.getDestSchemaName());
                    }
                    isChanged = accessor.compareDefinition(sourceDoc, schemaMap);
                }

            } else {
                this.accessor.initFromDatabase(this.getCmConnection(sourceConnName), this.getSchemaName(),
                                               this.getObjectName(), true);
            }
        } catch (Exception e) {
            // Any failure, including a failed connection lookup, marks the object unavailable and
            // changed, which the tree shows with an exception overlay.
            isAvailable = false;
            isChanged = true;
        }
    }

    /**
     *  Loads the ddl of the object, including the DROP script.
     *
     */
    private void loadDDL() {
        // The left text is the source label followed by the not-available message, and the right
        // text is the destination label; ALTER_LEFT, ALTER_RIGHT and DROP_DDL stay null.
        if (isAvailable==false){
            CREATE_LEFT = getSourceObject()+"\n"+getNotAvailable();
            CREATE_RIGHT = getDestObject();
            return;
        }
        HashMap schemaMap = new HashMap();
        if (ddlFormat.getIgnoreSchema() == true) {
            schemaMap.put(this.getSchemaName(), this.getDestSchemaName());
        }
        // Each script is fetched in its own try block, so one failure replaces only that script
        // with the not-available text.
        try {
            ALTER_LEFT = accessor.getDDLForExecution(4, schemaMap);
        } catch (XMLAccessorException e) {
            ALTER_LEFT = getNotAvailable();
        }
        try {
            ALTER_RIGHT = accessor.getDDLForExecution(3, schemaMap);
        } catch (XMLAccessorException e) {
            ALTER_RIGHT = getNotAvailable();
        }
        try {
            // The schema map is passed only when schemas are generated; otherwise the overload
            // without a map is used.
            if (ddlFormat.getGenerateSchema() == true) {
                CREATE_LEFT = accessor.getDDLForExecution(2, schemaMap);
            } else {
                CREATE_LEFT = accessor.getDDLForExecution(2);
            }
        } catch (XMLAccessorException e) {
            CREATE_LEFT = getNotAvailable();
        }
        try {
            // An object missing in the destination has no right-side create script, so the empty
            // string is stored.
            if (extractObject.isExistsDest()){
                if (ddlFormat.getGenerateSchema() == true) {
                    CREATE_RIGHT = accessor.getDDLForExecution(1, schemaMap);
                } else {
                    CREATE_RIGHT = accessor.getDDLForExecution(1);
                }
            } else {
                CREATE_RIGHT = "";
            }
        } catch (XMLAccessorException e) {
            CREATE_RIGHT = getNotAvailable();
        }
        try {
            if (ddlFormat.getGenerateSchema() == true) {
                DROP_DDL = accessor.getDDLForExecution(5, schemaMap);
            } else {
                DROP_DDL = accessor.getDDLForExecution(5);
            }
        } catch (XMLAccessorException e) {
            DROP_DDL = getNotAvailable();
        }
    }
    
    /**
     * Builds "schema.name" and uses the two-argument message when a source connection name is
     * available, or the one-argument message otherwise.
     */
    private String getSourceObject() {

        String obj = getSchemaName() + "." + getObjectName();
        String source = getSourceConnDisplayName();
        if(source != null ) {
            return DBDiffResources.format("DbDiffObject_object", new Object[] {obj, source});
        }

        return DBDiffResources.format("DbDiffObject_object2", new Object[] {obj});
    
    }
    
    private String getDestObject() {
        String obj = getDestSchemaName() + "." + getObjectName();
        String dest = getDestConnDisplayName();
        if(dest != null) {
            return DBDiffResources.format("DbDiffObject_object", new Object[] {obj, dest});
        }
        return DBDiffResources.format("DbDiffObject_object2", new Object[] {obj});
    }

    /**
     * Joins three resource messages with newlines; loadDDL uses it as the text for every script
     * that cannot be produced.
     */
    public String getNotAvailable() {
        return DBDiffResources.get("DbDiffObject_unableToCompare") + "\n"+
        DBDiffResources.get("DbDiffObject_permissions") + "\n"+
        DBDiffResources.get("DbDiffObject_permissions2");
    }

    public ExtractObject getExtractObject(){
        return extractObject;
    }
    
    public boolean isChanged(){
        return isChanged;
    }
    
    public boolean isAvailable(){
        return isAvailable;
    }
    
    public BasicDBObject getDbObject(){
        return extractObject.getDBObject();
    }
    
    public String getSourceConnDisplayName() {
        return Connections.getDisplayName(Connections.getInstance().getConnectionName(
                extractObject.getListModel().getSourceConn()));
    }
    
    public String getDestConnDisplayName() {
        return Connections.getDisplayName(Connections.getInstance().getConnectionName(
                extractObject.getListModel().getDestConn()));
    }
    public String getSchemaName() {
        return this.getDbObject().getSchemaName();
    }
    
    /**
     * When schemas are ignored, the destination connection user is preferred if it is non-empty,
     * else the source schema; for example, user HR_TEST gives "HR_TEST". Otherwise the source
     * schema is always returned.
     */
    public String getDestSchemaName() {
        if (ddlFormat.getIgnoreSchema() == true) {
            String schema = this.extractObject.getDestConnUser(false);
            if (schema != null && schema.length()>0){
                return schema;
            } else {
                return this.extractObject.getDBObject().getSchemaName();
            }
        } else {
            return this.extractObject.getDBObject().getSchemaName();
        }
    }
    
    public String getObjectName() {
        return this.getDbObject().getObjectName();
    }
    
    /**
     * Turns dictionary type names containing spaces into the underscore forms passed to
     * MDAPITypeToIntType; "PACKAGE BODY" becomes "PACKAGE_BODY" and other types pass through
     * unchanged. The tree groups by this value too.
     */
    public String getObjectType() {
        if (this.getDbObject().getObjectType().equals("PACKAGE")) {
            return "PACKAGE_SPEC";
        } else if (this.getDbObject().getObjectType().equals("PACKAGE BODY")) {
            return "PACKAGE_BODY";
        } else if (this.getDbObject().getObjectType().equals("MATERIALIZED VIEW")) {
            return "MATERIALIZED_VIEW";
        } else if (this.getDbObject().getObjectType().equals("MATERIALIZED VIEW LOG")) {
            return "MATERIALIZED_VIEW_LOG";
        } else if (this.getDbObject().getObjectType().equals("DATABASE LINK")) {
            return "DB_LINK";
        }
        return this.getDbObject().getObjectType();
    }
    
    /**
     * Returns null once initialize has finished and released the accessor.
     */
    public XMLAccessor getAccessor() {
        return accessor;
    }
    
}
