/*
 * Copies schemas through the CopyAPI flow in maintain or consolidate mode, with its own DDL format
 * and data-move mode. The data pass disables constraints and truncates when truncation is on. It
 * then moves data, runs unfiltered post-data DDL and re-enables constraints.
 */
package oracle.dbtools.raptor.databasecopy;

import java.util.HashMap;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

public class SchemasCopy extends CopyAPI {

	public SchemasCopy(HashMap<String, Boolean> schemasMap) {
		super(schemasMap);
	}
	
	@Override
	public void setDDLFormat() {
		DDLFormat ddlformat = new DDLFormat();
		ddlformat.setPretty(false);
		if (isMaintainSchemas()) {
			ddlformat.setSchema(true);
		}
		// If both modes are set, consolidate wins and schema names are left out of the DDL.
		if (isConsolidateSchemas()) {
			ddlformat.setSchema(false);
		}
		ddlformat.setConstraint(true);
		ddlformat.setRefConstraint(true);
		ddlformat.setCascade(true);
		ddlformat.setDrop(true);
		ddlformat.setAlter(false);
		
		ddlformat.isExtractEnabled(isCopyDDL());   

		// The destination version is refreshed only when a destination connection exists.
		if (getDestinationConn() != null) {
			setDestVersion(RaptorVersionTracker.getDbVersion(getDestinationConn()));     
		}				
		// When compareSourceAndDesintationVersions returns false, DDL is generated for the
		// destination version with storage clauses off. Otherwise storage clauses follow the
		// ignore-storage option: with ignore on, segments, partitioning and tablespace are all
		// off.
		boolean useOtherVersion = !compareSourceAndDesintationVersions(m_sourceConn, getDestinationConn());
		if (useOtherVersion) {
			ddlformat.setVersion(getDestVersion().toString());
			ddlformat.setSegments(false);
			ddlformat.setPartitioning(false);
			ddlformat.setTablespace(false);		
		}else {	
			ddlformat.setSegments(!isIgnoreStorage());
			ddlformat.setPartitioning(!isIgnoreStorage());
			ddlformat.setTablespace(!isIgnoreStorage());
		}
		
		getExtractListModel().setDDLFormat(ddlformat);
	}	
	
	@Override  
	public void databaseCopyData() {    
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_DISABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn()); 
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_TRUNCATE, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());              
		}
		// Data moves in maintain mode when schemas are maintained, and in consolidate mode
		// otherwise.
		int schemaType = (isMaintainSchemas()) ?  MAINTAIN_SCHEMAS_DATACOPY : CONSOLIDATE_SCHEMAS_DATACOPY; 
		getExtractListAndCopyData(ExtractListModel.TYPE_DATA, getSourceConn(), getDestinationConn(), schemaType);
		getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0, getDestinationConn());        
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_ENABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());                   
		}
	}
}
